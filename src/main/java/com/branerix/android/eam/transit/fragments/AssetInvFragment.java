/*
 * Fragment that shows the result rows of one asset inventory session in a custom list view, keeps
 * those rows in step with an AssetInventoryDataController, and enables or disables the toolbar
 * buttons to match. The controller is created in onActivityCreated with this fragment as its
 * observer, and the public methods that take NotificationData add, update, roll back, delete or
 * replace rows in the list's GridData. Shared state includes the controller's mRecordValue, the
 * session object from Utility.getSession(), static Flags and Variables fields, and
 * AssetInventoryActivity's static blnNewAsset and searchText. Every method that looks up widgets
 * through getView() needs onCreateView to have returned first.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5ASSETCNA;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYPARAMS;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYRESULTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.AssetInventoryActivity;
import com.branerix.android.eam.transit.activity.AssetPopupActivity;
import com.branerix.android.eam.transit.adapter.AssetInvRVListAdapter;
import com.branerix.android.eam.transit.controller.AssetInventoryDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.custom.listview_custom;

/**
 * Extends EAMBaseFragment, which supplies mDataController, showNotification and refreshRecordView
 * used below.
 */
public class AssetInvFragment extends EAMBaseFragment{
	
	/**
	 * Set to true by the list's load button so the next ShowSessionResultList call skips clearing
	 * the list first; that call puts it back to false, so it lasts for one load only.
	 */
	private Boolean mIsLoadButton=false;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.assetinv, container, false);
		// Texts and listeners are wired on the freshly inflated view because getView() still
		// returns null until onCreateView has returned.
		setupTexts(view);
		setControlEvents(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The controller must exist before any button or row tap, since every handler below casts
		// and calls mDataController.
		mDataController = new AssetInventoryDataController();
		mDataController.observer = this;
		// getView() is set by now, so both helpers can find their buttons; the buttons stay
		// disabled until sendDataRVFrgmnt or reset enables them.
		enabledisablebtn(false);
		enableDisableDelete(false);
	}
	
	/**
	 * Puts the default texts on the new-asset button, the empty-list label and the page title;
	 * setHeader later replaces the title with the session id.
	 */
	private void setupTexts(View pView){
		GenericUtility.setButtonText(pView, R.id.ibNewAsset, "Create New Asset");
		GenericUtility.setLableText(pView, R.id.tvNoRecords, "No Records");
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Session");
	}

	private void setControlEvents(View view){
		final listview_custom lvSessionResultList = (listview_custom) view.findViewById(R.id.lvAssetInvRVList);
		lvSessionResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A tap marks the row as selected, redraws the list so the selection shows, and passes
			// the grid and row position to the controller's setModel so its model follows the
			// tapped row.
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				((listview_custom)parent).setList_sel_indx(position);
				((listview_custom)parent).refreshList();
				((AssetInventoryDataController)mDataController).setModel(((listview_custom)parent).gridData, position);
				// Only has an effect in disconnected mode; in connected mode enableDisableDelete
				// keeps delete disabled.
				enableDisableDelete(true);
				// Resets the shared static to 1, as the reset button and sendDataRVFrgmnt also do
				// before loading results.
				Variables.REC_POS_WO_EQUIP = 1;
			}
		});

		// The list's own button is the one ShowSessionResultList shows when gridData.moreData is
		// true; the flag set here keeps the current rows from being cleared when the next result
		// set arrives.
		lvSessionResultList.getBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsLoadButton=true;
				getSessionResults();
			}
		});
		ImageButton ibSave = (ImageButton)view.findViewById(R.id.ibSave);
		// Save starts disabled when the view is built.
		ibSave.setEnabled(false);

		ImageButton ibReset = (ImageButton) view.findViewById(R.id.ibReset);
		ibReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons are enabled even when there are no session parameters; only the
				// reload depends on them.
				enabledisablebtn(true);
				R5ASSETINVENTORYPARAMS assetparams = com.branerix.android.eam.transit.Utility.getSession().getR5assetinventoryparams();
				// With no session parameters there is no session id to query, so nothing is
				// reloaded.
				if(assetparams != null){
					Variables.REC_POS_WO_EQUIP = 1;
					getSessionResults();
				}
			}
		});


		ImageButton ibNew = (ImageButton)view.findViewById(R.id.ibNew);
		ibNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If PhysicalLocation is In Store then asset can not be added
				if ("C".equals(com.branerix.android.eam.transit.Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE)) {
					// For the object type "C" the new-asset dialog is not opened and only the
					// alert is shown.
					Utility.currentActivity.showAlertBox(GenericUtility.getString("Asset cannot be added if the Physical Location Type is In Store."));
				} else {
					// Set before the dialog opens; AddSessionResultList and showNewAsset put it
					// back to false.
					AssetInventoryActivity.blnNewAsset = true;
					FragmentManager fm = getFragmentManager();
					// Shown with an empty tag through the fragment manager of the host activity.
					AssetInvDiffLocDiagFragment dialogFragment = new AssetInvDiffLocDiagFragment();
					dialogFragment.show(fm,"");
				}
			}
		});
		
		ImageButton ibDelete = (ImageButton)view.findViewById(R.id.ibDelete);
		// The controller performs the delete of its current record; the row itself is removed from
		// the grid in DeleteSessionResult.
		ibDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AssetInventoryDataController)mDataController).deleteAssetInventoryResult();
			}
		});

		Button ibNewAsset = (Button)view.findViewById(R.id.ibNewAsset);
		ibNewAsset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an AssetPopupActivity already in the
				// task, closing the activities above it, instead of stacking a new copy.
				Intent i = new Intent(getActivity(), AssetPopupActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Enables or disables the new and reset buttons together and decides whether the new-asset
	 * button is shown; it calls getView(), so it must run after the view is created.
	 */
	public void enabledisablebtn(Boolean enbdisab)
	{
		//Check for the Version
		Button ibNewAsset = (Button)getView().findViewById(R.id.ibNewAsset);
		boolean vCanInsert = Boolean.TRUE;
		// Result of GenericUtility.enableFeatureForVersion for "11.1"; it only affects whether the
		// new-asset button is visible.
		Boolean vIsServerVersionGreaterThan111 = GenericUtility.enableFeatureForVersion("11.1");
		if(vCanInsert)
		{
			ImageButton ibNew = (ImageButton)getView().findViewById(R.id.ibNew);
			ibNew.setEnabled(enbdisab);
			
			ImageButton ibReset = (ImageButton)getView().findViewById(R.id.ibReset);
			ibReset.setEnabled(enbdisab);

			// The new-asset button is VISIBLE only when both the version check and enbdisab are
			// true, for example true and true; true with false, or false with true, both give
			// GONE.
			if(vIsServerVersionGreaterThan111 && enbdisab)
			{
				ibNewAsset.setVisibility(View.VISIBLE);
			}
			else
			{
				ibNewAsset.setVisibility(View.GONE);
			}
			
		}
		else
		{
			ImageButton ibNew = (ImageButton)getView().findViewById(R.id.ibNew);
			ibNew.setEnabled(vCanInsert);
			
			ImageButton ibReset = (ImageButton)getView().findViewById(R.id.ibReset);
			ibReset.setEnabled(vCanInsert);

			ibNewAsset.setVisibility(View.GONE);

		}
	}

	@Override
	public void sendDataRVFrgmnt(String[] vals) {
		enabledisablebtn(true);
		Flags.ASSET_INV_ENAB_MENU = true;
		getActivity().invalidateOptionsMenu();
		Variables.REC_POS_WO_EQUIP = 1;
		getSessionResults();
	}

	/**
	 * Only issues the request: the session id goes to the controller as a string together with
	 * AssetInventoryActivity.searchText, and the list itself is not touched here; with no session
	 * parameters nothing happens.
	 */
	public void getSessionResults() {
		R5ASSETINVENTORYPARAMS assetparams = com.branerix.android.eam.transit.Utility.getSession().getR5assetinventoryparams();
		if(assetparams != null){
			((AssetInventoryDataController)mDataController).getAssetInventoryResults(assetparams.AIP_SESSIONID.toString(),AssetInventoryActivity.searchText);
			// The title shows the id, so a session id of 42 gives the text for "Session" followed
			// by ":42".
			setHeader(assetparams.AIP_SESSIONID.intValue());
		}
	}

	/**
	 * Hides the load-more button, clears the selection to -1 and empties the backing list if one
	 * exists, then redraws so the emptied list is shown.
	 */
	public void clearSessionResultList() {
		listview_custom lvSessionResultList = (listview_custom) getView().findViewById(R.id.lvAssetInvRVList);
		lvSessionResultList.setBtnVisibility(false);
		lvSessionResultList.setList_sel_indx(-1);
		if(lvSessionResultList.getList() != null){
			lvSessionResultList.getList().clear();
		}
		lvSessionResultList.refreshList();
	}

	/**
	 * Builds the title from GenericUtility.getString("Session"), a colon and the id.
	 */
	private void setHeader(Integer sessionID) {
		TextView txtTitle = (TextView)getView().findViewById(R.id.tvPageTitle);
		txtTitle.setText(GenericUtility.getString("Session")+":"+sessionID);
	}

	/**
	 * Appends the controller's current record as a new row after a save: a value array sized to
	 * the grid's column count is filled column by column and then added at the end of the grid.
	 * Data is not read, so null may be passed, as UpdateSessionResultList does.
	 */
	public void AddSessionResultList(NotificationData Data) {
		listview_custom lvAsseetresultList = (listview_custom) getView().findViewById(R.id.lvAssetInvRVList);
		// The pending new-asset state set by the new button ends once a row is added.
		AssetInventoryActivity.blnNewAsset = false;

		R5ASSETINVENTORYRESULTS r5AssetInvRes = ((AssetInventoryDataController) mDataController).mRecordValue;

		((AssetInventoryDataController)mDataController).mRecordValue.AIR_RECORDID = "1";
		// The record id is set to "1" on the controller's record, and that value is what lands in
		// the AIR_UPDATECOUNT column below.
		r5AssetInvRes.AIR_RECORDID = "1";

		// Cells for columns that are not filled below stay null in the row.
		String[] valueList = new String[lvAsseetresultList.gridData.fieldName.length];

		// getPosOfFieldinList returns -1 for a column the grid does not have, so every assignment
		// is guarded and absent columns are skipped.
		if(lvAsseetresultList.getPosOfFieldinList("AIR_DISPOSITION")!=-1)
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_DISPOSITION")]=r5AssetInvRes.AIR_DISPOSITION;
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_INVENTORYVERIFICATIONDATE")!=-1)
		{
			// A null verification date leaves the cell null instead of formatting it.
			if (r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE != null) {
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_INVENTORYVERIFICATIONDATE")] = GenericUtility.getDtTime_Str(r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE);
			}
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ")!=-1)
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ")] = r5AssetInvRes.AIR_OBJ;
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_DESC")!=-1)
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_DESC")] = r5AssetInvRes.AIR_OBJ_DESC;
		}
		if (lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_ORG") != -1) {
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_ORG")] = r5AssetInvRes.AIR_OBJ_ORG;
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUS")!=-1)
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUS")] = r5AssetInvRes.AIR_OBJ_STATUS;
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUSDESC")!=-1)
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUSDESC")] = r5AssetInvRes.AIR_OBJ_STATUSDESC;
		}
		// For object type "C" the observed location column is filled with the observed bin
		// location, and the location org column is not filled.
		if ("C".equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE)) {
			if (lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION") != -1) {
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION")] = r5AssetInvRes.AIR_OBSERVED_BINLOCATION;
			}
		} else {
			if(lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION")] = r5AssetInvRes.AIR_OBSERVED_LOCATION;
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION_ORG")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION_ORG")] = r5AssetInvRes.AIR_OBSERVED_LOCATION_ORG;
			}
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_RESOLUTION")!=-1)
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_RESOLUTION")] = r5AssetInvRes.AIR_RESOLUTION;
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_SESSIONID")!=-1)
		{
			if (r5AssetInvRes.AIR_SESSIONID != null) {
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_SESSIONID")] = Integer.toString(r5AssetInvRes.AIR_SESSIONID.intValue());
			}
		}
		// The column is filled only when the record id is not blank; after the assignment above it
		// is always "1" here.
		if(lvAsseetresultList.getPosOfFieldinList("AIR_UPDATECOUNT")!=-1 && !GenericUtility.isStringBlank(r5AssetInvRes.AIR_RECORDID))
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_UPDATECOUNT")] = r5AssetInvRes.AIR_RECORDID;
		}
		if(lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION")!=-1)
		{
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION")] = r5AssetInvRes.AIR_SYSTEM_LOCATION;
		}

		if (lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION_ORG") != -1) {
			valueList[lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION_ORG")] = r5AssetInvRes.AIR_SYSTEM_LOCATION_ORG;
		}
		// With rows present the new row goes in at index size, which is after the last row: with 3
		// rows it is added at location 3; an empty grid uses location 1.
		if(lvAsseetresultList.gridData.fieldValues.size() > 0)
		{
			lvAsseetresultList.gridData.addRowToGridAtLocation(valueList, lvAsseetresultList.gridData.fieldValues.size());
		} else {
			lvAsseetresultList.gridData.addRowToGridAtLocation(valueList, 1);
		}
		// Selects the last row, which is the one just added: with 4 rows after the add the index
		// is 3.
		lvAsseetresultList.setList_sel_indx(lvAsseetresultList.gridData.fieldValues.size() - 1);
		// Stores the record in the session; RollBackSessionResultList later restores rows from
		// this stored copy.
		com.branerix.android.eam.transit.Utility.getSession().setR5assetinventoryresults(((AssetInventoryDataController) mDataController).mRecordValue);
		lvAsseetresultList.refreshList();
		// Scrolls the list to the new last row.
		lvAsseetresultList.setSelection(lvAsseetresultList.gridData.fieldValues.size() -1);
		String msg = GenericUtility.getString("Record was successfully saved.");
		showNotification(msg);

		// The new row is selected, so delete can be enabled in disconnected mode.
		enableDisableDelete(true);
	}

	/**
	 * Finds the first row whose AIR_OBJ equals the controller record's asset and overwrites that
	 * row's cells by column name; if no row matches, the record is appended through
	 * AddSessionResultList instead.
	 */
	public void UpdateSessionResultList(NotificationData Data) {
		listview_custom lvAsseetresultList = (listview_custom) getView().findViewById(R.id.lvAssetInvRVList);
		int Indx = -1;

		R5ASSETINVENTORYRESULTS r5AssetInvRes = ((AssetInventoryDataController) mDataController).mRecordValue;
		((AssetInventoryDataController)mDataController).mRecordValue.AIR_RECORDID = "1";
		// As in AddSessionResultList, the record id becomes "1" and is written into the
		// AIR_UPDATECOUNT column below.
		r5AssetInvRes.AIR_RECORDID = "1";
		Boolean chkFlag = false;
		// Linear scan that stops at the first matching row, so with duplicate asset codes only the
		// earliest row is updated.
		for(int i = 0; i < lvAsseetresultList.gridData.fieldValues.size(); i++) {
			if(!chkFlag)
			{
				if(lvAsseetresultList.gridData.getFieldAsString("AIR_OBJ",i).equals(r5AssetInvRes.AIR_OBJ))
				{
					chkFlag = true;
					Indx = i;
					break;
				}					
			}
		}

		// No matching row means the asset is not yet in the list, so a new row is added.
		if(!chkFlag) {
			AddSessionResultList(null);
		} else {
			lvAsseetresultList.gridData.setFieldAsString("AIR_DISPOSITION", Indx, r5AssetInvRes.AIR_DISPOSITION);
			if (r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE != null) {
				lvAsseetresultList.gridData.setFieldAsString("AIR_INVENTORYVERIFICATIONDATE", Indx,GenericUtility.getDt_Str(r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE));
			}
			lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ", Indx, r5AssetInvRes.AIR_OBJ);
			lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_DESC", Indx, r5AssetInvRes.AIR_OBJ_DESC);
			lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_ORG", Indx, r5AssetInvRes.AIR_OBJ_ORG);
			// For object type "C", the bin columns take the observed and the system bin.
			if ("C".equals(Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE)) {
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBSERVED_BINLOCATION", Indx, r5AssetInvRes.AIR_OBSERVED_BINLOCATION);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_BIN", Indx, r5AssetInvRes.OBJ_BIN);
			} else {
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBSERVED_LOCATION", Indx, r5AssetInvRes.AIR_OBSERVED_LOCATION);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBSERVED_LOCATION_ORG", Indx, r5AssetInvRes.AIR_OBSERVED_LOCATION_ORG);
				lvAsseetresultList.gridData.setFieldAsString("AIR_SYSTEM_LOCATION", Indx, r5AssetInvRes.AIR_SYSTEM_LOCATION);
				lvAsseetresultList.gridData.setFieldAsString("AIR_SYSTEM_LOCATION_ORG", Indx, r5AssetInvRes.AIR_SYSTEM_LOCATION_ORG);
			}
			lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_STATUS", Indx, r5AssetInvRes.AIR_OBJ_STATUS);
			lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_STATUSDESC", Indx, r5AssetInvRes.AIR_OBJ_STATUSDESC);
			lvAsseetresultList.gridData.setFieldAsString("AIR_RESOLUTION", Indx, r5AssetInvRes.AIR_RESOLUTION);
			// The session id is stored as a number, converted with doubleValue.
			lvAsseetresultList.gridData.setFieldAsNumber("AIR_SESSIONID", Indx, r5AssetInvRes.AIR_SESSIONID.doubleValue());
			lvAsseetresultList.gridData.setFieldAsString("AIR_UPDATECOUNT", Indx,r5AssetInvRes.AIR_RECORDID);
			lvAsseetresultList.gridData.setFieldAsString("AIR_SYSTEM_LOCATION", Indx, r5AssetInvRes.AIR_SYSTEM_LOCATION);
			lvAsseetresultList.gridData.setFieldAsString("AIR_SYSTEM_LOCATION_ORG", Indx, r5AssetInvRes.AIR_SYSTEM_LOCATION_ORG);
			// The updated row becomes the selected one before the list is redrawn.
			lvAsseetresultList.setList_sel_indx(Indx);
			lvAsseetresultList.refreshList();

			// Keeps the session copy equal to what the row now shows, for a later rollback.
			com.branerix.android.eam.transit.Utility.getSession().setR5assetinventoryresults(((AssetInventoryDataController) mDataController).mRecordValue);
			String msg = GenericUtility.getString("Record was successfully saved.");
			showNotification(msg);
			
			enableDisableDelete(true);	
		}
	}


	/**
	 * Restores the selected row from the record stored in the session, which AddSessionResultList
	 * and UpdateSessionResultList set; with no selection (-1) only the delete button is disabled.
	 */
	public void RollBackSessionResultList(NotificationData Data) {
		listview_custom lvAsseetresultList = (listview_custom) getView().findViewById(R.id.lvAssetInvRVList);
		int Indx = lvAsseetresultList.getList_sel_indx();
		if(Indx != -1) {
			R5ASSETINVENTORYRESULTS r5AssetInvRes = com.branerix.android.eam.transit.Utility.getSession().getR5assetinventoryresults();
			Boolean chkFlag = false;
			// Checks that the stored record's asset code appears in some row; the values are then
			// written into the selected row, not into the matching one.
			for(int i = 0; i < lvAsseetresultList.gridData.fieldValues.size(); i++) {
				if(!chkFlag) {
					if(lvAsseetresultList.gridData.getFieldAsString("AIR_OBJ",i).equals(r5AssetInvRes.AIR_OBJ)) {
						chkFlag = true;
						break;
					}
				}
			}
			if(!chkFlag) {
				// Returning here also skips the enableDisableDelete(false) call at the end of the
				// method.
				return;
			} else {
				lvAsseetresultList.gridData.setFieldAsString("AIR_DISPOSITION", Indx, r5AssetInvRes.AIR_DISPOSITION);
				if (r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE != null) {
					lvAsseetresultList.gridData.setFieldAsString("AIR_INVENTORYVERIFICATIONDATE", Indx,GenericUtility.getDt_Str(r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE));
				}
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ", Indx, r5AssetInvRes.AIR_OBJ);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_DESC", Indx, r5AssetInvRes.AIR_OBJ_DESC);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_ORG",Indx,r5AssetInvRes.AIR_OBJ_ORG);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_STATUS", Indx, r5AssetInvRes.AIR_OBJ_STATUS);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBJ_STATUSDESC", Indx, r5AssetInvRes.AIR_OBJ_STATUSDESC);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBSERVED_LOCATION", Indx, r5AssetInvRes.AIR_OBSERVED_LOCATION);
				lvAsseetresultList.gridData.setFieldAsString("AIR_OBSERVED_LOCATION_ORG", Indx,r5AssetInvRes.AIR_OBSERVED_LOCATION_ORG);				
				lvAsseetresultList.gridData.setFieldAsString("AIR_RESOLUTION", Indx, r5AssetInvRes.AIR_RESOLUTION);
				// The session id is converted with doubleValue, as in UpdateSessionResultList.
				lvAsseetresultList.gridData.setFieldAsNumber("AIR_SESSIONID", Indx, r5AssetInvRes.AIR_SESSIONID.doubleValue());
				lvAsseetresultList.gridData.setFieldAsString("AIR_UPDATECOUNT",Indx, r5AssetInvRes.AIR_RECORDID);
				lvAsseetresultList.gridData.setFieldAsString("AIR_SYSTEM_LOCATION", Indx, r5AssetInvRes.AIR_SYSTEM_LOCATION);
				lvAsseetresultList.gridData.setFieldAsString("AIR_SYSTEM_LOCATION_ORG", Indx, r5AssetInvRes.AIR_SYSTEM_LOCATION_ORG);
				lvAsseetresultList.refreshList();
			}
		}
		// After a rollback, or when nothing is selected, delete is disabled.
		enableDisableDelete(false);
	}

	/**
	 * Removes the selected row from the grid, so it relies on a row being selected; the selection
	 * is then cleared to -1, delete is disabled and the load-more button is hidden.
	 */
	public void DeleteSessionResult(NotificationData Data) {
		listview_custom lvSessionResultList = (listview_custom) getView().findViewById(R.id.lvAssetInvRVList);
		lvSessionResultList.gridData.deleteRowInGridAtLocation(lvSessionResultList.getList_sel_indx());
		enableDisableDelete(false);
		lvSessionResultList.setBtnVisibility(false);
		lvSessionResultList.setList_sel_indx(-1);
		lvSessionResultList.refreshList();
		String msg = GenericUtility.getString("Record was successfully deleted.");
		// Confirms the delete to the user through the base fragment's notification.
		showNotification(msg);
	}

	/**
	 * Takes the result grid from the notification's userInfo under the key "GridData", loads it
	 * into the list and shows the no-records panel only when it has zero rows.
	 */
	public void ShowSessionResultList(NotificationData Data) {
		GridData gridData = (GridData) Data.userInfo.get("GridData");
		ShowSessionResultList(gridData);
		enableDisableDelete(false);
		View noRecordView = getView().findViewById(R.id.rlNoRecords);
		noRecordView.setVisibility(gridData.fieldValues.size() > 0 ? View.GONE : View.VISIBLE);
		refreshRecordView(null);
	}
	
	/**
	 * Replaces the list's grid with the new result set: the list is cleared first unless the load
	 * button started this load, and the selection is reset to -1 either way.
	 */
	private void ShowSessionResultList(GridData gridData) {
		listview_custom lvAsseetresultList = (listview_custom) getView().findViewById(R.id.lvAssetInvRVList);
		if(!mIsLoadButton)
		{
			clearSessionResultList();
		}
		else
		{
			// The load-button flag is used once and reset, so later loads clear the list again.
			mIsLoadButton=false;
		}
		lvAsseetresultList.setGridData(gridData);
		lvAsseetresultList.setList_sel_indx(-1);
		if (gridData.fieldValues.size() > 0) {
			ListAdapter adapter = lvAsseetresultList.getAdapter();
			// The adapter is created once over the list's backing list; later loads only redraw
			// through the existing adapter.
			if(adapter == null)
			{
				adapter = new AssetInvRVListAdapter((AssetInventoryActivity)getActivity(),lvAsseetresultList.getList());
				lvAsseetresultList.setAdapter(adapter);
			}else
			{
				lvAsseetresultList.refreshList();
			}
			// The menu flag follows whether there are rows, and invalidateOptionsMenu makes the
			// activity rebuild its menu with it.
			Flags.ASSET_INV_ENAB_MENU = true;
			getActivity().invalidateOptionsMenu();
		} else {
			Flags.ASSET_INV_ENAB_MENU = false;
			getActivity().invalidateOptionsMenu();
		}
		// The load-more button is shown only when the grid says more data is available.
		lvAsseetresultList.setBtnVisibility(gridData.moreData);
	}

	/**
	 * In disconnected mode the delete button follows the argument; in connected mode it is always
	 * disabled, whatever is passed, and any other mode leaves it unchanged.
	 */
	public void enableDisableDelete(Boolean enableDisable)
	{
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
		{
			ImageButton ibDelete = (ImageButton)getView().findViewById(R.id.ibDelete);
			ibDelete.setEnabled(enableDisable);
		}
		else if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
			((ImageButton)getView().findViewById(R.id.ibDelete)).setEnabled(false);			
		}
	}
	/**
	 * Hides the progress indicator and shows the string stored under "fault" in the notification's
	 * userInfo as an alert.
	 */
	public void Failure(NotificationData Data)
	{
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String)Data.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);
	}
	/**
	 * Adds the asset stored in the session by the new-asset flow as a new list row and copies its
	 * identifying fields into the controller's current record; if the view, the grid or the asset
	 * code is missing, only the new-asset flag is cleared.
	 */
	public void showNewAsset()
	{
		listview_custom lvAsseetresultList = null;
		 // Guarded because this can run when the fragment has no view; lvAsseetresultList then
		 // stays null and the row is not added.
		 if(getView() != null){
			 lvAsseetresultList = (listview_custom) getView().findViewById(R.id.lvAssetInvRVList);
		 }
		AssetInventoryActivity.blnNewAsset = false;
		R5ASSETCNA r5AssetInvRes = com.branerix.android.eam.transit.Utility.getSession().getR5Assetcna();
		if(r5AssetInvRes != null){
			// A record id of "0" is not blank, so it is written into the AIR_UPDATECOUNT column
			// below.
			r5AssetInvRes.AIR_RECORDID = "0";
		}else{
			r5AssetInvRes = new R5ASSETCNA();
		}
		// A blank asset code means there is nothing to add, so the method ends without touching
		// the list.
		if(lvAsseetresultList != null && lvAsseetresultList.gridData != null && !GenericUtility.isStringBlank(r5AssetInvRes.AIR_OBJ))
		{
			AssetInventoryDataController vAssetInventoryDataController = (AssetInventoryDataController)mDataController;
			R5ASSETINVENTORYRESULTS vR5ASSETINVENTORYRESULTS = vAssetInventoryDataController.mRecordValue;

			// These copies make the controller's current record describe the newly added asset.
			vR5ASSETINVENTORYRESULTS.AIR_OBJ = r5AssetInvRes.AIR_OBJ;
			vR5ASSETINVENTORYRESULTS.AIR_OBJ_DESC =  r5AssetInvRes.AIR_OBJ_DESC;
			vR5ASSETINVENTORYRESULTS.AIR_OBJ_ORG = r5AssetInvRes.AIR_OBJ_ORG;
			vR5ASSETINVENTORYRESULTS.AIR_TYPE = r5AssetInvRes.AIR_TYPE;
			vR5ASSETINVENTORYRESULTS.AIR_RTYPE = r5AssetInvRes.AIR_RTYPE;
			vR5ASSETINVENTORYRESULTS.AIR_MRC = r5AssetInvRes.AIR_MRC;
			vR5ASSETINVENTORYRESULTS.AIR_PART = r5AssetInvRes.AIR_PART;
			vR5ASSETINVENTORYRESULTS.AIR_STORE = r5AssetInvRes.AIR_STORE;
			vR5ASSETINVENTORYRESULTS.AIR_OBJ_STATUS = r5AssetInvRes.AIR_OBJ_STATUS;
			vR5ASSETINVENTORYRESULTS.AIR_OBJ_RSTATUS = r5AssetInvRes.AIR_OBJ_RSTATUS;
			vR5ASSETINVENTORYRESULTS.AIR_BIN = r5AssetInvRes.AIR_BIN;
			vR5ASSETINVENTORYRESULTS.AIR_LOT = r5AssetInvRes.AIR_LOT;
			vR5ASSETINVENTORYRESULTS.autonum = r5AssetInvRes.autonum;
			
			String[] valueList = new String[lvAsseetresultList.gridData.fieldName.length];
			if(lvAsseetresultList.getPosOfFieldinList("AIR_DISPOSITION")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_DISPOSITION")]=r5AssetInvRes.AIR_DISPOSITION;
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_INVENTORYVERIFICATIONDATE")!=-1)
			{
				if (r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE != null) {
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_INVENTORYVERIFICATIONDATE")] = GenericUtility.getDtTime_Str(r5AssetInvRes.AIR_INVENTORYVERIFICATIONDATE);
				}
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ")] = r5AssetInvRes.AIR_OBJ;
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_DESC")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_DESC")] = r5AssetInvRes.AIR_OBJ_DESC;
			}
			if (lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_ORG") != -1) {
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_ORG")] = r5AssetInvRes.AIR_OBJ_ORG;
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUS")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUS")] = r5AssetInvRes.AIR_OBJ_STATUS;
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUSDESC")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_STATUSDESC")] = r5AssetInvRes.AIR_OBJ_STATUSDESC;
			}
			// For object type "C" the bin columns are filled, with AIR_BIN feeding AIR_OBJ_BIN;
			// for other types AIR_BIN fills the system location column instead.
			if ("C".equals(com.branerix.android.eam.transit.Utility.getSession().getR5assetinventoryparams().AIP_OBJ_TYPE)) {
				if (lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_BINLOCATION") != -1) {
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_BINLOCATION")] = r5AssetInvRes.AIR_OBSERVED_BINLOCATION;
				}
				if (lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_BIN") != -1) {
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBJ_BIN")] = r5AssetInvRes.AIR_BIN;
				}
			} else {
				if(lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION")!=-1)
				{
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION")] = r5AssetInvRes.AIR_OBSERVED_LOCATION;
				}
				if(lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION_ORG")!=-1)
				{
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_OBSERVED_LOCATION_ORG")] = r5AssetInvRes.AIR_OBSERVED_LOCATION_ORG;
				}
				if(lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION")!=-1)
				{
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION")] = r5AssetInvRes.AIR_BIN;
				}
				if (lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION_ORG") != -1) {
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_SYSTEM_LOCATION_ORG")] = r5AssetInvRes.AIR_SYSTEM_LOCATION_ORG;
				}
				
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_RESOLUTION")!=-1)
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_RESOLUTION")] = r5AssetInvRes.AIR_RESOLUTION;
			}

			if(lvAsseetresultList.getPosOfFieldinList("AIR_SESSIONID")!=-1)
			{
				if (r5AssetInvRes.AIR_SESSIONID != null) {
					valueList[lvAsseetresultList.getPosOfFieldinList("AIR_SESSIONID")] = Integer.toString(r5AssetInvRes.AIR_SESSIONID.intValue());
				}
			}
			if(lvAsseetresultList.getPosOfFieldinList("AIR_UPDATECOUNT")!=-1 && !GenericUtility.isStringBlank(r5AssetInvRes.AIR_RECORDID))
			{
				valueList[lvAsseetresultList.getPosOfFieldinList("AIR_UPDATECOUNT")] = r5AssetInvRes.AIR_RECORDID;
			}

			// Same placement rule as AddSessionResultList: at index size when rows exist, location
			// 1 when the grid is empty.
			if(lvAsseetresultList.gridData.fieldValues.size() > 0)
			{
				lvAsseetresultList.gridData.addRowToGridAtLocation(valueList, lvAsseetresultList.gridData.fieldValues.size());
			}else
			{
				lvAsseetresultList.gridData.addRowToGridAtLocation(valueList, 1);
			}
			lvAsseetresultList.setList_sel_indx(lvAsseetresultList.gridData.fieldValues.size() - 1);
			// The stored new asset is cleared once added so a later call does not add it again;
			// unlike AddSessionResultList, the session's stored results copy is not set here.
			com.branerix.android.eam.transit.Utility.getSession().setR5Assetcna(null);
			lvAsseetresultList.refreshList();
			// Scrolls to the new last row, which is also the selected one.
			lvAsseetresultList.setSelection(lvAsseetresultList.gridData.fieldValues.size() -1);
			String msg = GenericUtility.getString("Record was successfully saved.");
			showNotification(msg);

			enableDisableDelete(true);
		}
	}
}
