/*
 * Loads the checklist items of one work-order activity through EnhancedCheckListDataController,
 * builds one row per item whose controls depend on the item's type code, and collects the user's
 * edits for saving. onViewCreated seeds the controller with the activity from the host intent and
 * asks for the checklist, and the results come back through the public callback methods such as
 * ShowCheckListItems, GetDefaultCheckListSuccess, UpdateSuccess and SaveFailure. Each row's
 * listeners copy that row's record into currentRecord, change the copy, and hand it to addRecord,
 * which puts it into mVal and into the pending list updatedRecords. The toolbar Save button sends
 * that pending list in one batch, and each row's own Save button sends only its row. Rows are
 * found by position: mVal, viewObjects, rowViews and the Integer tag on each row view share one
 * index, so rows must be built in ascending order starting from empty lists.
 */
package com.branerix.android.eam.transit.fragments;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTCHECKLISTS;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.DialogUtility;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.ChecklistTaskInstructionsActivity;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.EnhancedCheckListDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.CustomEditText;
import com.branerix.android.eam.transit.custom.LovPopup;
import com.branerix.android.eam.transit.custom.RecordView;
import com.branerix.android.eam.transit.custom.RecordViewInputHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the row views, the fragment answers two kinds of input: notifyValueChange and
 * sendDataRVFrgmnt are overridden input callbacks, and notifyValueChange handles exactly the names
 * that ShowLov popups are opened with (ACK_ACT, ACK_FROMPOINT, ACK_TOPOINT, ACK_FINDING).
 * eSigOkPressed receives the credentials entered in the signature dialog that showESignature opens
 * with this fragment as handler.
 */
