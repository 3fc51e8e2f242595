/*
 * Runs the login flow of the app's login and setup screens against the server and a local
 * R5LASTLOGIN table. EAMLogin checks that organization and server address are set, stores the
 * password, and sends a "BCLOGIN" grid query; QueryOnComplete then saves the returned user, marks
 * it current and either opens the main screen or fetches the server version with "BCTERM" first. A
 * fault response can register the device through "AddPrinter", whose success reruns Login.
 * authenticateUser instead checks the password against preferences when the matching stored row is
 * already current. The static loginInfo, the blnSkipAddDevice flag and Variables.SERV_EAM_VERSION
 * carry state between these asynchronous steps.
 */
package com.branerix.android.eam.transit.controller;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.LoginInfo;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.DataSyncUtility;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.GlobalInfo;
import com.branerix.android.eam.common.utils.SQLUtility;
import com.branerix.android.eam.transit.EAMAndroidApplication;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.gcm.RegisterDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginController extends EAMBaseController implements QueryEventHandler  {
	/**
	 * Static, so it is shared by every controller instance. It is set lazily by
	 * getCurrentLoginInfo, and authenticateUser(String) changes its organization. Login, saveUser,
	 * saveUserToDB, saveLoginParms and authenticateUser read its fields directly, so it must be
	 * non-null before any of them runs.
	 */
	private static LoginInfo loginInfo =null;
	/**
	 * Event kinds passed to notify. ShowMsg and ShowConfirmation are sent with a map holding the
	 * text under "MSG"; the opening events are sent with null.
	 */
	public enum NotificationType {
		openMainActivity,
		openSetupActivity,
		ShowMsg,
		ShowConfirmation,
		SetTimer
	}
	static{
		// A static initializer runs when the class loads, so Variables.App_instance is set before
		// any controller method runs.
		Variables.App_instance = EAMAndroidApplication.getApp();
	}

	/**
	 * Set when a BCLOGIN success finds no server version on the session user. The next BCTERM
	 * response then opens the main screen instead of adding the device, and resets the flag to
	 * false.
	 */
	public Boolean blnSkipAddDevice = false;
	
	/**
	 * A null or blank result means success: the user goes into the session, the setup-changed flag
	 * is cleared and the main screen opens. Any other text is shown as a message. Callers in this
	 * class pass null.
	 */
	public void openMainActivity(String result, User user) 
	{
		if(GenericUtility.isStringBlank(result))
		{
			SessionData session = Utility.getSession();
			session.setLogInUser(user);
			Flags.ISSETUPPARAMCHANGED=false;
			notify(null, NotificationType.openMainActivity);
		}
		else
		{
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
        	userInfo.put("MSG", result);
	        notify(userInfo, NotificationType.ShowMsg);
		}
	}

	/**
	 * Joins version and build with '^' into LST_EWSVERSION of the current user's row, which
	 * getEAMVersion later splits. For example "10.1.2" with build "5" is stored as "10.1.2^5". A
	 * null build is stored as "10.1.2^". Nothing is written when no row is current.
	 */
	private void saveEAMVersion(String EAMVersion, String build) 
	{
		
		DBManager dbQuery = new DBManager(true);
		if(build == null) build = "";
		User user = getCurrentUser();
		if(user!=null)
		{
			//Database call to update LST_EWSVERSION field in R5LASTLOGIN table.
			String sqlupdate = String.format("update R5LASTLOGIN set LST_EWSVERSION = '%s^%s' where LST_USERTAG = %s ", escapeSqlLiteral(EAMVersion), escapeSqlLiteral(build), getCurrentUser().getUserTag());
			dbQuery.executeNonQuery(sqlupdate);
		}
	}
	
	/**
	 * Splits the stored LST_EWSVERSION at '^'. For "10.1.2^5", "10.1.2" goes to
	 * Variables.SERV_EAM_VERSION and the session serverVersion, and "5" goes to serverBuild. For
	 * "10.1.2" alone, serverBuild keeps its old value. A row marked current must exist, and each
	 * getCurrentUser call re-reads it from the database.
	 */
	public void getEAMVersion() 
	{
		String serverVersion = getCurrentUser().getServerVersion();
		if(serverVersion !=null)
		{
			Variables.SERV_EAM_VERSION = getCurrentUser().getServerVersion().split("\\^")[0];
			GenericUtility.getSessionData().serverVersion = getCurrentUser().getServerVersion().split("\\^")[0];
			if(getCurrentUser().getServerVersion().split("\\^").length>1)
			{
				GenericUtility.getSessionData().serverBuild = getCurrentUser().getServerVersion().split("\\^")[1];
			}
		}
	}
	/**
	 * Returns true only when the session user id, organization and server URL and the decrypted
	 * stored password are all non-blank. The server is not contacted.
	 */
	public Boolean checkUser()
	{
		Boolean ret_Val = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		String user = GenericUtility.getSessionUser().getId();
		String password = GlobalInfo.getDecryptedString(preferences.getString("eam.android.pref.password", ""));
		String org = GenericUtility.getSessionUser().getLoginOrg();
		String servAddr = GenericUtility.getSessionUser().getServerURL();
		if(GenericUtility.isStringBlank(user)|| GenericUtility.isStringBlank(org)|| GenericUtility.isStringBlank(password)
				|| GenericUtility.isStringBlank(servAddr))
		{
			ret_Val =false;
		}
		else
		{
			ret_Val=true;
		}
		return ret_Val;
	}


	@Override
	public RecordData getRecordData() {
		return null;
	}
	/**
	 * Looks up the three setup fields on the current activity and fills them from the session
	 * user; the result of loadSetupParmPrefs is not used here.
	 */
	public void goSetupParms() {

		EditText etOrganization = (EditText) Utility.currentActivity.findViewById(R.id.etOrganization);
		EditText etConnectionID = (EditText) Utility.currentActivity.findViewById(R.id.etConnectionID);
		EditText etServerAddr = (EditText) Utility.currentActivity.findViewById(R.id.etServerAddr);
		loadSetupParmPrefs();
		
		etOrganization.setText(GenericUtility.getSessionUser().getLoginOrg());
		etConnectionID.setText(GenericUtility.getSessionUser().getTenant());
		etServerAddr.setText(GenericUtility.getSessionUser().getServerURL());

	}
	
	
	/**
	 * Copies the stored password into GlobalInfo exactly as kept in preferences, without
	 * decrypting it, and fills the username field from the session user.
	 */
	public void loadLoginParmPrefs() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		String passWord = preferences.getString("eam.android.pref.password", "");
		GlobalInfo.setGlobalInfoProperty("password",passWord );
		EditText etUsername = (EditText) Utility.currentActivity.findViewById(R.id.etUsername);
		etUsername.setText(GenericUtility.getSessionUser().getId());

	}
	/**
	 * Writes an empty password to preferences; commit is synchronous, so checkUser and
	 * getUserPassword see the blank value right away.
	 */
	public void clearPassword() 
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("eam.android.pref.password","");
		edit.commit();
	}
	
	
	
	
	/**
	 * Reads only the session user, not SharedPreferences. It returns false when there is no
	 * session user or when either its organization or its server URL is blank.
	 */
	public boolean loadSetupParmPrefs() {
		boolean  connectionParmsSetup = true;
		String loginOrg = null;
        String serverAddr= null;

        if(GenericUtility.getSessionUser() != null) {
        	loginOrg = GenericUtility.getSessionUser().getLoginOrg();
        	serverAddr = GenericUtility.getSessionUser().getServerURL();
		}
        
		if( GenericUtility.isStringBlank(loginOrg) ||  GenericUtility.isStringBlank(serverAddr) ) {
			connectionParmsSetup = false;
		}
		return connectionParmsSetup;
	}

	/**
	 * Records whether the static loginInfo matches a different stored user than the current one,
	 * then keeps the password field encrypted in GlobalInfo. loginInfo must be set first, because
	 * isDifferentUser dereferences it.
	 */
	public void saveLoginParms() {

		EditText etPassword = (EditText) Utility.currentActivity.findViewById(R.id.etPassword);
		Flags.ISUSERCHANGED = isDifferentUser(loginInfo);
		if(etPassword!=null)
		{
			GlobalInfo.setEncGlobalInfoProperty("password",etPassword.getText().toString());
		}
		
	}
	/**
	 * Only the password of the given LoginInfo is kept; its other fields are ignored.
	 */
	public void saveLoginInfo(LoginInfo loginInfo) {
		GlobalInfo.setEncGlobalInfoProperty("password",loginInfo.password);
		
	}
	/**
	 * With valid input it flags that setup changed and closes the activity. Invalid input leaves
	 * the activity open with the field error shown. openMainActivity clears the flag after a
	 * successful login.
	 */
	public void saveSetupParms() {

		//Validate user input
		if( validateSetupFields() ) {
			
			Flags.ISSETUPPARAMCHANGED = true;

			//Close this activity
			Utility.currentActivity.finish();

		}
	}

	/**
	 * Fields are checked in order, username then password. Only the first blank one gets the error
	 * and focus, so at most one error shows at a time.
	 */
	private boolean validateLoginFields() {
		boolean isValid = false;
		EditText etUsername = (EditText) Utility.currentActivity.findViewById(R.id.etUsername);
		EditText etPassword = (EditText) Utility.currentActivity.findViewById(R.id.etPassword);
		if ( GenericUtility.isStringBlank(etUsername.getText())) {
			etUsername.setError(GenericUtility.getString("Please enter the User ID."));
			etUsername.requestFocus();
		}
		else if ( GenericUtility.isStringBlank(etPassword.getText())) {
			etPassword.setError(GenericUtility.getString("Please enter Password."));
			etPassword.requestFocus();
		}
		else {
			isValid = true;
		}

		return isValid;
	}
	
	/**
	 * Only organization and server address are required; the connection ID field is looked up but
	 * may be blank.
	 */
	private boolean validateSetupFields() {
		boolean isValid = false;
		EditText etOrganization = (EditText) Utility.currentActivity.findViewById(R.id.etOrganization);
		EditText etConnectionID = (EditText) Utility.currentActivity.findViewById(R.id.etConnectionID);
		EditText etServerAddr = (EditText) Utility.currentActivity.findViewById(R.id.etServerAddr);

		if ( GenericUtility.isStringBlank(etOrganization.getText())) {
			etOrganization.setError(GenericUtility.getString("Please enter data."));
			etOrganization.requestFocus();
		}
		else if ( GenericUtility.isStringBlank(etServerAddr.getText())) {
			etServerAddr.setError(GenericUtility.getString("Please enter data."));
			etServerAddr.requestFocus();
		}
		
		else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Entry point for a server login. When setup is missing, it asks the UI to open the setup
	 * screen and sends nothing. Otherwise it saves the password and user-change flag before Login
	 * sends the query.
	 */
	public void EAMLogin() {

		//Check if connection setup params are available
		boolean connectionParmsSetup = loadSetupParmPrefs();
		if( connectionParmsSetup == false ) {
			//Bring up the connection setup page
			notify(null, NotificationType.openSetupActivity);

		}
		else {
			saveLoginParms();
			Login();
		}
	}
	
	
	public void doLogin()
	{
		
	}
	

	/**
	 * Asynchronous: the progress indicator shown here is hidden in QueryOnComplete, which receives
	 * this request as entityName "BCLOGIN". It asks for page 1 with 50 rows, filtered by the
	 * organization from the static loginInfo.
	 */
	public void Login() 
	{
		//Invoke Web Service request
		//Instantiate Progress Indicator
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		parameters.addOptionalParameter("parameter.org", loginInfo.organization, "STRING");
		query.delegate = this;
		query.connectionMode = ConnectionMode.ConnectedMode;
		query.getGrid("BCLOGIN", "", GridQueryType.GridQueryTypeList, 50, 1, parameters, null);


	}
	
	/**
	 * Sends the "BCTERM" grid query with the session organization and a fixed lastupdated date.
	 * QueryOnComplete reads the version from column 0 and the build from column 1 of its first
	 * row.
	 */
	public void GetEAMServerVersion()
	{
		//Invoke Web Service request
				//Instantiate Progress Indicator
				Utility.currentActivity.showHideProgress(true);
				Query query = new Query();
				QueryParameters parameters = new QueryParameters();
				parameters.addOptionalParameter("parameter.organization", GenericUtility.getSessionUser().getLoginOrg(), "STRING");
				parameters.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");
				query.delegate = this;
				query.connectionMode = ConnectionMode.ConnectedMode;
				query.getGrid("BCTERM", "", GridQueryType.GridQueryTypeList, 50, 1, parameters, null);
	
	}
	
    /**
     * Maps a dotted version string to "ATAB" or "HH" by its numeric parts. Examples: "11" gives
     * ATAB; "10.1.2" gives ATAB; "10.1.1" gives HH; "10.2.0" gives HH, because its last part is
     * under 2; "10.5" gives HH. A part that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    private String getPhoneVersion(String EAMVersion)
    {
    	String PhoneVersion;
    	char[] chars = EAMVersion.toCharArray();
    	// Collects the index of every '.', so the number of entries decides which branch below
    	// parses the string.
    	List<Integer> position = new ArrayList<>();
    	for (int i = 0; i < chars.length; i++) {
    	    if(chars[i] == '.'){
    	        position.add(i);
    	    }
    	}   	
    	
    	if(position.size() >= 2)
    	{
	    	String baseversion = EAMVersion.substring(0,position.get(0));
	    	String subversion = EAMVersion.substring(position.get(0)+1,position.get(1));
	    	String subsubversion = EAMVersion.substring(position.get(1)+1, EAMVersion.length());
	    	
	    	
	    	
	    	Integer intbaseversion = Integer.parseInt(baseversion);
	    	Integer intsubversion = Integer.parseInt(subversion);
	    	Integer intsubsubversion = Integer.parseInt(subsubversion);
	    	
	    	// A major part above 10 is always ATAB. At 10 or above, every other part must also
	    	// meet its limit, so "10.1.2" qualifies and "10.0.5" does not.
	    	if(intbaseversion > 10) PhoneVersion = "ATAB";
	    	else if(intbaseversion >= 10 && intsubversion >= 1 && intsubsubversion >= 2) PhoneVersion = "ATAB";
	    	else PhoneVersion = "HH";
    	}
    	else if(position.size() == 1)
    	{
	    	// With one dot, only the major part counts: "11.0" gives ATAB and "10.9" gives HH.
	    	String baseversion = EAMVersion.substring(0,position.get(0));

	    	Integer intbaseversion = Integer.parseInt(baseversion);

	    	
	    	if(intbaseversion > 10) PhoneVersion = "ATAB";
	    	else PhoneVersion = "HH";	
	    	
    	}
    	else
    	{
    		// Without a dot, the whole string must be an integer.
    		Integer intbaseversion = Integer.parseInt(EAMVersion);

	    	if(intbaseversion > 10) PhoneVersion = "ATAB";
	    	else PhoneVersion = "HH";	
	    		
    	}
    	
    	
    	return PhoneVersion;
    	
    }
	
	
	
	
	/**
	 * When the server version is already known, the device is added at once. Otherwise the BCTERM
	 * reply, with blnSkipAddDevice false, goes on to call addDevice. QueryOnComplete calls this on
	 * the ERROR_5 fault.
	 */
	public void registerDevice()
	{
		if(Variables.SERV_EAM_VERSION != null && !Variables.SERV_EAM_VERSION.isEmpty())
    	{
			addDevice(getPhoneVersion(Variables.SERV_EAM_VERSION));
    	}
		else
		{
			GetEAMServerVersion();
		}
    	
	}
	
	/**
	 * The record carries the device model as its description, "*" as organization,
	 * Variables.DEVICE_ID as destination and the derived type. Its success response in
	 * QueryOnComplete calls Login again, so the login is retried after registration.
	 */
	public void addDevice(String phVer)
	{
		//Invoke Web Service request
		//Instantiate Progress Indicator
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		parameters.addField("PRINTERCODE", 1);
		parameters.addField("PRINTERDESC", android.os.Build.MODEL);
		parameters.addField("ORGANIZATIONCODE", "*");
		parameters.addField("DESTINATION", Variables.DEVICE_ID);
		parameters.addField("TYPECODE", phVer);
		query.delegate = this;
		query.runRequest("AddPrinter", parameters);
	}
	
	/**
	 * Builds the user from row 0 of the BCLOGIN grid. Server URL, tenant and external user come
	 * from the static loginInfo, not from the grid. The user is put in the session, then saved to
	 * R5LASTLOGIN and marked current, in that order.
	 */
	public void saveUser(GridData grdData)
	{
		//parse data
		User loginUser = new User();
		loginUser.setLoginOrg(grdData.getFieldAsString("usr_org",0));
		loginUser.setLoginOrgCommon(grdData.getFieldAsString("usr_common",0));
		loginUser.setId(grdData.getFieldAsString("usr_code",0));
		loginUser.setExternUser(loginInfo.externUser);
		loginUser.setLang(grdData.getFieldAsString("usr_lang",0));
		loginUser.setGrp(grdData.getFieldAsString("usr_group",0));
		loginUser.setGrpOrg(grdData.getFieldAsString("uog_group",0));
		loginUser.setTimeDiff(GenericUtility.getTimeDiff(grdData.getFieldAsString("usr_time",0)));
		loginUser.setDesc(grdData.getFieldAsString("usr_desc",0));
		loginUser.setDateformat(grdData.getFieldAsString("loc_datefmt",0));
		loginUser.setMultiOrgInstallParam(grdData.getFieldAsString("usr_mos",0));
		loginUser.setMobOrgInstallParam(grdData.getFieldAsString("usr_moborg",0));
		loginUser.setIsmobAdmin(grdData.getFieldAsString("usr_mobileadm",0));
		loginUser.setEamcdkey(grdData.getFieldAsString("usr_cdkey",0));
		// When no employee is found, the user keeps whatever employee value User starts with.
		String employee = SQLUtility.getEmployeeForUser(loginUser.getId());
		if(!GenericUtility.isStringBlank(employee))
		{
			loginUser.setEmployee(employee);
		}
		// The session holds the new user before the time-zone lookup and the database save run.
		SessionData session = Utility.getSession();
		session.setLogInUser(loginUser);
		loginUser.setServerURL(loginInfo.server);
		loginUser.setTenant(loginInfo.tenant);
		DataSyncUtility.getLoginOrgTimeZone();
		//Save the user
		saveUserToDB(loginUser);
		setUserCurrent(loginUser);
	}
	
	/**
	 * Receives every Query result and dispatches on entityName. Success with BCLOGIN saves the
	 * user and continues the login. BCTERM stores the version and then adds the device or opens
	 * the main screen. AddPrinter reruns Login. An error shows a message, except that the ERROR_5
	 * fault starts device registration.
	 */
	@Override
	public void QueryOnComplete(QueryResponse response) 
	{
		GridData grdData =null;
		//Turn off the progress bar.
		Utility.currentActivity.showHideProgress(false);
		// We'll deal with success first.
		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess)
		{
			if(response.entityName.equals("BCLOGIN")) 
			{
				grdData = response.gridData;
				// An empty or missing grid counts as a connection error, not as a bad login.
				if (grdData != null && grdData.fieldValues.size() != 0)
				{
					if(grdData.fieldValues.size() > 0)
					{
						saveUser(grdData);
						// getEAMVersion reads the row that saveUser has just marked current, so
						// this call must follow saveUser.
						getEAMVersion();
						registerDeviceForPushNotification();
						// With no server version known, the main screen is held back until the
						// BCTERM reply. The flag makes that reply open it instead of adding the
						// device.
						if(GenericUtility.isStringBlank(SessionData.getInstance().getLogInUser().getServerVersion()))
						{
							GetEAMServerVersion();
							blnSkipAddDevice = true;
						}
						else
						{
							openMainActivity(null, Utility.getSession().getLogInUser());
						}
					}
				}
				else
				{
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
		        	userInfo.put("MSG", GenericUtility.getString("Error connecting to server. Please try again."));
			        notify(userInfo, NotificationType.ShowMsg);
				}
				
			} 
			else if(response.entityName.equals("BCTERM")) 
			{
				grdData = response.gridData;
				
				if(grdData.fieldValues.size() > 0)
				{	
					// The first row holds the version in column 0 and the build in column 1.
					String[] grdVersionData = grdData.fieldValues.get(0);
					Variables.SERV_EAM_VERSION = grdVersionData[0];
					//Save version information to database during login
					saveEAMVersion(Variables.SERV_EAM_VERSION, grdVersionData[1]);
				}
				// Three outcomes: with no skip flag and no version, show an error; with no skip
				// flag, add the device; with the flag set, clear it so a later BCTERM from
				// registerDevice adds the device, and open the main screen.
				if(!blnSkipAddDevice && Variables.SERV_EAM_VERSION == null)
				{
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
		        	userInfo.put("MSG", GenericUtility.getString("Error connecting to server. Please try again."));
			        notify(userInfo, NotificationType.ShowMsg);
				}
				else if(!blnSkipAddDevice)
				{
					String phVer = getPhoneVersion(Variables.SERV_EAM_VERSION);
					addDevice(phVer);
				}
				else
				{
					blnSkipAddDevice = false;
					openMainActivity(null, Utility.getSession().getLogInUser());
				}
				
			}
			else if(response.entityName.equals("AddPrinter")) 
			{
				// Device registration succeeded, so the login is sent again and its BCLOGIN reply
				// takes the success path.
				Login();
			}
			
			
			
		}
		// Else the response was an error of some variety
		else
		{
			if(response!=null && response.faultCode!= null && response.faultCode.equals(Constants.ERROR_5))
			{
				// Registration leads back to Login through the AddPrinter reply, either directly
				// or after a BCTERM query.
				registerDevice();
			}
			else if(response!=null && response.faultCode!= null && response.faultCode.equals(Constants.ERROR_3))
			{
				String deviceKey = GenericUtility.getString("Device Key");
				// The fault text is shown with the localized label and the device id appended
				// after a blank line.
				String result= response.fault + "\n\n" + deviceKey + Variables.DEVICE_ID;
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
	        	userInfo.put("MSG", result);
		        notify(userInfo, NotificationType.ShowMsg);
			}
			else if(response!=null && response.faultCode!= null)
			{
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
	        	userInfo.put("MSG", response.fault);
		        notify(userInfo, NotificationType.ShowMsg);
			}
			else
			{
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
	        	userInfo.put("MSG", GenericUtility.getString("Error connecting to server. Please try again."));
		        notify(userInfo, NotificationType.ShowMsg);
			}
		}
	}

	/**
	 * Returns true when no stored row matches the user id, organization, tenant and server. The
	 * server is lowercased on both sides of the comparison, and quotes in the values are doubled
	 * by escapeSqlLiteral.
	 */
	@SuppressLint("DefaultLocale")
	public boolean isNewUser(LoginInfo loginInfo) {
		DBManager db = new DBManager(true);
		String sqlget = String.format("select * from R5LASTLOGIN where LST_USERID = '%s' and LST_ORG = '%s' and LST_TENANTID = '%s' and lower(LST_SERVER) = '%s'"
				, escapeSqlLiteral(loginInfo.userName) ,escapeSqlLiteral(loginInfo.organization),escapeSqlLiteral(loginInfo.tenant), escapeSqlLiteral(loginInfo.server.toLowerCase()));
		GridData data = db.getData(sqlget);
		return (data.fieldValues.size() == 0 );
	}
	/**
	 * Uses the same match as isNewUser, then checks only the first matching row, which must have
	 * LST_CURRENT equal to "1".
	 */
	@SuppressLint("DefaultLocale")
	public boolean isCurrentUser(LoginInfo loginInfo) {
		DBManager db = new DBManager(true);
		String sqlget = String.format("select * from R5LASTLOGIN where LST_USERID = '%s' and LST_ORG = '%s' and LST_TENANTID = '%s' and lower(LST_SERVER) = '%s'"
				, escapeSqlLiteral(loginInfo.userName) ,escapeSqlLiteral(loginInfo.organization),escapeSqlLiteral(loginInfo.tenant), escapeSqlLiteral(loginInfo.server.toLowerCase()));
		GridData data = db.getData(sqlget);
		return (data.fieldValues.size() > 0 
				&&	data.getFieldAsString("LST_CURRENT", 0).equals("1"));
	}

	/**
	 * Returns the first row whose LST_CURRENT is 1, or null when none is. setUserCurrent clears
	 * every flag before setting one, so normally a single row qualifies.
	 */
	public User getCurrentUser() {
		DBManager db = new DBManager(true);
		String sqlget = "select * from R5LASTLOGIN where LST_CURRENT = 1";
		GridData data = db.getData(sqlget);
		User user;
		if (data.fieldValues.size() == 0) {
			user = null;
		}
		else {
			user = new User();
			updateUser(user, data);

		}
		return user;
	}
	

	/**
	 * Copies row 0 into the user. LST_SERVEROFFSET must hold integer text, or parseInt throws.
	 * LST_GROUPSYMBOL goes into setGrp, the same setter that saveUser fills from usr_group.
	 */
	private void updateUser(User user, GridData data) {

		
		user.setUserTag (data.getFieldAsString("LST_USERTAG", 0));
		user.setId(data.getFieldAsString("LST_USERID", 0));
		user.setExternUser(data.getFieldAsString("LST_EXTERNALUSERID", 0));
		user.setDesc(data.getFieldAsString("LST_USERDESC", 0));
		user.setLoginOrg( data.getFieldAsString("LST_ORG", 0));
		user.setTenant(data.getFieldAsString("LST_TENANTID", 0));
		user.setServerURL(data.getFieldAsString("LST_SERVER", 0));
		user.setServerOffset(Integer.parseInt(data.getFieldAsString("LST_SERVEROFFSET", 0)));
		user.setTimeDiff(data.getFieldAsString("LST_TIMEDIFF", 0));
		user.setUserLang(data.getFieldAsString("LST_USERLANG", 0));
		user.setDecimalSymbol(data.getFieldAsString("LST_DECIMALSYMBOL", 0));
		user.setGrp(data.getFieldAsString("LST_GROUPSYMBOL", 0));
		user.setDateformat(data.getFieldAsString("LST_DATEFORMAT", 0));
		user.setLang(data.getFieldAsString("LST_LANG", 0));
		user.setServerVersion(data.getFieldAsString("LST_EWSVERSION", 0));
		user.setIsmobAdmin(data.getFieldAsString("LST_MOBILEADM", 0));
		user.setDBName(data.getFieldAsString("LST_DBNAME", 0));
	}


	public String getCurrentUserDB() {
		return null;
	}
	public boolean doesUserDBExists(User user) {
		return false;
	}
	public void createDBForUser(User user) {


	}
	/**
	 * A row that is unknown or not current goes to the server. Otherwise the password in the
	 * static loginInfo, which must be non-null, is compared with the decrypted stored password. A
	 * match opens the main screen without a server call. A mismatch asks the user, through
	 * ShowConfirmation, whether to sync.
	 */
	public void authenticateUser() {

		loadSetupParmPrefs();
		User user;
		
		if( isNewUser(loginInfo) || !isCurrentUser(loginInfo) ) {
			//Authenticate with server
			authenticateWithServer();
		}
		else {
			//Authenticate from DB
			user = getUser(loginInfo);

			if (loginInfo.password.equals(getUserPassword())  ) {
				// The current row is this user's row, as isCurrentUser just confirmed, so
				// getEAMVersion reads the right version.
				getEAMVersion();
				SessionData session = Utility.getSession();
				session.setLogInUser(user);
				user.setServerURL(loginInfo.server);

				String employee = SQLUtility.getEmployeeForUser(user.getId());
				if(!GenericUtility.isStringBlank(employee))
				{
					Utility.getSession().getLogInUser().setEmployee(employee);
				}

				saveLoginInfo(loginInfo);
				loadSetupParmPrefs();
				openMainActivity(null, user);
			}
			else {
				//user/pwd does not match 
				//ask whether to sync with the server
				String message = GenericUtility.getString("Login failed because of invalid login credential. Do you want to sync?");
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("MSG", message);
				notify(userInfo, NotificationType.ShowConfirmation);
			}


		}
		
		
	}
	
	/**
	 * Changes the organization on the static loginInfo, which is loaded from the current user if
	 * it is still null, and on the session user. The lookup in authenticateUser then matches
	 * another stored row or none; with no row, or one that is not current, the login goes to the
	 * server.
	 */
	public void authenticateUser(String newOrganization) {
		
		loginInfo=getCurrentLoginInfo();
		loginInfo.organization = newOrganization;
		GenericUtility.getSessionUser().setLoginOrg(newOrganization);
		authenticateUser();

	}
	
	
	/**
	 * Inserts a copy of the row with oldUserTag under newUserTag and newOrg. Its database name is
	 * derived from the new tag, so tag "7" gives "EAMMobile7.sqlite".
	 */
	private void copyUserWithNewOrg(String newOrg, String oldUserTag, String newUserTag) {
		
		DBManager dbQuery = new DBManager(true);
		String DBName = String.format("EAMMobile%s.sqlite", newUserTag);

	    String sqlinsert = String.format("insert into R5LASTLOGIN (LST_USERTAG, LST_USERID, LST_ORG, LST_SERVER, LST_PASSWORD, LST_TENANTID, LST_SERVEROFFSET, LST_TIMEDIFF, LST_USERLANG," +
	    "LST_GROUPSYMBOL, LST_DATEFORMAT," +
	    "LST_LANG, LST_USERDESC," +
	    "LST_MOBILEADM, LST_MOTIONUSERID, LST_MOTIONPASSWORD, LST_EWSVERSION," +
	    "LST_DBNAME, LST_EXTERNALUSERID) " +
	    "SELECT %s, LST_USERID, %s, LST_SERVER, LST_PASSWORD, LST_TENANTID, LST_SERVEROFFSET, LST_TIMEDIFF, LST_USERLANG," +
	    "LST_GROUPSYMBOL, LST_DATEFORMAT," +
	    "LST_LANG, LST_USERDESC," +
	    "LST_MOBILEADM, LST_MOTIONUSERID, LST_MOTIONPASSWORD,LST_EWSVERSION, %s, LST_EXTERNALUSERID " +
	    "FROM R5LASTLOGIN WHERE LST_USERTAG = %s", dbQuery.sqlSafe(newUserTag), dbQuery.sqlSafe(newOrg) ,
	    dbQuery.sqlSafe(DBName), dbQuery.sqlSafe(oldUserTag));	
	    dbQuery.executeNonQuery(sqlinsert);

		
	}

	public void authenticateWithServer() {
		EAMLogin();
	}
	
	/**
	 * Creates the static loginInfo once, from the current row or with empty strings when there is
	 * none. Later calls return the same object even if the current user has changed. The password
	 * is not filled in here.
	 */
	public LoginInfo getCurrentLoginInfo()
	{
		if(loginInfo ==null)
		{
			User user = getCurrentUser();
			loginInfo = new LoginInfo();
			if(user!=null)
			{
				loginInfo.userName = user.getId();
				loginInfo.organization = user.getLoginOrg();
				loginInfo.tenant = user.getTenant();
				loginInfo.server = user.getServerURL();
				loginInfo.externUser = user.getExternUser();
			}
			else
			{
				loginInfo.userName = "";
				loginInfo.externUser = "";
				loginInfo.organization = "";
				loginInfo.tenant = "";
				loginInfo.server = "";
			}
			loginInfo.connectionMode = Flags.CONNECTIONMODE;
		}
		return loginInfo;
	}
		/**
		 * Reads the encrypted password that saveUserPassword stored and returns it decrypted.
		 */
		public String getUserPassword() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		String prefPassword = preferences.getString("eam.android.pref.password", "");
		return  GlobalInfo.getDecryptedString(prefPassword);
	}

	/**
	 * Inserts or updates by user tag. When no row has the tag, all columns are inserted. Otherwise
	 * only offset, time, language, format, admin, DB name and external id are updated; org,
	 * server, tenant and version stay as stored. LST_PASSWORD and both LST_MOTION columns are
	 * written as SQL NULL, and the password goes to preferences instead.
	 */
	@SuppressLint("DefaultLocale")
	public void saveUserToDB(User user) {

		String LST_USERTAG= user.getUserTag();
		String LST_USERID= user.getId();
		String LST_ORG= user.getLoginOrg();
		String LST_SERVER= user.getServerURL();
		String LST_TENANTID;
		// A null tenant is stored as an empty string, not as SQL NULL.
		if(user.getTenant() != null) {
			LST_TENANTID = user.getTenant();
		}
		else {
			LST_TENANTID = "";
		}
		int LST_SERVEROFFSET = user.getServerOffset();
		String LST_TIMEDIFF = user.getTimeDiff();
		String LST_GROUPSYMBOL= user.getGrp();
		String LST_DATEFORMAT= user.getDateformat();
		String LST_LANG= user.getLang();
		String LST_USERLANG= user.getUserLang();
     	String   LST_MOBILEADM = user.getIsmobAdmin();
     	String   LST_EWSVERSION = user.getServerVersion();
     	// The per-user database file name comes from the tag, e.g. tag "7" gives
     	// "EAMMobile7.sqlite".
     	String LST_DBNAME = String.format("EAMMobile%s.sqlite", LST_USERTAG);
    	String LST_USERDESC = user.getDesc();

	
		DBManager dbQuery = new DBManager(true);
		String LST_EXTERNALUSERID = user.getExternUser();
		String sqlget = String.format("SELECT * FROM R5LASTLOGIN WHERE LST_USERTAG = %s",LST_USERTAG);
		String sqlinsert = String.format("insert into R5LASTLOGIN (LST_USERTAG, LST_USERID, LST_ORG, LST_SERVER, LST_PASSWORD, LST_TENANTID, LST_SERVEROFFSET, LST_TIMEDIFF, LST_USERLANG," +
				"LST_GROUPSYMBOL, LST_DATEFORMAT," +
				"LST_LANG, LST_USERDESC," +
				"LST_MOBILEADM, LST_MOTIONUSERID, LST_MOTIONPASSWORD, LST_EWSVERSION," +
				"LST_DBNAME, LST_EXTERNALUSERID) " +
				"VALUES (%s,%s, %s,%s, %s,%s,%d, %s,%s, %s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
				dbQuery.sqlSafe(LST_USERTAG),dbQuery.sqlSafe(LST_USERID),dbQuery.sqlSafe(LST_ORG)
				,dbQuery.sqlSafe(LST_SERVER),"NULL",dbQuery.sqlSafe(LST_TENANTID),LST_SERVEROFFSET
				,dbQuery.sqlSafe(LST_TIMEDIFF),dbQuery.sqlSafe(LST_USERLANG),dbQuery.sqlSafe(LST_GROUPSYMBOL)
				,dbQuery.sqlSafe(LST_DATEFORMAT),dbQuery.sqlSafe(LST_LANG),dbQuery.sqlSafe(LST_USERDESC)
				,dbQuery.sqlSafe(LST_MOBILEADM),"NULL","NULL",dbQuery.sqlSafe(LST_EWSVERSION)
				,dbQuery.sqlSafe(LST_DBNAME),dbQuery.sqlSafe(LST_EXTERNALUSERID));
		
		String sqlupdate = String.format("update R5LASTLOGIN set LST_PASSWORD = %s" +
				", LST_SERVEROFFSET = %d, LST_TIMEDIFF = %s," +
				"LST_USERLANG = %s, LST_GROUPSYMBOL = %s," +
				"LST_DATEFORMAT = %s," +
				"LST_LANG = %s," +
				"LST_MOBILEADM = %s," +
				"LST_MOTIONUSERID = %s," +
				"LST_MOTIONPASSWORD = %s, " +
				"LST_DBNAME = %s, LST_EXTERNALUSERID = %s " +
				"where LST_USERTAG = %s ", "NULL",LST_SERVEROFFSET,dbQuery.sqlSafe(LST_TIMEDIFF),
				dbQuery.sqlSafe(LST_USERLANG),dbQuery.sqlSafe(LST_GROUPSYMBOL),dbQuery.sqlSafe(LST_DATEFORMAT),
				dbQuery.sqlSafe(LST_LANG),dbQuery.sqlSafe(LST_MOBILEADM),"NULL","NULL",
				dbQuery.sqlSafe(LST_DBNAME), dbQuery.sqlSafe(LST_EXTERNALUSERID), user.getUserTag());
		// The existence check runs after both statements are built, and exactly one of them is
		// executed.
		GridData gridDatanew = dbQuery.getData(sqlget);
		if(gridDatanew.fieldValues.size() == 0)
		{
			dbQuery.executeNonQuery(sqlinsert);
		}
		else
		{
			dbQuery.executeNonQuery(sqlupdate);
		}
		// The password comes from the static loginInfo, so that object must be set before a user
		// is saved.
		saveUserPassword(loginInfo, user);
		

	}

	/**
	 * Clearing LST_CURRENT on every row before setting it on one tag keeps one current row for
	 * getCurrentUser. In the reverse order, the clear would also wipe the new flag.
	 */
	public void setUserCurrent(User user) {
		//Mark all users as not current
		String sqlupdate = "update R5LASTLOGIN set LST_CURRENT = 0";
		DBManager dbQuery = new DBManager(true);
		dbQuery.executeNonQuery(sqlupdate);
		sqlupdate = String.format("update R5LASTLOGIN set LST_CURRENT = 1 where LST_USERTAG = %s", user.getUserTag());
		dbQuery.executeNonQuery(sqlupdate);
		dbQuery.closeConnection();
		
	}

	/**
	 * The password is encrypted through GlobalInfo and that encrypted value is written to
	 * preferences under the same key. getUserPassword and checkUser decrypt it again. commit
	 * writes synchronously.
	 */
	public void saveUserPassword(LoginInfo loginInfo, User user) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
		SharedPreferences.Editor edit = preferences.edit();
		String PASSWORD = "eam.android.pref.password";
		GlobalInfo.setEncGlobalInfoProperty(PASSWORD, loginInfo.password);
		edit.putString(PASSWORD,(String)GlobalInfo.getGlobalInfoProperty(PASSWORD));
		
		edit.commit();
		
	}

	/**
	 * Returns true when either lookup finds no row or the two user tags differ. On a first login
	 * with no current row, the result is true.
	 */
	public boolean isDifferentUser(LoginInfo loginInfo) {
		User user = getUser(loginInfo);
		User currentUser = getCurrentUser();
		return (user == null || currentUser == null 
				|| !user.getUserTag().equals(currentUser.getUserTag()));
	}

	/**
	 * Uses the same four-column match as isNewUser. It returns the first matching row as a User,
	 * or null when nothing matches.
	 */
	@SuppressLint("DefaultLocale")
	private User getUser(LoginInfo loginInfo) {
		DBManager db = new DBManager(true);
		String sqlget = String.format("select * from R5LASTLOGIN where LST_USERID = '%s' and LST_ORG = '%s' and LST_TENANTID = '%s' and lower(LST_SERVER) = '%s'"
		, escapeSqlLiteral(loginInfo.userName) ,escapeSqlLiteral(loginInfo.organization),escapeSqlLiteral(loginInfo.tenant), escapeSqlLiteral(loginInfo.server.toLowerCase()));
		GridData data = db.getData(sqlget);
		User user;
		if(data.fieldValues.size() == 0) {
			user =  null;
		}
		else {
			user = new User();
			updateUser(user, data);
		}
		return user;

	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal; null stays null.
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
	 /**
	  * Registers for push messages only when enableFeatureForVersion("11.2") returns true and the
	  * device is not an emulator. A device counts as an emulator when its hardware name contains
	  * "goldfish" or its model contains "sdk". The registration uses the session user's id, so
	  * saveUser must run first.
	  */
	 private void registerDeviceForPushNotification()
	 {
		 Boolean enablePush =  GenericUtility.enableFeatureForVersion("11.2");
		 if(enablePush)
		 {
			 Boolean vIsEmulator = android.os.Build.HARDWARE.contains("goldfish")
					|| android.os.Build.MODEL.contains("sdk");
			 if(!vIsEmulator)
			 {
				 String vUser = Utility.getSession().getLogInUser().getId();
				 RegisterDevice vRegisterDevice = new RegisterDevice(Utility.currentActivity, vUser);
				 vRegisterDevice.registerGCM();
			 }
		 }
		 
	 }


}
