/*
 * Shows the settings menu as a popup of grouped rows and carries out the action chosen from it.
 * The constructor fills the top-level rows and their child lists in loadData, then hands both to a
 * SettingsListAdapter together with a reference to this popup. It then wires close, touch and
 * resize handling. The action methods start activities through act, run syncs through mSync or
 * switch organization through a LoginController. All of them except ShowMsg and openMainActivity
 * dismiss the popup, and ShowMsg rolls back the organization saved by changeOrganization.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBAdmin;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.dal.SQLiteHelper;
import com.branerix.android.eam.common.model.LoginInfo;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.ChangeBackgroundImage;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.activity.FlexMainActivity;
import com.branerix.android.eam.transit.activity.LogInActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.ScreenDesignerActivity;
import com.branerix.android.eam.transit.activity.SyncConfigActivity;
import com.branerix.android.eam.transit.activity.TranscLogActivity;
import com.branerix.android.eam.transit.adapter.SettingsListAdapter;
import com.branerix.android.eam.transit.controller.LoginController;
import com.branerix.android.eam.transit.controller.MainController;
import com.branerix.android.eam.transit.controller.NotificationData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SettingsPopup2 extends EAMBasePopup {

	/**
	 * Activity used to start other screens and finished on sign-out; read from
	 * Utility.currentActivity when the first constructor runs, so it is whichever activity was
	 * current at that moment.
	 */
	EAMBaseActivity act;
	/**
	 * Controller behind uploadData and syncData; its delegate is set to act.
	 */
	private MainController mSync;
	/**
	 * Created with this popup as observer in the first constructor; organization changes use the
	 * separate loginController field instead.
	 */
	private LoginController mLoginController;

	private Context mContext;
	
	/**
	 * A new controller is made for each organization change that differs from the current one,
	 * again with this popup as observer.
	 */
	private LoginController loginController;
	
	/**
	 * Top-level rows as two-element [label, value] arrays, in display order.
	 */
	ArrayList<String[]> settings; 
	/**
	 * Child rows keyed by the same localized label as their parent row, so parent and children
	 * match; LinkedHashMap keeps insertion order.
	 */
	LinkedHashMap<String, List<String[]>> settingsCollection;
	ExpandableListView listView;
	
	
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	/**
	 * Organization in effect before the last changeOrganization call; ShowMsg writes it back.
	 */
	private String mOldLoginOrg;
	
	public SettingsPopup2(Context context) {
		
		super(context, R.layout.settings2);
		
		TextView tvPageTitle = (TextView) getContentView().findViewById(R.id.tvPageTitle);
        tvPageTitle.setText(GenericUtility.getString("Settings"));
        
        ImageButton vCloseBtn = (ImageButton) getContentView().findViewById(R.id.ibClose);
        vCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
      
            	dismiss();
            	
            }
        });
        
		mLoginController = new LoginController();
		mLoginController.observer = this;
		
		mContext = context;
		
		// The popup opens from MainActivity or ScreenDesignerActivity; a sync reports back to it.
		act = Utility.currentActivity;
		mSync = new MainController();
		mSync.delegate = act;
		
		// loadData must run before the adapter is built below, since it fills settings and
		// settingsCollection; its return value is ignored here because the same map is also stored
		// in the field.
		loadData();
		listView = (ExpandableListView) getContentView().findViewById(R.id.settingslist);
		 
        
        final SettingsListAdapter listAdapter = new SettingsListAdapter(mContext, settings, settingsCollection);
        listView.setAdapter(listAdapter);
        
        listAdapter.setListView(listView);
        listAdapter.popup = this;
        
		
		setAnimationStyle(R.style.SettingAnimation);
		
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		
		// Every touch on the popup first calls touch() on the current activity's app object;
		// returning false lets the event continue to normal handling.
		setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
                Utility.currentActivity.getApp().touch();
				return false;
			}
		});
		
		// resizeLayout runs on each global layout pass of the content view, so the size is
		// reapplied whenever the layout changes.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				resizeLayout();
				
			}
		};
		
		getContentView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		

	
	}
	
	
	/**
	 * Only calls the base constructor: act, mSync, the login controller and the setting lists stay
	 * unset, so the action methods and the list depend on the first constructor.
	 */
	public SettingsPopup2(Context context, int resource) {
		super(context, resource);
	}
	
	
	/**
	 * On phone builds, sets the popup to the full display size; for example, a 1080x1920 display
	 * gives width 1080 and height 1920. On other builds the display is still read but the size is
	 * left alone.
	 */
	private void resizeLayout() {
		
		
         //resize if required
         Display display = Utility.currentActivity.getWindowManager().getDefaultDisplay();
         	int width = 0;
             int height = 0;
         	
         		Point size = new Point();
                
                display.getSize(size);
                width = size.x;
                height = size.y;
         	
         	if(Flags.ISPHONEAPP)
         	{
         		setWidth(width);
         		setHeight(height);
         	}
		
	}
	
	 /**
	  * Rebuilds both collections from the session, flags and database. The optional rows are
	  * Screen Designer for mobile admins, the two debug rows in debug mode, and Sync Data children
	  * in disconnected mode.
	  */
	 protected LinkedHashMap<String, List<String[]>> loadData() {
		
		// setup the Settings menu 
		 
		 settings = new ArrayList<String[]>();
		 settingsCollection = new LinkedHashMap<String, List<String[]>>();
		  

		  addSetting(settings, GenericUtility.getString("User ID"), getUser());    
		  
	      addSetting(settings, GenericUtility.getString("Sync Data"), "");

	      // Only the exact value "+" adds the Screen Designer row; a null flag would throw at
	      // equals.
	      boolean vIsMobileAdmin = (GenericUtility.getSessionData().getLogInUser().getIsmobAdmin().equals("+"));
	      if (vIsMobileAdmin)
	      {
	    	  addSetting(settings, GenericUtility.getString("Screen Designer"), "");
	      }
	      
	      addSetting(settings, GenericUtility.getString("Organization"), getOrg());
	      
	      
	      
	      addSetting(settings, GenericUtility.getString("Sync Config"), "");
	      
	      addSetting(settings, GenericUtility.getString("Change Background Image"), "");
	      addSetting(settings, GenericUtility.getString("About"), "");
	      if (Flags.DEBUGMODE) {
	    	  addSetting(settings, GenericUtility.getString("Flex Business Rules"), "");
	    	  addSetting(settings, GenericUtility.getString("Decrypt Database"), "");
	      }
	      
	      addSetting(settings, GenericUtility.getString("Sign Out"), "" );
	      
	      // Sync Data gets expandable children only in disconnected mode; in any other mode it has
	      // no entry in settingsCollection.
	      if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
	    	  ArrayList<String[]> childSettings = new ArrayList<String[]>();
		      addChildSetting(childSettings, GenericUtility.getString("Upload Only"), "");
		      addChildSetting(childSettings, GenericUtility.getString("Full Sync"), "");
		      addChildSetting(childSettings, GenericUtility.getString("Transaction Log"), "");
		      settingsCollection.put(GenericUtility.getString("Sync Data"), childSettings);
	      }
	      
	      // About lists User ID and Organization again, next to version, connection, server and
	      // device details.
	      ArrayList<String[]> childSettings = new ArrayList<String[]>();
	      addChildSetting(childSettings, GenericUtility.getString("Version"), getAppVersion() );
	      addChildSetting(childSettings, "EAM " + GenericUtility.getString("Version"), getServerVersion() );
	      addChildSetting(childSettings, GenericUtility.getString("User ID"), getUser() );
	      addChildSetting(childSettings, GenericUtility.getString("Organization"), getOrg() );
	      addChildSetting(childSettings, GenericUtility.getString("Connection ID"), getConnectionID() );
	      addChildSetting(childSettings, GenericUtility.getString("Server Address"), getServerAddress() );
	      addChildSetting(childSettings, GenericUtility.getString("Device Name"), getDeviceName() );
          addChildSetting(childSettings, GenericUtility.getString("Device Key"), getDeviceKey() );
	      settingsCollection.put(GenericUtility.getString("About"), childSettings); 
	      
	      // The query returns each organization as name plus an empty value column, matching the
	      // [label, value] shape of the other rows; fieldValues is cast to ArrayList so it can be
	      // stored.
	      ArrayList<String[]> childSettings1 = (ArrayList) getUserOrgs().fieldValues;
	      settingsCollection.put(GenericUtility.getString("Organization"), childSettings1);
	      
	      return settingsCollection;
		 
		 
	}
	 
	 /**
	  * Both helpers build a two-element [name, value] array; the value is empty for rows that only
	  * act as commands.
	  */
	 private void addChildSetting(ArrayList<String[]> childSettings, String name, String value) {
		 String[] setting = new String[]{name, value};
		 childSettings.add(setting);
		 
	 }
	 
	 private void addSetting(ArrayList<String[]> settings, String name, String value) {
		 String[] setting = new String[]{name, value};
		 settings.add(setting);
		 
	 }

	 
	 protected String getOrg() {
		return GenericUtility.getSessionUser().getLoginOrg();
	}
	 

	protected String getUser() {
		return GenericUtility.getSessionUser().getId();
	}
	
	protected String getConnectionID() {
		return GenericUtility.getSessionUser().getTenant();
	}
	
	protected String getServerAddress() {
		
	
		return GenericUtility.getSessionUser().getServerURL();
	}
	 
	/**
	 * Maps the connection mode flag to a localized label; any mode other than ConnectedMode reads
	 * as Disconnected.
	 */
	protected String getConnectionMode() {
	     if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
	    	 return GenericUtility.getString("Connected");
	     } else {
	    	 return GenericUtility.getString("Disconnected");
	     }
	}
	
	protected String getDeviceName() {	
	     return Build.MODEL;
	}
	
	protected String getDeviceKey() {
		return Variables.DEVICE_ID;
	}
	   
	protected String getAppVersion() {
	     return "11.3";
	}
	   
	protected String getServerVersion() {
	     return Variables.SERV_EAM_VERSION;
	}
	
	/**
	 * Lists organizations linked to the user where UOG_COMMON is '-'. An id such as O'Brien goes
	 * into the literal as O''Brien, and a null id is formatted as the text null.
	 */
	protected GridData getUserOrgs() {
		
		String user = getUser();
		// escape quotes so the user id cannot break out of the SQL literal
		String sqlGet = String.format("select uog_org as name, '' as value from R5USERORGANIZATION WHERE uog_user = '%s' AND UOG_COMMON = '-'", user == null ? null : user.replace("'", "''"));
		DBManager dbQuery = new DBManager();
		GridData result = dbQuery.getData(sqlGet);
		return result;
		
	}
	
	
	
	public void openScreenDesigner() {
           Intent i = new Intent(act, ScreenDesignerActivity.class);
           // CLEAR_TOP brings an existing instance of the target activity forward and closes the
           // activities above it, instead of stacking another copy.
           i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           act.startActivity(i);
		   dismiss();
	}
	
	public void openFlex() {
		Intent i = new Intent(act, FlexMainActivity.class);
        // Same stack handling as openScreenDesigner.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(i);
        dismiss();
	}
	
	/**
	 * Passes false to getSetupData, while syncData passes true; the popup closes once the call
	 * returns.
	 */
	public void uploadData() {
		mSync.getSetupData(false);
		dismiss();
		
	}
	
	public void syncData() {
		mSync.getSetupData(true);
		dismiss();
	}
	
	public void openSyncConfig() {
		Intent i = new Intent(act, SyncConfigActivity.class);
        act.startActivity(i);
        dismiss();
	}
	
	/**
	 * Location collection stops and the logout broadcast is sent before the login screen starts.
	 * NEW_TASK with CLEAR_TASK starts it in a cleared task, so earlier screens cannot be returned
	 * to. The session is then marked logged out and act is finished before the popup closes.
	 */
	public void logOut() {
		
		EAMLocationServices.sharedInstance(mContext).stopCollectingLocations();

		        Intent broadcastIntent = new Intent();
		        broadcastIntent.setAction("com.package.ACTION_LOGOUT");
		        act.sendBroadcast(broadcastIntent);

                //navigate back to login page
                Intent intent = new Intent(act, LogInActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(intent);
                SessionData.getInstance().setIsLoggedout(true);
                act.finish();

		dismiss();
	}
	
	public void openTransactionLog() {
		
		Intent i = new Intent(act, TranscLogActivity.class);
		act.startActivity(i);
		dismiss();
	}
	
    /**
     * The popup closes first, and the current organization is saved before authenticating so
     * ShowMsg can restore it. Choosing the organization already in use, for example ORG1 while
     * logged into ORG1, does nothing more; a null org throws at equals.
     */
    public void changeOrganization(String org) {
		
		dismiss();
		mOldLoginOrg = getOrg();
		if(!org.equals(getOrg())) {
			loginController = new LoginController();
			loginController.observer = this;
			loginController.authenticateUser(org);
		}	
}
    
	public void changeBackgroundImage() {
			Intent i = new Intent(act, ChangeBackgroundImage.class);
			act.startActivity(i);
			dismiss();
	}
	
	/**
	 * Decrypts the base database file and the current database with the same helper password; the
	 * popup is dismissed before this work starts.
	 */
	public void decryptDatabase() {
		dismiss();
		SQLiteHelper.decrypt("EAMMobileBase.sqlite", SQLiteHelper.DB_PASSWORD);
		SQLiteHelper.decrypt(DBAdmin.getCurrentDBName(), SQLiteHelper.DB_PASSWORD);
		
	}
	
	
	/**
	 * Shows the MSG text from the notification, then writes mOldLoginOrg into the user and login
	 * info read through a new LoginController. It stores that user both through the controller and
	 * in the session data.
	 */
	public void ShowMsg(NotificationData Data) {
		String vMessage = (String) Data.userInfo.get("MSG"); 
		Utility.showAlertBox(vMessage);
		
		LoginController vLoginController = new LoginController();
        User vUser = vLoginController.getCurrentUser();
        vUser.setLoginOrg(mOldLoginOrg);
        LoginInfo vLoginInfo = vLoginController.getCurrentLoginInfo();
        vLoginInfo.organization = mOldLoginOrg;
        vLoginController.setUserCurrent(vUser);
	       
        GenericUtility.getSessionData().setLogInUser(vUser);

	}
	
	/**
	 * Requires the current activity to be a MainActivity, otherwise the cast throws; the
	 * notification data is not read.
	 */
	public void openMainActivity(NotificationData Data) {
		
		((MainActivity) Utility.currentActivity).syncDataIfRequired();
		
	}

}
