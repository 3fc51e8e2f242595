/*
 * Shows the activities of the session's work order as a panel list and launches the screens that
 * view or add them. onCreateView builds the panel, creates an ActivityDataController with this
 * fragment as observer, and asks for the activities. ShowActivities then turns the controller's
 * activityGridData into R5ACTIVITIES rows. addActivity opens ActivityEditFragment in add mode
 * after an insert permission check. Every returned result goes through onActivityResult, which
 * stores the code and intent and reloads the list, so that ShowActivities can open the record just
 * added once the reload finishes.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.ActivityViewActivity;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.ListViewCustomAdapter;
import com.branerix.android.eam.transit.controller.ActivityDataController;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.EAMBaseController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;

import java.util.ArrayList;

public class ActivityListPanelViewFragment extends BasePanelViewFragment {
  private ListView mActivitylistView;
  private EAMBaseController mDataController = null;
  /**
   * Result code and intent from the last onActivityResult; ShowActivities reads them after the
   * reload that call triggers.
   */
  private int mResultCode;
  private Intent mResultIntent;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View vReturnValue = getDefaultRootView(inflater, container, "Activities", "ActivityPanel",
                                                 Utility.getSession().getR5Events(), this);
    // The list widget is the ACT_LIST field built by the panel's screen renderer.
    mActivitylistView = (ListView) mScreenRenderer.getField("ACT_LIST");
    createEmptyListLabel(GenericUtility.getString("No Activities"));
    mDataController = new ActivityDataController();
    mDataController.observer = this;
    ((ActivityDataController) mDataController).getActivities();
    return vReturnValue;
  }

  public void ShowActivities(NotificationData Data) {
    final ArrayList<RecordData> vListData;
    // A missing grid or row list is shown as an empty panel, the same as zero rows.
    if (((ActivityDataController) mDataController).activityGridData != null &&
        ((ActivityDataController) mDataController).activityGridData.fieldValues != null) {
      vListData = getListData(((ActivityDataController) mDataController).activityGridData);
      mActivitylistView.setAdapter(new ListViewCustomAdapter(getActivity(), mObserver, vListData, "ActivityListItem"));
      // The list height is recomputed from its items every time new data is set.
      ScreenRenderListHelper.setListViewHeightBasedOnItems(mActivitylistView);
      mActivitylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (position >= 0) {
              // The cast holds because getListData fills the list only with R5ACTIVITIES, so
              // position 2 is grid row 2.
              R5ACTIVITIES vActivity = (R5ACTIVITIES) vListData.get(position);
              Intent intent = new Intent(getActivity(), ActivityViewActivity.class);
              intent.putExtra("SCREEN_NAME", FunctionType.WOACTIVITY);
              intent.putExtra("R5ACTIVITIES", vActivity);
              intent.putExtra("R5EVENTS", Utility.getSession().getR5Events());
              // The edit request returns through onActivityResult, which reloads this list.
              startActivityForResult(intent, Constants.ACTIVITY_REQUEST_EDIT);
            }
          }
        });
        if(vListData.size()<=0){
          ShowEmptyMsg(true);
        } else {
          ShowEmptyMsg(false);
        }
    } else {
      ShowEmptyMsg(true);
    }
    // After an add, the edit screen returned ACTIVITY_RESULT_ADD with the new record under
    // R5ACTIVITIES, so that record opens in the view screen once the list has reloaded.
    if (mResultCode == Constants.ACTIVITY_RESULT_ADD) {
      R5ACTIVITIES vActivity = (R5ACTIVITIES) mResultIntent.getSerializableExtra("R5ACTIVITIES");
      Intent intent = new Intent(getActivity(), ActivityViewActivity.class);
      intent.putExtra("SCREEN_NAME", FunctionType.WOACTIVITY);
      intent.putExtra("R5ACTIVITIES", vActivity);
      intent.putExtra("R5EVENTS", Utility.getSession().getR5Events());
      startActivityForResult(intent, Constants.ACTIVITY_REQUEST_EDIT);
    }
  }
  
  /**
   * List and empty label are shown exclusively: true hides the list and shows the label, and false
   * does the reverse.
   */
  private void ShowEmptyMsg( boolean pShowMsgBool){
    if(pShowMsgBool){
      mActivitylistView.setVisibility(View.GONE);
      emptyListLabel.setVisibility(View.VISIBLE);
    }else{
      mActivitylistView.setVisibility(View.VISIBLE);
      emptyListLabel.setVisibility(View.GONE);
    }
  }

  /**
   * Copies five columns of each grid row into a new R5ACTIVITIES and keeps row order, so a grid of
   * three rows gives three records at positions 0 to 2. Other fields keep their defaults.
   */
  private ArrayList<RecordData> getListData(GridData pGridData) {
    ArrayList<RecordData> vListData = new ArrayList<RecordData>(pGridData.fieldValues.size());
    for (int i = 0; i < pGridData.fieldValues.size(); i++) {
      R5ACTIVITIES vActivity = new R5ACTIVITIES();
      vActivity.ACT_ACT = pGridData.getFieldAsString("ACT_ACT", i);
      vActivity.ACT_TASK_DESC = pGridData.getFieldAsString("ACT_TASK_DESC", i);
      vActivity.ACT_TRADE = pGridData.getFieldAsString("ACT_TRADE", i);
      vActivity.ACT_START = pGridData.getFieldAsDate("ACT_START", i);
      vActivity.ACT_MATLIST = pGridData.getFieldAsString("ACT_MATLIST", i);
      vListData.add(vActivity);
    }
    return vListData;
  } 
  
  public void addActivity() {
    StringBuilder vErrorMessage = new StringBuilder();
    R5EVENTS vWorkOrder = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
    R5ACTIVITIES vActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
    PermissionsController vPermissionController = new ActivityPermissionController(vWorkOrder, vActivity);
    // vErrorMessage collects the reason for a refusal, which the alert below shows.
    Boolean vCanInsert = vPermissionController.canInsert(FunctionType.WOACTIVITY, vErrorMessage);
    if (vCanInsert == false) {
      DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(),
                                    GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
    } else {
      // The dialog host loads ActivityEditFragment by tag. IS_ADD_MODE true makes that fragment
      // request a default record and call addActivity on save.
      Intent vIntent = new Intent(getActivity(), EAMBaseDialogActivity.class);
      vIntent.putExtra("R5EVENTS", vWorkOrder);
      vIntent.putExtra("R5ACTIVITIES", vActivity);
      vIntent.putExtra("IS_ADD_MODE", Boolean.TRUE);
      vIntent.putExtra("FRAGMENT_TAG", "ActivityEditFragment");
      startActivityForResult(vIntent, Constants.ACTIVITY_REQUEST_ADD);
    }
  }

  @Override
  public void refreshPanel() {
    ((ActivityDataController)mDataController).getActivities();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The shared current-activity reference is pointed back at this host before reloading.
    Utility.currentActivity = (EAMBaseActivity) getActivity();
    // Every result code, including a cancel, triggers a reload; the returned intent is read only
    // when the code is ACTIVITY_RESULT_ADD.
    mResultCode = resultCode;
    mResultIntent = data;
    refreshPanel();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The list height is recomputed for the new configuration.
    ScreenRenderListHelper.setListViewHeightBasedOnItems(mActivitylistView);
  }
}
