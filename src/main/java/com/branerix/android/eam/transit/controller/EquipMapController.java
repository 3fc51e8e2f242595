/*
 * Turns equipment grid rows into map markers and keeps enough of them to recentre the map on one
 * piece of equipment later. setEquipMarkers shows progress and hands the grid to
 * EquipMarkerListTask, which builds five index-aligned lists off the UI thread. onPostExecute
 * passes these lists to AddMarkers, which hides progress, keeps the positions and equipment
 * numbers, and notifies listeners with AddMarkers. refreshMap then looks an equipment number up in
 * those kept lists and notifies with refreshMap, so it needs a finished marker load first.
 * setModel and getDirection_SelEquip_wLatLon act through the current activity.
 */
package com.branerix.android.eam.transit.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;

import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EquipMapController extends EAMBaseController{
	
    /**
     * Both lists are set together in AddMarkers and share indexes, which refreshMap relies on.
     */
    private List<Address> mEquipLatLons;
    private List<String> mEquipNums;
    
    @Override
	public RecordData getRecordData() {
		return null;
	}
	
	public void setEquipMarkers(GridData equipVals)
    {
		Utility.currentActivity.showHideProgress(true);
		new EquipMarkerListTask(Utility.currentActivity).execute(equipVals);
    }
	 
	 /**
	  * Runs from onPostExecute, so on the UI thread; the five list references are put into the
	  * notification map as received.
	  */
	 private void AddMarkers(List<Address> latLons_in, List<String> addrs_in,
			List<String> equipNums_in, List<String> equipDescs_in, List<String> equipOrg) 
	 {
		
		 Utility.currentActivity.showHideProgress(false);
		 mEquipLatLons = latLons_in;
		 mEquipNums = equipNums_in;
		 	HashMap<String, Object> userInfo = new HashMap<String, Object>();
	        userInfo.put("EquipLatLons", latLons_in);
	        userInfo.put("EquipAddrs", addrs_in);
	        userInfo.put("EquipNums", equipNums_in);
	        userInfo.put("EquipDescs", equipDescs_in);
	        userInfo.put("EquipOrgs", equipOrg);
	        notify(userInfo, NotificationType.AddMarkers);
		}
	
	 /**
	  * Builds a directions view request from the two coordinate strings as given, without parsing
	  * them, and targets the maps activity named in the component; the current activity starts it.
	  */
	 public void getDirection_SelEquip_wLatLon(String Lat, String Lon) {
			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + Lat + "," + Lon));   
			        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
			        Utility.currentActivity.startActivity(intent);
			    }
	 
	public enum NotificationType {
		AddMarkers, refreshMap
	}
	
	/**
	 * Example: if the kept numbers are [A, B], refreshMap("B") sends index 1 and the position
	 * stored at index 1. An unknown number sends a null address and index -1.
	 */
	public void refreshMap(String equipNum)
    {
    	Integer EquipIndex = mEquipNums.indexOf(equipNum);
		Address woAddr;
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		
		if (EquipIndex != -1) {
			woAddr = mEquipLatLons.get(EquipIndex);
		    userInfo.put("EquipAddr", woAddr);
		    userInfo.put("EquipIndex", EquipIndex);
		}
		else
		    {
		    userInfo.put("EquipAddr", null);
		    userInfo.put("EquipIndex",-1);
		    }
		
		notify(userInfo, NotificationType.refreshMap);
    }
	
	/**
	 * Expects at least three values, in the order code, description, organization, and replaces
	 * the session's equipment record with a new one that holds only these.
	 */
	public void setModel(String[] modelvals) {
		R5OBJECTS equip = new R5OBJECTS();
		equip.OBJ_CODE = modelvals[0];
		equip.OBJ_DESC = modelvals[1];
		equip.OBJ_ORG = modelvals[2];
		Utility.currentActivity.getApp().getSession().setR5objects(equip);
	}
	
    protected class EquipMarkerListTask 
    		extends AsyncTask<GridData, Void, String> {
    	
	    private List<Address> addrs;
	    private List<String>	strAddrs;
	    private List<String> strEquipNums; 
	    private List<String> strEquipDescs;
	    private List<String> strEquipOrgs;
    	private final EAMBaseActivity activity;

    	
		/**
		 * The activity must be an EAMBaseActivity, because the cast happens here.
		 */
		public EquipMarkerListTask(Activity mActivity) {
			activity = (EAMBaseActivity)mActivity;
		}

	    @Override
	    protected String doInBackground(GridData... params) {
	      GridData equipVals = params[0];
	     
	       // Fresh lists are made for each run. Each accepted row appends to all five, which keeps
	       // them index-aligned.
	       addrs = new ArrayList<Address>();  
	       strAddrs = new ArrayList<String>();
	       strEquipNums = new ArrayList<String>(); 
	       strEquipDescs = new ArrayList<String>(); 
	       strEquipOrgs = new ArrayList<String>();
	       
	        try
	        {

	          for (int i = 0; i < equipVals.fieldValues.size(); i++) {
		      	String equipAddr = equipVals.getFieldAsString("OBJ_ADDRESS", i);
	        	String equipLat = equipVals.getFieldAsString("OBJ_XCOORDINATE", i);
	        	String equipLon = equipVals.getFieldAsString("OBJ_YCOORDINATE", i);

	        	// Use the coordinates when present, otherwise geocode the address text
	        	if ((GenericUtility.isNumber(equipLat)) && (GenericUtility.isNumber(equipLon))) {
	        		double dbequipLat = Double.parseDouble(equipLat);
	        		double dbequipLon = Double.parseDouble(equipLon);
	        		
	        		// Numeric coordinates of exactly 0,0 skip the row entirely. The address branch
	        		// below is not tried for such a row, because it only runs when the coordinates
	        		// are not numeric.
	        		if (!((dbequipLat == 0) && (dbequipLon == 0))) {       		
		        	Address Addr =	new Address(GenericUtility.getDefaultLocale());
		            Addr.setLatitude(Double.parseDouble(equipLat));
		            Addr.setLongitude(Double.parseDouble(equipLon));
		            addrs.add(Addr);
		            
		            strAddrs.add(equipAddr);
		            strEquipNums.add(equipVals.getFieldAsString("OBJ_CODE", i));
		            strEquipDescs.add(equipVals.getFieldAsString("OBJ_DESC", i));
		            strEquipOrgs.add(equipVals.getFieldAsString("OBJ_ORG", i));
	        		}
		        }

	        	else if (!((GenericUtility.isStringBlank(equipAddr) || equipAddr.contains("anyType{}")))) {
	        		       		
	        		// Rows without numeric coordinates are geocoded from the address text by
	        		// Utility.searchLocationByName; blank addresses and addresses that contain the
	        		// "anyType{}" marker are skipped.
	        		Address Addr =	Utility.searchLocationByName(equipAddr);
	        			addrs.add(Addr);
	        			strAddrs.add(equipAddr);
	        			strEquipNums.add(equipVals.getFieldAsString("OBJ_CODE", i));
	        			strEquipDescs.add(equipVals.getFieldAsString("OBJ_DESC", i));
			            strEquipOrgs.add(equipVals.getFieldAsString("OBJ_ORG", i));
                }
	          }
	        }            
	        catch (Exception e) {
	        	// On any exception the loop stops and progress is hidden here. onPostExecute still
	        	// runs afterwards, with the rows gathered so far.
	        	activity.showHideProgress(false);
	        }
	      	
	      return null;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        AddMarkers(addrs, strAddrs, strEquipNums, strEquipDescs, strEquipOrgs);
	       }
	}
}
