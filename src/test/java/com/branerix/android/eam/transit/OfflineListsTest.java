/*
 * Robolectric tests of the work-order list, filled from R5EVENTS rows inserted into the device
 * database after an offline sign-in. openList picks Work Order in the main screen's drawer, builds
 * the activity that pick started, and idles the looper so the list has loaded. shown then reads
 * one column from the grid data behind the list. The tests check the default order, a pull to
 * refresh, a stored sort preference, that another organization's row is left out, and paging by
 * fifty behind a button.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.WorkOrderListViewActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.NavDrawerItem;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.listview_custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Offline lists: the work-order list read from the user database. */
@RunWith(RobolectricTestRunner.class)
public class OfflineListsTest {

	/**
	 * Every row gets status 'R' and the description "Job " plus its code; only code, organization
	 * and equipment vary between calls.
	 */
	private static void addWorkOrder(String code, String org, String equipment) {
		new DBManager().executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_OBJECT, EVT_STATUS)"
				+ " VALUES (?, ?, ?, ?, 'R')", new Object[] { code, "Job " + code, org, equipment });
	}

	/** Taps the row of the screen's drawer that has the text. */
	static void pickFromDrawer(Activity screen, String text) {
		ListView drawer = (ListView) screen.findViewById(R.id.left_drawer_list);
		// Each drawer row whose NavDrawerItem text equals the text is clicked, and a duplicate
		// title is clicked once per row; if nothing matches, nothing is clicked.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (text.equals(((NavDrawerItem) drawer.getAdapter().getItem(i)).text))
				shadowOf(drawer).performItemClick(i);
		}
	}

	/** Opens Work Order from the drawer of the main screen; the list loads as the screen shows. */
	static PullToRefreshListView openList(MainActivity main) throws Exception {
		// With inline AsyncTasks the list's load runs to its end when the looper is idled below.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		pickFromDrawer(main, "Work Order");
		WorkOrderListViewActivity screen = Robolectric.buildActivity(WorkOrderListViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return (PullToRefreshListView) screen.findViewById(R.id.lvWOList);
	}

	private static List<String> shown(PullToRefreshListView list, String column) {
		// Values come from gridData of the inner listview_custom, one for each row index from 0 to
		// fieldValues.size() - 1, read as strings.
		listview_custom rows = list.getRefreshableView();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.gridData.fieldValues.size(); i++)
			values.add(rows.gridData.getFieldAsString(column, i));
		return values;
	}

	@Test
	public void theWorkOrderListShowsTheWorkOrdersOfTheDevice() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER);
		addWorkOrder("1001", "ORG1", "P-1");
		addWorkOrder("1002", "ORG1", "P-2");
		PullToRefreshListView list = openList(main);

		// newest first, as the list sorts by default
		assertEquals(2, list.getAdapter().getCount());
		// 1002 is listed before 1001, newest first, and the adapter holds both rows.
		assertEquals(Arrays.asList("1002", "1001"), shown(list, "EVT_CODE"));

		// pulled down, the list reads the work orders again
		addWorkOrder("1003", "ORG1", "P-3");
		// All four events share the time stamp t and x position 10. y goes 0, 100, 900, then 900
		// again on release: a long downward drag that the assertion below expects to be read as a
		// pull.
		long t = SystemClock.uptimeMillis();
		for (float[] touch : new float[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) touch[0], 10, touch[1], 0));
		ShadowLooper.idleMainLooper();
		// After the pull the new 1003 heads the list, so the rows were read again.
		assertEquals(Arrays.asList("1003", "1002", "1001"), shown(list, "EVT_CODE"));
	}

	@Test
	public void theListKeepsToTheOrganizationSortsAsChosenAndLoadsFiftyAtATime() throws Exception {
		// The sort preference is committed before sign-in. Its value sorts by EVT_OBJECT in
		// ascending order, and the assertions expect 1001, on P-11, to come first.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("WORKORDERSORTBY", "ASC:#:EVT_OBJECT").commit();
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER);
		// The 51 ORG1 rows are one more than a page of 50: codes 1001 to 1051 on equipment P-11 to
		// P-61. Every equipment code has two digits, so text order matches code order.
		for (int i = 1; i <= 51; i++)
			addWorkOrder(String.valueOf(1000 + i), "ORG1", "P-" + (10 + i));
		// This row's equipment P-00 would sort before P-11, so its absence from the list shows
		// that rows of ORG2 are not loaded.
		addWorkOrder("0999", "ORG2", "P-00");
		PullToRefreshListView list = openList(main);

		assertEquals(50, list.getAdapter().getCount());
		assertEquals("1001", shown(list, "EVT_CODE").get(0));
		// With a row still unloaded, the list's button is visible.
		assertEquals(View.VISIBLE, list.getBtn().getVisibility());

		// The button loads the next page: index 50, the 51st row, is 1051. The button is then
		// hidden, since no rows remain.
		list.getBtn().performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(51, list.getAdapter().getCount());
		assertEquals("1051", shown(list, "EVT_CODE").get(50));
		assertFalse(shown(list, "EVT_CODE").contains("0999"));
		assertTrue(list.getBtn().getVisibility() != View.VISIBLE);
	}
}
