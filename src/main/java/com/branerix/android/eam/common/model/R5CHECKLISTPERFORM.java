/*
 * Text-only holder naming the activity and job, plus the signer's user code, password and
 * signature type.
 */
package com.branerix.android.eam.common.model;

/**
 * Signature that an activity checklist was performed.
 */
public class R5CHECKLISTPERFORM extends RecordData {

	public String ACTIVITYCODE;
	public String JOBNUM;
	public String PASSWORD;
	public String SIGNATURETYPE;
	public String USERCODE;
}
