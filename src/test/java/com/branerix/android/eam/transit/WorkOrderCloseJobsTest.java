/*
 * Robolectric tests of closing a work order on its close screen. openClose signs in with work
 * order and close rights, seeds a status code and work order W1 with status C, puts W1 in the
 * session, and starts the dialog activity on the close fragment. Each test then adds the rows it
 * needs through the shared db field, clicks save, runs the main looper, and checks either the
 * latest alert dialog's message or whether the screen is finishing.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.EAMLocationServices;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Closing a work order on its close screen. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderCloseJobsTest {

	/**
	 * Set by openClose, so every test must call openClose before using it.
	 */
	DBManager db;

	/** A work order with status C (complete), opened on the close screen. */
	Activity openClose() throws Exception {
		Activity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.CLOSEWO);
		// Makes background tasks run inline on the calling thread, so the work started by save is
		// done by the time the looper has idled and the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		db = new DBManager();
		// Gives status C a row under entity EVST, matching the EVT_STATUS of the W1 row inserted
		// next.
		db.executeNonQuery("INSERT INTO R5UCODES (UCO_ENTITY, UCO_RENTITY, UCO_CODE, UCO_RCODE) VALUES ('EVST', 'EVST', 'C', 'C')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_ORG, EVT_DESC, EVT_OBJECT, EVT_MRC, EVT_JOBTYPE, EVT_STATUS, EVT_TYPE,"
				+ " EVT_REPORTED, EVT_ADDRESS) VALUES ('W1', 'ORG1', 'Pump', 'P-100', 'M1', 'BRKD', 'C', 'JOB', '2024-01-02 08:00:00', '1 Main St')",
				new Object[0]);
		// Only the key fields are filled; the rest of W1 is in the row just inserted.
		R5EVENTS wo = new R5EVENTS();
		wo.EVT_CODE = "W1";
		wo.EVT_ORG = "ORG1";
		// The session and the intent below carry the same object.
		Utility.getSession().setR5Events(wo);
		Intent close = new Intent(main, EAMBaseDialogActivity.class).putExtra("FRAGMENT_TAG", "WOCloseEditFragment")
				.putExtra("R5EVENTS", wo);
		Activity screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, close).setup().get();
		// Runs posted work so the fragment's views exist before a test clicks them.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void completingWithOpenWarningItemsAsksFirst() throws Exception {
		Activity screen = openClose();
		// Activity 10 of W1 uses task T1, whose checklist is active ('+') and has one item that
		// only warns on close, so the close must ask first.
		db.executeNonQuery("INSERT INTO R5ACTIVITIES (ACT_EVENT, ACT_ACT, ACT_TASK) VALUES ('W1', 10, 'T1')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5TASKS (TSK_CODE, TSK_ACTIVECHECKLIST) VALUES ('T1', '+')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5TASKCHECKLISTS (TCH_TASK, TCH_SEQUENCE, TCH_REQUIREDTOCLOSE) VALUES ('T1', 1, 'WARN')", new Object[0]);

		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Compared through GenericUtility.getString, so the expected text gets the same
		// translation the screen used.
		assertEquals(GenericUtility.getString("Open checklist items still exist. Continue?"), shadowOf(confirm).getMessage().toString());
		// Accepting the warning lets the close go on; a finishing screen shows the save completed.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void completingFarFromTheAddressIsRefused() throws Exception {
		Activity screen = openClose();
		// This test relies on the GPSLSRAD install row, set to 1, to have the close screen compare
		// positions.
		db.executeNonQuery("INSERT INTO R5INSTALL (INS_CODE, INS_DESC) VALUES ('GPSLSRAD', '1')", new Object[0]);
		// No Play services here: the device's fix and the geocoded address are handed over as they would arrive.
		Location here = new Location("gps");
		EAMLocationServices gps = EAMLocationServices.sharedInstance(screen);
		ReflectionHelpers.setField(gps, "mCurrentLocation", here);
		Address site = new Address(Locale.US);
		site.setLatitude(10);
		site.setLongitude(10);
		// Feeds the geocoded site to the fragment's data controller under the same address text as
		// W1's EVT_ADDRESS.
		ReflectionHelpers.callInstanceMethod(((EAMBaseFragment) screen.getFragmentManager().findFragmentById(R.id.llRecordView)).mDataController,
				"AddMarker", ClassParameter.from(Address.class, site), ClassParameter.from(String.class, "1 Main St"));

		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();
		// Clears the fix on the shared location instance once the save has run, so it does not
		// carry into anything that uses the instance later.
		ReflectionHelpers.setField(gps, "mCurrentLocation", null);

		assertEquals(GenericUtility.getString("Work Order can be closed only at the work order location."),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal keeps the screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void closingAWorkOrderWhoseDescriptionHasAPercentSignSavesIt() throws Exception {
		Activity first = openClose();
		// The description changes after the first screen has read the record.
		db.executeNonQuery("UPDATE R5EVENTS SET EVT_DESC = 'Pump 50% worn' WHERE EVT_CODE = 'W1'", new Object[0]);
		// A second screen built from the same intent reads the row again, now with the percent
		// sign.
		Activity screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, first.getIntent()).setup().get();
		ShadowLooper.idleMainLooper();

		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(screen.isFinishing());
		// DMLTYPE M is what this test takes as proof the edited row was saved.
		assertEquals("M", db.queryScalar("SELECT DMLTYPE FROM R5EVENTS WHERE EVT_CODE = 'W1'"));
	}
}
