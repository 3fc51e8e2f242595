/*
 * Shows an inspection edit form and saves it either as a new inspection or as an update to an
 * existing one. onViewCreated builds the InspectionDataController, renders its screen config and
 * reads the "IsAdd" intent extra to choose the mode. In add mode the controller loads default
 * values; otherwise it loads the inspection passed as "Inspection". Save validates the fields and
 * then calls addInspection or updateInspection. The observer methods below take the controller's
 * results and reset the session's record-changed flag.
 */
package com.branerix.android.eam.transit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTPOINTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.InspectionDataController;
import com.branerix.android.eam.transit.controller.NotificationData;

public class InspectionEditFragment extends EAMBaseFragment {

    /**
     * Set from the session's current work order each time the view is created.
     */
    public R5EVENTS wo;

    public R5ACTIVITIES activity;
    /**
     * Starts as true but is always overwritten in onViewCreated before the user can press save.
     */
    public Boolean isAddMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.woedit, container, false);
        wo = Utility.getSession().getR5Events();

        setControlEvents(view);
        setText(view);
        return view;
    }

    private void setText(View view) {
        GenericUtility.setLableText(view, R.id.tvPageTitle, "Inspection");
    }

    public void setControlEvents(View view) {
        ImageButton ibClose = (ImageButton) view.findViewById(R.id.ibClose);
        ibClose.setVisibility(View.VISIBLE);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        Button ibSave = (Button) view.findViewById(R.id.ibSave);
        ibSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mDataController is only created in onViewCreated, so this cast relies on that
                // having run; if validation fails, nothing happens and no progress indicator is
                // shown.
                if (((InspectionDataController) mDataController).validateFields()) {
                    Utility.currentActivity.showHideProgress(true);
                    if (isAddMode) {
                        ((InspectionDataController) mDataController).addInspection();
                    } else {
                        ((InspectionDataController) mDataController).updateInspection();
                    }
                }
            }
        });
    }

    private void saveButtonPressed() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The controller is created here rather than in onCreateView, and setting observer to this
        // routes its results to the methods of this class.
        mDataController = new InspectionDataController();
        mDataController.observer = this;
        try {
            // A failure while loading or rendering the work order screen config is only logged,
            // and the form stays unrendered.
            mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder);
            renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        // "IsAdd" is passed as the string "true"/"false"
        isAddMode = Boolean.valueOf((String) getActivity().getIntent().getSerializableExtra("IsAdd"));

        if (isAddMode) {
            getDefaultInspection();
        } else {
            getInspection();
        }
    }

    public void getInspection() {
        // Requires an R5EVENTPOINTS under "Inspection"; only its EPO_CODE is used to reload the
        // record through the controller.
        R5EVENTPOINTS inspection = (R5EVENTPOINTS) getActivity().getIntent().getSerializableExtra("Inspection");
        ((InspectionDataController) mDataController).getInspection(inspection.EPO_CODE);
    }

    public void getDefaultInspection() {
        ((InspectionDataController) mDataController).getInspectionsForWorkOrderDefault();
    }

    /**
     * Result of both an add and an update: the screen closes and the inspection panel is refreshed.
     */
    public void AddInspection(NotificationData Data) {
        Utility.getSession().setisRecordChanged(false);
        getActivity().finish();
        // Panels are keyed by simple class name, so this targets "InspectionPanelFragment".
        panelToRefresh(InspectionPanelFragment.class.getSimpleName());
    }


    public void GetInspectionsForWorkOrderDefault(NotificationData Data) {

        // Hides the progress indicator and marks the freshly loaded defaults as unchanged, so they
        // do not count as user edits.
        Utility.currentActivity.showHideProgress(false);
        Utility.getSession().setisRecordChanged(false);
    }

    public void SaveBookLaborSuccessful(NotificationData Data) {
    }

    public void GetInspection(NotificationData Data) {

    }
}
