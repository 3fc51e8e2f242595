/*
 * Reads and writes rows of the R5ASSETINVENTORYRESULTS table, each keyed by a session id and an
 * object code, by building SQL text and handing it to a new DBManager on every call.
 * getAssetInventoryResult loads one row into a model object, and updateAssetInventory or
 * addAssetInventory write such an object back. AIR_UPDATECOUNT travels in AIR_RECORDID on the way
 * from the read to the write. Rows added here get DMLTYPE 'A', and updates either keep 'A' or set
 * 'M'. getAsset lists the object codes of a session, and deleteAssetInventory removes one row.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYRESULTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;

public class AssetInventoryConnectedModeService {

    
    /**
     * Deletes the row that matches both the session id and the object code of assetResults.
     * AIR_SESSIONID must be non-null, because intValue is called on it. Returns true once
     * executeNonQuery returns.
     */
    public Boolean deleteAssetInventory(R5ASSETINVENTORYRESULTS assetResults)
    {
        Boolean isdeleted = false;
        DBManager dbQuery = new DBManager();
        String q = "Delete from R5ASSETINVENTORYRESULTS where AIR_SESSIONID= " + assetResults.AIR_SESSIONID.intValue() + " and AIR_OBJ=" + dbQuery.sqlSafe(assetResults.AIR_OBJ);
        dbQuery.executeNonQuery(q);

        return true;
    }


    /**
     * Returns a new R5ASSETINVENTORYRESULTS filled from the first matching row. With no match it
     * returns an object whose fields this method never set, not null, so callers cannot test for
     * null to detect a missing row.
     */
    public R5ASSETINVENTORYRESULTS getAssetInventoryResult(String assetID, int sessionID) {

        R5ASSETINVENTORYRESULTS assetResults = new R5ASSETINVENTORYRESULTS();

        DBManager dbQuery = new DBManager();
        String q = "Select AIR_SESSIONID, AIR_OBJ, AIR_OBJ_DESC, AIR_OBJ_ORG, AIR_OBJ_STATUS, AIR_OBJ_STATUSDESC, AIR_OBSERVED_LOCATION, AIR_OBSERVED_LOCATION_ORG, AIR_SYSTEM_LOCATION, AIR_SYSTEM_LOCATION_ORG, AIR_RESOLUTION, AIR_DISPOSITION, AIR_OBJ_CLASS, AIR_INVENTORYVERIFICATIONDATE, AIR_UPDATECOUNT  FROM R5ASSETINVENTORYRESULTS where AIR_SESSIONID=" + sessionID + " and AIR_OBJ=" + dbQuery.sqlSafe(assetID);

        GridData gridDatanew = dbQuery.getData(q);

        // Only row 0 is read, so any further matching rows are ignored.
        if( gridDatanew.fieldValues.size()!=0 ) {
            assetResults.AIR_SESSIONID = gridDatanew.getFieldAsNumber("AIR_SESSIONID", 0);
            assetResults.AIR_OBJ = gridDatanew.getFieldAsString("AIR_OBJ", 0);
            assetResults.AIR_OBJ_ORG = gridDatanew.getFieldAsString("AIR_OBJ_ORG", 0);
            assetResults.AIR_OBJ_DESC = gridDatanew.getFieldAsString("AIR_OBJ_DESC", 0);
            assetResults.AIR_OBJ_STATUS = gridDatanew.getFieldAsString("AIR_OBJ_STATUS", 0);
            assetResults.AIR_OBJ_STATUSDESC = gridDatanew.getFieldAsString("AIR_OBJ_STATUSDESC", 0);
            assetResults.AIR_OBSERVED_LOCATION_ORG = gridDatanew.getFieldAsString("AIR_OBSERVED_LOCATION_ORG", 0);
            assetResults.AIR_OBSERVED_LOCATION = gridDatanew.getFieldAsString("AIR_OBSERVED_LOCATION", 0);
            assetResults.AIR_SYSTEM_LOCATION = gridDatanew.getFieldAsString("AIR_SYSTEM_LOCATION", 0);
            assetResults.AIR_SYSTEM_LOCATION_ORG = gridDatanew.getFieldAsString("AIR_SYSTEM_LOCATION_ORG", 0);
            assetResults.AIR_RESOLUTION = gridDatanew.getFieldAsString("AIR_RESOLUTION", 0);
            assetResults.AIR_DISPOSITION = gridDatanew.getFieldAsString("AIR_DISPOSITION", 0);
            assetResults.AIR_INVENTORYVERIFICATIONDATE = gridDatanew.getFieldAsDate("AIR_INVENTORYVERIFICATIONDATE", 0);
            // The update count is kept in AIR_RECORDID as a string, and updateAssetInventory and
            // addAssetInventory write it back to AIR_UPDATECOUNT through updateCountValue.
            assetResults.AIR_RECORDID = gridDatanew.getFieldAsString("AIR_UPDATECOUNT", 0);
        }

        return assetResults;

    }

    /**
     * Overwrites every listed column of the row with the same session id and object code. Both key
     * columns are set from the same values they are matched on, so the key itself stays unchanged.
     * If no row matches, nothing is updated and the method still returns true.
     */
    public Boolean updateAssetInventory(R5ASSETINVENTORYRESULTS assetResults) {
        Boolean isUpdated = false;
        String dateDt = "";
        // The date is turned into text by getDt_Str and then passed through sqlSafe like the other
        // text columns.
        dateDt = GenericUtility.getDt_Str(assetResults.AIR_INVENTORYVERIFICATIONDATE);
        DBManager dbQuery = new DBManager();
        // DMLTYPE keeps 'A' on a row that already has it and becomes 'M' otherwise. For example, a
        // row inserted by addAssetInventory and later edited here is still marked 'A'.
        String q = "update R5ASSETINVENTORYRESULTS set AIR_SESSIONID=" + assetResults.AIR_SESSIONID.intValue() + ", AIR_OBJ=" + dbQuery.sqlSafe(assetResults.AIR_OBJ) + ", AIR_OBJ_ORG=" + dbQuery.sqlSafe(assetResults.AIR_OBJ_ORG) + ", AIR_OBJ_DESC=" + dbQuery.sqlSafe(assetResults.AIR_OBJ_DESC) + ",AIR_OBJ_STATUS=" + dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUS) + ", AIR_OBJ_STATUSDESC=" + dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUSDESC) + ", AIR_OBSERVED_LOCATION=" + dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION) + ", AIR_OBSERVED_LOCATION_ORG=" + dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION_ORG) + ", AIR_SYSTEM_LOCATION=" + dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION) + ", AIR_SYSTEM_LOCATION_ORG=" + dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION_ORG) + ",AIR_INVENTORYVERIFICATIONDATE=" + dbQuery.sqlSafe(dateDt)+ ", AIR_RESOLUTION=" + dbQuery.sqlSafe(assetResults.AIR_RESOLUTION) + ", AIR_DISPOSITION=" + dbQuery.sqlSafe(assetResults.AIR_DISPOSITION) + ", AIR_AFTERUPDATE=" + dbQuery.sqlSafe(assetResults.AIR_AFTERUPDATE) + ",  AIR_UPDATECOUNT=" + updateCountValue(dbQuery, assetResults.AIR_RECORDID) + ", DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end" + " where AIR_SESSIONID=" + assetResults.AIR_SESSIONID.intValue() + " and AIR_OBJ=" + dbQuery.sqlSafe(assetResults.AIR_OBJ);
        dbQuery.executeNonQuery(q);
        return true;
    }


    /**
     * Inserts one row built from assetResults, with DMLTYPE 'A'. AIR_SESSIONID must be non-null
     * for the intValue call.
     */
    public Boolean addAssetInventory(R5ASSETINVENTORYRESULTS assetResults) {
        Boolean isAdded = false;
        DBManager dbQuery = new DBManager();
        String dateDt = "";
        dateDt = GenericUtility.getDt_Str(assetResults.AIR_INVENTORYVERIFICATIONDATE);

        String q = "insert into R5ASSETINVENTORYRESULTS(AIR_SESSIONID, AIR_OBJ, AIR_OBJ_ORG, AIR_OBJ_DESC, AIR_OBJ_STATUS, AIR_OBJ_STATUSDESC, AIR_OBSERVED_LOCATION, AIR_OBSERVED_LOCATION_ORG, AIR_SYSTEM_LOCATION, AIR_SYSTEM_LOCATION_ORG, AIR_INVENTORYVERIFICATIONDATE, AIR_RESOLUTION, AIR_DISPOSITION, AIR_AFTERUPDATE, AIR_UPDATECOUNT, DMLTYPE) values " +
                "(" + assetResults.AIR_SESSIONID.intValue() + ", " + dbQuery.sqlSafe(assetResults.AIR_OBJ) + ", " +dbQuery.sqlSafe(assetResults.AIR_OBJ_ORG) + ", " + dbQuery.sqlSafe(assetResults.AIR_OBJ_DESC) + ", " + dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUS) + ", " +  dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUSDESC) + ", " + dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION) + ", " + dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION_ORG) + ", " + dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION) + ", " + dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION_ORG) + ", " + dbQuery.sqlSafe(dateDt) + ", " + dbQuery.sqlSafe(assetResults.AIR_RESOLUTION) + ", " + dbQuery.sqlSafe(assetResults.AIR_DISPOSITION) + ", " + dbQuery.sqlSafe(assetResults.AIR_AFTERUPDATE) + ", " + updateCountValue(dbQuery, assetResults.AIR_RECORDID) + ",'A'" + ")";
        dbQuery.executeNonQuery(q);
        return true;
    }

    /**
     * With no record id this yields the bare SQL keyword null, so AIR_UPDATECOUNT is written as
     * NULL. Otherwise the id goes through sqlSafe like the other text values.
     */
    private static String updateCountValue(DBManager dbQuery, String recordId) {
        return recordId == null ? "null" : dbQuery.sqlSafe(recordId);
    }

    /**
     * Returns the AIR_OBJ of every row in the session as strings, in the order getData gives them.
     * The list is empty, never null, when no row matches.
     */
    public ArrayList getAsset(int sessionID)
    {
        String q = "Select AIR_OBJ FROM R5ASSETINVENTORYRESULTS where AIR_SESSIONID="+sessionID;
        ArrayList<String> objArray;
        DBManager dbQuery = new DBManager();
        GridData gridDatanew = dbQuery.getData(q);

        objArray = new ArrayList<>();
        if( gridDatanew.fieldValues.size()>0 ) {
            for (int i = 0; i <gridDatanew.fieldValues.size() ; i++) {
                objArray.add(gridDatanew.getFieldAsString("AIR_OBJ", i));
            }
        }
        return objArray;
    }

}
