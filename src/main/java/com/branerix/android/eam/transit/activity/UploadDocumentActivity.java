/*
 * Lets a signed-in user attach a file shared into the app to a work order or a piece of equipment.
 * When the screen opens for a share, it only stores the intent's action, type and stream in the
 * session and hands off to the login screen. When reopened, onCreate copies the session's URI into
 * the cache, previews images in a WebView and fills an R5DOCUMENTS record. The spinner sets the
 * controller's entity, which decides which lookup list the target field opens, and
 * notifyValueChange puts the picked code and org into the controller and record. Save validates
 * and calls addDocument; the methods taking a NotificationData close the progress indicator and
 * show results or errors for the controller, whose observer is this activity.
 */
package com.branerix.android.eam.transit.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.DocumentsDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UploadDocumentActivity extends EAMBaseActivity  implements RecordViewInputHandler, AdapterView.OnItemSelectedListener {

	private EditText etDocumentDesc;
	private TextView tvUploadToValue;
	private EditText etUploadToValue;
	private Spinner spinnerUploadTo ;
	private TextView tvFielNotSupported;
	private WebView wvDocuments;
	private LovPopup mPopup = null;
    private ImageButton ibClose;
    private ImageButton ibNew;
    private ImageButton ibSave;
    private ImageButton ibReset;
    private ImageButton ibDelete;
	/**
	 * Record that Save hands to the controller: DOC_TYPE is fixed to "U", and DOCFILEPATH and
	 * DOC_FILENAME come from the cached copy of the shared file.
	 */
	private R5DOCUMENTS mcurrentRecord; 
	/**
	 * Path of the cache copy, set by getRealPathFromURI; it stays null when the copy fails on
	 * first creation.
	 */
	private String mfilePath;
	private String mFileType;
	/**
	 * Set only after a finished copy, so onCreate uses a non-null value to decide whether to fill
	 * DOC_FILENAME and show a preview.
	 */
	private String mfileName;
	private DocumentsDataController mdocumentsDataController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A file shared to the app is kept in the session until the user has signed in; the login
		// then opens this screen again for it.
		if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
			SessionData vSession = getApp().getSession();
			vSession.setAction(Intent.ACTION_SEND);
			vSession.setFileType(getIntent().getType());
			vSession.setFileUri((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
			startActivity(new Intent(this, LogInActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.upload_document);
				
        mdocumentsDataController  = new DocumentsDataController();
        mdocumentsDataController.observer = this;
        mcurrentRecord  = new R5DOCUMENTS();
		SessionData mSessionData = getApp().getSession();
		Uri imageUri = mSessionData.getFileUri();
		mFileType = mSessionData.getFileType();
		
		// Must run after mFileType is read, because getRealPathFromURI falls back to that type
		// when the resolver gives no extension.
		mfilePath = getRealPathFromURI(imageUri);
		
		if (mfilePath != null)
			mcurrentRecord.DOCFILEPATH = mfilePath;
		
		// A failed copy leaves mfileName null, which skips the preview and leaves DOC_FILENAME
		// unset.
		if (mfileName != null)
		{
			mcurrentRecord.DOC_FILENAME = mfileName;
			loadDocument();
		}
		
		mcurrentRecord.DOC_TYPE = "U";
		// Starts as a work-order upload, matching the spinner's first item; onItemSelected changes
		// it later.
		mdocumentsDataController.entity = "EVNT";
		
		setupControls();
		
		// Clears the pending-share action and type in the session now that the record holds the
		// copied file; the file URI is left as it is.
		mSessionData.setAction("");
		mSessionData.setFileType("");
		
	}
	
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		getApp().touch();
	}
	
	/**
	 * Reads the file type from the session, so it has to run before onCreate clears that type.
	 */
	private void loadDocument() {
		tvFielNotSupported = (TextView)findViewById(R.id.tvFielNotSupported);
		wvDocuments = (WebView)findViewById(R.id.wvDocuments);
		// Opens at 40 percent with a wide viewport and built-in zoom, so a large image starts
		// zoomed out and can be pinched in.
		wvDocuments.setInitialScale(40);
        
        WebSettings settings = wvDocuments.getSettings();
        settings.setUseWideViewPort(true);
	 	settings.setBuiltInZoomControls(true);
	 	
	 	SessionData mSessionData = getApp().getSession();
	 	
	 	// Only types containing "image", e.g. "image/png", are loaded as a file URL; any other
	 	// type hides the WebView and shows the not-supported label.
	 	if(mSessionData.getFileType().contains("image") == true)
	 	{
			wvDocuments.setTag("file://" + mfilePath);
			wvDocuments.loadUrl("file://" + mfilePath);
			tvFielNotSupported.setVisibility(View.GONE);
			wvDocuments.setVisibility(View.VISIBLE);
	 	} else {
	 		tvFielNotSupported.setVisibility(View.VISIBLE);
	 		wvDocuments.setVisibility(View.GONE);
	 	}
	}

	// Copies the picked content into a cache file and returns its path
	private String getRealPathFromURI(Uri contentUri) {
		try {
			ContentResolver cR = getContentResolver();
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// The extension comes from the resolver's MIME type, e.g. "image/jpeg" gives "jpg".
			String fileExten =  mime.getExtensionFromMimeType(cR.getType(contentUri));

			if(fileExten == null)
			{
				if(mFileType.contains("*"))
					fileExten = "jpg";
				else 
					fileExten = mFileType.substring(mFileType.lastIndexOf("/")+1);
			}
			
			InputStream mInputStream = Utility.currentActivity.getContentResolver().openInputStream(contentUri);
		    if (mInputStream != null) {		    	
		    	// The cache file is named by a unique number plus the extension, so each share
		    	// gets its own file.
		    	File tempFileName = new File(Utility.currentActivity.getApplicationContext().getCacheDir(), GenericUtility.genarateUniqueNumber()+"." + fileExten);
		       
		        FileOutputStream mWriter = new FileOutputStream(tempFileName, false);
		        // Copies in 8 KB chunks, writing only the count each read returns, until read
		        // reports -1 at the end of the stream.
		        byte[] mBuffer = new byte[8 * 1024];
		        int mIndex;
	
		        while((mIndex = mInputStream.read(mBuffer)) != -1)
		            mWriter.write(mBuffer, 0, mIndex );
		
		        mWriter.close();
		        mInputStream.close();
		        
		        // Passing false as the second argument makes the file readable by everyone, not
		        // only its owner.
		        tempFileName.setReadable(true, false);   
		        mfilePath = tempFileName.getAbsolutePath();
		        
		        int cutPoint = mfilePath.lastIndexOf("/");
		             
		        // Takes the part after the last slash, e.g. ".../cache/12345.jpg" gives
		        // "12345.jpg".
		        mfileName = mfilePath.substring( cutPoint + 1);
			}

		} catch (FileNotFoundException e) {
			// Errors are shown in a dialog and the method still returns mfilePath, which then
			// holds whatever it held before.
			DialogUtility.showAlertDialog(Utility.currentActivity, e.getMessage(), GenericUtility.getString("Ok")
   				 ,GenericUtility.getString("EAM Mobile"));
		} catch (IOException e) { 
			DialogUtility.showAlertDialog(Utility.currentActivity, e.getMessage(), GenericUtility.getString("Ok")
   				 ,GenericUtility.getString("EAM Mobile"));	
		}
	    return mfilePath;
	}
	private void setupControls() {
		
		ibNew = (ImageButton)findViewById(R.id.ibNew);
        ibSave = (ImageButton)findViewById(R.id.ibSave);
        ibReset = (ImageButton)findViewById(R.id.ibReset);
        ibDelete = (ImageButton)findViewById(R.id.ibDelete); 
	    
        // New and Delete stay off on this screen; only Save and Reset can be used.
        ibNew.setEnabled(false);
        ibSave.setEnabled(true);
        ibReset.setEnabled(true);
        ibDelete.setEnabled(false);
        
		etDocumentDesc = (EditText)findViewById(R.id.etDocumentDesc);
		etDocumentDesc.setHint(GenericUtility.getString("Description"));
		tvUploadToValue = (TextView)findViewById(R.id.tvUploadToValue);
		tvUploadToValue.setHint(GenericUtility.getString("Upload To"));
		etUploadToValue = (EditText)findViewById(R.id.etUploadToValue);
		tvUploadToValue.setText(GenericUtility.getString("Work Order"));
		etUploadToValue.setHint(GenericUtility.getString("Select Work Order"));
		spinnerUploadTo = (Spinner) findViewById(R.id.spinnerUploadTo);
		TextView vSpinnerUploadTo = (TextView)findViewById(R.id.tvUploadTo);
		vSpinnerUploadTo.setText(GenericUtility.getString("Upload To"));
		ArrayList<String> uploadtoitems = new ArrayList<String>();
		uploadtoitems.add(GenericUtility.getString("Work Order"));
		uploadtoitems.add(GenericUtility.getString("Equipment"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, uploadtoitems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUploadTo.setAdapter(adapter);
        spinnerUploadTo.setOnItemSelectedListener(this);
		
		// Opens the lookup for the current entity: work orders by default, equipment when entity
		// is "OBJ". REC_POS_LOV is set to 1 first, so the list's record position starts at 1.
		etUploadToValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Variables.REC_POS_LOV = 1;
				String cntrName = "WCJOBSADR";
				if(mdocumentsDataController.entity.equals("OBJ"))
					cntrName = "OCOBJCADR";
				
				LOVData mLOVDataSource =  getLOVDataSource(cntrName);
				mPopup = new LovPopup(UploadDocumentActivity.this, UploadDocumentActivity.this, "WCJOBSADR", mLOVDataSource);
				mPopup.Show(v);
			}
		});
		
		ibClose = (ImageButton) findViewById(R.id.ibClose);
		ibClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	
		ibSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String docText = GenericUtility.getString("Description");
				String docDescVal = etDocumentDesc.getText().toString().trim();
				
				// Text equal to the localized "Description" label counts as no description, and
				// the field is cleared.
				if(docDescVal.equals(docText))
				{
					etDocumentDesc.setText("");
					docDescVal = null;
				}
			
				mcurrentRecord.DOC_DESC = docDescVal;
				
				mdocumentsDataController.mRecordValue = mcurrentRecord;
				mcurrentRecord.DOC_DESC = etDocumentDesc.getText().toString();
				
				// Shows progress and starts the upload only when the controller's field checks
				// pass.
				if (mdocumentsDataController.validateFields())
				{
					Utility.currentActivity.showHideProgress(true);
					mdocumentsDataController.addDocument();
				}

			}
		});
	}

	/**
	 * Builds the lookup definition for "WCJOBSADR" (work orders) or "OCOBJCADR" (equipment); any
	 * other name returns an LOVData with none of these fields set. Both queries filter by the
	 * target field's current text and the user's login org, sort by code descending, and fetch 50
	 * rows per request. The result is also stored in the session.
	 */
	public LOVData getLOVDataSource(String cntrName) {
	
		final LOVData lovData = new LOVData();
		Integer cur_pos = Variables.REC_POS_LOV;
		String uploadToValue = etUploadToValue.getText().toString();
		
		if (cntrName.equals("WCJOBSADR")){

			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Work Order");
			lovData.lovGridName = "WCJOBSADR";
			lovData.lovGridType = "LIST";
			lovData.lovUserFunction = "WCJOBSADR";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			
			QueryParameters queryData = new QueryParameters();
			queryData.addOptionalParameter("parameter.workorder", uploadToValue, "text");
			queryData.addOptionalParameter("parameter.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			queryData.addOptionalParameter("parameter.lastupdated", "01/01/1900", "text");
			queryData.addOptionalParameter("parameter.sortcolumn", "EVT_CODE", "text");
			queryData.addOptionalParameter("parameter.sortorder", "DESC", "text");
			
			lovData.queryParameters = queryData;
			
			String lblWorkOrder = GenericUtility.getString("Work Order");
			String lblDesc = GenericUtility.getString("Description");
			
			// Labels, field ids and visibility flags are parallel semicolon-separated lists with
			// one entry per column in the same order.
			lovData.lovFields = lblWorkOrder + ";" + lblDesc;
			lovData.lovKeyField = "evt_code;evt_desc";
			lovData.lovFieldsID = "evt_code;evt_desc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "2949";
			
			if (etUploadToValue != null)			
				lovData.lovDefaultValuesList = new String[]{ etUploadToValue.getText().toString() };

		}
		if (cntrName.equals("OCOBJCADR")){

			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Equipment");
			lovData.lovGridName = "OCOBJCADR";
			lovData.lovGridType = "LIST";
			lovData.lovUserFunction = "OCOBJCADR";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			
			QueryParameters queryData = new QueryParameters();
			queryData.addOptionalParameter("parameter.object", uploadToValue, "text");
			queryData.addOptionalParameter("parameter.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			queryData.addOptionalParameter("parameter.lastupdated", "01/01/1900", "text");
			queryData.addOptionalParameter("parameter.sortcolumn", "OBJ_CODE", "text");
			queryData.addOptionalParameter("parameter.sortorder", "DESC", "text");
		
			lovData.queryParameters = queryData;
			
			String lblEquipment = GenericUtility.getString("Equipment");
			String lblDesc = GenericUtility.getString("Equipment Desc");
			String lblOrg = GenericUtility.getString("Equipment Org");
			String lblDept = GenericUtility.getString("Department");
			
			// notifyValueChange reads the org and department at positions 2 and 3 of the returned
			// values.
			lovData.lovFields = lblEquipment + ";" + lblDesc + ";" + lblOrg + ";" + lblDept;
			lovData.lovKeyField = "obj_code;obj_desc";
			lovData.lovFieldsID = "obj_code;obj_desc;obj_org;obj_mrc";
			lovData.lovFieldsVisible = "+;+;-;-";
			lovData.lovDataSpyID = "3122";
						
			if (etUploadToValue != null)			
				lovData.lovDefaultValuesList = new String[]{ etUploadToValue.getText().toString() };

		}
		
		Utility.getSession().setLovData(lovData);
	
		return lovData;
	}

	// Receives the values picked in the LOV popup
	@Override
	public void notifyValueChange(String cntrName, String[] displayval) {
		
		// Position 0 is the code in both lookups. Work orders get "*" as the object org, while
		// equipment takes its org from position 2 and its department from position 3.
		etUploadToValue.setText(displayval[0]);
		
		if (cntrName.equals("WCJOBSADR")){
			mdocumentsDataController.codeNumber	= displayval[0];
			mdocumentsDataController.mWONum = displayval[0];
			mcurrentRecord.DOC_OBJECT_ORG = "*";
		}

		else if (cntrName.equals("OCOBJCADR")){
			mdocumentsDataController.equipNum	= displayval[0];
			mdocumentsDataController.codeNumber = displayval[0];
			mdocumentsDataController.equipOrg = displayval[2];
			mcurrentRecord.DOC_OBJECT_ORG = displayval[2];
			mdocumentsDataController.equipDepart = displayval[3];
		}
		
	}
	
	/**
	 * Stops the progress indicator and marks the session's record as unchanged.
	 */
	protected void AddDocument(NotificationData Data) {
		
		Utility.currentActivity.showHideProgress(false);
		
		Utility.getSession().setisRecordChanged(false);
		
	}
	
	/**
	 * Reads the fault text from userInfo under the "fault" key and shows it in an alert.
	 */
	public void Failure(NotificationData Data) {
	    
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) Data.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);

	}
	
	/**
	 * Disables Save and Reset so the same file can't be submitted again from this screen, then
	 * shows the success message.
	 */
	public void AddDocumentAssociation(NotificationData Data) {
		
		Utility.currentActivity.showHideProgress(false);
		ibSave.setEnabled(false);
		ibReset.setEnabled(false);
		String success = GenericUtility.getString("Document uploaded successfully.");
		
		Utility.currentActivity.showAlertBox(success);

	}
	
	public void ShowMsg(NotificationData Data) {
		
		Utility.currentActivity.showHideProgress(false);
		// Shows the controller's text from the "MSG" key.
		String msg = (String) Data.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(msg);
		
	}
	
	/**
	 * Clears the description and attaches the validation message to the field itself rather than
	 * to a dialog.
	 */
	public void ShowDescFieldError(NotificationData Data) {
		String errorMsg =  (String) Data.userInfo.get("ValidationError");
		etDocumentDesc.setText("");
    	etDocumentDesc.setError(errorMsg);
	}
	
	public void ShowWebViewError(NotificationData Data) {
		String errorMsg =  (String) Data.userInfo.get("ValidationError");
		Utility.currentActivity.showAlertBox(errorMsg);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
		    long id) {

		// Position 0 is "Work Order" and any other position is "Equipment". Both branches clear
		// the chosen value, so a code picked from one list isn't kept for the other.
		if(pos == 0 )
		{
			mdocumentsDataController.entity = "EVNT";
			tvUploadToValue.setText(GenericUtility.getString("Work Order"));
			etUploadToValue.setHint(GenericUtility.getString("Select Work Order"));
			etUploadToValue.setText("");
		}
		else
		{
			mdocumentsDataController.entity = "OBJ";
			tvUploadToValue.setText(GenericUtility.getString("Equipment"));
			etUploadToValue.setHint(GenericUtility.getString("Select Equipment"));
			etUploadToValue.setText("");
		}
		       
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
