/*
 * Shows a NotificationPopup over a fragment's view or an activity's content view. NotificationTask
 * then waits on a background thread and dismisses the popup held in mPopup on the UI thread.
 */
package com.branerix.android.eam.transit.custom;

import android.os.AsyncTask;

import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;

public class notificationControl {
	
	NotificationPopup mPopup;
	
	public notificationControl(){
		
	}
	
	public void showNotification(EAMBaseFragment frgmnt,String msg){		
		// The popup's context comes from Utility.currentActivity, while its anchor is the
		// fragment's root view.
		mPopup = new NotificationPopup(Utility.currentActivity);
		mPopup.Show(frgmnt.getView(), msg);				
		new NotificationTask().execute();		
	}
	
	
	public void showNotificationOnActivity(EAMBaseActivity act,String msg)
	{		
		mPopup = new NotificationPopup(act);
		mPopup.Show(act.findViewById(android.R.id.content), msg);	    
		new NotificationTask().execute();		    
	}

	// Keeps the popup visible for a few seconds, then dismisses it
	private class NotificationTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {			
			try {
			// 4000 ms off the UI thread; an interrupt ends the wait early and the popup is still
			// dismissed in onPostExecute.
			Thread.sleep(4000);			
			}
			catch (Exception e){}
			return null;			
		}
		protected void onPostExecute(Void result) {			
			mPopup.dismiss();			
		}
	}

	
}
