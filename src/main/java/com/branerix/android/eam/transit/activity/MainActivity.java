/*
 * Builds the landing screen after sign-in and ties it to the session timer and syncs. onCreate
 * builds the drawer layout in code, fills the drawer from permissions and arms the idle timer. On
 * a fresh start only, it then acts on the intent's action extra: the settings popup, a forced
 * sync, or a sync only when one is needed. Sync progress arrives through SetTimer, CancelTimer and
 * GetServerScriptVersion, and every user interaction is passed to the app's touch().
 */
package com.branerix.android.eam.transit.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.service.DataSyncUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.controller.FunctionPermissions;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.MainController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.SettingsPopup2;

/**
 * The main screen after sign-in: the background image and the navigation drawer, whose rows are
 * the screens the user's permissions allow. It stays at the root of the task, starts syncs and
 * drives the idle timer. The drawer's Settings and Sync Data picks re-create it (CLEAR_TOP) with
 * the action in the extra Constants.INTENT_ACTION_KEY.
 */
public class MainActivity extends EAMBaseActivity {

	public MainController mMainController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView());
		// setupDrawer and setupMenu need the drawer layout and panel that createContentView has
		// just added, so they follow setContentView.
		setupDrawer();
		setupMenu();
		setTitle(GenericUtility.getString("Enterprise Asset Management"));

		mMainController = new MainController();
		// delegate is set before getSetupData can run below, so sync results reach this screen.
		mMainController.delegate = this;
		// The timer is armed here because the sign-in screen stopped it.
		getApp().initTimer(Constants.APP_SESSION_TIMEOUT);

		// A recreated activity skips the action, so rotating the screen does not reopen settings
		// or start another sync.
		if (savedInstanceState == null) {
			String vAction = getIntent().getStringExtra(Constants.INTENT_ACTION_KEY);
			// Example: an intent carrying CONST_ACTION_SYNCDATA always runs getSetupData(true). An
			// intent with no extra syncs only when isSyncRequired says so.
			if (Constants.CONST_ACTION_SETTINGS.equals(vAction))
				showSettings();
			else if (Constants.CONST_ACTION_SYNCDATA.equals(vAction))
				mMainController.getSetupData(true);
			else
				syncDataIfRequired();
		}
	}

	/**
	 * The drawer layout is built here: the background image as content and the shared drawer
	 * panel.
	 */
	private View createContentView() {
		DrawerLayout vDrawerLayout = new DrawerLayout(this);
		// The fixed id lets showSettings find the root view again.
		vDrawerLayout.setId(R.id.drawer_layout);

		// The image and its alignment are the ones ChangeBackgroundImage saved; a blank path keeps
		// the plain background.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		ImageView ivBackground = new ImageView(this);
		String vPath = preferences.getString(Constants.PREF_CHANGE_BACKGROUND_IMAGE, "");
		if (!GenericUtility.isStringBlank(vPath)) {
			// decodeFile returns null for a missing or unreadable file, which keeps the plain
			// background.
			Bitmap vImage = BitmapFactory.decodeFile(vPath);
			if (vImage != null)
				ivBackground.setImageBitmap(vImage);
		}
		// Any stored alignment other than the exact text Center, including none, stretches the
		// image to fill the view.
		ivBackground.setScaleType("Center".equals(preferences.getString(Constants.PREF_IMAGE_ALIGNMENT, ""))
				? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_XY);
		vDrawerLayout.addView(ivBackground, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The panel is inflated after the image, so it is the later child and is drawn above the
		// background.
		getLayoutInflater().inflate(R.layout.drawer_panel, vDrawerLayout, true);
		return vDrawerLayout;
	}

	/**
	 * Fills the shared drawer rows: each screen whose function the user's group may open (the same
	 * rights the drawer checks on a pick), then Settings. The permission cache is reloaded first,
	 * because the user or the downloaded permissions may have changed.
	 */
	private void setupMenu() {
		// The two arrays are parallel: vItems[i] is the drawer row for function vFunctions[i], and
		// their order is the row order.
		int[] vItems = { ITEM_NO_WR, ITEM_NO_WO, ITEM_NO_EQUIP, ITEM_NO_ASSETINV, ITEM_NO_HOURSWORKED,
				ITEM_NO_PHYSICALINV, ITEM_NO_OPERATORCHECKLIST };
		String[] vFunctions = { FunctionType.WORKREQUEST, FunctionType.WORKORDER, FunctionType.EQUIPMENT,
				FunctionType.ASSETINVENTORY, FunctionType.WORKHOURS, FunctionType.PHYSICALINVENTORY,
				FunctionType.OPERATORCHECKLIST };

		PermissionsController.Reset();
		// Rows are cleared first because setupMenu also runs after each sync; without this, rows
		// would be added twice.
		clearMenu();
		for (int i = 0; i < vItems.length; i++) {
			FunctionPermissions vPermissions = PermissionsController.getPermissions(vFunctions[i]);
			// Work requests and operator checklists are opened to add a record.
			boolean vAllowed = (vItems[i] == ITEM_NO_WR || vItems[i] == ITEM_NO_OPERATORCHECKLIST)
					? vPermissions.insert : vPermissions.select;
			// Example: a group with select but no insert on WORKREQUEST gets no Work Request row,
			// while the same rights on WORKORDER give a Work Order row.
			if (vAllowed)
				addMenuItem(vItems[i]);
		}
		// Settings is added whatever the permissions, so the drawer always has at least this row.
		addMenuItem(ITEM_NO_SETTINGS);
	}

	/** Runs a full sync when the local data has never been synced or a full sync was asked for. */
	public void syncDataIfRequired() {
		if (DataSyncUtility.isSyncRequired())
			mMainController.getSetupData(true);
	}

	/**
	 * Shows the settings popup at the top right. It is posted, because a popup needs the window,
	 * which is not there yet during onCreate.
	 */
	private void showSettings() {
		final View vRoot = findViewById(R.id.drawer_layout);
		vRoot.post(new Runnable() {
			@Override
			public void run() {
				SettingsPopup2 popup = new SettingsPopup2(MainActivity.this);
				Point size = new Point();
				getWindowManager().getDefaultDisplay().getSize(size);
				// The popup is placed 10 px up into the action bar's bottom edge and 5 px from the
				// right edge; without an action bar it sits at the top. Example: a 1080 px screen
				// and a 400 px popup give x = 675.
				int y = getActionBar() != null ? getActionBar().getHeight() - 10 : 0;
				popup.Show(vRoot, size.x - popup.getWidth() - 5, y);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The options menu's settings item opens the same popup as the action extra.
		if (item.getItemId() == R.id.settings) {
			showSettings();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Key, touch and trackball events all reach the app's touch() through this method.
		getApp().touch();
	}

	/**
	 * Sent when a sync has finished: the idle timer is armed again, and the drawer rows follow the
	 * permissions the sync may have downloaded.
	 */
	public void SetTimer(NotificationData Data) {
		// The timer is re-armed with the same time-out as in onCreate, undoing the stop done by
		// CancelTimer.
		getApp().initTimer(Constants.APP_SESSION_TIMEOUT);
		setupMenu();
	}

	/** Sent before the data download: a long download must not time the session out. */
	public void CancelTimer(NotificationData Data) {
		getApp().stopTimer();
	}

	/**
	 * Sent after a disconnected sync has downloaded its data. No server script version is kept by
	 * this app, so there is nothing to read.
	 */
	public void GetServerScriptVersion(NotificationData Data) {
	}
}
