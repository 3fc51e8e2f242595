/*
 * Wraps one platform Geocoder, built once per instance, so every lookup uses the locale that was
 * the default when the instance was created.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Forward geocoding (place name to addresses) through the platform Geocoder, in the default
 * locale.
 */
public class Geocoder_custom {

	private final Geocoder mGeocoder;

	public Geocoder_custom(Context context) {
		mGeocoder = new Geocoder(context, Locale.getDefault());
	}

	/**
	 * Returns at most maxResults addresses, possibly none. IOException covers a missing or
	 * unreachable geocoding service; the platform reports quota refusals the same way, so
	 * LimitExceededException is declared for callers but not raised here.
	 */
	public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException, LimitExceededException {
		// The call is passed through unchanged, so the address list, an empty result and any
		// IOException all come straight from the platform Geocoder.
		return mGeocoder.getFromLocationName(locationName, maxResults);
	}

	/**
	 * Refusal of a request because the geocoding service's request limit is used up.
	 */
	public static class LimitExceededException extends Exception {
	}
}
