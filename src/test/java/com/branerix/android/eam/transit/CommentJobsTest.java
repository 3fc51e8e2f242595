/*
 * Robolectric tests of the work-order comment edit screen, opened as EAMBaseDialogActivity with
 * the CommentsEditFragment tag. Each test signs in, writes comment W1 with ADD_LINE 10 straight
 * into R5ADDETAILS, then opens the screen for that line or for a new comment and presses Delete or
 * Save. AsyncTasks run inline and the main looper is idled after each click, so the database and
 * the latest alert dialog can be checked right away.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

/** Deleting a work order's comment on its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

	/** Signs in and stores comment W1/10 in the given state. */
	private static Activity signInWithComment(String dmlType) throws Exception {
		Activity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOCOMMENT);
		// AsyncTask work now runs on the calling thread. This is set before any screen is built,
		// so idling the main looper is enough to finish a save or a delete.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The row is written with SQL rather than through the app's save path, so the tests differ
		// only in the DMLTYPE bound to the single parameter.
		new DBManager().executeNonQuery("INSERT INTO R5ADDETAILS (ADD_CODE, ADD_RENTITY, ADD_LINE, ADD_ENTITY, ADD_TYPE, ADD_TEXT, DMLTYPE)"
				+ " VALUES ('W1', 'EVNT', 10, 'EVNT', '*', 'Pump leaks', ?)", new Object[] { dmlType });
		return main;
	}

	/** Opens the edit screen of W1's comment of that line, or of a new comment of W1 when the line is null. */
	private static Activity open(Activity main, String line) {
		// The key fields match the stored row, so the screen finds that comment; a null ADD_LINE
		// goes with IS_ADD_MODE true.
		R5ADDETAILS comment = new R5ADDETAILS();
		comment.ADD_CODE = "W1";
		comment.ADD_RENTITY = "EVNT";
		comment.ADD_ENTITY = "EVNT";
		comment.ADD_TYPE = "*";
		comment.ADD_LINE = line;
		Intent edit = new Intent(main, EAMBaseDialogActivity.class).putExtra("FRAGMENT_TAG", "CommentsEditFragment")
				.putExtra("R5ADDETAILS", comment).putExtra("IS_ADD_MODE", line == null);
		// setup() takes the activity through create, start and resume, so the fragment's views
		// exist before the caller looks them up.
		return Robolectric.buildActivity(EAMBaseDialogActivity.class, edit).setup().get();
	}

	/** Opens the comment's edit screen and presses Delete. */
	private static void delete(Activity main) {
		open(main, "10").findViewById(R.id.ibDelete).performClick();
		// Idling runs the work the click posted and shows any dialog before the test reads it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deletingASyncedCommentSaysWhyNot() throws Exception {
		// With DMLTYPE 'N' the delete is refused, and the expected text is the translated message
		// as GenericUtility.getString returns it.
		delete(signInWithComment("N"));

		assertEquals(GenericUtility.getString("Cannot delete. This record has already been synchronized."),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deletingARefusedCommentClearsItsLoggedErrorOnly() throws Exception {
		Activity main = signInWithComment("A");
		DBManager db = new DBManager();
		// the upload logs a refusal under the comment's queue key; line 20 is another comment's
		String key = "ADD_CODE=W1^ADD_ENTITY=EVNT^ADD_TYPE=*^ADD_LANG=" + Utility.getSession().getLogInUser().getLang() + "^ADD_LINE=";
		// Two error rows are stored, with keys ending in 10 and in 20; only the first matches the
		// comment that is deleted.
		for (String line : new String[] { "10", "20" }) {
			db.executeNonQuery("INSERT INTO R5ERRORLOG (ERL_TABLENAME, ERL_TABLEKEY, ERL_DESCRIPTION) VALUES ('R5ADDETAILS', ?, 'Refused')",
					new Object[] { key + line });
		}
		delete(main);

		// COUNT(*) comes back as the string "0", so the comment row itself is gone.
		assertEquals("0", db.queryScalar("SELECT COUNT(*) FROM R5ADDETAILS"));
		// group_concat over the remaining rows gives exactly the key ending in 20, so the delete
		// removed only the error logged for its own comment.
		assertEquals(key + "20", db.queryScalar("SELECT group_concat(ERL_TABLEKEY) FROM R5ERRORLOG"));
	}

	@Test
	public void aCommentAddedWithABlankLineStepTakesTheLineAfterTheLast() throws Exception {
		Activity main = signInWithComment("N");
		// INCRLINO is stored with an empty description, so no step is set; the expected "10,11"
		// means a step of one after the last line, 10.
		new DBManager().executeNonQuery("INSERT INTO R5INSTALL (INS_CODE, INS_DESC) VALUES ('INCRLINO', '')", new Object[0]);
		Activity screen = open(main, null);
		((EditText) screen.findViewById(R.id.etComment)).setText("Seal replaced");
		// The save runs inline, and the looper is idled so that it finishes before the query.
		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		// The inner ORDER BY sorts the lines before group_concat joins them, so the expected
		// string does not depend on the order of the rows in the table.
		assertEquals("10,11", new DBManager().queryScalar("SELECT group_concat(ADD_LINE) FROM (SELECT ADD_LINE FROM R5ADDETAILS ORDER BY ADD_LINE)"));
	}
}
