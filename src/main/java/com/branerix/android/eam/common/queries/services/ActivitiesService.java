/*
 * Handles work order activity requests against the local database. runRequest picks a branch by
 * request type or request name: it reads one activity, builds defaults for a new activity, checks
 * warranty coverage, or inserts, updates or deletes a row in R5ACTIVITIES. Inserts and updates
 * stamp a DMLTYPE on the row and, unless the inherited rollBackRecord flag is set, record the
 * change in the queue under keys from getTableKey and getParamKey. Deletes remove the row's queue
 * entries. Reads fill the model's additionalFields with security, checklist and user-defined
 * values, and writes turn the user-defined values back into extra SQL column assignments.
 */
package com.branerix.android.eam.common.queries.services;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The suppression covers the "yyyy-MM-dd" SimpleDateFormat built in activityGridData, which uses
 * the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class ActivitiesService extends BaseService {
    /**
     * Parsed once, when the service is constructed, from the logged-in user's tag. addActivity
     * writes it to ACT_USERTAG. A tag that is not an integer makes construction fail with a
     * NumberFormatException.
     */
    private Integer userTag = Integer.parseInt(GenericUtility.getSessionData().getLogInUser().getUserTag());

    /**
     * Returns the parameter key, for example "JOBNUM=1001^ACTIVITYCODE=10", in the same format
     * that addActivity and updateActivity pass to updateQueue.
     */
    @Override
    public String getParamAndValuesKey(Object model) {
        R5ACTIVITIES activity = (R5ACTIVITIES) model;
        return getParamKey(activity);
    }

    /**
     * Returns the table key, for example "ACT_EVENT=1001^ACT_ACT=10", which identifies the
     * activity's row in the queue and in the error log.
     */
    @Override
    public String getTableParamAndValuesKey(Object model) {
        R5ACTIVITIES activity = (R5ACTIVITIES) model;
        return getTableKey(activity);
    }

    /**
     * The field names JOBNUM and ACTIVITYCODE are the same ones the GetModel branch of runRequest
     * reads back to find the activity. The organization comes from the session, not from the
     * model.
     */
    @Override
    public QueryParameters getWebQueryParameters(Object model) {
        R5ACTIVITIES Activity = (R5ACTIVITIES) model;
        QueryParameters p = new QueryParameters();
        p.addField("JOBNUM", Activity.ACT_EVENT);
        p.addField("ORGANIZATIONCODE", GenericUtility.getSessionData().getLogInUser().getLoginOrg());
        p.addField("ACTIVITYCODE", Activity.ACT_ACT);
        return p;
    }

    @Override
    public ArrayList<Object> runRequest(QueryArgs queryArgs)
    {
        // Each branch either returns a list directly or falls through to the end. At the end, a
        // null result means the request produced nothing. For fault paths, the inherited error
        // field may have been set.
        ArrayList<Object> items = null;

        // Only the GetModel branch clears this flag. Every other branch that reaches the end
        // returns null, even if it assigned items along the way.
        boolean canRun = true;
        // The request name "GetActivity" reaches this branch whatever the request type is.
        // Parameter values go through String.valueOf, so a missing key becomes the text "null" and
        // not a Java null.
        if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel || queryArgs.requestName.compareTo("GetActivity")==0) {
            items = new ArrayList<Object>();

            QueryParameters param = queryArgs.parameters;
            String actCode = String.valueOf(param.getFields().get("ACTIVITYCODE"));
            String eventCode = String.valueOf(param.getFields().get("JOBNUM"));
            // getActivity returns an empty model, not null, when no row matches. The caller
            // therefore always receives a one-element list.
            R5ACTIVITIES activity = getActivity(actCode, eventCode);
            items.add(activity);
            canRun = false;
        } else if (queryArgs.requestName.equals("GetActivityDefault")) {
            // The work order code is cast directly, so the JOBNUM parameter must be a String here.
            final String workOrderCode = (String) queryArgs.parameters.getFields().get("JOBNUM");
            // Returns a list holding one map of ACTIVITYDEFAULT_ and WORKORDEREXT_ values. The
            // list is empty when the MAX query gives back no rows.
            items = getDefaultActivityForWorkOrder(workOrderCode);
            if(items != null) {
                return items;
            }
        } else if (queryArgs.requestName.equals("GetActivityWarranty")) {
            // Three key sets are accepted for the VMRS levels, checked in this order: system only
            // (_NN_C3), system plus assembly (_NN_C2), then all three levels. Only the first set
            // found is used. If none is present, sysLevel stays null and the VMRS check answers
            // false.
            final String workOrderCode = (String) queryArgs.parameters.getFields().get("JOBNUM");
            String sysLevel = null;
            String asmLevel = null;
            String compLevel = null;
            String rpc = null;
            String wac = null;
            // A copy of the fields is taken, so the lookups below cannot change the request's own
            // parameter map.
            HashMap<String, Object> fields = new HashMap<String, Object>(queryArgs.parameters.getFields());
            if (fields.containsKey("SYSLEVEL_NN_C3")) {
                sysLevel = (String)fields.get("SYSLEVEL_NN_C3");
                asmLevel = null;
                compLevel = null;
            } else if(fields.containsKey("SYSLEVEL_NN_C2")) {
                sysLevel = (String)fields.get("SYSLEVEL_NN_C2");;
                asmLevel = (String)fields.get("ASMLEVEL_NN_C2");;
                compLevel = null;
            } else if(fields.containsKey("SYSLEVEL")) {
                sysLevel = (String)fields.get("SYSLEVEL");
                asmLevel = (String)fields.get("ASMLEVEL");
                compLevel = (String)fields.get("COMPLEVEL");
            }
            // The reason-for-repair and work-accomplished codes only take part in the match when
            // the 11.1 feature is enabled in VMRSWarrantyValidation.
            if (fields.containsKey("REASONFORREPAIR")){
                rpc = (String)fields.get("REASONFORREPAIR");
            }
            if (fields.containsKey("WORKACCOMPLISHED")){
                wac = (String)fields.get("WORKACCOMPLISHED");
            }
            // The returned list holds one map. Its WARRANTY entry is "true" or "false" depending
            // on the work order flag and the VMRS coverage check.
            items = getActivityWarranty(workOrderCode, sysLevel, asmLevel, compLevel, rpc, wac);
            if (!items.isEmpty()) {
                return items;
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
            // The caller gets back only the key columns of the new row, as a map with ACT_EVENT
            // and ACT_ACT.
            R5ACTIVITIES activity = (R5ACTIVITIES) queryArgs.model;
            if (addActivity(activity)) {
                items = new ArrayList<Object>();
                HashMap<String, Object> returnValues = new HashMap<String, Object>();
                returnValues.put("ACT_EVENT", activity.ACT_EVENT);
                returnValues.put("ACT_ACT", activity.ACT_ACT);
                items.add(returnValues);
                return items;
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
            R5ACTIVITIES activity = (R5ACTIVITIES) queryArgs.model;
            // A sync that carries a non-blank ACT_CONFIRMDELETE other than "confirmed" validates
            // first. If validation raises a question, it returns null without updating; otherwise
            // the record is updated. "confirmed", or a blank flag, goes straight to
            // updateActivity. During rollback the flag is ignored and the record is updated
            // directly.
            String confirmMessage = null;
            // The check skips rollback replays, blank flags and the value "confirmed".
            if(!rollBackRecord && !(GenericUtility.isStringBlank(activity.ACT_CONFIRMDELETE))
                    && !activity.ACT_CONFIRMDELETE.equals("confirmed")) {           //If Not confirmed then Validate
                confirmMessage = validateTaskForDelete(activity);
            }
            // The question text is returned as the error's fault. Because updateActivity is not
            // called, the row and the queue stay unchanged until the caller sends the sync again
            // with the flag set to "confirmed".
            if(!GenericUtility.isStringBlank(confirmMessage) ) {
                error = new ServiceError();
                error.setFault(confirmMessage);
            } else if (updateActivity(activity)) {
                items = new ArrayList<Object>();
                HashMap<String, Object> returnValues = new HashMap<String, Object>();
                returnValues.put("ACT_EVENT", activity.ACT_EVENT);
                returnValues.put("ACT_ACT", activity.ACT_ACT);
                items.add(returnValues);
                return items;
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            // Deletes go through three gates before any row is touched: the row must still be a
            // local add, nothing may reference it, and any task-change question must already be
            // confirmed.
            R5ACTIVITIES activity = (R5ACTIVITIES) queryArgs.model;
            // Only rows whose stored DMLTYPE is "A" can be removed. A row that is missing or has
            // any other type gets fault code "0".
            if(!isDmlTypeA((R5ACTIVITIES) queryArgs.model)) {
                error = new ServiceError();
                error.setFault(GenericUtility.getString("Cannot delete this Activity. This Activity has already been synchronized."));
                error.setFaultCode("0");
                return null;
            }
            // validateDeleteActivity returns the message of the last dependency it found, or null
            // when the activity has no bookings, transactions, material list parts, costs or
            // comments.
            String confirmMessage = validateDeleteActivity(activity);
            if(confirmMessage != null) {
                error = new ServiceError();
                error.setFault(confirmMessage);
                return null;
            }
            // This is the same confirmation rule as in the sync branch, without the rollback
            // exemption. A blank or "confirmed" flag skips the question.
            if(!GenericUtility.isStringBlank(activity.ACT_CONFIRMDELETE) && !activity.ACT_CONFIRMDELETE.equals("confirmed")) {
                confirmMessage = validateTaskForDelete(activity);
            }
            if(confirmMessage != null) {
                error = new ServiceError();
                error.setFault(confirmMessage);
                return null;
            }
            // Checklist rows and their queued entries are removed before the activity itself. The
            // activity row is then deleted together with its comments, schedules, error log rows,
            // start times and queue entries.
            deleteChecklistForActivity(activity);
            if (deleteActivity(activity)) {
                items = new ArrayList<Object>();
                HashMap<String, Object> returnValues = new HashMap<String, Object>();
                returnValues.put("ACT_EVENT", activity.ACT_EVENT);
                returnValues.put("ACT_ACT", activity.ACT_ACT);
                items.add(returnValues);
                return items;
            }
        }
        // When canRun is still set, any list a branch built but did not return is thrown away, so
        // the caller sees null.
        if(canRun) {
            items = null;
        }

        return items;
    }

    /**
     * Builds the model from the first row of a query joining the activity to its trade. It then
     * adds the task checklist flags, the work order security flags, the DMLTYPE and the
     * user-defined fields. When no row matches, the model comes back with all fields unset.
     */
    private R5ACTIVITIES getActivity(String actCode, String eventCode) {
        R5ACTIVITIES activity = new R5ACTIVITIES();
        GridData gridDatanew = new GridData();
        ArrayList<Integer> fld;
        fld = new ArrayList();

        DBManager db = new DBManager();
        // The activity's own DMLTYPE is read under the alias ACTDMLTYPE, which keeps it apart from
        // any column of the same name that the joined trade row brings in. The left join keeps
        // activities that have no matching trade.
        String strQuery = "Select *, Act.DMLTYPE as ACTDMLTYPE FROM R5ACTIVITIES Act LEFT OUTER JOIN R5TRADES Trd ON Act.ACT_TRADE = Trd.TRD_CODE WHERE Act.ACT_EVENT = "
                + db.sqlSafe(eventCode) + " and Act.ACT_ACT = " + db.sqlSafe(actCode);
        gridDatanew = db.getData(strQuery);
        if (gridDatanew.fieldValues.size() > 0) {
            // The event code and the organization come from the arguments and the session, not
            // from the row.
            activity.ACT_EVENT = eventCode;
            activity.ACT_EVENTORG = GenericUtility.getSessionData().getLogInUser().getLoginOrg();

            activity.ACT_ACT = gridDatanew.getFieldAsString("ACT_ACT", 0);
            activity.ACT_NOTE = gridDatanew.getFieldAsString("ACT_NOTE", 0);
            activity.ACT_TRADE = gridDatanew.getFieldAsString("ACT_TRADE", 0);
            activity.ACT_COMPLOCATION = gridDatanew.getFieldAsString("ACT_COMPLOCATION", 0);

            // A blank task clears its revision too, so the model never carries a revision without
            // a task. The material list below follows the same rule with its revision from
            // ACT_MATLREV.
            if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_TASK", 0))) {
                activity.ACT_TASK = null;
                activity.ACT_TASKREV = null;
            } else {
                activity.ACT_TASK = gridDatanew.getFieldAsString("ACT_TASK", 0);
                activity.ACT_TASKREV = gridDatanew.getFieldAsString("ACT_TASKREV", 0);
            }
            if (!(GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_MATLIST", 0)))) {
                activity.ACT_MATLIST = gridDatanew.getFieldAsString("ACT_MATLIST", 0);
                activity.ACT_MATLISTREV = gridDatanew.getFieldAsString("ACT_MATLREV", 0);
            } else {
                activity.ACT_MATLIST = null;
                activity.ACT_MATLISTREV = null;
            }
            // The checklist flags are only looked up for activities that have a task.
            if (!GenericUtility.isStringBlank(activity.ACT_TASK)) {
                getActivityCheckList(activity);
            }
            // Blank hire and defer-maintenance values are normalised to "-".
            if (!(GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_HIRE", 0)))) {
                activity.ACT_HIRE = gridDatanew.getFieldAsString("ACT_HIRE", 0);
            } else {
                activity.ACT_HIRE = "-";
            }
            if (!(GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_DEFERMAINTENANCE", 0)))) {
                activity.ACT_DEFERMAINTENANCE = gridDatanew.getFieldAsString("ACT_DEFERMAINTENANCE", 0);
            } else {
                activity.ACT_DEFERMAINTENANCE = "-";
            }
            activity.ACT_PERSONS = gridDatanew.getFieldAsString("ACT_PERSONS", 0);
            activity.ACT_EST = gridDatanew.getFieldAsString("ACT_EST", 0);
            activity.ACT_COMPLETED = gridDatanew.getFieldAsString("ACT_COMPLETED", 0);
            activity.ACT_START = gridDatanew.getFieldAsDate("ACT_START", 0);

            // The stored duration counts days, and the end date is the start plus one day fewer.
            // For example, a duration of 3 passes 2 to GenericUtility.addDate. A row with no start
            // date gets no end date.
            Integer duration=0;
            duration=gridDatanew.getFieldAsNumber("ACT_DURATION", 0).intValue()-1;

            if (activity.ACT_START != null) {
                activity.ACT_END = calculateEndDateWithDuration(duration, activity.ACT_START);
            }
            //additional Fields
            BaseSecurityService baseSec =new BaseSecurityService(eventCode);
            String deptSec = baseSec.getDeptSecurity();
            if(deptSec.compareTo("+")==0)
                activity.additionalFields.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "true");
            else if(deptSec.compareTo("-")==0)
                activity.additionalFields.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "false");

            // When the job authorisation lookup returns null, neither JTAUTH key is added.
            // Otherwise only the strings "true" and "false" produce an entry.
            HashMap<String, Object> jAuthSec = baseSec.getJAUTHSecurity();
            if(jAuthSec != null) {
                if(jAuthSec.get("JTA_UPDATE").equals("true"))
                    activity.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "true");
                else if(jAuthSec.get("JTA_UPDATE").equals("false"))
                    activity.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");

                if(jAuthSec.get("JTA_DELETE").equals("true"))
                    activity.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "true");
                else if(jAuthSec.get("JTA_DELETE").equals("false"))
                    activity.additionalFields.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "false");
            }
            // The work request and completed flags are always written, as "true" or "false".
            if(baseSec.getWorkRequestSecurity())
                activity.additionalFields.put("WORKORDEREXT_IS_WORKREQUEST", "true");
            else
                activity.additionalFields.put("WORKORDEREXT_IS_WORKREQUEST", "false");
            if(baseSec.getIsCompletedSecurity())
                activity.additionalFields.put("WORKORDEREXT_IS_COMPLETED", "true");
            else
                activity.additionalFields.put("WORKORDEREXT_IS_COMPLETED", "false");
            //end of Additional Fields

            String value = gridDatanew.getFieldAsString("ACTDMLTYPE", 0);
            // The DMLTYPE is stored in two places: in additionalFields, where addActivity reads it
            // back during a rollback, and in the model's DMLType field.
            activity.additionalFields.put("DMLTYPE", value);
            activity.DMLType = gridDatanew.getFieldAsString("ACTDMLTYPE", 0);

            // The warranty-related fields below share one rule: a blank value becomes null in the
            // model.
            if ((GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_WARRANTY" , 0))) == false) {
                activity.ACT_WARRANTY= gridDatanew.getFieldAsString("ACT_WARRANTY" , 0);
            } else {
                activity.ACT_WARRANTY=null;
            }

            if ((GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_MANUFACT"  , 0))) == false) {
                activity.ACT_MANUFACT = gridDatanew.getFieldAsString("ACT_MANUFACT" , 0);
            } else {
                activity.ACT_MANUFACT =null;
            }
            if ((GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_RPC"  , 0))) == false) {
                activity.ACT_RPC = gridDatanew.getFieldAsString("ACT_RPC", 0);
            } else {
                activity.ACT_RPC =null;
            }
            if ((GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_WAP"  , 0))) == false) {
                activity.ACT_WAP = gridDatanew.getFieldAsString("ACT_WAP", 0);
            } else {
                activity.ACT_WAP =null;
            }
            if ((GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_TPF"  , 0))) == false) {
                activity.ACT_TPF = gridDatanew.getFieldAsString("ACT_TPF", 0);
            } else {
                activity.ACT_TPF =null;
            }
            // The VMRS level fields are only filled when a system level is stored.
            if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ACT_SYSLEVEL", 0)) == false) {
                setVMRSXMLPathFromLocal(gridDatanew, activity);
            }

            // This step runs last, so the user-defined values join the security and DMLTYPE
            // entries already placed in additionalFields.
            activity = getUDFFields(activity, gridDatanew);

        }
        return activity;
    }

    /**
     * Copies the stored VMRS levels into one of three field sets, chosen by which levels are
     * present. System plus assembly fills the _NN_C2 fields, system alone fills _NN_C3, and all
     * three fill the plain fields. Any other combination, such as system plus component without an
     * assembly, sets nothing.
     */
    public void setVMRSXMLPathFromLocal(GridData gridDatanew, R5ACTIVITIES activity) {
        String SYSLEVEL_LOCAL = gridDatanew.getFieldAsString("ACT_SYSLEVEL", 0);
        String ASMLEVEL_LOCAL = gridDatanew.getFieldAsString("ACT_ASMLEVEL", 0);
        String COMPLEVEL_LOCAL = gridDatanew.getFieldAsString("ACT_COMPLEVEL", 0);
        
        if(!GenericUtility.isStringBlank(SYSLEVEL_LOCAL) && !GenericUtility.isStringBlank(ASMLEVEL_LOCAL) && GenericUtility.isStringBlank(COMPLEVEL_LOCAL) ) {
            activity.ACT_SYSLEVEL_NN_C2 = SYSLEVEL_LOCAL;
            activity.ACT_ASMLEVEL_NN_C2 = ASMLEVEL_LOCAL;
        } 
        else if(!GenericUtility.isStringBlank(SYSLEVEL_LOCAL) && GenericUtility.isStringBlank(ASMLEVEL_LOCAL) && GenericUtility.isStringBlank(COMPLEVEL_LOCAL) ) {
            activity.ACT_SYSLEVEL_NN_C3 = SYSLEVEL_LOCAL;
        } 
        else if(!GenericUtility.isStringBlank(SYSLEVEL_LOCAL) && !GenericUtility.isStringBlank(ASMLEVEL_LOCAL) && !GenericUtility.isStringBlank(COMPLEVEL_LOCAL)  ) {
            activity.ACT_SYSLEVEL = SYSLEVEL_LOCAL;
            activity.ACT_ASMLEVEL = ASMLEVEL_LOCAL;
            activity.ACT_COMPLEVEL= COMPLEVEL_LOCAL;
        }
    }

    /**
     * Does the reverse of setVMRSXMLPathFromLocal. The pattern of non-blank _DISP values chooses
     * which field set supplies the system, assembly and component codes, and missing levels are
     * padded with null. For example, system and assembly shown but no component gives
     * [SYSLEVEL_NN_C2, ASMLEVEL_NN_C2, null]. For any other pattern the list stays empty.
     */
    public ArrayList<String> updateVMRSXMLPathToArray(R5ACTIVITIES activity) {

        ArrayList<String> levels = new ArrayList<String>();
        if(!GenericUtility.isStringBlank(activity.ACT_SYSLEVEL_DISP) && !GenericUtility.isStringBlank(activity.ACT_ASMLEVEL_DISP) && GenericUtility.isStringBlank(activity.ACT_COMPLEVEL_DISP) ) {
            levels.add(0,activity.ACT_SYSLEVEL_NN_C2);
            levels.add(1,activity.ACT_ASMLEVEL_NN_C2);
            levels.add(2,null);
        } 
        else if(!GenericUtility.isStringBlank(activity.ACT_SYSLEVEL_DISP) && GenericUtility.isStringBlank(activity.ACT_ASMLEVEL_DISP) && GenericUtility.isStringBlank(activity.ACT_COMPLEVEL_DISP) ) {
            levels.add(0,activity.ACT_SYSLEVEL_NN_C3);
            levels.add(1,null);
            levels.add(2,null);
        } 
        else if(!GenericUtility.isStringBlank(activity.ACT_SYSLEVEL_DISP) && !GenericUtility.isStringBlank(activity.ACT_ASMLEVEL_DISP) && !GenericUtility.isStringBlank(activity.ACT_COMPLEVEL_DISP)  ) {
            levels.add(0,activity.ACT_SYSLEVEL);
            levels.add(1,activity.ACT_ASMLEVEL);
            levels.add(2,activity.ACT_COMPLEVEL);
        }
        return levels;
    }

    /**
     * Proposes the next activity code for a work order from the highest code already stored for
     * it, then builds the default values for a new activity.
     */
    private ArrayList getDefaultActivityForWorkOrder(String eventCode) {
        DBManager db = new DBManager();
        ArrayList items= new ArrayList();
        // Getting the max number of activity on database table
        String strSQL = "SELECT MAX(ACT_ACT) as Counter FROM r5Activities where Act_Event =" + db.sqlSafe(eventCode);
        GridData defaultACTData = db.getData(strSQL);
        if(defaultACTData.fieldValues.size() > 0) {
            items = activityGridData(defaultACTData, eventCode);
        }
        return items;
    }
    /**
     * Returns one map whose WARRANTY entry is "true" when the work order is flagged "+", or when
     * it is flagged "-" and a VMRS coverage matches. When the event row is missing, the flag is
     * treated as "-". Any other non-null flag value leaves WARRANTY out of the map.
     */
    private ArrayList getActivityWarranty(String eventCode, String sysLevelCode,  String assLevelCode,
                                   String compLevelCode, String rpc, String wac) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        ArrayList items= new ArrayList();
        DBManager db = new DBManager();
        // Getting event's warranty
        String strSQL = "Select evt_warranty from r5events where evt_code=" + db.sqlSafe(eventCode);
        GridData warrantyData = db.getData(strSQL);
        // "-" is the default so that a missing event row still goes through the VMRS check.
        String sCheck = "-";
        if(warrantyData.fieldValues.size() > 0) {
            sCheck = warrantyData.getFieldAsString("evt_warranty", 0);
        }
        if (sCheck.equals("-") && VMRSWarrantyValidation(eventCode , sysLevelCode, assLevelCode,
                compLevelCode, rpc,wac)){
            sCheck = "+";
        }
        if(sCheck.equals("-")) {
            item.put("WARRANTY", "false");
        }
            else if(sCheck.equals("+")) {
                item.put("WARRANTY", "true");
            }
        items.add(item);

        return items;
    }
    /**
     * Answers whether an active warranty coverage on the work order's object has a component row
     * matching the given VMRS codes. It first tries date-based coverages, then usage-based ones. A
     * blank system code returns false without running any query.
     */
    private Boolean VMRSWarrantyValidation(String eventCode , String sysCode, String asmCode, String compCode, String rpc, String wac) {
        boolean VMRSWarrantyValidation = false;
        String warrantyCheck = null;
        if (sysCode == null || sysCode.isEmpty()) {
            return VMRSWarrantyValidation;
        }
        DBManager db = new DBManager();
        // In each condition, a NULL component column takes the supplied code and so matches
        // whatever is passed in, while a set column must equal the supplied code. The 'xz' default
        // makes an absent value on both sides compare equal. For example, wcm_asmlevel NULL with
        // asmCode 013 matches, but wcm_asmlevel 013 with asmCode 014 does not.
        String levelSql =
                "(wcm_syslevel=" + db.sqlSafe(sysCode) + " and ifnull(ifnull(wcm_asmlevel," + db.sqlSafe(asmCode) + "),'xz')=ifnull(" + db.sqlSafe(asmCode) + ",'xz') and ifnull(ifnull(wcm_complevel" +
                        "," + db.sqlSafe(compCode) + "),'xz')=ifnull(" + db.sqlSafe(compCode) + ",'xz'))";
        // From 11.1 on, the reason-for-repair and work-accomplished codes join the match under the
        // same NULL-as-wildcard rule.
        if (GenericUtility.enableFeatureForVersion("11.1")) {
            levelSql += " and ifnull(ifnull(wcm_reasonforrepair," + db.sqlSafe(rpc) + "),'xz')=ifnull(" + db.sqlSafe(rpc)
                    + ",'xz') and ifnull(ifnull(wcm_workaccomplished," + db.sqlSafe(wac) + "),'xz')=ifnull(" + db.sqlSafe(wac) +
                    ",'xz')";
        }

        // date query
        String sql = "SELECT 'X' warrantyCheck FROM r5events, r5warcoverages WHERE evt_code="
                + db.sqlSafe(eventCode)
                + " AND wcv_object=evt_object"
                + " AND wcv_object_org=evt_object_org"
                + " AND wcv_active='+' "
                + " AND wcv_uom IS NULL"
                + " AND date('now') BETWEEN date(COALESCE(wcv_startdate,date('now','-2 days'))) AND date(COALESCE(wcv_expirationdate,date('now','+2 days'))) "
                + " AND EXISTS (SELECT 1 " + "FROM r5warcomponents " + "WHERE wcm_warranty=wcv_warranty " + "AND " + levelSql + ")";

        GridData warrantyData = db.getData(sql);
        if (warrantyData.fieldValues.size() > 0) {
            warrantyCheck = warrantyData.getFieldAsString("warrantyCheck", 0);
        }

        // The usage query only runs when no date-based coverage matched.
        if (warrantyCheck == null){
            // usage query
            sql = "SELECT 'X' warrantyCheck "
                    + "FROM r5events, r5objusagedefs, r5warcoverages " + "WHERE evt_code=" + db.sqlSafe(eventCode)
                    + " AND oud_object=evt_object"
                    + " AND oud_object_org=evt_object_org"
                    + " AND wcv_object=evt_object"
                    + " AND wcv_object_org=evt_object_org"
                    + " AND oud_uom=wcv_uom"
                    + " AND wcv_active='+'"
                    + " AND (ifnull(oud_totalusage,'0') " + "BETWEEN ifnull( wcv_startusage, ifnull( oud_totalusage, '0' )) "
                    + "AND ifnull( wcv_expiration, ifnull( oud_totalusage, '0' ))) "
                    + " AND EXISTS (SELECT 1 "
                    + "FROM r5warcomponents "
                    + "WHERE wcm_warranty=wcv_warranty "
                    + "AND "
                    + levelSql
                    + ")";

            warrantyData = db.getData(sql);
            if (warrantyData.fieldValues.size() > 0) {
                warrantyCheck = warrantyData.getFieldAsString("warrantyCheck", 0);
            }
        }

        // Only the literal 'X' that both queries select counts as a match.
        if (warrantyCheck != null && warrantyCheck.equals("X")) {
            VMRSWarrantyValidation = true;
        }

        return VMRSWarrantyValidation;
    }

    /**
     * Copies every user-defined column of row 0 into additionalFields under its name without the
     * "ACT_" prefix, so ACT_UDFCHAR01 becomes UDFCHAR01. Date columns are stored as Date objects
     * and only when non-blank. Every other user-defined column is stored as a string, or as null
     * when blank.
     */
    private R5ACTIVITIES getUDFFields(R5ACTIVITIES activities, GridData data) {
        String fieldName, udfFieldName;
        for (int i = 0; i < data.fieldName.length; i++){
            fieldName = data.fieldName[i];
            if ((fieldName.contains("ACT_UDFCHAR") || fieldName.contains("ACT_UDFNUM") || fieldName.contains("ACT_UDFDATE") || fieldName.contains("ACT_UDFCHKBOX"))){
                // replace removes every "ACT_" in the column name, not only the leading one.
                udfFieldName = fieldName.replace("ACT_", "");
                if (fieldName.contains("UDFDATE")){
                    if (!GenericUtility.isStringBlank(data.getFieldAsString(fieldName, 0))){
                        activities.additionalFields.put(udfFieldName, data.getFieldAsDate(fieldName, 0));
                    }
                } else{
                    if (!GenericUtility.isStringBlank(data.getFieldAsString(fieldName, 0))){
                        activities.additionalFields.put(udfFieldName, data.getFieldAsString(fieldName, 0));
                    }else {
                        activities.additionalFields.put(udfFieldName, null);
                    }
                }
            }
        }
        return activities;
    }
    /**
     * Turns the user-defined entries of additionalFields into ",ACT_<key>=<value>" assignments. In
     * "update" mode they are appended to the given UPDATE text. In "add" mode the given text is
     * ignored and a new "update R5ACTIVITIES set ACT_ACT=..." statement is started instead. In
     * both modes the caller appends the WHERE clause.
     */
    private String updateUDFFields(String querySQL, R5ACTIVITIES activities, String isAddUpdate){
        boolean isADDUDFields= false;
        DBManager db = new DBManager();
        String sqlUpdate =querySQL;
        if(isAddUpdate.compareTo("add")==0)
            sqlUpdate = String.format("update R5ACTIVITIES set ACT_ACT=%s", db.sqlSafe(activities.ACT_ACT));
        Map<String ,Object> map=activities.additionalFields;
        for (Map.Entry<String,Object> entry : map.entrySet()){
            String fieldName =entry.getKey();
            // The key is spliced into the SQL as part of a column name, so it must contain one of
            // the UDF markers and pass isColumnName. Keys that fail either test are skipped
            // without notice.
            if ((fieldName.contains("UDFCHAR")|| fieldName.contains("UDFNUM") || fieldName.contains("UDFDATE") || fieldName.contains("UDFCHKBOX"))
                    && isColumnName(fieldName))
            {
                if(isAddUpdate.compareTo("add")==0)
                    isADDUDFields=true;

                // A null value becomes an explicit NULL assignment, which clears the column.
                // getUDFFields puts null there for blank text and number columns.
                if (activities.additionalFields.get(fieldName)== null) {
                    sqlUpdate = sqlUpdate + "," + "ACT_" + fieldName + "=" + "NULL";
                }else if (activities.additionalFields.containsKey(fieldName))
                {
                    // Numbers are written as unquoted literals when they parse. For example, "
                    // 12.50" becomes 12.50 and "1e3" becomes 1000.
                    if (fieldName.contains("UDFNUM")){
                        String val = entry.getValue().toString();
                        sqlUpdate = sqlUpdate + "," + "ACT_" + fieldName + "=" + numericLiteral(db, val);
                    } else if (fieldName.contains("UDFDATE")){
                        // A date value must be a java.util.Date. It is formatted by
                        // GenericUtility.date_SimpleFormat and quoted.
                        String udfDate = "'" + GenericUtility.date_SimpleFormat((Date)activities.additionalFields.get(fieldName)) + "'";
                        sqlUpdate = sqlUpdate + "," + "ACT_" + fieldName + "=" + udfDate;
                    } else{
                        sqlUpdate = sqlUpdate + "," + "ACT_" + fieldName + "=" + db.sqlSafe((String)activities.additionalFields.get(fieldName));
                    }
                }
            }
        }
        // When an add has no user-defined values, null is returned so that addActivity runs no
        // second statement.
        if(isAddUpdate.compareTo("add")==0 && !isADDUDFields)
            sqlUpdate =null;
        return(sqlUpdate);
    }
    /**
     * Accepts only non-empty names made entirely of letters, digits or underscores.
     * Character.isLetterOrDigit also accepts non-ASCII letters.
     */
    private boolean isColumnName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_')) {
                return false;
            }
        }
        return true;
    }
    /**
     * Returns the plain decimal form of the trimmed text. Text that BigDecimal cannot parse falls
     * back to db.sqlSafe, as for a string value.
     */
    private String numericLiteral(DBManager db, String val) {
        try {
            return new BigDecimal(val.trim()).toPlainString();
        } catch (NumberFormatException e) {
            return db.sqlSafe(val);
        }
    }
    /**
     * The day count is passed to GenericUtility.addDate as a decimal string. Any fraction of the
     * Number is dropped by intValue.
     */
    private Date calculateEndDateWithDuration(Number duration, Date startDate) {
        int iduration=duration.intValue();
        String durationStr = Integer.toString(iduration);
        Date endDate = GenericUtility.addDate(startDate,durationStr);
        return endDate;
    }
    /**
     * Sets ACTIVITY_HAS_CHECKLISTITEMS_UPDATED when the first checklist row returned has a
     * non-blank ACK_UPDATED. Later rows are not examined. It sets HAS_CHECKLIST_ITEMS when the
     * activity's task has an active checklist.
     */
    private void getActivityCheckList(R5ACTIVITIES activity) {
        GridData gridDatanew;
        DBManager db = new DBManager();
        String strQuery = "Select ACK_CODE, ACK_EVENT, ACK_ACT, ACK_DESC, ACK_SEQUENCE, ACK_COMPLETED, ACK_NOTES,"
                + "ACK_UPDATED, ACK_UPDATEDBY from R5ACTCHECKLISTS where ACK_EVENT= " + db.sqlSafe(activity.ACT_EVENT) + " and ACK_ACT= " + db.sqlSafe(activity.ACT_ACT);
        gridDatanew = db.getData(strQuery);
        if (gridDatanew.fieldValues.size() > 0) {
            String actUpdated = gridDatanew.getFieldAsString("ACK_UPDATED", 0);
            if (!GenericUtility.isStringBlank(actUpdated)) {
                activity.additionalFields.put("ACTIVITY_HAS_CHECKLISTITEMS_UPDATED", "true");
            }
        }
        if (isCheckListForTask(activity.ACT_TASK))
            activity.additionalFields.put("HAS_CHECKLIST_ITEMS", "true");
    }
    /**
     * Starts as true and becomes false only when the count query returns a row with a count of 0.
     * Because count(*) returns one row, in practice the result is whether the task has any
     * checklist lines and its active-checklist flag is '+'.
     */
    private Boolean isCheckListForTask(String task) {
        DBManager db = new DBManager();
        Boolean ret_val = true;
        String strQuery = "select count(*) as cnt from R5TASKCHECKLISTS, r5tasks" +
                " where TCH_TASK = " + db.sqlSafe(task) + "and TCH_TASK=TSK_CODE and TSK_ACTIVECHECKLIST = '+'";
        GridData gridData = db.getData(strQuery);
        if (gridData.fieldValues.size() > 0) {
            ret_val = gridData.getFieldAsNumber("cnt", 0).intValue() > 0 ? true : false;
        }
        return ret_val;
    }
    /**
     * Runs before an update while the stored row still holds the old material list. When a
     * non-blank new list other than "V%" replaces a different, non-empty stored list, the old
     * list's parts and their queued entries are deleted. For example, replacing ML1 with ML2
     * removes the R5MATLPARTS rows of ML1 and the queue rows whose key matches 'MLP_MATLIST=ML1%'.
     * The method returns true after any cleanup.
     */
    private Boolean checkForMatListChange(R5ACTIVITIES activity) {
        DBManager db = new DBManager();
        // Material list details are kept when the material list is 'V%'
        if(!GenericUtility.isStringBlank(activity.ACT_MATLIST) && !activity.ACT_MATLIST.equals("V%")) {

            String sqlGet = "Select ACT_MATLIST from R5Activities where act_act= " + db.sqlSafe(activity.ACT_ACT) + " and act_event=" +
                    db.sqlSafe(activity.ACT_EVENT);
            GridData gridData = db.getData(sqlGet);
            // When the new material list is set, the parts of the currently stored list are
            // deleted with their queued entries. A stored list equal to the new one is kept.
            if (gridData.fieldValues.size() > 0 && !GenericUtility.isEmptyString(gridData.getFieldAsString("ACT_MATLIST", 0))
                    && !gridData.getFieldAsString("ACT_MATLIST", 0).equals(activity.ACT_MATLIST)) {

                String oldMatList = gridData.getFieldAsString("ACT_MATLIST", 0);
                String sqlDeletePart = "Delete from R5MATLPARTS where mlp_matlist= " + db.sqlSafe(oldMatList);
                db.executeNonQuery(sqlDeletePart);

                String tableKey = "";
                tableKey = tableKey + "MLP_MATLIST=";
                tableKey = tableKey + oldMatList;
                tableKey = tableKey + "%";

                String sqlDeletePartFromQ = "Delete from R5QUEUE where QUE_TABLEKEY like " + db.sqlSafe(tableKey);
                db.executeNonQuery(sqlDeletePartFromQ);
            }
        }
        return (true);
    }
    /**
     * Builds the defaults for a new activity. The code is the highest stored code plus the
     * INCRLINO increment, one person, start and end on today's organization date, not completed,
     * and the warranty flag copied from the work order, followed by the same work order security
     * flags that getActivity adds.
     */
    private ArrayList activityGridData(GridData gridData, String eventCode) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        ArrayList items = new ArrayList();
        if (gridData.fieldValues.size() > 0) {

            Number act = gridData.getFieldAsNumber("Counter", 0);
            int actCd = 0;

            // A blank INCRLINO setting leaves the increment at 0. A non-numeric one throws
            // NumberFormatException.
            String incrLineNO = GenericUtility.getINCRLINO("INCRLINO");
            if (!GenericUtility.isStringBlank(incrLineNO)) {
                actCd = Integer.parseInt(incrLineNO);
            }
            String actCode;
            // The null test runs first, so intValue is never called on a missing Counter. For
            // example, a maximum of 20 with an increment of 10 gives "30", and a work order with
            // no activities gives "10".
            if (gridData .getFieldAsNumber("Counter", 0) == null || act.intValue() == 0)
                actCode = Integer.toString(actCd);
            else
                actCode = Integer.toString(gridData.getFieldAsNumber("Counter", 0).intValue() + actCd);
            String woWarranty = getWorkOrderWarranty(eventCode);
            // The work order's warranty flag is accepted as either "+" or "true". Any other value
            // leaves ACTIVITYDEFAULT_WARRANTY out of the map.
            if (woWarranty.equals("+") || GenericUtility.equal(woWarranty, "true"))
                item.put("ACTIVITYDEFAULT_WARRANTY", "+");

            item.put("ACTIVITYDEFAULT_PERSONS", Integer.toString(1));
            item.put("ACTIVITYDEFAULT_ACTIVITYCODE", actCode);
            //current date
            GenericUtility.currentOrgDate();
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so both default
            // dates fall at the start of the organization's current day.
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = (GenericUtility.parseDate(sdf.format(GenericUtility.currentOrgDate())));
            item.put("ACTIVITYDEFAULT_ACTIVITYSTARTDATE", startDate);

            GenericUtility.currentOrgDate();
            Date endDate = (GenericUtility.parseDate(sdf.format(GenericUtility.currentOrgDate())));
            item.put("ACTIVITYDEFAULT_ACTIVITYENDDATE", endDate);

            item.put("ACTIVITYDEFAULT_COMPLETED", "-");

            //WORKORDEREXT_
            BaseSecurityService baseSec =new BaseSecurityService(eventCode);
            String deptSec = baseSec.getDeptSecurity();
            if(deptSec.compareTo("+")==0)
                item.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "true");
            else if(deptSec.compareTo("-")==0)
                item.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "false");

            HashMap<String, Object> jAuthSec = baseSec.getJAUTHSecurity();
            if(jAuthSec != null) {
                if(jAuthSec.get("JTA_UPDATE").equals("true"))
                    item.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "true");
                else if(jAuthSec.get("JTA_UPDATE").equals("false"))
                    item.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");

                if(jAuthSec.get("JTA_DELETE").equals("true"))
                    item.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "true");
                else if(jAuthSec.get("JTA_DELETE").equals("false"))
                    item.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "false");
            }
            if(baseSec.getWorkRequestSecurity())
                item.put("WORKORDEREXT_IS_WORKREQUEST", "true");
            else
                item.put("WORKORDEREXT_IS_WORKREQUEST", "false");
            if(baseSec.getIsCompletedSecurity())
                item.put("WORKORDEREXT_IS_COMPLETED", "true");
            else
                item.put("WORKORDEREXT_IS_COMPLETED", "false");

            items.add(item);
        }
        return items;
    }
    /**
     * Returns the work order's evt_warranty value, or "-" when the event row is missing.
     */
    private String getWorkOrderWarranty(String eventCode){
        String woWarranty = "-";
        DBManager db = new DBManager();
        String sqlGet = "Select evt_warranty from r5events where evt_code=" +
                db.sqlSafe(eventCode);
        GridData gridData = db.getData(sqlGet);
        if (gridData.fieldValues.size() > 0) {
            woWarranty = gridData.getFieldAsString("EVT_WARRANTY", 0);
        }
        return woWarranty;
    }
    /**
     * Inserts the activity with DMLTYPE "A" so later updates and deletes can tell it is a local
     * add. It creates the component location when it is new and applies user-defined values in a
     * second statement. Unless the record is being rolled back, it queues an add. It returns true.
     */
    private Boolean addActivity(R5ACTIVITIES activity) {

        Boolean ret_val = true;
        Integer userTag = this.userTag;
        int duration=0;
        String startDate=null;
        startDate = GenericUtility.date_SimpleFormat(activity.ACT_START);
        // The stored duration is the day count that GenericUtility.getNumDaysBtwDates gives for
        // start and end. getActivity turns it back into an end date by adding one day fewer.
        duration = GenericUtility.getNumDaysBtwDates(activity.ACT_START,activity.ACT_END);
        String dmlType = "A";

        // A rollback replays the DMLTYPE that getActivity stored in additionalFields, or "N" when
        // it is blank. The DMLTYPE key must be present, because its value is dereferenced.
        if(rollBackRecord) {
            if(!GenericUtility.isStringBlank(activity.additionalFields.get("DMLTYPE").toString()))
                dmlType = activity.additionalFields.get("DMLTYPE").toString();
            else
                dmlType = "N";
        }

        DBManager dbQuery = new DBManager();
        ArrayList<String> VMRS_Levels = new ArrayList<String>();
        // Without a displayed system level, all three level columns are written as null.
        if(!GenericUtility.isStringBlank(activity.ACT_SYSLEVEL_DISP)) {
            VMRS_Levels = updateVMRSXMLPathToArray(activity);
        }else {
            VMRS_Levels.add(0,null);
            VMRS_Levels.add(1,null);
            VMRS_Levels.add(2,null);
        }
        // Hire and defer maintenance are always inserted as '-', whatever the model holds. The
        // user-defined columns are not part of this statement.
        String sqlInsert = "insert into R5ACTIVITIES(ACT_EVENT, ACT_ACT, "
                + "ACT_TRADE, ACT_TASK, ACT_START,ACT_DURATION, "
                + "ACT_EST, ACT_PERSONS, ACT_MATLIST, "
                + "ACT_MATLREV, ACT_TASKREV,ACT_COMPLETED, "
                + "ACT_NOTE, ACT_USERTAG,"
                + "ACT_HIRE, ACT_DEFERMAINTENANCE,DMLTYPE,ACT_RPC, ACT_WAP, ACT_TPF,"
                + "ACT_MANUFACT,ACT_WARRANTY,ACT_SYSLEVEL,ACT_ASMLEVEL,ACT_COMPLEVEL," +
                "ACT_COMPLOCATION ) values (" + dbQuery.sqlSafe(activity.ACT_EVENT) + ","
                + dbQuery.sqlSafe(activity.ACT_ACT) + ", " + dbQuery.sqlSafe(activity.ACT_TRADE) + ", " + dbQuery.sqlSafe(activity.ACT_TASK) + ", "
                + dbQuery.sqlSafe(startDate) + ", " + duration + ","
                + dbQuery.sqlSafe(activity.ACT_EST) + ", " + dbQuery.sqlSafe(activity.ACT_PERSONS) + ", " + dbQuery.sqlSafe(activity.ACT_MATLIST) + ", "
                + dbQuery.sqlSafe(activity.ACT_MATLISTREV) + ", " + dbQuery.sqlSafe(activity.ACT_TASKREV) + ", " + dbQuery.sqlSafe(activity.ACT_COMPLETED) + ", "
                + dbQuery.sqlSafe(activity.ACT_NOTE) + ", " + dbQuery.sqlSafe(userTag) + ", " +
                "'-'  "  + ", " + " '-'  " + ", " + dbQuery.sqlSafe(dmlType) + ", " +
                dbQuery.sqlSafe(activity.ACT_RPC) + ", " + dbQuery.sqlSafe(activity.ACT_WAP) + ", " + dbQuery.sqlSafe(activity.ACT_TPF) + ", " +
                dbQuery.sqlSafe(activity.ACT_MANUFACT) + ", " + dbQuery.sqlSafe(activity.ACT_WARRANTY) + ", " + dbQuery.sqlSafe(VMRS_Levels.get(0)) + ", " + dbQuery.sqlSafe(VMRS_Levels.get(1)) + ", " + dbQuery.sqlSafe(VMRS_Levels.get(2))+","+
                dbQuery.sqlSafe(activity.ACT_COMPLOCATION) + ") ";

        dbQuery.executeNonQuery(sqlInsert);

        // A new component location is recorded locally with DMLTYPE 'A'. deleteActivity later uses
        // that mark to decide whether the location may be removed with the activity.
        if(!GenericUtility.isStringBlank(activity.ACT_COMPLOCATION) && !isCoponentLevelExists(activity.ACT_COMPLOCATION))
        {
            String sql = String.format("insert into R5COMPONENTLOCATIONS (COMPLOCATION, DMLTYPE) values (%s, %s)",
                    dbQuery.sqlSafe(activity.ACT_COMPLOCATION), "'A'");
            dbQuery.executeNonQuery(sql);

        }

        //ActivityUDF
        String updateUDFFields= updateUDFFields(sqlInsert, activity, "add");
        // User-defined values are applied by a follow-up UPDATE on the new row's key. The
        // statement is skipped when there are none.
        if (!GenericUtility.isStringBlank(updateUDFFields(sqlInsert, activity, "add"))) {
            updateUDFFields = updateUDFFields + " where ACT_EVENT = " + dbQuery.sqlSafe(activity.ACT_EVENT)
                    + " and ACT_ACT = " + dbQuery.sqlSafe(activity.ACT_ACT);
            dbQuery.executeNonQuery(updateUDFFields);
        }
        // A rollback writes the row only and leaves the queue untouched.
        if (!rollBackRecord) {
            updateQueue("R5ACTIVITIES", getTableKey(activity), DMLType.DMLTypeAdd, getParamKey(activity));
        }
        return ret_val;
    }
    /**
     * Updates every editable column and the user-defined columns, keeps a local add marked "A",
     * and queues the change. Material list cleanup and checklist removal run first because both
     * compare the model with the stored row before it is overwritten.
     */
    private Boolean updateActivity(R5ACTIVITIES activity) {
        Boolean ret_val;
        ret_val = true;
        if (checkForMatListChange(activity) == false)
        {
            ret_val = false;
        }
        else
        {
            String startDate=null;
            // "M" marks a modified row, and a rollback writes "N". The CASE expression in the
            // statement keeps "A" on rows that are still unsent local adds.
            String dmlType="M";
            if(rollBackRecord)
                dmlType = "N";
            startDate = GenericUtility.date_SimpleFormat(activity.ACT_START);
            int duration = GenericUtility.getNumDaysBtwDates(activity.ACT_START, activity.ACT_END);

            DBManager dbQuery = new DBManager();
            ArrayList<String> VMRS_Levels = new ArrayList<String>();
            if(!GenericUtility.isStringBlank(activity.ACT_SYSLEVEL_DISP)) {
                VMRS_Levels = updateVMRSXMLPathToArray(activity);
            }else {
                VMRS_Levels.add(0,null);
                VMRS_Levels.add(1,null);
                VMRS_Levels.add(2,null);
            }

            // This must run before the UPDATE. Afterwards the stored task equals the new one and
            // the change could no longer be detected.
            if (isTaskChanged(activity)) {
                deleteChecklistForActivity(activity);
            }

            String sqlupdate = "update R5ACTIVITIES set ACT_TRADE"
                    + "=" + dbQuery.sqlSafe(activity.ACT_TRADE) + " , ACT_TASK = " + dbQuery.sqlSafe(activity.ACT_TASK) + " , ACT_START = "
                    + dbQuery.sqlSafe(startDate) + " , ACT_DURATION = " + duration + " , ACT_EST = "
                    + dbQuery.sqlSafe(activity.ACT_EST) + " , ACT_PERSONS = " + dbQuery.sqlSafe(activity.ACT_PERSONS) + " , "
                    + "ACT_MATLIST = " + dbQuery.sqlSafe(activity.ACT_MATLIST) + " , ACT_MATLREV = "
                    + dbQuery.sqlSafe(activity.ACT_MATLISTREV) + " , ACT_TASKREV = " + dbQuery.sqlSafe(activity.ACT_TASKREV) + " , "
                    + "ACT_COMPLETED = " + dbQuery.sqlSafe(activity.ACT_COMPLETED) + " , " +
                    "ACT_NOTE=" + dbQuery.sqlSafe(activity.ACT_NOTE) + " , ACT_SYSLEVEL=" + dbQuery.sqlSafe(VMRS_Levels.get(0)) + ", "+
                    "ACT_ASMLEVEL=" + dbQuery.sqlSafe(VMRS_Levels.get(1)) + ", ACT_COMPLEVEL=" + dbQuery.sqlSafe(VMRS_Levels.get(2)) + ", "+
                    "ACT_COMPLOCATION =" + dbQuery.sqlSafe(activity.ACT_COMPLOCATION) + ", " +
                    "ACT_RPC=" + dbQuery.sqlSafe(activity.ACT_RPC) + ", ACT_WAP=" + dbQuery.sqlSafe(activity.ACT_WAP) + ", " +
                    "ACT_TPF=" + dbQuery.sqlSafe(activity.ACT_TPF) +  ", ACT_WARRANTY= "+dbQuery.sqlSafe(activity.ACT_WARRANTY) + ", " +
                    "ACT_MANUFACT="+dbQuery.sqlSafe(activity.ACT_MANUFACT)+",DMLTYPE = case DMLTYPE when 'A' then 'A' else"+dbQuery.sqlSafe(dmlType)+"end";

            //ACTIVITYUDF
            sqlupdate = updateUDFFields(sqlupdate, activity, "update");
            // The WHERE clause is appended after the user-defined assignments so that it closes
            // the combined statement.
            sqlupdate = sqlupdate + " where ACT_EVENT = " + dbQuery.sqlSafe(activity.ACT_EVENT) + " and ACT_ACT = "
                    + dbQuery.sqlSafe(activity.ACT_ACT);

            dbQuery.executeNonQuery(sqlupdate);

            if(!GenericUtility.isStringBlank(activity.ACT_COMPLOCATION) && !isCoponentLevelExists(activity.ACT_COMPLOCATION))
            {
                String sql = String.format("insert into R5COMPONENTLOCATIONS (COMPLOCATION, DMLTYPE) values (%s, %s)",
                        dbQuery.sqlSafe(activity.ACT_COMPLOCATION), "'A'");
                dbQuery.executeNonQuery(sql);
            }

            // Because the update keeps "A", a local add that is edited before it is sent is queued
            // again as an add, not as a modification.
            if(!rollBackRecord) {
                if(isDmlTypeA(activity))
                    updateQueue("R5ACTIVITIES", getTableKey(activity), DMLType.DMLTypeAdd, getParamKey(activity));
                else
                    updateQueue("R5ACTIVITIES", getTableKey(activity), DMLType.DMLTypeModfied, getParamKey(activity));
            }
        }
        return (ret_val);
    }
    /**
     * Reports a change when no stored row has this event, activity and task together. A missing
     * activity row therefore also counts as changed.
     */
    private Boolean isTaskChanged(R5ACTIVITIES activity)
    {
        Boolean ret_val=false;
        DBManager dbQuery = new DBManager();
        String strSql = String.format("select act_task from R5ACTIVITIES where act_event = %s and act_act = %s and act_task = %s", dbQuery.sqlSafe(activity.ACT_EVENT)
                ,dbQuery.sqlSafe(activity.ACT_ACT),dbQuery.sqlSafe(activity.ACT_TASK));

        GridData gridDt = dbQuery.getData(strSql);
        if (gridDt.fieldValues.size() == 0)
            ret_val=true;
        return ret_val;
    }
    /**
     * Removes the activity and its local dependents: comments, schedules, error log rows, start
     * times, the component location when it was added locally, and the queue entries. It returns
     * true.
     */
    private Boolean deleteActivity(R5ACTIVITIES activity)
    {

        Boolean ret_val = false;
        DBManager db = new DBManager();
        String key = db.sqlSafe(activity.ACT_EVENT) + "#" + db.sqlSafe(activity.ACT_ACT);
        String sql= "Delete from r5Addetails where ADD_CODE =" + db.sqlSafe(key);
        db.executeNonQuery(sql);

        sql = "Delete from r5activities where ACT_ACT =" + db.sqlSafe(activity.ACT_ACT) + " and ACT_EVENT = " + db.sqlSafe(activity.ACT_EVENT);
        db.executeNonQuery(sql);

        sql = "Delete from r5actschedules where ACS_ACTIVITY = " +db.sqlSafe(activity.ACT_ACT)+  " and ACS_EVENT = " + db.sqlSafe(activity.ACT_EVENT);
        db.executeNonQuery(sql);

        key=getTableKey(activity);
        sql = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like " + db.sqlSafe(key);
        db.executeNonQuery(sql);

        sql = "Delete FROM R5ACTIVITYSTARTTIME WHERE BOO_EVENT = " + db.sqlSafe(activity.ACT_EVENT) + " AND BOO_ACT = "
                + db.sqlSafe(activity.ACT_ACT);
        db.executeNonQuery(sql);

        // Remove the component location if it was only added locally
        sql = String.format("select DMLTYPE as dmltype from R5COMPONENTLOCATIONS where COMPLOCATION=%s",db.sqlSafe(activity.ACT_COMPLOCATION));
        // Only a component location still marked 'A' is deleted. Locations that came from the
        // server are kept.
        GridData vExecSQL = db.getData(sql);
        if(vExecSQL.fieldValues.size() > 0) {
            if (GenericUtility.isStringEqual("A", vExecSQL.getFieldAsString("dmltype", 0))) {
                sql = String.format("Delete from R5COMPONENTLOCATIONS where COMPLOCATION=%s", db.sqlSafe(activity.ACT_COMPLOCATION));
                db.executeNonQuery(sql);
            }
        }
        deleteQueue("R5ACTIVITIES", getTableKey(activity));
        ret_val = true;
        return ret_val;
    }
    /**
     * Counts rows for the location. The count is read as text and parsed as a double, and any
     * non-zero count means the location exists.
     */
    private Boolean isCoponentLevelExists(String compLocation) {

        DBManager db = new DBManager();
        Boolean isCoponentLevelExists = false;
        String vSql = String.format("select count(*) as Counter from R5COMPONENTLOCATIONS where COMPLOCATION=%s",db.sqlSafe(compLocation));
        GridData vExecSQL = db.getData(vSql);
        if (vExecSQL.fieldValues.size() > 0) {
            String count = vExecSQL.getFieldAsString("Counter",0);
            if (Double.parseDouble(count) != 0) {
                isCoponentLevelExists = true;
            }
        }
        return isCoponentLevelExists;
    }
    /**
     * The key is matched with LIKE against QUE_PARAMETERS. For example, event 1001 and activity 10
     * give "param.workordercode=1001^param.activitycode=10^checklistcode=%%", which covers every
     * checklist code.
     */
    private String getTableKeyForCheckList(R5ACTIVITIES activity)
    {
        String tableKey = "param.workordercode=";
        tableKey = tableKey + activity.ACT_EVENT;
        tableKey = tableKey + "^param.activitycode=";
        tableKey = tableKey + activity.ACT_ACT;
        tableKey = tableKey + "^checklistcode=%%";
        return tableKey;
    }
    /**
     * The key is matched with LIKE against QUE_PARAMETERS for R5ACTCHECKLISTS entries. For
     * example, "ECL_EVENT=1001^ECL_ACT=10^ACK_CODE=%" covers every checklist code of the activity.
     */
    private String getTableKeyForEnhancedCheckList(R5ACTIVITIES activity)
    {
        String tableKey = "ECL_EVENT=";
        tableKey = tableKey + activity.ACT_EVENT;
        tableKey = tableKey + "^ECL_ACT=";
        tableKey = tableKey + activity.ACT_ACT;
        tableKey = tableKey + "^ACK_CODE=%";
        return tableKey;
    }
    private String getTableKey(R5ACTIVITIES activity)
    {
        String tableKey = "ACT_EVENT=";
        tableKey = tableKey + activity.ACT_EVENT;
        tableKey = tableKey + "^ACT_ACT=";
        tableKey = tableKey + activity.ACT_ACT;
        return tableKey;
    }
    private String getParamKey(R5ACTIVITIES activity)
    {
        String paramKey = "JOBNUM=";
        paramKey = paramKey + activity.ACT_EVENT;
        paramKey = paramKey + "^ACTIVITYCODE=";
        paramKey = paramKey + activity.ACT_ACT;
        return paramKey;
    }
    /**
     * Reads the stored DMLTYPE. It is true only when the row exists and the value is exactly "A".
     */
    private Boolean isDmlTypeA(R5ACTIVITIES activity)
    {
        Boolean ret_val = false;
        String dmlType=null;
        DBManager db = new DBManager();

        String strQuery = "select DMLTYPE from R5ACTIVITIES where ACT_EVENT = " + db.sqlSafe(activity.ACT_EVENT) + "and ACT_ACT = " + db.sqlSafe(activity.ACT_ACT);
        GridData gridData = db.getData(strQuery);
        if(gridData.fieldValues.size() != 0) {
            dmlType = gridData.getFieldAsString("DMLTYPE", 0);
        }
        if(!GenericUtility.isStringBlank(dmlType) && dmlType.equals("A"))
            ret_val = true;
        return ret_val;
    }

    /**
     * Deletes the activity's checklist rows, then their queued entries under both the inspection
     * task key format and the enhanced checklist key format. bypassFlex is set on the DBManager
     * before any statement runs.
     */
    public void deleteChecklistForActivity(R5ACTIVITIES activity) {
        DBManager db = new DBManager();
        db.bypassFlex = true;
        String sql = "Delete from R5Actchecklists Where ACK_EVENT = " + db.sqlSafe(activity.ACT_EVENT) +
                "and ACK_ACT = " + db.sqlSafe(activity.ACT_ACT);
        db.executeNonQuery(sql);

        String tableName = "R5INSPECTIONTASKS";
        String tableKey = getTableKeyForCheckList(activity);
        String sqlDeleteChkListFromQ = "Delete from R5QUEUE where QUE_PARAMETERS like "
                + db.sqlSafe(tableKey) + "and QUE_TABLENAME = " + db.sqlSafe(tableName);
        db.executeNonQuery(sqlDeleteChkListFromQ);

        tableName = "R5ACTCHECKLISTS";
        tableKey = getTableKeyForEnhancedCheckList(activity);
        sqlDeleteChkListFromQ = "Delete from R5QUEUE where QUE_PARAMETERS like "
                + db.sqlSafe(tableKey) + "and QUE_TABLENAME = " + db.sqlSafe(tableName);
        db.executeNonQuery(sqlDeleteChkListFromQ);
    }

    /**
     * Compares the stored task with the model's task. A blank stored task and a null model task
     * both count as "", so clearing an already empty task is not a change.
     */
    private Boolean isTaskModified(R5ACTIVITIES activity) {
        DBManager dbQuery = new DBManager();
        String sql = String.format("select ACT_TASK from R5ACTIVITIES where ACT_EVENT=%s and ACT_ACT=%s"
                , dbQuery.sqlSafe(activity.ACT_EVENT), dbQuery.sqlSafe(activity.ACT_ACT));
        GridData gridData = dbQuery.getData(sql);
        String dbTask = null;
        if (gridData.fieldValues.size() > 0) {
            dbTask = gridData.getFieldAsString("ACT_TASK", 0);
        }

        if (GenericUtility.isStringBlank(dbTask)) {
            dbTask = "";
        }
        String currTask = activity.ACT_TASK;
        if (currTask == null) {
            currTask = "";
        }

        return dbTask.compareTo(currTask) != 0 ? true : false;
    }
    /**
     * True when at least one checklist row exists for the activity.
     */
    private Boolean hasChecklistItems(R5ACTIVITIES activity) {
        DBManager dbQuery = new DBManager();
        String sql = String.format("select ACK_SEQUENCE from R5ACTCHECKLISTS where " +
                        "ACK_EVENT=%s and ACK_ACT=%s"
                , dbQuery.sqlSafe(activity.ACT_EVENT), dbQuery.sqlSafe(activity.ACT_ACT));
        GridData gridData = dbQuery.getData(sql);
        return gridData.fieldValues.size() > 0 ? true : false;
    }
    /**
     * True when at least one checklist row for the activity has ack_updated set, that is, the
     * checklist has been filled in.
     */
    private Boolean hasUpdatedChecklistItems(R5ACTIVITIES activity) {
        DBManager dbQuery = new DBManager();
        String sql = String.format("select ACK_SEQUENCE from R5ACTCHECKLISTS where " +
                        "ACK_EVENT=%s and ACK_ACT=%s and ack_updated is not null"
                , dbQuery.sqlSafe(activity.ACT_EVENT), dbQuery.sqlSafe(activity.ACT_ACT));
        GridData gridData = dbQuery.getData(sql);
        return gridData.fieldValues.size() > 0 ? true : false;
    }
    /**
     * Returns a confirmation question only when the task differs from the stored one and the
     * filled-in checklist would be lost. Otherwise it returns null.
     */
    private String validateTaskForDelete(R5ACTIVITIES activity) {
        String errorMessage = null;
        //If the task has been modified and has a filled in checklist
        if(isTaskModified(activity) && hasUpdatedChecklistItems(activity)) {
            errorMessage = GenericUtility.getString("Filled in checklist for this activity will be deleted. Continue?");
        }
        return errorMessage;
    }
    /**
     * Each check overwrites the message of the previous one, so when several dependencies exist
     * the last one found is reported. For example, an activity with both labor bookings and a
     * comment gets the comment message.
     */
    private String validateDeleteActivity(R5ACTIVITIES activity) {
        DBManager db = new DBManager();
        String error = null;

        //Labour bookings for this Activity
        String sql = "select count(*) as Counter from R5BOOKEDHOURS where BOO_EVENT=" +
                db.sqlSafe(activity.ACT_EVENT) + " and BOO_ACT= " + db.sqlSafe(activity.ACT_ACT);
        GridData gridData = db.getData(sql);
        if (gridData.fieldValues.size() != 0) {
            int count = gridData.getFieldAsNumber("Counter", 0).intValue();
            if (count != 0) {
                error = GenericUtility.getString("Cannot delete. This activity has associated Labor Bookings.");
            }
        }

        //Issue/Return Parts for this Activity
        sql = "select count(*) as Counter from R5TRANSACTIONS where TRA_EVENT=" +
                db.sqlSafe(activity.ACT_EVENT) + "and TRA_ACT=" + db.sqlSafe(activity.ACT_ACT);
        gridData = db.getData(sql);
        if (gridData.fieldValues.size() != 0) {
            int count = gridData.getFieldAsNumber("Counter", 0).intValue();
            if (count != 0) {
                error = GenericUtility.getString("Cannot delete. This activity has associated Issue Return Parts.");
            }
        }

        //Material list parts for this Activity
        sql = "select count(*) as Counter from R5ACTIVITIES, R5MATLPARTS where ACT_MATLIST = MLP_MATLIST and " +
                "ACT_EVENT=" + db.sqlSafe(activity.ACT_EVENT) + "and ACT_ACT=" + db.sqlSafe(activity.ACT_ACT);
        gridData = db.getData(sql);
        if (gridData.fieldValues.size() != 0) {
            int count = gridData.getFieldAsNumber("Counter", 0).intValue();
            if (count != 0) {
                error = GenericUtility.getString("Cannot delete. This WO has associated activities.");
            }
        }

        //Misc Costs for this Activity
        sql = "select count(*) as Counter from R5MISCCOSTS where MIS_EVENT=" + db.sqlSafe(activity.ACT_EVENT) + "and " +
                "MIS_ACT = " + db.sqlSafe(activity.ACT_ACT);
        gridData = db.getData(sql);
        if (gridData.fieldValues.size() != 0) {
            int count = gridData.getFieldAsNumber("Counter", 0).intValue();
            if (count != 0) {
                error = GenericUtility.getString("Cannot delete. This activity has associated Additional Costs");
            }
        }

        //Comments for this Activity
        sql = "select count(*) as Counter from R5ADDETAILS where ADD_CODE = " +
                db.sqlSafe(activity.ACT_EVENT + "#" + activity.ACT_ACT);
        gridData = db.getData(sql);
        if (gridData.fieldValues.size() != 0) {
            int count = gridData.getFieldAsNumber("Counter", 0).intValue();
            if (count != 0) {
                error = GenericUtility.getString("Cannot delete. This activity has a comment.");
            }
        }

        // null means no dependency blocks the delete.
        return error;
    }
}
