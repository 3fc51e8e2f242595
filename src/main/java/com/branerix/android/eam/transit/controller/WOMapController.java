/*
 * Puts work orders on a map. setWOMarkers shows progress and hands the grid to WOMarkerListTask,
 * whose background pass turns each row into a location plus its address, code and description,
 * kept in four index-aligned lists. On the UI thread, AddMarkers hides progress, keeps the
 * locations and codes, and sends the AddMarkers notification. refreshMap later finds a code's
 * index in those saved lists and sends refreshMap. setModel stores a chosen work order in the
 * session, and getDirection_SelWO_wLatLon opens directions to given coordinates.
 */
package com.branerix.android.eam.transit.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WOMapController extends EAMBaseController 
{
	/**
	 * Notification kinds sent through notify together with userInfo maps.
	 */
	public enum NotificationType
	{
		AddMarkers,
		refreshMap;
	}
	/**
	 * Saved by AddMarkers so that refreshMap can look up the location at a work order's index;
	 * refreshMap needs AddMarkers to have run first.
	 */
	private List<Address> mWOLatLons;	
	private List<String> mWONums;

	public void setWOMarkers(GridData woGrdData)
	{
		Utility.currentActivity.showHideProgress(true);
		new WOMarkerListTask(Utility.currentActivity).execute(woGrdData);
	}

	private void AddMarkers(List<Address> latLons_in, List<String> addrs_in, List<String> woNums_in, List<String> woDescs_in)
	{
		Utility.currentActivity.showHideProgress(false);
		mWOLatLons = latLons_in;
		mWONums = woNums_in; 
		// The keys WOLatLons, WOAddrs, WONums and WODescs carry the four lists, which all share
		// the same order.
		final HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("WOLatLons", latLons_in);
		userInfo.put("WOAddrs", addrs_in);
		userInfo.put("WONums", woNums_in);
		userInfo.put("WODescs", woDescs_in);		
		this.notify(userInfo, NotificationType.AddMarkers);
	}
	
	public void getDirection_SelWO_wLatLon( String Lat, String Lon)
	{		
		// The destination is the raw Lat and Lon text joined with a comma.
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		        Uri.parse("http://maps.google.com/maps?f=d&daddr=" + Lat + "," + Lon));
		// The explicit component sends the intent to the Google Maps app instead of letting the
		// system choose a handler.
		intent.setComponent(new ComponentName("com.google.android.apps.maps", 
		        "com.google.android.maps.MapsActivity"));
		Utility.currentActivity.startActivity(intent);
	}
	
	public void refreshMap(String woNum)
	{		
		// indexOf gives -1 when the code is absent; the notification then carries a null address
		// and index -1.
		Integer WOIndex = mWONums.indexOf(woNum);
		final HashMap<String, Object> userInfo = new HashMap<String, Object>();
		if(WOIndex != -1){
			// The same index applies to both lists because they were built in step.
			Address woAddr = mWOLatLons.get(WOIndex);		
			userInfo.put("WOAddr", woAddr);
			userInfo.put("WOIndex", WOIndex);
		}else{
			userInfo.put("WOAddr", null);
			userInfo.put("WOIndex", -1);
		}
		this.notify(userInfo, NotificationType.refreshMap);
	}
	
	protected class WOMarkerListTask extends AsyncTask<GridData, Void, String> 
	{
		private List<Address> addrs;
		private List<String> strAddrs;
		private List<String> strWONums;
		private List<String> strWODescs;
		private final EAMBaseActivity activity;

		public WOMarkerListTask(final Activity mActivity) {
			activity = (EAMBaseActivity) mActivity;
		}
		
		@Override
		protected String doInBackground(GridData... params) 
		{
			final GridData woVals;
			// Only the first grid passed to execute is processed.
			woVals = params[0];
			addrs = new ArrayList<Address>();
			strAddrs = new ArrayList<String>();
			strWONums = new ArrayList<String>();
			strWODescs = new ArrayList<String>();
			try
			{
				for(int i = 0; i < woVals.fieldValues.size(); i++)
				{				
					final String woAddr = woVals.getFieldAsString("EVT_ADDRESS", i);
					final String wolat = woVals.getFieldAsString("evt_xcoordinate", i);
					final String wolon = woVals.getFieldAsString("evt_ycoordinate", i);
					// Both coordinates must be numeric; otherwise the row falls back to its
					// address text. For example, latitude "45.1" with a blank longitude is looked
					// up by address.
					if(GenericUtility.isNumber(wolat) && GenericUtility.isNumber(wolon)){
						final double dbwolat = Double.parseDouble(wolat);
						final double dbwolon = Double.parseDouble(wolon);
						 // A point at 0,0 counts as no location, and the row is dropped without
						 // trying its address. Latitude 0 with longitude 12.5 is still kept.
						 if(dbwolat != 0.0 || dbwolon != 0.0){
							 Address Addr = new Address(GenericUtility.getDefaultLocale());
								Addr.setLatitude(Double.parseDouble(wolat));
								Addr.setLongitude(Double.parseDouble(wolon));
								addrs.add(Addr);
								strAddrs.add(woAddr);
								strWONums.add(woVals.getFieldAsString("EVT_CODE", i));
								strWODescs.add(woVals.getFieldAsString("EVT_DESC", i));
						 }
					}else if(!GenericUtility.isStringBlank(woAddr) && !woAddr.contains("anyType{}")){
						// Resolves the address text to a location through
						// Utility.searchLocationByName.
						Address Addr = Utility.searchLocationByName(woAddr);
						addrs.add(Addr);
						strAddrs.add(woAddr);
						strWONums.add(woVals.getFieldAsString("EVT_CODE", i));
						strWODescs.add(woVals.getFieldAsString("EVT_DESC", i));
					}
				}			
			}
			catch (Exception e){
				// Any exception stops the loop. The rows gathered so far remain and are still
				// delivered by onPostExecute.
				activity.showHideProgress( false );
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// Runs on the UI thread after doInBackground returns.
			AddMarkers(addrs, strAddrs, strWONums, strWODescs);
		}
	} 
	
	@Override
	public RecordData getRecordData() 
	{
		// The map screen has no record model.
		return null;
	}

	public void setModel(String[] modelvals) {
		R5EVENTS wo = new R5EVENTS();
		// modelvals must hold at least two entries: index 0 is the work order code and index 1 is
		// its address.
		wo.EVT_CODE= modelvals[0];
		wo.EVT_ADDRESS=  modelvals[1];
		
		Utility.currentActivity.getApp().getSession().setR5Events(wo);
	}
}
