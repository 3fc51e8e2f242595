/*
 * Provides the edit screen for one planned part of a work order activity, hosted by a dialog
 * activity whose intent carries the work order, the activity, an optional part record and an
 * add-mode flag. onCreateView reads those extras and wires the delete, close and save buttons.
 * onViewCreated builds a PlannedPartsDataController, renders its screen config and asks it to load
 * either a default part (add mode) or the part passed in. The public methods that take
 * NotificationData are this fragment's callbacks as the controller's observer: they hide progress,
 * store the loaded record, apply permission checks, or close the screen and refresh the parts
 * panel.
 */
package com.branerix.android.eam.transit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5MATLPARTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.PlannedPartsDataController;

public class PlannedPartsEditFragment extends EAMBaseFragment {
	/**
	 * Tag passed to panelToRefresh after a save, add or delete so the parts list panel reloads. It
	 * equals the simple class name "PlannedPartsPanelFragment".
	 */
	private static final String PARTS_PANEL_FRAGMENT = PlannedPartsPanelFragment.class
			.getSimpleName();
	private R5EVENTS mWorkOrder;
	private R5ACTIVITIES mActivity;
	/**
	 * Re-read from the "IS_ADD_MODE" extra, which defaults to true when absent. Failure reads this
	 * flag to decide whether to reset the controller's record.
	 */
	private Boolean mIsAddMode = false;
	/**
	 * Part currently being edited. It comes first from the intent in update mode and is then
	 * replaced by the controller's copy in the load callbacks. EnforceSecurityInUpdateMode reads
	 * its DMLType.
	 */
	private R5MATLPARTS mRecordValue = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View vView = inflater.inflate(R.layout.woedit, container, false);

		// These extra keys must match the ones PlannedPartsPanelFragment puts on the intent that
		// opens this screen.
		mWorkOrder = (R5EVENTS) (getActivity().getIntent()
				.getSerializableExtra("R5EVENTS"));
		mActivity = (R5ACTIVITIES) (getActivity().getIntent()
				.getSerializableExtra("R5ACTIVITIES"));

