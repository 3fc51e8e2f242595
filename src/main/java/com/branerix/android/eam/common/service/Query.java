/*
 * Sends screen, grid, record and document requests off the UI thread and reports each outcome to a
 * QueryEventHandler. Every public request method packs its arguments, the current connection mode,
 * session id and terminate-session flag into a new QueryArgs, then starts a new QueryAsyncTask
 * with it. In the background the task either builds a SOAP request and calls WebService, or hands
 * the arguments to LocalService, and stores the resulting QueryResponse back on the QueryArgs.
 * getQueryResponse turns a SOAP envelope or a raw grid reply into success, confirm or failure.
 * onPostExecute then passes the response to the delegate on the UI thread.
 */
package com.branerix.android.eam.common.service;

import android.os.AsyncTask;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.util.ArrayList;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Set connectionMode, sessionID and terminateSession before issuing a request, because each
 * request method copies them at call time; changing them afterwards does not affect a task already
 * started.
 */
public class Query {
	//
	// delegate objects
	//
	public QueryEventHandler			delegate;
	
	// the connection mode to use, by default it uses the application level setting
	public ConnectionMode				connectionMode = Flags.CONNECTIONMODE;
	/**
	 * Copied into each request and handed to WebService.terminateSession on the connected path.
	 */
	public boolean						terminateSession = true;
	/**
	 * Empty by default; on the grid path a non-empty value turns on the session-id flag given to
	 * encodeRequestAsGridRequest, and the value is also passed to WebService.
	 */
	public String						sessionID = "";
	
	/**
	 * Read by doInBackground together with the per-request mode: if either one is ConnectedMode,
	 * the request goes to the server.
	 */
	public ConnectionMode				isConnected = ConnectionMode.DisconnectedMode;

	//
	// run a grid screen model query
	//
	public void getGrid( String gridName, String functionName, GridQueryType type, 
						int rows, int currentPosition, QueryParameters parameters, String dataSpyId ) 
	{
		
		// A fresh task is made per call because an AsyncTask instance can be executed only once.
		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeGetGrid;
		queryArgs.requestName = gridName;
		queryArgs.functionName = functionName;
		queryArgs.parameters = parameters;
		// type, rows, currentPosition and dataSpyId are read only by the grid encoding in
		// runRequestConnected.
		queryArgs.type = type;
		queryArgs.rows = rows;
		queryArgs.currentPosition = currentPosition;
		queryArgs.dataSpyId = dataSpyId;
		
		// copy properties
		queryArgs.delegate = this.delegate;
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;
		
		asyncTask.queryArgs = queryArgs;
		// The string argument is not read by doInBackground; all input travels in queryArgs.
		asyncTask.execute( "" );
	}
	
	
	//
	// run a screen model query
	//
	public void getModel( String modelName, QueryParameters parameters ) {

		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
		// model stays null, so the response's entityName comes from modelName.
		queryArgs.requestName = modelName;
		queryArgs.parameters = parameters;

		// copy properties
		queryArgs.delegate = this.delegate;
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;

		asyncTask.queryArgs = queryArgs;
		asyncTask.execute( "" );
	}
	
	

	//
	// run a request
	//
	public void runRequest( String requestName, QueryParameters parameters ) {
		
		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		// Any request name other than the grid path goes through XMLDecoder.encodeRequest when
		// connected, or LocalService when disconnected.
		queryArgs.requestType = QueryRequestType.QueryRequestTypeRunRequest;
		queryArgs.requestName = requestName;
		queryArgs.parameters = parameters;
		
		// copy properties
		queryArgs.delegate = this.delegate;
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;
		
		asyncTask.queryArgs = queryArgs;
		asyncTask.execute( "" );
	}
	

	
	//
	// add a new row to the model
	//
	public void addModel( RecordData model ) {

		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.requestType = QueryRequestType.QueryRequestTypeAdd;
		// requestName stays null, so the response's entityName falls back to the model's simple
		// class name; for example, a record of class Foo yields Foo.
		queryArgs.model = model;
		// An empty parameter set keeps parameters non-null for the record requests, whichever path
		// handles them.
		queryArgs.parameters = new QueryParameters();
		
		// copy properties
		queryArgs.delegate = this.delegate;
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;
		
		asyncTask.queryArgs = queryArgs;
		// execute async call
		asyncTask.execute( "" );	
	}
	
	

