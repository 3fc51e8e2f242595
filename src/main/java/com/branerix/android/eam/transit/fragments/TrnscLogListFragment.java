package com.branerix.android.eam.transit.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.TranscLogActivity;
import com.branerix.android.eam.transit.adapter.TrnscLogListAdapter;
import com.branerix.android.eam.transit.controller.TrnscLogController;
import com.branerix.android.eam.transit.custom.PullToRefreshBase;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.RecordView;
import com.branerix.android.eam.transit.custom.listview_custom;

/**
 * <p>
 * This fragment class provides the logic to accomplish below tasks,
 * <ul>
 * <li>Displays the Transaction Errors list</li>
 * <li>load the RecordView on selection of the Errors from the list</li>
 * <li>Displays a popup confirmation alert before proceeding if the record is in the edit mode and the user trying to change it
 * </ul>
 * </p>
 */
public class TrnscLogListFragment extends EAMBaseFragment {
	// View controls
	private PullToRefreshListView trnsclogpulltoRefreshList;
	private int selectedIndex = -1;
	public RecordView recView;
	// Adapter for binding the data source with the list view
	private TrnscLogListAdapter mAdapter = null;

	public EAMBaseFragment transRecFrgmt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.trnsclog_item_list,
                container, false);
		setControlEvents(view);
		return view;
	}

	/**
	 * Sets the event handlers for list view
	 */
	private void setControlEvents(View view) {
		trnsclogpulltoRefreshList = (PullToRefreshListView) view.findViewById(R.id.lvTrnscLogList); // List View to display the transaction errors
		final listview_custom lvTrnsclogList = trnsclogpulltoRefreshList.getRefreshableView();
		// Refresh transaction error list on pulling down
		trnsclogpulltoRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<listview_custom>() {
			@Override
			public void onRefresh(final PullToRefreshBase<listview_custom> refreshView) {

				String label = DateUtils.formatDateTime(Utility.sharedContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				GetTrnscLogList(); // Refresh the list with refreshed data
				refreshView.onRefreshComplete();
			}
		});

		lvTrnsclogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The list view reserves position 0 for a header row, so the tapped position is
				// one ahead of the record index; position 3 maps to record 2.
				selectedIndex = position - 1;
                // With unsaved edits the switch is deferred to the confirmation dialog, which
                // reads selectedIndex later, so it must be stored before this check.
                if (Utility.getSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				} else {
					// The adapter is given the raw list position, which counts the header row,
					// while the record lookup uses the zero-based index.
					mAdapter.setSelectedIndex(position);
					displayRecord((listview_custom) parent, selectedIndex);
				}
			}
		});

	}

	/**
	 * Displays the record view of the selected transaction error through the hosting activity
	 *
	 * @param lvlvTrnsclogList
	 *            - Transaction error list
	 * @param recordIndex
	 *            - An index position in the list
	 */
	private void displayRecord(listview_custom lvlvTrnsclogList, int recordIndex) {
		((TranscLogActivity) getActivity()).launchRecordView(lvlvTrnsclogList.gridData, recordIndex);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDataController = new TrnscLogController();
		mDataController.observer = this;
		// The controller must exist and have this fragment as observer before the first fetch,
		// since getView is only valid from this point on.
		GetTrnscLogList();
	}

	/**
	 * Calls the controller to fetch the Transaction error list.
	 */
	public void GetTrnscLogList() {
		// Each call rebuilds the adapter from a fresh controller fetch; both pull-to-refresh and
		// first load come through here.
		GridData grdData = ((TrnscLogController) mDataController).getTransErrors();
		ShowTrnscLogList(grdData);
	}

	/**
	 * <p>
	 * Displays the fetched transaction errors
	 * <p>
	 * Creates an instance of TrnscLogListAdapter and assigns it as the adapter for the list.
	 * 
	 * @param gridData
	 *            - Transaction Errors as GridData
	 */
	private void ShowTrnscLogList(GridData gridData) {
		trnsclogpulltoRefreshList = (PullToRefreshListView) getView().findViewById(R.id.lvTrnscLogList); // List View to display the transaction errors
		final listview_custom lvlvTrnsclogList = trnsclogpulltoRefreshList.getRefreshableView();

		// Clearing the old data first means setGridData always starts from an empty source on a
		// pull-to-refresh reload.
		if (lvlvTrnsclogList.gridData != null)
			lvlvTrnsclogList.gridData = null;

		lvlvTrnsclogList.setGridData(gridData); // Set List View data source table content
		// Create a list adapter and bind to it
		mAdapter = new TrnscLogListAdapter((TranscLogActivity) getActivity(), lvlvTrnsclogList.getList());
		lvlvTrnsclogList.setAdapter(mAdapter);

		// gridData is dereferenced here, so the controller must never return null.
		lvlvTrnsclogList.setBtnVisibility(gridData.moreData); // Show/hide the load more button if more records are available

		// On a tablet the record pane sits beside the list, so the first record is shown at once;
		// a phone opens records only on tap.
		if (!Flags.ISPHONEAPP){
			// Display the first transaction error by default
			if (lvlvTrnsclogList.getList().size() > 0)
				mAdapter.setSelectedIndex(1);
			// This runs even for an empty list, so launchRecordView must accept index 0 with no
			// rows.
			displayRecord(lvlvTrnsclogList, 0);
		} else {
			TextView tvNoRecords = (TextView) getView().findViewById(R.id.tvNoRecords);
			// Phones hide the list entirely and show a message when there are no errors.
			if (lvlvTrnsclogList.getList().size() == 0) {
				// Show no transaction error message on phone if there are no transaction errors
				trnsclogpulltoRefreshList.setVisibility(View.GONE); // Hide the transaction errors details for Phone-screen size
				tvNoRecords.setText(GenericUtility.getString("No Records!")); // Show message
				tvNoRecords.setVisibility(View.VISIBLE);
			} else {
				trnsclogpulltoRefreshList.setVisibility(View.VISIBLE); // Show the transaction errors details for Phone-screen size
				tvNoRecords.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * To handle on click event of Yes button in a pop-up message
	 */
	@Override
	public void onDialogYESClick() {
		Utility.getSession().setisRecordChanged(false);
		listview_custom lvTrnsclogList = trnsclogpulltoRefreshList.getRefreshableView();
		// selectedIndex was stored without the header offset, so it is shifted back by one for the
		// adapter, the same as in the click handler.
		mAdapter.setSelectedIndex(selectedIndex + 1);
		displayRecord(lvTrnsclogList, selectedIndex);

	}

	/**
	 * To handle on click event of NO button in a pop-up message
	 */
	@Override
	public void onDialogNOClick() {

	}

}
