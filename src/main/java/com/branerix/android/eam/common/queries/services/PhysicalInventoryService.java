/*
 * Reads and edits stock-take count lines in the local R5STOCKTAKELINES table and records each edit
 * in the sync queue inherited from BaseService. runRequest either loads one line by transaction
 * and line number, or saves a line's physical quantity through updatePart. updatePart marks the
 * row's DMLTYPE and then queues the row as an add or a modify according to that marker.
 * getTableKey and getParamKey build the caret-separated key string that the overridden key hooks
 * expose. cleanUpPhysicalInventory removes stock-take transactions and their lines that are
 * neither locally added nor listed in R5STOCKTAKESDEL.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5STOCKTAKELINES;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class PhysicalInventoryService extends BaseService {

	/**
	 * GetModel always returns a one-element list, holding an R5STOCKTAKELINES with default fields
	 * when no row matches. Sync returns the line's STL_TRANS and STL_LINE in a map as the sole
	 * element, and any other request type gives null.
	 */
	@Override
	public ArrayList<Object> runRequest(QueryArgs args)
	{

		if (args.requestType == QueryRequestType.QueryRequestTypeGetModel) {
			ArrayList<Object> returnVal = new ArrayList<Object>();
			
			HashMap<String, Object> queryParams = args.parameters.getFields();
			String lineNo = (String) queryParams.get("STL_LINE");
			String inventoryId = (String) queryParams.get("STL_TRANS");
				
			R5STOCKTAKELINES part = getPart(lineNo,inventoryId);
			returnVal.add(part);
			return returnVal;

		} else if (args.requestType == QueryRequestType.QueryRequestTypeSync) {
			R5STOCKTAKELINES part = (R5STOCKTAKELINES)args.model;
						
			ArrayList<Object> returnVal = new ArrayList<Object>();
			HashMap<String, Object> fields = new HashMap<String, Object>();
			boolean success = updatePart(part);
			if (success) {
				fields.put("STL_TRANS", part.STL_TRANS);
				fields.put("STL_LINE", part.STL_LINE);
				returnVal.add(fields);
				return returnVal;
			}

		}
		return null;
	}
	
    /**
     * Reads back the stored DMLTYPE for the line and gives true only when a row exists and its
     * marker is exactly "A". A missing row, a blank marker or any other marker gives false.
     */
    private Boolean isDmlTypeA(R5STOCKTAKELINES part) {
    	String dmlType = null;
		DBManager dbQuery = new DBManager();
		String sql = "select DMLTYPE from R5STOCKTAKELINES where stl_trans="+dbQuery.sqlSafe(part.STL_TRANS) 
				+" and stl_line="+dbQuery.sqlSafe(part.STL_LINE);
		GridData gridDatanew = dbQuery.getData(sql);
		if (gridDatanew.fieldValues.size() != 0) {
			dmlType = gridDatanew.getFieldAsString("DMLTYPE",0);
		}
		return (!GenericUtility.isStringBlank(dmlType) && dmlType.equals("A") ? true : false );
    }



	private R5STOCKTAKELINES getPart(String lineNo,String inventoryID) {
		
		R5STOCKTAKELINES part = new R5STOCKTAKELINES();		
		DBManager dbQuery = new DBManager();
		String sql = "select stl_trans,stl_line,stl_part,stl_part_org,stl_bin,stl_lot,stl_store,stl_expqty,stl_phyqty,stl_part_desc,stl_manufacturer,stl_manufactpart,dmltype from R5STOCKTAKELINES "+ 
				" where stl_trans= "+dbQuery.sqlSafe(inventoryID)+" and stl_line="+dbQuery.sqlSafe(lineNo);

		GridData gridDatanew = dbQuery.getData(sql);

		// Only the first row is copied, and with no match every field keeps its default value.
		if (gridDatanew.fieldValues.size() != 0) {
				part.STL_TRANS = gridDatanew.getFieldAsString("stl_trans", 0);
				// The transaction org is not read from the row but taken from the logged-in user's
				// session org.
				part.STL_TRANS_ORG = GenericUtility.getSessionData().getLogInUser().getLoginOrg();
				part.STL_LINE = gridDatanew.getFieldAsString("stl_line", 0);
				part.STL_PART = gridDatanew.getFieldAsString("stl_part", 0);
				part.STL_PART_ORG = gridDatanew.getFieldAsString("stl_part_org", 0);
				part.STL_BIN = gridDatanew.getFieldAsString("stl_bin", 0);
				part.STL_LOT = gridDatanew.getFieldAsString("stl_lot", 0);
				part.STL_STORE = gridDatanew.getFieldAsString("stl_store", 0);
				part.STL_EXPQTY = gridDatanew.getFieldAsString("stl_expqty", 0);
				part.STL_PHYQTY = gridDatanew.getFieldAsBigDecimal("stl_phyqty", 0);
				part.STL_PART_DESC = gridDatanew.getFieldAsString("stl_part_desc", 0);
				part.STL_MANUFACTURER = gridDatanew.getFieldAsString("stl_manufacturer", 0);
				part.STL_MANUFACTPART = gridDatanew.getFieldAsString("stl_manufactpart", 0);
				part.DMLType = gridDatanew.getFieldAsString("DMLTYPE", 0);
		}
		return part;
	}
	
	private Boolean updatePart(R5STOCKTAKELINES part) {

		Boolean success = false;
		DBManager dbQuery = new DBManager();

		// The CASE keeps a locally added row marked "A" and turns any other marker into "M", so
		// editing a new line twice does not demote it to a modification.
		String sql = "update R5STOCKTAKELINES set stl_phyqty=" + part.STL_PHYQTY
				+ ", DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end where stl_trans="
				+ dbQuery.sqlSafe(part.STL_TRANS)+ " and stl_line=" + dbQuery.sqlSafe(part.STL_LINE);
		dbQuery.executeNonQuery(sql);

		// When rollBackRecord is set, queueing is skipped and only the local table change remains.
		if (!this.rollBackRecord) {
			// DMLTYPE is read after the update above, so the queue entry matches the marker just
			// written: a locally added line is queued as an add, and every other line as a modify.
			if(isDmlTypeA(part)){
				updateQueue("R5STOCKTAKELINES", getTableKey(part),
						DMLType.DMLTypeAdd, getParamKey(part));
			}else{
				updateQueue("R5STOCKTAKELINES", getTableKey(part),
						DMLType.DMLTypeModfied, getParamKey(part));
			}

		}
		return true;

	}
	
	private String getTableKey(R5STOCKTAKELINES part) {
		String tableKey = "STL_TRANS=";
		tableKey += part.STL_TRANS;
	    tableKey += "^STL_LINE=";
		tableKey += part.STL_LINE;
		return tableKey;
	}

	private String getParamKey(R5STOCKTAKELINES part) {
		String paramKey = "STL_TRANS=";
		paramKey += part.STL_TRANS;
		paramKey += "^STL_LINE=";
		paramKey += part.STL_LINE;	
		return paramKey;
	}
	
	/**
	 * Selects STTK transactions whose DMLTYPE is not 'A' and that have no row in R5STOCKTAKESDEL.
	 * For each one it deletes the lines first and the transaction header second. The method
	 * returns false whatever it deletes.
	 */
	public Boolean cleanUpPhysicalInventory(){
		
		DBManager db = new DBManager();
		GridData data;
		String querySQL = "SELECT a.TRA_CODE FROM R5TRANSACTIONS a WHERE a.TRA_RTYPE='STTK' AND a.DMLTYPE <> 'A' AND NOT EXISTS"
				+ "(SELECT 1 FROM R5STOCKTAKESDEL b WHERE a.TRA_CODE = b.STK_TRANS)";		
		String vTransactionCode;
		data = db.getData(querySQL);
		
		if(data.fieldValues.size() > 0){
			for (int i = 0; i < data.fieldValues.size(); i++){
				vTransactionCode = data.getFieldAsString("TRA_CODE",i);
				querySQL = String.format("DELETE FROM R5STOCKTAKELINES WHERE STL_TRANS =%s ",db.sqlSafe(vTransactionCode));
				db.executeNonQuery(querySQL);
				querySQL = String.format("DELETE FROM R5TRANSACTIONS WHERE TRA_RTYPE='STTK' AND TRA_CODE=%s",db.sqlSafe(vTransactionCode));
				db.executeNonQuery(querySQL);				
			}
		}
		return false;
	}

	@Override
	public String getParamAndValuesKey(Object modelClass) {
		return getParamKey((R5STOCKTAKELINES) modelClass);
	}

	@Override
	public String getTableParamAndValuesKey(Object modelClass) {
		return getTableKey((R5STOCKTAKELINES) modelClass);
	}

	/**
	 * The two key columns are carried under the same names that runRequest reads for GetModel.
	 */
	@Override
	public QueryParameters getWebQueryParameters(Object modelClass) {
		R5STOCKTAKELINES part = (R5STOCKTAKELINES) modelClass;
		QueryParameters parameters = new QueryParameters();
		parameters.addField("STL_LINE", part.STL_LINE);
		parameters.addField("STL_TRANS", part.STL_TRANS);
		return parameters;
	}
}
