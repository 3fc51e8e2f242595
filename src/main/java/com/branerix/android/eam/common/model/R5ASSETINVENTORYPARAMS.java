/*
 * Data holder for one inventory session, with no behaviour. Flags such as blind inventory and
 * update physical location are kept as text; only the session id is numeric and only the created
 * date is a Date.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Asset inventory session; fields mirror the AIP_ columns by name.
 */
public class R5ASSETINVENTORYPARAMS extends RecordData {

	public String AIP_BLIND_INVENTORY;
	public String AIP_CODE;
	public Date AIP_CREATED;
	public String AIP_DESC;
	public String AIP_MOVE_WO;
	public String AIP_OBJ_PARENT;
	public String AIP_OBJ_PARENT_ORG;
	public String AIP_OBJ_TYPE;
	public String AIP_PARENT_STORE;
	public String AIP_RSTATUS;
	public Number AIP_SESSIONID;
	public String AIP_STANDWORK;
	public String AIP_STATUS;
	public String AIP_UPDATE_PHYSICAL_LOCATION;
	public String AIP_USER;
}
