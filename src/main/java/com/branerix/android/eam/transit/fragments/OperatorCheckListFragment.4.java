package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.OperatorCheckListDataController;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment shows operator checklist rows. Each input edits a working copy of its record,
 * which is stored through addRecord only when it differs from the value in mVal.
 */
@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment implements RecordViewInputHandler,
		ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {

	private R5OPERATORACTCHECKLISTS mRecordValue = null;

	private Integer mRowType = -1;

	private Integer mRecordPosition = -1;
	private Integer mNotesPosition = -1;
	
	private R5OPERATORACTCHECKLISTS mCurrentRecord = null;

	private EAMBaseActivity mChkLists;

	private List<R5OPERATORACTCHECKLISTS> mVal;

	/**
	 * This becomes true on the first edit the handlers detect and is never reset in this method.
	 */
	private Boolean mIsValueChanged = false;

	private HashMap<String, Object> mUIViews = null;
	
	/**
	 * This holds one map of field name to view per row, in build order, so entry i belongs to row
	 * i.
	 */
	private ArrayList<HashMap<String, Object>> mViewObjects;

	
	// Builds the input widgets of one checklist row according to mRowType and
	// registers them in mUIViews under their field names.
	@SuppressLint("SetTextI18n")
	private void addRightSideField(LinearLayout pLinearLayout,
			final int pPosition, View pRow, Boolean pCanUpdate) {

		LinearLayout vLinearLayoutUpper = new LinearLayout(pRow.getContext());
		LinearLayout.LayoutParams vParamsLU = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vLinearLayoutUpper.setLayoutParams(vParamsLU);
		vLinearLayoutUpper.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout vLinearLayoutLower = new LinearLayout(pRow.getContext());
		LinearLayout.LayoutParams vParamsLL = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vLinearLayoutLower.setLayoutParams(vParamsLL);
		vLinearLayoutLower.setOrientation(LinearLayout.HORIZONTAL);

		final TextView vTxtLeft = new TextView(mChkLists);
		vTxtLeft.setTextAppearance(
				Utility.currentActivity.getApplicationContext(),
				R.style.TextFieldMediumText);
		vTxtLeft.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vParams.leftMargin = 0;
		vParams.width = 0;
		vParams.weight = 0.01f;
		vTxtLeft.setLayoutParams(vParams);

		TextView vTxtRight = new TextView(mChkLists);
		// vTxtLeft and vTxtRight hold the same LayoutParams object. Setting weight 3.0 here also
		// changes vTxtLeft, and later changes to vParams in a branch apply to both views.
		vParams.leftMargin = 0;
		vParams.width = 0;
		vParams.weight = 3.0f;
		vTxtRight.setLayoutParams(vParams);
		vTxtRight.setGravity(Gravity.RIGHT);
		vTxtRight.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

		if (mRowType == 0) {
			final CheckBox vCompletedChkbox = new CheckBox(mChkLists);
			// The checkbox does not take focus, so tapping it does not move focus away from a
			// value field being typed in.
			vCompletedChkbox.setFocusable(false);
			vCompletedChkbox.setTag(pPosition);

			// pCanUpdate only enables or disables each input. The handlers are still attached, so
			// they must not assume the record can be edited unless the view was enabled.
			vCompletedChkbox.setEnabled(pCanUpdate);
			vCompletedChkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The tag holds the row index given at build time. Reading it back ties the
					// click to its own entry in mVal, so mVal must keep the same order and size
					// while these views live.
					mRecordPosition = (Integer) vCompletedChkbox.getTag();
					copyValsFromSelectedRecord(mVal.get(mRecordPosition));
					highlightSelectedRow(pPosition);
					String vIsCompletedDB = mVal.get(mRecordPosition).ACK_COMPLETED;
					// A stored null counts as "-", so an untouched record equals an unchecked box.
					// Only a real difference sets mIsValueChanged and stores the record.
					if (vIsCompletedDB == null) {
						vIsCompletedDB = "-";
					}
					mCurrentRecord.ACK_COMPLETED = vCompletedChkbox.isChecked() ? "+"
							: "-";
					// The new state is compared against the record in mVal, not against
					// mCurrentRecord. Clicking a box twice therefore returns to "no change" and
					// makes no second addRecord.
					if (mCurrentRecord.ACK_COMPLETED.compareTo(vIsCompletedDB) != 0) {
						mIsValueChanged = true;
						addRecord(mCurrentRecord, mRecordPosition);
					}
				}
			});
			vTxtLeft.setText(GenericUtility.getString("Completed") + ":");
			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vCompletedChkbox);
			mUIViews.put("ACK_COMPLETED", vCompletedChkbox);
		}

		else if (mRowType == 1) {
			vParams.leftMargin = 0;
			vParams.width = 0;
			vParams.weight = 0.01f;

			vTxtLeft.setLayoutParams(vParams);

			vTxtLeft.setText(GenericUtility.getString("Yes") + ":");

			vTxtRight.setText(GenericUtility.getString("No") + ":");

			final CheckBox vYesChkbox = new CheckBox(mChkLists);
			final CheckBox vNoChkbox = new CheckBox(mChkLists);

			vNoChkbox.setEnabled(pCanUpdate);
			vYesChkbox.setEnabled(pCanUpdate);
			vYesChkbox.setTag(pPosition);
			vNoChkbox.setTag(pPosition);

			vYesChkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mRecordPosition = (Integer) vYesChkbox.getTag();
					R5OPERATORACTCHECKLISTS vPrevRecord = mVal.get(mRecordPosition);
					copyValsFromSelectedRecord(vPrevRecord);
					highlightSelectedRow(pPosition);

					// Yes and No are kept mutually exclusive. Checking Yes clears the No box and
					// stores ACK_NO as "-" in the same record.
					if (vYesChkbox.isChecked() == true) {
						vNoChkbox.setChecked(false);
						mCurrentRecord.ACK_YES = "+";
						mCurrentRecord.ACK_NO = "-";
					} else
						mCurrentRecord.ACK_YES = "-";

					String vYes = "-";
					if (vPrevRecord != null)
						vYes = vPrevRecord.ACK_YES;
					// Only ACK_YES decides whether the record counts as changed. A cleared ACK_NO
					// alone does not trigger addRecord.
					if (GenericUtility.isStringEqual(mCurrentRecord.ACK_YES, vYes) == false) {
						mIsValueChanged = true;
						addRecord(mCurrentRecord, mRecordPosition);
					}
				}

			});

			vNoChkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mRecordPosition = (Integer) vNoChkbox.getTag();
					copyValsFromSelectedRecord(mVal.get(mRecordPosition));
					highlightSelectedRow(pPosition);

					String vValue = mVal.get(mRecordPosition).ACK_NO;
					if (vValue == null)
						vValue = "-";
					// This mirrors the Yes handler. Checking No clears Yes on screen and in the
					// record, while unchecking No leaves ACK_YES as it was.
					if (vNoChkbox.isChecked() == true) {
						vYesChkbox.setChecked(false);
						mCurrentRecord.ACK_NO = "+";
						mCurrentRecord.ACK_YES = "-";
					} else
						mCurrentRecord.ACK_NO = "-";
					if (mCurrentRecord.ACK_NO.compareTo(vValue) != 0) {
						mIsValueChanged = true;
						addRecord(mCurrentRecord, mRecordPosition);
					}
				}
			});

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vYesChkbox);
			vLinearLayoutUpper.addView(vTxtRight);
			vLinearLayoutUpper.addView(vNoChkbox);
			mUIViews.put("ACK_YES", vYesChkbox);
			mUIViews.put("ACK_NO", vNoChkbox);
		}

		else if (mRowType == 2) {
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");

			// The same vParams is later given to vFindingDisplay. After weight 4.0 is set below,
			// vTxtLeft and the finding view both lay out with weight 4.0 and left margin 2.
			vParams.leftMargin = 2;
			vParams.weight = 2.0f;
			vTxtLeft.setLayoutParams(vParams);

			final TextView vFindingDisplay = new TextView(mChkLists);
			vFindingDisplay
					.setBackgroundResource(R.drawable.checklist_txt_background);
			vFindingDisplay.setEnabled(pCanUpdate);
			
			
			vParams.leftMargin = 2;
			vParams.weight = 4.0f;
			vFindingDisplay.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vFindingDisplay.setLayoutParams(vParams);

			vFindingDisplay.setTag(pPosition);

			mUIViews.put("ACK_FINDING_DISPLAY",
					vFindingDisplay);

			vFindingDisplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Here the position comes from the captured parameter rather than the tag. The
					// two are equal because the tag was set from pPosition.
					mRecordPosition = pPosition;
					copyValsFromSelectedRecord(mVal
							.get(mRecordPosition));
					highlightSelectedRow(pPosition);
					((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
					showLov(((OperatorCheckListDataController) mDataController)
							.getLocalLOVData("ACK_FINDING"));
				}

			});
			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vFindingDisplay);
		}

		else if (mRowType == 3) {

			// One params object serves every view in this row, so the last weight set before
			// layout, 0.05, applies to the label, the value field and the UOM view alike.
			LinearLayout.LayoutParams vParamsRow3 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			vParamsRow3.weight = 2.0f;
			vParamsRow3.leftMargin = 2;
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");
			vTxtLeft.setLayoutParams(vParamsRow3);

			vParamsRow3.weight = 4.0f;
			final EditText vResult = new EditText(mChkLists);
			vResult.setEnabled(pCanUpdate);
			vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

			vResult.setLayoutParams(vParamsRow3);
			vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// The keyboard is limited to signed decimal numbers, for example -12.5. It does not
			// enforce a range or a number of digits.
			vResult.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			vResult.setTag(pPosition);

			vResult.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {

					mRecordPosition = (Integer) vResult.getTag();
					highlightSelectedRow(pPosition);
					v.requestFocus();
					((EditText) v).setCursorVisible(true);

					// The touched row is remembered as the one being edited, for use by the
					// root-view listener set up next.
					mNotesPosition = mRecordPosition;
					setListenerToRootView();
					((EditText) v)
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									mRecordPosition = (Integer) vResult
											.getTag();
									copyValsFromSelectedRecord(mVal
											.get(mRecordPosition));
									// The raw text is stored as typed. It is not parsed here, so
									// an empty field stores an empty string and a lone "-" or "."
									// is kept as is.
									mCurrentRecord.ACK_VALUE = s
											.toString();
									mIsValueChanged = true;
									addRecord(mCurrentRecord,
											mRecordPosition);
								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {

								}

								@Override
								public void onTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {

								}

							});

					// Returning false leaves the touch unconsumed, so the EditText still moves the
					// cursor and opens the keyboard as usual.
					return false;
				}

			});

			vResult.setBackgroundResource(R.drawable.checklist_txt_background);

			vParamsRow3.weight = 0.05f;

			TextView vUOM = new TextView(mChkLists);
			vUOM.setEnabled(pCanUpdate);
			vUOM.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			vUOM.setBackgroundResource(R.drawable.checklist_txt_background);
			vUOM.setLayoutParams(vParamsRow3);

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vResult);
			vLinearLayoutUpper.addView(vUOM);
			mUIViews.put("ACK_VALUE", vResult);
			mUIViews.put("ACK_UOM", vUOM);
		}

		else if (mRowType == 4) {
			// This row also shares one params object across all its views. The 0.05 weight set
			// below ends up on the label and the value field as well.
			LinearLayout.LayoutParams vParamsRow4 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			vParamsRow4.leftMargin = 2;
			vParamsRow4.weight = 2.0f;
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");
			vTxtLeft.setLayoutParams(vParamsRow4);

			vParamsRow4.leftMargin = 2;
			vParamsRow4.weight = 4.0f;
			final EditText vResult = new EditText(mChkLists);

			vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

			vResult.setLayoutParams(vParamsRow4);
			vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			vResult.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			vResult.setTag(pPosition);
			vResult.setEnabled(pCanUpdate);
			
			vResult.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {

					mRecordPosition = (Integer) vResult.getTag();
					highlightSelectedRow(pPosition);

					v.requestFocus();
					((EditText) v).setCursorVisible(true);
					mNotesPosition = mRecordPosition;
					setListenerToRootView();
					((EditText) v)
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									mRecordPosition = (Integer) vResult
											.getTag();
									copyValsFromSelectedRecord(mVal
											.get(mRecordPosition));
									mCurrentRecord.ACK_VALUE = s
											.toString();
									mIsValueChanged = true;
									addRecord(mCurrentRecord,
											mRecordPosition);
								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {

								}

								@Override
								public void onTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {
								}
							});
					return false;
				}
			});
			vResult.setBackgroundResource(R.drawable.checklist_txt_background);

			TextView vUOMVal = new TextView(mChkLists);
			vUOMVal.setEnabled(pCanUpdate);
			vUOMVal.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			vUOMVal.setBackgroundResource(R.drawable.checklist_txt_background);
			vParamsRow4.weight = 0.05f;
			vUOMVal.setLayoutParams(vParamsRow4);

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vResult);
			vLinearLayoutUpper.addView(vUOMVal);
			mUIViews.put("ACK_VALUE", vResult);
			mUIViews.put("ACK_UOM", vUOMVal);
			
		}

		else if (mRowType == 5) {
			
			// The label, finding, value and UOM views all share this params object. The final
			// weight of 1 and left margin of 2 apply to each of them.
			LinearLayout.LayoutParams vParamsRow51 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 4.0f;
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");
			vTxtLeft.setLayoutParams(vParamsRow51);

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 4.0f;
			final TextView vFinding = new TextView(mChkLists);
			vFinding.setEnabled(pCanUpdate);
			vFinding.setLayoutParams(vParamsRow51);
			vFinding.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vFinding.setBackgroundResource(R.drawable.checklist_txt_background);

			vFinding.setTag(pPosition);
			vFinding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row type 5 combines a finding chosen from a list with a typed value. The
					// finding click goes through the same ACK_FINDING list and record hand-off as
					// row type 2.
					mRecordPosition = pPosition;
					highlightSelectedRow(pPosition);
					copyValsFromSelectedRecord(mVal
							.get(mRecordPosition));
					((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
					showLov(((OperatorCheckListDataController) mDataController)
							.getLocalLOVData("ACK_FINDING"));
				}
			});

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 3.0f;
			final EditText vResultValue1 = new EditText(mChkLists);
			vResultValue1.setEnabled(pCanUpdate);
			vResultValue1.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vResultValue1.setBackgroundResource(R.drawable.checklist_txt_background);
			vResultValue1.setLayoutParams(vParamsRow51);
			vResultValue1.setImeOptions(EditorInfo.IME_ACTION_DONE);
			vResultValue1.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			vResultValue1.setTag(pPosition);
			vResultValue1.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {

					mRecordPosition = (Integer) vResultValue1.getTag();
					highlightSelectedRow(pPosition);
					v.requestFocus();
					((EditText) v).setCursorVisible(true);
					mNotesPosition = mRecordPosition;
					setListenerToRootView();
					((EditText) v)
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									mRecordPosition = (Integer) vResultValue1
											.getTag();
									copyValsFromSelectedRecord(mVal
											.get(mRecordPosition));
									mCurrentRecord.ACK_VALUE = s
											.toString();
									mIsValueChanged = true;
									addRecord(mCurrentRecord,
											mRecordPosition);
								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {
								}

								@Override
								public void onTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {
								}
							});
					return false;
				}
			});

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 1f;

			TextView vUOMValue = new TextView(mChkLists);
			vUOMValue.setEnabled(pCanUpdate);
			vUOMValue.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vUOMValue.setBackgroundResource(R.drawable.checklist_txt_background);
			vUOMValue.setLayoutParams(vParamsRow51);

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vFinding);
			vLinearLayoutUpper.addView(vResultValue1);
			vLinearLayoutUpper.addView(vUOMValue);
			mUIViews.put("ACK_FINDING_DISPLAY",
					vFinding);
			mUIViews.put("ACK_VALUE", vResultValue1);
			mUIViews.put("ACK_UOM", vUOMValue);			
			
		}

		// The upper line holds the inputs for the row type and the lower line holds Follow-up and
		// the optional Final Occurrence. Both lines are added to pLinearLayout in that order.
		pLinearLayout.addView(vLinearLayoutUpper);

		TextView vTxt1 = new TextView(mChkLists);
		LinearLayout.LayoutParams vParamsFinal = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vParamsFinal.leftMargin = 0;
		vParamsFinal.width = 0;
		vParamsFinal.weight = 0.01f;
		vTxt1.setLayoutParams(vParamsFinal);

		vTxt1.setText(GenericUtility.getString("Follow-up") + ":");
		vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
		vTxt1.setGravity(Gravity.RIGHT);
		vLinearLayoutLower.addView(vTxt1);

		final CheckBox vFollowUpChkbox = new CheckBox(mChkLists);
		vFollowUpChkbox.setEnabled(pCanUpdate);
		vFollowUpChkbox.setTag(pPosition);
		vFollowUpChkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The follow-up checkbox appears on every row type and follows the same "+"/"-"
				// rule, with a stored null treated as "-".
				mRecordPosition = (Integer) vFollowUpChkbox.getTag();

				highlightSelectedRow(pPosition);
				copyValsFromSelectedRecord(mVal.get(mRecordPosition));

				String vValue = mVal.get(mRecordPosition).ACK_FOLLOWUP;
				if (vValue == null)
					vValue = "-";
				if (vFollowUpChkbox.isChecked())
					mCurrentRecord.ACK_FOLLOWUP = "+";
				else
					mCurrentRecord.ACK_FOLLOWUP = "-";
				if (mCurrentRecord.ACK_FOLLOWUP.compareTo(vValue) != 0) {
					mIsValueChanged = true;
					addRecord(mCurrentRecord, mRecordPosition);

				}
			}
		});

		vLinearLayoutLower.addView(vFollowUpChkbox);
		mUIViews.put("ACK_FOLLOWUP",
				vFollowUpChkbox);

		// The Final Occurrence checkbox exists only when the record has a non-blank
		// ACK_OCCURRENCE. That means mRecordValue must be set to this row's record before the
		// call, and mUIViews holds no ACK_FINALOCCURRENCE entry for other rows.
		if (Boolean.valueOf(!GenericUtility
				.isStringBlank(mRecordValue.ACK_OCCURRENCE))) {
			TextView vTtxt2 = new TextView(mChkLists);

			vParamsFinal.leftMargin = 0;
			vParamsFinal.width = 0;
			vParamsFinal.weight = 8.0f;
			vTtxt2.setLayoutParams(vParamsFinal);
			vTtxt2.setGravity(Gravity.RIGHT);
			vTtxt2.setText(GenericUtility.getString("Final Occurrence") + ":");
			vTtxt2.setTextAppearance(
					Utility.currentActivity.getApplicationContext(),
					R.style.TextFieldMediumText);
			vLinearLayoutLower.addView(vTtxt2);

			final CheckBox vFinalOccurenceChkbox = new CheckBox(mChkLists);
			vFinalOccurenceChkbox.setEnabled(pCanUpdate);
			vFinalOccurenceChkbox.setTag(pPosition);
			vFinalOccurenceChkbox
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mRecordPosition = (Integer) vFinalOccurenceChkbox
									.getTag();
							copyValsFromSelectedRecord(mVal
									.get(mRecordPosition));
							highlightSelectedRow(pPosition);
							// A missing ACK_FINALOCCURRENCE counts as "-". The record is stored
							// only when the checkbox state differs from what mVal holds.
							String vValue = mVal.get(mRecordPosition).ACK_FINALOCCURRENCE;
							if (vValue == null)
								vValue = "-";
							if (vFinalOccurenceChkbox.isChecked())
								mCurrentRecord.ACK_FINALOCCURRENCE = "+";
							else
								mCurrentRecord.ACK_FINALOCCURRENCE = "-";
							if (mCurrentRecord.ACK_FINALOCCURRENCE
									.compareTo(vValue) != 0) {
								mIsValueChanged = true;
								addRecord(mCurrentRecord, mRecordPosition);

							}

						}

					});
			vLinearLayoutLower.addView(vFinalOccurenceChkbox);
			mUIViews.put("ACK_FINALOCCURRENCE", vFinalOccurenceChkbox);
			
		}
		
		// The row's map is added to mViewObjects and then cleared, so the caller must give
		// mUIViews a fresh map before each call. Otherwise the first put in the next row fails on
		// null, or two rows end up sharing one map.
		mViewObjects.add(mUIViews);
		mUIViews = null;
		pLinearLayout.addView(vLinearLayoutLower);
	}
}
