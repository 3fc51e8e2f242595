/*
 * Renders list rows in a listview_custom, reading each field by position from the list's GridData
 * rather than from the String[] items passed in. A ViewHolder built at inflation holds the eight
 * text views. Every call fills code, description, status description, store and date, then colors
 * the row by whether its position equals the list's selected index.
 */
package com.branerix.android.eam.transit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.custom.listview_custom;

import java.util.List;

public class PhysicalInvListAdapter extends ArrayAdapter<String[]> {

	private final EAMBaseActivity mActivity;
	
	/**
	 * The list goes to ArrayAdapter and so sets the row count; getView never reads its contents,
	 * so its size must stay in step with the grid's rows.
	 */
	public PhysicalInvListAdapter(EAMBaseActivity activity, List<String[]> list) {
		super(activity, R.layout.physicalinv_list_row, list);
		mActivity = activity;
	}
	
	/**
	 * Kept as the row's tag so reused rows reach their text views without another lookup.
	 */
	static protected class ViewHolder {
		protected TextView tvPhysicalInventory;
		protected TextView tvInventoryDesc;
		protected TextView tvStatusDesc;
		protected TextView tvStatusLabel;
		protected TextView tvStoreLabel;
		protected TextView tvStoreDesc;
		protected TextView tvCreatedLabel;
		protected TextView tvCreatedDesc;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			// Inflate the row layout
			LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.physicalinv_list_row, null);
			
			
			final ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.tvPhysicalInventory = (TextView) view.findViewById(R.id.tvPhysicalInventory);
			viewHolder.tvInventoryDesc = (TextView) view.findViewById(R.id.tvInventoryDesc);
			viewHolder.tvStatusLabel = (TextView) view.findViewById(R.id.tvStatusLabel);
			viewHolder.tvStatusDesc = (TextView) view.findViewById(R.id.tvStatusDesc);
			viewHolder.tvStoreLabel = (TextView) view.findViewById(R.id.tvStoreLabel);
			viewHolder.tvStoreDesc = (TextView) view.findViewById(R.id.tvStoreDesc);
			viewHolder.tvCreatedLabel = (TextView) view.findViewById(R.id.tvCreatedLabel);
			viewHolder.tvCreatedDesc = (TextView) view.findViewById(R.id.tvCreatedDesc);
			
			
			view.setTag(viewHolder);
		}else{
			view = convertView;
		}
		// parent must be a listview_custom; its gridData supplies values by column name and row
		// position.
		listview_custom lvAssetInv = (listview_custom)parent;
		GridData gridData = lvAssetInv.gridData;

		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.tvPhysicalInventory.setText(gridData.getFieldAsString("tra_code", position));
		holder.tvInventoryDesc.setText(gridData.getFieldAsString("tra_desc", position));
		// The raw status code is turned into a description from the DOST code set before display.
		holder.tvStatusDesc.setText(GenericUtility.getUCodeDesc("DOST", gridData.getFieldAsString("tra_status", position)));
		holder.tvStoreDesc.setText(gridData.getFieldAsString("tra_fromcode", position));
		// The date is written only when present; otherwise the field is cleared so a recycled
		// row shows no date.
		if(gridData.getFieldAsString("tra_date", position) != null)
			holder.tvCreatedDesc.setText(GenericUtility.formateDateMedium(gridData.getFieldAsDate("tra_date", position)));
		else
			holder.tvCreatedDesc.setText("");

		if(view != null){
			// Both branches set the background and all eight text colors, so a reused row never
			// keeps the highlight of the position it showed before.
			if(position == ((listview_custom)parent).getList_sel_indx()){
				// setting selected items focus
				view.setSelected(true);
				view.setPressed(true);
				view.setBackgroundColor(Utility.getResources().getColor(R.color.listViewCellHilited));
				int seletectTextColor = Utility.getResources().getColor(R.color.listViewTextSelected);
				holder.tvPhysicalInventory.setTextColor(seletectTextColor);
				holder.tvInventoryDesc.setTextColor(seletectTextColor);
				holder.tvStatusLabel.setTextColor(seletectTextColor);
				holder.tvStatusDesc.setTextColor(seletectTextColor);
				holder.tvStoreLabel.setTextColor(seletectTextColor);
				holder.tvStoreDesc.setTextColor(seletectTextColor);
				holder.tvCreatedLabel.setTextColor(seletectTextColor);
				holder.tvCreatedDesc.setTextColor(seletectTextColor);
			}else{
				view.setBackgroundColor(Color.WHITE);
				int textColor = Utility.getResources().getColor(R.color.listViewText);
				// Unselected rows give the code its own title color; the other seven texts share
				// listViewText.
				holder.tvPhysicalInventory.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
				holder.tvInventoryDesc.setTextColor(textColor);
				holder.tvStatusLabel.setTextColor(textColor);
				holder.tvStatusDesc.setTextColor(textColor);
				holder.tvStoreLabel.setTextColor(textColor);
				holder.tvStoreDesc.setTextColor(textColor);
				holder.tvCreatedLabel.setTextColor(textColor);
				holder.tvCreatedDesc.setTextColor(textColor);
			}
			
		}
		
		return view;
		
	}
}
