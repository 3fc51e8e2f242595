package com.branerix.android.eam.transit.controller;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.model.R5OPERATORCHECKLISTCREATEWO;
import com.branerix.android.eam.common.model.R5OPERATORCHECKLISTPERFORM;
import com.branerix.android.eam.common.model.R5OPERATORCHECKLISTREVIEW;
import com.branerix.android.eam.common.model.R5OPERATORCHECKLISTS;
import com.branerix.android.eam.common.model.RecordData;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Controller used to handle Operator Checklist Record events.
 * 
 * Events handled:
 * 1. Cancel Operator Checklist.
 * 2. Complete Operator Checklist.
 * 3. Create follow up WO.
 * 4. Performed with user.
 * 5. Reviewed with user.
 * 6. Add Operator Checklist.
 * 7. Update Operator Checklist.
 * 
 */
public class OperatorCheckListDataController extends EAMBaseController implements QueryEventHandler {
	
	public R5OPERATORACTCHECKLISTS mRecordValue = null;
	private HashMap<String, Object> mItemCodes = null;
	public HashMap<String, Object> mHeaderData = null;
	private DBManager mDBQueryHandler = null;
	private Boolean mIsSingleChecklistSave=Boolean.FALSE;

	public R5OPERATORCHECKLISTS mHeaderValues;
	
	public List<R5OPERATORACTCHECKLISTS> mFaultRecords;
	public List<R5OPERATORACTCHECKLISTS> mUpdatedRecords;
	private int mItemCount;
	private int mTransactionCompletetedCount;
	
	public static enum NotificationType {
		GetDefaultOperatorCheckListSuccess,
		AddOperatorCheckList,
		ShowCheckListItems,
		PerformedSuccess,
		CompleteOperatorChecklistSuccess,
		CancelOperatorChecklistSuccess,
		ReviewedSuccess,
		CreateFollowUpSuccess,
		UpdateSuccess,
		Failure,
		SaveFailure,
		SingleUpdateSuccess,
		SingleUpdateFailure

	}
	
	/**
	 * Creates a new instance of OperatorCheckListDataController. 
	 */
	public OperatorCheckListDataController() {
		super();
		mFunctionType = FunctionType.CHECKLIST;

		if(mRecordValue == null)
			mRecordValue = new R5OPERATORACTCHECKLISTS();
		
		if(mHeaderValues == null)
			mHeaderValues = new R5OPERATORCHECKLISTS();
		
		if(mDBQueryHandler == null)
			mDBQueryHandler = new DBManager();
		
		if(mItemCodes == null)
			mItemCodes = new HashMap<String, Object>();
		
		if(mHeaderData == null)
			mHeaderData = new HashMap<String, Object>();
		
		if(mFaultRecords == null)
			mFaultRecords = new ArrayList<R5OPERATORACTCHECKLISTS>();
		
		if(mUpdatedRecords == null)
			mUpdatedRecords = new ArrayList<R5OPERATORACTCHECKLISTS>();
	}
	
