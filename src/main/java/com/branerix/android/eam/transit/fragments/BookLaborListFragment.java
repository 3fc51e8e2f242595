/*
 * Lists the current event's labor bookings for the selected activity and opens the edit screen to
 * add or change one. onCreateView and refreshPanel each build a new BookLaborDataController for
 * the event code, give it the activity code and request the list. The result is handled in
 * GetBookLabors, which turns the grid rows into R5BOOKEDLABOR records, binds them to the list and
 * switches the empty-list label. Tapping a row, or calling addBookLabor, starts a dialog activity
 * showing BookLaborEditFragment, with IsAdd set to "false" or "true".
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.BookLaborDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

import java.util.ArrayList;

/**
 * Class to initialize Book LaborPanel
 */
public class BookLaborListFragment extends BasePanelViewFragment {

	/**
	 * Event and activity from the host intent; both are passed on to the edit screen and to the
	 * permission check.
	 */
	private R5EVENTS mEvent;
	private R5ACTIVITIES mActivity;
	/**
	 * Records behind the adapter; the click handler indexes it by position, so it must be the same
	 * list the adapter shows.
	 */
	private ArrayList<RecordData> mListData;
	private ListView mListView;

	public BookLaborListFragment() {
		//Intentionally left blank
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
		mEvent = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
		View vRootView = getDefaultRootView(pInflater, pContainer, "Book Labor", "BookLaborPanel", mEvent, this);
		// BL_LIST exists only after getDefaultRootView has rendered the panel; refreshPanel
		// repeats this lookup after rendering again.
		mListView = (ListView) mScreenRenderer.getField("BL_LIST");
		createEmptyListLabel("No Labor Booked");
		// The list is filled in GetBookLabors, which handles getBookLabor's result.
		mDataController = new BookLaborDataController(mEvent.EVT_CODE);
		mDataController.observer = this;
		((BookLaborDataController) mDataController).activitySelected = mActivity.ACT_ACT;
		((BookLaborDataController) mDataController).getBookLabor();
		return vRootView;
	}

	public void GetBookLabors(NotificationData pData) {
		mListData = getListData((GridData) pData.userInfo.get("GridData"));
		Utility.getSession().setisRecordChanged(false);
		if (mListData != null) {
			// The base adapter renders each row first, then the equipment fields are shown only
			// when the event's EVT_MULTIEQUIP is "+". This runs on every call because list rows
			// are reused and may hold the other visibility.
			ListViewCustomAdapter adapter = new ListViewCustomAdapter(getActivity(), mObserver, mListData, "BookLaborListItem") {

				@NonNull
				@Override
					public View getView(int position, View convertView, @NonNull ViewGroup parent) {
					View vView = super.getView(position, convertView, parent);
					ScreenRenderer vScreenRenderer = mScreenRendererHashMap.get(vView);
					TextView vEquipment = (TextView) vScreenRenderer.getField("EQUIPMENT");
					TextView vBooEquip = (TextView) vScreenRenderer.getField("BOO_EQUIP");
					if (GenericUtility.isStringEqual(mEvent.EVT_MULTIEQUIP, "+")) {
							vEquipment.setVisibility(View.VISIBLE);
							vBooEquip.setVisibility(View.VISIBLE);
						} else {
							vEquipment.setVisibility(View.GONE);
							vBooEquip.setVisibility(View.GONE);
						}

					return vView;
				}
			};
			mListView.setAdapter(adapter);
			// Called after setAdapter so the helper has items to size the list by.
			ScreenRenderListHelper.setListViewHeightBasedOnItems(mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

					if (position >= 0) {
						R5BOOKEDLABOR vBooklabor = (R5BOOKEDLABOR) mListData.get(position);

						Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
						vIntent.putExtra("R5ACTIVITIES", mActivity);
						vIntent.putExtra("R5EVENTS", mEvent);
						vIntent.putExtra("BookLabor", vBooklabor);
						// IsAdd "false" makes the edit screen load the booking given in the
						// BookLabor extra.
						vIntent.putExtra("IsAdd", "false");
						vIntent.putExtra("FRAGMENT_TAG", "BookLaborEditFragment");
						startActivity(vIntent);
					}

				}
			});

