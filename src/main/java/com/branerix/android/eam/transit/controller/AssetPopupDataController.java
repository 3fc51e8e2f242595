/*
 * Drives the new-asset popup of an asset inventory session in three steps.
 * getAssetInventoryResultAssetDefault asks the server for defaults. The field, list and
 * updateFieldValue methods then let the user fill mRecordValue, and addAsset sends it. Both
 * requests answer in QueryOnComplete, which sorts replies by request type and entity name and
 * reports to the screen through notify. The defaults reply also sets mAutoNumber and mMultiOrg.
 * These later decide which fields are editable and required, and whether the asset code is sent
 * blank.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ASSETCNA;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.Date;
import java.util.HashMap;

/**
 * Creates an asset found during an asset inventory session. The saved asset is left in the session
 * (R5Assetcna), from where the inventory list appends it.
 */
public class AssetPopupDataController extends EAMBaseController implements QueryEventHandler {

	/**
	 * GetDefaultAsset follows a loaded defaults reply, AddAsset a saved asset, and ShowMsg any
	 * failed request.
	 */
	public enum NotificationType {
		GetDefaultAsset, AddAsset, ShowMsg
	}

	/**
	 * This record is replaced by a fresh object when defaults arrive, so a reference taken before
	 * then no longer follows the edits.
	 */
	public R5ASSETCNA mRecordValue = new R5ASSETCNA();
	/** The asset code is generated on save (install parameter AUTOANUM). */
	private boolean mAutoNumber;
	/** The organization may be chosen (multi-organization equipment). */
	private boolean mMultiOrg;

	public AssetPopupDataController() {
		mScreenID = Constants.CFS_CODE_NEWASSET;
		mScreenConfig = new ScreenConfig(Utility.sharedContext);
		mFunctionType = FunctionType.ASSETINVENTORY;
	}

	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	/** Asks for the defaults of a new asset in the current inventory session; answered by GetDefaultAsset. */
	public void getAssetInventoryResultAssetDefault() {
		// The progress indicator stays up until QueryOnComplete hides it, on success or failure
		// alike.
		Utility.currentActivity.showHideProgress(true);
		QueryParameters vParams = new QueryParameters();
		// The inventory parameters must already be in the session; their session id scopes the
		// defaults.
		vParams.addField("AIR_SESSIONID", Utility.getSession().getR5assetinventoryparams().AIP_SESSIONID);
		vParams.addField("usergrp", GenericUtility.getSessionUser().getGrp());
		Query vQuery = new Query();
		vQuery.delegate = this;
		// The reply is matched in QueryOnComplete by this request name.
		vQuery.runRequest("GetAssetInventoryResultAssetDefault", vParams);
	}

	public void enableFields(boolean enable) {
		enableDisableAllFields(!enable);
		// Example: enabled with autonumbering gives a read-only, optional AIR_OBJ, and enabled
		// without it gives an editable, required one. Disabled leaves AIR_OBJ read-only and
		// optional either way. AIR_OBJ_ORG is editable only when enabled and multi-organization.
		setFieldReadonly("AIR_OBJ", !enable || mAutoNumber);
		setFieldRequired("AIR_OBJ", enable && !mAutoNumber);
		setFieldReadonly("AIR_OBJ_ORG", !enable || !mMultiOrg);
		refreshRecordView();
	}

	/** Returns true when changing entity from status to newStatus needs an electronic signature. */
	public Boolean checkESignatureRequired(String entity, String status, String newStatus, String object) {
		DBManager vDb = new DBManager();
		// A rule for any current status ('*') comes before the rule for the given status.
		GridData vRule = vDb.getData("R5ELECREC", "ELR_RENTITY=? AND ELR_STATUS='*' AND ELR_NEWSTATUS=?", new String[]{entity, newStatus});
		if (vRule.fieldValues.size() == 0)
			vRule = vDb.getData("R5ELECREC", "ELR_RENTITY=? AND ELR_STATUS=? AND ELR_NEWSTATUS=?", new String[]{entity, status, newStatus});
		// With CGMPONLY only cGMP equipment is signed, and a new asset is not marked cGMP.
		boolean vCgmpOnly = !GenericUtility.isStringBlank(object) && "YES".equalsIgnoreCase(GenericUtility.getInstallParameterValue("CGMPONLY"));
		// A signature is required only when a rule was found and its ELR_SIGNATURE is '+'. A
		// non-blank object with CGMPONLY set to YES, in any case, always gives false.
		return vRule.fieldValues.size() > 0 && "+".equals(vRule.getFieldAsString("ELR_SIGNATURE", 0)) && !vCgmpOnly;
	}

