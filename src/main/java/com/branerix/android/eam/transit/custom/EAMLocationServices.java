/*
 * Collects the device location from the GPS and network providers and records it as R5LBSDATA
 * models: for an event, for an object, or on a timer. startCollectingLocations reads install
 * parameters for the interval and the upload switch, registers this object as the listener and
 * seeds mCurrentLocation. onLocationChanged keeps that location and restarts the timer, and each
 * timer tick uploads it. Every record goes through uploadUserLocation, and a successful add of
 * R5LBSDATA reported to QueryOnComplete starts the LBS data upload service. One shared instance
 * holds all of this state.
 */
package com.branerix.android.eam.transit.custom;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.LBSDataUploadService;

import java.util.Date;

public class EAMLocationServices implements LocationListener, QueryEventHandler {

	/**
	 * One instance per process; mContext is set only on the first sharedInstance call.
	 */
	private static EAMLocationServices mSharedInstance;
	private static Context mContext;

	protected LocationManager mlocationManager;
	public boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;	
	/**
	 * Interval in seconds; startCollectingLocations may replace it, and it is multiplied by 1000
	 * wherever milliseconds are needed.
	 */
	private long MIN_TIME_BW_UPDATES = 600;  	// 10 mins

	private Location mCurrentLocation;
	private boolean mUploadLocationEnabled;
	private boolean mLocationSuccess;

	/**
	 * Repeating upload timer; null while not running.
	 */
	private CountDownTimer mLocationUpdateTimer;

	/**
	 * Creates the singleton on first use; a context passed on later calls is ignored, and a null
	 * first context falls back to the application context.
	 */
	public static EAMLocationServices sharedInstance(Context context) {
		if (mSharedInstance == null) {
			mSharedInstance = new EAMLocationServices();
			if (context != null) {
				mContext = context;				
			} else {
				mContext = GenericUtility.getApplicationContext();
			}
		}
		return mSharedInstance;
	}

	public void startCollectingLocations() {
		// Removing any earlier listener registration and timer first keeps repeated calls from
		// stacking duplicate updates and timers.
		stopCollectingLocations();

		if (!GenericUtility.enableFeatureForVersion("9999"))
			return;

		// The stored context is cast to Activity here, so the first context given to
		// sharedInstance must be an Activity for this check to run.
		if (!Utility.googlePlayServiceAvailable((Activity)mContext))
			return;

		mlocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		//Check GPS enabled or not
		isGPSEnabled = mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		//Check Network enabled or not
		isNetworkEnabled = mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// GPSLSINT gives the interval in minutes, and a blank or non-positive value keeps the
		// current one; a non-integer value makes parseInt throw. Example: "5" gives 5 × 60 = 300
		// seconds, so updates are requested every 300000 ms.
		String gpsInterval = GenericUtility.getInstallParameterValue("GPSLSINT");
		if (!gpsInterval.equals("")) {
			if (Integer.parseInt(gpsInterval) > 0) {
				MIN_TIME_BW_UPDATES = (long)(Integer.parseInt(gpsInterval)*60.0f);
			}
		}

		// Uploads happen only when GPSLSRCD is exactly ON, and every upload path checks this flag.
		if (GenericUtility.getInstallParameterValue("GPSLSRCD").equals("ON")) {
			mUploadLocationEnabled = true;
		} else {
			mUploadLocationEnabled = false;
		}

		if (isGPSEnabled || isNetworkEnabled) {
			this.canGetLocation = true;

			if (isGPSEnabled) {
				// The interval is in seconds and the location manager takes milliseconds, as the
				// upload timer below does.
				mlocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES*1000, 100, this);
				// The last known GPS fix seeds the current location so the upload timer can start
				// before any new fix arrives; without one, the timer waits for onLocationChanged.
				if (mlocationManager != null) {
					mCurrentLocation = mlocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (mCurrentLocation != null) {
						updateLocationByTimeInterval();
					}
				}
			}

			// Network updates are requested only when GPS gave no last known fix, so with GPS
			// enabled and a cached fix, only GPS is listened to.
			if (isNetworkEnabled) {
				if (mCurrentLocation == null) {
					mCurrentLocation = null;
					mlocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES*1000, 100, this);
					if (mlocationManager != null) {
						mCurrentLocation = mlocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
			}
		}
	}	

	public void stopCollectingLocations() {
		if (mlocationManager !=null) 
			mlocationManager.removeUpdates(this);
		if (mLocationUpdateTimer != null) {
			mLocationUpdateTimer.cancel();
			mLocationUpdateTimer = null;
		}
	}

	public Location getCurrentLocation() {
		return mCurrentLocation;
	}	

	public boolean isUploadLocationEnabled() {
		return mUploadLocationEnabled;
	}

