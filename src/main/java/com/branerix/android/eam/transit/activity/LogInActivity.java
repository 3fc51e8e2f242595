/*
 * Runs the sign-in screen. onCreate records device facts and stops the idle timer. setupControls
 * prefills the last user and wires both the keyboard Done action and the button to signIn. signIn
 * validates the input, fills the shared LoginInfo and session user, then starts authentication.
 * The controller answers through the four public callbacks; the message and confirmation callbacks
 * take their text from the MSG key of the NotificationData userInfo.
 */
package com.branerix.android.eam.transit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.LoginInfo;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.LoginController;
import com.branerix.android.eam.transit.controller.NotificationData;

import java.util.Calendar;

/**
 * The launcher: the user signs in here. LoginController decides whether the stored login is
 * checked locally or the server is asked, and calls back openMainActivity, openSetupActivity,
 * ShowMsg or ShowConfirmation.
 */
public class LogInActivity extends EAMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// The device id is the device key the server licenses; it travels in every request header.
		if (Variables.DEVICE_ID == null)
			Variables.DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Flags.ISCAMERAEXISTS = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		// Nobody is signed in here, so the idle time-out of a previous session must not fire.
		getApp().stopTimer();

		mDataController = new LoginController();
		// The controller reports back to this activity through observer, so it is set before any
		// sign-in can start.
		mDataController.observer = this;
		setupControls();
	}

	private void setupControls() {
		TextView tvCopyright = (TextView) findViewById(R.id.inclCopyright);
		// The year is read from the device clock each time the screen is created.
		tvCopyright.setText((char) 169 + " Acme Software " + Calendar.getInstance().get(Calendar.YEAR));

		// The user of the last login is prefilled.
		LoginInfo loginInfo = ((LoginController) mDataController).getCurrentLoginInfo();
		EditText etUsername = (EditText) findViewById(R.id.etUsername);
		etUsername.setHint(GenericUtility.getString("User ID"));
		etUsername.setText(loginInfo.userName);
		EditText etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setHint(GenericUtility.getString("Password"));
		// The keyboard's Done action signs in like the button. Other editor actions return false,
		// so their default handling still runs.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId != EditorInfo.IME_ACTION_DONE)
					return false;
				signIn();
				return true;
			}
		});

		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setText(GenericUtility.getString("Sign In"));
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	/**
	 * Puts the typed user and password on the shared login info, and makes the session user that
	 * the setup check and the request header read before the server has answered.
	 */
	private void signIn() {
		EditText etUsername = (EditText) findViewById(R.id.etUsername);
		EditText etPassword = (EditText) findViewById(R.id.etPassword);
		String vUserName = etUsername.getText().toString().trim();
		// Each failed check marks the field, focuses it and returns before the controller or the
		// session is touched.
		if (GenericUtility.isStringBlank(vUserName)) {
			etUsername.setError(GenericUtility.getString("Please enter the User ID."));
			etUsername.requestFocus();
			return;
		}
		if (GenericUtility.isStringBlank(etPassword.getText())) {
			etPassword.setError(GenericUtility.getString("Please enter Password."));
			etPassword.requestFocus();
			return;
		}

		LoginController vController = (LoginController) mDataController;
		LoginInfo loginInfo = vController.getCurrentLoginInfo();
		// The stored external login belongs to the stored user only.
		if (!vUserName.equals(loginInfo.userName))
			loginInfo.externUser = "";
		// The user-name comparison is case-sensitive. Example: with a stored user JSMITH, typing
		// JDOE or jsmith clears the external login, while typing JSMITH keeps it.
		loginInfo.userName = vUserName;
		// The user id is trimmed, but the password is kept exactly as typed, surrounding spaces
		// included.
		loginInfo.password = etPassword.getText().toString();

		User vUser = new User();
		vUser.setId(loginInfo.userName);
		vUser.setExternUser(loginInfo.externUser);
		vUser.setLoginOrg(loginInfo.organization);
		vUser.setTenant(loginInfo.tenant);
		vUser.setServerURL(loginInfo.server);
		Utility.getSession().setLogInUser(vUser);

		// This comes last, so the controller sees the filled login info and the new session user.
		vController.authenticateUser();
	}

	/**
	 * Signed in: the main screen takes over and this screen closes. A file shared to the app waits
	 * in the session, and its upload screen opens over the main screen.
	 */
	public void openMainActivity(NotificationData Data) {
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		if (Intent.ACTION_SEND.equals(Utility.getSession().getAction()))
			startActivity(new Intent(this, UploadDocumentActivity.class));
		// finish runs after both screens have been started, so Back from the main screen does not
		// return to sign-in.
		finish();
	}

	/** No organization or server address is known yet. */
	public void openSetupActivity(NotificationData Data) {
		// Unlike openMainActivity, this screen is not finished and stays under the setup screen.
		Intent i = new Intent(this, SetupActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void ShowMsg(NotificationData Data) {
		// A missing MSG key passes null to showAlertBox.
		showAlertBox((String) Data.userInfo.get("MSG"));
	}

	/** The stored password did not match: Yes signs in against the server instead. */
	public void ShowConfirmation(NotificationData Data) {
		// No only closes the dialog, leaving the user on this screen to retype the password.
		new AlertDialog.Builder(this)
				.setTitle(GenericUtility.getString("EAM Mobile"))
				.setMessage((String) Data.userInfo.get("MSG"))
				.setPositiveButton(GenericUtility.getString("Yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((LoginController) mDataController).authenticateWithServer();
					}
				})
				.setNegativeButton(GenericUtility.getString("No"), null)
				.show();
	}
}
