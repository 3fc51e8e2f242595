/*
 * Drives the equipment record screen. It builds list-of-values definitions for each picker, writes
 * picked or typed values into the record being edited, and sends list, fetch, default, add,
 * update, delete and lookup requests through Query, with itself as the delegate. Every result
 * comes back later in QueryOnComplete. That method branches on request type and entity name,
 * replaces or patches mRecordValue, stores it in the session, and tells listeners through notify
 * with a NotificationType. The static objOBRType (A, P, S or L) must be set before a fetch or
 * default request, because the callback uses it to choose the record subclass, and ShowHideFields
 * uses it to choose the layout. Some requests chain: a fetched record triggers the parent
 * hierarchy request, and a defaults response triggers the custom fields request.
 */
package com.branerix.android.eam.transit.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5LOCATION;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.R5POSITIONEQUIPMENT;
import com.branerix.android.eam.common.model.R5SYSTEMEQUIPMENT;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.FilterJoinerType;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameterOperatorType;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.service.SortType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EquipDataController extends EAMBaseController implements
		QueryEventHandler {

	/**
	 * The record shown on screen. The fetch and defaults callbacks replace it with a new instance,
	 * so a reference to it taken earlier can go stale. Most paths also store the new instance in
	 * the session's R5objects slot, so that both stay the same object.
	 */
	public R5OBJECTS mRecordValue = null;
	/**
	 * Coordinates of the row last chosen in setModel. They are static, so every controller
	 * instance sees the last values. Each is null when the grid text is not a number.
	 */
	public static Double obj_xcoordinate;
	public static Double obj_ycoordinate;
	private SessionData mSession;
	/**
	 * Geocoded result of the last marker task. getDirection_SelEquip_woLatLon reads it. It stays
	 * null until a marker task finishes, and it is null again if geocoding returned nothing.
	 */
	private Address mEquipLatLon_Sel;
	/**
	 * Set by refreshEquipList so that the next QueryOnComplete leaves the progress indicator
	 * alone, because a refresh never showed it. The flag is cleared after one callback.
	 */
	private Boolean mbIsRefresh = false;
	/**
	 * Mirrors the HAS_DEPARTMENT_SECURITY flag of the last fetched record. It is true only when
	 * that flag is the text "true".
	 */
	private Boolean mbDepartmentSecurityReadOnly;
	public Boolean displayMsg = false;
	/**
	 * Comma-separated list of code#org pairs, such as "P1#O1,P2#O2". callEquipmentGrid turns it
	 * into list filters.
	 */
	private String mEquipmentListFilter;
	/**
	 * Record type code shared by all instances. A, P, S and L select R5OBJECTS,
	 * R5POSITIONEQUIPMENT, R5SYSTEMEQUIPMENT and R5LOCATION in the fetch methods, in
	 * QueryOnComplete and in getEquipmentObject. It also drives the class entity code and the
	 * hidden sections.
	 */
	public static String objOBRType;
	/**
	 * Set when a defaults response arrives. The custom fields callback that follows then sends
	 * GetEquipmentDefault instead of renderCustomFieldsForGetDefault, and clears the flag.
	 */
	public static Boolean isGetDefault = false;


	/**
	 * Reuses the record already held in the session. If there is none, it creates an empty one and
	 * stores it back, so that the controller and the session hold the same instance from the
	 * start.
	 */
	public EquipDataController() {

		mScreenID = Constants.CFS_CODE_EQUIPMENT;
		mScreenConfig = new ScreenConfig(Utility.sharedContext);
		mFunctionType = FunctionType.EQUIPMENT;
		mSession = Utility.getSession();
		mRecordValue = mSession.getR5objects();

		if (mRecordValue == null) {
			mRecordValue = new R5OBJECTS();
		}
		mSession.setR5objects(mRecordValue);
	}

	@Override
	public RecordData getRecordData() {
		return (RecordData) mRecordValue;
	}

	@Override
	public HashMap<String, String> getSpecialFieldMap() {
        // Maps each coded field to its description, so the view can show text instead of codes. A
        // value is null until a fetch, a pick or a default has filled that description.
        HashMap<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put("OBJ_STATUS", mRecordValue.OBJ_STATUS_DESC);
        fieldMap.put("OBJ_OBTYPE", mRecordValue.OBJ_OBTYPE_DESC);
        fieldMap.put("OBJ_CRITICALITY", mRecordValue.OBJ_CRITICALITY_DESC);
        fieldMap.put("OBJ_FLOW", mRecordValue.OBJ_FLOW_DESC);
        fieldMap.put("OBJ_INSPECTIONDIRECTION", mRecordValue.OBJ_INSPECTIONDIRECTION_DESC);
        return fieldMap;
	}

	@Override
	public LOVData getLOVDataSource(String cntrName) {
		// Builds the picker definition for one control. Server lists get a grid name, a dataspy
		// id, a start position, 50 rows per page, query parameters, and parallel
		// semicolon-separated labels, key columns, returned column ids and visibility flags. Coded
		// lists go through getLocalLOVData. Any other name is tried first as a custom field and
		// then as a user-defined field. Every result is also stored in the session as the current
		// list.
		LOVData lovData = new LOVData();
		String lblManfCode;
		String lblOrg;
		String lblDescription;
		String lblDept;
		String lblCode;
		String lblCostCode;
		String lblClass;
		String lblClassOrg;
		String lblCategory;
		String lblCategoryDesc;
		String lblPart;
		String lblOrganization;
		String lblBin;
		String lblequip;
		String lblLot;
		String lblLotDesc;
		// Start position for server lists, read from the shared variable, so every list of this
		// screen starts at the same page.
		Integer recPos = Variables.REC_POS_LOV;
		if (cntrName.equals("OBJ_MANUFACT")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Manufacturer Part");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVMANU";
			lovData.lovGridType = "LOV";
			lovData.lovDataSpyID="40"; 
			lovData.lovUserFunction = "OSOBJA";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			// The manufacturer list is filtered by the record's own organization. Most other lists
			// below use the login user's organization.
			lovData.queryParameters.addOptionalParameter("control.org",
					mRecordValue.OBJ_ORG, "text");
			
			lblManfCode = GenericUtility.getString("Manufacturer");
			lblOrg = GenericUtility.getString("Organization");
			lblDescription = GenericUtility.getString("Description");
			// Labels line up by position with lovFieldsID. Here three labels match
			// manufacturercode, organization and des_text.
			lovData.lovFields = lblManfCode + ";" + lblOrg +";"+ lblDescription;
			lovData.lovKeyField = "manufacturercode;organization";
			lovData.lovFieldsID = "manufacturercode;organization;des_text";
			lovData.lovFieldsVisible="+;+;+";
			lovData.lovDataSpyID="40";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_MANUFACT };


		} else if (cntrName.equals("OBJ_ORG")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Organization");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVORG_HEADERORCOMMON";
			lovData.lovGridType = "LOV";
			lovData.lovDataSpyID="40"; 
			lovData.lovUserFunction = "BSLOVS";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",
					Utility.getSession().getLogInUser().getLoginOrg(), "text");
			
			lblOrg = GenericUtility.getString("Organization");
			lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblOrg + ";" + lblDescription;
			lovData.lovKeyField = "organization";
			lovData.lovFieldsID = "organization;description";
			lovData.lovFieldsVisible="+;+";
			// The later assignment replaces the dataspy id set at the start of this branch, so
			// this list requests 506.
			lovData.lovDataSpyID="506";  
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_ORG };

		} else if (cntrName.equals("OBJ_MRC")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Department");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVMRCS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.organization",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			lblDept = GenericUtility.getString("Department");
			lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblDept + ";" + lblDescription;
			lovData.lovKeyField = "department;des_text";
			lovData.lovFieldsID = "department;des_text";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID="36";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_MRC };

		} else if (cntrName.equals("OBJ_CLASS")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Class");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCLAS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			// Class codes are filtered by entity code: LOC when objOBRType is L, OBJ otherwise.
			// Class lists for locations and for other records therefore differ.
			String vClass_REntity=getREntityCode();
			lovData.queryParameters.addOptionalParameter("parameter.rentity",
					vClass_REntity, "text");
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			lblCode = GenericUtility.getString("Class");
			lblDescription = GenericUtility.getString("Description");
			lblOrg = GenericUtility.getString("Organization");
			lovData.lovFields = lblCode + ";" + lblDescription +";"+ lblOrg ;
			lovData.lovKeyField = "class;des_text";
			lovData.lovFieldsID = "class;des_text;classorganization";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID ="44";
			// Three default entries: the current class, a fixed "continue" entry, and the class
			// organization.
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_CLASS ,
					"continue",mRecordValue.OBJ_CLASS_ORG
			};

		} else if (cntrName.equals("OBJ_CATEGORY")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Category");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCAT";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			
			// Category is narrowed to the current class and class organization only when a class
			// is set. Otherwise every category of the login organization is offered.
			if (!GenericUtility.isStringBlank(mRecordValue.OBJ_CLASS)) {
				lovData.queryParameters.addOptionalParameter("parameter.class",
						mRecordValue.OBJ_CLASS, "text");
				lovData.queryParameters.addOptionalParameter(
						"parameter.classorg", mRecordValue.OBJ_CLASS_ORG, "text");
			}

			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");

			lblCategory = GenericUtility.getString("Category");
			lblCategoryDesc = GenericUtility.getString("Description");
			lblClass = GenericUtility.getString("Class");
			lblClassOrg = GenericUtility.getString("Class Org.");
			lovData.lovFields =  lblCategory + ";"+ lblCategoryDesc + ";" +
					 lblClass + ";" + lblClassOrg;
			lovData.lovKeyField = "category;categorydesc";
			// Class, class organization and manufacturer are returned even though they are not
			// labelled. updateFieldValue reads them as fieldValues[2], [3] and [4] to fill the
			// class and the manufacturer.
			lovData.lovFieldsID = "category;categorydesc;categoryclass;categoryclsorg;manufacturer";
			// One flag per returned column. '+' shows the column and '-' hides it, so here
			// manufacturer, the fifth column, stays hidden.
			lovData.lovFieldsVisible = "+;+;+;+;-";
			lovData.lovDataSpyID = "119";
			lovData.lovDefaultValuesList = new String[]{
					 mRecordValue.OBJ_CATEGORY};

		} else if (cntrName.equals("OBJ_COSTCODE")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Cost Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCSTC";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");

			lblCostCode = GenericUtility.getString("Cost Code");
			lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblCostCode + ";" + lblDescription;
			lovData.lovKeyField = "costcode;des_text";
			lovData.lovFieldsID = "costcode;des_text";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID="38";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_COSTCODE };

		} else if (cntrName.equals("OBJ_SYSLEVEL")) {
			// System level is the top of the three-level VMRS chain. Its picks clear the assembly
			// and component levels in updateFieldValue.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("System Level");
			lovData.lovGridName = "LVSYSLEVEL";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";

			String lblSysLevel = GenericUtility.getString("System Level");
			lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblSysLevel + ";" + lblDescription;
			lovData.lovKeyField = "code;description";
			lovData.lovFieldsID = "code;description";
			lovData.lovFieldsVisible="+;+";
			lovData.lovDataSpyID="1065";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_SYSLEVEL };

		} else if (cntrName.equals("OBJ_ASMLEVEL")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Assembly Level");
			lovData.lovGridName = "LVASSLEVEL";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";
			
			// The system level parameter is always sent. A null level becomes an empty string, so
			// with no system level chosen the list is not narrowed by it.
			if (mRecordValue.OBJ_SYSLEVEL == null){
				lovData.queryParameters.addOptionalParameter("param.syslevel", "", "text");
			}
			else{
				lovData.queryParameters.addOptionalParameter("param.syslevel",
						mRecordValue.OBJ_SYSLEVEL, "text");
			}

			String lblSysLevel = GenericUtility.getString("Assembly Level");
			lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblSysLevel + ";" + lblDescription;
			lovData.lovKeyField = "code;description";
			lovData.lovFieldsID = "code;description";
			lovData.lovFieldsVisible="+;+";
			lovData.lovDataSpyID="1066";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_ASMLEVEL };

		} else if (cntrName.equals("OBJ_COMPLEVEL")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Component Level");
			lovData.lovGridName = "LVCOMPLEVEL";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";
			
			
			// Component level is narrowed by both upper levels. Each becomes an empty string when
			// null, as in the assembly branch.
			if (mRecordValue.OBJ_SYSLEVEL == null){
				lovData.queryParameters.addOptionalParameter("param.syslevel", "", "text");
			}
			else{
				lovData.queryParameters.addOptionalParameter("param.syslevel",
						mRecordValue.OBJ_SYSLEVEL, "text");
			}
			
			if (mRecordValue.OBJ_ASMLEVEL == null){
				lovData.queryParameters.addOptionalParameter("param.asslevel", "", "text");
			}
			else{
				lovData.queryParameters.addOptionalParameter("param.asslevel",
						mRecordValue.OBJ_ASMLEVEL, "text");
			}
			
			String lblSysLevel = GenericUtility.getString("Component Level");
			lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblSysLevel + ";" + lblDescription;
			lovData.lovKeyField = "code;description";
			lovData.lovFieldsID = "code;description";
			lovData.lovFieldsVisible="+;+";
			lovData.lovDataSpyID="1067";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_COMPLEVEL };

		} else if (cntrName.equals("OBJ_PROFILE")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Profile");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVPROFILE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			lblCode = GenericUtility.getString("Profile");
			lblDescription = GenericUtility.getString("Description");
			lblOrg = GenericUtility.getString("Organization");
			lovData.lovFields = lblCode + ";" + lblDescription + ";" +
					 lblOrg ;
			lovData.lovKeyField = "profile;organization";
			lovData.lovFieldsID = "profile;profiledesc;organization";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "120";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_PROFILE };

		} else if (cntrName.equals("OBJ_COMPLOCATION")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility
					.getString("Component Location");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVECACOMPLOCATION";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovRecRet = "50";
			
			lblCode = GenericUtility.getString("Component Location");
			lovData.lovFields = lblCode;
			lovData.lovKeyField = "componentlocation";
			lovData.lovFieldsID = "componentlocation";
			lovData.lovFieldsVisible = "+";
			lovData.lovDataSpyID = "3413";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_COMPLOCATION };

		}

		else if (cntrName.equals("OBJ_PART")) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Part");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVPARTA";
			lovData.lovGridType = "LOV";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovUserFunction = "SSPART";
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			lblPart = GenericUtility.getString("Part");
			lblDescription = GenericUtility.getString("Description");
			lblOrganization = GenericUtility.getString("Organization");
			lovData.lovFields =  lblPart + ";" + lblDescription +";" + lblOrganization;
			lovData.lovKeyField = "partcode;partorganization";
			// Many columns are returned for a part. updateFieldValue uses only index 2, the part
			// organization, and index 3, the track-by-lot flag.
			lovData.lovFieldsID = "partcode;partdescription;partorganization;trackbylot;class;trl_classorg;category;tool;uom;buyer;trackingmethodcode;warrantydays;commoditycode;secondarycommoditycode;taxcode;parthierarchy;doc_inspectionmethod;trackingtype;trackbyasset;par_inspection;repairablespare;calibrationstandard;preventreorders;syslevel;asslevel;complevel;conditioncode";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "124";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_PART };

		} else if (cntrName.equals("OBJ_STORE")) {

			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Part");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVSTORA";
			lovData.lovGridType = "LOV";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovUserFunction = "SSPART";
			lovData.lovRecRet = "50";
			// Like the part list, the store list is filtered by the login organization. Its third
			// column, store organization, is read back as fieldValues[2].
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			lblPart = GenericUtility.getString("Store");
			lblDescription = GenericUtility.getString("Description");
			lblOrganization = GenericUtility.getString("Organization");
			lovData.lovFields =lblPart + ";" + lblDescription +";"+ lblOrganization;
			lovData.lovKeyField = "store;storeorganization";
			lovData.lovFieldsID = "store;description;storeorganization";
			lovData.lovFieldsVisible="+;+;+";
			lovData.lovDataSpyID="175";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_STORE };
		}

		else if (cntrName.equals("OBJ_BIN")) {

			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Bin");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVSTRBIN";
			lovData.lovGridType = "LOV";
			lovData.lovRecPos = String.valueOf(recPos);
			lovData.lovUserFunction = "SSPART";
			lovData.lovRecRet = "50";
			lovData.queryParameters.addOptionalParameter("param.bincodetohide","","text");
			// Bins are narrowed to the record's current store. No bin is hidden, because the hide
			// parameter is empty.
			lovData.queryParameters.addOptionalParameter("param.bisstore",
					GenericUtility.getstrfromstrField(mRecordValue.OBJ_STORE), "text");
			lblBin = GenericUtility.getString("Bin");
			lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblBin + ";" + lblDescription;
			lovData.lovKeyField = "bincode;bindescription";
			lovData.lovFieldsID = "bincode;bindescription";
			lovData.lovFieldsVisible="+;+";
			lovData.lovDataSpyID="112";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_BIN };
		}

		else if (cntrName.equals("OBJ_LOT")) {

			// The lot list sets no header, start position or page size. It is filtered by the
			// record's store, part, part organization and bin, so those four should be chosen
			// first.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Lot");
			lovData.lovGridName = "LVLOT";
			lovData.lovDataSpyID="113";
			lovData.lovUserFunction = "";
			lovData.queryParameters.addOptionalParameter("store_code",
					mRecordValue.OBJ_STORE, "text");
			lovData.queryParameters.addOptionalParameter("part_code",
					mRecordValue.OBJ_PART, "text");
			lovData.queryParameters.addOptionalParameter("part_org",
					mRecordValue.OBJ_PART_ORG, "text");
			lovData.queryParameters.addOptionalParameter("bin_code",
					mRecordValue.OBJ_BIN, "text");
			
			lblLot = GenericUtility.getString("Lot");
			lblLotDesc = GenericUtility.getString("Description");
			lovData.lovFields = lblLot + ";" + lblLotDesc;
			lovData.lovKeyField = "lotcode;lotdesc";
			lovData.lovFieldsID = "lotcode;lotdesc";
			lovData.lovFieldsVisible="+;+";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_LOT };
		}

		else if (cntrName.equals("OBJ_PARENT")) {

			// The parent, position and location pickers share one grid and one dataspy, and differ
			// only in the record type parameter: A, P or L. The current record's code and
			// organization are sent along. Manual entry and field search are on, and searches
			// default to the equipment code label at index 0.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Equipment");
			lovData.lovGridName = "LVOBJL_EQ";
			lovData.lovDataSpyID="2055";
			lovData.lovUserFunction = "";
			lovData.queryParameters.addOptionalParameter("param.objectcode",
					mRecordValue.OBJ_CODE, "text");
			lovData.queryParameters.addOptionalParameter("param.objectorg",
					mRecordValue.OBJ_ORG, "text");
			lovData.queryParameters.addOptionalParameter("param.objectrtype",
					"A", "text");
			lblequip = GenericUtility.getString("Equipment");
			lblDescription = GenericUtility.getString("Description");
			lblOrg = GenericUtility.getString("Organization");
			lovData.lovFields = lblequip + ";" + lblDescription + ";" +
					 lblOrg ;
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			// Five columns come back. updateFieldValue reads fieldValues[2] as organization, [3]
			// as type and [4] as record type for the parent, position and location fields.
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipmenttype;equipmentrtype";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_PARENT };
			lovData.lovIsManual = true;
			lovData.lovSearchByField = true;
			ArrayList<String> vSearchKeyFields = new ArrayList<String>();
			vSearchKeyFields.add(lblequip);
			vSearchKeyFields.add(lblDescription);
			lovData.setLovSearchFields(vSearchKeyFields);
			lovData.lovDefaultSearchFieldIndex = 0;
		}

		else if (cntrName.equals("OBJ_POSITION")) {

			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Equipment");
			lovData.lovGridName = "LVOBJL_EQ";
			lovData.lovDataSpyID="2055";
			lovData.lovUserFunction = "";
			lovData.queryParameters.addOptionalParameter("param.objectcode",
					mRecordValue.OBJ_CODE, "text");
			lovData.queryParameters.addOptionalParameter("param.objectorg",
					mRecordValue.OBJ_ORG, "text");
			lovData.queryParameters.addOptionalParameter("param.objectrtype",
					"P", "text");
			lblequip = GenericUtility.getString("Equipment");
			lblDescription = GenericUtility.getString("Description");
			lblOrg = GenericUtility.getString("Organization");
			lovData.lovFields = lblequip + ";" + lblDescription + ";" +
					 lblOrg ;
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipmenttype;equipmentrtype";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_POSITION };
			lovData.lovIsManual = true;
			lovData.lovSearchByField = true;
			ArrayList<String> vSearchKeyFields = new ArrayList<String>();
			vSearchKeyFields.add(lblequip);
			vSearchKeyFields.add(lblDescription);
			lovData.setLovSearchFields(vSearchKeyFields);
			lovData.lovDefaultSearchFieldIndex = 0;
		}

		else if (cntrName.equals("OBJ_LOCATION")) {

			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Equipment");
			lovData.lovGridName = "LVOBJL_EQ";
			lovData.lovDataSpyID="2055";
			lovData.lovUserFunction = "";
			lovData.queryParameters.addOptionalParameter("param.objectcode",
					mRecordValue.OBJ_CODE, "text");
			lovData.queryParameters.addOptionalParameter("param.objectorg",
					mRecordValue.OBJ_ORG, "text");
			lovData.queryParameters.addOptionalParameter("param.objectrtype",
					"L", "text");
			lblequip = GenericUtility.getString("Equipment");
			lblDescription = GenericUtility.getString("Description");
			lblOrg = GenericUtility.getString("Organization");
			lovData.lovFields = lblequip + ";" + lblDescription + ";" +
					 lblOrg ;
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipmenttype;equipmentrtype";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_LOCATION };
			lovData.lovIsManual = true;
			lovData.lovSearchByField = true;
			ArrayList<String> vSearchKeyFields = new ArrayList<String>();
			vSearchKeyFields.add(lblequip);
			vSearchKeyFields.add(lblDescription);
			lovData.setLovSearchFields(vSearchKeyFields);
			lovData.lovDefaultSearchFieldIndex = 0;
		}
		else if (cntrName.equals("OBJ_STATUS")||cntrName.equals("OBJ_OBTYPE")||
				cntrName.equals("OBJ_INSPECTIONDIRECTION")||cntrName.equals("OBJ_FLOW")||
				cntrName.equals("OBJ_CRITICALITY")||cntrName.equals("OBJ_LENGTHUOM")||
				cntrName.equals("OBJ_LINEARREFPRECISION")||cntrName.equals("OBJ_LINEARREFUOM")){
			// These coded fields are answered from the local database, not from a server grid.
			lovData = this.getLocalLOVData(cntrName);

		}	
		else{
		// Fallback order: a custom field with this name supplies its own list. Otherwise a
		// user-defined field is used: lookup type RENT goes to the server and CODE or CODEDESC to
		// the local list. For any other lookup type the empty LOVData from the start of the method
		// is kept, but it still gets the stored value as its default.
		ArrayList<CustomField> vCustomFields = mRecordValue.OBJ_CUSTOMFIELDS;
		Integer vCustomFieldIndex = CustomFields.getCustomFieldIndex(
				vCustomFields, cntrName);
		if (vCustomFieldIndex != null) {
			CustomField vCustomField = vCustomFields.get(vCustomFieldIndex);
			lovData = vCustomField.getLOVData();
		} else if (mScreenConfig.userFields != null && cntrName != null) {
			UserDefinedFields.UDF udf = setUDFData(cntrName);
			if (udf.UDF_LOOKUPTYPE.equals("RENT")) {
				lovData = mScreenConfig.userFields.getLOVDataForUDF(udf);
			} else if (udf.UDF_LOOKUPTYPE.equals("CODE")
					|| udf.UDF_LOOKUPTYPE.equals("CODEDESC")) {
				lovData = this.getLocalLOVData(cntrName);
			}
			lovData.lovDefaultValuesList = new String[] { (String) mRecordValue.additionalFields
					.get(cntrName) };
		}}
		// Stored in the session so that the picker screen can read the same definition.
		SessionData vSession = Utility.getSession();
		vSession.setLovData(lovData);
		return lovData;
	}

	@NonNull
	private String getREntityCode() {
		// Returns LOC for location records and OBJ for every other type, including a blank
		// objOBRType. The class list and the custom fields request both use it.
		String vClass_REntity;
			if(GenericUtility.isStringEqual("L", objOBRType)){
				vClass_REntity="LOC";
			}else{
				vClass_REntity="OBJ";
			}
		return vClass_REntity;
	}

		public LOVData getLocalLOVData(String cntrName) {
		// Runs SQL against the local database through DBManager and returns the rows as
		// localLOVData. Values that come from the user, the session or the record are passed
		// through escapeSqlLiteral before they are placed in quotes.
		LOVData lovData = new LOVData();
		DBManager dbQueryHandler = new DBManager();
		GridData grdData=null;
		String resultQuery, lovTitle;
		
		if (cntrName.equals("OBJ_OBTYPE")) {
			lovTitle = GenericUtility.getString("Type");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			// Only system type codes with record type A, P, S or L are listed. The third column,
			// uco_rcode, becomes fieldValues[2] in updateFieldValue and sets OBJ_OBRTYPE and
			// objOBRType.
			resultQuery = "SELECT uco_code as Type, uco_desc as Description, uco_rcode"
					+ " FROM r5ucodes WHERE uco_rentity = 'OBTP'"
					+ " and uco_rcode IN('A','P','S','L') and uco_system = '+'";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_OBTYPE };
		}else if (cntrName.equals("OBJ_STATUS")) {
			lovTitle = GenericUtility.getString("Status");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			String group = escapeSqlLiteral(Utility.getSession().getLogInUser().getGrp());
			Boolean isAddMode=Flags.isAddMode;
			lovData.localLOVData = grdData;
			String userName = escapeSqlLiteral(GenericUtility.getSessionUser().getId());
			String vExcludeClause = getExcludeClause();
			if(isAddMode){
			   // In add mode, transitions start from status '-', so only statuses allowed for a
			   // new record appear.
			   resultQuery = "select uco_code Status, uco_desc as Description, uco_rcode ";
			   resultQuery=resultQuery+" from r5ucodes where ";
			   resultQuery=resultQuery+" uco_rentity = 'OBST'  and";
			   resultQuery=resultQuery+" uco_code in (select aut_statnew from r5auth where ";
			   resultQuery=resultQuery+" aut_rentity='OBJ' and aut_type='+' and aut_status='-' and"; 
			   resultQuery=resultQuery+" ( aut_user = '"+userName+"' or"; 
			   resultQuery=resultQuery+" (aut_group = '"+group +"' and aut_user = '*')))"; 
			   resultQuery=resultQuery+" and uco_code not in (";
			   resultQuery=resultQuery+" select aut_statnew from r5auth where"; 
			   resultQuery=resultQuery+"  aut_rentity='OBJ' and aut_type='-' and aut_status='-' and (aut_user = '"+userName+"' or";
			   resultQuery=resultQuery+" (aut_group = '"+group +"' and aut_user='*')))"; 
			   // The exclude string already holds the inner quote pairs. For example, *','B
			   // becomes not in ('*','B').
			   resultQuery=resultQuery+"  and uco_rcode not in ('"+vExcludeClause+"')";
			}
			else{
			   // In edit mode, transitions start from the current status or from '*'. The OR at
			   // the end keeps the current status in the list even when no rule allows it.
			   String stat = escapeSqlLiteral(mRecordValue.OBJ_STATUS);
			   resultQuery= "select uco_code Status, uco_desc as Description, uco_rcode";
			   resultQuery = resultQuery+" from r5ucodes where  uco_rentity = 'OBST'  and";
			   resultQuery = resultQuery+" (uco_code in (select aut_statnew from r5auth where";
			   resultQuery = resultQuery+" aut_rentity='OBJ' and aut_type='+' and (aut_status ='"+stat+"' or aut_status='*') and"; 
			   resultQuery = resultQuery+" ( aut_user = '"+userName+"' or (aut_group = '"+group+"'  and aut_user = '*')))"; 
			   resultQuery = resultQuery+" and uco_code not in (select aut_statnew from r5auth where"; 
			   resultQuery = resultQuery+"  aut_rentity='OBJ' and aut_type='-' and"; 
			   resultQuery = resultQuery+"  (aut_status ='"+stat+"' or aut_status='*') and "; 
			   resultQuery = resultQuery+" (aut_user = '"+userName+"' or (aut_group = '"+group+"'  and aut_user='*')))  or"; 
			   resultQuery = resultQuery+" uco_code ='"+stat+"')";
			   resultQuery =resultQuery +" and uco_rcode not in ('"+vExcludeClause+"')";
			}
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_STATUS };
		
		}else if (cntrName.equals("OBJ_INSPECTIONDIRECTION")) {
			lovTitle = GenericUtility.getString("Inspection Direction");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			// Inspection direction and flow share the FLOW entity. Record code INDI selects
			// inspection directions, and PRFL further down selects flows.
			resultQuery = "Select uco_code as InspectionDirection, uco_desc as Description"
					+ " from r5ucodes where uco_rentity='FLOW' and uco_rcode='INDI' order by  uco_code";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_INSPECTIONDIRECTION};
		}else if (cntrName.equals("OBJ_CRITICALITY")) {
			lovTitle = GenericUtility.getString("Criticality");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			resultQuery = "SELECT uco_code as Criticality, uco_desc as Description"
					+ " FROM r5ucodes WHERE uco_rentity = 'OBCR' order by uco_code";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_CRITICALITY};
		}else if (cntrName.equals("OBJ_LENGTHUOM")) {
			lovTitle = GenericUtility.getString("Equipment Length UOM");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			// Both unit lists and the precision list come from the boiler texts of the user's
			// language. The precision list uses a different bot_fld2 key.
			resultQuery ="select bot_text from   r5boilertexts"; 
			resultQuery = resultQuery+" where  bot_function='OSOBJA' and"; 
			resultQuery = resultQuery+"   bot_lang ='"+escapeSqlLiteral(SessionData.getInstance().getLogInUser().getLang())+"' and"; 
			resultQuery = resultQuery+"   bot_fld2 = 'DD_DISTANCEUOM' order by bot_Text";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_LENGTHUOM};
		}else if (cntrName.equals("OBJ_LINEARREFUOM")) {
			lovTitle = GenericUtility.getString("Linear Reference UOM");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			resultQuery ="select bot_text from r5boilertexts";
			resultQuery = resultQuery+" where  bot_function='OSOBJA' and";
			resultQuery = resultQuery+"   bot_lang ='"+escapeSqlLiteral(SessionData.getInstance().getLogInUser().getLang())+"' and";
			resultQuery = resultQuery+"   bot_fld2 = 'DD_DISTANCEUOM' order by bot_Text";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_LINEARREFUOM};
		}else if (cntrName.equals("OBJ_LINEARREFPRECISION")) {
			lovTitle = GenericUtility.getString("Reference Precision");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			resultQuery ="select bot_text from r5boilertexts"; 
			resultQuery = resultQuery+" where  bot_function='OSOBJA' and";
			resultQuery = resultQuery+"   bot_lang ='"+escapeSqlLiteral(SessionData.getInstance().getLogInUser().getLang())+"' and";
			resultQuery = resultQuery+"   bot_fld2 = 'DD_PRECISION' order by bot_Text";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { String.valueOf(mRecordValue.OBJ_LINEARREFPRECISION)};
		}else if (cntrName.equals("OBJ_FLOW")) {
			lovTitle = GenericUtility.getString("Flow");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			resultQuery = "Select uco_code as InspectionDirection, uco_desc as Description"
					+ " from r5ucodes where uco_rentity='FLOW' and uco_rcode='PRFL' order by  uco_code";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.OBJ_FLOW};
		}else if(cntrName != null){	
			UserDefinedFields.UDF udf = setUDFData(cntrName); 
			if(udf.UDF_LOOKUPTYPE.equals("CODE") || udf.UDF_LOOKUPTYPE.equals("CODEDESC")) 
				lovData.lovName = cntrName;
			lovData.lovTitle = udf.UDF_FIELDLABEL;
			List<String[]> resultQuery1 = mScreenConfig.userFields.getPickerQuery(cntrName, "OBJ");
			GridData grdData1=new GridData();
			grdData1.fieldValues= resultQuery1;
			lovData.localLOVData =  grdData1;
		}           
		return lovData;
	}
	
	/**
	 * Starts again from the first page. mbIsRefresh keeps the callback from hiding a progress
	 * indicator that this path never showed.
	 */
	public void refreshEquipList(String searchTxt) {
		Variables.REC_POS_WO_EQUIP = 1;
		mbIsRefresh = true;
		this.callEquipmentGrid(searchTxt);
	}

	/**
	 * Builds filters and sort, requests 50 rows starting at REC_POS_WO_EQUIP, then moves that
	 * position forward by 50. After a refresh, the first call asks for rows from 1 and leaves 51
	 * for the next page.
	 */
	private void callEquipmentGrid(String searchTxt) {
		Query query = new Query();

		QueryParameters parameters = new QueryParameters();
		parameters.addOptionalParameter("parameter.organization",
				GenericUtility.getSessionUser().getLoginOrg(), "STRING");
		parameters.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");
		int seqNum = 1;
		if (!GenericUtility.isStringBlank(mEquipmentListFilter)) {
			// Each entry must split on '#' into exactly two parts, or it is skipped. Each valid
			// entry adds a code filter and an org filter with the next two sequence numbers. With
			// "P1#O1,bad", P1 and O1 get sequence numbers 1 and 2, and "bad" adds nothing.
			String[] filterList = mEquipmentListFilter.split(",");
			for (int i = 0; i < filterList.length; i++) {
				String[] oneEquipment = filterList[i].split("#");
				if (oneEquipment != null && oneEquipment.length == 2) {
					parameters.addFilter("OBJ_CODE", oneEquipment[0],
							QueryParameterOperatorType.QueryParameterOperatorEqual,
							FilterJoinerType.FilterJoinerAnd, true, false,
							seqNum++);
					parameters.addFilter("OBJ_ORG", oneEquipment[1],
							QueryParameterOperatorType.QueryParameterOperatorEqual,
							FilterJoinerType.FilterJoinerOr, false, true,
							seqNum++);
				}
			}
		}

		// The search text is matched with contains against both code and description. Its sequence
		// numbers continue after the list filters, so both kinds of filter can apply together.
		if (!GenericUtility.isStringBlank(searchTxt)) {
			parameters.addFilter(
					"OBJ_CODE",
					searchTxt,
					QueryParameterOperatorType.QueryParameterOperatorContains,
					FilterJoinerType.FilterJoinerOr, true, false, seqNum++);

			parameters
			.addFilter(
					"OBJ_DESC",
					searchTxt,
					QueryParameterOperatorType.QueryParameterOperatorContains,
					FilterJoinerType.FilterJoinerAnd, false, true, seqNum++);
		}
		if(Flags.IS_HOSPITALITY_EDITION){
			parameters.addSort("EVT_TARGET",SortType.SortTypeAsc);
		}else{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity);
			// The preference is stored as order:#:column. "DESC:#:OBJ_DESC" splits into DESC and
			// OBJ_DESC. The default "0" gives one part, which falls through to a descending sort
			// on code.
			String sortBy = preferences.getString("EQUIPMENTSORTBY", "0");
			String[] arrSortBy=sortBy.split(":#:");
			Boolean vIsDiscconectedMode = Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode;
			if(arrSortBy.length > 1){
				// In disconnected mode the sort goes as parameters, not as a sort clause. In
				// connected mode any order text containing DESC sorts descending, and anything
				// else sorts ascending.
				if(vIsDiscconectedMode){
					parameters.addOptionalParameter("parameter.sortcolumn", arrSortBy[1],"text");
					parameters.addOptionalParameter("parameter.sortorder", arrSortBy[0],"text");
				}else{
					if(arrSortBy[0].contains("DESC")){
						parameters.addSort(arrSortBy[1],SortType.SortTypeDesc);
					}else{
						parameters.addSort(arrSortBy[1],SortType.SortTypeAsc);
					}
				}
			}else{
				// The default sort is also sent as parameters in disconnected mode, so both modes
				// sort by code descending.
				parameters.addSort("OBJ_CODE", SortType.SortTypeDesc);
				if(vIsDiscconectedMode){
					parameters.addOptionalParameter("parameter.sortcolumn", "OBJ_CODE","text");
					parameters.addOptionalParameter("parameter.sortorder", "DESC","text");
				}
			}
		}

		query.delegate = this;
		query.getGrid("OCOBJCADR", "OCOBJC", GridQueryType.GridQueryTypeList,
				50, Variables.REC_POS_WO_EQUIP, parameters, "3122");
		Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP + 50;
	}

	/**
	 * Fetches the record chosen in setModel. If the session has no record or no code, it asks for
	 * defaults instead. Otherwise the model name follows OBJ_OBRTYPE, and objOBRType is set so the
	 * callback can cast to the same class. A type outside A, P, S and L sends no request.
	 */
	public void getEquipment() {
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		R5OBJECTS vR5OBJECTS=Utility.getSession().getR5objects();
		if(vR5OBJECTS==null || (vR5OBJECTS!=null && GenericUtility.isStringBlank(vR5OBJECTS.OBJ_CODE))){
			this.getEquipmentDefault();
		}else{
			parameters.addField("OBJ_CODE", vR5OBJECTS.OBJ_CODE);
			parameters.addField("OBJ_ORG", vR5OBJECTS.OBJ_ORG);
			parameters.addField("OBJ_DESC",vR5OBJECTS.OBJ_DESC);
			query.delegate = this;
			String vObjRType=vR5OBJECTS.OBJ_OBRTYPE;
			// Raised before the request and cleared in the fetch branch of QueryOnComplete.
			Flags.IP_GETASSET=true;
			objOBRType=vObjRType;
			if (vObjRType.equals("A")) {
				query.getModel("R5OBJECTS", parameters);
			} else if (vObjRType.equals("P")) {
				query.getModel("R5POSITIONEQUIPMENT", parameters);
			} 
			else if (vObjRType.equals("S")) {
				query.getModel("R5SYSTEMEQUIPMENT", parameters);
			} 
			else if (vObjRType.equals("L")) {
				query.getModel("R5LOCATION", parameters);
			} 
		}
		
	}

	/**
	 * Same fetch with explicit values. It does not raise IP_GETASSET. objOBRType is still set,
	 * because the callback depends on it.
	 */
	public void getEquipment(String code,String org ,String desc,String obrType) {
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
			parameters.addField("OBJ_CODE", code);
			parameters.addField("OBJ_ORG", org);
			parameters.addField("OBJ_DESC",desc);
			query.delegate = this;
			String vObjRType=obrType;
			objOBRType=vObjRType;
			if (vObjRType.equals("A")) {
				query.getModel("R5OBJECTS", parameters);
			} else if (vObjRType.equals("P")) {
				query.getModel("R5POSITIONEQUIPMENT", parameters);
			} 
			else if (vObjRType.equals("S")) {
				query.getModel("R5SYSTEMEQUIPMENT", parameters);
			} 
			else if (vObjRType.equals("L")) {
				query.getModel("R5LOCATION", parameters);
			} 
	}

	/**
	 * Sent from the fetch callback once the record is loaded. Its response fills the parent,
	 * position and location fields through setHierarchyFields.
	 */
	private void getAssetParentHierarchy(){
		Query query = new Query();
		QueryParameters vParameters = new QueryParameters();	
		vParameters.addField("EQUIPMENTCODE", mRecordValue.OBJ_CODE);
		vParameters.addField("ORGANIZATIONCODE", mRecordValue.OBJ_ORG);
		query.delegate = this;
		query.runRequest("GetAssetParentHierarchy", vParameters);
	}

	/**
	 * Asks for defaults for the login organization. The callback builds a new record of the type
	 * in objOBRType, then requests custom fields.
	 */
	public void getEquipmentDefault(){
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		parameters.addField("ORGANIZATIONCODE",
				GenericUtility.getSessionUser().getLoginOrg());
		query.delegate = this;
		query.runRequest("GetAssetEquipmentDefault", parameters);
	}
	
	/**
	 * Prepares the record for upload in a fixed order: VMRS codes, hierarchy fields, custom field
	 * cleanup, general field cleanup. Then it sends the update. The response goes to the generic
	 * entity branches of QueryOnComplete.
	 */
	public void updateEquipment() {
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		query.delegate = this;
		mRecordValue.setVMRSCodesForServerUpload();
		mRecordValue.setHierarchyFieldsForServerUpload();
		mRecordValue.cleanUpEntityCustomFields();
		mRecordValue.cleanUpFields();
		query.updateModel(mRecordValue);
	}
	
	/**
	 * Same preparation as updateEquipment except cleanUpFields. The response brings the stored
	 * code and organization back in the add branch of QueryOnComplete.
	 */
	public void addEquipment() {
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		query.delegate = this;
		mRecordValue.setVMRSCodesForServerUpload();
		mRecordValue.setHierarchyFieldsForServerUpload();
		mRecordValue.cleanUpEntityCustomFields();
		// isAutoNumber below returns false, so this only runs if that method changes. A blank code
		// would then be sent as an empty string.
		if(isAutoNumber() && GenericUtility.isStringBlank(mRecordValue.OBJ_CODE)){
			mRecordValue.OBJ_CODE="";
		}
		query.addModel(mRecordValue);
	}
	
	public void deleteEquipment(){
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		query.delegate = this;
		// The response data is passed on unchanged in the DeleteEquipment notification.
		query.removeModel(mRecordValue);
	}
	
	

	/**
	 * Unlike refreshEquipList, this keeps the current page position, so each call fetches the next
	 * 50 rows.
	 */
	public void getEquipList(String searchTxt) {
		Utility.currentActivity.showHideProgress(true);
		this.callEquipmentGrid(searchTxt);
	}

	/**
	 * Passed to notify so that listeners can tell which result or prompt the payload belongs to.
	 */
	public enum NotificationType {
		ShowEquipList, AddMarker, GetEquipment, SyncEquipment, ShowMsg, Failure, showCustomFieldConfirmationMessage,
		renderCustomFieldsForGetDefault,AddEquipment, GetEquipmentDefault, DeleteEquipment
	}

	@Override
	public void updateFieldValue(String fieldName, String[] fieldValues) {
		Utility.getSession().setisRecordChanged(true);
		if (fieldName.equals("OBJ_MANUFACT")) {
			mRecordValue.OBJ_MANUFACT = fieldValues[0];
		} else if (fieldName.equals("OBJ_SERIALNO")) {
			mRecordValue.OBJ_SERIALNO = fieldValues[0];
		} else if (fieldName.equals("OBJ_MANUFACTMODEL")) {
			mRecordValue.OBJ_MANUFACTMODEL = fieldValues[0];
		} else if (fieldName.equals("OBJ_CODE")) {
			mRecordValue.OBJ_CODE = fieldValues[0];
			// A blank code or description is stored as null, not as an empty string.
			if(GenericUtility.isStringBlank(mRecordValue.OBJ_CODE)){
				mRecordValue.OBJ_CODE = null;
			}
		} else if (fieldName.equals("OBJ_DESC")) {
			mRecordValue.OBJ_DESC = fieldValues[0];
			if(GenericUtility.isStringBlank(mRecordValue.OBJ_DESC)){
				mRecordValue.OBJ_DESC = null;
			}
		} else if (fieldName.equals("OBJ_OBTYPE")) {
			// Columns of the local type query: 0 code, 1 description, 2 record type. Clearing the
			// type makes every field read-only except the type and starts a new empty record.
			// Choosing a type requests defaults for it.
			mRecordValue.OBJ_OBTYPE = fieldValues[0];
			mRecordValue.OBJ_OBRTYPE = fieldValues[2];
			objOBRType = mRecordValue.OBJ_OBRTYPE;
			mRecordValue.OBJ_OBTYPE_DESC = fieldValues[1];
			if(GenericUtility.isStringBlank(mRecordValue.OBJ_OBTYPE)){
				enableDisableAllFields(true);
				setFieldReadonly("OBJ_OBTYPE", false);
				mRecordValue = new R5OBJECTS();
			}else{
				getEquipmentDefault();
			}
		} else if (fieldName.equals("OBJ_MRC")) {
			mRecordValue.OBJ_MRC = fieldValues[0];
		} else if (fieldName.equals("OBJ_ORG")) {
			mRecordValue.OBJ_ORG = fieldValues[0];
		}else if (fieldName.equals("OBJ_STATUS")) {
			mRecordValue.OBJ_STATUS= fieldValues[0];
			mRecordValue.OBJ_STATUS_DESC= fieldValues[1];
			mRecordValue.OBJ_RSTATUS= fieldValues[2];
			// Recomputes field states for the new record status but leaves the status field's own
			// lock alone, because pOnSaveOnly is false.
			enableDisableFieldsBasedOnStatusValue(false);
		} else if (fieldName.equals("OBJ_CATEGORY")) {
			// The category brings its class and class organization from columns 2 and 3. Its
			// manufacturer replaces the record's only when not blank. Custom fields are reloaded
			// because the class may have changed.
			mRecordValue.OBJ_CATEGORY = fieldValues[0];
			String vCategoryClass=fieldValues[2];
			String vCategoryClassOrg=fieldValues[3];
			mRecordValue.OBJ_CLASS=vCategoryClass;
			mRecordValue.OBJ_CLASS_ORG=vCategoryClassOrg;
			
			if(!GenericUtility.isStringBlank(fieldValues[4]))
				mRecordValue.OBJ_MANUFACT = fieldValues[4];
			getEquipmentCustomFields(false);
		} 
		else if (fieldName.equals("OBJ_COSTCODE")) {
			mRecordValue.OBJ_COSTCODE = fieldValues[0];

		} else if (fieldName.equals("OBJ_CRITICALITY")) {
			mRecordValue.OBJ_CRITICALITY= fieldValues[0];
			mRecordValue.OBJ_CRITICALITY_DESC= fieldValues[1];
		} else if (fieldName.equals("OBJ_SYSLEVEL")) {
			// VMRS levels cascade. A new system level clears assembly and component, and a new
			// assembly clears component. Each pick sets the VMRS description to the picked
			// description.
			mRecordValue.OBJ_SYSLEVEL = fieldValues[0];
			mRecordValue.OBJ_VMRS_DESC = fieldValues[1];
			mRecordValue.OBJ_ASMLEVEL = null;
			mRecordValue.OBJ_COMPLEVEL = null;
		} else if (fieldName.equals("OBJ_ASMLEVEL")) {
			mRecordValue.OBJ_ASMLEVEL = fieldValues[0];
			mRecordValue.OBJ_VMRS_DESC = fieldValues[1];
			mRecordValue.OBJ_COMPLEVEL = null;
		} else if (fieldName.equals("OBJ_COMPLEVEL")) {
			mRecordValue.OBJ_COMPLEVEL = fieldValues[0];
			mRecordValue.OBJ_VMRS_DESC = fieldValues[1];
		} else if (fieldName.equals("OBJ_PROFILE")) {
			mRecordValue.OBJ_PROFILE = fieldValues[0];
			// The profile organization is column 2 of profile;profiledesc;organization.
			// getProfileEquipment then fills other fields from the profile.
			mRecordValue.OBJ_PROFILE_ORG = fieldValues[2];
			getProfileEquipment();
		}
		else if (fieldName.equals("OBJ_SAFETY")) {
			mRecordValue.OBJ_SAFETY = fieldValues[0];
			if(GenericUtility.isStringBlank(mRecordValue.OBJ_SAFETY)){
				// A blank checkbox is stored as "-".
				mRecordValue.OBJ_SAFETY = "-";
			}
		} else if (fieldName.equals("OBJ_NOTUSED")) {
			mRecordValue.OBJ_NOTUSED = fieldValues[0];
			if(GenericUtility.isStringBlank(mRecordValue.OBJ_NOTUSED)){
				mRecordValue.OBJ_NOTUSED = "-";
			}
		} else if (fieldName.equals("OBJ_COMPLOCATION")) {
			mRecordValue.OBJ_COMPLOCATION = fieldValues[0];
		} else if (fieldName.equals("OBJ_PART")) {
			mRecordValue.OBJ_PART = fieldValues[0];
			mRecordValue.OBJ_PART_ORG=fieldValues[2];
			if((!GenericUtility.isStringBlank(mRecordValue.OBJ_PART))){
				String vTrackByLot = fieldValues[3];
				if(GenericUtility.isStringEqual("+", vTrackByLot)){
					if(GenericUtility.isStringEqual("A",mRecordValue.OBJ_RSTATUS)){
						setFieldRequired("OBJ_LOT",false);
						setFieldReadonly("OBJ_LOT",true);
						mRecordValue.OBJ_LOT="";
					}else if(GenericUtility.isStringEqual("I",mRecordValue.OBJ_RSTATUS) || GenericUtility.isStringEqual("C",mRecordValue.OBJ_RSTATUS)){
						setFieldRequired("OBJ_LOT",true);
						mRecordValue.OBJ_LOT="";
					}
				}else{
					setFieldRequired("OBJ_LOT",false);
					setFieldReadonly("OBJ_LOT",true);
					mRecordValue.OBJ_LOT="*";
				}
			}else{
				mRecordValue.OBJ_LOT="";
			}
		} else if (fieldName.equals("OBJ_STORE")) {
			mRecordValue.OBJ_STORE = fieldValues[0];
			mRecordValue.OBJ_STORE_ORG = fieldValues[2];
		} else if (fieldName.equals("OBJ_BIN")) {
			mRecordValue.OBJ_BIN = fieldValues[0];
		} else if (fieldName.equals("OBJ_LOT")) {
			mRecordValue.OBJ_LOT = fieldValues[0];
		} else if (fieldName.equals("OBJ_PARENT")) {
			// A newly set parent (the old value was blank) turns cost roll-up on by default.
			// Clearing the parent turns roll-up and dependency off, and setParentAssetDependent
			// then re-enables location.
			if(!GenericUtility.isStringBlank(fieldValues[0])){
				if (GenericUtility.isStringBlank(mRecordValue.OBJ_PARENT))
					mRecordValue.OBJ_PARENT_COST_ROLL_UP = "true";
				mRecordValue.OBJ_PARENT = fieldValues[0];
				mRecordValue.OBJ_PARENT_ORG = fieldValues[2];
				mRecordValue.OBJ_PARENTTYPE=fieldValues[3];
				mRecordValue.OBJ_PARENTRTYPE=fieldValues[4];
			}else{
				mRecordValue.OBJ_PARENT = null;
				mRecordValue.OBJ_PARENT_ORG = null;
				mRecordValue.OBJ_PARENT_COST_ROLL_UP = "false";
				mRecordValue.OBJ_PARENT_DEPEND = "false";
				setParentAssetDependent();
			}
		}else if (fieldName.equals("OBJ_PARENT_DEPEND")) {
			mRecordValue.OBJ_PARENT_DEPEND = fieldValues[0];
			setParentAssetDependent();
		}else if (fieldName.equals("OBJ_PARENT_COST_ROLL_UP")) {
			mRecordValue.OBJ_PARENT_COST_ROLL_UP = fieldValues[0];
		} else if (fieldName.equals("OBJ_POSITION")) {
			// Same rules as the parent: roll-up defaults on for a new position, and clearing it
			// turns dependency off and re-enables location.
			if(!GenericUtility.isStringBlank(fieldValues[0])){
				if (GenericUtility.isStringBlank(mRecordValue.OBJ_POSITION))
					mRecordValue.OBJ_POSITION_COST_ROLL_UP = "true";
				mRecordValue.OBJ_POSITION = fieldValues[0];
				mRecordValue.OBJ_POSITION_ORG = fieldValues[2];
				mRecordValue.OBJ_POSITIONTYPE=fieldValues[3];
				mRecordValue.OBJ_POSITIONRTYPE=fieldValues[4];
			}else{
				mRecordValue.OBJ_POSITION = null;
				mRecordValue.OBJ_POSITION_ORG = null;
				mRecordValue.OBJ_POSITION_COST_ROLL_UP = "false";
				mRecordValue.OBJ_POSITION_DEPEND = "false";
				setPositionDependent();
			}
		}else if (fieldName.equals("OBJ_POSITION_DEPEND")) {
			mRecordValue.OBJ_POSITION_DEPEND = fieldValues[0];
			setPositionDependent();
		} else if (fieldName.equals("OBJ_POSITION_COST_ROLL_UP")) {
			mRecordValue.OBJ_POSITION_COST_ROLL_UP = fieldValues[0];
		} else if (fieldName.equals("OBJ_LOCATION")) {
			// Organization, type and record type come from columns 2 to 4 of the shared equipment
			// list.
			mRecordValue.OBJ_LOCATION = fieldValues[0];
			mRecordValue.OBJ_LOCATION_ORG = fieldValues[2];
			mRecordValue.OBJ_LOCATIONTYPE=fieldValues[3];
			mRecordValue.OBJ_LOCATIONRTYPE=fieldValues[4];
		}
		else if (fieldName.equals("OBJ_INSPECTIONDIRECTION")) {
			mRecordValue.OBJ_INSPECTIONDIRECTION = fieldValues[0];
			mRecordValue.OBJ_INSPECTIONDIRECTION_DESC = fieldValues[1];
		}
		else if (fieldName.equals("OBJ_FLOW")) {
			mRecordValue.OBJ_FLOW = fieldValues[0];
			mRecordValue.OBJ_FLOW_DESC = fieldValues[1];
		}
		else if (fieldName.equals("OBJ_LENGTH")) {
			String vStrValue = fieldValues[0];
			// A blank length becomes null. Any other text goes to Double.parseDouble, which throws
			// NumberFormatException if it is not a number.
			mRecordValue.OBJ_LENGTH = !GenericUtility.isStringBlank(vStrValue) ?  Double.parseDouble(vStrValue) : null;
		}else if (fieldName.equals("OBJ_LENGTHUOM")) {
			// Units are stored in upper case. A non-blank length unit is also copied to the linear
			// reference unit.
			mRecordValue.OBJ_LENGTHUOM = fieldValues[0] != null ? fieldValues[0].toUpperCase() : null;
			if(!GenericUtility.isStringBlank(mRecordValue.OBJ_LENGTHUOM)){
				mRecordValue.OBJ_LINEARREFUOM = mRecordValue.OBJ_LENGTHUOM;
			}
		}
		else if (fieldName.equals("OBJ_LINEARREFUOM")) {
			mRecordValue.OBJ_LINEARREFUOM = fieldValues[0] != null ? fieldValues[0].toUpperCase() : null;
		}
		else if (fieldName.equals("OBJ_LINEARREFPRECISION")) {
			mRecordValue.OBJ_LINEARREFPRECISION = fieldValues[0];
		}
		else if (fieldName.equals("OBJ_GEOREF")){
			mRecordValue.OBJ_GEOREF = fieldValues[0];
		}
		else if (fieldName.equals("OBJ_DORMSTART")){
			// Dates are parsed with getStr_Dt, and a blank entry clears the date to null. The same
			// rule holds for the next two date fields.
			if(!GenericUtility.isStringBlank(fieldValues[0])){
				mRecordValue.OBJ_DORMSTART = GenericUtility.getStr_Dt(fieldValues[0]); 
			}
			else{
				mRecordValue.OBJ_DORMSTART = null;
			}
		}
		else if (fieldName.equals("OBJ_DORMEND")){
			if(!GenericUtility.isStringBlank(fieldValues[0])){
				mRecordValue.OBJ_DORMEND = GenericUtility.getStr_Dt(fieldValues[0]);
			}
			else{
				mRecordValue.OBJ_DORMEND = null;
			}
		}
		else if (fieldName.equals("OBJ_COMMISS")){
			if(!GenericUtility.isStringBlank(fieldValues[0])){
				mRecordValue.OBJ_COMMISS = GenericUtility.getStr_Dt(fieldValues[0]);
			}
			else{
				mRecordValue.OBJ_COMMISS = null;
			}
		} 
		else if(fieldName.equals("OBJ_CLASS")){
			// Only a real class change clears the category, stores the old class under OLDCLASS
			// and reloads custom fields. Picking the same class again only updates the class
			// organization.
			String vOldClass=mRecordValue.OBJ_CLASS;
			mRecordValue.OBJ_CLASS = fieldValues[0];
			mRecordValue.OBJ_CLASS_ORG = fieldValues[2];
			Boolean vIsClassChanged = !GenericUtility.isStringEqual(vOldClass, mRecordValue.OBJ_CLASS);
			if(vIsClassChanged){
				mRecordValue.OBJ_CATEGORY=null;
				mRecordValue.additionalFields.put("OLDCLASS",vOldClass);
				getEquipmentCustomFields(false);
			}
		}
		else {
			// A custom field is updated in place and written back at its index. Otherwise the
			// value goes to user-defined fields, but only when the screen has any.
			ArrayList<CustomField> vCustomFields = mRecordValue.OBJ_CUSTOMFIELDS;
			Integer vCustomFieldIndex = CustomFields.getCustomFieldIndex(
					vCustomFields, fieldName);
			if (vCustomFieldIndex != null) {
				CustomField vCustomField = vCustomFields.get(vCustomFieldIndex);
				vCustomField.setCustomFieldValue(fieldValues[0],false);
				mRecordValue.OBJ_CUSTOMFIELDS.set(vCustomFieldIndex, vCustomField);
			}else if(mScreenConfig.userFields!=null){
				setUdfValues(fieldName,fieldValues);
			}
		}
		refreshRecordView();
	}

	private void setPositionDependent() {
		// Boolean.valueOf is true only for the text "true", ignoring case. When position is
		// dependent, location is cleared and locked and parent dependency is switched off, so that
		// at most one of the two stays dependent.
		Boolean vIsDependChecked = Boolean.valueOf(mRecordValue.OBJ_POSITION_DEPEND);
		if(vIsDependChecked){
			setFieldReadonly("OBJ_LOCATION",true);
			mRecordValue.OBJ_LOCATION = null;
			mRecordValue.OBJ_LOCATION_ORG = null;
			mRecordValue.OBJ_PARENT_DEPEND="false";
		}else{
			setFieldReadonly("OBJ_LOCATION", false);
		}
	}
	
	private void setParentAssetDependent() {
		// Mirror of setPositionDependent. A dependent parent clears and locks location and
		// switches position dependency off.
		Boolean vIsDependChecked = Boolean.valueOf(mRecordValue.OBJ_PARENT_DEPEND);
		if(vIsDependChecked){
			setFieldReadonly("OBJ_LOCATION",true);
			mRecordValue.OBJ_LOCATION = null;
			mRecordValue.OBJ_LOCATION_ORG = null;
			mRecordValue.OBJ_POSITION_DEPEND="false";
		}else{
			setFieldReadonly("OBJ_LOCATION", false);
		}
	}
	
	 public void setUdfValues(String fieldName, String[] fieldValues){
		// Stores a user-defined value in additionalFields by type. A date is parsed with
		// getStr_Dt, a date-time with getStr_DtTime, and anything else is kept as text. A blank
		// value still sets the key, with null.
		UserDefinedFields.UDF udf = setUDFData(fieldName); 
		if(udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate)){
				if(!GenericUtility.isStringBlank(fieldValues[0])){
				mRecordValue.additionalFields.put(fieldName,GenericUtility.getStr_Dt(fieldValues[0]));
			}
			else{
				mRecordValue.additionalFields.put(fieldName,null);
			}
		} else if(udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate1)){
			if(!GenericUtility.isStringBlank(fieldValues[0])){
				mRecordValue.additionalFields.put(fieldName,GenericUtility.getStr_DtTime(fieldValues[0]));
			}
			else{
				mRecordValue.additionalFields.put(fieldName,null);
			}
		}else{
			if(!GenericUtility.isStringBlank(fieldValues[0])){
				mRecordValue.additionalFields.put(fieldName,fieldValues[0]);
			}
			else{
				mRecordValue.additionalFields.put(fieldName,null);
			}
		} 
	}

	@Override
	public void QueryOnComplete(QueryResponse response) {
		mFunctionType = FunctionType.EQUIPMENT;
		if (!mbIsRefresh) {
			Utility.currentActivity.showHideProgress(false);
		} else {
			mbIsRefresh = false;
		}
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
				this.notify(null, NotificationType.SyncEquipment);
			} 
			else if(response.requestType == QueryRequestType.QueryRequestTypeAdd){
				// After an add, the stored code and organization are copied into the record and
				// the session, so later updates address the new row.
				HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data
						.get(0);
				mRecordValue.OBJ_CODE=  (String) userInfo.get("OBJ_CODE");
				mRecordValue.OBJ_ORG= (String) userInfo.get("OBJ_ORG");
				SessionData.getInstance().setR5objects(mRecordValue);
				this.notify(null, NotificationType.AddEquipment);
			}else if(response.requestType == QueryRequestType.QueryRequestTypeDelete){
				HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data
						.get(0);
				this.notify(userInfo, NotificationType.DeleteEquipment);
			}
			else if (response.entityName.equals("OCOBJCADR")) {
				// A list page is passed on as GridData under the GridData key.
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("GridData", response.gridData);
				this.notify(userInfo, NotificationType.ShowEquipList);
			} 
			else if (response.entityName.equals("R5OBJECTS")||response.entityName.equals("R5POSITIONEQUIPMENT")||
					response.entityName.equals("R5SYSTEMEQUIPMENT")||response.entityName.equals("R5LOCATION")) {
				// The cast follows objOBRType, not the entity name. This works because the fetch
				// methods set both from the same type.
				String vEquipmentRType= objOBRType;
				Flags.IP_GETASSET=false;
				if (GenericUtility.isStringEqual("A", vEquipmentRType)) {
					mRecordValue = (R5OBJECTS) response.data.get(0);
				} 
				else if (GenericUtility.isStringEqual("P", vEquipmentRType)) {
					mRecordValue = (R5POSITIONEQUIPMENT) response.data.get(0);
				} 
				
				else if (GenericUtility.isStringEqual("S", vEquipmentRType)) {
					mRecordValue = (R5SYSTEMEQUIPMENT) response.data.get(0);
				} 
				else if (GenericUtility.isStringEqual("L", vEquipmentRType)) {
					mRecordValue = (R5LOCATION) response.data.get(0);
					// Location records get their type code from the OBTP code table for record
					// type L.
					mRecordValue.OBJ_OBTYPE = GenericUtility.getUCode("OBTP",vEquipmentRType);
				}
				// The address comes from the session record that setModel filled from the list
				// row. It must be read before the session slot is replaced below.
				mRecordValue.OBJ_ADDRESS = Utility.getSession().getR5objects().OBJ_ADDRESS;

				String has_dept_sec = null;
				if (mRecordValue.additionalFields
						.containsKey("HAS_DEPARTMENT_SECURITY")) {
					has_dept_sec = (String) mRecordValue.additionalFields
							.get("HAS_DEPARTMENT_SECURITY");
				}

				if (!GenericUtility.isStringBlank(has_dept_sec) && has_dept_sec.equals("true")) {
					mbDepartmentSecurityReadOnly = true;
					mRecordValue.mIsDepartmentSecurityReadOnly = true;
				} else {
					mbDepartmentSecurityReadOnly = false;
					mRecordValue.mIsDepartmentSecurityReadOnly = false;
				}

				// Descriptions and record status are rebuilt from local code tables, because the
				// fetched model holds only codes.
				mRecordValue.OBJ_OBRTYPE = objOBRType;
				mRecordValue.OBJ_OBTYPE_DESC= GenericUtility.getUCodeDesc("OBTP",mRecordValue.OBJ_OBTYPE);
				mRecordValue.OBJ_RSTATUS= GenericUtility.getRCode("OBST",mRecordValue.OBJ_STATUS);
				mRecordValue.OBJ_CRITICALITY_DESC= GenericUtility.getUCodeDesc("OBCR", mRecordValue.OBJ_CRITICALITY);
				mRecordValue.OBJ_FLOW_DESC= GenericUtility.getUCodeDesc("FLOW", mRecordValue.OBJ_FLOW);
				mRecordValue.OBJ_INSPECTIONDIRECTION_DESC= GenericUtility.getUCodeDesc("FLOW", mRecordValue.OBJ_INSPECTIONDIRECTION);
				// VMRS fields are set before the record is saved to the session. The hierarchy
				// response arrives after GetEquipment has been sent, and refreshes the view again.
				setVMRSCodes();
				SessionData.getInstance().setR5objects(mRecordValue);
				this.getAssetParentHierarchy();
				this.notify(null, NotificationType.GetEquipment);

			} else if (GenericUtility.isStringEqual("GetCustomFields", response.entityName)){
				HashMap<String,Object> vResult=(HashMap<String, Object>) response.data.get(0);
				ArrayList<CustomField> vCustomFields=(ArrayList<CustomField>) vResult.get("USERDEFINEDAREA");
				// Values the user already typed are copied into the new field list when both lists
				// exist.
				if(vCustomFields!=null && mRecordValue.OBJ_CUSTOMFIELDS!=null)
					CustomFields.retainCustomFieldValuesIfAlreadyExists(mRecordValue.OBJ_CUSTOMFIELDS, vCustomFields);
				Boolean vIsCustomFieldDataCleared=CustomFields.isCustomFieldDataCleared(mRecordValue.OBJ_CUSTOMFIELDS, vCustomFields);
				// If switching would drop entered data, the listener gets the new list under
				// NEW_CUSTOMFIELDS to confirm, and the record keeps its old fields for now.
				if(vIsCustomFieldDataCleared){
					HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
					vUserInfo.put("NEW_CUSTOMFIELDS",vCustomFields);
					this.notify(vUserInfo, NotificationType.showCustomFieldConfirmationMessage);
				}else{
					mRecordValue.OBJ_CUSTOMFIELDS=vCustomFields;
					refreshRecordView();
					// isGetDefault tells a custom field load that follows a defaults response
					// apart from one that follows a class or category change.
					if(isGetDefault){
						isGetDefault=false;
						this.notify(null, NotificationType.GetEquipmentDefault);
					}else{
						this.notify(null, NotificationType.renderCustomFieldsForGetDefault);
					}
				}
			}  else if (GenericUtility.isStringEqual("GetAssetParentHierarchy", response.entityName)){
				HashMap<String,Object> vLocationInfo=(HashMap<String, Object>) response.data.get(0);
				setHierarchyFields(vLocationInfo);
				refreshRecordView();
			}  else if (GenericUtility.isStringEqual("GetAssetEquipmentDefault", response.entityName)){
				HashMap<String,Object> vEquipDefaultInfo=(HashMap<String, Object>) response.data.get(0);
				String vDefaultOrg = (String) vEquipDefaultInfo.get("OBJ_ORG");
				if(vEquipDefaultInfo != null){
					// A blank type defaults to A before the new record is built, so
					// getEquipmentObject always gets a known type here.
					if(GenericUtility.isStringBlank(objOBRType) ){
						objOBRType="A";
					}
					mRecordValue=getEquipmentObject();
					mRecordValue.OBJ_ORG=vDefaultOrg;
					mRecordValue.OBJ_STATUS = (String) vEquipDefaultInfo.get("OBJ_STATUS");
					mRecordValue.OBJ_RSTATUS= GenericUtility.getRCode("OBST",mRecordValue.OBJ_STATUS);
					mRecordValue.OBJ_STATUS_DESC= GenericUtility.getUCodeDesc("OBST",mRecordValue.OBJ_STATUS);
					mRecordValue.OBJ_COMMISS= (Date) vEquipDefaultInfo.get("OBJ_COMMISS");
					// The type code is looked up from the record type. For A, the OBTP code mapped
					// to A becomes OBJ_OBTYPE.
					mRecordValue.OBJ_OBTYPE=GenericUtility.getUCode("OBTP",objOBRType);
					mRecordValue.OBJ_OBRTYPE=objOBRType;
					mRecordValue.OBJ_OBTYPE_DESC=GenericUtility.getUCodeDesc("OBTP",mRecordValue.OBJ_OBTYPE);
				}
				
				// Raised before the custom field request, so its callback sends
				// GetEquipmentDefault.
				isGetDefault=true;
				getEquipmentCustomFields(false);
			}  else if (GenericUtility.isStringEqual("GetAssetEquipmentByProfile", response.entityName)){
				HashMap<String,Object> vProfileEquipmentDetails=(HashMap<String, Object>) response.data.get(0);
				String vClassCode=null;
				Boolean vIsClassChanged = false;
				// Profile values overwrite the record only when they are not blank, so fields the
				// profile leaves empty keep what the user entered.
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_CLASS"))){
					vClassCode = (String) vProfileEquipmentDetails.get("OBJ_CLASS");
					vIsClassChanged = !GenericUtility.isStringEqual(vClassCode, mRecordValue.OBJ_CLASS);
					mRecordValue.OBJ_CLASS=vClassCode;
					mRecordValue.OBJ_CLASS_ORG = (String) vProfileEquipmentDetails.get("OBJ_CLASS_ORG");
				}
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_DESC")))
					mRecordValue.OBJ_DESC= (String) vProfileEquipmentDetails.get("OBJ_DESC");
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_MRC")))
					mRecordValue.OBJ_MRC= (String) vProfileEquipmentDetails.get("OBJ_MRC");
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_CATEGORY")))
					mRecordValue.OBJ_CATEGORY= (String) vProfileEquipmentDetails.get("OBJ_CATEGORY");
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_MANUFACT")))
					mRecordValue.OBJ_MANUFACT= (String) vProfileEquipmentDetails.get("OBJ_MANUFACT");
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_SERIALNO")))
					mRecordValue.OBJ_SERIALNO= (String) vProfileEquipmentDetails.get("OBJ_SERIALNO");
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_MANUFACTMODEL")))
					mRecordValue.OBJ_MANUFACTMODEL= (String) vProfileEquipmentDetails.get("OBJ_MANUFACTMODEL");
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_PART"))){
					mRecordValue.OBJ_PART = (String) vProfileEquipmentDetails.get("OBJ_PART"); 
					mRecordValue.OBJ_PART_ORG = (String) vProfileEquipmentDetails.get("OBJ_PART_ORG");
				}
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_CRITICALITY"))){
					mRecordValue.OBJ_CRITICALITY = (String) vProfileEquipmentDetails.get("OBJ_CRITICALITY");
					mRecordValue.OBJ_CRITICALITY_DESC = GenericUtility.getUCodeDesc("OBCR", mRecordValue.OBJ_CRITICALITY);
				}
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_STATUS"))){
					mRecordValue.OBJ_STATUS = (String) vProfileEquipmentDetails.get("OBJ_STATUS");
					mRecordValue.OBJ_STATUS_DESC=  (String) vProfileEquipmentDetails.get("OBJ_STATUS_DESC");
				}
				
				if(!GenericUtility.isStringBlank((String) vProfileEquipmentDetails.get("OBJ_VALUE")))
					mRecordValue.OBJ_VALUE = (String) vProfileEquipmentDetails.get("OBJ_VALUE"); 
				// The profile's custom field list replaces the record's list after existing values
				// are copied in, even when the profile sends none. A class change then reloads the
				// fields for the new class.
				ArrayList<CustomField> vCustomFields=(ArrayList<CustomField>) vProfileEquipmentDetails.get("OBJ_CUSTOMFIELDS");
				if(vCustomFields!=null && mRecordValue.OBJ_CUSTOMFIELDS!=null)
					CustomFields.retainCustomFieldValuesIfAlreadyExists(mRecordValue.OBJ_CUSTOMFIELDS, vCustomFields);
				mRecordValue.OBJ_CUSTOMFIELDS=vCustomFields;	
				if(!GenericUtility.isStringBlank(vClassCode) && vIsClassChanged)
					getEquipmentCustomFields(false);
				refreshRecordView();
			} 
		} else {
			if (response != null && response.fault != null) {
				String vFieldreference = response.getFieldReference();
	            // When the fault points to a user-defined field, the message uses that field's
	            // label instead of its internal name.
	            if (vFieldreference != null && response.isUserDefinedField()) {
	            	UserDefinedFields.UDF vUDFData = setUDFData(vFieldreference.toUpperCase());
	            	if(vUDFData != null){
	            		response.setFieldLabel(vUDFData.UDF_FIELDLABEL);
	            	}
	            }
				HashMap<String, Object> fault = new HashMap<String, Object>();
				fault.put("fault", response.getFault());
				this.notify(fault, NotificationType.Failure);
			}
		}
	}

	/**
	 * Builds a short record from one list row and stores it in the session, so getEquipment can
	 * fetch the full model. Positions above 0 are treated as 1-based, so 3 reads row 2, while both
	 * 0 and 1 read row 0.
	 */
	public void setModel(GridData gridData, int position) {
		R5OBJECTS equip = new R5OBJECTS();

		if(position > 0){
			position= position-1;
		}
		equip.OBJ_MRC = (gridData.getFieldAsString("OBJ_MRC", position));
		equip.OBJ_OBTYPE = (gridData.getFieldAsString("OBJ_OBTYPE", position));
		equip.OBJ_OBTYPE_DESC= GenericUtility.getUCodeDesc("OBTP",equip.OBJ_OBTYPE);
		equip.OBJ_CODE = (gridData.getFieldAsString("OBJ_CODE", position));
		equip.OBJ_DESC = (gridData.getFieldAsString("OBJ_DESC", position));
		equip.OBJ_STATUS = (gridData.getFieldAsString("OBJ_STATUS", position));
		equip.OBJ_STATUS_DESC = (gridData.getFieldAsString("OBJ_STATUS_DESC", position));
		equip.OBJ_OBRTYPE = (gridData.getFieldAsString("OBJ_OBRTYPE", position));
		objOBRType= (gridData.getFieldAsString("OBJ_OBRTYPE", position));
		equip.OBJ_ADDRESS = (gridData.getFieldAsString("OBJ_ADDRESS", position));
		equip.OBJ_ORG = (gridData.getFieldAsString("OBJ_ORG", position));

		if(obj_xcoordinate != null)
			obj_xcoordinate = null;

		if(obj_ycoordinate != null)
			obj_ycoordinate = null;

		String strLat = (gridData.getFieldAsString("OBJ_XCOORDINATE",position));
		String strLon = (gridData.getFieldAsString("OBJ_YCOORDINATE",position));

		// Coordinates are parsed only when the text is numeric. Otherwise they are null.
		if(GenericUtility.isNumber(strLat))
			obj_xcoordinate = Double.parseDouble(strLat);
		else
			obj_xcoordinate = null;

		if(GenericUtility.isNumber(strLon))
			obj_ycoordinate = Double.parseDouble(strLon);
		else
			obj_ycoordinate = null;
		objOBRType = (gridData.getFieldAsString("OBJ_OBRTYPE", position));

		Utility.getSession().setR5objects(equip);
	}

	@Override
	public Boolean validateFields() {
		if(!GenericUtility.isStringBlank(mRecordValue.OBJ_CODE) && (mRecordValue.OBJ_CODE.contains("?") || mRecordValue.OBJ_CODE.contains("#") || mRecordValue.OBJ_CODE.contains("'") 
				|| mRecordValue.OBJ_CODE.contains("%") || mRecordValue.OBJ_CODE.contains("&"))){
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			String[] vParams = {mRecordValue.OBJ_CODE};
			String vErrorMessage = GenericUtility.getString("Code :PARAM1 is invalid. The following characters cannot be used in codes: &, %, ', #, ?.");
			vErrorMessage = GenericUtility.parseMessage(vErrorMessage,vParams);
			userInfo.put("MSG", vErrorMessage);
			this.notify(userInfo, NotificationType.ShowMsg);
			return false;
		}if(mScreenConfig.userFields!=null && mRecordValue.additionalFields!=null && mRecordValue.additionalFields.size()>0){
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			List<UserDefinedFields.UDF> udf = setListUDFData(); 
			String strMsg=mScreenConfig.userFields.validateUDFFields(udf, mRecordValue);
			if(!GenericUtility.isStringBlank(strMsg)){
				userInfo.put("MSG", strMsg);
				this.notify(userInfo, NotificationType.ShowMsg);
				return false;
			}
		}

		return super.validateInputForRequiredFields();
	}

	/**
	 * Passing true makes all, user-defined and custom fields read-only. The primary system fields
	 * are hidden in both cases.
	 */
	public void enableFields(boolean setReadOnly) {
		this.enableDisableAllFields(setReadOnly);
		this.enableDisableUDFFields(setReadOnly);
		this.enableDisableCustomFields(setReadOnly);
			setFieldHidden("OBJ_PRIMARYSYSTEM", true);
			setFieldHidden("OBJ_PRIMARYSYSTEM_DEPEND", true);
			setFieldHidden("OBJ_PRIMARYSYSTEM_COST_ROLL_UP", true);
		if (!setReadOnly) {
			// In this branch setReadOnly is false, so key fields are editable in add mode and
			// read-only when editing an existing record.
			Boolean vIsReadOnly = Flags.isAddMode ? setReadOnly : !setReadOnly;
			setFieldReadonly("OBJ_CODE", vIsReadOnly);
			setFieldReadonly("OBJ_ORG",vIsReadOnly);
			setFieldReadonly("OBJ_OBTYPE", vIsReadOnly);
			setFieldReadonly("OBJ_PROFILE", vIsReadOnly);
			if (objOBRType.equals("L") && setReadOnly) {
				setFieldReadonly("OBJ_MANUFACT", !setReadOnly);
				setFieldReadonly("OBJ_SERIALNO", !setReadOnly);
				setFieldReadonly("OBJ_MANUFACTMODEL", !setReadOnly);
			} else {
				setFieldReadonly("OBJ_MANUFACT", setReadOnly);
				setFieldReadonly("OBJ_SERIALNO", setReadOnly);
				setFieldReadonly("OBJ_MANUFACTMODEL", setReadOnly);
			}
			// Status rules run last so that they override the general enabling above, including
			// the lock on the status field itself.
			enableDisableFieldsBasedOnStatusValue(true);


		}
	}
	private void enableDisableFieldsBasedOnStatusValue(Boolean pOnSaveOnly) {
		// Hierarchy Fields
		String vRStatus = mRecordValue.OBJ_RSTATUS;
		// Parent, position and location can be edited only when the record status is blank or I.
		Boolean vIsHierarchyFieldsProtected = !GenericUtility
				.isStringBlank(vRStatus)
				&& !GenericUtility.isStringEqual("I", vRStatus);

		if (vIsHierarchyFieldsProtected) {
			setFieldReadonly("OBJ_PARENT", true);
			setFieldReadonly("OBJ_PARENT_DEPEND", true);
			setFieldReadonly("OBJ_PARENT_COST_ROLL_UP", true);
			setFieldReadonly("OBJ_POSITION", true);
			setFieldReadonly("OBJ_POSITION_DEPEND", true);
			setFieldReadonly("OBJ_POSITION_COST_ROLL_UP", true);
			setFieldReadonly("OBJ_LOCATION", true);
		} else {
			setFieldReadonly("OBJ_PARENT", false);
			setFieldReadonly("OBJ_PARENT_DEPEND", false);
			setFieldReadonly("OBJ_PARENT_COST_ROLL_UP", false);
			setFieldReadonly("OBJ_POSITION", false);
			setFieldReadonly("OBJ_POSITION_DEPEND", false);
			setFieldReadonly("OBJ_POSITION_COST_ROLL_UP", false);
			setFieldReadonly("OBJ_LOCATION", false);
		}

		// Part Association
		boolean vIsInStoreStatus = GenericUtility.isStringEqual("C",
				mRecordValue.OBJ_RSTATUS);
		boolean vIsAwaitingPurchaseStatus = GenericUtility.isStringEqual("A",
				mRecordValue.OBJ_RSTATUS);
		final boolean vProtectStatusField;
					
		if (GenericUtility.isStringEqual("CIR", mRecordValue.OBJ_RSTATUS)	|| GenericUtility.isStringEqual("T", mRecordValue.OBJ_RSTATUS)) {
			vProtectStatusField = true;
		} else {
			vProtectStatusField = false;
		}
		// Add mode: status C makes part, store and bin required and editable. Any other status
		// clears store, bin and lot and leaves only part editable. When editing, none of them is
		// required and only part is editable.
		if(Flags.isAddMode){
			if(!vIsInStoreStatus){
				setFieldRequired("OBJ_PART",false);
				setFieldRequired("OBJ_STORE",false);
				setFieldRequired("OBJ_BIN",false);
				mRecordValue.OBJ_STORE=null;
				mRecordValue.OBJ_BIN=null;
				mRecordValue.OBJ_LOT=null;		
				setFieldReadonly("OBJ_PART", false);
				setFieldReadonly("OBJ_STORE", true);
				setFieldReadonly("OBJ_BIN", true);
				setFieldReadonly("OBJ_LOT", true);
			}
			else{
				setFieldReadonly("OBJ_PART", false);
				setFieldReadonly("OBJ_STORE", false);
				setFieldReadonly("OBJ_BIN", false);
				setFieldReadonly("OBJ_LOT", true); 
				setFieldRequired("OBJ_PART",true);
				setFieldRequired("OBJ_STORE",true);
				setFieldRequired("OBJ_BIN",true); 
			}
		}else{
			setFieldRequired("OBJ_PART",false);
			setFieldRequired("OBJ_STORE",false);
			setFieldRequired("OBJ_BIN",false); 
			
			setFieldReadonly("OBJ_PART", false);
			setFieldReadonly("OBJ_STORE", true);
			setFieldReadonly("OBJ_BIN", true);
			setFieldReadonly("OBJ_LOT", true);
		}
		// Status A clears the commission date and makes it optional and read-only. Any other
		// status makes it required and editable.
		if (vIsAwaitingPurchaseStatus) {
			mRecordValue.OBJ_COMMISS=null;
			setFieldRequired("OBJ_COMMISS", false);
			setFieldReadonly("OBJ_COMMISS", true);
		} else {
			setFieldRequired("OBJ_COMMISS", true);
			setFieldReadonly("OBJ_COMMISS", false);
		}
		// Status D locks every field except status, undoing the enabling done above.
		if(GenericUtility.isStringEqual("D", mRecordValue.OBJ_RSTATUS)){
			enableDisableAllFields(true);
			setFieldReadonly("OBJ_STATUS", false);
		}
		// Only enableFields passes true, so a status pick never changes the lock on the status
		// field. On that path, statuses CIR and T lock it.
		if(pOnSaveOnly){
			setFieldReadonly("OBJ_STATUS", vProtectStatusField);
		}
	}

	public void ShowHideFields() {
		// L hides tracking, part, linear, GIS, hierarchy, VMRS, date, category, status and
		// criticality fields. A shows all of them. P and S hide part association, and S also hides
		// parent and position. Any other type leaves visibility as it was.
		if (GenericUtility.isStringEqual("L", objOBRType)) {
			setSectionHidden("Tracking Details", true);
			setFieldHidden("OBJ_MANUFACT", true);
			setFieldHidden("OBJ_SERIALNO", true);
			setFieldHidden("OBJ_MANUFACTMODEL", true);

			setSectionHidden("Part Association", true);
			setFieldHidden("OBJ_PART", true);
			setFieldHidden("OBJ_STORE", true);
			setFieldHidden("OBJ_BIN", true);
			setFieldHidden("OBJ_LOT", true);
			setSectionHidden("Linear Reference Details", true);
			setFieldHidden("OBJ_LENGTH", true);
			setFieldHidden("OBJ_LENGTHUOM", true);
			setFieldHidden("OBJ_LINEARREFUOM", true);
			setFieldHidden("OBJ_LINEARREFPRECISION", true);
			setFieldHidden("OBJ_GEOREF", true);
			setFieldHidden("OBJ_INSPECTIONDIRECTION", true);
			setFieldHidden("OBJ_FLOW", true);
			setSectionHidden("GIS Details", true);
			setFieldHidden("OBJ_GISOBJID", true);
			setFieldHidden("OBJ_GISLAYER", true);
			setFieldHidden("OBJ_GISMAP", true);
			setFieldHidden("OBJ_GISMAP_ORG", true);
			setFieldHidden("OBJ_XLOCATION", true);
			setFieldHidden("OBJ_YLOCATION", true);
			setFieldHidden("OBJ_PARENT", true);
			setFieldHidden("OBJ_PARENT_DEPEND", true);
			setFieldHidden("OBJ_PARENT_COST_ROLL_UP", true);
			setFieldHidden("OBJ_POSITION", true);
			setFieldHidden("OBJ_POSITION_DEPEND", true);
			setFieldHidden("OBJ_POSITION_COST_ROLL_UP", true);
			setFieldHidden("OBJ_COMPLOCATION", true);
			setFieldHidden("OBJ_PROFILE", true);
			setFieldHidden("OBJ_VMRS_DESC", true);
			setFieldHidden("OBJ_SYSLEVEL", true);
			setFieldHidden("OBJ_ASMLEVEL", true);
			setFieldHidden("OBJ_COMPLEVEL", true);
			setFieldHidden("OBJ_DORMSTART", true);
			setFieldHidden("OBJ_DORMEND", true);
			setFieldHidden("OBJ_COMMISS", true);
			setFieldHidden("OBJ_CATEGORY", true);	
			setFieldHidden("OBJ_STATUS", true);
			setFieldHidden("OBJ_CRITICALITY", true);
		}else if (GenericUtility.isStringEqual("A", objOBRType)) {
			setSectionHidden("Tracking Details", false);
			setFieldHidden("OBJ_MANUFACT", false);
			setFieldHidden("OBJ_SERIALNO", false);
			setFieldHidden("OBJ_MANUFACTMODEL", false);

			setSectionHidden("Part Association", false);
			setFieldHidden("OBJ_PART", false);
			setFieldHidden("OBJ_STORE", false);
			setFieldHidden("OBJ_BIN", false);
			setFieldHidden("OBJ_LOT", false);
			setSectionHidden("Linear Reference Details", false);
			setFieldHidden("OBJ_LENGTH", false);
			setFieldHidden("OBJ_LENGTHUOM", false);
			setFieldHidden("OBJ_LINEARREFUOM", false);
			setFieldHidden("OBJ_LINEARREFPRECISION", false);
			setFieldHidden("OBJ_GEOREF", false);
			setFieldHidden("OBJ_INSPECTIONDIRECTION", false);
			setFieldHidden("OBJ_FLOW", false);
			setSectionHidden("GIS Details", false);
			setFieldHidden("OBJ_GISOBJID", false);
			setFieldHidden("OBJ_GISLAYER", false);
			setFieldHidden("OBJ_GISMAP", false);
			setFieldHidden("OBJ_GISMAP_ORG", false);
			setFieldHidden("OBJ_XLOCATION", false);
			setFieldHidden("OBJ_YLOCATION", false);
			setFieldHidden("OBJ_PARENT", false);
			setFieldHidden("OBJ_PARENT_DEPEND", false);
			setFieldHidden("OBJ_PARENT_COST_ROLL_UP", false);
			setFieldHidden("OBJ_POSITION", false);
			setFieldHidden("OBJ_POSITION_DEPEND", false);
			setFieldHidden("OBJ_POSITION_COST_ROLL_UP", false);
			setFieldHidden("OBJ_COMPLOCATION", false);
			setFieldHidden("OBJ_PROFILE", false);
			setFieldHidden("OBJ_VMRS_DESC", false);
			setFieldHidden("OBJ_SYSLEVEL", false);
			setFieldHidden("OBJ_ASMLEVEL", false);
			setFieldHidden("OBJ_COMPLEVEL", false);
			setFieldHidden("OBJ_DORMSTART", false);
			setFieldHidden("OBJ_DORMEND", false);
			setFieldHidden("OBJ_COMMISS", false);
			setFieldHidden("OBJ_CATEGORY", false);
			setFieldHidden("OBJ_STATUS", false);
			setFieldHidden("OBJ_CRITICALITY", false);
		} else if (GenericUtility.isStringEqual("P", objOBRType)){
			setSectionHidden("Tracking Details", false);
			setFieldHidden("OBJ_MANUFACT", false);
			setFieldHidden("OBJ_SERIALNO", false);
			setFieldHidden("OBJ_MANUFACTMODEL", false);

			setSectionHidden("Part Association", true);
			setFieldHidden("OBJ_PART", true);
			setFieldHidden("OBJ_STORE", true);
			setFieldHidden("OBJ_BIN", true);
			setFieldHidden("OBJ_LOT", true);
			setSectionHidden("Linear Reference Details", false);
			setFieldHidden("OBJ_LENGTH", false);
			setFieldHidden("OBJ_LENGTHUOM", false);
			setFieldHidden("OBJ_LINEARREFUOM", false);
			setFieldHidden("OBJ_LINEARREFPRECISION", false);
			setFieldHidden("OBJ_GEOREF", false);
			setFieldHidden("OBJ_INSPECTIONDIRECTION", false);
			setFieldHidden("OBJ_FLOW", false);
			setSectionHidden("GIS Details", false);
			setFieldHidden("OBJ_GISOBJID", false);
			setFieldHidden("OBJ_GISLAYER", false);
			setFieldHidden("OBJ_GISMAP", false);
			setFieldHidden("OBJ_GISMAP_ORG", false);
			setFieldHidden("OBJ_XLOCATION", false);
			setFieldHidden("OBJ_YLOCATION", false);
			setFieldHidden("OBJ_PARENT", false);
			setFieldHidden("OBJ_PARENT_DEPEND", false);
			setFieldHidden("OBJ_PARENT_COST_ROLL_UP", false);
			setFieldHidden("OBJ_POSITION", false);
			setFieldHidden("OBJ_POSITION_DEPEND", false);
			setFieldHidden("OBJ_POSITION_COST_ROLL_UP", false);
			setFieldHidden("OBJ_COMPLOCATION", false);
			setFieldHidden("OBJ_PROFILE", false);
			setFieldHidden("OBJ_VMRS_DESC", false);
			setFieldHidden("OBJ_SYSLEVEL", false);
			setFieldHidden("OBJ_ASMLEVEL", false);
			setFieldHidden("OBJ_COMPLEVEL", false);
			setFieldHidden("OBJ_DORMSTART", false);
			setFieldHidden("OBJ_DORMEND", false);
			setFieldHidden("OBJ_COMMISS", false);
			setFieldHidden("OBJ_CATEGORY", false);
			setFieldHidden("OBJ_STATUS", false);
			setFieldHidden("OBJ_CRITICALITY", false);
		}else if (GenericUtility.isStringEqual("S", objOBRType)){
			setSectionHidden("Tracking Details", false);
			setFieldHidden("OBJ_MANUFACT", false);
			setFieldHidden("OBJ_SERIALNO", false);
			setFieldHidden("OBJ_MANUFACTMODEL", false);

			setSectionHidden("Part Association", true);
			setFieldHidden("OBJ_PART", true);
			setFieldHidden("OBJ_STORE", true);
			setFieldHidden("OBJ_BIN", true);
			setFieldHidden("OBJ_LOT", true);
			setSectionHidden("Linear Reference Details", false);
			setFieldHidden("OBJ_LENGTH", false);
			setFieldHidden("OBJ_LENGTHUOM", false);
			setFieldHidden("OBJ_LINEARREFUOM", false);
			setFieldHidden("OBJ_LINEARREFPRECISION", false);
			setFieldHidden("OBJ_GEOREF", false);
			setFieldHidden("OBJ_INSPECTIONDIRECTION", false);
			setFieldHidden("OBJ_FLOW", false);
			setSectionHidden("GIS Details", false);
			setFieldHidden("OBJ_GISOBJID", false);
			setFieldHidden("OBJ_GISLAYER", false);
			setFieldHidden("OBJ_GISMAP", false);
			setFieldHidden("OBJ_GISMAP_ORG", false);
			setFieldHidden("OBJ_XLOCATION", false);
			setFieldHidden("OBJ_YLOCATION", false);
			setFieldHidden("OBJ_PARENT", true);
			setFieldHidden("OBJ_PARENT_DEPEND", true);
			setFieldHidden("OBJ_PARENT_COST_ROLL_UP", true);
			setFieldHidden("OBJ_POSITION", true);
			setFieldHidden("OBJ_POSITION_DEPEND", true);
			setFieldHidden("OBJ_POSITION_COST_ROLL_UP", true);
			setFieldHidden("OBJ_COMPLOCATION", false);
			setFieldHidden("OBJ_PROFILE", false);
			setFieldHidden("OBJ_VMRS_DESC", false);
			setFieldHidden("OBJ_SYSLEVEL", false);
			setFieldHidden("OBJ_ASMLEVEL", false);
			setFieldHidden("OBJ_COMPLEVEL", false);
			setFieldHidden("OBJ_DORMSTART", false);
			setFieldHidden("OBJ_DORMEND", false);
			setFieldHidden("OBJ_COMMISS", false);
			setFieldHidden("OBJ_CATEGORY", false);
			setFieldHidden("OBJ_STATUS", false);
			setFieldHidden("OBJ_CRITICALITY", false);
		}
        // The primary system fields are hidden after every branch, whatever the type.
        setFieldHidden("OBJ_PRIMARYSYSTEM", true);
        setFieldHidden("OBJ_PRIMARYSYSTEM_DEPEND", true);
        setFieldHidden("OBJ_PRIMARYSYSTEM_COST_ROLL_UP", true);
       
	}

	/**
	 * Geocodes an address on a worker thread, then calls AddMarker on the UI thread with the
	 * result. The result may be null when no match is found.
	 */
	protected class EquipMarkerTask extends AsyncTask<String, Void, String> {

		private String mstrAddr;
		private Address mAddress;

		public EquipMarkerTask(Activity currentActivity) {
		}

		@Override
		protected String doInBackground(String... addrs) {
			String strAddr = addrs[0];
			mAddress = Utility.searchLocationByName(strAddr);
			mstrAddr = strAddr;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			AddMarker(mAddress, mstrAddr);
		}

	}

	public void setEquipMarker(String woAddr_in) {
		// Shows progress here. AddMarker hides it when the task finishes.
		Utility.currentActivity.showHideProgress(true);
		new EquipMarkerTask(Utility.currentActivity).execute(woAddr_in);

	}

	private void AddMarker(Address addr_in, String straddr_in) {
		Utility.currentActivity.showHideProgress(false);
		// Kept so that a later directions request can use the same point.
		mEquipLatLon_Sel = addr_in;
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("EquipLatLon", mEquipLatLon_Sel);
		userInfo.put("EquipAddr", straddr_in);
		this.notify(userInfo, NotificationType.AddMarker);

	}
	
	public void getDirection_SelEquip_woLatLon() {
		
		// Does nothing until a marker task has stored a point. It starts a view intent aimed at
		// the maps activity with the point's latitude and longitude as destination.
		if (mEquipLatLon_Sel != null) {
			
			Intent intent   = new Intent(Intent.ACTION_VIEW,
			Uri.parse("http://maps.google.com/maps?f=d&daddr="+mEquipLatLon_Sel.getLatitude()+","+mEquipLatLon_Sel.getLongitude()));
			intent.setComponent(new ComponentName("com.google.android.apps.maps",	"com.google.android.maps.MapsActivity"));
			
			Utility.currentActivity.startActivity(intent);
		}
	}

	public void setEquipmentListFilter(String equipmentListFilter) {
		mEquipmentListFilter = equipmentListFilter;

	}

	/**
	 * Sends class, category, code, organization, record type and entity code. The response goes to
	 * the GetCustomFields branch of QueryOnComplete. Every call in this class passes false, so
	 * REQTYPE is not sent from here.
	 */
	private void getEquipmentCustomFields(Boolean pIsChangeClass){
		String vEquipmentCode = mRecordValue.OBJ_CODE;
		String vEquipmentOrg = mRecordValue.OBJ_ORG;
		Query query = new Query();
		QueryParameters vParameters = new QueryParameters();	
		vParameters.addField("CLASSCODE", mRecordValue.OBJ_CLASS);
		vParameters.addField("CLASSORG",  mRecordValue.OBJ_CLASS_ORG);
		vParameters.addField("CATEGORYCODE", mRecordValue.OBJ_CATEGORY);
		vParameters.addField("EQUIPCODE", mRecordValue.OBJ_CODE);
		vParameters.addField("ORGANIZATIONCODE",vEquipmentOrg);
		vParameters.addField("OBJ_OBRTYPE", mRecordValue.OBJ_OBRTYPE);
		vParameters.addField("ENTITYNAME", getREntityCode());
		if(pIsChangeClass){
			vParameters.addField("REQTYPE", "CHANGECLASS");
		}
		// VALUECODE is sent only when both code and organization are set, such as "P1#O1". A new
		// record without a code therefore omits it.
		if(!GenericUtility.isStringBlank(vEquipmentCode) && !GenericUtility.isStringBlank(vEquipmentOrg)){
			StringBuilder vCodeOrg=new StringBuilder(vEquipmentCode); 
			vCodeOrg.append("#");
			vCodeOrg.append(vEquipmentOrg);
			vParameters.addField("VALUECODE", vCodeOrg.toString());
		}	
		query.delegate = this;
		query.runRequest("GetCustomFields", vParameters);
	}
	private String getExcludeClause() {
		  // Gives the record codes hidden from the status list. In add mode this depends on the
		  // record type. When editing, it depends on the current status.
		  String vCurrentStatus = mRecordValue.OBJ_STATUS;
		  String exclause;
		  if(Flags.isAddMode){
			  // In add mode, P and S also exclude A and C, while other types may still choose
			  // them.
			  if (GenericUtility.isStringEqual("P", objOBRType)||
					  GenericUtility.isStringEqual("S", objOBRType))
				  exclause = "*','A','B','C','CIR','CRR','D','T";
			  else
				  exclause = "*','B','CIR','CRR','D','T";
		  }else{
			  // Example: current status A excludes every listed code except A itself. A status not
			  // named here excludes only '*'.
			  if("A".equals(vCurrentStatus))
				  exclause = "*','B','C','CRR','CIR','D','I','T";
			  else if("B".equals(vCurrentStatus) || "C".equals(vCurrentStatus))
				  exclause = "*','A','CIR','CRR','T";
			  else if("CIR".equals(vCurrentStatus))
				  exclause = "*','A','B','C','CRR','D','I','T";
			  else if("CRR".equals(vCurrentStatus))
				  exclause = "*','A','B','C','CIR','T";
			  else if("D".equals(vCurrentStatus) || "I".equals(vCurrentStatus))
				  exclause = "*','A','B','C','CRR','CIR','T";
			  else if("T".equals(vCurrentStatus))
				  exclause = "*','A','B','C','CRR','CIR','D','I";
			  else
				  exclause = "*";
		  }
		  
		  return exclause;
	}

	// Doubles single quotes so a value cannot end the SQL string literal it is placed in
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private R5OBJECTS getEquipmentObject() {
		// Creates an empty record of the subclass for objOBRType and copies the address from the
		// session record. It expects objOBRType to be one of A, P, S or L and the session to hold
		// a record.
		R5OBJECTS vR5OBJECTS = null;
		if (GenericUtility.isStringEqual("A", objOBRType)) {
			vR5OBJECTS = new R5OBJECTS();
		} 
		else if (GenericUtility.isStringEqual("P", objOBRType)) {
			vR5OBJECTS = new R5POSITIONEQUIPMENT();
		} 
		
		else if (GenericUtility.isStringEqual("S", objOBRType)) {
			vR5OBJECTS = new R5SYSTEMEQUIPMENT();
		} 
		else if (GenericUtility.isStringEqual("L", objOBRType)) {
			vR5OBJECTS = new R5LOCATION();
		} 
		R5OBJECTS vExistingR5OBJECTS=Utility.getSession().getR5objects();
		vR5OBJECTS.OBJ_ADDRESS = vExistingR5OBJECTS.OBJ_ADDRESS; 
		return vR5OBJECTS;
	}

	public void setVMRSCodes() {
		// Uses the first complete VMRS source in this order: assembly pair, then system level
		// alone, then component triple. It copies that source into the OBJ_ fields and clears the
		// source fields it used.
		if(!GenericUtility.isStringBlank(mRecordValue.VMRSASSEMBLYID_SYSLEVEL) && !GenericUtility.isStringBlank(mRecordValue.VMRSASSEMBLYID_ASMLEVEL)){
			mRecordValue.OBJ_SYSLEVEL=mRecordValue.VMRSASSEMBLYID_SYSLEVEL;
			mRecordValue.OBJ_ASMLEVEL=mRecordValue.VMRSASSEMBLYID_ASMLEVEL;
			mRecordValue.OBJ_VMRS_DESC=mRecordValue.VMRSASSEMBLYID_ASMLEVEL_DESC;
			mRecordValue.VMRSASSEMBLYID_SYSLEVEL=null;
			mRecordValue.VMRSASSEMBLYID_ASMLEVEL=null;
		}else if(!GenericUtility.isStringBlank(mRecordValue.SYSTEMLEVELID_SYSLEVEL)){
			mRecordValue.OBJ_SYSLEVEL=mRecordValue.SYSTEMLEVELID_SYSLEVEL;
			mRecordValue.OBJ_VMRS_DESC=mRecordValue.SYSTEMLEVELID_SYSLEVEL_DESC;
			mRecordValue.SYSTEMLEVELID_SYSLEVEL=null;
		}else if(!GenericUtility.isStringBlank(mRecordValue.VMRSCOMPNENTID_SYSLEVEL) && !GenericUtility.isStringBlank(mRecordValue.VMRSCOMPNENTID_ASMLEVEL)
				&& !GenericUtility.isStringBlank(mRecordValue.VMRSCOMPNENTID_COMPLEVEL)){
			mRecordValue.OBJ_SYSLEVEL=mRecordValue.VMRSCOMPNENTID_SYSLEVEL;
			mRecordValue.OBJ_ASMLEVEL=mRecordValue.VMRSCOMPNENTID_ASMLEVEL;
			mRecordValue.OBJ_COMPLEVEL=mRecordValue.VMRSCOMPNENTID_COMPLEVEL;
			mRecordValue.OBJ_VMRS_DESC=mRecordValue.VMRSCOMPNENTID_COMPLEVEL_DESC;
			mRecordValue.VMRSCOMPNENTID_SYSLEVEL=null;
			mRecordValue.VMRSCOMPNENTID_ASMLEVEL=null;
			mRecordValue.VMRSCOMPNENTID_COMPLEVEL=null;
		}
		
}
	/**
	 * Used to set the all the location fields
	 * @param pHierarchyFieldsMap
	 */
	private void setHierarchyFields(HashMap<String, Object> pHierarchyFieldsMap){
		// Chooses the shown hierarchy. A dependent location comes first. If there are no
		// non-dependent parents, a dependent asset or position is used. Otherwise the
		// non-dependent parent and position are used. The dependency flags are set to match, and
		// location stays read-only while either dependency is on.
		setHierarchyFieldsFromHashMap(pHierarchyFieldsMap);
		if(!GenericUtility.isStringBlank(mRecordValue.LocationDependency_DEPENDENTLOCATION_CODE)){
			mRecordValue.OBJ_LOCATION=mRecordValue.LocationDependency_DEPENDENTLOCATION_CODE;
			mRecordValue.OBJ_LOCATION_ORG=mRecordValue.LocationDependency_DEPENDENTLOCATION_ORG;
			mRecordValue.OBJ_PARENT=mRecordValue.LocationDependency_NONDEPENDENTASSET_CODE;
			mRecordValue.OBJ_PARENT_ORG=mRecordValue.LocationDependency_NONDEPENDENTASSET_ORG;
			mRecordValue.OBJ_PARENT_COST_ROLL_UP=mRecordValue.LocationDependency_NONDEPENDENTASSET_COSTROLLUP;
			mRecordValue.OBJ_PARENT_DEPEND = "false";
			mRecordValue.OBJ_POSITION=mRecordValue.LocationDependency_NONDEPENDENTPOSITION_CODE;
			mRecordValue.OBJ_POSITION_ORG=mRecordValue.LocationDependency_NONDEPENDENTPOSITION_ORG;
			mRecordValue.OBJ_POSITION_COST_ROLL_UP=mRecordValue.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP;
			mRecordValue.OBJ_POSITION_DEPEND = "false";
			
		}else if(GenericUtility.isStringBlank(mRecordValue.NonDependentParents_NONDEPENDENTASSET_CODE) 
				&& GenericUtility.isStringBlank(mRecordValue.NonDependentParents_NONDEPENDENTPOSITION_CODE)){

			if(!GenericUtility.isStringBlank(mRecordValue.AssetDependency_DEPENDENTASSET_CODE)){
				mRecordValue.OBJ_PARENT=mRecordValue.AssetDependency_DEPENDENTASSET_CODE;
				mRecordValue.OBJ_PARENT_ORG=mRecordValue.AssetDependency_DEPENDENTASSET_ORG;
				mRecordValue.OBJ_PARENT_COST_ROLL_UP=mRecordValue.AssetDependency_DEPENDENTASSET_COSTROLLUP;
				mRecordValue.OBJ_PARENT_DEPEND = "true";
				mRecordValue.OBJ_POSITION=mRecordValue.AssetDependency_NONDEPENDENTPOSITION_CODE;
				mRecordValue.OBJ_POSITION_ORG=mRecordValue.AssetDependency_NONDEPENDENTPOSITION_ORG;
				mRecordValue.OBJ_POSITION_COST_ROLL_UP=mRecordValue.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP;
				mRecordValue.OBJ_POSITION_DEPEND = "false";

			}else if(!GenericUtility.isStringBlank(mRecordValue.PositionDependency_DEPENDENTPOSITION_CODE)){
				mRecordValue.OBJ_PARENT=mRecordValue.PositionDependency_NONDEPENDENTASSET_CODE;
				mRecordValue.OBJ_PARENT_ORG=mRecordValue.PositionDependency_NONDEPENDENTASSET_ORG;
				mRecordValue.OBJ_PARENT_COST_ROLL_UP=mRecordValue.PositionDependency_NONDEPENDENTASSET_COSTROLLUP;
				mRecordValue.OBJ_PARENT_DEPEND = "false";		
				mRecordValue.OBJ_POSITION=mRecordValue.PositionDependency_DEPENDENTPOSITION_CODE;
				mRecordValue.OBJ_POSITION_ORG=mRecordValue.PositionDependency_DEPENDENTPOSITION_ORG;
				mRecordValue.OBJ_POSITION_COST_ROLL_UP=mRecordValue.PositionDependency_DEPENDENTPOSITION_COSTROLLUP;
				mRecordValue.OBJ_POSITION_DEPEND = "true";
			}

		}else{		
			mRecordValue.OBJ_PARENT=mRecordValue.NonDependentParents_NONDEPENDENTASSET_CODE;
			mRecordValue.OBJ_PARENT_ORG=mRecordValue.NonDependentParents_NONDEPENDENTASSET_ORG;
			mRecordValue.OBJ_PARENT_COST_ROLL_UP=mRecordValue.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP;
			mRecordValue.OBJ_PARENT_DEPEND = "false";		
			mRecordValue.OBJ_POSITION=mRecordValue.NonDependentParents_NONDEPENDENTPOSITION_CODE;
			mRecordValue.OBJ_POSITION_ORG=mRecordValue.NonDependentParents_NONDEPENDENTPOSITION_ORG;
			mRecordValue.OBJ_POSITION_COST_ROLL_UP=mRecordValue.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP;
			mRecordValue.OBJ_POSITION_DEPEND = "false";
		}

		// "+" from the server becomes "true". Any other value is kept as it is.
		if(GenericUtility.isStringEqual(mRecordValue.OBJ_POSITION_COST_ROLL_UP, "+"))
			mRecordValue.OBJ_POSITION_COST_ROLL_UP="true";
		else if(GenericUtility.isStringEqual(mRecordValue.OBJ_POSITION_COST_ROLL_UP, "+"))
			mRecordValue.OBJ_POSITION_COST_ROLL_UP="true";
		if(GenericUtility.isStringEqual(mRecordValue.OBJ_PARENT_COST_ROLL_UP, "+"))
			mRecordValue.OBJ_PARENT_COST_ROLL_UP="true";
		else if(GenericUtility.isStringEqual(mRecordValue.OBJ_PARENT_COST_ROLL_UP, "+"))
			mRecordValue.OBJ_PARENT_COST_ROLL_UP="true";
		setFieldReadonly("OBJ_LOCATION",Boolean.valueOf(mRecordValue.OBJ_POSITION_DEPEND)||Boolean.valueOf(mRecordValue.OBJ_PARENT_DEPEND));
	}
	private void setHierarchyFieldsFromHashMap(HashMap<String, Object> pHierarchyFieldsMap) {
		// Copies every hierarchy key from the response into the record. A key absent from the map
		// sets its field to null.
		mRecordValue.LocationDependency_DEPENDENTLOCATION_CODE =(String) pHierarchyFieldsMap.get("LocationDependency_DEPENDENTLOCATION_CODE");
		mRecordValue.LocationDependency_DEPENDENTLOCATION_ORG =(String) pHierarchyFieldsMap.get("LocationDependency_DEPENDENTLOCATION_ORG");
		mRecordValue.LocationDependency_NONDEPENDENTASSET_CODE =(String) pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTASSET_CODE");
		mRecordValue.LocationDependency_NONDEPENDENTASSET_ORG =(String) pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTASSET_ORG");
		mRecordValue.LocationDependency_NONDEPENDENTASSET_COSTROLLUP =(String) pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTASSET_COSTROLLUP"); 
		mRecordValue.LocationDependency_NONDEPENDENTPOSITION_CODE =(String) pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTPOSITION_CODE"); 
		mRecordValue.LocationDependency_NONDEPENDENTPOSITION_ORG =(String) pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTPOSITION_ORG");
		mRecordValue.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP =(String) pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP"); 
		mRecordValue.NonDependentParents_NONDEPENDENTASSET_CODE =(String) pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTASSET_CODE");
		mRecordValue.NonDependentParents_NONDEPENDENTASSET_ORG =(String) pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTASSET_ORG");
		mRecordValue.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP =(String) pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTASSET_COSTROLLUP");
		mRecordValue.NonDependentParents_NONDEPENDENTPOSITION_CODE =(String) pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTPOSITION_CODE");
		mRecordValue.NonDependentParents_NONDEPENDENTPOSITION_ORG =(String) pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTPOSITION_ORG");
		mRecordValue.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP =(String) pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP");
		mRecordValue.AssetDependency_DEPENDENTASSET_CODE =(String) pHierarchyFieldsMap.get("AssetDependency_DEPENDENTASSET_CODE"); 
		mRecordValue.AssetDependency_DEPENDENTASSET_ORG =(String) pHierarchyFieldsMap.get("AssetDependency_DEPENDENTASSET_ORG"); 
		mRecordValue.AssetDependency_DEPENDENTASSET_COSTROLLUP =(String) pHierarchyFieldsMap.get("AssetDependency_DEPENDENTASSET_COSTROLLUP"); 
		mRecordValue.AssetDependency_NONDEPENDENTPOSITION_CODE =(String) pHierarchyFieldsMap.get("AssetDependency_NONDEPENDENTPOSITION_CODE"); 
		mRecordValue.AssetDependency_NONDEPENDENTPOSITION_ORG =(String) pHierarchyFieldsMap.get("AssetDependency_NONDEPENDENTPOSITION_ORG"); 
		mRecordValue.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP =(String) pHierarchyFieldsMap.get("AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP"); 
		mRecordValue.PositionDependency_DEPENDENTPOSITION_CODE =(String) pHierarchyFieldsMap.get("PositionDependency_DEPENDENTPOSITION_CODE"); 
		mRecordValue.PositionDependency_DEPENDENTPOSITION_ORG =(String) pHierarchyFieldsMap.get("PositionDependency_DEPENDENTPOSITION_ORG"); 
		mRecordValue.PositionDependency_DEPENDENTPOSITION_COSTROLLUP =(String) pHierarchyFieldsMap.get("PositionDependency_DEPENDENTPOSITION_COSTROLLUP"); 
		mRecordValue.PositionDependency_NONDEPENDENTASSET_CODE =(String) pHierarchyFieldsMap.get("PositionDependency_NONDEPENDENTASSET_CODE"); 
		mRecordValue.PositionDependency_NONDEPENDENTASSET_ORG =(String) pHierarchyFieldsMap.get("PositionDependency_NONDEPENDENTASSET_ORG"); 
		mRecordValue.PositionDependency_NONDEPENDENTASSET_COSTROLLUP =(String) pHierarchyFieldsMap.get("PositionDependency_NONDEPENDENTASSET_COSTROLLUP");
		mRecordValue.OBJ_PARENTTYPE=(String) pHierarchyFieldsMap.get("OBJ_PARENTTYPE");
		mRecordValue.OBJ_POSITIONTYPE=(String) pHierarchyFieldsMap.get("OBJ_POSITIONTYPE");
	}

	public void getProfileEquipment(){
		// In connected mode the profile request is sent only when the feature check for 11.3
		// passes. Otherwise the method returns without showing progress.
		if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode && !GenericUtility.enableFeatureForVersion("11.3")){
			return;
		}
		else{
			Utility.currentActivity.showHideProgress(true);
			Query query = new Query();
			QueryParameters parameters = new QueryParameters();
			parameters.addField("OBJ_PROFILE",
					mRecordValue.OBJ_PROFILE);
			parameters.addField("OBJ_PROFILE_ORG",
					mRecordValue.OBJ_PROFILE_ORG);
			query.delegate = this;
			// The response fills record fields in the GetAssetEquipmentByProfile branch of
			// QueryOnComplete.
			query.runRequest("GetAssetEquipmentByProfile", parameters);
		}
	}

   	public Boolean isAutoNumber(){
   		// Always false, so addEquipment leaves the code as entered.
   		Boolean vIsAutoNumber=false;
		return vIsAutoNumber;
	}
}
