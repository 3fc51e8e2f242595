/*
 * Plugs the asset popup fragment into the shared dialog activity. Each getFragment call creates a
 * new fragment and records it in mFragment.
 */
package com.branerix.android.eam.transit.activity;

import android.app.Fragment;

import com.branerix.android.eam.transit.fragments.AssetPopupFragment;

/**
 * Dialog activity opened from asset inventory to create a new asset. It hosts the asset popup
 * fragment.
 */
public class AssetPopupActivity extends EAMBaseDialogActivity {

	@Override
	public Fragment getFragment() {
		mFragment = new AssetPopupFragment();
		return mFragment;
	}
}
