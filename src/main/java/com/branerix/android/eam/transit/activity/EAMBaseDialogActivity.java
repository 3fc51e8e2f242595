/*
 * Dialog-style activity that hosts exactly one fragment, added under the tag "single" on first
 * creation and looked up by that tag after recreation. getFragment picks the fragment class from
 * the FRAGMENT_TAG intent extra, and subclasses may override it. On tablets the window width is
 * recomputed from display width and orientation, both at creation and on each configuration
 * change. Notifications are unpacked and forwarded through Utility.notify to the activity that was
 * current when this one was created.
 */
package com.branerix.android.eam.transit.activity;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.NotificationData;

import java.util.HashMap;

/**
 * This class is a dialog activity to host the dialog fragments such as equipment history comment.
 * 
 */
public class EAMBaseDialogActivity extends EAMBaseActivity {
  
    protected Fragment mFragment;
    
    private static final String FRAGMENT_TAG = "single";
    
    /**
     * Captured once in onCreate; every forwarded notification goes to this object.
     */
    private Object mObserver = null;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        
    	mObserver = Utility.currentActivity;
    	
    	// The no-title feature is requested before any content view is set, as Android requires.
    	super.requestWindowFeature(Window.FEATURE_NO_TITLE);
           
        super.onCreate(savedInstanceState);
        
        
        
        if(!GenericUtility.isTablet(this)){
        	
        	/** Sets dialog theme. */
        	super.setTheme(R.style.AppStyle);              	
        }
        
        setContentView(R.layout.eambase_dialog);
        
        // After recreation the FragmentManager restores the fragment by itself; adding it again
        // here would create a second copy, so the existing one is found by tag instead.
        if (savedInstanceState == null) { 
            
            mFragment = getFragment();

            getFragmentManager().beginTransaction()
                    .add(R.id.llRecordView, mFragment, FRAGMENT_TAG).commit(); 
        } else {
            mFragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }
        
        if(GenericUtility.isTablet(this) ){
        	setScreenSize();
        }
    } 
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	
    	if(GenericUtility.isTablet(this) ){
    		setScreenSize();
    	}
    }
    
    /**
     * Sets screen size on tablet. 
     */
    private void setScreenSize(){
    	
    	Display vDisplay = getWindowManager().getDefaultDisplay();
    	Point vPoint = new Point();
    	vDisplay.getSize(vPoint);
    	
    	WindowManager.LayoutParams vLayoutParams = getWindow().getAttributes();
    	    	
    	// Tablets in a phone build get the full display width; otherwise the width depends on
    	// orientation.
    	if(!Flags.ISPHONEAPP){	
    		// Orientation 1 is portrait. An 800-pixel-wide portrait display gives 680, and a
    		// 1280-pixel-wide landscape display gives 844 after truncation.
    		if(getResources().getConfiguration().orientation==1){
	    		vLayoutParams.width = (int) (vPoint.x * 0.85f);
	    	}
			else 
			{
				vLayoutParams.width = (int) (vPoint.x * 0.66f);
			} 
    	}
    	else{    		
    		/* Sets dialog's width for phone */
    		vLayoutParams.width = (int) (vPoint.x * 1.00f);
    	}
    	getWindow().setAttributes(vLayoutParams); 
    	// Keeps the soft keyboard hidden when the dialog window appears.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    public Fragment getFragment() {

    	// The extra is a simple class name, resolved under the fragments package and created with
    	// its no-argument constructor.
    	String vFragmentTag = getIntent().getStringExtra("FRAGMENT_TAG");
    	
    	try
    	{
        	String vPackageName = "com.branerix.android.eam.transit.fragments" + "." + vFragmentTag;
        	// Any failure to load or create the class is swallowed, leaving mFragment as it was,
        	// which is null on a fresh activity.
        	mFragment = (Fragment) Class.forName(vPackageName).newInstance();
    	}

    	catch(Exception e)
    	{
    		
    	}    	
    	
        return mFragment; 
    }
    
    public void onBackPressed(int result) { 
    	// The result code is set before the normal back handling finishes the activity, so the
    	// caller's onActivityResult receives it.
    	setResult(result);
        super.onBackPressed();
    } 
    
    public void EAMBaseActivityNotify(NotificationData data)
    {
    	@SuppressWarnings("unchecked")
		HashMap<String, Object> userInfo = data.userInfo;    	
    	@SuppressWarnings("unchecked")
		HashMap<String, Object> usrInfo = (HashMap<String, Object>) userInfo.get("usernotify");        			
    	// userInfo must hold the inner map under "usernotify" and the notification type under
    	// "NotificationMethod"; wrong types fail at these casts.
    	Enum typ = (Enum)userInfo.get("NotificationMethod");      
    	        	
    	notify(usrInfo, typ);
    }
    
    private void notify(HashMap<String, Object> userInfo, Enum type)
    {
    	Utility.notify(mObserver, userInfo, type);
    }

}
