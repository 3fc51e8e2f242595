/*
 * Drives one sync run from the UI. syncData logs the user in, the openMainActivity notification
 * starts uploadData, and upload completion (real or skipped) leads into downloadSyncConfig when
 * fullSync is set. Each DataSync completion goes to dataSyncOnComplete, which first terminates
 * every server session in Variables.SESSION_LIST through Query calls; onSyncComplete runs only
 * when the last QueryOnComplete arrives. The downloadSyncConfig flag tells onSyncComplete which
 * phase ended. After the configuration phase it may show SyncConfigActivity, upload, or start
 * downloadData; after the data phase it reports errors, saves the user and sends timer
 * notifications to delegate.
 */
package com.branerix.android.eam.transit.controller;

import android.content.Intent;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.DataSync;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.UpgradeMobile;
import com.branerix.android.eam.common.service.UploadHelper;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.SQLUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.SyncConfigActivity;
import com.branerix.android.eam.transit.custom.DataUpload;

import java.util.ArrayList;
import java.util.Iterator;

public class SyncController implements DataSync.DataSyncEventHandler, QueryEventHandler, DataUpload.DataUploadEventHandler, SyncConfigActivity.SyncProcessEventHandler {
	/**
	 * Receives the MainController notifications (SetTimer, CancelTimer, GetServerScriptVersion)
	 * sent through Utility.notify.
	 */
	public Object delegate;
	/**
	 * Status of the last DataSync run, kept because onSyncComplete reads it only after the session
	 * terminations have finished.
	 */
	private DataSync.SyncStatus vSyncStatus;
    /**
     * Static, so the count of answered session-termination queries is shared by every
     * SyncController instance; QueryOnComplete resets it to 0 once it reaches the list size.
     */
    private static int vSessionCount = 0;
    private User mUsr;
    private SessionData mSession;
    private SyncConfigActivity syncActivity = null;
    private LoginController loginController = null;
    /**
     * Used as the progress bar maximum: 1 during the configuration download, and the value of
     * DataSync.downloadCount() during the data download.
     */
    private int downloadCount = 0;
    /**
     * True while the sync configuration download runs; onSyncComplete branches on it to tell the
     * configuration phase from the data phase.
     */
    private boolean downloadSyncConfig;
    /**
     * When false, upload completion ends the run without starting any download.
     */
    private boolean fullSync;
    /**
     * uploads data from mobile to server
     */
    private void uploadData() {
    	
        DataUpload uploadCont = new DataUpload();
        uploadCont.delegate = this;
        int uploadCount = UploadHelper.getUploadCount();
        // With nothing pending, the completion handler is called straight away, so a full sync
        // still moves on to the configuration download.
        if(uploadCount>0){
            Utility.currentActivity.showHideProgresswMsg(true, GenericUtility.getString("Uploading data..."));
            // The maximum equals the number of pending uploads, so the progress values reported
            // back by DataUpload fill the bar.
            Utility.currentActivity.mProgress.setMax(UploadHelper.getUploadCount());
            uploadCont.uploadData(true);
        }else{
            dataUploadOnComplete(true);
        }        
    }
    
    /**
     * downloads sync configuration data
     */
    private void downloadSyncConfig(){
        DataSync datacontr = new DataSync();
        // The configuration download counts as a single step, so the maximum is 1 if
        // dataSyncProgress has to rebuild the bar.
        this.downloadCount =1;        
        datacontr.delegate = this;
        Utility.currentActivity.showHideProgress(true, GenericUtility.getString("Downloading Sync Configuration..."));
        // Set before the call so that onSyncComplete treats the coming completion as the
        // configuration phase.
        this.downloadSyncConfig=true;
        datacontr.downloadSyncConfig();
    }
    
    /**
     * downloads data after the sync configuration is set 
     */
    private void downloadData(){
        
        DataSync datacontr = new DataSync();
        // Total download steps from DataSync, reused as the progress maximum here and in
        // dataSyncProgress.
        this.downloadCount = datacontr.downloadCount(); 
        final String msg = GenericUtility.getString("Downloading data...");
        datacontr.delegate = this;
        Utility.currentActivity.showHideProgresswMsg(true, msg);
        Utility.currentActivity.mProgress.setMax(this.downloadCount);
        // Cleared so that the next onSyncComplete takes the data-phase branch (error alerts,
        // saving the user, timers).
        this.downloadSyncConfig=false;
        datacontr.prepareMobileDownloading();
    }
    