	//
	// update the model
	//
	public void updateModel( RecordData model ) {
		
		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		// An update is sent with the Sync request type.
		queryArgs.requestType = QueryRequestType.QueryRequestTypeSync;
		queryArgs.model = model;
		queryArgs.parameters = new QueryParameters();
		
		// copy properties
		queryArgs.delegate = this.delegate;
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;
		
		asyncTask.queryArgs = queryArgs;
		// execute async call
		asyncTask.execute( "" );
	}
	
	

	//
	// delete the model
	//
	public void removeModel( RecordData model ) {
		
		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		// Same flow as addModel, with the Delete request type.
		queryArgs.requestType = QueryRequestType.QueryRequestTypeDelete;
		queryArgs.model = model;
		queryArgs.parameters = new QueryParameters();
		
		// copy properties
		queryArgs.delegate = this.delegate;
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;
		asyncTask.queryArgs = queryArgs;
		// execute async call
		asyncTask.execute( "" );
		
	}
	
	//
	// rollback the model
	//
	public void rollbackModel( RecordData model ) {
		
		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		// Same flow as addModel, with the Rollback request type.
		queryArgs.requestType = QueryRequestType.QueryRequestTypeRollback;
		queryArgs.model = model;
		queryArgs.parameters = new QueryParameters();
		
		// copy properties
		queryArgs.delegate = this.delegate;
		
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;
		asyncTask.queryArgs = queryArgs;
		// execute async call
		asyncTask.execute( "" );
		
	}
	

	//
	// upload document
	//
	public void uploadDocument( String fileName, byte [] fileData ) {
		
		QueryAsyncTask asyncTask = new QueryAsyncTask();
		QueryArgs queryArgs = new QueryArgs();
		// No SOAP request is built for uploads; routing still follows the connection mode, and
		// when disconnected LocalService receives it with requestName set to "".
		queryArgs.requestType = QueryRequestType.QueryRequestTypeUploadDocument;
		queryArgs.fileName = fileName;
		queryArgs.fileData = fileData;

		// copy properties
		queryArgs.delegate = this.delegate;
		queryArgs.connectionMode = this.connectionMode;
		queryArgs.sessionID = this.sessionID;
		queryArgs.terminateSession = this.terminateSession;

		asyncTask.queryArgs = queryArgs;
		// execute async call
		asyncTask.execute( "" );

	}

	/**
	 * Descends from the fault detail, taking the first child at each of three levels, and stops
	 * quietly if any level is missing. From the innermost element it stores the second attribute's
	 * value as the field reference, if that value is not blank.
	 */
	private void setFieldReference(SoapFault pSoapFault, QueryResponse pQueryResponse){
		Element vDetail = null;
		Element vSoapDetail = null;
		Element vExceptionInfo = null;
		
		Node vDetailObj = pSoapFault.detail;
		if(vDetailObj != null){
			vDetail = (Element) vDetailObj.getChild(0);	
		}
		if(vDetail != null){
			vSoapDetail = (Element) vDetail.getChild(0);
		}
		
		if(vSoapDetail != null){
			vExceptionInfo = (Element) vSoapDetail.getChild(0);
		}
		
		// Requiring more than one attribute guarantees that index 1 exists; with a single
		// attribute nothing is recorded.
		if(vExceptionInfo != null && vExceptionInfo.getAttributeCount() > 1){
			String vFieldReference = vExceptionInfo.getAttributeValue(1);
			if(!GenericUtility.isStringBlank(vFieldReference)){
				pQueryResponse.setFieldReference(vFieldReference);
			}
		}
	}

	/**
	 * A non-static inner class, so it can read the outer isConnected and delegate fields and call
	 * setFieldReference.
	 */
	protected class QueryAsyncTask extends AsyncTask<String, Void,String> {
		
		/**
		 * Must be set before execute; it carries the inputs and receives the response that
		 * onPostExecute hands on.
		 */
		protected QueryArgs queryArgs;
		