@SuppressLint("UseSparseArrays")
public class EnhancedCheckListEditFragment extends EAMBaseFragment implements RecordViewInputHandler,
		ESignatureDialogFragment.OkPressedHandler {

	/**
	 * Tags on the sequence and description TextViews created in addTitleField;
	 * highlightSelectedRow finds the two views through these tags with findViewWithTag so it can
	 * recolour them when the selection moves.
	 */
	private static final String TXT_TAG_TITLE_SEQ = "title_seq";
	private static final String TXT_TAG_TITLE_DESC = "title_desc";
	/**
	 * Both buttons are assigned in setEvents, not in setupControl. enableFields calls setEnabled
	 * on both, so it may only run after onViewCreated has reached setEvents.
	 */
	private Button ibCreateFollowupWO, ibTaskInstructios;
	/**
	 * The activity whose checklist is shown, read from the host intent extra "R5ACTIVITIES". Its
	 * ACT_EVENT becomes the controller's woNum, and sendDataRVFrgmnt can replace that ACT_EVENT
	 * before a reload.
	 */
	private R5ACTIVITIES mActivity;
	/**
	 * The host activity, assigned in onViewCreated. It is the Context for every view created in
	 * code here and the owner passed to each LovPopup.
	 */
	private EAMBaseActivity mChkLists;
	/**
	 * Records of the current load, where the list index is the row position. Rows, viewObjects
	 * entries and rowViews keys use the same index, and addRecord replaces an entry with the
	 * edited copy of that row.
	 */
	private List<R5ACTCHECKLISTS> mVal;
	/**
	 * Record of the row being built. ShowCheckListItems sets it before each build call, and the
	 * layout methods read it, for example to decide whether a final-occurrence checkbox is added.
	 */
	private R5ACTCHECKLISTS mRecordValue = null;
	/**
	 * Set by the follow-up button. When edits are pending, the save runs first, and UpdateSuccess
	 * or SingleUpdateSuccess then request the follow-up work order and clear the flag. SaveFailure
	 * also clears it, so a failed save does not create the work order later.
	 */
	private Boolean isCreateFollowupWO = false;
	private LinearLayout itemView = null;
	/**
	 * rowType is the 0..5 index from getItemViewType for the row under construction.
	 * recordPosition is the row of the latest checkbox, finding or picker action, and
	 * notifyValueChange reads it. notesPosition is the row that the keyboard listener scrolls to.
	 */
	private Integer rowType = -1, recordPosition = -1, notesPosition = -1;
	/**
	 * Working record for one row. A listener replaces it with a fresh copy from
	 * copyValsFromSelectedRecord before changing it, so mVal still holds the previous values for
	 * the change test until addRecord stores the copy.
	 */
	private R5ACTCHECKLISTS currentRecord = null;
	/**
	 * Edited records waiting for the batch save. addRecord always calls removeExistingRecord
	 * before adding, so the list keeps the latest edit per ACK_CODE.
	 */
	private List<R5ACTCHECKLISTS> updatedRecords = null;
	/**
	 * Gate for addRecord. Callers set it to true just before the call, and addRecord clears it
	 * after storing, so a call made without setting it stores nothing.
	 */
	private Boolean isValueChanged = false;
	/**
	 * Control map of the row under construction, keyed by record field name. addTitleField creates
	 * it through initValues, and the section builders fill it. addRightSideField or editableFields
	 * then appends it to viewObjects and sets it back to null, so the next row gets a new map.
	 */
	private HashMap<String, Object> uiViews = null;
	/**
	 * Row position mapped to the inflated row view. highlightSelectedRow uses it to recolour rows,
	 * and the keyboard listener uses it to find the row to scroll to.
	 */
	private HashMap<Integer, Object> rowViews;
	private View mNoRecordsView = null;
	/**
	 * One control map per row, in position order. addRecord, the save callbacks and
	 * notifyValueChange reach a row's widgets through it instead of searching the view tree.
	 */
	private ArrayList<HashMap<String, Object>> viewObjects;
	/**
	 * Position of the highlighted row, or -1 when no row is highlighted.
	 */
	private  Integer selectedIndex=-1;
	/**
	 * True while the keyboard is judged to be open. The scroll to the edited row therefore happens
	 * once per opening rather than on every layout pass.
	 */
	private Boolean isOpened=false;
	/**
	 * 1 when the perform button opened the signature dialog and 2 for the other signature button.
	 * showESignature and eSigOkPressed both treat any value other than 1 like 2.
	 */
	private int eSignatureType = 0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view;
		// The phone flag chooses between two layouts here, and ShowCheckListItems uses the same
		// flag to choose between buildItemLayoutPhone and buildItemLayout.
		if (Flags.ISPHONEAPP) {
			view = inflater.inflate(R.layout.enhancedchecklist_phone, container, false);
		} else {
			view = inflater.inflate(R.layout.enhancedchecklist, container, false);
		}
		// Read before anything else because onViewCreated needs mActivity to seed the controller
		// with the work order and activity code.
		mActivity = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
		setupControl(view);

		return view;
	}

	// sets the height of the item layout when shown inside a dialog activity
		private void setLayoutHeight() {
			// The host class's toString is checked for the dialog activity's simple name, so any
			// class whose name contains that text matches. The item layout then gets 96% of the
			// display height; for example, a 1200 px display gives 1152 px.
			if (getActivity().getClass().toString().contains(EAMBaseDialogActivity.class.getSimpleName())) {
				LinearLayout itemView = (LinearLayout) this.getView().findViewById(R.id.itemLayout);
				Display vDisplay = this.getActivity().getWindowManager().getDefaultDisplay();
				Point vPoint = new Point();
				vDisplay.getSize(vPoint);
				itemView.getLayoutParams().height = (int) (vPoint.y * 0.96F);
			}
		}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment starts in the empty state. ShowCheckListItems switches visibility once
		// records have arrived.
		LinearLayout summaryLayout = (LinearLayout) this.getView().findViewById(R.id.enhancedchecklistviewsummary);
		itemView = (LinearLayout) this.getView().findViewById(R.id.itemLayout);
		mNoRecordsView = summaryLayout.findViewById(R.id.rlNoRecords);
		itemView.setVisibility(View.GONE);
		mNoRecordsView.setVisibility(View.VISIBLE);

		mChkLists =  (EAMBaseActivity)getActivity();
		// The controller reports back to this fragment through observer. woNum and ACK_ACT choose
		// the work order and activity whose checklist getCheckListsDefault requests.
		mDataController = new EnhancedCheckListDataController();
		mDataController.observer = this;
		((EnhancedCheckListDataController) mDataController).woNum = mActivity.ACT_EVENT;
		((EnhancedCheckListDataController) mDataController).mRecordValue.ACK_ACT = mActivity.ACT_ACT;

		try {
			// The progress indicator shown here is hidden later by ShowCheckListItems,
			// GetCheckListSuccess or Failure. An exception from the request is only logged, and
			// the rest of the setup still runs.
			Utility.currentActivity.showHideProgress(true);
			
			((EnhancedCheckListDataController) mDataController).getCheckListsDefault();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		// Clears the session's unsaved-changes flag, so the freshly opened screen counts as having
		// no edits.
		Utility.getSession().setisRecordChanged(false);
		// initValues has to run before any row is built, because addRecord and the layout methods
		// use updatedRecords and rowViews.
		initValues();
		setupTexts(view);
		setEvents(view);
	}

	/**
	 * Drops all per-load state before a reload or a new result: the selection, the working
	 * records, the pending list and the row views. viewObjects and mVal stay null until
	 * ShowCheckListItems sets them. rowViews is not cleared; rebuilding a row puts its new view
	 * under the same key. The controller's faultRecords list is emptied too, and initValues
	 * recreates the emptied collections.
	 */
	private void resetValues() {
		eSignatureType = 0;
		mRecordValue = null;
		currentRecord = null;
		uiViews = null;
		updatedRecords = null;
		viewObjects = null;
		mVal = null;
		selectedIndex=-1;
		// Removes the rows that buildItemLayout or buildItemLayoutPhone added.
		itemView.removeAllViews();
		((EnhancedCheckListDataController) mDataController).faultRecords.clear();
		initValues();
	}

	/**
	 * Shared by the reset button, sendDataRVFrgmnt and onDialogYESClick. It clears state and the
	 * two signature labels, then requests the checklist again. woNum is refreshed here because
	 * sendDataRVFrgmnt may have changed mActivity.ACT_EVENT.
	 */
	private void reloadView() {
		resetValues();
		((TextView) this.getView().findViewById(R.id.tvPerform)).setText("");
		((TextView) this.getView().findViewById(R.id.tvReview)).setText("");
		((EnhancedCheckListDataController) mDataController).woNum = mActivity.ACT_EVENT;
		try {
			Utility.currentActivity.showHideProgress(true);
			
			((EnhancedCheckListDataController) mDataController).getCheckListsDefault();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		Utility.getSession().setisRecordChanged(false);
	}

	@SuppressLint("UseSparseArrays") 
	private void initValues() {
		// Each collection is created only when it is null, so repeated calls keep existing
		// contents. addTitleField calls this once per row, which starts that row's uiViews map
		// after the previous map was stored and cleared.
		if (updatedRecords == null) {
			updatedRecords = new ArrayList<R5ACTCHECKLISTS>();
		}
		if (uiViews == null) {
			uiViews = new HashMap<String, Object>();
		}
		if(rowViews==null){
			rowViews=new HashMap<Integer,Object>();
		}
	}

	private void setupTexts(View pView) {
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Checklist");
		GenericUtility.setLableText(pView, R.id.TextView02, "Activity-Trade");
		GenericUtility.setLableText(pView, R.id.tvcheckSequence, "Performed By");
		GenericUtility.setLableText(pView, R.id.tvMeterReadingLabel, "Reviewed By");
		GenericUtility.setLableText(pView, R.id.tvNoRecords, "No Records");
	}

	private void setEvents(View view) {
		// The follow-up and task-instruction buttons are wired here, after the view exists, and
		// are kept as fields so enableFields can toggle them.
		ibCreateFollowupWO = (Button) view.findViewById(R.id.ibCreateFollowupWO);
		ibCreateFollowupWO.setText(GenericUtility.getString("Create Follow-up WO"));
		ibCreateFollowupWO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag must be set before either path, because after a save UpdateSuccess
				// reads it to decide whether to request the follow-up work order.
				isCreateFollowupWO = true;
				// Pending edits are saved first, and createFollowUpWorkOrder is then chained from
				// the save callback. With nothing pending, the work order is requested straight
				// away.
				if (!updatedRecords.isEmpty()) {
					Utility.currentActivity.showHideProgress(true);
					((EnhancedCheckListDataController) mDataController).updateCheckList(updatedRecords);
				} else {
					Utility.getSession().isRecordChanged = false;
					Utility.currentActivity.showHideProgress(true);
					((EnhancedCheckListDataController) mDataController).createFollowUpWorkOrder();
				}
			}
		});

		ibTaskInstructios = (Button) view.findViewById(R.id.ibTaskInstructios);
		ibTaskInstructios.setText(GenericUtility.getString("Task Instructions"));
		ibTaskInstructios.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent vIntent = new Intent(getActivity(), ChecklistTaskInstructionsActivity.class);
				// Passes the activity record on under the same extra key that this fragment reads
				// from its own intent.
				vIntent.putExtra("R5ACTIVITIES", mActivity);
				startActivity(vIntent);
			}
		});
	}

	private void showESignature() {
		FragmentManager fm = getFragmentManager();
		ESignatureDialogFragment signFragment = new ESignatureDialogFragment(this);
		signFragment.isEnableCert = false;
		// Type 1 (the perform button) requests signature type PB01, and any other value requests
		// RB01. The dialog gets this fragment as its handler, so the credentials come back in
		// eSigOkPressed.
		if (eSignatureType == 1) {
			signFragment.sigRType = "PB01";
		} else {
			signFragment.sigRType = "RB01";
		}		
		signFragment.show(fm, "");
	}

	private void ShowLov(LOVData lovData) {
		// Sets the shared Variables.REC_POS_LOV before opening the popup. The popup is anchored to
		// this fragment's view and gets this fragment as its handler.
		Variables.REC_POS_LOV = 1;
		LovPopup mPopup = new LovPopup(mChkLists, this, lovData.lovName, lovData);
		mPopup.Show(this.getView());
	}

	private void enableFields(boolean isEnabled) {
		// Switches every header and toolbar action at once. ShowCheckListItems disables them when
		// no records load or when the permission check fails.
		Button bPerform = (Button) this.getView().findViewById(R.id.performbutton);
		Button bReview = (Button) this.getView().findViewById(R.id.reviewbutton);
		ibCreateFollowupWO.setEnabled(isEnabled);
		ibTaskInstructios.setEnabled(isEnabled);
		bPerform.setEnabled(isEnabled);
		bReview.setEnabled(isEnabled);

		ImageButton ibSave = (ImageButton) this.getView().findViewById(R.id.ibSave);
		ImageButton ibReset = (ImageButton) this.getView().findViewById(R.id.ibReset);
		ibSave.setEnabled(isEnabled);
		ibReset.setEnabled(isEnabled);
	}

	@Override
	public void sendDataRVFrgmnt(String[] vals) {
		// Acts only when the activity already has a work order. vals[0] becomes the new work
		// order, and the activity code and activity are cleared on the controller so the reload
		// does not reuse the old activity.
		if (mActivity.ACT_EVENT != null) {
			mActivity.ACT_EVENT = vals[0];
			((EnhancedCheckListDataController) mDataController).mRecordValue.ACK_ACT = null;
			((EnhancedCheckListDataController) mDataController).activity = null;
			reloadView();
			initValues();
		}
	}

	private void setupControl(View view) {
		Button ibActivity = (Button) view.findViewById(R.id.lovbutton);
		ibActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the activity picker. The selection comes back to notifyValueChange as
				// ACK_ACT, which sets the label and reloads the checklist for that activity.
				ShowLov(mDataController.getLOVDataSource("ACK_ACT"));
			}
		});

		Button bperformbutton = (Button) view.findViewById(R.id.performbutton);
		bperformbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// eSignatureType must be set before the dialog opens, because eSigOkPressed reads
				// it when the user confirms.
				eSignatureType = 1;
				showESignature();
			}
		});

		Button breviewbutton = (Button) view.findViewById(R.id.reviewbutton);
		breviewbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				eSignatureType = 2;
				showESignature();
			}
		});

		ImageButton ibSave = (ImageButton) view.findViewById(R.id.ibSave);
		ibSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends all pending edits in one controller call. With nothing pending, it only
				// clears the session's unsaved flag.
				if (!updatedRecords.isEmpty()) {
					Utility.currentActivity.showHideProgress(true);
					((EnhancedCheckListDataController) mDataController).updateCheckList(updatedRecords);
				} else {
					Utility.getSession().isRecordChanged = false;
				}
			}
		});

		ImageButton ibNew = (ImageButton) view.findViewById(R.id.ibNew);
		// New and delete are hidden, because rows come only from the loaded checklist.
		ibNew.setVisibility(View.GONE);

		ImageButton ibDelete = (ImageButton) view.findViewById(R.id.ibDelete);
		ibDelete.setVisibility(View.GONE);

		ImageButton ibReset = (ImageButton) view.findViewById(R.id.ibReset);
		ibReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discards unsaved edits by clearing state and loading the checklist again.
				reloadView();
				Utility.getSession().setisRecordChanged(false);
			}
		});

		ImageButton ibClose = (ImageButton) view.findViewById(R.id.ibClose);
		ibClose.setVisibility(View.VISIBLE);
		ibClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the host activity directly; pending edits are not checked here.
				getActivity().finish();
			}
		});

	}

	/**
	 * Builds a new permission controller from the host intent's R5EVENTS extra and mActivity on
	 * every call and returns canUpdate for the checklist function. The collected error text is not
	 * used. The method runs once per row build, on every highlightSelectedRow call and after each
	 * load.
	 */
	private  Boolean enforceSecurityInUpdateMode(){
		StringBuilder vErrorMessage =new StringBuilder();
		R5EVENTS events = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		PermissionsController vPermissionController=new ActivityPermissionController(events,mActivity);
		Boolean vCanUpdate=vPermissionController.canUpdate(FunctionType.CHECKLIST, vErrorMessage);		
		return vCanUpdate;
	}

	// maps the checklist type code (01..06) of the current record to a row type index
	private int getItemViewType() {
		// Any code outside 01..06 falls back to 0, the completed-checkbox layout. ACK_TYPE must be
		// non-null because compareTo is called on it. For example, "04" gives 3, which the row
		// builders lay out as a numeric result with a unit label.
		int vRet=0;
		if (currentRecord.ACK_TYPE.compareTo("01") == 0)
			vRet= 0;
		else if (currentRecord.ACK_TYPE.compareTo("02") == 0)
			vRet= 1;
		else if (currentRecord.ACK_TYPE.compareTo("03") == 0)
			vRet= 2;
		else if (currentRecord.ACK_TYPE.compareTo("04") == 0)
			vRet= 3;
		else if (currentRecord.ACK_TYPE.compareTo("05") == 0)
			vRet= 4;
		else if (currentRecord.ACK_TYPE.compareTo("06") == 0)
			vRet= 5;
		return vRet;
	}
	
	/**
	 * Does nothing when the user cannot update or the row is already selected. Otherwise the new
	 * row gets the list-selector background and white title text, and the previous row gets its
	 * rounded border and HiliteText style back. selectedIndex moves only when a view exists for
	 * the new position, so a call with -1 changes nothing.
	 */
	private void highlightSelectedRow(int position){
		if (enforceSecurityInUpdateMode()) {
			if(selectedIndex!=position){
			View currentView=((View)rowViews.get(position));		
			View previousView=((View)rowViews.get(selectedIndex));		
			if(currentView!=null){
				// The stored view's tag must equal the position. The build methods set that tag
				// just before adding the row, and the row click handler passes the same value.
				if(((Integer)currentView.getTag())==position){
					LinearLayout llTitle = (LinearLayout) currentView.findViewById(R.id.llchklisttitle);
					currentView.setBackgroundColor(Utility.getResources().getColor(R.color.listselector));
					if (llTitle.findViewWithTag(TXT_TAG_TITLE_SEQ)!=null && llTitle.findViewWithTag(TXT_TAG_TITLE_DESC)!=null){					   
					    TextView tvTitle_seq = (TextView) llTitle.findViewWithTag(TXT_TAG_TITLE_SEQ);
					    tvTitle_seq.setTextColor(Utility.getResources().getColor(R.color.white));
					    TextView tvTitle_desc = (TextView) llTitle.findViewWithTag(TXT_TAG_TITLE_DESC);
					    tvTitle_desc.setTextColor(Utility.getResources().getColor(R.color.white));					    
					}
				}
				if(previousView!=null){
					LinearLayout llTitle = (LinearLayout) previousView.findViewById(R.id.llchklisttitle);
					previousView.setBackgroundResource(R.drawable.rectangle_border_rounded);	
			        
					if (llTitle.findViewWithTag(TXT_TAG_TITLE_SEQ)!=null && llTitle.findViewWithTag(TXT_TAG_TITLE_DESC)!=null){			   
					    TextView tvTitle_seq = (TextView) llTitle.findViewWithTag(TXT_TAG_TITLE_SEQ);
					    tvTitle_seq.setTextAppearance(mChkLists, R.style.HiliteText);
					    TextView tvTitle_desc = (TextView) llTitle.findViewWithTag(TXT_TAG_TITLE_DESC);
					    tvTitle_desc.setTextAppearance(mChkLists, R.style.HiliteText);
					    
					}
				}				
				selectedIndex=position;
			  }
			}		
		}
	}
			
	// scrolls the edited row into view when the soft keyboard opens
    private void setListnerToRootView(){
	    final View activityRootView = mChkLists.getWindow().getDecorView().findViewById(android.R.id.content);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            // The listener is registered on the activity's content view, which can still lay
	            // out after this fragment's view is gone, hence the null check.
	            if(EnhancedCheckListEditFragment.this.getView()!=null){
	            // Root view height minus content height. More than 100 px is taken to mean the
	            // soft keyboard is showing; for example, a root of 1920 and content of 1100 give
	            // 820, which counts as open.
	            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	            if (heightDiff > 100) { 
	            	// Only on the change from closed to open is the row at notesPosition scrolled
	            	// to its left and top offsets. Posting to the ScrollView runs the scroll after
	            	// the current layout pass, once the row's position is known.
	            	if(!isOpened){
		            	final ScrollView sView=(ScrollView)EnhancedCheckListEditFragment.this.getView().findViewById(R.id.scroller);
		            	if(sView!=null){
	                        View currentView=((View)rowViews.get(notesPosition));
		            		if(currentView!=null){
		            		final int xPos=currentView.getLeft();
		            		final int yPos=currentView.getTop();
		                    sView.post(new Runnable() {
		                        public void run() {
		                              sView.scrollTo(xPos, yPos);
		                            }	
		                        });
		                   }
		                }
	                }
	            // isOpened stays true until the height difference drops to 100 px or less, so
	            // later layout passes with the keyboard still open do not scroll again.
	            isOpened = true;
	            } else if (isOpened) {
	            isOpened = false;           
	          } 
	        }
	      }
	    });    
    }
	  
	/**
	 * Builds one tablet row for mVal[position] into the inflated row and appends it to itemView.
	 * Requirements: mRecordValue is that record, viewObjects holds exactly position entries
	 * beforehand (addRightSideField appends this row's map), and positions are built in ascending
	 * order.
	 */
	@SuppressLint("SetTextI18n") 
	private void buildItemLayout(final int position, View row) {

		String sDateText = "";
		// currentRecord is shared with the listeners. During the build it is the record itself,
		// not a copy, until a listener replaces it.
		currentRecord = mRecordValue;

		rowType = getItemViewType();
		// Computed once per row and passed to every control, so a change in permission takes
		// effect only after the rows are rebuilt.
		final Boolean vCanUpdate=enforceSecurityInUpdateMode();
		
		// Add title Section		
		LinearLayout llTitle = (LinearLayout) row.findViewById(R.id.llchklisttitle);
		// addTitleField also starts this row's uiViews map and stores the error-message view in
		// it.
		addTitleField(llTitle, currentRecord);
		
		
		LinearLayout llLinearRefSection = (LinearLayout) row.findViewById(R.id.llLinearReferencelayout);
		// Rows without a linear-reference unit hide that section. Otherwise its six fields are
		// registered in uiViews before the right-side controls are.
		if (currentRecord.LINEARREFUOM == null) {
			llLinearRefSection.setVisibility(View.GONE);	
		} else 
		{
			MapLinearSectionDetails(currentRecord,position,row,vCanUpdate);
		}

		TextView tvEquipmentCode = (TextView) row.findViewById(R.id.tvEquipmentCode);
		tvEquipmentCode.setText(currentRecord.ACK_OBJECT + ": ");

		TextView tvEquipmentDescription = (TextView) row.findViewById(R.id.tvEquipmentDescription);
		tvEquipmentDescription.setText(currentRecord.ACK_OBJECT_DESC);

		LinearLayout llLeftside = (LinearLayout) row.findViewById(R.id.llchklistleft);

		String dateUpdated;
		// The update date is read from mVal, which holds the same object as currentRecord at this
		// point.
		if (mVal.get(position).ACK_UPDATED != null) {
			dateUpdated = GenericUtility.date_SimpleFormat(mVal.get(position).ACK_UPDATED);
		} else {
			dateUpdated = null;
		}
		sDateText = GenericUtility.getString("Date Updated") + ": ";
		addLeftSideField(llLeftside, sDateText, dateUpdated);

		String followUpText = GenericUtility.getString("Follow-up WO-Activity") + ": ";
		addLeftSideField(llLeftside, followUpText, currentRecord.ACK_FOLLOWUPEVENT);


		String occurenceText = GenericUtility.getString("Occurrence") + ": ";
		addLeftSideField(llLeftside, occurenceText, currentRecord.ACK_OCCURRENCE);

		// Type 05 shows the meter reading, and type 06 shows aspect and point; other types add
		// nothing here.
		if (currentRecord.ACK_TYPE.compareTo("05") == 0) {
			String meterText = GenericUtility.getString("Meter Reading") + ": ";
			addLeftSideField(llLeftside, meterText, currentRecord.ACK_READING);
		} else if (currentRecord.ACK_TYPE.compareTo("06") == 0) {
			String aspectText = GenericUtility.getString("Aspect") + ": ";
			String pointText = GenericUtility.getString("Point") + ": ";
			addLeftSideField(llLeftside, aspectText, currentRecord.ACK_ASPECT);
			addLeftSideField(llLeftside, pointText, currentRecord.ACK_POINT);
		}

		LinearLayout llRightside = (LinearLayout) row.findViewById(R.id.llchklistright);

		// Creates the type-specific controls and appends this row's uiViews map to viewObjects,
		// which is what makes viewObjects.get(position) below return this row's map.
		addRightSideField(llRightside, position, row,vCanUpdate);

		llTitle.setFocusable(false);
		llLeftside.setFocusable(false);
		llRightside.setFocusable(false);

		TextView tvNoteTitle = (TextView) row.findViewById(R.id.tvNoteTitle);
		tvNoteTitle.setText(GenericUtility.getString("Note") + ": ");

		final EditText etNotes = (EditText) row.findViewById(R.id.etchNotes);
		etNotes.setTag(position);
		// The stored note is set before the watcher is attached, so loading it does not mark the
		// row as changed.
		etNotes.setText(mVal.get(position).ACK_NOTES);
		etNotes.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        etNotes.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// The row is taken from the field's tag, which holds the same position the row was
				// built with.
				notesPosition=(Integer) etNotes.getTag();
				highlightSelectedRow(notesPosition);
				v.requestFocus();
		        ((EditText) v).setCursorVisible(true);
				setListnerToRootView();
				return false;
			}
		});
         
		etNotes.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				notesPosition = (Integer) etNotes.getTag();
				// A note edits the mVal record directly rather than a copy, then goes through
				// addRecord like every other edit, which shows the row's Save button.
				R5ACTCHECKLISTS record = mVal.get(notesPosition);
				record.ACK_NOTES = s.toString();
				isValueChanged = true;
				addRecord(record, notesPosition);
			}
		});
		etNotes.setEnabled(vCanUpdate);
		String displayVal = null;
		
		HashMap<String, Object> currentView=viewObjects.get(position);
		

		// Initial states come from the record. For Yes/No, final occurrence and follow-up, only a
		// "+" value checks the box; new checkboxes start unchecked.
		switch (rowType) {
		case 0:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_COMPLETED)) {
				if (currentRecord.ACK_COMPLETED.compareTo("+") == 0)
					((CheckBox) currentView.get("ACK_COMPLETED")).setChecked(true);
				else
					((CheckBox) currentView.get("ACK_COMPLETED")).setChecked(false);
			}
			break;
		case 1:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_YES)) {
				if (currentRecord.ACK_YES.compareTo("+") == 0)
					((CheckBox) currentView.get("ACK_YES")).setChecked(true);
			}
			if (!GenericUtility.isStringBlank(currentRecord.ACK_NO)) {
				if (currentRecord.ACK_NO.compareTo("+") == 0)
					((CheckBox) currentView.get("ACK_NO")).setChecked(true);
			}
			break;

		case 2:
            
			 // The finding text is written only after a tag check against this position.
			 if(((TextView)currentView.get("ACK_FINDING_DISPLAY")).getTag()== Integer.valueOf(position)){
			     ((TextView) currentView.get("ACK_FINDING_DISPLAY")).setText(currentRecord.ACK_FINDINGDISPLAY);    
			 }
					
			break;
		case 3:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_VALUE)) {
				// The stored value is shown without trailing zeros and without an exponent:
				// "12.500" shows as 12.5 and "100.00" as 100. A value that BigDecimal cannot parse
				// throws NumberFormatException.
				displayVal = new BigDecimal(currentRecord.ACK_VALUE).stripTrailingZeros().toPlainString();
			}
			((EditText) currentView.get("ACK_VALUE")).setText(displayVal);
			((TextView) currentView.get("ACK_UOM")).setText(currentRecord.ACK_UOM);
			break;
		case 4:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_VALUE)) {
				displayVal = new BigDecimal(currentRecord.ACK_VALUE).stripTrailingZeros().toPlainString();
			}
			((EditText) currentView.get("ACK_VALUE")).setText(displayVal);
			((TextView) currentView.get("ACK_UOM")).setText(currentRecord.ACK_UOM);
			break;
		case 5:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_VALUE)) {
				displayVal = new BigDecimal(currentRecord.ACK_VALUE).stripTrailingZeros().toPlainString();
			}
			((EditText) currentView.get("ACK_VALUE")).setText(displayVal);
			if(((TextView) currentView.get("ACK_FINDING_DISPLAY")).getTag()==Integer.valueOf(position)){
			((TextView) currentView.get("ACK_FINDING_DISPLAY")).setText(currentRecord.ACK_FINDINGDISPLAY);
			}
			((TextView) currentView.get("ACK_UOM")).setText(currentRecord.ACK_UOM);
			break;
		}

		// The final-occurrence checkbox is created only for rows with a non-blank ACK_OCCURRENCE,
		// so a "+" here needs that checkbox to be in the map.
		if (!GenericUtility.isStringBlank(currentRecord.ACK_FINALOCCURRENCE)) {
			if (currentRecord.ACK_FINALOCCURRENCE.compareTo("+") == 0)
				((CheckBox) currentView.get("ACK_FINALOCCURRENCE")).setChecked(true);
		}

		if (!GenericUtility.isStringBlank(currentRecord.ACK_FOLLOWUP)) {
			if (currentRecord.ACK_FOLLOWUP.compareTo("+") == 0)
				((CheckBox) currentView.get("ACK_FOLLOWUP")).setChecked(true);
		}
		
		final ProgressBar vProgressBar=(ProgressBar)row.findViewById(R.id.progressBar);
		// Stored so addRecord and SingleUpdateFailure can toggle the row's progress bar and Save
		// button through the map.
		currentView.put("ProgressBar",vProgressBar);
		final Button vSaveButton=(Button)row.findViewById(R.id.ibSingleSave);
		vSaveButton.setText(GenericUtility.getString("Save"));
		
		final int vCurrPosition=position;
		// ROW_POSITION travels with the record to the controller. SingleUpdateSuccess and
		// SingleUpdateFailure read it from the returned item to find the row again.
		currentRecord.additionalFields.put("ROW_POSITION",vCurrPosition);
		mVal.set(vCurrPosition, currentRecord);
		vSaveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Per-row save: hides the button and shows progress until a single-update callback
				// arrives. It sends whatever record mVal holds for the row at click time,
				// including edits stored by addRecord.
				vSaveButton.setVisibility(View.GONE);
				vProgressBar.setVisibility(View.VISIBLE);
				((EnhancedCheckListDataController) mDataController).updateSingleCheckList(mVal.get(vCurrPosition),true);				
			}
		});
		currentView.put("SINGLE_SAVE_BUTTON",vSaveButton);
		
		
		viewObjects.set(position, currentView);
		
		// The Integer tag identifies the row for findViewWithTag in addRecord and
		// SingleUpdateSuccess, and for the row click handler.
		row.setTag(position);
		itemView.addView(row);
		rowViews.put(position,row);
	}

	
	/**
	 * Fills the linear-reference section of a tablet row: both unit labels, the from/to point,
	 * reference description and geographic reference fields, and the two point pickers. Each text
	 * field is registered in uiViews under its record field name, so notifyValueChange can update
	 * it, and each gets a setFieldChangeHandler that writes typed text into mVal.
	 */
	private void MapLinearSectionDetails(R5ACTCHECKLISTS currentRecord2,
			final int position, View row, Boolean pCanUpdate) {
		
		TextView tvFromPointUOM = (TextView) row.findViewById(R.id.tvFromPointUOM);
		tvFromPointUOM.setText(currentRecord2.LINEARREFUOM);
		TextView tvToPointUOM = (TextView) row.findViewById(R.id.tvToPointUOM);
		tvToPointUOM.setText(currentRecord2.LINEARREFUOM);
		
		EditText etfrompoint = (EditText) row.findViewById(R.id.etfrompoint);
		etfrompoint.setTag(position);
		etfrompoint.setEnabled(pCanUpdate);
		uiViews.put("ACK_FROMPOINT", etfrompoint);
		etfrompoint.setText(mVal.get(position).ACK_FROMPOINT);
		etfrompoint.setOnTouchListener(new setFieldChangeHandler(position,"ACK_FROMPOINT",this));
		// Signed decimal keyboard, allowing input such as -12.5. The watcher in
		// setFieldChangeHandler parses the text into the matching _UPLOAD value.
		etfrompoint.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));

		ImageButton ibFrom = (ImageButton) row.findViewById(R.id.btnFromImageButton);
		ibFrom.setEnabled(pCanUpdate);
		ibFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker needs recordPosition and currentRecord set first, because
				// notifyValueChange writes the chosen point into currentRecord and stores it at
				// recordPosition. The controller's mRecordValue is the record captured when the
				// row was built.
				recordPosition = position;
				copyValsFromSelectedRecord(mVal.get(recordPosition));
				((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord2;
				ShowLov(mDataController.getLOVDataSource("ACK_FROMPOINT"));
			}
		});
			
		EditText etfromrefdesc = (EditText) row.findViewById(R.id.etfromrefdesc);
		etfromrefdesc.setEnabled(pCanUpdate);
		etfromrefdesc.setTag(position);
		uiViews.put("ACK_FROMREFDESC", etfromrefdesc);	
		etfromrefdesc.setText(mVal.get(position).ACK_FROMREFDESC);
		etfromrefdesc.setOnTouchListener(new setFieldChangeHandler(position,"ACK_FROMREFDESC",this));
		
		EditText etfromGeoref = (EditText) row.findViewById(R.id.etfromGeoref);
		etfromGeoref.setTag(position);
		etfromGeoref.setEnabled(pCanUpdate);
		uiViews.put("ACK_FROMGEOREF", etfromGeoref);	
		etfromGeoref.setText(mVal.get(position).ACK_FROMGEOREF);
		etfromGeoref.setOnTouchListener(new setFieldChangeHandler(position,"ACK_FROMGEOREF",this));
		
		
		EditText ettopoint = (EditText) row.findViewById(R.id.ettopoint);
		ettopoint.setTag(position);
		ettopoint.setEnabled(pCanUpdate);
		uiViews.put("ACK_TOPOINT", ettopoint);
		ettopoint.setText(mVal.get(position).ACK_TOPOINT);
		ettopoint.setOnTouchListener(new setFieldChangeHandler(position,"ACK_TOPOINT",this));
		ettopoint.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
		
		ImageButton ibTo = (ImageButton) row.findViewById(R.id.btnToImageButton);
		ibTo.setEnabled(pCanUpdate);
		ibTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same preparation as the from-point picker; the result arrives in
				// notifyValueChange as ACK_TOPOINT.
				recordPosition = position;
				copyValsFromSelectedRecord(mVal.get(recordPosition));
				((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord2;
				ShowLov(mDataController.getLOVDataSource("ACK_TOPOINT"));
			}
		});
		
		EditText ettorefdesc = (EditText) row.findViewById(R.id.ettorefdesc);
		ettorefdesc.setEnabled(pCanUpdate);
		ettorefdesc.setTag(position);
		uiViews.put("ACK_TOREFDESC", ettorefdesc);	
		ettorefdesc.setText(mVal.get(position).ACK_TOREFDESC);
		ettorefdesc.setOnTouchListener(new setFieldChangeHandler(position,"ACK_TOREFDESC",this));
		

		
		EditText ettoGeoref = (EditText) row.findViewById(R.id.ettoGeoref);
		ettoGeoref.setEnabled(pCanUpdate);
		ettoGeoref.setTag(position);
		uiViews.put("ACK_TOGEOREF", ettoGeoref);	
		ettoGeoref.setText(mVal.get(position).ACK_TOGEOREF);
		ettoGeoref.setOnTouchListener(new setFieldChangeHandler(position,"ACK_TOGEOREF",this));
	
		
	}
	
	/**
	 * Phone counterpart of MapLinearSectionDetails. It uses CustomEditText fields and also enables
	 * or disables the two unit labels. The uiViews keys and handlers match the tablet method, so
	 * changes to the field wiring belong in both.
	 */
	private void MapLinearSectionDetailsPhone(R5ACTCHECKLISTS currentRecord2,
			final int position, View row, Boolean pCanUpdate) {
		
		TextView tvFromPointUOM = (TextView) row.findViewById(R.id.tvFromPointUOM);
		tvFromPointUOM.setEnabled(pCanUpdate);
		tvFromPointUOM.setText(currentRecord2.LINEARREFUOM);
		TextView tvToPointUOM = (TextView) row.findViewById(R.id.tvToPointUOM);
		tvToPointUOM.setEnabled(pCanUpdate);
		tvToPointUOM.setText(currentRecord2.LINEARREFUOM);
		
		CustomEditText etfrompoint = (CustomEditText) row.findViewById(R.id.etfrompoint);
		etfrompoint.setEnabled(pCanUpdate);
		etfrompoint.setTag(position);
		uiViews.put("ACK_FROMPOINT", etfrompoint);
		etfrompoint.setText(mVal.get(position).ACK_FROMPOINT);
		etfrompoint.setOnTouchListener(new setFieldChangeHandler(position,"ACK_FROMPOINT",this));
		etfrompoint.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));

		ImageButton ibFrom = (ImageButton) row.findViewById(R.id.btnFromImageButton);
		ibFrom.setEnabled(pCanUpdate);
		ibFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPosition = position;
				copyValsFromSelectedRecord(mVal.get(recordPosition));
				((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord2;
				ShowLov(mDataController.getLOVDataSource("ACK_FROMPOINT"));
			}
		});
			
		CustomEditText etfromrefdesc = (CustomEditText) row.findViewById(R.id.etfromrefdesc);
		etfromrefdesc.setEnabled(pCanUpdate);
		etfromrefdesc.setTag(position);
		uiViews.put("ACK_FROMREFDESC", etfromrefdesc);	
		etfromrefdesc.setText(mVal.get(position).ACK_FROMREFDESC);
		etfromrefdesc.setOnTouchListener(new setFieldChangeHandler(position,"ACK_FROMREFDESC",this));
		
		CustomEditText etfromGeoref = (CustomEditText) row.findViewById(R.id.etfromGeoref);
		etfromGeoref.setEnabled(pCanUpdate);
		etfromGeoref.setTag(position);
		uiViews.put("ACK_FROMGEOREF", etfromGeoref);	
		etfromGeoref.setText(mVal.get(position).ACK_FROMGEOREF);
		etfromGeoref.setOnTouchListener(new setFieldChangeHandler(position,"ACK_FROMGEOREF",this));
		
		
		CustomEditText ettopoint = (CustomEditText) row.findViewById(R.id.ettopoint);
		ettopoint.setEnabled(pCanUpdate);
		ettopoint.setTag(position);
		uiViews.put("ACK_TOPOINT", ettopoint);
		ettopoint.setText(mVal.get(position).ACK_TOPOINT);
		ettopoint.setOnTouchListener(new setFieldChangeHandler(position,"ACK_TOPOINT",this));
		ettopoint.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
		
		ImageButton ibTo = (ImageButton) row.findViewById(R.id.btnToImageButton);
		ibTo.setEnabled(pCanUpdate);
		ibTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPosition = position;
				copyValsFromSelectedRecord(mVal.get(recordPosition));
				((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord2;
				ShowLov(mDataController.getLOVDataSource("ACK_TOPOINT"));
			}
		});
		
		CustomEditText ettorefdesc = (CustomEditText) row.findViewById(R.id.ettorefdesc);
		ettorefdesc.setEnabled(pCanUpdate);
		ettorefdesc.setTag(position);
		uiViews.put("ACK_TOREFDESC", ettorefdesc);	
		ettorefdesc.setText(mVal.get(position).ACK_TOREFDESC);
		ettorefdesc.setOnTouchListener(new setFieldChangeHandler(position,"ACK_TOREFDESC",this));
		

		
		CustomEditText ettoGeoref = (CustomEditText) row.findViewById(R.id.ettoGeoref);
		ettoGeoref.setEnabled(pCanUpdate);
		ettoGeoref.setTag(position);
		uiViews.put("ACK_TOGEOREF", ettoGeoref);	
		ettoGeoref.setText(mVal.get(position).ACK_TOGEOREF);
		ettoGeoref.setOnTouchListener(new setFieldChangeHandler(position,"ACK_TOGEOREF",this));
	
		
	}
	
	/**
	 * Builds the title line: sequence, required marker and description on the left, error message
	 * on the right. The error TextView is stored under ACK_ERRORMESSAGE even when hidden, because
	 * SaveFailure, SingleUpdateSuccess and SingleUpdateFailure set its text later.
	 */
	private void addTitleField(LinearLayout ll, R5ACTCHECKLISTS record) {
		TextView txt1, txt2, txt3,txt4;
		// Starts this row's uiViews map when the previous row's map has been stored and set to
		// null.
		initValues();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = 5;
		LinearLayout vTitleLeft = (LinearLayout) ll.findViewById(R.id.llchklisttitleleft);
		LinearLayout vTitleRight = (LinearLayout) ll.findViewById(R.id.llchklisttitleright);
		txt1 = new TextView(mChkLists);
		txt1.setGravity(Gravity.LEFT);
		txt1.setTextAppearance(mChkLists, R.style.HiliteText);
		// The tag lets highlightSelectedRow find this view and recolour it.
		txt1.setTag(TXT_TAG_TITLE_SEQ);
		params.leftMargin = 5;
		txt1.setLayoutParams(params);
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		txt4 = new TextView(mChkLists);		 
		params1.leftMargin = 5;
		params1.gravity=Gravity.TOP;	
		txt4.setGravity(Gravity.TOP);
		txt4.setLayoutParams(params1);

		txt3 = new TextView(mChkLists);
		txt3.setGravity(Gravity.LEFT);
		txt3.setTag(TXT_TAG_TITLE_DESC);
		txt3.setTextAppearance(mChkLists, R.style.HiliteText);
		params.leftMargin = 5;txt3.setLayoutParams(params);

		txt2 = new TextView(mChkLists);

		// With an error message, the sequence and description use 14sp blue text and the message
		// shows in red. params is one instance shared by txt1, txt3 and txt2, so the weight of 1
		// set here applies to all three.
		if (record.ACK_ERRORMESSAGE != null) {
			txt1.setGravity(Gravity.LEFT);
			txt1.setTextSize(14);
			txt1.setTextColor(Color.parseColor("#2F6CA2"));
			txt3.setGravity(Gravity.LEFT);
			txt3.setTextSize(14);
			txt3.setTextColor(Color.parseColor("#2F6CA2"));
			params.leftMargin = 5;
			params.weight = 1;
			txt2.setLayoutParams(params);
			txt2.setTextColor(Color.RED);
			txt2.setGravity(Gravity.TOP);
			txt1.setText(record.ACK_SEQUENCE);
			txt3.setText(record.ACK_DESC);
			txt2.setText(record.ACK_ERRORMESSAGE);
		} else {
			txt1.setText(record.ACK_SEQUENCE);			
			// Required marker: a red * for YES, an orange * for WARN, and no marker otherwise. The
			// error branch above never shows it.
			if(GenericUtility.isStringEqual(record.ACK_REQUIREDTOCLOSE, "YES")){
				txt4.setTextColor(Color.RED);
				txt4.setText("*");
			}else if(GenericUtility.isStringEqual(record.ACK_REQUIREDTOCLOSE, "WARN")){
				txt4.setTextColor(Color.parseColor("#FFA500"));
				txt4.setText("*");
			}
			txt3.setText(record.ACK_DESC);
			txt2.setVisibility(View.GONE);
		}

		uiViews.put("ACK_ERRORMESSAGE", txt2);

		vTitleLeft.addView(txt1);
		vTitleLeft.addView(txt4);
		vTitleLeft.addView(txt3);
		vTitleRight.addView(txt2);

	}

	
	/**
	 * Adds a label/value line to the left column of a tablet row. Both cells use width 0 and
	 * weight 1, so they split the line evenly.
	 */
	private void addLeftSideField(LinearLayout ll, String field, String value) {
		TextView txt1;

		LinearLayout lladl = new LinearLayout(mChkLists);
				
		lladl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			      LayoutParams.WRAP_CONTENT,1));
		txt1 = new TextView(mChkLists);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);

		params.leftMargin = 5; params.width = 0;params.weight = 1;
		txt1.setLayoutParams(params);
		txt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
		txt1.setText(field);
		txt1.setGravity(Gravity.LEFT);
		lladl.addView(txt1);
		
		String meterRead = GenericUtility.getString("Meter Reading") + ":";
		// A field equal to the localized "Meter Reading" label plus a colon gets a checkbox
		// instead of a text value. The checkbox is selected when value is non-null.
		if (field.compareTo(meterRead) == 0) {
			CheckBox chkMeterRead = new CheckBox(mChkLists);
			if (value == null) {
				chkMeterRead.setSelected(false);
			} else {
				chkMeterRead.setSelected(true);
			}
			chkMeterRead.setFocusable(false);
			chkMeterRead.setGravity(Gravity.LEFT);
			lladl.addView(chkMeterRead);
		} else {
			
			
			TextView txt2 = new TextView(mChkLists);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
			txt2.setTextAppearance(Utility.currentActivity.getApplicationContext(), R.style.TextFieldMediumBlackText);
			txt2.setGravity(Gravity.LEFT);
			params1.width = 0;
			params1.weight = 1;
			txt2.setLayoutParams(params1);
			txt2.setText(value);
			lladl.addView(txt2);
		}
		
		ll.addView(lladl);
	}
	
	/**
	 * Builds the type-specific control line and the follow-up line of a tablet row, registers each
	 * control in uiViews, then appends the map to viewObjects. Change handlers share one pattern:
	 * take the row from the tag, copy the mVal record into currentRecord, set the new value on the
	 * copy, and call addRecord only when it differs from what mVal holds, with null counted as
	 * "-".
	 */
	@SuppressLint("SetTextI18n") 
	private void addRightSideField(LinearLayout ll, final int position, View row,Boolean pCanUpdate) {

		LinearLayout llupper = new LinearLayout(row.getContext());
		llupper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			      LayoutParams.WRAP_CONTENT,1));
		llupper.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout lllower = new LinearLayout(row.getContext());
		lllower.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			      LayoutParams.WRAP_CONTENT,1));
		lllower.setOrientation(LinearLayout.HORIZONTAL);


		LinearLayout.LayoutParams params;
		TextView txtLeft = new TextView(mChkLists);
		txtLeft.setTextAppearance(Utility.currentActivity.getApplicationContext(), R.style.TextFieldMediumText);
		txtLeft.setGravity(Gravity.RIGHT);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,1);
		params.leftMargin = 0; params.width = 0;
		params.weight = 0.01f;
		txtLeft.setLayoutParams(params);

		TextView txtRight = new TextView(mChkLists);
		
		// txtLeft and txtRight share the same params object, so whichever weight is written last
		// before layout applies to both.
		params.leftMargin = 0; params.width = 0;
		params.weight = 3;
		txtRight.setLayoutParams(params);
		txtRight.setGravity(Gravity.RIGHT);
		txtRight.setTextAppearance(mChkLists, R.style.TextFieldMediumText);

		if (rowType.intValue() == 0) {
			final CheckBox chkCompleted = new CheckBox(mChkLists);
			chkCompleted.setFocusable(false);
			chkCompleted.setEnabled(pCanUpdate);			
			chkCompleted.setTag(position);
			chkCompleted.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					recordPosition = (Integer) chkCompleted.getTag();
					
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					highlightSelectedRow(position);
					// Example: a stored ACK_COMPLETED of null counts as "-". Checking the box
					// gives "+", which differs, so the copy is stored. Unchecking then gives "-"
					// against the now stored "+", and the row is stored again.
					String isCompletedDB = (mVal.get(recordPosition)).ACK_COMPLETED;
					if (isCompletedDB == null)
						isCompletedDB = "-";

					if (chkCompleted.isChecked()) {
						currentRecord.ACK_COMPLETED = "+";
					} else {
						currentRecord.ACK_COMPLETED = "-";
					}
					if (currentRecord.ACK_COMPLETED.compareTo(isCompletedDB) != 0) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);
					}

				}
			});

			txtLeft.setText(GenericUtility.getString("Completed") + ":");

			llupper.addView(txtLeft);
			llupper.addView(chkCompleted);
			uiViews.put("ACK_COMPLETED", chkCompleted);
		}
		else if (rowType.intValue() == 1) {
			
			params.leftMargin = 0; params.width = 0;
			params.weight = 0.01f;
			txtLeft.setLayoutParams(params);
			txtLeft.setText(GenericUtility.getString("Yes") + ":");
			txtRight.setText(GenericUtility.getString("No") + ":");

			final CheckBox chkYes = new CheckBox(mChkLists);			
			final CheckBox chkNo = new CheckBox(mChkLists);
			chkYes.setTag(position);
			chkNo.setTag(position);
			chkNo.setEnabled(pCanUpdate);
			chkYes.setEnabled(pCanUpdate);
			chkYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					recordPosition = (Integer) chkYes.getTag();
					
					R5ACTCHECKLISTS vPrevRecord=mVal.get(recordPosition);
					copyValsFromSelectedRecord(vPrevRecord);
					highlightSelectedRow(position);
					
					// Yes and No are exclusive: checking Yes clears the No box and sets ACK_NO to
					// "-". Only ACK_YES is compared with the previous record for the change test.
					if (chkYes.isChecked()) {
						chkNo.setChecked(false);
						currentRecord.ACK_YES = "+";
						currentRecord.ACK_NO = "-";
					} else {
						currentRecord.ACK_YES = "-";
					}
					String vYes="-";
					if(vPrevRecord!=null){vYes=vPrevRecord.ACK_YES;}
					
					if (!GenericUtility.isStringEqual(currentRecord.ACK_YES,vYes)) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);
					}

				}
			});

			chkNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordPosition = (Integer) chkNo.getTag();
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					highlightSelectedRow(position);

					String value = (mVal.get(recordPosition)).ACK_NO;
					if (value == null)
						value = "-";

					// Checking No clears Yes the same way. The change test here uses ACK_NO, with
					// null counted as "-".
					if (chkNo.isChecked()) {
						chkYes.setChecked(false);
						currentRecord.ACK_NO = "+";
						currentRecord.ACK_YES = "-";
					} else {
						currentRecord.ACK_NO = "-";
					}
					if (currentRecord.ACK_NO.compareTo(value) != 0) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);
					}

				}

			});

			llupper.addView(txtLeft);
			llupper.addView(chkYes);
			llupper.addView(txtRight);
			llupper.addView(chkNo);
			uiViews.put("ACK_YES", chkYes);
			uiViews.put("ACK_NO", chkNo);

		} else if (rowType.intValue() == 2) {
			txtLeft.setText(GenericUtility.getString("Result") + ":");
			params.leftMargin = 2; params.weight = 2;
			txtLeft.setLayoutParams(params);

			TextView tvFindingDisplay = new TextView(mChkLists);
			
			tvFindingDisplay.setBackgroundResource(R.drawable.checklist_txt_background);
			params.leftMargin = 2; params.weight = 4;
			tvFindingDisplay.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvFindingDisplay.setLayoutParams(params);
			tvFindingDisplay.setTag(position);
			uiViews.put("ACK_FINDING_DISPLAY", tvFindingDisplay);
			tvFindingDisplay.setEnabled(pCanUpdate);
			tvFindingDisplay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the finding picker on the controller's local list for ACK_FINDING.
					// notifyValueChange stores the choice into currentRecord at recordPosition.
					recordPosition = position;
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					highlightSelectedRow(position);
					((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord;
					ShowLov(((EnhancedCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));
				}
			});

			llupper.addView(txtLeft);
			llupper.addView(tvFindingDisplay);

		} else if (rowType.intValue() == 3) {
			// Types 3 and 4 build the same numeric result field and unit label. paramsRow3 is
			// shared by all three views, so the last weight written, 0.05, applies to each of
			// them.
			LayoutParams paramsRow3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,1);
			paramsRow3.weight = 2;
			paramsRow3.leftMargin = 2;
			txtLeft.setText(GenericUtility.getString("Result") + ":");
			txtLeft.setLayoutParams(paramsRow3);
			paramsRow3.weight = 4;
			final EditText etResult = new EditText(mChkLists);
			etResult.setEnabled(pCanUpdate);			
			etResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			etResult.setLayoutParams(paramsRow3);
			etResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etResult.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
			etResult.setTag(position);
			// The watcher is attached when the field is touched, after the stored value was set
			// during the build, so only typing that follows a touch marks the row as changed.
			etResult.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					recordPosition = (Integer) etResult.getTag();
					highlightSelectedRow(position);
					v.requestFocus();
			        ((EditText) v).setCursorVisible(true);
					notesPosition=recordPosition;
					setListnerToRootView();

					((EditText) v).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							recordPosition = (Integer) etResult.getTag();
							copyValsFromSelectedRecord(mVal.get(recordPosition));
							// Stores the raw typed text, which may be partial such as "-" or ".",
							// into the copy before addRecord.
							currentRecord.ACK_VALUE = s.toString();
							isValueChanged = true;
							addRecord(currentRecord, recordPosition);
						}
					});

					return false;
				}
			});
			etResult.setBackgroundResource(R.drawable.checklist_txt_background);
			paramsRow3.weight = 0.05f;
			TextView tvUOM = new TextView(mChkLists);
			tvUOM.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvUOM.setBackgroundResource(R.drawable.checklist_txt_background);
			tvUOM.setLayoutParams(paramsRow3);
			tvUOM.setEnabled(pCanUpdate);
			llupper.addView(txtLeft);
			llupper.addView(etResult);
			llupper.addView(tvUOM);

			uiViews.put("ACK_VALUE", etResult);
			uiViews.put("ACK_UOM", tvUOM);

		} else if (rowType.intValue() == 4) {
			// Same construction as type 3; paramsRow4 is likewise shared by the label, field and
			// unit, and ends with weight 0.05.
			LayoutParams paramsRow4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,1);
			paramsRow4.leftMargin = 2; paramsRow4.weight = 2;
			txtLeft.setText(GenericUtility.getString("Result") + ":"); 
			txtLeft.setLayoutParams(paramsRow4);
			paramsRow4.leftMargin = 2; paramsRow4.weight = 4;
			final EditText etResult = new EditText(mChkLists);
			etResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			etResult.setLayoutParams(paramsRow4);
			etResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etResult.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
			etResult.setTag(position);
			etResult.setEnabled(pCanUpdate);
			etResult.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					recordPosition = (Integer) etResult.getTag();
					highlightSelectedRow(position);
					v.requestFocus();				
			        ((EditText) v).setCursorVisible(true);
					notesPosition=recordPosition;
					setListnerToRootView();

					((EditText) v).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							recordPosition = (Integer) etResult.getTag();
							copyValsFromSelectedRecord(mVal.get(recordPosition));
							currentRecord.ACK_VALUE = s.toString();
							isValueChanged = true;
							addRecord(currentRecord, recordPosition);

						}
					});

					return false;
				}
			});
			etResult.setBackgroundResource(R.drawable.checklist_txt_background);

			TextView tvUOMVal = new TextView(mChkLists);
			tvUOMVal.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvUOMVal.setBackgroundResource(R.drawable.checklist_txt_background);
			tvUOMVal.setEnabled(pCanUpdate);
			paramsRow4.weight = 0.05f;
			tvUOMVal.setLayoutParams(paramsRow4);
			llupper.addView(txtLeft);
			llupper.addView(etResult);
			llupper.addView(tvUOMVal);

			uiViews.put("ACK_VALUE", etResult);
			uiViews.put("ACK_UOM", tvUOMVal);

		} else if (rowType.intValue() == 5) {
			// Type 5 combines a finding picker with a numeric value and unit. paramsRow51 is
			// shared by all four views, so they all end with the last weight written, which is 1.
			LayoutParams paramsRow51 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,1);
			paramsRow51.leftMargin = 2; paramsRow51.weight = 4;
			txtLeft.setText(GenericUtility.getString("Result") + ":");

			txtLeft.setLayoutParams(paramsRow51);
			paramsRow51.leftMargin = 2; paramsRow51.weight = 4;
			TextView tvFinding = new TextView(mChkLists);
			tvFinding.setEnabled(pCanUpdate);
			tvFinding.setLayoutParams(paramsRow51);
			tvFinding.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvFinding.setBackgroundResource(R.drawable.checklist_txt_background);
			tvFinding.setTag(position);
			tvFinding.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordPosition = position;
					highlightSelectedRow(position);
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord;
					ShowLov(((EnhancedCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));
				}
			});
			
			paramsRow51.leftMargin = 2; paramsRow51.weight = 3;
			final EditText etResultValue1 = new EditText(mChkLists);
			etResultValue1.setEnabled(pCanUpdate);
			etResultValue1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			etResultValue1.setBackgroundResource(R.drawable.checklist_txt_background);
			etResultValue1.setLayoutParams(paramsRow51);
			etResultValue1.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etResultValue1.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
			etResultValue1.setTag(position);
			etResultValue1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					recordPosition = (Integer) etResultValue1.getTag();
					highlightSelectedRow(position);
					v.requestFocus();					
			        ((EditText) v).setCursorVisible(true);
					notesPosition=recordPosition;
					setListnerToRootView();

					((EditText) v).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							recordPosition = (Integer) etResultValue1.getTag();
							copyValsFromSelectedRecord(mVal.get(recordPosition));
							currentRecord.ACK_VALUE = s.toString();
							isValueChanged = true;
							addRecord(currentRecord, recordPosition);

						}
					});

					return false;
				}
			});
			paramsRow51.leftMargin = 2; paramsRow51.weight = 1;

			TextView tvUOMValue = new TextView(mChkLists);
			
			tvUOMValue.setEnabled(pCanUpdate);
			tvUOMValue.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvUOMValue.setBackgroundResource(R.drawable.checklist_txt_background);

			tvUOMValue.setLayoutParams(paramsRow51);
			llupper.addView(txtLeft);
			llupper.addView(tvFinding);
			llupper.addView(etResultValue1);
			llupper.addView(tvUOMValue);

			uiViews.put("ACK_FINDING_DISPLAY", tvFinding);
			uiViews.put("ACK_VALUE", etResultValue1);
			uiViews.put("ACK_UOM", tvUOMValue);
		}
		ll.addView(llupper);

		/* Follow up and final occurrence section */


		TextView txt1 = new TextView(mChkLists);
		
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,1);
		params.leftMargin = 0; params.width = 0;
		params.weight = 0.01f;
		txt1.setLayoutParams(params);
		txt1.setText(GenericUtility.getString("Follow-up") + ":");

		txt1.setText(GenericUtility.getString("Follow-up") + ":");
		txt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
		txt1.setGravity(Gravity.RIGHT);
		lllower.addView(txt1);
		final CheckBox chkFollowUp = new CheckBox(mChkLists);
		chkFollowUp.setTag(position);		
		chkFollowUp.setEnabled(pCanUpdate);
		chkFollowUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPosition = (Integer) chkFollowUp.getTag();
				highlightSelectedRow(position);
				copyValsFromSelectedRecord(mVal.get(recordPosition));
				String value = (mVal.get(recordPosition)).ACK_FOLLOWUP;
				
				if (value == null)
					value = "-";

				if (chkFollowUp.isChecked()) {
					currentRecord.ACK_FOLLOWUP = "+";
				} else {
					currentRecord.ACK_FOLLOWUP = "-";
				}
				if (currentRecord.ACK_FOLLOWUP.compareTo(value) != 0) {
					isValueChanged = true;
					addRecord(currentRecord, recordPosition);
				}

			}
		});
		lllower.addView(chkFollowUp);
		uiViews.put("ACK_FOLLOWUP", chkFollowUp);
		
		// The final-occurrence checkbox is added only for rows with an occurrence value.
		// mRecordValue is the record being built.
		if(!GenericUtility.isStringBlank(mRecordValue.ACK_OCCURRENCE))
		{
		
		TextView txt2 =
				new TextView(mChkLists);
		
		params.leftMargin = 0; params.width = 0;
		params.weight = 8;
		txt2.setLayoutParams(params);
		txt2.setGravity(Gravity.RIGHT);
		txt2.setText(GenericUtility.getString("Final Occurrence") + ":");
		txt2.setTextAppearance(Utility.currentActivity.getApplicationContext(), R.style.TextFieldMediumText);
		lllower.addView(txt2);

		final CheckBox chkFinalOccurence = new CheckBox(mChkLists);
		chkFinalOccurence.setTag(position);
		chkFinalOccurence.setEnabled(pCanUpdate);
		chkFinalOccurence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				recordPosition = (Integer) chkFinalOccurence.getTag();
				copyValsFromSelectedRecord(mVal.get(recordPosition));
				highlightSelectedRow(position);
				String value = (mVal.get(recordPosition)).ACK_FINALOCCURRENCE;
				if (value == null)
					value = "-";

				if (chkFinalOccurence.isChecked()) {
					currentRecord.ACK_FINALOCCURRENCE = "+";
				} else {
					currentRecord.ACK_FINALOCCURRENCE = "-";
				}
				if (currentRecord.ACK_FINALOCCURRENCE.compareTo(value) != 0) {
					isValueChanged = true;
					addRecord(currentRecord, recordPosition);
				}

			}
		});
		lllower.addView(chkFinalOccurence);
		uiViews.put("ACK_FINALOCCURRENCE", chkFinalOccurence);
		}
		// Appending here puts this row's map at index position only if every earlier row was
		// appended first. Setting uiViews to null makes the next addTitleField start a new map.
		viewObjects.add(uiViews);
		uiViews=null;
		
		ll.addView(lllower);

	}

	/**
	 * Phone counterpart of addRightSideField. It has the same controls and change handlers, laid
	 * out as label/control halves in a vertical block, and it also sets the follow-up and
	 * final-occurrence checkboxes from the record. Like the tablet method, it ends by appending
	 * uiViews to viewObjects.
	 */
	@SuppressLint("SetTextI18n")
	 private void editableFields(LinearLayout ll, R5ACTCHECKLISTS record, final int position,
				Boolean pCanUpdate) {

			TextView txt;
		
			 LinearLayout llhdrparent = new LinearLayout(mChkLists);
				llhdrparent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					      LayoutParams.WRAP_CONTENT,1));
				llhdrparent.setOrientation(LinearLayout.VERTICAL);
				
				 LinearLayout llparent = new LinearLayout(mChkLists);
					llparent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						      LayoutParams.WRAP_CONTENT,1));
					llparent.setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout llleft = new LinearLayout(mChkLists);
					LinearLayout.LayoutParams paramsleft = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						      LayoutParams.WRAP_CONTENT,1);
							paramsleft.leftMargin = 5;
							paramsleft.rightMargin = 2;	
							paramsleft.weight = 1;
							paramsleft.gravity=Gravity.CENTER_VERTICAL;
							llleft.setLayoutParams(paramsleft);	
							llleft.setGravity(Gravity.RIGHT);			
					LinearLayout llright = new LinearLayout(mChkLists);			
					LinearLayout.LayoutParams paramsright = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT,1);
					paramsright.leftMargin = 2;
					paramsright.rightMargin = 5;	
					paramsright.weight = 1;
					llright.setLayoutParams(paramsright);	
					
					// llleft1 shares paramsleft with llleft, and llright1 shares paramsright with
					// llright, so a margin or weight change affects both lines.
					LinearLayout llleft1 = new LinearLayout(mChkLists);				
					llleft1.setLayoutParams(paramsleft);	
					
					LinearLayout llright1 = new LinearLayout(mChkLists);
					llright1.setLayoutParams(paramsright);	

		if (rowType.intValue() == 0) {
			final CheckBox chkCompleted = new CheckBox(mChkLists);
			chkCompleted.setFocusable(false);
			chkCompleted.setTag(position);
			chkCompleted.setEnabled(pCanUpdate);
			chkCompleted.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					recordPosition = (Integer) chkCompleted.getTag();
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					highlightSelectedRow(position);
					String isCompletedDB = (mVal.get(recordPosition)).ACK_COMPLETED;
					if (isCompletedDB == null)
						isCompletedDB = "-";

					if (chkCompleted.isChecked()) {
						currentRecord.ACK_COMPLETED = "+";
					} else {
						currentRecord.ACK_COMPLETED = "-";
					}
					if (currentRecord.ACK_COMPLETED.compareTo(isCompletedDB) != 0) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);
					}

				}
			});			
			
			
			txt = new TextView(mChkLists);
			txt.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(GenericUtility.getString("Completed") + ":");
			chkCompleted.setFocusable(false);
			chkCompleted.setGravity(Gravity.LEFT);
			
			llright.setGravity(Gravity.LEFT);
			llright.addView(chkCompleted);
			llleft.setGravity(Gravity.RIGHT);
			llleft.addView(txt);	
			llparent.addView(llleft);
			llparent.addView(llright);
			llhdrparent.addView(llparent);

			uiViews.put("ACK_COMPLETED", chkCompleted);

		} else if (rowType.intValue() == 1) {
			TextView txtLeft = new TextView(mChkLists);
			txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtLeft.setGravity(Gravity.CENTER_VERTICAL);
			TextView txtRight = new TextView(mChkLists);
			txtRight.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtRight.setGravity(Gravity.CENTER_VERTICAL);
			txtLeft.setText(GenericUtility.getString("Yes") + ":");
			txtRight.setText(GenericUtility.getString("No") + ":");

			final CheckBox chkYes = new CheckBox(mChkLists);			
			final CheckBox chkNo = new CheckBox(mChkLists);
			chkNo.setEnabled(pCanUpdate);
			chkYes.setEnabled(pCanUpdate);
			chkYes.setTag(position);
			chkNo.setTag(position);
			chkYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					recordPosition = (Integer) chkYes.getTag();
					
					R5ACTCHECKLISTS vPrevRecord=mVal.get(recordPosition);
					copyValsFromSelectedRecord(vPrevRecord);
					highlightSelectedRow(position);
					
					// Same exclusive Yes/No rule as on tablet: checking Yes clears No and sets
					// ACK_NO to "-", and only ACK_YES decides whether the row is stored.
					if (chkYes.isChecked()) {
						chkNo.setChecked(false);
						currentRecord.ACK_YES = "+";
						currentRecord.ACK_NO = "-";
					} else {
						currentRecord.ACK_YES = "-";
					}
					String vYes="-";
					if(vPrevRecord!=null){vYes=vPrevRecord.ACK_YES;}
					
					if (!GenericUtility.isStringEqual(currentRecord.ACK_YES,vYes)) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);

					}

				}
			});

			chkNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					recordPosition = (Integer) chkNo.getTag();
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					highlightSelectedRow(position);
					String value = (mVal.get(recordPosition)).ACK_NO;
					if (value == null)
						value = "-";

					if (chkNo.isChecked()) {
						chkYes.setChecked(false);
						currentRecord.ACK_NO = "+";
						currentRecord.ACK_YES = "-";
					} else {
						currentRecord.ACK_NO = "-";
					}
					if (currentRecord.ACK_NO.compareTo(value) != 0) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);
					}

				}
			});
						
			chkNo.setFocusable(false);
			llleft.setGravity(Gravity.RIGHT);
			llleft.addView(txtLeft);	
			llleft.addView(chkYes);
			chkYes.setFocusable(false);
			llright.setGravity(Gravity.LEFT);
			llright.setGravity(Gravity.RIGHT);
			llright.addView(txtRight);
			llright.addView(chkNo);
			llparent.addView(llleft);
			llparent.addView(llright);
			llhdrparent.addView(llparent);
			uiViews.put("ACK_YES", chkYes);
			uiViews.put("ACK_NO", chkNo);

		} else if (rowType.intValue() == 2) {
			LayoutParams paramsRow2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,1);
			paramsRow2.weight = 2;
			paramsRow2.leftMargin = 2;
			TextView txtLeft = new TextView(mChkLists);
			txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtLeft.setGravity(Gravity.CENTER_VERTICAL);
			txtLeft.setText(GenericUtility.getString("Result") + ":");
			TextView tvFindingDisplay = new TextView(mChkLists);
			
			tvFindingDisplay.setBackgroundResource(R.drawable.checklist_txt_background);
			tvFindingDisplay.setLayoutParams(paramsRow2);
			tvFindingDisplay.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvFindingDisplay.setEnabled(pCanUpdate);
			tvFindingDisplay.setTag(position);
			uiViews.put("ACK_FINDING_DISPLAY", tvFindingDisplay);
			tvFindingDisplay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the local ACK_FINDING list for this row; notifyValueChange then stores
					// the chosen description and code.
					recordPosition = position;
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					highlightSelectedRow(position);
					((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord;
					ShowLov(((EnhancedCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));
				}
			});

			llleft.addView(txtLeft);
			llright.addView(tvFindingDisplay);
			llparent.addView(llleft);
			llparent.addView(llright);
			llhdrparent.addView(llparent);
		}else if (rowType.intValue() == 3) {
			LayoutParams paramsRow3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,1);
			paramsRow3.weight = 2;
			paramsRow3.leftMargin = 2;
			TextView txtLeft = new TextView(mChkLists);
			txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtLeft.setGravity(Gravity.CENTER_VERTICAL);
			txtLeft.setText(GenericUtility.getString("Result") + ":");
			final EditText etResult = new EditText(mChkLists);
			etResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			etResult.setEnabled(pCanUpdate);
			etResult.setGravity(Gravity.CENTER_VERTICAL);
			etResult.setLayoutParams(paramsRow3);
			etResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etResult.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
			etResult.setTag(position);
			etResult.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					recordPosition = (Integer) etResult.getTag();
					highlightSelectedRow(position);
					v.requestFocus();
			        ((EditText) v).setCursorVisible(true);
					notesPosition=recordPosition;
					setListnerToRootView();
					((EditText) v).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							// The tag gives the row, and the typed text goes into a fresh copy
							// that addRecord stores into mVal and the pending list.
							recordPosition = (Integer) etResult.getTag();
							copyValsFromSelectedRecord(mVal.get(recordPosition));
							currentRecord.ACK_VALUE = s.toString();
							isValueChanged = true;
							addRecord(currentRecord, recordPosition);

						}
					});

					return false;
				}
			});

			etResult.setBackgroundResource(R.drawable.checklist_txt_background);

			 TextView tvUOM = new TextView(mChkLists);
				tvUOM.setEnabled(pCanUpdate);
				tvUOM.setLayoutParams(paramsRow3);
				tvUOM.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
				tvUOM.setBackgroundResource(R.drawable.checklist_txt_background);
			
					llleft.addView(txtLeft);
			
					llright.addView(etResult);
			
					llright.addView(tvUOM);
					llparent.addView(llleft);
					llparent.addView(llright);
			llhdrparent.addView(llparent);
			uiViews.put("ACK_VALUE", etResult);
			uiViews.put("ACK_UOM", tvUOM);
		} else if (rowType.intValue() == 4) {
			LayoutParams paramsRow4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,1);
			paramsRow4.weight = 2;
			paramsRow4.leftMargin = 2;
			TextView txtLeft = new TextView(mChkLists);
			txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtLeft.setGravity(Gravity.CENTER_VERTICAL);
			txtLeft.setText(GenericUtility.getString("Result") + ":");
			final EditText etResult = new EditText(mChkLists);
			etResult.setEnabled(pCanUpdate);
			etResult.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			etResult.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etResult.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
			etResult.setTag(position);
			etResult.setLayoutParams(paramsRow4);
			etResult.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					recordPosition = (Integer) etResult.getTag();
					highlightSelectedRow(position);
					v.requestFocus();
			        ((EditText) v).setCursorVisible(true);
					notesPosition=recordPosition;
					setListnerToRootView();
					((EditText) v).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							recordPosition = (Integer) etResult.getTag();
							copyValsFromSelectedRecord(mVal.get(recordPosition));
							currentRecord.ACK_VALUE = s.toString();
							isValueChanged = true;							
							addRecord(currentRecord, recordPosition);
						}
					});

					return false;
				}
			});

			etResult.setBackgroundResource(R.drawable.checklist_txt_background);

			TextView tvUOMVal = new TextView(mChkLists);
			
			
			tvUOMVal.setEnabled(pCanUpdate);
			tvUOMVal.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvUOMVal.setBackgroundResource(R.drawable.checklist_txt_background);
			tvUOMVal.setLayoutParams(paramsRow4);
			llleft.addView(txtLeft);
			llright.addView(etResult);
			llright.addView(tvUOMVal);
			llparent.addView(llleft);
			llparent.addView(llright);
			llhdrparent.addView(llparent);

			uiViews.put("ACK_VALUE", etResult);
			uiViews.put("ACK_UOM", tvUOMVal);

		} else if (rowType.intValue() == 5) {
			LayoutParams paramsRow5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT,1);
			paramsRow5.leftMargin = 2; paramsRow5.weight = 4;
			TextView txtLeft = new TextView(mChkLists);
			txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtLeft.setGravity(Gravity.CENTER_VERTICAL);
			txtLeft.setText(GenericUtility.getString("Result") + ":");
			TextView tvFinding = new TextView(mChkLists);
			tvFinding.setEnabled(pCanUpdate);
			tvFinding.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvFinding.setLayoutParams(paramsRow5);
			tvFinding.setBackgroundResource(R.drawable.checklist_txt_background);

			tvFinding.setTag(position);
			tvFinding.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordPosition = position;
					highlightSelectedRow(position);
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					((EnhancedCheckListDataController) mDataController).mRecordValue = currentRecord;
					ShowLov(((EnhancedCheckListDataController) mDataController).getLocalLOVData("ACK_FINDING"));
				}
			});

			final EditText etResultValue1 = new EditText(mChkLists);

			etResultValue1.setEnabled(pCanUpdate);
			etResultValue1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			etResultValue1.setBackgroundResource(R.drawable.checklist_txt_background);
			etResultValue1.setLayoutParams(paramsRow5);
			etResultValue1.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etResultValue1.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
			etResultValue1.setTag(position);
			etResultValue1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					recordPosition = (Integer) etResultValue1.getTag();
					highlightSelectedRow(position);
					v.requestFocus();
			        ((EditText) v).setCursorVisible(true);
					notesPosition=recordPosition;
					setListnerToRootView();
					((EditText) v).addTextChangedListener(new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							recordPosition = (Integer) etResultValue1.getTag();
							copyValsFromSelectedRecord(mVal.get(recordPosition));
							currentRecord.ACK_VALUE = s.toString();
							isValueChanged = true;
							addRecord(currentRecord, recordPosition);
						}
					});

					return false;
				}
			});

			TextView tvUOMValue = new TextView(mChkLists);
			tvUOMValue.setEnabled(pCanUpdate);
			tvUOMValue.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			tvUOMValue.setBackgroundResource(R.drawable.checklist_txt_background);
			tvUOMValue.setLayoutParams(paramsRow5);
			llleft.addView(txtLeft);
			llleft.addView(tvFinding);
			llright.addView(etResultValue1);
			llright.addView(tvUOMValue);
			llparent.addView(llleft);
			llparent.addView(llright);
			llhdrparent.addView(llparent);

			uiViews.put("ACK_FINDING_DISPLAY", tvFinding);
			uiViews.put("ACK_VALUE", etResultValue1);
			uiViews.put("ACK_UOM", tvUOMValue);
		}
		
		/* Follow up and final occurrence section */
		 TextView txtLeft =
					new TextView(mChkLists);
			txtLeft.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtLeft.setGravity(Gravity.CENTER_VERTICAL);
			txtLeft.setText(GenericUtility.getString("Follow-up") + ":");
			llleft1.setGravity(Gravity.RIGHT);
			llleft1.addView(txtLeft);
			final CheckBox chkFollowUp = new CheckBox(mChkLists);
			chkFollowUp.setEnabled(pCanUpdate);
			chkFollowUp.setTag(position);
			chkFollowUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordPosition = (Integer) chkFollowUp.getTag();
					highlightSelectedRow(position);
					copyValsFromSelectedRecord(mVal.get(recordPosition));

					String value = (mVal.get(recordPosition)).ACK_FOLLOWUP;
					
					if (value == null)
						value = "-";

					if (chkFollowUp.isChecked()) {
						currentRecord.ACK_FOLLOWUP = "+";
					} else {
						currentRecord.ACK_FOLLOWUP = "-";
					}
					if (currentRecord.ACK_FOLLOWUP.compareTo(value) != 0) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);
					}

				}
			});
			// Phone rows set the follow-up state here as well as in buildItemLayoutPhone; both
			// check the box only for "+".
			if (!GenericUtility.isStringBlank(record.ACK_FOLLOWUP)) {
				if (record.ACK_FOLLOWUP.compareTo("+") == 0)
					chkFollowUp.setChecked(true);
			}
			
			LinearLayout llparent1 = new LinearLayout(mChkLists);
			llparent1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1));
			llparent1.setOrientation(LinearLayout.HORIZONTAL);
			
			llright1.addView(chkFollowUp);
			
			
			llparent1.addView(llleft1);
			
			llparent1.addView(llright1);
		
			llhdrparent.addView(llparent1);

			uiViews.put("ACK_FOLLOWUP", chkFollowUp);
		
			// As on tablet, the final-occurrence line exists only when the record being built has
			// an occurrence value.
			if(!GenericUtility.isStringBlank(mRecordValue.ACK_OCCURRENCE)){
						
			LinearLayout llparent2 = new LinearLayout(mChkLists);
			llparent2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				      LayoutParams.WRAP_CONTENT,1));
			llparent2.setOrientation(LinearLayout.HORIZONTAL);
					
			LinearLayout llleft2 = new LinearLayout(mChkLists);				
			llleft2.setLayoutParams(paramsleft);	
			llleft2.setGravity(Gravity.RIGHT);
			
			LinearLayout llright2 = new LinearLayout(mChkLists);
			llright2.setLayoutParams(paramsright);	
			
			
			TextView txtLeft1 = new TextView(mChkLists);
			txtLeft1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
			txtLeft1.setGravity(Gravity.CENTER_VERTICAL);
			txtLeft1.setText(GenericUtility.getString("Final Occurrence") + ":");
			llleft2.addView(txtLeft1);
			// Final Occurrence
			final CheckBox chkFinalOccurence = new CheckBox(mChkLists);
			chkFinalOccurence.setEnabled(pCanUpdate);
			chkFinalOccurence.setTag(position);
			chkFinalOccurence.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					recordPosition = (Integer) chkFinalOccurence.getTag();
					copyValsFromSelectedRecord(mVal.get(recordPosition));
					highlightSelectedRow(position);
					String value = (mVal.get(recordPosition)).ACK_FINALOCCURRENCE;
					if (value == null)
						value = "-";

					if (chkFinalOccurence.isChecked()) {
						currentRecord.ACK_FINALOCCURRENCE = "+";
					} else {
						currentRecord.ACK_FINALOCCURRENCE = "-";
					}
					if (currentRecord.ACK_FINALOCCURRENCE.compareTo(value) != 0) {
						isValueChanged = true;
						addRecord(currentRecord, recordPosition);
					}

				}
			});
			if (!GenericUtility.isStringBlank(record.ACK_FINALOCCURRENCE)) {
				if (record.ACK_FINALOCCURRENCE.compareTo("+") == 0)
					chkFinalOccurence.setChecked(true);
			}
			
			llright2.addView(chkFinalOccurence);
			llparent2.addView(llleft2);
			llparent2.addView(llright2);
			llhdrparent.addView(llparent2);
			
			uiViews.put("ACK_FINALOCCURRENCE", chkFinalOccurence);
			}
			// Appends this row's control map at index position and clears uiViews for the next
			// row.
			viewObjects.add(uiViews);
			uiViews=null;
			
			ll.addView(llhdrparent);


	    }	

	/**
	 * Builds a new record from the listed fields of record, including ROW_POSITION, and makes it
	 * currentRecord; the previous currentRecord is left unchanged. Only these fields carry over,
	 * so a field added to R5ACTCHECKLISTS must be copied here or it is lost when addRecord puts
	 * the copy into mVal.
	 */
	private void copyValsFromSelectedRecord(R5ACTCHECKLISTS record) {
		currentRecord = new R5ACTCHECKLISTS();
		currentRecord.ACK_CODE = record.ACK_CODE;
		currentRecord.ACK_ASMLEVEL = record.ACK_ASMLEVEL;
		currentRecord.ACK_ACT = record.ACK_ACT;
		currentRecord.ACK_COMPLETED = record.ACK_COMPLETED;
		currentRecord.ACK_DESC = record.ACK_DESC;
		currentRecord.ACK_COMPLEVEL = record.ACK_COMPLEVEL;
		currentRecord.ACK_COMPLOCATION = record.ACK_COMPLOCATION;
		currentRecord.ACK_CONDITION = record.ACK_CONDITION;
		currentRecord.ACK_ERRORMESSAGE = record.ACK_ERRORMESSAGE;
		currentRecord.ACK_EVENT = record.ACK_EVENT;
		currentRecord.ACK_EVENTORG = record.ACK_EVENTORG;
		currentRecord.ACK_FINDING = record.ACK_FINDING;
		currentRecord.ACK_FINDINGDISPLAY = record.ACK_FINDINGDISPLAY;
		currentRecord.ACK_FOLLOWUP = record.ACK_FOLLOWUP;
		currentRecord.ACK_FOLLOWUPACT = record.ACK_FOLLOWUPACT;
		currentRecord.ACK_FOLLOWUPEVENT = record.ACK_FOLLOWUPEVENT;
		currentRecord.ACK_LOTO = record.ACK_LOTO;
		currentRecord.ACK_MATLIST = record.ACK_MATLIST;
		currentRecord.ACK_NO = record.ACK_NO;
		currentRecord.ACK_NOTES = record.ACK_NOTES;
		currentRecord.ACK_OBJECT = record.ACK_OBJECT;
		currentRecord.ACK_OBJECT_ORG = record.ACK_OBJECT_ORG;
		currentRecord.ACK_OBJECTLEVEL = record.ACK_OBJECTLEVEL;
		currentRecord.ACK_OCCURRENCE = record.ACK_OCCURRENCE;
		currentRecord.ACK_PARENTKEY = record.ACK_PARENTKEY;
		currentRecord.ACK_POINT = record.ACK_POINT;
		currentRecord.ACK_POINTTYPE = record.ACK_POINTTYPE;
		currentRecord.ACK_POSSIBLEFINDINGS = record.ACK_POSSIBLEFINDINGS;
		currentRecord.ACK_READING = record.ACK_READING;
		currentRecord.ACK_RECORDID = record.ACK_RECORDID;
		currentRecord.ACK_REQUIREDTOCLOSE = record.ACK_REQUIREDTOCLOSE;
		currentRecord.ACK_SEQUENCE = record.ACK_SEQUENCE;
		currentRecord.ACK_SYSLEVEL = record.ACK_SYSLEVEL;
		currentRecord.ACK_TASK = record.ACK_TASK;
		currentRecord.ACK_TASKCHECKLISTCODE = record.ACK_TASKCHECKLISTCODE;
		currentRecord.ACK_TYPE = record.ACK_TYPE;
		currentRecord.ACK_UOM = record.ACK_UOM;
		currentRecord.ACK_UPDATECOUNT = record.ACK_UPDATECOUNT;
		currentRecord.ACK_UPDATED = record.ACK_UPDATED;
		currentRecord.ACK_UPDATEDBY = record.ACK_UPDATEDBY;
		currentRecord.ACK_VALUE = record.ACK_VALUE;
		currentRecord.ACK_YES = record.ACK_YES;
		currentRecord.ACK_FINALOCCURRENCE = record.ACK_FINALOCCURRENCE;
		
		currentRecord.ACK_FROMPOINT = record.ACK_FROMPOINT;
		currentRecord.ACK_FROMPOINT_UPLOAD = record.ACK_FROMPOINT_UPLOAD;
		currentRecord.ACK_FROMGEOREF = record.ACK_FROMGEOREF;
		currentRecord.ACK_FROMREFDESC = record.ACK_FROMREFDESC;
		currentRecord.ACK_TOPOINT = record.ACK_TOPOINT;
		currentRecord.ACK_TOPOINT_UPLOAD = record.ACK_TOPOINT_UPLOAD;
		currentRecord.ACK_TOGEOREF = record.ACK_TOGEOREF;
		currentRecord.ACK_TOREFDESC = record.ACK_TOREFDESC;
		
		currentRecord.additionalFields.put("ROW_POSITION", record.additionalFields.get("ROW_POSITION"));
	}

	// looks up the finding code for a finding description in the local database
	private String getFindingCode(String findingName) {
		DBManager db = new DBManager();
		// Returns FND_CODE from the first row whose description equals findingName. An empty name
		// or no matching row gives null. The name goes through db.sqlSafe before it is joined into
		// the query.
		if (!findingName.isEmpty()) {
			GridData grdData = db.getData("select fnd_code from r5findings where fnd_desc = " + db.sqlSafe(findingName));
			if(grdData.fieldValues.size()!=0){
				return grdData.getFieldAsString("FND_CODE", 0);
			}
		}
		return null;
	}

	public void notifyPickerClick(View v, String cntrName, String cntrTitle) {
		// Packs the tapped view and the picker's name and title into one map and passes it on as a
		// recordViewPICKERClick notification.
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("VIEW", v);
		userInfo.put("PICKERNAME", cntrName);
		userInfo.put("PICKERTITLE", cntrTitle);
		notify(userInfo, RecordView.RecordViewNotificationType.recordViewPICKERClick);
	}

	/**
	 * Records an edit for row location: shows the row's Save button, hides its progress bar,
	 * replaces any pending entry with the same ACK_CODE, stores record in mVal at location and
	 * sets the session's unsaved flag. Nothing happens unless isValueChanged is true. Requires
	 * viewObjects to hold the row's map with its Save button and progress bar.
	 */
	private void addRecord(R5ACTCHECKLISTS record, int location) {
		if (isValueChanged) {
			HashMap<String, Object> currentView=viewObjects.get(location);
			Button vSingleSaveButton=(Button)currentView.get("SINGLE_SAVE_BUTTON");
			((ProgressBar)currentView.get("ProgressBar")).setVisibility(View.GONE);
			vSingleSaveButton.setVisibility(View.VISIBLE);
			// findViewWithTag finds the row view by its Integer position tag.
			itemView.findViewWithTag(location).refreshDrawableState();
			
			removeExistingRecord(record);
			updatedRecords.add(record);
			mVal.set(location, record);
			isValueChanged = false;			
			Utility.getSession().setisRecordChanged(true);
			Logger.log("Record changed", "for record " + location);
		}
	}

	/**
	 * Removes the pending entry whose ACK_CODE equals the record's. Because addRecord always
	 * removes before adding, the list holds at most one entry per code. ACK_CODE must be non-null
	 * on both sides.
	 */
	private void removeExistingRecord(R5ACTCHECKLISTS record) {
		int i = 0;
		while (i < updatedRecords.size()) {
			if (updatedRecords.get(i).ACK_CODE.compareTo(record.ACK_CODE) == 0) {
				updatedRecords.remove(i);
			}
			i += 1;
		}
	}

	/**
	 * Handles the controller's records under "RECORDS": resets state, builds one row per record in
	 * index order, then applies the permission check. Building in ascending order from a fresh
	 * viewObjects list keeps viewObjects, rowViews, row tags and mVal aligned by position.
	 */
	@SuppressLint("InflateParams")
	public void ShowCheckListItems(NotificationData Data) {
		Utility.getSession().setisRecordChanged(false);
		@SuppressWarnings("unchecked")
		List<R5ACTCHECKLISTS> list = (List<R5ACTCHECKLISTS>) Data.userInfo.get("RECORDS");
		this.resetValues();
		mVal = list;
		if (mVal.size() > 0) {
			mNoRecordsView.setVisibility(View.GONE);
			itemView.setVisibility(View.VISIBLE);
			this.enableFields(true);
			viewObjects = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < mVal.size(); i++) {
				// mRecordValue must be set before each build call, because the build methods read
				// it as the row's record.
				mRecordValue = mVal.get(i);
				View view;
				if(Flags.ISPHONEAPP){
					 view = ((LayoutInflater) mChkLists
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.enhancedchecklist_rowitem_phone, null);
						buildItemLayoutPhone(i, view);
																						
				}else {
				 view = ((LayoutInflater) mChkLists
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.enhancedchecklist_rowitem, null);
					buildItemLayout(i, view);
			}
				// Tapping the row background highlights it, with the position read from the row
				// tag.
				view.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						highlightSelectedRow((Integer)v.getTag());						
					}
				});
			}
			// Runs after all rows exist. selectedIndex was reset to -1, so this call finds no view
			// and changes nothing.
			highlightSelectedRow(-1);
			// Brings the list back to its first row after rebuilding.
			ScrollView sView=(ScrollView)this.getView().findViewById(R.id.scroller);
			if(sView!=null){
				sView.fullScroll(View.FOCUS_UP);
			}
		} else {
			this.enableFields(false);
			mNoRecordsView.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.GONE);
		}
		
		Boolean vCanUpdate =enforceSecurityInUpdateMode();
	    // Without update permission, the actions are disabled and an alert is shown. In both
	    // branches the progress indicator shown before the load is hidden here.
	    if(!vCanUpdate){
	    	this.enableFields(vCanUpdate);
			Utility.currentActivity.showHideProgress(false);
			DialogUtility.showAlertDialog(this.getView(), GenericUtility.getString("You do not have permission to perform this function."),
					GenericUtility.getString("OK"),GenericUtility.getString("EAM Mobile"));
		}
	    else{
	    	Utility.currentActivity.showHideProgress(false);
	    }
	}
	
	
	/**
	 * Fills the header from the controller's headerData: task description, activity code, and the
	 * performer and other signer codes. A signer key that is absent (null) leaves its label as it
	 * was, while a blank value clears it.
	 */
	public void GetDefaultCheckListSuccess(NotificationData Data) {
		Utility.getSession().setisRecordChanged(false);
		String desc = (String) ((EnhancedCheckListDataController) mDataController).headerData.get("TASKDESCRIPTION");
		TextView tvDesc = (TextView) this.getView().findViewById(R.id.tvChkListDesc);
		tvDesc.setText(desc);

		String userID = (String) ((EnhancedCheckListDataController) mDataController).headerData
				.get("PERFORMEDBYUSERCODE");
		if (userID != null) {
			TextView tvPerformID = (TextView) this.getView().findViewById(R.id.tvPerform);
			if (GenericUtility.isStringBlank(userID)) {
				tvPerformID.setText("");
			} else {
				tvPerformID.setText(userID);
			}

		}

		String reviewuserID = (String) ((EnhancedCheckListDataController) mDataController).headerData
				.get("REVIEWEDBYUSERCODE");
		if (reviewuserID != null) {
			TextView tvReviewID = (TextView) this.getView().findViewById(R.id.tvReview);
			if (GenericUtility.isStringBlank(reviewuserID)) {
				tvReviewID.setText("");
			} else {
				tvReviewID.setText(reviewuserID);
			}
		}

		String code = (String) ((EnhancedCheckListDataController) mDataController).headerData.get("ACTIVITYCODE");
		TextView tvActCode = (TextView) this.getView().findViewById(R.id.TextView03);
		tvActCode.setText(code);
		Utility.getSession().isRecordChanged = false;
	}

	/**
	 * Fills the description and activity code and hides progress. A null item count or "0" shows
	 * an alert asking for a server sync. The permission check is run here, but its result is not
	 * used.
	 */
	public void GetCheckListSuccess(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		String desc = (String) ((EnhancedCheckListDataController) mDataController).headerData.get("TASKDESCRIPTION");
		TextView tvDesc = (TextView) this.getView().findViewById(R.id.tvChkListDesc);
		tvDesc.setText(desc);

		String code = (String) ((EnhancedCheckListDataController) mDataController).headerData.get("ACTIVITYCODE");
		TextView tvActCode = (TextView) this.getView().findViewById(R.id.TextView03);
		tvActCode.setText(code);
		Utility.getSession().isRecordChanged = false;
		
		String items = (String) Data.userInfo.get("Items");

		enforceSecurityInUpdateMode();
	    
		if (items == null || items.compareTo("0") == 0) {
			Utility.currentActivity.showAlertBox("Checklist not available with this Activity, Please sync with server!");
		}
	}

	/**
	 * After a batch save, clears per-load state, then either requests the follow-up work order
	 * that the button asked for (clearing the flag) or shows the saved message and reloads.
	 */
	public void UpdateSuccess(NotificationData Data) {
		Utility.getSession().setisRecordChanged(false);

		resetValues();
		if (isCreateFollowupWO) {
			isCreateFollowupWO = false;
			((EnhancedCheckListDataController) mDataController).createFollowUpWorkOrder();
		} else {
			String msg = GenericUtility.getString("Record was successfully saved.");
			showNotification(msg);
			((EnhancedCheckListDataController) mDataController).getCheckListsDefault();
		}

	}


	/**
	 * After one row is saved, makes the same follow-up-or-reload choice as UpdateSuccess, removes
	 * the saved record from the pending list, and clears the session flag once nothing is pending.
	 */
	public void SingleUpdateSuccess(NotificationData Data) {		
		if (isCreateFollowupWO) {
			isCreateFollowupWO = false;
			((EnhancedCheckListDataController) mDataController).createFollowUpWorkOrder();
		} else {
			String msg = GenericUtility.getString("Record was successfully saved.");
			showNotification(msg);
			((EnhancedCheckListDataController) mDataController).getCheckListsDefault();
		}
		
		R5ACTCHECKLISTS vR5ACTCHECKLISTS=(R5ACTCHECKLISTS)Data.userInfo.get("SUCCESS_ITEM");
		removeExistingRecord(vR5ACTCHECKLISTS);
		if (updatedRecords.isEmpty())
			Utility.getSession().isRecordChanged = false;
		// The row found through ROW_POSITION gets the saved record back in mVal, its progress bar
		// hidden and its error text cleared.
		Integer vRowPosition=(Integer) vR5ACTCHECKLISTS.additionalFields.get("ROW_POSITION");
		if(vRowPosition!=null){
			mVal.set(vRowPosition,vR5ACTCHECKLISTS);
			HashMap<String, Object> currentView=viewObjects.get(vRowPosition);					
			LinearLayout vItemView=(LinearLayout)itemView.findViewWithTag(vRowPosition);
			((ProgressBar)vItemView.findViewById(R.id.progressBar)).setVisibility(View.GONE);
			((TextView)currentView.get("ACK_ERRORMESSAGE")).setText("");
			vItemView.refreshDrawableState();
		}
	}

	/**
	 * Signature accepted for the perform button: hides progress and confirms the save.
	 */
	public void PerformedSuccess(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		String msg = GenericUtility.getString("Record was successfully saved.");
		showNotification(msg);

	}

	/**
	 * Signature accepted for the second signature button: hides progress and confirms the save.
	 */
	public void ReviewedSuccess(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		String msg = GenericUtility.getString("Record was successfully saved.");
		showNotification(msg);

	}

	/**
	 * Tells the user that follow-up work orders wait for the server sync, then reloads the
	 * checklist.
	 */
	public void CreateFollowUpSuccess(NotificationData Data) {
		Utility.getSession().setisRecordChanged(false);
		String msg = GenericUtility.getString("Follow-Up Work Orders will be created after syncing with EAM Server.");
		showNotification(msg);
		this.resetValues();
		((EnhancedCheckListDataController) mDataController).getCheckListsDefault();

	}

	@Override
	public void ShowMsg(NotificationData Data) {
		String msg=(String)Data.userInfo.get("MSG");
		Utility.currentActivity.showAlertBox(msg);
	}
	
	/**
	 * Hides progress and shows the text stored under "fault" in the notification.
	 */
	public void Failure(NotificationData Data)
	{
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String) Data.userInfo.get("fault");		
		Utility.currentActivity.showAlertBox(faultMessage);
				
	}

	/**
	 * Handles a batch save that the controller split into rejected and stored records. With
	 * rejections, it shows a count message; for example, 3 stored and 2 rejected replace :PARAM1
	 * with 3 and :PARAM2 with 2. It marks each rejected row's error text in red and clears the
	 * controller's faultRecords.
	 */
	@SuppressWarnings("unchecked")
	public void SaveFailure(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		isCreateFollowupWO = false;
		int rowPos = -1;
		List<R5ACTCHECKLISTS> faultItems = (List<R5ACTCHECKLISTS>) Data.userInfo.get("CheckListFaultRecords");
		List<R5ACTCHECKLISTS> updatedItems = (List<R5ACTCHECKLISTS>) Data.userInfo.get("CheckListUpdatedRecords");

		if (faultItems.size() > 0) {
			String[] vParams={updatedItems.size()+"",faultItems.size()+""};
			String msg = GenericUtility.parseMessage(
					GenericUtility.getString(":PARAM1 records are processed succesfully. :PARAM2 records are in error."),vParams);
			Utility.currentActivity.showAlertBox(msg);

			for (int i = 0; i < faultItems.size(); i++) {
				for (R5ACTCHECKLISTS currentRec : mVal) {
					// Rows are matched by ACK_CODE. The error text is copied into the mVal record
					// so it stays with the row's data.
					if (GenericUtility.isStringEqual(currentRec.ACK_CODE, faultItems.get(i).ACK_CODE)) {
						currentRec.ACK_ERRORMESSAGE = faultItems.get(i).ACK_ERRORMESSAGE;
						rowPos = mVal.indexOf(currentRec);
						break;
					}
				}
				if (rowPos >= 0) {
					HashMap<String, Object> currentView = viewObjects.get(rowPos);
					((TextView) currentView.get("ACK_ERRORMESSAGE"))
							.setText(faultItems.get(i).ACK_ERRORMESSAGE);
					((TextView) currentView.get("ACK_ERRORMESSAGE")).setTextColor(Color.RED);
					((TextView) currentView.get("ACK_ERRORMESSAGE")).setVisibility(View.VISIBLE);
					itemView.refreshDrawableState();
				}
			}
			((EnhancedCheckListDataController) mDataController).faultRecords.clear();
		}

		// Rows that were stored get their error text and Save button hidden, and the controller's
		// updatedRecords list is cleared afterwards.
		if (updatedItems.size() > 0) {
			String msg = GenericUtility.getString("Record was successfully saved.");
			showNotification(msg);
			for (int i = 0; i < updatedItems.size(); i++) {
				for (R5ACTCHECKLISTS currentRec : mVal) {
					if (GenericUtility.isStringEqual(currentRec.ACK_CODE, updatedItems.get(i).ACK_CODE)) {
						currentRec.ACK_ERRORMESSAGE = null;
						rowPos = mVal.indexOf(currentRec);
						break;
					}
				}
				if (rowPos >= 0) {
					HashMap<String, Object> currentView = viewObjects.get(rowPos);
					((TextView) currentView.get("ACK_ERRORMESSAGE")).setVisibility(View.GONE);
					Button vSingleSaveButton = (Button) currentView.get("SINGLE_SAVE_BUTTON");
					vSingleSaveButton.setVisibility(View.GONE);
					itemView.refreshDrawableState();
				}
			}
			((EnhancedCheckListDataController) mDataController).updatedRecords.clear();
		}
	}

	/**
	 * Restores the row's Save button, hides its progress bar and shows the returned error in red.
	 * Nothing changes when the item carries no ROW_POSITION.
	 */
	public void SingleUpdateFailure(NotificationData Data) {
		R5ACTCHECKLISTS vR5ACTCHECKLISTS=(R5ACTCHECKLISTS)Data.userInfo.get("FAULT_ITEM");
		Integer vRowPosition=(Integer) vR5ACTCHECKLISTS.additionalFields.get("ROW_POSITION");
		if(vRowPosition!=null){			
			HashMap<String, Object> currentView=viewObjects.get(vRowPosition);		
			((ProgressBar)currentView.get("ProgressBar")).setVisibility(View.GONE);
			Button vSingleSaveButton=(Button)currentView.get("SINGLE_SAVE_BUTTON");
			vSingleSaveButton.setVisibility(View.VISIBLE);
			TextView vErrorMessage =(TextView)currentView.get("ACK_ERRORMESSAGE");			
			vErrorMessage.setText(vR5ACTCHECKLISTS.ACK_ERRORMESSAGE);
			vErrorMessage.setTextColor(Color.RED);
			vErrorMessage.setVisibility(View.VISIBLE);
			itemView.findViewWithTag(vRowPosition).refreshDrawableState();
		}		
	}

	/**
	 * Receives picker results. ACK_ACT sets the activity label and the controller's activity, then
	 * reloads. Other names edit currentRecord for the row at recordPosition, so the caller must
	 * have set both, as the picker buttons and resetLinearAssetFields do. Nothing happens while
	 * recordPosition is -1.
	 */
	@Override
	public void notifyValueChange(String cntrName, String[] displayVal) {
		if (cntrName.equals("ACK_ACT")) {
			TextView tvActivity = (TextView) this.getView().findViewById(R.id.TextView03);
			tvActivity.setText(displayVal[0]);
			((EnhancedCheckListDataController) mDataController).activity = tvActivity.getText().toString();
			((EnhancedCheckListDataController) mDataController).mRecordValue.ACK_ACT = tvActivity.getText()
					.toString();
			Utility.currentActivity.showHideProgress(true);
			((EnhancedCheckListDataController) mDataController).getCheckListsDefault();
		} else {
			if (recordPosition != -1) {
				HashMap<String, Object> currentView = viewObjects.get(recordPosition);
				switch (cntrName) {
				case "ACK_FROMPOINT":
					
					currentRecord.ACK_FROMPOINT = displayVal[0];
					// A blank from-point clears all eight from/to point fields of the record and,
					// when the tag check passes, their six text views.
					if (GenericUtility.isStringBlank(currentRecord.ACK_FROMPOINT)) 
					{
						currentRecord.ACK_FROMPOINT = null;
						currentRecord.ACK_FROMPOINT_UPLOAD = null;
						currentRecord.ACK_FROMREFDESC = null;
						currentRecord.ACK_FROMGEOREF = null;
						currentRecord.ACK_TOPOINT = null;
						currentRecord.ACK_TOPOINT_UPLOAD = null;
						currentRecord.ACK_TOREFDESC = null;;
						currentRecord.ACK_TOGEOREF = null;
						if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == recordPosition) {
							((TextView) currentView.get("ACK_FROMPOINT")).setText(null);
							((TextView) currentView.get("ACK_FROMREFDESC")).setText(null);
							((TextView) currentView.get("ACK_FROMGEOREF")).setText(null);
							((TextView) currentView.get("ACK_TOPOINT")).setText(null);
							((TextView) currentView.get("ACK_TOREFDESC")).setText(null);
							((TextView) currentView.get("ACK_TOGEOREF")).setText(null);
						}
						
					}
					else 
					{
						// The point is parsed and written back in Double form; for example, "12"
						// becomes "12.0" and "1.50" becomes "1.5". The parsed number is kept in
						// ACK_FROMPOINT_UPLOAD.
						currentRecord.ACK_FROMPOINT_UPLOAD=Double.parseDouble(currentRecord.ACK_FROMPOINT);	
						currentRecord.ACK_FROMPOINT=currentRecord.ACK_FROMPOINT_UPLOAD.toString();
						
						if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == recordPosition)
							((TextView) currentView.get("ACK_FROMPOINT")).setText(currentRecord.ACK_FROMPOINT);
						
						// Extra picker values, with index 1 the reference description and index 2
						// the geographic reference, replace the record's from-reference fields
						// only when at least one of them is non-blank.
						if (displayVal.length>1)
							if (!GenericUtility.isStringBlank(displayVal[1]) || !GenericUtility.isStringBlank(displayVal[2])) 
							{
							    currentRecord.ACK_FROMREFDESC = displayVal[1];
							    currentRecord.ACK_FROMGEOREF = displayVal[2];
								if (((TextView) currentView.get("ACK_FROMPOINT")).getTag() == recordPosition) 
								{
									((TextView) currentView.get("ACK_FROMREFDESC")).setText(currentRecord.ACK_FROMREFDESC);
									((TextView) currentView.get("ACK_FROMGEOREF")).setText(currentRecord.ACK_FROMGEOREF);
								}
							}
					}
						// Stores the edited copy at recordPosition through addRecord.
						setRecordChanged();
					break;
					// Mirror of ACK_FROMPOINT for the to-point. A blank to-point also clears the
					// from-point fields.
					case "ACK_TOPOINT":
						currentRecord.ACK_TOPOINT = displayVal[0];
						if (GenericUtility.isStringBlank(currentRecord.ACK_TOPOINT)) 
						{
							currentRecord.ACK_FROMPOINT = null;
							currentRecord.ACK_FROMPOINT_UPLOAD = null;
							currentRecord.ACK_FROMREFDESC = null;
							currentRecord.ACK_FROMGEOREF = null;
							currentRecord.ACK_TOPOINT= null;
							currentRecord.ACK_TOPOINT_UPLOAD = null;
							currentRecord.ACK_TOREFDESC = null;;
							currentRecord.ACK_TOGEOREF = null;
							if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == recordPosition) {
								((TextView) currentView.get("ACK_FROMPOINT")).setText(null);
								((TextView) currentView.get("ACK_FROMREFDESC")).setText(null);
								((TextView) currentView.get("ACK_FROMGEOREF")).setText(null);
								((TextView) currentView.get("ACK_TOPOINT")).setText(null);
								((TextView) currentView.get("ACK_TOREFDESC")).setText(null);
								((TextView) currentView.get("ACK_TOGEOREF")).setText(null);
							}
						}
						else
						{
							currentRecord.ACK_TOPOINT_UPLOAD = Double.parseDouble(currentRecord.ACK_TOPOINT);							
							currentRecord.ACK_TOPOINT= currentRecord.ACK_TOPOINT_UPLOAD.toString();
							if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == recordPosition)
								((TextView) currentView.get("ACK_TOPOINT")).setText(currentRecord.ACK_TOPOINT);
							
							if (displayVal.length>1)
								if (!GenericUtility.isStringBlank(displayVal[1]) || !GenericUtility.isStringBlank(displayVal[2])) 
								{
								    currentRecord.ACK_TOREFDESC = displayVal[1];
								    currentRecord.ACK_TOGEOREF = displayVal[2];
									if (((TextView) currentView.get("ACK_TOPOINT")).getTag() == recordPosition) 
									{
										((TextView) currentView.get("ACK_TOREFDESC")).setText(currentRecord.ACK_TOREFDESC);
										((TextView) currentView.get("ACK_TOGEOREF")).setText(currentRecord.ACK_TOGEOREF);
									}
								}
						}
							 setRecordChanged();
						break;
				case "ACK_FINDING":
					// displayVal[1] holds the finding description and displayVal[0] its code. When
					// a previous description exists, only a changed description is stored, and its
					// code is looked up in the local database. Without one, the picker's code is
					// used and the record is always stored.
					currentRecord.ACK_FINDINGDISPLAY = displayVal[1];

					if (mVal.get(recordPosition).ACK_FINDINGDISPLAY != null) {
						if (currentRecord.ACK_FINDINGDISPLAY.compareTo(mVal.get(recordPosition).ACK_FINDINGDISPLAY) != 0) {
							isValueChanged = true;
							currentRecord.ACK_FINDING = getFindingCode(currentRecord.ACK_FINDINGDISPLAY);
							addRecord(currentRecord, recordPosition);
						}
					} else {
						isValueChanged = true;
						currentRecord.ACK_FINDING =  displayVal[0];
						addRecord(currentRecord, recordPosition);
					}						
					
					currentView = viewObjects.get(recordPosition);
					if (((TextView) currentView.get("ACK_FINDING_DISPLAY")).getTag() == recordPosition) {
						((TextView) currentView.get("ACK_FINDING_DISPLAY"))
								.setText(currentRecord.ACK_FINDINGDISPLAY);
					}

					break;
				}
			}
		}

	}

	/**
	 * Sets the change flag and stores currentRecord at recordPosition through addRecord.
	 */
	private void setRecordChanged()
	{
		isValueChanged = true;
		addRecord(currentRecord, recordPosition);
	}

	/**
	 * Takes etUser, etPassword and etSigType from the dialog. Depending on eSignatureType, it
	 * shows the user on tvPerform or tvReview and calls the matching controller method; the label
	 * changes before the controller replies.
	 */
	@Override
	public void eSigOkPressed(HashMap<String, Object> eSigData) {
		Utility.currentActivity.showHideProgress(true);
		String user = eSigData.get("etUser").toString();
		String password = eSigData.get("etPassword").toString();
		String sigType = eSigData.get("etSigType").toString();
		
		if (eSignatureType == 1) {
			TextView tvUserID = (TextView) this.getView().findViewById(R.id.tvPerform);
			tvUserID.setText(eSigData.get("etUser").toString());
			((EnhancedCheckListDataController) mDataController).performCheckListWithUser(user, password, sigType);
		} else {
			TextView tvReviewID = (TextView) this.getView().findViewById(R.id.tvReview);
			tvReviewID.setText(eSigData.get("etUser").toString());
			((EnhancedCheckListDataController) mDataController).reviewCheckListWithUser(user, password, sigType);
		}
	}

	/**
	 * Confirmation accepted: drops unsaved changes, clears the controller's activity code and
	 * reloads.
	 */
	@Override
	public void onDialogYESClick() {
		Utility.getSession().setisRecordChanged(false);
		((EnhancedCheckListDataController) mDataController).activity = null;
		reloadView();
		initValues();
	}

	@Override
	public void onDialogNOClick() {
		//do nothing
	}
	
	/**
	 * Phone counterpart of buildItemLayout, with the same order of steps and the same per-position
	 * requirements. showFields builds the info lines, and editableFields builds the controls and
	 * appends the row's map to viewObjects before viewObjects.get(position) is read.
	 */
	@SuppressLint("SetTextI18n") 
	private void buildItemLayoutPhone(final int position, View row) {

		String sDateText = "";
		// As on tablet, the row's record comes from mRecordValue, set by ShowCheckListItems for
		// this position.
		currentRecord = mRecordValue;

		rowType = getItemViewType();
		final Boolean vCanUpdate = enforceSecurityInUpdateMode();
		// Add title Section
		LinearLayout llTitle = (LinearLayout) row.findViewById(R.id.llchklisttitle);
		
		addTitleField(llTitle, currentRecord);
		LinearLayout llLinearRefSection = (LinearLayout) row.findViewById(R.id.llLinearReferencelayout);
		if (currentRecord.LINEARREFUOM == null) {
			llLinearRefSection.setVisibility(View.GONE);
		} else {
			MapLinearSectionDetailsPhone(currentRecord, position, row, vCanUpdate);
		}

		// Add Left side section
		TextView tvEquipmentCode = (TextView) row.findViewById(R.id.tvEquipmentCode);
		tvEquipmentCode.setText(currentRecord.ACK_OBJECT + ": ");

		TextView tvEquipmentDescription = (TextView) row.findViewById(R.id.tvEquipmentDescription);
		tvEquipmentDescription.setText(currentRecord.ACK_OBJECT_DESC);

		LinearLayout llLeftside = (LinearLayout) row.findViewById(R.id.llchklistup);

		String dateUpdated;
		if (mVal.get(position).ACK_UPDATED != null) {
			dateUpdated = GenericUtility.date_SimpleFormat(mVal.get(position).ACK_UPDATED);
		} else {
			dateUpdated = null;
		}
		sDateText = GenericUtility.getString("Date Updated") + ": ";
		showFields(llLeftside, sDateText, dateUpdated);

		// Add Follow up section
		String followUpText = GenericUtility.getString("Follow-up WO-Activity") + ": ";
		showFields(llLeftside, followUpText, currentRecord.ACK_FOLLOWUPEVENT);

		// Add Occurrence section
		String occurenceText = GenericUtility.getString("Occurrence") + ": ";
		showFields(llLeftside, occurenceText, currentRecord.ACK_OCCURRENCE);

		// Add Meter reading section
		if (currentRecord.ACK_TYPE.compareTo("05") == 0) {
			String meterText =  GenericUtility.getString("Meter Reading") + ": ";
			showFields(llLeftside, meterText, currentRecord.ACK_READING);
		} else if (currentRecord.ACK_TYPE.compareTo("06") == 0) {
			String aspectText = GenericUtility.getString("Aspect") + ": ";
			String pointText = GenericUtility.getString("Point") + ": ";
			showFields(llLeftside, aspectText, currentRecord.ACK_ASPECT);
			showFields(llLeftside, pointText, currentRecord.ACK_POINT);

		}

		LinearLayout llchklistright = (LinearLayout) row.findViewById(R.id.llchklistright);
		
		// Add all checkboxes and editable fields after creating from records
		editableFields(llchklistright, currentRecord, position, vCanUpdate);

		llTitle.setFocusable(false);
		llLeftside.setFocusable(false);


		// Add the notes section
		TextView tvNoteTitle = (TextView) row.findViewById(R.id.tvNoteTitle);
		tvNoteTitle.setText(GenericUtility.getString("Note") + ": ");

		// Phone rows use a CustomEditText for the note. It is wired like the tablet field, with
		// the text set before the watcher so loading does not count as an edit.
		final CustomEditText etNotes = (CustomEditText) row.findViewById(R.id.etchNotes);
		etNotes.setTag(position);
		etNotes.setText(mVal.get(position).ACK_NOTES);
		etNotes.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		etNotes.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				notesPosition = (Integer) etNotes.getTag();
				highlightSelectedRow(notesPosition);
				v.requestFocus();
				((EditText) v).setCursorVisible(true);
				setListnerToRootView();
				return false;
			}
		});

		etNotes.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				notesPosition = (Integer) etNotes.getTag();
				R5ACTCHECKLISTS record = mVal.get(notesPosition);
				record.ACK_NOTES = s.toString();
				isValueChanged = true;
				addRecord(record, notesPosition);
			}
		});
		etNotes.setEnabled(vCanUpdate);
		String displayVal = null;

		HashMap<String, Object> currentView = viewObjects.get(position);

		switch (rowType) {
		case 0:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_COMPLETED)) {
				if (currentRecord.ACK_COMPLETED.compareTo("+") == 0) {
					((CheckBox) currentView.get("ACK_COMPLETED")).setChecked(true);
				}
				else {
					((CheckBox) currentView.get("ACK_COMPLETED")).setChecked(false);
				}				
			}			
			break;
			
		case 1:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_YES)) {
				if (currentRecord.ACK_YES.compareTo("+") == 0)
					((CheckBox) currentView.get("ACK_YES")).setChecked(true);
			}
			if (!GenericUtility.isStringBlank(currentRecord.ACK_NO)) {
				if (currentRecord.ACK_NO.compareTo("+") == 0)
					((CheckBox) currentView.get("ACK_NO")).setChecked(true);
			}
			break;
			
		case 2:			
			if (((TextView) currentView.get("ACK_FINDING_DISPLAY")).getTag() == Integer.valueOf(position)) {
				((TextView) currentView.get("ACK_FINDING_DISPLAY"))
						.setText(currentRecord.ACK_FINDINGDISPLAY);
			}

			break;
			
		case 3:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_VALUE)) {
				displayVal = new BigDecimal(currentRecord.ACK_VALUE).stripTrailingZeros().toPlainString();
			}
			((EditText) currentView.get("ACK_VALUE")).setText(displayVal);
			((TextView) currentView.get("ACK_UOM")).setText(currentRecord.ACK_UOM);
			break;
			
		case 4:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_VALUE)) {
				displayVal = new BigDecimal(currentRecord.ACK_VALUE).stripTrailingZeros().toPlainString();
			}
			((EditText) currentView.get("ACK_VALUE")).setText(displayVal);
			((TextView) currentView.get("ACK_UOM")).setText(currentRecord.ACK_UOM);
			break;
		
		case 5:
			if (!GenericUtility.isStringBlank(currentRecord.ACK_VALUE)) {
				displayVal = new BigDecimal(currentRecord.ACK_VALUE).stripTrailingZeros().toPlainString();
			}
			((EditText) currentView.get("ACK_VALUE")).setText(displayVal);
			if (((TextView) currentView.get("ACK_FINDING_DISPLAY")).getTag() == Integer.valueOf(position)) {
				((TextView) currentView.get("ACK_FINDING_DISPLAY"))
						.setText(currentRecord.ACK_FINDINGDISPLAY);
			}
			((TextView) currentView.get("ACK_UOM")).setText(currentRecord.ACK_UOM);
			break;
			
		}

		if (!GenericUtility.isStringBlank(currentRecord.ACK_FINALOCCURRENCE)) {
			if (currentRecord.ACK_FINALOCCURRENCE.compareTo("+") == 0)
				((CheckBox) currentView.get("ACK_FINALOCCURRENCE")).setChecked(true);
		}

		if (!GenericUtility.isStringBlank(currentRecord.ACK_FOLLOWUP)) {
			if (currentRecord.ACK_FOLLOWUP.compareTo("+") == 0)
				((CheckBox) currentView.get("ACK_FOLLOWUP")).setChecked(true);
		}

		final ProgressBar vProgressBar = (ProgressBar) row.findViewById(R.id.progressBar);
		currentView.put("ProgressBar", vProgressBar);
		final Button vSaveButton = (Button) row.findViewById(R.id.ibSingleSave);
		vSaveButton.setText(GenericUtility.getString("Save"));

		final int vCurrPosition = position;
		// ROW_POSITION lets the single-row callbacks find this row from the item the controller
		// returns.
		currentRecord.additionalFields.put("ROW_POSITION", vCurrPosition);
		mVal.set(vCurrPosition, currentRecord);
		vSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vSaveButton.setVisibility(View.GONE);
				vProgressBar.setVisibility(View.VISIBLE);
				((EnhancedCheckListDataController) mDataController).updateSingleCheckList(mVal.get(vCurrPosition),true);
			}
		});
		currentView.put("SINGLE_SAVE_BUTTON", vSaveButton);

		viewObjects.set(position, currentView);

		// The position tag and the rowViews entry make this row reachable for highlighting,
		// keyboard scrolling and the save callbacks.
		row.setTag(position);
		itemView.addView(row);
		rowViews.put(position, row);
	}

	/**
	 * Adds a label/value line to a phone row: the label is right-aligned in the left half, and the
	 * value, or the meter-reading checkbox, sits in the right half. Each half has weight 1.
	 */
	private void showFields(LinearLayout ll, String field, String value) {
		TextView txt1, txt2;
		LinearLayout lldll = new LinearLayout(mChkLists);

		lldll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		lldll.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout llleft = new LinearLayout(mChkLists);
		LinearLayout.LayoutParams paramsleft = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		paramsleft.leftMargin = 5;
		paramsleft.rightMargin = 2;
		paramsleft.weight = 1;
		paramsleft.gravity = Gravity.CENTER_VERTICAL;
		llleft.setLayoutParams(paramsleft);
		LinearLayout llright = new LinearLayout(mChkLists);
		LinearLayout.LayoutParams paramsright = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		paramsright.leftMargin = 2;
		paramsright.rightMargin = 5;
		paramsright.weight = 1;
		llright.setLayoutParams(paramsright);
		txt1 = new TextView(mChkLists);
		txt1.setTextAppearance(mChkLists, R.style.TextFieldMediumText);
		txt1.setGravity(Gravity.CENTER_VERTICAL);
		txt1.setText(field);
		llleft.setGravity(Gravity.RIGHT);
		llleft.addView(txt1);
		lldll.addView(llleft);

		String meterRead = GenericUtility.getString("Meter Reading") + ":";
		if (field.compareTo(meterRead) == 0) {
			CheckBox chkMeterRead = new CheckBox(mChkLists);
			if (value == null) {
				chkMeterRead.setSelected(false);
			} else {
				chkMeterRead.setSelected(true);
			}
			chkMeterRead.setFocusable(false);
			chkMeterRead.setGravity(Gravity.LEFT);
			llright.setGravity(Gravity.LEFT);
			llright.addView(chkMeterRead);
		} else {

			txt2 = new TextView(mChkLists);
			txt2.setTextAppearance(Utility.currentActivity.getApplicationContext(), R.style.TextFieldMediumBlackText);
			txt2.setGravity(Gravity.LEFT);
			txt2.setText(value);
			llright.setGravity(Gravity.LEFT);
			llright.addView(txt2);
		}
		lldll.addView(llright);
		ll.addView(lldll);
	}

	// touch handler for the linear reference fields; copies edits into the row's record
	class setFieldChangeHandler implements View.OnTouchListener
	{
		/**
		 * recpos is the row position captured when the field was built. fieldName selects the
		 * record field that the watcher writes. parentFragment is used to set recordPosition and
		 * currentRecord before calling notifyValueChange.
		 */
		public final int recpos;
		public final String fieldName;
		public final EnhancedCheckListEditFragment parentFragment;

		setFieldChangeHandler(int position, String string,EnhancedCheckListEditFragment enhancedCheckListEditFragment) {
			this.recpos = position;
			this.fieldName=string;
			this.parentFragment = enhancedCheckListEditFragment;
		}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch highlights the row, focuses the field and attaches a text watcher.
				// Text filled in during the build therefore does not count as an edit.
				highlightSelectedRow(recpos);
				final R5ACTCHECKLISTS record = mVal.get(recpos);	
				v.requestFocus();
		        ((EditText) v).setCursorVisible(true);
				setListnerToRootView();
				
				((EditText) v).addTextChangedListener(new TextWatcher() {
					// Read from mVal on every change so edits made elsewhere on this row are kept.
					private R5ACTCHECKLISTS record;

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						record = mVal.get(recpos);
						if (GenericUtility.isStringEqual("ACK_FROMREFDESC",fieldName)) {
							record.ACK_FROMREFDESC = s.toString();
						}
						else 
							if (GenericUtility.isStringEqual("ACK_FROMGEOREF",fieldName)) {
							record.ACK_FROMGEOREF = s.toString();
						}
						else 
							if (GenericUtility.isStringEqual("ACK_FROMPOINT",fieldName)) {
								record.ACK_FROMPOINT = s.toString();
								// Partial entries such as "-" or "." do not parse yet, so the previous
								// upload value is kept until the text is a number.
								if (!GenericUtility.isStringBlank(record.ACK_FROMPOINT))
									record.ACK_FROMPOINT_UPLOAD=GenericUtility.parseDoubleOr(record.ACK_FROMPOINT, record.ACK_FROMPOINT_UPLOAD);
								else {
									// Clearing a point field that had a parsed value resets both
									// points through resetLinearAssetFields. Clearing one that
									// never parsed only stores the empty text.
									if (record.ACK_FROMPOINT_UPLOAD != null)
									resetLinearAssetFields("ACK_FROMPOINT");
								}
					   }
						else 
							if (GenericUtility.isStringEqual("ACK_TOPOINT",fieldName)) {
							record.ACK_TOPOINT = s.toString();
							if (!GenericUtility.isStringBlank(record.ACK_TOPOINT))
								record.ACK_TOPOINT_UPLOAD=GenericUtility.parseDoubleOr(record.ACK_TOPOINT, record.ACK_TOPOINT_UPLOAD);
							else {
								if (record.ACK_TOPOINT_UPLOAD != null)
								resetLinearAssetFields("ACK_TOPOINT");
							}
						}
						else 
							if (GenericUtility.isStringEqual("ACK_TOREFDESC",fieldName)) {
							record.ACK_TOREFDESC = s.toString();
						}
						else 
							if (GenericUtility.isStringEqual("ACK_TOGEOREF",fieldName)) {
							record.ACK_TOGEOREF = s.toString();
						}
						
						// Every change to any of the six fields ends in addRecord with the mVal
						// record itself rather than a copy.
						isValueChanged = true;
						addRecord(record, recpos);
				}
                // Nulls both point values on the row, then sends an empty picker result through
                // notifyValueChange, whose blank branch clears all eight from/to fields and their
                // text views and stores the record. It uses the watcher's record field assigned at
                // the start of afterTextChanged, so it must only be called from there.
                private void resetLinearAssetFields(String field) {
                	record.ACK_FROMPOINT_UPLOAD = null;                	
                	record.ACK_FROMPOINT = null;
    				record.ACK_TOPOINT_UPLOAD = null;
    				record.ACK_TOPOINT = null;
    				
    				// notifyValueChange reads recordPosition and currentRecord, so both are set to
    				// this row first.
    				parentFragment.recordPosition = recpos;
    				parentFragment.currentRecord = record;
    				// Two empty strings: a blank index 0 is what selects the clearing branch in
    				// notifyValueChange.
    				String[] lovVals = new String[2];
    				for (int i = 0; i < lovVals.length; i++) 
    					lovVals[i] = "";
    				
    				if (GenericUtility.isStringEqual("ACK_FROMPOINT", field))
    				{
    					parentFragment.notifyValueChange("ACK_FROMPOINT",lovVals);	
    				}
    				else if (GenericUtility.isStringEqual("ACK_TOPOINT", field))
    				{
    					parentFragment.notifyValueChange("ACK_TOPOINT",lovVals);	
    				}
				}
				});
				// Returning false lets the EditText handle the touch as usual, so focus and cursor
				// placement still happen.
				return false;
			}
         }

}
