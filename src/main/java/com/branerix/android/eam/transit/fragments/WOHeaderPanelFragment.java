package com.branerix.android.eam.transit.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.controller.ReportController;
import com.branerix.android.eam.transit.controller.WODataController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * WorkOrder Header Panel Screen View 
 *
 */
public class WOHeaderPanelFragment extends BasePanelViewFragment {
	
	/** Hold Work Order*/
	private R5EVENTS mR5EVENTS;
	
	/**
	 * Work Order header panel view creation
	 * @param inflater - Activities to be instantiated from layout XML
	 * @param container - Container view for the screen
	 * @param savedInstanceState - State information of an activity
	 * @return fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mR5EVENTS=(R5EVENTS)this.getActivity().getIntent().getSerializableExtra("R5EVENTS");
		String vPageTitle = "Work Order";
		
		final View vReturnValue = getDefaultRootView(inflater, container, vPageTitle ,"WorkOrderMainPanel",mR5EVENTS,this);
		mDataController = new WODataController();
		mDataController.observer=WOHeaderPanelFragment.this;
		setImageURL(mR5EVENTS);
		return vReturnValue;
	}
	
	/**
	 * To set image in work order header panel
	 * @param pR5event - Work Order View
	 */
	private void setImageURL(R5EVENTS pR5event){
		// No image request is made when the work order has no image URL.
		if(!GenericUtility.isEmptyString(pR5event.EVT_IMAGEURL))
		{
			setBitmapFromURL(pR5event.EVT_IMAGEURL);
		}
	}
	
	/**
	 * To refresh the Work Order panel view
	 */
	@Override
	public void refreshPanel() {
		mR5EVENTS=(R5EVENTS)this.getActivity().getIntent().getSerializableExtra("R5EVENTS");
		mScreenRenderer.setModel(mR5EVENTS);
		setImageURL(mR5EVENTS);	
	}
	
	/**
	 * Dialog to print the Work Order Report
	 */
	public void printWorkOrderButtonClick() {
		String vUrl= ReportController.getReportURL();
		// A blank report URL means the report server parameter is not configured, so no dialog is
		// opened.
		if(GenericUtility.isStringBlank(vUrl)){
			Utility.currentActivity.showAlertBox(GenericUtility.getString("Report Server Install Parameter (IORURL) is invalid. Please provide a valid URL."));		
		}
		else
		{
			String vWONum = mR5EVENTS.EVT_CODE;
			FragmentManager vFrgMgr = this.getFragmentManager();
			ReportDialogFragment vReportFragment = new ReportDialogFragment();
			
			vReportFragment.setOpenWOReport(vWONum, vUrl);
			vReportFragment.show(vFrgMgr, "");
		
		}
	}

	/**
	 * Navigates to work order edit view
	 */
	public void editworkorder() {
		Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
		vIntent.putExtra("R5EVENTS", mR5EVENTS);
		vIntent.putExtra("FRAGMENT_TAG","WorkOrderEditViewFragment");
		// request code of the work order edit screen
		getActivity().startActivityForResult(vIntent, 111);
	}
	
	/**
	 * Set Bitmap in header panel View
	 * @param pImageUrlSrc - URL string
	 */
	private void setBitmapFromURL(String pImageUrlSrc)
	{
		// The image view is looked up on the calling thread so the background thread only
		// downloads and decodes.
		final ImageView vEVT_IMAGEURL=(ImageView) mScreenRenderer.getField("EVT_IMAGEURL");
		final String pImageUrlSrcVal = pImageUrlSrc;
		// Network access cannot run on the main thread, so the download happens on a separate
		// thread and the bitmap is set back through runOnUiThread.
		Thread thread=new Thread(new Runnable() {
		    public void run() {
		        try  {
		            URL vUrl = new URL(pImageUrlSrcVal);
		            HttpURLConnection vConnection = (HttpURLConnection) vUrl.openConnection();
		            // Only the connect step is limited to 5000 ms; reading the stream has no
		            // timeout set.
		            vConnection.setConnectTimeout(5000);
		            vConnection.setDoInput(true); 
		            vConnection.connect(); 
		            InputStream vInput = vConnection.getInputStream(); 
		            // decodeStream returns null for data it cannot decode, and the image view is
		            // then set to null.
		            final Bitmap vImageBitMap = BitmapFactory.decodeStream(vInput);
		            // getActivity() is called after the download; if the fragment has detached by
		            // then it can be null.
		            final Activity vActivity = getActivity();
		            if (vActivity == null) {
		                return;
		            }
		            vActivity.runOnUiThread(new Runnable() {
		                public void run()   {
		                	try{
		                		vEVT_IMAGEURL.setImageBitmap(vImageBitMap);
		    	            }
		    	            catch (Exception e) {
		    	            	Logger.printStackTrace(e);
		    	            }
		                }
		              });
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		});
		thread.start();
	}

}