		@Override
		protected String doInBackground( String... uri ) {
			
			GenericUtility.getSessionUser().getServerURL();
			
			// Either the request's own mode or the outer isConnected can force the server path;
			// otherwise only a request named AddPrinter bypasses LocalService.
			if (queryArgs.connectionMode == ConnectionMode.ConnectedMode || isConnected == ConnectionMode.ConnectedMode ) {
				this.runRequestConnected();
			}
			else {
				// AddPrinter always goes to the server
				if(queryArgs.requestName != null && queryArgs.requestName.equals("AddPrinter"))
				{
					this.runRequestConnected();
				}
				else
				{
					this.runRequestDisconnected();
				}
			}
			// Records which mode was in effect, for the delegate to inspect; it is skipped if
			// LocalService returned null.
			if (queryArgs.response != null)
				queryArgs.response.connectionMode = this.queryArgs.connectionMode;
			
	         // The return value is unused; the result travels through queryArgs.response.
	         return null;
	     }
		
	     
		/**
		 * Query response by parsing the Soap and Grid Response 
		 * @param soapResponse - contains the SoapResponse from WebService
		 * @param gridResponse - contains the raw grid response from WebService
		 * @return the query response
		 */
		private QueryResponse getQueryResponse( SoapSerializationEnvelope soapResponse, String gridResponse,
														ArrayList<Object> data, GridData gridData,
														String entityName, RecordData requestObject) 
		{
			SoapFault fault = null;
			String gridFault = null;
			// Each envelope is checked for a fault only when it was supplied; a null envelope
			// leaves its fault null.
			if (soapResponse != null)
				fault =	XMLDecoder.getFault(soapResponse);
			
			if (gridResponse != null)
				gridFault = XMLDecoder.getFault(gridResponse);
			
			// A new response is built on every call, so nothing carries over from an earlier
			// request.
			QueryResponse response = new QueryResponse();
			
			response.requestType = queryArgs.requestType;
			response.data = data;
			response.gridData = gridData;
			response.requestObject = requestObject;
			
			// entity name falls back to the request name, then to the model class name
			if(entityName != null)
				response.entityName =  entityName;
			else
				response.entityName =  ((this.queryArgs.requestName == null) ? this.queryArgs.model.getClass().getSimpleName():this.queryArgs.requestName);
						
			// The SOAP outcome has three cases: no fault means success, a fault without detail
			// means confirm, and a fault with detail means failure.
			if (soapResponse != null) {
				if (fault == null)
					response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				else if (fault.detail == null)
					response.responseType = QueryResponseType.QueryResponseTypeConfirm;
				else
					response.responseType = QueryResponseType.QueryResponseTypeFailure;
				if(fault != null) {
					Logger.log("Soap Response Fault", fault.faultstring);
					// The extracted field reference lets QueryResponse.getFault prefix the message
					// with a field label.
					setFieldReference(fault, response);
					response.fault = fault.faultstring;
					response.faultCode = fault.faultcode;

				}
			}
			
			// This block runs after the SOAP block, so if both replies were given the grid outcome
			// would overwrite responseType; the callers here pass only one of them.
			if( gridResponse != null) {
				if(gridFault == null) {
					response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				}
				else {
					response.responseType = QueryResponseType.QueryResponseTypeFailure;
				}
				if(gridFault != null) {
					Logger.log("Soap Response Fault", gridFault);
					response.fault = gridFault;
					// For grid replies the fault code is read from the raw string, not from a
					// SoapFault.
					response.faultCode = XMLDecoder.getFaultCode(gridResponse);
				}
			}
			return response;
		}
		