	@Override
	public Boolean validateFields() {
		// The asset code is checked first, and skipped under autonumbering, then the status; only
		// the first missing one is flagged. Example: a blank code and a blank status without
		// autonumbering report only AIR_OBJ.
		String vField = !mAutoNumber && GenericUtility.isStringBlank(mRecordValue.AIR_OBJ) ? "AIR_OBJ"
				: GenericUtility.isStringBlank(mRecordValue.AIR_OBJ_STATUS) ? "AIR_OBJ_STATUS" : null;
		if (vField != null) {
			showFieldError(vField, GenericUtility.getString("Please enter data."));
			return false;
		}
		// The screen's configured required fields are checked only when both fixed checks pass.
		return validateInputForRequiredFields();
	}

	public void addAsset() {
		Utility.currentActivity.showHideProgress(true);
		// The code is blanked so the server generates one; the generated code comes back as
		// AIR_OBJ in the reply.
		if (mAutoNumber)
			mRecordValue.AIR_OBJ = "";
		Query vQuery = new Query();
		vQuery.delegate = this;
		// The reply is handled by the add branch of QueryOnComplete.
		vQuery.addModel(mRecordValue);
	}

	@Override
	public void updateFieldValue(String fieldName, String[] fieldValues) {
		// Any value set here marks the record changed, even one equal to the old value.
		Utility.getSession().setisRecordChanged(true);
		// fieldValues[0] is always used as the code, so an empty array throws here.
		IssueReturnDataController.setField(mRecordValue, fieldName, fieldValues[0]);
		// Type and status lists return code, description and system code.
		boolean vFull = fieldValues.length > 2;
		if (fieldName.equals("AIR_TYPE")) {
			mRecordValue.AIR_TYPE_DESC = vFull ? fieldValues[1] : null;
			mRecordValue.AIR_RTYPE = vFull ? fieldValues[2] : null;
		} else if (fieldName.equals("AIR_OBJ_STATUS")) {
			mRecordValue.AIR_OBJ_STATUSDESC = vFull ? fieldValues[1] : null;
			mRecordValue.AIR_OBJ_RSTATUS = vFull ? fieldValues[2] : null;
		} else if (fieldName.equals("AIR_PART")) {
			// For a part, the third value is its organization, and the second value is ignored.
			mRecordValue.AIR_PART_ORG = vFull ? fieldValues[2] : null;
		}
		refreshRecordView();
	}

