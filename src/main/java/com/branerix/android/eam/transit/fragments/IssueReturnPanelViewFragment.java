/*
 * Lists the issue/return transactions of one work order activity, taken from the R5EVENTS and
 * R5ACTIVITIES intent extras. onCreateView builds the panel, finds the TRL_LIST view, adds an
 * empty-list label and asks an IssueReturnDataController, set to the activity's id, for the
 * transactions. The result arrives in GetIssueReturns, which maps the grid rows to
 * R5ISSUERETURNTRANSACTIONS and shows either the list or the empty label. addIssueReturn checks
 * insert permission and then either shows the reason for refusal or opens IssueReturnEditFragment
 * in add mode. refreshPanel re-renders the panel and fetches again through a new controller.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5ISSUERETURNTRANSACTIONS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.IssueReturnDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

import java.util.ArrayList;

public class IssueReturnPanelViewFragment extends BasePanelViewFragment {

    private ListView mIssueReturnLV;
    /**
     * Replaced by a new controller on each refreshPanel.
     */
    private EAMBaseController mDataController = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        R5ACTIVITIES vActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
        View vRootView = getDefaultRootView(inflater, container, "IssueReturn", "IssueReturnPanel", vEvents, this);
        // Read after getDefaultRootView, which prepares the mScreenRenderer used here.
        mIssueReturnLV = (ListView) mScreenRenderer.getField("TRL_LIST");
        createEmptyListLabel("No Issue/Return");

        // Only the work order's code and the activity's ACT_ACT are passed to the controller, and
        // mActivityID must be set before getIssueReturns.
        mDataController = new IssueReturnDataController(vEvents.EVT_CODE);
        mDataController.observer = this;

        ((IssueReturnDataController) mDataController).mActivityID = vActivity.ACT_ACT;
        ((IssueReturnDataController) mDataController).getIssueReturns();

        return vRootView;
    }

    /**
     * Exactly one of the list and the empty label is visible after each call.
     */
    private void showEmptyMsg(boolean pShowMsgBool) {
        if (pShowMsgBool) {
            mIssueReturnLV.setVisibility(View.GONE);
            emptyListLabel.setVisibility(View.VISIBLE);
        } else {
            mIssueReturnLV.setVisibility(View.VISIBLE);
            emptyListLabel.setVisibility(View.GONE);
        }
    }


    public void GetIssueReturns(NotificationData Data) {
        Utility.currentActivity.showHideProgress(false);
        if (((IssueReturnDataController) mDataController).irGridData.fieldValues != null) {
            String[] vFieldLables = ((IssueReturnDataController) mDataController).fieldLables;
            showIssueReturnList(vFieldLables, ((IssueReturnDataController) mDataController).irGridData);
        } else {
            showIssueReturnList(null, null);
        }
    }

    private void showIssueReturnList(String[] pFieldLabels, GridData pGrdData) {
        Utility.currentActivity.showHideProgress(false);
        // The list is built from the controller's irGridData, checked again for null here, rather
        // than from the method's parameters.
        if (((IssueReturnDataController) mDataController).irGridData.fieldValues != null) {
            ArrayList<RecordData> vListData = getListData(((IssueReturnDataController) mDataController).irGridData);
            // Rows are display-only
            mIssueReturnLV.setAdapter(new ListViewCustomAdapter(getActivity(), mObserver, vListData, "IssueReturnListItem") {
                @Override
                public boolean isEnabled(int position) {
                    return false;
                }

            });
            // A grid with zero rows still gets an adapter, but the empty label is shown in place
            // of the list.
            if (vListData.size() <= 0) {
                showEmptyMsg(true);
            } else {
                showEmptyMsg(false);
            }
            // Sets the list height from its items so every transaction shows inside the panel
            // layout.
            ScreenRenderListHelper.setListViewHeightBasedOnItems(mIssueReturnLV);

        } else {
            showEmptyMsg(true);
        }
    }

    private ArrayList<RecordData> getListData(GridData pGridData) {
        ArrayList<RecordData> vListData = new ArrayList<RecordData>(pGridData.fieldValues.size());

        // The event code on each row comes from the intent's work order, not from the grid.
        R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        for (int i = 0; i < pGridData.fieldValues.size(); i++) {
            R5ISSUERETURNTRANSACTIONS vIRTransData = new R5ISSUERETURNTRANSACTIONS();
            vIRTransData.TRA_MATLIST = pGridData.getFieldAsString("matlist_lineno", i);
            vIRTransData.TRL_PART = pGridData.getFieldAsString("partcode", i);
            vIRTransData.TRL_PART_DESC = pGridData.getFieldAsString("partdescription", i);
            vIRTransData.TRA_ACT = pGridData.getFieldAsString("activity", i);
            vIRTransData.TRL_STORE = pGridData.getFieldAsString("storecode", i);
            vIRTransData.TRL_PART_ORG = pGridData.getFieldAsString("partorganization", i);
            vIRTransData.TRL_EVENT = vEvents.EVT_CODE;
            // Quantity is read as a number and the other fields as strings; row i of the grid
            // becomes element i of the list.
            vIRTransData.TRL_QTY = pGridData.getFieldAsNumber("usedqty", i);
            vIRTransData.TRL_UOM = pGridData.getFieldAsString("uom", i);
            vListData.add(vIRTransData);
        }
        return vListData;
    }

    public void addIssueReturn() {
        StringBuilder vErrorMessage = new StringBuilder();
        R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        R5ACTIVITIES vActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
        PermissionsController vPermissionController = new ActivityPermissionController(vEvents, vActivity);
        // When insert is refused, canInsert writes its reason into vErrorMessage, and that text is
        // shown in the alert below.
        Boolean vCanInsert = vPermissionController.canInsert(FunctionType.ISSUERETURN, vErrorMessage);
        if (!vCanInsert) {
            DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
        } else {
            Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
            vIntent.putExtra("R5EVENTS", vEvents);
            vIntent.putExtra("R5ACTIVITIES", vActivity);
            // Sent as a real Boolean, which IssueReturnEditFragment reads with getBooleanExtra.
            // QUICKISSUE is not sent, so the edit screen starts a plain issue.
            vIntent.putExtra("IS_ADD_MODE", Boolean.TRUE);
            vIntent.putExtra("FRAGMENT_TAG", "IssueReturnEditFragment");
            startActivity(vIntent);
        }
    }

    @Override
    public void refreshPanel() {
        mScreenRenderer.renderScreenOnView(mParent_layout);
        R5EVENTS vEvents = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        R5ACTIVITIES vActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
        mScreenRenderer.setModel(vEvents);
        mIssueReturnLV = (ListView) mScreenRenderer.getField("TRL_LIST");
        // A fresh controller is built on each refresh, and mActivityID is set on it before
        // fetching, as in onCreateView.
        mDataController = new IssueReturnDataController(vEvents.EVT_CODE);
        mDataController.observer = this;
        ((IssueReturnDataController) mDataController).mActivityID = vActivity.ACT_ACT;
        ((IssueReturnDataController) mDataController).getIssueReturns();

    }
}
