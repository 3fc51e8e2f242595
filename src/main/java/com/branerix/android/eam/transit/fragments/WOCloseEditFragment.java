package com.branerix.android.eam.transit.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WODataController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * This class provides the logic to accomplish below tasks
 * <ul>
 * <li>Load the workorder closing fields on to the close work order page</li>
 * <li>Handles the edit workorder operations from the close work order page</li>
 * </ul>
 * </p>
 */
public class WOCloseEditFragment extends EAMBaseFragment implements ESignatureDialogFragment.OkPressedHandler {

	private EAMBaseActivity mAct;

	private R5EVENTS mWo;

	private Location mWorkOrderLocation;

	private Boolean mIsESignatureDone = false;

	/**
	 * This will be the starting point in creating a fragment
	 */
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		// Load the UI layout of the page to be displayed on the screen
		View vView = pInflater.inflate(R.layout.woedit, pContainer, false);
		
		// Work order passed in by the calling activity
		mWo = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");

		// Handlers are attached before the work order loads, so a fast save tap can reach a
		// controller that has not loaded a record yet.
		setControlEvents(vView);
		setText(vView);
		return vView;
	}

	/**
	 * Sets the text to be displayed for the labels on screen
	 * 
	 * @param pView
	 *            - UI view object
	 */
	private void setText(View pView) {
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Close Work Order");
	}

	/**
	 * Called when the activity's view has been created
	 */
	@Override
	public void onViewCreated(View pView, Bundle pSavedInstanceState) {
		super.onViewCreated(pView, pSavedInstanceState);
		mAct = (EAMBaseActivity) this.getActivity();
		// Create the controller for handling the logics for saving the view and assign to the create table data controller
		mDataController = new WODataController(Constants.CFS_CODE_CLOSEWORKORDER, true);
		mDataController.observer = this;
		// Invokes for fetching the screen design for the Work Order
		try {
			mDataController.loadScreenConfig(null);
		// Renders the UI fields once the screen design is received
			renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
		
		} catch (Exception e) {
			// Display error information without terminating the application
			Logger.printStackTrace(e);
		}
		
		// Loading runs even if the screen config failed, so the record is still fetched and the
		// observers still fire.
		getWorkOrder();
	}

	/**
	 * Sets the event for all the controls in the UI
	 * 
	 * @param pView
	 *            - UI view object
	 */
	private void setControlEvents(View pView) {
		// X button to close the activity
		ImageButton mIbClose = (ImageButton) pView.findViewById(R.id.ibClose);
		mIbClose.setVisibility(View.VISIBLE);
		// Sets the event handler for closing the activity
		mIbClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getActivity().finish();
			}
		});

		// Save button to save the data to the database
		Button mIbSave = (Button) pView.findViewById(R.id.ibSave);
		// Sets the event handler for saving the data to the database
		mIbSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveButtonPressed();
			}
		});
	}

	private void saveButtonPressed() {
		((WODataController) mDataController).mRecordValue.isCloseWorkOrder = true;
		String vOrigStatusCode = ((WODataController) mDataController).prevStatusCode;
		String vCurrentStatusCode = ((WODataController) mDataController).mRecordValue.EVT_STATUS;
		String vCurrentObject = ((WODataController) mDataController).mRecordValue.EVT_OBJECT;
		// A signature is asked for only when the status changed, none has been captured yet, and
		// the controller reports one is needed for this status change and object.
		Boolean mIsESignature = ((!vCurrentStatusCode.equals(vOrigStatusCode)) && !mIsESignatureDone)
				&& ((WODataController) mDataController).checkESignatureRequired("EVNT", vOrigStatusCode, vCurrentStatusCode, vCurrentObject);

		// The signature dialog is shown and this method returns without saving; eSigOkPressed
		// calls it again once mIsESignatureDone is set.
		if (mIsESignature) {
			String vFaamodValue = ((WODataController) mDataController).getFAAMODInstallValue();
			FragmentManager vFm = getFragmentManager();
			ESignatureDialogFragment vEsigFragment = new ESignatureDialogFragment(WOCloseEditFragment.this);
			vEsigFragment.show(vFm, "");
			// The certificate fields are enabled only when the install value is exactly "ON".
			vEsigFragment.isEnableCert = vFaamodValue.equals("ON") ? true : false;

		}
		
		// This is skipped while a signature is pending so the record is not saved twice.
		if (!mIsESignature && mDataController.validateFields()) {
			boolean vValidated = true;

			// If this is a completion, then verify distances.
			if (((WODataController) mDataController).mRecordValue.EVT_RSTATUS.equals("C")) {
				vValidated = ((WODataController) mDataController).validateWorkOrderLocation(mWorkOrderLocation, WOCloseEditFragment.this.getActivity());
			}

			if (vValidated) {
				// A close comment is saved through the comment path; otherwise the work order is
				// updated directly.
				if (!GenericUtility.isStringBlank(((R5EVENTS) mDataController.getRecordData()).EVT_CLOSECOMMENT)) {
					((WODataController) mDataController).saveComment();
				} else {
					((WODataController) mDataController).updateWorkOrder();
				}
			}
		}
		
	}

	/**
	 * Applies close permissions: fields are locked and save is disabled when update is not
	 * allowed.
	 */
	private void enforceSecurityInUpdateMode() {

		StringBuilder vErrorMsg = new StringBuilder();

		R5EVENTS woObject = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		
		PermissionsController vPermissionController = new WorkOrderPermissionController(woObject);

		// Update permission
		Boolean vCanUpdate = vPermissionController.canUpdate(FunctionType.CLOSEWO, vErrorMsg);

		// disable the fields 
		if (!vCanUpdate)
			((WODataController) mDataController).enableFields(true);
		else
			((WODataController) mDataController).enableFields(false);

		// Refresh the edit UI
		mDataController.refreshRecordView();

		// Disable the save button accordingly
		Button ibSave = (Button) getView().findViewById(R.id.ibSave); // Save button
		ibSave.setEnabled(vCanUpdate);
	}

	/**
	 * {@inheritDoc} Reloads the work order when the screen renderer sends data back to this fragment
	 */
	@Override
	public void sendDataRVFrgmnt(String[] vals) {

		// Sent from screen renderer for method sendDataRVFrgmnt
		getWorkOrder();
	}

	/**
	 * Gets the latest work order details from database and call another function for displaying it on the screen
	 */
	private void getWorkOrder() {
		R5EVENTS vWo = mWo;
		String userCode = vWo.EVT_CODE;
		getWorkOrderwWONum(userCode);

		// Set the keyboard display properties for the page
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Fetches the latest Work oreder details from database and display it on the screen
	 * 
	 * @param pWONum
	 *            - The work order number to fetch
	 */
	private void getWorkOrderwWONum(String pWONum) {
		((WODataController) mDataController).getWorkOrder(pWONum);
	}

	/**
	 * Takes the work order location from the work order record and stores it in the mWorkOrderLocation variable
	 * 
	 * @param pWo
	 *            - Work Order details
	 */
	private void getWorkOrderLocation(R5EVENTS pWo) {

		// Coordinates count only when both are strictly above 0.000001, so zero or negative values
		// fall back to the address marker.
		if (pWo.EVT_XCOORDINATE != null && pWo.EVT_YCOORDINATE != null && pWo.EVT_XCOORDINATE.doubleValue() > 0.000001 && pWo.EVT_YCOORDINATE.doubleValue() > 0.000001) {
			// to store latitude and longitude
			Address vLatLon = new Address(GenericUtility.getDefaultLocale());
			// The X coordinate is used as latitude and Y as longitude.
			vLatLon.setLatitude(pWo.EVT_XCOORDINATE.doubleValue());
			vLatLon.setLongitude(pWo.EVT_YCOORDINATE.doubleValue());

			HashMap<String, Object> vUserInfo = new HashMap<String, Object>();

			vUserInfo.put("WOLatLon", vLatLon);
			vUserInfo.put("WOAddr", pWo.EVT_ADDRESS);

			NotificationData vNotifyDt = new NotificationData();
			vNotifyDt.userInfo = vUserInfo;

			AddMarker(vNotifyDt);
		} else if (!GenericUtility.isStringBlank(pWo.EVT_ADDRESS))
			((WODataController) mDataController).setWOMarker(pWo.EVT_ADDRESS);
	}

	/**
	 * Stores the work order coordinates from the notification data as the work order location
	 * 
	 * @param Data
	 *            - Notification data holding the work order coordinates
	 */
	public void AddMarker(NotificationData Data) {
		Address vWoLatLon = (Address) Data.userInfo.get("WOLatLon");

		if (vWoLatLon != null) {
			mWorkOrderLocation = new Location("WorkOrder");
			mWorkOrderLocation.setLatitude(vWoLatLon.getLatitude());
			mWorkOrderLocation.setLongitude(vWoLatLon.getLongitude());
		}
	}

	/**
	 * Save success: the signature and change flags are reset before the activity closes so a later
	 * edit starts clean.
	 */
	public void SyncWorkOrder(NotificationData pData) {
		mIsESignatureDone = false;
		Utility.getSession().setisRecordChanged(false);
		((WODataController) mDataController).isSaved = true;
		getActivity().finish();
		// The header, close and detail panels are refreshed with the saved record after this
		// screen is finished.
		panelToRefresh(getRefreshPanels(), mDataController.getRecordData());
		
	}

	/**
	 * Called when this controller receives a success event when the work orders are fetched from the database
	 * 
	 * @param pData
	 *            - WO details stored in a database
	 */
	public void GetWorkOrder(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);

		// isSaved is set on sync, so the first reload after a save shows the success note once and
		// clears the flag.
		if (((WODataController) mDataController).isSaved) {
			((WODataController) mDataController).isSaved = false;
			String vWoNum = ((R5EVENTS) mDataController.getRecordData()).EVT_CODE;
			String[] vParams = { GenericUtility.getString("Work Order"), vWoNum };
			String msg = GenericUtility.parseMessage(GenericUtility.getString(":PARAM1 :PARAM2 was saved successfully."), vParams);
			showNotification(msg);			
		}
		
		if (getView() != null)
			enforceSecurityInUpdateMode();

		// Get the Work Order Location
		final R5EVENTS wo = mAct.getApp().getSession().getR5Events();
		getWorkOrderLocation(wo);
	}

	@Override
	public void ShowMsg(NotificationData pData) {
		String msg = (String) pData.userInfo.get("MSG");

		Utility.currentActivity.showAlertBox(msg);
	}

	/**
	 * Called when this controller receives a failure event due to some reasons
	 * 
	 * @param pData
	 *            - WO data
	 */
	public void Failure(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) pData.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
	}

	/**
	 * A completion with open warning checklist items asks first; Yes saves again with the warning
	 * confirmed, No stays on the screen.
	 */
	public void CheckConfirm(NotificationData pData) {
		new AlertDialog.Builder(getActivity()).setTitle(GenericUtility.getString("EAM Mobile"))
				.setMessage((String) pData.userInfo.get("fault")).setCancelable(false)
				.setPositiveButton(GenericUtility.getString("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((R5EVENTS) mDataController.getRecordData()).EVT_CONFIRMCHECKLIST = "confirmed";
						saveButtonPressed();
					}
				}).setNegativeButton(GenericUtility.getString("No"), null).show();
	}

	/**
	 * To display the success information for the Add Comment operation
	 * 
	 * @param pData
	 *            - Message to be displayed
	 */
	public void AddComment(NotificationData pData) {
		String vWoNum = SessionData.getInstance().getR5Events().EVT_CODE;
		String[] vParams = { GenericUtility.getString("Work Order"), vWoNum };
		String msg = GenericUtility.parseMessage(GenericUtility.getString(":PARAM1 :PARAM2 was saved successfully."), vParams);

		showNotification(msg);
	}

	@Override
	public void eSigOkPressed(HashMap<String, Object> eSigData) {

		((WODataController) mDataController).mRecordValue.EVT_ESUSER = eSigData.get("etUser").toString();
		((WODataController) mDataController).mRecordValue.EVT_ESPASSWORD = eSigData.get("etPassword").toString();
		((WODataController) mDataController).mRecordValue.EVT_ESTYPE = eSigData.get("etSigType").toString();
		((WODataController) mDataController).mRecordValue.EVT_EXTERNALDATE = GenericUtility.currentOrgDate();

		// With certificates on, the signature counts as done only when certificate number,
		// certificate type and signature type are all filled in.
		if (eSigData.get("isEnableCert").toString().equals("true")) {
			((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM = eSigData.get("etCerNum").toString();
			((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE = eSigData.get("etCertType").toString();
			mIsESignatureDone = !GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM) && !GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE) && !GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESTYPE);
		} else {
			((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM = null;
			((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE = null;
			// Without certificates, user, password and type must all be non-blank; any blank
			// leaves the flag false and the dialog opens again on the next save.
			mIsESignatureDone = GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESUSER) || GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESPASSWORD) || GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESTYPE) ? false : true;
		}

		// Save is retried right away with the captured signature.
		saveButtonPressed();
	}

	@NonNull
	private ArrayList<String> getRefreshPanels() {
		// Names of the panels to refresh after a save; they must match the simple class names the
		// panels register under.
		ArrayList<String> vRefreshPanels = new ArrayList<String>(3);
		vRefreshPanels.add(WOHeaderPanelFragment.class.getSimpleName());
		vRefreshPanels.add(WOClosePanelFragment.class.getSimpleName());
		vRefreshPanels.add(WODetailPanelFragment.class.getSimpleName());
		return vRefreshPanels;
	}
}
