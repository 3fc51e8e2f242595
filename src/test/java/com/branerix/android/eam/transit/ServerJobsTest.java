package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.LogInActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.SetupActivity;
import com.branerix.android.eam.transit.custom.NavDrawerItem;

import java.io.Closeable;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import eamserver.EamServer;

/**
 * Sign-in and sync of a new device against the EAM server stand-in, started on a free loopback
 * port with a copy of the sample users and grids.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/** The device's Android ID (Robolectric has none, so the test gives it one). */
	static final String DEVICE = "0123456789abcdef";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Closeable server;
	String url;
	File data;

	/** Stops the stand-in; what the sign-in and sync learnt of the server must not reach the next test. */
	@After
	public void stop() throws Exception {
		if (server != null)
			server.close();
		Variables.SERV_EAM_VERSION = null;
		Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = false;
		GenericUtility.getSessionData().serverVersion = "";
		GenericUtility.getSessionData().serverBuild = "";
	}

	/** Starts the stand-in on the sample's users, keys and grids, licensing the listed devices. */
	void start(String... devices) throws Exception {
		data = tmp.newFolder("eam-data");
		Path from = Paths.get("stubs/eam-server/data");
		Files.createDirectories(data.toPath().resolve("grids"));
		for (String name : new String[] { "users.tsv", "keys.tsv" })
			Files.copy(from.resolve(name), data.toPath().resolve(name));
		for (File grid : from.resolve("grids").toFile().listFiles())
			Files.copy(grid.toPath(), data.toPath().resolve("grids/" + grid.getName()));
		Files.write(new File(data, "devices.txt").toPath(), String.join("\n", devices).getBytes("UTF-8"));
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		server = EamServer.start(port, data);
		url = "http://127.0.0.1:" + port;
	}

	/** Adds a row to a grid of the stand-in: pairs of column name and value, the other cells empty. */
	void addRow(String grid, String... pairs) throws Exception {
		Path file = data.toPath().resolve("grids/" + grid + ".tsv");
		String[] names = Files.readAllLines(file).get(0).split("\t");
		String[] cells = new String[names.length];
		Arrays.fill(cells, "");
		for (int i = 0; i < pairs.length; i += 2) {
			for (int c = 0; c < names.length; c++) {
				if (names[c].split("=")[0].equalsIgnoreCase(pairs[i]))
					cells[c] = pairs[i + 1];
			}
		}
		Files.write(file, ("\n" + String.join("\t", cells)).getBytes("UTF-8"), StandardOpenOption.APPEND);
	}

	/** A value from the user database (a new manager each time: the sync closes connections). */
	static String scalar(String sql) {
		return new DBManager().queryScalar(sql);
	}

	/** Runs the main looper until the condition holds; the requests run on background threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	static void waitForNextActivity(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		ActivityController<LogInActivity> login = Robolectric.buildActivity(LogInActivity.class).setup();
		type(login.get(), "MOBILE", password);
		Intent next = shadowOf(login.get()).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
		login.pause();
		ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class, next).setup();
		((EditText) setup.get().findViewById(R.id.etOrganization)).setText("ORG1");
		((EditText) setup.get().findViewById(R.id.etServerAddr)).setText(url);
		setup.get().findViewById(R.id.btnDone).performClick();
		assertTrue(setup.get().isFinishing());
		setup.pause().stop().destroy();
		login.resume();
		login.get().findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Waits for the alert that the screen shows over its progress dialog, and returns its text. */
	static String alert() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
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
		assertEquals(MainActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
		GridData last = new DBManager(true).getData("select * from R5LASTLOGIN where LST_CURRENT = 1");
		assertEquals("MOBILE", last.getFieldAsString("LST_USERID", 0));
		assertEquals(url, last.getFieldAsString("LST_SERVER", 0));
		assertEquals("11.1.0^1", last.getFieldAsString("LST_EWSVERSION", 0));

		// The app starts again with the server gone: the stored user signs in offline.
		server.close();
		server = null;
		SignedIn.newProcess();
		ActivityController<LogInActivity> again = Robolectric.buildActivity(LogInActivity.class).setup();
		type(again.get(), "MOBILE", "mobile1");
		assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		start(DEVICE);
		ActivityController<LogInActivity> login = signInNew("wrong");
		assertEquals("Invalid user name or password.", alert());
		assertNull(shadowOf(login.get()).getNextStartedActivity());
	}

	@Test
	public void anUnlistedDeviceAsksForALicenceAndIsShownItsKey() throws Exception {
		start();
		ActivityController<LogInActivity> login = signInNew("mobile1");
		String msg = alert();
		assertTrue(msg, msg.startsWith("A device licence cannot be given from here") && msg.endsWith(DEVICE));
		assertNull(shadowOf(login.get()).getNextStartedActivity());
		String sent = new String(Files.readAllBytes(new File(data, "records/AddPrinter.xml").toPath()), "UTF-8");
		assertTrue(sent, sent.contains("<PRINTERCODE>1</PRINTERCODE>") && sent.contains("<DESTINATION>" + DEVICE + "</DESTINATION>"));
	}

	/** Signs in as a new user and opens the main screen, which starts the first full sync. */
	MainActivity signInAndSync() throws Exception {
		ActivityController<LogInActivity> login = signInNew("mobile1");
		waitForNextActivity(login.get());
		// The sync configuration screen was shown once already.
		GenericUtility.setAppSetting("SYNCONFIGDISPLAYED", "true");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
		waitForSync(main);
		return main;
	}

	/**
	 * Waits until the data download has started (SYNSTDISC 0), then for its end: every session
	 * ended with BCTERM (the list is cleared when the last one answers) and the progress gone.
	 */
	static void waitForSync(final MainActivity main) throws Exception {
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
		assertEquals("1", GenericUtility.getAppSetting("SYNSTDISC"));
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
		Files.write(data.toPath().resolve("grids/BCMTU_IPAD.tsv"),
				"tablename\tlastupdated\nR5EVENTS\t2100-01-01 00:00:00\nR5ACTIVITIES\t2024-01-15 08:00:00\n".getBytes("UTF-8"));
		Intent sync = new Intent(main, MainActivity.class).putExtra(Constants.INTENT_ACTION_KEY, Constants.CONST_ACTION_SYNCDATA);
		main = Robolectric.buildActivity(MainActivity.class, sync).setup().get();
		waitForSync(main);
		assertEquals("1", GenericUtility.getAppSetting("SYNSTDISC"));
		assertEquals("Check valve", scalar("select EVT_DESC from R5EVENTS where EVT_CODE = '1003'"));
		assertEquals("3", scalar("select count(*) from R5EVENTS"));
		assertEquals("0", scalar("select count(*) from R5ACTIVITIES where ACT_EVENT = '1003'"));
	}

	/**
	 * With the server's prepare-download service on (DLSRVC_IPAD), work orders come from the NEW_
	 * grids; one the server lacks fails, and the sync still ends, telling of the failure.
	 */
	@Test
	public void aFailedUpgradedGridEndsTheSyncWithAFailure() throws Exception {
		start(DEVICE);
		addRow("BCCNFG_IPAD", "cfs_code", "DLSRVC_IPAD", "cfs_comptype", "S", "cfs_group", "*", "cfs_user", "*", "cfs_xmlconfig", "YES");
		MainActivity main = signInAndSync();
		assertTrue(alert().startsWith("Sync failed with some errors."));
		assertEquals("0", GenericUtility.getAppSetting("SYNSTDISC"));
		assertTrue(new File(data, "records/PrepareMobileDownloading.xml").exists());
		// The server is told that the download has ended.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS;
			}
		});
		assertTrue(new File(data, "records/AfterDownloadCompleted.xml").exists());
	}
}
