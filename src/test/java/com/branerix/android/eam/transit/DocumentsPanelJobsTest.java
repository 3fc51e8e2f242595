/*
 * Opens work order W1 with two documents and checks the rows of its documents panel. One is a PNG
 * whose file is already in the application cache, the other a PDF with no file. The picture's row
 * must show a bitmap decoded from the cached file, recognised by its 200-pixel width, and the
 * other row the file_img drawable.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.WorkOrderViewActivity;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.fragments.DocumentsPanelFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The documents panel of a work order. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsPanelJobsTest {

	@Test
	public void aDownloadedPictureShowsItsThumbnailAndAnotherFileTheFileIcon() throws Exception {
		MainActivity main = SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WODOCUMENTS);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		DBManager db = new DBManager();
		db.executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_DESC, EVT_ORG, EVT_TYPE, EVT_STATUS, EVT_RSTATUS) VALUES ('W1', 'Pump', 'ORG1', 'JOB', 'R', 'R')", new Object[0]);
		// DOC_CODE, DOC_DESC and DOC_FILENAME all take the file name, and both documents are tied
		// to EVNT W1 of ORG1.
		for (String file : new String[] { "seal.png", "manual.pdf" })
			db.executeNonQuery("INSERT INTO R5DOCUMENTS (DOC_CODE, DOC_DESC, DOC_FILENAME, DOC_RENTITY, DOC_ENTITYCODE, DOC_ORG) VALUES (?, ?, ?, 'EVNT', 'W1', 'ORG1')",
					new Object[] { file, file, file });
		// the picture was downloaded into the cache
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "seal.png"));
		// A size of 200 by 100 lets the width read back from the drawable identify this bitmap.
		// PNG is lossless, so the quality of 100 has no effect on the file.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		WorkOrderViewActivity wo = Robolectric.buildActivity(WorkOrderViewActivity.class,
				new Intent(main, WorkOrderViewActivity.class).putExtra("EVT_CODE", "W1")).setup().get();
		View page = InspectionJobsTest.page(wo, DocumentsPanelFragment.class);
		ListView list = InspectionJobsTest.find(page, ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is taken as seal.png and row 1 as manual.pdf, in the order the rows were inserted.
		ImageView picture = InspectionJobsTest.find(list.getAdapter().getView(0, null, list), ImageView.class);
		ImageView other = InspectionJobsTest.find(list.getAdapter().getView(1, null, list), ImageView.class);

		assertEquals(200, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// getCreatedFromResId tells which resource the drawable was loaded from, here the generic
		// file icon.
		assertEquals(R.drawable.file_img, shadowOf(other.getDrawable()).getCreatedFromResId());
	}
}