			// An empty result shows the "No Labor Booked" label instead of the list.
			if (mListData.size() <= 0) {
				ShowEmptyMsg(true);
			} else {
				ShowEmptyMsg(false);
			}

		} else {
			ShowEmptyMsg(true);
		}
		Utility.currentActivity.invalidateOptionsMenu();
	}

	/**
	 * Converts the grid rows into booked labor records
	 */
	private ArrayList<RecordData> getListData(GridData pGridData) {
		// One record per grid row, with columns read by name; a blank hours value leaves BOO_HOURS
		// at its default.
		ArrayList<RecordData> vListData = new ArrayList<>(pGridData.fieldValues.size());
		R5BOOKEDLABOR vBookLabor;
		for (int i = 0; i < pGridData.fieldValues.size(); i++) {
			vBookLabor = new R5BOOKEDLABOR();
			vBookLabor.BOO_ACT = pGridData.getFieldAsString("booactivity", i);
			vBookLabor.BOO_MRC = pGridData.getFieldAsString("department", i);
			vBookLabor.BOO_DATE = pGridData.getFieldAsDate("boodate", i);
			vBookLabor.BOO_EQUIP = pGridData.getFieldAsString("equipmentcode", i);
			vBookLabor.BOO_PERSON = pGridData.getFieldAsString("employee", i);
			String hours = pGridData.getFieldAsString("hours", i);
			if (!GenericUtility.isStringBlank(hours)) {
				// Hours come back as "H:MM", and the minutes are converted to a fraction of an
				// hour. For example "2:30" becomes 2.5.
				String[] vHourParts = hours.split(":");
				double vWholeHours = Double.parseDouble(vHourParts[0]);
				// copySign gives the whole value the sign of the hour part: "-1:30" becomes -(1 +
				// 0.5) = -1.5, not -1 + 0.5 = -0.5, and "-0:30" becomes -0.5 because "-0" parses
				// to -0.0. Any text after a second colon is ignored.
				vBookLabor.BOO_HOURS = vHourParts.length > 1
						? Math.copySign(Math.abs(vWholeHours) + Double.parseDouble(vHourParts[1]) / 60, vWholeHours)
						: vWholeHours;
			}

			vBookLabor.BOO_ACD = pGridData.getFieldAsString("booid", i);
			vBookLabor.BOO_EVENT = pGridData.getFieldAsString("booevent", i);
			vBookLabor.BOO_TRADE = pGridData.getFieldAsString("bootrade", i);
			vBookLabor.BOO_OCTYPE = pGridData.getFieldAsString("octype", i);
			vListData.add(vBookLabor);
		}
		return vListData;
	}

	/**
	 * Adds new book labor
	 */
	public void addBookLabor() {
		StringBuilder vErrorMessage = new StringBuilder();

		PermissionsController vPermissionController = new ActivityPermissionController(mEvent, mActivity);
		// When insert is refused, the alert shows whatever text the check wrote into
		// vErrorMessage, and the edit screen is not opened.
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.BOOKLABOR, vErrorMessage);
		if (!vCanInsert) {
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
		} else {
			Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
			vIntent.putExtra("R5ACTIVITIES", mActivity);
			vIntent.putExtra("R5EVENTS", mEvent);
			// IsAdd "true" makes the edit screen build a default booking.
			vIntent.putExtra("IsAdd", "true");
			vIntent.putExtra("FRAGMENT_TAG", "BookLaborEditFragment");
			startActivity(vIntent);
		}
	}

	@Override
	public void refreshPanel() {
		// Renders the panel again, binds it to the session's event, then requests a fresh list
		// through a new controller.
		mScreenRenderer.renderScreenOnView(mParent_layout);
		mScreenRenderer.setModel(Utility.getSession().getR5Events());
		mListView = (ListView) mScreenRenderer.getField("BL_LIST");
		mDataController = new BookLaborDataController(mEvent.EVT_CODE);
		((BookLaborDataController) mDataController).observer = this;
		((BookLaborDataController) mDataController).activitySelected = mActivity.ACT_ACT;
		((BookLaborDataController) mDataController).getBookLabor();
	}

	/**
	 * @param pShowMsgBool true to show/ false to hide empty message
	 */
	private void ShowEmptyMsg(boolean pShowMsgBool) {
		if (pShowMsgBool) {
			mListView.setVisibility(View.GONE);
			emptyListLabel.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyListLabel.setVisibility(View.GONE);
		}
	}

}
