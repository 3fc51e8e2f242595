/*
 * Shows the parts of the physical-inventory transaction held in the session, loading them through
 * a PhysicalInventoryDataController that has this fragment as its observer. Search submit, search
 * clear, reset, load-more, scanner input and sendDataRVFrgmnt all end in getPartList, which passes
 * the transaction code and searchText to the controller. Results come back in
 * ShowInventoryPartsList, which replaces or appends rows. Every path except load-more first resets
 * the shared paging position Variables.REC_POS_WO_EQUIP to 1. When the session says the record has
 * changed, a search change first shows a confirmation, and the YES handler does the reload.
 */
package com.branerix.android.eam.transit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5TRANSACTIONS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.PhysicalInventoryActivity;
import com.branerix.android.eam.transit.adapter.PhysicalInvPartListAdapter;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PhysicalInventoryDataController;
import com.branerix.android.eam.transit.custom.ScannerInputHandler;
import com.branerix.android.eam.transit.custom.listview_custom;

public class PhysicalInvFragment extends EAMBaseFragment implements
		ScannerInputHandler {

	/**
	 * This flag is set by the load-more button and consumed in ShowPartsList, so the next result
	 * is appended instead of clearing the rows already shown.
	 */
	private Boolean mIsLoadButton = false;
	/**
	 * This is the filter passed to the controller, and null means unfiltered.
	 */
	public String searchText = null;
	ListAdapter adapter=null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.physicalinv, container, false);
		
		setupTexts(view);
		setControlEvents(view);
		return view;		
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){		
		super.onActivityCreated(savedInstanceState);
		
		// The controller is created here and given this fragment as observer, so getPartList only
		// works once the activity exists.
		mDataController = new PhysicalInventoryDataController();
		mDataController.observer = this;
		
		enableDisableDelete(false);
	}
	
	private void setupTexts(View pView){
		GenericUtility.setLableText(pView, R.id.tvNoRecords, "No Records");
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Parts");
	}
	
	private void setControlEvents(View view){
		
		listview_custom lvPhysicalInvPartsLis = (listview_custom) view
				.findViewById(R.id.lvPhysicalInvPartList);

		final SearchView svSearch = (SearchView) view.findViewById(R.id.svSearch);
		svSearch.setOnCloseListener(new SearchView.OnCloseListener() {		
			@Override
			public boolean onClose() {				
				// Closing the search drops the filter and reloads the full list from the first
				// record.
				Variables.REC_POS_WO_EQUIP = 1;
				clearPartsList();
				svSearch.clearFocus();
				searchText = null;
				getPartList();
				return true;
			}
		});
		
		svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {			
			@Override
			public boolean onQueryTextSubmit(String query) {	
				// Only a non-blank query that differs from the current filter starts a load.
				// searchText is set before the unsaved-changes check, which is why onDialogNOClick
				// resets it to null when the user declines.
				if(!GenericUtility.isStringBlank(query) && !query.equals(searchText)){
					searchText = query;
					if (Utility.getSession().isRecordChanged){
						showRecordChangeAlertDialog();
					 }
					 else{
						 Variables.REC_POS_WO_EQUIP = 1;
						 clearPartsList();
						 getPartList();						 
					 }
				}				
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {	
				// Emptying the box removes the filter. The unfiltered list reloads at once, or
				// after confirmation if there are unsaved changes.
				if(GenericUtility.isStringBlank(newText)){
					searchText = null;
					if (Utility.getSession().isRecordChanged){
						showRecordChangeAlertDialog();
					 }
					 else{
						 Variables.REC_POS_WO_EQUIP = 1;
						 clearPartsList();
						 getPartList();						 
					 }
				}
				return true;
			}
		});
		
		lvPhysicalInvPartsLis.getBtn().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Load-more does not reset REC_POS_WO_EQUIP or clear the list; the flag
						// tells ShowPartsList to append the returned page.
						mIsLoadButton = true;
						getPartList();
					}
				});		
		
		ImageButton btnScan = (ImageButton) view
				.findViewById(R.id.btnScan);
		btnScan.setVisibility(View.GONE);	
		
		ImageButton ibSave = (ImageButton) view.findViewById(R.id.ibSave);
		ibSave.setEnabled(false);
		
		ImageButton ibReset = (ImageButton) view.findViewById(R.id.ibReset);
		ibReset.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				
				R5TRANSACTIONS assetparams = Utility.getSession()
					.getR5transactions();
			
				// Reset acts only when a session transaction exists. It drops the controller's
				// selected records and the changed flag, then reloads from the first record.
				// Because mIsLoadButton is false, ShowPartsList replaces the rows.
				if (assetparams != null) {
					Variables.REC_POS_WO_EQUIP = 1;
					((PhysicalInventoryDataController) mDataController).mSelRecList = null;
					Utility.getSession().setisRecordChanged(false);
					getPartList();
				}	
				
			}
		});
		
		ImageButton ibNew = (ImageButton) view.findViewById(R.id.ibNew);
		ibNew.setEnabled(false);	
		
	}
	
	@Override
	public void sendDataRVFrgmnt(String[] vals) {
		// vals is ignored. The menu is enabled, and the parts of the current session transaction
		// reload from the first record.
		Flags.ASSET_INV_ENAB_MENU = true;
		getActivity().invalidateOptionsMenu();
		
		Variables.REC_POS_WO_EQUIP = 1;
		getPartList();
	}
	
	public void getPartList(){
		
		R5TRANSACTIONS assetparams = Utility.getSession()
				.getR5transactions();
		
		// With no transaction in the session, nothing is requested and the list stays as it is.
		if (assetparams != null) {		
			((PhysicalInventoryDataController)mDataController).getPartsList(assetparams.TRA_CODE.toString(), searchText);
		}
	}
	
	public void clearPartsList(){
		
		listview_custom lvPhysicalInvPartList = (listview_custom) getView().findViewById(
				R.id.lvPhysicalInvPartList);

		lvPhysicalInvPartList.setBtnVisibility(false);
	
		// -1 marks no row as selected.
		lvPhysicalInvPartList.setList_sel_indx(-1);
		
		if (lvPhysicalInvPartList.getList() != null){
			lvPhysicalInvPartList.getList().clear();
		}
		
		lvPhysicalInvPartList.refreshList();
	
	}
	
	public void ShowInventoryPartsList(NotificationData Data){
		GridData gridData = (GridData) Data.userInfo
				.get("GridData");
		
		ShowPartsList(gridData);
		
		enableDisableDelete(false);
		View rvRLNoRecords = getView().findViewById(R.id.rlNoRecords);
		// The no-records panel is visible only when the returned page has zero rows.
		rvRLNoRecords.setVisibility(gridData.fieldValues.size() > 0 ? View.GONE : View.VISIBLE);
		refreshRecordView(null);		
	}

	private void ShowPartsList(GridData gridData) {

		listview_custom lvPhysicalresultList = (listview_custom) getView()
				.findViewById(R.id.lvPhysicalInvPartList);
		// Any result not started by load-more clears the list first. The flag is reset here, so
		// one press appends exactly one result.
		if (mIsLoadButton != true) {
			clearPartsList();
		} else {
			mIsLoadButton = false;
		}
		
		lvPhysicalresultList.setGridData(gridData);

		lvPhysicalresultList.setList_sel_indx(-1);

		if (gridData.fieldValues.size() > 0) {			
			adapter = lvPhysicalresultList
					.getAdapter();

			// The adapter is built once over the list view's own row list, and later results only
			// refresh it.
			if (adapter == null) {
				adapter = new PhysicalInvPartListAdapter((PhysicalInventoryActivity)getActivity(),
						lvPhysicalresultList.getList());
				lvPhysicalresultList
						.setAdapter(adapter);
			} else
				lvPhysicalresultList.refreshList();
			
			// ASSET_INV_ENAB_MENU follows whether rows came back, and invalidateOptionsMenu makes
			// the activity rebuild its menu to match.
			Flags.ASSET_INV_ENAB_MENU = true;

			getActivity().invalidateOptionsMenu();

		} else {
			Flags.ASSET_INV_ENAB_MENU = false;
			getActivity().invalidateOptionsMenu();
		}	
		
		// The load-more button is shown only while the result reports moreData.
		lvPhysicalresultList
		.setBtnVisibility(gridData.moreData);
	}

	public void enableDisableDelete(Boolean enableDisable) {
		// In disconnected mode the delete button follows the argument; in connected mode it is
		// always disabled. Any other mode leaves it unchanged.
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			ImageButton ibNew = (ImageButton) getView().findViewById(
					R.id.ibDelete);
			ibNew.setEnabled(enableDisable);
		}
		else if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
			((ImageButton) getView().findViewById(
					R.id.ibDelete)).setEnabled(false);
		}
	}
	
	/**
	 * This overload hands an edited row and its position to the controller. The NotificationData
	 * overload below only shows the saved message.
	 */
	public void UpdatePhysicalInventory(GridData gridData, int position){			
		((PhysicalInventoryDataController) mDataController).updatePart(gridData, position);	
	}
	
	public void UpdatePhysicalInventory(NotificationData Data) { 
		String msg = GenericUtility.getString("Record was saved successfully.");
		showNotification(msg);
	}
	
	public void Failure(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		// The fault text is read from the "fault" key of userInfo and shown after the progress
		// indicator is hidden.
		String faultMessage = (String) Data.userInfo
				.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
	}
	
	@Override 
	public void notifyScannerInput(String cntrName, String[] retVal) { 
		
		// Only the first scanned value is used. setQuery with submit true also passes a non-empty
		// value to onQueryTextSubmit, and the equality check against searchText stops the same
		// value from loading twice.
		if(retVal.length > 0){
			String retrievedVal = retVal[0];		
			((SearchView)getView().findViewById(R.id.svSearch)).setQuery(retrievedVal, true);
			if(!GenericUtility.isStringBlank(retrievedVal) && !retrievedVal.equals(searchText)){
				searchText = retrievedVal;
				clearPartsList();
				getPartList();
			}
		}		
	}
	
	@Override
	public void onDialogYESClick() {
		// Confirming discards the unsaved changes and reloads from the first record with the
		// filter already stored in searchText.
		Utility.getSession().setisRecordChanged(false);
		Variables.REC_POS_WO_EQUIP = 1;
		clearPartsList();
		getPartList();		
	}
	
	@Override
	public void onDialogNOClick() {
		// Declining keeps the current rows and drops the pending filter, so the same query can be
		// submitted again.
		searchText = null;
	}

}
