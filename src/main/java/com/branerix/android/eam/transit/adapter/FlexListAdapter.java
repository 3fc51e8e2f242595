/*
 * Renders flex records, reading each row's fields by position from the GridData attached to the
 * listview_custom parent instead of from the adapter's String[] items. Rows reuse their views
 * through a ViewHolder kept in the tag. Trigger codes map to localized text, and an active flag
 * shows a check icon. The row whose index equals the parent's list_sel_indx gets highlight colors,
 * and all other rows are reset to the default colors.
 */
package com.branerix.android.eam.transit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.custom.listview_custom;

import java.util.List;

public class FlexListAdapter extends ArrayAdapter<String []> {

	private final EAMBaseActivity mActivity;

	public FlexListAdapter(EAMBaseActivity activity, List<String []> list) {
		super(activity, R.layout.flex_list_row, list);
		mActivity = activity;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View vView = view;
		if (vView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vView = inflater.inflate(R.layout.flex_list_row, null);
			
			final ViewHolder vViewHolder = new ViewHolder();
			vViewHolder.tvTableName = (TextView) vView.findViewById(R.id.tvTableName);
			vViewHolder.tvRowId = (TextView) vView.findViewById(R.id.tvRowId);
			vViewHolder.tvTriggerLabel = (TextView) vView.findViewById(R.id.tvTriggerlabel);
			vViewHolder.tvTriggerDesc = (TextView) vView.findViewById(R.id.tvTriggerDesc);
			vViewHolder.tvComentLabel = (TextView) vView.findViewById(R.id.tvCommentLabel);
			vViewHolder.tvCommentDesc = (TextView) vView.findViewById(R.id.tvCommentDesc);
			vViewHolder.ivCheck = (ImageView) vView.findViewById(R.id.ivCheck);
            vView.setTag(vViewHolder);
		}
		
		// The parent must be a listview_custom, or this cast throws ClassCastException. The row
		// count comes from the adapter's list while the data comes from gridData, so the two must
		// line up by position.
		listview_custom lvAssetInv = (listview_custom) parent;
		GridData gridData = lvAssetInv.gridData;
		final ViewHolder vViewHolder = (ViewHolder) vView.getTag();
		
		// Table name and sequence come straight from the flx_table and flx_seq columns of the grid
		// row at this position.
		vViewHolder.tvTableName.setText(gridData.getFieldAsString("flx_table", position));
		vViewHolder.tvRowId.setText(gridData.getFieldAsString("flx_seq", position));
		
		String flxTrigger =gridData.getFieldAsString("flx_trigger", position);
		// Only POST-INSERT and POST-UPDATE get text; any other value leaves the description empty.
		vViewHolder.tvTriggerDesc.setText("");
		if ( ! GenericUtility.isStringBlank(flxTrigger)){
			if(GenericUtility.isStringEqual(flxTrigger, "POST-INSERT")){
				vViewHolder.tvTriggerDesc.setText(GenericUtility.getString("Post Insert"));
			}else if(GenericUtility.isStringEqual(flxTrigger, "POST-UPDATE")){
				vViewHolder.tvTriggerDesc.setText(GenericUtility.getString("Post Update"));
			}
		}
	
		vViewHolder.tvCommentDesc.setText(gridData.getFieldAsString("flx_comment", position));
		String flexactive = gridData.getFieldAsString("flx_active", position);
		// The check icon shows only when flx_active compares equal to "true"; any other value,
		// including blank, hides it.
		if(GenericUtility.isStringEqual(flexactive, "true")){
			vViewHolder.ivCheck.setVisibility(View.VISIBLE);
		}else{
			vViewHolder.ivCheck.setVisibility(View.GONE);
		}
		
		if (vView != null) {				
			// The highlighted row is the one at the parent's own selection index, not one set on
			// this adapter.
			if (position == ((listview_custom) parent).getList_sel_indx()) {
				vView.setSelected(true);
				vView.setPressed(true);
				vView.setBackgroundColor(Utility.getResources().getColor(R.color.listViewCellHilited));
				// In the selected row every text view takes the same selected color, so labels and
				// values read alike against the highlight.
				int seletectTextColor = Utility.getResources().getColor(R.color.listViewTextSelected);
				vViewHolder.tvTableName.setTextColor(seletectTextColor);
				vViewHolder.tvRowId.setTextColor(seletectTextColor);
				vViewHolder.tvTriggerLabel.setTextColor(seletectTextColor);
				vViewHolder.tvTriggerDesc.setTextColor(seletectTextColor);
				vViewHolder.tvComentLabel.setTextColor(seletectTextColor);
				vViewHolder.tvCommentDesc.setTextColor(seletectTextColor);

			} else {
				// Every color is set again in this branch because a recycled view may have been
				// the highlighted row before.
				vView.setBackgroundColor(Color.WHITE);
				int textColor = Utility.getResources().getColor(R.color.listViewText);
				// The table name uses a separate title color, while the other fields share the
				// normal text color.
				vViewHolder.tvTableName.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
				vViewHolder.tvRowId.setTextColor(textColor);
				vViewHolder.tvTriggerLabel.setTextColor(textColor);
				vViewHolder.tvTriggerDesc.setTextColor(textColor);
				vViewHolder.tvComentLabel.setTextColor(textColor);
				vViewHolder.tvCommentDesc.setTextColor(textColor);	
			}
		}
		return vView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated, so later binds skip the
	 * findViewById lookups.
	 */
	protected static class ViewHolder { 	 
		protected TextView tvTableName;
		protected TextView tvRowId;
		protected ImageView ivCheck;
		protected TextView tvTriggerLabel;
		protected TextView tvTriggerDesc;
		protected TextView tvComentLabel;
		protected TextView tvCommentDesc;
	}
}
