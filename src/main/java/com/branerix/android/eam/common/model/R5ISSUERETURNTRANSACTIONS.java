/*
 * Data holder for one part issue or return, with no behaviour; header and line values share one
 * flat record instead of nested objects. Quantities are numeric, the date is a Date, and all other
 * values are text. The _TEMP object fields sit beside the object fields, and the lowercase
 * splittrans fields sit outside the column naming.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Issue or return of a part: the transaction header (TRA_) and its line (TRL_).
 */
public class R5ISSUERETURNTRANSACTIONS extends RecordData {

	public String TRA_ACT;
	public String TRA_ALL_EQUIP;
	public String TRA_CODE;
	public String TRA_COSTCODE;
	public Date TRA_DATE;
	public String TRA_DESC;
	public String TRA_EVENT;
	public String TRA_IR;
	public String TRA_MATLIST;
	public String TRA_MATLREV;
	public String TRA_MRC;
	public String TRA_MRC_ORG;
	public String TRA_OBJECT;
	public String TRA_OBJECT_ORG;
	public String TRA_OBJECT_ORG_TEMP;
	public String TRA_OBJECT_TEMP;
	public String TRA_ORG;
	public String TRA_PARENT_WO;
	public String TRA_RELATED_WO;
	public String TRA_STORE;
	public String TRA_STOREORG;
	public String TRL_ACT;
	public Number TRL_AVAILQTY;
	public String TRL_BIN;
	public String TRL_BYASSET;
	public String TRL_CONCODE;
	public String TRL_EVENT;
	public String TRL_LINE;
	public String TRL_LOT;
	public String TRL_OBJECT;
	public String TRL_OBJECT_ORG;
	public String TRL_PART;
	public String TRL_PART_DESC;
	public String TRL_PART_ORG;
	/**
	 * Quantity of the line as a Number; TRL_AVAILQTY is the only other numeric field.
	 */
	public Number TRL_QTY;
	public String TRL_RETCON;
	public String TRL_STORE;
	public String TRL_TRANS;
	public String TRL_UOM;
	/** Whether the work order has multiple equipment; starts false so that unboxing it cannot throw. */
	public Boolean isMECWo = Boolean.FALSE;
	public String tra_splittrans;
	public String trl_splittrans;
}
