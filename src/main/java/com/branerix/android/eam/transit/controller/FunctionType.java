/*
 * Maps readable names to function codes. FlexDataController assigns FLEXRULES to mFunctionType,
 * and FLEXRULES matches the "BCFLEX" name that the same controller uses for its list grid. The
 * fields are public, static and not final, so any code can reassign one while the app runs, and
 * every later reader sees the new value.
 */
package com.branerix.android.eam.transit.controller;

public class FunctionType {

	public static String WORKORDER = "WCJOBS";
	public static String BOOKLABOR = "WCBKEV";
	public static String WOEQUIPMENT = "WCWOEQ";
	public static String ISSUERETURN = "SCISSU";
	public static String INSPECTION = "ICRSLT";
	public static String PLANNEDPART = "WCMATL";
	
	public static String WOCOMMENT = "WCCOMM";
	public static String WOACTIVITY = "WCACTJ";
	public static String CLOSEWO = "WCCOMP";
	public static String ADDITIONALCOSTS = "WCMISC"; 
	public static String WODOCUMENTS = "WCDOCW";
	public static String EQUIPDOCUMENTS = "OCDOCW";
	public static String CHECKLIST = "WCJACK";
	public static String EQUIPMENT = "OCOBJA";
	public static String EQUIPCOMMENT = "OCCOMM";
	public static String EQUIPSTRUCTURE = "OCSTRU";
	public static String EQUIPHISTORY = "OCHIST";
	public static String ASSETINVENTORY = "OCINVP";
	public static String PROOFOFDELEVERY = "WCPROF";
	public static String WORKREQUEST = "WCWREQ";
	public static String OPERATORCHECKLIST = "BCOPCL";
	public static String WORKHOURS = "WCHOUR";
	public static String BREADCRUMBS = "BCLBSS";
	public static String GIS = "BCBGIS";
	public static String FLEXRULES = "BCFLEX";
	public static String PHYSICALINVENTORY = "SCPHYS";

	

}
