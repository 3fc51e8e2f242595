/*
 * Lets the user add or edit an equipment record in a dialog activity. onCreateView reads the
 * record and the isAddMode flag from the intent and wires the delete, close and save buttons.
 * onViewCreated creates an EquipDataController with this fragment as observer and renders the
 * default equipment layout. It then asks the controller either for defaults or for the stored
 * record. The public handlers taking NotificationData rebuild the view for the type in
 * EquipDataController.objOBRType, apply update permissions, show messages, or close the screen
 * after an add, update or delete.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.activity.EquipmentViewActivity;
import com.branerix.android.eam.transit.controller.EquipDataController;
import com.branerix.android.eam.transit.controller.EquipmentPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.RecordView;

import java.util.ArrayList;
import java.util.List;

public class EquipmentEditFragment extends EAMBaseFragment {

    public R5OBJECTS mR5OBJECTS;
    private String mOBRType;
    /**
     * Replaced in onCreateView by the intent's isAddMode extra, so this TRUE default does not
     * survive; GetEquipment sets it to false once a stored record has loaded.
     */
    private Boolean mIsAddMode = Boolean.TRUE;
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        super.onCreateView(pInflater, pContainer, pSavedInstanceState);
        View vView = pInflater.inflate(R.layout.woedit, pContainer, false);
        mR5OBJECTS=(R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
        mIsAddMode = (Boolean) getActivity().getIntent().getSerializableExtra("isAddMode");
        setControlEvents(vView);
        setText(vView);
        return vView;
    }

    private void setText(View pView){
        GenericUtility.setLableText(pView, R.id.tvPageTitle,"Equipment");
    }

    private void setControlEvents(View pView) {

        // The delete button gets a listener only in disconnected mode; in other modes this
        // fragment attaches none.
        if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
            ImageButton vIBDelete = (ImageButton) pView.findViewById(R.id.ibDelete);
            vIBDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.getSession().setisRecordChanged(false);
                    ((EquipDataController) mDataController).deleteEquipment();
                }
            });
        }
        ImageButton vIBClose = (ImageButton) pView.findViewById(R.id.ibClose);
        vIBClose.setVisibility(View.VISIBLE);
        vIBClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        Button vIBSave = (Button) pView.findViewById(R.id.ibSave);
        vIBSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonPressed();
            }
        });
    }
    private void saveButtonPressed(){
        ((EquipDataController) mDataController).displayMsg=true;
        if (mDataController.validateFields()) {
            if(mIsAddMode){
                ((EquipDataController) mDataController).addEquipment();
            }else{
                ((EquipDataController) mDataController).updateEquipment();
            }
        }
    }

    @Override
    public void onViewCreated(View pView, Bundle pSavedInstanceState) {
        mDataController = new EquipDataController();
        mDataController.observer = this;
        try {
            // Renders the plain equipment layout first; once the real type is known, the
            // GetEquipment handlers clear the view and render it again for that type.
            mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeEquipment);
            renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        if (mIsAddMode) {
            // Clearing the shared static type before asking for defaults means GetEquipmentDefault
            // only re-renders after the controller has set a type; a blank type skips the rebuild.
            EquipDataController.objOBRType = null;
            ((EquipDataController) mDataController).getEquipmentDefault();
        } else {
            getEquipment();

        }

    }

    private void getEquipment() {
        // The progress indicator shown here is hidden again by GetEquipment or Failure.
        Utility.currentActivity.showHideProgress(true);
        ((EquipDataController) mDataController).getEquipment();
    }

    public void GetEquipmentDefault(NotificationData pData) {
        mOBRType = EquipDataController.objOBRType;
        // Nothing is rebuilt while the type is blank, so the first layout from onViewCreated
        // stays.
        if (!GenericUtility.isStringBlank(mOBRType)) {

            if (pData != null) {
                // A null pData keeps the record read from the intent; otherwise the controller's
                // loaded value replaces it.
                mR5OBJECTS = ((EquipDataController) mDataController).mRecordValue;
            }
            try {
                UserDefinedFields.UDFEntityType vUdfEntityType = UserDefinedFields.UDFEntityType.UDFEntityTypeEquipment;
                vUdfEntityType = getUdfEntityType(vUdfEntityType);
                mDataController.loadScreenConfig(vUdfEntityType);
                RecordView vRecView = (RecordView) getActivity().findViewById(R.id.llWORecordView);
                vRecView.observer=this;
                // Removes the earlier layout so the sections are not duplicated when they are
                // rendered for the new type.
                vRecView.removeViews(0, vRecView.getChildCount());
                R5OBJECTS vR5OBJECTS = (R5OBJECTS) mDataController.getRecordData();
                List<UISection> vRecordViewUISections = mDataController.getScreenConfig();
                renderRecordView(vRecordViewUISections, vRecView);

                // Forces upper-case entry for the equipment code; this lookup expects a field
                // tagged OBJ_CODE in the new layout.
                EditText vEquipmentCodeEditText = (EditText) getView().findViewWithTag("OBJ_CODE").findViewById(R.id.etTxt);
                vEquipmentCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

                EquipDataController vEquipDataController = (EquipDataController) mDataController;

                // When codes are not numbered automatically, the user has to type one, so the code
                // field is marked required.
                if (!vEquipDataController.isAutoNumber()) {
                    vEquipDataController.setFieldRequired("OBJ_CODE", Boolean.TRUE);
                }
                // The custom fields come from the controller's record, not from mR5OBJECTS.
                mRecordView.renderCustomFields(vR5OBJECTS.OBJ_CUSTOMFIELDS);
                vEquipDataController.ShowHideFields();
                vEquipDataController.refreshRecordView();

                setHierarchyFieldLabels(mOBRType);

            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }

    }

    public void GetEquipment(NotificationData pData) {
        // Loading a stored record resets the changed flag and switches the fragment to edit mode,
        // so a later save calls updateEquipment.
        Utility.getSession().isRecordChanged = false;
        mIsAddMode = false;
        if (pData != null) {
            mR5OBJECTS = ((EquipDataController) mDataController).mRecordValue;
        }
        mOBRType = EquipDataController.objOBRType;
        if (!GenericUtility.isStringBlank(mOBRType)) {
            try {
                UserDefinedFields.UDFEntityType vUdfEntityType = UserDefinedFields.UDFEntityType.UDFEntityTypeEquipment;
                vUdfEntityType = getUdfEntityType(vUdfEntityType);
                mDataController.loadScreenConfig(vUdfEntityType);
                RecordView vRecView = (RecordView) getActivity().findViewById(R.id.llWORecordView);
                vRecView.observer=this;
                vRecView.removeViews(0, vRecView.getChildCount());
                R5OBJECTS vR5OBJECTS = (R5OBJECTS) mDataController.getRecordData();
                List<UISection> vRecordViewUISections = mDataController.getScreenConfig();
                renderRecordView(vRecordViewUISections, vRecView);
                mRecordView.renderCustomFields(vR5OBJECTS.OBJ_CUSTOMFIELDS);
                ((EquipDataController) mDataController).ShowHideFields();

                setHierarchyFieldLabels(mOBRType);

            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        // Permissions are applied only while the view exists, because enforceSecurityInUpdateMode
        // looks up the save button inside it.
        if (getView() != null) {
            enforceSecurityInUpdateMode();
        }
        // Hides the progress started by getEquipment even when the type was blank or rendering
        // failed.
        Utility.currentActivity.showHideProgress(false);
    }

    private void setHierarchyFieldLabels(String pEquipmentType) {
        TextView vAssetTextView = (TextView) getView().findViewWithTag("OBJ_PARENT_label");
        TextView vPositionTextView = (TextView) getView().findViewWithTag("OBJ_POSITION_label");
        TextView vLocationTextView = (TextView) getView().findViewWithTag("OBJ_LOCATION_label");

        // For a position, the parent field is labelled Asset and the position field Parent
        // Position; for a location, only the location label changes; other types keep the labels
        // from the layout.
        if (GenericUtility.isStringEqual("P", pEquipmentType)) {
            assert vAssetTextView != null;
            vAssetTextView.setText(GenericUtility.getString("Asset"));
            assert vPositionTextView != null;
            vPositionTextView.setText(GenericUtility.getString("Parent Position"));
        } else if (GenericUtility.isStringEqual("L", pEquipmentType)) {
            assert vLocationTextView != null;
            vLocationTextView.setText(GenericUtility.getString("Parent Location"));
        }
    }

    private UserDefinedFields.UDFEntityType getUdfEntityType(UserDefinedFields.UDFEntityType pUdfEntityType) {
        // Maps the one-letter type to a UDF entity type, so "L" gives UDFEntityTypeLocation; an
        // unknown code returns the argument unchanged, and both callers check that mOBRType is not
        // blank first.
        switch (mOBRType) {
            case "A":
                pUdfEntityType = UserDefinedFields.UDFEntityType.UDFEntityTypeEquipment;
                break;

            case "P":
                pUdfEntityType = UserDefinedFields.UDFEntityType.UDFEntityTypePosition;
                break;

            case "S":
                pUdfEntityType = UserDefinedFields.UDFEntityType.UDFEntityTypeSystem;
                break;

            case "L":
                pUdfEntityType = UserDefinedFields.UDFEntityType.UDFEntityTypeLocation;
                break;

            default:
                break;
        }
        return pUdfEntityType;
    }

    /**
     * Asks for confirmation before a class change replaces the class-specific custom fields;
     * setCancelable(false) means the dialog closes only through Yes or No.
     */
    public void showCustomFieldConfirmationMessage(final NotificationData pData) {
        android.app.AlertDialog.Builder vBuilder = new android.app.AlertDialog.Builder(Utility.currentActivity);
        vBuilder.setTitle(GenericUtility.getString("EAM Mobile"));
        vBuilder.setMessage(GenericUtility.getString("Modifying or clearing the class will delete class specific custom fields. Continue?"));
        vBuilder.setCancelable(false);
        vBuilder.setPositiveButton(GenericUtility.getString("Yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    EquipDataController vEquipDataController = (EquipDataController) mDataController;
                    R5OBJECTS vR5OBJECTS = (R5OBJECTS) vEquipDataController.getRecordData();
                    // Yes installs the new custom field list carried in the notification under
                    // NEW_CUSTOMFIELDS and renders it again.
                    ArrayList<CustomField> vCustomFields = (ArrayList) pData.userInfo.get("NEW_CUSTOMFIELDS");
                    vR5OBJECTS.OBJ_CUSTOMFIELDS = vCustomFields;
                    mRecordView.renderCustomFields(vR5OBJECTS.OBJ_CUSTOMFIELDS);
                } catch (Exception e) {
                }
            }
        });

        vBuilder.setNegativeButton(GenericUtility.getString("No"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EquipDataController vEquipDataController = (EquipDataController) mDataController;
                R5OBJECTS vR5OBJECTS = (R5OBJECTS) vEquipDataController.getRecordData();
                // No restores the class saved under OLDCLASS and refreshes the record view, and
                // only after that removes the saved value.
                vR5OBJECTS.OBJ_CLASS = (String) vR5OBJECTS.additionalFields.get("OLDCLASS");
                dialog.dismiss();
                refreshRecordView(pData);
                vR5OBJECTS.additionalFields.remove("OLDCLASS");
            }
        });

        android.app.AlertDialog alert = vBuilder.create();
        alert.show();
    }

    /**
     * After an update, the dialog closes and the header, detail and structure panel names are
     * passed to panelToRefresh together with the controller's record.
     */
    public void SyncEquipment(NotificationData pData) {
        Utility.getSession().setisRecordChanged(false);
        Utility.currentActivity.showHideProgress(false);
        getActivity().finish();
        panelToRefresh(getRefreshPanels(),mDataController.getRecordData());
    }

    /**
     * After a successful add, this sets the global edit and menu flags and leaves add mode. It
     * then closes the dialog and opens the equipment view for the new record, passing its
     * OBJ_CODE, OBJ_ORG, OBJ_DESC and OBJ_OBRTYPE.
     */
    public void AddEquipment(NotificationData pData) {
        Utility.getSession().setisRecordChanged(false);
        Utility.currentActivity.showHideProgress(false);
        Flags.EQUIP_EDIT = Boolean.TRUE;
        Flags.EQUIP_ENAB_MENU = Boolean.TRUE;
        Flags.isAddMode = Boolean.FALSE;
        getActivity().finish();
        R5OBJECTS vEquip = (R5OBJECTS) mDataController.getRecordData();
        Intent vIntent = new Intent(getActivity(), EquipmentViewActivity.class);
        vIntent.putExtra("SCREEN_NAME", FunctionType.EQUIPMENT);
        vIntent.putExtra("OBJ_CODE", vEquip.OBJ_CODE);
        vIntent.putExtra("OBJ_ORG", vEquip.OBJ_ORG);
        vIntent.putExtra("OBJ_DESC", vEquip.OBJ_DESC);
        vIntent.putExtra("OBJ_OBRTYPE", vEquip.OBJ_OBRTYPE);
        startActivity(vIntent);
    }

    public void DeleteEquipment(NotificationData pData) {
        // After a delete, this clears the changed flag, hides progress and leaves add mode, then
        // goes back through the dialog activity before finishing it.
        Utility.getSession().setisRecordChanged(false);
        Utility.currentActivity.showHideProgress(false);
        Flags.isAddMode = Boolean.FALSE;
        ((EAMBaseDialogActivity) getActivity()).onBackPressed(-1);
        getActivity().finish();
    }

    private void enforceSecurityInUpdateMode(){
        StringBuilder vErrorMsg = new StringBuilder();
        // Permissions are checked against the record from the intent, not against the one the
        // controller loaded.
        R5OBJECTS vEquipObject = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
        PermissionsController vPermissionController = new EquipmentPermissionController(vEquipObject);
        Boolean vCanUpdate = vPermissionController.canUpdate(FunctionType.EQUIPMENT,vErrorMsg );
        if(!vCanUpdate){
            ((EquipDataController)mDataController).enableFields(true);
        }else{
            ((EquipDataController)mDataController).enableFields(false);
        }
        // The save button is enabled exactly when canUpdate reports that an update is allowed.
        Button vIBSave=(Button) getView().findViewById(R.id.ibSave);
        vIBSave.setEnabled(vCanUpdate);
    }

    @Override
    public void ShowMsg(NotificationData pData) {
        // Shows the text the controller placed under MSG in an alert box.
        String msg = (String) pData.userInfo.get("MSG");
        Utility.currentActivity.showAlertBox(msg);
    }

    public void Failure(NotificationData pData) {
        // Stops any running progress and shows the text stored under "fault".
        Utility.currentActivity.showHideProgress(false);
        String vFaultMessage = (String) pData.userInfo.get("fault");
        Utility.currentActivity.showAlertBox(vFaultMessage);
    }
    @NonNull
    private ArrayList<String> getRefreshPanels() {
        // Panels are named by their simple class name, which is the form panelToRefresh receives
        // in SyncEquipment.
        ArrayList<String> vRefreshPanels = new ArrayList<>(3);
        vRefreshPanels.add(EquipmentHeaderPanelFragment.class.getSimpleName());
        vRefreshPanels.add(EquipmentDetailPanelFragment.class.getSimpleName());
        vRefreshPanels.add(EquipmentStructurePanelFragment.class.getSimpleName());
        return vRefreshPanels;
    }


}
