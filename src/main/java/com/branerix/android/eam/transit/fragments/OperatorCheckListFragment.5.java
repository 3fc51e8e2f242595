package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.model.R5OPERATORCHECKLISTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.OperatorCheckListDataController;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Suppresses the lint hint to use SparseArray, since the row-view maps are keyed by String, not
 * int.
 */
@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment implements RecordViewInputHandler, ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {

	private Button mCompleteCheckListButton, mCancelCheckListButton;
	private LinearLayout mItemView = null;
	private R5OPERATORACTCHECKLISTS mCurrentRecord = null;
	private EAMBaseActivity mChkLists;
	private View mNoRecordsView = null;
	private EditText mOrgCode, mEquipCode, mTaskPlanCode;
	private Boolean mIsCreateFollowupWO = false;
	private List<R5OPERATORACTCHECKLISTS> mVal;
	private ArrayList<HashMap<String, Object>> mViewObjects;
	private R5OPERATORACTCHECKLISTS mRecordValue = null;
	private List<R5OPERATORACTCHECKLISTS> mUpdatedRecords = null;
	private Boolean mIsValueChanged = false;

	public void GetDefaultOperatorCheckListSuccess(NotificationData pData) {

		String vOrg;

		vOrg = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("ORGANIZATION");
		mOrgCode = (EditText) getView().findViewById(R.id.etOrgDesc);
		mOrgCode.setText(vOrg);
		// Puts the screen in the no-checklist state before filling the default header.
		enableDisablefields(false);
		mItemView.setVisibility(View.GONE);
		mNoRecordsView.setVisibility(View.VISIBLE);
		clearFields();

		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("ORGANIZATION");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_STARTDATE = (Date) ((OperatorCheckListDataController) mDataController).mHeaderData.get("STARTDATE");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CREATEDBY = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("CREATEDBY");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("TASKCODE");
		// Re-enables the code fields explicitly after the reset above, so a new checklist can be
		// chosen.
		mOrgCode.setEnabled(true);
		mTaskPlanCode.setEnabled(true);
		mEquipCode.setEnabled(true);
		Utility.currentActivity.showHideProgress(false);
		// Loading defaults is not a user edit, so the dirty flag is cleared.
		Utility.getSession().isRecordChanged = false;
	}

	private void clearFields() {
		mTaskPlanCode.setText("");
		mEquipCode.setText("");
		((EditText) getView().findViewById(R.id.etCheckListCodeDesc)).setText("");
		((EditText) getView().findViewById(R.id.etvPerformedByDesc)).setText("");
		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");
		((TextView) getView().findViewById(R.id.tvTaskPlanDesc)).setText("");
		((TextView) getView().findViewById(R.id.tvEquipDesc)).setText("");
	}

	/**
	 * After completing, a fresh header object replaces the old one. Then defaults and items are
	 * reloaded, so no field of the finished checklist is reused.
	 */
	public void CompleteOperatorChecklistSuccess(NotificationData pData) {
		((OperatorCheckListDataController) mDataController).mHeaderValues = new R5OPERATORCHECKLISTS();
		((OperatorCheckListDataController) mDataController).getOperatorCheckListsDefault();
		((OperatorCheckListDataController) mDataController).getCheckListItems();
		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);
	}

	/**
	 * Same reset and reload as completion. The finished checklist's header must not be reused.
	 */
	public void CancelOperatorChecklistSuccess(NotificationData pData) {
		((OperatorCheckListDataController) mDataController).mHeaderValues = new R5OPERATORCHECKLISTS();
		((OperatorCheckListDataController) mDataController).getOperatorCheckListsDefault();
		((OperatorCheckListDataController) mDataController).getCheckListItems();
		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);
	}

	/**
	 * Update success event handler... server response has been returned.
	 */

	public void UpdateSuccess(NotificationData pData) {
		String vMsg;
		// The dirty flag is cleared before either follow-up step, because the edits have now been
		// accepted.
		Utility.getSession().setisRecordChanged(false);
		resetValues();
		// mIsCreateFollowupWO is cleared before the work order request, so only this save triggers
		// one. The save notice and item reload run only on the other path.
		if (mIsCreateFollowupWO) {
			mIsCreateFollowupWO = false;
			((OperatorCheckListDataController) mDataController).createFollowUpWorkOrder();
		} else {
			vMsg = GenericUtility.getString("Record was successfully saved.");
			showNotification(vMsg);
			((OperatorCheckListDataController) mDataController).getCheckListItems();
		}

		((EditText) getView().findViewById(R.id.etvPerformedByDesc)).setText("");
		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMEDBY = null; 
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMED = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWED = null;

	}

	public void AddOperatorCheckList(NotificationData pData) {
		Utility.getSession().setisRecordChanged(false);
		EditText vCheckListCodeDesc;
		vCheckListCodeDesc = (EditText) getView().findViewById(R.id.etCheckListCodeDesc);
		vCheckListCodeDesc.setText((String) pData.userInfo.get("OCK_CODE"));
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CODE = (String) pData.userInfo.get("OCK_CODE");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG = (String) pData.userInfo.get("OCK_ORG");
		// For example, OCK_CODE "C1" gives "Check List C1 was saved successfully.".
		String[] vParams = { GenericUtility.getString("Check List"), ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CODE };
		String vMsg = GenericUtility.parseMessage(GenericUtility.getString(":PARAM1 :PARAM2 was saved successfully."), vParams);
		showNotification(vMsg);
	}

	/**
	 * Builds a separate working copy field by field, so edits land on mCurrentRecord rather than
	 * the list entry until addRecord stores them. A field missing here resets to its default in
	 * the copy.
	 */
	private void copyValsFromSelectedRecord(R5OPERATORACTCHECKLISTS pRecord) {
		mCurrentRecord = new R5OPERATORACTCHECKLISTS();
		mCurrentRecord.ACK_CODE = pRecord.ACK_CODE;
		mCurrentRecord.ACK_ASMLEVEL = pRecord.ACK_ASMLEVEL;
		mCurrentRecord.ACK_ACT = pRecord.ACK_ACT;
		mCurrentRecord.ACK_COMPLETED = pRecord.ACK_COMPLETED;
		mCurrentRecord.ACK_DESC = pRecord.ACK_DESC;
		mCurrentRecord.ACK_COMPLEVEL = pRecord.ACK_COMPLEVEL;
		mCurrentRecord.ACK_COMPLOCATION = pRecord.ACK_COMPLOCATION;
		mCurrentRecord.ACK_CONDITION = pRecord.ACK_CONDITION;
		mCurrentRecord.ACK_ERRORMESSAGE = pRecord.ACK_ERRORMESSAGE;
		mCurrentRecord.ACK_EVENT = pRecord.ACK_EVENT;
		mCurrentRecord.ACK_EVENTORG = pRecord.ACK_EVENTORG;
		mCurrentRecord.ACK_FINDING = pRecord.ACK_FINDING;
		mCurrentRecord.ACK_FINDINGDISPLAY = pRecord.ACK_FINDINGDISPLAY;
		mCurrentRecord.ACK_FOLLOWUP = pRecord.ACK_FOLLOWUP;
		mCurrentRecord.ACK_FOLLOWUPACT = pRecord.ACK_FOLLOWUPACT;
		mCurrentRecord.ACK_FOLLOWUPEVENT = pRecord.ACK_FOLLOWUPEVENT;
		mCurrentRecord.ACK_LOTO = pRecord.ACK_LOTO;
		mCurrentRecord.ACK_MATLIST = pRecord.ACK_MATLIST;
		mCurrentRecord.ACK_NO = pRecord.ACK_NO;
		mCurrentRecord.ACK_NOTES = pRecord.ACK_NOTES;
		mCurrentRecord.ACK_OBJECT = pRecord.ACK_OBJECT;
		mCurrentRecord.ACK_OBJECT_ORG = pRecord.ACK_OBJECT_ORG;
		mCurrentRecord.ACK_OBJECTLEVEL = pRecord.ACK_OBJECTLEVEL;
		mCurrentRecord.ACK_OCCURRENCE = pRecord.ACK_OCCURRENCE;
		mCurrentRecord.ACK_PARENTKEY = pRecord.ACK_PARENTKEY;
		mCurrentRecord.ACK_POINT = pRecord.ACK_POINT;
		mCurrentRecord.ACK_POINTTYPE = pRecord.ACK_POINTTYPE;
		mCurrentRecord.ACK_POSSIBLEFINDINGS = pRecord.ACK_POSSIBLEFINDINGS;
		mCurrentRecord.ACK_READING = pRecord.ACK_READING;
		mCurrentRecord.ACK_RECORDID = pRecord.ACK_RECORDID;
		mCurrentRecord.ACK_REQUIREDTOCLOSE = pRecord.ACK_REQUIREDTOCLOSE;
		mCurrentRecord.ACK_SEQUENCE = pRecord.ACK_SEQUENCE;
		mCurrentRecord.ACK_SYSLEVEL = pRecord.ACK_SYSLEVEL;
		mCurrentRecord.ACK_TASK = pRecord.ACK_TASK;
		mCurrentRecord.ACK_TASKCHECKLISTCODE = pRecord.ACK_TASKCHECKLISTCODE;
		mCurrentRecord.ACK_TYPE = pRecord.ACK_TYPE;
		mCurrentRecord.ACK_UOM = pRecord.ACK_UOM;
		mCurrentRecord.ACK_UPDATECOUNT = pRecord.ACK_UPDATECOUNT;
		mCurrentRecord.ACK_UPDATED = pRecord.ACK_UPDATED;
		mCurrentRecord.ACK_UPDATEDBY = pRecord.ACK_UPDATEDBY;
		mCurrentRecord.ACK_VALUE = pRecord.ACK_VALUE;
		mCurrentRecord.ACK_YES = pRecord.ACK_YES;
		mCurrentRecord.ACK_FINALOCCURRENCE = pRecord.ACK_FINALOCCURRENCE;
		mCurrentRecord.ACK_FROMPOINT = pRecord.ACK_FROMPOINT;
		mCurrentRecord.ACK_FROMPOINT_UPLOAD = pRecord.ACK_FROMPOINT_UPLOAD;
		mCurrentRecord.ACK_FROMGEOREF = pRecord.ACK_FROMGEOREF;
		mCurrentRecord.ACK_FROMREFDESC = pRecord.ACK_FROMREFDESC;
		mCurrentRecord.ACK_TOPOINT = pRecord.ACK_TOPOINT;
		mCurrentRecord.ACK_TOPOINT_UPLOAD = pRecord.ACK_TOPOINT_UPLOAD;
		mCurrentRecord.ACK_TOGEOREF = pRecord.ACK_TOGEOREF;
		mCurrentRecord.ACK_TOREFDESC = pRecord.ACK_TOREFDESC;
		// ROW_POSITION is carried over so the copy can be mapped back to its row in mVal and
		// mViewObjects.
		mCurrentRecord.additionalFields.put("ROW_POSITION", pRecord.additionalFields.get("ROW_POSITION"));
	}

	/**
	 * Looks up the finding code for the given finding description.
	 */
	private String getFindingCode(String pFindingName) {
		DBManager vDBManager = new DBManager();
		// An empty description returns null without running a query. pFindingName must not be
		// null.
		if (!pFindingName.isEmpty()) {
			// The description is quoted by sqlSafe before being joined into the SQL text.
			GridData vGridData = vDBManager.getData("select fnd_code from r5findings where fnd_desc = " + vDBManager.sqlSafe(pFindingName));
			if (vGridData.fieldValues.size() != 0) {
				// If several findings share the description, only the code from the first returned
				// row is used. No match also yields null.
				return vGridData.getFieldAsString("FND_CODE", 0);
			}
		}
		return null;
	}

	/**
	 * Commits an edited row only when mIsValueChanged is set. Without that flag the call does
	 * nothing, so the save button, the pending list and the session flag stay unchanged.
	 */
	private void addRecord(R5OPERATORACTCHECKLISTS pRecord, int pLocation) {
		if (mIsValueChanged) {
			HashMap<String, Object> vCurrentView = mViewObjects.get(pLocation);
			Button vSingleSaveButton = (Button) vCurrentView.get("SINGLE_SAVE_BUTTON");
			((ProgressBar) vCurrentView.get("ProgressBar")).setVisibility(View.GONE);
			vSingleSaveButton.setVisibility(View.VISIBLE);
			mItemView.findViewWithTag(pLocation).refreshDrawableState();
			// mUpdatedRecords should hold at most one pending copy per ACK_CODE. The earlier copy
			// is dropped before the newer one is added.
			removeExistingRecord(pRecord);
			mUpdatedRecords.add(pRecord);
			// Keeps the displayed list in step with the pending edit, so later lookups by the same
			// position see the edited record.
			mVal.set(pLocation, pRecord);
			// The flag is cleared so a second call for the same edit does not queue the record
			// again.
			mIsValueChanged = false;
			// Marks the session dirty so leaving the screen can warn about unsaved checklist
			// edits.
			Utility.getSession().setisRecordChanged(true);
		}
	}

	/**
	 * Matching is by ACK_CODE only, using compareTo == 0. Every record in mUpdatedRecords, and
	 * pRecord itself, must have a non-null ACK_CODE.
	 */
	private void removeExistingRecord(R5OPERATORACTCHECKLISTS pRecord) {
		for (int i = 0; i < mUpdatedRecords.size(); i++) {
			if (mUpdatedRecords.get(i).ACK_CODE.compareTo(pRecord.ACK_CODE) == 0) {
				mUpdatedRecords.remove(i);
			}
		}
	}

	@SuppressLint("InflateParams")
	public void ShowCheckListItems(NotificationData pData) {
		List<R5OPERATORACTCHECKLISTS> vList = (List<R5OPERATORACTCHECKLISTS>) pData.userInfo.get("RECORDS");

		// Pending edits and the previous state are reset before mVal is replaced, so stale edits
		// cannot be applied to the new rows.
		resetValues();
		mVal = vList;

		if (mVal.size() > 0) {

			enableDisablefields(true);
			mNoRecordsView.setVisibility(View.GONE);
			mItemView.setVisibility(View.VISIBLE);
			mViewObjects = new ArrayList<HashMap<String, Object>>();
			// Each row index i is passed to buildItemLayout. The click handler and findViewWithTag
			// rely on the row view's tag being that Integer index.
			for (int i = 0; i < mVal.size(); i++) {

				// mRecordValue holds the record currently being laid out. It ends as the last row
				// once the loop finishes.
				mRecordValue = mVal.get(i);
				View vView;
				if (Flags.ISPHONEAPP) {
					LayoutInflater vInflater = (LayoutInflater) mChkLists.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vView = vInflater.inflate(R.layout.enhancedchecklist_rowitem_phone, null);
				} else {
					LayoutInflater vInflater = (LayoutInflater) mChkLists.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vView = vInflater.inflate(R.layout.enhancedchecklist_rowitem, null);
				}
				buildItemLayout(i, vView);
				vView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						highlightSelectedRow((Integer) v.getTag());
					}
				});

			}
			// Passing -1 selects no row after a reload, so no earlier highlight carries over.
			highlightSelectedRow(-1);
			ScrollView vScrollView =(ScrollView)getView().findViewById(R.id.scroller);
			// The scroller may be absent from the inflated layout, so scrolling to the top happens
			// only when it is found.
			if(vScrollView!=null)
				vScrollView.fullScroll(ScrollView.FOCUS_UP);

		} else {

			enableDisablefields(false);
			mNoRecordsView.setVisibility(View.VISIBLE);
			mItemView.setVisibility(View.GONE);

		}
		// The permission check runs whether or not rows were loaded. The progress indicator is
		// hidden on both paths.
		Boolean vCanUpdate = enforceSecurityInUpdateMode();
		if (!vCanUpdate) {
			enableFields(vCanUpdate);
			Utility.currentActivity.showHideProgress(false);
			DialogUtility.showAlertDialog(getView(), GenericUtility.getString("You do not have permission to perform this function."), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
		} else
			Utility.currentActivity.showHideProgress(false);

	}

	/**
	 * The header code fields (org, equipment, task plan) are always the inverse of the item
	 * controls. They can be edited only while no checklist is loaded.
	 */
	private void enableDisablefields(Boolean mIsEnable) {
		LinearLayout vLinearLayoutCreate, vLinearLayoutUpdate;
		ImageButton vSave, vReset;

		vLinearLayoutCreate = (LinearLayout) this.getActivity().findViewById(R.id.llCreate);
		vLinearLayoutUpdate = (LinearLayout) this.getActivity().findViewById(R.id.llupdate);
		EditText vPerform = (EditText) getView().findViewById(R.id.etvPerformedByDesc);
		EditText vReview = (EditText) getView().findViewById(R.id.etReviewedByDesc);

		vSave = (ImageButton) getView().findViewById(R.id.ibSave);
		vReset = (ImageButton) getView().findViewById(R.id.ibReset);
		mEquipCode.setEnabled(!mIsEnable);
		mTaskPlanCode.setEnabled(!mIsEnable);
		mOrgCode.setEnabled(!mIsEnable);

		vPerform.setEnabled(mIsEnable);
		vReview.setEnabled(mIsEnable);

		vSave.setEnabled(mIsEnable);
		vReset.setEnabled(mIsEnable);
		// With a checklist loaded, the header fields are greyed with white text, and the phone and
		// tablet layouts use separate drawables.
		if (mIsEnable) {
			vLinearLayoutCreate.setVisibility(View.GONE);
			vLinearLayoutUpdate.setVisibility(View.VISIBLE);
			mCancelCheckListButton.setEnabled(true);
			mCompleteCheckListButton.setEnabled(true);
			if (!Flags.ISPHONEAPP) {
				mOrgCode.setBackgroundResource(R.drawable.txt_backgroundgrey);
				mEquipCode.setBackgroundResource(R.drawable.txt_backgroundgrey);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_backgroundgrey);
			} else {
				mOrgCode.setBackgroundResource(R.drawable.txt_backgroundgrey_phone);
				mEquipCode.setBackgroundResource(R.drawable.txt_backgroundgrey_phone);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_backgroundgrey_phone);
			}
			mOrgCode.setTextColor(Color.WHITE);
			mEquipCode.setTextColor(Color.WHITE);
			mTaskPlanCode.setTextColor(Color.WHITE);

		} else {
			vLinearLayoutCreate.setVisibility(View.VISIBLE);
			vLinearLayoutUpdate.setVisibility(View.GONE);
			mCancelCheckListButton.setEnabled(false);
			mCompleteCheckListButton.setEnabled(false);
			if (!Flags.ISPHONEAPP) {
				mOrgCode.setBackgroundResource(R.drawable.txt_background);
				mEquipCode.setBackgroundResource(R.drawable.txt_background);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_background);
			} else {
				mOrgCode.setBackgroundResource(R.drawable.txt_background_phone);
				mEquipCode.setBackgroundResource(R.drawable.txt_background_phone);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_background_phone);
			}
			mOrgCode.setTextColor(Color.BLACK);
			mEquipCode.setTextColor(Color.BLACK);
			mTaskPlanCode.setTextColor(Color.BLACK);

		}
	}
}
