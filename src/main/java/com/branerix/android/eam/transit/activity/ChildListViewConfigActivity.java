/*
 * Lets the user choose which list-designer items fill two header slots and four field slots of a
 * list view, and save that choice, inside a window sized to two-thirds of the display. onCreate
 * builds a data controller, fills the static texts, wires the buttons and then copies the
 * controller's current record into the six text views. Each picker button calls showLOV, which
 * opens a LovPopup. The popup's selection comes back through notifyValueChange, which replaces the
 * matching item in the controller's record and updates its text view. Save checks the required
 * slots, then writes the record as JSON and finishes Utility.currentActivity.
 */
package com.branerix.android.eam.transit.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.EAMListDesigner;
import com.branerix.android.eam.common.model.EAMListDesignerItem;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.EAMListDesignerDataController;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;

/**
 * Allows user to configure the List View for child activities. 
 */
public class ChildListViewConfigActivity extends EAMBaseActivity implements RecordViewInputHandler  {
	
    /**
     * Screen key given to EAMListDesignerDataController at creation; saving uses the controller's
     * mListConfigKey rather than this value directly.
     */
    private static String ScreenConfig_Key = "GCJACT_IPAD"; 
	/**
	 * Its mRecordValue is the single record that loadData reads, notifyValueChange edits and the
	 * Save button serializes.
	 */
	public EAMListDesignerDataController mEAMListDesignerDataController = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
         super.onCreate(savedInstanceState); 
         // Window features must be requested before setContentView, or Android throws, so this
         // call has to stay ahead of it.
         requestWindowFeature(Window.FEATURE_NO_TITLE); 
         
         setContentView(R.layout.child_list_view_config);  
         // The controller must exist before loadData and before any click handler runs, since all
         // of them read mRecordValue.
         mEAMListDesignerDataController = new EAMListDesignerDataController(ScreenConfig_Key);
         
         setupTexts();
         setupControls();
       
         loadData();  
         
         // The window is resized to 66% of the display in each direction; a 1200 x 800 display
         // gives a 792 x 528 window, the int cast dropping any fraction.
         Display display = getWindowManager().getDefaultDisplay();
         Point size = new Point();
         display.getSize(size);
         
