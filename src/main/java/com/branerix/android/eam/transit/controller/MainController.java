/*
 * Starts data synchronisation: getSetupData checks that the server is reachable and then hands the
 * job, with the same delegate, to a new SyncController, or shows an alert when it is not.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.service.ReachabilityTest;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

/**
 * Controller that starts data synchronization with the server
 */

public class MainController 
{
	/**
	 * Receives the notifications; it is copied into each SyncController, so set it before syncing.
	 */
	public Object 			delegate;
	private User 			mUsr;
	private boolean 		fullSync;
	private int 			downloadCount 	 = 0;
	private SessionData 	mSession;
	
	public MainController()
	{
		
	}

	public void getSetupData(boolean forceFull)
	{
		if(ReachabilityTest.isEAMServerAvailable())
		{
			this.fullSync = forceFull;
			syncData(this.fullSync);
		}else {
			Utility.showAlertBox(GenericUtility.getString("Lost network connection to the server. Please check connection."));
		}

	}
	
	public void syncData(boolean fullSync)
	{
		this.fullSync = fullSync;
		SyncController sync = new SyncController();
		sync.delegate = this.delegate;
		sync.syncData(fullSync);
	}
	
	public void SetTimer(NotificationData notification)
	{
		// The notification argument is not read; listeners get SetTimer with no user info.
		Utility.notify(this.delegate,null,NotificationType.SetTimer);
	}
	
	public enum NotificationType
	{
		GetServerScriptVersion,
		SetTimer,
		CancelTimer,
		Failure
	}
}
