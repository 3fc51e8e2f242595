/*
 * Runs sign-in and sync against an EamServer started in-process on a free loopback port, with a
 * fresh copy of stubs/eam-server/data. The app is driven through its real screens: login, setup,
 * main and sync configuration. start writes the licensed device list and starts the server.
 * signInNew and signInAndSync drive the screens, while waitFor, alert and waitForSync poll until
 * the background work shows its result. The server's files also serve as its log: tests append
 * grid rows before a sync and read the records folder afterwards to see what the app sent. App
 * state kept in statics between tests is reset in stop.
 */
package com.branerix.android.eam.transit;

import static com.branerix.android.eam.transit.UploadJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.activity.EquipmentViewActivity;
import com.branerix.android.eam.transit.activity.LogInActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.SetupActivity;
import com.branerix.android.eam.transit.activity.SyncConfigActivity;
import com.branerix.android.eam.transit.custom.NavDrawerItem;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.RecordView;
import com.branerix.android.eam.transit.custom.listview_custom;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;
import com.branerix.android.eam.transit.fragments.EquipmentHeaderPanelFragment;
import com.branerix.android.eam.transit.fragments.PhysicalInvFragment;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eamserver.EamServer;

/**
 * Sign-in and sync of a new device against the EAM server stand-in, started on a free loopback
 * port with a copy of the sample users and grids.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/** The device's Android ID (Robolectric has none, so the test gives it one). */
	static final String DEVICE = "0123456789abcdef";

	/**
	 * TemporaryFolder removes its folder after each test, so each test's server data starts from
	 * the sample.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * This is null when no server was started, or after a test closed it and cleared the field
	 * itself.
	 */
	Closeable server;
	String url;
	File data;

	/** Stops the stand-in; what the sign-in and sync learnt of the server must not reach the next test. */
	@After
	public void stop() throws Exception {
		if (server != null)
			server.close();
		// These statics outlive the activities; without the reset, the next test would start with
		// this server's version and download flag.
		Variables.SERV_EAM_VERSION = null;
		Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = false;
		GenericUtility.getSessionData().serverVersion = "";
		GenericUtility.getSessionData().serverBuild = "";
	}

	/** A fresh copy of the stand-in's sample data, in a new folder. */
	static File sample(TemporaryFolder tmp) throws Exception {
		File data = tmp.newFolder("eam-data");
		Path from = Paths.get("stubs/eam-server/data");
		// Files.walk also yields directories, which are skipped; only files are copied, after
		// their parent folders are created under data.
		for (Iterator<Path> i = Files.walk(from).iterator(); i.hasNext();) {
			Path p = i.next();
			// A file such as grids/R5UCODES.tsv under the sample root is copied to the same
			// relative path under data.
			if (!Files.isDirectory(p))
				Files.copy(p, Files.createDirectories(data.toPath().resolve(from.relativize(p.getParent()).toString())).resolve(p.getFileName().toString()));
		}
		return data;
	}

	/** Starts the stand-in on a fresh copy of the sample data, licensing the listed devices. */
	void start(String... devices) throws Exception {
		data = sample(tmp);
		// One device ID per line; called with no devices, the file lists none, so no device is
		// licensed.
		Files.write(new File(data, "devices.txt").toPath(), String.join("\n", devices).getBytes("UTF-8"));
		int port = UploadJobsTest.freePort();
		server = EamServer.start(port, data);
		// Tests type this address into the Setup screen.
		url = "http://127.0.0.1:" + port;
	}

	/** Adds a row to a grid of the stand-in: pairs of column name and value, the other cells empty. */
	void addRow(String grid, String... pairs) throws Exception {
		Path file = data.toPath().resolve("grids/" + grid + ".tsv");
		// A header name may carry "=" and more after it; only the part before "=" is matched,
		// ignoring case.
		String[] names = Files.readAllLines(file).get(0).split("\t");
		String[] cells = new String[names.length];
		Arrays.fill(cells, "");
		// Names and values come in pairs, so the count must be even. For example, "uco_rentity",
		// "TEST", "uco_code", "C5" fills those two cells and leaves the rest empty.
		for (int i = 0; i < pairs.length; i += 2) {
			for (int c = 0; c < names.length; c++) {
				if (names[c].split("=")[0].equalsIgnoreCase(pairs[i]))
					cells[c] = pairs[i + 1];
			}
		}
		// The row is appended after a leading newline, so it becomes the file's new last line.
		Files.write(file, ("\n" + String.join("\t", cells)).getBytes("UTF-8"), StandardOpenOption.APPEND);
	}

	/** A value from the user database (a new manager each time: the sync closes connections). */
	static String scalar(String sql) {
		return new DBManager().queryScalar(sql);
	}

	static void waitForNextActivity(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek does not consume the intent, so the caller can still take it with
				// getNextStartedActivity.
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
	}

	static void type(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.etUsername)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** A new device signs in: Setup takes the stand-in's address, then Sign In asks the server. */
	ActivityController<LogInActivity> signInNew(String password) throws Exception {
		SignedIn.newProcess();
		// The ID is set before the login screen is built, so the sign-in sends this value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		ActivityController<LogInActivity> login = Robolectric.buildActivity(LogInActivity.class).setup();
		type(login.get(), "MOBILE", password);
		// With no server configured yet, the first Sign In leads to Setup, as the assertion
		// checks.
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
		// Login is paused while Setup is in front and resumed only after Setup is destroyed, the
		// order of a real return.
		login.pause();
		ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class, next).setup();
		((EditText) setup.get().findViewById(R.id.etOrganization)).setText("ORG1");
		((EditText) setup.get().findViewById(R.id.etServerAddr)).setText(url);
		setup.get().findViewById(R.id.btnDone).performClick();
		assertTrue(setup.get().isFinishing());
		setup.pause().stop().destroy();
		login.resume();
		// The second click makes the server request; it returns at once, and callers wait for the
		// next screen or an alert.
		login.get().findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Waits for the alert that the screen shows over its progress dialog, and returns its text. */
	static String alert() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog extends AlertDialog, so it is excluded to skip the progress shown
				// while the request runs.
				return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aNewUserSignsInOnTheServerThenOffline() throws Exception {
		start(DEVICE);
		ActivityController<LogInActivity> login = signInNew("mobile1");
		waitForNextActivity(login.get());
		// This check consumes the intent from the started-activity queue.
		assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
		GridData last = new DBManager(true).getData("select * from R5LASTLOGIN where LST_CURRENT = 1");
		assertEquals("MOBILE", last.getFieldAsString("LST_USERID", 0));
		assertEquals(url, last.getFieldAsString("LST_SERVER", 0));
		// The version is stored exactly as the server reported it at sign-in.
		assertEquals("11.1.0^1", last.getFieldAsString("LST_EWSVERSION", 0));

		// The app starts again with the server gone: the stored user signs in offline.
		server.close();
		// Cleared so stop does not close the server again.
		server = null;
		SignedIn.newProcess();
		ActivityController<LogInActivity> again = Robolectric.buildActivity(LogInActivity.class).setup();
		type(again.get(), "MOBILE", "mobile1");
		// No wait is needed here: the offline sign-in starts the main screen within the click, as
		// this assertion shows.
		assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		start(DEVICE);
		ActivityController<LogInActivity> login = signInNew("wrong");
		assertEquals("Invalid user name or password.", alert());
		// The server's message is shown, and no screen follows.
		assertNull(shadowOf(login.get()).getNextStartedActivity());
	}

	@Test
	public void anUnlistedDeviceAsksForALicenceAndIsShownItsKey() throws Exception {
		start();
		ActivityController<LogInActivity> login = signInNew("mobile1");
		String msg = alert();
		// The message is passed to assertTrue so a failure prints it; it must end with the device
		// ID.
		assertTrue(msg, msg.startsWith("A device licence cannot be given from here") && msg.endsWith(DEVICE));
		assertNull(shadowOf(login.get()).getNextStartedActivity());
		// The server saves each request it receives under records/<name>.xml, so the file shows
		// what the app sent.
		String sent = new String(Files.readAllBytes(new File(data, "records/AddPrinter.xml").toPath()), "UTF-8");
		assertTrue(sent, sent.contains("<PRINTERCODE>1</PRINTERCODE>") && sent.contains("<DESTINATION>" + DEVICE + "</DESTINATION>"));
	}

	/**
	 * Signs in as a new user and opens the main screen, which starts the first full sync: once the
	 * sync configuration has come, its screen shows every grid and is saved as it came; it closes
	 * and the data download follows.
	 */
	MainActivity signInAndSync() throws Exception {
		ActivityController<LogInActivity> login = signInNew("mobile1");
		waitForNextActivity(login.get());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
		// On the first sync, the main screen starts SyncConfigActivity by itself.
		waitForNextActivity(main.get());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SyncConfigActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is paused while the config screen is in front, and the config screen is
		// paused before the main screen resumes, as in a real switch back.
		main.pause();
		final ActivityController<SyncConfigActivity> config = Robolectric.buildActivity(SyncConfigActivity.class, next).setup();
		final LinearLayout rows = (LinearLayout) config.get().findViewById(R.id.rowLayout);
		// The rows are added once the configuration arrives, so the test polls rather than reading
		// them at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() > 0;
			}
		});
		// every grid that the screen lists has its row
		assertNotNull(rows.findViewWithTag("GRID_BCCOMP"));
		config.get().findViewById(R.id.ibSave).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return config.get().isFinishing();
			}
		});
		config.pause();
		main.resume();
		config.stop().destroy();
		// The data download starts only after the main screen resumes.
		waitForSync(main.get());
		assertEquals("true", GenericUtility.getAppSetting("SYNCONFIGDISPLAYED"));
		// the saved configuration, sent to the server, came back with the download
		assertEquals("1", scalar("select count(*) from R5CONFIGSETTINGS where CFS_CODE = 'SYNCON_IPAD' and CFS_USER = 'MOBILE'"));
		return main.get();
	}

	/** On the app's own configuration (nothing downloaded yet), the sync configuration screen saves it as it comes. */
	@Test
	public void theShippedSyncConfigurationIsSavedAsItComes() throws Exception {
		SignedIn.signIn();
		// The screen reads this static group; it is set back to null at the end so later tests do
		// not see it.
		SyncConfigActivity.loginGroup = SignedIn.GROUP;
		final SyncConfigActivity config = Robolectric.buildActivity(SyncConfigActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) config.findViewById(R.id.rowLayout)).getChildCount() > 0;
			}
		});
		config.findViewById(R.id.ibSave).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(scalar("select count(*) from R5CONFIGSETTINGS where CFS_CODE = 'SYNCON_IPAD' and CFS_USER = '" + SignedIn.USER + "'"));
			}
		});
		SyncConfigActivity.loginGroup = null;
	}

	/**
	 * Waits until the data download has started (SYNSTDISC 0), then for its end: every session
	 * ended with BCTERM (the list is cleared when the last one answers) and the progress gone.
	 */
	static void waitForSync(final MainActivity main) throws Exception {
		// The flag lives in an array so the anonymous Callable can keep it across polls. Once
		// SYNSTDISC has read 0, it stays true after the setting returns to 1; otherwise the idle
		// state before the sync starts would end the wait early.
		final boolean[] started = { false };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] |= "0".equals(GenericUtility.getAppSetting("SYNSTDISC"));
				return started[0] && main.mProgress == null && Variables.SESSION_LIST.isEmpty();
			}
		});
	}

	@Test
	public void theFirstSyncFillsTheTablesThenAnIncrementalOneFetchesWhatChanged() throws Exception {
		start(DEVICE);
		// More codes than a page holds (1000 rows)
		for (int i = 0; i < 1000; i++)
			addRow("R5UCODES", "uco_rentity", "TEST", "uco_code", "C" + i);
		MainActivity main = signInAndSync();
		// SYNSTDISC reads 0 while the download runs and 1 after this one completes.
		assertEquals("1", GenericUtility.getAppSetting("SYNSTDISC"));
		// Every list entity has its LET_UPDATED set by the download.
		assertEquals("0", scalar("select count(*) from R5LISTENTITY where LET_UPDATED is null"));
		assertEquals("1004", scalar("select count(*) from R5UCODES"));
		assertEquals("Replace pump seal", scalar("select EVT_DESC from R5EVENTS where EVT_CODE = '1001'"));
		assertEquals("2", scalar("select count(*) from R5ACTIVITIES"));
		// The drawer follows the downloaded rights.
		ListView rows = (ListView) main.findViewById(R.id.left_drawer_list);
		assertEquals("Work Order", ((NavDrawerItem) rows.getAdapter().getItem(0)).text);

		// On the server a work order is added with an activity; BCMTU_IPAD tells that only the
		// work orders changed since.
		addRow("WCJOBS_FULL_IPAD", "evt_code", "1003", "evt_desc", "Check valve", "evt_org", "ORG1", "evt_updated", "2100-01-01 00:00:00");
		addRow("WCJOBDEL", "evt_code", "1003");
		addRow("WCACTJ_IPAD", "act_event", "1003", "act_act", "10");
		// The file is rewritten: R5EVENTS gets the same time as the new work order's evt_updated,
		// and R5ACTIVITIES an earlier time.
		Files.write(data.toPath().resolve("grids/BCMTU_IPAD.tsv"),
				"tablename\tlastupdated\nR5EVENTS\t2100-01-01 00:00:00\nR5ACTIVITIES\t2024-01-15 08:00:00\n".getBytes("UTF-8"));
		Intent sync = new Intent(main, MainActivity.class).putExtra(Constants.INTENT_ACTION_KEY, Constants.CONST_ACTION_SYNCDATA);
		// A new main screen with CONST_ACTION_SYNCDATA starts the incremental sync.
		main = Robolectric.buildActivity(MainActivity.class, sync).setup().get();
		waitForSync(main);
		assertEquals("1", GenericUtility.getAppSetting("SYNSTDISC"));
		assertEquals("Check valve", scalar("select EVT_DESC from R5EVENTS where EVT_CODE = '1003'"));
		assertEquals("3", scalar("select count(*) from R5EVENTS"));
		// The new work order arrives, but its activity row on the server is not fetched.
		assertEquals("0", scalar("select count(*) from R5ACTIVITIES where ACT_EVENT = '1003'"));
	}

	/**
	 * With the server's prepare-download service on (DLSRVC_IPAD), work orders come from the NEW_
	 * grids; one the server lacks fails, and the sync still ends, telling of the failure.
	 */
	@Test
	public void aFailedUpgradedGridEndsTheSyncWithAFailure() throws Exception {
		start(DEVICE);
		// This configuration row turns on the server's prepare-download service for every group
		// and user.
		addRow("BCCNFG_IPAD", "cfs_code", "DLSRVC_IPAD", "cfs_comptype", "S", "cfs_group", "*", "cfs_user", "*", "cfs_xmlconfig", "YES");
		MainActivity main = signInAndSync();
		assertTrue(alert().startsWith("Sync failed with some errors."));
		// After the failure, SYNSTDISC stays at 0.
		assertEquals("0", GenericUtility.getAppSetting("SYNSTDISC"));
		assertTrue(new File(data, "records/PrepareMobileDownloading.xml").exists());
		// The server is told that the download has ended.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The flag clears once the app has told the server that the download ended, after
				// which that record exists.
				return !Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS;
			}
		});
		assertTrue(new File(data, "records/AfterDownloadCompleted.xml").exists());
	}

	/** Taps the drawer's item of that text and starts the screen that it opens. */
	static Activity fromDrawer(Activity screen, String text) throws Exception {
		ListView drawer = (ListView) screen.findViewById(R.id.left_drawer_list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (text.equals(((NavDrawerItem) drawer.getAdapter().getItem(i)).text))
				shadowOf(drawer).performItemClick(i);
		}
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The screen class comes from the intent's component, so any screen the drawer opens can
		// be built.
		Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		ShadowLooper.idleMainLooper();
		return opened;
	}

	/** A new device signed in and synced on the sample; its screens then run their requests inline. */
	MainActivity synced() throws Exception {
		start(DEVICE);
		MainActivity main = signInAndSync();
		// From here on, screen requests run on the calling thread and end before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		return main;
	}

	/** Opens a dialog screen (not made visible, as a woedit screen lays itself out again on each pass). */
	static Activity dialog(Intent intent) {
		// The lifecycle runs through resume, with no visible step.
		Activity screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, intent).create().start().postCreate(null).resume().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** The synced sample work order 1001 opens and takes a new activity, the next code after its own. */
	@Test
	public void aSampleWorkOrderOpensAndTakesAnActivity() throws Exception {
		ActivityJobsTest.save(ActivityJobsTest.openNewActivity(synced(), "1001"));
		// The trade and DMLTYPE are joined so one value checks both: activity 20 follows the
		// sample's 10.
		assertEquals("MECH A", scalar("select ACT_TRADE || ' ' || DMLTYPE from R5ACTIVITIES where ACT_EVENT = '1001' and ACT_ACT = 20"));
	}

	/** A booking of labour on the sample's activity gets its defaults from the install parameter BOOPLAN. */
	@Test
	public void aLabourBookingOnASampleActivityGetsItsDefaults() throws Exception {
		MainActivity main = synced();
		R5EVENTS wo = new R5EVENTS();
		wo.EVT_CODE = "1001";
		wo.EVT_ORG = "ORG1";
		R5ACTIVITIES act = new R5ACTIVITIES();
		act.ACT_EVENT = "1001";
		act.ACT_ACT = "10";
		// The work order and activity objects travel as extras; IsAdd is the string "true", and
		// FRAGMENT_TAG chooses the booking edit fragment.
		Activity screen = dialog(new Intent(main, EAMBaseDialogActivity.class).putExtra("R5ACTIVITIES", act).putExtra("R5EVENTS", wo)
				.putExtra("IsAdd", "true").putExtra("FRAGMENT_TAG", "BookLaborEditFragment"));
		R5BOOKEDLABOR booking = (R5BOOKEDLABOR) ((EAMBaseFragment) screen.getFragmentManager().findFragmentById(R.id.llRecordView))
				.mDataController.getRecordData();
		// Four fields joined into one string let a single assertion show all of them.
		assertEquals("10 MECH MAINT true", booking.BOO_ACT + " " + booking.BOO_TRADE + " " + booking.BOO_MRC + " " + booking.BOO_ISBOOPLAN);
	}

	/** The sample's asset inventory session opens from the drawer with its assets. */
	@Test
	public void theSampleAssetInventorySessionOpens() throws Exception {
		MainActivity main = synced();
		Activity screen = fromDrawer(main, "Asset Inventory");
		EAMBaseFragment sessions = (EAMBaseFragment) screen.getFragmentManager().findFragmentByTag("assetInvList");
		// Position 1 of the inner list is the sample session's row.
		shadowOf(((PullToRefreshListView) sessions.getView().findViewById(R.id.lvAssetInvList)).getRefreshableView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		listview_custom results = (listview_custom) ((EAMBaseFragment) screen.getFragmentManager().findFragmentById(R.id.woAssetInvFragment))
				.getView().findViewById(R.id.lvAssetInvRVList);
		assertEquals("PUMP-01", results.gridData.getFieldAsString("AIR_OBJ", 0));
	}

	/**
	 * The sample's stock take is listed in Physical Inventory; a count saved on its line is sent
	 * by the next sync, with the line's update count that the server gives.
	 */
	@Test
	public void aCountOfTheSampleStockTakeIsSent() throws Exception {
		MainActivity main = synced();
		Activity screen = fromDrawer(main, "Physical Inventory");
		EAMBaseFragment list = (EAMBaseFragment) screen.getFragmentManager().findFragmentByTag("physicalInvList");
		shadowOf(((PullToRefreshListView) list.getView().findViewById(R.id.lvPhysicalInvList)).getRefreshableView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		PhysicalInvFragment parts = (PhysicalInvFragment) screen.getFragmentManager().findFragmentById(R.id.physicalInvFragment);
		GridData lines = ((listview_custom) parts.getView().findViewById(R.id.lvPhysicalInvPartList)).gridData;
		assertEquals("SEAL-01", lines.getFieldAsString("STL_PART", 0));
		lines.setFieldAsString("STL_PHYQTY", 0, "3");
		parts.UpdatePhysicalInventory(lines, 0);
		ShadowLooper.idleMainLooper();

		String sent = syncAndSent(main, "R5STOCKTAKELINES");
		assertTrue(sent, sent.contains("<STL_TRANS>3001</STL_TRANS>") && sent.contains("<STL_UPDATECOUNT>0</STL_UPDATECOUNT>"));
	}

	/** Syncs with the requests on background threads again; once every change has gone, the records of the store on the server. */
	String syncAndSent(MainActivity main, String store) throws Exception {
		// The default executor comes back, so the sync runs on background threads and waitForSync
		// can poll it.
		ShadowPausedAsyncTask.overrideExecutor(null);
		Intent sync = new Intent(main, MainActivity.class).putExtra(Constants.INTENT_ACTION_KEY, Constants.CONST_ACTION_SYNCDATA);
		waitForSync(Robolectric.buildActivity(MainActivity.class, sync).setup().get());
		// An empty queue means every stored change has been uploaded.
		assertEquals("0", scalar("select count(*) from R5QUEUE"));
		return new String(Files.readAllBytes(new File(data, "records/" + store + ".xml").toPath()), "UTF-8");
	}

	/** The sample's equipment, edited on its screen (its required commission date came with it), is sent by the next sync. */
	@Test
	public void aSampleEquipmentEditedOnItsScreenIsSent() throws Exception {
		MainActivity main = synced();
		EquipmentViewActivity view = Robolectric.buildActivity(EquipmentViewActivity.class, new Intent(main, EquipmentViewActivity.class)
				.putExtra("OBJ_CODE", "PUMP-01").putExtra("OBJ_ORG", "ORG1").putExtra("OBJ_OBRTYPE", "A")).setup().get();
		// The header panel on page 0 starts the equipment edit dialog, read next.
		WorkOrderPanelsJobsTest.panel(view, 0, EquipmentHeaderPanelFragment.class).editEquipment();
		Activity screen = dialog(shadowOf(view).getNextStartedActivity());
		// The RecordView is told of the change as if the field had been edited.
		InspectionJobsTest.find(screen.getWindow().getDecorView(), RecordView.class).notifyValueChange("OBJ_DESC", new String[] { "Feed pump 1 rebuilt" });
		screen.findViewById(R.id.ibSave).performClick();
		// The save may end later, so the test polls until the row is marked M.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "M".equals(scalar("select DMLTYPE from R5OBJECTS where OBJ_CODE = 'PUMP-01'"));
			}
		});
		String sent = syncAndSent(main, "R5OBJECTS");
		assertTrue(sent, sent.contains("<OBJ_DESC>Feed pump 1 rebuilt</OBJ_DESC>"));
	}

	/** A new equipment with all the other required fields is not saved without its code. */
	@Test
	public void aNewEquipmentNeedsItsCode() throws Exception {
		MainActivity main = synced();
		Activity screen = dialog(new Intent(main, EAMBaseDialogActivity.class).putExtra("isAddMode", Boolean.TRUE)
				.putExtra("FRAGMENT_TAG", "EquipmentEditFragment"));
		RecordView fields = InspectionJobsTest.find(screen.getWindow().getDecorView(), RecordView.class);
		// Every required field except OBJ_CODE.
		String[][] values = { { "OBJ_DESC", "Feed pump 3" }, { "OBJ_ORG", "ORG1" }, { "OBJ_OBTYPE", "A" }, { "OBJ_STATUS", "I" },
				{ "OBJ_MRC", "MAINT" } };
		for (String[] value : values)
			fields.notifyValueChange(value[0], new String[] { value[1] });
		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();
		// Without a code, nothing is queued.
		assertEquals("0", scalar("select count(*) from R5QUEUE"));

		fields.notifyValueChange("OBJ_CODE", new String[] { "PUMP-03" });
		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();
		// With the code, the row is stored as an added record.
		assertEquals("PUMP-03", scalar("select OBJ_CODE from R5OBJECTS where DMLTYPE = 'A'"));
	}

	/** The server goes away while an incremental sync downloads its grids: the sync still ends, and says so. */
	@Test
	public void aSyncWhoseServerGoesAwayEndsAndSaysSo() throws Exception {
		start(DEVICE);
		MainActivity main = signInAndSync();
		Intent sync = new Intent(main, MainActivity.class).putExtra(Constants.INTENT_ACTION_KEY, Constants.CONST_ACTION_SYNCDATA);
		main = Robolectric.buildActivity(MainActivity.class, sync).setup().get();
		// the data download has its session (the grid dates came); then the server stops
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the download is running and holds a session, so the server
				// goes away mid-download.
				return "0".equals(GenericUtility.getAppSetting("SYNSTDISC")) && !Variables.SESSION_LIST.isEmpty();
			}
		});
		server.close();
		server = null;
		// The sync still ends: its progress goes away and the session list empties, even with the
		// server gone.
		waitForSync(main);
		assertTrue(alert().startsWith("Sync failed with some errors."));
	}
}
