/*
 * Shows one work-order activity as a set of swipeable panels. onCreate takes the activity and its
 * parent event from the launching intent, titles the screen and asks an ActivityDataController,
 * with this screen as its observer, to load the activity. GetActivity reads the controller's
 * record, writes it back into the intent and builds the panels. refreshRecordData swaps in a newer
 * record and adds the task-instructions panel if the activity has gained a task. Both intent
 * extras must be present, because the title and panel code dereference them.
 */
package com.branerix.android.eam.transit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.ActivityDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.fragments.ActivityPanelViewFragment;
import com.branerix.android.eam.transit.fragments.AdditionalCostPanelFragment;
import com.branerix.android.eam.transit.fragments.BookLaborListFragment;
import com.branerix.android.eam.transit.fragments.CommentsPanelFragment;
import com.branerix.android.eam.transit.fragments.IssueReturnPanelViewFragment;
import com.branerix.android.eam.transit.fragments.PMCommentsPanelFragment;
import com.branerix.android.eam.transit.fragments.PlannedPartsPanelFragment;
import com.branerix.android.eam.transit.fragments.TaskInstructionsPanelFragment;

public class ActivityViewActivity extends ScrollPanelsViewActivity {

	private R5ACTIVITIES mActivity;
	/**
	 * Parent work order; it supplies the event code and description in the title and the PM field
	 * that decides whether the PM comments panel is shown.
	 */
	private R5EVENTS mEvent;
	private ActivityDataController mDataController = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Both extras are cast without a null check, so a launch without them fails at the
		// setTitle call below.
		mActivity = (R5ACTIVITIES) getIntent().getSerializableExtra("R5ACTIVITIES");
		mEvent = (R5EVENTS) getIntent().getSerializableExtra("R5EVENTS");
		setTitle(mActivity);
		UIUtility.setActionBarProp(this, true);

		mDataController = new ActivityDataController();
		// Registering this screen as observer lets the controller report back; mRecordValue tells
		// it which activity to load.
		mDataController.observer = this;
		mDataController.mRecordValue = mActivity;
		// Publishes the activity code in session-wide data, where other screens can read which
		// activity is open.
		GenericUtility.getSessionData().activitySelected = mActivity.ACT_ACT;

		mDataController.getActivity();
	}

	//Refreshes the activity screen data
	@Override
	protected void refreshRecordData(RecordData pRecordData) {

		// A null record leaves the current record, the panels and the title as they are.
		if (pRecordData != null) {
			mActivity = (R5ACTIVITIES) pRecordData;
			// The intent copy is refreshed so that anything reading the R5ACTIVITIES extra later
			// sees the new record, not the one the screen was launched with.
			getIntent().putExtra("R5ACTIVITIES", mActivity);

			// The panel list is checked so that a refresh never adds a second task-instructions
			// panel.
			boolean vIsTaskInstructionPanelExists = mFragmentArrayList.contains(TaskInstructionsPanelFragment.class);
			if (!vIsTaskInstructionPanelExists && !GenericUtility.isStringBlank(mActivity.ACT_TASK)) {
				addPanel(TaskInstructionsPanelFragment.class, R.drawable.tab_task_instructions, FunctionType.WOACTIVITY);
				// The pager adapter already exists at this point, so it has to be told that a page
				// was added.
				mAdapterViewPager.notifyDataSetChanged();
			}

			setTitle(mActivity);
		}
	}

	public void GetActivity(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		mActivity = (R5ACTIVITIES) mDataController.getRecordData();
		// Stored back into the intent, as in refreshRecordData, so the extra matches the loaded
		// record.
		getIntent().putExtra("R5ACTIVITIES", mActivity);
		addPanel();
	}

	private void addPanel() {
		// Panels are added in this order, and setViewpager runs only after all of them have been
		// added.
		addPanel(ActivityPanelViewFragment.class, R.drawable.tab_workorder, FunctionType.WOACTIVITY);
		addPanel(BookLaborListFragment.class, R.drawable.tab_booklabor ,FunctionType.BOOKLABOR);
		addPanel(CommentsPanelFragment.class, R.drawable.tab_comments, FunctionType.WOACTIVITY);
		addPanel(PlannedPartsPanelFragment.class, R.drawable.tab_part, FunctionType.PLANNEDPART);
		addPanel(IssueReturnPanelViewFragment.class, R.drawable.tab_issue_return_part, FunctionType.ISSUERETURN);
		addPanel(AdditionalCostPanelFragment.class, R.drawable.tab_additionalcost, FunctionType.ADDITIONALCOSTS);

		//PM Comments Panel
		if (!GenericUtility.isStringBlank(mEvent.EVT_PPM)) {
			addPanel(PMCommentsPanelFragment.class, R.drawable.tab_comments, FunctionType.WOACTIVITY);
		}
		
		// Task instructions appear only when the activity has a non-blank task; if a task appears
		// later, refreshRecordData adds the panel then.
		if (!GenericUtility.isStringBlank(mActivity.ACT_TASK)) {
			addPanel(TaskInstructionsPanelFragment.class, R.drawable.tab_task_instructions, FunctionType.WOACTIVITY);
		}

		//Sets the view pager with the panels specified in the panel array.
		setViewpager();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen when the edit screen it launched reports that the record was deleted;
		// the result is still passed to the superclass.
		if(resultCode == Constants.ACTIVITY_RESULT_DELETE && requestCode == Constants.ACTIVITY_REQUEST_EDIT)
			finish();
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void setTitle(R5ACTIVITIES pActivity) {
		
		StringBuilder vTitle;
		// The phone layout gets a shorter title without the work-order description. For event code
		// WO1 and activity 10, the phone title is "WO1 - <Activity label> 10". The tablet title is
		// "<Work Order label> # WO1 - <description>  <Activity label> # 10".
		if(Flags.ISPHONEAPP)
		{
			vTitle = new StringBuilder(mEvent.EVT_CODE)
			.append(" - ")
			.append(GenericUtility.getString("Activity"))
			.append(" ")
			.append(pActivity.ACT_ACT);
			
			setTitle(vTitle.toString());
		}
		else
		{
			vTitle = new StringBuilder(GenericUtility.getString("Work Order"))
			.append(" # ")
			.append(mEvent.EVT_CODE)
			.append(" - ")
			.append(GenericUtility.getString(mEvent.EVT_DESC))
			.append("  ")
			.append(GenericUtility.getString("Activity"))
			.append(" # ")
			.append(pActivity.ACT_ACT);
			setTitle(vTitle.toString());
		}

		setTitle(vTitle.toString());
	}
}
