/*
 * Drives the issue and return screen for one work order. It builds query requests, keeps the
 * transaction record mRecordValue in SessionData, and turns each asynchronous reply in
 * QueryOnComplete into record changes or a notification to the screen. A new transaction starts
 * with getWorkOrderPartDefault. Its reply fills the defaults, may look up the department's store
 * and then reads the stock. Field edits go through updateFieldValue, which clears a dependent bin
 * and lot and rereads the stock. Saving runs addIssueReturnTransaction, sometimes through a
 * confirmation that the screen answers with saveSplitData or checkCompletedChildWO, and ends in an
 * add request whose reply comes back as AddIssueReturn.
 */
package com.branerix.android.eam.transit.controller;

import android.text.TextUtils;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5ISSUERETURNTRANSACTIONS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.Utility;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Issue and return of parts for one activity of a work order: the parts list of the activity, a new
 * transaction with its defaults, stock information and, for a multi-equipment (MEC) work order, the
 * split over the child work orders.
 */
public class IssueReturnDataController extends EAMBaseController implements QueryEventHandler {

	/**
	 * Kinds of event sent through notify. The first three follow a successful reply to the
	 * matching request. ShowMsg and ShowConfirmation carry their text under "MSG", and Failure
	 * carries the reply's fault under "fault".
	 */
	public enum NotificationType {
		GetIssueReturns, GetWorkOrderPartDefault, AddIssueReturn, ShowMsg, ShowConfirmation, Failure
	}

	/**
	 * Grid of the activity's parts; QueryOnComplete recognizes its reply by this same entity name.
	 */
	private static final String PARTS_GRID = "WCJOBS_PAR_IPAD";
	/** Fields the user edits; the others of the screen stay read-only. */
	private static final String[] EDIT_FIELDS = {"TRA_IR", "TRA_ACT", "TRA_OBJECT", "TRA_DATE", "TRL_PART", "TRL_STORE",
			"TRL_BIN", "TRL_LOT", "TRL_QTY", "TRL_OBJECT", "TRL_CONCODE", "TRL_RETCON"};
	/** A change of any of these changes the stock the transaction draws on. */
	private static final List<String> STOCK_FIELDS = Arrays.asList("TRA_IR", "TRL_PART", "TRL_STORE", "TRL_BIN", "TRL_LOT");

	public String mWONum;
	/**
	 * Read only by getIssueReturns, as the activity filter of the parts grid.
	 */
	public String mActivityID;
	/**
	 * Replaced by each parts grid reply; fieldLables gets the translated column titles at the same
	 * time.
	 */
	public GridData irGridData = new GridData();
	public String[] fieldLables;
	/** The transaction was started from a planned part, so part and store are already known. */
	public Boolean quickIR = false;
	/**
	 * The transaction being edited. The constructor and resetRecord store it in SessionData with
	 * setR5IRParts, so the object there is the one changed here.
	 */
	public R5ISSUERETURNTRANSACTIONS mRecordValue;
	/**
	 * Set only in setDefaults from the default reply. They decide whether
	 * addIssueReturnTransaction asks for confirmation and whether checkCompletedChildWO refuses;
	 * until that reply both are false.
	 */
	private boolean mHasChildClosed;
	private boolean mAllChildClosed;

	/**
	 * Takes the transaction already held by SessionData (getR5IRPTrans) when there is one,
	 * otherwise a new record, and registers it with setR5IRParts.
	 */
	public IssueReturnDataController(String woNum) {
		mWONum = woNum;
		mScreenID = Constants.CFS_CODE_IssueReturn;
		mScreenConfig = new ScreenConfig(Utility.sharedContext);
		mFunctionType = FunctionType.ISSUERETURN;
		mRecordValue = SessionData.getInstance().getR5IRPTrans();
		if (mRecordValue == null)
			mRecordValue = new R5ISSUERETURNTRANSACTIONS();
		SessionData.getInstance().setR5IRParts(mRecordValue);
	}

	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	/** Lists the parts of the work order's activity mActivityID with the quantities used. */
	public void getIssueReturns() {
		QueryParameters vParams = new QueryParameters();
		vParams.addOptionalParameter("param.organization", GenericUtility.getSessionUser().getLoginOrg(), "TEXT");
		vParams.addOptionalParameter("param.workordernum", mWONum, "TEXT");
		vParams.addFilter("activity", mActivityID);
		// The reply arrives in QueryOnComplete under the entity name PARTS_GRID and is announced
		// as GetIssueReturns.
		query().getGrid(PARTS_GRID, "", GridQueryType.GridQueryTypeList, 100, 1, vParams, "3278");
	}

