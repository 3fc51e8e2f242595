/*
 * Shows and edits one flex business rule (an R5FLEXSQL record) next to the rule list, driving a
 * FlexDataController whose observer is this fragment. The Save, New, Delete, Reset and Test
 * buttons call into the controller. The NotificationData handlers (AddFlexSQL, UpdateFlexSQL,
 * GetFlexData, DeleteFlex, ShowMsg) respond to results by syncing the list fragment, the button
 * states and the messages. State is shared through static Flags.FLEX_EDIT, which picks update or
 * add on save, the session's isRecordChanged flag, which sends New through a confirm dialog, and
 * the list fragment's isDeleteMode. mDataController is assigned in onViewCreated, and every button
 * handler depends on it.
 */
package com.branerix.android.eam.transit.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.model.R5FLEXSQL;
import com.branerix.android.eam.common.queries.services.FlexBusinessRulesService;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.activity.FlexMainActivity;
import com.branerix.android.eam.transit.controller.FlexDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

import java.util.HashMap;

/*
 * 
 * Flex Business Rules Fragment
 *  
 */
public class FlexFragment extends EAMBaseFragment {

	private EAMBaseActivity mAct;
	protected Location mWorkOrderLocation;
	/**
	 * Set by AddFlexSQL and UpdateFlexSQL and consumed by GetFlexData, which shows the "saved
	 * successfully" notice once and then resets it.
	 */
	private Boolean isSaved = false;
	protected Boolean isCloseButtonPressed = false;
	/**
	 * Public; true between a Delete click and the DeleteFlex handler, which clears it.
	 */
	public Boolean isDeleteButtonPressed = false;
	private PermissionsController mPermissionsController = new PermissionsController();
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.flex, container, false);
		// Listeners are wired on the freshly inflated view because getView() still returns null
		// inside onCreateView.
		setControlEvents(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) { 
		
		super.onViewCreated(view, savedInstanceState);	
		
		// getView() is usable here, unlike in onCreateView, so the title and the permission check
		// run in this method.
		TextView tvPageTitle = (TextView) getView().findViewById(R.id.tvPageTitle); 
		tvPageTitle.setText(GenericUtility.getString("Flex Business Rules"));
		
		mAct = (EAMBaseActivity)getActivity();
		// A new controller is created each time the view is created, and this fragment becomes its
		// observer before any load or save request is made.
		mDataController = new FlexDataController();
		mDataController.observer = this;
		// Needs getView(), so it must stay after super.onViewCreated; it only sets Save from the
		// insert permission.
		enforceSecurityInAddMode();
		
		try {
			
			// Failures in loading or rendering the screen config are only logged, leaving the page
			// without record fields rather than crashing.
			mDataController.loadScreenConfig(null);
			renderRecordView(mDataController.getScreenConfig(), R.id.llFlexRecordView);
		
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	

	/*
	 * Event Handling
	 */
	protected void setControlEvents(View view) {

		ImageButton ibSave = (ImageButton)view.findViewById(R.id.ibSave);
		ibSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				  // With no current record, Save does nothing.
				  if ( ((FlexDataController)mDataController).mRecordValue != null)
		            {
		                R5FLEXSQL flexsqlModel = ((FlexDataController)mDataController).mRecordValue;
		               
		                //validate SQL
		                Boolean isValied = true;
		                String error = null;
		                
		                // Only rules whose FLX_ACTIVE is "+" have their SQL validated before
		                // saving; inactive rules go straight to saveButtonPressed with isValied
		                // left true.
		                if (GenericUtility.isStringEqual(flexsqlModel.FLX_ACTIVE, "+"))
		                {
		                    HashMap<String, Object> vReturnValue;
		                    
		                   // error is passed in as null; the validity flag and the message are
		                   // both read back from the returned map under IS_VALID_FLEX_SQL and
		                   // ERROR_MESSAGE.
		                   vReturnValue = FlexBusinessRulesService.ValidateFlexSQL(flexsqlModel.FLX_STMT,error);
		                   
		                   isValied = (Boolean) vReturnValue.get("IS_VALID_FLEX_SQL");
		                   error= (String) vReturnValue.get("ERROR_MESSAGE");

		                   
		                }
                        if (!isValied)
                        {
                        	ShowMsg(error); 
                       
                        }                   
                        else
                        {
                        saveButtonPressed();
                        }
		            }
		        }
		});
			
		
		ImageButton ibNew = (ImageButton)view.findViewById(R.id.ibNew);
		ibNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				StringBuilder errorMsg= null;
				// errorMsg is null, so only the boolean result is used; Save and Reset follow the
				// insert permission.
				Boolean canInsert = mPermissionsController.canInsert(FunctionType.FLEXRULES, errorMsg);
				ImageButton ibSave = (ImageButton) getView().findViewById(R.id.ibSave);
				ibSave.setEnabled(canInsert);
				
				ImageButton ibReset = (ImageButton) getView().findViewById(R.id.ibReset);
				ibReset.setEnabled(canInsert);
				
				// Starting a new record in disconnected mode disables Delete, since there is no
				// saved record to delete.
				if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode )
				{
					ImageButton ibDelete = (ImageButton) getView().findViewById(R.id.ibDelete);
					ibDelete.setEnabled(false);
				}
				// With unsaved edits a confirm dialog is shown; YES clears the flag and clicks New
				// again, which then takes the else branch.
				if (Utility.getSession().isRecordChanged) {
					showRecordChangeAlertDialog();
				}
				else {
					Utility.getSession().setisRecordChanged(false);
					// FLEX_EDIT is cleared only here, so a No in the dialog keeps Save on the update path.
					Flags.FLEX_EDIT = false;
					
					//unselect the list item if selected
					((FlexMainActivity)getActivity()).refreshFlexlist(null);
					// The form is cleared only when inserts are permitted; otherwise it keeps its
					// current contents.
					if (canInsert)
					((FlexDataController)mDataController).clearflex();
				}
				
			}
		});
		
		ImageButton ibDelete = (ImageButton)view.findViewById(R.id.ibDelete);
		// Delete starts disabled; GetFlexData re-enables it only for an edited record in
		// disconnected mode.
		ibDelete.setEnabled(Boolean.FALSE);
		ibDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.getSession().setisRecordChanged(false);
				isDeleteButtonPressed = true;
				// Putting the list fragment into delete mode makes its later refrshFlexList(flex)
				// call remove the selected row instead of rewriting it.
				FlexListFragment frgmnt = (FlexListFragment)Utility.currentActivity.getFragmentManager().findFragmentById(R.id.flexlistFragment);	
				frgmnt.isDeleteMode = true;
				((FlexDataController)mDataController).deleteFlex();
			}
		});
		ImageButton ibReset = (ImageButton)view.findViewById(R.id.ibReset);
		ibReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The pending-change flag is cleared before refershFlex reloads the record, so the
				// reload is not treated as unsaved edits.
				Utility.getSession().setisRecordChanged(false);
				((FlexDataController)mDataController).refershFlex();
			}
		});
		
		
		Button ibtestflexrules = (Button)view.findViewById(R.id.ibtestflexrules);
		ibtestflexrules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Unlike Save, Test validates the SQL whatever FLX_ACTIVE is, and it only reports
				// the outcome, never saving.
				if ( ((FlexDataController)mDataController).mRecordValue != null)
	            {
	                R5FLEXSQL flexsqlModel = ((FlexDataController)mDataController).mRecordValue;
	               
	                //validate SQL
	                String error = null;
	                HashMap<String, Object> vReturnValue;
	                
	               vReturnValue = FlexBusinessRulesService.ValidateFlexSQL(flexsqlModel.FLX_STMT,error);
	               Boolean isValied = (Boolean) vReturnValue.get("IS_VALID_FLEX_SQL");
	               String error1= (String) vReturnValue.get("ERROR_MESSAGE");
                        if (!isValied)
                        {
                        	
                        	ShowMsg(error1); 
	               
                        }                   
                        else
                        {
                        	ShowMsg("Flex SQL is valid"); 
                        }	
                        
	            }
			}
		});
	
	}
	
	
	/**
	 * Loads the record whose key (table, sequence, trigger) is held in the session's R5FLEXSQL; a
	 * null session record leaves the form unchanged.
	 */
	public void getFlex()
	{
		//get flex SQL from session
		
		R5FLEXSQL flexParams = Utility.getSession().getR5flexSql();
		
		if (flexParams != null)
		{
			//get data
			
		    ((FlexDataController)mDataController).getFlexModel(flexParams.FLX_TABLE, flexParams.FLX_SEQ, flexParams.FLX_TRIGGER);
		    		
		   
		}
	
	}
	
	/**
	 * Update and add are both gated by the insert permission and then by validateFields;
	 * Flags.FLEX_EDIT (set by a list tap, cleared by New or delete) chooses updateFlexModel or
	 * addFlexModel.
	 */
	protected void saveButtonPressed() {
		 
		StringBuilder errorMsg= null;
		 Boolean canUpdate;
		 canUpdate=mPermissionsController.canInsert(FunctionType.FLEXRULES, errorMsg);
		
		if (canUpdate)
			{ 
			if(((FlexDataController)mDataController).validateFields())
			{
			
				if (Flags.FLEX_EDIT) {
					
					((FlexDataController)mDataController).updateFlexModel();			
		    
			} else {
				
				((FlexDataController)mDataController).addFlexModel();
				
			}
			}
			
		}
		
	}
	
	/**
	 * Hands the controller's current record to the list, which rewrites the selected row, inserts
	 * a row at the top or, in delete mode, removes the row. Delete mode is reset afterwards so
	 * later saves update rows again.
	 */
	protected void refreshFlexList() {
		
		FlexListFragment frgmnt = (FlexListFragment)Utility.currentActivity.getFragmentManager().findFragmentById(R.id.flexlistFragment);	
		
		frgmnt.refrshFlexList((R5FLEXSQL) mDataController.getRecordData());
		
		frgmnt.isDeleteMode = false;
	}
	
	/**
	 * Called by the list fragment after a row tap; vals is ignored because the record key is read
	 * from the session in getFlex.
	 */
	@Override
    public void sendDataRVFrgmnt(String[] vals)
    {
        
    	getFlex();
    
   
    }
	/**
	 * Handler for a successful add: it clears the change flag, marks isSaved for GetFlexData's
	 * notice, bumps the list counter, inserts the row into the list, then reloads the saved record
	 * by its key and redraws the form.
	 */
	public void AddFlexSQL(NotificationData Data) {
		
		//perform refresh
		 Utility.getSession().setisRecordChanged(false);
		 
		R5FLEXSQL flexData = (R5FLEXSQL) Data.userInfo.get("FlexData");
		 isSaved = true;
		 // E.g. after a list load sets it to 1, one add makes it 2; DeleteFlex subtracts one
		 // again.
		 Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP + 1;
		 refreshFlexList();//update the flex list
		 
		 ((FlexDataController)mDataController).getFlexModel(flexData.FLX_TABLE, flexData.FLX_SEQ, flexData.FLX_TRIGGER);
		
		 ((FlexDataController)mDataController).refreshRecordView();
  
	}
	
	/**
	 * Same as AddFlexSQL but without the counter bump or the record view refresh; the list
	 * rewrites the selected row's comment and sequence.
	 */
	public void UpdateFlexSQL(NotificationData Data) {
		
		//perform refresh
	 Utility.getSession().setisRecordChanged(false);	
	R5FLEXSQL flexData = (R5FLEXSQL) Data.userInfo.get("FlexData");

		 isSaved = true;
		 
		 refreshFlexList();
		 ((FlexDataController)mDataController).getFlexModel(flexData.FLX_TABLE, flexData.FLX_SEQ, flexData.FLX_TRIGGER);
	
	}

	/**
	 * Runs after a record is fetched: it clears the change flag, locks Save and Reset without
	 * insert permission and sets Delete. It then shows the pending "saved" notice once if an add
	 * or update preceded this fetch.
	 */
	public void GetFlexData(NotificationData Data) {
    	
		 Utility.getSession().setisRecordChanged(false);
		 
		 StringBuilder errorMsg= null;
		 Boolean canUpdate;
		 canUpdate=mPermissionsController.canInsert(FunctionType.FLEXRULES, errorMsg);
			if (!canUpdate)
			{
				ImageButton ibSave = (ImageButton) getView().findViewById(R.id.ibSave);
				ibSave.setEnabled(false);
				
				ImageButton ibReset = (ImageButton) getView().findViewById(R.id.ibReset);
				ibReset.setEnabled(false);
			}
		// Delete is enabled only for an existing record (FLEX_EDIT) in disconnected mode; every
		// other case disables it.
		if ( Flags.FLEX_EDIT && Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode )
		{
			ImageButton ibDelete = (ImageButton) getView().findViewById(R.id.ibDelete);
			ibDelete.setEnabled(true);
		}else
		{
			ImageButton ibDelete = (ImageButton) getView().findViewById(R.id.ibDelete);
			ibDelete.setEnabled(false);	
		}
    	 if(isSaved) {
         	String[] vParams = new String[] { GenericUtility.getString("Flex")};
         	String msg= GenericUtility.parseMessage(GenericUtility.getString(":PARAM1 was saved successfully."), vParams);
  		    showNotification(msg); 
  		    isSaved = false;
         }      	
    		  	
	}
	
	/**
	 * Handler for a completed delete. refreshFlexList runs while the list is still in delete mode,
	 * so the row is removed and the list fragment reloads the record view via getFlex.
	 */
	public void DeleteFlex(NotificationData Data) {
		
		    //remove the deleted item from flex list	
		 refreshFlexList();
		 //hide progress
		 Utility.currentActivity.showHideProgress(false);
		 
		 Flags.FLEX_EDIT = false;
		 // Undoes the increment made for the row, e.g. 2 back to 1.
		 Variables.REC_POS_WO_EQUIP = Variables.REC_POS_WO_EQUIP - 1;
    	     String msg= GenericUtility.getString("Record was successfully deleted."); 
    		 showNotification(msg); 
    		 ImageButton ibDelete = (ImageButton) getView().findViewById(R.id.ibDelete);
    		 ibDelete.setEnabled(false);
    		 isDeleteButtonPressed = false;
    		 
    		 
    		 ImageButton ibNew = (ImageButton) getView().findViewById(R.id.ibNew);
    		 // Clicking New here resets the form: the change flag was cleared on the Delete click,
    		 // so New clears FLEX_EDIT, unselects the list and empties the form without a dialog.
    		 ibNew.performClick();
	}
	
	@Override
	public void ShowMsg(NotificationData Data) {
		
		// The notification variant also hides the progress indicator, since it ends a controller
		// request; the String variant below only shows the alert.
		Utility.currentActivity.showHideProgress(false);	
		String msg = (String) Data.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(msg);
	
	}
	
	public void ShowMsg(String msg) {
		
		
		Utility.currentActivity.showAlertBox(msg);
	
	}
	
	/* refresh the flex list; clears it when flex is null */
	private void refreshFlexList(R5FLEXSQL flex) {
		FlexListFragment frgmnt = (FlexListFragment)Utility.currentActivity.getFragmentManager().findFragmentById(R.id.flexlistFragment);
		if(flex==null){	
		frgmnt.refrshFlexList();
		}
		else{
		frgmnt.refrshFlexList(flex);
		}
	}
	
	/**
	 * Public so it can be re-applied; it needs an existing view because it looks up Save through
	 * getView().
	 */
	public void enforceSecurityInAddMode() {
		StringBuilder errMsg = null;
		
			 Boolean canInsert = mPermissionsController.canInsert(FunctionType.FLEXRULES, errMsg);
			 ImageButton ibSave = (ImageButton) getView().findViewById(R.id.ibSave);
			 ibSave.setEnabled(canInsert);
		}
	
	


	/**
	 * Confirms discarding edits: the flag is cleared first so the replayed New click takes its
	 * clearing branch instead of reopening this dialog.
	 */
	@Override
	public void onDialogYESClick() {
		
		
		Utility.getSession().setisRecordChanged(false);
		ImageButton ibNew = (ImageButton) getView().findViewById(R.id.ibNew);
		ibNew.performClick();
	
	}

	/**
	 * NO keeps the edits and leaves isRecordChanged set, so the next New click asks again.
	 */
	@Override
	public void onDialogNOClick() {
		
	}

	
}
