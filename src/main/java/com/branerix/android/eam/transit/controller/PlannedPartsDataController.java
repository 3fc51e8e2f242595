/*
 * Edits one planned part of a work order: it loads the work order's parts into a grid, fetches one
 * part or the defaults for a new one, fills activity, part, manufacturer part and quantity from
 * value lists, validates the record, and adds, updates or deletes it. Every request goes through a
 * Query whose delegate is this controller, so each result lands in QueryOnComplete, which replaces
 * the record or grid and posts a NotificationType to listeners. The record being edited, the parts
 * grid, the selected row position and the saved key fields (work order, activity, part, org, line,
 * store, quantity) are state shared between the request methods and that handler. getDefaultWOPart
 * sets the work order number that the activity value list and getWOPart(int) read, and getWOParts
 * filters on the activity held in mActivityID, so those values must be in place before those
 * calls.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5MATLPARTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameterOperatorType;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlannedPartsDataController extends EAMBaseController implements QueryEventHandler {
    /**
     * Column names in the parts grid returned by the WCJOBS_PAR_IPAD query; buildPartsList,
     * getWOPart(int) and addToChildListView read rows by these keys.
     */
    private static final String ACTIVITY = "activity";
    private static final String CODE = "partcode";
    private static final String DESC = "partdescription";
    private static final String MATLINE = "matlist_lineno";
    private static final String PARTORG = "partorganization";
    /**
     * Control names on the edit screen, used for required and read-only flags, for field errors,
     * and to pick the branch in getLOVDataSource and updateFieldValue.
     */
    private static final String PAR_ACTIVITYID = "PAR_ACTIVITYID";
    private static final String PAR_CODE = "PAR_CODE";
    private static final String PAR_MANUPART = "PAR_MANUPART";
    private static final String PAR_PARTCONDITION = "PAR_PARTCONDITION";
    private static final String PAR_PLANNEDQTY = "PAR_PLANNEDQTY";
    private static final String PLANNEDQTY = "plannedqty";
    private static final String SOURCE = "source";
    private static final String STORECODE = "storecode";
    /**
     * addToChildListView appends one array of lightweight part records per grid passed to it, in
     * call order.
     */
    private List<R5MATLPARTS[]> childListItems = new ArrayList<R5MATLPARTS[]>();
    /**
     * Record shown on the edit screen. The constructor shares it with SessionData, but getWOPart
     * and the delete, fetch and default branches of QueryOnComplete replace it with a new object,
     * and those methods do not store the new object back in the session.
     */
    public R5MATLPARTS mRecordValue = null;
    /**
     * These four flags are set only by the GetWorkOrderPartDefault branch of QueryOnComplete; the
     * constructor puts them back to their starting values.
     */
    private Boolean mbDepartmentSecurityReadOnly = false;// whether record is editable, calculated per header
    private Boolean mbJTAuthReadOnly = true;// whether record is editable, calculated per header
    private Boolean mbIsWorkOrderCompleted = false;// whether WO is completed
    private Boolean mbIsWorkRequest = false;// whether this is a WR or not

    public Boolean displayMsg = false;

    public String[] fieldLabels;// labels of selected grid view columns
    /**
     * Activity used as the filter in getWOParts and, when not blank, as the activity of a new
     * default record; set by both getWOPart methods and cleared by resetRecord.
     */
    public String mActivityID;
    /**
     * Key values saved when a part is fetched, kept apart from mRecordValue so they survive its
     * replacement.
     */
    private String mPartOrg;
    private Number mPlannedQty;
    private String mStoreCode, matListLine;
    /**
     * mWONum comes from getDefaultWOPart or from a fetched part, and is read by the activity value
     * list and by getWOPart(int).
     */
    private String mWONum, mWOPartID;
    /**
     * Grid row of the selected part, set by getWOPart(int); the save branch of QueryOnComplete
     * rewrites this row.
     */
    int position;

    /**
     * Null after resetRecord and while getWOParts waits for its response; both getWOPart methods
     * do nothing while it is null.
     */
    public GridData partsGridData;// fields text and values for selected query fields

    /**
     * Event kinds passed to notify from QueryOnComplete, so the screen can react to each kind of
     * result.
     */
    public enum NotificationType {
        AddWorkOrderPart,
        SaveWorkOrderPart,
        GetWorkOrderPlannedPart,
        GetWorkOrderPartDefault,
        ShowPartsList,
        ShowMsg,
        Failure,
        DeletePartSuccessful
    }

    public PlannedPartsDataController() {
        mScreenID = Constants.CFS_CODE_Part;
        mScreenConfig = new ScreenConfig(Utility.sharedContext);

        mFunctionType = FunctionType.PLANNEDPART;
        // Reuses the part record already in the session, or starts a blank one; storing it back
        // makes the session and this controller hold the same instance.
        mRecordValue = SessionData.getInstance().getR5MatlParts();
        if (partsGridData == null)
            partsGridData = new GridData();
        if (mRecordValue == null) {
            mRecordValue = new R5MATLPARTS();
        }
        SessionData.getInstance().setR5MatlParts(mRecordValue);
        // Until the default response arrives, job-type authorization counts as read-only,
        // department security as open, and the record as an uncompleted work order.
        this.mbJTAuthReadOnly = true;
        this.mbDepartmentSecurityReadOnly = false;
        this.mbIsWorkRequest = false;// default to WO
        this.mbIsWorkOrderCompleted = false;
    }

    /**
     * Returns the same object as mRecordValue, not a copy, so edits made through it reach the
     * record this controller validates and saves.
     */
    public RecordData getRecordData() {
        return this.mRecordValue;
    }

    public void enableFields(boolean setReadOnly, boolean isAddMode) {

        // In add mode, setReadOnly true makes activity, part code and quantity required and those
        // three plus the manufacturer part editable; false makes them optional and locked.
        if (isAddMode) {

            setFieldRequired(PAR_ACTIVITYID, setReadOnly);
            setFieldRequired(PAR_CODE, setReadOnly);
            setFieldRequired(PAR_PLANNEDQTY, setReadOnly);

            setFieldReadonly(PAR_ACTIVITYID, !setReadOnly);
            setFieldReadonly(PAR_CODE, !setReadOnly);
            setFieldReadonly(PAR_PLANNEDQTY, !setReadOnly);
            setFieldReadonly(PAR_MANUPART, !setReadOnly);

        } else {

            // In edit mode the part code and manufacturer part are locked and the part code is not
            // required; the quantity follows setReadOnly as in add mode, and activity becomes
            // required when setReadOnly is false.
            setFieldRequired(PAR_ACTIVITYID, !setReadOnly);
            setFieldRequired(PAR_PLANNEDQTY, setReadOnly);
            setFieldReadonly(PAR_PLANNEDQTY, !setReadOnly);
            setFieldReadonly(PAR_MANUPART, true);
            setFieldRequired(PAR_CODE, false);
            setFieldReadonly(PAR_CODE, true);
            
        }

        // Before 11.0 the part condition field is hidden; updateFieldValue likewise copies the
        // condition from the part list only on 11.0 or later.
        if( !GenericUtility.enableFeatureForVersion("11.0") ) {
            this.setFieldHidden(PAR_PARTCONDITION, true);
        }

        // Runs after the mode branches, so an activity already on the record always ends up locked
        // and optional, whatever the mode set.
        if (!GenericUtility.isStringBlank(mRecordValue.PAR_ACTIVITYID)) {
            setFieldRequired(PAR_ACTIVITYID, false);
            setFieldReadonly(PAR_ACTIVITYID, true);
        }
        // Redraws once, after all flags are set.
        refreshRecordView();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    // Gets Parts list to Build the GridData
    public void buildPartsList(GridData grdData) {
        if (partsGridData == null)
            partsGridData = new GridData();

        // Null or empty input leaves partsGridData as it was, or as a fresh empty grid if it was
        // null.
        if (grdData.fieldValues != null && grdData.fieldValues.size() > 0) {

            for (int i = 0; i < grdData.fieldValues.size(); i++) {

                // Quantities are rounded to two places in the incoming grid itself, before the
                // columns are copied; for example 2.3456 becomes 2.35.
                Double plannedqty = grdData.getFieldAsNumber(PLANNEDQTY, i);
                if (plannedqty != null) {

                    Double dPlannedQty = roundDecimalValue(plannedqty);
                    grdData.setFieldAsNumber(PLANNEDQTY, i, dPlannedQty);
                }
            }

            String lblPartDesc = GenericUtility.getString("Description");
            String lblActivity = GenericUtility.getString("Activity");
            String lblPart = GenericUtility.getString("Part");
            String lblQuantity = GenericUtility.getString("Quantity");
            String lblMatListLine = GenericUtility.getString("Material Line");
            String lblSource = GenericUtility.getString("Direct Purchase");
            String lblStore = GenericUtility.getString("Store");
            String lblPartOrg = GenericUtility.getString("Part Org");

            // The labels must stay in the same order as fieldName below, because each label titles
            // the column at the same index.
            fieldLabels = new String[]{lblPartDesc, lblPart, lblActivity, lblQuantity, lblMatListLine, lblStore, lblPartOrg, lblSource};


            String[] fieldName = new String[]{DESC, CODE, ACTIVITY, PLANNEDQTY, MATLINE, STORECODE, PARTORG, SOURCE};
            partsGridData.fieldName = new String[fieldName.length];

            // The rebuilt grid holds only these eight columns in this order, which
            // updateChildListViewGrid relies on when it writes a row.
            partsGridData = grdData.reBuildGridForChildListView(fieldName);
        }
    }

    @Override
    public LOVData getLOVDataSource(String cntrName) {
        LOVData lovData = new LOVData();
        // Every value list starts its page at Variables.REC_POS_LOV and asks for 50 rows.
        Integer cur_pos = Variables.REC_POS_LOV;

        // Activity list, limited to the current work order (mWONum) and the login organization; it
        // returns activity then trade, which updateFieldValue reads as fieldValues[0] and
        // fieldValues[1].
        if (cntrName.equals(PAR_ACTIVITYID)) {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Activity");
            lovData.lovGridName = "LVIRACT";
            lovData.lovDataSpyID = "202";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "SSISSU";

            lovData.lovRecPos = Integer.toString(cur_pos);
            lovData.lovRecRet = Integer.toString(50);

            lovData.queryParameters.addOptionalParameter("workorder_code", mWONum, "text");
            lovData.queryParameters.addOptionalParameter("transaction_type", "", "text");

            String org = GenericUtility.getSessionUser().getLoginOrg();
            lovData.queryParameters.addOptionalParameter("parameter.organization", org, "text");

            String lblActivity = GenericUtility.getString("Activity");
            String lblTrade = GenericUtility.getString("Trade");
            lovData.lovFields = lblActivity + ";" + lblTrade;
            lovData.lovKeyField = "workorderactivity;tradecode";

            lovData.lovFieldsID = "workorderactivity;tradecode";
            lovData.lovFieldsVisible = "+;+";

            // The current activity is passed as the preselected value.
            lovData.lovDefaultValuesList = new String[]{this.mRecordValue.PAR_ACTIVITYID};
        }
        else if (cntrName.equals(PAR_CODE)) {
            // Part list: its six columns come back in lovFieldsID order, so updateFieldValue finds
            // the code at 0, the description at 1, the store at 2, the organization at 4 and the
            // condition at 5; the last two are hidden in the list.
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Part");
            lovData.lovDataSpyID = "3430";
            lovData.lovGridName = "WCMATLPART";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "";

            lovData.lovRecPos = Integer.toString(cur_pos);
            lovData.lovRecRet = Integer.toString(50);

            String org = GenericUtility.getSessionUser().getLoginOrg();
            lovData.queryParameters.addOptionalParameter("control.org", org, "text");
            lovData.queryParameters.addOptionalParameter("parameter.checkstoresecurity", "true", "text");

            String lblParts = GenericUtility.getString("Part");
            String lblDescription = GenericUtility.getString("Description");
            String lblStore = GenericUtility.getString("Store");
            String lblQuantity = GenericUtility.getString("Quantity");
            String lblOrganization = GenericUtility.getString("Organization");

            lovData.lovFields = lblParts + ";" + lblDescription + ";" + lblStore + ";" + lblQuantity + ";" + lblOrganization;

            Boolean vIs111VersionAndLater = GenericUtility.enableFeatureForVersion("11.1");
            // From 11.1 on, the third key field uses the global search column name.
            lovData.lovKeyField = (vIs111VersionAndLater == true) ? "partcode;description;globalsearchpartcode" : "partcode;description;globalpartcode";

            lovData.lovFieldsID = "partcode;description;BIS_BISSTORE;LV_STOREQTY;organization;conditioncode";
            lovData.lovFieldsVisible = "+;+;+;+;-;-";

            lovData.lovIsManual = Boolean.valueOf(true);
            // The default values line up with the five labels in lovFields; the current part code
            // and its organization fill the first and last places.
            lovData.lovDefaultValuesList = new String[] { this.mRecordValue.PAR_CODE, "continue", "continue", "continue", this.mRecordValue.PAR_ORG };

            // Search is offered by part, description or global search, starting with part.
            lovData.lovSearchByField = Boolean.TRUE;
            ArrayList<String> vSearchKeyFields = new ArrayList<String>();
            vSearchKeyFields.add(lblParts);
            vSearchKeyFields.add(lblDescription);
            vSearchKeyFields.add(GenericUtility.getString("Global Search"));
            lovData.setLovSearchFields(vSearchKeyFields);
            lovData.lovDefaultSearchFieldIndex = 0;
        }
        else if (cntrName.equals("PAR_MANUPART")) {
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Manufacturer Part");
            lovData.lovDataSpyID = "2438";
            lovData.lovGridName = "LVMANUFACTPART_MPN";
            lovData.lovGridType = "LOV";

            String woOrg = GenericUtility.getSessionUser().getLoginOrg();
            lovData.queryParameters.addOptionalParameter("control.org", woOrg, "text");

            String lblManufactPart = GenericUtility.getString("Manufacturer Part");
            String lblManufacturer = GenericUtility.getString("Manufacturer");
            String lblPart = GenericUtility.getString("Part");
            String lblDescription = GenericUtility.getString("Description");
            lovData.lovFields = lblManufactPart + ";" + lblManufacturer + ";" + lblPart + ";" + lblDescription;
            lovData.lovKeyField = "manufactpart;manufacturer";
            lovData.lovFieldsID = "manufactpart;manufacturer;part;partdescription;partorg";
            lovData.lovFieldsVisible = "+;+;+;+;-";

            lovData.lovDefaultValuesList = new String[] { this.mRecordValue.PAR_MANUPART };
        }

        // Any control name, including one that matches no branch, stores the resulting LOVData in
        // the session before it is returned; an unmatched name yields an LOVData with nothing
        // filled in here.
        Utility.getSession().setLovData(lovData);
        return lovData;
    }

    @Override
    public void updateFieldValue(String fieldName, String[] fieldValues) {

        if (fieldName.equals(PAR_CODE)) {
            this.mRecordValue.PAR_CODE = fieldValues[0];

            // A blank part code also clears the description, organization and condition, but
            // leaves the store code as it was.
            if (GenericUtility.isStringBlank(mRecordValue.PAR_CODE)) {
                mRecordValue.PAR_CODE = null;
                mRecordValue.PAR_CODE_DESC = null;
                mRecordValue.PAR_ORG = null;
                mRecordValue.PAR_PARTCONDITION = null;
            } else {
                mRecordValue.PAR_CODE_DESC = fieldValues[1];
                // The store comes from index 2; index 3, the store quantity, is not copied.
                mRecordValue.PAR_STORE_CODE = fieldValues[2];
                mRecordValue.PAR_ORG = fieldValues[4];

                if( GenericUtility.enableFeatureForVersion("11.0") ) {
                    mRecordValue.PAR_PARTCONDITION = fieldValues[5];
                }
            }
        } else if (fieldName.equals(PAR_MANUPART)) {
            // Clearing the manufacturer part leaves alone the real part that an earlier pick set.
            if (GenericUtility.isStringBlank(fieldValues[0])) {
                mRecordValue.PAR_MANUPART = null;
            } else {
                mRecordValue.PAR_MANUPART = fieldValues[0];// Manuf Part#
                mRecordValue.PAR_CODE = fieldValues[2];// Real part
                mRecordValue.PAR_CODE_DESC = fieldValues[3];// Real part decription
                mRecordValue.PAR_ORG = fieldValues[4];// Real part org
            }
        }
        else if (fieldName.equals(PAR_ACTIVITYID)) {
            this.mRecordValue.PAR_ACTIVITYID = fieldValues[0];
            this.mRecordValue.PAR_ACTTRADE = fieldValues[1];

            // A blank trade clears the activity as well, even when an activity was picked; for
            // example, activity 10 with an empty trade leaves both null.
            if (GenericUtility.isStringBlank(mRecordValue.PAR_ACTTRADE)) {// required field , so
                // need to empty
                mRecordValue.PAR_ACTTRADE = null;
                mRecordValue.PAR_ACTIVITYID = null;
            }
        }
        else if (fieldName.equals(PAR_PLANNEDQTY)) {
            // Quantity text must parse as a double; other text clears the quantity and shows a
            // field error.
            if (fieldValues[0] != null && !fieldValues[0].isEmpty()) {
                this.mRecordValue.PAR_PLANNEDQTY = parseFieldNumber(PAR_PLANNEDQTY, fieldValues[0]);
            } else {
                this.mRecordValue.PAR_PLANNEDQTY = null;
            }
        }
        // Every call redraws, including one for a field name that matches no branch.
        refreshRecordView();
    }


    /**
     * Checks stop at the first failure and show an error on that one field: activity, then part
     * code, then quantity present, then quantity above zero. Only when all of these pass does the
     * base required-field check decide the result.
     */
    public Boolean validateFields() {

        Boolean b;
        if (GenericUtility.isStringBlank(this.mRecordValue.PAR_ACTIVITYID)) {
            String Msg = GenericUtility.getString("Please enter data.");
            this.showFieldError(PAR_ACTIVITYID, Msg);
            b = false;

        } else if (GenericUtility.isStringBlank(this.mRecordValue.PAR_CODE)) {

            String Msg = GenericUtility.getString("Please enter data.");
            this.showFieldError(PAR_CODE, Msg);
            b = false;

        } else if (this.mRecordValue.PAR_PLANNEDQTY == null)

        {
            String Msg = GenericUtility.getString("Please enter data.");
            this.showFieldError(PAR_PLANNEDQTY, Msg);
            b = false;
        }
        else
        {
            // The cast needs PAR_PLANNEDQTY to hold a Double; a value of 0 or -1 fails the check
            // below, while 0.5 passes.
            Double plannedQty = ((Double) this.mRecordValue.PAR_PLANNEDQTY).doubleValue();

            if (plannedQty <= 0) {

                String Msg = GenericUtility.getString("Quantity should be an integer and greater than 0");
                this.showFieldError(PAR_PLANNEDQTY, Msg);
                b = false;
            } else {

                b = super.validateInputForRequiredFields();
            }
        }


        return b;
    }

    /**
     * Clears the record fields in place, so SessionData sees the change while it holds the same
     * instance; the saved keys are cleared too, so a later fetch or default request starts from
     * nothing.
     */
    public void resetRecord() {

        this.mRecordValue.MATLISTLINE = null;
        this.mRecordValue.MLP_RECORDID = null;
        this.mRecordValue.PAR_ACTIVITYID = null;
        this.mRecordValue.PAR_ACTTRADE = null;
        this.mRecordValue.PAR_ALLOCATEDQTY = null;
        this.mRecordValue.PAR_CODE = null;
        this.mRecordValue.PAR_CODE_DESC = null;
        this.mRecordValue.PAR_DIRECT = null;
        this.mRecordValue.PAR_MANUFACTPART = null;
        this.mRecordValue.PAR_MANUFACTURER = null;
        this.mRecordValue.PAR_ORG = null;
        this.mRecordValue.PAR_PLANNEDQTY = null;
        this.mRecordValue.PAR_PREVENTREORDERS = null;
        this.mRecordValue.PAR_RECORDID = null;
        this.mRecordValue.PAR_RESERVEDQTY = null;
        this.mRecordValue.PAR_SOURCE = null;
        this.mRecordValue.PAR_STOCK = null;
        this.mRecordValue.PAR_STORE_CODE = null;
        this.mRecordValue.PAR_UOM = null;
        this.mRecordValue.PAR_USEDQTY = null;
        this.mActivityID = null;
        this.mPartOrg = null;
        this.matListLine = null;
        this.mPlannedQty = null;
        this.mStoreCode = null;
        this.mWONum = null;
        this.mWOPartID = null;


        // buildPartsList recreates an empty grid when it finds this null, and getWOPart does
        // nothing until a grid is set again.
        this.partsGridData = null;
    }

    /**
     * addWOPart always marks a new part as a stock part, not a direct purchase; the Add branch of
     * QueryOnComplete then reports the added part.
     */
    public void addWOPart() {
        this.mRecordValue.PAR_DIRECT = "-";
        this.mRecordValue.PAR_STOCK = "+";

        Query query = new Query();
        query.delegate = this;
        query.addModel(this.mRecordValue);
    }

    public void updateWOPart() {
        Query query = new Query();
        query.delegate = this;
        query.updateModel(this.mRecordValue);
    }


    public void deletePart() {
        Query query = new Query();
        query.delegate = this;
        query.removeModel(this.mRecordValue);
    }

    // get parts list once user selects the activity

    public void getWOParts(String woNumber) {

        Query query = new Query();

        QueryParameters parameters = new QueryParameters();

        // The grid is dropped until the WCJOBS_PAR_IPAD response arrives; QueryOnComplete then
        // stores it and sends ShowPartsList.
        partsGridData = null;

        parameters.addOptionalParameter("param.organization", GenericUtility.getSessionUser().getLoginOrg(), "TEXT");
        parameters.addOptionalParameter("param.workordernum", woNumber, "TEXT");

        // Filters on the activity in mActivityID and leaves out rows whose material list line is
        // 0.
        parameters.addFilter("activity", this.mActivityID);
        parameters.addFilter("matlist_lineno", "0", QueryParameterOperatorType.QueryParameterOperatorNotEqual);
        query.delegate = this;
        query.getGrid("WCJOBS_PAR_IPAD", "", GridQueryType.GridQueryTypeList, 100, 1, parameters, "3278");

    }

    /**
     * Fetches the full stored part for a summary record; nothing happens while partsGridData is
     * null. Only the key fields are copied into a new record, which becomes mRecordValue at once,
     * and the same keys are saved in the m fields; the full record replaces it when the
     * R5MATLPARTS response arrives.
     */
    public void getWOPart(R5MATLPARTS parts) {

        R5MATLPARTS record = new R5MATLPARTS();

        if (partsGridData != null) {
            record.PAR_WORKORDERNUM = parts.PAR_WORKORDERNUM;// JOBNUM
            record.PAR_ACTIVITYID = parts.PAR_ACTIVITYID;// ACTIVITYCODE
            record.PAR_CODE = parts.PAR_CODE;// PARTCODE
            record.PAR_ORG = parts.PAR_ORG;// ORGANIZATIONCODE
            record.MATLISTLINE = parts.MATLISTLINE;// MATLIST_LINENO
            record.PAR_SOURCE = parts.PAR_SOURCE;// MATERIALSOURCE

            String plannedQty = String.valueOf(parts.PAR_PLANNEDQTY);
            if (plannedQty.isEmpty()) {
                record.PAR_PLANNEDQTY = 0.00;// PLANNEDQUANTITY
            } else {
                record.PAR_PLANNEDQTY = Double.parseDouble(plannedQty);// PLANNEDQUANTITY
            }

            this.mStoreCode = parts.PAR_STORE_CODE;// STORECODE


            Query query = new Query();
            QueryParameters parameters = new QueryParameters();
            // The lookup uses the login organization for the work order and the part's own
            // organization for the part, plus the material list line.
            parameters.addField("JOBNUM", record.PAR_WORKORDERNUM);
            parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
            parameters.addField("ACTIVITYCODE", record.PAR_ACTIVITYID);
            parameters.addField("PARTCODE", record.PAR_CODE);
            parameters.addField("PARTID_ORGANIZATIONID_ORGANIZATIONCODE", record.PAR_ORG);

            parameters.addField("MATERIALLISTPARTLINENUM", record.MATLISTLINE);

            this.matListLine = record.MATLISTLINE;

            this.mActivityID = record.PAR_ACTIVITYID;
            this.mWONum = record.PAR_WORKORDERNUM;
            this.mWOPartID = record.PAR_CODE;
            this.mPlannedQty = record.PAR_PLANNEDQTY;
            this.mPartOrg = record.PAR_ORG;
            this.mRecordValue = record;

            query.delegate = this;
            query.getModel("R5MATLPARTS", parameters);// get Part requires ORG
        }

    }

    /**
     * Same lookup as the record overload, but the keys come from row index of partsGridData and
     * the work order number from mWONum, which must already be set. The index is kept in position
     * so a later save can rewrite this row.
     */
    public void getWOPart(int index) {

        setPosition(index);// to change the updated value to the selected row
        R5MATLPARTS record = new R5MATLPARTS();

        if (partsGridData != null) {

            record.PAR_ACTIVITYID = this.partsGridData.getFieldAsString(ACTIVITY, index);// ACTIVITYCODE
            record.PAR_CODE = this.partsGridData.getFieldAsString(CODE, index);// PARTCODE
            record.PAR_ORG = this.partsGridData.getFieldAsString(PARTORG, index);// ORGANIZATIONCODE
            record.MATLISTLINE = this.partsGridData.getFieldAsString(MATLINE, index);// MATLISTLINENO
            record.PAR_SOURCE = this.partsGridData.getFieldAsString(SOURCE, index);// MATERIALSOURCE

            String plannedQty = this.partsGridData.getFieldAsString(PLANNEDQTY, index);
            // An empty quantity cell counts as 0.00; any other text must parse as a double.
            if (plannedQty.isEmpty()) {
                record.PAR_PLANNEDQTY = 0.00;// PLANNEDQUANTITY
            } else {
                record.PAR_PLANNEDQTY = Double.parseDouble(plannedQty);// PLANNEDQUANTITY
            }
            record.PAR_WORKORDERNUM = this.mWONum;
            this.mStoreCode = this.partsGridData.getFieldAsString(STORECODE, index);// STORECODE


            Query query = new Query();
            QueryParameters parameters = new QueryParameters();
            parameters.addField("JOBNUM", record.PAR_WORKORDERNUM);
            parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
            parameters.addField("ACTIVITYCODE", record.PAR_ACTIVITYID);
            parameters.addField("PARTCODE", record.PAR_CODE);
            parameters.addField("PARTID_ORGANIZATIONID_ORGANIZATIONCODE", record.PAR_ORG);

            parameters.addField("MATERIALLISTPARTLINENUM", record.MATLISTLINE);

            this.matListLine = record.MATLISTLINE;

            this.mActivityID = record.PAR_ACTIVITYID;
            this.mWONum = record.PAR_WORKORDERNUM;
            this.mWOPartID = record.PAR_CODE;
            this.mPlannedQty = record.PAR_PLANNEDQTY;
            this.mPartOrg = record.PAR_ORG;
            this.mRecordValue = record;

            query.delegate = this;
            query.getModel("R5MATLPARTS", parameters);// get Part requires ORG

        }

    }

    /**
     * Asks the server for the default values of a new part on this work order; the response branch
     * builds a fresh record from the returned map and sets the four editability flags.
     */
    public void getDefaultWOPart(String woNum) {

        this.mWONum = woNum;

        Query query = new Query();
        QueryParameters parameters = new QueryParameters();
        parameters.addField("JOBNUM", woNum);
        parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());

        // With no activity on the record, an empty activity code is sent.
        if (this.mRecordValue.PAR_ACTIVITYID != null) {
            parameters.addField("ACTIVITYCODE", this.mRecordValue.PAR_ACTIVITYID);
        } else {

            parameters.addField("ACTIVITYCODE", "");

        }

        query.delegate = this;
        query.runRequest("GetWorkOrderPartDefault", parameters);

    }

    /**
     * Writes the current record into grid row index in the column order built by buildPartsList,
     * with PAR_DIRECT in the source column. PAR_PLANNEDQTY must be a non-null Double; a value of 5
     * is written as "5.0".
     */
    public void updateChildListViewGrid(int index) {

        String qty = Double.toString((Double) this.mRecordValue.PAR_PLANNEDQTY);

        String[] record = new String[]{mRecordValue.PAR_CODE_DESC, mRecordValue.PAR_CODE, mRecordValue.PAR_ACTIVITYID, qty, this.mRecordValue.MATLISTLINE, this.mRecordValue.PAR_STORE_CODE, this.mRecordValue.PAR_ORG, this.mRecordValue.PAR_DIRECT};

        this.partsGridData.updateRowInGrid(record, index);
    }

    /**
     * Turns each row of grdData into a record holding description, code, quantity and material
     * line, then appends the whole array as one entry.
     */
    public void addToChildListView(GridData grdData){

        R5MATLPARTS[] record = new R5MATLPARTS[grdData.fieldValues.size()];

        for (int i = 0; i < grdData.fieldValues.size(); i++) {

            record[i] = new R5MATLPARTS();

            record[i].PAR_CODE_DESC = grdData.getFieldAsString(DESC, i);
            record[i].PAR_CODE = grdData.getFieldAsString(CODE, i);
            record[i].PAR_PLANNEDQTY = grdData.getFieldAsNumber(PLANNEDQTY, i);
            record[i].MATLISTLINE = grdData.getFieldAsString(MATLINE, i);

        }

        childListItems.add(record);
    }

    // Handle Response result
    public void QueryOnComplete(QueryResponse response){

        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {

            if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {//Add case
                if (response.entityName.equals("R5MATLPARTS")) {

                    // Listeners receive a five-item array: activity, part code, description,
                    // store, quantity. The quantity must be a non-null Double at this point.
                    String sQty = Double.toString((Double)mRecordValue.PAR_PLANNEDQTY);
                    String[] recordData = new String[]{
                            mRecordValue.PAR_ACTIVITYID,
                            mRecordValue.PAR_CODE,
                            mRecordValue.PAR_CODE_DESC,
                            mRecordValue.PAR_STORE_CODE,
                           sQty
                    };
                    HashMap<String, Object> addedRecord = new HashMap<String, Object>();
                    addedRecord.put("R5MATLPARTS", recordData);
                    notify(addedRecord, NotificationType.AddWorkOrderPart);
                }


            } else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {//Sync case

                if (response.entityName.equals("R5MATLPARTS")) {

                    // The first data item is passed to listeners unchanged as the save result.
                    HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data.get(0);

                    // The stored row is rewritten from the saved record only when the position is
                    // above zero.
                    if (getPosition() > 0) {
                        updateChildListViewGrid(getPosition());
                    }

                    notify(userInfo, NotificationType.SaveWorkOrderPart);
                }

            } else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) {// Delete case

                // The first data item must be an R5MATLPARTS; it replaces the current record and
                // supplies the same five-item array as the add case.
                R5MATLPARTS record = (R5MATLPARTS) response.data.get(0);

                mRecordValue = record;


                String sQty = Double.toString((Double)mRecordValue.PAR_PLANNEDQTY);
                String[] recordData = new String[]{
                        mRecordValue.PAR_ACTIVITYID,
                        mRecordValue.PAR_CODE,
                        mRecordValue.PAR_CODE_DESC,
                        mRecordValue.PAR_STORE_CODE,
                        sQty
                };
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put("R5MATLPARTS", recordData);
                notify(userInfo, NotificationType.DeletePartSuccessful);
                this.refreshRecordView();

            } else if (response.entityName.equals("R5MATLPARTS")) {

                // Reached by any other request type on R5MATLPARTS, such as the getModel fetch. A
                // direct-purchase flag of "+" shows the localized Direct Purchase label as the
                // source; PAR_DIRECT must not be null here.
                R5MATLPARTS record = (R5MATLPARTS) response.data.get(0);

                if (record.PAR_DIRECT.equals("+")) {

                    record.PAR_SOURCE = GenericUtility.getString("Direct Purchase");
                }

                this.mRecordValue = record;
                notify(null, NotificationType.GetWorkOrderPlannedPart);
                this.refreshRecordView();

            }  else if (response.entityName.equals("GetWorkOrderPartDefault")) {

                HashMap<String, Object> getDefaultWOPart = (HashMap<String, Object>) response.data.get(0);

                this.mRecordValue = new R5MATLPARTS();

                this.mRecordValue.PAR_ACTIVITYID = (String) getDefaultWOPart.get("WORKORDER_WORKORDERPART_ACTIVITYCODE");
                this.mRecordValue.PAR_WORKORDERNUM = (String) getDefaultWOPart.get("WORKORDER_WORKORDERID_JOBNUM");
                this.mRecordValue.PAR_ORG = (String) getDefaultWOPart.get("WORKORDER_EQUIPMENTID_ORGANIZATIONID_ORGANIZATIONCODE");

                // mbJTAuthReadOnly becomes false only when the value is not blank and
                // Boolean.valueOf reads it as false, for example "false" or "no"; a blank value or
                // "TRUE" sets it to true.
                if ((GenericUtility.isStringBlank((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_JTAUTH_CAN_UPDATE")) == false) && ((Boolean.valueOf((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_JTAUTH_CAN_UPDATE")) == false)))
                    mbJTAuthReadOnly = false;
                else
                    mbJTAuthReadOnly = true;

                // This flag and the next two become true only for a non-blank value equal to
                // "true", ignoring case; any other value, or a blank one, sets them to false.
                if (((GenericUtility.isStringBlank((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY")) == false)) && ((Boolean.valueOf((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY")) == true)))
                    mbDepartmentSecurityReadOnly = true;
                else
                    mbDepartmentSecurityReadOnly = false;

                if (((GenericUtility.isStringBlank((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_IS_COMPLETED")) == false)) && ((Boolean.valueOf((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_IS_COMPLETED")) == true)))
                    mbIsWorkOrderCompleted = true;
                else
                    mbIsWorkOrderCompleted = false;

                if (((GenericUtility.isStringBlank((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_IS_WORKREQUEST")) == false)) && ((Boolean.valueOf((String) getDefaultWOPart.get("WORKORDER_WORKORDEREXT_IS_WORKREQUEST")) == true)))
                    mbIsWorkRequest = true;
                else
                    mbIsWorkRequest = false;

                // An activity chosen earlier overrides the one from the response;
                // assignDefaultValues then runs on the new record before listeners are told.
                if (GenericUtility.isStringBlank(mActivityID) == false)
                    this.mRecordValue.PAR_ACTIVITYID = mActivityID;

                this.assignDefaultValues();

                notify(null, NotificationType.GetWorkOrderPartDefault);
                refreshRecordView();

            } else if (response.entityName.equals("WCJOBS_PAR_IPAD")) {
                // Stores the server grid as it is; buildPartsList is what rounds the quantities
                // and cuts the grid down to its columns.
                partsGridData = response.gridData;

                notify(null, NotificationType.ShowPartsList);
            } else {

                // Other entity names end up here, and listeners get the fault text under the key
                // MSG.
                HashMap<String, Object> fault = new HashMap<String, Object>();
                fault.put("MSG", response.fault);

                if ((response.entityName.equals("R5MATLPARTS")) && (response.fault.contains("BIN"))) {


                    int index = getPosition();

                    this.mRecordValue.PAR_ACTIVITYID = this.mActivityID;
                    this.mRecordValue.PAR_WORKORDERNUM = this.mWONum;
                    this.mRecordValue.PAR_CODE = this.mWOPartID;
                    this.mRecordValue.PAR_PLANNEDQTY = this.mPlannedQty;
                    this.mRecordValue.MATLISTLINE = this.matListLine;
                    this.mRecordValue.PAR_STORE_CODE = this.mStoreCode;
                    this.mRecordValue.PAR_ORG = this.mPartOrg;

                    this.mRecordValue.PAR_DIRECT = this.partsGridData.getFieldAsString(SOURCE, index);// MATERIALSOURCE
                    this.mRecordValue.PAR_CODE_DESC = this.partsGridData.getFieldAsString(DESC, index);//PARTCODEDESC

                    SessionData.getInstance().setR5MatlParts(this.mRecordValue);

                    String[] recordData = new String[]{
                            this.mRecordValue.PAR_ACTIVITYID,
                            this.mRecordValue.PAR_CODE,
                            this.mRecordValue.PAR_WORKORDERNUM,
                            this.mRecordValue.PAR_ORG,
                            this.mRecordValue.PAR_STORE_CODE,
                            this.mRecordValue.PAR_PARTCONDITION,
                            this.mRecordValue.PAR_PLANNEDQTY.toString(),
                            this.mRecordValue.PAR_DIRECT,
                            this.mRecordValue.PAR_CODE_DESC
                    };
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("R5MATLPARTS", recordData);

                    notify(data, NotificationType.GetWorkOrderPlannedPart);
                    this.refreshRecordView();

                }else
                    notify(fault, NotificationType.Failure);
            }
        }else
        {
            // A non-success response notifies listeners only when a fault text is present, and
            // puts it under the key fault rather than MSG.
            if (response != null && response.fault != null) {
                HashMap<String, Object> fault = new HashMap<String, Object>();
                fault.put("fault", response.fault);
                notify(fault, NotificationType.Failure);
            }

        }

    }


    // Rounds to two decimal places, half up
    public Double roundDecimalValue(Double dataToFormat) {

        // new BigDecimal(double) keeps the exact binary value, so 3.14159 gives 3.14 but 1.005,
        // which is stored just below 1.005, gives 1.0 rather than 1.01; a null argument fails on
        // unboxing.
        double rounded = new BigDecimal(dataToFormat).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return rounded;

    }

}
