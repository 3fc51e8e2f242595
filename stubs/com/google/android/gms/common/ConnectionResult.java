// A stand-in for Google Play services' push messaging, which is not served: own code, with only
// the members this app uses.
package com.google.android.gms.common;

/**
 * Result codes of the Play services availability check.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
