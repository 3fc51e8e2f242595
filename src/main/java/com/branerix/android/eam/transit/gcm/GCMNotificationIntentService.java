/*
 * Turns incoming Google Cloud Messaging intents into one grouped status-bar notification, on the
 * IntentService worker thread. onHandleIntent picks the text by message type and passes it to
 * sendNotification. Every distinct text is kept in a static list shared by all instances. Each
 * notification lists those texts as inbox lines, shows their count and reuses one ID, so it
 * replaces the previous one. clearMessages empties the list.
 */
package com.branerix.android.eam.transit.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;

public class GCMNotificationIntentService extends IntentService {
    private static final int NOTIFICATION_ID = 1;
    private static final String MESSAGE_KEY = "Infor";
    /**
     * Keeps the distinct message texts in arrival order for the life of the process, until
     * clearMessages empties it.
     */
    private static final ArrayList<String> mMessages = new ArrayList<String>();
    private static final String NOTIFICATION_TITLE = "EAM Transit";

    private static final String TAG = "GCMNotificationIntentService";

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    public static void clearMessages()
    {
        mMessages.clear();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("GCM", "Inside onHandleIntent()");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // extras must be non-null, because isEmpty is called on it directly. Send errors and
        // server deletions show the whole extras bundle. Normal messages show only the "Infor"
        // entry, and other message types are ignored.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras.getString(MESSAGE_KEY));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Runs for every intent, including ones with empty extras or an unknown type, after any
        // notification has been posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    @SuppressLint("LongLogTag")
    private void sendNotification(String pMessage) {
        Log.d(TAG, "Preparing to send notification...: " + pMessage);
        // A text that is already listed is not added again, so a repeated message adds no line and
        // leaves the count unchanged.
        addMessage(pMessage);

        NotificationManager mNotificationManager = (NotificationManager) GCMNotificationIntentService.this.getSystemService(
                Context.NOTIFICATION_SERVICE);

        Intent vIntent = getIntent();
        // The tapped notification opens the target activity with CLEAR_NOTIFICATION_MESSAGES set.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // newest intent and extras are used.
        vIntent.putExtra("CLEAR_NOTIFICATION_MESSAGES", Boolean.TRUE);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, vIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        Bitmap vLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_large_icon);
        mBuilder.setLargeIcon(vLargeIcon);
        mBuilder.setContentTitle(NOTIFICATION_TITLE);
        mBuilder.setContentText(pMessage);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setGroup(NOTIFICATION_TITLE);
        // A single group summary with auto-cancel, so tapping it dismisses the whole notification.
        mBuilder.setGroupSummary(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(getInboxStyle());
        // The badge number is the count of distinct texts, for example 3 after messages A, B, A,
        // C.
        mBuilder.setNumber(mMessages.size());
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // The fixed ID makes each call replace the shown notification instead of adding a new one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        Log.d(TAG, "Notification sent successfully.");
    }

    private void addMessage(String pMessage)
    {
        if(!mMessages.contains(pMessage))
            mMessages.add(pMessage);
    }


    private Intent getIntent() {
        Intent vReturnValue;
        // Targets the class of the app's current activity when one is recorded, otherwise the
        // package's launch intent.
        if(Utility.currentActivity != null)
            vReturnValue = new Intent(this, Utility.currentActivity.getClass());
        else
            vReturnValue = getPackageManager().getLaunchIntentForPackage("com.branerix.android.eam.transit");

        return vReturnValue;
    }

    private NotificationCompat.InboxStyle getInboxStyle() {
        NotificationCompat.InboxStyle vInboxStyle = new NotificationCompat.InboxStyle();
        vInboxStyle.setBigContentTitle(NOTIFICATION_TITLE);
        vInboxStyle.setSummaryText(NOTIFICATION_TITLE + " Messages");
        // Moves events into the expanded layout
        synchronized (mMessages)
        {
            for (String mMessage: mMessages)
            {
                vInboxStyle.addLine(mMessage);
            }
        }
        return vInboxStyle;
    }
}
