package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5EVENTSMEC;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WOEquipmentDataController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;

import java.util.ArrayList;

/**
 * 
 * WorkOrder Equipment Panel Screen View
 *
 */
public class WOEquipmentPanelFragment extends BasePanelViewFragment {
	
	/** Instance of Work Order Equipment View*/
    private ListView mWOEquipmentlistView;
    
    /** Instance of Data Controller*/
    private EAMBaseController mDataController = null;
    
    /** Work order View*/
    private R5EVENTS mWorkOrder = null;
	
    /**
	 * Work Order equipment panel view creation
	 * @param inflater - Activities to be instantiated from layout XML
	 * @param container - Container view for the screen
	 * @param savedInstanceState - State information of an activity
	 * @return fragment view
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The work order must be read before getDefaultRootView, which binds it as the panel's
    	// model.
    	mWorkOrder = (R5EVENTS)getActivity().getIntent().getSerializableExtra("R5EVENTS");
        final View vReturnValue= getDefaultRootView(inflater, container, "WO Equipment", "WorkOrderEquipmentMainPanel", mWorkOrder,this);

        //Setting up list view
        mWOEquipmentlistView = (ListView) mScreenRenderer.getField("EQUIP_LIST");
       //Create text view for  empty list
        createEmptyListLabel("No Equipment");
      //Fire request to fetch equipment data
        mDataController = new WOEquipmentDataController();
		// The observer is set before the request so the ShowEquipments callback reaches this
		// fragment.
		mDataController.observer=WOEquipmentPanelFragment.this;
		((WOEquipmentDataController)mDataController).getEquipmentForWorkOrder();
        return vReturnValue;
    }
    
    /**
	 * To refresh the Work Order Equipment panel view
	 */
    @Override
	public void refreshPanel() {
		mWorkOrder=(R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		mScreenRenderer.setModel(mWorkOrder);
		mWOEquipmentlistView = (ListView) mScreenRenderer.getField("EQUIP_LIST");
		// A fresh controller replaces the old one on every refresh; ShowEquipments reads grid data
		// from whichever controller is current.
		mDataController = new WOEquipmentDataController();
		mDataController.observer=WOEquipmentPanelFragment.this;
		((WOEquipmentDataController)mDataController).getEquipmentForWorkOrder();
	}
    
    /**
	 * Controls visibility of list view based on boolean passed
	 * @param pShowMsgBool - boolean to control visibility
	 */
	private void ShowEmptyMsg(boolean pShowMsgBool) {
		if (pShowMsgBool) {
			mWOEquipmentlistView.setVisibility(View.GONE);
			emptyListLabel.setVisibility(View.VISIBLE);
		} else {
			mWOEquipmentlistView.setVisibility(View.VISIBLE);
			emptyListLabel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Displays the Equipment data of the Work Order in the panel view when response is received from the controller
	 * @param data - notification data received from controller
	 */
	@SuppressWarnings("static-access")
	public void ShowEquipments(NotificationData data){
		Utility.currentActivity.showHideProgress(false);
		// A null value list means no response data and shows the empty label; a non-null but empty
		// list also shows it after the adapter is set.
		if(((WOEquipmentDataController)mDataController).mEquipmentGridData.fieldValues!=null)
		{	
			final ArrayList<RecordData> vListData = getListData(((WOEquipmentDataController)mDataController).mEquipmentGridData);
			mWOEquipmentlistView.setAdapter(new ListViewCustomAdapter(getActivity(), mObserver, vListData, "WorkOrderEquipmentListItem"));
			// The list height is fixed to its item count, since the list sits inside a scrolling
			// panel.
			ScreenRenderListHelper.setListViewHeightBasedOnItems(mWOEquipmentlistView);
			mWOEquipmentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			      @Override
			      public void onItemClick (AdapterView<?> adapter, View view, int position, long id) {
			    	  // position is checked against negative values only; the list built below
			    	  // supplies the upper bound.
			    	  if(position >= 0){
			    		  // The work order is reread from the intent so the edit screen gets the
			    		  // latest copy rather than the one captured at creation.
			    		  mWorkOrder=(R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
			    		  R5EVENTSMEC vWorkOrderMEC = (R5EVENTSMEC)vListData.get(position);
			    		  Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
					      vIntent.putExtra("R5EVENTS", mWorkOrder);
					      vIntent.putExtra("R5EVENTSMEC", vWorkOrderMEC);
				    	  // IS_ADD_MODE false sends the edit screen down the getEquipment path
				    	  // with the selected row.
				    	  vIntent.putExtra("IS_ADD_MODE", false);
				    	  vIntent.putExtra("FRAGMENT_TAG","WOEquipmentEditFragment");
					      startActivity(vIntent);
			    	  }
			      }
			    });
			//Showing  empty message
			if (vListData.size() <= 0) {
				ShowEmptyMsg(true);
			} else {
				ShowEmptyMsg(false);
			}
		}
		else
		{
			//Showing  empty message
			ShowEmptyMsg(true);
		}
	}

	/**
	 * Populates an Collection of R5EVENTSMEC from GridData object
	 * @param pGridData - grid data object which holds the Equipment data
	 * @return list of objects of type R5EVENTSMEC
	 */
	private ArrayList<RecordData> getListData(GridData pGridData) {
		// Each grid row becomes one R5EVENTSMEC holding only the four fields the list item shows;
		// for example three rows give a list of three.
		ArrayList<RecordData> vListData = new ArrayList<RecordData>(pGridData.fieldValues.size());
		for(int i=0;i<pGridData.fieldValues.size();i++){
			R5EVENTSMEC vWorkOrderMEC = new R5EVENTSMEC();
			vWorkOrderMEC.EVT_OBJECT = pGridData.getFieldAsString("evt_object", i);
			vWorkOrderMEC.EVT_OBJECT_DESC = pGridData.getFieldAsString("evt_object_desc", i);
			vWorkOrderMEC.EVT_OBJECT_TYPE_DESC = pGridData.getFieldAsString("equipmenttype", i);
			vWorkOrderMEC.EVT_CODE = pGridData.getFieldAsString("evt_code", i);
			vListData.add(vWorkOrderMEC);
		}
		return vListData;
	}
	
	/**
	 * Fires the event to add equipment data from individual equipment view
	 */
	public void addWOEquipment()
	{
		StringBuilder vErrorMessage = new StringBuilder();
		mWorkOrder=(R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		PermissionsController vPermissionController = new WorkOrderPermissionController(mWorkOrder);
		// Without insert permission the reason filled into vErrorMessage is shown and no screen is
		// opened.
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.WOEQUIPMENT, vErrorMessage);
	 	if (!vCanInsert) {
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
		} else {
			Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
			vIntent.putExtra("R5EVENTS", mWorkOrder);
			vIntent.putExtra("IS_ADD_MODE", true);
			vIntent.putExtra("FRAGMENT_TAG","WOEquipmentEditFragment");
			startActivity(vIntent);
		}
	}
	
	/**
	 * Fires the event to add equipment data from header equipment view
	 */
	public void addWOHeaderEquipment()
	{
		StringBuilder vErrorMessage = new StringBuilder();
		mWorkOrder=(R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		PermissionsController vPermissionController = new WorkOrderPermissionController(mWorkOrder);
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.WOEQUIPMENT, vErrorMessage);
	 	if (!vCanInsert) {
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
		} else {
			((WOEquipmentDataController)mDataController).addHdrEquipment();
		}
		
	}
	
	/**
	 * To refresh the parent panel view
	 * @param data - Notification data
	 */
	@SuppressWarnings("static-access")
	public void AddEquipment(NotificationData data){
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		// Refreshing reloads the list through a new controller request.
		refreshPanel();
	}

}
