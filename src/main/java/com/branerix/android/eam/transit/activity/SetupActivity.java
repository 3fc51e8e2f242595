/*
 * Lets the user enter and save the organization, connection ID and server address used to sign in.
 * onCreate picks a phone or a tablet look: a themed screen with an action bar, or a titleless
 * window two thirds of the screen width. It then wires the buttons through setupControls, labels
 * the fields and fills them from the LoginController's current login info. Done validates the
 * fields, copies the trimmed values into that login info and saves it through the controller; if a
 * user is already logged in, it updates the session user too, then closes. Cancel and the home
 * button close without saving.
 */
package com.branerix.android.eam.transit.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.LoginInfo;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.LoginController;
import com.branerix.android.eam.transit.controller.NotificationData;

import java.util.Calendar;

/** To setup the Organization name, Connection ID, Server address.
 */
public class SetupActivity extends EAMBaseActivity implements
AdapterView.OnItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme, action bar and window feature are set before super.onCreate and setContentView,
		// because a window feature has to be requested before content is set.
		if (Flags.ISPHONEAPP) {
			setTheme(R.style.AppStyle); 
			UIUtility.setActionBarProp(this, true);
			setTitle(GenericUtility.getString("Setup"));
			
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			WindowManager.LayoutParams windowManagerParams = getWindow().getAttributes();
			// The tablet window is 66% of the display width; for example, a 1200 px wide display
			// gives a 792 px window.
			windowManagerParams.width = (int) (size.x * 0.66);
			getWindow().setAttributes(windowManagerParams);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		
		// Runs before mDataController is assigned; the Done listener reads mDataController only
		// when it is clicked.
		setupControls();
		
		mDataController = new LoginController();
		// The controller reports back to this activity as its observer, for example through
		// ShowMsg.
		mDataController.observer = this;		
		TextView vLableOrganization = (TextView)findViewById(R.id.tvOrganization);
		vLableOrganization.setText(GenericUtility.getString("Organization"));
		
		TextView vLableConnectionID = (TextView)findViewById(R.id.tvConnectionID);
		vLableConnectionID.setText(GenericUtility.getString("Connection ID"));
		
	    TextView vLableServerAddress = (TextView)findViewById(R.id.tvServerAddr);
	    vLableServerAddress.setText(GenericUtility.getString("Server Address"));
		
		if (!Flags.ISPHONEAPP) {
			
			TextView vSetup = (TextView)findViewById(R.id.tvPageTitle);
			vSetup.setText(GenericUtility.getString("Setup"));
		
			TextView vEamServerInformation = (TextView)findViewById(R.id.tvEAMServerInf);
	    	vEamServerInformation.setText(GenericUtility.getString("EAM Server Information"));			
		}
		
				
		InputFilter vFilter = GenericUtility.getSmileyRestrictorInputFilter(this);
		
		final EditText etOrganization = (EditText)findViewById(R.id.etOrganization);
		// setFilters replaces the AllCaps-only filter set in setupControls, so AllCaps is repeated
		// here next to the filter from getSmileyRestrictorInputFilter.
		etOrganization.setFilters(new InputFilter[] {vFilter, new InputFilter.AllCaps()});
		etOrganization.setHint(GenericUtility.getString("Required"));
		
		final EditText etConnectionID = (EditText)findViewById(R.id.etConnectionID);
		etConnectionID.setFilters(new InputFilter[] {vFilter});
		etConnectionID.setHint(GenericUtility.getString("Required"));
		
		final EditText etServerAddr = (EditText)findViewById(R.id.etServerAddr);
		etServerAddr.setFilters(new InputFilter[] {vFilter});
		etServerAddr.setHint(GenericUtility.getString("Required"));
		
		// Fields are prefilled with the stored values; the connection ID is held in the tenant
		// field.
		LoginInfo loginInfo = ((LoginController)mDataController).getCurrentLoginInfo();
		etOrganization.setText(loginInfo.organization);
		etConnectionID.setText(loginInfo.tenant);
		etServerAddr.setText(loginInfo.server);
	}

	/**
	 * Phone and tablet layouts are both expected to carry the view ids used in this class.
	 */
	private int getLayout() {
	    if (Flags.ISPHONEAPP) {
            return (R.layout.setup_phone);
        } else {
            return (R.layout.setup);
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		
		switch (item.getItemId()) {
		// The action bar home button closes the screen without saving.
		case android.R.id.home:
			finish();
			retVal = true;
		    break;
			
	    default:
            break;
		}
		
		return retVal;
	}
	
	/*
	 * Sets up the input fields and the Done / Cancel buttons.
	 */
	private void setupControls(){
		setCopyRightYear();
		// These fields are looked up through Utility.currentActivity rather than this activity.
		final EditText etOrganization = (EditText)Utility.currentActivity.findViewById(R.id.etOrganization);
		final EditText etConnectionID = (EditText)Utility.currentActivity.findViewById(R.id.etConnectionID);
		etOrganization.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		
		final EditText etServerAddr = (EditText)Utility.currentActivity.findViewById(R.id.etServerAddr);
		// Clears the error set by validateSetupFields as soon as the server address has any text.
		etServerAddr.addTextChangedListener(new TextWatcher()
		{
		     public void afterTextChanged(Editable s) {}
		     public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		     public void onTextChanged(CharSequence s, int start, int before, int count)
		     {
		        if(s!=null && s.length()>0 && etServerAddr.getError() !=null)
		        {
		        	etServerAddr.setError(null);
		        }
		     }
		});
		final Button btnDone =(Button)findViewById(R.id.btnDone);
		btnDone.setText(GenericUtility.getString("Done"));
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateSetupFields()) { 
					LoginInfo loginInfo = ((LoginController)mDataController).getCurrentLoginInfo(); 
					// Values are trimmed before storing, so surrounding spaces never reach the
					// saved setup.
					loginInfo.organization = etOrganization.getText().toString().trim();
					loginInfo.tenant = etConnectionID.getText().toString().trim();
					loginInfo.server = etServerAddr.getText().toString().trim();

					// Save the setup information
					((LoginController)mDataController).saveSetupParms();
					
					// The session user is updated only when someone is logged in, so the new
					// settings also apply to the current session.
					if(SessionData.getInstance().getLogInUser() != null){
						GenericUtility.getSessionUser().setLoginOrg(loginInfo.organization);
						GenericUtility.getSessionUser().setTenant(loginInfo.tenant);
						GenericUtility.getSessionUser().setServerURL(loginInfo.server);							
					}
					
					finish();
				}				
			}
		});
		
		// Only the tablet layout has a Cancel button.
		if (!Flags.ISPHONEAPP) {
		
			Button btnCancel =(Button)findViewById(R.id.btnCancel);
			btnCancel.setText(GenericUtility.getString("Cancel"));
			btnCancel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
		
	/**
	 * validate the setup input fields.
	 * Organization and server address must have some value.
	 * 
	 * @return 	True - if input is correct.
	 * 			False - if input validation fails.
	 */
	private boolean validateSetupFields()
	{
		// Only organization and server address are checked, in that order. The first blank field
		// gets the error and focus and the check stops there, so at most one error shows at a
		// time.
		boolean isValidInput = false;
		final EditText etOrganization = (EditText)Utility.currentActivity.findViewById(R.id.etOrganization);
		final EditText etConnectionID = (EditText)Utility.currentActivity.findViewById(R.id.etConnectionID);
		final EditText etServerAddr = (EditText)Utility.currentActivity.findViewById(R.id.etServerAddr);
		
		
		if (GenericUtility.isStringBlank(etOrganization.getText())) { 
			etOrganization.setError(GenericUtility.getString("Please enter data."));
			etOrganization.requestFocus();
		}else if(GenericUtility.isStringBlank(etServerAddr.getText())){
			etServerAddr.setError(GenericUtility.getString("Please enter data."));
			etServerAddr.requestFocus();
		}else{
			isValidInput = true;
		}
		
		return isValidInput;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		//Right now do nothing
	}

	/**
	 * Shows the MSG string from the controller's notification in an alert.
	 */
	public void ShowMsg(NotificationData Data) {
		String msg = (String)Data.userInfo.get("MSG");
		showAlertBox(msg);
	}
	
	/**
	 * Set date for year in copyright label
	 */
	private void setCopyRightYear() {
	    if (Flags.ISPHONEAPP) {
	        TextView tvCopyright = (TextView)findViewById(R.id.inclCopyright);
	        String app_copyright =(char) 169 + " Acme Software " + Calendar.getInstance().get(Calendar.YEAR);
	        tvCopyright.setText(app_copyright);
	    }
	}
}
