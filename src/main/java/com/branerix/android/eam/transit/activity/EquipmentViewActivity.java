package com.branerix.android.eam.transit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.UIUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.EquipDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.fragments.CommentsPanelFragment;
import com.branerix.android.eam.transit.fragments.DocumentsPanelFragment;
import com.branerix.android.eam.transit.fragments.EquipmentDetailPanelFragment;
import com.branerix.android.eam.transit.fragments.EquipmentHeaderPanelFragment;
import com.branerix.android.eam.transit.fragments.EquipmentHistoryPanelFragment;
import com.branerix.android.eam.transit.fragments.EquipmentStructurePanelFragment;

/**
 * Represents the equipment record view which is a host for all the fragment panels of equipment.
 *
 */
public class EquipmentViewActivity extends ScrollPanelsViewActivity {
	
	private EAMBaseController mDataController = null;   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UIUtility.setActionBarProp(this, true);
		mDataController = new EquipDataController();
        // The observer is set before the request starts so the controller's reply can reach
        // GetEquipment.
        mDataController.observer = this;
		 
        getEquipment();
    } 
	
	/* To get equipment record */
    private void getEquipment() { 
    	((EquipDataController)mDataController).getEquipment(getIntent().getStringExtra("OBJ_CODE"), getIntent().getStringExtra("OBJ_ORG"), getIntent().getStringExtra("OBJ_DESC"), getIntent().getStringExtra("OBJ_OBRTYPE")); 
    }
    
    /* Sets all data from controller to corresponding object and then updates UI */
    public void GetEquipment(NotificationData Data)
    { 
		// Called when the equipment load completes; the panels are added only here, after the
		// record exists.
		R5OBJECTS vR5object = (R5OBJECTS) ((EquipDataController)mDataController).getRecordData();
		
		/* Sets equipment data in putExtra */
		getIntent().putExtra("R5OBJECTS", vR5object);
		// The panel fragments can read the record and screen name from the intent, so both are put
		// there before addPanel.
		getIntent().putExtra("SCREEN_NAME", FunctionType.EQUIPMENT);
		
		/* Sets actionbar title */
		setTitle(vR5object);
		
		/* Adds equipment panels */
		addPanel();  
    }   
    
    /* This method adds the panels for equipment record view */
    private void addPanel()
    { 
        /* Adds the EquipmentHeaderPanelFragment */
        addPanel( EquipmentHeaderPanelFragment.class, R.drawable.tab_equipment,
        		FunctionType.EQUIPMENT);
        
        /* Adds the equipment detail panel */
        addPanel( EquipmentDetailPanelFragment.class, R.drawable.tab_detail,
        		FunctionType.EQUIPMENT);
        
        /* Adds the EquipmentHistoryPanelFragment */
        addPanel( EquipmentHistoryPanelFragment.class, R.drawable.tab_history,
        		FunctionType.EQUIPHISTORY);
        
        /* Adds the EquipmentStructurePanelFragment */
        addPanel( EquipmentStructurePanelFragment.class, R.drawable.tab_structure,
        		FunctionType.EQUIPSTRUCTURE);
        
        /* Adds the Comment Panel Fragment */
        addPanel( CommentsPanelFragment.class, R.drawable.tab_comments,
        		FunctionType.WOCOMMENT);
        
        /* Adds the equipment document panel */
        addPanel( DocumentsPanelFragment.class, R.drawable.tab_document,
        		FunctionType.EQUIPDOCUMENTS);
        
        // Runs after every panel is added, so the pager is set up with the full list of panels.
        setViewpager();
    }
       
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
         switch (item.getItemId()) { 
         case android.R.id.home:
             // app icon in action bar clicked; go home
             finish();  
             return true;

         default:
             return super.onOptionsItemSelected(item);
         }
    }  
    
    /* This method is used to handle on activity result for the activity's from this activity */ 
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		/* Closes this view when the started activity returns RESULT_OK */
		if (resultCode == RESULT_OK) 
        {
            // Any child activity returning RESULT_OK also closes this view, whatever the request
            // code.
            finish();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    private void setTitle(R5OBJECTS pR5OBJECTS) {
        StringBuilder vTitle = new StringBuilder(GenericUtility.getString("Equipment")).append(" # ")
                                .append(pR5OBJECTS.OBJ_CODE);
        
        if(!Flags.ISPHONEAPP){
        	// Tablets also show the description; phones show only the code, to keep the title
        	// short.
        	vTitle.append(" - " ).append(pR5OBJECTS.OBJ_DESC); 
        } 
        
        setTitle(vTitle.toString()); 
    }
    
    @Override
    protected void refreshRecordData(final RecordData pRecordData){
    	// A null record leaves both the intent data and the title unchanged.
    	if(pRecordData != null){
    		getIntent().putExtra("R5OBJECTS", pRecordData); 
        	setTitle((R5OBJECTS) pRecordData);
    	}
    }
    
    
}
