/*
 * Shared set-up that gives every screen's action bar the same home button.
 */
package com.branerix.android.eam.common.utils;

import android.app.ActionBar;
import android.app.Activity;

public class UIUtility {

	/**
	 * Gives the screen's action bar its home button, which the screens handle as back (or as the
	 * drawer toggle), and shows the app icon beside it when showIcon is set.
	 */
	public static void setActionBarProp(Activity activity, boolean showIcon) {
		ActionBar actionBar = activity.getActionBar();
		// getActionBar returns null when the window's theme has no action bar, and such screens
		// are left untouched.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(showIcon);
		}
	}
}
