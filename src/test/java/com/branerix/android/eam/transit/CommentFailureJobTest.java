package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.controller.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A comment the service refuses: the crew member is told why. */
@RunWith(RobolectricTestRunner.class)
public class CommentFailureJobTest {

	@Test
	public void deletingASyncedCommentSaysWhyNot() throws Exception {
		Activity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOCOMMENT);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		new DBManager().executeNonQuery("INSERT INTO R5ADDETAILS (ADD_CODE, ADD_RENTITY, ADD_LINE, ADD_ENTITY, ADD_TYPE, ADD_TEXT, DMLTYPE)"
				+ " VALUES ('W1', 'EVNT', 10, 'EVNT', '*', 'Pump leaks', 'N')", new Object[0]);
		R5ADDETAILS comment = new R5ADDETAILS();
		comment.ADD_CODE = "W1";
		comment.ADD_RENTITY = "EVNT";
		comment.ADD_ENTITY = "EVNT";
		comment.ADD_TYPE = "*";
		comment.ADD_LINE = "10";
		Intent edit = new Intent(main, EAMBaseDialogActivity.class).putExtra("FRAGMENT_TAG", "CommentsEditFragment")
				.putExtra("R5ADDETAILS", comment).putExtra("IS_ADD_MODE", false);
		Activity screen = Robolectric.buildActivity(EAMBaseDialogActivity.class, edit).setup().get();

		screen.findViewById(R.id.ibDelete).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(GenericUtility.getString("Cannot delete. This record has already been synchronized."),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
