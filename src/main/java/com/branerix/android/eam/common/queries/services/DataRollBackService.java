/*
 * Saves a serialized snapshot of a record into R5ROLLBACKDATA and later restores it by syncing
 * that snapshot back through the record's own service. runBackUpForService checks the local row's
 * DMLTYPE, except for the two checklist models, which skip that check. It then re-reads the
 * current record with a GetModel request, removes snapshot rows whose RBK_QUEID is null, and
 * inserts the serialized bytes. rollbackObject finds a snapshot by model name, parameter key and
 * table key, deserializes it, marks the service as rolling back, sends a Sync request and deletes
 * the snapshot once that request returns a list. Both methods print and swallow exceptions, so
 * callers only see the return value (or nothing).
 */
package com.branerix.android.eam.common.queries.services;

import android.util.Log;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;

public class DataRollBackService {
	
	/**
	 * A single DBManager that both methods use for every local query and statement.
	 */
	private DBManager mDBQuery = new DBManager();
	
	public void runBackUpForService(BaseService service, RecordData object){
		
		try{
			
			String modelName = object.getClass().getSimpleName();
			// The table name comes from the model's simple class name, so an R5EVENTS object maps
			// to the "R5EVENTS" table checked just below.
			String tableName = GenericUtility.getTableNameForModel(modelName);
			// These two keys are stored with the snapshot, and rollbackObject later rebuilds them
			// from its own object to find it, so both calls must produce equal strings.
			String tableKeys = service.getTableParamAndValuesKey(object);
			String paramString = service.getParamAndValuesKey(object);
			
			String queryDMLType = "";
			
			if(tableName.equals("R5EVENTS")){
							
				R5EVENTS event = (R5EVENTS)object;
				// Events are looked up by EVT_CODE rather than through the generic key-based WHERE
				// clause built for other tables.
				queryDMLType = "SELECT DMLTYPE FROM R5EVENTS WHERE EVT_CODE = " + mDBQuery.sqlSafe(event.EVT_CODE);
				
			} else if (modelName.equals("R5CHECKLISTPERFORM") || modelName.equals("R5CHECKLISTREVIEW")){
				
				// skip the dmltype query, directly query the record and back it up
				
				QueryArgs queryArgs = new QueryArgs();
		        // A GetModel request fetches the record as it currently stands, so the snapshot
		        // holds the values from before the caller's pending change.
		        queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
		        queryArgs.requestName = modelName;
		        queryArgs.parameters = service.getWebQueryParameters(object);

		        ArrayList<Object> records = service.runRequest(queryArgs);
		        
		        // When the service returns no record, nothing is stored and the method still
		        // returns without checking DMLTYPE.
		        if(records.size() > 0){
		        
		        	//clear all data with no queue id
		        	String deleteNullQueIdRecords = "DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID IS NULL";
		        	mDBQuery.executeNonQuery(deleteNullQueIdRecords);
		        	
		        	// Only the first returned record is backed up.
		        	RecordData record = (RecordData) records.get(0);
		        	
		        	byte[] recordBytes = null;
		        	try {
		        		// A serialization failure is printed and leaves recordBytes null, which
		        		// skips the insert below.
		        		recordBytes = GenericUtility.serializeObjectForRollback(record);
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        	}
		        	
		        	if(recordBytes != null){
		        	
		        		//save the data
		        		Object[] bindArgs = new Object[] {tableName, modelName, paramString, tableKeys, recordBytes};
		        		// Values go in as bind arguments, with the raw bytes stored in RBK_DATA;
		        		// RBK_QUEID is not set by this insert.
		        		mDBQuery.executeNonQuery("INSERT INTO R5ROLLBACKDATA (RBK_TABLENAME, " 
		        				+ "RBK_MODELNAME, RBK_PARAMETERS, RBK_TABLEKEY, RBK_DATA) values (?, ?, ?, ?, ?)", 
		        				bindArgs);
		        	}
		        }
		        		        
		        // Returning here keeps the checklist models out of the DMLTYPE lookup that
		        // follows.
		        return;
				
			} else if (!GenericUtility.isStringBlank(tableName)){
				queryDMLType = "SELECT DMLTYPE FROM " + tableName + " WHERE " + GenericUtility.buildWhereCondition(tableKeys);
			}
			
			GridData dmlTypeResult = mDBQuery.getData(queryDMLType);
			
			// With no local row there is nothing to back up.
			if(dmlTypeResult.fieldValues.size() > 0){
				String dmlType = dmlTypeResult.getFieldAsString("DMLTYPE", 0);
				
				// A row with DMLTYPE "A" is not backed up, except in R5EVENTS, which is backed up
				// for any DMLTYPE; for example "U" on any table passes, while "A" on R5DOCUMENTS
				// is skipped.
				if(!"A".equals(dmlType) || tableName.equals("R5EVENTS")){
									
					QueryArgs queryArgs = new QueryArgs();
			        queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
			        queryArgs.requestName = modelName;
			        queryArgs.parameters = service.getWebQueryParameters(object);

			        ArrayList<Object> records = service.runRequest(queryArgs);
			        
			        if(records.size() > 0){
			        	
			        	//clear all data with no queue id
			        	String deleteNullQueIdRecords = "DELETE FROM R5ROLLBACKDATA WHERE RBK_QUEID IS NULL";
			        	mDBQuery.executeNonQuery(deleteNullQueIdRecords);
			        	
			        	RecordData record = (RecordData) records.get(0);
			        	
			        	byte[] recordBytes = null;
			        	try {
			        		recordBytes = GenericUtility.serializeObjectForRollback(record);
			        	} catch (Exception e) {
			        		e.printStackTrace();
			        	}
			        	
			        	if(recordBytes != null){
			        	
				        	//save the data
				        	Object[] bindArgs = new Object[] {tableName, modelName, paramString, tableKeys, recordBytes};
				        	mDBQuery.executeNonQuery("INSERT INTO R5ROLLBACKDATA (RBK_TABLENAME, " 
				        			+ "RBK_MODELNAME, RBK_PARAMETERS, RBK_TABLEKEY, RBK_DATA) values (?, ?, ?, ?, ?)", 
				        			bindArgs);
			        	}
			        }
				}
			}
			
		}catch(Exception ex){
			// Every failure, including casts and database errors, ends here, so callers cannot
			// tell whether a snapshot was written.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns a one-element list holding the restored object, or null when no snapshot matches,
	 * deserialization yields null, the Sync request returns null, or an exception occurs.
	 */
	public ArrayList<Object> rollbackObject(RecordData object, BaseService service){
		
		ArrayList<Object> returnedObject = null;
		
		try{
			
			String modelName = object.getClass().getSimpleName();
			String paramString = service.getParamAndValuesKey(object);
			String tableKey = service.getTableParamAndValuesKey(object);
						
			// The lookup matches on model name, parameter key and table key but not on table name.
			String queryArchivedObject = "SELECT RBK_DATA FROM R5ROLLBACKDATA " + 
					"WHERE RBK_MODELNAME = " + mDBQuery.sqlSafe(modelName) + " AND RBK_PARAMETERS = " + mDBQuery.sqlSafe(paramString) + " AND RBK_TABLEKEY = " + mDBQuery.sqlSafe(tableKey);
				
			GridData result = mDBQuery.getData(queryArchivedObject);
			
			if(result.fieldValues.size() > 0){
				
				byte[] objBytes = result.getFieldAsBlob("RBK_DATA", 0);
				RecordData archivedObject = GenericUtility.getObjectFromBytes(objBytes);
				
				if(archivedObject != null){
					// flag the service as rolling back before syncing the archived record
			        service.rollBackRecord = true;
			        
				    QueryArgs queryArgs = new QueryArgs();
				    queryArgs.requestType = QueryRequestType.QueryRequestTypeSync;
				    queryArgs.requestName = modelName;
				    // The archived object is both the model to sync and the source of the web
				    // query parameters.
				    queryArgs.model = archivedObject;
				    queryArgs.parameters = service.getWebQueryParameters(archivedObject);

				    ArrayList<Object> records = service.runRequest(queryArgs);
				    
				    // Any non-null list, even an empty one, counts as success and removes the
				    // snapshot.
				    if(records != null){
				    	//clear data
				    	String deleteArchivedObject = "DELETE FROM R5ROLLBACKDATA " + 
								"WHERE RBK_MODELNAME = " + mDBQuery.sqlSafe(modelName) + " AND RBK_PARAMETERS = " + mDBQuery.sqlSafe(paramString) + " AND RBK_TABLEKEY = " + mDBQuery.sqlSafe(tableKey);
						
				    	mDBQuery.executeNonQuery(deleteArchivedObject);
				    	returnedObject = new ArrayList<>();
				    	returnedObject.add(archivedObject);
				    	
				    }
				}				
			} else {
				// Logged as a warning with an empty tag; the method then returns null.
				Log.w("", "Archive is not found");
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return returnedObject;
	}
}