	/** Asks for the work order's defaults for a new transaction; the record must carry TRA_ACT. */
	public void getWorkOrderPartDefault() {
		QueryParameters vParams = new QueryParameters();
		vParams.addField("JOBNUM", mWONum);
		vParams.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
		// A missing activity is sent as an empty string rather than null.
		vParams.addField("ACTIVITYCODE", mRecordValue.TRA_ACT == null ? "" : mRecordValue.TRA_ACT);
		query().runRequest("GetWorkOrderPartDefault", vParams);
	}

	/**
	 * Each request uses a new Query with this controller as delegate, so every reply, success or
	 * failure, lands in QueryOnComplete.
	 */
	private Query query() {
		Query vQuery = new Query();
		vQuery.delegate = this;
		return vQuery;
	}

	/** Available quantity, bin, lot and by-asset flag of the part in the store. */
	private void getPartInfo() {
		// Without both part and store there is no stock to ask about. No request is made, and
		// TRL_AVAILQTY and TRL_BYASSET keep their values.
		if (GenericUtility.isStringBlank(mRecordValue.TRL_PART) || GenericUtility.isStringBlank(mRecordValue.TRL_STORE))
			return;
		QueryParameters vParams = new QueryParameters();
		vParams.addField("PARTCODE", mRecordValue.TRL_PART);
		vParams.addField("PARTORGANIZATIONCODE", mRecordValue.TRL_PART_ORG);
		vParams.addField("STORECODE", mRecordValue.TRL_STORE);
		vParams.addField("BIN", mRecordValue.TRL_BIN);
		vParams.addField("LOT", mRecordValue.TRL_LOT);
		vParams.addField("ISSUERETURNTYPE", mRecordValue.TRA_IR);
		query().runRequest("GetIssueReturnPartInfo", vParams);
	}

	/**
	 * A transaction for all equipment of an MEC work order whose work is completed on some
	 * equipment needs a confirmation first; its answer leads to saveSplitData or
	 * checkCompletedChildWO.
	 */
	public void addIssueReturnTransaction() {
		// TRA_RELATED_WO is null only while "All Equipment" is chosen (see updateFieldValue and
		// setDefaults), so only that choice on an MEC order with a completed child asks first.
		// Example: isMECWo true, All Equipment chosen and mHasChildClosed true give
		// ShowConfirmation, and nothing is saved yet.
		if (mRecordValue.isMECWo && mRecordValue.TRA_RELATED_WO == null && (mHasChildClosed || mAllChildClosed)) {
			HashMap<String, Object> vInfo = new HashMap<String, Object>();
			vInfo.put("MSG", GenericUtility.getString("Work is completed on one or more equipment for the work order.  Should the transaction apply to equipment whose work is completed?"));
			notify(vInfo, NotificationType.ShowConfirmation);
		} else {
			save();
		}
	}

	/** Refuses when work is completed on all equipment, otherwise splits over the open ones ("O"). */
	public void checkCompletedChildWO() {
		if (mAllChildClosed) {
			HashMap<String, Object> vInfo = new HashMap<String, Object>();
			vInfo.put("MSG", GenericUtility.getString("The transaction cannot be created because work is completed on all work order equipment."));
			notify(vInfo, NotificationType.ShowMsg);
		} else {
			// "true" with split "O" keeps the transaction to the equipment whose work is still
			// open.
			setSplit("true", "O");
			save();
		}
	}

	/** Splits the quantity over all equipment ("A"). */
	public void saveSplitData() {
		setSplit("false", "A");
		save();
	}

	/**
	 * Writes the split mode to both the header (tra_) and line (trl_) fields, so the two always
	 * agree.
	 */
	private void setSplit(String allEquip, String split) {
		mRecordValue.TRA_ALL_EQUIP = allEquip;
		mRecordValue.tra_splittrans = split;
		mRecordValue.trl_splittrans = split;
	}

