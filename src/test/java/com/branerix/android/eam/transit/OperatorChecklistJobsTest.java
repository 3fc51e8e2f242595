package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.OperatorChecklistDialogActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.OperatorCheckListDataController;
import com.branerix.android.eam.transit.fragments.OperatorCheckListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The operator checklist (connected only), opened from the drawer once the server answers. */
@RunWith(RobolectricTestRunner.class)
public class OperatorChecklistJobsTest {

	/** Counts the server requests of the follow-up job instead of sending them. */
	static class Requests extends OperatorCheckListDataController {
		int followUps, updates;

		@Override
		public void createFollowUpWorkOrder() {
			followUps++;
		}

		@Override
		public void updateCheckList(List<R5OPERATORACTCHECKLISTS> pChkLists) {
			updates++;
		}
	}

	@Test
	public void aFollowUpWorkOrderIsRequestedOnce() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.OPERATORCHECKLIST);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		main.connectionCheck(new Object[] { "OpenAction" }, true);
		Intent open = shadowOf(main).getNextStartedActivity();
		OperatorChecklistDialogActivity screen = Robolectric.buildActivity(OperatorChecklistDialogActivity.class, open).setup().get();
		OperatorCheckListFragment checklist = (OperatorCheckListFragment) screen.getFragmentManager().getFragments().get(0);
		Requests requests = new Requests();
		requests.observer = checklist;
		checklist.mDataController = requests;
		// the checklist's items, as the server lists them
		R5OPERATORACTCHECKLISTS item = new R5OPERATORACTCHECKLISTS();
		item.ACK_CODE = "100";
		item.ACK_DESC = "Check oil";
		item.ACK_TYPE = "01";
		List<R5OPERATORACTCHECKLISTS> items = new ArrayList<R5OPERATORACTCHECKLISTS>();
		items.add(item);
		NotificationData shown = new NotificationData();
		shown.userInfo = new HashMap<String, Object>();
		shown.userInfo.put("RECORDS", items);
		checklist.ShowCheckListItems(shown);

		// "Create Follow-up WO" with no edits, once the connection check finds the server
		checklist.connectionCheck(new Object[] { "CreateFollowupWOAction" }, true);
		ShadowLooper.idleMainLooper();

		assertEquals(0, requests.updates);
		assertEquals(1, requests.followUps);
	}
}
