/*
 * Serializable descriptor of one form field, holding a type code, id, label and string settings
 * for required, read-only, hidden, default value and length, all set through plain setters. The
 * FIELD_ constants are the type codes; CustomFields sets FIELD_CHAR or FIELD_LOV1 or copies a raw
 * property type such as "NUM", writes "NO" into the flag fields and "80" into the length.
 */
package com.branerix.android.eam.common.UIcls;

import java.io.Serializable;

public class UIParams implements Serializable{
	/**
	 * A fixed serialVersionUID lets older serialized instances load as long as the field layout
	 * stays compatible; changing the value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -8581615932282704778L;
	
	public static final String FIELD_CHAR = "CHAR";
	public static final String FIELD_INT = "INT";
	public static final String FIELD_NUM = "NUM";
	public static final String FIELD_DATE = "DATE";
	public static final String FIELD_DATI = "DATI";
	public static final String FIELD_BOOL = "BOOL";
	public static final String FIELD_COMBO = "COMBO";
	public static final String FIELD_LOV1 = "LOV-1";
	public static final String FIELD_LOV2 = "LOV-2";
	public static final String FIELD_MEMO1 = "MEMO-1";
	public static final String FIELD_MEMO2 = "MEMO-2";
	public static final String FIELD_TEXTAREA = "TEXTAREA";
	public static final String FIELD_TIME = "TIME";
	public static final String FIELD_PICKER = "PICKER";

	public static final String FIELD_SEGMENT = "FIELD_SEGMENT" ;

	/**
	 * Every attribute, flags and length included, is a String, so callers compare text such as
	 * "NO" or "80" rather than booleans or numbers.
	 */
	private String type;
	private String rq;
	private String ro;
	private String def;
	private String hid;
	private String len;
	
	private String id;
	private String lbl;

	public UIParams() {
		super();
	}

	public String getDef() {
		return def;
	}

	public String getHid() {
		return hid;
	}

	public String getId() {
		return id;
	}

	public String getLbl() {
		return lbl;
	}

	public String getLen() {
		return len;
	}

	public String getRo() {
		return ro;
	}

	public String getRq() {
		return rq;
	}

	public String getType() {
		return type;
	}

	public void setDef(String def) {
		this.def = def;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLbl(String lbl) {
		this.lbl = lbl;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public void setRo(String ro) {
		this.ro = ro;
	}

	public void setRq(String rq) {
		this.rq = rq;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	
}
