package com.branerix.android.eam.transit.activity;

import android.app.Fragment;

import com.branerix.android.eam.transit.fragments.EquipHistoryCommentFragment;

/**
 * Equipment History Comment activity.
 * The activity hosts the fragment EquipHistoryCommentFragment.
 * 
 */
public class EquipHistoryCommentActivity extends EAMBaseDialogActivity { 
	
	@Override
	public Fragment getFragment() { 
		// Replaces the lookup by intent extra, so this activity always hosts
		// EquipHistoryCommentFragment.
		mFragment = new EquipHistoryCommentFragment();
        return mFragment; 
    }   
}