		setControlEvents(vView);
		setText(vView);
		return vView;
	}

	private void setControlEvents(final View pView) {
		//Delete Button Event - Available only in Disconnected Mode
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			ImageButton vDeleteButton = (ImageButton) pView
					.findViewById(R.id.ibDelete);
			vDeleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The session's changed flag is cleared before the delete request is issued.
					// DeletePartSuccessful then hides this button and closes the screen.
					Utility.getSession().setisRecordChanged(false);
					((PlannedPartsDataController) (mDataController))
							.deletePart();

				}
			});
		}

		//Close Button Event
		ImageButton vCloseButton = (ImageButton) pView
				.findViewById(R.id.ibClose);
		// The close button is forced visible and simply finishes the host activity, discarding any
		// unsaved edits.
		vCloseButton.setVisibility(View.VISIBLE);

		vCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});

		//Save Button Event
		Button vSaveButton = (Button) pView.findViewById(R.id.ibSave);
		vSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When validation fails, nothing else happens: no progress indicator is shown and
				// no request is sent. On success, the progress indicator stays up until one of the
				// callbacks hides it.
				if (mDataController.validateFields()) {

					Utility.currentActivity.showHideProgress(true);
					// The intent, not the field, decides the mode. onViewCreated and
					// GetWorkOrderPlannedPart may have changed the field since the screen opened.
					mIsAddMode = getActivity().getIntent().getBooleanExtra(
							"IS_ADD_MODE", Boolean.TRUE);
					if (mIsAddMode) {
						((PlannedPartsDataController) (mDataController))
								.addWOPart();  
						// The flag is cleared as soon as the add request is issued. From then on,
						// Failure sees update mode.
						mIsAddMode = false;
					} else {

						((PlannedPartsDataController) (mDataController))
								.updateWOPart();
					}
				}

			}

		});
	}

	private void setText(View pView) {

			GenericUtility.setLableText(pView, R.id.tvPageTitle,
			"Parts");

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The controller is created here, after onCreateView. The button listeners only
		// dereference mDataController when they are clicked, so they see this instance.
		mDataController = new PlannedPartsDataController();
		mDataController.observer = this;
		try {
			// A failure to load the screen config is only logged. Rendering continues with
			// whatever getScreenConfig returns.
			mDataController.loadScreenConfig(null);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);

		
		try {
			// Load the default part for add mode or the selected part otherwise
			Utility.currentActivity.showHideProgress(true);
			
			// The activity id is copied to the controller only when the activity code is
			// non-blank. Otherwise the controller keeps its own value.
			if (!GenericUtility.isStringBlank(mActivity.ACT_ACT)){
				((PlannedPartsDataController) (mDataController)).mActivityID = mActivity.ACT_ACT;
			}
				
			mIsAddMode = getActivity().getIntent().getBooleanExtra(
					"IS_ADD_MODE", Boolean.TRUE);
			// In add mode, the controller fetches a default part for the work order code, and
			// GetWorkOrderPartDefault follows. Otherwise it loads the serialized part from the
			// intent, and GetWorkOrderPlannedPart follows.
			if (mIsAddMode) {

				((PlannedPartsDataController) (mDataController))
						.getDefaultWOPart(mWorkOrder.EVT_CODE);

			} else {
				mRecordValue = (R5MATLPARTS) (getActivity().getIntent()
						.getSerializableExtra("R5MATLPARTS"));
				((PlannedPartsDataController) (mDataController))
						.getWOPart(mRecordValue);
				mIsAddMode = false;
			}

		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		
		// The changed flag is reset after the load requests are issued, so rendering and
		// defaulting do not count as user edits.
		Utility.getSession().setisRecordChanged(false);
	}

	/**
	 * Callback after the default part loads. It takes the controller's record and applies the
	 * insert permission to the fields and the save button.
	 */
	public void GetWorkOrderPartDefault(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().isRecordChanged = false;
		mRecordValue = ((PlannedPartsDataController) (mDataController)).mRecordValue;
		EnforceSecurityInAddMode();
		
	}

	/**
	 * Callback after an existing part loads. It forces update mode before applying the update
	 * permission.
	 */
	public void GetWorkOrderPlannedPart(NotificationData pData) {
		Utility.getSession().isRecordChanged = false;
		Utility.currentActivity.showHideProgress(false);
		mIsAddMode = false;
		mRecordValue = ((PlannedPartsDataController) (mDataController)).mRecordValue;
		EnforceSecurityInUpdateMode();
	}

	/**
	 * Callback after an update succeeds. The host activity is finished and the list panel is asked
	 * to reload.
	 */
	public void SaveWorkOrderPart(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().isRecordChanged = false;
		getActivity().finish();
		panelToRefresh(PARTS_PANEL_FRAGMENT);

	}

	/**
	 * Callback after an add succeeds. The controller's record is reset and redrawn before the
	 * screen closes and the panel refreshes.
	 */
	public void AddWorkOrderPart(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().isRecordChanged = false;
		((PlannedPartsDataController) (mDataController)).resetRecord();
		mDataController.refreshRecordView();
		getActivity().finish();
		panelToRefresh(PARTS_PANEL_FRAGMENT);

	}
	
	
	/**
	 * The delete button is hidden only when the view still exists, because getView returns null
	 * once the view is destroyed.
	 */
	public void DeletePartSuccessful(NotificationData pData){
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().isRecordChanged = false;
		
		// hide delete button
		if (getView() != null) {
			ImageButton vDeleteButton = (ImageButton) getView()
					.findViewById(R.id.ibDelete);
			vDeleteButton.setVisibility(View.GONE);
		}

		getActivity().finish();
		panelToRefresh(PARTS_PANEL_FRAGMENT);
	}
	
	/**
	 * Shows the "fault" entry from the notification's userInfo. The controller's record is reset
	 * only while the fragment is still in add mode.
	 */
	public void Failure(NotificationData pData) {
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) pData.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
		if(mIsAddMode){
			((PlannedPartsDataController) (mDataController)).resetRecord();
		}
		
	}

	/**
	 * Enables or disables the fields and the save button from the update permission for planned
	 * parts on this work order and activity.
	 */
	private void EnforceSecurityInUpdateMode() {

		StringBuilder vErrorMessage = new StringBuilder();
		PermissionsController vPermissionController = new ActivityPermissionController(
				mWorkOrder, mActivity);
		Boolean vCanUpdate = vPermissionController.canUpdate(
				FunctionType.PLANNEDPART, vErrorMessage );
		if (vCanUpdate == false) {
			((PlannedPartsDataController) (mDataController)).enableFields(false,
					mIsAddMode);
		} else {
			((PlannedPartsDataController) (mDataController)).enableFields(true,
					mIsAddMode);
		}
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			// In disconnected mode, the delete button is shown only for records whose DMLType is
			// "A". Any other record leaves the button as laid out.
			if (GenericUtility.isStringEqual(mRecordValue.DMLType, "A")) {
				if (getView() != null) {
					ImageButton vDeleteButton = (ImageButton) getView()
							.findViewById(R.id.ibDelete);
					vDeleteButton.setVisibility(View.VISIBLE);
					vDeleteButton.setEnabled(true);

				}

			}
		}
		
		// As in the add-mode check, getView() is tested for null here.
		if (getView() != null) {
			Button vSaveButton = (Button) getView().findViewById(R.id.ibSave);
			vSaveButton.setEnabled(vCanUpdate);
		}
		
	}

	/**
	 * Add-mode counterpart that uses the insert permission. It never touches the delete button.
	 */
	private void EnforceSecurityInAddMode() {
		StringBuilder vErrorMessage = new StringBuilder();
		PermissionsController vPermissionController = new ActivityPermissionController(
				mWorkOrder, mActivity);
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.PLANNEDPART ,vErrorMessage);
		if (vCanInsert == false) {
			((PlannedPartsDataController) (mDataController)).enableFields(false,
					mIsAddMode);
		} else {
			((PlannedPartsDataController) (mDataController)).enableFields(true,
					mIsAddMode);
		}
		
		if (getView() != null) {

			Button vSaveButton = (Button) getView().findViewById(R.id.ibSave);
			vSaveButton.setEnabled(vCanInsert);
		}
		
	}
}
