/*
 * Data holder for one count line, with no behaviour. Only the physical quantity is numeric, while
 * the expected quantity is text, so comparing the two needs parsing first.
 */
package com.branerix.android.eam.common.model;

/**
 * Physical inventory line; fields mirror the STL_ columns by name.
 */
public class R5STOCKTAKELINES extends RecordData {

	public String STL_BIN;
	public String STL_EXPQTY;
	public String STL_LINE;
	public String STL_LOT;
	public String STL_MANUFACTPART;
	public String STL_MANUFACTURER;
	public String STL_PART;
	public String STL_PART_DESC;
	public String STL_PART_ORG;
	public Number STL_PHYQTY;
	public String STL_STORE;
	public String STL_TRANS;
	public String STL_TRANS_ORG;
	public String STL_UPDATECOUNT;
}
