/*
 * Two text fields only: the activity code and the job number.
 */
package com.branerix.android.eam.common.model;

/**
 * Request to create follow-up work from an activity checklist.
 */
public class R5CHECKLISTCREATEWO extends RecordData {

	public String ACTIVITYCODE;
	public String JOBNUM;
}
