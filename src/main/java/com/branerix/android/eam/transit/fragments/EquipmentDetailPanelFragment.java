/*
 * Shows the equipment detail panel for the R5OBJECTS record passed in the activity intent, and
 * adds the record's user-defined custom fields to it. On create and on refresh it builds a new
 * EquipDataController and loads the screen configuration for the UDF entity type chosen from the
 * record's OBJ_OBRTYPE. It then looks for the section whose name matches the localized "User
 * Defined Fields" and lets UDFCustomFieldsPanelHelper build those fields into the shared
 * mScreenRenderer. setController has to run before equipmentGetScreenDesignSuccessful, because
 * that method reads the controller's screen config.
 */
package com.branerix.android.eam.transit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.EquipDataController;
import com.branerix.android.eam.transit.custom.UDFCustomFieldsPanelHelper;

import java.util.List;

public class EquipmentDetailPanelFragment extends BasePanelViewFragment {
    private R5OBJECTS mR5OBJECT;

    /**
     * Replaced by every setController call; loadUDFCustomFields passes its record data to the
     * custom field helper.
     */
    private EAMBaseController mDataController = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mR5OBJECT = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");

        String vPageTitle = "Equipment Detail";
        View vReturnValue = getDefaultRootView(inflater, container,
                vPageTitle, "EquipmentDetailsPanel", mR5OBJECT,this);

        setController();
        equipmentGetScreenDesignSuccessful();
        return vReturnValue;
    }

    @Override
    public void refreshPanel() {
        setController();
        mR5OBJECT = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
        mScreenRenderer.setModel(mR5OBJECT);
        equipmentGetScreenDesignSuccessful();
    }

    private void setController() {
        mDataController = new EquipDataController();
        mDataController.observer = this;
        try {
            // A failed config load is only printed, and the caller still goes on to read the
            // screen config.
            mDataController.loadScreenConfig(getUdfEntityType(mR5OBJECT.OBJ_OBRTYPE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void equipmentGetScreenDesignSuccessful() {
        List<UISection> vUiSectionsList = ((EquipDataController) mDataController).getScreenConfig();
        int vSize = vUiSectionsList.size();
        for (int i = 0; i < vSize; i++) {
            UISection vUiSections = vUiSectionsList.get(i);
            // Every section whose name matches is loaded, not just the first one, and sections
            // with other names are ignored.
            if(vUiSections.getSecName().equals(GenericUtility.getString("User Defined Fields"))) {
                loadUDFCustomFields(vUiSections);
            }
        }
    }

    private void loadUDFCustomFields(UISection pUiSections) {
        UDFCustomFieldsPanelHelper vObjHelper = new UDFCustomFieldsPanelHelper();
        vObjHelper.createUDFCustomFieldsPanel(mScreenRenderer, pUiSections, mDataController.getRecordData(), mR5OBJECT.OBJ_CUSTOMFIELDS);
        // Redraws the renderer so that the fields the helper just added become visible.
        mScreenRenderer.refresh();
    }

    private UserDefinedFields.UDFEntityType getUdfEntityType(String pObjrType) {
        final UserDefinedFields.UDFEntityType type;
        // A null pObjrType throws in the string switch; an unknown code falls through to
        // equipment, so "X" gives UDFEntityTypeEquipment.
        switch (pObjrType) {
            case "A":
            default:
                type = UserDefinedFields.UDFEntityType.UDFEntityTypeEquipment;
                break;

            case "P":
                type = UserDefinedFields.UDFEntityType.UDFEntityTypePosition;
                break;

            case "S":
                type = UserDefinedFields.UDFEntityType.UDFEntityTypeSystem;
                break;

            case "L":
                type = UserDefinedFields.UDFEntityType.UDFEntityTypeLocation;
                break;
        }
        return type;
    }
}
