/*
 * Builds the edit screen for one work-order equipment entry, opened from intent extras in either
 * add mode or view mode. onViewCreated creates a WOEquipmentDataController, registers this
 * fragment as its observer, renders the record view from the controller's screen config, and asks
 * the controller for either default values or the passed R5EVENTSMEC. Replies arrive as
 * NotificationData in the public methods named after those requests, and each reply hides the
 * progress indicator shown before the request. After an add or a delete, the activity finishes and
 * the equipment panel is asked to refresh.
 */
package com.branerix.android.eam.transit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5EVENTSMEC;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WOEquipmentDataController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;

/**
 * 
 * WorkOrderEquipment Edit Screen View
 *
 */
public class WOEquipmentEditFragment extends EAMBaseFragment{
	
	/**Fragment Tag*/
	private static final String WOEQUIP_PANEL_FRAGMENT = WOEquipmentPanelFragment.class.getSimpleName();
	
	/** Flag which hold whether the screen is in add Mode or not*/
	private Boolean mIsAddMode = false;
	
	/**Work Order View*/
	private R5EVENTS mWorkOrder;
	
	
	/**
	 * Work Order equipment edit screen view creation
	 * @param inflater - Activities to be instantiated from layout XML
	 * @param container - Container view for the screen
	 * @param savedInstanceState - State information of an activity
	 * @return fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View vView = inflater.inflate(R.layout.woedit, container, false);
		// EnforceSecurityInAddMode later checks insert permission against this work order.
		this.mWorkOrder=(R5EVENTS)this.getActivity().getIntent().getSerializableExtra("R5EVENTS");
		setControlEvents(vView);
		setText(vView);
		return vView;
	}
	
	/**
	 * Attaches listeners to the controls
	 * @param pView - View Instance
	 */
	private void setControlEvents(View pView){
		
		// The delete listener is attached only in disconnected mode. The button itself is made
		// visible by GetEquipment.
		if(Flags.CONNECTIONMODE==ConnectionMode.DisconnectedMode){
			ImageButton vDeleteButton=(ImageButton)pView.findViewById(R.id.ibDelete);
			vDeleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utility.getSession().setisRecordChanged(false);
					((WOEquipmentDataController)mDataController).deleteEquipment();
				}
			});
		}
		
		ImageButton vCloseButton=(ImageButton)pView.findViewById(R.id.ibClose);
		vCloseButton.setVisibility(View.VISIBLE);
		vCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		Button vSaveButton= (Button)pView.findViewById(R.id.ibSave);
		vSaveButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if (mDataController.validateFields())
				{
					// The mode is re-read on every click. When IS_ADD_MODE is false, a valid save
					// does nothing in this handler.
					mIsAddMode=getActivity().getIntent().getBooleanExtra("IS_ADD_MODE", true);
					if(mIsAddMode)
					{
						((WOEquipmentDataController)mDataController).addEquipment();
						mIsAddMode=false;
					}
				}
			}
		});
	}
	
	private void setText(View pView) {
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "WO Equipment");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The controller is created here, not in onCreateView, so the click handlers that use
		// mDataController depend on this method having run first.
		mDataController=new WOEquipmentDataController();
		mDataController.observer=WOEquipmentEditFragment.this;
		
		try {
			// If loading the config fails, the error is only logged, and rendering goes on with
			// whatever config the controller holds.
			mDataController.loadScreenConfig(null);
		} catch (Exception e2) {
			Logger.printStackTrace(e2);
		}
		renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
			
		try {
			// The progress indicator is hidden again by whichever callback answers the request.
			Utility.currentActivity.showHideProgress(true);
			// The default here is false, so a missing extra loads an existing record rather than
			// defaults.
			mIsAddMode=getActivity().getIntent().getBooleanExtra("IS_ADD_MODE", false);
			((WOEquipmentDataController)mDataController).mIsAddMode=mIsAddMode;
			if (mIsAddMode)
				((WOEquipmentDataController)mDataController).getEquipmentForWorkOrderDefault();
			else{
				R5EVENTSMEC eventsMEC=(R5EVENTSMEC) getActivity().getIntent().getSerializableExtra("R5EVENTSMEC");
				((WOEquipmentDataController)mDataController).getEquipment(eventsMEC);		
			}	
		} catch (Exception e) {
			Logger.printStackTrace(e);	
		}
		
		// The flag is reset after the load starts so that filling the form is not counted as an
		// edit.
		Utility.getSession().setisRecordChanged(false);
	}
	
	@SuppressWarnings("static-access")
	public void GetEquipment(NotificationData data)
	{	
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
	   
		// With no data, the screen falls back to loading add-mode defaults.
		if (data==null)
			((WOEquipmentDataController)mDataController).getEquipmentForWorkOrderDefault();
		else{
			// An existing record is shown read-only, with Save and the fields disabled. Element 11
			// of the record's string array must equal "A" before delete is offered.
			String[] currentRecord = (String[])data.userInfo.get("R5EVENTSMEC");
			if (getView()!=null){
				Button vSaveButton= (Button)getView().findViewById(R.id.ibSave);
				vSaveButton.setEnabled(false);
			}
			((WOEquipmentDataController)mDataController).enableFields(false);
			if (getView()!=null && Flags.CONNECTIONMODE==ConnectionMode.DisconnectedMode && (GenericUtility.isStringEqual(
					currentRecord[11], "A"))){
				
				ImageButton vDeleteButton=(ImageButton)getView().findViewById(R.id.ibDelete);
				vDeleteButton.setVisibility(View.VISIBLE);
				vDeleteButton.setEnabled(true);
			}
		}
	}
	
	@SuppressWarnings("static-access")
	public void getEquipmentForWorkOrderDefault(NotificationData data){
		Utility.currentActivity.showHideProgress(false);
		// After the defaults load, insert permission decides whether the fields and Save are
		// usable.
		EnforceSecurityInAddMode();
	}
	
	@SuppressWarnings("static-access")
	public void AddEquipment(NotificationData data){
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		((WOEquipmentDataController)mDataController).resetRecord();
		mDataController.refreshRecordView();
		getActivity().finish();
		panelToRefresh(WOEQUIP_PANEL_FRAGMENT);
	}
	
	@SuppressWarnings("static-access")
	public void DeleteEquipmentSuccessful(NotificationData data){
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		// The view may already be gone when the reply arrives, so the button is hidden only if it
		// still exists.
		if(getView()!=null)
		((ImageButton)getView().findViewById(R.id.ibDelete)).setVisibility(View.GONE);
		getActivity().finish();
		panelToRefresh(WOEQUIP_PANEL_FRAGMENT);
	}
	
	public void EnforceSecurityInAddMode(){
		StringBuilder vErrorMessage = new StringBuilder();
		// The permission check runs against the work order read from the intent in onCreateView.
		PermissionsController vPermissionController = new WorkOrderPermissionController(mWorkOrder);
		Boolean vCanInsert = vPermissionController.canInsert(FunctionType.WOEQUIPMENT, vErrorMessage);
	 	if (!vCanInsert) {
	 		((WOEquipmentDataController)mDataController).enableFields(false);
	 	} else {
	 		((WOEquipmentDataController)mDataController).enableFields(true);
		}
		// Save stays in step with the fields: it is enabled only when insert is allowed.
		if (getView()!=null){
			Button vSaveButton= (Button)getView().findViewById(R.id.ibSave);
			vSaveButton.setEnabled(vCanInsert);
		}
	}
}
