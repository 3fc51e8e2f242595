/*
 * Robolectric tests of screens built from ScreenConfig data. The first renders the StyledPanelTest
 * layout into parent_layout of an inflated renderer layout and reads each field's background
 * through ScreenRenderer's mFieldView map. The second leaves R5CONFIGSETTINGS with one screen,
 * opens ScreenDesignerActivity and clears row 1's value in its popup. The third saves a label with
 * an apostrophe twice through saveScreenConfig and reads it back.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.UIcls.UIParams;
import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.activity.ScreenDesignerActivity;
import com.branerix.android.eam.transit.controller.FunctionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Panels the screen renderer draws from a ScreenConfig file, and the screen designer's groups. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDesignJobsTest {

	@Test
	public void aPanelShowsTheBackgroundsOfItsStyles() {
		// src/test/resources/ScreenConfig/StyledPanelTest.json: a label, an edit field and a list,
		// each with a text and a background colour, the edit field's from the emerald palette.
		Context app = RuntimeEnvironment.getApplication();
		// The layout is inflated with no parent; only its parent_layout is handed to the renderer.
		View screen = LayoutInflater.from(app).inflate(R.layout.fragment_default_screenrenderer, null);
		ScreenRenderer panel = new ScreenRenderer(app, "StyledPanelTest", null);
		panel.renderScreenOnView((RelativeLayout) screen.findViewById(R.id.parent_layout));

		// mFieldView maps field ids to the views it made. Each background is a ColorDrawable, and
		// Color.parseColor gives the same int that getColor returns.
		assertEquals(Color.parseColor("#FF0000"), ((ColorDrawable) panel.mFieldView.get("LABEL").getBackground()).getColor());
		assertEquals(Color.parseColor("#488421"), ((ColorDrawable) panel.mFieldView.get("NOTE").getBackground()).getColor());
		assertEquals(Color.parseColor("#d4d4d4"), ((ColorDrawable) panel.mFieldView.get("ROWS").getBackground()).getColor());
	}

	@Test
	public void theDesignerOfOneScreenTakesAClearedFromGroup() throws Exception {
		SignedIn.signIn(FunctionType.WORKORDER);
		// A designer with one screen to design; row 1 is the From group, whose list has a Clear.
		new DBManager().deleteTable("R5CONFIGSETTINGS", "CFS_COMPTYPE = ? AND CFS_CODE <> ?", new String[] {"U", "TCJACT_IPAD"});
		ScreenDesignerActivity designer = Robolectric.buildActivity(ScreenDesignerActivity.class).setup().get();
		ListView groups = (ListView) designer.findViewById(R.id.screensListView);

		// Clicking row 1 opens a popup window. Idling lets it show before its Clear button is
		// looked up on the latest popup.
		shadowOf(groups).performItemClick(1);
		ShadowLooper.idleMainLooper();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ibClearLOV).performClick();

		// The cleared row reads as the empty string in the adapter, and the designer stays open.
		assertEquals("", groups.getAdapter().getItem(1));
		assertFalse(designer.isFinishing());
	}

	@Test
	public void aLabelWithAnApostropheIsSavedAsTyped() throws Exception {
		SignedIn.signIn(FunctionType.WORKORDER);
		// saveScreenConfig's AsyncTask work runs inline and finishes when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ScreenConfig config = new ScreenConfig(RuntimeEnvironment.getApplication());
		List<UISection> sections = config.getUISections("TCJACT_IPAD", SignedIn.GROUP);
		// The first field of the first section of TCJACT_IPAD for the group is the one whose label
		// changes.
		UIParams field = sections.get(0).getFieldName().get(0);
		field.setLbl("Crew's order");
		// the designer's rows: the first section, then its first field
		HashMap<Integer, ArrayList<String>> layout = new HashMap<Integer, ArrayList<String>>();
		// Each row list holds a kind letter, an empty middle value, then the section name or field
		// id: "S" with the section's name, and "R" with the field's id.
		layout.put(0, new ArrayList<String>(Arrays.asList("S", "", sections.get(0).getSecName())));
		layout.put(1, new ArrayList<String>(Arrays.asList("R", "", field.getId())));

		// saved twice: added for the group, then updated
		for (int save = 0; save < 2; save++) {
			// The first save adds the group's rows and the second updates them, so the apostrophe
			// goes through both the insert path and the update path.
			config.saveScreenConfig(sections, layout, "TCJACT_IPAD", SignedIn.GROUP);
			ShadowLooper.idleMainLooper();
		}

		// The label is read back through a fresh getUISections call, not from the objects held in
		// memory.
		assertEquals("Crew's order", config.getUISections("TCJACT_IPAD", SignedIn.GROUP).get(0).getFieldName().get(0).getLbl());
	}
}
