/*
 * Drives the work order screens under Robolectric to check what saving an activity writes to the
 * database. Each test signs in with the work order and activity functions, and switches AsyncTask
 * to an inline executor so background loads finish inside the call. It then inserts the rows it
 * needs through DBManager, opens the activity edit screen and calls save. The results are read
 * back with queryScalar from R5ACTIVITIES, R5QUEUE and R5MATLPARTS. Helpers of the other job tests
 * locate pages, views and the screen started next.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.transit.activity.ActivityViewActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.WorkOrderViewActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.RecordView;
import com.branerix.android.eam.transit.fragments.ActivityListPanelViewFragment;
import com.branerix.android.eam.transit.fragments.ActivityPanelViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A new activity added to a work order from its Activities panel, offline. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

	/**
	 * Assigned by the steps that prepare data and read after save. It stays null until one of them
	 * has run.
	 */
	DBManager db;

	/** Opens the work order and taps Add Activity on its Activities panel. */
	static Activity openNewActivity(Activity main, String workOrder) {
		WorkOrderViewActivity wo = Robolectric.buildActivity(WorkOrderViewActivity.class,
				new Intent(main, WorkOrderViewActivity.class).putExtra("EVT_CODE", workOrder)).setup().get();
		View page = InspectionJobsTest.page(wo, ActivityListPanelViewFragment.class);
		InspectionJobsTest.find(page, Button.class).performClick();
		return ServerJobsTest.dialog(shadowOf(wo).getNextStartedActivity());
	}

	/** Signs in and opens a new activity of work order W1. */
	Activity openNewActivity() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOACTIVITY);
		// InlineExecutorService runs AsyncTask work on the calling thread, so screen loads and
		// saves complete before the next statement.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		db = new DBManager();
		db.executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_TYPE, EVT_STATUS, EVT_RSTATUS, EVT_WARRANTY)"
				+ " VALUES ('W1', 'Pump', 'ORG1', 'JOB', 'R', 'R', '-')", new Object[0]);
		// R5INSTALL INCRLINO is stored as '10', and the new activity is expected to be saved as
		// ACT_ACT 10.
		db.executeNonQuery("INSERT INTO R5INSTALL (INS_CODE, INS_DESC) VALUES ('INCRLINO', '10')", new Object[0]);
		return openNewActivity(main, "W1");
	}

	/** Fills trade and hours and saves. */
	static void save(Activity screen) {
		RecordView fields = InspectionJobsTest.find(screen.getWindow().getDecorView(), RecordView.class);
		fields.notifyValueChange("ACT_TRADE", new String[] { "MECH" });
		fields.notifyValueChange("ACT_EST", new String[] { "2" });
		screen.findViewById(R.id.ibSave).performClick();
		// Idling the main looper runs the work queued by the save click, so the rows are written
		// before the caller reads them.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aNewActivityIsSavedUnderItsWorkOrder() throws Exception {
		save(openNewActivity());
		// Event, activity number, trade and DMLTYPE are joined into one string. "A" is the state
		// of the new row, and a queue row for R5ACTIVITIES must exist beside it.
		assertEquals("W1 10 MECH A", db.queryScalar("SELECT ACT_EVENT || ' ' || ACT_ACT || ' ' || ACT_TRADE || ' ' || DMLTYPE FROM R5ACTIVITIES"));
		assertEquals("R5ACTIVITIES", db.queryScalar("SELECT QUE_TABLENAME FROM R5QUEUE"));
	}

	@Test
	public void aSyncedRuleOfTheTableRunsOnTheSave() throws Exception {
		Activity screen = openNewActivity();
		// The rule is stored after the screen opens but before the save, active ('+') and bound to
		// POST-INSERT of R5ACTIVITIES. Its :rowid aims the update at the row just inserted, so
		// ACT_NOTE reading Checked shows the rule ran.
		db.executeNonQuery("INSERT INTO R5FLEXSQL (FLX_TABLE, FLX_TRIGGER, FLX_SEQ, FLX_ACTIVE, FLX_STMT) VALUES (?, ?, ?, ?, ?)",
				new Object[] { "R5ACTIVITIES", "POST-INSERT", 10, "+", "update R5ACTIVITIES set ACT_NOTE = 'Checked' where rowid = :rowid" });
		save(screen);
		assertEquals("Checked", db.queryScalar("SELECT ACT_NOTE FROM R5ACTIVITIES"));
	}

	@Test
	public void anEditedActivityKeepsItsPlannedParts() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOACTIVITY);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		db = new DBManager();
		db.executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_TYPE, EVT_STATUS, EVT_RSTATUS, DMLTYPE)"
				+ " VALUES ('1001', 'Pump', 'ORG1', 'JOB', 'R', 'R', 'N')", new Object[0]);
		// Activity 10 of work order 1001 is stored with DMLTYPE 'N' and material list ML1, which
		// has one part line in R5MATLPARTS.
		db.executeNonQuery("INSERT INTO R5ACTIVITIES (ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_PERSONS, ACT_EST, ACT_START, ACT_DURATION, ACT_MATLIST, DMLTYPE)"
				+ " VALUES ('1001', 10, 'MECH', 1, 1, '2024-01-15 00:00:00', 1, 'ML1', 'N')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5MATLPARTS (MLP_MATLIST, MLP_LINE, MLP_PART, MLP_PART_ORG, MLP_QTY, MLP_UOM) VALUES ('ML1', 1, 'SEAL', 'ORG1', 4, 'EA')", new Object[0]);
		// the activity as its list opens it, then its Edit
		ActivityViewActivity activity = WorkOrderPanelsJobsTest.openActivity10(main);
		WorkOrderPanelsJobsTest.panel(activity, 0, ActivityPanelViewFragment.class).editActivity();
		save(ServerJobsTest.dialog(shadowOf(activity).getNextStartedActivity()));

		// The edit must rewrite ACT_EST to 2 and keep exactly the one ML1 part line, neither
		// dropping nor duplicating it.
		assertEquals("2", db.queryScalar("SELECT ACT_EST FROM R5ACTIVITIES"));
		assertEquals("1", db.queryScalar("SELECT COUNT(*) FROM R5MATLPARTS WHERE MLP_MATLIST = 'ML1'"));
	}

	@Test
	public void aUserFieldWithOnlyAMaximumIsSaved() throws Exception {
		// The sign-in is stored and its language set to EN before the password is typed, so the
		// session starts in EN, matching the BOT_LANG of the label stored below.
		SignedIn.store(FunctionType.WORKORDER, FunctionType.WOACTIVITY);
		new DBManager(true).executeNonQuery("UPDATE R5LASTLOGIN SET LST_LANG = 'EN'", new Object[0]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(SignedIn.typeSignIn(SignedIn.PASSWORD)).getNextStartedActivity()).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		db = new DBManager();
		db.executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_TYPE, EVT_STATUS, EVT_RSTATUS, EVT_WARRANTY)"
				+ " VALUES ('W1', 'Pump', 'ORG1', 'JOB', 'R', 'R', '-')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5INSTALL (INS_CODE, INS_DESC) VALUES ('INCRLINO', '10')", new Object[0]);
		// a numeric user field of activities, at most 100, with no minimum
		db.executeNonQuery("INSERT INTO R5USERDEFINEDFIELDSETUP (UDF_ENABLEFORADDONS, UDF_FIELD, UDF_RENTITY, UDF_NUMBERTYPE, UDF_MAX)"
				+ " VALUES ('+', 'UDFNUM01', 'ACT', 'NUM', '100')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5BOILERTEXTS (BOT_FUNCTION, BOT_FLD1, BOT_LANG, BOT_NUMBER, BOT_TEXT)"
				+ " VALUES ('WSJOBS', 'ACT_UDFNUM01', 'EN', 1, 'Readings')", new Object[0]);
		Activity screen = openNewActivity(main, "W1");
		// The value 5 typed into UDFNUM01 must reach ACT_UDFNUM01, so a maximum without a minimum
		// cannot block the save.
		InspectionJobsTest.find(screen.getWindow().getDecorView(), RecordView.class).notifyValueChange("UDFNUM01", new String[] { "5" });
		save(screen);
		assertEquals("5", db.queryScalar("SELECT ACT_UDFNUM01 FROM R5ACTIVITIES"));
	}
}
