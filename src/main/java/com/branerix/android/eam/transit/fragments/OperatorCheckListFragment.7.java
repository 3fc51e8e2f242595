package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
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

@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment implements RecordViewInputHandler,
        ESignatureDialogFragment.OkPressedHandler, ConnectionHandler {

    private EAMBaseActivity mChkLists;
    private List<R5OPERATORACTCHECKLISTS> mVal;

    private ArrayList<HashMap<String, Object>> mViewObjects;
    private Boolean mIsCreateFollowupWO = false;

    private Integer mRecordPosition = -1;
    private R5OPERATORACTCHECKLISTS mCurrentRecord = null;
    private List<R5OPERATORACTCHECKLISTS> mUpdatedRecords = null;
    private Boolean mIsValueChanged = false;

    @Override
    @SuppressLint("CutPasteId")
    public void notifyValueChange(String pCntrName, String[] pDisplayVal) {
        switch (pCntrName) {
            // A new organisation clears equipment, class and task, since those selections depend
            // on the organisation; task revision goes back to 0.0.
            case "OCK_ORG": {
                EditText vOrganization = (EditText) getView().findViewById(R.id.etOrgDesc);
                EditText vEquip = (EditText) getView().findViewById(R.id.etvEquipDesc);
                EditText vTaskPlan = (EditText) getView().findViewById(R.id.etTaskPlanDesc);
                TextView vTaskPlanDesc = (TextView) getView().findViewById(R.id.tvTaskPlanDesc);
                TextView vEquipDesc = (TextView) getView().findViewById(R.id.tvEquipDesc);
                vTaskPlan.setText("");
                ((TextView) getView().findViewById(R.id.tvTaskPlanDesc)).setText("");
                vOrganization.setText(pDisplayVal[0]);
                vEquip.setText("");
                vEquipDesc.setText("");
                vTaskPlanDesc.setText("");
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG
                        = pDisplayVal[0];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_DESC
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_ORG
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS_ORG
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK_DESC
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASKREV
                        = 0.0;
                break;
            }

            // The equipment lookup must supply five values: code, description, organisation, class
            // and class organisation.
            case "OCK_OBJECT": {
                EditText etvEquipDesc = (EditText) getView().findViewById(R.id.etvEquipDesc);
                etvEquipDesc.setText(pDisplayVal[0]);
                TextView tvEquipDesc = (TextView) getView().findViewById(R.id.tvEquipDesc);
                tvEquipDesc.setText(pDisplayVal[1]);
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT
                        = pDisplayVal[0];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_DESC
                        = pDisplayVal[1];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_ORG
                        = pDisplayVal[2];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS
                        = pDisplayVal[3];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS_ORG
                        = pDisplayVal[4];
                break;
            }

            case "OCK_TASK": {
                EditText vTaskPlanDesc = (EditText) getView().findViewById(R.id.etTaskPlanDesc);
                vTaskPlanDesc.setText(pDisplayVal[0]);
                TextView vTaskPlan = (TextView) getView().findViewById(R.id.tvTaskPlanDesc);
                vTaskPlan.setText(pDisplayVal[1]);
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK
                        = pDisplayVal[0];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK_DESC
                        = pDisplayVal[1];
                // A blank revision is stored as 0.0, the same value used when the organisation is
                // changed.
                if (!GenericUtility.isStringBlank(pDisplayVal[2])) {
                    ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASKREV
                            = Double.parseDouble(pDisplayVal[2]);
                } else {
                    ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASKREV
                            = 0.0;
                }
                break;
            }

            // Record level values are only handled when a record is selected
            case "ACK_FINDING": {
                // A position of -1 means no record has been chosen through a point or finding
                // lookup, so record-level values are dropped.
                if (mRecordPosition != -1) {
                    mCurrentRecord.ACK_FINDINGDISPLAY = pDisplayVal[1];
                    // A null original display value counts as a change and keeps the code from the
                    // lookup in pDisplayVal[0]; otherwise the code is found again from the display
                    // text and the record is saved only when the text differs.
                    if (mVal.get(mRecordPosition).ACK_FINDINGDISPLAY != null) {
                        if (mCurrentRecord.ACK_FINDINGDISPLAY.compareTo(mVal.get(mRecordPosition).ACK_FINDINGDISPLAY) != 0) {
                            mIsValueChanged = true;
                            mCurrentRecord.ACK_FINDING = getFindingCode(mCurrentRecord.ACK_FINDINGDISPLAY);
                            addRecord(mCurrentRecord, mRecordPosition);
                        }
                    } else {
                        mIsValueChanged = true;
                        mCurrentRecord.ACK_FINDING = pDisplayVal[0];
                        addRecord(mCurrentRecord, mRecordPosition);
                    }
                    HashMap<String, Object> currentView = mViewObjects.get(mRecordPosition);
                    // The tag is compared with == against a boxed Integer, so this holds only when
                    // both are the same object; positions outside the Integer cache (-128 to 127)
                    // will not match and the text is left as is.
                    if (((TextView) currentView.get("ACK_FINDING_DISPLAY")).getTag() == mRecordPosition) {
                        ((TextView) currentView.get("ACK_FINDING_DISPLAY")).setText(mCurrentRecord.ACK_FINDINGDISPLAY);
                    }
                }
            }
            break;
            case "ACK_FROMPOINT":
                if (mRecordPosition != -1) {
                    HashMap<String, Object> currentView = mViewObjects.get(mRecordPosition);
                    mCurrentRecord.ACK_FROMPOINT = pDisplayVal[0];
                    // Clearing the from point also clears the to point and both reference
                    // descriptions and geo references, so the pair is never left half set.
                    if (GenericUtility.isStringBlank(mCurrentRecord.ACK_FROMPOINT)) {
                        mCurrentRecord.ACK_FROMPOINT = null;
                        mCurrentRecord.ACK_FROMPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_FROMREFDESC = null;
                        mCurrentRecord.ACK_FROMGEOREF = null;
                        mCurrentRecord.ACK_TOPOINT = null;
                        mCurrentRecord.ACK_TOPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_TOREFDESC = null;
                        mCurrentRecord.ACK_TOGEOREF = null;
                        if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_FROMPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_FROMREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_FROMGEOREF")).setText(null);
                            ((TextView) currentView.get("ACK_TOPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_TOREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_TOGEOREF")).setText(null);
                        }
                    } else {
                        // The value is parsed and written back in Double form, so "5" becomes
                        // "5.0"; text that is not a number throws NumberFormatException here.
                        mCurrentRecord.ACK_FROMPOINT_UPLOAD = Double.parseDouble(mCurrentRecord.ACK_FROMPOINT);
                        mCurrentRecord.ACK_FROMPOINT = mCurrentRecord.ACK_FROMPOINT_UPLOAD.toString();
                        if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_FROMPOINT")).setText(mCurrentRecord.ACK_FROMPOINT);
                        }
                        // The lookup may return only the point value; the description and geo
                        // reference are read only when more entries are present, and then index 2
                        // must exist as well.
                        if (pDisplayVal.length > 1) {
                            // The reference fields are overwritten only when at least one of them
                            // has text, so a lookup with both blank keeps the earlier values.
                            if (!GenericUtility.isStringBlank(pDisplayVal[1]) ||
                                    !GenericUtility.isStringBlank(pDisplayVal[2])) {
                                mCurrentRecord.ACK_FROMREFDESC = pDisplayVal[1];
                                mCurrentRecord.ACK_FROMGEOREF = pDisplayVal[2];
                                if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == mRecordPosition) {
                                    ((TextView) currentView.get("ACK_FROMREFDESC")).setText(mCurrentRecord.ACK_FROMREFDESC);
                                    ((TextView) currentView.get("ACK_FROMGEOREF")).setText(mCurrentRecord.ACK_FROMGEOREF);
                                }
                            }
                        }
                    }
                    setRecordChanged();
                }
                break;
            case "ACK_TOPOINT":
                if (mRecordPosition != -1) {
                    HashMap<String, Object> currentView = mViewObjects.get(mRecordPosition);
                    mCurrentRecord.ACK_TOPOINT = pDisplayVal[0];
                    // Clearing the to point resets the from side as well, the same way a cleared
                    // from point does.
                    if (GenericUtility.isStringBlank(mCurrentRecord.ACK_TOPOINT)) {
                        mCurrentRecord.ACK_FROMPOINT = null;
                        mCurrentRecord.ACK_FROMPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_FROMREFDESC = null;
                        mCurrentRecord.ACK_FROMGEOREF = null;
                        mCurrentRecord.ACK_TOPOINT = null;
                        mCurrentRecord.ACK_TOPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_TOREFDESC = null;
                        mCurrentRecord.ACK_TOGEOREF = null;
                        if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_FROMPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_FROMREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_FROMGEOREF")).setText(null);
                            ((TextView) currentView.get("ACK_TOPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_TOREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_TOGEOREF")).setText(null);
                        }
                    } else {
                        // Parsed and written back the same way as the from point, so "12" becomes
                        // "12.0".
                        mCurrentRecord.ACK_TOPOINT_UPLOAD = Double.parseDouble(mCurrentRecord.ACK_TOPOINT);
                        mCurrentRecord.ACK_TOPOINT = mCurrentRecord.ACK_TOPOINT_UPLOAD.toString();
                        if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_TOPOINT")).setText(mCurrentRecord.ACK_TOPOINT);
                        }
                        if (pDisplayVal.length > 1) {
                            if (!GenericUtility.isStringBlank(pDisplayVal[1]) ||
                                    !GenericUtility.isStringBlank(pDisplayVal[2])) {
                                mCurrentRecord.ACK_TOREFDESC = pDisplayVal[1];
                                mCurrentRecord.ACK_TOGEOREF = pDisplayVal[2];
                                if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == mRecordPosition) {
                                    ((TextView) currentView.get("ACK_TOREFDESC")).setText(mCurrentRecord.ACK_TOREFDESC);
                                    ((TextView) currentView.get("ACK_TOGEOREF")).setText(mCurrentRecord.ACK_TOGEOREF);
                                }
                            }
                        }
                    }
                    setRecordChanged();
                }
                break;
        }
    }

    /**
     * Marks the fragment dirty and stores the current record copy at its position for the next
     * save.
     */
    private void setRecordChanged() {
        mIsValueChanged = true;
        addRecord(mCurrentRecord, mRecordPosition);
    }

    private int mESignatureType = 0;

    @Override
    public void eSigOkPressed(HashMap<String, Object> pESigData) {
        Utility.currentActivity.showHideProgress(true);
        // The dialog data must hold "etUser", "etPassword" and "etSigType"; a missing key makes
        // toString throw before any controller call.
        String vUser = pESigData.get("etUser").toString();
        String vPassword = pESigData.get("etPassword").toString();
        String vSignType = pESigData.get("etSigType").toString();
        // Type 1 comes from "PerformLov" and fills the performed-by field; any other value,
        // including 2 from "ReviewLov" and the initial 0, is treated as a review.
        if (mESignatureType == 1) {
            EditText vReviewID = (EditText) getView().findViewById(R.id.etvPerformedByDesc);
            vReviewID.setText(pESigData.get("etUser").toString());
            ((OperatorCheckListDataController) mDataController).performCheckListWithUser(vUser, vPassword, vSignType);
        } else {
            EditText vReviewID = (EditText) getView().findViewById(R.id.etReviewedByDesc);
            vReviewID.setText(pESigData.get("etUser").toString());
            ((OperatorCheckListDataController) mDataController).reviewCheckListWithUser(vUser, vPassword, vSignType);
        }
    }

    @Override
    public void onDialogYESClick() {
        // The changed flag is cleared before reloading so the reload is not taken as leaving
        // unsaved edits.
        Utility.getSession().setisRecordChanged(false);
        reloadView();
        initValues();
    }

    @Override
    public void onDialogNOClick() {
    }

    @Override
    public void connectionCheck(Object[] pParams, Boolean pConeectionStatus) {
        if (pConeectionStatus == true) {
            if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "SaveAction")) {
                // With no edited records there is nothing to send, and the changed flag is just
                // cleared.
                if(!mUpdatedRecords.isEmpty()) {
                    Utility.currentActivity.showHideProgress(true);
                    ((OperatorCheckListDataController) mDataController).updateCheckList(
                            mUpdatedRecords);
                }else{
                    Utility.getSession().isRecordChanged = false;
                }
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CreateAction")) {
                Utility.currentActivity.showHideProgress(true);
                ((OperatorCheckListDataController) mDataController).addOperatorChecklist();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CancelAction")) {
                Utility.currentActivity.showHideProgress(true);
                ((OperatorCheckListDataController) mDataController).cancelOperatorChecklist();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CompleteAction")) {
                Utility.currentActivity.showHideProgress(true);
                ((OperatorCheckListDataController) mDataController).completeOperatorChecklist();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CreateFollowupWOAction")) {
                // The flag is set before the update so the follow-up work order step can be told
                // apart from a plain save once the update ends.
                mIsCreateFollowupWO = true;
                if(!mUpdatedRecords.isEmpty()) {
                    Utility.currentActivity.showHideProgress(true);
                    ((OperatorCheckListDataController) mDataController).updateCheckList(
                            mUpdatedRecords);
                }else{
                    Utility.getSession().isRecordChanged = false;
                    Utility.currentActivity.showHideProgress(true);
                    ((OperatorCheckListDataController) mDataController).createFollowUpWorkOrder();
                }
                ((OperatorCheckListDataController) mDataController).createFollowUpWorkOrder();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "EquipLov")) {
                Utility.currentActivity.getApp().touch();
                showLov(mDataController.getLOVDataSource("OCK_OBJECT"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "TaskPlanLov")) {
                Utility.currentActivity.getApp().touch();
                showLov(mDataController.getLOVDataSource("OCK_TASK"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "OrgLov")) {
                Utility.currentActivity.getApp().touch();
                showLov(mDataController.getLOVDataSource("OCK_ORG"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "PerformLov")) {
                mESignatureType = 1;
                // Sets which signature this is before the dialog opens; eSigOkPressed reads it to
                // pick perform or review, so it must be assigned before showESignature.
                showESignature();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "ReviewLov")) {
                mESignatureType = 2;
                showESignature();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "SingleSave")) {
                // "SingleSave" expects the row position at index 1, the save button at 2 and the
                // progress bar at 3; the button is hidden and the bar shown while that one row is
                // sent.
                int vCurrPosition = Integer.parseInt(pParams[1].toString());
                ((ProgressBar) pParams[3]).setVisibility(View.VISIBLE);
                ((Button) pParams[2]).setVisibility(View.GONE);
                ((OperatorCheckListDataController) mDataController).updateSingleCheckList(mVal.get(vCurrPosition), true);
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "ResetAction")) {
                reloadView();
                Utility.getSession().setisRecordChanged(false);
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "FromPointLOV")) {
                // The position is stored before copying so later lookup results go to this row;
                // the row object at index 2 is passed to the controller for the lookup.
                mRecordPosition = Integer.parseInt(pParams[1].toString());
                copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                ((OperatorCheckListDataController) mDataController).mRecordValue
                        = (R5OPERATORACTCHECKLISTS) pParams[2];
                showLov(mDataController.getLOVDataSource("ACK_FROMPOINT"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "ToPointLOV")) {
                mRecordPosition = Integer.parseInt(pParams[1].toString());
                copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                ((OperatorCheckListDataController) mDataController).mRecordValue
                        = (R5OPERATORACTCHECKLISTS) pParams[2];
                showLov(mDataController.getLOVDataSource("ACK_TOPOINT"));
            }
        } else {
            Utility.currentActivity.showHideProgress(false);
            Utility.currentActivity.showAlertBox(GenericUtility.getString("This feature is only available when there is a network connection."));
        }
    }

    /**
     * Adds one label and value row to the given layout; the label takes the left half, right
     * aligned, and the value takes the right half.
     */
    private void showFields(LinearLayout pLinearLayout, String pField, String pFieldValue) {

        LinearLayout vLinearLayoutParent = new LinearLayout(mChkLists);
        vLinearLayoutParent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1.0f));
        vLinearLayoutParent.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout vLinearLayoutLeft = new LinearLayout(mChkLists);
        LayoutParams vParamsleft = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                1.0f);
        vParamsleft.leftMargin = 5;
        vParamsleft.rightMargin = 2;
        vParamsleft.weight = 1;
        vParamsleft.gravity = Gravity.CENTER_VERTICAL;
        vLinearLayoutLeft.setLayoutParams(vParamsleft);

        LinearLayout vLinearLayoutRight = new LinearLayout(mChkLists);
        LayoutParams vParamsright = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                1.0f);
        vParamsright.leftMargin = 2;
        vParamsright.rightMargin = 5;
        vParamsright.weight = 1;

        vLinearLayoutRight.setLayoutParams(vParamsright);

        TextView vTxt1 = new TextView(mChkLists);
        vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
        vTxt1.setGravity(Gravity.CENTER_VERTICAL);
        vTxt1.setText(pField);
        vLinearLayoutLeft.setGravity(Gravity.RIGHT);
        vLinearLayoutLeft.addView(vTxt1);
        vLinearLayoutParent.addView(vLinearLayoutLeft);

        String vMeterRead = GenericUtility.getString("Meter Reading") + ": ";
        // The meter reading row shows a disabled check box instead of text; it is marked only when
        // a value is present, whatever that value is.
        if (pField.compareTo(vMeterRead) == 0) {

            CheckBox chkMeterRead = new CheckBox(mChkLists);
            if (pFieldValue == null) {
                chkMeterRead.setSelected(false);
            } else {
                chkMeterRead.setSelected(true);
            }
            chkMeterRead.setFocusable(false);
            chkMeterRead.setEnabled(false);
            vLinearLayoutRight.addView(chkMeterRead);

        } else {
            TextView txt2 = new TextView(mChkLists);
            // The value style uses the application context while the label uses the activity.
            txt2.setTextAppearance(Utility.currentActivity.getApplicationContext(),
                    R.style.TextFieldMediumBlackText);
            txt2.setGravity(Gravity.LEFT);
            txt2.setText(pFieldValue);
            vLinearLayoutRight.setGravity(Gravity.LEFT);
            vLinearLayoutRight.addView(txt2);
        }
        vLinearLayoutParent.addView(vLinearLayoutRight);
        pLinearLayout.addView(vLinearLayoutParent);
    }

}
