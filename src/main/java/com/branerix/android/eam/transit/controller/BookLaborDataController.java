/*
 * Drives the booked-labor screen of one work order. It keeps a single R5BOOKEDLABOR record as the
 * editing state, loads the work order's activities and labor bookings through asynchronous Query
 * calls, and handles every reply in QueryOnComplete, which updates that state and tells listeners
 * what happened through a NotificationType. Call getActivities first: its reply filters the
 * activities, picks a default activity and chains into getBookLabor, whose cached grids
 * buildBookLaborList and calculateHoursSummary then reshape. Edits arrive through
 * updateFieldValue, which keeps hours, start time and end time consistent using second-based
 * helpers. Saving goes through validateFields and then addBookLabor or updateBookLabor, which
 * derive BOO_ON and BOO_OFF from the date, start time and hours.
 */
package com.branerix.android.eam.transit.controller;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.FilterJoinerType;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameterOperatorType;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.custom.EAMLocationServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class BookLaborDataController extends EAMBaseController implements
		QueryEventHandler {

	// Every booked-labor row of the work order, built once and reused; getBookLabor queries the
	// server only while this is null, so setting it to null forces a reload.
	private GridData booklaborForAllActivitiesGridData;

	// Static, so the value is shared by every instance of this controller; it becomes true for a
	// split child loaded in disconnected mode and whenever disableFieldsForMECChilds runs.
	public static Boolean recordViewDisabled = false;

	// Rows of the all-activities grid whose activity equals activitySelected, rebuilt on each
	// buildBookLaborList call; row positions passed to getBookLaborRecordFromGrid index into this
	// grid.
	public GridData booklaborForCurrentActivityGridData;

	// Control names of the screen, used as keys for the LOV, picker and update methods and for
	// setFieldReadonly and setFieldRequired.
	private static final String BOO_ACT = "BOO_ACT";
	private static final String BOO_PERSON = "BOO_PERSON";
	private static final String BOO_OCTYPE = "BOO_OCTYPE";
	private static final String BOO_HOURS = "BOO_HOURS";
	private static final String BOO_DATE = "BOO_DATE";
	private static final String BOO_TRADE = "BOO_TRADE";
	private static final String BOO_MRC = "BOO_MRC";
	private static final String BOO_CORRECTION = "BOO_CORRECTION";
	private static final String BOO_STARTTIME = "BOO_STARTTIME";
	private static final String BOO_ENDTIME = "BOO_ENDTIME";
	private static final String BOO_DIS_HOURS = "BOO_DIS_HOURS";
	// Column label for the ACD column, which is only added to the booked-labor list in
	// disconnected mode.
	private static final String STR_ACD = "ACD";
	private static final String BOO_EQUIP = "BOO_EQUIP";

	// Activity list grid; its act_matlist column is overwritten by calculateHoursSummary with each
	// activity's total booked hours as HH:MM text.
	public GridData actvityGridData;

	// Activities from the last WCJOBS_ACT_IPAD reply, keeping only rows whose act_defermaintenance
	// and act_hire values are not "+".
	private GridData activityOrigGridData;

	// Set from the GetLaborBookingDefault reply: each is false only when the reply holds a
	// non-blank value that Boolean.valueOf reads as false, and true otherwise.
	private Boolean mbDepartmentSecurityReadOnly = false;
	private Boolean mbJTAuthReadOnly = true;
	private Boolean mbIsCompleted = false;
	private Boolean mbIsWorkRequest = false;
	// Labels for the activity list columns, filled by buildActivityList only when it receives
	// data.
	public String[] activityListviewLabels;
	// Activity whose bookings fill booklaborForCurrentActivityGridData; when it is blank,
	// buildBookLaborList falls back to the record's BOO_ACT.
	public String activitySelected;

	// Set and cleared inside checkCompletedChildWO, so the completed-work message is sent once per
	// call.
	public Boolean displayMsg = false;

	// When isStartActivity is true, validateFields skips the base class required-field check. When
	// isFromActivity is true, a successful add only notifies listeners and leaves the list cache
	// and location record alone.
	public Boolean isStartActivity = false;
	public Boolean isFromActivity = false;

	// Decides how the correction control's read-only state is set in enableFields and
	// disableFieldsForMECChilds.
	public boolean isUpdate = false;
	// Grid built by getBOOACD and appended to by refreshaddBOOACD; it is null until getBOOACD
	// runs.
	private GridData addBOOACD;

	// The record being edited. The constructor always creates it and most methods use it without a
	// null check; a GetModel reply replaces it with the loaded record.
	public R5BOOKEDLABOR mRecordValue = null;

	// Booked-labor list labels: six in connected mode and nine in disconnected mode, matching the
	// columns built by buildBookLaborList.
	public String[] booklaborListviewLabels;

	// When bNextDayHrs is set, addNextDayHours and updateBookLabor replace BOO_HOURS with
	// nextDayHrs and start the booking at midnight. calculateNextDayHours fills nextDayHrs with
	// the hours past midnight.
	public Boolean bNextDayHrs = false;
	public double nextDayHrs;

	// Index of the selected booked-labor row; -1 means no row is selected.
	public int booklaborGridRowSelected = -1;
	// Set to true each time a record is sent with addModel. While it is true,
	// getBookLaborRecordFromGrid keeps the record's current date and display hours instead of the
	// grid row's values.
	public Boolean flag = false;
	public String workorderNumber;

	// Field initializers run before the constructor body, so mRecordValue is always null here and
	// a fresh record is created. The work order number is kept both in workorderNumber and in the
	// record's BOO_EVENT.
	public BookLaborDataController(String wonum) {
		super();
		mScreenID = Constants.CFS_CODE_BookLabor;
		mScreenConfig = new ScreenConfig(Utility.sharedContext);
		mFunctionType = FunctionType.BOOKLABOR;
		workorderNumber = wonum;
		if (mRecordValue == null) {
			mRecordValue = new R5BOOKEDLABOR();
		}
		mRecordValue.BOO_EVENT = wonum;
	}

	/**
	 * Calculate total hours of all booked labors against each activity.
	 * Prerequisite: 1)getActivities 2)getBookLabors
	 */
	public void calculateHoursSummary() {
		// Sums booked hours per activity into a map. Each hours cell must already be HH:MM text,
		// because getRealHours splits on ":"; buildBookLaborList converts decimal cells first.
		// Example: rows A "01:30", A "02:15" and B "00:45" give A = 3.75 and B = 0.75.
		HashMap<String, Double> activityHoursSummary = new HashMap<String, Double>();
		for (int i = 0; i < booklaborForAllActivitiesGridData.fieldValues.size(); i++) {
			String activity = booklaborForAllActivitiesGridData
					.getFieldAsString("booactivity", i);
			Double hours = getRealHours(booklaborForAllActivitiesGridData
					.getFieldAsString("hours", i));
			// A repeated activity key adds to the running total, so several bookings on one
			// activity accumulate.
			if (activityHoursSummary.containsKey(activity)) {
				Double totalHours = activityHoursSummary.get(activity);
				totalHours += hours;
				activityHoursSummary.put(activity, totalHours);
			} else {
				activityHoursSummary.put(activity, hours);
			}
		}
		// Writes each activity's total as display text, e.g. A's 3.75 becomes "03:45" in
		// act_matlist; requires actvityGridData to have been built.
		for (int i = 0; i < actvityGridData.fieldValues.size(); i++) {
			String activity = actvityGridData.getFieldAsString("act_act", i);
			Double totalHours = activityHoursSummary.get(activity);
			if (totalHours == null) {
				// Activities with no bookings show "00:00" rather than staying blank.
				totalHours = Double.valueOf("0.0");
			}
			actvityGridData.setFieldAsString("act_matlist", i,
					getDisplayHours(totalHours));
		}
	}

	// Builds the LOV definition for one control: grid name, query parameters taken from the
	// current record, column labels, key and ID fields, visibility mask, data spy and default
	// value. Field lists are semicolon-separated and matched by position. For an unknown control
	// name the result keeps only LOVData's defaults. In every case the result is also stored in
	// the session before it is returned.
	@Override
	@SuppressLint("SimpleDateFormat")
	public LOVData getLOVDataSource(String cntrName) {
		LOVData lovData = new LOVData();
		if (cntrName.equals(BOO_ACT)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Activity");

			lovData.lovGridName = "LVACTJ";
			lovData.lovUserFunction = "LVACTJ";

			// Limits the activity list to the record's work order; the trade column is read as
			// fieldValues[1] by updateFieldValue.
			lovData.queryParameters.addOptionalParameter("param.jobnum",
					mRecordValue.BOO_EVENT, "text");

			String lblActivity = GenericUtility.getString("Activity");
			String lblTrade = GenericUtility.getString("Trade");

			lovData.lovFields = lblActivity + ";" + lblTrade;
			lovData.lovKeyField = "activity;TRADE";
			lovData.lovFieldsID = "activity;TRADE;COMPLETED";
			lovData.lovFieldsVisible = "+;+;-";
			lovData.lovDataSpyID = "46";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.BOO_ACT };
		} else if (cntrName.equals(BOO_OCTYPE)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Type of Hours");

			lovData.lovGridName = "BCUCOD";
			lovData.lovUserFunction = "BCUCOD";
			lovData.lovGridType = "LIST";

			// Filters type-of-hours codes to UCO_RENTITY equal to "OCTP" and UCO_RCODE not equal
			// to "X", joined with AND.
			lovData.queryParameters.addOptionalParameter(
					"parameter.lastupdated", "01/01/1900", "DATE");
			lovData.queryParameters.addFilter("UCO_RENTITY", "OCTP");
			lovData.queryParameters.addFilter("UCO_RCODE", "X",
					QueryParameterOperatorType.QueryParameterOperatorNotEqual,
					FilterJoinerType.FilterJoinerAnd, false, false, 1);
			String lblCode = GenericUtility.getString("Type of Hours");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblCode + ";" + lblDescription;
			lovData.lovKeyField = "UCO_CODE;UCO_DESC";
			lovData.lovFieldsID = "UCO_CODE;UCO_DESC";
			lovData.lovFieldsVisible = "+;+;";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.BOO_OCTYPE };
		} else if (cntrName.equals(BOO_PERSON)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Employee");

			lovData.lovGridName = "LVEMP";
			lovData.lovUserFunction = "LVEMP";
			// The employee list depends on activity, work order, planning flag, type of hours and
			// booking date, so those should be set before this list opens; a missing date is sent
			// as an empty string.
			lovData.queryParameters.addOptionalParameter("param.act",
					mRecordValue.BOO_ACT, "text");
			lovData.queryParameters.addOptionalParameter("param.event",
					mRecordValue.BOO_EVENT, "text");
			lovData.queryParameters.addOptionalParameter("param.booplan",
					mRecordValue.BOO_ISBOOPLAN, "text");
			lovData.queryParameters.addOptionalParameter("param.octype",
					mRecordValue.BOO_OCTYPE, "text");
			lovData.queryParameters.addOptionalParameter("param.date",
					getBooDateAsString(), "DATE");
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			String lblEmployee = GenericUtility.getString("Employee");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblEmployee + ";" + lblDescription;
			lovData.lovKeyField = "PERSONCODE;description";
			// updateFieldValue reads fieldValues[0..3] as person, description, department and
			// trade, the same order as these IDs.
			lovData.lovFieldsID = "PERSONCODE;description;department;emptrade";
			lovData.lovFieldsVisible = "+;+;";
			lovData.lovDataSpyID = "151";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.BOO_PERSON };
		} else if (cntrName.equals(BOO_MRC)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Department");

			lovData.lovGridName = "LVMRCSANDRATE";
			lovData.lovUserFunction = "LVMRCSANDRATE";
			// The department list is narrowed by the chosen employee, trade, type of hours and
			// date.
			lovData.queryParameters.addOptionalParameter("param.employee",
					mRecordValue.BOO_PERSON, "text");
			lovData.queryParameters.addOptionalParameter("param.event",
					mRecordValue.BOO_EVENT, "text");
			lovData.queryParameters.addOptionalParameter("param.trade",
					mRecordValue.BOO_TRADE, "text");
			lovData.queryParameters.addOptionalParameter("param.octype",
					mRecordValue.BOO_OCTYPE, "text");
			lovData.queryParameters.addOptionalParameter("param.date",
					getBooDateAsString(), "DATE");
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			String lbldepartment = GenericUtility.getString("Department");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lbldepartment + ";" + lblDescription;
			lovData.lovKeyField = "DEPARTMENT;des_text";
			lovData.lovFieldsID = "department;des_text";
			lovData.lovFieldsVisible = "+;+;";
			lovData.lovDataSpyID = "149";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.BOO_MRC };
		} else if (cntrName.equals(BOO_TRADE)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Trade");

			lovData.lovGridName = "LVTRADEANDRATE";
			lovData.lovUserFunction = "LVTRADEANDRATE";
			// The trade list is narrowed by the chosen employee and department, mirroring the
			// department list's dependency on trade.
			lovData.queryParameters.addOptionalParameter("param.employee",
					mRecordValue.BOO_PERSON, "text");
			lovData.queryParameters.addOptionalParameter("param.event",
					mRecordValue.BOO_EVENT, "text");
			lovData.queryParameters.addOptionalParameter("param.dept",
					mRecordValue.BOO_MRC, "text");
			lovData.queryParameters.addOptionalParameter("param.octype",
					mRecordValue.BOO_OCTYPE, "text");
			lovData.queryParameters.addOptionalParameter("param.date",
					getBooDateAsString(), "DATE");
			lovData.queryParameters.addOptionalParameter("control.org",
					GenericUtility.getSessionUser().getLoginOrg(), "text");
			String lblTrade = GenericUtility.getString("Trade");
			String lblDescription = GenericUtility.getString("Description");
			lovData.lovFields = lblTrade + ";" + lblDescription;
			lovData.lovKeyField = "emptrade;tradedesc";
			lovData.lovFieldsID = "emptrade;tradedesc";
			lovData.lovFieldsVisible = "+;+;";
			lovData.lovDataSpyID = "150";
			lovData.lovDefaultValuesList = new String[] { mRecordValue.BOO_TRADE };
		} else if (cntrName.equals(BOO_EQUIP)) {
			lovData.lovName = cntrName;
			lovData.lovTitle = GenericUtility.getString("Equipment");

			lovData.lovGridName = "LVMULTIEQUIP";
			// The user function differs from the grid name here. The localized "All Equipment" and
			// "WO Header Equipment" texts are sent as parameters, and no default value is set for
			// this list.
			lovData.lovUserFunction = "WSJOBS";
			lovData.queryParameters.addOptionalParameter("param.allequipment",
					GenericUtility.getString("All Equipment"), "text");
			lovData.queryParameters.addOptionalParameter(
					"param.woheaderequipment",
					GenericUtility.getString("WO Header Equipment"), "text");
			lovData.queryParameters.addOptionalParameter("param.tab", "BOO",
					"text");
			lovData.queryParameters
					.addOptionalParameter("param.workordercode",
							workorderNumber, "text");
			lovData.queryParameters.addOptionalParameter("param.comdays",
					GenericUtility.getInstallParameterValue("COMDAYS"), "text");
			lovData.queryParameters.addOptionalParameter("param.trantype", "",
					"text");
			lovData.queryParameters.addOptionalParameter("param.issue_days", "",
					"text");
			lovData.queryParameters
					.addOptionalParameter("param.return_days", "", "text");
			String lblEquipment = GenericUtility.getString("Equipment");
			String lblDescription = GenericUtility.getString("Eescription");
			lovData.lovFields = lblEquipment + ";" + lblDescription;
			lovData.lovKeyField = "equipmentcode;equipmentdescription;equipmentorganization;relatedworkorder";
			// updateFieldValue reads the related work order from position 2 of these ID fields.
			lovData.lovFieldsID = "equipmentcode;equipmentdescription;relatedworkorder";
			lovData.lovFieldsVisible = "+;+;-;-";
			lovData.lovDataSpyID = "1676";
		}
		Utility.getSession().setLovData(lovData);
		return lovData;
	}

	// Formats the booking date with the MM-dd-yyyy pattern for LOV parameters, or returns an empty
	// string when no date is set.
	private String getBooDateAsString() {
		String dateString = "";
		if (mRecordValue.BOO_DATE != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
			dateString = sdf.format(mRecordValue.BOO_DATE);
		}
		return dateString;
	}

	// Applies a value chosen in a control to the record, then refreshes the view once at the end.
	// fieldValues holds LOV columns in lovFieldsID order, or [hours, minutes] from the time
	// picker. A blank first value generally clears the field to null.
	@Override
	public void updateFieldValue(String fieldName, String[] fieldValues) {
		if (fieldName.equals(BOO_ACT)) {
			mRecordValue.BOO_ACT = fieldValues[0];
			if (!GenericUtility.isStringBlank(mRecordValue.BOO_ACT)) {
				// A real activity also takes its trade from the LOV row and starts the
				// asynchronous defaults request, whose reply can overwrite activity, trade,
				// department, type of hours and planning flag.
				mRecordValue.BOO_TRADE = fieldValues[1];
				getLaborBookingDefault();
			} else {
				mRecordValue.BOO_ACT = null;
				mRecordValue.BOO_TRADE = null;
			}
		} else if (fieldName.equals(BOO_OCTYPE)) {
			mRecordValue.BOO_OCTYPE = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.BOO_OCTYPE)) {
				mRecordValue.BOO_OCTYPE = null;
			}
		} else if (fieldName.equals(BOO_PERSON)) {
			// Choosing a person copies description, department and trade from LOV columns 1 to 3;
			// clearing the person keeps the department and trade already set.
			mRecordValue.BOO_PERSON = fieldValues[0];
			if (!GenericUtility.isStringBlank(mRecordValue.BOO_PERSON)) {
				mRecordValue.BOO_PERSON_DESC = fieldValues[1];
				mRecordValue.BOO_MRC = fieldValues[2];
				mRecordValue.BOO_TRADE = fieldValues[3];
			} else {
				mRecordValue.BOO_PERSON = null;
				mRecordValue.BOO_PERSON_DESC = null;
			}
		} else if (fieldName.equals(BOO_DATE)) {
			if (!GenericUtility.isStringBlank(fieldValues[0])) {
				mRecordValue.BOO_DATE = GenericUtility.getStr_Dt(fieldValues[0]);
			} else {
				mRecordValue.BOO_DATE = null;
			}
		} else if (fieldName.equals(BOO_HOURS)) {
			// A blank hours entry sets the numeric value to 0.0 rather than null, so
			// validateFields reports the "cannot be zero" message instead of a missing value.
			if (GenericUtility.isStringBlank(fieldValues[0])) {
				mRecordValue.BOO_DIS_HOURS = null;
				mRecordValue.BOO_HOURS = 0.0f;
			} else {
				// The display text keeps the picker strings as "HH:MM", and the numeric value is
				// computed from them: "07" and "45" give 7 + 45/60 = 7.75.
				mRecordValue.BOO_DIS_HOURS = fieldValues[0] + ":"
						+ fieldValues[1];
				double minutes;
				int hours;
				if (fieldValues[1].equals("00")) {
					minutes = 0.00;
				} else {
					minutes = Integer.parseInt(fieldValues[1]) / 60.0;
				}
				if (fieldValues[0].equals("00")) {
					hours = 0;
				} else {
					hours = Integer.parseInt(fieldValues[0]);
				}
				// In correction mode ("+" or "true") the picker's hours carry a "-" prefix;
				// Math.abs drops it and the product re-applies the sign, so "-07","45" gives
				// -7.75.
				if (mRecordValue.BOO_CORRECTION != null
						&& (mRecordValue.BOO_CORRECTION.equals("+") || mRecordValue.BOO_CORRECTION
								.equals("true"))) {
					mRecordValue.BOO_HOURS = -1
							* (Math.abs(hours) + Math.abs(minutes));
				} else {
					mRecordValue.BOO_HOURS = hours + minutes;
				}
				// Recomputes the start or end time from the new duration.
				updateHours();
			}
		} else if (fieldName.equals(BOO_STARTTIME)) {
			if (GenericUtility.isStringBlank(fieldValues[0])) {
				mRecordValue.BOO_STARTTIME = null;
			} else {
				// The start time is kept as "HH:MM" text; updateStartTime then derives the end
				// time or the hours from it.
				mRecordValue.BOO_STARTTIME = fieldValues[0] + ":"
						+ fieldValues[1];
				updateStartTime();
			}
		} else if (fieldName.equals(BOO_ENDTIME)) {
			if (GenericUtility.isStringBlank(fieldValues[0])) {
				mRecordValue.BOO_ENDTIME = null;
			} else {
				mRecordValue.BOO_ENDTIME = fieldValues[0] + ":" + fieldValues[1];
				updateEndTime();
			}
		} else if (fieldName.equals(BOO_MRC)) {
			mRecordValue.BOO_MRC = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.BOO_MRC)) {
				mRecordValue.BOO_MRC = null;
			}
		} else if (fieldName.equals(BOO_TRADE)) {
			mRecordValue.BOO_TRADE = fieldValues[0];
			if (GenericUtility.isStringBlank(mRecordValue.BOO_TRADE)) {
				mRecordValue.BOO_TRADE = null;
			}
		} else if (fieldName.equals(BOO_CORRECTION)) {
			// A change of correction discards entered hours because their sign depends on the
			// correction state; correction mode also clears and locks the start and end times.
			mRecordValue.BOO_CORRECTION = fieldValues[0];
			mRecordValue.BOO_HOURS = null;
			mRecordValue.BOO_DIS_HOURS = null;
			if (mRecordValue.BOO_CORRECTION.equals("+")
					|| mRecordValue.BOO_CORRECTION.equals("true")) {
				mRecordValue.BOO_STARTTIME = null;
				mRecordValue.BOO_ENDTIME = null;
				setFieldReadonly(BOO_STARTTIME, true);
				setFieldReadonly(BOO_ENDTIME, true);
			} else {
				setFieldReadonly(BOO_STARTTIME, false);
				setFieldReadonly(BOO_ENDTIME, false);
			}
		} else if (fieldName.equals(BOO_EQUIP)) {
			// A multi-column LOV row supplies the related work order at index 2 and needs at least
			// three columns. A single value, such as the "All Equipment" default set in
			// QueryOnComplete, marks BOO_ALL_EQUIP "false" and clears the related work order.
			mRecordValue.BOO_EQUIP = fieldValues[0];
			if (fieldValues.length > 1) {
				mRecordValue.BOO_RELATED_WO = fieldValues[2];
				mRecordValue.BOO_ALL_EQUIP = null;
				mRecordValue.BOO_SPLITHOURS = "N";
			} else {
				mRecordValue.BOO_ALL_EQUIP = "false";
				mRecordValue.BOO_RELATED_WO = null;
			}
			if (GenericUtility.isStringBlank(mRecordValue.BOO_EQUIP)) {
				mRecordValue.BOO_EQUIP = null;
				mRecordValue.BOO_RELATED_WO = null;
			}
		}
		refreshRecordView();
	}

	// Checks fields in a fixed order and stops at the first failure, showing an error on that
	// control only and returning false. Department and trade are checked only for null because
	// updateFieldValue nulls them when blank. The zero-hours check comes after the null check, and
	// equipment is required only when isMECWo is true.
	@Override
	public Boolean validateFields() {
		if (GenericUtility.isStringBlank(mRecordValue.BOO_ACT)) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_ACT, Msg);
			return false;
		} else if (GenericUtility.isStringBlank(mRecordValue.BOO_OCTYPE)) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_OCTYPE, Msg);
			return false;
		} else if (GenericUtility.isStringBlank(mRecordValue.BOO_PERSON)) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_PERSON, Msg);
			return false;
		} else if (mRecordValue.BOO_DATE == null) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_DATE, Msg);
			return false;
		} else if (mRecordValue.BOO_HOURS == null) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_HOURS, Msg);
			return false;
		} else if (mRecordValue.BOO_MRC == null) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_MRC, Msg);
			return false;
		} else if (mRecordValue.BOO_TRADE == null) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_TRADE, Msg);
			return false;
		} else if (mRecordValue.BOO_HOURS.doubleValue() == 0.0) {
			String Msg = GenericUtility
					.getString("Hours Worked cannot be zero; enter another value.");
			showFieldError(BOO_HOURS, Msg);
			return false;
		} else if (GenericUtility.isStringBlank(mRecordValue.BOO_EQUIP)
				&& mRecordValue.isMECWo != null && mRecordValue.isMECWo) {
			String Msg = GenericUtility.getString("Please enter data.");
			showFieldError(BOO_EQUIP, Msg);
			return false;
		}
		// Start-activity mode skips the base class check of the other required fields.
		if (isStartActivity) {
			return true;
		} else {
			return super.validateInputForRequiredFields();
		}
	}

	// Builds a two-column hours/minutes grid of 60 rows for the three time controls; any other
	// control name gets an empty grid. The current value split on ":" becomes SelectedValue so the
	// picker can preselect it, e.g. "07:45" gives ["07","45"]; SelectedValue is null when no value
	// is set.
	@Override
	public HashMap<String, Object> getPickerData(String cntrName) {
		HashMap<String, Object> ret_val = new HashMap<String, Object>();
		GridData grdData = new GridData();
		String[] sel_Val;
		if (cntrName.equals(BOO_STARTTIME) || cntrName.equals(BOO_ENDTIME)
				|| cntrName.equals(BOO_HOURS)) {
			grdData.fieldName = new String[] {
					GenericUtility.getString("Hours"),
					GenericUtility.getString("Minutes") };
			grdData.fieldValues = new ArrayList<String[]>();
			Boolean vIsCorrection;
			vIsCorrection = (mRecordValue.BOO_CORRECTION != null)
					&& (mRecordValue.BOO_CORRECTION.equals("+") || mRecordValue.BOO_CORRECTION
							.equals("true"));
			// Row i holds the hours text "00" to "23" (prefixed "-" in correction mode), or null
			// from row 24 on, next to the minutes text "00" to "59". Row 5 gives {"05","05"}, or
			// {"-05","05"} in correction mode; row 30 gives {null,"30"}.
			String vNumberPrefix = (vIsCorrection == true) ? "-" : "";
			for (int i = 0; i < 60; i++) {
				String vAppendZero = "";
				if (i < 10) {
					vAppendZero = "0";
				}
				String s = (i < 24) ? (vNumberPrefix + vAppendZero + String
						.valueOf(i)) : (null);
				String vStrMinutes = vAppendZero + String.valueOf(i);
				String[] vStringValue = { s, vStrMinutes };
				grdData.fieldValues.add(vStringValue);
			}
		}
		ret_val.put("GridData", grdData);
		if (cntrName.equals(BOO_STARTTIME)
				&& !GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)) {
			sel_Val = mRecordValue.BOO_STARTTIME.split(":");
			ret_val.put("SelectedValue", sel_Val);
		} else if (cntrName.equals(BOO_ENDTIME)
				&& !GenericUtility.isStringBlank(mRecordValue.BOO_ENDTIME)) {
			sel_Val = mRecordValue.BOO_ENDTIME.split(":");
			ret_val.put("SelectedValue", sel_Val);
		} else if (cntrName.equals(BOO_HOURS)
				&& !GenericUtility.isStringBlank(mRecordValue.BOO_DIS_HOURS)) {
			sel_Val = mRecordValue.BOO_DIS_HOURS.split(":");
			ret_val.put("SelectedValue", sel_Val);
		} else {
			ret_val.put("SelectedValue", null);
		}
		return ret_val;
	}

	// Single callback for every Query this controller starts. A successful reply is dispatched
	// first by request type and then, separately, by entity name; a failed reply is forwarded as
	// Failure with its fault.
	@Override
	public void QueryOnComplete(QueryResponse response) {
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
				if (response.entityName.equals("R5BOOKEDLABOR")) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> data = (HashMap<String, Object>) response.data
							.get(0);
					// Stores the server-assigned BOO_ACD key from the first map of the reply.
					mRecordValue.BOO_ACD = (String) data.get("BOO_ACD");
					if (isFromActivity) {
						notify(data, NotificationType.AddBookedLabor);
					} else {
						// Clearing the cache makes getBookLabor query again, so the list includes
						// the new booking; a location record is then added for the work order
						// before listeners are notified.
						booklaborForAllActivitiesGridData = null;
						getBookLabor();// Refresh list.
						R5EVENTS record = new R5EVENTS();
						record.EVT_CODE = mRecordValue.BOO_EVENT;
						EAMLocationServices.sharedInstance(null)
								.addLocationRecordForEvent(record);

						if (response.requestType == QueryRequestType.QueryRequestTypeAdd) {
							notify(data, NotificationType.AddBookedLabor);
						}
					}
				}
			} else if (response.requestType == QueryRequestType.QueryRequestTypeSync) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) response.data
						.get(0);
				// Sync replies also carry the record's BOO_ACD key, which is kept before
				// SaveBookLaborSuccessful is sent.
				mRecordValue.BOO_ACD = (String) data.get("BOO_ACD");
				notify(data, NotificationType.SaveBookLaborSuccessful);
			} else if (response.requestType == QueryRequestType.QueryRequestTypeDelete) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data
						.get(0);
				notify(userInfo, NotificationType.DeleteBookLaborSuccessful);
				refreshRecordView();
			}
			// This second dispatch runs after the request-type block, so a reply is handled by
			// entity name as well.
			if (response.entityName.equals("WCJOBS_ACT_IPAD")) {
				// Copies the reply grid's metadata but only the rows that pass the filter below.
				activityOrigGridData = new GridData();
				activityOrigGridData.contentValues = response.gridData.contentValues;
				activityOrigGridData.currentPosition = response.gridData.currentPosition;
				activityOrigGridData.fieldName = response.gridData.fieldName;
				activityOrigGridData.moreData = response.gridData.moreData;
				activityOrigGridData.session = response.gridData.session;
				for (int i = 0; i < response.gridData.fieldValues.size(); i++) {
					String act_hire = response.gridData.getFieldAsString(
							"act_hire", i);
					if (!GenericUtility
							.equal(response.gridData.getFieldAsString(
									"act_defermaintenance", i), "+")
							&& !GenericUtility.equal(act_hire, "+")) {
						// Skip deferred-maintenance and hired-labor activities
						activityOrigGridData.fieldValues
								.add(response.gridData.fieldValues.get(i));
					}
				}
				// When at least one activity survives the filter, the record's activity defaults
				// to act_act of the reply grid's row 0; getBookLabor then loads the bookings,
				// chaining the two loads.
				if (activityOrigGridData.fieldValues.size() > 0) {
					mRecordValue.BOO_ACT = response.gridData
							.getFieldAsString("act_act", 0);
				}
				getBookLabor();
			} else if (response.entityName.equals("WCJOBS_BOO_IPAD")) {

				// The raw booked-labor grid is passed to listeners under the key "GridData".
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("GridData", response.gridData);
				notify(userInfo, NotificationType.GetBookLabors);

			} else if (response.entityName.equals("R5BOOKEDLABOR")
					&& response.requestType == QueryRequestType.QueryRequestTypeGetModel) {
				// A GetModel reply replaces the whole record. In disconnected mode a split child
				// disables the record view and equipment is locked; a missing additionalFields map
				// or isSplitChild key raises NullPointerException, which is treated as not split.
				R5BOOKEDLABOR record = (R5BOOKEDLABOR) response.data.get(0);
				mRecordValue = record;
				if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
					try {
						recordViewDisabled = mRecordValue.additionalFields
								.get("isSplitChild").equals(true);
					} catch (NullPointerException e) {
						recordViewDisabled = false;
					}
					setFieldReadonly(BOO_EQUIP, true);
				}
				notify(null, NotificationType.GetBookLaborSuccessful);
			} else if (response.entityName.equals("GetLaborBookingDefault")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) response.data
						.get(0);
				// Copies the server defaults for activity, trade, department, type of hours and
				// planning flag into the record.
				mRecordValue.BOO_ACT = (String) data
						.get("ACTIVITY_ACTIVITYID_ACTIVITYCODE");
				mRecordValue.BOO_TRADE = (String) data
						.get("ACTIVITY_TRADEID_TRADECODE");
				mRecordValue.BOO_MRC = (String) data
						.get("ACTIVITY_DEPARTMENTID_DEPARTMENTCODE");
				mRecordValue.BOO_OCTYPE = (String) data
						.get("OCCUPATIONTYPE_OCCUPATIONTYPECODE");
				mRecordValue.BOO_ISBOOPLAN = (String) data
						.get("IS_BOOPLAN_ON");

				// With planning off, department and trade are taken from the local personnel table
				// for the current person.
				if (mRecordValue.BOO_ISBOOPLAN.equals("false")) {
					setEmployeeDeptTrade(mRecordValue);
				}
				// These four checks share one rule: "false" gives false, while a blank or missing
				// value and any value Boolean.valueOf reads as true (such as "TRUE") give true.
				if (!GenericUtility.isStringBlank((String) data
						.get("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY"))
						&& !Boolean.valueOf((String) data
								.get("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY"))) {
					mbDepartmentSecurityReadOnly = false;
				} else {
					mbDepartmentSecurityReadOnly = true;
				}

				if (!GenericUtility.isStringBlank((String) data
						.get("WORKORDER_WORKORDEREXT_JTAUTH_CAN_UPDATE"))
						&& !Boolean.valueOf((String) data
								.get("WORKORDER_WORKORDEREXT_JTAUTH_CAN_UPDATE"))) {
					mbJTAuthReadOnly = false;
				} else {
					mbJTAuthReadOnly = true;
				}

				if (!GenericUtility.isStringBlank((String) data
						.get("WORKORDER_WORKORDEREXT_IS_WORKREQUEST"))
						&& !Boolean.valueOf((String) data
								.get("WORKORDER_WORKORDEREXT_IS_WORKREQUEST"))) {
					mbIsWorkRequest = false;
				} else {
					mbIsWorkRequest = true;
				}

				if (!GenericUtility.isStringBlank((String) data
						.get("WORKORDER_WORKORDEREXT_IS_COMPLETED"))
						&& !Boolean.valueOf((String) data
								.get("WORKORDER_WORKORDEREXT_IS_COMPLETED"))) {
					mbIsCompleted = false;
				} else {
					mbIsCompleted = true;
				}

				// Any value other than a case-insensitive "true", including a missing one, means
				// the work order is not a multi-equipment parent. In that case equipment is
				// locked, split hours become "N" and both closed-child flags are cleared.
				if (!Boolean.valueOf((String) data
						.get("WORKORDER_WORKORDEREXT_IS_MULTI_EQUIP_PARENT"))) {
					// Not a MEC work order so disable equipment field
					setFieldReadonly(BOO_EQUIP, true);
					mRecordValue.isMECWo = false;
					mRecordValue.BOO_SPLITHOURS = "N";
					mRecordValue.hasChildWoClosed = false;
					mRecordValue.hasAllChildClosed = false;
				} else {
					// For a multi-equipment parent, equipment becomes required and editable, split
					// hours become "A" and equipment defaults through updateFieldValue, which also
					// refreshes the view.
					setFieldRequired(BOO_EQUIP, true);
					// MEC work order so enable equipment field
					mRecordValue.isMECWo = true;
					setFieldReadonly(BOO_EQUIP, false);
					mRecordValue.BOO_SPLITHOURS = "A";
					// need to set All Equipment as default
					String[] values = { GenericUtility.getString("All Equipment") };
					updateFieldValue(BOO_EQUIP, values);
					// Check the HAS_MULTI_CHILD_CLOSED flag
					if (Boolean.valueOf((String) data
							.get("WORKORDER_WORKORDEREXT_HAS_MULTI_CHILD_CLOSED"))) {
						mRecordValue.hasChildWoClosed = true;
					} else {
						mRecordValue.hasChildWoClosed = false;
					}

					// Check the ALL_MULTI_CHILD_CLOSED flag
					if (Boolean.valueOf((String) data
							.get("WORKORDER_WORKORDEREXT_ALL_MULTI_CHILD_CLOSED"))) {
						mRecordValue.hasAllChildClosed = true;
					} else {
						mRecordValue.hasAllChildClosed = false;
					}
				}
				// Base class defaults are applied after all reply values, then listeners are
				// notified and the view is refreshed.
				assignDefaultValues();
				notify(null, NotificationType.GetLaborBookingDefault);
				refreshRecordView();
			}
		} else {
			HashMap<String, Object> fault = new HashMap<String, Object>();
			fault.put("fault", response.fault);
			notify(fault, NotificationType.Failure);
		}
	}

	private void setEmployeeDeptTrade(R5BOOKEDLABOR record) {
		// Reads the person's department and trade from the local r5personnel table. Only the first
		// matching row is used; with no match the record keeps its current values.
		DBManager query = new DBManager();
		// Quotes are doubled so the person code stays a literal
		String personCode = record.BOO_PERSON == null ? null
				: record.BOO_PERSON.replace("'", "''");
		GridData gridData = query
				.getData(String
						.format("select * from r5personnel where per_code = '%s'",
								personCode));
		if (gridData.fieldValues.size() > 0) {
			record.BOO_MRC = gridData.getFieldAsString("PER_MRC", 0);
			record.BOO_TRADE = gridData.getFieldAsString("PER_TRADE", 0);
		}
	}

	public void buildActivityList(GridData grdData) {
		// The grid is reset to empty before the input check, so a null or empty input leaves an
		// empty list instead of stale rows, and the labels are then left unchanged.
		this.actvityGridData = null;
		this.actvityGridData = new GridData();
		if ((grdData == null) || (grdData.fieldValues == null)
				|| (grdData.fieldValues.size() <= 0))
			return;

		String lblActivity = GenericUtility.getString("Activity");
		String lblTrade = GenericUtility.getString("Trade");
		String lblStartDate = GenericUtility.getString("Start Date");
		String lblTotalHours = GenericUtility.getString("Hours");
		String lblHiredLabor = "hired";
		activityListviewLabels = new String[] { lblActivity, lblTrade,
				lblStartDate, lblTotalHours, lblHiredLabor };
		String[] fieldName = { "act_act", "act_trade", "act_start",
				"act_matlist", "act_hire" };
		this.actvityGridData.fieldName = new String[fieldName.length];
		// Projects the five named columns out of the given grid; the act_matlist column is later
		// reused for total hours.
		this.actvityGridData = grdData.reBuildGridForChildListView(fieldName);
	}

	public void buildBookLaborList(GridData grdData) {
		// The all-activities grid is built only on the first call, so grdData may be null only
		// once the cache exists, as when getBookLabor passes null.
		if (booklaborForAllActivitiesGridData == null) {
			booklaborForAllActivitiesGridData = new GridData();
			String lblAct = GenericUtility.getString("Activity");
			String lblDepartment = GenericUtility.getString("Department");
			String lblDate = GenericUtility.getString("Date");
			String lblPerson = GenericUtility.getString("Person");
			String lblHours = GenericUtility.getString("Hours");
			String lblEquipment = GenericUtility.getString("Equipment");
			// Disconnected mode adds the booid, booevent and bootrade columns, which
			// getBookLaborRecordFromGrid reads in that mode.
			if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
				String lblACD = STR_ACD;
				String lblEvent = GenericUtility.getString("Work Order");
				String lblTrade = GenericUtility.getString("Trade");
				booklaborListviewLabels = new String[] { lblAct, lblDepartment,
						lblDate, lblPerson, lblHours, lblEquipment, lblACD,
						lblEvent, lblTrade };
				String[] fieldName = { "booactivity", "department", "boodate",
						"employee", "hours", "equipmentcode", "booid",
						"booevent", "bootrade" };
				booklaborForAllActivitiesGridData.fieldName = new String[fieldName.length];
				booklaborForAllActivitiesGridData = grdData
						.reBuildGridForChildListView(fieldName);
			} else {
				booklaborListviewLabels = new String[] { lblAct, lblDepartment,
						lblDate, lblPerson, lblHours, lblEquipment };
				String[] fieldName = { "booactivity", "department", "boodate",
						"employee", "hours", "equipmentcode" };
				booklaborForAllActivitiesGridData.fieldName = new String[fieldName.length];
				booklaborForAllActivitiesGridData = grdData
						.reBuildGridForChildListView(fieldName);
			}
		}
		// The current-activity grid is rebuilt on each call and shares its fieldName array with
		// the cache.
		booklaborForCurrentActivityGridData = null;
		booklaborForCurrentActivityGridData = new GridData();
		booklaborForCurrentActivityGridData.fieldName = booklaborForAllActivitiesGridData.fieldName;

		for (int i = 0; i < booklaborForAllActivitiesGridData.fieldValues
				.size(); i++) {
			String act = booklaborForAllActivitiesGridData.getFieldAsString(
					"booactivity", i);
			String hours = booklaborForAllActivitiesGridData.getFieldAsString(
					"hours", i);
			// Hours without ":" are taken as decimal hours and rewritten in place, e.g. "7.5"
			// becomes "07:30". Converted rows are skipped on later calls, and
			// calculateHoursSummary can parse every row.
			if (hours.indexOf(":") < 0) {
				booklaborForAllActivitiesGridData.setFieldAsString("hours", i,
						getDisplayHours(Double.valueOf(hours)));
			}
			// The selection defaults to the record's activity; if both are null, the null check
			// below lets every row through.
			if (GenericUtility.isStringBlank(activitySelected)) {
				activitySelected = mRecordValue.BOO_ACT;
			}

			if (act.equals(activitySelected) || activitySelected == null) {
				booklaborForCurrentActivityGridData
						.addRowToGrid(booklaborForAllActivitiesGridData.fieldValues
								.get(i));
			}
		}
	}

	/**
	 * Convert decimal hours like 7.5 to "HH:MM" display text.
	 * 
	 * @param hours
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String getDisplayHours(Double hours) {
		// Converts decimal hours to "HH:MM", rounded to whole minutes. 7.5 gives "07:30", 7.25
		// gives "07:15", 7.3 gives "07:18" and -1.5 gives "-01:30".
		long totalMinutes = Math.round(Math.abs(hours) * 60.0);
		int hoursPart = (int) (totalMinutes / 60);
		int minutesPart = (int) (totalMinutes % 60);
		if (hours < 0) {
			return String.format("-%02d:%02d", Math.abs(hoursPart),
					Math.abs(minutesPart));
		} else {
			return String.format("%02d:%02d", Math.abs(hoursPart),
					Math.abs(minutesPart));
		}
	}

	// Reverses getDisplayHours; the minutes term equals minutes/60, so "07:30" gives 7.5. The text
	// must contain ":" or substring throws.
	public Double getRealHours(String displayHours) {
		Boolean isNegative = false;
		Integer hoursPart = Integer.valueOf(displayHours.substring(0,
				displayHours.indexOf(":")));
		Integer minutesPart = Integer.valueOf(displayHours
				.substring(displayHours.indexOf(":") + 1));
		Double hours = Math.abs(hoursPart) + minutesPart * 100.0 / 60.0 / 100.0;
		// The sign is read from the text rather than from the parsed hours, because "-00:30"
		// parses its hours part as 0. That case still gives -0.5, and "-01:30" gives -1.5.
		if (displayHours.startsWith("-")) {
			isNegative = true;
		}
		if (isNegative == true) {
			return Double.valueOf(-1 * Math.abs(hours));
		} else {
			return Double.valueOf(Math.abs(hours));
		}
	}

	// Appends the current record as a new row to both list grids without a query, using the column
	// order from buildBookLaborList. Both grids must already exist. Hours are added as their
	// display text, and connected mode supplies five values.
	public void refreshBookLaborChildList() {
		String valAct = mRecordValue.BOO_ACT;
		String valDepartment = mRecordValue.BOO_MRC;
		String valBooDate = GenericUtility
				.date_SimpleFormat(mRecordValue.BOO_DATE);
		String valEmployee = mRecordValue.BOO_PERSON;
		String valHours = mRecordValue.BOO_DIS_HOURS;
		String valBooid = mRecordValue.BOO_ACD;
		String valBooEvent = mRecordValue.BOO_EVENT;
		String valBooTrade = mRecordValue.BOO_TRADE;
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			String[] record = { valAct, valDepartment, valBooDate, valEmployee,
					valHours, mRecordValue.BOO_EQUIP, valBooid, valBooEvent,
					valBooTrade };

			booklaborForAllActivitiesGridData.addRowToGrid(record);
			booklaborForCurrentActivityGridData.addRowToGrid(record);
		} else {
			String[] record = { valAct, valDepartment, valBooDate, valEmployee,
					valHours };

			booklaborForAllActivitiesGridData.addRowToGrid(record);
			booklaborForCurrentActivityGridData.addRowToGrid(record);
		}
	}

	// Returns the live record object, so changes made by the caller show up in this controller.
	@Override
	public RecordData getRecordData() {

		return mRecordValue;
	}

	// A true argument makes the main fields required and editable. For a new record the correction
	// control follows the argument; for an update it is locked whenever editing is enabled.
	public void enableFields(boolean setReadOnly) {
		if (!isUpdate) {
			setFieldReadonly(BOO_CORRECTION, !setReadOnly);
		} else {
			setFieldReadonly(BOO_CORRECTION, setReadOnly);
		}

		setFieldRequired(BOO_ACT, setReadOnly);
		setFieldRequired(BOO_OCTYPE, setReadOnly);
		setFieldRequired(BOO_PERSON, setReadOnly);
		setFieldRequired(BOO_DATE, setReadOnly);
		setFieldRequired(BOO_DIS_HOURS, setReadOnly);
		setFieldRequired(BOO_HOURS, setReadOnly);
		setFieldRequired(BOO_MRC, setReadOnly);
		setFieldRequired(BOO_TRADE, setReadOnly);

		setFieldReadonly(BOO_ACT, !setReadOnly);
		setFieldReadonly(BOO_OCTYPE, !setReadOnly);
		setFieldReadonly(BOO_PERSON, !setReadOnly);
		setFieldReadonly(BOO_DATE, !setReadOnly);
		setFieldReadonly(BOO_DIS_HOURS, !setReadOnly);
		setFieldReadonly(BOO_HOURS, !setReadOnly);
		setFieldReadonly(BOO_MRC, !setReadOnly);
		setFieldReadonly(BOO_TRADE, !setReadOnly);
		// An activity that is already set stays locked and not required, whatever the argument.
		if (!GenericUtility.isStringBlank(mRecordValue.BOO_ACT)) {
			setFieldRequired(BOO_ACT, false);
			setFieldReadonly(BOO_ACT, true);
		}

		// Only "+" clears and locks the times here, while updateFieldValue also accepts "true".
		if (mRecordValue.BOO_CORRECTION != null
				&& mRecordValue.BOO_CORRECTION.equals("+")) {
			mRecordValue.BOO_STARTTIME = null;
			mRecordValue.BOO_ENDTIME = null;
			setFieldReadonly(BOO_STARTTIME, true);
			setFieldReadonly(BOO_ENDTIME, true);
		} else {
			setFieldReadonly(BOO_STARTTIME, !setReadOnly);
			setFieldReadonly(BOO_ENDTIME, !setReadOnly);
		}
		refreshRecordView();

		// Split-child records are locked through disableFieldsForMECChilds. A missing
		// additionalFields map or isSplitChild key throws NullPointerException, which is swallowed
		// and leaves the fields as set above.
		try {
			if ((Boolean) mRecordValue.additionalFields.get("isSplitChild")) {
				disableFieldsForMECChilds(true);
			}
		} catch (NullPointerException e) {

		}
	}

	// Sets every booking field's read-only state from the argument, except that correction is
	// always locked for an update. recordViewDisabled becomes true whatever the argument.
	public void disableFieldsForMECChilds(boolean setReadOnly) {
		setFieldReadonly(BOO_OCTYPE, setReadOnly);
		setFieldReadonly(BOO_PERSON, setReadOnly);
		setFieldReadonly(BOO_DATE, setReadOnly);
		setFieldReadonly(BOO_HOURS, setReadOnly);
		setFieldReadonly(BOO_MRC, setReadOnly);
		setFieldReadonly(BOO_TRADE, setReadOnly);
		setFieldReadonly(BOO_OCTYPE, setReadOnly);
		setFieldReadonly(BOO_PERSON, setReadOnly);
		setFieldReadonly(BOO_DATE, setReadOnly);
		setFieldReadonly(BOO_HOURS, setReadOnly);
		setFieldReadonly(BOO_MRC, setReadOnly);
		setFieldReadonly(BOO_TRADE, setReadOnly);
		setFieldReadonly(BOO_CORRECTION, setReadOnly);
		setFieldReadonly(BOO_STARTTIME, setReadOnly);
		setFieldReadonly(BOO_ENDTIME, setReadOnly);
		setFieldReadonly(BOO_CORRECTION, setReadOnly);
		if (!isUpdate) {
			setFieldReadonly(BOO_CORRECTION, setReadOnly);
		} else {
			setFieldReadonly(BOO_CORRECTION, true);
		}
		setFieldReadonly(BOO_EQUIP, setReadOnly);
		recordViewDisabled = true;
		refreshRecordView();
	}

	// Locks only the equipment control and refreshes the view.
	public void disableEquipFieldForTransactionLog() {
		setFieldReadonly(BOO_EQUIP, true);
		refreshRecordView();
	}

	// With no cache, starts an asynchronous list query for the first page of up to 100 rows
	// filtered to activitySelected; the reply comes back as WCJOBS_BOO_IPAD. With a cache, the
	// lists and totals are rebuilt synchronously and both notifications are sent, which requires
	// actvityGridData to exist.
	public void getBookLabor() {
		if (booklaborForAllActivitiesGridData == null) {
			QueryParameters params = new QueryParameters();
			params.addOptionalParameter("param.jobnum", workorderNumber, "TEXT");
			// Disconnected mode also sends the localized header-equipment text as a parameter.
			if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
				params.addOptionalParameter("param.woheaderequipment",
						GenericUtility.getString("WO Header Equipment"), "TEXT");
			}
			params.addFilter("booactivity", activitySelected);
			Query query = new Query();
			query.delegate = this;
			query.getGrid("WCJOBS_BOO_IPAD", "",
					GridQueryType.GridQueryTypeList, 100, 1, params, "3277");
		} else {
			buildBookLaborList(null);
			calculateHoursSummary();
			notify(null, NotificationType.GetActivities);
			notify(null, NotificationType.GetBookLabors);
		}
	}

	// Asks the server for booking defaults of the work order and the chosen activity, sending an
	// empty activity code when none is chosen; the reply fills the record in QueryOnComplete.
	public void getLaborBookingDefault() {

		QueryParameters params = new QueryParameters();
		Query query = new Query();
		query.delegate = this;
		params.addField("JOBNUM", workorderNumber);
		params.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser()
				.getLoginOrg());
		if (mRecordValue.BOO_ACT != null) {
			params.addField("ACTIVITYCODE", mRecordValue.BOO_ACT);
		} else {
			params.addField("ACTIVITYCODE", "");
		}
		query.runRequest("GetLaborBookingDefault", params);
	}

	// Copies the row's visible fields into the record and then loads the full record. In connected
	// mode BOO_ACD, BOO_EVENT and BOO_TRADE are not read from the grid, so the request uses the
	// record's current key values.
	public void getBookLaborRecordFromGrid(int gridPosition) {
		mRecordValue.BOO_ACT = booklaborForCurrentActivityGridData
				.getFieldAsString("booactivity", gridPosition);

		if (flag.equals(false)) {
			mRecordValue.BOO_DATE = booklaborForCurrentActivityGridData
					.getFieldAsDate("boodate", gridPosition);
			mRecordValue.BOO_DIS_HOURS = booklaborForCurrentActivityGridData
					.getFieldAsString("hours", gridPosition);

		}
		mRecordValue.BOO_MRC = booklaborForCurrentActivityGridData
				.getFieldAsString("department", gridPosition);
		mRecordValue.BOO_PERSON = booklaborForCurrentActivityGridData
				.getFieldAsString("employee", gridPosition);
		if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
			mRecordValue.BOO_ACD = booklaborForCurrentActivityGridData
					.getFieldAsString("booid", gridPosition);
			mRecordValue.BOO_EVENT = booklaborForCurrentActivityGridData
					.getFieldAsString("booevent", gridPosition);
			mRecordValue.BOO_TRADE = booklaborForCurrentActivityGridData
					.getFieldAsString("bootrade", gridPosition);
		}
		getLaborBooking();
	}

	// Requests the full booking by work order, organization, activity and BOO_ACD; the GetModel
	// reply replaces mRecordValue.
	public void getLaborBooking() {
		QueryParameters params = new QueryParameters();
		Query query = new Query();
		query.delegate = this;
		params.addField("JOBNUM", mRecordValue.BOO_EVENT);
		params.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser()
				.getLoginOrg());
		params.addField("ACTIVITYCODE", mRecordValue.BOO_ACT);
		params.addField("BOOID", mRecordValue.BOO_ACD);
		query.getModel("R5BOOKEDLABOR", params);
	}

	/**
	 * Sets BOO_ON and BOO_OFF from the booking date, start time and hours
	 * worked.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addNextDayHours() {
		// BOO_DATE and BOO_HOURS must be set, and BOO_STARTTIME must be "HH:MM" unless next-day
		// mode is on.
		if (bNextDayHrs) {
			mRecordValue.BOO_HOURS = nextDayHrs;
			mRecordValue.BOO_DIS_HOURS = getDisplayHours(nextDayHrs);
		}
		// In next-day mode this date-only format stays in use, so the date string parses as
		// midnight of the booking date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(mRecordValue.BOO_DATE);
		String booStartTime = "";
		String dateTimeString = "";
		if (bNextDayHrs) {
			// Start at midnight of the booking date
			dateTimeString = dateString;
		} else {
			booStartTime = mRecordValue.BOO_STARTTIME + ":00";
			dateTimeString = dateString + " " + booStartTime;
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		}
		// On a parse failure the error is logged and BOO_ON keeps its previous value.
		try {
			mRecordValue.BOO_ON = sdf.parse(dateTimeString);
		} catch (ParseException e) {
			Logger.printStackTrace(e);
		}
		// Hours worked, in seconds
		double booHrs = (Math.round((mRecordValue.BOO_HOURS.doubleValue() * 60) * 60));
		// Adding seconds lets the end cross midnight: a 22:30 start with 3.5 hours adds 12600
		// seconds and gives an end of 02:00 on the next day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(mRecordValue.BOO_ON);
		cal.add(Calendar.SECOND, (int) booHrs);
		mRecordValue.BOO_OFF = cal.getTime();
	}

	// A start time, when present, first fixes BOO_ON and BOO_OFF. The booking is then saved
	// directly, unless the work order is multi-equipment with a closed child and all equipment is
	// targeted. In that case a ShowConfirmation message is sent and nothing is saved.
	public void addBookLabor() {
		if (!GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)) {
			addNextDayHours();
		}
		// A null isMECWo means no defaults reply set it, and the record is saved as it is.
		if (mRecordValue.isMECWo == null) {
			Query query = new Query();
			query.delegate = this;
			flag = true;
			query.addModel(mRecordValue);
		} else if (mRecordValue.hasChildWoClosed == true
				|| mRecordValue.hasAllChildClosed == true) {
			if (mRecordValue.BOO_RELATED_WO == null) {
				String message = GenericUtility
						.getString("Work is completed on one or more equipment for the work order.  Should the transaction apply to equipment whose work is completed?");
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("MSG", message);
				notify(userInfo, NotificationType.ShowConfirmation);
			} else {
				Query query = new Query();
				query.delegate = this;
				flag = true;
				query.addModel(mRecordValue);
			}
		} else {
			Query query = new Query();
			query.delegate = this;
			flag = true;
			query.addModel(mRecordValue);
		}
	}

	/**
	 * Shows a message if all child work orders are completed, otherwise saves
	 * the booking for all equipment.
	 */
	public void checkCompletedChildWO() {
		// When every child is closed, only a message is shown. Otherwise the booking is saved for
		// all equipment with split hours "O".
		if (mRecordValue.hasAllChildClosed) {
			displayMsg = true;
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			String strMsg = GenericUtility
					.getString("The transaction cannot be created because work is completed on all work order equipment.");
			userInfo.put("MSG", strMsg);
			// displayMsg is set and cleared around the notify, so one message goes out per call.
			if (displayMsg == true) {
				displayMsg = false;
				notify(userInfo, NotificationType.ShowMsg);
			}
		} else {
			mRecordValue.BOO_ALL_EQUIP = "true";
			mRecordValue.BOO_SPLITHOURS = "O";
			Query query = new Query();
			query.delegate = this;
			flag = true;
			query.addModel(mRecordValue);
		}
	}

	/**
	 * Saves the booking with its hours split across the equipment.
	 */
	public void saveSplitData() {
		// Marks the booking as not all-equipment with split hours "A" before saving.
		mRecordValue.BOO_ALL_EQUIP = "false";
		mRecordValue.BOO_SPLITHOURS = "A";
		Query query = new Query();
		query.delegate = this;
		flag = true;
		query.addModel(mRecordValue);
	}

	// Recomputes BOO_ON and BOO_OFF only when the record already has BOO_ON, then sends the
	// update. BOO_DATE and BOO_HOURS must be set. Example: start "08:15" with 1.25 hours gives
	// 08:15 to 09:30.
	public void updateBookLabor() {
		if (bNextDayHrs) {
			mRecordValue.BOO_HOURS = nextDayHrs;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(mRecordValue.BOO_DATE);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateTimeString = "";
		if (bNextDayHrs) { // means BOO_START must be "00:00"
			dateTimeString = String.format("%s %s", dateString, "00:00");
		} else if (!GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)) {
			dateTimeString = String.format("%s %s", dateString,
					mRecordValue.BOO_STARTTIME);
		} else {
			dateTimeString = String.format("%s %s", dateString, "00:00");
		}
		// Hours are rounded to whole seconds, e.g. 7.3 hours gives 26280 seconds.
		double booHrs = (Math.round((mRecordValue.BOO_HOURS.doubleValue() * 60) * 60));
		if (mRecordValue.BOO_ON != null) {
			try {
				mRecordValue.BOO_ON = sdf1.parse(dateTimeString);
			} catch (ParseException e) {
				Logger.printStackTrace(e);
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(mRecordValue.BOO_ON);
			cal.add(Calendar.SECOND, (int) booHrs); // adding the number of
													// seconds which the worker
													// spent
			mRecordValue.BOO_OFF = cal.getTime();
		}
		Query query = new Query();
		query.delegate = this;
		query.updateModel(mRecordValue);
	}

	// Requests up to 500 activities in one page. The reply filters them, picks a default activity
	// and then loads the bookings, so this is the entry call for the screen.
	public void getActivities() {
		Query query = new Query();
		QueryParameters parameters = new QueryParameters();
		parameters.addOptionalParameter("param.jobnum", workorderNumber, "TEXT");
		query.delegate = this;
		query.getGrid("WCJOBS_ACT_IPAD", "", GridQueryType.GridQueryTypeList,
				500, 1, parameters, "3276");
	}

	// Removes the current record; the delete reply sends DeleteBookLaborSuccessful and refreshes
	// the view.
	public void deleteBookLabor() {
		Query query = new Query();
		query.delegate = this;
		query.removeModel(mRecordValue);
	}

	// Clears the editable fields, including BOO_EVENT, while workorderNumber keeps the work order.
	// isMECWo, the split-hours value, the closed-child flags and BOO_ON/BOO_OFF keep their values.
	public void resetRecord() {
		mRecordValue.BOO_ACT = null;
		mRecordValue.BOO_PERSON = null;
		mRecordValue.BOO_PERSON_DESC = null;
		mRecordValue.BOO_CORRECTION = null;
		mRecordValue.BOO_ENDTIME = null;
		mRecordValue.BOO_STARTTIME = null;
		mRecordValue.BOO_HOURS = null;
		mRecordValue.BOO_DIS_HOURS = null;
		mRecordValue.BOO_ACD = null;
		mRecordValue.BOO_ISBOOPLAN = null;
		mRecordValue.BOO_DATE = null;

		mRecordValue.BOO_EVENT = null;
		mRecordValue.BOO_TRADE = null;
		mRecordValue.BOO_MRC = null;
		mRecordValue.BOO_DIS_HOURS = null;
		mRecordValue.BOO_EQUIP = null;
		mRecordValue.BOO_ALL_EQUIP = null;
		mRecordValue.BOO_RELATED_WO = null;

		refreshRecordView();
	}

	// Drops every cached grid, so the next getBookLabor call queries the server again.
	public void resetGridData() {
		actvityGridData = null;
		activityOrigGridData = null;
		booklaborForCurrentActivityGridData = null;
		booklaborForAllActivitiesGridData = null;
	}

	// The hours control is shown with the HH:MM display text rather than the numeric value.
	@Override
	public HashMap<String, String> getSpecialFieldMap() {
		HashMap<String, String> fieldMap = new HashMap<String, String>();
		fieldMap.put(BOO_HOURS, mRecordValue.BOO_DIS_HOURS);
		return fieldMap;
	}

	// Converts "HH:MM" to decimal hours, ignoring any sign in the text, and requires ":". "02:45"
	// gives 2.75; with correction "+" it gives -2.75.
	public double recordValueBooHours(String hoursminutes) {
		double value;
		int position = hoursminutes.indexOf(":");
		String hours = hoursminutes.substring(0, position);
		String minutes = hoursminutes.substring(position + 1,
				hoursminutes.length());
		double dhours = Math.abs(Double.parseDouble(hours));
		value = Math.abs((Math.abs(Double.parseDouble(minutes)) / 60) + dhours);
		if (mRecordValue.BOO_CORRECTION != null
				&& mRecordValue.BOO_CORRECTION.equals("+")) {
			value *= -1;
		}
		return value;
	}

	/**
	 * convert Hours and minutes to seconds
	 * 
	 * @param hoursminutes
	 * @return
	 */
	public double converttoSeconds(String hoursminutes) {
		// Returns seconds for "HH:MM", e.g. "07:30" gives 27000; null input or text without ":"
		// gives 0. Text longer than five characters that contains a space is cut to the five
		// characters after the first space, which must exist, such as the time after a date.
		double d = 0;
		if (hoursminutes != null) {
			if (hoursminutes.length() > 5) {
				int timeval = hoursminutes.indexOf(" ");
				if (timeval > 0) {
					hoursminutes = hoursminutes
							.substring(timeval + 1, timeval + 6);
				}
			}
			int position = hoursminutes.indexOf(":");
			if (position > 0) {
				String hours = hoursminutes.substring(0, position);
				String minutes = hoursminutes.substring(position + 1,
						hoursminutes.length());

				double hrsSeconds = Double.parseDouble(hours) * 60 * 60;
				double minSeconds = Double.parseDouble(minutes) * 60;
				d = hrsSeconds + minSeconds;
			}
		}
		return d;
	}

	/**
	 * Convert seconds to hours and minutes
	 * 
	 * @param seconds
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String converttoHoursMinutes(long seconds) {
		// Wraps at whole days, dropping them and any leftover seconds: 95400 seconds (26.5 hours)
		// gives day 1, hours 26 - 24 = 2 and minutes 1590 - 1560 = 30, so "02:30".
		int day = (int) TimeUnit.SECONDS.toDays(seconds);
		long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
		long minute = TimeUnit.SECONDS.toMinutes(seconds)
				- (TimeUnit.SECONDS.toHours(seconds) * 60);

		String hoursminutes = String.format("%02d:%02d", hours, minute);
		return hoursminutes;
	}

	// Unlike converttoHoursMinutes, this does not wrap days: 95400 seconds gives "26:30".
	public String converttoHoursMinutesOnly(long seconds) {
		long hours = TimeUnit.SECONDS.toHours(seconds);
		long minute = TimeUnit.SECONDS.toMinutes(seconds)
				- (TimeUnit.SECONDS.toHours(seconds) * 60);
		String hoursminutes = String.format("%02d:%02d", hours, minute);
		return hoursminutes;
	}

	/**
	 * calculate next day hours
	 */
	public void calculateNextDayHours() {
		// Splits a shift that runs past midnight. Start "22:00" (79200 s) with "05:00" (18000 s)
		// ends at 97200 seconds. The record keeps (86400 - 79200) / 3600 = 2.0 hours and
		// nextDayHrs becomes 3.0. A shift ending at exactly 86400 seconds is not split, and
		// nextDayHrs is unchanged when there is no overflow.
		double hrsSecs = converttoSeconds(mRecordValue.BOO_DIS_HOURS);
		double startSecs = converttoSeconds(mRecordValue.BOO_STARTTIME);
		double endSecs = hrsSecs + startSecs;
		if (endSecs > 86400) {
			double firstDayHours;
			if (startSecs > 0) {
				firstDayHours = (86400 - startSecs) / 3600;
			} else {
				// With no start time the whole duration counts as first-day hours.
				firstDayHours = hrsSecs / 3600;
			}
			mRecordValue.BOO_HOURS = firstDayHours;
			mRecordValue.BOO_DIS_HOURS = getDisplayHours(firstDayHours);
			double nextDayHours = endSecs - 86400;
			if (nextDayHours > 0) {
				nextDayHrs = nextDayHours / 3600;
			}
		}
	}

	/**
	 * Set the hours for a shift that ends on the next day
	 * 
	 * @param secs
	 */
	private void displayHours(double secs) {
		// Takes a negative end-minus-start value and adds one day: start 22:00 and end 02:00 give
		// 7200 - 79200 = -72000, and (86400 - 72000) / 3600 = 4.0 hours, shown as "04:00".
		double hours = (86400 + secs) / 3600;
		mRecordValue.BOO_DIS_HOURS = getDisplayHours(hours);
		mRecordValue.BOO_HOURS = hours;
	}

	/**
	 * Update the start time
	 */
	private void updateStartTime() {
		// When both end time and hours are set, the hours win and the end is recomputed from start
		// plus hours. When only the end is set, the hours are derived from end minus start.
		double startSecs = 0;
		double hrsSecs = 0;
		double endSecs;
		if (!GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)) {
			if (!GenericUtility.isStringBlank(mRecordValue.BOO_ENDTIME)
					&& mRecordValue.BOO_HOURS != null) {
				hrsSecs = converttoSeconds(mRecordValue.BOO_DIS_HOURS);
				startSecs = converttoSeconds(mRecordValue.BOO_STARTTIME);
				endSecs = hrsSecs + startSecs;
				mRecordValue.BOO_ENDTIME = converttoHoursMinutes((long) endSecs);
			}
			if (!GenericUtility.isStringBlank(mRecordValue.BOO_ENDTIME)
					&& mRecordValue.BOO_HOURS == null) {
				startSecs = converttoSeconds(mRecordValue.BOO_STARTTIME);
				endSecs = converttoSeconds(mRecordValue.BOO_ENDTIME);
				hrsSecs = endSecs - startSecs;
				if (hrsSecs < 0) {
					displayHours(hrsSecs);
				} else {
					mRecordValue.BOO_DIS_HOURS = converttoHoursMinutesOnly((long) hrsSecs);
					mRecordValue.BOO_HOURS = recordValueBooHours(mRecordValue.BOO_DIS_HOURS);
				}
			}
			// A shift past midnight marks the end with the localized "Next Day" text. Start
			// "22:00" with end "02:00" gives hours of -72000 seconds and 4.0 hours, then -72000 +
			// 79200 = 7200 seconds, so the end reads "(02:00) Next Day".
			double nextdaySecs = hrsSecs + startSecs;
			if (nextdaySecs >= 86400 || hrsSecs < 0) {
				mRecordValue.BOO_ENDTIME = String.format("(%s) %s",
						converttoHoursMinutes((long) nextdaySecs),
						GenericUtility.getString("Next Day"));
			}
		}
	}

	/**
	 * Update the end time
	 */
	private void updateEndTime() {
		// Given only hours, the start is derived first; with a start set, the hours are recomputed
		// from end minus start. Example: end "06:00" with "08:00" gives start 21600 - 28800 +
		// 86400 = 79200 ("22:00").
		if (!GenericUtility.isStringBlank(mRecordValue.BOO_ENDTIME)) {
			double startSecs = 0;
			double hrsSecs;
			double endSecs;
			if (GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)
					&& mRecordValue.BOO_HOURS != null) {
				endSecs = converttoSeconds(mRecordValue.BOO_ENDTIME);
				hrsSecs = converttoSeconds(mRecordValue.BOO_DIS_HOURS);
				startSecs = endSecs - hrsSecs; // end time in seconds minus hours
												// worked in seconds => start
												// time
				if (startSecs < 0) {
					startSecs += 86400; // started on the previous day
				}
				mRecordValue.BOO_STARTTIME = converttoHoursMinutes((long) startSecs);
			}
			// This block also runs right after a start was derived above, so the example's hours
			// become -57600 seconds. displayHours turns that into 8.0 hours and the end becomes
			// "(06:00) Next Day".
			if (!GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)) {
				startSecs = converttoSeconds(mRecordValue.BOO_STARTTIME);
				endSecs = converttoSeconds(mRecordValue.BOO_ENDTIME);
				hrsSecs = endSecs - startSecs; // End time - Start time => hours
												// worked in seconds
				if (hrsSecs < 0) {
					displayHours(hrsSecs);
				} else {
					mRecordValue.BOO_DIS_HOURS = converttoHoursMinutesOnly((long) hrsSecs); // In
																							// hours
					mRecordValue.BOO_HOURS = recordValueBooHours(mRecordValue.BOO_DIS_HOURS);
				}
				// Start time in seconds plus hours worked in seconds => end
				// time; 86400 seconds or more means the next day
				double nextdaySecs = hrsSecs + startSecs;
				if (nextdaySecs >= 86400 || hrsSecs < 0) {
					mRecordValue.BOO_ENDTIME = String.format("(%s) %s",
							converttoHoursMinutes((long) nextdaySecs),
							GenericUtility.getString("Next Day"));
				}
			}
		}
	}

	/**
	 * update hours
	 */
	private void updateHours() {
		// After the hours change, a start is derived when only the end is known, and the end is
		// then recomputed from start plus hours. Start "08:00" with "09:30" gives 63000 seconds,
		// shown as "17:30".
		if (mRecordValue.BOO_HOURS != null) {
			if (GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)
					&& !GenericUtility.isStringBlank(mRecordValue.BOO_ENDTIME)) {
				double hrsSecs = converttoSeconds(mRecordValue.BOO_DIS_HOURS);
				double endSecs = converttoSeconds(mRecordValue.BOO_ENDTIME);
				double startSecs = endSecs - hrsSecs;
				if (startSecs > 0) {
					mRecordValue.BOO_STARTTIME = converttoHoursMinutes((long) startSecs);
				} else {
					startSecs = (startSecs + 86400) / 3600;
					mRecordValue.BOO_STARTTIME = getDisplayHours(startSecs);
				}
			}
			if (!GenericUtility.isStringBlank(mRecordValue.BOO_STARTTIME)) {
				double hrsSecs = converttoSeconds(mRecordValue.BOO_DIS_HOURS);
				double startSecs = converttoSeconds(mRecordValue.BOO_STARTTIME);
				double endSecs = startSecs + hrsSecs;
				mRecordValue.BOO_ENDTIME = converttoHoursMinutes((long) endSecs);
			}
		}
	}

	// Reads the local start-time table and only looks at its first row. Matching rows are deleted
	// only when that row's work order and activity equal the current record's.
	public void deleteStartTime() {
		DBManager db = new DBManager();
		GridData grdData = db
				.getData("select datetime(BOO_START) as BOO_START,BOO_EVENT,BOO_ACT  from R5ACTIVITYSTARTTIME");
		if (grdData.fieldValues.size() != 0) {
			String bEvent = grdData.getFieldAsString("BOO_EVENT", 0);
			String bAct = grdData.getFieldAsString("BOO_ACT", 0);
			if (bEvent.equals(mRecordValue.BOO_EVENT)
					&& bAct.equals(mRecordValue.BOO_ACT)) {
				// Quotes are doubled so the values stay literals
				String sqlDelete = String
						.format("delete from R5ACTIVITYSTARTTIME where BOO_EVENT = '%s' and BOO_ACT = '%s'",
								bEvent.replace("'", "''"),
								bAct.replace("'", "''"));
				db.executeNonQuery(sqlDelete);
			}
		}
	}

	// Method to get the values which are related to newly added record
	@SuppressWarnings("unused")
	private void getBOOACD(GridData grdData) {

		// Builds the ACD grid from the given grid's booid, booevent and bootrade columns, and
		// replaces booklaborListviewLabels with three labels.
		if (addBOOACD == null) {
			this.addBOOACD = new GridData();
		}

		String lblACD = STR_ACD;
		String lblEvent = GenericUtility.getString("Work Order");
		String lblTrade = GenericUtility.getString("Trade");
		booklaborListviewLabels = new String[] { lblACD, lblEvent, lblTrade };
		String[] fieldName = { "booid", "booevent", "bootrade" };
		this.addBOOACD.fieldName = new String[fieldName.length];
		this.addBOOACD = grdData.reBuildGridForChildListView(fieldName);
	}

	// Adds the current record's ACD and work order to the ACD grid
	@SuppressWarnings("unused")
	private void refreshaddBOOACD() {
		// addBOOACD must already be built by getBOOACD, or the append below has no grid.
		String valBOOACD = mRecordValue.BOO_ACD;
		String valBooEvent = mRecordValue.BOO_EVENT;
		String[] record = { valBOOACD, valBooEvent };
		this.addBOOACD.addRowToGrid(record);
	}

	// Events sent to listeners through notify: most match a reply branch of QueryOnComplete, while
	// ShowConfirmation comes from addBookLabor and ShowMsg from checkCompletedChildWO.
	public enum NotificationType {
		GetActivities, GetBookLabors, GetLaborBookingDefault, AddBookedLabor, Failure, ShowMsg, DeleteBookLaborSuccessful, GetBookLaborSuccessful, SaveBookLaborSuccessful, ShowConfirmation
	}

}
