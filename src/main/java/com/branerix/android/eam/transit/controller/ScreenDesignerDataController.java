/*
 * Supplies data for a screen designer: a group picker definition, a list of configurable screen
 * codes, and an asynchronous group list lookup. The screen list comes synchronously from the local
 * database, while the group list goes through Query and returns through QueryOnComplete, which
 * forwards the first result map to listeners as GetGroupListSucessful.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenDesignerDataController extends EAMBaseController implements QueryEventHandler {
	public enum NotificationType { 
	    
	    GetGroupListSucessful, 
	  };

	private DBManager dbQueryHandler = null;
	
	
	/**
	 * Set by the caller before the picker is requested; copied into each LOVData as its default
	 * values.
	 */
	public String[] defaultValues;
	
	public ScreenDesignerDataController() {
		
		dbQueryHandler = new DBManager();
		
	}
	
	@Override
	public LOVData getLOVDataSource(String lovName) {
	    

	    LOVData lovData = new LOVData();
	    
	    lovData.lovName = lovName;
	    lovData.lovGridName = "GetGroups";
	    lovData.lovUserFunction = "GetGroups";
	    lovData.lovGridType = "LOV";
	    
	    // The "TO" picker filters groups with the "*" type value; any other name, including
	    // "FROM", sends an empty type and gets the "From Group" title.
	    if (lovName.equals("TO")) 
	    {
	        lovData.queryParameters.addOptionalParameter("param.grouptype","*","text");
	        lovData.lovTitle = GenericUtility.getString("To Group");
	    }
	    else
	    {
	    	lovData.queryParameters.addOptionalParameter("param.grouptype","","text");
	    	lovData.lovTitle = GenericUtility.getString("From Group");
	    }

	    // build the property names for the LOV field that needs to be displayed

	    String lblCode = GenericUtility.getString("Code");
	    String lblDesc = GenericUtility.getString("Description");
	    
	    // The semicolon-separated label, key, ID and visibility strings are parallel lists, each
	    // with two entries, code then description, both visible.
	    lovData.lovFields = lblCode  + ";" + lblDesc;
	    lovData.lovKeyField = "groupcode;description";
	    lovData.lovFieldsID = "groupcode;description";
	    lovData.lovFieldsVisible = "+;+";
	    lovData.lovDefaultValuesList = defaultValues;

	    return lovData;
	}

	public ArrayList<String> getScreenList(){		

		// Returns only the listed screen codes that have settings of component type 'U'; no
		// matching rows gives an empty list.
		String strSQL = "SELECT DISTINCT CFS_CODE AS CFS_CODE from R5CONFIGSETTINGS WHERE  CFS_CODE in ('TCJACT_IPAD','TCJADC_IPAD','TCJBOO_IPAD','TCJCLO_IPAD','TCJEQR_IPAD','TCJISU_IPAD','TCJOBQ_IPAD','TCJOBR_IPAD','TCJPAR_IPAD','TCOBJA_IPAD')  AND CFS_COMPTYPE = 'U'";
		GridData result = dbQueryHandler.getData(strSQL);
		ArrayList<String> list = new ArrayList<String>();
		if (result.fieldValues.size() > 0) {
			for (int i = 0; i < result.fieldValues.size(); i++) {
				list.add(result.getFieldAsString("CFS_CODE", i));
			}
		}
		return list;
	}
	
	public void getGroupList(String groupType) {
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		parameters.addOptionalParameter("GROUPTYPE", groupType, "TEXT");
		query.delegate = this;
		query.runRequest("GetGroupsList",  parameters);
	}
	
	@Override
	public RecordData getRecordData() {

		return null;
	}

	@Override
	public void QueryOnComplete(QueryResponse response) {
				// Only GetGroupsList replies are handled; the first data element is cast to a map
				// and passed to listeners unchanged.
				if (response.entityName.equals("GetGroupsList")) {
					HashMap<String, Object> retVal = (HashMap<String, Object>)response.data.get(0);
					notify(retVal, NotificationType.GetGroupListSucessful);
				}
	}

}
