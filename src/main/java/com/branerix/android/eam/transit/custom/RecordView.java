/*
 * Builds a scrolling form of labelled input rows from a list of UI sections and keeps those rows
 * in step with a record object. renderUI turns each section into a title and a column of rows. It
 * picks each control by a substring of the field type and tags every view with the field id, or
 * the id plus a suffix, so later calls can find it through findViewWithTag. reloadData reads each
 * value from the record (by reflection, from the additional-field map, from custom fields or from
 * a caller's map) and writes it into the matching control, while the shared isRefresh flag keeps
 * those writes from being reported. User edits, LOV taps and picker taps go to the observer object
 * as maps tagged with a RecordViewNotificationType, and LOV or picker results come back through
 * showLOV, showPicker and QueryOnComplete.
 */
package com.branerix.android.eam.transit.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.UIcls.UIParams;
import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the query handler for LOV popups, the input handler for its own controls and the
 * scanner input handler; each of the three ends in notify on the observer, except QueryOnComplete,
 * which feeds the open popup.
 */
public class RecordView extends LinearLayout implements QueryEventHandler, RecordViewInputHandler, ScannerInputHandler {

	/**
	 * Kinds of event passed to Utility.notify: value changes carry a map from control name to a
	 * String array, LOV clicks carry LOVNAME, and picker clicks carry VIEW, PICKERNAME and
	 * PICKERTITLE.
	 */
	public enum RecordViewNotificationType {
		recordViewFieldValueChange, recordViewLOVClick, recordViewPICKERClick
	}

	/**
	 * FIELD INSTANCE VARIABLES
	 */