	private void save() {
		// The record is sent as one model. Header values are therefore copied to the line fields
		// (event, activity) and the line store to the header, and the missing available quantity
		// and by-asset flag get 0.0 and "-". The progress indicator turned on here is followed by
		// an AddIssueReturn or Failure notification.
		Utility.currentActivity.showHideProgress(true);
		mRecordValue.TRL_EVENT = mRecordValue.TRA_EVENT;
		mRecordValue.TRL_ACT = mRecordValue.TRA_ACT;
		mRecordValue.TRA_STORE = mRecordValue.TRL_STORE;
		if (mRecordValue.TRL_AVAILQTY == null)
			mRecordValue.TRL_AVAILQTY = 0.0;
		if (mRecordValue.TRL_BYASSET == null)
			mRecordValue.TRL_BYASSET = "-";
		query().addModel(mRecordValue);
	}

	@Override
	public Boolean validateFields() {
		// Checks run in order and only the first problem is reported: the four key text fields,
		// then a missing quantity, then a quantity not above zero, then a missing asset for a part
		// tracked by asset ("+"). Example: with TRA_IR and TRA_ACT set and TRL_PART blank, the
		// error goes on TRL_PART with "Please enter data." and the quantity checks are skipped.
		// The general required-field check runs only when all of these pass.
		String vField = null;
		String vMsg = GenericUtility.getString("Please enter data.");
		for (String vName : new String[]{"TRA_IR", "TRA_ACT", "TRL_PART", "TRL_STORE"}) {
			if (vField == null && GenericUtility.isStringBlank((String) getField(vName)))
				vField = vName;
		}
		// Testing for null first means doubleValue below is only reached when a quantity exists.
		if (vField == null && mRecordValue.TRL_QTY == null) {
			vField = "TRL_QTY";
		} else if (vField == null && mRecordValue.TRL_QTY.doubleValue() <= 0) {
			vField = "TRL_QTY";
			vMsg = GenericUtility.getString("Cannot insert incorrect value.");
		} else if (vField == null && "+".equals(mRecordValue.TRL_BYASSET) && GenericUtility.isStringBlank(mRecordValue.TRL_OBJECT)) {
			vField = "TRL_OBJECT";
		}
		if (vField != null) {
			showFieldError(vField, vMsg);
			return false;
		}
		return validateInputForRequiredFields();
	}

