/*
 * Popup with the settings layout that shows the app and server versions, the session user's id,
 * organization, tenant and server URL, and the device model and key. It holds the buttons for sync
 * data, upload only, sync config, transaction log, screen designer and sign out. The constructor
 * casts the context to MainActivity, wires the buttons through setupControls and then fills the
 * fields through showData. Both work on the same content view. Each action that starts work or
 * opens a screen also closes the popup, and touches on the content call the app's touch().
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.LogInActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.ScreenDesignerActivity;
import com.branerix.android.eam.transit.activity.SyncConfigActivity;
import com.branerix.android.eam.transit.activity.TranscLogActivity;
import com.branerix.android.eam.transit.controller.LoginController;
import com.branerix.android.eam.transit.controller.SyncConfigDataController;

public class SettingsPopup extends EAMBasePopup{
	
	private Context mContext;
	private SyncConfigDataController mSynConfigController;
	private LoginController mLoginController;
	
	public SettingsPopup(Context context){
		super(context, R.layout.settings);
		mContext = context;
		
		mLoginController = new LoginController();
		// Registers this popup as the login controller's observer.
		mLoginController.observer = this;
		
		// Throws ClassCastException unless the context is a MainActivity. The button handlers use
		// its mMainController and start activities from it.
		setupControls((MainActivity) mContext, getContentView());
		showData(getContentView());
		
		getContentView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utility.currentActivity.getApp().touch();
				return false;
			}
		});
		
		setAnimationStyle(R.style.SettingAnimation);
	}
	
	// show settings data
	private void showData(View popupView){
		// VERSION
		EditText txtVersion = (EditText) popupView.findViewById(R.id.tvVersion);
		String version = Constants.ANDR_EAM_VERSION;
		txtVersion.setText(version);
		
		// EAM server version
		EditText txtEAMServVersion = (EditText) popupView.findViewById(R.id.tvEAMVersion);
		TextView tvEAMServVersion = (TextView) popupView.findViewById(R.id.tvEAMVersionlabel);
		
		// The label joins two translated words with a space, so each word follows the current
		// language.
		tvEAMServVersion.setText(GenericUtility.getString("EAM")+" "+ GenericUtility.getString("Version"));
		String EAMServversion = Variables.SERV_EAM_VERSION;
		txtEAMServVersion.setText(EAMServversion);
		
		// UserID
		EditText txtUserID = (EditText) popupView.findViewById(R.id.tvUserID);
		String userID = this.getUser();
		txtUserID.setText(userID);
		
		//Org Level
		EditText txtOrg = (EditText) popupView.findViewById(R.id.tvOrganization);
		String org = this.getOrg();
		txtOrg.setText(org);
		
		//ConnectionID
		EditText txtconnID = (EditText) popupView.findViewById(R.id.tvConnID);
		String connID = this.getConnectionID();
		txtconnID.setText(connID);
		
		//server address
		EditText txtServerAddr = (EditText) popupView.findViewById(R.id.tvServerAddr);
		String serverAddr = this.getServerAddress();
		txtServerAddr.setText(serverAddr);
		
		//Device name
		EditText txtDeviceName = (EditText) popupView.findViewById(R.id.tvDeviceName);
		String deviceName = this.getDeviceName();
		txtDeviceName.setText(deviceName);
		
		//Device Key
		EditText txtDeviceKey = (EditText) popupView.findViewById(R.id.tvDeviceKey);
		String deviceKey = this.getDeviceKey();
		txtDeviceKey.setText(deviceKey);
	}
	
	// setup action listeners
	private void setupControls(final MainActivity act, View popupView){
		TextView vTitle = (TextView) getContentView().findViewById(R.id.tvTitle);
		vTitle.setText(GenericUtility.getString("Setting"));
		//=====Data Sync====
		TextView tvSyncDataPrimaryLabel = (TextView) getContentView().findViewById(R.id.tvSyncDataPrimaryLabel);
		String str_syncDt = GenericUtility.getString("Sync Data");
		// Section headers are upper-cased after translation, so the localized text shows in
		// capitals.
		str_syncDt = str_syncDt.toUpperCase();
		tvSyncDataPrimaryLabel.setText(str_syncDt);
		//====About===============
		TextView tvAboutLabel = (TextView) getContentView().findViewById(R.id.tvAboutLabel);
		String str_About = GenericUtility.getString("About");
		str_About = str_About.toUpperCase();
		tvAboutLabel.setText(str_About);		
		
		//sync data
		final Button btnWOList = (Button) popupView.findViewById(R.id.bSyncData);
		btnWOList.setText(GenericUtility.getString("Sync Data"));
		btnWOList.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sync Data passes true and Upload Only passes false to getSetupData. That flag is
				// the only difference between the two actions.
				act.mMainController.getSetupData(true);
				dismiss();
			}
			
		});
	
		// In connected mode the upload-only row and its companion view are taken out of their
		// parents, so no listener is set on them. In any other mode the button is labeled and
		// wired instead.
		if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
			View viewUploadOnly = popupView.findViewById(R.id.viewUploadOnly);
			RelativeLayout rlUploadOnly = (RelativeLayout) popupView.findViewById(R.id.rlUploadOnly);
			((ViewGroup) rlUploadOnly.getParent()).removeView(rlUploadOnly);
			ViewGroup parent = (ViewGroup) viewUploadOnly.getParent();
		    parent.removeView(viewUploadOnly);
		    
		}
		else{
			Button btnUploadOnly = (Button) popupView.findViewById(R.id.bUploadOnly);
			btnUploadOnly.setText(GenericUtility.getString("Upload Only"));
			btnUploadOnly.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					act.mMainController.getSetupData(false);
					dismiss();
				}
				
			});
		}
		
		//sync config
		final Button btnSyncConfig = (Button) popupView.findViewById(R.id.bSyncConfig);
		btnSyncConfig.setText(GenericUtility.getString("Sync Config"));
		btnSyncConfig.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(act, SyncConfigActivity.class);
				act.startActivity(i);
				dismiss();
			}
			
		});
		
		//transc log
		final Button btnTrnscLog = (Button) popupView.findViewById(R.id.bTrnsLog);
		btnTrnscLog.setText(GenericUtility.getString("Transaction Log"));
		btnTrnscLog.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(act, TranscLogActivity.class);
				act.startActivity(i);
				dismiss();
			}
			
		});
		
		//Screen Designer
		final Button btnScreenDesigner = (Button) popupView.findViewById(R.id.bScreenDesigner);
		// This button gets no translated text here, so it keeps the text from the layout.
		btnScreenDesigner.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(act, ScreenDesignerActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing designer screen in the task and
				// closes the activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act.startActivity(i);
				dismiss();
			}
			
		});
		
		final Button btnLogout = (Button) popupView.findViewById(R.id.btnlogout);
		btnLogout.setText(GenericUtility.getString("Sign Out"));
		btnLogout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// stop collecting location data
				EAMLocationServices.sharedInstance(mContext).stopCollectingLocations();
				//broadcast logout
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.package.ACTION_LOGOUT");
				act.sendBroadcast(broadcastIntent);
				
				Intent intent1 = new Intent(act, LogInActivity.class);
				// NEW_TASK with CLEAR_TASK makes the login screen the root of a fresh task, so
				// Back cannot return to the earlier screens. The main activity is also finished
				// explicitly.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				act.startActivity(intent1);
				act.finish();
				dismiss();
			}
			
		});
	}

	private String getOrg(){
		// Each of these getters reads the current session user when showData runs, so the values
		// are not cached in the popup.
		return GenericUtility.getSessionUser().getLoginOrg();
	}
	
	private String getUser(){
		return GenericUtility.getSessionUser().getId();
	}
	
	private String getConnectionID(){
		// The connection ID field shows the session user's tenant.
		return GenericUtility.getSessionUser().getTenant();
	}
	
	private String getServerAddress(){
		return GenericUtility.getSessionUser().getServerURL();
	}
	
	private String getDeviceName(){
		// The device name is the model string reported by the platform.
		return Build.MODEL;
	}
	
	private String getDeviceKey(){		
		return Variables.DEVICE_ID;
	}
	
	
}
