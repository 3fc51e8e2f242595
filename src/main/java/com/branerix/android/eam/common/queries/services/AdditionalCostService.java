/*
 * Reads, creates, edits and deletes work order additional cost rows in the local R5MISCCOSTS
 * table. runRequest picks a helper by request name or request type, and each helper returns its
 * answer as a list of maps or models. Inserts and updates first pass validateDate and then record
 * the change through updateQueue. Deletes clear matching error log rows and then call deleteQueue.
 * For work orders that GenericUtility reports as MEC, one cost can be spread over the child work
 * orders as several rows sharing an alias. getAddCost, updateCosts and deleteAddCosts find those
 * rows again through that alias. Failures set the inherited error field and leave the returned
 * list null.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ADDCOSTS;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdditionalCostService extends BaseService {
    /**
     * Login organisation taken once, when the service is built. getAddCost copies it into ADC_ORG
     * instead of reading an organisation from the cost row.
     */
    private String aLoginOrg;

    /**
     * Needs session data with a logged-in user to exist at construction time.
     */
    public AdditionalCostService() {
        aLoginOrg = GenericUtility.getSessionData().getLogInUser().getLoginOrg();
    }

    /**
     * The model must be an R5ADDCOSTS; any other type fails the cast with a ClassCastException.
     */
    public String getParamAndValuesKey(Object model) {
        return getParamKey((R5ADDCOSTS) model);
    }

    /**
     * Same cast rule as getParamAndValuesKey. The key has the MIS_CODE^MIS_EVENT^MIS_ACT form
     * built by getTableKey.
     */
    public String getTableParamAndValuesKey(Object model) {
        return getTableKey((R5ADDCOSTS) model);
    }

    /**
     * No web query parameters are built for this entity; every call yields null.
     */
    public QueryParameters getWebQueryParameters(Object model) {
        return null;
    }


    /**
     * Only the first matching branch runs. The request name test comes before the type tests, so
     * the defaults request is served whatever its type. A request type matching no branch returns
     * null and sets no error.
     */
    public ArrayList<Object> runRequest(QueryArgs queryArgs) {
        ArrayList<Object> result = null;

        if (queryArgs.requestName.equals("GetWorkOrderAdditionalCostsDefault")) {
            QueryParameters param = queryArgs.parameters;
            // String.valueOf turns a missing JOBNUM into the text "null", not a null reference.
            String topLevelsJobNum = String.valueOf(param.getFields().get("JOBNUM"));
            result = getDefaultAddCostsResult(topLevelsJobNum);

        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel ) {
            result = new ArrayList<Object>();
            QueryParameters param = queryArgs.parameters;
            // MISCODE alone selects the row in getAddCost. JOBNUM is used only for the MEC checks
            // and the equipment label.
            String vMisCode = String.valueOf(param.getFields().get("MISCODE"));
            String vEvent = String.valueOf(param.getFields().get("JOBNUM"));

            // The list always holds exactly one model, even when no row matched, so callers get a
            // model left with its defaults.
            R5ADDCOSTS AddCost = getAddCost(vMisCode, vEvent);
            result.add(AddCost);

        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {

            R5ADDCOSTS addCost = (R5ADDCOSTS) (queryArgs.model);
            // On failure validateDate has already set the error, and result stays null.
            if (addNewCosts(addCost)) {
                result = new ArrayList<Object>();
                HashMap<String, Object> temp = new HashMap<String, Object>();
                // The code chosen inside addNewCosts is not part of this reply; only activity,
                // event and organisation are returned.
                temp.put("ACTIVITYCODE", addCost.ADC_ACT);
                temp.put("JOBNUM", addCost.ADC_EVENT);
                temp.put("ORGANIZATIONCODE", addCost.ADC_ORG);
                result.add(temp);
            }

        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
            R5ADDCOSTS addCost = (R5ADDCOSTS) (queryArgs.model);
            // Edits are allowed only while the local row still carries DMLTYPE 'A' or 'M'.
            // Otherwise the fixed message below is returned with fault code "0".
            if (isDmlType(addCost)) {
                if (updateCosts(addCost)) {
                    result = new ArrayList<Object>();
                    HashMap<String, Object> temp = new HashMap<String, Object>();
                    // When getAddCost swapped ADC_CODE to a split parent's code, that parent code
                    // is what is echoed back here.
                    temp.put("ADC_CODE", addCost.ADC_CODE);
                    result.add(temp);
                }
            } else {
                error = new ServiceError();
                error.setFault(GenericUtility.getString("Cannot update this record. This record has already been synchronized."));
                error.setFaultCode("0");
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            R5ADDCOSTS addCost = (R5ADDCOSTS) (queryArgs.model);
            if(isDmlType(addCost)){
                // isDmlType checks the row found by ADC_CODE alone, so for a split child it is the
                // parent row's DMLTYPE that decides.
                result = deleteAddCosts(addCost);
            }else{
                error = new ServiceError();
                error.setFault(GenericUtility.getString("Cannot delete. This record has already been synchronized."));
                error.setFaultCode("0");
            }


        }

        return result;

    }

    /**
     * Builds the model in three stages: the cost row found by MIS_CODE, then the cost type
     * description, then, for MEC work orders only, the equipment label, split flag and parent
     * event.
     */
    private R5ADDCOSTS getAddCost(String p_MisCode, String p_JobNum) {
        R5ADDCOSTS addCost = new R5ADDCOSTS();
        DBManager db = new DBManager();
        // The getFieldAs lookups below must use these column aliases (CODE, EVT, COSTDESC and so
        // on). MIS_ALIAS, MIS_SPLIT and MIS_ORIGQTY keep their own names.
        String sGetSQL = "SELECT MIS_CODE as CODE,MIS_EVENT as EVT, MIS_ACT as ACT, MIS_PRICE as COST,MIS_DESC as COSTDESC,MIS_DATE as ADCDATE,MIS_RTYPE as COSTTYPE,MIS_TYPE AS TYPECODE, MIS_QTY as QUANTITY, MIS_ALIAS, MIS_SPLIT, MIS_ORIGQTY, DMLTYPE" +
                " from R5MISCCOSTS where MIS_CODE=" + db.sqlSafe(p_MisCode);
        GridData gridata = db.getData(sGetSQL);

        // With no matching row every field keeps the value R5ADDCOSTS gives it by default.
        if (gridata.fieldValues.size() > 0) {
            addCost.ADC_CODE = gridata.getFieldAsString("CODE", 0);
            addCost.ADC_EVENT = gridata.getFieldAsString("EVT", 0);
            addCost.ADC_ACT = gridata.getFieldAsString("ACT", 0);
            addCost.ADC_COST_DESC = gridata.getFieldAsString("COSTDESC", 0);
            addCost.ADC_COSTDATE = gridata.getFieldAsDate("ADCDATE", 0);
            addCost.ADC_TYPECODE = gridata.getFieldAsString("TYPECODE", 0);
            // Object, object organisation and activity display are cleared instead of loaded, and
            // the organisation comes from the login rather than the row.
            addCost.ADC_OBJ = "";
            addCost.ADC_OBJ_ORG = "";
            addCost.ADC_COST = gridata.getFieldAsNumber("COST", 0).doubleValue();
            addCost.ADC_ORG = aLoginOrg;
            addCost.ADC_ACT_DISPLAY = "";
            addCost.ADC_ALIAS = gridata.getFieldAsString("MIS_ALIAS", 0);
            addCost.ADC_SPLIT = gridata.getFieldAsString("MIS_SPLIT", 0);
            // For split parents the real quantity sits in MIS_ORIGQTY, because MIS_QTY was stored
            // as null. Other rows use MIS_QTY.
            if(addCost.ADC_SPLIT.equals("A") || addCost.ADC_SPLIT.equals("O") ){
                addCost.ADC_QTY = gridata.getFieldAsNumber("MIS_ORIGQTY", 0).floatValue();
            }
            else{
                addCost.ADC_QTY = gridata.getFieldAsNumber("QUANTITY", 0).floatValue();
            }
            addCost.DMLType = gridata.getFieldAsString("DMLType", 0);
        }

        // Looks up the description of the cost type code in r5ucodes under entity 'WOCS'. It runs
        // even when no cost row was found.
        sGetSQL = "SELECT uco_desc as COSTTYPE_DISPLAY from r5ucodes where uco_rentity='WOCS' and uco_code=" + db.sqlSafe(addCost.ADC_TYPECODE);
        gridata = db.getData(sGetSQL);

        // This tests the inherited error field, not this query's row count. An error left by an
        // earlier call on the same instance leaves ADC_COST_TYPE unset.
        if (error == null) {
            addCost.ADC_COST_TYPE = gridata.getFieldAsString("COSTTYPE_DISPLAY", 0);
        }

        //Is this Additional Cost for a MEC WO, or related to a MEC WO
        if (GenericUtility.isMecParentWorkOrder(GenericUtility.getParentWo(p_JobNum)).equals("true")||GenericUtility.isMecParentWorkOrder(p_JobNum).equals("true")) {
            //There should only be a single equipment associated with the Event, so use First that comes back with a specified Obj (should only be 1 anyway)
            GridData gridataequip = db.getData("Select evt_object from R5EVENTS, R5MISCCOSTS where EVT_CODE= " + db.sqlSafe(addCost.ADC_EVENT) + " and mis_event=evt_code and mis_split='N' and mis_alias=" + db.sqlSafe(addCost.ADC_ALIAS));
            // First tries the unsplit ('N') row on this event that shares the cost's alias; the
            // equipment is that event's object.
            if (gridataequip.fieldValues.size() > 0) {
                String equipValue = gridataequip.getFieldAsString("EVT_OBJECT", 0);
                // Example: viewing job 1000, which has no parent, a cost sitting on 1000 shows "WO
                // Header Equipment". The same cost viewed through a child job shows the event's
                // object code.
                if(addCost.ADC_EVENT.equals(p_JobNum)){
                    if(GenericUtility.getParentWo(p_JobNum)==null){
                        addCost.ADC_EQUIP=GenericUtility.getString("WO Header Equipment");
                    }else{
                        addCost.ADC_EQUIP=equipValue;
                    }
                }else{
                      addCost.ADC_EQUIP=equipValue;
                }
                // ADC_RELATED_WO keeps the event the cost row sits on, before ADC_EVENT may be
                // moved to the parent below. The MEC key builders rely on it.
                addCost.ADC_RELATED_WO=addCost.ADC_EVENT;
            } else if(addCost.ADC_SPLIT.equals("A") || addCost.ADC_SPLIT.equals("O")){
                addCost.ADC_EQUIP=GenericUtility.getString("All Equipment");
            }else {
                // Fallback for costs without an alias: the first distinct object among unsplit,
                // alias-less rows on the event, labelled by the same rules as above.
                GridData gridataequip1 = db.getData("Select distinct evt_object from R5EVENTS, R5MISCCOSTS where EVT_CODE= " + db.sqlSafe(addCost.ADC_EVENT) + " and mis_event=evt_code and mis_split='N' and mis_alias is null ");
                if (gridataequip1.fieldValues.size() > 0) {
                    String equipValue = gridataequip1.getFieldAsString("EVT_OBJECT", 0);
                    if(addCost.ADC_EVENT.equals(p_JobNum)){
                        if(GenericUtility.getParentWo(p_JobNum)==null){
                            addCost.ADC_EQUIP=GenericUtility.getString("WO Header Equipment");
                        }else{
                            addCost.ADC_EQUIP=equipValue;
                        }
                    }else{
                        addCost.ADC_EQUIP=equipValue;
                    }
                    addCost.ADC_RELATED_WO=addCost.ADC_EVENT;
                }
            }

            // Counts rows sharing this alias across all events. A count above one means
            // addMECWORecords spread the cost out, so the model is flagged isSplitChild.
            gridataequip = db.getData("Select count(*) total from R5MISCCOSTS where mis_alias=" + db.sqlSafe(addCost.ADC_ALIAS));
            if (gridataequip.fieldValues.size() > 0) {
                    Number total=  gridataequip.getFieldAsNumber("total",0);
                    if(total.intValue()>1){
                        addCost.additionalFields.put("isSplitChild",true);
                        // Replaces ADC_CODE with the code of the alias's non-'N' row for the same
                        // activity. Later code-based checks such as isDmlType then look at that
                        // parent row.
                        gridata = db.getData("select MIS_CODE from r5misccosts where MIS_ALIAS =" + db.sqlSafe(addCost.ADC_ALIAS) + " and MIS_SPLIT <> 'N' and MIS_ACT =" + db.sqlSafe(addCost.ADC_ACT));
                        if (gridata.fieldValues.size() != 0) {
                            addCost.ADC_CODE= gridata.getFieldAsString("mis_code", 0);
                        }
                    }
            }

            // Moves the cost onto the parent work order when one exists. ADC_RELATED_WO, where set
            // above, still names the original event.
            String vParentWo = GenericUtility.getParentWo(addCost.ADC_EVENT);
            if (vParentWo != null) {
                //If it is a child WO get the parent to pile the cost on to
                addCost.ADC_EVENT = vParentWo;
            }

        }
        return addCost;
    }

    /**
     * Returns one map of defaults and permission flags for a new cost on the given job. The values
     * are strings, apart from the date and whatever the GenericUtility MEC checks return.
     */
    private ArrayList getDefaultAddCostsResult(String p_JobNum) {
        ArrayList defaultAddCostResult = new ArrayList();
        HashMap<String, Object> temp = new HashMap<String, Object>();

        // The creation date defaults to the organisation's current date, and currency and cost
        // type start empty.
        temp.put("CREATEDDATE", GenericUtility.currentOrgDate());
        temp.put("CURRENCYCODE", "");
        temp.put("COSTTYPEID_COSTTYPECODE", "");

        // All the security answers below come from this one service, built for the job.
        BaseSecurityService p_baseSec = new BaseSecurityService(p_JobNum);

        String deptSec = p_baseSec.getDeptSecurity();
        // "+" maps to "true" and "-" to "false". Any other value leaves the key out of the map.
        if (deptSec.compareTo("+") == 0) {
            temp.put("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "true");
        } else if (deptSec.compareTo("-") == 0) {
            temp.put("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "false");
        }


        HashMap<String, Object> f_AsgSec = p_baseSec.getJAUTHSecurity();


        // The insert, update and delete flags are written only when the map exists, and each only
        // for the values "true" or "false".
        if (f_AsgSec != null) {
            if (f_AsgSec.get("JTA_INSERT").equals("true")) {
                temp.put("WORKORDEREXT_JTAUTH_CAN_INSERT", "true");
            } else if (f_AsgSec.get("JTA_INSERT").equals("false")) {
                temp.put("WORKORDEREXT_JTAUTH_CAN_INSERT", "false");
            }


            if (f_AsgSec.get("JTA_UPDATE").equals("true")) {
                temp.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "true");
            } else if (f_AsgSec.get("JTA_UPDATE").equals("false")) {
                temp.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");
            }

            if (f_AsgSec.get("JTA_DELETE").equals("true")) {
                temp.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "true");
            } else if (f_AsgSec.get("JTA_DELETE").equals("false")) {
                temp.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "false");
            }
        }

        Boolean isWrSecurity = p_baseSec.getWorkRequestSecurity();

        // The work request and completed flags are always written, as "true" or "false".
        if (isWrSecurity) {
            temp.put("WORKORDEREXT_IS_WORKREQUEST", "true");
        } else {
            temp.put("WORKORDEREXT_IS_WORKREQUEST", "false");
        }

        Boolean IsCompletedSec = p_baseSec.getIsCompletedSecurity();

        if (IsCompletedSec) {
            temp.put("WORKORDEREXT_IS_COMPLETED", "true");
        } else {
            temp.put("WORKORDEREXT_IS_COMPLETED", "false");
        }

        // MEC state for the job is passed through as GenericUtility returns it.
        temp.put("WORKORDEREXT_IS_MULTI_EQUIP_PARENT",GenericUtility.isMecParentWorkOrder(p_JobNum));
        temp.put("WORKORDEREXT_HAS_MULTI_CHILD_CLOSED",GenericUtility.hasMultiChildClosed(p_JobNum));
        temp.put("WORKORDEREXT_ALL_MULTI_CHILD_CLOSED",GenericUtility.hasAllMultiChildClosed(p_JobNum));
        defaultAddCostResult.add(temp);

        return defaultAddCostResult;
    }

    /**
     * Gives the cost a new alias and code, then inserts it. MEC work orders go through
     * addMECWORecords; all others get one row on ADC_EVENT. It returns false only when
     * validateDate rejects the date.
     */
    private Boolean addNewCosts(R5ADDCOSTS addCost) {

        // New rows carry DMLTYPE 'A'. isDmlType accepts it, and updateCosts keeps it as 'A'.
        String sDmlType="A";
        Date date = new Date();
        // The alias is the session user id followed by a 14-digit timestamp that stops at seconds.
        // Every row written for this cost shares it.
        String mis_alias=GenericUtility.getSessionUser().getId() + new SimpleDateFormat("yyyyMMddHHmmss").format(date.getTime());

        addCost.ADC_ALIAS=mis_alias;
        // One formatted date string is used in every insert made for this cost.
        String costDate = GenericUtility.date_SimpleFormat(addCost.ADC_COSTDATE);

        DBManager db = new DBManager();
        // The next code is the highest existing 'Part' code for this event and activity, plus one.
        // Only the longest codes are compared, so "10" wins over "9". Integer.parseInt throws if
        // that maximum is not purely numeric. With no match, a temporary "MIS" code is generated
        // instead.
        String getMISCode = "SELECT MAX(MIS_CODE) as CODE from R5MISCCOSTS where MIS_RTYPE='Part'"+"and MIS_EVENT = "+ db.sqlSafe(addCost.ADC_EVENT)+"and MIS_ACT=" + db.sqlSafe(addCost.ADC_ACT)
                + " and LENGTH(MIS_CODE) = (SELECT MAX(LENGTH(b.MIS_CODE)) from R5MISCCOSTS b where b.MIS_RTYPE='Part' and b.MIS_EVENT = R5MISCCOSTS.MIS_EVENT and b.MIS_ACT = R5MISCCOSTS.MIS_ACT)";
        String misCode = db.getData(getMISCode).getFieldAsString("CODE", 0);
        if (GenericUtility.isStringBlank(misCode)){
            addCost.ADC_CODE = generateTempMisCode();
        } else {
            // Example: with codes "9", "10" and "11" on the same event and activity, only length-2
            // codes are compared, the maximum is "11", and the new code is "12".
            addCost.ADC_CODE = Integer.toString((Integer.parseInt(misCode) + 1));
        }


        //If the current work order is a MEC, a COST needs to be created for each of the Activity Resource
        // quantities on the Related Work Orders, or Simply one of the resource quantities
        if (addCost.isMECWo) {
            if(validateDate(addCost)==true) {
                addMECWORecords(addCost, costDate, sDmlType);
                // Returns true once the date check passes, whichever branch addMECWORecords takes.
                return true;
            }
        } else {
            if(validateDate(addCost)==true) {


                    // A plain cost keeps its quantity in MIS_QTY and a null MIS_ORIGQTY, which is
                    // how getAddCost reads back rows whose split is not A or O.
                    String sqlInsert = "insert into R5MISCCOSTS(MIS_CODE,MIS_ACT,MIS_DATE,MIS_PRICE,MIS_DESC,MIS_RTYPE,MIS_TYPE,MIS_EVENT,MIS_QTY, MIS_SPLIT,MIS_ALIAS,MIS_ORIGQTY,DMLTYPE) values (" +
                            db.sqlSafe(addCost.ADC_CODE) + " , " + db.sqlSafe(addCost.ADC_ACT) + " , " + db.sqlSafe(costDate) + " , " +
                            db.sqlSafe(addCost.ADC_COST.floatValue()) + " , " + db.sqlSafe(addCost.ADC_COST_DESC) + " , " + db.sqlSafe(addCost.ADC_TYPECODE) + " , " +
                            db.sqlSafe(addCost.ADC_TYPECODE) + " , " + db.sqlSafe(addCost.ADC_EVENT) + " , " +
                            db.sqlSafe(addCost.ADC_QTY.floatValue()) + " , " + db.sqlSafe(addCost.ADC_SPLIT) + " , " + db.sqlSafe(addCost.ADC_ALIAS) + " , " + null + " , " + db.sqlSafe(sDmlType) + " ) ";


                    db.executeNonQuery(sqlInsert);
                    // Queued with getTableKey and getParamKey, which double single quotes, unlike
                    // the MEC key builders.
                    updateQueue("R5ADDCOSTS", getTableKey(addCost), DMLType.DMLTypeAdd, getParamKey(addCost));
                    return true;
                }else{
                return false;
            }

        }

        // Reached only when the MEC date check fails; validateDate has already set the error.
        return false;
    }

    /**
     * Writes MEC costs. For "All Equipment" it writes a parent row plus one row per chosen child
     * work order. Otherwise it writes a single row on the related work order.
     */
    private void addMECWORecords(R5ADDCOSTS addCost, String costDate, String sDmlType) {
        DBManager db = new DBManager();

        //For All Equipment, add the cost against the current WO and,
        // depending on the split type, share the quantity among the related MEC work orders
        if (addCost.ADC_EQUIP.equals(GenericUtility.getString("All Equipment"))) {

            // The parent row keeps MIS_QTY null and the full quantity in MIS_ORIGQTY. getAddCost
            // reads it back from there for split types A and O.
            String  sqlInsert = "insert into R5MISCCOSTS(MIS_CODE,MIS_ACT,MIS_DATE,MIS_PRICE,MIS_DESC,MIS_RTYPE,MIS_TYPE,MIS_EVENT,MIS_QTY, MIS_SPLIT,MIS_ALIAS,MIS_ORIGQTY,DMLTYPE) values (" +
                    db.sqlSafe(addCost.ADC_CODE) + " , " + db.sqlSafe(addCost.ADC_ACT) + " , " + db.sqlSafe(costDate) + " , " +
                    db.sqlSafe(addCost.ADC_COST.floatValue()) + " , " + db.sqlSafe(addCost.ADC_COST_DESC) + " , " + db.sqlSafe(addCost.ADC_TYPECODE) + " , " +
                    db.sqlSafe(addCost.ADC_TYPECODE) + " , " + db.sqlSafe(addCost.ADC_EVENT) + " , " +
                    null + " , " + db.sqlSafe(addCost.ADC_SPLIT) + " , " + db.sqlSafe(addCost.ADC_ALIAS) + " , " + db.sqlSafe(addCost.ADC_QTY.floatValue()) + " , " + db.sqlSafe(sDmlType) + " ) ";

            db.executeNonQuery(sqlInsert);

              // Split "A" spreads the quantity over every MEC child whose route parent is this
              // event.
              if(addCost.ADC_SPLIT.equals("A")){
                String sql="select distinct evt_code from r5events where EVT_ROUTEPARENT="+db.sqlSafe(addCost.ADC_EVENT)+" and EVT_JOBTYPE='MEC'";
                GridData result = db.getData(sql);
                if (result.fieldValues.size() > 0) {
                    // Example: quantity 10 over 3 children gives 3.333…, cut to six decimals as
                    // 3.333333. The last child gets 10 − 2 × 3.333333 = 3.333334, so the shares
                    // add up to the entered quantity.
                    double split_quant = addCost.ADC_QTY.floatValue()/result.fieldValues.size();
                    double iDec = Math.floor(Math.pow(10, 6) * split_quant);
                    double dQuant= (iDec / Math.pow(10, 6));
                    for (int i = 0; i < result.fieldValues.size(); i++) {
                        if (i == (result.fieldValues.size() - 1)) {
                            //In the last iteration adjust dQuant for remaining quantity
                            //where sum of previous dQuant is subtracted from QTY passed in
                            dQuant = (addCost.ADC_QTY.floatValue() - ((result.fieldValues.size() - 1) * dQuant));
                        }

                        String evt_code = result.getFieldAsString("evt_code", i);
                        // Each child row gets a fresh temporary code, split 'N', the shared alias
                        // and the child's event. The previous insert has already run, so each call
                        // to generateTempMisCode sees the code before it.
                        sqlInsert = "insert into R5MISCCOSTS(MIS_CODE,MIS_ACT,MIS_DATE,MIS_PRICE,MIS_DESC,MIS_RTYPE,MIS_TYPE,MIS_EVENT,MIS_QTY, MIS_SPLIT,MIS_ALIAS,MIS_ORIGQTY,DMLTYPE) values (" +
                                db.sqlSafe(generateTempMisCode()) + " , " + db.sqlSafe(addCost.ADC_ACT) + " , " + db.sqlSafe(costDate) + " , " +
                                db.sqlSafe(addCost.ADC_COST.floatValue()) + " , " + db.sqlSafe(addCost.ADC_COST_DESC) + " , " + db.sqlSafe(addCost.ADC_TYPECODE) + " , " +
                                db.sqlSafe(addCost.ADC_TYPECODE) + " , " + db.sqlSafe(evt_code) + " , " +
                                db.sqlSafe(dQuant) + " ,'N', " + db.sqlSafe(addCost.ADC_ALIAS) + " , " + null + " , " + db.sqlSafe(sDmlType) + " ) ";
                        db.executeNonQuery(sqlInsert);
                    }
                }
            }else if(addCost.ADC_SPLIT.equals("O")){
                // Split "O" works the same way but leaves out children whose evt_rstatus is 'C'.
                String sql="select distinct evt_code from r5events where EVT_ROUTEPARENT="+db.sqlSafe(addCost.ADC_EVENT)+" and EVT_JOBTYPE='MEC' and evt_rstatus <> 'C'";
                GridData result = db.getData(sql);
                if (result.fieldValues.size() > 0) {
                    double split_quant = addCost.ADC_QTY.floatValue()/result.fieldValues.size();
                    double iDec = Math.floor(Math.pow(10, 6) * split_quant);
                    double dQuant= (iDec / Math.pow(10, 6));
                    for (int i = 0; i < result.fieldValues.size(); i++) {
                        if (i == (result.fieldValues.size() - 1)) {
                            //In the last iteration adjust dQuant for remaining quantity
                            //where sum of previous dQuant is subtracted from QTY passed in
                            dQuant = (addCost.ADC_QTY.floatValue() - ((result.fieldValues.size() - 1) * dQuant));
                        }

                        String evt_code = result.getFieldAsString("evt_code", i);
                        sqlInsert = "insert into R5MISCCOSTS(MIS_CODE,MIS_ACT,MIS_DATE,MIS_PRICE,MIS_DESC,MIS_RTYPE,MIS_TYPE,MIS_EVENT,MIS_QTY, MIS_SPLIT,MIS_ALIAS,MIS_ORIGQTY,DMLTYPE) values (" +
                                db.sqlSafe(generateTempMisCode()) + " , " + db.sqlSafe(addCost.ADC_ACT) + " , " + db.sqlSafe(costDate) + " , " +
                                db.sqlSafe(addCost.ADC_COST.floatValue()) + " , " + db.sqlSafe(addCost.ADC_COST_DESC) + " , " + db.sqlSafe(addCost.ADC_TYPECODE) + " , " +
                                db.sqlSafe(addCost.ADC_TYPECODE) + " , " + db.sqlSafe(evt_code) + " , " +
                                db.sqlSafe(dQuant) + " ,'N', " + db.sqlSafe(addCost.ADC_ALIAS) + " , " + null + " , " + db.sqlSafe(sDmlType) + " ) ";
                        db.executeNonQuery(sqlInsert);
                    }
                }
            }
                // One queue entry is made, keyed on the parent row; the child rows get no entries
                // of their own.
                updateQueue("R5ADDCOSTS", getTableKey(addCost), DMLType.DMLTypeAdd, getParamKey(addCost));
        } else {
                // Add a cost for  equipment.
                if(validateDate(addCost)==true) {

                    // The single-equipment row is inserted on ADC_RELATED_WO. validateDate,
                    // though, compares against the reported date of ADC_EVENT.
                    String   sqlInsert = "insert into R5MISCCOSTS(MIS_CODE,MIS_ACT,MIS_DATE,MIS_PRICE,MIS_DESC,MIS_RTYPE,MIS_TYPE,MIS_EVENT,MIS_QTY, MIS_SPLIT,MIS_ALIAS,MIS_ORIGQTY,DMLTYPE) values (" +
                            db.sqlSafe(addCost.ADC_CODE) + " , " + db.sqlSafe(addCost.ADC_ACT) + " , " + db.sqlSafe(costDate) + " , " +
                            db.sqlSafe(addCost.ADC_COST.floatValue()) + " , " + db.sqlSafe(addCost.ADC_COST_DESC) + " , " + db.sqlSafe(addCost.ADC_TYPECODE) + " , " +
                            db.sqlSafe(addCost.ADC_TYPECODE) + " , " + db.sqlSafe(addCost.ADC_RELATED_WO) + " , " +
                            db.sqlSafe(addCost.ADC_QTY.floatValue()) + " , " + db.sqlSafe(addCost.ADC_SPLIT) + " , " + db.sqlSafe(addCost.ADC_ALIAS) + " , " + null + " , " + db.sqlSafe(sDmlType) + " ) ";


                    db.executeNonQuery(sqlInsert);
                    updateQueue("R5ADDCOSTS", getTableKeyForMec(addCost), DMLType.DMLTypeAdd, getParamKeyForMec(addCost));
                }


        }
    }

    /**
     * Validates the date, rewrites price, activity, date, description and type, and queues the
     * change. The quantity is never changed here. Returns false with the error set when the date
     * is rejected.
     */
    private Boolean updateCosts(R5ADDCOSTS addCost) {
        DBManager db = new DBManager();
        String costDate = GenericUtility.date_SimpleFormat(addCost.ADC_COSTDATE);


            if(validateDate(addCost)==true) {
                String vAlias=addCost.ADC_ALIAS;
                String  sqlUpdate="";

                    // Without an alias only the row matching code and event changes. With an alias
                    // every row sharing it changes, including child rows on other work orders.
                    if(GenericUtility.isStringBlank(vAlias)){
                        //A record not yet synchronized keeps DMLTYPE 'A', any other record is marked 'M'
                        sqlUpdate = "update R5MISCCOSTS set MIS_PRICE=" + db.sqlSafe(addCost.ADC_COST.floatValue()) + ", MIS_ACT=" + db.sqlSafe(addCost.ADC_ACT) + ", MIS_DATE=" + db.sqlSafe(costDate) +
                                ", MIS_DESC=" + db.sqlSafe(addCost.ADC_COST_DESC) + ", MIS_RTYPE=" + db.sqlSafe(addCost.ADC_TYPECODE) + ", MIS_TYPE=" + db.sqlSafe(addCost.ADC_TYPECODE) +
                                 ", DMLTYPE=case DMLTYPE when 'A' then 'A' else 'M' end where MIS_CODE=" + db.sqlSafe(addCost.ADC_CODE) + " and MIS_EVENT=" + db.sqlSafe(addCost.ADC_EVENT);
                    }
                    else
                    {
                        sqlUpdate = "update R5MISCCOSTS set MIS_PRICE=" + db.sqlSafe(addCost.ADC_COST.floatValue()) + ", MIS_ACT=" + db.sqlSafe(addCost.ADC_ACT) + ", MIS_DATE=" + db.sqlSafe(costDate) +
                                ", MIS_DESC=" + db.sqlSafe(addCost.ADC_COST_DESC) + ", MIS_RTYPE=" + db.sqlSafe(addCost.ADC_TYPECODE) + ", MIS_TYPE=" + db.sqlSafe(addCost.ADC_TYPECODE) +
                                 ", DMLTYPE=case DMLTYPE when 'A' then 'A' else 'M' end where MIS_ALIAS=" + db.sqlSafe(addCost.ADC_ALIAS);
                    }


                    db.executeNonQuery(sqlUpdate);
                    // The change is queued with DMLTypeAdd and the MEC key builders, the same call
                    // pattern the MEC insert uses.
                    updateQueue("R5ADDCOSTS", getTableKeyForMec(addCost), DMLType.DMLTypeAdd, getParamKeyForMec(addCost));

                return true;
            }else{
                return false;
            }

        }
        /**
         * An alias removes every row of that alias and activity across work orders; with no alias
         * one row is removed by code, event and activity. Matching error log rows and the queue
         * entry go afterwards.
         */
        private ArrayList deleteAddCosts(R5ADDCOSTS addCost){
            HashMap<String, Object> temp = new HashMap<String, Object>();
            ArrayList defaultAddCostResult1 = new ArrayList();
            DBManager db = new DBManager();
              if(addCost.ADC_ALIAS!=null){//for MEC

                    String sql = "Delete from r5misccosts where MIS_ALIAS =" + db.sqlSafe(addCost.ADC_ALIAS) + " and MIS_ACT =" + db.sqlSafe(addCost.ADC_ACT) ;
                    db.executeNonQuery(sql);



              }else{
                String sSQLDel = "Delete from r5misccosts where MIS_CODE =" + db.sqlSafe(addCost.ADC_CODE) + "and MIS_EVENT = " +db.sqlSafe(addCost.ADC_EVENT) + "and MIS_ACT =" + db.sqlSafe(addCost.ADC_ACT) ;
                db.executeNonQuery(sSQLDel);
              }


            String ADCCode="%";
            String likeWildCard= "%";
            // Example pattern: "%MIS_CODE=MIS0007^MIS_EVENT=1000^MIS_ACT=10%", which matches log
            // keys that contain this key anywhere.
            ADCCode = ADCCode+getTableKeyForMec(addCost)+likeWildCard;
            String sSQLDel = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like" + db.sqlSafe(ADCCode);
            db.executeNonQuery(sSQLDel);
            // The queue entry is removed with the same MEC table key the error log match used.
            deleteQueue("R5ADDCOSTS", getTableKeyForMec(addCost));

            temp.put("ADC_CODE", addCost.ADC_CODE);
            defaultAddCostResult1.add(temp);

            return defaultAddCostResult1;
        }

        /**
         * Builds "MIS_CODE=<code>^MIS_EVENT=<event>^MIS_ACT=<act>" and doubles single quotes. A
         * null field shows up as the text "null".
         */
        private String getTableKey(R5ADDCOSTS addCosts) {
            String tableKey = "MIS_CODE=";
            tableKey += addCosts.ADC_CODE;
            tableKey += "^MIS_EVENT=";
            tableKey += addCosts.ADC_EVENT;
            tableKey += "^MIS_ACT=";
            tableKey += addCosts.ADC_ACT;
            return tableKey.replaceAll("'", "''");
        }

        /**
         * Joins caret-separated KEY=value pairs in a fixed order. DESCRIPTION appears twice, first
         * with the cost description and then with the cost type description. Single quotes are
         * doubled.
         */
        private String getParamKey(R5ADDCOSTS addCosts) {
            String _codeParam = "JOBNUM=";
            _codeParam += addCosts.ADC_EVENT;
            _codeParam += "^MISCODE=";
            _codeParam += addCosts.ADC_CODE;
            _codeParam += "^ORGANIZATIONCODE=";
            _codeParam += addCosts.ADC_ORG;
            _codeParam += "^ACTIVITYCODE=";
            _codeParam += addCosts.ADC_ACT;
            _codeParam += "^DESCRIPTION=";
            _codeParam += addCosts.ADC_COST_DESC;
            _codeParam += "^COSTTYPECODE=";
            _codeParam += addCosts.ADC_TYPECODE;
            _codeParam += "^DESCRIPTION=";
            _codeParam += addCosts.ADC_COST_TYPE;
            _codeParam += "^CREATEDDATE=";
            _codeParam += addCosts.ADC_COSTDATE;
            _codeParam += "^WOADDITIONALCOSTQTY=";
            _codeParam += addCosts.ADC_QTY;
            _codeParam += "^UNITPRICE=";
            _codeParam += addCosts.ADC_COST;
            return _codeParam.replaceAll("'", "''");
        }


        /**
         * The event part is ADC_EVENT for "All Equipment", "WO Header Equipment" or split
         * children, and otherwise ADC_RELATED_WO, falling back to ADC_EVENT. A null ADC_EQUIP, or
         * no isSplitChild entry, throws NullPointerException and is caught, giving the same
         * fallback. Quotes are not doubled.
         */
        private String getTableKeyForMec(R5ADDCOSTS addCosts) {
            String tableKey = "MIS_CODE=";
            tableKey += addCosts.ADC_CODE;
            tableKey += "^MIS_EVENT=";
            try {
                if (addCosts.ADC_EQUIP.equals(GenericUtility.getString("All Equipment")) || addCosts.ADC_EQUIP.equals(GenericUtility.getString("WO Header Equipment")) || addCosts.additionalFields.get("isSplitChild").equals(true)) {
                    tableKey += addCosts.ADC_EVENT;
                } else {
                    if (addCosts.ADC_RELATED_WO != null)
                        tableKey += addCosts.ADC_RELATED_WO;
                    else
                        tableKey += addCosts.ADC_EVENT;
                }
            }catch(NullPointerException e) {
                     if(addCosts.ADC_RELATED_WO!=null)
                          tableKey += addCosts.ADC_RELATED_WO;
                     else
                          tableKey += addCosts.ADC_EVENT;
                }

            tableKey += "^MIS_ACT=";
            tableKey += addCosts.ADC_ACT;
            return tableKey;
        }

        /**
         * Same choice of event as getTableKeyForMec, except that any isSplitChild entry counts.
         * The catch path appends ADC_RELATED_WO even when null, which gives "JOBNUM=null". Quotes
         * are not doubled.
         */
        private String getParamKeyForMec(R5ADDCOSTS addCosts) {
            String _codeParam = "JOBNUM=";
            try {
                if (addCosts.ADC_EQUIP.equals(GenericUtility.getString("All Equipment")) || addCosts.ADC_EQUIP.equals(GenericUtility.getString("WO Header Equipment")) || addCosts.additionalFields.get("isSplitChild")!=null) {
                    _codeParam += addCosts.ADC_EVENT;
                } else {

                    _codeParam += addCosts.ADC_RELATED_WO;
                }
            }catch(NullPointerException e) {
                _codeParam += addCosts.ADC_RELATED_WO;
            }
            _codeParam += "^MISCODE=";
            _codeParam += addCosts.ADC_CODE;
            _codeParam += "^ORGANIZATIONCODE=";
            _codeParam += addCosts.ADC_ORG;
            _codeParam += "^ACTIVITYCODE=";
            _codeParam += addCosts.ADC_ACT;
            _codeParam += "^DESCRIPTION=";
            _codeParam += addCosts.ADC_COST_DESC;
            _codeParam += "^COSTTYPECODE=";
            _codeParam += addCosts.ADC_TYPECODE;
            _codeParam += "^DESCRIPTION=";
            _codeParam += addCosts.ADC_COST_TYPE;
            _codeParam += "^CREATEDDATE=";
            _codeParam += addCosts.ADC_COSTDATE;
            _codeParam += "^WOADDITIONALCOSTQTY=";
            _codeParam += addCosts.ADC_QTY;
            _codeParam += "^UNITPRICE=";
            _codeParam += addCosts.ADC_COST;
            return _codeParam;
        }



        /**
         * Makes the next "MIS" code from the text maximum of codes starting with MIS, zero-padded
         * to four digits. A blank maximum gives "MIS0001"; a query returning no rows gives null.
         */
        private String generateTempMisCode() {
            DBManager db = new DBManager();
            String sReturnCode = "MIS";
            String sSQLGet = "SELECT MAX(MIS_CODE) as MISCODE FROM R5MISCCOSTS where mis_code like 'MIS%'";
            GridData execSQL = db.getData(sSQLGet);

            String evtIDString = "";
            if (execSQL.fieldValues.size() > 0) {
                String sVal = execSQL.getFieldAsString("MISCODE", 0);
                if (!GenericUtility.isStringBlank(sVal)) {
                    int evtID;
                    // A bare "MIS" counts as number 0, so the next code is "MIS0001".
                    if (sVal.equals(sReturnCode))
                        evtID = 1;
                    else {
                        evtID = 1;
                        // Drops the "MIS" prefix and adds one; parseInt throws
                        // NumberFormatException if the rest is not all digits. Example: "MIS0041"
                        // becomes 42.
                        evtID += Integer.parseInt(sVal.substring(3, sVal.length()));
                    }

                    // Padding examples: 7 becomes "0007", 42 "0042", 123 "0123", and 1234 stays
                    // "1234".
                    if (evtID < 1000) {
                        if (evtID < 100) {
                            if (evtID < 10)
                                evtIDString = ("000" + String.valueOf(evtID));
                            else
                                evtIDString = ("00" + String.valueOf(evtID));
                        } else
                            evtIDString = ("0" + String.valueOf(evtID));
                    } else {
                        evtIDString = String.valueOf(evtID);
                    }
                    sReturnCode += evtIDString;
                } else
                    sReturnCode = "MIS0001";
            } else {
                sReturnCode = null;
            }
            return sReturnCode;
        }

        /**
         * True only when the local row found by MIS_CODE has DMLTYPE 'A' or 'M'. No row, a blank
         * value or any other value gives false.
         */
        private Boolean isDmlType(R5ADDCOSTS costRecord){
            String dmlType=null;
            DBManager db = new DBManager();
            String sql = "select DMLTYPE from R5MISCCOSTS where MIS_CODE=" + db.sqlSafe(costRecord.ADC_CODE);
            GridData gridData = db.getData(sql);
            if (gridData.fieldValues.size() != 0) {
                dmlType = gridData.getFieldAsString("DMLTYPE", 0);
            }
            return !GenericUtility.isStringBlank(dmlType) && ((dmlType.equals("A")||dmlType.equals("M"))) ? true : false;
        }

       /**
        * Passes when there is no cost date or the event is not found. Otherwise it rejects a date
        * earlier than the event's reported date, then a date later than the organisation's current
        * date, setting the error each time.
        */
       private Boolean validateDate(R5ADDCOSTS costRec){
           if(costRec.ADC_COSTDATE!=null){


               DBManager db = new DBManager();
               // Checks against ADC_EVENT, which getAddCost may have moved to the parent work
               // order.
               String sql = "select EVT_REPORTED as REPORTEDDATE from R5EVENTS where EVT_CODE=" + db.sqlSafe(costRec.ADC_EVENT);
               GridData gridData = db.getData(sql);
               if (gridData.fieldValues.size() != 0) {
                   Date reporedDate =gridData.getFieldAsDate("REPORTEDDATE", 0);
                   if(GenericUtility.compareDate(costRec.ADC_COSTDATE,reporedDate)==false) {
                       error = new ServiceError();
                       error.setFault(GenericUtility.getString("Work Order costs cannot be earlier than the work order date/time reported."));
                       error.setFaultCode("0");
                       return false;
                   }

                   else if(GenericUtility.laterThanOrgDate(costRec.ADC_COSTDATE)==true){

                          error = new ServiceError();
                          error.setFault(GenericUtility.getString("Work Order costs cannot be added for future dates."));
                          error.setFaultCode("0");
                          return false;

                      }

               }
           }
           return true;
       }


}
