/*
 * Produces work order reports on the device, either by downloading a server-rendered PDF or by
 * assembling a proof-of-delivery HTML page locally. For the server report, the controller builds a
 * form payload from session data and the report path found in the local database, then hands it to
 * FileDownloadService with itself as callback. For the local report, three asynchronous queries
 * (activities, closing comments, work order header) each fill a field, and every successful reply
 * calls the HTML builder. The page is written only once all three fields are set. Results and
 * failures reach listeners through notify with NotificationType values.
 */
package com.branerix.android.eam.transit.controller;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.FileDownloadService;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.GlobalInfo;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as both the query delegate and the download callback, so completion logic for both report
 * paths lives in the two callback methods below.
 */
public class ReportController extends EAMBaseController implements QueryEventHandler, FileDownloadService.FileDownloadEventHandler{
	// Notification types
	public enum NotificationType {
		downloadFileFromURLDone, proofOfDeliveryReportDone, Failure
	}
  
	/**
	 * Asset and cache file name of the signature image; the HTML refers to it by this bare name.
	 */
	private final String signatureFileName;
	// R5EVENTS
	private R5EVENTS mWorkOrderDetails;
	/**
	 * Null until the comments query succeeds; an empty list still counts as arrived.
	 */
	private List<R5ADDETAILS> mWorkOrderCloseComments;
	/**
	 * Null until the activity grid query succeeds; the builder treats null as not yet arrived.
	 */
	private GridData mActivityDetails;
	/**
	 * Work order number shared by the three queries and shown in the proof-of-delivery page; set
	 * before any query is sent.
	 */
	private String mWONumber;
  
	public ReportController(){
		signatureFileName = "signature.png"; 
	}
  
	/**
	 * Reads the print server URL synchronously from the local install table and returns whatever
	 * queryScalar gives back, which may be null if the row is absent.
	 */
	public static String getReportURL() {
		String strSQL="SELECT ins_desc FROM r5install WHERE ins_code='IORURL'";
		DBManager db = new DBManager();
		String  printerUrlString=  db.queryScalar(strSQL);
		Logger.log("IORURL","Print server URL:"+printerUrlString);
		return printerUrlString;
	}
  
	/**
	 * URLUtil.guessFileName picks a local name from the URL path (for example ".../wo123.pdf"
	 * gives "wo123.pdf"); the result arrives later in fileDownloadOnComplete.
	 */
	public void downloadFileFromURL(String url) {
		String localFileName = URLUtil.guessFileName(url, null, null);
		FileDownloadService.getFile(Utility.sharedContext, url, null, localFileName, this);	
	}
	@Override
	public RecordData getRecordData() {
		return null;
	}
  
	@Override
	public void fileDownloadOnComplete(String fileName, String error) {
    
		// Normalising null to an empty string lets the extension check below run without a null
		// check; an empty name skips the PDF test.
		if (fileName == null) {
			fileName = "";
		}
		// Check whether the file name contains .pdf extension
		if (fileName.toLowerCase().endsWith(".pdf")) {
			// Check whether the file downloaded is really pdf
			if (!isPDFReport(fileName)) {
				// A download named "1001.pdf" whose first line lacks the PDF marker becomes
				// "1001.pdf.html", so the viewer opens it as HTML, such as a server error page.
				String actualFileName = fileName + ".html";
				renameFile(fileName, actualFileName);
				fileName = actualFileName;
			}
		}
    
		// raise notification that file has been downloaded
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("FILENAME", fileName);
		userInfo.put("ERROR", error);
    
		// The same notification is raised for success and failure; listeners must inspect the
		// ERROR entry.
		notify(userInfo, NotificationType.downloadFileFromURLDone);
	}
  
	/*
	 * Method to call Work Order service
	 */
	public void callWOReportService(String woNumber, String serviceUrl) {
    
		// The .pdf suffix is what makes fileDownloadOnComplete verify the content and rename it if
		// the server returned something else.
		String fileName = woNumber + ".pdf";
    
		FileDownloadService.getFile(Utility.sharedContext, serviceUrl, buildWOReportPayload(woNumber), fileName, this);
	}
  
