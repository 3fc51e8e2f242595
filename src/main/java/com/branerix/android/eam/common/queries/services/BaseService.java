/*
 * Subclasses supply the request handler and the three key builders. The concrete methods here only
 * write R5QUEUE, R5ROLLBACKDATA and R5ERRORLOG, each through its own DBManager and as separate
 * statements, so the order of those statements is what keeps backups and queue rows consistent.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.struct.GridData;

import java.util.ArrayList;

/**
 * Base of the services that answer requests from the local database. Besides the request entry
 * point and the key builders DataRollBackService uses, it keeps the upload queue R5QUEUE: each
 * local change of a record is a row holding the model name, the record's table key, the
 * parameters the upload reads it back with, and its DML flag. DataUpload sends the rows in QUE_ID
 * order.
 */
public abstract class BaseService {

	/**
	 * Set while an archived record is written back (DataRollBackService): the services then
	 * restore the row without queuing the change. It is one flag for all services, and every new
	 * service clears it, so it holds only for the service that set it.
	 */
	public static boolean rollBackRecord = false;

	/** Why the last request failed; null when nothing failed. */
	public ServiceError error;

	public BaseService() {
		rollBackRecord = false;
	}

	public abstract ArrayList<Object> runRequest(QueryArgs queryArgs);

	/** The record's parameters, as stored in QUE_PARAMETERS. */
	public abstract String getParamAndValuesKey(Object model);

	/** The record's key columns and values, as stored in QUE_TABLEKEY. */
	public abstract String getTableParamAndValuesKey(Object model);

	/** Parameters of a GetModel request that reads the record back. */
	public abstract QueryParameters getWebQueryParameters(Object model);

	/**
	 * Queues a local change of one record. An add already queued for the record (same model and
	 * table key) keeps its row and place and takes the new parameters, so the server gets one add
	 * with the latest local state. A change or delete is appended as a new row, the newest QUE_ID:
	 * a work order sends each status change in its own row, and WorkOrderService files the
	 * e-record of the change under MAX(QUE_ID). The backup DataRollBackService took just before
	 * the change (RBK_QUEID still null) is tied to the row, so it goes when the row is uploaded.
	 */
	public void updateQueue(String model, String tableKey, DMLType dmlType, String paramKey) {
		DBManager db = new DBManager();
		String queId = null;
		// The lookup compares the exact key text, so an add queued under a key written differently
		// is not merged and a second add row is inserted.
		if (dmlType == DMLType.DMLTypeAdd) {
			GridData queued = db.getData("R5QUEUE", "QUE_TABLENAME = ? AND QUE_TABLEKEY = ? AND QUE_DMLFLAG = 'A'",
					new String[] {model, tableKey});
			if (queued.fieldValues.size() > 0) {
				queId = queued.getFieldAsString("QUE_ID", 0);
				// If several add rows matched, only the first is updated.
				db.executeNonQuery("UPDATE R5QUEUE SET QUE_PARAMETERS = ? WHERE QUE_ID = ?", new Object[] {paramKey, queId});
			}
		}
		// Example: a modify of record K while its add is still queued inserts a new row, so the
		// server receives the add, then the modify.
		if (queId == null) {
			db.executeNonQuery("INSERT INTO R5QUEUE (QUE_TABLENAME, QUE_TABLEKEY, QUE_PARAMETERS, QUE_DMLFLAG, QUE_SKIPFLAG) "
					+ "VALUES (?, ?, ?, ?, 'N')", new Object[] {model, tableKey, paramKey, dmlType.queueFlag});
			// Reads the highest id, which is this insert's row only while no other insert runs
			// between the two statements.
			queId = db.queryScalar("SELECT MAX(QUE_ID) FROM R5QUEUE");
		}
		// Ties every untied backup, not only this record's, to the row.
		db.executeNonQuery("UPDATE R5ROLLBACKDATA SET RBK_QUEID = ? WHERE RBK_QUEID IS NULL", new Object[] {queId});
	}

	/**
	 * SQL condition on R5QUEUE: the row's key holds the code as a whole name=value value, or as
	 * the part before a #, so codes that merely contain it do not match.
	 */
	public static String queueKeyHolds(String code) {
		// String.format turns %% into single SQL wildcards and puts the code in both places;
		// appending '^' makes the end of the key act like a following '^'. Example: code 10
		// matches 'A=10' and 'A=10#1', but not 'A=100' or 'A=210'.
		return String.format("(QUE_TABLEKEY || '^' LIKE '%%=%1$s^%%' OR QUE_TABLEKEY LIKE '%%=%1$s#%%')", code);
	}

	/** Drops every queued change of one record, with the backups tied to those rows. */
	public void deleteQueue(String model, String tableKey) {
		DBManager db = new DBManager();
		Object[] key = {model, tableKey};
		// Backups go first because their subquery needs the queue rows; after the queue delete it
		// would find none, and the backups would stay.
		db.executeNonQuery("DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID IN "
				+ "(SELECT QUE_ID FROM R5QUEUE WHERE QUE_TABLENAME = ? AND QUE_TABLEKEY = ?)", key);
		db.executeNonQuery("DELETE FROM R5QUEUE WHERE QUE_TABLENAME = ? AND QUE_TABLEKEY = ?", key);
	}

	/** Like deleteQueue, and also drops the upload errors logged for the record. */
	public void deleteQueueandErrorLog(String model, String tableKey) {
		// Matched on the same model and key text as the queue rows.
		new DBManager().executeNonQuery("DELETE FROM R5ERRORLOG WHERE ERL_TABLENAME = ? AND ERL_TABLEKEY = ?",
				new Object[] {model, tableKey});
		deleteQueue(model, tableKey);
	}
}
