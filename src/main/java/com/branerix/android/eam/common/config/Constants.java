/*
 * Holds the app-wide fixed values that other code reads by name: preference keys, intent and
 * bundle extra keys, table names, SOAP namespace URIs, request and result codes, timeouts and
 * layout ratios. All members are static, so no instance is needed. Fields declared without final
 * can be reassigned at run time, and every reader then sees the new value; these include the
 * version string, the codes ending in _IPAD or _IPHONE, the error codes, some preference keys, the
 * list names and TRANSACTION_TYPE.
 */
package com.branerix.android.eam.common.config;

public class Constants {
	public static final String ABOUT_APP_FILE = "about/about_app";
	public static final String RESERVATION_HELP_FILE = "help/reservation_help";

	public static String ANDR_EAM_VERSION = "11.0";
	/**
	 * Each code ends in _IPAD except CFS_CODE_WO_HOSPITALITY_PHONE, which ends in _IPHONE; lookups
	 * must use the exact string, suffix included.
	 */
	public static String CFS_CODE_CLOSEWORKORDER="TCJCLO_IPAD";
	public static String CFS_CODE_Activity ="TCJACT_IPAD";
	public static String CFS_CODE_AdditionalCost ="TCJADC_IPAD"; 
	public static String CFS_CODE_NEWASSET = "TCJCNA_IPAD";
	public static String CFS_CODE_BookLabor = "TCJBOO_IPAD";
	public static String CFS_CODE_EQUIPMENT = "TCOBJA_IPAD";
	public static String CFS_CODE_Inspection ="TCJEPO_IPAD";
	public static String CFS_CODE_EQUIPMENTFORWO = "TCJEQR_IPAD";
	public static String CFS_CODE_IssueReturn = "TCJISU_IPAD"; 
	public static String CFS_CODE_Part = "TCJPAR_IPAD";
	public static String CFS_CODE_WO  = "TCJOBR_IPAD";
	public static String CFS_CODE_WO_HOSPITALITY_PHONE = "TCJOBH_IPHONE";
	public static String CFS_CODE_WORKREQUEST  = "TCJOBQ_IPAD";
	public static String CFS_CODE_FLEX = "TCFLEX_IPAD"; 
	/**
	 * Matched as exact text, so this spelling must stay identical to whatever it is compared
	 * against.
	 */
	public static String RESULT_SUCCESS = "Successfull";
	/**
	 * Namespace URIs used when building SOAP messages: the WS-Security extension, its utility
	 * schema, WS-Addressing and the SOAP 1.2 envelope.
	 */
	public static final String HMS_LEGACY_EAM_NS = "http://schemas.datastream.net/MP_functions/";
	public static final String SOAP_WSSE_NS = "http://schemas.xmlsoap.org/ws/2002/04/secext";
	public static final String SOAP_WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	public static final String SOAP_ADDRESSING_NS = "http://www.w3.org/2005/08/addressing";
	public static final String SOAP_ENVELOPE_NS = "http://www.w3.org/2003/05/soap-envelope";
	/**
	 * Type URI from the WSS UsernameToken profile that marks the password as plain text rather
	 * than a digest.
	 */
	public static final String SOAP_WSU_PASSWORD_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
	
	/**
	 * Keys share one prefix; stored values are found by this exact text, so a changed key no
	 * longer finds values saved under the old one.
	 */
	public static final String PREF_PASSWORD = "eam.android.pref.password";
	public static final String PREF_LOGENABLED = "eam.android.pref.logenabled";
	public static final String PREF_IS_HOSPITALITY_EDITION = "eam.android.pref.hospitalityedition";
	
	public static String ERROR_3 = "3";
	public static String ERROR_5 = "5";
	public static final String XMLSCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
	public static final String GLOBAL_INFO_PASSWORD = "password";
	public static final String OBJ_CODE = "OBJ_CODE";
	public static final String OBJ_DESC = "OBJ_DESC";
	public static final String OBJ_ORG = "OBJ_ORG";
	public static final String OBJ_OBRTYPE = "OBJ_OBRTYPE";
	public static final String PANEL_NAMES = "PANEL_NAMES";
	public static final String EVT_CODE = "EVT_CODE";
	public static String PREF_CHANGE_BACKGROUND_IMAGE = "eam.android.pref.changeBackgroundImage";
	public static String PREF_IMAGE_ALIGNMENT = "eam.android.pref.imageAlignment";
	
