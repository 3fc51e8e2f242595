/*
 * Drives the form and summary list for a work order's additional costs. One R5ADDCOSTS record,
 * mRecordValue, is edited through updateFieldValue and checked by validateFields. It is then sent
 * through Query calls to add, update, delete or fetch it, and the same object is kept in the
 * SessionData singleton. Every Query uses this controller as its delegate, and QueryOnComplete
 * dispatches each response by request type and entity name, replaces the record or the grid, and
 * raises a NotificationType through notify. The multi-equipment and closed-child flags read by
 * addCost and getAddCostRecordFromGrid are set only by the response to getAdditionalCostDefault.
 */
package com.branerix.android.eam.transit.controller;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ADDCOSTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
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
import com.branerix.android.eam.transit.Utility;

import java.util.Date;
import java.util.HashMap;

public class AdditionalCostDataController extends EAMBaseController  implements QueryEventHandler {
	
	
	/**
	 * Single-column grid holding only the ADCCODE column, rebuilt by getADCCode in disconnected
	 * mode.
	 */
	private GridData addADCCode;
	private boolean isAddMode;
	/**
	 * The record being edited. The constructor, getAddCostRecord and QueryOnComplete each store
	 * the current instance in SessionData, so replacing this field without also updating the
	 * session would split the two.
	 */
	public R5ADDCOSTS mRecordValue = null;
	/**
	 * These four flags are set only in the GetWorkOrderAdditionalCostsDefault branch of
	 * QueryOnComplete, from the matching WORKORDEREXT_ values.
	 */
	private Boolean mbDepartmentSecurityReadOnly = false;
	private Boolean mbJTAuthReadOnly = true;
	private Boolean mbIsCompleted = false;
	private Boolean mbIsWorkRequest = false;
	/**
	 * Raised and lowered again inside checkCompletedChildWO, so it is false again once that method
	 * returns.
	 */
	public Boolean displayMsg = false;


	
	/**
	 * Kinds of event passed to notify. AddAdditionalCost, SaveAdditionalCost,
	 * DeleteAdditionalCostsSuccessful, GetAdditionalCost, GetDefaultAdditionalCost,
	 * ShowAdditionalCostSummaryData and Failure come from QueryOnComplete or getAddCostRecord;
	 * ShowMsg and ShowConfirmation come from checkCompletedChildWO and addCost.
	 */
	public enum NotificationType {
		AddAdditionalCost,  SaveAdditionalCost,  GetAdditionalCost, GetDefaultAdditionalCost, ShowAdditionalCostSummaryData, ShowMsg, Failure, DeleteAdditionalCostsSuccessful, ShowConfirmation;
		
	}
	
	/**
	 * Parallel label and column-key arrays for the summary list. Both are overwritten by
	 * getADCCode and then by buildAddCostsList.
	 */
	public String[] fieldLabels = null;
	private String[] fieldNames = null;
	/**
	 * Local database handle, used to load the cost-type lookup in getLocalLOVData.
	 */
	private DBManager dbQueryHandler = null;
	
	/*
	 * Constants
	 */
	private static final String ACTIVITYTRADE = "ACTIVITYTRADE";
	/**
	 * Column keys of the summary grid. buildAddCostsList selects them in this order, and
	 * ACTIVITYTRADE also serves as the activity filter in getAddCosts.
	 */
	private static final String COSTDESCRIPTION = "COSTDESCRIPTION";
	private static final String COSTTYPE = "COSTTYPE_DISPLAY";
	private static final String QUANTITY = "QUANTITY";
	private static final String COST = "COST";
	private static final String COSTDATE = "ADDITIONALCOSTSDATE";
	private static final String EQUIPMENT = "equipment";
	private static final String RELATED_WO = "relatedwo";
	/**
	 * Form field identifiers. They are passed to setFieldReadonly, setFieldRequired and
	 * showFieldError, and compared with the control name in getLOVDataSource and updateFieldValue.
	 */
	private static final String ADC_ACT = "ADC_ACT";
	private static final String ADC_COSTDATE = "ADC_COSTDATE";
	private static final String ADC_COST_DESC = "ADC_COST_DESC";
	private static final String ADC_COST_TYPE = "ADC_COST_TYPE";
	private static final String ADC_COST = "ADC_COST";
	private static final String ADC_EQUIP = "ADC_EQUIP";
	private static final String ADC_CODE = "ADC CODE";
	private static final String ADCCODE = "ADCCODE";
	/**
	 * True only when the default response marks the work order as a multi-equipment parent.
	 * getAddCostRecordFromGrid reads it in connected mode.
	 */
	private boolean isMec = false;
	/**
	 * Set by the caller; sent as the ACTIVITYTRADE filter when getAddCosts loads the list.
	 */
	public String mActivityNumber;
	private SessionData mSession;


	
	/*
	 * Constructor to initialize the values
	 */
	private String mWONum;
	/**
	 * Reuses an R5ADDCOSTS already held in SessionData or creates one, then writes it back, so the
	 * controller and the session start out pointing at the same object.
	 */
	public AdditionalCostDataController(String WONum){
		
		mWONum = WONum;
		mScreenID =Constants.CFS_CODE_AdditionalCost;
		mScreenConfig = new ScreenConfig(Utility.sharedContext);
		mFunctionType = FunctionType.ADDITIONALCOSTS;
		mRecordValue = SessionData.getInstance().getR5AddCosts();
		if(addCostsGridData == null)
			addCostsGridData = new GridData();
		if(mRecordValue == null)
			mRecordValue = new R5ADDCOSTS();
		if(dbQueryHandler == null)
			dbQueryHandler = new DBManager();
		
		SessionData.getInstance().setR5AddCosts(mRecordValue);
		mSession = Utility.getSession();
	}
	public GridData addCostsGridData;
	