	/*
	 * Method to build work order report payload
	 */
	private List<NameValuePair> buildWOReportPayload(String woNumber) {
		// Reads tenant, user and organisation from the current session, so a user must be logged
		// in before a report is requested.
		String tenant = GenericUtility.getSessionUser().getTenant();
		String userID = GenericUtility.getSessionUser().getId();
		String password = GlobalInfo.getEncGlobalInfoProperty("password");
		String organization = GenericUtility.getSessionUser().getLoginOrg();
		String defaultBuildingFolder = "%"; 
		String woParameterTemplate = "R5_EDITIONS | Y_ R5_FUNC | WZJOBF R5_LANG | %s R5_USER | %s R5_VERSION | %s R5_ORG | %s R5_DUALCURR | EUR R5_DEFORG | %s R5_DESTYPE | PREVIEW R5_TIMEZONE | 0.0 DIS_ACT_MATLST | - DIS_ACT_QUAL | - DIS_ACT_STOCKREQ | - DIS_ACT_STOCKRES | - DIS_ACT_TOOLS | - DIS_DIAG_ITEMS | - DIS_EQRISK | - DIS_ERECORDS | - DIS_INSROUTE | - DIS_PARTS_ASSOC | - DIS_PERMITS | - DIS_REBIN | - DIS_ROUTES | - DIS_SER_REQ | - SEL_BARCODE | - SEL_BUILDING | %% SEL_CUSTOMER | %% SEL_DMOUTPUT_IOFR | - SEL_ELD_IOFR | - SEL_END | %% SEL_FLOOR | %% SEL_FROMPOINT | %% SEL_INCLDEFACT | - SEL_INCLMEC | - SEL_INCLREQUEST | - SEL_JOB | %s SEL_JOBCHILD | - SEL_JOBTP | %% SEL_LOC | %% SEL_LOCUDFSCRN | OSOBJL SEL_MECATTACH_IOFR | - SEL_MRC | %% SEL_OBJ | %% SEL_OBJCRIT | %% SEL_OBJUDFSCRN | OSOBJA SEL_OBTP | %% SEL_ORG | %s SEL_PERSON | %% SEL_POSUDFSCRN | OSOBJP SEL_PPM | %% SEL_PRINTATTACH_IOFR | - SEL_PRINTCFEVNT | - SEL_PRINTCFOBJ | - SEL_PRINTUDFEVNT | - SEL_PRINTUDFOBJ | - SEL_PRIOR | %% SEL_PROJ | %% SEL_PROPERTY | %% SEL_REPRINT | - SEL_RESPPERSON | %% SEL_SCHED | - SEL_SCHGRP | %% SEL_START | %% SEL_STATUS | %% SEL_SYSUDFSCRN | OSOBJS SEL_TOPOINT | %% SEL_TRAD | %% SEL_WOUDFSCRN | WSJOBS R5_FRONTPG | + R5_CONFIDENTIAL | - outputFormat | PDF R5_BATCHTRANSACTIONID | 0 R5_PRINTSUBID | 0";
    
		// Arguments fill the seven %s slots in order: language, user, server version, organisation
		// twice, the work order number into SEL_JOB, then a lone percent sign into SEL_ORG; each
		// %% in the template prints as one literal percent sign.
		String woParameter = String.format(woParameterTemplate, Utility.getSession().getLogInUser().getLang(), userID, Utility.getSession().serverVersion, organization, organization, woNumber, defaultBuildingFolder);
		Logger.log("Report Parameters", woParameter);
    
		List<NameValuePair> woPayload = new ArrayList<NameValuePair>();
		setWOPayLoad( tenant,  userID,  password, woParameter, woPayload);
    
		// separate payload with masked password, used only for logging
		List<NameValuePair> woPayload_For_Log = new ArrayList<NameValuePair>();
		// Built from the same inputs with the password replaced by asterisks so the logged list
		// matches the sent one in every other field.
		setWOPayLoad( tenant,  userID,  "******", woParameter, woPayload_For_Log);
    
		Logger.log("Report Payload", woPayload_For_Log.toString());

		return woPayload;
	}
  
