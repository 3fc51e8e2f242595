/*
 * Keeps one work order record (R5EVENTS), shared through SessionData, in step with the work order
 * edit, close and work request screens. It builds picker definitions, writes picked or typed
 * values back into that record, validates it and saves it through Query. Each Query is
 * asynchronous and names this controller as its delegate, so every result comes back through
 * QueryOnComplete. That method dispatches on request type and entity name, updates the record and
 * reports to the observer through notify with a NotificationType. Several flows chain there:
 * loading a close order or request also fetches its comment, saving a comment can trigger the
 * order update, and a warranty lookup leads on to location and linear-asset lookups.
 */
package com.branerix.android.eam.transit.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.DataSyncUtility;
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
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.custom.EAMLocationServices;
import com.branerix.android.eam.transit.fragments.WorkOrderEditViewFragment;
import com.branerix.android.eam.transit.fragments.WorkRequestViewFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Controller that acts as the delegate of every Query it starts, so its state, mRecordValue above
 * all, can be replaced by whichever response arrives next.
 */
public class WODataController extends EAMBaseController implements QueryEventHandler {
	
	/**
	 * Looks up an address string off the UI thread and then shows a map marker for it; setWOMarker
	 * starts it after turning the progress indicator on.
	 */
	protected class WOMarkerTask extends AsyncTask<String, Void, String> {
		
        /**
         * Result of the lookup, read by onPostExecute; it may be null if the search finds nothing.
         */
        private Address mAddress;
        /**
         * The address text that was searched, passed on with the result so the observer can label
         * the marker.
         */
        private String mstrAddr;
        
        /**
         * The activity argument is not kept; the task reports through the enclosing controller
         * instead.
         */
        public WOMarkerTask(Activity activity) {
            
        }

        /**
         * Runs on a background thread, so the geocoding search does not block the UI. Only the
         * first argument is used, and the result travels through the fields rather than the return
         * value.
         */
        @Override
        protected String doInBackground(String... addrs) {
            String strAddr = addrs[0];
            mAddress=Utility.searchLocationByName(strAddr);
            mstrAddr=strAddr;
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, which is why AddMarker, which hides the
         * progress indicator and notifies the observer, is called from here.
         */
        @Override
        protected void onPostExecute(String result) {
          
            AddMarker(mAddress,mstrAddr);
        }

    }

	/**
	 * The work order being shown or edited. The constructors share it with SessionData, and
	 * QueryOnComplete replaces it on load, default and list-selection flows, so other screens
	 * reading the session see the same object.
	 */
	public R5EVENTS mRecordValue = null;
    /**
     * When true, getWorkOrder skips the progress indicator and QueryOnComplete hands the loaded
     * record to the observer under "isData" without replacing mRecordValue; the flag is then
     * cleared.
     */
    public Boolean docsWOGetCalled = false;
    /**
     * Last address resolved by WOMarkerTask, used by getDirection_SelWO_woLatLon; null means no
     * directions can be started.
     */
    private Address  mWOLatLon_Sel;
    /**
     * Static so the caller can set the equipment before the controller loads defaults; the
     * GetWorkOrderDefault branch copies these three into the new record when isEquipmentWorkOrder
     * is set.
     */
    public static String  obj_org; //for equipment work orders
    public static String  obj_code;
	public static String  obj_desc;
	/**
	 * When true, updateWorkOrder sends the update directly; when false it first runs
	 * isEquipUpdated, which sets this flag before calling back in.
	 */
	public Boolean mbSkpeqpMEC = false;
	/**
	 * Filled by assignSecurityValues from the EQUIP_IN_MEC_WO additional field; isEquipUpdated
	 * asks for confirmation when it is true and the equipment has changed.
	 */
	private Boolean mequipinmecwo;
	private Boolean mbIsCompleted;
    /**
     * Set by the list refresh calls so QueryOnComplete neither shows nor hides the progress
     * indicator for that response; QueryOnComplete clears it on the first response that arrives.
     */
    private Boolean mbIsRefresh = false;
    /**
     * Static coordinates shared by every instance. setModel resets them from the chosen list row,
     * the OCOBJCADR response fills them from the equipment, and a successful add clears them.
     */
    public static Double evt_xcoordinate;
    public static Double evt_ycoordinate;
    
    /**
     * Section title passed to setSectionHidden, so it must match the section name in the screen
     * configuration.
     */
    public String LASecName = "Linear Reference Details";
	
	 /**
	  * Equipment code as it was before the first change in edit mode; isEquipUpdated compares it
	  * with the current code to decide whether to ask about replacing equipment.
	  */
	 String prevEquipment = null;
	 public Boolean  displayMsg=false;
	 public Boolean  isEquipmentWorkOrder=false;
	 /**
	  * Local database helper for the status and picker queries; both constructors create it, and
	  * getWorkRequestDefaultStatus creates it again if it is still null.
	  */
	 private DBManager dbQueryHandler=null;
	 /**
	  * Status loaded with the record or at custom-field refresh, kept so callers can compare it
	  * with a newly chosen status.
	  */
	 public String prevStatusCode;
	public Boolean isSaved=false;
	/**
	 * Tells the shared LVOBJL_MOB response which branch to take: true means only the cgmp flag is
	 * wanted, false means a full equipment and warranty refresh.
	 */
	private Boolean isCallEquipmentCGMP = false;
	/**
	 * Work request mode: comments use type "*", a new request with text gets its comment added
	 * after the save, and the loaded record is followed by a comment fetch.
	 */
	private Boolean isWorkReq;
	/**
	 * Close mode: comments use type "+", and saving a comment leads on to updateWorkOrder.
	 */
	private Boolean isCloseWO;
	/**
	 * Comment loaded for this order; saveComment chooses between add and update from its ADD_TEXT.
	 * Only the two-argument constructor creates it.
	 */
	private R5ADDETAILS mComment;

	/**
	 * Events passed to the observer through notify; each value is sent from QueryOnComplete or
	 * from one of the validation and update methods below.
	 */
	public enum NotificationType {
		AddWorkOrder, SyncWorkOrder, GetWorkOrder, GetWOList, AddMarker, ShowMsg, Failure, AddComment,
		CheckConfirm, GetDefWorkOrder, DeleteWorkOrder,showConfirmationMSG,showCustomFieldConfirmationMessage,GetWOEquipLinearDetails,GetWarranty
	};

	/**
	 * Sets up the plain work order screen: it reuses the session record if one exists, otherwise
	 * starts an empty one in the login organization, and stores it back in the session.
	 */
	public WODataController() {
        mScreenID = Constants.CFS_CODE_WO;
        
        // Load Screen Configuration
        mScreenConfig = new ScreenConfig(Utility.sharedContext);

        // Reusing the session record keeps the list selection or the record from another screen,
        // so this controller edits that same object.
        mRecordValue = SessionData.getInstance().getR5Events();
        mFunctionType =FunctionType.WORKORDER;
        
    	if (mRecordValue == null) {
			mRecordValue = new R5EVENTS();
			
            mRecordValue.EVT_ORG = GenericUtility.getSessionUser().getLoginOrg();    
		}
    	
    	// Writing it back makes the newly created record visible through SessionData for the other
    	// screens.
    	SessionData.getInstance().setR5Events(mRecordValue);
    	
    	if(dbQueryHandler == null){
    		dbQueryHandler= new DBManager();
		}
    	
    	isWorkReq = false;
    	isCloseWO = false;
	}

	/**
	 * Same set-up as the default constructor, but the screen code picks the mode: the work request
	 * screen stores boolval in isWorkReq, the close screen stores it in isCloseWO, and any other
	 * code keeps the WORKORDER function type with both flags unset.
	 */
	public WODataController(String screenCode, Boolean boolval) {
    	mScreenID = screenCode;
        mScreenConfig = new ScreenConfig(Utility.sharedContext);
        mFunctionType = FunctionType.WORKORDER;

		mRecordValue = SessionData.getInstance().getR5Events();
		if (mRecordValue == null) {
			mRecordValue = new R5EVENTS();			
			mRecordValue.EVT_ORG = GenericUtility.getSessionUser().getLoginOrg();    
		}
		
		SessionData.getInstance().setR5Events(mRecordValue);
    	if(dbQueryHandler==null){
    		dbQueryHandler=new DBManager();
    	}
    	
	    	// screenCode must not be null here, since equals is called on it.
	    	if (screenCode.equals(Constants.CFS_CODE_WORKREQUEST)) {
	    		isWorkReq = boolval;
	    		isCloseWO = false;
	    		mFunctionType =FunctionType.WORKREQUEST;
	    	} else if (screenCode.equals(Constants.CFS_CODE_CLOSEWORKORDER)) {
	    		isWorkReq = false;
	    		isCloseWO = boolval;
	    		mFunctionType =FunctionType.CLOSEWO;
	    	}

		// A fresh, empty comment means saveComment adds a new comment until getComments loads an
		// existing one.
		mComment = new R5ADDETAILS();
	}

	/**
	 * Exposes the shared record to the base controller and views as RecordData.
	 */
	public RecordData getRecordData() {
		return mRecordValue;
	}

	/**
	 * Gives the display text for fields whose stored value is a code: each code field maps to its
	 * description, and both linear point fields map to the record's unit of measure, so a from
	 * point of 12.0 can be shown with its unit.
	 */
	public HashMap<String, String> getSpecialFieldMap() {
		HashMap<String, String> fieldMap = new HashMap<String, String>();

        fieldMap.put("EVT_STATUS", mRecordValue.EVT_STATUS_DESC);
        fieldMap.put("EVT_JOBTYPE", mRecordValue.EVT_JOBTYPE_DESC);
        fieldMap.put("EVT_PRIORITY", mRecordValue.EVT_PRIORITY_DESC);
        fieldMap.put("EVT_INSPECTIONDIRECTION", mRecordValue.EVT_INSPECTIONDIRECTION_DESC);
        fieldMap.put("EVT_FLOW", mRecordValue.EVT_FLOW_DESC);
        
        fieldMap.put("EVT_FROMPOINT_DESC", mRecordValue.LINEARREFUOM);
        fieldMap.put("EVT_TOPOINT_DESC", mRecordValue.LINEARREFUOM);

		return fieldMap;
	}

	/**
	 * Looks up the rcode of a job type under the "JBTP" entity; used as the param.rjobtype filter
	 * for the standard work order picker.
	 */
	private String getrJobType(String jobType) {
		String rType;
		rType = GenericUtility.getRCode("JBTP", jobType);
		return rType;
	}

	/**
	 * Finds the starting status for a new work request from the statuses this user or group may
	 * set from '-' (new) with an rcode of 'Q'. The first row whose uco_system is "+" wins; if none
	 * does, the first row's code is used, and with no rows the result is null. For rows
	 * (A,"-"),(B,"+") it returns B, and for (A,"-"),(C,"-") it returns A.
	 */
	private String getWorkRequestDefaultStatus(String userGroup) {
		String status = null;
		String valueString[];
		String keyList[];
		String systemList[];

		String userName = GenericUtility.getSessionUser().getId();

		// Allowed statuses are those granted by an aut_type '+' rule for the user or, with
		// aut_user '*', for the group, minus those removed by an aut_type '-' rule; every value is
		// escaped through sqlLiteral.
		String resultQuery = "select uco_code Status, uco_desc, " + "uco_system as Description "
				+ "from r5ucodes where " + "uco_rentity = 'EVST' and uco_rcode in ('Q') and "
				+ "uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and "
				+ "aut_type='+' and aut_status='-' and ( aut_user=" + sqlLiteral(userName) + " " + "or (aut_group="
				+ sqlLiteral(userGroup) + " and aut_user = '*'))) and "
				+ "uco_code not in (select aut_statnew from r5auth where " + " aut_rentity='EVNT' and "
				+ "aut_type='-' and aut_status='-' and (aut_user=" + sqlLiteral(userName) + " "
				+ "or (aut_group=" + sqlLiteral(userGroup) + " and aut_user='*'))) and  1=1 ";

		if (dbQueryHandler == null) {
			dbQueryHandler = new DBManager();
		}
		// Columns come back as 0 status code, 1 uco_desc, 2 uco_system, which is the order the
		// loop reads them in.
		GridData grdData = dbQueryHandler.getData(resultQuery);

		valueString = new String[grdData.fieldValues.size()];
		keyList = new String[grdData.fieldValues.size()];
		systemList = new String[grdData.fieldValues.size()];

		// The loop stops at the first system status or, on its last pass, falls back to the first
		// row, so it never runs past one full pass.
		for (int i = 0; i < grdData.fieldValues.size(); i++) {
			valueString[i] = grdData.fieldValues.get(i)[1];
			keyList[i] = grdData.fieldValues.get(i)[0];
			systemList[i] = grdData.fieldValues.get(i)[2];
			if (systemList[i].compareTo("+") == 0) {
				status = keyList[i];
				break;
			} else if (i == grdData.fieldValues.size() - 1) {
				status = keyList[0];
				break;
			}
		}
		return status;
	}
	
