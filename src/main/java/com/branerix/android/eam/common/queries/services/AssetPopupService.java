package com.branerix.android.eam.common.queries.services;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ASSETCNA;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetPopupService extends BaseService{
	
	@Override
	public String getParamAndValuesKey(Object model) {
		return getParamKey((R5ASSETCNA)model);
	}

	@Override
	public String getTableParamAndValuesKey(Object pModel) {
		return getTableKey((R5ASSETCNA)pModel);
	}

	@Override
	public QueryParameters getWebQueryParameters(Object pModel) {
		QueryParameters params = new QueryParameters();
		return params;
	}

	@Override
	public ArrayList<Object> runRequest(QueryArgs pQueryArgs) {
		ArrayList<Object> vReturnValue = null;
		if (pQueryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel){
			HashMap<String, Object> params = pQueryArgs.parameters.getFields();
			ArrayList<Object> vReturnValue1 = new ArrayList<Object>();
			R5ASSETCNA  currentRecord = null; 
			String vAssetID = (String) params.get("AIR_OBJ");
			String vAssetOrg = params.get("AIR_OBJ_ORG").toString();
			String vSessionId = params.get("AIR_SESSIONID").toString();
			currentRecord = getAssetInventoryResult(vAssetID, vAssetOrg, vSessionId);
			vReturnValue1.add(currentRecord);
			vReturnValue = vReturnValue1;
		}else{
			if(pQueryArgs.requestName.equals("GetAssetInventoryResultAssetDefault")){
				Double vSessionId = (Double) pQueryArgs.parameters.getFields().get("AIR_SESSIONID") ;
				String vUserGroup = (String) pQueryArgs.parameters.getFields().get("usergrp") ;
				long vSession = Math.round(vSessionId);
				vReturnValue = new ArrayList<Object>();
				vReturnValue = getDefaultEquipment(vSession , vUserGroup) ;
						
			}
			else{
				if(pQueryArgs.requestType == QueryRequestType.QueryRequestTypeAdd){
					if(validateRecordExists((R5ASSETCNA) pQueryArgs.model) == null){
						if (addAsset((R5ASSETCNA) pQueryArgs.model)){
							vReturnValue = new ArrayList<Object>();
							HashMap<String, Object> returnValues = new HashMap<String, Object>(); 
							returnValues.put("AIR_SESSIONID", ((R5ASSETCNA)pQueryArgs.model).AIR_SESSIONID);
							returnValues.put("AIR_OBJ", ((R5ASSETCNA)pQueryArgs.model).AIR_OBJ);
							returnValues.put("AIR_OBJ_DESC", ((R5ASSETCNA)pQueryArgs.model).AIR_OBJ_DESC);
							returnValues.put("AIR_OBJ_ORG", ((R5ASSETCNA)pQueryArgs.model).AIR_OBJ_ORG);
							vReturnValue.add(returnValues);
						}
					}
					
				} 
				else if(pQueryArgs.requestType == QueryRequestType.QueryRequestTypeDelete){
					R5ASSETCNA assetResults = (R5ASSETCNA) pQueryArgs.model;
					vReturnValue = new ArrayList<Object>();
					HashMap<String, Object> item = new HashMap<String, Object>();
					if(!isDmlTypeA(assetResults)){
						this.error = new ServiceError();
						this.error.setFault(GenericUtility.getString("Cannot delete this Asset Inventory. This Asset Inventory has already been synchronized."));
						return null;
					}
					else{
				    	if (deleteAssetInventory(assetResults)){
				    		item.put("AIR_SESSIONID", assetResults.AIR_SESSIONID);
				    		item.put("AIR_OBJ", assetResults.AIR_OBJ);
				    		item.put("AIR_OBJ_ORG", assetResults.AIR_OBJ_ORG);
				    		vReturnValue.add(item);
				    	}
					}
				}
			}
			
		}
		return vReturnValue;
	}
	
	private String getTableKey(R5ASSETCNA pR5AssetCna){
		String tableKey = "AIR_SESSIONID=";
		tableKey += pR5AssetCna.AIR_SESSIONID;
		tableKey += "^AIR_OBJ=";
		tableKey += pR5AssetCna.AIR_OBJ;
		tableKey += "^AIR_OBJ_ORG=";
		tableKey += pR5AssetCna.AIR_OBJ_ORG;
		return tableKey;
	}
	
    private String getParamKey(R5ASSETCNA pR5AssetCna){
        String paramKey = "AIR_SESSIONID=";
        paramKey += pR5AssetCna.AIR_SESSIONID;
        paramKey += "^AIR_OBJ=";
        paramKey += pR5AssetCna.AIR_OBJ;
        paramKey += "^AIR_OBJ_ORG=";
        paramKey += pR5AssetCna.AIR_OBJ_ORG;
        return paramKey;
    }
    
	private  ArrayList getDefaultEquipment(long pSessionid, String vUserGroup)
	{
		HashMap<String, Object> vDefaultvalues = new HashMap<String, Object>();
		ArrayList vItems = new ArrayList();
		DBManager db  = new DBManager();
		String vUserName = GenericUtility.getSessionUser().getId();
		String querySQL = "SELECT u.uco_code as TYPE_TYPECODE FROM r5ucodes u WHERE u.uco_rentity = 'OBTP' AND u.UCO_RCODE = 'A' AND u.uco_system = '+' ";
			
		GridData sqlGetDefault = db.getData(querySQL);
		GridData vData = sqlGetDefault;
		if (vData.fieldValues.size() > 0)
		{
			vDefaultvalues.put("AIR_TYPE", vData.getFieldAsString("TYPE_TYPECODE", 0));
		}

		String vRCode;
		if (GenericUtility.isStringEqual(getPhysicalLocType(pSessionid),"C"))
		{
		    vRCode = "C";
		}		
		else	
		{
		    vRCode = "I";
		}

		querySQL = "SELECT u.uco_code as Status FROM r5ucodes u WHERE u.uco_rentity = 'OBST' AND u.UCO_RCODE = '"+ vRCode + "' AND u.uco_system = '+' ";

		sqlGetDefault = db.getData(querySQL);		
		vData = sqlGetDefault;
		if (vData.fieldValues.size() > 0)
		{
			vDefaultvalues.put("AIR_STATUS", vData.getFieldAsString("Status", 0));
		}		
		querySQL = "SELECT o.org_code organizationcode, o.ORG_DESC organizationdescription FROM " + 
                		" r5userorganization u, "+
                		"r5organization o "+
                		"where "+
                		"UOG_ORG = ORG_CODE "+
                		"and UOG_DEFAULT = '+' "+
                		"and UOG_GROUP = "+ db.sqlSafe(vUserGroup) + " "+
                		"AND EXISTS (SELECT 1 "+
                             "FROM r5functions f "+
                             "LEFT OUTER JOIN r5permissions p ON (p.prm_function = f.fun_code) "+
                             "INNER JOIN r5users ur ON (p.prm_group = ur.usr_group AND ur.usr_code = "+ db.sqlSafe(vUserName) + " ) "+
                             "WHERE COALESCE(f.fun_application, f.fun_code) = 'OSOBJA' AND "+
                             "CASE WHEN p.prm_function IS NULL THEN " +
                             "f.fun_insert "+
                             "ELSE p.prm_insert END = '+' AND '+' = '+' AND "+
                             "(p.prm_function IS NOT NULL OR f.fun_public = '!'))";

		sqlGetDefault = db.getData(querySQL);		
		vData = sqlGetDefault;
		if (vData.fieldValues.size() > 0)
		{
			vDefaultvalues.put("AIR_ORGANIZATION", vData.getFieldAsString("organizationcode", 0));
		}		
		querySQL = "select ETT_MOS AS mos from R5ENTITYTABLES "+
                	"WHERE ETT_RENTITY = 'OBJ' ";   

		sqlGetDefault = db.getData(querySQL);		
		vData = sqlGetDefault;
		if (vData.fieldValues.size() > 0)
		{
            if ("+".equals( vData.getFieldAsString("mos", 0)))
            {
            	vDefaultvalues.put("MULTIORG", "true");
            }
            else
            {
            	vDefaultvalues.put("MULTIORG", "false");	
            }
		}		
		if ("YES" .equals( GenericUtility.getInstallParameterValue("AUTOANUM")))
		{
			vDefaultvalues.put("AUTONUMBER", "true");  
		}		
		else
		{
			vDefaultvalues.put("AUTONUMBER", "false");
		}		
		vDefaultvalues.put("AIR_COMMISSIONDATE", GenericUtility.currentOrgDate());		
		vItems.add(vDefaultvalues);
		return vItems;
	}

	private String getPhysicalLocType(long pSessionId)
	{
		DBManager vDB = new DBManager();
		String vPhysicalLocationType = null;

		String vQuerySQL = "select aip_obj_type as PhysicalLocationType from r5assetinventoryparams where aip_code = " + pSessionId;

		GridData vResult = vDB.getData(vQuerySQL);
		if (vResult.fieldValues.size() > 0)
		{
			vPhysicalLocationType = vResult.getFieldAsString("PhysicalLocationType", 0);
		}
		return vPhysicalLocationType;
	}
  
	private String validateRecordExists(R5ASSETCNA pR5AssetCna)
	{
		DBManager db = new DBManager();
	    String vPriceLev = GenericUtility.getInstallParameterValue("PRICELEV");
	    String vPriceType = GenericUtility.getInstallParameterValue("PRICETYP");

		// Reject the asset when its code already exists in the organization
		String vSql = String.format("select count(*) as Counter from r5objects where obj_code=%s and obj_org=%s" ,db.sqlSafe(pR5AssetCna.AIR_OBJ), db.sqlSafe(pR5AssetCna.AIR_OBJ_ORG));
		GridData  vExecSQL = db.getData(vSql);
		if (vExecSQL.fieldValues.size() > 0)
		{
			String count = vExecSQL.getFieldAsString("Counter", 0);
			if (Double.parseDouble(count) != 0.0)
			{
				error = new ServiceError();
				this.error.setFault(GenericUtility.getString("A Record using this value already exists"));
				this.error.setFaultCode("0");
				return error.getFault();
			}
		}	

		// The PRICELEV and PRICETYP install parameters must correspond
		if (("P".equals( vPriceLev)) && (!"A".equals( vPriceType)) && (!"L".equals( vPriceType)) && (!"S".equals( vPriceType)))
		{
			error = new ServiceError();
			this.error.setFault(GenericUtility.getString("The setting for PRICELEV does not correspond with the setting for PRICETYP. If PRICELEV is P, then PRICETYP must be A, L, or S. If PRICELEV is S, then PRICETYP can be A, L, S, LIFO, or FIFO. These parameters must correspond when setting up stock."));
			this.error.setFaultCode("0");
			return error.getFault();
		}		
		else if (("S".equals( vPriceLev)) && (!"A".equals( vPriceType)) && (!"L".equals( vPriceType)) && (!"S".equals( vPriceType)) && (!"LIFO".equals( vPriceType)) && (!"FIFO".equals( vPriceType)))
		{
			error = new ServiceError();
			this.error.setFault(GenericUtility.getString("The setting for PRICELEV does not correspond with the setting for PRICETYP. If PRICELEV is P, then PRICETYP must be A, L, or S. If PRICELEV is S, then PRICETYP can be A, L, S, LIFO, or FIFO. These parameters must correspond when setting up stock."));
			this.error.setFaultCode("0");
			return error.getFault();
		}
		return null;
	}

    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
	private Boolean addAsset(R5ASSETCNA pR5assetcna)
	{
        DBManager db = new DBManager();

		String vCommissionDate = GenericUtility.date_SimpleFormat(pR5assetcna.AIR_COMMISSIONDATE);

		if("".equals(pR5assetcna.AIR_OBJ) || "<Auto-Generated>".equals(pR5assetcna.AIR_OBJ)){
			pR5assetcna.AIR_OBJ = generateTempAssetCode();
		}
		if (GenericUtility.isStringBlank(pR5assetcna.AIR_OBJ_RSTATUS)){
				pR5assetcna.AIR_OBJ_RSTATUS = GenericUtility.getRCode("OBST", pR5assetcna.AIR_OBJ_STATUS);
		}
		String vInsertSQL = String.format("Insert into r5objects (obj_code,obj_desc,obj_obtype,obj_obrtype,obj_mrc,obj_part,obj_store,obj_status,obj_rstatus,obj_commiss,obj_org,obj_part_org,obj_bin,obj_lot,DMLTYPE) values (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)" ,db.sqlSafe(pR5assetcna.AIR_OBJ),db.sqlSafe(pR5assetcna.AIR_OBJ_DESC),db.sqlSafe(pR5assetcna.AIR_TYPE),db.sqlSafe(pR5assetcna.AIR_RTYPE),db.sqlSafe(pR5assetcna.AIR_MRC),db.sqlSafe(pR5assetcna.AIR_PART),db.sqlSafe(pR5assetcna.AIR_STORE),db.sqlSafe(pR5assetcna.AIR_OBJ_STATUS),db.sqlSafe(pR5assetcna.AIR_OBJ_RSTATUS),db.sqlSafe(vCommissionDate),db.sqlSafe(pR5assetcna.AIR_OBJ_ORG),db.sqlSafe(pR5assetcna.AIR_PART_ORG),db.sqlSafe(pR5assetcna.AIR_BIN),db.sqlSafe(pR5assetcna.AIR_LOT),"'A'");	
		db.executeNonQuery(vInsertSQL);
		addAssetinvetoryResult(pR5assetcna);
		if(!(BaseService.rollBackRecord)){
			updateQueue("R5ASSETCNA",getTableKey(pR5assetcna), DMLType.DMLTypeAdd, getParamKey(pR5assetcna));
		}
		return true;
    }

    private Boolean addAssetinvetoryResult(R5ASSETCNA pR5assetcna)
    {
    	DBManager db = new DBManager();
    	
		if("<Auto-Generated>".equals(pR5assetcna.AIR_OBJ)){
			pR5assetcna.AIR_OBJ = generateTempAssetCode();
		}
		
		if (GenericUtility.isStringBlank(pR5assetcna.AIR_OBJ_RSTATUS)){
			pR5assetcna.AIR_OBJ_RSTATUS = GenericUtility.getRCode("OBST", pR5assetcna.AIR_OBJ_STATUS);
		}
		String vInsertSQL = String.format("Insert into r5assetinventoryresults (air_sessionid,air_obj,air_obj_org,air_obj_desc,air_obj_status,air_obj_statusdesc,air_obj_bin,dmltype)values (%s,%s,%s,%s,%s,%s,%s,%s)" , db.sqlSafe(pR5assetcna.AIR_SESSIONID),db.sqlSafe(pR5assetcna.AIR_OBJ),db.sqlSafe(pR5assetcna.AIR_OBJ_ORG),db.sqlSafe(pR5assetcna.AIR_OBJ_DESC),db.sqlSafe(pR5assetcna.AIR_OBJ_STATUS),db.sqlSafe(pR5assetcna.AIR_OBJ_STATUSDESC),db.sqlSafe(pR5assetcna.AIR_BIN),"'A'");
		db.executeNonQuery(vInsertSQL);
		return true;
    }
    
    
	private String generateTempAssetCode()
	{
		DBManager vDB  = new DBManager();
		String sReturnEvtCode = "**";

	    // next temporary code after the highest existing "**" asset code
		String vQuerySQL = "SELECT MAX(obj_code) AS assetcode FROM r5objects WHERE obj_code LIKE '**%'";
		GridData vSqlGetDefault = vDB.getData(vQuerySQL);
		GridData data = vSqlGetDefault;

		if (data.fieldValues.size() > 0)
		{
			String sVal = data.getFieldAsString("assetcode", 0);
			if (!GenericUtility.isStringBlank (sVal))
			{
				int evtID = Integer.parseInt(sVal.replace("**", "")) + 1;
				String vEvtIDString;
				if (evtID <1000)
				{
					if (evtID < 100)
					{
						if (evtID < 10)
						{
							vEvtIDString = "000" +String.valueOf(evtID);
						}
						else
						{
							vEvtIDString = "00" + String.valueOf(evtID);
						}
					}
					else
					{
						vEvtIDString = "0" + String.valueOf(evtID);
					}
				}
				else
				{
					vEvtIDString = String.valueOf(evtID);
				}
				sReturnEvtCode += vEvtIDString;
			}
			else
			{
				sReturnEvtCode = "**0001";
			}
		}
		else
		{
			sReturnEvtCode = null;
		}
		return sReturnEvtCode;
    }
    
    private R5ASSETCNA getAssetInventoryResult(String pAssetID, String pAssetOrg, String pSessionID)
    {
    	R5ASSETCNA assetResults = new R5ASSETCNA();
        DBManager dbQuery = new DBManager();
        String sql = "SELECT  OBJ_CODE,OBJ_DESC,OBJ_OBTYPE,OBJ_MRC,OBJ_PART,OBJ_STORE,OBJ_STATUS,OBJ_COMMISS,OBJ_ORG,OBJ_PART_ORG,OBJ_BIN,OBJ_LOT,DMLTYPE FROM R5OBJECTS  where OBJ_CODE=" + dbQuery.sqlSafe(pAssetID) + " AND OBJ_ORG = " + dbQuery.sqlSafe(pAssetOrg);
        GridData gridDatanew = dbQuery.getData(sql);
		if(gridDatanew.fieldValues.size() != 0){
            Double id = Double.parseDouble(pSessionID);
            assetResults.AIR_SESSIONID = id.intValue();
            assetResults.AIR_OBJ = gridDatanew.getFieldAsString("OBJ_CODE", 0);
            assetResults.AIR_OBJ_DESC = gridDatanew.getFieldAsString("OBJ_DESC", 0);
            assetResults.AIR_MRC = gridDatanew.getFieldAsString("OBJ_MRC", 0);
            assetResults.AIR_PART = gridDatanew.getFieldAsString("OBJ_PART", 0);
            assetResults.AIR_STORE = gridDatanew.getFieldAsString("OBJ_STORE", 0);
            assetResults.AIR_COMMISSIONDATE = gridDatanew.getFieldAsDate("OBJ_COMMISS", 0);
            assetResults.AIR_OBJ_ORG = gridDatanew.getFieldAsString("OBJ_ORG", 0);
            assetResults.AIR_PART_ORG = gridDatanew.getFieldAsString("OBJ_PART_ORG", 0);
            assetResults.AIR_BIN = gridDatanew.getFieldAsString("OBJ_BIN", 0);
            assetResults.AIR_LOT = gridDatanew.getFieldAsString("OBJ_LOT", 0);
            assetResults.DMLType = gridDatanew.getFieldAsString("DMLTYPE", 0);
            
            if(!GenericUtility.isStringBlank(gridDatanew.getFieldAsString("OBJ_STATUS", 0))){
                assetResults.AIR_OBJ_STATUS = gridDatanew.getFieldAsString("OBJ_STATUS", 0);
                assetResults.AIR_OBJ_RSTATUS = GenericUtility.getRCode("OBST",assetResults.AIR_OBJ_STATUS);
                assetResults.AIR_OBJ_STATUSDESC = GenericUtility.getUCodeDesc("OBST",assetResults.AIR_OBJ_STATUS);
            }
            if(!GenericUtility.isStringBlank(gridDatanew.getFieldAsString("OBJ_OBTYPE", 0))){
                assetResults.AIR_TYPE = gridDatanew.getFieldAsString("OBJ_OBTYPE", 0);
                assetResults.AIR_RTYPE = GenericUtility.getRCode("OBTP",assetResults.AIR_TYPE);
                assetResults.AIR_TYPE_DESC = GenericUtility.getUCodeDesc("OBTP",assetResults.AIR_TYPE);
            }
        }
		return assetResults;
    }    

    private Boolean isDmlTypeA(R5ASSETCNA assetResults){
    	String dmlType = null;
        DBManager dbQuery = new DBManager();
        String sql = "select DMLTYPE from R5ASSETINVENTORYRESULTS where AIR_SESSIONID=" + assetResults.AIR_SESSIONID.intValue() + " and AIR_OBJ=" + dbQuery.sqlSafe(assetResults.AIR_OBJ);
        GridData gridDatanew = dbQuery.getData(sql);
        if(gridDatanew.fieldValues.size() != 0){
        	dmlType = gridDatanew.getFieldAsString("DMLTYPE" , 0);
        }
        if(!GenericUtility.isStringBlank(dmlType) && dmlType.equals("A")) {
        	return true;
        }
        return false;
    }
  
	private Boolean deleteAssetInventory(R5ASSETCNA pAssetResults)
	{
		Boolean vReturnValue = false;
        DBManager dbQuery = new DBManager();
        String vSql = "Delete from R5ASSETINVENTORYRESULTS where AIR_SESSIONID= " + pAssetResults.AIR_SESSIONID.intValue() + " and AIR_OBJ=" + dbQuery.sqlSafe(pAssetResults.AIR_OBJ);
        dbQuery.executeNonQuery(vSql);        
        vSql = "select QUE_TABLENAME FROM R5QUEUE where que_tablekey ="+ dbQuery.sqlSafe(getTableKey(pAssetResults));
	    GridData vGridData = dbQuery.getData(vSql);
	    if(vGridData.fieldValues.size() != 0){
		    for (int i=0 ; i < vGridData.fieldValues.size(); i++)
		    {
		        if ("R5ASSETCNA".equals (vGridData.getFieldAsString("QUE_TABLENAME", i)))
		        {
		        	vSql = String.format("Delete from R5objects where obj_code = %s and obj_org = %s and dmltype = '%s'",dbQuery.sqlSafe(String.format("%S", pAssetResults.AIR_OBJ)),dbQuery.sqlSafe(String.format("%S", pAssetResults.AIR_OBJ_ORG)),"A");
		        	dbQuery.executeNonQuery(vSql);
		        	
	            	vSql = String.format("DELETE FROM R5QUEUE WHERE QUE_TABLEKEY = %s",dbQuery.sqlSafe(getTableKey(pAssetResults)));
	            	dbQuery.executeNonQuery(vSql);
		        }
		    }
	    }
    	else{
			vSql = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like "+ dbQuery.sqlSafe(getTableKey(pAssetResults));
			dbQuery.executeNonQuery(vSql);
	    	deleteQueue("R5ASSETINVENTORYRESULTS", getTableKey(pAssetResults));
	    }
    	vReturnValue = true;
		return vReturnValue;
    }
}
