/*
 * Compound view holding R.layout.textbox, inflated and attached in init, which every constructor
 * calls.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.android.eam.transit.R;

public class textbox extends LinearLayout{

	public textbox(Context context) {
		super(context);
		init();
	}

	public textbox(Context context, AttributeSet attrs) {		
		super(context, attrs);
		init();
	}
	
	public textbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Because the inflated views are added to this, callers find them with findViewById on this
	 * view.
	 */
	protected void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		inflater.inflate(R.layout.textbox, this, true);		
	}

}
