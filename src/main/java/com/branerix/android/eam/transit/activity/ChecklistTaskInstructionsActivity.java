/*
 * Supplies a new ChecklistTaskInstructionsPanelFragment to the base dialog activity on each
 * getFragment call, also keeping it in mFragment.
 */
package com.branerix.android.eam.transit.activity;

import android.app.Fragment;

import com.branerix.android.eam.transit.fragments.ChecklistTaskInstructionsPanelFragment;

public class ChecklistTaskInstructionsActivity extends EAMBaseDialogActivity {

	@Override
	public Fragment getFragment() {
		mFragment = new ChecklistTaskInstructionsPanelFragment();
		return mFragment;
	}
}
