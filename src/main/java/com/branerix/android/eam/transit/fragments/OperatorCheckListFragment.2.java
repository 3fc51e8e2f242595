package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.utils.ConnectionCheck;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.custom.CustomEditText;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment implements
		RecordViewInputHandler, ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {
		
	private ArrayList<HashMap<String, Object>> mViewObjects;
	private HashMap<Integer, Object> mRowViews;
	private List<R5OPERATORACTCHECKLISTS> mVal;
	private R5OPERATORACTCHECKLISTS mRecordValue = null;
    private LinearLayout mItemView = null;
    private Integer mRowType = -1;
	private Integer mNotesPosition = -1;
	private R5OPERATORACTCHECKLISTS mCurrentRecord = null;
	private Boolean mIsValueChanged = false;
    private HashMap<String, Object> mUIViews = null;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetTextI18n")
	private void buildItemLayout(final int pPosition, View pRow) {

		// mCurrentRecord is copied from mRecordValue, so mRecordValue must already hold the record
		// for pPosition before this is called.
		mCurrentRecord = mRecordValue;
        // mRowType picks which input widgets in vCurrentView the switch below fills. Types 0 to 5
        // are handled and any other value fills no input widget.
        mRowType = getItemViewType();
        Boolean vCanUpdate = enforceSecurityInUpdateMode();


		// Checklist Title Field
        LinearLayout vllTitle = (LinearLayout) pRow.findViewById(R.id.llchklisttitle);
        addTitleField(vllTitle, mCurrentRecord);

		LinearLayout vllLinearRefSection = (LinearLayout)
                pRow.findViewById(R.id.llLinearReferencelayout);
			
		//The linear reference section is shown only when the record has a LinearRefUOM;
		//otherwise it is hidden.
		if (mCurrentRecord.LINEARREFUOM == null) {
			vllLinearRefSection.setVisibility(View.GONE);
		} else {
			setLinearReferenceLableTexts(pRow);
            if (!Flags.ISPHONEAPP) {
				MapLinearSectionDetails(mCurrentRecord, pPosition, pRow, vCanUpdate);
            } else {
                MapLinearSectionDetailsPhone(mCurrentRecord, pPosition, pRow, vCanUpdate);
			}
		}
					
		String vEquipment = GenericUtility.getString("Equipment") + ": ";
        String vDateUpdated = null;

        if (mVal.get(pPosition).ACK_UPDATED != null) {
            vDateUpdated = GenericUtility.date_SimpleFormat(mVal.get(pPosition).ACK_UPDATED);
        }
		String vDateText = GenericUtility.getString("Date Updated") + ": ";
		String vFollowUpText = GenericUtility.getString("Follow-up WO-Activity") + ": ";
		String vOccurenceText = GenericUtility.getString("Occurrence") + ": ";
		String vMeterText = GenericUtility.getString("Meter Reading") + ": ";
		String vAspectText = GenericUtility.getString("Aspect") + ": ";
		String vPointText = GenericUtility.getString("Point") + ": ";
					
		final TextView vNoteTitle = (TextView) pRow.findViewById(R.id.tvNoteTitle);
					
		vNoteTitle.setText(GenericUtility.getString("Note") + ": ");

		if (!Flags.ISPHONEAPP) {
			LinearLayout vLeftsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistleft);
			LinearLayout vRightsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistright);

			addLeftSideField(vLeftsideLayout, vEquipment, mCurrentRecord.ACK_OBJECT);
			addLeftSideField(vLeftsideLayout, vDateText, vDateUpdated);
			addLeftSideField(vLeftsideLayout, vFollowUpText, mCurrentRecord.ACK_FOLLOWUPEVENT);
			addLeftSideField(vLeftsideLayout, vOccurenceText, mCurrentRecord.ACK_OCCURRENCE);
			// ACK_TYPE must be non-null here or compareTo throws. Type "05" adds a meter reading,
			// type "06" adds aspect and point, and every other type adds neither.
			if (mCurrentRecord.ACK_TYPE.compareTo("05") == 0) {
				addLeftSideField(vLeftsideLayout, vMeterText, mCurrentRecord.ACK_READING);
			} else if (mCurrentRecord.ACK_TYPE.compareTo("06") == 0) {
				addLeftSideField(vLeftsideLayout, vAspectText, mCurrentRecord.ACK_ASPECT);
				addLeftSideField(vLeftsideLayout, vPointText, mCurrentRecord.ACK_POINT);
			}

			addRightSideField(vRightsideLayout, pPosition, pRow, vCanUpdate);

			vRightsideLayout.setFocusable(false);
			vllTitle.setFocusable(false);
			vLeftsideLayout.setFocusable(false);

			final EditText vNotesDesc = (EditText) pRow.findViewById(R.id.etchNotes);
			vNotesDesc.setTag(pPosition);
			vNotesDesc.setText(mVal.get(pPosition).ACK_NOTES);
			vNotesDesc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			vNotesDesc.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					// Remembering the touched notes row lets the root-view listener and the row
					// highlight follow the field being edited. Returning false leaves the touch to
					// the EditText so the caret and keyboard still work.
					mNotesPosition = (Integer) vNotesDesc.getTag();
					highlightSelectedRow(mNotesPosition);
					v.requestFocus();
					((EditText)v).setCursorVisible(true);
					setListenerToRootView();
					return false;
				}
			});
			vNotesDesc.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The position is read back from the tag rather than captured, so the record
					// edited is whichever one the view is tagged with when the text changes.
					mNotesPosition = (Integer) vNotesDesc.getTag();
					R5OPERATORACTCHECKLISTS vRecord = mVal.get(mNotesPosition);
					vRecord.ACK_NOTES = s.toString();
					// Setting text from the record at setup also fires this watcher only if it is
					// added before setText; here it is added after, so the initial fill does not
					// mark the row as changed.
					mIsValueChanged = true;
					addRecord(vRecord, mNotesPosition);
				}
			});
			vNotesDesc.setEnabled(vCanUpdate);
		} else {

			LinearLayout vLeftsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistup);
			LinearLayout vRightsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistright);

			// On phone the occurrence field is shown before the date, unlike the tablet order.
			showFields(vLeftsideLayout, vEquipment, mCurrentRecord.ACK_OBJECT);
			showFields(vLeftsideLayout, vOccurenceText, mCurrentRecord.ACK_OCCURRENCE);
			showFields(vLeftsideLayout, vDateText, vDateUpdated);
			showFields(vLeftsideLayout, vFollowUpText, mCurrentRecord.ACK_FOLLOWUPEVENT);
			if (mCurrentRecord.ACK_TYPE.compareTo("05") == 0) {
				showFields(vLeftsideLayout, vMeterText, mCurrentRecord.ACK_READING);
			} else if (mCurrentRecord.ACK_TYPE.compareTo("06") == 0) {
				showFields(vLeftsideLayout, vAspectText, mCurrentRecord.ACK_ASPECT);
				showFields(vLeftsideLayout, vPointText, mCurrentRecord.ACK_POINT);
			}

			editableFields(vRightsideLayout, mCurrentRecord, pPosition, vCanUpdate);

			vRightsideLayout.setFocusable(false);
			vllTitle.setFocusable(false);
			vLeftsideLayout.setFocusable(false);

			final CustomEditText vNotesDesc = (CustomEditText) pRow.findViewById(R.id.etchNotes);
			vNotesDesc.setTag(pPosition);
			vNotesDesc.setText(mVal.get(pPosition).ACK_NOTES);
			vNotesDesc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			vNotesDesc.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					mNotesPosition = (Integer) vNotesDesc.getTag();
					highlightSelectedRow(mNotesPosition);
					v.requestFocus();
					((EditText)v).setCursorVisible(true);
					setListenerToRootView();
					return false;
				}
			});
			vNotesDesc.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					mNotesPosition = (Integer) vNotesDesc.getTag();
					R5OPERATORACTCHECKLISTS vRecord = mVal.get(mNotesPosition);
					vRecord.ACK_NOTES = s.toString();
					mIsValueChanged = true;
					addRecord(vRecord, mNotesPosition);
				}
			});
			vNotesDesc.setEnabled(vCanUpdate);
		}

        String vDisplayVal = null;
        HashMap<String, Object> vCurrentView = mViewObjects.get(pPosition);

        switch (mRowType) {
			//Checkbox
			case 0:
				// A blank flag leaves the checkbox in its current state instead of clearing it, so
				// a reused view could keep an old check.
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_COMPLETED)) {
					((CheckBox) vCurrentView.get("ACK_COMPLETED")).setChecked(GenericUtility
							.isFlagValueChecked(mCurrentRecord.ACK_COMPLETED, Boolean.FALSE));
				}
				break;
			//Yes or No
			case 1:
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_YES)) {
					((CheckBox) vCurrentView.get("ACK_YES")).setChecked(GenericUtility
							.isFlagValueChecked(mCurrentRecord.ACK_YES, Boolean.FALSE));
				}
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_NO)) {
					((CheckBox) vCurrentView.get("ACK_NO")).setChecked(GenericUtility
							.isFlagValueChecked(mCurrentRecord.ACK_NO, Boolean.FALSE));
				}
				break;
			//Dialog Handler
			case 2:
				// The finding text is written only when the view's tag is the very Integer
				// returned by Integer.valueOf(pPosition). This is a reference comparison, so it
				// holds only inside the Integer cache (-128 to 127 by default); rows past that
				// never get their finding text set here.
				if (((TextView) vCurrentView.get("ACK_FINDING_DISPLAY")).getTag()
						== Integer.valueOf(pPosition)) {
					((TextView) (vCurrentView.get("ACK_FINDING_DISPLAY"))).setText(mCurrentRecord.
							ACK_FINDINGDISPLAY);
				}
				break;
			//Value
			case 3:
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_VALUE)) {
					// Trailing zeros are stripped for display, e.g. "12.500" shows as "12.5" and
					// "100.00" as "100". A non-numeric ACK_VALUE throws NumberFormatException
					// here.
					vDisplayVal = new BigDecimal(mCurrentRecord.ACK_VALUE).stripTrailingZeros()
							.toPlainString();
				}
				((EditText) vCurrentView.get("ACK_VALUE")).setText(vDisplayVal);
				((TextView) vCurrentView.get("ACK_UOM")).setText(mCurrentRecord.ACK_UOM);
				break;
			//List Box
			case 4:
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_VALUE)) {
					vDisplayVal = new BigDecimal(mCurrentRecord.ACK_VALUE).stripTrailingZeros()
							.toPlainString();
				}
				((EditText) vCurrentView.get("ACK_VALUE")).setText(vDisplayVal);
				((TextView) vCurrentView.get("ACK_UOM")).setText(mCurrentRecord.ACK_UOM);
				break;
			//List box with Dialog
			case 5:
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_VALUE)) {
					vDisplayVal = new BigDecimal(mCurrentRecord.ACK_VALUE).stripTrailingZeros()
							.toPlainString();
				}
				((EditText) vCurrentView.get("ACK_VALUE")).setText(vDisplayVal);
				// Same reference test on the tag as the dialog case, so finding text is only
				// refreshed for positions inside the Integer cache.
				if (((TextView) vCurrentView.get("ACK_FINDING_DISPLAY")).getTag()
						== Integer.valueOf(pPosition)) {
					((TextView) (vCurrentView.get("ACK_FINDING_DISPLAY"))).setText(mCurrentRecord.
							ACK_FINDINGDISPLAY);
				}
				((TextView) vCurrentView.get("ACK_UOM")).setText(mCurrentRecord.ACK_UOM);
				break;
			default:
				//do nothing
				break;
		}
					
		// These checkboxes may not exist for every row type, hence the null checks on the
		// looked-up views.
		if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_FINALOCCURRENCE)) {
			CheckBox vCheckBoxFinalOccurrence = (CheckBox) vCurrentView.get("ACK_FINALOCCURRENCE");
			if (vCheckBoxFinalOccurrence != null) {
				vCheckBoxFinalOccurrence.setChecked(GenericUtility
						.isFlagValueChecked(mCurrentRecord.ACK_FINALOCCURRENCE, Boolean.FALSE));
			}
		}
        if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_FOLLOWUP)) {
			CheckBox vCheckBoxFollowUp = (CheckBox) vCurrentView.get("ACK_FOLLOWUP");
			if (vCheckBoxFollowUp != null) {
				vCheckBoxFollowUp.setChecked(GenericUtility
						.isFlagValueChecked(mCurrentRecord.ACK_FOLLOWUP, Boolean.FALSE));
			}
		}

		final ProgressBar vProgressBar = (ProgressBar) pRow.findViewById(R.id.progressBar);
		vCurrentView.put("ProgressBar", vProgressBar);
		final Button vSaveButton = (Button) pRow.findViewById(R.id.ibSingleSave);
		vSaveButton.setText(GenericUtility.getString("Save"));
		final int vCurrPosition = pPosition;
		// The row position is stored on the record so that later handling can map the record back
		// to its row. The record is then written back into mVal at the same index.
		mCurrentRecord.additionalFields.put("ROW_POSITION", vCurrPosition);
		mVal.set(vCurrPosition, mCurrentRecord);

		vSaveButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConnectionCheck vConnectionCheck = new ConnectionCheck();
						vConnectionCheck.observer = OperatorCheckListFragment.this;
                        // The save runs through ConnectionCheck with this fragment as observer, so
                        // the connection result comes back through the ConnectionHandler callback.
                        // The position is passed as a string and must be parsed back there.
                        vConnectionCheck.execute("SingleSave",
                                Integer.toString(vCurrPosition), vSaveButton, vProgressBar);
					}
				});

		vCurrentView.put("SINGLE_SAVE_BUTTON", vSaveButton);
		mViewObjects.set(pPosition, vCurrentView);
		
		pRow.setTag(pPosition);
		// Rows are appended to mItemView in call order, so callers must build them in position
		// order for the display to match mVal.
		mItemView.addView(pRow);
		mRowViews.put(pPosition,pRow);
		
	}


	/**
	 * Binds the tablet linear-reference fields of one row. Each field is tagged with the position
	 * and also registered in mUIViews under its column name. mUIViews holds one view per name, so
	 * it always points at the most recently built row.
	 */
	private void MapLinearSectionDetails(final R5OPERATORACTCHECKLISTS pCurrentRecord2,
                                         final int pPosition,
                                         View pRow,
                                         Boolean pCanUpdate) {

		TextView vFromPointUOM = (TextView) pRow.findViewById(R.id.tvFromPointUOM);
		vFromPointUOM.setText(pCurrentRecord2.LINEARREFUOM);
		TextView vToPointUOM = (TextView) pRow.findViewById(R.id.tvToPointUOM);
		vToPointUOM.setText(pCurrentRecord2.LINEARREFUOM);

		//FromPoint section
		EditText vFromPoint = (EditText) pRow.findViewById(R.id.etfrompoint);
		vFromPoint.setEnabled(pCanUpdate);
		vFromPoint.setTag(pPosition);
		mUIViews.put("ACK_FROMPOINT", vFromPoint);
        vFromPoint.setText(mVal.get(pPosition).ACK_FROMPOINT);
        vFromPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMPOINT", this));
        // Signed decimal input allows negative and fractional offsets.
        vFromPoint.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ImageButton vFromLovButton = (ImageButton) pRow.findViewById(R.id.btnFromImageButton);
		vFromLovButton.setEnabled(pCanUpdate);
		vFromLovButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress indicator is shown before the lookup starts. It is left to the
				// ConnectionHandler callback to hide it again.
				Utility.currentActivity.showHideProgress(true);
				ConnectionCheck vConnectionCheck = new ConnectionCheck();
                vConnectionCheck.observer = OperatorCheckListFragment.this;
                vConnectionCheck.execute("FromPointLOV",
                        Integer.toString(pPosition), pCurrentRecord2);
			}
		});

		EditText vFromRefDesc = (EditText) pRow.findViewById(R.id.etfromrefdesc);
		vFromRefDesc.setEnabled(pCanUpdate);
		vFromRefDesc.setTag(pPosition);
		mUIViews.put("ACK_FROMREFDESC", vFromRefDesc);
        vFromRefDesc.setText(mVal.get(pPosition).ACK_FROMREFDESC);
		vFromRefDesc.setOnTouchListener(new setFieldChangeHandler
                (pPosition, "ACK_FROMREFDESC", this));

		EditText vFromGeoRef = (EditText) pRow.findViewById(R.id.etfromGeoref);
		vFromGeoRef.setEnabled(pCanUpdate);
		vFromGeoRef.setTag(pPosition);
		mUIViews.put("ACK_FROMGEOREF", vFromGeoRef);
        vFromGeoRef.setText(mVal.get(pPosition).ACK_FROMGEOREF);
		vFromGeoRef.setOnTouchListener(new setFieldChangeHandler
				(pPosition, "ACK_FROMGEOREF", this));

		//ToPoint section
		EditText vToPoint = (EditText) pRow.findViewById(R.id.ettopoint);
		vToPoint.setEnabled(pCanUpdate);
		vToPoint.setTag(pPosition);
		mUIViews.put("ACK_TOPOINT", vToPoint);
		vToPoint.setText(mVal.get(pPosition).ACK_TOPOINT);
		vToPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOPOINT", this));
		vToPoint.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ImageButton vToLovButton = (ImageButton) pRow.findViewById(R.id.btnToImageButton);
		vToLovButton.setEnabled(pCanUpdate);
		vToLovButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.currentActivity.showHideProgress(true);
				ConnectionCheck vConnectionCheck = new ConnectionCheck();
				vConnectionCheck.observer = OperatorCheckListFragment.this;
				vConnectionCheck.execute("ToPointLOV",
						Integer.toString(pPosition), pCurrentRecord2);
			}
		});

		EditText vTorefDesc = (EditText) pRow.findViewById(R.id.ettorefdesc);
		vTorefDesc.setEnabled(pCanUpdate);
        vTorefDesc.setTag(pPosition);
		mUIViews.put("ACK_TOREFDESC", vTorefDesc);
        vTorefDesc.setText(mVal.get(pPosition).ACK_TOREFDESC);
		vTorefDesc.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOREFDESC", this));

		EditText vToGeoref = (EditText) pRow.findViewById(R.id.ettoGeoref);
        vToGeoref.setEnabled(pCanUpdate);
		vToGeoref.setTag(pPosition);
		mUIViews.put("ACK_TOGEOREF", vToGeoref);
        vToGeoref.setText(mVal.get(pPosition).ACK_TOGEOREF);
		vToGeoref.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOGEOREF", this));
	}
}
