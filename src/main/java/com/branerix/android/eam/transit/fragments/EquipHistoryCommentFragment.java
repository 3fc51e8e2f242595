/*
 * Builds the comment lookup key for the event passed in the hosting activity's intent, so the
 * inherited comments panel lists that event's comments with the add button hidden and a close
 * button shown.
 */
package com.branerix.android.eam.transit.fragments;

import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.utils.GenericUtility;

public class EquipHistoryCommentFragment extends CommentsPanelFragment {

    public EquipHistoryCommentFragment() {
        mHideAddCommentButton = Boolean.TRUE;
        mShowCloseButton = Boolean.TRUE;
    }

    @Override
    public R5ADDETAILS getR5ADDETAILS() {
        // The event is reread from the intent on every call, and a missing "R5EVENTS" extra makes
        // the EVT_CODE read throw.
        mR5EVENTS = (R5EVENTS) getActivity().getIntent().getSerializableExtra("R5EVENTS");
        mR5ADDETAILS = new R5ADDETAILS();
        String vREntity = "EVNT";
        String vCode = mR5EVENTS.EVT_CODE;
        String vEntity = GenericUtility.getEntity(vREntity);
        mR5ADDETAILS.ADD_RENTITY = vREntity;
        mR5ADDETAILS.ADD_CODE = vCode;
        mR5ADDETAILS.ADD_TYPE = "*";
        mR5ADDETAILS.ADD_RTYPE = "*";
        // Falls back to the raw "EVNT" value when the mapped entity comes back blank.
        mR5ADDETAILS.ADD_ENTITY = GenericUtility.isStringBlank(vEntity) ? vREntity:vEntity;
        return mR5ADDETAILS;
    }

}