	/**
	 * Returns R5OPERATORACTCHECKLISTS.
	 */
	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}
	
	/**
	 * This method is used to get Operator Checklist's default data.
	 */
	public void getOperatorCheckListsDefault() {
		Query query = new Query();
		query.isConnected = ConnectionMode.ConnectedMode;

		QueryParameters parameters = new QueryParameters();
		parameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
		mHeaderValues = new R5OPERATORCHECKLISTS();
		mRecordValue = new R5OPERATORACTCHECKLISTS();
		query.delegate = this;
        query.runRequest("GetOperatorCheckListDefault", parameters);
	}
	
	/**
	 * This method is used to get Operator Checklist Items.
	 */
	public void getCheckListItems(){
		
		Query vQuery = new Query();
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		QueryParameters vParameters = new QueryParameters();
		vParameters.addOptionalParameter("param.operatorchecklistnumber", mHeaderValues.OCK_CODE, "TEXT");
		vParameters.addOptionalParameter("param.organization", mHeaderValues.OCK_ORG, "TEXT");
		vParameters.addOptionalParameter("param.jobplan", "SHOWALLRECORDS", "TEXT");
		vQuery.delegate = this;
		
		vQuery.getGrid("WCOPCL_IPAD", "WSOPCL", GridQueryType.GridQueryTypeList, 500, 1,
		vParameters,"4105");	
	}
	
	/**
	 * This method is used to update CheckList.
	 * 
	 * @param pChkLists - R5OPERATORACTCHECKLISTS list.
	 */
	public void updateCheckList(List<R5OPERATORACTCHECKLISTS> pChkLists){
		if(pChkLists != null){
			mItemCount = pChkLists.size();
			mTransactionCompletetedCount = 0;
			mFaultRecords.clear();
			mUpdatedRecords.clear();
			for(R5OPERATORACTCHECKLISTS ckList : pChkLists){
				updateSingleCheckList(ckList, Boolean.FALSE);
			}
		}
	}
	
	/**
	 * This method is used to update Operator Checklist record.
	 * 
	 * @param pCkList - R5OPERATORACTCHECKLISTS.
	 * @param pIsSingleCheckListSave - Boolean.
	 */
	public void updateSingleCheckList(R5OPERATORACTCHECKLISTS pCkList, Boolean pIsSingleCheckListSave){
		
			Query vQuery = new Query();
			vQuery.isConnected = ConnectionMode.ConnectedMode;
			mIsSingleChecklistSave = pIsSingleCheckListSave;
			pCkList.ACK_UPDATED = GenericUtility.currentOrgDate();
			pCkList.ACK_UPDATEDBY = GenericUtility.getSessionUser().getId();
			vQuery.delegate = this;
			mRecordValue = pCkList;
			mRecordValue.ACK_RENTITYID = "OPCK";
			mRecordValue.ACK_ENTITYKEY = mHeaderValues.OCK_CODE;
			mRecordValue.ACK_ENTITYORG = mHeaderValues.OCK_ORG;
			vQuery.updateModel(mRecordValue);
		
	}
	
	/**
	 * This method is used to update Operator Checklist's perform with user.
	 * 
	 * @param pUserName - user code.
	 * @param pPassWord - user password.
	 * @param pSignatureType - signature type.
	 */
	public void performCheckListWithUser(String pUserName, String pPassWord, String pSignatureType){
		Query vQuery = new Query();
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		vQuery.delegate = this;
		R5OPERATORCHECKLISTPERFORM vPerform = new R5OPERATORCHECKLISTPERFORM();
		vPerform.USERCODE = pUserName;
		vPerform.PASSWORD = pPassWord;
		vPerform.SIGNATURETYPE = pSignatureType;
		vPerform.ENTITYCODE = mHeaderValues.OCK_CODE;
		vPerform.ENTITYORG = mHeaderValues.OCK_ORG;
		vPerform.RENTITY = "OPCK";
		vQuery.updateModel(vPerform);
		
	}
	
	/**
	 * This method is used to update Operator Checklist's review with user.
	 * 
	 * @param pUserName - user code.
	 * @param pPassWord - user password.
	 * @param pSignatureType - signature type.
	 */
	public void reviewCheckListWithUser(String pUserName, String pPassWord, String pSignatureType){
		Query vQuery = new Query();
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		vQuery.delegate = this;
		R5OPERATORCHECKLISTREVIEW review = new R5OPERATORCHECKLISTREVIEW();
		review.USERCODE = pUserName;
		review.PASSWORD = pPassWord;
		review.SIGNATURETYPE = pSignatureType;
		review.ENTITYCODE = mHeaderValues.OCK_CODE;
		review.ENTITYORG = mHeaderValues.OCK_ORG;
		review.RENTITY = "OPCK";
		vQuery.updateModel(review);
	}
	
	/**
	 * This method is used to create follow-up WO.
	 */
	public void createFollowUpWorkOrder(){
		Query vQuery = new Query();
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		vQuery.delegate = this;
		R5OPERATORCHECKLISTCREATEWO vCreateWo = new R5OPERATORCHECKLISTCREATEWO();
		vCreateWo.ENTITYCODE = mHeaderValues.OCK_CODE;
		vCreateWo.ENTITYORG = mHeaderValues.OCK_ORG;
		vCreateWo.RENTITY = "OPCK";
		vQuery.updateModel(vCreateWo);
	}
	
	/**
	 * Builds the local finding LOV from the record's possible findings.
	 * 
	 * @param pCntrName - control name.
	 * @return the LOV data.
	 */
	public LOVData getLocalLOVData(String pCntrName){
		
		LOVData vLovData = new LOVData();
		
		vLovData.lovName = pCntrName;
		vLovData.lovTitle = GenericUtility.getString("Finding");
		String vPossibleFindings = mRecordValue.ACK_POSSIBLEFINDINGS;
		String vCode = null;
		String[] vPossibleFindingsList = null;
		if(!GenericUtility.isStringBlank(vPossibleFindings)){
			vPossibleFindingsList = vPossibleFindings.split(",");
			vCode = "'"+vPossibleFindingsList[0].replace("'", "''")+"'";
			for(int i = 1; i < vPossibleFindingsList.length; i++){
				vCode = vCode + ",";
				vCode = vCode + "'"+vPossibleFindingsList[i].replace("'", "''")+"'";
			}
		}
		String vQuery = "select fnd_code, fnd_desc " +
		         	" from r5findings" +
		         	" where fnd_code in (" + vCode +")";
		
		GridData vGridData = mDBQueryHandler.getData(vQuery);
		
		vLovData.localLOVData = sortFindingLOV(vGridData, vPossibleFindingsList);
		vLovData.lovDefaultValuesList = new String[] { mRecordValue.ACK_FINDING };
		Utility.getSession().setLovData(vLovData);
		
		return vLovData;
	}
	
	/**
	 * This is used to sort finding LOV.
	 * 
	 * @param pGridData - GridData.
	 * @param pKeys - List of keys.
	 * @return the grid rows ordered by the given keys.
	 */
	private GridData sortFindingLOV(GridData pGridData, String[] pKeys) {
		GridData vResultData = new GridData();
		vResultData.fieldName = pGridData.fieldName;
		List<String[]> vDataList = new ArrayList<String[]>();
		
		if (pKeys != null) {
			for (String pKey : pKeys) {
				for (int j = 0; j < pGridData.fieldValues.size(); j++) {
					if (pKey.equalsIgnoreCase(pGridData.getFieldAsString("fnd_code", j))) {
						vDataList.add(pGridData.fieldValues.get(j));
						break;
					}
				}
			}
		
			vResultData.fieldValues = vDataList;
		}
		return vResultData;
	}
	
	/**
	 * This is used to get Finding Description.
	 * 
	 * @param pFindingCode - String.
	 * @return the finding description, or null if none is found.
	 */
	private String getFindingDesc(String pFindingCode){
		
		DBManager vDBManager = new DBManager();
		
		if(!pFindingCode.isEmpty()){
			
			GridData vGrdData = vDBManager.getData("select fnd_desc from r5findings where fnd_code = '"+ pFindingCode.replace("'", "''") +"'");
			if(vGrdData.fieldValues.size() == 0)
				return null;
			else
				return vGrdData.getFieldAsString("FND_DESC", 0);
		}else{
			return null;
		}
	}
	
	
	/**
	 * This is used to build operator checklist items.
	 * @param pGrdData
	 */
	@SuppressLint("SimpleDateFormat")
	
	private void buildCheckListItems(GridData pGrdData){

		ArrayList<R5OPERATORACTCHECKLISTS> vCheckListItms = new ArrayList<R5OPERATORACTCHECKLISTS>();

		for(int i = 0; i < pGrdData.fieldValues.size(); i++){

			R5OPERATORACTCHECKLISTS vChkListRecord = new R5OPERATORACTCHECKLISTS();
			String vFinding =  pGrdData.getFieldAsString("finding", i);
			String vValue = pGrdData.getFieldAsString("value", i);
			vChkListRecord.LINEARREFUOM = pGrdData.getFieldAsString("LINEARREFUOM", i);
			if(!GenericUtility.isStringBlank(vFinding)){
				vChkListRecord.ACK_FINDINGDISPLAY = getFindingDesc(vFinding);
			}
				
				if(vValue != null && vValue.isEmpty()){
					vValue = null;
				}
				
				if(vChkListRecord.LINEARREFUOM != null){
					vChkListRecord.ACK_FROMPOINT_UPLOAD = pGrdData.getFieldAsNumber("frompoint", i);
					vChkListRecord.ACK_TOPOINT_UPLOAD = pGrdData.getFieldAsNumber("topoint", i);
					
					if(vChkListRecord.ACK_FROMPOINT_UPLOAD != null){
						vChkListRecord.ACK_FROMPOINT = pGrdData.getFieldAsNumber("frompoint", i).toString();
					}
					
					if(vChkListRecord.ACK_TOPOINT_UPLOAD != null){
						vChkListRecord.ACK_TOPOINT = pGrdData.getFieldAsNumber("topoint", i).toString(); 
					}
					    vChkListRecord.ACK_FROMREFDESC = pGrdData.getFieldAsString("frompointrefdesc", i);
						vChkListRecord.ACK_FROMGEOREF = pGrdData.getFieldAsString("frompointgeoref", i);
						vChkListRecord.ACK_TOREFDESC = pGrdData.getFieldAsString("topointrefdesc", i);
						vChkListRecord.ACK_TOGEOREF = pGrdData.getFieldAsString("topointgeoref", i);
					
				}
					vChkListRecord.ACK_UPDATED = pGrdData.getFieldAsDate("dateupdated", i);
					vChkListRecord.ACK_SEQUENCE = pGrdData.getFieldAsString("sequence", i);
					vChkListRecord.ACK_CODE = pGrdData.getFieldAsString("checklistcode", i);
					vChkListRecord.ACK_DESC = pGrdData.getFieldAsString("checklistdescription", i);
					vChkListRecord.ACK_NOTES = pGrdData.getFieldAsString("notes", i);
					vChkListRecord.ACK_COMPLETED = pGrdData.getFieldAsString("completed", i);
					vChkListRecord.ACK_RECORDID = pGrdData.getFieldAsString("recordid", i);
					vChkListRecord.ACK_OBJECT = pGrdData.getFieldAsString("equipment", i);
					vChkListRecord.ACK_FOLLOWUP = pGrdData.getFieldAsString("followup", i);
					vChkListRecord.ACK_YES = pGrdData.getFieldAsString("yes", i);
					vChkListRecord.ACK_NO = pGrdData.getFieldAsString("no", i);
					vChkListRecord.ACK_FINDING = pGrdData.getFieldAsString("finding", i);
					vChkListRecord.ACK_VALUE = vValue;
					vChkListRecord.ACK_UOM = pGrdData.getFieldAsString("uom", i);
					vChkListRecord.ACK_TYPE = pGrdData.getFieldAsString("checklisttype", i);
					vChkListRecord.ACK_ENTITYKEY = pGrdData.getFieldAsString("entitykeycode", i);
					vChkListRecord.ACK_OBJECT_DESC = pGrdData.getFieldAsString("equipmentdescription", i);
					vChkListRecord.ACK_POSSIBLEFINDINGS = pGrdData.getFieldAsString("possiblefindings", i);
					vChkListRecord.ACK_EVENTORG=GenericUtility.getSessionUser().getLoginOrg();
					vChkListRecord.ACK_FOLLOWUPEVENT=pGrdData.getFieldAsString("followupwoactivity", i);
					vChkListRecord.ACK_OCCURRENCE=pGrdData.getFieldAsString("occurrence", i);
					vChkListRecord.ACK_FINALOCCURRENCE=pGrdData.getFieldAsString("finaloccurrence", i);
					vChkListRecord.ACK_ASPECT=pGrdData.getFieldAsString("aspectdescription", i);
					vChkListRecord.ACK_POINT=pGrdData.getFieldAsString("point", i);
					vChkListRecord.ACK_POINTTYPE=pGrdData.getFieldAsString("pointtype", i);
					vChkListRecord.ACK_OBJECT_ORG = pGrdData.getFieldAsString("equipmentorg", i);
					vChkListRecord.ACK_ENTITYORG = pGrdData.getFieldAsString("organization", i);
					vChkListRecord.ACK_REQUIREDTOCLOSE = pGrdData.getFieldAsString("requiredtoclose", i);
					

					vCheckListItms.add(vChkListRecord);
					mItemCodes.put(vChkListRecord.ACK_CODE, vChkListRecord);
	 				
		}
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("RECORDS", vCheckListItms);
		notify(userInfo, NotificationType.ShowCheckListItems);
	}
	
