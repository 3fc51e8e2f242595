/*
 * Exercises the Asset Inventory and Physical Inventory screens under Robolectric with a signed-in
 * session. openScreen reports a camera, signs in, runs the given data setup, switches AsyncTask to
 * an inline executor, then clicks the drawer entry and builds the activity it started.
 * markElsewhere continues to a session's results and the Different Location dialog, whose effect
 * is read back both from R5ASSETINVENTORYRESULTS and from the grid behind the rows. One test calls
 * AssetInventoryService directly to check the cleanup of queued results. The last one checks that
 * a decimal point typed into a Physical Inventory count reaches the grid.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYRESULTS;
import com.branerix.android.eam.common.queries.services.AssetInventoryService;
import com.branerix.android.eam.common.queries.services.DMLType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.transit.activity.AssetInventoryActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.PhysicalInventoryActivity;
import com.branerix.android.eam.transit.activity.ScannerActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.NavDrawerItem;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.listview_custom;
import com.branerix.android.eam.transit.fragments.AssetInvDiffLocDiagFragment;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Asset inventory: the scan button, an asset found at another place, and the cleanup after a sync. */
@RunWith(RobolectricTestRunner.class)
public class AssetInventoryJobsTest {

	/** Signs in on a device with a camera, stores the data and opens Asset Inventory from the drawer. */
	private static AssetInventoryActivity openScreen(Runnable data) throws Exception {
		// The camera feature is declared before the screen is created, and
		// theSearchScansWithTheCamera expects the scan button to be visible.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MainActivity main = SignedIn.signIn(FunctionType.ASSETINVENTORY);
		// The setup runs after sign-in, because the rows belong in the signed-in user's database.
		// It runs before the screen opens so that the first load sees them.
		data.run();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if ("Asset Inventory".equals(((NavDrawerItem) drawer.getAdapter().getItem(i)).text))
				shadowOf(drawer).performItemClick(i);
		}
		AssetInventoryActivity screen = Robolectric.buildActivity(AssetInventoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Runs what the new screen posted during setup, so its list is filled by the time it is
		// returned.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/**
	 * Stores session 7 of the object type, opens it on the Asset Inventory screen and taps Different
	 * Location on its first result. Returns the dialog.
	 */
	private static AssetInvDiffLocDiagFragment markElsewhere(String objType, String resultColumns, Object... result)
			throws Exception {
		AssetInventoryActivity screen = openScreen(() -> {
			DBManager db = new DBManager();
			db.executeNonQuery("INSERT INTO R5ASSETINVENTORYPARAMS (AIP_SESSIONID, AIP_OBJ_TYPE, AIP_BLIND_INVENTORY, AIP_MOVE_WO,"
					+ " AIP_UPDATE_PHYSICAL_LOCATION, AIP_PARENT_STORE) VALUES (7, ?, '-', '-', '+', 'S1')", new Object[] { objType });
			// resultColumns must name exactly four columns, matching the four placeholders and the
			// four values in result. The session id is fixed at 7.
			db.executeNonQuery("INSERT INTO R5ASSETINVENTORYRESULTS (AIR_SESSIONID, " + resultColumns + ") VALUES (7, ?, ?, ?, ?)", result);
		});
		EAMBaseFragment list = (EAMBaseFragment) screen.getFragmentManager().findFragmentByTag("assetInvList");
		// Only session 7 is stored, and clicking position 1 of the refreshable list opens its
		// results.
		shadowOf(((PullToRefreshListView) list.getView().findViewById(R.id.lvAssetInvList)).getRefreshableView())
				.performItemClick(1);
		ShadowLooper.idleMainLooper();
		listview_custom rows = rows(screen);
		// getView builds the first result's row only so that its Different Location box can be
		// clicked. executePendingTransactions then commits the dialog so the fragment manager can
		// return it.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.chkDiffLoc).performClick();
		screen.getFragmentManager().executePendingTransactions();
		return (AssetInvDiffLocDiagFragment) screen.getFragmentManager().findFragmentByTag("");
	}

	private static EAMBaseFragment results(AssetInventoryActivity screen) {
		return (EAMBaseFragment) screen.getFragmentManager().findFragmentById(R.id.woAssetInvFragment);
	}

	private static listview_custom rows(AssetInventoryActivity screen) {
		return (listview_custom) results(screen).getView().findViewById(R.id.lvAssetInvRVList);
	}

	@Test
	public void theSearchScansWithTheCamera() throws Exception {
		AssetInventoryActivity screen = openScreen(() -> { });
		// the action bar's menu, as the platform asks the screen for it
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		View scan = menu.findItem(R.id.menu_search).getActionView().findViewById(R.id.ibScan);

		assertEquals(View.VISIBLE, scan.getVisibility());
		scan.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ScannerActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void anAssetFoundInAnotherBinMovesItsSystemBin() throws Exception {
		// Result A1 sits in system bin B1. The dialog is given the observed bin B2, and its box
		// for updating the system location is ticked.
		AssetInvDiffLocDiagFragment dialog = markElsewhere("C", "AIR_OBJ, AIR_OBJ_ORG, AIR_OBJ_BIN, AIR_UPDATECOUNT", "A1", "ORG1", "B1", 1);
		AssetInventoryActivity screen = (AssetInventoryActivity) dialog.getActivity();

		dialog.notifyValueChange("AIR_OBSERVED_BINLOCATION", new String[] { "B2" });
		dialog.getView().findViewById(R.id.chkUpdSysObsrvPhyLoc).performClick();
		dialog.getView().findViewById(R.id.btnDone).performClick();
		ShadowLooper.idleMainLooper();

		// After Done, both the stored row and the grid behind the list show B2 as AIR_OBJ_BIN. So
		// the system bin is moved and the list is refreshed, not just the observed value kept.
		assertEquals("B2", new DBManager().getData("R5ASSETINVENTORYRESULTS", "AIR_OBJ = ?", new String[] { "A1" })
				.getFieldAsString("AIR_OBJ_BIN", 0));
		assertEquals("B2", rows(screen).gridData.getFieldAsString("AIR_OBJ_BIN", 0));
	}

	/** The rows of the picker that the field opens. */
	private static GridData picked(View field) {
		// The click opens the picker as a popup window, and the list inside the latest popup holds
		// the rows it loaded.
		field.performClick();
		ShadowLooper.idleMainLooper();
		return ((listview_custom) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvlovlist)).gridData;
	}

	@Test
	public void anotherLocationIsPickedAmongLocationsOfTheSessionsTypeAndAnAssetAmongThoseNotCounted() throws Exception {
		// found where the system has it
		AssetInvDiffLocDiagFragment dialog = markElsewhere("BLDG", "AIR_OBJ, AIR_OBJ_ORG, AIR_SYSTEM_LOCATION, AIR_OBSERVED_LOCATION",
				"A2", "ORG1", "HALL1", "HALL1");
		// These rows are added after the dialog is open, and the pickers still find them, so they
		// query when clicked. The UCO_RCODE 'L' given to BLDG is the object type the location
		// picker filters on.
		new DBManager().executeNonQuery("INSERT INTO R5UCODES (UCO_RENTITY, UCO_CODE, UCO_RCODE) VALUES ('OBTP', 'BLDG', 'L')", new Object[0]);
		new DBManager().executeNonQuery("INSERT INTO R5OBJECTS (OBJ_CODE, OBJ_ORG, OBJ_OBRTYPE) VALUES ('HALL2', 'ORG1', 'L'), ('A2', 'ORG1', 'A'), ('A3', 'ORG1', 'A')",
				new Object[0]);
		EditText observed = (EditText) dialog.getView().findViewById(R.id.etObservedLoc);

		assertEquals("", observed.getText().toString());
		GridData locations = picked(observed);
		assertEquals("L", Utility.getSession().getLovData().queryParameters.getOptionalParamValue("param.objectrtype"));
		// HALL2 is the only R5OBJECTS row of type 'L', so the filter leaves a single location.
		assertEquals(1, locations.fieldValues.size());
		assertEquals("HALL2", locations.getFieldAsString("equipmentcode", 0));
		// the session counts A2 already
		GridData assets = picked(dialog.getView().findViewById(R.id.etAsset));
		assertEquals(1, assets.fieldValues.size());
		assertEquals("A3", assets.getFieldAsString("asset", 0));
	}

	@Test
	public void aSyncDropsTheQueuedResultsOfASessionGoneFromTheServer() throws Exception {
		SignedIn.signIn(FunctionType.ASSETINVENTORY);
		DBManager db = new DBManager();
		// Session 7 is stored with DMLTYPE 'N', and session 9 goes into R5ASSETINVENTORYDEL.
		db.executeNonQuery("INSERT INTO R5ASSETINVENTORYPARAMS (AIP_SESSIONID, DMLTYPE) VALUES (7, 'N')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5ASSETINVENTORYDEL (AIP_SESSIONID) VALUES (9)", new Object[0]);
		AssetInventoryService service = new AssetInventoryService();
		for (String asset : new String[] { "A1", "A2" }) {
			db.executeNonQuery("INSERT INTO R5ASSETINVENTORYRESULTS (AIR_SESSIONID, AIR_OBJ, AIR_OBJ_ORG) VALUES (?, ?, ?)",
					new Object[] { 7, asset, "ORG1" });
			R5ASSETINVENTORYRESULTS result = new R5ASSETINVENTORYRESULTS();
			result.AIR_SESSIONID = 7.0;
			result.AIR_OBJ = asset;
			result.AIR_OBJ_ORG = "ORG1";
			// The key comes from getTableParamAndValuesKey and is passed both as the table key and
			// as the parameters of an M queue row, one per asset.
			String key = service.getTableParamAndValuesKey(result);
			service.updateQueue("R5ASSETINVENTORYRESULTS", key, DMLType.DMLTypeModfied, key);
		}

		service.cleanUpAssets();

		assertEquals("0", db.queryScalar("SELECT COUNT(*) FROM R5QUEUE"));
		assertTrue(db.getData("R5ASSETINVENTORYRESULTS", "AIR_SESSIONID = ?", new String[] { "7" }).fieldValues.isEmpty());
	}

	@Test
	public void aDecimalPointTypedIntoACountedQuantityIsKept() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.PHYSICALINVENTORY);
		DBManager db = new DBManager();
		db.executeNonQuery("INSERT INTO R5TRANSACTIONS (TRA_CODE, TRA_DESC, TRA_ORG, TRA_RTYPE, TRA_STATUS, TRA_FROMCODE) VALUES ('3001', 'Count', 'ORG1', 'STTK', 'U', 'STORE1')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5STOCKTAKELINES (STL_TRANS, STL_LINE, STL_PART, STL_PART_ORG, STL_STORE, STL_EXPQTY, STL_PHYQTY) VALUES ('3001', 10, 'SEAL', 'ORG1', 'STORE1', '5', 5)", new Object[0]);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if ("Physical Inventory".equals(((NavDrawerItem) drawer.getAdapter().getItem(i)).text))
				shadowOf(drawer).performItemClick(i);
		}
		PhysicalInventoryActivity screen = Robolectric.buildActivity(PhysicalInventoryActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		EAMBaseFragment list = (EAMBaseFragment) screen.getFragmentManager().findFragmentByTag("physicalInvList");
		// Transaction 3001 is the only one stored, and clicking position 1 opens its part lines.
		shadowOf(((PullToRefreshListView) list.getView().findViewById(R.id.lvPhysicalInvList)).getRefreshableView())
				.performItemClick(1);
		ShadowLooper.idleMainLooper();
		listview_custom parts = (listview_custom) screen.findViewById(R.id.lvPhysicalInvPartList);
		EditText counted = InspectionJobsTest.find(parts, EditText.class);
		assertEquals("5", counted.getText().toString());

		// the crew member types 5.5 into the counted quantity
		counted.requestFocus();
		// The dot and the 5 are appended separately, with the looper idled in between, the way
		// typed keys arrive. The grid must end at "5.5", so the intermediate "5." must not be
		// turned back into 5 and lose its dot.
		counted.append(".");
		ShadowLooper.idleMainLooper();
		counted.append("5");
		assertEquals("5.5", parts.gridData.getFieldAsString("STL_PHYQTY", 0));
	}
}