	@Override
	public LOVData getLOVDataSource(String cntrName) {
		LOVData vLov = new LOVData();
		R5ASSETCNA r = mRecordValue;
		// The login organization, not AIR_OBJ_ORG, filters the organization and department lists.
		String vOrg = GenericUtility.getSessionUser().getLoginOrg();
		if (cntrName.equals("AIR_TYPE") || cntrName.equals("AIR_OBJ_STATUS")) {
			DBManager vDb = new DBManager();
			vLov.lovName = cntrName;
			if (cntrName.equals("AIR_TYPE")) {
				vLov.lovTitle = GenericUtility.getString("Type");
				// Only types with system code A are listed, the same A that the defaults set in
				// AIR_RTYPE.
				vLov.localLOVData = vDb.getData("SELECT uco_code AS Type, uco_desc AS Description, uco_rcode FROM r5ucodes"
						+ " WHERE uco_rentity = 'OBTP' AND uco_rcode = 'A'");
				vLov.lovDefaultValuesList = new String[]{r.AIR_TYPE};
			} else {
				// Statuses the user or the user's group may give a new record ('-'), less the denied ones.
				vLov.lovTitle = GenericUtility.getString("Status");
				// A row applies when it names the user, or names the group with aut_user '*'.
				String vAuth = "SELECT aut_statnew FROM r5auth WHERE aut_rentity = 'OBJ' AND aut_status = '-' AND aut_type = ?"
						+ " AND (aut_user = ? OR (aut_group = ? AND aut_user = '*'))";
				String vUser = GenericUtility.getSessionUser().getId();
				String vGroup = GenericUtility.getSessionUser().getGrp();
				// The parameters fill the two subqueries in order: '+', user, group for the
				// allowed set, then '-', user, group for the denied set. Example: a status the
				// group allows but the user is denied is left out.
				vLov.localLOVData = vDb.getData("(SELECT uco_code AS Status, uco_desc AS Description, uco_rcode FROM r5ucodes WHERE uco_rentity = 'OBST')",
						"Status IN (" + vAuth + ") AND Status NOT IN (" + vAuth + ")", new String[]{"+", vUser, vGroup, "-", vUser, vGroup});
				vLov.lovDefaultValuesList = new String[]{r.AIR_OBJ_STATUS};
			}
			vLov.lovKeyField = "Description";
		} else if (cntrName.equals("AIR_OBJ_ORG")) {
			vLov = IssueReturnDataController.lov(cntrName, "LVORG_HEADERORCOMMON", "506", "BSLOVS", "Organization;Description",
					"organization", "organization;description", "+;+", r.AIR_OBJ_ORG);
			vLov.queryParameters.addOptionalParameter("control.org", vOrg, "text");
		} else if (cntrName.equals("AIR_MRC")) {
			vLov = IssueReturnDataController.lov(cntrName, "LVMRCS", "36", "", "Department;Description",
					"department;des_text", "department;des_text", "+;+", r.AIR_MRC);
			vLov.queryParameters.addOptionalParameter("control.organization", vOrg, "text");
		} else if (cntrName.equals("AIR_PART") || cntrName.equals("AIR_STORE") || cntrName.equals("AIR_BIN") || cntrName.equals("AIR_LOT")) {
			// The default is the current value of the field that the list is for.
			String vDefault = cntrName.equals("AIR_PART") ? r.AIR_PART : cntrName.equals("AIR_STORE") ? r.AIR_STORE
					: cntrName.equals("AIR_BIN") ? r.AIR_BIN : r.AIR_LOT;
			// substring(4) drops the first four characters, so AIR_STORE gives STORE. All four
			// lists receive the current part, part organization, store and bin.
			vLov = IssueReturnDataController.stockLov(cntrName.substring(4), cntrName, r.AIR_PART, r.AIR_PART_ORG, r.AIR_STORE, r.AIR_BIN, vDefault);
		}
		// The list is stored in the session whatever its kind. An unknown control name stores and
		// returns an empty LOVData.
		Utility.getSession().setLovData(vLov);
		return vLov;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void QueryOnComplete(QueryResponse response) {
		Utility.currentActivity.showHideProgress(false);
		if (response.responseType != QueryResponseType.QueryResponseTypeSuccess) {
			// The popup has no Failure handler, so faults are shown as a message.
			HashMap<String, Object> vMsg = new HashMap<String, Object>();
			vMsg.put("MSG", response.fault);
			notify(vMsg, NotificationType.ShowMsg);
			return;
		}
		// Only the first row of the reply is read.
		HashMap<String, Object> vData = (HashMap<String, Object>) response.data.get(0);
		if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
			// A reply without AIR_OBJ keeps the code that was sent.
			if (vData.get("AIR_OBJ") != null)
				mRecordValue.AIR_OBJ = String.valueOf(vData.get("AIR_OBJ"));
			// The saved record is published to the session before notify, so the AddAsset handler
			// can already read it.
			SessionData.getInstance().setR5Assetcna(mRecordValue);
			Utility.getSession().setisRecordChanged(false);
			notify(vData, NotificationType.AddAsset);
		} else if (response.entityName.equals("GetAssetInventoryResultAssetDefault")) {
			// The defaults build a new record instead of updating mRecordValue, so anything
			// entered before the reply is dropped.
			R5ASSETCNA r = new R5ASSETCNA();
			r.AIR_SESSIONID = Utility.getSession().getR5assetinventoryparams().AIP_SESSIONID;
			r.AIR_TYPE = (String) vData.get("AIR_TYPE");
			// The system type is fixed to A, the only system code the type list offers.
			r.AIR_RTYPE = "A";
			r.AIR_TYPE_DESC = GenericUtility.getUCodeDesc("OBTP", r.AIR_TYPE);
			r.AIR_OBJ_STATUS = (String) vData.get("AIR_STATUS");
			r.AIR_OBJ_RSTATUS = GenericUtility.getRCode("OBST", r.AIR_OBJ_STATUS);
			r.AIR_OBJ_STATUSDESC = GenericUtility.getUCodeDesc("OBST", r.AIR_OBJ_STATUS);
			r.AIR_OBJ_ORG = (String) vData.get("AIR_ORGANIZATION");
			r.AIR_COMMISSIONDATE = (Date) vData.get("AIR_COMMISSIONDATE");
			r.autonum = (String) vData.get("AUTONUMBER");
			// Only the exact string true turns autonumbering or multi-organization on; any other
			// value, or none, leaves it off.
			mAutoNumber = "true".equals(r.autonum);
			mMultiOrg = "true".equals(vData.get("MULTIORG"));
			// An autonumbered asset starts with an empty code, any other with a null one.
			r.AIR_OBJ = mAutoNumber ? "" : null;
			mRecordValue = r;
			// assignDefaultValues runs after mRecordValue points to the new record.
			assignDefaultValues();
			// Loading defaults does not count as a user change; only updateFieldValue sets the
			// flag.
			Utility.getSession().setisRecordChanged(false);
			refreshRecordView();
			notify(null, NotificationType.GetDefaultAsset);
		}
	}
}
