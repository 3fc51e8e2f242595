/*
 * Drives one inspection of a work order through the screens under Robolectric. A signed-in user
 * with the work-order and inspection functions gets one work order, one result code and one
 * inspection point inserted straight into the user database. The work order screen is then swiped
 * to its inspection panel, the panel's first row is tapped, and the edit dialog it starts is
 * checked and saved. AsyncTasks run inline, so loads and saves finish before the assertions. The
 * view helpers find, page and texts are also used by other test classes.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.WorkOrderViewActivity;
import com.branerix.android.eam.transit.adapter.CustomPagerAdapter;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.fragments.InspectionPanelFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The inspections of a work order: their panel on the work order screen, and one inspection opened and saved offline. */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {

	/** The first view of the class under a view. */
	static <T> T find(View view, Class<T> type) {
		// The search is depth-first and checks a view before its children, so a ListView asked for
		// ListView returns itself; it returns null when nothing in the tree matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The ViewGroup test is in the loop condition, so leaf views skip the loop. Children are
		// searched in index order, and the first match in the first matching subtree wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Swipes the work order screen to the panel of that class; returns the panel's view. */
	static View page(WorkOrderViewActivity wo, Class<?> panel) {
		CustomPagerAdapter pages = (CustomPagerAdapter) wo.mViewPager.getAdapter();
		int index = 0;
		// Precondition: the adapter must hold a page of that class, because this loop has no upper
		// bound.
		while (!panel.isInstance(pages.getItem(index))) {
			index++;
		}
		wo.mViewPager.setCurrentItem(index);
		// Idling lets the pager create and attach the fragment for the new current item before it
		// is looked up.
		ShadowLooper.idleMainLooper();
		// The lookup relies on the tag FragmentPagerAdapter gives by default, "android:switcher:"
		// + pager id + ":" + position; for index 2 the tag ends in ":2".
		return wo.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
	}

	/** The texts of the views under a view, shown or not. */
	static List<String> texts(View view, List<String> texts) {
		// EditTexts and Buttons are TextViews too, so their texts are collected; visibility is
		// never checked.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}

	@Test
	public void anInspectionOfTheWorkOrderIsOpenedAndSaved() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.INSPECTION);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		DBManager db = new DBManager();
		db.executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_TYPE, EVT_STATUS, EVT_RSTATUS) VALUES ('W1', 'Pump', 'ORG1', 'JOB', 'R', 'R')", new Object[0]);
		// as the sync stores the result codes: the entity in UCO_RENTITY only
		db.executeNonQuery("INSERT INTO R5UCODES (UCO_RENTITY, UCO_CODE, UCO_DESC) VALUES ('EPTP', 'OK', 'Good')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5EVENTPOINTS (EPO_CODE, EPO_EVENT, EPO_LINE, EPO_OBJECT, EPO_OBJECT_ORG, EPO_ASPECT, EPO_POINTTYPE, EPO_POINT, EPO_RESULT, EPO_DATE)"
				+ " VALUES ('E1', 'W1', 10, 'P-100', 'ORG1', 'VIS', 'PT', 'A1', 'OK', '2024-01-15 08:00:00')", new Object[0]);

		WorkOrderViewActivity wo = Robolectric.buildActivity(WorkOrderViewActivity.class,
				new Intent(main, WorkOrderViewActivity.class).putExtra("EVT_CODE", "W1")).setup().get();
		// the Inspection panel, and a tap on its row
		View page = page(wo, InspectionPanelFragment.class);
		// Row 0 exists only if the panel listed E1 from the rows inserted above.
		shadowOf(find(page, ListView.class)).performItemClick(0);
		Intent edit = shadowOf(wo).getNextStartedActivity();
		Activity screen = ServerJobsTest.dialog(edit);
		// containsAll ignores order: the dialog must show E1's object, aspect and point somewhere
		// in its window.
		assertTrue(texts(screen.getWindow().getDecorView(), new ArrayList<String>()).containsAll(Arrays.asList("P-100", "VIS", "A1")));

		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		// After the save the row is marked M, and the queue holds an entry for R5EVENTPOINTS.
		assertEquals("M", db.queryScalar("SELECT DMLTYPE FROM R5EVENTPOINTS WHERE EPO_CODE = 'E1'"));
		assertEquals("R5EVENTPOINTS", db.queryScalar("SELECT QUE_TABLENAME FROM R5QUEUE"));
		assertTrue(screen.isFinishing());
		// the panel is drawn again with the work order's inspections
		ListView list = find(page, ListView.class);
		// A missing adapter counts as 0, so the assertion fails on the count rather than with a
		// NullPointerException.
		assertEquals(1, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
	}
}