    /***
     * This is used for Authenticate the User
     */
    
    private void authenticateUser()
    {
    	this.loginController = new LoginController();
    	// The LoginController reports back to this instance as its observer.
    	loginController.observer = this;
    	this.loginController.Login();   	
    }
    
	public void openMainActivity(NotificationData Data) {
		// Notification handler that begins the upload step and, through dataUploadOnComplete, the
		// rest of the sync chain.
		uploadData();
	}
	
	public void ShowMsg(NotificationData Data) {
		
		// Expects the alert text as a String under the "MSG" key of userInfo; a value of any other
		// type fails the cast.
		final String msg = (String) Data.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(msg);
	}
    
    /**
	 * Initializes current session and starts downloading process
	 */
	public void syncData(boolean fullSync) {
        // Stored before login because dataUploadOnComplete reads it later to decide whether to
        // download.
        this.fullSync = fullSync;
    	mSession = Utility.getSession();
        // The logged-in user kept here is the one whose employee is refreshed in
        // setPreferenceandSessionInformation.
        mUsr = mSession.getLogInUser();
        authenticateUser();
    }

    
    public void SetTimer(NotificationData Data)
    {
    	// Forwards a SetTimer notification to delegate without any data.
    	Utility.notify(delegate,null, MainController.NotificationType.SetTimer);
    }
    /**
     * check whether the sync configuration page is shown in the app 
     * @return true if the page is shown otherwise false.
     */
    
    private Boolean checkSyncConfigDisplayed(){
    	
    	// Boolean.parseBoolean yields true only for the text "true" in any letter case. A missing
    	// or different value gives false, which makes onSyncComplete show the configuration
    	// screen.
    	Boolean retVal = Boolean.parseBoolean(GenericUtility.getAppSetting("SYNCONFIGDISPLAYED"));
    	
    	return retVal;
    }
    
    /**
     * This sets the boolean value for sync configurations
     *
     * @param display
     */
    
    private void setSyncConfigDisplayed(Boolean display){
    	
    	// Stored as "true" or "false", the forms that checkSyncConfigDisplayed parses back.
    	String val = display.toString();
		GenericUtility.setAppSetting("SYNCONFIGDISPLAYED", val);
		
    }
    
    /**
     * shows the sync configuration screen
     */
    private void showSyncConfigScreen(){
        
        //create handler instance
        this.syncActivity = new SyncConfigActivity();
        this.syncActivity.syncProcessDelegate =this;
        // The group of the session's login user is handed to the configuration screen.
        this.syncActivity.loginGroup = GenericUtility.getSessionData().getLogInUser().getGrp();
        //create intent instance
        final Intent i = new Intent(Utility.currentActivity, SyncConfigActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SyncConfigActivity in the task and closes the
        // activities above it, instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //opens the sync configuration activity
        Utility.currentActivity.startActivity(i);
    }
    
    @Override
    public void syncConfigSaved() {
    	 // The configuration screen calls this after saving. It drops the references to the screen
    	 // and resumes with uploadData, whose completion (with fullSync set) runs the
    	 // configuration download again. In disconnected mode the displayed flag is now true, so
    	 // that second pass goes to downloadData instead of reopening the screen.
    	 this.downloadSyncConfig=false;
         this.syncActivity.syncProcessDelegate = null;
         this.syncActivity= null;
         // Only disconnected mode records the screen as shown; connected mode never opens it from
         // onSyncComplete.
         if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
         	this.setSyncConfigDisplayed(true);
         }         
         uploadData();   
    }
    
