/*
 * Edits or adds one comment in a screen whose activity intent carries IS_ADD_MODE, SCREEN_NAME,
 * HIDE_SAVE_BUTTON and the work order, activity or equipment record. onCreateView builds a
 * CommentsDataController from that intent and wires the buttons. In edit mode onViewCreated loads
 * the text from the controller's mRecordValue and chooses between an editable text box and a
 * read-only WebView. It also decides whether save and delete appear, from permissions and intent
 * flags. Save rejects blank text, then adds or updates through the controller; the public result
 * handlers close the activity and refresh the comments panel.
 */
package com.branerix.android.eam.transit.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.controller.ActivityPermissionController;
import com.branerix.android.eam.transit.controller.CommentsDataController;
import com.branerix.android.eam.transit.controller.EquipmentPermissionController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;

public class CommentsEditFragment extends EAMBaseFragment {

    /**
     * Simple name of CommentsPanelFragment, handed to panelToRefresh after a successful add,
     * update or delete so the list shown beneath this screen reloads.
     */
    private static final String REFRESH_PANEL_CLASS_NAME = CommentsPanelFragment.class
            .getSimpleName();
    /**
     * Re-read from the intent wherever it matters; a missing IS_ADD_MODE extra counts as add mode.
     */
    private Boolean mIsAddMode = false;
	private CommentsDataController mCommentsDataController = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View vView = inflater.inflate(R.layout.comment, container, false);
		
		// The controller must exist before setControlEvents and onViewCreated, because the click
		// listeners and the edit-mode setup both read it.
		mCommentsDataController = new CommentsDataController(getActivity().getIntent());
		// Registers this fragment as the controller's observer so results can come back to the
		// public handler methods at the end of the class.
		mCommentsDataController.observer = this;
		
		setControlEvents(vView);
		setText(vView);
		
