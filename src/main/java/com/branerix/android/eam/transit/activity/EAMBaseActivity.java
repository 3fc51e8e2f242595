/*
 * Base activity that app screens extend. It keeps Utility.currentActivity pointed at the screen
 * most recently created or resumed, finishes itself when a logout broadcast arrives, and wraps
 * progress dialogs so that the application timer pauses while one is shown. It also builds a
 * navigation drawer from a static menu catalog shared by every instance. Drawer clicks go through
 * openNavItem to openExecuteNavItem, which checks permissions, starts the target screen, saves it
 * as the last screen, and then either finishes this screen or closes the drawer. Operator
 * Checklist instead waits for an async ConnectionCheck, which calls back into connectionCheck.
 */
package com.branerix.android.eam.transit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.UploadHelper;
import com.branerix.android.eam.common.utils.ConnectionCheck;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.common.utils.SQLUtility;
import com.branerix.android.eam.transit.EAMAndroidApplication;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.adapter.NavDrawerListAdapter;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;
import com.branerix.android.eam.transit.custom.NavDrawerItem;
import com.branerix.android.eam.transit.custom.notificationControl;
import com.branerix.android.eam.transit.gcm.GCMNotificationIntentService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements ConnectionHandler so that a ConnectionCheck whose observer is this activity can
 * report its result through connectionCheck.
 */
@SuppressLint("Registered")
public class EAMBaseActivity extends Activity implements ConnectionHandler{
	
	public String[] layers;
	private static final String TAG = EAMBaseActivity.class.getName();
	public EAMBaseController mDataController;
	public String ScreenID;
	public DrawerLayout mDrawerLayout;
	public ListView mDrawerList;
	protected ActionBarDrawerToggle mDrawerToggle;
	/**
	 * The drawer panel whose open state onPrepareOptionsMenu tests to hide or show the action bar
	 * items.
	 */
	protected View mDrawerView;
	/**
	 * Holds the action bar title while the drawer is open, so the title can be restored when the
	 * drawer closes.
	 */
	protected String mActivityTitle;
	
	/**
	 * These three are static, so every instance of every subclass shares them. They are built once
	 * by setupDrawerItem while mDrawerItems is null, which means clearMenu or addMenuItem in one
	 * screen changes the drawer seen by later screens.
	 */
	protected static ArrayList<NavDrawerItem> mDrawerItems;
	/**
	 * Maps a drawer display position to an ITEM_NO_ item number, which is an index into
	 * mAllMenuItems.
	 */
	protected static HashMap<Integer, Integer> mMenuMapping;
	protected static NavDrawerItem[] mAllMenuItems;
	
	/**
	 * Null means no dialog is held; the one-argument showHideProgress only creates a dialog while
	 * this is null.
	 */
	public ProgressDialog mProgress;
	protected BroadcastReceiver receiver;
	
	/**
	 * Values 0 to 10 index mAllMenuItems, select the cases of openExecuteNavItem, and are the
	 * values stored as the last screen.
	 */
	final int ITEM_NO_WR = 0;
	final int ITEM_NO_WO = 1;
	final int ITEM_NO_EQUIP = 2;
	final int ITEM_NO_ASSETINV = 3;
	final int ITEM_NO_HOURSWORKED = 4;
	final int ITEM_NO_CHECKLIST = 5;
	final int ITEM_NO_GIS = 6;
	final int ITEM_NO_BREADCRUMBS = 7;
	final int ITEM_NO_PHYSICALINV = 8;
	final int ITEM_NO_OPERATORCHECKLIST = 9;
	final int ITEM_NO_SETTINGS = 10;
	/**
	 * Has no slot in mAllMenuItems (length 11), so it is valid for openExecuteNavItem but would
	 * throw ArrayIndexOutOfBoundsException in addMenuItem.
	 */
	final int ITEM_NO_SYNCDATA = 101;
	
	/**
	 * Request code matched in onActivityResult for the profile image pick.
	 */
	protected static final int REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static reference read by showHideProgress, saveToFileFromURI and connectionCheck; it is
		// set again in onResume so it follows the foreground screen.
		Utility.currentActivity = this;
		
