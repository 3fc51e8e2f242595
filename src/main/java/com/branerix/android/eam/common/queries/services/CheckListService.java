/*
 * Keeps local checklist rows of table R5ACTCHECKLISTS in step with R5INSPECTIONTASKS models.
 * runRequest dispatches on the request type. A sync writes the model through an insert-or-update,
 * a delete removes the row, and a model request (or one named GetCheckList) reads a row back by
 * checklist code. After each write the record is handed to updateQueue or deleteQueue under the
 * key from getTableKey. getTableKey, getParamKey and getWebQueryParameters all draw on the same
 * four model fields: event, activity, checklist code and sequence.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5INSPECTIONTASKS;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckListService extends BaseService {

    /**
     * Both key overrides cast the model to R5INSPECTIONTASKS, so any other model type throws
     * ClassCastException.
     */
    @Override
    public String getParamAndValuesKey(Object model) {
        return getParamKey((R5INSPECTIONTASKS) model);
    }

    @Override
    public String getTableParamAndValuesKey(Object model) {
        return getTableKey((R5INSPECTIONTASKS) model);
    }

    @Override
    public QueryParameters getWebQueryParameters(Object model) {

        R5INSPECTIONTASKS checklist = (R5INSPECTIONTASKS) model;
        QueryParameters params = new QueryParameters();
        params.addField("param.workordercode", checklist.ITK_EVENT);
        params.addField("param.activitycode", checklist.ITK_ACTIVITY);
        // The GetModel branch of runRequest reads the code back from this same "checklistcode"
        // field.
        params.addField("checklistcode", checklist.ITK_CHECKLISTCODE);
        params.addField("sequence", checklist.ITK_SEQUENCE);
        return params;
    }

    @Override
    public ArrayList<Object> runRequest(QueryArgs queryArgs) {
        ArrayList<Object> data = null;


        // Sync and delete both answer with one map holding the checklist code under CHECKLISTCODE.
        // Both helpers never set their result to false, so a list comes back unless an exception
        // is thrown.
        if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
            R5INSPECTIONTASKS inspectiontasks = (R5INSPECTIONTASKS) queryArgs.model;
            if (updateWorkOrderActivityCheckList(inspectiontasks)) {
                //Need to return PK
                data = new ArrayList<Object>();
                HashMap<String, Object> returnValues = new HashMap<>();
                returnValues.put("CHECKLISTCODE", inspectiontasks.ITK_CHECKLISTCODE);
                data.add(returnValues);
                return data;
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            R5INSPECTIONTASKS inspectiontasks = (R5INSPECTIONTASKS) queryArgs.model;
            if (deleteWorkOrderActivityCheckList(inspectiontasks)) {
                //Need to return PK
                data = new ArrayList<Object>();
                HashMap<String, Object> returnValues = new HashMap<>();
                returnValues.put("CHECKLISTCODE", inspectiontasks.ITK_CHECKLISTCODE);
                data.add(returnValues);
                return data;
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel || queryArgs.requestName.compareTo("GetCheckList") == 0) {
            String checklistcode = (String) queryArgs.parameters.getFields().get("checklistcode");
            data = new ArrayList<Object>();
            R5INSPECTIONTASKS inspectiontasks = getCheckList(checklistcode);
            data.add(inspectiontasks);
            if (data != null) {
                return data;
            }
        }

        // Other request types end here with null.
        return null;

    }

    /**
     * Reads only the first row matching the code; when none matches, the new model is returned
     * without any field set from the table.
     */
    private R5INSPECTIONTASKS getCheckList(String checklistcode) {

        R5INSPECTIONTASKS checkList = new R5INSPECTIONTASKS();

        DBManager dbQuery = new DBManager();
        String sql = "Select ACK_CODE, ACK_EVENT, ACK_ACT, ACK_DESC, ACK_COMPLETED, ACK_NOTES, ACK_UPDATED, ACK_UPDATEDBY,ACK_SEQUENCE, DMLTYPE  from R5ACTCHECKLISTS where ACK_CODE = "
                + dbQuery.sqlSafe(checklistcode);
        GridData gridData = dbQuery.getData(sql);


        if (gridData.fieldValues.size() > 0) {
            checkList.ITK_EVENT = gridData.getFieldAsString("ACK_EVENT", 0);
            checkList.ITK_ACTIVITY = gridData.getFieldAsString("ACK_ACT", 0);
            checkList.ITK_CHECKLISTCODE = gridData.getFieldAsString("ACK_CODE", 0);
            checkList.ITK_DESCRIPTION = gridData.getFieldAsString("ACK_DESC", 0);
            checkList.ITK_COMPLETED = gridData.getFieldAsString("ACK_COMPLETED", 0);
            checkList.ITK_NOTE = gridData.getFieldAsString("ACK_NOTES", 0);
            checkList.ITK_SEQUENCE = gridData.getFieldAsNumber("ACK_SEQUENCE", 0).intValue();
            checkList.ITK_UPDATEDBY = gridData.getFieldAsString("ACK_UPDATEDBY", 0);
            checkList.ITK_DATEUPDATED = gridData.getFieldAsDate("ACK_UPDATED", 0);
            checkList.DMLType = gridData.getFieldAsString("DMLTYPE", 0);


        }

        return checkList;
    }

    /**
     * Inserts or updates the row for the checklist code, then queues the record; ret_val is never
     * set to false.
     */
    private Boolean updateWorkOrderActivityCheckList(R5INSPECTIONTASKS checkList) {

        Boolean ret_val = true;

        DBManager dbQuery = new DBManager();
        // The date is formatted once and used in both statements; ITK_RECORDID is written into
        // ack_updatecount.
        String dateUpdated = GenericUtility.date_SimpleFormat(checkList.ITK_DATEUPDATED);
        String sqlGet = "select * from R5ACTCHECKLISTS where ack_code=" + dbQuery.sqlSafe(checkList.ITK_CHECKLISTCODE);
        String sqlInsert = "INSERT INTO R5ACTCHECKLISTS  (ack_code, ack_event, ack_act, ack_completed,ack_updated, ack_desc,  ack_notes,ack_updatecount,ack_sequence, ack_updatedby,dmltype) VALUES ( "
                + dbQuery.sqlSafe(checkList.ITK_CHECKLISTCODE) + "," + dbQuery.sqlSafe(checkList.ITK_EVENT) + "," + dbQuery.sqlSafe(checkList.ITK_ACTIVITY) + ","
                + dbQuery.sqlSafe(checkList.ITK_COMPLETED) + "," + dbQuery.sqlSafe(dateUpdated) + "," + dbQuery.sqlSafe(checkList.ITK_DESCRIPTION) + ","
                + dbQuery.sqlSafe(checkList.ITK_NOTE) + "," + dbQuery.sqlSafe(checkList.ITK_RECORDID) + "," + dbQuery.sqlSafe(checkList.ITK_SEQUENCE) + "," + dbQuery.sqlSafe(checkList.ITK_UPDATEDBY) + ",'A' ) ";

        // The update calls ITK_SEQUENCE.intValue(), so the sequence must be non-null here. The
        // CASE keeps 'A' on rows not yet sent and marks every other row 'M'.
        String sqlUpdate = "Update R5ACTCHECKLISTS set ack_code=" + dbQuery.sqlSafe(checkList.ITK_CHECKLISTCODE) + ", ack_completed = " + dbQuery.sqlSafe(checkList.ITK_COMPLETED) + " , ack_updated = " + dbQuery.sqlSafe(dateUpdated)
                + " , ack_desc = " + dbQuery.sqlSafe(checkList.ITK_DESCRIPTION) + ", ack_notes = " + dbQuery.sqlSafe(checkList.ITK_NOTE) + ", ack_updatecount = " + dbQuery.sqlSafe(checkList.ITK_RECORDID) + ", ack_sequence = " + dbQuery.sqlSafe(checkList.ITK_SEQUENCE.intValue())
                + ", ack_updatedby = " + dbQuery.sqlSafe(checkList.ITK_UPDATEDBY) + ", DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end where ack_code= " + dbQuery.sqlSafe(checkList.ITK_CHECKLISTCODE);

        GridData gridData = dbQuery.getData(sqlGet);
        // Defaults to Add; an existing row is queued as Add only while its DMLTYPE is still 'A'.
        DMLType dmlType = DMLType.DMLTypeAdd;

        // No row has this code, so it is inserted with DMLTYPE 'A' and queued as Add.
        if (gridData.fieldValues.size() == 0) {

            dmlType = DMLType.DMLTypeAdd;
            dbQuery.executeNonQuery(sqlInsert);
        } else {

            // For example, a row read with DMLTYPE 'M', or with none, is queued as Modified; one
            // with 'A' stays Add.
            if (!"A".equals(gridData.getFieldAsString("DMLTYPE", 0))) {
                dmlType = DMLType.DMLTypeModfied;
            }
            dbQuery.executeNonQuery(sqlUpdate);
        }

        // The keys come from the model as passed in, not from the row read back.
        updateQueue("R5INSPECTIONTASKS", getTableKey(checkList), dmlType, getParamKey(checkList));

        return ret_val;
    }

    /**
     * Deletes every local row with this checklist code, then calls deleteQueue with the table key;
     * always returns true.
     */
    private Boolean deleteWorkOrderActivityCheckList(R5INSPECTIONTASKS checkList) {

        Boolean ret_val = true;

        DBManager dbQuery = new DBManager();
        String sqlDelete = "DELETE FROM R5ACTCHECKLISTS WHERE ACK_CODE=" + dbQuery.sqlSafe(checkList.ITK_CHECKLISTCODE);

        dbQuery.executeNonQuery(sqlDelete);
        deleteQueue("R5INSPECTIONTASKS", getTableKey(checkList));
        return ret_val;
    }


    /**
     * Example: event W1, activity 10, code C1, sequence 2 give
     * "ACK_EVENT=W1^ACK_ACT=10^ACK_CODE=C1^ACK_SEQUENCE=2"; a null field is appended as the text
     * "null".
     */
    private String getTableKey(R5INSPECTIONTASKS checkList) {
        String tableKey = "ACK_EVENT=";
        tableKey += checkList.ITK_EVENT;
        tableKey += "^ACK_ACT=";
        tableKey += checkList.ITK_ACTIVITY;
        tableKey += "^ACK_CODE=";
        tableKey += checkList.ITK_CHECKLISTCODE;
        tableKey += "^ACK_SEQUENCE=";
        tableKey += checkList.ITK_SEQUENCE;
        return tableKey;
    }

    /**
     * Same four values as getTableKey, labelled with the parameter names that
     * getWebQueryParameters uses.
     */
    private String getParamKey(R5INSPECTIONTASKS checkList) {
        String paramKey = "param.workordercode=";
        paramKey += checkList.ITK_EVENT;
        paramKey += "^param.activitycode=";
        paramKey += checkList.ITK_ACTIVITY;
        paramKey += "^checklistcode=";
        paramKey += checkList.ITK_CHECKLISTCODE;
        paramKey += "^sequence=";
        paramKey += checkList.ITK_SEQUENCE;
        return paramKey;
    }

}
