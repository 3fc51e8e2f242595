/*
 * Adapter over a list of strings that inflates a fresh row for every call. Positions 0, 2 and 4
 * render as section headings, and all other positions render as black item text. The row at
 * mSelectedIndex gets the highlight colour, and every other row is white.
 */
package com.branerix.android.eam.transit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;

class CustomAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, so getCount and getView see later changes to it.
     */
    ArrayList<String> items; 
	/**
	 * Position drawn highlighted; starts at 5, an item row, and a new value shows on the next
	 * getView.
	 */
	public int mSelectedIndex = 5;
	EAMBaseActivity mAct;
    public CustomAdapter(EAMBaseActivity activity, ArrayList<String> data) {
        this.items = data;
        mAct = activity;
    }

    @Override
    public int getCount() {        
        return items.size();
    }

	@Override
	public Object getItem(int position) {
		 
		return items.get(position);
		
	}

	@Override
	public long getItemId(int position) 
	{ 
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;	 
	}
	
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater vInflator = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		// convertView is never reused and the row is inflated without a parent, which is what the
		// lint suppression above covers.
		View view = vInflator.inflate(R.layout.screen_designer_listview_layout, null);
    	  
    	LinearLayout ll = (LinearLayout) view.findViewById(R.id.rlsdLinearLayout);
    	
        TextView txt1 = (TextView)ll.findViewById(R.id.tvListItem);
        
        TextView txt2 = (TextView)ll.findViewById(R.id.tvHeading);
        
        String name=items.get(position);
        
        // Phone builds switch both text views to the smaller text styles.
        if(Flags.ISPHONEAPP){
    		txt1.setTextAppearance(mAct, R.style.RecordViewFieldTextLessFontSize); //more proper apad font size    		
    		txt2.setTextAppearance(mAct, R.style.RecordViewSectionTextLessFont); //more proper apad font size
    	}  
        
        // Positions 0, 2 and 4 are section headings
        if (position==0 || position==2 || position==4)
        {   
        	 txt2.setText(name); 
        	 view.setClickable(false); 
        	 txt1.setVisibility(View.GONE);
        	 
        }
        else
        {    
        	txt2.setVisibility(View.GONE);
        	 
        	txt1.setText(name); 
            
            txt1.setTextColor(Utility.getResources().getColor(R.color.black));
        }
        // The highlight check runs for heading rows too, so a selected index of 0, 2 or 4
        // highlights a heading.
        if (position==mSelectedIndex)
        	view.setBackgroundColor(Utility.getResources().getColor(R.color.listViewCellHilited));
        else
        	view.setBackgroundColor(Utility.getResources().getColor(R.color.white));

        return view;
	}
}
