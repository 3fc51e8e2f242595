package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.DocumentsDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;

import java.io.File;
import java.net.URL;

/**
 * Description: This is a UI class which displays content from the selected document in a webview.
 */
public class DocumentViewFragment extends EAMBaseFragment  {
	
	/** The Constant DOCUMENT_PANEL_FRAGMENT. */
	public static final String DOCUMENT_PANEL_FRAGMENT = 
			DocumentsPanelFragment.class.getSimpleName();
	
	/** The m record value. */
	private R5DOCUMENTS mRecordValue = null;
	
	/** The etdocument desc. */
	private EditText etdocumentDesc;
	
	/** The r5docs. */
	private R5DOCUMENTS r5docs;
	
	/** The m r5 events. */
	private R5EVENTS mR5Events;
	
	/** The m wo num. */
	private String mWONum;
	
	/** The m equipment. */
	private R5OBJECTS mEquipment;
	
	/** The new doc image width. */
	private int newDocImageWidth;
	
	/** The is create work request. */
	public Boolean isCreateWorkRequest=false;
	
	/** The save btn. */
	private Button SaveBtn;
	
	/** The m document. */
	private R5DOCUMENTS mDocument;

	/** The is add mode. */
	private Boolean isAddMode = true;
	
	/** The is downloaded file. */
	private Boolean isDownloadedFile = false;
	

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.document_view, container, false);
		
		
		mDocument = (R5DOCUMENTS) getActivity().getIntent().getSerializableExtra(
				"R5DOCUMENTS");
		mR5Events = (R5EVENTS) getActivity().getIntent().getSerializableExtra(
				"R5EVENTS");
		mEquipment = (R5OBJECTS) getActivity().getIntent().getSerializableExtra(
				"R5OBJECTS");
		
		setText(rootView);
		
		return rootView;
	}
	
	/**
	 * Sets the control events.
	 *
	 * @param view the view
	 */
	@SuppressWarnings("deprecation")
	private void setControlEvents(View view) {
		

		etdocumentDesc = (EditText) getActivity().findViewById(R.id.etDocumentDesc);

		etdocumentDesc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utility.getSession().setisRecordChanged(true);
						etdocumentDesc.setError(null);
						String docConst = GenericUtility.getString("Description");
						String docDescVal = etdocumentDesc.getText().toString().trim(); 
						
						if(GenericUtility.isStringBlank(docDescVal)){
							docDescVal = etdocumentDesc.getHint().toString().trim();
						}
						
						// When the field still holds the localized "Description" placeholder, it
						// is replaced by a single space so the user can type without deleting it
						// first.
						if(docConst.equals(docDescVal)){
							etdocumentDesc.setText(" ");
						}
					}
				});
		
		etdocumentDesc.setOnTouchListener(new View.OnTouchListener() {

			@Override
            @SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event){
				
				((EditText) v).setError(null);
				// Once the edit text is focused its text field edits are enabled
				v.requestFocus();
				((EditText) v).setCursorVisible(true);
				
				// Returning false lets the EditText process the touch as usual, so the click
				// listener and cursor placement still run.
				return false;
			}
		});
		
		ImageButton ibClose = (ImageButton) view.findViewById(R.id.ibClose);
		ibClose.setVisibility(View.VISIBLE);
		ibClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The activity is finished before the panel refresh is requested, so the refresh
				// must not rely on this fragment's views.
				getActivity().finish();
				panelToRefresh(DOCUMENT_PANEL_FRAGMENT);
			}
		});
		
		
		SaveBtn = (Button) view.findViewById(R.id.ibSave);

		//This click event method will be used for saving the document selected or 
		//uploading new document
		SaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// isAddMode is forced to true, so the check before addDocument always passes once
				// validation succeeds.
				isAddMode = true;
				String docText = GenericUtility.getString("Description");
				
				//assign value to description
				String docDescVal = etdocumentDesc.getText().toString().trim();
				// The placeholder text counts as no description, so DOC_DESC is stored as null
				// rather than the literal word.
				if(docDescVal.equals(docText)){
					etdocumentDesc.setText("");
					docDescVal = null;
				}
				
				((DocumentsDataController)mDataController).mRecordValue.DOC_DESC = docDescVal;
				
				//copy the documents object to r5docs object (currently not used)
				r5docs = new R5DOCUMENTS();
				r5docs.DOC_DESC = docDescVal;
				r5docs.DOC_TYPE = "U";
				
				if(mDataController.validateFields())
				{
					Utility.currentActivity.showHideProgress(true);
					if(isAddMode)
						((DocumentsDataController)mDataController).addDocument();	
				}
				
			}
		});

		ImageButton ibDelete = (ImageButton) view.findViewById(R.id.ibDelete);

		// This runs from onViewCreated after isAddMode was read from the intent, but the save
		// handler later sets isAddMode to true on every click, so the delete button visibility
		// reflects only the mode at creation time.
		if (!isAddMode && !"N".equals(mDocument.DMLType)) {
			ibDelete.setVisibility(View.VISIBLE);
		} else {
			ibDelete.setVisibility(View.GONE);
		}
		
		//This click method would delete the document selected from the tracker
		ibDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((DocumentsDataController)mDataController).deleteDocument();
				
			}
		});
		
	}
		
	/**
	 * Sets the text.
	 *
	 * @param view the view
	 */
	private void setText(View view){
		GenericUtility.setLableText(view, R.id.tvPageTitle, "Documents");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		//Get data controller for DataController and set DataController to view
		mDataController = new DocumentsDataController();
		mDataController.observer = this;
		isAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE",true);
		
		setControlEvents(view);
		
		//Outside add mode, keep the software keyboard hidden.
		if(!isAddMode)
		{
			getActivity().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		
		
		if (mR5Events != null) {

			((DocumentsDataController) mDataController).mWONum = mR5Events.EVT_CODE;
			((DocumentsDataController) mDataController).codeNumber =mR5Events.EVT_CODE;
			((DocumentsDataController) mDataController).entity = "EVNT";
			((DocumentsDataController) mDataController).mFunctionType = FunctionType.WODOCUMENTS;

		} else if (mEquipment != null) {

			((DocumentsDataController) mDataController).equipNum = mEquipment.OBJ_CODE;
			((DocumentsDataController) mDataController).equipOrg = mEquipment.OBJ_ORG;
			((DocumentsDataController) mDataController).codeNumber =mEquipment.OBJ_CODE;
			((DocumentsDataController) mDataController).equipDepart = mEquipment.OBJ_MRC;
			((DocumentsDataController) mDataController).entity = "OBJ";
			((DocumentsDataController) mDataController).mFunctionType = FunctionType.EQUIPDOCUMENTS;
		
		}
		
		//Initialise the controller record from the passed document.
		if (GenericUtility.isStringBlank(mDocument.DOC_TYPE))
			mDocument.DOC_TYPE = "U";
		// The description is set three times in a row (a space, the localized "Description" text,
		// then the record description in loadDocument); only the last value is shown.
		etdocumentDesc.setText(" ");
		((DocumentsDataController)mDataController).mRecordValue = mDocument;
		etdocumentDesc.setError(null);
		String docText = GenericUtility.getString("Description");
		etdocumentDesc.setText(docText.trim());
		
		// Read again with the same default of true, so a missing IS_ADD_MODE extra falls back to
		// add mode.
		isAddMode = getActivity().getIntent().getBooleanExtra(
						"IS_ADD_MODE", true);
		//If not in Add Mode, disable the save button and entry field  
		if (!isAddMode) {
			etdocumentDesc.setEnabled(false);
			SaveBtn.setEnabled(false);
		} else {
			etdocumentDesc.setEnabled(true);
			SaveBtn.setEnabled(true);
		}
		
		
		((TextView) getActivity().findViewById(R.id.tvFielNotSupported)).setVisibility(View.GONE);
	
		try {
			// The same intent extra was read into mDocument in onCreateView; this second read
			// gives the copy used by loadDocument.
			mRecordValue = (R5DOCUMENTS)getActivity().getIntent().getSerializableExtra("R5DOCUMENTS");
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		loadDocument();
		
		// Cleared last so that the text changes made while loading are not counted as user edits.
		Utility.getSession().setisRecordChanged(false);
	}

	private void loadDocument() {
		
		//Set the all the document fields to the view object
		((DocumentsDataController)mDataController).mRecordValue.DOC_CODE = mRecordValue.DOC_CODE;
		((DocumentsDataController)mDataController).mRecordValue.DOC_DESC = mRecordValue.DOC_DESC;
		((DocumentsDataController)mDataController).mRecordValue.DOC_ENTITYCODE = mRecordValue.DOC_ENTITYCODE;
		((DocumentsDataController)mDataController).mRecordValue.DOC_FILENAME = mRecordValue.DOC_FILENAME;
		((DocumentsDataController)mDataController).mRecordValue.DOC_FILESIZE = mRecordValue.DOC_FILESIZE;
		((DocumentsDataController)mDataController).mRecordValue.DOC_FILETYPE = mRecordValue.DOC_FILETYPE;
		((DocumentsDataController)mDataController).mRecordValue.DOC_FILEUPDATED = mRecordValue.DOC_FILEUPDATED;
		((DocumentsDataController)mDataController).mRecordValue.DOC_OBJECT = mRecordValue.DOC_OBJECT;
		((DocumentsDataController)mDataController).mRecordValue.DOC_OBJECT_ORG = mRecordValue.DOC_OBJECT_ORG;
		((DocumentsDataController)mDataController).mRecordValue.DOC_RENTITY = mRecordValue.DOC_RENTITY;
		((DocumentsDataController)mDataController).mRecordValue.DOC_TYPE = mRecordValue.DOC_TYPE;
		((DocumentsDataController)mDataController).mRecordValue.DOC_USERTAG = mRecordValue.DOC_USERTAG;
		((DocumentsDataController)mDataController).mRecordValue.DOCFILEPATH = mRecordValue.DOCFILEPATH;
		((DocumentsDataController)mDataController).mRecordValue.DOCREPORT = mRecordValue.DOCREPORT;
		((DocumentsDataController)mDataController).mRecordValue.DMLType = mRecordValue.DMLType;
		
		
		etdocumentDesc.setText(mRecordValue.DOC_DESC);
		String docFilePath = mRecordValue.DOCFILEPATH;
		((DocumentsDataController)mDataController).mRecordValue.DOC_FILENAME = mRecordValue.DOC_FILENAME;
		// A path with no "/" gives -1, so the substring starts at 0 and the whole path is used as
		// the file name. A null DOCFILEPATH throws here.
		int ndx =  docFilePath.lastIndexOf("/");
		String fileName = docFilePath.substring(ndx+1);
		
		((TextView) getActivity().findViewById(R.id.tvFielNotSupported)).setVisibility(View.GONE);
		
		
		//Document type U: fetch the file through the controller by its name
		if (mRecordValue.DOC_TYPE.equals("U")) {
			Utility.currentActivity.showHideProgress(true);
			((DocumentsDataController)mDataController).getFileDocument(fileName);
		}
		else
        {	
			//Check if File Type is found. The file type determines if we can show 
    		//the file contents
			if (!GenericUtility.isStringBlank(mRecordValue.DOC_FILETYPE)) {
				// The type-derived path is used only when it is not blank; otherwise nothing is
				// loaded and the WebView keeps its previous content.
				String filePath = ((DocumentsDataController)mDataController).getFileNameFromURLType(mRecordValue.DOC_FILENAME
						,mRecordValue.DOC_FILETYPE);
				if (!GenericUtility.isStringBlank(filePath)) {
					WebView wvDoc = (WebView) getActivity().findViewById(R.id.webView1);
					wvDoc.setTag(filePath);
					loadFile(filePath, wvDoc);
				}
			}
			else {
				WebView wvDoc = (WebView) getActivity().findViewById(R.id.webView1);
				// Files reached without a fetch are treated as URLs, not local files, so loadFile
				// parses them with java.net.URL.
				isDownloadedFile = false;
				loadFile(docFilePath, wvDoc);
			}
    	}
	}
	
	
	/**
	 * This method is automatically called from controller class after document is added successfully to R5 server
	 *
	 * @param Data the data
	 */
	protected void AddDocument(NotificationData Data) {
		
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		
		// In disconnected mode no association callback follows an add, so the association step,
		// with its message and finish, is run directly here.
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			AddDocumentAssociation(null);
		}
		
		//Standard behavior: We refresh the panel after add or delete is triggered.
		panelToRefresh(DOCUMENT_PANEL_FRAGMENT);
	}

	/**
	 * This method is automatically called from controller class after document is deleted successfully from R5 server
	 *
	 * @param Data the data
	 */
	public void DeleteDocumentSuccessful(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		
		getActivity().finish();
		
		//Standard behavior: We refresh the panel after add or delete is triggered.
		panelToRefresh(DOCUMENT_PANEL_FRAGMENT);
		
	}

	/**
	 * Called when document fails to delete, disables the delete button and
	 * shows a notification to the user.
	 *
	 * @param data the data
	 */
	public void DeleteDocumentFailed(NotificationData data) {
		
		Utility.currentActivity.showHideProgress(false);
		String msg = GenericUtility.getString("Can not delete already synced document");
		
		ImageButton ibDelete = (ImageButton) getView().findViewById(R.id.ibDelete);
		
		// Once a delete has been refused, the button stays disabled for the rest of this screen.
		ibDelete.setEnabled(false);
		
		showNotification(msg);
	}
	
	/**
	 * Called when a controller request fails, we get the fault message from
	 * the notification and display it on the current activity as an alert to the user.
	 *
	 * @param data the data
	 */
	public void Failure(NotificationData data) {
		
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) data.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
	}

	
	/**
	 * This method is automatically called from controller class after document is added successfully to R5 server
	 *
	 * @param Data the data
	 */
	public void AddDocumentAssociation(NotificationData Data) {
		
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		
		String msg = null;
		// Both connected branches show the same upload message; only disconnected mode depends on
		// isCreateWorkRequest, and without it no message is shown.
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			//When in disconnected mode, check if document for work request is to be saved.
			if(isCreateWorkRequest){
				msg = GenericUtility.getString("The file is saved successfully.");			
				showNotification(msg);
			}
		} else {
			//When in connected mode, check if document for work request is to be uploaded.
			if(isCreateWorkRequest){
				msg = GenericUtility.getString("The file has been uploaded successfully.");			
				showNotification(msg);
			} else {
				msg = GenericUtility.getString("The file has been uploaded successfully.");
				showNotification(msg);
			}
		}
		// The activity finishes in every mode after the message is shown.
		getActivity().finish();
		
		//Standard behavior: We refresh the panel after add or delete is triggered.
		panelToRefresh(DOCUMENT_PANEL_FRAGMENT);
	}

	
	/**
	 * This method is automatically called from controller class after document is fetched from remote
	 * server to local application. We use the returned file path here and try to display the selected
	 * document (or report) into the WebView.
	 *
	 * @param Data the data
	 */
	public void GetFileDocument(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		
		// After a fetched file arrives, the screen counts as view-only and the path is treated as
		// a local file, not a URL.
		isAddMode = false;
		isDownloadedFile = true;
		final String filePath = (String) Data.userInfo.get("data");
		final String errorMessage = (String) Data.userInfo.get("error");
		
		WebView wvDoc = (WebView) getActivity().findViewById(R.id.webView1);
		// If both the path and the error are null, nothing is shown and the progress indicator is
		// still hidden.
		if(filePath != null)
			loadFile(filePath, wvDoc);
		else if(errorMessage != null)
		{
			Utility.currentActivity.showHideProgress(false);
			wvDoc.loadDataWithBaseURL("file:///android_res/drawable/", 
					"<img src='file_img.png' height='100%' width='100%' align='center'/>","text/html", "utf-8", null);
			Utility.currentActivity.showAlertBox(errorMessage);
		}
	}

	
	/**
	 * Shows the notification message on the fragment context
	 *
	 * @param Data the data
	 */
	@SuppressWarnings("hiding")
	@Override
	public void ShowMsg(NotificationData Data) {
		
		Utility.currentActivity.showHideProgress(false);
		
		String msg  = (String)Data.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(msg);
	}
	
