/*
 * Data holder for one comment line, with no behaviour; ADD_LINE is held as text, so ordering lines
 * numerically needs parsing first.
 */
package com.branerix.android.eam.common.model;

import java.util.Date;

/**
 * Comment line of an entity; fields mirror the ADD_ columns by name.
 */
public class R5ADDETAILS extends RecordData {

	public String ADD_CODE;
	public Date ADD_CREATED;
	public String ADD_ENTITY;
	public String ADD_LANG;
	public String ADD_LINE;
	public String ADD_RENTITY;
	public String ADD_RTYPE;
	public String ADD_TEXT;
	public String ADD_TYPE;
	public String ADD_USER;
}
