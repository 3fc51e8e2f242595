/*
 * Obtains a Google Cloud Messaging registration token for a user and prepares a push-notification
 * registry record carrying it. The token is cached in the default SharedPreferences under the user
 * ID given to the constructor. registerGCM uses a cached token at once. Without one, it registers
 * on a background AsyncTask, stores the result and builds the record in onPostExecute on the main
 * thread. The record goes into a connected-mode Query with this object as delegate.
 */
package com.branerix.android.eam.transit.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5MOBILEPNREGISTRY;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.io.IOException;

public class RegisterDevice implements QueryEventHandler {
    private static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "Register Device";
    private final Context context;
    private GoogleCloudMessaging gcm;
    private final String mUserID;
    private String mRegId;


    public RegisterDevice(final Context context, final String pUserId) {
        this.context = context;
        mUserID = pUserId;
    }

    /**
     * Returns the token known at call time. When nothing is cached, that value is empty, because
     * the background registration has not finished yet.
     */
    public String registerGCM() {
        gcm = GoogleCloudMessaging.getInstance(context);
        mRegId = getRegistrationId(context);

        if (TextUtils.isEmpty(mRegId)) {
            registerInBackground();
            Log.d(TAG, "registerGCM - successfully registered with GCM server - mRegId: " + mRegId);
        } else
            registerDeviceForPushNotification();
        return mRegId;
    }

    /**
     * The preference key is the user ID itself, so each user ID keeps its own token. "" is
     * returned when none is stored.
     */
    private String getRegistrationId(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(mUserID, "");
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(final Void... params) {
                String msg;

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks while the token is requested, which is why it runs in
                    // doInBackground. The token is cached only when the call succeeds.
                    mRegId = gcm.register(GOOGLE_PROJECT_ID);

                    Log.d(TAG, "registerInBackground - mRegId: " + mRegId);
                    msg = "Device registered, registration ID=" + mRegId;

                    storeRegistrationId(context, mRegId);
                } catch (final IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.d(TAG, "Error: " + msg);
                }
                Log.d(TAG, "AsyncTask completed: " + msg);
                return msg;
            }

            @Override
            protected void onPostExecute(final String msg) {
                Log.d(TAG, "Registered with GCM Server." + msg);
                if (!GenericUtility.isStringBlank(mRegId))
                    registerDeviceForPushNotification();
            }
        }.execute(null, null, null);
    }

    private void registerDeviceForPushNotification() {
        Query query = new Query();
        // The record's user comes from the session's logged-in user, not from the constructor's
        // user ID used as the cache key.
        String vUser = Utility.getSession().getLogInUser().getId();
        final R5MOBILEPNREGISTRY vR5MOBILEPNREGISTRY = new R5MOBILEPNREGISTRY();
        vR5MOBILEPNREGISTRY.MPN_APPID = "AndroidTransit";
        String vDeviceID = Variables.DEVICE_ID;
        // The device ID is cut to its first 30 characters, so a 40-character ID keeps characters 0
        // to 29.
        if(vDeviceID.length() > 30)
            vDeviceID = vDeviceID.substring(0, 30);

        vR5MOBILEPNREGISTRY.MPN_DEVICEID = vDeviceID;
        vR5MOBILEPNREGISTRY.MPN_PLATFORM = "ANDROID";
        vR5MOBILEPNREGISTRY.MPN_TOKEN = mRegId;
        vR5MOBILEPNREGISTRY.MPN_USER = vUser;

        // The record is added to a connected-mode query that reports back to QueryOnComplete.
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.addModel(vR5MOBILEPNREGISTRY);
    }

    @SuppressLint("CommitPrefEdits")
    private void storeRegistrationId(final Context context, final String regId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // Stores the token under the user ID key. commit writes it synchronously on the background
        // thread that calls this method.
        editor.putString(mUserID, regId);
        editor.commit();
    }

    @Override
    public void QueryOnComplete(QueryResponse response) {

    }
}
