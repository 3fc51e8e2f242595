/*
 * Static helpers that reach the app through the EAMAndroidApplication singleton and the static
 * currentActivity. Resource and session lookups delegate to the application. Alerts and geocoding
 * use currentActivity, so it must be set before those calls. notify hands an event to an observer
 * by reflection. isApplicationBroughtToBackground lets the inactivity timer skip the time-out
 * screen when another app is in front.
 */
package com.branerix.android.eam.transit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.custom.Geocoder_custom;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class Utility {

	public static EAMBaseActivity currentActivity;
	/**
	 * Assigned the application context in EAMAndroidApplication.onCreate.
	 */
	public static Context sharedContext;

	public Utility() {
	}

	public static Resources getResources() {
		return EAMAndroidApplication.getApp().getResources();
	}

	public static SessionData getSession() {
		// Uses the lazily creating getSession(), so the first call here may create the
		// SessionData.
		return EAMAndroidApplication.getApp().getSession();
	}

	public static String getString(int pId) {
		return GenericUtility.getString(pId);
	}

	public static void showAlertBox(String pString) {

		String ok = GenericUtility.getString("OK");
		String EAMMobile = GenericUtility.getString("EAM Mobile");
		DialogUtility.showAlertDialog(currentActivity, pString, ok, EAMMobile);

	}


	public static android.location.Address searchLocationByName(String locationName) {
		android.location.Address location = null;
		if (googlePlayServiceAvailable(currentActivity)) {
			Geocoder_custom geocoder_custom = new Geocoder_custom(currentActivity);

			try {

				// Asks for at most one match, and the loop keeps the last address seen. The result
				// is null if Play services is unavailable, nothing matches, or the lookup throws.
				List<android.location.Address> addresses = geocoder_custom.getFromLocationName(locationName, 1);

				for (android.location.Address address : addresses) {
					address.getAddressLine(1);
					location = address;
				}
			} catch (IOException e) {
				Logger.printStackTrace(e);
			} catch (Geocoder_custom.LimitExceededException e) {
				Logger.printStackTrace(e);
			}

		}
		return location;
	}

	public static Boolean googlePlayServiceAvailable(Activity activity) {
		return checkGooglePlaySevices(activity);
	}

	public static boolean checkGooglePlaySevices(Activity activity) {

		String model = android.os.Build.MODEL;

		int googleCheck = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		// Returns true on SUCCESS; any other result returns true only when Build.MODEL is exactly
		// "google_sdk".
		switch (googleCheck) {
			case ConnectionResult.SUCCESS:
				return true;
			default:{
				if(!GenericUtility.isStringBlank(model) && model.equals("google_sdk")){
					return true;
				}else {
					return false;
				}

			}
		}

	}

	/**
	 * Looks up a public method, inherited ones included, named after the enum constant and taking
	 * one NotificationData, and calls it. For example, a constant Refresh calls
	 * observer.Refresh(notification). If no such method exists, it falls back to
	 * ProcessEvent(NotificationData); if that is also missing, it only logs a warning. Exceptions
	 * thrown by the handler arrive wrapped in InvocationTargetException and are only logged, so
	 * the caller never sees them. A null observer does nothing, but a null notificationType throws
	 * NullPointerException.
	 */
	public static void notify(Object observer,HashMap<String, Object> userInfo,Enum notificationType) {

		if (observer != null) {
			NotificationData notification = new NotificationData();
			notification.userInfo = userInfo;
			notification.notificationType = notificationType;
			try {
				Method m = observer.getClass().getMethod(notificationType.name(),NotificationData.class);
				try {
					m.invoke(observer,notification);
				} catch (IllegalArgumentException e) {
					Logger.printStackTrace(e);
				} catch (IllegalAccessException e) {
					Logger.printStackTrace(e);
				} catch (InvocationTargetException e) {
					Logger.printStackTrace(e);
				}
			} catch (NoSuchMethodException e) {
				Logger.log("Notifcation Warning", e.getMessage());
				try {
					Method m = observer.getClass().getMethod("ProcessEvent",NotificationData.class);
					try {
						m.invoke(observer,notification);
					} catch (IllegalArgumentException e2) {
						Logger.printStackTrace(e2);
					} catch (IllegalAccessException e2) {
						Logger.printStackTrace(e2);
					} catch (InvocationTargetException e2) {
						Logger.printStackTrace(e2);
					}
				} catch (NoSuchMethodException e2) {
					Logger.log("Notifcation Warning", e2.getMessage());
				}
			}
		}

	}


	public static boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) EAMAndroidApplication.getApp().getSystemService(Context.ACTIVITY_SERVICE);
		// Reads only the top task. It returns true only when that task's top activity belongs to
		// another package, and false when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(EAMAndroidApplication.getApp().getPackageName())) {
				return true;
			}
		}
		return false;
	}


}
