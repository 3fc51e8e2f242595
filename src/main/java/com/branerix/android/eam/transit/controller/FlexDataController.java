/*
 * Backs the screen that edits one FLEX SQL rule. It keeps the record being edited in mRecordValue
 * and sends list, load, add, update and delete requests through Query, with itself as the
 * delegate. QueryOnComplete receives each asynchronous reply and passes it to the UI as a
 * NotificationType. The global Flags.FLEX_EDIT decides whether saving adds or updates: a load
 * reply sets it to true, and add and sync replies set it to false. updateFieldValue normalizes
 * form input before it is sent, and after add, delete, sync and load replies the table, trigger
 * and sequence fields are locked or unlocked.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5FLEXSQL;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.queries.services.FlexBusinessRulesService;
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

public class FlexDataController extends EAMBaseController implements QueryEventHandler{

	
	public ArrayList<GridData> flexList = null; //This is to hold the list of FLEX rules
	/**
	 * The record the form edits and sends to the server; add, sync and load replies replace the
	 * object itself, and clearflex does too, so any reference taken earlier still points to the
	 * old instance.
	 */
	public R5FLEXSQL mRecordValue;
	public Boolean displayMsg=false;
	
    /**
     * Tells listeners which reply produced the userInfo map: showFlexList carries "GridData",
     * AddFlexSQL and UpdateFlexSQL carry "FlexData", GetFlexData carries "isData", ShowMsg carries
     * "MSG", and DeleteFlex carries the server's first data map unchanged.
     */
    public enum NotificationType
    {
    	showFlexList,
        AddFlexSQL,
        UpdateFlexSQL,
        GetFlexData,
        DeleteFlex,
        ShowMsg
    }
    
    public FlexDataController() {
	    	this.mScreenID = Constants.CFS_CODE_FLEX;
	        this.mScreenConfig = new ScreenConfig(Utility.sharedContext);
	        mFunctionType = FunctionType.FLEXRULES;
	        
	        if (mRecordValue == null)
	        {
	        	// Starts with an empty record, so updateFieldValue, getLOVDataSource and
	        	// getSpecialFieldMap have an object to read and write before any load.
	        	mRecordValue = new R5FLEXSQL();
	        }
	    
    }
    
    //the abstract method in the superclass
    @Override
    public RecordData getRecordData() {
        // Returns the live record rather than a copy, so edits made through updateFieldValue are
        // visible to the caller.
        return mRecordValue;
    }
    
    /*************************************getGrid*****************************************************/
    public void getFlexList() 
    {
    	 Query query = new Query();
         QueryParameters params = new QueryParameters();
         
         query.delegate = this;
         // Sends no filter parameters; the reply comes back with entityName "BCFLEX" and is
         // forwarded as showFlexList.
         query.getGrid("BCFLEX", "YSFLEX", GridQueryType.GridQueryTypeList, 50, 1, params, "");
    }
    
    /*********************************getModel********************************************************/
    public void getFlexModel(String flx_table, String flx_seq, String flx_trigger) 
    {
    	Query query = new Query();
        QueryParameters params = new QueryParameters();
        
        // Table, trigger and sequence together identify one rule; the reply goes to the final
        // branch of QueryOnComplete, which sets FLEX_EDIT to true.
        params.addField("FLX_TABLE", flx_table);
        params.addField("FLX_TRIGGER", flx_trigger);
        params.addField("FLX_SEQ", flx_seq);

        query.delegate = this;
        query.getModel("R5FLEXSQL", params);
    }
    
    
    /*********************************deleteFlex********************************************************/
    public void deleteFlex() {
    	Query query = new Query();
        QueryParameters params = new QueryParameters();
        query.delegate = this;
        // Sends the current record as it stands; the reply goes to the delete branch of
        // QueryOnComplete.
        query.removeModel(mRecordValue);
	}
    
    
    /*********************************saveFlex********************************************************/
	public void saveFlexModel()
	{
		// FLEX_EDIT is true only after a load reply, so a record built by hand is added and a
		// loaded record is updated.
		if(!Flags.FLEX_EDIT)
		{
			addFlexModel();
		}
		else
		{
			updateFlexModel();
		}
	}
	
	/* adds a flex to sql table*/
	public void addFlexModel() 
	{
		Query query = new Query();
        query.delegate = this;
        // Sends mRecordValue in the form updateFieldValue left it, with flags already converted to
        // "+"/"-" or null.
        query.addModel(mRecordValue);
	}
	
	/* update a flex to sql table*/
	public void updateFlexModel() 
	{
		Query query = new Query();
        query.delegate = this;
        query.updateModel(mRecordValue);
	}
	
	
	/* creates local data for local LOV*/
	public LOVData getLocalLOVData(String cntrName)     
    {
        LOVData localLOVData = new LOVData();
        // Only FLX_TRIGGER has local entries; any other control name gets an LOVData with no
        // fields set.
        if(cntrName.equals("FLX_TRIGGER"))
        {
        	localLOVData.lovName = cntrName;
	        localLOVData.lovTitle = "Trigger";
	        localLOVData.lovGridName = "LVTRIGGER";
	        
	        localLOVData.localLOVData = new GridData();
	        // Two columns, code and then description; each row in fieldValues follows the same
	        // order.
	        localLOVData.localLOVData.fieldName = new String[2];
	        localLOVData.localLOVData.fieldName[0] = GenericUtility.getString("TriggerCode");
	        localLOVData.localLOVData.fieldName[1] = GenericUtility.getString("TriggerDescription");
	        String[] newEntry;
	        localLOVData.localLOVData.fieldValues = new ArrayList<String[]>();
	        
	        // These codes are the ones updateFieldValue and the load handler turn into a trigger
	        // description.
	        newEntry = new String[]{"POST-INSERT","Insert Operation"};
	        localLOVData.localLOVData.fieldValues.add(newEntry);
	        
	        newEntry = new String[]{"POST-UPDATE","Update Operation"};
	        localLOVData.localLOVData.fieldValues.add(newEntry);
        }
        
        return localLOVData;
    }
    
