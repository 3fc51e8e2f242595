/*
 * Binds each row of a physical-inventory list to the GridData held by the enclosing custom list
 * view. Each row shows part, bin, lot and store, plus optional expected-quantity and manufacturer
 * fields, and an editable physical quantity. Typed quantities flow through a TextWatcher into the
 * grid's STL_PHYQTY column, and the row index joins the selected-record list owned by the
 * fragment's data controller, which makes that row's Save button visible on the next redraw. Save
 * validates the grid value and passes the row to the fragment. The isRefresh flag, the focused
 * position and the caret position are shared by all rows, so a redraw can restore focus without
 * being mistaken for a user edit.
 */
package com.branerix.android.eam.transit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.PhysicalInventoryDataController;
import com.branerix.android.eam.transit.custom.listview_custom;
import com.branerix.android.eam.transit.fragments.PhysicalInvFragment;

import java.util.List;

public class PhysicalInvPartListAdapter extends ArrayAdapter<String[]> {

	/**
	 * Used to inflate rows and to look up the physical inventory fragment on each bind and on each
	 * Save click.
	 */
	private final EAMBaseActivity mActivity;

	/**
	 * Caret offset restored in the focused row after a redraw; onTextChanged sets it, and it drops
	 * to 0 when focus moves to a different row.
	 */
	public int mCursorPos;
	/**
	 * Row indices with unsaved edits. Each getView replaces it with the controller's list
	 * reference, so the adapter and the fragment work on the same list object.
	 */
	public List<Integer> mSellist = null;
	public Boolean isInTextChanged = false;
	/**
	 * True while getView fills the views, so the setText calls made during binding are not treated
	 * as user edits by afterTextChanged.
	 */
	public Boolean isRefresh = false;
	/**
	 * Row whose quantity field last gained focus, or -1 for none; reset to -1 whenever no rows
	 * have pending edits.
	 */
	public int lastFocussedPosition = -1;
	/**
	 * Text snapshots taken by the watcher; afterTextchange is read when getView restores the
	 * caret.
	 */
	String beforeTextChange = null, afterTextchange = null;
	public Boolean isTextAdded = false;
	public Boolean isDot = false;
	/**
	 * Install parameters read once at construction: "NO" in showQty hides expected quantity, and
	 * only "YES" in manuPart shows the manufacturer fields.
	 */
	public String showQty = null, manuPart = null;
	public char c;
	

