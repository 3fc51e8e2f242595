/*
 * Picks the text to show for a failure: the throwable's localized message, or its cause's when
 * that is blank. For a socket timeout, the supplied err_msg is used instead, provided an activity
 * or view was passed.
 */
package com.branerix.android.eam.common.utils;

import android.app.Activity;
import android.view.View;

import java.net.SocketTimeoutException;

/**
 * Handles exception
 */

public class MessageUtility {

	public static String getUserFriendlyMessage(Throwable t, Activity activity, View view, String err_msg) {
		String message = t.getLocalizedMessage();
		if (GenericUtility.isStringBlank(message) && t.getCause() != null) {
			message = t.getCause().getLocalizedMessage();
		}
		if (t instanceof SocketTimeoutException) {
			if (activity != null) {
				message = err_msg;
			} else if (view != null) {
				message = err_msg;
			}
		}
		return message;
	}
}
