/*
 * Drives the physical inventory screens. It issues paged grid queries for stock take headers and
 * their part lines, fetches the update count of one line, and sends one edited line back as a
 * model update. Every query names this controller as its delegate, so all results come back
 * through QueryOnComplete, which routes on response type, request type and entity name and raises
 * a NotificationType through notify. updatePart leaves the grid and row in mgridData and mPos, and
 * the later sync completion uses them to write the new update count into that row and drop it from
 * mSelRecList.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5STOCKTAKELINES;
import com.branerix.android.eam.common.model.R5TRANSACTIONS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.FilterJoinerType;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameterOperatorType;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhysicalInventoryDataController extends EAMBaseController implements QueryEventHandler
{
	/**
	 * Tags handed to notify from QueryOnComplete; the info map that goes with them carries the key
	 * GridData, UPDATECOUNT or fault, depending on the tag.
	 */
	public enum NotificationType {
		ShowPhysicalInventoryList,
		ShowInventoryPartsList,
		UpdatePhysicalInventory,
		RollBackSessionResultList,
		Failure,
		GetPhysicalInventoryUpdateCount,
		ShowConfirmation
	}
	
	/**
	 * Record built by updatePart and returned by getRecordData; a parts list result replaces it
	 * with an empty record.
	 */
	public R5STOCKTAKELINES mRecordValue = null;
																																																																																				
	List<R5STOCKTAKELINES> mlist = null;
	
	/**
	 * Grid row positions of edited lines; an entry is removed once the sync update for that row
	 * succeeds, and an empty list clears the session record-changed flag.
	 */
	public List<Integer> mSelRecList = null;
	
	/**
	 * Row of the line whose update is in flight, or -1 when none is pending or after its entry was
	 * matched.
	 */
	public int mPos = -1;
	
	/**
	 * Grid passed to updatePart; the sync completion writes the returned update count into it at
	 * row mPos.
	 */
	public GridData mgridData = null;
	
	public PhysicalInventoryDataController()
	{
		mFunctionType = FunctionType.PHYSICALINVENTORY;
	}
	
	@Override
    public RecordData getRecordData() {
        return mRecordValue;
    }
	
	/**
	 * Requests the next page of 50 stock take headers, limited by the STORESEC install parameter
	 * and the login org; the grid arrives later as ShowPhysicalInventoryList.
	 */
	public void getPhysicalInventoryList()
	{
		Utility.currentActivity.showHideProgress(true);
		
		Query query = new Query();
		QueryParameters params = new QueryParameters();
		params.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");
		params.addOptionalParameter("parameter.storesec", GenericUtility.getInstallParameterValue("STORESEC"), "STRING");
		params.addOptionalParameter("parameter.org", GenericUtility.getSessionData().getLogInUser().getLoginOrg(), "STRING");
		query.delegate = this;
		// The page starts at the shared counter, which is advanced as soon as the request is sent.
		// If it is 1, this call asks for rows from 1 and leaves 51 for the next call. Nothing in
		// this class lowers it.
		query.getGrid("SCPHYS_IPAD", "SCPHYS_IPAD", GridQueryType.GridQueryTypeList, 50, Variables.REC_POS_WO_EQUIP, params, "");
		Variables.REC_POS_WO_EQUIP 	= Variables.REC_POS_WO_EQUIP + 50;

	}
	
	/**
	 * Requests a page of 50 lines of one stock take; the grid arrives as ShowInventoryPartsList.
	 */
	public void getPartsList(String InventoryId, String searchString)
	{
		Utility.currentActivity.showHideProgress(true);
	
		mlist			= new ArrayList<R5STOCKTAKELINES>();
		
		// The previous selection survives a reload only while the session says a record changed;
		// otherwise it is dropped and started anew.
		if(!Utility.getSession().getisRecordChanged())
		    mSelRecList		=	null;


		if(mSelRecList == null)
			mSelRecList	=	new ArrayList<Integer>();
								
		Query query = new Query();
		QueryParameters params = new QueryParameters();
		
		// A blank search adds no search filters, so every line of the transaction is listed;
		// otherwise part codes starting with the text and descriptions containing it are matched.
		if(!GenericUtility.isStringBlank(searchString))
		{
			params.addFilter("STL_PART", searchString, QueryParameterOperatorType.QueryParameterOperatorStartsWith, FilterJoinerType.FilterJoinerOr, true,
					false, 1);
			params.addFilter("STL_PART_DESC", searchString, QueryParameterOperatorType.QueryParameterOperatorContains, FilterJoinerType.FilterJoinerAnd, false,
					true, 2);
		
		}
		
		params.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");
		// This filter is always added, so only lines of the given stock take are returned.
		params.addFilter("STL_TRANS", InventoryId, QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd, false,
               false, 1);
		query.delegate = this;
		
		// The grid name depends on the connection mode, but QueryOnComplete treats SCPHYL and
		// SCPHYL_IPAD results the same way.
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
			query.getGrid("SCPHYL", "SSPINV", GridQueryType.GridQueryTypeList, 50, Variables.REC_POS_WO_EQUIP, params, "");
		else
			query.getGrid("SCPHYL_IPAD", "SSPINV", GridQueryType.GridQueryTypeList, 50, Variables.REC_POS_WO_EQUIP, params, "");
		Variables.REC_POS_WO_EQUIP 	= Variables.REC_POS_WO_EQUIP + 50;
		
	}
	
	// Always queries the server directly, even in disconnected mode.
	public void getPhysicalInventoryResults(QueryParameters parameters)
	{
		// Reads STL_TRANS and STL_LINE as Strings from the caller's fields and asks for up to 100
		// rows from position 1. It does not touch the paging counter, and its result comes back as
		// SCPHYU.
		Utility.currentActivity.showHideProgress(true);

		mlist					= new ArrayList<R5STOCKTAKELINES>();
		
		Query query = new Query();
		QueryParameters params = new QueryParameters();
		String transValue = (String)parameters.getFields().get("STL_TRANS");
		String lineValue = (String)parameters.getFields().get("STL_LINE");
		params.addOptionalParameter("parameter.trans", transValue, "String");
		params.addOptionalParameter("parameter.line", lineValue, "String");
		query.connectionMode = ConnectionMode.ConnectedMode;
		query.delegate = this;
		query.getGrid("SCPHYU", "SSPINV", GridQueryType.GridQueryTypeList, 100, 1, params, "");
	}
	
	/**
	 * The progress indicator is hidden first for every response. A failure without a fault raises
	 * no notification at all.
	 */
	@Override
	public void QueryOnComplete(QueryResponse response) {
		Utility.currentActivity.showHideProgress(false);
		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess){
			// The only sync request made here is the model update from updatePart.
			if(response.requestType == QueryRequestType.QueryRequestTypeSync){
				if(response.entityName.equals("R5STOCKTAKELINES"))
				{
					// Only the first returned map is read, so the data list must hold at least one
					// entry.
					HashMap<String, Object> objects = (HashMap<String, Object>) response.data.get(0);
					
					// Writing the fresh count into the grid row means a later updatePart on the
					// same row sends the current count; a blank count leaves the row unchanged.
					if(!GenericUtility.isStringBlank((String)objects.get("STL_UPDATECOUNT")))
						mgridData.setFieldAsString("STL_UPDATECOUNT", mPos, (String)objects.get("STL_UPDATECOUNT"));
					
					// Removes the first entry equal to mPos. With [2, 5] and mPos 5 the list
					// becomes [2] and the flag stays set; with [5] it becomes empty and the flag
					// is cleared.
					for(int i = 0; i < mSelRecList.size(); i++)	
					{	
						if(mSelRecList.get(i) == mPos)	
						{	
							mSelRecList.remove(i);	
							
							mPos = -1;
							
							if(mSelRecList.size() == 0)
							    Utility.getSession().setisRecordChanged(false);	
							     	
							 break;
						}
					}
					
					notify(null,NotificationType.UpdatePhysicalInventory);
				}
			}else{
				if(response.entityName.equals("SCPHYS_IPAD")){
					HashMap <String,Object> info = new HashMap<String,Object>();
					info.put("GridData", response.gridData);
					notify(info,NotificationType.ShowPhysicalInventoryList);
				}else if(response.entityName.equals("SCPHYL") || response.entityName.equals("SCPHYL_IPAD")){
					HashMap <String,Object> info = new HashMap<String,Object>();
					info.put("GridData", response.gridData);
					mRecordValue = new R5STOCKTAKELINES();
					
					// A new list with nothing selected clears the record-changed flag.
					if(mSelRecList.size() == 0)
	                     Utility.getSession().setisRecordChanged(false);     	
					
					notify(info,NotificationType.ShowInventoryPartsList);
				}else if(response.entityName.equals("SCPHYU")){
					HashMap <String,Object> info = new HashMap<String,Object>();
					GridData data = response.gridData;
					String updateCount = null;
					// An empty grid leaves UPDATECOUNT null in the notification.
					if(data.fieldValues.size() >0){
						updateCount = data.getFieldAsString("stl_updatecount", 0);
					}
					info.put("UPDATECOUNT", updateCount);
					notify(info,NotificationType.GetPhysicalInventoryUpdateCount);
				}
			}
		}else{
			if(response != null && response.fault != null){
				HashMap <String,Object> info = new HashMap<String,Object>();
				info.put("fault", response.fault);
				notify(info,NotificationType.Failure);
			}
		}
	}
	
	/**
	 * Copies one grid row into a new stock take line record and sends it as a model update, whose
	 * success returns through the sync branch of QueryOnComplete.
	 */
	public void updatePart(GridData gridData,int position)
	{
		mRecordValue			= new  R5STOCKTAKELINES();
		
		mgridData				= gridData;
		mRecordValue.STL_LINE	= mgridData.getFieldAsString("STL_LINE", position);
		mRecordValue.STL_BIN	= mgridData.getFieldAsString("STL_BIN", position);
		mRecordValue.STL_EXPQTY	= mgridData.getFieldAsString("STL_EXPQTY", position);
		mRecordValue.STL_LOT	= mgridData.getFieldAsString("STL_LOT", position);
		mRecordValue.STL_MANUFACTPART	= mgridData.getFieldAsString("STL_MANUFACTPART", position);
		mRecordValue.STL_MANUFACTURER	= mgridData.getFieldAsString("STL_MANUFACTURER", position);
		mRecordValue.STL_PART	= mgridData.getFieldAsString("STL_PART", position);
		mRecordValue.STL_PART_DESC	= mgridData.getFieldAsString("STL_PART_DESC", position);
		mRecordValue.STL_PART_ORG	= mgridData.getFieldAsString("STL_PART_ORG", position);
		mRecordValue.STL_PHYQTY = mgridData.getFieldAsBigDecimal("STL_PHYQTY", position);
		mRecordValue.STL_STORE	= mgridData.getFieldAsString("STL_STORE", position);
		mRecordValue.STL_TRANS	= mgridData.getFieldAsString("STL_TRANS", position);
		// The transaction org comes from the logged-in user, not from the grid row.
		mRecordValue.STL_TRANS_ORG	=  GenericUtility.getSessionData().getLogInUser().getLoginOrg();
		mRecordValue.STL_UPDATECOUNT		= mgridData.getFieldAsString("STL_UPDATECOUNT", position);
		
		// The row is stored before the request is sent, so the completion knows which grid row and
		// selection entry to update.
		mPos					= position;
		
		Utility.currentActivity.showHideProgress(true);
		
		Query query = new Query();
		query.delegate = this;
		query.updateModel(mRecordValue);
	}
	
	/**
	 * Builds a transaction record from one grid row and stores it in the session singleton for
	 * later use.
	 */
	public void setr5PhysicalInvParamModel(GridData gridData,int position)
	{
		R5TRANSACTIONS r5transactions = new R5TRANSACTIONS();
		
		// Positions above zero are shifted down by one, so position 3 reads row 2, while 0 and 1
		// both read row 0.
		if(position > 0)
			position = position - 1;
		
		r5transactions.TRA_CODE  = gridData.getFieldAsString("tra_code", position);
		r5transactions.TRA_DATE = gridData.getFieldAsDate("tra_date", position);
		r5transactions.TRA_DESC = gridData.getFieldAsString("tra_desc", position);
		r5transactions.TRA_FROMCODE = gridData.getFieldAsString("tra_fromcode", position);
		r5transactions.TRA_FROMCODE_ORG = gridData.getFieldAsString("tra_fromcode_org", position);
		r5transactions.TRA_FROMENTITY = gridData.getFieldAsString("tra_fromentity", position);
		r5transactions.TRA_FROMRENTITY = gridData.getFieldAsString("tra_fromrentity", position);
		r5transactions.TRA_FROMRTYPE = gridData.getFieldAsString("tra_fromrtype", position);
		r5transactions.TRA_FROMTYPE = gridData.getFieldAsString("tra_fromtype", position);
		r5transactions.TRA_ORG = gridData.getFieldAsString("tra_org", position);
		r5transactions.TRA_RSTATUS = gridData.getFieldAsString("tra_rstatus", position);
		r5transactions.TRA_RTYPE = gridData.getFieldAsString("tra_rtype", position);
		r5transactions.TRA_STATUS = gridData.getFieldAsString("tra_status", position);
		r5transactions.TRA_TYPE = gridData.getFieldAsString("tra_type", position);
		SessionData.getInstance().setR5transactions(r5transactions);
		
	}
}
