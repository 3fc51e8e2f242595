/*
 * Shows a screen for creating a new work request and saves it through a work-order data
 * controller, asking for an electronic signature first when the controller says the status change
 * needs one. onCreateView inflates the layout, wires the close and save buttons and sets the
 * title. onViewCreated then builds the controller, renders the record view and requests a default
 * record. A save either adds the record directly or opens the signature dialog, whose OK callback
 * fills the signature fields and runs the save again. When a work-order number is reported back,
 * this screen closes and opens the work order view for that number.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.WorkOrderViewActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.WODataController;

import java.util.HashMap;

public class WorkRequestViewFragment extends EAMBaseFragment implements ESignatureDialogFragment.OkPressedHandler {
    /**
     * isESignature is true only while a save is waiting on the signature dialog. isESignatureDone
     * is set by eSigOkPressed when the required signature fields are filled, which lets the next
     * save skip the signature check. startWOActivity resets it.
     */
    protected Boolean isESignature = false, isESignatureDone = false;
    ImageButton ibClose;
    Button ibSave;

    public WorkRequestViewFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.woedit, container, false);
        setControlEvents(view);
        setText(view);
        return view;
    }

    public void onViewCreated(View view, Bundle savedstate) {
        // The fragment is made the controller's observer before anything loads, so it is already
        // in place when loading starts.
        mDataController = new WODataController(Constants.CFS_CODE_WORKREQUEST, true);
        mDataController.observer = this;
        // If loading or rendering the screen config fails, the error is only logged and the
        // default work order is still requested.
        try {
            mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder);
            renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
        } catch (Exception e1) {
            Logger.printStackTrace(e1);
        }
        getWorkOrderDef();
    }

    /**
     * Clearing WO_EDIT makes saveButtonPressed treat the record as new and compare its status
     * against "-".
     */
    private void getWorkOrderDef() {
        Flags.WO_EDIT = false;
        ((WODataController) mDataController).getWorkOrderDefault();
    }

    /**
     * Renders the custom fields of the controller's current R5EVENTS record and passes false (the
     * negation of canInsert) to enableDisableCustomFields. It then refreshes the view with the
     * notification data. Any exception is logged and the view is left as it was.
     */
    public void GetDefWorkOrder(NotificationData Data) {
        try {

            mRecordView.renderCustomFields(((R5EVENTS) mDataController.getRecordData()).EVT_CUSTOMFIELDS);
            Boolean canInsert = true;
            mDataController.enableDisableCustomFields(!canInsert);
            refreshRecordView(Data);
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
    }

    public void setControlEvents(View view) {
        ibClose = (ImageButton) view.findViewById(R.id.ibClose);
        ibClose.setVisibility(View.VISIBLE);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the host activity without saving anything.
                getActivity().finish();
            }
        });
        ibSave = (Button) view.findViewById(R.id.ibSave);
        ibSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonPressed();
            }
        });
    }

    private void setText(View view) {
        GenericUtility.setLableText(view, R.id.tvPageTitle, "Work Request");
    }

    // Called when OK is pressed on the e-signature dialog; stores the signature data and retries the save
    @Override
    public void eSigOkPressed(HashMap<String, Object> eSigData) {
        ((WODataController) mDataController).mRecordValue.EVT_ESUSER = eSigData.get("etUser").toString();
        ((WODataController) mDataController).mRecordValue.EVT_ESPASSWORD = eSigData.get("etPassword").toString();
        ((WODataController) mDataController).mRecordValue.EVT_ESTYPE = eSigData.get("etSigType").toString();
        ((WODataController) mDataController).mRecordValue.EVT_EXTERNALDATE = GenericUtility.currentOrgDate();
        // Every key read here must be present in the map, because toString on a missing entry
        // throws. With certificates enabled, the signature counts as done only if certificate
        // number, certificate type and signature type are all non-blank. User and password are not
        // checked in this branch.
        if (eSigData.get("isEnableCert").toString().equals("true")) {
            ((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM = eSigData.get("etCerNum").toString();
            ((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE = eSigData.get("etCertType").toString();
            if (GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM) ||
                    GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE) ||
                    GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESTYPE))
                isESignatureDone = false;
            else
                isESignatureDone = true;
        } else {
            ((WODataController) mDataController).mRecordValue.EVT_ESCERTNUM = null;
            ((WODataController) mDataController).mRecordValue.EVT_ESCERTTYPE = null;
            // Without certificates, the certificate fields are cleared and user, password and
            // signature type must all be non-blank.
            if (GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESUSER) ||
                    GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESPASSWORD) ||
                    GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESTYPE))
                isESignatureDone = false;
            else
                isESignatureDone = true;
        }
        // With isESignatureDone true, the rerun skips the status check and adds the work order. If
        // it is still false, the check runs again and the dialog reopens whenever a signature is
        // required.
        saveButtonPressed();
    }

    /**
     * Does nothing unless validateFields passes. When the status differs from its original and no
     * signature is done yet, the controller is asked whether one is required. If so, the dialog is
     * shown and this call ends without saving.
     */
    private void saveButtonPressed() {
        ((WODataController) mDataController).displayMsg = true;
        if (mDataController.validateFields()) {
            ((WODataController) mDataController).mRecordValue.isCloseWorkOrder = false;
            String sOrigStatusCode;
            // For a new request the original status is "-". So a new record with EVT_STATUS "R"
            // differs from it and goes through checkESignatureRequired.
            if (Flags.WO_EDIT) {
                sOrigStatusCode = ((WODataController) mDataController).prevStatusCode;
            } else {
                sOrigStatusCode = "-";
            }
            String currentStatusCode = ((WODataController) mDataController).mRecordValue.EVT_STATUS;
            String currentObject = ((WODataController) mDataController).mRecordValue.EVT_OBJECT;
            // EVT_STATUS must be non-null here, or equals throws.
            if (!currentStatusCode.equals(sOrigStatusCode) && !isESignatureDone) {
                if (((WODataController) mDataController).checkESignatureRequired("EVNT", sOrigStatusCode, currentStatusCode, currentObject)) {
                    isESignature = true;
                    String faamodValue = ((WODataController) mDataController).getFAAMODInstallValue();
                    final FragmentManager fm = getFragmentManager();
                    final ESignatureDialogFragment esigFragment = new ESignatureDialogFragment(this);
                    // The dialog is shown and the method returns without saving, so the save
                    // continues only through eSigOkPressed.
                    esigFragment.show(fm, "");
                    if (faamodValue.equals("ON"))
                        esigFragment.isEnableCert = true;
                    else
                        esigFragment.isEnableCert = false;
                } else
                    isESignature = false;
            } else
                isESignature = false;
            if (!isESignature) {
                // Fields are validated a second time right before addWorkOrder is called.
                if (mDataController.validateFields())
                    ((WODataController) mDataController).addWorkOrder();
            }
        }
    }

    public void AddWorkOrder(NotificationData Data) {
        // Reads the number of the newly added work order from the JOBNUM entry of the
        // notification's userInfo.
        final String woNum = (String) Data.userInfo.get("JOBNUM");
        startWOActivity(woNum);
    }

    public void AddComment(NotificationData Data) {
        // After a comment, the view is reopened for the current record's EVT_CODE.
        final String woNum = ((R5EVENTS) ((WODataController) mDataController).getRecordData()).EVT_CODE;
        startWOActivity(woNum);
    }

    /**
     * Resets the signature state, marks the session record as unchanged and sets WO_EDIT. It then
     * marks the controller saved, finishes this activity and opens the work order view for
     * WONumber.
     */
    private void startWOActivity(String WONumber) {
        isESignatureDone = false;
        Utility.getSession().setisRecordChanged(false);
        // With WO_EDIT true, later saves compare the status against the controller's
        // prevStatusCode instead of "-".
        Flags.WO_EDIT = true;
        ((WODataController) mDataController).isSaved = true;
        getActivity().finish();
        Intent i = new Intent(getActivity(), WorkOrderViewActivity.class);
        i.putExtra("EVT_CODE", WONumber);
        i.putExtra("SCREEN_NAME", FunctionType.WORKORDER);
        // CLEAR_TOP removes activities above an existing WorkOrderViewActivity instead of stacking
        // another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
