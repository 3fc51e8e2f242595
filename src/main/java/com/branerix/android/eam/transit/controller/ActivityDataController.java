/*
 * Runs the work-order activity screen around one R5ACTIVITIES record held in mRecordValue.
 * getLOVDataSource builds lookup descriptors for its fields, updateFieldValue applies edits, and
 * validateFields checks the record before it is saved. Add, update, delete and fetch requests go
 * out through Query objects, and each result comes back to QueryOnComplete, which reshapes the
 * record and sends a NotificationType to listeners. The record and the selected activity code are
 * shared through SessionData, so getActivity(int) must store activitySelected before getActivity()
 * reads it. A local R5ACTIVITYSTARTTIME table tracks a running activity timer, and activity list
 * rows are coloured from the MOBACTCL install parameter.
 */
package com.branerix.android.eam.transit.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.service.SortType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.JSONUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.Utility;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends EAMBaseController, which supplies showFieldError, setFieldHidden, setFieldReadonly,
 * notify and refreshRecordView. It implements QueryEventHandler, so every Query it starts with
 * delegate set to this reports back through QueryOnComplete.
 */
public class ActivityDataController extends EAMBaseController implements QueryEventHandler
{
    /**
     * These control names are the keys compared in getLOVDataSource, updateFieldValue and
     * enableFields. Some others, such as ACT_COMPLOCATION and the point fields, appear only as
     * literals in those methods.
     */
    private static final String ACT_TRADE = "ACT_TRADE";
    private static final String ACT_PERSONS = "ACT_PERSONS";
    private static final String ACT_NOTE = "ACT_NOTE";
    private static final String ACT_EST = "ACT_EST";
    private static final String ACT_START = "ACT_START";
    private static final String ACT_END = "ACT_END";
    private static final String ACT_TASK = "ACT_TASK";
    private static final String ACT_MATLIST = "ACT_MATLIST";
    private static final String ACT_COMPLETED = "ACT_COMPLETED";
    private static final String ACT_WARRANTY = "ACT_WARRANTY";
    private static final String ACT_SYSLEVEL_DISP = "ACT_SYSLEVEL_DISP";
    private static final String ACT_ASMLEVEL_DISP = "ACT_ASMLEVEL_DISP";
    private static final String ACT_COMPLEVEL_DISP = "ACT_COMPLEVEL_DISP";
    private static final String ACT_RPC = "ACT_RPC";
    private static final String ACT_WAP = "ACT_WAP";
    private static final String ACT_TPF = "ACT_TPF";
    private static final String ACT_MANUFACT = "ACT_MANUFACT";
    private static final String ACT_EVENT = "ACT_EVENT";
    private static final String ACT_ACT = "ACT_ACT";
    /**
     * Formatted with a child list configuration key by getChildListViewJSON. A key K yields the
     * resource path /XMLMappings/K.json, which is read when no screen configuration JSON exists
     * for the user's group.
     */
    private static final String XML_MAPPINGS_FILE_TEMPLATE = "/XMLMappings/%s.json";
    /**
     * Column names kept by BuildActivityList when it reduces a grid to the four columns of the
     * activity list report.
     */
    private static final String LIST_ACTIVITY = "activity";
    private static final String LIST_TRADE = "trade";
    private static final String LIST_STARTDATE = "actstartdate";
    private static final String LIST_MATLCODE = "matlcode";

    /**
     * Section title handed to setSectionHidden by hideLASection, which shows or hides it together
     * with the six from and to point fields.
     */
    public String LASecName = "Linear Reference Details";
    /**
     * Row index into activityGridData for the selected activity. getActivity(int) sets it, and
     * getGridDataFieldValue reads it to pick the row that ACT_TASK_DESC comes from.
     */
    int position;

    public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * These flags are set in QueryOnComplete from WORKORDEREXT_* values, either in a fetched
	 * record's additionalFields or in the GetActivityDefault response. They are public and are not
	 * read in this class.
	 */
	public Boolean mbDepartmentSecurityReadOnly=false;
    /**
     * Starts true. Each load sets it true when WORKORDEREXT_JTAUTH_CAN_UPDATE is blank or "true",
     * and false for any other text.
     */
    public Boolean mbJTAuthReadOnly = true;
    public Boolean mbIsWorkRequest = false;
    public Boolean mbIsWorkOrderCompleted = false;
    public Boolean displayMsg = false;
    /**
     * Overwritten in getTaskUpdated from the session record's ACTIVITY_HAS_CHECKLISTITEMS_UPDATED
     * value each time a save starts.
     */
    private Boolean hasChecklistUpdated = false;
    /**
     * Set true when the task changes in updateFieldValue. getTaskUpdated asks before saving only
     * when this and hasChecklistUpdated are both true, and clears it once the save goes ahead.
     */
    private Boolean checklistDeleteConfirmed = false;
    /**
     * The record being viewed or edited. It is replaced wholesale when an R5ACTIVITIES fetch
     * completes, so holders of an older reference keep the previous object.
     */
    public R5ACTIVITIES mRecordValue = null;
    public R5EVENTS mWORecord = null;
    /**
     * booEvent, booAct and booStartDate mirror the first row of R5ACTIVITYSTARTTIME when
     * getStartTime or insertStartTime read it.
     */
    public String booEvent = "";
    public String booAct = "";
    public Date booStartDate;

    /**
     * True once getStartTime finds a timer row or insertStartTime finds an existing row;
     * insertStartTime sets it false after it inserts a new row itself.
     */
    public Boolean isWOActStarted = false;
	/**
	 * Once true, system and assembly level changes stop asking the server about warranty, and
	 * GetActivityWarranty results are ignored. It is set by any user edit of ACT_WARRANTY and by
	 * loading a record whose warranty is true.
	 */
	public Boolean isWarrantyChecked = false;
	
	/**
	 * Field descriptors as JSON strings in the shape produced by getChildListViewFields.
	 * getChildListViewRecord walks them to build one list row for the current record.
	 */
	public ArrayList<String> mChildListViewFields = null;
	/**
	 * Localised column labels for the four list columns, set by BuildActivityList.
	 */
	public  String[] fieldLables;
	/**
	 * The activity list grid. It holds the raw WCJOBS_ACT_IPAD result, or the reduced grid from
	 * BuildActivityList, or the rows built by buildChildListView, where column 1 holds the
	 * activity code that getActivity(int) reads.
	 */
	public GridData activityGridData;

	// Map to hold the activity and it's has booked labor value
	private HashMap<String,String> mActivityHasBookedLabor = new HashMap<String, String>();

    /**
     * Events passed to notify. AddActivity, SyncActivity, DeleteActivitySuccessful, GetActivity,
     * GetDefaultActivity, GetActivityWarranty and ShowActivities follow successful responses in
     * QueryOnComplete, ShowMsg carries a user field validation message, and Failure carries a
     * fault. WOActStarted is not raised in this class.
     */
    public enum NotificationType
    {
        AddActivity,
        SyncActivity,
        GetActivity,
        GetWorkOrderActivity,
        GetDefaultActivity,
        Failure,
        ShowActivities,
        WOActStarted,
        ShowMsg,
        DeleteActivitySuccessful,
		GetActivityWarranty
    }
    
    /**
     * Session captured in the constructor. getActivity(int) and addActivity write activitySelected
     * through it, while getActivity() reads the same value through Utility.getSession().
     */
    private SessionData mSession;

    /**
     * Registers the fresh empty record in SessionData right away, so session readers such as
     * disableInspectionTasksPopupMenu see this controller's record before any fetch completes.
     */
    public ActivityDataController()
    {
        mScreenID = Constants.CFS_CODE_Activity;
        this.mScreenConfig = new ScreenConfig(Utility.sharedContext);
        this.mFunctionType = FunctionType.WOACTIVITY;
        this.mRecordValue = new R5ACTIVITIES();
        
        SessionData.getInstance().setR5Activities(mRecordValue);
        mSession = Utility.getSession();
    }

    /**
     * Returns whichever record is current at call time. After a fetch this is the new object from
     * the response, not the one created in the constructor.
     */
    public RecordData getRecordData()
    {
        return this.mRecordValue;
    }

    /**
     * Builds a lookup descriptor for the named control and stores it on the session before
     * returning it. Within each branch the semicolon lists must line up: one label per entry in
     * lovFields, the columns to fetch in lovFieldsID, and one +/- flag per column in
     * lovFieldsVisible. lovDefaultValuesList always carries the record's current value so the
     * lookup opens with it.
     */
    public LOVData getLOVDataSource(String cntrName)
    {
        LOVData lovData = new LOVData();

        if (cntrName.equals(ACT_TRADE))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Trade");
            lovData.lovGridName = "LVTRADE";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "";

            lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");

            String lblTrade = GenericUtility.getString("Trade");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblTrade + ";" + lblDescription;
            lovData.lovKeyField = "trade;tradedesc";
            lovData.lovFieldsID = "trade;tradedesc;tradeorganization";
            lovData.lovFieldsVisible = "+;+;-";
            lovData.lovDataSpyID = "86";
            lovData.lovDefaultValuesList = new String[] { this.mRecordValue.ACT_TRADE };
        }
        else if (cntrName.equals(ACT_TASK))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Task Plan");
            lovData.lovGridName = "LVWTSK";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "";

            lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");

            // A null trade is sent as an empty string so param.trade is always present. A null
            // estimate is sent as the text "0" rather than as a number.
            if (mRecordValue.ACT_TRADE == null)
                lovData.queryParameters.addOptionalParameter("param.trade", "", "text");
            else
                lovData.queryParameters.addOptionalParameter("param.trade", mRecordValue.ACT_TRADE, "text");
            
            lovData.queryParameters.addOptionalParameter("param.personsreq", String.valueOf(mRecordValue.ACT_PERSONS), "number");

            if (mRecordValue.ACT_EST == null)
                lovData.queryParameters.addOptionalParameter("param.esthrs", "0", "text");
            else
                lovData.queryParameters.addOptionalParameter("param.esthrs", String.valueOf(mRecordValue.ACT_EST), "number");

            // The event and activity codes tie the task lookup to the current activity.
            lovData.queryParameters.addOptionalParameter("param.eventno", mRecordValue.ACT_EVENT, "text");
            lovData.queryParameters.addOptionalParameter("param.act", mRecordValue.ACT_ACT, "integer");
            lovData.queryParameters.addSort("TSK_CODE", SortType.SortTypeAsc);
            
