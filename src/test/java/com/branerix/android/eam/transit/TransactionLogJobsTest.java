/*
 * Opens the transaction log over changes queued on the device and checks how a selected entry
 * shows. A queued checklist item gets the not-editable view. A queued activity whose required
 * trade is blanked shows a field error when saved. Clicks go to the pull-to-refresh list's inner
 * list view, and the main looper is idled so the detail is laid out before the assertions run.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.TranscLogActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.custom.PullToRefreshListView;
import com.branerix.android.eam.transit.custom.RecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The transaction log: a queued change opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class TransactionLogJobsTest {

	@Test
	public void aQueuedChecklistItemShowsAsNotEditableHere() throws Exception {
		SignedIn.signIn(FunctionType.WORKORDER);
		// Async tasks now run inline on the calling thread, so the log's loading has finished when
		// setup returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		DBManager db = new DBManager();
		// The checklist row and its queue entry share work order W1, activity 10, code C5 and
		// sequence 1. The queue key and parameters list them as name=value pairs separated by
		// carets.
		db.executeNonQuery("INSERT INTO R5ACTCHECKLISTS (ACK_CODE, ACK_EVENT, ACK_ACT, ACK_DESC, ACK_SEQUENCE, DMLTYPE)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", new Object[] { "C5", "W1", 10, "Check the belt", 1, "M" });
		db.executeNonQuery("INSERT INTO R5QUEUE (QUE_TABLENAME, QUE_TABLEKEY, QUE_PARAMETERS, QUE_DMLFLAG) VALUES (?, ?, ?, ?)",
				new Object[] { "R5INSPECTIONTASKS", "ACK_EVENT=W1^ACK_ACT=10^ACK_CODE=C5^ACK_SEQUENCE=1",
						"param.workordercode=W1^param.activitycode=10^checklistcode=C5^sequence=1", "M" });
		TranscLogActivity log = Robolectric.buildActivity(TranscLogActivity.class).setup().get();

		shadowOf(((PullToRefreshListView) log.findViewById(R.id.lvTrnscLogList)).getRefreshableView()).performItemClick(1);
		// Idling lets the item click's posted work show the record before the view's visibility is
		// read.
		ShadowLooper.idleMainLooper();

		assertEquals(View.VISIBLE, log.findViewById(R.id.rlNotEditableBackView).getVisibility());
	}

	@Test
	public void aBlankRequiredFieldOfAQueuedActivityShowsItsError() throws Exception {
		// The activity saved through ActivityJobsTest becomes the queued entry the log then lists.
		ActivityJobsTest.save(new ActivityJobsTest().openNewActivity());
		TranscLogActivity log = Robolectric.buildActivity(TranscLogActivity.class).setup().get();
		shadowOf(((PullToRefreshListView) log.findViewById(R.id.lvTrnscLogList)).getRefreshableView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		RecordView fields = (RecordView) log.findViewById(R.id.llTrnscLogRecordView);

		// A single empty string blanks the trade through the same change notification a field edit
		// uses.
		fields.notifyValueChange("ACT_TRADE", new String[] { "" });
		log.findViewById(R.id.ibSave).performClick();
		// The save posts its validation work, so the looper is idled before the error is read.
		ShadowLooper.idleMainLooper();

		TextView trade = InspectionJobsTest.find(fields.GetControl("ACT_TRADE"), TextView.class);
		// String.valueOf turns a missing error into "null", so a save without the error fails with
		// a readable mismatch.
		assertEquals(GenericUtility.getString("Please enter data."), String.valueOf(trade.getError()));
	}
}
