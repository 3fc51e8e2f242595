package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.OperatorCheckListDataController;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment
        implements RecordViewInputHandler, ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {
    /**
     * Checklist records in display order; each listener's tag is an index into this list, so its
     * order must match the order the rows are built.
     */
    private List<R5OPERATORACTCHECKLISTS> mVal;
    private EAMBaseActivity mChkLists;
    /**
     * Read by editableFields to decide whether the final-occurrence row is added, so it must be
     * set before each call.
     */
    private R5OPERATORACTCHECKLISTS mRecordValue = null;
    /**
     * Chooses which result controls editableFields builds: 0 completed box, 1 yes/no pair, 2
     * finding picker, 3 and 4 value with unit, 5 finding, value and unit. Any other value gets
     * only the follow-up row and, when applicable, the final-occurrence row.
     */
    private Integer mRowType = -1;
    /**
     * Index into mVal of the row the user last touched; every listener sets it from its tag before
     * reading mVal.
     */
    private Integer mRecordPosition = -1;
    private Integer mNotesPosition = -1;
    private R5OPERATORACTCHECKLISTS mCurrentRecord = null;
    /**
     * Set on any edit that differs from the stored record; the text watchers set it on every text
     * change without comparing.
     */
    private Boolean mIsValueChanged = false;
    /**
     * Field name to control map for the row being built; editableFields fills it, stores it and
     * then clears it, so a fresh map must be assigned before every call.
     */
    private HashMap<String, Object> mUIViews = null;

    /**
     * One control map per built row, appended in build order, so entry i belongs to the row built
     * i-th.
     */
    private ArrayList<HashMap<String, Object>> mViewObjects;

    /**
     * Builds one checklist row inside pLinearLayout. pPosition is the record's index in mVal and
     * is stored as each control's tag. When pCanUpdate is false every input control is disabled,
     * but the listeners stay attached.
     */
    @SuppressLint("SetTextI18n")
    private void editableFields(LinearLayout pLinearLayout, final R5OPERATORACTCHECKLISTS pRecord,
                                final int pPosition, Boolean pCanUpdate) {

        // Vertical container holding the result line, the follow-up line and, when applicable, the
        // final-occurrence line.
        LinearLayout llparent = new LinearLayout(mChkLists);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

        llparent.setLayoutParams(params1);
        llparent.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout ll = new LinearLayout(mChkLists);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout llLeft = new LinearLayout(mChkLists);
        // This params object is also shared by llLeftChild, llLeft1 and llRight1, so changing it
        // changes all of them. Equal weights split the line in half between the label side and the
        // control side.
        final LinearLayout.LayoutParams llLeftParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
        llLeftParams.leftMargin = 5;
        llLeftParams.rightMargin = 2;
        llLeftParams.weight = 1.0f;
        llLeftParams.gravity = Gravity.CENTER_VERTICAL;
        llLeft.setLayoutParams(llLeftParams);
        llLeft.setGravity(Gravity.RIGHT);

        final LinearLayout llRight = new LinearLayout(mChkLists);
        final LinearLayout.LayoutParams llRightParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
        llRightParams.leftMargin = 2;
        llRightParams.rightMargin = 5;
        llRightParams.weight = 1.0f;

        llRight.setLayoutParams(llRightParams);

        final LinearLayout llLeftChild = new LinearLayout(mChkLists);

        llLeftChild.setLayoutParams(llLeftParams);

        final LinearLayout llRightChild = new LinearLayout(mChkLists);

        llRightChild.setLayoutParams(llRightParams);

        // The row type decides which result fields the checklist item shows
        if (mRowType == 0) {
            final CheckBox vCompletedChkbox = new CheckBox(mChkLists);
            vCompletedChkbox.setFocusable(false);
            vCompletedChkbox.setEnabled(pCanUpdate);
            // The tag carries the row index, so the click handler finds its record without
            // capturing a changing field.
            vCompletedChkbox.setTag(pPosition);

            vCompletedChkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecordPosition = (Integer) vCompletedChkbox.getTag();
                    // Start from a copy of the stored record so only the touched flag differs from
                    // what is saved.
                    copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                    highlightSelectedRow(pPosition);
                    String vIsCompletedDB = mVal.get(mRecordPosition).ACK_COMPLETED;

                    // A missing stored flag counts as "-" (not set), so a first uncheck on a null
                    // record is not seen as a change.
                    if (vIsCompletedDB == null) {
                        vIsCompletedDB = "-";
                    }

                    if (vCompletedChkbox.isChecked()) {
                        mCurrentRecord.ACK_COMPLETED = "+";
                    } else {
                        mCurrentRecord.ACK_COMPLETED = "-";
                    }
                    // The record is queued only when the flag really differs from the stored one.
                    // Clicking twice back to the original value leaves the earlier queued copy in
                    // place.
                    if (mCurrentRecord.ACK_COMPLETED.compareTo(vIsCompletedDB) != 0) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }
                }
            });

            final TextView vTxt1 = new TextView(mChkLists);
            vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxt1.setGravity(Gravity.CENTER_VERTICAL);
            vTxt1.setText(GenericUtility.getString("Completed") + ":");
            // Checkboxes are kept non-focusable so a tap toggles them directly instead of first
            // taking focus away from an edit field.
            vCompletedChkbox.setFocusable(false);
            vCompletedChkbox.setGravity(Gravity.LEFT);
            llRight.setGravity(Gravity.LEFT);
            llRight.addView(vCompletedChkbox);
            llLeft.setGravity(Gravity.RIGHT);
            llLeft.addView(vTxt1);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_COMPLETED", vCompletedChkbox);
        } else if (mRowType == 1) {

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            final TextView vTxtRight = new TextView(mChkLists);
            vTxtRight.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtRight.setGravity(Gravity.CENTER_VERTICAL);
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
                    // Yes and No exclude each other: checking Yes unchecks No and clears its flag.
                    // Unchecking Yes leaves No unchanged, so both can end up "-".
                    if (vYesChkbox.isChecked()) {
                        vNoChkbox.setChecked(false);
                        mCurrentRecord.ACK_YES = "+";
                        mCurrentRecord.ACK_NO = "-";
                    } else {
                        mCurrentRecord.ACK_YES = "-";
                    }

                    String vYes = "-";
                    // Unlike the other handlers, a null stored ACK_YES is not mapped to "-", so
                    // the comparison here runs against null.
                    if (vPrevRecord != null) {
                        vYes = vPrevRecord.ACK_YES;
                    }
                    // Only the Yes flag is compared, so a change that also clears No is queued
                    // only when Yes itself changed.
                    if (!GenericUtility.isStringEqual(mCurrentRecord.ACK_YES, vYes)) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }

                }
            });

            vNoChkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecordPosition = (Integer) vNoChkbox.getTag();
                    copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                    highlightSelectedRow(pPosition);
                    String vValue = mVal.get(mRecordPosition).ACK_NO;

                    if (vValue == null) {
                        vValue = "-";
                    }

                    // This mirrors the Yes handler: checking No clears Yes in both the UI and the
                    // record.
                    if (vNoChkbox.isChecked()) {
                        vYesChkbox.setChecked(false);
                        mCurrentRecord.ACK_NO = "+";
                        mCurrentRecord.ACK_YES = "-";
                    } else {
                        mCurrentRecord.ACK_NO = "-";
                    }

                    if (mCurrentRecord.ACK_NO.compareTo(vValue) != 0) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }

                }
            });
            vNoChkbox.setFocusable(false);

            llLeft.setGravity(Gravity.RIGHT);

            llLeft.addView(vTxtLeft);
            llLeft.addView(vYesChkbox);
            vYesChkbox.setFocusable(false);
            llRight.setGravity(Gravity.LEFT);
            // The second gravity call overrides the first, so the No label and box sit to the
            // right of their half.
            llRight.setGravity(Gravity.RIGHT);
            llRight.addView(vTxtRight);

            llRight.addView(vNoChkbox);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_YES", vYesChkbox);
            mUIViews.put("ACK_NO", vNoChkbox);
        } else if (mRowType == 2) {
            final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params2.weight = 2;
            params2.leftMargin = 2;

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");

            TextView vFindingDisplay = new TextView(mChkLists);
            vFindingDisplay.setBackgroundResource(R.drawable.checklist_txt_background);
            vFindingDisplay.setLayoutParams(params2);
            vFindingDisplay.setEnabled(pCanUpdate);
            vFindingDisplay.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vFindingDisplay.setTag(pPosition);

            // This key is shared with row type 5, so readers of the map treat both the same way.
            mUIViews.put("ACK_FINDING_DISPLAY", vFindingDisplay);
            vFindingDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecordPosition = pPosition;
                    copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                    highlightSelectedRow(pPosition);
                    ((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
                    showLov(((OperatorCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));
                }
            });
            llLeft.addView(vTxtLeft);
            llRight.addView(vFindingDisplay);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
        } else if (mRowType == 3) {

            final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params3.weight = 2;
            params3.leftMargin = 2;

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");
            final EditText vResult = new EditText(mChkLists);
            vResult.setEnabled(pCanUpdate);
            vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vResult.setGravity(Gravity.CENTER_VERTICAL);
            vResult.setLayoutParams(params3);
            vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // A signed decimal keypad; the text is still stored as a raw string, so an empty or
            // partial entry such as "-" is saved as typed.
            vResult.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            vResult.setTag(pPosition);
            // The row index and highlight are set on touch rather than on focus, because the text
            // watcher is attached only once the field is touched.
            vResult.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRecordPosition = (Integer) vResult.getTag();
                    highlightSelectedRow(pPosition);
                    v.requestFocus();
                    ((EditText) v).setCursorVisible(true);
                    // The index is remembered separately from mRecordPosition, which other rows'
                    // listeners overwrite.
                    mNotesPosition = mRecordPosition;
                    // Assumed to watch the root view, such as for the keyboard closing, once an
                    // edit field takes focus.
                    setListenerToRootView();
                    ((EditText) v).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mRecordPosition = (Integer) vResult.getTag();
                            copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                            mCurrentRecord.ACK_VALUE = s.toString();
                            mIsValueChanged = true;
                            addRecord(mCurrentRecord, mRecordPosition);

                        }
                    });
                    // Returning false lets the EditText handle the touch itself, which places the
                    // cursor and opens the keyboard.
                    return false;
                }
            });
            vResult.setBackgroundResource(R.drawable.checklist_txt_background);
            final TextView vUOM = new TextView(mChkLists);
            vUOM.setEnabled(pCanUpdate);
            vUOM.setLayoutParams(params3);
            vUOM.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vUOM.setBackgroundResource(R.drawable.checklist_txt_background);
            llLeft.addView(vTxtLeft);
            llRight.addView(vResult);
            llRight.addView(vUOM);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_VALUE", vResult);
            mUIViews.put("ACK_UOM", vUOM);
        } else if (mRowType == 4) {

            // A weight of 2 against the label side's 1 gives the value and unit fields more room.
            // Type 3 uses the same layout but also centres the text vertically.
            final LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params4.weight = 2;
            params4.leftMargin = 2;

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");
            final EditText vResult = new EditText(mChkLists);
            vResult.setEnabled(pCanUpdate);
            vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
            vResult.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            vResult.setTag(pPosition);
            vResult.setLayoutParams(params4);
            vResult.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRecordPosition = (Integer) vResult.getTag();
                    highlightSelectedRow(pPosition);
                    v.requestFocus();
                    ((EditText) v).setCursorVisible(true);
                    mNotesPosition = mRecordPosition;
                    setListenerToRootView();
                    ((EditText) v).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mRecordPosition = (Integer) vResult.getTag();
                            copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                            mCurrentRecord.ACK_VALUE = s.toString();
                            mIsValueChanged = true;
                            addRecord(mCurrentRecord, mRecordPosition);
                        }
                    });
                    return false;
                }
            });
            vResult.setBackgroundResource(R.drawable.checklist_txt_background);
            final TextView vUOMVal = new TextView(mChkLists);
            vUOMVal.setEnabled(pCanUpdate);
            vUOMVal.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vUOMVal.setBackgroundResource(R.drawable.checklist_txt_background);

            vUOMVal.setLayoutParams(params4);

            llLeft.addView(vTxtLeft);

            llRight.addView(vResult);
            llRight.addView(vUOMVal);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_VALUE", vResult);
            mUIViews.put("ACK_UOM", vUOMVal);
        } else if (mRowType == 5) {
            final LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params5.leftMargin = 2;
            // A weight of 4 applies to the finding, value and unit fields, so they share their
            // halves with the label and each other.
            params5.weight = 4;
            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");
            final TextView vFinding = new TextView(mChkLists);
            vFinding.setEnabled(pCanUpdate);
            vFinding.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vFinding.setLayoutParams(params5);
            vFinding.setBackgroundResource(R.drawable.checklist_txt_background);
            vFinding.setTag(pPosition);
            vFinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken from the captured parameter, not the tag; both hold
                    // the same index.
                    mRecordPosition = pPosition;
                    highlightSelectedRow(pPosition);
                    copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                    ((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
                    showLov(((OperatorCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));

                }
            });
            final EditText vResultValue1 = new EditText(mChkLists);
            vResultValue1.setEnabled(pCanUpdate);
            vResultValue1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vResultValue1.setBackgroundResource(R.drawable.checklist_txt_background);
            vResultValue1.setLayoutParams(params5);
            vResultValue1.setImeOptions(EditorInfo.IME_ACTION_DONE);
            vResultValue1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            vResultValue1.setTag(pPosition);
            vResultValue1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRecordPosition = (Integer) vResultValue1.getTag();
                    highlightSelectedRow(pPosition);
                    v.requestFocus();
                    ((EditText) v).setCursorVisible(true);
                    mNotesPosition = mRecordPosition;
                    setListenerToRootView();
                    ((EditText) v).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mRecordPosition = (Integer) vResultValue1.getTag();
                            copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                            mCurrentRecord.ACK_VALUE = s.toString();
                            mIsValueChanged = true;
                            addRecord(mCurrentRecord, mRecordPosition);

                        }
                    });
                    return false;
                }
            });

            TextView vUOMValue = new TextView(mChkLists);
            vUOMValue.setEnabled(pCanUpdate);
            vUOMValue.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

            vUOMValue.setBackgroundResource(R.drawable.checklist_txt_background);
            vUOMValue.setLayoutParams(params5);

            llLeft.addView(vTxtLeft);
            // The finding picker sits on the label side, so type 5 shows three inputs across one
            // line.
            llLeft.addView(vFinding);

            llRight.addView(vResultValue1);
            llRight.addView(vUOMValue);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            // The same key as type 2, so code that fills the finding text finds the control under
            // one name.
            mUIViews.put("ACK_FINDING_DISPLAY", vFinding);
            mUIViews.put("ACK_VALUE", vResultValue1);
            mUIViews.put("ACK_UOM", vUOMValue);
        }

        final TextView txtLeft1 = new TextView(mChkLists);

        txtLeft1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
        txtLeft1.setGravity(Gravity.CENTER_VERTICAL);
        txtLeft1.setText(GenericUtility.getString("Follow-up") + ":");
        llLeftChild.setGravity(Gravity.RIGHT);
        llLeftChild.addView(txtLeft1);

        // Every row type gets a follow-up box, including unrecognised types.
        final CheckBox vFollowUpChkbox = new CheckBox(mChkLists);
        vFollowUpChkbox.setTag(pPosition);
        vFollowUpChkbox.setEnabled(pCanUpdate);
        vFollowUpChkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRecordPosition = (Integer) vFollowUpChkbox.getTag();
                highlightSelectedRow(pPosition);
                copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                String value = mVal.get(mRecordPosition).ACK_FOLLOWUP;

                if (value == null) {
                    value = "-";
                }
                if (vFollowUpChkbox.isChecked()) {
                    mCurrentRecord.ACK_FOLLOWUP = "+";
                } else {
                    mCurrentRecord.ACK_FOLLOWUP = "-";
                }

                if (mCurrentRecord.ACK_FOLLOWUP.compareTo(value) != 0) {
                    mIsValueChanged = true;
                    addRecord(mCurrentRecord, mRecordPosition);
                }

            }
        });
        // The box starts checked only for an exact "+"; null, blank or any other value shows it
        // unchecked.
        if (!GenericUtility.isStringBlank(pRecord.ACK_FOLLOWUP) && pRecord.ACK_FOLLOWUP.compareTo("+") == 0) {
            vFollowUpChkbox.setChecked(true);
        }
        LinearLayout llparent1 = new LinearLayout(mChkLists);

        LinearLayout.LayoutParams params33 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

        llparent1.setLayoutParams(params33);
        llparent1.setOrientation(LinearLayout.HORIZONTAL);
        llRightChild.addView(vFollowUpChkbox);
        llparent1.addView(llLeftChild);
        llparent1.addView(llRightChild);
        llparent.addView(llparent1);
        mUIViews.put("ACK_FOLLOWUP", vFollowUpChkbox);

        // The final-occurrence line appears only when ACK_OCCURRENCE is non-blank on mRecordValue,
        // not on pRecord.
        if (Boolean.valueOf(!GenericUtility.isStringBlank(mRecordValue.ACK_OCCURRENCE))) {
            LinearLayout llparent2 = new LinearLayout(mChkLists);

            LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

            llparent2.setLayoutParams(params11);
            llparent2.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout llLeft1 = new LinearLayout(mChkLists);
            llLeft1.setLayoutParams(llLeftParams);

            llLeft1.setGravity(Gravity.RIGHT);
            LinearLayout llRight1 = new LinearLayout(mChkLists);
            // This reuses the left params, so both halves of this line are laid out alike.
            llRight1.setLayoutParams(llLeftParams);

            final TextView txtLeft = new TextView(mChkLists);
            txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            txtLeft.setGravity(Gravity.CENTER_VERTICAL);
            txtLeft.setText(GenericUtility.getString("Final Occurrence") + ":");
            llLeft1.addView(txtLeft);

            final CheckBox chkFinalOccurence = new CheckBox(mChkLists);
            chkFinalOccurence.setEnabled(pCanUpdate);
            chkFinalOccurence.setTag(pPosition);
            chkFinalOccurence.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecordPosition = (Integer) chkFinalOccurence.getTag();
                    copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                    highlightSelectedRow(pPosition);
                    String value = mVal.get(mRecordPosition).ACK_FINALOCCURRENCE;
                    if (value == null) {
                        value = "-";
                    }

                    if (chkFinalOccurence.isChecked()) {
                        mCurrentRecord.ACK_FINALOCCURRENCE = "+";
                    } else {

                        mCurrentRecord.ACK_FINALOCCURRENCE = "-";
                    }
                    if (mCurrentRecord.ACK_FINALOCCURRENCE.compareTo(value) != 0) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }
                }
            });

            // The same rule as follow-up applies here: only an exact "+" starts the box checked.
            if (!GenericUtility.isStringBlank(pRecord.ACK_FINALOCCURRENCE) && pRecord.ACK_FINALOCCURRENCE.compareTo("+") == 0) {
                chkFinalOccurence.setChecked(true);
            }
            llRight1.addView(chkFinalOccurence);
            llparent2.addView(llLeft1);
            llparent2.addView(llRight1);
            llparent.addView(llparent2);
            mUIViews.put("ACK_FINALOCCURRENCE", chkFinalOccurence);
        }

        // The map is stored before it is cleared, so its index in mViewObjects matches this row's
        // build order. The next call needs a new map or it fails on the first put.
        mViewObjects.add(mUIViews);
        mUIViews = null;
        // The row is attached last, after all its controls have been registered.
        pLinearLayout.addView(llparent);

    }

}
