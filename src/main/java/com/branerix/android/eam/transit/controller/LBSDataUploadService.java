package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.text.SimpleDateFormat;

/**
 * Service handles background updating of user locations back to the Server
 *
 */
public class LBSDataUploadService implements QueryEventHandler {
    
    private R5LBSDATA _currentRecord;
    
    // variable needed for singleton to work
    private static LBSDataUploadService mSharedInstance;
    
    // track number of records left to upload
    private static int _numberOfRecordsLeft;
    
    private static boolean _uploadInProgress;
    
    
    /**
     * Singleton access
     * @return LBSDataUploadService
     */
    public static LBSDataUploadService sharedInstance()
    {
        // The counters are reset only when the first instance is created.
        if (mSharedInstance == null)
        {
            mSharedInstance = new LBSDataUploadService();
            _numberOfRecordsLeft = 0;
            _uploadInProgress = false;
        }
        return mSharedInstance;
    }
    
    
    /**
     * Constructor
     */
    private LBSDataUploadService()
    {
        
    }
    
    
    /**
     * Called to trigger the upload of locally stored user location records to the Server
     */
    public void startLBSDataUploadProcess()
    {
        // A second call while an upload is running does nothing, so only one upload chain runs at
        // a time.
        if (_uploadInProgress == false)
        {
            String syncStarted;
            
            // get sync default pref's
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
            {
                syncStarted = GenericUtility.getAppSetting("SYNSTDISC");
            }
            else
            {
                syncStarted = GenericUtility.getAppSetting("SYNSTCONN");
            }
            
            // only start the sync process if it is set to 'Active'
            if (syncStarted.equals("0") == false)
            {
                uploadRecord();
            }
        } 
    }
    
    
    /**
     * Recursive upload of records, one at a time.
     */
    private void uploadRecord()
    {
        // if there are currently no records that are being or to be uploaded, then proceed
        if (_numberOfRecordsLeft == 0)
        {
            _currentRecord = getLocalUserLocationRecord();
            
            // if there are no more records left then the process is complete
            if (_currentRecord == null)
            {
                _uploadInProgress = false;
                return;
            }
            
            // upload FIRST record found
            Query q = new Query();
            q.connectionMode = ConnectionMode.ConnectedMode;
            q.delegate = this;
            
            // update counts
            _numberOfRecordsLeft++; // set number of records left to upload
            _uploadInProgress = true; // set update flag 
            
            // send request
            q.addModel(_currentRecord);    
        }
    }
    
    
    /**
     * Retrieve on of local user location records
     * @return R5LBSDATA
     */
    private R5LBSDATA getLocalUserLocationRecord()
    {
        DBManager dbQuery = new DBManager();
        
        /*
         * Select ONLY records which DO NOT have the event value starting with '*',
         * oldest first.
         */
        String strSQL = "SELECT * FROM R5LBSDATA WHERE (LBS_EVENT IS NULL OR LBS_EVENT NOT LIKE '*%') ORDER BY LBS_DATE";
        
        GridData result = dbQuery.getData(strSQL);
        
        R5LBSDATA record = null;
        
        if (result.fieldValues.size() > 0)
        {
            record = new R5LBSDATA();
            record.LBS_USER = result.getFieldAsString("LBS_USER",0);
            record.LBS_CREATED_BY = result.getFieldAsString("LBS_CREATED_BY",0);
            record.LBS_DATE = result.getFieldAsDate("LBS_DATE",0);
            record.LBS_DEVICEID = result.getFieldAsString("LBS_DEVICEID",0);
            record.LBS_EMPLOYEE = "";
            record.LBS_EVENT = result.getFieldAsString("LBS_EVENT",0);
            
            // The text "null" or "(null)" read from the store is turned back into a real null
            // before the record is sent.
            if (record.LBS_EVENT.equals("null") || record.LBS_EVENT.equals("(null)"))
            {
                record.LBS_EVENT = null;
            }
            
            record.LBS_EVENT_ORG = result.getFieldAsString("LBS_EVENT_ORG",0);
            record.LBS_EVENT_START = result.getFieldAsDate("LBS_EVENT_START",0);
            record.LBS_EVENT_STOP = result.getFieldAsDate("LBS_EVENT_STOP",0);
            record.LBS_LATITUDE = result.getFieldAsNumber("LBS_LATITUDE",0);
            record.LBS_LONGITUDE = result.getFieldAsNumber("LBS_LONGITUDE",0);
            record.LBS_OBJECT = result.getFieldAsString("LBS_OBJECT",0);
            
            if (record.LBS_OBJECT.equals("null") || record.LBS_OBJECT.equals("(null)"))
            {
                record.LBS_OBJECT = null;
            }

            record.LBS_OBJECT_ORG = result.getFieldAsString("LBS_OBJECT_ORG",0);
        }
        return record;
    }
    
    
    /**
     * Deletes a record matching the one passed in, from the local data store
     * @param record - the record to delete
     */
    private Boolean deleteLocalUserLocation(R5LBSDATA record)
    {
        DBManager db = new DBManager();
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        
        // escape quotes so the user name stays inside the SQL literal
        String user = record.LBS_USER == null ? null : record.LBS_USER.replace("'", "''");
        // LBS_USER and LBS_DATE together identify the row. The date format must match how LBS_DATE
        // is stored, or no row is deleted.
        String strSQL = "DELETE FROM R5LBSDATA WHERE LBS_USER = '" + user + "' AND LBS_DATE  = '" + dt.format(record.LBS_DATE) + "'";

        try
        {
            db.executeNonQuery(strSQL);
        } 
        catch (Exception e) 
        { 
            // A failed delete ends the current upload pass; the same record is picked up and
            // uploaded again on the next pass.
            return false;
        }
        return true;
    }
    

    /**
     * Response handler for updates to Locations records on the server
     * @param response
     */
    @Override
    public void QueryOnComplete(QueryResponse response)
    {

        if(response.responseType==QueryResponseType.QueryResponseTypeSuccess)
        {
            
            if (response.requestType == QueryRequestType.QueryRequestTypeAdd)
            {
                // remove one count
                _numberOfRecordsLeft--;
                
                // Delete record from local storage
                if (_currentRecord != null) 
                {
                    // The row is deleted before the next one is chosen; otherwise
                    // getLocalUserLocationRecord would return the same row again.
                    if (!deleteLocalUserLocation(_currentRecord))
                    {
                        // stop this pass rather than select and upload the same row again
                        _uploadInProgress = false;
                        return;
                    }
                }
                
                // try uploading next record -- when this happens, there should be 0 records left (unless there is some error in the process)
                uploadRecord(); // this will check the record count and upload another record
            }
        }
        else // Failed
        {
            
            // null check
            if (response != null && response.fault != null)
            {
                // remove one count
                _numberOfRecordsLeft--;
                
                // set upload mode to FALSE
                _uploadInProgress = false; 
            }
        }    
    }
}
