/*
 * Adjusts queued entities before they are sent to the server and brings the local database in line
 * once the server has answered. processRequest rewrites an outgoing entity according to its queue
 * table name. processResponse marks the matching local rows as synced with DMLTYPE='N' and copies
 * server-assigned codes over local ones. processFailedResponse flags queued dependants of a failed
 * new work order or activity as skipped. A new work order code reaches every referencing table and
 * later R5QUEUE entries through updateWorkOrderKey. Values from parameters and responses go into
 * SQL built with String.format after passing through sqlText or sqlNumber.
 */
package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.queries.services.BaseService;
import com.branerix.android.eam.common.queries.services.DMLType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class holds only static methods and no state; each method that touches the database creates
 * its own DBManager.
 */
public class UploadHelper {

    /**
     * Dispatches on the queue table name and returns the same entity object after changing it in
     * place; a name with no branch returns the entity untouched. The first three tests call equals
     * on pQueTableName, so a null name throws before the GenericUtility checks are reached.
     */
    public static Object processRequest(String pQueTableName, Object pEntity) {

        if (pQueTableName.equals("R5ACTIVITIES")) {
            pEntity = updateActivity(pEntity);
        } else if (pQueTableName.equals("R5DOCUMENTS")) {
            pEntity = updateDocument(pEntity);
        } else if (pQueTableName.equals("R5EVENTS")) {
            pEntity = updateWorkOrder(pEntity);
        } else if (GenericUtility.isStringEqual("R5OBJECTS", pQueTableName) ||
                    GenericUtility.isStringEqual("R5POSITIONEQUIPMENT", pQueTableName) ||
                    GenericUtility.isStringEqual("R5SYSTEMEQUIPMENT", pQueTableName) ||
                        GenericUtility.isStringEqual("R5LOCATION", pQueTableName) ) {


            // Four table names share the R5OBJECTS entity class, so this cast holds only if the
            // queue stored an R5OBJECTS for each of them; the four calls below prepare its fields
            // for upload.
            R5OBJECTS vR5OBJECTS = (R5OBJECTS) pEntity;
            vR5OBJECTS.setVMRSCodesForServerUpload();
            vR5OBJECTS.setHierarchyFieldsForServerUpload();
            vR5OBJECTS.cleanUpFields();
            vR5OBJECTS.cleanUpEntityCustomFields();

        }

        return pEntity;
    }

    /**
     * Counts every row of r5queue with no filter, so entries flagged with QUE_SKIPFLAG = 'Y' are
     * counted too; the count comes back as text from the first row and is parsed as an int.
     */
    public static int getUploadCount() {

        int iCount = 0;
        DBManager dbQuery = new DBManager();
        GridData gridData = dbQuery.getData("select count(*) as count from r5queue");
        iCount = Integer.parseInt(gridData.getFieldAsString("count", 0));
        return iCount;
    }