	/**
	 * Re-reads both provider states on each call; returns false until startCollectingLocations has
	 * obtained the location manager.
	 */
	public boolean locationServicesEnabled() {
		if (mlocationManager != null) {
			isGPSEnabled = mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isGPSEnabled || isNetworkEnabled) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Records the current position against an event code with its start and completion times;
	 * nothing is recorded without a fix or with uploads off.
	 */
	public void addLocationRecordForEvent(R5EVENTS event) {
		if (mCurrentLocation != null && mUploadLocationEnabled) {
			R5LBSDATA userLocation = new R5LBSDATA();
			userLocation.LBS_USER = GenericUtility.getSessionUser().getId();
			userLocation.LBS_DATE = new Date();
			userLocation.LBS_DEVICEID = Variables.DEVICE_ID;		
			userLocation.LBS_LATITUDE = mCurrentLocation.getLatitude();
			userLocation.LBS_LONGITUDE = mCurrentLocation.getLongitude();
			userLocation.LBS_EVENT = event.EVT_CODE;
			userLocation.LBS_EVENT_ORG = GenericUtility.getSessionUser().getLoginOrg();
			userLocation.LBS_EVENT_START = event.EVT_START;
			userLocation.LBS_EVENT_STOP =  event.EVT_COMPLETED ;
			uploadUserLocation(userLocation);	
		}
	}

	/**
	 * Same guard as the event record, but keyed by object code and the login organization.
	 */
	public void addLocationRecordForObject(R5OBJECTS object) {
		if (mCurrentLocation != null && mUploadLocationEnabled) {
			R5LBSDATA userLocation = new R5LBSDATA();
			userLocation.LBS_USER = GenericUtility.getSessionUser().getId();
			userLocation.LBS_DATE = new Date();
			userLocation.LBS_DEVICEID = Variables.DEVICE_ID;		
			userLocation.LBS_LATITUDE = mCurrentLocation.getLatitude();
			userLocation.LBS_LONGITUDE = mCurrentLocation.getLongitude();
			userLocation.LBS_OBJECT = object.OBJ_CODE;
			userLocation.LBS_OBJECT_ORG = GenericUtility.getSessionUser().getLoginOrg();

			uploadUserLocation(userLocation);
		}
	}

	/**
	 * Periodic record without event or object codes. It reads mCurrentLocation without a null
	 * check; it is reached only from the timer, which starts only after a location is set.
	 */
	private void uploadUserCurrentLocation() {
		R5LBSDATA userLocation = new R5LBSDATA();
		userLocation.LBS_USER = GenericUtility.getSessionUser().getId();
		userLocation.LBS_DATE = new Date();
		userLocation.LBS_DEVICEID = Variables.DEVICE_ID;		
		userLocation.LBS_LATITUDE = mCurrentLocation.getLatitude();
		userLocation.LBS_LONGITUDE = mCurrentLocation.getLongitude();
		userLocation.LBS_EVENT_ORG = GenericUtility.getSessionUser().getLoginOrg();
		userLocation.LBS_OBJECT_ORG = GenericUtility.getSessionUser().getLoginOrg();

		uploadUserLocation(userLocation);
	}	


	/**
	 * Saves the record through a disconnected-mode query that reports back to QueryOnComplete. The
	 * record is dropped if both providers are now off, uploads are disabled, or either coordinate
	 * is exactly 0.0.
	 */
	private void uploadUserLocation(R5LBSDATA userLocation) {

		Query query = new Query();
		query.delegate = this;
		query.connectionMode = ConnectionMode.DisconnectedMode;

		if (locationServicesEnabled() && mUploadLocationEnabled) {
			if (userLocation.LBS_LATITUDE != 0.0 && userLocation.LBS_LONGITUDE != 0.0)
				query.addModel(userLocation);
		}		
	}

	private void updateLocationByTimeInterval() {
		if (isUploadLocationEnabled()) {
			// Cancelling timer  
			if (mLocationUpdateTimer != null) {
				mLocationUpdateTimer.cancel();
				mLocationUpdateTimer = null;
			}

			// A Long.MAX_VALUE duration means the countdown effectively never finishes, so it
			// works as a repeating timer that fires once per interval.
			mLocationUpdateTimer = new CountDownTimer(Long.MAX_VALUE, MIN_TIME_BW_UPDATES*1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					uploadUserCurrentLocation();

				}

				@Override
				public void onFinish() {
				}
			}.start();
		} else {
			// With uploads disabled, location updates are removed as well, so a location change
			// stops further collection.
			stopCollectingLocations();
		}
	}	

	@Override
	public void onLocationChanged(Location location) {
		// The first fix becomes the current location and later ones are copied into it; each
		// update restarts the upload timer.
		if (mCurrentLocation == null)
			mCurrentLocation = new Location(location);
		else
			mCurrentLocation.set(location);
		mLocationSuccess = true;

		updateLocationByTimeInterval();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void QueryOnComplete(QueryResponse response) {
		// Only a successful add of an R5LBSDATA model starts the upload service; all other
		// responses are ignored.
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess &&  
				response.requestType == QueryRequestType.QueryRequestTypeAdd &&
				response.entityName.equals("R5LBSDATA")) {
			LBSDataUploadService.sharedInstance().startLBSDataUploadProcess();
		}		
	}

}
