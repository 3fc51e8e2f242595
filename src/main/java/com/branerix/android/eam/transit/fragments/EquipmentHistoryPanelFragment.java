/*
 * Shows, in a list panel, the work-order history of the equipment record passed in the hosting
 * activity's intent under "R5OBJECTS". On creation and on refresh the record is read again, and a
 * grid query filtered by its code and organization is sent with this fragment as delegate.
 * QueryOnComplete stores the returned grid and rebuilds the list. A checkbox sets a session-wide
 * flag: while it is off, the query also keeps only rows whose EVT_PPM is empty, and each toggle
 * re-queries. Tapping a row opens a comment activity with that row's R5EVENTS.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.FilterJoinerType;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameterOperatorType;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EquipHistoryCommentActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;

import java.util.ArrayList;

public class EquipmentHistoryPanelFragment extends BasePanelViewFragment
		implements QueryEventHandler {

	/**
	 * List View to show list of Equipment History
	 */
	private ListView mEquipHistorylistView;

	/**
	 * Grid Data for the Equipment History
	 */
	private GridData mEquipmentHistoryGridData;

	/**
	 * Layout to render "Show PM WorkOrders Switch"
	 */
	private LinearLayout mfooter_layout;

	/**
	 * "Show PM WorkOrders" - Switch to toggle viewing pmWorkOrders
	 */
	private CheckBox mSwitchPMWOs;

	/**
	 * R5OBJECTS for Equipment History
	 */
	private R5OBJECTS mObjects = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The record is needed here as the model for the screen renderer; getEquipmentHistoryGrid
		// reads it again from the intent on its own.
		mObjects = (R5OBJECTS) getActivity().getIntent().getSerializableExtra(
				"R5OBJECTS");
		// getDefaultRootView sets up mScreenRenderer, so it must run before the getField lookups
		// below.
		View vReturnValue = getDefaultRootView(inflater, container,
				"Equipment History", "EquipmentHistoryPanel", mObjects, this);
		mEquipHistorylistView = (ListView) mScreenRenderer.getField("EQHISTORY_LIST");
		mfooter_layout = (LinearLayout) vReturnValue.findViewById(R.id.footer_layout);
		mSwitchPMWOs = (CheckBox) mScreenRenderer.getField("EVT_PPMWO");
		createEmptyListLabel("No Equipment History");
		// An existing grid is kept; a new empty one is created only when none exists yet.
		if (mEquipmentHistoryGridData == null) {
			mEquipmentHistoryGridData = new GridData();
		}
		// Results come back through QueryOnComplete, because this fragment is the query's
		// delegate.
		getEquipmentHistoryGrid();
		// Only attaches the toggle listener; the checkbox's checked state is set later, in
		// ShowEquipmentHistoryList.
		showPMWOs();
		return vReturnValue;
	}

	/**
	 * Shows or Hides the empty DataMsg from user while the list is empty
	 *
	 * @param pShowMsgBool Boolean value to show the empty GridData message
	 */
	private void ShowEmptyMsg(boolean pShowMsgBool) {
		// The footer holding the PM checkbox is hidden and shown together with the list.
		if (pShowMsgBool) {
			mEquipHistorylistView.setVisibility(View.GONE);
			emptyListLabel.setVisibility(View.VISIBLE);
			mfooter_layout.setVisibility(View.GONE);
		} else {
			mEquipHistorylistView.setVisibility(View.VISIBLE);
			emptyListLabel.setVisibility(View.GONE);
			mfooter_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads the model and refreshes the panel
	 */
	@Override
	public void refreshPanel() {
		mObjects = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
		// The renderer gets the reloaded model, and the list view is fetched again from it before
		// re-querying.
		mScreenRenderer.setModel(mObjects);
		mEquipHistorylistView = (ListView) mScreenRenderer.getField("EQHISTORY_LIST");
		getEquipmentHistoryGrid();
		showPMWOs();
	}

	/**
	 * Switch for showing the PMWorkOrders
	 */
	private void showPMWOs() {
		// A CompoundButton holds one change listener, so calling this on every refresh replaces
		// the old listener rather than adding another.
		mSwitchPMWOs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					// Setting the state the box already has does not notify the listener again, so
					// this cannot recurse.
					mSwitchPMWOs.setChecked(true);
					Utility.getSession().setisPMWorkOrderDisplayed(true);
				} else {
					mSwitchPMWOs.setChecked(false);
					Utility.getSession().setisPMWorkOrderDisplayed(false);
				}
				getEquipmentHistoryGrid();
			}
		});
	}

	/**
	 * Invokes the WebService to get the Equipment History
	 */
	private void getEquipmentHistoryGrid() {
		mObjects = (R5OBJECTS) getActivity().getIntent().getSerializableExtra(
				"R5OBJECTS");
		Query vQuery = new Query();
		QueryParameters vParameters = new QueryParameters();
		vParameters.addOptionalParameter("parameter.lastupdated", "01/01/1900", "DATE");
		// Filters are numbered in order and joined with AND, so rows must match both the equipment
		// code and its organization.
		vParameters.addFilter("EVT_OBJECT", mObjects.OBJ_CODE, QueryParameterOperatorType.QueryParameterOperatorEqual,
				FilterJoinerType.FilterJoinerAnd, false, false, 1);
		vParameters.addFilter("EVT_OBJECT_ORG", mObjects.OBJ_ORG, QueryParameterOperatorType.QueryParameterOperatorEqual,
				FilterJoinerType.FilterJoinerAnd, false, false, 2);
		// With the flag off, a third filter keeps only rows with an empty EVT_PPM; with it on,
		// only the two equipment filters are sent.
		if (!(Utility.getSession().getisPMWorkOrderDisplayed())) {
			vParameters.addFilter("EVT_PPM", "", QueryParameterOperatorType.QueryParameterIsEmpty,
					FilterJoinerType.FilterJoinerAnd, false, false, 3);
		}
		vQuery.delegate = this;
		vQuery.getGrid("OCJOBHALL", "OCJOBH", GridQueryType.GridQueryTypeList, 100, 1, vParameters, "3123");
	}

	/**
	 * Callback when the webservice call is done for Equipment History
	 */
	@Override
	public void QueryOnComplete(QueryResponse pResponse) {
		// The progress indicator is hidden for every response, whether it succeeded or failed.
		Utility.currentActivity.showHideProgress(false);
		if (pResponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			// Successful responses for any other entity are ignored.
			if (pResponse.entityName.equals("OCJOBHALL")) {
				mEquipmentHistoryGridData = pResponse.gridData;
				ShowEquipmentHistoryList();
			}
		} else {
			// A failure without a fault shows nothing and leaves the current list unchanged.
			if (pResponse.fault != null) {
				Utility.currentActivity.showAlertBox(pResponse.fault);
			}
		}
	}

	/**
	 * Generates a ListView of EquipmentHistory
	 */
	private void ShowEquipmentHistoryList() {
		Utility.currentActivity.showHideProgress(false);
		// The flag lives in the session rather than the fragment, so the checkbox is set from it
		// on each render.
		if (Utility.getSession().getisPMWorkOrderDisplayed()) {
			mSwitchPMWOs.setChecked(true);
		} else {
			mSwitchPMWOs.setChecked(false);
		}
		// A grid with null field values is shown the same way as an empty one.
		if (mEquipmentHistoryGridData.fieldValues != null) {
			// Final so that the click listener indexes the same list the adapter shows.
			final ArrayList<RecordData> vListData = getListData(mEquipmentHistoryGridData);
			mEquipHistorylistView.setAdapter(new ListViewCustomAdapter(
					getActivity(), mObserver, vListData, "EquipmentHistoryListItem"));
			// Called after the adapter is set, so the list view's height is computed from the new
			// items.
			ScreenRenderListHelper.setListViewHeightBasedOnItems(mEquipHistorylistView);
			mEquipHistorylistView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapter, View view,
												int position, long id) {
							if (position >= 0) {
								R5EVENTS vR5EVENTS = (R5EVENTS) vListData
										.get(position);
								Intent vIntent = new Intent(getActivity(), EquipHistoryCommentActivity .class);
								vIntent.putExtra("R5EVENTS",
										vR5EVENTS);
								// Started through the activity, so any result goes to the activity
								// and not to this fragment.
								getActivity().startActivityForResult(vIntent, 0);
							}
						}
					});
			// A grid whose field values are non-null but empty still gets the empty message.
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
	 * Builds the list records from Grid data
	 *
	 * @param pGridData Equipment History GridData
	 * @return Returns an Arraylist of RecordData
	 */
	private ArrayList<RecordData> getListData(GridData pGridData) {
		// Each grid row becomes one R5EVENTS, in row order, so list positions match grid row
		// indexes.
		ArrayList<RecordData> vListData = new ArrayList<RecordData>(
				pGridData.fieldValues.size());
		for (int i = 0; i < pGridData.fieldValues.size(); i++) {
			R5EVENTS vWorkOrder = new R5EVENTS();
			vWorkOrder.EVT_CODE = pGridData.getFieldAsString("EVT_CODE", i);
			vWorkOrder.EVT_DESC = pGridData.getFieldAsString("EVT_DESC", i);
			vWorkOrder.EVT_OBJECT = pGridData.getFieldAsString("EVT_OBJECT", i);
			vWorkOrder.EVT_JOBTYPE = pGridData
					.getFieldAsString("EVT_JOBTYPE", i);
			// Date and number columns use the typed getters; the others are read as strings.
			vWorkOrder.EVT_COMPLETED = pGridData.getFieldAsDate(
					"EVT_COMPLETED", i);
			vWorkOrder.EVT_REQM = pGridData.getFieldAsString("EVT_REQM", i);
			vWorkOrder.EVT_FAILURE = pGridData.getFieldAsString(
					"EVT_FAILURE", i);
			vWorkOrder.EVT_CAUSE = pGridData.getFieldAsString("EVT_CAUSE", i);
			vWorkOrder.EVT_ACTION = pGridData.getFieldAsString("EVT_ACTION", i);
			vWorkOrder.EVT_METUOM = pGridData.getFieldAsString("EVT_METUOM", i);
			vWorkOrder.EVT_FAILUREUSAGE = pGridData.getFieldAsNumber(
					"EVT_FAILUREUSAGE", i);
			vWorkOrder.EVT_WARRANTY = pGridData.getFieldAsString("EVT_WARRANTY", i);
			// A warranty value of "+" becomes a check mark; any other value becomes an empty
			// string.
			if (GenericUtility.isStringEqual(vWorkOrder.EVT_WARRANTY, "+")) {
				vWorkOrder.EVT_WARRANTY = "\u2713";
			} else vWorkOrder.EVT_WARRANTY ="";
			vWorkOrder.EVT_MRC = pGridData.getFieldAsString("EVT_MRC", i);
			vWorkOrder.EVT_PPM = pGridData.getFieldAsString("EVT_PPM", i);
			vWorkOrder
					.EVT_TARGET = pGridData.getFieldAsDate("EVT_TARGET", i);
			vWorkOrder.EVT_COSTCODE = pGridData.getFieldAsString(
					"EVT_COSTCODE", i);
			vWorkOrder.EVT_ORIGIN = pGridData.getFieldAsString("EVT_ORIGIN", i);
			vWorkOrder.EVT_OBJECT_ORG = pGridData.getFieldAsString("EVT_OBJECT_ORG", i);
			vListData.add(vWorkOrder);
		}
		return vListData;
	}
}
