/*
 * Each lookup opens a new DBManager. Only the work order row is read once, in the constructor, and
 * every work-order getter answers from that copy, so later local edits of the work order are not
 * seen by the same instance. Without a row the getters fall back to '-' for department security
 * and to false for the status and child-equipment checks.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.HashMap;

/**
 * What the session user may do with one work order, read from the local database: department
 * security (R5DEPARTMENTSECURITY), job type authorisation (R5JOBTYPEAUTH, only while install
 * parameter JTAUTH is on) and flags taken from the work order row itself.
 */
public class BaseSecurityService {

	/** The work order's R5EVENTS row; no row for the no-argument form or an unknown code. */
	private GridData workOrder;

	public BaseSecurityService() {
	}

	public BaseSecurityService(String woCode) {
		if (woCode != null) {
			workOrder = new DBManager().getData("R5EVENTS", "EVT_CODE = ?", new String[] {woCode});
		}
	}

	private String getWorkOrderField(String column) {
		// Checks both a missing query and an empty result, so an unknown code yields null instead
		// of reading row 0 of nothing.
		return workOrder != null && workOrder.fieldValues.size() > 0 ? workOrder.getFieldAsString(column, 0) : null;
	}

	/** Department security of the work order's department. */
	public String getDeptSecurity() {
		return getDeptSecurity(getWorkOrderField("EVT_MRC"));
	}

	/** "+" when the user has read-only rights on the department, else "-". */
	public String getDeptSecurity(String mrc) {
		// No department gives '-', the same answer as a user with no rights row.
		if (GenericUtility.isStringBlank(mrc)) {
			return "-";
		}
		GridData rights = new DBManager().getData("R5DEPARTMENTSECURITY", "DSE_USER = ? AND DSE_MRC = ?",
				new String[] {GenericUtility.getSessionUser().getId(), mrc});
		return rights.fieldValues.size() > 0 && "+".equals(rights.getFieldAsString("DSE_READONLY", 0)) ? "+" : "-";
	}

	/**
	 * JTA_INSERT, JTA_UPDATE and JTA_DELETE as "true" or "false", always all three. With JTAUTH off
	 * all are "true"; with it on they come from the row for the work order's job type and the
	 * user's group (a row for group '*' counts when the group has none), and are "false" without
	 * a row.
	 */
	public HashMap<String, Object> getJAUTHSecurity() {
		String[] columns = {"JTA_INSERT", "JTA_UPDATE", "JTA_DELETE"};
		HashMap<String, Object> rights = new HashMap<String, Object>();
		String install = GenericUtility.getInstallParameterValue("JTAUTH");
		// On means YES in any case, or '+'; any other value, null included, is off.
		boolean jtAuth = "YES".equalsIgnoreCase(install) || "+".equals(install);
		String jobType = getWorkOrderField("EVT_JOBTYPE");
		String group = GenericUtility.getOrgGroup();
		int row = -1;
		if (jtAuth && jobType != null && group != null) {
			GridData auth = new DBManager().getData("R5JOBTYPEAUTH", "JTA_JOBTYPE = ? AND JTA_GROUP IN (?, '*')",
					new String[] {jobType, group});
			for (int i = 0; i < auth.fieldValues.size(); i++) {
				// Prefers the row for the user's own group and otherwise keeps the first. For
				// example, rows ['*', G] end on index 1, while rows [G, '*'] stay on index 0.
				if (row < 0 || group.equals(auth.getFieldAsString("JTA_GROUP", i))) {
					row = i;
				}
			}
			for (String column : columns) {
				// A right is 'true' only for '+'; with no row, all three are 'false'.
				rights.put(column, String.valueOf(row >= 0 && "+".equals(auth.getFieldAsString(column, row))));
			}
		} else {
			for (String column : columns) {
				// Reached with JTAUTH off, giving 'true', or with it on but with no job type or
				// group, giving 'false'.
				rights.put(column, String.valueOf(!jtAuth));
			}
		}
		return rights;
	}

	/** The work order is still a work request (system status Q). */
	public boolean getWorkRequestSecurity() {
		return "Q".equals(getWorkOrderField("EVT_RSTATUS"));
	}

	/** The work order is completed (system status C). */
	public boolean getIsCompletedSecurity() {
		return "C".equals(getWorkOrderField("EVT_RSTATUS"));
	}

	/** The work order is released (system status R). */
	public boolean getWorkReleaseSecurity() {
		return "R".equals(getWorkOrderField("EVT_RSTATUS"));
	}

	public boolean getWorkOrderHasNoEquipment() {
		return GenericUtility.isStringBlank(getWorkOrderField("EVT_OBJECT"));
	}

	/** Child equipment has been added to the work order (EVT_MULTIEQUIP '+'). */
	public boolean getWorkOrderHasChildEquipment() {
		return "+".equals(getWorkOrderField("EVT_MULTIEQUIP"));
	}
}
