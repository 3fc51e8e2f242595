/*
 * Shows equipment records in a pull-to-refresh list that is filled a page at a time, with search
 * by typed or scanned text, a sort popup, a load-more button and a tap that opens the record in
 * EquipmentViewActivity. GetEquipList asks an EquipDataController for rows. The public
 * ShowEquipList(NotificationData) takes a GridData and turns it into R5OBJECTS rows for a
 * ListViewCustomAdapter. It replaces the adapter for a fresh load and appends to it after
 * load-more. The paging position lives in the static Variables.REC_POS_WO_EQUIP, and the chosen
 * sort is saved in SharedPreferences under "EQUIPMENTSORTBY". When the session reports unsaved
 * record changes, search, sort, home and back actions set a pending-action flag and open a Yes/No
 * dialog; onDialogYESClick then carries out the flagged action.
 */
package com.branerix.android.eam.transit.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.EquipDataController;
import com.branerix.android.eam.transit.controller.EquipmentPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.PullToRefreshBase;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.ScannerInputHandler;
import com.branerix.android.eam.transit.custom.listview_custom;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;

import java.util.ArrayList;

/**
 * Implements ScannerInputHandler so ScannerActivity, which receives this instance as its delegate,
 * can pass scanned codes back through notifyScannerInput.
 */
public class EquipmentListActivity extends EAMBaseActivity implements ScannerInputHandler {

	private MenuItem mSearchItem;
	private PullToRefreshListView mEquipPulltoRefreshList;
	/**
	 * bSearchItemCollapsed is true when the next load is not a search result; ShowEquipList then
	 * looks for the session's current record in the list. bSearchClicked marks that the search
	 * view was expanded, and a Yes in the dialog then finishes the activity.
	 */
	private Boolean bSearchItemCollapsed = true,	bSearchClicked = false;
	/**
	 * bGetEquipDef stays true until the first list arrives; ShowEquipList then calls
	 * getEquipmentDefault once and skips its usual end-of-load steps for that load.
	 */
	private Boolean bmapClicked = false, bHomeClicked = false, bGetEquipDef = false;
	private Activity mRootActivity;
	/**
	 * mSelectedIndex and mLastClickTime together drop a second tap on the same row within 1000 ms.
	 */
	private int mSelectedIndex = -1;
	private Long mLastClickTime = null;
	/**
	 * The current search text passed to every list request; null means the unfiltered list.
	 */
	private String mSearchTxt = null;
	private Menu pMenu;
	private TextView mEmptyTextView;
	private Boolean bSortOrderClicked = false;
	private PopupWindow mOrderByPopupWindow;
	/**
	 * Set by the load-more button so the next ShowEquipList appends rows instead of building a new
	 * adapter; reset once that page is shown.
	 */
	private Boolean bIsLoadMoreCalled = false;
	/**
	 * Holds the tapped sort row's tag, in the form "ASC:#:OBJ_CODE", while the record-changed
	 * dialog is open, so a Yes can still apply it.
	 */
	private String mSortByOption = null;
	private EAMBaseFragment mSelectedFrgmt;
	/**
	 * The activity itself stored as Object and passed to each ListViewCustomAdapter.
	 */
	private Object mObserver; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// setContentView must come before setScreenSize and the findViewById calls below, which
		// look up views in drawer_equip_main.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_equip_main);
		super.setupDrawer();



		setScreenSize();

		setTitle(GenericUtility.getString("Equipment"));
		UIUtility.setActionBarProp(this, true);

		mObserver = this;
		// No fetch happens here. onResume follows and reloads through GetEquipList, which replaces
		// this controller with a new one.
		mDataController = new EquipDataController();
		mDataController.observer = this;

		// Top Level
		mRootActivity = this;

