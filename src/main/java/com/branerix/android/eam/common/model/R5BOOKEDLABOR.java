/*
 * Data holder for one labor booking, with no behaviour. Booked hours, cost and rate are numeric,
 * while the start and end times and the displayed hours are text beside the Date fields. The two
 * child-closed flags default to false as primitives, and isMECWo must be null-checked before it is
 * unboxed.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Labor booking of a work order activity; the BOO_ fields mirror R5BOOKEDHOURS.
 */
public class R5BOOKEDLABOR extends RecordData {

	public String BOO_ACD;
	public String BOO_ACT;
	public String BOO_ALIAS;
	public String BOO_ALL_EQUIP;
	public String BOO_CORRECTION;
	public Number BOO_COST;
	public Date BOO_DATE;
	public String BOO_DIS_HOURS;
	public String BOO_ENDTIME;
	public Date BOO_END_DATE;
	public String BOO_EQUIP;
	public String BOO_EVENT;
	public Number BOO_HOURS;
	public String BOO_ISBOOPLAN;
	public String BOO_MRC;
	public String BOO_OCTYPE;
	public Date BOO_OFF;
	public Date BOO_ON;
	public String BOO_PERSON;
	public String BOO_PERSON_DESC;
	public Number BOO_RATE;
	public String BOO_RELATED_WO;
	public String BOO_SPLITHOURS;
	public String BOO_STARTTIME;
	public String BOO_TRADE;
	/** Child work orders of a multiple-equipment work order: all closed / some closed. */
	public boolean hasAllChildClosed;
	public boolean hasChildWoClosed;
	/** Whether the work order has multiple equipment; null until the defaults reply sets it. */
	public Boolean isMECWo;
}