	public static final String RECORD_DATA = "RECORD_DATA";
	public static final String HIDE_SAVE_BUTTON = "HIDE_SAVE_BUTTON";
	public static final String CONST_LAST_SCREEN = "LAST_SCREEN";
	public static final String CONST_FRAGMENT_TAG = "FRAGMENT_TAG";
	public static final String CONST_EQUIPMENT_SORTBY = "EQUIPMENTSORTBY";
	public static final String CONST_WORKORDER_SORTBY = "WORKORDERSORTBY";
	public static final String IS_ADD_MODE = "IS_ADD_MODE";
	public static final String CONST_ACTION_SETTINGS = "SETTINGS";
	public static final String CONST_ACTION_CHANGEBACKGROUNDIMAGE = "CHANGEBACKGROUNDIMAGE";
	public static final String CONST_ACTION_LOGOUT = "LOGOUT";
	public static final String CONST_ACTION_SYNCDATA = "SYNCDATA";
	
	/**
	 * Table names in the R5 naming the SQLite queries use; SQLite ignores case in table names, so
	 * DBAdmin's lowercase r5appsettings and r5lastlogin match the same style.
	 */
	public static final String R5EVENTS = "R5EVENTS";
	public static final String R5EVENTSMEC = "R5EVENTSMEC";
	
	public static final String R5OBJECTS = "R5OBJECTS";
	public static final String R5STRUCTURES = "R5STRUCTURES";

	public static final String CONST_ACT_R5EVENT = "ACT_R5EVENT";
	public static final String CONST_ACT_LIST_POSITION = "ACT_LIST_POSITION";
	
	public static final String INTENT_ACTION_KEY = "intent.action.key";
	public static final String INTENT_ACTION_NO_BACK = "intent.action.no.back";
	public static final String INTENT_SHUTDOWNAPP_CMD = "intent.cmd.shutDownApp";
	public static final String INTENT_SESSTIMEOUT_CMD = "intent.cmd.sessTimeout";
	
	/**
	 * Request codes and result codes are read in separate places, so REQUEST_ADD and RESULT_ADD
	 * sharing 1 don't collide; results 1 and 3 also differ from Activity.RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	public static final int ACTIVITY_REQUEST_EDIT = 0;
	public static final int ACTIVITY_REQUEST_ADD = 1;
	public static final int ACTIVITY_RESULT_ADD = 1;
	public static final int ACTIVITY_RESULT_DELETE = 3;
	/**
	 * 180000 is 3 minutes when read as milliseconds, the unit APP_SESSION_TIMEOUT uses (1000 * 60
	 * * 30 = 1800000 for 30 minutes).
	 */
	public static final int WEB_SERVICE_TIMEOUT = 180000;
	
	public static final String SCREEN_NAME = "SCREEN_NAME";
	
	///////////////////////////////////////
	// UI Constants
	///////////////////////////////////////
	public  static final int PANEL_ICON_SIZE = 40;
	
	///////////////////////////////////////////
	//Map Specific Constants
	///////////////////////////////////////////
	public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // in Meters
	public static final float IDEAL_DISTANCE_BETWEEN_TWO_POINTS = 500;
	public static final float USER_LOCATION_MINIMUM_DISTANCE = 5000F;
	public static final long USER_MINIMUM_LAST_FOUND_TIME = 151200;
    public static String BL_LOV_DEPARTMENT = "BLDepartment";
    public static String LOV_OCCUPATION_TYPE = "Occupation Type";
	// Session Timeout (30 minutes)
	public static final long APP_SESSION_TIMEOUT = 1000 * 60 * 30;

	// Dialog size values
	public static final float EAMBASE_DIALOG_SIZE_WIDTH_PHONE = 1.00f;
	/**
	 * The width fraction shrinks as the screen widens: a phone uses the full 1.00, a tablet 0.85
	 * in portrait and 0.66 in landscape, and all use 0.96 for height.
	 */
	public static final float EAMBASE_DIALOG_SIZE_WIDTH_TABLET_PORTRAIT = 0.85f;
	public static final float EAMBASE_DIALOG_SIZE_WIDTH_TABLET_LANDSCAPE = 0.66f;
	public static final float EAMBASE_DIALOG_SIZE_HEIGHT = 0.96f;
	
	public static final String SYNCONFIGDISPLAYED = "SYNCONFIGDISPLAYED";
	
	public static final String R5ACTIVITIES = "R5ACTIVITIES";
	public static final String R5ADDCOSTS = "R5ADDCOSTS";
	public static final String R5DOCUMENTS = "R5DOCUMENTS";
	public static final String R5ISSUERETURNTRANSACTIONS = "R5ISSUERETURNTRANSACTIONS";
	public static final String R5MATLPARTS = "R5MATLPARTS";
	public static final String R5ADDETAILS = "R5ADDETAILS";
	
	/**
	 * Sync states are the strings "0" and "1", so stored or compared values must be text, not
	 * integers.
	 */
	public static final String SYNCSTARTED = "0";
	public static final String SYNCCOMPLETED = "1";
	
	/**
	 * Defaults to ISSUE; any assignment changes the value for every later reader.
	 */
	public static String TRANSACTION_TYPE = "ISSUE";
}
