/*
 * Lists flex business rules in a pull-to-refresh list with a load-more button and keeps that list
 * in step with the record view fragment. Loading goes through a FlexDataController whose observer
 * is this fragment; showFlexList and Failure handle its results. A row tap sets Flags.FLEX_EDIT,
 * hands the row to the controller and asks the record view to load it. If the session reports
 * unsaved changes, a dialog is shown instead, and its YES replays the tap. The record view calls
 * the refrshFlexList overloads after add, update and delete, and isDeleteMode, set by that
 * fragment, decides whether the selected row is rewritten or removed.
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
import com.branerix.android.eam.common.model.R5FLEXSQL;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.FlexMainActivity;
import com.branerix.android.eam.transit.adapter.FlexListAdapter;
import com.branerix.android.eam.transit.controller.FlexDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.custom.PullToRefreshBase;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.listview_custom;

/*
	 * 
	 * Flex Business Rules List Fragment
	 *  
	 */
public class FlexListFragment extends EAMBaseFragment {

		private PullToRefreshListView mFlexpulltoRefreshList;
		/**
		 * Raw position of the last tapped row, or -1 before any tap; onDialogYESClick replays the
		 * tap at this position.
		 */
		private int selectedIndex = -1;
		private Boolean mIsLoadButton = false;
		/**
		 * Public; set by the record view's Delete button and cleared by its refreshFlexList after
		 * the list has been synced.
		 */
		public Boolean isDeleteMode = false;
		@Override
		public View onCreateView(LayoutInflater inflater, 
				ViewGroup container, Bundle savedInstanceState) {
		
			super.onCreateView(inflater, container, savedInstanceState);
		
			View view = inflater.inflate(R.layout.flex_item_list, container, false);
			setControlEvents(view);
			return view;
	}

