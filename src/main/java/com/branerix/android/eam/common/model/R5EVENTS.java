/*
 * Data holder for one work order as the screens and sync use it; its only behaviour is
 * cleanUpEntityCustomFields, which passes the custom field list to CustomFields. Coordinates,
 * latitude, longitude, downtime and failure usage are numeric, and the reported, start, due,
 * target, completed and external dates are Dates; the rest is text. The two read-only flags start
 * as FALSE, so they can be unboxed from construction on, while isCloseWorkOrder and the custom
 * field list start null.
 */
package com.branerix.android.eam.common.model;

import com.branerix.android.eam.common.UIcls.CustomFields;

import java.util.ArrayList;
import java.util.Date;

/**
 * Work order record; fields mirror the EVT_ columns by name, plus display descriptions and
 * a few values of the work order's equipment (OBJ_) and screen state flags.
 */
public class R5EVENTS extends RecordData {

	public String EVT_ACTION;
	public String EVT_ACTION_DESC;
	public String EVT_ADDRESS;
	public String EVT_CAUSE;
	public String EVT_CAUSE_DESC;
	public String EVT_CLASS;
	public String EVT_CLASS_DESC;
	public String EVT_CLASS_ORG;
	public String EVT_CLOSECOMMENT;
	public String EVT_CODE;
	public Date EVT_COMPLETED;
	public String EVT_CONFIRMCHECKLIST;
	public String EVT_COSTCODE;
	public String EVT_COSTCODE_DESC;
	public String EVT_CREATEDBY;
	/**
	 * Starts null; it is the list that cleanUpEntityCustomFields hands on, so that call receives
	 * null until a list is assigned.
	 */
	public ArrayList<CustomField> EVT_CUSTOMFIELDS;
	public String EVT_DESC;
	public Number EVT_DOWNTIME;
	public Number EVT_DOWNTIMEHRS;
	public Date EVT_DUE;
	public String EVT_ESCERTNUM;
	public String EVT_ESCERTTYPE;
	public String EVT_ESPASSWORD;
	public String EVT_ESTYPE;
	public String EVT_ESUSER;
	public Date EVT_EXTERNALDATE;
	public String EVT_FAILURE;
	public Number EVT_FAILUREUSAGE;
	public String EVT_FAILURE_DESC;
	public String EVT_FLOW;
	public String EVT_FLOW_DESC;
	public String EVT_FROMGEOREF;
	public String EVT_FROMPOINT;
	/**
	 * Numeric copy of the from point beside the text EVT_FROMPOINT; the to point has the same
	 * pairing.
	 */
	public Number EVT_FROMPOINT_UPLOAD;
	public String EVT_FROMREFDESC;
	public String EVT_IMAGEURL;
	public String EVT_INSPECTIONDIRECTION;
	public String EVT_INSPECTIONDIRECTION_DESC;
	public String EVT_JOBTYPE;
	public String EVT_JOBTYPE_DESC;
	public Number EVT_LATITUDE;
	public String EVT_LOCATION;
	public String EVT_LOCATION_DESC;
	public String EVT_LOCATION_ORG;
	public Number EVT_LONGITUDE;
	public String EVT_METUOM;
	public String EVT_MP;
	public Number EVT_MP_SEQ;
	public String EVT_MRC;
	public String EVT_MRC_DESC;
	public String EVT_MULTIEQUIP;
	public String EVT_OBJCRITICALITY;
	public String EVT_OBJECT;
	public String EVT_OBJECT_DESC;
	public String EVT_OBJECT_ORG;
	public String EVT_OBJECT_TYPE_DESC;
	public String EVT_OBTYPE;
	public String EVT_ORG;
	public String EVT_ORG_DESC;
	public String EVT_ORIGIN;
	public String EVT_PARENT;
	public String EVT_PERSON;
	public String EVT_PERSON_DESC;
	public String EVT_PPM;
	public String EVT_PPMREV;
	public String EVT_PRIORITY;
	public String EVT_PRIORITY_DESC;
	public String EVT_PROJBUD;
	public String EVT_PROJECT;
	public String EVT_REPLACE_MEC;
	public Date EVT_REPORTED;
	public String EVT_REQM;
	public String EVT_REQM_DESC;
	public String EVT_RSTATUS;
	public String EVT_RTYPE;
	public String EVT_SAFETY;
	public String EVT_STANDARDWODURATION;
	public String EVT_STANDWORK;
	public String EVT_STANDWORK_DESC;
	public Date EVT_START;
	public String EVT_STATUS;
	public String EVT_STATUS_DESC;
	public Date EVT_TARGET;
	public String EVT_TOGEOREF;
	public String EVT_TOPOINT;
	public Number EVT_TOPOINT_UPLOAD;
	public String EVT_TOREFDESC;
	public String EVT_TYPE;
	public String EVT_UPDATESTATUS;
	public String EVT_WARRANTY;
	public Number EVT_XCOORDINATE;
	public Number EVT_YCOORDINATE;
	public String LINEARREFUOM;
	public String OBJ_CATEGORY;
	public String OBJ_CGMP;
	public String OBJ_CLASS;
	public String OBJ_CLASS_ORG;
	public String OBJ_OBTYPE;
	/** True when the record is saved from the close work order screen; null when never set. */
	public Boolean isCloseWorkOrder;
	/**
	 * Named after department security, which BaseSecurityService.getDeptSecurity reports as '+' or
	 * '-'; nothing in this class changes it after the FALSE default.
	 */
	public Boolean mIsDepartmentSecurityReadOnly = Boolean.FALSE;
	/**
	 * Companion of the department flag for job type authorisation; it also stays FALSE until a
	 * caller changes it.
	 */
	public Boolean mIsJobTypeAuthReadOnly = Boolean.FALSE;

	/**
	 * Cleans up the custom field list.
	 */
	public void cleanUpEntityCustomFields() {
		// Delegates directly: CustomFields decides what the clean-up does, and the list is passed
		// as it is, even when null.
		CustomFields.cleanUpEntityCustomFields(this.EVT_CUSTOMFIELDS);
	}
}