		/**
		 * Updates the delegate about completion of request 
		 */
		@Override
		protected void onPostExecute( String result ) {
			// With no delegate set, the response is simply dropped.
			if( delegate != null ) {
				delegate.QueryOnComplete( queryArgs.response );
			}
		}
		
		
		/**
		 * Executes the request in the webService
		 */
		protected void runRequestConnected() {
			
			ArrayList<Object> xmlDecoderResponse = null;
			String gridDecodeResponse = null;
			// sessionId stays empty except on the grid path, and it is written onto whatever
			// response results.
			String sessionId = "";
			try {
				// upload document
                if (queryArgs.requestType == QueryRequestType.QueryRequestTypeUploadDocument) {
                	
                	// Success is set only after uploadDocument returns; if it throws, the catch
                	// block replaces this response with a failure.
                	UploadDocumentService uploadDocService = new UploadDocumentService();
                	queryArgs.response = new QueryResponse();
        			queryArgs.response.requestType = queryArgs.requestType;
                	uploadDocService.uploadDocument(queryArgs.fileName, queryArgs.fileData);
                	
                  	queryArgs.response.responseType = QueryResponseType.QueryResponseTypeSuccess;
                 }
                else 
                {
					SoapObject request;
					if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid) {
						// Only the emptiness of sessionID matters to the encoder here.
						boolean isSessionIdPresent = queryArgs.sessionID.length() > 0 ?  true : false;
						request = XMLDecoder.encodeRequestAsGridRequest(queryArgs.requestName, 
												queryArgs.functionName, 
												queryArgs.type,
												queryArgs.rows, 
												queryArgs.currentPosition,
												queryArgs.parameters,
												queryArgs.dataSpyId,
												isSessionIdPresent);
					}
					else {
						request = XMLDecoder.encodeRequest(queryArgs.requestName, 
																queryArgs.requestType, 
																queryArgs.model, 
																queryArgs.parameters);
					}
					
					WebService webService = new WebService();
					webService.terminateSession = queryArgs.terminateSession;
					webService.sessionID = queryArgs.sessionID;
					
					// disable using device license for AddPrinter and BCTERM requests.
					if(queryArgs.requestName != null && (queryArgs.requestName.equals("AddPrinter")
																||	queryArgs.requestName.equals("BCTERM"))
							)
					{
						webService.useDeviceLicense = false;
					} else
					{
						webService.useDeviceLicense = true;
					}				
					// make the webservice call based on Request type
					SoapSerializationEnvelope response = null;
					
					// Grid requests use execute2, which returns the raw reply string instead of an
					// envelope.
					if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid) 
					{
						gridDecodeResponse = webService.execute2(request);
						// The session id is read before the fault check, so it is captured even
						// when the reply is a fault.
						sessionId = XMLDecoder.getSessionId(gridDecodeResponse);
						String faultMessage = XMLDecoder.getFault(gridDecodeResponse);
						GridData gridData = null;
						// Grid data is decoded only when there is no fault, so a failed reply
						// yields a null gridData.
						if(faultMessage == null)
							gridData = XMLDecoder.decodeResponseAsGridData2(gridDecodeResponse);
						queryArgs.response = getQueryResponse(null, gridDecodeResponse, null,gridData
																,queryArgs.requestName , queryArgs.model);
					} else 
					{
						response = webService.execute(request);
						SoapFault fault =	XMLDecoder.getFault(response);
						// As with grids, records are decoded only from a fault-free envelope; a
						// fault leaves data null.
						if(fault == null)
							xmlDecoderResponse = XMLDecoder.decodeResponse(queryArgs.requestName, queryArgs.requestType,
																		queryArgs.model, response);
						queryArgs.response = getQueryResponse(response, gridDecodeResponse, xmlDecoderResponse,null,
																queryArgs.requestName, queryArgs.model);
						// Downloaded bytes are copied from WebService whatever the outcome.
						queryArgs.response.fileBytes = webService.fileBytes;
					}
				}
			}
			
			catch (Exception e) {
				// Any exception on the connected path becomes a failure response carrying the
				// exception and its message; entityName is the raw requestName and may be null.
				Logger.printStackTrace(e);
				queryArgs.response = new QueryResponse();
				
				queryArgs.response.entityName = queryArgs.requestName;
				queryArgs.response.requestType = queryArgs.requestType;
				queryArgs.response.fault = e.getLocalizedMessage();
				queryArgs.response.exception = e;
				queryArgs.response.responseType = QueryResponseType.QueryResponseTypeFailure;
			} 
			// Every path above leaves a non-null response here: each branch assigns one and the
			// catch creates one.
			queryArgs.response.sesionID = sessionId;
		}
		
		
		/**
		 * Executes the local model query service
		 * 
		 */
		protected void runRequestDisconnected() {
			LocalService localService = new LocalService(); 
			// make sure requestname is set correctly
			if( queryArgs.requestName == null)
				queryArgs.requestName = "";
			queryArgs.response = localService.runRequest(this.queryArgs);
		}
		
	}
}
