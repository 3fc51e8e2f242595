/*
 * Compound view whose only content is R.layout.date, inflated and attached to itself whichever
 * constructor builds it.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.android.eam.transit.R;

public class date extends LinearLayout{

	public date(Context context) {
		super(context);
		init();
	}

	public date(Context context, AttributeSet attrs) {		
		super(context, attrs);
		init();
	}

	public date(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Attaching to this (true) puts the XML's views straight into this LinearLayout.
	 */
	protected void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.date, this, true);
	}

}
