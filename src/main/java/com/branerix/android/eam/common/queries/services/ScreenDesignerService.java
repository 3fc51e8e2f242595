/*
 * Reads and writes screen configuration rows in the R5CONFIGSETTINGS table and group codes in
 * R5GROUPS, with runRequest sending each request to a helper by its request type or name. Lookups
 * load a matching row into the shared _currentRecord field through readQueryResult, trying broader
 * rows in turn (the given user, then user '*', then group '*') until one matches, and runRequest
 * then reads that field. Because the field is never cleared, a lookup that finds nothing leaves
 * the earlier record in place. Writes run SQL through DBManager, and in disconnected mode they
 * also add a queue entry keyed by code, group and user. Saving a group-level 'SYNCON_IPAD' row
 * also deletes that group's per-user rows.
 */
package com.branerix.android.eam.common.queries.services;

import android.util.Log;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5CONFIGSETTINGS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ScreenDesignerService extends BaseService {

    /**
     * Holds the last row loaded by readQueryResult. The lookup methods set it, and runRequest and
     * getSyncConfigforUpgrade read it back. Nothing resets it to null, so it keeps the prior row
     * when a later lookup matches nothing.
     */
    R5CONFIGSETTINGS _currentRecord;

    /**
     * Request type is checked before request name, so an add, sync or delete request is handled by
     * its type whatever its name is. The result is a one-element list holding true on success, a
     * list from a helper, or null when nothing matched or the request is not recognised.
     */
    @Override
    public ArrayList<Object> runRequest(QueryArgs queryArgs) {

        ArrayList<Object> arrReturn = null;

        if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
            boolean status = addScreenConfig((R5CONFIGSETTINGS)queryArgs.model);
            if (status) {
                arrReturn = new ArrayList<Object>();
                arrReturn.add(true);
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
            boolean bResult = syncScreenConfig((R5CONFIGSETTINGS)queryArgs.model);
            if (bResult) {
                arrReturn = new ArrayList<Object>();
                arrReturn.add(true);
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            boolean status = deleteScreenConfig((R5CONFIGSETTINGS)queryArgs.model);
            if (status) {
                arrReturn = new ArrayList<Object>();
                arrReturn.add(true);
            }
        } else if (queryArgs.requestName.compareTo("GetGroupsList") == 0) {
            arrReturn = getGroupList(queryArgs);
        } else if (queryArgs.requestName.equals("GetScreenDesign")) {
            String CFS_USER = (String) queryArgs.parameters.getFields().get("CFS_USER");
            String CFS_CODE = (String) queryArgs.parameters.getFields().get("CFS_CODE");
            String CFS_GROUP = (String) queryArgs.parameters.getFields().get("CFS_GROUP");
            // Only a per-user SYNCON_IPAD request uses the three-step user fallback. For example,
            // CFS_USER 'U1' with CFS_CODE 'SYNCON_IPAD' goes to getScreenConfigForUserAndGroup.
            // CFS_USER '*', or any other code, goes to the group lookup, which never looks at the
            // user.
            if (!CFS_USER.equals("*") && CFS_CODE.equals("SYNCON_IPAD")) {
                boolean bResult = getScreenConfigForUserAndGroup(CFS_CODE, CFS_GROUP, CFS_USER);
                if (bResult && _currentRecord != null) {
                    arrReturn = new ArrayList<Object>();
                    arrReturn.add(_currentRecord);
                }
            } else {
                boolean status = getScreenConfigforGroup(CFS_CODE, CFS_GROUP);
                if (status && _currentRecord != null) {
                    arrReturn = new ArrayList<Object>();
                    arrReturn.add(_currentRecord);
                }
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {
            arrReturn = getScreenDesigner(queryArgs);
        }

        return arrReturn;
    }

    /**
     * Matches all three keys exactly and has no fallback. It builds a fresh record instead of
     * using _currentRecord, so it leaves the shared state unchanged.
     */
    private ArrayList<Object> getScreenDesigner(QueryArgs queryArgs) {

        /* Get the matching screen configuration from R5CONFIGSETTINGS table */
        ArrayList<Object> arrReturn = new ArrayList<Object>();
        DBManager dbQuery = new DBManager();
        GridData gResult;

        String CFS_USER = (String) queryArgs.parameters.getFields().get("CFS_USER");
        String CFS_CODE = (String) queryArgs.parameters.getFields().get("CFS_CODE");
        String CFS_GROUP = (String) queryArgs.parameters.getFields().get("CFS_GROUP");

        String strSQL = "Select * from R5CONFIGSETTINGS WHERE CFS_USER=" + dbQuery.sqlSafe(CFS_USER);
        strSQL = strSQL + " AND CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE);
        strSQL = strSQL + " AND CFS_GROUP = " + dbQuery.sqlSafe(CFS_GROUP);

        gResult = dbQuery.getData(strSQL);

        // Only row 0 is copied, so extra matching rows are ignored. The list is replaced with null
        // when no row matches.
        if (gResult.fieldValues.size() > 0) {
            R5CONFIGSETTINGS sc = new R5CONFIGSETTINGS();
            sc.CFS_CODE = gResult.getFieldAsString("CFS_CODE", 0);
            sc.CFS_USER = gResult.getFieldAsString("CFS_USER", 0);
            sc.CFS_GROUP = gResult.getFieldAsString("CFS_GROUP", 0);
            sc.CFS_COMPTYPE = gResult.getFieldAsString("CFS_COMPTYPE", 0);
            sc.CFS_CONFIG = gResult.getFieldAsString("CFS_CONFIG", 0);
            sc.CFS_DESK = gResult.getFieldAsString("CFS_DESK", 0);
            sc.CFS_UPDATED = gResult.getFieldAsDate("CFS_UPDATED", 0);
            sc.CFS_USERTAG = gResult.getFieldAsString("CFS_USERTAG", 0);
            sc.CFS_XMLCONFIG = gResult.getFieldAsString("CFS_XMLCONFIG", 0);
            arrReturn.add(sc);
        } else
            arrReturn = null;

        return arrReturn;
    }

    /**
     * Tries three queries, all limited to CFS_COMPTYPE 'S': first this user in this group, then
     * the group default with user '*', then the global row with group '*' and user '*'. The first
     * query that returns rows loads row 0 into _currentRecord. It returns false only when all
     * three are empty, and it returns true without querying for any other code.
     */
    private boolean getScreenConfigForUserAndGroup(String CFS_CODE, String CFS_GROUP, String CFS_USER) {
        if (CFS_CODE.equals("SYNCON_IPAD")) {
            DBManager dbQuery = new DBManager();
            String sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = " + dbQuery.sqlSafe(CFS_GROUP) + " AND CFS_USER = " + dbQuery.sqlSafe(CFS_USER) + " AND CFS_COMPTYPE = 'S'";
            // The log tags 1, 2 and 3 show which fallback step produced the query.
            Log.d("1", sqlQuery);
            GridData queryResult;
            queryResult = dbQuery.getData(sqlQuery);

            if (queryResult.fieldValues.size() > 0) {
                readQueryResult(queryResult);
            } else {
                sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = " + dbQuery.sqlSafe(CFS_GROUP) + " AND CFS_USER = '*' AND CFS_COMPTYPE = 'S'";
                Log.d("2", sqlQuery);
                queryResult = dbQuery.getData(sqlQuery);
                if (queryResult.fieldValues.size() > 0) {
                    readQueryResult(queryResult);
                } else {
                    sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = '*' AND CFS_USER = '*' AND CFS_COMPTYPE = 'S'";
                    Log.d("3", sqlQuery);
                    queryResult = dbQuery.getData(sqlQuery);
                    if (queryResult.fieldValues.size() > 0) {
                        readQueryResult(queryResult);
                    } else
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * For SYNCON_IPAD it reads the group's 'S' row with user '*' and falls back to the group '*'
     * 'S' row. For other codes it reads 'U' rows of the group, with no user filter, and falls back
     * to the group '*' 'U' row. It returns false only when both queries are empty.
     */
    private boolean getScreenConfigforGroup(String CFS_CODE, String CFS_GROUP) {
        DBManager dbQuery = new DBManager();
        String sqlQuery = "";
        if (CFS_CODE.equals("SYNCON_IPAD")) {
            sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = " + dbQuery.sqlSafe(CFS_GROUP) + " AND CFS_COMPTYPE = 'S' AND CFS_USER='*'";
        } else
            sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = " + dbQuery.sqlSafe(CFS_GROUP) + " AND CFS_COMPTYPE = 'U'";

        GridData queryResult;
        queryResult = dbQuery.getData(sqlQuery);

        if (!CFS_CODE.equals("SYNCON_IPAD")) {
            if (queryResult.fieldValues.size() > 0) {
                readQueryResult(queryResult);
                // Once a group row is loaded, the group '*' row is not used as the record itself;
                // its XML is attached as systemFieldConfig. For example, when group G1 has a 'U'
                // row, the record is G1's row and systemFieldConfig holds the global row's
                // CFS_XMLCONFIG.
                sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = '*' AND CFS_COMPTYPE = 'U'";
                queryResult = dbQuery.getData(sqlQuery);
                if (queryResult.fieldValues.size() > 0)
                    _currentRecord.systemFieldConfig = queryResult.getFieldAsString("CFS_XMLCONFIG", 0);
            } else {
                sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = '*' AND CFS_COMPTYPE = 'U'";
                queryResult = dbQuery.getData(sqlQuery);
                if (queryResult.fieldValues.size() > 0) {
                    readQueryResult(queryResult);
                } else
                    return false;
            }
        } else {
            if (queryResult.fieldValues.size() > 0)
                readQueryResult(queryResult);
            else {
                sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = '*' AND CFS_COMPTYPE = 'S'";
                queryResult = dbQuery.getData(sqlQuery);
                if (queryResult.fieldValues.size() > 0)
                    readQueryResult(queryResult);
                else
                    return false;
            }
        }
        return true;
    }

    /**
     * Replaces _currentRecord with a new object built from row 0. Every caller checks the row
     * count first, so row 0 exists. systemFieldConfig is not set here, so each new record starts
     * without it until the group lookup attaches it.
     */
    private void readQueryResult(GridData queryResult) {
        _currentRecord = new R5CONFIGSETTINGS();
        _currentRecord.CFS_CODE = queryResult.getFieldAsString("CFS_CODE", 0);
        _currentRecord.CFS_COMPTYPE = queryResult.getFieldAsString("CFS_COMPTYPE", 0);
        _currentRecord.CFS_CONFIG = queryResult.getFieldAsString("CFS_CONFIG", 0);
        _currentRecord.CFS_DESK = queryResult.getFieldAsString("CFS_DESK", 0);
        _currentRecord.CFS_GROUP = queryResult.getFieldAsString("CFS_GROUP", 0);
        _currentRecord.CFS_USER = queryResult.getFieldAsString("CFS_USER", 0);
        _currentRecord.CFS_USERTAG = queryResult.getFieldAsString("CFS_USERTAG", 0);
        _currentRecord.CFS_UPDATED = queryResult.getFieldAsDate("CFS_UPDATED", 0);
        _currentRecord.CFS_XMLCONFIG = queryResult.getFieldAsString("CFS_XMLCONFIG", 0);
    }

    /**
     * Returns one "CODE,DESC" string per group, ordered by code, or null when the query returns no
     * rows.
     */
    private ArrayList<Object> getGroupList(QueryArgs queryArgs) {
        /* Get the group list from R5GROUPS table */

        int iRecords = 0, iCount = 0;
        DBManager dbQuery = new DBManager();
        GridData gResult;
        String sDesc, sCode, sFormat, sSQL;

        String strType = (String) queryArgs.parameters.getFields().get("GROUPTYPE");
        ArrayList<Object> arrReturn = new ArrayList<Object>();

        /**
         * item format UGR_CODE,UGR_DESC
         */

        sSQL = "SELECT UGR_CODE AS CODE,UGR_DESC AS DESC FROM R5GROUPS WHERE UGR_CODE <> 'CUSTOMCREATE'";
        // GROUPTYPE 'TO' also drops the '*' group, while a blank or other value keeps it.
        // 'CUSTOMCREATE' is always excluded.
        if (!GenericUtility.isStringBlank(strType))
            if (strType.equals("TO"))
                sSQL = sSQL + " AND UGR_CODE <> '*'";
        sSQL = sSQL + " ORDER BY CODE";

        gResult = dbQuery.getData(sSQL);
        iRecords = gResult.fieldValues.size();

        if (iRecords != 0) {
            for (iCount = 0; iCount < gResult.fieldValues.size(); iCount++) {
                sCode = gResult.getFieldAsString("CODE", iCount);
                sDesc = gResult.getFieldAsString("DESC", iCount);
                sFormat = sCode + "," + sDesc;
                arrReturn.add(sFormat);
            }
        } else {
            arrReturn = null;
        }

        return arrReturn;
    }

    /**
     * A SYNCON_IPAD code is stored as comptype 'S' with the caller's user. Every other code is
     * stored as 'U' with user '*'. CFS_CONFIG and CFS_DESK are fixed at 1, CFS_USERTAG is 0 and
     * DMLTYPE is 'A'. It always returns true.
     */
    private boolean addScreenConfig(R5CONFIGSETTINGS conf) {
        DBManager dbQuery = new DBManager();
        String sCode, sqlinsert, compType;

        if (conf.CFS_CODE.equals("SYNCON_IPAD"))
            compType = "S";
        else {
            compType = "U";
            // This writes to the caller's object, so the insert, the queue key and the
            // group-change check below all see user '*'.
            conf.CFS_USER = "*";
        }

        sqlinsert = "insert into R5CONFIGSETTINGS (CFS_CODE, CFS_GROUP, CFS_USER, " +
                "CFS_COMPTYPE, CFS_CONFIG, CFS_DESK, CFS_XMLCONFIG, CFS_UPDATED, CFS_USERTAG, DMLTYPE) " +
                "values(" + dbQuery.sqlSafe(conf.CFS_CODE) + ", " + dbQuery.sqlSafe(conf.CFS_GROUP) + ", " +
                dbQuery.sqlSafe(conf.CFS_USER) + ", " + "'" + compType + "', " + "1, 1, " +
                dbQuery.sqlSafe(conf.CFS_XMLCONFIG) + ", " + "datetime('" + GenericUtility.date_SimpleFormat(conf.CFS_UPDATED) + "'), " + "0, 'A')";

        dbQuery.executeNonQuery(sqlinsert);

        // The keys are built after the insert and after CFS_USER may have been overwritten, so the
        // queue entry names the row exactly as stored.
        sCode = getTableParamAndValuesKey(conf);
        String codeParam = getParamAndValuesKey(conf);

        // The change is queued only in disconnected mode.
        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
            updateQueue("R5CONFIGSETTINGS", sCode, DMLType.DMLTypeAdd, codeParam);

        //If IPAD Profile and Group is Changed, all user profile who belongs to that group will get deleted.
        if (conf.CFS_CODE.equals("SYNCON_IPAD") && conf.CFS_USER.equals("*") && !conf.CFS_GROUP.equals("*")) {
            deleteUserProfileOnGroupChanges(conf);
        }

        return true;
    }

    /**
     * Updates the XML and updated date of the row with this code, group and user, and marks
     * DMLTYPE 'M'. When rollBackRecord is set, it marks the row 'N' instead and skips the queue.
     * It always returns true.
     */
    public boolean syncScreenConfig(R5CONFIGSETTINGS conf) {
        Log.d("entering sync ", "");
        DBManager dbQuery = new DBManager();
        String sCode, dmlType = "M";

        if (rollBackRecord)
            dmlType = "N";

        String fullLocalDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(fullLocalDateTimeFormat);
        // The date is written here as a quoted string, while addScreenConfig wraps it in
        // datetime().
        String cfsUpadatedDate = GenericUtility.date_SimpleFormat(conf.CFS_UPDATED);
        String sqlUpdate = "";
        sqlUpdate = String.format("Update R5CONFIGSETTINGS set CFS_XMLCONFIG=%s, " +
                        "CFS_UPDATED=%s, DMLTYPE=%s WHERE CFS_CODE=%s and CFS_GROUP=%s " +
                        "and CFS_USER=%s", dbQuery.sqlSafe(conf.CFS_XMLCONFIG), dbQuery.sqlSafe(cfsUpadatedDate),
                dbQuery.sqlSafe(dmlType), dbQuery.sqlSafe(conf.CFS_CODE), dbQuery.sqlSafe(conf.CFS_GROUP),
                dbQuery.sqlSafe(conf.CFS_USER));

        Log.d("sql", sqlUpdate);
        dbQuery.executeNonQuery(sqlUpdate);

        // The per-user rows are deleted even during a rollback, because this check runs before the
        // rollBackRecord test.
        if (conf.CFS_CODE.equals("SYNCON_IPAD") && conf.CFS_USER.equals("*") && !conf.CFS_GROUP.equals("*")) {
            deleteUserProfileOnGroupChanges(conf);
        }

        if (!rollBackRecord) {
            sCode = getTableParamAndValuesKey(conf);
            String codeParam = getParamAndValuesKey(conf);

            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
                updateQueue("R5CONFIGSETTINGS", sCode, DMLType.DMLTypeModfied, codeParam);

            // This queues the change whenever an upgrade is needed, even when the app is
            // connected. In disconnected mode both calls can run with the same key.
            if (GenericUtility.needsUpgrade())
                updateQueue("R5CONFIGSETTINGS", sCode, DMLType.DMLTypeModfied, codeParam);
        }

        return true;
    }

    /**
     * The delete has no comptype filter, so matching 'S' and 'U' rows both go. It does not remove
     * the group's per-user rows, and it always returns true.
     */
    private boolean deleteScreenConfig(R5CONFIGSETTINGS record) {
        DBManager dbQuery = new DBManager();
        String sCode;

        // Deletes the row for this record's code, group and user, and removes the queue entry for
        // the same key.
        String sqlUpdate = "DELETE FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(record.CFS_CODE) + " AND CFS_GROUP = " + dbQuery.sqlSafe(record.CFS_GROUP) + " AND CFS_USER = " + dbQuery.sqlSafe(record.CFS_USER);

        dbQuery.executeNonQuery(sqlUpdate);

        sCode = getTableParamAndValuesKey(record);

        deleteQueue("R5CONFIGSETTINGS", sCode);

        return true;
    }

    /**
     * Removes every SYNCON_IPAD row for the record's group whose user is not '*'. For example,
     * with group G1 the rows for users U1 and U2 are deleted, while G1's '*' row and other groups'
     * rows stay.
     */
    private boolean deleteUserProfileOnGroupChanges(R5CONFIGSETTINGS record) {
        DBManager dbQuery = new DBManager();

        String sqlDelete = "DELETE FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'SYNCON_IPAD' AND CFS_GROUP = " + dbQuery.sqlSafe(record.CFS_GROUP) + " AND CFS_USER <> '*'";

        dbQuery.executeNonQuery(sqlDelete);

        return true;
    }

    /**
     * Builds the queue parameter key; code SYNCON_IPAD, group G1 and user '*' give
     * "CFS_CODE=SYNCON_IPAD^CFS_GROUP=G1^CFS_USER=*". The same string is built by
     * getTableParamAndValuesKey.
     */
    @Override
    public String getParamAndValuesKey(Object model) {
        R5CONFIGSETTINGS scnf = (R5CONFIGSETTINGS) model;
        return "CFS_CODE=" + scnf.CFS_CODE + "^CFS_GROUP=" + scnf.CFS_GROUP + "^CFS_USER=" + scnf.CFS_USER;
    }

    @Override
    public String getTableParamAndValuesKey(Object model) {
        R5CONFIGSETTINGS scnf = (R5CONFIGSETTINGS) model;
        return "CFS_CODE=" + scnf.CFS_CODE + "^CFS_GROUP=" + scnf.CFS_GROUP + "^CFS_USER=" + scnf.CFS_USER;
    }

    /**
     * Sends the same three fields that make up the queue key.
     */
    @Override
    public QueryParameters getWebQueryParameters(Object model) {
        R5CONFIGSETTINGS scnf = (R5CONFIGSETTINGS) model;
        QueryParameters params = new QueryParameters();

        params.addField("CFS_CODE", scnf.CFS_CODE);
        params.addField("CFS_GROUP", scnf.CFS_GROUP);
        params.addField("CFS_USER", scnf.CFS_USER);

        return params;
    }

    /**
     * For SYNCON_IPAD it first reads the exact user row, then falls back to any 'S' row in group
     * '*', taking row 0 whatever its user. Unlike getScreenConfigForUserAndGroup, it skips the
     * group-default step. It returns _currentRecord even when neither query matches, so the result
     * can be an earlier row or null.
     */
    public R5CONFIGSETTINGS getSyncConfigforUpgrade(String CFS_CODE, String CFS_GROUP, String CFS_USER) {
        DBManager dbQuery = new DBManager();
        String sqlQuery = "";
        if (CFS_CODE.equals("SYNCON_IPAD"))
            sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP=" + dbQuery.sqlSafe(CFS_GROUP) + " and CFS_USER=" + dbQuery.sqlSafe(CFS_USER) + " AND CFS_COMPTYPE = 'S'";
        GridData queryResult;
        queryResult = dbQuery.getData(sqlQuery);
        if (queryResult.fieldValues.size() > 0) {
            readQueryResult(queryResult);
        } else {
            sqlQuery = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = " + dbQuery.sqlSafe(CFS_CODE) + " AND CFS_GROUP = '*' AND CFS_COMPTYPE = 'S'";
            queryResult = dbQuery.getData(sqlQuery);
            if (queryResult.fieldValues.size() > 0) {
                readQueryResult(queryResult);
            }
        }
        return _currentRecord;
    }
}
