/*
 * Loads, edits and saves the checklist items of one work order activity, and builds the pick lists
 * used while editing them. Server calls go through Query objects that name this controller as
 * delegate, so every reply lands in QueryOnComplete, which turns it into a NotificationType
 * notification. Loading runs getCheckListsDefault, then getCheckListItems, then
 * buildCheckListItems, and the built records are kept in itemCodes by code. A batch save sends one
 * update per record and counts the replies against itemCount, sorting them into updatedRecords and
 * faultRecords before one final notification. Finding lists read the local r5findings table
 * through DBManager, and LOV definitions are also stored in the session.
 */
package com.branerix.android.eam.transit.controller;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTCHECKLISTS;
import com.branerix.android.eam.common.model.R5CHECKLISTCREATEWO;
import com.branerix.android.eam.common.model.R5CHECKLISTPERFORM;
import com.branerix.android.eam.common.model.R5CHECKLISTREVIEW;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements QueryEventHandler so that each Query it starts can report back to QueryOnComplete on
 * this same instance; the fields below are the state those replies read and update.
 */
public class EnhancedCheckListDataController extends EAMBaseController implements QueryEventHandler {
    /**
     * Number of records in the current batch save, set by updateCheckList; a batch is finished
     * when transactionCompletetedCount reaches this value.
     */
    public int itemCount;
    /**
     * Counts every batch reply, success or failure alike, and is reset to 0 at the start of each
     * updateCheckList.
     */
    public int transactionCompletetedCount;
    /**
     * Record the controller currently works on: taken from the session at construction, replaced
     * by each record passed to updateSingleCheckList, and read by the finding and LOV methods.
     */
    public R5ACTCHECKLISTS mRecordValue = null;
    public List<R5ACTCHECKLISTS> changedRecords = null;
    public String taskDesc = null;
    public String woNum = null;
    /**
     * Maps ACK_CODE to the record built in buildCheckListItems; a batch save reply finds its
     * record here by CHECKLISTCODE, so records must be built before they are saved, and a later
     * load with the same code replaces the entry.
     */
    public HashMap<String, Object> itemCodes = null;
    /**
     * Holds the reply map of GetWorkOrderActivityCheckListDefault once it arrives; it is also the
     * payload of GetDefaultCheckListSuccess.
     */
    public HashMap<String,Object> headerData = null;
    /**
     * When true, a non-empty WCJACK_IPAD reply only reports Items "1" and does not build records;
     * an empty reply sets it back to false.
     */
    public Boolean isSynced=false;

    private DBManager dbQueryHandler = null;
	private HashMap<String, Object> resultDataList = null;
	/**
	 * Chooses the reply branch for R5ACTCHECKLISTS and GetWorkOrderActivityCheckListDefault; it is
	 * set by every updateSingleCheckList call, so a batch leaves it false.
	 */
	private Boolean mIsSingleChecklistSave = false;

    public String activity;

    //access to the checklist
    private Boolean mbJTAuthReadOnly;
    private Boolean mbDepartmentSecurityReadOnly;
    private Boolean mbIsWorkRequest;
    private Boolean mbIsWorkOrderCompleted;

    /**
     * Batch records whose save failed, each carrying the server fault in ACK_ERRORMESSAGE; a new
     * list is made for each batch.
     */
    public List<R5ACTCHECKLISTS> faultRecords;
    /**
     * Batch records whose save succeeded, with ACK_RECORDID already advanced; a new list is made
     * for each batch.
     */
    public List<R5ACTCHECKLISTS> updatedRecords;

    /**
     * Shares one checklist record with the session: an existing one is reused, or a new one is
     * created and stored. It also seeds woNum and activity from the session, so both stay null
     * when the session has none.
     */
    public EnhancedCheckListDataController() {
        mRecordValue = SessionData.getInstance().getR5ActCheckLists();
        mFunctionType = FunctionType.CHECKLIST;

        if (mRecordValue == null) {
            mRecordValue = new R5ACTCHECKLISTS();
        }
        // Writing the record back even when it came from the session keeps the session and the
        // controller pointing at the same object.
        SessionData.getInstance().setR5ActCheckLists(mRecordValue);

        if (dbQueryHandler == null) {
			dbQueryHandler = new DBManager();
		}

		if (resultDataList == null) {
			resultDataList = new HashMap<String, Object>();
		}

        if (itemCodes ==null) {
            itemCodes = new HashMap<String, Object>();
        }

        if (headerData ==null) {
            headerData = new HashMap<String, Object>();
        }

        if (Utility.getSession().getR5Events() != null)
            woNum = Utility.getSession().getR5Events().EVT_CODE;

        if (Utility.getSession().activitySelected != null) {
            activity = Utility.getSession().activitySelected;
        }

        mbJTAuthReadOnly = true;
        mbDepartmentSecurityReadOnly = false;
        mbIsWorkRequest = false;
        mbIsWorkOrderCompleted = false;

        if(faultRecords == null)
        {
            faultRecords = new ArrayList<R5ACTCHECKLISTS>();
        }
        if(updatedRecords == null)
        {
            updatedRecords = new ArrayList<R5ACTCHECKLISTS>();
        }

    }

