/*
 * Static helpers that build and show Android dialogs. The public alert overloads funnel into one
 * Context-based builder. The progress helpers return their dialog so the caller can update and
 * dismiss it.
 */
package com.branerix.android.eam.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * Message and progress dialogs shown over the current screen.
 */
public class DialogUtility {

	/**
	 * Answer to the question whether to keep the changes of a record.
	 */
	public interface RecordChangeAlertDialogListener {
		void onDialogYESClick();
		void onDialogNOClick();
	}

	/**
	 * A message with one button that just closes it.
	 */
	public static void showAlertDialog(Activity activity, String message, String okText, String title) {
		showAlertDialog((Context) activity, message, okText, title);
	}

	/**
	 * The same, over the screen that shows the view.
	 */
	public static void showAlertDialog(View view, String message, String okText, String title) {
		showAlertDialog(view.getContext(), message, okText, title);
	}

	private static void showAlertDialog(Context context, String message, String okText, String title) {
		// Nothing is returned, so callers cannot close this dialog from code; only the user's tap
		// or the back key does.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(okText, null).show();
	}

	/**
	 * A spinning wait indicator with a message; the caller dismisses it.
	 */
	public static ProgressDialog showProgressDialog(Activity activity, String message) {
		// Arguments mean no title, an indeterminate spinner and not cancelable, so the back key
		// cannot close it and the caller must dismiss it.
		return ProgressDialog.show(activity, null, message, true, false);
	}

	/**
	 * A progress bar with a message, for a download or upload of many records: the caller sets its
	 * maximum and progress, and dismisses it.
	 */
	public static ProgressDialog showDataPopulationDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so back cannot interrupt a transfer in progress. show comes last, after
		// the horizontal style and message are set.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
