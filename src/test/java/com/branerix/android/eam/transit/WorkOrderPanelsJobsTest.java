/*
 * Robolectric tests that put work order, activity, part and transaction rows straight into the
 * local database, open the work order or activity screens, and check what their panels show or
 * what a save wrote back. Each test signs in first with the functions it needs, then inserts its
 * rows, then builds the screens, because the screens read the record while they are being set up.
 * `panel` pages a screen's view pager and waits until a fragment of the wanted type has a view.
 * `openActivity10` opens work order 1001 and then its activity 10 the way the activity list does,
 * passing on the `R5EVENTS` extra read from the work order screen. `storeActivity10WithASeal`
 * seeds the rows that the two planned-part save tests share.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5ISSUERETURNTRANSACTIONS;
import com.branerix.android.eam.common.model.R5MATLPARTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.ActivityViewActivity;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.ScrollPanelsViewActivity;
import com.branerix.android.eam.transit.activity.WorkOrderViewActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.RecordView;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;
import com.branerix.android.eam.transit.fragments.IssueReturnPanelViewFragment;
import com.branerix.android.eam.transit.fragments.PlannedPartsPanelFragment;
import com.branerix.android.eam.transit.fragments.ReportDialogFragment;
import com.branerix.android.eam.transit.fragments.WODetailPanelFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Work order and activity panels read offline: the proof of delivery and the parts of an activity. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderPanelsJobsTest {

	/**
	 * Runs one SQL statement with no bind arguments through a new `DBManager` and ignores any
	 * result, so it only suits inserts and other writes.
	 */
	static void execute(String sql) {
		new DBManager().executeNonQuery(sql, new Object[0]);
	}

	/** Swipes the screen to its page of that number; returns the page's panel once its view is made. */
	static <T extends Fragment> T panel(final ScrollPanelsViewActivity screen, final int page, final Class<T> type) throws Exception {
		// A one-slot array lets the lambda below hand back the fragment it found, since the lambda
		// can only use effectively final locals.
		final Fragment[] found = new Fragment[1];
		// The lambda returns true only once a fragment of the requested type has a view, so a page
		// that is not built yet never counts as found.
		UploadJobsTest.waitFor(() -> {
			// the pages come once the record is read
			screen.mViewPager.setCurrentItem(page);
			for (Fragment f : screen.getFragmentManager().getFragments())
				found[0] = type.isInstance(f) && f.getView() != null ? f : found[0];
			return found[0] != null;
		});
		// The cast cannot fail, because only fragments that passed `type.isInstance` were stored.
		return type.cast(found[0]);
	}

	@Test
	public void theProofOfDeliveryListsTheWorkOrdersActivities() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.PROOFOFDELEVERY);
		// Work order 1001 with one activity, 10, whose task description must show up in the report
		// next to the work order description.
		execute("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, EVT_TYPE, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'JOB', 'N')");
		execute("INSERT INTO R5ACTIVITIES (ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_DURATION, ACT_TASKDESC) VALUES ('1001', 10, 'MECH', 1, 'Fit the new seal')");
		// `setup()` takes the screen through create, start and resume, and the `EVT_CODE` extra
		// picks the work order it loads.
		final WorkOrderViewActivity screen = Robolectric.buildActivity(WorkOrderViewActivity.class,
				new Intent(main, WorkOrderViewActivity.class).putExtra("EVT_CODE", "1001")).setup().get();

		// the details panel's Proof of Delivery
		panel(screen, 1, WODetailPanelFragment.class).showProofOfDelivery();
		final ReportDialogFragment[] report = new ReportDialogFragment[1];
		UploadJobsTest.waitFor(() -> {
			for (Fragment f : screen.getFragmentManager().getFragments())
				report[0] = f instanceof ReportDialogFragment ? (ReportDialogFragment) f : report[0];
			// Waits for both the dialog and a URL loaded into its web view, since the report page
			// is loaded after the dialog appears.
			return report[0] != null && shadowOf((WebView) report[0].getDialog().findViewById(R.id.webView)).getLastLoadedUrl() != null;
		});
		String url = shadowOf((WebView) report[0].getDialog().findViewById(R.id.webView)).getLastLoadedUrl();
		String page = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8");
		assertTrue(url, url.endsWith("ProofOfDelivery.html"));
		assertTrue(page, page.contains("Replace pump seal") && page.contains("Fit the new seal"));
	}

	/** Opens work order 1001 with its details, then its activity 10 as the work order's activity list opens it. */
	static ActivityViewActivity openActivity10(MainActivity main) throws Exception {
		// The details panel is awaited first; the `R5EVENTS` extra is then read from this screen's
		// own intent, which was built with only `EVT_CODE`.
		WorkOrderViewActivity order = Robolectric.buildActivity(WorkOrderViewActivity.class,
				new Intent(main, WorkOrderViewActivity.class).putExtra("EVT_CODE", "1001")).setup().get();
		panel(order, 1, WODetailPanelFragment.class);
		// The activity key is event 1001 and activity "10", given as a string even though the
		// inserts store it as a number.
		R5ACTIVITIES act = new R5ACTIVITIES();
		act.ACT_EVENT = "1001";
		act.ACT_ACT = "10";
		return Robolectric.buildActivity(ActivityViewActivity.class, new Intent(main, ActivityViewActivity.class)
				.putExtra("SCREEN_NAME", FunctionType.WOACTIVITY).putExtra("R5ACTIVITIES", act)
				.putExtra("R5EVENTS", order.getIntent().getSerializableExtra("R5EVENTS"))).setup().get();
	}

	@Test
	public void thePartsPanelsShowTheQuantityUsedItsStoreAndUnit() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOACTIVITY, FunctionType.PLANNEDPART, FunctionType.ISSUERETURN);
		execute("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, EVT_TYPE, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'JOB', 'N')");
		execute("INSERT INTO R5ACTIVITIES (ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_DURATION, ACT_MATLIST) VALUES ('1001', 10, 'MECH', 1, 'ML1')");
		execute("INSERT INTO R5MATLPARTS (MLP_MATLIST, MLP_LINE, MLP_PART, MLP_PART_ORG, MLP_QTY, MLP_UOM) VALUES ('ML1', 1, 'SEAL', 'ORG1', 4, 'EA')");
		execute("INSERT INTO R5PARTS (PAR_CODE, PAR_ORG, PAR_DESC, PAR_UOM) VALUES ('SEAL', 'ORG1', 'Pump seal', 'EA')");
		// three issued from store S1, one of them returned
		execute("INSERT INTO R5TRANSLINES (TRL_EVENT, TRL_ACT, TRL_PART, TRL_PART_ORG, TRL_STORE, TRL_QTY) VALUES ('1001', 10, 'SEAL', 'ORG1', 'S1', 3), ('1001', 10, 'SEAL', 'ORG1', 'S1', -1)");
		// as the activity list opens an activity
		ScrollPanelsViewActivity screen = openActivity10(main);

		// Page 4 holds the issue/return panel, and page 3 below holds the planned parts panel.
		final ListView issued = InspectionJobsTest.find(panel(screen, 4, IssueReturnPanelViewFragment.class).getView(), ListView.class);
		UploadJobsTest.waitFor(() -> issued.getAdapter() != null && issued.getAdapter().getCount() > 0);
		R5ISSUERETURNTRANSACTIONS line = (R5ISSUERETURNTRANSACTIONS) issued.getAdapter().getItem(0);
		// One row is expected at position 0, with 3 + (−1) = 2. No unit was inserted with the
		// transactions, so "EA" has to come from the part or material list rows.
		assertEquals(2.0, line.TRL_QTY.doubleValue(), 0);
		assertEquals("S1", line.TRL_STORE);
		assertEquals("EA", line.TRL_UOM);
		final ListView planned = InspectionJobsTest.find(panel(screen, 3, PlannedPartsPanelFragment.class).getView(), ListView.class);
		UploadJobsTest.waitFor(() -> planned.getAdapter() != null && planned.getAdapter().getCount() > 0);
		R5MATLPARTS part = (R5MATLPARTS) planned.getAdapter().getItem(0);
		// The planned part's used quantity matches the net issued quantity of 2, and its store
		// comes from the transactions.
		assertEquals(2.0, part.PAR_USEDQTY.doubleValue(), 0);
		assertEquals("S1", part.PAR_STORE_CODE);

		// the row's quick issue/return button opens the issue screen with the part's description and unit
		InspectionJobsTest.find(planned.getAdapter().getView(0, null, planned), Button.class).performClick();
		// `getNextStartedActivity` returns the intent that the click started. The description
		// "Pump seal" exists only in `R5PARTS`, so the issue screen's record is filled from the
		// part.
		R5ISSUERETURNTRANSACTIONS issue = (R5ISSUERETURNTRANSACTIONS) shadowOf(screen).getNextStartedActivity().getSerializableExtra("R5ISSUERETURNTRANSACTIONS");
		assertEquals("Pump seal", issue.TRL_PART_DESC);
		assertEquals("EA", issue.TRL_UOM);
	}

	/** A new work order whose due date is cleared takes a standard work order: the due date follows its duration. */
	@Test
	public void aStandardWorkOrderSetsTheDueDateOfANewWorkOrder() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER);
		// Runs AsyncTask work inline on the calling thread, so the values set below are applied
		// before the record is read.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// A static flag, set before the edit dialog is built.
		Flags.WO_EDIT = false;
		Activity screen = ServerJobsTest.dialog(new Intent(main, EAMBaseDialogActivity.class).putExtra("FRAGMENT_TAG", "WorkOrderEditViewFragment"));
		RecordView fields = InspectionJobsTest.find(screen.getWindow().getDecorView(), RecordView.class);
		// The due date is cleared first, because the test expects the standard work order to fill
		// an empty due date.
		fields.notifyValueChange("EVT_DUE", new String[] { "" });
		// code, description, problem, class, class org, duration (days), type, its text, priority, its text, work order description
		fields.notifyValueChange("EVT_STANDWORK", new String[] { "SW1", "Seal change", "", "", "", "3", "PPM", "Preventive", "", "", "Change the seal" });
		R5EVENTS wo = (R5EVENTS) ((EAMBaseFragment) screen.getFragmentManager().findFragmentById(R.id.llRecordView)).mDataController.getRecordData();
		// The expected due date is the target date with the duration "3" added through
		// `GenericUtility.addDate`, for example a target plus 3.
		assertEquals(GenericUtility.addDate(wo.EVT_TARGET, "3"), wo.EVT_DUE);
	}

	/** Work order 1001 with activity 10, whose material list holds 4 SEAL on line 1, and the install's line step INCRLINO. */
	static void storeActivity10WithASeal(String matlist, String lineStep) {
		execute("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, EVT_TYPE, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'JOB', 'N')");
		// Bind arguments carry the material list code, so the same rows can be seeded under "ML1"
		// or "V--1".
		new DBManager().executeNonQuery("INSERT INTO R5ACTIVITIES (ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_DURATION, ACT_MATLIST, DMLTYPE) VALUES ('1001', 10, 'MECH', 1, ?, 'N')", new Object[] { matlist });
		new DBManager().executeNonQuery("INSERT INTO R5MATLPARTS (MLP_MATLIST, MLP_LINE, MLP_PART, MLP_PART_ORG, MLP_QTY, MLP_UOM, MLP_DIRECT, DMLTYPE) VALUES (?, 1, 'SEAL', 'ORG1', 4, 'EA', '-', 'N')", new Object[] { matlist });
		execute("INSERT INTO R5PARTS (PAR_CODE, PAR_ORG, PAR_DESC, PAR_UOM) VALUES ('SEAL', 'ORG1', 'Pump seal', 'EA')");
		// The `INCRLINO` install row holds the line step used when a part is added; one test
		// passes "10" and another passes "".
		new DBManager().executeNonQuery("INSERT INTO R5INSTALL (INS_CODE, INS_DESC) VALUES ('INCRLINO', ?)", new Object[] { lineStep });
	}

	@Test
	public void aPlannedQuantityChangedOnAServersListIsKeptInTheActivitysList() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOACTIVITY, FunctionType.PLANNEDPART);
		// Inline execution makes the panel load and the save finish on this thread.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		storeActivity10WithASeal("ML1", "10");
		ScrollPanelsViewActivity screen = openActivity10(main);
		final ListView planned = InspectionJobsTest.find(panel(screen, 3, PlannedPartsPanelFragment.class).getView(), ListView.class);
		UploadJobsTest.waitFor(() -> planned.getAdapter() != null && planned.getAdapter().getCount() > 0);

		// the part's row opens its edit screen; the quantity goes from 4 to 6
		shadowOf(planned).performItemClick(0);
		Activity edit = ServerJobsTest.dialog(shadowOf(screen).getNextStartedActivity());
		// The planned quantity is changed from the seeded 4 to 6.
		InspectionJobsTest.find(edit.getWindow().getDecorView(), RecordView.class).notifyValueChange("PAR_PLANNEDQTY", new String[] { "6" });
		edit.findViewById(R.id.ibSave).performClick();
		// Runs the tasks posted to the main looper, so the save has reached the database before
		// the query.
		ShadowLooper.idleMainLooper();

		// The join goes through `ACT_MATLIST`, so this checks the row in the activity's own list;
		// `queryScalar` returns the value as the string "6".
		assertEquals("6", new DBManager().queryScalar("SELECT MLP_QTY FROM R5MATLPARTS, R5ACTIVITIES WHERE MLP_MATLIST = ACT_MATLIST AND ACT_EVENT = '1001' AND ACT_ACT = 10"));
	}

	@Test
	public void aPartAddedWithABlankLineStepTakesTheLineAfterTheLast() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOACTIVITY, FunctionType.PLANNEDPART);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Material list "V--1" with a blank line step, plus a second part, GASKET, to add.
		storeActivity10WithASeal("V--1", "");
		execute("INSERT INTO R5PARTS (PAR_CODE, PAR_ORG, PAR_DESC, PAR_UOM) VALUES ('GASKET', 'ORG1', 'Gasket', 'EA')");
		ScrollPanelsViewActivity screen = openActivity10(main);

		// with a blank INCRLINO step, the part's add screen saves a second part
		panel(screen, 3, PlannedPartsPanelFragment.class).addPart();
		Activity add = ServerJobsTest.dialog(shadowOf(screen).getNextStartedActivity());
		RecordView fields = InspectionJobsTest.find(add.getWindow().getDecorView(), RecordView.class);
		// code, description, store, store quantity, org, condition
		fields.notifyValueChange("PAR_CODE", new String[] { "GASKET", "Gasket", "", "", "ORG1", "" });
		fields.notifyValueChange("PAR_PLANNEDQTY", new String[] { "2" });
		add.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("SEAL 1, GASKET 2", new DBManager().queryScalar("SELECT group_concat(MLP_PART || ' ' || MLP_LINE, ', ') FROM (SELECT * FROM R5MATLPARTS ORDER BY MLP_LINE)"));
	}
}
