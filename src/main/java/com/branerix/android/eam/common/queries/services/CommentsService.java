/*
 * Stores comment records in table R5ADDETAILS locally and tracks their pending changes. runRequest
 * dispatches on request type. A model request lists comments through getComments, and add and sync
 * write rows through addComments and updateComments. A delete goes through deleteComment only when
 * isDmlTypeA finds the row still marked 'A'. Unless rollBackRecord is set, each write is handed to
 * updateQueue or deleteQueue with keys from getTableKey and getParamKey. The login user, language
 * and user tag are read from the session once, when the service is built; they are stamped onto
 * inserted rows, and the language also enters every table key.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentsService extends BaseService {

    /**
     * Session data is read at construction, so a logged-in user must exist before the service is
     * created. A user tag that is not a whole number makes Integer.parseInt throw
     * NumberFormatException here.
     */
    final private String loginUser = GenericUtility.getSessionData().getLogInUser().getId();
    final private String loginLang = GenericUtility.getSessionData().getLogInUser().getLang();
    final private Integer userTag = Integer.parseInt(GenericUtility.getSessionData().getLogInUser().getUserTag());

    @Override
    public ArrayList<Object> runRequest(QueryArgs queryArgs) {

        ArrayList<Object> commentsarr = null;

        // Request types other than the four handled here return null.
        if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {
            ArrayList<Object> data = getComments(queryArgs.parameters);
            commentsarr = data;
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
            if (updateComments((R5ADDETAILS) queryArgs.model)) {
                commentsarr = new ArrayList<Object>();
                HashMap<String, Object> returnValues = new HashMap<>();
                returnValues.put("ADD_CODE", ((R5ADDETAILS) queryArgs.model).ADD_CODE);
                commentsarr.add(returnValues);
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
            if (addComments((R5ADDETAILS) queryArgs.model)) {
                commentsarr = new ArrayList<Object>();
                HashMap<String, Object> returnValues = new HashMap<>();
                // The reply carries only ADD_CODE, but addComments has already written the new
                // ADD_LINE into the caller's model, so it can be read there.
                returnValues.put("ADD_CODE", ((R5ADDETAILS) queryArgs.model).ADD_CODE);
                commentsarr.add(returnValues);
            }
        } else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            // Deletion is allowed only for rows never sent, that is, still marked 'A'. Otherwise
            // no row is touched, the inherited error field carries the fault, and null is
            // returned.
            if (isDmlTypeA((R5ADDETAILS) queryArgs.model)) {
                if (deleteComment((R5ADDETAILS) queryArgs.model)) {
                    commentsarr = new ArrayList<Object>();
                    HashMap<String, Object> returnValues = new HashMap<>();
                    returnValues.put("ADD_CODE", ((R5ADDETAILS) queryArgs.model).ADD_CODE);
                    commentsarr.add(returnValues);
                }
            } else {
                error = new ServiceError();
                error.setFault(GenericUtility.getString("Cannot delete. This record has already been synchronized."));
                error.setFaultCode("0");
            }
        }
        return commentsarr;
    }

    /**
     * Rewrites the row matched by code, RENTITY, line and type. A row still marked 'A' keeps 'A';
     * any other becomes 'M', or 'N' while rollBackRecord is set. Always returns true.
     */
    private Boolean updateComments(R5ADDETAILS comment) {
        Boolean ret_val;
        DBManager dbQuery = new DBManager();

        String dmlType = "M";
        if (rollBackRecord) {
            dmlType = "N";
        }
        String sqlupdate = "UPDATE R5ADDETAILS set ADD_CODE=" + dbQuery.sqlSafe(comment.ADD_CODE)
                + ",ADD_ENTITY=" + dbQuery.sqlSafe(comment.ADD_ENTITY)
                + ", ADD_RTYPE=" + dbQuery.sqlSafe(comment.ADD_RTYPE)
                + ", ADD_TEXT=" + dbQuery.sqlSafe(comment.ADD_TEXT)
                + ", DMLTYPE= case DMLTYPE when 'A' then 'A' else '" + dmlType + "' end where ADD_CODE=" + dbQuery.sqlSafe(comment.ADD_CODE) + " and ADD_RENTITY=" + dbQuery.sqlSafe(comment.ADD_RENTITY)
                + " and ADD_LINE=" + dbQuery.sqlSafe(comment.ADD_LINE) + " and ADD_TYPE=" + dbQuery.sqlSafe(comment.ADD_TYPE);

        dbQuery.executeNonQuery(sqlupdate);

        // The queue type is chosen after the update. Because the CASE keeps 'A', a row added
        // locally and then edited is still queued as Add rather than Modified.
        if (!rollBackRecord) {
            if (isDmlTypeA(comment)) {
                updateQueue("R5ADDETAILS", getTableKey(comment), DMLType.DMLTypeAdd, getParamKey(comment));
            } else {
                updateQueue("R5ADDETAILS", getTableKey(comment), DMLType.DMLTypeModfied, getParamKey(comment));
            }
        }
        ret_val = true;
        return ret_val;

    }

    /**
     * Assigns the next line number first, so the insert, both keys and the caller's model all
     * carry the new line.
     */
    private Boolean addComments(R5ADDETAILS comment) {
        Boolean ret_val;
        String loginUser = this.loginUser;
        String loginLang = this.loginLang;
        Integer userTag = this.userTag;
        comment.ADD_LINE = getAddLine(comment);
        // Any type other than "*" or "+" is replaced by "*".
        if (!GenericUtility.isStringEqual("*", comment.ADD_TYPE) && !GenericUtility.isStringEqual("+", comment.ADD_TYPE)) {
            comment.ADD_TYPE = "*";
        }
        String sDmlType = "A";
        // Under rollback the row keeps the DMLTYPE that getComments stored in additionalFields,
        // for example "M". When that entry is missing or blank it is written as "N", and no queue
        // entry is made.
        if (rollBackRecord) {
            Object wsDmlTypeValue = comment.additionalFields.get("DMLTYPE");
            String wsDmlType = wsDmlTypeValue == null ? null : String.valueOf(wsDmlTypeValue);
            if (!GenericUtility.isStringBlank(wsDmlType)) {
                sDmlType = wsDmlType;
            } else {
                sDmlType = "N";
            }
        }

        DBManager dbQuery = new DBManager();
        // ADD_LINE and the user tag go in unquoted, as numbers; the line is the decimal string
        // built by getAddLine.
        String sqlInsert = "INSERT into R5ADDETAILS(" +
                "ADD_CODE, ADD_RENTITY, ADD_LINE, ADD_ENTITY, ADD_TYPE, ADD_RTYPE, ADD_TEXT, ADD_USER, ADD_LANG, ADD_USERTAG, DMLTYPE) values (" +
                dbQuery.sqlSafe(comment.ADD_CODE) + ", " + dbQuery.sqlSafe(comment.ADD_RENTITY) + ", " + comment.ADD_LINE +
                "," + dbQuery.sqlSafe(comment.ADD_ENTITY) + "," + dbQuery.sqlSafe(comment.ADD_TYPE) + "," + dbQuery.sqlSafe(comment.ADD_RTYPE) + "," + dbQuery.sqlSafe(comment.ADD_TEXT) + "," +
                dbQuery.sqlSafe(loginUser) + "," + dbQuery.sqlSafe(loginLang) + "," + userTag + "," + dbQuery.sqlSafe(sDmlType) + ")";

        dbQuery.executeNonQuery(sqlInsert);

        if (!rollBackRecord) {
            updateQueue("R5ADDETAILS", getTableKey(comment), DMLType.DMLTypeAdd, getParamKey(comment));
        }
        ret_val = true;
        return ret_val;
    }

    /**
     * Always returns true; the local row and its error-log entries are removed before deleteQueue
     * is called.
     */
    private Boolean deleteComment(R5ADDETAILS comment) {
        DBManager dbQuery = new DBManager();
        Boolean ret_val;
        // Deletes by code, RENTITY and line, not by type.
        String sql = "DELETE from r5addetails where ADD_CODE = " + dbQuery.sqlSafe(comment.ADD_CODE) + " and ADD_RENTITY = " + dbQuery.sqlSafe(comment.ADD_RENTITY) + " and ADD_LINE = " + dbQuery.sqlSafe(comment.ADD_LINE);
        dbQuery.executeNonQuery(sql);

        // The key that getTableKey builds starts with the code and ends with the line.
        sql = "DELETE from R5ErrorLog WHERE ERL_TABLEKEY like "
                + dbQuery.sqlSafe("ADD_CODE=" + comment.ADD_CODE + "^%") + " AND ERL_TABLEKEY like "
                + dbQuery.sqlSafe("%^ADD_LINE=" + comment.ADD_LINE);
        dbQuery.executeNonQuery(sql);

        deleteQueue("R5ADDETAILS", getTableKey(comment));
        ret_val = true;
        return ret_val;

    }

    /**
     * Builds one model per row matching ADD_ENTITY, ADD_TYPE and ADD_CODE from the parameters; a
     * non-blank ADD_LINE narrows it to that line. No match yields an empty list, not null.
     */
    private ArrayList<Object> getComments(QueryParameters parameters) {

        ArrayList<Object> items = new ArrayList<Object>();
        String querySQL;
        String addLine = (String) parameters.getFields().get("ADD_LINE");
        DBManager db = new DBManager();

        if (!GenericUtility.isStringBlank(addLine)) {
            querySQL = "Select ADD_CODE, ADD_RENTITY, ADD_TYPE, ADD_LINE, ADD_ENTITY, ADD_RTYPE, ADD_TEXT, ADD_CREATED, ADD_USER, ADD_LANG from R5ADDETAILS Where ADD_ENTITY = " + db.sqlSafe((String) parameters.getFields().get("ADD_ENTITY"))
                    + " and ADD_TYPE = " + db.sqlSafe((String) parameters.getFields().get("ADD_TYPE")) + " and ADD_CODE=" + db.sqlSafe((String) parameters.getFields().get("ADD_CODE")) + " and ADD_LINE=" + db.sqlSafe((String) parameters.getFields().get("ADD_LINE"));
        } else {
            // Only this query selects DMLTYPE, which the loop copies into both DMLType and
            // additionalFields so that a later rollback insert in addComments can reuse it.
            querySQL = "Select ADD_CODE, ADD_RENTITY, ADD_TYPE, ADD_LINE, ADD_ENTITY, ADD_RTYPE, ADD_TEXT, ADD_CREATED, ADD_USER, ADD_LANG, DMLTYPE from R5ADDETAILS Where ADD_ENTITY = " + db.sqlSafe((String) parameters.getFields().get("ADD_ENTITY"))
                    + " and ADD_TYPE = " + db.sqlSafe((String) parameters.getFields().get("ADD_TYPE")) + " and ADD_CODE=" + db.sqlSafe((String) parameters.getFields().get("ADD_CODE"));
        }

        GridData gridDatanew = db.getData(querySQL);
        R5ADDETAILS addetails = null;
        if (gridDatanew.fieldValues.size() != 0) {
            for (int i = 0; i < gridDatanew.fieldValues.size(); i++) {
                addetails = new R5ADDETAILS();

                addetails.ADD_CODE = gridDatanew.getFieldAsString("ADD_CODE", i);
                addetails.ADD_RENTITY = gridDatanew.getFieldAsString("ADD_RENTITY", i);
                addetails.ADD_TYPE = gridDatanew.getFieldAsString("ADD_TYPE", i);
                addetails.ADD_LINE = gridDatanew.getFieldAsString("ADD_LINE", i);
                addetails.ADD_ENTITY = gridDatanew.getFieldAsString("ADD_ENTITY", i);
                addetails.ADD_RTYPE = gridDatanew.getFieldAsString("ADD_RTYPE", i);
                addetails.ADD_TEXT = gridDatanew.getFieldAsString("ADD_TEXT", i);
                addetails.ADD_USER = gridDatanew.getFieldAsString("ADD_USER", i);
                addetails.ADD_CREATED = gridDatanew.getFieldAsDate("ADD_CREATED", i);
                addetails.ADD_LANG = gridDatanew.getFieldAsString("ADD_LANG", i);
                String vDMLType = gridDatanew.getFieldAsString("DMLTYPE", i);
                addetails.DMLType = vDMLType;
                //Set the DMLTYPE value in HashMap
                addetails.additionalFields.put("DMLTYPE", vDMLType);

                items.add(addetails);
            }

        }

        return items;
    }

    /**
     * Looks up by code, RENTITY and line, not type. It is true only when the first matching row
     * has DMLTYPE exactly "A"; no row or a blank value gives false.
     */
    private Boolean isDmlTypeA(R5ADDETAILS comment) {

        String dmlType = null;
        DBManager db = new DBManager();
        String sql = "SELECT DMLTYPE from R5ADDETAILS where ADD_CODE=" + db.sqlSafe(comment.ADD_CODE) + " and ADD_RENTITY = " + db.sqlSafe(comment.ADD_RENTITY) + " and ADD_LINE = " + db.sqlSafe(comment.ADD_LINE);
        GridData gridData = db.getData(sql);

        if (gridData.fieldValues.size() != 0) {
            dmlType = gridData.getFieldAsString("DMLTYPE", 0);
        }

        return (!GenericUtility.isStringBlank(dmlType) && dmlType.equals("A")) ? true : false;
    }

    /**
     * Example: current max 20 with increment 10 gives "30". With no rows and increment 10 it gives
     * "10". A blank increment counts as 1.
     */
    private String getAddLine(R5ADDETAILS comment) {

        DBManager db = new DBManager();
        // The maximum spans every type and entity that shares this RENTITY and code.
        String sSQL = "SELECT Max(add_line) as ADD_LINE from R5ADDETAILS where ADD_RENTITY=" + db.sqlSafe(comment.ADD_RENTITY) + " and ADD_CODE= " + db.sqlSafe(comment.ADD_CODE);

        GridData gridDatanew = db.getData(sSQL);

        int addLine = 0;
        // A blank maximum leaves addLine at 0, which selects the first-line case below.
        if ((gridDatanew.fieldValues.size() != 0) && (!GenericUtility.isStringBlank(gridDatanew.getFieldAsString("ADD_LINE", 0)))) {
            addLine = Integer.parseInt(gridDatanew.getFieldAsString("ADD_LINE", 0));
        }
        // A non-numeric increment makes Integer.parseInt throw below.
        String incrLineNO = GenericUtility.getINCRLINO("INCRLINO");

        // First line starts at the increment; later lines add it to the current maximum
        if ((addLine == 0) && (!GenericUtility.isStringBlank(incrLineNO))) {
            addLine = Integer.parseInt(incrLineNO);
        } else if (!GenericUtility.isStringBlank(incrLineNO)) {
            addLine += Integer.parseInt(incrLineNO);
        } else {
            addLine += 1;
        }
        String straddLine = Integer.toString(addLine);
        return straddLine;
    }

    private String getTableKey(R5ADDETAILS comment) {

        String tableKey = "ADD_CODE=";
        tableKey += comment.ADD_CODE;
        tableKey += "^ADD_ENTITY=";
        tableKey += comment.ADD_ENTITY;
        tableKey += "^ADD_TYPE=";
        tableKey += comment.ADD_TYPE;
        tableKey += "^ADD_LANG=";
        tableKey += loginLang;
        tableKey += "^ADD_LINE=";
        tableKey += comment.ADD_LINE;
        return tableKey;
    }

    /**
     * Same fields as getTableKey without the language, in the order and names
     * getWebQueryParameters uses.
     */
    private String getParamKey(R5ADDETAILS comment) {

        String paramKey = "ADD_CODE=";
        paramKey += comment.ADD_CODE;
        paramKey += "^ADD_ENTITY=";
        paramKey += comment.ADD_ENTITY;
        paramKey += "^ADD_TYPE=";
        paramKey += comment.ADD_TYPE;
        paramKey += "^ADD_LINE=";
        paramKey += comment.ADD_LINE;

        return paramKey;
    }


    /**
     * Both key overrides cast to R5ADDETAILS; any other model throws ClassCastException.
     */
    @Override
    public String getParamAndValuesKey(Object model) {
        return getParamKey((R5ADDETAILS) model);
    }

    @Override
    public String getTableParamAndValuesKey(Object model) {
        return getTableKey((R5ADDETAILS) model);
    }

    /**
     * Uses the four field names that getComments reads, so a non-blank ADD_LINE here selects its
     * single-line query.
     */
    @Override
    public QueryParameters getWebQueryParameters(Object model) {
        QueryParameters params = new QueryParameters();
        params.addField("ADD_ENTITY", ((R5ADDETAILS) model).ADD_ENTITY);
        params.addField("ADD_TYPE", ((R5ADDETAILS) model).ADD_TYPE);
        params.addField("ADD_CODE", ((R5ADDETAILS) model).ADD_CODE);
        params.addField("ADD_LINE", ((R5ADDETAILS) model).ADD_LINE);
        return params;
    }
}