    @Override
    public void syncConfigCanceled() {
        // Cancelling only detaches the screen and starts nothing else, so the sync run ends here.
        this.downloadSyncConfig=false;
        this.syncActivity.syncProcessDelegate = null;
    }
    
	
	private void upload(Boolean flag)
	{
		DataUpload uploadCont = new DataUpload();
			
	}
	private void upgradeScript() {
		// Every upgrade step runs only when GenericUtility reports that an upgrade is needed. The
		// screen configuration is upgraded first, and the result of the sync configuration upgrade
		// decides whether SyncConfigDataController runs its upgrade.
		if(GenericUtility.needsUpgrade())
		{
			UpgradeMobile.upgradeScreenConfig();
			boolean runScript = UpgradeMobile.upgradeSyncConfig();
			if(runScript)
			{
				SyncConfigDataController cont = new SyncConfigDataController();
				cont.runSyncConfigUpgrade();
			}
		}
	}
	
    /**
     * handle notifications from data sync controller 
     *  @param syncStatus : sync status 
     */
	@Override
	public void dataSyncOnComplete(DataSync.SyncStatus syncStatus){
				
		// Saved before the sessions are terminated, because onSyncComplete is reached later from
		// QueryOnComplete.
		vSyncStatus = syncStatus;
		
        // Each session id in the shared list gets its own terminate query, and onSyncComplete
        // waits until all of them have answered.
        terminateSessions(Variables.SESSION_LIST);
	}
	