    /**
     * Returns mRecordValue, which points at the last record sent by updateSingleCheckList once a
     * save has run.
     */
    @Override
    public  RecordData getRecordData() {
        return mRecordValue;

    }

    // doubles single quotes so a value can sit inside a SQL string literal
    private static String escapeSqlValue(String value) {
        // Example: it's becomes it''s, so the value stays inside one quoted literal; null is
        // passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Overwrites woNum and activity with the ECL_EVENT and ECL_ACT fields of params, reads the
     * local rows for ACK_CODE, and passes them on so the server item request is filtered by the
     * first row's keys.
     */
    public void getCheckListWithParametes(QueryParameters params) {
        GridData gridData;
        HashMap<String, Object> resultParams=params.getFields();
        woNum = (String) resultParams.get("ECL_EVENT");
        activity = (String)resultParams.get("ECL_ACT");
        String ack_code = (String)resultParams.get("ACK_CODE");

        // Example: an ACK_CODE of it's gives the condition ack_code = 'it''s'.
        gridData = dbQueryHandler.getData(String.format("select * from R5ACTCHECKLISTS where ack_code = '%s'",escapeSqlValue(ack_code)));

        getCheckListItems(gridData);
    }

    /**
     * Asks the server for the checklist defaults of the work order; the reply is handled in the
     * GetWorkOrderActivityCheckListDefault branch of QueryOnComplete, which may go on to load the
     * items.
     */
    public void getCheckListsDefault() {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();
        parameters.addField("JOBNUM", woNum);
        parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        // The current record's ACK_ACT is preferred, and the controller's activity is used only
        // when ACK_ACT is null.
        if (mRecordValue.ACK_ACT!=null)
            parameters.addField("ACTIVITYCODE", mRecordValue.ACK_ACT);
        else
            parameters.addField("ACTIVITYCODE", activity);

        query.delegate = this;
        query.runRequest("GetWorkOrderActivityCheckListDefault", parameters);
    }

    /**
     * Requests the WCJACK_IPAD grid for the work order and activity. With null gridData only those
     * two parameters are sent; otherwise the key columns of the local row are added as filters.
     * The reply reaches the WCJACK_IPAD branch of QueryOnComplete.
     */
    public void getCheckListItems(GridData gridData) {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();

        parameters.addOptionalParameter("param.workordernum", woNum, "TEXT");
        parameters.addOptionalParameter("param.activitytrade", activity, "TEXT");

        if (gridData != null) {
            // Only row 0 of gridData is used, so further rows add no filters.
            int i = 0;
            String seq = gridData.getFieldAsString("ACK_SEQUENCE", i);
            String object = gridData.getFieldAsString("ACK_OBJECT", i);
            String objectorg = gridData.getFieldAsString("ACK_OBJECT_ORG", i);
            String objectdes = gridData.getFieldAsString("ACK_OBJECT_DESC", i);
            String type = gridData.getFieldAsString("ACK_TYPE", i);
            String aspect = gridData.getFieldAsString("ACK_ASPECT", i);
            String pointtype = gridData.getFieldAsString("ACK_POINTTYPE", i);
            String point = gridData.getFieldAsString("ACK_POINT", i);
            String occurrence = gridData.getFieldAsString("ACK_OCCURRENCE", i);

            // Connected mode is forced only when filtering by a local row; a null gridData leaves
            // the Query's own connection mode.
            query.connectionMode = ConnectionMode.ConnectedMode;

            // Each filter is added only when its column is non-null, so a missing key column
            // widens the result instead of matching null.
            if (seq!=null)
                parameters.addFilter("ACK_SEQUENCE", seq);
            if (object!=null)
                parameters.addFilter("ACK_OBJECT", object);
            if (objectorg!=null)
                parameters.addFilter("ACK_OBJECT_ORG", objectorg);
            if (objectdes!=null)
                parameters.addFilter("ACK_OBJECT_DESC", objectdes);
            if (type!=null)
                parameters.addFilter("ACK_TYPE", type);
            if (aspect!=null)
                parameters.addFilter("ACK_ASPECT", aspect);
            if (pointtype!=null)
                parameters.addFilter("ACK_POINTTYPE", pointtype);
            if (point!=null)
                parameters.addFilter("ACK_POINT", point);
            if (occurrence!=null)
                parameters.addFilter("ACK_OCCURRENCE", occurrence);
        }

        query.delegate = this;
        query.getGrid("WCJACK_IPAD", "WCJACK_IPAD", GridQueryType.GridQueryTypeList, 500 , 1, parameters, "3426");

    }

    /**
     * Starts a batch save. Counters and result lists are reset before any request goes out, and
     * each record is then sent through updateSingleCheckList with the single-save flag false. A
     * null list does nothing, and an empty list sends nothing, so no notification follows.
     * Example: three records where the second fails give SaveFailure after the third reply, with
     * two updated records and one fault.
     */
    public void updateCheckList(List<R5ACTCHECKLISTS> chkLists) {
        changedRecords = chkLists;
        if (chkLists != null) {
            itemCount = chkLists.size();
            transactionCompletetedCount = 0;
            faultRecords = new ArrayList<R5ACTCHECKLISTS>();
            updatedRecords = new ArrayList<R5ACTCHECKLISTS>();

            for (R5ACTCHECKLISTS ckList : chkLists)
                updateSingleCheckList(ckList, false);

        }

    }

    /**
     * Stamps the record with the org's current date, the session user and the controller's
     * activity, makes it mRecordValue, and sends it as an update. The flag is stored first so the
     * reply takes the matching branch.
     */
    public void updateSingleCheckList(R5ACTCHECKLISTS ckList,Boolean pIsSingleCheckListSave) {
        Query query = new Query();
        mIsSingleChecklistSave = pIsSingleCheckListSave;
        ckList.ACK_UPDATED = GenericUtility.currentOrgDate();
        ckList.ACK_UPDATEDBY = GenericUtility.getSessionUser().getId();
        // Overwrites whatever activity the record had with the controller's activity.
        ckList.ACK_ACT=activity;
        query.delegate = this;
        mRecordValue = ckList;
        query.updateModel(mRecordValue);
    }

    /**
     * Sends an R5CHECKLISTPERFORM request carrying the given credentials and signature type for
     * the current work order and activity; success is reported as PerformedSuccess with the first
     * reply map.
     */
    public void performCheckListWithUser(String userName, String passWord, String signatureType) {
        Query query = new Query();
        query.delegate = this;
        R5CHECKLISTPERFORM perform = new R5CHECKLISTPERFORM();
        perform.USERCODE = userName;
        perform.PASSWORD = passWord;
        perform.SIGNATURETYPE = signatureType;
        perform.JOBNUM = woNum;
        perform.ACTIVITYCODE=activity;
        query.updateModel(perform);
    }

    /**
     * Same flow as performCheckListWithUser, but it sends R5CHECKLISTREVIEW, and success is
     * reported as ReviewedSuccess.
     */
    public void reviewCheckListWithUser(String userName, String passWord, String signatureType) {
        Query query = new Query();
        query.delegate = this;
        R5CHECKLISTREVIEW review = new R5CHECKLISTREVIEW();
        review.USERCODE = userName;
        review.PASSWORD = passWord;
        review.SIGNATURETYPE = signatureType;
        review.JOBNUM = woNum;
        review.ACTIVITYCODE=activity;
        query.updateModel(review);
    }

    /**
     * Sends an R5CHECKLISTCREATEWO request for the current work order and activity; success is
     * reported as CreateFollowUpSuccess with the first reply map.
     */
    public void createFollowUpWorkOrder() {
        Query query = new Query();
        query.delegate = this;
        R5CHECKLISTCREATEWO createWo = new R5CHECKLISTCREATEWO();
        createWo.JOBNUM = woNum;
        createWo.ACTIVITYCODE=activity;
        query.updateModel(createWo);
    }


    /**
     * Kinds of notification sent through notify; each is paired with a payload map whose keys are
     * set where it is sent, such as RECORDS, Items, SUCCESS_ITEM or FAULT_ITEM.
     */
    public enum NotificationType {
        GetCheckListSuccess,
        GetDefaultCheckListSuccess,
        ShowCheckListItems,
        PerformedSuccess,
        ReviewedSuccess,
        CreateFollowUpSuccess,
        UpdateSuccess,
        Failure,
        ShowMsg,
        SaveFailure,
        SingleUpdateSuccess,
        SingleUpdateFailure
    }

    /**
     * Looks up the descriptions and codes of the current record's possible findings in the local
     * table. It returns null when the list is empty or when no row matches.
     */
    public GridData getPickerData() {
            DBManager db = new DBManager();
            String possibleFindings = mRecordValue.ACK_POSSIBLEFINDINGS;
            if (possibleFindings.isEmpty()) {
                return null;
            } else {
                // Escaping comes before the replace so that the quotes added here are not doubled.
                // Example: "A, B" becomes A','B, giving the condition in ('A','B'); a comma
                // without a following space is left inside a single literal.
                possibleFindings = escapeSqlValue(possibleFindings).replaceAll(", ", "','");
                GridData grid_data = db.getData("select fnd_desc, fnd_code from r5findings where fnd_code in ('" + possibleFindings + "')");
                if (grid_data.fieldValues.size() != 0) {
                    return grid_data;
                }
                return null;

            }

        }

    /**
     * Builds a local finding LOV for the current record. Its rows follow the order of
     * ACK_POSSIBLEFINDINGS, its default value is the record's ACK_FINDING, and it is stored in the
     * session before being returned.
     */
    public LOVData getLocalLOVData(String cntrName) {

        LOVData lovData=new LOVData();
        String lovTitle;

        lovTitle= GenericUtility.getString("Finding");

        lovData.lovName = cntrName;
        lovData.lovTitle = lovTitle;

        String possibleFindings = mRecordValue.ACK_POSSIBLEFINDINGS;
        // An empty possible-findings list leaves the condition as in (''), and with no keys
        // sortFindingLOV returns an empty grid.
        String code="''";
        String[] possibleFindingsList=new String[0];
        // build a quoted, comma separated list of the possible finding codes
        if (!possibleFindings.isEmpty()){

            // Example: "A,B" splits into A and B and gives the condition 'A','B'; each code is
            // escaped on its own.
            possibleFindingsList= possibleFindings.split(",");
            code="'"+escapeSqlValue(possibleFindingsList[0])+"'";
            for (int i=1;i< possibleFindingsList.length;i++)
            {code+=",";
                code+="'"+escapeSqlValue(possibleFindingsList[i])+"'";}

        }
        StringBuilder resultQuery= new StringBuilder();
        resultQuery.append("select fnd_code, fnd_desc ");
        resultQuery.append(" from r5findings where fnd_code in (");
        resultQuery.append(code);
        resultQuery.append(")");

        GridData gridData;
        gridData=dbQueryHandler.getData(resultQuery.toString());

        // sort the gridData according to possibleFindings
        lovData.localLOVData= sortFindingLOV(gridData,possibleFindingsList);

        String[] defaultValuesList=new String[1];
        defaultValuesList[0]=mRecordValue.ACK_FINDING;
        lovData.lovDefaultValuesList=defaultValuesList;


        Utility.getSession().setLovData(lovData);
        return lovData;

    }

    /**
     * Returns a new grid with the same field names whose rows follow the order of keys. Matching
     * on fnd_code ignores case, only the first matching row is taken for each key, rows whose code
     * is not among the keys are dropped, and a repeated key repeats its row. Example: keys [B, A]
     * over rows A, B give rows B, A.
     */
    GridData sortFindingLOV(GridData gridData,String[] keys){

        GridData resultData=new GridData();
        resultData.fieldName=gridData.fieldName;
        List<String[]> dataList=new ArrayList<String[]>();
        for(int i=0;i<keys.length;i++)
        {
            for(int j=0;j<gridData.fieldValues.size();j++)
            {
                if(keys[i].equalsIgnoreCase(gridData.getFieldAsString("fnd_code", j)))
                {
                    dataList.add(gridData.fieldValues.get(j));
                    break;
                }
            }
        }
        resultData.fieldValues=dataList;
        return resultData;
    }

    public void updateFieldValue(String fieldName, String[] fieldValues, R5ACTCHECKLISTS checkListItem) {
    }

    /**
     * Returns the FND_DESC of the first row matching the code, or null when the code is empty or
     * no row matches.
     */
    private String getFindingDesc(String finding_code) {
        DBManager db = new DBManager();

        if (!finding_code.isEmpty()){
            String desc = "";
            GridData grdData1 = new GridData();
            grdData1 =  db.getData("select fnd_desc from r5findings where fnd_code = '" + escapeSqlValue(finding_code) + "'");
            if (grdData1.fieldValues.size() != 0){
                desc = grdData1.getFieldAsString("FND_DESC", 0);
                return desc;
            }
        }
        return null;
    }

    /**
     * Turns each row of the WCJACK_IPAD grid into a checklist record and registers it in
     * itemCodes. It then sends all of them at once in a ShowCheckListItems notification under the
     * key RECORDS.
     */
    @SuppressLint("SimpleDateFormat")
    public void buildCheckListItems(GridData grdData) {

        ArrayList<R5ACTCHECKLISTS> checkListItms = new ArrayList<R5ACTCHECKLISTS>();
        for (int i=0; i < grdData.fieldValues.size();i++) {
            R5ACTCHECKLISTS chkListRecord = new R5ACTCHECKLISTS();

            String checkListSequence = grdData.getFieldAsString("ACK_SEQUENCE", i);
            String checklistcode = grdData.getFieldAsString("ACK_CODE",i);
            String checklistdescription = grdData.getFieldAsString("ACK_DESC",i);
            String notes = grdData.getFieldAsString("ACK_NOTES", i);
            String completed = grdData.getFieldAsString("ACK_COMPLETED", i);
            String recordid = grdData.getFieldAsString("ACK_UPDATECOUNT", i);
            String equipment = grdData.getFieldAsString("ACK_OBJECT", i);
            String equipmentOrg = grdData.getFieldAsString("ACK_OBJECT_ORG", i);
            String equipmentDesc = grdData.getFieldAsString("equipmentdescription", i);
            // This local variable hides the activity field, so ACK_ACT below takes the row's value
            // and not the controller's.
            String activity = grdData.getFieldAsString("ACK_ACT", i);
            String followup = grdData.getFieldAsString("ACK_FOLLOWUP", i);
            String yes = grdData.getFieldAsString("ACK_YES", i);
            String no = grdData.getFieldAsString("ACK_NO", i);
            String finding = grdData.getFieldAsString("ACK_FINDING", i);
            String aspect = grdData.getFieldAsString("ACK_ASPECT",i);
            String point = grdData.getFieldAsString("ACK_POINT",i);
            String pointtype = grdData.getFieldAsString("ACK_POINTTYPE",i);

            // A blank finding leaves ACK_FINDINGDISPLAY unset; any other finding costs one local
            // query per row.
            if(!GenericUtility.isStringBlank(finding)){
                String desc = getFindingDesc(finding);
                chkListRecord.ACK_FINDINGDISPLAY = desc;// adding it for display
            }

            // An empty ACK_VALUE is stored as null, so a blank value and a missing value look the
            // same later on.
            String value=grdData.getFieldAsString("ACK_VALUE",i);
            if(value!=null && value.isEmpty())
                value=null;
            String uom=grdData.getFieldAsString("ACK_UOM",i);
            String checklisttype = grdData.getFieldAsString("ACK_TYPE",i);
            String possiblefindings = grdData.getFieldAsString("ACK_POSSIBLEFINDINGS",i);

            chkListRecord.LINEARREFUOM = grdData.getFieldAsString("LINEARREFUOM",i);
            // The from and to point fields are filled only when the row has a linear reference
            // unit. Each point is kept as a number for upload and, when that number is non-null,
            // as a string too.
            if(chkListRecord.LINEARREFUOM != null)
            {

                chkListRecord.ACK_FROMPOINT_UPLOAD = grdData.getFieldAsNumber("ACK_FROMPOINT",i);
                chkListRecord.ACK_TOPOINT_UPLOAD = grdData.getFieldAsNumber("ACK_TOPOINT",i);

                if(chkListRecord.ACK_FROMPOINT_UPLOAD!=null)
                    chkListRecord.ACK_FROMPOINT = grdData.getFieldAsNumber("ACK_FROMPOINT",i).toString();
                if(chkListRecord.ACK_TOPOINT_UPLOAD!=null)
                    chkListRecord.ACK_TOPOINT = grdData.getFieldAsNumber("ACK_TOPOINT",i).toString();
                chkListRecord.ACK_FROMREFDESC = grdData.getFieldAsString("ACK_FROMREFDESC",i);
                chkListRecord.ACK_FROMGEOREF = grdData.getFieldAsString("ACK_FROMGEOREF",i);
                chkListRecord.ACK_TOREFDESC = grdData.getFieldAsString("ACK_TOREFDESC",i);
                chkListRecord.ACK_TOGEOREF = grdData.getFieldAsString("ACK_TOGEOREF",i);
            }
            chkListRecord.ACK_UPDATED=grdData.getFieldAsDate("ACK_UPDATED", i);


            String ack_followupwoact = grdData.getFieldAsString("ack_followupwoact",i);
            String ack_occurrecne = grdData.getFieldAsString("ack_occurrence",i);
            String ack_finaloccurrece = grdData.getFieldAsString("ack_finaloccurrence",i);
            String ack_parentkey = grdData.getFieldAsString("ack_parentkey",i);
                chkListRecord.ACK_SEQUENCE = checkListSequence;
                chkListRecord.ACK_CODE = checklistcode;
                chkListRecord.ACK_DESC = checklistdescription;
                chkListRecord.ACK_NOTES = notes;
                chkListRecord.ACK_COMPLETED = completed;
                // ACK_RECORDID starts from ACK_UPDATECOUNT and is raised by one after each
                // successful save in QueryOnComplete.
                chkListRecord.ACK_RECORDID = recordid;
                chkListRecord.ACK_OBJECT = equipment;
                chkListRecord.ACK_FOLLOWUP = followup;
                chkListRecord.ACK_YES = yes;
                chkListRecord.ACK_NO = no;
                chkListRecord.ACK_FINDING = finding;
                chkListRecord.ACK_VALUE = value;
                chkListRecord.ACK_UOM = uom;
                chkListRecord.ACK_TYPE = checklisttype;
                chkListRecord.ACK_POSSIBLEFINDINGS = possiblefindings;
                chkListRecord.ACK_OBJECT_DESC = equipmentDesc;

            // Event and organization come from the controller and the session user, not from the
            // row.
            chkListRecord.ACK_EVENT= woNum;
            chkListRecord.ACK_EVENTORG = GenericUtility.getSessionUser().getLoginOrg();

            chkListRecord.ACK_ACT=activity;
            chkListRecord.ACK_FOLLOWUPEVENT = ack_followupwoact;
            chkListRecord.ACK_OCCURRENCE = ack_occurrecne ;
            chkListRecord.ACK_FINALOCCURRENCE = ack_finaloccurrece ;
            chkListRecord.ACK_PARENTKEY = ack_parentkey ;

            chkListRecord.ACK_ASPECT = aspect;
            chkListRecord.ACK_POINT = point;
            chkListRecord.ACK_POINTTYPE = pointtype;
            chkListRecord.ACK_OBJECT_ORG = equipmentOrg;

            chkListRecord.ACK_REQUIREDTOCLOSE = grdData.getFieldAsString("ACK_REQUIREDTOCLOSE",i);

                checkListItms.add(chkListRecord);
                // A second row with the same ACK_CODE replaces the earlier entry in itemCodes,
                // while both stay in the notified list.
                itemCodes.put(chkListRecord.ACK_CODE,chkListRecord);

        }

        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("RECORDS", checkListItms);

        notify(userInfo, NotificationType.ShowCheckListItems);

    }

    @Override
    public void QueryOnComplete(QueryResponse response) {
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (response.entityName.equals("GetWorkOrderActivityCheckListDefault")) {
                HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data.get(0);
                String defActivity=(String)userInfo.get("ACTIVITYCODE");
                // The server's default activity is used only when no activity was known before.
                if(GenericUtility.isStringBlank(activity))
                    activity=defActivity;

                headerData=userInfo;
                // After a single save the reply only reports the header and clears the flag;
                // otherwise a blank activity reports Items "0" and stops there.
                if(!mIsSingleChecklistSave) {
                    if(GenericUtility.isStringBlank(activity))
                    {
                        HashMap<String, Object> responseData = new HashMap<String, Object>();
                        responseData.put("Items", "0");
                        notify(responseData, NotificationType.GetCheckListSuccess);
                    }
                    else
                    {
                        // The item request is only started here, so GetDefaultCheckListSuccess is
                        // sent before the items reply arrives.
                        getCheckListItems(null);
                    notify(headerData, NotificationType.GetDefaultCheckListSuccess);}
                }
                else
                {   mIsSingleChecklistSave=false;
                    notify(headerData, NotificationType.GetDefaultCheckListSuccess);

                }
            }
            else if (response.entityName.equals("R5CHECKLISTPERFORM")) {
                HashMap<String, Object> userInfo = (HashMap<String, Object>)response.data.get(0);
                notify(userInfo, NotificationType.PerformedSuccess);

             }
            else if (response.entityName.equals("R5CHECKLISTREVIEW")) {
                HashMap<String, Object> userInfo = (HashMap<String, Object>)response.data.get(0);
                notify(userInfo, NotificationType.ReviewedSuccess);
            }
            else if (response.entityName.equals("R5CHECKLISTCREATEWO")) {
                HashMap<String, Object> userInfo = (HashMap<String, Object>)response.data.get(0);
                notify(userInfo, NotificationType.CreateFollowUpSuccess);
            }
            else if (response.entityName.equals("R5ACTCHECKLISTS"))
            {
                // Replies of one batch update shared counters and lists, so each one is handled
                // under the controller's own lock.
                synchronized (this)
                {
                    if(!mIsSingleChecklistSave){

                        HashMap<String, Object> checkListDefault = (HashMap<String, Object>) response.data.get(0);
                        // Counted before the record lookup, so every success reply advances the
                        // count toward itemCount.
                        transactionCompletetedCount++;
                        R5ACTCHECKLISTS item = (R5ACTCHECKLISTS)itemCodes.get(checkListDefault.get("CHECKLISTCODE"));
                        // bump the record id to follow the server's update count
                        if(!GenericUtility.isStringBlank(item.ACK_RECORDID)){
                            int id = Integer.parseInt(item.ACK_RECORDID);
                            item.ACK_RECORDID = String.valueOf(id + 1);

                        }
                        updatedRecords.add(item);
                        // UpdateSuccess, with a null payload, is sent only when the last reply
                        // arrives and no save failed.
                        if(itemCount == transactionCompletetedCount && faultRecords.size() == 0)
                            notify(null, NotificationType.UpdateSuccess);
                        else if(faultRecords.size() > 0){
                            HashMap<String, Object> mixedItem = new HashMap<String, Object>();
                            mixedItem.put("CheckListUpdatedRecords",updatedRecords);
                            mixedItem.put("CheckListFaultRecords",faultRecords);
                            int total = updatedRecords.size() + faultRecords.size();
                            if(total == itemCount) {
                                notify(mixedItem, NotificationType.SaveFailure);
                            }
                        }}else
                    {
                         // A single save advances the id of mRecordValue, the record that
                         // updateSingleCheckList stored, and returns it under SUCCESS_ITEM.
                         if(!GenericUtility.isStringBlank(mRecordValue.ACK_RECORDID)){
                            int id = Integer.parseInt(mRecordValue.ACK_RECORDID);
                            mRecordValue.ACK_RECORDID = String.valueOf(id + 1);

                          }
                        HashMap<String, Object> vSuccessItem = new HashMap<String, Object>();
                        vSuccessItem.put("SUCCESS_ITEM",mRecordValue);
                        notify(vSuccessItem, NotificationType.SingleUpdateSuccess);

                    }}

            }
            else if (response.entityName.equals("WCJACK_IPAD"))
            {

                GridData grdData = response.gridData;
                if(response.gridData.fieldValues.size() > 0)
                {
                    // Rows were found: with isSynced true only their presence is reported,
                    // otherwise records are built from them.
                    if(isSynced){
                        HashMap<String, Object> responseData = new HashMap<String, Object>();
                        responseData.put("Items", "1");
                        notify(responseData, NotificationType.GetCheckListSuccess);
                    }else
                        buildCheckListItems(grdData);
                }else
                {
                    // An empty reply clears isSynced and reports Items "0".
                    isSynced=false;
                    HashMap<String, Object> responseData = new HashMap<String, Object>();
                    responseData.put("Items", "0");
                    notify(responseData, NotificationType.GetCheckListSuccess);
                }
            }
        } else {
            if (response.entityName.equals("R5ACTCHECKLISTS")) {
                synchronized (this)
                {
                 if(!mIsSingleChecklistSave){
                transactionCompletetedCount++;
                // requestObject is the record that was sent, so the fault text can be stored on
                // that record for display.
                R5ACTCHECKLISTS item = (R5ACTCHECKLISTS)response.requestObject;
                item.ACK_ERRORMESSAGE=response.fault;
                if (item != null) {
                    faultRecords.add(item);
                    HashMap<String, Object> userInfo = new HashMap<String, Object>();
                    userInfo.put("CheckListFaultRecords",faultRecords);
                    // On the last reply both lists go out in one SaveFailure; an earlier reply
                    // also sends SaveFailure once successes plus faults equal itemCount.
                    if(itemCount == transactionCompletetedCount)
                    {
                        userInfo.put("CheckListUpdatedRecords",updatedRecords);
                        notify(userInfo, NotificationType.SaveFailure);
                    }else
                    {
                        userInfo.put("CheckListUpdatedRecords",updatedRecords);
                        userInfo.put("CheckListFaultRecords",faultRecords);
                        int total = updatedRecords.size() + faultRecords.size();
                        if(total == itemCount)
                            notify(userInfo, NotificationType.SaveFailure);
                    }

                }}else
                 {   mIsSingleChecklistSave=false;
                     R5ACTCHECKLISTS vItem = (R5ACTCHECKLISTS) response.requestObject;
                     vItem.ACK_ERRORMESSAGE=response.fault;
                     HashMap<String, Object> vFaultItem = new HashMap<String, Object>();
                     vFaultItem.put("FAULT_ITEM",vItem);
                     notify(vFaultItem, NotificationType.SingleUpdateFailure);
                 }
                }
 }
                else {
                    // Any other failed entity, including the perform, review, defaults and grid
                    // requests, is reported as Failure with the fault text.
                    HashMap<String, Object> fault = new HashMap<String, Object>();
                    fault.put("fault", response.fault);
                    notify(fault, NotificationType.Failure);
                }

        }
    }