	/*
	 * Utility function to actually set the payload
	 */
	private void setWOPayLoad(String tenant, String userID, String password, String woParameter, List<NameValuePair> woPayload) {
		// Field order and names form the request body posted by FileDownloadService.
		woPayload.add(new BasicNameValuePair("reportPath", getReportPath("WZJOBF")));
		woPayload.add(new BasicNameValuePair("userName", userID));
		woPayload.add(new BasicNameValuePair("userPassword", password));		
		woPayload.add(new BasicNameValuePair("tenant", tenant));
		woPayload.add(new BasicNameValuePair("selparameters", woParameter));
	}
  
	/*
	 * Get report path from database
	 */
	private String getReportPath(String reportCode) {
		StringBuilder reportURL = new StringBuilder();
		String reportPath;	
		DBManager db = new DBManager();
		// The query always looks up the WZJOBF report row, whatever code is passed in.
		reportPath=  db.queryScalar(String.format("select REP_FILENAME from R5REPORTS where REP_CODE = '%s'", "WZJOBF"));
		Logger.log("Report PATH", reportPath);
		// A stored path "A/B/Job" becomes
		// "/content/folder[@name='A']/folder[@name='B']/report[@name='Job']"; every segment but
		// the last is a folder. A null path yields an empty string.
		if (reportPath != null) { // Prefix
			reportURL.append("/content");
			String[] urlParts = reportPath.split("/");	
			for (int i=0; i < urlParts.length-1;i++) { // Intermediate Directory
				reportURL.append(String.format("/folder[@name='%s']", urlParts[i])); 
			}	// Report Name
			reportURL.append(String.format("/report[@name='%s']", urlParts[urlParts.length-1])); 
		}
		Logger.log("Report PATH encoded", reportURL.toString());
		return reportURL.toString(); // Return Formatted URL	
	}
  
	/*
	 * Check if the file downloaded is actually pdf
	 */
	private Boolean isPDFReport(String fileName) {
		String firstLine = "";
		File file = new File(fileName);
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
			firstLine = reader.readLine();
			fileInputStream.close();
		} catch (Exception ex) {
      ex.printStackTrace();
		}
    
