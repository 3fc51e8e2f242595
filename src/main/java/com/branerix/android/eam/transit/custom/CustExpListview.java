/*
 * An ExpandableListView that uses a white drawable as its divider, asks for match-parent layout
 * params when constructed, and measures itself against fixed upper bounds instead of the specs its
 * parent passes.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;

public class CustExpListview extends ExpandableListView {
	 int intGroupid,intGroupPosition,intChildPosition;

	 public CustExpListview(Context context) {
	  super(context);
	 
	  setDivider(Utility.getResources().getDrawable(R.color.white));
	  this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));


	 } 

	 // Limits the list to at most 960x600 regardless of the parent's constraints
	 protected void onMeasure (int w,int h)
	 {
	  int wspc1 = View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST);
	    int hspc1 = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST);
	    // The incoming w and h are dropped, so a parent offering less than these bounds can still
	    // get a larger measured size back.
	    super.onMeasure(wspc1, hspc1);
	 }



	}
