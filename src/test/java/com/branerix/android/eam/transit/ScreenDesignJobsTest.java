/*
 * Covers two screens built from configuration. A ScreenRenderer draws the StyledPanelTest config
 * into the default renderer layout, and the backgrounds of three named fields are compared. Then,
 * with every user screen setting but one deleted, the screen designer has a group's value list
 * cleared through its popup.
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

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.activity.ScreenDesignerActivity;
import com.branerix.android.eam.transit.controller.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Panels the screen renderer draws from a ScreenConfig file, and the screen designer's groups. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDesignJobsTest {

	@Test
	public void aPanelShowsTheBackgroundsOfItsStyles() {
		// src/test/resources/ScreenConfig/StyledPanelTest.json: a label, an edit field and a list,
		// each with a text and a background colour, the edit field's from the emerald palette.
		Context app = RuntimeEnvironment.getApplication();
		// The layout is inflated with no root, only to supply the parent_layout the renderer draws
		// into.
		View screen = LayoutInflater.from(app).inflate(R.layout.fragment_default_screenrenderer, null);
		ScreenRenderer panel = new ScreenRenderer(app, "StyledPanelTest", null);
		panel.renderScreenOnView((RelativeLayout) screen.findViewById(R.id.parent_layout));

		// mFieldView maps field names to their views; the cast assumes each style set a plain
		// ColorDrawable background.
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

		// Clicking row 1 opens the group's popup, and idling lets it show before the latest popup
		// is read.
		shadowOf(groups).performItemClick(1);
		ShadowLooper.idleMainLooper();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ibClearLOV).performClick();

		// Row 1 now holds an empty value, and the designer stays open.
		assertEquals("", groups.getAdapter().getItem(1));
		assertFalse(designer.isFinishing());
	}
}
