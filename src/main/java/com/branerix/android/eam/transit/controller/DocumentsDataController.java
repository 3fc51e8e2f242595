package com.branerix.android.eam.transit.controller;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.FileDownloadService;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The controller class responsible for fetching documents and associating documents with EOE's. 
 */
@SuppressLint("DefaultLocale")
public class DocumentsDataController extends EAMBaseController 
								implements QueryEventHandler, FileDownloadService.FileDownloadEventHandler {

	/**
	 * The r5 document object.
	 */
	public R5DOCUMENTS mRecordValue = null;
	
	/**
	 * The position of the listview that was tapped for the document detail.
	 */
	int position;

	/**
	 * The work order data fetched when associating WO's with documents.
	 */
	HashMap<String, Object> workOrderData;

	/**
	 * The notification types for observer.
	 */
	public enum NotificationType {
		AddDocument, AddDocumentAssociation, GetDocuments, GetWorkOrder,
		GetEquipment, GetFileDocument, Failure, ShowMsg, ShowDescFieldError,
		ShowWebViewError , ShowInstallParam, DeleteDocumentFailed , DeleteDocumentSuccessful
	};

	private static final String DOC_RENTITY = "DOC_RENTITY";
	private static final String DOC_TYPE = "DOC_TYPE";
	private HashMap<String, Object> docsData;
	public String codeNumber, entity, equipNum, equipDepart, equipOrg, mWONum;
	public String newDocDesc, newDocCode;
	private int responseCount;
	public Boolean displayMsg = false;

	/**
	 * Controller used to fetch the work order; it reports back to this controller.
	 */
	private WODataController woDataController = new WODataController();

	/**
	 * Whether department security makes the documents read-only.
	 */
	private Boolean mbDepartmentSecurityReadOnly = false;

	/**
	 * Whether JT authorization makes the documents read-only.
	 */
	private Boolean mbJTAuthReadOnly = true; /*For ND users*/

	/**
	 * If it is from completed work order, set this flag = true.
	 * If it is from active work order, set this flag = false.
	 */
	private Boolean mbIsCompleted = false;

	/**
	 * Whether the documents belong to a work request. Default is false.
	 */
	private Boolean mbIsWorkRequest = false;

	/*
	 * @see
	 * com.branerix.android.eam.transit.controller.EAMBaseController#getRecordData()
	 */
	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	/**
	 * The default constructor for DocumentsDataController.
	 */
	public DocumentsDataController() {
		woDataController.observer = this;
		if (mRecordValue == null)
		mRecordValue = new R5DOCUMENTS();
	}

	/**
	 * Uploads the document record using the query object.
	 */
	public void addDocument() {
		Query query;
		query = new Query();
		query.delegate = this;


		// The entity code and entity type set here are read back by addDocumentAssociation once
		// the upload completes, so they must be set before the model is queued.
		mRecordValue.DOC_ENTITYCODE = this.codeNumber;
		mRecordValue.DOC_RENTITY = this.entity;
		// DOC_CODE is left empty here and filled from the response to the save, in
		// QueryOnComplete.
		mRecordValue.DOC_CODE = "";

		// For equipment objects use the org from the equipment.
		if (equipNum != null) {
			mRecordValue.DOC_OBJECT_ORG = equipOrg;
		}
		// DOC_TYPE will be set to the constant value U for E5
		mRecordValue.DOC_TYPE = "U";
		// getCommonOrg reads DOC_RENTITY, so it must run after DOC_RENTITY is assigned above.
		mRecordValue.DOC_ORG = this.getCommonOrg();
		// A blank org from getCommonOrg is replaced with "*" so DOC_ORG is never stored empty.
		if(GenericUtility.isStringBlank(mRecordValue.DOC_ORG)){
			mRecordValue.DOC_ORG = "*";
		}

		// The save result comes back through QueryOnComplete with entityName "R5DOCUMENTS", which
		// drives the upload and the association.
		query.addModel(mRecordValue);
	}

	/**
	 * Uploads the provided document record using the query object.
	 * @see DocumentsDataController#updateDocument2
	 */
	public void updateDocument() {
		Query query;

		query = new Query();
		query.delegate = this;
		query.addModel(mRecordValue);
	}

	/**
	 * Uploads the provided document record in connected mode.
	 * @see DocumentsDataController#updateDocument
	 */
	public void updateDocument2() {
		Query query;

		query = new Query();
		// Unlike updateDocument, this forces connected mode whatever Flags.CONNECTIONMODE is.
		query.connectionMode = ConnectionMode.ConnectedMode;
		query.delegate = this;
		query.addModel(mRecordValue);
	}

	/**
	 * Deletes the provided document record using the query object.
	 */
	public void deleteDocument() {
		Query query;

		query = new Query();
		query.delegate = this;
		// The reply arrives as QueryRequestTypeDelete, and a blank DOC_CODE in it is reported as a
		// failed delete.
		query.removeModel(mRecordValue);
	}

	/**
	 * Associates document with the selected EOE.
	 * 
	 * @param connectionMode The connectivity mode in which the query will be executed.
	 */
	private void addDocumentAssociation(ConnectionMode connectionMode) {

		Query query;

		query = new Query();
		query.connectionMode = connectionMode;
		QueryParameters parameters = new QueryParameters();
		parameters.addField(DOC_TYPE, "U");
		parameters.addField("DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT", mRecordValue.DOC_CODE);
		parameters.addField(DOC_RENTITY, mRecordValue.DOC_RENTITY);

		// Build the entity code of the association; for equipment it is
		// composed of the code and the org.
		if (mRecordValue.DOC_RENTITY.equals("OBJ")) {
			// In disconnected mode the composite key is stored in the local DB.
			String primaryKey = mRecordValue.DOC_ENTITYCODE + "#" + mRecordValue.DOC_OBJECT_ORG;
			// In disconnected mode the record itself keeps the composite key, so later local
			// lookups find it by code and org together. For example "PUMP1" in org "ORG1" becomes
			// "PUMP1#ORG1".
			if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
				mRecordValue.DOC_ENTITYCODE = primaryKey;
			}
			// The server always receives the composite key, whatever the mode.
			parameters.addField("DOCUMENTENTITY_DOCUMENTENTITYID_CODE", primaryKey);
		} else if (mRecordValue.DOC_RENTITY.equals("EVNT")) {
			if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode){
				mRecordValue.DOC_ENTITYCODE = mRecordValue.DOC_ENTITYCODE;
			}
			// An entity type other than OBJ or EVNT sends no entity code parameter. A null
			// DOC_RENTITY throws at the equals call above.
			parameters.addField("DOCUMENTENTITY_DOCUMENTENTITYID_CODE", mRecordValue.DOC_ENTITYCODE);
		}

		query.delegate = this;
		// The reply is matched in QueryOnComplete by entityName "AddDocumentAssociation".
		query.runRequest("AddDocumentAssociation", parameters);
	}

	/**
	 * Retrieves the approved documents associated with the specified EOE.
	 */
	public void getDocuments() {
		Query query;

		query = new Query();

		QueryParameters parameters = new QueryParameters();
		parameters.addField("RENTITY", entity);
		// The prefix is fixed at "EVT" whatever the entity, and the org is the session user's
		// login org, not the equipment org.
		parameters.addField("PREFIX", "EVT");
		parameters.addField("CODEVALUE", codeNumber);
		parameters.addField("ORGVALUE", GenericUtility.getSessionUser().getLoginOrg());

		query.delegate = this;
		query.getModel("R5DOCUMENTS", parameters);
	}

	/**
	 * Retrieves the approved documents associated with the equipment from work order.
	 */
	public void getEquipmentDocument() {
		Query query;

		query = new Query();

		QueryParameters parameters = new QueryParameters();
		parameters.addField("RENTITY", entity);
		parameters.addField("PREFIX", "OBJ");
		parameters.addField("CODEVALUE", equipNum);
		parameters.addField("ORGVALUE", equipOrg);

		query.delegate = this;
		// The result arrives with entityName "GetEquipmentDocumentAssociation" and is reported as
		// GetDocuments.
		query.runRequest("GetEquipmentDocumentAssociation", parameters);

	}

	/**
	 * Retrieves the department security of the session user for the equipment department.
	 */
	private void getEquipment() {
		Query query;

		query = new Query();

		QueryParameters parameters = new QueryParameters();
		parameters.addFilter("DSE_USER", 
				GenericUtility.getSessionUser().getId(),
				QueryParameterOperatorType.QueryParameterOperatorEqual,
				FilterJoinerType.FilterJoinerAnd, false, false, 1);
		parameters.addFilter("DSE_MRC", equipDepart,
				QueryParameterOperatorType.QueryParameterOperatorEqual,
				FilterJoinerType.FilterJoinerAnd, false, false, 2);
		query.delegate = this;
		// The result is handled in QueryOnComplete under entityName "BCDEPTSEC", which sets
		// mbDepartmentSecurityReadOnly.
		query.getGrid("BCDEPTSEC", "BCDEPTSEC",
				GridQueryType.GridQueryTypeList, 1, 0, parameters, null);
	}

	/**
	 * Fetches the work order record.
	 */
	private void getWorkOrder() {
		// This flag is set before the call so WODataController reports the result back to this
		// observer.
		woDataController.docsWOGetCalled = true;
		woDataController.getWorkOrder(codeNumber);
	}

	/**
	 * Uploads the content of the given file to the E5 server.
	 *
	 * @param fileName The path of the file to upload.
	 */
	private void uploadDocument(String fileName){

		Query query;

		query = new Query();
		query.delegate = this;
		query.connectionMode = ConnectionMode.ConnectedMode;
		
		File file = new File(fileName);
		try {

			// A missing file uploads nothing, so no association is made and no notification is
			// sent.
			if(file.exists()){
				byte[] buffer = null;
				buffer = getBytesFromFile(file);
				query.uploadDocument(mRecordValue.DOC_FILENAME, buffer);
			}
		} catch (IOException e) {
			// A read failure is rethrown unchecked, because QueryOnComplete, which calls this,
			// declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gives the byte[] to the passed file.
	 *
	 * @param file The file to be converted to byte[].
	 * @return The resultant "bytes[]".
	 * @throws IOException If the file could not be read completely.
	 */
	private byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than asked for, so the loop continues until the buffer is
		// full or end of stream is reached (-1).
		while (offset < bytes.length
			   && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
								  + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	/**
	 * Fetches the file content of the passed document name.
	 *
	 * @param strDocument
	 *            The name of the document to be fetched from the server.
	 */
	public void getFileDocument(String strDocument) {
		FileDownloadService.getDocument(strDocument,this);
	}

	/* (non-Javadoc)
	 * @see com.branerix.android.eam.common.service.FileDownloadService.FileDownloadEventHandler#fileDownloadOnComplete(java.lang.String, java.lang.String)
	 */
	@Override
	public void fileDownloadOnComplete(String fileName, String errorMessage) {
		// Either key may be missing. A blank name and a blank error give the observer an empty
		// map.
		HashMap<String, Object> responseData = new HashMap<String, Object>();
		
		//Store the file name in the response data if there is one.
		if (!GenericUtility.isStringBlank(fileName)) {
			responseData.put("data", fileName);
		}
		
		//Store the error message in the response data if there is one.
		if (!GenericUtility.isStringBlank(errorMessage)) {
			responseData.put("error", errorMessage);
		}
		notify(responseData, NotificationType.GetFileDocument);
	}
	
	
	
	/**
	 * Generate R5DOCUMENTS object from the given document information.
	 * 
	 * @param strDocCode
	 *            Document Code
	 * @param strDocDesc
	 *            Document Description
	 * @param strFileName
	 *            Document file name
	 * @param strDocType
	 *            Document Type
	 * @param strDocFileType
	 *            Document file type
	 * @return R5DOCUMENTS object
	 */
	private R5DOCUMENTS getR5Document(String strDocCode, String strDocDesc,
			String strFileName, String strDocType, String strDocFileType) {

		R5DOCUMENTS r5DocumentObject = new R5DOCUMENTS();
		r5DocumentObject.DOC_CODE = strDocCode;
		r5DocumentObject.DOC_DESC = strDocDesc;
		r5DocumentObject.DOC_FILENAME = strFileName;
		r5DocumentObject.DOC_TYPE = strDocType;
		r5DocumentObject.DOC_FILETYPE = strDocFileType;

		return r5DocumentObject;
	}

	/**
	 * This method handles responses from the Query object.
	 * Different queries are identified with 'response.requestType' or
	 * 'response.entityName', based on response different actions will be taken:
	 * 1) When responseType is Failure show fault message.
	 * 2) When responseType is Success:
	 * - When retrieving the document list, notify the observer with it.
	 * - When a document was added, upload its file and make the
	 * DocumentAssociation insert call.
	 * - Refresh view after a delete.
	 */
	@Override
	public void QueryOnComplete(QueryResponse response){
		if(response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			// Add a new Document
			if(response.requestType == QueryRequestType.QueryRequestTypeUploadDocument){
				// This runs after a connected save and its file upload, so mRecordValue already
				// holds the new DOC_CODE.
				this.addDocumentAssociation(response.connectionMode);
			}
			else if(response.requestType==QueryRequestType.QueryRequestTypeDelete) {
				// This assumes the delete reply holds at least one row. An empty list throws.
				HashMap<String, Object> dicData = (HashMap<String, Object>) response.data.get(0);
				this.mRecordValue.DOC_CODE = (String)dicData.get("DOC_CODE");
				newDocCode = mRecordValue.DOC_CODE;

				if (GenericUtility.isStringBlank(newDocCode)) {
					notify(dicData, NotificationType.DeleteDocumentFailed);
				} else {
					notify(dicData, NotificationType.DeleteDocumentSuccessful);
				}
				refreshRecordView();
			}
			else if (response.requestType==QueryRequestType.QueryRequestTypeGetModel) {
					ArrayList<Object> arrl = response.data;
					HashMap<String, Object> dicData = new HashMap<String, Object>();
					dicData.put("data", arrl);
					this.docsData = dicData;
					this.notify(dicData, NotificationType.GetDocuments);
			} 
			else if(response.entityName.equals("GetEquipmentDocumentAssociation")) {
				ArrayList<Object> arrl = response.data;
				HashMap<String, Object> dicData = new HashMap<String, Object>();
				
				// In connected mode the rows are raw maps and are turned into R5DOCUMENTS. In
				// disconnected mode they are passed on as they are.
				if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
					ArrayList<Object> arrlDocument = new ArrayList<Object>();
					for(int i=0; i<arrl.size(); i++)
					{
						HashMap<String, Object> dic = (HashMap<String, Object>)arrl.get(i);
						String strDocCode = (String) dic.get("DOC_CODE");
						String strDocDesc = (String) dic.get("DOC_DESC");
						String strDocFileName = (String) dic.get("DOC_FILENAME");
						String strDocType = (String) dic.get("DOC_TYPE");
						String strDocFileType = (String) dic.get("DOC_FILETYPE");
						R5DOCUMENTS doc = this.getR5Document(strDocCode, strDocDesc, strDocFileName, strDocType, strDocFileType);
						arrlDocument.add(doc);
					}
					dicData.put("data", arrlDocument);
				} else if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
					dicData.put("data", arrl);
				}
				this.docsData = dicData;
				this.notify(dicData, NotificationType.GetDocuments);
			}
			else if (response.entityName.equals("AddDocumentAssociation")) {
				this.notify(null, NotificationType.AddDocumentAssociation);
			} 
			// After a document record was saved, the new DOC values are taken
			// from "response.data". In connected mode the file is uploaded next,
			// which in turn triggers the association call.
			else if( response.entityName.equals("R5DOCUMENTS")){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> dicData = (HashMap<String, Object>) response.data.get(0);
				this.mRecordValue.DOC_CODE = (String)dicData.get("DOC_CODE");
				newDocCode = mRecordValue.DOC_CODE;
				newDocDesc = (String)dicData.get("DOC_DESC");

				if (response.connectionMode == ConnectionMode.ConnectedMode) {
					// The upload reply (QueryRequestTypeUploadDocument) then triggers
					// addDocumentAssociation in the same connection mode.
					this.uploadDocument(mRecordValue.DOCFILEPATH);
				} else {
					// In disconnected mode no file upload or association call is made here. The
					// observer is told at once.
					Utility.currentActivity.showHideProgress(false);
					this.notify(null, NotificationType.AddDocumentAssociation);
				}
			}
			else if (response.entityName.equals("BCDEPTSEC")) {
				GridData grdData = response.gridData;
				ArrayList<Object> arrl = response.data;
				HashMap<String, Object> dicData = new HashMap<String, Object>();
				dicData.put("data", arrl);
				// The flag is taken from the DSE_READONLY field; the loop stops once that field
				// is examined, so later fields do not reset it.
				for (int i = 0; i < grdData.fieldName.length; i++) {
					if (grdData.fieldName[i].equals("DSE_READONLY")) {
						if (grdData.fieldValues.size() > 0
								&& "+".equals(grdData.getFieldAsString("DSE_READONLY", 0))) {
							mbDepartmentSecurityReadOnly = true;
						} else {
							mbDepartmentSecurityReadOnly = false;
						}
						break;
					} else {
						mbDepartmentSecurityReadOnly = false;
					}
				}
				this.notify(dicData, NotificationType.GetDocuments);
			}
		}
		else {
			HashMap<String, Object> dicData = new HashMap<String, Object>();
			dicData.put("fault", response.fault);
			this.notify(dicData, NotificationType.Failure);
		}
	}

	/* (non-Javadoc)
	 * @see com.branerix.android.eam.transit.controller.EAMBaseController#validateFields()
	 */
	@Override
	public Boolean validateFields() {
		String Msg;
		Boolean bValidation = true;
		
		// Only the first failing check is reported. A blank description hides a missing file name.
		if ((GenericUtility.isStringBlank(mRecordValue.DOC_DESC)))
		{
			Msg = GenericUtility.getString("Please enter data.");
			HashMap<String, Object> dicData = new HashMap<String, Object>();
			dicData.put("ValidationError", Msg);
			notify(dicData, NotificationType.ShowDescFieldError);
			bValidation = false;
		}
		else if ((GenericUtility.isStringBlank(mRecordValue.DOC_FILENAME)))
		{
			Msg = GenericUtility.getString("Please select picture.");
			HashMap<String, Object> dicData = new HashMap<String, Object>();
			dicData.put("ValidationError", Msg);
			notify(dicData, NotificationType.ShowWebViewError);
			bValidation = false;
		}
		return bValidation;
	}

	/**
	 * This function checks whether the passed string is a full(absolute) URL or not.
	 *
	 * @param fileName The document file name to check.
	 * @return <code>TRUE</code> if the FILENAME is full URL else <code>FALSE</code>.
	 */
	private Boolean isURLFullPath(String fileName) {
		ArrayList<Object> SlashTypeValues = new ArrayList<Object>();
		SlashTypeValues.add("http:");
		SlashTypeValues.add("https:");
		SlashTypeValues.add("ftp:");
		SlashTypeValues.add(":\\");
		// A match of any one marker anywhere in the name counts, case-insensitively. For example
		// "C:\docs\a.pdf" matches ":\" and "\\server\a" matches "\\".
		SlashTypeValues.add("\\\\");
		
		for (int i = 0; i <= SlashTypeValues.size() - 1; i++) {

			if (fileName.toLowerCase().contains(SlashTypeValues.get(i).toString().toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This function adds the path present in the INS_DESC field of the R5Install
	 * table for the value 'URL' + passed 'fileType' and prepends it to the passed
	 * 'fileName' if needed.
	 *
	 * @param fileName The document file name to check.
	 * @param fileType This will form code when appended to 'URL' string. Ex: "URLGIF".
	 * @return If no INS_DESC is stored in the r5install table, an empty string is
	 * returned and the observer is notified.
	 * Else if 'fileName' is a full URL it is returned unchanged.
	 * Else 'fileName' is a relative path and is appended to 'INS_DESC'.
	 */
	public String getFileNameFromURLType(String fileName, String fileType) {

		String fileFullName = "";
		String sqlQuery = "";

		DBManager dbManager = new DBManager();
		String fileExtension = "URL" + fileType;

		// Quotes are doubled so the value cannot break out of the SQL literal.
		sqlQuery = "SELECT ins_desc FROM r5install WHERE ins_code like '"
				+ fileExtension.replace("'", "''") + "'";
		String insDesc = dbManager.queryScalar(sqlQuery);

		if (insDesc != null) {
			if (isURLFullPath(fileName)) {
				return fileName;
			} else {
				if (insDesc.indexOf("/") == -1 && fileName.indexOf("/") == -1
						|| insDesc.endsWith("/") || fileName.startsWith("/")) {
					// Base and name with no forward slash fall through to a backslash check. For
					// example "C:\docs" with "a.gif" gives "C:\docs\a.gif".
					if (insDesc.indexOf("\\") == -1
							&& fileName.indexOf("\\") == -1
							|| insDesc.endsWith("\\") || fileName.startsWith("\\")) {
						fileFullName = insDesc + fileName;
					} else {
						fileFullName = insDesc + "\\" + fileName;
					}
				} else {
					fileFullName = insDesc + "/" + fileName;
				}
			}
		} else {
			String Msg;
			Msg = GenericUtility
					.getString("No URL install parameter exists for this File Type.");
			HashMap<String, Object> dicData = new HashMap<String, Object>();
			dicData.put("MSG", Msg);
			notify(dicData, NotificationType.ShowInstallParam);
			// An empty string means no install parameter. Callers must treat it as a failure and
			// not as a path.
			fileFullName = "";
		}
		return fileFullName;
	}
	
	/**
	 * This method get Position of the selected document file from listview.
	 * 
	 * @return Position of the seleted document.

	 */public int getPosition() {

		return position;

	}

	/**
	 * Returns the DOC_ORG based on the R5ENTITYTABLES table.
	 * The logic is as follows.
	 * 
	 * If DOCU ETT_MOS = +
	 *  If DOC_RENTITY = EVNT (WO)
	 *   DOC_ORG = login org of the session user
	 *  If DOC_RENTITY = OBJ (EQ)
	 *   DOC_ORG = equipment org
	 *  Otherwise
	 *   DOC_ORG = DEFORG
	 * Otherwise
	 *  DOC_ORG = DEFORG
	 *
	 * @return Common org.
	 */
	private String getCommonOrg() {
		String strCommonOrg = "";

		String strSQL = "Select ETT_MOS FROM R5ENTITYTABLES WHERE ETT_RENTITY = 'DOCU'";
		DBManager dbManager = new DBManager();

		// Do call
		GridData result = dbManager.getData(strSQL);
		// With no DOCU row the org stays empty and DEFORG is used.
		if (result.fieldValues.size() > 0) {
			strCommonOrg = result.getFieldAsString("ETT_MOS", 0);
		}

		if ("+".equals(strCommonOrg)) {
			if ("EVNT".equals(mRecordValue.DOC_RENTITY))
				strCommonOrg = GenericUtility.getSessionUser().getLoginOrg();
			else if ("OBJ".equals(mRecordValue.DOC_RENTITY))
				strCommonOrg = equipOrg;
			else
				strCommonOrg = GenericUtility
						.getInstallParameterValue("DEFORG");
		} else
			strCommonOrg = GenericUtility.getInstallParameterValue("DEFORG");

		return strCommonOrg;
	}

}
