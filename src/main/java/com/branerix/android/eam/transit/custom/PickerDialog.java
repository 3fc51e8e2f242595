/*
 * Shows a dialog with one NumberPicker per column of a GridData, lists that column's values and
 * preselects the values passed in. Show must be called to use it: it creates the AlertDialog,
 * inflates the container and calls render, which builds the picker rows and wires the buttons.
 * Done sends the chosen value for each column to the RecordViewInputHandler under pickerName,
 * Clear sends blanks, and Cancel just closes. Each touch on the dialog or a picker calls the app's
 * touch().
 */
package com.branerix.android.eam.transit.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;

import java.util.List;

public  class PickerDialog {
	
	/**
	 * Assigned in Show before render runs, so the button handlers can dismiss the dialog through
	 * it.
	 */
	private AlertDialog alert;
	private Context mContext;
	private GridData pickerData;
	private String pickerName;
	private String pickerTitle;
	private String[] pickerSelVal;
	/**
	 * One inflated picker row per column, indexed by column; the Done handler reads the chosen
	 * positions back from it.
	 */
	private View[] view;
	private RecordViewInputHandler mDelegate = null;
	
	public PickerDialog(Context context, RecordViewInputHandler delegate, GridData grdData, String pickrName, String pickrTitle, String[] pickerVal)
	{
		this.mContext = context;
		this.pickerData = grdData;
		this.pickerName = pickrName;
		this.pickerTitle = pickrTitle;
		this.pickerSelVal = pickerVal;
		this.mDelegate = delegate;
	}
	
	/**
	 * Create controls dynamically
	 */
	private void render(View contentView)
	{
		if ((pickerData != null))
		{
			view = new View[pickerData.fieldName.length];
			
			LinearLayout llcontainer = (LinearLayout) contentView.findViewById(R.id.llpickerContainer);
			
			for (int i = 0; i < pickerData.fieldName.length; i++) {
				
				LayoutInflater inflator = (LayoutInflater) ((Activity) mContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view[i] = inflator.inflate(R.layout.picker_layout, null);
				
				String[] val = GetVals(pickerData.fieldValues, i);
				// NumberPicker needs a maximum of zero or more, so an empty column gets one blank
				// entry and keeps the range at 0..0 instead of 0..-1.
				if (val.length == 0) {
					val = new String[] { "" };
				}
				
				TextView txtHeader = (TextView) view[i].findViewById(R.id.txtHeader);
				String header = pickerData.fieldName[i];
				txtHeader.setText(header);
				
				NumberPicker numPckr = (NumberPicker) view[i].findViewById(R.id.pickercontrol);
				numPckr.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Utility.currentActivity.getApp().touch();
						// Returning false lets the picker still handle the touch after the app is
						// notified.
						return false;
					}
				});
				numPckr.setDisplayedValues(val);
				
				numPckr.setTag(i);
				numPckr.setMinValue(0);
				numPckr.setMaxValue(val.length - 1);
				
				Integer SelVal = 0;
				if (pickerSelVal != null) {
					// pickerSelVal is indexed by column, so it needs at least as many entries as
					// fieldName. The lookup gives the row index of the first matching value, or -1
					// when nothing matches.
					SelVal = GetIndxDefVal(pickerData.fieldValues, i, pickerSelVal[i]);
				}
				numPckr.setValue(SelVal);
				
				llcontainer.addView(view[i]);
			}
			
			Button btnDone = (Button) contentView.findViewById(R.id.btnDone);
			btnDone.setText(GenericUtility.getString("Done"));
			btnDone.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String[] ResList = new String[pickerData.fieldName.length];
					for (int i = 0; i < pickerData.fieldName.length; i++)
					{
						NumberPicker numPckr = (NumberPicker) view[i].findViewById(R.id.pickercontrol);
						// The picker position is used as a row index into the grid, giving that
						// column's value in that row.
						ResList[i] = pickerData.getFieldAsString(pickerData.fieldName[i], numPckr.getValue());
					}
					mDelegate.notifyValueChange(pickerName, ResList);
					Utility.currentActivity.getApp().touch();
					alert.dismiss();
				}
			});
			
			
			Button btnClear = (Button) contentView.findViewById(R.id.btnClear);
			btnClear.setText(GenericUtility.getString("Clear"));
			btnClear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Clear sends one empty string per column, so the handler gets an array of the
					// same length as from Done.
					String[] ResList = new String[pickerData.fieldName.length];
					for (int i = 0; i < pickerData.fieldName.length; i++)
					{
						ResList[i] = "";
					}
					mDelegate.notifyValueChange(pickerName, ResList);
					Utility.currentActivity.getApp().touch();
					alert.dismiss();
				}
			});
			
			Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
			btnCancel.setText(GenericUtility.getString("Cancel"));
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel closes without calling the delegate, so the caller's values stay as
					// they were.
					Utility.currentActivity.getApp().touch();
					alert.dismiss();
				}
			});
		}
	}
	
	/**
	 * Get array of values present against the column to display in picker
	 */
	private String[] GetVals(List<String[]> values, Integer col)
	{
		// Counts the non-blank entries in column col over all rows, then copies column col from
		// that many leading rows. For example, rows holding "A", "B", "" give a count of 2 and
		// return ["A", "B"]. Each row needs more than col entries.
		Integer count_rec = 0;
		String[] vals;
		
		int i;
		for (i = 0; i < values.size(); i++) 
		{
			vals = values.get(i);
			
			if (!GenericUtility.isStringBlank(vals[col]))
			{
				count_rec++;
			}
		}
		
		String[] ret_val = new String[count_rec]; 
		for (i = 0; i < count_rec; i++) 
		{
			vals = values.get(i);
			ret_val[i] = vals[col];
		}
		
		return ret_val;
	}
	
	/**
	 * Get index of default value to be set in the picker
	 */
	private Integer GetIndxDefVal(List<String[]> values, Integer col, String selValue)
	{
		// Stays -1 when no row matches; a null selValue or a blank cell never matches, because
		// equals(null) is false and blank cells are skipped.
		Integer ret_val = -1;
		String[] vals;
		for (int i = 0; i < values.size(); i++) {
			
			vals = values.get(i);
			
			if (!GenericUtility.isStringBlank(vals[col])
				&& vals[col].equals(selValue)) 
			{
				ret_val = i;
				break;
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Show picker
	 */
	public void Show(View Container)
	{
		// Each call builds a new dialog and replaces the stored one.
		alert = new AlertDialog.Builder(mContext).create();
		alert.setTitle(pickerTitle);
		
		View AlertView = android.view.View.inflate(mContext, R.layout.picker_container, null);
		// render fills the view before setView, so the rows and listeners exist when the dialog
		// shows.
		render(AlertView);
		
		AlertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Utility.currentActivity.getApp().touch();
				return false;
			}
		});
		
		alert.setView(AlertView);
		alert.show();
	}
}
