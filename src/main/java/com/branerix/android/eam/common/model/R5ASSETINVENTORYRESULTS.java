/*
 * Data holder for one asset's inventory result, with no behaviour; sync state, unmapped values and
 * the server XML node come from RecordData. Besides the AIR_ columns it carries the asset's bin
 * and three coordinates under OBJ_ names, all as text, and an autonum value kept as a String.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Result of one asset in an asset inventory session.
 */
public class R5ASSETINVENTORYRESULTS extends RecordData {

	public String AIR_AFTERUPDATE;
	public String AIR_BIN;
	public String AIR_DISPOSITION;
	public Date AIR_INVENTORYVERIFICATIONDATE;
	public String AIR_ISMOBILESYNC;
	public String AIR_LOT;
	public String AIR_MRC;
	public String AIR_OBJ;
	public String AIR_OBJ_DESC;
	public String AIR_OBJ_ORG;
	public String AIR_OBJ_RSTATUS;
	public String AIR_OBJ_STATUS;
	public String AIR_OBJ_STATUSDESC;
	public String AIR_OBSERVED_BINLOCATION;
	public String AIR_OBSERVED_LOCATION;
	public String AIR_OBSERVED_LOCATION_ORG;
	public String AIR_PART;
	public String AIR_RECORDID;
	public String AIR_RESOLUTION;
	public String AIR_RTYPE;
	public String AIR_SELECT;
	public Number AIR_SESSIONID;
	public String AIR_STORE;
	public String AIR_SYSTEM_LOCATION;
	public String AIR_SYSTEM_LOCATION_ORG;
	public String AIR_TYPE;
	public Number AIR_UPDATECOUNT;
	public String OBJ_BIN;
	public String OBJ_XCOORDINATE;
	public String OBJ_YCOORDINATE;
	public String OBJ_ZCOORDINATE;
	public String autonum;
}
