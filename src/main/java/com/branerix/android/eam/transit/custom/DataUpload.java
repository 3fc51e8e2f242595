/*
 * Uploads locally queued record changes to the server one queue row at a time, moving to the next
 * row only when the current row's asynchronous response arrives. uploadData clears skip flags and
 * the error log, takes the pending count and loads the first row. processCurrentQueueItem then
 * reads the local record through _webQuery in disconnected mode. For modify and delete rows,
 * QueryOnComplete next fetches the server copy, either through _webQuery or through a controller
 * whose observer callback re-enters QueryOnComplete, and then sends the add, update or remove.
 * Success deletes the row and its rollback data, while failure marks it skipped and logs an error;
 * both paths call processNextTransaction, which loops until no unskipped row remains.
 */
package com.branerix.android.eam.transit.custom;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTCHECKLISTS;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5INSPECTIONTASKS;
import com.branerix.android.eam.common.model.R5MATLPARTS;
import com.branerix.android.eam.common.model.R5STOCKTAKELINES;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.queries.services.DMLType;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.service.UploadHelper;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.controller.CheckListDataController;
import com.branerix.android.eam.transit.controller.DocumentsDataController;
import com.branerix.android.eam.transit.controller.EnhancedCheckListDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PhysicalInventoryDataController;

import java.util.ArrayList;
import java.util.HashMap;

public class DataUpload implements QueryEventHandler {

	/**
	 * Single query for the current item; its connectionMode also tells QueryOnComplete whether a
	 * get-model response is the local copy (disconnected) or the server copy (connected).
	 */
	Query _webQuery;
	/**
	 * Map built by getNextQueueItem with keys QUE_ID, QUE_TABLENAME, QUE_TABLEKEY, QUE_DMLTYPE and
	 * QUE_PARAMETERS; null once no unskipped row is left.
	 */
	HashMap<String, String> _currentQueueItem;
	CheckListDataController _checklistDataController;
	PhysicalInventoryDataController _physicalInventoryDataController;
	/**
	 * Server copy of the current record, or the local copy itself for entities that skip the
	 * server fetch.
	 */
	RecordData _connectedObject;
	/**
	 * Local copy of the current record after UploadHelper.processRequest; this is the object that
	 * gets sent.
	 */
	RecordData _disconnectedObject;
	DocumentsDataController _docDataController;
	/**
	 * Pending count taken when the run starts; progress is measured against it.
	 */
	int _totalRecords;
	EnhancedCheckListDataController _enhancedChecklistDataController;
	User _login;
	/**
	 * Allows exactly one success replay of an R5IRPLANPARTS failure per queue item; reset in
	 * processCurrentQueueItem.
	 */
	boolean _failureReplayed;
	public Object init() {
		return null;
	}

	/**
	 * Returns the unskipped row with the lowest QUE_ID, or null when there is none, so items
	 * upload in queue order.
	 */
	public HashMap<String, String> getNextQueueItem() {
		DBManager dbManager = new DBManager();
		String sql = "select * from r5queue where que_skipflag = 'N' ORDER BY QUE_ID limit 1";
		GridData result = dbManager.getData(sql);
		HashMap<String, String> QueueItem = null;
		if (result.fieldValues.size() > 0) {
			QueueItem = new HashMap<String, String>();
			QueueItem.put("QUE_ID", result.getFieldAsString("QUE_ID", 0));
			QueueItem.put("QUE_TABLENAME",
					result.getFieldAsString("QUE_TABLENAME", 0));
			QueueItem.put("QUE_TABLEKEY",
					result.getFieldAsString("QUE_TABLEKEY", 0));
			// QUE_DMLTYPE
			if (result.getFieldAsString("QUE_TABLENAME", 0).equals(
					"R5CONFIGSETTINGS")) {
				QueueItem.put("QUE_DMLTYPE", "A");
			} else if (result.getFieldAsString("QUE_TABLENAME", 0).equals(
					"R5INSPECTIONTASKS")) {
				QueueItem.put("QUE_DMLTYPE", "M");
			} else {
				QueueItem.put("QUE_DMLTYPE",
						result.getFieldAsString("QUE_DMLFLAG", 0));
			}

			// Appends the queue id as one more parameter, e.g. stored parameters "WO=100^ACT=10"
			// with QUE_ID 7 become "WO=100^ACT=10^QUEID=7".
			String parameters = String.format("%s^QUEID=%s",
					result.getFieldAsString("QUE_PARAMETERS", 0),
					result.getFieldAsString("QUE_ID", 0));
			QueueItem.put("QUE_PARAMETERS", parameters);
		}
		return QueueItem;
	}

