/*
 * Shows the closing details and comments of the work order held in the hosting activity's
 * "R5EVENTS" intent extra, drawn from the "WorkOrderClosingPanel" screen design. Comments come
 * through a CommentsDataController observed by this panel; a refresh re-reads the extra before
 * fetching them again, and closing opens the close-edit screen in a dialog activity.
 */
package com.branerix.android.eam.transit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.activity.EAMBaseDialogActivity;
import com.branerix.android.eam.transit.controller.CommentsDataController;

/**
 * Implementation of a panel screen containing work order closing details and comments in a ListView
 */
public class WOClosePanelFragment extends CommentsPanelFragment {

	private R5EVENTS mR5event;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mR5event = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");

		String vPageTitle = "Close Work Order";
		
		View vReturnValue = getDefaultRootView(inflater, container, vPageTitle, "WorkOrderClosingPanel", mR5event, this);

		// Both the list and its empty label are looked up by field name in the screen design, and
		// the label must be assigned before createEmptyListLabel styles it.
		mListView = (ListView) mScreenRenderer.getField("COMMENTS_LIST");
		mHideAddCommentButton = Boolean.TRUE;

		emptyListLabel = (TextView) mScreenRenderer.getField("COMMENTS_LIST_NO_RECORDS");
		createEmptyListLabel("No Comments");
		// The controller gets comment details typed "+" from getR5ADDETAILS, and it must be
		// observing before getComments runs so that the result reaches this panel.
		mDataController = new CommentsDataController(getR5ADDETAILS());
		mDataController.observer = this;

		mDataController.getComments();

		return vReturnValue;
	}

	@Override
	public void refreshPanel() {

		// The work order is re-read from the intent and given to the renderer before the comments
		// are fetched again, so closeWorkOrder passes on this copy.
		mR5event = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
		mScreenRenderer.setModel(mR5event);

		mDataController.getComments();
	}

	public void closeWorkOrder() {
		Intent vIntent = new Intent(this.getActivity(), EAMBaseDialogActivity.class);
		// WOCloseEditFragment reads its work order from the "R5EVENTS" extra, so the key here must
		// match.
		vIntent.putExtra("FRAGMENT_TAG", "WOCloseEditFragment");
		vIntent.putExtra("R5EVENTS", mR5event);

		startActivity(vIntent);
	}
	
	@Override
	public R5ADDETAILS getR5ADDETAILS() {

		R5ADDETAILS vR5ADDETAILS = super.getR5ADDETAILS();
		//assign the comment record type and add_type
		vR5ADDETAILS.ADD_TYPE = "+";
		vR5ADDETAILS.ADD_RTYPE = "+";
		return vR5ADDETAILS;
	}
	
	@Override
	protected void createEmptyListLabel(String pLabel) {
		
		emptyListLabel.setText(GenericUtility.getString(pLabel));
		emptyListLabel.setTextColor(getResources().getColor(R.color.inforGray3));
		emptyListLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Converts 150 dp to pixels for the screen density, for example 300 px at density 2.0; the
		// label's text height and its layout height both use this value.
		int vHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getActivity().getResources().getDisplayMetrics());
		emptyListLabel.setHeight(vHeight);
		emptyListLabel.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, vHeight);
		layoutParams.gravity = Gravity.CENTER;
		emptyListLabel.setLayoutParams(layoutParams);
	}

}