	private static final String tagSection = "_secTitle";
	/**
	 * Suffixes appended to a field id so GetControl can reach a field's row wrapper, label and
	 * asterisk; the control itself carries the bare id, and section titles use the section name
	 * plus the title suffix above.
	 */
	private static final String tagCell = "_cell";
	private static final String tagLabel = "_label";
	private static final String tagRequired = "_req";
	/**
	 * True only while reloadData runs; the text, integer, memo, checkbox and decimal watchers all
	 * test it, so values written by code are not sent back to the observer as user edits.
	 */
	private Boolean isRefresh = false;
	/**
	 * Receives every notification through Utility.notify; getDate and
	 * addCustomFieldSectionToScreenConfigUISections also cast it to EAMBaseFragment, so those
	 * paths need an EAMBaseFragment here.
	 */
	public Object observer;
	/**
	 * Flag values from the UI params are matched with a case-sensitive equals against this
	 * constant, so a lower-case yes counts as not set.
	 */
	private static final String yes = "YES";
	private static final String no = "NO";
	/**
	 * Fixed tags that replace the name-based tags on the custom field title and container, so
	 * removeExistingCustomFields can find them whatever the section is called.
	 */
	private final String TAG_CUSTOMFIELDS_SECTION = "CUSTOMFIELDS_SECTION";
	private final String TAG_CUSTOMFIELDS = "CUSTOMFIELDS";
	/**
	 * Tags looked up by showLinearSection to toggle the linear reference title and its field
	 * container together.
	 */
	private final String TAG_LINEAR_REFERENCE_SECTION = "LINEAR_REFERENCE_SECTION";
	private final String TAG_LINEAR_REFERENCE_FIELDS = "LINEAR_REFERENCE_FIELDS";
	/**
	 * Each constructor assigns it and registers it with the view tree observer, so addBufferLayout
	 * runs after every global layout pass, not only the first.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

	/**
	 * CONSTRUCTORS
	 */
	public RecordView(Context context) {
		super(context);
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				addBufferLayout();
			}
		};
		// Registration happens in every constructor, so the padding check runs whichever way the
		// view is inflated.
		this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				addBufferLayout();
			}
		};
		this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				addBufferLayout();
			}
		};
		this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * Appends a blank LinearLayout at the bottom when the form is shorter than 96% of the display,
	 * so content near the end can still be scrolled up inside a dialog activity.
	 */
	private void addBufferLayout() {
		// The test is a substring match on the context's class name against the simple name of
		// EAMBaseDialogActivity; only when it matches is the context cast to reach its window
		// manager.
		if (getContext().getClass().toString().contains(EAMBaseDialogActivity.class.getSimpleName())) {
			float viewHeight = getHeight();
			final Display display = ((EAMBaseDialogActivity) getContext()).getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Worked example: display height 1000 px and view height 700 px give 960 - 700 + 50 =
			// 310 px of padding; a view of 960 px or more gets none.
			if (viewHeight < (int) (size.y * 0.96f)) {
				int llHeight = (int) (size.y * 0.96f) - (int) viewHeight;
				llHeight += 50;

				LinearLayout ll_Buffer = new LinearLayout(getContext());
				LinearLayout.LayoutParams lp_Buffer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, llHeight);
				ll_Buffer.setLayoutParams(lp_Buffer);
				// Inserted at getChildCount, so the padding always lands after every section
				// already added.
				addView(ll_Buffer, getChildCount());
			}
		}
	}

	/**
	 * METHODS
	 * 
	 * @throws Exception
	 */

	public void showLinearSection(Boolean visible) throws Exception {
		// Section View
		View vLinearRefSecView = findViewWithTag(TAG_LINEAR_REFERENCE_SECTION);
		// Fields
		View vLinearRefSecFields = findViewWithTag(TAG_LINEAR_REFERENCE_FIELDS);

		// GONE rather than INVISIBLE, so a hidden linear reference section takes no space in the
		// layout.
		if (visible) {
			vLinearRefSecView.setVisibility(VISIBLE);
			vLinearRefSecFields.setVisibility(VISIBLE);
		} else {
			vLinearRefSecView.setVisibility(GONE);
			vLinearRefSecFields.setVisibility(GONE);
		}
	}

	/**
	 * A true argument hides the title with GONE, and false shows it; only the section title
	 * changes, never the field container that follows it.
	 */
	public void setSectionHidden(TextView cell, Boolean visible) {
		if (visible) {
			cell.setVisibility(View.GONE);
		} else {
			cell.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The old custom field title and container are removed before anything is drawn, so calling
	 * this again replaces them; a null or empty list leaves the form with no custom field section
	 * at all.
	 */
	public void renderCustomFields(ArrayList<CustomField> pCustomFields) throws Exception {
		// Remove UI before reload interface - For Custom Fields
		this.removeExistingCustomFields();
		// Render the Custom Field if CF is available
		if (pCustomFields != null && pCustomFields.size() > 0) {
			// Get the Custom Field Section
			List<UISection> vCustomFieldSection = CustomFields.getCustomFieldSection(pCustomFields);
			// Render UI
			this.renderUI(vCustomFieldSection);
			// Add the section to UI Sections
			this.addCustomFieldSectionToScreenConfigUISections(vCustomFieldSection);
		}
	}

	/**
	 * Appends, for each section, a title TextView and a vertical container of field rows, so a
	 * section's views are always adjacent children of this layout in list order. Each row holds a
	 * label area (label plus asterisk column) and one control chosen by the first matching type
	 * substring in the order CHAR, MEMO-1, NUM, INT, COMBOBOX, LOV or PICKER, DATI, DATE, BOOL; a
	 * type matching none still gets its label, asterisk and divider but no control.
	 */
	public void renderUI(List<UISection> uiSections) {

		int cellMarginLeft = 0;
		int cellMarginRight = 0;
		int fieldMarginLeft = 0;
		int fieldMarginRight = 0;

		// On phones every margin in dp is halved with integer division: 20, 30, 20 and 35 become
		// 10, 15, 10 and 17, since 35 / 2 truncates to 17.
		int vDivider = 1;

		if (Flags.ISPHONEAPP) {
			vDivider = 2;
		}

		cellMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20 / vDivider, getResources()
				.getDisplayMetrics());

		cellMarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30 / vDivider, getResources()
				.getDisplayMetrics());

		fieldMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20 / vDivider, getResources()
				.getDisplayMetrics());

		fieldMarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35 / vDivider, getResources()
				.getDisplayMetrics());

		for (int i = 0; i < uiSections.size(); i++) {

			LayoutParams lp_Title = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The title's left margin adds the cell and field margins, so the title lines up with
			// the label text inside the rows below it.
			lp_Title.setMargins(cellMarginLeft + fieldMarginLeft,
					(int) GenericUtility.convertDpToPixel(20, getContext()), cellMarginRight,
					(int) GenericUtility.convertDpToPixel(20, getContext()));

			String vSectionName = uiSections.get(i).getSecName();
			Boolean vIsCustomFieldSection = uiSections.get(i).getIsCustomFieldSection();
			String sectionTitle = getLocalizedLabel(vSectionName);
			// Section container header
			TextView txtTitle = new TextView(getContext());
			txtTitle.setText(sectionTitle);
			// Section titles are tagged with the section name plus the title suffix so
			// setHiddenForSection can find them; a custom field title gets the fixed custom field
			// tag instead, which setHiddenForSection cannot match.
			txtTitle.setTag(uiSections.get(i).getSecName() + tagSection);
			if (vIsCustomFieldSection)
				txtTitle.setTag(TAG_CUSTOMFIELDS_SECTION);
			txtTitle.setTextAppearance(getContext(), R.style.RecordViewSectionText);
			txtTitle.setLayoutParams(lp_Title);

			// The first regular section gets no visible heading: its text is cleared, its vertical
			// margins are zero and its height is a fixed 15 px spacer.
			if (i == 0 && !vIsCustomFieldSection) {
				lp_Title.setMargins(cellMarginLeft + fieldMarginLeft, 0, cellMarginRight, 0);
				lp_Title.height = 15;
				txtTitle.setText("");
			}

			addView(txtTitle, getChildCount());

			// Set once per section on the whole view; the effect is the same as setting it once.
			setBackgroundColor(Color.WHITE);

			// Section container
			LinearLayout llParams = new LinearLayout(getContext());
			llParams.setOrientation(LinearLayout.VERTICAL);
			if (vIsCustomFieldSection)
				llParams.setTag(TAG_CUSTOMFIELDS);
			llParams.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			List<UIParams> uiparams = uiSections.get(i).getFieldName();

			for (int j = 0; j < uiparams.size(); j++) {

				LinearLayout llField = new LinearLayout(getContext());
				llField.setOrientation(LinearLayout.HORIZONTAL);
				llField.setBackgroundColor(Color.WHITE);

				// Row minimum height in dp: 38 by default, 50 for LOV-2 and LOV-3 rows, which show
				// a description line, and 200 for MEMO-1; it is converted to pixels just below.
				int height = 38;
				if (uiparams.get(j).getType().contains("LOV-2") || uiparams.get(j).getType().contains("LOV-3")) {
					height = 50;
				} else if (uiparams.get(j).getType().contains("MEMO-1")) {
					height = 200;
				}
				height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources()
						.getDisplayMetrics());

				LayoutParams lp_field = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Memo rows get a 5 px top margin instead of 1 px so the tall text area is set
				// apart from the row above.
				if (uiparams.get(j).getType().contains("MEMO-1"))
					lp_field.setMargins(cellMarginLeft, 5, cellMarginRight, 1);
				else
					lp_field.setMargins(cellMarginLeft, 1, cellMarginRight, 1);
				llField.setLayoutParams(lp_field);
				llField.setMinimumHeight(height);

				// Label container
				LinearLayout llDesc = new LinearLayout(getContext());
				llDesc.setOrientation(LinearLayout.HORIZONTAL);
				llDesc.setBackgroundColor(Color.TRANSPARENT);
				LayoutParams lp_Desc = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2);
				llDesc.setLayoutParams(lp_Desc);

				// Exact equality here, unlike the contains tests elsewhere, so only a type of
				// exactly MEMO-1 keeps its label at the top instead of centred.
				if (!uiparams.get(j).getType().equals("MEMO-1"))
					lp_Desc.gravity = Gravity.CENTER_VERTICAL;

				// Label
				String fieldLabel = getLocalizedLabel(uiparams.get(j).getLbl());
				TextView txtDesc = new TextView(getContext());
				txtDesc.setText(fieldLabel);
				txtDesc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
				txtDesc.setTextAppearance(getContext(), R.style.RecordViewFieldTextLessFontSize);
				txtDesc.setBackgroundColor(Color.TRANSPARENT);
				txtDesc.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				if (uiparams.get(j).getType().contains("MEMO-1"))
					txtDesc.setGravity(Gravity.LEFT | Gravity.TOP);
				// The label tag lets setReadonlyForField recolour the label later without knowing
				// the row layout.
				txtDesc.setTag(uiparams.get(j).getId() + tagLabel);
				llDesc.addView(txtDesc, llField.getChildCount());

				// Mandatory Asterisk
				TextView txtReq = new TextView(getContext());
				// The asterisk column is half the field margin wide, with the other half as its
				// right margin; with a 10 dp margin at density 2 that is 20 px, so 10 px of width
				// and 10 px of gap.
				LayoutParams reqParam = new LayoutParams(fieldMarginLeft / 2, LayoutParams.MATCH_PARENT);
				reqParam.rightMargin = fieldMarginLeft / 2;
				txtReq.setLayoutParams(reqParam);
				txtReq.setTextAppearance(getContext(), R.style.TextFieldReq);
				txtReq.setBackgroundColor(Color.TRANSPARENT);
				txtReq.setGravity(Gravity.CENTER);
				txtReq.setTag(uiparams.get(j).getId() + tagRequired);
				// Shows an asterisk only when the required flag is exactly YES; setFieldReadonly,
				// called later in the same row, blanks it again when the field is read-only.
				setFieldRequired(txtReq, uiparams.get(j).getRq().equals(yes));
				llDesc.addView(txtReq, llField.getChildCount());

				llField.addView(llDesc, llField.getChildCount());

				// Register for Input filter

				InputFilter vInputFilter = GenericUtility.getSmileyRestrictorInputFilter(getContext());

				// Value container
				if (uiparams.get(j).getType().contains("CHAR")) {
					// Create Text Box TextView
					final textbox txtb = new textbox(getContext());
					final EditText et = (EditText) txtb.findViewById(R.id.etTxt);

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight;
					txtb.setTag(uiparams.get(j).getId());
					txtb.setLayoutParams(lp);
					txtb.setBackgroundColor(Color.TRANSPARENT);

					// The length comes from the field definition; a blank value, or one that does
					// not parse as an integer, falls back to 80 characters.
					int iMaxLen = 80; // Default len
					String sMaxLen = uiparams.get(j).getLen();

					if (!GenericUtility.isStringBlank(sMaxLen)) {
						try {
							iMaxLen = Integer.parseInt(sMaxLen);
						} catch (NumberFormatException e) {
							iMaxLen = 80;
						}
					}
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(iMaxLen), vInputFilter });
					et.setTextAppearance(getContext(), R.style.RecordViewValueTextLessFontSize);
					et.setBackgroundColor(Color.TRANSPARENT);
					et.setImeOptions(EditorInfo.IME_ACTION_DONE);
					et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					setFieldReadonly(txtDesc, txtb, uiparams.get(j).getRo().equals(yes));

					// Listening change of value
					final String cntrName = (String) txtb.getTag();
					et.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable s) {

							// Blank or null text is sent as an empty string, so the observer
							// always receives a one-element String array.
							if (!isRefresh) {

								if (et.getText() != null) {
									notifyValueChange(cntrName, new String[] { et.getText().toString() });
								} else {
									notifyValueChange(cntrName, new String[] { "" });
								}
							}
						}
					});

					// Consume the Enter key
					et.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Returning true for the Enter key, on both key down and key up, stops
							// a hardware Enter from adding a newline or reaching other handlers.
							switch (keyCode) {
							case KeyEvent.KEYCODE_ENTER:
								return true;
							default:
								break;
							}
							return false;
						}
					});

					llField.addView(txtb, llField.getChildCount());

				}// Text
				else if (uiparams.get(j).getType().contains("MEMO-1")) {

					final String cntrName;
					// Memo fields use a plain EditText of 200 px height with top-left gravity,
					// capped at 4000 characters and not limited to a single line.
					final EditText et = new EditText(getContext());

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
					lp.setMargins(8, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight - 11;
					et.setTag(uiparams.get(j).getId());
					et.setLayoutParams(lp);
					et.setHeight(200);
					et.setTextAppearance(getContext(), R.style.RecordViewValueTextLessFontSize);
					et.setBackgroundColor(Color.TRANSPARENT);
					et.setImeOptions(EditorInfo.IME_ACTION_DONE);
					et.setGravity(Gravity.LEFT | Gravity.TOP);
					int iMaxLen = 4000; // Default len
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(iMaxLen), vInputFilter });
					setFieldReadonly(txtDesc, et, uiparams.get(j).getRo().equals(yes));

					cntrName = (String) et.getTag();
					et.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (!isRefresh) {
								if (et.getText() != null) {
									notifyValueChange(cntrName, new String[] { et.getText().toString() });
								} else {
									notifyValueChange(cntrName, new String[] { "" });
								}
							}
						}
					});
					llField.addView(et, llField.getChildCount());
				}

				// Numeric
				else if (uiparams.get(j).getType().contains("NUM")) {

					final String cntrName;
					final EditText et = new EditText(getContext());

					// Only the character filter is set here; number length and format limits come
					// from DecimalTextWatcher, which reverts entries that break them.
					et.setFilters(new InputFilter[] { vInputFilter });

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight - 11;
					et.setTag(uiparams.get(j).getId());
					et.setLayoutParams(lp);
					et.setTextAppearance(getContext(), R.style.RecordViewValueTextLessFontSize);
					et.setBackgroundColor(Color.TRANSPARENT);
					et.setImeOptions(EditorInfo.IME_ACTION_DONE);
					// Decimal and signed flags let the soft keyboard offer the separator and minus
					// key; DecimalTextWatcher still checks what is typed.
					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
					et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					setFieldReadonly(txtDesc, et, uiparams.get(j).getRo().equals(yes));

					cntrName = (String) et.getTag();
					et.addTextChangedListener(new DecimalTextWatcher(et, cntrName));
					llField.addView(et, llField.getChildCount());
				}
				// Integer
				else if (uiparams.get(j).getType().contains("INT")) {

					final String cntrName;
					final EditText et = new EditText(getContext());

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight - 11;
					et.setTag(uiparams.get(j).getId());
					et.setLayoutParams(lp);
					et.setTextAppearance(getContext(), R.style.RecordViewValueTextLessFontSize);
					et.setBackgroundColor(Color.TRANSPARENT);
					et.setImeOptions(EditorInfo.IME_ACTION_DONE);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					// Integer fields allow at most 8 characters whatever length the field
					// definition states.
					int iMaxLen = 8; // Existing Len
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(iMaxLen), vInputFilter });
					setFieldReadonly(txtDesc, et, uiparams.get(j).getRo().equals(yes));

					cntrName = (String) et.getTag();
					et.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable s) {

							if (!isRefresh) {
								try {
									if (et.getText() != null) {
										notifyValueChange(cntrName, new String[] { et.getText().toString() });
									} else {
										notifyValueChange(cntrName, new String[] { "" });
									}
								} catch (NumberFormatException e) {
								}
							}
						}
					});

					llField.addView(et, llField.getChildCount());
				}// ComboBox
				else if (uiparams.get(j).getType().contains("COMBOBOX")) {
					final String cntrName;

					final Picker picker = new Picker(getContext());

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight;
					picker.setTag(uiparams.get(j).getId());
					picker.setLayoutParams(lp);
					picker.setBackgroundColor(Color.TRANSPARENT);

					setFieldReadonly(txtDesc, picker, uiparams.get(j).getRo().equals(yes));

					cntrName = (String) picker.getTag();
					// The localized label travels with the click so the observer can use it as the
					// picker dialog title.
					final String cntrTitle = getLocalizedLabel(uiparams.get(j).getLbl());

					TextView mTvPicker = (TextView) picker.findViewById(R.id.tvPicker);
					mTvPicker.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Focus is cleared from every text control first, so a half-typed
							// value commits its watcher before the picker opens.
							clearTxtFocus(uiSections);
							notifyPickerClick(v, cntrName, cntrTitle);
						}
					});

					llField.addView(picker, llField.getChildCount());
				}// LOV
				else if (uiparams.get(j).getType().contains("LOV") || uiparams.get(j).getType().contains("PICKER")) {
					final String cntrName;
					final lov lovControl = new lov(getContext());

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lovControl.setLayoutParams(lp);
					lovControl.setBackgroundColor(Color.TRANSPARENT);
					lovControl.setTag(uiparams.get(j).getId());

					cntrName = (String) lovControl.getTag();

					ImageButton btnImageButton = (ImageButton) lovControl.findViewById(R.id.btnImageButton);
					btnImageButton.setOnClickListener(new LovListener(cntrName, uiSections));
					TextView textValue = (EditText) lovControl.findViewById(R.id.tvLOV);

					// For LOV-1, LOV-2 and PICKER the value text is not meant to be typed into;
					// taps on it go to the same LovListener as the button.
					if (uiparams.get(j).getType().contains("LOV-1") || uiparams.get(j).getType().contains("PICKER")
							|| uiparams.get(j).getType().contains("LOV-2")) {
						textValue.setFocusable(false);
						textValue.setEnabled(false);
						textValue.setClickable(false);
						textValue.setOnClickListener(new LovListener(cntrName, uiSections));
					}
					if (uiparams.get(j).getType().contains("LOV-2")) {
						// Get Text View for LOV Description
						TextView textLovDesc = (TextView) lovControl.findViewById(R.id.tvLOVDesc);
						// Show the text view
						textLovDesc.setVisibility(View.VISIBLE);
						textLovDesc.setOnClickListener(new LovListener(cntrName, uiSections));
					}
					// LOV-3 keeps its value typeable: the Component Location label gets plain text
					// input and every other label gets signed decimal input, and a
					// DecimalTextWatcher is attached in both cases.
					if (uiparams.get(j).getType().contains("LOV-3")) {
						if (GenericUtility.isStringEqual(uiparams.get(j).getLbl(), "Component Location"))
							textValue.setInputType(InputType.TYPE_CLASS_TEXT);
						else
							textValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
									| InputType.TYPE_NUMBER_FLAG_SIGNED);

						// Get Text View for LOV Description
						TextView textLovDesc = (TextView) lovControl.findViewById(R.id.tvLOVDesc);
						// Show the text view
						textLovDesc.setVisibility(View.VISIBLE);
						textLovDesc.setOnClickListener(new LovListener(cntrName, uiSections));

						final EditText et = (EditText) lovControl.findViewById(R.id.tvLOV);
						textValue.addTextChangedListener(new DecimalTextWatcher(et, cntrName));

					}
					// Runs after the settings above and sets the LOV text, description and button
					// enabled from the read-only flag, replacing the setEnabled(false) applied
					// earlier.
					setFieldReadonly(txtDesc, lovControl, uiparams.get(j).getRo().equals(yes));
					llField.addView(lovControl, llField.getChildCount());
				}
				// Date
				else if (uiparams.get(j).getType().contains("DATI")) {
					// Create Calendar TextView
					final String cntrName;
					final Datetime dt = new Datetime(getContext());
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight;
					dt.setTag(uiparams.get(j).getId());
					dt.setLayoutParams(lp);
					dt.setBackgroundColor(Color.TRANSPARENT);

					setFieldReadonly(txtDesc, dt, uiparams.get(j).getRo().equals(yes));

					final String cntrTitle = getLocalizedLabel(uiparams.get(j).getLbl());
					cntrName = (String) dt.getTag();

					TextView mTvDate = (TextView) dt.findViewById(R.id.tvdtDate);
					mTvDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							clearTxtFocus(uiSections);
							// The picker layout is inflated fresh on each tap, so each dialog
							// starts from the stored value rather than the last dialog's state.
							LinearLayout DTPicker = (LinearLayout) View.inflate(getContext(), R.layout.date_time_picker,
									null);
							Button btnSet = (Button) DTPicker.findViewById(R.id.btnSetDateTime);
							btnSet.setText(GenericUtility.getString("Done"));
							Button btnClear = (Button) DTPicker.findViewById(R.id.btnClearDateTime);
							btnClear.setText(GenericUtility.getString("Clear"));
							Button btnCancel = (Button) DTPicker.findViewById(R.id.btnCancelDateTime);
							btnCancel.setText(GenericUtility.getString("Cancel"));
							DatePicker dp = (DatePicker) DTPicker.findViewById(R.id.datePicker);
							// Each touch listener calls touch() on the current activity's app and
							// returns false, so the picker still handles the gesture itself.
							dp.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Utility.currentActivity.getApp().touch();
									return false;
								}
							});
							final TimePicker tp = (TimePicker) DTPicker.findViewById(R.id.timePicker);
							tp.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Utility.currentActivity.getApp().touch();
									return false;
								}
							});
							final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
							alert.setTitle(cntrTitle);

							DTPicker.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Utility.currentActivity.getApp().touch();
									return false;
								}
							});

							alert.setView(DTPicker);
							// The dialog opens on the field's current value from the record, or on
							// GenericUtility.currentOrgDate when the record has none.
							Date dt_cur = getDate(cntrName);
							Calendar cal = Calendar.getInstance();
							if (dt_cur != null) {
								cal.setTime(dt_cur);
							} else if (dt_cur == null) {
								Date cur_org = GenericUtility.currentOrgDate();
								cal.setTime(cur_org);
							}
							int year = cal.get(Calendar.YEAR);
							// Calendar months are zero-based, as DatePicker expects, so the month
							// passes straight through; for example March is 2 in both.
							int month = cal.get(Calendar.MONTH);
							int date = cal.get(Calendar.DATE);
							int hour = cal.get(Calendar.HOUR_OF_DAY);
							int minute = cal.get(Calendar.MINUTE);
							dp.init(year, month, date, null);
							tp.setCurrentHour(hour);
							tp.setCurrentMinute(minute);

							btnSet.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Calendar c = Calendar.getInstance();
									// Seconds are set to 0; the chosen date and time are formatted
									// with formateDateTimeMedium, shown at once, and any error
									// marker is cleared.
									c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(),
											tp.getCurrentMinute(), 0);
									String dateStr = GenericUtility.formateDateTimeMedium(c.getTime());
									mTvDate.setText(dateStr);
									if (!GenericUtility.isStringBlank(dateStr)) {
										mTvDate.setError(null);
									}
									notifyValueChange(cntrName, new String[] { dateStr });
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});

							btnClear.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Clear sends an empty value to the observer without changing
									// the shown text itself; the text changes when the observer
									// reloads the data.
									notifyValueChange(cntrName, new String[] { "" });
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});

							btnCancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});

							alert.show();
						}
					});

					llField.addView(dt, llField.getChildCount());
				}
				// date
				else if (uiparams.get(j).getType().contains("DATE")) {
					// Create Calendar TextView
					final String cntrName;
					// A DATE field gets a date control with only a date picker; the result is
					// formatted with formateDateMedium.
					final date dt = new date(getContext());

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight;
					dt.setTag(uiparams.get(j).getId());
					dt.setLayoutParams(lp);
					dt.setBackgroundColor(Color.TRANSPARENT);

					setFieldReadonly(txtDesc, dt, uiparams.get(j).getRo().equals(yes));

					final String cntrTitle = getLocalizedLabel(uiparams.get(j).getLbl());
					cntrName = (String) dt.getTag();

					TextView mTvDate = (TextView) dt.findViewById(R.id.tvdtDate);
					mTvDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							clearTxtFocus(uiSections);
							LinearLayout DTPicker = (LinearLayout) View.inflate(getContext(), R.layout.date_picker,
									null);
							Button btnSet = (Button) DTPicker.findViewById(R.id.btnSetDateTime);
							btnSet.setText(GenericUtility.getString("Done"));
							Button btnClear = (Button) DTPicker.findViewById(R.id.btnClearDateTime);
							btnClear.setText(GenericUtility.getString("Clear"));
							Button btnCancel = (Button) DTPicker.findViewById(R.id.btnCancelDateTime);
							btnCancel.setText(GenericUtility.getString("Cancel"));
							DatePicker dp = (DatePicker) DTPicker.findViewById(R.id.datePicker);
							dp.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Utility.currentActivity.getApp().touch();
									return false;
								}
							});

							final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
							alert.setTitle(cntrTitle);

							DTPicker.setOnTouchListener(new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									Utility.currentActivity.getApp().touch();
									return false;
								}
							});

							Date dt_cur = getDate(cntrName);
							Calendar cal = Calendar.getInstance();
							if (dt_cur != null) {
								cal.setTime(dt_cur);
							} else if (dt_cur == null) {
								Date cur_org = GenericUtility.currentOrgDate();
								cal.setTime(cur_org);
							}
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH);
							int date = cal.get(Calendar.DATE);
							dp.init(year, month, date, null);

							alert.setView(DTPicker);

							btnSet.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Calendar c = Calendar.getInstance();
									// Only year, month and day are set, so the calendar keeps the
									// current time of day from Calendar.getInstance.
									c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
									String dateStr = GenericUtility.formateDateMedium(c.getTime());
									mTvDate.setText(dateStr);
									if (!GenericUtility.isStringBlank(dateStr)) {
										mTvDate.setError(null);
									}
									notifyValueChange(cntrName, new String[] { dateStr });
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});

							btnClear.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									notifyValueChange(cntrName, new String[] { "" });
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});

							btnCancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Utility.currentActivity.getApp().touch();
									alert.cancel();
								}
							});

							alert.show();
						}
					});

					llField.addView(dt, llField.getChildCount());
				}// Checkbox
				else if (uiparams.get(j).getType().contains("BOOL")) {
					final String cntrName;
					// The read-only state goes to the inner CheckList check box, and the value is
					// reported as the string true or false.
					final checkBox chkbox = new checkBox(getContext());

					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					lp.setMargins(5, 0, 0, 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					lp.rightMargin = fieldMarginRight - 11;
					chkbox.setTag(uiparams.get(j).getId());
					chkbox.setLayoutParams(lp);
					chkbox.setBackgroundColor(Color.TRANSPARENT);

					CheckBox CheckList = (CheckBox) chkbox.findViewById(R.id.CheckList);

					setFieldReadonly(txtDesc, CheckList, uiparams.get(j).getRo().equals(yes));

					cntrName = (String) chkbox.getTag();
					CheckList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							clearTxtFocus(uiSections);
							// Programmatic setChecked calls made during reloadData do not reach
							// the observer because of this check.
							if (isRefresh == false)
								notifyValueChange(cntrName, new String[] { Boolean.toString(isChecked) });
						}
					});

					llField.addView(chkbox, llField.getChildCount());
				}

				// Bottom horizontal line
				LinearLayout llCell = new LinearLayout(getContext());
				llCell.setOrientation(LinearLayout.VERTICAL);
				llCell.setBackgroundColor(Color.TRANSPARENT);
				llCell.setTag(uiparams.get(j).getId() + tagCell);
				LayoutParams lp_Cell = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				llCell.setLayoutParams(lp_Cell);

				llCell.addView(llField, llCell.getChildCount());

				if (j != uiparams.size()) {
					View view = new View(getContext());
					view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
					view.setBackgroundColor(0x80808080);
					llCell.addView(view, llCell.getChildCount());
				}

				setFieldHidden(llCell, uiparams.get(j).getHid().equals(yes));

				llParams.addView(llCell, llParams.getChildCount());
			}

			// Section title visibility: a null or NO flag shows it, YES hides it, and any other
			// value leaves it as created; the section's title is already added, so the lookup
			// finds it.
			String vSecVisible = uiSections.get(i).getSecHidden();
			if (vSecVisible == null) {
				setHiddenForSection(uiSections.get(i).getSecName(), false);
			}

			if (GenericUtility.isStringEqual(yes, vSecVisible)) {
				setHiddenForSection(uiSections.get(i).getSecName(), true);
			} else if (GenericUtility.isStringEqual(no, vSecVisible)) {
				setHiddenForSection(uiSections.get(i).getSecName(), false);
			}

			// The field container is added after its title, so each pair stays adjacent in child
			// order.
			addView(llParams, getChildCount());
		}
	}

	/**
	 * Looks the field up in the record's additionalFields map first, then as a public field of the
	 * record class found by reflection, and casts the result to Date. A missing field is logged
	 * and returns null, which makes the date dialogs open on the organisation's current date.
	 */
	private Date getDate(String cntrName) {
		Date dt = null;
		HashMap<String, Object> userInfo;
		// The observer must be an EAMBaseFragment here, since the record comes from its data
		// controller.
		EAMBaseFragment fragment = (EAMBaseFragment) this.observer;
		RecordData recordData = fragment.mDataController.getRecordData();
		try {
			if (recordData.additionalFields != null && recordData.additionalFields.containsKey(cntrName)) {
				userInfo = recordData.additionalFields;
				dt = (Date) userInfo.get(cntrName);
			} else {
				Field field = recordData.getClass().getField(cntrName);
				dt = (Date) field.get(recordData);
			}
		} catch (IllegalArgumentException e) {
			Logger.printStackTrace(e);
		} catch (IllegalAccessException e) {
			Logger.printStackTrace(e);
		} catch (NoSuchFieldException e) {
			Logger.log("No Such Field in Model:", cntrName);
		}

		return dt;
	}

	@Override
	public void notifyValueChange(String cntrName, String[] displayVal) {
		// Every reported edit marks the session record as changed before the observer hears of it.
		Utility.getSession().setisRecordChanged(true);
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put(cntrName, displayVal);
		notify(userInfo, RecordViewNotificationType.recordViewFieldValueChange);
	}

	@Override
	public void notifyScannerInput(String cntrName, String[] retVal) {
		// Scanner results use the same path as typed edits, so they also mark the record as
		// changed.
		notifyValueChange(cntrName, retVal);
	}

	/**
	 * Unlike value and picker notifications, an LOV click does not mark the session record as
	 * changed.
	 */
	public void notifyLOVClick(String cntrName) {
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("LOVNAME", cntrName);
		notify(userInfo, RecordViewNotificationType.recordViewLOVClick);
	}

	public void notifyPickerClick(View v, String cntrName, String cntrTitle) {
		Utility.getSession().setisRecordChanged(true);
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("VIEW", v);
		userInfo.put("PICKERNAME", cntrName);
		userInfo.put("PICKERTITLE", cntrTitle);
		notify(userInfo, RecordViewNotificationType.recordViewPICKERClick);
	}

	/**
	 * findViewWithTag checks this view and then its descendants, returning the first view whose
	 * tag equals the string, or null.
	 */
	public View GetControl(String cntrName) {
		return findViewWithTag(cntrName);
	}

	/**
	 * Hides or shows the whole row cell, so the label, control and divider change together; an
	 * unknown id does nothing.
	 */
	private void setHiddenForField(String fieldId, Boolean isHidden) {
		LinearLayout cell = (LinearLayout) GetControl(fieldId + tagCell);
		if (cell != null)
			setFieldHidden(cell, isHidden);
	}

	private void setHiddenForSection(String secName, Boolean isHidden) {
		TextView cell = (TextView) GetControl(secName + tagSection);
		if (cell != null)
			setSectionHidden(cell, isHidden);
	}

	/**
	 * Updates only the asterisk text; an id with no asterisk view is ignored.
	 */
	public void setRequiredForField(String fieldId, Boolean isRequired) {
		View req = GetControl(fieldId + tagRequired);
		if (req != null)
			setFieldRequired(req, isRequired);
	}

	/**
	 * Needs both the label and the control; if either is missing, nothing changes.
	 */
	public void setReadonlyForField(String fieldId, Boolean isReadonly) {
		View label = GetControl(fieldId + tagLabel);
		View cntr = GetControl(fieldId);
		if ((cntr != null) & (label != null))
			setFieldReadonly(label, cntr, isReadonly);
	}

	@SuppressLint("DefaultLocale")
	private String getLocalizedLabel(String defaultLabel) {
		String value = GenericUtility.getString(defaultLabel);
		return value;
	}

	private void setFieldHidden(LinearLayout cell, Boolean isHidden) {
		if (isHidden) {
			cell.setVisibility(View.GONE);
		} else {
			cell.setVisibility(View.VISIBLE);
		}
	}

	private void setFieldRequired(View label, Boolean isRequired) {
		if (isRequired) {
			((TextView) label).setText("*");
		} else {
			((TextView) label).setText(" ");
		}
	}

	/**
	 * Marks a field read-only or editable by colouring the label and enabling or disabling the
	 * input inside the control. The input is found by matching substrings of the control's
	 * toString, which for Android views begins with the class name, so the order of the tests
	 * decides which branch handles a given control.
	 */
	private void setFieldReadonly(View label, View cntr, Boolean isReadonly) {

		// A read-only field never shows the required asterisk, whatever its required flag says.
		if (isReadonly) {
			// If checked readonly then do set req false

			View req = GetControl(cntr.getTag() + tagRequired);
			if (req != null)
				((TextView) req).setText(" ");
		}

		int labelColor;
		if (isReadonly) {
			labelColor = com.branerix.android.eam.transit.Utility.getResources().getColor(R.color.recordViewFieldReadonly);
		} else {
			labelColor = com.branerix.android.eam.transit.Utility.getResources().getColor(R.color.recordViewField);
		}
		((TextView) label).setTextColor(labelColor);

		int valueColor;
		if (isReadonly) {
			valueColor = com.branerix.android.eam.transit.Utility.getResources().getColor(R.color.recordViewValueReadonly);
		} else {
			valueColor = com.branerix.android.eam.transit.Utility.getResources().getColor(R.color.recordViewValue);
		}
		// The lov branch changes the value text, the description text and the button, so read-only
		// blocks both typing and opening the list.
		if (cntr.toString().contains("lov")) {
			TextView etxt = (TextView) cntr.findViewById(R.id.tvLOV);
			etxt.setEnabled(!isReadonly);
			etxt.setTextColor(valueColor);

			// Set the color for Lov Description also
			TextView etxtDesc = (TextView) cntr.findViewById(R.id.tvLOVDesc);
			etxtDesc.setTextColor(valueColor);
			etxtDesc.setEnabled(!isReadonly);

			ImageButton btn = (ImageButton) cntr.findViewById(R.id.btnImageButton);
			btn.setEnabled(!isReadonly);
		} else if (cntr.toString().contains("EditText")) {
			TextView etxt = (TextView) cntr;
			etxt.setEnabled(!isReadonly);
			etxt.setTextColor(valueColor);
		} else if (cntr.toString().contains("textbox")) {
			EditText etxt = (EditText) ((textbox) cntr).findViewById(R.id.etTxt);
			etxt.setEnabled(!isReadonly);
			etxt.setTextColor(valueColor);
		} else if (cntr.toString().contains("date")) {
			TextView etxt = (TextView) cntr.findViewById(R.id.tvdtDate);
			etxt.setEnabled(!isReadonly);
			etxt.setTextColor(valueColor);
		}

		else if (cntr.toString().contains("Picker")) {
			TextView etxt = (TextView) cntr.findViewById(R.id.tvPicker);
			etxt.setEnabled(!isReadonly);
			etxt.setTextColor(valueColor);
		}

		else if (cntr.toString().contains("Datetime")) {
			TextView etxt = (TextView) cntr.findViewById(R.id.tvdtDate);
			etxt.setEnabled(!isReadonly);
			etxt.setTextColor(valueColor);
		} else if (cntr.toString().contains("checkBox")) {
			CheckBox chk = (CheckBox) cntr.findViewById(R.id.CheckList);
			chk.setEnabled(!isReadonly);
			chk.setTextColor(valueColor);
		}

	}

	/**
	 * Set by showLOV and used by QueryOnComplete, so a query result needs an LOV opened through
	 * showLOV beforehand.
	 */
	private LovPopup mPopup = null;

	@Override
	public void QueryOnComplete(QueryResponse response) {
		// The progress bar is hidden for every response type, but the list is filled only on
		// success.
		mPopup.getProgressBar().setVisibility(View.INVISIBLE);
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {

			GridData gridData = response.gridData;
			mPopup.ShowLOVList(gridData);
		}

	}

	/**
	 * Returns the trimmed input if every character is a digit and an empty string otherwise; for
	 * example, " 123 " gives "123", "12a" gives "", and an empty input gives "".
	 */
	public String isdigit(String input) {
		String data = input.toString().trim();
		for (int i = 0; i < data.length(); i++) {
			if (!Character.isDigit(data.charAt(i))) {
				data = "";

			}
		}

		return data;
	}

	/**
	 * Only plain EditText and textbox controls are checked; clearing focus from a focused text
	 * field fires no watcher of its own, it only moves focus away before a dialog or list opens.
	 */
	public void clearTxtFocus(List<UISection> recordLayout) {
		for (int i = 0; i < recordLayout.size(); i++) {
			List<UIParams> uiparams = recordLayout.get(i).getFieldName();
			for (int j = 0; j < uiparams.size(); j++) {
				String fieldId = uiparams.get(j).getId();
				View cntr = GetControl(fieldId);
				if (cntr != null) {

					if (cntr.toString().contains("EditText")) {
						TextView etxt = (TextView) cntr;
						if (etxt.hasFocus()) {
							etxt.clearFocus();
						}
					} else if (cntr.toString().contains("textbox")) {
						EditText etxt = (EditText) ((textbox) cntr).findViewById(R.id.etTxt);
						if (etxt.hasFocus()) {
							etxt.clearFocus();
						}
					}
				}
			}
		}
	}

	/**
	 * Writes every visible field's value from the record into its control and reapplies the
	 * required and read-only flags. isRefresh is true throughout, so the watchers stay silent.
	 * Hidden fields are only hidden; their controls keep whatever text they had.
	 */
	@SuppressLint("DefaultLocale")
	public void reloadData(RecordData recordData, List<UISection> recordLayout,
			HashMap<String, String> specialFieldMap) {
		isRefresh = true;
		List<UISection> uiSections = recordLayout;
		for (int i = 0; i < uiSections.size(); i++) {

			String vSecVisible = uiSections.get(i).getSecHidden();
			if (vSecVisible == null) {
				setHiddenForSection(uiSections.get(i).getSecName(), false);
			}

			if (GenericUtility.isStringEqual(yes, vSecVisible)) {
				setHiddenForSection(uiSections.get(i).getSecName(), true);
			} else if (GenericUtility.isStringEqual(no, vSecVisible)) {
				setHiddenForSection(uiSections.get(i).getSecName(), false);
			}

			List<UIParams> uiparams = uiSections.get(i).getFieldName();
			for (int j = 0; j < uiparams.size(); j++) {
				String fieldId = uiparams.get(j).getId();
				Boolean hidden = uiparams.get(j).getHid().equals(yes);
				setHiddenForField(fieldId, hidden);
				if (!hidden) {
					setRequiredForField(fieldId, uiparams.get(j).getRq().equals(yes));
					setReadonlyForField(fieldId, uiparams.get(j).getRo().equals(yes));

					Object o = null;
					Object fieldDescValue = null;
					try {
						// Value source, first match wins: UDF sections read additionalFields,
						// custom field sections read the record's custom field list, then the
						// caller's special map by field id, then ids starting with UDF read
						// additionalFields, and otherwise a public record field of the same name
						// found by reflection.
						if (uiSections.get(i).getIsUDFSection()) {

							if (recordData.additionalFields != null && recordData.additionalFields.size() > 0) {
								if (recordData.additionalFields.containsKey(fieldId)) {
									o = recordData.additionalFields.get(fieldId);
								}
							}
						} else if (uiSections.get(i).getIsCustomFieldSection()) {
							o = this.getCustomFieldValue(recordData, fieldId);
						} else // Special Field Handling
						if (specialFieldMap != null && specialFieldMap.containsKey(fieldId)) {
							// o set value from special field map
							o = specialFieldMap.get(fieldId);
						} else if (fieldId.startsWith("UDF")) {

							if (recordData.additionalFields != null && recordData.additionalFields.size() > 0) {
								if (recordData.additionalFields.containsKey(fieldId))
									o = recordData.additionalFields.get(fieldId);
							} else
								o = null;
						} else {
							Field field;
							field = recordData.getClass().getField(fieldId);
							o = field.get(recordData);
							// LOV-2 descriptions come from a public record field named id plus
							// _DESC; LOV-3 descriptions come from the special map under the same
							// key, or null when there is no map.
							if (uiparams.get(j).getType().contains("LOV-2")) {
								fieldDescValue = recordData.getClass()
										.getField(fieldId + "_DESC").get(recordData);
							} else if (uiparams.get(j).getType().contains("LOV-3")) {
								fieldDescValue = specialFieldMap != null ? specialFieldMap.get(fieldId + "_DESC")
										: null;
							}
						}
					} catch (IllegalArgumentException e) {
						// A reflection failure is only logged; the value stays null, so the
						// control below is shown as blank.
						Logger.printStackTrace(e);
					} catch (IllegalAccessException e) {
						Logger.printStackTrace(e);
					} catch (NoSuchFieldException e) {
						Logger.printStackTrace(e);
					}

					View cntr = GetControl(fieldId);
					if (cntr != null) {

						String fieldStringValue;
						if (cntr.toString().contains("lov")) {

							TextView etxt = (TextView) cntr.findViewById(R.id.tvLOV);
							if (etxt != null) {
								if (o == null)
									fieldStringValue = "";
								else {

									fieldStringValue = String.valueOf(o);
								}
								// Clean The Error
								etxt.setError(null);
								// Text is replaced only when it differs, so an unchanged value
								// keeps its caret and does not fire the watcher again.
								if (!etxt.getText().toString().equals(fieldStringValue)) {
									// If equal leave it as it is
									etxt.setText(fieldStringValue);
								}
							}

							TextView etxtDesc = (TextView) cntr.findViewById(R.id.tvLOVDesc);

							if (etxtDesc != null) {
								// The description is written only when visible, which renderUI
								// sets up only for LOV-2 and LOV-3.
								if (etxtDesc.getVisibility() == View.VISIBLE) {
									String descriptionText = "";
									if (fieldDescValue == null) {
										descriptionText = "";
									} else {
										descriptionText = (String) fieldDescValue;
									}

									etxtDesc.setText(descriptionText);

								}
							}

						} else if (cntr.toString().contains("EditText")) {

							TextView etxt = (TextView) cntr;
							if (etxt != null) {
								Boolean isValueUpdated = true;
								String currentValue = etxt.getText().toString();

								if (o == null) {
									fieldStringValue = "";
									// If equal leave it as it is
									isValueUpdated = !currentValue.equals(fieldStringValue);
								} else if (o.getClass().getName().contains("Double")) {
									// The pattern keeps at most six fraction digits and drops
									// trailing zeros, so 2.50 shows as 2.5 and 1234567.1234567 as
									// 1234567.123457.
									DecimalFormat df = new DecimalFormat("#.######");
									fieldStringValue = df.format(((Double) o).doubleValue());

									if (currentValue != null && !currentValue.equals("")) {
										try {
											Double value = Double.parseDouble(currentValue);
											// When the shown text already parses to within 1e-06
											// of the record value, it is left as typed; for
											// example, 2.50 against 2.5 is not rewritten.
											isValueUpdated = Math.abs(((Double) o).doubleValue() - value) > 1e-06;
										} catch (NumberFormatException e) {
										}
									}

								} else if (o.getClass().getName().contains("BigDecimal")) {
									// stripTrailingZeros with toPlainString turns 2.500 into 2.5
									// without exponent notation, and compareTo ignores scale, so a
									// shown 2.50 is kept.
									fieldStringValue = ((BigDecimal) o).stripTrailingZeros().toPlainString();

									if (currentValue != null && !currentValue.equals("")) {
										try {
											BigDecimal value = new BigDecimal(currentValue);
											isValueUpdated = value.compareTo((BigDecimal) o) != 0;
										} catch (NumberFormatException e) {
										}
									}
								} else if (o.getClass().getName().contains("Integer")) {
									fieldStringValue = Integer.toString(((Integer) o).intValue());

									if (currentValue != null && !currentValue.equals("")) {
										try {
											Integer value = Integer.parseInt(currentValue);
											isValueUpdated = ((Integer) o).intValue() != value.intValue();
										} catch (NumberFormatException e) {
										}
									}

								} else if (o.getClass().getName().contains("Float")) {
									DecimalFormat df = new DecimalFormat("#.######");
									fieldStringValue = df.format(((Float) o).floatValue());

									if (currentValue != null && !currentValue.equals("")) {
										try {
											Float value = Float.parseFloat(currentValue);
											isValueUpdated = Math.abs(((Float) o).floatValue() - value) > 1e-06;
										} catch (NumberFormatException e) {
										}
									}
								} else {
									// Any other type is cast to String, so a record value of
									// another class would throw here.
									fieldStringValue = (String) o;
									// If equal leave it as it is
									isValueUpdated = !currentValue.equals(fieldStringValue);
								}

								if (isValueUpdated) {
									etxt.setText(fieldStringValue);
								}
								etxt.setError(null);

							}
						} else if (cntr.toString().contains("textbox")) {

							textbox txtb = (textbox) cntr;
							EditText etxt = (EditText) txtb.findViewById(R.id.etTxt);
							if (etxt != null) {
								Boolean isValueUpdated = true;
								String currentValue = etxt.getText().toString();

								// The textbox branch compares like the EditText branch but has no
								// BigDecimal case.
								if (o == null) {
									fieldStringValue = "";
									// If equal leave it as it is
									isValueUpdated = !currentValue.equals(fieldStringValue);
								} else if (o.getClass().getName().contains("Double")) {
									DecimalFormat df = new DecimalFormat("#.######");
									fieldStringValue = df.format(((Double) o).doubleValue());

									if (currentValue != null && !currentValue.equals("")) {
										try {
											Double value = Double.parseDouble(currentValue);
											isValueUpdated = Math.abs(((Double) o).doubleValue() - value) > 1e-06;
										} catch (NumberFormatException e) {
										}
									}

								} else if (o.getClass().getName().contains("Integer")) {
									fieldStringValue = Integer.toString(((Integer) o).intValue());

									if (currentValue != null && !currentValue.equals("")) {
										try {
											Integer value = Integer.parseInt(currentValue);
											isValueUpdated = ((Integer) o).intValue() != value.intValue();
										} catch (NumberFormatException e) {
										}
									}

								} else if (o.getClass().getName().contains("Float")) {
									DecimalFormat df = new DecimalFormat("#.######");
									fieldStringValue = df.format(((Float) o).floatValue());

									if (currentValue != null && !currentValue.equals("")) {
										try {
											Float value = Float.parseFloat(currentValue);
											isValueUpdated = Math.abs(((Float) o).floatValue() - value) > 1e-06;
										} catch (NumberFormatException e) {
										}
									}
								} else {
									fieldStringValue = (String) o;
									// If equal leave it as it is
									isValueUpdated = !currentValue.equals(fieldStringValue);
								}

								if (isValueUpdated) {
									etxt.setText(fieldStringValue);
								}

								etxt.setError(null);
							}

						} else if (cntr.toString().contains("date")) {
							TextView etxt = (TextView) cntr.findViewById(R.id.tvdtDate);

							if (etxt != null) {
								// Only an object of exactly java.util.Date is shown; null or any
								// other class, subclasses included, clears the text, and the date
								// is formatted with getDt_Str.
								if (o == null || !o.getClass().getName().equals("java.util.Date")) {
									// Set a blank string
									etxt.setText(null);
								} else {
									if (o == null)
										fieldStringValue = "";
									else
										fieldStringValue = GenericUtility.getDt_Str((Date) o);

									if (!etxt.getText().toString().equals(fieldStringValue)) {
										etxt.setText(fieldStringValue);
									}
								}
								etxt.setError(null);
							}
						}

						else if (cntr.toString().contains("Picker")) {
							TextView etxt = (TextView) cntr.findViewById(R.id.tvPicker);
							if (etxt != null) {
								if (o == null)
									fieldStringValue = "";
								else if (o.getClass().getName().contains("Double")) {
									// Picker values use the plain toString of the number, so a
									// Double 2.0 shows as 2.0 rather than 2.
									fieldStringValue = Double.toString(((Double) o).doubleValue());
								} else if (o.getClass().getName().contains("Integer")) {
									fieldStringValue = Integer.toString(((Integer) o).intValue());
								} else if (o.getClass().getName().contains("Float")) {
									fieldStringValue = Float.toString(((Float) o).floatValue());
								} else
									fieldStringValue = (String) o;

								if (!etxt.getText().toString().equals(fieldStringValue)) {
									etxt.setText(fieldStringValue);
								}
							}
							etxt.setError(null);

						} else if (cntr.toString().contains("Datetime")) {

							TextView etxt = (TextView) cntr.findViewById(R.id.tvdtDate);
							if (etxt != null) {
								// Datetime controls use the same rule as date controls but format
								// with getDtTime_Str.
								if (o == null || !o.getClass().getName().equals("java.util.Date")) {
									// Set a blank string
									etxt.setText(null);
								} else {
									if (o == null)
										fieldStringValue = "";
									else
										fieldStringValue = GenericUtility.getDtTime_Str((Date) o);

									if (!etxt.getText().toString().equals(fieldStringValue)) {
										etxt.setText(fieldStringValue);
									}
								}
								etxt.setError(null);
							}
						} else if (cntr.toString().contains("checkBox")) {
							boolean chkValue = false;
							CheckBox chk = (CheckBox) cntr.findViewById(R.id.CheckList);
							if (chk != null) {
								if (o != null) {
									// The value is treated as a String: a plus sign or true in any
									// letter case ticks the box; anything else, or null, leaves it
									// unticked.
									if (((String) o).equals("+") || ((String) o).toLowerCase().equals("true")) {
										chkValue = true;
									}
								}

								// setChecked is called only on a real change, so the checked
								// listener fires only when the state moves.
								if (chk.isChecked() != chkValue)
									chk.setChecked(chkValue);
							}

						}
					}
				}
			}
		}
		// Watchers report user edits again only after every field has been written.
		isRefresh = false;
	}

	/**
	 * Reapplies hidden, required and read-only flags from the layout without reading or writing
	 * any values.
	 */
	public void updateLayout(List<UISection> uiSections) {
		for (int i = 0; i < uiSections.size(); i++) {

			List<UIParams> uiparams = uiSections.get(i).getFieldName();
			for (int j = 0; j < uiparams.size(); j++) {
				String fieldId = uiparams.get(j).getId();
				// Despite the name, this is true when the field is hidden. Required and readonly
				// state are then updated only for visible fields, as in reloadData.
				Boolean visible = uiparams.get(j).getHid().equals(yes);
				setHiddenForField(fieldId, visible);
				if (!visible) {
					setRequiredForField(fieldId, uiparams.get(j).getRq().equals(yes));
					setReadonlyForField(fieldId, uiparams.get(j).getRo().equals(yes));
				}
			}
		}
	}

	/**
	 * Puts an error marker on the text part of the field's control and returns the control, or
	 * null when no view carries that id.
	 */
	public View showError(String fieldId, String errorMsg) {
		View cntr = GetControl(fieldId);
		if (cntr != null) {

			// Checkbox controls match none of these tests, so they get no error marker.
			if (cntr.toString().contains("lov")) {

				TextView etxt = (TextView) cntr.findViewById(R.id.tvLOV);
				etxt.setError(errorMsg);

			} else if (cntr.toString().contains("EditText")) {
				TextView etxt = (TextView) cntr;
				etxt.setError(errorMsg);
			} else if (cntr.toString().contains("textbox")) {
				EditText etxt = (EditText) ((textbox) cntr).findViewById(R.id.etTxt);
				etxt.setError(errorMsg);
			} else if (cntr.toString().contains("date")) {
				TextView etxt = (TextView) cntr.findViewById(R.id.tvdtDate);
				etxt.setError(errorMsg);
			} else if (cntr.toString().contains("Datetime")) {
				TextView etxt = (TextView) cntr.findViewById(R.id.tvdtDate);
				etxt.setError(errorMsg);
			} else if (cntr.toString().contains("Picker")) {
				TextView etxt = (TextView) cntr.findViewById(R.id.tvPicker);
				etxt.setError(errorMsg);
			}
		}
		return cntr;
	}

	/**
	 * Before creating the popup, Variables.REC_POS_LOV is set to 1; the popup is kept in mPopup
	 * and this view is passed as its query handler, so results arrive in QueryOnComplete.
	 */
	public void showLOV(LOVData lovData) {
		Variables.REC_POS_LOV = 1;
		mPopup = new LovPopup(getContext(), this, lovData.lovName, lovData);
		mPopup.Show(this);
	}

	/**
	 * The dialog gets the grid data, name, title and current values, with this view as its input
	 * handler for the selection.
	 */
	public void showPicker(GridData grdData, String pickerName, String pickerTitle, View v, String[] pickerValue) {
		PickerDialog pckrPopup = new PickerDialog(getContext(), this, grdData, pickerName, pickerTitle, pickerValue);
		pckrPopup.Show(this);
	}

	/**
	 * Every notification goes through here to Utility.notify with the observer, the userInfo map
	 * and the event kind.
	 */
	protected void notify(HashMap<String, Object> userInfo, final Enum type) {
		Utility.notify(observer, userInfo, type);
	}

	/**
	 * Finds the custom field title and container by their fixed tags and removes them from this
	 * layout.
	 */
	private void removeExistingCustomFields() {
		// Section View
		View vCustomFieldSecView = findViewWithTag(this.TAG_CUSTOMFIELDS_SECTION);
		removeView(vCustomFieldSecView);

		// Fields
		View vCustomFieldsView = findViewWithTag(this.TAG_CUSTOMFIELDS);
		removeView(vCustomFieldsView);
	}

	/**
	 * Changes the fragment's screen config list in place: any earlier custom field section is
	 * removed before the new one is appended, so later calls that read that list also see the
	 * custom fields.
	 */
	private void addCustomFieldSectionToScreenConfigUISections(List<UISection> pCustomFieldSections) {

		EAMBaseFragment vFragment = (EAMBaseFragment) this.observer;
		List<UISection> vUISections = vFragment.mDataController.getScreenConfig();
		this.removeCustomFieldSection(vUISections);
		vUISections.addAll(pCustomFieldSections);
	}

	/**
	 * Removes only the first custom field section by index, then stops at once, so the iterator is
	 * never advanced after the list has changed.
	 */
	private void removeCustomFieldSection(List<UISection> pUISections) {

		int i = 0;
		Iterator<UISection> vItr = pUISections.iterator();
		while (vItr.hasNext()) {

			UISection vUISection = vItr.next();

			if (vUISection.getIsCustomFieldSection()) {
				pUISections.remove(i);
				break;
			}
			i++;
		}
	}

	/**
	 * Custom fields exist only on R5EVENTS and R5OBJECTS records; any other record type, a null
	 * list or an unknown code gives null.
	 */
	private Object getCustomFieldValue(RecordData pRecordData, String pCustomFieldCode) {

		ArrayList<CustomField> vCustomFields = null;

		if (pRecordData instanceof R5EVENTS) {
			R5EVENTS vR5EVENTS = (R5EVENTS) pRecordData;
			vCustomFields = vR5EVENTS.EVT_CUSTOMFIELDS;
		} else if (pRecordData instanceof R5OBJECTS) {
			R5OBJECTS vR5OBJECTS = (R5OBJECTS) pRecordData;
			vCustomFields = vR5OBJECTS.OBJ_CUSTOMFIELDS;
		}

		Object vReturnValue;
		if (vCustomFields != null) {
			// Get the Custom Field Value
			CustomField vCustomField = CustomFields.getCustomField(vCustomFields, pCustomFieldCode);
			if (vCustomField != null)
				vReturnValue = vCustomField.getCustomFieldValue();
			else
				vReturnValue = null;
		} else {
			vReturnValue = null;
		}

		return vReturnValue;
	}

	/**
	 * Shared by the LOV button and, for some LOV types, the value and description texts, so all of
	 * them clear text focus and send the same LOV name.
	 */
	private class LovListener implements OnClickListener {
		private String lovName;
		private List<UISection> uiSections;

		public LovListener(String lovName, List<UISection> uiSections) {
			this.lovName = lovName;
			this.uiSections = uiSections;
		}

		public void onClick(View v) {
			clearTxtFocus(uiSections);
			notifyLOVClick(lovName);
		}
	}

	/**
	 * Watches a decimal EditText, rejects edits that break the number's length or separator rules
	 * by restoring the text from before the edit, and reports the rest. It removes itself while
	 * changing the text so its own setText calls do not re-enter it.
	 */
	private class DecimalTextWatcher implements TextWatcher {

		private EditText et;

		/** At most six digits after the decimal separator */
		private static final int FRACTION_CONSTRAINT = 6;

		/** Large values will overflow if we don't limit total digits */
		private static final int INTEGER_CONSTRAINT = 18;

		/** Maximum length including the decimal separator */
		private static final int MAX_LENGTH = INTEGER_CONSTRAINT + FRACTION_CONSTRAINT + 1;
		/**
		 * Updated from the selection before and during each edit and clamped in afterTextChanged;
		 * the caret itself is always set to the end of the text.
		 */
		private int moveCaretTo;

		/** NumberFormat that allows us to easily deal with formatting */
		private NumberFormat nf = NumberFormat.getNumberInstance();
		/**
		 * Text as it was just before the current edit; restoring it is how a rejected edit is
		 * undone.
		 */
		private String tmp = "";

		private String cntrName = "";
		/**
		 * The default is replaced by the separator of the default locale's number format whenever
		 * that format is a DecimalFormat, so a comma-separator locale counts commas.
		 */
		private char decimalSeparator = '.';

		public DecimalTextWatcher(EditText et, String controlName) {
			this.et = et;
			// Grouping is off so that parsing sees no thousands separators, and the limits mirror
			// the 18-digit integer and 6-digit fraction rules.
			nf.setMaximumIntegerDigits(INTEGER_CONSTRAINT);
			nf.setMaximumFractionDigits(FRACTION_CONSTRAINT);
			nf.setGroupingUsed(false);

			if (nf instanceof DecimalFormat) {
				DecimalFormat df = (DecimalFormat) nf;
				DecimalFormatSymbols sym = df.getDecimalFormatSymbols();
				this.decimalSeparator = sym.getDecimalSeparator();

			}
			this.cntrName = controlName;
		}

		public int countOccurrences(String str, char c) {
			int count = 0;
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == c) {
					count++;
				}
			}
			return count;
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!isRefresh) {
				// Removed before any setText below, since setText would otherwise call this
				// watcher again; every path that returns adds it back.
				et.removeTextChangedListener(this);

				String ss = s.toString();
				int len = ss.length();
				// Rejected when there are two or more separators, when there is no separator and
				// exactly 19 characters, or when there is one separator and more than 25
				// characters; for example, 1.2.3 reverts to the earlier text.
				int dots = countOccurrences(ss, this.decimalSeparator);
				// Revert the text if it has more than one separator or exceeds the maximum length
				boolean shouldParse = !(dots > 1 ? true : dots == 0 ? len == INTEGER_CONSTRAINT + 1
						: len > MAX_LENGTH);
				String vDecimalSeperatorSign = Character.toString(this.decimalSeparator);

				if (shouldParse) {
					// Text of two or more characters that does not end in the separator is parsed,
					// and on success set back unchanged; a trailing separator, as in 12., is left
					// as typed so input can continue.
					if (len > 1 && ss.lastIndexOf(this.decimalSeparator) != len - 1) {
						Number n;
						DecimalFormat decimalFormat = ((DecimalFormat) nf);
						try {
							n = decimalFormat.parse(ss);
							if (n != null) {
								et.setText(ss);
							}
						} catch (NumberFormatException e) {
						} catch (ParseException e) {
						}
					} else if (len == 1 && ss.equals(vDecimalSeperatorSign)) {
						et.addTextChangedListener(this);
						return;
					}
				} else {
					et.setText(tmp);
				}

				et.addTextChangedListener(this);

				if (et.getText().toString().length() > 0) {
					if (dots == 0 && len >= INTEGER_CONSTRAINT && moveCaretTo > INTEGER_CONSTRAINT) {
						moveCaretTo = INTEGER_CONSTRAINT;
					} else if (dots > 0 && len >= MAX_LENGTH && moveCaretTo > MAX_LENGTH) {
						moveCaretTo = MAX_LENGTH;
					}
					try {
						// setText puts the caret at the start, so it is moved back to the end of
						// the text.
						et.setSelection(et.getText().toString().length());
					} catch (Exception e) {
					}
				}
				try {
					DecimalFormat decimalFormat = ((DecimalFormat) nf);
					DecimalFormatSymbols vSymbols = decimalFormat.getDecimalFormatSymbols();
					String vPlusSign = Character.toString('+');
					// Partial entries are not reported: exactly a plus sign, the locale's minus
					// sign, or minus followed by the separator; for example, - and -. are skipped
					// while -.5 is sent.
					if (!GenericUtility.isStringEqual(et.getText().toString(), vPlusSign)) {
						String vMinusSign = Character.toString(vSymbols.getMinusSign());
						if (!et.getText().toString().equals(vMinusSign)) {
							String vMinusandDecimalSeperatorSign = vMinusSign + vDecimalSeperatorSign;
							if (!et.getText().toString().equals(vMinusandDecimalSeperatorSign)) {
								if (et.getText() != null) {
									notifyValueChange(cntrName, new String[] { et.getText().toString() });
								} else {
									notifyValueChange(cntrName, new String[] { "" });
								}
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}// End of If
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Saves the caret and the text before the edit, so afterTextChanged can restore this
			// text when the edit is rejected.
			moveCaretTo = et.getSelectionEnd();
			tmp = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			int length = et.getText().toString().length();

			if (length > 0) {
				// Caret position after the edit; typing one character at index 3 gives 3 + 1 - 0 =
				// 4.
				moveCaretTo = start + count - before;
			}

		}

	}

}