/* ******************************************************************
	 * QueryOnComplete()
	 * 
	 * The callback used by the controller to capture the results of its
	 * requests and post the status to the activity.
	 * 
	 * Based on the result of this method the success or failure notification
	 * is sent to the Listener.
	 *  
	 * @param QueryResponse		Response of the query operations, local or remote.
	 ********************************************************************/
	@Override
	public void QueryOnComplete(QueryResponse pResponse) {
		if (pResponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
		
			if (pResponse.entityName.equals("GetOperatorCheckListDefault")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> getWOActivityChkLstDefault = (HashMap<String, Object>) pResponse.data.get(0);
				mHeaderData = getWOActivityChkLstDefault;
				notify(mHeaderData, NotificationType.GetDefaultOperatorCheckListSuccess);
			} else if (pResponse.entityName.equals("CompleteOperatorChecklist")) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> data = (HashMap<String, Object>) pResponse.data.get(0);
					notify(data, NotificationType.CompleteOperatorChecklistSuccess);
			} else if (pResponse.entityName.equals("CancelOperatorChecklist")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) pResponse.data.get(0);
				notify(data, NotificationType.CancelOperatorChecklistSuccess);
			}else if (pResponse.requestType == QueryRequestType.QueryRequestTypeAdd) {
				if (pResponse.entityName.equals("R5OPERATORCHECKLISTS")) {
					
					@SuppressWarnings("unchecked")
					HashMap<String, Object> userInfo = (HashMap<String, Object>) pResponse.data.get(0);
					mHeaderValues.OCK_CODE = (String) userInfo.get("OCK_CODE");
					 getCheckListItems();
					notify(userInfo, NotificationType.AddOperatorCheckList);
				}
			}else if (pResponse.entityName.equals("R5OPERATORCHECKLISTPERFORM")) {
				
					@SuppressWarnings("unchecked")
					HashMap<String, Object> userInfo = (HashMap<String, Object>) pResponse.data.get(0);
					notify(userInfo, NotificationType.PerformedSuccess);
			} else if (pResponse.entityName.equals("R5OPERATORCHECKLISTREVIEW")) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> userInfo = (HashMap<String, Object>) pResponse.data.get(0);
				notify(userInfo, NotificationType.ReviewedSuccess);
			}  else if (pResponse.entityName.equals("R5OPERATORCHECKLISTCREATEWO")) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> userInfo = (HashMap<String, Object>) pResponse.data.get(0);
				notify(userInfo, NotificationType.CreateFollowUpSuccess);
			}else if (pResponse.entityName.equals("R5OPERATORACTCHECKLISTS")){
			synchronized (this)
			{
				if(!mIsSingleChecklistSave)
				{
					@SuppressWarnings("unchecked")
					HashMap<String, Object> chkLstDefault = (HashMap<String, Object>) pResponse.data.get(0);
					mTransactionCompletetedCount++;
					R5OPERATORACTCHECKLISTS  item=(R5OPERATORACTCHECKLISTS) mItemCodes.get(chkLstDefault.get("CHECKLISTCODE"));				
					if(!GenericUtility.isStringBlank(item.ACK_RECORDID))
					{
						int id = Integer.parseInt(item.ACK_RECORDID);
						item.ACK_RECORDID = String.valueOf(id+1);
					}						
					mUpdatedRecords.add(item);
					if(mItemCount == mTransactionCompletetedCount && mFaultRecords.size()==0){
						notify(null, NotificationType.UpdateSuccess);
					}else if(mFaultRecords.size()>0)
					{
						HashMap<String, Object> mixedItem=new HashMap<String,Object>();
						mixedItem.put("CheckListUpdatedRecords", mUpdatedRecords);
						mixedItem.put("CheckListFaultRecords", mFaultRecords);
						
						int total=mUpdatedRecords.size()+mFaultRecords.size();
						if(total==mItemCount)
							notify(mixedItem, NotificationType.SaveFailure);
					}
					
				}
				else
				{
					if(!GenericUtility.isStringBlank(mRecordValue.ACK_RECORDID))
					{
						int id = Integer.parseInt(mRecordValue.ACK_RECORDID);
						mRecordValue.ACK_RECORDID = String.valueOf(id+1);
					}
					
					HashMap<String, Object> vSuccessItem = new HashMap<String, Object>();
					vSuccessItem.put("SUCCESS_ITEM", mRecordValue);
					notify(vSuccessItem, NotificationType.SingleUpdateSuccess);
				}
			}
			} else if (pResponse.entityName.equals("WCOPCL_IPAD")) {

				GridData grdData = pResponse.gridData;
				if (pResponse.gridData.fieldValues.size() > 0) {
					buildCheckListItems(grdData);
				} 	
			}
		}
		else {
			if (pResponse.entityName.equals("R5OPERATORACTCHECKLISTS"))
			{
				synchronized (this)
				{
					if(!mIsSingleChecklistSave)
					{
						mTransactionCompletetedCount++;
						R5OPERATORACTCHECKLISTS item=(R5OPERATORACTCHECKLISTS)pResponse.requestObject;
						item.ACK_ERRORMESSAGE=pResponse.fault;
						mFaultRecords.add(item);
						HashMap<String, Object> faultItem=new HashMap<String,Object>();
						faultItem.put("CheckListFaultRecords", mFaultRecords);
						//all checklist transactions have finished and at least one faulted
						if(mItemCount==mTransactionCompletetedCount){
							faultItem.put("CheckListUpdatedRecords", mUpdatedRecords);
							notify(faultItem, NotificationType.SaveFailure);
						}
						else
						{
							faultItem.put("CheckListUpdatedRecords", mUpdatedRecords);
							faultItem.put("CheckListFaultRecords", mFaultRecords);
							int total=mUpdatedRecords.size()+mFaultRecords.size();
							if(total==mItemCount)
								notify(faultItem, NotificationType.SaveFailure);
						}
						
					}
					else
					{
						mIsSingleChecklistSave=Boolean.FALSE;
						R5OPERATORACTCHECKLISTS vItem = (R5OPERATORACTCHECKLISTS) pResponse.requestObject;
						vItem.ACK_ERRORMESSAGE=pResponse.fault;
						HashMap<String, Object> vFaultItem=new HashMap<String,Object>();
						vFaultItem.put("FAULT_ITEM", vItem);
						notify(vFaultItem, NotificationType.SingleUpdateFailure);
					}
				}		
			}
			else
			{
				HashMap<String, Object> fault = new HashMap<String, Object>();
				fault.put("fault", pResponse.fault);
				notify(fault, NotificationType.Failure);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.branerix.android.eam.transit.controller.EAMBaseController#getLOVDataSource(java.lang.String)
	 */
	 @Override
	public LOVData getLOVDataSource(String pCntrName)
	{
		LOVData vLovData = new LOVData();
		Integer vCurPos = Variables.REC_POS_LOV;
		String vEquipLable,vDescriptionLable,vOrgLable;
		switch (pCntrName) 
		{
			case "OCK_OBJECT":
				vLovData.lovName=pCntrName;
				vLovData.lovTitle=GenericUtility.getString("Equipment");
				vLovData.lovGridName = "LVOBJL";
				vLovData.lovGridType = "LOV";
				vLovData.lovUserFunction = "";
				vLovData.lovRecPos=Integer.toString(vCurPos);
				vLovData.lovRecRet="50";
				vLovData.connectionMode=ConnectionMode.ConnectedMode;
				vLovData.queryParameters.addOptionalParameter("control.org", mHeaderValues.OCK_ORG, "text");
				vLovData.queryParameters.addOptionalParameter("equipmentlookup", "true", "text");
				vLovData.queryParameters.addOptionalParameter("param.loantodept", "true", "text");
				vEquipLable = GenericUtility.getString("Equipment");
				vDescriptionLable = GenericUtility.getString("Description");
				vOrgLable = GenericUtility.getString("Organization");
				vLovData.lovFields = vEquipLable+";"+vDescriptionLable+";"+vOrgLable;
				vLovData.lovKeyField = "equipmentcode;equipmentdesc";
				vLovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipclass;equipclassorg";
				vLovData.lovFieldsVisible = "+;+;-";
				vLovData.lovDataSpyID = "59";
				vLovData.lovIsManual=true;
				vLovData.lovDefaultValuesList = new String[] { mHeaderValues.OCK_OBJECT };
				vLovData.lovSearchByField=Boolean.TRUE;
				ArrayList<String> vSearchKeyFields=new ArrayList<String>();
				vSearchKeyFields.add(vEquipLable);
				vSearchKeyFields.add(vDescriptionLable);
				vLovData.setLovSearchFields(vSearchKeyFields);
				vLovData.lovDefaultSearchFieldIndex=0;
		    break;
			case  "OCK_TASK":
				vLovData.lovName = pCntrName;
			    vLovData.lovTitle = GenericUtility.getString("Task Plan");
			    vLovData.lovGridName = "LVOPCHECKLISTTASKPLAN";
			    vLovData.lovGridType = "LOV";
			    vLovData.lovUserFunction = "WSTASL";
			    vLovData.lovRecPos = Integer.toString(vCurPos);
			    vLovData.lovRecRet = "50";
			    vLovData.connectionMode=ConnectionMode.ConnectedMode;
			    vLovData.queryParameters.addOptionalParameter("control.org", mHeaderValues.OCK_ORG, "text");
				vLovData.queryParameters.addOptionalParameter("param.equipclass", mHeaderValues.OCK_CLASS, "text");
				vLovData.queryParameters.addOptionalParameter("param.equipclassorg",mHeaderValues.OCK_CLASS_ORG, "text");
				vLovData.queryParameters.addOptionalParameter("tasklookup","true", "text");
				String vTaskLable = GenericUtility.getString("Task Plan");
				vDescriptionLable = GenericUtility.getString("Description");
				vLovData.lovFields = vTaskLable+";"+vDescriptionLable;
				vLovData.lovKeyField = "task;taskdesc";
				vLovData.lovFieldsID = "task;taskdesc;taskrev";
				vLovData.lovFieldsVisible = "+;+";
				vLovData.lovDataSpyID = "3515";
				vLovData.lovDefaultValuesList = new String[] { mHeaderValues.OCK_TASK };
		    break;
			case  "OCK_ORG":
				vLovData.lovName = pCntrName;
				vLovData.lovTitle = GenericUtility.getString("Organization");
				vLovData.lovHeader = "MP0118_GetGridHeaderData_001";
				vLovData.lovGridName = "LVORG";
				vLovData.lovGridType = "LOV";
				vLovData.lovDataSpyID = "40";
				vLovData.lovUserFunction = "BSLOVS";
				vLovData.lovRecPos = Integer.toString(vCurPos);
				vLovData.lovRecRet = "50";
				vLovData.connectionMode=ConnectionMode.ConnectedMode;
				vLovData.queryParameters.addOptionalParameter("parameter.mos", "+", "text");
				vOrgLable = GenericUtility.getString("Organization");
				vDescriptionLable = GenericUtility.getString("Description");
				vLovData.lovFields = vOrgLable+";"+vDescriptionLable;
				vLovData.lovKeyField = "organization";
				vLovData.lovFieldsID = "organization;description";
				vLovData.lovFieldsVisible = "+;+";
				vLovData.lovDataSpyID = "28";
				vLovData.lovDefaultValuesList = new String[] { mHeaderValues.OCK_ORG };
		    break;
			case "ACK_FROMPOINT":
			case "ACK_TOPOINT":
				vLovData.lovName = pCntrName;
				vLovData.connectionMode=ConnectionMode.ConnectedMode;
				vLovData.lovHeader = "MP0118_GetGridHeaderData_001";
				vLovData.lovGridName = "LVLRFPOINT";
				vLovData.lovGridType = "LOV";
				vLovData.lovUserFunction = "WSJOBS";
				vLovData.lovRecRet = "50";
				vLovData.isSmart = true;
				String vValueLable = null;
				if(pCntrName.equals("ACK_FROMPOINT")){
					vLovData.lovNumberFieldName = "frompoint";
					vLovData.lovTitle = GenericUtility.getString("From Point");
					vLovData.queryParameters.addOptionalParameter("param.pointtype", "F", "text");
					vValueLable = GenericUtility.getString("From Point");
					vLovData.lovKeyField = "frompoint";
					vLovData.lovFieldsID = "frompoint;refdesc;georef";
					vLovData.lovDefaultValuesList = new String[] { mRecordValue.ACK_FROMPOINT };
				}else{
					vLovData.lovNumberFieldName = "topoint";
					vLovData.lovTitle = GenericUtility.getString("To Point");
					vLovData.queryParameters.addOptionalParameter("param.pointtype", "T", "text");
					vValueLable = GenericUtility.getString("To Point");
					vLovData.lovKeyField = "topoint";
					vLovData.lovFieldsID = "topoint;refdesc;georef";
					vLovData.lovDefaultValuesList = new String[] { mRecordValue.ACK_TOPOINT };
				}
				vLovData.queryParameters.addOptionalParameter("param.obj_code", GenericUtility.getstrfromstrField(mRecordValue.ACK_OBJECT), "text");
				vLovData.queryParameters.addOptionalParameter("param.obj_org", GenericUtility.getstrfromstrField(mRecordValue.ACK_OBJECT_ORG), "text");
				String vRefDescLable = GenericUtility.getString("Description");
				String vGeoRefLable = GenericUtility.getString("Geographical Ref");
				vLovData.lovFields = vValueLable+";"+vRefDescLable+";"+vGeoRefLable;
				vLovData.lovFieldsVisible = "+;+;+";
				vLovData.lovDataSpyID = "3633";
		       break;
			}
			Utility.getSession().setLovData(vLovData);
			return vLovData;
	}
	
	/**
	 * This method is used to add Operator Checklist record.
	 */
	public void addOperatorChecklist()
	{
		mHeaderValues.OCK_CODE = "<Auto-Generated>";
		Query vQuery = new Query();
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		vQuery.delegate = this;
		vQuery.addModel(mHeaderValues);
	}
	
	/**
	 * This method is used to cancel Operator Checklist.
	 */
	public void cancelOperatorChecklist()
	{
		QueryParameters vParameters = new QueryParameters();
		vParameters.addField("OCK_CODE", mHeaderValues.OCK_CODE);
		vParameters.addField("OCK_ORG",mHeaderValues.OCK_ORG);
		Query vQuery = new Query();
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		vQuery.delegate  = this;
		vQuery.runRequest("CancelOperatorChecklist", vParameters);
	}
	
	/**
	 * This method is used to complete Operator Checklist.
	 */
	public void completeOperatorChecklist()
	{
		QueryParameters vParameters = new QueryParameters();
		vParameters.addField("OCK_CODE", mHeaderValues.OCK_CODE);
		vParameters.addField("OCK_ORG", mHeaderValues.OCK_ORG);
		Query vQuery = new Query();
		vQuery.isConnected = ConnectionMode.ConnectedMode;
		vQuery.delegate  = this;
		vQuery.runRequest("CompleteOperatorChecklist", vParameters);
	}
}
