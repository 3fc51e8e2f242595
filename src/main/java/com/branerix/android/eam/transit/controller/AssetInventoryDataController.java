/*
 * Loads the asset inventory data for its screen: the list of inventory sessions and one session's
 * result rows. It also saves or deletes the active result record and turns every query callback
 * into a notification. Each request method creates a Query, makes this controller its delegate and
 * usually shows a progress indicator; QueryOnComplete then routes the response by its type,
 * request type and entity name. mRecordValue is the shared current record: setModel fills it from
 * a grid row before syncAssetInventoryResult or deleteAssetInventoryResult use it, and a
 * result-list response replaces it with a blank record. The session parameters that
 * setr5assetInvParamModel stores in the session singleton are read back during sync and when
 * result rows are filtered.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYPARAMS;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYRESULTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.queries.services.AssetInventoryConnectedModeService;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.FilterJoinerType;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameterOperatorType;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.AssetInventoryActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetInventoryDataController extends EAMBaseController implements QueryEventHandler {
    
    /**
     * Kinds of message passed to notify, so listeners can tell which response or outcome they are
     * receiving.
     */
    public static enum NotificationType {
        AddSessionResultList,
        ShowSessionList,
        ShowSessionResultList,
        UpdateSessionResultList,
        RollBackSessionResultList,
        DeleteSessionResult,
        Failure
    }
    
    // This is the value for the current active asset
    public R5ASSETINVENTORYRESULTS mRecordValue = null;
    
    /**
     * Tags the controller with the asset inventory function type held by the base controller.
     */
    public AssetInventoryDataController() {
        mFunctionType = FunctionType.ASSETINVENTORY;
    }
    
    @Override
    public RecordData getRecordData() {
        // Returns the shared current record: null until a result list loads or setModel runs, and
        // blank right after a result list arrives.
        return this.mRecordValue;
    }
    
    public void getSessions() {
        // QueryOnComplete hides this indicator first thing, whatever the outcome of the request.
        Utility.currentActivity.showHideProgress(true);

        Query query = new Query();
        QueryParameters params = new QueryParameters();

        // The same fixed lastupdated date is also sent with the result-list request.
        params.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");

        query.delegate = this;
        // Asks grid OCINVP_IPAD for up to 100 rows from position 1; QueryOnComplete recognises the
        // response by that entity name and forwards its GridData as ShowSessionList.
        query.getGrid("OCINVP_IPAD", "OSAINV", GridQueryType.GridQueryTypeList,
                100, 1, params, "3269");
    }

    /**
     * Requests the next page of result rows for one session, optionally narrowed by a search
     * string.
     */
    public void getAssetInventoryResults(String sessionID, String searchString) {
        Utility.currentActivity.showHideProgress(true);

        Query query = new Query();
        QueryParameters params = new QueryParameters();
            
        // A null or blank search adds neither filter, so the whole session is listed; otherwise
        // AIR_OBJ must start with the text (joined with OR) and AIR_OBJ_DESC must contain it
        // (joined with AND).
        if (!GenericUtility.isStringBlank(searchString)) {
            params.addFilter("AIR_OBJ", searchString, QueryParameterOperatorType.QueryParameterOperatorStartsWith,
                    FilterJoinerType.FilterJoinerOr, true, false, 1);
            params.addFilter("AIR_OBJ_DESC", searchString, QueryParameterOperatorType.QueryParameterOperatorContains,
                    FilterJoinerType.FilterJoinerAnd, false, true, 1);
        }

        params.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");

        // The session filter is added in every case, so results stay limited to sessionID whether
        // or not a search is given.
        params.addFilter("AIR_SESSIONID", sessionID, QueryParameterOperatorType.QueryParameterOperatorEqual,
                FilterJoinerType.FilterJoinerAnd, false, false, 1);

        query.delegate = this;

        // Paging uses the shared Variables.REC_POS_WO_EQUIP as the start row and moves it forward
        // by 100 after the request is issued, so successive calls starting from 1 read rows 1,
        // 101, 201; nothing in this class resets it for a new list.
        query.getGrid("OCINVR_IPAD", "OSAINV", GridQueryType.GridQueryTypeList,
                100, Variables.REC_POS_WO_EQUIP, params, "3266");
        Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP + 100;
    }
    
    /**
     * Stamps the current record with a status and date, then saves it as an update or an add;
     * needs mRecordValue and the session parameters to be set first.
     */
    public void syncAssetInventoryResult() {
        Utility.currentActivity.showHideProgress(true);
        
        Query query = new Query();
        query.delegate = this;
        
        // Object type "C" sets status "C", any other type sets "I"; each branch then looks up the
        // OBST R-code from that status and the description from the R-code, so the three
        // assignments must run in this order.
        if ("C".equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE)) {
            mRecordValue.AIR_OBJ_STATUS = "C";
            mRecordValue.AIR_OBJ_RSTATUS = GenericUtility.getRCode("OBST", mRecordValue.AIR_OBJ_STATUS);
            mRecordValue.AIR_OBJ_STATUSDESC = GenericUtility.getUCodeDesc("OBST", mRecordValue.AIR_OBJ_RSTATUS);
        } else {
            mRecordValue.AIR_OBJ_STATUS = "I";
            mRecordValue.AIR_OBJ_RSTATUS = GenericUtility.getRCode("OBST", mRecordValue.AIR_OBJ_STATUS);
            mRecordValue.AIR_OBJ_STATUSDESC = GenericUtility.getUCodeDesc("OBST", mRecordValue.AIR_OBJ_RSTATUS);
        }
        

        // The verification date is restamped with the current organisation date on every sync.
        mRecordValue.AIR_INVENTORYVERIFICATIONDATE = GenericUtility.currentOrgDate();
        
        // Three cases: a new asset in disconnected mode is added; a new asset in connected mode is
        // updated with record id "0"; an existing asset in either mode is updated with record id
        // "1".
        if (!(AssetInventoryActivity.blnNewAsset && Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)) {
            if (AssetInventoryActivity.blnNewAsset) {
                mRecordValue.AIR_RECORDID = "0";
            } else {
                mRecordValue.AIR_RECORDID = "1";
            }
             query.updateModel(mRecordValue);
        } else {
            // On the add path the system location is copied from the observed location before
            // addModel, so the stored record carries the place where the asset was seen.
            mRecordValue.AIR_SYSTEM_LOCATION = mRecordValue.AIR_OBSERVED_LOCATION;
            mRecordValue.AIR_SYSTEM_LOCATION_ORG = mRecordValue.AIR_OBSERVED_LOCATION_ORG;
            query.addModel(mRecordValue);
        }
    }
    
    /**
     * Removes the current record without showing progress; success notifies DeleteSessionResult,
     * while failure sends only Failure because the rollback rule skips deletes.
     */
    public void deleteAssetInventoryResult() {
        Query query = new Query();
        query.delegate = this;
        
        query.removeModel(mRecordValue);
    }
    
    @Override
    public void QueryOnComplete(QueryResponse response) {
        Utility.currentActivity.showHideProgress(false);

        HashMap<String, Object> userInfo = null;

        // On success, add and sync responses for R5ASSETINVENTORYRESULTS both notify
        // UpdateSessionResultList, and a delete notifies DeleteSessionResult; any other entity
        // name on those request types sends nothing.
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
                if (response.entityName.equals("R5ASSETINVENTORYRESULTS")) {
                    // the session result is saved to database, send out msg.
                    notify(null, NotificationType.UpdateSessionResultList);
                }
            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
                if (response.entityName.equals("R5ASSETINVENTORYRESULTS")) {
                    // the session result is saved to database, send out msg.
                    notify(null, NotificationType.UpdateSessionResultList);
                }
            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) {
                if (response.entityName.equals("R5ASSETINVENTORYRESULTS")) {
                    // the session result is deleted from database, send out msg.
                    notify(null, NotificationType.DeleteSessionResult);
                }
            }
            else {
                // Other request types, such as grid lists, are routed by entity name only, and
                // names that match neither grid produce no notification.
                if (response.entityName.equals("OCINVP_IPAD")) {
                    // Got the session list response
                    userInfo = new HashMap<String, Object>();
                    userInfo.put("GridData", response.gridData);

                    notify(userInfo, NotificationType.ShowSessionList);
                } else if (response.entityName.equals("OCINVR_IPAD")) {
                    // Got the session result list response
                    userInfo = new HashMap<String, Object>();
                    R5ASSETINVENTORYPARAMS r5assetInvParams = Utility.getSession().getR5assetinventoryparams();

                    // In blind inventory ("+") only rows that have an observed location or bin and
                    // a blank resolution are kept: a row with location "A" and no resolution is
                    // kept, while a row with a bin and a resolution set, or with neither, is
                    // dropped. The metadata of the new GridData is taken from the response.
                    if (r5assetInvParams.AIP_BLIND_INVENTORY.equals("+")) {
                        // Received total results from OCINVR_IPAD data controller call
                        // Create a second empty GridData and keep only the rows that have an observed
                        // location or bin but no resolution yet
                        GridData grdData = new GridData();
                        grdData.contentValues = response.gridData.contentValues;
                        grdData.currentPosition = response.gridData.currentPosition;
                        grdData.fieldName = response.gridData.fieldName;
                        grdData.moreData = response.gridData.moreData;
                        grdData.session = response.gridData.session;
                        
                        for (int i = 0; i < response.gridData.fieldValues.size(); i++) {
                            String AIR_OBSERVED_LOCATION = response.gridData.getFieldAsString("AIR_OBSERVED_LOCATION", i);
                            String AIR_RESOLUTION = response.gridData.getFieldAsString("AIR_RESOLUTION", i);
                            String AIR_OBSERVED_BINLOCATION = response.gridData.getFieldAsString("AIR_OBSERVED_BINLOCATION", i);

                            if ((!GenericUtility.isStringBlank(AIR_OBSERVED_LOCATION) || !GenericUtility
                                    .isStringBlank(AIR_OBSERVED_BINLOCATION))
                                    && GenericUtility.isStringBlank(AIR_RESOLUTION)) {
                                grdData.fieldValues.add(response.gridData.fieldValues.get(i));
                            }
                        }

                       userInfo.put("GridData", grdData);
                    }
                    else {
                        // Received total results from OCINVR_IPAD data controller call
                        userInfo.put("GridData", response.gridData);
                    }
                    
                    // The current record is reset on every result list, so an earlier selection
                    // does not carry over; setModel fills it again when a row is chosen.
                    mRecordValue = new R5ASSETINVENTORYRESULTS();
                    
                    notify(userInfo, NotificationType.ShowSessionResultList);
                }
            }
        } else if (response != null && response.fault != null) {
            // On failure the fault is passed to listeners under the key "fault" with a Failure
            // notification.
            userInfo = new HashMap<String, Object>();
            userInfo.put("fault", response.fault);
            notify(userInfo, NotificationType.Failure);
            
            // If an add, update or sync of R5ASSETINVENTORYRESULTS fails, an existing asset also
            // triggers RollBackSessionResultList, while a new asset returns after Failure alone.
            if (response.entityName.equals("R5ASSETINVENTORYRESULTS") &&
                    !(response.requestType == QueryRequestType.QueryRequestTypeDelete)) {
                if (AssetInventoryActivity.blnNewAsset) {
                    return;
                } else {
                    // the result list was displayed before the request; roll back its changes
                    notify(null, NotificationType.RollBackSessionResultList);
                }
            }
        }
    }
    
    /**
     * Builds the current record from one grid row, then stores a separate field-by-field copy in
     * the session singleton, so later changes to mRecordValue do not change the stored object.
     */
    public void setModel(GridData gridData, int position) {

        mRecordValue = new R5ASSETINVENTORYRESULTS();

        ArrayList objArray = null;
        // Only connected mode fetches the session's asset list, keyed by the row's AIR_SESSIONID;
        // in disconnected mode objArray stays null and the loop below is skipped.
        if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
            AssetInventoryConnectedModeService serviceData = new AssetInventoryConnectedModeService();
            objArray = serviceData.getAsset(gridData
                    .getFieldAsNumber("AIR_SESSIONID", position).intValue());
        }

        mRecordValue.AIR_OBJ = gridData.getFieldAsString("AIR_OBJ", position);
        mRecordValue.AIR_OBJ_ORG = gridData.getFieldAsString("AIR_OBJ_ORG", position);
        mRecordValue.AIR_OBSERVED_LOCATION =  gridData.getFieldAsString("AIR_OBSERVED_LOCATION", position);
        mRecordValue.AIR_OBSERVED_LOCATION_ORG = gridData.getFieldAsString("AIR_OBSERVED_LOCATION_ORG", position);
        mRecordValue.AIR_SELECT = gridData.getFieldAsString("AIR_SELECT", position);
        mRecordValue.AIR_SESSIONID = gridData.getFieldAsNumber("AIR_SESSIONID", position);
        mRecordValue.AIR_DISPOSITION = gridData.getFieldAsString("AIR_DISPOSITION", position);
        mRecordValue.AIR_RESOLUTION = gridData.getFieldAsString("AIR_RESOLUTION", position);
        mRecordValue.AIR_INVENTORYVERIFICATIONDATE = gridData.getFieldAsDate("AIR_INVENTORYVERIFICATIONDATE", position);
        mRecordValue.AIR_OBJ_DESC = gridData.getFieldAsString("AIR_OBJ_DESC", position);
        mRecordValue.AIR_OBJ_STATUSDESC = gridData.getFieldAsString("AIR_OBJ_STATUSDESC",position);
        mRecordValue.AIR_OBJ_STATUS = gridData.getFieldAsString("AIR_OBJ_STATUS", position);
        mRecordValue.AIR_OBJ_DESC = gridData.getFieldAsString("AIR_OBJ_DESC", position);
        mRecordValue.AIR_SYSTEM_LOCATION = gridData.getFieldAsString("AIR_SYSTEM_LOCATION", position);
        mRecordValue.AIR_SYSTEM_LOCATION_ORG = gridData.getFieldAsString("AIR_SYSTEM_LOCATION_ORG", position);
        // The record id starts as the text of AIR_UPDATECOUNT and is replaced with "1" below when
        // the object is in the fetched asset list.
        mRecordValue.AIR_RECORDID = gridData.getFieldAsString("AIR_UPDATECOUNT", position);
        mRecordValue.AIR_UPDATECOUNT = gridData.getFieldAsNumber("AIR_UPDATECOUNT", position);
        mRecordValue.OBJ_BIN = gridData.getFieldAsString("AIR_OBJ_BIN", position);
        mRecordValue.AIR_OBSERVED_BINLOCATION = gridData.getFieldAsString("AIR_OBSERVED_BINLOCATION", position);
        mRecordValue.OBJ_XCOORDINATE = gridData.getFieldAsString("AIR_OBJ_XCOORDINATE", position);
        mRecordValue.OBJ_YCOORDINATE = gridData.getFieldAsString("AIR_OBJ_YCOORDINATE", position);
        mRecordValue.OBJ_ZCOORDINATE = gridData.getFieldAsString("AIR_OBJ_ZCOORDINATE", position);
        
        // These two marker values are set on every record loaded through this method.
        mRecordValue.AIR_ISMOBILESYNC = "true";
        mRecordValue.AIR_AFTERUPDATE = "NONE";

        // For example, if AIR_OBJ is "X" and objArray contains "X", the record id becomes "1"; if
        // it does not, the update-count text stays.
        if (objArray != null) {
            for (int i = 0; i < objArray.size(); i++) {
                if (mRecordValue.AIR_OBJ.equals(objArray.get(i))) {
                    mRecordValue.AIR_RECORDID = "1";
                }
            }
        }

        R5ASSETINVENTORYRESULTS setModel = new R5ASSETINVENTORYRESULTS();

        setModel.AIR_OBJ = mRecordValue.AIR_OBJ;
        setModel.AIR_OBJ_ORG = mRecordValue.AIR_OBJ_ORG;
        setModel.AIR_OBSERVED_LOCATION =  mRecordValue.AIR_OBSERVED_LOCATION;
        setModel.AIR_OBSERVED_LOCATION_ORG = mRecordValue.AIR_OBSERVED_LOCATION_ORG;
        setModel.AIR_SELECT = mRecordValue.AIR_SELECT;
        setModel.AIR_SESSIONID = mRecordValue.AIR_SESSIONID;
        setModel.AIR_DISPOSITION = mRecordValue.AIR_DISPOSITION;
        setModel.AIR_RESOLUTION = mRecordValue.AIR_RESOLUTION;
        setModel.AIR_INVENTORYVERIFICATIONDATE = mRecordValue.AIR_INVENTORYVERIFICATIONDATE;
        setModel.AIR_OBJ_DESC = mRecordValue.AIR_OBJ_DESC;
        setModel.AIR_OBJ_STATUSDESC = mRecordValue.AIR_OBJ_STATUSDESC;
        setModel.AIR_OBJ_STATUS = mRecordValue.AIR_OBJ_STATUS;
        setModel.AIR_OBJ_DESC = mRecordValue.AIR_OBJ_DESC;
        setModel.AIR_SYSTEM_LOCATION = mRecordValue.AIR_SYSTEM_LOCATION;
        setModel.AIR_SYSTEM_LOCATION_ORG = mRecordValue.AIR_SYSTEM_LOCATION_ORG;
        setModel.AIR_RECORDID = mRecordValue.AIR_RECORDID;
        setModel.AIR_UPDATECOUNT = mRecordValue.AIR_UPDATECOUNT;
        setModel.AIR_ISMOBILESYNC = mRecordValue.AIR_ISMOBILESYNC;
        setModel.AIR_AFTERUPDATE = mRecordValue.AIR_AFTERUPDATE;
        setModel.OBJ_BIN = mRecordValue.OBJ_BIN;
        setModel.AIR_OBSERVED_BINLOCATION = mRecordValue.AIR_OBSERVED_BINLOCATION;
        setModel.OBJ_XCOORDINATE = mRecordValue.OBJ_XCOORDINATE;
        setModel.OBJ_YCOORDINATE = mRecordValue.OBJ_YCOORDINATE;
        setModel.OBJ_ZCOORDINATE = mRecordValue.OBJ_ZCOORDINATE;

        SessionData.getInstance().setR5assetinventoryresults(setModel);
    }

    /**
     * Stores the chosen session's parameters; a position above 0 is lowered by one, so 3 reads row
     * 2 while both 0 and 1 read row 0.
     */
    public void setr5assetInvParamModel(GridData gridData, int position) {

        R5ASSETINVENTORYPARAMS r5assetInvParams = new R5ASSETINVENTORYPARAMS();
        
        if (position > 0) {
            position -= 1;
        }
        
        r5assetInvParams.AIP_SESSIONID = gridData.getFieldAsNumber("AIP_SESSIONID", position);
        r5assetInvParams.AIP_USER = gridData.getFieldAsString("AIP_USER", position);
        r5assetInvParams.AIP_CREATED = gridData.getFieldAsDate("AIP_CREATED", position);
        r5assetInvParams.AIP_STATUS = gridData.getFieldAsString("AIP_STATUS", position);
        r5assetInvParams.AIP_CODE = gridData.getFieldAsString("AIP_CODE", position);
        r5assetInvParams.AIP_RSTATUS = gridData.getFieldAsString("AIP_RSTATUS", position);
        r5assetInvParams.AIP_OBJ_PARENT = gridData.getFieldAsString("AIP_OBJ_PARENT", position);
        r5assetInvParams.AIP_OBJ_PARENT_ORG = gridData.getFieldAsString("AIP_OBJ_PARENT_ORG", position);
        r5assetInvParams.AIP_DESC = gridData.getFieldAsString("AIP_DESC", position);
        r5assetInvParams.AIP_BLIND_INVENTORY = gridData.getFieldAsString("AIP_BLIND_INVENTORY", position);
        r5assetInvParams.AIP_UPDATE_PHYSICAL_LOCATION = gridData.getFieldAsString("AIP_UPDATE_PHYSICAL_LOCATION", position);
        r5assetInvParams.AIP_MOVE_WO = gridData.getFieldAsString("AIP_MOVE_WO", position);
        r5assetInvParams.AIP_STANDWORK = gridData.getFieldAsString("AIP_STANDWORK", position);
        r5assetInvParams.AIP_OBJ_TYPE = gridData.getFieldAsString("AIP_OBJ_TYPE", position);
        r5assetInvParams.AIP_PARENT_STORE = gridData.getFieldAsString("AIP_PARENT_STORE", position);
            
        // syncAssetInventoryResult reads these stored parameters for the object type, and
        // QueryOnComplete reads them for the blind-inventory check.
        SessionData.getInstance().setR5assetinventoryparams(r5assetInvParams);
    }
    
   /**
    * Runs a named request with the session id as the AIR_SESSIONID field; the response returns
    * through QueryOnComplete, where any notification depends on the entity name and request type
    * it carries.
    */
   public void getAssetInventoryResultAssetDefault(R5ASSETINVENTORYPARAMS pAssetInventoryParams) {
    
        Utility.currentActivity.showHideProgress(true);
        
        Query vQuery = new Query();
        QueryParameters vParameters = new QueryParameters();
        
        vParameters.addField("AIR_SESSIONID", pAssetInventoryParams.AIP_SESSIONID);
        vQuery.delegate = this;
        
        vQuery.runRequest("GetAssetInventoryResultAssetDefault",vParameters);
    }
}
