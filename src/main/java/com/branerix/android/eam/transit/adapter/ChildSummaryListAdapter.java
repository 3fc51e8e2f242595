/*
 * Shows each HashMap in the list as one row of weighted text columns, one column per label, and
 * highlights a single selected row. getView inflates a new row on every call, looks up each
 * label's value in that row's map, reformats values whose label contains "Date", and passes each
 * value to addField, which sizes a TextView by the matching column weight. setSelectedIndex stores
 * the selection and redraws the list; getView and addField both read it, so the selected row gets
 * the selector background and white text. setVisibleFieldCount limits how many of the leading
 * labels become columns.
 */
package com.branerix.android.eam.transit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChildSummaryListAdapter extends ArrayAdapter<HashMap> {

	private final EAMBaseActivity mActivity;
	private String[] mLabels;
	private ArrayList<HashMap> mapList;
	/**
	 * Runs parallel to mLabels: entry j is parsed as the float weight of column j, so it needs at
	 * least as many entries as the number of columns shown.
	 */
	private String []colWidth;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedItem;
	/**
	 * Zero or less shows every label; a positive value caps the number of columns.
	 */
	private int mVisibleFieldCount = 0;

	public ChildSummaryListAdapter(EAMBaseActivity activity, ArrayList<HashMap> list, String [] labels, String [] colWidths) {
		super(activity, R.layout.grid_summary_list_row, list);
		mapList = list;
		mActivity = activity;
		mLabels = labels;
		colWidth = colWidths;
		selectedItem = -1;
	}
	
	public void setVisibleFieldCount(int visibleFieldCount)
	{
		mVisibleFieldCount = visibleFieldCount;	
	}
	
	public int getVisibleFieldCount()
	{
		return mVisibleFieldCount;
	}

	/**
	 * Replaces the list that getCount, getItem and getView read from, but does not call
	 * notifyDataSetChanged itself.
	 */
	public void setList(ArrayList<HashMap> list) {
		this.mapList = list;
	}

	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public HashMap getItem(int position) {		
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public void setSelectedIndex(int position){
		this.selectedItem = position;
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition(){
		return this.selectedItem;
	}

	public View getView(int position, View view, ViewGroup parent) {
		View vView = view;
		LayoutInflater vInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view is ignored and a new row is inflated on every call, so columns added
		// below never pile up on a reused row.
		vView = vInflater.inflate(R.layout.grid_summary_list_row, null);

		LinearLayout ll = (LinearLayout) vView.findViewById(R.id.llAddlfld);
		ll.setBackgroundColor(Color.WHITE);

		// A null label array, or one with a single label, produces no columns; the row then gets
		// only its background.
		if (mLabels != null && mLabels.length > 1) {
			
			HashMap currMap = mapList.get(position);
			
			int fieldCount = mLabels.length;
			
			// Example: with 6 labels, a visible count of 4 shows the first 4 columns, while a
			// visible count of 0 or 8 shows all 6.
			if ( mVisibleFieldCount > 0 )
			{
				if ( fieldCount > mVisibleFieldCount )
				{
					fieldCount = mVisibleFieldCount;
				}
			}
			
			for (int j = 0; j < fieldCount; j++) {
				String value = (String) currMap.get(mLabels[j]);
				// Any label containing "Date" (case-sensitive) has its value passed through
				// GenericUtility.getDateFormat before it is shown.
				if (mLabels[j].contains("Date")) {
					String strDate = GenericUtility.getDateFormat(value);
					addField(vInflater, ll, mLabels[j], strDate, colWidth[j], position);
				} else {
					addField(vInflater, ll, mLabels[j], value, colWidth[j], position);
				}
			}
		}
		
		if (selectedItem != -1 && position == selectedItem) {
			vView.setBackgroundResource(R.color.listselector);
		} else {
			vView.setBackgroundResource(R.color.white);
		}
		
		return vView;
	}

	private void addField(LayoutInflater inflator, LinearLayout ll,	String Title, String Value, String weightParam, int position) {
		
		// A weight string of "2" becomes 2.0f; a non-numeric string throws NumberFormatException
		// and stops the row from being built.
		Float weight = Float.parseFloat(weightParam);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, weight);

		TextView txt2 = (TextView) inflator.inflate(R.layout.txtview, null);

		// A zero size with a weight makes each column's share come from its weight; weights 1 and
		// 3, for example, split the space one quarter to three quarters.
		params.width = 0;
		params.leftMargin = 12;
		txt2.setFocusable(false);
		txt2.setLayoutParams(params);
		txt2.setText(Value);
		txt2.setGravity(Gravity.LEFT);
		// Only the selected row's text turns white; other rows keep the color set by the layout.
		if (selectedItem != -1 && position == selectedItem) {
			txt2.setTextColor(Color.WHITE);
		}
		ll.addView(txt2);
	}
}