	/**
	 * Requires _currentQueueItem to be set.
	 */
	public void deleteCurrentQueueItem() {
		log(String.format("Delete queue item: %s",
				_currentQueueItem.get("QUE_ID")));
		DBManager dbManager = new DBManager();
		String sql = String.format("DELETE FROM R5QUEUE WHERE QUE_ID = %s",
				_currentQueueItem.get("QUE_ID"));
		dbManager.executeNonQuery(sql);
	}

	// #region Process Queue Items

	/**
	 * Upload data to server
	 */
	public void uploadData(boolean newOnly) {
		log("Upload data started");
		// Clearing every skip flag first means rows that failed in an earlier run are tried again,
		// and their old error log entries are cleared to match.
		resetQueueItems();
		// Captured before any item is processed, so notifyProgress can report how many have gone
		// since.
		_totalRecords = UploadHelper.getUploadCount();
		_currentQueueItem = getNextQueueItem();
		if (_currentQueueItem != null) {
			processCurrentQueueItem();
		} else {
			// nothing queued: report completion right away
			log("Upload data completed");
			if (delegate != null)
				delegate.dataUploadOnComplete(true);
		}
	}

	public void resetQueueItems() {
		log("Reset Queue Items for upload");
		String sqlUpdate = "update r5queue set que_skipflag = 'N'";
		DBManager dbQuery = new DBManager();
		dbQuery.executeNonQuery(sqlUpdate);

		dbQuery.executeNonQuery("DELETE FROM R5ERRORLOG");// reset this too.
	}

	public void processCurrentQueueItem() {
		String tableName = _currentQueueItem.get("QUE_TABLENAME");
		String parametersString = _currentQueueItem.get("QUE_PARAMETERS");
		log(String.format("Process current queue item. Table:%s Parms: %s",
				tableName, parametersString));
		// A new Query per item in disconnected mode, so getModel reads the local record; the
		// answer comes back through QueryOnComplete.
		_failureReplayed = false;
		_webQuery = new Query();
		_webQuery.delegate = this;
		_webQuery.connectionMode = ConnectionMode.DisconnectedMode;
		_webQuery.getModel(tableName, parseParameters(parametersString));
	}

	/**
	 * Precondition: _disconnectedObject is loaded and, for modify and delete, _connectedObject is
	 * non-null, which QueryOnComplete checks before calling here.
	 */
	public void uploadObject() {
		log("Upload transaction to server");
		String tableName = _currentQueueItem.get("QUE_TABLENAME");
		if (_currentQueueItem.get("QUE_DMLTYPE").equals("A")) {
			// add
			if (tableName.equals("R5DOCUMENTS")) {
				uploadDocument((R5DOCUMENTS) _disconnectedObject);
			} else {
				_webQuery.connectionMode = ConnectionMode.ConnectedMode;
				_webQuery.addModel(_disconnectedObject);
			}
		} else if (_currentQueueItem.get("QUE_DMLTYPE").equals("D")) {
			// Delete
			_webQuery.connectionMode = ConnectionMode.ConnectedMode;
			Logger.log("Delete service : ", "Delete Service" + _connectedObject.xmldata);
			// Copying the server record's xmldata and syncPath onto the local record makes the
			// request carry the server's version of the record.
			if (_connectedObject.xmldata != null) {
				_disconnectedObject.xmldata = _connectedObject.xmldata;
				_disconnectedObject.syncPath = _connectedObject.syncPath;
			}
			_webQuery.removeModel(_disconnectedObject);
		} else {
			// update
			_webQuery.connectionMode = ConnectionMode.ConnectedMode;

			if (_connectedObject.xmldata != null) {
				_disconnectedObject.xmldata = _connectedObject.xmldata;
				_disconnectedObject.syncPath = _connectedObject.syncPath;
			}
			// Material parts also need the server's record id before updating.
			if (tableName.equals("R5MATLPARTS")) {
				((R5MATLPARTS) _disconnectedObject).MLP_RECORDID = ((R5MATLPARTS) _connectedObject).MLP_RECORDID;
			}
			_webQuery.updateModel(_disconnectedObject);
		}
	}

