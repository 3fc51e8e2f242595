/*
 * Shows a picker list whose rows are String arrays of column values, taking its column setup from
 * the session's LOVData each time a row is drawn. lovFields gives labels and lovFieldsVisible
 * gives '+' flags, both split on ';' and indexed like the row array. Index 0 and 1 fill the code
 * and description views, later '+' columns become label-value pairs built by addField, and
 * isOnlyOneVisibleField decides when the description is hidden. A check icon marks rows that match
 * the default values.
 */
package com.branerix.android.eam.transit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;

import java.util.List;

public class LOVListAdapter extends ArrayAdapter<String[]> {

    private final List<String[]> mList;
    private final EAMBaseActivity mActivity;
    /**
     * Set to mList at the start of every getView; row values are read through it.
     */
    private List<String[]> mVal = null;
    /**
     * Re-read from the session on every getView call, so new column settings take effect on the
     * next redraw.
     */
    private LOVData lovData = null;

    public LOVListAdapter(EAMBaseActivity activity, List<String[]> list) {
        super(activity, R.layout.lov_list_row, list);
        mList = list;
        mActivity = activity;
    }

    /**
     * Holds the row's four child views, looked up once at inflation and kept as the view's tag so
     * reused rows skip the lookups.
     */
    static protected class ViewHolder {
        protected TextView tvCode;
        protected TextView tvDesc;
        protected LinearLayout lladdlfld;
        protected ImageView ivSel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        String[] fieldVisible = null;
        String[] fieldLabel = null;
        mVal = mList;
        lovData = mActivity.getApp().getSession().getLovData();
        if(lovData!=null && lovData.lovFields!=null){
        // For labels "Code;Desc;Qty" and flags "+;+;+", index 2 pairs label Qty with row value 2
        // and is shown.
        fieldLabel=lovData.lovFields.split(";");
        fieldVisible=lovData.lovFieldsVisible.split(";");}

        if (convertView == null) {
            // Inflate the row layout
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lov_list_row, null);

            view.setBackgroundColor(Color.WHITE);

            final ViewHolder holder = new ViewHolder();
            holder.tvCode = (TextView) view.findViewById(R.id.tvCode);
            holder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            holder.lladdlfld = (LinearLayout) view.findViewById(R.id.llAddlfld);
            holder.ivSel = (ImageView) view.findViewById(R.id.ivSel);

            view.setTag(holder);
        } else {
            view = convertView;
        }


        // Fill the view
        final ViewHolder holder = (ViewHolder) view.getTag();

        // A single-value row, or a setup with exactly one '+' flag, shows only value 0 and hides
        // the description.
        if ((mVal.get(position).length == 1)||(isOnlyOneVisibleField(fieldVisible))) {
            holder.tvCode.setText(mVal.get(position)[0]);
            holder.tvDesc.setVisibility(View.GONE);
        }
        else {
            holder.tvCode.setText(mVal.get(position)[0]);
            holder.tvDesc.setText(mVal.get(position)[1]);
        }


        // Columns from index 2 on are extra fields; the container is emptied first because a
        // reused row still holds the pairs added for its previous position.
        if(fieldVisible!=null && fieldVisible.length >2) {
            if(holder.lladdlfld.getChildCount() > 0)
                holder.lladdlfld.removeViews(0, holder.lladdlfld.getChildCount());
            for(int i = 2; i < fieldVisible.length; i++) {
                if(fieldVisible[i].equals("+"))
                    addField(holder.lladdlfld, fieldLabel[i], mVal.get(position)[i]);
            }
        }
        //validating default values
        Boolean isValExists = false;
        // The icon shows only when every default entry is non-blank and either equals the row
        // value at the same index or is the word continue; any other entry ends the loop with
        // false. Defaults {"A","continue"} mark row {"A","x"} but not {"B","x"}, and an absent or
        // empty list leaves the icon hidden.
        if((lovData != null && lovData.lovDefaultValuesList != null) && lovData.lovDefaultValuesList.length > 0){
            for(int i=0;i<lovData.lovDefaultValuesList.length;i++) {
                if((!GenericUtility.isStringBlank(lovData.lovDefaultValuesList[i]) ) && (lovData.lovDefaultValuesList[i].equals(mVal.get(position)[i])))
                    isValExists = true;
                else if(!GenericUtility.isStringBlank(lovData.lovDefaultValuesList[i]) && lovData.lovDefaultValuesList[i].equals("continue")) {
                    isValExists = true;
                }else {
                    isValExists = false;
                    break;
                }
            }

        }
        if(isValExists)
            holder.ivSel.setVisibility(View.VISIBLE);
        else
            holder.ivSel.setVisibility(View.GONE);

        return view;
    }

    /**
     * Counts '+' flags and answers true only for exactly one: "+;-;-" gives true, "+;+" gives
     * false, and a null array gives false.
     */
    private Boolean isOnlyOneVisibleField(String[] fieldVisible){
        Boolean vIsOnlyField = false;
        int tempcount=0;
        if (fieldVisible!=null) {

            for (int i = 0; i < fieldVisible.length; i++) {
                if (fieldVisible[i].equals("+")) {
                    tempcount++;
                }

            }
            if (tempcount == 1)
                vIsOnlyField = true;
        }
        return vIsOnlyField;
    }

    /**
     * Appends one pair to ll as a new LinearLayout holding two TextViews inflated from txtview:
     * the title with a trailing colon and a 15 px left margin, then the value with 20 px, both
     * with a 2 px bottom margin.
     */
    private void addField(LinearLayout ll, String Title, String Value) {
        LayoutInflater inflator = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout lladl = new LinearLayout(mActivity);
        TextView txt1 = (TextView) inflator.inflate(R.layout.txtview, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 15;
        params.bottomMargin = 2;
        txt1.setLayoutParams(params);
        txt1.setText(Title+":");
        lladl.addView(txt1);
        TextView txt2 = (TextView) inflator.inflate(R.layout.txtview, null);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = 20;
        params1.bottomMargin = 2;
        txt2.setLayoutParams(params1);
        txt2.setText(Value);
        lladl.addView(txt2);
        ll.addView(lladl);
    }

}
