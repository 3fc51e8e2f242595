/*
 * Data holder for one activity of a work order, with no behaviour of its own; the sync state,
 * unmapped values and server XML node come from RecordData. ACT_START and ACT_END are the only
 * Date fields and the two _UPLOAD values the only numeric ones, so durations, estimates and head
 * counts are held as text.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Work order activity; fields mirror the ACT_ columns by name, plus display and linear
 * reference values.
 */
public class R5ACTIVITIES extends RecordData {

	public String ACT_ACT;
	public String ACT_ASMLEVEL;
	/**
	 * The display and suffixed variants sit beside each level code as separate fields; nothing in
	 * this class derives one from another.
	 */
	public String ACT_ASMLEVEL_DISP;
	public String ACT_ASMLEVEL_NN_C2;
	public String ACT_ASMLEVEL_N_C3;
	public String ACT_COMPLETED;
	public String ACT_COMPLEVEL;
	public String ACT_COMPLEVEL_DISP;
	public String ACT_COMPLEVEL_N_C2;
	public String ACT_COMPLEVEL_N_C3;
	public String ACT_COMPLOCATION;
	public String ACT_CONFIRMDELETE;
	public String ACT_DEFERMAINTENANCE;
	public String ACT_DURATION;
	public Date ACT_END;
	public String ACT_EST;
	public String ACT_EVENT;
	public String ACT_EVENTORG;
	public String ACT_FROMGEOREF;
	public String ACT_FROMPOINT;
	public Number ACT_FROMPOINT_UPLOAD;
	public String ACT_FROMREFDESC;
	public String ACT_HEADER_OBJECT;
	public String ACT_HEADER_OBJECT_ORG;
	public String ACT_HIRE;
	public String ACT_MANUFACT;
	public String ACT_MATLIST;
	public String ACT_MATLISTREV;
	public String ACT_NOTE;
	public String ACT_PERSONS;
	public String ACT_RPC;
	public Date ACT_START;
	public String ACT_SYSLEVEL;
	public String ACT_SYSLEVEL_DISP;
	public String ACT_SYSLEVEL_NN_C2;
	public String ACT_SYSLEVEL_NN_C3;
	public String ACT_TASK;
	public String ACT_TASKORG;
	public String ACT_TASKREV;
	public String ACT_TASK_DESC;
	public String ACT_TOGEOREF;
	public String ACT_TOPOINT;
	public Number ACT_TOPOINT_UPLOAD;
	public String ACT_TOREFDESC;
	public String ACT_TPF;
	public String ACT_TRADE;
	public String ACT_WAP;
	public String ACT_WARRANTY;
	public String LINEARREFUOM;
}
