/*
 * Compound view that inflates R.layout.checkbox into itself and keeps the CheckBox with id
 * CheckList; every constructor runs init, so the child exists whichever constructor is used.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.branerix.android.eam.transit.R;

public class checkBox extends LinearLayout{
	private CheckBox CheckList;
	public checkBox(Context context) {
		super(context);
		init();
	}
	public checkBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public checkBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	protected void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		CheckList = (CheckBox)inflater.inflate(R.layout.checkbox, this, true).findViewById(R.id.CheckList);
		// Sets the state it was just told about; CompoundButton.setChecked does nothing when the
		// state is unchanged, so this never triggers itself again.
		CheckList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)				
				{
					CheckList.setChecked(true);
				}
				else
				{
					CheckList.setChecked(false);
				}
			}
		});
	}
}
