/*
 * Compound view that inflates the picker layout into itself as children. Every constructor calls
 * init, whether the view is built in code or inflated from XML with attributes or a default style,
 * so the content is always present.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.branerix.android.eam.transit.R;

public class Picker extends LinearLayout {

    protected void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.picker, this, true);
    }

    public Picker(Context context) {
        super(context);
        init();
    }

    public Picker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Picker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