	/**
	 * Splits on '^' into pairs and each pair on '=', e.g. "A=1^B=2" gives A to 1 and B to 2. A
	 * pair without '=' or a null string throws inside the try, so the method returns null rather
	 * than a partial set.
	 */
	public QueryParameters parseParameters(String parameterString) {
		QueryParameters parameters;
		try {
			parameters = new QueryParameters();
			String[] parametersArray = parameterString.split("\\^");
			for (String parameterString2 : parametersArray) {
				String[] parameterArray = parameterString2.split("=");
				parameters.addField(parameterArray[0], parameterArray[1]);
			}
		} catch (Exception e) {
			parameters = null;
		}
		return parameters;
	}

	// #endregion

	// #region Upload document

	public void uploadDocument(R5DOCUMENTS document) {
		log("Upload document transaction to server");
		// Created lazily and reused; the observer is set again each time because stopSync clears
		// it.
		if (_docDataController == null) {
			_docDataController = new DocumentsDataController();
		}
		_docDataController.observer = this;
		_docDataController.mRecordValue = document;
		_docDataController.updateDocument2();
	}

	// #endregion

	// #region Observer methods

	/**
	 * Add document association successful
	 */
	public void AddDocumentAssociation(NotificationData Data) {
		log("Add document association transaction successful");
		// Builds a one-row DOC_CODE response; with no get-model request type set, QueryOnComplete
		// handles it as a completed save.
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("DOC_CODE", _docDataController.mRecordValue.DOC_CODE);
		ArrayList<Object> array = new ArrayList<Object>();
		array.add(dict);
		QueryResponse response = new QueryResponse();
		response.data = array;
		response.entityName = "R5DOCUMENTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		QueryOnComplete(response);
	}

