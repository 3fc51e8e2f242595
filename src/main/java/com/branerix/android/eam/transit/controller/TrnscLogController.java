/*
 * Reads and removes locally queued transactions. getTransErrors lists the R5QUEUE rows with any
 * matching R5ERRORLOG description, and getDMLTypeForModel looks up a record's DMLTYPE. The delete
 * methods remove a queue entry together with its error-log rows, passing values placed in SQL
 * literals through escapeSql.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5CONFIGSETTINGS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

public class TrnscLogController extends EAMBaseController {

	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	/**
	 * Settings record returned by getRecordData; setModel replaces it with a new empty
	 * R5CONFIGSETTINGS.
	 */
	public R5CONFIGSETTINGS mRecordValue;

	public GridData getTransErrors() {
		final GridData grd_ret = new GridData();
		final DBManager dbQuery = new DBManager();
        // The LEFT OUTER JOIN keeps queued rows that have no error entry; for those rows
        // ERL_DESCRIPTION comes back null.
        final String strSQL = "SELECT QUE_PARAMETERS, QUE_TABLENAME, ERL_DESCRIPTION, QUE_ID, QUE_DMLFLAG, QUE_TABLEKEY "+ 
                               " FROM R5QUEUE LEFT OUTER JOIN R5ERRORLOG ON R5QUEUE.QUE_ID = R5ERRORLOG.ERL_QUEUEID";
				final GridData queryResult = dbQuery.getData(strSQL);
		// With no rows, a new empty GridData is returned instead of the query result.
		if (queryResult.fieldValues.size() > 0)
		    return queryResult;
		else
		    return grd_ret;
	}

	public void setModel(GridData grdData, int Position) {
		// The grid and position arguments are not read, so the record is always a fresh instance.
		mRecordValue = new R5CONFIGSETTINGS();
		// store the new record in the application session
	    Utility.getSession().setR5ConfigSettings(mRecordValue);
	}

	public String getDMLTypeForModel(String modelName, String tableKeys) {
	    String s = "";
	    try{
		    final DBManager dbQuery = new DBManager();
			// The table name is derived from the model name, and the WHERE clause from tableKeys,
			// by GenericUtility.
			final String queryDMLType = "SELECT DMLTYPE FROM " + GenericUtility.getTableNameForModel(modelName) + " WHERE " +  GenericUtility.buildWhereCondition(tableKeys);
			final GridData dmlTypeResult = dbQuery.getData(queryDMLType);
		    // Only the first row's DMLTYPE is used. No rows, or any exception during the lookup,
		    // yields "".
		    s = dmlTypeResult.fieldValues.size() > 0 ? dmlTypeResult.getFieldAsString("DMLTYPE", 0): "";
	    }catch(Exception e){}
	
		return s;
	}
	
	public boolean deleteTransactionForQueueID(String strQUEUE_ID) {
		DBManager dbQuery = new DBManager();
		// The error-log rows are removed before their queue row.
		String sqlDelete = "DELETE FROM R5ERRORLOG WHERE ERL_QUEUEID = '" + escapeSql(strQUEUE_ID) + "'"; 
		dbQuery.executeNonQuery(sqlDelete);
		sqlDelete = "DELETE FROM R5QUEUE WHERE QUE_ID = '" + escapeSql(strQUEUE_ID) + "'"; 	
		dbQuery.executeNonQuery(sqlDelete);
		// Always returns true, because the executeNonQuery results are not checked.
		return true;
		
	}
	
	public boolean deleteTransactionForTableName(String tableName, String paramsKey, String tableKey) {
		final DBManager dbQuery = new DBManager();
		final String queryQueueIds = "SELECT QUE_ID FROM R5QUEUE WHERE QUE_PARAMETERS = '" + escapeSql(paramsKey) + "' AND QUE_TABLEKEY = '" + escapeSql(tableKey) + "'";
		final GridData resultSet = dbQuery.getData(queryQueueIds);
		for(int i=0; i<resultSet.fieldValues.size(); i++) {
			String queueID = resultSet.getFieldAsString("QUE_ID", i);
			// Null ids are skipped; each other id is deleted in turn.
			if(queueID != null) {
				boolean success = deleteTransactionForQueueID(queueID);
				if(!success)
					return false;
			}
		}
		return true;
	}

	// doubles single quotes so the value can be used inside an SQL string literal
	private static String escapeSql(String value) {
		// A null value stays null and then concatenates as the text null. For example, a'b becomes
		// a''b.
		return value == null ? null : value.replace("'", "''");
	}
}
