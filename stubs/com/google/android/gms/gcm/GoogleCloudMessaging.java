// A stand-in for Google Play services' push messaging, which is not served: own code, with only
// the members this app uses.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Push messaging that is never available: register fails as the real service does when it is
 * missing, so no registration id is stored or sent. getMessageType reads a received intent the way
 * the real service marks it.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging sInstance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}

	/** The intent's "message_type" extra; a plain message carries none. */
	public String getMessageType(Intent intent) {
		// The intent's action is not checked here; the library answers null for an intent whose
		// action is not its receive action.
		String vType = intent.getStringExtra("message_type");
		return vType != null ? vType : MESSAGE_TYPE_MESSAGE;
	}
}