/* creates LOV data source*/
	@Override
	public LOVData getLOVDataSource(String cntrName) {

		LOVData lovData = new LOVData();
		// The table list is read from the "LVTABLE" grid; every other control falls back to
		// getLocalLOVData.
		if(cntrName.equals("FLX_TABLE"))
		{
            lovData.lovName = cntrName;
            lovData.lovTitle = GenericUtility.getString("Table");
            lovData.lovHeader = "MP0118_GetGridHeaderData_001";
            lovData.lovGridName = "LVTABLE";
            lovData.lovGridType = "LOV";
            lovData.lovUserFunction = "";
            lovData.lovRecPos = "1";
            lovData.lovRecRet = "50";
            lovData.lovFields = GenericUtility.getString("tablename");
            lovData.lovKeyField = "tablename";
            lovData.lovFieldsID = "tablename";
            lovData.lovFieldsVisible = "+";
            
            // Preselects the record's current table, which may be null on a new record.
            lovData.lovDefaultValuesList = new String[] {mRecordValue.FLX_TABLE};

		}
		else
		{
			lovData = getLocalLOVData(cntrName);
		}
        
		return lovData;
	}
	
/* to upadate field values*/
	@Override
	public void updateFieldValue(String cntrName, String[] fieldValues) {
		
		// Reads only fieldValues[0], so an empty array throws; a blank value generally clears the
		// field to null.
		if (cntrName.equals("FLX_TABLE"))
		//***********FLX_TABLE*********
		{
			mRecordValue.FLX_TABLE = fieldValues[0];
        	if(GenericUtility.isStringBlank(mRecordValue.FLX_TABLE))
        	{
        		mRecordValue.FLX_TABLE = null;
        	}
		}
		//********** FLX_TRIGGER*********
		else if (cntrName.equals("FLX_TRIGGER"))
		{
			// The description changes only for the two known codes. For example, picking
			// POST-UPDATE and then clearing the field leaves FLX_TRIGGER null but FLX_TRIGGER_DESC
			// still "Post Update".
			mRecordValue.FLX_TRIGGER = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_TRIGGER))
        	{
        		mRecordValue.FLX_TRIGGER = null;
        	}
        	else  if (GenericUtility.isStringEqual(mRecordValue.FLX_TRIGGER,"POST-INSERT"))
        	{
        		mRecordValue.FLX_TRIGGER_DESC = GenericUtility.getString("Post Insert");
        	}
        	else if (GenericUtility.isStringEqual(mRecordValue.FLX_TRIGGER,"POST-UPDATE"))
        	{
        		mRecordValue.FLX_TRIGGER_DESC = GenericUtility.getString("Post Update");
        	}
		}
		//********** FLX_SEQ*********
		else if (cntrName.equals("FLX_SEQ"))
		{
			// Unlike the other fields, a blank sequence is ignored, so the previous FLX_SEQ stays
			// instead of becoming null.
			if (!GenericUtility.isStringBlank(fieldValues[0]))
        	{
			mRecordValue.FLX_SEQ = fieldValues[0];
        	}
		}
		//********** FLX_STMT*********
		else if (cntrName.equals("FLX_STMT"))
		{
			mRecordValue.FLX_STMT = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_STMT))
        	{
        		mRecordValue.FLX_STMT = null;
        	}
		}
		//********** FLX_ABORTONFAILURE*********
		else if (cntrName.equals("FLX_ABORTONFAILURE"))
		{
			// Checkbox values are stored as flags: "true" becomes "+", any other non-blank text
			// such as "false" becomes "-", and blank becomes null.
			mRecordValue.FLX_ABORTONFAILURE = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_ABORTONFAILURE))
        	{
        		mRecordValue.FLX_ABORTONFAILURE = null;
        	}
        	else if (GenericUtility.isStringEqual(mRecordValue.FLX_ABORTONFAILURE,"true"))
        	{
        		mRecordValue.FLX_ABORTONFAILURE = "+";
        	}
        	else
        	{
        		mRecordValue.FLX_ABORTONFAILURE = "-";
        	}
		}
		//********** FLX_ACTIVE*********
		else if (cntrName.equals("FLX_ACTIVE"))
		{
        	// Same "+"/"-"/null conversion as FLX_ABORTONFAILURE.
        	mRecordValue.FLX_ACTIVE = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_ACTIVE))
        	{
        		mRecordValue.FLX_ACTIVE = null;
        	}
        	else if (GenericUtility.isStringEqual(mRecordValue.FLX_ACTIVE,"true"))
        	{
        		mRecordValue.FLX_ACTIVE = "+";
        	}
        	else
        	{
        		mRecordValue.FLX_ACTIVE = "-";
        	}
		}
		//********** FLX_MSGFAILURE*********
		else if (cntrName.equals("FLX_MSGFAILURE"))
		{
			mRecordValue.FLX_MSGFAILURE = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_MSGFAILURE))
        	{
        		mRecordValue.FLX_MSGFAILURE = null;
        	}
		}
		//********** FLX_COMMENT*********
		else if (cntrName.equals("FLX_COMMENT"))
		{
        	mRecordValue.FLX_COMMENT = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_COMMENT))
        	{
        		mRecordValue.FLX_COMMENT = null;
        	}
		}
		//********** FLX_MUSTEXIST*********
		else if (cntrName.equals("FLX_MUSTEXIST"))
		{
			// Same "+"/"-"/null conversion as FLX_ABORTONFAILURE.
			mRecordValue.FLX_MUSTEXIST = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_MUSTEXIST))
        	{
        		mRecordValue.FLX_MUSTEXIST = null;
        	}
        	else if (GenericUtility.isStringEqual(mRecordValue.FLX_MUSTEXIST,"true"))
        	{
        		mRecordValue.FLX_MUSTEXIST = "+";
        	}
        	else
        	{
        		mRecordValue.FLX_MUSTEXIST = "-";
        	}
		}
		//********** FLX_REVERSERETURN*********
		else if (cntrName.equals("FLX_REVERSERETURN"))
		{
			// Same "+"/"-"/null conversion as FLX_ABORTONFAILURE.
			mRecordValue.FLX_REVERSERETURN = fieldValues[0];
        	if (GenericUtility.isStringBlank(mRecordValue.FLX_REVERSERETURN))
        	{
        		mRecordValue.FLX_REVERSERETURN = null;
        	}
        	else if (GenericUtility.isStringEqual(mRecordValue.FLX_REVERSERETURN,"true"))
        	{
        		mRecordValue.FLX_REVERSERETURN = "+";
        	}
        	else
        	{
        		mRecordValue.FLX_REVERSERETURN = "-";
        	}
		}
    	// Runs for every control name, including ones that match no branch and change nothing.
    	this.refreshRecordView();

	}
	
	
	/*To check if the record is of DML type "A"*/
	public Boolean isDMLTypeA()
	{
		// Delegates the rule to FlexBusinessRulesService.isDmlType on the current record; true
		// leaves FLX_SEQ editable in the reply handlers and enableFields.
		FlexBusinessRulesService flexService = new FlexBusinessRulesService();
		Boolean isTypeA=false;
		isTypeA = flexService.isDmlType(mRecordValue);
		return isTypeA;
	}
	
	
	/**
	 * Dispatches first on request type (add, delete, sync), then on entity name for grid and load
	 * replies; any non-success reply goes to ShowMsg.
	 */
	@Override
	public void QueryOnComplete(QueryResponse response) {
		
		//UI actions on a successful server call; the UI is updated through notifications
        if(response.responseType==QueryResponseType.QueryResponseTypeSuccess)
        {
        	//Add master record
        	 if(response.requestType == QueryRequestType.QueryRequestTypeAdd)
        	 {    
                 if(response.entityName.equals("R5FLEXSQL"))
                 {
                	 // After an add the table and trigger are locked, and FLX_SEQ stays editable
                	 // only when isDMLTypeA is true.
                	 Flags.FLEX_EDIT=false;
                	 setFieldReadonly("FLX_TABLE", true); 
             		 setFieldReadonly("FLX_TRIGGER", true);
             		 if(isDMLTypeA()==false)
             			 setFieldReadonly("FLX_SEQ", true);
             		 else
             			 setFieldReadonly("FLX_SEQ", false);
             		 mRecordValue.FLX_SEQ_OLD = mRecordValue.FLX_SEQ;
             		 refreshRecordView();
             		 // The first element of an add reply is a map whose "FLEXDATA" entry holds the
             		 // saved record, which replaces the local one.
             		 mRecordValue = (R5FLEXSQL)((HashMap)response.data.get(0)).get("FLEXDATA");
                	 HashMap userInfo = new HashMap();
                	 userInfo.put("FlexData", mRecordValue);
                	 notify(userInfo,NotificationType.AddFlexSQL); //*** Notification Pattern ***//	
                 }
             }
        	 else if(response.requestType == QueryRequestType.QueryRequestTypeDelete)
        	 {
            	 // The delete reply's first data map is forwarded to listeners as-is.
            	 HashMap userInfo =  (HashMap)response.data.get(0);
                setFieldReadonly("FLX_TABLE", false);
        		setFieldReadonly("FLX_TRIGGER", false);
        		if(isDMLTypeA()==false)
        			 setFieldReadonly("FLX_SEQ", true);
        		 else
        			 setFieldReadonly("FLX_SEQ", false);
        		mRecordValue.FLX_SEQ_OLD = mRecordValue.FLX_SEQ;
            	 notify(userInfo,NotificationType.DeleteFlex); //*** Notification Pattern ***//
            }
        	else if(response.requestType == QueryRequestType.QueryRequestTypeSync)
        	{
        		if(response.entityName.equals("R5FLEXSQL"))
                {
        			Flags.FLEX_EDIT=false;
        			 setFieldReadonly("FLX_TABLE", true); 
             		 setFieldReadonly("FLX_TRIGGER", true);
             		 if(isDMLTypeA()==false)
             			 setFieldReadonly("FLX_SEQ", true);
             		 else
             			 setFieldReadonly("FLX_SEQ", false);
        			refreshRecordView();
        			// Like an add reply, the sync reply carries the record under "FLEXDATA" in its
        			// first data map.
        			mRecordValue = (R5FLEXSQL)((HashMap)response.data.get(0)).get("FLEXDATA");
   	          		HashMap FlxRec= new HashMap();
   	          		FlxRec.put("FlexData", mRecordValue);
   	          		notify(FlxRec,NotificationType.UpdateFlexSQL);//*** Notification Pattern ***//
        			
                }
        	
        	}
        	else if(response.entityName.equals("BCFLEX"))
            {
        		// to handle getGrid
        		HashMap data = new HashMap();
                // The grid rows are passed on unchanged; setModel later reads a clicked row from
                // this kind of GridData.
                data.put("GridData", response.gridData);
                notify(data,NotificationType.showFlexList); //*** Notification Pattern ***//
            }
        	else
        	{
        		// to handle getModel
        		if(response.entityName.equals("R5FLEXSQL"))
        		{
        			Flags.FLEX_EDIT=true;
        			// A load reply's first element is the record itself, not a map as in add and
        			// sync replies.
        			mRecordValue = (R5FLEXSQL)response.data.get(0);
        			setFieldReadonly("FLX_TABLE", true); 
	        		setFieldReadonly("FLX_TRIGGER", true);
	           		 if(isDMLTypeA()==false)
	           			 setFieldReadonly("FLX_SEQ", true);
	           		 else
	           			 setFieldReadonly("FLX_SEQ", false);
	           		 // Keeps the sequence as loaded next to FLX_SEQ, which the user may still edit
	           		 // when isDMLTypeA allows it.
	           		 mRecordValue.FLX_SEQ_OLD = mRecordValue.FLX_SEQ;
        			// Rebuilds the trigger description, which getSpecialFieldMap shows in place of
        			// the code; an unknown code leaves it as received.
        			if(!GenericUtility.isStringBlank(mRecordValue.FLX_TRIGGER))
        			{
        			 	if (GenericUtility.isStringEqual(mRecordValue.FLX_TRIGGER,"POST-INSERT"))
	                   	{
        			 		mRecordValue.FLX_TRIGGER_DESC = GenericUtility.getString("Post Insert");
	                   	}
	                   	else if (GenericUtility.isStringEqual(mRecordValue.FLX_TRIGGER,"POST-UPDATE"))
	                   	{
	                   		mRecordValue.FLX_TRIGGER_DESC = GenericUtility.getString("Post Update");
	                   	}
        			}
        			
        			HashMap userInfoFlx = new HashMap();
        			userInfoFlx.put("isData", mRecordValue);
        			Flags.FLEX_EDIT=true;
                	notify(userInfoFlx,NotificationType.GetFlexData); //*** Notification Pattern ***//
        			// The view is refreshed after listeners have seen the loaded record.
        			refreshRecordView();
        		}
        	}
        	
        }
        else
        {
        	// A non-success response is passed to the UI so that it can show the message
        	HashMap userInfoMsg = new HashMap();
        	// Failures of any request, including list and load, only forward the fault; the record
        	// and FLEX_EDIT are left untouched.
        	userInfoMsg.put("MSG", response.fault);
        	notify(userInfoMsg,NotificationType.ShowMsg); //*** Notification Pattern ***//
        }
			
	}

	/*storing the model object to home - selected flex clicked from list*/
	public void setModel(GridData gridData, int listClicked) {
		
        // Builds a record from the clicked grid row and stores it in the session; mRecordValue is
        // not changed here.
        R5FLEXSQL flexValue = new R5FLEXSQL();
        // listClicked is treated as 1-based, and both 0 and 1 select row 0; for example, 3 reads
        // row 2.
        if (listClicked > 0)
        {
        	listClicked = listClicked - 1;
        }
        // Copies eight columns; the statement and failure message are not read from the grid.
        flexValue.FLX_TABLE = gridData.getFieldAsString("flx_table", listClicked);
        flexValue.FLX_SEQ = gridData.getFieldAsString("flx_seq", listClicked);
        flexValue.FLX_TRIGGER = gridData.getFieldAsString("flx_trigger", listClicked);
        flexValue.FLX_ACTIVE = gridData.getFieldAsString("flx_active", listClicked);
        flexValue.FLX_COMMENT = gridData.getFieldAsString("flx_comment", listClicked);
        flexValue.FLX_REVERSERETURN = gridData.getFieldAsString("flx_reversereturn", listClicked);
        flexValue.FLX_MUSTEXIST = gridData.getFieldAsString("flx_mustexist", listClicked);
        flexValue.FLX_ABORTONFAILURE = gridData.getFieldAsString("flx_abortonfailure", listClicked);

    	Utility.getSession().setR5flexSql(flexValue);
    }


	
  /*method to clear the ui fields*/
	public void clearflex()
	{
		//reset record value
		mRecordValue = new R5FLEXSQL();
		// Unlocks all three key fields so a new rule can be entered; FLEX_EDIT is not reset here.
		setFieldReadonly("FLX_TABLE", false); 
		setFieldReadonly("FLX_SEQ", false);
		setFieldReadonly("FLX_TRIGGER", false);
		this.refreshRecordView();
	}
	
	
	
	public void refershFlex() 
	{
		// In edit mode this reloads the current key from the server and discards local edits;
		// otherwise it clears the form.
		if(Flags.FLEX_EDIT==true)
			getFlexModel(mRecordValue.FLX_TABLE,mRecordValue.FLX_SEQ,mRecordValue.FLX_TRIGGER);
		else
			clearflex();
		
	}


	public void enableFields(Boolean isReadOnly) 
	{
		// Applies the same locks as the reply handlers: table and trigger read-only, and FLX_SEQ
		// decided by isDMLTypeA.
		setFieldReadonly("FLX_TABLE", true); 
		setFieldReadonly("FLX_TRIGGER", true);
		if(isDMLTypeA()==false)
			setFieldReadonly("FLX_SEQ", true);
		else
			setFieldReadonly("FLX_SEQ", false);
	}
	
	@Override
	public HashMap<String,String> getSpecialFieldMap(){
        // Maps the trigger control to its description rather than its code; the value is null
        // until a known trigger has been set or loaded.
        HashMap<String,String> fieldMap = new HashMap<String,String>();
        fieldMap.put("FLX_TRIGGER",mRecordValue.FLX_TRIGGER_DESC);
        return fieldMap;
    }


	@Override
	public Boolean validateFields() {
		// Only the base controller's required-field check is applied; no FLEX-specific rule is
		// tested.
		return super.validateInputForRequiredFields();

	}
	   
}