	/**
	 * Reads a public field of the record by name through reflection. An unknown name or a failed
	 * access gives null instead of an exception.
	 */
	private Object getField(String name) {
		try {
			return R5ISSUERETURNTRANSACTIONS.class.getField(name).get(mRecordValue);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets a String, Number or Date field of the record from its text; blank text clears it and
	 * names without a field are ignored.
	 */
	static void setField(RecordData record, String name, String text) {
		// Only fields declared exactly as Date, Number or String are converted; a field of another
		// declared type is left unchanged unless the text is blank, which sets null. Example: text
		// "2.5" on a field declared as Number sets 2.5, while text "abc" makes parseDouble throw;
		// the exception is logged and the field keeps its old value.
		try {
			Field vField = record.getClass().getField(name);
			Object vValue = null;
			if (!GenericUtility.isStringBlank(text)) {
				if (vField.getType() == Date.class)
					vValue = GenericUtility.getStr_Dt(text);
				else if (vField.getType() == Number.class)
					vValue = Double.parseDouble(text);
				else if (vField.getType() == String.class)
					vValue = text;
				else
					return;
			}
			vField.set(record, vValue);
		} catch (NoSuchFieldException e) {
			// custom and display-only fields have no record field
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Missing trailing entries give null rather than an index error.
	 */
	private static String value(String[] values, int index) {
		return values.length > index ? values[index] : null;
	}

	@Override
	public void updateFieldValue(String fieldName, String[] fieldValues) {
		// fieldValues[0] is the key. The indexes used below follow the order of the LOV's field
		// ids; for TRL_PART that is partcode, partdescription, partorganization, uom.
		setField(mRecordValue, fieldName, fieldValues[0]);
		// Clearing the key also clears its companion values.
		boolean vSet = !GenericUtility.isStringBlank(fieldValues[0]);
		if (fieldName.equals("TRL_PART")) {
			mRecordValue.TRL_PART_DESC = vSet ? value(fieldValues, 1) : null;
			mRecordValue.TRL_PART_ORG = vSet ? value(fieldValues, 2) : null;
			mRecordValue.TRL_UOM = vSet ? value(fieldValues, 3) : null;
		} else if (fieldName.equals("TRL_OBJECT")) {
			mRecordValue.TRL_OBJECT_ORG = vSet ? value(fieldValues, 2) : null;
		} else if (fieldName.equals("TRA_OBJECT") && mRecordValue.isMECWo) {
			// A row of the equipment list carries its related work order; the single value "All
			// Equipment" splits the transaction over the equipment.
			mRecordValue.TRA_OBJECT_TEMP = mRecordValue.TRA_OBJECT;
			// In the equipment LOV, index 2 is relatedworkorder and index 3 is
			// equipmentorganization.
			mRecordValue.TRA_RELATED_WO = value(fieldValues, 2);
			mRecordValue.TRA_OBJECT_ORG_TEMP = value(fieldValues, 3);
			// No related work order means the "All Equipment" row and a split over all equipment
			// ("A"). A single equipment row gives split "N" and a null all-equipment flag.
			if (mRecordValue.TRA_RELATED_WO == null)
				setSplit("false", "A");
			else
				setSplit(null, "N");
		}
		// A new part or store invalidates the bin and lot chosen before.
		if (fieldName.equals("TRL_PART") || fieldName.equals("TRL_STORE")) {
			mRecordValue.TRL_BIN = null;
			mRecordValue.TRL_LOT = null;
		}
		// Every stock field change rereads availability. After a part or store change this happens
		// once bin and lot are cleared, so the request carries neither.
		if (STOCK_FIELDS.contains(fieldName))
			getPartInfo();
		refreshRecordView();
	}

	/** Editable when enable is true; the activity stays fixed once set, like the planned part of a quick issue. */
	public void enableFields(boolean enable) {
		// Order matters: the loop sets every field, then the later calls override single fields.
		// Even with enable true, TRA_OBJECT stays read-only unless the order is MEC, and
		// TRL_OBJECT stays read-only unless the part is tracked by asset.
		for (String vName : EDIT_FIELDS) {
			setFieldReadonly(vName, !enable);
		}
		setFieldReadonly("TRA_OBJECT", !enable || !mRecordValue.isMECWo);
		setFieldReadonly("TRL_OBJECT", !enable || !"+".equals(mRecordValue.TRL_BYASSET));
		if (!GenericUtility.isStringBlank(mRecordValue.TRA_ACT))
			setFieldReadonly("TRA_ACT", true);
		if (quickIR)
			setFieldReadonly("TRL_PART", true);
		refreshRecordView();
	}

	/**
	 * For a logged transaction: all fields follow readOnly, and lockKeys keeps the transaction type,
	 * activity and part fixed.
	 */
	public void enableFieldsForTransaction(boolean readOnly, boolean lockKeys) {
		// Example: readOnly false and lockKeys true leave everything editable except TRA_IR,
		// TRA_ACT and TRL_PART; readOnly true locks all of EDIT_FIELDS.
		for (String vName : EDIT_FIELDS) {
			setFieldReadonly(vName, readOnly || (lockKeys && (vName.equals("TRA_IR") || vName.equals("TRA_ACT") || vName.equals("TRL_PART"))));
		}
	}

	/** Starts an empty transaction for the same work order and activity. */
	public void resetRecord() {
		// Only the event and activity carry over. The MEC flag, split and stock values start from
		// a new record's initial values.
		R5ISSUERETURNTRANSACTIONS vRecord = new R5ISSUERETURNTRANSACTIONS();
		vRecord.TRA_EVENT = mRecordValue.TRA_EVENT;
		vRecord.TRA_ACT = mRecordValue.TRA_ACT;
		mRecordValue = vRecord;
		SessionData.getInstance().setR5IRParts(mRecordValue);
	}

	/** A grid LOV as the record view shows it; labels are English and ';'-separated, the first is the title. */
	static LOVData lov(String name, String grid, String dataSpy, String function, String labels, String keys,
					   String ids, String visible, String defaultValue) {
		// Example: labels "Activity;Trade" give the translated "Activity" as title and the
		// translated labels, joined again by ';', as lovFields.
		LOVData vLov = new LOVData();
		String[] vLabels = labels.split(";");
		for (int i = 0; i < vLabels.length; i++) {
			vLabels[i] = GenericUtility.getString(vLabels[i]);
		}
		vLov.lovName = name;
		vLov.lovTitle = vLabels[0];
		vLov.lovGridName = grid;
		vLov.lovGridType = "LOV";
		vLov.lovDataSpyID = dataSpy;
		vLov.lovUserFunction = function;
		vLov.lovRecPos = Integer.toString(Variables.REC_POS_LOV);
		vLov.lovRecRet = "50";
		vLov.lovFields = TextUtils.join(";", vLabels);
		vLov.lovKeyField = keys;
		vLov.lovFieldsID = ids;
		vLov.lovFieldsVisible = visible;
		vLov.lovDefaultValuesList = new String[]{defaultValue};
		return vLov;
	}

	/** The part, store, bin and lot lookups shared with the new-asset screen; kind is PART, STORE, BIN or LOT. */
	static LOVData stockLov(String kind, String name, String part, String partOrg, String store, String bin, String defaultValue) {
		// Any kind other than PART, STORE or BIN builds the lot lookup. That lookup is narrowed by
		// store, part, part organization and bin, while the bin lookup is narrowed only by store.
		String vOrg = GenericUtility.getSessionUser().getLoginOrg();
		LOVData vLov;
		if (kind.equals("PART")) {
			vLov = lov(name, "LVPARTA", "124", "SSPART", "Part;Description;Organization", "partcode;partorganization",
					"partcode;partdescription;partorganization;uom;trackbyasset", "+;+;+;-;-", defaultValue);
			vLov.queryParameters.addOptionalParameter("control.org", vOrg, "text");
		} else if (kind.equals("STORE")) {
			vLov = lov(name, "LVSTORA", "175", "SSPART", "Store;Description;Organization", "store;storeorganization",
					"store;description;storeorganization", "+;+;+", defaultValue);
			vLov.queryParameters.addOptionalParameter("control.org", vOrg, "text");
		} else if (kind.equals("BIN")) {
			vLov = lov(name, "LVSTRBIN", "112", "SSPART", "Bin;Description", "bincode;bindescription",
					"bincode;bindescription", "+;+", defaultValue);
			vLov.queryParameters.addOptionalParameter("param.bincodetohide", "", "text");
			vLov.queryParameters.addOptionalParameter("param.bisstore", store, "text");
		} else {
			vLov = lov(name, "LVLOT", "113", "", "Lot;Description", "lotcode;lotdesc", "lotcode;lotdesc", "+;+", defaultValue);
			vLov.queryParameters.addOptionalParameter("store_code", store, "text");
			vLov.queryParameters.addOptionalParameter("part_code", part, "text");
			vLov.queryParameters.addOptionalParameter("part_org", partOrg, "text");
			vLov.queryParameters.addOptionalParameter("bin_code", bin, "text");
		}
		return vLov;
	}

	@Override
	public LOVData getLOVDataSource(String cntrName) {
		// A name without a lookup returns an empty LOVData. Whatever is built is also stored in
		// the session with setLovData.
		LOVData vLov = new LOVData();
		R5ISSUERETURNTRANSACTIONS r = mRecordValue;
		// The transaction type is a local two-row list, not a grid query, and its key field is the
		// description column.
		if (cntrName.equals("TRA_IR")) {
			vLov.lovName = cntrName;
			vLov.lovTitle = GenericUtility.getString("Transaction Type");
			vLov.localLOVData = new GridData();
			vLov.localLOVData.fieldName = new String[]{"code", "description"};
			vLov.localLOVData.addRowToGrid(new String[]{"ISSUE", GenericUtility.getString("Issue")});
			vLov.localLOVData.addRowToGrid(new String[]{"RETURN", GenericUtility.getString("Return")});
			vLov.lovKeyField = "description";
			vLov.lovDefaultValuesList = new String[]{r.TRA_IR};
		} else if (cntrName.equals("TRA_ACT")) {
			vLov = lov(cntrName, "LVIRACT", "202", "SSISSU", "Activity;Trade", "workorderactivity;tradecode",
					"workorderactivity;tradecode", "+;+", r.TRA_ACT);
			vLov.queryParameters.addOptionalParameter("workorder_code", mWONum, "text");
			vLov.queryParameters.addOptionalParameter("transaction_type", r.TRA_IR, "text");
			vLov.queryParameters.addOptionalParameter("parameter.organization", GenericUtility.getSessionUser().getLoginOrg(), "text");
		} else if (cntrName.equals("TRA_OBJECT")) {
			vLov = lov(cntrName, "LVMULTIEQUIP", "1676", "WSJOBS", "Equipment;Description",
					"equipmentcode;equipmentdescription;equipmentorganization;relatedworkorder",
					"equipmentcode;equipmentdescription;relatedworkorder;equipmentorganization", "+;+;-;-", r.TRA_OBJECT);
			vLov.queryParameters.addOptionalParameter("param.allequipment", GenericUtility.getString("All Equipment"), "text");
			vLov.queryParameters.addOptionalParameter("param.woheaderequipment", GenericUtility.getString("WO Header Equipment"), "text");
			vLov.queryParameters.addOptionalParameter("param.tab", "ISU", "text");
			vLov.queryParameters.addOptionalParameter("param.workordercode", mWONum, "text");
			vLov.queryParameters.addOptionalParameter("param.comdays", GenericUtility.getInstallParameterValue("COMDAYS"), "text");
			vLov.queryParameters.addOptionalParameter("param.trantype", r.TRA_IR, "text");
			vLov.queryParameters.addOptionalParameter("param.issue_days", "", "text");
			vLov.queryParameters.addOptionalParameter("param.return_days", "", "text");
		} else if (cntrName.equals("TRL_OBJECT")) {
			vLov = lov(cntrName, "LVOBJL", "59", "", "Asset;Description;Organization", "equipmentcode;equipmentdesc",
					"equipmentcode;equipmentdesc;equiporganization", "+;+;-", r.TRL_OBJECT);
			vLov.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			vLov.queryParameters.addOptionalParameter("equipmentlookup", "true", "text");
		} else if (cntrName.startsWith("TRL_") && STOCK_FIELDS.contains(cntrName)) {
			vLov = stockLov(cntrName.substring(4), cntrName, r.TRL_PART, r.TRL_PART_ORG, r.TRL_STORE, r.TRL_BIN,
					(String) getField(cntrName));
		}
		Utility.getSession().setLovData(vLov);
		return vLov;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void QueryOnComplete(QueryResponse response) {
		// Any reply that is not a success becomes a Failure notification, and the record is left
		// untouched.
		if (response.responseType != QueryResponseType.QueryResponseTypeSuccess) {
			HashMap<String, Object> vFault = new HashMap<String, Object>();
			vFault.put("fault", response.fault);
			notify(vFault, NotificationType.Failure);
			return;
		}
		// The add reply is recognized by request type and its first data row is passed on as is;
		// all other replies are told apart by entity name.
		if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
			notify((HashMap<String, Object>) response.data.get(0), NotificationType.AddIssueReturn);
		} else if (response.entityName.equals(PARTS_GRID)) {
			irGridData = response.gridData;
			fieldLables = new String[]{GenericUtility.getString("Part"), GenericUtility.getString("Description"),
					GenericUtility.getString("Activity"), GenericUtility.getString("Store"), GenericUtility.getString("Quantity")};
			notify(null, NotificationType.GetIssueReturns);
		} else if (response.entityName.equals("GetWorkOrderPartDefault")) {
			setDefaults((HashMap<String, Object>) response.data.get(0));
		} else if (response.entityName.equals("GetIssueReturnPartInfo")) {
			HashMap<String, Object> vInfo = (HashMap<String, Object>) response.data.get(0);
			// A value that is not a number, including a missing one that String.valueOf turns into
			// "null", falls back to 0.0.
			String vQty = String.valueOf(vInfo.get("AVAILABLEQUANTITY"));
			mRecordValue.TRL_AVAILQTY = GenericUtility.isNumber(vQty) ? Double.valueOf(vQty) : 0.0;
			// Bin and lot are only overwritten when the reply has them, so a bin already chosen
			// survives a reply without one.
			if (vInfo.get("BIN") != null)
				mRecordValue.TRL_BIN = (String) vInfo.get("BIN");
			if (vInfo.get("LOT") != null)
				mRecordValue.TRL_LOT = (String) vInfo.get("LOT");
			// String.valueOf lets a Boolean or a String value compare against "true".
			boolean vByAsset = "true".equals(String.valueOf(vInfo.get("BYASSET")));
			mRecordValue.TRL_BYASSET = vByAsset ? "+" : "-";
			// A part not tracked by asset cannot keep an asset, so the asset is cleared and its
			// field made read-only and optional.
			if (!vByAsset) {
				mRecordValue.TRL_OBJECT = null;
				mRecordValue.TRL_OBJECT_ORG = null;
			}
			setFieldReadonly("TRL_OBJECT", !vByAsset);
			setFieldRequired("TRL_OBJECT", vByAsset);
			refreshRecordView();
		} else if (response.entityName.equals("GetDepartment")) {
			String vStore = (String) ((HashMap<String, Object>) response.data.get(0)).get("STOREID_STORECODE");
			// The department's store is used only if no store was picked while the request was
			// pending. Only then is the stock read.
			if (GenericUtility.isStringBlank(mRecordValue.TRL_STORE) && !GenericUtility.isStringBlank(vStore)) {
				mRecordValue.TRL_STORE = vStore;
				mRecordValue.TRA_STORE = vStore;
				getPartInfo();
				refreshRecordView();
			}
		}
	}

	/** The multi-equipment flags come from the reply, or from the local work order when it has none. */
	private static boolean isTrue(HashMap<String, Object> defaults, String flag, String localValue) {
		// Example: a reply without WORKORDER_WORKORDEREXT_ALL_MULTI_CHILD_CLOSED and a local value
		// "true" give true. A reply value of Boolean false gives false whatever the local value
		// is.
		Object vValue = defaults.get("WORKORDER_WORKORDEREXT_" + flag);
		return "true".equals(String.valueOf(vValue == null ? localValue : vValue));
	}

	private void setDefaults(HashMap<String, Object> defaults) {
		R5ISSUERETURNTRANSACTIONS r = mRecordValue;
		r.TRA_DATE = GenericUtility.currentOrgDate();
		R5EVENTS vWorkOrder = Utility.getSession().getR5Events();
		if (vWorkOrder != null)
			r.TRA_MRC = vWorkOrder.EVT_MRC;
		// The local checks are computed on every call, even when the reply carries the flags.
		r.isMECWo = isTrue(defaults, "IS_MULTI_EQUIP_PARENT", GenericUtility.isMecParentWorkOrder(mWONum));
		mHasChildClosed = isTrue(defaults, "HAS_MULTI_CHILD_CLOSED", GenericUtility.hasMultiChildClosed(mWONum));
		mAllChildClosed = isTrue(defaults, "ALL_MULTI_CHILD_CLOSED", GenericUtility.hasAllMultiChildClosed(mWONum));
		// An MEC order starts on "All Equipment" with split "A", the same state updateFieldValue
		// sets when that row is chosen.
		if (r.isMECWo) {
			r.TRA_OBJECT = GenericUtility.getString("All Equipment");
			r.TRA_OBJECT_TEMP = r.TRA_OBJECT;
			r.TRA_RELATED_WO = null;
			setSplit("false", "A");
		}
		// Runs after the date, department, MEC flags and equipment are set and before the store
		// lookup.
		assignDefaultValues();
		// The department's store is the default store; the stock of a known part and store is
		// read at once.
		if (GenericUtility.isStringBlank(r.TRL_STORE) && !GenericUtility.isStringBlank(r.TRA_MRC)) {
			QueryParameters vParams = new QueryParameters();
			vParams.addField("DEPARTMENTID_DEPARTMENTCODE", r.TRA_MRC);
			vParams.addField("DEPARTMENTID_ORGANIZATIONID_ORGANIZATIONCODE", r.TRA_ORG);
			query().runRequest("GetDepartment", vParams);
		} else {
			// Stock is read now when no department lookup is pending; getPartInfo itself does
			// nothing while part or store is missing.
			getPartInfo();
		}
		notify(null, NotificationType.GetWorkOrderPartDefault);
		refreshRecordView();
	}
}
