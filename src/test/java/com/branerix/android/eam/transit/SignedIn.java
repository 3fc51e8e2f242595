/*
 * Prepares an offline sign-in and performs it through the real login screen. store first clears
 * static state with newProcess. It then writes the last-login row through DBManager(true), and the
 * rights, employee and sync setting through new DBManager(). The password goes into default
 * preferences. typeSignIn types the credentials into the manifest's launcher activity and clicks
 * the login button. signIn chains the two and builds the main screen from the intent the login
 * started. Tests that need only part of the flow, such as a wrong password, call store and
 * typeSignIn on their own.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.controller.LoginController;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A crew member signed in offline (the stand-in's sample user): the rows an offline login reads, in
 * the databases the Application copied, then the sign-in typed on the manifest's launcher screen.
 */
public class SignedIn {

	/**
	 * USER is the id shared by the login row, the employee row and the typed username, so all
	 * three must stay equal.
	 */
	public static final String USER = "MOBILE";
	public static final String PASSWORD = "mobile1";
	public static final String GROUP = "CREW";
	public static final String EMPLOYEE = "E100";

	/**
	 * Stores USER as the current login (user tag 1, whose database the Application copied), the
	 * group's full rights on each of the functions, the user's employee, a finished first sync and
	 * the stored password.
	 */
	public static void store(String... functions) throws Exception {
		// This must run first, so every row below is written through fresh connections rather than
		// ones left by an earlier test.
		newProcess();
		ContentValues login = new ContentValues();
		// LST_CURRENT 1 marks this row as the current login; the user tag and database name tie it
		// to the copied database file.
		login.put("LST_CURRENT", 1);
		login.put("LST_USERTAG", 1);
		login.put("LST_DBNAME", "EAMMobile1.sqlite");
		login.put("LST_USERID", USER);
		login.put("LST_USERDESC", "Mobile Technician");
		login.put("LST_ORG", "ORG1");
		login.put("LST_TENANTID", "");
		login.put("LST_SERVER", "http://eam.example.com");
		login.put("LST_SERVEROFFSET", 0);
		login.put("LST_GROUPSYMBOL", GROUP);
		new DBManager(true).insertTable(login, "R5LASTLOGIN");

		DBManager db = new DBManager();
		// Only the listed functions get permission rows. With no arguments there are none, and
		// StartTest relies on unlisted features having no rights.
		for (String function : functions) {
			ContentValues rights = new ContentValues();
			rights.put("PRM_GROUP", GROUP);
			rights.put("PRM_FUNCTION", function);
			rights.put("PRM_SELECT", "?");
			rights.put("PRM_INSERT", "+");
			rights.put("PRM_UPDATE", "*");
			rights.put("PRM_DELETE", "X");
			db.insertTable(rights, "r5permissions");
		}
		// PER_USER links the employee to USER, which is how the session's employee becomes
		// EMPLOYEE.
		ContentValues employee = new ContentValues();
		employee.put("PER_CODE", EMPLOYEE);
		employee.put("PER_USER", USER);
		employee.put("PER_JOBTITLE", "Technician");
		db.insertTable(employee, "R5PERSONNEL");
		GenericUtility.setAppSetting("SYNSTDISC", "1");

		// GlobalInfo keeps the stored form of the password as given.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("eam.android.pref.password", PASSWORD).commit();
	}

	/**
	 * A new process starts without the static state of an earlier test: the database connections
	 * (to files now gone) and the login that LoginController caches.
	 */
	public static void newProcess() throws Exception {
		// The connection is closed before the static references to it are dropped.
		new DBManager().closeConnection();
		// Passing null as the target works only because both fields are static. setAccessible lets
		// the reflective write reach fields that are not public.
		for (Field field : new Field[] { DBManager.class.getDeclaredField("dbBase"),
				LoginController.class.getDeclaredField("loginInfo") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Starts the launcher screen, types USER and the password, and presses Sign In. */
	public static Activity typeSignIn(String password) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is taken from the manifest rather than named, so the helper
		// follows whichever activity is declared as launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		((EditText) login.findViewById(R.id.etUsername)).setText(USER);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		// The click runs the login. Callers read its outcome from the next started activity or
		// from the latest dialog.
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Signs USER in with full rights on the functions; returns the main screen the login opens. */
	public static MainActivity signIn(String... functions) throws Exception {
		store(functions);
		Intent next = shadowOf(typeSignIn(PASSWORD)).getNextStartedActivity();
		// Comparing class names, with null when nothing started, reports a failed login as a plain
		// mismatch.
		assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
		// The main screen is built from the login's own intent, so it receives any extras the
		// login put on it.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}
}
