/*
 * Shows the planned parts of a work order activity as a list in a panel. onCreateView and
 * refreshPanel each create a fresh PlannedPartsDataController, register this panel as its observer
 * and request the parts for the work order code. The ShowPartsList callback converts the
 * controller's grid rows into R5MATLPARTS records and binds them to the list, giving each row a
 * quick issue/return button and toggling the empty label. Tapping a row opens
 * PlannedPartsEditFragment in update mode. addPart opens it in add mode after an insert permission
 * check, and quickIssueReturn opens IssueReturnEditFragment prefilled from the row. Every action
 * re-reads the work order and activity from the host intent.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5ISSUERETURNTRANSACTIONS;
import com.branerix.android.eam.common.model.R5MATLPARTS;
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
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.PlannedPartsDataController;

import java.util.ArrayList;

public class PlannedPartsPanelFragment extends BasePanelViewFragment {

	private ListView mPartslistView;
	private EAMBaseController mDataController = null;
	private R5EVENTS mWorkOrder = null;
	private R5ACTIVITIES mActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Both extras must be present. The activity's ACT_ACT and the work order's EVT_CODE are
		// read unconditionally below.
		mWorkOrder = (R5EVENTS)(getActivity().getIntent().getSerializableExtra("R5EVENTS"));	
		mActivity = (R5ACTIVITIES)(getActivity().getIntent().getSerializableExtra("R5ACTIVITIES"));	
		
		// Builds the panel root with the title "Parts" and the "PartPanel" screen definition.
		// mScreenRenderer is used right after this, so it must be set up by then.
		View vReturnValue = getDefaultRootView(inflater, container, "Parts", "PartPanel", mWorkOrder, this);
		
		//Reference to controls
		mPartslistView = (ListView) mScreenRenderer.getField("TRL_LIST");		
		
		//Set text to be displayed in Empty List Case
		createEmptyListLabel("No Parts");
		
		//Perform services call to load the data
		mDataController = new PlannedPartsDataController();
		// ShowPartsList runs as this panel's observer callback once the parts request completes.
		mDataController.observer = this;
		((PlannedPartsDataController)(mDataController)).mActivityID = mActivity.ACT_ACT;
		((PlannedPartsDataController)(mDataController)).getWOParts(mWorkOrder.EVT_CODE);

		return vReturnValue;
	}
	
	/**
	 * Exactly one of the list and the empty label is visible at any time.
	 */
	private void ShowEmptyMsg(boolean pShowMsgBool){
		if(pShowMsgBool){
			mPartslistView.setVisibility(View.GONE);
			emptyListLabel.setVisibility(View.VISIBLE);
		}
		else{
			mPartslistView.setVisibility(View.VISIBLE);
			emptyListLabel.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Observer callback for the parts request. Null field values and a converted list with no rows
	 * both show the empty label.
	 */
	public void ShowPartsList(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);
		
		GridData vPartsData = ((PlannedPartsDataController) mDataController).partsGridData;
		if(vPartsData.fieldValues != null){
			final ArrayList<RecordData> vListData = getListData(vPartsData);

			mPartslistView.setAdapter(new ListViewCustomAdapter(
					getActivity(), mObserver, vListData  ,"PartPanelListItem") {
				
				@Override
				@NonNull
				public View getView(final int position,  View convertView,  @NonNull ViewGroup parent) {
					
					View vView = super.getView(position, convertView, parent);
					
					// Blocking descendant focus, together with the button's setFocusable(false),
					// keeps a button inside a row from taking the row clicks that the list item
					// listener needs.
					parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					
					// Each row view has its own screen renderer in mScreenRendererHashMap. The
					// button is found by its field name within that row.
					Button QUICKISSUERETURN = (Button) mScreenRendererHashMap.get(vView).getField("QUICKISSUERETURN");
					QUICKISSUERETURN.setFocusable(false);
					QUICKISSUERETURN.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// position is captured per row, so each button issues or returns the
							// part shown on its own row.
							quickIssueReturn(position);
							
						}
					});
					
				// The list's item listener is set again on each getView call. Every new listener
				// replaces the previous one, and all of them read the same vListData.
				mPartslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  
			        @Override
			        public void onItemClick(AdapterView<?> adapter, View parent, int position,
			                long arg) {
			        	if(position >=0){
		  
			        		mWorkOrder = (R5EVENTS)(getActivity().getIntent().getSerializableExtra("R5EVENTS"));
			        		mActivity = (R5ACTIVITIES)(getActivity().getIntent().getSerializableExtra("R5ACTIVITIES"));

			        		// The list is built in grid row order, so position indexes the same
			        		// record the adapter shows. For example, the third row maps to grid
			        		// row 2.
			        		R5MATLPARTS vPlannedParts = (R5MATLPARTS)vListData.get(position);
						        
			        		Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
			        		vIntent.putExtra("R5EVENTS", mWorkOrder);
			        		vIntent.putExtra("R5ACTIVITIES", mActivity);
			        		vIntent.putExtra("R5MATLPARTS", vPlannedParts);
			        		vIntent.putExtra("IS_ADD_MODE", Boolean.FALSE);            
						    vIntent.putExtra("FRAGMENT_TAG", "PlannedPartsEditFragment");            
						        				  
						    startActivity(vIntent);
		  
			        	}
		    		}
				});			
		
					return vView;
				} // getview 
			});
			
			// A grid with non-null but empty field values still reaches this branch and shows the
			// empty label.
			if(vListData.size() <= 0){
				ShowEmptyMsg(true);
			} else {
				ShowEmptyMsg(false);
			}
			
			// Resizes the list to the total height of its items.
			ScreenRenderListHelper.setListViewHeightBasedOnItems(mPartslistView);		

		} else {
			ShowEmptyMsg(true);
		}
	}
	
	//-------------------------------------------------------------------------------------------
	//Function : getListData function
	//This function to convert GridData object to list of R5MATLPARTS.
	//-------------------------------------------------------------------------------------------
	private ArrayList<RecordData> getListData(GridData pGridData)
	{
		mWorkOrder = (R5EVENTS)(getActivity().getIntent().getSerializableExtra("R5EVENTS"));
		
		// Makes one R5MATLPARTS per grid row, read by column name. For example, the "partcode"
		// column of row 2 becomes element 2's PAR_CODE. The list is pre-sized to the row count.
		ArrayList<RecordData> vListData = new ArrayList<RecordData>(pGridData.fieldValues.size());
		for (int i = 0; i < pGridData.fieldValues.size(); i++)
		{
			R5MATLPARTS vParts = new R5MATLPARTS();			
			vParts.PAR_ACTIVITYID = pGridData.getFieldAsString("activity", i);
			vParts.PAR_CODE = pGridData.getFieldAsString("partcode", i);
			vParts.PAR_STORE_CODE = pGridData.getFieldAsString("storecode", i);
			vParts.PAR_PLANNEDQTY = pGridData.getFieldAsNumber("plannedqty", i);
			vParts.PAR_USEDQTY = pGridData.getFieldAsNumber("usedqty", i);
			vParts.PAR_DESCRIPTION = pGridData.getFieldAsString("partdescription", i);
			vParts.PAR_ORG = pGridData.getFieldAsString("partorganization", i);
			vParts.PAR_DIRECT = pGridData.getFieldAsString("source", i);
			vParts.PAR_STOCK = pGridData.getFieldAsString("stock", i);
			vParts.PAR_ACTTRADE = pGridData.getFieldAsString("acttrade", i);
			vParts.MATLISTLINE = pGridData.getFieldAsString("matlist_lineno", i);
			vParts.PAR_UOM = pGridData.getFieldAsString("uom", i);
			// The work order number comes from the intent, not from the grid, so every element
			// carries the same EVT_CODE.
			vParts.PAR_WORKORDERNUM = mWorkOrder.EVT_CODE;
			
			vListData.add(vParts);
		}
   
		return vListData;
	}
	
	//-------------------------------------------------------------------------------------------
	//Function : addPart function
	//This function is go add part
	//-------------------------------------------------------------------------------------------
	public void addPart() {
		
		// canInsert fills this builder with the reason when insert is denied, and that text is
		// shown in the alert.
		StringBuilder vErrorMessage = new StringBuilder(); 
		mWorkOrder = (R5EVENTS)(getActivity().getIntent().getSerializableExtra("R5EVENTS"));
		mActivity = (R5ACTIVITIES)(getActivity().getIntent().getSerializableExtra("R5ACTIVITIES"));
		PermissionsController vPermissionController = new ActivityPermissionController(
				mWorkOrder, mActivity);
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.PLANNEDPART, vErrorMessage);
		if (vCanInsert == false)
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(),
					GenericUtility.getString("OK"),
					GenericUtility.getString("EAM Mobile"));
		else {

			// Opens the edit screen in add mode without a part extra, so the editor loads a
			// default part instead.
			Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
			vIntent.putExtra("R5EVENTS", mWorkOrder);
			vIntent.putExtra("R5ACTIVITIES", mActivity);
			vIntent.putExtra("IS_ADD_MODE", Boolean.TRUE);            
		    vIntent.putExtra("FRAGMENT_TAG", "PlannedPartsEditFragment");            
		    startActivity(vIntent);
		}
	}
	
	//-------------------------------------------------------------------------------------------
	//Function : quickIssueReturn function
	//This function is  used to enter quickissuereturn transaction
	//-------------------------------------------------------------------------------------------
	private void quickIssueReturn(int pItemPos) {
		// Rebuilds the list from the controller's current grid data. pItemPos then indexes the
		// same ordering the adapter uses.
		ArrayList<RecordData> vListData = getListData(((PlannedPartsDataController) mDataController).partsGridData);
		
		StringBuilder vErrorMessage = new StringBuilder();
		mWorkOrder = (R5EVENTS)(getActivity().getIntent().getSerializableExtra("R5EVENTS"));
		mActivity = (R5ACTIVITIES)(getActivity().getIntent().getSerializableExtra("R5ACTIVITIES"));
		
		R5MATLPARTS vPlannedParts = (R5MATLPARTS)vListData.get(pItemPos);
		
		PermissionsController vPermissionController = new ActivityPermissionController(	mWorkOrder, mActivity);
		
    	// Two checks gate the action. The first is the general select permission for issue/return;
    	// the second is insert permission on this work order and activity, whose reason message is
    	// shown when it is denied.
    	Boolean vCanSelect = PermissionsController.getPermissions(FunctionType.ISSUERETURN).select;
		if (vCanSelect == false) {
			Utility.showAlertBox("You do not have permission to perform this function.");			
		} else {
			Boolean vCanInsert = vPermissionController.canInsert(FunctionType.ISSUERETURN, vErrorMessage);
			if (vCanInsert == false) {
				Utility.showAlertBox(vErrorMessage.toString());				
			} else {			
				if (pItemPos >= 0) {
					
					// The transaction is prefilled from the planned part, linking it to the same
					// work order, activity, material list line, store and organization.
					R5ISSUERETURNTRANSACTIONS vIRData = new R5ISSUERETURNTRANSACTIONS();							
					
					vIRData.TRL_EVENT= vPlannedParts.PAR_WORKORDERNUM ;
					vIRData.TRA_EVENT = vPlannedParts.PAR_WORKORDERNUM ;
					vIRData.TRL_PART = vPlannedParts.PAR_CODE;
					vIRData.TRL_PART_DESC = vPlannedParts.PAR_DESCRIPTION;
					vIRData.TRL_QTY = vPlannedParts.PAR_USEDQTY;
					vIRData.TRA_MATLIST = vPlannedParts.MATLISTLINE;
					vIRData.TRA_ACT = vPlannedParts.PAR_ACTIVITYID;
					vIRData.TRL_STORE = vPlannedParts.PAR_STORE_CODE;
					vIRData.TRL_PART_ORG = vPlannedParts.PAR_ORG;
					vIRData.TRL_UOM = vPlannedParts.PAR_UOM;
					// This assignment replaces the used quantity set above, so the transaction
					// opens with the planned quantity.
					vIRData.TRL_QTY = vPlannedParts.PAR_PLANNEDQTY;
					   
					Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
					vIntent.putExtra("R5EVENTS", mWorkOrder);
					vIntent.putExtra("R5ACTIVITIES", mActivity);
					vIntent.putExtra("R5ISSUERETURNTRANSACTIONS", vIRData);
					vIntent.putExtra("IS_ADD_MODE", Boolean.TRUE);            
					// QUICKISSUE tells the issue/return editor it was opened from this shortcut.
					// It is sent together with add mode.
					vIntent.putExtra("QUICKISSUE", Boolean.TRUE);            
				    vIntent.putExtra("FRAGMENT_TAG", "IssueReturnEditFragment");            
				    
				    startActivity(vIntent);
				}
			}
		}
	}
	
	/**
	 * Reloads the panel: re-reads the intent extras, points the renderer at the work order and
	 * issues a new parts request. ShowPartsList then repopulates the list.
	 */
	@Override
	public void refreshPanel() {
		
		mWorkOrder = (R5EVENTS)(getActivity().getIntent().getSerializableExtra("R5EVENTS"));	
		mActivity = (R5ACTIVITIES)(getActivity().getIntent().getSerializableExtra("R5ACTIVITIES"));
		
		//Update the model to have the new WO
		mScreenRenderer.setModel(mWorkOrder);
		
		//Reference to controls
		mPartslistView = (ListView) mScreenRenderer.getField("TRL_LIST");
		
		//Perform services call to load the data
		mDataController = new PlannedPartsDataController();
		// A fresh controller replaces the old one, so partsGridData is empty until the new request
		// completes.
		mDataController.observer = this;
		((PlannedPartsDataController)(mDataController)).mActivityID = mActivity.ACT_ACT;
		((PlannedPartsDataController)(mDataController)).getWOParts(mWorkOrder.EVT_CODE);
	}
}
