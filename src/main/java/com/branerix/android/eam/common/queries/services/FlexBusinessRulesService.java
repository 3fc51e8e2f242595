/*
 * Stores, edits and runs the SQL rules held in the R5FLEXSQL table, where each rule is keyed by
 * table, trigger and sequence. runRequest sends get, add, sync and delete requests to private
 * helpers that write the table through DBManager. Unless the inherited rollBackRecord flag is set,
 * each write is then recorded through updateQueue or deleteQueue under a caret-joined key. The
 * DMLTYPE column is 'A' on insert and stays 'A' through later updates, otherwise becomes 'M' or
 * 'N' on update and 'D' on a soft delete. The static ValidateFlexSQL tests one rule inside a
 * rolled-back transaction, and ExecuteRules runs every active rule for a statement that has just
 * run and reports the outcome in a map.
 */
package com.branerix.android.eam.common.queries.services;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.dal.SQLParser;
import com.branerix.android.eam.common.model.R5FLEXSQL;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlexBusinessRulesService extends BaseService {

	public FlexBusinessRulesService()
	{
		super();
	}
	
	/**
	 * Keys of the maps returned by ExecuteRules (IS_RULES_EXECUTED, ERROR_MESSAGE) and by
	 * ValidateFlexSQL (IS_VALID_FLEX_SQL, ERROR_MESSAGE).
	 */
	public static final String IS_RULES_EXECUTED="IS_RULES_EXECUTED";
	public static final String ERROR_MESSAGE="ERROR_MESSAGE";
	public static final String IS_VALID_FLEX_SQL="IS_VALID_FLEX_SQL";
	/**
	 * Static, so one value is shared by every instance in the process; in this class it is read
	 * and written only through the two accessors below.
	 */
	private static boolean isFlexEnabled=false;
	
	/**
	 * @return the isFlexEnabled
	 */
	public static boolean isFlexEnabled() {
		return isFlexEnabled;
	}

	/**
	 * @param isFlexEnabled the isFlexEnabled to set
	 */
	public static void setIsFlexEnabled(boolean isFlexEnabled) {
		FlexBusinessRulesService.isFlexEnabled = isFlexEnabled;
	}
	
	/**
	 * Function to Execute the request which is coming from Query Executor.
	 */
	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) {
		// A request that succeeds gets back a one-element list holding a map whose "FLEXDATA"
		// entry is the same model object that was passed in. models stays null for any other
		// request type and for an add whose key already exists.
		HashMap<String, Object> returnValues;
		ArrayList<Object> models = null;
		if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {
			models = getFlexSQLModel(queryArgs.parameters);
		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
			// A null result means no row has this table, trigger and sequence; a message means a
			// duplicate, and the add is skipped so the caller receives null.
			String res=validateRecordExists((R5FLEXSQL)queryArgs.model);
			if (res==null) {
				if (addFlexSql((R5FLEXSQL) queryArgs.model)) {
					models = new ArrayList<Object>();
					returnValues = new HashMap<String, Object>();
					returnValues.put("FLEXDATA", (R5FLEXSQL)queryArgs.model);
					models.add(returnValues);
				}
			}
		}else if(queryArgs.requestType==QueryRequestType.QueryRequestTypeSync) {
			if(updateFlexSql((R5FLEXSQL)queryArgs.model)) {
				models = new ArrayList<Object>();
				returnValues = new HashMap<String, Object>();
				returnValues.put("FLEXDATA", (R5FLEXSQL)queryArgs.model);
				models.add(returnValues);
			}
		}else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
			// Unlike the other branches, delete always returns a list, which is empty if the
			// helper reports false.
			models = new ArrayList<Object>();
			returnValues = new HashMap<String, Object>();
			// A row whose stored DMLTYPE is 'A' is removed outright together with its queue entry;
			// any other row is kept and flagged 'D' so that the deletion is queued.
			if (isDmlType((R5FLEXSQL)queryArgs.model)) {			
				if (deleteFlex((R5FLEXSQL)queryArgs.model)) {
					returnValues.put("FLEXDATA", (R5FLEXSQL)queryArgs.model);
					models.add(returnValues);
				}
			}else {
				if (markFlexasdelete((R5FLEXSQL)queryArgs.model)) {
					returnValues.put("FLEXDATA", (R5FLEXSQL)queryArgs.model);
					models.add(returnValues);
				}				
			}
		}
		
		
		return models;
	}
	
	/**
	 * Reads DMLTYPE for the row at the previous sequence FLX_SEQ_OLD rather than the current one,
	 * and returns true only when that row exists and its type is exactly "A".
	 */
	public Boolean isDmlTypeA_oldSeq(R5FLEXSQL r5FlexSql){
		String DMLtype=null;
		GridData gridData;
		DBManager dbObj = new DBManager();
		String querySQL = "select DMLTYPE from R5FLEXSQL where FLX_TABLE = " + dbObj.sqlSafe(r5FlexSql.FLX_TABLE) +
							" AND FLX_TRIGGER = " + dbObj.sqlSafe(r5FlexSql.FLX_TRIGGER) +
							" AND FLX_SEQ = " + dbObj.sqlSafe(r5FlexSql.FLX_SEQ_OLD);
		gridData = dbObj.getData(querySQL);
		if(gridData.fieldValues.size() != 0){
			DMLtype = gridData.getFieldAsString("DMLTYPE", 0);
		}
		// The blank check runs first so that equals is never called on a null DMLtype when no row
		// matched.
		return !GenericUtility.isStringBlank(DMLtype) && DMLtype.equals("A")?true:false;
	}

	private Boolean updateFlexSql(R5FLEXSQL r5FLEXSQL) {
		String querySQL;
		DBManager dbObj = new DBManager();
		// String.valueOf makes null sequences compare as the text "null". For example, FLX_SEQ
		// "20" with FLX_SEQ_OLD "10", where the row at 10 is 'A', takes this branch; an unchanged
		// sequence or a non-'A' row takes the else branch.
		if(!String.valueOf(r5FLEXSQL.FLX_SEQ).equals(String.valueOf(r5FLEXSQL.FLX_SEQ_OLD)) && isDmlTypeA_oldSeq(r5FLEXSQL)){
			String DMLType="A";			
			// Queue and error-log entries are cleared under the old key before the key is
			// rewritten; the updateQueue call further down records the row again under its new
			// key.
			deleteQueueandErrorLog("R5FLEXSQL", getTableKey_Old(r5FLEXSQL));
			// The CASE expression keeps an existing 'A', so a row inserted here stays an add even
			// after it is edited.
			querySQL = String.format("update R5FLEXSQL set FLX_TABLE=%s, FLX_TRIGGER=%s, FLX_SEQ=%s, FLX_STMT=%s, FLX_ABORTONFAILURE=%s, FLX_ACTIVE=%s,"
		    		+" FLX_MSGFAILURE=%s, FLX_COMMENT=%s, FLX_MUSTEXIST=%s, FLX_REVERSERETURN=%s, DMLTYPE = case DMLTYPE when 'A' then 'A' else %s end"
		    		,dbObj.sqlSafe(r5FLEXSQL.FLX_TABLE),dbObj.sqlSafe(r5FLEXSQL.FLX_TRIGGER)
		        	,dbObj.sqlSafe(r5FLEXSQL.FLX_SEQ),dbObj.sqlSafe(r5FLEXSQL.FLX_STMT),dbObj.sqlSafe(r5FLEXSQL.FLX_ABORTONFAILURE)
		        	,dbObj.sqlSafe(r5FLEXSQL.FLX_ACTIVE),dbObj.sqlSafe(r5FLEXSQL.FLX_MSGFAILURE)
		        	,dbObj.sqlSafe(r5FLEXSQL.FLX_COMMENT),dbObj.sqlSafe(r5FLEXSQL.FLX_MUSTEXIST),dbObj.sqlSafe(r5FLEXSQL.FLX_REVERSERETURN),dbObj.sqlSafe(DMLType));		        	
			// The WHERE clause matches on the old sequence, because that is the key still stored
			// in the table.
			querySQL += " where FLX_TABLE = " + dbObj.sqlSafe(r5FLEXSQL.FLX_TABLE) +
						" AND FLX_TRIGGER = " + dbObj.sqlSafe(r5FLEXSQL.FLX_TRIGGER) +
						" AND FLX_SEQ = " + dbObj.sqlSafe(r5FLEXSQL.FLX_SEQ_OLD);
			dbObj.executeNonQuery(querySQL);
		}else{
			String DMLType="M";
			// rollBackRecord is inherited from BaseService; when it is set, the type becomes 'N'
			// and no queue entry is written below.
			if (rollBackRecord) {
				DMLType="N";
			}
	    	querySQL = String.format("update R5FLEXSQL set FLX_TABLE=%s, FLX_TRIGGER=%s, FLX_SEQ=%s, FLX_STMT=%s, FLX_ABORTONFAILURE=%s, FLX_ACTIVE=%s,"
	    			+" FLX_MSGFAILURE=%s, FLX_COMMENT=%s, FLX_MUSTEXIST=%s, FLX_REVERSERETURN=%s, DMLTYPE = case DMLTYPE when 'A' then 'A' else %s end"
	    			,dbObj.sqlSafe(r5FLEXSQL.FLX_TABLE),dbObj.sqlSafe(r5FLEXSQL.FLX_TRIGGER)
	    			,dbObj.sqlSafe(r5FLEXSQL.FLX_SEQ),dbObj.sqlSafe(r5FLEXSQL.FLX_STMT),dbObj.sqlSafe(r5FLEXSQL.FLX_ABORTONFAILURE)
	    			,dbObj.sqlSafe(r5FLEXSQL.FLX_ACTIVE),dbObj.sqlSafe(r5FLEXSQL.FLX_MSGFAILURE)
	    			,dbObj.sqlSafe(r5FLEXSQL.FLX_COMMENT),dbObj.sqlSafe(r5FLEXSQL.FLX_MUSTEXIST),dbObj.sqlSafe(r5FLEXSQL.FLX_REVERSERETURN),dbObj.sqlSafe(DMLType));
	    	// If FLX_SEQ_OLD is blank, the current FLX_SEQ is used to find the row.
	    	// getFlexSQLModel fills FLX_SEQ_OLD, so a model loaded through it always carries the
	    	// stored sequence.
	    	querySQL += " where FLX_TABLE ="+dbObj.sqlSafe(r5FLEXSQL.FLX_TABLE)+" and FLX_TRIGGER ="+dbObj.sqlSafe(r5FLEXSQL.FLX_TRIGGER) +" and FLX_SEQ ="+dbObj.sqlSafe(GenericUtility.isStringBlank(r5FLEXSQL.FLX_SEQ_OLD) ? r5FLEXSQL.FLX_SEQ : r5FLEXSQL.FLX_SEQ_OLD);
	    	dbObj.executeNonQuery(querySQL);
		}			
		if (!rollBackRecord) {
			// isDmlType reads the row again at the new FLX_SEQ after the update, so it sees the
			// DMLTYPE just written. An 'A' row is queued as an add rather than a modify.
			if (isDmlType(r5FLEXSQL)) {
				updateQueue("R5FLEXSQL", getTableKey(r5FLEXSQL), DMLType.DMLTypeAdd, getParamKey(r5FLEXSQL));
			}else {
				updateQueue("R5FLEXSQL", getTableKey(r5FLEXSQL), DMLType.DMLTypeModfied, getParamKey(r5FLEXSQL));
			}
		}
		// The result is always true.
		return true;
	}

	/**
     * Function to Create Flex SQL Records.
     * @param r5FlexSql the flex SQL record to insert
     */
	private Boolean addFlexSql(R5FLEXSQL r5FlexSql) {
	   	   String querySQL;
	       DBManager dbObj = new DBManager();
	                  // DMLTYPE is written as the literal 'A', which later makes updates keep the
	                  // add type and makes delete remove the row outright.
	                  querySQL = String.format("Insert into R5FLEXSQL (FLX_TABLE,FLX_TRIGGER,FLX_SEQ,FLX_STMT,FLX_ABORTONFAILURE,FLX_ACTIVE,FLX_MSGFAILURE,FLX_COMMENT,FLX_MUSTEXIST,FLX_REVERSERETURN,DMLTYPE)" +
	                          " VALUES(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)" 
	                          ,dbObj.sqlSafe(r5FlexSql.FLX_TABLE),dbObj.sqlSafe(r5FlexSql.FLX_TRIGGER)
	                          ,dbObj.sqlSafe(r5FlexSql.FLX_SEQ),dbObj.sqlSafe(r5FlexSql.FLX_STMT),dbObj.sqlSafe(r5FlexSql.FLX_ABORTONFAILURE)
	                          ,dbObj.sqlSafe(r5FlexSql.FLX_ACTIVE),dbObj.sqlSafe(r5FlexSql.FLX_MSGFAILURE),dbObj.sqlSafe(r5FlexSql.FLX_COMMENT)
	                          ,dbObj.sqlSafe(r5FlexSql.FLX_MUSTEXIST),dbObj.sqlSafe(r5FlexSql.FLX_REVERSERETURN), "'A'");	                        
	        dbObj.executeNonQuery(querySQL);	    
	        
	        // The new row is queued as an add under its table, trigger and sequence key unless
	        // rollBackRecord is set.
	        if (!rollBackRecord) {
	        	updateQueue("R5FLEXSQL", getTableKey(r5FlexSql), DMLType.DMLTypeAdd, getParamKey(r5FlexSql));
			}
	        
	      	return true;
			
	   }
	
	
	/**
	 * Function to get the Flex SQL record matching the table, trigger and sequence in the parameters.
	 * @param queryParameters
	 */

	private static ArrayList  getFlexSQLModel(QueryParameters queryParameters) {
        GridData gridData;
		String querySQL;
        DBManager dbObj = new DBManager();
		ArrayList lflexSql=new ArrayList();
		R5FLEXSQL flexSql= new R5FLEXSQL();
		// FLX_SEQ goes through String.valueOf, so a non-string value is turned into text and a
		// missing one becomes "null".
		querySQL = "select * from r5flexsql where FLX_TABLE ="+dbObj.sqlSafe((String) queryParameters.getFields().get("FLX_TABLE"))
				+"and FLX_TRIGGER ="+dbObj.sqlSafe((String) queryParameters.getFields().get("FLX_TRIGGER"))+ "and FLX_SEQ ="
				+dbObj.sqlSafe(String.valueOf(queryParameters.getFields().get("FLX_SEQ")));		
		
		gridData = dbObj.getData(querySQL);        

		// Only the first matching row is copied into the model.
		if (gridData.fieldValues.size() > 0) {
	    	flexSql.FLX_TABLE = gridData.getFieldAsString("FLX_TABLE", 0);
	    	flexSql.FLX_TRIGGER = gridData.getFieldAsString("FLX_TRIGGER", 0);
	    	flexSql.FLX_SEQ = gridData.getFieldAsString("FLX_SEQ", 0);
	    	// FLX_SEQ_OLD starts equal to the stored sequence, so a later sync whose FLX_SEQ has
	    	// been edited still finds the row and takes the changed-sequence branch in
	    	// updateFlexSql.
	    	flexSql.FLX_SEQ_OLD = gridData.getFieldAsString("FLX_SEQ", 0);
	    	flexSql.FLX_STMT = gridData.getFieldAsString("FLX_STMT", 0);
	    	flexSql.FLX_ABORTONFAILURE = gridData.getFieldAsString("FLX_ABORTONFAILURE", 0);
	    	flexSql.FLX_ACTIVE = gridData.getFieldAsString("FLX_ACTIVE", 0);
	    	flexSql.FLX_MSGFAILURE = gridData.getFieldAsString("FLX_MSGFAILURE", 0);
	    	flexSql.FLX_REVERSERETURN = gridData.getFieldAsString("FLX_REVERSERETURN", 0);
	    	flexSql.FLX_COMMENT = gridData.getFieldAsString("FLX_COMMENT", 0);
	    	flexSql.FLX_MUSTEXIST = gridData.getFieldAsString("FLX_MUSTEXIST", 0);
	    }
	    // The list holds one model even when nothing matched; in that case the model is the
	    // default R5FLEXSQL with no fields loaded.
	    lflexSql.add(flexSql);
		return lflexSql;
	}
	/**
	 * Builds an SQLParser whose command, tableName and whereClause fields are what ExecuteRules
	 * uses.
	 */
	private static SQLParser ParseSQL(String sqlstmt) {
        SQLParser parser = new SQLParser(sqlstmt);
        return parser;
		
	}
	
	/// <summary>
	/// Validate the flex statement format
	/// </summary>
	public static HashMap<String, Object> ValidateFlexSQL(String v_sql, String v_tablename)
	{
	        // The result map always holds IS_VALID_FLEX_SQL and ERROR_MESSAGE; the message is
	        // empty when the statement is valid.
	        String flexsqlstmt = "";
	        String errMsg = "";
	        Boolean IsValidFlexSQL = true;

	        HashMap<String, Object> returnValues = new HashMap<String, Object>();

	        // A null statement is reported as invalid with an empty message.
	        if (v_sql == null)
	        {
	            IsValidFlexSQL = false;
				errMsg = "";
				returnValues = getIsValidFlexSQLReturnValue(errMsg, IsValidFlexSQL);
	        }
	        else if (v_sql.toLowerCase().indexOf(":rowid") < 0)
	        {
	            IsValidFlexSQL = false;
				errMsg = "No :rowid parameter specified in the sql statement";
				returnValues = getIsValidFlexSQLReturnValue(errMsg, IsValidFlexSQL);
	        }
	        else
	        {
	            // The placeholder is replaced with -9988 so that the statement can run. For
	            // example, "update t set x=1 where rowid=:rowid" runs as "update t set x=1 where
	            // rowid=-9988".
	            flexsqlstmt = v_sql.replace(":rowid", "-9988");
	            DBManager dbm = new DBManager();
	            dbm.bypassFlex=true;
	            // The statement runs inside a transaction that is rolled back whether or not it
	            // fails, so the test leaves no changes. An exception's message becomes the error
	            // text.
	            dbm.beginTransaction();
	            try
	            {
	                dbm.executeNonQuery(flexsqlstmt);
	            }
	            catch (Exception e)
	            {
	                IsValidFlexSQL = false;
					errMsg = e.getMessage();
	            }
	            dbm.rollbackTransaction();
				returnValues = getIsValidFlexSQLReturnValue(errMsg, IsValidFlexSQL);

	        }

	        return returnValues;

	    }
	
	/**
	 * For an insert, SQLite's last_insert_rowid() gives the rowid of the most recent insert on the
	 * connection. For an update, the rowid is selected with the original statement's WHERE clause.
	 * Only the first returned row is used.
	 */
	private static String getRowId(String tableName, SQLParser.CommandType commandType, String whereClause)
        {
            DBManager dbm = new DBManager();
            String query = "";

            if (commandType==SQLParser.CommandType.Insert)
            {
                query = "select last_insert_rowid() as rowid";
            }
            else if (commandType == SQLParser.CommandType.Update)
            {
                query = "select rowid from "  + tableName + " where " + whereClause;

            }

            GridData dsRowid = dbm.getData(query);
            
            return dsRowid.getFieldAsString("rowid", 0);

        }
	    
	/**
	 * Maps the command to the trigger name POST-UPDATE or POST-INSERT and loads the active rules
	 * (flx_active '+') for the table in FLX_SEQ order. The sequence is used only for ordering and
	 * is not copied into the models.
	 */
	private static ArrayList<R5FLEXSQL> getFlexSQL(String tableName, SQLParser.CommandType commandType)
        {
            DBManager dbm = new DBManager();
            ArrayList<R5FLEXSQL> flexSQLs = new ArrayList<R5FLEXSQL>();

            String triggerEvent = "";

            if (commandType == SQLParser.CommandType.Update)
            {
                triggerEvent = "POST-UPDATE";
            }
            else if (commandType == SQLParser.CommandType.Insert)
            {
                triggerEvent = "POST-INSERT";
            }

            String query = "select * from r5flexsql where FLX_TABLE = " + dbm.sqlSafe(tableName) + " and FLX_TRIGGER = " + dbm.sqlSafe(triggerEvent) + " and flx_active = '+' order by FLX_SEQ";

            GridData dsFlexSql = dbm.getData(query);
            for (int i=0; i<dsFlexSql.fieldValues.size();i++)
            {
                R5FLEXSQL flexSQL = new R5FLEXSQL();
                flexSQL.FLX_TABLE = dsFlexSql.getFieldAsString("FLX_TABLE", i);
                flexSQL.FLX_TRIGGER = dsFlexSql.getFieldAsString("FLX_TRIGGER", i);
                flexSQL.FLX_STMT = dsFlexSql.getFieldAsString("FLX_STMT", i);

                flexSQL.FLX_ABORTONFAILURE = dsFlexSql.getFieldAsString("FLX_ABORTONFAILURE", i);
                // Null flag columns default to "-" so that the later stringToBool calls in
                // ExecuteRules receive a value rather than null.
                if (flexSQL.FLX_ABORTONFAILURE == null)
                    flexSQL.FLX_ABORTONFAILURE = "-";

                flexSQL.FLX_ACTIVE = dsFlexSql.getFieldAsString("FLX_ACTIVE", i);
                if (flexSQL.FLX_ACTIVE == null)
                    flexSQL.FLX_ACTIVE = "-";

                flexSQL.FLX_MSGFAILURE = dsFlexSql.getFieldAsString("FLX_MSGFAILURE", i);
                flexSQL.FLX_COMMENT = dsFlexSql.getFieldAsString("FLX_COMMENT", i);

                flexSQL.FLX_MUSTEXIST = dsFlexSql.getFieldAsString("FLX_MUSTEXIST", i);
                if (flexSQL.FLX_MUSTEXIST == null)
                    flexSQL.FLX_MUSTEXIST = "-";

                flexSQL.FLX_REVERSERETURN = dsFlexSql.getFieldAsString("FLX_REVERSERETURN", i);
                if (flexSQL.FLX_REVERSERETURN == null)
                    flexSQL.FLX_REVERSERETURN = "-";

                flexSQLs.add(flexSQL);
                
            }
            return flexSQLs;
        }
	
	/**
	 * Runs every active rule for the table and command of a statement that has already run. It
	 * stops at the first rule whose outcome writes the result map. The map holds IS_RULES_EXECUTED
	 * and ERROR_MESSAGE.
	 */
	public static HashMap<String, Object> ExecuteRules(String sqlStatement, String dbData)

	{
        String errorMessage;
	    HashMap<String, Object> vReturnValue = new HashMap<String, Object>();
	    Boolean isRulesExecuted = true;
		
	    DBManager dbManager = new DBManager();

	    SQLParser parser = ParseSQL(sqlStatement);

	    // A delete statement runs no rules and succeeds at once; setReturnValue turns the empty
	    // message into "No data found.".
	    if (parser.command==SQLParser.CommandType.Delete)
	    {
	        vReturnValue = setReturnValue("", vReturnValue, true);
	        return vReturnValue;
	    }

	    List<R5FLEXSQL> flexSQLs = getFlexSQL(parser.tableName, parser.command);
	    String rowid = "";
	    // The row id is looked up only when at least one rule exists, so statements with no rules
	    // skip that query.
	    if (flexSQLs.size() > 0)
	    {
	        rowid = getRowId(parser.tableName, parser.command, parser.whereClause);
	    }

	    for (R5FLEXSQL flexSQL : flexSQLs)
	    {
	    	try
	    	{
	            // Both the lowercase and the uppercase placeholder are replaced with the row id
	            // before the rule is parsed and run.
	            String flexSQLStatement = flexSQL.FLX_STMT.replace(":rowid", rowid).replace(":ROWID", rowid).trim();
	            SQLParser flexSQLStatementParser =  ParseSQL(flexSQLStatement);

	            Boolean abortOnFailure = GenericUtility.stringToBool(flexSQL.FLX_ABORTONFAILURE);
	            Boolean mustExist = GenericUtility.stringToBool(flexSQL.FLX_MUSTEXIST);
	            Boolean reverseReturn = GenericUtility.stringToBool(flexSQL.FLX_REVERSERETURN);
	            
	            // A select rule is measured by the number of rows it returns; any other rule is
	            // measured by the number of rows it affects.
	            Boolean isSelectCommand = flexSQLStatementParser.command==SQLParser.CommandType.Select;

	            long rowCount;
	            
		        if (isSelectCommand)
		        {
					GridData gd;
		            try
		            {
		                gd = dbManager.getData(flexSQLStatement);
		                rowCount = gd.fieldValues.size();
		            }
		            catch (Exception ex)
		            {
		                vReturnValue = setReturnValue(ex.getLocalizedMessage(), vReturnValue, false);
		                return vReturnValue;
		            }
		        }
		        else
		        {
					// bypassFlex is set on the DBManager shared by the whole loop and is not
					// reset, so it stays on for the rules that follow.
					dbManager.bypassFlex=true;
		            try
		            {
		                rowCount = dbManager.executeNonQuery(flexSQLStatement);
		            }
		            catch (Exception ex)
		            {
		                vReturnValue = setReturnValue(ex.getLocalizedMessage(), vReturnValue, false);
		                return vReturnValue;
		            }
		        }

		        // A rule fails when it yields zero rows and reverseReturn is false, or at least
		        // one row and reverseReturn is true. For example, a select with 0 rows,
		        // reverseReturn false and abortOnFailure true returns executed=false with
		        // FLX_MSGFAILURE as the message.
		        if (rowCount==0)
		        {
		            if (!reverseReturn)
		            {
		            	dbData = null;
		            	vReturnValue = getReturnValue(dbData, vReturnValue, isRulesExecuted, flexSQL, abortOnFailure, mustExist);
		            	// At this point the map is empty, so a non-empty map means getReturnValue
		            	// wrote an outcome. If neither abortOnFailure nor mustExist is set, the
		            	// failed rule is ignored and the loop moves on.
		            	if(vReturnValue.size() > 0)
		            		return vReturnValue;
		            }
		        }
		        else
		        {
		            if (reverseReturn)
		            {
		            	dbData = null;
		            	vReturnValue = getReturnValue(dbData, vReturnValue, isRulesExecuted, flexSQL, abortOnFailure, mustExist);
		            	if(vReturnValue.size() > 0)
		            		return vReturnValue;
		            }
		        }
				
			}
	    	catch (Exception ex)
		    {
	    		// Any other exception while preparing or judging a rule, such as a null FLX_STMT,
	    		// ends the run as not executed with the exception's message.
	    		errorMessage=ex.getLocalizedMessage();
	    		isRulesExecuted = false;
		        vReturnValue = setReturnValue(errorMessage, vReturnValue, isRulesExecuted);
	        	return vReturnValue;
			}
	}

    // Every rule passed, so the result is executed=true with the message "No data found.", because
    // the null message is replaced.
    vReturnValue = setReturnValue(null, vReturnValue, true);
    return vReturnValue;
}

	/**
	 * abortOnFailure takes precedence and reports failure with the rule's message. Otherwise
	 * mustExist reports success with "No data found.", because ExecuteRules always passes null
	 * data. With neither flag set, the map is returned unchanged.
	 */
	private static HashMap<String, Object> getReturnValue(String dbData, HashMap<String, Object> vReturnValue,
			Boolean isRulesExecuted, R5FLEXSQL flexSQL, Boolean abortOnFailure, 
			Boolean mustExist) {
		if (abortOnFailure)
	    {
	        vReturnValue = setReturnValue(flexSQL.FLX_MSGFAILURE, vReturnValue, false);
	    }
	    else if (mustExist)
	    {
	        vReturnValue = setReturnValue(dbData, vReturnValue, true);
		}
		return vReturnValue;
	}

	/**
	 * Writes into the map it is given and returns that same map; a blank message is stored as "No
	 * data found.".
	 */
	private static HashMap<String, Object> setReturnValue(String dbData, HashMap<String, Object> vReturnValue, 
			Boolean isRulesExecuted) {
		
		dbData = GenericUtility.isStringBlank(dbData) ? "No data found." : dbData;

		vReturnValue.put(IS_RULES_EXECUTED, isRulesExecuted);
	    vReturnValue.put(ERROR_MESSAGE, dbData);
		return vReturnValue;
	}

	/**
	 * Builds a new map for each validation result rather than reusing one.
	 */
	private static HashMap<String, Object> getIsValidFlexSQLReturnValue(String errMsg,
			Boolean IsValidFlexSQL) {
		HashMap<String, Object> vReturnValue = new HashMap<String, Object>();

        vReturnValue.put(IS_VALID_FLEX_SQL, IsValidFlexSQL);
        vReturnValue.put(ERROR_MESSAGE, errMsg);
		
		return vReturnValue;
	}
	
	/**
	 * Finds the highest FLX_CODE starting with "**", strips the asterisks and adds one to the
	 * number. A non-numeric suffix makes Integer.parseInt throw NumberFormatException.
	 */
	private String generateTempFlexSQLCode() {
		GridData data = null;	        
        String sVal = null;		    
        DBManager db = new DBManager();
        String sReturnEvtCode = "**";			            
        String sqlGetDefault = "SELECT MAX(FLX_CODE) as FLEXCODE FROM R5FLEXSQL where flx_code like '**%'";
		        
        data = db.getData(sqlGetDefault);
			// MAX over no matching codes still returns one row holding null, which leads to
			// "**0001". Null is returned only when the query yields no rows at all.
			if (data.fieldValues.size() > 0) {	
				sVal = data.getFieldAsString("FLEXCODE",0);
		        if (!(GenericUtility.isStringBlank(sVal))) {
		        	int flexsqlID=Integer.parseInt(sVal.replace("**", ""));
		            flexsqlID = flexsqlID + 1;
		            String flexSqlIDString;
		            if (flexsqlID < 1000) {
		                if (flexsqlID < 100) {
		                	if (flexsqlID < 10) {
		                		flexSqlIDString = "000" + String.format("{0}", flexsqlID);
		                	} else {
		                		flexSqlIDString = "00" + String.format("{0}", flexsqlID);
		                	}
		                } else {
		                	flexSqlIDString = "0" + String.format("{0}", flexsqlID);
		                }
		            } else {
		            	flexSqlIDString = String.format("{0}", flexsqlID);
		            }
		            sReturnEvtCode=sReturnEvtCode+flexSqlIDString;
		        } else {
		        	sReturnEvtCode="**0001";
		        }
		    } else {
		    	sReturnEvtCode=null;
		    }		
		return sReturnEvtCode;
	} 
	
	/**
	 * Counts the rows that share this table, trigger and sequence. A non-zero count sets the
	 * inherited error field and returns its fault text; otherwise the result is null.
	 */
	private String validateRecordExists(R5FLEXSQL r5FlexSql) {		
		DBManager dbObj = new DBManager();
		String columnName = null;
		String sql = String.format("select count(*) as Counter from r5flexsql where FLX_TABLE =" + dbObj.sqlSafe(r5FlexSql.FLX_TABLE) +
				"and FLX_TRIGGER =" + dbObj.sqlSafe(r5FlexSql.FLX_TRIGGER) + "and FLX_SEQ =" + dbObj.sqlSafe(r5FlexSql.FLX_SEQ));
		GridData execSQL = dbObj.getData(sql);
		if (execSQL.fieldValues.size() > 0) {
			columnName = execSQL.getFieldAsString("Counter",0);
				// The count is read as text and parsed with Double.parseDouble, so it is compared
				// numerically.
				if (Double.parseDouble(columnName) != 0) {
					error = new ServiceError();
					error.setFault(GenericUtility.getString("A Record using this value already exists"));
					error.setFaultCode("0");
	                return error.getFault();
				} 				
		}
		return null;
	}
	
	/**
	 * Reads DMLTYPE at the current FLX_SEQ and is false when no row matches or the type is
	 * anything but "A".
	 */
	@SuppressLint("DefaultLocale")
	public Boolean isDmlType(R5FLEXSQL r5FlexSql){
		GridData gridDatanew;
		String DMLtype = null;
		DBManager dbObj = new DBManager();
		String querySQL = String.format("select DMLTYPE from R5FLEXSQL where FLX_TABLE =" 
				+ dbObj.sqlSafe(r5FlexSql.FLX_TABLE) + " and FLX_TRIGGER =" + dbObj.sqlSafe(r5FlexSql.FLX_TRIGGER) + " and FLX_SEQ =" + dbObj.sqlSafe(r5FlexSql.FLX_SEQ));
		gridDatanew = dbObj.getData(querySQL);
	       if (gridDatanew.fieldValues.size() > 0) {
	    	   DMLtype = gridDatanew.getFieldAsString("DMLTYPE",0);
		}
	       return ("A".equals(DMLtype))? true:false;		
	}
	
	/**
     * Function to delete Flex SQL Records.
     * @param r5FlexSql the flex SQL record to delete
     */
	private Boolean deleteFlex(R5FLEXSQL r5FlexSql) {
	   	   String querySQL;
	       DBManager dbObj = new DBManager();
	                  // Removes the row outright, then deleteQueue drops the queued entry for the
	                  // same key. Unlike the other writers, this step does not check
	                  // rollBackRecord.
	                  querySQL = "Delete from R5FLEXSQL where FLX_TABLE =" +dbObj.sqlSafe(r5FlexSql.FLX_TABLE) + 
				    		"and FLX_TRIGGER =" +dbObj.sqlSafe(r5FlexSql.FLX_TRIGGER) +
				       		"and FLX_SEQ =" +dbObj.sqlSafe(r5FlexSql.FLX_SEQ);
	       dbObj.executeNonQuery(querySQL);
	        deleteQueue("R5FLEXSQL", getTableKey(r5FlexSql));        
	    	return true;
			
	}
	
	
	/**
	 * Same format as getTableKey but built from FLX_SEQ_OLD. For example, table T1, trigger
	 * POST-INSERT and old sequence 10 give "FLX_TABLE=T1^FLX_TRIGGER=POST-INSERT^FLX_SEQ=10".
	 */
	private String getTableKey_Old(R5FLEXSQL r5FlexSql) {
		String tableKey = "FLX_TABLE=";
		tableKey += r5FlexSql.FLX_TABLE;
		tableKey = String.format(tableKey + "^FLX_TRIGGER=%s", r5FlexSql.FLX_TRIGGER);
		tableKey = String.format(tableKey + "^FLX_SEQ=%s", r5FlexSql.FLX_SEQ_OLD);
		return  tableKey;
	}
	
	
	/**
	 * Joins the three key columns with "^", using the current FLX_SEQ.
	 */
	private String getTableKey(R5FLEXSQL r5FlexSql) {
		String tableKey = "FLX_TABLE=";
		tableKey += r5FlexSql.FLX_TABLE;
		tableKey = String.format(tableKey + "^FLX_TRIGGER=%s", r5FlexSql.FLX_TRIGGER);
		tableKey = String.format(tableKey + "^FLX_SEQ=%s", r5FlexSql.FLX_SEQ);
		return  tableKey;
	}
	
	/**
	 * A soft delete that keeps the row flagged 'D' and queues it as a delete unless rollBackRecord
	 * is set.
	 */
	private Boolean markFlexasdelete(R5FLEXSQL r5FlexSql) {
        String querySQL;
        DBManager dbObj = new DBManager();
        querySQL = "update R5FLEXSQL set DMLTYPE = 'D' where FLX_TABLE = " + dbObj.sqlSafe(r5FlexSql.FLX_TABLE) + " AND FLX_TRIGGER = " + dbObj.sqlSafe(r5FlexSql.FLX_TRIGGER)
                + " AND FLX_SEQ = " + dbObj.sqlSafe(r5FlexSql.FLX_SEQ);
        
        dbObj.executeNonQuery(querySQL);
        if (!rollBackRecord) {
			updateQueue("R5FLEXSQL", getTableKey(r5FlexSql), DMLType.DMLTypeDelete, getParamKey(r5FlexSql));
		}
        return true;
    }
	
	/**
	 * Produces the same text as getTableKey for the same model.
	 */
	private String getParamKey( R5FLEXSQL r5FlexSql) {
		String paramKey = String.format("FLX_TABLE=%s", r5FlexSql.FLX_TABLE);
		paramKey = String.format(paramKey + "^FLX_TRIGGER=%s", r5FlexSql.FLX_TRIGGER);
		paramKey = String.format(paramKey + "^FLX_SEQ=%s", r5FlexSql.FLX_SEQ);
		return  paramKey;
	}
	
	/**
	 * Lets the base service build the parameter key for any model this service handles; the model
	 * must be an R5FLEXSQL, or the cast fails.
	 */
	@Override
	public String getParamAndValuesKey(Object model) {
		return getParamKey((R5FLEXSQL)model);
	}	

	@Override
	public String getTableParamAndValuesKey(Object model) {
		return getTableKey((R5FLEXSQL)model);
	}	
	
	/**
	 * Builds the web query parameters from the same three fields that form the key.
	 */
	@Override
	public QueryParameters getWebQueryParameters( Object model	) {
		R5FLEXSQL record = (R5FLEXSQL) model;
		QueryParameters lParams = new QueryParameters();
		lParams.addField("FLX_TABLE", record.FLX_TABLE);
		lParams.addField("FLX_TRIGGER", record.FLX_TRIGGER);
		lParams.addField("FLX_SEQ", record.FLX_SEQ);		
		return lParams;
	}	
}
