/*
 * Records, lists and reads device location log rows in the local R5LBSDATA table for the query
 * service layer. runRequest dispatches on the request type. Add inserts one row built from an
 * R5LBSDATA model, and sync and delete hand the model to their own helpers. Any other type is
 * routed by request name to either a per-user, per-day summary or the full rows for one user on
 * one date. Results come back wrapped in a new ArrayList, and each helper opens its own DBManager,
 * so calls share no state.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;

public class LocationBasedService extends BaseService {

	/**
	 * A true result from the add, sync or delete helper becomes a one-element list holding Boolean
	 * true. A false result falls through to the final null, as does an unrecognised request name.
	 * The model is cast to R5LBSDATA without a check, so add, sync and delete requests must carry
	 * that type.
	 */
	@Override
	public ArrayList<Object> runRequest(QueryArgs args)
	{
		if (args.requestType == QueryRequestType.QueryRequestTypeAdd) {
			boolean success = addUserLocation((R5LBSDATA)args.model);
			if (success)
			{
				ArrayList<Object> returnVal = new ArrayList<Object>();
				returnVal.add(true);
				return returnVal;
			}
		}
		else if (args.requestType == QueryRequestType.QueryRequestTypeSync) {
			boolean success = updateUserLocation((R5LBSDATA)args.model);
			if (success)
			{
				ArrayList<Object> returnVal = new ArrayList<Object>();
				returnVal.add(true);
				return returnVal;
			}
		}
		else if (args.requestType == QueryRequestType.QueryRequestTypeDelete) {
			boolean success = deleteUserLocation((R5LBSDATA)args.model);
			if (success)
			{
				ArrayList<Object> returnVal = new ArrayList<Object>();
				returnVal.add(true);
				return returnVal;
			}
		}
		else {
			// Name routing runs only when the type is none of add, sync and delete, and
			// requestName is dereferenced here, so it must be set for such requests.
			if (args.requestName.equals("GetUserLogList")) {
				return getUserLogList();
			}
			else if (args.requestName.equals("GetUserLogForDate")) {
				// Both filter values come from the request's parameter fields under the table's
				// own column names and are cast to String, so any other type stored there throws
				// ClassCastException.
				String userName = (String) args.parameters.getFields().get("LBS_USER");
				String date = (String) args.parameters.getFields().get("LBS_DATE");
				return getUserLog(userName, date);
			}
		}
		
		return null;
		
	}
	
	/**
	 * Builds one twelve-column INSERT in which the three dates are formatted by
	 * GenericUtility.date_SimpleFormat before going through sqlSafe, while latitude and longitude
	 * are concatenated as plain numbers. True is returned once executeNonQuery returns, without
	 * checking any result.
	 */
	private boolean addUserLocation(R5LBSDATA location) {
		DBManager dbQuery = new DBManager();
		String sqlInsert = "INSERT INTO R5LBSDATA (LBS_DATE, LBS_DEVICEID, LBS_LATITUDE, LBS_LONGITUDE, LBS_USER, "
				+ "LBS_EMPLOYEE, LBS_OBJECT, LBS_OBJECT_ORG, LBS_EVENT, LBS_EVENT_ORG, LBS_EVENT_START, LBS_EVENT_STOP)"
				+ " VALUES(" + dbQuery.sqlSafe((GenericUtility.date_SimpleFormat(location.LBS_DATE)).toString()) + ", " + dbQuery.sqlSafe(location.LBS_DEVICEID) + ", " +
				location.LBS_LATITUDE + "," + location.LBS_LONGITUDE + ", " + 
				dbQuery.sqlSafe(location.LBS_USER) + ", " + dbQuery.sqlSafe(location.LBS_EMPLOYEE) + ", " + 
				dbQuery.sqlSafe(location.LBS_OBJECT) + ", " + dbQuery.sqlSafe(location.LBS_OBJECT_ORG) + ", " +
				dbQuery.sqlSafe(location.LBS_EVENT) + ", " + dbQuery.sqlSafe(location.LBS_EVENT_ORG) + ", " + 
				dbQuery.sqlSafe((GenericUtility.date_SimpleFormat(location.LBS_EVENT_START)).toString()) + ", " +
				dbQuery.sqlSafe((GenericUtility.date_SimpleFormat(location.LBS_EVENT_STOP)).toString()) + ")";
		
		dbQuery.executeNonQuery(sqlInsert);
		return true;
	}
	
	private boolean updateUserLocation(R5LBSDATA location) {
		//TODO: need to know what is required here
		return false;
	}

	private boolean deleteUserLocation(R5LBSDATA location) {
		//TODO: need to know what is required here
		return false;
	}

	private ArrayList<Object> getUserLogList()
	{
		DBManager dbQuery = new DBManager();
		
		// Grouping by user and calendar day yields one row per user per date that has any log, so
		// three fixes by one user on the same day collapse into a single row, and date() drops the
		// time part.
		String strSQL = "SELECT LBS_USER, date(LBS_DATE) as LBS_DATE FROM R5LBSDATA GROUP BY LBS_USER, date(LBS_DATE)";
		
		GridData result = dbQuery.getData(strSQL);
		
		ArrayList<Object> arrReturn = new ArrayList<Object>();
		// The whole GridData is handed back as the list's single element rather than being
		// unpacked into models.
		arrReturn.add(result);
		return arrReturn;
	}

	private ArrayList<Object> getUserLog(String userName, String date)
	{
		DBManager dbQuery = new DBManager();
		
		// Rows are matched on the day part of LBS_DATE only, so the date parameter must be in the
		// same form that date() produces.
		String strSQL = "SELECT * FROM R5LBSDATA WHERE LBS_USER = " + dbQuery.sqlSafe(userName) + " AND date(LBS_DATE) = " + dbQuery.sqlSafe(date);
		
		GridData result = dbQuery.getData(strSQL);
		String eventValue;
		// When no row matches, the method returns null instead of an empty list.
		if (result.fieldValues.size() > 0)
		{
			ArrayList<Object> arrReturn = new ArrayList<Object>();
			for (int i = 0; i < result.fieldValues.size(); i++)
			{
				R5LBSDATA loc = new R5LBSDATA();
				loc.LBS_CREATED_BY = result.getFieldAsString("LBS_CREATED_BY", i);
				loc.LBS_DATE = result.getFieldAsDate("LBS_DATE", i);
				loc.LBS_DEVICEID = result.getFieldAsString("LBS_DEVICEID", i);
				loc.LBS_EMPLOYEE = result.getFieldAsString("LBS_EMPLOYEE", i);
				
				// A stored value that reads as the text "(null)" in LBS_EVENT, and below in
				// LBS_OBJECT, is turned into a Java null so callers see no event or object rather
				// than that literal.
				eventValue = result.getFieldAsString("LBS_EVENT", i);
				
				
				if (eventValue.equals("(null)")){
					eventValue = null;
				}
				loc.LBS_EVENT = eventValue;
				loc.LBS_EVENT_ORG = result.getFieldAsString("LBS_EVENT_ORG", i);
				loc.LBS_EVENT_START = result.getFieldAsDate("LBS_EVENT_START", i);
				loc.LBS_EVENT_STOP = result.getFieldAsDate("LBS_EVENT_STOP", i);
				// Coordinates are read as strings and parsed, so a non-numeric value throws
				// NumberFormatException and aborts the whole read.
				loc.LBS_LATITUDE = Double.parseDouble(result.getFieldAsString("LBS_LATITUDE", i));
				loc.LBS_LONGITUDE = Double.parseDouble(result.getFieldAsString("LBS_LONGITUDE", i));
				
				eventValue = result.getFieldAsString("LBS_OBJECT", i);
				if (eventValue.equals("(null)")){
					eventValue = null;
				}
				loc.LBS_OBJECT = eventValue;
				loc.LBS_OBJECT_ORG = result.getFieldAsString("LBS_OBJECT_ORG", i);
				loc.LBS_USER = result.getFieldAsString("LBS_USER", i);
				
				arrReturn.add(loc);
			}
			return arrReturn;
		}
		else {
			return null;
		}
	}



	/**
	 * These three key hooks return null for this service.
	 */
	@Override
	public QueryParameters getWebQueryParameters(Object modelClass) {
		return null;
	}

	@Override
	public String getTableParamAndValuesKey(Object modelClass) {
		return null;
	}

	@Override
	public String getParamAndValuesKey(Object modelClass) {
		return null;
	}
	
}
