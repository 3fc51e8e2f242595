/*
 * Plugs the operator checklist fragment into the shared dialog activity. Each getFragment call
 * creates a new fragment and records it in mFragment.
 */
package com.branerix.android.eam.transit.activity;

import android.app.Fragment;

import com.branerix.android.eam.transit.fragments.OperatorCheckListFragment;

/**
 * Dialog activity opened from the drawer's Operator Checklist row. It hosts the operator
 * checklist fragment.
 */
public class OperatorChecklistDialogActivity extends EAMBaseDialogActivity {

	@Override
	public Fragment getFragment() {
		mFragment = new OperatorCheckListFragment();
		return mFragment;
	}
}
