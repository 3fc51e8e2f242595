/*
 * Lists the comments attached to the work order, activity or equipment record named by the
 * activity intent's SCREEN_NAME. onCreateView builds the root from the "CommentsListPanel"
 * definition and takes the list and Add button from mScreenRenderer. It then builds an R5ADDETAILS
 * key through getR5ADDETAILS and asks CommentsDataController to load comments. ShowList binds the
 * returned rows, and a tap opens EAMBaseDialogActivity with CommentsEditFragment in edit mode;
 * addComments checks permission and opens the same screen in add mode. The protected flags are
 * read inside onCreateView, so they must be set before it runs.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderListHelper;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.adapter.CommentListViewAdapter;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.CommentsDataController;
import com.branerix.android.eam.transit.controller.EquipmentPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;

import java.util.ArrayList;

public class CommentsPanelFragment extends BasePanelViewFragment {

	/**
	 * Text for the label that replaces the list when there are no comments.
	 */
	protected final String mListViewNoRecords = "No Comments";
	protected R5EVENTS mR5EVENTS=null;
	protected R5ACTIVITIES mR5ACTIVITIES=null;
	protected R5ADDETAILS mR5ADDETAILS=null;
	protected String mPageTitle = "Comments";	
	/**
	 * Besides hiding Add, this is passed as HIDE_SAVE_BUTTON when a comment is opened, which makes
	 * the edit screen read-only.
	 */
	protected Boolean mHideAddCommentButton = false;	
	protected Boolean mShowCloseButton = false;
	protected CommentsDataController mDataController=null;
	private R5OBJECTS mR5OBJECTS=null;
	private String mScreenName=null;
	private Button mBtnAdd=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The list and Add button are fetched by name from mScreenRenderer, so they exist only
		// after this call.
		View vReturnValue = getDefaultRootView(inflater, container, mPageTitle, "CommentsListPanel", new RecordData(), this);
		
		mListView = (ListView)mScreenRenderer.getField("COMMENTS_LIST");		
		mBtnAdd = (Button)mScreenRenderer.getField("ADDBUTTON");	
		
		mBtnAdd.setVisibility(mHideAddCommentButton?View.GONE:View.VISIBLE);
		
        ImageButton closePanelButton = (ImageButton)vReturnValue.findViewById(R.id.ibClose);
        showCloseButton(closePanelButton);
		
		createEmptyListLabel(mListViewNoRecords);
		
		// getR5ADDETAILS also fills mScreenName and the record fields that ShowList and
		// addComments rely on, so it has to run before either of them.
		mDataController = new CommentsDataController(getR5ADDETAILS());
		mDataController.observer = this;
		mDataController.getComments();
		
		return vReturnValue;
	}
	
	/**
	 * show close button if specified in this class.
	 * @param closePanelButton
	 */
	private void showCloseButton(ImageButton closePanelButton) {
		if (mShowCloseButton) {
			closePanelButton.setVisibility(View.VISIBLE);
			closePanelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		} else {
			closePanelButton.setVisibility(View.GONE);			
		}
	}

	/**
	 * Builds the lookup key from intent extras. An unmatched screen name leaves entity "EVNT" with
	 * a null code. A work order uses EVT_CODE as the code. An activity joins EVT_CODE and ACT_ACT
	 * with "#", so "1001" and "10" give "1001#10". Equipment joins OBJ_CODE and OBJ_ORG the same
	 * way under entity "OBJ", or "LOC" when OBJ_OBRTYPE is "L".
	 */
	protected R5ADDETAILS getR5ADDETAILS()
	{
		mR5ADDETAILS = new R5ADDETAILS();
		mScreenName = getActivity().getIntent().getStringExtra("SCREEN_NAME");

		String vREntity = "EVNT";
		String vCode = null;
		String vEntity = null;
		
		if(FunctionType.WORKORDER.equalsIgnoreCase(mScreenName))
		{
			vREntity = "EVNT";
            mR5EVENTS = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
			vCode = mR5EVENTS.EVT_CODE;
		}
		else if(FunctionType.WOACTIVITY.equalsIgnoreCase(mScreenName))
		{
			vREntity = "EVNT";
            mR5EVENTS = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
            mR5ACTIVITIES = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
			vCode = new StringBuilder(mR5EVENTS.EVT_CODE).append("#").append(mR5ACTIVITIES.ACT_ACT).toString();
		}
		else if(FunctionType.EQUIPMENT.equalsIgnoreCase(mScreenName))
		{
			vREntity = "OBJ";
            mR5OBJECTS = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
			
			if (GenericUtility.isStringEqual("L",
					mR5OBJECTS.OBJ_OBRTYPE)) {
				vREntity = "LOC"; // Locations use their own entity
			}
			vCode = new StringBuilder(mR5OBJECTS.OBJ_CODE).append("#").append(mR5OBJECTS.OBJ_ORG).toString();
		}
		
		// ADD_ENTITY takes the value from GenericUtility.getEntity, falling back to the raw
		// vREntity when that value is blank.
		vEntity = GenericUtility.getEntity(vREntity);
		this.mR5ADDETAILS.ADD_RENTITY = vREntity;
		this.mR5ADDETAILS.ADD_CODE = vCode;
		this.mR5ADDETAILS.ADD_TYPE = "*";
		this.mR5ADDETAILS.ADD_RTYPE = "*";
		this.mR5ADDETAILS.ADD_ENTITY = GenericUtility.isStringBlank(vEntity)?vREntity:vEntity;
		
		return this.mR5ADDETAILS;
	}
	
	public void ShowList(NotificationData pData) {
		
		@SuppressWarnings("unchecked")
		final ArrayList<Object> vListData = (ArrayList<Object>)pData.userInfo.get("data");
		
		mListView.setAdapter(new CommentListViewAdapter(getActivity(), vListData));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				if(position >= 0)
				{	
					R5ADDETAILS vR5ADDETAILS = (R5ADDETAILS)vListData.get(position);											

					Intent intent = new Intent(getActivity(), EAMBaseDialogActivity.class);
					// All three record extras are always sent; those this screen never loaded are
					// null.
					intent.putExtra("R5EVENTS", mR5EVENTS);
					intent.putExtra("R5ACTIVITIES", mR5ACTIVITIES);
					intent.putExtra("R5OBJECTS", mR5OBJECTS);
					intent.putExtra("R5ADDETAILS", vR5ADDETAILS);
					intent.putExtra("SCREEN_NAME", mScreenName);
					intent.putExtra("IS_ADD_MODE", false);
					intent.putExtra("HIDE_SAVE_BUTTON", mHideAddCommentButton);
					// FRAGMENT_TAG tells EAMBaseDialogActivity which fragment to show; the same
					// tag is used for adding.
					intent.putExtra("FRAGMENT_TAG","CommentsEditFragment");
					startActivity(intent);
				}
        	}
		});
		
		// On the activity screen the Add button is shown only while there are no comments.
		if (GenericUtility.isStringEqual(FunctionType.WOACTIVITY, mScreenName) && !mHideAddCommentButton) {
			// Traced: two comments keep Add hidden, while an empty or null list shows it.
			Boolean hideAddButton = true;
			if (vListData != null && vListData.size() > 0) {
				hideAddButton = true;
			} else {
				hideAddButton = false;
			}
			mBtnAdd.setVisibility(hideAddButton ? View.GONE : View.VISIBLE);
		}

		// show empty list label if it needs to.
		showMessageIfEmptyList(vListData);
		
		// Resized only after the list or empty label has been chosen.
		ScreenRenderListHelper.setListViewHeightBasedOnItems(mListView);
	}

	/**
	 * show no list label if list is empty
	 * @param vListData
	 */
	private void showMessageIfEmptyList(final ArrayList<Object> vListData) {
		
		// An empty list swaps the list for emptyListLabel, and a non-empty one swaps back, so
		// repeated refreshes stay consistent.
		boolean vIsEmptyList=(vListData.size()==0);
		mListView.setVisibility(vIsEmptyList?View.GONE:View.VISIBLE);
		emptyListLabel.setVisibility(vIsEmptyList?View.VISIBLE:View.GONE);
		
	}
	
	public void addComments() {
        // Rebuilds the key, which also reloads mScreenName and the records from the intent before
        // the permission check.
        mR5ADDETAILS = getR5ADDETAILS();

		StringBuilder vErrorMessage = new StringBuilder();
		Boolean vCanInsert = true;
		Intent vIntent = new Intent(this.getActivity(), EAMBaseDialogActivity.class);
		vIntent.putExtra("IS_ADD_MODE", true);
		vIntent.putExtra("R5ADDETAILS", mR5ADDETAILS);
		vIntent.putExtra("FRAGMENT_TAG","CommentsEditFragment");
		
		PermissionsController vPermissionController;
		if(FunctionType.WORKORDER.equalsIgnoreCase(mScreenName))
		{
			vPermissionController = new WorkOrderPermissionController(mR5EVENTS);
			vCanInsert = vPermissionController.canInsert(FunctionType.WOCOMMENT, vErrorMessage);
			vIntent.putExtra("R5EVENTS", mR5EVENTS);
		}
		else if(FunctionType.WOACTIVITY.equalsIgnoreCase(mScreenName))
		{
			// The activity screen checks canUpdate on FunctionType.WOACTIVITY rather than
			// canInsert; the other screens check canInsert on their comment type.
			vPermissionController = new ActivityPermissionController(mR5EVENTS, mR5ACTIVITIES);
			vCanInsert = vPermissionController.canUpdate(FunctionType.WOACTIVITY, vErrorMessage);
			vIntent.putExtra("R5EVENTS", mR5EVENTS);
			vIntent.putExtra("R5ACTIVITIES", mR5ACTIVITIES);
		}
		else if(FunctionType.EQUIPMENT.equalsIgnoreCase(mScreenName))
		{
			vPermissionController = new EquipmentPermissionController(mR5OBJECTS);
			vCanInsert = vPermissionController.canInsert(FunctionType.EQUIPCOMMENT, vErrorMessage);
			vIntent.putExtra("R5OBJECTS", mR5OBJECTS);
		}

		// A denial shows the collected message in an OK dialog and opens nothing. An unmatched
		// screen name passes with no record extras attached.
		if (!vCanInsert) {
			DialogUtility.showAlertDialog(getView(), vErrorMessage.toString(),
					GenericUtility.getString("OK"),
					GenericUtility.getString("EAM Mobile"));
		} else {
			startActivity(vIntent);
		}

	}
	
	/**
	 * Reloads the comments; on the activity screen the Add button stays hidden
	 * until the reloaded list shows it is empty.
	 */	
	@Override
	public void refreshPanel () {
		
		if (GenericUtility.isStringEqual(FunctionType.WOACTIVITY, mScreenName) && !mHideAddCommentButton) {
			// Hiding Add before the reload keeps it from showing while the new list is fetched;
			// ShowList decides its final state.
			mBtnAdd.setVisibility(View.GONE);		
		}

		// The same load request onCreateView makes, reusing the key built then.
		mDataController.getComments();
		
	}

}
