/*
 * Shows the screen for adding or editing one work order and passes the user's actions to a
 * WODataController, which is given this fragment as its observer. onViewCreated loads the screen
 * configuration, then either fetches the existing record (when Flags.WO_EDIT is set) or asks for
 * default values seeded with equipment taken from the intent. The public methods that take
 * NotificationData render the controller's record or act on its results, and some show follow-up
 * dialogs. Saving goes through saveButtonPressed, which may first open an e-signature dialog;
 * eSigOkPressed fills in the signature and runs the save again. The controller's record, the
 * global Flags and mIsESignatureDone are the state these steps share.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.R5STRUCTURES;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.activity.WorkOrderViewActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WODataController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;

import java.util.ArrayList;
import java.util.HashMap;

//
// WorkOrderEditViewFragment is a fragment that implements
// functionality for show the edit screen of a work order
//
public class WorkOrderEditViewFragment extends EAMBaseFragment implements ESignatureDialogFragment.OkPressedHandler {

    /**
     * Work order passed in the intent under "R5EVENTS". Only its EVT_CODE is used, to fetch the
     * record on the edit path.
     */
    private R5EVENTS   mWo;
    /**
     * Set by eSigOkPressed when the required signature fields are non-blank, so the next save
     * skips the signature check. SyncWorkOrder and Failure reset it, so a later save asks for a
     * signature again.
     */
    private Boolean    mIsESignatureDone = false;
    /**
     * Read from the intent only on the add path. AddWorkOrder uses it to choose between opening
     * the new work order and notifying the list.
     */
    private Boolean    mIsEquipmentWorkOrder = false;

    /**
     * In add mode the "R5EVENTS" extra may be absent, which leaves mWo null. It is dereferenced
     * only in getWorkOrder, on the edit path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View vReturnValue  = inflater.inflate(R.layout.woedit, container, false);
        mWo                = (R5EVENTS)getActivity().getIntent().getSerializableExtra("R5EVENTS");
        setControlEvents(vReturnValue);

        setText(vReturnValue);

        return vReturnValue;
    }

    private void setText(View pView){
        GenericUtility.setLableText(pView,R.id.tvPageTitle,"Work Order");
    }

    //set events for the buttons on the screen
    private void setControlEvents(View pView) {
        ImageButton vIbClose = (ImageButton)pView.findViewById(R.id.ibClose);
        vIbClose.setVisibility(View.VISIBLE);
        // Closes the hosting activity without saving pending edits.
        vIbClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getActivity().finish();
            }
        });


        Button vIbSave = (Button)pView.findViewById(R.id.ibSave);
        vIbSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                saveButtonPressed();
            }
        });
    }


    /**
     * The screen configuration is loaded and the record view is rendered before any data is
     * requested, so the record the controller returns has fields to be drawn into. A failure there
     * is only logged, and the fetch below still runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mDataController     = new WODataController();
        mDataController.observer = this;
        try {
            mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder);
            renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
        }
        catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        if(Flags.WO_EDIT) {
            getWorkOrder();
        }
        else {
            // Both global flags stay false while adding. AddWorkOrder sets WO_EDIT back to true
            // after a successful add.
            Flags.WO_EDIT        =  false;
            Flags.WO_ENAB_MENU   =  false;
            R5OBJECTS vR5objects =  (R5OBJECTS)getActivity().getIntent().getSerializableExtra("R5OBJECTS");
            mIsEquipmentWorkOrder =  getActivity().getIntent().getBooleanExtra("isEquipmentWorkOrder", Boolean.FALSE);

            R5STRUCTURES vR5structures   = (R5STRUCTURES)getActivity().getIntent().getSerializableExtra("R5STRUCTURES");

            ((WODataController)mDataController).isEquipmentWorkOrder=mIsEquipmentWorkOrder;

            // The equipment is written into static controller fields. R5OBJECTS wins when both
            // extras are present. When neither is present, those static fields keep whatever
            // values they already held.
            if(vR5objects != null){
                    WODataController.obj_code=vR5objects.OBJ_CODE;
                    WODataController.obj_desc=vR5objects.OBJ_DESC;
                    WODataController.obj_org=vR5objects.OBJ_ORG;
            }
            else if(vR5structures != null){
                    WODataController.obj_code=vR5structures.equipment;
                    WODataController.obj_desc=vR5structures.description;
                    WODataController.obj_org=vR5structures.organization;
            }

            getWorkOrderDef();
        }
    }



    /**
     * Runs only when the controller's field validation passes. The original status is
     * prevStatusCode when editing and "-" when adding, so a new work order with any real status,
     * such as "R", counts as a status change and is checked for an e-signature requirement. When a
     * signature is required, the dialog is shown and nothing is saved here; eSigOkPressed calls
     * this method again with mIsESignatureDone set, which skips the check and saves.
     */
    private void saveButtonPressed(){
        if (mDataController.validateFields()) {
            ((WODataController)mDataController).mRecordValue.isCloseWorkOrder = false;
            String vOrigStatusCode;

            if (Flags.WO_EDIT) {
                vOrigStatusCode = ((WODataController) mDataController).prevStatusCode;
            }else{
                vOrigStatusCode = "-";
            }

            String vCurrentStatusCode = ((WODataController) mDataController).mRecordValue.EVT_STATUS;
            String vCurrentObject = ((WODataController) mDataController).mRecordValue.EVT_OBJECT;

            Boolean vIsESignature = false;

            if(!vCurrentStatusCode.equals(vOrigStatusCode) && !mIsESignatureDone )
            {
                if(((WODataController)mDataController).checkESignatureRequired("EVNT", vOrigStatusCode, vCurrentStatusCode, vCurrentObject))
                {
                    vIsESignature = true;
                    String vFaamodValue    = ((WODataController)mDataController).getFAAMODInstallValue();
                    FragmentManager vFm = getFragmentManager();
                    ESignatureDialogFragment vEsigFragment = new ESignatureDialogFragment(this);
                    vEsigFragment.show(vFm, "");
                    // True only when the FAAMOD install value is "ON". eSigOkPressed later reads
                    // an "isEnableCert" entry from the dialog's data to decide which fields must
                    // be filled.
                    vEsigFragment.isEnableCert = GenericUtility.isStringEqual("ON",vFaamodValue);
                }
            }

            // Skipped while the signature dialog is pending, so the record is sent at most once
            // per press.
            if(!vIsESignature){
                if(Flags.WO_EDIT) {
                    ((WODataController) mDataController).updateWorkOrder();
                }
                else{
                    ((WODataController)mDataController).addWorkOrder();
                }
            }
        }
    }

    private void getWorkOrder(){
        String woNum  = mWo.EVT_CODE;
        ((WODataController)mDataController).getWorkOrder(woNum);

    }

    private void getWorkOrderDef(){
        ((WODataController)mDataController).getWorkOrderDefault();
    }

    /**
     * Chooses the WORKREQUEST function type when EVT_RSTATUS is "Q", and WORKORDER otherwise. Any
     * explanation from the permission controller is appended to pErrorMsg for the caller to show.
     */
    private Boolean canUpdate(R5EVENTS pR5EVENTS, StringBuilder pErrorMsg){
        PermissionsController vPermissionController = new WorkOrderPermissionController(pR5EVENTS);

        Boolean vCanUpdate = vPermissionController.canUpdate(
                GenericUtility.isStringEqual("Q", pR5EVENTS.EVT_RSTATUS) ?
                        FunctionType.WORKREQUEST : FunctionType.WORKORDER, pErrorMsg);

        return vCanUpdate;
    }

    /**
     * Renders the custom fields of the default record, then refreshes the view. It also runs after
     * the user accepts new class fields in showCustomFieldConfirmationMessage. The equipment test
     * re-reads the intent extra instead of using mIsEquipmentWorkOrder, which AddWorkOrder may
     * already have cleared.
     */
    public void GetDefWorkOrder(NotificationData pData) {
        try {
            mRecordView.renderCustomFields(((R5EVENTS)mDataController.getRecordData()).EVT_CUSTOMFIELDS);
            if(getActivity().getIntent().getBooleanExtra("isEquipmentWorkOrder", Boolean.FALSE)){
                ((WODataController)mDataController).enableFields(false);
            }
            refreshRecordView(pData);
        } catch (Exception e) {

            Logger.printStackTrace(e);
        }
    }

    public void GetWarranty(NotificationData pData){

        // An alert appears only when the "Warning" entry is non-blank; a missing entry shows
        // nothing.
        String vErrorMessage = (String) (pData.userInfo.get("Warning"));

        if (!GenericUtility.isStringBlank(vErrorMessage)) {
            Utility.currentActivity.showAlertBox(vErrorMessage);

        }

    }

    /**
     * Renders a fetched record and applies permissions to it. enableFields receives the inverse of
     * the update permission, and the save button is enabled exactly when an update is allowed. The
     * permission message is collected first but shown only after the view is refreshed.
     */
    public void GetWorkOrder(NotificationData pData){

        R5EVENTS vR5EVENTS = (R5EVENTS)mDataController.getRecordData();

        try{

            mRecordView.renderCustomFields(vR5EVENTS.EVT_CUSTOMFIELDS);

            StringBuilder vErrorMessage = new StringBuilder();

            Boolean vCanUpdate = canUpdate(vR5EVENTS, vErrorMessage);

            ((WODataController)mDataController).enableFields(!vCanUpdate);
            Button vSaveButton = (Button)getView().findViewById(R.id.ibSave);
            vSaveButton.setEnabled(vCanUpdate);

            // delete is only offered for records added locally in disconnected mode
            ImageButton vIbDelete = (ImageButton)getView().findViewById(R.id.ibDelete);
            // Visible only when disconnected and the record's DMLType is "A". The listener is
            // attached either way, but a hidden button cannot be pressed.
            vIbDelete.setVisibility(Flags.CONNECTIONMODE ==ConnectionMode.DisconnectedMode &&
                    GenericUtility.isStringEqual("A", ((WODataController)mDataController).mRecordValue.DMLType) ? View.VISIBLE : View.GONE);
            vIbDelete.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ((WODataController) mDataController).deleteWorkOrder();
                }
            });

            refreshRecordView(pData);

            String vError = vErrorMessage.toString();
            if(!GenericUtility.isStringBlank(vError)){
                Utility.currentActivity.showAlertBox(vError);
            }


        }
        catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    /**
     * The activity is finished before the panels are refreshed. The four panel names and the saved
     * record are passed to panelToRefresh.
     */
    public void SyncWorkOrder(NotificationData pData){
        mIsESignatureDone = false;
        getActivity().finish();
        ArrayList<String> vRefreshPanels = getRefreshPanels();

        panelToRefresh(vRefreshPanels, mDataController.getRecordData());
    }

    @NonNull
    private ArrayList<String> getRefreshPanels() {
        // Capacity 4 matches the four panels added below.
        ArrayList<String> vRefreshPanels = new ArrayList<String>(4);

        vRefreshPanels.add(WOHeaderPanelFragment.class.getSimpleName());
        vRefreshPanels.add(WOClosePanelFragment.class.getSimpleName());
        vRefreshPanels.add(WODetailPanelFragment.class.getSimpleName());
        vRefreshPanels.add(ActivityListPanelViewFragment.class.getSimpleName());
        return vRefreshPanels;
    }

    /**
     * Handles a successful add. For an equipment work order, it opens WorkOrderViewActivity with
     * the new "JOBNUM" as EVT_CODE. Otherwise it sends the added record to the activity with
     * AddWOinList. In both cases the screen returns to edit mode, the record-changed flag is
     * cleared, and the activity finishes.
     */
    public void AddWorkOrder(NotificationData pData){
        Variables.REC_POS_WO_EQUIP=1;
        if(mIsEquipmentWorkOrder){
            mIsEquipmentWorkOrder = false;

            String vWoNum = (String) pData.userInfo.get("JOBNUM");

            Intent vIntent = new Intent(getActivity(), WorkOrderViewActivity.class);
            vIntent.putExtra("EVT_CODE", vWoNum);
            startActivity(vIntent);
        }else{
            HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
            vUserInfo.put("recordData", ((WODataController)mDataController).getRecordData());

            EAMBaseActivityNotify(vUserInfo, WorkOrderEditViewFragment.NotificationType.AddWOinList);

        }

        Flags.WO_EDIT = true;
        SessionData.getInstance().setisRecordChanged(false);

        getActivity().finish();
    }

    public void DeleteWorkOrder(NotificationData pData){
        // Requires the host activity to be an EAMBaseDialogActivity, otherwise the cast throws. It
        // goes back with the code -1.
        EAMBaseDialogActivity activity = (EAMBaseDialogActivity) getActivity();
        activity.onBackPressed(-1);
    }
    public void Failure(NotificationData pData) {
        // Cleared so that a save retried after a failure asks for the signature again.
        mIsESignatureDone=false;
        String vFaultMessage = (String) pData.userInfo.get("fault");
        Utility.currentActivity.showAlertBox(vFaultMessage);

    }


    /**
     * Its one value tags the notification AddWorkOrder sends when a work order is added to the
     * list.
     */
    public enum NotificationType {
        AddWOinList,
    }

    /**
     * Copies the signer, password, signature type and current organization date into the record.
     * The map must hold every key read here, since toString is called on each value. With
     * certificates enabled, the signature counts as done only when the certificate number,
     * certificate type and signature type are all non-blank. Otherwise the certificate fields are
     * nulled, and user, password and type must all be non-blank. The save then reruns; if the
     * signature is still incomplete, the dialog appears again.
     */
    @Override
    public void eSigOkPressed(HashMap<String, Object> pESigData) {
        ((WODataController)mDataController).mRecordValue.EVT_ESUSER = pESigData.get("etUser").toString();
        ((WODataController)mDataController).mRecordValue.EVT_ESPASSWORD = pESigData.get("etPassword").toString();
        ((WODataController)mDataController).mRecordValue.EVT_ESTYPE = pESigData.get("etSigType").toString();
        ((WODataController)mDataController).mRecordValue.EVT_EXTERNALDATE = GenericUtility.currentOrgDate();

        if (GenericUtility.isStringEqual("true",pESigData.get("isEnableCert").toString())) {
            ((WODataController)mDataController).mRecordValue.EVT_ESCERTNUM = pESigData.get("etCerNum").toString();
            ((WODataController)mDataController).mRecordValue.EVT_ESCERTTYPE = pESigData.get("etCertType").toString();
            mIsESignatureDone = !GenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESCERTNUM) &&  !GenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESCERTTYPE) && !GenericUtility.isStringBlank(((WODataController)mDataController).mRecordValue.EVT_ESTYPE);
        }
        else {
            ((WODataController)mDataController).mRecordValue.EVT_ESCERTNUM = null;
            ((WODataController)mDataController).mRecordValue.EVT_ESCERTTYPE = null;
            mIsESignatureDone = !GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESUSER) && !GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESPASSWORD) && !GenericUtility.isStringBlank(((WODataController) mDataController).mRecordValue.EVT_ESTYPE);
        }


            saveButtonPressed();
    }

    public void showCustomFieldConfirmationMessage(final NotificationData pData){

        // The dialog cannot be cancelled, so the user must choose Yes or No.
        AlertDialog.Builder vBuilder = new AlertDialog.Builder(Utility.currentActivity);

        vBuilder.setTitle(GenericUtility.getString("EAM Mobile"));

        vBuilder.setMessage(GenericUtility.getString("Modifying or clearing the class will delete class specific custom fields. Continue?"));

        vBuilder.setCancelable(false);

        // Accepting the change replaces the record's custom fields with "NEW_CUSTOMFIELDS" and
        // re-renders them through GetDefWorkOrder.
        vBuilder.setPositiveButton(GenericUtility.getString("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                WODataController vWODataController = (WODataController) mDataController;

                R5EVENTS vR5EVENTS = (R5EVENTS) vWODataController.getRecordData();
                vR5EVENTS.EVT_CUSTOMFIELDS = (ArrayList) pData.userInfo.get("NEW_CUSTOMFIELDS");

                GetDefWorkOrder(pData);
            }
        });
        vBuilder.setNegativeButton(GenericUtility.getString("No"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WODataController vWODataController = (WODataController) mDataController;

                R5EVENTS vR5EVENTS = (R5EVENTS) vWODataController.getRecordData();
                // Declining restores the class saved under "OLDCLASS". The key is removed only
                // after the refresh, so the view is redrawn with the restored class.
                vR5EVENTS.EVT_CLASS = (String)vR5EVENTS.additionalFields.get("OLDCLASS");
                dialog.dismiss();
                refreshRecordView(pData);
                vR5EVENTS.additionalFields.remove("OLDCLASS");
            }
        });
        AlertDialog vAlert = vBuilder.create();

        vAlert.show();
    }

    /**
     * Asks whether the equipment replacement should also apply to the equipment page. Yes and No
     * both set mbSkpeqpMEC and send the update, with EVT_REPLACE_MEC set to "true" or "false".
     * Cancel only dismisses, so nothing is saved.
     */
    public void showConfirmationMSG(NotificationData pData){

        AlertDialog.Builder vBuilder = new AlertDialog.Builder(Utility.currentActivity);


        String vTitle = GenericUtility.getString("EAM Mobile");
        vBuilder.setTitle(vTitle);


        String vMsg = GenericUtility.getString("The previous Equipment exists on the Equipment page for the selected work order. Do you want to replace the Equipment on this page as well?");
        vBuilder.setMessage(vMsg);

        vBuilder.setCancelable(false);

        vBuilder.setPositiveButton(GenericUtility.getString("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ((WODataController) mDataController).mbSkpeqpMEC = true;
                ((R5EVENTS)((WODataController) mDataController).getRecordData()).EVT_REPLACE_MEC = String.valueOf(true);
                ((WODataController)mDataController).updateWorkOrder();

            }
        });


        vBuilder.setNegativeButton(GenericUtility.getString("No"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((WODataController) mDataController).mbSkpeqpMEC = true;
                ((R5EVENTS)((WODataController) mDataController).getRecordData()).EVT_REPLACE_MEC = String.valueOf(false);
                ((WODataController)mDataController).updateWorkOrder();
            }
        });


        vBuilder.setNeutralButton(GenericUtility.getString("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog vAlert = vBuilder.create();

        vAlert.show();

    }



    /**
     * Shows the "fault" text as a yes-or-no question. Yes marks EVT_CONFIRMCHECKLIST as
     * "confirmed" and reruns the whole save, validation included. No cancels the dialog and leaves
     * the record unsaved.
     */
    public void CheckConfirm(NotificationData pData) {

        String vFaultMessage = (String) pData.userInfo.get("fault");

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

        builder1.setTitle(GenericUtility.getString("EAM Mobile"));

        builder1.setMessage(vFaultMessage);
        builder1.setCancelable(false);
        builder1.setPositiveButton(GenericUtility.getString("Yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ((R5EVENTS)mDataController.getRecordData()).EVT_CONFIRMCHECKLIST = "confirmed";

                        dialog.dismiss();

                        saveButtonPressed();

                    }
                });

        builder1.setNegativeButton( GenericUtility.getString("No"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });


        AlertDialog alert11 = builder1.create();

        alert11.show();
    }

}
