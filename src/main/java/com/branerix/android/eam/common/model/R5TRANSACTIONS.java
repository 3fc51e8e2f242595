/*
 * Holds one transaction record as public fields on RecordData: codes, types and statuses for the
 * record and its source, plus a description, a date and an organization.
 */
package com.branerix.android.eam.common.model;

public class R5TRANSACTIONS extends RecordData {
	
	public String TRA_RTYPE;
	public String TRA_FROMRTYPE;
	public String TRA_CODE;
	public String TRA_TYPE;
	public String TRA_STATUS;
	public String TRA_RSTATUS;
	public String TRA_FROMCODE;
	public String TRA_FROMCODE_ORG;
	public String TRA_FROMTYPE;
	public String TRA_FROMENTITY;
	public String TRA_FROMRENTITY;
	public String TRA_DESC;
	public java.util.Date TRA_DATE;
	public String TRA_ORG;
}
