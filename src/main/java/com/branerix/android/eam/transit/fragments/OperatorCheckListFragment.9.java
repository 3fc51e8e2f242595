package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment implements
		RecordViewInputHandler, ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {

	private EAMBaseActivity mChkLists;
	private List<R5OPERATORACTCHECKLISTS> mVal = null;

	private Button mCreateFollowupWOButton;
	private Button mCancelCheckListButton;
	private Button mCompleteCheckListButton;

	private Integer mRecordPosition = -1;
	private Boolean mIsValueChanged = false;
	private void showLov (LOVData pLovData) {
		Utility.currentActivity.showHideProgress (false);
		// The position is set to 1 before the popup opens, so the popup works against that
		// position.
		Variables.REC_POS_LOV = 1;
		LovPopup mPopup = new LovPopup (mChkLists, this, pLovData.lovName,
				pLovData);
		mPopup.Show (getView ());

	}

	/**
	 * The error text filled in by canUpdate is dropped; callers only get whether updating is
	 * allowed.
	 */
	private Boolean enforceSecurityInUpdateMode() {
		StringBuilder vErrorMessage = new StringBuilder();
		PermissionsController vPermissionController = new PermissionsController();
		Boolean vCanUpdate = vPermissionController.canUpdate(FunctionType.OPERATORCHECKLIST, vErrorMessage);
		return vCanUpdate;
	}


	/**
	 * Turns all editing controls on or off together; it needs the fragment view to be created,
	 * since getView is used without a null check.
	 */
	private void enableFields(boolean pIsEnabled){
		EditText	vPerform,vReview;
		vPerform = (EditText) getView().findViewById(R.id.etvPerformedByDesc);
		vReview = (EditText) getView().findViewById(R.id.etReviewedByDesc);
		mCreateFollowupWOButton.setEnabled(pIsEnabled);
		mCancelCheckListButton.setEnabled(pIsEnabled);
		mCompleteCheckListButton.setEnabled(pIsEnabled);
		vReview.setEnabled(pIsEnabled);
		vPerform.setEnabled(pIsEnabled);
		ImageButton vSaveButton = (ImageButton) getView().findViewById(R.id.ibSave);
		ImageButton vResetButton = (ImageButton) getView().findViewById(R.id.ibReset);
		vSaveButton.setEnabled(pIsEnabled);
		vResetButton.setEnabled(pIsEnabled);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		if(Flags.ISPHONEAPP){

			LinearLayout layout = (LinearLayout) getActivity()
					.findViewById(R.id.enhancedchecklistviewsummary);
			ViewGroup.LayoutParams params = layout.getLayoutParams();

			Point vSize = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(vSize);

			// On phones the summary panel takes a fifth of the display height; a 1920 pixel tall
			// display gives 384 pixels.
			params.height = (int) (vSize.y*0.2);
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;


			layout.setLayoutParams(params);

		}
	}


	/**
	 * One handler is created per field and row; mRecpos picks the record in mVal and mFieldName
	 * picks which of its fields the typed text goes to.
	 */
	class setFieldChangeHandler implements View.OnTouchListener{

		public final int mRecpos;
		public final String mFieldName;
		public final OperatorCheckListFragment pParentFragment;

		public setFieldChangeHandler(int pPosition, String pFieldName, OperatorCheckListFragment pOperatorCheckListFragment) {
			mRecpos = pPosition;
			mFieldName = pFieldName;
			pParentFragment = pOperatorCheckListFragment;
		}

		@Override

		public boolean onTouch(View pView, MotionEvent pevent) {
			highlightSelectedRow(mRecpos);
			final R5OPERATORACTCHECKLISTS vRecord = mVal.get(mRecpos);

			pView.requestFocus();
			((EditText) pView).setCursorVisible(true);
			setListenerToRootView();
			((EditText) pView).addTextChangedListener(new TextWatcher(){


				@Override
				public void afterTextChanged(Editable s) {

					if(GenericUtility.isStringEqual("ACK_FROMREFDESC", mFieldName)){
						vRecord.ACK_FROMREFDESC = s.toString();
					}else if(GenericUtility.isStringEqual("ACK_FROMGEOREF", mFieldName)){
						vRecord.ACK_FROMGEOREF = s.toString();
					}else if(GenericUtility.isStringEqual("ACK_FROMPOINT", mFieldName)){
						vRecord.ACK_FROMPOINT = s.toString();

						if(!GenericUtility.isStringBlank(vRecord.ACK_FROMPOINT)){
							// A blank or unparsable value is not guarded here; Double.parseDouble
							// throws NumberFormatException on text like "-" or "1.2.3", so only
							// numeric input reaches this line safely.
							vRecord.ACK_FROMPOINT_UPLOAD = Double.parseDouble(vRecord.ACK_FROMPOINT);
						}else if(vRecord.ACK_FROMPOINT_UPLOAD != null){
							resetLinearAssetFields("ACK_FROMPOINT");
						}
					}else if(GenericUtility.isStringEqual("ACK_TOPOINT", mFieldName)){
						vRecord.ACK_TOPOINT = s.toString();

						if(!GenericUtility.isStringBlank(vRecord.ACK_TOPOINT)){
							vRecord.ACK_TOPOINT_UPLOAD = Double.parseDouble(vRecord.ACK_TOPOINT);
						}else if(vRecord.ACK_TOPOINT_UPLOAD != null){
							resetLinearAssetFields("ACK_TOPOINT");
						}
					}else if(GenericUtility.isStringEqual("ACK_TOREFDESC", mFieldName)){
						vRecord.ACK_TOREFDESC = s.toString();
					}else if(GenericUtility.isStringEqual("ACK_TOGEOREF", mFieldName)){
						vRecord.ACK_TOGEOREF = s.toString();
					}
					//runs after edittext's text changed
					mIsValueChanged = true;
                    // The record is written back on every keystroke, after the matching field was
                    // updated above.
                    addRecord(vRecord, mRecpos);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				private void resetLinearAssetFields(String pField){


					// Both points and their upload values are cleared together, so emptying either
					// the from point or the to point drops the whole range.
					vRecord.ACK_FROMPOINT_UPLOAD = null;
					vRecord.ACK_FROMPOINT = null;
					vRecord.ACK_TOPOINT_UPLOAD = null;
					vRecord.ACK_TOPOINT = null;

					//RECORD POSTITION
					pParentFragment.mRecordPosition = mRecpos;

					// Two empty strings are passed so the parent receives a cleared value and
					// description for the field, as it would from a list selection.
					String[] lovVals = new String[2];
					for(int i = 0; i < lovVals.length; i++){
						lovVals[i] = "";
					}

					if(GenericUtility.isStringEqual("ACK_FROMPOINT", pField)){
						pParentFragment.notifyValueChange ("ACK_FROMPOINT", lovVals);
					}else if(GenericUtility.isStringEqual("ACK_TOPOINT", pField)){
						pParentFragment.notifyValueChange ("ACK_TOPOINT", lovVals);
					}
				}
			});

			// Returning false leaves the event unconsumed, so the EditText still handles the touch
			// and places the cursor.
			return false;
		}
	}
}
