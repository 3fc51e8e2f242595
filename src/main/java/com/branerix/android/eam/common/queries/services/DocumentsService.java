/*
 * Serves document records for R5DOCUMENTS from the local database. runRequest dispatches first on
 * request name, then on request type. The supported requests are a department-security lookup,
 * listing documents by code or by owning entity, adding a document (with permission checks for
 * "Report" documents), and deleting only rows whose DMLTYPE is "A". Adds and deletes keep the
 * change queue in step through updateQueue and deleteQueue, keyed by the caret-separated table key
 * from getTableKey. The login org and user tag are read from session data once at construction,
 * and the two key getters expose the same keys that DataRollBackService stores with its snapshots.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.service.FilterParameters;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentsService extends BaseService {
	
	/**
	 * Login organisation, used as ORGVALUE in every parameter key.
	 */
	private String loginOrg;
	/**
	 * Numeric user tag written into DOC_USERTAG on insert.
	 */
	private Integer userTag;
	
	
	public DocumentsService()
	{
		this.loginOrg = GenericUtility.getSessionData().getLogInUser().getLoginOrg();
		// Integer.parseInt throws NumberFormatException when the session's user tag is not
		// numeric, so construction fails in that case.
		this.userTag = Integer.parseInt(GenericUtility.getSessionData().getLogInUser().getUserTag());
	}

	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs)
	{
	
		
		// The first filter parameter supplies the user and the second the department; fewer than
		// two filter parameters throws IndexOutOfBoundsException. The result is a list holding one
		// GridData.
		if (queryArgs.requestName.equals("BCDEPTSEC")){
			
			R5DOCUMENTS model = (R5DOCUMENTS) queryArgs.model;
			ArrayList arr = new ArrayList();
			QueryParameters params = queryArgs.parameters;
			
			FilterParameters param1 = params.getFilterParameters().get(0);
			FilterParameters param2 = params.getFilterParameters().get(1);
			
			GridData grd = getDepartmentSecurity(param1.value, param2.value);	
			arr.add(grd);
			return arr;
		}
		else if (queryArgs.requestName.equals("AddDocumentAssociation")){
			// This request name returns null without doing anything.
			return null;
		}
		else if(queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel
				|| queryArgs.requestName.equals("GetDocumentAssociation") || queryArgs.requestName.equals("GetEquipmentDocumentAssociation") ){
			
			// GetModel and both association requests share getDocuments, which picks the query
			// from the DOCCODE or RENTITY/CODEVALUE fields.
			ArrayList arr = new ArrayList();
			QueryParameters params = queryArgs.parameters;
			arr = getDocuments(params);
			return arr;

		}
		else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd){
        	
            R5DOCUMENTS documents = (R5DOCUMENTS) queryArgs.model;
            
            ArrayList result = new ArrayList(); 
            HashMap<String, Object> item = new HashMap<String, Object>();
            ServiceError error = null;
            boolean succeeded = false;
            
            // Only documents whose DOCREPORT is "Report" go through the permission checks; all
            // others are added directly.
            if (!GenericUtility.isStringBlank(documents.DOCREPORT) && documents.DOCREPORT.equals("Report"))
    			error = checkSecurityPermissions(documents);
    		
    		//If we have no error, then try to add the Document
    		if (error == null)
    			succeeded = addDocument(documents);        		
        		
        	// On a permission failure the result is an empty list, and the reason is left in the
        	// inherited error field by checkSecurityPermissions.
        	if (succeeded) {
        		// DOC_CODE here is the generated code that addDocument wrote back into the model.
        		item.put("DOC_CODE", documents.DOC_CODE);
        		item.put("DOC_DESC", documents.DOC_DESC);
        		
        		result.add(item);
        	}
        
        	return result;
        }
		else if(queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete){
			
			R5DOCUMENTS documents = (R5DOCUMENTS) queryArgs.model;
			ArrayList result = new ArrayList(); 
            HashMap<String, Object> item = new HashMap<String, Object>();
        	
        	// Only rows still marked "A" can be deleted; any other DMLTYPE, or a missing row, sets
        	// the error and returns null instead of a list.
        	if(isDeleteDmlType(documents))
        	{
        		if(deleteDocument(documents)){
            		item.put("DOC_CODE", documents.DOC_CODE);
		            result.add(item);
		        }
        	}
        	else{
				this.error = new ServiceError();
				error.setFault(GenericUtility.getString("Cannot delete this Document. This Document has already been synchronized."));
				return null;
        	}
			return result;
		}
		return null;
	}

	private Boolean deleteDocument(R5DOCUMENTS documents) {
		
		DBManager dbQuery = new DBManager();																			    			
    	String sql = "Delete from R5DOCUMENTS where DOC_CODE =" + dbQuery.sqlSafe(documents.DOC_CODE) + " ";
    	dbQuery.executeNonQuery(sql);    		    
        String entityCode = documents.DOC_ENTITYCODE;
        // Object documents are stored with "code#org" as their entity code, so the key is built
        // with that suffix and then restored. For example, "PUMP1" with org "ORG1" becomes
        // "PUMP1#ORG1" for the key, and the caller's object keeps "PUMP1".
        if ("OBJ".equals(documents.DOC_RENTITY) && entityCode != null && entityCode.indexOf("#") < 0)
        	documents.DOC_ENTITYCODE = entityCode + "#" + documents.DOC_OBJECT_ORG;
        String tableKey = getTableKey(documents);
        documents.DOC_ENTITYCODE = entityCode;
        // Error-log rows whose ERL_TABLEKEY matches this table key through LIKE are removed
        // together with the document's queue entry.
        sql = "Delete  from R5ErrorLog WHERE ERL_TABLEKEY like " + dbQuery.sqlSafe(tableKey);
        dbQuery.executeNonQuery(sql);
        this.deleteQueue("R5DOCUMENTS", tableKey); 
		// Always reports success once the statements have run.
		return true;
	}

	/**
	 * Returns false when no row matches DOC_CODE.
	 */
	private Boolean isDeleteDmlType(R5DOCUMENTS docs)
	{
		Boolean retval=false;
		String dmlType=null;
		
		DBManager dbQuery = new DBManager();
    	// Only the first matching row's DMLTYPE is examined.
    	String sql = "SELECT DMLTYPE from R5DOCUMENTS where DOC_CODE="+ dbQuery.sqlSafe(docs.DOC_CODE);
    	GridData gridDatanew = dbQuery.getData(sql);
    	if (gridDatanew.fieldValues.size() != 0){
    		dmlType = gridDatanew.getFieldAsString("DMLTYPE", 0);
    	}
    	
    	if("A".equals(dmlType)){
    		retval = true;
    	}
    	else{
    		retval=false;
    	}
    		
    return retval;
		
	}
	
	/**
	 * Reads four fields from params and looks up a matching row, then queues an add keyed from a
	 * new, empty R5DOCUMENTS, returning true on every path.
	 */
	private Boolean addDocumentAssociation(QueryParameters params) {
		
		R5DOCUMENTS documents = new R5DOCUMENTS();
		GridData getData=null;
		
		String docType = (String)params.getFields().get("DOC_TYPE");
		String docCode =(String)params.getFields().get("DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT");
		String docREntity = (String)params.getFields().get("DOC_RENTITY");
		String docEntityCode = (String)params.getFields().get("DOCUMENTENTITY_DOCUMENTENTITYID_CODE");
		
		DBManager dbQuery = new DBManager();
    	String sql = "SELECT * from r5documents where DOC_CODE="+ dbQuery.sqlSafe(docCode) +" and DOC_TYPE="+ dbQuery.sqlSafe(docType) +" and DOC_RENTITY="+ dbQuery.sqlSafe(docREntity) + " and DOC_ENTITYCODE="+ dbQuery.sqlSafe(docEntityCode);
    	getData = dbQuery.getData(sql);
    	if(getData.fieldValues.size()!=0) {
    	}
    	
    	this.updateQueue("R5DOCUMENTS", getTableKey(documents), DMLType.DMLTypeAdd, getParamKey(documents));
    	return true;
	}
	
	/**
	 * The checks run in order, and the first failure returns a ServiceError that is also stored in
	 * the inherited error field. They are department security "+", JTA_UPDATE "false",
	 * work-request security, and then completed status; null means all of them passed.
	 */
	ServiceError checkSecurityPermissions(R5DOCUMENTS documents){
		
		BaseSecurityService baseSec = new BaseSecurityService(documents.DOC_ENTITYCODE);
		if (baseSec.getDeptSecurity().equals("+"))
		{
			error = new ServiceError();
			error.setFault(GenericUtility.getString("Permission to save this record denied due to insufficient department security rights."));
			///deny department security rights
			return error;
		}
		
		if ((((String)baseSec.getJAUTHSecurity().get("JTA_UPDATE")).equals("false"))){
			error = new ServiceError();
			error.setFault(GenericUtility.getString("Work Order authorization denied for work order."));
			///deny work order update access
			return error;
		}
		
		if(baseSec.getWorkRequestSecurity())
		{
			error = new ServiceError();
			error.setFault(GenericUtility.getString("The current status of this work order does not allow additions or modifications to this page."));
			return error; ///deny wrong status
		}
		
		if (baseSec.getIsCompletedSecurity())
		{
			error = new ServiceError();
			error.setFault(GenericUtility.getString("The current status of this work order does not allow additions or modifications to this page."));
			return error; ///deny work order completed
		}
		return null;
		
	}

	/**
	 * A non-blank DOCCODE selects a single document; otherwise RENTITY and CODEVALUE select every
	 * document attached to that entity.
	 */
	private ArrayList getDocuments(QueryParameters paramsData) {
		
		ArrayList arr = new ArrayList();String rEntity = null;GridData gridData = null;String entityCode = null;String doccode;
		DBManager dbQuery = new DBManager();
		doccode = (String)paramsData.getFields().get("DOCCODE");
		String sql = "";
		if (!GenericUtility.isStringBlank(doccode))
			sql = "SELECT DOC_CODE,DOC_DESC,DOC_FILENAME, DOC_FILETYPE, DOC_RENTITY, DOC_FILEUPDATED, DOC_FILESIZE, DOC_TYPE, DOC_ENTITYCODE, DOC_OBJECT, DOC_OBJECT_ORG, DOC_TYPE, DOC_ORG,DMLTYPE from R5DOCUMENTS where DOC_CODE = " + dbQuery.sqlSafe(doccode) + " ";
		else{
		
			
			rEntity = (String)paramsData.getFields().get("RENTITY");
			entityCode = (String)paramsData.getFields().get("CODEVALUE");

			// Object entities are stored as "code#org", so CODEVALUE "PUMP1" with ORGVALUE "ORG1"
			// is queried as "PUMP1#ORG1".
			if (rEntity.equals("OBJ"))
				entityCode = entityCode + "#" + (String)paramsData.getFields().get("ORGVALUE");
			sql = "SELECT DOC_CODE,DOC_DESC,DOC_FILENAME, DOC_FILETYPE, DOC_RENTITY, DOC_FILEUPDATED, DOC_FILESIZE, DOC_TYPE, DOC_ENTITYCODE, DOC_OBJECT, DOC_OBJECT_ORG, DOC_TYPE, DOC_ORG,DMLTYPE from R5DOCUMENTS where DOC_ENTITYCODE=" + dbQuery.sqlSafe(entityCode);
		}
        gridData = dbQuery.getData(sql);
        if (gridData.fieldValues.size() != 0)
        {	
			for (int i = 0; i < gridData.fieldValues.size(); i++) {
				R5DOCUMENTS documents = new R5DOCUMENTS();
				documents.DOC_CODE = gridData.getFieldAsString("DOC_CODE",i);
				documents.DOC_DESC = gridData.getFieldAsString("DOC_DESC",i);
				documents.DOC_FILENAME = gridData.getFieldAsString("DOC_FILENAME",i);
				documents.DOC_FILETYPE = gridData.getFieldAsString("DOC_FILETYPE",i);
				documents.DOC_FILEUPDATED = gridData.getFieldAsDate("DOC_FILEUPDATED",i);
				documents.DOC_FILESIZE = gridData.getFieldAsNumber("DOC_FILESIZE",i);
				documents.DOC_TYPE = gridData.getFieldAsString("DOC_TYPE",i);
				documents.DOC_RENTITY = gridData.getFieldAsString("DOC_RENTITY",i);
				documents.DOC_OBJECT = gridData.getFieldAsString("DOC_OBJECT",i);
				documents.DOC_OBJECT_ORG = gridData.getFieldAsString("DOC_OBJECT_ORG",i);
				documents.DOC_TYPE = gridData.getFieldAsString("DOC_TYPE",i);
				documents.DOC_ORG = gridData.getFieldAsString("DOC_ORG",i);
				documents.DOC_ENTITYCODE = gridData.getFieldAsString("DOC_ENTITYCODE",i);
				documents.DMLType = gridData.getFieldAsString("DMLTYPE",i);				
				// Strips the "#org" suffix back to the bare code; this assumes the stored code
				// contains "#", as addDocument writes it, because otherwise substring receives -1
				// and throws.
				if (documents.DOC_RENTITY.equals("OBJ")) {
					documents.DOC_ENTITYCODE = documents.DOC_ENTITYCODE.substring(0, documents.DOC_ENTITYCODE.indexOf("#"));				
				}
				// Points at a file of the same name in the app cache directory; whether that file
				// exists is not checked here.
				documents.DOCFILEPATH = GenericUtility.getApplicationContext().getCacheDir().getPath() + "/" + documents.DOC_FILENAME;
				arr.add(documents);
			}
        }
		return arr;
	}

	/**
	 * Returns the DSE_READONLY rows for the user and department pair, which may be empty.
	 */
	private GridData getDepartmentSecurity(String deptUser, String docDept)
	{
		DBManager dbQuery = new DBManager();
	    String sql = "SELECT DSE_READONLY from R5DEPARTMENTSECURITY where DSE_MRC=" + dbQuery.sqlSafe(docDept) + " and DSE_USER=" + dbQuery.sqlSafe(deptUser);
	    GridData execSQL = dbQuery.getData(sql); 
	    if (execSQL.fieldValues.size() != 0) {
	    	}													
		return execSQL;
	
	}
	
	/**
	 * Mutates the passed model by setting the generated DOC_CODE and, for OBJ entities, appending
	 * "#" plus DOC_OBJECT_ORG. The row is inserted with DMLTYPE "A", which later makes it
	 * deletable through runRequest, and an add is queued under the new table key.
	 */
	private Boolean addDocument(R5DOCUMENTS documents)
	{
		String sDocCode = null;
		sDocCode = this.generateTempDocCode();
		documents.DOC_CODE = sDocCode;
		
		if (documents.DOC_RENTITY.equals("OBJ"))
		{
			documents.DOC_ENTITYCODE = documents.DOC_ENTITYCODE + "#";
			documents.DOC_ENTITYCODE = documents.DOC_ENTITYCODE + documents.DOC_OBJECT_ORG;
		}
		
		DBManager dbQuery = new DBManager();
		String sql = "insert into r5documents(DOC_CODE, DOC_DESC, DOC_FILENAME, DOC_FILETYPE, DOC_FILESIZE, DOC_TYPE, DOC_RENTITY, DOC_USERTAG, DOC_ENTITYCODE, DOC_OBJECT, DOC_OBJECT_ORG, DOC_ORG, DMLTYPE) values ("+ dbQuery.sqlSafe(sDocCode) +", "+ dbQuery.sqlSafe(documents.DOC_DESC) +", "+ dbQuery.sqlSafe(documents.DOC_FILENAME) +", "+ dbQuery.sqlSafe(documents.DOC_FILETYPE) + ", "+ dbQuery.sqlSafe(documents.DOC_FILESIZE) + ", "+ dbQuery.sqlSafe(documents.DOC_TYPE) + ", "+ dbQuery.sqlSafe(documents.DOC_RENTITY) +"," + this.userTag + ","+ dbQuery.sqlSafe(documents.DOC_ENTITYCODE) +", "+ dbQuery.sqlSafe(documents.DOC_OBJECT) +","+ dbQuery.sqlSafe(documents.DOC_OBJECT_ORG) +","+ dbQuery.sqlSafe(documents.DOC_ORG) +",'A')";
		dbQuery.executeNonQuery(sql);    		
        updateQueue("R5DOCUMENTS", getTableKey(documents), DMLType.DMLTypeAdd, getParamKey(documents));    		
		return true;
	}
	
	/**
	 * Builds the next code from the highest existing "DOC" code whose DMLTYPE is not "N", padded
	 * to four digits.
	 */
	private String generateTempDocCode()
	{
		String sReturnCode = "DOC",sql="",sVal="",docValue="";int docID=0;
		
		DBManager dbQuery = new DBManager();
		sql = "SELECT MAX(DOC_CODE) as DOCCODE FROM R5DOCUMENTS where DOC_CODE like 'DOC%' and DMLTYPE <> 'N'";
		GridData execSQL = dbQuery.getData(sql);
	    String docIDString="";
	    	    
		if (execSQL.fieldValues.size() > 0)
		{
			// MAX over no rows yields null, which becomes "" and then ID 1, giving "DOC0001".
			sVal = execSQL.getFieldAsString("DOCCODE", 0);
		    if(sVal == null)
		    	sVal = "";
			docValue = sVal.replace("DOC", "");
			if(GenericUtility.isStringBlank(docValue))
				docID = 1;
			else
				docID = Integer.parseInt(docValue) + 1;
			
			if (docID < 1000)
			{
				if (docID < 100)
				{
					if (docID < 10)
					{
						docIDString = "000" + Integer.toString(docID);
					}
					else
					{
						docIDString = "00" + Integer.toString(docID);
					}
				}
				else
				{
					docIDString = "0" + Integer.toString(docID);
				}
			}
			else
			{
				// IDs of 1000 and above are not padded; for example, 10000 gives "DOC10000".
				docIDString = Integer.toString(docID);
			}
		}
		
		return sReturnCode + docIDString;
	}

	/**
	 * Produces for example
	 * "DOC_RENTITY=OBJ^DOC_ENTITYCODE=PUMP1#ORG1^DOC_ORG=ORG1^DOC_CODE=DOC0001", with "null" for
	 * any unset field.
	 */
	private String getTableKey(R5DOCUMENTS documents){
		
		String tableKey = "DOC_RENTITY=";
		tableKey = tableKey + documents.DOC_RENTITY;
		tableKey = tableKey + "^DOC_ENTITYCODE=";
		tableKey = tableKey + documents.DOC_ENTITYCODE;
		tableKey = tableKey + "^DOC_ORG=";
		tableKey = tableKey + documents.DOC_ORG;
		tableKey = tableKey + "^DOC_CODE=";
		tableKey = tableKey + documents.DOC_CODE;
		return tableKey;
		
	}
	
	private String getParamKey(R5DOCUMENTS documents){
		
		// RENTITY is written twice, once as PREFIX, and ORGVALUE uses the login org rather than
		// the document's org.
		String paramKey = "RENTITY=";
		paramKey = paramKey + documents.DOC_RENTITY;
		paramKey = paramKey + "^PREFIX=";
		paramKey = paramKey + documents.DOC_RENTITY;
		paramKey = paramKey + "^CODEVALUE=";
		paramKey = paramKey + documents.DOC_ENTITYCODE;
		paramKey = paramKey + "^ORGVALUE=";
		paramKey = paramKey + this.loginOrg;
		paramKey = paramKey + "^DOCCODE=";
		paramKey = paramKey + documents.DOC_CODE;
		return paramKey;
	
	}

	/**
	 * Documents provide no web query parameters; callers receive null.
	 */
	@Override
	public QueryParameters getWebQueryParameters(Object model) {
		return null;
	}

	@Override
	public String getParamAndValuesKey(Object model) {
		return getParamKey((R5DOCUMENTS) model);
	}

	@Override
	public String getTableParamAndValuesKey(Object model) {
		return getTableKey((R5DOCUMENTS) model);
	}
	

}
