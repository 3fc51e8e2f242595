/*
 * Reports whether the device currently has a usable network, reached through either an activity or
 * a view's context. Both overloads apply the same test and write a verbose logcat message when it
 * fails.
 */
package com.branerix.android.eam.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;

/**
 * Handles network operations
 */
public class NetworkUtility {

	private static final String TAG = "NetworkUtility";


    public static boolean checkInternetConnection(Activity activity) {
        // The active network must exist, be available and be connected. getActiveNetworkInfo
        // returns null when there is no default network, which gives false rather than an
        // exception.
        ConnectivityManager cm = (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // test for connection
        if (cm.getActiveNetworkInfo() != null
                        && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {

            Log.v(TAG, "Internet Connection Not Present");
            return false;
        }
    }

    public static boolean checkInternetConnection(View view) {
        // The view supplies the context for the service lookup, so this overload works where no
        // activity reference is at hand.
        ConnectivityManager cm = (ConnectivityManager) view.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // test for connection
        if (cm.getActiveNetworkInfo() != null
                        && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {

            Log.v(TAG, "Internet Connection Not Present");
            return false;
        }
    }
}
