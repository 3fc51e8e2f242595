/*
 * Reuses the comments panel to show the additional details of an activity's task, read-only. The
 * constructor sets the page title and hides the add-comment button. getR5ADDETAILS reads the
 * R5ACTIVITIES intent extra and builds the TASK lookup record.
 */
package com.branerix.android.eam.transit.fragments;

import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.utils.GenericUtility;

public class TaskInstructionsPanelFragment extends CommentsPanelFragment
{
	public TaskInstructionsPanelFragment() {
		this.mPageTitle = "Task Instructions";
		this.mHideAddCommentButton = true;
	}
	
	@Override
	public R5ADDETAILS getR5ADDETAILS() 
	{
		mR5ACTIVITIES = (R5ACTIVITIES) getActivity().getIntent().getSerializableExtra("R5ACTIVITIES");
		mR5ADDETAILS = new R5ADDETAILS();
		
		String vREntity = "TASK";
		String vTaskCode = mR5ACTIVITIES.ACT_TASK;
		String vTaskRev = mR5ACTIVITIES.ACT_TASKREV;
		
		String vCode = "";
		// With ACT_TASK "T1" and a blank revision, the code is "T1#0"; a blank task code leaves
		// the code empty.
		if (!GenericUtility.isStringBlank(vTaskCode)) {
			vCode = new StringBuilder(vTaskCode).append("#").
					append(GenericUtility.isStringBlank(vTaskRev) ? "0" : vTaskRev).
					toString();
		}
		String vEntity = GenericUtility.getEntity(vREntity);

		mR5ADDETAILS.ADD_RENTITY = vREntity;
		mR5ADDETAILS.ADD_CODE = vCode;
		mR5ADDETAILS.ADD_TYPE = "*";
		mR5ADDETAILS.ADD_RTYPE = "*";
		// Falls back to "TASK" when getEntity returns blank.
		mR5ADDETAILS.ADD_ENTITY = GenericUtility.isStringBlank(vEntity) ? vREntity : vEntity;
		return mR5ADDETAILS;
	}
}