            String lblTask = GenericUtility.getString("Task Plan");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblTask + ";" + lblDescription;
            lovData.lovKeyField = "task;taskdesc";
            // updateFieldValue reads the chosen task row by these positions: 0 task, 1
            // description, 2 organisation, 3 revision, 4 persons required, 5 trade and 6 estimated
            // hours. Position 7 (taskuom) is skipped, and 8 to 15 run from reasonforrepair to
            // componentlocation.
            lovData.lovFieldsID = "task;taskdesc;taskorganization;taskrev;pplreq;trade;esthrs;taskuom;reasonforrepair;workaccomplished;techpartfailure;syslevel;asslevel;complevel;manufacturer;componentlocation";
            lovData.lovFieldsVisible = "+;+;-;-";
            lovData.lovDataSpyID = "1147";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_TASK};
        }
        else if (cntrName.equals("ACT_COMPLOCATION"))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Component Location");
            lovData.lovHeader = "MP0118_GetGridHeaderData_001";
            lovData.lovGridName = "LVECACOMPLOCATION";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "";
            lovData.lovRecRet = "50";
            
            
            String lblCode = GenericUtility.getString("Component Location");           

            lovData.lovFields = lblCode; 
            lovData.lovKeyField = "componentlocation";
            lovData.lovFieldsID = "componentlocation";
            lovData.lovFieldsVisible = "+" ;
            lovData.lovDataSpyID = "3413";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_COMPLOCATION };        
        }
        else if (cntrName.equals(ACT_MATLIST))
        {
          lovData.lovName = cntrName;
          lovData.lovTitle = GenericUtility.getString("Material");
          lovData.lovGridName = "LVMATL";
          lovData.lovGridType = "LOV";
          lovData.lovUserFunction = "";

          lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");

          String lblMaterial = GenericUtility.getString("Material");
          String lblDescription = GenericUtility.getString("Description");

          lovData.lovFields = lblMaterial + ";" + lblDescription;
          lovData.lovKeyField = "matlist;matlistdesc";
          lovData.lovFieldsID = "matlist;matlistdesc;matlrev";
          lovData.lovFieldsVisible = "+;+;-";
          lovData.lovDataSpyID = "91";
          lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_MATLIST };
        }
        else if (cntrName.equals(ACT_RPC))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Reason For Repair");
            lovData.lovGridName = "LVREASONFORREPAIR";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
          
            
            String lblReasonForRepair = GenericUtility.getString("Reason For Repair");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblReasonForRepair + ";" + lblDescription;
            lovData.lovKeyField = "reasonforrepair;description";
            lovData.lovFieldsID = "reasonforrepair;description";
            lovData.lovFieldsVisible = "+;+";
            lovData.lovDataSpyID = "1140";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_RPC };
            
        }
        else if (cntrName.equals(ACT_WAP))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Work Accomplished");
            lovData.lovGridName = "LVWORKACCOMPLISHED";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
            
            
            String lblWAP = GenericUtility.getString("Work Accomplished");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblWAP + ";" + lblDescription;
            lovData.lovKeyField = "workaccomplished;description";
            lovData.lovFieldsID = "workaccomplished;description";
            lovData.lovFieldsVisible = "+;+";
            lovData.lovDataSpyID = "1141";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_WAP };
        
            
        }
        else if (cntrName.equals(ACT_TPF))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Technician Part Failure");
            lovData.lovGridName = "LVTECHPARTFAILURE";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
            
            
            String lblTPF = GenericUtility.getString("Technician Part Failure");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblTPF + ";" + lblDescription;
            lovData.lovKeyField = "techpartfailure;description";
            lovData.lovFieldsID = "techpartfailure;description";
            lovData.lovFieldsVisible = "+;+";
            lovData.lovDataSpyID = "1142";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_TPF };
        
            
        }
        else if (cntrName.equals(ACT_MANUFACT))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Manufacturer");
            lovData.lovGridName = "LVACTMANU";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
            
            lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
            
            String lblManufact = GenericUtility.getString("Manufacturer");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblManufact + ";" + lblDescription;
            lovData.lovKeyField = "manufacturer;description;organization";
            lovData.lovFieldsID = "manufacturer;description;organization";
            lovData.lovFieldsVisible = "+;+;-";
            lovData.lovDataSpyID = "1131";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_MANUFACT };
        
            
        }
        else if (cntrName.equals(ACT_SYSLEVEL_DISP))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("System Level");
            lovData.lovGridName = "LVSYSLEVEL";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
           
            
            String lblSysLevel = GenericUtility.getString("System Level");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblSysLevel + ";" + lblDescription;
            lovData.lovKeyField = "code;description";
            lovData.lovFieldsID = "code;description";
            lovData.lovFieldsVisible = "+;+";
            lovData.lovDataSpyID = "1065";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_SYSLEVEL_DISP };
        
            
        }
        else if (cntrName.equals(ACT_ASMLEVEL_DISP))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Assembly Level");
            lovData.lovGridName = "LVASSLEVEL";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
            
            // The assembly level list is filtered by the chosen system level, and the component
            // level branch below by both levels. updateFieldValue keeps this chain consistent by
            // clearing lower levels whenever a higher one changes.
            if (mRecordValue.ACT_SYSLEVEL_DISP == null)
                lovData.queryParameters.addOptionalParameter("param.syslevel", "", "text");
            else
                lovData.queryParameters.addOptionalParameter("param.syslevel", mRecordValue.ACT_SYSLEVEL_DISP, "text");
            
            String lblSysLevel = GenericUtility.getString("Assembly Level");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblSysLevel + ";" + lblDescription;
            lovData.lovKeyField = "code;description";
            lovData.lovFieldsID = "code;description";
            lovData.lovFieldsVisible = "+;+";
            lovData.lovDataSpyID = "1066";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_ASMLEVEL_DISP };
        
            
        }
        else if (cntrName.equals(ACT_COMPLEVEL_DISP))
        {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Component Level");
            lovData.lovGridName = "LVCOMPLEVEL";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
            
            if (mRecordValue.ACT_SYSLEVEL_DISP == null)
                lovData.queryParameters.addOptionalParameter("param.syslevel", "", "text");
            else
                lovData.queryParameters.addOptionalParameter("param.syslevel", mRecordValue.ACT_SYSLEVEL_DISP, "text");
            
            
            if (mRecordValue.ACT_ASMLEVEL_DISP == null)
                lovData.queryParameters.addOptionalParameter("param.asslevel", "", "text");
            else
                lovData.queryParameters.addOptionalParameter("param.asslevel", mRecordValue.ACT_ASMLEVEL_DISP, "text");
            
            String lblSysLevel = GenericUtility.getString("Component Level");
            String lblDescription = GenericUtility.getString("Description");

            lovData.lovFields = lblSysLevel + ";" + lblDescription;
            lovData.lovKeyField = "code;description";
            lovData.lovFieldsID = "code;description";
            lovData.lovFieldsVisible = "+;+";
            lovData.lovDataSpyID = "1067";
            lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_COMPLEVEL_DISP };
            
        }
        else if (cntrName.equals("ACT_FROMPOINT") || cntrName.equals("ACT_TOPOINT"))
        {
            lovData.lovName = cntrName;
            lovData.lovHeader = "MP0118_GetGridHeaderData_001";
            lovData.lovGridName = "LVLRFPOINT";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "WSJOBS";
            lovData.lovRecRet = "50";
            
            String lblValue, lblRefDesc, lblGeoRef;
            if (cntrName.equals("ACT_FROMPOINT"))
            {
                lovData.lovNumberFieldName = "frompoint";
                lovData.lovTitle = GenericUtility.getString("From Point");
                lovData.queryParameters.addOptionalParameter("param.pointtype", "F", "text");
                lblValue = GenericUtility.getString("From Point");
                lovData.lovKeyField = "frompoint";
                lovData.lovFieldsID = "frompoint;refdesc;georef";
                lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_FROMPOINT  };
            }
            else
            {
                lovData.lovNumberFieldName = "topoint";
                lovData.lovTitle = GenericUtility.getString("To Point");
                lovData.queryParameters.addOptionalParameter("param.pointtype", "T", "text");
                lblValue =  GenericUtility.getString("To Point");
                lovData.lovKeyField = "topoint";
                lovData.lovFieldsID = "topoint;refdesc;georef";
                lovData.lovDefaultValuesList = new String[] { mRecordValue.ACT_TOPOINT  };
            }
           
            // The header object code and organisation come from the GetActivityDefault response
            // stored on the record and restrict the points to that object.
            String obj_code = GenericUtility.getstrfromstrField(mRecordValue.ACT_HEADER_OBJECT);
            String obj_org = GenericUtility.getstrfromstrField(mRecordValue.ACT_HEADER_OBJECT_ORG);
            lovData.queryParameters.addOptionalParameter("param.obj_code", obj_code, "text");
            lovData.queryParameters.addOptionalParameter("param.obj_org", obj_org, "text");
            lblRefDesc = GenericUtility.getString("Ref Description");
            lblGeoRef = GenericUtility.getString("Geographical Ref");
            lovData.lovFields = lblValue + ";" + lblRefDesc + ";" + lblGeoRef;
            lovData.lovFieldsVisible = "+;+;+";
            lovData.lovDataSpyID = "3633";
        }
        else if (cntrName != null)
        {
            UserDefinedFields.UDF udf = this.setUDFData(cntrName);

            if (udf.UDF_LOOKUPTYPE.equals("RENT"))
            {
                lovData = mScreenConfig.userFields.getLOVDataForUDF(udf);
            }
            else if (udf.UDF_LOOKUPTYPE.equals("CODE") || udf.UDF_LOOKUPTYPE.equals("CODEDESC"))
            {
                lovData = this.getLocalLOVData(cntrName);
            }

            // The default value is looked up in additionalFields under the control name, matching
            // where setUdfValues stores it.
            lovData.lovDefaultValuesList = new String[] {(String)mRecordValue.additionalFields.get(cntrName)};
        }

        Utility.getSession().setLovData(lovData);
        return lovData;
    }

    /**
     * Builds a lookup served from local picker rows instead of a server grid. lovName is set only
     * for CODE and CODEDESC types, while the title and rows are filled for any type. The rows come
     * from getPickerQuery for this control under the ACT entity.
     */
    public LOVData getLocalLOVData(String cntrName)
    {
        LOVData lovData = new LOVData();

        if (cntrName != null)
        {
            UserDefinedFields.UDF udf = this.setUDFData(cntrName);

            if (udf.UDF_LOOKUPTYPE.equals("CODE") || udf.UDF_LOOKUPTYPE.equals("CODEDESC"))
            {
                lovData.lovName = cntrName;
            }

            lovData.lovTitle = udf.UDF_FIELDLABEL;

            List<String[]> resultQuery = mScreenConfig.userFields.getPickerQuery(cntrName, "ACT");
            GridData grdData = new GridData();
            grdData.fieldValues = resultQuery;
            lovData.localLOVData = grdData;
        }

        return lovData;
    }

    /**
     * Applies one edited control value to the record. fieldValues[0] is the chosen value, and
     * lookups pass their other selected columns in the following entries. Most branches turn blank
     * into null, some also clear or recompute related fields or start a warranty query, and every
     * path ends with refreshRecordView.
     */
    public void updateFieldValue(String fieldName, String[] fieldValues)
    {
        if (fieldName.equals(ACT_EVENT))
        {
            mRecordValue.ACT_EVENT = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_EVENT))
                mRecordValue.ACT_EVENT = null;
        }
        else if (fieldName.equals(ACT_ACT))
        {
            mRecordValue.ACT_ACT = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_ACT))
                mRecordValue.ACT_ACT = null;
        }
        // ACT_EVENT and ACT_ACT are part of the same else-if chain as the fields below, so an
        // update to either of them never reaches the final setUdfValues branch.
        else if (fieldName.equals(ACT_TRADE))
        {
            mRecordValue.ACT_TRADE = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_TRADE))
                mRecordValue.ACT_TRADE = null;
        }
        else if (fieldName.equals(ACT_TASK))
        {
            // Changing the task in any way arms the checklist deletion prompt in getTaskUpdated.
            // fieldValues[1] is read even when the task is being cleared, so callers must pass at
            // least two entries.
            this.checklistDeleteConfirmed = true;
            mRecordValue.ACT_TASK = fieldValues[0];
            mRecordValue.ACT_TASK_DESC = fieldValues[1];
            if (!GenericUtility.isStringBlank(mRecordValue.ACT_TASK))
            {
                mRecordValue.ACT_TASKORG = fieldValues[2];
                mRecordValue.ACT_TASKREV = fieldValues[3];
                mRecordValue.ACT_PERSONS = fieldValues[4];
                mRecordValue.ACT_TRADE = fieldValues[5];

                // A task estimate of exactly "0" is stored as null, so validateFields then demands
                // an estimate before saving. Any other text, such as "0.0", is kept.
                if (fieldValues[6].equals("0"))
                {
                	mRecordValue.ACT_EST = null;
                }
                else
                	mRecordValue.ACT_EST = fieldValues[6];

                
                // The repair, level, manufacturer and location columns are copied only when the
                // row has more than 13 entries. This matches the 16 columns that the task lookup
                // requests.
                if (fieldValues.length > 13)
                {
                	mRecordValue.ACT_RPC = fieldValues[8];
                	mRecordValue.ACT_WAP = fieldValues[9];
                	mRecordValue.ACT_TPF = fieldValues[10];
                	mRecordValue.ACT_SYSLEVEL_DISP = fieldValues[11];
                	mRecordValue.ACT_ASMLEVEL_DISP = fieldValues[12];
                	mRecordValue.ACT_COMPLEVEL_DISP = fieldValues[13];
                	mRecordValue.ACT_MANUFACT = fieldValues[14];
                	mRecordValue.ACT_COMPLOCATION = fieldValues[15];
                	
                }

            }
            else
            {
                mRecordValue.ACT_TASK = null;
                mRecordValue.ACT_TASKORG = null;
                mRecordValue.ACT_TASKREV = null;
            }
        }
        else if (fieldName.equals(ACT_PERSONS))
        {
            mRecordValue.ACT_PERSONS = fieldValues[0];
            if (!GenericUtility.isStringBlank(fieldValues[0]))
            {
                mRecordValue.ACT_PERSONS = fieldValues[0];
            }
            else
                mRecordValue.ACT_PERSONS = null;
        }
        else if (fieldName.equals(ACT_EST))
        {
            mRecordValue.ACT_EST = fieldValues[0];

            if (!GenericUtility.isStringBlank(fieldValues[0]))
            {
                mRecordValue.ACT_EST = fieldValues[0];
            }
            else
                mRecordValue.ACT_EST = null;
        }
        else if (fieldName.equals(ACT_START))
        {
            // The gap between the old and new start is measured before ACT_START is overwritten
            // and passed to calculateEndDate. It stays 0 when there was no earlier start.
            if (!GenericUtility.isStringBlank(fieldValues[0]))
            {
                long DiffDate = 0;
                if (this.mRecordValue.ACT_START != null)
                    DiffDate = GenericUtility.DiffInDate(this.mRecordValue.ACT_START, GenericUtility.getStr_Dt(fieldValues[0]));

                mRecordValue.ACT_START = GenericUtility.getStr_Dt(fieldValues[0]);

                this.calculateEndDate(DiffDate);
            }
            else
                this.mRecordValue.ACT_START = null;
        }
        else if (fieldName.equals(ACT_END))
        {
            // Setting an end date can pull the start back through calculateStartDate. A blank end
            // only clears ACT_END and leaves the start alone.
            if (!GenericUtility.isStringBlank(fieldValues[0]))
            {
                mRecordValue.ACT_END = GenericUtility.getStr_Dt(fieldValues[0]);

                this.calculateStartDate();

            }
            else
                mRecordValue.ACT_END = null;

        }
        else if (fieldName.equals(ACT_MATLIST))
        {
        	// The revision comes from position 2, matching matlrev in the material lookup's
        	// lovFieldsID; the description at position 1 is not stored.
        	mRecordValue.ACT_MATLIST = fieldValues[0];
            if (!GenericUtility.isStringBlank(mRecordValue.ACT_MATLIST))
            {	
               mRecordValue.ACT_MATLISTREV = fieldValues[2];
            }
            else
            {
               mRecordValue.ACT_MATLIST = null;
               mRecordValue.ACT_MATLISTREV = null;
           }
        }
        else if (fieldName.equals(ACT_COMPLETED))
        {
            mRecordValue.ACT_COMPLETED = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_COMPLETED))
                mRecordValue.ACT_COMPLETED = null;
        }
        else if (fieldName.equals(ACT_WARRANTY))
        {
        	// A blank warranty becomes "-" rather than null. Any edit here marks the warranty as
        	// user-set, which stops later level changes and server warranty results from
        	// overriding it.
        	mRecordValue.ACT_WARRANTY = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_WARRANTY))
               mRecordValue.ACT_WARRANTY = "-";
            
            isWarrantyChecked = true;
        }
       
        else if (fieldName.equals(ACT_MANUFACT))
        {
            mRecordValue.ACT_MANUFACT = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_MANUFACT))
                mRecordValue.ACT_MANUFACT = null;
        }
        else if (fieldName.equals(ACT_NOTE))
        {
            mRecordValue.ACT_NOTE = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_NOTE))
               mRecordValue.ACT_NOTE = null;
        }
        else if (fieldName.equals(ACT_RPC))
        {
            mRecordValue.ACT_RPC = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_RPC))
                mRecordValue.ACT_RPC = null;
        }
        else if (fieldName.equals(ACT_WAP))
        {
            mRecordValue.ACT_WAP = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_WAP))
            	mRecordValue.ACT_WAP = null;
        }
        else if (fieldName.equals(ACT_TPF))
        {
           mRecordValue.ACT_TPF = fieldValues[0];
           if (GenericUtility.isStringBlank(mRecordValue.ACT_TPF))
              mRecordValue.ACT_TPF = null;
        }
        else if (fieldName.equals(ACT_SYSLEVEL_DISP))
        {
           // A blank system level clears all three levels and turns a "+" warranty back to "-"
           // unless the user set the warranty. A null warranty throws on equals, and the catch
           // stores "-". A new system level clears the lower levels and, unless the warranty is
           // user-set, asks GetActivityWarranty using the SYSLEVEL_NN_C3 key, the one-level column
           // name also used by updateVMRSCodeXMLPathVarToServer.
           mRecordValue.ACT_SYSLEVEL_DISP = fieldValues[0];
           if(GenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)) 
           { 	
        	   mRecordValue.ACT_SYSLEVEL_DISP = null; 
        	   mRecordValue.ACT_ASMLEVEL_DISP = null;
        	   mRecordValue.ACT_COMPLEVEL_DISP = null;
        	   
        		  try
        		  {
        			  if(!isWarrantyChecked)
        			  {
        				  if(mRecordValue.ACT_WARRANTY.equals("+"))
        				  mRecordValue.ACT_WARRANTY = "-";
        			  }
        		  }
        		  catch(NullPointerException npe)
        		  {
        			  mRecordValue.ACT_WARRANTY = "-";
        		  }
        	   
           } 
           else 
           {             
		   		mRecordValue.ACT_ASMLEVEL_DISP = null;
		   		mRecordValue.ACT_COMPLEVEL_DISP = null;
		   		if(!isWarrantyChecked)
		   		{
	        	   Query query = new Query();
	        	   
	        	   String woNumber = Utility.getSession().getR5Events().EVT_CODE;
	        	   
	        	   QueryParameters parameters = new QueryParameters();
	               parameters.addField("JOBNUM", woNumber);
	               parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        	   	   parameters.addField("SYSLEVEL_NN_C3", mRecordValue.ACT_SYSLEVEL_DISP);
        	   	   
        	   	setParametersForGetActivityWarrantyWS(parameters);   
        	   	   
        	   	   query.delegate = this;
        	   	   query.runRequest("GetActivityWarranty", parameters);
		   		}
           	} 
        }
        else if (fieldName.equals(ACT_ASMLEVEL_DISP))
        {
           // Same pattern one level down: a blank assembly level clears the component level and
           // resets the warranty. A new value sends both levels under the _NN_C2 keys, which are
           // the two-level column names used when saving.
           mRecordValue.ACT_ASMLEVEL_DISP = fieldValues[0];
           if(GenericUtility.isStringBlank(mRecordValue.ACT_ASMLEVEL_DISP)) 
           { 	
        	   mRecordValue.ACT_ASMLEVEL_DISP = null; 	
        	   mRecordValue.ACT_COMPLEVEL_DISP = null;     	   
        	   
        		  try
        		  {
        			  if(!isWarrantyChecked)
        			  {
        				  if(mRecordValue.ACT_WARRANTY.equals("+"))
        				  mRecordValue.ACT_WARRANTY = "-";
        			  }
        		  }
        		  catch(NullPointerException npe)
        		  {
        			  mRecordValue.ACT_WARRANTY = "-";
        		  }       	   
           } 
           else 
           {   
        	   mRecordValue.ACT_COMPLEVEL_DISP = null;     
        	   if(!isWarrantyChecked)
	    		{
		    	   Query query = new Query();
		    	   
		    	   String woNumber = Utility.getSession().getR5Events().EVT_CODE;
		    	   
		    	   QueryParameters parameters = new QueryParameters();
		           parameters.addField("JOBNUM", woNumber);
		           parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
		    	   parameters.addField("SYSLEVEL_NN_C2", mRecordValue.ACT_SYSLEVEL_DISP);
		    	   parameters.addField("ASMLEVEL_NN_C2", mRecordValue.ACT_ASMLEVEL_DISP);
		    	   
		    	   setParametersForGetActivityWarrantyWS(parameters);
		    	   
		    	   query.delegate = this;
		    	   query.runRequest("GetActivityWarranty", parameters);
	    		}     	 
           }        
        }
        else if (fieldName.equals(ACT_COMPLEVEL_DISP))
        {
           // This branch sends the warranty request even when isWarrantyChecked is true, unlike
           // the two above. The GetActivityWarranty handler still ignores the result in that case.
           // All three levels go under the plain SYSLEVEL, ASMLEVEL and COMPLEVEL keys.
           mRecordValue.ACT_COMPLEVEL_DISP = fieldValues[0];
           if(GenericUtility.isStringBlank(mRecordValue.ACT_COMPLEVEL_DISP)) 
           { 	
        	   mRecordValue.ACT_COMPLEVEL_DISP = null; 	
        	   
        		  try
        		  {
        			  if(!isWarrantyChecked)
        			  {
        				  if(mRecordValue.ACT_WARRANTY.equals("+"))
        				  mRecordValue.ACT_WARRANTY = "-";
        			  }
        		  }
        		  catch(NullPointerException npe)
        		  {
        			  mRecordValue.ACT_WARRANTY = "-";
        		  }
        	   
           } else {
        	   Query query = new Query();
        	   
        	   String woNumber = Utility.getSession().getR5Events().EVT_CODE;
        	   
        	   QueryParameters parameters = new QueryParameters();
	           parameters.addField("JOBNUM", woNumber);
	           parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        	   parameters.addField("SYSLEVEL", mRecordValue.ACT_SYSLEVEL_DISP);
        	   parameters.addField("ASMLEVEL", mRecordValue.ACT_ASMLEVEL_DISP);
        	   parameters.addField("COMPLEVEL", mRecordValue.ACT_COMPLEVEL_DISP);
        	   
        	   setParametersForGetActivityWarrantyWS(parameters);   
        	   
        	   query.delegate = this;
        	   query.runRequest("GetActivityWarranty", parameters);        	  
           }        
        }    
        else if (fieldName.equals("ACT_COMPLOCATION"))
        {
        	 // The component location is stored as given; blank is not turned into null here.
        	 mRecordValue.ACT_COMPLOCATION = fieldValues[0];         
        } 
        else if (fieldName.equals("ACT_FROMPOINT"))
        {
            mRecordValue.ACT_FROMPOINT = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_FROMPOINT))
            {
                mRecordValue.ACT_FROMPOINT = null;
                mRecordValue.ACT_FROMPOINT_UPLOAD = null;
                mRecordValue.ACT_FROMREFDESC = null;
                mRecordValue.ACT_FROMGEOREF = null;
                mRecordValue.ACT_TOPOINT = null;
                mRecordValue.ACT_TOPOINT_UPLOAD = null;
                mRecordValue.ACT_TOREFDESC = null;
                mRecordValue.ACT_TOGEOREF = null;
            }
            else
            {
                mRecordValue.ACT_FROMPOINT_UPLOAD = Double.parseDouble(mRecordValue.ACT_FROMPOINT);
                mRecordValue.ACT_FROMPOINT = mRecordValue.ACT_FROMPOINT_UPLOAD.toString();
                if (fieldValues.length > 1)
                {
                    if (!(GenericUtility.isStringBlank(fieldValues[1]) && GenericUtility.isStringBlank(fieldValues[2])))
                    {
                        mRecordValue.ACT_FROMREFDESC = fieldValues[1];
                        mRecordValue.ACT_FROMGEOREF = fieldValues[2];
                    }
                }
            }

        }
        else if (fieldName.equals("ACT_FROMREFDESC"))
        {
            mRecordValue.ACT_FROMREFDESC = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_FROMREFDESC))
                mRecordValue.ACT_FROMREFDESC = null;
        }
        else if (fieldName.equals("ACT_FROMGEOREF"))
        {
            mRecordValue.ACT_FROMGEOREF = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_FROMGEOREF))
                mRecordValue.ACT_FROMGEOREF = null;
        }
        else if (fieldName.equals("ACT_TOPOINT"))
        {
            // Mirror of the from point branch: a blank value clears both ends, and a value is
            // normalised through Double, for example "7.50" becomes "7.5".
            mRecordValue.ACT_TOPOINT = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_TOPOINT))
            {
                mRecordValue.ACT_FROMPOINT = null;
                mRecordValue.ACT_FROMPOINT_UPLOAD = null;
                mRecordValue.ACT_FROMREFDESC = null;
                mRecordValue.ACT_FROMGEOREF = null;
                mRecordValue.ACT_TOPOINT = null;
                mRecordValue.ACT_TOPOINT_UPLOAD = null;
                mRecordValue.ACT_TOREFDESC = null;
                mRecordValue.ACT_TOGEOREF = null;
            }
            else
            {
                mRecordValue.ACT_TOPOINT_UPLOAD = Double.parseDouble(mRecordValue.ACT_TOPOINT);
                mRecordValue.ACT_TOPOINT = mRecordValue.ACT_TOPOINT_UPLOAD.toString();
                if (fieldValues.length > 1)
                {
                    if (!(GenericUtility.isStringBlank(fieldValues[1]) && GenericUtility.isStringBlank(fieldValues[2])))
                    {
                        mRecordValue.ACT_TOREFDESC = fieldValues[1];
                        mRecordValue.ACT_TOGEOREF = fieldValues[2];
                    }
                }
            }
            
        }
        else if (fieldName.equals("ACT_TOREFDESC"))
        {
            mRecordValue.ACT_TOREFDESC = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_TOREFDESC))
                mRecordValue.ACT_TOREFDESC = null;
        }
        else if (fieldName.equals("ACT_TOGEOREF"))
        {
            mRecordValue.ACT_TOGEOREF = fieldValues[0];
            if (GenericUtility.isStringBlank(mRecordValue.ACT_TOGEOREF))
                mRecordValue.ACT_TOGEOREF = null;
        }
        else if(mScreenConfig.userFields!=null)
        {
            setUdfValues(fieldName, fieldValues);
        }

        this.refreshRecordView();
    }

    //environment version is 11.1 then add WorkAccomplished and ReasonForRepair parameters to GetActivityWarranty QueryParameter
	private void setParametersForGetActivityWarrantyWS(
			QueryParameters parameters) {
		
		if (GenericUtility.enableFeatureForVersion("11.1")) {
			// Blank values are left out instead of being sent as empty parameters.
			if (!GenericUtility.isStringBlank(mRecordValue.ACT_WAP)) {
        	   parameters.addField("WORKACCOMPLISHED", mRecordValue.ACT_WAP);
			}
        	if (!GenericUtility.isStringBlank(mRecordValue.ACT_RPC)) {
        		parameters.addField("REASONFORREPAIR", mRecordValue.ACT_RPC);
        	}
		}
	}
    
    /**
     * Stores a user defined field value in additionalFields under the control name. Date types go
     * through getStr_Dt, Date1 types through getStr_DtTime, and anything else is kept as text.
     * Blank input still puts the key with a null value, so the map keeps the entry and
     * validateFields still sees it as non-empty.
     */
    public void setUdfValues(String fieldName,String[] fieldValues) {
		UserDefinedFields.UDF udf = this.setUDFData(fieldName);

		if (udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate))
		{
			if (!GenericUtility.isStringBlank(fieldValues[0]))
				this.mRecordValue.additionalFields.put(fieldName, GenericUtility.getStr_Dt(fieldValues[0]));
			else
				this.mRecordValue.additionalFields.put(fieldName, null);
		}
		else if (udf.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate1))
		{
			if (!GenericUtility.isStringBlank(fieldValues[0]))
				this.mRecordValue.additionalFields.put(fieldName, GenericUtility.getStr_DtTime(fieldValues[0]));
			else
				this.mRecordValue.additionalFields.put(fieldName, null);
		}
		else
		{
			if (!GenericUtility.isStringBlank(fieldValues[0]))
				this.mRecordValue.additionalFields.put(fieldName, fieldValues[0]);
			else
				this.mRecordValue.additionalFields.put(fieldName, null);
		}
	}

	/**
	 * Keeps start no later than end. For example, a start of 10 March with a new end of 8 March
	 * moves the start to 8 March. It reads ACT_END without a null check; updateFieldValue calls it
	 * only right after setting a non-null end.
	 */
	public void calculateStartDate()
    {
        if (mRecordValue.ACT_START != null && mRecordValue.ACT_END.before(mRecordValue.ACT_START)) {
            mRecordValue.ACT_START = mRecordValue.ACT_END;
        }
    }

    /**
     * Integer division converts seconds to whole days: 259200 gives 3, and 100000 gives 1 because
     * the remainder is dropped. newDate is computed by addDate from the start and that day count,
     * and the end is moved only when it falls before newDate. Negative input and missing start or
     * end leave the end unchanged.
     */
    public void calculateEndDate(long seconds)
    {
        if (mRecordValue.ACT_START != null && mRecordValue.ACT_END != null && seconds >= 0)
        {
            long numberOfDays = seconds / (60 * 60 * 24); 
            Date newDate = GenericUtility.addDate(mRecordValue.ACT_START, Integer.toString((int)numberOfDays));

            if (mRecordValue.ACT_END.before(newDate))
                mRecordValue.ACT_END = GenericUtility.addDate(mRecordValue.ACT_START, Integer.toString((int)numberOfDays));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: trade, persons present, persons
     * range, estimate present, estimate range, start, end, user defined fields, then the base
     * class required-field check. Field errors go through showFieldError, while a user defined
     * field message is raised as a ShowMsg notification.
     */
    public Boolean validateFields()
    {
        Boolean b;
        String Msg = "";
        if (GenericUtility.isStringBlank(mRecordValue.ACT_TRADE)) { Msg = GenericUtility.getString("Please enter data."); showFieldError("ACT_TRADE", Msg); b = false; }
        else if (mRecordValue.ACT_PERSONS == null) { Msg = GenericUtility.getString("Please enter data."); showFieldError("ACT_PERSONS", Msg); b = false; }
        else {
            if (!GenericUtility.isStringBlank(mRecordValue.ACT_PERSONS))
            {
                // Persons is parsed as a double, so "2.5" passes. "0" and "100000000" fail, while
                // "99999999" passes. Non-numeric text throws from Double.valueOf instead of
                // producing a field error.
                Double personsValue = Double.valueOf(mRecordValue.ACT_PERSONS);
                if (personsValue <= 0 | personsValue >= 100000000)
                {
                    Msg = GenericUtility.getString("People required must be an integer in a range of 1 to 99999999.");
                    showFieldError("ACT_PERSONS", Msg);
                    return false;
                }
            }

            if (mRecordValue.ACT_EST == null) { Msg = GenericUtility.getString("Please enter data."); showFieldError("ACT_EST", Msg); b = false; }
            else {
                // The allowed estimate range is 0 inclusive up to 1e10 exclusive, so 0 and
                // 9999999999.99 pass while -1 and 10000000000 fail.
                Double estimatedHourValue = Double.valueOf(mRecordValue.ACT_EST);
                if (estimatedHourValue < 0 | (Double.valueOf(estimatedHourValue)) >= 10000000000.00)
                {
                    Msg = GenericUtility.getString("Estimated Hours must be in a range of 0 to 9999999999.99");
                    showFieldError("ACT_EST", Msg);
                    b = false;
                }
                else if (mRecordValue.ACT_START == null) { Msg = GenericUtility.getString("Please enter data."); showFieldError("ACT_START", Msg); b = false; }
                else if (mRecordValue.ACT_END == null) { Msg = GenericUtility.getString("Please enter data."); showFieldError("ACT_END", Msg); b = false; }
                else
                {
                    // User defined field validation runs only when the screen has user fields and
                    // the record carries at least one additional field.
                    if (this.mScreenConfig.userFields != null && mRecordValue.additionalFields != null && mRecordValue.additionalFields.size() > 0)
                    {
                        HashMap<String, Object> userInfo = new HashMap<String, Object>();

                        List<UserDefinedFields.UDF> udf = this.setListUDFData();

                        String strMsg = this.mScreenConfig.userFields.validateUDFFields(udf, mRecordValue);

                        if (!GenericUtility.isStringBlank(strMsg))
                        {
                            userInfo.put("MSG", strMsg);
                            notify(userInfo, NotificationType.ShowMsg);

                            return false;
                        }
                    }

                    // When every check above passes, the result of the base class required-field
                    // check becomes the answer.
                    b = super.validateInputForRequiredFields();
                }
            }
        }

        return b;

    }

    /**
     * Returns true exactly when a task code is set.
     */
    public Boolean disableTaskInstructionPopupMenu()
    {
        return !GenericUtility.isStringBlank(mRecordValue.ACT_TASK);
    }

    /**
     * Returns true when the session work order has a non-blank EVT_PPM value.
     */
    public Boolean disablePMCommentPopupMenu()
    {
        return !GenericUtility.isStringBlank( SessionData.getInstance().getR5Events().EVT_PPM);
    }

    public Boolean disableInspectionTasksPopupMenu()
    {
		// When the 11.0 feature is enabled the result is always false. Otherwise
		// HAS_CHECKLIST_ITEMS is parsed from the session record, where a missing value gives
		// false.
		if(GenericUtility.enableFeatureForVersion("11.0"))
			return false;

		else
			 return Boolean.valueOf((String)SessionData.getInstance().getR5Activities().additionalFields.get("HAS_CHECKLIST_ITEMS"));
    }

    public Boolean getCheckListUpdated()
    {
        // Reads the session record rather than mRecordValue; both are the same object after a
        // fetch, because QueryOnComplete stores the fetched record in the session.
        return Boolean.valueOf((String)SessionData.getInstance().getR5Activities().additionalFields.get("ACTIVITY_HAS_CHECKLISTITEMS_UPDATED"));
    }

    /**
     * Save entry point for an existing activity. When a filled checklist exists and the task
     * changed since the last save, it asks first, and only "Yes" saves, with ACT_CONFIRMDELETE set
     * to "true". "No" leaves checklistDeleteConfirmed set, so the next save asks again. With no
     * conflict it clears the flag and saves at once.
     */
    public void getTaskUpdated()
    {
        hasChecklistUpdated = getCheckListUpdated();

        if (hasChecklistUpdated && checklistDeleteConfirmed)
        {
            // The dialog uses Utility.currentActivity as its context and cannot be dismissed
            // without choosing a button.
            AlertDialog.Builder builder = new AlertDialog.Builder(Utility.currentActivity);

            String title = GenericUtility.getString("EAM Mobile");
            builder.setTitle(title);

            String msg = GenericUtility.getString("Filled in checklist for this activity will be deleted. Continue?");
            builder.setMessage(msg);
            builder.setCancelable(false);

            builder.setPositiveButton(GenericUtility.getString("Yes"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The confirmation is stored on the record before updateActivity, so the saved
                    // record carries it.
                    mRecordValue.ACT_CONFIRMDELETE = String.valueOf(true);
                    checklistDeleteConfirmed = false;

                    updateActivity();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(GenericUtility.getString("No"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Cancel button
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }
        else
        {
            checklistDeleteConfirmed = false;
            updateActivity();
        }

    }

    public void getActivities()
    {
    	// The progress indicator shown here is hidden at the top of QueryOnComplete, whatever the
    	// response.
    	Utility.currentActivity.showHideProgress(true);
        Query query = new Query();
        
        String woNumber = Utility.getSession().getR5Events().EVT_CODE;
        
        QueryParameters parameters = new QueryParameters();
        parameters.addOptionalParameter("param.jobnum", woNumber, "TEXT");
        
        query.delegate = this;
        // The result arrives in QueryOnComplete under WCJOBS_ACT_IPAD, replaces activityGridData
        // and raises ShowActivities.
        query.getGrid("WCJOBS_ACT_IPAD", "", GridQueryType.GridQueryTypeList, 500, 1, parameters, "3276");
    }
    
    /**
     * Column 1 of the chosen row must hold the activity code, which is where buildChildListView
     * places it. The code is stored in the session so getActivity() can read it back.
     */
    public void getActivity(int position) {
    	setPosition(position);
       	String vActCode =  activityGridData.fieldValues.get(position)[1];
        mSession.activitySelected =  vActCode;
        getActivity();
        
    }
    
    /**
     * Fetches the activity named by the session's activitySelected for the session work order. The
     * R5ACTIVITIES response replaces mRecordValue in QueryOnComplete.
     */
    public void getActivity()
    {
        Query query = new Query();
        
        String woNumber = Utility.getSession().getR5Events().EVT_CODE;        
        String actNumber = Utility.getSession().activitySelected;
  
        QueryParameters parameters = new QueryParameters();
        parameters.addField("JOBNUM", woNumber);
        parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        parameters.addField("ACTIVITYCODE", actNumber);
        
        query.delegate = this;
        query.getModel("R5ACTIVITIES", parameters);
    }
    
    /**
     * The event code is stored on the record before the request, so the defaults in the response
     * fill in an activity already tied to this work order.
     */
    public void getDefaultActivity()
    {
    	Utility.currentActivity.showHideProgress(true);
        Query query = new Query();

        String woNumber = Utility.getSession().getR5Events().EVT_CODE;
        this.mRecordValue.ACT_EVENT = woNumber;
        
        QueryParameters parameters = new QueryParameters();
        parameters.addField("JOBNUM", woNumber);
        parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        
        query.delegate = this;
        query.runRequest("GetActivityDefault", parameters);
    }    

    /**
     * activitySelected is set from the record's own code, so a later getActivity() fetches the
     * newly added activity. Level display values are converted to upload columns before addModel
     * sends the record.
     */
    public void addActivity()
    {
    	Utility.currentActivity.showHideProgress(true);
        Query query = new Query();

        String woNumber = Utility.getSession().getR5Events().EVT_CODE;
        
        this.mRecordValue.ACT_EVENT = woNumber;
        this.mRecordValue.ACT_EVENTORG = GenericUtility.getSessionData().getLogInUser().getLoginOrg();
        
        mSession.activitySelected = mRecordValue.ACT_ACT;
        
        query.delegate = this;
        
        if(!GenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)){
	        updateVMRSCodeXMLPathVarToServer(mRecordValue);
        }
        
        query.addModel(this.mRecordValue);
    }

    /**
     * Same level conversion as addActivity, then the whole record is sent with updateModel. It is
     * reached from getTaskUpdated once any checklist prompt is settled.
     */
    public void updateActivity()
    {
    	Utility.currentActivity.showHideProgress(true);
        Query query = new Query();
        query.delegate = this;       
      
        if(!GenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)) {
			updateVMRSCodeXMLPathVarToServer(mRecordValue);	
		}
        
        query.updateModel(this.mRecordValue);       
    }   
    
    // VMRS code 
    public void updateVMRSCodeXMLPathVarToServer(R5ACTIVITIES mRecordValue) {
    	// Works on this.mRecordValue; both callers pass that same record. Which upload columns are
    	// filled depends on which display levels are set: system and assembly only fill the _NN_C2
    	// pair, system alone fills _NN_C3, and all three fill the plain columns. Each case clears
    	// the columns of the other cases. Any other combination, such as system and component
    	// without assembly, changes nothing.
    	if(!GenericUtility.isStringBlank(this.mRecordValue.ACT_SYSLEVEL_DISP) && !GenericUtility.isStringBlank(this.mRecordValue.ACT_ASMLEVEL_DISP) && GenericUtility.isStringBlank(this.mRecordValue.ACT_COMPLEVEL_DISP)) {
        	this.mRecordValue.ACT_SYSLEVEL_NN_C2 = this.mRecordValue.ACT_SYSLEVEL_DISP;
        	this.mRecordValue.ACT_ASMLEVEL_NN_C2 = this.mRecordValue.ACT_ASMLEVEL_DISP;
        	this.mRecordValue.ACT_SYSLEVEL_NN_C3 = null;
        	this.mRecordValue.ACT_SYSLEVEL = null;
        	this.mRecordValue.ACT_ASMLEVEL = null;
        	this.mRecordValue.ACT_COMPLEVEL = null;
        } else if(!GenericUtility.isStringBlank(this.mRecordValue.ACT_SYSLEVEL_DISP) && GenericUtility.isStringBlank(this.mRecordValue.ACT_ASMLEVEL_DISP) && GenericUtility.isStringBlank(this.mRecordValue.ACT_COMPLEVEL_DISP)) {
        	this.mRecordValue.ACT_SYSLEVEL_NN_C3 = this.mRecordValue.ACT_SYSLEVEL_DISP;
        	this.mRecordValue.ACT_SYSLEVEL_NN_C2 = null;
        	this.mRecordValue.ACT_ASMLEVEL_NN_C2 = null;
        	this.mRecordValue.ACT_SYSLEVEL = null;
        	this.mRecordValue.ACT_ASMLEVEL = null;
        	this.mRecordValue.ACT_COMPLEVEL = null;
        } else if(!GenericUtility.isStringBlank(this.mRecordValue.ACT_SYSLEVEL_DISP) && !GenericUtility.isStringBlank(this.mRecordValue.ACT_ASMLEVEL_DISP) && !GenericUtility.isStringBlank(this.mRecordValue.ACT_COMPLEVEL_DISP)) {
        	this.mRecordValue.ACT_SYSLEVEL = this.mRecordValue.ACT_SYSLEVEL_DISP;
        	this.mRecordValue.ACT_ASMLEVEL = this.mRecordValue.ACT_ASMLEVEL_DISP;
        	this.mRecordValue.ACT_COMPLEVEL = this.mRecordValue.ACT_COMPLEVEL_DISP;
        	this.mRecordValue.ACT_SYSLEVEL_NN_C3 = null;
        	this.mRecordValue.ACT_SYSLEVEL_NN_C2 = null;
        	this.mRecordValue.ACT_ASMLEVEL_NN_C2 = null;
        }
	}

    public void deleteActivity()
    {
    	Utility.currentActivity.showHideProgress(true);
        Query query = new Query();
        query.delegate = this;
        query.removeModel(this.mRecordValue);
    }

    /**
     * Hides progress first, then routes success by request type and, for reads, by entity name.
     * Failures are reported only when a fault is present.
     */
    public void QueryOnComplete(QueryResponse response)
    {	
    	Utility.currentActivity.showHideProgress(false);
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess)
        {
            HashMap<String, Object> userInfo;

            if (response.requestType == QueryRequestType.QueryRequestTypeAdd)
            {
                if (response.entityName.equals("R5ACTIVITIES"))
                {
                    userInfo = (HashMap<String, Object>) response.data.get(0);
                    notify(userInfo, NotificationType.AddActivity);
                }

            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeSync)
            {
                if (response.entityName.equals("R5ACTIVITIES"))
                {
                    userInfo = (HashMap<String, Object>) response.data.get(0);
                    getPosition();
                    notify(userInfo, NotificationType.SyncActivity);
                }
            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeDelete)
            {
                userInfo = (HashMap<String, Object>) response.data.get(0);
                this.notify(userInfo, NotificationType.DeleteActivitySuccessful);
                
                this.refreshRecordView();
            }
            else
            {
            	
                if (response.entityName.equals("R5ACTIVITIES"))
                {
                    // The fetched record replaces the current one and is normalised for the screen
                    // before being stored in the session.
                    this.mRecordValue = (R5ACTIVITIES)response.data.get(0);
                    
                    // Upload level columns are turned back into display values only when at least
                    // one level column is set.
                    if (!GenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_NN_C3) || !GenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_NN_C2) || !GenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL) || !GenericUtility.isStringBlank(mRecordValue.ACT_SYSLEVEL_DISP)) {
                     	setVMRSCodeXMLPathForDisplay(mRecordValue);
                     }
                    String act_Completed = mRecordValue.ACT_COMPLETED;
                    // "+" and "true" become "true"; anything else, including null, becomes
                    // "false".
                    if ((null != act_Completed) && (act_Completed.equals("+") || act_Completed.equals("true")))
                    	mRecordValue.ACT_COMPLETED = String.valueOf(true);
					else
						mRecordValue.ACT_COMPLETED = String.valueOf(false);
                    
					String act_Warranty = mRecordValue.ACT_WARRANTY;
					// A true warranty also marks the warranty as decided, so level edits will not
					// query it again. A false value leaves isWarrantyChecked as it was.
					if ((null != act_Warranty) && (act_Warranty.equals("+") || act_Warranty.equals("true"))) {
						mRecordValue.ACT_WARRANTY = String.valueOf(true);
						isWarrantyChecked = true;
					} else
						mRecordValue.ACT_WARRANTY = String.valueOf(false);
                    
                    // A null estimate or any value equal to zero, such as "0.00", is stored as
                    // "0"; other values are kept as received.
                    Double ACT_EST = 0.0;
                    if (mRecordValue.ACT_EST != null)
						ACT_EST = Double.valueOf(mRecordValue.ACT_EST);
                    if (ACT_EST.equals(0.0))
						mRecordValue.ACT_EST = "0";
					//if linear reference response contains data.
					if (mRecordValue.LINEARREFUOM != null) {
						hideLASection(false);
					} else {
						hideLASection(true);
					}

                    // The point strings are rebuilt from the numeric upload values only when both
                    // ends are present.
                    if (mRecordValue.ACT_FROMPOINT_UPLOAD != null && mRecordValue.ACT_TOPOINT_UPLOAD != null)
                    {
                    	mRecordValue.ACT_FROMPOINT = mRecordValue.ACT_FROMPOINT_UPLOAD.toString();
                    	mRecordValue.ACT_TOPOINT = mRecordValue.ACT_TOPOINT_UPLOAD.toString();
                    }
                    
					SessionData.getInstance().setR5Activities(mRecordValue);

                    if (mRecordValue.additionalFields != null && mRecordValue.additionalFields.size()>0)
                    {
                        
						// A blank value gives true, "true" gives true, and "false" gives false.
						mbJTAuthReadOnly = GenericUtility.isStringBlank(
								(String) mRecordValue.additionalFields
										.get("WORKORDEREXT_JTAUTH_CAN_UPDATE"))
								|| Boolean.valueOf((String) mRecordValue.additionalFields
										.get("WORKORDEREXT_JTAUTH_CAN_UPDATE"));  	

                    	// Boolean.valueOf yields true only for "true" in any case; a missing or
                    	// other value gives false.
                    	mbDepartmentSecurityReadOnly = Boolean.valueOf((String)mRecordValue.additionalFields.get("WORKORDEREXT_HAS_DEPARTMENT_SECURITY"));
                    	mbIsWorkRequest = Boolean.valueOf((String)mRecordValue.additionalFields.get("WORKORDEREXT_IS_WORKREQUEST"));
                    	mbIsWorkOrderCompleted = Boolean.valueOf((String)mRecordValue.additionalFields.get("WORKORDEREXT_IS_COMPLETED"));
                    }

                    // The description comes from the list row at the selected position and is an
                    // empty string when no list grid or value is available.
                    mRecordValue.ACT_TASK_DESC = getGridDataFieldValue("ACT_TASK_DESC");
                    
                    this.notify(null, NotificationType.GetActivity);
                }
                else if (response.entityName.equals("GetActivityDefault"))
                {
                    // Code, start and end are overwritten only when the response has them, while
                    // persons and completed are always assigned and may become null.
                    HashMap<String, Object> getDefaultActivity = (HashMap<String, Object>) response.data.get(0);
                    
                    String activity = (String)getDefaultActivity.get("ACTIVITYDEFAULT_ACTIVITYCODE");
                    if(activity != null){
                    	this.mRecordValue.ACT_ACT = (String)getDefaultActivity.get("ACTIVITYDEFAULT_ACTIVITYCODE");
                    }
                    if(getDefaultActivity.get("ACTIVITYDEFAULT_ACTIVITYSTARTDATE")!= null){
                    	this.mRecordValue.ACT_START = (Date)getDefaultActivity.get("ACTIVITYDEFAULT_ACTIVITYSTARTDATE");
                    }
                    if(getDefaultActivity.get("ACTIVITYDEFAULT_ACTIVITYENDDATE")!= null){
                    	this.mRecordValue.ACT_END = (Date)getDefaultActivity.get("ACTIVITYDEFAULT_ACTIVITYENDDATE");
                    }
                    this.mRecordValue.ACT_PERSONS = (String)getDefaultActivity.get("ACTIVITYDEFAULT_PERSONS");
                    this.mRecordValue.ACT_COMPLETED = (String)getDefaultActivity.get("ACTIVITYDEFAULT_COMPLETED");
                    
					String act_Warranty = (String) getDefaultActivity
							.get("ACTIVITYDEFAULT_WARRANTY");
					// A missing warranty makes equals throw, and the catch stores "-" and clears
					// the flag. Unlike a fetched record, a default that is not true resets
					// isWarrantyChecked to false.
					try {
						if (act_Warranty.equals("+")
								|| act_Warranty.equals("true")) {
							mRecordValue.ACT_WARRANTY = String.valueOf(true);
							isWarrantyChecked = true;
						} else
							mRecordValue.ACT_WARRANTY = String.valueOf(false);
						
						this.isWarrantyChecked = mRecordValue.ACT_WARRANTY.equals("true");
					} catch (Exception e) {

						mRecordValue.ACT_WARRANTY = "-";
						this.isWarrantyChecked = false;
					}					
                    
                    this.mRecordValue.ACT_HEADER_OBJECT = (String)getDefaultActivity.get("ACTIVITYDEFAULT_HEADER_OBJECT");                  
                    this.mRecordValue.ACT_HEADER_OBJECT_ORG  = (String)getDefaultActivity.get("ACTIVITYDEFAULT_HEADER_OBJECT_ORG");
                    String LINEARREFUOM = (String)getDefaultActivity.get("ACTIVITYDEFAULT_LINEARREFUOM");
					if (LINEARREFUOM != null) {
						mRecordValue.LINEARREFUOM = LINEARREFUOM;
						hideLASection(false);
					} else {
						hideLASection(true);
					}

					SessionData.getInstance().setR5Activities(mRecordValue);
					// The same JTAUTH rule as for a fetched record: blank or "true" gives true.
					mbJTAuthReadOnly = GenericUtility.isStringBlank((String) getDefaultActivity
							.get("WORKORDEREXT_JTAUTH_CAN_UPDATE"))
							|| Boolean.valueOf((String)getDefaultActivity.get("WORKORDEREXT_JTAUTH_CAN_UPDATE"));
                    mbDepartmentSecurityReadOnly = Boolean.valueOf((String)getDefaultActivity.get("WORKORDEREXT_HAS_DEPARTMENT_SECURITY"));
                    mbIsWorkRequest = Boolean.valueOf((String)getDefaultActivity.get("WORKORDEREXT_IS_WORKREQUEST"));
                    mbIsWorkOrderCompleted = Boolean.valueOf((String)getDefaultActivity.get("WORKORDEREXT_IS_COMPLETED"));

                    // After the defaults, both point groups are cleared, so a new activity starts
                    // without a linear range even if the header object has one.
                    assignDefaultValues();
                    setDefaultLinearAssetSection();
                    this.notify(null, NotificationType.GetDefaultActivity);
                    this.refreshRecordView();
                }
                else if (response.entityName.equals("GetActivityWarranty"))
                {
                	// Acts only when the server says "true" and the user has not set the warranty.
                	// Listeners are notified before ACT_WARRANTY changes, then the view is
                	// refreshed and an alert shown.
                	HashMap<String, Object> respHash = (HashMap<String, Object>) response.data.get(0);
					String activity = (String) respHash.get("WARRANTY");
					
					if(activity != null && activity.equals("true") && isWarrantyChecked == false){  
							this.notify(null, NotificationType.GetActivityWarranty);
							this.mRecordValue.ACT_WARRANTY = String.valueOf(true);
							this.refreshRecordView();
							
							Utility.currentActivity.showAlertBox(GenericUtility.getString("This Equipment is under warranty."));
					}
                }
                else if(response.entityName.equals("WCJOBS_ACT_IPAD")){
                	activityGridData = response.gridData;       	
                    this.notify(null, NotificationType.ShowActivities);
                }
            }
        }
        else
        {
            // A failure whose fault references a user defined field has its field label swapped
            // for the configured label, found by upper-casing the reference, before the fault is
            // passed on with Failure.
            if (response != null && response.fault != null)
            {
            	String vFieldreference = response.getFieldReference();
				if (vFieldreference != null && response.isUserDefinedField()) {
					UserDefinedFields.UDF vUDFData = this.setUDFData(vFieldreference.toUpperCase());
					if (vUDFData != null) {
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
     * Hides or shows the linear reference section and all six from and to point fields together.
     */
    private void hideLASection(Boolean isHidden) {

		setSectionHidden(LASecName, isHidden);
		setFieldHidden("ACT_FROMPOINT", isHidden);
		setFieldHidden("ACT_FROMREFDESC", isHidden);
		setFieldHidden("ACT_FROMGEOREF", isHidden);
		setFieldHidden("ACT_TOPOINT", isHidden);
		setFieldHidden("ACT_TOREFDESC", isHidden);
		setFieldHidden("ACT_TOGEOREF", isHidden);
	}  
    /**
     * Clears both point groups, including the numeric upload values, then refreshes.
     */
    private void setDefaultLinearAssetSection() 
    {
        mRecordValue.ACT_FROMPOINT = null;
        mRecordValue.ACT_FROMPOINT_UPLOAD = null;
        mRecordValue.ACT_FROMREFDESC = null;
        mRecordValue.ACT_FROMGEOREF = null;
        mRecordValue.ACT_TOPOINT = null;
        mRecordValue.ACT_TOPOINT_UPLOAD = null;
        mRecordValue.ACT_TOREFDESC = null;
        mRecordValue.ACT_TOGEOREF = null;

        this.refreshRecordView();
	}
    /**
     * Both point description fields show the record's linear reference unit.
     */
    @Override
	public HashMap<String, String> getSpecialFieldMap() {
		HashMap<String, String> fieldMap = new HashMap<String, String>();
		fieldMap.put("ACT_FROMPOINT_DESC", mRecordValue.LINEARREFUOM);
		fieldMap.put("ACT_TOPOINT_DESC", mRecordValue.LINEARREFUOM);
		return fieldMap;
	}
    
    public void setVMRSCodeXMLPathForDisplay(R5ACTIVITIES mRecordValue) {
    	// Reverse of updateVMRSCodeXMLPathVarToServer: the two-level pair is checked first, then
    	// system level alone, then all three plain columns. These checks read the _N_C2 and _N_C3
    	// columns for the lower levels. After copying into the display fields, each case clears
    	// the source upload columns, so a save always recomputes them from the display values.
    	if(!GenericUtility.isStringBlank(this.mRecordValue.ACT_SYSLEVEL_NN_C2) && !GenericUtility.isStringBlank(this.mRecordValue.ACT_ASMLEVEL_NN_C2) && GenericUtility.isStringBlank(this.mRecordValue.ACT_COMPLEVEL_N_C2)) {
    		this.mRecordValue.ACT_SYSLEVEL_DISP = this.mRecordValue.ACT_SYSLEVEL_NN_C2;
    		this.mRecordValue.ACT_ASMLEVEL_DISP = this.mRecordValue.ACT_ASMLEVEL_NN_C2;
    		this.mRecordValue.ACT_SYSLEVEL_NN_C2 = null;
    		this.mRecordValue.ACT_ASMLEVEL_NN_C2 = null;
        } else if(!GenericUtility.isStringBlank(this.mRecordValue.ACT_SYSLEVEL_NN_C3) && GenericUtility.isStringBlank(this.mRecordValue.ACT_ASMLEVEL_N_C3) && GenericUtility.isStringBlank(this.mRecordValue.ACT_COMPLEVEL_N_C3)) {
    		this.mRecordValue.ACT_SYSLEVEL_DISP = this.mRecordValue.ACT_SYSLEVEL_NN_C3;
    		this.mRecordValue.ACT_SYSLEVEL_NN_C3 = null;
        } else if(!GenericUtility.isStringBlank(this.mRecordValue.ACT_SYSLEVEL) && !GenericUtility.isStringBlank(this.mRecordValue.ACT_ASMLEVEL) && !GenericUtility.isStringBlank(this.mRecordValue.ACT_COMPLEVEL)) {
    		this.mRecordValue.ACT_SYSLEVEL_DISP = this.mRecordValue.ACT_SYSLEVEL;
    		this.mRecordValue.ACT_ASMLEVEL_DISP = this.mRecordValue.ACT_ASMLEVEL;
    		this.mRecordValue.ACT_COMPLEVEL_DISP = this.mRecordValue.ACT_COMPLEVEL;
    		this.mRecordValue.ACT_SYSLEVEL = null;
        	this.mRecordValue.ACT_ASMLEVEL = null;
        	this.mRecordValue.ACT_COMPLEVEL = null;
        }
   }
    
    /**
     * Sets the four localised labels and replaces activityGridData with a grid reduced to the
     * LIST_* columns of the given grid.
     */
    public void BuildActivityList(GridData grdData)
    {
    	if(activityGridData == null)
    	{
    		activityGridData = new GridData();
    	}
    	
    	String lblActivity = GenericUtility.getString("Activity");
    	String lblTrade = GenericUtility.getString("Trade");
    	String lblStartDate = GenericUtility.getString("Start Date");
    	String lblMatList = GenericUtility.getString("Mat List");
    	fieldLables = new String[]{lblActivity,lblTrade,lblStartDate,lblMatList};
    	
    	// Construct grid data of only those fields required for the activity list report.
    	String[] fieldName = new String[]{LIST_ACTIVITY, LIST_TRADE, LIST_STARTDATE, LIST_MATLCODE};
    	activityGridData = grdData.reBuildGridForChildListView(fieldName);        
    }
    
    /**
     * Clears the editable fields, the level display values and every additional field. ACT_EVENT,
     * ACT_EVENTORG, the point fields and the level upload columns are not touched.
     */
    public void resetRecord()
    {
    	mRecordValue.ACT_ACT = null;
    	mRecordValue.ACT_NOTE = null;
    	mRecordValue.ACT_TRADE = null;
    	mRecordValue.ACT_PERSONS = null;
    	mRecordValue.ACT_EST = null;
    	mRecordValue.ACT_START = null;
    	mRecordValue.ACT_END = null;
    	mRecordValue.ACT_TASK = null;      	
    	mRecordValue.ACT_TASKORG = null;
	    mRecordValue.ACT_TASKREV = null;
	    mRecordValue.ACT_MATLIST = null;
	    mRecordValue.ACT_MATLISTREV = null;
	    mRecordValue.ACT_COMPLETED = null;
	    mRecordValue.ACT_CONFIRMDELETE = null;
	    mRecordValue.ACT_DURATION = null;

	    mRecordValue.ACT_SYSLEVEL_DISP = null;
	    mRecordValue.ACT_ASMLEVEL_DISP = null;
	    mRecordValue.ACT_COMPLEVEL_DISP = null;
    	mRecordValue.ACT_COMPLOCATION = null;
    	mRecordValue.ACT_RPC = null;
    	mRecordValue.ACT_WAP = null;
    	mRecordValue.ACT_TPF = null;
    	mRecordValue.ACT_MANUFACT = null;
    	mRecordValue.ACT_WARRANTY = null;

        mRecordValue.additionalFields.clear();
    }
    
    /**
     * Passing true makes event, activity, trade, persons and estimate required and the listed
     * fields editable; passing false reverses both. The task is never required. In disconnected
     * mode the material list is always read-only, and an activity that already has a code keeps
     * that code read-only and not required.
     */
    public void enableFields(boolean setReadOnly)
    {
    	setFieldRequired(ACT_EVENT, setReadOnly);
	    setFieldRequired(ACT_ACT, setReadOnly);
	    setFieldRequired(ACT_TRADE, setReadOnly);
	    setFieldRequired(ACT_TASK, false);
	    setFieldRequired(ACT_PERSONS, setReadOnly);
	    setFieldRequired(ACT_EST, setReadOnly);
	    
	    if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
	      setFieldReadonly(ACT_MATLIST, true);
	    else
	      setFieldReadonly(ACT_MATLIST, setReadOnly == false);
	    setFieldReadonly(ACT_TRADE, setReadOnly == false);
	    setFieldReadonly(ACT_PERSONS, setReadOnly == false);
	    setFieldReadonly(ACT_NOTE, setReadOnly == false);
	    setFieldReadonly(ACT_EST, setReadOnly == false);
	    setFieldReadonly(ACT_TASK, setReadOnly == false);
	    setFieldReadonly(ACT_START, setReadOnly == false);
	    setFieldReadonly(ACT_END, setReadOnly == false);
	    setFieldReadonly(ACT_COMPLETED, setReadOnly == false);
	      
	    if(mRecordValue.ACT_ACT != null)
	      {
	    	this.setFieldRequired(ACT_ACT, false );
	        this.setFieldReadonly(ACT_ACT, true );
	      }
	    
	    this.enableDisableUDFFields(!setReadOnly);
    }
    public void getStartTime()
    {
        DBManager db = new DBManager();
        // Loads the first row of the timer table into the boo fields. An empty table leaves them
        // and isWOActStarted unchanged.
        GridData grdData = db.getData("select BOO_EVENT, BOO_ACT, datetime(BOO_START) as BOO_START from R5ACTIVITYSTARTTIME");
        if (grdData.fieldValues.size() != 0)
        {
            booEvent = grdData.getFieldAsString("BOO_EVENT",0);
            booAct = grdData.getFieldAsString("BOO_ACT",0);
            booStartDate = grdData.getFieldAsDate("BOO_START",0);
            isWOActStarted = true;
       }
    }
    /**
     * Checks wether activity timer has been started for specified 
     * work order activity.
     */
    public Boolean isWorkOrderActivityStarted(String pWorkOrder, String pActivity) {
    	Boolean vReturnValue = Boolean.FALSE;
    	
        DBManager db = new DBManager();
        // The values are quote-doubled before going into the literals. Any matching row counts as
        // started.
        GridData grdData = db.getData(String.format("select BOO_EVENT, BOO_ACT, datetime(BOO_START) as BOO_START from R5ACTIVITYSTARTTIME WHERE BOO_EVENT = '%s' AND BOO_ACT = '%s'", escapeSqlValue(pWorkOrder), escapeSqlValue(pActivity)));
        if (grdData.fieldValues.size() != 0){
        	vReturnValue = Boolean.TRUE;
        }
        return vReturnValue;
    }
    /**
     * Checks whether activity has book labour present
     */
    private Boolean isWorkOrderActivityHasBookLabor(String pWorkOrder, String pActivity) {
    	Boolean vReturnValue = Boolean.FALSE;
    	// Only the activity code is used for the lookup. The map holds what the last
    	// buildChildListView read; only "+" gives true, and a missing entry gives false.
    	String hasBookedLabor = mActivityHasBookedLabor.get(pActivity);
    	if("+".equals(hasBookedLabor)){
    		vReturnValue = Boolean.TRUE;
    	}
        return vReturnValue;
    }
    /**
     * Allows one timer row: the current activity is inserted only when the table is empty. If a
     * row already exists, nothing is inserted and its start is parsed into booStartDate, which
     * works because the yyyy-MM-dd HH:mm:ss pattern matches the datetime() text. isWOActStarted
     * ends true in that case and false after a fresh insert.
     */
    @SuppressLint("SimpleDateFormat")
	public void insertStartTime()
    {
    	
    	DBManager db = new DBManager();
        GridData grdData = db.getData("select datetime(BOO_START) as BOO_START from R5ACTIVITYSTARTTIME");
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currDate = sdf.format(GenericUtility.currentOrgDate());
        
        String sqlInsert = String.format("insert into R5ACTIVITYSTARTTIME values('%s', '%s', datetime('%s'))", escapeSqlValue(mRecordValue.ACT_EVENT), escapeSqlValue(mRecordValue.ACT_ACT), currDate);
        
        if (grdData.fieldValues.size() == 0)
        {
            db.executeNonQuery(sqlInsert);
            
            isWOActStarted = false;
            booAct = mRecordValue.ACT_ACT;
        }
        else
        {
            String[] ss = grdData.fieldValues.get(0);
			try {
				booStartDate=sdf.parse(ss[0]);
			} catch (ParseException e) {
                Logger.printStackTrace(e);
			}
			isWOActStarted = true;
        }
    }
    
    /**
     * Looks only at the first timer row. With cannotUpdate true it deletes that row only when it
     * belongs to the current record's event and activity; with false it deletes the row whatever
     * activity it belongs to.
     */
    public void deleteStartTime(Boolean cannotUpdate)
    {
        DBManager db = new DBManager();
        GridData grdData = db.getData("select datetime(BOO_START) as BOO_START,BOO_EVENT,BOO_ACT  from R5ACTIVITYSTARTTIME");
        if (grdData.fieldValues.size() != 0)
        {
            String bEvent = grdData.getFieldAsString("BOO_EVENT",0);
            String bAct = grdData.getFieldAsString("BOO_ACT",0);
            if(cannotUpdate && bEvent.equals(mRecordValue.ACT_EVENT) && bAct.equals(mRecordValue.ACT_ACT)) {
            	String sqlDelete = String.format("delete from R5ACTIVITYSTARTTIME where BOO_EVENT = '%s' and BOO_ACT = '%s'", escapeSqlValue(bEvent), escapeSqlValue(bAct));
                db.executeNonQuery(sqlDelete);
            }
            else if(cannotUpdate == false) {
            	String sqlDelete = String.format("delete from R5ACTIVITYSTARTTIME where BOO_EVENT = '%s' and BOO_ACT = '%s'", escapeSqlValue(bEvent), escapeSqlValue(bAct));
                db.executeNonQuery(sqlDelete);
            }         
        }
    }
    
    /**
     * Deletes every timer row matching the given work order and activity. No row matching is not
     * an error.
     */
    public void deleteStartTime(String wo, String act)
    {
        DBManager db = new DBManager();
		String sqlDelete = String.format(
				"delete from R5ACTIVITYSTARTTIME where BOO_EVENT = '%s' and BOO_ACT = '%s'",
				escapeSqlValue(wo), escapeSqlValue(act));
		db.executeNonQuery(sqlDelete);
	}

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlValue(String pValue) {
    	// Null is returned unchanged, so String.format writes the text "null" into the literal,
    	// and the condition then matches only a stored "null".
    	return pValue == null ? null : pValue.replace("'", "''");
    }
    
    /**
     * Returns the field names that will be displayed for each activity for 
     * the given configuration key.
     * 
     * @param pChildListViewConfigKey
     * @return ArrayList<String>
     */
    public static  ArrayList<String> getChildListViewFields (String pChildListViewConfigKey) {
    	// Stays null when the configuration JSON cannot be parsed. A failure partway through the
    	// loops returns the descriptors gathered so far.
    	ArrayList<String> vFieldNames = null;
    	
    	try {
    		JSONObject vJSONObject= new JSONObject(getChildListViewJSON(pChildListViewConfigKey)); 
    		JSONArray vHeaderFields = vJSONObject.getJSONArray("header"); 
    		JSONArray vDataFields = vJSONObject.getJSONArray("data"); 
    	
    		int vDataFieldsLength = vDataFields.length();
        	int vHeaderFieldsLength = vHeaderFields.length();
        	int vFieldNamesLength = vHeaderFieldsLength + vDataFieldsLength;
        	
        	int i;
        	vFieldNames = new ArrayList<String>(vFieldNamesLength);
        	for(i = 0; i < vHeaderFieldsLength; i++){
        		JSONObject vHeaderFieldJSONObject = vHeaderFields.getJSONObject(i);
        		// Each descriptor is kept as a JSON string with an IS_HEADER flag added. Header
        		// labels are left as configured, while data labels are translated only for ids
        		// starting with act_ in any case, so {"id":"ACT_TRADE","lbl":"Trade"} gets its
        		// label from GenericUtility.getString.
        		vHeaderFieldJSONObject.put("IS_HEADER", Boolean.TRUE);
        		vFieldNames.add(vHeaderFieldJSONObject.toString());
        	}
        	for (i = 0; i < vDataFields.length(); i++) {
    			JSONObject vDataFieldJSONObject = vDataFields.getJSONObject(i);
    			String vFieldId = vDataFieldJSONObject.optString("id");
    			String vLabel =  vDataFieldJSONObject.optString("lbl");
    			if(vFieldId.toLowerCase().startsWith("act_")){
    				vLabel = GenericUtility.getString(vLabel);
    			}
    			vDataFieldJSONObject.put("lbl", vLabel);
    			vDataFieldJSONObject.put("IS_HEADER", Boolean.FALSE);
    			vFieldNames.add(vDataFieldJSONObject.toString());
    		}
    	} catch (JSONException e) {
    		
    		e.printStackTrace();
    	}    	
    	return vFieldNames;
    }

    /**
     * Return JSON string for specified configuration key or JSON
     * retrieved from the file for specified configuration key.
     */
	public static String getChildListViewJSON(String pChildListViewConfigKey) {
		// The group's screen configuration wins, and the bundled file is read only when that
		// configuration is blank.
		String vStringJSON = ScreenConfig.getScreenConfigJSON(pChildListViewConfigKey, GenericUtility.getSessionData().getLogInUser().getGrp());
		if (GenericUtility.isStringBlank(vStringJSON)) {
			vStringJSON = JSONUtility.readJSONFromFile(String.format(XML_MAPPINGS_FILE_TEMPLATE, pChildListViewConfigKey));
		}
		return vStringJSON;
	}
       
    /**
     * Creates record direct view child list data from passed in grid data and 
     * field names.
     * 
     * @param pGridData
     * @param pFieldNames
     */
    public void buildChildListView(GridData pGridData,ArrayList<String> pFieldNames) {
    	// Builds one row per activity: column 0 is the title colour, column 1 the activity code,
    	// and each later column a JSON object with id, lbl, type, IS_HEADER and value. MOBACTCL is
    	// split on commas into colours, and when it is blank every colour is null. In that case
    	// the booked labour map, already cleared, stays empty.
    	String vMOBACTCL = GenericUtility.getInstallParameterValue("MOBACTCL");
    	String []vActColors;
    	if(!GenericUtility.isStringBlank(vMOBACTCL)) {
    		vActColors = vMOBACTCL.split(",");
    	}else{
    		vActColors = null;
    	}
    	JSONObject vFieldJSONObject = null; 
    	activityGridData = new GridData();
    	 List<String[]> vFieldValues = pGridData.fieldValues;    
    	mActivityHasBookedLabor.clear(); 
    	 ArrayList<String> vFieldNames = new ArrayList<String>();
    	 vFieldNames.add("ACT_TITLE_COLOR");
    	 vFieldNames.add("ACT_ID");
         
         if(vFieldValues != null && vFieldValues.size() > 0) {
        	 for(int i = 0; i < vFieldValues.size(); i++) {
        		 // Two extra slots hold the colour and the activity code ahead of the configured
        		 // fields.
        		 String[] fieldValues = new String[pFieldNames.size() + 2];
        		 String vTitleColor = null;
        		 String vActivityCode = pGridData.getFieldAsString("ACT_ACT",i);
        		 if(vActColors != null) {
        			 //Check whether Activity has book labour
        			 String vHasBookLabor =  pGridData.getFieldAsString("ACT_HASBOOKLABOR", i);
        			 if(vHasBookLabor==null){
        				 vHasBookLabor = "-";
        			 }
        			 mActivityHasBookedLabor.put(vActivityCode, vHasBookLabor);
        			 //Check whether Work Order Activity is completed
        			 String vIsActivityCompleted = pGridData.getFieldAsString("ACT_COMPLETED",i);
        			 //Check whether Work Order Activity Timer was started
        			 Boolean vIsActStarted = isWorkOrderActivityStarted(pGridData.getFieldAsString("ACT_EVENT",i), vActivityCode);
        			 vTitleColor = getActivityColor(vActColors, vHasBookLabor, vIsActivityCompleted, vIsActStarted);        			 
        		 }
        		 fieldValues[0] = vTitleColor;
        		 fieldValues[1] = vActivityCode;
        		 Iterator<String> vItr = pFieldNames.iterator();
        		 int j = 2;
        		 while(vItr.hasNext()){
        			 try {
        				 JSONObject vJSONObject = new JSONObject(vItr.next());
   					    String vFieldName = vJSONObject.getString("id");
   					    	//Collect field names from the first activity record
   					    if(i==0) {
   					    	vFieldNames.add(vFieldName);
   					    }
   					    String vFieldValue = pGridData.getFieldAsString(vFieldName, i);		
   						 vFieldJSONObject = new JSONObject();
   						vFieldJSONObject.put("id", vFieldName);
						vFieldJSONObject.put("lbl", vJSONObject.getString("lbl"));
						vFieldJSONObject.put("type", vJSONObject.getString("type"));
						vFieldJSONObject.put("IS_HEADER", vJSONObject.getBoolean("IS_HEADER"));
						vFieldJSONObject.put("value", vFieldValue);
						fieldValues[j] = vFieldJSONObject.toString();
   						
					    		 
				} catch (JSONException e) {
					e.printStackTrace();
				}        			 
        			 j++;
				}
        		 // fieldName is set only while handling row 0, so an empty input grid leaves a new
        		 // GridData without field names.
        		 if(i==0 && vFieldNames != null) {
        			 activityGridData.fieldName = vFieldNames.toArray(new String[vFieldNames.size()]);
	         	}
        		 activityGridData.fieldValues.add(fieldValues);	 
        	 }
         }  
    }
    
    /**
     * Get activity title color based on various activity properties and work 
     * order activity statuses.
     */
    private String getActivityColor(String[] vActColors, String vHasBookLabor, String vIsActivityCompleted, Boolean vIsWOActivityStarted) {
    	// Picks a colour by index: 0 when there is no booked labour, no timer and the activity is
    	// not completed; 2 when completed; 1 otherwise. For example, with MOBACTCL "red, green,
    	// blue" a completed activity gets "blue", trimmed of the space. Fewer than three colours
    	// makes indexes 1 or 2 throw.
    	String vTitleColor;
    	Boolean vIsWOActivityCompleted =  "+".equalsIgnoreCase(vIsActivityCompleted) || "true".equalsIgnoreCase(vIsActivityCompleted);
    	if("-".equalsIgnoreCase(vHasBookLabor) && !vIsWOActivityStarted  && !vIsWOActivityCompleted) {
    		vTitleColor = vActColors[0];    				 
		}else if(vIsWOActivityCompleted){
			vTitleColor = vActColors[2];
		}else{
			vTitleColor = vActColors[1];
		}
    	return vTitleColor.trim();
    }
    
    /**
     * Get activity title color of currently selected activity
     * 
     * @param pIsActivityStarted - input value whether work order activity started 
     */    
	public String getActivityTitleColor(Boolean pIsActivityStarted) {
		// Uses the given started value without querying the timer table.
		return getActivityTitleColor(pIsActivityStarted, Boolean.FALSE);
    }
	
	/**
	 * Get activity title color of currently selected activity 
	 * 
	 * @param pIsActivityStarted - input value whether work order activity started
	 * @param pIgnoreActivityStartedValue - flag which decides to ignore activity started value 
	 * 								passed from calling method and will check the work order activity 
	 * 								started value which is expensive operation. 
	 * 								When calling from activity list view this value must be true otherwise
	 * 								 must be false.
	 */
    public String getActivityTitleColor(Boolean pIsActivityStarted, Boolean pIgnoreActivityStartedValue) {
    	// Returns null when MOBACTCL is blank. Booked labour comes from the map filled by
    	// buildChildListView, and completion is normalised to "+" or "-". When
    	// pIgnoreActivityStartedValue is true the timer table is queried instead of using
    	// pIsActivityStarted.
    	String vMOBACTCL = GenericUtility.getInstallParameterValue("MOBACTCL");
    	String []vActColors;
    	if(!GenericUtility.isStringBlank(vMOBACTCL)){
    		vActColors = vMOBACTCL.split(",");
    	}else{
    		vActColors = null;
    	}
    	String vTitleColor = null;
    	if(vActColors != null) {
    		String vHasBookLabor;
    		if(isWorkOrderActivityHasBookLabor(mRecordValue.ACT_EVENT , mRecordValue.ACT_ACT)) {
    			vHasBookLabor = "+";
    		}else{
    			vHasBookLabor = "-";
    		}
    		String vIsActivityCompleted = mRecordValue.ACT_COMPLETED;
    		if (!"true".equalsIgnoreCase(vIsActivityCompleted) && !"+".equalsIgnoreCase(vIsActivityCompleted)) {
    			vIsActivityCompleted = "-";
    		} else {
    			vIsActivityCompleted = "+";
    		}    		
    		vTitleColor = getActivityColor(vActColors, vHasBookLabor, vIsActivityCompleted, 
    				pIgnoreActivityStartedValue ? isWorkOrderActivityStarted(mRecordValue.ACT_EVENT, mRecordValue.ACT_ACT) : pIsActivityStarted);
    	}
    	return vTitleColor;
    }
      
    /**
     * Prepare array of field values for record field in direct view child list screen.  
     */
    private String[] getChildListViewRecord(){
    	// Builds one row for the current record in the same layout as buildChildListView rows. An
    	// id such as act_udfchar01 becomes UDFCHAR01 and is read from additionalFields. Other ids
    	// are read by reflection from the public field of the same name, with a LEVEL suffix
    	// mapped to _DISP, so ACT_SYSLEVEL reads ACT_SYSLEVEL_DISP. An unknown field gives "".
    	String[] vReturnValue = new String[mChildListViewFields.size() + 2];
    	Iterator<String> vItr = mChildListViewFields.iterator();
    	vReturnValue[0] = getActivityTitleColor(Boolean.FALSE, Boolean.TRUE);
    	vReturnValue[1] = mRecordValue.ACT_ACT;
    	
    	int i = 2;
    	while(vItr.hasNext()){
    		try {
				JSONObject vJSONObject = new JSONObject(vItr.next());
				String vFieldName = vJSONObject.getString("id");
				String vFieldType = vJSONObject.getString("type");
				
				Object o;
				Boolean vIsUDFField = vFieldName.toLowerCase().startsWith("act_udf");
				if(vIsUDFField){
					// The id stored in the output is the shortened name, not the configured one.
					vFieldName =  vFieldName.split("_")[1].toUpperCase();
					o = mRecordValue.additionalFields.get(vFieldName);
				} else{
					if(vFieldName.endsWith("LEVEL")) {
						vFieldName = vFieldName+"_DISP";
					}
					Field vField;
					try {
						vField = mRecordValue.getClass().getField(vFieldName);
						o = vField.get(mRecordValue);
					} catch (NoSuchFieldException e) {
						o = "";
					}
				}
				String vStrFieldValue =  getFieldValue(o, vFieldType);
				JSONObject vFieldJSONObject = new JSONObject();
				vFieldJSONObject.put("id", vFieldName);
				vFieldJSONObject.put("lbl", vJSONObject.getString("lbl"));
				vFieldJSONObject.put("type", vFieldType);
				vFieldJSONObject.put("IS_HEADER", vJSONObject.getBoolean("IS_HEADER"));
				vFieldJSONObject.put("value", vStrFieldValue);
				vReturnValue[i] = vFieldJSONObject.toString();			
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
    		i++;
    	}
		return vReturnValue;    	
    }
    /**
     * Prepare specific field value for record field descriptor based on input type.  
     * 
     * @param pValue
     * @param pType
     */
    private String getFieldValue(Object pValue, String pType) {
		// Null stays null. A DATE value is formatted as yyyy-MM-dd HH:mm:ss.S, a Number is
		// rendered through its double value, so Integer 3 becomes "3.0", and Strings pass through.
		// Any other type, or a non-Date under DATE, makes the cast throw ClassCastException.
		String vReturnValue = null;
		if(pValue!=null) {
			if("DATE".equalsIgnoreCase(pType)){
				Date vDateValue = (Date) pValue;				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
				vReturnValue = sdf.format(vDateValue);				
			}else if("NUMBER".equalsIgnoreCase(pType) || "INT".equalsIgnoreCase(pType)){
				if(pValue instanceof Number) {
					Number vNumberValue = (Number) pValue;
					vReturnValue = String.valueOf(vNumberValue.doubleValue());
				} else if(pValue instanceof String) {
					
					vReturnValue = (String) pValue;
				}			
			}else{				
				vReturnValue = (String) pValue;					
			}
		}		
				
		return vReturnValue;
	}
    /**
     * Extract field value from grid data activity for given field name
     * and current selected position and return  
     * @param pFieldName
     */
    private String getGridDataFieldValue(String pFieldName) { 
    	String vStringJSON;
    	 if(activityGridData != null && activityGridData.fieldName != null) {
    		 // Cells in activityGridData built by buildChildListView are JSON objects, so the
    		 // value is pulled from the "value" key of the selected row's cell. A blank cell or no
    		 // grid gives "".
    		 vStringJSON = activityGridData.getFieldAsString(pFieldName, getPosition());
    	 } else {
    		 vStringJSON = null;
    	 }
    	String vReturnValue = "";
		try {
			if(!GenericUtility.isStringBlank(vStringJSON)) {
				vReturnValue = new JSONObject(vStringJSON).optString("value");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return vReturnValue;    	
    }
}
