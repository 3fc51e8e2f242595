/*
 * Asks the user to re-enter the password after the session times out, with the user name prefilled
 * from the LoginController's current login info. The keyboard Done action and the Sign In button
 * both validate the password, store it in that login info and call authenticateUser. The
 * controller reports back through openMainActivity on success or ShowConfirmation on failure.
 * Success restarts the app timer and closes this screen; repeated failures end in a dialog that
 * broadcasts a logout and starts LogInActivity. The back key does nothing here.
 */
package com.branerix.android.eam.transit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.LoginInfo;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.controller.LoginController;
import com.branerix.android.eam.transit.controller.NotificationData;

import java.util.Calendar;

/**
 * 
 * This activity is used when the session gets timed out.
 *
 */
public class TimeOutActivity extends EAMBaseActivity {
	/**
	 * Counts failed attempts for ShowConfirmation; it starts at 0 for each new instance.
	 */
	private Integer loginCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(getLayout());
		// The controller must exist before setupControls, which reads its login info.
		mDataController = new LoginController();
		mDataController.observer = this;		
		setupControls();
	}

	/**
	 * Intialization of controls.
	 */
	private void setupControls()
	{
		
		TextView tvCopyright = (TextView)findViewById(R.id.inclCopyright);
		String app_copyright =(char) 169 + " Acme Software " + Calendar.getInstance().get(Calendar.YEAR);
		tvCopyright.setText(app_copyright);
		
		LoginInfo loginInfo = ((LoginController)mDataController).getCurrentLoginInfo();
		EditText etUsername = (EditText)findViewById(R.id.etUsername);
		etUsername.setHint(GenericUtility.getString("User ID"));
		etUsername.setText(loginInfo.userName);
		final EditText etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setHint(GenericUtility.getString("Password"));

		//set listener for enter key
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
	            // Only the Done action is handled; other actions return false so their default
	            // handling applies.
	            if (actionId == EditorInfo.IME_ACTION_DONE) {

	            	//Hide first
	            	if(!etPassword.getText().toString().equals(""))
	            	{
	                	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                	imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
	            	}
	            	
	            	//Login	            	
					if(validateLoginFields()){
						LoginInfo loginInfo = ((LoginController)mDataController).getCurrentLoginInfo();
						loginInfo.password = etPassword.getText().toString();
						
						((LoginController)mDataController).authenticateUser();
					}               	
	            	
	                handled = true;
	            }
	            return handled;  
			}
		});
		
		// Runs the same login steps as the keyboard Done action.
		final Button btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setText(GenericUtility.getString("Sign In"));
		btnLogin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(validateLoginFields()){
					LoginInfo loginInfo = ((LoginController)mDataController).getCurrentLoginInfo();
					loginInfo.password = etPassword.getText().toString();
					
					((LoginController)mDataController).authenticateUser();
				}
			}
		});
		TextView tvMsg = (TextView)findViewById(R.id.txtmsg);
		tvMsg.setText(GenericUtility.getString("Your session has timed out."));
	}

	/*
	 * Validate the fields on login screen 
	 * 
	 * @param	None
	 * @return	True if validation succeeds
	 * 			False if validation fails
	 */
	private boolean validateLoginFields(){
		// Checks the password only; a blank password gets the error and focus.
		boolean isValidInput = false;
		EditText etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setHint(GenericUtility.getString("Password"));
		
		if (GenericUtility.isStringBlank(etPassword.getText())) { 
			etPassword.setError(GenericUtility.getString("Please enter Password."));
			etPassword.requestFocus();
		}else {
			isValidInput = true;
		}
		
		return isValidInput;
	}

	
	/*
	 * This will be called up when the sign in success is received.
	 * In this action the instance of the activity is disposed.
	 * 
	 * @param	Data Notification Object received from the notification center
	 * @return	None
	 */
	public void openMainActivity(NotificationData Data) {
		// Restarts the app timer, then closes this screen.
		getApp().startTimer();
		finish();
	}
	public void ShowConfirmation(NotificationData Data) {
		// First failure: 0 < 2, so a retry message shows and the count becomes 1; the second
		// failure raises it to 2; the third finds 2 and shows the logout dialog. So the third
		// failed attempt logs the user out.
		if (loginCount < 2) {
			showAlertBox(GenericUtility.getString("Invalid Password. Please try again"));		
			loginCount++;
		} else {
			showCustomAlert(GenericUtility.getString("Too many invalid attempts. You will be logged out."));
		}
	}

	public void showCustomAlert(String msg){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		AlertDialog ad = adb.create();
		ad.setMessage(msg);
		ad.setTitle(GenericUtility.getString("EAM Mobile"));
		ad.setIcon(android.R.drawable.ic_dialog_alert);

		// OK sends the logout broadcast, starts LogInActivity with NEW_TASK and CLEAR_TASK so the
		// current task is cleared, and finishes this screen.
		ad.setButton(AlertDialog.BUTTON_POSITIVE, GenericUtility.getString("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.package.ACTION_LOGOUT");
				sendBroadcast(broadcastIntent);


				Intent intent1 = new Intent(getApplicationContext(), LogInActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent1);
				finish();
			}
		});
		ad.show();
	}
	/*
	 * Back is disabled; the user has to sign in again or is logged out.
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed(){
		
	}
	
    /**
     * Returns the layout for phone or tablet.
     * @return layout resource id
     */
    private int getLayout() {
        // Picks the phone or tablet layout from the same flag used elsewhere.
        if (Flags.ISPHONEAPP) {
            return (R.layout.timeout_phone);
        } else {
            return (R.layout.timeout);
        }
    }
}
