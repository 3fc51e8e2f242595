/*
 * Builds the attachment-details key that the comments panel uses to show read-only PM comments for
 * the R5EVENTS record passed in the hosting activity's intent.
 */
package com.branerix.android.eam.transit.fragments;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;

public class PMCommentsPanelFragment extends CommentsPanelFragment {
	
	public PMCommentsPanelFragment() {
		mPageTitle = "PM Comments";
		mHideAddCommentButton=true;
	}
	
	@Override
	protected R5ADDETAILS getR5ADDETAILS() {
		// Both intent extras are read again on every call, and the R5EVENTS extra has to be
		// present because its fields are read without a null check.
		mR5EVENTS = (R5EVENTS)this.getActivity().getIntent().getSerializableExtra("R5EVENTS");
		mR5ACTIVITIES =  (R5ACTIVITIES)this.getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");

		mR5ADDETAILS = new R5ADDETAILS();
		
		String rentity = "PPM";
		String ppmCode = mR5EVENTS.EVT_PPM;
		String ppmRevCode = mR5EVENTS.EVT_PPMREV;
		String code = "";
		// The PPM code and revision are joined with "#", and "0" is used for a blank revision:
		// "PM1" with a blank revision gives "PM1#0". A blank PPM code leaves the code empty.
		if (!GenericUtility.isStringBlank(ppmCode))
			code = new StringBuilder(ppmCode).append("#")
					.append((GenericUtility.isStringBlank(ppmRevCode) ? "0"
							: ppmRevCode)).toString();
		String ppmDbPath = GenericUtility.getEntity(rentity);		
		
		mR5ADDETAILS.ADD_RENTITY = rentity;
		mR5ADDETAILS.ADD_CODE = code;
		mR5ADDETAILS.ADD_TYPE = "*";
		mR5ADDETAILS.ADD_RTYPE = "*";
		// The entity falls back to "PPM" when the lookup returns a blank path.
		mR5ADDETAILS.ADD_ENTITY = (GenericUtility.isStringBlank(ppmDbPath) ? rentity : ppmDbPath);
	
		return mR5ADDETAILS;
	}
}
