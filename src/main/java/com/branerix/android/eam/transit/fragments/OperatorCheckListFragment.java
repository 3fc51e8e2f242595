/*
 * Shows and edits the items of an operator checklist. A header lets the user pick organization,
 * equipment and task plan, and once OperatorCheckListDataController returns items,
 * ShowCheckListItems builds one row view per record whose inputs depend on the record's type. Most
 * header and toolbar actions run a ConnectionCheck with an action name, and connectionCheck turns
 * that name into a controller call, a list-of-values popup or a signature dialog. Row edits are
 * stored through addRecord, which puts the edited record back into mVal at the row's position,
 * queues it in mUpdatedRecords and shows that row's single-save button. A row's position is the
 * index into mVal and mViewObjects, the key into mRowViews and the tag on its views, so these must
 * be built in step, as ShowCheckListItems does. Phone and tablet layouts use separate builders
 * that register widgets under the same field names, so the shared handlers work with either.
 */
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import com.branerix.android.eam.transit.custom.CustomEditText;
import java.math.BigDecimal;
import android.graphics.Color;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.content.Context;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5OPERATORCHECKLISTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.transit.controller.NotificationData;
import java.util.Date;
import android.widget.LinearLayout.LayoutParams;
import android.app.ActionBar;
import android.content.res.Configuration;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.LovPopup;

/**
 * This fragment shows operator checklist rows. Each input edits a working copy of its record,
 * which is stored through addRecord only when it differs from the value in mVal.
 *
 * Declares the class's responses to the notifications of OperatorCheckListDataController, which
 * are sent as a NotificationData whose userInfo carries the payload.
 */