	public PhysicalInvPartListAdapter(EAMBaseActivity activity,
			List<String[]> list) {
		super(activity, R.layout.physicalinv_rv_row, list);
		mActivity = activity;
		showQty = GenericUtility.getInstallParameterValue("SHOWQTY");
		manuPart = GenericUtility.getInstallParameterValue("MANUPART");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		isRefresh = true;

		// The parent must be a listview_custom because the grid data lives on it; any other parent
		// makes this cast throw.
		listview_custom lvPhysicalqtyRes = (listview_custom) parent;

		final GridData gridData = lvPhysicalqtyRes.gridData;
		View v = convertView;
		final ViewHolder rowHolder;

		// A freshly inflated row gets its labels and listeners once. The listeners read the row
		// index from the view tag rather than capturing position, because a recycled view later
		// serves other rows.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.physicalinv_rv_row, null);

			rowHolder = new ViewHolder();

			rowHolder.tvLine = (TextView) v.findViewById(R.id.tvLine);
			rowHolder.tvPart = (TextView) v.findViewById(R.id.tvPart);
			rowHolder.tvPartOrg = (TextView) v.findViewById(R.id.tvPartOrg);
			rowHolder.tvPartDesc = (TextView) v.findViewById(R.id.tvPartDesc);
			rowHolder.tvBinlabel = (TextView) v.findViewById(R.id.tvBinLabel);
			rowHolder.tvBinDesc = (TextView) v.findViewById(R.id.tvBinDesc);
			rowHolder.tvLotlabel = (TextView) v.findViewById(R.id.tvLotLabel);
			rowHolder.tvLotDesc = (TextView) v.findViewById(R.id.tvLotDesc);
			rowHolder.tvExpectedQtylabel = (TextView) v
					.findViewById(R.id.tvExpectedQtyLabel);
			rowHolder.tvExpectedQtyDesc = (TextView) v
					.findViewById(R.id.tvExpectedQtyDesc);
			rowHolder.tvStorelabel = (TextView) v
					.findViewById(R.id.tvStoreLabel);
			rowHolder.tvStoreDesc = (TextView) v.findViewById(R.id.tvStoreDesc);
			rowHolder.tvManufactuerlabel = (TextView) v.findViewById(R.id.tvManufacturerLabel);
			rowHolder.tvManufactuereDesc = (TextView) v.findViewById(R.id.tvManufacturerDesc);
			rowHolder.tvManufacturerPartlabel = (TextView) v.findViewById(R.id.tvManufacturerPartLabel);
			rowHolder.tvManufacturerPartDesc = (TextView) v.findViewById(R.id.tvManufacturerPartDesc);
			rowHolder.tvPhysicalQtylabel = (TextView) v
					.findViewById(R.id.tvPhysicalQtyLabel);
			rowHolder.expectedQtyLayout = (LinearLayout) v.findViewById(R.id.expectedQty);
			rowHolder.manufacturerLayout = (LinearLayout) v.findViewById(R.id.manufacturer);
			rowHolder.manufacturerPartLayout = (LinearLayout) v.findViewById(R.id.manufacturerPart);
			rowHolder.etPhysicalQtyDesc = (EditText) v
					.findViewById(R.id.etPhysicalQtyDesc);
			rowHolder.ibrsave = (Button) v.findViewById(R.id.ibrsave);
			rowHolder.ibrsave.setText(GenericUtility.getString("Save"));
			rowHolder.tvBinlabel.setText(GenericUtility.getString("Bin"));
			rowHolder.tvLotlabel.setText(GenericUtility.getString("Lot"));
			rowHolder.tvStorelabel.setText(GenericUtility.getString("Store"));
			rowHolder.tvPhysicalQtylabel.setText(GenericUtility.getString("Physical Qty."));
			// Visibility is fixed at inflation, which is enough because both parameters never
			// change after construction.
			if(GenericUtility.isStringEqual("NO",showQty)){
				rowHolder.expectedQtyLayout.setVisibility(View.GONE);
			}else{
				rowHolder.tvExpectedQtylabel.setText(GenericUtility.getString("Expected Qty."));
			}
			if(!GenericUtility.isStringEqual("YES",manuPart)){
				rowHolder.manufacturerPartLayout.setVisibility(View.GONE);
				rowHolder.manufacturerLayout.setVisibility(View.GONE);
			}else{
				rowHolder.tvManufactuerlabel.setText(GenericUtility.getString("Manufactuer"));
				rowHolder.tvManufacturerPartlabel.setText(GenericUtility.getString("Manufactuer Part"));
			}
			rowHolder.etPhysicalQtyDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

               @Override
               public void onFocusChange(View v, boolean hasFocus) {
            	   
                   // Only a move to a different row resets the caret, so refocusing the same row
                   // after a redraw keeps the typing position.
                   if (lastFocussedPosition != Integer
                           .parseInt((String) v.getTag()))
                   {
                       lastFocussedPosition = Integer
                               .parseInt((String) v.getTag());
                       mCursorPos = 0;
                   }
               }
           });

			rowHolder.etPhysicalQtyDesc.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					// Records the caret just after the inserted text; typing "3" at start 2 with
					// count 1 gives mCursorPos 3. An edit at offset 0 leaves the stored caret
					// unchanged.
					afterTextchange = s.toString();
					if (start != 0) {
						mCursorPos = start + count;
					}
	            }

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					if (start != 0) {
						beforeTextChange = s.toString(); 
					}
				}
					

				@Override
				public void afterTextChanged(Editable physicalQtyDesc) {
					// Skips the changes caused by binding; only real typing reaches the grid and
					// the pending list.
					if(!isRefresh){
						int pos = Integer.parseInt((String) rowHolder.etPhysicalQtyDesc.getTag());
						if (!GenericUtility.isStringBlank(physicalQtyDesc.toString())) {
							// Grid data is updated with value entered by user on Fragment's UI 
							gridData.setFieldAsString("STL_PHYQTY", pos, physicalQtyDesc.toString() );
						}else{
							// A blank field is stored as an empty string rather than left holding
							// the old quantity.
							gridData.setFieldAsString("STL_PHYQTY", pos,"");
						}
						boolean bFound = false;
						// Check if the record is already in the list to be updated
						for(int i = 0; i < mSellist.size(); i++){
							if(mSellist.get(i).intValue() == pos){
								bFound = true;
								break;
							}
						}
						// Only the first edit of a row refreshes the list, so its Save button
						// appears, and marks the session as changed; later edits to the same row
						// just update the grid.
						if(!bFound){
							mSellist.add(pos);
							lvPhysicalqtyRes.refreshList();
							Utility.getSession().setisRecordChanged(true);
							View v = lvPhysicalqtyRes.getChildAt(0);
							int top = (v == null) ? 0 : v.getTop();
						}
					}
					
				}
			});

			rowHolder.ibrsave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                	// The tag was set to this row's index during the latest bind.
                	int pos = Integer.parseInt((String) v.getTag());
					// Validation of user entered data
                    if(validatePhysicalQty(gridData, pos)){
                    	PhysicalInvFragment frgmnt = (PhysicalInvFragment) mActivity
								.getFragmentManager().findFragmentById(
										R.id.physicalInvFragment);
						frgmnt.UpdatePhysicalInventory(gridData, pos);
						// The button hides after a successful hand-off; a failed validation leaves
						// it visible so the user can correct the value.
						rowHolder.ibrsave.setVisibility(View.GONE);
                    }
				}
			});

			
			// The holder rides in the row's tag so recycled views skip the findViewById lookups.
			v.setTag(rowHolder);
		} else {
			rowHolder = (ViewHolder) v.getTag();
		}

		ViewHolder holder = (ViewHolder) v.getTag();
		
		if (holder != null) {

			// A recycled row may still show another row's values, so every field is cleared and
			// both tags are pointed at the current position before refilling.
			holder.tvLine.setText("");
			holder.tvPart.setText("");
			holder.tvPartDesc.setText("");
			holder.tvPartOrg.setText("");
			holder.tvBinDesc.setText("");
			holder.tvLotDesc.setText("");
			holder.tvStoreDesc.setText("");
			holder.etPhysicalQtyDesc.setText("");
			holder.tvExpectedQtyDesc.setText("");
			holder.tvManufactuereDesc.setText("");
			holder.tvManufacturerPartDesc.setText("");
			holder.ibrsave.setVisibility(View.GONE);
			holder.etPhysicalQtyDesc.setTag(String.valueOf(position));
			holder.ibrsave.setTag(String.valueOf(position));

		}

		PhysicalInvFragment frgmt = (PhysicalInvFragment) mActivity.getFragmentManager()
				.findFragmentById(R.id.physicalInvFragment);

		// Fetched on every bind so the adapter always follows the controller's current list.
		mSellist = ((PhysicalInventoryDataController)frgmt.mDataController).mSelRecList;
		if(mSellist.size() == 0){
			lastFocussedPosition = -1;
		}
		
		// Positions beyond the grid's rows keep only the cleared fields.
		if (position < (gridData.fieldValues.size())) {
			
			holder.tvLine.setText(gridData.getFieldAsString("stl_line", position)+"     ");
			holder.tvPart.setText(gridData.getFieldAsString("stl_part", position)+"     ");
			
			holder.tvPartDesc.setText(gridData.getFieldAsString("stl_part_desc",
					position));
			holder.tvPartOrg.setText(" ("+gridData.getFieldAsString("stl_part_org",
					position)+" )     ");
			holder.tvBinDesc.setText(gridData.getFieldAsString("stl_bin", position));
			holder.tvLotDesc
					.setText(gridData.getFieldAsString("stl_lot", position));
			holder.tvStoreDesc.setText(gridData.getFieldAsString(
					"stl_store", position));
			
			holder.ibrsave.setVisibility(View.GONE);
			
			// Save is shown only for rows listed as having pending edits.
			if(mSellist != null && mSellist.size() != 0){
				for(int i = 0; i < mSellist.size(); i++){
					if(mSellist.get(i).intValue() == position){
						holder.ibrsave.setVisibility(View.VISIBLE);
						break;
					}
				}
		    }
			
			if(GenericUtility.isStringEqual("YES",manuPart)){
				holder.tvManufactuereDesc.setText(gridData.getFieldAsString(
						"stl_manufacturer", position));
				holder.tvManufacturerPartDesc.setText(gridData.getFieldAsString(
						"stl_manufactpart", position));
			}
		
			// The physical quantity is only shown when the grid holds a number. Trailing zeros are
			// stripped, e.g. 5.000 shows as 5 and 1.50 as 1.5; a row with a pending edit keeps the
			// text as typed, e.g. "5." on the way to 5.5.
			if(mSellist.contains(position)){
				holder.etPhysicalQtyDesc.setText(gridData.getFieldAsString("stl_phyqty", position));
			}
			else if(gridData.getFieldAsNumber("stl_phyqty",
				position)!=null){
			holder.etPhysicalQtyDesc.setText(gridData.getFieldAsBigDecimal("stl_phyqty",
				position).stripTrailingZeros().toPlainString());
			}
			// Expected quantity is formatted the same way, so 10.500 shows as 10.5.
			if(!GenericUtility.isStringEqual("NO",showQty)){
				holder.tvExpectedQtyDesc.setText(gridData.getFieldAsBigDecimal("stl_expqty",
					position).stripTrailingZeros().toPlainString());
			}
		}
		else{
			int index = position - (gridData.fieldValues.size());
		}
		
		if (v != null) {
			// Colours are reapplied on every bind because recycled rows may carry earlier
			// settings.
			v.setBackgroundColor(Color.WHITE);
			int textColor = Utility.getResources().getColor(R.color.listViewText);
			int vLableColor = Utility.getResources().getColor(R.color.inforGray7);
			holder.tvLine.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
			holder.tvPart.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
			holder.tvPartDesc.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
			holder.tvPartOrg.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
			holder.tvBinlabel.setTextColor(vLableColor);
			holder.tvBinDesc.setTextColor(vLableColor);
			holder.tvLotlabel.setTextColor(vLableColor);
			holder.tvLotDesc.setTextColor(vLableColor);
			holder.tvExpectedQtylabel.setTextColor(vLableColor);
			holder.tvExpectedQtyDesc.setTextColor(vLableColor);
			holder.tvStorelabel.setTextColor(vLableColor);
			holder.tvManufactuerlabel.setTextColor(textColor);
			holder.tvManufactuereDesc.setTextColor(textColor);
			holder.tvManufacturerPartlabel.setTextColor(textColor);
			holder.tvManufacturerPartDesc.setTextColor(textColor);
			holder.tvPhysicalQtylabel.setTextColor(textColor);
		}
		
		// Redraws recreate the focus state, so the last focused row regains focus and its caret. A
		// caret of 0 over existing text moves to 1, and the caret is clamped to the text length:
		// mCursorPos 4 over "12" gives 2.
		if (lastFocussedPosition == position) {
            holder.etPhysicalQtyDesc.requestFocus(lastFocussedPosition);
            if(mCursorPos == 0 && afterTextchange.toString().length() > 0){
            	mCursorPos = 1;
            }
            holder.etPhysicalQtyDesc.setSelection(Math.min(mCursorPos, holder.etPhysicalQtyDesc.length()));
        }

		// Binding is finished, so later text changes count as user edits.
		isRefresh = false;
		return v;
	}
	
	/**
	 * Counts how often tgt appears in src by scanning each character; an empty string gives 0.
	 */
	public int countOccurrences(String src, char tgt) {
    	
		    int occurrences = 0;
		    for (int i=0; i<src.length(); i++) {
		        if (src.charAt(i) == tgt) {
		            ++occurrences;
		        }
		    }
		    return occurrences;
	}
	
	
	/**
	 * Reads STL_PHYQTY as a number. No number passes. Values below 0 or above 1E18 show an alert
	 * and return false, so -2 fails and 7.5 passes.
	 */
	public Boolean validatePhysicalQty(GridData gridData, int position){
		Boolean isins = true;
		Double phyqty = null;
		
		if(gridData.getFieldAsNumber("STL_PHYQTY",
				position)!=null){
			phyqty = gridData.getFieldAsNumber("STL_PHYQTY",
				position).doubleValue();
		}
		if(phyqty != null &&  (phyqty < 0.0 || phyqty > 1E18)){
			Utility.currentActivity.showAlertBox(GenericUtility.getString("Physical Qty. must be in a range of 0 to 999999999999999999.999999."));
			isins = false;
		}
		return isins;

	}
	/**
	 * Caches one inflated row's child views so a rebind only resets their contents.
	 */
	protected static class ViewHolder {

		protected TextView tvLine, tvPart, tvPartOrg, tvPartDesc, tvBinlabel, tvBinDesc,
				tvLotlabel, tvLotDesc, tvExpectedQtylabel, tvExpectedQtyDesc, tvStorelabel, 
				tvStoreDesc, tvPhysicalQtylabel, tvManufactuerlabel, tvManufactuereDesc, tvManufacturerPartlabel,
				tvManufacturerPartDesc;
		protected LinearLayout expectedQtyLayout, manufacturerLayout, manufacturerPartLayout;
		protected EditText etPhysicalQtyDesc;
		protected Button ibrsave;

	}

}
