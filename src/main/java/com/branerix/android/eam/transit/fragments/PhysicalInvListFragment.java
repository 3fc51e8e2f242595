/*
 * Lists physical-inventory transactions in a pull-to-refresh list. A tapped row is handed to the
 * controller, and the fragment with id physicalInvFragment is told to reload. The list loads in
 * onActivityCreated, on pull-to-refresh and on load-more, all through
 * PhysicalInventoryDataController, whose results arrive in ShowPhysicalInventoryList. When the
 * session has unsaved changes, a tap shows a confirmation instead. mSelectedIndex remembers that
 * tap so onDialogYESClick can replay it once the changes are discarded.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.PhysicalInventoryActivity;
import com.branerix.android.eam.transit.adapter.PhysicalInvListAdapter;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PhysicalInventoryDataController;
import com.branerix.android.eam.transit.custom.PullToRefreshBase;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.listview_custom;

public class PhysicalInvListFragment extends EAMBaseFragment{
	private PullToRefreshListView mPhysialInvpulltoRefreshList;
	/**
	 * This holds the position of the last tapped row as the list view reported it, and it is -1
	 * until a row is tapped.
	 */
	private int mSelectedIndex = -1;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.physicalinv_item_list, container, false);
		
		setControlEvents(view);
		
		return view;
	}
	
	private void setControlEvents(View view){
		
		mPhysialInvpulltoRefreshList = (PullToRefreshListView) view.findViewById(R.id.lvPhysicalInvList);
		listview_custom lvPhysicalInveList = mPhysialInvpulltoRefreshList.getRefreshableView();
		
		mPhysialInvpulltoRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {
            @Override
            public void onRefresh(PullToRefreshBase<listview_custom> refreshView) {
    
                // Update the LastUpdatedLabel
            	String label = DateUtils.formatDateTime(Utility.sharedContext, System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                              
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            
                // Pull-to-refresh restarts from the first record. The load-more flag is false
                // here, so ShowPhysicalInvList replaces the rows.
                Variables.REC_POS_WO_EQUIP = 1;
                ((PhysicalInventoryDataController)mDataController).getPhysicalInventoryList();
            	
            }
		});
		
		lvPhysicalInveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {	            

			public void onItemClick(AdapterView<?> parent, View v, int position,
	                long id) {	 
				mSelectedIndex = position;
				if (Utility.getSession().getisRecordChanged()){
					 showRecordChangeAlertDialog();
				 }
				 else{
					 // The list's selection index is set to position minus one, while the
					 // controller receives the unadjusted position.
					 FragmentManager fragmentManager = getFragmentManager();					 
		             ((listview_custom)parent).setList_sel_indx(position-1);
		             ((listview_custom)parent).refreshList();	 
		             
		             ((PhysicalInventoryDataController)mDataController).setr5PhysicalInvParamModel(((listview_custom)parent).gridData,
		            		 position);
		             
					// The detail fragment is found by id and told to reload with null data.
					// findFragmentById returns null when no fragment has that id.
					EAMBaseFragment assetDetailsFragment = ((EAMBaseFragment)fragmentManager
	
						.findFragmentById(R.id.physicalInvFragment));
		    
					assetDetailsFragment.sendDataRVFrgmnt(null);					 
				}	                               
           }
		});
		
		lvPhysicalInveList.getBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Load-more sets the flag so the next result is appended instead of
						// replacing the rows.
						mIsLoadButton = true;
						getPhysicalInventoryList();
					}
				});					 		
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){		
		super.onActivityCreated(savedInstanceState);		
		
		mDataController = new PhysicalInventoryDataController();
		mDataController.observer = this;
		
		// The first load starts at record position 1.
		Variables.REC_POS_WO_EQUIP = 1;		
		getPhysicalInventoryList();		
	}	
	
	/**
	 * This flag is read and then reset in ShowPhysicalInvList after every result.
	 */
	private Boolean mIsLoadButton = false;
	
	public void getPhysicalInventoryList(){			
		
		((PhysicalInventoryDataController)mDataController).getPhysicalInventoryList();		
	}
	
	public void ShowPhysicalInventoryList(NotificationData Data){
	
		GridData gridData = (GridData) Data.userInfo
				.get("GridData");
		
    	// There are three outcomes. If rows came back, they are shown. If the page is empty, a "No
    	// Records" alert appears, WO_ENAB_MENU is cleared, and ShowPhysicalInvList still runs,
    	// clearing the list unless this was a load-more. If fieldValues is null, load-more is
    	// hidden, the refresh ends and the alert shows, leaving the existing rows.
    	if ((gridData.fieldValues != null) && (gridData.fieldValues.size()) > 0 )
		{
		
    	ShowPhysicalInvList(gridData);
		
    	}else if ((gridData.fieldValues != null) && (gridData.fieldValues.size()) == 0 ){
		
    	Utility.currentActivity.showAlertBox(GenericUtility.getString("No Records"));
		
		Flags.WO_ENAB_MENU = false;
		
		ShowPhysicalInvList(gridData);
		
    	}
    	else
		{
		
    	mPhysialInvpulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvPhysicalInvList);
		
    	listview_custom lvWOList = mPhysialInvpulltoRefreshList.getRefreshableView();
		
    	lvWOList.setBtnVisibility(false);
		
    	mPhysialInvpulltoRefreshList.onRefreshComplete();
		
    	Utility.currentActivity.showAlertBox(GenericUtility.getString("No Records"));
		
		}
					
		
	}
	
	private void ShowPhysicalInvList(GridData gridData){
		mPhysialInvpulltoRefreshList = (PullToRefreshListView) getView()
				.findViewById(R.id.lvPhysicalInvList);
		listview_custom lvPhysicalInvList = mPhysialInvpulltoRefreshList.getRefreshableView();		
		 
		
		// A load-more appends to the rows already shown; any other load replaces the whole list.
		if (!mIsLoadButton){
			clearInventoryList();
		}
		// The flag is reset after every result, whichever path set it.
		mIsLoadButton = false;
		lvPhysicalInvList.setGridData(gridData);	

		ListAdapter adapter = lvPhysicalInvList.getAdapter();
		
		if (adapter == null){
			adapter = new PhysicalInvListAdapter((PhysicalInventoryActivity)getActivity(), lvPhysicalInvList.getList());
			lvPhysicalInvList.setAdapter(adapter);
		}
		else{
			lvPhysicalInvList.refreshList();		
		}
		
		lvPhysicalInvList.setBtnVisibility(gridData.moreData);
		
		// Every result path ends the pull-to-refresh animation, either here or in the null-rows
		// branch above.
		mPhysialInvpulltoRefreshList.onRefreshComplete();
	}

	public void clearInventoryList(){
		
		mPhysialInvpulltoRefreshList = (PullToRefreshListView) getView()
				.findViewById(R.id.lvPhysicalInvList);
		
		listview_custom lvSessionList = mPhysialInvpulltoRefreshList.getRefreshableView(); 
	
		lvSessionList.setBtnVisibility(false);
	
		// -1 marks no row as selected.
		lvSessionList.setList_sel_indx(-1);
		
		if (lvSessionList.getList() != null){
			lvSessionList.getList().clear();
		}
		
		lvSessionList.refreshList();
	
	}
	
	public void Failure(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) Data.userInfo
				.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
	}

	@Override
	public void onDialogYESClick() {
		// Confirming discards unsaved changes and the controller's selected records.
		Utility.getSession().setisRecordChanged(false);
		((PhysicalInventoryDataController) mDataController).mSelRecList = null;
		
		mPhysialInvpulltoRefreshList = (PullToRefreshListView) getView()
				.findViewById(R.id.lvPhysicalInvList);
		
		listview_custom lvPhysicalInvetoryList = mPhysialInvpulltoRefreshList.getRefreshableView(); 
	
		// performItemClick replays the remembered tap through onItemClick. That method now sees no
		// pending changes and loads the selection.
		lvPhysicalInvetoryList.performItemClick(
				lvPhysicalInvetoryList.getAdapter().getView(
						mSelectedIndex, null, lvPhysicalInvetoryList),
						mSelectedIndex,
						lvPhysicalInvetoryList.getItemIdAtPosition(mSelectedIndex));
		
		lvPhysicalInvetoryList.performClick();		
	}

	/**
	 * Declining leaves the current list and selection untouched.
	 */
	@Override
	public void onDialogNOClick() {
	}
	

}