/**
 * Show error on the Description field
 * 
 * @param Data the data
 * */
	
	public void ShowDescFieldError(NotificationData Data) {

		String errorMsg = (String) Data.userInfo.get("ValidationError");
		etdocumentDesc.setText("");
		etdocumentDesc.setError(errorMsg);

	}
	

	
	public void ShowWebViewError(NotificationData Data) {
		String errorMsg = (String) Data.userInfo.get("ValidationError");
		Utility.currentActivity.showAlertBox(errorMsg);
	}
	
	/**
	 * Shows the preview-not-available placeholder in the WebView and alerts the message
	 * 
	 * @param Data the data
	 * */
	
	public void ShowInstallParam(NotificationData Data) {

		String errorMsg = (String) Data.userInfo.get("MSG");
		
		
		WebView wvDoc = (WebView) getActivity().findViewById(R.id.webView1);
		Drawable drawable= getResources().getDrawable(R.drawable.newdoc);
		// The width is stored so that later loadFile calls can compare it with the WebView width.
		newDocImageWidth= drawable.getIntrinsicWidth();
		TextView tvFileNotSupported = (TextView) getActivity().findViewById(R.id.tvFielNotSupported);
		tvFileNotSupported.setVisibility(View.VISIBLE);
		tvFileNotSupported.setText(GenericUtility.getString("Preview not available."));
        tvFileNotSupported.setX(wvDoc.getX());
        wvDoc.loadDataWithBaseURL("file:///android_res/drawable/", 
				"<img src='file_img.png' height='100%' width='100%' align='center'/>","text/html", "utf-8", null);
		Utility.currentActivity.showAlertBox(errorMsg);
	}
	
	/**
	 * Loads a file path into the provided WebView
	 * 
	 * @param filePath the full file path stored locally on the device.
	 * @param wvDoc the web view where the file is to be loaded.
	 * 
	 * */
	
	private void loadFile(String filePath, WebView wvDoc){
		
		TextView tvFileNotSupported = (TextView) getActivity().findViewById(R.id.tvFielNotSupported);
		tvFileNotSupported.setVisibility(View.GONE);
		wvDoc.setVisibility(View.VISIBLE);
        // getWidth returns 0 before layout, so ratio is set whenever the placeholder image is
        // wider. For example, a width of 300 and an image of 600 give 0.5. The ratio is not used
        // afterwards.
        int width = wvDoc.getWidth();
        double ratio = 0;
        if (newDocImageWidth > width) {
        	ratio = (double) width / newDocImageWidth;
        }
        
        if (GenericUtility.isFileSupportedInWebView(filePath)) {
        	wvDoc.getSettings().setLoadWithOverviewMode(true);
        	wvDoc.getSettings().setUseWideViewPort(true);
        	
        	try {
        		if(isDownloadedFile) {
	        		wvDoc.setTag("file://" + filePath);
	        		File file = new File(filePath);
	        		Uri uri = Uri.fromFile(file);
	        		wvDoc.loadUrl( uri.toString());
        		} else {
	        		wvDoc.setTag(filePath);
	        		// A malformed URL throws, and the empty catch leaves the WebView without new
	        		// content.
	        		URL url = new URL(filePath);
	        		wvDoc.requestFocus(View.FOCUS_DOWN);
	        		wvDoc.loadUrl( url.toString());
        		}
        	} catch (Exception e) {
        	}
        } else {
        	tvFileNotSupported.setVisibility(View.VISIBLE);
            tvFileNotSupported.setText(GenericUtility.getString("Preview not available."));
            tvFileNotSupported.setX(wvDoc.getX());
        
            // The placeholder image loads from the app's drawable resources through the base URL,
            // so the relative src resolves inside the app.
            wvDoc.loadDataWithBaseURL("file:///android_res/drawable/", 
            		"<img src='file_img.png' height='100%' width='100%' align='center'/>","text/html", "utf-8", null);
            
            FragmentManager fm = getFragmentManager();
            final ReportDialogFragment reportFragment = new ReportDialogFragment();
            try {
            	// The tag stores the path so that the dialog reads it back through the tag.
            	wvDoc.setTag(filePath);
            	
            	if(isDownloadedFile)
            		reportFragment.setOpenFile(wvDoc.getTag().toString(), 
            			((DocumentsDataController)mDataController).mRecordValue.DOC_DESC);
            	else
            		reportFragment.setOpenUrl(wvDoc.getTag().toString(), 
            				((DocumentsDataController)mDataController).mRecordValue.DOC_DESC);
            	// An empty tag is used, so repeated calls can add more than one dialog.
            	reportFragment.show(fm, "");
                
            } catch (Exception e) {
        	}
        }
	}
}