		// An optional "intent.action.key" extra from the launching intent narrows the list;
		// GetEquipList applies it again on every reload.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String vKeys = extras.getString("intent.action.key");
			if (!GenericUtility.isStringBlank(vKeys))
				((EquipDataController) mDataController)
						.setEquipmentListFilter(vKeys);		    		
		}

		// Makes the first list that arrives trigger getEquipmentDefault in ShowEquipList.
		bGetEquipDef = true;
		mEquipPulltoRefreshList = (PullToRefreshListView) findViewById(R.id.lvEquipList);
		mEmptyTextView = (TextView) findViewById (R.id.EmptyTextView); 
		String vListViewNoRecords = "No Equipments Found";
		mEmptyTextView.setText(GenericUtility.getString(vListViewNoRecords));

		ColorDrawable vDividercolor = new ColorDrawable(
				ContextCompat.getColor(this, R.color.default_background));
		mEquipPulltoRefreshList.getRefreshableView().setDivider(vDividercolor);
		// setDividerHeight takes pixels, so the gap is 6 px at any screen density.
		mEquipPulltoRefreshList.getRefreshableView().setDividerHeight(6);
		
		setControlEvents();
	}

	/**
	 * Each load gets a new controller with the intent filter applied again and the paging position
	 * reset to 1, then requests the first page for mSearchTxt.
	 */
	private void GetEquipList() {
		// Create the Data Controller
		mDataController = new EquipDataController();
		mDataController.observer = this;
		Bundle vExtras = getIntent().getExtras();
		String vFilterKeys = (vExtras != null) ? vExtras.getString("intent.action.key") : null;
		if (!GenericUtility.isStringBlank(vFilterKeys))
			((EquipDataController) mDataController).setEquipmentListFilter(vFilterKeys);
		// The load-more button calls getEquipList directly and skips this reset, so it carries on
		// from the position held in Variables.REC_POS_WO_EQUIP.
		Variables.REC_POS_WO_EQUIP = 1;
		((EquipDataController) mDataController).getEquipList(mSearchTxt);

	}

	/**
	 * Turns each GridData row into an R5OBJECTS for the adapter; an empty grid gives an empty
	 * list.
	 */
	private ArrayList<RecordData> getListData(GridData pGridData) {
		ArrayList<RecordData> vListData = new ArrayList<RecordData>(
				pGridData.fieldValues.size());
		for (int i = 0; i < pGridData.fieldValues.size(); i++) {
			R5OBJECTS vEquip = new R5OBJECTS();
			vEquip.OBJ_MRC=pGridData.getFieldAsString("OBJ_MRC", i);
			vEquip.OBJ_OBTYPE=pGridData.getFieldAsString("OBJ_OBTYPE", i);
			// The type description does not come from the grid; it is looked up in the "OBTP" code
			// table by the row's OBJ_OBTYPE.
			vEquip.OBJ_OBTYPE_DESC=GenericUtility.getUCodeDesc("OBTP", vEquip.OBJ_OBTYPE);
			vEquip.OBJ_CODE=pGridData.getFieldAsString("OBJ_CODE", i);
			vEquip.OBJ_DESC=pGridData.getFieldAsString("OBJ_DESC", i);
			vEquip.OBJ_STATUS=pGridData.getFieldAsString("OBJ_STATUS", i);
			vEquip.OBJ_STATUS_DESC=pGridData.getFieldAsString("OBJ_STATUS_DESC", i);
			vEquip.OBJ_OBRTYPE=pGridData.getFieldAsString("OBJ_OBRTYPE", i);
			vEquip.OBJ_ADDRESS=pGridData.getFieldAsString("OBJ_ADDRESS", i);
			vEquip.OBJ_ORG=pGridData.getFieldAsString("OBJ_ORG", i);
			vListData.add(vEquip);
		}
		return vListData;
	}

	/**
	 * Hides load-more, clears the highlighted row, resets paging to 1 and empties the adapter's
	 * list, if it has one, before redrawing. Callers use it to blank the screen before a new
	 * request.
	 */
	private void clearEquipList() {
		mEquipPulltoRefreshList.setBtnVisibility(false);
		mEquipPulltoRefreshList.setList_sel_indx(-1);
		Variables.REC_POS_WO_EQUIP = 1;
		if(mEquipPulltoRefreshList.getList()!=null)
			mEquipPulltoRefreshList.getList().clear();
		mEquipPulltoRefreshList.refreshList();
	}

	/**
	 * Full reload: blanks the list, then requests the first page with the current search text.
	 */
	private void refrshEquiplist() {
		clearEquipList();
		Variables.REC_POS_WO_EQUIP = 0;
		GetEquipList();
	}

	// This handles the event when the back button is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyHandled = false;
		// 4 is KeyEvent.KEYCODE_BACK; the back key is always consumed here, and any other key goes
		// to the base class.
		if (keyCode == 4) {

			exitByBackKey();
			bKeyHandled = true;
		} else
			bKeyHandled = super.onKeyDown(keyCode, event);

		return bKeyHandled;
	}

	private void exitByBackKey() {
		// With unsaved changes, a Yes in the dialog opens the navigation drawer through
		// bHomeClicked rather than finishing.
		if (Utility.getSession().isRecordChanged) {
			bHomeClicked = true;
			showAlertDialogForRecordChange();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared edit flags and the session's R5OBJECTS that this screen's row taps and
		// loads set.
		Flags.EQUIP_EDIT = false;
		Flags.EQUIP_ENAB_MENU = false;
		Utility.getSession().setR5objects(null);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getApp().touch();
		int id = item.getItemId();

		// Home is intercepted only when the record has changed; otherwise control reaches the base
		// class call at the end.
		if (id == android.R.id.home) {
			if (Utility.getSession().isRecordChanged) {
				// Check with user:Record has been modified
				bHomeClicked = true;
				showAlertDialogForRecordChange();
				return true;
			} 
		} else{
			// Builds the sort popup. Entry 0 is a header, and each other entry is encoded as
			// "label:#:direction:#:column", such as "Equipment Code:#:ASC:#:OBJ_CODE".
			// SortOrderAdapter and OrderByOnItemClickListener split these entries again.
			if (item.getItemId() == R.id.equip_sort) {
				bSortOrderClicked = true;
				View menuView = findViewById(R.id.equip_sort);
				int[] location = new int[2];
				menuView.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				ArrayList<String> vOrderByList = new ArrayList<String>();
				String vWorkOrderOption = GenericUtility
						.getString("Equipment Code");
				String vEquipmentOption = GenericUtility.getString("Equipment Description");
				vOrderByList.add("Sort By");
				vOrderByList.add(String.format("%s:#:%s:#:%s", vWorkOrderOption, "ASC", "OBJ_CODE"));
				vOrderByList.add(String.format("%s:#:%s:#:%s", vWorkOrderOption, "DESC", "OBJ_CODE"));
				vOrderByList.add(String.format("%s:#:%s:#:%s", vEquipmentOption, "ASC", "OBJ_DESC"));
				vOrderByList.add(String.format("%s:#:%s:#:%s", vEquipmentOption, "DESC", "OBJ_DESC"));
				mOrderByPopupWindow = OrderByPopupWindow(vOrderByList);
				// Placed at the sort icon's x, with the action bar height added to the icon's y.
				mOrderByPopupWindow.showAtLocation((View) findViewById(R.id.content_frame),
						Gravity.TOP, x, getActionBarHeight() + y);
				invalidateOptionsMenu();
				return true;
			} 
			return super.onOptionsItemSelected(item);
		} 
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Falls back to 40 dp in pixels when reading the action bar throws, for example when
	 * getActionBar returns null.
	 */
	private int getActionBarHeight() {
		int actionBarHeight;
		try
		{
			ActionBar ab = getActionBar();
			actionBarHeight = ab.getHeight();
		}
		catch(Exception e)
		{
			actionBarHeight = (int) GenericUtility.convertDpToPixel(40, this);
			e.printStackTrace();

		}
		return actionBarHeight ;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.equip_options, menu);
		// The search action view is set up here because it exists only after the menu is inflated;
		// hideKeyboard and notifyScannerInput both go through mSearchItem.
		mSearchItem = menu.findItem(R.id.menu_search);
		mSearchItem.setTitle(GenericUtility.getString("Search"));
		setSearchtext(mSearchItem);

		/*---------------- To launch add equipment --------------------*/
		getParent();
		MenuItem vEquipAddItem = menu.findItem(R.id.equip_add);	
		// Asks EquipmentPermissionController whether equipment may be inserted; on refusal it
		// shows the returned message, otherwise it opens EAMBaseDialogActivity in add mode with
		// the edit fragment tag. Returning false lets the normal menu dispatch run as well.
		vEquipAddItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			public boolean onMenuItemClick(MenuItem itm) {
				Intent vIntent = new Intent(mRootActivity, EAMBaseDialogActivity.class);							
				StringBuilder vErrorMessage = new StringBuilder();
				R5OBJECTS vObject = (R5OBJECTS) vIntent.getSerializableExtra("R5OBJECTS");
				PermissionsController vPermissionController = new EquipmentPermissionController(vObject);
				Boolean vCanInsert = vPermissionController.canInsert(FunctionType.EQUIPMENT, vErrorMessage);
				
				if(!vCanInsert){
					DialogUtility.showAlertDialog(mRootActivity, vErrorMessage.toString(),GenericUtility.getString("OK"),GenericUtility.getString("EAM Mobile"));
				}else{
					vIntent.putExtra("isAddMode", Boolean.TRUE);
					vIntent.putExtra("FRAGMENT_TAG", "EquipmentEditFragment");
					startActivity(vIntent);}
				
				return false;
			}});

		// pMenu must be set before setSortIcon, which looks up the sort item in it.
		pMenu = menu;
		setSortIcon();


		return super.onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Any user touch should trigger this event. Capture it and touch the
	 * session so that next time user is asked to login again when session
	 * timeout
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		getApp().touch();
	}

	// The search is run when the user hits enter, not on every text change.
	private void setSearchtext(MenuItem searchItem) {

		// Hide the second row of the search layout on phones
		LinearLayout vLlayout = (LinearLayout) searchItem.getActionView();
		// The second row of the search layout is hidden unless GenericUtility.isTablet reports a
		// tablet.
		LinearLayout vLl2 = (LinearLayout) vLlayout.findViewById(R.id.ll2);
		if (!GenericUtility.isTablet(this)) {
			vLl2.setVisibility(View.GONE);
		}


		EditText vEditText = (EditText) vLlayout.findViewById(R.id.etSearch);
		String hint = GenericUtility.getString("Search Equipment");
		vEditText.setHint(hint);
		ImageButton ibScan = (ImageButton) vLlayout.findViewById(R.id.ibScan);

		vEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the record has changed, every key press in the search box opens the dialog
				// and is swallowed, so the text cannot be edited.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (Utility.getSession().isRecordChanged) {
						// Check with user:Record has been modified
						showAlertDialogForRecordChange();
						return true;

					} 
					else{
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							if (Utility.getSession().isRecordChanged) {
							// Check with user:Record has been modified. Continue?
							showAlertDialogForRecordChange();
							return true;

						} 
							String sCondition = null;
							if (vEditText.getText() != null)
								sCondition = vEditText.getText().toString();

						// Only new, non-blank text starts a search: entering "PUMP" twice loads
						// once. Blank text clears the filter and reloads everything, and
						// bSearchItemCollapsed lets ShowEquipList highlight the session record
						// again.
						if (!GenericUtility.isStringBlank(sCondition)
								&& !sCondition.equals(mSearchTxt)) {
							mSearchTxt = sCondition;
							
							clearEquipList();
							GetEquipList();
						} else if (GenericUtility.isStringBlank(sCondition)) {
							// An empty search string reloads the
							// unfiltered list.
							mSearchTxt = null;
							clearEquipList();
							bSearchItemCollapsed = true;
							GetEquipList();
							vEditText.setText("");
						}
						// Enter is always consumed and closes the keyboard, whether or not a
						// reload started.
						vEditText.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(vEditText.getWindowToken(),
								0);
						return true;
						}
					}
				}
				// Key-up events and key-downs other than Enter fall through to the EditText.
				return false;
			}
		});

		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {				
				// Called when the action expand.

				LinearLayout lllayout = (LinearLayout) item.getActionView();
				// Acts only on the first expansion after a collapse: it focuses the field and
				// forces the keyboard open.
				if (bSearchItemCollapsed) {
					bSearchItemCollapsed = false;
					bSearchClicked = true;
					final EditText editText = (EditText) lllayout.findViewById(R.id.etSearch);
					editText.requestFocus();
					// Open the keyboard automatically
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
				}				
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Called when the action collapse.
				if (Utility.getSession().isRecordChanged) {
					return true;
				}
				else {
					// Collapsing drops the filter and reloads the full list from position 1.
					mSearchTxt = null;
					clearEquipList();
					bSearchItemCollapsed = true;
					Variables.REC_POS_WO_EQUIP = 1;
					GetEquipList();
				}

				vEditText.clearFocus();
				vEditText.setText("");
				hideKeyboard();
				return true;
			}
		});

		// Code to handle the scan button
		if (Flags.ISCAMERAEXISTS) 			{

			ibScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utility.getSession().isRecordChanged) {
						//  record has been modified. save?
						showAlertDialogForRecordChange();

					} else {
						hideKeyboard();
						ScannerActivity.mDelegate = EquipmentListActivity.this;
						Intent i = new Intent(EquipmentListActivity.this,ScannerActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				}
			});
		}
		else {
			ibScan.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing until the options menu has created mSearchItem.
	 */
	private void hideKeyboard() {
		if(mSearchItem!=null){
			LinearLayout lllayout = (LinearLayout) mSearchItem.getActionView();
			EditText vEditText = (EditText) lllayout.findViewById(R.id.etSearch);         
			vEditText.clearFocus();
			InputMethodManager vImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			vImm.hideSoftInputFromWindow(vEditText.getWindowToken(), 0);
		}
	}

	private void refreshList() {
		refrshEquiplist();
	}

	/**
	 * Acts only when the record has changed; it stores the fragment for the Yes handler and opens
	 * the dialog.
	 */
	private void showFragment(Fragment fragment) {
		if (Utility.getSession().isRecordChanged) {
			mSelectedFrgmt = (EAMBaseFragment) fragment;
			showAlertDialogForRecordChange();			
		} 
	}

	/**
	 * Scans the grid rows in order for a matching OBJ_CODE and returns the 0-based row index, or
	 * -1 when there is no grid or no match. For codes A, B, C, "C" gives 2.
	 */
	private Integer getEquipListIndxwNum(String EquipNum) {
		Integer vEquipIndx = 0;
		Boolean bEquipFound = false;
		if (mEquipPulltoRefreshList.getGridData() != null) {
			for (int i = 0; i < mEquipPulltoRefreshList.getGridData().fieldValues.size(); i++) {

				if (mEquipPulltoRefreshList.getGridData().
						getFieldAsString("OBJ_CODE", i).equals(EquipNum)) {
					bEquipFound = true;
					break;
				}

				vEquipIndx = vEquipIndx + 1;
			}

			if (bEquipFound == false)
				vEquipIndx = -1;

		} else {
			vEquipIndx = -1;
		}

		return vEquipIndx;
	}

	@Override
	public void notifyScannerInput(String cntrName, String[] retVal) {
		if (retVal.length > 0) {

			String retrievedVal = retVal[0];
			LinearLayout lllayout = (LinearLayout) mSearchItem.getActionView();
			final EditText editText = (EditText) lllayout.findViewById(R.id.etSearch);
			editText.setText(retrievedVal);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);

			if (!GenericUtility.isStringBlank(retrievedVal)
					&& !retrievedVal.equals(mSearchTxt)) {
				mSearchTxt = retrievedVal;
				clearEquipList();
				GetEquipList();
			}
		}
	}

	// Show dialog box asking user whether to continue and lose the changes
	private void showAlertDialogForRecordChange() {


		// Only asks the question; which action follows a Yes depends on the flag the caller set
		// before calling this method.
		String msg = GenericUtility
				.getString("Record has been changed. Select Yes to continue and the changes will be lost. Select No to stay on the screen.");
		String title = GenericUtility
				.getString("EAM Mobile");
		String yes = GenericUtility.getString("Yes");
		String no = GenericUtility.getString("No");

		AlertDialog.Builder vAdb = new AlertDialog.Builder(this);
		AlertDialog vAd = vAdb.create();
		vAd.setMessage(msg);
		vAd.setTitle(title);
		vAd.setIcon(android.R.drawable.ic_dialog_alert);

		// Yes Button.
		vAd.setButton(DialogInterface.BUTTON_POSITIVE, yes,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				onDialogYESClick();
			}
		});

		// No Button.
		vAd.setButton(DialogInterface.BUTTON_NEGATIVE, no,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				onDialogNOClick();
			}
		});

		vAd.show();

	}

	// Event handler when Yes is clicked. The changes are discarded and the
	// pending action is carried out.
	private void onDialogYESClick() {

		// Clears the change flag first, so the action that follows, such as the sort reload, is
		// not stopped by the dialog again.
		Utility.getSession().setisRecordChanged(false);

		// Only the first set flag is acted on, checked in the order map, search, home, sort, then
		// fragment; all flags are cleared afterwards.
		if (bmapClicked) {
			bmapClicked = false;

		}

		else if (bSearchClicked) {
			finish();
		}
		else if(bHomeClicked){
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}

		else if (bSortOrderClicked) {
			// A new listener instance is used only to reach orderBySortColumn, with the tag saved
			// in mSortByOption when the row was tapped.
			OrderByOnItemClickListener vOrderByOnItemClickListener = new OrderByOnItemClickListener();
			vOrderByOnItemClickListener.orderBySortColumn(mSortByOption);
			mSortByOption = null;
		}
		else {
			showFragment(mSelectedFrgmt);
		}
		bHomeClicked = false;
		bmapClicked = false;
		bSearchClicked = false;
		bSortOrderClicked = false;

	}

	// Event handler when No is clicked. Focus will come back to where it was
	// left.
	private void onDialogNOClick() {
		// A No discards the pending action and leaves the screen as it was.
		bHomeClicked = false;
		bmapClicked = false;
		bSearchClicked = false;
		bSortOrderClicked = false;
	}

	/**
	 * The list shows SortOrderAdapter rows inside a focusable popup; its 250 dp width is converted
	 * to pixels with the display density.
	 */
	private PopupWindow OrderByPopupWindow(ArrayList<String> pOrderByOptions) {
		PopupWindow vOrderByPopupWindow = new PopupWindow(this);
		ListView vOrderByListView = new ListView(this);
		vOrderByListView.setAdapter(SortOrderAdapter(pOrderByOptions, this));
		vOrderByListView
		.setOnItemClickListener(new OrderByOnItemClickListener());
		vOrderByPopupWindow.setFocusable(true);
		int vWidth = 250;
		vWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				(float) vWidth,
				getApplicationContext().getResources().getDisplayMetrics());
		vOrderByPopupWindow.setWidth(vWidth);
		vOrderByPopupWindow
		.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
		vOrderByPopupWindow.setContentView(vOrderByListView);
		return vOrderByPopupWindow;
	}


	/**
	 * The saved value looks like "DESC:#:OBJ_DESC"; the default "0" has no "DESC", so the
	 * ascending icon shows until a sort is chosen.
	 */
	private void setSortIcon() {
		MenuItem item = pMenu.findItem(R.id.equip_sort);
		// check selected Sort order and set icon
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String sortBy = pref.getString(
				"EQUIPMENTSORTBY", "0");

		if (sortBy.contains("DESC")) {
			item.setIcon(R.drawable.ic_sort_desc);
		} else {
			item.setIcon(R.drawable.ic_sort_asc);
		}
	}

	@SuppressLint("ViewHolder")
	private ArrayAdapter<String> SortOrderAdapter(
			ArrayList<String> pOrderByOptions, final Activity context) {
		// Every row is inflated fresh, ignoring convertView, and the "ViewHolder" lint warning is
		// suppressed for this.
		ArrayAdapter<String> vAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pOrderByOptions ) {
			@SuppressLint("InflateParams")
			@NonNull public View getView(int position, View convertView, @NonNull ViewGroup parent) {

				LayoutInflater inflater = context.getLayoutInflater();
				View vRowView = inflater.inflate(R.layout.order_by_list_item,
						null, true);

				ImageView vSelIconImageView = (ImageView) vRowView
						.findViewById(R.id.imgSortSelectedIcon);
				TextView vSortByColumnTextView = (TextView) vRowView
						.findViewById(R.id.txtSortBy);
				ImageView vSortIconImageView = (ImageView) vRowView
						.findViewById(R.id.imgSortIcon);
				TextView vPageTitleView = (TextView) vRowView
						.findViewById(R.id.tvPageTitle);
				LinearLayout vLinearLayout = (LinearLayout) vRowView
						.findViewById(R.id.llOrderByListItem);
				// Position 0 is drawn as the "Sort By" header, with only its title visible;
				// OrderByOnItemClickListener uses that visible title to ignore taps on it.
				if (position == 0) {
					vLinearLayout.setBackgroundColor(ContextCompat
							.getColor(context, R.color.eamheader_background));
					vPageTitleView.setText(GenericUtility.getString("Sort By"));
					vPageTitleView.setTextSize(18.0F);
					vPageTitleView.setPadding(10, 10, 10, 10);
					vPageTitleView.setVisibility(View.VISIBLE);
					vSortByColumnTextView.setVisibility(View.GONE);
					vSortIconImageView.setVisibility(View.GONE);
					vSelIconImageView.setVisibility(View.GONE);
				} else {
					vLinearLayout.setBackgroundColor(ContextCompat
							.getColor(context, R.color.white));
					vPageTitleView.setVisibility(View.GONE);
					
					String vItem = getItem(position);
					// "Equipment Code:#:ASC:#:OBJ_CODE" splits into the label "Equipment Code" and
					// the tag "ASC:#:OBJ_CODE". The tag has the same form as the saved preference,
					// so an equal value marks the row currently in use.
					String[] vItemArr = (vItem != null ) ? vItem.split(":#:") : new String[0];
					String vText = vItemArr[0];
					String vId = String.format("%s:#:%s",
							vItemArr[1], vItemArr[2]);
					
					vRowView.setBackgroundColor(Color.WHITE);
					vSortByColumnTextView.setText(vText);
					vSortByColumnTextView.setTextSize(18.0F);
					vSortByColumnTextView.setPadding(10, 10, 10, 10);
					vSortByColumnTextView.setTag(vId);
					vSortByColumnTextView.setTextColor(Color.BLACK);
					if (GenericUtility.isStringEqual(
							"ASC", vItemArr[1]))
						vSortIconImageView
						.setImageResource(R.drawable.ic_sort_asc);
					else
						vSortIconImageView
						.setImageResource(R.drawable.ic_sort_desc);

					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(context);

					String sortBy = pref.getString(
							"EQUIPMENTSORTBY", "0");
					if (sortBy.equals(vId)) {
						vSelIconImageView.setVisibility(View.VISIBLE);
					} else {
						vSelIconImageView.setVisibility(View.GONE);
					}
				}
				return vRowView;
			}          
		};
		return vAdapter;

	}

	private void setControlEvents() {
		// A pull clears the list and asks the current controller for a refresh of the same search,
		// after stamping the refresh header with the current date and time.
		mEquipPulltoRefreshList
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<listview_custom> refreshView) {
						String label = DateUtils.formatDateTime(
								Utility.sharedContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						clearEquipList();
						// Paging restarts at 1 so the refreshed list begins again from the first
						// page.
						Variables.REC_POS_WO_EQUIP = 1;
						((EquipDataController) mDataController).refreshEquipList(mSearchTxt);
					}
				});

			mEquipPulltoRefreshList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// Ignore a repeated click on the same row within a second
						if (mLastClickTime != null
								&& (SystemClock.elapsedRealtime() - mLastClickTime) < 1000
								&& mSelectedIndex == position) {
							Log.d("Dupilcate Cllcks", "Ignored duplicate clicks");
							return;
						}
						// Time and position are recorded only for taps that pass the duplicate
						// check.
						mLastClickTime = SystemClock.elapsedRealtime();
						mSelectedIndex = position;

						// Sets shared flags for the screen opened next: edit mode on, add mode
						// off, menu enabled.
						Flags.EQUIP_EDIT = true;
						Flags.isAddMode = false;
						Flags.EQUIP_ENAB_MENU= true;
						((listview_custom) parent).setList_sel_indx(position -1);
						// getting Equip Num of the selected Equipment
						String vEquipmentCode = ((listview_custom) parent).
								gridData.getFieldAsString("OBJ_CODE", position -1);
						String vEquipmentORG = ((listview_custom) parent).
								gridData.getFieldAsString("OBJ_ORG", position -1);
						String vEquipmentDESC = ((listview_custom) parent).
								gridData.getFieldAsString("OBJ_DESC", position -1);
						String vEquipmentOBRTYPE = ((listview_custom) parent).
								gridData.getFieldAsString("OBJ_OBRTYPE", position -1);
						
						// launch Equipment view with extras including EquipmentId
		
						Intent vIntent = new Intent(EquipmentListActivity.this,EquipmentViewActivity.class);						
						vIntent.putExtra("SCREEN_NAME", FunctionType.EQUIPMENT);
				    	vIntent.putExtra("OBJ_CODE", vEquipmentCode);
						vIntent.putExtra("OBJ_ORG", vEquipmentORG);
						vIntent.putExtra("OBJ_DESC", vEquipmentDESC);
						vIntent.putExtra("OBJ_OBRTYPE", vEquipmentOBRTYPE);
					
						startActivity(vIntent);
						((listview_custom) parent).refreshList();
					}
				});

			// Load more asks the same controller for the next page without clearing the list;
			// bIsLoadMoreCalled makes ShowEquipList append the rows.
			mEquipPulltoRefreshList.getBtn().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								((EquipDataController) mDataController).getEquipList(mSearchTxt);
								bIsLoadMoreCalled = true;
								
						}
					});

		}

		/**
		 * Binds one page of results. A fresh load gets a new adapter and a load-more page is
		 * appended. It then works out which row holds the session's current record, highlights
		 * that row, shows load-more according to gridData.moreData and ends the pull animation.
		 */
		private void ShowEquipList(GridData gridData)
		{
			Adapter vAdapter = mEquipPulltoRefreshList.getAdapter();
			// The stored grid is replaced by this page, so getEquipListIndxwNum below searches
			// only the rows just received.
			mEquipPulltoRefreshList.setGridData(gridData);
			if(!bIsLoadMoreCalled) { 
				setListViewAdapter(gridData);
			} else {
				((ListViewCustomAdapter)vAdapter).appendData(getListData(gridData));
				mEquipPulltoRefreshList.refreshList();
			}
			Integer Index = -1;
			String vEquipNum = (Utility.getSession().getR5objects() != null)
					? Utility.getSession().getR5objects().OBJ_CODE : null;

			// Outside a search, if the session record is missing from this page,
			// bSearchItemCollapsed is cleared, and that stops the setModel call further down.
			if (bSearchItemCollapsed	&& !GenericUtility.isStringBlank(vEquipNum))	{
				Integer ListIndex = getEquipListIndxwNum(vEquipNum);
				if  (ListIndex != -1 ) {
					Index = ListIndex;					
				}else{
					bSearchItemCollapsed = false;
				}
			}
			
			if (!GenericUtility.isStringBlank(vEquipNum))	{
				Integer vListIndex = getEquipListIndxwNum(vEquipNum);
				mEquipPulltoRefreshList.setList_sel_indx(vListIndex);					
			}

			mEquipPulltoRefreshList.refreshList();
			mEquipPulltoRefreshList.setBtnVisibility(gridData.moreData);
			mEquipPulltoRefreshList.onRefreshComplete();
			Flags.EQUIP_ENAB_MENU = true;
			//Call getDefault task
			if (bGetEquipDef)
			{
				bGetEquipDef = false;
				getEquipmentDefault();
			}
			else
			{
				if (bSearchItemCollapsed &&
						gridData.fieldValues.size()>0) {
					((EquipDataController) mDataController).setModel(gridData,Index+1);	
					mEquipPulltoRefreshList.refreshList();
				}
				else if (gridData.fieldValues.size()==0) {
					Flags.EQUIP_ENAB_MENU = false;
				}

				// Cleared after one load, so later loads skip setModel until a collapse or blank
				// search sets it again.
				if (bSearchItemCollapsed == true) {
					bSearchItemCollapsed = false;
				}

				// Only a full load scrolls to the highlighted row; a load-more page keeps the
				// scroll position and resets the flag.
				if(!bIsLoadMoreCalled){
					if(mEquipPulltoRefreshList.getList_sel_indx()!=-1){
						mEquipPulltoRefreshList.setSelection(mEquipPulltoRefreshList.getList_sel_indx());
					}
				}else{
					bIsLoadMoreCalled = false;
				}
				invalidateOptionsMenu();
			}

		}


		/**
		 * Builds the adapter from the grid and overrides getView to colour the row whose position
		 * equals the list's selected index. Its field views come from the ScreenRenderer that
		 * mScreenRendererHashMap holds for the row view.
		 */
		private void setListViewAdapter(GridData gridData)
		{
			ListViewCustomAdapter adapter = new ListViewCustomAdapter(EquipmentListActivity.this, mObserver,
					getListData(gridData), "EquipmentListViewCell") {
				@Override
				@NonNull
				public View getView(int pPosition, View convertView, @NonNull ViewGroup parent)
				{
					final View vView = super.getView(pPosition, convertView, parent);
					final ScreenRenderer screenRenderer = mScreenRendererHashMap.get(vView);

					TextView vOBJ_CODE = (TextView) screenRenderer.getField("OBJ_CODE");
					TextView vOBJ_DESC = (TextView) screenRenderer.getField("OBJ_DESC");
					TextView vOBJ_STATUS_DESC = (TextView) screenRenderer.getField("OBJ_STATUS_DESC");
					TextView vOBJ_OBTYPE_DESC = (TextView) screenRenderer.getField("OBJ_OBTYPE_DESC");
					TextView vOBJ_MRC = (TextView) screenRenderer.getField("OBJ_MRC");

					if (pPosition == ((listview_custom) parent)
						.getList_sel_indx()) {
					vView.setSelected(true);
					vView.setPressed(true);
					vView.setBackgroundColor(ContextCompat.getColor(EquipmentListActivity.this,R.color.listViewCellHilited));
					int seletectTextColor = ContextCompat.getColor(EquipmentListActivity.this,R.color.listViewTextSelected);
					vOBJ_CODE.setTextColor(seletectTextColor);
					vOBJ_DESC.setTextColor(seletectTextColor);
					vOBJ_STATUS_DESC.setTextColor(seletectTextColor);
					vOBJ_OBTYPE_DESC.setTextColor(seletectTextColor);
					vOBJ_MRC.setTextColor(seletectTextColor);
				} else {
					vView.setBackgroundColor(ContextCompat.getColor(EquipmentListActivity.this,R.color.white));
					int vTextColor = ContextCompat.getColor(EquipmentListActivity.this,R.color.inforGrayNRV);
					int vDescTextColor = ContextCompat.getColor(EquipmentListActivity.this,R.color.inforBlue4);
					vOBJ_CODE.setTextColor(vDescTextColor);
					vOBJ_DESC.setTextColor(vDescTextColor);
					vOBJ_STATUS_DESC.setTextColor(vTextColor);
					vOBJ_OBTYPE_DESC.setTextColor(vTextColor);
					vOBJ_MRC.setTextColor(vTextColor);
				}

				return vView;
			}
			};
			mEquipPulltoRefreshList.setAdapter(adapter);


		}

	public void ShowEquipList(NotificationData pData) {
		// Three cases: rows are shown with the empty message hidden, and an empty grid is shown
		// with the message visible. When fieldValues is null, only an alert appears, with
		// load-more hidden and the pull animation stopped.
		GridData vGridData = (GridData)pData.userInfo.get("GridData");;
		if (vGridData.fieldValues != null && vGridData.fieldValues.size() > 0 ) {
			ShowEquipList(vGridData);
			ShowEmptyMsg(false);
		} else if (vGridData.fieldValues != null && vGridData.fieldValues.size() == 0) {
			Flags.EQUIP_ENAB_MENU = false;
			ShowEquipList(vGridData);
			ShowEmptyMsg(true);
		} else {
			Flags.EQUIP_ENAB_MENU = false;
			mEquipPulltoRefreshList.setBtnVisibility(false);
			mEquipPulltoRefreshList.onRefreshComplete();
			Utility.currentActivity.showAlertBox(GenericUtility.getString("No Equipment Found"));
		}
		Utility.currentActivity.invalidateOptionsMenu();
		hideKeyboard();
	}

	//Show or hide the message in ui
	private void ShowEmptyMsg(boolean showMsgBool){
		if (showMsgBool == true) {
			mEmptyTextView.setVisibility(View.VISIBLE);
		} else {
			mEmptyTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onCreate fetches nothing, this is also the first load; it runs again whenever
		// the screen comes back, for example after the view or add screens.
		refreshList();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Padding depends on orientation, so it is recalculated when the configuration changes.
		setScreenSize();
	}

	private void setScreenSize()
	{
		int vSideMargin, vTopMargin;
		final int vPortrait = android.content.res.Configuration.ORIENTATION_PORTRAIT;
		int display_mode = getResources().getConfiguration().orientation;

		// Non-phone builds pass 100 (portrait) or 200 (landscape) for the sides and 1 for the top
		// through ScreenRenderUtility.convertToDp; phone builds pass 10 and 2. The soft keyboard
		// is also kept hidden when the window opens.
		if (!Flags.ISPHONEAPP)
		{
			if (display_mode == vPortrait)
				vSideMargin = ScreenRenderUtility.convertToDp(this, 100);
			else
				vSideMargin = ScreenRenderUtility.convertToDp(this, 200);
			vTopMargin = ScreenRenderUtility.convertToDp(this, 1);
		}
		else
		{
			vSideMargin = ScreenRenderUtility.convertToDp(this, 10);
			vTopMargin = ScreenRenderUtility.convertToDp(this, 2);
		}

		LinearLayout vLayout = (LinearLayout)findViewById(R.id.llEquipList);
		vLayout.setPadding(vSideMargin, vTopMargin, vSideMargin, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Handles taps in the sort popup and applies a sort once there are no unsaved changes, or
	 * after a Yes in the dialog.
	 */
	public class OrderByOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			TextView vPageTitleView = (TextView) v.findViewById(R.id.tvPageTitle);
			// The header row is the only one with a visible title, so taps on it are ignored.
			if (vPageTitleView.getVisibility() != View.GONE)
				return;
			TextView txtSortBy = (TextView) v
					.findViewById(R.id.txtSortBy);
			// The tag is the "direction:#:column" string set in SortOrderAdapter, kept in the
			// field so the Yes handler can use it.
			mSortByOption = txtSortBy.getTag().toString();

			if (Utility.getSession().isRecordChanged) {
				// Check with user:Record has been modified
				showAlertDialogForRecordChange();
			} else {
				orderBySortColumn(mSortByOption);
			}

		}

		/**
		 * Saves the choice, updates the menu icon, closes the popup and reloads the list from the
		 * start. It needs mOrderByPopupWindow, which is set when the sort menu is opened.
		 */
		private void orderBySortColumn(String vSelectedSortOrder) {
			SharedPreferences vPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor vEdit = vPreferences.edit();
			vEdit.putString("EQUIPMENTSORTBY", vSelectedSortOrder);
			vEdit.apply();
			setSortIcon();
			mOrderByPopupWindow.dismiss();
			// Refresh Equipment List
			refreshList();
		}
	}
	

	/**
	 * Blanks the controller's objOBRType before asking it for the equipment defaults.
	 */
	private void getEquipmentDefault()	{
		EquipDataController vEquipDataController = ((EquipDataController)mDataController);
		vEquipDataController.objOBRType = "";
		vEquipDataController.getEquipmentDefault();
	}
}
