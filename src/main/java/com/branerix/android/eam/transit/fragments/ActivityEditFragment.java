/*
 * Drives the screen that adds or edits a single work-order activity. onCreateView inflates the
 * form and wires its buttons. onViewCreated then creates an ActivityDataController with this
 * fragment as observer, renders the configured fields, and asks for a default record (IS_ADD_MODE
 * true or absent) or for the record passed in the intent. The capitalised methods that take
 * NotificationData, mostly named after those controller calls, take over from there: they copy the
 * controller's mRecordValue back, hide the progress indicator, apply insert or update permissions,
 * and finish the host with a result for the caller. mRecordValue is handed back to the controller
 * before each save.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.controller.ActivityDataController;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

public class ActivityEditFragment extends EAMBaseFragment{
  /**
   * Simple class name of the list panel, used as the key passed to panelToRefresh after a delete.
   */
  public static final String ACTIVITY_LIST_FRAGMENT = ActivityListPanelViewFragment.class.getSimpleName();
  private Boolean mIsAddMode = false;
  private R5EVENTS mR5EVENTS;
  private R5ACTIVITIES mR5ACTIVITIES;
  /**
   * Record being edited. It is filled from the controller's mRecordValue once a load finishes and
   * written back to the controller before add or update.
   */
  private R5ACTIVITIES mRecordValue=null;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View vView = inflater.inflate(R.layout.woedit, container, false);
    // The event and activity from the intent feed only the permission checks; the edited record
    // itself travels through mRecordValue.
    mR5EVENTS = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
    mR5ACTIVITIES = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
    setControlEvents(vView);
    setText(vView);
    return vView;
  }

  private void setControlEvents(View pView) {
    // Delete is wired only in disconnected mode; whether the button is shown is decided later in
    // enforceSecurityInUpdateMode.
    if(Flags.CONNECTIONMODE==ConnectionMode.DisconnectedMode){
        // Button delete listener event
        ImageButton vImageButtonDelete = (ImageButton) pView.findViewById(R.id.ibDelete);
        vImageButtonDelete.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          ((ActivityDataController)mDataController).deleteActivity();
          }
        });
    }
    // Button close listener event
    ImageButton vImageButtonClose = (ImageButton) pView.findViewById(R.id.ibClose);
      // Making close button visible
      vImageButtonClose.setVisibility(View.VISIBLE);
    vImageButtonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    // Button save listener event
    Button vImageButtonSave = (Button) pView.findViewById(R.id.ibSave);
    vImageButtonSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	
    	// Invalid fields stop the save before any controller call, leaving the record and add mode
    	// untouched.
    	if(!mDataController.validateFields()){
    		return;
    	}
        // Add mode is re-read from the intent on every click and defaults to true when the extra
        // is missing.
        mIsAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE",true);
        if(mIsAddMode) {
           ((ActivityDataController)mDataController).mRecordValue = mRecordValue;
           ((ActivityDataController)mDataController).addActivity();
          mIsAddMode = false;
        } else {
          ((ActivityDataController)mDataController).mRecordValue = mRecordValue;
          ((ActivityDataController)mDataController).updateActivity();
        }
      }
    });
  }

  private void setText(View pView) {
    GenericUtility.setLableText(pView, R.id.tvPageTitle, "Activity");
  }
 
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
      // A new controller is created on each view creation, with this fragment as its observer,
      // before the configuration and record loads below use it.
      mDataController=new ActivityDataController();
      mDataController.observer = this;
      try {
        mDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeActivity);
    } catch (Exception e) {
        Logger.printStackTrace(e);
    }
      // Rendering runs even if loading the configuration threw, using whatever getScreenConfig
      // then returns.
      renderRecordView(mDataController.getScreenConfig(), R.id.llWORecordView);
      try{
        // Progress stays shown until one of the handler methods below hides it.
        Utility.currentActivity.showHideProgress(true);
        mIsAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE",true);
        if(mIsAddMode) {
           ((ActivityDataController)mDataController).getDefaultActivity();
        } else {
          mRecordValue = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
          ((ActivityDataController)mDataController).mRecordValue = mRecordValue;
           ((ActivityDataController)mDataController).getActivity();
        }
    }catch(Exception e){
        Logger.printStackTrace(e);
    }
      // Clearing the changed flag after the load request keeps the initial fill from being
      // recorded as a change.
      Utility.getSession().setisRecordChanged(false);
  }

  public void GetDefaultActivity(NotificationData Data){
      Utility.currentActivity.showHideProgress(false);
      Utility.getSession().setisRecordChanged(false);
      mRecordValue = ((ActivityDataController)mDataController).mRecordValue;
      enforceSecurityInAddMode();
}
  public void GetActivity(NotificationData Data){
      Utility.currentActivity.showHideProgress(false);
      mRecordValue = ((ActivityDataController)mDataController).mRecordValue;
      // The view may be gone by the time the load completes; the record is still kept, but no
      // widget is touched.
      if (getView() == null) {
        return;
      }
      enforceSecurityInUpdateMode();
    Button vImageButtonSave = (Button) getView().findViewById(R.id.ibSave);
    // This runs after the permission check so it can override it: an editable record whose
    // additionalFields mark isSplitChild true still ends with Save disabled.
    if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode && mRecordValue != null && vImageButtonSave != null) {
      Boolean vIsSplitChild = (Boolean) mRecordValue.additionalFields.get("isSplitChild");
      if (vIsSplitChild!=null && vIsSplitChild)
        vImageButtonSave.setEnabled(false);
      else
        vImageButtonSave.setEnabled(true);
    }
    mDataController.refreshRecordView();
  }
  
  public void AddActivity(NotificationData Data)
  {
      Utility.currentActivity.showHideProgress(false);
     Intent intent = new Intent();
     // The saved record and the session's work order go back to the caller, and the list panel
     // reads R5ACTIVITIES from this result intent.
     intent.putExtra("R5ACTIVITIES", mRecordValue);     
     intent.putExtra("R5EVENTS", Utility.getSession().getR5Events());
  Utility.getSession().setR5Activities(mRecordValue);
  getActivity().setResult(Constants.ACTIVITY_RESULT_ADD,intent);
  getActivity().finish();
  }
  
  public void SyncActivity(NotificationData Data)
  {
      Utility.currentActivity.showHideProgress(false);
      Utility.getSession().setisRecordChanged(false);
      getActivity().finish();
      // The activity panel is refreshed with the controller's record data after the host is
      // finished.
      panelToRefresh(ActivityPanelViewFragment.class.getSimpleName(), mDataController.getRecordData());
}
  
  
  public void DeleteActivitySuccessful(NotificationData Data)
  {
      Utility.currentActivity.showHideProgress(false);
      Utility.getSession().setisRecordChanged(false);
      getView().findViewById(R.id.ibDelete).setVisibility(View.GONE);
      // ACTIVITY_RESULT_DELETE reaches the list panel's onActivityResult, which reloads the list.
      getActivity().setResult(Constants.ACTIVITY_RESULT_DELETE);
      getActivity().finish();
      panelToRefresh(ACTIVITY_LIST_FRAGMENT);

  }
  
  public void Failure(NotificationData Data){
      Utility.currentActivity.showHideProgress(false);
     // The fault text is read from userInfo under the key fault and shown as an alert.
     String faultMessage = (String)Data.userInfo.get("fault");
     Utility.currentActivity.showAlertBox(faultMessage);
     // resetRecord is called only while mIsAddMode is still set when the failure arrives.
     if(mIsAddMode){
          
          ((ActivityDataController)mDataController).resetRecord();
     }
}
  
  private void enforceSecurityInUpdateMode() {
    // Permissions are judged on the event and activity from the intent, not on the loaded
    // mRecordValue.
    PermissionsController vPermissionController = new ActivityPermissionController(mR5EVENTS, mR5ACTIVITIES);
    Boolean vIsEditable = vPermissionController.canUpdate(FunctionType.WOACTIVITY, null);
    // In disconnected mode, a record whose DMLType equals A gets a visible, enabled delete button.
    if(Flags.CONNECTIONMODE==ConnectionMode.DisconnectedMode && GenericUtility.isStringEqual(mRecordValue.DMLType,"A")){
            ImageButton ibDelete = (ImageButton) getView().findViewById(R.id.ibDelete);
            ibDelete.setVisibility(View.VISIBLE);
            ibDelete.setEnabled(true);
    }
    Button ibSave = (Button)getView().findViewById(R.id.ibSave);
    // Fields and Save follow the update permission together: both are enabled when it is true and
    // both are disabled when it is false.
    if (vIsEditable == false) {
      ((ActivityDataController)mDataController).enableFields(vIsEditable);
      ibSave.setEnabled(false);
    } else {
      ((ActivityDataController)mDataController).enableFields(true);
      ibSave.setEnabled(true);
    }
  }

  private void enforceSecurityInAddMode() {
    PermissionsController vPermissionController = new ActivityPermissionController(mR5EVENTS, mR5ACTIVITIES);
    Boolean vCanInsert = vPermissionController.canInsert(FunctionType.WOACTIVITY, null);
    // The fields follow the insert permission in the same way update mode follows canUpdate.
    if (vCanInsert == false) {
      ((ActivityDataController)mDataController).enableFields(vCanInsert);
    } else {
      ((ActivityDataController)mDataController).enableFields(true);
    }
    // Unlike the field toggling, the Save button is set only while a view exists.
    if (getView() != null) {
      Button ibSave = (Button) getView().findViewById(R.id.ibSave);
      ibSave.setEnabled(vCanInsert);
    }
  }
}
