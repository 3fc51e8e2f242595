/*
 * Fetches location-tracking rows from the server and reshapes them for listeners reached through
 * notify. getUserLogList and getUserLog each start an asynchronous grid query with this object as
 * delegate. QueryOnComplete then picks the processing by entity name: BCLBSLIST is passed on raw,
 * BCLBSUSER rows are reduced to one latest record per user, and BCLBSLOG rows are collapsed into
 * stays at one place. Results go out under "DATA" and failures under "fault". _calledMethod and
 * _selectedUser are shared state read while a BCLBSUSER response is handled.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.model.R5LBSDATA;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Gets Location Data from the server
 *
 */

public class LocationServicesDataController extends EAMBaseController
                                           implements QueryEventHandler
{
	
	public R5LBSDATA mRecordValue = null;
	
	public RecordData getRecordData() 
	{
		return mRecordValue;
	}
	
	/**
	 * Chooses the notification type for a BCLBSUSER response; both request methods reset it to
	 * empty, which falls back to GetUsersNearAUsers.
	 */
	private String _calledMethod;
	/**
	 * Rows whose LBS_USER equals this value are treated as the selected user in processUsersData;
	 * while it is null, every row goes to the per-user reduction instead.
	 */
	private String _selectedUser;
	
	/**
	 * Asks for the BCLBSLIST grid with a fixed date parameter; the answer returns through
	 * QueryOnComplete as GetUserLogList.
	 */
	public void getUserLogList()
	{
		_calledMethod = "";
		QueryParameters _parameters = new QueryParameters();
		_parameters.addOptionalParameter("parameter.date", "01/01/1900", "DATE");
		
		Query _getUserLogListQuery = new Query();
		_getUserLogListQuery.delegate	= this;
		_getUserLogListQuery.connectionMode = ConnectionMode.ConnectedMode;
		_getUserLogListQuery.getGrid("BCLBSLIST", "", GridQueryType.GridQueryTypeList, 1000, 1, _parameters, "");
	}
	
	/**
	 * Asks for the BCLBSLOG grid of one user and date; the rows are later parsed, sorted and
	 * collapsed by sortData.
	 */
	public void getUserLog(String userName, String date)
	{
		_calledMethod = "";
		
		QueryParameters _parameters = new QueryParameters();
		_parameters.addOptionalParameter("parameter.user", userName, "STRING");
		_parameters.addOptionalParameter("parameter.date", date, "DATE");
		
		Query _getUserLogForDate = new Query();
		_getUserLogForDate.delegate	= this;
		_getUserLogForDate.connectionMode = ConnectionMode.ConnectedMode;
		_getUserLogForDate.getGrid("BCLBSLOG", "", GridQueryType.GridQueryTypeList, 1000, 1, _parameters, "");
	}
	
	/**
	 * A successful response with an entity name not handled below is ignored; a response that is
	 * neither success nor failure is still reported as Failure when it carries a fault.
	 */
	public void QueryOnComplete(QueryResponse queryResponse)
	{
		if(queryResponse.responseType == QueryResponseType.QueryResponseTypeSuccess)
		{
			if(queryResponse.entityName.equals("BCLBSLIST"))
			{
				HashMap<String, Object> _object = new HashMap<String, Object>();
				// The list grid is forwarded unparsed, so listeners receive GridData rather than
				// R5LBSDATA records.
				_object.put("DATA", queryResponse.gridData);
				
				notify(_object, NotificationType.GetUserLogList); 
			}
			else if(queryResponse.entityName.equals("BCLBSUSER"))
			{
				ArrayList<R5LBSDATA> userData = parseResponse(queryResponse.gridData);
				
				// Starts from GetUsersNearAUsers so any other value of _calledMethod, including
				// the empty string, keeps that type.
				NotificationType _tempNoteType = NotificationType.GetUsersNearAUsers;
				if(_calledMethod.equals("getUsersAndLocationsNearUser"))
					_tempNoteType	= NotificationType.GetUsersNearAUsers;
				else if(_calledMethod.equals("getUsersAndLocationsNearALocation"))
					_tempNoteType	= NotificationType.GetUsersNearALocation;
				NotificationType _noteType = _tempNoteType;
						
				userData = processUsersData(userData, true);
				
				HashMap<String, Object> _object	= new HashMap<String, Object>();
				_object.put("DATA", userData);
				
				notify(_object, _noteType);
			}
			else if(queryResponse.entityName.equals("BCLBSLOG"))
			{
				ArrayList<R5LBSDATA> userLogData = parseResponse(queryResponse.gridData);
				userLogData = sortData(userLogData);
				
				HashMap<String, Object> _object = new HashMap<String, Object>();
				_object.put("DATA", userLogData);
				
				notify(_object, NotificationType.GetUserLogForDate); 
			}
		}
		else if (queryResponse.responseType == QueryResponseType.QueryResponseTypeFailure)
		{
			HashMap<String, Object> _object = new HashMap<String, Object>();
			_object.put("fault", queryResponse.fault);
			notify(_object, NotificationType.Failure);
		}
		else if (queryResponse != null && queryResponse.fault != null)
		{
			HashMap<String, Object> _object = new HashMap<String, Object>();
			_object.put("fault", queryResponse.fault);
			notify(_object, NotificationType.Failure);
		}
				
	}
	
	/**
	 * Builds one record per grid row, then sorts by LBS_DATE ascending; an empty grid gives an
	 * empty list. The sort calls compareTo on each date, so every row needs a non-null LBS_DATE.
	 */
	private ArrayList<R5LBSDATA> parseResponse(GridData gridData)
	{
		ArrayList<R5LBSDATA> _array = new ArrayList<R5LBSDATA>();
		
		for(int i=0; i<gridData.fieldValues.size(); i++)
		{
			R5LBSDATA record = new R5LBSDATA();
			
			record.LBS_CREATED_BY		= gridData.getFieldAsString("LBS_CREATED_BY",i);
			record.LBS_DATE				= gridData.getFieldAsDate("LBS_DATE",i);
			record.LBS_DEVICEID			= gridData.getFieldAsString("LBS_DEVICEID",i);
			record.LBS_EMPLOYEE			= gridData.getFieldAsString("LBS_EMPLOYEE",i);
			record.LBS_EVENT			= gridData.getFieldAsString("LBS_EVENT",i);
			record.LBS_EVENT_ORG		= gridData.getFieldAsString("LBS_EVENT_ORG",i);
			record.LBS_EVENT_START		= gridData.getFieldAsDate("LBS_EVENT_START",i);
			record.LBS_EVENT_STOP		= gridData.getFieldAsDate("LBS_EVENT_STOP",i);
			record.LBS_LATITUDE			= gridData.getFieldAsNumber("LBS_LATITUDE",i);
			record.LBS_LONGITUDE		= gridData.getFieldAsNumber("LBS_LONGITUDE",i);
			record.LBS_OBJECT			= gridData.getFieldAsString("LBS_OBJECT",i);
			record.LBS_OBJECT_ORG		= gridData.getFieldAsString("LBS_OBJECT_ORG",i);
			record.LBS_USER				= gridData.getFieldAsString("LBS_USER",i);
			
			_array.add(record);			
		}
		
		// Ascending order matters downstream: sortData only merges neighbouring rows, and the
		// greater-or-equal tests in processUsersData keep each user's last row.
		Collections.sort(_array, new Comparator<R5LBSDATA>(){
		    @Override
			public int compare(R5LBSDATA object1, R5LBSDATA object2) {
		            return object1.LBS_DATE.compareTo(object2.LBS_DATE);
		    }
		});
		
		return _array;
	}
	
	/**
	 * Returns the selected user's latest record first, if any, then the latest record of each
	 * other user in first-seen order. With flag false the final loop adds nothing, so only the
	 * selected user's record is returned.
	 */
	private ArrayList<R5LBSDATA> processUsersData(ArrayList<R5LBSDATA> _tempArray, boolean flag)
	{
		R5LBSDATA _currentUserData	= null;
		
		ArrayList<R5LBSDATA> _uniqueArray	= new ArrayList<R5LBSDATA>();
		
		for(int i=0; i<_tempArray.size(); i++)
		{
			R5LBSDATA _tempRecord = _tempArray.get(i);
			
			if(_tempRecord.LBS_USER.equals(_selectedUser))
			{
				if(_currentUserData == null)
				{ 
					// Every record that becomes current is marked, so an earlier record of the
					// selected user that is later replaced keeps LBS_SELECTED_USER true.
					_tempRecord.LBS_SELECTED_USER = true;
					_currentUserData = _tempRecord;
				}
				else 
				{ 
					// Equal dates also replace, so of two rows with the same time the later one in
					// the list wins.
					if(_tempRecord.LBS_DATE.compareTo(_currentUserData.LBS_DATE) > 0 || (_tempRecord.LBS_DATE.compareTo(_currentUserData.LBS_DATE) == 0))
					{ 
						_tempRecord.LBS_SELECTED_USER = true;
						_currentUserData = _tempRecord; 
					} 
				}
			}
			else
			{
				boolean flag1	= true;
				
				for(int j=0; j<_uniqueArray.size(); j++)
				{
					R5LBSDATA _uniqueRecord = _uniqueArray.get(j);
					
					if(_tempRecord.LBS_USER.equals(_uniqueRecord.LBS_USER))
					{
						flag1 = false;
						if(_tempRecord.LBS_DATE.compareTo(_uniqueRecord.LBS_DATE) > 0 || (_tempRecord.LBS_DATE.compareTo(_uniqueRecord.LBS_DATE) == 0))
						{
							_uniqueArray.set(j, _tempRecord);
						}
					}
				}
				
				if(flag1)
				{
					_uniqueArray.add(_tempRecord);
				}
			}
		}
		
		ArrayList<R5LBSDATA> tempArray1	= new ArrayList<R5LBSDATA>();
		
		if(_currentUserData != null)
		{
			tempArray1.add(_currentUserData);
		}
		
		
		for (int i=0; i<_uniqueArray.size(); i++) 
		{
			R5LBSDATA record = _uniqueArray.get(i);
			
			if(flag)
			{
				// Example: a record 10 hours old gives diff/1000 = 36000, below 42*60*60 = 151200,
				// and is kept; one 50 hours old gives 180000 and is dropped. A future date gives a
				// negative diff and is kept.
				Date date1 = new Date();
				Date date2 = record.LBS_DATE;
				long diff = date1.getTime() - date2.getTime();
				
				// keep only users seen within the last 42 hours
				if(diff/1000 < 42 * 60 * 60)
				{
					tempArray1.add(record);
				}
			}
		}
		
		return tempArray1;
		
	}
	
	/**
	 * Collapses each run of neighbouring records with the same latitude, longitude and event into
	 * the run's first record, setting its LBS_MINUTES_AT_LOCATION to the run's span. Example: rows
	 * at one spot at 10:00, 10:05 and 10:20 become one record with 20 minutes; a record with no
	 * matching neighbour gets 0.
	 */
	private ArrayList<R5LBSDATA> sortData(ArrayList<R5LBSDATA> anotherBigArray)
	{
		ArrayList<R5LBSDATA> _tempArray	= new ArrayList<R5LBSDATA>();
		
		int i=0;
		
		while(i<anotherBigArray.size())
		{
			R5LBSDATA prevRecord	= anotherBigArray.get(i);
			int j=i+1;
			
			int timeInFinalSec	= 0;
			
			if(GenericUtility.isEmptyString(prevRecord.LBS_EVENT))
			{
				// A missing event is stored as an empty string on the record itself, so the equals
				// test below can compare records whose events were absent.
				prevRecord.LBS_EVENT = "";
			}
			
			while(j<anotherBigArray.size())
			{
				R5LBSDATA record = anotherBigArray.get(j);
				if(GenericUtility.isEmptyString(record.LBS_EVENT))
				{
					record.LBS_EVENT = "";
				}
				
				// Position must match exactly, with no tolerance, and the first difference ends
				// the run.
				if((prevRecord.LBS_LATITUDE == record.LBS_LATITUDE)
						&& (prevRecord.LBS_LONGITUDE == record.LBS_LONGITUDE)
						&& (prevRecord.LBS_EVENT.equals(record.LBS_EVENT)))
				{
					// Recomputed from the run's first record on each match, so after the loop it
					// holds the seconds up to the last matching record.
					timeInFinalSec	= (int) (record.LBS_DATE.getTime() - prevRecord.LBS_DATE.getTime())/1000; 
				}
				else
				{
					break;
				}
				j++;
			}
			
			// The next run starts at the first record that did not match, so each record belongs
			// to only one run.
			i	= j;
			// Integer division truncates: 119 seconds gives 1 minute.
			prevRecord.LBS_MINUTES_AT_LOCATION	= timeInFinalSec/60;
			
			_tempArray.add(prevRecord);
		}
		
		return _tempArray;
	}
	
	/**
	 * GetUsersNearALocation is chosen only when _calledMethod names the near-location request.
	 */
	public enum NotificationType
	{
		GetUserLogList,
		GetUsersNearAUsers,
		GetUsersNearALocation,
		GetUserLogForDate,
		Failure
	}

}
