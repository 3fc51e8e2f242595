/*
 * Robolectric tests that send offline changes to an EamServer on a free loopback port, which works
 * on a copy of sample data. They also cover screens that need that server. signIn starts it,
 * stores a user with the needed functions, points the last login at it, and signs in by typing the
 * password; stop closes every server started. Tests save records through Query in disconnected
 * mode or through the screens, then run Settings, Sync Data, Upload Only. They check R5QUEUE, the
 * device rows, and the XML the server wrote under records/.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.transit.activity.ActivityViewActivity;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.OperatorChecklistDialogActivity;
import com.branerix.android.eam.transit.activity.WorkOrderViewActivity;
import com.branerix.android.eam.transit.adapter.SettingsListAdapter;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.fragments.ActivityPanelViewFragment;
import com.branerix.android.eam.transit.fragments.OperatorCheckListFragment;
import com.branerix.android.eam.transit.fragments.ReportDialogFragment;
import com.branerix.android.eam.transit.fragments.WOHeaderPanelFragment;

import java.io.Closeable;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eamserver.EamServer;
import reportserver.ReportServer;

/**
 * Offline changes and documents sent by Upload Only, the connected-only operator checklist and the
 * work order report, against the server stand-ins on free loopback ports.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

	/**
	 * TemporaryFolder gives each test a new folder, removed afterwards, for the server's copy of
	 * the data.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every server a test starts is added here, so stop closes it; the report test adds a second
	 * one.
	 */
	List<Closeable> servers = new ArrayList<Closeable>();
	/**
	 * The folder of the data copy: sent reads the server's records from it, and the document test
	 * reads and writes files under it.
	 */
	File data;
	MainActivity main;

	/** Starts the stand-in on a copy of the sample data; its user signs in offline, with it as the server. */
	@Before
	public void signIn() throws Exception {
		data = ServerJobsTest.sample(tmp);
		// The port is taken just before the server starts on it; the same port goes into the
		// last-login URL.
		int port = freePort();
		servers.add(EamServer.start(port, data));
		SignedIn.store(FunctionType.WORKORDER, FunctionType.WOACTIVITY, FunctionType.WOCOMMENT, FunctionType.WODOCUMENTS,
				FunctionType.OPERATORCHECKLIST, FunctionType.CHECKLIST);
		// The last-login row gets the server's URL, and LST_MOBILEADM is set to '-', before the
		// typed sign-in reads them.
		new DBManager(true).executeNonQuery("UPDATE R5LASTLOGIN SET LST_SERVER = ?, LST_MOBILEADM = '-'", new Object[] { "http://127.0.0.1:" + port });
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// typeSignIn returns the sign-in screen. The activity that screen starts next is rebuilt
		// here as the main screen, with the same intent.
		Intent next = shadowOf(SignedIn.typeSignIn(SignedIn.PASSWORD)).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@After
	public void stop() throws Exception {
		// Runs after each test, whether it passed or failed.
		for (Closeable server : servers)
			server.close();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system choose any free port, bound on loopback only. try-with-resources
		// closes the socket on return, so the port is free again for the caller.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** The device's database; the sign-in against the server opens it anew. */
	static DBManager db() {
		return new DBManager();
	}

	/** Runs the main looper until the condition holds; requests run on background threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first. While it is false, the deadline 60 s ahead is asserted,
		// the main looper is idled so that posted results are delivered, and the thread sleeps 10
		// ms before checking again.
		for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Saves a new record on the device, as the screens do offline; it then holds its local keys. */
	<T extends RecordData> T saveOffline(T record) throws Exception {
		// The queue count is read as a string before the save; the wait ends once it has changed,
		// meaning the save queued its row.
		final String queued = db().queryScalar("select count(*) from R5QUEUE");
		Query query = new Query();
		// DisconnectedMode makes addModel write to the device database and queue the change, which
		// the wait below relies on.
		query.connectionMode = ConnectionMode.DisconnectedMode;
		query.addModel(record);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !queued.equals(db().queryScalar("select count(*) from R5QUEUE"));
			}
		});
		return record;
	}

	/** Settings, Sync Data, Upload Only; waits until the upload has ended. */
	void uploadOnly() throws Exception {
		shadowOf(main).clickMenuItem(R.id.settings);
		ShadowLooper.idleMainLooper();
		ExpandableListView list = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.settingslist);
		SettingsListAdapter rows = (SettingsListAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < rows.getGroupCount(); g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				// Every child titled Upload Only under the Sync Data group is clicked, through the
				// adapter's own onChildClick, with the child's view and c as its id.
				if (rows.getGroup(g).equals("Sync Data") && rows.getChild(g, c)[0].equals("Upload Only"))
					rows.onChildClick(list, rows.getChildView(g, c, false, null, list), g, c, c);
			}
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The upload is over when the progress dialog is gone and no row has QUE_SKIPFLAG
				// 'N'. A refused row, left with 'Y', does not stop the wait from ending.
				return main.mProgress == null && "0".equals(db().queryScalar("select count(*) from R5QUEUE where QUE_SKIPFLAG = 'N'"));
			}
		});
	}

	String sent(String store) throws Exception {
		// The server records each store or request in records/<name>.xml under the data copy; it
		// is read here as UTF-8 text.
		return new String(Files.readAllBytes(new File(data, "records/" + store + ".xml").toPath()), "UTF-8");
	}

	@Test
	public void aWorkOrderMadeOfflineIsSentWithItsActivityLabourAndCommentUnderTheServersCode() throws Exception {
		R5EVENTS wo = new R5EVENTS();
		wo.EVT_DESC = "Pump leaks";
		wo.EVT_ORG = "ORG1";
		wo.EVT_STATUS = "R";
		wo.EVT_RSTATUS = "R";
		wo.EVT_REPORTED = new Date();
		// temp is the code the device gave the new work order; the activity, labour and comment
		// below are keyed to it.
		String temp = saveOffline(wo).EVT_CODE;
		R5ACTIVITIES act = new R5ACTIVITIES();
		act.ACT_EVENT = temp;
		act.ACT_ACT = "10";
		act.ACT_TRADE = "MECH";
		act.ACT_START = act.ACT_END = new Date();
		saveOffline(act);
		R5BOOKEDLABOR labour = new R5BOOKEDLABOR();
		labour.BOO_EVENT = temp;
		labour.BOO_ACT = "10";
		labour.BOO_PERSON = SignedIn.EMPLOYEE;
		labour.BOO_OCTYPE = "N";
		labour.BOO_DATE = new Date();
		labour.BOO_HOURS = 2.0;
		labour.isMECWo = false;
		saveOffline(labour);
		R5ADDETAILS comment = new R5ADDETAILS();
		comment.ADD_CODE = temp;
		comment.ADD_ENTITY = comment.ADD_RENTITY = "EVNT";
		comment.ADD_TYPE = "*";
		comment.ADD_TEXT = "Seal worn";
		// The queue now holds four rows, in order: work order, activity, labour, comment.
		saveOffline(comment);

		uploadOnly();

		// the server numbered the work order after its own 1001 and 1002, and each child came after it
		assertEquals("0", db().queryScalar("select count(*) from R5QUEUE"));
		assertEquals("1003", db().queryScalar("select EVT_CODE from R5EVENTS where EVT_DESC = 'Pump leaks' and DMLTYPE = 'N'"));
		assertEquals("1", db().queryScalar("select count(*) from R5ACTIVITIES where ACT_EVENT = '1003' and DMLTYPE = 'N'"));
		// The labour is read back from R5BOOKEDHOURS, not from R5BOOKEDLABOR, the model that was
		// saved, and BOO_ACD is expected to be "1".
		assertEquals("1", db().queryScalar("select BOO_ACD from R5BOOKEDHOURS where BOO_EVENT = '1003' and DMLTYPE = 'N'"));
		assertEquals("1", db().queryScalar("select count(*) from R5ADDETAILS where ADD_CODE = '1003' and DMLTYPE = 'N'"));
		// Each child's XML carries 1003, so the server's code had replaced temp in every child
		// before it was sent.
		assertTrue(sent("R5ACTIVITIES").contains("<ACT_EVENT>1003</ACT_EVENT>"));
		assertTrue(sent("R5BOOKEDLABOR").contains("<BOO_EVENT>1003</BOO_EVENT>"));
		assertTrue(sent("R5ADDETAILS").contains("<ADD_CODE>1003</ADD_CODE>"));
	}

	@Test
	public void aRowTheServerRefusesStaysSkippedAndLogged() throws Exception {
		// The work order is stored with DMLTYPE 'N' and is not queued, so the activity is the only
		// row to send.
		db().executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'N')",
				new Object[0]);
		// activity 10 of the work order was added on the server meanwhile
		R5ACTIVITIES act = new R5ACTIVITIES();
		act.ACT_EVENT = "1001";
		act.ACT_ACT = "10";
		act.ACT_TRADE = "MECH";
		act.ACT_START = act.ACT_END = new Date();
		saveOffline(act);

		uploadOnly();

		GridData row = db().getData("select * from R5QUEUE");
		// The refused row stays in the queue as the only row, with QUE_SKIPFLAG 'Y', and the
		// server's message is logged under its table name.
		assertEquals(1, row.fieldValues.size());
		assertEquals("Y", row.getFieldAsString("QUE_SKIPFLAG", 0));
		assertEquals("A R5ACTIVITIES record with this key exists already.",
				db().queryScalar("select ERL_DESCRIPTION from R5ERRORLOG where ERL_TABLENAME = 'R5ACTIVITIES'"));
	}

	@Test
	public void aPhotoAddedOfflineIsUploadedAndAServerDocumentDownloadsInChunks() throws Exception {
		db().executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'N')",
				new Object[0]);
		R5EVENTS wo = new R5EVENTS();
		wo.EVT_CODE = "1001";
		wo.EVT_ORG = "ORG1";
		// the photo the camera left in the cache
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		Files.write(new File(cache, "seal.jpg").toPath(), photo);
		R5DOCUMENTS doc = new R5DOCUMENTS();
		doc.DOC_FILENAME = "seal.jpg";
		doc.DOCFILEPATH = new File(cache, "seal.jpg").getPath();
		// The document screen opens in add mode, with the photo's path and the work order's code
		// and organization.
		Intent add = new Intent(main, EAMBaseDialogActivity.class).putExtra("FRAGMENT_TAG", "DocumentViewFragment")
				.putExtra("R5DOCUMENTS", doc).putExtra("R5EVENTS", wo).putExtra("IS_ADD_MODE", Boolean.TRUE);
		EAMBaseDialogActivity screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, add).setup().get();
		((EditText) screen.findViewById(R.id.etDocumentDesc)).setText("Worn seal");
		screen.findViewById(R.id.ibSave).performClick();
		// Saving queues exactly one row; the upload waits until it is there.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(db().queryScalar("select count(*) from R5QUEUE"));
			}
		});

		uploadOnly();

		assertEquals("0", db().queryScalar("select count(*) from R5QUEUE"));
		// The server stored the upload under files/ with the same bytes.
		assertArrayEquals(photo, Files.readAllBytes(new File(data, "files/seal.jpg").toPath()));
		String code = db().queryScalar("select DOC_CODE from R5DOCUMENTS where DOC_FILENAME = 'seal.jpg' and DMLTYPE = 'N'");
		// The association request names the DOC_CODE that the device row holds after the upload.
		assertTrue(sent("AddDocumentAssociation").contains("<DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT>" + code + "</DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT>"));

		// a manual of the server's, larger than one chunk, opens on the device
		byte[] manual = new byte[150000];
		for (int i = 0; i < manual.length; i++)
			manual[i] = (byte) ('a' + i % 26);
		Files.write(new File(data, "files/manual.txt").toPath(), manual);
		R5DOCUMENTS server = new R5DOCUMENTS();
		server.DOC_CODE = "7";
		server.DOC_TYPE = "U";
		server.DOC_FILENAME = "manual.txt";
		server.DOCFILEPATH = new File(cache, "manual.txt").getPath();
		// The document opens in view mode. Its cache path has no file yet, so the screen must
		// fetch it before the WebView can load it.
		server.DMLType = "N";
		Intent view = new Intent(main, EAMBaseDialogActivity.class).putExtra("FRAGMENT_TAG", "DocumentViewFragment")
				.putExtra("R5DOCUMENTS", server).putExtra("R5EVENTS", wo).putExtra("IS_ADD_MODE", Boolean.FALSE);
		screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, view).setup().get();
		final WebView web = (WebView) screen.findViewById(R.id.webView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		assertEquals("file://" + server.DOCFILEPATH, shadowOf(web).getLastLoadedUrl());
		assertArrayEquals(manual, Files.readAllBytes(new File(server.DOCFILEPATH).toPath()));
	}

	@Test
	public void anActivityChecklistItemAnsweredOfflineIsSavedThenUploaded() throws Exception {
		db().executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'N')",
				new Object[0]);
		// Activity 10 has task T1, whose description the checklist screen is expected to show as
		// its title.
		db().executeNonQuery("INSERT INTO R5ACTIVITIES (ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_DURATION, ACT_TASK, ACT_TASK_DESC) VALUES ('1001', 10, 'MECH', 1, 'T1', 'Replace seal')",
				new Object[0]);
		// the sample's first item of the activity's task checklist, as the first sync brought it
		db().executeNonQuery("INSERT INTO R5ACTCHECKLISTS (ACK_CODE, ACK_EVENT, ACK_ACT, ACK_SEQUENCE, ACK_DESC, ACK_TYPE, ACK_UPDATECOUNT)"
				+ " VALUES ('5001', '1001', 10, 1, 'Isolate and drain the pump', '01', 0)", new Object[0]);
		// the activity, as its list opens it; then its panel's Checklist button
		final ActivityViewActivity activity = WorkOrderPanelsJobsTest.openActivity10(main);
		// checklistClicked starts the checklist screen from a background load.
		// getNextStartedActivity removes the intent it returns, so the poll keeps the first one
		// found in open[0].
		WorkOrderPanelsJobsTest.panel(activity, 0, ActivityPanelViewFragment.class).checklistClicked();
		final Intent[] open = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (open[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		final EAMBaseDialogActivity screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, open[0]).setup().get();
		final ViewGroup items = (ViewGroup) screen.findViewById(R.id.itemLayout);
		// The item rows are added after their load; the wait ends when the first one is there.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items.getChildCount() > 0;
			}
		});
		assertEquals("Replace seal", ((TextView) screen.findViewById(R.id.tvChkListDesc)).getText().toString());

		// Completed ticked, then Save
		InspectionJobsTest.find(items.getChildAt(0), CheckBox.class).performClick();
		// Save writes the tick to the device and queues a single row, which the wait below checks.
		screen.findViewById(R.id.ibSave).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(db().queryScalar("select count(*) from R5QUEUE"));
			}
		});
		// Before upload the item row carries DMLTYPE 'M' and ACK_COMPLETED '+'.
		assertEquals("+", db().queryScalar("select ACK_COMPLETED from R5ACTCHECKLISTS where ACK_CODE = '5001' and DMLTYPE = 'M'"));

		uploadOnly();

		// After the upload the row is back to 'N', and the XML sent for R5ACTCHECKLISTS carries
		// the completed flag.
		assertEquals("N", db().queryScalar("select DMLTYPE from R5ACTCHECKLISTS where ACK_CODE = '5001'"));
		assertTrue(sent("R5ACTCHECKLISTS"), sent("R5ACTCHECKLISTS").contains("<ACK_COMPLETED>+</ACK_COMPLETED>"));
	}

	/** The device's record, read as the screens read it, with the custom field's value changed, saved as the screens save it. */
	void setCustomField(String model, String field, String value, String... keys) throws Exception {
		// The delegate fills slot 0 with the read and slot 1 with the save's reply. A reply after
		// that would overwrite slot 1.
		final QueryResponse[] replies = new QueryResponse[2];
		Query query = new Query();
		query.connectionMode = ConnectionMode.DisconnectedMode;
		query.delegate = new QueryEventHandler() {
			public void QueryOnComplete(QueryResponse response) {
				// the record, then the save's reply
				replies[replies[0] == null ? 0 : 1] = response;
			}
		};
		QueryParameters parameters = new QueryParameters();
		// keys alternate field name and value, so their count must be even.
		for (int i = 0; i < keys.length; i += 2)
			parameters.addField(keys[i], keys[i + 1]);
		query.getModel(model, parameters);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies[0] != null;
			}
		});
		RecordData record = (RecordData) replies[0].data.get(0);
		// The field goes into additionalFields under its bare name; the device table stores it in
		// the column with the table's prefix, for example UDFNUM01 in OBJ_UDFNUM01.
		record.additionalFields.put(field, value);
		query.updateModel(record);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies[1] != null;
			}
		});
		// On failure the assertion message is the reply's fault.
		assertEquals(replies[1].fault, QueryResponseType.QueryResponseTypeSuccess, replies[1].responseType);
	}

	@Test
	public void aCustomFieldSavedOnEquipmentAndOnAWorkOrderReachesTheServer() throws Exception {
		db().executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, EVT_TYPE, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'JOB', 'N')",
				new Object[0]);
		db().executeNonQuery("INSERT INTO R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_DESC, OBJ_OBRTYPE, OBJ_OBTYPE, DMLTYPE) VALUES ('PUMP-01', 'ORG1', 'Feed pump 1', 'A', 'A', 'N')",
				new Object[0]);
		// One R5UCODES row for EVST and one for OBTP, each mapping a code to the same code.
		db().executeNonQuery("INSERT INTO R5UCODES (UCO_RENTITY, UCO_CODE, UCO_RCODE) VALUES ('EVST', 'R', 'R'), ('OBTP', 'A', 'A')", new Object[0]);

		setCustomField("R5OBJECTS", "UDFNUM01", "42", "OBJ_CODE", "PUMP-01", "OBJ_ORG", "ORG1");
		// The work order is keyed by JOBNUM and ORGANIZATIONCODE, not by EVT_ columns.
		setCustomField("R5EVENTS", "UDFCHAR01", "Night shift", "JOBNUM", "1001", "ORGANIZATIONCODE", "ORG1");
		assertEquals("42", db().queryScalar("select OBJ_UDFNUM01 from R5OBJECTS where OBJ_CODE = 'PUMP-01'"));
		assertEquals("Night shift", db().queryScalar("select EVT_UDFCHAR01 from R5EVENTS where EVT_CODE = '1001'"));

		uploadOnly();

		assertEquals("0", db().queryScalar("select count(*) from R5QUEUE"));
		// The equipment's number is sent as a VALUE element with qualifier ACCEPTED, and the work
		// order's text as a plain element.
		assertTrue(sent("R5OBJECTS"), sent("R5OBJECTS").contains("<OBJ_UDFNUM01 qualifier=\"ACCEPTED\"><VALUE>42</VALUE>"));
		assertTrue(sent("R5EVENTS"), sent("R5EVENTS").contains("<EVT_UDFCHAR01>Night shift</EVT_UDFCHAR01>"));
	}

	@Test
	public void anEquipmentOnALocationIsSentWithTheLocationsType() throws Exception {
		db().executeNonQuery("INSERT INTO R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_DESC, OBJ_OBRTYPE, OBJ_OBTYPE, DMLTYPE) VALUES ('PUMP-01', 'ORG1', 'Feed pump 1', 'A', 'A', 'N')",
				new Object[0]);
		// PUMP-01 is a child of AREA-1, whose type is ZONE.
		db().executeNonQuery("INSERT INTO R5STRUCTURES (STC_PARENT, STC_PARENT_ORG, STC_PARENTTYPE, STC_PARENTRTYPE, STC_CHILD, STC_CHILD_ORG, STC_CHILDTYPE, STC_CHILDRTYPE, STC_ROLLDOWN, STC_ROLLUP)"
				+ " VALUES ('AREA-1', 'ORG1', 'ZONE', 'L', 'PUMP-01', 'ORG1', 'A', 'A', '+', '-')", new Object[0]);
		db().executeNonQuery("INSERT INTO R5UCODES (UCO_RENTITY, UCO_CODE, UCO_RCODE) VALUES ('OBTP', 'A', 'A')", new Object[0]);

		setCustomField("R5OBJECTS", "UDFNUM01", "42", "OBJ_CODE", "PUMP-01", "OBJ_ORG", "ORG1");
		uploadOnly();

		// The equipment's XML names ZONE, the parent location's type.
		assertTrue(sent("R5OBJECTS"), sent("R5OBJECTS").contains("<LocationDependency_DEPENDENTLOCATION_TYPE>ZONE</LocationDependency_DEPENDENTLOCATION_TYPE>"));
	}

	@Test
	public void anOperatorChecklistIsStartedAndCompletedAnotherCancelled() throws Exception {
		// "OpenAction" with true makes the main screen start the checklist screen, built here from
		// that intent.
		main.connectionCheck(new Object[] { "OpenAction" }, true);
		final OperatorChecklistDialogActivity screen = Robolectric.buildActivity(OperatorChecklistDialogActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		OperatorCheckListFragment checklist = (OperatorCheckListFragment) screen.getFragmentManager().getFragments().get(0);
		final EditText org = (EditText) screen.findViewById(R.id.etOrgDesc), code = (EditText) screen.findViewById(R.id.etCheckListCodeDesc);
		// the server's default organization, then the new checklist's number
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.getText().toString().equals("ORG1");
			}
		});
		// There are two rounds, each creating a checklist, waiting for its code, then completing
		// or cancelling it. The screen clears the code between rounds.
		for (final String action : new String[] { "CompleteAction", "CancelAction" }) {
			checklist.connectionCheck(new Object[] { "CreateAction" }, true);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return code.getText().length() > 0;
				}
			});
			final String ock = code.getText().toString();
			checklist.connectionCheck(new Object[] { action }, true);
			// the screen starts again from the default
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return screen.mProgress == null && code.getText().length() == 0;
				}
			});
			// The action name gives the record file: CompleteAction becomes
			// CompleteOperatorChecklist and CancelAction becomes CancelOperatorChecklist. Each
			// must carry the code just created, with ORG1.
			assertTrue(sent(action.replace("Action", "OperatorChecklist")).contains("<OCK_CODE>" + ock + "</OCK_CODE><OCK_ORG>ORG1</OCK_ORG>"));
		}
	}

	@Test
	public void theWorkOrderReportOpensWithTheReportServersPage() throws Exception {
		int port = freePort();
		servers.add(ReportServer.start(port));
		// The IORURL row holds the report server's URL, ending in /report.
		db().executeNonQuery("INSERT INTO R5INSTALL (INS_CODE, INS_DESC) VALUES ('IORURL', ?)", new Object[] { "http://127.0.0.1:" + port + "/report" });
		db().executeNonQuery("INSERT INTO R5REPORTS (REP_CODE, REP_FILENAME) VALUES ('WZJOBF', 'Mobile/WZJOBF')", new Object[0]);
		db().executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, EVT_TYPE, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'JOB', 'N')",
				new Object[0]);
		final WorkOrderViewActivity screen = Robolectric.buildActivity(WorkOrderViewActivity.class,
				new Intent(main, WorkOrderViewActivity.class).putExtra("EVT_CODE", "1001")).setup().get();
		final WOHeaderPanelFragment[] header = new WOHeaderPanelFragment[1];
		final ReportDialogFragment[] report = new ReportDialogFragment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only a header fragment whose view exists is taken, so the Print call finds its
				// views.
				for (Fragment f : screen.getFragmentManager().getFragments())
					header[0] = f instanceof WOHeaderPanelFragment && f.getView() != null ? (WOHeaderPanelFragment) f : header[0];
				return header[0] != null;
			}
		});
		// the Print button's event
		header[0].printWorkOrderButtonClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : screen.getFragmentManager().getFragments())
					report[0] = f instanceof ReportDialogFragment ? (ReportDialogFragment) f : report[0];
				// The wait ends once the report dialog's WebView has loaded some URL.
				return report[0] != null && shadowOf((WebView) report[0].getDialog().findViewById(R.id.webView)).getLastLoadedUrl() != null;
			}
		});
		String url = shadowOf((WebView) report[0].getDialog().findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/1001.pdf.html"));
		String page = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8");
		// The page must name work order 1001 and the signed-in user.
		assertTrue(page, page.contains("Work Order 1001") && page.contains("run by " + SignedIn.USER));
	}

	@Test
	public void clearingTheFromPointOfOneChecklistItemKeepsThePointsOfAnother() throws Exception {
		// AsyncTasks run inline, so this test idles the looper instead of polling with waitFor.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		db().executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_STATUS, EVT_RSTATUS, DMLTYPE) VALUES ('1001', 'Replace pump seal', 'ORG1', 'R', 'R', 'N')",
				new Object[0]);
		db().executeNonQuery("INSERT INTO R5ACTIVITIES (ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_DURATION, ACT_TASK, ACT_TASK_DESC) VALUES ('1001', 10, 'MECH', 1, 'T1', 'Replace seal')",
				new Object[0]);
		// two items on a pipeline measured in metres, each with its stretch
		db().executeNonQuery("INSERT INTO R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_LINEARREFUOM) VALUES ('LINE-1', 'ORG1', 'M')", new Object[0]);
		// Both items are on LINE-1: item 5001 covers points 1 to 2, and item 5004 covers points 5
		// to 6.
		db().executeNonQuery("INSERT INTO R5ACTCHECKLISTS (ACK_CODE, ACK_EVENT, ACK_ACT, ACK_SEQUENCE, ACK_DESC, ACK_TYPE, ACK_UPDATECOUNT, ACK_OBJECT, ACK_OBJECT_ORG, ACK_FROMPOINT, ACK_TOPOINT)"
				+ " VALUES ('5001', '1001', 10, 1, 'Inspect the weld', '01', 0, 'LINE-1', 'ORG1', 1, 2), ('5004', '1001', 10, 2, 'Inspect the coating', '01', 0, 'LINE-1', 'ORG1', 5, 6)",
				new Object[0]);
		ActivityViewActivity activity = WorkOrderPanelsJobsTest.openActivity10(main);
		WorkOrderPanelsJobsTest.panel(activity, 0, ActivityPanelViewFragment.class).checklistClicked();
		ShadowLooper.idleMainLooper();
		EAMBaseDialogActivity screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup items = (ViewGroup) screen.findViewById(R.id.itemLayout);

		// Completed ticked on the first item, the second item's from point cleared, then Save
		InspectionJobsTest.find(items.getChildAt(0), CheckBox.class).performClick();
		EditText from = (EditText) items.getChildAt(1).findViewById(R.id.etfrompoint);
		// A touch comes before the clearing, as a finger does before typing.
		from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		from.setText("");
		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		// Item 5001 is completed and keeps its points, which SQLite concatenates as 1.0 and 2.0.
		assertEquals("+ 1.0 2.0", db().queryScalar("select ACK_COMPLETED || ' ' || ACK_FROMPOINT || ' ' || ACK_TOPOINT from R5ACTCHECKLISTS where ACK_CODE = '5001'"));
		// Both points of item 5004 are null or empty, while item 5001's points stay as they were.
		assertEquals("", db().queryScalar("select ifnull(ACK_FROMPOINT, '') || ifnull(ACK_TOPOINT, '') from R5ACTCHECKLISTS where ACK_CODE = '5004'"));
	}
}
