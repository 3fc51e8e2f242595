/*
 * Stores and edits asset inventory result rows in the local database and keeps the sync queue and
 * error log in step with them. runRequest dispatches on the request type: GetModel reads one row
 * by session and asset code, Sync updates a row, Add inserts a row or updates it if it already
 * exists, and Delete removes a row that is still marked as locally added. Writes record or remove
 * R5QUEUE entries through the inherited updateQueue and deleteQueue, keyed by a string built from
 * session, asset code and organization. A rejected request sets the inherited error and returns
 * null. cleanUpAssets separately purges whole sessions that are not listed in R5ASSETINVENTORYDEL.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYPARAMS;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYRESULTS;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AssetInventoryService extends BaseService {

	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) {

		// The session id is read with toString so a numeric or string value both work. The result
		// list always holds one record, which has blank fields when no row matches.
		if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {
			ArrayList<Object> returnList = new ArrayList<Object>();
			HashMap<String, Object> params = queryArgs.parameters.getFields();

			String assetID = (String) params.get("AIR_OBJ");
			String sessionID = (params.get("AIR_SESSIONID")).toString();
			R5ASSETINVENTORYRESULTS currentRecord = getAssetInventoryResult(
					assetID, sessionID);
			returnList.add(currentRecord);
			return returnList;

		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
			R5ASSETINVENTORYRESULTS assetResults = (R5ASSETINVENTORYRESULTS) queryArgs.model;

			ArrayList<Object> returnList = new ArrayList<Object>();
			HashMap<String, Object> item = new HashMap<String, Object>();

			// Observed location and resolution may not both be filled; this check runs before any
			// write so a rejected record leaves the table and queue untouched.
			if (!GenericUtility.isStringBlank(assetResults.AIR_OBSERVED_LOCATION)
					&& !GenericUtility.isStringBlank(assetResults.AIR_RESOLUTION)) {
				error = new ServiceError();
				error.setFault(GenericUtility
						.getString("Observed Physical Location cannot be entered if Resolution is not blank."));

				return null;
			}
			// On success the caller gets a single map holding only the session and asset keys, not
			// the whole record.
			if (updateAssetInventory(assetResults) == true) {
				item.put("AIR_SESSIONID", assetResults.AIR_SESSIONID);
				item.put("AIR_OBJ", assetResults.AIR_OBJ);
				returnList.add(item);
				return returnList;
			} else {
				return null;
			}

		}

		else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
			R5ASSETINVENTORYRESULTS assetResults = (R5ASSETINVENTORYRESULTS) queryArgs.model;

			ArrayList<Object> returnList = new ArrayList<Object>();
			HashMap<String, Object> item = new HashMap<String, Object>();

			// An empty record from the lookup means no row exists for this session and asset, so
			// the record is inserted; otherwise the add is treated as an update of the existing
			// row.
			R5ASSETINVENTORYRESULTS resultData = getAssetInventoryResult(
					assetResults.AIR_OBJ, assetResults.AIR_SESSIONID.toString());
			if (GenericUtility.isStringBlank(resultData.AIR_OBJ)) {

				if (addAssetInventory(assetResults) == true) {

					item.put("AIR_SESSIONID", assetResults.AIR_SESSIONID);
					item.put("AIR_OBJ", assetResults.AIR_OBJ);
					returnList.add(item);
					return returnList;
				} else {
					return null;
				}

			} else {
				// The same location and resolution rule as the Sync branch applies before
				// updating. If the stored asset code does not equal the incoming one, control
				// falls through to the final null return.
				if (resultData.AIR_OBJ.equals(assetResults.AIR_OBJ)) {
					if (!GenericUtility.isStringBlank(assetResults.AIR_OBSERVED_LOCATION)
							&& !GenericUtility.isStringBlank(assetResults.AIR_RESOLUTION)) {
						error = new ServiceError();
						error.setFault(GenericUtility
								.getString("Observed Physical Location cannot be entered if Resolution is not blank."));

						return null;
					}
					if (updateAssetInventory(assetResults) == true) {
						item.put("AIR_SESSIONID", assetResults.AIR_SESSIONID);
						item.put("AIR_OBJ", assetResults.AIR_OBJ);
						returnList.add(item);
						return returnList;
					} else {
						return null;
					}

				}
			}

		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
			R5ASSETINVENTORYRESULTS assetResults = (R5ASSETINVENTORYRESULTS) queryArgs.model;
			ArrayList<Object> returnList = new ArrayList<Object>();
			HashMap<String, Object> item = new HashMap<String, Object>();

			// Only rows whose DMLTYPE is still 'A' may be deleted; a row that has been modified or
			// synchronized is refused with an error.
			if (!isDmlTypeA(assetResults)) {
				error = new ServiceError();
				error.setFault(GenericUtility
						.getString("Cannot delete this Asset Inventory. This Asset Inventory has already been synchronized."));

				return null;
			}
			if (deleteAssetInventory(assetResults) == true) {
				item.put("AIR_SESSIONID", assetResults.AIR_SESSIONID);
				item.put("AIR_OBJ", assetResults.AIR_OBJ);
				returnList.add(item);
				return returnList;
			} else {
				return null;
			}
		}

		// Any other request type returns null without setting an error.
		return null;
	}

	/**
	 * Re-reads DMLTYPE from the table rather than trusting the model, so the answer reflects the
	 * stored row. Returns false when no row matches or the type is blank or anything other than
	 * 'A'.
	 */
	private Boolean isDmlTypeA(R5ASSETINVENTORYRESULTS assetResults) {
		String dmlType = null;
		DBManager dbQuery = new DBManager();
		String sql = "select DMLTYPE from R5ASSETINVENTORYRESULTS where AIR_SESSIONID="
				+ assetResults.AIR_SESSIONID.intValue()
				+ " and AIR_OBJ="
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ);

		GridData gridDatanew = dbQuery.getData(sql);

		if (gridDatanew.fieldValues.size() != 0) {
			dmlType = gridDatanew.getFieldAsString("DMLTYPE", 0);
		}
		return !GenericUtility.isStringBlank(dmlType) && dmlType.equals("A") ? true
				: false;
	}

	/**
	 * Removes the result row and then its dependents in this order: any locally added asset and
	 * its R5ASSETCNA queue entry, error log rows, and finally the row's own queue entry. The keys
	 * come from the in-memory model, so AIR_OBJ_ORG must be set for the table key to match the
	 * stored queue and error entries. Returns true once all statements have been issued.
	 */
	private Boolean deleteAssetInventory(R5ASSETINVENTORYRESULTS pAssetResults) {
		Boolean Ret_val = false;
		DBManager dbQuery = new DBManager();
		String vSql = "Delete from R5ASSETINVENTORYRESULTS where AIR_SESSIONID= "
				+ pAssetResults.AIR_SESSIONID.intValue()
				+ " and AIR_OBJ="
				+ dbQuery.sqlSafe(pAssetResults.AIR_OBJ);
		dbQuery.executeNonQuery(vSql);
		// If the asset was also queued through asset CNA, remove the locally
		// added object and its queue entry as well
		vSql = "select QUE_TABLENAME FROM R5QUEUE where que_tablekey ="
				+ dbQuery.sqlSafe(getTableKey(pAssetResults));

		GridData vGridData = dbQuery.getData(vSql);

		// Every queue entry sharing this table key is scanned, and only those from R5ASSETCNA
		// trigger removal of the R5objects row that was added locally with dmltype 'A'.
		if (vGridData.fieldValues.size() != 0) {
			for (int i = 0; i < vGridData.fieldValues.size(); i++) {

				if ("R5ASSETCNA".equals(vGridData.getFieldAsString(
						"QUE_TABLENAME", i))) {

					vSql = String
							.format("Delete from R5objects where obj_code = %S and obj_org = %S and dmltype = '%s'",
									dbQuery.sqlSafe(pAssetResults.AIR_OBJ),
									dbQuery.sqlSafe(pAssetResults.AIR_OBJ_ORG),
									"A");
					dbQuery.executeNonQuery(vSql);

					deleteQueue("R5ASSETCNA", getTableKey(pAssetResults));
				}
			}
		}
		// Delete records from Error Log table
		vSql = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like "
				+ dbQuery.sqlSafe(getTableKey(pAssetResults));
		// The error log is matched with LIKE on the full table key string.
		dbQuery.executeNonQuery(vSql);

		// Delete records from R5 Queue
		deleteQueue("R5ASSETINVENTORYRESULTS", getTableKey(pAssetResults));
		Ret_val = true;
		return Ret_val;
	}

	/**
	 * Returns a new record with every field left unset when no row matches; callers such as the
	 * Add branch rely on a blank AIR_OBJ to detect that case. The AIR_UPDATECOUNT column is loaded
	 * into AIR_RECORDID, and updateAssetInventory and addAssetInventory write AIR_RECORDID back to
	 * that same column.
	 */
	private R5ASSETINVENTORYRESULTS getAssetInventoryResult(String assetID,
			String sessionID) {
		R5ASSETINVENTORYRESULTS assetResults = new R5ASSETINVENTORYRESULTS();

		DBManager dbQuery = new DBManager();
		String sql = "Select AIR_SESSIONID, AIR_OBJ, AIR_OBJ_DESC, AIR_OBJ_ORG, AIR_OBJ_STATUS, AIR_OBJ_STATUSDESC, AIR_OBSERVED_LOCATION, AIR_OBSERVED_LOCATION_ORG, AIR_SYSTEM_LOCATION, AIR_SYSTEM_LOCATION_ORG, AIR_RESOLUTION, AIR_DISPOSITION, AIR_OBJ_CLASS, AIR_INVENTORYVERIFICATIONDATE, AIR_UPDATECOUNT,AIR_OBSERVED_BINLOCATION, AIR_AFTERUPDATE,DMLTYPE FROM R5ASSETINVENTORYRESULTS where AIR_SESSIONID="
				+ sqlNumber(sessionID) + " and AIR_OBJ=" + dbQuery.sqlSafe(assetID);
		GridData gridDatanew = dbQuery.getData(sql);

		if (gridDatanew.fieldValues.size() != 0) {
			assetResults.AIR_SESSIONID = gridDatanew.getFieldAsNumber(
					"AIR_SESSIONID", 0);
			assetResults.AIR_OBJ = gridDatanew.getFieldAsString("AIR_OBJ", 0);
			assetResults.AIR_OBJ_ORG = gridDatanew.getFieldAsString(
					"AIR_OBJ_ORG", 0);
			assetResults.AIR_OBJ_DESC = gridDatanew.getFieldAsString(
					"AIR_OBJ_DESC", 0);
			assetResults.AIR_OBJ_STATUS = gridDatanew.getFieldAsString(
					"AIR_OBJ_STATUS", 0);
			assetResults.AIR_OBJ_STATUSDESC = gridDatanew.getFieldAsString(
					"AIR_OBJ_STATUSDESC", 0);

			assetResults.AIR_OBSERVED_LOCATION_ORG = gridDatanew
					.getFieldAsString("AIR_OBSERVED_LOCATION_ORG", 0);
			assetResults.AIR_OBSERVED_LOCATION = gridDatanew.getFieldAsString(
					"AIR_OBSERVED_LOCATION", 0);
			assetResults.AIR_SYSTEM_LOCATION = gridDatanew.getFieldAsString(
					"AIR_SYSTEM_LOCATION", 0);
			assetResults.AIR_SYSTEM_LOCATION_ORG = gridDatanew
					.getFieldAsString("AIR_SYSTEM_LOCATION_ORG", 0);
			assetResults.AIR_RESOLUTION = gridDatanew.getFieldAsString(
					"AIR_RESOLUTION", 0);
			assetResults.AIR_DISPOSITION = gridDatanew.getFieldAsString(
					"AIR_DISPOSITION", 0);
			assetResults.AIR_INVENTORYVERIFICATIONDATE = gridDatanew
					.getFieldAsDate("AIR_INVENTORYVERIFICATIONDATE", 0);
			assetResults.AIR_OBSERVED_BINLOCATION = gridDatanew
					.getFieldAsString("AIR_OBSERVED_BINLOCATION", 0);
			assetResults.AIR_AFTERUPDATE = gridDatanew.getFieldAsString(
					"AIR_AFTERUPDATE", 0);
			assetResults.AIR_RECORDID = gridDatanew.getFieldAsString(
					"AIR_UPDATECOUNT", 0);

			assetResults.DMLType = gridDatanew.getFieldAsString("DMLTYPE", 0);
		}

		return assetResults;
	}

	/**
	 * Overwrites every column of the row matched by session and asset code, including AIR_OBJ_BIN,
	 * which the insert does not set. The DMLTYPE expression keeps 'A' for a row that was added
	 * locally and never synchronized, and marks any other row 'M'.
	 */
	private Boolean updateAssetInventory(R5ASSETINVENTORYRESULTS assetResults) {
		Boolean Ret_val = false;

		String inventoryDate = GenericUtility
				.getDt_Str(assetResults.AIR_INVENTORYVERIFICATIONDATE);
		DBManager dbQuery = new DBManager();
		String sql = "update R5ASSETINVENTORYRESULTS set AIR_SESSIONID="
				+ assetResults.AIR_SESSIONID + ", AIR_OBJ="
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ) + ", AIR_OBJ_ORG="
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_ORG) + ", AIR_OBJ_DESC="
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_DESC)
				+ ",AIR_OBJ_STATUS="
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUS)
				+ ", AIR_OBJ_STATUSDESC="
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUSDESC)
				+ ", AIR_OBSERVED_LOCATION="
				+ dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION)
				+ ", AIR_OBSERVED_BINLOCATION="
				+ dbQuery.sqlSafe(assetResults.AIR_OBSERVED_BINLOCATION)
				+ ", AIR_OBSERVED_LOCATION_ORG="
				+ dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION_ORG)
				+ ", AIR_SYSTEM_LOCATION="
				+ dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION)
				+ ", AIR_SYSTEM_LOCATION_ORG="
				+ dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION_ORG)
				+ ",AIR_INVENTORYVERIFICATIONDATE="
				+ dbQuery.sqlSafe(inventoryDate) + ", AIR_RESOLUTION="
				+ dbQuery.sqlSafe(assetResults.AIR_RESOLUTION)
				+ ", AIR_DISPOSITION="
				+ dbQuery.sqlSafe(assetResults.AIR_DISPOSITION)
				+ ", AIR_AFTERUPDATE="
				+ dbQuery.sqlSafe(assetResults.AIR_AFTERUPDATE)
				+ ",  AIR_UPDATECOUNT=" + sqlNumber(assetResults.AIR_RECORDID)
				+ ", AIR_OBJ_BIN=" + dbQuery.sqlSafe(assetResults.OBJ_BIN)
				+ ", DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end where AIR_SESSIONID="
				+ assetResults.AIR_SESSIONID.intValue() + " and AIR_OBJ="
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ);
		dbQuery.executeNonQuery(sql);
		Ret_val = true;

		// When rollBackRecord is set, the row is updated without touching the queue. Otherwise the
		// stored DMLTYPE is re-read so a never-synchronized row stays queued as an add instead of
		// becoming a modification.
		if (!rollBackRecord) {

			if (isDmlTypeA(assetResults)) {
				updateQueue("R5ASSETINVENTORYRESULTS",
						getTableKey(assetResults), DMLType.DMLTypeAdd,
						getParamKey(assetResults));
			} else {
				updateQueue("R5ASSETINVENTORYRESULTS",
						getTableKey(assetResults), DMLType.DMLTypeModfied,
						getParamKey(assetResults));
			}
		}
		return Ret_val;
	}

	/**
	 * Inserts the row with DMLTYPE 'A' and always queues it as an add. The observed bin location
	 * and AIR_OBJ_BIN are not among the inserted columns.
	 */
	private Boolean addAssetInventory(R5ASSETINVENTORYRESULTS assetResults) {
		Boolean Ret_val = false;

		String inventoryDate = GenericUtility
				.getDt_Str(assetResults.AIR_INVENTORYVERIFICATIONDATE);
		DBManager dbQuery = new DBManager();
		String sql = "insert into R5ASSETINVENTORYRESULTS(AIR_SESSIONID, AIR_OBJ, AIR_OBJ_ORG, AIR_OBJ_DESC, AIR_OBJ_STATUS, AIR_OBJ_STATUSDESC, AIR_OBSERVED_LOCATION, AIR_OBSERVED_LOCATION_ORG, AIR_SYSTEM_LOCATION, AIR_SYSTEM_LOCATION_ORG, AIR_INVENTORYVERIFICATIONDATE, AIR_RESOLUTION, AIR_DISPOSITION, AIR_AFTERUPDATE, AIR_UPDATECOUNT, DMLTYPE) values ("
				+ assetResults.AIR_SESSIONID.intValue()
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_ORG)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_DESC)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUS)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_OBJ_STATUSDESC)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_OBSERVED_LOCATION_ORG)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_SYSTEM_LOCATION_ORG)
				+ ", "
				+ dbQuery.sqlSafe(inventoryDate)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_RESOLUTION)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_DISPOSITION)
				+ ", "
				+ dbQuery.sqlSafe(assetResults.AIR_AFTERUPDATE)
				+ ", "
				+ sqlNumber(assetResults.AIR_RECORDID) + ",'A')";
		dbQuery.executeNonQuery(sql);
		updateQueue("R5ASSETINVENTORYRESULTS", getTableKey(assetResults),
				DMLType.DMLTypeAdd, getParamKey(assetResults));
		Ret_val = true;
		return Ret_val;
	}

	/**
	 * Renders a numeric string as an SQL literal. For example, blank input gives the unquoted word
	 * null, " 12 " gives 12, and "1E+3" gives 1000. Input that is not a number makes the
	 * BigDecimal constructor throw NumberFormatException.
	 */
	private String sqlNumber(String value) {
		if (GenericUtility.isStringBlank(value)) {
			return "null";
		}
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Builds the queue and error-log key. For example, session 5, asset PUMP-1 and org ORG1 give
	 * AIR_SESSIONID=5^AIR_OBJ=PUMP-1^AIR_OBJ_ORG=ORG1. Null fields appear as the text null.
	 */
	private String getTableKey(R5ASSETINVENTORYRESULTS assetResults) {
		String tableKey = "AIR_SESSIONID=";
		tableKey = tableKey + assetResults.AIR_SESSIONID;
		tableKey = tableKey + "^AIR_OBJ=";
		tableKey = tableKey + assetResults.AIR_OBJ;
		tableKey = tableKey + "^AIR_OBJ_ORG=";
		tableKey = tableKey + assetResults.AIR_OBJ_ORG;

		return tableKey;
	}

	/**
	 * Builds the same string as getTableKey; both forms are passed to updateQueue.
	 */
	private String getParamKey(R5ASSETINVENTORYRESULTS assetResults) {
		String paramKey = "AIR_SESSIONID=";
		paramKey = paramKey + assetResults.AIR_SESSIONID;
		paramKey = paramKey + "^AIR_OBJ=";
		paramKey = paramKey + assetResults.AIR_OBJ;
		paramKey = paramKey + "^AIR_OBJ_ORG=";
		paramKey = paramKey + assetResults.AIR_OBJ_ORG;

		return paramKey;
	}

	/**
	 * Builds a quoted, comma-separated list for an SQL IN clause from every session id in
	 * R5ASSETINVENTORYDEL. For example, rows 3 and 7 give '3','7' and a single row 3 gives '3'.
	 * Returns null when the table is empty.
	 */
	private String getAssetsDelRecords() {
		String sql = "SELECT AIP_SESSIONID from R5ASSETINVENTORYDEL";
		DBManager dbQuery = new DBManager();
		String sessionID;
		String asssetForDel = null;
		GridData gridDatanew = dbQuery.getData(sql);
		if (gridDatanew.fieldValues.size() != 0) {
			for (int i = 0; i < gridDatanew.fieldValues.size(); i++) {
				sessionID = gridDatanew.getFieldAsString("AIP_SESSIONID", i);
				// On the first row the opening quote is placed; each row after that appends its id
				// plus a closing quote, and every row but the last also adds a comma and the next
				// opening quote.
				if (i == 0) {
					asssetForDel = "'";
				}

				if (i == gridDatanew.fieldValues.size() - 1) {
					asssetForDel += sessionID + "'";
				} else {
					asssetForDel += sessionID + "',";
					asssetForDel += "'";
				}
			}

		}

		return asssetForDel;
	}

	/**
	 * Deletes every session in R5ASSETINVENTORYPARAMS that is not listed in R5ASSETINVENTORYDEL
	 * and whose DMLTYPE is not 'A'. With no listed sessions the WHERE clause is omitted and all
	 * sessions are considered. The return value reflects only the last row examined: true if that
	 * session was deleted, false if it was skipped or there were no rows.
	 */
	public Boolean cleanUpAssets() {
		Boolean Ret_val = false;
		String AssetDellist = getAssetsDelRecords();
		String sql = "SELECT AIP_SESSIONID, DMLTYPE FROM R5ASSETINVENTORYPARAMS"
				+ (AssetDellist == null ? "" : " WHERE AIP_SESSIONID NOT IN ("
						+ AssetDellist + ")");
		// One params object is reused for every row; only its session id is set before each
		// deleteSessions call.
		R5ASSETINVENTORYPARAMS sessions = new R5ASSETINVENTORYPARAMS();
		DBManager dbQuery = new DBManager();
		GridData gridDatanew = dbQuery.getData(sql);
		if (gridDatanew.fieldValues.size() != 0) {
			for (int i = 0; i < gridDatanew.fieldValues.size(); i++) {
				sessions.AIP_SESSIONID = gridDatanew.getFieldAsNumber(
						"AIP_SESSIONID", i);
				if (!gridDatanew.getFieldAsString("DMLTYPE", i).equals("A")) {
					if (deleteSessions(sessions) == true) {
						Ret_val = true;
					} else {
						Ret_val = false;
					}
				} else {
					Ret_val = false;
				}
			}
		}

		return Ret_val;
	}

	/**
	 * Deletes every result row of the session, with its error log and queue entries, and then the
	 * session itself.
	 */
	private Boolean deleteSessions(R5ASSETINVENTORYPARAMS sessions) {
		Boolean Ret_val = false;
		DBManager dbQuery = new DBManager();
		R5ASSETINVENTORYRESULTS result = null;
		String sql = "SELECT AIR_OBJ, AIR_OBJ_ORG, AIR_SESSIONID from R5ASSETINVENTORYRESULTS where AIR_SESSIONID="
				+ sessions.AIP_SESSIONID.intValue();
		// Each result row is removed individually, together with its error log rows and queue
		// entry, using the same key format as deleteAssetInventory.
		GridData gridDatanew = dbQuery.getData(sql);
		if (gridDatanew.fieldValues.size() != 0) {
			for (int i = 0; i < gridDatanew.fieldValues.size(); i++) {
				result = new R5ASSETINVENTORYRESULTS();
				result.AIR_SESSIONID = gridDatanew.getFieldAsNumber(
						"AIR_SESSIONID", i);
				result.AIR_OBJ = gridDatanew.getFieldAsString("AIR_OBJ", i);
				result.AIR_OBJ_ORG = gridDatanew.getFieldAsString("AIR_OBJ_ORG",
						i);
				sql = "Delete from R5ASSETINVENTORYRESULTS where AIR_SESSIONID= "
						+ result.AIR_SESSIONID.intValue()
						+ " and AIR_OBJ="
						+ dbQuery.sqlSafe(result.AIR_OBJ);
				dbQuery.executeNonQuery(sql);
				sql = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like "
						+ dbQuery.sqlSafe(getTableKey(result));
				dbQuery.executeNonQuery(sql);
				deleteQueue("R5ASSETINVENTORYRESULTS", getTableKey(result));
			}
		}
		// The session row is deleted even when it had no result rows.
		sql = "Delete from R5ASSETINVENTORYPARAMS where AIP_SESSIONID= "
				+ sessions.AIP_SESSIONID.intValue();
		dbQuery.executeNonQuery(sql);

		Ret_val = true;
		return Ret_val;
	}

	/**
	 * Supplies the parameter key that the base service uses for this model; it is the same string
	 * as the table key.
	 */
	@Override
	public String getParamAndValuesKey(Object model) {
		R5ASSETINVENTORYRESULTS assetResults = (R5ASSETINVENTORYRESULTS) model;
		return getParamKey(assetResults);
	}

	@Override
	public String getTableParamAndValuesKey(Object model) {
		R5ASSETINVENTORYRESULTS assetResults = (R5ASSETINVENTORYRESULTS) model;
		return getTableKey(assetResults);
	}

	@Override
	public QueryParameters getWebQueryParameters(Object model) {
		R5ASSETINVENTORYRESULTS record = (R5ASSETINVENTORYRESULTS) model;
		QueryParameters params = new QueryParameters();
		params.addField("AIR_OBJ", record.AIR_OBJ);
		params.addField("AIR_SESSIONID", record.AIR_SESSIONID);
		return params;
	}

}