@SuppressLint("UseSparseArrays")
public class OperatorCheckListFragment extends EAMBaseFragment  implements RecordViewInputHandler, ESignatureDialogFragment.OkPressedHandler, ConnectionHandler
	{
		/**
		 * Tag strings that addTitleField gives (as the same literal text) to the sequence and
		 * description title views; highlightSelectedRow finds those views by tag to recolour them,
		 * so the literals and these constants must stay equal.
		 */
		private static final String TXT_TAG_TITLE_DESC = "title_desc";
		private static final String TXT_TAG_TITLE_SEQ = "title_seq";
		/**
		 * Header code fields, created disabled in setupControl and enabled by
		 * GetDefaultOperatorCheckListSuccess; afterwards enableDisablefields makes them editable
		 * only while no checklist items are shown. A click shows progress and runs a connection
		 * check whose action opens the matching list of values.
		 */
		private EditText mEquipCode, mOrgCode, mTaskPlanCode;
		/**
		 * Cancel and Complete are enabled by enableDisablefields only while items are shown, and
		 * enableFields disables them together with the follow-up button when the user lacks update
		 * permission.
		 */
		private Button mCancelCheckListButton;
		private Button mCompleteCheckListButton,mCreateFollowupWOButton;
		/**
		 * Record whose row ShowCheckListItems is currently building; buildItemLayout starts
		 * mCurrentRecord from it, and both right-side builders read its ACK_OCCURRENCE to decide
		 * whether a final-occurrence check box is added.
		 */
		private R5OPERATORACTCHECKLISTS mRecordValue = null;
		/**
		 * Set when the follow-up action has pending records to save first; UpdateSuccess and
		 * SingleUpdateSuccess read it to chain createFollowUpWorkOrder after the save, and Failure
		 * and SaveFailure clear it so a failed save does not start the follow-up later.
		 */
		private Boolean mIsCreateFollowupWO = false;
		/**
		 * Container that receives every row view; each child is tagged with its row position,
		 * which addRecord, SingleUpdateSuccess and SingleUpdateFailure use with findViewWithTag.
		 */
		private LinearLayout mItemView = null;
		/**
		 * Zero-based type of the row being built, taken from getItemViewType; it selects which
		 * inputs the right-side builders create and which branch of buildItemLayout's switch fills
		 * them, and is only meaningful while a row is being built.
		 */
		private Integer mRowType = -1;
		/**
		 * Position of the row whose input the user last used; it is -1 until then, and
		 * notifyValueChange ignores record-level values while it is -1.
		 */
		private Integer mRecordPosition = -1;
		/**
		 * Hosting activity, used as the Context for every view created here and to reach the
		 * window's content view for keyboard detection.
		 */
		private EAMBaseActivity mChkLists;
		/**
		 * Position of the row whose notes or value field was touched last; the root-view layout
		 * listener scrolls to this row when the content area shrinks.
		 */
		private Integer mNotesPosition = -1;
		/**
		 * Working record for the current edit: buildItemLayout points it at the row's loaded
		 * record, and every row input handler replaces it with a fresh copy from
		 * copyValsFromSelectedRecord before changing it, so mVal keeps the stored values until
		 * addRecord swaps the copy in.
		 */
		private R5OPERATORACTCHECKLISTS mCurrentRecord = null;
		/**
		 * Records waiting for the Save action; each addRecord first removes any entry with the
		 * same ACK_CODE, so a record edited several times is sent once with its latest values.
		 */
		private List<R5OPERATORACTCHECKLISTS> mUpdatedRecords = null;
		/**
		 * One-shot flag that every input handler sets just before calling addRecord; addRecord
		 * does nothing while it is false and clears it after storing the record.
		 */
		private Boolean mIsValueChanged = false;
		/**
		 * Field-name-to-widget map for the row being built; the title, linear-reference and
		 * right-side builders fill it, the right-side builder appends it to mViewObjects and sets
		 * it to null, and initValues creates the next row's map.
		 */
		private HashMap<String, Object> mUIViews = null;
		/**
		 * Placeholder shown instead of mItemView when there are no items; setLayoutHeight sizes it
		 * from the display height.
		 */
		private View mNoRecordsView = null;
		/**
		 * Whether the last layout pass saw the content area shrunk by more than the threshold in
		 * setListenerToRootView; it makes the scroll to the edited row happen once per shrink
		 * instead of on every layout pass.
		 */
		private Boolean mIsOpened = false;
		/**
		 * Row root views by position, used to highlight rows and to scroll to the edited row;
		 * resetValues does not clear it, so after a reload the entries are replaced position by
		 * position as rows are rebuilt.
		 */
		private HashMap<Integer, Object> mRowViews;
		/**
		 * Which signature is being collected: 1 for performed-by and 2 for reviewed-by, set in
		 * connectionCheck before showESignature; it picks the dialog's sigRType and the controller
		 * call in eSigOkPressed.
		 */
		private int mESignatureType = 0;
		/**
		 * One widget map per row, in row order, so index N holds the inputs, save button, progress
		 * bar and error text of row N.
		 */
		private ArrayList<HashMap<String, Object>> mViewObjects;
		/**
		 * Position of the highlighted row, -1 when none; highlightSelectedRow returns early when
		 * asked for this position again.
		 */
		private Integer mSelectedIndex = -1;
		/**
		 * Records from the last ShowCheckListItems call, indexed by row position; addRecord and
		 * the notes and linear-reference watchers write edited records back into it.
		 */
		private List<R5OPERATORACTCHECKLISTS> mVal;
		
		/**
		 * Inflates the phone or tablet layout, wires the header and toolbar through setupControl
		 * and keeps the no-records area sized on every layout pass.
		 */
		@Override
		public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
		{
			super.onCreateView(pInflater, pContainer, pSavedInstanceState);

			View vView = null;

			vView = pInflater.inflate(Flags.ISPHONEAPP ? R.layout.operatorchecklist_phone : R.layout.operatorchecklist, pContainer, false);

			setupControl(vView);

			// The listener is never removed, so setLayoutHeight runs after every layout pass of
			// this view, which re-applies the sizes whenever the display size changes, for example
			// after rotation.
			ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					setLayoutHeight();
				}
			};

			vView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			return vView;

		}

		/**
		 * Sizes the no-records area to half the display height and pushes its text down by a fifth
		 * of it; with a display 1920 pixels tall the area becomes 960 pixels high and the text's
		 * top margin 384 pixels.
		 */
		private void setLayoutHeight()
		{
			Display vDisplay = getActivity().getWindowManager().getDefaultDisplay();
			Point vSize = new Point();
			vDisplay.getSize(vSize);
			// The views are looked up through the activity rather than this fragment's view, and
			// mNoRecordsView is reassigned here on each pass.
			mNoRecordsView = getActivity().findViewById(R.id.rlNoRecords);
			mNoRecordsView.getLayoutParams().height = (int) (vSize.y * 0.5);
			TextView tvNoRecords = (TextView) getActivity().findViewById(R.id.tvNoRecords);
			((RelativeLayout.LayoutParams) tvNoRecords.getLayoutParams()).topMargin = (int) (vSize.y * 0.2);
		}
		
		/**
		 * Starts with the item area hidden and the no-records view shown, creates the controller
		 * and asks for the default header values; their answer arrives in
		 * GetDefaultOperatorCheckListSuccess.
		 */
		@Override
		public void onViewCreated(View pView, Bundle pSavedInstanceState)
		{
			super.onViewCreated(pView, pSavedInstanceState);
			
			LinearLayout vSummaryLayout = (LinearLayout) getView().findViewById(R.id.enhancedchecklistviewsummary);
			mItemView = (LinearLayout) getView().findViewById(R.id.itemLayout);
			mNoRecordsView = vSummaryLayout.findViewById(R.id.rlNoRecords);
			mItemView.setVisibility(View.GONE);
			mNoRecordsView.setVisibility(View.VISIBLE);
			// The observer must be set before the first request so the controller's notifications
			// reach this fragment's handler methods.
			mDataController = new OperatorCheckListDataController();
			mDataController.observer = this;
			// Cast once here; later view construction uses it as the Context.
			mChkLists = (EAMBaseActivity) getActivity();
			
			//Set the label texts of the screen.
			setupTexts(pView);
			
			//Load the default operator checklists
			Utility.currentActivity.showHideProgress(true);
			((OperatorCheckListDataController)mDataController).getOperatorCheckListsDefault();
		}

		/**
		 * Clears all per-load state before items are reloaded; mVal and mViewObjects stay null
		 * afterwards, so a caller must supply new ones, as ShowCheckListItems does, before any row
		 * is built or edited.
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
			
			// Removes the old row views; mRowViews still refers to them until new rows overwrite
			// the same positions.
			mItemView.removeAllViews();
			
			((OperatorCheckListDataController)mDataController).mFaultRecords.clear();
			// Recreates mUpdatedRecords and mUIViews, which were just set to null, so pending
			// edits from before the reload are dropped.
			initValues();
		}
		
		/***
		 * General method to reload view after changing the record
		 */
		private void reloadView()
		{
			// Resets first so old rows and pending records are gone before the controller's answer
			// reaches ShowCheckListItems.
			resetValues();
			
			try
			{
				Utility.currentActivity.showHideProgress(true);
				((OperatorCheckListDataController)mDataController).getCheckListItems();
			}
			catch(Exception e)
			{
				// A failing request is only logged; the record-changed flag below is cleared
				// either way.
				Logger.printStackTrace(e);
			}
			
			// Tells the session that nothing is pending, since the reload discards all unsaved
			// edits.
			Utility.getSession().setisRecordChanged(false);
		}
		
		/**
		 * Creates each collection only when it is null, so it keeps existing contents; resetValues
		 * nulls mUpdatedRecords and mUIViews first to get empty ones, while mRowViews is created
		 * once and kept.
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
		
		/**
		 * Sets the static header labels through GenericUtility.setLableText.
		 */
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
		
		/**
		 * Labels for the linear-reference section; buildItemLayout calls this only for records
		 * that have a LINEARREFUOM, because the section is hidden otherwise.
		 */
		private void setLinearReferenceLableTexts(View pView)
		{
			GenericUtility.setLableText(pView, R.id.tvFromPointTitle, "From Point");
			GenericUtility.setLableText(pView, R.id.tvFromRefDescTitle, "Ref Description");
			GenericUtility.setLableText(pView, R.id.tvFromGeoRefTitle, "Geographical Ref");
			GenericUtility.setLableText(pView, R.id.tvToPointTitle, "To Point");
			GenericUtility.setLableText(pView, R.id.tvToRefDescTitle, "Ref Description");
			GenericUtility.setLableText(pView, R.id.tvToGeoRefTitle, "Geographical Ref");
		}
		
		/**
		 * Opens the signature dialog with this fragment as its OK handler; mESignatureType 1
		 * selects the "PB01" signature type and any other value "RB01", and the entered data comes
		 * back through eSigOkPressed.
		 */
		private void showESignature()
		{
			FragmentManager vFragmentManager = getFragmentManager();
			ESignatureDialogFragment vSignFragment = new ESignatureDialogFragment(this);
			vSignFragment.isEnableCert = false;
			vSignFragment.sigRType = mESignatureType == 1 ? "PB01" : "RB01";
			vSignFragment.show(vFragmentManager, "");
		}

		/**
		 * Rebuilds the item list after the record view sends data back; reloadView already calls
		 * initValues, so the second call finds every collection present and changes nothing.
		 */
		@Override
		public void sendDataRVFrgmnt(String[] pVals) {
			reloadView();
			initValues();
		}

		/**
		 * Wires header fields and toolbar buttons; each action goes through checkConnection, whose
		 * result is dispatched by the action name in connectionCheck.
		 */
		private void setupControl(View pView) {
			
			mEquipCode = (EditText)pView.findViewById(R.id.etvEquipDesc);
			mEquipCode.setEnabled(false);
			mEquipCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.currentActivity.showHideProgress(true);
					// Progress is shown before the connection check; showLov hides it once the
					// popup opens, and the offline branch of connectionCheck hides it otherwise.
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
					// Performed-by and reviewed-by do not show progress because they open the
					// signature dialog rather than loading data.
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
					// With unsaved edits the base class's change dialog is shown; its YES answer
					// reaches onDialogYESClick and its NO answer keeps the edits, while without
					// edits the activity closes straight away.
					if(Utility.getSession().isRecordChanged)
					{
						showRecordChangeAlertDialog();
					}
					else
					{
						getActivity().finish();
					}
				}
			});
			
			Button vCreateCheckListButton = (Button)pView.findViewById(R.id.ibCreateCheckList);
			vCreateCheckListButton.setText(GenericUtility.getString("Create Check List"));
			vCreateCheckListButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The header must have organization, equipment and task plan before a
					// checklist is created; validateFields shows the alert itself when one is
					// missing.
					Boolean isValied = validateFields();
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
			// Save and Reset start disabled; enableDisablefields enables them once items are
			// loaded.
			vSaveButton.setEnabled(false);
			vSaveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkConnection("SaveAction");
				}
			});
			
			ImageButton vDeleteButton = (ImageButton)pView.findViewById(R.id.ibDelete);
			// Delete and New are not offered on this screen.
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
			ConnectionCheck vConnectionCheck = new ConnectionCheck();
			vConnectionCheck.observer = this;
			vConnectionCheck.execute(pActionName);
		}

		
		
	    /**
	     * Maps the two-digit ACK_TYPE code to a zero-based row type, with null treated as type 0;
	     * for example "04" gives Integer.valueOf("04") - 1 = 3, the numeric value row. A code that
	     * is not a number throws NumberFormatException.
	     */
	    private int getItemViewType(){
	    	return mCurrentRecord.ACK_TYPE!=null ? Integer.valueOf(mCurrentRecord.ACK_TYPE)-1 : 0;
	    }
		
		/***
	     * Method to highlight the selected row
	     */
		private void highlightSelectedRow(int pPosition)
		{
			if(enforceSecurityInUpdateMode())
			{
				// A repeated request for the current row is ignored, so a row is never restyled
				// twice in a row.
				if(mSelectedIndex != pPosition)
				{
					View vCurrentView = (View)mRowViews.get(pPosition);
					View vPreviousView = (View)mRowViews.get(mSelectedIndex);
					
					if(vCurrentView != null)
					{
						// The row root's tag must equal its position, which buildItemLayout sets
						// before storing the row in mRowViews.
						if((Integer)vCurrentView.getTag() == pPosition)
						{
							LinearLayout vllTitle = (LinearLayout)vCurrentView.findViewById(R.id.llchklisttitle);
							vCurrentView.setBackgroundColor(Utility.getResources().getColor(R.color.listselector));
							
							// The title colours are changed only when both tagged title views
							// exist, so a row without them keeps only the background change.
							if(vllTitle.findViewWithTag(TXT_TAG_TITLE_SEQ)!=null && vllTitle.findViewWithTag(TXT_TAG_TITLE_DESC)!=null){
								TextView textSequence = (TextView)vllTitle.findViewWithTag(TXT_TAG_TITLE_SEQ);
								textSequence.setTextColor(Utility.getResources().getColor(R.color.white));
	
								TextView textDescription = (TextView)vllTitle.findViewWithTag(TXT_TAG_TITLE_DESC);
								textDescription.setTextColor(Utility.getResources().getColor(R.color.white));
							}
						}

						// The previous row gets the rounded border background back and its title
						// texts return to the HiliteText style set by addTitleField.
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
						
						// The selection moves only when a view exists for pPosition, so a position
						// with no row, such as -1, leaves the current highlight in place.
						mSelectedIndex = pPosition;
					}
				}
			}
		}

		/**
		 * Adds a layout listener to the window's content view that scrolls to the row at
		 * mNotesPosition when the content area shrinks; each call adds another listener.
		 */
		private void setListenerToRootView(){
			final View vActivityRootView =  mChkLists.getWindow().getDecorView().findViewById(android.R.id.content);
			vActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				    @Override
				    public void onGlobalLayout() { 
				    	// The listener outlives this fragment's view, so it does nothing once
				    	// getView() returns null.
				    	if(getView()!=null){
							// Difference in pixels between the root view and the content view;
							// above 100 the content area is treated as shrunk, for example 1920
							// against 1100 gives 820.
							int heightDiff = vActivityRootView.getRootView().getHeight() - vActivityRootView.getHeight();
					        if (heightDiff > 100) { 
					            if (!mIsOpened) { 
					            	final ScrollView vView = (ScrollView)getView().findViewById(R.id.scroller);
					            	if(vView!=null){
						            	View vCurrentView = (View)mRowViews.get(mNotesPosition);
						            	if(vCurrentView!=null){
						            		final int vXPos = vCurrentView.getLeft();
											final int vYPos = vCurrentView.getTop();
						            		// The scroll is posted so it runs after the current
						            		// layout pass, when the row's top position reflects
						            		// the shrunk area.
						            		vView.post(new Runnable() {
						          	          public void run() 
						          	          {
						          	        	vView.scrollTo(vXPos,vYPos);
						          	          }
									    	});
					        			}
					            	}
					            }
					            // Set after the first shrunk pass and cleared once the sizes match
					            // again, so the scroll happens once per shrink.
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

	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetTextI18n")
	private void buildItemLayout(final int pPosition, View pRow) {

		// mCurrentRecord points at the loaded record itself, not a copy, so the fills below show
		// the stored values.
		mCurrentRecord = mRecordValue;
        // Must follow the assignment above because getItemViewType reads mCurrentRecord.
        mRowType = getItemViewType();
        // The permission is checked once per row and passed to the builders, which enable or
        // disable every input with it.
        Boolean vCanUpdate = enforceSecurityInUpdateMode();


		// Checklist Title Field
        LinearLayout vllTitle = (LinearLayout) pRow.findViewById(R.id.llchklisttitle);
        // addTitleField calls initValues, which creates this row's mUIViews after the previous
        // row's builder set it to null, so it must run before the linear-reference and right-side
        // builders that put widgets into that map.
        addTitleField(vllTitle, mCurrentRecord);

		LinearLayout vllLinearRefSection = (LinearLayout)
                pRow.findViewById(R.id.llLinearReferencelayout);
			
		//The linear reference section is shown only when the record has a LinearRefUOM;
		//otherwise it is hidden.
		if (mCurrentRecord.LINEARREFUOM == null) {
			vllLinearRefSection.setVisibility(View.GONE);
		} else {
			setLinearReferenceLableTexts(pRow);
            if (!Flags.ISPHONEAPP) {
				MapLinearSectionDetails(mCurrentRecord, pPosition, pRow, vCanUpdate);
            } else {
                MapLinearSectionDetailsPhone(mCurrentRecord, pPosition, pRow, vCanUpdate);
			}
		}
					
		String vEquipment = GenericUtility.getString("Equipment") + ": ";
        String vDateUpdated = null;

        // The date is taken from the mVal entry; when ACK_UPDATED is null the value text stays
        // empty.
        if (mVal.get(pPosition).ACK_UPDATED != null) {
            vDateUpdated = GenericUtility.date_SimpleFormat(mVal.get(pPosition).ACK_UPDATED);
        }
		String vDateText = GenericUtility.getString("Date Updated") + ": ";
		String vFollowUpText = GenericUtility.getString("Follow-up WO-Activity") + ": ";
		String vOccurenceText = GenericUtility.getString("Occurrence") + ": ";
		String vMeterText = GenericUtility.getString("Meter Reading") + ": ";
		String vAspectText = GenericUtility.getString("Aspect") + ": ";
		String vPointText = GenericUtility.getString("Point") + ": ";
					
		final TextView vNoteTitle = (TextView) pRow.findViewById(R.id.tvNoteTitle);
					
		vNoteTitle.setText(GenericUtility.getString("Note") + ": ");

		// Tablets show read-only fields on the left and inputs on the right; phones stack them
		// through showFields and editableFields.
		if (!Flags.ISPHONEAPP) {
			LinearLayout vLeftsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistleft);
			LinearLayout vRightsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistright);

			addLeftSideField(vLeftsideLayout, vEquipment, mCurrentRecord.ACK_OBJECT);
			addLeftSideField(vLeftsideLayout, vDateText, vDateUpdated);
			addLeftSideField(vLeftsideLayout, vFollowUpText, mCurrentRecord.ACK_FOLLOWUPEVENT);
			addLeftSideField(vLeftsideLayout, vOccurenceText, mCurrentRecord.ACK_OCCURRENCE);
			// ACK_TYPE "05" adds the meter reading field and "06" adds aspect and point; unlike
			// getItemViewType these comparisons need ACK_TYPE to be non-null.
			if (mCurrentRecord.ACK_TYPE.compareTo("05") == 0) {
				addLeftSideField(vLeftsideLayout, vMeterText, mCurrentRecord.ACK_READING);
			} else if (mCurrentRecord.ACK_TYPE.compareTo("06") == 0) {
				addLeftSideField(vLeftsideLayout, vAspectText, mCurrentRecord.ACK_ASPECT);
				addLeftSideField(vLeftsideLayout, vPointText, mCurrentRecord.ACK_POINT);
			}

			// Builds the inputs and appends this row's map to mViewObjects, which is read back by
			// index further down, so it must run before that lookup.
			addRightSideField(vRightsideLayout, pPosition, pRow, vCanUpdate);

			vRightsideLayout.setFocusable(false);
			vllTitle.setFocusable(false);
			vLeftsideLayout.setFocusable(false);

			final EditText vNotesDesc = (EditText) pRow.findViewById(R.id.etchNotes);
			// The tag carries the row position into the touch and text listeners below.
			vNotesDesc.setTag(pPosition);
			// The text is set before the watcher is attached, so loading the stored note does not
			// queue the record.
			vNotesDesc.setText(mVal.get(pPosition).ACK_NOTES);
			vNotesDesc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			vNotesDesc.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					// Records the row for keyboard scrolling, highlights it and starts the layout
					// listener that scrolls to it.
					mNotesPosition = (Integer) vNotesDesc.getTag();
					highlightSelectedRow(mNotesPosition);
					v.requestFocus();
					((EditText)v).setCursorVisible(true);
					setListenerToRootView();
					return false;
				}
			});
			vNotesDesc.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The watcher edits the mVal record in place rather than a copy and queues it
					// on every change, so typing a character and deleting it again still leaves
					// the record in mUpdatedRecords.
					mNotesPosition = (Integer) vNotesDesc.getTag();
					R5OPERATORACTCHECKLISTS vRecord = mVal.get(mNotesPosition);
					vRecord.ACK_NOTES = s.toString();
					mIsValueChanged = true;
					addRecord(vRecord, mNotesPosition);
				}
			});
			// Notes stay readable but cannot be edited without update permission.
			vNotesDesc.setEnabled(vCanUpdate);
		} else {

			LinearLayout vLeftsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistup);
			LinearLayout vRightsideLayout = (LinearLayout) pRow.findViewById(R.id.llchklistright);

			showFields(vLeftsideLayout, vEquipment, mCurrentRecord.ACK_OBJECT);
			showFields(vLeftsideLayout, vOccurenceText, mCurrentRecord.ACK_OCCURRENCE);
			showFields(vLeftsideLayout, vDateText, vDateUpdated);
			showFields(vLeftsideLayout, vFollowUpText, mCurrentRecord.ACK_FOLLOWUPEVENT);
			if (mCurrentRecord.ACK_TYPE.compareTo("05") == 0) {
				showFields(vLeftsideLayout, vMeterText, mCurrentRecord.ACK_READING);
			} else if (mCurrentRecord.ACK_TYPE.compareTo("06") == 0) {
				showFields(vLeftsideLayout, vAspectText, mCurrentRecord.ACK_ASPECT);
				showFields(vLeftsideLayout, vPointText, mCurrentRecord.ACK_POINT);
			}

			// Phone counterpart of addRightSideField; it registers the same field names and
			// appends the row's map to mViewObjects in the same way.
			editableFields(vRightsideLayout, mCurrentRecord, pPosition, vCanUpdate);

			vRightsideLayout.setFocusable(false);
			vllTitle.setFocusable(false);
			vLeftsideLayout.setFocusable(false);

			final CustomEditText vNotesDesc = (CustomEditText) pRow.findViewById(R.id.etchNotes);
			// As on tablets, the tag carries the row position to the listeners, and the text is
			// set before the watcher is attached.
			vNotesDesc.setTag(pPosition);
			vNotesDesc.setText(mVal.get(pPosition).ACK_NOTES);
			vNotesDesc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			vNotesDesc.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					mNotesPosition = (Integer) vNotesDesc.getTag();
					highlightSelectedRow(mNotesPosition);
					v.requestFocus();
					((EditText)v).setCursorVisible(true);
					setListenerToRootView();
					return false;
				}
			});
			vNotesDesc.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					mNotesPosition = (Integer) vNotesDesc.getTag();
					R5OPERATORACTCHECKLISTS vRecord = mVal.get(mNotesPosition);
					vRecord.ACK_NOTES = s.toString();
					mIsValueChanged = true;
					addRecord(vRecord, mNotesPosition);
				}
			});
			vNotesDesc.setEnabled(vCanUpdate);
		}

        String vDisplayVal = null;
        // The map at index pPosition is the one the right-side builder just appended, because rows
        // are built in order and each adds exactly one map.
        HashMap<String, Object> vCurrentView = mViewObjects.get(pPosition);

        // Case numbers are getItemViewType results, so case 0 is ACK_TYPE "01" and case 5 is "06".
        switch (mRowType) {
			//Checkbox
			case 0:
				// A blank flag leaves the new check box unchecked; otherwise isFlagValueChecked
				// decides with FALSE as the fallback.
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_COMPLETED)) {
					((CheckBox) vCurrentView.get("ACK_COMPLETED")).setChecked(GenericUtility
							.isFlagValueChecked(mCurrentRecord.ACK_COMPLETED, Boolean.FALSE));
				}
				break;
			//Yes or No
			case 1:
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_YES)) {
					((CheckBox) vCurrentView.get("ACK_YES")).setChecked(GenericUtility
							.isFlagValueChecked(mCurrentRecord.ACK_YES, Boolean.FALSE));
				}
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_NO)) {
					((CheckBox) vCurrentView.get("ACK_NO")).setChecked(GenericUtility
							.isFlagValueChecked(mCurrentRecord.ACK_NO, Boolean.FALSE));
				}
				break;
			//Dialog Handler
			case 2:
				// The finding text is set only when the display widget's tag is this row's
				// position.
				if (((TextView) vCurrentView.get("ACK_FINDING_DISPLAY")).getTag()
						== Integer.valueOf(pPosition)) {
					((TextView) (vCurrentView.get("ACK_FINDING_DISPLAY"))).setText(mCurrentRecord.
							ACK_FINDINGDISPLAY);
				}
				break;
			//Value
			case 3:
				// Strips trailing zeros for display, for example "12.500" becomes "12.5" and
				// "100.0" becomes "100"; a value that is not a number throws
				// NumberFormatException. The value field's watcher is only attached on touch, so
				// this text does not queue the record.
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_VALUE)) {
					vDisplayVal = new BigDecimal(mCurrentRecord.ACK_VALUE).stripTrailingZeros()
							.toPlainString();
				}
				((EditText) vCurrentView.get("ACK_VALUE")).setText(vDisplayVal);
				((TextView) vCurrentView.get("ACK_UOM")).setText(mCurrentRecord.ACK_UOM);
				break;
			//List Box
			case 4:
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_VALUE)) {
					vDisplayVal = new BigDecimal(mCurrentRecord.ACK_VALUE).stripTrailingZeros()
							.toPlainString();
				}
				((EditText) vCurrentView.get("ACK_VALUE")).setText(vDisplayVal);
				((TextView) vCurrentView.get("ACK_UOM")).setText(mCurrentRecord.ACK_UOM);
				break;
			//List box with Dialog
			case 5:
				if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_VALUE)) {
					vDisplayVal = new BigDecimal(mCurrentRecord.ACK_VALUE).stripTrailingZeros()
							.toPlainString();
				}
				((EditText) vCurrentView.get("ACK_VALUE")).setText(vDisplayVal);
				if (((TextView) vCurrentView.get("ACK_FINDING_DISPLAY")).getTag()
						== Integer.valueOf(pPosition)) {
					((TextView) (vCurrentView.get("ACK_FINDING_DISPLAY"))).setText(mCurrentRecord.
							ACK_FINDINGDISPLAY);
				}
				((TextView) vCurrentView.get("ACK_UOM")).setText(mCurrentRecord.ACK_UOM);
				break;
			default:
				//do nothing
				break;
		}
					
		// The final-occurrence box exists only when the record has an occurrence, so the map
		// lookup can return null.
		if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_FINALOCCURRENCE)) {
			CheckBox vCheckBoxFinalOccurrence = (CheckBox) vCurrentView.get("ACK_FINALOCCURRENCE");
			if (vCheckBoxFinalOccurrence != null) {
				vCheckBoxFinalOccurrence.setChecked(GenericUtility
						.isFlagValueChecked(mCurrentRecord.ACK_FINALOCCURRENCE, Boolean.FALSE));
			}
		}
        // The follow-up box is created for every row type, but its flag is applied only when
        // non-blank.
        if (!GenericUtility.isStringBlank(mCurrentRecord.ACK_FOLLOWUP)) {
			CheckBox vCheckBoxFollowUp = (CheckBox) vCurrentView.get("ACK_FOLLOWUP");
			if (vCheckBoxFollowUp != null) {
				vCheckBoxFollowUp.setChecked(GenericUtility
						.isFlagValueChecked(mCurrentRecord.ACK_FOLLOWUP, Boolean.FALSE));
			}
		}

		final ProgressBar vProgressBar = (ProgressBar) pRow.findViewById(R.id.progressBar);
		// Stored in the row's map so addRecord and SingleUpdateFailure can hide the progress bar
		// and show the save button again.
		vCurrentView.put("ProgressBar", vProgressBar);
		final Button vSaveButton = (Button) pRow.findViewById(R.id.ibSingleSave);
		vSaveButton.setText(GenericUtility.getString("Save"));
		final int vCurrPosition = pPosition;
		// ROW_POSITION travels with the record, and copyValsFromSelectedRecord copies it, so
		// SingleUpdateSuccess and SingleUpdateFailure can find the row from the record the
		// controller returns.
		mCurrentRecord.additionalFields.put("ROW_POSITION", vCurrPosition);
		// Stores the same record object back, now carrying ROW_POSITION.
		mVal.set(vCurrPosition, mCurrentRecord);

		vSaveButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConnectionCheck vConnectionCheck = new ConnectionCheck();
						vConnectionCheck.observer = OperatorCheckListFragment.this;
                        // Argument order is name, position, button, progress bar;
                        // connectionCheck's SingleSave branch reads them at indexes 1 to 3 to swap
                        // the two views and save mVal at that position.
                        vConnectionCheck.execute("SingleSave",
                                Integer.toString(vCurrPosition), vSaveButton, vProgressBar);
					}
				});

		// The row's map gains the save button here, so addRecord can show it when the row changes.
		vCurrentView.put("SINGLE_SAVE_BUTTON", vSaveButton);
		mViewObjects.set(pPosition, vCurrentView);
		
		// The tag lets findViewWithTag locate the row by position and lets highlightSelectedRow
		// confirm the view belongs to that position.
		pRow.setTag(pPosition);
		mItemView.addView(pRow);
		mRowViews.put(pPosition,pRow);
		
	}



	/**
	 * Tablet builder for the linear-reference section: fills the from and to point fields from the
	 * mVal entry, registers them in mUIViews for notifyValueChange and wires their touch handlers
	 * and LOV buttons.
	 */
	private void MapLinearSectionDetails(final R5OPERATORACTCHECKLISTS pCurrentRecord2,
                                         final int pPosition,

                                         View pRow,
                                         Boolean pCanUpdate) {

		TextView vFromPointUOM = (TextView) pRow.findViewById(R.id.tvFromPointUOM);
		// Both point fields use the record's LINEARREFUOM as their unit label.
		vFromPointUOM.setText(pCurrentRecord2.LINEARREFUOM);
		TextView vToPointUOM = (TextView) pRow.findViewById(R.id.tvToPointUOM);
		vToPointUOM.setText(pCurrentRecord2.LINEARREFUOM);

		//FromPoint section
		EditText vFromPoint = (EditText) pRow.findViewById(R.id.etfrompoint);
		// Each input follows the row's update permission.
		vFromPoint.setEnabled(pCanUpdate);
		vFromPoint.setTag(pPosition);
		// notifyValueChange finds these widgets through the row's map under the same field names,
		// so the keys must match the names it handles.
		mUIViews.put("ACK_FROMPOINT", vFromPoint);
        // The text is set before any watcher exists, because setFieldChangeHandler only attaches
        // one on the first touch, so filling the field does not queue the record.
        vFromPoint.setText(mVal.get(pPosition).ACK_FROMPOINT);
        vFromPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMPOINT", this));
        // Point fields accept signed decimal numbers, which notifyValueChange and the watcher
        // parse as doubles.
        vFromPoint.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ImageButton vFromLovButton = (ImageButton) pRow.findViewById(R.id.btnFromImageButton);
		vFromLovButton.setEnabled(pCanUpdate);
		// The button passes the row position and the record captured at build time;
		// connectionCheck hands that record to the controller as mRecordValue before opening the
		// from-point list of values.
		vFromLovButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.currentActivity.showHideProgress(true);
				ConnectionCheck vConnectionCheck = new ConnectionCheck();
                vConnectionCheck.observer = OperatorCheckListFragment.this;
                vConnectionCheck.execute("FromPointLOV",
                        Integer.toString(pPosition), pCurrentRecord2);
			}
		});

		// Free-text fields get the same touch handler, which writes their text straight into the
		// mVal record.
		EditText vFromRefDesc = (EditText) pRow.findViewById(R.id.etfromrefdesc);
		vFromRefDesc.setEnabled(pCanUpdate);
		vFromRefDesc.setTag(pPosition);
		mUIViews.put("ACK_FROMREFDESC", vFromRefDesc);
        vFromRefDesc.setText(mVal.get(pPosition).ACK_FROMREFDESC);
		vFromRefDesc.setOnTouchListener(new setFieldChangeHandler
                (pPosition, "ACK_FROMREFDESC", this));

		EditText vFromGeoRef = (EditText) pRow.findViewById(R.id.etfromGeoref);
		vFromGeoRef.setEnabled(pCanUpdate);
		vFromGeoRef.setTag(pPosition);
		mUIViews.put("ACK_FROMGEOREF", vFromGeoRef);
        vFromGeoRef.setText(mVal.get(pPosition).ACK_FROMGEOREF);
		vFromGeoRef.setOnTouchListener(new setFieldChangeHandler
				(pPosition, "ACK_FROMGEOREF", this));

		//ToPoint section
		EditText vToPoint = (EditText) pRow.findViewById(R.id.ettopoint);
		vToPoint.setEnabled(pCanUpdate);
		vToPoint.setTag(pPosition);
		mUIViews.put("ACK_TOPOINT", vToPoint);
		vToPoint.setText(mVal.get(pPosition).ACK_TOPOINT);
		vToPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOPOINT", this));
		vToPoint.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ImageButton vToLovButton = (ImageButton) pRow.findViewById(R.id.btnToImageButton);
		vToLovButton.setEnabled(pCanUpdate);
		vToLovButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.currentActivity.showHideProgress(true);
				ConnectionCheck vConnectionCheck = new ConnectionCheck();
				vConnectionCheck.observer = OperatorCheckListFragment.this;
				vConnectionCheck.execute("ToPointLOV",
						Integer.toString(pPosition), pCurrentRecord2);
			}
		});

		EditText vTorefDesc = (EditText) pRow.findViewById(R.id.ettorefdesc);
		vTorefDesc.setEnabled(pCanUpdate);
        vTorefDesc.setTag(pPosition);
		mUIViews.put("ACK_TOREFDESC", vTorefDesc);
        vTorefDesc.setText(mVal.get(pPosition).ACK_TOREFDESC);
		vTorefDesc.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOREFDESC", this));

		EditText vToGeoref = (EditText) pRow.findViewById(R.id.ettoGeoref);
        vToGeoref.setEnabled(pCanUpdate);
		vToGeoref.setTag(pPosition);
		mUIViews.put("ACK_TOGEOREF", vToGeoref);
        vToGeoref.setText(mVal.get(pPosition).ACK_TOGEOREF);
		vToGeoref.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOGEOREF", this));
	}


    /**
     * Phone builder for the linear-reference section, with CustomEditText inputs but the same map
     * keys, handlers and LOV actions as the tablet builder.
     */
    private void MapLinearSectionDetailsPhone(R5OPERATORACTCHECKLISTS pCurrentRecord2, final int pPosition, View pRow,
                                              Boolean pCanUpdate) {

        TextView vFromPointUOM = (TextView) pRow.findViewById(R.id.tvFromPointUOM);
        // Unlike the tablet builder, the unit labels are enabled or disabled with the row's update
        // permission.
        vFromPointUOM.setEnabled(pCanUpdate);
        vFromPointUOM.setText(pCurrentRecord2.LINEARREFUOM);
        TextView vToPointUOM = (TextView) pRow.findViewById(R.id.tvToPointUOM);
        vToPointUOM.setEnabled(pCanUpdate);
        vToPointUOM.setText(pCurrentRecord2.LINEARREFUOM);

        // Final alias so the anonymous click listeners can capture the record.
        final R5OPERATORACTCHECKLISTS tmpRecord = pCurrentRecord2;

        CustomEditText vFromPoint = (CustomEditText) pRow.findViewById(R.id.etfrompoint);
        vFromPoint.setEnabled(pCanUpdate);
        vFromPoint.setTag(pPosition);
        mUIViews.put("ACK_FROMPOINT", vFromPoint);
        vFromPoint.setText(mVal.get(pPosition).ACK_FROMPOINT);
        vFromPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMPOINT", this));
        vFromPoint.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        ImageButton vFromLovButton = (ImageButton) pRow.findViewById(R.id.btnFromImageButton);
        vFromLovButton.setEnabled(pCanUpdate);
        vFromLovButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                Utility.currentActivity.showHideProgress(true);
                ConnectionCheck vConnectionCheck = new ConnectionCheck();
                vConnectionCheck.observer = OperatorCheckListFragment.this;
                vConnectionCheck.execute("FromPointLOV", Integer.toString(pPosition),
                        tmpRecord);
            }
        });

        CustomEditText vFromRefDesc = (CustomEditText) pRow.findViewById(R.id.etfromrefdesc);
        vFromRefDesc.setEnabled(pCanUpdate);
        vFromRefDesc.setTag(pPosition);
        mUIViews.put("ACK_FROMREFDESC", vFromRefDesc);
        vFromRefDesc.setText(mVal.get(pPosition).ACK_FROMREFDESC);
        vFromRefDesc.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMREFDESC", this));


        CustomEditText vFromGeoref = (CustomEditText) pRow.findViewById(R.id.etfromGeoref);
        vFromGeoref.setEnabled(pCanUpdate);
        vFromGeoref.setTag(pPosition);
        mUIViews.put("ACK_FROMGEOREF", vFromGeoref);
        vFromGeoref.setText(mVal.get(pPosition).ACK_FROMGEOREF);
        vFromGeoref.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_FROMGEOREF", this));

        CustomEditText vToPoint = (CustomEditText) pRow.findViewById(R.id.ettopoint);
        vToPoint.setEnabled(pCanUpdate);
        vToPoint.setTag(pPosition);
        mUIViews.put("ACK_TOPOINT", vToPoint);
        vToPoint.setText(mVal.get(pPosition).ACK_TOPOINT);
        vToPoint.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOPOINT", this));
        vToPoint.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        ImageButton vToLovButton = (ImageButton) pRow.findViewById(R.id.btnToImageButton);
        vToLovButton.setEnabled(pCanUpdate);
        vToLovButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {

                Utility.currentActivity.showHideProgress(true);
                ConnectionCheck vConnectionCheck = new ConnectionCheck();
                vConnectionCheck.observer = OperatorCheckListFragment.this;
                vConnectionCheck.execute("ToPointLOV", Integer.toString(pPosition),
                        tmpRecord);
            }
        });

        CustomEditText vTorefdesc = (CustomEditText) pRow.findViewById(R.id.ettorefdesc);
        vTorefdesc.setEnabled(pCanUpdate);
        vTorefdesc.setTag(pPosition);
        mUIViews.put("ACK_TOREFDESC", vTorefdesc);
        vTorefdesc.setText(mVal.get(pPosition).ACK_TOREFDESC);
        vTorefdesc.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOREFDESC", this));

        CustomEditText ettoGeoref = (CustomEditText) pRow.findViewById(R.id.ettoGeoref);
        ettoGeoref.setEnabled(pCanUpdate);
        ettoGeoref.setTag(pPosition);
        mUIViews.put("ACK_TOGEOREF", ettoGeoref);
        ettoGeoref.setText(mVal.get(pPosition).ACK_TOGEOREF);
        ettoGeoref.setOnTouchListener(new setFieldChangeHandler(pPosition, "ACK_TOGEOREF", this));


    }


    /**
     * Adds the sequence, required marker, description and error text views to the row's title area
     * and registers the error view for the save handlers.
     */
    private void addTitleField(LinearLayout pLinearLayout, R5OPERATORACTCHECKLISTS pRecord) {
        // Creates this row's mUIViews after the previous row left it null, which buildItemLayout
        // relies on by calling this builder first.
        initValues();
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vParams.leftMargin = 5;
        LinearLayout vTitleLeft = (LinearLayout) pLinearLayout.findViewById(R.id.llchklisttitleleft);
        LinearLayout vTitleRight = (LinearLayout) pLinearLayout.findViewById(R.id.llchklisttitleright);

        // Sequence text, tagged "title_seq" so highlightSelectedRow can recolour it.
        TextView vTxt1 = new TextView(mChkLists);
        vTxt1.setGravity(Gravity.LEFT);
        vTxt1.setTextAppearance(mChkLists, R.style.HiliteText);
        vTxt1.setTag("title_seq");
        vParams.leftMargin = 5;
        vTxt1.setLayoutParams(vParams);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Marker slot that shows an asterisk only when the record is required to close.
        TextView vTxt4 = new TextView(mChkLists);
        params1.leftMargin = 5;
        params1.gravity = Gravity.TOP;
        vTxt4.setGravity(Gravity.TOP);
        vTxt4.setLayoutParams(params1);

        // Description text, tagged "title_desc" for highlightSelectedRow.
        TextView vTxt3 = new TextView(mChkLists);
        vTxt3.setGravity(Gravity.LEFT);
        vTxt3.setTag("title_desc");
        vTxt3.setTextAppearance(mChkLists, R.style.HiliteText);
        vParams.leftMargin = 5;
        vTxt3.setLayoutParams(vParams);

        // Error text view; it is created for every row so SaveFailure and SingleUpdateFailure can
        // fill it later.
        TextView vTxt2 = new TextView(mChkLists);
        // A record that already carries an error message shows it beside smaller coloured title
        // texts and no required marker.
        if (pRecord.ACK_ERRORMESSAGE != null) {
            vTxt1.setGravity(Gravity.LEFT);
            vTxt1.setTextSize(14);
            vTxt1.setTextColor(Color.parseColor("#2F6CA2"));
            vTxt3.setGravity(Gravity.LEFT);
            vTxt3.setTextSize(14);
            vTxt3.setTextColor(Color.parseColor("#2F6CA2"));
            vParams.leftMargin = 5;
            // vParams is one object shared by the sequence, description and error views, so this
            // weight applies to all three.
            vParams.weight = 1.0f;
            vTxt2.setLayoutParams(vParams);
            vTxt2.setTextColor(Color.RED);
            vTxt2.setGravity(Gravity.TOP);
            vTxt1.setText(pRecord.ACK_SEQUENCE);
            vTxt3.setText(pRecord.ACK_DESC);
            vTxt2.setText(pRecord.ACK_ERRORMESSAGE);
        } else {
            vTxt1.setText(pRecord.ACK_SEQUENCE);
            // ACK_REQUIREDTOCLOSE "YES" gives a red asterisk and "WARN" an asterisk in a second
            // colour; any other value leaves the marker empty.
            if (GenericUtility.isStringEqual(pRecord.ACK_REQUIREDTOCLOSE, "YES")) {
                vTxt4.setTextColor(Color.RED);
                vTxt4.setText("*");
            } else if (GenericUtility.isStringEqual(pRecord.ACK_REQUIREDTOCLOSE, "WARN")) {
                vTxt4.setTextColor(Color.parseColor("#FFA500"));
                vTxt4.setText("*");
            }
            vTxt3.setText(pRecord.ACK_DESC);
            // Without an error the error view takes no space until a save handler makes it
            // visible.
            vTxt2.setVisibility(View.GONE);
        }

        // Registered under ACK_ERRORMESSAGE, the key the save handlers use to show or clear the
        // row's error.
        mUIViews.put("ACK_ERRORMESSAGE", vTxt2);

        // Order in the left title area is sequence, marker, description.
        vTitleLeft.addView(vTxt1);
        vTitleLeft.addView(vTxt4);
        vTitleLeft.addView(vTxt3);
        vTitleRight.addView(vTxt2);
    }


    /**
     * Adds one label-and-value line to the tablet's read-only column; label and value get width 0
     * and equal weight, so each takes half the line.
     */
    private void addLeftSideField(LinearLayout pLinearLayout, String pFieldName, String pFieldValue) {

        LinearLayout vLinearLayoutField1 = new LinearLayout(mChkLists);
        vLinearLayoutField1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1));

        TextView vTxt1 = new TextView(mChkLists);
        vTxt1.setGravity(Gravity.RIGHT);

        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        vParams.leftMargin = 5;
        vParams.width = 0;
        vParams.weight = 1.0f;
        vTxt1.setLayoutParams(vParams);
        vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
        vTxt1.setText(pFieldName);
        vTxt1.setGravity(Gravity.RIGHT);

        vLinearLayoutField1.addView(vTxt1);

        // The label is compared with the translated "Meter Reading" text, so both must come from
        // GenericUtility.getString with the same key and suffix.
        String vMeterRead = GenericUtility.getString("Meter Reading") + ": ";

        // The meter reading field is shown as a read-only check box instead of text
        if (pFieldName.compareTo(vMeterRead) == 0) {
            CheckBox chkMeterRead = new CheckBox(mChkLists);

            // The meter reading is shown as a disabled check box that is selected when a reading
            // exists; the reading itself is not displayed.
            if (pFieldValue == null) {
                chkMeterRead.setSelected(false);
            } else {
                chkMeterRead.setSelected(true);
            }
            chkMeterRead.setFocusable(false);
            chkMeterRead.setEnabled(false);

            vLinearLayoutField1.addView(chkMeterRead);
        } else {
            TextView vTxt2 = new TextView(mChkLists);
            LinearLayout.LayoutParams vParams1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
            vTxt2.setTextAppearance(Utility.currentActivity.getApplicationContext(),
                    R.style.TextFieldMediumBlackText);
            vTxt2.setGravity(Gravity.LEFT);
            vParams1.width = 0;
            vParams1.weight = 1.0f;
            vTxt2.setLayoutParams(vParams1);
            vTxt2.setText(pFieldValue);

            vLinearLayoutField1.addView(vTxt2);
        }
        pLinearLayout.addView(vLinearLayoutField1);
    }


	
	// Builds the input widgets of one checklist row according to mRowType and
	// registers them in mUIViews under their field names.
	@SuppressLint("SetTextI18n")
	private void addRightSideField(LinearLayout pLinearLayout,
			final int pPosition, View pRow, Boolean pCanUpdate) {

		// Inputs for the row type go into the upper line and the follow-up and final-occurrence
		// boxes into the lower line.
		LinearLayout vLinearLayoutUpper = new LinearLayout(pRow.getContext());
		LinearLayout.LayoutParams vParamsLU = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vLinearLayoutUpper.setLayoutParams(vParamsLU);
		vLinearLayoutUpper.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout vLinearLayoutLower = new LinearLayout(pRow.getContext());
		LinearLayout.LayoutParams vParamsLL = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vLinearLayoutLower.setLayoutParams(vParamsLL);
		vLinearLayoutLower.setOrientation(LinearLayout.HORIZONTAL);

		final TextView vTxtLeft = new TextView(mChkLists);
		vTxtLeft.setTextAppearance(
				Utility.currentActivity.getApplicationContext(),
				R.style.TextFieldMediumText);
		vTxtLeft.setGravity(Gravity.RIGHT);
		// vParams is shared by both labels, so the last weight set on it applies to each of them.
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vParams.leftMargin = 0;
		vParams.width = 0;
		vParams.weight = 0.01f;
		vTxtLeft.setLayoutParams(vParams);

		TextView vTxtRight = new TextView(mChkLists);
		vParams.leftMargin = 0;
		vParams.width = 0;
		vParams.weight = 3.0f;
		vTxtRight.setLayoutParams(vParams);
		vTxtRight.setGravity(Gravity.RIGHT);
		vTxtRight.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

		// Type 0 shows one completed check box.
		if (mRowType == 0) {
			final CheckBox vCompletedChkbox = new CheckBox(mChkLists);
			vCompletedChkbox.setFocusable(false);
			vCompletedChkbox.setTag(pPosition);

			vCompletedChkbox.setEnabled(pCanUpdate);
			vCompletedChkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The position comes from the box's tag, and the edit works on a copy of the
					// mVal record.
					mRecordPosition = (Integer) vCompletedChkbox.getTag();
					copyValsFromSelectedRecord(mVal.get(mRecordPosition));
					highlightSelectedRow(pPosition);
					// A stored null counts as "-", so the first check of a never-set box is a
					// change.
					String vIsCompletedDB = mVal.get(mRecordPosition).ACK_COMPLETED;
					if (vIsCompletedDB == null) {
						vIsCompletedDB = "-";
					}
					mCurrentRecord.ACK_COMPLETED = vCompletedChkbox.isChecked() ? "+"
							: "-";
					// A record is queued only when the new flag differs from mVal; because
					// addRecord writes the copy into mVal, checking a stored null queues "+" and
					// unchecking then compares "-" with "+" and queues again.
					if (mCurrentRecord.ACK_COMPLETED.compareTo(vIsCompletedDB) != 0) {
						mIsValueChanged = true;
						addRecord(mCurrentRecord, mRecordPosition);
					}
				}
			});
			vTxtLeft.setText(GenericUtility.getString("Completed") + ":");
			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vCompletedChkbox);
			mUIViews.put("ACK_COMPLETED", vCompletedChkbox);
		}

		else if (mRowType == 1) {
			vParams.leftMargin = 0;
			vParams.width = 0;
			vParams.weight = 0.01f;

			vTxtLeft.setLayoutParams(vParams);

			vTxtLeft.setText(GenericUtility.getString("Yes") + ":");

			vTxtRight.setText(GenericUtility.getString("No") + ":");

			// Type 1 shows Yes and No boxes that exclude each other.
			final CheckBox vYesChkbox = new CheckBox(mChkLists);
			final CheckBox vNoChkbox = new CheckBox(mChkLists);

			vNoChkbox.setEnabled(pCanUpdate);
			vYesChkbox.setEnabled(pCanUpdate);
			vYesChkbox.setTag(pPosition);
			vNoChkbox.setTag(pPosition);

			vYesChkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mRecordPosition = (Integer) vYesChkbox.getTag();
					R5OPERATORACTCHECKLISTS vPrevRecord = mVal.get(mRecordPosition);
					copyValsFromSelectedRecord(vPrevRecord);
					highlightSelectedRow(pPosition);

					// Checking Yes unchecks No and stores "+" and "-"; unchecking Yes only sets
					// ACK_YES to "-".
					if (vYesChkbox.isChecked() == true) {
						vNoChkbox.setChecked(false);
						mCurrentRecord.ACK_YES = "+";
						mCurrentRecord.ACK_NO = "-";
					} else
						mCurrentRecord.ACK_YES = "-";

					// The previous ACK_YES is compared as stored, without the null-to-"-" step the
					// No handler uses.
					String vYes = "-";
					if (vPrevRecord != null)
						vYes = vPrevRecord.ACK_YES;
					if (GenericUtility.isStringEqual(mCurrentRecord.ACK_YES, vYes) == false) {
						mIsValueChanged = true;
						addRecord(mCurrentRecord, mRecordPosition);
					}
				}

			});

			vNoChkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mRecordPosition = (Integer) vNoChkbox.getTag();
					copyValsFromSelectedRecord(mVal.get(mRecordPosition));
					highlightSelectedRow(pPosition);

					// A stored null No flag counts as "-".
					String vValue = mVal.get(mRecordPosition).ACK_NO;
					if (vValue == null)
						vValue = "-";
					// Checking No unchecks Yes and stores the opposite flags; unchecking No only
					// sets ACK_NO to "-".
					if (vNoChkbox.isChecked() == true) {
						vYesChkbox.setChecked(false);
						mCurrentRecord.ACK_NO = "+";
						mCurrentRecord.ACK_YES = "-";
					} else
						mCurrentRecord.ACK_NO = "-";
					if (mCurrentRecord.ACK_NO.compareTo(vValue) != 0) {
						mIsValueChanged = true;
						addRecord(mCurrentRecord, mRecordPosition);
					}
				}
			});

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vYesChkbox);
			vLinearLayoutUpper.addView(vTxtRight);
			vLinearLayoutUpper.addView(vNoChkbox);
			mUIViews.put("ACK_YES", vYesChkbox);
			mUIViews.put("ACK_NO", vNoChkbox);
		}

		else if (mRowType == 2) {
			// Type 2 shows the finding as tappable text that opens a list of findings.
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");

			vParams.leftMargin = 2;
			vParams.weight = 2.0f;
			vTxtLeft.setLayoutParams(vParams);

			final TextView vFindingDisplay = new TextView(mChkLists);
			vFindingDisplay
					.setBackgroundResource(R.drawable.checklist_txt_background);
			vFindingDisplay.setEnabled(pCanUpdate);
			
			
			vParams.leftMargin = 2;
			vParams.weight = 4.0f;
			vFindingDisplay.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vFindingDisplay.setLayoutParams(vParams);

			vFindingDisplay.setTag(pPosition);

			mUIViews.put("ACK_FINDING_DISPLAY",
					vFindingDisplay);

			vFindingDisplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position comes from the builder's parameter rather than the tag.
					mRecordPosition = pPosition;
					copyValsFromSelectedRecord(mVal
							.get(mRecordPosition));
					highlightSelectedRow(pPosition);
					((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
					showLov(((OperatorCheckListDataController) mDataController)
							.getLocalLOVData("ACK_FINDING"));
				}

			});
			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vFindingDisplay);
		}

		else if (mRowType == 3) {

			// Type 3 shows a numeric result and its unit; vParamsRow3 is one object given to the
			// label, the field and the unit view, so each later weight assignment applies to all
			// three.
			LinearLayout.LayoutParams vParamsRow3 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			vParamsRow3.weight = 2.0f;
			vParamsRow3.leftMargin = 2;
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");
			vTxtLeft.setLayoutParams(vParamsRow3);

			vParamsRow3.weight = 4.0f;
			final EditText vResult = new EditText(mChkLists);
			vResult.setEnabled(pCanUpdate);
			vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

			vResult.setLayoutParams(vParamsRow3);
			vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			vResult.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			vResult.setTag(pPosition);

			// The text watcher is attached on touch, so text set while the row is built does not
			// queue the record; each touch attaches another watcher to the same field.
			vResult.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {

					mRecordPosition = (Integer) vResult.getTag();
					highlightSelectedRow(pPosition);
					v.requestFocus();
					((EditText) v).setCursorVisible(true);

					// Marks this row for the keyboard scroll in setListenerToRootView.
					mNotesPosition = mRecordPosition;
					setListenerToRootView();
					((EditText) v)
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									// Every change copies the mVal record, sets ACK_VALUE to the
									// raw text and queues it without comparing to the stored
									// value.
									mRecordPosition = (Integer) vResult
											.getTag();
									copyValsFromSelectedRecord(mVal
											.get(mRecordPosition));
									mCurrentRecord.ACK_VALUE = s
											.toString();
									mIsValueChanged = true;
									addRecord(mCurrentRecord,
											mRecordPosition);
								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {

								}

								@Override
								public void onTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {

								}

							});

					return false;
				}

			});

			vResult.setBackgroundResource(R.drawable.checklist_txt_background);

			vParamsRow3.weight = 0.05f;

			TextView vUOM = new TextView(mChkLists);
			vUOM.setEnabled(pCanUpdate);
			vUOM.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			vUOM.setBackgroundResource(R.drawable.checklist_txt_background);
			vUOM.setLayoutParams(vParamsRow3);

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vResult);
			vLinearLayoutUpper.addView(vUOM);
			mUIViews.put("ACK_VALUE", vResult);
			mUIViews.put("ACK_UOM", vUOM);
		}

		else if (mRowType == 4) {
			// Type 4 builds the same numeric result and unit inputs as type 3.
			LinearLayout.LayoutParams vParamsRow4 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			vParamsRow4.leftMargin = 2;
			vParamsRow4.weight = 2.0f;
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");
			vTxtLeft.setLayoutParams(vParamsRow4);

			vParamsRow4.leftMargin = 2;
			vParamsRow4.weight = 4.0f;
			final EditText vResult = new EditText(mChkLists);

			vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

			vResult.setLayoutParams(vParamsRow4);
			vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			vResult.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			vResult.setTag(pPosition);
			vResult.setEnabled(pCanUpdate);
			
			vResult.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {

					mRecordPosition = (Integer) vResult.getTag();
					highlightSelectedRow(pPosition);

					v.requestFocus();
					((EditText) v).setCursorVisible(true);
					mNotesPosition = mRecordPosition;
					setListenerToRootView();
					((EditText) v)
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									mRecordPosition = (Integer) vResult
											.getTag();
									copyValsFromSelectedRecord(mVal
											.get(mRecordPosition));
									mCurrentRecord.ACK_VALUE = s
											.toString();
									mIsValueChanged = true;
									addRecord(mCurrentRecord,
											mRecordPosition);
								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {

								}

								@Override
								public void onTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {
								}
							});
					return false;
				}
			});
			vResult.setBackgroundResource(R.drawable.checklist_txt_background);

			TextView vUOMVal = new TextView(mChkLists);
			vUOMVal.setEnabled(pCanUpdate);
			vUOMVal.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			vUOMVal.setBackgroundResource(R.drawable.checklist_txt_background);
			vParamsRow4.weight = 0.05f;
			vUOMVal.setLayoutParams(vParamsRow4);

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vResult);
			vLinearLayoutUpper.addView(vUOMVal);
			mUIViews.put("ACK_VALUE", vResult);
			mUIViews.put("ACK_UOM", vUOMVal);
			
		}

		else if (mRowType == 5) {
			
			// Type 5 combines the finding list of type 2 with the numeric result and unit of type
			// 3.
			LinearLayout.LayoutParams vParamsRow51 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 4.0f;
			vTxtLeft.setText(GenericUtility.getString("Result") + ":");
			vTxtLeft.setLayoutParams(vParamsRow51);

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 4.0f;
			final TextView vFinding = new TextView(mChkLists);
			vFinding.setEnabled(pCanUpdate);
			vFinding.setLayoutParams(vParamsRow51);
			vFinding.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vFinding.setBackgroundResource(R.drawable.checklist_txt_background);

			vFinding.setTag(pPosition);
			// Works like the type 2 finding display, opening the list of findings for this row's
			// working copy.
			vFinding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mRecordPosition = pPosition;
					highlightSelectedRow(pPosition);
					copyValsFromSelectedRecord(mVal
							.get(mRecordPosition));
					((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
					showLov(((OperatorCheckListDataController) mDataController)
							.getLocalLOVData("ACK_FINDING"));
				}
			});

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 3.0f;
			final EditText vResultValue1 = new EditText(mChkLists);
			vResultValue1.setEnabled(pCanUpdate);
			vResultValue1.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vResultValue1.setBackgroundResource(R.drawable.checklist_txt_background);
			vResultValue1.setLayoutParams(vParamsRow51);
			vResultValue1.setImeOptions(EditorInfo.IME_ACTION_DONE);
			vResultValue1.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			vResultValue1.setTag(pPosition);
			// Same touch-then-watch pattern as the type 3 result field.
			vResultValue1.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {

					mRecordPosition = (Integer) vResultValue1.getTag();
					highlightSelectedRow(pPosition);
					v.requestFocus();
					((EditText) v).setCursorVisible(true);
					mNotesPosition = mRecordPosition;
					setListenerToRootView();
					((EditText) v)
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void afterTextChanged(Editable s) {
									mRecordPosition = (Integer) vResultValue1
											.getTag();
									copyValsFromSelectedRecord(mVal
											.get(mRecordPosition));
									mCurrentRecord.ACK_VALUE = s
											.toString();
									mIsValueChanged = true;
									addRecord(mCurrentRecord,
											mRecordPosition);
								}

								@Override
								public void beforeTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {
								}

								@Override
								public void onTextChanged(
										CharSequence arg0,
										int arg1, int arg2,
										int arg3) {
								}
							});
					return false;
				}
			});

			vParamsRow51.leftMargin = 2;
			vParamsRow51.weight = 1f;

			TextView vUOMValue = new TextView(mChkLists);
			vUOMValue.setEnabled(pCanUpdate);
			vUOMValue.setTextAppearance(mChkLists,
					R.style.TextFieldMediumText);
			vUOMValue.setBackgroundResource(R.drawable.checklist_txt_background);
			vUOMValue.setLayoutParams(vParamsRow51);

			vLinearLayoutUpper.addView(vTxtLeft);
			vLinearLayoutUpper.addView(vFinding);
			vLinearLayoutUpper.addView(vResultValue1);
			vLinearLayoutUpper.addView(vUOMValue);
			mUIViews.put("ACK_FINDING_DISPLAY",
					vFinding);
			mUIViews.put("ACK_VALUE", vResultValue1);
			mUIViews.put("ACK_UOM", vUOMValue);			
			
		}

		// The upper line is added before the follow-up line, so inputs appear above the follow-up
		// box.
		pLinearLayout.addView(vLinearLayoutUpper);

		TextView vTxt1 = new TextView(mChkLists);
		LinearLayout.LayoutParams vParamsFinal = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		vParamsFinal.leftMargin = 0;
		vParamsFinal.width = 0;
		vParamsFinal.weight = 0.01f;
		vTxt1.setLayoutParams(vParamsFinal);

		vTxt1.setText(GenericUtility.getString("Follow-up") + ":");
		vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
		vTxt1.setGravity(Gravity.RIGHT);
		vLinearLayoutLower.addView(vTxt1);

		// Every row type gets a follow-up box; its stored flag is applied afterwards by
		// buildItemLayout.
		final CheckBox vFollowUpChkbox = new CheckBox(mChkLists);
		vFollowUpChkbox.setEnabled(pCanUpdate);
		vFollowUpChkbox.setTag(pPosition);
		vFollowUpChkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRecordPosition = (Integer) vFollowUpChkbox.getTag();

				highlightSelectedRow(pPosition);
				copyValsFromSelectedRecord(mVal.get(mRecordPosition));

				// A stored null follow-up flag counts as "-", and the record is queued only when
				// the new flag differs.
				String vValue = mVal.get(mRecordPosition).ACK_FOLLOWUP;
				if (vValue == null)
					vValue = "-";
				if (vFollowUpChkbox.isChecked())
					mCurrentRecord.ACK_FOLLOWUP = "+";
				else
					mCurrentRecord.ACK_FOLLOWUP = "-";
				if (mCurrentRecord.ACK_FOLLOWUP.compareTo(vValue) != 0) {
					mIsValueChanged = true;
					addRecord(mCurrentRecord, mRecordPosition);

				}
			}
		});

		vLinearLayoutLower.addView(vFollowUpChkbox);
		mUIViews.put("ACK_FOLLOWUP",
				vFollowUpChkbox);

		// The final-occurrence box is added only for records with an occurrence, read from
		// mRecordValue, the record being built.
		if (Boolean.valueOf(!GenericUtility
				.isStringBlank(mRecordValue.ACK_OCCURRENCE))) {
			TextView vTtxt2 = new TextView(mChkLists);

			vParamsFinal.leftMargin = 0;
			vParamsFinal.width = 0;
			vParamsFinal.weight = 8.0f;
			vTtxt2.setLayoutParams(vParamsFinal);
			vTtxt2.setGravity(Gravity.RIGHT);
			vTtxt2.setText(GenericUtility.getString("Final Occurrence") + ":");
			vTtxt2.setTextAppearance(
					Utility.currentActivity.getApplicationContext(),
					R.style.TextFieldMediumText);
			vLinearLayoutLower.addView(vTtxt2);

			final CheckBox vFinalOccurenceChkbox = new CheckBox(mChkLists);
			vFinalOccurenceChkbox.setEnabled(pCanUpdate);
			vFinalOccurenceChkbox.setTag(pPosition);
			vFinalOccurenceChkbox
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mRecordPosition = (Integer) vFinalOccurenceChkbox
									.getTag();
							copyValsFromSelectedRecord(mVal
									.get(mRecordPosition));
							highlightSelectedRow(pPosition);
							// Same comparison as the follow-up box, with a stored null counting as
							// "-".
							String vValue = mVal.get(mRecordPosition).ACK_FINALOCCURRENCE;
							if (vValue == null)
								vValue = "-";
							if (vFinalOccurenceChkbox.isChecked())
								mCurrentRecord.ACK_FINALOCCURRENCE = "+";
							else
								mCurrentRecord.ACK_FINALOCCURRENCE = "-";
							if (mCurrentRecord.ACK_FINALOCCURRENCE
									.compareTo(vValue) != 0) {
								mIsValueChanged = true;
								addRecord(mCurrentRecord, mRecordPosition);

							}

						}

					});
			vLinearLayoutLower.addView(vFinalOccurenceChkbox);
			mUIViews.put("ACK_FINALOCCURRENCE", vFinalOccurenceChkbox);
			
		}
		
		// Appending here keeps mViewObjects index equal to row position; the map is then set to
		// null so the next row starts a new one.
		mViewObjects.add(mUIViews);
		mUIViews = null;
		pLinearLayout.addView(vLinearLayoutLower);
	}


	/**
	 * Handles the default header values: shows the organization, switches the screen to create
	 * mode with empty fields, and copies organization, start date, creator and task into the
	 * controller's header record.
	 */
	public void GetDefaultOperatorCheckListSuccess(NotificationData pData) {

		String vOrg;

		vOrg = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("ORGANIZATION");
		mOrgCode = (EditText) getView().findViewById(R.id.etOrgDesc);
		mOrgCode.setText(vOrg);
		// Puts the screen in create mode and hides the item area; clearFields then empties the
		// codes and descriptions.
		enableDisablefields(false);
		mItemView.setVisibility(View.GONE);
		mNoRecordsView.setVisibility(View.VISIBLE);
		clearFields();

		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("ORGANIZATION");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_STARTDATE = (Date) ((OperatorCheckListDataController) mDataController).mHeaderData.get("STARTDATE");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CREATEDBY = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("CREATEDBY");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK = (String) ((OperatorCheckListDataController) mDataController).mHeaderData.get("TASKCODE");
		// enableDisablefields(false) already enabled these fields; they are enabled again after
		// the header values are copied.
		mOrgCode.setEnabled(true);
		mTaskPlanCode.setEnabled(true);
		mEquipCode.setEnabled(true);
		Utility.currentActivity.showHideProgress(false);
		// A freshly loaded header has nothing unsaved.
		Utility.getSession().isRecordChanged = false;
	}


	/**
	 * Empties the header codes, checklist code, performed-by, reviewed-by and both description
	 * labels; the organization field is left as it is.
	 */
	private void clearFields() {
		mTaskPlanCode.setText("");
		mEquipCode.setText("");
		((EditText) getView().findViewById(R.id.etCheckListCodeDesc)).setText("");
		((EditText) getView().findViewById(R.id.etvPerformedByDesc)).setText("");
		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");
		((TextView) getView().findViewById(R.id.tvTaskPlanDesc)).setText("");
		((TextView) getView().findViewById(R.id.tvEquipDesc)).setText("");
	}


	/**
	 * After completion the controller gets a new empty header record, then default values and
	 * items are requested again, and the answers arrive in GetDefaultOperatorCheckListSuccess and
	 * ShowCheckListItems.
	 */
	public void CompleteOperatorChecklistSuccess(NotificationData pData) {
		((OperatorCheckListDataController) mDataController).mHeaderValues = new R5OPERATORCHECKLISTS();
		((OperatorCheckListDataController) mDataController).getOperatorCheckListsDefault();
		((OperatorCheckListDataController) mDataController).getCheckListItems();
		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);
	}


	/**
	 * Same reset as completion: new header record, defaults and items requested again.
	 */
	public void CancelOperatorChecklistSuccess(NotificationData pData) {
		((OperatorCheckListDataController) mDataController).mHeaderValues = new R5OPERATORCHECKLISTS();
		((OperatorCheckListDataController) mDataController).getOperatorCheckListsDefault();
		((OperatorCheckListDataController) mDataController).getCheckListItems();
		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);
	}


	/**
	 * Update success event handler... server response has been returned.
	 */

	public void UpdateSuccess(NotificationData pData) {
		String vMsg;
		// The batch save succeeded, so the pending list is dropped by resetValues and the changed
		// flag is cleared.
		Utility.getSession().setisRecordChanged(false);
		resetValues();
		// When the save was started by the follow-up action, the follow-up work order request runs
		// now, and its success handler reloads the items; otherwise the items are reloaded here.
		if (mIsCreateFollowupWO) {
			mIsCreateFollowupWO = false;
			((OperatorCheckListDataController) mDataController).createFollowUpWorkOrder();
		} else {
			vMsg = GenericUtility.getString("Record was successfully saved.");
			showNotification(vMsg);
			((OperatorCheckListDataController) mDataController).getCheckListItems();
		}

		((EditText) getView().findViewById(R.id.etvPerformedByDesc)).setText("");
		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMEDBY = null; 
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMED = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWED = null;

	}


	/**
	 * Handles a created checklist: shows and stores the new OCK_CODE and OCK_ORG from the
	 * notification, so the header refers to the saved checklist.
	 */
	public void AddOperatorCheckList(NotificationData pData) {
		Utility.getSession().setisRecordChanged(false);
		EditText vCheckListCodeDesc;
		vCheckListCodeDesc = (EditText) getView().findViewById(R.id.etCheckListCodeDesc);
		vCheckListCodeDesc.setText((String) pData.userInfo.get("OCK_CODE"));
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CODE = (String) pData.userInfo.get("OCK_CODE");
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG = (String) pData.userInfo.get("OCK_ORG");
		String[] vParams = { GenericUtility.getString("Check List"), ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CODE };
		// Fills :PARAM1 and :PARAM2 from vParams, for example "Check List" and the new code.
		String vMsg = GenericUtility.parseMessage(GenericUtility.getString(":PARAM1 :PARAM2 was saved successfully."), vParams);
		showNotification(vMsg);
	}


	/**
	 * Replaces mCurrentRecord with a new record whose fields are copied one by one from pRecord,
	 * so edits to the copy leave the mVal entry unchanged until addRecord stores the copy in its
	 * place.
	 */
	private void copyValsFromSelectedRecord(R5OPERATORACTCHECKLISTS pRecord) {
		mCurrentRecord = new R5OPERATORACTCHECKLISTS();
		mCurrentRecord.ACK_CODE = pRecord.ACK_CODE;
		mCurrentRecord.ACK_ASMLEVEL = pRecord.ACK_ASMLEVEL;
		mCurrentRecord.ACK_ACT = pRecord.ACK_ACT;
		mCurrentRecord.ACK_COMPLETED = pRecord.ACK_COMPLETED;
		mCurrentRecord.ACK_DESC = pRecord.ACK_DESC;
		mCurrentRecord.ACK_COMPLEVEL = pRecord.ACK_COMPLEVEL;
		mCurrentRecord.ACK_COMPLOCATION = pRecord.ACK_COMPLOCATION;
		mCurrentRecord.ACK_CONDITION = pRecord.ACK_CONDITION;
		mCurrentRecord.ACK_ERRORMESSAGE = pRecord.ACK_ERRORMESSAGE;
		mCurrentRecord.ACK_EVENT = pRecord.ACK_EVENT;
		mCurrentRecord.ACK_EVENTORG = pRecord.ACK_EVENTORG;
		mCurrentRecord.ACK_FINDING = pRecord.ACK_FINDING;
		mCurrentRecord.ACK_FINDINGDISPLAY = pRecord.ACK_FINDINGDISPLAY;
		mCurrentRecord.ACK_FOLLOWUP = pRecord.ACK_FOLLOWUP;
		mCurrentRecord.ACK_FOLLOWUPACT = pRecord.ACK_FOLLOWUPACT;
		mCurrentRecord.ACK_FOLLOWUPEVENT = pRecord.ACK_FOLLOWUPEVENT;
		mCurrentRecord.ACK_LOTO = pRecord.ACK_LOTO;
		mCurrentRecord.ACK_MATLIST = pRecord.ACK_MATLIST;
		mCurrentRecord.ACK_NO = pRecord.ACK_NO;
		mCurrentRecord.ACK_NOTES = pRecord.ACK_NOTES;
		mCurrentRecord.ACK_OBJECT = pRecord.ACK_OBJECT;
		mCurrentRecord.ACK_OBJECT_ORG = pRecord.ACK_OBJECT_ORG;
		mCurrentRecord.ACK_OBJECTLEVEL = pRecord.ACK_OBJECTLEVEL;
		mCurrentRecord.ACK_OCCURRENCE = pRecord.ACK_OCCURRENCE;
		mCurrentRecord.ACK_PARENTKEY = pRecord.ACK_PARENTKEY;
		mCurrentRecord.ACK_POINT = pRecord.ACK_POINT;
		mCurrentRecord.ACK_POINTTYPE = pRecord.ACK_POINTTYPE;
		mCurrentRecord.ACK_POSSIBLEFINDINGS = pRecord.ACK_POSSIBLEFINDINGS;
		mCurrentRecord.ACK_READING = pRecord.ACK_READING;
		mCurrentRecord.ACK_RECORDID = pRecord.ACK_RECORDID;
		mCurrentRecord.ACK_REQUIREDTOCLOSE = pRecord.ACK_REQUIREDTOCLOSE;
		mCurrentRecord.ACK_SEQUENCE = pRecord.ACK_SEQUENCE;
		mCurrentRecord.ACK_SYSLEVEL = pRecord.ACK_SYSLEVEL;
		mCurrentRecord.ACK_TASK = pRecord.ACK_TASK;
		mCurrentRecord.ACK_TASKCHECKLISTCODE = pRecord.ACK_TASKCHECKLISTCODE;
		mCurrentRecord.ACK_TYPE = pRecord.ACK_TYPE;
		mCurrentRecord.ACK_UOM = pRecord.ACK_UOM;
		mCurrentRecord.ACK_UPDATECOUNT = pRecord.ACK_UPDATECOUNT;
		mCurrentRecord.ACK_UPDATED = pRecord.ACK_UPDATED;
		mCurrentRecord.ACK_UPDATEDBY = pRecord.ACK_UPDATEDBY;
		mCurrentRecord.ACK_VALUE = pRecord.ACK_VALUE;
		mCurrentRecord.ACK_YES = pRecord.ACK_YES;
		mCurrentRecord.ACK_FINALOCCURRENCE = pRecord.ACK_FINALOCCURRENCE;
		mCurrentRecord.ACK_FROMPOINT = pRecord.ACK_FROMPOINT;
		mCurrentRecord.ACK_FROMPOINT_UPLOAD = pRecord.ACK_FROMPOINT_UPLOAD;
		mCurrentRecord.ACK_FROMGEOREF = pRecord.ACK_FROMGEOREF;
		mCurrentRecord.ACK_FROMREFDESC = pRecord.ACK_FROMREFDESC;
		mCurrentRecord.ACK_TOPOINT = pRecord.ACK_TOPOINT;
		mCurrentRecord.ACK_TOPOINT_UPLOAD = pRecord.ACK_TOPOINT_UPLOAD;
		mCurrentRecord.ACK_TOGEOREF = pRecord.ACK_TOGEOREF;
		mCurrentRecord.ACK_TOREFDESC = pRecord.ACK_TOREFDESC;
		// ROW_POSITION is copied so a record saved on its own can still be matched to its row.
		mCurrentRecord.additionalFields.put("ROW_POSITION", pRecord.additionalFields.get("ROW_POSITION"));
	}


	/**
	 * Looks up the finding code for the given finding description.
	 */
	private String getFindingCode(String pFindingName) {
		DBManager vDBManager = new DBManager();
		if (!pFindingName.isEmpty()) {
			// The description is passed through sqlSafe before it is placed in the query text.
			GridData vGridData = vDBManager.getData("select fnd_code from r5findings where fnd_desc = " + vDBManager.sqlSafe(pFindingName));
			if (vGridData.fieldValues.size() != 0) {
				return vGridData.getFieldAsString("FND_CODE", 0);
			}
		}
		return null;
	}


	/**
	 * Stores an edited record for row pLocation when mIsValueChanged is set: shows the row's save
	 * button, replaces any queued record with the same ACK_CODE, puts the record into mVal and
	 * marks the session changed.
	 */
	private void addRecord(R5OPERATORACTCHECKLISTS pRecord, int pLocation) {
		if (mIsValueChanged) {
			HashMap<String, Object> vCurrentView = mViewObjects.get(pLocation);
			Button vSingleSaveButton = (Button) vCurrentView.get("SINGLE_SAVE_BUTTON");
			((ProgressBar) vCurrentView.get("ProgressBar")).setVisibility(View.GONE);
			vSingleSaveButton.setVisibility(View.VISIBLE);
			mItemView.findViewWithTag(pLocation).refreshDrawableState();
			// Removing by ACK_CODE first keeps one queued entry per record, holding its latest
			// values.
			removeExistingRecord(pRecord);
			mUpdatedRecords.add(pRecord);
			// After this, mVal holds the edited copy, so the next edit on this row compares
			// against these values.
			mVal.set(pLocation, pRecord);
			// Cleared here so each handler must set the flag again before its next call.
			mIsValueChanged = false;
			Utility.getSession().setisRecordChanged(true);
		}
	}


	/**
	 * Removes queued records whose ACK_CODE equals the given record's, using compareTo on the
	 * codes.
	 */
	private void removeExistingRecord(R5OPERATORACTCHECKLISTS pRecord) {
		for (int i = 0; i < mUpdatedRecords.size(); i++) {
			if (mUpdatedRecords.get(i).ACK_CODE.compareTo(pRecord.ACK_CODE) == 0) {
				mUpdatedRecords.remove(i);
			}
		}
	}


	@SuppressLint("InflateParams")
	public void ShowCheckListItems(NotificationData pData) {
		List<R5OPERATORACTCHECKLISTS> vList = (List<R5OPERATORACTCHECKLISTS>) pData.userInfo.get("RECORDS");

		// Resetting before assigning mVal keeps the new list, since resetValues sets mVal to null.
		resetValues();
		mVal = vList;

		if (mVal.size() > 0) {

			enableDisablefields(true);
			mNoRecordsView.setVisibility(View.GONE);
			mItemView.setVisibility(View.VISIBLE);
			// A new list is created before the first row, because each row's builder appends its
			// map to it.
			mViewObjects = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < mVal.size(); i++) {

				// mRecordValue must hold the record before buildItemLayout runs, since the builder
				// reads it.
				mRecordValue = mVal.get(i);
				View vView;
				if (Flags.ISPHONEAPP) {
					LayoutInflater vInflater = (LayoutInflater) mChkLists.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vView = vInflater.inflate(R.layout.enhancedchecklist_rowitem_phone, null);
				} else {
					LayoutInflater vInflater = (LayoutInflater) mChkLists.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vView = vInflater.inflate(R.layout.enhancedchecklist_rowitem, null);
				}
				buildItemLayout(i, vView);
				// Tapping anywhere on a row highlights it, using the row's position tag.
				vView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						highlightSelectedRow((Integer) v.getTag());
					}
				});

			}
			// mSelectedIndex is already -1 after resetValues, so this call returns early and no
			// row starts highlighted.
			highlightSelectedRow(-1);
			ScrollView vScrollView =(ScrollView)getView().findViewById(R.id.scroller);
			if(vScrollView!=null)
				vScrollView.fullScroll(ScrollView.FOCUS_UP);

		} else {

			enableDisablefields(false);
			mNoRecordsView.setVisibility(View.VISIBLE);
			mItemView.setVisibility(View.GONE);

		}
		// Without update permission the footer actions are disabled and an alert explains why;
		// progress is hidden in both cases.
		Boolean vCanUpdate = enforceSecurityInUpdateMode();
		if (!vCanUpdate) {
			enableFields(vCanUpdate);
			Utility.currentActivity.showHideProgress(false);
			DialogUtility.showAlertDialog(getView(), GenericUtility.getString("You do not have permission to perform this function."), GenericUtility.getString("OK"), GenericUtility.getString("EAM Mobile"));
		} else
			Utility.currentActivity.showHideProgress(false);

	}


	/**
	 * Switches between create mode (false: header codes editable, create area shown) and update
	 * mode (true: header codes locked, update area, Save, Reset, performed-by and reviewed-by
	 * enabled).
	 */
	private void enableDisablefields(Boolean mIsEnable) {
		LinearLayout vLinearLayoutCreate, vLinearLayoutUpdate;
		ImageButton vSave, vReset;

		vLinearLayoutCreate = (LinearLayout) this.getActivity().findViewById(R.id.llCreate);
		vLinearLayoutUpdate = (LinearLayout) this.getActivity().findViewById(R.id.llupdate);
		EditText vPerform = (EditText) getView().findViewById(R.id.etvPerformedByDesc);
		EditText vReview = (EditText) getView().findViewById(R.id.etReviewedByDesc);

		vSave = (ImageButton) getView().findViewById(R.id.ibSave);
		vReset = (ImageButton) getView().findViewById(R.id.ibReset);
		// Header codes are editable only in create mode, the opposite of the item actions.
		mEquipCode.setEnabled(!mIsEnable);
		mTaskPlanCode.setEnabled(!mIsEnable);
		mOrgCode.setEnabled(!mIsEnable);

		vPerform.setEnabled(mIsEnable);
		vReview.setEnabled(mIsEnable);

		vSave.setEnabled(mIsEnable);
		vReset.setEnabled(mIsEnable);
		if (mIsEnable) {
			vLinearLayoutCreate.setVisibility(View.GONE);
			vLinearLayoutUpdate.setVisibility(View.VISIBLE);
			mCancelCheckListButton.setEnabled(true);
			mCompleteCheckListButton.setEnabled(true);
			if (!Flags.ISPHONEAPP) {
				// Locked header fields get a grey background and white text in update mode; phone
				// and tablet use separate drawables.
				mOrgCode.setBackgroundResource(R.drawable.txt_backgroundgrey);
				mEquipCode.setBackgroundResource(R.drawable.txt_backgroundgrey);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_backgroundgrey);
			} else {
				mOrgCode.setBackgroundResource(R.drawable.txt_backgroundgrey_phone);
				mEquipCode.setBackgroundResource(R.drawable.txt_backgroundgrey_phone);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_backgroundgrey_phone);
			}
			mOrgCode.setTextColor(Color.WHITE);
			mEquipCode.setTextColor(Color.WHITE);
			mTaskPlanCode.setTextColor(Color.WHITE);

		} else {
			vLinearLayoutCreate.setVisibility(View.VISIBLE);
			vLinearLayoutUpdate.setVisibility(View.GONE);
			mCancelCheckListButton.setEnabled(false);
			mCompleteCheckListButton.setEnabled(false);
			if (!Flags.ISPHONEAPP) {
				mOrgCode.setBackgroundResource(R.drawable.txt_background);
				mEquipCode.setBackgroundResource(R.drawable.txt_background);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_background);
			} else {
				mOrgCode.setBackgroundResource(R.drawable.txt_background_phone);
				mEquipCode.setBackgroundResource(R.drawable.txt_background_phone);
				mTaskPlanCode.setBackgroundResource(R.drawable.txt_background_phone);
			}
			mOrgCode.setTextColor(Color.BLACK);
			mEquipCode.setTextColor(Color.BLACK);
			mTaskPlanCode.setTextColor(Color.BLACK);

		}
	}



	/**
	 * Handles one row saved alone: chains the follow-up work order when requested, drops the
	 * record from the pending list and clears that row's progress bar and error text.
	 */
	public void SingleUpdateSuccess(NotificationData pData) {
		String vMsg;

		if (mIsCreateFollowupWO) {
			mIsCreateFollowupWO = false;
			((OperatorCheckListDataController) mDataController)
					.createFollowUpWorkOrder();
		} else {

			vMsg = GenericUtility.getString("Record was successfully saved.");
			showNotification(vMsg);
		}

		// The saved record comes back under "SUCCESS_ITEM"; its ACK_CODE removes the matching
		// pending entry.
		R5OPERATORACTCHECKLISTS vR5OPERATORACTCHECKLISTS = (R5OPERATORACTCHECKLISTS) pData.userInfo
				.get("SUCCESS_ITEM");

		removeExistingRecord(vR5OPERATORACTCHECKLISTS);

		((EditText) getView().findViewById(R.id.etvPerformedByDesc)).setText("");

		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");

		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_PERFORMED = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWED = null;


		// The session stays marked changed while other rows still have pending edits.
		if (mUpdatedRecords.isEmpty()) {

			Utility.getSession().isRecordChanged = false;
		}


		// The position comes from the ROW_POSITION field set in buildItemLayout; without it the
		// row's views are left as they are.
		Integer vRowPosition = (Integer) vR5OPERATORACTCHECKLISTS.additionalFields
				.get("ROW_POSITION");
		if (vRowPosition != null) {
			// The returned record replaces the row's mVal entry, so later comparisons use the
			// saved values.
			mVal.set(vRowPosition, vR5OPERATORACTCHECKLISTS);
			HashMap<String, Object> currentView = mViewObjects
					.get(vRowPosition);
			LinearLayout vItemView = (LinearLayout) mItemView
					.findViewWithTag(vRowPosition);

			((ProgressBar) vItemView.findViewById(R.id.progressBar))
					.setVisibility(View.GONE);
			((TextView) currentView.get("ACK_ERRORMESSAGE")).setText("");
			vItemView.refreshDrawableState();
		}

	}


	/**
	 * Handles a successful performed-by signature; reviewed-by is cleared on screen and in the
	 * header record, so a review must be signed after it.
	 */
	public void PerformedSuccess(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		

		((EditText) getView().findViewById(R.id.etReviewedByDesc)).setText("");

		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWEDBY = null;
		((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_REVIEWED = null;

		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);

	}


	/**
	 * Handles a successful reviewed-by signature by hiding progress, clearing the changed flag and
	 * showing the saved message.
	 */
	public void ReviewedSuccess(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);

		String vMsg = GenericUtility.getString("Record was successfully saved.");
		showNotification(vMsg);



	}


	/**
	 * After the follow-up request the items are requested again, and their answer rebuilds the
	 * rows in ShowCheckListItems.
	 */
	public void CreateFollowUpSuccess(NotificationData pData) {

		Utility.getSession().setisRecordChanged(false);
		
		String vMsg = GenericUtility.getString("Follow-Up Work Orders will be created after syncing with EAM Server.");  
		
		showNotification(vMsg);
		
		((OperatorCheckListDataController) mDataController).getCheckListItems();

	}


	/**
	 * Shows the text the controller sent under "MSG".
	 */
	@Override
	public void ShowMsg(NotificationData pData) {

		String vMsg = (String) pData.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(vMsg);

	}


	/**
	 * Shows the controller's "fault" text and cancels any follow-up chained to a save.
	 */
	public void Failure(NotificationData pData) {

		Utility.currentActivity.showHideProgress(false);
		mIsCreateFollowupWO = false;
		String faultMessage = (String) pData.userInfo.get("fault");
		Utility.currentActivity.showAlertBox(faultMessage);

	}


	/**
	 * Checks the header record for organization, equipment and task plan; a blank value shows one
	 * alert and returns false, so the Create action is not sent.
	 */
	private Boolean validateFields() {

		Boolean isValid = true;
		String vMsg;

		if (GenericUtility
				.isStringBlank(((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG)
				|| GenericUtility
						.isStringBlank(((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT)
				|| GenericUtility
						.isStringBlank(((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK)) {
			isValid = false;

			vMsg = GenericUtility
					.getString("Please enter data in all Required fields.");
			Utility.showAlertBox(vMsg);

		}

		return isValid;
	}


	// Marks failed items with their error message, then clears the errors of successful items.
	@SuppressWarnings("unchecked")
	public void SaveFailure(NotificationData pData) {
		// The notification carries the failed records under "CheckListFaultRecords" and the saved
		// ones under "CheckListUpdatedRecords".
		List<R5OPERATORACTCHECKLISTS> vFaultItems, vUpdatedItems;
		String vMsg;

		Utility.currentActivity.showHideProgress(false);

		mIsCreateFollowupWO = false;

		int vRowPos = -1;

		vFaultItems = (List<R5OPERATORACTCHECKLISTS>) pData.userInfo
				.get("CheckListFaultRecords");
		vUpdatedItems = (List<R5OPERATORACTCHECKLISTS>) pData.userInfo
				.get("CheckListUpdatedRecords");

		// ERROR ITEMS
		if (vFaultItems.size() > 0) {

			// Counts fill the message, for example 3 saved and 1 failed give "3 records are
			// processed succesfully. 1 records are in error."
			String vParams[] = { "" + vUpdatedItems.size(),
					"" + vFaultItems.size() };
			vMsg = GenericUtility
					.parseMessage(
							GenericUtility
									.getString(":PARAM1 records are processed succesfully. :PARAM2 records are in error."),
							vParams);
			Utility.currentActivity.showAlertBox(vMsg);

			for (int i = 0; i < vFaultItems.size(); i++) {
				// Records are matched by ACK_CODE; the error is stored on the mVal record and
				// shown in that row's error view in red.
				for (R5OPERATORACTCHECKLISTS vCurrentRec : mVal) {
					if (GenericUtility.isStringEqual(vCurrentRec.ACK_CODE,
							vFaultItems.get(i).ACK_CODE)) {
						vCurrentRec.ACK_ERRORMESSAGE = vFaultItems.get(i).ACK_ERRORMESSAGE;
						vRowPos = mVal.indexOf(vCurrentRec);
						break;
					}
				}

				// vRowPos keeps its value between loop passes and only starts at -1 before the
				// first one.
				if (vRowPos >= 0) {

					HashMap<String, Object> vCurrentView = mViewObjects
							.get(vRowPos);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setText(vFaultItems.get(i).ACK_ERRORMESSAGE);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setTextColor(Color.RED);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setVisibility(View.VISIBLE);



					mItemView.refreshDrawableState();

				}
			}

			((OperatorCheckListDataController) mDataController).mFaultRecords
					.clear();
		}

		// UPDATE / SUCCESS ITEMS
		if (vUpdatedItems.size() > 0) {

			vMsg = GenericUtility.getString("Record was successfully saved.");
			showNotification(vMsg);

			for (int i = 0; i < vUpdatedItems.size(); i++) {
				// Saved records lose their error message, and their row hides the error and the
				// save button.
				for (R5OPERATORACTCHECKLISTS vCurrentRec : mVal) {
					if (GenericUtility.isStringEqual(vCurrentRec.ACK_CODE,
							vUpdatedItems.get(i).ACK_CODE)) {
						vCurrentRec.ACK_ERRORMESSAGE = null;
						vRowPos = mVal.indexOf(vCurrentRec);
						break;
					}
				}

				if (vRowPos >= 0) {

					HashMap<String, Object> vCurrentView = mViewObjects
							.get(vRowPos);

					((TextView) vCurrentView.get("ACK_ERRORMESSAGE"))
							.setVisibility(View.GONE);

					Button vSingleSaveButton = (Button) vCurrentView
							.get("SINGLE_SAVE_BUTTON");
					vSingleSaveButton.setVisibility(View.GONE);

					mItemView.refreshDrawableState();

				}
			}

			((OperatorCheckListDataController) mDataController).mUpdatedRecords
					.clear();
		}

	}


	/**
	 * Handles one row failing to save: shows the save button again with the record's error in red,
	 * located by ROW_POSITION on the returned "FAULT_ITEM".
	 */
	public void SingleUpdateFailure(NotificationData pData) {

		R5OPERATORACTCHECKLISTS vR5OPERATORACTCHECKLISTS = (R5OPERATORACTCHECKLISTS) pData.userInfo
				.get("FAULT_ITEM");

		Integer vRowPosition = (Integer) vR5OPERATORACTCHECKLISTS.additionalFields
				.get("ROW_POSITION");
		if (vRowPosition != null) {

			HashMap<String, Object> vCurrentView = mViewObjects
					.get(vRowPosition);

			((ProgressBar) vCurrentView.get("ProgressBar"))
					.setVisibility(View.GONE);

			Button vSingleSaveButton = (Button) vCurrentView
					.get("SINGLE_SAVE_BUTTON");
			vSingleSaveButton.setVisibility(View.VISIBLE);

			TextView vErrorMessage = ((TextView) vCurrentView
					.get("ACK_ERRORMESSAGE"));
			vErrorMessage
					.setText(vR5OPERATORACTCHECKLISTS.ACK_ERRORMESSAGE);

			vErrorMessage.setTextColor(Color.RED);


			vErrorMessage.setVisibility(View.VISIBLE);

		
			mItemView
					.findViewWithTag(vRowPosition)
					.refreshDrawableState();
		}

	}




    @Override
    @SuppressLint("CutPasteId")
    public void notifyValueChange(String pCntrName, String[] pDisplayVal) {
        switch (pCntrName) {
            // A new organization clears equipment, class and task plan, because they were chosen
            // within the old organization, and resets the task revision to 0.0.
            case "OCK_ORG": {
                EditText vOrganization = (EditText) getView().findViewById(R.id.etOrgDesc);
                EditText vEquip = (EditText) getView().findViewById(R.id.etvEquipDesc);
                EditText vTaskPlan = (EditText) getView().findViewById(R.id.etTaskPlanDesc);
                TextView vTaskPlanDesc = (TextView) getView().findViewById(R.id.tvTaskPlanDesc);
                TextView vEquipDesc = (TextView) getView().findViewById(R.id.tvEquipDesc);
                vTaskPlan.setText("");
                ((TextView) getView().findViewById(R.id.tvTaskPlanDesc)).setText("");
                vOrganization.setText(pDisplayVal[0]);
                vEquip.setText("");
                vEquipDesc.setText("");
                vTaskPlanDesc.setText("");
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_ORG
                        = pDisplayVal[0];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_DESC
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_ORG
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS_ORG
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK_DESC
                        = null;
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASKREV
                        = 0.0;
                break;
            }

            // pDisplayVal holds equipment code, description, organization, class and class
            // organization at indexes 0 to 4.
            case "OCK_OBJECT": {
                EditText etvEquipDesc = (EditText) getView().findViewById(R.id.etvEquipDesc);
                etvEquipDesc.setText(pDisplayVal[0]);
                TextView tvEquipDesc = (TextView) getView().findViewById(R.id.tvEquipDesc);
                tvEquipDesc.setText(pDisplayVal[1]);
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT
                        = pDisplayVal[0];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_DESC
                        = pDisplayVal[1];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_OBJECT_ORG
                        = pDisplayVal[2];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS
                        = pDisplayVal[3];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_CLASS_ORG
                        = pDisplayVal[4];
                break;
            }

            // pDisplayVal holds task code, description and revision; a blank revision becomes 0.0,
            // otherwise "2" becomes 2.0.
            case "OCK_TASK": {
                EditText vTaskPlanDesc = (EditText) getView().findViewById(R.id.etTaskPlanDesc);
                vTaskPlanDesc.setText(pDisplayVal[0]);
                TextView vTaskPlan = (TextView) getView().findViewById(R.id.tvTaskPlanDesc);
                vTaskPlan.setText(pDisplayVal[1]);
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK
                        = pDisplayVal[0];
                ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASK_DESC
                        = pDisplayVal[1];
                if (!GenericUtility.isStringBlank(pDisplayVal[2])) {
                    ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASKREV
                            = Double.parseDouble(pDisplayVal[2]);
                } else {
                    ((OperatorCheckListDataController) mDataController).mHeaderValues.OCK_TASKREV
                            = 0.0;
                }
                break;
            }

            // Record level values are only handled when a record is selected
            case "ACK_FINDING": {
                // mCurrentRecord was prepared by the finding display's click handler before the
                // list opened.
                if (mRecordPosition != -1) {
                    mCurrentRecord.ACK_FINDINGDISPLAY = pDisplayVal[1];
                    // With a stored finding the record is queued only when the chosen description
                    // differs, and the code is looked up by that description; for a record with no
                    // finding the code is taken from pDisplayVal[0].
                    if (mVal.get(mRecordPosition).ACK_FINDINGDISPLAY != null) {
                        if (mCurrentRecord.ACK_FINDINGDISPLAY.compareTo(mVal.get(mRecordPosition).ACK_FINDINGDISPLAY) != 0) {
                            mIsValueChanged = true;
                            mCurrentRecord.ACK_FINDING = getFindingCode(mCurrentRecord.ACK_FINDINGDISPLAY);
                            addRecord(mCurrentRecord, mRecordPosition);
                        }
                    } else {
                        mIsValueChanged = true;
                        mCurrentRecord.ACK_FINDING = pDisplayVal[0];
                        addRecord(mCurrentRecord, mRecordPosition);
                    }
                    // The row's finding text is refreshed whether or not the record was queued.
                    HashMap<String, Object> currentView = mViewObjects.get(mRecordPosition);
                    if (((TextView) currentView.get("ACK_FINDING_DISPLAY")).getTag() == mRecordPosition) {
                        ((TextView) currentView.get("ACK_FINDING_DISPLAY")).setText(mCurrentRecord.ACK_FINDINGDISPLAY);
                    }
                }
            }
            break;
            // A blank from point clears all eight from and to fields and the six visible fields,
            // since the section is only kept as a pair.
            case "ACK_FROMPOINT":
                if (mRecordPosition != -1) {
                    HashMap<String, Object> currentView = mViewObjects.get(mRecordPosition);
                    mCurrentRecord.ACK_FROMPOINT = pDisplayVal[0];
                    if (GenericUtility.isStringBlank(mCurrentRecord.ACK_FROMPOINT)) {
                        mCurrentRecord.ACK_FROMPOINT = null;
                        mCurrentRecord.ACK_FROMPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_FROMREFDESC = null;
                        mCurrentRecord.ACK_FROMGEOREF = null;
                        mCurrentRecord.ACK_TOPOINT = null;
                        mCurrentRecord.ACK_TOPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_TOREFDESC = null;
                        mCurrentRecord.ACK_TOGEOREF = null;
                        if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_FROMPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_FROMREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_FROMGEOREF")).setText(null);
                            ((TextView) currentView.get("ACK_TOPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_TOREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_TOGEOREF")).setText(null);
                        }
                    } else {
                        // A non-blank value is parsed and written back in Double form, for example
                        // "12" becomes 12.0 and is shown as "12.0".
                        mCurrentRecord.ACK_FROMPOINT_UPLOAD = Double.parseDouble(mCurrentRecord.ACK_FROMPOINT);
                        mCurrentRecord.ACK_FROMPOINT = mCurrentRecord.ACK_FROMPOINT_UPLOAD.toString();
                        if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_FROMPOINT")).setText(mCurrentRecord.ACK_FROMPOINT);
                        }
                        // The reference description and geographic reference are taken only when
                        // the list returned them and at least one is non-blank.
                        if (pDisplayVal.length > 1) {
                            if (!GenericUtility.isStringBlank(pDisplayVal[1]) ||
                                    !GenericUtility.isStringBlank(pDisplayVal[2])) {
                                mCurrentRecord.ACK_FROMREFDESC = pDisplayVal[1];
                                mCurrentRecord.ACK_FROMGEOREF = pDisplayVal[2];
                                if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == mRecordPosition) {
                                    ((TextView) currentView.get("ACK_FROMREFDESC")).setText(mCurrentRecord.ACK_FROMREFDESC);
                                    ((TextView) currentView.get("ACK_FROMGEOREF")).setText(mCurrentRecord.ACK_FROMGEOREF);
                                }
                            }
                        }
                    }
                    // The change is queued whether or not the value differs from mVal.
                    setRecordChanged();
                }
                break;
            // Mirrors ACK_FROMPOINT: a blank to point also clears both points and all their
            // descriptions.
            case "ACK_TOPOINT":
                if (mRecordPosition != -1) {
                    HashMap<String, Object> currentView = mViewObjects.get(mRecordPosition);
                    mCurrentRecord.ACK_TOPOINT = pDisplayVal[0];
                    if (GenericUtility.isStringBlank(mCurrentRecord.ACK_TOPOINT)) {
                        mCurrentRecord.ACK_FROMPOINT = null;
                        mCurrentRecord.ACK_FROMPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_FROMREFDESC = null;
                        mCurrentRecord.ACK_FROMGEOREF = null;
                        mCurrentRecord.ACK_TOPOINT = null;
                        mCurrentRecord.ACK_TOPOINT_UPLOAD = null;
                        mCurrentRecord.ACK_TOREFDESC = null;
                        mCurrentRecord.ACK_TOGEOREF = null;
                        if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_FROMPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_FROMREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_FROMGEOREF")).setText(null);
                            ((TextView) currentView.get("ACK_TOPOINT")).setText(null);
                            ((TextView) currentView.get("ACK_TOREFDESC")).setText(null);
                            ((TextView) currentView.get("ACK_TOGEOREF")).setText(null);
                        }
                    } else {
                        // The to point is normalised the same way, for example "7.50" becomes 7.5.
                        mCurrentRecord.ACK_TOPOINT_UPLOAD = Double.parseDouble(mCurrentRecord.ACK_TOPOINT);
                        mCurrentRecord.ACK_TOPOINT = mCurrentRecord.ACK_TOPOINT_UPLOAD.toString();
                        if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == mRecordPosition) {
                            ((TextView) currentView.get("ACK_TOPOINT")).setText(mCurrentRecord.ACK_TOPOINT);
                        }
                        if (pDisplayVal.length > 1) {
                            if (!GenericUtility.isStringBlank(pDisplayVal[1]) ||
                                    !GenericUtility.isStringBlank(pDisplayVal[2])) {
                                mCurrentRecord.ACK_TOREFDESC = pDisplayVal[1];
                                mCurrentRecord.ACK_TOGEOREF = pDisplayVal[2];
                                if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == mRecordPosition) {
                                    ((TextView) currentView.get("ACK_TOREFDESC")).setText(mCurrentRecord.ACK_TOREFDESC);
                                    ((TextView) currentView.get("ACK_TOGEOREF")).setText(mCurrentRecord.ACK_TOGEOREF);
                                }
                            }
                        }
                    }
                    setRecordChanged();
                }
                break;
        }
    }


    /**
     * Marks the working copy as changed and stores it for the row at mRecordPosition.
     */
    private void setRecordChanged() {
        mIsValueChanged = true;
        addRecord(mCurrentRecord, mRecordPosition);
    }


    @Override
    public void eSigOkPressed(HashMap<String, Object> pESigData) {
        Utility.currentActivity.showHideProgress(true);
        String vUser = pESigData.get("etUser").toString();
        String vPassword = pESigData.get("etPassword").toString();
        String vSignType = pESigData.get("etSigType").toString();
        if (mESignatureType == 1) {
            EditText vReviewID = (EditText) getView().findViewById(R.id.etvPerformedByDesc);
            vReviewID.setText(pESigData.get("etUser").toString());
            ((OperatorCheckListDataController) mDataController).performCheckListWithUser(vUser, vPassword, vSignType);
        } else {
            EditText vReviewID = (EditText) getView().findViewById(R.id.etReviewedByDesc);
            vReviewID.setText(pESigData.get("etUser").toString());
            ((OperatorCheckListDataController) mDataController).reviewCheckListWithUser(vUser, vPassword, vSignType);
        }
    }


    /**
     * The user chose to discard unsaved edits, so the items are reloaded from the controller.
     */
    @Override
    public void onDialogYESClick() {
        Utility.getSession().setisRecordChanged(false);
        reloadView();
        initValues();
    }


    /**
     * Choosing NO keeps the screen and its unsaved edits unchanged.
     */
    @Override
    public void onDialogNOClick() {
    }


    @Override
    public void connectionCheck(Object[] pParams, Boolean pConeectionStatus) {
        if (pConeectionStatus == true) {
            if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "SaveAction")) {
                // Save sends the batch only when something is queued; with nothing queued it just
                // clears the changed flag.
                if(!mUpdatedRecords.isEmpty()) {
                    Utility.currentActivity.showHideProgress(true);
                    ((OperatorCheckListDataController) mDataController).updateCheckList(
                            mUpdatedRecords);
                }else{
                    Utility.getSession().isRecordChanged = false;
                }
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CreateAction")) {
                Utility.currentActivity.showHideProgress(true);
                ((OperatorCheckListDataController) mDataController).addOperatorChecklist();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CancelAction")) {
                Utility.currentActivity.showHideProgress(true);
                ((OperatorCheckListDataController) mDataController).cancelOperatorChecklist();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CompleteAction")) {
                Utility.currentActivity.showHideProgress(true);
                ((OperatorCheckListDataController) mDataController).completeOperatorChecklist();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "CreateFollowupWOAction")) {
                // Pending edits are saved first with the flag set, and UpdateSuccess then requests
                // the follow-up work order; with nothing queued the request is sent at once.
                mIsCreateFollowupWO = true;
                if(!mUpdatedRecords.isEmpty()) {
                    Utility.currentActivity.showHideProgress(true);
                    ((OperatorCheckListDataController) mDataController).updateCheckList(
                            mUpdatedRecords);
                }else{
                    Utility.getSession().isRecordChanged = false;
                    mIsCreateFollowupWO = false;
                    Utility.currentActivity.showHideProgress(true);
                    ((OperatorCheckListDataController) mDataController).createFollowUpWorkOrder();
                }
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "EquipLov")) {
                Utility.currentActivity.getApp().touch();
                showLov(mDataController.getLOVDataSource("OCK_OBJECT"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "TaskPlanLov")) {
                Utility.currentActivity.getApp().touch();
                showLov(mDataController.getLOVDataSource("OCK_TASK"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "OrgLov")) {
                Utility.currentActivity.getApp().touch();
                showLov(mDataController.getLOVDataSource("OCK_ORG"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "PerformLov")) {
                // 1 marks the performed-by signature and 2 the reviewed-by one for eSigOkPressed.
                mESignatureType = 1;
                showESignature();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "ReviewLov")) {
                mESignatureType = 2;
                showESignature();
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "SingleSave")) {
                // pParams[1] is the row position as text, pParams[2] the row's save button and
                // pParams[3] its progress bar, in the order buildItemLayout passes them.
                int vCurrPosition = Integer.parseInt(pParams[1].toString());
                ((ProgressBar) pParams[3]).setVisibility(View.VISIBLE);
                ((Button) pParams[2]).setVisibility(View.GONE);
                ((OperatorCheckListDataController) mDataController).updateSingleCheckList(mVal.get(vCurrPosition), true);
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "ResetAction")) {
                // Reset discards unsaved edits by reloading the items.
                reloadView();
                Utility.getSession().setisRecordChanged(false);
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "FromPointLOV")) {
                // Selects the row and makes a working copy before the list opens, so the chosen
                // value reaches the ACK_FROMPOINT branch of notifyValueChange for this row.
                mRecordPosition = Integer.parseInt(pParams[1].toString());
                copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                ((OperatorCheckListDataController) mDataController).mRecordValue
                        = (R5OPERATORACTCHECKLISTS) pParams[2];
                showLov(mDataController.getLOVDataSource("ACK_FROMPOINT"));
            } else if (GenericUtility.isStringEqual(pParams[0].toString(),
                    "ToPointLOV")) {
                mRecordPosition = Integer.parseInt(pParams[1].toString());
                copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                ((OperatorCheckListDataController) mDataController).mRecordValue
                        = (R5OPERATORACTCHECKLISTS) pParams[2];
                showLov(mDataController.getLOVDataSource("ACK_TOPOINT"));
            }
        } else {
            Utility.currentActivity.showHideProgress(false);
            Utility.currentActivity.showAlertBox(GenericUtility.getString("This feature is only available when there is a network connection."));
        }
    }


    /**
     * Phone counterpart of addLeftSideField: a label on the right of the left half and the value
     * on the left of the right half, with the same meter reading check box rule.
     */
    private void showFields(LinearLayout pLinearLayout, String pField, String pFieldValue) {

        LinearLayout vLinearLayoutParent = new LinearLayout(mChkLists);
        vLinearLayoutParent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1.0f));
        vLinearLayoutParent.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout vLinearLayoutLeft = new LinearLayout(mChkLists);
        LayoutParams vParamsleft = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                1.0f);
        vParamsleft.leftMargin = 5;
        vParamsleft.rightMargin = 2;
        vParamsleft.weight = 1;
        vParamsleft.gravity = Gravity.CENTER_VERTICAL;
        vLinearLayoutLeft.setLayoutParams(vParamsleft);

        LinearLayout vLinearLayoutRight = new LinearLayout(mChkLists);
        LayoutParams vParamsright = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                1.0f);
        vParamsright.leftMargin = 2;
        vParamsright.rightMargin = 5;
        vParamsright.weight = 1;

        vLinearLayoutRight.setLayoutParams(vParamsright);

        TextView vTxt1 = new TextView(mChkLists);
        vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
        vTxt1.setGravity(Gravity.CENTER_VERTICAL);
        vTxt1.setText(pField);
        vLinearLayoutLeft.setGravity(Gravity.RIGHT);
        vLinearLayoutLeft.addView(vTxt1);
        vLinearLayoutParent.addView(vLinearLayoutLeft);

        String vMeterRead = GenericUtility.getString("Meter Reading") + ": ";
        if (pField.compareTo(vMeterRead) == 0) {

            CheckBox chkMeterRead = new CheckBox(mChkLists);
            if (pFieldValue == null) {
                chkMeterRead.setSelected(false);
            } else {
                chkMeterRead.setSelected(true);
            }
            chkMeterRead.setFocusable(false);
            chkMeterRead.setEnabled(false);
            vLinearLayoutRight.addView(chkMeterRead);

        } else {
            TextView txt2 = new TextView(mChkLists);
            txt2.setTextAppearance(Utility.currentActivity.getApplicationContext(),
                    R.style.TextFieldMediumBlackText);
            txt2.setGravity(Gravity.LEFT);
            txt2.setText(pFieldValue);
            vLinearLayoutRight.setGravity(Gravity.LEFT);
            vLinearLayoutRight.addView(txt2);
        }
        vLinearLayoutParent.addView(vLinearLayoutRight);
        pLinearLayout.addView(vLinearLayoutParent);
    }




    @SuppressLint("SetTextI18n")
    private void editableFields(LinearLayout pLinearLayout, final R5OPERATORACTCHECKLISTS pRecord,
                                final int pPosition, Boolean pCanUpdate) {

        LinearLayout llparent = new LinearLayout(mChkLists);

        // llparent stacks the type line, the follow-up line and, when present, the
        // final-occurrence line.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

        llparent.setLayoutParams(params1);
        llparent.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout ll = new LinearLayout(mChkLists);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout llLeft = new LinearLayout(mChkLists);
        final LinearLayout.LayoutParams llLeftParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
        llLeftParams.leftMargin = 5;
        llLeftParams.rightMargin = 2;
        llLeftParams.weight = 1.0f;
        llLeftParams.gravity = Gravity.CENTER_VERTICAL;
        llLeft.setLayoutParams(llLeftParams);
        llLeft.setGravity(Gravity.RIGHT);

        final LinearLayout llRight = new LinearLayout(mChkLists);
        final LinearLayout.LayoutParams llRightParams = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
        llRightParams.leftMargin = 2;
        llRightParams.rightMargin = 5;
        llRightParams.weight = 1.0f;

        llRight.setLayoutParams(llRightParams);

        // The follow-up line reuses the left and right layout parameters, so it lines up with the
        // line above.
        final LinearLayout llLeftChild = new LinearLayout(mChkLists);

        llLeftChild.setLayoutParams(llLeftParams);

        final LinearLayout llRightChild = new LinearLayout(mChkLists);

        llRightChild.setLayoutParams(llRightParams);

        // The row type decides which result fields the checklist item shows
        if (mRowType == 0) {
            final CheckBox vCompletedChkbox = new CheckBox(mChkLists);
            vCompletedChkbox.setFocusable(false);
            vCompletedChkbox.setEnabled(pCanUpdate);
            vCompletedChkbox.setTag(pPosition);

            vCompletedChkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecordPosition = (Integer) vCompletedChkbox.getTag();
                    copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                    highlightSelectedRow(pPosition);
                    // A stored null completed flag counts as "-", and the record is queued only
                    // when the new flag differs.
                    String vIsCompletedDB = mVal.get(mRecordPosition).ACK_COMPLETED;

                    if (vIsCompletedDB == null) {
                        vIsCompletedDB = "-";
                    }

                    if (vCompletedChkbox.isChecked()) {
                        mCurrentRecord.ACK_COMPLETED = "+";
                    } else {
                        mCurrentRecord.ACK_COMPLETED = "-";
                    }
                    if (mCurrentRecord.ACK_COMPLETED.compareTo(vIsCompletedDB) != 0) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }
                }
            });

            final TextView vTxt1 = new TextView(mChkLists);
            vTxt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxt1.setGravity(Gravity.CENTER_VERTICAL);
            vTxt1.setText(GenericUtility.getString("Completed") + ":");
            vCompletedChkbox.setFocusable(false);
            vCompletedChkbox.setGravity(Gravity.LEFT);
            llRight.setGravity(Gravity.LEFT);
            llRight.addView(vCompletedChkbox);
            llLeft.setGravity(Gravity.RIGHT);
            llLeft.addView(vTxt1);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_COMPLETED", vCompletedChkbox);
        } else if (mRowType == 1) {

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            final TextView vTxtRight = new TextView(mChkLists);
            vTxtRight.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtRight.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Yes") + ":");
            vTxtRight.setText(GenericUtility.getString("No") + ":");

            final CheckBox vYesChkbox = new CheckBox(mChkLists);
            final CheckBox vNoChkbox = new CheckBox(mChkLists);
            vNoChkbox.setEnabled(pCanUpdate);
            vYesChkbox.setEnabled(pCanUpdate);
            vYesChkbox.setTag(pPosition);
            vNoChkbox.setTag(pPosition);

            vYesChkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecordPosition = (Integer) vYesChkbox.getTag();
                    R5OPERATORACTCHECKLISTS vPrevRecord = mVal.get(mRecordPosition);
                    copyValsFromSelectedRecord(vPrevRecord);
                    highlightSelectedRow(pPosition);
                    // Checking Yes clears No; unchecking Yes only sets ACK_YES to "-".
                    if (vYesChkbox.isChecked()) {
                        vNoChkbox.setChecked(false);
                        mCurrentRecord.ACK_YES = "+";
                        mCurrentRecord.ACK_NO = "-";
                    } else {
                        mCurrentRecord.ACK_YES = "-";
                    }

                    String vYes = "-";
                    if (vPrevRecord != null) {
                        vYes = vPrevRecord.ACK_YES;
                    }
                    if (!GenericUtility.isStringEqual(mCurrentRecord.ACK_YES, vYes)) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }

                }
            });

            vNoChkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecordPosition = (Integer) vNoChkbox.getTag();
                    copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                    highlightSelectedRow(pPosition);
                    String vValue = mVal.get(mRecordPosition).ACK_NO;

                    if (vValue == null) {
                        vValue = "-";
                    }

                    if (vNoChkbox.isChecked()) {
                        vYesChkbox.setChecked(false);
                        mCurrentRecord.ACK_NO = "+";
                        mCurrentRecord.ACK_YES = "-";
                    } else {
                        mCurrentRecord.ACK_NO = "-";
                    }

                    if (mCurrentRecord.ACK_NO.compareTo(vValue) != 0) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }

                }
            });
            vNoChkbox.setFocusable(false);

            llLeft.setGravity(Gravity.RIGHT);

            llLeft.addView(vTxtLeft);
            llLeft.addView(vYesChkbox);
            vYesChkbox.setFocusable(false);
            llRight.setGravity(Gravity.LEFT);
            llRight.setGravity(Gravity.RIGHT);
            llRight.addView(vTxtRight);

            llRight.addView(vNoChkbox);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_YES", vYesChkbox);
            mUIViews.put("ACK_NO", vNoChkbox);
        } else if (mRowType == 2) {
            final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params2.weight = 2;
            params2.leftMargin = 2;

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");

            TextView vFindingDisplay = new TextView(mChkLists);
            vFindingDisplay.setBackgroundResource(R.drawable.checklist_txt_background);
            vFindingDisplay.setLayoutParams(params2);
            vFindingDisplay.setEnabled(pCanUpdate);
            vFindingDisplay.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vFindingDisplay.setTag(pPosition);

            mUIViews.put("ACK_FINDING_DISPLAY", vFindingDisplay);
            vFindingDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As on tablets, the finding display passes the working copy to the controller
                    // and opens the local list of findings.
                    mRecordPosition = pPosition;
                    copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                    highlightSelectedRow(pPosition);
                    ((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
                    showLov(((OperatorCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));
                }
            });
            llLeft.addView(vTxtLeft);
            llRight.addView(vFindingDisplay);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
        } else if (mRowType == 3) {

            final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params3.weight = 2;
            params3.leftMargin = 2;

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");
            final EditText vResult = new EditText(mChkLists);
            vResult.setEnabled(pCanUpdate);
            vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vResult.setGravity(Gravity.CENTER_VERTICAL);
            vResult.setLayoutParams(params3);
            vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);

            vResult.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            vResult.setTag(pPosition);
            // The watcher is attached on touch, so the value set by buildItemLayout does not queue
            // the record.
            vResult.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRecordPosition = (Integer) vResult.getTag();
                    highlightSelectedRow(pPosition);
                    v.requestFocus();
                    ((EditText) v).setCursorVisible(true);
                    mNotesPosition = mRecordPosition;
                    setListenerToRootView();
                    ((EditText) v).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Each change copies the mVal record, stores the raw text as ACK_VALUE
                            // and queues it.
                            mRecordPosition = (Integer) vResult.getTag();
                            copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                            mCurrentRecord.ACK_VALUE = s.toString();
                            mIsValueChanged = true;
                            addRecord(mCurrentRecord, mRecordPosition);

                        }
                    });
                    return false;
                }
            });
            vResult.setBackgroundResource(R.drawable.checklist_txt_background);
            final TextView vUOM = new TextView(mChkLists);
            vUOM.setEnabled(pCanUpdate);
            vUOM.setLayoutParams(params3);
            vUOM.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vUOM.setBackgroundResource(R.drawable.checklist_txt_background);
            llLeft.addView(vTxtLeft);
            llRight.addView(vResult);
            llRight.addView(vUOM);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_VALUE", vResult);
            mUIViews.put("ACK_UOM", vUOM);
        } else if (mRowType == 4) {

            final LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params4.weight = 2;
            params4.leftMargin = 2;

            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");
            final EditText vResult = new EditText(mChkLists);
            vResult.setEnabled(pCanUpdate);
            vResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
            vResult.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            vResult.setTag(pPosition);
            vResult.setLayoutParams(params4);
            vResult.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRecordPosition = (Integer) vResult.getTag();
                    highlightSelectedRow(pPosition);
                    v.requestFocus();
                    ((EditText) v).setCursorVisible(true);
                    mNotesPosition = mRecordPosition;
                    setListenerToRootView();
                    ((EditText) v).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mRecordPosition = (Integer) vResult.getTag();
                            copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                            mCurrentRecord.ACK_VALUE = s.toString();
                            mIsValueChanged = true;
                            addRecord(mCurrentRecord, mRecordPosition);
                        }
                    });
                    return false;
                }
            });
            vResult.setBackgroundResource(R.drawable.checklist_txt_background);
            final TextView vUOMVal = new TextView(mChkLists);
            vUOMVal.setEnabled(pCanUpdate);
            vUOMVal.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vUOMVal.setBackgroundResource(R.drawable.checklist_txt_background);

            vUOMVal.setLayoutParams(params4);

            llLeft.addView(vTxtLeft);

            llRight.addView(vResult);
            llRight.addView(vUOMVal);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_VALUE", vResult);
            mUIViews.put("ACK_UOM", vUOMVal);
        } else if (mRowType == 5) {
            // Type 5 puts the finding next to its label and the numeric value and unit in the
            // right column.
            final LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);
            params5.leftMargin = 2;
            params5.weight = 4;
            final TextView vTxtLeft = new TextView(mChkLists);
            vTxtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vTxtLeft.setGravity(Gravity.CENTER_VERTICAL);
            vTxtLeft.setText(GenericUtility.getString("Result") + ":");
            final TextView vFinding = new TextView(mChkLists);
            vFinding.setEnabled(pCanUpdate);
            vFinding.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vFinding.setLayoutParams(params5);
            vFinding.setBackgroundResource(R.drawable.checklist_txt_background);
            vFinding.setTag(pPosition);
            vFinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecordPosition = pPosition;
                    highlightSelectedRow(pPosition);
                    copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                    ((OperatorCheckListDataController) mDataController).mRecordValue = mCurrentRecord;
                    showLov(((OperatorCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));

                }
            });
            final EditText vResultValue1 = new EditText(mChkLists);
            vResultValue1.setEnabled(pCanUpdate);
            vResultValue1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            vResultValue1.setBackgroundResource(R.drawable.checklist_txt_background);
            vResultValue1.setLayoutParams(params5);
            vResultValue1.setImeOptions(EditorInfo.IME_ACTION_DONE);
            vResultValue1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            vResultValue1.setTag(pPosition);
            vResultValue1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRecordPosition = (Integer) vResultValue1.getTag();
                    highlightSelectedRow(pPosition);
                    v.requestFocus();
                    ((EditText) v).setCursorVisible(true);
                    mNotesPosition = mRecordPosition;
                    setListenerToRootView();
                    ((EditText) v).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mRecordPosition = (Integer) vResultValue1.getTag();
                            copyValsFromSelectedRecord((mVal.get(mRecordPosition)));
                            mCurrentRecord.ACK_VALUE = s.toString();
                            mIsValueChanged = true;
                            addRecord(mCurrentRecord, mRecordPosition);

                        }
                    });
                    return false;
                }
            });

            TextView vUOMValue = new TextView(mChkLists);
            vUOMValue.setEnabled(pCanUpdate);
            vUOMValue.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

            vUOMValue.setBackgroundResource(R.drawable.checklist_txt_background);
            vUOMValue.setLayoutParams(params5);

            llLeft.addView(vTxtLeft);
            llLeft.addView(vFinding);

            llRight.addView(vResultValue1);
            llRight.addView(vUOMValue);
            ll.addView(llLeft);
            ll.addView(llRight);
            llparent.addView(ll);
            mUIViews.put("ACK_FINDING_DISPLAY", vFinding);
            mUIViews.put("ACK_VALUE", vResultValue1);
            mUIViews.put("ACK_UOM", vUOMValue);
        }

        final TextView txtLeft1 = new TextView(mChkLists);

        txtLeft1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
        txtLeft1.setGravity(Gravity.CENTER_VERTICAL);
        txtLeft1.setText(GenericUtility.getString("Follow-up") + ":");
        llLeftChild.setGravity(Gravity.RIGHT);
        llLeftChild.addView(txtLeft1);

        final CheckBox vFollowUpChkbox = new CheckBox(mChkLists);
        vFollowUpChkbox.setTag(pPosition);
        vFollowUpChkbox.setEnabled(pCanUpdate);
        vFollowUpChkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRecordPosition = (Integer) vFollowUpChkbox.getTag();
                highlightSelectedRow(pPosition);
                copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                String value = mVal.get(mRecordPosition).ACK_FOLLOWUP;

                if (value == null) {
                    value = "-";
                }
                if (vFollowUpChkbox.isChecked()) {
                    mCurrentRecord.ACK_FOLLOWUP = "+";
                } else {
                    mCurrentRecord.ACK_FOLLOWUP = "-";
                }

                if (mCurrentRecord.ACK_FOLLOWUP.compareTo(value) != 0) {
                    mIsValueChanged = true;
                    addRecord(mCurrentRecord, mRecordPosition);
                }

            }
        });
        // Unlike the tablet builder, the phone builder sets the follow-up box's initial state
        // itself when the stored flag is "+".
        if (!GenericUtility.isStringBlank(pRecord.ACK_FOLLOWUP) && pRecord.ACK_FOLLOWUP.compareTo("+") == 0) {
            vFollowUpChkbox.setChecked(true);
        }
        LinearLayout llparent1 = new LinearLayout(mChkLists);

        LinearLayout.LayoutParams params33 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

        llparent1.setLayoutParams(params33);
        llparent1.setOrientation(LinearLayout.HORIZONTAL);
        llRightChild.addView(vFollowUpChkbox);
        llparent1.addView(llLeftChild);
        llparent1.addView(llRightChild);
        llparent.addView(llparent1);
        mUIViews.put("ACK_FOLLOWUP", vFollowUpChkbox);

        // The final-occurrence line is added only when the record being built has an occurrence.
        if (Boolean.valueOf(!GenericUtility.isStringBlank(mRecordValue.ACK_OCCURRENCE))) {
            LinearLayout llparent2 = new LinearLayout(mChkLists);

            LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 1.0f);

            llparent2.setLayoutParams(params11);
            llparent2.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout llLeft1 = new LinearLayout(mChkLists);
            // llLeftParams is shared by both halves of this line, so they get the same margins and
            // weight.
            llLeft1.setLayoutParams(llLeftParams);

            llLeft1.setGravity(Gravity.RIGHT);
            LinearLayout llRight1 = new LinearLayout(mChkLists);
            llRight1.setLayoutParams(llLeftParams);

            final TextView txtLeft = new TextView(mChkLists);
            txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
            txtLeft.setGravity(Gravity.CENTER_VERTICAL);
            txtLeft.setText(GenericUtility.getString("Final Occurrence") + ":");
            llLeft1.addView(txtLeft);

            final CheckBox chkFinalOccurence = new CheckBox(mChkLists);
            chkFinalOccurence.setEnabled(pCanUpdate);
            chkFinalOccurence.setTag(pPosition);
            chkFinalOccurence.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecordPosition = (Integer) chkFinalOccurence.getTag();
                    copyValsFromSelectedRecord(mVal.get(mRecordPosition));
                    highlightSelectedRow(pPosition);
                    String value = mVal.get(mRecordPosition).ACK_FINALOCCURRENCE;
                    if (value == null) {
                        value = "-";
                    }

                    if (chkFinalOccurence.isChecked()) {
                        mCurrentRecord.ACK_FINALOCCURRENCE = "+";
                    } else {

                        mCurrentRecord.ACK_FINALOCCURRENCE = "-";
                    }
                    if (mCurrentRecord.ACK_FINALOCCURRENCE.compareTo(value) != 0) {
                        mIsValueChanged = true;
                        addRecord(mCurrentRecord, mRecordPosition);
                    }
                }
            });

            // The initial state is checked here when the stored flag is "+"; buildItemLayout
            // applies the flag again afterwards.
            if (!GenericUtility.isStringBlank(pRecord.ACK_FINALOCCURRENCE) && pRecord.ACK_FINALOCCURRENCE.compareTo("+") == 0) {
                chkFinalOccurence.setChecked(true);
            }
            llRight1.addView(chkFinalOccurence);
            llparent2.addView(llLeft1);
            llparent2.addView(llRight1);
            llparent.addView(llparent2);
            mUIViews.put("ACK_FINALOCCURRENCE", chkFinalOccurence);
        }

        // Appending here keeps mViewObjects index equal to row position, as in the tablet builder.
        mViewObjects.add(mUIViews);
        mUIViews = null;
        pLinearLayout.addView(llparent);

    }



	/**
	 * Hides progress and opens a list-of-values popup for pLovData with this fragment as its input
	 * handler; notifyValueChange handles the same field names the lists here are opened for.
	 */
	private void showLov (LOVData pLovData) {
		Utility.currentActivity.showHideProgress (false);
		Variables.REC_POS_LOV = 1;
		LovPopup mPopup = new LovPopup (mChkLists, this, pLovData.lovName,
				pLovData);
		mPopup.Show (getView ());

	}


	/**
	 * Asks a new PermissionsController whether the operator checklist function may be updated; the
	 * error text it fills is not used.
	 */
	private Boolean enforceSecurityInUpdateMode() {
		StringBuilder vErrorMessage = new StringBuilder();
		PermissionsController vPermissionController = new PermissionsController();
		Boolean vCanUpdate = vPermissionController.canUpdate(FunctionType.OPERATORCHECKLIST, vErrorMessage);
		return vCanUpdate;
	}



	/**
	 * Disables the footer actions, performed-by, reviewed-by, Save and Reset; ShowCheckListItems
	 * calls it with false when the user lacks update permission.
	 */
	private void enableFields(boolean pIsEnabled){
		EditText	vPerform,vReview;
		vPerform = (EditText) getView().findViewById(R.id.etvPerformedByDesc);
		vReview = (EditText) getView().findViewById(R.id.etReviewedByDesc);
		mCreateFollowupWOButton.setEnabled(pIsEnabled);
		mCancelCheckListButton.setEnabled(pIsEnabled);
		mCompleteCheckListButton.setEnabled(pIsEnabled);
		vReview.setEnabled(pIsEnabled);
		vPerform.setEnabled(pIsEnabled);
		ImageButton vSaveButton = (ImageButton) getView().findViewById(R.id.ibSave);
		ImageButton vResetButton = (ImageButton) getView().findViewById(R.id.ibReset);
		vSaveButton.setEnabled(pIsEnabled);
		vResetButton.setEnabled(pIsEnabled);
	}



	/**
	 * On phones the summary area is resized to a fifth of the new display height, for example 256
	 * pixels on a display 1280 pixels tall.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		if(Flags.ISPHONEAPP){

			LinearLayout layout = (LinearLayout) getActivity()
					.findViewById(R.id.enhancedchecklistviewsummary);
			ViewGroup.LayoutParams params = layout.getLayoutParams();

			Point vSize = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(vSize);

			params.height = (int) (vSize.y*0.2);
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;


			layout.setLayoutParams(params);

		}
	}



	/**
	 * Touch handler for one linear-reference field of one row: on touch it selects the row and
	 * attaches a watcher that writes the field's text into the mVal record and queues it.
	 */
	class setFieldChangeHandler implements View.OnTouchListener{

		/**
		 * Row position and field name fixed at construction, so one handler serves one field.
		 */
		public final int mRecpos;
		public final String mFieldName;
		/**
		 * The enclosing fragment, used by resetLinearAssetFields to set the row position and send
		 * the cleared value.
		 */
		public final OperatorCheckListFragment pParentFragment;

		public setFieldChangeHandler(int pPosition, String pFieldName, OperatorCheckListFragment pOperatorCheckListFragment) {
			mRecpos = pPosition;
			mFieldName = pFieldName;
			pParentFragment = pOperatorCheckListFragment;
		}

		@Override

		public boolean onTouch(View pView, MotionEvent pevent) {
			// Each touch highlights the row, starts the keyboard listener and attaches another
			// watcher to the field.
			highlightSelectedRow(mRecpos);
			final R5OPERATORACTCHECKLISTS vRecord = mVal.get(mRecpos);

			pView.requestFocus();
			((EditText) pView).setCursorVisible(true);
			setListenerToRootView();
			((EditText) pView).addTextChangedListener(new TextWatcher(){

				// Read from mVal on every change so edits made elsewhere on this row are kept.
				private R5OPERATORACTCHECKLISTS vRecord;


				@Override
				public void afterTextChanged(Editable s) {

					vRecord = mVal.get(mRecpos);
					// The field name picks which record field receives the text; the free-text
					// fields are copied as typed.
					if(GenericUtility.isStringEqual("ACK_FROMREFDESC", mFieldName)){
						vRecord.ACK_FROMREFDESC = s.toString();
					}else if(GenericUtility.isStringEqual("ACK_FROMGEOREF", mFieldName)){
						vRecord.ACK_FROMGEOREF = s.toString();
					}else if(GenericUtility.isStringEqual("ACK_FROMPOINT", mFieldName)){
						vRecord.ACK_FROMPOINT = s.toString();

						if(!GenericUtility.isStringBlank(vRecord.ACK_FROMPOINT)){
							// Partial entries such as "-" or "." do not parse yet, so the previous
							// upload value is kept until the text is a number.
							vRecord.ACK_FROMPOINT_UPLOAD = GenericUtility.parseDoubleOr(vRecord.ACK_FROMPOINT, vRecord.ACK_FROMPOINT_UPLOAD);
						}else if(vRecord.ACK_FROMPOINT_UPLOAD != null){
							// Clearing a point that had a numeric value resets the whole section
							// through notifyValueChange; a blank point that was never set is only
							// stored as blank.
							resetLinearAssetFields("ACK_FROMPOINT");
						}
					}else if(GenericUtility.isStringEqual("ACK_TOPOINT", mFieldName)){
						vRecord.ACK_TOPOINT = s.toString();

						if(!GenericUtility.isStringBlank(vRecord.ACK_TOPOINT)){
							vRecord.ACK_TOPOINT_UPLOAD = GenericUtility.parseDoubleOr(vRecord.ACK_TOPOINT, vRecord.ACK_TOPOINT_UPLOAD);
						}else if(vRecord.ACK_TOPOINT_UPLOAD != null){
							resetLinearAssetFields("ACK_TOPOINT");
						}
					}else if(GenericUtility.isStringEqual("ACK_TOREFDESC", mFieldName)){
						vRecord.ACK_TOREFDESC = s.toString();
					}else if(GenericUtility.isStringEqual("ACK_TOGEOREF", mFieldName)){
						vRecord.ACK_TOGEOREF = s.toString();
					}
					//runs after edittext's text changed
					mIsValueChanged = true;
                    // The record is queued after every change, with no comparison to its stored
                    // value.
                    addRecord(vRecord, mRecpos);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				// Clears both points on the mVal record, makes a working copy for the row and
				// sends two empty values to notifyValueChange, whose blank branch clears all eight
				// fields on the copy, empties the six inputs and queues the copy.
				private void resetLinearAssetFields(String pField){


					// The point numbers are cleared first, so when the inputs are emptied below
					// and a watcher runs again it finds no upload value and does not reset a
					// second time.
					vRecord.ACK_FROMPOINT_UPLOAD = null;
					vRecord.ACK_FROMPOINT = null;
					vRecord.ACK_TOPOINT_UPLOAD = null;
					vRecord.ACK_TOPOINT = null;

					//RECORD POSTITION
					pParentFragment.mRecordPosition = mRecpos;
					// notifyValueChange edits mCurrentRecord, so the copy must exist and
					// mRecordPosition must name this row before the call.
					pParentFragment.copyValsFromSelectedRecord(vRecord);

					String[] lovVals = new String[2];
					// Two empty strings give notifyValueChange a blank code, which sends it down
					// its clearing branch.
					for(int i = 0; i < lovVals.length; i++){
						lovVals[i] = "";
					}

					if(GenericUtility.isStringEqual("ACK_FROMPOINT", pField)){
						pParentFragment.notifyValueChange ("ACK_FROMPOINT", lovVals);
					}else if(GenericUtility.isStringEqual("ACK_TOPOINT", pField)){
						pParentFragment.notifyValueChange ("ACK_TOPOINT", lovVals);
					}
					// notifyValueChange replaced the mVal entry with the cleared copy, so the
					// record is read again and the final addRecord in afterTextChanged stores that
					// copy rather than the old object.
					vRecord = mVal.get(mRecpos);
				}
			});

			// Returning false leaves the touch to the field, so focus and cursor placement still
			// happen.
			return false;
		}
	}
	}
