/*
 * Passes each received GCM message on to GCMNotificationIntentService in this app, starting it
 * through WakefulBroadcastReceiver so the device stays awake until the service finishes.
 */
package com.branerix.android.eam.transit.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes and hands them to GCMNotificationIntentService while holding a wake lock,
 * which the service releases with completeWakefulIntent when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component makes the same intent, extras included, start the service in this
		// package.
		ComponentName vService = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
		startWakefulService(context, intent.setComponent(vService));
		// Reports success to the sender of an ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}
