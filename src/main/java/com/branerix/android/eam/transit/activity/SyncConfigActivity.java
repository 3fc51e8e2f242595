/*
 * Shows and edits the sync download configuration: which data grids are downloaded and which
 * filter parameters apply to each. The configuration can be the logged-in user's or, for mobile
 * admins, a chosen group's. Loads start on SyncConfigDataController, whose observer is this
 * activity, and results come back through the public methods that take NotificationData.
 * GetConfigSuccessful chains a parent group load after a user load, and only then does
 * renderSyncConfigScreen build a checkbox row per grid and a checkbox, label and field per
 * parameter. Every generated view is tagged with a string encoding its parameter and grid names
 * and stored in syncViewSections under that tag, so the change handlers parse the tag and look the
 * view up again before editing the controller's per-grid SyncConfigData. When the static
 * loginGroup is set, the screen runs in a reduced mode and reports save or cancel to
 * syncProcessDelegate when destroyed.
 */
package com.branerix.android.eam.transit.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.SyncConfigData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.DataSync;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.SyncConfigDataController;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class SyncConfigActivity extends EAMBaseActivity implements RecordViewInputHandler {
	/**
	 * Code of the group whose configuration is loaded and saved: the login group, the user's own
	 * group, or the code part of a tapped group row. When it is blank, save, reset and reload fall
	 * back to the first entry of the controller's groups.
	 */
	public String groupCode;
	/**
	 * True while the user-level configuration is shown, false for a group; it decides whether save
	 * and reset use the user or the group calls and whether GetConfigSuccessful chains a parent
	 * group load.
	 */
	private Boolean isUserSelected;
	/**
	 * Grid configuration last fetched by a change handler; each handler refetches it from the
	 * controller before editing and writes it back with setConfigForGrid.
	 */
	private SyncConfigData cellRecord;
	/**
	 * List row drawn highlighted by CustomAdapter, -1 for none; rows 0 and 2 are headers and the
	 * click handler never selects them.
	 */
	private int selectedRow;
	/**
	 * When non-blank, the group list and close button are hidden, the dialog theme is used on
	 * non-phone builds, and onDestroy reports the outcome to syncProcessDelegate and resets this
	 * to null.
	 */
	public static String loginGroup;
	/**
	 * Set true by a successful save and reset false in onCreate; onDestroy uses it to choose
	 * between syncConfigSaved and syncConfigCanceled.
	 */
	public static Boolean isSaved;

	/**
	 * Milliseconds to wait after a save in login-group mode before SimpleTimerTask finishes the
	 * activity.
	 */
	private static final long SYNC_ACTIVITY_DELAY = 5000;
	private static final long SYNC_ACTIVITY_PERIOD = 3000;

	/**
	 * A grid checkbox is tagged GRID_ plus the grid name; a parameter control is tagged PARAM_
	 * plus parameter name, underscore, grid name, then _CHK or _TXT. Handlers split these tags on
	 * underscores, so grid and parameter names must not contain underscores.
	 */
	private static final String tagGridCell = "GRID_";
	private static final String tagParamCell = "PARAM_";
	private String paramTextPosition = null;
	private CustomAdapter mAdapter = null;
	private ArrayList<HashMap<String, Object>> syncViewObjects = null;
	/**
	 * Maps every generated control tag to its view so handlers can find a grid's checkboxes and
	 * fields; set to null before each render and on reset, then recreated by the render.
	 */
	private HashMap<String, Object> syncViewSections = null;

	/**
	 * Chooses layout and theme from loginGroup and the phone flag, builds the static controls,
	 * then starts the first load. The user's configuration is loaded directly when loginGroup is
	 * set or the user has no admin marker; otherwise the group list is loaded, and its callback
	 * then loads the user's configuration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android does not accept window feature requests once
		// content is set.
		if (!GenericUtility.isStringBlank(loginGroup)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);			
		}
	
		// Dialog theme and tablet layout only for login-group mode on non-phone builds; every
		// other case uses the app style and the mobile layout.
		if(!GenericUtility.isStringBlank(loginGroup)&& !Flags.ISPHONEAPP){
			setTheme(R.style.SyncActivityDialogWithoutAnim);	
			setContentView(R.layout.sync_configuration);
		}
		else {
			super.setTheme(R.style.AppStyle);
			setContentView(R.layout.syncconfig_mobile);
		}
		TextView vTitle = (TextView) findViewById(R.id.tvPageTitle);
		vTitle.setText(GenericUtility.getString("Sync Configuration"));

		setScreenSize();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setupControls();
		// Shown before the request so the progress stays up until a controller callback such as
		// GetConfigSuccessful or GetGroupsSuccessful hides it.
		Utility.currentActivity.showHideProgress(true);
		mDataController = new SyncConfigDataController();
		// The controller reports its results to this activity through observer, so this is set
		// before any load call below.
		mDataController.observer = this;

		cellRecord = new SyncConfigData();
		isUserSelected = false;
		isSaved = false;
		
		// Login-group mode loads only the user-level configuration under the given group; the
		// group list is not requested.
		if (!GenericUtility.isStringBlank(loginGroup)) {
			String userName = GenericUtility.getSessionData().getLogInUser().getId();
			((SyncConfigDataController)mDataController).getSyncConfigForUser("SYNCON_IPAD", loginGroup, userName);
			isUserSelected = true;
			groupCode = loginGroup;
		} else {
			groupCode = GenericUtility.getSessionData().getLogInUser().getGrp();
			// Any non-null admin marker loads the group list; GetGroupsSuccessful adds the group
			// rows only when the marker equals "+".
			if (GenericUtility.getSessionData().getLogInUser().getIsmobAdmin() != null) {
				
				((SyncConfigDataController)mDataController).getSyncConfigGroups();
			}
			else{
				isUserSelected = true;
				String userName = GenericUtility.getSessionData().getLogInUser().getId();
				((SyncConfigDataController)mDataController).getSyncConfigForUser("SYNCON_IPAD", groupCode, userName);
			}
			// No list row is highlighted until GetGroupsSuccessful or a tap selects one.
			selectedRow = -1;

		}
		// Normal mode: the drawer and action bar replace the in-page title bar, and on phones the
		// record view stays hidden until a list row is tapped.
		if (GenericUtility.isStringBlank(loginGroup)) {
			super.setupDrawer();
			ActionBar vActionBar = getActionBar();
			vActionBar.setTitle(GenericUtility.getString("Sync Configuration"));
			UIUtility.setActionBarProp(this,false);

			RelativeLayout vRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.llPageTitle);
			vRelativeLayoutTitle.setVisibility(View.GONE);
			if(Flags.ISPHONEAPP){
				LinearLayout vLinearLayoutSyncRecordview = (LinearLayout) findViewById(R.id.llsyncrecordview);
				vLinearLayoutSyncRecordview.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the window size because the display size can differ after a configuration
		// change such as rotation.
		setScreenSize();

	}
	
	/**
	 * Sizes the window to the display, or 40 px smaller in each direction in login-group mode on
	 * non-phone builds; a 1280 x 800 display gives a 1240 x 760 dialog.
	 */
	private void setScreenSize(){
		// Current device width and height
		Point size = new Point();
		int currentwidth = size.x;
		int currentHeight = size.y;
		getWindow().getWindowManager().getDefaultDisplay().getSize(size);
		// Set width = screen width and height = screen height
		currentHeight = size.y;
		currentwidth = size.x;
		if (!GenericUtility.isStringBlank(loginGroup)&& !Flags.ISPHONEAPP) {
			currentwidth = size.x - 40;
			currentHeight = size.y - 40;
		}
		getWindow().setLayout(currentwidth, currentHeight);
		
	}

	/**
	 * Only in login-group mode: clears the static loginGroup so the next launch starts in normal
	 * mode, then tells syncProcessDelegate whether a save succeeded; nothing is reported when the
	 * delegate is null.
	 */
	@Override
	protected void onDestroy() {

		if (!GenericUtility.isStringBlank(loginGroup)) {
			loginGroup = null;
			if (isSaved) {
				if (syncProcessDelegate != null)
					syncProcessDelegate.syncConfigSaved();
			}
			else {
				if (syncProcessDelegate != null)
					syncProcessDelegate.syncConfigCanceled();
			}
		}
		super.onDestroy();
	}

	/**
	 * Back sends the whole task to the background instead of finishing, so back alone does not run
	 * onDestroy or the delegate callbacks.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every user interaction is passed to the application object's touch method.
		this.getApp().touch();
	}

	/**
	 * Switches the phone layout from the group list to the record view: shows the page title with
	 * back instead of close and hides the action bar. The back button listener in setupControls
	 * switches the list back.
	 */
	private void hideSyncRecordView(){
		LinearLayout vLinearLayoutGroupsList = (LinearLayout) findViewById(R.id.llgroupslist);
		vLinearLayoutGroupsList.setVisibility(View.GONE);

		LinearLayout vLinearLayoutSyncRecordview = (LinearLayout) findViewById(R.id.llsyncrecordview);
		vLinearLayoutSyncRecordview.setVisibility(View.VISIBLE);
			RelativeLayout vRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.llPageTitle);
		vRelativeLayoutTitle.setVisibility(View.VISIBLE);

			ImageButton vBtnBack = (ImageButton) vRelativeLayoutTitle
									.findViewById(R.id.ibBack);
			vBtnBack.setVisibility(View.VISIBLE);

			ImageButton vBtnClose = (ImageButton) vRelativeLayoutTitle
							.findViewById(R.id.ibClose);
			vBtnClose.setVisibility(View.GONE);

		ActionBar vActionBar = getActionBar();
		if(vActionBar != null && vActionBar.isShowing()){

				vActionBar.hide();
		}


	}

	/**
	 * Wires the title bar buttons and the group list. Save and reset act on whichever
	 * configuration groupCode and isUserSelected point to at the time of the tap.
	 */
	private void setupControls() {

		ImageButton btnClose = (ImageButton) findViewById(R.id.ibClose);
		if (!GenericUtility.isStringBlank(loginGroup)) {
			btnClose.setVisibility(View.GONE);
		} else {
			btnClose.setVisibility(View.VISIBLE);
		}

		// Finishes without a transition animation; closeActivity runs this same listener.
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(0, 0);
				finish();
			}
		});


		final ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
		// Returns from the record view to the group list and hides the soft keyboard so it does
		// not stay over the list.
		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout llgroupslist = (LinearLayout) findViewById(R.id.llgroupslist);
				LinearLayout llrecordview = (LinearLayout) findViewById(R.id.llsyncrecordview);
				llrecordview.setVisibility(View.GONE);
				llgroupslist.setVisibility(View.VISIBLE);
				ActionBar myActionBar = getActionBar();
				if(myActionBar != null && !myActionBar.isShowing()){

					myActionBar.show();
				}
				RelativeLayout imgbtn = (RelativeLayout) findViewById(R.id.llPageTitle);
				imgbtn.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ibBack.getWindowToken(), 0);
			 }
		});
		final ListView lvGroups=(ListView)findViewById(R.id.groupslistview);

		// Row layout follows GetGroupsSuccessful: 0 the USER header, 1 the logged-in user, 2 the
		// GROUPS header, 3 onward the groups in controller order.
		lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
						// Rows 0 and 2 are section headers
						if (position == 0 || position == 2)
							return;
						v.requestFocus();
						// Colours the tapped row at once; the adapter refresh below redraws every
						// row from selectedRow.
						if(selectedRow>=0 && selectedRow!=position)
						{
							v.setBackgroundColor(Utility.getResources().getColor(
									R.color.listViewCellHilited));
						}
						else
						{
							v.setBackgroundColor(Utility.getResources().getColor(
										R.color.white));

						}
						mAdapter.notifyDataSetChanged();
						// Updated after requesting the refresh; the ListView redraws on a later
						// layout pass, so getView reads the new value.
						selectedRow=position;
						// On phones the list and record view share the screen, so the switch to
						// the record view is posted 500 ms later.
						if(Flags.ISPHONEAPP){
							final Handler vHandler = new Handler();
							vHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									
									hideSyncRecordView();

								}

							}, 500);

						}
						String userName = GenericUtility
								.getSessionData().getLogInUser().getId();
						// Same as position >= 3; groups are offset by the three rows above them,
						// so row 3 maps to groups[0]. Each entry is "code,description" and only
						// the code is kept, e.g. "MAINT,Maintenance" gives MAINT.
						if (position>1 && position!=2) {
							Utility.currentActivity.showHideProgress(true);
							// Group selection puts both the activity and the controller in group
							// mode, so GetConfigSuccessful renders the result directly without a
							// parent load.
							isUserSelected = false;
							((SyncConfigDataController)mDataController).isUserSelected = false;
							String[] groupName = ((SyncConfigDataController)mDataController).groups[position - 3].split(",");
							groupCode = groupName[0];
							((SyncConfigDataController)mDataController).getSyncConfig(
									"SYNCON_IPAD", groupName[0]);
						} else if(position == 1){
							// The user row reloads the user's own configuration under the user's
							// group; clearing isParentSyncConfigCalled makes GetConfigSuccessful
							// fetch the parent group next.
							Utility.currentActivity.showHideProgress(true);
							isUserSelected = true;
							((SyncConfigDataController)mDataController).isUserSelected = true;
							((SyncConfigDataController)mDataController)
							.isParentSyncConfigCalled = false;
							groupCode = GenericUtility.getSessionData().getLogInUser().getGrp();
							((SyncConfigDataController)mDataController).getSyncConfigForUser(
									"SYNCON_IPAD",
									 groupCode,
									userName);
						}
					}
				});

		final ImageButton ibSave = (ImageButton) findViewById(R.id.ibSave);
		// User mode saves for the logged-in user under groupCode; group mode saves for groupCode.
		ibSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUserSelected) {
					String userName = GenericUtility.getSessionData().getLogInUser().getId();
					Utility.currentActivity.showHideProgress(true);
					// A false return hides the progress right away; on true it stays shown until a
					// callback hides it.
					if (!((SyncConfigDataController)mDataController).saveSyncConfigForUser(
							userName, groupCode)) {
						Utility.currentActivity.showHideProgress(false);
					}
				} else {
					// Blank groupCode falls back to the first listed group's code; this reads
					// groups[0], so the controller must hold at least one group.
					if (GenericUtility.isStringBlank(groupCode)) {
						String[] items=((SyncConfigDataController)mDataController).groups;
						String[] selectedGroups=items[0].split(",");
						String selectedGroup=selectedGroups[0];
						groupCode = selectedGroup;
					}
					Utility.currentActivity.showHideProgress(true);
					if (!((SyncConfigDataController)mDataController).saveSyncConfigForGroup(groupCode)) {
						Utility.currentActivity.showHideProgress(false);
					}
				}
			}
		});

		ImageButton ibReset = (ImageButton) findViewById(R.id.ibReset);
		// Discards unsaved edits by clearing the view maps and reloading through the controller;
		// the parent flag is reset so a user reload is again followed by its parent group load.
		ibReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.currentActivity.showHideProgress(true);

				syncViewSections = null;
				syncViewObjects = null;
				((SyncConfigDataController)mDataController).isParentSyncConfigCalled = false;
				if (isUserSelected) {
					String userName = GenericUtility.getSessionData().getLogInUser().getId();
					((SyncConfigDataController)mDataController).getSyncConfigForUser("SYNCON_IPAD", groupCode, userName);
				} else {
					if (GenericUtility.isStringBlank(groupCode)) {
						String[] items=((SyncConfigDataController)mDataController).groups;
						String[] selectedGroups=items[0].split(",");
						String selectedGroup=selectedGroups[0];
						groupCode = selectedGroup;
					}
					((SyncConfigDataController)mDataController).getSyncConfig("SYNCON_IPAD", groupCode);
				}
			}
		});

		// New and delete are always hidden on this screen.
		ImageButton ibNew = (ImageButton) findViewById(R.id.ibNew);
		ImageButton ibDelete = (ImageButton) findViewById(R.id.ibDelete);
		ibNew.setVisibility(View.GONE);
		ibDelete.setVisibility(View.GONE);
		LinearLayout llgroups = (LinearLayout) findViewById(R.id.llgroupslist);
		
		// Hides the group list in login-group mode and sets the close button as above.
		if (!GenericUtility.isStringBlank(loginGroup)) {
			llgroups.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
		} else {
			llgroups.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Receives the outcome of a login-group session from onDestroy: saved if a save succeeded
	 * before the activity was destroyed, canceled otherwise.
	 */
	public interface SyncProcessEventHandler {
		void syncConfigCanceled();
		void syncConfigSaved();
	}
	
	/**
	 * Static and read in onDestroy; null means nobody is notified.
	 */
	public static SyncProcessEventHandler syncProcessDelegate;

	/**
	 * Feeds the group list with GetGroupsSuccessful's strings: header rows at 0 and 2, all others
	 * "code,description". Highlighting reads the activity's selectedRow.
	 */
	class CustomAdapter extends BaseAdapter {
		EAMBaseActivity mAct;
		ArrayList<String> items;
		private int selectedItem = -1;

		public CustomAdapter(EAMBaseActivity activity, ArrayList<String> data) {
			this.items = data;
			mAct = activity;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedItem(int position) {

			this.selectedItem = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflate = (LayoutInflater) mAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is not reused, so each row's
			// colours are set from scratch.
			View view = inflate.inflate(R.layout.listview_textlayout, null);
			view.setTag(position);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.rlLinearLayout);
			TextView txt1 = (TextView) ll.findViewById(R.id.text1);
			TextView txt2 = (TextView) ll.findViewById(R.id.text2);
		if(Flags.ISPHONEAPP)
		{
			txt1.setTextSize(12);
			txt2.setTextSize(12);
		}
			String name = "";

			// Headers show only centred section text and are not clickable; the item click handler
			// also ignores these positions.
			if (position == 0 || position == 2) {
				txt1.setTextAppearance(Utility.sharedContext,
						R.style.RecordViewSectionText);
				String sectionName = items.get(position);
				txt1.setText(sectionName);
				txt1.setPadding(0, 6, 0, 10);
				txt1.setGravity(Gravity.CENTER_HORIZONTAL);
				txt2.setVisibility(View.GONE);
				view.setClickable(false);
			} else {
				// Non-header rows must contain a comma, since the description is read from index
				// 1.
				String[] array = items.get(position).split(",");
				name = array[0];
				String desc = array[1];
				
				txt2.setVisibility(View.VISIBLE);
				txt1.setText(name);
				txt1.setTextColor(Utility.getResources()
						.getColor(R.color.black));
				txt2.setText(desc);
				txt2.setTextColor(Utility.getResources().getColor(
				R.color.childListViewText));
				
			}

			// The selected row gets the highlight background with white text; every other row a
			// white background with the normal text colours.
			if (selectedRow != position) {
				view.setBackgroundColor(Utility.getResources().getColor(
						R.color.white));
				txt1.setTextColor(Utility.getResources().getColor(R.color.black));
				txt2.setTextColor(Utility.getResources().getColor(
				R.color.childListViewText));
			} else {
				view.setBackgroundColor(Utility.getResources().getColor(
						R.color.listViewCellHilited));
				txt1.setTextColor(Utility.getResources().getColor(R.color.white));
				txt2.setTextColor(Utility.getResources().getColor(
				R.color.white));
			}

			return view;
		}
	}

	/**
	 * Builds one section per grid into rowLayout: a grid checkbox with its title, then a row per
	 * shown parameter with a checkbox, label and value field. Views are appended, so callers clear
	 * rowLayout first, as GetConfigSuccessful does. Every control is registered in
	 * syncViewSections under its tag for the change handlers.
	 */
	private void renderSyncConfigScreen(ArrayList<Object> values) {

		SyncConfigDataController vSyncConfigDataController=(SyncConfigDataController)mDataController;
		LinearLayout recordView = (LinearLayout) findViewById(R.id.rowLayout);
		// Disconnected mode renders every visible grid; connected mode renders only the first one.
		int numOfSections = numberOfSectionsInRecordView();

		int dimen40 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics());
		int dimen30 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
						.getDisplayMetrics());
		int dimen20 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());
		int dimen35 = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 35, getResources()
						.getDisplayMetrics());
		// Decided once per render; with the work-order flag these select which parameters get a
		// row below.
		Boolean vIsDisConnected=Flags.CONNECTIONMODE== ConnectionMode.DisconnectedMode;
		DataSync vDataSync=new DataSync();
		Boolean vIsPrepareMobileDownloadingWebserviceExists=vDataSync.isPrepareMobileDownloadingWSExists();

		// Created here when null, so a render after the maps were cleared starts from an empty
		// registry.
		if (syncViewObjects == null) {
			syncViewObjects = new ArrayList<HashMap<String, Object>>();
		}
		if (syncViewSections == null) {
			syncViewSections = new HashMap<String, Object>();
		}

		for (int sectionIndex = 0; sectionIndex < numOfSections; sectionIndex++) {
			LinearLayout llField = new LinearLayout(SyncConfigActivity.this);
			llField.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			llField.setOrientation(LinearLayout.HORIZONTAL);

			// Each visible grid must have a matching entry in the controller's values, since the
			// result is dereferenced without a null check.
			SyncConfigData sectionData = mapGridToSection(((SyncConfigDataController)mDataController).visibleGrids.get(sectionIndex));

			CheckBox chkbox = new CheckBox(SyncConfigActivity.this);

			LayoutParams lp_Title = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1f);
			lp_Title.setMargins(0, 4, 15, 0);
			lp_Title.gravity = Gravity.CENTER_VERTICAL;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.01f);
			lp.setMargins(0, 10, 5, 0);
			// Grid tag, e.g. GRID_WCJOBS for the work-order grid.
			final String tagGridName = tagGridCell + sectionData.gridName;
			chkbox.setTag(tagGridName);
			chkbox.setLayoutParams(lp);
			chkbox.setBackgroundColor(Color.TRANSPARENT);
			// The initial state is set before the listener is attached, so loading does not report
			// a change.
			if (sectionData.download.compareTo("Y")==0) {
				chkbox.setChecked(true);
			}

			chkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The CHK_ prefix makes the tag split on underscores into CHK, GRID and the
					// grid name; notifyCheckBoxValueChange reads the grid name at index 2.
					String cntrName = "CHK_" + chkbox.getTag();
					notifyCheckBoxValueChange(cntrName,
							new String[] { Boolean.toString(isChecked) });
				}

			});
			String gridName = ((SyncConfigDataController)mDataController).visibleGrids.get(sectionIndex);
			Boolean vIsWorkOrderGrid="WCJOBS".equalsIgnoreCase(gridName);
			String sectionTitle = ((SyncConfigDataController)mDataController).gridNameDescriptionMapping
					.get(gridName);

			TextView txtTitle = new TextView(SyncConfigActivity.this);
			txtTitle.setText(sectionTitle);
			txtTitle.setTextAppearance(this, R.style.RecordViewSectionText);
			txtTitle.setLayoutParams(lp_Title);
			txtTitle.setGravity(Gravity.LEFT);

			syncViewSections.put(tagGridName, chkbox);
			syncViewObjects.add(syncViewSections);
			llField.addView(chkbox);
			llField.addView(txtTitle);
			recordView.addView(llField);
			
			// Parameter names for this grid; null means the grid gets no parameter rows.
			String[] lovData = ((SyncConfigDataController)mDataController).parametersForGrid(gridName);
			if(lovData != null)
			{
				LinearLayout llParamLayout =
						new LinearLayout(SyncConfigActivity.this);
				llParamLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				llParamLayout.setOrientation(LinearLayout.VERTICAL);
				
				for (int j =0; j < lovData.length;j++) {
				String parameterName = lovData[j];
				// Which parameters get a row: for the work-order grid when disconnected, only
				// dataspy parameters if the download preparation web service exists and only the
				// others if not; for the work-order grid when connected, only dataspy parameters;
				// for any other grid, all. A skipped parameter has no registered views, so
				// enableParams passes over it.
				final Boolean vIsWODataspyParameter=vSyncConfigDataController.isWODataspyParameter(parameterName);
					// Disconnected work orders show either the dataspy parameters or the others,
					// depending on whether the download preparation web service exists
					if ((vIsWorkOrderGrid && vIsDisConnected)?vIsPrepareMobileDownloadingWebserviceExists?
							vIsWODataspyParameter:!vIsWODataspyParameter:
							!vIsWorkOrderGrid||vIsDisConnected||vIsWODataspyParameter) {
					String displayParamName = ((SyncConfigDataController)mDataController).descriptionForParameter(
							lovData[j], gridName);
					// Control tag base, e.g. PARAM_p_WCJOBS for parameter p; split on underscores
					// it gives the parameter at index 1 and the grid at index 2.
					String tagParamName=tagParamCell + lovData[j] + "_" + gridName;
					
					LinearLayout llParamData =
							new LinearLayout(SyncConfigActivity.this);
					llParamData.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					llParamData.setOrientation(LinearLayout.HORIZONTAL);
					
					LinearLayout.LayoutParams lpParamChkBox =
							new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 0.01f);
					lpParamChkBox.setMargins(25, 10, 5, 0);
					
					LayoutParams lp_TitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1f);
					
					if(!Flags.ISPHONEAPP){
						lp_TitleParam.setMargins(0, 8,65, 0);
					}
					else {
						lp_TitleParam.setMargins(0, 8,25, 0);
					}
					LayoutParams lp_ParamDesc = new LayoutParams(80,LayoutParams.WRAP_CONTENT, 1f);
					lp_ParamDesc.setMargins(0, 8, 105, 0);		
					
					final EditText etDetails = new EditText(SyncConfigActivity.this);
					etDetails.setTag(tagParamName+"_TXT");
					etDetails.setBackgroundDrawable(Utility.getResources().getDrawable(R.drawable.checklist_txt_background));
					etDetails.setSingleLine(true);
					etDetails.setTextAppearance(this, R.style.TextFieldMediumText);
					etDetails.setImeOptions(EditorInfo.IME_ACTION_DONE);
					etDetails.setLayoutParams(lp_ParamDesc);
					etDetails.setPadding(10, 0, 0, 0);
					etDetails.setLeft(100);
					// Numeric parameters accept signed decimals up to 6 characters; text
					// parameters are capitalised, without suggestions, up to 40 characters.
					if (((SyncConfigDataController)mDataController).parameterNumericOnly(parameterName)) {
						etDetails.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_SIGNED
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
						etDetails
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										6) });

					} else {
						etDetails
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
										| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						etDetails
								.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										40) });
					}
					
					// Dataspy values come from a pick list: the field takes no focus and a tap
					// opens the LOV popup.
					if (vIsWODataspyParameter) {
						etDetails.setFocusable(false);
						etDetails.setClickable(true);
						
						etDetails.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showLOV(vSyncConfigDataController.getLOVDataSource(parameterName), v);									
							}
						});
						
					} else {
						// Done or Next drops focus and hides the keyboard; returning false still
						// lets the default action run.
						etDetails.setOnEditorActionListener(new OnEditorActionListener() {
	
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {

								if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
									((EditText) v).clearFocus();
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(((EditText)v).getWindowToken(), 0);
									
								}
								return false;
							}						
						});
						// Every edit, including setText during rendering, pushes the whole field
						// text into the grid configuration through notifyTextBoxValueChange.
						etDetails.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								String cntrName=(String) etDetails.getTag();
								String input=etDetails.getText().toString();
								notifyTextBoxValueChange(cntrName, input);
								
							}
						});
					}
					
					final CheckBox lovChkBox = new CheckBox(SyncConfigActivity.this);
					lovChkBox.setTag(tagParamName + "_CHK");
					lovChkBox.setLayoutParams(lpParamChkBox);
					lovChkBox.setBackgroundColor(Color.TRANSPARENT);
					// A grid that is not downloaded keeps its parameter checkboxes disabled.
					if (sectionData.download.compareTo("N")==0) {
						lovChkBox.setEnabled(false);
					}else{
						lovChkBox.setEnabled(true);
					}
					
					// Registered before any setText below, because the text watcher's handler
					// looks the field up by tag and only logs and returns when it is missing.
					syncViewSections.put((String)lovChkBox.getTag(), lovChkBox);
					syncViewSections.put((String)etDetails.getTag(), etDetails);
					
					syncViewObjects.add(syncViewSections);					
					if (sectionData.parameterData != null) {

						// The value field stays visible only for a parameter that already has a
						// stored value in an enabled grid; otherwise it is hidden until its
						// checkbox is checked.
						if (sectionData.parameterData.get(lovData[j]) != null && sectionData.isEnabled) {
							if (sectionData.download.compareTo("N")==0) {
								etDetails.setEnabled(false);
							}else{
								etDetails.setEnabled(true);
							}
							if (((SyncConfigDataController)mDataController).parameterCheckboxOnly(parameterName)) {
								etDetails.setVisibility(View.GONE);
							}

							if (sectionData.parameterData != null
									&& sectionData.parameterData.size() > 0) {
								String paramValue = (String) sectionData.parameterData.get(parameterName);
								Boolean checked = false;
								// Checkbox-only parameters store Y or N, with a missing value
								// counted as N; other parameters count as checked when they hold
								// any non-blank value.
								if (((SyncConfigDataController)mDataController).parameterCheckboxOnly(parameterName)) {
									if (paramValue == null) {
										paramValue = "N";
									}
									if (paramValue.compareTo("N")==0) {
										checked = false;
									} else {
										checked = true;
									}
								} else {
									if (GenericUtility.isStringBlank(paramValue)) {
										checked = false;
									} else {
										checked = true;
									}
								}
								// Dataspy parameters store a code that is displayed by its dataspy
								// name.
								if(vIsWODataspyParameter) {
									paramValue = vSyncConfigDataController.getDataspyName(paramValue);
								}
								// For non-dataspy fields this fires the text watcher, so the
								// stored value is written back trimmed and validated during
								// rendering.
								etDetails.setText(paramValue);
								lovChkBox.setChecked(checked);
							}
						} else {
							etDetails.setVisibility(View.GONE);
						}
					} else {
						etDetails.setVisibility(View.GONE);
					}

					// Attached after the initial setChecked so rendering does not fire it.
					// Checking shows the value field unless the parameter is checkbox-only;
					// unchecking hides it.
					lovChkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								String cntrName=(String) lovChkBox.getTag();
								notifyCheckBoxValueChange(cntrName, new String[] { Boolean.toString(isChecked) });
								if(isChecked && !(((SyncConfigDataController)mDataController).parameterCheckboxOnly(parameterName))){
									etDetails.setVisibility(View.VISIBLE);
								} else{
									etDetails.setVisibility(View.GONE);
								}
								
							}
						});

					TextView txtTitleParam = new TextView(SyncConfigActivity.this);
					txtTitleParam.setText(displayParamName);
					txtTitleParam.setTextAppearance(this, R.style.TextFieldMediumBlackText);
					txtTitleParam.setLayoutParams(lp_TitleParam);
					txtTitleParam.setGravity(Gravity.LEFT);
					
					llParamData.addView(lovChkBox);
					llParamData.addView(txtTitleParam);
					llParamData.addView(etDetails);
					
					llParamLayout.addView(llParamData);				
					}
				}
				recordView.addView(llParamLayout);
			}
		}

		recordView.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Linear search of the controller's values by exact grid name; null when none matches.
	 */
	private SyncConfigData mapGridToSection(String gridName) {
		SyncConfigData data;
		for (int i = 0; i < ((SyncConfigDataController)mDataController).values.size(); i++) {
			data = (SyncConfigData) ((SyncConfigDataController)mDataController).values.get(i);
			if (data.gridName.compareTo(gridName) == 0) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Connected mode shows a single section, the first visible grid.
	 */
	private int numberOfSectionsInRecordView() {
		return Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode ? ((SyncConfigDataController)mDataController).visibleGrids
				.size() : 1;
	}

	
	/**
	 * Expects Utility.currentActivity to be a LogInActivity, since it is cast and finished after
	 * MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void openMainActivity(NotificationData Data)
	{
		
		LogInActivity logInAct=(LogInActivity) Utility.currentActivity;
		Intent i=new Intent(Utility.currentActivity,MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Utility.currentActivity.startActivity(i);
		logInAct.finish();
		
	}
	
	/**
	 * Hides the progress and shows the MSG entry of the notification's userInfo as an alert.
	 */
	public void ShowMsg(NotificationData Data)
	{
		Utility.currentActivity.showHideProgress(false);
		
		String msg = (String)Data.userInfo.get("MSG");	    	 	
		Utility. currentActivity.showAlertBox(msg);
	}
	
	/**
	 * Opens SetupActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance is brought forward
	 * with the activities above it closed.
	 */
	public void openSetupActivity(NotificationData Data)
	{
		Intent mIntent = new Intent(this,SetupActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}

	/**
	 * Marks the session saved for onDestroy. In login-group mode the save button is disabled and
	 * the activity finishes after SYNC_ACTIVITY_DELAY; otherwise the shown configuration is
	 * reloaded through the controller, with the parent flag reset so a user reload again pulls its
	 * parent group.
	 */
	public void SaveSyncConfigSuccessful(NotificationData Data) {
		Timer myTimer = new Timer();
		SimpleTimerTask myTimerTask = new SimpleTimerTask();
		Utility.currentActivity.showHideProgress(false);
		String msg = GenericUtility.getString("Record was successfully saved.");
		Utility.currentActivity.showNotification(msg);
		isSaved = true;
		if (!GenericUtility.isStringBlank(loginGroup)) 
		{
			final ImageButton ibSave = (ImageButton) findViewById(R.id.ibSave);
			ibSave.setEnabled(false);
			myTimer.schedule(myTimerTask, SYNC_ACTIVITY_DELAY);
			
		}
		else
		{
			Utility.currentActivity.showHideProgress(true);
			((SyncConfigDataController)mDataController).isParentSyncConfigCalled = false;
			if (isUserSelected) {
			String userName = GenericUtility.getSessionData().getLogInUser().getId();
			((SyncConfigDataController)mDataController).getSyncConfigForUser("SYNCON_IPAD",
					groupCode, userName);
			} else {
				if (GenericUtility.isStringBlank(groupCode)) {
					String[] items=((SyncConfigDataController)mDataController).groups;
					String[] selectedGroups=items[0].split(",");
					String selectedGroup=selectedGroups[0];
					groupCode = selectedGroup;
				}
					
				((SyncConfigDataController)mDataController).getSyncConfig("SYNCON_IPAD", groupCode);
			}
		}
	}

	/**
	 * Shows an alert for a failed save.
	 */
	public void SaveFailure(NotificationData Data) {
		String msg = GenericUtility.getString("Error saving Sync Configuration");
		Utility.currentActivity.showAlertBox(msg);
	}

	/**
	 * Two-step load in user mode: the first result is the user's configuration, and instead of
	 * rendering it the parent group configuration is requested with isParentSyncConfigCalled set.
	 * The next result, or any result in group mode, clears the old views and registry and renders
	 * the controller's values.
	 */
	public void GetConfigSuccessful(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		
		// User configuration loaded; request the parent group configuration next
		if (isUserSelected && !(((SyncConfigDataController)mDataController).isParentSyncConfigCalled)) {
			// groupCode switches to the logged-in user's group, which later save and reset calls
			// then use.
			groupCode = GenericUtility.getSessionData().getLogInUser().getGrp();
			((SyncConfigDataController)mDataController).isParentSyncConfigCalled = true;
			((SyncConfigDataController)mDataController).getSyncConfig("SYNCON_IPAD", groupCode);
		}
		else {
		LinearLayout recordView = (LinearLayout) findViewById(R.id.rowLayout);
		recordView.removeAllViewsInLayout();
		syncViewSections = null;
		syncViewObjects = null;
		renderSyncConfigScreen(((SyncConfigDataController)mDataController).values);
		}
	}

	/**
	 * Runs on the Timer's own thread and only finishes the activity, which leads onDestroy to
	 * report the save.
	 */
	class SimpleTimerTask extends TimerTask {
		@Override
		public void run() {
			SyncConfigActivity.this.finish();
		}
	}	

	/**
	 * Builds the group list rows in the order the item click handler relies on, highlights the
	 * user row on non-phone builds, and starts loading the user's configuration so the first
	 * screen shows user settings.
	 */
	@SuppressLint("DefaultLocale")
	public void GetGroupsSuccessful(
			NotificationData Data) {
		
		Utility.currentActivity.showHideProgress(false);
		String[] temp=((SyncConfigDataController)mDataController).groups;
		String userName = GenericUtility.getSessionData().getLogInUser().getId();
		ArrayList<String> data = new ArrayList<String>();
		// Row 0 is the header and row 1 the user as "id,description", so CustomAdapter splits it
		// like a group entry.
		data.add(GenericUtility.getString("User").toUpperCase());
		data.add(GenericUtility.getSessionData().getLogInUser().getId()
							+ ","
							+ GenericUtility.getSessionData().getLogInUser()
									.getDesc());
		
		// Only an admin marker of exactly "+" adds the GROUPS header at row 2 and the groups from
		// row 3; otherwise the list has just two rows.
		if (GenericUtility.getSessionData().getLogInUser().getIsmobAdmin() != null
				&& GenericUtility.getSessionData().getLogInUser().getIsmobAdmin().compareTo("+")==0) 
		{

			data.add(GenericUtility.getString("Groups")
					.toUpperCase());			
			for(int i=0;i<temp.length;i++)
			{
				data.add(temp[i]);
			}
		}
		mAdapter = new CustomAdapter(this,  data);
		ListView lv = (ListView) findViewById(R.id.groupslistview);
		lv.setAdapter(mAdapter);
		lv.refreshDrawableState();  
		// Non-phone builds highlight the user row, whose configuration is loaded below; phones
		// start with nothing selected, as only the list is visible there.
		if(!Flags.ISPHONEAPP){
			mAdapter.setSelectedItem(1);
			selectedRow = 1;	
		}
		else{
				mAdapter.setSelectedItem(-1);
				selectedRow =-1;
				ListView lvGroups=(ListView)findViewById(R.id.groupslistview);
				lvGroups.setSelection(-1);
			}

		
		// User mode with the parent flag cleared, so GetConfigSuccessful chains the parent group
		// load.
		groupCode = GenericUtility.getSessionData().getLogInUser().getGrp();
		((SyncConfigDataController)mDataController).getSyncConfigForUser("SYNCON_IPAD",
				groupCode, userName);
		
		isUserSelected = true;
		((SyncConfigDataController)mDataController).isParentSyncConfigCalled = false;
		Utility.currentActivity.showHideProgress(true);
	}
		
	/**
	 * Handles grid and parameter checkboxes, told apart by tag prefix. A grid checkbox sets
	 * download to Y or N and enables or disables its parameter controls, clearing all parameter
	 * values on uncheck. A parameter checkbox edits the grid's parameterData only when the grid is
	 * enabled.
	 */
	public void notifyCheckBoxValueChange(String cntrName, String[] displayVal) {
		if (cntrName.contains(tagGridCell)) {
			// CHK_GRID_WCJOBS splits to CHK, GRID, WCJOBS.
			String keys[] = cntrName.split("_");
			String gridName = keys[2];
			cellRecord = ((SyncConfigDataController)mDataController).getConfigForGrid(gridName);
			if (Boolean.parseBoolean(displayVal[0])) {
				cellRecord.download = "Y";
				enableParams(true, gridName);
			} else {
				cellRecord.download = "N";
				enableParams(false, gridName);
				if (cellRecord.parameterData!= null) {
					cellRecord.parameterData.clear();
				}
			}
		} else if (cntrName.contains(tagParamCell)) {
			// PARAM_p_WCJOBS_CHK splits to PARAM, p, WCJOBS, CHK.
			String keys[] = cntrName.split("_");
			String parameterName = keys[1];
			String gridName = keys[2];
			cellRecord = ((SyncConfigDataController)mDataController).getConfigForGrid(gridName);
			Boolean isWorkOrderScreen=(cellRecord.gridName.compareTo("WCJOBS")==0);
			
			if (cellRecord.isEnabled) {
				Boolean newCheckStatus = Boolean.parseBoolean(displayVal[0]);
				// Checkbox-only parameters keep their state as Y or N in parameterData.
				if (((SyncConfigDataController)mDataController).parameterCheckboxOnly(parameterName)) {
					if (cellRecord.parameterData==null) {
						cellRecord.parameterData = new HashMap<String, Object>();
					}
					cellRecord.parameterData.put(parameterName,
							(newCheckStatus) ? "Y" : "N");
				} else {
					// Unchecking a work-order parameter clears every parameter of that grid; for
					// other grids only this parameter is removed.
					if (!newCheckStatus) { 
						if (cellRecord.gridName.compareTo("WCJOBS")==0)// Work orders clear all parameters
						{
							if (cellRecord.parameterData!= null) {
								cellRecord.parameterData.clear();
							}
						}else {
							if (cellRecord.parameterData!= null) {
								cellRecord.parameterData.remove(parameterName);
							}
						}
					} else {
						cellRecord.isEnabled=true;
					}
					
					// Dataspy fields are only emptied; they have no text watcher, so this setText
					// leaves parameterData untouched.
					if(isWorkOrderScreen && ((SyncConfigDataController)mDataController).isWODataspyParameter(parameterName))
					{
						String txtCntrName = cntrName.replace("_CHK", "_TXT");  
						EditText tvView = (EditText)syncViewSections.get(txtCntrName);
						tvView.setText("");
						
						tvView.setOnEditorActionListener(new OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId,
									KeyEvent event) {
								InputMethodManager imm = (InputMethodManager)Utility.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								
								return false;
							}
						});
						
					}else {
						// Other fields get focus and are emptied; the setText fires the field's
						// text watcher, which removes this parameter's stored value through
						// notifyTextBoxValueChange.
						String txtCntrName = cntrName.replace("_CHK", "_TXT");  
						EditText tvView = (EditText)syncViewSections.get(txtCntrName);
						tvView.setOnEditorActionListener(new OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId,
									KeyEvent event) {
								InputMethodManager imm = (InputMethodManager)Utility.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								
								return false;
							}
						});
						tvView.requestFocus();
						tvView.setCursorVisible(true);
						tvView.setText("");
					}
					
				}
			}
		}

	}
	
	/**
	 * Enables or disables a grid's parameter controls after its grid checkbox changes. Names come
	 * from the controller's comma-separated gridParametersMapping entry; parameters without
	 * rendered controls are skipped.
	 */
	private void enableParams(Boolean isEnabled, String gridName) {
		String paramNames = (String) ((SyncConfigDataController)mDataController).gridParametersMapping.get(gridName);
		Boolean vIsWorkOrderGrid="WCJOBS".equalsIgnoreCase(gridName);
		Boolean vIsDisConnected=Flags.CONNECTIONMODE== ConnectionMode.DisconnectedMode;
		
		if(!GenericUtility.isStringBlank(paramNames))
		{		
			String[] paramList = paramNames.split(",");
			for (int i = 0; i < paramList.length; i++) {
				String tagName = tagParamCell+paramList[i] + "_" + gridName+"_CHK";
				CheckBox chkBox = (CheckBox) syncViewSections.get(tagName);
				EditText etValue = (EditText) syncViewSections
						.get(tagName.replace("_CHK", "_TXT"));

			
				if (chkBox != null && etValue != null) {
					
					// Work-order grid when disconnected: enabling turns the controls on, then the
					// kind not offered (non-dataspy when the preparation web service exists,
					// dataspy when not) is unchecked with its field disabled. Disabling unchecks
					// and empties each field but leaves the checkboxes enabled.
					if (vIsWorkOrderGrid && vIsDisConnected){
						if (isEnabled) {
							chkBox.setEnabled(true);
							etValue.setEnabled(true);
						}
						Boolean vIsWODataspyParameter=((SyncConfigDataController)mDataController).isWODataspyParameter(paramList[i]);
						if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS) {
							if (!vIsWODataspyParameter) {
								chkBox.setChecked(false);
								etValue.setEnabled(false);
							}
						} else {
							if (vIsWODataspyParameter) {
								chkBox.setChecked(false);
								etValue.setEnabled(false);
							}
						}
						
						if (!isEnabled) {
							chkBox.setChecked(isEnabled);
							etValue.setText("");
						}
					} else {
						// Every other grid mirrors isEnabled; disabling also unchecks each
						// parameter and empties its field, which fires their change listeners.
						chkBox.setEnabled(isEnabled);
						etValue.setEnabled(isEnabled);
					
						if (!isEnabled) {
							chkBox.setChecked(isEnabled);
							etValue.setText("");
						}
					}
					
				}

			}	
		
		}
		
	}
	
	/**
	 * Opens the LOV popup anchored at the tapped field, with this activity passed as its input
	 * handler.
	 */
	private void showLOV(LOVData pLOVData, View v)
	{
		Variables.REC_POS_LOV=1;
		
		LovPopup mPopup = new LovPopup(getBaseContext(),this,pLOVData.lovName,pLOVData);
		mPopup.Show(v);
		
		}
	

	/**
	 * Stores a typed parameter value in the grid's configuration; the tag PARAM_p_grid_TXT gives
	 * the parameter at index 1 and the grid at index 2. Format errors and, in user mode, values
	 * outside the parent group configuration are shown on the field, but the value is stored
	 * either way.
	 */
	public void notifyTextBoxValueChange(String cntrName, String displayVal) {
		String keys[] = cntrName.split("_");
		String gridName = keys[2];
		String parameterName = keys[1];
		String msg = null;
		cellRecord = ((SyncConfigDataController)mDataController).getConfigForGrid(gridName);
		EditText etValue = (EditText) syncViewSections.get(cntrName);

		if (etValue == null) {
			Logger.log("Sync Config", "Field not found on the screen :"
					+ cntrName);
			return;
		}

		etValue.setError(null);

		// Blank input skips format validation and is treated as removal below.
		if (!GenericUtility.isStringBlank(displayVal)) {
			msg = ((SyncConfigDataController)mDataController).validateOneParameterFormat(parameterName,
					displayVal);
			if (msg != null) {
				etValue.setError(msg);
			}
		}

		if (cellRecord.parameterData== null) {
			cellRecord.parameterData = new HashMap<String, Object>();
		}

		// Remove trailing comma at the end of the text.
		String s = displayVal.trim();
		// Strips trailing commas with their spaces: "A,B, ," becomes "A,B," and then "A,B".
		while (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1).trim();
		}

		if (GenericUtility.isStringBlank(s)) {
			// Remove the entry from parameterData if string is blank.
			if (cellRecord.parameterData.get(parameterName) != null) {
				cellRecord.parameterData.remove(parameterName);
			}
		} else {
			// If string not blank then add the string in parameterData.
			cellRecord.parameterData.put(parameterName, s);
		}

		// User-level values are checked against the parent group configuration loaded by
		// GetConfigSuccessful; the message shows the entered text and the controller's error.
		if (isUserSelected) {
			String userValidationError = ((SyncConfigDataController)mDataController)
					.validateUserParamInputValues(cellRecord);
			if (userValidationError != null) {
				String[] vParams = {
						etValue.getText().toString(),
						userValidationError };
				msg = GenericUtility
						.parseMessage(GenericUtility
								.getString("Invalid Value. Value entered :PARAM1 is not in Parent Configuration Set: :PARAM2"),
								vParams);
				etValue.setError(msg);
			}
		}

		// For work orders, parameter.womrc is Y exactly while parameter.wmrc has a value, and
		// removed otherwise.
		if (cellRecord.gridName.compareTo("WCJOBS")==0) {

			if (cellRecord.parameterData.containsKey("parameter.wmrc")) {
				cellRecord.parameterData.put("parameter.womrc", "Y");
			} else {
				cellRecord.parameterData.remove("parameter.womrc");
			}
		}
		((SyncConfigDataController)mDataController).setConfigForGrid(cellRecord.gridName, cellRecord);
	}

	/**
	 * Runs the close button's listener, which finishes without a transition animation.
	 */
	public void closeActivity() {
		ImageButton btnClose = (ImageButton) findViewById(R.id.ibClose);
		btnClose.performClick();

	}

	private boolean isOpened = false;

	/**
	 * Watches the window's layout passes to detect the soft keyboard opening and scroll the form
	 * once per opening. It compares the root view height with the decor view height; a difference
	 * over 100 px counts as open.
	 */
	public void setListnerToRootView() {
		final View activityRootView = getWindow().getDecorView();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();

						// A large height difference means the soft keyboard is shown
						if (heightDiff > 100) {

							// isOpened limits the scroll to the first layout pass after opening;
							// it resets once the difference drops back.
							if (!isOpened) {
								ScrollView sView = (ScrollView) findViewById(R.id.scroller);

								if (sView != null) {
									View currentView = (View) (syncViewSections
											.get(paramTextPosition));
									final int xPos = currentView.getLeft();
									// The target y lies past the root view height, so the scroll
									// goes toward the bottom of the form; it is posted to run
									// after the current layout pass.
									final int yPos = activityRootView
											.getRootView().getHeight() + 100;
									final ScrollView finalView = sView;
									sView.post(new Runnable() {

										@Override
										public void run() {

											finalView.scrollTo(xPos, yPos);
										}
									});
								}
							}

							isOpened = true;
						} else if (isOpened) {
							isOpened = false;
						}
					}
				});
	}
	
	/**
	 * Receives pick-list results keyed by parameter name; only work-order dataspy parameters are
	 * handled. displayVal[0] is the stored code and displayVal[1] the text shown; a blank code
	 * removes the value and empties the field. The updated grid record is written back to the
	 * controller.
	 */
	@Override
	public void notifyValueChange(String cntrName, String[] displayVal) {
		String parameterName=cntrName;
		SyncConfigDataController vSyncConfigDataController=(SyncConfigDataController)mDataController;
		if (vSyncConfigDataController.isWODataspyParameter(parameterName)) {
			String gridName="WCJOBS";
			// Rebuilds the field tag exactly as renderSyncConfigScreen creates it, to find the
			// field.
			String tagName="PARAM_" + parameterName + "_" + gridName+"_TXT";
			
			cellRecord = vSyncConfigDataController.getConfigForGrid(gridName);
			EditText etValue = (EditText)syncViewSections.get(tagName);
			
			if (!GenericUtility.isStringBlank(displayVal[0])) {
				if (cellRecord.parameterData== null) {
					cellRecord.parameterData= new HashMap<String, Object>();
				}
				cellRecord.parameterData.put(parameterName, displayVal[0]);
				etValue.setText(displayVal[1]);
			}
			else
			{
				if(cellRecord!= null && cellRecord.parameterData!= null && cellRecord.parameterData.get(parameterName)!= null)
				{
					cellRecord.parameterData.remove(parameterName);
				}
				etValue.setText("");
			}
		((SyncConfigDataController)mDataController).setConfigForGrid(cellRecord.gridName, cellRecord);
		}
	}
	}
