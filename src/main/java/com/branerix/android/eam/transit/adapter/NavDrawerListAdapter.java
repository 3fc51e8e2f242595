/*
 * Fills navigation drawer rows from NavDrawerItem entries, inflating layoutResourceId afresh for
 * each position and styling the icon, name and optional tag by the item's enabled flag.
 */
package com.branerix.android.eam.transit.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.custom.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {
    Context mContext = null;
    int layoutResourceId;
    ArrayList<NavDrawerItem> data=null;
    public NavDrawerListAdapter(Context context, int layoutResourceId, ArrayList<NavDrawerItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The context is cast to Activity, so the adapter must be built with an Activity;
        // convertView is never reused, so each call inflates a new row.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View listItem = inflater.inflate(layoutResourceId, parent, false);

        ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.ivIcon);
        TextView textViewName = (TextView) listItem.findViewById(R.id.tvName);
        TextView textViewTag = (TextView) listItem.findViewById(R.id.tvTag);

        NavDrawerItem folder = data.get(position);

        String textName = GenericUtility.getString(folder.text);
        imageViewIcon.setImageResource(folder.icon);
        textViewName.setText(textName);
        imageViewIcon.setEnabled(folder.enabled);
        textViewName.setEnabled(folder.enabled);
        // Enabled names are white, disabled ones use inforGray3.
        textViewName.setTextColor(folder.enabled
                ? Utility.getResources().getColor(R.color.white)
                : Utility.getResources().getColor(R.color.inforGray3));
        // A blank tag hides the tag view entirely instead of leaving an empty gap.
        if(GenericUtility.isStringBlank(folder.tag))
            textViewTag.setVisibility(View.GONE);
        else {
            textViewTag.setVisibility(View.VISIBLE);
            textViewTag.setText(folder.tag);
        }
        
        // A disabled row gets its own click listener that only logs; set on the row view itself,
        // it takes the click, so the list's item-click handler is not reached for that row.
        if(!folder.enabled) {
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(textName, "Clicked but disabled");
                }
            });
        }
        return listItem;
    }
}
