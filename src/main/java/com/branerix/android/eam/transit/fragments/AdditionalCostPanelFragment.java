/*
 * Panel inside the work-order screen that lists the additional costs of one work-order activity.
 * onCreateView and refreshPanel read the work order and activity from the host intent, create a
 * new AdditionalCostDataController observing this panel, set its activity number and request the
 * costs. ShowAdditionalCostSummaryData converts the returned grid into R5ADDCOSTS rows, binds them
 * to the list and opens AdditionalCostEditFragment in edit mode when a row is tapped.
 * addAdditionalCostTapped opens the same fragment in add mode, but only after the insert
 * permission check passes.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDCOSTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.AdditionalCostDataController;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

import java.util.ArrayList;

public class AdditionalCostPanelFragment extends BasePanelViewFragment {
    private ListView mAdditionalCostlistView;
    /**
     * Replaced by a new controller on every refreshPanel; the grid shown is read from whichever
     * instance is current.
     */
    private EAMBaseController mDataController = null;

    private R5EVENTS mWorkOrder = null;
    private R5ACTIVITIES mActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");

        // Builds the root view and mScreenRenderer, which must exist before the list field is
        // looked up.
        View vReturnValue = getDefaultRootView(inflater, container, "Additional Cost", "AdditionalCostPanel", mWorkOrder, this);

        // Identify the screen controls if any
        mAdditionalCostlistView = (ListView) mScreenRenderer.getField("ADDTIONALCOST_LIST");

        // Label for non existent records
        createEmptyListLabel("No Additional Costs");

        // A missing R5EVENTS or R5ACTIVITIES extra makes this or the next step throw
        // NullPointerException.
        mDataController = new AdditionalCostDataController(mWorkOrder.EVT_CODE);
        mDataController.observer = this;

        //get Activity Number for which the records are fetched
        ((AdditionalCostDataController) mDataController).mActivityNumber = mActivity.ACT_ACT;
        ((AdditionalCostDataController) mDataController).getAddCosts(mWorkOrder.EVT_CODE);
        return vReturnValue;

    }

    /**
     * Exactly one of the list and the empty label is visible at a time.
     */
    private void ShowEmptyMsg(boolean pShowMsgBool) {
        if (pShowMsgBool) {
            mAdditionalCostlistView.setVisibility(View.GONE);
            emptyListLabel.setVisibility(View.VISIBLE);
        } else {
            mAdditionalCostlistView.setVisibility(View.VISIBLE);
            emptyListLabel.setVisibility(View.GONE);
        }
    }

    /**
     * When the grid has no fieldValues, only the empty label is shown. Otherwise the list is
     * rebuilt, sized to its rows, and each tap sends the tapped row's R5ADDCOSTS with IS_ADD_MODE
     * false to the edit fragment.
     */
    public void ShowAdditionalCostSummaryData(NotificationData pData) {
        Utility.currentActivity.showHideProgress(false);
        final ArrayList<RecordData> vListData;

        if (((AdditionalCostDataController) mDataController).addCostsGridData.fieldValues != null) {
            vListData = getListData(((AdditionalCostDataController) mDataController).addCostsGridData);
            mAdditionalCostlistView.setAdapter(new ListViewCustomAdapter(getActivity(), mObserver, vListData, "AdditionalCostList"));
            // Sizes the list to its rows, so it shows them all rather than scrolling inside the
            // panel.
            ScreenRenderListHelper.setListViewHeightBasedOnItems(mAdditionalCostlistView);

            mAdditionalCostlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                    if (position >= 0) {
                        // Re-read from the intent at tap time so the edit screen gets the host's
                        // current work order and activity.
                        mWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
                        mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
                        // Each row is an R5ADDCOSTS built by getListData, so this cast holds for
                        // every position.
                        R5ADDCOSTS vAdditionalCost = (R5ADDCOSTS) vListData.get(position);
                        Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
                        vIntent.putExtra("R5EVENTS", mWorkOrder);
                        vIntent.putExtra("R5ACTIVITIES", mActivity);
                        vIntent.putExtra("R5ADDCOSTS", vAdditionalCost);
                        vIntent.putExtra("IS_ADD_MODE", Boolean.FALSE);
                        vIntent.putExtra("FRAGMENT_TAG", "AdditionalCostEditFragment");
                        startActivity(vIntent);

                    }
                }
            });

            // A grid that exists but has zero rows also shows the empty label.
            if (vListData.size() <= 0) {
                ShowEmptyMsg(true);
            } else {
                ShowEmptyMsg(false);
            }
        } else {
            ShowEmptyMsg(true);
        }
    }

    /**
     * Builds one R5ADDCOSTS per grid row in grid order, so list position i maps to grid row i; for
     * example, three rows give three objects at positions 0 to 2. EQUIPMENT fills both ADC_OBJ and
     * ADC_EQUIP, and ADC_COST_TYPE takes the display text while ADC_TYPECODE takes the code.
     */
    private ArrayList<RecordData> getListData(GridData pGridData) {
        ArrayList<RecordData> vListData = new ArrayList<>(pGridData.fieldValues.size());

        for (int i = 0; i < pGridData.fieldValues.size(); i++) {
            R5ADDCOSTS vAdditionalCosts = new R5ADDCOSTS();

            vAdditionalCosts.ADC_ACT = pGridData.getFieldAsString("ACTIVITYTRADE", i);
            vAdditionalCosts.ADC_ACT_DISPLAY = pGridData.getFieldAsString("ACTIVITYTRADE_DISPLAY", i);
            vAdditionalCosts.ADC_COST = pGridData.getFieldAsNumber("COST", i);
            vAdditionalCosts.ADC_COST_DESC = pGridData.getFieldAsString("COSTDESCRIPTION", i);
            vAdditionalCosts.ADC_COST_TYPE = pGridData.getFieldAsString("COSTTYPE_DISPLAY", i);
            vAdditionalCosts.ADC_COSTDATE = pGridData.getFieldAsDate("ADDITIONALCOSTSDATE", i);
            vAdditionalCosts.ADC_OBJ = pGridData.getFieldAsString("EQUIPMENT", i);
            vAdditionalCosts.ADC_EQUIP = pGridData.getFieldAsString("EQUIPMENT", i);
            vAdditionalCosts.ADC_QTY = pGridData.getFieldAsNumber("QUANTITY", i);
            vAdditionalCosts.ADC_RELATED_WO = pGridData.getFieldAsString("RELATEDWO", i);
            vAdditionalCosts.ADC_CODE = pGridData.getFieldAsString("ADCCODE", i);
            vAdditionalCosts.ADC_TYPECODE = pGridData.getFieldAsString("COSTTYPE", i);

            vListData.add(vAdditionalCosts);
        }

        return vListData;
    }


    /**
     * canInsert fills vErrorMessage, and that text is shown when insertion is refused; only when
     * it is allowed does the edit dialog open in add mode.
     */
    public void addAdditionalCostTapped() {
        StringBuilder vErrorMessage = new StringBuilder();
        mWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");

        PermissionsController vPermissionController = new ActivityPermissionController(mWorkOrder, mActivity);
        Boolean vCanInsert = vPermissionController.canInsert(FunctionType.ADDITIONALCOSTS, vErrorMessage);

        if (!vCanInsert) {
            DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
        } else {
            Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
            vIntent.putExtra("R5EVENTS", mWorkOrder);
            vIntent.putExtra("R5ACTIVITIES", mActivity);
            vIntent.putExtra("IS_ADD_MODE", Boolean.TRUE);
            vIntent.putExtra("FRAGMENT_TAG", "AdditionalCostEditFragment");
            startActivity(vIntent);
        }

    }

    /**
     * Re-reads the intent, points the renderer at the current models, looks up the list again and
     * issues a fresh request with a new controller, so the list is redrawn when
     * ShowAdditionalCostSummaryData next runs.
     */
    @Override
    public void refreshPanel() {
        mWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
        mScreenRenderer.setModel(mWorkOrder);
        mScreenRenderer.setModel(mActivity);

        // Identify the screen controls if any
        mAdditionalCostlistView = (ListView) mScreenRenderer.getField("ADDTIONALCOST_LIST");
        mDataController = new AdditionalCostDataController(mWorkOrder.EVT_CODE);
        mDataController.observer = this;

        //get Activity Number for which the records are fetched
        ((AdditionalCostDataController) mDataController).mActivityNumber = mActivity.ACT_ACT;
        ((AdditionalCostDataController) mDataController).getAddCosts(mWorkOrder.EVT_CODE);

    }

}
