package com.branerix.android.eam.common.config;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

import org.repackage.ksoap2.serialization.SoapObject;

/**
 * Process-wide mutable state. It resets to these initial values whenever the process restarts.
 */
public class Variables {
	/** App version from web service */
	public static String SERV_EAM_VERSION;
	/**
	 * Holds Activity and Application references statically, which keeps them alive until they are
	 * replaced.
	 */
	public static Activity Act_cur;
	public static String GRID_NAME = "";
	public static Integer LIST_SEL_INDX = 0;
	public static String LOV_OBJ = "";
	/**
	 * REC_POS is a String while REC_POS_LOV is an Integer. Both start at 1.
	 */
	public static String REC_POS = "1";
	public static Integer REC_POS_LOV = 1;
	public static Integer REC_POS_WO_EQUIP=1;
	public static SoapObject SO_WO = null;
	public static String WO_NUMBER;
	public static String ACT_NUMBER;
	public static String INPSECTION_CODE;
	public static String ERROR_CODE;
	public static Integer VIEW_ID;
	public static Application App_instance;
	/** Stores phone's device id , to use for purposes - to Link 
	 * Phone uniquely to a user on Server and Generate your own uniquely */
	public static String DEVICE_ID; 
	/** Older web service for getting app version and also for downloading app */
	public static Boolean IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = false;
	/** Used only for prepareMobileUpgrade web service call -
	 * like getting sessionID followed by upgrade download filename and 
	 * later reusing the same session for to download the upgrade file */ 
	public static String IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID = null;
	public static String IMAGE_PATH;
	/** Session number in R5WebServiceSession table, returned by Login Result Object
	 * last one for user session, first for temp session - mainly for 
	 * prepare mobile download web service*/
	public static ArrayList<String> SESSION_LIST = new ArrayList<String>(2);
	/** Variable to check and disable login page when a full sync triggered */
	public static Boolean IS_INITIATE_FULL_SYNC = false;
}