	/*
	 * Checks for errors after sync
	 * and upgrades the sync configuration
	 */
	private void onSyncComplete() {
		
		Utility.currentActivity.showHideProgress(false);
	    
		// The two connection modes handle both phases differently. Only disconnected mode can show
		// the configuration screen, request the server script version and notify the download web
		// service.
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            
            if(this.downloadSyncConfig){
                
                upgradeScript();
                
                // On the first configuration pass in disconnected mode the screen opens, and the
                // download waits until syncConfigSaved continues the chain.
                if(!this.checkSyncConfigDisplayed()){
                    showSyncConfigScreen();
                } else {

                    // CancelTimer is sent before the data download starts; the data-phase branch
                    // later sends SetTimer again.
                    Utility.notify(delegate,null, MainController.NotificationType.CancelTimer);
                    this.downloadSyncConfig=false;
                    downloadData();
                }
            } else {
            	// Failure and Aborted share one alert and TimeOut has its own; any other status
            	// shows nothing.
            	if(vSyncStatus == DataSync.SyncStatus.Failure || vSyncStatus == DataSync.SyncStatus.Aborted)
              	 	Utility.currentActivity.showAlertBox(GenericUtility.getString("Sync failed with some errors. Please try to sync again. If you continue to have problems, please check with your administrator."));
                else if(vSyncStatus == DataSync.SyncStatus.TimeOut)
                	Utility.currentActivity.showAlertBox(GenericUtility.getString("Sync process timed out. Please check your network connection and try again."));

            	// Runs whatever the status, so the user record is saved even after a failed sync.
            	setPreferenceandSessionInformation();
                Utility.notify(delegate,null, MainController.NotificationType.SetTimer);
                Utility.notify(delegate,null, MainController.NotificationType.GetServerScriptVersion);
            }
			
			// When a prepare-mobile-downloading web service exists and a session id was recorded
			// for it, DataSync is told that downloading finished for that session. This runs after
			// both phases.
			if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS) {
				if (!GenericUtility.isStringBlank(Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID)) {
					DataSync dataSync = new DataSync();
					dataSync.afterDownloadCompleted(Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID);
				}
			}
			// Clears the cached localized strings for the current user's language, so texts are
			// read again after the sync.
			GenericUtility.resetLocalizedStringCache(GenericUtility.getCurrentUserLanguage());
		}
		else{
            
            if(this.downloadSyncConfig){
                upgradeScript();
                
                /* The sync configuration screen is not shown in online mode. */
                    Utility.notify(delegate,null, MainController.NotificationType.CancelTimer);
                    this.downloadSyncConfig=false;
                // Connected mode skips the configuration screen. Pending uploads go first, and
                // their completion with fullSync set starts another configuration download; with
                // nothing pending the data download starts.
                if(UploadHelper.getUploadCount()>0){
                    uploadData();
                }else {
                    downloadData();
                }
                
            }else {
	            if(vSyncStatus == DataSync.SyncStatus.Failure || vSyncStatus == DataSync.SyncStatus.Aborted)
	                  Utility.currentActivity.showAlertBox(GenericUtility.getString("Sync failed with some errors. Please try to sync again. If you continue to have problems, please check with your administrator."));
	            else if(vSyncStatus == DataSync.SyncStatus.TimeOut)
	            	Utility.currentActivity.showAlertBox(GenericUtility.getString("Sync process timed out. Please check your network connection and try again."));
                setPreferenceandSessionInformation();  
                
                GenericUtility.resetLocalizedStringCache(GenericUtility.getCurrentUserLanguage());
    
                Utility.notify(delegate,null, MainController.NotificationType.SetTimer);
            }
        }
	}

	/**
	 * handle progress data
	 * @param progress : sync progress
	 */
	@Override
	public void dataSyncProgress(int progress){
		// When no progress bar exists, one is rebuilt with the download message and downloadCount
		// as its maximum before the progress is set.
		if(Utility.currentActivity.mProgress==null){
            final String msg = GenericUtility.getString("Downloading data...");
			Utility.currentActivity.showHideProgresswMsg(true, msg);
            Utility.currentActivity.mProgress.setMax(this.downloadCount);
		}
		Utility.currentActivity.mProgress.setProgress(progress);
	}
	
	/**
	 * handle notifications from upload controller
	 */
	@Override
	public void dataUploadOnComplete(boolean sucess) {
		// Hides the upload progress. The success flag is not checked, so a full sync continues to
		// the configuration download either way.
		Utility.currentActivity.showHideProgress(false);
		
        if(this.fullSync){
            downloadSyncConfig();
        }
	}
	

	
	/**
	 * handle progress notifications.
	 */
	@Override
	public void dataUploadProgress(int progress){
		// Same rebuild as in dataSyncProgress, but showing the upload message.
		if(Utility.currentActivity.mProgress==null){
            final String msg =  GenericUtility.getString("Downloading data...");
			Utility.currentActivity.showHideProgresswMsg(true,  GenericUtility.getString("Uploading data..."));
            Utility.currentActivity.mProgress.setMax(this.downloadCount);
		}
		Utility.currentActivity.mProgress.setProgress(progress);
	}
	
    private void terminateSessions(ArrayList<String> pSessionList){
        
        final Iterator<String> vItr = pSessionList.iterator();
        
        while(vItr.hasNext()){
            terminateSession(vItr.next());
        }
    }

    private void terminateSession(String pSessionId){
        final Query query = new Query();
        final QueryParameters vQueryParameters = new QueryParameters();
        query.delegate = this;
        query.sessionID = pSessionId;
        // Marks the query as a session termination for pSessionId; the connection mode is set to
        // connected even when the app runs disconnected.
        query.terminateSession = true;
        query.connectionMode = ConnectionMode.ConnectedMode;
        
    	final String vGrid = "BCTERM";
    	
        // Requests grid BCTERM as a list. The response content is not read; only its arrival is
        // counted in QueryOnComplete.
        query.getGrid(vGrid, vGrid, GridQueryType.GridQueryTypeList, 100, 0, vQueryParameters, null);
    }

    @Override
    public void QueryOnComplete(QueryResponse response){
        
        // Counts each answered termination. For example, with three session ids, onSyncComplete
        // runs on the third response, after the list is cleared and the count is reset to 0.
        vSessionCount ++;
        
        if(Variables.SESSION_LIST.size()==vSessionCount){
            Variables.SESSION_LIST.clear();
            vSessionCount = 0;
            onSyncComplete();
        }
    }
    /*
     * Sets the Preference and session information
     */
    private void setPreferenceandSessionInformation(){
        User vUser = mUsr;
        
        // Refreshes the employee of the user captured in syncData, looked up in the local database
        // by user id.
        vUser.setEmployee(SQLUtility.getEmployeeForUser(vUser.getId()));
        
        User mRecordValue = Utility.getSession().getLogInUser();
        
        LoginController vLoginController = new LoginController();

        // Persists the session's current login user through a new LoginController.
        vLoginController.saveUserToDB(mRecordValue);
    }
	
}
