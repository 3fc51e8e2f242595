/*
 * Serves inspection-point records from the local R5EVENTPOINTS table for the synchronizing query
 * framework inherited from BaseService. runRequest dispatches on the request type: it loads one
 * record by code, adds, updates or deletes a record, or builds default values for a new inspection
 * on a job. Each write builds SQL text through DBManager.sqlSafe, stamps a DMLTYPE on the row and
 * then records the change in the sync queue, keyed by getTableKey and getParamKey. DMLTYPE 'A'
 * marks a locally added row, and that flag decides both whether a delete is allowed and how an
 * update is queued. Failures are reported through the inherited error field, not through
 * exceptions.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5EVENTPOINTS;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class InspectionService extends BaseService {

    /**
     * Parsed once, when the service is built, from the logged-in session user; addInspection
     * writes it into EPO_USERTAG.
     */
    private Integer userTag = Integer.parseInt(GenericUtility.getSessionData().getLogInUser().getUserTag());

    /**
     * This method is over written for the specific Object to give its key for
     * getting the original values in Synchronize
     *
     * @param model containing the data
     * @return the parameter key for the model
     */
    @Override
    public String getParamAndValuesKey(Object model) {
        // Produces "EVENTPOINTCODE=<code>^JOBNUM=<event>", the same string passed to updateQueue
        // on add and update.
        return getParamKey((R5EVENTPOINTS) model);
    }

    /**
     * Returns the table key for the model
     *
     * @param model containing the data
     * @return the table key for a model
     */
    @Override
    public String getTableParamAndValuesKey(Object model) {
        return this.getTableKey((R5EVENTPOINTS) model);
    }

    /**
     * This method is over written for the specific Object to return web Query parameters
     *
     * @param model The model for which web query is to return
     * @return The Query parameter for model
     */
    @Override
    public QueryParameters getWebQueryParameters(Object model) {
        // Only the record code is sent, and the GetModel branch of runRequest reads back this same
        // EVENTPOINTCODE field.
        QueryParameters params = new QueryParameters();
        params.addField("EVENTPOINTCODE", ((R5EVENTPOINTS) model).EPO_CODE);
        return params;
    }


    /**
     * Used to return the data from database  for the given request type
     *
     * @param queryArgs Containing the details of queryarg to return the values
     * @return List of objects
     */
    @Override
    public ArrayList<Object> runRequest(QueryArgs queryArgs) {
        // Stays null unless a branch succeeds, so callers get null for a failed add, sync or
        // delete and for an unmatched request.
        ArrayList list = null;

        if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {
            QueryParameters param = queryArgs.parameters;
            // String.valueOf turns a missing field into the text "null", which then matches no
            // EPO_CODE and yields an empty model.
            String eventCode = String.valueOf(param.getFields().get("EVENTPOINTCODE"));
            ArrayList<Object> data = getInspectionsForWorkOrder(eventCode);
            return data;
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
            // The duplicate check runs before the insert; on a duplicate, the inherited error is
            // set and nothing is written.
            String error = validateRecordExists((R5EVENTPOINTS) queryArgs.model);
            if(error==null){
                if (addInspection((R5EVENTPOINTS) queryArgs.model)) {
                    list = new ArrayList<>();
                    HashMap<String, Object> returnValues = new HashMap<>();
                    returnValues.put("EVENTPOINTID", ((R5EVENTPOINTS) queryArgs.model).EPO_CODE);
                    list.add(returnValues);
                }
            }

        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
            if (updateInspection((R5EVENTPOINTS) queryArgs.model)) {
                list = new ArrayList<>();
                HashMap<String, Object> returnValues = new HashMap<>();
                returnValues.put("EVENTPOINTID", ((R5EVENTPOINTS) queryArgs.model).EPO_CODE);
                list.add(returnValues);
            }

        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            // Only rows whose stored DMLTYPE is 'A' may be deleted; any other value sets the
            // "already been synchronized" fault and returns null.
            if (this.isDmlTypeA((R5EVENTPOINTS) queryArgs.model)) {
                if (deleteInspection((R5EVENTPOINTS) queryArgs.model)) {
                    list = new ArrayList<>();
                    HashMap<String, Object> returnValues = new HashMap<>();
                    returnValues.put("EPO_CODE", ((R5EVENTPOINTS) queryArgs.model).EPO_CODE);
                    list.add(returnValues);
                }
            }
            else {
                error = new ServiceError();
                error.setFault(GenericUtility.getString("Cannot delete. This record has already been synchronized."));
                error.setFaultCode("0");
            }
        } else if(queryArgs.requestName.equals("GetInspectionsForWorkOrderDefault")) {
            String jobNum = (String)queryArgs.parameters.getFields().get("JOBNUM");
            ArrayList data = getDefaultInspectionForWorkOrder(jobNum);
            if (data != null)
            {
                list = data;
            }

        }

        return list;
    }

    /**
     * The rows read here are passed on, but the defaults built from them depend only on jobNum and
     * session security.
     */
    private ArrayList getDefaultInspectionForWorkOrder(String jobNum) {
        DBManager db = new DBManager();
        String querySQL = "SELECT EPO_LINE, EPO_OBJECT_ORG  FROM R5EVENTPOINTS where EPO_EVENT=" + db.sqlSafe(jobNum);
        GridData data = db.getData(querySQL);
        return (inspectionGridData(data, jobNum));
    }

    /**
     * Builds a one-element list holding a map of defaults for a new inspection: the next line
     * number and the job's security flags as "true"/"false" strings.
     */
    private ArrayList inspectionGridData(GridData results, String jobNum) {
        HashMap<String, Object> defaultvalues = new HashMap<>();
        final ArrayList items = new ArrayList();
        // Next line number: the job's highest EPO_LINE plus the INCRLINO step. For example,
        // highest 20 and step "10" gives 30, and no lines with step "10" gives 10; with a blank
        // step the highest line is used unchanged.
        int epoline = getSeqNum(jobNum);
        String incrLineNO = GenericUtility.getINCRLINO("INCRLINO");
        if (epoline == 0 && !GenericUtility.isStringBlank(incrLineNO))
            epoline = Integer.parseInt(incrLineNO);
        else if (!GenericUtility.isStringBlank(incrLineNO))
            epoline = epoline + Integer.parseInt(incrLineNO);

        defaultvalues.put("INSPECTIONSEQUENCENUMBER", Integer.parseInt(Integer.toString(epoline)));

        BaseSecurityService baseSec = new BaseSecurityService(jobNum);
        String deptSec = baseSec.getDeptSecurity();
        // A department-security value other than "+" or "-" leaves
        // WORKORDEREXT_HAS_DEPARTMENT_SECURITY out of the map entirely.
        if (deptSec.compareTo("+") == 0) {
            defaultvalues.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "true");
        } else if (deptSec.compareTo("-") == 0) {
            defaultvalues.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "false");
        }
        HashMap<String, Object> jAuthSec = baseSec.getJAUTHSecurity();
        // The two job-authorization flags are copied only when the map is present and the value is
        // exactly "true" or "false".
        if (jAuthSec != null) {
            if (jAuthSec.get("JTA_UPDATE").equals("true")) {
                defaultvalues.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "true");
            } else if (jAuthSec.get("JTA_UPDATE").equals("false")) {
                defaultvalues.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");
            }
            if (jAuthSec.get("JTA_DELETE").equals("true")) {
                defaultvalues.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "true");
            } else if (jAuthSec.get("JTA_DELETE").equals("false")) {
                defaultvalues.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "false");
            }
        }

        // Unlike the flags above, these two keys are always set, defaulting to "false".
        if (baseSec.getWorkRequestSecurity())
            defaultvalues.put("WORKORDEREXT_IS_WORKREQUEST", "true");
        else
            defaultvalues.put("WORKORDEREXT_IS_WORKREQUEST", "false");

        if (baseSec.getIsCompletedSecurity())
            defaultvalues.put("WORKORDEREXT_IS_COMPLETED", "true");
        else
            defaultvalues.put("WORKORDEREXT_IS_COMPLETED", "false");

        items.add(defaultvalues);

        return items;
    }


    /**
     * Always returns a list with exactly one R5EVENTPOINTS; when no row matches, it is a freshly
     * constructed, unfilled object.
     */
    private ArrayList<Object> getInspectionsForWorkOrder(String eventCode) {
        R5EVENTPOINTS eventPoints = new R5EVENTPOINTS();
        ArrayList<Object> items = new ArrayList<>();

        DBManager db = new DBManager();
        // POI_DESC falls back to the point-type description when the left join to R5POINTS finds
        // no matching point.
        String querySQL = String.format("SELECT EPO_CODE, EPO_EVENT, EPO_OBJECT, EPO_OBJECT_ORG," +
                        "EPO_ASPECT, EPO_POINTTYPE, EPO_POINT, EPO_RESULT," +
                        "EPO_LINE, EPO_DATE, EPO_COMPLETED, EPO_VALUE, EPO_COMMENT," +
                        "EPO_METHOD, EPO_FINDING, EPO_STWO, EPO_INSPECTOR," +
                        "EPO_CREATE,EPO_COMPLETED,EPO_LOCATION, coalesce(POI_DESC, PTP_DESC) POI_DESC," +
                        "E.DMLTYPE " +
                        "FROM R5EVENTPOINTS E " +
                        "LEFT OUTER JOIN R5POINTS ON  EPO_OBJECT=POI_OBJECT" +
                        " AND EPO_OBJECT_ORG=POI_OBJECT_ORG" +
                        " AND EPO_POINTTYPE=POI_POINTTYPE" +
                        " AND EPO_POINT = POI_POINT " +

                        "left outer join R5POINTTYPES on PTP_CODE= EPO_POINTTYPE " +
                        "WHERE EPO_CODE=%s",
                db.sqlSafe(eventCode));

        GridData insData = db.getData(querySQL);

        // Only the first row is read, and each column is copied only when its text is non-blank,
        // so blank columns keep the model's defaults.
        if (insData.fieldValues.size() > 0) {

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_CODE", 0)))
                eventPoints.EPO_CODE = insData.getFieldAsString("EPO_CODE", 0);

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_EVENT", 0)))
                eventPoints.EPO_EVENT = insData.getFieldAsString("EPO_EVENT", 0);

            // Blank checks are made on the text form even for numeric and date columns, before
            // converting with the typed getters.
            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_LINE", 0)))
                eventPoints.EPO_LINE = insData.getFieldAsNumber("EPO_LINE", 0);

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_DATE", 0)))
                eventPoints.EPO_DATE = insData.getFieldAsDate("EPO_DATE", 0);

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_COMPLETED", 0))) {
                eventPoints.EPO_COMPLETED = insData.getFieldAsString("EPO_COMPLETED", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_VALUE", 0))) {
                eventPoints.EPO_VALUE = insData.getFieldAsNumber("EPO_VALUE", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_COMMENT", 0))) {
                eventPoints.EPO_COMMENT = insData.getFieldAsString("EPO_COMMENT", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_METHOD", 0))) {
                eventPoints.EPO_METHOD = insData.getFieldAsString("EPO_METHOD", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_FINDING", 0))) {
                eventPoints.EPO_FINDING = insData.getFieldAsString("EPO_FINDING", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_OBJECT", 0))) {
                eventPoints.EPO_OBJECT = insData.getFieldAsString("EPO_OBJECT", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_OBJECT_ORG", 0))) {
                eventPoints.EPO_OBJECT_ORG = insData.getFieldAsString("EPO_OBJECT_ORG", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_ASPECT", 0))) {
                eventPoints.EPO_ASPECT = insData.getFieldAsString("EPO_ASPECT", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_POINT", 0))) {
                eventPoints.EPO_POINT = insData.getFieldAsString("EPO_POINT", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_POINTTYPE", 0))) {
                eventPoints.EPO_POINTTYPE = insData.getFieldAsString("EPO_POINTTYPE", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_RESULT", 0))) {
                eventPoints.EPO_RESULT = insData.getFieldAsString("EPO_RESULT", 0);
                // Results "V" and "I" also trigger a unit-of-measure lookup, which fills EPO_UOM
                // from the aspect-point definition.
                if (eventPoints.EPO_RESULT.equals("V") || eventPoints.EPO_RESULT.equals("I")) {
                    String resultDesc = GenericUtility.getUCodeDesc("EPTP", eventPoints.EPO_RESULT);
                    eventPoints.EPO_RESULT_DESC = resultDesc;
                    getUOMDetails(eventPoints);

                }
            }
            if (!GenericUtility.isStringBlank(insData.getFieldAsString("POI_DESC", 0))) {
                eventPoints.EPO_POINT_DESC = insData.getFieldAsString("POI_DESC", 0);
            }

            // Any description set at the V/I step above is replaced here by the R5UCODES lookup
            // for the same code.
            if (!GenericUtility.isStringBlank(eventPoints.EPO_RESULT))
                eventPoints.EPO_RESULT_DESC = getResultData(eventPoints.EPO_RESULT);

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_STWO", 0))) {
                eventPoints.EPO_STWO = insData.getFieldAsString("EPO_STWO", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_INSPECTOR", 0))) {
                eventPoints.EPO_INSPECTOR = insData.getFieldAsString("EPO_INSPECTOR", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_CREATE", 0))) {
                eventPoints.EPO_CREATE = insData.getFieldAsString("EPO_CREATE", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("EPO_LOCATION", 0))) {
                eventPoints.EPO_LOCATION = insData.getFieldAsString("EPO_LOCATION", 0);
            }

            if (!GenericUtility.isStringBlank(insData.getFieldAsString("DMLTYPE", 0))) {
                eventPoints.DMLType = insData.getFieldAsString("DMLTYPE", 0);
            }

        }

        items.add(eventPoints);
        return items;
    }

    /**
     * Inserts a new inspection row marked DMLTYPE 'A' and queues it as an add; it returns true
     * once the insert has been issued.
     */
    private Boolean addInspection(R5EVENTPOINTS eventPoints) {

        Integer userTag = this.userTag;
        String sDate = GenericUtility.date_SimpleFormat(eventPoints.EPO_DATE);

        // Uses the same next-line rule as inspectionGridData, but the result only decides whether
        // a code is generated, and the inserted EPO_LINE comes from the model.
        int epoLine = getSeqNum(eventPoints.EPO_EVENT);
        String incrLineNO = GenericUtility.getINCRLINO("INCRLINO");
        if (epoLine == 0 && !GenericUtility.isStringBlank(incrLineNO))
            epoLine = Integer.parseInt(incrLineNO);
        else if (!GenericUtility.isStringBlank(incrLineNO))
            epoLine = epoLine + Integer.parseInt(incrLineNO);

        // A generated code replaces any client value only when the event is set and the computed
        // line is non-zero.
        if (!GenericUtility.isStringBlank(eventPoints.EPO_EVENT) && epoLine != 0) {
            eventPoints.EPO_CODE = generateTempEpoCode();
        }

        Double EPO_VALUE=(Double)eventPoints.EPO_VALUE;
        if(EPO_VALUE!=null){
            EPO_VALUE=eventPoints.EPO_VALUE.doubleValue();
        }else{
            EPO_VALUE=null;
        }

        DBManager dbQuery = new DBManager();
        String sqlInsert = "insert into R5EVENTPOINTS(EPO_CODE, EPO_EVENT, EPO_LINE, EPO_OBJECT, EPO_OBJECT_ORG," +
                "EPO_POINT, EPO_POINTTYPE, EPO_RESULT, EPO_VALUE, EPO_UOM, EPO_FINDING, EPO_METHOD, EPO_DATE, EPO_LOCATION," +
                " EPO_COMMENT, EPO_STWO, EPO_USERTAG, DMLTYPE, EPO_ASPECT, EPO_COMPLETED, EPO_INSPECTOR, EPO_CREATE) values " +
                "( " + dbQuery.sqlSafe(eventPoints.EPO_CODE) + " , " + dbQuery.sqlSafe(eventPoints.EPO_EVENT) + " , " + eventPoints.EPO_LINE.intValue() +
                " , " + dbQuery.sqlSafe(eventPoints.EPO_OBJECT) + " , " + dbQuery.sqlSafe(eventPoints.EPO_OBJECT_ORG) + " , " +
                dbQuery.sqlSafe(eventPoints.EPO_POINT) + " , " + dbQuery.sqlSafe(eventPoints.EPO_POINTTYPE) + " , " + dbQuery.sqlSafe(eventPoints.EPO_RESULT) +
                " , " + dbQuery.sqlSafe(EPO_VALUE) + " , " + dbQuery.sqlSafe(eventPoints.EPO_UOM) + " , " +
                dbQuery.sqlSafe(eventPoints.EPO_FINDING) + " , " + dbQuery.sqlSafe(eventPoints.EPO_METHOD) + " , " + dbQuery.sqlSafe(sDate) +
                " , " + dbQuery.sqlSafe(eventPoints.EPO_LOCATION) + " , " + dbQuery.sqlSafe(eventPoints.EPO_COMMENT) + " , " + dbQuery.sqlSafe(eventPoints.EPO_STWO) +
                " , " + userTag + " , 'A' , " + dbQuery.sqlSafe(eventPoints.EPO_ASPECT) + " , " +
                dbQuery.sqlSafe(eventPoints.EPO_COMPLETED) + " , " + dbQuery.sqlSafe(eventPoints.EPO_INSPECTOR) + " , " +
                dbQuery.sqlSafe(eventPoints.EPO_CREATE) + " ) ";

        dbQuery.executeNonQuery(sqlInsert);
        // Queued after the insert, so the table and parameter keys use the generated EPO_CODE.
        updateQueue("R5EVENTPOINTS", getTableKey(eventPoints), DMLType.DMLTypeAdd, getParamKey(eventPoints));

        return true;

    }

    /**
     * Updates the row matched by event and code; the DMLTYPE CASE expression keeps 'A' on a
     * locally added row, and writes 'M' otherwise, or 'N' when rollBackRecord is set.
     */
    private Boolean updateInspection(R5EVENTPOINTS eventPoints) {

        String sDate = GenericUtility.date_SimpleFormat(eventPoints.EPO_DATE);
        DBManager dbQuery = new DBManager();
        String dmlType = "M";
        if (rollBackRecord)
            dmlType = "N";

        Double EPO_VALUE=(Double)eventPoints.EPO_VALUE;
        if(EPO_VALUE!=null){
            EPO_VALUE=eventPoints.EPO_VALUE.doubleValue();
        }
        else {
            EPO_VALUE=null;
        }

        String EPO_COMPLETED=eventPoints.EPO_COMPLETED;

        String sqlupdate = "UPDATE R5EVENTPOINTS set EPO_CODE=" + dbQuery.sqlSafe(eventPoints.EPO_CODE) +
                ", EPO_EVENT =" + dbQuery.sqlSafe(eventPoints.EPO_EVENT) +
                ",EPO_DATE =" + dbQuery.sqlSafe(sDate) +
                ",EPO_LINE =" + eventPoints.EPO_LINE.intValue() +
                ",EPO_OBJECT =" + dbQuery.sqlSafe(eventPoints.EPO_OBJECT) +
                ", EPO_OBJECT_ORG =" + dbQuery.sqlSafe(eventPoints.EPO_OBJECT_ORG) +
                ",EPO_ASPECT=" + dbQuery.sqlSafe(eventPoints.EPO_ASPECT) +
                ",EPO_POINT=" + dbQuery.sqlSafe(eventPoints.EPO_POINT) +
                ",EPO_POINTTYPE=" + dbQuery.sqlSafe(eventPoints.EPO_POINTTYPE) +
                ",EPO_RESULT=" + dbQuery.sqlSafe(eventPoints.EPO_RESULT) +
                ",EPO_UOM=" + dbQuery.sqlSafe(eventPoints.EPO_UOM) +
                ",EPO_FINDING=" + dbQuery.sqlSafe(eventPoints.EPO_FINDING) +
                ",EPO_METHOD=" + dbQuery.sqlSafe(eventPoints.EPO_METHOD) +
                ",EPO_COMPLETED=" + dbQuery.sqlSafe(EPO_COMPLETED) +
                ",EPO_LOCATION=" + dbQuery.sqlSafe(eventPoints.EPO_LOCATION) +
                ",EPO_COMMENT=" + dbQuery.sqlSafe(eventPoints.EPO_COMMENT) +
                ",EPO_VALUE=" + dbQuery.sqlSafe(EPO_VALUE) +
                ",EPO_STWO=" + dbQuery.sqlSafe(eventPoints.EPO_STWO) +
                ",EPO_CREATE=" + dbQuery.sqlSafe(eventPoints.EPO_CREATE) +
                ", DMLTYPE= case DMLTYPE when 'A' then 'A' else '" + dmlType + "' end" +
                " where EPO_EVENT=" + dbQuery.sqlSafe(eventPoints.EPO_EVENT) +
                "and EPO_CODE=" + dbQuery.sqlSafe(eventPoints.EPO_CODE);

        dbQuery.executeNonQuery(sqlupdate);

        // During a rollback, the row is rewritten but nothing is queued.
        if (!rollBackRecord) {
            // This check reads the row after the update, so a row still flagged 'A' is queued
            // again as an add rather than as a modify.
            if (this.isDmlTypeA(eventPoints)) {
                updateQueue("R5EVENTPOINTS", this.getTableKey(eventPoints), DMLType.DMLTypeAdd, getParamKey(eventPoints));
            } else {
                updateQueue("R5EVENTPOINTS", this.getTableKey(eventPoints), DMLType.DMLTypeModfied, getParamKey(eventPoints));
            }
        }

        return true;
    }

    /**
     * Removes the row, then error-log entries for it, then its queue entry.
     */
    private Boolean deleteInspection(R5EVENTPOINTS eventPoints) {
        DBManager dbQuery = new DBManager();
        // The row is matched on EPO_CODE together with object, organization, line, aspect, point
        // type and point.
        String sql = "DELETE from R5EventPoints Where Epo_object = " + dbQuery.sqlSafe(eventPoints.EPO_OBJECT) + "  and Epo_object_org= " +
                dbQuery.sqlSafe(eventPoints.EPO_OBJECT_ORG) + " and Epo_Line = '" + eventPoints.EPO_LINE + "'  and Epo_Aspect = " + dbQuery.sqlSafe(eventPoints.EPO_ASPECT) +
                "   and Epo_PointType = " + dbQuery.sqlSafe(eventPoints.EPO_POINTTYPE) + " and Epo_Point = " + dbQuery.sqlSafe(eventPoints.EPO_POINT) +
                " and Epo_Code = " + dbQuery.sqlSafe(eventPoints.EPO_CODE);
        dbQuery.executeNonQuery(sql);

        String epoCode = "%EPO_CODE=";
        String likeWildCard = "%";
        epoCode = epoCode + eventPoints.EPO_CODE;
        epoCode = epoCode + likeWildCard;
        // Error-log keys are matched by substring. For example, code EPO0043 becomes the pattern
        // "%EPO_CODE=EPO0043%", which matches the same text that getTableKey produces.
        sql = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like " + dbQuery.sqlSafe(epoCode);
        dbQuery.executeNonQuery(sql);

        String epoCd = "EPO_CODE=";
        String s = epoCd + eventPoints.EPO_CODE;

        // Removes the pending queue entry keyed "EPO_CODE=<code>", so the deleted add is not sent.
        deleteQueue("R5EVENTPOINTS", this.getTableKey(eventPoints));
        return true;
    }

    /**
     * Looks up the result code's description under entity EPTP in R5UCODES, returning null when
     * there is no such code.
     */
    private String getResultData(String resultCode) {
        DBManager db = new DBManager();
        String querySQL = "Select UCO_DESC as description" +
                " from R5UCODES where UCO_RENTITY='EPTP' and UCO_CODE = " + db.sqlSafe(resultCode);
        GridData data = db.getData(querySQL);
        String resultdesc = (data.fieldValues.size() > 0) ? data.getFieldAsString("description", 0) : null;
        return resultdesc;
    }



    /**
     * Reads the stored DMLTYPE by EPO_CODE alone; it is false when no row exists or the value is
     * blank, and true only for exactly "A".
     */
    private Boolean isDmlTypeA(R5EVENTPOINTS eventPoints) {
        String dmlType = null;
        DBManager db = new DBManager();
        String sql = "SELECT DMLTYPE from R5EVENTPOINTS where EPO_CODE= " + db.sqlSafe(eventPoints.EPO_CODE);
        GridData gridData = db.getData(sql);
        if (gridData.fieldValues.size() != 0) {
            dmlType = gridData.getFieldAsString("DMLTYPE", 0);
        }

        return (!GenericUtility.isStringBlank(dmlType) && dmlType.equals("A")) ? true : false;
    }


    /**
     * Finds the unit from R5AspectPoints, matched on object, organization, aspect, point type and
     * point, and joined to R5UOMS. EPO_UOM is left unchanged when nothing matches, and only the
     * first row is used.
     */
    private void getUOMDetails(R5EVENTPOINTS eventPoints) {

        DBManager db = new DBManager();
        String querySQL = "Select Apo_UOM, UOM_Desc " +
                "from R5AspectPoints, R5UOMS " +
                "Where Apo_UOM = UOM_code " +

                " And Apo_Object= " + db.sqlSafe(eventPoints.EPO_OBJECT) +
                " And Apo_Object_Org = " + db.sqlSafe(eventPoints.EPO_OBJECT_ORG) +
                " And Apo_Aspect = " + db.sqlSafe(eventPoints.EPO_ASPECT) +
                "  And Apo_PointType = " + db.sqlSafe(eventPoints.EPO_POINTTYPE) +
                " And Apo_Point = " + db.sqlSafe(eventPoints.EPO_POINT);

        GridData uomData = db.getData(querySQL);
        if (uomData.fieldValues.size() > 0) {
            eventPoints.EPO_UOM = uomData.getFieldAsString("Apo_UOM", 0);
        }
    }

    /**
     * Returns the job's highest EPO_LINE, or 0 when the job has no lines or the query gives an
     * empty value.
     */
    private int getSeqNum(String jobNum) {
        int epoLine = 0;
        DBManager db = new DBManager();

        if (jobNum != "" && jobNum!= null) {
            String querySQL = "SELECT Max(Epo_Line) as EPO_LINE FROM R5EventPoints where Epo_Event=" + db.sqlSafe(jobNum);
            GridData getData = db.getData(querySQL);
            if (getData.fieldValues.size() > 0) {
                if (getData.getFieldAsString("EPO_LINE", 0) == null || getData.getFieldAsString("EPO_LINE", 0) == "")
                    epoLine = 0;
                else
                    epoLine = Integer.parseInt(getData.getFieldAsString("EPO_LINE", 0));
            }
        }
        return epoLine;
    }

    /**
     * Generates the next code as "EPO" plus a number padded to four digits, taken from the text
     * MAX of existing codes beginning with EPO. For example, "EPO0042" gives 42 + 1 = 43, so the
     * result is "EPO0043"; a bare "EPO" or a blank MAX gives "EPO0001".
     */
    private String generateTempEpoCode() {
        DBManager db = new DBManager();
        String sReturnCode = "EPO";
        String sSQLGet = "SELECT MAX(EPO_CODE) as EPOCODE FROM R5EVENTPOINTS where epo_code like 'EPO%'";
        GridData execSQL = db.getData(sSQLGet);
        String evtIDString = "";
        if (execSQL.fieldValues.size() > 0) {
            String sVal = execSQL.getFieldAsString("EPOCODE", 0);
            if (!GenericUtility.isStringBlank(sVal)) {
                int evtID;

                if (sVal.equals(sReturnCode)) {
                    evtID = 1;
                } else {
                    evtID = 1;
                    // Everything after the three-letter prefix must parse as an integer.
                    evtID = evtID + Integer.parseInt(sVal.substring(3, sVal.length()));

                }

                // Pad the number to four digits
                if (evtID < 1000) {
                    if (evtID < 100) {
                        if (evtID < 10) {
                            evtIDString = "000" + String.valueOf(evtID);
                        } else {
                            evtIDString = "00" + String.valueOf(evtID);
                        }
                    } else {
                        evtIDString = "0" + String.valueOf(evtID);
                    }

                } else {
                    evtIDString = String.valueOf(evtID);
                }
                sReturnCode = sReturnCode + evtIDString;

            } else {
                sReturnCode = "EPO0001";
            }

        } else {

            // When the query returns no rows at all, the method returns null, and the insert then
            // uses that null code.
            sReturnCode = null;
        }


        return sReturnCode;

    }

    /**
     * Format "EPO_CODE=<code>", shared by updateQueue, deleteQueue and the error-log cleanup
     * pattern.
     */
    private String getTableKey(R5EVENTPOINTS eventPoints) {
        String tableKey = "EPO_CODE=";

        tableKey = tableKey + eventPoints.EPO_CODE;

        return tableKey;
    }

    private String getParamKey(R5EVENTPOINTS eventPoints) {
        String paramKey = "EVENTPOINTCODE=";
        paramKey = paramKey + eventPoints.EPO_CODE;
        paramKey = paramKey + "^JOBNUM=";
        paramKey = paramKey + eventPoints.EPO_EVENT;
        return paramKey;
    }

    /**
     * Scans every row of the same event and reports a duplicate when object, organization, aspect,
     * point and point type all match. It sets the inherited error and returns its fault text; null
     * means no duplicate was found.
     */
    private String validateRecordExists(R5EVENTPOINTS eventPoints) {
        DBManager db = new DBManager();
        String sql = "select EPO_OBJECT, EPO_OBJECT_ORG, EPO_ASPECT, EPO_POINT, EPO_POINTTYPE from R5EVENTPOINTS where EPO_EVENT = " + db.sqlSafe(eventPoints.EPO_EVENT);
        GridData gridataNew = db.getData(sql);
        if (gridataNew.fieldValues.size() > 0) {
            for (int i = 0; i < gridataNew.fieldValues.size(); i++) {
                String epoObject = gridataNew.getFieldAsString("EPO_OBJECT", i);
                String epoObjectOrg = gridataNew.getFieldAsString("EPO_OBJECT_ORG", i);
                String epoAspect = gridataNew.getFieldAsString("EPO_ASPECT", i);
                String epoPoint = gridataNew.getFieldAsString("EPO_POINT", i);
                String epoPointType = gridataNew.getFieldAsString("EPO_POINTTYPE", i);
                if (epoObject.equals(eventPoints.EPO_OBJECT) && epoObjectOrg.equals(eventPoints.EPO_OBJECT_ORG)
                        && epoAspect.equals(eventPoints.EPO_ASPECT) && epoPoint.equals(eventPoints.EPO_POINT)
                        && epoPointType.equals(eventPoints.EPO_POINTTYPE)) {
                    error = new ServiceError();
                    error.setFault(GenericUtility.getString("A Record using this value already exists"));
                    error.setFaultCode("0");
                    return error.getFault();
                }

            }
        }
        return null;
    }

}
