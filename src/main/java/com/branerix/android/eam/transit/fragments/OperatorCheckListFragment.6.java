package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.OperatorCheckListDataController;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Declares the class's responses to the notifications of OperatorCheckListDataController, which
 * are sent as a NotificationData whose userInfo carries the payload.
 */
@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment
		implements RecordViewInputHandler, ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {

	/**
	 * Checklist rows in display order; a row index here must match the same index in mViewObjects
	 * and the view tag in mItemView.
	 */
	private List<R5OPERATORACTCHECKLISTS> mVal;
	private ArrayList<HashMap<String, Object>> mViewObjects;


	private Boolean mIsCreateFollowupWO = false;


	private LinearLayout mItemView = null;

	private List<R5OPERATORACTCHECKLISTS> mUpdatedRecords = null;


	public void SingleUpdateSuccess(NotificationData pData) {
		String vMsg;

		// The follow-up flag is consumed by a single successful save, so the work order request is
		// made once and a later save only shows the saved message.
		if (mIsCreateFollowupWO) {
			mIsCreateFollowupWO = false;
			((OperatorCheckListDataController) mDataController)
					.createFollowUpWorkOrder();
		} else {

			vMsg = GenericUtility.getString("Record was successfully saved.");
			showNotification(vMsg);
		}

		// Expects the saved record under "SUCCESS_ITEM"; a missing entry fails on the ROW_POSITION
		// lookup below.
		R5OPERATORACTCHECKLISTS vR5OPERATORACTCHECKLISTS = (R5OPERATORACTCHECKLISTS) pData.userInfo
				.get("SUCCESS_ITEM");

		removeExistingRecord(vR5OPERATORACTCHECKLISTS);

		((EditText) getView().findViewById(R.id.etvPerformedByDesc)).setText("");

		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");

		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMED = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWED = null;


		// Assumes mUpdatedRecords was set before this callback; the session is marked unchanged
		// only when no edited rows are left.
		if (mUpdatedRecords.isEmpty()) {

			Utility.getSession().isRecordChanged = false;
		}


		Integer vRowPosition = (Integer) vR5OPERATORACTCHECKLISTS.additionalFields
				.get("ROW_POSITION");
		// A record without ROW_POSITION changes nothing on screen, though it has already been
		// dropped from the pending list.
		if (vRowPosition != null) {
			// Replaces the row with the saved record, so any later lookup by position sees the
			// server's values.
			mVal.set(vRowPosition, vR5OPERATORACTCHECKLISTS);
			HashMap<String, Object> currentView = mViewObjects
					.get(vRowPosition);
			// Rows are found by their Integer position tag, so the tag must be set to the same
			// boxed value when the row is built.
			LinearLayout vItemView = (LinearLayout) mItemView
					.findViewWithTag(vRowPosition);

			((ProgressBar) vItemView.findViewById(R.id.progressBar))
					.setVisibility(View.GONE);
			((TextView) currentView.get("ACK_ERRORMESSAGE")).setText("");
			vItemView.refreshDrawableState();
		}

	}

	/**
	 * Only the reviewer fields are cleared, so the performer entry stays on screen after a
	 * "performed" save.
	 */
	public void PerformedSuccess(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		

		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");

		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWED = null;

		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);

	}

	public void ReviewedSuccess(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);

		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);



	}

	/**
	 * The checklist is loaded again so the screen reflects the state after the follow-up request.
	 */
	public void CreateFollowUpSuccess(NotificationData pData) {

		Utility.getSession().setisRecordChanged(false);
		
		String vMsg = GenericUtility.getString("Follow-Up Work Orders will be created after syncing with EAM Server.");  
		
		showNotification(vMsg);
		
		((OperatorCheckListDataController) mDataController).getCheckListItems();

	}

	@Override
	public void ShowMsg(NotificationData pData) {

		String vMsg = (String) pData.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(vMsg);

	}

	public void Failure(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) pData.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);

	}

	/**
	 * Ensures organisation, object and task are all filled in; the alert shows once, however many
	 * of them are blank.
	 */
	private Boolean validateFields() {

		Boolean isValid = true;
		String vMsg;

		if (GenericUtility
				.isStringBlank(((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG)
				|| GenericUtility
						.isStringBlank(((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT)
				|| GenericUtility
						.isStringBlank(((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK)) {
			isValid = false;

			vMsg = GenericUtility
					.getString("Please enter data in all Required fields.");
			Utility.showAlertBox(vMsg);

		}

		return isValid;
	}

	// Marks failed items with their error message, then clears the errors of successful items.
	@SuppressWarnings("unchecked")
	public void SaveFailure(NotificationData pData) {
		List<R5OPERATORACTCHECKLISTS> vFaultItems, vUpdatedItems;
		String vMsg;

		Utility.currentActivity.showHideProgress(false);

		// Kept across both loops, so an item with no matching ACK_CODE reuses the row of the last
		// match, or is skipped while no match has been found yet.
		int vRowPos = -1;

		vFaultItems = (List<R5OPERATORACTCHECKLISTS>) pData.userInfo
				.get("CheckListFaultRecords");
		vUpdatedItems = (List<R5OPERATORACTCHECKLISTS>) pData.userInfo
				.get("CheckListUpdatedRecords");

		// ERROR ITEMS
		if (vFaultItems.size() > 0) {

			// For example, 3 saved and 2 failed items give "3 records are processed succesfully. 2
			// records are in error."
			String vParams[] = { "" + vUpdatedItems.size(),
					"" + vFaultItems.size() };
			vMsg = GenericUtility
					.parseMessage(
							GenericUtility
									.getString(":PARAM1 records are processed succesfully. :PARAM2 records are in error."),
							vParams);
			Utility.currentActivity.showAlertBox(vMsg);

			for (int i = 0; i < vFaultItems.size(); i++) {
				// Rows are matched by ACK_CODE, and only the first row with that code is updated.
				for (R5OPERATORACTCHECKLISTS vCurrentRec : mVal) {
					if (GenericUtility.isStringEqual(vCurrentRec.ACK_CODE,
							vFaultItems.get(i).ACK_CODE)) {
						vCurrentRec.ACK_ERRORMESSAGE = vFaultItems.get(i).ACK_ERRORMESSAGE;
						// indexOf relies on the equality of R5OPERATORACTCHECKLISTS, so an equal
						// record placed earlier in the list would get the row position instead.
						vRowPos = mVal.indexOf(vCurrentRec);
						break;
					}
				}

				if (vRowPos >= 0) {

					HashMap<String, Object> vCurrentView = mViewObjects
							.get(vRowPos);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setText(vFaultItems.get(i).ACK_ERRORMESSAGE);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setTextColor(Color.RED);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setVisibility(View.VISIBLE);



					mItemView.refreshDrawableState();

				}
			}

			((OperatorCheckListDataController) mDataController).mFaultRecords
					.clear();
		}

		// UPDATE / SUCCESS ITEMS
		if (vUpdatedItems.size() > 0) {

			vMsg = GenericUtility.getString("Record was successfully saved.");
			showNotification(vMsg);

			for (int i = 0; i < vUpdatedItems.size(); i++) {
				for (R5OPERATORACTCHECKLISTS vCurrentRec : mVal) {
					if (GenericUtility.isStringEqual(vCurrentRec.ACK_CODE,
							vUpdatedItems.get(i).ACK_CODE)) {
						vCurrentRec.ACK_ERRORMESSAGE = null;
						vRowPos = mVal.indexOf(vCurrentRec);
						break;
					}
				}

				if (vRowPos >= 0) {

					HashMap<String, Object> vCurrentView = mViewObjects
							.get(vRowPos);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setVisibility(View.GONE);

					// A saved row loses its single-save button, which SingleUpdateFailure shows
					// again.
					Button vSingleSaveButton = (Button) vCurrentView
							.get("SINGLE_SAVE_BUTTON");
					vSingleSaveButton.setVisibility(View.GONE);

					mItemView.refreshDrawableState();

				}
			}

			((OperatorCheckListDataController) mDataController).mUpdatedRecords
					.clear();
		}

	}

	/**
	 * Expects the failed record under "FAULT_ITEM"; it is left out of the pending-list handling,
	 * so the edit can be saved again from the same row.
	 */
	public void SingleUpdateFailure(NotificationData pData) {

		R5OPERATORACTCHECKLISTS vR5OPERATORACTCHECKLISTS = (R5OPERATORACTCHECKLISTS) pData.userInfo
				.get("FAULT_ITEM");

		Integer vRowPosition = (Integer) vR5OPERATORACTCHECKLISTS.additionalFields
				.get("ROW_POSITION");
		if (vRowPosition != null) {

			HashMap<String, Object> vCurrentView = mViewObjects
					.get(vRowPosition);

			((ProgressBar) vCurrentView.get("ProgressBar"))
					.setVisibility(View.GONE);

			Button vSingleSaveButton = (Button) vCurrentView
					.get("SINGLE_SAVE_BUTTON");
			vSingleSaveButton.setVisibility(View.VISIBLE);

			TextView vErrorMessage = ((TextView) vCurrentView
					.get("ACK_ERRORMESSAGE"));
			vErrorMessage
					.setText(vR5OPERATORACTCHECKLISTS.ACK_ERRORMESSAGE);

			vErrorMessage.setTextColor(Color.RED);


			vErrorMessage.setVisibility(View.VISIBLE);

		
			mItemView
					.findViewWithTag(vRowPosition)
					.refreshDrawableState();
		}

	}

}
