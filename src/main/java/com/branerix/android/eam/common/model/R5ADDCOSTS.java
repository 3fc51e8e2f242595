/*
 * Data holder for one additional cost line of a work order, with no behaviour of its own. The two
 * child-closed flags are primitives and so default to false, while isMECWo is a Boolean that must
 * be null-checked before it is unboxed.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Additional cost of a work order; stored as an R5MISCCOSTS row.
 */
public class R5ADDCOSTS extends RecordData {

	public String ADC_ACT;
	public String ADC_ACT_DISPLAY;
	public String ADC_ALIAS;
	public String ADC_ALL_EQUIP;
	public String ADC_CODE;
	public Double ADC_COST;
	public Date ADC_COSTDATE;
	public String ADC_COST_DESC;
	public String ADC_COST_TYPE;
	public String ADC_EQUIP;
	public String ADC_EVENT;
	public String ADC_OBJ;
	public String ADC_OBJ_ORG;
	public String ADC_ORG;
	public Number ADC_QTY;
	public String ADC_RELATED_WO;
	public String ADC_SPLIT;
	public String ADC_TYPECODE;
	/** Child work orders of a multiple-equipment work order: all closed / some closed. */
	public boolean hasAllChildClosed;
	public boolean hasChildWoClosed;
	/** Whether the work order has multiple equipment; null until the defaults reply sets it. */
	public Boolean isMECWo;
}
