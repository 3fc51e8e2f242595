/*
 * Data holder for one screen configuration row, with no behaviour; the configuration is held as
 * text in CFS_CONFIG and CFS_XMLCONFIG, and systemFieldConfig is a further text field.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Screen configuration record; fields mirror the CFS_ columns by name.
 */
public class R5CONFIGSETTINGS extends RecordData {

	public String CFS_CODE;
	public String CFS_COMPTYPE;
	public String CFS_CONFIG;
	public String CFS_DESK;
	public String CFS_GROUP;
	public Date CFS_UPDATED;
	public String CFS_USER;
	public String CFS_USERTAG;
	public String CFS_XMLCONFIG;
	public String systemFieldConfig;
}
