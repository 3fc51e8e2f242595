// A stand-in for Google Play services' push messaging, which is not served: own code, with only
// the members this app uses.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services are never present with this stand-in, so the check always reports them missing.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored here, unlike the library, which inspects the installed Play
		// services package and answers SUCCESS when it is present and current.
		return ConnectionResult.SERVICE_MISSING;
	}
}
