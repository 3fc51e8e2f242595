/*
 * Same five text fields as R5CHECKLISTPERFORM, kept as a separate type for review signatures.
 */
package com.branerix.android.eam.common.model;

/**
 * Signature that an activity checklist was reviewed.
 */
public class R5CHECKLISTREVIEW extends RecordData {

	public String ACTIVITYCODE;
	public String JOBNUM;
	public String PASSWORD;
	public String SIGNATURETYPE;
	public String USERCODE;
}
