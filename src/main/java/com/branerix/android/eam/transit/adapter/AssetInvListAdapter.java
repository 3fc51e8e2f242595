/*
 * Builds each row of an asset inventory session list, showing session id, blind-inventory label,
 * description, creation value and location. Row text comes from the parent listview_custom's
 * gridData, looked up by row position, not from the String[] items passed to the constructor. New
 * rows are inflated once, and their TextViews are cached in a ViewHolder stored as the view's tag
 * so recycled rows skip the lookups. The row whose position matches the list's selection index
 * gets highlight colours, and every other row gets normal ones.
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

public class AssetInvListAdapter extends ArrayAdapter<String[]> {

    private final EAMBaseActivity mActivity;


    /**
     * The list only sets how many rows the ArrayAdapter reports. Each position is then read from
     * gridData, so gridData needs at least that many records.
     */
    public AssetInvListAdapter(EAMBaseActivity activity, List<String[]> invrows) {
        super(activity, R.layout.assetinv_list_row, invrows);
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A null convertView means no recycled row exists, so a new one is inflated and its holder
        // tagged. A recycled row already carries its holder from an earlier call.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.assetinv_list_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvSession = (TextView) rowView.findViewById(R.id.tvSession);
            viewHolder.tvInvTyp = (TextView) rowView.findViewById(R.id.tvInvTyp);
            viewHolder.tvInvDesc = (TextView) rowView.findViewById(R.id.tvInvDesc);
            viewHolder.tvCreated = (TextView) rowView.findViewById(R.id.tvCreated);
            viewHolder.tvLoc = (TextView) rowView.findViewById(R.id.tvLoc);
            rowView.setTag(viewHolder);
        }

        // The cast assumes this adapter is only attached to a listview_custom. Any other parent
        // throws a ClassCastException.
        listview_custom lvAssetInv = (listview_custom) parent;
        GridData gridData = lvAssetInv.gridData;
        ViewHolder holder = (ViewHolder) rowView.getTag();
        String str_blind = gridData.getFieldAsString("AIP_BLIND_INVENTORY", position);

        holder.tvSession.setText(gridData.getFieldAsString("AIP_SESSIONID", position));
        // A value of "-" hides the type label and clears it. Any other non-blank value shows the
        // "Blind Inventory" text. A blank value changes neither, so the label keeps what this view
        // last showed.
        if (!GenericUtility.isStringBlank(str_blind) && str_blind.equals("-")) {
            holder.tvInvTyp.setVisibility(View.GONE);
            holder.tvInvTyp.setText("");
        } else {
            if (!GenericUtility.isStringBlank(str_blind) && !str_blind.equals("-")) {
                holder.tvInvTyp.setVisibility(View.VISIBLE);
                holder.tvInvTyp.setText(GenericUtility.getString("Blind Inventory"));
            }

        }
        holder.tvInvDesc.setText(gridData.getFieldAsString("AIP_DESC", position));
        holder.tvCreated.setText(gridData.getFieldAsString("AIP_CREATED", position));
        // Only object type "C" shows the parent store. Every other value, blank included, shows
        // the object parent.
        if ("C".equals(gridData.getFieldAsString("AIP_OBJ_TYPE", position))) {
            holder.tvLoc.setText(gridData.getFieldAsString("AIP_PARENT_STORE", position));
        } else {
            holder.tvLoc.setText(gridData.getFieldAsString("AIP_OBJ_PARENT", position));
        }

        if (rowView != null) {
            // Both branches set all colours because a recycled view keeps the colours of the
            // position it last showed. Only the row at the list's selection index is highlighted.
            if (position == ((listview_custom) parent).getList_sel_indx()) {
                rowView.setSelected(true);
                rowView.setPressed(true);
                rowView.setBackgroundColor(Utility.getResources().getColor(R.color.listViewCellHilited)); // Background for the selected record.
                int seletectTextColor = Utility.getResources().getColor(R.color.listViewTextSelected);
                holder.tvSession.setTextColor(seletectTextColor); //Font color for the title text.
                holder.tvInvTyp.setTextColor(seletectTextColor);
                holder.tvInvDesc.setTextColor(seletectTextColor);
                holder.tvCreated.setTextColor(seletectTextColor);
                holder.tvLoc.setTextColor(seletectTextColor);

            } else {
                rowView.setBackgroundColor(Color.WHITE); // Background for the strip that holds the text for the record.
                int textColor = Utility.getResources().getColor(R.color.listViewText);
                holder.tvSession.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle)); //Font color for the title text.
                holder.tvInvTyp.setTextColor(Utility.getResources().getColor(R.color.listViewTextTitle));
                holder.tvInvDesc.setTextColor(textColor);
                holder.tvCreated.setTextColor(textColor);
                holder.tvLoc.setTextColor(textColor);
            }
        }
        return rowView;
    }

    /**
     * Holds the five TextViews found at inflation, so later calls for a recycled row reuse them
     * instead of searching the layout again.
     */
    protected static class ViewHolder {
        protected TextView tvSession;
        protected TextView tvInvTyp;
        protected TextView tvInvDesc;
        protected TextView tvCreated;
        protected TextView tvLoc;
    }


}
