/*
 * Data holder for one asset recorded in an inventory session, with no behaviour; sync state and
 * unmapped values come from RecordData. It repeats most AIR_ fields of R5ASSETINVENTORYRESULTS and
 * adds values such as the commission date and the AIR_ES fields; the session id is numeric and the
 * other codes are text.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Asset created or found during an asset inventory session.
 */
public class R5ASSETCNA extends RecordData {

	public String AIR_BIN;
	public Date AIR_COMMISSIONDATE;
	public String AIR_ESUSER;
	public String AIR_ESPASSWORD;
	public String AIR_ESTYPE;
	public String AIR_DISPOSITION;
	public Date AIR_INVENTORYVERIFICATIONDATE;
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
	public String AIR_PART_ORG;
	public String AIR_RECORDID;
	public String AIR_RESOLUTION;
	public String AIR_RTYPE;
	public Number AIR_SESSIONID;
	public String AIR_STORE;
	public String AIR_SYSTEM_LOCATION_ORG;
	public String AIR_TYPE;
	public String AIR_TYPE_DESC;
	public String autonum;
}
