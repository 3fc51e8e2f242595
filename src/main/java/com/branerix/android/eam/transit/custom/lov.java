/*
 * Compound view that inflates R.layout.lov into itself, the same way from each of its three
 * constructors.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.android.eam.transit.R;

public class lov extends LinearLayout{

	public lov(Context context) {
		super(context);
		init();
	}

	public lov(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public lov(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Inflates with this as root and attaches, so the layout's views become this view's children.
	 */
	protected void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.lov, this, true);
	}

}
