/*
 * Shows one work order as a row of scrollable panels. onCreate builds a WODataController with this
 * activity as its observer and asks it for the record named by the EVT_CODE extra. GetWorkOrder
 * then stores the loaded R5EVENTS and the screen name in the activity's intent, sets the title and
 * adds the panels. refreshRecordData keeps the intent's record and the title current afterwards,
 * and an OK result from the edit request closes this view.
 */
package com.branerix.android.eam.transit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.WODataController;
import com.branerix.android.eam.transit.fragments.ActivityListPanelViewFragment;
import com.branerix.android.eam.transit.fragments.CommentsPanelFragment;
import com.branerix.android.eam.transit.fragments.DocumentsPanelFragment;
import com.branerix.android.eam.transit.fragments.EquipmentStructurePanelFragment;
import com.branerix.android.eam.transit.fragments.InspectionPanelFragment;
import com.branerix.android.eam.transit.fragments.WOClosePanelFragment;
import com.branerix.android.eam.transit.fragments.WODetailPanelFragment;
import com.branerix.android.eam.transit.fragments.WOEquipmentPanelFragment;
import com.branerix.android.eam.transit.fragments.WOHeaderPanelFragment;

public class WorkOrderViewActivity extends ScrollPanelsViewActivity {
	
	private EAMBaseController mDataController = null;
	public final int REQ_CODE_WORKORDEREDITVIEWFRAGMENT = 111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		UIUtility.setActionBarProp(this, true);
		
		mDataController =  new WODataController();
		mDataController.observer = this;	
		
		getWorkOrder();
	}
	
	
	private void getWorkOrder() {
		
		((WODataController)mDataController).getWorkOrder(getIntent().getStringExtra("EVT_CODE"));
	}

	/**
	 * Reads the record the controller loaded, and stores it and the screen name in the intent
	 * before any panel is added.
	 */
	public void GetWorkOrder(NotificationData Data) {
		
		R5EVENTS vR5EVENTS = (R5EVENTS)mDataController.getRecordData();
		getIntent().putExtra("R5EVENTS", vR5EVENTS);
		
		getIntent().putExtra("SCREEN_NAME", FunctionType.WORKORDER);

		setTitle(vR5EVENTS);
		addPanel(vR5EVENTS); 

	}
	
	private void setTitle(R5EVENTS pR5EVENTS) {
		
		StringBuilder vTitle = new StringBuilder(GenericUtility.getString("Work Order")).append(" # ").append(pR5EVENTS.EVT_CODE);
		
		// Phones show only "Work Order # code"; other devices append " - " and the description,
		// e.g. "Work Order # 1001 - Pump repair".
		if(!Flags.ISPHONEAPP)
				vTitle.append(" - ").append(pR5EVENTS.EVT_DESC);
		
		setTitle(vTitle.toString()); 

	}
	
	private void addPanel(R5EVENTS pR5EVENTS) {
		
		String functionType = null;
		// Only the header and detail panels follow the record's status; the other seven use fixed
		// function types.
		if(GenericUtility.isStringEqual("Q", pR5EVENTS.EVT_RSTATUS))//its a work-request
			functionType = FunctionType.WORKREQUEST;
		else
			functionType = FunctionType.WORKORDER;	
		
		addPanel(WOHeaderPanelFragment.class, R.drawable.tab_workorder, functionType);
		addPanel(WODetailPanelFragment.class, R.drawable.tab_detail, functionType);
		addPanel(ActivityListPanelViewFragment.class, R.drawable.tab_activities, FunctionType.WOACTIVITY);
		addPanel(WOClosePanelFragment.class, R.drawable.tab_close_workorder,FunctionType.CLOSEWO);
		addPanel(CommentsPanelFragment.class, R.drawable.tab_comments, FunctionType.WOCOMMENT);
		addPanel(DocumentsPanelFragment.class, R.drawable.tab_document, FunctionType.WODOCUMENTS);		
		addPanel(WOEquipmentPanelFragment.class, R.drawable.tab_equipment, FunctionType.WOEQUIPMENT);
		addPanel(InspectionPanelFragment.class, R.drawable.tab_inspection, FunctionType.INSPECTION);
		addPanel(EquipmentStructurePanelFragment.class, R.drawable.tab_structure, FunctionType.EQUIPSTRUCTURE);
		
		// Called once, after all nine panels have been added.
		setViewpager();
	}
	
  
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean retVal;
        switch (item.getItemId()) {


	    	case android.R.id.home:
	    		finish();
	    		retVal = true;
	    		break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
    	}
    	return retVal;
    }
    
	@Override
	public void onResume() {
		
		super.onResume();
	}

	
	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
		
			// Only an OK result for request code 111 closes this view; every result is still
			// passed to the superclass.
			if(pResultCode==RESULT_OK){ 
				if(pRequestCode==REQ_CODE_WORKORDEREDITVIEWFRAGMENT){
					finish();
				}
		    }
			super.onActivityResult(pRequestCode, pResultCode, pIntent);
		}

	 @Override
		protected void refreshRecordData(RecordData pRecordData) {
		 // A null record leaves the intent and the title as they were.
		 if(pRecordData!=null)
		 {
			 getIntent().putExtra("R5EVENTS", pRecordData);
			 setTitle((R5EVENTS)pRecordData);
		 }	
	}
	
}
