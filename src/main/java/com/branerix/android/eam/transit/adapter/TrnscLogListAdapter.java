/*
 * Shows transaction-log rows, taking each row's table name, queue parameters and error text from
 * the GridData of the parent listview_custom. The adapter's own list sets only the row count
 * through ArrayAdapter. One row can be highlighted through setSelectedIndex, and getView paints
 * that row with the selection colours and the rest with the default ones.
 */
package com.branerix.android.eam.transit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.custom.listview_custom;

import java.util.List;

public class TrnscLogListAdapter extends ArrayAdapter<String[]> {
	private final EAMBaseActivity mActivity;
	/**
	 * Index of the highlighted row, or -1 when none is highlighted.
	 */
	private int selectedItem;
	
	/**
	 * Cached in the row's tag so each inflated row runs findViewById only once.
	 */
	static protected class ViewHolder{
		protected TextView tvTableName;
		protected TextView tvQueParams;
		protected TextView tvErrMsg;
	}
	
	public TrnscLogListAdapter(EAMBaseActivity activity,
			List<String[]> list) {
		super(activity, R.layout.trnsc_list_row, list);	
		mActivity = activity;
		selectedItem = -1;
	}
	/**
	 * The position is shifted down by one, except that 0 stays 0: 3 becomes 2, and both 1 and 0
	 * become 0. notifyDataSetChanged then redraws the highlight.
	 */
	public void setSelectedIndex(int position)
	{
		if(position == 0)
			selectedItem = 0;
		else
			selectedItem = position - 1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.trnsc_list_row, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTableName = (TextView) view.findViewById(R.id.tvTableName);
			holder.tvQueParams = (TextView) view.findViewById(R.id.tvQueParams);
			holder.tvErrMsg = (TextView) view.findViewById(R.id.tvErrMsg);	

			view.setTag(holder);
		}
		// The parent must be a listview_custom; its gridData supplies the text for each position.
		listview_custom lvtrnsclog= (listview_custom) parent;
		GridData gridData = lvtrnsclog.gridData;
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// Rows beyond gridData.fieldValues leave their text untouched.
		if(gridData.fieldValues.size() > position)
		{
			holder.tvTableName.setText(gridData.getFieldAsString(
					"QUE_TABLENAME", position));
			holder.tvQueParams.setText(gridData.getFieldAsString(
					"QUE_PARAMETERS", position));
			holder.tvErrMsg.setText(gridData.getFieldAsString(
					"ERL_DESCRIPTION", position));
		}
		// Both branches set background and text colours because rows are recycled, otherwise a
		// highlight would carry over to other positions.
		if(selectedItem != -1 && position == selectedItem)
		{
			view.setBackgroundResource(R.color.listselector);
			int seletectTextColor = Utility.getResources().getColor(R.color.listViewTextSelected);							
			holder.tvTableName.setTextColor(seletectTextColor);
			holder.tvQueParams.setTextColor(seletectTextColor);
			holder.tvErrMsg.setTextColor(seletectTextColor);
		}
		else
		{
			view.setBackgroundResource(R.color.white);
			int textColor = Utility.getResources().getColor(R.color.listViewText);	
			holder.tvTableName.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
			holder.tvQueParams.setTextColor(textColor);
			holder.tvErrMsg.setTextColor(textColor);
		}
		return view;
	}

}
