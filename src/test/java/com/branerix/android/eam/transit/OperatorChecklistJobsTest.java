/*
 * Robolectric tests of the operator checklist screen. openWithItem signs in, starts the screen
 * through the main screen's connectionCheck with "OpenAction", and puts Requests in place of the
 * fragment's data controller. It then feeds one item through ShowCheckListItems, so the screen's
 * server calls are replaced by counters. Tests tick, type and call connectionCheck with an action
 * name, then read what Requests recorded. The last test points the server URL at an unused
 * loopback port and expects the drawer's Operator Checklist to show the no-connection message,
 * leaving the list screen and LAST_SCREEN unchanged.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.utils.GenericUtility;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The operator checklist (connected only), opened from the drawer once the server answers. */
@RunWith(RobolectricTestRunner.class)
public class OperatorChecklistJobsTest {

	/** Counts the server requests of the follow-up job instead of sending them. */
	static class Requests extends OperatorCheckListDataController {
		/**
		 * followUps and updates count the calls to the two overrides.
		 */
		int followUps, updates;
		/**
		 * Holds the list from the latest updateCheckList call; it is null until then.
		 */
		List<R5OPERATORACTCHECKLISTS> saved;

		/**
		 * No call to super, so the superclass's code for this request does not run and only the
		 * count changes.
		 */
		@Override
		public void createFollowUpWorkOrder() {
			followUps++;
		}

		/**
		 * The list is kept as given, so the tests read the items exactly as the fragment passed
		 * them.
		 */
		@Override
		public void updateCheckList(List<R5OPERATORACTCHECKLISTS> pChkLists) {
			updates++;
			saved = pChkLists;
		}
	}

	@Test
	public void aFollowUpWorkOrderIsRequestedOnce() throws Exception {
		Requests requests = new Requests();
		OperatorCheckListFragment checklist = openWithItem(requests, null);

		// "Create Follow-up WO" with no edits, once the connection check finds the server
		checklist.connectionCheck(new Object[] { "CreateFollowupWOAction" }, true);
		ShadowLooper.idleMainLooper();

		// With no edits nothing is saved first; followUps is exactly one, so the request was made
		// once.
		assertEquals(0, requests.updates);
		assertEquals(1, requests.followUps);
	}

	/** Opens the checklist screen with one "Completed" item, as the server lists it, on equipment of the given linear unit. */
	static OperatorCheckListFragment openWithItem(Requests requests, String linearUnit) throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.OPERATORCHECKLIST);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// "OpenAction" with true makes the main screen start the checklist activity; its intent is
		// then read with getNextStartedActivity.
		main.connectionCheck(new Object[] { "OpenAction" }, true);
		OperatorChecklistDialogActivity screen = Robolectric.buildActivity(OperatorChecklistDialogActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The checklist fragment is taken as the first fragment of the screen's fragment manager.
		OperatorCheckListFragment checklist = (OperatorCheckListFragment) screen.getFragmentManager().getFragments().get(0);
		// The fragment becomes the observer, and Requests replaces the data controller, so the
		// fragment's later requests reach the counting overrides.
		requests.observer = checklist;
		checklist.mDataController = requests;
		// One item, code 100, type "01". LINEARREFUOM is null in the follow-up test and "M" in the
		// point tests.
		R5OPERATORACTCHECKLISTS item = new R5OPERATORACTCHECKLISTS();
		item.ACK_CODE = "100";
		item.ACK_DESC = "Check the rail";
		item.ACK_TYPE = "01";
		item.LINEARREFUOM = linearUnit;
		List<R5OPERATORACTCHECKLISTS> items = new ArrayList<R5OPERATORACTCHECKLISTS>();
		items.add(item);
		// ShowCheckListItems reads the list under "RECORDS" in userInfo.
		NotificationData shown = new NotificationData();
		shown.userInfo = new HashMap<String, Object>();
		shown.userInfo.put("RECORDS", items);
		checklist.ShowCheckListItems(shown);
		return checklist;
	}

	/** Taps the field, as a finger does before typing. */
	static EditText tap(OperatorCheckListFragment checklist, int id) {
		EditText field = (EditText) checklist.getView().findViewById(id);
		// A single ACTION_DOWN at (1, 1), with down time and event time both set to now; no
		// ACTION_UP follows.
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return field;
	}

	@Test
	public void aTickedItemKeepsItsTickWhenItsFromPointIsTypedAfter() throws Exception {
		Requests requests = new Requests();
		OperatorCheckListFragment checklist = openWithItem(requests, "M");
		EditText from = tap(checklist, R.id.etfrompoint);
		// the first box of the row: Completed
		InspectionJobsTest.find(checklist.getView(), CheckBox.class).performClick();
		// The from point is typed after the box is ticked, and the assertions check that the tick
		// survives.
		from.setText("12.5");

		// "SaveAction" with true ends in updateCheckList, so the saved list is the one Requests
		// caught.
		checklist.connectionCheck(new Object[] { "SaveAction" }, true);

		assertEquals(1, requests.saved.size());
		// "+" is the value expected for a ticked Completed box.
		assertEquals("+", requests.saved.get(0).ACK_COMPLETED);
		assertEquals("12.5", requests.saved.get(0).ACK_FROMPOINT);
	}

	@Test
	public void aNegativeFromPointIsTypedSignFirst() throws Exception {
		Requests requests = new Requests();
		OperatorCheckListFragment checklist = openWithItem(requests, "M");
		EditText from = tap(checklist, R.id.etfrompoint);
		// The lone sign comes first, as it does when keys are typed one at a time; "-3" follows.
		from.setText("-");
		from.setText("-3");

		checklist.connectionCheck(new Object[] { "SaveAction" }, true);

		// The number for upload is -3 as a Double, so the earlier lone "-" did not spoil the
		// value.
		assertEquals(Double.valueOf(-3), requests.saved.get(0).ACK_FROMPOINT_UPLOAD);
	}

	@Test
	public void withNoConnectionTheDrawersOperatorChecklistLeavesTheScreenAsItIs() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.OPERATORCHECKLIST);
		// The drawer pick happens on the list screen, taken from the list view's context, not on
		// the main screen.
		Activity list = (Activity) OfflineListsTest.openList(main).getContext();
		String lastScreen = GenericUtility.getAppSetting("LAST_SCREEN");
		// no server listens on a free loopback port
		Utility.getSession().getLogInUser().setServerURL("http://127.0.0.1:" + UploadJobsTest.freePort());

		OfflineListsTest.pickFromDrawer(list, "Operator Checklist");
		ShadowLooper.idleMainLooper();

		// The message is compared as translated through GenericUtility.getString.
		assertEquals(GenericUtility.getString("This feature is only available when there is a network connection."),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The list screen does not finish, and LAST_SCREEN keeps the value it had before the pick.
		assertFalse(list.isFinishing());
		assertEquals(lastScreen, GenericUtility.getAppSetting("LAST_SCREEN"));
	}
}
