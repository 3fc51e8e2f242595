/*
 * Robolectric tests of the settings popup opened from a screen's Settings menu. tapSetting clicks
 * the menu item, finds the popup's ExpandableListView, and clicks the group row whose title
 * matches. It returns the next intent the screen started, or null. Tests make the signed-in user a
 * mobile admin, since the popup reads that flag. They then check which activity a row starts, and
 * that an edited flex rule saves in place after New is declined.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.transit.activity.FlexMainActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.ScreenDesignerActivity;
import com.branerix.android.eam.transit.activity.SyncConfigActivity;
import com.branerix.android.eam.transit.adapter.SettingsListAdapter;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.RecordView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The settings popup: its rows, opened from the main screen and from the screen designer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** Opens the popup from the screen's Settings menu and taps the row with the given title. */
	static Intent tapSetting(Activity screen, String row) {
		// clickMenuItem fires the Settings item. Idling lets the popup show before
		// getLatestPopupWindow is read.
		shadowOf(screen).clickMenuItem(R.id.settings);
		ShadowLooper.idleMainLooper();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView list = (ExpandableListView) popup.getContentView().findViewById(R.id.settingslist);
		SettingsListAdapter rows = (SettingsListAdapter) list.getExpandableListAdapter();
		// Every group whose title equals the row is clicked. The view comes from getGroupView with
		// no view to reuse, so a fresh row view gets the click.
		for (int i = 0; i < rows.getGroupCount(); i++) {
			if (rows.getGroup(i).equals(row)) {
				rows.getGroupView(i, false, null, list).performClick();
			}
		}
		// The result is null when no activity was started, and the callers compare it as null
		// rather than dereferencing it.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void inDebugModeFlexRulesOpensFromTheMainScreen() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER);
		// a mobile administrator: the popup reads the flag, which an offline sign-in leaves unset
		Utility.getSession().getLogInUser().setIsmobAdmin("+");
		// Flags.DEBUGMODE is static, so it is set back to false right after the tap, before the
		// assertion.
		Flags.DEBUGMODE = true;
		Intent next = tapSetting(main, "Flex Business Rules");
		Flags.DEBUGMODE = false;
		// Only the started component's class name is compared.
		assertEquals(FlexMainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void anAdminsSyncConfigOpensWithTheGroupList() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER);
		Utility.getSession().getLogInUser().setIsmobAdmin("+");
		// A single group, CREW, is added for the list to show.
		new DBManager().executeNonQuery("INSERT INTO R5GROUPS (UGR_CODE, UGR_DESC) VALUES (?, ?)", new Object[] { "CREW", "Field crew" });
		Activity config = Robolectric.buildActivity(SyncConfigActivity.class, tapSetting(main, "Sync Config")).setup().get();
		ShadowLooper.idleMainLooper();
		ListView groups = (ListView) config.findViewById(R.id.groupslistview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < groups.getAdapter().getCount(); i++)
			rows.add(((TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.text1)).getText().toString());
		// The expected rows, in order, are USER, the signed-in user, GROUPS, then the inserted
		// CREW.
		assertEquals(Arrays.asList("USER", SignedIn.USER, "GROUPS", "CREW"), rows);
	}

	@Test
	public void theScreenDesignerOpensTheSettings() throws Exception {
		SignedIn.signIn(FunctionType.WORKORDER);
		Utility.getSession().getLogInUser().setIsmobAdmin("+");
		ScreenDesignerActivity designer = Robolectric.buildActivity(ScreenDesignerActivity.class).setup().get();
		Intent next = tapSetting(designer, "Sync Config");
		assertEquals(SyncConfigActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void anEditedRuleStillSavesInPlaceAfterNoToNew() throws Exception {
		SignedIn.signIn(FunctionType.WORKORDER, FunctionType.FLEXRULES);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The rule is stored with DMLTYPE 'N' and no comment; only FLX_COMMENT is changed later.
		new DBManager().executeNonQuery("INSERT INTO R5FLEXSQL (FLX_CODE, FLX_TABLE, FLX_SEQ, FLX_TRIGGER, FLX_ACTIVE, FLX_STMT, DMLTYPE)"
				+ " VALUES ('F1', 'R5EVENTS', 10, 'POST-INSERT', '-', 'select 1', 'N')", new Object[0]);
		FlexMainActivity flex = Robolectric.buildActivity(FlexMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// the rule's row, after the list's header; its comment is then changed
		shadowOf(((PullToRefreshListView) flex.findViewById(R.id.lvFlexList)).getRefreshableView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		// notifyValueChange sets FLX_COMMENT on the first RecordView found, as typing into it
		// would.
		InspectionJobsTest.find(flex.getWindow().getDecorView(), RecordView.class).notifyValueChange("FLX_COMMENT", new String[] { "Checked" });

		// New asks whether to drop the change; No keeps the rule on the screen
		flex.findViewById(R.id.ibNew).performClick();
		// The negative button declines, and the edited rule stays on the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		flex.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		// count and max are joined with a space: "1 Checked" means one rule whose comment was
		// updated, with no second row inserted.
		assertEquals("1 Checked", new DBManager().queryScalar("SELECT count(*) || ' ' || max(FLX_COMMENT) FROM R5FLEXSQL"));
	}
}