	/**
	 * Builds a picker whose rows come from local data instead of a server grid: status, priority,
	 * inspection direction and flow use local ucodes queries, and any other name is treated as a
	 * user defined field. The record's current value becomes the default selection.
	 */
	public LOVData getLocalLOVData(String cntrName) {
		LOVData lovData = new LOVData();

		GridData grdData = null;

		// Status choices depend on mode: adding a work request, adding a work order, or editing,
		// where only transitions from the loaded status are offered.
		if (cntrName.equals("EVT_STATUS"))  {
			String lovTitle = GenericUtility.getString("Status");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			String group = Utility.getSession().getLogInUser().getGrp();  			
			String stat = "";
			// In edit mode the allowed moves start from EVT_UPDATESTATUS, which QueryOnComplete
			// copies from EVT_STATUS when the order is loaded, so it still holds the saved status
			// while the user picks a new one.
			if (Flags.WO_EDIT){
				stat =Utility.getSession().getR5Events().EVT_UPDATESTATUS;
			}
			Boolean isAddMode = !Flags.WO_EDIT? true: false;
			lovData.localLOVData = grdData;
			
			String userName = GenericUtility.getSessionUser().getId();
			String resultQuery;
			// In add mode the starting status is '-', the value used for a record that has no
			// status yet.
			if(isAddMode){
				// Work request add allows only 'Q' rcodes; the extra uco_system column is kept,
				// but column 2 is still uco_rcode, which updateFieldValue stores as EVT_RSTATUS.
				if(Flags.WR){
					 resultQuery = "select uco_code Status, uco_desc, uco_rcode, "
								+ "uco_system as Description from r5ucodes where uco_rentity = 'EVST' and uco_rcode in ('Q') and "
								+ "uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and "
								+ "aut_type='+' and aut_status='-' and ( aut_user = "
								+ sqlLiteral(userName)
								+ " or (aut_group = " + sqlLiteral(group) + " and aut_user = '*'))) and "
								+ "uco_code not in (select aut_statnew from r5auth where "
								+ " aut_rentity='EVNT' and "
								+ "aut_type='-' and aut_status='-' and (aut_user = "
								+ sqlLiteral(userName)
								+ " or (aut_group=" + sqlLiteral(group) + " and aut_user='*'))) and  1=1 ";
				}else{
				 // Work order add allows 'Q' and 'R' rcodes with the same grant-minus-deny rule as
				 // above.
				 resultQuery = "select uco_code Status, uco_desc as Description, uco_rcode from r5ucodes where uco_rentity = 'EVST' and uco_rcode in ('Q','R') and uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and aut_type='+' and aut_status='-' and ( aut_user = "+sqlLiteral(userName)+" or (aut_group = "+ sqlLiteral(group)+ " and aut_user = '*'))) and uco_code not in (select aut_statnew from r5auth where  aut_rentity='EVNT' and aut_type='-' and aut_status='-' and (aut_user = "+sqlLiteral(userName)+" or (aut_group = "+sqlLiteral(group)+" and aut_user='*'))) and  1=1  ";
				}
			}else{
				// Edit mode grants rules whose aut_status matches the current status or '*',
				// always keeps the current status itself, and excludes rcodes 'A' and 'B'; the
				// first three columns are code, description and rcode.
				resultQuery = "select uco_code Status, uco_desc as Description, uco_rcode"
					+ " from r5ucodes where uco_rentity = 'EVST' "
					+ " and (uco_code in (select aut_statnew from r5auth where aut_rentity='EVNT' and aut_type='+' and (aut_status ="+sqlLiteral(stat)+" or aut_status='*') and ( aut_user = "+sqlLiteral(userName)+" or (aut_group = "+sqlLiteral(group)+"  and aut_user = '*')))"
					+ " and uco_code not in (select aut_statnew from r5auth where   aut_rentity='EVNT' and aut_type='-' and  (aut_status ="+sqlLiteral(stat)+" or aut_status='*') and  (aut_user = "+sqlLiteral(userName)+" or (aut_group = "+sqlLiteral(group)+"  and aut_user='*')))"
					+ " or uco_code ="+sqlLiteral(stat)+") and Uco_rcode not in ('A','B')";
			}

			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			// Pre-selects the current status, so the picker opens on the saved value.
			lovData.lovDefaultValuesList = new String[] { mRecordValue.EVT_STATUS };

		} else if (cntrName.equals("EVT_PRIORITY")) {

			String lovTitle = GenericUtility.getString("Priority");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			
			// Priority, inspection direction and flow come from fixed ucodes entities ordered by
			// code; inspection direction and flow share the 'FLOW' entity and differ only by
			// uco_rcode.
			String resultQuery = "Select uco_code as Priority, uco_desc as Description " + "from r5ucodes "
					+ "where uco_rentity='JBPR' " + "order by  uco_code";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.EVT_PRIORITY };
		} else if (cntrName.equals("EVT_INSPECTIONDIRECTION")) {

			String lovTitle = GenericUtility.getString("Inspection Direction");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			
			String resultQuery = "Select uco_code as InspectionDirection, uco_desc as Description " + "from r5ucodes "
					+ "where uco_rentity='FLOW' and uco_rcode='INDI' " + "order by  uco_code";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.EVT_INSPECTIONDIRECTION };
		} else if (cntrName.equals("EVT_FLOW")) {

			String lovTitle = GenericUtility.getString("Flow");
			lovData.lovName = cntrName;
			lovData.lovTitle = lovTitle;
			String resultQuery = "Select uco_code as InspectionDirection, uco_desc as Description " + "from r5ucodes "
					+ "where uco_rentity='FLOW' and uco_rcode='PRFL' " + "order by  uco_code";
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			lovData.lovDefaultValuesList = new String[] { mRecordValue.EVT_FLOW };
		} else if (cntrName != null) {
			// setUDFData is expected to return the definition for any other field name passed
			// here; lovName is set only for CODE and CODEDESC lookups.
			UserDefinedFields.UDF udf = setUDFData(cntrName);
			if (udf.UDF_LOOKUPTYPE.equals("CODE")
					|| udf.UDF_LOOKUPTYPE.equals("CODEDESC"))	{
				lovData.lovName = cntrName;
			}
			lovData.lovTitle = udf.UDF_FIELDLABEL;
			// The picker rows come straight from the screen configuration for the "EVNT" entity,
			// wrapped in a GridData so the picker can read them like query results.
			List<String[]> resultQuery = mScreenConfig.userFields.getPickerQuery(cntrName, "EVNT");
			grdData = new GridData();
			grdData.fieldValues = resultQuery;
			lovData.localLOVData = grdData;
		}
		return lovData;
	}

	/**
	 * Describes the picker for a field, either a remote grid or local data, and stores it in the
	 * session before returning it. The order of names in lovFieldsID sets the order of the values
	 * that come back into updateFieldValue, so the two must change together.
	 */
	public LOVData getLOVDataSource(String cntrName) {
		LOVData lovData = new LOVData();

		// For remote picker
		Integer cur_pos = Variables.REC_POS_LOV;

		// Equipment picker: filters by login organization, the record's location, department and
		// safety flag. Its 14 return ids land in updateFieldValue as indexes 0 to 13, so index 3
		// is department, 7 cost code and 12 and 13 the default location, while index 8,
		// equipsafety, is not read there.
		if (cntrName.equals("EVT_OBJECT"))
		{
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Equipment");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVOBJL_MOB";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			// Remote pickers start at the shared position in Variables.REC_POS_LOV and ask for 50
			// rows per page.
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			lovData.isSmart = true;
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			lovData.queryParameters.addOptionalParameter("param.wolocation", GenericUtility.getstrfromstrField(mRecordValue.EVT_LOCATION), "text");
			lovData.queryParameters.addOptionalParameter("param.wolocationorg", GenericUtility.getstrfromstrField(mRecordValue.EVT_LOCATION_ORG), "text");
			lovData.queryParameters.addOptionalParameter("param.department", GenericUtility.getstrfromstrField(mRecordValue.EVT_MRC), "text");
			lovData.queryParameters.addOptionalParameter("param.safety",GenericUtility.stringToEAMBool( mRecordValue.EVT_SAFETY), "text");
			
			String lblequip = GenericUtility.getString("Equipment");
			String lblDescription = GenericUtility.getString("Description");
			String lblOrg = GenericUtility.getString("Organization");
			
			// Shown column labels are separated by semicolons in the same order as the first
			// entries of lovFieldsID; lovFieldsVisible marks each shown column with "+".
			lovData.lovFields = lblequip + ";" + lblDescription +";"+ lblOrg;
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;department;equipclass;equipclassorg;equipmenttype;equipcostcode;equipsafety;meteruom;category;criticality;defaultlocation;defaultlocationorg";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "3176";
			lovData.lovIsManual = true;
			// The current equipment is passed as the default so the picker can show the existing
			// choice.
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_OBJECT };
			lovData.lovSearchByField = Boolean.TRUE;
			// Lets the user search by code or description, with code as the default search field
			// (index 0).
			ArrayList<String> vSearchKeyFields = new ArrayList<String>();
			vSearchKeyFields.add(lblequip);
			vSearchKeyFields.add(lblDescription);
			lovData.setLovSearchFields(vSearchKeyFields);
			lovData.lovDefaultSearchFieldIndex =0;
		}
		else if (cntrName.equals("EVT_MRC"))
		{
			// Department picker, filtered by login organization; it returns code and description,
			// which updateFieldValue stores in EVT_MRC and EVT_MRC_DESC.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Department");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVMRCS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.organization", GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			String lblDept = GenericUtility.getString("Department");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblDept + ";" + lblDescription;
			lovData.lovKeyField = "department;des_text";
			lovData.lovFieldsID = "department;des_text";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "36";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_MRC };
		}
		else if (cntrName.equals("EVT_JOBTYPE"))
		{
			// Work order type picker; its two return values feed EVT_JOBTYPE and EVT_JOBTYPE_DESC.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Type");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "WCWOTYPE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.organization", GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			String lblType = GenericUtility.getString("Type");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblType + ";" + lblDescription;
			lovData.lovKeyField = "WOTYPE;DESCRIPTION";
			lovData.lovFieldsID = "WOTYPE;DESCRIPTION";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "3249";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_JOBTYPE };
		}
		else if (cntrName.equals("EVT_LOCATION"))
		{
			// Location picker: it reuses the equipment grid restricted by param.objectrtype "L",
			// and returns code, description, organization and safety, with the last two hidden
			// ("-").
			lovData.lovName = cntrName;	
			lovData.lovTitle = GenericUtility.getString("Location");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVOBJL_MOB";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			lovData.queryParameters.addOptionalParameter("param.objectrtype", "L", "text");
			// Unlike the equipment picker, the department is passed as it is, without
			// getstrfromstrField.
			lovData.queryParameters.addOptionalParameter("param.department", mRecordValue.EVT_MRC, "text");
			lovData.queryParameters.addOptionalParameter("param.safety",GenericUtility.stringToEAMBool( mRecordValue.EVT_SAFETY), "text");
			
			String lblLocation = GenericUtility.getString("Location");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblLocation + ";" + lblDescription;
			lovData.lovKeyField = "equipmentcode;equipmentdesc";
			lovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipsafety";
			lovData.lovFieldsVisible = "+;+;-;-";
			lovData.lovDataSpyID = "3176";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_LOCATION };
			
		}
		else if (cntrName.equals("EVT_CLASS"))
		{
			// Class picker for the "EVNT" entity. The default list holds the class, a "continue"
			// marker and the class organization.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Class");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCLAS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("parameter.rentity", "EVNT", "text");
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			String lblCode = GenericUtility.getString("Class");
			String lblDescription = GenericUtility.getString("Description");
			String lblOrg = GenericUtility.getString("Organization");
			lovData.lovFields = lblCode + ";" + lblDescription + ";" + lblOrg;
			lovData.lovKeyField = "class;des_text";
			lovData.lovFieldsID = "class;des_text;classorganization";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "44";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_CLASS, "continue", mRecordValue.EVT_CLASS_ORG };
		}
		else if (cntrName.equals("EVT_STANDWORK"))
		{
			// Standard work order picker. Its eleven return ids map in updateFieldValue to 0 code,
			// 1 description, 2 problem code, 3 and 4 class and org, 5 duration, 6 and 7 type, 8
			// and 9 priority, and 10 the description copied into EVT_DESC.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Standard WO");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVSTANDWOREP";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovUserFunction = "WSJOBS";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			lovData.queryParameters.addOptionalParameter("param.equipclass", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS), "text");
			lovData.queryParameters.addOptionalParameter("param.equipclassorg", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			lovData.queryParameters.addOptionalParameter("param.category", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CATEGORY), "text");
			lovData.queryParameters.addOptionalParameter("param.problemcode", GenericUtility.getstrfromstrField(mRecordValue.EVT_REQM), "text");
			lovData.queryParameters.addOptionalParameter("param.description", GenericUtility.getstrfromstrField(mRecordValue.EVT_DESC), "text");
			lovData.queryParameters.addOptionalParameter("param.woclass", GenericUtility.getstrfromstrField(mRecordValue.EVT_CLASS), "text");
			lovData.queryParameters.addOptionalParameter("param.woclassorg", GenericUtility.getstrfromstrField(mRecordValue.EVT_CLASS_ORG), "text");
			// The rcode of the current job type comes from the local ucodes lookup, not from the
			// record.
			lovData.queryParameters.addOptionalParameter("param.rjobtype", getrJobType(mRecordValue.EVT_JOBTYPE), "text");
			lovData.queryParameters.addOptionalParameter("param.group", GenericUtility.getSessionUser().getGrp(), "text");
			
			// The page mode is "display" when adding and "view" when editing; the parent work
			// order picker uses the same rule.
			String pageMode = !Flags.WO_EDIT ?"display" : "view";
			lovData.queryParameters.addOptionalParameter("param.pagemode", pageMode, "text");
			String loginorg = "";
		    if (Utility.getSession().getLogInUser() != null) {
		    	loginorg =Utility.getSession().getLogInUser().getGrp();
            }
		    // "param.group" is added a second time here, with the session user's group or an empty
		    // string when nobody is logged in.
		    lovData.queryParameters.addOptionalParameter("param.group", loginorg, "text");
			
		    String lblcode = GenericUtility.getString("Standard WO");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblcode + ";" + lblDescription;
			lovData.lovKeyField = "standardwo;standardwodesc";
			lovData.lovFieldsID = "standardwo;standardwodesc;problemcode;woclass;woclassorganization;stwoduration;workordertype;workordertypedrption;priority;prioritydrption;stwodription;";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "1304";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_STANDWORK };
		}
		else if (cntrName.equals("EVT_COSTCODE"))
		{
			// Cost code picker filtered by login organization; it returns code and description.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Cost Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCSTC";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			String lblCostCode = GenericUtility.getString("Cost Code");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblCostCode + ";" + lblDescription;
			lovData.lovKeyField = "costcode;des_text";
			lovData.lovFieldsID = "costcode;des_text";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "38";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_COSTCODE };
		}
		else if (cntrName.equals("EVT_PERSON"))
		{
			// Picker for the person the order is assigned to; it returns code and description into
			// EVT_PERSON and EVT_PERSON_DESC.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Assigned To");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVPERS";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			String lblAssignedTo = GenericUtility.getString("Assigned To");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblAssignedTo + ";" + lblDescription;
			lovData.lovKeyField = "PERSONCODE;description";
			lovData.lovFieldsID = "PERSONCODE;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "42";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_PERSON };
		}
		else if (cntrName.equals("EVT_PARENT"))
		{
			// Parent work order picker. When editing, the order's own number is sent as
			// param.eventno; when adding, an empty value is sent.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Parent WO");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVPARENTWO";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			String eventNo = "";
			if(Flags.WO_EDIT){
				eventNo = GenericUtility.getstrfromstrField(mRecordValue.EVT_CODE);
			}
			lovData.queryParameters.addOptionalParameter("param.eventno", eventNo, "text");
			
			String pageMode = !Flags.WO_EDIT ?"display" : "view";
			lovData.queryParameters.addOptionalParameter("param.pagemode", pageMode, "text");
			
			String lblParentWO = GenericUtility.getString("Parent WO");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblParentWO + ";" + lblDescription;
			lovData.lovKeyField = "parentwo;parentwodesc";
			lovData.lovFieldsID = "parentwo;parentwodesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "92";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_PARENT };
		}
		else if (cntrName.equals("EVT_REQM"))
		{
			// Problem, failure, cause and action code pickers all filter by the equipment class
			// and class organization that the equipment pick copied into OBJ_CLASS and
			// OBJ_CLASS_ORG.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Problem Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVRECO";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("param.objclass", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS), "text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			
			String lblProbCode = GenericUtility.getString("Problem Code");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblProbCode + ";" + lblDescription;
			lovData.lovKeyField = "problemcode;description";
			lovData.lovFieldsID = "problemcode;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "29";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_REQM };
		}
		else if (cntrName.equals("EVT_FAILURE"))
		{
			// Failure code picker; it returns code and description into EVT_FAILURE and
			// EVT_FAILURE_DESC.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Failure Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVFAILURE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("param.objclass", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS), "text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			
			String lblFailCode = GenericUtility.getString("Failure Code");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblFailCode + ";" + lblDescription;
			lovData.lovKeyField = "failurecode;failuredesc";
			lovData.lovFieldsID = "failurecode;failuredesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "102";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_FAILURE };
		}
		else if (cntrName.equals("EVT_CAUSE"))
		{
			// Cause code picker; it returns code and description into EVT_CAUSE and
			// EVT_CAUSE_DESC.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Cause Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVCAUSE";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("param.objclass", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS), "text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			
			String lblCauseCode = GenericUtility.getString("Cause Code");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblCauseCode + ";" + lblDescription;
			lovData.lovKeyField = "causecode;causedesc";
			lovData.lovFieldsID = "causecode;causedesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "103";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_CAUSE };
		}
		else if (cntrName.equals("EVT_ACTION"))
		{
			// Action code picker; it returns code and description into EVT_ACTION and
			// EVT_ACTION_DESC.
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Action Code");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVACTION";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			// add filter criteria
			lovData.queryParameters.addOptionalParameter("param.objclass", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS), "text");
			lovData.queryParameters.addOptionalParameter("param.objclassorg", GenericUtility.getstrfromstrField(mRecordValue.OBJ_CLASS_ORG), "text");
			
			String lblActionCode = GenericUtility.getString("Action Code");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblActionCode + ";" + lblDescription;
			lovData.lovKeyField = "actioncode;actiondesc";
			lovData.lovFieldsID = "actioncode;actiondesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "104";
			lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_ACTION };
		}
		else if(cntrName.equals("EVT_STATUS") || cntrName.equals("EVT_PRIORITY") 
				|| cntrName.equals("EVT_INSPECTIONDIRECTION") || cntrName.equals("EVT_FLOW")){
			lovData = getLocalLOVData(cntrName);
		}
		else if (cntrName.equals("EVT_FROMPOINT") || cntrName.equals("EVT_TOPOINT"))
		{
			// One picker serves both linear points. param.pointtype "F" or "T" and the key field
			// choose which end is wanted, and the three returned values (point, ref description,
			// geographical ref) go to the matching fields in updateFieldValue.
			lovData.lovName = cntrName;
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVLRFPOINT"; 
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			String strTitle;
			// lovNumberFieldName names the numeric column for the chosen end, frompoint or
			// topoint.
			if(cntrName.equals("EVT_FROMPOINT"))
			{
				lovData.lovNumberFieldName = "frompoint";
				lovData.lovTitle = GenericUtility.getString("From Point");
				lovData.queryParameters.addOptionalParameter("param.pointtype","F","text");
				strTitle = GenericUtility.getString("From Point");
				lovData.lovKeyField = "frompoint"; 
				lovData.lovFieldsID = "frompoint;refdesc;georef";
				lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_FROMPOINT };
				
			}
			else
			{
				lovData.lovNumberFieldName = "topoint";
				lovData.lovTitle = GenericUtility.getString("To Point");
				lovData.queryParameters.addOptionalParameter("param.pointtype","T","text");
				 strTitle = GenericUtility.getString("To Point");
				lovData.lovKeyField = "topoint"; 
				lovData.lovFieldsID = "topoint;refdesc;georef";
				lovData.lovDefaultValuesList = new String[]{ mRecordValue.EVT_TOPOINT };
			}
			
			// Points are looked up for the work order's equipment, so the equipment should be set
			// before this picker is used.
			lovData.queryParameters.addOptionalParameter("param.obj_code", GenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT), "text");
			lovData.queryParameters.addOptionalParameter("param.obj_org", GenericUtility.getstrfromstrField(mRecordValue.EVT_OBJECT_ORG), "text");
			   
			
			String lblRefDesc = GenericUtility.getString("Ref Description");
			String lblGeoRef = GenericUtility.getString("Geographical Ref");
			lovData.lovFields = strTitle + ";" + lblRefDesc  + ";" + lblGeoRef;
			
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "3633";
		}
		else // check for custom fields and UDF
		{
			// Fields not named above are looked up first among the record's custom fields and then
			// among user defined fields; a name found in neither keeps the empty LOVData.
			ArrayList<CustomField> vCustomFields = mRecordValue.EVT_CUSTOMFIELDS;
			// A null index means the name is not a custom field.
			Integer vCustomFieldIndex = CustomFields.getCustomFieldIndex(vCustomFields, cntrName);
			if(vCustomFieldIndex != null)
			{
				CustomField vCustomField = vCustomFields.get(vCustomFieldIndex);
				lovData = vCustomField.getLOVData();
			}
			else if (mScreenConfig.userFields != null)
			{
				if (cntrName != null) {
					UserDefinedFields.UDF udf = setUDFData(cntrName);
					// "RENT" lookups get a server-backed picker from the screen configuration;
					// "CODE" and "CODEDESC" lookups use the local rows built by getLocalLOVData.
					if (udf.UDF_LOOKUPTYPE.equals("RENT")){
						lovData = mScreenConfig.userFields.getLOVDataForUDF(udf);
					} else if (udf.UDF_LOOKUPTYPE.equals("CODE")
							|| udf.UDF_LOOKUPTYPE.equals("CODEDESC"))	{
						lovData = getLocalLOVData(cntrName);
					}
					// The default comes from additionalFields, where setUdfValues stores user
					// defined values, so a date value would fail this String cast.
					lovData.lovDefaultValuesList = new String[]{(String) mRecordValue.additionalFields.get(cntrName)};
				}
			}
		}
		// Store the lov data source in the session
		Utility.getSession().setLovData(lovData);
		
		return lovData;
	}

	/**
	 * Stores the values a picker or text field returns into the record, normalises blanks to null
	 * for most text fields and runs the side effects of some fields, such as lookups, date shifts
	 * and read-only changes. fieldValues is positional and follows lovFieldsID in
	 * getLOVDataSource. Every branch ends in refreshRecordView, so the view always redraws from
	 * the record.
	 */
	public void updateFieldValue(String fieldName, String[] fieldValues) {

		// For single text fields a blank entry is stored as null, so "" and null both mean no
		// value later on.
		if (fieldName.equals("EVT_CODE")) {
			mRecordValue.EVT_CODE = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_CODE))
				mRecordValue.EVT_CODE = null;
		} else if (fieldName.equals("EVT_DESC")) {
			mRecordValue.EVT_DESC = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_DESC))
				mRecordValue.EVT_DESC = null;
		}

		else if (fieldName.equals("EVT_ORG")) {
			mRecordValue.EVT_ORG = fieldValues[0];
			mRecordValue.EVT_ORG_DESC = fieldValues[1];
		}

		else if (fieldName.equals("EVT_OBJECT")) {
			// The first equipment change in edit mode keeps the saved equipment code in
			// prevEquipment; later changes do not overwrite it.
			if (Flags.WO_EDIT && prevEquipment == null) {
				prevEquipment = mRecordValue.EVT_OBJECT;
			}
			// A non-blank code fills 13 of the 14 picker values and starts a warranty lookup; a
			// blank code copies the same positions, so the array still needs all 14 entries.
			mRecordValue.EVT_OBJECT = fieldValues[0];

			// The warranty query is asynchronous and reads EVT_OBJECT and EVT_OBJECT_ORG when it
			// is built, which is why those two are set before the call.
			if (!GenericUtility.isStringBlank(mRecordValue.EVT_OBJECT)) {
				mRecordValue.EVT_OBJECT_DESC = fieldValues[1];
				mRecordValue.EVT_OBJECT_ORG = fieldValues[2];
				this.getEquipmentWarranty();
				mRecordValue.EVT_MRC = fieldValues[3];
				mRecordValue.OBJ_CLASS = fieldValues[4];
				mRecordValue.OBJ_CLASS_ORG = fieldValues[5];
				mRecordValue.OBJ_OBTYPE = fieldValues[6];
				mRecordValue.EVT_COSTCODE = fieldValues[7];
				// Index 8, equipsafety, is skipped; safety is set later from the warranty
				// response.
				mRecordValue.EVT_METUOM = fieldValues[9];
				mRecordValue.OBJ_CATEGORY = fieldValues[10];
				mRecordValue.EVT_OBJCRITICALITY = fieldValues[11];
				mRecordValue.EVT_LOCATION = fieldValues[12];
				mRecordValue.EVT_LOCATION_ORG = fieldValues[13];

			} else {
				mRecordValue.EVT_OBJECT = fieldValues[0];
				mRecordValue.EVT_OBJECT_DESC = fieldValues[1];
				mRecordValue.EVT_OBJECT_ORG = fieldValues[2];
				mRecordValue.EVT_MRC = fieldValues[3];
				mRecordValue.OBJ_CLASS = fieldValues[4];
				mRecordValue.OBJ_CLASS_ORG = fieldValues[5];
				mRecordValue.OBJ_OBTYPE = fieldValues[6];
				mRecordValue.EVT_COSTCODE = fieldValues[7];
				mRecordValue.EVT_METUOM = fieldValues[9];
				mRecordValue.OBJ_CATEGORY = fieldValues[10];
				mRecordValue.EVT_OBJCRITICALITY = fieldValues[11];
				mRecordValue.EVT_LOCATION = fieldValues[12];
				mRecordValue.EVT_LOCATION_ORG = fieldValues[13];
			}

		} else if (fieldName.equals("EVT_STATUS")) {
			// Only a real change of status, not re-picking the same one, asks for the equipment's
			// cgmp flag; getEquipmentCGMP does this only in edit mode.
			String newStatus = fieldValues[0];
			if (!GenericUtility.isStringBlank(newStatus) && !newStatus.equals(mRecordValue.EVT_STATUS))
			{
				getEquipmentCGMP();
			}
			// Index 2 is uco_rcode from the status query, kept as EVT_RSTATUS for the rules that
			// follow.
			mRecordValue.EVT_STATUS_DESC = fieldValues[1];
			mRecordValue.EVT_STATUS = fieldValues[0];
			mRecordValue.EVT_RSTATUS = fieldValues[2];						
			// A 'Q' rcode clears the standard work order and parent and locks both fields; any
			// other rcode, including null, unlocks them again.
			if (mRecordValue.EVT_RSTATUS != null && mRecordValue.EVT_RSTATUS.equals("Q") ){
				mRecordValue.EVT_STANDWORK = null;
				mRecordValue.EVT_PARENT = null;
				setFieldReadonly("EVT_STANDWORK", true);
				setFieldReadonly("EVT_PARENT", true);
			}else{
				setFieldReadonly("EVT_STANDWORK", false);
				setFieldReadonly("EVT_PARENT", false);
			}
		} else if (fieldName.equals("EVT_MRC")) {
			mRecordValue.EVT_MRC = fieldValues[0];
			mRecordValue.EVT_MRC_DESC = fieldValues[1];

		} else if (fieldName.equals("EVT_JOBTYPE")) {
			mRecordValue.EVT_JOBTYPE = fieldValues[0];
			mRecordValue.EVT_JOBTYPE_DESC = fieldValues[1];

		} else if (fieldName.equals("EVT_LOCATION")) {
			mRecordValue.EVT_LOCATION = fieldValues[0];

			if (!GenericUtility.isStringBlank(mRecordValue.EVT_LOCATION)) {
				mRecordValue.EVT_LOCATION_DESC = fieldValues[1];
				mRecordValue.EVT_LOCATION_ORG = fieldValues[2];
				if (!GenericUtility.isStringBlank(fieldValues[3])
						&& fieldValues[3].equals("+")) {
					mRecordValue.EVT_SAFETY = "true";
				} else {
					mRecordValue.EVT_SAFETY = "false";
				}
			} else {
				mRecordValue.EVT_LOCATION_DESC = fieldValues[1];
				mRecordValue.EVT_LOCATION_ORG = fieldValues[2];
			}

		} else if (fieldName.equals("EVT_CLASS")) {
			// The previous class is kept so a real change can be detected; choosing the same class
			// again does nothing more.
			String vOldClass = mRecordValue.EVT_CLASS;     // Store Old Class Code
			mRecordValue.EVT_CLASS = fieldValues[0];
			mRecordValue.EVT_CLASS_DESC = fieldValues[1];
			mRecordValue.EVT_CLASS_ORG = fieldValues[2];
			Boolean vIsClassChanged = false;
            // The comparison goes through isStringEqual, so two null classes count as equal.
            vIsClassChanged = !GenericUtility.isStringEqual(vOldClass,mRecordValue.EVT_CLASS);
            
			// Custom fields depend on the class, so a change stores OLDCLASS in additionalFields
			// and requests the new field set; the GetCustomFields response decides whether entered
			// values survive.
			if(vIsClassChanged){
            	mRecordValue.additionalFields.put("OLDCLASS", vOldClass);
            	getWorkOrderCustomFields(false);
            }
		} else if (fieldName.equals("EVT_COSTCODE")) {
			mRecordValue.EVT_COSTCODE = fieldValues[0];
			mRecordValue.EVT_COSTCODE_DESC= fieldValues[1];

		} else if (fieldName.equals("EVT_PERSON")) {
			mRecordValue.EVT_PERSON = fieldValues[0];
			mRecordValue.EVT_PERSON_DESC= fieldValues[1];

		} else if (fieldName.equals("EVT_STANDWORK")) {

			// Choosing a standard work order copies its description, problem code, class,
			// duration, type and priority over the record's own values, then recomputes the due
			// date from the duration.
			mRecordValue.EVT_STANDWORK = fieldValues[0];

			// Clearing the standard work order clears only its code and description; the values it
			// copied earlier remain.
			if (!GenericUtility.isStringBlank(mRecordValue.EVT_STANDWORK)) {
				mRecordValue.EVT_STANDWORK_DESC = fieldValues[1];
				mRecordValue.EVT_DESC = fieldValues[10];
				mRecordValue.EVT_REQM = fieldValues[2];
				mRecordValue.EVT_CLASS = fieldValues[3]; 
				mRecordValue.EVT_CLASS_ORG = fieldValues[4];                           
				mRecordValue.EVT_STANDARDWODURATION = fieldValues[5];
				mRecordValue.EVT_JOBTYPE = fieldValues[6];
				mRecordValue.EVT_JOBTYPE_DESC = fieldValues[7];
				mRecordValue.EVT_PRIORITY = fieldValues[8];
				mRecordValue.EVT_PRIORITY_DESC = fieldValues[9];        
			} else {
				mRecordValue.EVT_STANDWORK = null;
				mRecordValue.EVT_STANDWORK_DESC = null;
			}
			
			// Runs for both branches; with no duration or no target date it changes nothing.
			calculateStartEndDate();

		} else if (fieldName.equals("EVT_PARENT")) {
			mRecordValue.EVT_PARENT = fieldValues[0];

			if (GenericUtility.isStringBlank(mRecordValue.EVT_PARENT))
				mRecordValue.EVT_PARENT = null;

		} else if (fieldName.equals("EVT_SAFETY")) {
			mRecordValue.EVT_SAFETY = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_SAFETY))
				mRecordValue.EVT_SAFETY = null;

		} else if (fieldName.equals("EVT_WARRANTY")) {
			mRecordValue.EVT_WARRANTY = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_WARRANTY))
				mRecordValue.EVT_WARRANTY = null;

		} else if (fieldName.equals("EVT_REQM")) {
			mRecordValue.EVT_REQM = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_REQM))
				mRecordValue.EVT_REQM = null;

		} else if (fieldName.equals("EVT_OBJCRITICALITY")) {
			mRecordValue.EVT_OBJCRITICALITY = fieldValues[0];

			if (GenericUtility.isStringBlank(mRecordValue.EVT_OBJCRITICALITY))
				mRecordValue.EVT_OBJCRITICALITY = null;

		} else if (fieldName.equals("EVT_METUOM")) {
			mRecordValue.EVT_METUOM = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_METUOM))
				mRecordValue.EVT_METUOM = null;

		} else if (fieldName.equals("EVT_TARGET")) {

			// The old target is compared with the new one before it is overwritten, and that
			// difference is what calculateEndDate uses to move the due date.
			if (!GenericUtility.isStringBlank(fieldValues[0])) {
				
				// Without an earlier target the difference stays 0, so calculateEndDate compares
				// the due date with the new target itself.
				long DiffDate = 0;
				if (mRecordValue.EVT_TARGET != null) {
					 DiffDate = GenericUtility.DiffInDate(
							mRecordValue.EVT_TARGET,GenericUtility.getStr_Dt(fieldValues[0]));
					
				}
				mRecordValue.EVT_TARGET = GenericUtility.getStr_Dt(fieldValues[0]);
				calculateEndDate(DiffDate);

			} else {
				mRecordValue.EVT_TARGET = null;
			}

		} else if (fieldName.equals("EVT_DUE")) {

			// A new due date earlier than the target pulls the target back to it (see
			// calculateStartDate).
			if (!GenericUtility.isStringBlank(fieldValues[0])) {
				mRecordValue.EVT_DUE = GenericUtility
						.getStr_Dt(fieldValues[0]);
				calculateStartDate();

			} else {
				mRecordValue.EVT_DUE = null;
			}

		} else if (fieldName.equals("EVT_REPORTED")) {

			if (!GenericUtility.isStringBlank(fieldValues[0])) {
				mRecordValue.EVT_REPORTED = GenericUtility
						.getStr_DtTime(fieldValues[0]);
			} else {
				mRecordValue.EVT_REPORTED = null;
			}

		} else if (fieldName.equals("EVT_PRIORITY")) {
			mRecordValue.EVT_PRIORITY = fieldValues[0];
			mRecordValue.EVT_PRIORITY_DESC = fieldValues[1];

		} else if (fieldName.equals("EVT_CLOSECOMMENT")) {
			mRecordValue.EVT_CLOSECOMMENT = fieldValues[0];

			if (GenericUtility.isStringBlank(mRecordValue.EVT_CLOSECOMMENT))
				mRecordValue.EVT_CLOSECOMMENT = null;

		} else if (fieldName.equals("EVT_CAUSE")) {
			mRecordValue.EVT_CAUSE = fieldValues[0];
			mRecordValue.EVT_CAUSE_DESC = fieldValues[1];

		} else if (fieldName.equals("EVT_FAILURE")) {
			mRecordValue.EVT_FAILURE = fieldValues[0];
			mRecordValue.EVT_FAILURE_DESC = fieldValues[1];

		} else if (fieldName.equals("EVT_FAILUREUSAGE")) {
			// Blank text clears the value, and non-numeric text also shows a field error. The same
			// applies to the downtime fields below.
			mRecordValue.EVT_FAILUREUSAGE = GenericUtility.isStringBlank(fieldValues[0]) ? null : parseFieldNumber("EVT_FAILUREUSAGE", fieldValues[0]);

		} else if (fieldName.equals("EVT_ACTION")) {
			mRecordValue.EVT_ACTION = fieldValues[0];
			mRecordValue.EVT_ACTION_DESC = fieldValues[1];

		} else if (fieldName.equals("EVT_PPM")) {
			mRecordValue.EVT_PPM = fieldValues[0];

		} else if (fieldName.equals("EVT_DOWNTIME")) {
			mRecordValue.EVT_DOWNTIME = GenericUtility.isStringBlank(fieldValues[0]) ? null : parseFieldNumber("EVT_DOWNTIME", fieldValues[0]);

		} else if (fieldName.equals("EVT_DOWNTIMEHRS")) {
			mRecordValue.EVT_DOWNTIMEHRS = GenericUtility.isStringBlank(fieldValues[0]) ? null : parseFieldNumber("EVT_DOWNTIMEHRS", fieldValues[0]);

		}else if (fieldName.equals("EVT_START")) {
			// A start date that validateStartDate rejects is not stored, and the record keeps its
			// previous start; the validator has already shown its message.
			if (!GenericUtility.isStringBlank(fieldValues[0])) {
				Date dateStarted = GenericUtility.getStr_DtTime(fieldValues[0]);
				if(validateStartDate(dateStarted))
				{
					mRecordValue.EVT_START = dateStarted;
				}
			} else {
				mRecordValue.EVT_START = null;
			} 

		}else if (fieldName.equals("EVT_COMPLETED")) {
			// A completion date is stored only if validateCompleteDate accepts it; otherwise the
			// old value stays.
			if (!GenericUtility.isStringBlank(fieldValues[0])) {
				Date dateCompleted = GenericUtility.getStr_DtTime(fieldValues[0]);
				if(validateCompleteDate(dateCompleted))
				{
					mRecordValue.EVT_COMPLETED = dateCompleted;
				}
				
			} else {
				mRecordValue.EVT_COMPLETED = null;
			}  
		} 
		else if (fieldName.equals("EVT_FROMPOINT")) {

			// A non-blank point is parsed as a double and written back in Double.toString form, so
			// "12" becomes "12.0"; text that is not a number throws NumberFormatException. A blank
			// point clears the value, its upload number and both reference fields.
			mRecordValue.EVT_FROMPOINT = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_FROMPOINT)) {
				mRecordValue.EVT_FROMPOINT = null;
				mRecordValue.EVT_FROMPOINT_UPLOAD = null;
				mRecordValue.EVT_FROMREFDESC = null;
				mRecordValue.EVT_FROMGEOREF = null;
			} else {
				// The numeric copy is kept in EVT_FROMPOINT_UPLOAD for the save; the string field
				// is for display.
				mRecordValue.EVT_FROMPOINT_UPLOAD = Double.parseDouble(mRecordValue.EVT_FROMPOINT);
				mRecordValue.EVT_FROMPOINT = mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
				// Typed entries arrive with only one value, picker entries with three, so the
				// reference fields are read only when more values exist, and only when one of them
				// is non-blank.
				if (fieldValues.length > 1) {
					if (!GenericUtility.isStringBlank(fieldValues[1])
							|| !GenericUtility.isStringBlank(fieldValues[2])) {
						mRecordValue.EVT_FROMREFDESC = fieldValues[1];
						mRecordValue.EVT_FROMGEOREF = fieldValues[2];
					}
				}
			}

		} else if (fieldName.equals("EVT_FROMREFDESC")) {
			mRecordValue.EVT_FROMREFDESC = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_FROMREFDESC))
				mRecordValue.EVT_FROMREFDESC = null;

		} else if (fieldName.equals("EVT_FROMGEOREF")) {
			mRecordValue.EVT_FROMGEOREF = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_FROMGEOREF))
				mRecordValue.EVT_FROMGEOREF = null;

		} else if (fieldName.equals("EVT_TOPOINT")) {
			mRecordValue.EVT_TOPOINT = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_TOPOINT)) {
				mRecordValue.EVT_TOPOINT = null;
				mRecordValue.EVT_TOPOINT_UPLOAD = null;
				mRecordValue.EVT_TOREFDESC = null;
				mRecordValue.EVT_TOGEOREF = null;
			} else {
				// Same handling as the from point: parse, normalise to Double.toString, and take
				// the reference fields from picker results only.
				mRecordValue.EVT_TOPOINT_UPLOAD = Double.parseDouble(mRecordValue.EVT_TOPOINT);
				mRecordValue.EVT_TOPOINT = mRecordValue.EVT_TOPOINT_UPLOAD.toString();
				
				if (fieldValues.length > 1) {
					if (!GenericUtility.isStringBlank(fieldValues[1]) || !GenericUtility.isStringBlank(fieldValues[2])) {
						mRecordValue.EVT_TOREFDESC = fieldValues[1];
						mRecordValue.EVT_TOGEOREF = fieldValues[2];
					}
				}
			}

		} else if (fieldName.equals("EVT_TOREFDESC")) {
			mRecordValue.EVT_TOREFDESC = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_TOREFDESC))
				mRecordValue.EVT_TOREFDESC = null;

		} else if (fieldName.equals("EVT_TOGEOREF")) {
			mRecordValue.EVT_TOGEOREF = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.EVT_TOGEOREF))
				mRecordValue.EVT_TOGEOREF = null;
		} 
		else if (fieldName.equals("EVT_FLOW")) {
			mRecordValue.EVT_FLOW = fieldValues[0];
			mRecordValue.EVT_FLOW_DESC= fieldValues[1];

		} else if (fieldName.equals("EVT_INSPECTIONDIRECTION")) {
			mRecordValue.EVT_INSPECTIONDIRECTION = fieldValues[0];
			mRecordValue.EVT_INSPECTIONDIRECTION_DESC= fieldValues[1];

		}
		 
		else { // check for custom fields and UDF
			// Unknown field names go to the matching custom field, or failing that to the user
			// defined fields.
			ArrayList<CustomField> vCustomFields = mRecordValue.EVT_CUSTOMFIELDS;
			Integer vCustomFieldIndex = CustomFields.getCustomFieldIndex(vCustomFields, fieldName);
			if(vCustomFieldIndex != null)
			{
				CustomField vCustomField = vCustomFields.get(vCustomFieldIndex);
				// The custom field is updated in place and then set back at the same index in
				// EVT_CUSTOMFIELDS.
				vCustomField.setCustomFieldValue(fieldValues[0], false);
				mRecordValue.EVT_CUSTOMFIELDS.set(vCustomFieldIndex, vCustomField);
			}
			else if (mScreenConfig.userFields != null) {
				// setUdfValues converts the text by the field's declared type before storing it.
				setUdfValues(fieldName,fieldValues);
			}
		}

		refreshRecordView();
	}
	/**
	 * Stores a user defined field value in additionalFields, typed by its definition. UDFTypeDate
	 * text is parsed with getStr_Dt, UDFTypeDate1 with getStr_DtTime, and anything else is stored
	 * as text; blank input stores the key with a null value. Nothing happens if there is no
	 * definition for the name.
	 */
	@SuppressWarnings("unchecked")
	public void setUdfValues(String fieldName, String[] fieldValues) {
		UserDefinedFields.UDF udf = setUDFData(fieldName);
		if (udf != null) {
			if (udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate)) {
				if (!GenericUtility.isStringBlank(fieldValues[0])) {
					mRecordValue.additionalFields.put(fieldName, GenericUtility.getStr_Dt(fieldValues[0]));
				} else {
					mRecordValue.additionalFields.put(fieldName, null);
				}
			} else if (udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate1)) {
				if (!GenericUtility.isStringBlank(fieldValues[0])) {
					mRecordValue.additionalFields.put(fieldName, GenericUtility.getStr_DtTime(fieldValues[0]));
				} else {
					mRecordValue.additionalFields.put(fieldName, null);
				}
			} else {
				if (!GenericUtility.isStringBlank(fieldValues[0])) {
					mRecordValue.additionalFields.put(fieldName, fieldValues[0]);
				} else {
					mRecordValue.additionalFields.put(fieldName, null);
				}
			}
		}
		
	}

	/**
	 * Checks the required fields in a fixed order and stops at the first failure, so only one
	 * error shows at a time. Description, equipment, department, type, status and reported date
	 * come first, then the close-mode downtime range, the start and reported dates, the user
	 * defined fields, and finally the base controller's required-field check.
	 */
	public Boolean validateFields() {// checks if all the required fields are
		// filled
		String Msg;

		// Validations for Required fields Begin
		if (GenericUtility.isStringBlank(mRecordValue.EVT_DESC)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError("EVT_DESC", Msg);
			return false;
		}

		else if (GenericUtility.isStringBlank(mRecordValue.EVT_OBJECT)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError("EVT_OBJECT",Msg);
			return false;
		}

		else if (GenericUtility.isStringBlank(mRecordValue.EVT_MRC)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError("EVT_MRC",Msg);
			return false;
		}

		else if (GenericUtility.isStringBlank(mRecordValue.EVT_JOBTYPE)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError("EVT_JOBTYPE",Msg);
			return false;
		}

		else if (GenericUtility.isStringBlank(mRecordValue.EVT_STATUS)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError("EVT_STATUS",Msg);
			return false;
		}
        else if (mRecordValue.EVT_REPORTED == null) {
            Msg = GenericUtility.getString("Please enter data.");
            showFieldError("EVT_REPORTED", Msg);
            return false;
        }
        else if ((isCloseWO) && (mRecordValue.EVT_DOWNTIME != null) && (Double) mRecordValue.EVT_DOWNTIME < 0) {
        	// Only close mode checks downtime here, and only for negative values; a blank downtime
        	// is null and passes.
        	Msg = GenericUtility.getString("Downtime Cost must be in a range of 0 to 999999999999999999.999999.");
            showFieldError("EVT_DOWNTIME", Msg);
            return false;
        }
		else if (!validateStartDate(mRecordValue.EVT_START)) {
            // validateStartDate has already notified its own message, so the method simply stops
            // here.
            return false;
        }
		else if (!validateReportedDate(mRecordValue.EVT_REPORTED)) {
            return false;
        }        

		// Validations for Required fields End

		if (mRecordValue.additionalFields != null
				&& mRecordValue.additionalFields.size() > 0
				&& mScreenConfig.userFields != null) {
			// User defined fields are checked only when the record has additional values and the
			// screen has field definitions; a non-blank message from validateUDFFields is shown
			// through a ShowMsg notification and fails validation.
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			List<UserDefinedFields.UDF> udf = setListUDFData();
			String strMSG = mScreenConfig.userFields.validateUDFFields(udf,mRecordValue);
			if (!GenericUtility.isStringBlank(strMSG)) {
				userInfo.put("MSG", strMSG);
				notify(userInfo,NotificationType.ShowMsg);
				return false;
			}
		}
		// The base check runs only once every rule above has passed.
		return super.validateInputForRequiredFields();
	}
	
	/**
	 * Returns true when no location is given, the device has no current location, or the GPSLSRAD
	 * install value is empty or not above zero. Otherwise it fails, with a ShowMsg notification,
	 * when the device is farther than the allowed radius. With GPSLSRAD "0.5" the limit is 0.5 ×
	 * 1609.34 = 804.67 meters.
	 */
	public boolean validateWorkOrderLocation(Location workOrderLocation, Context context)
	{
		if(workOrderLocation != null)
		{
			// The device position comes from the shared location service instance for this
			// context.
			Location _currentLocation = EAMLocationServices.sharedInstance(context).getCurrentLocation();
			if(_currentLocation != null)
			{
				String minimumRadius = GenericUtility.getInstallParameterValue("GPSLSRAD");
				// A non-numeric install value makes Float.parseFloat throw NumberFormatException
				// here.
				if(!minimumRadius.equals("") && Float.parseFloat(minimumRadius) > 0)
				{
					float minRadius = Float.parseFloat(minimumRadius);
					// convert miles to meters (1 mile = 1609.34 meters)
					minRadius = minRadius * (float)1609.34;
					// Location.distanceTo returns meters, which is why the radius was converted
					// first.
					if(workOrderLocation.distanceTo(_currentLocation) > minRadius)
					{
						String strMsg = GenericUtility.getString("Work Order can be closed only at the work order location.");
                        HashMap<String, Object> userInfo = new HashMap<String, Object>();
                        userInfo.put("MSG", strMsg);
                        notify(userInfo, NotificationType.ShowMsg);
                        return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Method to validate work order completed date
	 * @param completedDate 
	 */
	public Boolean validateCompleteDate(Date completedDate) {
		
		// A null completion date is accepted. Otherwise three checks run in order, against the
		// start date, the reported date and the current date through laterThanOrgDate, and the
		// first one that fails shows its message and returns false.
		if(completedDate!=null){
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			
			// The first argument is the record's start date, so the result depends on the record
			// as well as on completedDate.
			if (GenericUtility.compareDate(mRecordValue.EVT_START,completedDate)) {
				String strMsg = GenericUtility.getString("Date Completed must be equal to or occur after the Start Date");
				userInfo.put("MSG", strMsg);
				notify(userInfo, NotificationType.ShowMsg);
				return false;
			} else if (GenericUtility.compareDate(mRecordValue.EVT_REPORTED,completedDate)) {
				String strMsg = GenericUtility.getString("Date Completed must be equal to or occur after the Reported Date");
				userInfo.put("MSG", strMsg);
				notify(userInfo, NotificationType.ShowMsg);
				return false;
			} else if (GenericUtility.laterThanOrgDate(completedDate)) {
				// This check is reached only when both comparisons with the record's dates pass.
				String strMsg = GenericUtility.getString("Date Completed must be equal to or occur before the Current System Date");
				userInfo.put("MSG", strMsg);
				notify(userInfo, NotificationType.ShowMsg);
				return false;
			} 
		}
		return true;
	}

	/**
	 * Method to validate work order start date
	 * @param startDate 
	 */
	public Boolean validateStartDate(Date startDate) {
		// A null start date is accepted; a date that laterThanOrgDate flags is rejected with a
		// ShowMsg notification.
		if(startDate!=null){
			if (GenericUtility.laterThanOrgDate(startDate)) {
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				String strMsg = GenericUtility.getString("Start Date must be equal to or occur before the Current System Date");
				userInfo.put("MSG", strMsg);
				notify(userInfo, NotificationType.ShowMsg);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Method to validate work order reported date
	 * @param reportedDate 
	 */
	public Boolean validateReportedDate(Date reportedDate) {
		
		// Unlike the start and completion checks, there is no null guard here; the date is passed
		// to laterThanOrgDate as given.
		if(GenericUtility.laterThanOrgDate(reportedDate)){
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			
			String strMsg = GenericUtility.getString("Date Reported must be equal to or occur before the Current System Date");
			userInfo.put("MSG", strMsg);
			notify(userInfo, NotificationType.ShowMsg);
			return false;
		}
		return true;
	}

	/**
	 * Method to move the target date back when the due date is before it
	 */
	public void calculateStartDate() { 
		
		// Does nothing unless both dates exist. For example, with the target on day 10 and a new
		// due date on day 7, the target moves to day 7; a due date on or after the target leaves
		// it alone.
		if(mRecordValue.EVT_DUE != null && mRecordValue.EVT_TARGET != null){
			if(mRecordValue.EVT_DUE.before(mRecordValue.EVT_TARGET)){
				mRecordValue.EVT_TARGET = mRecordValue.EVT_DUE;
			} 
		}
		return;
	}

	/**
	 * Method to move the due date forward when the target date was shifted by the given seconds
	 */
	public void calculateEndDate(long seconds) {
		
		// seconds is turned into whole days, and the due date is raised to target plus that many
		// days when it falls before it. 172800 seconds gives 2 days, so a target on day 10 with a
		// due date on day 11 moves the due date to day 12. A negative difference changes nothing.
		if(mRecordValue.EVT_DUE != null && mRecordValue.EVT_TARGET != null && seconds >= 0 ){
			// Integer division drops partial days, so 100000 seconds counts as 1 day.
			long numberOfDays = seconds/(24*60*60);
			Date newDate = GenericUtility.addDate(mRecordValue.EVT_TARGET, Integer.toString((int)numberOfDays));
			if(mRecordValue.EVT_DUE.before(newDate)){
				mRecordValue.EVT_DUE = GenericUtility.addDate(mRecordValue.EVT_TARGET, Integer.toString((int)numberOfDays));
			} 
		}
		return;
	}

	public void calculateStartEndDate() { 
		// Runs only with a target date and a positive duration; Integer.parseInt throws on a
		// duration that is not a whole number.
		if(mRecordValue.EVT_TARGET != null && !GenericUtility.isStringBlank(mRecordValue.EVT_STANDARDWODURATION) && Integer.parseInt(mRecordValue.EVT_STANDARDWODURATION) > 0){
			// The duration text goes straight to addDate, so a duration of "3" with a target on
			// day 10 gives day 13.
			Date newDate = GenericUtility.addDate(mRecordValue.EVT_TARGET, mRecordValue.EVT_STANDARDWODURATION);
			// The due date is only ever moved later (or set when empty); an existing later due
			// date is kept.
			if(mRecordValue.EVT_DUE == null || mRecordValue.EVT_DUE.before(newDate)){
				mRecordValue.EVT_DUE = newDate ;
			} 
		}
		return;
	}

	/**
	 * Asks the server for the equipment's address and coordinates; the OCOBJCADR branch of
	 * QueryOnComplete stores them. It shows the progress indicator, which that response hides
	 * again.
	 */
	public void getEquipmentLocation() {

		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();

		QueryParameters parameters = new QueryParameters();
		
		parameters.addFilter("OBJ_CODE", mRecordValue.EVT_OBJECT);
		parameters.addFilter("OBJ_ORG", mRecordValue.EVT_OBJECT_ORG);
		// The saved sort preference has the form ORDER:#:COLUMN. The default "0#DESC" contains no
		// ":#:", so it splits into one element and the fallback sort on OBJ_CODE is used.
		String[] arrSortBy = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity).getString("EQUIPMENTSORTBY", "0#DESC").split(":#:");
		// In disconnected mode the sort is also sent as optional parameters, in addition to the
		// addSort call.
		Boolean vIsDiscconectedMode = Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode;
		// For a preference of "DESC:#:OBJ_DESC", element 0 holds the order and element 1 the
		// column, giving a descending sort on OBJ_DESC.
		if(arrSortBy.length > 1){
			if(vIsDiscconectedMode)
			{
				parameters.addOptionalParameter("parameter.sortcolumn", arrSortBy[1], "text");
				parameters.addOptionalParameter("parameter.sortorder", arrSortBy[0], "text");
			}
			if(arrSortBy[0].contains("DESC"))
				parameters.addSort(arrSortBy[1], SortType.SortTypeDesc);
			else
				parameters.addSort(arrSortBy[1], SortType.SortTypeAsc);
		}else{
			parameters.addSort("OBJ_CODE", SortType.SortTypeDesc);
			if(vIsDiscconectedMode)
			{
				parameters.addOptionalParameter("parameter.sortcolumn", "OBJ_CODE", "text");
				parameters.addOptionalParameter("parameter.sortorder", "DESC", "text");
			}
		}

		query.delegate = this;
		// Requests page 1 with a single row, since only this one equipment is wanted.
		query.getGrid("OCOBJCADR", "OCOBJC", GridQueryType.GridQueryTypeList,1,1,
				parameters, "3122");
	}
	
	/**
	 * Loads the equipment row for the record's equipment. The response lands in the LVOBJL_MOB
	 * branch, which for this call refreshes the equipment fields, warranty, safety and location.
	 */
	public void getEquipmentWarranty() {

		Utility.currentActivity.showHideProgress(true);
		// Cleared before the request so the response takes the full-refresh branch;
		// getEquipmentCGMP sets it back to true after calling this method when it only wants the
		// cgmp flag.
		isCallEquipmentCGMP = false;
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		// The equipment is sent both as optional parameters and as filters on equipmentcode and
		// equiporganization.
		parameters.addOptionalParameter("control.org", mRecordValue.EVT_ORG,"text");
		// take equipment code and organization and filter on them
		parameters.addOptionalParameter("equipmentcode",mRecordValue.EVT_OBJECT, "text");
		parameters.addOptionalParameter("equiporganization",mRecordValue.EVT_OBJECT_ORG, "text");
		
		parameters.addFilter("equipmentcode", mRecordValue.EVT_OBJECT);
		parameters.addFilter("equiporganization",
				mRecordValue.EVT_OBJECT_ORG);

		query.delegate = this;
		// Up to 100 rows starting at position 1 from the LOV grid.
		query.getGrid("LVOBJL_MOB", "", GridQueryType.GridQueryTypeLov,
				100, 1, parameters, "3174");
	}
	
    /**
     * Requests the linear reference data for the current equipment; showLinearAssetSection handles
     * the GetWOEquipLinearDetails response and shows or hides the section.
     */
    public void getLinearAssetDetails() {
    	Query query = new Query();
        QueryParameters vParameters = new QueryParameters();
        // Organization as control param, equipment code and org as params
        vParameters.addField("control.org", mRecordValue.EVT_ORG);
        vParameters.addField("EQUIPMENTCODE", mRecordValue.EVT_OBJECT);
        vParameters.addField("EQUIPORG", mRecordValue.EVT_OBJECT_ORG);
        
        query.delegate = this;
        // Runs only after a warranty or cgmp response, and then only in connected mode.
        query.runRequest("GetWOEquipLinearDetails", vParameters);
    }
	
	/**
	 * When editing with the CGMPONLY install value set to "YES", reloads the equipment row only to
	 * refresh OBJ_CGMP, which checkESignatureRequired reads later.
	 */
	public void getEquipmentCGMP() {
		if(Flags.WO_EDIT)
		{
			String vcgmp= GenericUtility.getInstallParameterValue("CGMPONLY");
			if(vcgmp.equalsIgnoreCase("YES"))
			{
				getEquipmentWarranty();
				// Set after the call because getEquipmentWarranty clears it; the request is
				// asynchronous, so the response still sees true.
				isCallEquipmentCGMP = true;
			}
		}
	}
	
	/**
	 * Deletes the current record on the server; the delete response is passed to the observer as
	 * DeleteWorkOrder.
	 */
	public void deleteWorkOrder() {
		// Cleared so the removal is not treated as closing the order.
		mRecordValue.isCloseWorkOrder = false;
		Query query = new Query();

		QueryParameters parameters = new QueryParameters();
		query.delegate = this;
		query.removeModel(mRecordValue);
	}

	/**
	 * Loads one work order by number in the login organization; QueryOnComplete either passes it
	 * on raw (docsWOGetCalled) or makes it the current record.
	 */
	public void getWorkOrder(String woNum) {
		// The document flow skips the progress indicator, but QueryOnComplete still hides it
		// unless a refresh is in progress.
		if (!docsWOGetCalled) {
			Utility.currentActivity.showHideProgress(true);
		}

		Query query = new Query();

		QueryParameters parameters = new QueryParameters();
		parameters.addField("JOBNUM", woNum);
		parameters.addField("ORGANIZATIONCODE", GenericUtility
				.getSessionUser().getLoginOrg());

		query.delegate = this;
		query.getModel("R5EVENTS", parameters);
	}
	
    /**
     * Fetches default values for a new order; the GetWorkOrderDefault branch builds a fresh record
     * from them.
     */
    public void getWorkOrderDefault() {
        Utility.currentActivity.showHideProgress(true);
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();
        parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        query.delegate = this;
        query.runRequest("GetWorkOrderDefault", parameters);
    }

	/**
	 * Refresh form of the list request. mbIsRefresh keeps the progress indicator from being hidden
	 * for this response, and the search text, when given, is matched against code (starts with),
	 * description and equipment (contains).
	 */
	public void refreshWOList(String searchTxt) {

		mbIsRefresh = true;
		Query query = new Query();

		// Starts from the sync configuration for the WCJOBS grid, or a fixed EVT_CODE filter when
		// none exists.
		QueryParameters parameters = getWOListSyncConfigParameters();
		if (!GenericUtility.isStringBlank(searchTxt)) {

			// The three search filters are joined with OR and numbered 1 to 3; the organization
			// filter is added afterwards with equality.
			parameters.addFilter("EVT_CODE",searchTxt, QueryParameterOperatorType.QueryParameterOperatorStartsWith, FilterJoinerType.FilterJoinerOr, true, false, 1);

			parameters.addFilter("EVT_DESC",searchTxt, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerOr, false, false, 2);

			parameters.addFilter("EVT_OBJECT",searchTxt, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerOr, false, true, 3);
		}
		parameters.addFilter("EVT_ORG", GenericUtility.getSessionUser().getLoginOrg(), QueryParameterOperatorType.QueryParameterOperatorEqual);

		parameters.addSort("EVT_CODE", SortType.SortTypeDesc);

		query.delegate = this;
		// 50 rows from the shared paging position for work order and equipment lists.
		query.getGrid("WCJOBM", "WCJOBS",
				GridQueryType.GridQueryTypeList,
				50, Variables.REC_POS_WO_EQUIP, parameters, getWorkOrderDatspyId());
		// The shared position then moves on a page; with the position at 1, this request reads
		// from 1 and the next one reads from 51.
		Variables.REC_POS_WO_EQUIP += 50;
	}

	/**
	 * Refresh form that uses the same filter and sort logic as the normal list; pListType is not
	 * used further down.
	 */
	public void refreshWOList(String searchTxt, String pListType) {

		mbIsRefresh = true;
		getWorkOrderList(searchTxt, pListType);
	}
	
	/**
	 * Uses the WCJOBM grid, the WCJOBS function and the configured dataspy.
	 */
	public void getWOList(String searchTxt) {
		String vGridName = "WCJOBM";
		String vFunctionName = "WCJOBS";
		getWorkOrderList(searchTxt, vGridName, vFunctionName,getWorkOrderDatspyId());
	}

	/**
	 * Same as getWOList; pListType is not used.
	 */
	public void getWorkOrderList(String pSearchText, String pListType) {
		String vGridName = "WCJOBM";
		String vFunctionName = "WCJOBS";
		String vDataspyId = getWorkOrderDatspyId();
		getWorkOrderList(pSearchText, vGridName, vFunctionName, vDataspyId);
	}
	
	/**
	 * Builds and sends the list request for the given grid, function and dataspy, adding the
	 * search filters and the sort chosen for this edition and connection mode. It also advances
	 * the shared paging position by one page.
	 */
	private void getWorkOrderList(String pSearchText, String pGridName, String pFunctionName, String pDataspyId){
		// A refresh keeps the progress indicator hidden; QueryOnComplete clears mbIsRefresh when
		// the response comes back.
		if (!mbIsRefresh) {
			Utility.currentActivity.showHideProgress(true);
		}

		Query query = new Query();

		QueryParameters parameters = getWOListSyncConfigParameters();
		parameters.addOptionalParameter("parameter.org", GenericUtility.getSessionData().getLogInUser().getLoginOrg(),"text");

		if (!GenericUtility.isStringBlank(pSearchText)) {

			parameters.addFilter("EVT_CODE",pSearchText,
					QueryParameterOperatorType.QueryParameterOperatorStartsWith,
					FilterJoinerType.FilterJoinerOr, true, false, 1);

			parameters.addFilter("EVT_DESC",pSearchText,
					QueryParameterOperatorType.QueryParameterOperatorContains,
					FilterJoinerType.FilterJoinerOr, false, false, 2);
		// When the list is by assigned person, the search also matches EVT_PERSON as a fourth
		// filter; otherwise equipment is the last of three.
		if(!isWOListByAssignedTo()){
				parameters.addFilter("EVT_OBJECT",pSearchText,
						QueryParameterOperatorType.QueryParameterOperatorContains,
						FilterJoinerType.FilterJoinerAnd, false, true, 3);

			}else{
				parameters.addFilter("EVT_OBJECT",pSearchText,
						QueryParameterOperatorType.QueryParameterOperatorContains,
						FilterJoinerType.FilterJoinerOr, false, false, 3);
				parameters.addFilter("EVT_PERSON",pSearchText,
						QueryParameterOperatorType.QueryParameterOperatorContains,
						FilterJoinerType.FilterJoinerAnd, false, true, 4);
			}
		}
		parameters.addFilter("EVT_ORG", GenericUtility
				.getSessionUser().getLoginOrg(),
				QueryParameterOperatorType.QueryParameterOperatorEqual);

		// The hospitality edition always sorts by target date, earliest first, and ignores the
		// saved preference.
		if(Flags.IS_HOSPITALITY_EDITION)
		{
			parameters.addSort("EVT_TARGET", SortType.SortTypeAsc);
		}else{

			// The preference has the form ORDER:#:COLUMN; the default "0" has no separator and
			// falls back to EVT_CODE descending, as in getEquipmentLocation.
			String[] arrSortBy = PreferenceManager.getDefaultSharedPreferences(Utility.currentActivity).getString("WORKORDERSORTBY", "0").split(":#:");
			Boolean vIsDiscconectedMode = Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode;
			if(arrSortBy.length > 1){
				if(vIsDiscconectedMode)
				{
					parameters.addOptionalParameter("parameter.sortcolumn", arrSortBy[1], "text");
					parameters.addOptionalParameter("parameter.sortorder", arrSortBy[0], "text");
				}
				if(arrSortBy[0].contains("DESC"))
					parameters.addSort(arrSortBy[1], SortType.SortTypeDesc);
				else
					parameters.addSort(arrSortBy[1], SortType.SortTypeAsc);
			}else{
				parameters.addSort("EVT_CODE", SortType.SortTypeDesc);
				if(vIsDiscconectedMode)
				{
					parameters.addOptionalParameter("parameter.sortcolumn", "EVT_CODE", "text");
					parameters.addOptionalParameter("parameter.sortorder", "DESC", "text");
				}
			}
		}
		query.delegate = this;
		query.getGrid(pGridName,pFunctionName, GridQueryType.GridQueryTypeList,50, Variables.REC_POS_WO_EQUIP, parameters, pDataspyId);
		// The position moves forward by one page for each request, whether or not the response has
		// arrived yet.
		Variables.REC_POS_WO_EQUIP += 50;
	}


	/**
	 * Loads the comment attached to the session's current work order; the R5ADDETAILS branch
	 * stores it in mComment and copies its text into EVT_CLOSECOMMENT.
	 */
	public void getComments() {
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();

		QueryParameters parameters = new QueryParameters();
		// Uses the configured entity for "EVNT" when there is one, otherwise "EVNT" itself.
		String entity = GenericUtility.getEntity("EVNT");

		if(!GenericUtility.isStringBlank(entity))
			parameters.addField("ADD_ENTITY", entity);
		else
			parameters.addField("ADD_ENTITY", "EVNT");

		// Close mode reads comments of type "+"; work request and plain work order modes read type
		// "*".
		if(isWorkReq){
    		parameters.addField("ADD_TYPE", "*");
    	}else if(isCloseWO){
    		parameters.addField("ADD_TYPE", "+");
    	}else{
    		parameters.addField("ADD_TYPE", "*");
		} 

		// The code is taken from the session record, which QueryOnComplete has just set to the
		// loaded order.
		parameters.addField("ADD_CODE", SessionData.getInstance().getR5Events().EVT_CODE);

		query.delegate = this;
		query.getModel("R5ADDETAILS", parameters);
	}

	/**
	 * Saving is two-staged. Until mbSkpeqpMEC is set, isEquipUpdated decides whether to ask about
	 * replacing equipment or to set the flag and call back here; only then is the record cleaned
	 * up and sent.
	 */
	public void updateWorkOrder() {
		if(!mbSkpeqpMEC)
		{
			isEquipUpdated();
		}else{
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		query.delegate = this;
		// Entity custom fields are cleaned up on the record before it is sent.
		mRecordValue.cleanUpEntityCustomFields();
		query.updateModel(mRecordValue);
		}
	}

	/**
	 * Sends a new record; the add response fills in the number the server assigns and may add the
	 * request's comment.
	 */
	public void addWorkOrder() {
		Utility.currentActivity.showHideProgress(true);
		Query query = new Query();
		query.delegate = this;
		mRecordValue.cleanUpEntityCustomFields();
		query.addModel(mRecordValue);
	}

	/**
	 * With no loaded comment text a new comment is added; otherwise the existing comment is
	 * updated.
	 */
	public void saveComment() {
		if (GenericUtility.isStringBlank(mComment.ADD_TEXT)) {
			addComment();
		} else {
			updateComment();
		}
	}

	/**
	 * Creates a comment from EVT_CLOSECOMMENT for the current order. It uses the configured "EVNT"
	 * entity or "EVNT" itself, the mode's type ("+" when closing, else "*") and the user's
	 * language or "EN". The add response then updates the order or notifies AddComment.
	 */
	public void addComment() {
		Utility.currentActivity.showHideProgress(true);

		R5ADDETAILS comment = new R5ADDETAILS();
		comment.ADD_ENTITY = GenericUtility.getEntity("EVNT");
		if(GenericUtility.isStringBlank(comment.ADD_ENTITY))
			comment.ADD_ENTITY = "EVNT";
		comment.ADD_RENTITY = "EVNT";

		if(isWorkReq){
			comment.ADD_TYPE = "*";
		}else if(isCloseWO){
			comment.ADD_TYPE = "+";
		}else{
			comment.ADD_TYPE = "*";
		}

		// A blank session language falls back to "EN".
		comment.ADD_LANG = SessionData.getInstance().getLogInUser().getLang();
		if(GenericUtility.isStringBlank(comment.ADD_LANG))
			comment.ADD_LANG = "EN";

		comment.ADD_CODE = mRecordValue.EVT_CODE;
		// The comment text is always the record's close comment field, whatever the mode.
		comment.ADD_TEXT = mRecordValue.EVT_CLOSECOMMENT;
		comment.ADD_USER = GenericUtility.getSessionUser().getId();

		Query query = new Query();
		query.delegate = this;
		query.addModel(comment);
	}
	
	/**
	 * Updates the stored comment only when its text has changed. In close mode an unchanged
	 * comment goes straight to updateWorkOrder, so the close still happens.
	 */
	public void updateComment() {

		// A null ADD_TEXT means no stored comment was loaded, so nothing is sent.
		if((mComment.ADD_TEXT != null) && (!GenericUtility.isStringEqual(mComment.ADD_TEXT, mRecordValue.EVT_CLOSECOMMENT))){
			Utility.currentActivity.showHideProgress(true);

			mComment.ADD_TEXT = mRecordValue.EVT_CLOSECOMMENT;
			// isCloseWorkOrder tells the request layer the comment belongs to a close; the order
			// update follows when the comment response comes back.
			if (isCloseWO) {
				mRecordValue.isCloseWorkOrder = true;
			}

			Query query = new Query();
			query.delegate = this;
			query.updateModel(mComment);
		} else if(isCloseWO){
			// In other modes an unchanged comment sends nothing and produces no notification.
			updateWorkOrder();
		}
	}

	/**
	 * Single callback for every request this controller starts. It first deals with the progress
	 * indicator, then handles success by request type (add, delete, sync) and otherwise by entity
	 * name. Confirmations become CheckConfirm, and every other outcome becomes Failure with the
	 * fault.
	 */
	public void QueryOnComplete(QueryResponse response) {

		// A refresh never showed the indicator, so it is not hidden; the flag is cleared instead,
		// which means only the first response after a refresh skips the hide.
		if(!mbIsRefresh){
			Utility.currentActivity.showHideProgress(false);
		} else {
			mbIsRefresh = false;
		}

		// Add, delete and sync responses are checked before entity names, so a read result for
		// R5EVENTS or R5ADDETAILS only reaches the later branches.
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			// Add results: a new order takes its number from the server, and a new comment carries
			// on the close or request flow.
			if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
				if (response.entityName.equals("R5EVENTS")) {
					if (response.data.size() > 0) {
						HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data
								.get(0);

						// JOBNUM in the first result row is the number the server gave the new
						// order; the session record is updated to match.
						mRecordValue.EVT_CODE = (String) userInfo
								.get("JOBNUM");
						SessionData.getInstance().setR5Events(mRecordValue);
						
                        assignSecurityValues();
                        refreshRecordView();
                        // The static coordinates are cleared so the next record does not inherit
                        // them.
                        evt_xcoordinate = null;
                        evt_ycoordinate = null;
                        // add the comment of a new work request before notifying
						if (isWorkReq && !GenericUtility.isStringBlank(mRecordValue.EVT_CLOSECOMMENT)) {
							// A new work request with text saves its comment first; the AddComment
							// notification then comes from the comment's add response instead of
							// AddWorkOrder.
							addComment();
						} else {
							
							// The observer is then expected to be the request view fragment when
							// Flags.WR is set and the work order edit fragment otherwise, because
							// the cast below depends on it.
							notify(userInfo, NotificationType.AddWorkOrder);

							EAMBaseActivity act;
							if(Flags.WR){
								act= (EAMBaseActivity)((WorkRequestViewFragment)observer).getActivity();
							}else{
								act= (EAMBaseActivity)((WorkOrderEditViewFragment)observer).getActivity();
							}
							
							// getActivity can be null once the fragment is detached; the location
							// record is then skipped.
							if(act!=null){
	                            EAMLocationServices.sharedInstance(act).addLocationRecordForEvent(mRecordValue);
							}
						}
					}					
				}else if (response.entityName.equals("R5ADDETAILS")) {

					// A comment saved during close leads on to the order update; a request comment
					// finishes with AddComment; in other modes nothing more happens.
					if (isCloseWO) {
						updateWorkOrder();
					} else if (isWorkReq) {
						notify(null,NotificationType.AddComment);
					}
				}
			} else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) {
				// The first data row is passed to the observer as the result of the delete.
				HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data.get(0);
				notify(userInfo, NotificationType.DeleteWorkOrder);
				
			}else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
				// Update results arrive as sync responses: a saved order may still need its
				// comment saved, and a saved comment may still need the order update.
				if (response.entityName.equals("R5EVENTS")) {

					HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data.get(0);
                    assignSecurityValues();
                    refreshRecordView();
                    Boolean vIsStringNotEqual = false;
                    // A non-blank close comment that differs from the loaded comment text counts
                    // as changed.
                    vIsStringNotEqual = !GenericUtility.isStringBlank(mRecordValue.EVT_CLOSECOMMENT)
                            && !GenericUtility.isStringEqual(mRecordValue.EVT_CLOSECOMMENT, mComment.ADD_TEXT);
                    // Outside close mode a changed comment is saved now, and SyncWorkOrder comes
                    // from the comment's own response; close mode saves its comment before the
                    // order, not after.
                    if(!isCloseWO && vIsStringNotEqual){
                        saveComment();
                    } else {
                        notify(userInfo, NotificationType.SyncWorkOrder);
                    }
				} else if (response.entityName.equals("R5ADDETAILS")) {
					 // In close mode the comment is saved first and the order second, so this
					 // response starts the order update.
					 if (isCloseWO) {
						updateWorkOrder();
                    } else if (isWorkReq) {
                        notify(null, NotificationType.AddComment);
                    } else {
						notify(null, NotificationType.SyncWorkOrder);
                    }
				}
			}

			else if (response.entityName.equals("R5EVENTS")) {
				// Read result for one order. In the document flow it is only handed on; otherwise
				// it becomes the current record and its derived fields are filled in.
				if (docsWOGetCalled) {
					docsWOGetCalled = false;
					HashMap<String, Object> workOrderData = new HashMap<String, Object>();
					// The raw loaded object is passed under "isData", and mRecordValue is left as
					// it was.
					workOrderData.put("isData", response.data.get(0));
                    notify(workOrderData, NotificationType.GetWorkOrder);
				} else {

					// The loaded order replaces the current record, so anything the screen held in
					// the old object is dropped.
					mRecordValue = (R5EVENTS) response.data.get(0);
					assignSecurityValues();

					// Derived values are rebuilt locally: the rcode from "EVST", EVT_UPDATESTATUS
					// as the saved status for the status picker, and the priority description from
					// "JBPR".
					mRecordValue.EVT_RSTATUS = GenericUtility.getRCode(
							"EVST", mRecordValue.EVT_STATUS);
					mRecordValue.EVT_UPDATESTATUS = mRecordValue.EVT_STATUS;
					
					mRecordValue.EVT_PRIORITY_DESC = GenericUtility.getUCodeDesc(
									"JBPR", mRecordValue.EVT_PRIORITY);
					
					// Address and coordinates are taken from the session record that setModel
					// built from the list row, since the loaded order is not given them here.
					R5EVENTS vR5EVENTS = SessionData.getInstance().getR5Events();
					if(vR5EVENTS != null)
					{
						mRecordValue.EVT_ADDRESS = vR5EVENTS.EVT_ADDRESS;
						mRecordValue.EVT_XCOORDINATE = vR5EVENTS.EVT_XCOORDINATE;
						mRecordValue.EVT_YCOORDINATE = vR5EVENTS.EVT_YCOORDINATE;
					}
					
					SessionData.getInstance().setR5Events(mRecordValue);

                    // for linear objects, restore the point strings from the numeric values
                    if (mRecordValue.LINEARREFUOM != null)
                	{
                    	// assigning from double to string as model is handled with double
                    	if (mRecordValue.EVT_FROMPOINT_UPLOAD != null)
    					{
                    		// Linear points are kept as numbers in the _UPLOAD fields and shown as
                    		// strings, so the strings are rebuilt from the numbers.
                    		mRecordValue.EVT_FROMPOINT = mRecordValue.EVT_FROMPOINT_UPLOAD.toString(); 
    					}
                    	if (mRecordValue.EVT_TOPOINT_UPLOAD != null)
    					{
                    		mRecordValue.EVT_TOPOINT = mRecordValue.EVT_TOPOINT_UPLOAD.toString();
    					}
                    	if(!GenericUtility.isEmptyString(mRecordValue.EVT_INSPECTIONDIRECTION))
                    	{
                    		mRecordValue.EVT_INSPECTIONDIRECTION_DESC = GenericUtility.getUCodeDesc("FLOW", mRecordValue.EVT_INSPECTIONDIRECTION);	
                    	}
                    	if(!GenericUtility.isEmptyString(mRecordValue.EVT_FLOW))
                    	{
                    		mRecordValue.EVT_FLOW_DESC = GenericUtility.getUCodeDesc("FLOW", mRecordValue.EVT_FLOW);	
                    	}
                		// A record with a unit of measure shows the linear section; one without
                		// hides it.
                		hideLASection(false);
                	}
                	else
                	{
                		hideLASection(true);
                	}
					
					// Rcodes 'Q' and 'C' clear the standard work order and parent and lock both
					// fields; on edit, 'C' also locks type and equipment in enableFields.
					if (!GenericUtility.isStringBlank(mRecordValue.EVT_RSTATUS)
							&& (mRecordValue.EVT_RSTATUS.equals("Q") || mRecordValue.EVT_RSTATUS.equals("C")) ){
						mRecordValue.EVT_STANDWORK = null;
						mRecordValue.EVT_PARENT = null;
						setFieldReadonly("EVT_STANDWORK", true);
						setFieldReadonly("EVT_PARENT", true);
					}else{
						setFieldReadonly("EVT_STANDWORK", false);
						setFieldReadonly("EVT_PARENT", false);
					}
					// Kept so callers can compare a newly chosen status with the loaded one.
					prevStatusCode = mRecordValue.EVT_STATUS;
					// The plain work order screen is done here; close and request screens first
					// load the comment, and the R5ADDETAILS branch sends GetWorkOrder after it.
					if(!isCloseWO && !isWorkReq){
						refreshRecordView();
						notify(null, NotificationType.GetWorkOrder);
					}else{
						// A fresh comment clears any text from the previous record before
						// getComments runs.
						mComment = new R5ADDETAILS();
						getComments();
					}
				}
			}  else if (response.entityName.equals("GetWorkOrderDefault")) {

				// Default values for a new order: a fresh record is filled from the first result
				// row, and descriptions come from the local ucodes.
				HashMap<String, Object> getWODefault= (HashMap<String, Object>) response.data.get(0);
				mRecordValue = new R5EVENTS();

				mRecordValue.EVT_CODE = (String) getWODefault.get("JOBNUM");
				mRecordValue.EVT_PERSON = (String) getWODefault.get("REQUESTEDBY_PERSONCODE");
				mRecordValue.EVT_STATUS = (String) getWODefault.get("STATUS_STATUSCODE");
				mRecordValue.EVT_UPDATESTATUS = (String) getWODefault.get("STATUS_STATUSCODE");
				mRecordValue.EVT_ORG = (String) getWODefault.get("ORGANIZATIONID_ORGANIZATIONCODE");
				mRecordValue.EVT_CREATEDBY = (String) getWODefault.get("ENTEREDBY");
				mRecordValue.EVT_JOBTYPE = (String) getWODefault.get("TYPE_TYPECODE");
				mRecordValue.EVT_TARGET = (Date) getWODefault.get("TARGETDATE");
				mRecordValue.EVT_DUE = (Date) getWODefault.get("SCHEDEND");
				mRecordValue.EVT_REPORTED = (Date) getWODefault.get("REPORTED");
				mRecordValue.EVT_ORG = (String) getWODefault.get("ORGANIZATIONID_ORGANIZATIONCODE");
				// Descriptions are looked up locally from "EVST" and "JBTP" because the default
				// request returns only codes.
				mRecordValue.EVT_STATUS_DESC = GenericUtility.getUCodeDesc("EVST",mRecordValue.EVT_STATUS);
				mRecordValue.EVT_JOBTYPE_DESC = GenericUtility.getUCodeDesc("JBTP",mRecordValue.EVT_JOBTYPE);
				
				// add linear object flag to hide LA fields while add
				mRecordValue.additionalFields.put("IS_LINEAR_OBJECT" , "false");
				// hide LA section
				hideLASection(true);
				
				// A work request replaces the server's default status with the first status this
				// user may set for a new request (see getWorkRequestDefaultStatus).
				if(isWorkReq){
					String userGroup = Utility.getSession().getLogInUser().getGrp();
					String status = getWorkRequestDefaultStatus(userGroup);
					mRecordValue.EVT_STATUS = status;

					mRecordValue.EVT_STATUS_DESC = GenericUtility.getUCodeDesc("EVST", mRecordValue.EVT_STATUS);
				} 
				// The new record goes into the session and is marked unchanged, so the defaults
				// alone do not count as user edits.
				SessionData.getInstance().setR5Events(mRecordValue);
				Utility.getSession().setisRecordChanged(false);
				refreshRecordView();
				
				// equipment work order: load warranty and equipment details
				if(isEquipmentWorkOrder && !isWorkReq)
				{
					// An equipment work order is seeded with the statics set by the caller, then
					// getEquipmentWarranty fills the rest of the equipment fields.
					mRecordValue.EVT_OBJECT = obj_code;
					mRecordValue.EVT_OBJECT_DESC = obj_desc;
					mRecordValue.EVT_OBJECT_ORG = obj_org;
					getEquipmentWarranty();
				}
				// Custom fields are requested last, after the class defaults; their response sends
				// GetDefWorkOrder or asks to confirm cleared values.
				this.getWorkOrderCustomFields(false);
			} else if(response.entityName.equals("LVOBJL_MOB") && isCallEquipmentCGMP == true) { 
				
				// Reply to getEquipmentCGMP: only the cgmp flag of the first row is kept, then
				// linear details are requested in connected mode.
				GridData gridData = response.gridData;
				if (gridData != null && gridData.fieldValues.size() != 0) {
					mRecordValue.OBJ_CGMP = gridData.getFieldAsString("cgmp", 0);
					
				}
				
				// The linear details request is made only in connected mode.
				if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
					getLinearAssetDetails();
				}
				
			} else if(response.entityName.equals("LVOBJL_MOB") && isCallEquipmentCGMP == false) { 
				
				// Reply to getEquipmentWarranty: every equipment-derived field is refreshed from
				// the first row, and a warning message is prepared when the equipment is under
				// warranty.
				String vMessage = null;
				GridData gridData = response.gridData;
				if (gridData != null && gridData.fieldValues.size() != 0) {

					// These overwrite what updateFieldValue copied from the picker, so the server
					// row has the last word.
					mRecordValue.EVT_OBJECT = gridData.getFieldAsString("equipmentcode", 0);
					mRecordValue.EVT_OBJECT_ORG = gridData.getFieldAsString("equiporganization", 0);
					mRecordValue.EVT_OBJECT_DESC = gridData.getFieldAsString("equipmentdesc", 0);
					mRecordValue.EVT_MRC = gridData.getFieldAsString("department", 0);
					mRecordValue.OBJ_CLASS = gridData.getFieldAsString("equipclass", 0);
					mRecordValue.OBJ_CLASS_ORG = gridData.getFieldAsString("equipclassorg", 0);
					mRecordValue.OBJ_OBTYPE = gridData.getFieldAsString("equipmenttype", 0);
					mRecordValue.OBJ_CGMP = gridData.getFieldAsString("cgmp", 0);
					mRecordValue.EVT_COSTCODE = gridData.getFieldAsString("equipcostcode", 0);
					
					// A safety value of "-1" or "+" counts as set; anything else, including blank,
					// stores "false".
					if(!GenericUtility.isStringBlank(gridData.getFieldAsString("equipsafety", 0))  && (gridData.getFieldAsString("equipsafety", 0).equals("-1")||gridData.getFieldAsString("equipsafety", 0).equals("+")))
					{
						mRecordValue.EVT_SAFETY = "true";
					}
					else
					{
						mRecordValue.EVT_SAFETY = "false";
					}
					
					
					mRecordValue.EVT_METUOM = gridData.getFieldAsString("meteruom", 0);
					mRecordValue.OBJ_CATEGORY = gridData.getFieldAsString("category", 0);
					mRecordValue.EVT_OBJCRITICALITY = gridData.getFieldAsString("criticality", 0);
					mRecordValue.EVT_LOCATION = gridData.getFieldAsString("defaultlocation", 0);
					mRecordValue.EVT_LOCATION_ORG = gridData.getFieldAsString("defaultlocationorg", 0);
					
					// Only "-1" marks warranty; a "+" value here stores "false".
					if(!GenericUtility.isStringBlank(gridData.getFieldAsString("equipwarranty", 0))  && (gridData.getFieldAsString("equipwarranty", 0).equals("-1")))
					{
						mRecordValue.EVT_WARRANTY = "true";
						vMessage = GenericUtility.getString("This Equipment is under warranty.");
					}
					else
					{
						mRecordValue.EVT_WARRANTY = "false";
					}
				}
				else
				{
					// With no row the warranty is "false", while the other equipment fields keep
					// their values.
					mRecordValue.EVT_WARRANTY = "false";
				}
				
				// GetWarranty is always sent, with a null "Warning" when there is nothing to
				// report.
				HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
				vUserInfo.put("Warning", vMessage);
				notify(vUserInfo, NotificationType.GetWarranty);
			 
				if (gridData != null) {
					refreshRecordView();
				}
				
				// The location and linear lookups are chained here, so each pick of an equipment
				// sends up to three more requests in turn.
				getEquipmentLocation();
				
				if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
					getLinearAssetDetails();
				}
				
			} else if (response.entityName.equals("WCJOBM") || 
						response.entityName.equals("WCJOBSADR") || 
						response.entityName.equals("WCJOBSADR_HOSP_UNASSN")||
						response.entityName.equals("WCJOBSADR_HOSP_ASSN")) {
				// List results go to the observer as GridData; setModel later turns a chosen row
				// into the session record.
				HashMap<String, Object> userInfo = new HashMap<String, Object>();

                // set gridData to store in model
				userInfo.put("GridData", response.gridData);
				notify(userInfo, NotificationType.GetWOList);
			}  else if (response.entityName.equals("R5ADDETAILS")) {
				if (response.data != null && response.data.size() > 0) {
					// A response with no rows keeps the current mComment.
					mComment = (R5ADDETAILS) response.data
							.get(0);
				}
				// Only a comment with a code counts as loaded; otherwise the close comment field
				// is left as it was.
				if (!GenericUtility.isStringBlank(mComment.ADD_CODE)) {
					mRecordValue.EVT_CLOSECOMMENT = mComment.ADD_TEXT;
					refreshRecordView();
				} else {
					refreshRecordView();
				}

				// Close and request screens announce the load only after the comment is in, which
				// completes the chain started at the R5EVENTS branch.
				if (isCloseWO || isWorkReq) {
					notify(null, NotificationType.GetWorkOrder);
				}
			} else if(GenericUtility.isStringEqual("GetWOEquipLinearDetails", response.entityName))
			{
				// The first row holds the linear reference values; showLinearAssetSection copies
				// them and toggles the section.
				HashMap<String, Object> getLinearAssetDetails = (HashMap<String, Object>) response.data.get(0);
				showLinearAssetSection(getLinearAssetDetails);
				notify(null, NotificationType.GetWOEquipLinearDetails);
			}
			
			else if (response.entityName.equals("OCOBJCADR")) {
				GridData gridData;
				if (response.gridData != null) {

					gridData = response.gridData;
					if (response.gridData.fieldValues.size() > 0) {
						// Coordinates are taken only when both parse as numbers, so one bad value
						// leaves both statics as they were; the address is copied either way.
						String strEvt_xcoordinate = gridData.getFieldAsString("OBJ_XCOORDINATE", 0);
						String strEvt_ycoordinate = gridData.getFieldAsString("OBJ_YCOORDINATE", 0);
						
						if(GenericUtility.isNumber(strEvt_xcoordinate) && GenericUtility.isNumber(strEvt_ycoordinate))
						{
							WODataController.evt_xcoordinate = Double
									.parseDouble(strEvt_xcoordinate);
							WODataController.evt_ycoordinate = Double
									.parseDouble(strEvt_ycoordinate);
						}
						// The equipment address becomes the order's address.
						mRecordValue.EVT_ADDRESS = gridData.getFieldAsString("OBJ_ADDRESS", 0);
					}
					refreshRecordView();
				}
			} 
			else if (GenericUtility.isStringEqual("GetCustomFields", response.entityName))
			{
				// Custom fields for the class: values already entered are carried into the new set
				// when both lists exist, defaults are applied, and the user is asked to confirm if
				// any entered value would be lost.
				HashMap<String, Object> vWOCustomFields = (HashMap<String, Object>) response.data.get(0);
				ArrayList<CustomField> vCustomFields = (ArrayList<CustomField>) vWOCustomFields.get("USERDEFINEDAREA");
				// With no current list (such as a new record) there is nothing to carry over.
				if(vCustomFields != null && mRecordValue.EVT_CUSTOMFIELDS != null)
				{
					CustomFields.retainCustomFieldValuesIfAlreadyExists(mRecordValue.EVT_CUSTOMFIELDS, vCustomFields);
				}
				// The status is stored again here because defaults are assigned next.
				prevStatusCode = mRecordValue.EVT_STATUS;
				assignDefaultValues();
				// The check compares the record's current custom fields with the new set to see
				// whether entered data would be dropped.
				Boolean vIsCustomFieldDataCleared = CustomFields.isCustomFieldDataCleared(mRecordValue.EVT_CUSTOMFIELDS, vCustomFields);
				if (vIsCustomFieldDataCleared)
				{
					HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
					vUserInfo.put("NEW_CUSTOMFIELDS", vCustomFields);
					notify(vUserInfo, NotificationType.showCustomFieldConfirmationMessage);
				}
				else
				{
					// With nothing lost, the new set replaces the old one right away; otherwise
					// the observer gets the new list and decides.
					mRecordValue.EVT_CUSTOMFIELDS = vCustomFields;
					refreshRecordView();
					notify(null , NotificationType.GetDefWorkOrder);
				}
			}
		} else if (response.responseType == QueryResponseType.QueryResponseTypeConfirm) {
			
			// A confirm-type response passes the server's fault text so the observer can ask the
			// user.
			HashMap<String, Object> fault = new HashMap<String, Object>();
			fault.put("fault", response.fault);
			notify(fault, NotificationType.CheckConfirm);
			
			
		} else {
			// set field reference etc.
			String vFieldreference = response.getFieldReference();
			// The reference is upper-cased because the definitions are looked up by the upper-case
			// name.
			if (vFieldreference != null && response.isUserDefinedField()) {
				UserDefinedFields.UDF vUDFData = setUDFData(vFieldreference.toUpperCase());
				if (vUDFData != null) {
					response.setFieldLabel(vUDFData.UDF_FIELDLABEL);
				}
			}
			
			// Every other non-success response ends up as a Failure notification with the fault.
			HashMap<String, Object> fault = new HashMap<String, Object>();
			fault.put("fault", response.getFault());
			notify(fault, NotificationType.Failure);
		} 
	}
	/**
	 * Showcase LA section based on LinearReference UOM
	 * @param getLinearAssetDetails
	 */
	private void showLinearAssetSection(HashMap<String, Object> getLinearAssetDetails) {
		    
		// Copies the linear reference values into the record. IS_LINEAR_OBJECT becomes "true" only
		// when a from point number is present, and the point strings are rebuilt from the numbers.
		mRecordValue.LINEARREFUOM = (String) getLinearAssetDetails.get("LINEARREFUOM");
		mRecordValue.EVT_FROMPOINT_UPLOAD = (Number)getLinearAssetDetails.get("EVT_FROMPOINT_UPLOAD");
		// The from point is shown in Double.toString form, so 5 arrives as "5.0".
		if(mRecordValue.EVT_FROMPOINT_UPLOAD != null)
		{
			mRecordValue.EVT_FROMPOINT = mRecordValue.EVT_FROMPOINT_UPLOAD.toString();
			// Assign this field for smart view
			mRecordValue.additionalFields.put("IS_LINEAR_OBJECT" , "true");
		}
		else
		{
			mRecordValue.additionalFields.put("IS_LINEAR_OBJECT" , "false");
		}
		// The reference fields are copied as they are, even when null.
		mRecordValue.EVT_FROMREFDESC = (String) getLinearAssetDetails.get("EVT_FROMREFDESC");
		mRecordValue.EVT_FROMGEOREF = (String) getLinearAssetDetails.get("EVT_FROMGEOREF");
		mRecordValue.EVT_TOPOINT_UPLOAD = (Number)getLinearAssetDetails.get("EVT_TOPOINT_UPLOAD");
		if(mRecordValue.EVT_TOPOINT_UPLOAD != null){
			mRecordValue.EVT_TOPOINT = mRecordValue.EVT_TOPOINT_UPLOAD.toString();
		}
		mRecordValue.EVT_TOREFDESC = (String) getLinearAssetDetails.get("EVT_TOREFDESC");
		mRecordValue.EVT_TOGEOREF = (String) getLinearAssetDetails.get("EVT_TOGEOREF");
		mRecordValue.EVT_INSPECTIONDIRECTION = (String) getLinearAssetDetails.get("EVT_INSPECTIONDIRECTION");
		mRecordValue.EVT_FLOW = (String) getLinearAssetDetails.get("EVT_FLOW");

		// show the LA section only when a LinearReference UOM is present
		if(mRecordValue.LINEARREFUOM != null)
		{
			// The section follows the unit of measure, not IS_LINEAR_OBJECT, so a record with a
			// unit but no from point still shows it.
			hideLASection(false);
		}else{
			hideLASection(true);
		}
		
		refreshRecordView();
	}

	/**
	 * Hide/Un-hide LA section as well as LA smart fields 
	 * @param isHidden to show or hide based on the boolean value given
	 */
	private void hideLASection(Boolean isHidden) {
		// Hides or shows the linear section and each of its eight fields, so the field states
		// match the section.
		setSectionHidden(LASecName,isHidden);
		setFieldHidden("EVT_FROMPOINT", isHidden);
		setFieldHidden("EVT_FROMREFDESC", isHidden);
		setFieldHidden("EVT_FROMGEOREF", isHidden);
		setFieldHidden("EVT_TOPOINT", isHidden);
		setFieldHidden("EVT_TOREFDESC", isHidden);
		setFieldHidden("EVT_TOGEOREF", isHidden);
		setFieldHidden("EVT_INSPECTIONDIRECTION", isHidden);
		setFieldHidden("EVT_FLOW", isHidden);
		
	}
	
	/**
	 * Applies read-only states after the global switch. The code field is always locked, type and
	 * equipment are locked by mode and rcode, and criticality and meter unit are always locked. In
	 * read-only mode a field that is not locked by these rules keeps the state
	 * enableDisableAllFields gave it.
	 */
	public void enableFields(Boolean isReadonly){

		// All fields are set first, so the single-field calls below override them.
		enableDisableAllFields(isReadonly);

		setFieldReadonly("EVT_CODE", true);
		// Type is locked when editing or when the rcode is 'C'; in add mode it becomes editable
		// only when the screen is not read-only.
		if(Flags.WO_EDIT || (!GenericUtility.isStringBlank(mRecordValue.EVT_RSTATUS) && mRecordValue.EVT_RSTATUS.equals("C"))){
			setFieldReadonly("EVT_JOBTYPE", true);
		}else{
			if(!isReadonly)
				setFieldReadonly("EVT_JOBTYPE", false);
		}
		// Equipment is locked when closing, when the rcode is 'C', or for an equipment work order
		// that is not a request. A plain new work order leaves it editable.
		if(isCloseWO || !(isWorkReq || !isEquipmentWorkOrder) || (!GenericUtility.isStringBlank(mRecordValue.EVT_RSTATUS) && mRecordValue.EVT_RSTATUS.equals("C"))){
			setFieldReadonly("EVT_OBJECT", true);
		}else{
			if(!isReadonly)
				setFieldReadonly("EVT_OBJECT", false);
		}
		
		// Criticality and meter unit are filled from the equipment, so they stay read-only in
		// every mode.
		setFieldReadonly("EVT_OBJCRITICALITY", true);
		setFieldReadonly("EVT_METUOM", true);  
		
		// User defined and custom fields follow the same read-only switch.
		enableDisableUDFFields(isReadonly);
		enableDisableCustomFields(isReadonly);
	}

	
	/**
	 * Method returns the sync parameters applied to the WO list 
	 */
    private QueryParameters getWOListSyncConfigParameters()
    {
        // Returns the sync configuration for the WCJOBS grid, or parameters with a fixed EVT_CODE
        // equality filter when no configuration exists; the refresh and list requests start from
        // it.
        QueryParameters vParameters = DataSyncUtility
                .getSyncConfigParametersforGrid("WCJOBS");
        if (vParameters == null) {
            vParameters = new QueryParameters();
            vParameters.addFilter("EVT_CODE", "0#",
                    QueryParameterOperatorType.QueryParameterOperatorEqual);

        }
        return vParameters;

    }
	
	/**
	 * Decides whether the list is filtered by the person it is assigned to, which decides whether
	 * searches also match EVT_PERSON. With no optional parameters the answer is false.
	 */
	public Boolean isWOListByAssignedTo(){
		
		QueryParameters parameters =getWOListSyncConfigParameters();
		boolean isAssignedTo = false;
		
		// The configured parameters are checked, not the ones built for a single request.
		if (!(parameters == null) && parameters.getOptionalParameters() != null && parameters.getOptionalParameters().size() != 0) {
			// Optional parameter values are lists; only the first entry of each is read.
			ArrayList<String> vWODataspyParameter = (ArrayList<String>) parameters.getOptionalParameters().get("parameter.dataspy");
			// In connected mode any dataspy other than the default means assigned-to.
			if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {

				if(vWODataspyParameter != null && vWODataspyParameter.get(0) != null && !vWODataspyParameter.get(0).equalsIgnoreCase(DataSyncUtility.getDefaultWODataspyId()))
	                isAssignedTo = true;
	        } else {
	        	ArrayList<String> womrcValues = (ArrayList<String>) parameters.getOptionalParameters().get("parameter.womrc");
	        	/*
				 * Work order is by assigned to when womrc is set to Y. So when womrc is Y, AND dataspy is selected (default or user defined), the data should be controlled as per the womrc parameter.
				 * womrc takes precedence over the dataspy
				 */
		        if(womrcValues != null && womrcValues.get(0) != null){
		        	if(womrcValues.get(0).compareTo("Y") == 0){
		        		isAssignedTo = true;
					}
		        }else{
		        	if(vWODataspyParameter != null && vWODataspyParameter.get(0) != null && !vWODataspyParameter.get(0).equalsIgnoreCase(DataSyncUtility.getDefaultWODataspyId()))
		                isAssignedTo = true;
	        	}
	        }
		}
		return isAssignedTo;
	}

    /**
     * Reads the security flags that the server sends in additionalFields. They cover the
     * equipment-in-work-order flag used by isEquipUpdated, the completed flag, and whether type
     * and department may be changed. Nothing changes when additionalFields is null or empty.
     */
    @SuppressWarnings("unchecked")
    public void assignSecurityValues() {
        // Only the string "true" sets the equipment flag; anything else, including a missing key,
        // clears it.
        String isequpmec = null, is_completed = null;
        if (mRecordValue.additionalFields != null
                && mRecordValue.additionalFields.size() > 0) {
        	
        	// The additional values are read as strings, so a value of any other type fails the
        	// cast.
        	isequpmec = (String) mRecordValue.additionalFields
                    .get("EQUIP_IN_MEC_WO");
            if (!GenericUtility.isStringBlank(isequpmec) && isequpmec.equals("true")) {
                mequipinmecwo = true;
            } else {
                mequipinmecwo = false;
            }

            if (mRecordValue.additionalFields.containsKey("IS_COMPLETED")) {
                is_completed = (String) mRecordValue.additionalFields
                        .get("IS_COMPLETED");
            }
            if (!GenericUtility.isStringBlank(is_completed) && is_completed.equals("true")) {
                mbIsCompleted = true;
            } else {
                mbIsCompleted = false;
            }

            // Type becomes read-only unless the JTAUTH_CAN_UPDATE flag is checked; the second
            // argument is passed as true here.
            mRecordValue.mIsJobTypeAuthReadOnly = !GenericUtility
                    .isFlagValueChecked(((String) mRecordValue.additionalFields
                            .get("JTAUTH_CAN_UPDATE")), true);
			// Department security is read-only only when HAS_DEPARTMENT_SECURITY is checked; the
			// second argument is passed as false here.
			mRecordValue.mIsDepartmentSecurityReadOnly = GenericUtility.isFlagValueChecked(
			                            (String) mRecordValue.additionalFields
							            .get("HAS_DEPARTMENT_SECURITY"), false);
            // The completed flag ends as the value isFlagValueChecked gives for IS_COMPLETED.
            mbIsCompleted = GenericUtility
            		.isFlagValueChecked(((String) mRecordValue.additionalFields
            					.get("IS_COMPLETED")), false);
        }
    }

	/**
	 * Turns a list row into a lightweight session record so the detail screen has it, with
	 * coordinates, before the full load. A later R5EVENTS load copies address and coordinates from
	 * it.
	 */
	public void setModel(GridData gridData, int position) {
		
        R5EVENTS wo = new R5EVENTS();
        // Positions above zero are treated as one-based, so positions 0 and 1 both read row 0 and
        // position 5 reads row 4.
        if(position>0)
           position=position-1; 
        
        // Each value is read by column name from the chosen row.
        wo.EVT_CODE = gridData.getFieldAsString("EVT_CODE", position);
        wo.EVT_DESC = gridData.getFieldAsString("EVT_DESC", position);
        wo.EVT_ORG = gridData.getFieldAsString("EVT_ORG", position);
        wo.EVT_OBJECT = gridData.getFieldAsString("EVT_OBJECT", position);
        wo.EVT_OBJECT_DESC = gridData.getFieldAsString("EVT_OBJECT_DESC", position);
        wo.EVT_OBJECT_ORG = gridData.getFieldAsString("EVT_OBJECT_ORG", position);
        wo.EVT_MRC = gridData.getFieldAsString("EVT_MRC", position);
        wo.EVT_PRIORITY = gridData.getFieldAsString("EVT_PRIORITY", position);
        wo.EVT_JOBTYPE = gridData.getFieldAsString("EVT_JOBTYPE", position);
        wo.EVT_JOBTYPE_DESC = gridData.getFieldAsString("EVT_JOBTYPE_DESC", position);
        wo.EVT_STATUS =  gridData.getFieldAsString("EVT_STATUS", position);
        wo.EVT_RSTATUS = gridData.getFieldAsString("EVT_RSTATUS", position);
        wo.EVT_STATUS_DESC = gridData.getFieldAsString("EVT_STATUS_DESC", position);
        wo.EVT_ADDRESS = gridData.getFieldAsString("EVT_ADDRESS", position);
        wo.EVT_PPM = gridData.getFieldAsString("EVT_PPM", position);
        wo.EVT_PPMREV = gridData.getFieldAsString("EVT_PPMREV", position);
        wo.EVT_PERSON = gridData.getFieldAsString("EVT_PERSON", position);
        wo.EVT_SAFETY = gridData.getFieldAsString("EVT_SAFETY", position);
        wo.EVT_WARRANTY = gridData.getFieldAsString("EVT_WARRANTY", position);
        wo.EVT_OBTYPE = gridData.getFieldAsString("EVT_OBTYPE", position);

        // The shared coordinates are cleared first, so a row without them does not carry over the
        // previous record's values.
        if(evt_xcoordinate!=null)
        	evt_xcoordinate=null;
        if(evt_ycoordinate!=null)
        	evt_ycoordinate=null;
        
        // Each coordinate is parsed only if it is numeric; a non-numeric one stays null, and if
        // either is blank both stay null.
        String strLat = gridData.getFieldAsString("evt_xcoordinate", position);
        String strLon = gridData.getFieldAsString("evt_ycoordinate", position);
		if(!GenericUtility.isStringBlank(strLat) && !GenericUtility.isStringBlank(strLon))
		{
			if (GenericUtility.isNumber(strLat))
			{
				evt_xcoordinate = Double
				.parseDouble(strLat);
				
			}
			else
			{
				evt_xcoordinate = null;
			}

			if (GenericUtility.isNumber(strLon))
			{
				evt_ycoordinate = Double
				.parseDouble(strLon);
			}
			else
			{
				evt_ycoordinate = null;
			}
		}
        // The static values, now reset for this row, go onto the new record.
        wo.EVT_XCOORDINATE = evt_xcoordinate;
        wo.EVT_YCOORDINATE = evt_ycoordinate;
        

        // The new record replaces the session record but not mRecordValue.
        SessionData.getInstance().setR5Events(wo);
	    
	}

	/**
	 * Returns the position of field in fldName, ignoring case, or -1 when it is absent; an entry
	 * of null would throw.
	 */
	@SuppressWarnings("unused")
	private int getIndex(String field, String[] fldName) {
		for (int i = 0; i < fldName.length; i++) {
			if (fldName[i].equalsIgnoreCase(field))
				return i;
		}
		return -1;
	}

	/**
	 * Shows the progress indicator and starts the address lookup; WOMarkerTask hides it again
	 * through AddMarker.
	 */
	public void setWOMarker(String woAddr_in) {
		Utility.currentActivity.showHideProgress(true);
		// The task runs on the current activity, and its result comes back to this controller.
		new WOMarkerTask(Utility.currentActivity).execute(
	               woAddr_in
	               );
	}

	/**
	 * Called on the UI thread by the marker task; it hides the progress indicator, remembers the
	 * address for directions, and notifies AddMarker with the address object and its text.
	 */
	private void AddMarker(Address addr_in,String straddr_in) {
		Utility.currentActivity.showHideProgress(false);
        // A null address is stored as well, which stops getDirection_SelWO_woLatLon from starting
        // anything.
        mWOLatLon_Sel = addr_in;
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("WOLatLon", mWOLatLon_Sel);
        userInfo.put("WOAddr", straddr_in);
        notify(userInfo, NotificationType.AddMarker);
	}

	/**
	 * Opens driving directions to the last resolved address in the maps app; with no address it
	 * does nothing.
	 */
	public void getDirection_SelWO_woLatLon() {
        if (mWOLatLon_Sel != null) {
            // The destination goes into the URL as latitude,longitude.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr="
                            + mWOLatLon_Sel.getLatitude() + ","
                            + mWOLatLon_Sel.getLongitude()));
            // The component pins the intent to the maps app; if that app is not installed,
            // startActivity throws ActivityNotFoundException.
            intent.setComponent(new ComponentName("com.google.android.apps.maps",
                                    "com.google.android.maps.MapsActivity"));
            Utility.currentActivity.startActivity(intent);
        }
    }

	/**
	 * Reads the FAAMOD install value. It returns "ON" only when a row exists and its INS_DESC is
	 * exactly "ON", and "OFF" in every other case, including no row.
	 */
	public String getFAAMODInstallValue() {
		DBManager db= new DBManager();
		String resultQuery = "SELECT INS_DESC FROM R5INSTALL WHERE INS_CODE ='FAAMOD'";
		GridData grdData = db.getData(resultQuery);
		// Only the first row is checked, and the comparison is case-sensitive.
		if(grdData.fieldValues.size() == 0 || !(grdData.getFieldAsString("INS_DESC", 0).equals("ON"))){
			return "OFF";
		}
		
		return "ON";
	}

	/**
	 * Decides from the local R5ELECREC rules whether a status change needs an electronic
	 * signature. If the entity has no rule at all, the answer is false. A rule from '*' to
	 * newStatus is preferred over one from the exact current status, and a signature of "+" means
	 * yes unless the CGMP-only rule exempts this equipment.
	 */
	public Boolean checkESignatureRequired(String entity, String status, String newStatus, String equipment ) {

        DBManager db= new DBManager();
        // Every value goes through sqlLiteral, so quotes in codes cannot break the query.
        String resultQuery = String.format("SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY= %s", sqlLiteral(entity));
        GridData grdData = db.getData(resultQuery);
        // Only when the entity has some rule are the status-specific rules checked.
        if (grdData.fieldValues.size() != 0) {

            // Checks whether a wildcard rule ('*' as the old status) exists for the new status,
            // independent of entity.
            resultQuery = String.format("Select ELR_STATUS FROM R5ELECREC WHERE ELR_NEWSTATUS=%s AND ELR_STATUS='*'", sqlLiteral(newStatus));
            grdData = db.getData(resultQuery);
            if (grdData.fieldValues.size() != 0
					&& !GenericUtility.isStringBlank(grdData.getFieldAsString("ELR_STATUS", 0)))
            {
                resultQuery = String.format("SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY=%s AND  ELR_STATUS='*' AND ELR_NEWSTATUS=%s",
                        sqlLiteral(entity), sqlLiteral(newStatus));
            } else {
                // Without a wildcard rule, the exact pair from status to newStatus is looked up.
                resultQuery = String.format("SELECT ELR_SIGNATURE FROM R5ELECREC WHERE ELR_RENTITY=%s AND ELR_STATUS=%s AND ELR_NEWSTATUS=%s",
                        sqlLiteral(entity), sqlLiteral(status), sqlLiteral(newStatus));
            }
            grdData = db.getData(resultQuery);

            // Under CGMPONLY "YES", an order with equipment needs a signature only if OBJ_CGMP is
            // "-1" or "+"; a null or other cgmp value returns false. With no equipment, or the
            // install value off, "+" alone is enough.
            if (grdData.fieldValues.size() != 0
					&& !GenericUtility.isStringBlank(grdData.getFieldAsString("ELR_SIGNATURE", 0))
					&& grdData.getFieldAsString("ELR_SIGNATURE", 0).equals("+")) {
                // check for cgmp
				if(!GenericUtility.isStringBlank(mRecordValue.EVT_OBJECT)
                        && GenericUtility.getInstallParameterValue("CGMPONLY")
                                .equalsIgnoreCase("YES")
						&& (mRecordValue.OBJ_CGMP == null
						|| (!mRecordValue.OBJ_CGMP.equals("-1") && !mRecordValue.OBJ_CGMP
                                .equals("+"))))
                    return false;
                else
					return true;

            }

		}

        return false;
    }

	/**
	 * Dataspy id for work order lists, taken from the sync utility.
	 */
	private String getWorkOrderDatspyId()
    {
        return DataSyncUtility.getWorkOrderDatspyId();
    }

	/**
	 * Quotes a value for SQL with DatabaseUtils.sqlEscapeString, which wraps it in single quotes
	 * and doubles any embedded single quote, so it's becomes 'it''s'. A null input turns into the
	 * text 'null' through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Decides how updateWorkOrder goes ahead when the equipment may have changed. If the equipment
	 * changed and the old one was part of a work order (mequipinmecwo), the observer is asked to
	 * confirm. If it changed and was not, EVT_REPLACE_MEC is set to "false" before saving. With no
	 * earlier equipment change, the save goes ahead directly.
	 */
	private void isEquipUpdated() {

		// prevEquipment is only set by an equipment change in edit mode.
		if (prevEquipment != null) {
			if (!GenericUtility.isStringEqual(prevEquipment, mRecordValue.EVT_OBJECT)) {
				// After showConfirmationMSG the observer is expected to set mbSkpeqpMEC and call
				// updateWorkOrder itself.
				if (mequipinmecwo == true) {
					//Show Confirm Msg
                    HashMap<String, Object> userInfo = new HashMap<String, Object>();
                    notify(userInfo, NotificationType.showConfirmationMSG);


				} else {
					// Setting mbSkpeqpMEC first stops updateWorkOrder from coming back here, so
					// the recursion ends after one step.
					mRecordValue.EVT_REPLACE_MEC = "false";
					mbSkpeqpMEC=true;
					updateWorkOrder();
				}
			} 
		} else {
			 // The same flag is set before calling back, so updateWorkOrder sends the record at
			 // once.
			 mbSkpeqpMEC=true;
			 updateWorkOrder();
		}
    }
	
	/**
	 * Requests the custom field set for the record's class, organization and "EVNT" entity; the
	 * GetCustomFields branch merges the result. REQTYPE "CHANGECLASS" is added only when the flag
	 * is true, and both calls in this class pass false.
	 */
	private void getWorkOrderCustomFields(Boolean pIsChangeClass)
    {
    	String vWorkOrderCode = mRecordValue.EVT_CODE;
    	String vWorkOrderOrg = mRecordValue.EVT_ORG;
    	
    	Query vQuery = new Query();
    	QueryParameters vParameters = new QueryParameters();
    	vParameters.addField("CLASSCODE", mRecordValue.EVT_CLASS);
    	vParameters.addField("CLASSORG", mRecordValue.EVT_CLASS_ORG);
    	vParameters.addField("ORGANIZATIONCODE", vWorkOrderOrg);
    	vParameters.addField("ENTITYNAME", "EVNT");
    	if(pIsChangeClass)
    		vParameters.addField("REQTYPE", "CHANGECLASS");
    	
    	// An existing order also sends its code and organization joined by "#", so code 1001 in
    	// ORG1 gives "1001#ORG1". A new order without a code sends no VALUECODE.
    	if(!GenericUtility.isStringBlank(vWorkOrderCode) && !GenericUtility.isStringBlank(vWorkOrderOrg))
    	{
    		StringBuilder vCodeOrg = new StringBuilder(vWorkOrderCode);
    		vCodeOrg.append("#").append(vWorkOrderOrg);
    		vParameters.addField("VALUECODE", vCodeOrg.toString());
    	}

        // The answer arrives in QueryOnComplete under the entity name GetCustomFields.
        vQuery.delegate = this;
        vQuery.runRequest("GetCustomFields", vParameters);
    }

	}
