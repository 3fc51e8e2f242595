/*
 * Covers the first steps of the app. An offline sign-in reaches the main screen and fills the
 * session with the stored user and employee. A wrong password shows a sync prompt instead of
 * signing in. The drawer lists only the features the stored rights allow, and its Work Order row
 * opens the work order list.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.WorkOrderListViewActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.NavDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: from the login screen to the main screen offline, then into a feature by the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void signsInOfflineToTheMainScreen() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER);

		assertFalse(main.isFinishing());
		// The session's user and employee come from the rows SignedIn.store wrote, so they must
		// equal USER and EMPLOYEE.
		assertEquals(SignedIn.USER, Utility.getSession().getLogInUser().getId());
		assertEquals(SignedIn.EMPLOYEE, Utility.getSession().getLogInUser().getEmployee());
	}

	@Test
	public void aWrongPasswordAsksToSyncInsteadOfSigningIn() throws Exception {
		SignedIn.store(FunctionType.WORKORDER);
		// The "not-" prefix guarantees a password that differs from the stored one.
		Activity login = SignedIn.typeSignIn("not-" + SignedIn.PASSWORD);

		// No started activity means the login stayed on its own screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// The expected text goes through GenericUtility.getString, so the comparison holds
		// whatever translation the app applies.
		assertEquals(GenericUtility.getString("Login failed because of invalid login credential. Do you want to sync?"),
				shadowOf(confirm).getMessage().toString());
	}

	@Test
	public void theDrawerOpensTheAllowedScreensOnly() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER);
		ListView rows = (ListView) main.findViewById(R.id.left_drawer_list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Drawer items are NavDrawerItem objects; their text field holds the label shown for
			// each row.
			texts.add(((NavDrawerItem) rows.getAdapter().getItem(i)).text);
		}
		// Equipment and the other features have no rights, so no row.
		assertEquals(Arrays.asList("Work Order", "Settings"), texts);

		// The position is looked up by label rather than hard-coded, so reordering the drawer does
		// not break the click.
		shadowOf(rows).performItemClick(texts.indexOf("Work Order"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkOrderListViewActivity.class.getName(), next.getComponent().getClassName());
		// Building the list screen from the started intent and checking it isn't finishing shows
		// that the screen accepted the navigation.
		assertFalse(Robolectric.buildActivity(WorkOrderListViewActivity.class, next).setup().get().isFinishing());
	}
}