		private void setControlEvents(View view) {
			
			// Set PullToRefresh listener
			mFlexpulltoRefreshList = (PullToRefreshListView) view.findViewById(R.id.lvFlexList);
			// The inner list view owns the load-more button wired below.
			listview_custom lvPhysicalInveList = mFlexpulltoRefreshList.getRefreshableView();
			mFlexpulltoRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {
	
					@Override
					public void onRefresh(PullToRefreshBase<listview_custom> refreshView) {
					
						String label = DateUtils.formatDateTime(Utility.sharedContext, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// A pull starts paging over from 1 before the list is fetched again.
						Variables.REC_POS_WO_EQUIP = 1;
					// Do work to refresh the list here.
						((FlexDataController)mDataController).getFlexList();
					}
				});

			mFlexpulltoRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
			// Stored before the unsaved-changes check so that a YES in the dialog can replay this
			// exact tap.
			selectedIndex = position;
			if (Utility.getSession().isRecordChanged)
			{
				 showRecordChangeAlertDialog();
			}
			else
			{
			Flags.FLEX_EDIT = true;
			FragmentManager fragmentManager = getFragmentManager();
			// The row's values are passed on, but FlexFragment ignores them and loads the record
			// from the session.
			String[] listVal = (String[]) parent.getItemAtPosition(position);
			((listview_custom) parent).setList_sel_indx(position-1);
			
			((FlexDataController)mDataController).setModel(((listview_custom) parent).gridData,position);
			
			// The record view is looked up by container id; on FlexFragment sendDataRVFrgmnt
			// triggers getFlex.
			EAMBaseFragment frgmnt = (EAMBaseFragment) fragmentManager.findFragmentById(R.id.llRecordView);
			Utility.getSession().getR5flexSql();
			frgmnt.sendDataRVFrgmnt(listVal);				
					
			((listview_custom) parent).refreshList();
		}
			}
			});
				// Load more fetches the next page without resetting the counter, unlike a
				// pull-to-refresh.
				lvPhysicalInveList.getBtn().setOnClickListener(new View.OnClickListener() {
	
				@Override
					public void onClick(View v) {
					
					mIsLoadButton = true;
				
			
					getFlexList();
				}
				});
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
		
			super.onActivityCreated(savedInstanceState);
			
			// Clearing the flag before the first load means the first tap never raises the
			// unsaved-changes dialog.
			Utility.getSession().isRecordChanged = false;

			mDataController = new FlexDataController();
			mDataController.observer = this;
	
			// Begin on creating list item
				Variables.REC_POS_WO_EQUIP = 1;
				
				getFlexList();
		
			}
		
	
		/**
		 * Method call to get Flex List
		 */
		public void getFlexList() {
		
			((FlexDataController)mDataController).getFlexList();
	
		}
	
	/**
	 * Picks one of three cases: rows present are shown; an empty result shows "No Records", turns
	 * off WO_ENAB_MENU and still renders, which clears the old rows. A null fieldValues only hides
	 * load-more and ends the refresh animation.
	 */
	public void showFlexList(NotificationData Data) {
			
			GridData gridData = (GridData) Data.userInfo.get("GridData");
		// condition to load listview depending on list record count
			if(gridData.fieldValues != null && gridData.fieldValues.size() > 0){
				// Non-empty result, e.g. five rows, goes straight to rendering.
				ShowPhysicalInvList(gridData);
			}
			else if (gridData.fieldValues != null && gridData.fieldValues.size() == 0)
			{
				Utility.currentActivity.showAlertBox(GenericUtility.getString("No Records"));
				Flags.WO_ENAB_MENU = false;
				
				ShowPhysicalInvList(gridData);
			}
			else{
			// List pulltorefresh object assign
			mFlexpulltoRefreshList = (PullToRefreshListView)getView().findViewById(R.id.lvFlexList);
			listview_custom lvWOList = mFlexpulltoRefreshList.getRefreshableView();
			
			// Null data: old rows stay visible, but load-more is hidden so no further page is
			// requested.
			lvWOList.setBtnVisibility(false);
			mFlexpulltoRefreshList.onRefreshComplete();
			Utility.currentActivity.showAlertBox(GenericUtility.getString("No Records"));
		
			}	
		}
	
	/**
	 * Renders a page of rows into the list.
	 */
	private void ShowPhysicalInvList(GridData gridData) {
		
		mFlexpulltoRefreshList = (PullToRefreshListView)getView().findViewById(R.id.lvFlexList);
		listview_custom lvFlexList = mFlexpulltoRefreshList.getRefreshableView();
		// Clears the current rows and selection first, so the grid data below replaces the list
		// instead of adding to it.
		refrshFlexList();
		
		lvFlexList.setGridData(gridData);
		
		// Begin setListAdater
			ListAdapter adapter = lvFlexList.getAdapter();
			// The adapter is created only once; later loads just refresh the existing one.
			if (adapter == null) {   
				// Begin on creating list item
				ListAdapter adapter1 = new FlexListAdapter((FlexMainActivity)getActivity(), lvFlexList.getList());
				lvFlexList.setAdapter(adapter1);
			} else {
				lvFlexList.refreshList();
			}
			// Begin setting the "load more" button appear or gone
			lvFlexList.setBtnVisibility(gridData.moreData);
	
			// Notify PullToRefreshListView to know that data list has been loaded
			mFlexpulltoRefreshList.onRefreshComplete();
		}
		
		/**
		 * clear the flex list
		 */
		public void refrshFlexList() {

			// Hides load-more, drops the selection and empties the backing list in place, then
			// redraws.
			mFlexpulltoRefreshList = (PullToRefreshListView)getView().findViewById(R.id.lvFlexList);
			listview_custom lvSessionList = mFlexpulltoRefreshList.getRefreshableView();
			lvSessionList.setBtnVisibility(false);
			// A selection of -1 makes the next refrshFlexList(flex) insert a new row at the top
			// instead of rewriting one.
			lvSessionList.setList_sel_indx(-1);
			if (lvSessionList.getList() != null) {
				lvSessionList.getList().clear();
			}
			
			lvSessionList.refreshList();

		}
		
		/**
		 * refresh flex list when new Flex is added or editted in flex Fragment
		 * @param flex: new or edited flex
		 */
		public void refrshFlexList(R5FLEXSQL flex) {
			// Syncs the list after a save or delete in the record view. With a row selected it
			// rewrites that row, or removes it in delete mode; with none selected it inserts the
			// record as row 0 and selects it.
			mFlexpulltoRefreshList = (PullToRefreshListView)getView().findViewById(R.id.lvFlexList);
			listview_custom lvFlexList = mFlexpulltoRefreshList.getRefreshableView();
			if (lvFlexList.getList_sel_indx() != -1){
				
				EAMBaseFragment frgmnt = (EAMBaseFragment)getFragmentManager().findFragmentById(R.id.llRecordView);
					if(!isDeleteMode)
					{
						// Only the comment and sequence columns are rewritten in place; table and
						// trigger stay as they were.
						lvFlexList.getList().get(lvFlexList.getList_sel_indx())[lvFlexList.getPosOfFieldinList("FLX_COMMENT")] = GenericUtility.getstrfromstrField(flex.FLX_COMMENT);
						lvFlexList.getList().get(lvFlexList.getList_sel_indx())[lvFlexList.getPosOfFieldinList("FLX_SEQ")] = GenericUtility.getstrfromstrField(flex.FLX_SEQ);
						lvFlexList.gridData.updateRowInGrid(lvFlexList.getList().get(lvFlexList.getList_sel_indx()), lvFlexList.getList_sel_indx());
					} 
					else
					{
						// flex is not read in this branch; the row to remove comes from the
						// activity's index.
						deleteFlexList();
						// Matched by class name: only a FlexFragment record view gets FLEX_EDIT
						// cleared and its form reloaded from the session.
						if (frgmnt.getClass().toString().equals("class com.branerix.android.eam.transit.fragments.FlexFragment"))
						{
							Flags.FLEX_EDIT = false;
							((FlexFragment)frgmnt).getFlex();
						}
					}
			}
				else {
					// E.g. a new rule with nothing selected becomes row 0, and every earlier row
					// moves down by one.
					lvFlexList.setList_sel_indx(0);
					String[] flexVals = new String[lvFlexList.gridData.fieldName.length];
					flexVals[lvFlexList.getPosOfFieldinList("FLX_TABLE")] = GenericUtility.getstrfromstrField(flex.FLX_TABLE);
					flexVals[lvFlexList.getPosOfFieldinList("FLX_SEQ")] = GenericUtility.getstrfromstrField(flex.FLX_SEQ);
					flexVals[lvFlexList.getPosOfFieldinList("FLX_TRIGGER")] = GenericUtility.getstrfromstrField(flex.FLX_TRIGGER);
					flexVals[lvFlexList.getPosOfFieldinList("FLX_COMMENT")] = GenericUtility.getstrfromstrField(flex.FLX_COMMENT);
					lvFlexList.gridData.addRowToGridAtLocation(flexVals,0);
					lvFlexList.setSelection(0);
					
				}
				
			
			lvFlexList.refreshList();
		}
		
		
		/**
		 * delete flex Item from list
		 */
		public void deleteFlexList() {

			// Index -1 from the activity means no row is known, so nothing is removed.
			Integer Indx = ((FlexMainActivity)getActivity()).getFlexListIndx();
			if (Indx != -1) {

				// Uses the mFlexpulltoRefreshList field as already assigned by setControlEvents or
				// an earlier refresh.
				listview_custom lvFlexList = mFlexpulltoRefreshList.getRefreshableView();
				lvFlexList.gridData.deleteRowInGridAtLocation(Indx);
				lvFlexList.setList_sel_indx(-1);
				lvFlexList.refreshList();
					
			}
		}

	
		/**
		 * @param Data
		 * Method on failure condition to hide progress and show alert
		 */
		public void Failure(NotificationData Data) {
			
			// Begin hide progress and show the error message
			Utility.currentActivity.showHideProgress(false);
			// The controller's error text arrives under the "fault" key and is shown as it is.
			String faultMessage =  (String) Data.userInfo.get("fault");
			Utility.currentActivity.showAlertBox(faultMessage);
		}

		@Override
		public void onDialogYESClick() {
			
			
			Utility.getSession().setisRecordChanged(false);
			mFlexpulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvFlexList);
			listview_custom lvFlexList = mFlexpulltoRefreshList.getRefreshableView();
			// Replays the stored tap through the adapter view for that position, now with the
			// change flag cleared, so the row loads instead of reopening the dialog.
			lvFlexList.performItemClick(lvFlexList.getAdapter().getView(selectedIndex, null, lvFlexList), selectedIndex, 
					lvFlexList.getItemIdAtPosition(selectedIndex));
			lvFlexList.performClick();
	
		}

		/**
		 * NO keeps the record view's unsaved edits and leaves the list selection unchanged.
		 */
		@Override
		public void onDialogNOClick() {
			
		}
	}
