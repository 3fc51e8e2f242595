/*
 * Drives a screen-designer list in which each row is either a section header or a field, and the
 * row at selectedIndex expands into editors for the field's access type, default value and max
 * length. getView resolves that row to a section and field index in uiSections through
 * recordViewLayout and keeps them in shared fields. The spinner, the text watchers and the date
 * dialog then write edits straight into that UIParams. onItemSelected checks each access change
 * against the matching field in uiSystemSections through validateAccessChanges, and reverts the
 * spinner if the change is refused. uiSections, uiSystemSections and recordViewLayout must be
 * assigned before the list first draws.
 */
package com.branerix.android.eam.transit.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branerix.android.eam.common.UIcls.UIParams;
import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both the row adapter and the selection listener for every row's spinner, so spinner
 * events always act on the row that getView last resolved as selected.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ScreenDesignerAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener {
	
	// Returned by getItemId for positions outside the id map.
	final int INVALID_ID = -1;
	// Maps each row label to a position so ids follow the label rather than where the row
	// currently sits.
	HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	private final EAMBaseActivity mActivity;
	// Index into the resolved section's field list for the expanded row, or -1 when the expanded
	// row is a section; read by onItemSelected and by every edit listener.
	private Integer mSelectedRow;
	// Index into uiSections of the expanded row's section; defaults to 0 when nothing matches.
	private Integer mSelectedSection;
	// Spinner index that matches the field's current flags, used to ignore repeat selection events
	// and to restore the spinner after a refused change.
	private Integer mPreviousSelection;
	// Field definitions used as the baseline that limits which access changes are allowed.
	public List<UISection> uiSystemSections;
	// Sections being edited; every edit made in the expanded row is written into these objects.
	public List<UISection> uiSections;
	// Keyed by row position; element 0 is "R" for a field row or "S" for a section row, and
	// element 2 holds a field id for field rows.
	public HashMap<Integer, ArrayList<String>> recordViewLayout;
	// Position of the row drawn expanded and editable; all other rows show only their label.
	public int selectedIndex = 0;
	// Same list passed to the superclass, kept so labels can be read by position.
	private final List<String> mList;         //used to store the list
	
	// The context must be an EAMBaseActivity, because the constructor casts it.
	public ScreenDesignerAdapter(Context context, List<String> items) 
	{
		
		super(context, R.layout.screen_designer_row, items);
		mList = items;
		mActivity = (EAMBaseActivity) context;
		// Duplicate labels keep the later index, so ["A","B","A"] maps A to 2 and leaves the map
		// with two entries.
		for (int i = 0; i < items.size(); ++i) 
		{
			 mIdMap.put(items.get(i), i);
		}
	}
	
	/*
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 * method to initialize view with view holders, populate data in the holders, and manage the display state of view holders
	 * according to the data
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		
		// Only newly inflated rows get a holder and their one-time listeners; recycled rows reuse
		// the holder stored in the tag.
		if (view == null) 
		{
			// setting up new view
			LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.screen_designer_row, null);
			
			final ViewHolder holder = new ViewHolder();
			holder.tvFieldName = (TextView) view.findViewById(R.id.tvFieldName);
            holder.spinnerFieldType = (Spinner) view.findViewById(R.id.spinnerFieldType);
            // The order fixes what each spinner index means: 0 required, 1 read only, 2 optional,
            // 3 hidden. getView and onItemSelected both depend on it.
            ArrayList<String> fieldTypeItems = new ArrayList<String>();
            fieldTypeItems.add(GenericUtility.getString("Required"));
            fieldTypeItems.add(GenericUtility.getString("Read Only"));
            fieldTypeItems.add(GenericUtility.getString("Optional"));
            fieldTypeItems.add(GenericUtility.getString("Hidden"));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, fieldTypeItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinnerFieldType.setAdapter(adapter);
            holder.spinnerFieldType.setOnItemSelectedListener(this);
            holder.tvFieldType = (TextView) view.findViewById(R.id.tvFieldType);
            holder.glFieldProperty = view.findViewById(R.id.glFieldProperty);
            holder.tvDefaultValue = (TextView) view.findViewById(R.id.tvDefaultValue);
            holder.etDefaultValue = (EditText) view.findViewById(R.id.etDefaultValue);
            holder.tvMaxLength = (TextView) view.findViewById(R.id.tvMaxLength);
            holder.etMaxLengthValue = (EditText) view.findViewById(R.id.etMaxLength);
            holder.imgMove = (ImageView) view.findViewById(R.id.imgMove);
            
            holder.tvFieldType.setText(GenericUtility.getString("Type"));
            holder.tvDefaultValue.setText(GenericUtility.getString("Default Value"));
            holder.etDefaultValue.setHint(GenericUtility.getString("Default Value"));
            holder.etDefaultValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.tvMaxLength.setText(GenericUtility.getString("Max Length"));
            holder.etMaxLengthValue.setHint(GenericUtility.getString("Max Length"));
            holder.etMaxLengthValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
            
            // Hides the keyboard on the Done action; returning false lets the default editor
            // handling still run.
            holder.etDefaultValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager imm = (InputMethodManager)Utility.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(holder.etDefaultValue.getWindowToken(), 0);
					return false;
				}
			});
            // Uses the default-value field's window token, which belongs to the same row window,
            // to hide the keyboard.
            holder.etMaxLengthValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager imm = (InputMethodManager)Utility.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(holder.etDefaultValue.getWindowToken(), 0);
					return false;
				}
			});
            
            // On phone builds, the label gets a 20 px left margin and an 18 dp top and bottom
            // margin, and every property widget wraps its content.
            if(Flags.ISPHONEAPP)
            {
            	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvFieldName.getLayoutParams();
            	int margin = (int) GenericUtility.convertDpToPixel(18, mActivity);
            	params.setMargins(20, margin, 0, margin);
            	params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            	((GridLayout.LayoutParams)holder.tvFieldType.getLayoutParams()).width = GridLayout.LayoutParams.WRAP_CONTENT;
            	((GridLayout.LayoutParams)holder.spinnerFieldType.getLayoutParams()).width = GridLayout.LayoutParams.WRAP_CONTENT;
            	((GridLayout.LayoutParams)holder.tvDefaultValue.getLayoutParams()).width = GridLayout.LayoutParams.WRAP_CONTENT;
            	((GridLayout.LayoutParams)holder.etDefaultValue.getLayoutParams()).width = GridLayout.LayoutParams.WRAP_CONTENT;
            	((GridLayout.LayoutParams)holder.tvMaxLength.getLayoutParams()).width = GridLayout.LayoutParams.WRAP_CONTENT;
            	((GridLayout.LayoutParams)holder.etMaxLengthValue.getLayoutParams()).width = GridLayout.LayoutParams.WRAP_CONTENT;
            }
			
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
        // Read on every call, including calls for rows that are not expanded, because section
        // matching compares this label with the section names.
        String strSelectedItem = mList.get(selectedIndex);
        String fieldLabel = GenericUtility.getString(mList.get(position));
        
        if(position == selectedIndex)
        {
        	//Selected item, display all data and make it editable
        	mSelectedSection = 0;
        	mSelectedRow = -1;
        	boolean isSelectionIsSection = false;
        	// A section is chosen only when its name equals the selected label and the layout
        	// entry is marked "S".
        	for(int i=0;i<uiSections.size();i++)
        	{
        		String currentItem = uiSections.get(i).getSecName();
        		if(currentItem.equals(strSelectedItem) && recordViewLayout.get(selectedIndex).get(0).equals("S"))
        		{
        			mSelectedSection = i;
        			isSelectionIsSection = true;
        			break;
        		}
        	}
        	if(!isSelectionIsSection)
        	{
        		// Otherwise the field whose id equals element 2 of the layout entry is located,
        		// giving both its section and its row index.
        		for(int i=0;i<uiSections.size();i++)
            	{
        			for(int j=0;j<uiSections.get(i).getFieldName().size();j++)
        			{
            			if(uiSections.get(i).getFieldName().get(j).getId().equals(recordViewLayout.get(selectedIndex).get(2)))
            			{
            				mSelectedRow = j;
            				mSelectedSection = i;
            				break;
            			}
        			}
            	}
        	}
        	// The field list of the resolved section, from which the expanded row's current values
        	// are read.
        	final List<UIParams> uiparams = uiSections.get(mSelectedSection).getFieldName();
        	
        	if(mSelectedRow == -1)
        	{
        		//Selected item is a section
        		holder.tvFieldName.setTextAppearance(getContext(), R.style.RecordViewSectionText);
        		holder.tvFieldName.setText(fieldLabel);
        		holder.glFieldProperty.setVisibility(View.GONE);
                holder.tvFieldType.setVisibility(View.GONE);
                holder.spinnerFieldType.setVisibility(View.GONE);
                holder.spinnerFieldType.setVisibility(View.GONE);
                holder.tvDefaultValue.setVisibility(View.GONE);
                holder.etDefaultValue.setVisibility(View.GONE);
                holder.tvMaxLength.setVisibility(View.GONE);
                holder.etMaxLengthValue.setVisibility(View.GONE);
                holder.imgMove.setVisibility(View.GONE);
            }
        	else
        	{
        		//Field is selected
        		if(!Flags.ISPHONEAPP)
        		{
        			holder.tvFieldName.setTextAppearance(getContext(), R.style.RecordViewFieldText);

        		}
        		else
        		{
        			holder.tvFieldName.setTextAppearance(getContext(), R.style.RecordViewFieldTextLessFontSize);
        		}
        		holder.tvFieldName.setText(fieldLabel);
        		//set default value, max length and required/optional/hidden/ro value
        		holder.etDefaultValue.setText(uiparams.get(mSelectedRow).getDef());
        		holder.etMaxLengthValue.setText(uiparams.get(mSelectedRow).getLen());
        		// Later checks override earlier ones, so hidden wins over required and required
        		// wins over read only. A field with Ro and Rq both "YES" shows index 0.
        		// mPreviousSelection mirrors the result so the selection event this triggers is
        		// ignored.
        		holder.spinnerFieldType.setSelection(2);
        		mPreviousSelection = 2;
        		if(uiparams.get(mSelectedRow).getRo().equals("YES"))
        		{
        			holder.spinnerFieldType.setSelection(1);
        			mPreviousSelection = 1;
        		}
        		if(uiparams.get(mSelectedRow).getRq().equals("YES"))
        		{
        			holder.spinnerFieldType.setSelection(0);
        			mPreviousSelection = 0;
        		}
        		if(uiparams.get(mSelectedRow).getHid().equals("YES"))
        		{
        			holder.spinnerFieldType.setSelection(3);
        			mPreviousSelection = 3;
        		}
        		
        		//set visibility of components to visible for field properties 
        		holder.tvFieldType.setVisibility(View.VISIBLE);
        		holder.glFieldProperty.setVisibility(View.VISIBLE);
                holder.spinnerFieldType.setVisibility(View.VISIBLE);
                // Registered again on each bind because a recycled row may now hold a different
                // field.
                holder.spinnerFieldType.setOnItemSelectedListener(this);
                holder.tvDefaultValue.setVisibility(View.VISIBLE);
                holder.etDefaultValue.setVisibility(View.VISIBLE);
                // For DATE and DATI fields, focus hides the soft keyboard so that the date dialog
                // opened on click supplies the value.
                holder.etDefaultValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                	
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus)
						{
							UIParams currentField = uiSections.get(mSelectedSection).getFieldName().get(mSelectedRow);
							if(currentField.getType().equals("DATE") || currentField.getType().equals("DATI")) 
							{
								InputMethodManager imm = (InputMethodManager) Utility.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(holder.etDefaultValue.getWindowToken(), 0);
							}
						}
						
					}
				});
                holder.etDefaultValue.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
						
					}
					
					@Override
					public void afterTextChanged(Editable editable) {
						// Reads the shared indices at edit time, so typed text goes to whichever
						// field is currently expanded.
						uiSections.get(mSelectedSection).getFieldName().get(mSelectedRow).setDef(holder.etDefaultValue.getText().toString());
					}
				});
                holder.etDefaultValue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIParams currentField = uiSections.get(mSelectedSection).getFieldName().get(mSelectedRow);
						if(currentField.getType().equals("DATE") || currentField.getType().equals("DATI")) 
						{
							// Builds a dialog with a date picker and Done, Clear and Cancel
							// buttons, with captions looked up through GenericUtility.
							LinearLayout DTPicker = (LinearLayout) LinearLayout.inflate(getContext(), R.layout.date_picker, null);
							Button btnSet = (Button) DTPicker.findViewById(R.id.btnSetDateTime);
							btnSet.setText(GenericUtility.getString("Done"));
							Button btnClear = (Button) DTPicker.findViewById(R.id.btnClearDateTime);
							btnClear.setText(GenericUtility.getString("Clear"));
							Button btnCancel = (Button) DTPicker.findViewById(R.id.btnCancelDateTime);
							btnCancel.setText(GenericUtility.getString("Cancel"));
							final DatePicker dp = (DatePicker) DTPicker.findViewById(R.id.datePicker);
							dp.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Utility.currentActivity.getApp().touch();
									return false;
								}
							});
							
							// new Date() is never null, so the picker always opens on today's
							// date.
							Date dt_cur = new Date();
							Calendar cal = Calendar.getInstance();
							if(dt_cur != null) {
								cal.setTime(dt_cur);
							}
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH);
							int date = cal.get(Calendar.DATE);
							dp.init(year, month, date, null);
							
				            final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
				            alert.setTitle("");
				            DTPicker.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Utility.currentActivity.getApp().touch();
									return false;
								}
							});
				            alert.setView(DTPicker);
				            
				            btnSet.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Calendar c = Calendar.getInstance();
									// The picker and Calendar both use zero-based months, so the
									// date passes straight through; the time of day is left as the
									// current time.
									c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
									String dateStr = GenericUtility.formateDateMedium(c.getTime());
									// Setting the text fires the default-value watcher, which
									// stores the formatted date in the field's definition.
									holder.etDefaultValue.setText(dateStr);
									if (!GenericUtility.isStringBlank(dateStr)) {
										holder.etDefaultValue.setError(null);
									}
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});
				            
				            btnClear.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Clearing fires the watcher, so an empty string becomes the
									// stored default.
									holder.etDefaultValue.setText("");
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});
				            btnCancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});             
				            alert.show();
						}
					}
				});
                
                holder.tvMaxLength.setVisibility(View.VISIBLE);
                
                holder.etMaxLengthValue.setVisibility(View.VISIBLE);
                holder.etMaxLengthValue.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable editable) {
						// Stores the raw text as the length, so an empty box stores an empty
						// string.
						uiSections.get(mSelectedSection).getFieldName().get(mSelectedRow).setLen(holder.etMaxLengthValue.getText().toString());
					}
				});
               
                String fieldType = uiparams.get(mSelectedRow).getType();
                String fieldName = uiparams.get(mSelectedRow).getId();
                //default value and max length are editable only for these field types, and never for UDF fields
                if((fieldType.equals("CHAR")||fieldType.equals("NUM")||fieldType.equals("INT")||fieldType.equals("NUM")||fieldType.equals("TEXTAREA")||fieldType.equals("DATE")||fieldType.equals("DATI"))&& !fieldName.startsWith("UDF"))
                {
                	holder.etDefaultValue.setEnabled(true); 
                	holder.etMaxLengthValue.setEnabled(true);
                }
                else
                {
                	holder.etDefaultValue.setEnabled(false);
                	holder.etMaxLengthValue.setEnabled(false);
                }
                //hide move button
                holder.imgMove.setVisibility(View.GONE);
        	}
        }
        else
        {
        	// Rows that are not expanded show only their label and hide every property editor.
        	ArrayList<String> isSectionOrRow = recordViewLayout.get(position);
        	holder.tvFieldName.setText(fieldLabel);
        	//Hide all components which should not be displayed for unselected items
            holder.tvFieldType.setVisibility(View.GONE);
            holder.spinnerFieldType.setVisibility(View.GONE);
            holder.spinnerFieldType.setVisibility(View.GONE);
            holder.tvDefaultValue.setVisibility(View.GONE);
            holder.etDefaultValue.setVisibility(View.GONE);
            holder.tvMaxLength.setVisibility(View.GONE);
            holder.etMaxLengthValue.setVisibility(View.GONE);
        	// Field rows keep field styling and show the move handle, with mixed case restored
        	// because this view may have been a section header before.
        	if(isSectionOrRow.get(0).equals("R"))
        	{
        		
        		if(!Flags.ISPHONEAPP)
        		{
        			holder.tvFieldName.setTextAppearance(getContext(), R.style.RecordViewFieldText);

        		}
        		else
        		{
        			holder.tvFieldName.setTextAppearance(getContext(), R.style.RecordViewFieldTextLessFontSize);
        		}
        		holder.tvFieldName.setAllCaps(false);
        		holder.tvFieldName.setText(fieldLabel);
                holder.glFieldProperty.setVisibility(View.VISIBLE);
                holder.imgMove.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		// Section rows are drawn bold, in capitals and in the section color, with no
        		// property grid or move handle.
        		holder.glFieldProperty.setVisibility(View.GONE);
        		holder.imgMove.setVisibility(View.GONE);
        		holder.tvFieldName.setTypeface(null,Typeface.BOLD);
        		holder.tvFieldName.setTextColor(Utility.getResources().getColor(R.color.recordViewSection));
        		holder.tvFieldName.setAllCaps(true);
        	}
        }
		return view;
	}
	
	/*
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 * method called when user selects an option from spinner drop down
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        //value changed
        if(mSelectedRow != -1 && pos!=mPreviousSelection)
        {
        	UIParams currentField = uiSections.get(mSelectedSection).getFieldName().get(mSelectedRow);
        	UIParams systemField = null;
        	// Looks up the field's system definition by id. The break leaves only the inner loop,
        	// so the outer loop still visits every later section.
        	for(int i=0;i<uiSystemSections.size();i++)
        	{
        		for(int j=0;j<uiSystemSections.get(i).getFieldName().size();j++)
        		{
        			if(GenericUtility.isStringEqual(currentField.getId(), uiSystemSections.get(i).getFieldName().get(j).getId()))
        			{
        				systemField = uiSystemSections.get(i).getFieldName().get(j);
        				break;
        			}
        		}
        	}
        	// A field with no system copy is validated against itself.
        	if(systemField==null)
        		systemField = currentField;
        	if(validateAccessChanges(pos, currentField, systemField))
        	{
	        	// Each access choice leaves exactly one of Rq, Ro and Hid set to "YES", or none of
	        	// them for optional.
	        	if(pos==0)  //required
	        	{
	        		currentField.setRq("YES");
	        		currentField.setRo("NO");
	        		currentField.setHid("NO");
	        	}
	            else if(pos==1) //read only
	            {
	            	currentField.setRo("YES");
	            	currentField.setHid("NO");
	            	currentField.setRq("NO");
	            }
	            else if(pos==2) //optional
	            {
	            	currentField.setRo("NO");
	            	currentField.setHid("NO");
	            	currentField.setRq("NO");
	            	if(!systemField.getRq().equals("YES"))
	        			currentField.setRq("NO");
	            }
	            else if(pos==3) //hidden
	            {
	            	currentField.setRo("NO");
	            	currentField.setRq("NO");
	            	currentField.setHid("YES");
	            }
	        	mPreviousSelection = pos;
	        	// Writes the same object back into its slot, so the section's list keeps the
	        	// updated flags.
	        	uiSections.get(mSelectedSection).getFieldName().set(mSelectedRow, currentField);
        	}
        	else
        	{
        		//reset the selection to previous selection
        		parent.setSelection(mPreviousSelection);
        	}
        }
            
	}
	
	/*
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 * Exists to adhere to android implementation of onItemSelectedListener
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/*
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 * For retrieving ID from position
	 */
	@Override
    public long getItemId(int position) {
        // The bound is the map size, which is smaller than the item count when labels repeat.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        String item = getItem(position);
        return mIdMap.get(item);
    }

    // Ids come from the label map rather than the position, so a row keeps its id wherever it
    // appears.
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    //When a field is marked as required , can it be changed ?
    private boolean validateAccessChanges(Integer currentSelection, UIParams currentField, UIParams systemField)
    {
    	boolean valid = true;
    	// Fields whose id contains "UDF" skip every check and always pass.
    	if(!currentField.getId().contains("UDF"))
    	{
	    	// Points Utility.sharedContext at this adapter's context before any alert is shown.
	    	Utility.sharedContext = getContext();
			// Marks the field required before validation. After a valid change onItemSelected
			// overwrites Rq, but after a refused change it stays "YES".
			if(systemField.getRq().equals("YES")) //system RQ field
	    	{
				currentField.setRq("YES");
	    	}
			// A system field that is required but not read only cannot become optional. It can
			// become read only or hidden only when it is not a LOV1, LOV2, COMBO or PICKER field
			// and already has a default. For example, a text field with an empty default that is
			// switched to hidden gets the default-value alert and the spinner reverts.
			if(systemField.getRq().equals("YES") && !systemField.getRo().equals("YES"))  //Not a RO field , and is a RQ field
			{
				if(currentSelection == 2) //option optional
				{
					Utility.showAlertBox(GenericUtility.getString("Cannot make this field optional because it is a system required field."));
					valid = false;
				}
				else if(currentSelection == 1 || currentSelection == 2 || currentSelection == 3) //If RO or Hide or Optional
				{
					if(currentField.getType().equals("LOV2") ||currentField.getType().equals("LOV1") || 
							currentField.getType().equals("COMBO") || currentField.getType().equals("PICKER") )
					{
						Utility.showAlertBox(GenericUtility.getString("Cannot modify the system required field."));
						valid = false;
					}
					else if(currentField.getDef().equals(""))
					{
						Utility.showAlertBox(GenericUtility.getString("Please provide a default value."));
						valid = false;
					}
				}
			}
			// A system read-only field may stay read only or become hidden, but cannot be made
			// required (0) or optional (2).
			if(systemField.getRo().equals("YES"))  //system RO field
			{
				if(currentSelection == 0) //required has been opted
				{
					
					Utility.showAlertBox(GenericUtility.getString("Cannot make this required because it is a system read only field."));
					valid = false;
				}
				else if(currentSelection == 2)
				{
					
					Utility.showAlertBox(GenericUtility.getString("Cannot make this optional because it is a system read only field."));
					valid = false;
				}
			}
    	}
		return valid;
    }
    
	// Caches each row's child views in the row's tag so recycled rows skip findViewById.
	protected static class ViewHolder 
	{	
		protected TextView tvFieldName;
		protected Spinner spinnerFieldType;
		protected TextView tvFieldType;
		protected View glFieldProperty;
		protected TextView tvDefaultValue;
		protected EditText etDefaultValue;
		protected TextView tvMaxLength;
		protected EditText etMaxLengthValue;
		protected ImageView imgMove;
	}

}