    // Marks the local record of a successfully uploaded queue entry as synced and applies server-assigned keys.
    public static void processResponse(ArrayList pResponseValues, String pRequestType, DMLType pDMLType, QueryParameters pQueryParameters, QueryParameters pTableKeys) {
        // Parameters hold the values the entry was queued with, including local codes; the table
        // keys are read only by the R5MATLPARTS branch.
        HashMap<String, Object> objParameters = pQueryParameters.getFields();
        HashMap<String, Object> objKeyParameters = pTableKeys.getFields();

        // Stays null when the server returned no values, and the branches that read it
        // (R5INSPECTIONTASKS, R5ACTCHECKLISTS, R5BOOKEDLABOR, R5ADDETAILS, R5DOCUMENTS,
        // R5EVENTPOINTS, R5ISSUERETURNTRANSACTIONS) then throw NullPointerException.
        // updateWorkOrderKey and updatePartMaterialList read the first element directly, so those
        // paths also need a non-empty response.
        HashMap<String, Object> objServerResponse = null;

        if (pResponseValues.size() > 0) {
            objServerResponse = (HashMap<String, Object>) pResponseValues.get(0);
        }

        DBManager dbQuery = new DBManager();
        dbQuery.bypassFlex = Boolean.TRUE;

        String updateQuery = "";

        // Each request type maps to one or more local tables, and a type with no branch changes
        // nothing. For an add, updateWorkOrderKey runs first and already marks the row synced
        // under the server's code, so the update below, which filters on the queued JOBNUM,
        // reaches the row only while its code still equals that value, as when the entry was not
        // an add.
        if (pRequestType.equals("R5EVENTS")) {

            if (pDMLType == DMLType.DMLTypeAdd) {
                updateWorkOrderKey(pResponseValues, pQueryParameters);
            }
            // Runs for every successful R5EVENTS entry, not only adds; the record copy is found by
            // the queue entry id rather than by the work order code.
            deleteWorkOrderErecord(pQueryParameters);
            updateQuery = String.format("UPDATE R5EVENTS SET DMLTYPE='N' WHERE EVT_CODE = '%s' ", sqlText(objParameters.get("JOBNUM")));
            dbQuery.executeNonQuery(updateQuery);

        } else if (pRequestType.equals("R5ASSETINVENTORYRESULTS")) {

            // The inventory result row is keyed by session, object and organisation; the
            // R5ASSETCNA branch further down runs the same update.
            updateQuery = String.format("UPDATE R5ASSETINVENTORYRESULTS SET DMLTYPE='N' WHERE AIR_SESSIONID = '%s' and AIR_OBJ = '%s' and AIR_OBJ_ORG = '%s'", sqlText(objParameters.get("AIR_SESSIONID")), sqlText(objParameters.get("AIR_OBJ")), sqlText(objParameters.get("AIR_OBJ_ORG")));
            dbQuery.executeNonQuery(updateQuery);
        } else if (pRequestType.equals("R5ACTIVITIES")) {
            updateQuery = String.format("UPDATE R5ACTIVITIES SET DMLTYPE='N' WHERE ACT_EVENT = '%s' and ACT_ACT = '%s'", sqlText(objParameters.get("JOBNUM")), sqlText(objParameters.get("ACTIVITYCODE")));
            dbQuery.executeNonQuery(updateQuery);
        } else if (pRequestType.equals("R5STOCKTAKELINES")) {
            updateQuery = String.format("UPDATE R5STOCKTAKELINES SET DMLTYPE='N' WHERE STL_TRANS = '%s' and STL_LINE = '%s'", sqlText(objParameters.get("STL_TRANS")), sqlText(objParameters.get("STL_LINE")));
            dbQuery.executeNonQuery(updateQuery);
        } else if (pRequestType.equals("R5INSPECTIONTASKS")) {
            // The checklist row is found by work order, activity and sequence from the queued
            // parameters, and it takes the server's CHECKLISTCODE as its new ACK_CODE.
            updateQuery = String.format("UPDATE R5ACTCHECKLISTS SET ACK_CODE = '%s', DMLTYPE='N' WHERE ACK_EVENT = '%s' and ACK_ACT = '%s' AND  ACK_SEQUENCE = '%s'", sqlText(objServerResponse.get("CHECKLISTCODE")), sqlText(objParameters.get("param.workordercode")),sqlText(objParameters.get("param.activitycode")), sqlText(objParameters.get("sequence")));
            dbQuery.executeNonQuery(updateQuery);
        } else if (pRequestType.equals("R5ACTCHECKLISTS")) {
            // A queued code that starts with "-" is treated as local: the row is found by it and
            // renamed to the server's code. For example, ACK_CODE "-3" with CHECKLISTCODE "4501"
            // sets the row holding '-3' to '4501'. Any other code is kept, and the row is found by
            // the server's code, which must already equal the stored one. A null queued code
            // throws at startsWith.
            String ACK_CODE_OLD = (String) pQueryParameters.getFields().get("ACK_CODE");
            String ACK_CODE = (String) objServerResponse.get("CHECKLISTCODE");

            if (ACK_CODE_OLD.startsWith("-")) {
                updateQuery = String.format("UPDATE R5ACTCHECKLISTS SET ACK_CODE = '%s', DMLTYPE='N' where ACK_CODE = '%s'",sqlText(ACK_CODE),sqlText(ACK_CODE_OLD));

            } else {
                updateQuery = String.format("UPDATE R5ACTCHECKLISTS SET DMLTYPE='N' where ACK_CODE = '%s'",sqlText(ACK_CODE));
            }
            dbQuery.executeNonQuery(updateQuery);
        }else if (pRequestType.equals("R5ADDCOSTS")){
                // Additional costs are stored locally in R5MISCCOSTS, keyed by cost code, work
                // order and activity.
                updateQuery = String.format("UPDATE R5MISCCOSTS SET DMLTYPE='N' WHERE MIS_CODE = '%s' and MIS_EVENT = '%s' and MIS_ACT = '%s'", sqlText(objParameters.get("MISCODE")),sqlText(objParameters.get("JOBNUM")),sqlText(objParameters.get("ACTIVITYCODE")));
                dbQuery.executeNonQuery(updateQuery);
        }else if (pRequestType.equals("R5BOOKEDLABOR")){
                // The local booking id is swapped for the server's BOOID, and sqlNumber leaves
                // numeric ids unquoted. For example, queued BOOID "-2" and server "5531" give SET
                // BOO_ACD = 5531 ... and BOO_ACD=-2. The server value is cast to String, so a
                // non-string BOOID throws ClassCastException.
                updateQuery = String.format("UPDATE R5BOOKEDHOURS SET DMLTYPE='N', BOO_ACD = %s where BOO_EVENT='%s' and BOO_ACT='%s' and BOO_ACD=%s",sqlNumber((String) objServerResponse.get("BOOID")),sqlText(objParameters.get("JOBNUM")),sqlText(objParameters.get("ACTIVITYCODE")),sqlNumber(objParameters.get("BOOID")));
                dbQuery.executeNonQuery(updateQuery);
        }
        else if (pRequestType.equals("R5ADDETAILS")){
                // The comment line number from the server replaces the local ADD_LINE; the queued
                // ADD_ENTITY value is matched against the ADD_RENTITY column.
                updateQuery = String.format("UPDATE R5ADDETAILS SET DMLTYPE='N', ADD_LINE = '%s' where ADD_CODE='%s' and ADD_RENTITY='%s' and ADD_LINE='%s' and ADD_TYPE='%s'",sqlText(objServerResponse.get("ENTITYCOMMENTID_LINENUM")),sqlText(objParameters.get("ADD_CODE")),sqlText(objParameters.get("ADD_ENTITY")),sqlText(objParameters.get("ADD_LINE")),sqlText(objParameters.get("ADD_TYPE")));
                dbQuery.executeNonQuery(updateQuery);
        }
        else if (pRequestType.equals("R5DOCUMENTS")){
                // updateDocument sent an empty code, so the row is still found by the queued
                // DOCCODE and then takes the server's DOC_CODE.
                updateQuery = String.format("UPDATE R5DOCUMENTS SET DMLTYPE='N', DOC_CODE = '%s' where DOC_CODE='%s' ",sqlText(objServerResponse.get("DOC_CODE")),sqlText(objParameters.get("DOCCODE")));
                dbQuery.executeNonQuery(updateQuery);
        }
        else if (pRequestType.equals("R5EVENTPOINTS")){
            // The server's EVENTPOINTID becomes the local EPO_CODE, and the row is found by the
            // queued EVENTPOINTCODE.
            updateQuery = String.format("UPDATE R5EVENTPOINTS SET DMLTYPE='N', EPO_CODE = '%s' where EPO_CODE='%s'",sqlText(objServerResponse.get("EVENTPOINTID")),sqlText(objParameters.get("EVENTPOINTCODE")));
            dbQuery.executeNonQuery(updateQuery);
        }
        else if (pRequestType.equals("R5ISSUERETURNTRANSACTIONS")){
            // The header takes the server code as both TRA_CODE and TRA_ROUTEPARENT. Because the
            // header no longer holds the old code, the next update repoints only other
            // transactions whose route parent was the old code. The last update moves the lines to
            // the new code and marks them synced.
            updateQuery = String.format("UPDATE R5Transactions SET DMLTYPE='N', TRA_CODE = '%s', TRA_ROUTEPARENT='%s' where TRA_CODE='%s'",sqlText(objServerResponse.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(objServerResponse.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(objParameters.get("TRA_CODE")));
            dbQuery.executeNonQuery(updateQuery);
            updateQuery = String.format("UPDATE R5Transactions SET TRA_ROUTEPARENT='%s' where TRA_ROUTEPARENT='%s'",sqlText(objServerResponse.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(objParameters.get("TRA_CODE")));
            dbQuery.executeNonQuery(updateQuery);
            updateQuery = String.format("UPDATE R5TransLines SET DMLTYPE='N', TRL_TRANS = '%s' where TRL_TRANS='%s'",sqlText(objServerResponse.get("TRANSACTIONID_TRANSACTIONCODE")), sqlText(objParameters.get("TRA_CODE")));
            dbQuery.executeNonQuery(updateQuery);
        }else if (pRequestType.equals("R5CONFIGSETTINGS")){
            // Settings rows are keyed by code and group together.
            updateQuery = String.format("UPDATE R5CONFIGSETTINGS SET DMLTYPE='N' where CFS_CODE='%s' and CFS_GROUP='%s'",sqlText(objParameters.get("CFS_CODE")),sqlText(objParameters.get("CFS_GROUP")));
            dbQuery.executeNonQuery(updateQuery);
        }
        else if(pRequestType.equals("R5MATLPARTS")) {

            // The synced flag is set while MLP_MATLIST still holds the key's code, before
            // updatePartMaterialList may rename it. Swapping the two calls would leave this update
            // with no row to match.
            updateQuery = String.format("UPDATE r5Matlparts SET DMLTYPE='N' where MLP_MATLIST='%s' and MLP_MATLREV = '%s' and MLP_LINE = '%s'",sqlText(objKeyParameters.get("MLP_MATLIST")),sqlText(objKeyParameters.get("MLP_MATLREV")),sqlText(objKeyParameters.get("MLP_LINE")));
            dbQuery.executeNonQuery(updateQuery);
            updatePartMaterialList(pResponseValues, pQueryParameters);
        }
        else if (pRequestType.equals("R5EVENTSMEC")) {
            // Same key rewrite as R5EVENTS for an add, but the work order's record copy in
            // r5events_erec is not deleted here.
            if (pDMLType == DMLType.DMLTypeAdd) {
                updateWorkOrderKey(pResponseValues, pQueryParameters);
            }
            updateQuery = String.format("UPDATE R5EVENTS SET DMLTYPE='N' WHERE EVT_CODE = '%s' ", sqlText(objParameters.get("JOBNUM")));
            dbQuery.executeNonQuery(updateQuery);
        }
        else if(pRequestType.equals("R5FLEXSQL")) {
            // A delete the server accepted removes the local row, keyed by table, trigger and
            // sequence; any other DML type only marks the row synced.
            if(pDMLType == DMLType.DMLTypeDelete) {
                updateQuery = String.format("DELETE FROM R5FLEXSQL WHERE FLX_TABLE = '%s' and FLX_TRIGGER = '%s' AND  FLX_SEQ = %s", sqlText(objParameters.get("FLX_TABLE")), sqlText(objParameters.get("FLX_TRIGGER")), sqlNumber(objParameters.get("FLX_SEQ")));
            } else {
                updateQuery = String.format("UPDATE R5FLEXSQL SET DMLTYPE='N' WHERE FLX_TABLE = '%s' and FLX_TRIGGER = '%s' AND  FLX_SEQ = '%s'", sqlText(objParameters.get("FLX_TABLE")), sqlText(objParameters.get("FLX_TRIGGER")), sqlText(objParameters.get("FLX_SEQ")));
            }
            dbQuery.executeNonQuery(updateQuery);
        }
        else if(pRequestType.equals("R5OBJECTS") || pRequestType.equals("R5POSITIONEQUIPMENT") || pRequestType.equals("R5SYSTEMEQUIPMENT") || pRequestType.equals("R5LOCATION")) {
            // All four equipment kinds live in R5OBJECTS, keyed by code and organisation.
            updateQuery = String.format("UPDATE R5OBJECTS SET DMLTYPE='N' WHERE OBJ_CODE = '%s' and OBJ_ORG = '%s'", sqlText(objParameters.get("OBJ_CODE")), sqlText(objParameters.get("OBJ_ORG")));
            dbQuery.executeNonQuery(updateQuery);
        }
        else if (pRequestType.equals("R5ASSETCNA")){
            updateQuery = String.format("UPDATE R5ASSETINVENTORYRESULTS SET DMLTYPE='N' WHERE AIR_SESSIONID = '%s' and AIR_OBJ = '%s' and AIR_OBJ_ORG = '%s'", sqlText(objParameters.get("AIR_SESSIONID")), sqlText(objParameters.get("AIR_OBJ")), sqlText(objParameters.get("AIR_OBJ_ORG")));
            dbQuery.executeNonQuery(updateQuery);
        }
    }

    //This is used to perform the work when a request in the r5queue has failed
    public static void processFailedResponse(ArrayList pResponseValues, String pRequestType, DMLType pDMLType, QueryParameters pQueryParameters) {
        //A newly added work order or activity has failed, so mark its queued children as skipflag = 'Y'

        if (pRequestType.equals("R5EVENTS")) {
            // Only a failed add skips children; for other DML types, and for any other request
            // type, nothing in the queue changes.
            if (pDMLType == DMLType.DMLTypeAdd) {
                skipWorkOrderChildren(pQueryParameters);
            }
        }
        else if (pRequestType.equals("R5ACTIVITIES")) {
            if (pDMLType == DMLType.DMLTypeAdd) {
                skipActivityChildren(pQueryParameters);
            }
        }
    }

    /**
     * Runs after an R5MATLPARTS upload succeeds. The activity is read by work order and activity,
     * and only when its ACT_MATLIST contains "V--" are the activity and every part row on that
     * list renamed to the server's MTLCODE and MTLREVISION. For example, "V--12" becomes the
     * server's code on both. With no activity row, or a list without "V--", nothing changes.
     */
    public static void updatePartMaterialList(ArrayList response, QueryParameters pQueryParameters){


        HashMap<String, Object> objParameters = pQueryParameters.getFields();
        HashMap<String, Object> objServerResponse =  (HashMap<String, Object>)response.get(0);

        // Each value is escaped once here, so the format calls below insert them as they are; a
        // missing value becomes the text "null" through String.valueOf.
        String workOrder = sqlText((String) objParameters.get("JOBNUM"));
        String actitivy = sqlText((String) objParameters.get("ACTIVITYCODE"));
        String matlist = sqlText((String) objServerResponse.get("MTLCODE"));
        String matlistrev = sqlText((String) objServerResponse.get("MTLREVISION"));
        String tempmatlist = "";

        DBManager dbQuery = new DBManager();
        dbQuery.bypassFlex = Boolean.TRUE;

        String query = String.format(
                "select * from r5activities where act_event = '%s' and act_act = '%s'",
                 workOrder, actitivy);

        GridData row = dbQuery.getData(query);

        // tempmatlist keeps "" when no activity matches, which fails the "V--" check below.
        if (row.fieldValues.size() > 0) {
            tempmatlist = row.getFieldAsString("ACT_MATLIST",0);
        }

        //We do not want to overwrite an existing material list, so we verify it is a temporary one
        if (tempmatlist.indexOf("V--") >= 0) {

            // The part rows are found by the temporary code saved in tempmatlist, not through the
            // activity, so updating the activity first does not change which parts move.
            query = String.format(
                    "update r5activities set " +
                            "act_matlist = '%s', " +
                            "act_matlrev = '%s' where " +
                            "act_event = '%s' and act_act = '%s'",
                            matlist,
                            matlistrev,
                            workOrder, actitivy);

            dbQuery.executeNonQuery(query);

            query = String.format("update r5matlparts " +
                            "set mlp_matlist = '%s', " +
                            "mlp_matlrev = '%s' " +
                            "where mlp_matlist = '%s'",
                            matlist,
                            matlistrev,
                            sqlText(tempmatlist));

            dbQuery.executeNonQuery(query);

        }
    }

    /**
     * Draft work orders, with EVT_RSTATUS "Q", lose their standard work, its description and their
     * parent before upload. A null status leaves the entity as it was, and the same object is
     * returned either way.
     */
    public static Object updateWorkOrder(Object entity) {
        R5EVENTS r5EVENTS = (R5EVENTS) entity;

        if(r5EVENTS.EVT_RSTATUS != null) {
            if (r5EVENTS.EVT_RSTATUS.equals("Q")) {
                //If this is a draft work order, do not send the work type and parent work order to the server.
                r5EVENTS.EVT_STANDWORK = null;
                r5EVENTS.EVT_STANDWORK_DESC = null;
                r5EVENTS.EVT_PARENT = null;
            }
        }

        return r5EVENTS;
    }

    public static Object updateDocument(Object entity) {
        R5DOCUMENTS r5DOCUMENTS = (R5DOCUMENTS) entity;
        // Every document upload carries an empty DOC_CODE; processResponse later writes the
        // server's DOC_CODE over the local one.
        r5DOCUMENTS.DOC_CODE = "";

        return r5DOCUMENTS;
    }

    public static Object updateActivity(Object entity) {
        R5ACTIVITIES r5ACTIVITIES = (R5ACTIVITIES) entity;

        // A missing or temporary ("V--") material list is sent as null together with its revision;
        // the R5MATLPARTS response later swaps the temporary code for the server's through
        // updatePartMaterialList.
        if(r5ACTIVITIES.ACT_MATLIST == null || r5ACTIVITIES.ACT_MATLIST.indexOf("V--") >= 0) {
            r5ACTIVITIES.ACT_MATLIST = null;
            r5ACTIVITIES.ACT_MATLISTREV = null;
        }

        // Set on every activity sent, whatever its DML type.
        r5ACTIVITIES.ACT_CONFIRMDELETE = "confirmed";

        return r5ACTIVITIES;
    }

    // Removes the electronic record copy of the work order that belongs to this queue entry.
    public static void deleteWorkOrderErecord(QueryParameters pQueryParameters) {
        DBManager dbQuery = new DBManager();
        dbQuery.bypassFlex = Boolean.TRUE;

        // The queued QUEID links the queue entry to its record copy; sqlNumber writes a numeric id
        // unquoted and a null one as NULL.
        String query = String.format("delete from r5events_erec where evt_queueid = %s ", sqlNumber(pQueryParameters.getFields().get("QUEID")) );
        dbQuery.executeNonQuery(query);
    }

    // This will update the offline work order code with the work order key provided back fom R5 service.
    public static void updateWorkOrderKey(ArrayList pResponseValues, QueryParameters pQueryParameters) {

        HashMap<String, Object> objParameters = null;
        HashMap<String, Object> objServerResponse = null;

        objParameters = pQueryParameters.getFields();
        // The first response element must exist and its JOBNUM must be a String; both codes are
        // escaped once below and reused in every statement.
        objServerResponse = (HashMap<String, Object>) pResponseValues.get(0);

        //Get offline work order number and the work order to be replaced with
        String old_workOrder = sqlText((String) objParameters.get("JOBNUM"));
        String new_workOrder = sqlText((String) objServerResponse.get("JOBNUM"));

        //Here's where we update everything that the work order key is going to in the entire database.
        DBManager dbQuery = new DBManager();
        dbQuery.bypassFlex = Boolean.TRUE;
        String updateQuery = "";

        // This rename also marks the work order synced. The EVT_PARENT and EVT_ROUTEPARENT updates
        // that follow keep child and route work orders pointing at it.
        updateQuery = String.format("UPDATE R5EVENTS SET EVT_CODE = '%s' , DMLTYPE='N' WHERE EVT_CODE = '%s' ",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5EVENTS SET EVT_PARENT = '%s' WHERE EVT_PARENT = '%s' ",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5EVENTS SET EVT_ROUTEPARENT = '%s' WHERE EVT_ROUTEPARENT = '%s' ",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        // Each remaining update repoints one column that stores the work order code; a table left
        // out here would keep rows tied to a code that no longer exists locally.
        updateQuery = String.format("UPDATE R5LBSDATA SET LBS_EVENT = '%s' WHERE LBS_EVENT = '%s'",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5EVENTS_EREC SET EVT_CODE = '%s' WHERE EVT_CODE = '%s' ",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5EVENTS_EREC SET EVT_PARENT = '%s' WHERE EVT_PARENT = '%s' ",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);


        // Comment codes are the work order code itself, or the code followed by # and the
        // activity. The %% becomes a single LIKE wildcard after String.format.
        updateQuery = String.format("UPDATE R5ADDETAILS SET ADD_CODE = '%2$s' || substr(ADD_CODE, length('%1$s') + 1)  " +
                        "WHERE (ADD_CODE = '%1$s' OR ADD_CODE like '%1$s#%%') AND ADD_RENTITY = 'EVNT' ",
                    old_workOrder, new_workOrder);
        // With old "-5" and new "1009", ADD_CODE "-5#10" keeps substr from position length('-5') +
        // 1 = 3, giving "1009" || "#10" = "1009#10", while a plain "-5" becomes "1009".
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5ACTCHECKLISTS SET ACK_EVENT = '%s' " +
                        "WHERE ACK_EVENT = '%s' ",
                        new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5ACTIVITIES SET ACT_EVENT = '%s' WHERE ACT_EVENT = '%s' ",
                        new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5TRANSACTIONS SET TRA_EVENT = '%s' WHERE TRA_EVENT = '%s' ",
                        new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5TRANSLINES SET TRL_EVENT = '%s' WHERE TRL_EVENT = '%s' ",
                        new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5MISCCOSTS SET MIS_EVENT='%s' " +
                    "WHERE MIS_EVENT = '%s'",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5BOOKEDHOURS SET BOO_EVENT = '%s' WHERE BOO_EVENT = '%s' ",
                        new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);


        updateQuery = String.format("UPDATE R5ACTIVITYSTARTTIME SET BOO_EVENT = '%s' WHERE BOO_EVENT = '%s' ",
                    new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5DOCUMENTS SET DOC_ENTITYCODE = '%s' WHERE DOC_ENTITYCODE = '%s' ",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5EVENTPOINTS SET EPO_EVENT='%s' where EPO_EVENT='%s'", new_workOrder,old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5ACTSCHEDULES SET ACS_EVENT = '%s' " +
                        "WHERE ACS_EVENT = '%s' ",
                new_workOrder, old_workOrder);
        dbQuery.executeNonQuery(updateQuery);

        // The key and parameter columns of later queued entries still hold the offline code.
        // Replacing it here lets those entries be sent against the server's work order. The match
        // only rewrites the old code where it is a whole name=value value, or the part before a #.
        updateQuery = String.format("UPDATE R5QUEUE SET QUE_TABLEKEY = substr(REPLACE(REPLACE(QUE_TABLEKEY || '^','=%1$s^','=%2$s^'),'=%1$s#','=%2$s#'), 1, " +
                "length(REPLACE(REPLACE(QUE_TABLEKEY || '^','=%1$s^','=%2$s^'),'=%1$s#','=%2$s#')) - 1) " +
                "WHERE QUE_TABLEKEY LIKE '%%%1$s%%' ",
                old_workOrder, new_workOrder);
        // With old "-5" and new "1009", QUE_TABLEKEY "JOBNUM=-5^ACTIVITYCODE=10" gets a trailing
        // "^" so the last pair can also match "=-5^". It becomes "JOBNUM=1009^ACTIVITYCODE=10^",
        // and substr then drops the added "^". A value "=-55" holds neither "=-5^" nor "=-5#" and
        // is left alone; the LIKE only narrows which rows are rewritten.
        dbQuery.executeNonQuery(updateQuery);

        updateQuery = String.format("UPDATE R5QUEUE SET QUE_PARAMETERS = substr(REPLACE(REPLACE(QUE_PARAMETERS || '^','=%1$s^','=%2$s^'),'=%1$s#','=%2$s#'), 1, " +
                "length(REPLACE(REPLACE(QUE_PARAMETERS || '^','=%1$s^','=%2$s^'),'=%1$s#','=%2$s#')) - 1) " +
                "WHERE QUE_PARAMETERS LIKE '%%%1$s%%' ",
                old_workOrder, new_workOrder);
        // Parameters get the same rewrite, so an entry such as "ADD_CODE=-5#10" becomes
        // "ADD_CODE=1009#10" before it is sent.
        dbQuery.executeNonQuery(updateQuery);

    }

    //Mark the queued children of a work order that returned an error/exception as skipped
    public static void skipWorkOrderChildren(QueryParameters pQueryParameters) {
        // The failed add never reached updateWorkOrderKey, so JOBNUM here is still the offline
        // code its dependants were queued with.
        String old_workOrder = sqlText((String) pQueryParameters.getFields().get("JOBNUM"));

        DBManager dbQuery = new DBManager();
        dbQuery.bypassFlex = Boolean.TRUE;
        String updateQuery = "";

        // Any queued entry whose key holds the failed work order code as a whole value, or as the
        // part before a #, is skipped.
        updateQuery = "UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE " + BaseService.queueKeyHolds(old_workOrder);
        dbQuery.executeNonQuery(updateQuery);
    }

    //Mark the queued children of an activity that returned an error/exception as skipped
    public static void skipActivityChildren(QueryParameters pQueryParameters) {
        String workOrder = sqlText((String) pQueryParameters.getFields().get("JOBNUM"));
        String activity = sqlText((String) pQueryParameters.getFields().get("ACTIVITYCODE"));

        DBManager dbQuery = new DBManager();
        dbQuery.bypassFlex = Boolean.TRUE;
        String updateQuery = "";

        String param1 = "";
        String param2 = "";

        // Each dependant table names the work order and activity with its own parameter names, so
        // each of the six updates below builds its own patterns.
        param1 = String.format("^param.workordercode=%s^", workOrder);
        param2 = String.format("^param.activitycode=%s^", activity);
        // QUE_PARAMETERS is wrapped in '^' on both sides so its first and last pairs also match a
        // pattern with a ^ at each end. For example, "JOBNUM=1009^ACTIVITYCODE=10" becomes
        // "^JOBNUM=1009^ACTIVITYCODE=10^", which matches "^ACTIVITYCODE=10^" but not the pattern
        // for activity "1".
        updateQuery = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' " +
                "WHERE QUE_TABLENAME = '%s' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5INSPECTIONTASKS", param1, param2);
        dbQuery.executeNonQuery(updateQuery);

        param1 = String.format("^TRA_EVENT=%s^", workOrder);
        param2 = String.format("^TRA_ACT=%s^", activity);
        updateQuery = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' " +
                "WHERE QUE_TABLENAME = '%s' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5ISSUERETURNTRANSACTIONS", param1, param2);
        dbQuery.executeNonQuery(updateQuery);

        // Comments hold both codes in one value, the work order and activity joined by #, as in
        // the ADD_CODE rewrite of updateWorkOrderKey, so one pattern such as "^ADD_CODE=1009#10^"
        // is enough.
        param1 = String.format("^ADD_CODE=%s#%s^", workOrder, activity);
        updateQuery = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' " +
                "WHERE QUE_TABLENAME = '%s' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5ADDETAILS", param1);
        dbQuery.executeNonQuery(updateQuery);

        param1 = String.format("^JOBNUM=%s^", workOrder);
        param2 = String.format("^ACTIVITYCODE=%s^", activity);
        updateQuery = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' " +
                "WHERE QUE_TABLENAME = '%s' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5BOOKEDLABOR", param1, param2);
        dbQuery.executeNonQuery(updateQuery);

