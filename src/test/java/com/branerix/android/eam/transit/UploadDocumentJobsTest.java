/*
 * Follows a picture shared from another app into a work order document. The share's stream is
 * three bytes registered on the content resolver. Before any sign-in, the upload screen sends the
 * user to the login. After an offline sign-in, the login starts the upload screen and the main
 * screen. One test saves the document against work order W1 and checks both the success dialog and
 * the stored description. The other feeds a failure response to a documents controller observed by
 * the screen and checks that the response's text is shown.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.LogInActivity;
import com.branerix.android.eam.transit.activity.MainActivity;
import com.branerix.android.eam.transit.activity.UploadDocumentActivity;
import com.branerix.android.eam.transit.controller.DocumentsDataController;
import com.branerix.android.eam.transit.controller.FunctionType;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A picture shared to the app from another app, uploaded as a work order document. */
@RunWith(RobolectricTestRunner.class)
public class UploadDocumentJobsTest {

	/** Shares a picture to the app, which asks for the sign-in; returns the upload screen the login then opens. */
	private static UploadDocumentActivity shareAndSignIn() throws Exception {
		Uri picture = Uri.parse("content://com.example.gallery/pictures/1");
		// Registering the stream lets the content URI resolve to bytes with no content provider
		// behind it.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture)
				.setClass(RuntimeEnvironment.getApplication(), UploadDocumentActivity.class);
		Activity shared = Robolectric.buildActivity(UploadDocumentActivity.class, share).setup().get();
		// Without a signed-in session, the shared upload screen starts LogInActivity rather than
		// showing the upload.
		assertEquals(LogInActivity.class.getName(), shadowOf(shared).getNextStartedActivity().getComponent().getClassName());

		SignedIn.store(FunctionType.WORKORDER);
		// Async tasks run inline from here, so the login's work completes within the click.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Activity login = SignedIn.typeSignIn(SignedIn.PASSWORD);
		// the upload opens over the main screen
		Intent upload = shadowOf(login).getNextStartedActivity();
		assertEquals(UploadDocumentActivity.class.getName(), upload.getComponent().getClassName());
		// Both intents are consumed here, so neither is left to be read by a later call.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(UploadDocumentActivity.class, upload).setup().get();
	}

	@Test
	public void aSharedPictureIsUploadedToAWorkOrderAfterSignIn() throws Exception {
		UploadDocumentActivity screen = shareAndSignIn();
		// A visible document view shows the shared picture reached the screen.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wvDocuments).getVisibility());

		((EditText) screen.findViewById(R.id.etDocumentDesc)).setText("Broken belt");
		// The work order is chosen by passing code W1 and its description under WCJOBSADR. The
		// saved document row is then found by DOC_ENTITYCODE W1.
		screen.notifyValueChange("WCJOBSADR", new String[] { "W1", "Replace belt" });
		screen.findViewById(R.id.ibSave).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(GenericUtility.getString("Document uploaded successfully."),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// getFieldAsString with index 0 reads the first matching document row.
		assertEquals("Broken belt", new DBManager().getData("R5DOCUMENTS", "DOC_ENTITYCODE = ?", new String[] { "W1" })
				.getFieldAsString("DOC_DESC", 0));
	}

	@Test
	public void aRefusedUploadSaysWhy() throws Exception {
		UploadDocumentActivity screen = shareAndSignIn();
		DocumentsDataController documents = new DocumentsDataController();
		// Making the screen the observer routes the controller's reply to the screen, which shows
		// the dialog checked below.
		documents.observer = screen;
		QueryResponse refused = new QueryResponse();
		refused.requestType = QueryRequestType.QueryRequestTypeUploadDocument;
		refused.responseType = QueryResponseType.QueryResponseTypeFailure;
		refused.fault = "The file is too large.";

		// The response is handed to the controller directly, with no request sent, so only the
		// handling of a failure is exercised.
		documents.QueryOnComplete(refused);

		assertEquals("The file is too large.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
