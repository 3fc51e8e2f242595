/*
 * Data holder for one planned part line, with no behaviour. Only the planned and used quantities
 * are numeric; the allocated and reserved quantities are held as text, so arithmetic across them
 * needs parsing first.
 */
package com.branerix.android.eam.common.model;

/**
 * Planned part of a work order activity.
 */
public class R5MATLPARTS extends RecordData {

	public String MATLISTLINE;
	public String MLP_RECORDID;
	public String PAR_ACTIVITYID;
	public String PAR_ACTTRADE;
	public String PAR_ALLOCATEDQTY;
	public String PAR_CODE;
	public String PAR_CODE_DESC;
	public String PAR_DESCRIPTION;
	public String PAR_DIRECT;
	public String PAR_MANUFACTPART;
	public String PAR_MANUFACTURER;
	public String PAR_MANUPART;
	public String PAR_ORG;
	public String PAR_PARTCONDITION;
	public Number PAR_PLANNEDQTY;
	public String PAR_PREVENTREORDERS;
	public String PAR_RECORDID;
	public String PAR_RESERVEDQTY;
	public String PAR_SOURCE;
	public String PAR_STOCK;
	public String PAR_STORE_CODE;
	public String PAR_UOM;
	public Number PAR_USEDQTY;
	public String PAR_WORKORDERNUM;
}
