/*
 * Shows a local file, a web URL, a downloaded file, a work-order report or a proof-of-delivery
 * report inside a dialog, mostly in a WebView. A caller picks the mode with one of the setOpen
 * setters, and onStart then dispatches on mFileType. The report and download modes hand the
 * request to a ReportController with this fragment as observer; the matching Done method receives
 * the file name and calls showFile. For proof of delivery, the signature submit saves the
 * signature, reloads the page and sets mCaptureWebView. The next onPageFinished then schedules
 * submitProofOfDelivery, which renders the page to a PNG and passes it to uploadDocument.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.DocumentsDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.ReportController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;
import com.branerix.android.eam.transit.custom.SignatureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportDialogFragment extends DialogFragment {
	/**
	 * Holds the same simple class name that notifyActivity puts into PANEL_NAMES.
	 */
	public final static String DOCUMENT_PANEL_FRAGMENT =
			DocumentsPanelFragment.class.getSimpleName();
	
	enum FileType {
		FileTypeURL,
		FileTypeURLDownload,
		FileTypeLocalFile,
		FileTypeWOReport,
		FileTypeProofOfDelivery
	}

	private String mTitle;
	private String mUrl;
	private String woNumber;
	private FileType mFileType;
	/**
	 * Set by the signature submit and consumed by the next onPageFinished, so each submit
	 * schedules at most one capture.
	 */
	protected Boolean mCaptureWebView = false;
	/**
	 * First read from the host intent, then replaced in proofOfDeliveryReportDone; submit reads
	 * its additionalFields for its checks, and uploadDocument needs it for the permission check.
	 */
	private R5EVENTS mWOProofOfDelivery;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.reportview, container, false);
		
		if (Flags.ISPHONEAPP)
		{
			rootView.setBackgroundColor(Color.WHITE);
			RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.llPageTitle2);
			rLayout.setBackgroundColor(Color.parseColor(GenericUtility
					.getString(R.color.eamheader_background)));
		}

		// May be null when the extra is absent; the submit handler and uploadDocument both test
		// for null.
		mWOProofOfDelivery = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");

		this.setupTexts(rootView);
		
		WebView webView = (WebView) rootView.findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(final WebView view, String url) 
			{
				// The flag is cleared before scheduling, so later loads of the same WebView do not
				// start another upload; the capture runs one second after this page finished.
				if(mCaptureWebView) {
					mCaptureWebView = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							submitProofOfDelivery();
						}
					}, 1000);
				}
			}
		});
		
		webView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Each touch reports activity through touch(); returning false lets the view still
				// handle the event normally.
				Utility.currentActivity.getApp().touch();
				return false;
			}
		});
		
		ImageView imgview=(ImageView) rootView.findViewById(R.id.ibClose);
		imgview.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The documents panel is told to refresh before the dialog goes away.
				notifyActivity();
				dismiss();
			}
		});
		imgview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Utility.currentActivity.getApp().touch();
				return false;
			}
		});
		
		return rootView;
	}

	private void notifyActivity()
	{
		/*
		 * PANEL_NAMES lists the panels that need to be refreshed once this dialog closes.
		 */

		HashMap<String, Object> vData = new HashMap<String, Object>();

		ArrayList<String> vPanelNames = new ArrayList<String>();
		vPanelNames.add(DocumentsPanelFragment.class.getSimpleName());

		vData.put("PANEL_NAMES", vPanelNames);

		/*
		 * RECORD_DATA is the data that is supposed to be passed by host activity to
		 * listening panels' fragments. In this case, since we don't want to pass any
		 * particular data, we will keep the value for key RECORD_DATA as null.
		 */
		vData.put("RECORD_DATA", null);

		Utility.notify(Utility.currentActivity, vData, EAMBaseFragment.NotificationType.panelToRefresh);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// getDialog() is null when the fragment is not shown as a dialog, and in that case no
		// content is loaded. Content is loaded here rather than in onCreateView because the
		// loaders find their views through getDialog().
		if (getDialog() != null) {
			if (!Flags.ISPHONEAPP)
			{
				// Set the position of the popup dialog window.
				getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
				layoutParams.x = ScreenRenderUtility.convertToDp(getActivity(), 2);
				layoutParams.y = ScreenRenderUtility.convertToDp(getActivity(), 2);

				getDialog().getWindow().setAttributes(layoutParams);
				getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				WindowManager.LayoutParams layoutParams1 = getDialog().getWindow().getAttributes();
				layoutParams1.x = ScreenRenderUtility.convertToDp(getActivity(), 2);
				layoutParams1.y = ScreenRenderUtility.convertToDp(getActivity(), 2);
				getDialog().getWindow().setAttributes(layoutParams);
			} else
			{
			    // On phones the window is centred, fills the parent and has no background
			    // drawable.
			    WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
			    wlp.gravity = Gravity.CENTER;
			    // Keep only the fullscreen flag.
			    wlp.flags &= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			    getDialog().getWindow().setAttributes(wlp);
			    getDialog().getWindow().setBackgroundDrawable(null);
			    getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
			    		WindowManager.LayoutParams.MATCH_PARENT);
			}

			TextView titleText = (TextView)getDialog().findViewById(R.id.tvTitle);
			if (mFileType == FileType.FileTypeLocalFile || mFileType == FileType.FileTypeURL)
			{
				showFile(mUrl);
			}
			else if (mFileType == FileType.FileTypeProofOfDelivery) 
			{
				// The report modes get a localized title; the other modes keep the mTitle given to
				// their setter.
				mTitle = GenericUtility.getString("Proof of Delivery");
				showProofOfDelivery();
				// The signature panel is shown while the report request is still running.
				showSignaturePanel();
			} 
			else if (mFileType == FileType.FileTypeURLDownload)
			{
				 downloadFileFromURL();
				 mFileType = FileType.FileTypeLocalFile;
			}
			else if (mFileType == FileType.FileTypeWOReport)
			{
				mTitle = GenericUtility.getString("Work Order");
				downloadWOReport();
			}
			titleText.setText(mTitle);
		}
	}
	/**
	 * Sets the localized captions of the signature panel's two buttons and its prompt.
	 */
	private void setupTexts(View pView)
	{
		GenericUtility.setButtonText(pView, R.id.signatureClear, "Clear");
		GenericUtility.setButtonText(pView, R.id.signatureSubmit, "Submit");
		GenericUtility.setLableText(pView, R.id.signatureText, "Please sign here.");
	}
	private void showSignaturePanel() 
	{
		RelativeLayout vSignatureLayout = (RelativeLayout) getDialog().findViewById(R.id.signaturelayout);
		vSignatureLayout.setVisibility(RelativeLayout.VISIBLE);
		
		Button clearButton = (Button) getDialog().findViewById(R.id.signatureClear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				SignatureView signatureView = (SignatureView) getDialog().findViewById(R.id.signatureview);
				signatureView.clearSig();
				// After clearing, the pad gets back a semi-transparent grey background.
				signatureView.setBackgroundColor(0x55AAAAAA);
				Utility.currentActivity.getApp().touch();
			}
		});
		
		Button submitButton = (Button) getDialog().findViewById(R.id.signatureSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Check for null to avoid a crash
				if ( mWOProofOfDelivery != null ) {
					// Check the security auth status for can update for work 
					// order type before proceeding with signature submission.
					R5EVENTS wo = mWOProofOfDelivery;
					// The three checks run in order: update authorization, department security,
					// then completion. The first one that fails shows an alert and returns before
					// progress is shown. A missing or blank key passes. Matching is
					// case-sensitive, so JTAUTH_CAN_UPDATE = "false" blocks the submit but "FALSE"
					// does not.
					String jAuth = null;
					String strMsg = null;
					if ( wo.additionalFields.containsKey("JTAUTH_CAN_UPDATE")){
						jAuth = (String) (wo.additionalFields.get("JTAUTH_CAN_UPDATE"));
					}
					
					if ( !GenericUtility.isStringBlank(jAuth)
							&& jAuth.equals("false")) {
						strMsg = GenericUtility.getString("Work Order authorization denied for work order.");
						Utility.currentActivity.showAlertBox(strMsg);
						return;
					}
					
					// Check the department security status for work order type
					// before proceeding with signature submission.
					String has_dept_sec = null;
					if       ( wo.additionalFields.containsKey("HAS_DEPARTMENT_SECURITY")){
						has_dept_sec = (String) (wo.additionalFields.get("HAS_DEPARTMENT_SECURITY"));
					}
					if ( !GenericUtility.isStringBlank(has_dept_sec)
							&& has_dept_sec.equals("true")) {
						strMsg = GenericUtility.getString("Permission to update this record is denied due to insufficient department security rights.");
						Utility.currentActivity.showAlertBox(strMsg);
						return;
					}
					
					// Check whether the work order is Completed
					String is_completed = null;
					if ( wo.additionalFields.containsKey("IS_COMPLETED")){
						is_completed = (String) (wo.additionalFields.get("IS_COMPLETED"));
					}
					if ( !GenericUtility.isStringBlank(is_completed)
							&& is_completed.equals("true")) {
						strMsg = GenericUtility.getString("The current status of this work order does not allow additions or modifications to this page.");
						Utility.currentActivity.showAlertBox(strMsg);
						return;
					}
				}								
				
				// When mWOProofOfDelivery is null the checks are skipped; uploadDocument then
				// hides the progress again without uploading.
				Utility.currentActivity.showHideProgress(true);

				SignatureView signatureView = (SignatureView) getDialog().findViewById(R.id.signatureview);

				Bitmap img =  signatureView.getImage();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 0 has no effect.
				img.compress(Bitmap.CompressFormat.PNG, 0, bos);
				byte[] imgData = bos.toByteArray();

				//Image name is provided as signature
				String newFileName = "signature.png";
				// The signature is written under the fixed name signature.png before the reload
				// below begins.
				GenericUtility.saveFileToAppCache(newFileName, imgData, false);
				
				try {
					bos.close();
				} catch (Exception e) {}

				WebView vWebView = (WebView) getDialog().findViewById(R.id.webView);
				// The cache is cleared and pointed at the activity's cache directory, with file
				// access and JavaScript enabled, before the page is reloaded.
				vWebView.clearCache(true);
				vWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				vWebView.getSettings().setAppCacheEnabled(true);
				vWebView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
				vWebView.getSettings().setLoadWithOverviewMode(true);
				vWebView.getSettings().setUseWideViewPort(true);
				vWebView.getSettings().setAllowFileAccess(true);
				vWebView.getSettings().setJavaScriptEnabled(true);
				vWebView.reload();

				// on page load finish it will call submitProofOfDelivery
				mCaptureWebView = true;
				Utility.currentActivity.getApp().touch();
			}
		});
	}

	protected void submitProofOfDelivery()
	{
		WebView webView = (WebView) getDialog().findViewById(R.id.webView);

		// capturePicture records the whole page, so the bitmap takes the page's full size. RGB_565
		// uses two bytes per pixel and no alpha: a 1000 x 3000 page needs about 6,000,000 bytes
		// before compression.
		Picture picture = webView.capturePicture();
		Bitmap reportImg  = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(reportImg);
		picture.draw(c);

		ByteArrayOutputStream repBos = new ByteArrayOutputStream();
		reportImg.compress(Bitmap.CompressFormat.PNG, 0, repBos);
		byte[] reportImgData = repBos.toByteArray();
		
		// A generated name gives each captured report its own cache file, unlike the fixed
		// signature name.
		String newFileName = GenericUtility.genarateUniqueNumber() + ".png";

		String newFilePath = GenericUtility.saveFileToAppCache(newFileName, reportImgData, false);
		uploadDocument(newFileName, newFilePath);
	}
	
	/**
	 * All setters must run before onStart, which reads mFileType; setOpenFile expects a local
	 * path.
	 */
	public void setOpenFile(String fileName, String fileDesc)
	{
		mFileType = FileType.FileTypeLocalFile;
		mTitle = fileDesc;
		mUrl = fileName;
	}

	public void setOpenUrl(String url, String urlDesc) 
	{
		// Types the WebView can render are loaded directly; others are downloaded first and then
		// shown from the local copy.
		if (GenericUtility.isFileSupportedInWebView(url))
		{
			mFileType = FileType.FileTypeURL;
		} else
		{
			mFileType = FileType.FileTypeURLDownload;
		}
		mTitle = urlDesc;
		mUrl = url;
	}

	public void setOpenWOReport(String woNumber, String url) 
	{
		mFileType = FileType.FileTypeWOReport;
		this.woNumber = woNumber;
		mUrl = url;
	}

	/**
	 * mUrl is left as it was; the report's file name arrives later in proofOfDeliveryReportDone.
	 */
	public void setOpenWOProofOfDelivery(String woNumber) {
		mFileType = FileType.FileTypeProofOfDelivery;
		this.woNumber = woNumber;
	}

	private void showFile(String fileName)
	{
		if (GenericUtility.isFileSupportedInWebView(fileName))
		{
			String url = fileName;
			if (mFileType != FileType.FileTypeURL && !url.startsWith("file:/"))
			{
				url = "file://" + url;
			}
			WebView webView = (WebView) getDialog().findViewById(R.id.webView);
			// Page text is drawn at 200 percent.
			webView.getSettings().setTextZoom(200);
			webView.clearCache(true);
			webView.loadUrl(url); 
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		} else
		{
			// Other types are opened with ACTION_VIEW and the file's MIME type, and the dialog
			// closes if an app starts. If no app can handle it, a message is shown in the WebView.
			// A missing file shows nothing.
			File file = new File(fileName);
			if (file.exists())
			{  
				Uri path = Uri.fromFile(file); 
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, GenericUtility.getMimeType(fileName));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				try {
					startActivity(intent);
					this.dismiss();
				} catch (ActivityNotFoundException e)
				{
					showThirdPartyAppMessage(fileName);
					Logger.printStackTrace(e);
				}
			}
		}
	}
		
	private void downloadWOReport() 
	{
		Utility.currentActivity.showHideProgress(true);
		ReportController reportController = new ReportController();
		reportController.observer = this;
		reportController.callWOReportService(woNumber, mUrl);
	}

	private void showProofOfDelivery()
	{
		Utility.currentActivity.showHideProgress(true);
		ReportController reportController = new ReportController();
		reportController.observer = this;
		reportController.createProofOfDeliveryReport(woNumber);
	}
	
	private void showThirdPartyAppMessage(String fileName) 
	{
		// For "/cache/docs/a.xlsx" the name is "a.xlsx". It is HTML-encoded, put in place of %@ in
		// the localized message, and that message goes into the ##Message## slot.
		String shortFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
		String messageHtml = "<html><head><title>Infor EAM Mobile</title></head><body><br/><br/><h2>##Message##</h2></body></html>";
		String message = GenericUtility.getString("Preview not available.").replace("%@", TextUtils.htmlEncode(shortFileName));
		
		messageHtml = messageHtml.replace("##Message##", message);
		WebView webView = (WebView) getDialog().findViewById(R.id.webView);
		webView.loadDataWithBaseURL("", messageHtml, "text/html", "utf-8", "");
	}

	private void downloadFileFromURL()
	{
		ReportController reportController = new ReportController();
		reportController.observer = this;
		reportController.downloadFileFromURL(mUrl);
	}
	
	/**
	 * Both fields are reset first and then filled from the FILENAME and R5EVENTS entries. The file
	 * is shown only when both are present, so the later submit has the work order for its checks.
	 */
	public void proofOfDeliveryReportDone(NotificationData data)
	{	
		Utility.currentActivity.showHideProgress(false);
		mUrl = null;
		mWOProofOfDelivery = null;
		for (Map.Entry<String, Object> entry : data.userInfo.entrySet()) {
			if (entry.getKey().equals("FILENAME"))
			{
				String fileName = (String) entry.getValue();
				Logger.log("Show File", fileName);
				mUrl = fileName;
			} else if (entry.getKey().equals("R5EVENTS"))
			{
				mWOProofOfDelivery = (R5EVENTS) entry.getValue();
			}
		}
		if (mUrl != null && mWOProofOfDelivery != null)
		{
			showFile(mUrl);
		}
	}

	/**
	 * A non-blank ERROR entry shows an alert and closes the dialog. The code FILEDOWNLOADERROR is
	 * replaced by a localized message; other errors are shown as they are. Otherwise the FILENAME
	 * entry becomes mUrl and is shown as a local file.
	 */
	public void downloadFileFromURLDone(NotificationData data)
	{	
		Utility.currentActivity.showHideProgress(false);

		String fileName = "";
		String errorMsg = "";
		for (Map.Entry<String, Object> entry : data.userInfo.entrySet()) {
			if (entry.getKey().equals("FILENAME"))
			{
				fileName = (String) entry.getValue();
			} else if (entry.getKey().equals("ERROR"))
			{
				errorMsg = (String) entry.getValue();
			}
		}
		if (!GenericUtility.isStringBlank(errorMsg))
		{
			Logger.log("Download URL Type File Error", errorMsg);
			if (errorMsg.equals("FILEDOWNLOADERROR")) {
				errorMsg = GenericUtility.getString("Error receiving data from server.");
			}
			Utility.currentActivity.showAlertBox(errorMsg);
			dismiss();
		} else
		{
			Logger.log("Show File", fileName);
			mUrl = fileName;
			showFile(fileName);
		}
	}
	
	/**
	 * Builds an EVNT document tied to woNumber; with woNumber "1234" the description is the
	 * localized "Proof of Delivery" followed by " #1234". The document is added only if the
	 * work-order permission controller allows inserting WODOCUMENTS. If it does not, its error
	 * text is shown. Without a work order, progress is hidden and nothing is uploaded.
	 */
	private void uploadDocument(String fileName, String filePath) {
		DocumentsDataController documentController = new DocumentsDataController();			
		documentController.mFunctionType = FunctionType.WODOCUMENTS;
		documentController.observer = this;
		documentController.entity = "EVNT";
		documentController.codeNumber = woNumber;
		documentController.mWONum = woNumber;
		
		R5DOCUMENTS doc = new R5DOCUMENTS();
		doc.DOC_DESC = GenericUtility.getString("Proof of Delivery") + " #" + woNumber;
		doc.DOC_RENTITY = "EVNT";
		doc.DOC_FILENAME = fileName;
		doc.DOCFILEPATH = filePath;
		
		documentController.mRecordValue = doc;
		documentController.displayMsg = true;
		StringBuilder vErrorMessage = new StringBuilder();
		if (mWOProofOfDelivery != null) {
			// Check the security status for the user for adding the
			// document association with the work order.
			PermissionsController vPermissionController = new WorkOrderPermissionController(mWOProofOfDelivery);
			if (!vPermissionController.canInsert(FunctionType.WODOCUMENTS, vErrorMessage)) {
				Utility.currentActivity.showHideProgress(false);
				DialogUtility.showAlertDialog(this.getView(), vErrorMessage.toString(),
						GenericUtility.getString("OK"),
						GenericUtility.getString("EAM Mobile"));
			} else {
				documentController.addDocument();
			}
		} else {
			Utility.currentActivity.showHideProgress(false);
		}
	}
	
	/**
	 * Hides progress and shows the MSG entry of the notification.
	 */
	public void ShowMsg(NotificationData Data)
    {
		Utility.currentActivity.showHideProgress(false);
        String msg = (String)Data.userInfo.get("MSG");
        Utility.currentActivity.showAlertBox(msg);

    }
    /**
     * On success the user is told, the documents panel is refreshed and the dialog closes.
     */
    public void AddDocumentAssociation(NotificationData Data)
    {
		Utility.currentActivity.showHideProgress(false);
        Utility.currentActivity.showAlertBox(GenericUtility.getString("The file has been uploaded successfully."));
        this.notifyActivity();
        
    	this.getDialog().dismiss();
    }


    /**
     * Hides progress and shows the notification's "fault" entry.
     */
    public void Failure(NotificationData Data)
    {
		Utility.currentActivity.showHideProgress(false);
        String faultMessage = (String) Data.userInfo.get("fault");
        Utility.currentActivity.showAlertBox(faultMessage);
    }
}