		// The listener is never removed, so setLayoutHeight runs again on every global layout
		// pass, not just once.
		ViewTreeObserver.OnGlobalLayoutListener vLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
			public void onGlobalLayout() {
				setLayoutHeight();
            }
		};
        		
		vView.getViewTreeObserver().addOnGlobalLayoutListener(vLayoutListener);
		
		return vView;
	}
	
	private void setControlEvents(View pView)
	{
		// The delete listener is attached only in disconnected mode; the button itself is made
		// visible later, in onViewCreated.
		if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode)
		{			
			// Delete Comment
			ImageButton ibDelete = (ImageButton)pView.findViewById(R.id.ibDelete);

			ibDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCommentsDataController.deleteComment();
				}
			});
		}

	   // done / closing button
        ImageButton vCloseButton = (ImageButton) pView.findViewById(R.id.ibClose);
        vCloseButton.setVisibility(View.VISIBLE);
        vCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

		// Save Comment
		Button vSaveButton = (Button)pView.findViewById(R.id.ibSave);

		vSaveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The text box is looked up through the activity, not through pView.
				EditText vCommentEditText = (EditText)getActivity().findViewById(R.id.etComment);
				String vComment = vCommentEditText.getText().toString();
				String vCommentBlank = vComment;
				// Newlines are stripped and the text trimmed only for this check. For example, "\n
				// \n" reduces to "" and raises the alert, while a real comment is sent unchanged,
				// including its line breaks.
				if(GenericUtility.isStringBlank(vCommentBlank.replace("\n","").trim()))
				{
					Utility.currentActivity.showAlertBox(GenericUtility.getString("Please enter a comment."));
				}
				else 
				{
					// The mode is read from the intent at click time, so an add screen stays in
					// add mode for every press of save.
					mIsAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE", true);
			
					if(mIsAddMode){

						mCommentsDataController.addComment(vComment);
						mIsAddMode = false;
						
					}else{
						mCommentsDataController.updateComment(vComment);	
					}
				}
			}
		});
	}
	
	private void setText(View pView)
	{
		GenericUtility.setLableText(pView, R.id.tvPageTitle, "Comments");  
	}

	private void setLayoutHeight()
	{
		// Runs only when the hosting activity's class string, such as "class
		// …EAMBaseDialogActivity", contains that simple name. Any class whose name includes it
		// also matches.
		if(getActivity().getClass().toString().contains(EAMBaseDialogActivity.class.getSimpleName()))
		{
			EditText vCommentEditText = (EditText)getActivity().findViewById(R.id.etComment);
			
	        Display vDisplay = getActivity().getWindowManager().getDefaultDisplay();
	        Point vPoint = new Point();
	        vDisplay.getSize(vPoint);
	        
	        // Sizes the comment box to 96% of the display height. For example, a 1920-pixel-high
	        // display gives (int)(1843.2) = 1843.
	        vCommentEditText.getLayoutParams().height = (int)(vPoint.y * 0.96F);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		try {
			// All setup below is for edit mode only; in add mode the layout keeps its inflated
			// defaults.
			mIsAddMode = getActivity().getIntent().getBooleanExtra("IS_ADD_MODE", true);
			
			if (!mIsAddMode) {
				// canUpdate may show an alert as a side effect before the form is filled.
				Boolean vCanUpdate = canUpdate();
				Button vSaveButton = (Button)getView().findViewById(R.id.ibSave);
				EditText vComment = (EditText)getActivity().findViewById(R.id.etComment);
				WebView vWebView  = (WebView)view.findViewById(R.id.wvComment);
				String vCommentValue = mCommentsDataController.mRecordValue.ADD_TEXT;
				Boolean vIsDMLTypeA = GenericUtility.isStringEqual("A", mCommentsDataController.mRecordValue.DMLType);
				// Any non-blank comment whose lower-cased text contains "html" counts as HTML.
				Boolean vIsHTMLComment = !GenericUtility.isStringBlank(vCommentValue) && vCommentValue.toLowerCase().contains("html");
				
				vComment.setText(vCommentValue);
				vComment.setEnabled(vCanUpdate);
				// HTML comments are shown read-only in the WebView with save hidden, unless
				// DMLType equals "A". In that case the plain text box is used even for HTML.
				if(vIsHTMLComment && !vIsDMLTypeA)
				{
					vComment.setVisibility(View.GONE);
					vWebView.setVisibility(View.VISIBLE);
					vSaveButton.setVisibility(View.GONE);
					vWebView.loadDataWithBaseURL("",vCommentValue,"text/html","utf-8", null);
				}
				else
				{
					vWebView.setVisibility(View.GONE);
					vComment.setVisibility(View.VISIBLE);
					// HIDE_SAVE_BUTTON forces read-only display whatever canUpdate returned;
					// otherwise save and the text box follow the permission result.
					boolean hideSaveButton = getActivity().getIntent().getBooleanExtra("HIDE_SAVE_BUTTON", false);
					if (hideSaveButton) {
						vSaveButton.setVisibility(View.GONE);
						vComment.setEnabled(false);
					}
					else
					{
						vSaveButton.setVisibility(View.VISIBLE);
						vSaveButton.setEnabled(vCanUpdate);
						vComment.setEnabled(vCanUpdate);
					}
				}
				
				ImageButton vDeleteButton = (ImageButton)getView().findViewById(R.id.ibDelete);
				// Delete appears only when all three hold, so it never appears for HTML comments
				// or when HIDE_SAVE_BUTTON is set.
				if(Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode && vIsDMLTypeA &&  vSaveButton.getVisibility()!=View.GONE)
				{
					vDeleteButton.setVisibility(View.VISIBLE);
					vDeleteButton.setEnabled(true);
				}
				
				mIsAddMode = false;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	/**
	 * Picks a permission controller by a case-insensitive match on SCREEN_NAME. An unmatched
	 * screen name returns true without a check. The activity screen checks
	 * FunctionType.WOACTIVITY, while work orders and equipment check their comment function types.
	 * Any non-blank message is shown, even when the result is true.
	 */
	private Boolean canUpdate()
	{
		StringBuilder vErrorMessage = new StringBuilder();
		Boolean vCanUpdate = true;
		String vScreenName = getActivity().getIntent().getStringExtra("SCREEN_NAME");
		R5EVENTS vR5EVENTS = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		R5ACTIVITIES vR5ACTIVITIES = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
		R5OBJECTS vR5OBJECTS = (R5OBJECTS) getActivity().getIntent().getSerializableExtra("R5OBJECTS");
		
		PermissionsController vPermissionController;
		if(FunctionType.WORKORDER.equalsIgnoreCase(vScreenName))
		{
			vPermissionController = new WorkOrderPermissionController(vR5EVENTS);
			vCanUpdate = vPermissionController.canUpdate(FunctionType.WOCOMMENT, vErrorMessage);
		}
		else if(FunctionType.WOACTIVITY.equalsIgnoreCase(vScreenName))
		{
			vPermissionController = new ActivityPermissionController(vR5EVENTS, vR5ACTIVITIES);
			vCanUpdate = vPermissionController.canUpdate(FunctionType.WOACTIVITY, vErrorMessage);
		}
		else if(FunctionType.EQUIPMENT.equalsIgnoreCase(vScreenName))
		{
			vPermissionController = new EquipmentPermissionController(vR5OBJECTS);
			vCanUpdate = vPermissionController.canUpdate(FunctionType.EQUIPCOMMENT, vErrorMessage);
		}
		String vError = vErrorMessage.toString();
		if(!GenericUtility.isStringBlank(vError))
		{
			Utility.currentActivity.showAlertBox(vError);
		}
		
		return vCanUpdate;
	}

	/**
	 * Handler for a successful update: closes the activity, then asks for the comments panel to
	 * refresh.
	 */
	public void UpdateComment(NotificationData Data) 
	{
		getActivity().finish();
		panelToRefresh(REFRESH_PANEL_CLASS_NAME);
	}
	
	/**
	 * Handler for a successful add; it does the same as UpdateComment.
	 */
	public void AddComment(NotificationData Data) 
	{
		getActivity().finish();
		panelToRefresh(REFRESH_PANEL_CLASS_NAME);
	}

	public void Failure(NotificationData Data)
	{
		// The failure text is expected under the "fault" key of userInfo and is shown as-is.
		String faultMessage = (String)Data.userInfo.get("fault");
		
		Utility.currentActivity.showAlertBox(faultMessage); 
	}

	public void DeleteCommentsSuccessful(NotificationData Data)
	{
		// Hides the delete button before closing, so it cannot be pressed again while the activity
		// finishes.
		ImageButton ibDelete = (ImageButton)getView().findViewById(R.id.ibDelete);
		
		ibDelete.setVisibility(View.GONE);
		
		getActivity().finish();
		panelToRefresh(REFRESH_PANEL_CLASS_NAME);	
	}
	
	
}
