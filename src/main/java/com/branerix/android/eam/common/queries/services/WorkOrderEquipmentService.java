/*
 * Adds and deletes equipment sub-work-orders, which are child rows in the local R5EVENTS table
 * linked to a header work order through EVT_PARENT. runRequest chooses the path. A defaults
 * request returns security flags for a job number. An add checks for duplicate equipment under the
 * parent, gives the row a temporary "**NNNN" code, copies header fields from the parent row, flags
 * the parent as multi-equipment and queues the change. A delete is allowed only for rows still
 * marked DMLTYPE 'A' that have no bookings, transactions or misc costs and are not completed. It
 * removes the row and its queue entries, then resets the parent flag when no children remain.
 * Failures are reported by setting the inherited error field and returning null.
 */
package com.branerix.android.eam.common.queries.services;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5EVENTSMEC;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkOrderEquipmentService extends BaseService {
    /**
     * Parsed once per instance, so building the service needs a logged-in session whose user tag
     * is an integer string; otherwise Integer.parseInt throws NumberFormatException. The value is
     * written unquoted into EVT_USERTAG on insert.
     */
    private Integer mUserTag = Integer.parseInt(GenericUtility.getSessionData().getLogInUser().getUserTag());

    @Override
    public String getParamAndValuesKey(Object model) {
        return getParamKey((R5EVENTSMEC) model);
    }

    @Override
    public String getTableParamAndValuesKey(Object pModel) {
        return getTableKey((R5EVENTSMEC) pModel);
    }

    @Override
    public QueryParameters getWebQueryParameters(Object pModel) {
        QueryParameters params = new QueryParameters();
        // The web query is keyed only by the event code, so an add's temporary "**" code is what
        // gets sent.
        params.addField("EVENTCODE", ((R5EVENTSMEC) pModel).EVT_CODE);
        return params;
    }

    @Override
    public ArrayList<Object> runRequest(QueryArgs pQueryArgs) {
        ArrayList<Object> vReturnValue = null;
        // The request name is checked before the request type, so a defaults request never reaches
        // the add or delete branches whatever its type.
        if (pQueryArgs.requestName.equals("GetWorkOrderEquipmentDefault")) {
            String vJobNum = (String) pQueryArgs.parameters.getFields().get("JOBNUM");
            ArrayList<String> vReturnValue1 = new ArrayList<String>();
            vReturnValue = getDefaultEquipmentForWorkOrder(vJobNum);
        } else if (pQueryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
            // validateRecordExists returns null when no duplicate exists. A non-null message means
            // the error is already set and vReturnValue stays null.
            if (validateRecordExists((R5EVENTSMEC) pQueryArgs.model) == null) {
                if (addEquipment((R5EVENTSMEC) pQueryArgs.model)) {
                    vReturnValue = new ArrayList<>();
                    HashMap<String, Object> returnValues = new HashMap<>();
                    // EVT_CODE here is the generated temporary code, because addEquipment
                    // overwrites it on the model before returning.
                    returnValues.put("JOBNUM", ((R5EVENTSMEC) pQueryArgs.model).EVT_CODE);
                    vReturnValue.add(returnValues);
                }
            }
        } else if (pQueryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            // Only rows created locally and still marked 'A' may be deleted. Any other DMLTYPE, or
            // no matching row, gives the synchronized-WO error.
            if (isDeleteDmlType((R5EVENTSMEC) pQueryArgs.model)) {
                if (validateDeleteWorkOrder((R5EVENTSMEC) pQueryArgs.model) == null) {
                    if (deleteWorkOrder((R5EVENTSMEC) pQueryArgs.model)) {
                        vReturnValue = new ArrayList<>();
                        HashMap<String, Object> returnValues = new HashMap<>();
                        returnValues.put("JOBNUM", ((R5EVENTSMEC) pQueryArgs.model).EVT_CODE);
                        vReturnValue.add(returnValues);
                    }
                }
            } else {
                error = new ServiceError();
                error.setFault(GenericUtility.getString("Cannot delete this WO. This WO has already been synchronized."));
                error.setFaultCode("0");
                return null;
            }
        }
        return vReturnValue;
    }

    private String getTableKey(R5EVENTSMEC pEventsMec) {
        // The "a" separates the two parts. For code "**0005" and parent "W1" the key is
        // "EVT_CODE=**0005aEVT_PARENT=W1", the layout the queue cleanup in deleteWorkOrder matches
        // with LIKE.
        String vTableKey = "EVT_CODE=";
        vTableKey += pEventsMec.EVT_CODE + "a";
        vTableKey += "EVT_PARENT=";
        vTableKey += pEventsMec.EVT_PARENT;
        return vTableKey;
    }

    private String getParamKey(R5EVENTSMEC pEventsMec) {
        // Fields are joined by "^". For code "**0005" and org "ORG1" the result is
        // "JOBNUM=**0005^ORGANIZATIONCODE=ORG1^MECWO=true".
        String vParamKey = String.format("JOBNUM=%s", pEventsMec.EVT_CODE);
        vParamKey = String.format(vParamKey + "^ORGANIZATIONCODE=%s", pEventsMec.EVT_ORG);
        vParamKey = vParamKey + "^MECWO=true";
        return vParamKey;
    }

    /**
     * Returns a one-element list holding a map of "true"/"false" strings built from
     * BaseSecurityService for the given job number.
     */
    private ArrayList getDefaultEquipmentForWorkOrder(String jobNum) {
        HashMap<String, Object> vDefaultvalues = new HashMap<>();
        ArrayList vItems = new ArrayList();
        BaseSecurityService vBaseSec = new BaseSecurityService(jobNum);
        if (GenericUtility.isStringEqual(vBaseSec.getDeptSecurity(), "+")) {
            vDefaultvalues.put("HAS_DEPARTMENT_SECURITY", "true");
        } else {
            vDefaultvalues.put("HAS_DEPARTMENT_SECURITY", "false");
        }
        // JAUTHSEC
        HashMap<String, Object> jAuthSec = vBaseSec.getJAUTHSecurity();
        // When no JTAUTH data comes back, JTAUTHCANUPDATE is left out of the map instead of being
        // set to "false".
        if (jAuthSec != null) {
            if (GenericUtility.isStringEqual((String) jAuthSec.get("JTA_UPDATE"), "true")) {
                vDefaultvalues.put("JTAUTHCANUPDATE", "true");
            } else {
                vDefaultvalues.put("JTAUTHCANUPDATE", "false");
            }
        }
        // ISWORKORDERRELEASED?
        if (vBaseSec.getWorkReleaseSecurity()) {
            vDefaultvalues.put("ISWORKORDERRELEASED", "true");
        } else {
            vDefaultvalues.put("ISWORKORDERRELEASED", "false");
        }
        // WORKORDERHASNOEQUIPMENT?
        if (vBaseSec.getWorkOrderHasNoEquipment()) {
            vDefaultvalues.put("WORKORDERHASNOEQUIPMENT", "true");
        } else {
            vDefaultvalues.put("WORKORDERHASNOEQUIPMENT", "false");

        }
        vItems.add(vDefaultvalues);
        return vItems;
    }

    private String validateRecordExists(R5EVENTSMEC pEventsMec) {
        DBManager db = new DBManager();
        // A duplicate means the same equipment object and organization already sit under this
        // parent. toUpperCase is applied to the quoted organization literal.
        String vSql = String.format("select count(*) as Counter from r5events where EVT_PARENT=%s and EVT_OBJECT=%s and EVT_OBJECT_ORG=%s", db.sqlSafe(pEventsMec.EVT_PARENT), db.sqlSafe(pEventsMec.EVT_OBJECT), db.sqlSafe(pEventsMec.EVT_OBJECT_ORG).toUpperCase());
        GridData vExecSQL = db.getData(vSql);
        if (vExecSQL.fieldValues.size() > 0) {
            String count = vExecSQL.getFieldAsString("Counter", 0);
            // Any nonzero count is a duplicate. An empty result set counts as no duplicate.
            if (Double.parseDouble(count) != 0) {
                error = new ServiceError();
                error.setFault(GenericUtility.getString("A Record using this value already exists"));
                error.setFaultCode("0");
                return error.getFault();
            }
        }
        return null;
    }

    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    private Boolean addEquipment(R5EVENTSMEC pEventsMec) {
        // The code is generated before the insert and stored on the model, so later steps (table
        // key, param key, runRequest's return) all see the new code.
        String vEventCode = generateTempEvtCode();
        pEventsMec.EVT_CODE = vEventCode;
        pEventsMec.EVT_TYPE = "JOB";
        DBManager db = new DBManager();
        if (GenericUtility.isStringBlank(pEventsMec.EVT_RSTATUS)) {
            pEventsMec.EVT_RSTATUS = GenericUtility.getRCode("EVST", pEventsMec.EVT_STATUS);
        }
        // Only the exact string "true" becomes "+". Blank, null or any other value becomes "-".
        if (!GenericUtility.isStringBlank(pEventsMec.EVT_SAFETY) && pEventsMec.EVT_SAFETY.equals("true")) {
            pEventsMec.EVT_SAFETY = "+";
        } else {
            pEventsMec.EVT_SAFETY = "-";
        }
        if (!GenericUtility.isStringBlank(pEventsMec.EVT_WARRANTY) && pEventsMec.EVT_WARRANTY.equals("true")) {
            pEventsMec.EVT_WARRANTY = "+";
        } else {
            pEventsMec.EVT_WARRANTY = "-";
        }
        // The SELECT reads the parent row (WHERE EVT_CODE = parent). The parent's description,
        // org, status, rstatus, creator, type and rtype are copied, and the parent's EVT_CODE
        // becomes both EVT_PARENT and EVT_ROUTEPARENT. The remaining columns take the model's
        // values, with EVT_JOBTYPE 'MEC', the user tag, and DMLTYPE 'A'. If the parent row does
        // not exist, nothing is inserted.
        String vInsertSQL = String.format("Insert into R5EVENTS (EVT_DESC,EVT_ORG,EVT_STATUS,EVT_RSTATUS,EVT_PARENT,EVT_CREATEDBY,"
            + "EVT_ROUTEPARENT,EVT_TYPE,EVT_RTYPE,EVT_CODE,EVT_OBJECT,EVT_OBJECT_ORG,EVT_OBJECT_DESC,"
            + "EVT_OBTYPE,EVT_MRC,EVT_SAFETY,EVT_WARRANTY,EVT_LOCATION,EVT_LOCATION_ORG,EVT_COSTCODE,"
            + "EVT_JOBTYPE,EVT_USERTAG,DMLTYPE) SELECT EVT_DESC,EVT_ORG,EVT_STATUS,EVT_RSTATUS,EVT_CODE,"
            + "EVT_CREATEDBY,EVT_CODE,EVT_TYPE,EVT_RTYPE,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
            + " FROM R5EVENTS WHERE EVT_CODE  = %s",
            db.sqlSafe(pEventsMec.EVT_CODE),
            db.sqlSafe(pEventsMec.EVT_OBJECT),
            db.sqlSafe(pEventsMec.EVT_OBJECT_ORG),
            db.sqlSafe(pEventsMec.EVT_OBJECT_DESC),
            db.sqlSafe(pEventsMec.EVT_OBTYPE),
            db.sqlSafe(pEventsMec.EVT_MRC),
            db.sqlSafe(pEventsMec.EVT_SAFETY),
            db.sqlSafe(pEventsMec.EVT_WARRANTY),
            db.sqlSafe(pEventsMec.EVT_LOCATION),
            db.sqlSafe(pEventsMec.EVT_LOCATION_ORG),
            db.sqlSafe(pEventsMec.EVT_COSTCODE),
            "'MEC'",
            mUserTag,
            "'A'",
            db.sqlSafe(pEventsMec.EVT_PARENT)
        );


        db.executeNonQuery(vInsertSQL);
        // Runs after the insert, so the parent is flagged multi-equipment once it has a child.
        updateHeaderWorkorder(pEventsMec);
        // When the inherited rollBackRecord flag is set, the row stays in the table but no queue
        // entry is written for synchronization.
        if (!(rollBackRecord)) {
            updateQueue("R5EVENTSMEC", getTableKey(pEventsMec), DMLType.DMLTypeAdd, getParamKey(pEventsMec));
        }
        // Always reports success. The insert's outcome is not checked.
        return true;
    }

    private String generateTempEvtCode() {
        DBManager vDB = new DBManager();
        String sReturnEvtCode = "**";
        // Temporary codes are compared as strings. Zero padding to four digits keeps MAX ordering
        // correct up to "**9999".
        String vQuerySQL = "SELECT MAX(EVT_CODE) as WONUM FROM R5EVENTS where evt_code like '**%'";
        GridData vSqlGetDefault = vDB.getData(vQuerySQL);
        GridData data = vSqlGetDefault;
        String vEvtIDString;
        if (data.fieldValues.size() > 0) {
            String sVal = data.getFieldAsString("WONUM", 0);
            if (!GenericUtility.isStringBlank(sVal)) {
                // Example: a max of "**0042" gives 43, which is padded to "0043", returning
                // "**0043". From "**9999" the next value is "**10000", which is no longer padded.
                int evtID = Integer.parseInt(sVal.replace("**", "")) + 1;
                if (evtID < 1000) {
                    if (evtID < 100) {
                        if (evtID < 10) {
                            vEvtIDString = "000" + String.valueOf(evtID);
                        } else {
                            vEvtIDString = "00" + String.valueOf(evtID);
                        }
                    } else {
                        vEvtIDString = "0" + String.valueOf(evtID);
                    }
                } else {
                    vEvtIDString = String.valueOf(evtID);
                }
                sReturnEvtCode = sReturnEvtCode + vEvtIDString;
            } else {
                // No "**" code exists yet, so numbering starts at 1.
                sReturnEvtCode = "**0001";
            }
        } else {
            // With no result rows at all, null is returned and stored as EVT_CODE.
            sReturnEvtCode = null;
        }
        return sReturnEvtCode;
    }

    private String validateDeleteWorkOrder(R5EVENTSMEC pEventsMec) {
        DBManager vDB = new DBManager();
        // These three counts check for labor bookings, stock transactions and miscellaneous costs
        // posted against this event. Any of them blocks the delete.
        String vSqlboo = String.format("select count(*) as Counter from r5bookedhours WHERE  boo_event=%s", vDB.sqlSafe(pEventsMec.EVT_CODE));
        String vSqltra = String.format("select count(*) as Counter from r5transactions WHERE tra_event=%s", vDB.sqlSafe(pEventsMec.EVT_CODE));
        String vSqlMis = String.format("select count(*) as Counter from r5misccosts WHERE mis_event=%s", vDB.sqlSafe(pEventsMec.EVT_CODE));
        GridData vExecSQLBoo = vDB.getData(vSqlboo);
        GridData vExecSQLTra = vDB.getData(vSqltra);
        GridData vExecSQLMis = vDB.getData(vSqlMis);
        if (vExecSQLBoo.fieldValues.size() > 0 || vExecSQLTra.fieldValues.size() > 0 || vExecSQLMis.fieldValues.size() > 0) {
            String countBoo = vExecSQLBoo.getFieldAsString("Counter", 0);
            String countTra = vExecSQLTra.getFieldAsString("Counter", 0);
            String countMis = vExecSQLMis.getFieldAsString("Counter", 0);
            if (Double.parseDouble(countTra) != 0 || Double.parseDouble(countBoo) != 0 || Double.parseDouble(countMis) != 0) {
                error = new ServiceError();
                error.setFault(GenericUtility.getString("This record cannot be deleted because it is associated with another record in the system."));
                error.setFaultCode("0");
                return error.getFault();
            }
        }
        // The dependency check runs first. Only when it passes is the status checked, so a
        // completed order with postings reports the association message.
        String vSqlQry = String.format("select evt_rstatus from r5events WHERE  evt_code=%s", vDB.sqlSafe(pEventsMec.EVT_CODE));
        GridData vExecSQL = vDB.getData(vSqlQry);
        if (vExecSQL.fieldValues.size() > 0) {
            String vStatus = vExecSQL.getFieldAsString("evt_rstatus", 0);
            if ("C".equals(vStatus)) {// completed
                error = new ServiceError();
                error.setFault(GenericUtility.getString("This work order cannot be deleted because it is a completed work order."));
                error.setFaultCode("0");
                return error.getFault();
            }
        }
        return null;
    }

    /**
     * Public, unlike the other helpers. It sets the parent's EVT_MULTIEQUIP to '+' only when the
     * parent row exists and is not already '+'.
     */
    public void updateHeaderWorkorder(R5EVENTSMEC pEventsMec) {
        DBManager vDB = new DBManager();
        GridData vExecSQL;
        String vSql = String.format("select evt_multiequip as multiequip from r5events where EVT_CODE=%s", vDB.sqlSafe(pEventsMec.EVT_PARENT));
        vExecSQL = vDB.getData(vSql);
        if (vExecSQL.fieldValues.size() > 0 && !"+".equals(vExecSQL.getFieldAsString("evt_multiequip", 0))) {
            String updateSQL = String.format("update R5EVENTS set EVT_MULTIEQUIP=%s where EVT_CODE=%s", "'+'", vDB.sqlSafe(pEventsMec.EVT_PARENT));
            vDB.executeNonQuery(updateSQL);
        }
    }

    @SuppressLint("DefaultLocale")
    private Boolean isDeleteDmlType(R5EVENTSMEC pEventsMec) {
        String vDmlType = null;
        GridData vGridDatanew;
        DBManager vDB = new DBManager();
        String vQuerySQL = String.format("select DMLTYPE from R5EVENTS where EVT_CODE=%s", vDB.sqlSafe(pEventsMec.EVT_CODE));
        vGridDatanew = vDB.getData(vQuerySQL);
        if (vGridDatanew.fieldValues.size() > 0) {
            vDmlType = vGridDatanew.getFieldAsString("DMLTYPE", 0);
        }
        // "A".equals handles the no-row case, where vDmlType stays null and false is returned.
        return "A".equals(vDmlType);
    }

    private Boolean deleteWorkOrder(R5EVENTSMEC pEventsMec) {
        DBManager vDB = new DBManager();
        // The row is deleted before the queue cleanup and the parent check, so isMultiEquip's
        // count no longer includes it.
        String vQuerySQL = String.format("Delete from r5Events where EVT_CODE=%s", vDB.sqlSafe(pEventsMec.EVT_CODE));
        vDB.executeNonQuery(vQuerySQL);
        // quotes doubled so the code cannot break out of the LIKE literal
        String vEscapedCode = pEventsMec.EVT_CODE == null ? null : pEventsMec.EVT_CODE.replace("'", "''");
        // The LIKE patterns match the code only as a whole key value, the part before a #, or the
        // EVT_CODE of an EVT_CODE=<code>aEVT_PARENT=<parent> key.
        vQuerySQL = "Delete from R5Queue WHERE " + queueKeyHolds(vEscapedCode)
                + String.format(" OR QUE_TABLEKEY LIKE 'EVT_CODE=%saEVT_PARENT=%%'", vEscapedCode);
        vDB.executeNonQuery(vQuerySQL);
        // isMultiEquip returns true when the parent now has zero children, and in that case the
        // parent's flag is reset to '-'.
        if (isMultiEquip(pEventsMec)) {
            vQuerySQL = String.format("update R5EVENTS set EVT_MULTIEQUIP=%s where EVT_CODE=%s", "'-'", vDB.sqlSafe(pEventsMec.EVT_PARENT));
            vDB.executeNonQuery(vQuerySQL);
        }
        // Always returns true. The outcome of the delete statements is not checked.
        return true;
    }

    private Boolean isMultiEquip(R5EVENTSMEC pEventsMec) {
        DBManager vDB = new DBManager();
        Boolean vIsMultiequip = false;
        // Counts every R5EVENTS row that names this parent. Any nonzero count, or an empty result,
        // leaves the result false.
        String vQuerySQL = String.format("select count(*) as Counter from r5events WHERE  evt_parent=%s", vDB.sqlSafe(pEventsMec.EVT_PARENT));
        GridData vResult = vDB.getData(vQuerySQL);
        if (vResult.fieldValues.size() > 0) {
            String count = vResult.getFieldAsString("Counter", 0);
            if (Double.parseDouble(count) == 0) {
                vIsMultiequip = true;
            }
        }
        return vIsMultiequip;
    }
}