	public void GetCheckBoxList(NotificationData Data) {
		log("Checklist get transaction successful");
		// Wraps the checklist controller's RECORDS as a get-model success. _webQuery was already
		// switched to connected mode, so QueryOnComplete treats the first record as the server
		// copy; an empty list throws there and becomes a failure.
		QueryResponse response = new QueryResponse();
		ArrayList<Object> array = (ArrayList<Object>) Data.userInfo
				.get("RECORDS");
		response.data = array;
		response.entityName = "R5INSPECTIONTASKS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}

	public void ShowCheckListItems(NotificationData Data) {
		log("Checklist get transaction successful");
		// Same wrapping as GetCheckBoxList, for R5ACTCHECKLISTS records.
		QueryResponse response = new QueryResponse();
		ArrayList<Object> array = (ArrayList<Object>) Data.userInfo
				.get("RECORDS");
		response.data = array;
		response.entityName = "R5ACTCHECKLISTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}
	
	public void GetPhysicalInventoryUpdateCount(NotificationData Data) {
		log("Checklist get transaction successful");
		// No server record is returned here. The local record is stamped with the new update count
		// and passed back as the server copy, so _connectedObject becomes the same instance and
		// the update carries that count.
		QueryResponse response = new QueryResponse();
		String updateCount = (String) Data.userInfo
				.get("UPDATECOUNT");
		((R5STOCKTAKELINES) _disconnectedObject).STL_UPDATECOUNT = updateCount;
		ArrayList<Object> array = new ArrayList<Object>();
		array.add(_disconnectedObject);
		response.data = array;
		response.entityName = "R5STOCKTAKELINES";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}	

	public void GetCheckListSuccess(NotificationData Data) {
		log("Checklist get transaction successful");
		// Same wrapping as ShowCheckListItems, for R5ACTCHECKLISTS records.
		QueryResponse response = new QueryResponse();
		ArrayList<Object> array = (ArrayList<Object>) Data.userInfo
				.get("RECORDS");
		response.data = array;
		response.entityName = "R5ACTCHECKLISTS";
		response.responseType = QueryResponseType.QueryResponseTypeSuccess;
		response.requestType = QueryRequestType.QueryRequestTypeGetModel;
		QueryOnComplete(response);
	}
	
	
	public void Failure(NotificationData Data) {
		// Turns a controller failure into a failure response for the current queue table, using
		// the userInfo map as data and its "fault" entry as the message, so HandleFailure skips
		// and logs the row.
		QueryResponse response = new QueryResponse();
		ArrayList<Object> array = new ArrayList<Object>();
		array.add(Data.userInfo);
		response.data = array;
		response.fault = (String) Data.userInfo.get("fault");
		response.entityName = _currentQueueItem.get("QUE_TABLENAME");
		response.responseType = QueryResponseType.QueryResponseTypeFailure;
		QueryOnComplete(response);
	}

	/**
	 * Clearing the delegate and the controller observers drops later callbacks from the request in
	 * flight.
	 */
	public void stopSync() {
		// After this, QueryOnComplete must not run until uploadData has built a new _webQuery,
		// because it reads _webQuery.connectionMode.
		if (_webQuery != null) {
			_webQuery.delegate = null;
			_webQuery = null;
		}
		if (_checklistDataController != null)
			_checklistDataController.observer = null;
		if (_enhancedChecklistDataController != null)
			_enhancedChecklistDataController.observer = null;
		if (_physicalInventoryDataController != null)
			_physicalInventoryDataController.observer = null;
		if (_docDataController != null)
			_docDataController.observer = null;
	}

	// #endregion

	// #region Entity on complete

	@Override
	public void QueryOnComplete(QueryResponse response) {
		// Get-model responses are split by the query's mode into local and server copies; any
		// other request type counts as a finished save. Any exception, such as a bad cast, empty
		// data or null parameters, is turned into a failure, so the queue keeps moving.
		try {
			if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
				// web query success
				if (response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
					log(String
							.format("Web query success with models: %s ",
									response.entityName));
					// get model success
					if (_webQuery.connectionMode == ConnectionMode.DisconnectedMode) {
						// get model local
						_disconnectedObject = (RecordData) response.data.get(0);
						// Local pass: processRequest may replace the record, and its result
						// becomes the object to send.
						_disconnectedObject = (RecordData) UploadHelper
								.processRequest(response.entityName,
										_disconnectedObject);
						// These entities upload the local record without fetching from the server;
						// setting the connected copy lets the non-null check below pass on this
						// same pass.
						if (response.entityName
								.equals("R5ASSETINVENTORYRESULTS")
								|| response.entityName
										.equals("R5CHECKLISTPERFORM")
								|| response.entityName
										.equals("R5CHECKLISTREVIEW")
								|| response.entityName
										.equals("R5CHECKLISTCREATEWO"))
						{

							_connectedObject = _disconnectedObject; // use the
																	// local
																	// record
																	// instead
																	// of
																	// fetching
																	// it from
																	// the
																	// server
						} else {
							// if action is MODIFY, get record from server
							if (_currentQueueItem.get("QUE_DMLTYPE").equals(
									"M")) {
								// Get record from server
								if (response.entityName
										.equals("R5INSPECTIONTASKS")) {
									// The mode is switched before the controller call so that,
									// when its callback re-enters QueryOnComplete, the mode check
									// routes the records to the server-copy branch.
									_webQuery.connectionMode = ConnectionMode.ConnectedMode;
									_checklistDataController = new CheckListDataController();
									_checklistDataController.observer = this;
									_checklistDataController
											.getInspectionTasksForWorkOrder(parseParameters(_currentQueueItem
													.get("QUE_PARAMETERS")));
								} 
								else if (response.entityName
										.equals("R5ACTCHECKLISTS")) {
									_webQuery.connectionMode = ConnectionMode.ConnectedMode;
									_enhancedChecklistDataController = new EnhancedCheckListDataController();
									_enhancedChecklistDataController.observer = this;
									_enhancedChecklistDataController
											.getCheckListWithParametes(parseParameters(_currentQueueItem.get("QUE_PARAMETERS")));
								} 
								else if (response.entityName
										.equals("R5STOCKTAKELINES")) {
									_webQuery.connectionMode = ConnectionMode.ConnectedMode;
									_physicalInventoryDataController = new PhysicalInventoryDataController();
									_physicalInventoryDataController.observer = this;
									_physicalInventoryDataController
											.getPhysicalInventoryResults(parseParameters(_currentQueueItem
													.get("QUE_PARAMETERS")));
								}
								else {
									_webQuery.connectionMode = ConnectionMode.ConnectedMode;
									_webQuery
											.getModel(
													response.entityName,
													parseParameters(_currentQueueItem
															.get("QUE_PARAMETERS")));
								}
							} else if (_currentQueueItem.get("QUE_DMLTYPE")
									.equals("D")) {
								// Get record from server
								_webQuery.connectionMode = ConnectionMode.ConnectedMode;
								// A delete also needs the server copy, for its xmldata and
								// syncPath.
								_webQuery.getModel(response.entityName,
										parseParameters(_currentQueueItem
												.get("QUE_PARAMETERS")));
							}
						}
					} else {
						// get model server
						_connectedObject = (RecordData) response.data.get(0);
						// Server pass: server-side keys are copied onto the local record, which
						// keeps its edited values, e.g. checklist code and record id for
						// inspection tasks, or transaction and line for stocktake lines.
						if (response.entityName.equals("R5INSPECTIONTASKS")) {
							R5INSPECTIONTASKS inspectionTasksConnected = (R5INSPECTIONTASKS) _connectedObject;
							R5INSPECTIONTASKS inspectionTasksDisconnected = (R5INSPECTIONTASKS) _disconnectedObject;
							inspectionTasksDisconnected.ITK_CHECKLISTCODE = inspectionTasksConnected.ITK_CHECKLISTCODE;
							inspectionTasksDisconnected.ITK_RECORDID = inspectionTasksConnected.ITK_RECORDID;
						} 
						else if (response.entityName.equals("R5ACTCHECKLISTS")){
							R5ACTCHECKLISTS inspectionTasksConnected = (R5ACTCHECKLISTS) _connectedObject;
							R5ACTCHECKLISTS inspectionTasksDisconnected = (R5ACTCHECKLISTS) _disconnectedObject;
							inspectionTasksDisconnected.ACK_CODE = inspectionTasksConnected.ACK_CODE;
							inspectionTasksDisconnected.ACK_RECORDID = inspectionTasksConnected.ACK_RECORDID;
						}
						else if (response.entityName.equals("R5STOCKTAKELINES")){
							R5STOCKTAKELINES stockTakeLinesConnected = (R5STOCKTAKELINES) _connectedObject;
							R5STOCKTAKELINES stockTakeLinesDisconnected = (R5STOCKTAKELINES) _disconnectedObject;
							stockTakeLinesDisconnected.STL_TRANS = stockTakeLinesConnected.STL_TRANS;
							stockTakeLinesDisconnected.STL_LINE = stockTakeLinesConnected.STL_LINE;
						}
						
					}

					// Modify and delete wait for both copies. On the local pass _connectedObject
					// is normally still null, so nothing is sent; the server fetch's response
					// comes back here with both set and triggers the upload. Adds, and any other
					// flag, upload at once.
					if (_currentQueueItem.get("QUE_DMLTYPE").equals("M")) {
						if (_connectedObject != null && _disconnectedObject != null) {
							uploadObject();
						}
					} else if (_currentQueueItem.get("QUE_DMLTYPE").equals("D")) {
						if (_connectedObject != null && _disconnectedObject != null) {
							uploadObject();
						}
					} else {
						uploadObject();
					}

				} else {
					// save else rollback query success
					log(String.format("Web query success with data: %s ",
							response.entityName));
					// Maps the queue flag back to a DML type: "M" gives modified, "D" gives
					// delete, and anything else counts as add.
					DMLType dmlType = DMLType.DMLTypeAdd;
					if (_currentQueueItem.get("QUE_DMLTYPE").equals("M")) {
						dmlType = DMLType.DMLTypeModfied;
					} else if (_currentQueueItem.get("QUE_DMLTYPE").equals("D")) {
						dmlType = DMLType.DMLTypeDelete;
					}
					QueryParameters parameters = parseParameters(_currentQueueItem
							.get("QUE_PARAMETERS"));
					QueryParameters tableKeys = parseParameters(_currentQueueItem
							.get("QUE_TABLEKEY"));
					// process response here.
					UploadHelper.processResponse(response.data,
							response.entityName, dmlType, parameters, tableKeys);
					// delete from Queue and Archiver
					String queID = _currentQueueItem.get("QUE_ID");
					// The queue row and its rollback data are deleted only after processResponse
					// returns; if it throws, the row is kept and goes through HandleFailure.
					String sqlQueueDelete = String
							.format("DELETE FROM R5QUEUE WHERE QUE_ID = '%s'",
									queID);
					String sqlArchiverDelete = String
							.format("DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID = '%s'",
									queID);
					DBManager dbQuery = new DBManager();
					dbQuery.executeNonQuery(sqlQueueDelete);
					dbQuery.executeNonQuery(sqlArchiverDelete);

					processNextTransaction();
				}
			} else {
				// web query failure
				HandleFailure(response);
			}

		} catch (Exception exception) {
			// catch all
			Logger.printStackTrace(exception);
			// Rewritten as a failure so HandleFailure records the exception message.
			response.responseType = QueryResponseType.QueryResponseTypeFailure;
			response.fault = exception.getLocalizedMessage();
			HandleFailure(response);
		}
	}

	/**
	 * Handle web service failure for currently running transaction
	 * 
	 * @param response
	 */
	private void HandleFailure(QueryResponse response) {
		log(String.format("Web query failed for entity: %s ",
				response.entityName));
		// One replay for parts: the failure is rewritten as a success carrying the local record
		// and re-enters QueryOnComplete with its original request type. The flag stops a second
		// failure from looping.
		if (response.entityName.equals("R5IRPLANPARTS") && !_failureReplayed) {
			log("Work around for parts entity");
			_failureReplayed = true;
			ArrayList<Object> array = new ArrayList<Object>();
			array.add(_disconnectedObject);
			response.data = array;
			response.responseType = QueryResponseType.QueryResponseTypeSuccess;
			QueryOnComplete(response);
		} else {
			String queID = _currentQueueItem.get("QUE_ID");
			String tableName = _currentQueueItem.get("QUE_TABLENAME");
			String tablekey = _currentQueueItem.get("QUE_TABLEKEY");
			String parameters = _currentQueueItem.get("QUE_PARAMETERS");

			// Every type other than "A", delete included, is reported as modified.
			DMLType type = _currentQueueItem.get("QUE_DMLTYPE").equals("A") ? DMLType.DMLTypeAdd
					: DMLType.DMLTypeModfied;
			DBManager dbQuery = new DBManager();
			// set skipflag
			String sqlSkip = String
					.format("UPDATE R5QUEUE SET QUE_SKIPFLAG = 'Y' WHERE QUE_ID = '%s'",
							queID);
			String sqlErrorLogDelete = String
					.format("DELETE FROM R5ERRORLOG  WHERE ERL_TABLEKEY = '%s' AND ERL_TABLENAME = '%s'",
							tablekey, tableName);
			String sqlErrorLogInsert = String
					.format("INSERT INTO R5ERRORLOG (ERL_TABLENAME, ERL_TABLEKEY, ERL_DESCRIPTION, ERL_QUEUEID, ERL_PARAMETERS) VALUES ('%s','%s',%s, %s, '%s')",
							tableName, tablekey,
							dbQuery.sqlSafe(response.fault), queID, parameters);

			dbQuery.executeNonQuery(sqlSkip);
			dbQuery.executeNonQuery(sqlErrorLogDelete);
			dbQuery.executeNonQuery(sqlErrorLogInsert);

			QueryParameters queryParameters = parseParameters(_currentQueueItem
					.get("QUE_PARAMETERS"));
			UploadHelper.processFailedResponse(response.data,
					response.entityName, type, queryParameters);
			// Failure still advances, so one bad row does not block the rest of the queue.
			processNextTransaction();
		}
	}

	// #endregion

	// #region Proccess next transaction

	/**
	 * Notify observer of current progress
	 */
	public void notifyProgress() {
		if (delegate != null) {
			// For example, with 10 pending at start and 7 still counted now, progress is 3.
			int progress = _totalRecords - UploadHelper.getUploadCount();
			delegate.dataUploadProgress(progress);
		}
	}

	public void processNextTransaction() {
		notifyProgress();
		// Clearing both copies keeps the non-null check in QueryOnComplete from reusing the
		// previous item's records.
		_disconnectedObject = null;
		_connectedObject = null;
		_currentQueueItem = getNextQueueItem();
		if (_currentQueueItem != null) {
			processCurrentQueueItem();
		} else {
			log("Upload data completed");
			if (delegate != null)
				delegate.dataUploadOnComplete(true);
		}
	}

	// #endregion

	// #region Delegates
	public interface DataUploadEventHandler {
		/**
		 * Receives the number of items gone from UploadHelper's count since the run started.
		 */
		void dataUploadProgress(int progress);

		/**
		 * Called with true here once no unskipped row remains, even when some items were skipped
		 * as failures.
		 */
		void dataUploadOnComplete(boolean success);
	}

	/**
	 * Optional; every call is guarded by a null check.
	 */
	public DataUploadEventHandler delegate;

	private void log(String msg) {
		Logger.log("Data Upload", msg);
	}
	// #endregion
}
