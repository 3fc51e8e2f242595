package com.branerix.android.eam.common.config;

import com.branerix.android.eam.common.service.ConnectionMode;

/**
 * Global mutable switches shared across screens, with no synchronization. Most are boxed Boolean,
 * so any one set to null would throw when unboxed.
 */
public class Flags {
	// Flags to enable/disable the download
	public static Boolean IP_GETPART = false;
	public static Boolean IP_GETDEFBIN = false;
	public static Boolean IP_GETDEFSTORE = false;
	public static Boolean IP_GETASSET = false;
	public static Boolean IP_GETPARTDETAILS = false;
	public static Boolean IP_GETLOT = false;
	public static Boolean BL_GETDEF = false;
	public static Boolean IP_GETWOPARTDEF = false;
	

	public static Boolean DEFSTORE = false;
	public static Boolean isAddMode = false;

	public static Boolean DISP_LOV_DATA = false;
	public static Boolean EQUIP_EDIT = false;
	public static Boolean WO_EDIT = false;
	public static Boolean FLEX_EDIT = false;
	public static Boolean WO_CLOSE = false;
	public static Boolean WO_ENAB_MENU=false;
	public static Boolean EQUIP_ENAB_MENU=false;
	public static Boolean ASSET_INV_ENAB_MENU=false;
	public static Boolean WR = false;
	public static Boolean isGISMenu = false;
	
	// Flag for to make a call in update utility or not. 
	public static Boolean ISSETUPPARAMCHANGED = false; 

	// Flag for storing the status of user log-in is changed from the settings page.
	public static Boolean ISUSERCHANGED = false;

	public static Boolean isChecklistMenu = false; 

	public static Boolean EQUIP_STRUCT = false;
	
	/**
	 * Starts in connected mode until something reassigns it.
	 */
	public static ConnectionMode CONNECTIONMODE = ConnectionMode.ConnectedMode;
	
	public static boolean DEBUGMODE = false;
	public static boolean ISPHONEAPP = false;
	/** Whether the device has a camera */
	public static Boolean ISCAMERAEXISTS = false;
    /**
     * Runtime mirror of the value stored under Constants.PREF_IS_HOSPITALITY_EDITION.
     */
    public static Boolean IS_HOSPITALITY_EDITION = false; 
	public static Boolean IS_REFRESH_LIST=false;
	public static Boolean IS_EQUIPSTRUCT_CALLED = false;
}
