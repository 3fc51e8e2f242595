/*
 * Data holder with no behaviour. Unlike R5ACTCHECKLISTS, which keeps its sequence as text,
 * ITK_SEQUENCE is numeric, and the update date is a Date.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Checklist item as sent to the server; stored as an R5ACTCHECKLISTS row.
 */
public class R5INSPECTIONTASKS extends RecordData {

	public String ITK_ACTIVITY;
	public String ITK_CHECKLISTCODE;
	public String ITK_COMPLETED;
	public Date ITK_DATEUPDATED;
	public String ITK_DESCRIPTION;
	public String ITK_EVENT;
	public String ITK_NOTE;
	public String ITK_RECORDID;
	public Number ITK_SEQUENCE;
	public String ITK_UPDATEDBY;
}
