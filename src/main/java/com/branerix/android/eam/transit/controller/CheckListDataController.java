/*
 * Loads the checklist (inspection tasks) of the session's current work order activity from the
 * "WSATCP" grid, turns each row into an R5INSPECTIONTASKS record and hands the list to listeners
 * with GetCheckBoxList. Saving works the other way: updateInspection sends one update per task
 * through a single Query, and QueryOnComplete counts the sync responses against itemCount,
 * collecting the distinct checklist codes. When the count matches, it sends UpdateSuccess and
 * refreshes the view. The load methods set woNumber and actNumber, and the grid branch of
 * QueryOnComplete later stamps them onto every row, so a load must come before its response is
 * handled.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.model.R5INSPECTIONTASKS;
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
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckListDataController extends EAMBaseController implements
        QueryEventHandler {

    /**
     * Kinds of notification passed to notify; the payload map's keys depend on the kind.
     */
    public enum NotificationType {
        GetCheckBoxList, UpdateSuccess, ShowMsg, Failure;
    }

    /**
     * Shared with SessionData: the constructor stores this same instance back into the session.
     */
    public R5INSPECTIONTASKS mRecordValue = null;
    public GridData checklistGridData;
    public Boolean isAddMode;
    public Boolean mbIsWorkRequest;
    public Boolean mbIsActivityCompleted;
    public Boolean mbDepartmentSecurityReadOnly;
    public Boolean mbJTAuthReadOnly;
    /**
     * Distinct checklist codes gathered from update responses; updateInspection does not clear it,
     * so it persists for the controller's lifetime.
     */
    String strCode[] = null;
    private Integer itemCount; // This variable is used for getting the total no.
    // of items to be updated.
    private Integer transactionCompletetedCount; // This variable is used
    // for maintaining
    // count of the updated
    // items.
    String woNumber, actNumber;

    public CheckListDataController() {
        // Reuse the session's inspection task if there is one, otherwise create an empty one;
        // storing it back means the session never holds null afterwards.
        mRecordValue = SessionData.getInstance().getR5InspectionTasks();
        mFunctionType = FunctionType.CHECKLIST;
        if (mRecordValue == null) {
            mRecordValue = new R5INSPECTIONTASKS();
        }
        SessionData.getInstance().setR5InspectionTasks(mRecordValue);
    }

    @Override
    public RecordData getRecordData() {
        return mRecordValue;
    }


    /**
     * Codes come from the session's current event and activity; the request asks for page 1 with
     * up to 100 rows, using the Query's default connection mode.
     */
    public void getInspectionTasksForWorkOrder() {

        Query query = new Query();
        QueryParameters parameters = new QueryParameters();
        woNumber = Utility.getSession().getR5Events().EVT_CODE;
        actNumber = Utility.getSession().getR5Activities().ACT_ACT;

        parameters.addOptionalParameter("param.workordercode", woNumber,
                "TEXT");
        parameters.addOptionalParameter("param.activitycode", actNumber,
                "TEXT");

        query.delegate = this;
        query.getGrid("WSATCP", "WSATCP",
                GridQueryType.GridQueryTypeList, 100, 1,
                parameters, "3134");
    }

    /**
     * Takes the work order, activity and sequence from the caller's parameter fields rather than
     * the session and narrows the grid with a "sequence" filter; the casts assume all three are
     * Strings.
     */
    public void getInspectionTasksForWorkOrder(QueryParameters pQueryParameter) {
        Query query = new Query();
        QueryParameters parameters= new QueryParameters();

        HashMap<String, Object> resultParams = pQueryParameter.getFields();
        woNumber = (String) resultParams.get("param.workordercode");
        actNumber = (String) resultParams.get("param.activitycode");

        String sequence = (String) resultParams.get("sequence");
        parameters.addOptionalParameter("param.workordercode", woNumber,
                "TEXT");
        parameters.addOptionalParameter("param.activitycode", actNumber,
                "TEXT");
        parameters.addFilter("sequence", sequence);
        // Unlike the other overload, this fetch always runs in connected mode.
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.delegate = this;
        query.getGrid("WSATCP", "WSATCP",
                GridQueryType.GridQueryTypeList, 100, 1,
                parameters, "3134");
    }

    /**
     * Sets the counters before sending anything, so responses are counted for this batch;
     * mRecordValue is left pointing at the last task in the list.
     */
    public void updateInspection(List<R5INSPECTIONTASKS> pInspectionList) {
        Query query = new Query();
        itemCount = pInspectionList.size(); // Initialize variable to the number of tasks to be updated
        transactionCompletetedCount = 0; // Initialize variable to zero
        for (R5INSPECTIONTASKS task : pInspectionList) {
            mRecordValue = task;
            query.delegate = this;
            query.updateModel(mRecordValue);
        }
    }

    @Override
    public void QueryOnComplete(QueryResponse pQueryResponse) {

        // Success responses are split by request type: sync means an update completed, and any
        // other type with entity "WSATCP" is a grid fetch.
        if (pQueryResponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (pQueryResponse.requestType == QueryRequestType.QueryRequestTypeSync) { // Update response
                if (pQueryResponse.entityName.equals("R5INSPECTIONTASKS")) {
                    HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
                    // Each update response counts once; for example, with 3 tasks UpdateSuccess is
                    // sent only after the third response raises the count to 3.
                    transactionCompletetedCount++;
                    // The checklist code is read from the first map in the response data.
                    Object obj = ((HashMap<String, Object>) pQueryResponse.data.get(0)).get("CHECKLISTCODE");
                    if (strCode == null) {
                        strCode = new String[]{(String) obj};
                    } else {
                        // Rebuilds the existing codes as a comma-joined string and appends the new
                        // code only if it is absent; for example, ["A"] plus "B" gives "A,B," then
                        // "A,B", split to ["A","B"], while a second "A" leaves the array
                        // unchanged.
                        StringBuilder str = new StringBuilder();
                        boolean found = false;
                        for (int i = 0; i < strCode.length; i++) {
                            str.append(strCode[i]).append(",");
                            if (strCode[i].equals(obj)) {
                                found = true;
                            }
                        }
                        if (!found) {
                            strCode = str.append((String) obj).toString().split(",");
                        }
                    }
                    // check count to ensure all "update" records have been updated
                    if (itemCount.equals(transactionCompletetedCount)) {
                        // Listeners receive the whole array of distinct codes gathered so far.
                        vUserInfo.put("CheckListCode", strCode);
                        notify(vUserInfo, NotificationType.UpdateSuccess);
                        refreshRecordView();
                    }
                }
            } else if (pQueryResponse.entityName
                    .equals("WSATCP")) {
                // The raw grid is kept in checklistGridData so setModel can later rebuild a single
                // row from it.
                GridData gridDt = pQueryResponse.gridData;
                checklistGridData = gridDt;
                HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
                ArrayList<R5INSPECTIONTASKS> listInspectionTasks = new ArrayList<R5INSPECTIONTASKS>();
                // One task per grid row; event and activity come from the codes saved by the last
                // load call, not from the grid.
                for (int i = 0; i < gridDt.fieldValues.size(); i++) {
                    R5INSPECTIONTASKS itask = new R5INSPECTIONTASKS();
                    itask.ITK_SEQUENCE = gridDt.getFieldAsNumber("sequence",
                            i);
                    itask.ITK_DESCRIPTION = gridDt.getFieldAsString(
                            "description", i);
                    itask.ITK_NOTE = gridDt.getFieldAsString("notes", i);
                    itask.ITK_CHECKLISTCODE = gridDt.getFieldAsString(
                            "checklistcode", i);
                    itask.ITK_COMPLETED = gridDt.getFieldAsString("completed",
                            i);
                    itask.ITK_RECORDID = gridDt.getFieldAsString("recordid",
                            i);
                    itask.ITK_UPDATEDBY = gridDt.getFieldAsString("updatedby",
                            i);
                    // The date is read with getFieldAsDate here, whereas setModel parses the
                    // string form through GenericUtility.
                    itask.ITK_DATEUPDATED = gridDt.getFieldAsDate(
                            "dateupdated", i);
                    itask.ITK_ACTIVITY = actNumber;
                    itask.ITK_EVENT = woNumber;
                    listInspectionTasks.add(itask);
                }
                vUserInfo.put("RECORDS", listInspectionTasks);
                notify(vUserInfo, NotificationType.GetCheckBoxList);

            }

        } else {
            // A failure is reported only when the response carries a fault; otherwise nothing is
            // notified.
            if (pQueryResponse != null && pQueryResponse.fault != null) {
                HashMap<String, Object> vFault = new HashMap<String, Object>();
                vFault.put("fault", pQueryResponse.fault);
                notify(vFault, NotificationType.Failure);
            }
        }
    }

    public void enableFields(boolean mIsRouteList) {

    }

    /**
     * Builds a one-element list from the grid row at position, taking event and activity from the
     * session and overwriting woNumber and actNumber. The task replaces the session's inspection
     * task, but mRecordValue is not changed.
     */
    public List<R5INSPECTIONTASKS> setModel(GridData gridData, int position) {

        List<R5INSPECTIONTASKS> listtasks = new ArrayList<R5INSPECTIONTASKS>();
        R5INSPECTIONTASKS tasks = new R5INSPECTIONTASKS();
        tasks.ITK_SEQUENCE = gridData.getFieldAsNumber("sequence", position);
        tasks.ITK_CHECKLISTCODE = gridData.getFieldAsString("checklistcode", position);
        woNumber = Utility.getSession().getR5Events().EVT_CODE;
        tasks.ITK_EVENT = woNumber;
        actNumber = Utility.getSession().getR5Activities().ACT_ACT;
        tasks.ITK_ACTIVITY = actNumber;
        tasks.ITK_DESCRIPTION = gridData.getFieldAsString("description", position);
        tasks.ITK_NOTE = gridData.getFieldAsString("notes", position);
        tasks.ITK_COMPLETED = gridData.getFieldAsString("completed", position);
        tasks.ITK_RECORDID = gridData.getFieldAsString("recordid", position);
        tasks.ITK_UPDATEDBY = gridData.getFieldAsString("updatedby", position);
        tasks.ITK_DATEUPDATED = GenericUtility.getStr_Dt(gridData.getFieldAsString("dateupdated", position));
        SessionData.getInstance().setR5InspectionTasks(tasks);
        listtasks.add(tasks);
        return listtasks;
    }
}
