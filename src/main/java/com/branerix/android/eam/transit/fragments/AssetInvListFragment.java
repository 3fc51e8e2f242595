/*
 * Shows asset inventory sessions in a pull-to-refresh list and passes the tapped session to a
 * neighbouring fragment. onCreateView wires the refresh and item-click listeners.
 * onActivityCreated then creates the AssetInventoryDataController, registers this fragment as its
 * observer and requests the sessions. Results arrive as NotificationData: ShowSessionList reads
 * the "GridData" entry and Failure reads the "fault" entry. The listeners use mDataController only
 * when they fire, so they depend on onActivityCreated having already run.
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
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.AssetInventoryActivity;
import com.branerix.android.eam.transit.adapter.AssetInvListAdapter;
import com.branerix.android.eam.transit.controller.AssetInventoryDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.custom.PullToRefreshBase;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.listview_custom;

public class AssetInvListFragment extends EAMBaseFragment{
	/**
	 * Wrapper around the session list; each display method looks it up again from the current view
	 * before using it.
	 */
	private PullToRefreshListView sessionpulltoRefreshList;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.assetinv_item_list, container, false);
		setControlEvents(view);
		return view;
	}

	private void setControlEvents(View view) {
		sessionpulltoRefreshList = (PullToRefreshListView) view.findViewById(R.id.lvAssetInvList);
		final listview_custom lvSessionList = sessionpulltoRefreshList.getRefreshableView();
		sessionpulltoRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {
			@Override
			public void onRefresh(PullToRefreshBase<listview_custom> refreshView) {
				// Builds a date-and-time stamp for "last updated" before the same getSessions
				// request used at start-up is sent again.
				String label = DateUtils.formatDateTime(Utility.sharedContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				 ((AssetInventoryDataController)mDataController).getSessions();
			}
		});
		lvSessionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The selected index is stored as position minus one, so position 1 marks index 0,
				// while the controller below gets the unadjusted position.
				FragmentManager vFragmentManager = getFragmentManager();
				((listview_custom)parent).setList_sel_indx(position -1);
				((listview_custom)parent).refreshList();
				
				((AssetInventoryDataController) mDataController).setr5assetInvParamModel(((listview_custom)parent).gridData, position);
				// The detail fragment in the woAssetInvFragment container is notified with a null
				// payload only after the controller holds the chosen row.
				EAMBaseFragment vFragment = (EAMBaseFragment) vFragmentManager.findFragmentById(R.id.woAssetInvFragment);
				vFragment.sendDataRVFrgmnt(null);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The observer is set before GetSessionList so the session result can reach this fragment.
		mDataController = new AssetInventoryDataController();
		mDataController.observer = this;
		GetSessionList();

	}

	
	public void GetSessionList() {
		((AssetInventoryDataController)mDataController).getSessions();

	}
	
	/**
	 * Covers three cases. A non-empty list is displayed. An empty list raises an alert, turns off
	 * Flags.WO_ENAB_MENU and still displays, which clears old rows. If fieldValues is null, the
	 * list is left as is, the more button is hidden and the refresh spinner is stopped.
	 */
	public void ShowSessionList(NotificationData Data) {
		GridData gridData = (GridData) Data.userInfo.get("GridData");
		if(gridData.fieldValues!=null && gridData.fieldValues.size()>0){
			ShowSessionList(gridData);
		} else if (gridData.fieldValues!=null && gridData.fieldValues.size()==0) {
			Utility.currentActivity.showAlertBox(GenericUtility.getString("No Asset Inventory"));
			Flags.WO_ENAB_MENU = false;
			
			ShowSessionList(gridData);
		} else {
			sessionpulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvAssetInvList);
			listview_custom lvWOList = sessionpulltoRefreshList.getRefreshableView();
			lvWOList.setBtnVisibility(false);
			sessionpulltoRefreshList.onRefreshComplete();
			Utility.currentActivity.showAlertBox(GenericUtility.getString("No Asset Inventory"));
		}

	}

	/**
	 * Clears the list, loads the new grid data, builds the adapter only on the first call and
	 * otherwise refreshes the existing one. The more button then follows gridData.moreData, and
	 * the pull-to-refresh spinner is ended.
	 */
	private void ShowSessionList(GridData gridData) {
		sessionpulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvAssetInvList);
		listview_custom lvAssetInvList = sessionpulltoRefreshList.getRefreshableView();
		clearSessionList();
		lvAssetInvList.setGridData(gridData);
		ListAdapter vCurrentAdapter = lvAssetInvList.getAdapter();
		if (vCurrentAdapter == null) {
			// The adapter is bound to the list returned by getList(). Later calls therefore rely
			// on clearSessionList emptying that same object rather than replacing it.
			ListAdapter vAdapter = new AssetInvListAdapter((AssetInventoryActivity) getActivity(), lvAssetInvList.getList());
			lvAssetInvList.setAdapter(vAdapter);
		} else {
			lvAssetInvList.refreshList();
		}
		
		lvAssetInvList.setBtnVisibility(gridData.moreData);
		sessionpulltoRefreshList.onRefreshComplete();
	}
	
	/**
	 * Hides the more button, sets the selection to -1 and empties the backing list in place,
	 * skipping the clear when the list is null, then redraws.
	 */
	public void clearSessionList(){
		sessionpulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvAssetInvList);
		listview_custom lvSessionList = sessionpulltoRefreshList.getRefreshableView();
		lvSessionList.setBtnVisibility(false);
		lvSessionList.setList_sel_indx(-1);
		if (lvSessionList.getList() != null){
			lvSessionList.getList().clear();
		}
		lvSessionList.refreshList();
	}

	@SuppressWarnings("unchecked")
	public void Failure(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		if (sessionpulltoRefreshList != null) {
			sessionpulltoRefreshList.onRefreshComplete();
		}
		
		String faultMessage = (String)Data.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
		
	}
	
}