        param1 = String.format("^JOBNUM=%s^", workOrder);
        param2 = String.format("^ACTIVITYCODE=%s^", activity);
        updateQuery = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' " +
                "WHERE QUE_TABLENAME = '%s' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5IRPLANPARTS", param1, param2);
        dbQuery.executeNonQuery(updateQuery);

        param1 = String.format("^JOBNUM=%s^", workOrder);
        param2 = String.format("^ACTIVITYCODE=%s^", activity);
        updateQuery = String.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' " +
                        "WHERE QUE_TABLENAME = '%s' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%' and '^' || QUE_PARAMETERS || '^' LIKE '%%%s%%'",
                "R5ADDCOSTS", param1, param2);
        dbQuery.executeNonQuery(updateQuery);

    }

    /**
     * Doubles each single quote so a value stays inside its quoted SQL literal; for example, A'B
     * becomes A''B. Any object goes through String.valueOf, so null becomes the text "null".
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Values that look like a plain decimal number, such as "-12" or "3.5", go in unquoted.
     * Anything else, such as "1e3" or "12 ", is quoted and escaped as text, and null gives the
     * bare word NULL.
     */
    private static String sqlNumber(Object value) {
        if (value == null) {
            return "NULL";
        }
        String text = value.toString();
        return text.matches("-?\\d+(\\.\\d+)?") ? text : "'" + sqlText(text) + "'";
    }
}
