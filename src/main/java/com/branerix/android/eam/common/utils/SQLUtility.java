/*
 * Looks up personnel fields for a user name. It builds a query string with quotes escaped, runs it
 * through DBManager and reads the first row of the returned grid, returning null when no row comes
 * back.
 */
package com.branerix.android.eam.common.utils;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;

public class SQLUtility {

	public static String getEmployeeForUser(String user)
	{
		// escape single quotes so the user name cannot break out of the literal
		String sqlget = String.format("select PER_CODE from R5PERSONNEL WHERE PER_USER = '%s' ",user != null ? fixSingleQuoteOnly(user) : null);
		// A null user is formatted by %s as the text null, so the query compares PER_USER with
		// 'null'.
		DBManager query = new DBManager();
		GridData gridDatanew = query.getData(sqlget);
		// Only row 0 is read, so if several rows share the user name, the first one returned wins.
		if (gridDatanew.fieldValues.size() > 0)
		{
			return gridDatanew.getFieldAsString("PER_CODE", 0);
		} else return null;

	}

	public static String getEmployeeJobTitleForUser(String user)
	{
		// escape single quotes so the user name cannot break out of the literal
		String sqlget = String.format("select PER_JOBTITLE from R5PERSONNEL WHERE PER_USER = '%s' ",user != null ? fixSingleQuoteOnly(user) : null);
		DBManager query = new DBManager();
		GridData gridDatanew = query.getData(sqlget);
		if (gridDatanew.fieldValues.size() > 0)
		{
			return gridDatanew.getFieldAsString("PER_JOBTITLE", 0);
		} else return null;
	}

    public static String fixSingleQuoteOnly(String pStringValue){

        // replaceAll treats its pattern as a regex, but a single quote has no special meaning
        // there, so each quote is doubled: O'Neil becomes O''Neil. A null argument throws
        // NullPointerException, which is why the callers check for null first.
        pStringValue=  pStringValue.replaceAll("'","''");

        return pStringValue;
    }

}
