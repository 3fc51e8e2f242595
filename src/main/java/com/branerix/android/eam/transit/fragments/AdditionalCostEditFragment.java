/*
 * Edit screen for one additional cost of a work order, hosted in a dialog activity whose intent
 * carries the work order, the activity, an IS_ADD_MODE flag and, when editing, the chosen
 * R5ADDCOSTS. onCreateView only reads those extras, and onViewCreated builds an
 * AdditionalCostDataController for the work order, registers this fragment as its observer,
 * renders the screen configuration and asks for either default values (add mode) or the chosen
 * record (edit mode). The public methods taking NotificationData react to the controller's
 * outcomes: they hide progress, clear the session's record-changed flag and apply insert or update
 * permissions. After a save, add or delete they close the activity and have the cost panel
 * refreshed.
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

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDCOSTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.AdditionalCostDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

public class AdditionalCostEditFragment extends EAMBaseFragment {
    /**
     * Tag handed to panelToRefresh after a save, add or delete, so the list panel reloads with the
     * changed costs.
     */
    private static final String ADDITIONALCOST_PANEL_FRAGMENT = AdditionalCostPanelFragment.class.getSimpleName();

    private R5EVENTS mWorkOrder;
    private R5ACTIVITIES mActivity;

    /**
     * Read from the intent in onViewCreated and again on each save; Failure checks it to decide
     * whether the controller's record is reset.
     */
    private Boolean mIsAddMode = false;

    /**
     * Record shared with the controller: copied from the controller's mRecordValue when defaults
     * or a loaded record come back, passed to addCost, or written back to the controller before
     * updateCost.
     */
    private R5ADDCOSTS mRecordValue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        View vView = inflater.inflate(R.layout.woedit, container, false);

        // The intent extras are only read here; the controller is created later in onViewCreated
        // because it needs mWorkOrder.EVT_CODE.
        mWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");

        // Controls events
        setControlEvents(vView);
        // Set label text
        setText(vView);

        return vView;
    }

    private void setControlEvents(View pView) {
        // Delete gets a click handler only in disconnected mode; in any other mode the delete
        // button has no listener.
        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {

            ImageButton vDeleteButton = (ImageButton) pView.findViewById(R.id.ibDelete);
            vDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The record-changed flag is cleared before the delete request;
                    // DeleteAdditionalCostsSuccessful or Failure handles the outcome.
                    Utility.getSession().setisRecordChanged(false);
                    ((AdditionalCostDataController) mDataController).deleteCost();
                }
            });
        }

        ImageButton vCloseButton = (ImageButton) pView.findViewById(R.id.ibClose);
        vCloseButton.setVisibility(View.VISIBLE);
        vCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        Button vSaveButton = (Button) pView.findViewById(R.id.ibSave);
        vSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent while validation fails. IS_ADD_MODE defaults to true when the
                // extra is missing, so a save with no flag is treated as an insert of the default
                // record.
                if (mDataController.validateFields()) {
                    mIsAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE", true);
                    if (mIsAddMode) {
                        ((AdditionalCostDataController) mDataController).addCost(mRecordValue);
                        // Cleared once the add request has been issued.
                        mIsAddMode = false;
                    } else {
                        ((AdditionalCostDataController) mDataController).mRecordValue = mRecordValue;
                        ((AdditionalCostDataController) mDataController).updateCost();
                    }
                }
            }
        });
    }

    private void setText(View pView) {
        //header title
        GenericUtility.setLableText(pView, R.id.tvPageTitle, "Additional Costs");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Relies on onCreateView having read R5EVENTS; if that extra is missing, mWorkOrder is
        // null and this line throws NullPointerException.
        mDataController = new AdditionalCostDataController(mWorkOrder.EVT_CODE);
        mDataController.observer = this;

        try {
            // A failed screen configuration load is only logged, and rendering continues with
            // whatever getScreenConfig returns.
            mDataController.loadScreenConfig(null);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        // Render the record fields from the screen configuration
        renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);

        try {
            // The progress indicator shown here is hidden again in the NotificationData handlers
            // below.
            Utility.currentActivity.showHideProgress(true);

            // Load defaults in add mode, otherwise the selected record
            mIsAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE", true);
            if (mIsAddMode) {
                ((AdditionalCostDataController) mDataController).getAdditionalCostDefault(mWorkOrder.EVT_CODE);
            } else {
                mRecordValue = (R5ADDCOSTS) getActivity().getIntent().getSerializableExtra("R5ADDCOSTS");
                ((AdditionalCostDataController) mDataController).getAddCostRecordFromGrid(mRecordValue);

            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        // Cleared after the load request so opening the screen does not itself count as an unsaved
        // change.
        Utility.getSession().setisRecordChanged(false);
    }

    /**
     * Add-mode handler for the loaded defaults: takes the controller's record and applies insert
     * permissions to the fields and the save button.
     */
    public void GetDefaultAdditionalCost(NotificationData pData) {
        Utility.currentActivity.showHideProgress(false);
        Utility.getSession().setisRecordChanged(false);

        mRecordValue = ((AdditionalCostDataController) mDataController).mRecordValue;
        EnforceSecurityInAddMode();
    }

    /**
     * Edit-mode handler: applies update permissions first, then in disconnected mode disables save
     * for split-child records, overriding what the permission check set. A missing isSplitChild
     * entry counts as false; for example, isSplitChild true with update allowed still leaves save
     * disabled.
     */
    public void GetAdditionalCost(NotificationData pData) {
        Utility.currentActivity.showHideProgress(false);
        Utility.getSession().setisRecordChanged(false);

        mRecordValue = ((AdditionalCostDataController) mDataController).mRecordValue;
        EnforceSecurityInUpdateMode();
        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            if (getView() != null) {
                Button vSaveButton = (Button) getView().findViewById(R.id.ibSave);
                Boolean vIsSplit = false;
                if (mRecordValue.additionalFields.get("isSplitChild") != null)
                    vIsSplit = (Boolean) mRecordValue.additionalFields.get("isSplitChild");
                if (vIsSplit)
                    vSaveButton.setEnabled(false);
                else
                    vSaveButton.setEnabled(true);
            }
        }
    }

    /**
     * Runs after a successful update: closes the dialog and has the cost panel reload.
     */
    public void SaveAdditionalCost(NotificationData pData) {
        Utility.currentActivity.showHideProgress(false);
        Utility.getSession().setisRecordChanged(false);
        getActivity().finish();
        panelToRefresh(ADDITIONALCOST_PANEL_FRAGMENT);
    }

    /**
     * Runs after a successful insert: the controller's record is reset and its fields redrawn
     * before the dialog closes and the panel reloads.
     */
    public void AddAdditionalCost(NotificationData pData) {
        Utility.currentActivity.showHideProgress(false);
        Utility.getSession().setisRecordChanged(false);
        ((AdditionalCostDataController) mDataController).resetRecord();
        mDataController.refreshRecordView();
        getActivity().finish();
        panelToRefresh(ADDITIONALCOST_PANEL_FRAGMENT);
    }


    /**
     * Yes/no prompt whose text comes from userInfo "MSG". It cannot be cancelled, so exactly one
     * branch runs: Yes calls saveSplitData, No calls checkCompletedChildWO. Progress is hidden
     * only after the dialog is shown.
     */
    public void ShowConfirmation(NotificationData pData) {
        AlertDialog.Builder vBuilder = new AlertDialog.Builder(Utility.currentActivity);
        String vTitle = GenericUtility.getString("EAM Mobile");
        // Set Dialog Title
        vBuilder.setTitle(vTitle);
        final String vMsg = (String) pData.userInfo.get("MSG");
        vBuilder.setMessage(vMsg);
        vBuilder.setCancelable(false);
        vBuilder.setPositiveButton(GenericUtility.getString("Yes"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((AdditionalCostDataController) mDataController).saveSplitData();

                    }
                });

        vBuilder.setNegativeButton(GenericUtility.getString("No"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((AdditionalCostDataController) mDataController).checkCompletedChildWO();
            }
        });

        AlertDialog vAlert = vBuilder.create();
        vAlert.show();
        Utility.currentActivity.showHideProgress(false);
    }

    /**
     * Delete succeeded: hides the delete button if the view still exists, closes the dialog and
     * reloads the panel.
     */
    public void DeleteAdditionalCostsSuccessful(NotificationData pData) {
        Utility.currentActivity.showHideProgress(false);
        Utility.getSession().setisRecordChanged(false);
        if (getView() != null) {
            ImageButton vDeleteButton = (ImageButton) getView().findViewById(R.id.ibDelete);
            vDeleteButton.setVisibility(View.GONE);
        }
        getActivity().finish();
        panelToRefresh(ADDITIONALCOST_PANEL_FRAGMENT);
    }

    /**
     * Shows the message under userInfo "fault"; in add mode the controller's record is also reset.
     */
    public void Failure(NotificationData pData) {
        Utility.currentActivity.showHideProgress(false);
        String faultMessage = (String) pData.userInfo.get("fault");
        Utility.currentActivity.showAlertBox(faultMessage);
        if (mIsAddMode)
            ((AdditionalCostDataController) mDataController).resetRecord();
    }

    /**
     * Field and save states follow canUpdate. When the work order's EVT_MULTIEQUIP is "+", save is
     * disabled and MEC-child fields are locked whatever canUpdate returned; for example, canUpdate
     * true with "+" still leaves save off. With no view, nothing is changed.
     */
    public void EnforceSecurityInUpdateMode() {
        StringBuilder vErrorMessage = new StringBuilder();
        PermissionsController vPermissionController = new ActivityPermissionController(mWorkOrder, mActivity);
        Boolean vCanUpdate = vPermissionController.canUpdate(FunctionType.ADDITIONALCOSTS, vErrorMessage);

        if (getView() != null) {
            Button vSaveButton = (Button) getView().findViewById(R.id.ibSave);
            if (!vCanUpdate) {
                //disable fields if no update permission
                ((AdditionalCostDataController) mDataController).enableFields(false);
                vSaveButton.setEnabled(false);
            } else {
                ((AdditionalCostDataController) mDataController).enableFields(true);
                vSaveButton.setEnabled(true);
            }

            if (GenericUtility.isStringEqual(mWorkOrder.EVT_MULTIEQUIP, "+")) {
                ((AdditionalCostDataController) mDataController).disableFieldsForMECChilds(true);
                vSaveButton.setEnabled(false);

            }
        }
    }

    /**
     * Unlike the update path, fields follow canInsert even when the view is gone; only the save
     * button needs the view.
     */
    private void EnforceSecurityInAddMode() {
        StringBuilder vErrorMessage = new StringBuilder();
        PermissionsController vPermissionController = new ActivityPermissionController(mWorkOrder, mActivity);
        Boolean vCanInsert = vPermissionController.canInsert(FunctionType.ADDITIONALCOSTS, vErrorMessage);
        if (!vCanInsert) {//disable fields if no add permission
            ((AdditionalCostDataController) mDataController).enableFields(false);
        } else
            ((AdditionalCostDataController) mDataController).enableFields(true);
        if (getView() != null) {
            Button vSaveButton = (Button) getView().findViewById(R.id.ibSave);
            vSaveButton.setEnabled(vCanInsert);
        }
    }
}
