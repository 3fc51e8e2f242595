package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5OPERATORACTCHECKLISTS;
import com.branerix.android.eam.common.utils.ConnectionCheck;
import com.branerix.android.eam.common.utils.ConnectionHandler;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.controller.OperatorCheckListDataController;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment  implements RecordViewInputHandler, ESignatureDialogFragment.OkPressedHandler, ConnectionHandler
	{
		private static final String TXT_TAG_TITLE_DESC = "title_desc";
		private static final String TXT_TAG_TITLE_SEQ = "title_seq";
		private EditText mEquipCode, mOrgCode, mTaskPlanCode;
		private Button mCancelCheckListButton;
		private Button mCompleteCheckListButton,mCreateFollowupWOButton;
		private R5OPERATORACTCHECKLISTS mRecordValue = null;
		private Boolean mIsCreateFollowupWO = false;
		private LinearLayout mItemView = null;
		private Integer mRowType = -1;
		private Integer mRecordPosition = -1;
		private EAMBaseActivity mChkLists;
		private Integer mNotesPosition = -1;
		private R5OPERATORACTCHECKLISTS mCurrentRecord = null;
		private List<R5OPERATORACTCHECKLISTS> mUpdatedRecords = null;
		private Boolean mIsValueChanged = false;
		private HashMap<String, Object> mUIViews = null;
		private View mNoRecordsView = null;
		private Boolean mIsOpened = false;
		private HashMap<Integer, Object> mRowViews;
		private int mESignatureType = 0;
		private ArrayList<HashMap<String, Object>> mViewObjects;
		private Integer mSelectedIndex = -1;
		private List<R5OPERATORACTCHECKLISTS> mVal;
		
		@Override
		public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
		{
			super.onCreateView(pInflater, pContainer, pSavedInstanceState);

			View vView = null;

			vView = pInflater.inflate(Flags.ISPHONEAPP ? R.layout.operatorchecklist_phone : R.layout.operatorchecklist, pContainer, false);

			setupControl(vView);

			ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					setLayoutHeight();
				}
			};

			// The listener is never removed, so the empty-state sizing is reapplied on every
			// layout pass of this view.
			vView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			return vView;

		}

		private void setLayoutHeight()
		{
			Display vDisplay = getActivity().getWindowManager().getDefaultDisplay();
			Point vSize = new Point();
			vDisplay.getSize(vSize);
			mNoRecordsView = getActivity().findViewById(R.id.rlNoRecords);
			// The empty-state panel takes half the screen height and its label sits one fifth
			// down. On a 1920-pixel screen that is 960 and 384 pixels.
			mNoRecordsView.getLayoutParams().height = (int) (vSize.y * 0.5);
			TextView tvNoRecords = (TextView) getActivity().findViewById(R.id.tvNoRecords);
			((RelativeLayout.LayoutParams) tvNoRecords.getLayoutParams()).topMargin = (int) (vSize.y * 0.2);
		}
		
		@Override
		public void onViewCreated(View pView, Bundle pSavedInstanceState)
		{
			super.onViewCreated(pView, pSavedInstanceState);
			
			// The fragment starts in the empty state; the item list is shown only after data
			// arrives from the controller.
			LinearLayout vSummaryLayout = (LinearLayout) getView().findViewById(R.id.enhancedchecklistviewsummary);
			mItemView = (LinearLayout) getView().findViewById(R.id.itemLayout);
			mNoRecordsView = vSummaryLayout.findViewById(R.id.rlNoRecords);
			mItemView.setVisibility(View.GONE);
			mNoRecordsView.setVisibility(View.VISIBLE);
			mDataController = new OperatorCheckListDataController();
			// The controller reports results back to this fragment through its observer field, so
			// it must be set before any request is made.
			mDataController.observer = this;
			mChkLists = (EAMBaseActivity) getActivity();
			
			//Set the label texts of the screen.
			setupTexts(pView);
			
			//Load the default operator checklists
			Utility.currentActivity.showHideProgress(true);
			((OperatorCheckListDataController)mDataController).getOperatorCheckListsDefault();
		}

		/**
		 * Clears the per-record state and the data controller's fault list, then reallocates empty
		 * collections. mRowViews is not cleared, so row views cached by position survive a reload.
		 */
		private void resetValues()
		{
			mESignatureType = 0;
			mRecordValue = null;
			mCurrentRecord = null;
			mUIViews = null;
			mUpdatedRecords = null;
			mViewObjects = null;
			mVal = null;
			mSelectedIndex = -1;
			
			mItemView.removeAllViews();
			
			((OperatorCheckListDataController)mDataController).mFaultRecords.clear();
			initValues();
		}
		
		/***
		 * General method to reload view after changing the record
		 */
		private void reloadView()
		{
			// State must be reset before fetching, otherwise items from the previous record would
			// mix with the newly loaded ones.
			resetValues();
			
			try
			{
				Utility.currentActivity.showHideProgress(true);
				((OperatorCheckListDataController)mDataController).getCheckListItems();
			}
			catch(Exception e)
			{
				Logger.printStackTrace(e);
			}
			
			// The changed flag is cleared even when the fetch throws, so the close button will not
			// warn about the discarded edits.
			Utility.getSession().setisRecordChanged(false);
		}
		
		/**
		 * Allocates only the collections that are null, so it is safe to call repeatedly without
		 * dropping existing contents.
		 */
		@SuppressLint("UseSparseArrays")
		private void initValues()
		{
			if(mUpdatedRecords == null)
				mUpdatedRecords = new ArrayList<R5OPERATORACTCHECKLISTS>();
			
			if(mUIViews == null)
				mUIViews = new HashMap<String, Object>();
			
			if(mRowViews == null)
				mRowViews = new HashMap<Integer, Object>();
		}
		
		private void setupTexts(View pView)
		{
			GenericUtility.setLableText(pView, R.id.tvPageTitle, "Operator Checklist Details");
			GenericUtility.setLableText(pView, R.id.tvCheckListCode, "Check List Code");
			GenericUtility.setLableText(pView, R.id.tvEquipCode, "Equipment");
			GenericUtility.setLableText(pView, R.id.tvOrganization, "Organization");
			GenericUtility.setLableText(pView, R.id.tvTaskPlan, "Task Plan");
			GenericUtility.setLableText(pView, R.id.tvPerformedBy, "Performed By");
			GenericUtility.setLableText(pView, R.id.tvReviewedBy, "Reviewed By");			
			GenericUtility.setLableText(pView, R.id.tvNoRecords, "No Records");			
		}
		
		private void setLinearReferenceLableTexts(View pView)
		{
			GenericUtility.setLableText(pView, R.id.tvFromPointTitle, "From Point");
			GenericUtility.setLableText(pView, R.id.tvFromRefDescTitle, "Ref Description");
			GenericUtility.setLableText(pView, R.id.tvFromGeoRefTitle, "Geographical Ref");
			GenericUtility.setLableText(pView, R.id.tvToPointTitle, "To Point");
			GenericUtility.setLableText(pView, R.id.tvToRefDescTitle, "Ref Description");
			GenericUtility.setLableText(pView, R.id.tvToGeoRefTitle, "Geographical Ref");
		}
		
		private void showESignature()
		{
			FragmentManager vFragmentManager = getFragmentManager();
			ESignatureDialogFragment vSignFragment = new ESignatureDialogFragment(this);
			vSignFragment.isEnableCert = false;
			// Signature type 1 requests the performed-by signature and any other value requests
			// the reviewed-by signature. resetValues sets the type back to 0, so the reviewed-by
			// code is the default.
			vSignFragment.sigRType = mESignatureType == 1 ? "PB01" : "RB01";
			vSignFragment.show(vFragmentManager, "");
		}

		@Override
		public void sendDataRVFrgmnt(String[] pVals) {
			reloadView();
			// reloadView already calls initValues through resetValues, so this second call only
			// re-checks for null collections.
			initValues();
		}

		/**
		 * The lookup fields start disabled and are presumably enabled once a record allows
		 * editing. Each enabled field and button routes its action name through checkConnection,
		 * so no action runs without a connectivity check.
		 */
		private void setupControl(View pView) {
			
			mEquipCode = (EditText)pView.findViewById(R.id.etvEquipDesc);
			mEquipCode.setEnabled(false);
			mEquipCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.currentActivity.showHideProgress(true);
					checkConnection("EquipLov");
				}
			});
			
			mOrgCode = (EditText)pView.findViewById(R.id.etOrgDesc);
			mOrgCode.setEnabled(false);
			mOrgCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.currentActivity.showHideProgress(true);
					checkConnection("OrgLov");
				}
			});
			
			mTaskPlanCode = (EditText)pView.findViewById(R.id.etTaskPlanDesc);
			mTaskPlanCode.setEnabled(false);
			mTaskPlanCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.currentActivity.showHideProgress(true);
					checkConnection("TaskPlanLov");
				}
			});		

			EditText vPerformedBy = (EditText)pView.findViewById(R.id.etvPerformedByDesc);
			vPerformedBy.setEnabled(false);
			vPerformedBy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkConnection("PerformLov");
				}
			});	
			
			EditText vReviewedBy = (EditText)pView.findViewById(R.id.etReviewedByDesc);
			vReviewedBy.setEnabled(false);
			vReviewedBy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkConnection("ReviewLov");
				}
			});
			
			ImageButton vCloseButton = (ImageButton)pView.findViewById(R.id.ibClose);
			vCloseButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utility.getSession().isRecordChanged)
					{
						showRecordChangeAlertDialog();
					}
					else
					{
						// The activity closes directly only when there are no unsaved changes;
						// otherwise the user is asked to confirm first.
						getActivity().finish();
					}
				}
			});
			
			Button vCreateCheckListButton = (Button)pView.findViewById(R.id.ibCreateCheckList);
			vCreateCheckListButton.setText(GenericUtility.getString("Create Check List"));
			vCreateCheckListButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Boolean isValied = validateFields();
					// The create request is sent only when the header fields pass validation;
					// otherwise nothing is sent.
					if(isValied)
						checkConnection("CreateAction");
				}
			});

			mCancelCheckListButton = (Button)pView.findViewById(R.id.ibCancelCheckList);
			mCancelCheckListButton.setText(GenericUtility.getString("Cancel Check List"));
			mCancelCheckListButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utility.currentActivity.showHideProgress(true);
					checkConnection("CancelAction");
				}
			});

			mCompleteCheckListButton = (Button)pView.findViewById(R.id.ibCompleteCheckList);
			mCompleteCheckListButton.setText(GenericUtility.getString("Complete Check List"));
			mCompleteCheckListButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkConnection("CompleteAction");
				}
			});

			mCreateFollowupWOButton = (Button)pView.findViewById(R.id.ibCreateFollowupWO);
			mCreateFollowupWOButton.setText(GenericUtility.getString("Create Follow-up WO"));
			mCreateFollowupWOButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utility.currentActivity.showHideProgress(true);
					checkConnection("CreateFollowupWOAction");
				}
			});

			ImageButton vSaveButton = (ImageButton)pView.findViewById(R.id.ibSave);
			vSaveButton.setEnabled(false);
			vSaveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkConnection("SaveAction");
				}
			});
			
			ImageButton vDeleteButton = (ImageButton)pView.findViewById(R.id.ibDelete);
			vDeleteButton.setVisibility(View.GONE);
			
			ImageButton vNewButton = (ImageButton)pView.findViewById(R.id.ibNew);
			vNewButton.setVisibility(View.GONE);
			
			ImageButton vResetButton = (ImageButton)pView.findViewById(R.id.ibReset);
			vResetButton.setEnabled(false);
			vResetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utility.currentActivity.showHideProgress(true);
					checkConnection("ResetAction");

				}
			});

		}
		
		/*** 
		 * General method to check the connection status
		 * before running the given action.
		 */
		private void checkConnection(String pActionName)
		{
			// A new ConnectionCheck is created per call because an AsyncTask-style task can
			// execute only once. The result comes back through the ConnectionHandler callback
			// together with the action name.
			ConnectionCheck vConnectionCheck = new ConnectionCheck();
			vConnectionCheck.observer = this;
			vConnectionCheck.execute(pActionName);
		}

		
		
	    private int getItemViewType(){
	    	// ACK_TYPE holds a one-based row type as a numeric string; subtracting one makes it
	    	// zero-based, so "1" becomes 0 and "3" becomes 2. A null type falls back to 0, while a
	    	// non-numeric string throws NumberFormatException.
	    	return mCurrentRecord.ACK_TYPE!=null ? Integer.valueOf(mCurrentRecord.ACK_TYPE)-1 : 0;
	    }
		
		/***
	     * Method to highlight the selected row
	     */
		private void highlightSelectedRow(int pPosition)
		{
			// Highlighting is allowed only when security permits update mode; otherwise selection
			// state is left unchanged.
			if(enforceSecurityInUpdateMode())
			{
				// Re-selecting the current row is a no-op, so its highlight is never cleared and
				// reapplied.
				if(mSelectedIndex != pPosition)
				{
					View vCurrentView = (View)mRowViews.get(pPosition);
					// On first selection mSelectedIndex is -1, so no previous view is found and
					// only the new row is highlighted.
					View vPreviousView = (View)mRowViews.get(mSelectedIndex);
					
					if(vCurrentView != null)
					{
						// The row's tag must equal the requested position, which guards against a
						// stale view cached under that key. Only a matching view is highlighted,
						// but the previous row is still reset and the index still moves whenever
						// the view exists.
						if((Integer)vCurrentView.getTag() == pPosition)
						{
							LinearLayout vllTitle = (LinearLayout)vCurrentView.findViewById(R.id.llchklisttitle);
							vCurrentView.setBackgroundColor(Utility.getResources().getColor(R.color.listselector));
							
							// Both title tags must be present before either text colour changes,
							// so rows without a sequence or description title keep their default
							// colours.
							if(vllTitle.findViewWithTag(TXT_TAG_TITLE_SEQ)!=null && vllTitle.findViewWithTag(TXT_TAG_TITLE_DESC)!=null){
								TextView textSequence = (TextView)vllTitle.findViewWithTag(TXT_TAG_TITLE_SEQ);
								textSequence.setTextColor(Utility.getResources().getColor(R.color.white));
	
								TextView textDescription = (TextView)vllTitle.findViewWithTag(TXT_TAG_TITLE_DESC);
								textDescription.setTextColor(Utility.getResources().getColor(R.color.white));
							}
						}

						if(vPreviousView != null)
						{
							LinearLayout vllTitle = (LinearLayout)vPreviousView.findViewById(R.id.llchklisttitle);
							vPreviousView.setBackgroundResource(R.drawable.rectangle_border_rounded); 
							
							if(vllTitle.findViewWithTag(TXT_TAG_TITLE_SEQ)!=null && vllTitle.findViewWithTag(TXT_TAG_TITLE_DESC)!=null){
								TextView textSequence = (TextView) vllTitle.findViewWithTag(TXT_TAG_TITLE_SEQ);
								textSequence.setTextAppearance(mChkLists, R.style.HiliteText);
								
								TextView textDescription = (TextView) vllTitle.findViewWithTag(TXT_TAG_TITLE_DESC);
								textDescription.setTextAppearance(mChkLists, R.style.HiliteText);
							}
						}
						
						// The index advances only when the target row view exists, so a click on
						// an unbuilt row leaves the old selection in place.
						mSelectedIndex = pPosition;
					}
				}
			}
		}

		private void setListenerToRootView(){
			final View vActivityRootView =  mChkLists.getWindow().getDecorView().findViewById(android.R.id.content);
			vActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				    @Override
				    public void onGlobalLayout() { 
				    	// Global layout callbacks can still fire after the fragment's view is
				    	// gone, and getView() is then null.
				    	if(getView()!=null){
							// The difference between the root view height and the content view
							// height is how much the window shrank. Above 100 pixels the soft
							// keyboard is treated as open; for example, 1920 - 1100 = 820 counts
							// as open.
							int heightDiff = vActivityRootView.getRootView().getHeight() - vActivityRootView.getHeight();
					        if (heightDiff > 100) { 
					            // The scroll runs only on the closed-to-open transition, so later
					            // layout passes while the keyboard stays up do not keep jumping
					            // the scroller back to the notes row.
					            if (!mIsOpened) { 
					            	final ScrollView vView = (ScrollView)getView().findViewById(R.id.scroller);
					            	if(vView!=null){
						            	// mNotesPosition stays -1 until a notes row is set, so the
						            	// lookup returns null and no scroll happens.
						            	View vCurrentView = (View)mRowViews.get(mNotesPosition);
						            	if(vCurrentView!=null){
						            		final int vXPos = vCurrentView.getLeft();
											final int vYPos = vCurrentView.getTop();
						            		// Posting defers the scroll until after the current
						            		// layout pass, when the scroller has its final size
						            		// and scrollTo is no longer undone by layout.
						            		vView.post(new Runnable() {
						          	          public void run() 
						          	          {
						          	        	vView.scrollTo(vXPos,vYPos);
						          	          }
									    	});
					        			}
					            	}
					            }
					            mIsOpened = true;
					        } else {
					            if (mIsOpened) { 
					            	mIsOpened = false;
					            } 
					        }
				    	}
				    } 
			});
		}
	}