		// Checks only the first line for the "%PDF" signature; an unreadable file leaves firstLine
		// empty and counts as not PDF.
		return firstLine != null && firstLine.startsWith("%PDF") ? true : false;
	}
  
	/*
	 * Utility method to rename a file
	 */
	private void renameFile(String oldName, String newName) {
		File file = new File(oldName);

		try {
			// File.renameTo reports failure through its boolean result rather than an exception;
			// that result is not checked here.
			file.renameTo(new File(newName));
		} catch (Exception ex) {
      ex.printStackTrace();
		}
	}  
  
	/********************************** PROOF OF DELIVERY REPORT ***********************************/
  
	public void createProofOfDeliveryReport(String woNumber) {
        
		// Clearing the three result fields makes the builder wait for fresh replies to this
		// request rather than reuse data from an earlier work order.
		mWONumber = woNumber;
		mActivityDetails = null;
		mWorkOrderDetails = null;
		mWorkOrderCloseComments = null;
    
		// get activity data for work order
		getActivityData();
    
		// get Close Comment data
		getCommentsData();
    
		// Get work order details
		getWorkOrderData();   
	}

	/*
	 * this method must be called for every query to make sure
	 * it is initiated only when the activity, work order and comment queries have been completed
	 */
	private String buildProofOfDeliveryReport() {
		// Returns an empty string when called before all three replies are in; callers here ignore
		// the return value.
		String reportHTML = "";
		// The report is built only after the activity, work order and comment responses have
		// all arrived.
		if (mActivityDetails != null && mWorkOrderDetails != null && mWorkOrderCloseComments != null) {

			// Header values are HTML-encoded; a null field passes through htmlText as null and
			// String.format prints it as the text "null".
			String description = htmlText(mWorkOrderDetails.EVT_DESC);
			String assetNumber = htmlText(mWorkOrderDetails.EVT_OBJECT);
			String assetDescription = htmlText(mWorkOrderDetails.EVT_OBJECT_DESC);
      
			// get the template html
			String pg00001 = readTemplate();
            
			// copy the temp files to cache dir
			copyTempFiles();
			
			// The fifteen arguments fill the asset template's placeholders in order, so their
			// sequence must match pg00001.html; the image tags use bare file names that resolve
			// against the cache files copied just above.
			reportHTML = String.format(pg00001, "EAM", 
					GenericUtility.getString("Proof of Delivery"), 
					"<img height=\"40\" width=\"35\" src=\"infor_redlogo.png\"/>", 
					GenericUtility.getString("Work Order"), 
					htmlText(mWONumber), 
					description, 
					GenericUtility.getString("Equipment"), 
					assetNumber, 
					assetDescription, 
					buildDetailActivities(mActivityDetails), 
					GenericUtility.getString("Closing Comment"), 
					buildDetailComments(mWorkOrderCloseComments), 
					"<img height=\"150\" width=\"500\" src=\"signature.png\"/>",
					GenericUtility.getString("Customer Signature"),  
					buildPageFooter());
			
			Logger.log("Proof Of Delivery", reportHTML);
	       
			String fileName = "ProofOfDelivery.html";
      
			// save the file to cache
			fileName = GenericUtility.saveFileToAppCache(fileName, reportHTML.getBytes(), false);
      
			// send notification
			HashMap <String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put("FILENAME", fileName);
      
			// The work order record travels with the file so the receiver has the header data
			// without querying again.
			userInfo.put("R5EVENTS", mWorkOrderDetails); 
    
			notify(userInfo, NotificationType.proofOfDeliveryReportDone);
		}
    
		return reportHTML;
	}
  
	/*
	 * Method to build report comments html
	 */
	private String buildDetailComments(List<R5ADDETAILS> closeComments) {
		StringBuilder commentBuilder = new StringBuilder();

		// An empty comment list yields an empty string, leaving the comment section blank.
		if (closeComments.size() > 0) {
			for (int i=0; i < closeComments.size(); i++) {
				String div = String.format("<div style=\"position:relative;left:6.688;\"><nobr>");
				commentBuilder.append(div);

				// Encoding comes before the newline replacement so the inserted <br> tags are not
				// themselves escaped; "a<b\nc" becomes "a&lt;b<br>c".
				String commentWithUIFormat = TextUtils.htmlEncode(closeComments.get(i).ADD_TEXT).replace("\n", "<br>");

				String createdBy = htmlText(closeComments.get(i).ADD_USER);
				String timeStamp = GenericUtility.getDtTime_Str(closeComments.get(i).ADD_CREATED);

				String createdByBold = GenericUtility.getString("Created");

				commentBuilder.append(String.format("<span style=\"font-size:11.147;font-weight:bold\">%s: %s [%s] </span>", createdByBold, createdBy, timeStamp));
				commentBuilder.append(String.format("<p><span style=\"font-size:9.147\">%s </span></p><br></nobr></div>", commentWithUIFormat));
			}

			Logger.log("Comment html", commentBuilder.toString());
		}

		return commentBuilder.toString();
	}
  
	/*
	 * Utility method to read HTML template for report
	 */
	private String readTemplate() {
		StringBuilder template= new StringBuilder();
		try { 
          
			// Reads the template line by line and restores each newline; on any error the partial
			// or empty text is returned and formatting produces a correspondingly short page.
			InputStream in = Utility.sharedContext.getAssets().open("pg00001.html");			
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);			
			String fileLine;
           
			while ((fileLine = bufferedReader.readLine()) != null) {
				template.append(fileLine);
				template.append("\n");
			}
			in.close();

		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		return template.toString();
	}
  
	/*
	 * Utility method to read asset file
	 */
	private byte[] readAssetFile(String fileName) {
		byte[] buffer = null;
		
		try {
			InputStream in  = Utility.sharedContext.getAssets().open(fileName);
			//get the size of the file
			int size = in.available();	
			buffer = new byte[size];
			// read the file
			in.read(buffer);
			in.close();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
   
		return buffer;
	}
  
	/*
	 * copy temp files to cache directory
	 */
	private void copyTempFiles() {
		// copy the logo to cache dir
		String logoName = "infor_redlogo.png";
    
		// The logo is copied only when absent from the cache, while the signature is overwritten
		// on every build.
		copyAssetFileToCache(logoName, false);
    
		// copy the signature file to cache dir
		copyAssetFileToCache(signatureFileName, true);
	}
  
	/*
	 * Method to copy the asset file to cache dir
	 *  
	 */
	private void copyAssetFileToCache(String fileName, Boolean deleteAndRecreate) {
		File imageFile = new File(Utility.sharedContext.getCacheDir(), fileName);
    
		// Reads the asset only when needed, so repeat reports reuse the cached logo.
		if (!imageFile.exists() || deleteAndRecreate) {
			byte[] buffer = readAssetFile(fileName);

			if ( buffer != null) {
				GenericUtility.saveFileToAppCache(fileName, buffer, false);
			}
		}
	}
  
	/*
	 * Method to build html for activities
	 */
	private String buildDetailActivities(GridData activityData){
		StringBuilder detailActivity = new StringBuilder();	
		
		// Both column headings are emitted even when there is no activity data.
		String subDiv = String.format("<div style=\"position:absolute;top:110.839;left:6.688;padding-right:55px\"><nobr><span style=\"font-size:11.147;font-weight:bold;\">%s</span></nobr></div>", GenericUtility.getString("Activity"));
		detailActivity.append(subDiv);
		
		subDiv = String.format("<div style=\"position:absolute;top:110.839;left:115.688;\"><nobr><span style=\"font-size:11.147;font-weight:bold;\">%s</span></nobr></div><br>", GenericUtility.getString("Work Details"));
		detailActivity.append(subDiv);
		
		if (activityData != null) {
			float position = 94.883f;

			for (int i=0; i < activityData.fieldValues.size(); i++) {
				subDiv = "<div style=\"position:relative;left:6.688;\"><nobr>";
				detailActivity.append(subDiv);

				String act_act = activityData.getFieldAsString("act_act", i);
				String act_taskdesc = activityData.getFieldAsString("act_taskdesc", i);
          
				// An empty task description falls back to the activity note, and to an empty
				// string when the note is blank too.
				if (act_taskdesc == null || act_taskdesc.equals("")) {
					if (!GenericUtility.isStringBlank(activityData.getFieldAsString("act_note", i))) {
						act_taskdesc = activityData.getFieldAsString("act_note", i);
					} else {
						act_taskdesc = "";
					}
				}
          
				detailActivity.append(String.format("<span style=\"font-size:9.147;padding-right:95px\">%s</span></nobr>", htmlText(act_act)));
				detailActivity.append(String.format("<span style=\"font-size:9.147;\">%s</span></nobr></div>", htmlText(act_taskdesc)));

				position = position + 12.044f; 
			}

			Logger.log("Activity html", detailActivity.toString());
		}
		return detailActivity.toString();
	}

	/*
	 * Encode plain text for inclusion in the report html
	 */
	private static String htmlText(String text) {
		// Null is kept as null rather than turned into an empty string.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/*
	 * Method to build page footer html for the report
	 */
	private String buildPageFooter() {
		StringBuilder detailPageFooter = new StringBuilder();

		// The footer always shows page 1, with date and time in the device's locale formats.
		int pageNumber = 1;
		String strPage = "Page";
    
		Date date = new Date(); 

		DateFormat df = android.text.format.DateFormat.getDateFormat(Utility.sharedContext);
    
		String strDate = df.format(date); 

		String strTime = android.text.format.DateFormat.getTimeFormat(Utility.sharedContext).format(date);

		String subDiv = "<div style=\"position:relative;top:0;left:0;\"><nobr>";
		detailPageFooter.append(subDiv);
    
		detailPageFooter.append(String.format("<span style=\"font-size:8.131;font-weight:bold;color: #808080;\">%s </span>", strDate));
		detailPageFooter.append(String.format("<span style=\"font-size:8.131;font-weight:bold;color: #808080;\">%s </span>", strTime));
		detailPageFooter.append(String.format("<span style=\"font-size:8.131;font-weight:bold;color: #808080;padding-left:270px;\">%s  %d</span></nobr></div>",strPage, pageNumber));

		Logger.log("pageFooter html", detailPageFooter.toString());
		return detailPageFooter.toString();
	}
  
	/*
	 * Get work order activity list
	 */
	private void getActivityData() {
		String queryName = "WCPROF_IPAD"; 
		Query query = new Query();
		QueryParameters qp = new QueryParameters();
		qp.addOptionalParameter("parameter.wonum", mWONumber, "STRING");
		query.delegate = this;

		// The reply is routed by entity name "WCPROF_IPAD" in QueryOnComplete, which stores the
		// grid as activity details.
		query.getGrid(queryName, queryName, GridQueryType.GridQueryTypeList, 200, 1, qp, null);
    
	}
  
	private void getCommentsData() {
    
		Query query = new Query();
		QueryParameters qp = new QueryParameters();
    
		String entity = GenericUtility.getEntity("EVNT");
    
		// Uses the configured entity code for events when one exists, otherwise the plain "EVNT"
		// code.
		if (!GenericUtility.isStringBlank(entity)) {
			qp.addField("ADD_ENTITY", entity);
		} else {
			qp.addField("ADD_ENTITY", "EVNT");
		}
    
		qp.addField("ADD_TYPE", "+");
		qp.addField("ADD_CODE", mWONumber);
    
		query.delegate = this;
    
		query.getModel("R5ADDETAILS", qp);
	}
  
	@Override
	public void QueryOnComplete(QueryResponse response) {
    
		// for successful queries
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			// Whichever of the three replies comes last triggers the actual page build; the other
			// two calls return an empty string without side effects.
			if (response.entityName.equals("WCPROF_IPAD")) {
				// Store activity details and build PROOF OF DELIVERY REPORT
				mActivityDetails = response.gridData;
				buildProofOfDeliveryReport();
			} else if (response.entityName.equals("R5EVENTS")) {
        
				// Store work order details
				mWorkOrderDetails = (R5EVENTS) response.data.get(0);
				// The work order reply is expected to hold at least one record, since only the
				// first element is read.
				buildProofOfDeliveryReport();
			} else if(response.entityName.equals("R5ADDETAILS")) {
				// Store comment list
				mWorkOrderCloseComments = (List<R5ADDETAILS>) (List) response.data;
				buildProofOfDeliveryReport();
			}
      
			return;
		}

		// A failed query leaves its field null, so no report is built for this request and
		// listeners receive only the fault.
		HashMap<String, Object> error = new HashMap<String, Object>();
		error.put("fault", response.fault);      
		
		notify(error, NotificationType.Failure);
	}
  
	/*
	 * Method to get work order data
	 */
	private void getWorkOrderData() {
		Query query = new Query();
		QueryParameters qp = new QueryParameters();

		qp.addField("JOBNUM", mWONumber);
		qp.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
    
		query.delegate = this;

		query.getModel("R5EVENTS", qp);
	}  
}
