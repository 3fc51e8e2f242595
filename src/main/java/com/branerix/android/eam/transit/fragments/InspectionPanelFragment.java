/*
 * Lists the inspections of the session's current work order in a screen-rendered panel.
 * onCreateView renders the "InspectionPanel" layout, binds it to the session's R5EVENTS, looks up
 * the INSPECTION_LIST view and, when the work order has a code, asks an InspectionDataController
 * for that work order's inspections. The controller's result arrives in ShowInspections, which
 * turns the grid rows into R5EVENTPOINTS through getInspectionArray and fills the list.
 * refreshPanel repeats the render and the fetch. Tapping a row opens a dialog activity that hosts
 * InspectionEditFragment in edit mode.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5EVENTPOINTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.InspectionDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;

import java.util.ArrayList;

public class InspectionPanelFragment extends EAMBaseFragment {
    private ScreenRenderer mScreenRenderer;
    private ListView lv;
    public String mWONum;
    RelativeLayout mParent_layout;
    /**
     * Always this fragment; it is handed to the renderer and the list adapter.
     */
    private Object mObserver;
    private PullToRefreshListView bookLaborpulltoRefreshList;
    private GridData gridData;
    private ArrayList<Object> inspectionData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_default_screenrenderer, container, false);
        TextView headerText = (TextView) root.findViewById(R.id.fragment_header_txt);
        headerText.setText(GenericUtility.getString("Inspection"));
        mParent_layout = (RelativeLayout) root.findViewById(R.id.parent_layout);
        mObserver = this;
        mScreenRenderer = new ScreenRenderer(getActivity(), "InspectionPanel", mObserver);
        mScreenRenderer.renderScreenOnView(mParent_layout);
        mScreenRenderer.setModel(Utility.getSession().getR5Events());
        // The list view is looked up only after rendering, and refreshPanel repeats this lookup
        // after each re-render.
        lv = (ListView) mScreenRenderer.getField("INSPECTION_LIST");

        // Captured once; refreshPanel reuses this value and does not read the session's work order
        // code again.
        mWONum = Utility.getSession().getR5Events().EVT_CODE;

        mDataController = new InspectionDataController();
        mDataController.observer = this;
        // With a null work order code no fetch is made, ShowInspections does not run, and the list
        // stays empty.
        if (mWONum != null) {
            ((InspectionDataController) mDataController).mFunctionType = FunctionType.INSPECTION;
            ((InspectionDataController) mDataController).getInspectionsForWorkOrder();
        }
        return root;
    }

    @Override
    public void refreshPanel() {
        mScreenRenderer.renderScreenOnView(mParent_layout);
        mScreenRenderer.setModel(Utility.getSession().getR5Events());
        lv = (ListView) mScreenRenderer.getField("INSPECTION_LIST");
        if (mWONum != null)
            ((InspectionDataController) mDataController).getInspectionsForWorkOrder();
    }


    public void ShowInspections(NotificationData Data) {
        Utility.currentActivity.showHideProgress(false);
        // When the grid has no field values, nothing is rebuilt and any earlier adapter stays in
        // place.
        if (((InspectionDataController) mDataController).inspectionGridData.fieldValues != null) {
            ArrayList<RecordData> vListData = getInspectionArray(((InspectionDataController) mDataController).inspectionGridData);
            lv.setAdapter(new ListViewCustomAdapter(getActivity(), mObserver, vListData, "InspectionList"));
            // Sets the list height from its items so every row shows inside the rendered layout.
            ScreenRenderListHelper.setListViewHeightBasedOnItems(lv);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                    if (position >= 0) {
                        // The list position matches the grid row index, because getInspectionArray
                        // adds one item per row in order, so the cast and lookup line up.
                        R5EVENTPOINTS r5EVENTPOINTS = (R5EVENTPOINTS) vListData.get(position);
                        Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
                        vIntent.putExtra("R5EVENTS", Utility.getSession().getR5Events());
                        vIntent.putExtra("POSITION", position);
                        vIntent.putExtra("Inspection", r5EVENTPOINTS);
                        // Sent as a string because InspectionEditFragment parses it with
                        // Boolean.valueOf; "false" selects edit mode.
                        vIntent.putExtra("IsAdd", "false");
                        // Tells the dialog activity which fragment to host.
                        vIntent.putExtra("FRAGMENT_TAG", "InspectionEditFragment");
                        startActivity(vIntent);
                    }
                }
            });
        }
    }

    public ArrayList<RecordData> getInspectionArray(GridData gridData) {
        // Row i of the grid becomes element i of the list. For example, a grid with 3 rows gives 3
        // R5EVENTPOINTS in the same order, with EPO_LINE read as a number and the other fields as
        // strings. The caller must already have checked that fieldValues is non-null.
        ArrayList<RecordData> vListData = new ArrayList<RecordData>(gridData.fieldValues.size());
        for (int i = 0; i < gridData.fieldValues.size(); i++) {
            R5EVENTPOINTS insp = new R5EVENTPOINTS();
            insp.EPO_LINE = gridData.getFieldAsNumber("sequencenumber", i);
            insp.EPO_OBJECT = gridData.getFieldAsString("equipmentcode", i);
            insp.EPO_ASPECT = gridData.getFieldAsString("aspect", i);
            insp.EPO_POINT = gridData.getFieldAsString("pointcode", i);
            insp.EPO_POINTTYPE = gridData.getFieldAsString("pointtypecode", i);
            insp.EPO_CODE = gridData.getFieldAsString("inspectioncode", i);
            vListData.add(insp);
        }
        return vListData;
    }
}