    @Override
    public LOVData getLOVDataSource(String cntrName) {

        LOVData lovData=new LOVData();
        Integer cur_pos = Variables.REC_POS_LOV;

            if (cntrName.equals("ACK_ACT")) {
                lovData.lovName = cntrName;
                lovData.lovTitle = GenericUtility.getString("Activity-Trade");
                lovData.lovGridName = "LVACTCKLST_IPAD";
                lovData.lovGridType = "LOV";
                lovData.lovUserFunction = "LVACTCKLST_IPAD";
                lovData.lovRecPos = Integer.toString(cur_pos);
                lovData.lovRecRet = "50";
                lovData.queryParameters.addOptionalParameter("param.jobnum", woNum, "text");
                String lblActivity = GenericUtility.getString("Activity");
                String lblTrade = GenericUtility.getString("Trade");

                // Labels, ids and lovFieldsVisible entries line up by position in their semicolon
                // lists; here COMPLETED gets "-" where the other two get "+".
                lovData.lovFields = lblActivity + ";" + lblTrade;
                lovData.lovKeyField = "activity;TRADE";
                lovData.lovFieldsID = "activity;TRADE;COMPLETED";
                lovData.lovFieldsVisible = "+;+;-";
                lovData.lovDataSpyID = "46";
                // Sets the current record's ACK_ACT to the controller's activity before offering
                // it as the default value.
                mRecordValue.ACK_ACT=activity;// default value as activity
                String[] lovDefaultValuesList = new String[1];
                lovDefaultValuesList[0] = mRecordValue.ACK_ACT;
                lovData.lovDefaultValuesList = lovDefaultValuesList;

            }else if (cntrName.equals("ACK_FROMPOINT") || cntrName.equals("ACK_TOPOINT")) {

                lovData.lovName = cntrName;
                lovData.lovHeader = "MP0118_GetGridHeaderData_001";
                lovData.lovGridName = "LVLRFPOINT";
                lovData.lovGridType = "LOV";
                lovData.lovUserFunction = "WSJOBS";
                lovData.lovRecRet = "50";
                String lblValue;
                // The two point fields differ only in point type F or T, their field names and
                // labels, and the default value taken from the current record.
                if (cntrName.equals("ACK_FROMPOINT")) {
                    lovData.lovNumberFieldName = "frompoint";
                    lovData.lovTitle = GenericUtility.getString("From Point");
                    lovData.queryParameters.addOptionalParameter("param.pointtype", "F", "text");
                    lblValue = GenericUtility.getString("From Point");
                    lovData.lovKeyField = "frompoint";
                    lovData.lovFieldsID = "frompoint;refdesc;georef";
                    String[] lovDefaultValuesList = new String[1];
                    lovDefaultValuesList[0] = mRecordValue.ACK_FROMPOINT;
                    lovData.lovDefaultValuesList = lovDefaultValuesList;
                } else {
                    lovData.lovNumberFieldName = "topoint";
                    lovData.lovTitle = GenericUtility.getString("To Point");
                    lovData.queryParameters.addOptionalParameter("param.pointtype","T", "text");
                    lblValue = GenericUtility.getString("To Point");
                    lovData.lovKeyField = "topoint";
                    lovData.lovFieldsID = "topoint;refdesc;georef";
                    String[] lovDefaultValuesList = new String[1];
                    lovDefaultValuesList[0] = mRecordValue.ACK_TOPOINT;
                    lovData.lovDefaultValuesList = lovDefaultValuesList;
                }
                // Both point lists are filtered by the current record's object code and
                // organization.
                lovData.queryParameters.addOptionalParameter("param.obj_code",GenericUtility.getstrfromstrField( mRecordValue.ACK_OBJECT), "text");
                lovData.queryParameters.addOptionalParameter("param.obj_org", GenericUtility.getstrfromstrField(mRecordValue.ACK_OBJECT_ORG), "text");


                String lblRefDesc = GenericUtility.getString("Description");
                String lblGeoRef = GenericUtility.getString("Geographical Ref");

                lovData.lovFields = lblValue + ";" + lblRefDesc + ";" + lblGeoRef;
                lovData.lovFieldsVisible = "+;+;+";
                lovData.lovDataSpyID = "3633";
            }

        Utility.getSession().setLovData(lovData);
        return lovData;
    }

}
