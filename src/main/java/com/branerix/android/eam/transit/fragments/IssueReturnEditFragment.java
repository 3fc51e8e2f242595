/*
 * Form for adding an issue/return transaction to one activity of a work order, hosted in a dialog
 * activity. onCreateView reads the work order, the activity and the QUICKISSUE flag from the
 * intent. onViewCreated builds an IssueReturnDataController for the work order code, renders its
 * screen config and, in add mode, seeds a new transaction and asks the controller for part
 * defaults. GetWorkOrderPartDefault then enables or disables the fields and the save button
 * according to insert permission. The other observer methods close the screen and refresh the
 * panel after a save, or show the controller's messages and confirmation questions.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5ISSUERETURNTRANSACTIONS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.IssueReturnDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

public class IssueReturnEditFragment extends EAMBaseFragment  {
    /**
     * Key passed to panelToRefresh so that the issue/return list reloads after a save.
     */
    public static final String ISSUERETURN_PANEL_FRAGMENT = IssueReturnPanelViewFragment.class.getSimpleName();
	/**
	 * Reset from the IS_ADD_MODE extra in onViewCreated, where a missing extra means true.
	 */
	public Boolean isAddMode = false;
	public Boolean quickIssueReturn = false;
    private R5ACTIVITIES mActivity;
    private R5EVENTS mEvents;

    public enum NotificationType {
		AddQuickIssue
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View vIRiew = inflater.inflate(R.layout.woedit, container, false);
        // Both extras are required, because onViewCreated and addIssueReturn read their fields
        // without checking for null.
        mEvents = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
		// Defaults to false, so only callers that set QUICKISSUE get the prefilled-transaction
		// path.
		quickIssueReturn = getActivity().getIntent().getBooleanExtra("QUICKISSUE", false);
		setControlEvents(vIRiew);
        setText(vIRiew);
		return vIRiew;
	}

	private void setControlEvents(View view) {
		ImageButton vIbClose = (ImageButton) view.findViewById(R.id.ibClose);
		vIbClose.setVisibility(View.VISIBLE);
		vIbClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});

		Button vIbSave = (Button) view.findViewById(R.id.ibSave);
		vIbSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mDataController.validateFields()) {
					((IssueReturnDataController) mDataController).addIssueReturnTransaction();
					// Cleared as soon as the request is issued, whatever its outcome; the result
					// comes back later through AddIssueReturn or Failure.
					isAddMode = false;
				}
			}
		});
	}

    private void setText(View pIRView) {
        GenericUtility.setLableText(pIRView, R.id.tvPageTitle, "Issue/Return");
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

        // onViewCreated runs after onCreateView, so mEvents is already read from the intent at
        // this point.
        mDataController = new IssueReturnDataController(mEvents.EVT_CODE);
        mDataController.observer = this;
        try {
            // A config load failure is only logged, and rendering below still runs with whatever
            // config the controller holds.
            mDataController.loadScreenConfig(null);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);

		try {
			// In add mode this indicator is hidden again by GetWorkOrderPartDefault once the
			// defaults arrive.
			Utility.currentActivity.showHideProgress(true);
			isAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE", true);
			if (isAddMode == true) {
				addIssueReturn();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		// Marks the form as unchanged at the start.
		Utility.getSession().setisRecordChanged(false);
	}


    /**
     * Stores the transaction as the controller's record before requesting part defaults, so the
     * request works on this record.
     */
    private void addIssueReturn() {
		Utility.currentActivity.showHideProgress(true);
		// In quick mode this object is replaced by the prefilled one. The assignments below still
		// overwrite its event, object, organisations, activity and code, and always set the type
		// to "ISSUE".
		R5ISSUERETURNTRANSACTIONS vIRData = new R5ISSUERETURNTRANSACTIONS();
		// A quick issue/return arrives with a prefilled transaction
		if (quickIssueReturn) {
            vIRData = (R5ISSUERETURNTRANSACTIONS) getActivity().getIntent().getSerializableExtra("R5ISSUERETURNTRANSACTIONS");
            ((IssueReturnDataController) mDataController).quickIR = true;
        }
		vIRData.TRA_EVENT = mEvents.EVT_CODE;
		vIRData.TRA_OBJECT = mEvents.EVT_OBJECT;
		vIRData.TRA_OBJECT_ORG = mEvents.EVT_OBJECT_ORG;
		vIRData.TRA_ACT = mActivity.ACT_ACT;
		vIRData.TRA_ORG = GenericUtility.getSessionUser().getLoginOrg();
		vIRData.TRA_IR = "ISSUE";
		vIRData.TRA_CODE = GenericUtility.genarateUniqueNumber();
		((IssueReturnDataController) mDataController).mRecordValue = vIRData;
		((IssueReturnDataController) mDataController).getWorkOrderPartDefault();
	}


	public void Failure(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		// The controller supplies the error text under the "fault" key.
		String faultMessage = (String) Data.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
	}

	public void AddIssueReturn(NotificationData Data){
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		((IssueReturnDataController) mDataController).resetRecord();
		// The controller's record is reset and its view refreshed before the activity closes and
		// the panel is asked to reload.
		mDataController.refreshRecordView();
		getActivity().finish();
        panelToRefresh(ISSUERETURN_PANEL_FRAGMENT);

	}

	public void GetWorkOrderPartDefault(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		// Permissions are applied only after the defaults arrive, so the default load cannot
		// override the enabled state.
		enforceSecurityInAddMode();
	}



	@Override
	public void ShowMsg(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		String vMsg = (String) Data.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(vMsg);
	}



	/**
	 * Asks a yes/no question from the controller's "MSG" text: Yes calls saveSplitData and No
	 * calls checkCompletedChildWO.
	 */
	public void ShowConfirmation(NotificationData Data) {
		android.app.AlertDialog.Builder vConfbuilder = new AlertDialog.Builder(Utility.currentActivity);
		String vTitle = GenericUtility.getString("EAM Mobile");
		vConfbuilder.setTitle(vTitle);
		String vMsg = (String) Data.userInfo.get("MSG");
		vConfbuilder.setMessage(vMsg);
		// The dialog cannot be cancelled, so one of the two branches always runs.
		vConfbuilder.setCancelable(false);
		vConfbuilder.setPositiveButton(GenericUtility.getString("Yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((IssueReturnDataController) mDataController).saveSplitData();
					}
				});
		vConfbuilder.setNegativeButton(GenericUtility.getString("No"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((IssueReturnDataController) mDataController).checkCompletedChildWO();
					}
				});
		AlertDialog alert = vConfbuilder.create();
		alert.show();
	}
	
	private void enforceSecurityInAddMode() {
        StringBuilder vErrorMsg = new StringBuilder();
        // canInsert decides for this work order and activity and writes any reason into vErrorMsg,
        // which is not shown here.
        PermissionsController vPermissionController =  new ActivityPermissionController(mEvents,mActivity);
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.ISSUERETURN, vErrorMsg);
		if (!vCanInsert) {
			((IssueReturnDataController) mDataController).enableFields(false);
		} else {
			((IssueReturnDataController) mDataController).enableFields(true);
		}

		// getView() is null if the view no longer exists when the callback arrives, and then the
		// save button is left as it was.
		if (getView() != null) {
			Button vIbSave = (Button) getView().findViewById(R.id.ibSave);
			vIbSave.setEnabled(vCanInsert);
		}

	}

}
