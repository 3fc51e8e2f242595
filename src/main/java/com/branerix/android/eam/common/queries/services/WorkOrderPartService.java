/*
 * Serves work-order material-list part requests against a local database: runRequest dispatches on
 * request type and name to read one part line, build a default map of security flags, or add,
 * update or delete a part line. Before adding or updating, the activity is pointed at a material
 * list whose identifier contains "V-". When it is not, the current list's rows are copied into a
 * new "V--n" list, and the part row is then written there. Each change is recorded with
 * updateQueue or deleteQueue, keyed by the strings getTableKey and getParamKey build. userTag and
 * loginOrg are read from session data once, when the service is constructed, and are shared by
 * every method.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5MATLPARTS;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkOrderPartService extends BaseService {

    /**
     * Field initializers run at construction, so session login data must already exist when the
     * service is created; a user tag that is not numeric makes Integer.parseInt throw
     * NumberFormatException here.
     */
    private Integer userTag = Integer.parseInt(GenericUtility.getSessionData().getLogInUser().getUserTag());
    private String loginOrg = GenericUtility.getSessionData().getLogInUser().getLoginOrg();

    @Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) {
        ArrayList<Object> result = null;
        // The read branch is taken when the type is get-model or when the name is
        // "GetWorkOrderPart", so a request of any type with that name reads a part. Because this
        // test comes first, a get-model request never reaches the sync, add or delete branches.
        if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel || queryArgs.requestName.compareTo("GetWorkOrderPart") == 0) {
			result = new ArrayList<Object>();
			
			// Each value is cast to String, so a non-String parameter throws ClassCastException;
			// an absent key just passes null into the query.
			HashMap<String,Object> parameters = queryArgs.parameters.getFields();
			String sJobNum = (String)parameters.get("JOBNUM");
			String sOrgCode = (String)parameters.get("ORGANIZATIONCODE");
			String sActCode = (String)parameters.get("ACTIVITYCODE");
			String sPartCode = (String)parameters.get("PARTCODE");
			String sOrgID = (String)parameters.get("PARTID_ORGANIZATIONID_ORGANIZATIONCODE");
			String sMatLineNum = (String)parameters.get("MATERIALLISTPARTLINENUM");
			
            // The list always holds exactly one record; when no row matches, getPartResult returns
            // a record with no fields filled.
            R5MATLPARTS woParts = getPartResult(sJobNum,sOrgCode,sActCode,sPartCode,sOrgID,sMatLineNum);	
            result.add(woParts);
        }else if(queryArgs.requestName.equals("GetWorkOrderPartDefault")) {
			HashMap<String,Object> parameters = queryArgs.parameters.getFields();
			String sJobNum = (String)parameters.get("JOBNUM");
			String sOrgCode = (String)parameters.get("ORGANIZATIONCODE");
			String sActCode = (String)parameters.get("ACTIVITYCODE");
            result = getDefaultWOPartResult(sJobNum,sActCode,sOrgCode);
        }else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
            // On a sync request the model is an existing part line; the result is a one-entry map
            // with PAR_CODE when updateParts reports success, otherwise null.
            R5MATLPARTS currentRecord = (R5MATLPARTS)queryArgs.model;
            result = new ArrayList<Object>();
            HashMap<String, Object> values = new HashMap<String,Object>();
            Boolean updatestatus = Boolean.valueOf(false);
            updatestatus  = updateParts(currentRecord);
			if (updatestatus) {
                values.put("PAR_CODE", currentRecord.PAR_CODE);
                result.add(values);
            } else {
                result = null;
            }
        }else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
            R5MATLPARTS currentRecord = (R5MATLPARTS)queryArgs.model;
            result = new ArrayList<Object>();
            HashMap<String, Object> values = new HashMap<String,Object>();
            Boolean updatestatus = Boolean.valueOf(false);
            updatestatus  = addParts(currentRecord);
			if (updatestatus) {
                // addParts writes the newly assigned line number into MATLISTLINE, so the caller
                // gets it back under the key "MTLCODE".
                values.put("MTLCODE", currentRecord.MATLISTLINE);
                result.add(values);
            } else {
                result = null;
            }
        }else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
            R5MATLPARTS currentRecord = (R5MATLPARTS)queryArgs.model;
            result = new ArrayList<Object>();
            HashMap<String, Object> values = new HashMap<String,Object>();
			// Only rows whose stored DMLTYPE is 'A' may be deleted; any other row sets the service
			// error with a localized message and returns null.
			if (isDeleteDmlType(currentRecord)) {
				result = deleteWOParts(currentRecord);
			}else {
				error = new ServiceError();
				error.setFault(GenericUtility.getString("Cannot delete. This record has already been synchronized."));
				result = null;
			}
        }
        return result;
    }
	
	/**
	 * Joins R5MATLPARTS to R5PARTS on part code and to R5ACTIVITIES on material list, filtered by
	 * line, part organization, job, part and activity; only row 0 of the result is copied into the
	 * record.
	 */
	private R5MATLPARTS getPartResult(String sJobNum,String sOrgCode,String sActCode,String sPartCode,String sOrgID,String sMatLineNum) {	
        R5MATLPARTS currentRecord = new R5MATLPARTS();
        DBManager dbQuery = new DBManager();
        String sgetPartSQL = "Select a.MLP_PART as PAR_CODE,b.PAR_ORG as PAR_ORG, b.PAR_DESC as PAR_DESCRIPTION,a.MLP_DIRECT as "
        		+ " PAR_DIRECT, a.MLP_QTY as PAR_PLANNEDQTY,c.ACT_ACT as PAR_ACTIVITYID, PAR_CONDITION as PAR_CONDITION, a.DMLTYPE as DMLType from R5MATLPARTS a,R5PARTS b, R5ACTIVITIES c where a.MLP_PART=b.PAR_CODE "
        		+ " and a.MLP_LINE=" + dbQuery.sqlSafe(sMatLineNum) + " and b.PAR_ORG = " + dbQuery.sqlSafe(sOrgID) + " and "
        		+ " c.ACT_MATLIST = a.mlp_MATLIST and c.ACT_EVENT=" + dbQuery.sqlSafe(sJobNum) + " and b.PAR_CODE=" + dbQuery.sqlSafe(sPartCode) + " and c.ACT_ACT=" + dbQuery.sqlSafe(sActCode);

        GridData gridDatanew = dbQuery.getData(sgetPartSQL);
        if (gridDatanew.fieldValues.size() != 0) {
            currentRecord.PAR_WORKORDERNUM = sJobNum;
            currentRecord.PAR_ACTIVITYID = gridDatanew.getFieldAsString("PAR_ACTIVITYID", 0);
            currentRecord.PAR_CODE = gridDatanew.getFieldAsString("PAR_CODE", 0);
            currentRecord.PAR_CODE_DESC = gridDatanew.getFieldAsString("PAR_DESCRIPTION", 0);
            currentRecord.PAR_DIRECT = gridDatanew.getFieldAsString("PAR_DIRECT", 0);
            currentRecord.PAR_ORG = gridDatanew.getFieldAsString("PAR_ORG", 0);
            currentRecord.MATLISTLINE = sMatLineNum;
            currentRecord.PAR_PLANNEDQTY = gridDatanew.getFieldAsNumber("PAR_PLANNEDQTY", 0);
            // The part condition is copied only when enableFeatureForVersion("11.0") is true;
            // otherwise it is set to null even though the query selects it.
            if (GenericUtility.enableFeatureForVersion("11.0")) {
                currentRecord.PAR_PARTCONDITION = gridDatanew.getFieldAsString("PAR_CONDITION", 0);
            } else {
                currentRecord.PAR_PARTCONDITION=null;
            }							
			 currentRecord.DMLType = gridDatanew.getFieldAsString("DMLType", 0);
        } 
        return currentRecord;
    }

	/**
	 * Builds one map holding the activity and job, WORKORDER_CAN_ISSUE set to "1", and flags taken
	 * from a BaseSecurityService built for the job; the map is wrapped in a one-element list to
	 * match runRequest's result shape.
	 */
	private ArrayList getDefaultWOPartResult(String jobnum, String actCode,String orgCode)
	{
        ArrayList values = new ArrayList();		
		HashMap<String,Object> result = new HashMap<String,Object>();
		
		result.put("WORKORDER_WORKORDERPART_ACTIVITYCODE", actCode);
		result.put("WORKORDER_WORKORDERID_JOBNUM",jobnum );	
		result.put("WORKORDER_CAN_ISSUE", "1");	
		
		//set the securities
		BaseSecurityService baseSec = new BaseSecurityService(jobnum);
		
		//department security
		String deptSec = baseSec.getDeptSecurity();
		// "-" maps to "false" and "+" to "true"; any other value leaves the department-security
		// key out of the map.
		if (deptSec.equals("-")){
			result.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "false");
		}else if(deptSec.equals("+")){
			result.put("WORKORDEREXT_HAS_DEPARTMENT_SECURITY", "true");
		}
		
		//jauth security
		HashMap<String,Object> jAuthSec = baseSec.getJAUTHSecurity();
		// Each JTAUTH value is compared with "true" and "false", and any other value leaves that
		// key out. If the map lacks the key, get returns null and equals throws
		// NullPointerException.
		if(jAuthSec.get("JTA_INSERT").equals("true")){
			result.put("WORKORDEREXT_JTAUTH_CAN_INSERT", "true");
		}else if(jAuthSec.get("JTA_INSERT").equals("false")){
			result.put("WORKORDEREXT_JTAUTH_CAN_INSERT", "false");
		}
		if(jAuthSec.get("JTA_UPDATE").equals("true")){
			result.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "true");
		}else if(jAuthSec.get("JTA_UPDATE").equals("false")){
			result.put("WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");
		}
		if(jAuthSec.get("JTA_DELETE").equals("true")){
			result.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "true");
		}else if(jAuthSec.get("JTA_DELETE").equals("false")){
			result.put("WORKORDEREXT_JTAUTH_CAN_DELETE", "false");
		}
		
		//workrequest security
		if(baseSec.getWorkRequestSecurity()){
			result.put("WORKORDEREXT_IS_WORKREQUEST", "true");
		}else{
			result.put("WORKORDEREXT_IS_WORKREQUEST", "false");
		}
		
		//completed security
		if(baseSec.getIsCompletedSecurity()){
			result.put("WORKORDEREXT_IS_COMPLETED", "true");
		}else{
			result.put("WORKORDEREXT_IS_COMPLETED", "false");
		}
		
		values.add(result);
		return values;
	}

    /**
     * Picks or creates the activity's "V-" material list, repoints the activity when needed, and
     * inserts the part at the next line number. It then queues an add keyed on the new line.
     */
    private Boolean addParts(R5MATLPARTS currentRecord) {
        Boolean retVal = false;
        String sMatlID = null;
        Boolean bTransflag = false;
        String sUserTag = userTag.toString();
        DBManager dbQuery = new DBManager();
        // INCRLINO gives the step between line numbers. When it is blank, the step is 1.
        String sLineNoSQL = "SELECT INS_DESC as LINE_NUM FROM R5INSTALL WHERE INS_CODE='INCRLINO'";
        GridData LineSQLData = dbQuery.getData(sLineNoSQL);
        
		// INCRLINO is read from row 0; when it is blank, the new line number later steps by 1.
		String sLineInc = LineSQLData.getFieldAsString("LINE_NUM", 0);
        // substr from position 4 drops the three-character "V--" prefix so the numeric suffixes
        // can be compared; lists V--3 and V--12 give MAX_LINE 12.
        String sSQLSelMaxID = "select MAX(CAST((substr(MLP_MATLIST,4,20)) as integer)) as MAX_LINE from R5MATLPARTS WHERE  MLP_MATLIST LIKE 'V--%'";
        GridData currMaxLineData = dbQuery.getData(sSQLSelMaxID);
        
		String sMaxLineID = currMaxLineData.getFieldAsString("MAX_LINE", 0);
		String sSQLSelMatListID = "select cast(ACT_MATLIST as varchar(20)) as MAX_MAT_LIST from R5ACTIVITIES where ACT_EVENT=" + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM) + " and ACT_ACT=" + dbQuery.sqlSafe(currentRecord.PAR_ACTIVITYID);
        GridData currMaxListData = dbQuery.getData(sSQLSelMatListID);
        String sMatListID = currMaxListData.getFieldAsString("MAX_MAT_LIST", 0);
        // The activity has no list and no "V--" list exists anywhere, so numbering starts at V--1.
        if (GenericUtility.isStringBlank(sMatListID) && GenericUtility.isStringBlank(sMaxLineID)) {
            sMatlID = "V--1";
            bTransflag = true;
        } else if (GenericUtility.isStringBlank(sMatListID)) {
			if(!GenericUtility.isStringBlank(sMaxLineID)){
           		sMatlID = "V--" + (Integer.parseInt(sMaxLineID) + 1);	
            }
			bTransflag = true;	
        } else if (!sMatListID.contains("V-")) {
			if(!GenericUtility.isStringBlank(sMaxLineID)){
				sMatlID = "V--" + (Integer.parseInt(sMaxLineID) + 1);	
            }else {
				sMaxLineID = "0";
				sMatlID = "V--" + (Integer.parseInt(sMaxLineID) + 1);    	
            }
            String sInsDuplicateMatSQL = "insert into r5matlparts(MLP_MATLIST,MLP_MATLREV,MLP_LINE,MLP_OBTYPE,MLP_OBRTYPE,MLP_CODE,MLP_CODE_ORG,MLP_MANUFACTURER,MLP_MANUFACTPART,MLP_PART,MLP_PART_ORG,MLP_UOM,MLP_QTY,MLP_USERTAG,MLP_DIRECT) select '" + sMatlID + "',MLP_MATLREV,MLP_LINE,MLP_OBTYPE,MLP_OBRTYPE,MLP_CODE,MLP_CODE_ORG,MLP_MANUFACTURER,MLP_MANUFACTPART,MLP_PART,MLP_PART_ORG,MLP_UOM,MLP_QTY,MLP_USERTAG,MLP_DIRECT from r5matlparts where mlp_matlist='" + sMatListID + "'";
            dbQuery.executeNonQuery(sInsDuplicateMatSQL);
            bTransflag = true;
        } else {
            sMatlID = sMatListID;

        }
        // The activity is repointed, and its user tag stamped, only when a new list identifier was
        // chosen above.
        if (bTransflag) {
            String sUpdateSQL = "update R5ACTIVITIES set ACT_MATLIST='" + sMatlID + "',ACT_USERTAG='" + sUserTag + "' where ACT_ACT="
					+ dbQuery.sqlSafe(currentRecord.PAR_ACTIVITYID) + " and ACT_EVENT=" + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM);
            dbQuery.executeNonQuery(sUpdateSQL);
        }
        // Any activity on this list still marked DMLTYPE 'N' is changed to 'M'.
        String sUpdateSQL = "update R5ACTIVITIES set DMLTYPE='M' WHERE ACT_MATLIST='" + sMatlID + "' and DMLTYPE='N'";
        dbQuery.executeNonQuery(sUpdateSQL);
        String sCurrLineID = "select Max(CAST(mlp_line as integer)) as CURR_LINE from R5MATLPARTS where MLP_MATLIST='" + sMatlID + "'";
        GridData CurrLineSQLData = dbQuery.getData(sCurrLineID);
        String sCurrLineNum = CurrLineSQLData.getFieldAsString("CURR_LINE", 0);
		if (GenericUtility.isStringBlank(sCurrLineNum)){
			sCurrLineNum = "0";
        } 
		if (!GenericUtility.isStringBlank(sLineInc)) {
			Integer val = Integer.parseInt(sCurrLineNum) + Integer.parseInt(sLineInc);
            sCurrLineNum = val.toString();
        } else {
            sCurrLineNum = String.valueOf(Integer.parseInt(sCurrLineNum) + 1);
        }
        // The row is inserted with unit 'EA', revision '0', DMLTYPE 'A' and user tag '0'. A null
        // PAR_PLANNEDQTY makes toString throw NullPointerException.
        String sInsertSQLData = "Insert into r5Matlparts(MLP_PART,MLP_PART_ORG,MLP_UOM, MLP_QTY,MLP_MATLIST,MLP_MATLREV,MLP_LINE,DMLTYPE,MLP_USERTAG) values("
				+ dbQuery.sqlSafe(currentRecord.PAR_CODE) + "," + dbQuery.sqlSafe(currentRecord.PAR_ORG) + ",'EA','" + currentRecord.PAR_PLANNEDQTY.toString() + "','" + sMatlID + "','0','" + sCurrLineNum + "','A','0')";
        dbQuery.executeNonQuery(sInsertSQLData);
        // The line number is set on the record before the keys are built, so the queue entry names
        // the new line and not the caller's value.
        currentRecord.MATLISTLINE = sCurrLineNum;
        updateQueue("R5MATLPARTS", getTableKey(currentRecord, sMatlID, "0"), DMLType.DMLTypeAdd, getParamKey(currentRecord));
        retVal = true;
        return retVal;
    }

    /**
     * Writes the new planned quantity to the part line. If the activity's list is not a "V-" list,
     * the list is first copied to a new "V--n" list and the activity is repointed to it.
     * rollBackRecord chooses whether rows become 'M' or 'N'.
     */
    private Boolean updateParts(R5MATLPARTS currentRecord) {
        Boolean retVal;
		retVal = false;
        String sUserTag = userTag.toString();
        DBManager dbQuery = new DBManager();
        String sMatlID = getMaterialListID(currentRecord);
       
        String dmlType = "M";
        if (rollBackRecord) {
            dmlType = "N";
        }
        // A null list identifier makes contains throw NullPointerException, so the activity must
        // already have a material list.
        if (!sMatlID.contains("V-")) {
            String sLineNoSQL = "SELECT INS_DESC as LINE_NUM FROM R5INSTALL WHERE INS_CODE='INCRLINO'";
            GridData LineSQLData = dbQuery.getData(sLineNoSQL);
            
			String sLineInc = LineSQLData.getFieldAsString("LINE_NUM", 0);
            String sCurrLineID = "select Max(CAST(mlp_line as integer)) as CURR_LINE from R5MATLPARTS where MLP_MATLIST='" + sMatlID + "'";
            GridData CurrLineSQLData = dbQuery.getData(sCurrLineID);
            String sCurrLineNum = CurrLineSQLData.getFieldAsString("CURR_LINE", 0);
			if (GenericUtility.isStringBlank(sCurrLineNum)){
				sCurrLineNum = "0";
            } 
			if (!GenericUtility.isStringBlank(sLineInc)) {
				Integer val = Integer.parseInt(sCurrLineNum) + Integer.parseInt(sLineInc);
                sCurrLineNum = val.toString();
            }
            String sSQLSelMaxID = "select MAX(CAST((substr(MLP_MATLIST,4,20)) as integer)) as MAX_LINE from R5MATLPARTS WHERE  MLP_MATLIST LIKE 'V--%'";
            GridData currMaxLineData = dbQuery.getData(sSQLSelMaxID);
            
			String sMaxLineID = currMaxLineData.getFieldAsString("MAX_LINE", 0);
			// With no "V--" lists in the table, the copy is named V--1.
			if (GenericUtility.isStringBlank(sMaxLineID)) {
				sMaxLineID = "0";
			}
			String newMatlID = "V--" + (Integer.parseInt(sMaxLineID) + 1);
            String sInsDuplicateMatSQL = "insert into r5matlparts(MLP_MATLIST,MLP_MATLREV,MLP_LINE,MLP_OBTYPE,MLP_OBRTYPE,MLP_CODE,MLP_CODE_ORG,MLP_MANUFACTURER,MLP_MANUFACTPART,MLP_PART,MLP_PART_ORG,MLP_UOM,MLP_QTY,MLP_USERTAG,MLP_DIRECT) select '" + newMatlID + "',MLP_MATLREV,MLP_LINE,MLP_OBTYPE,MLP_OBRTYPE,MLP_CODE,MLP_CODE_ORG,MLP_MANUFACTURER,MLP_MANUFACTPART,MLP_PART,MLP_PART_ORG,MLP_UOM,MLP_QTY,MLP_USERTAG,MLP_DIRECT from r5matlparts where mlp_matlist='" + sMatlID + "'";
            dbQuery.executeNonQuery(sInsDuplicateMatSQL);
            // The copied row keeps its line number, so the quantity is set on the copy at the
            // caller's MATLISTLINE.
            String sUpdateQtySQL = "Update R5MATLPARTS set mlp_qty='" + currentRecord.PAR_PLANNEDQTY + "' where mlp_part=" + dbQuery.sqlSafe(currentRecord.PAR_CODE) + " and mlp_matlist='" + newMatlID + "' and mlp_line=" + dbQuery.sqlSafe(currentRecord.MATLISTLINE);
            dbQuery.executeNonQuery(sUpdateQtySQL);
            // The activity moves to the copied list and is marked 'M' in the same statement.
            String sUpdateSQL = "update R5ACTIVITIES set ACT_MATLIST='" + newMatlID + "',ACT_USERTAG='" + sUserTag + "',DMLTYPE='M' where ACT_ACT=" + dbQuery.sqlSafe(currentRecord.PAR_ACTIVITYID) + " and ACT_EVENT=" + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM);
            dbQuery.executeNonQuery(sUpdateSQL);
            sMatlID = newMatlID;
            // In rollback the queue entry is written against the copied list and the method
            // returns early, so the update below is skipped.
            if (rollBackRecord) {
                updateQueue("R5MATLPARTS", getTableKey(currentRecord, newMatlID, "0"), DMLType.DMLTypeModfied, getParamKey(currentRecord));
                retVal = true;
                return retVal;
            }
        }
        // Rows already marked 'A' keep 'A', and all others take dmlType, so a line added locally
        // and then edited still syncs as an add.
        String sUpdateMatlSQL = "Update r5matlparts set MLP_QTY='" + currentRecord.PAR_PLANNEDQTY + "',MLP_USERTAG='" + sUserTag + "', DMLTYPE= Case DMLTYPE when 'A' Then 'A' Else '" + dmlType + "' End where MLP_MATLIST='" + sMatlID + "' and MLP_LINE=" + dbQuery.sqlSafe(currentRecord.MATLISTLINE);
        dbQuery.executeNonQuery(sUpdateMatlSQL);
        if (!rollBackRecord) {
            // isDmlTypeA reads the row that was just updated, which is why a row kept at 'A' is
            // queued as an add and not as a modification.
            if (isDmlTypeA(currentRecord)) {
                updateQueue("R5MATLPARTS", getTableKey(currentRecord, sMatlID, "0"), DMLType.DMLTypeAdd, getParamKey(currentRecord));
            } else {
                updateQueue("R5MATLPARTS", getTableKey(currentRecord, sMatlID, "0"), DMLType.DMLTypeModfied, getParamKey(currentRecord));
            }
            retVal = true;
        }else{
			retVal = true;
		}
        return retVal;
    }

    /**
     * Deletes one part line, clears the activity's list reference when this is its only "V--" row,
     * and removes matching error-log rows and the queue entry. It returns the record in a
     * one-element list.
     */
    private ArrayList deleteWOParts(R5MATLPARTS currentRecord) {
        String sMatList;
        DBManager dbQuery = new DBManager();
        ArrayList result = new ArrayList();
        // The list is found by part, line and job only; the activity is not part of this filter.
        String sSQLGet = "Select a.ACT_MATLIST as MATLIST from r5activities a,r5matlparts m where m.mlp_part = " + dbQuery.sqlSafe(currentRecord.PAR_CODE) + " "
				+ "and m.mlp_matlist = a.act_matlist and m.mlp_line = " + dbQuery.sqlSafe(currentRecord.MATLISTLINE) + " and a.act_event = " + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM);
        GridData execSQL = dbQuery.getData(sSQLGet);
       
	    sMatList = execSQL.getFieldAsString("MATLIST", 0);

        String sTempMat = "V--%";
        // Counts rows on the activity's list whose identifier matches "V--%"; a count of exactly 1
        // means the row being deleted is the last one, so the activity's list is set to '' first.
        String sSQLGetTotalPart = "SELECT count(*) AS TOTAL from R5MATLPARTS m,r5activities a where  m.mlp_matlist = a.act_matlist and a.act_event = " + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM) + " and a.act_act= " + dbQuery.sqlSafe(currentRecord.PAR_ACTIVITYID) + " and MLP_MATLIST like '" + sTempMat + "'";
        execSQL = dbQuery.getData(sSQLGetTotalPart);
        
		String sTotalParts = execSQL.getFieldAsString("TOTAL", 0);
		if (!GenericUtility.isStringBlank(sTotalParts)) {
			if (Integer.parseInt(sTotalParts) == 1) {
				String sqlSet = "UPDATE r5activities set act_matlist = '' where act_act=" + dbQuery.sqlSafe(currentRecord.PAR_ACTIVITYID) + " and act_event=" + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM);
                dbQuery.executeNonQuery(sqlSet);
            }
        }
        // sMatList comes from the first query and is placed in quotes without sqlSafe, unlike the
        // other values.
        String sSQLDel = "Delete from r5matlparts where MLP_PART =" + dbQuery.sqlSafe(currentRecord.PAR_CODE) + " and MLP_MATLIST = '" + sMatList + "' "
				+ "and MLP_LINE = " + dbQuery.sqlSafe(currentRecord.MATLISTLINE);
        dbQuery.executeNonQuery(sSQLDel);
        error = null;
        String likeWildCard =  "%";
        String mList = "%MLP_MATLIST=";
        String mLine = "%MLP_LINE=";
        mList = mList + sMatList + likeWildCard;
        mLine = mLine + currentRecord.MATLISTLINE + likeWildCard;
        sSQLDel = "Delete from R5ErrorLog WHERE ERL_TABLEKEY like " + dbQuery.sqlSafe(mList) + " AND ERL_TABLEKEY like " + dbQuery.sqlSafe(mLine);
        dbQuery.executeNonQuery(sSQLDel);
        error = null;
		// The queue key uses revision "0", the same format used when the line was added or
		// updated.
		deleteQueue("R5MATLPARTS", getTableKey(currentRecord, sMatList, "0"));		  
        result.add(currentRecord);
        return result;
    }

    /**
     * Returns the ACT_MATLIST of row 0 for the record's activity and job.
     */
    private String getMaterialListID(R5MATLPARTS model) {
        String sMatlID = null;
        R5MATLPARTS currentRecord = null;
        currentRecord = model;
        DBManager dbQuery = new DBManager();
        String sGetMatListSQL = "Select ACT_MATLIST as MATLIST from R5ACTIVITIES where ACT_ACT=" + dbQuery.sqlSafe(currentRecord.PAR_ACTIVITYID) + " and ACT_EVENT=" + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM);
        GridData sGetMatListSQLData = dbQuery.getData(sGetMatListSQL);
        
		sMatlID = sGetMatListSQLData.getFieldAsString("MATLIST", 0);
        return sMatlID;
    }
    
    /**
     * Builds a caret-separated key in a fixed order: job, login organization, activity, line, part
     * and part organization. A blank MATLISTLINE is replaced by "0" on the record itself, so the
     * caller's model changes.
     */
    private String getParamKey(R5MATLPARTS planParts) {
        String paramKey = "JOBNUM=";
        paramKey = paramKey + planParts.PAR_WORKORDERNUM;
       
		paramKey = paramKey + "^ORGANIZATIONCODE=";
        paramKey = paramKey + loginOrg ;
        
		paramKey = paramKey + "^ACTIVITYCODE=";
        paramKey = paramKey + planParts.PAR_ACTIVITYID;
       
		paramKey = paramKey + "^MATERIALLISTPARTLINENUM=";
        if(GenericUtility.isStringBlank(planParts.MATLISTLINE)) {
            planParts.MATLISTLINE = "0";
        }
        paramKey = paramKey + planParts.MATLISTLINE;
        
		paramKey = paramKey + "^PARTCODE=";
        paramKey = paramKey + planParts.PAR_CODE;
        
		paramKey = paramKey + "^PARTID_ORGANIZATIONID_ORGANIZATIONCODE=";
        paramKey = paramKey + planParts.PAR_ORG;

        return paramKey;
    }
    
    private String getTableKey(R5MATLPARTS planParts, String MatlId, String matlrev) {
        String tableKey = "MLP_MATLIST=";
        tableKey = tableKey + MatlId;
       
		tableKey = tableKey + "^MLP_MATLREV=";
        tableKey = tableKey + matlrev;
       
		tableKey = tableKey + "^MLP_LINE=";
        tableKey = tableKey + planParts.MATLISTLINE;

        return tableKey;
    }

    /**
     * Finds the list holding this part and line for the job, then reads that row's DMLTYPE; it
     * returns true only when the value is 'A'. It returns false when either query finds no row.
     */
    private Boolean isDmlTypeA(R5MATLPARTS matlparts) {
        String dmlType = null;
        String sMatList = null;
        String sql;
		Boolean bChild = false;
       
		DBManager dbQuery = new DBManager();
        String sSQLGet = "Select a.ACT_MATLIST as MATLIST from r5activities a,r5matlparts m where m.mlp_part = "
				+ dbQuery.sqlSafe(matlparts.PAR_CODE) + " and m.mlp_matlist = a.act_matlist and m.mlp_line = "
				+ dbQuery.sqlSafe(matlparts.MATLISTLINE) + " and a.act_event = " + dbQuery.sqlSafe(matlparts.PAR_WORKORDERNUM);
        GridData execSQL = dbQuery.getData(sSQLGet);
       
	    if ( execSQL.fieldValues.size() != 0) {
    		sMatList= execSQL.getFieldAsString("MATLIST", 0);
            sql = "select DMLTYPE from R5MATLPARTS where MLP_MATLIST ='" + sMatList + "' and MLP_LINE=" + dbQuery.sqlSafe(matlparts.MATLISTLINE)
					+ " and MLP_PART=" + dbQuery.sqlSafe(matlparts.PAR_CODE);
            GridData gridData = dbQuery.getData(sql);
           if ( gridData.fieldValues.size() != 0) {
				dmlType= gridData.getFieldAsString("DMLTYPE", 0);
	       } if ( gridData.fieldValues.size() != 0) {
				dmlType= gridData.getFieldAsString("DMLTYPE", 0);
	       }
        }
        if ( !GenericUtility.isStringBlank(dmlType) && dmlType.equals("A")) {
            bChild = true;
        }
        return bChild;
    }
    /**
     * Same lookup as isDmlTypeA, but without checking that the first query returned a row before
     * reading MATLIST; only 'A' allows deletion.
     */
    private Boolean isDeleteDmlType(R5MATLPARTS planParts) {
        String dmlType = null;
        String sMatList = null;
        String sql;
        Boolean bChild = false;
        DBManager dbQuery = new DBManager();
        String sSQLGet = "Select a.ACT_MATLIST as MATLIST from r5activities a,r5matlparts m where m.mlp_part = "
				+ dbQuery.sqlSafe(planParts.PAR_CODE) + " and m.mlp_matlist = a.act_matlist and m.mlp_line = "
				+ dbQuery.sqlSafe(planParts.MATLISTLINE) + " and a.act_event = " + dbQuery.sqlSafe(planParts.PAR_WORKORDERNUM);
        GridData execSQL = dbQuery.getData(sSQLGet);
        sMatList= execSQL.getFieldAsString("MATLIST", 0);

        sql = "select DMLTYPE from R5MATLPARTS where MLP_MATLIST ='" + sMatList + "' and MLP_LINE=" + dbQuery.sqlSafe(planParts.MATLISTLINE)
				+ " and MLP_PART=" + dbQuery.sqlSafe(planParts.PAR_CODE);
        GridData gridData = dbQuery.getData(sql);
        if ( gridData.fieldValues.size() != 0) {
			dmlType= gridData.getFieldAsString("DMLTYPE", 0);
        }
        if( !GenericUtility.isStringBlank(dmlType) && dmlType.equals("A")) {
            bChild = true;
        }
        return bChild;
    }  
    /**
     * Copies every row of sMatListID into a list named "V--" plus one more than sMaxLineID; a
     * non-numeric sMaxLineID throws NumberFormatException.
     */
    private void getTempMatlID(String sMaxLineID, String sMatListID) {
        DBManager dbQuery = new DBManager();
        String sMatlID = "V--" + (Integer.parseInt(sMaxLineID) + 1);	
        String sInsDuplicateMatSQL = "insert into r5matlparts(MLP_MATLIST,MLP_MATLREV,MLP_LINE,MLP_OBTYPE,MLP_OBRTYPE,MLP_CODE,MLP_CODE_ORG,MLP_MANUFACTURER,MLP_MANUFACTPART,MLP_PART,MLP_PART_ORG,MLP_UOM,MLP_QTY,MLP_USERTAG,MLP_DIRECT) "
				+ "select '" + sMatlID + "',MLP_MATLREV,MLP_LINE,MLP_OBTYPE,MLP_OBRTYPE,MLP_CODE,MLP_CODE_ORG,MLP_MANUFACTURER,MLP_MANUFACTPART,MLP_PART,MLP_PART_ORG,MLP_UOM,MLP_QTY,MLP_USERTAG,MLP_DIRECT from r5matlparts where mlp_matlist='"
				+ sMatListID + "'";
        dbQuery.executeNonQuery(sInsDuplicateMatSQL);
    }
    /**
     * Returns four entries in this order: the GridData of the maximum "V--" suffix query, the
     * activity's list identifier, the maximum suffix as a string, and null.
     */
    ArrayList getMaxLineAndMatListValues(R5MATLPARTS currentRecord){	
        DBManager dbQuery = new DBManager();
       
        String sLineNoSQL = "SELECT INS_DESC as LINE_NUM FROM R5INSTALL WHERE INS_CODE='INCRLINO'";
        GridData LineSQLData = dbQuery.getData(sLineNoSQL);
       
	    String sLineInc = LineSQLData.getFieldAsString("LINE_NUM",0);
        String sSQLSelMaxID = "select MAX(CAST((substr(MLP_MATLIST,4,20)) as integer)) as MAX_LINE from R5MATLPARTS WHERE  MLP_MATLIST LIKE 'V--%'";
        GridData currMaxLineData = dbQuery.getData(sSQLSelMaxID);
       
	    String sMaxLineID = currMaxLineData.getFieldAsString("MAX_LINE",0);
		String sSQLSelMatListID = "select cast(ACT_MATLIST as varchar(20)) as MAX_MAT_LIST from R5ACTIVITIES where ACT_EVENT=" + dbQuery.sqlSafe(currentRecord.PAR_WORKORDERNUM) + " and ACT_ACT=" + dbQuery.sqlSafe(currentRecord.PAR_ACTIVITYID);
        GridData currMaxListData = dbQuery.getData(sSQLSelMatListID);
        String sMatListID = currMaxListData.getFieldAsString("MAX_MAT_LIST", 0);

		ArrayList data = new ArrayList();
		data.add(currMaxLineData);
		data.add(sMatListID);
		data.add(sMaxLineID);
		data.add( null);
		return data;
	}
	
	@Override
	public String getParamAndValuesKey(Object model) {
		// The key comes from getParamKey, so a blank MATLISTLINE on the model is set to "0" here
		// too.
		return getParamKey((R5MATLPARTS)model);
	}
	@Override
	public String getTableParamAndValuesKey(Object model) {
		// The list identifier is read from the activity's current database row, not from the
		// model, so the key follows any copy made by addParts or updateParts.
		String sMatlID = getMaterialListID((R5MATLPARTS)model);
        return getTableKey((R5MATLPARTS)model, sMatlID, "0");
	}
	
	@Override
	public QueryParameters getWebQueryParameters(Object model){
		R5MATLPARTS record = (R5MATLPARTS)model;
		// Holds the same six fields as getParamKey, with the organization taken from the login
		// session.
		QueryParameters params = new QueryParameters();
		params.addField("JOBNUM", record.PAR_WORKORDERNUM);
		params.addField("ORGANIZATIONCODE", loginOrg);
		params.addField("ACTIVITYCODE", record.PAR_ACTIVITYID);
		params.addField("PARTCODE",record.PAR_CODE);
		params.addField("PARTID_ORGANIZATIONID_ORGANIZATIONCODE",record.PAR_ORG);
		params.addField("MATERIALLISTPARTLINENUM",record.MATLISTLINE);

		return params;
	}
}