	/**
	 * Appends one row built from mRecordValue to addCostsGridData, in the same column order as the
	 * fieldNames set by buildAddCostsList.
	 */
	@SuppressLint("DefaultLocale")
	public void refreshAddCostChildList() {
		
		String valCostDesc = mRecordValue.ADC_COST_DESC ;
		String valActivity = mRecordValue.ADC_ACT;
		String valEquipment = mRecordValue.ADC_EQUIP;
		String valCostType = mRecordValue.ADC_COST_TYPE;
		String valQuantity = String.valueOf(mRecordValue.ADC_QTY);
		// Two decimals in the device's default locale: 12.5 becomes "12.50", or "12,50" where the
		// comma is the decimal separator.
		String valCost = String.format("%.2f",mRecordValue.ADC_COST);
		String valCostDate = GenericUtility.date_SimpleFormat(mRecordValue.ADC_COSTDATE);
		String valRelatedWo = mRecordValue.ADC_RELATED_WO;
		
		String[] record = { valActivity, valCostDesc,
							valCostType, valQuantity,
							valCost, valCostDate, valEquipment, valRelatedWo};
		
		addCostsGridData.addRowToGrid(record);
		
	}

	@Override
	public RecordData getRecordData() {
		
		return mRecordValue;
	}
	
	/**
	 * The flag works in reverse of its name. true makes the five main fields editable and
	 * required; false makes them read-only and optional. An activity that is already filled is
	 * then always locked and made optional.
	 */
	public void enableFields(boolean setReadOnly) {
		
		setFieldReadonly(ADC_COST_DESC, !setReadOnly);
		setFieldReadonly(ADC_COST_TYPE, !setReadOnly);
		setFieldReadonly(ADC_ACT, !setReadOnly);
		setFieldReadonly(ADC_COSTDATE, !setReadOnly);
		setFieldReadonly(ADC_COST, !setReadOnly);
		
		setFieldRequired(ADC_COST_DESC, setReadOnly);
		setFieldRequired(ADC_ACT, setReadOnly);
		setFieldRequired(ADC_COST_TYPE, setReadOnly);
		setFieldRequired(ADC_COSTDATE, setReadOnly);
		setFieldRequired(ADC_COST, setReadOnly);
	
		if(!GenericUtility.isStringBlank(mRecordValue.ADC_ACT)){
		
			setFieldRequired(ADC_ACT, false);	
			setFieldReadonly(ADC_ACT, true);
		}
		refreshRecordView();
		
		// Split transaction children are shown read-only
		try{
			
			// A missing additionalFields map or a missing isSplitChild key causes a
			// NullPointerException, which is caught. Such records are therefore treated as not
			// split children and stay editable.
			if((Boolean) mRecordValue.additionalFields.get("isSplitChild"))
				disableFieldsForMECChilds(true);
		}catch(NullPointerException ex){
			
		}

	}
	/**
	 * With true, locks all six entry fields, including equipment; with false, unlocks them.
	 */
	public void disableFieldsForMECChilds(boolean setReadOnly) {
		setFieldReadonly(ADC_COST_DESC, setReadOnly);
		setFieldReadonly(ADC_ACT, setReadOnly);
		setFieldReadonly(ADC_COST_TYPE, setReadOnly);
		setFieldReadonly(ADC_COST_DESC, setReadOnly);
		setFieldReadonly(ADC_COSTDATE, setReadOnly);
		setFieldReadonly(ADC_COST, setReadOnly);
		setFieldReadonly(ADC_EQUIP, setReadOnly);
		
		refreshRecordView();
		
	}
	/*
	 * Retrieving Additional Cost from the calling screen
	 */
	public void getAddCostRecordFromGrid(R5ADDCOSTS additionalCost) {
		
		// Copies the chosen grid row into a fresh record. In disconnected mode the equipment is
		// set only for a multi-equipment parent work order, and in connected mode only when isMec
		// is set; otherwise the new record keeps its default equipment. A row whose related work
		// order equals mWONum shows the localized header-equipment label.
		if(additionalCost != null){
			
			R5ADDCOSTS record = new R5ADDCOSTS();
			
			record.ADC_ACT = additionalCost.ADC_ACT ;
			record.ADC_COST = additionalCost.ADC_COST ;
			record.ADC_COST_DESC = additionalCost.ADC_COST_DESC ;
			record.ADC_COST_TYPE = additionalCost.ADC_COST_TYPE ;
			record.ADC_RELATED_WO = additionalCost.ADC_RELATED_WO;
			
			if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
				if(GenericUtility.isMecParentWorkOrder(mWONum).equals("true")){
					// A grid row with no related work order keeps its own equipment.
					if(record.ADC_RELATED_WO != null && record.ADC_RELATED_WO.equals(mWONum))	
						record.ADC_EQUIP = GenericUtility.getString("WO Header Equipment");
					else
						record.ADC_EQUIP = additionalCost.ADC_EQUIP ;
				}
			}else if(isMec){
				if(record.ADC_RELATED_WO != null && record.ADC_RELATED_WO.equals(mWONum))	
					record.ADC_EQUIP = GenericUtility.getString("WO Header Equipment");
				else
					record.ADC_EQUIP = additionalCost.ADC_EQUIP ;
			}

			DBManager db = new DBManager();
			// Quotes in the cost type are doubled so they stay inside the SQL literal
			String costType = record.ADC_COST_TYPE == null ? null : record.ADC_COST_TYPE.replace("'", "''");
			String resultQuery = "SELECT UCO_RCODE FROM r5ucodes WHERE uco_rentity = 'WOCS' AND uco_desc = '" + costType + "'";
			// Resolves the cost-type code from its description in the local WOCS code table. A
			// blank result leaves ADC_TYPECODE as created.
			String sEntity = db.queryScalar(resultQuery);
			if(!GenericUtility.isStringBlank(sEntity))
				record.ADC_TYPECODE = sEntity;
			record.ADC_COSTDATE = additionalCost.ADC_COSTDATE ;
			
			// The event code comes from the work order header held in the session, not from
			// mWONum.
			String woNumber = Utility.getSession().getR5Events().EVT_CODE;
			record.ADC_EVENT = woNumber;
			// Quantity and ADC_CODE are copied only in disconnected mode, because getAddCostRecord
			// needs ADC_CODE there as the MISCODE key.
			if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
				record.ADC_QTY = additionalCost.ADC_QTY ;
				record.ADC_CODE = additionalCost.ADC_CODE ;
			}
			getAddCostRecord(record);
		}
	}
	
	/**
	 * Clears the fields in place, so the same object held in SessionData is cleared too. isMECWo,
	 * the closed-child flags, ADC_SPLIT and ADC_ALL_EQUIP are kept. enableFields(true) then makes
	 * the main fields editable and required again.
	 */
	public void resetRecord(){
		mRecordValue.ADC_ACT = null;						      
		mRecordValue.ADC_ACT_DISPLAY = null;				      
		mRecordValue.ADC_CODE = null;						      
		mRecordValue.ADC_COST = null;					      
		mRecordValue.ADC_COST_DESC = null;					      
		mRecordValue.ADC_COST_TYPE = null;				      
		mRecordValue.ADC_COSTDATE = null; 					      
		mRecordValue.ADC_EVENT = null;					      
		mRecordValue.ADC_OBJ = null;						      
		mRecordValue.ADC_OBJ_ORG = null;					  
		mRecordValue.ADC_ORG = null;						      
		mRecordValue.ADC_QTY = null;						      
		mRecordValue.ADC_TYPECODE = null;		
		mRecordValue.ADC_EQUIP = null;
		mRecordValue.ADC_RELATED_WO = null;
		
		enableFields(true);
		refreshRecordView();
	}
	
	/*
	 * Retrieving the list of Costs added for workorder with operation code
	 */
	public void getAddCosts(String woNumber){
		
		// Asks for page 1 of the WCJOBS_ACO_IPAD grid, up to 100 rows. The result arrives in
		// QueryOnComplete, which stores it in addCostsGridData and raises
		// ShowAdditionalCostSummaryData.
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		
		// Stays null until the grid response replaces it.
		addCostsGridData = null;
		
		parameters.addOptionalParameter("param.organization", GenericUtility.getSessionUser().getLoginOrg(), "TEXT");
		parameters.addOptionalParameter("param.workordernum", woNumber, "TEXT");
		parameters.addFilter(ACTIVITYTRADE, mActivityNumber);
		// Disconnected mode sends the localized header-equipment label, the same text
		// getAddCostRecordFromGrid and getLOVDataSource use.
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
			parameters.addOptionalParameter("param.woheaderequipment", GenericUtility.getString("WO Header Equipment"), "TEXT");
		
		query.delegate = this;
		query.getGrid("WCJOBS_ACO_IPAD", "", GridQueryType.GridQueryTypeList, 100, 1, parameters, "3281");
	}
	
	
	/**
	 * Both branches end in the same state: the record is stored in the session, equipment is
	 * read-only, and GetAdditionalCost is raised. In disconnected mode this happens once the full
	 * model, looked up by JOBNUM and MISCODE, comes back through the R5ADDCOSTS branch of
	 * QueryOnComplete.
	 */
	private void getAddCostRecord(R5ADDCOSTS record) {
		
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
			Query query = new Query();
			QueryParameters parameters = new QueryParameters();
			
			parameters.addField("JOBNUM", record.ADC_EVENT);
			parameters.addField("MISCODE", record.ADC_CODE);
			
			query.delegate = this;
			query.getModel("R5ADDCOSTS", parameters);
		} else{
			 mRecordValue = record;
			 SessionData.getInstance().setR5AddCosts(mRecordValue);
			 setFieldReadonly(ADC_EQUIP,true);
			 refreshRecordView();
			 notify(null, NotificationType.GetAdditionalCost);
		}
		
	}
	//GetWorkOrderAdditionalCostsDefault
	public void getAdditionalCostDefault(String woNum){
		
		// The response is handled in QueryOnComplete. It replaces mRecordValue with a new record
		// and sets the multi-equipment and closed-child flags.
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
			
		parameters.addField("JOBNUM", woNum);
		parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
			
		query.delegate = this;
		query.runRequest("GetWorkOrderAdditionalCostsDefault", parameters);
	}
	
	/*
	 * LOV call
	 */
	
	@Override
	public LOVData getLOVDataSource(String cntrName) {	
		
		// Builds the lookup definition for one field. ADC_COSTDATE and unknown names return an
		// empty LOVData. Whatever is built, empty or not, is stored in the session before it is
		// returned.
		LOVData lovData = new LOVData();
		Integer cur_pos = Variables.REC_POS_LOV;
		
		if(cntrName.equals(ADC_ACT)) {
			
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Activity");
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVIRACT";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "SSISSU";
			lovData.lovRecPos = Integer.toString(cur_pos);	
			// Returns 50 rows, starting at the shared position in Variables.REC_POS_LOV.
			lovData.lovRecRet = "50";
			
			String woOrg = GenericUtility.getSessionUser().getLoginOrg();
			String woNumber = Utility.getSession().getR5Events().EVT_CODE;
			
			lovData.queryParameters.addOptionalParameter("workorder_code", woNumber, "text");
			lovData.queryParameters.addOptionalParameter("transaction_type", "", "text");
			lovData.queryParameters.addOptionalParameter("parameter.organization", woOrg, "text");
			// activity;trade
			String lblActivity = GenericUtility.getString("Activity");
			String lblTrade = GenericUtility.getString("Trade"); ;
			
			// Fields, keys, IDs and visibility are parallel lists separated by semicolons, one
			// entry per column.
			lovData.lovFields = lblActivity + ";" + lblTrade ;
			lovData.lovKeyField = "workorderactivity;tradecode";
			lovData.lovFieldsID = "workorderactivity;tradecode";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "202";
			lovData.lovDefaultValuesList = new String[]{mRecordValue.ADC_ACT};
			
		}
		else if (cntrName.equals(ADC_COSTDATE)) {
			// The date field has no lookup list
		}
		else if (cntrName.equals(ADC_COST_TYPE)) {
			
			lovData = getLocalLOVData(cntrName);
		}
		
		else if (cntrName.equals(ADC_EQUIP)) {
			
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Equipment");
			lovData.lovGridName = "LVMULTIEQUIP";
			lovData.lovUserFunction = "WSJOBS";
			lovData.queryParameters.addOptionalParameter("param.allequipment", GenericUtility.getString("All Equipment"), "text");
			lovData.queryParameters.addOptionalParameter("param.woheaderequipment", GenericUtility.getString("WO Header Equipment"), "text");
			lovData.queryParameters.addOptionalParameter("param.tab", "ACO", "text");
			lovData.queryParameters.addOptionalParameter("param.workordercode", mWONum, "text");
			lovData.queryParameters.addOptionalParameter("param.comdays", GenericUtility.getInstallParameterValue("COMDAYS"), "text");
			lovData.queryParameters.addOptionalParameter("param.trantype", "", "text");
			lovData.queryParameters.addOptionalParameter("param.issue_days", "", "text");
			lovData.queryParameters.addOptionalParameter("param.return_days", "", "text");
			
			// equipment;description
			String lblEquipment = GenericUtility.getString("Equipment");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblEquipment + ";" + lblDescription;
			// Of the four key columns, only code and description are visible. lovFieldsID lists
			// code, description and related work order, the order updateFieldValue reads as
			// indexes 0 and 2.
			lovData.lovKeyField = "equipmentcode;equipmentdescription;equipmentorganization;relatedworkorder";
			lovData.lovFieldsID = "equipmentcode;equipmentdescription;relatedworkorder";
			lovData.lovFieldsVisible = "+;+;-;-";
			lovData.lovDataSpyID = "1676";
		}
		
		Utility.getSession().setLovData(lovData);
		
		return lovData;
	}
	
	/*
	 * Fetch local LOV Data
	 */
	
	public LOVData getLocalLOVData(String cntrName){
		
		// Cost types come from the local WOCS code table as typecode and desc pairs;
		// updateFieldValue reads them as index 0 and index 1. For any other name, localLOVData is
		// left unset. The current type code is preselected.
		LOVData lovData = new LOVData();
		
		String lovTitle = GenericUtility.getString("Cost Type");
		lovData.lovName = cntrName;
		lovData.lovTitle = lovTitle;
		
		if(cntrName.equals(ADC_COST_TYPE)){
			String resultQuery = "SELECT UCO_RCODE typecode, UCO_DESC as desc FROM r5ucodes WHERE uco_rentity='WOCS'";
			
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);	
		}
				
		// Set the default selected value
		lovData.lovDefaultValuesList = new String[]{mRecordValue.ADC_TYPECODE};

		return lovData;

	}
	
	// Setting data based on LOV selections 
	@Override
	public void updateFieldValue(String fieldName, String[] fieldValues) {
		
		// Each branch stores blank input as null, except the cost and equipment branches. The view
		// is refreshed after every branch.
		if(fieldName.equals(ADC_COST_DESC)){
			if (GenericUtility.isStringBlank(fieldValues[0]))
				mRecordValue.ADC_COST_DESC = null;
			else
				mRecordValue.ADC_COST_DESC = fieldValues[0];
		}
		else if(fieldName.equals(ADC_ACT)){
			if (GenericUtility.isStringBlank(fieldValues[0]))
				mRecordValue.ADC_ACT = null;
			else
				mRecordValue.ADC_ACT = fieldValues[0];
		}
		else if(fieldName.equals(ADC_COSTDATE)){
			if(!GenericUtility.isStringBlank(fieldValues[0]))
				mRecordValue.ADC_COSTDATE = GenericUtility.getStr_Dt(fieldValues[0]);
			else
				mRecordValue.ADC_COSTDATE = null;
		}			 
		else if(fieldName.equals(ADC_COST_TYPE)){
			// Blankness is judged on the code. The description is kept for display and the code is
			// kept for saving.
			if(GenericUtility.isStringBlank(fieldValues[0])) {
				mRecordValue.ADC_COST_TYPE = null;
				mRecordValue.ADC_TYPECODE = null;
			} else {
				mRecordValue.ADC_COST_TYPE = fieldValues[1];
				mRecordValue.ADC_TYPECODE = fieldValues[0];
			}
			
		}
		else if(fieldName.equals(ADC_COST)){
			// An empty cost is stored as 0.0 instead of null, so validateFields reports it as an
			// incorrect value, not as missing. Input that is not a number clears the cost and
			// shows a field error.
			if(fieldValues[0]==null || fieldValues[0].isEmpty())
				mRecordValue.ADC_COST = 0.0;
			else
				mRecordValue.ADC_COST = parseFieldNumber(ADC_COST, fieldValues[0]);
			
		}
		else if(fieldName.equals(ADC_EQUIP)){
			// More than one value means a row chosen from the equipment list: the related work
			// order is read from index 2, so such input needs at least three entries, and the
			// split code becomes "N". A single value, such as the "All Equipment" label set by the
			// default response, gives ADC_ALL_EQUIP "false" and split "A".
			mRecordValue.ADC_EQUIP = fieldValues[0];
			if(fieldValues.length > 1) {
				mRecordValue.ADC_RELATED_WO = fieldValues[2];
				mRecordValue.ADC_ALL_EQUIP = null;
				mRecordValue.ADC_SPLIT = "N";
			}
			else {
				mRecordValue.ADC_ALL_EQUIP = "false";
				mRecordValue.ADC_RELATED_WO = null;
				mRecordValue.ADC_SPLIT = "A";
 			}
			
			// Blank equipment clears the equipment, the related work order and ADC_ALL_EQUIP, but
			// keeps the split code just set.
			if(GenericUtility.isStringBlank(mRecordValue.ADC_EQUIP)){
				mRecordValue.ADC_EQUIP = null;
				mRecordValue.ADC_RELATED_WO = null;
				mRecordValue.ADC_ALL_EQUIP = null;
			}
		}
		refreshRecordView();
	}
	
	/*
	 * Validation of inputs to save/create Additional Costs 
	 */
	
	@Override
	public Boolean validateFields() {
		
		// Checks run in a fixed order, and only the first failure shows an error. For example, an
		// empty cost stored as 0.0 passes the null check and fails the "<= 0" check. Equipment is
		// required only when isMECWo is true. A null isMECWo counts as false.
		Boolean b = false;
		String Msg = "";
		
		if(GenericUtility.isStringBlank(mRecordValue.ADC_COST_DESC)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError(ADC_COST_DESC, Msg);
			b = false;
		}
		else if(GenericUtility.isStringBlank(mRecordValue.ADC_ACT)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError(ADC_ACT, Msg);
			b = false;
		}
		else if(GenericUtility.isStringBlank(mRecordValue.ADC_COST_TYPE)) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError(ADC_COST_TYPE, Msg);
			b = false;
		}
		else if(mRecordValue.ADC_COSTDATE == null) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError(ADC_COSTDATE, Msg);
			b = false;
		}
		else if(mRecordValue.ADC_COST == null) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError(ADC_COST, Msg);
			b = false;
		}
		else if(mRecordValue.ADC_COST <= 0) {
			Msg = GenericUtility.getString("Cannot insert incorrect value.");
			showFieldError(ADC_COST, Msg);
			b = false;
		}
		else if(GenericUtility.isStringBlank(mRecordValue.ADC_EQUIP) && mRecordValue.isMECWo != null && mRecordValue.isMECWo) {
			Msg = GenericUtility.getString("Please enter data.");
			showFieldError(ADC_EQUIP, Msg);
			b = false;
		}
		else
			b = super.validateInputForRequiredFields();
		
		return b;
	}
	
	
	/**
	 * Sends mRecordValue, not the argument. Because && binds tighter than ||, the add goes ahead
	 * when no child work order is closed, a specific related work order is chosen, or the order is
	 * not multi-equipment. For example, "All Equipment" with one closed child asks for
	 * confirmation instead.
	 */
	public void addCost(R5ADDCOSTS record){
		
		  if(!mRecordValue.hasChildWoClosed && !mRecordValue.hasAllChildClosed || mRecordValue.ADC_RELATED_WO != null
					|| !mRecordValue.isMECWo){	
				
				Query query = new Query();
				query.delegate = this;
				
				String woNumber = Utility.getSession().getR5Events().EVT_CODE;
				mRecordValue.ADC_EVENT = woNumber;
				// Quantity is fixed at 1.0, so the cost field carries the whole amount.
				mRecordValue.ADC_QTY = 1.0;
				query.addModel(mRecordValue);
			}
			else{
				String message = GenericUtility.getString("Work is completed on one or more equipment for the work order.  Should the transaction apply to equipment whose work is completed?");
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("MSG", message  );
				notify(userInfo, NotificationType.ShowConfirmation);
			}
	 }
	
	 public void checkCompletedChildWO() {
		 // When all child work orders are closed, only ShowMsg is raised and nothing is saved.
		 // Otherwise the record is added with ADC_ALL_EQUIP "true" and split "O".
		 if(mRecordValue.hasAllChildClosed){
			 displayMsg = true;
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				String strMsg = GenericUtility.getString("The transaction cannot be created because work is completed on all work order equipment.");
				userInfo.put("MSG", strMsg  );
				if(displayMsg){
					 displayMsg = false;
					notify(userInfo, NotificationType.ShowMsg);
				}
		 }
		 else{
			 mRecordValue.ADC_ALL_EQUIP = "true";
			 mRecordValue.ADC_SPLIT = "O";
			 String woNumber = Utility.getSession().getR5Events().EVT_CODE;
			 mRecordValue.ADC_EVENT = woNumber;
			 mRecordValue.ADC_QTY = 1.0;
			 Query query = new Query();
			 query.delegate = this;
			 query.addModel(mRecordValue);
		 }
	}
	 public void saveSplitData(){
		 
		 // Adds the record with ADC_ALL_EQUIP "false" and split "A", the same values
		 // updateFieldValue sets for a single equipment value.
		 mRecordValue.ADC_ALL_EQUIP = "false";
			mRecordValue.ADC_SPLIT = "A";
			 String woNumber = Utility.getSession().getR5Events().EVT_CODE;
			mRecordValue.ADC_EVENT = woNumber;
			mRecordValue.ADC_QTY = 1.0;
			Query query = new Query();
			query.delegate = this;
			query.addModel(mRecordValue);
	 }
	
	/**
	 * The response comes to QueryOnComplete, which chooses its branch by request type.
	 */
	public void updateCost() {
		
		Query query = new Query();
		query.delegate = this;
		query.updateModel(mRecordValue);
	}

	/**
	 * The delete branch of QueryOnComplete raises its notification and refreshes the view, but
	 * does not reload the list.
	 */
	public void deleteCost() {
		
		Query query = new Query();
		query.delegate = this;
		query.removeModel(mRecordValue);
		
	}
	
	/**
	 * Add and Sync responses are acted on only for R5ADDCOSTS. Delete responses are handled
	 * whatever their entity. Any other successful response is matched by entity name. Failures are
	 * passed on under the key "fault".
	 */
	@Override
	public void QueryOnComplete(QueryResponse response) {
		
		HashMap<String, Object> userInfo;
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess){
			
		 if(response.requestType==QueryRequestType.QueryRequestTypeAdd ){	
		
			if(response.entityName.equals("R5ADDCOSTS")){
				
				userInfo = (HashMap<String, Object>) response.data.get(0);
				// The list is requested again before notifying, so the summary grid arrives later
				// through its own ShowAdditionalCostSummaryData event.
				getAddCosts(mWONum);
				
				notify(userInfo, NotificationType.AddAdditionalCost);
		
			}
		 }else if(response.requestType==QueryRequestType.QueryRequestTypeSync){
			 
			if(response.entityName.equals("R5ADDCOSTS")){
				
				userInfo = (HashMap<String, Object>) response.data.get(0);
				getAddCosts(mWONum);
				
				notify(userInfo, NotificationType.SaveAdditionalCost);

			}
		 
		 }else if(response.requestType==QueryRequestType.QueryRequestTypeDelete) {
			 
			 
             userInfo = (HashMap<String, Object>) response.data.get(0);

			
			notify(userInfo, NotificationType.DeleteAdditionalCostsSuccessful);
		refreshRecordView();

		 }else if(response.entityName.equals("R5ADDCOSTS")){
				
				// A successful response of any other request type for R5ADDCOSTS is read as one
				// full record. This is the path for the disconnected fetch in getAddCostRecord.
				R5ADDCOSTS record = (R5ADDCOSTS) response.data.get(0);
				
				SessionData.getInstance().setR5AddCosts(record);
				mRecordValue = record;
				refreshRecordView();
				if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
					setFieldReadonly(ADC_EQUIP,true);
				notify(null, NotificationType.GetAdditionalCost);		
				
			} else if(response.entityName.equals("GetWorkOrderAdditionalCostsDefault")){
				
				HashMap<String, Object> getDefaultAddCost = (HashMap<String, Object>) response.data.get(0);	
				mRecordValue = new R5ADDCOSTS();
				
				if(getDefaultAddCost.get("CREATEDDATE")!=null)
					mRecordValue.ADC_COSTDATE = (Date)getDefaultAddCost.get("CREATEDDATE");
				// mbJTAuthReadOnly becomes false only for a non-blank value that Boolean.valueOf
				// does not read as true. For example, "false" gives false, while null, "" and
				// "TRUE" all give true.
				if(!GenericUtility.isStringBlank((String)getDefaultAddCost.get("WORKORDEREXT_JTAUTH_CAN_UPDATE")) && !Boolean.valueOf((String)getDefaultAddCost.get("WORKORDEREXT_JTAUTH_CAN_UPDATE")))
					mbJTAuthReadOnly = false;
				else
					mbJTAuthReadOnly = true;
				// Boolean.valueOf returns false for null, so a missing key clears the flag.
				if(Boolean.valueOf((String)getDefaultAddCost.get("WORKORDEREXT_HAS_DEPARTMENT_SECURITY")))
					mbDepartmentSecurityReadOnly = true;
				else
					mbDepartmentSecurityReadOnly = false;
				if(Boolean.valueOf((String)getDefaultAddCost.get("WORKORDEREXT_IS_COMPLETED")))
					mbIsCompleted = true;
				else
					mbIsCompleted = false;
				if(Boolean.valueOf((String)getDefaultAddCost.get("WORKORDEREXT_IS_WORKREQUEST")))
					mbIsWorkRequest = true;
				else
					mbIsWorkRequest = false;
				
				if(!GenericUtility.isStringEqual((String)getDefaultAddCost.get("WORKORDEREXT_IS_MULTI_EQUIP_PARENT"),"true")){
					setFieldReadonly(ADC_EQUIP,true);
					mRecordValue.isMECWo = false;
					isMec = false;
					mRecordValue.ADC_SPLIT = "N";
					mRecordValue.hasChildWoClosed = false;
					mRecordValue.hasAllChildClosed = false;	
					
				}else{
					// Multi-equipment parent: equipment becomes editable and required. It is
					// prefilled with the "All Equipment" label through updateFieldValue, which
					// leaves ADC_RELATED_WO null and split "A".
					setFieldRequired(ADC_EQUIP, true);
					mRecordValue.isMECWo = true;
					isMec = true;
					
					String[] values;
					setFieldReadonly(ADC_EQUIP,false);
					mRecordValue.ADC_SPLIT = "A";
					values = new String[]{GenericUtility.getString("All Equipment")};
					updateFieldValue(ADC_EQUIP, values);
					
					if(GenericUtility.isStringEqual((String)getDefaultAddCost.get("WORKORDEREXT_HAS_MULTI_CHILD_CLOSED"),"true"))
							mRecordValue.hasChildWoClosed = true;
						else
							mRecordValue.hasChildWoClosed = false;
					if(GenericUtility.isStringEqual((String)getDefaultAddCost.get("WORKORDEREXT_ALL_MULTI_CHILD_CLOSED"),"true"))
							mRecordValue.hasAllChildClosed = true;	
						else
							mRecordValue.hasAllChildClosed = false;
				}
				SessionData.getInstance().setR5AddCosts(mRecordValue);
				
				// The activity chosen elsewhere in the session is prefilled after the record is
				// stored. Since the session holds the same object, it sees this value too.
				if(!GenericUtility.isStringBlank(mSession.activitySelected)){
					
					mRecordValue.ADC_ACT = mSession.activitySelected;
				}
				
				assignDefaultValues();
				notify(null, NotificationType.GetDefaultAdditionalCost);
				refreshRecordView();
				

			}else if(response.entityName.equals("WCJOBS_ACO_IPAD")){

				// Replaces the grid that getAddCosts set to null.
				addCostsGridData = response.gridData;  
				notify(null, NotificationType.ShowAdditionalCostSummaryData);

			}


		}
		else{
		  HashMap<String, Object> Fault = new HashMap<String, Object>();
			Fault.put("fault", response.fault);
			notify(Fault, NotificationType.Failure);
		}
	}
	
	
	/**
	 * Rebuilds the summary list from the loaded grid with only the eight columns in fieldNames, in
	 * the same order refreshAddCostChildList writes rows.
	 */
	public void buildAddCostsList(GridData grdData){
		
		if(addCostsGridData == null)
			addCostsGridData = new GridData();
		
		String lblCostDesc = GenericUtility.getString("Cost Description");
		String lblActivity = GenericUtility.getString("Activity");
		String lblEquipment = GenericUtility.getString("Equipment");
		String lblRelatedWo = GenericUtility.getString("Related Work Order");
		String lblCostType = GenericUtility.getString("Cost Type");
		String lblQuantity = GenericUtility.getString("Quantity");
		String lblCost = GenericUtility.getString("Cost");
		String lblCostDate = GenericUtility.getString("Date");
		
		// getADCCode overwrites fieldLabels and fieldNames, so it has to run before they are set
		// to the eight-column arrays below.
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
			getADCCode(grdData);
		
		fieldLabels = new String[] { lblCostDesc, lblActivity, lblCostType, lblQuantity, lblCost, lblCostDate, lblEquipment, lblRelatedWo };
		fieldNames = new String[] { ACTIVITYTRADE, COSTDESCRIPTION, COSTTYPE, QUANTITY, COST, COSTDATE, EQUIPMENT, RELATED_WO};

		addCostsGridData.fieldName = new String[fieldNames.length];
		addCostsGridData = grdData.reBuildGridForChildListView(fieldNames);
		
		if(isAddMode) {}

	}
	/**
	 * Builds a one-column grid of ADCCODE values. The label is the fixed text "ADC CODE" and is
	 * not looked up through getString.
	 */
	private void getADCCode(GridData grdData){
		
		if(addADCCode == null)
			addADCCode = new GridData();
		
		String lblADCCode = ADC_CODE;
		
		fieldLabels = new String[] { lblADCCode };
		fieldNames = new String[] { ADCCODE};

		addADCCode.fieldName = new String[fieldNames.length];
		addADCCode = grdData.reBuildGridForChildListView(fieldNames);
		
		
	}
	
	
	
	/**
	 * Uses the same reversed sense as enableFields: true makes equipment editable and required.
	 * Activity is locked in every case.
	 */
	public void enableEquipmentFieldForTransactionLog(boolean setReadOnly) {
		
		setFieldReadonly(ADC_EQUIP, !setReadOnly);
		setFieldRequired(ADC_EQUIP, setReadOnly);
		setFieldReadonly(ADC_ACT, true);
	}
}
