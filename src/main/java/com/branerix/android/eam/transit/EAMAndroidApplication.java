/*
 * Runs once per process start to publish itself as a static singleton, set shared flags and
 * utility contexts, prepare the database and logging, and record whether the device is a phone. It
 * also holds a lazily created SessionData and an inactivity timer. initTimer sets the delay,
 * startTimer and touch restart the countdown, and stopTimer cancels it. When the delay passes,
 * MyTimerTask moves to the main thread through the handler and opens TimeOutActivity unless
 * another package's activity is on top. The handler is created in onCreate, so the timer must not
 * fire before onCreate has run.
 */
package com.branerix.android.eam.transit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBAdmin;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.queries.services.FlexBusinessRulesService;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.activity.TimeOutActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EAMAndroidApplication extends Application {

	private static final String TAG = EAMAndroidApplication.class.getName();
	private static Application mApp = null;
	private final List<EAMBaseActivity> mActivities = new ArrayList<EAMBaseActivity>();
	private SessionData session = null;
	public ConnectionMode connectionMode;

	private Timer timer;
	private MyTimerTask timertask;
	private long millisInFuture;

	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getApp() returns this instance to the later steps and to the static
		// helpers in Utility.
		setApp(this);
		Flags.DEBUGMODE = android.os.Debug.isDebuggerConnected();
		Flags.CONNECTIONMODE = ConnectionMode.DisconnectedMode;
		GenericUtility.initDefaultLocale();
		GenericUtility.setApplicationContext(getApplicationContext());		
		Utility.sharedContext = getApplicationContext();
		FlexBusinessRulesService.setIsFlexEnabled(true);
		// getSession() creates the SessionData here, so GenericUtility and later getSession()
		// calls share one instance until setSession replaces it.
		GenericUtility.setSessionData(this.getSession());
			
		DBAdmin.copyDatabaseIfNeeded(null);

		// set the Logging preference
		Logger.loadLogPreference();
		// onCreate runs on the main thread, so this Handler posts to the main looper; MyTimerTask
		// relies on that to start an activity from the Timer thread.
		handler = new Handler();
		Flags.ISPHONEAPP = !GenericUtility.isTablet(getApplicationContext());
	}

	public void onTerminate() {
		super.onTerminate();

	}

	public static EAMAndroidApplication getApp() {
		return (EAMAndroidApplication) mApp;
	}

	public static synchronized void setApp(Application pApp) {
		mApp = pApp;
	}

	public synchronized List<EAMBaseActivity> getActivities() {
		return mActivities;
	}

	public SessionData getSession() {

		if (session == null)
			session = SessionData.getInstance();
		return session;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so classes in secondary dex files can be loaded before
		// onCreate runs.
		MultiDex.install(base);
	}

	/**
	 * With create false this returns null when no session exists yet; getSession() instead always
	 * tries to create one.
	 */
	public SessionData getSession(boolean create) {
		if (session == null && create)
			session = SessionData.getInstance();
		return session;
	}

	public void setSession(SessionData session) {
		this.session = session;
	}

	public void clearPassword() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = preferences.edit();
		// Stores an empty string instead of removing the key; commit writes synchronously before
		// returning.
		edit.putString("eam.android.pref.password", "");
		edit.commit();

	}

	// to initialise the timer task
	public void initTimer(long millis) {
		// A delay of 0 disables the timeout. For example, initTimer(300000) schedules one
		// TimeOutActivity launch five minutes from now. A cancelled Timer cannot schedule again,
		// so a new Timer and task are built each time.
		this.millisInFuture = millis;
		if (this.millisInFuture != 0) {
			if (timer == null) {
				timer = new Timer();
				timertask = new MyTimerTask();

			} else {
				timer.cancel();
				timer.purge();
				timer = null;
				timer = new Timer();
				timertask = new MyTimerTask();
			}

			timer.schedule(timertask, millis);
		} else {
			stopTimer();
		}
	}

	public void startTimer() {

		if (millisInFuture != 0) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			timertask = null;
			timertask = new MyTimerTask();
			timer = null;
			timer = new Timer();
			timer.schedule(timertask, millisInFuture);
		}
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	// to reset the timertask
	public void touch() {
		// A nonzero millisInFuture can only come from initTimer, which has then created timer, so
		// timer is non-null here. This call also restarts a countdown that stopTimer cancelled.
		if (millisInFuture != 0) {

			timer.cancel();
			timer.purge();
			timertask = null;
			timertask = new MyTimerTask();
			timer = null;
			timer = new Timer();
			timer.schedule(timertask, millisInFuture);

		}

	}

	// shows the time-out screen when the timer fires while the app is in front
	public class MyTimerTask extends TimerTask {

		/**
		 * Runs on the Timer's own thread, not the UI thread, so all UI work is posted through
		 * handler.
		 */
		public void run() {

			handler.post(new Runnable() {

				public void run() {

					if (!(Utility.isApplicationBroughtToBackground())) {
						Intent intent = new Intent();
						intent.setClass(EAMAndroidApplication.this,
								TimeOutActivity.class);
						// NEW_TASK is required because the start comes from the application
						// context rather than from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}

			});

		}

	}// end of MyTimerTask

}
