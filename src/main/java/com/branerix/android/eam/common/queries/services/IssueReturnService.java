/*
 * Records part issues and returns in the database reached through DBManager, and answers lookups
 * that support them. runRequest sends each QueryArgs by request name or request type to a store
 * lookup, a stock lookup, a read of one stored transaction, an add or a delete, and returns a list
 * of maps or models. An add writes an R5TRANSACTIONS header and an R5TRANSLINES line, moves stock
 * in R5STOCK and R5BINSTOCK, can move an asset in R5OBJECTS, and then queues the change through
 * updateQueue under caret-joined keys. A delete reverses the same stock and asset moves before it
 * removes the rows. Work orders flagged isMECWo go through addMecIssueReturn, which can split one
 * quantity over child work orders linked back by TRA_ROUTEPARENT.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ISSUERETURNTRANSACTIONS;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs issue/return queries and writes. Each instance captures the session user at construction,
 * so it should be created after login data is in place.
 */
public class IssueReturnService extends BaseService {

	/**
	 * Read once when the instance is built. Only getDepartment uses it, to limit stores to
	 * organisations linked to this user in r5userorganization.
	 */
	private String loginUser = GenericUtility.getSessionData().getLogInUser()
			.getId();
	/**
	 * Parsed once when the instance is built. Integer.parseInt throws NumberFormatException if the
	 * session tag is not a decimal integer. The value is written into every *_USERTAG column this
	 * instance inserts or updates.
	 */
	private Integer userTag = Integer.parseInt(GenericUtility.getSessionData()
			.getLogInUser().getUserTag());

	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) {

		ArrayList items = null;
		if (queryArgs.requestName.equals("GetIssueReturnPartInfo")) {
			QueryParameters param = queryArgs.parameters;
			items = getIssueReturnPartInfo(param);
		} else if (queryArgs.requestName.equals("GetDepartment")) {
			QueryParameters param = queryArgs.parameters;
			items = getDepartment(param);
		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {

			items = new ArrayList();
			QueryParameters param = queryArgs.parameters;
			// String.valueOf turns a missing TRA_CODE entry into the text "null". That text is
			// then looked up like any other code.
			String tra_code = String.valueOf(param.getFields().get("TRA_CODE"));
			R5ISSUERETURNTRANSACTIONS issueReturn = getIssueReturnTransaction(tra_code);
			// The model is added even when no row matched. In that case the caller gets an object
			// whose fields are all unset.
			items.add(issueReturn);
		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {

			R5ISSUERETURNTRANSACTIONS issueReturn = ((R5ISSUERETURNTRANSACTIONS) queryArgs.model);
			// addIssueReturn sets its result to true on every path that finishes, so this reply is
			// built whenever no exception escapes the writes.
			if (addIssueReturn(issueReturn)) {
				items = new ArrayList();
				HashMap<String, Object> item = new HashMap<String, Object>();
				// The reply echoes the transaction code and the ISSUE/RETURN type taken from the
				// submitted model, not values read back from the database.
				item.put("TRANSACTIONID_TRANSACTIONCODE",
						((R5ISSUERETURNTRANSACTIONS) queryArgs.model).TRA_CODE);
				item.put("ISSUERETURNTYPE",
						((R5ISSUERETURNTRANSACTIONS) queryArgs.model).TRA_IR);
				items.add(item);
			}

		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {

			R5ISSUERETURNTRANSACTIONS issueReturn = ((R5ISSUERETURNTRANSACTIONS) queryArgs.model);
			// Deletion goes ahead only while the stored header still has DMLTYPE 'A'. Any other
			// value, or no header at all, leads to the error branch.
			boolean ret_val = isDeleteDmlType(issueReturn);
			if (ret_val == true) {
				if (deleteIssueReturn(issueReturn)) {
					items = new ArrayList();
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("TRA_CODE", issueReturn.TRA_CODE);
					items.add(item);
				}
			} else {

				// The error goes into the inherited error member and items stays null. The caller
				// sees the localized refusal text and no rows.
				error = new ServiceError();
				error.setFault(GenericUtility
						.getString("Cannot delete. This record has already been synchronized."));
			}
		}

		return items;
	}

	/**
	 * Finds the store tied to an MRC for the login user and organisation. It returns one map
	 * holding STOREID_STORECODE, which is an empty string when nothing matched.
	 */
	private ArrayList getDepartment(QueryParameters paramData) {
		String loginUser = this.loginUser;

		String storeCode = "";
		// Because this is fixed at OFF, the literal test 'OFF' = 'OFF' in the SQL always holds.
		// The r5storesecurity EXISTS clause therefore filters out no rows.
		String prmStoreSec = "OFF";

		DBManager dbQuery = new DBManager();
		// Joins stores, user organisations and MRCs: the MRC's store must belong to an
		// organisation the user is linked to, that organisation must equal the requested one, and
		// str_notused must be null or '-'.
		String sql = "select s.str_code as storecode FROM r5stores s, r5userorganization u, r5mrcs m WHERE mrc_code="
				+ dbQuery.sqlSafe(String.valueOf(paramData.getFields().get("DEPARTMENTID_DEPARTMENTCODE")))
				+ " AND m.mrc_store = s.str_code AND s.str_org = u.uog_org AND u.uog_user = "
				+ dbQuery.sqlSafe(loginUser)
				+ " "
				+ "AND UOG_ORG="
				+ dbQuery.sqlSafe(String.valueOf(paramData.getFields().get(
						"DEPARTMENTID_ORGANIZATIONID_ORGANIZATIONCODE")))
				+ " AND IFNULL(s.str_notused,'-') = '-' "
				+ "AND ('"
				+ prmStoreSec
				+ "' = 'OFF' OR EXISTS( SELECT 1 FROM r5storesecurity  WHERE ssc_group = uog_group "
				+ "AND ssc_store = str_code AND COALESCE(ssc_issuereturn, '-' ) = '+' ) )";

		GridData gridData = dbQuery.getData(sql);
		// Only the first row is used when several stores match. The order of the rows is whatever
		// the database returns.
		if (gridData.fieldValues.size() > 0) {
			storeCode = gridData.getFieldAsString("storecode", 0);
		}

		ArrayList items = new ArrayList();
		HashMap<String, Object> item = new HashMap<String, Object>();

		item.put("STOREID_STORECODE", storeCode);
		items.add(item);
		return items;
	}

	/**
	 * Collects the part, organisation, store, optional bin and lot, and the ISSUE/RETURN type from
	 * the request fields. Blank BIN or LOT values are left null so that partInventory picks its
	 * branch from what was actually supplied.
	 */
	private ArrayList<HashMap<String, Object>> getIssueReturnPartInfo(
			QueryParameters paramData) {

		String partCode = String.valueOf(paramData.getFields().get("PARTCODE"));
		String partOrgCode = String.valueOf(paramData.getFields().get(
				"PARTORGANIZATIONCODE"));
		String storeCode = String.valueOf(paramData.getFields().get(
				"STORECODE"));
		String bin = null, lot = null;

		// The entry is cast to String before the blank test. Only a non-blank value is copied into
		// bin, and the same rule applies to lot below.
		if (!GenericUtility.isStringBlank((String) paramData.getFields().get(
				"BIN"))) {
			bin = String.valueOf(paramData.getFields().get("BIN"));
		}
		if (!GenericUtility.isStringBlank((String) paramData.getFields().get(
				"LOT"))) {
			lot = String.valueOf(paramData.getFields().get("LOT"));
		}
		// The SQL compares this value with the literals ISSUE and RETURN. Any other text matches
		// neither, so those queries return no rows.
		String tranType = String.valueOf(paramData.getFields().get(
				"ISSUERETURNTYPE"));

		return partInventory(tranType, storeCode, partCode, partOrgCode, bin,
				lot);
	}

	/**
	 * Returns a one-element list holding a map of AVAILABLEQUANTITY, BIN, LOT and BYASSET, filled
	 * as far as the given bin and lot allow. With neither given it may call itself once with a bin
	 * it found. When nothing matches, the single map is empty.
	 */
	private ArrayList<HashMap<String, Object>> partInventory(
			String tranType, String storeCode, String partCode,
			String partOrgCode, String bin, String lot) {

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		DBManager dbQuery = new DBManager();
		GridData gridDatanew;
		String sql;
		HashMap<String, Object> item = new HashMap<String, Object>();

		// Bin and lot both given: read that exact bin-stock row.
		if (!GenericUtility.isStringBlank(bin)
				&& !GenericUtility.isStringBlank(lot)) {
			// An ISSUE always passes the final condition. A RETURN passes only if some
			// R5TRANSLINES row for this part and organisation has trl_rtype 'I' and a nonzero
			// quantity.
			sql = "SELECT bis_bin as BIN,bis_lot as LOT,bis_qty as QUANTITY, par_byasset as BYASSET FROM r5parts p, r5binstock b WHERE par_code=bis_part and par_org = bis_part_org and bis_store = "
					+ dbQuery.sqlSafe(storeCode)
					+ " "
					+ "and PAR_CODE = "
					+ dbQuery.sqlSafe(partCode)
					+ " and PAR_ORG = "
					+ dbQuery.sqlSafe(partOrgCode)
					+ " AND bis_bin = "
					+ dbQuery.sqlSafe(bin)
					+ " AND bis_lot = "
					+ dbQuery.sqlSafe(lot)
					+ " AND ("
					+ dbQuery.sqlSafe(tranType)
					+ " = 'ISSUE' OR ("
					+ dbQuery.sqlSafe(tranType)
					+ "='RETURN' AND (EXISTS (SELECT 1 FROM r5translines WHERE (trl_rtype='I' "
					+ "AND trl_qty <> 0 AND trl_part=p.par_code AND trl_part_org=p.par_org)))))";
			gridDatanew = dbQuery.getData(sql);
			// Only row 0 is read. A par_byasset of '+' is reported as the string "true", and
			// anything else as "false".
			if (gridDatanew.fieldValues.size() > 0) {
				item.put("AVAILABLEQUANTITY",
						gridDatanew.getFieldAsString("QUANTITY", 0));
				item.put("BIN", gridDatanew.getFieldAsString("BIN", 0));
				item.put("LOT", gridDatanew.getFieldAsString("LOT", 0));
				if (gridDatanew.getFieldAsString("BYASSET", 0).equals("+")) {
					item.put("BYASSET", "true");
				} else {
					item.put("BYASSET", "false");
				}
			}
		}

		else if (!GenericUtility.isStringBlank(bin)) {
			sql = "SELECT bis_bin as BIN,bis_lot as LOT, bis_qty as QUANTITY, par_byasset as BYASSET FROM r5parts p, r5binstock b WHERE par_code=bis_part and par_org = bis_part_org and bis_store = "
					+ dbQuery.sqlSafe(storeCode)
					+ " "
					+ "and PAR_CODE = "
					+ dbQuery.sqlSafe(partCode)
					+ " and PAR_ORG = "
					+ dbQuery.sqlSafe(partOrgCode)
					+ " AND bis_bin = "
					+ dbQuery.sqlSafe(bin)
					+ " AND ("
					+ dbQuery.sqlSafe(tranType)
					+ " = 'ISSUE' OR ("
					+ dbQuery.sqlSafe(tranType)
					+ "='RETURN' AND (EXISTS (SELECT 1 FROM r5translines WHERE (trl_rtype='I' "
					+ "AND trl_qty <> 0 AND trl_part=p.par_code AND trl_part_org=p.par_org)))))";
			gridDatanew = dbQuery.getData(sql);
			// Exactly one lot in the bin, so its quantity and lot code can be reported as they
			// stand.
			if (gridDatanew.fieldValues.size() == 1) {
				item.put("AVAILABLEQUANTITY",
						gridDatanew.getFieldAsString("QUANTITY", 0));
				item.put("BIN", gridDatanew.getFieldAsString("BIN", 0));
				item.put("LOT", gridDatanew.getFieldAsString("LOT", 0));
				if (gridDatanew.getFieldAsString("BYASSET", 0).equals("+")) {
					item.put("BYASSET", "true");
				} else {
					item.put("BYASSET", "false");
				}

			} else if (gridDatanew.fieldValues.size() > 1) {
				sql = "SELECT bis_bin as BIN, sum(bis_qty) as QUANTITY, par_byasset as BYASSET FROM r5parts p, r5binstock b WHERE par_code=bis_part and par_org = bis_part_org and bis_store = "
						+ dbQuery.sqlSafe(storeCode)
						+ " "
						+ "and PAR_CODE = "
						+ dbQuery.sqlSafe(partCode)
						+ " and PAR_ORG = "
						+ dbQuery.sqlSafe(partOrgCode)
						+ " AND bis_bin = "
						+ dbQuery.sqlSafe(bin)
						+ " GROUP BY bis_bin,par_byasset";
				gridDatanew = dbQuery.getData(sql);
				item.put("AVAILABLEQUANTITY",
						gridDatanew.getFieldAsString("QUANTITY", 0));
				item.put("BIN", gridDatanew.getFieldAsString("BIN", 0));
				if (gridDatanew.getFieldAsString("BYASSET", 0).equals("+")) {
					item.put("BYASSET", "true");
				} else {
					item.put("BYASSET", "false");
				}
			}
		} else {
			sql = "SELECT bis_bin as BIN, count(bis_lot) as numoflots, par_byasset as BYASSET FROM r5parts p, r5binstock b WHERE par_code=bis_part and par_org = bis_part_org and bis_store = "
					+ dbQuery.sqlSafe(storeCode)
					+ " "
					+ "and PAR_CODE = "
					+ dbQuery.sqlSafe(partCode)
					+ " and PAR_ORG = "
					+ dbQuery.sqlSafe(partOrgCode)
					+ " AND ("
					+ dbQuery.sqlSafe(tranType)
					+ " = 'ISSUE' OR ("
					+ dbQuery.sqlSafe(tranType)
					+ "='RETURN' AND (EXISTS (SELECT 1 FROM r5translines WHERE (trl_rtype='I' "
					+ "AND trl_qty <> 0 AND trl_part=p.par_code AND trl_part_org=p.par_org))))) GROUP BY bis_bin,par_byasset";
			gridDatanew = dbQuery.getData(sql);

			// A single bin is passed back in as the bin, along with the caller's lot. If the
			// caller gave a lot, the recursive call takes the bin-and-lot branch, otherwise the
			// bin-only branch.
			if (gridDatanew.fieldValues.size() == 1) {
				items = partInventory(tranType, storeCode, partCode,
						partOrgCode, gridDatanew.getFieldAsString("BIN", 0),
						lot);
				// The recursive result is returned directly, so this call's own map is never
				// added.
				return items;

			} else if (gridDatanew.fieldValues.size() > 1) {
				sql = "SELECT sum(bis_qty) as QUANTITY, par_byasset as BYASSET FROM r5parts p, r5binstock b WHERE par_code=bis_part and par_org = bis_part_org and bis_store = "
						+ dbQuery.sqlSafe(storeCode)
						+ " "
						+ "and PAR_CODE = "
						+ dbQuery.sqlSafe(partCode)
						+ " and PAR_ORG = "
						+ dbQuery.sqlSafe(partOrgCode)
						+ "  GROUP BY par_byasset";

				gridDatanew = dbQuery.getData(sql);
				item.put("AVAILABLEQUANTITY",
						gridDatanew.getFieldAsString("QUANTITY", 0));
				if (gridDatanew.getFieldAsString("BYASSET", 0).equals("+")) {
					item.put("BYASSET", "true");
				} else {
					item.put("BYASSET", "false");
				}
			}

		}
		// The map is added even if no query returned rows. The caller then receives a list holding
		// one empty map rather than an empty list.
		items.add(item);
		return items;
	}

	/**
	 * Rebuilds one transaction model from its header joined to its line. It reverses the storage
	 * rules used by the add methods: the sign of the quantity, the MEC parent layout and the
	 * by-asset code.
	 */
	private R5ISSUERETURNTRANSACTIONS getIssueReturnTransaction(String traCode) {

		DBManager dbQuery = new DBManager();
		// Only row 0 is read. If a header has several lines, the others are ignored.
		String sSQL = "Select * from R5Transactions, R5TransLines where TRA_CODE = TRL_TRANS and TRA_CODE = "
				+ dbQuery.sqlSafe(traCode);
		GridData gridDatanew = dbQuery.getData(sSQL);
		R5ISSUERETURNTRANSACTIONS issueReturn = new R5ISSUERETURNTRANSACTIONS();
		if (gridDatanew.fieldValues.size() != 0) {

			issueReturn.TRA_CODE = gridDatanew.getFieldAsString("TRA_CODE", 0);
			issueReturn.TRA_DESC = gridDatanew.getFieldAsString("TRA_DESC", 0);
			// TRA_TYPE holds the ISSUE or RETURN text that the add methods wrote from TRA_IR.
			issueReturn.TRA_IR = gridDatanew.getFieldAsString("TRA_TYPE", 0);
			issueReturn.TRA_DATE = gridDatanew.getFieldAsDate("TRA_DATE", 0);
			issueReturn.TRA_EVENT = gridDatanew.getFieldAsString("TRA_EVENT", 0);
			issueReturn.TRA_MRC = gridDatanew.getFieldAsString("TRA_MRC", 0);
			issueReturn.TRA_MRC_ORG = gridDatanew.getFieldAsString("TRA_MRC_ORG", 0);
			issueReturn.TRA_STORE = gridDatanew.getFieldAsString("TRA_STORE", 0);
			issueReturn.TRA_ORG = gridDatanew.getFieldAsString("TRA_ORG", 0);
			// The store organisation is not read from its own column; it is copied from TRA_ORG.
			issueReturn.TRA_STOREORG = issueReturn.TRA_ORG;
			issueReturn.TRA_ACT = gridDatanew.getFieldAsString("TRA_ACT", 0);
			issueReturn.TRL_TRANS = gridDatanew.getFieldAsString("TRL_TRANS", 0);
			issueReturn.TRL_ACT = gridDatanew.getFieldAsString("TRL_ACT", 0);
			issueReturn.TRL_BIN = gridDatanew.getFieldAsString("TRL_BIN", 0);
			issueReturn.TRL_LOT = gridDatanew.getFieldAsString("TRL_LOT", 0);
			issueReturn.TRL_AVAILQTY = gridDatanew.getFieldAsNumber("TRL_AVAILQTY", 0);
			issueReturn.trl_splittrans = gridDatanew.getFieldAsString("trl_splittrans", 0);
			issueReturn.tra_splittrans = gridDatanew.getFieldAsString("tra_splittrans", 0);
			issueReturn.TRA_PARENT_WO = gridDatanew.getFieldAsString("TRA_PARENT_WO", 0);
			issueReturn.TRA_ALL_EQUIP = gridDatanew.getFieldAsString("TRA_ALL_EQUIP", 0);
			issueReturn.TRA_COSTCODE = gridDatanew.getFieldAsString("TRA_COSTCODE", 0);
			// A null TRL_QTY marks the parent line written by addMecIssueReturn for All Equipment.
			// That line keeps the signed quantity in TRL_ORIGQTY instead.
			if (gridDatanew.getFieldAsNumber("TRL_QTY", 0) != null ) {
				Class<Number> c = Number.class;
				float qty = gridDatanew.getFieldAsNumber("TRL_QTY", 0).floatValue();
				// Returns are stored as negative quantities, so the absolute value restores what
				// the user entered. For example, -5 becomes 5.
				qty = Math.abs(qty);
				// The float is boxed to a Float, and the Number cast lets it go into the Number
				// field.
				issueReturn.TRL_QTY = c.cast(qty);
				issueReturn.TRA_OBJECT_TEMP = gridDatanew.getFieldAsString("TRA_OBJECT", 0);
			}else{
				// The parent of an All Equipment split gets the localized marker, which the
				// classification below then tests.
				issueReturn.TRA_OBJECT_TEMP= GenericUtility.getString("All Equipment");
				Class<Number> c = Number.class;
				float qty = gridDatanew.getFieldAsNumber("TRL_ORIGQTY", 0).floatValue();
				qty = Math.abs(qty);
				issueReturn.TRL_QTY = c.cast(qty);
			}
			// Picks one of four shapes: All Equipment, WO Header Equipment, a child of an MEC
			// parent work order, or a plain equipment object. Only the last keeps TRA_OBJECT.
			if (issueReturn.TRA_OBJECT_TEMP.equals(GenericUtility.getString("All Equipment"))) {
				issueReturn.TRA_RELATED_WO =null;
				issueReturn.TRA_OBJECT =null;
				issueReturn.TRA_OBJECT_ORG= null;
				
			}
			else if (issueReturn.TRA_OBJECT_TEMP.equals(GenericUtility.getString("WO Header Equipment"))) {
				// Header equipment has no separate object. The work order itself is carried in
				// TRA_RELATED_WO.
				issueReturn.TRA_OBJECT =null;
				issueReturn.TRA_OBJECT_ORG= null;
				
				issueReturn.TRA_RELATED_WO =gridDatanew.getFieldAsString("TRA_EVENT", 0);
			}else if(GenericUtility.isMecParentWorkOrder(GenericUtility.getParentWo(issueReturn.TRA_EVENT)).equals("true")) {
				issueReturn.TRA_OBJECT =null;
				issueReturn.TRA_OBJECT_ORG= null;
				issueReturn.TRA_RELATED_WO =gridDatanew.getFieldAsString("TRA_EVENT", 0);
				issueReturn.TRA_EVENT = GenericUtility.getParentWo(issueReturn.TRA_EVENT);
			}else {
				issueReturn.TRA_OBJECT = gridDatanew.getFieldAsString("TRA_OBJECT",
						0);
				issueReturn.TRA_OBJECT_ORG = gridDatanew.getFieldAsString(
						"TRA_OBJECT_ORG", 0);
				issueReturn.TRA_RELATED_WO =null;
			}
			// A stored '-' maps to "0" and any other value maps to "-1". The add and delete
			// methods treat "-1" or "+" as by-asset.
			if (gridDatanew.getFieldAsString("TRL_BYASSET", 0).equals("-")) {
				issueReturn.TRL_BYASSET = "0";
			} else {
				issueReturn.TRL_BYASSET = "-1";
			}
			issueReturn.TRL_STORE = gridDatanew.getFieldAsString("TRL_STORE", 0);
			issueReturn.TRL_PART = gridDatanew.getFieldAsString("TRL_PART", 0);
			issueReturn.TRL_PART_ORG = gridDatanew.getFieldAsString(
					"TRL_PART_ORG", 0);
			issueReturn.TRL_PART_DESC = gridDatanew.getFieldAsString(
					"TRL_PART_DESC", 0);
			// The condition columns are read only when GenericUtility enables the feature for
			// "11.0". Otherwise both are cleared to null.
			if (GenericUtility.enableFeatureForVersion("11.0")) {
				issueReturn.TRL_CONCODE = gridDatanew.getFieldAsString(
						"TRL_CONDITION", 0);
				issueReturn.TRL_RETCON = gridDatanew.getFieldAsString(
						"TRL_RETURNCONDITION", 0);
			}
			else{
				issueReturn.TRL_CONCODE = null;
				issueReturn.TRL_RETCON = null;
			}

			// Asset object fields are filled only for by-asset lines, so non-asset models leave
			// TRL_OBJECT unset.
			if (issueReturn.TRL_BYASSET.equals("-1")) {
				issueReturn.TRL_OBJECT = gridDatanew.getFieldAsString(
						"TRL_OBJECT", 0);
				issueReturn.TRL_OBJECT_ORG = gridDatanew.getFieldAsString(
						"TRL_OBJECT_ORG", 0);
			}

			issueReturn.TRL_LINE = gridDatanew.getFieldAsString("TRL_LINE", 0);
			// DMLTYPE travels with the model. isDeleteDmlType still reads the stored value again
			// before any delete.
			issueReturn.DMLType = gridDatanew.getFieldAsString("DMLTYPE", 0);

		}
		// When no row matched, this is a fresh model whose fields are all unset.
		return issueReturn;
	}

	/**
	 * Writes one issue or return. MEC work orders are handed to addMecIssueReturn. Other work
	 * orders go through this sequence: header insert, line insert, optional asset move, stock
	 * update, bin-stock update, then the queue entry.
	 */
	private Boolean addIssueReturn(R5ISSUERETURNTRANSACTIONS issueReturn) {

		Boolean addedData;
		String sDate;
		Boolean ret_val = false;

		// if no date is filled, the current org date is used
		if (issueReturn.TRA_DATE == null) {
			// Both cases are formatted with date_SimpleFormat, so TRA_DATE is always written in
			// the same text form.
			sDate = GenericUtility.date_SimpleFormat(GenericUtility
					.currentOrgDate());
		} else {
			sDate = GenericUtility.date_SimpleFormat((issueReturn.TRA_DATE));
		}

		Integer traLine = 0;
		String traType = "I";
		String addSubNum = null;
		String traDesc = "I";
		String traRType = "I";
		String traStatus = "A";
		String traRStatus = "A";
		float qty;
		String sql;
		DBManager dbQuery = new DBManager();
		// insert query for R5TRANSACTIONS
		// insert query for R5translines
		// Update object
		if (issueReturn.isMECWo) {
			addedData = addMecIssueReturn(issueReturn, traDesc, traRType,
					traStatus, traRStatus, sDate);
			if (addedData) {
				ret_val = true;
			}

		} else {
			// TRA_ROUTEPARENT is set to the transaction's own code. That lets deleteIssueReturn
			// find single transactions and split families with the same routeparent query.
			sql = "insert into R5TRANSACTIONS(TRA_CODE, TRA_DESC, TRA_TYPE, TRA_RTYPE, TRA_STATUS,"
					+ " TRA_RSTATUS, TRA_EVENT, TRA_ORG, TRA_ACT, TRA_OBJECT, TRA_OBJECT_ORG,"
					+ " TRA_MRC, TRA_COSTCODE, TRA_STORE, TRA_MATLIST,"
					+ " TRA_MATLREV, TRA_DATE,TRA_ROUTEPARENT, TRA_USERTAG, DMLTYPE) values ("
					+
					dbQuery.sqlSafe(issueReturn.TRA_CODE)
					+ ",'"
					+ traDesc
					+ "',"
					+ dbQuery.sqlSafe(issueReturn.TRA_IR)
					+ ",'"
					+ traRType
					+ "',"
					+ "'"
					+ traStatus
					+ "','"
					+ traRStatus
					+ "',"
					+ dbQuery.sqlSafe(issueReturn.TRA_EVENT)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_ORG)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_ACT)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_OBJECT)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_OBJECT_ORG)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MRC)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_COSTCODE)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_STORE)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MATLIST)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MATLREV)
					+ ","
					+ dbQuery.sqlSafe(sDate)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_CODE) + "," + userTag
					+ ", 'A')";
			// No row count or error result is checked after any of these writes.
			dbQuery.executeNonQuery(sql);

			// TRL_LINE
			traLine = traLine
					+ Integer.valueOf(GenericUtility.getINCRLINO("INCRLINO"));
			traType = "I";
			// Returns are stored as negative line quantities. For example, returning 5 writes
			// TRL_QTY -5, while the stock updates below still use +5.
			if (issueReturn.TRA_IR.equals("RETURN")) {
				qty = (issueReturn.TRL_QTY.floatValue()) * -1;
			} else {
				qty = (issueReturn.TRL_QTY).floatValue();
			}

			// The line carries the same event and activity as the header, the signed quantity,
			// TRL_AVAILQTY as submitted, and DMLTYPE 'A'.
			sql = "INSERT into R5TRANSLINES(TRL_TRANS, TRL_LINE, TRL_ACT,"
					+ " TRL_PART, TRL_PART_ORG, TRL_OBJECT, TRL_OBJECT_ORG,"
					+ " TRL_STORE, TRL_BIN, TRL_LOT, TRL_QTY, TRL_AVAILQTY, TRL_BYASSET,"
					+ " TRL_USERTAG,TRL_EVENT,TRL_TYPE, TRL_RTYPE,TRL_CONDITION, "
					+ "TRL_RETURNCONDITION, DMLTYPE) values("
					+
					dbQuery.sqlSafe(issueReturn.TRA_CODE) + "," + traLine + ","
					+ dbQuery.sqlSafe(issueReturn.TRA_ACT) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_PART) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_PART_ORG) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_BIN) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_LOT) + "," + qty + ","
					+ (issueReturn.TRL_AVAILQTY).floatValue() + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_BYASSET) + "," + userTag
					+ "," + dbQuery.sqlSafe(issueReturn.TRA_EVENT) + ","
					+ dbQuery.sqlSafe(traType) + "," +
					dbQuery.sqlSafe(traRType) + "," +
					dbQuery.sqlSafe(issueReturn.TRL_CONCODE) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_RETCON) + ",'A')";
			dbQuery.executeNonQuery(sql);

			// Both the raw '+' flag and the "-1" code produced by getIssueReturnTransaction count
			// as by-asset.
			if (issueReturn.TRL_BYASSET.equals("+")
					|| issueReturn.TRL_BYASSET.equals("-1")) {
				// An issue takes the asset out of stock by clearing store, bin and lot and setting
				// status 'I'. A return puts it back into the line's store, bin and lot with status
				// 'C'.
				if (issueReturn.TRA_IR.equals("ISSUE")) {

					sql = "Update R5OBJECTS Set OBJ_STORE=Null, OBJ_BIN=Null, OBJ_LOT=Null, OBJ_RSTATUS='I',OBJ_USERTAG="
							+ userTag
							+ " where OBJ_CODE = "
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT)
							+ " and OBJ_ORG="
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG);
					dbQuery.executeNonQuery(sql);
				} else {
					sql = "Update R5OBJECTS Set OBJ_STORE="
							+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + ", OBJ_BIN="
							+ dbQuery.sqlSafe(issueReturn.TRL_BIN) + ", OBJ_LOT="
							+ dbQuery.sqlSafe(issueReturn.TRL_LOT) + ", OBJ_RSTATUS='C',"
							+ "OBJ_USERTAG=" + userTag + " where OBJ_CODE = "
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT) + " and OBJ_ORG="
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG);
					dbQuery.executeNonQuery(sql);
				}
			}

			// Only ISSUE and RETURN set the operator used in both stock updates.
			if (issueReturn.TRA_IR.equals("ISSUE")) {
				addSubNum = "-";
			} else if (issueReturn.TRA_IR.equals("RETURN")) {
				addSubNum = "+";
			}

			// Stock moves by the unsigned quantity with an explicit operator. For example, ISSUE
			// of 3 gives STO_QTY = STO_QTY - 3, and RETURN of 3 gives STO_QTY = STO_QTY + 3.
			sql = "Update R5STOCK SET STO_QTY= STO_QTY "
					+ addSubNum
					+ " "
					+ issueReturn.TRL_QTY.floatValue()
					+ ", STO_USERTAG="
					+ userTag
					+ ""
					+ " where STO_STORE= "
					+ dbQuery.sqlSafe(issueReturn.TRL_STORE)
					+ " and STO_PART= "
					+ dbQuery.sqlSafe(issueReturn.TRL_PART)
					+ " and STO_PART_ORG= "
					+ dbQuery.sqlSafe(issueReturn.TRL_PART_ORG);

			dbQuery.executeNonQuery(sql);

			// Bin stock is matched on part, organisation, store, lot and bin. A null lot or bin is
			// passed through sqlSafe like any other value.
			sql = "Update R5BINSTOCK SET BIS_QTY = BIS_QTY " + addSubNum + " "
					+ issueReturn.TRL_QTY.floatValue() + ",  BIS_USERTAG= "
					+ userTag + " where BIS_PART=" + dbQuery.sqlSafe(issueReturn.TRL_PART)
					+ " and BIS_PART_ORG= " + dbQuery.sqlSafe(issueReturn.TRL_PART_ORG)
					+ " and BIS_STORE=" + dbQuery.sqlSafe(issueReturn.TRL_STORE)
					+ " and BIS_LOT=" + dbQuery.sqlSafe(issueReturn.TRL_LOT)
					+ " and BIS_BIN=" + dbQuery.sqlSafe(issueReturn.TRL_BIN);

			dbQuery.executeNonQuery(sql);

			// The queue entry is keyed by event, activity and code. The same key strings come back
			// from getParamAndValuesKey and getTableParamAndValuesKey.
			updateQueue("R5ISSUERETURNTRANSACTIONS", getTableKey(issueReturn),
					DMLType.DMLTypeAdd, getParamKey(issueReturn));
			ret_val = true;
		}

		return ret_val;
	}

	/**
	 * Writes an issue or return for an MEC work order. For All Equipment it writes a parent header
	 * and line, then child transactions split over the MEC work orders. Otherwise it writes one
	 * transaction against TRA_RELATED_WO. Stock moves once, for the full quantity, in both
	 * branches.
	 */
	private Boolean addMecIssueReturn(
			R5ISSUERETURNTRANSACTIONS issueReturn, String traDesc,
			String traRType, String traStatus, String traRStatus, String sDate) {
		String sql;
		DBManager dbQuery = new DBManager();
		Integer traLine = 0;
		GridData result;
		String TRA_CODE_Child;
		double split_quant;
		double iDec;
		double dQuant;

		Boolean b;
		String evt_code;
		String traType;
		String addSubNum = null;
		float qty;
		if (issueReturn.TRA_OBJECT_TEMP.equals(GenericUtility
				.getString("All Equipment"))) {
			// if splittrans is A or O, the quantity is split across the MEC
			// child work orders of the main work order, one transaction each

			sql = "insert into R5TRANSACTIONS(TRA_CODE, TRA_DESC, TRA_TYPE, TRA_RTYPE, TRA_STATUS, "
					+ "TRA_RSTATUS, TRA_EVENT, TRA_ORG, TRA_ACT,"
					+ "TRA_MRC, TRA_COSTCODE, TRA_STORE, TRA_MATLIST, "
					+ "TRA_MATLREV, TRA_DATE,tra_splittrans,TRA_ROUTEPARENT,TRA_USERTAG, DMLTYPE) "
					+ "values ("
					+ dbQuery.sqlSafe(issueReturn.TRA_CODE)
					+ ",'"
					+ traDesc
					+ "',"
					+ dbQuery.sqlSafe(issueReturn.TRA_IR)
					+ ",'"
					+ traRType
					+ "',"
					+ "'"
					+ traStatus
					+ "','"
					+ traRStatus
					+ "',"
					+ dbQuery.sqlSafe(issueReturn.TRA_EVENT)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_ORG)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_ACT)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MRC)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_COSTCODE)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_STORE)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MATLIST)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MATLREV)
					+ ","
					+ dbQuery.sqlSafe(sDate)
					+ "," + dbQuery.sqlSafe(issueReturn.tra_splittrans) + "," + dbQuery.sqlSafe(issueReturn.TRA_CODE) + "," + userTag
					+ ", 'A')";
			// This parent header stores the submitted tra_splittrans and its own code as
			// TRA_ROUTEPARENT, so it heads the split family.
			dbQuery.executeNonQuery(sql);

			// ISSUE/RETURN
			traLine = traLine
					+ Integer.valueOf(GenericUtility.getINCRLINO("INCRLINO"));
			traType = "I";
			if (issueReturn.TRA_IR.equals("RETURN")) {
				qty = (issueReturn.TRL_QTY.floatValue()) * -1;
			} else {
				qty = (issueReturn.TRL_QTY).floatValue();
			}
			// The parent line leaves TRL_QTY null and stores the signed quantity in TRL_ORIGQTY.
			// getIssueReturnTransaction uses that null to recognise an All Equipment parent.
			sql = "INSERT into R5TRANSLINES(TRL_TRANS, TRL_LINE, TRL_ACT,"
					+ " TRL_PART, TRL_PART_ORG, TRL_STORE, "
					+ "TRL_BIN, TRL_LOT, TRL_QTY, TRL_AVAILQTY, TRL_ORIGQTY,TRL_BYASSET,"
					+ " TRL_USERTAG,TRL_EVENT,TRL_SPLITTRANS,TRL_TYPE, TRL_RTYPE,TRL_CONDITION,"
					+ " TRL_RETURNCONDITION, DMLTYPE) values("
					+
					dbQuery.sqlSafe(issueReturn.TRA_CODE) + "," + traLine
					+ "," + dbQuery.sqlSafe(issueReturn.TRA_ACT) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_PART) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_PART_ORG) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_BIN) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_LOT) + ","
					+ null + "," + (issueReturn.TRL_AVAILQTY).floatValue() + ","
					+ qty + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_BYASSET) + "," + userTag
					+ "," + dbQuery.sqlSafe(issueReturn.TRA_EVENT) + ","
					+ dbQuery.sqlSafe(issueReturn.trl_splittrans) + "," + dbQuery.sqlSafe(traType) + "," +
					dbQuery.sqlSafe(traRType) + "," +
					dbQuery.sqlSafe(issueReturn.TRL_CONCODE) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_RETCON) + ",'A')";
			dbQuery.executeNonQuery(sql);

			// 'A' splits over every MEC work order under TRA_EVENT. 'O' skips those with
			// evt_rstatus 'C'. Any other value writes no children.
			if (issueReturn.tra_splittrans.equals("A")) {

				sql = "select distinct evt_code from r5events where EVT_ROUTEPARENT="
						+ dbQuery.sqlSafe(issueReturn.TRA_EVENT)
						+ " and EVT_JOBTYPE='MEC'";
				result = dbQuery.getData(sql);

				if (result.fieldValues.size() > 0) {

					// Each child gets a newly generated code, so children of one parent never
					// share a header key.
					for (int i = 0; i < result.fieldValues.size(); i++) {
						TRA_CODE_Child = GenericUtility
								.genarateUniqueNumber();
						// Shares are truncated to six decimals. For example, 10 over 3 children
						// gives floor(3333333.33) / 1e6 = 3.333333 each.
						split_quant = issueReturn.TRL_QTY
								.doubleValue()
								/ result.fieldValues.size();
						iDec = Math
								.floor((Math.pow(10, 6)) * split_quant);
						dQuant = iDec / (Math.pow(10, 6));
						// the last child takes the remainder of the split
						if (i == result.fieldValues.size() - 1) {
							// With 10 over 3 children the last gets 10 - 2 * 3.333333 = 3.333334,
							// so the three shares add back to exactly 10.
							dQuant = issueReturn.TRL_QTY
									.doubleValue()
									- (result.fieldValues.size() - 1)
									* dQuant;

						}
						// The sign is applied after the split, so every child of a return is
						// negative, like the parent's TRL_ORIGQTY.
						if (issueReturn.TRA_IR.equals("RETURN")) {
							dQuant *= -1;
						}
						evt_code = result.getFieldAsString("evt_code", i);
						// Each child header points at its own MEC work order, has tra_splittrans
						// 'N', and names the parent code in TRA_ROUTEPARENT for deletion.
						sql = "insert into R5TRANSACTIONS(TRA_CODE, TRA_DESC, TRA_TYPE, TRA_RTYPE, TRA_STATUS, TRA_RSTATUS, TRA_EVENT, "
								+ "TRA_ORG, TRA_ACT, TRA_MRC, TRA_COSTCODE, TRA_STORE, TRA_MATLIST, "
								+ "TRA_MATLREV, TRA_DATE,tra_splittrans,TRA_ROUTEPARENT,TRA_USERTAG, DMLTYPE) "
								+ "values ("
								+ dbQuery
										.sqlSafe(TRA_CODE_Child)
								+ ",'"
								+ traDesc
								+ "',"
								+ dbQuery
										.sqlSafe(issueReturn.TRA_IR)
								+ ",'"
								+ traRType
								+ "',"
								+ "'"
								+ traStatus
								+ "','"
								+ traRStatus
								+ "',"
								+ dbQuery.sqlSafe(evt_code)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_ORG)
								+ ","
								+ dbQuery.sqlSafe(issueReturn.TRA_ACT)
								+ ","
								+ dbQuery.sqlSafe(issueReturn.TRA_MRC)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_COSTCODE)
								+ ","
								+ dbQuery.sqlSafe(issueReturn.TRA_STORE)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_MATLIST)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_MATLREV)
								+ ","
								+ dbQuery.sqlSafe(sDate)
								+ ", 'N', "
								+ dbQuery
										.sqlSafe(issueReturn.TRA_CODE)
								+ "," + userTag + ", 'A')";
						dbQuery.executeNonQuery(sql);
						// The child line holds its share in TRL_QTY with TRL_ORIGQTY null, the
						// reverse of the parent line. TRL_EVENT stays the parent's event.
						sql = "INSERT into R5TRANSLINES(TRL_TRANS, TRL_LINE, TRL_ACT,"
								+ " TRL_PART, TRL_PART_ORG, TRL_OBJECT, TRL_OBJECT_ORG,"
								+ " TRL_STORE, TRL_BIN, TRL_LOT, TRL_QTY, TRL_AVAILQTY,TRL_ORIGQTY,"
								+ " TRL_BYASSET, TRL_USERTAG,TRL_EVENT,TRL_SPLITTRANS,TRL_TYPE, TRL_RTYPE,"
								+ "TRL_CONDITION, TRL_RETURNCONDITION, DMLTYPE) values("
								+
								dbQuery
										.sqlSafe(TRA_CODE_Child)
								+ ","
								+ traLine
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_ACT)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_PART)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_PART_ORG)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_OBJECT)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_OBJECT_ORG)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_STORE)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_BIN)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_LOT)
								+ "," + dQuant
								+ ","
								+ (issueReturn.TRL_AVAILQTY)
										.floatValue() + ","
								+ null + ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_BYASSET)
								+ "," + userTag + ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_EVENT)
								+ ", 'N', "
								+ dbQuery.sqlSafe(traType)
								+ "," +
								dbQuery.sqlSafe(traRType)
								+ "," +
								dbQuery
										.sqlSafe(issueReturn.TRL_CONCODE)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_RETCON)
								+ ",'A')";
						dbQuery.executeNonQuery(sql);
					}
				}
			} else if (issueReturn.tra_splittrans.equals("O")) {
				sql = "select distinct evt_code from r5events where EVT_ROUTEPARENT="
						+ dbQuery.sqlSafe(issueReturn.TRA_EVENT)
						+ " and EVT_JOBTYPE='MEC' and evt_rstatus <> 'C'";
				result = dbQuery.getData(sql);

				if (result.fieldValues.size() > 0) {
					for (int i = 0; i < result.fieldValues.size(); i++) {
						TRA_CODE_Child = GenericUtility
								.genarateUniqueNumber();
						split_quant = issueReturn.TRL_QTY
								.doubleValue()
								/ result.fieldValues.size();
						iDec = Math
								.floor((Math.pow(10, 6)) * split_quant);
						dQuant = iDec / (Math.pow(10, 6));
						if (i == result.fieldValues.size() - 1) {
							dQuant = issueReturn.TRL_QTY
									.doubleValue()
									- (result.fieldValues.size() - 1)
									* dQuant;

						}
						if (issueReturn.TRA_IR.equals("RETURN")) {
							dQuant *= -1;
						}
						evt_code = result.getFieldAsString("evt_code", i);
						sql = "insert into R5TRANSACTIONS(TRA_CODE, TRA_DESC, TRA_TYPE, TRA_RTYPE, TRA_STATUS, TRA_RSTATUS, TRA_EVENT, "
								+ "TRA_ORG, TRA_ACT, TRA_MRC, TRA_COSTCODE, TRA_STORE, TRA_MATLIST, "
								+ "TRA_MATLREV, TRA_DATE,tra_splittrans,TRA_ROUTEPARENT,TRA_USERTAG, DMLTYPE) "
								+ "values ("
								+ dbQuery
										.sqlSafe(TRA_CODE_Child)
								+ ",'"
								+ traDesc
								+ "',"
								+ dbQuery
										.sqlSafe(issueReturn.TRA_IR)
								+ ",'"
								+ traRType
								+ "',"
								+ "'"
								+ traStatus
								+ "','"
								+ traRStatus
								+ "',"
								+ dbQuery.sqlSafe(evt_code)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_ORG)
								+ ","
								+ dbQuery.sqlSafe(issueReturn.TRA_ACT)
								+ ","
								+ dbQuery.sqlSafe(issueReturn.TRA_MRC)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_COSTCODE)
								+ ","
								+ dbQuery.sqlSafe(issueReturn.TRA_STORE)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_MATLIST)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_MATLREV)
								+ ","
								+ dbQuery.sqlSafe(sDate)
								+ ", 'N', "
								+ dbQuery
										.sqlSafe(issueReturn.TRA_CODE)
								+ "," + userTag + ", 'A')";
						dbQuery.executeNonQuery(sql);
						sql = "INSERT into R5TRANSLINES(TRL_TRANS, TRL_LINE, TRL_ACT,"
								+ " TRL_PART, TRL_PART_ORG, TRL_OBJECT, TRL_OBJECT_ORG,"
								+ " TRL_STORE, TRL_BIN, TRL_LOT, TRL_QTY, TRL_AVAILQTY,TRL_ORIGQTY,"
								+ " TRL_BYASSET, TRL_USERTAG,TRL_EVENT,TRL_SPLITTRANS,TRL_TYPE, TRL_RTYPE,"
								+ "TRL_CONDITION, TRL_RETURNCONDITION, DMLTYPE) values("
								+
								dbQuery
										.sqlSafe(TRA_CODE_Child)
								+ ","
								+ traLine
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_ACT)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_PART)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_PART_ORG)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_OBJECT)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_OBJECT_ORG)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_STORE)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_BIN)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_LOT)
								+ "," + dQuant
								+ ","
								+ (issueReturn.TRL_AVAILQTY)
										.floatValue() + ","
								+ null + ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_BYASSET)
								+ "," + userTag + ","
								+ dbQuery
										.sqlSafe(issueReturn.TRA_EVENT)
								+ ", 'N', "
								+ dbQuery.sqlSafe(traType)
								+ "," +
								dbQuery.sqlSafe(traRType)
								+ "," +
								dbQuery
										.sqlSafe(issueReturn.TRL_CONCODE)
								+ ","
								+ dbQuery
										.sqlSafe(issueReturn.TRL_RETCON)
								+ ",'A')";
						dbQuery.executeNonQuery(sql);
					}
				}
			}

			// Stock and bin stock move once by the full unsigned quantity, however many children
			// were written.
			if (issueReturn.TRA_IR.equals("ISSUE")) {
				addSubNum = "-";
			} else if (issueReturn.TRA_IR.equals("RETURN")) {
				addSubNum = "+";
			}

			sql = "Update R5STOCK SET STO_QTY= STO_QTY " + addSubNum + " "
					+ issueReturn.TRL_QTY.floatValue() + ", STO_USERTAG="
					+ userTag + "" + " where STO_STORE= "
					+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + " and STO_PART= "
					+ dbQuery.sqlSafe(issueReturn.TRL_PART) + " and STO_PART_ORG= "
					+ dbQuery.sqlSafe(issueReturn.TRL_PART_ORG);

			dbQuery.executeNonQuery(sql);

			sql = "Update R5BINSTOCK SET BIS_QTY = BIS_QTY " + addSubNum + " "
					+ issueReturn.TRL_QTY.floatValue() + ",  BIS_USERTAG= "
					+ userTag + " where BIS_PART=" + dbQuery.sqlSafe(issueReturn.TRL_PART)
					+ " and BIS_PART_ORG= " + dbQuery.sqlSafe(issueReturn.TRL_PART_ORG)
					+ " and BIS_STORE=" + dbQuery.sqlSafe(issueReturn.TRL_STORE)
					+ " and BIS_LOT=" + dbQuery.sqlSafe(issueReturn.TRL_LOT)
					+ " and BIS_BIN=" + dbQuery.sqlSafe(issueReturn.TRL_BIN);

			dbQuery.executeNonQuery(sql);
			// The All Equipment branch queues with the plain keys built from TRA_EVENT.
			updateQueue("R5ISSUERETURNTRANSACTIONS",
					getTableKey(issueReturn), DMLType.DMLTypeAdd,
					getParamKey(issueReturn));
			b = true;
		} else {
			// Not All Equipment: the header takes TRA_OBJECT_TEMP and TRA_OBJECT_ORG_TEMP as its
			// object, and TRA_RELATED_WO as its event. This branch writes no split children.
			sql = "insert into R5TRANSACTIONS(TRA_CODE, TRA_DESC, TRA_TYPE, TRA_RTYPE, TRA_STATUS,"
					+ " TRA_RSTATUS, TRA_OBJECT, TRA_OBJECT_ORG, TRA_EVENT, TRA_ORG, TRA_ACT,"
					+ " TRA_MRC, TRA_COSTCODE, TRA_STORE, TRA_MATLIST,"
					+ " TRA_MATLREV, TRA_DATE,TRA_ROUTEPARENT, TRA_USERTAG, DMLTYPE) values ("
					+
					dbQuery.sqlSafe(issueReturn.TRA_CODE)
					+ ",'"
					+ traDesc
					+ "',"
					+ dbQuery.sqlSafe(issueReturn.TRA_IR)
					+ ",'"
					+ traRType
					+ "',"
					+ "'"
					+ traStatus
					+ "','"
					+ traRStatus
					+ "',"
					+ dbQuery.sqlSafe(issueReturn.TRA_OBJECT_TEMP)
					+ ","
					+ dbQuery
							.sqlSafe(issueReturn.TRA_OBJECT_ORG_TEMP)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_RELATED_WO)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_ORG)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_ACT)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MRC)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_COSTCODE)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_STORE)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MATLIST)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_MATLREV)
					+ ","
					+ dbQuery.sqlSafe(sDate)
					+ ","
					+ dbQuery.sqlSafe(issueReturn.TRA_CODE) + "," + userTag
					+ ", 'A')";

			dbQuery.executeNonQuery(sql);

			traLine = traLine
					+ Integer.valueOf(GenericUtility.getINCRLINO("INCRLINO"));
			traType = "I";
			if (issueReturn.TRA_IR.equals("RETURN")) {
				qty = (issueReturn.TRL_QTY.floatValue()) * -1;
			} else {
				qty = (issueReturn.TRL_QTY).floatValue();
			}
			// The line still records issueReturn.TRA_EVENT, which can differ from the header's
			// event set above.
			sql = "INSERT into R5TRANSLINES(TRL_TRANS, TRL_LINE, TRL_ACT,"
					+ " TRL_PART, TRL_PART_ORG, TRL_OBJECT, TRL_OBJECT_ORG,"
					+ " TRL_STORE, TRL_BIN, TRL_LOT, TRL_QTY, TRL_AVAILQTY, TRL_BYASSET,"
					+ " TRL_USERTAG,TRL_EVENT,TRL_TYPE, TRL_RTYPE,TRL_CONDITION, "
					+ "TRL_RETURNCONDITION, DMLTYPE) values("
					+
					dbQuery.sqlSafe(issueReturn.TRA_CODE) + "," + traLine
					+ "," + dbQuery.sqlSafe(issueReturn.TRA_ACT) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_PART) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_PART_ORG) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_BIN) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_LOT) + "," + qty + ","
					+ (issueReturn.TRL_AVAILQTY).floatValue() + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_BYASSET) + "," + userTag
					+ "," + dbQuery.sqlSafe(issueReturn.TRA_EVENT) + ","
					+ dbQuery.sqlSafe(traType) + "," +
					dbQuery.sqlSafe(traRType) + "," +
					dbQuery.sqlSafe(issueReturn.TRL_CONCODE) + ","
					+ dbQuery.sqlSafe(issueReturn.TRL_RETCON) + ",'A')";
			dbQuery.executeNonQuery(sql);

			// The asset move has the same rules as the non-MEC path in addIssueReturn.
			if (issueReturn.TRL_BYASSET.equals("+")
					|| issueReturn.TRL_BYASSET.equals("-1")) {
				if (issueReturn.TRA_IR.equals("ISSUE")) {

					sql = "Update R5OBJECTS Set OBJ_STORE=Null, OBJ_BIN=Null, OBJ_LOT=Null, OBJ_RSTATUS='I',OBJ_USERTAG="
							+ userTag
							+ " where OBJ_CODE = "
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT)
							+ " and OBJ_ORG="
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG);
					dbQuery.executeNonQuery(sql);
				} else {
					sql = "Update R5OBJECTS Set OBJ_STORE="
							+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + ", OBJ_BIN="
							+ dbQuery.sqlSafe(issueReturn.TRL_BIN) + ", OBJ_LOT="
							+ dbQuery.sqlSafe(issueReturn.TRL_LOT) + ", OBJ_RSTATUS='C',"
							+ "OBJ_USERTAG=" + userTag + " where OBJ_CODE = "
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT) + " and OBJ_ORG="
							+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG);
					dbQuery.executeNonQuery(sql);
				}
			}

			if (issueReturn.TRA_IR.equals("ISSUE")) {
				addSubNum = "-";
			} else if (issueReturn.TRA_IR.equals("RETURN")) {
				addSubNum = "+";
			}

			sql = "Update R5STOCK SET STO_QTY= STO_QTY " + addSubNum + " "
					+ issueReturn.TRL_QTY.floatValue() + ", STO_USERTAG="
					+ userTag + "" + " where STO_STORE= "
					+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + " and STO_PART= "
					+ dbQuery.sqlSafe(issueReturn.TRL_PART) + " and STO_PART_ORG= "
					+ dbQuery.sqlSafe(issueReturn.TRL_PART_ORG);

			dbQuery.executeNonQuery(sql);

			sql = "Update R5BINSTOCK SET BIS_QTY = BIS_QTY " + addSubNum + " "
					+ issueReturn.TRL_QTY.floatValue() + ",  BIS_USERTAG= "
					+ userTag + " where BIS_PART=" + dbQuery.sqlSafe(issueReturn.TRL_PART)
					+ " and BIS_PART_ORG= " + dbQuery.sqlSafe(issueReturn.TRL_PART_ORG)
					+ " and BIS_STORE=" + dbQuery.sqlSafe(issueReturn.TRL_STORE)
					+ " and BIS_LOT=" + dbQuery.sqlSafe(issueReturn.TRL_LOT)
					+ " and BIS_BIN=" + dbQuery.sqlSafe(issueReturn.TRL_BIN);

			dbQuery.executeNonQuery(sql);
			// The MEC key builders choose between TRA_EVENT and TRA_RELATED_WO according to
			// TRA_OBJECT_TEMP.
			updateQueue("R5ISSUERETURNTRANSACTIONS",
					getTableKeyForMec(issueReturn), DMLType.DMLTypeAdd,
					getParamKeyForMec(issueReturn));
			b = true;
		}
		return b;
	}

	/**
	 * Undoes an add: it reverses the asset and stock moves, then deletes the header and line rows.
	 * It is static, so it reads the user tag from the session itself rather than from an instance
	 * field. It returns true once the statements have run.
	 */
	public static Boolean deleteIssueReturn(
			R5ISSUERETURNTRANSACTIONS issueReturn) {
		String addSubNum = null;
		String sql;
		Boolean.valueOf(false);
		final Integer userTag = Integer.parseInt(GenericUtility
				.getSessionData().getLogInUser().getUserTag());

		DBManager dbQuery = new DBManager();

		// The asset moves the opposite way to the add: a deleted return takes the asset out of
		// stock again, and a deleted issue puts it back into its store, bin and lot.
		if (issueReturn.TRL_BYASSET.equals("+")
				|| issueReturn.TRL_BYASSET.equals("-1")) {
			if (issueReturn.TRA_IR.equals("RETURN")) {

				sql = "Update R5OBJECTS Set OBJ_STORE=Null, OBJ_BIN=Null, OBJ_LOT=Null, OBJ_RSTATUS='I',OBJ_USERTAG="
						+ userTag
						+ " where OBJ_CODE = "
						+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT)
						+ " and OBJ_ORG="
						+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG);
				dbQuery.executeNonQuery(sql);
			}

			else {
				sql = "Update R5OBJECTS Set OBJ_STORE="
						+ dbQuery.sqlSafe(issueReturn.TRL_STORE) + ", OBJ_BIN="
						+ dbQuery.sqlSafe(issueReturn.TRL_BIN) + ", OBJ_LOT="
						+ dbQuery.sqlSafe(issueReturn.TRL_LOT) + ", OBJ_RSTATUS='C',"
						+ "OBJ_USERTAG=" + userTag + " where OBJ_CODE = "
						+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT) + " and OBJ_ORG="
						+ dbQuery.sqlSafe(issueReturn.TRL_OBJECT_ORG);
				dbQuery.executeNonQuery(sql);
			}
		}

		// The operators are swapped relative to the add. Deleting an issue of 3 gives STO_QTY + 3,
		// and deleting a return gives STO_QTY - 3.
		if (issueReturn.TRA_IR.equals("ISSUE")) {
			addSubNum = "+";
		} else if (issueReturn.TRA_IR.equals("RETURN")) {
			addSubNum = "-";
		}
		sql = "Update R5STOCK SET STO_QTY= STO_QTY " + addSubNum + " "
				+ issueReturn.TRL_QTY.floatValue() + ", STO_USERTAG="
				+ userTag + "" + " where STO_STORE= " + dbQuery.sqlSafe(issueReturn.TRL_STORE)
				+ " and STO_PART= " + dbQuery.sqlSafe(issueReturn.TRL_PART)
				+ " and STO_PART_ORG= " + dbQuery.sqlSafe(issueReturn.TRL_PART_ORG);

		dbQuery.executeNonQuery(sql);

		sql = "Update R5BINSTOCK SET BIS_QTY = BIS_QTY " + addSubNum + " "
				+ issueReturn.TRL_QTY.floatValue() + ",  BIS_USERTAG= "
				+ userTag + " where BIS_PART=" + dbQuery.sqlSafe(issueReturn.TRL_PART)
				+ " and BIS_PART_ORG= " + dbQuery.sqlSafe(issueReturn.TRL_PART_ORG)
				+ " and BIS_STORE=" + dbQuery.sqlSafe(issueReturn.TRL_STORE)
				+ " and BIS_LOT=" + dbQuery.sqlSafe(issueReturn.TRL_LOT) + " and BIS_BIN="
				+ dbQuery.sqlSafe(issueReturn.TRL_BIN);

		dbQuery.executeNonQuery(sql);

		// Every header written in this class carries TRA_ROUTEPARENT equal to its own code or to
		// its split parent's code, so this key reaches the whole family.
		sql = "Select count(*) from r5transactions where tra_routeparent="
				+ dbQuery.sqlSafe(issueReturn.TRA_CODE);
		GridData griData = dbQuery.getData(sql);
		if (griData.fieldValues.size() != 0) {
			// Lines go first, because the subquery finds them through headers that must still
			// exist.
			sql = "delete from r5translines where trl_trans in ( select tra_code from r5transactions where tra_routeparent="
					+ dbQuery.sqlSafe(issueReturn.TRA_CODE) + ")";
			dbQuery.executeNonQuery(sql);
			sql = "Delete from R5TRANSACTIONS where TRA_ROUTEPARENT ="
					+ dbQuery.sqlSafe(issueReturn.TRA_CODE);
			dbQuery.executeNonQuery(sql);

		} else {
			// Deletes the header and then the lines of this single code only.
			sql = "Delete from R5TRANSACTIONS where TRA_CODE ="
					+ dbQuery.sqlSafe(issueReturn.TRA_CODE);
			dbQuery.executeNonQuery(sql);

			sql = "Delete from R5TransLines where TRL_TRANS ="
					+ dbQuery.sqlSafe(issueReturn.TRA_CODE) + " ";
			dbQuery.executeNonQuery(sql);
		}

		return true;

	}

	/**
	 * True only when the stored header's DMLTYPE is exactly "A". A missing header leaves dmlType
	 * null, which gives false.
	 */
	private Boolean isDeleteDmlType(R5ISSUERETURNTRANSACTIONS issueReturn) {
		Boolean ret_val = false;
		String dmlType = null;
		DBManager dbQuery = new DBManager();
		String sql = "select DMLTYPE from R5TRANSACTIONS where TRA_CODE ="
				+ dbQuery.sqlSafe(issueReturn.TRA_CODE);
		GridData griData = dbQuery.getData(sql);
		if (griData.fieldValues.size() != 0) {
			dmlType = griData.getFieldAsString("DMLTYPE", 0);
		}
		if ("A".equals(dmlType)) {
			ret_val = true;
		}
		return ret_val;
	}

	/**
	 * Builds "TRA_EVENT=<event>^TRA_ACT=<act>^TRA_CODE=<code>". For example, event W1, activity 10
	 * and code T9 give TRA_EVENT=W1^TRA_ACT=10^TRA_CODE=T9. A null part appears as the text null.
	 */
	private String getTableKey(R5ISSUERETURNTRANSACTIONS issueReturn) {
		String tableKey;
		tableKey = "TRA_EVENT=";
		tableKey = tableKey + issueReturn.TRA_EVENT;
		tableKey = tableKey + "^TRA_ACT=";
		tableKey = tableKey + issueReturn.TRA_ACT;
		tableKey = tableKey + "^TRA_CODE=";
		tableKey = tableKey + issueReturn.TRA_CODE;
		return tableKey;
	}

	/**
	 * Produces the same string as getTableKey, so the table key and the param key always match for
	 * non-MEC entries.
	 */
	private String getParamKey(R5ISSUERETURNTRANSACTIONS issueReturn) {
		String paramKey;
		paramKey = "TRA_EVENT=";
		paramKey = paramKey + issueReturn.TRA_EVENT;
		paramKey = paramKey + "^TRA_ACT=";
		paramKey = paramKey + issueReturn.TRA_ACT;
		paramKey = paramKey + "^TRA_CODE=";
		paramKey = paramKey + issueReturn.TRA_CODE;
		return paramKey;
	}
	/**
	 * Uses TRA_EVENT only for WO Header Equipment. Any other marker, including All Equipment, uses
	 * TRA_RELATED_WO, so for All Equipment this key can differ from getParamKeyForMec.
	 */
	private String getTableKeyForMec(R5ISSUERETURNTRANSACTIONS issueReturn) {
		String tableKey;
		tableKey = "TRA_EVENT=";
		if (issueReturn.TRA_OBJECT_TEMP
				.equals(GenericUtility.getString("WO Header Equipment"))
				|| issueReturn.TRA_OBJECT_TEMP
				.equals(GenericUtility.getString("WO Header Equipment"))) {
			tableKey = tableKey
					+ issueReturn.TRA_EVENT;
		} else {
			tableKey = tableKey
					+ issueReturn.TRA_RELATED_WO;
		}
		tableKey = tableKey + "^TRA_ACT=";
		tableKey = tableKey + issueReturn.TRA_ACT;
		tableKey = tableKey + "^TRA_CODE=";
		tableKey = tableKey + issueReturn.TRA_CODE;
		return tableKey;

	}
	/**
	 * Uses TRA_EVENT for All Equipment and for WO Header Equipment, and TRA_RELATED_WO for
	 * everything else.
	 */
	private String getParamKeyForMec(R5ISSUERETURNTRANSACTIONS issueReturn) {
		String paramKey;
		paramKey = "TRA_EVENT=";
		if ((issueReturn.TRA_OBJECT_TEMP
				.equals(GenericUtility.getString("All Equipment")))
				|| issueReturn.TRA_OBJECT_TEMP
				.equals(GenericUtility.getString("WO Header Equipment"))) {
			paramKey = paramKey
					+ issueReturn.TRA_EVENT;
		} else {
			paramKey = paramKey
					+ issueReturn.TRA_RELATED_WO;
		}
		paramKey = paramKey + "^TRA_ACT=";
		paramKey = paramKey + issueReturn.TRA_ACT;
		paramKey = paramKey + "^TRA_CODE=";
		paramKey = paramKey + issueReturn.TRA_CODE;
		return paramKey;

	}

	@Override
	public QueryParameters getWebQueryParameters(Object model) {
		// Returns null for any model.
		return null;
	}

	@Override
	public String getParamAndValuesKey(Object model) {
		// The model must be an R5ISSUERETURNTRANSACTIONS, or the cast throws ClassCastException.
		// The non-MEC key format applies even to MEC transactions.
		R5ISSUERETURNTRANSACTIONS issueReturn = (R5ISSUERETURNTRANSACTIONS) model;
		return getParamKey(issueReturn);
	}

	@Override
	public String getTableParamAndValuesKey(Object model) {
		// Same cast rule as above, returning the non-MEC table key.
		R5ISSUERETURNTRANSACTIONS issueReturn = (R5ISSUERETURNTRANSACTIONS) model;
		return getTableKey(issueReturn);
	}
}
