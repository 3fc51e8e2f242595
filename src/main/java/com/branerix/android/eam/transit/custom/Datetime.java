/*
 * Compound view that inflates the date layout into itself, so it works the same from code or XML
 * with any of the three view constructors.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.android.eam.transit.R;

public class Datetime extends LinearLayout {

	public Datetime(Context context) {
		super(context);
		init();
	}

	public Datetime(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Datetime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views as children of this layout.
        mInflater.inflate(R.layout.date, this, true);
        
	}
}