         WindowManager.LayoutParams params = getWindow().getAttributes();
         params.width = (int) (size.x * 0.66);
         params.height = (int) (size.y * 0.66);
         getWindow().setAttributes(params); 
    }
    
    private void setupTexts(){ 
    	TextView vActivityListTextView = (TextView) findViewById(R.id.tvActivityListView);
    	
    	// Title text is the localized "Activities", then " - ", then the localized "List View".
    	StringBuilder vStringBuilder = new StringBuilder(GenericUtility.getString("Activities")); 
    	vStringBuilder.append(" - ").append(GenericUtility.getString("List View"));
    	vActivityListTextView.setText(vStringBuilder.toString()); 
    	
    	// Four views get an asterisk and the fifth gets a space; isRequiredFieldsHasData likewise
    	// checks exactly four slots: HEADER1 and FIELD1 to FIELD3.
    	String vRequired = "*";
    	TextView vRequiredField1 = (TextView) findViewById(R.id.tvRequiredField1);
    	vRequiredField1.setText(vRequired);
    	
    	TextView vRequiredField2 = (TextView) findViewById(R.id.tvRequiredField2);
    	vRequiredField2.setText(vRequired);
    	
    	TextView vRequiredField3 = (TextView) findViewById(R.id.tvRequiredField3);
    	vRequiredField3.setText(vRequired);
    	
    	TextView vRequiredField4 = (TextView) findViewById(R.id.tvRequiredField4);
    	vRequiredField4.setText(vRequired);
    	
    	TextView vRequiredField5 = (TextView) findViewById(R.id.tvRequiredField5);
    	vRequiredField5.setText(" ");
    }
    
    private void loadData(){
    	
     	TextView vHeader1TextView = (TextView) findViewById(R.id.tvHeader1);    	
    	// getLocalizedLabel returns an empty string for a null slot, so unset slots show as blank
    	// text.
    	vHeader1TextView.setText(getLocalizedLabel(mEAMListDesignerDataController.mRecordValue.HEADER1));
      	
      	TextView vHeader2TextView = (TextView) findViewById(R.id.tvHeader2);    	
      	vHeader2TextView.setText(getLocalizedLabel(mEAMListDesignerDataController.mRecordValue.HEADER2));
    	
    	TextView vField1TextView = (TextView) findViewById(R.id.tvField1);    	
    	vField1TextView.setText(getLocalizedLabel(mEAMListDesignerDataController.mRecordValue.FIELD1));
      	
      	TextView vField2TextView = (TextView) findViewById(R.id.tvField2);    	
      	vField2TextView.setText(getLocalizedLabel(mEAMListDesignerDataController.mRecordValue.FIELD2));
      	
    	TextView vField3TextView = (TextView) findViewById(R.id.tvField3);    	
    	vField3TextView.setText(getLocalizedLabel(mEAMListDesignerDataController.mRecordValue.FIELD3));
    	
    	TextView vField4TextView = (TextView) findViewById(R.id.tvField4);    	
    	vField4TextView.setText(getLocalizedLabel(mEAMListDesignerDataController.mRecordValue.FIELD4));
    }
    
    /**
     * Returns the localized label of the given list designer item; 
     * labels of user defined fields (act_udf) are not localized.
     */
    private String getLocalizedLabel(EAMListDesignerItem pEAMListDesignerItem){
    	// Stays empty when the item is null.
    	String vLocalizedLabel = "";
    	
    	if(pEAMListDesignerItem != null){
    		vLocalizedLabel = pEAMListDesignerItem.mLabel; 
    		// The code is lower-cased before the prefix test, so "ACT_UDF01" is also left
    		// unlocalized; assumes mCode is non-null for any non-null item.
    		if(!pEAMListDesignerItem.mCode.toLowerCase().startsWith("act_udf")){
    			// Other labels are used as a lookup key for GenericUtility.getString.
    			vLocalizedLabel = GenericUtility.getString(vLocalizedLabel);
    		}
    	}
    	
    	return vLocalizedLabel;
    }
  
    private void setupControls(){
    	    	
    	Button vCancelButton = (Button)findViewById(R.id.btnCancel); 
    	vCancelButton.setText(GenericUtility.getString("Cancel"));
        vCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            
            	// Closes whatever Utility.currentActivity holds, without saving; edits made to
            	// mRecordValue are not written anywhere.
            	Utility.currentActivity.finish();
            }
        });
       
        /*When Save is clicked save the new list configuration */
    	Button vSaveButton = (Button)findViewById(R.id.btnSave);  
    	vSaveButton.setText(GenericUtility.getString("Save"));
        vSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	
            	// On failure the check has already shown its own alert, so the click does nothing
            	// further and the window stays open.
            	if(isRequiredFieldsHasData()){ 
               		//Save the configuration
                	ScreenConfig vScreenConfig = new ScreenConfig(Utility.currentActivity);
                	
                	// getStringExtra returns null when the extra is absent, and that null is
                	// passed straight to saveScreenConfig.
                	String vToGroups = getIntent().getStringExtra("TO_GROUPS");
                	
                	vScreenConfig.saveScreenConfig(mEAMListDesignerDataController.mRecordValue.toJSON(), mEAMListDesignerDataController.mListConfigKey, vToGroups); 
                	
                	Utility.currentActivity.finish();
            	} 
            }
        });
        
         ImageButton vHeader1 = (ImageButton) findViewById(R.id.ibLOV1);
         vHeader1.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 // The slot name chosen here is used to fetch the LOV data and later comes back as
            	 // cntrName; it must match one of the names tested in notifyValueChange, ignoring
            	 // case.
            	 showLOV(v, "HEADER1");
             }
         });
         
         ImageButton vHeader2 = (ImageButton) findViewById(R.id.ibLOV2);
         vHeader2.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 showLOV(v, "HEADER2");
             }
         });
         
         ImageButton vField1 = (ImageButton) findViewById(R.id.ibField1LOV);
         vField1.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 showLOV(v, "FIELD1");
             }
         });
         
         ImageButton vField2 = (ImageButton) findViewById(R.id.ibField2LOV);
         vField2.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 showLOV(v, "FIELD2");
             }
         });
         
         ImageButton vField3 = (ImageButton) findViewById(R.id.ibField3LOV);
         vField3.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 showLOV(v, "FIELD3");
             }
         });
         
         ImageButton vField4 = (ImageButton) findViewById(R.id.ibField4LOV);
         vField4.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 showLOV(v, "FIELD4");
             }
         });
    }
    
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) { 
    	
		// Only the home item is handled; any other item returns false without reaching the
		// superclass.
		boolean vReturnValue = false;
		 
        switch (item.getItemId()) 
        { 
            case android.R.id.home: 
                // app icon in action bar clicked; go home 
                finish(); 
	    		vReturnValue = true;
	    }  
        
        return vReturnValue; 
     } 
    
    /**
     * The else-if chain stops at the first empty slot, so at most one alert is shown; HEADER2 and
     * FIELD4 are optional, and a slot counts as empty when it is null or its mCode is blank.
     */
    private Boolean isRequiredFieldsHasData(){
    	Boolean vReturnValue = true;
    	
    	EAMListDesigner vEAMListDesigner = mEAMListDesignerDataController.mRecordValue;
    	String vErrorMessage = GenericUtility.getString("Please fill out all required fields.");
    	
    	// Header1
    	if(vEAMListDesigner.HEADER1 == null || GenericUtility.isStringBlank(vEAMListDesigner.HEADER1.mCode)){
    		vReturnValue = false;
    	}
    	// FIELD1
    	else if(vEAMListDesigner.FIELD1 == null || GenericUtility.isStringBlank(vEAMListDesigner.FIELD1.mCode)){
    		vReturnValue = false;
    	}
    	// FIELD2
    	else if(vEAMListDesigner.FIELD2 == null || GenericUtility.isStringBlank(vEAMListDesigner.FIELD2.mCode)){
    		vReturnValue = false;
    	}
    	// FIELD3
    	else if(vEAMListDesigner.FIELD3 == null || GenericUtility.isStringBlank(vEAMListDesigner.FIELD3.mCode)){
    		vReturnValue = false;
    	}
    	    	
    	if(!vReturnValue){
    		showAlertBox(vErrorMessage);
    	}
    	
    	return vReturnValue;
    }
    
    /** This method shows the LOV popup for the given field */
    private void showLOV(View v, String pLOVName)
    { 
       	 LovPopup mPopup;
      	 //enabling the flag to identify that the lov pop is referenced in List View Config Activity
  	   	 Variables.REC_POS_LOV = 1;
  	   	     	    	    	  	   	    	
   		// LOV contents come from the controller for the named slot.
   		LOVData vLOVData = mEAMListDesignerDataController.getLOVDataSource(pLOVName); 
   		  
  	   	// This activity is passed as the RecordViewInputHandler, the object whose
  	   	// notifyValueChange receives the chosen value.
  	   	mPopup = new LovPopup(getBaseContext(), this, pLOVName, vLOVData);
         
         mPopup.Show(v);
    } 
    
    /**
     * Value change call back for LOVs 
     */
    @Override
    public void notifyValueChange(String cntrName, String[] displayVal) 
    {     	
    	EAMListDesigner vEAMListDesigner = mEAMListDesignerDataController.mRecordValue;
    	  
    	// displayVal needs at least four entries: index 0 is the text shown, indexes 1 to 3 build
    	// the new item. The item is built even when cntrName matches no slot, and is then simply
    	// dropped.
    	EAMListDesignerItem vSelectedItem = new EAMListDesignerItem(displayVal[1], displayVal[2], displayVal[3]);
 		    	
		// Comparing from the literal means a null cntrName matches nothing instead of throwing.
		if("HEADER1".equalsIgnoreCase(cntrName)){
			vEAMListDesigner.HEADER1 = vSelectedItem;  
			
			TextView vtvHeader1 = (TextView) findViewById(R.id.tvHeader1);
			vtvHeader1.setText(displayVal[0]);
		}
		else if("HEADER2".equalsIgnoreCase(cntrName)){
			vEAMListDesigner.HEADER2 = vSelectedItem; 
			
			TextView vtvHeader2 = (TextView) findViewById(R.id.tvHeader2);
			vtvHeader2.setText(displayVal[0]);
		}
		else if("FIELD1".equalsIgnoreCase(cntrName)){
			vEAMListDesigner.FIELD1 = vSelectedItem; 
			
			TextView vtvField1 = (TextView) findViewById(R.id.tvField1);
			vtvField1.setText(displayVal[0]);
		}
		else if("FIELD2".equalsIgnoreCase(cntrName)){
			vEAMListDesigner.FIELD2 = vSelectedItem; 
			
			TextView vtvField2 = (TextView) findViewById(R.id.tvField2);
			vtvField2.setText(displayVal[0]);
		}
		else if("FIELD3".equalsIgnoreCase(cntrName)){
			vEAMListDesigner.FIELD3 = vSelectedItem; 
			
			TextView vtvField3 = (TextView) findViewById(R.id.tvField3);
			vtvField3.setText(displayVal[0]);
		}
		else if("FIELD4".equalsIgnoreCase(cntrName)){
			vEAMListDesigner.FIELD4 = vSelectedItem; 
			
			TextView vtvField4 = (TextView) findViewById(R.id.tvField4);
			vtvField4.setText(displayVal[0]);
		}
	}
}