		// finish this activity when a logout is broadcast
         IntentFilter intentFilter = new IntentFilter();  
         // Only intents broadcast with exactly this action string reach the receiver.
         intentFilter.addAction("com.package.ACTION_LOGOUT");  
         receiver = new BroadcastReceiver() {  
             @Override  
             public void onReceive(Context context, Intent intent) {  
                 Log.d("onReceive","Logout in progress"); 
                 finish();//Finish current activity  
             }  
         };
         
         // Registered for the whole life of the activity and unregistered in onDestroy.
         registerReceiver(receiver, intentFilter);
         // Only the launch intent is checked here; intents delivered later are handled in
         // onNewIntent.
         clearNotificationMessages(getIntent());
	}
	
	@Override
    protected void onResume() {    
        // Resets the shared record-changed flag every time a screen returns to the foreground.
        SessionData.getInstance().isRecordChanged = false;
        super.onResume();    
        Utility.currentActivity = this;
    }

	/**
	 * Initialize options menu.
	 *  
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
    protected void onDestroy() {
		if (receiver != null){
			try {
				// Any exception is swallowed, for example IllegalArgumentException when the
				// receiver is no longer registered, so teardown always reaches super.onDestroy.
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
        super.onDestroy();
    }
	
	/**
	 * The cast throws ClassCastException unless the application object is an
	 * EAMAndroidApplication.
	 */
	public EAMAndroidApplication getApp() {
		final Application App = this.getApplication();
		return (EAMAndroidApplication) App;
	}
	
	/**
	 * Instrumentation.sendKeyDownUpSync may not be called on the main thread, so the back key is
	 * injected from a new thread and is processed as if the user had pressed Back.
	 */
	protected void sendBackButton(){
		    new Thread(new Runnable() {
		        public void run() {
		            Instrumentation m_Instrumentation = new Instrumentation();
		            m_Instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
		        }
		   }).start();
	}
	
	/**
	 * Showing pauses the application timer and hiding restarts it, except when the current
	 * activity's class name contains LogInActivity or TimeOutActivity. Repeated shows reuse the
	 * held dialog, and the timer is restarted only when a held dialog is actually dismissed.
	 */
	public void showHideProgress(boolean showDialog){		
		if (showDialog) {	
			// The check uses the class of Utility.currentActivity, which may differ from this, and
			// matches a substring of the text "class <full name>".
			if(Utility.currentActivity.getClass().toString().contains("LogInActivity")||
			   Utility.currentActivity.getClass().toString().contains("TimeOutActivity"))
				{}
			else
				getApp().stopTimer();

			String Title = GenericUtility.getString("Please wait...");
			if(mProgress==null){
				mProgress = DialogUtility.showProgressDialog(this,Title);
			}
		} else {
			if(mProgress!=null){
				if(Utility.currentActivity.getClass().toString().contains("LogInActivity")||Utility.currentActivity.getClass().toString().contains("TimeOutActivity"))
					{}
				else
					getApp().startTimer();
				mProgress.dismiss();
				mProgress = null;
			}
		}
	} 
	
	/**
	 * Unlike the one-argument overload, showing always creates a new dialog and overwrites
	 * mProgress. Hiding dismisses the dialog but leaves the field set, so a later
	 * showHideProgress(true) without a message creates nothing until the one-argument hide clears
	 * it.
	 */
	public void showHideProgress(boolean showDialog, String message){		
		if (showDialog) {
			if(Utility.currentActivity.getClass().toString().contains("LogInActivity")||Utility.currentActivity.getClass().toString().contains("TimeOutActivity"))
			{}
		else
			getApp().stopTimer();
			mProgress = DialogUtility.showProgressDialog(this, message);
		} else {
			if(mProgress!=null){
				if(Utility.currentActivity.getClass().toString().contains("LogInActivity")||Utility.currentActivity.getClass().toString().contains("TimeOutActivity"))
				{}
			else
				getApp().startTimer();
				mProgress.dismiss();
			}
		}
	}
	
	/**
	 * Same timer handling, using the data-population dialog. A null showDialog throws
	 * NullPointerException on unboxing.
	 */
	public void showHideProgresswMsg(Boolean showDialog, String Msg) {
		if (showDialog ) {
			if(Utility.currentActivity.getClass().toString().contains("LogInActivity")||Utility.currentActivity.getClass().toString().contains("TimeOutActivity"))
			{}
			else
				getApp().stopTimer();
			mProgress = DialogUtility.showDataPopulationDialog(this, Msg);
			
		} else {
			if (mProgress != null) {
				
				
				if(Utility.currentActivity.getClass().toString().contains("LogInActivity")||Utility.currentActivity.getClass().toString().contains("TimeOutActivity"))
				{}
			else
				getApp().startTimer();
				mProgress.dismiss();
			}
		}
	}
	
	/**
	 * The button text and title are looked up through GenericUtility.getString before the alert is
	 * shown.
	 */
	public void showAlertBox(String msg) {
		String Ok = GenericUtility.getString("OK");		
		String Title= GenericUtility.getString("EAM Mobile");
		DialogUtility.showAlertDialog(this, msg, Ok , Title);
	}
	
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
	}
	
	public void showNotification(String Msg){
		notificationControl ntCntrl = new notificationControl();
		ntCntrl.showNotificationOnActivity(this,Msg);
	}
	
	/**
	 * Builds all eleven catalog entries once, indexed by the ITEM_NO_ constants, but the visible
	 * list starts with Settings only. Subclasses can add entries with addMenuItem afterwards.
	 */
	@SuppressLint("UseSparseArrays")
	protected void setupDrawerItem(){
		if (mDrawerItems == null){
			mAllMenuItems = new NavDrawerItem[11];
			mAllMenuItems[0] = new NavDrawerItem(R.drawable.ic_button_workrequest, "Work Request", true);
			mAllMenuItems[1] = new NavDrawerItem(R.drawable.ic_button_workorder, "Work Order", true);
			mAllMenuItems[2] = new NavDrawerItem(R.drawable.ic_button_equipment, "Equipment", true);
			mAllMenuItems[3] = new NavDrawerItem(R.drawable.ic_button_assetinventory, "Asset Inventory", true);
			mAllMenuItems[4] = new NavDrawerItem(R.drawable.ic_button_hoursworked, "Hours Worked", true);
			mAllMenuItems[5] = new NavDrawerItem(R.drawable.ic_button_checklist, "Checklist", true);
			mAllMenuItems[6] = new NavDrawerItem(R.drawable.ic_button_gis, "GIS", true);
			mAllMenuItems[7] = new NavDrawerItem(R.drawable.ic_button_breadcrumbs, "Breadcrumbs", true);
			mAllMenuItems[8] = new NavDrawerItem(R.drawable.ic_button_physicalinventory, "Physical Inventory", true);
			mAllMenuItems[9] = new NavDrawerItem(R.drawable.ic_button_checklist, "Operator Checklist", true);
			mAllMenuItems[10] = new NavDrawerItem(R.drawable.ic_button_settings, "Settings", true);

			mDrawerItems = new ArrayList<NavDrawerItem>();
			mMenuMapping = new HashMap<Integer, Integer>();

			// Leaves the list as [Settings] with the mapping {0 -> 10}. This runs before
			// setupDrawer sets the adapter, so addMenuItem skips notifying here.
			addMenuItem(ITEM_NO_SETTINGS);
		}
	}
	
	/**
	 * Requires setupDrawerItem to have run first; otherwise both collections are null. After
	 * clearing, the next addMenuItem lands at display position 0.
	 */
	protected void clearMenu(){
		mDrawerItems.clear();
		mMenuMapping.clear();
	}
	/**
	 * Appends the catalog entry and maps its new display position to itemNum. Example: starting
	 * from [Settings], addMenuItem(ITEM_NO_WO) gives position 1 -> 1, and then ITEM_NO_EQUIP gives
	 * 2 -> 2. Adding the same item twice gives two positions that map to it. itemNum must be 0 to
	 * 10, and mDrawerList must already be assigned.
	 */
	protected void addMenuItem(int itemNum){

		mDrawerItems.add(mAllMenuItems[itemNum]);
		int displayNum = mDrawerItems.size() -1;
		mMenuMapping.put(displayNum, itemNum);
		if (mDrawerList.getAdapter() != null)
			((BaseAdapter)mDrawerList.getAdapter()).notifyDataSetChanged();
	}
	

	/**
	 * itemNum here is a display position, not an ITEM_NO_ constant, and out-of-range values are
	 * ignored. The flag is set on the shared catalog object, so it persists for other screens. The
	 * list adapter must already be set.
	 */
	protected void enableDisableDrawerItem(int itemNum, Boolean enabled)
	{
		if (itemNum >=0 && itemNum < mDrawerItems.size())
		{
			NavDrawerItem drawerItem = mDrawerItems.get(itemNum);
			drawerItem.enabled = enabled;
			((BaseAdapter)mDrawerList.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing unless the current layout contains drawer_layout. In that case mDrawerToggle
	 * stays null, and the options-menu, post-create and configuration hooks skip all drawer work.
	 */
	protected void setupDrawer(){

		mDrawerLayout = (DrawerLayout)findViewById (R.id.drawer_layout);
		
		if (mDrawerLayout != null)
		{
			// Uses the drawer icon resource, with 0 for both accessibility description strings.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0,0) {
			             public void onDrawerClosed(View view) {
			                 super.onDrawerClosed(view);
			                 
			                 // Restores the title that was saved when the drawer opened. A blank
			                 // or null saved title falls back to the localized application name.
			                 EAMBaseActivity.this.mActivityTitle = (GenericUtility.isStringBlank(EAMBaseActivity.this.mActivityTitle)) ?
			                		GenericUtility.getString("Enterprise Asset Management") :EAMBaseActivity.this.mActivityTitle;
			                 
							 if (getActionBar() != null)
								 getActionBar().setTitle(EAMBaseActivity.this.mActivityTitle); 
							 
				             EAMBaseActivity.this.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			             }

			             public void onDrawerOpened(View drawerView) {
							 if (getActionBar() != null) {
								 // Saves the current title before replacing it. The CharSequence
								 // is cast to String, which requires the title to be a String.
								 EAMBaseActivity.this.mActivityTitle = (String)getActionBar().getTitle();
								 getActionBar().setTitle(GenericUtility.getString("Enterprise Asset Management"));
							 }
			                 super.onDrawerOpened(drawerView);
			                 EAMBaseActivity.this.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			             }
			         };
					
					// Registering the toggle as the listener is what makes the open and close
					// callbacks above run.
					mDrawerLayout.setDrawerListener(mDrawerToggle);
					mDrawerLayout.setScrimColor(this.getResources().getColor(R.color.navDrawerFadeBackground));
					
					if (getActionBar() != null)
					{
						getActionBar().setDisplayHomeAsUpEnabled(true);
						getActionBar().setHomeButtonEnabled(true);
					}

					 mDrawerView = findViewById(R.id.left_drawer);
					 mDrawerList = (ListView)findViewById (R.id.left_drawer_list);
					 
					 // Must come after mDrawerList is assigned, because addMenuItem reads
					 // mDrawerList.
					 setupDrawerItem();
					 
					 mDrawerList.setAdapter(new NavDrawerListAdapter(EAMBaseActivity.this, R.layout.drawer_list_item, mDrawerItems));
					 // getLastScreen returns the stored item number, or -1 when none is stored,
					 // and that value is used here directly as a list position.
					 mDrawerList.setItemChecked(getLastScreen(), true);
					 mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
							// pos is a display position; openNavItem translates it into an item
							// number.
							openNavItem(pos);
						}
					});
					
					 ImageButton ibUserImage = (ImageButton) findViewById(R.id.ibUserImage);
					 ibUserImage.setOnClickListener(new View.OnClickListener() {
				         public void onClick(View v) {
				        	 getFile();
				         }
				     });
					 
					 // The Sync Data button and its count badge exist only in disconnected mode.
					 if (com.branerix.android.eam.common.config.Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
						Button btnSyncData = (Button)findViewById(R.id.btnSyncData);
						btnSyncData.setText(GenericUtility.getString("Sync Data"));
						btnSyncData.setVisibility(View.VISIBLE);
							btnSyncData.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								openExecuteNavItem(ITEM_NO_SYNCDATA);
							}
						});
							
							TextView tvSyncCount = (TextView)findViewById(R.id.tvSyncCount);
							tvSyncCount.setVisibility(View.VISIBLE);
							
					 }

					 TextView tvCopyright = (TextView)findViewById(R.id.tvCopyright);
					 // The year comes from the device clock at the time the drawer is built.
					 String app_copyright = "\u00A9 Infor " + Calendar.getInstance().get(Calendar.YEAR);
					 tvCopyright.setText(app_copyright);
		 }	
	 }

	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu){
		 if (mDrawerToggle != null){
			 // Every action bar item is hidden while the drawer is open. The drawer callbacks call
			 // invalidateOptionsMenu, so this runs again on each open and close.
			 boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
			 for(int i=0; i<menu.size();i++)
			 {
				 MenuItem menuItem = menu.getItem(i);
				 menuItem.setVisible(!drawerOpen);
			 }
			 
			 // Refreshes the pending-upload count and the user header each time the menu is
			 // prepared.
			 showSyncDataOnMenu();
			 showUserInfoOnMenu();
		 }
		 return super.onPrepareOptionsMenu(menu);
	 }
	
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	        // Pass the event to ActionBarDrawerToggle, if it returns
	        // true, then it has handled the app icon touch event
			if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			{
				return true;
			}

	        return super.onOptionsItemSelected(item);
	  }	
	    
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) 
        	mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null) 
        	mDrawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Negative values skip the mapping and go straight to openExecuteNavItem, where only -1 has a
     * case. Other values are display positions, and unmapped positions are ignored. Example: with
     * the drawer [Settings, Work Order], pos 1 maps to 1, which opens the Work Order list.
     */
    protected void openNavItem(int item){
    	
		if (item < 0 )
		{
			openExecuteNavItem(item);
		}
		else
		{
	    	Integer defItem =  mMenuMapping.get(item);
	    	if (defItem != null)
	    	 {
			    openExecuteNavItem(defItem);
		     }
		} 	
    } 
    /**
     * A case that breaks will save the last screen, then finish this activity, or close the drawer
     * when this is MainActivity. A case that returns leaves this screen as it is. That happens
     * when the target is already showing, when the user lacks permission, when the drawer was
     * opened, or when Operator Checklist waits for its connection check.
     */
    void openExecuteNavItem(int item){

		 switch(item){   	
		 	case -1: //Main Menu
		 		showHideDrawer(true);
		 		return;     	
		    case ITEM_NO_WR: //Work Request
		    	Intent vIntent = new Intent(this, EAMBaseDialogActivity.class);
				StringBuilder vErrorMessage = new StringBuilder();
				Boolean vCanInsert = true;
				// vIntent is freshly built with no extras, so this extra is null and the
				// permission controller receives null.
				R5EVENTS vWOObject = (R5EVENTS) vIntent.getSerializableExtra("R5EVENTS");				
				new WorkOrderPermissionController(vWOObject);
				PermissionsController vPermissionController = new WorkOrderPermissionController(vWOObject);
				// When insertion is denied, the text collected in vErrorMessage is what the alert
				// below shows.
				vCanInsert = vPermissionController.canInsert(FunctionType.WORKREQUEST, vErrorMessage);
				if (vCanInsert){
					Flags.WR = true;
			    	Intent i=null;					
					i = new Intent(this, EAMBaseDialogActivity.class);
					i.putExtra("FRAGMENT_TAG", "WorkRequestViewFragment");
					// With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the
					// activities above it are removed instead of a second copy being stacked.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	startActivity(i);
			    	break;
				}
				DialogUtility.showAlertDialog(this, vErrorMessage.toString(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
		    	return;
		    case ITEM_NO_WO: //WO
		    	if (PermissionsController.getPermissions(FunctionType.WORKORDER).select){
		    		if (!(this instanceof WorkOrderListViewActivity)){
		    			Flags.WR =false;
		    			// Resets the shared record position before the list screen opens.
		    			Variables.REC_POS_WO_EQUIP = 1;
		    			Intent i = new Intent(this, WorkOrderListViewActivity.class);
		    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(i);
		    			break;
		    		}
		    		else
		    			return;
		    	}
		    	else
		    		return;

		    case ITEM_NO_EQUIP: //EQ
		    	if (PermissionsController.getPermissions(FunctionType.EQUIPMENT).select){
		    		if (!(this instanceof EquipmentListActivity)){
		    			Variables.REC_POS_WO_EQUIP = 1;
		    			Intent i = new Intent(this, EquipmentListActivity.class);
		    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(i);
		    			break;
		    		}
		    		else
		    			return;
		    	}
		    	else
		    		return;

		    case ITEM_NO_ASSETINV: //AsstInv
		    	if (PermissionsController.getPermissions(FunctionType.ASSETINVENTORY).select){
		    		if (!(this instanceof AssetInventoryActivity)){
		    			Variables.REC_POS_WO_EQUIP = 1;
		    			Intent i = new Intent(this, AssetInventoryActivity.class);
		    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(i);
		    			break;
		    		}
		    		else
		    			return;
		    	}
		    	else
		    		return;

		    case ITEM_NO_HOURSWORKED: //HW
		    	if (PermissionsController.getPermissions(FunctionType.WORKHOURS).select){
		    		// This case has no instanceof check, so choosing it from HoursWorked itself
		    		// starts a new one and finishes the current screen.
		    		Intent i = new Intent(this, HoursWorked.class);
		    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(i);
		    		break;
		    		}
		    	return;

			case ITEM_NO_PHYSICALINV:  //Physical Inventory
				if (PermissionsController.getPermissions(FunctionType.PHYSICALINVENTORY).select){
					if (!(this instanceof PhysicalInventoryActivity)){
						Intent inv = new Intent(this, PhysicalInventoryActivity.class);
						inv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(inv);
		    			break;
					}
		    		return;
		    	}
		    	else
		    		return;	
		    	
			case ITEM_NO_OPERATORCHECKLIST: //Operator Checklist
				
				// Operator Checklist opens only after an async connection check, which calls
				// connectionCheck with "OpenAction"; this screen is left and saved as the last
				// screen there, once the checklist opens.
				if(enforceSecurityInOperatorChecklistAddMode())
				{
					ConnectionCheck vConnectionCheck = new ConnectionCheck();
					// The observer makes the async result arrive at connectionCheck on this
					// activity.
					vConnectionCheck.observer = this;
					vConnectionCheck.execute("OpenAction");
					
				}
				else
				{
					DialogUtility.showAlertDialog(this, "" + GenericUtility.getString("You do not have permission to perform this function."), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
					return;
				}
				
				// Returns without saving the last screen or finishing; connectionCheck does both
				// once the connection is confirmed.
				return;
				
		    case ITEM_NO_SETTINGS:
		    	// Settings and Sync Data both reopen MainActivity with a different
		    	// intent.action.key value, and neither is saved as the last screen.
		    	Intent settingsIntent = new Intent(this, MainActivity.class);
		    	settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	settingsIntent.putExtra("intent.action.key", "SETTINGS");
		    	startActivity(settingsIntent);
		    	break;
		    	
		    case ITEM_NO_SYNCDATA:
		    	Intent syncIntent = new Intent(this, MainActivity.class);
		    	syncIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	syncIntent.putExtra("intent.action.key", "SYNCDATA");
		    	startActivity(syncIntent);
		    	break;
		    }

		// Reached only by cases that break, or by item numbers with no case, such as 5, 6 or 7,
		// which also get saved.
		if (item !=ITEM_NO_SYNCDATA && item != ITEM_NO_SETTINGS)
		{
			setLastScreen(item);	
		}

		// MainActivity stays and only closes its drawer. Other screens finish so they do not
		// remain under the newly started screen.
		if (!(this instanceof MainActivity))
		{
			Logger.log("Activity Closed", getClass().getName());
			finish();
		}	  
		else{
			showHideDrawer(false);
		}		
    }
    
    /**
     * Requires mDrawerLayout, which is set only when the layout has a drawer. A null show throws
     * NullPointerException on unboxing.
     */
    public void showHideDrawer(Boolean show){
    	if (show)
    		mDrawerLayout.openDrawer(Gravity.START);
    	else
    		mDrawerLayout.closeDrawer(Gravity.START);
    }

    protected void setLastScreen(int itemNum)
    {
	  	// Stored as decimal text, for example 1 is stored as "1".
	  	GenericUtility.setAppSetting("LAST_SCREEN", String.valueOf(itemNum));
    }

    protected int getLastScreen()
    {
    	// Defaults to -1 when nothing is stored. Non-numeric stored text makes Integer.valueOf
    	// throw NumberFormatException.
    	int itemNum = -1;
	  	String sItemNum = GenericUtility.getAppSetting("LAST_SCREEN");
	  	if (!GenericUtility.isStringBlank(sItemNum))
	  		itemNum = Integer.valueOf(sItemNum);
	  	
	  	return itemNum;
    }
    
    protected void getFile() {
        // Asks any content picker for an image. onActivityResult then copies from the URI returned
        // in the result data, not from the output path in these extras.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        String imagePath = Environment.getExternalStorageDirectory() + "/sharedresources/" + "*.png";
        Uri uriImagePath = Uri.fromFile(new File(imagePath));

        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra("output", uriImagePath);
        photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        
        photoPickerIntent.putExtra("return-data", true);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY);
    }

    // REQUEST CODE HANDLER
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image-pick request code is handled; other results only reach super.
        switch (requestCode) {
        case REQUEST_CODE_CHOOSE_PICTURE_FROM_GALLARY:
            // A cancelled pick, or a result without a URI, is ignored. The copied image is shown
            // only when the copy succeeded.
            if (data != null && data.getData() != null && resultCode != 0) {
	            // Converting to a string and parsing again yields an equivalent URI.
	            String imagePath = data.getData().toString();
	            Uri uri = Uri.parse(imagePath);
	            String filePath = saveToFileFromURI(uri, getUserImageFileName());
	            if (filePath != null)
	            {
		            showUserInfoOnMenu();
	            }
            }
            break;

        }        
    }
    
    /**
     * Copies the content through the resolver of Utility.currentActivity in 8 KB chunks into the
     * app cache directory, overwriting any existing file, and makes the file world-readable.
     * Returns the absolute path, or null when the stream is null or when an alert was shown for an
     * I/O error.
     */
    protected String saveToFileFromURI(Uri contentUri, String fileName) {
    	String filePath = null;
    	try {
    		InputStream is = Utility.currentActivity.getContentResolver().openInputStream(contentUri);
            if (is != null) {
            	File file = new File(Utility.currentActivity.getApplicationContext().getCacheDir(), fileName);
            	FileOutputStream output = new FileOutputStream(file, false);

	            byte[] buffer = new byte[8192];
	            int bytesRead;
	            // read returns -1 only at the end of the stream; a partial chunk is written with
	            // its actual length.
	            while ((bytesRead = is.read(buffer)) != -1) {
	                output.write(buffer, 0, bytesRead);
	            }
            	output.close();
            	is.close();
            	file.setReadable(true, false);
	            filePath = file.getAbsolutePath();
            }
        } catch (FileNotFoundException  ex) {
        	DialogUtility.showAlertDialog(Utility.currentActivity, ex.getMessage(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
        } catch (IOException  ex) {
        	DialogUtility.showAlertDialog(Utility.currentActivity, ex.getMessage(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
		}
        
        return filePath;
    }

    /**
     * One image per logged-in user id, so picking again overwrites that user's file.
     */
    protected String getUserImageFileName() {
    	return GenericUtility.getSessionData().getLogInUser().getId() + ".png";
    }
    
    /**
     * Requires tvUserName and tvUserTitle in the layout, while a missing image button is
     * tolerated. When no stored image path is found, the ic_profile drawable is looked up by name
     * in this package.
     */
    protected void showUserInfoOnMenu() {
    	//User Name
        TextView tvUserName = (TextView)findViewById(R.id.tvUserName);
        tvUserName.setText(GenericUtility.getSessionData().getLogInUser().getDesc());
        
        //Job Title
        TextView tvUserTitle = (TextView)findViewById(R.id.tvUserTitle);
        tvUserTitle.setText(SQLUtility.getEmployeeJobTitleForUser(GenericUtility.getSessionData().getLogInUser().getId()));

        //Image
        ImageButton ibUserImage = (ImageButton)findViewById(R.id.ibUserImage);
        if (ibUserImage != null) {
        	String fileName = GenericUtility.getFileAbsolutePath(getUserImageFileName());
        	if (fileName != null) {
        		ibUserImage.setImageBitmap(BitmapFactory.decodeFile(fileName));
        	}
        	else {
        		fileName = "drawable/ic_profile";
        		int imageResource = getResources().getIdentifier(fileName, null, getPackageName());
        		Drawable res = getResources().getDrawable(imageResource);
        		ibUserImage.setImageDrawable(res);
        	}
        }   	
    }

    /**
     * Shows the sync area only in disconnected mode. With 3 pending uploads the badge reads "3";
     * with 0 the badge is removed from layout with GONE.
     */
    protected void showSyncDataOnMenu() {
    	if (com.branerix.android.eam.common.config.Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
    		LinearLayout llSyncData = (LinearLayout)findViewById(R.id.llSyncData);
    		llSyncData.setVisibility(View.VISIBLE);
    		TextView tvSyncCount = (TextView)findViewById(R.id.tvSyncCount);
    		int uploadCount = UploadHelper.getUploadCount();
    		if (uploadCount > 0) {
	    		String sUploadCount = String.valueOf(uploadCount);
	    		tvSyncCount.setVisibility(View.VISIBLE);
	    		tvSyncCount.setText(sUploadCount);
    		}
    		else {
	    		tvSyncCount.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * The extra defaults to false, so stored notification messages are cleared only when the
     * sender explicitly set it to true.
     */
    public void clearNotificationMessages(Intent pIntent) {
    	Boolean vIsClearNotificationMessages = pIntent.getBooleanExtra("CLEAR_NOTIFICATION_MESSAGES",Boolean.FALSE);
    	if (vIsClearNotificationMessages) {
    		GCMNotificationIntentService.clearMessages();
    	}
    }
    
	@Override
	 protected void onNewIntent(Intent intent){
		// Runs when an existing instance receives a new intent, so the clear flag is honored there
		// as well as in onCreate.
		clearNotificationMessages(intent);
		super.onNewIntent(intent);
	 }
	
	@Override
	public void connectionCheck(Object[] params, Boolean coneectionStatus) {
		
		if(coneectionStatus){
			
			if (GenericUtility.isStringEqual(params[0].toString(), "OpenAction")) {
				Intent intent = new Intent(this, OperatorChecklistDialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Saved only after a successful connection, then the same finish-or-close-drawer
				// step as openExecuteNavItem follows.
				setLastScreen(ITEM_NO_OPERATORCHECKLIST);
				if (!(this instanceof MainActivity))
					finish();
				else
					showHideDrawer(false);
			}
			
		}
		else {
			Utility.currentActivity.showAlertBox(GenericUtility.getString("This feature is only available when there is a network connection."));
		}
	}
	
	/**
	 * Checks insert permission with a plain PermissionsController. The caller shows its own fixed
	 * message, so the text gathered here is not displayed.
	 */
	private Boolean enforceSecurityInOperatorChecklistAddMode()
	{
		StringBuilder vErrorMessage = new StringBuilder();
		Boolean vCanInsert = true;			
		PermissionsController vPermissionController = new PermissionsController();
		vCanInsert = vPermissionController.canInsert(FunctionType.OPERATORCHECKLIST, vErrorMessage);
	
		return vCanInsert;
	}
}
