/*
 * Manages locally stored labor bookings (rows of R5BOOKEDHOURS) for a work-order activity: loading
 * booking defaults, reading one booking, and adding, updating or deleting bookings. runRequest
 * picks the path by request name or type. Adds pass through a chain of validators, and the first
 * message returned stops the add and is stored in the inherited error field. Each write is
 * followed by updateQueue or deleteQueue, keyed by caret-joined "NAME=value" strings. The static
 * mecParentWo is set only when defaults are loaded, and the later read, multi-equipment add and
 * delete paths read it, so a defaults request for the work order is expected before those calls.
 */
package com.branerix.android.eam.common.queries.services;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Failures reach the caller through the inherited error field and a null return from runRequest,
 * never through exceptions thrown on purpose.
 */
public class BookLaborService extends BaseService {
	/**
	 * Static, so every instance shares it, and it keeps the event code from the most recent
	 * defaults load. getLaborBooking, addMECWORecords and deleteBookLabor all read it as the
	 * multi-equipment parent work order.
	 */
	public static String mecParentWo;
	/**
	 * Appended with no separator to the formatted end time, giving "00:00Next Day", when a booking
	 * reaches or passes midnight.
	 */
	private final static String Next_Day = "Next Day";
	
	@Override
	public String getParamAndValuesKey(Object model) {
		R5BOOKEDLABOR booLabor = (R5BOOKEDLABOR) model;
		 // BOO_ACD must hold an integer string here, or parseInt throws NumberFormatException.
		 int acdVal =Integer.parseInt(booLabor.BOO_ACD);
		return getParamKey((R5BOOKEDLABOR) model,acdVal);
	}
	
	@Override
	public String getTableParamAndValuesKey(Object model) {
		R5BOOKEDLABOR booLabor = (R5BOOKEDLABOR) model;
		 int acdVal =Integer.parseInt(booLabor.BOO_ACD);
		return getTableKey((R5BOOKEDLABOR) model,acdVal);
	}
	
	@Override
	public QueryParameters getWebQueryParameters(Object model) {
		R5BOOKEDLABOR booLabor = (R5BOOKEDLABOR) model;
		QueryParameters params = new QueryParameters();
		params.addField("JOBNUM", booLabor.BOO_EVENT);	
		params.addField("ORGANIZATIONCODE", GenericUtility.getSessionData().getLogInUser().getLoginOrg());
		params.addField("ACTIVITYCODE", booLabor.BOO_ACT);
		return params;
	}	

	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) {
		ArrayList data = null;
		// The request name is checked before the request type, so this name always takes the
		// defaults path whatever its type. String.valueOf turns a missing field into the text
		// "null".
		if (queryArgs.requestName.equals("GetLaborBookingDefault")){
			 QueryParameters param = queryArgs.parameters;
			 String eventCode=String.valueOf(param.getFields().get("JOBNUM"));
			 String activityCode = String.valueOf(param.getFields().get("ACTIVITYCODE"));
			 data = getDefaultLaborBookingForWorkOrder(eventCode,activityCode);	
		}else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel){
			data = new ArrayList<Object>();
		    R5BOOKEDLABOR  bookLabor;
		    
		    QueryParameters param = queryArgs.parameters;
			String eventCode = String.valueOf(param.getFields().get("JOBNUM"));
			String activityCode = String.valueOf(param.getFields().get("ACTIVITYCODE"));
			// BOOID is later parsed with Integer.parseInt, so it must be numeric.
			String booId = String.valueOf(param.getFields().get("BOOID"));
		     
			bookLabor = getLaborBooking(eventCode,activityCode,booId);
			data.add(bookLabor);
		}else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd){
			R5BOOKEDLABOR  bookLabor = (R5BOOKEDLABOR) queryArgs.model;
			// The checks run in this order: date worked, hours total, overlap, start time. The
			// first non-null message becomes the fault, and nothing is inserted.
			String error = validateDateWorked(bookLabor);
			if(error == null)
			{
				error = isHoursValid(bookLabor);
				if(error == null)
				{
					// The overlap check is skipped when the equipment equals the localized "All
					// Equipment" label, which is the split booking that addMECWORecords spreads
					// across child work orders.
					if(!GenericUtility.equal(GenericUtility.getString("All Equipment"), bookLabor.BOO_EQUIP))
						error = validateOverlappingHours(bookLabor);
					
					if(error == null)
					{					
						error = validateStartTime(bookLabor);
						
						if(error == null)
						{
							// In the shown code addBookLabor always returns true. It also
							// overwrites BOO_ACD with the newly allocated negative id, and that id
							// is the one echoed back below.
							if (addBookLabor(bookLabor)){
								
								data = new ArrayList<Object>();
								HashMap<String,Object> item = new HashMap<String,Object>();
								item.put("BOO_EVENT", bookLabor.BOO_EVENT);
								item.put("BOO_ACT", bookLabor.BOO_ACT);
								item.put("BOO_ACD", bookLabor.BOO_ACD);
								data.add(item);
								}
						}
						else
						{
							this.error = new ServiceError();
							this.error.setFault(error);
						}
					}
					else
					{
						this.error = new ServiceError();
						this.error.setFault(error);
					}
				}
				else
				{
					this.error = new ServiceError();
					this.error.setFault(error);
				}
			}
			else
			{
				this.error = new ServiceError();
				this.error.setFault(error);
			}

		}else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync){
			R5BOOKEDLABOR  bookLabor = (R5BOOKEDLABOR) queryArgs.model;
			String error = validateDateWorked(bookLabor);
			if(error == null)
			{
				// Updates are allowed only while the stored row's DMLTYPE is still "A". Otherwise
				// the fault says the record is already synchronized and carries fault code "0".
				if(isDeleteDmlType(bookLabor)){
					// Sync re-checks only the date worked and the hours total, not overlap or
					// start time.
					error = isHoursValid(bookLabor);
					if(error == null )
					{
						if (updateBookLabor(bookLabor))
						{
							
							data = new ArrayList<Object>();
							HashMap<String,Object> item = new HashMap<String,Object>();
							item.put("BOO_EVENT", bookLabor.BOO_EVENT);
							item.put("BOO_ACT", bookLabor.BOO_ACT);
							item.put("BOO_ACD", bookLabor.BOO_ACD);
							data.add(item);
						}
					}
					else
					{
						this.error = new ServiceError();
						this.error.setFault(error);
					}
				}
				else{
						this.error = new ServiceError();
						this.error.setFault(GenericUtility.getString("Cannot update this record. This record has already been synchronized."));
						this.error.setFaultCode("0");
				}
			}
			else
			{
				this.error = new ServiceError();
				this.error.setFault(error);
			}
		}
		else if(queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete){
				R5BOOKEDLABOR  bookLabor = (R5BOOKEDLABOR) queryArgs.model;
				// Deletes use the same DMLTYPE "A" gate as updates.
				if(isDeleteDmlType(bookLabor)){
					if (deleteBookLabor(bookLabor)){
						
						data = new ArrayList<Object>();
						HashMap<String,Object> item = new HashMap<String,Object>();
						item.put("BOO_EVENT", bookLabor.BOO_EVENT);
						item.put("BOO_ACT", bookLabor.BOO_ACT);
						item.put("BOO_ACD", bookLabor.BOO_ACD);
						data.add(item);
					}
				}
				else{
					this.error = new ServiceError();
					this.error.setFault(GenericUtility.getString("Cannot delete. This record has already been synchronized."));
					this.error.setFaultCode("0");
				}
			}
		return data;
				
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	private R5BOOKEDLABOR getLaborBooking(String jobNum, String actCode, String booId)
	{
		R5BOOKEDLABOR bookLabor = new R5BOOKEDLABOR();
		DBManager db = new DBManager();
		
		String sql = "Select BOO_EVENT, BOO_ACT, BOO_ACD, BOO_DATE, BOO_OCTYPE, BOO_PERSON, BOO_HOURS, " +
				     "BOO_MRC,BOO_TRADE, BOO_CORRECTION, BOO_SPLITHOURS,BOO_ALIAS,BOO_ORIGHOURS, BOO_ON, BOO_OFF, DMLTYPE from R5BOOKEDHOURS " +
				     "where BOO_EVENT = " +db.sqlSafe(jobNum) + " and BOO_ACT = " + db.sqlSafe(actCode) + "and BOO_ACD = " + db.sqlSafe(Integer.parseInt(booId));
		
		GridData gridataNew = db.getData(sql);
		
		if(gridataNew.fieldValues.size()>0)
		{
			bookLabor.BOO_EVENT= gridataNew.getFieldAsString("BOO_EVENT", 0);
			bookLabor.BOO_ACT= gridataNew.getFieldAsString("BOO_ACT", 0);
			// A blank correction flag is shown as "-", the same default that addBookLabor stores.
			if (!GenericUtility.isStringBlank(gridataNew.getFieldAsString("BOO_CORRECTION", 0)))
				bookLabor.BOO_CORRECTION = gridataNew.getFieldAsString("BOO_CORRECTION", 0);
			else
				bookLabor.BOO_CORRECTION = "-";
			bookLabor.BOO_OCTYPE = gridataNew.getFieldAsString("BOO_OCTYPE", 0);
			bookLabor.BOO_TRADE= gridataNew.getFieldAsString("BOO_TRADE", 0);
			bookLabor.BOO_PERSON=  gridataNew.getFieldAsString("BOO_PERSON", 0);
			bookLabor.BOO_HOURS= gridataNew.getFieldAsNumber("BOO_HOURS", 0);
			bookLabor.BOO_MRC = gridataNew.getFieldAsString("BOO_MRC", 0);
			bookLabor.BOO_ACD = gridataNew.getFieldAsString("BOO_ACD", 0);
			bookLabor.BOO_DATE = gridataNew.getFieldAsDate("BOO_DATE", 0);
			bookLabor.BOO_ALIAS = gridataNew.getFieldAsString("BOO_ALIAS", 0);	
			bookLabor.BOO_SPLITHOURS=gridataNew.getFieldAsString("BOO_SPLITHOURS", 0);
			bookLabor.DMLType = gridataNew.getFieldAsString("DMLTYPE", 0);
			// Split header rows ("A" or "O") are stored with BOO_HOURS 0 and the full amount in
			// BOO_ORIGHOURS (see addMECWORecords), so the original amount is shown instead.
			if (bookLabor.BOO_SPLITHOURS.equals("A") || bookLabor.BOO_SPLITHOURS.equals("O"))			
				bookLabor.BOO_HOURS = gridataNew.getFieldAsNumber("BOO_ORIGHOURS", 0);

			// BOO_ISBOOPLAN stays unset when no BOOPLAN install row exists, and becomes "true"
			// only for the exact value "ON".
			GridData gridatabooplan = db.getData("Select INS_DESC from R5INSTALL where INS_CODE= 'BOOPLAN'");
			if(gridatabooplan.fieldValues.size()>0)
			{
				String booPlanValue =gridatabooplan.getFieldAsString("INS_DESC", 0);
				if(!GenericUtility.isStringBlank(booPlanValue) && booPlanValue.equals("ON"))
					bookLabor.BOO_ISBOOPLAN = "true";
				else
					bookLabor.BOO_ISBOOPLAN = "false";
			}
			
			// BOO_ON and BOO_OFF hold seconds since midnight, as written by convertTimeToSeconds.
			// A null column counts as 0.
			int booON=0;
			int booOFF=0;
			if(gridataNew.getFieldAsNumber("BOO_ON", 0)!= null)
				booON =gridataNew.getFieldAsNumber("BOO_ON", 0).intValue() ;
			if(gridataNew.getFieldAsNumber("BOO_OFF", 0)!= null)
				booOFF = gridataNew.getFieldAsNumber("BOO_OFF", 0).intValue() ;
		
			//Set the start and end time
			int starthours=booON/3600;
			// Worked example: booON 30600 gives starthours 8, then (30600-28800)/60 = 30 minutes.
			// sthours = 8 + (3000/60)/100 = 8.5 decimal hours, which is used below to test whether
			// the booking crosses midnight.
			int startminutes= (booON - (starthours*60*60))/60;
			double sthours = starthours + ((double)((startminutes)*100)/60)/100;
			int endhours=booOFF/3600;
			int endminutes= (booOFF - (endhours*60*60))/60;
			// When both times are 00:00 the booking is treated as hours-only, with no start time.
			if(starthours == 0 && startminutes == 0
					&& endhours == 0 && endminutes == 0)
			{
				bookLabor.BOO_STARTTIME = null;
			}
			else if(starthours == 24)
			{
				starthours = 0;
				startminutes = 0;
				bookLabor.BOO_STARTTIME = String.format("%02d:%02d", starthours, startminutes);
			}
			else
			{
				bookLabor.BOO_STARTTIME = String.format("%02d:%02d", starthours, startminutes);
			}
			
			if(endhours == 0 && endminutes == 0 &&
					starthours == 0 && startminutes == 0)
			{
				bookLabor.BOO_ENDTIME = null;
			}
			else if((bookLabor.BOO_HOURS.floatValue()+sthours)>=24 && starthours != 24)
			{
				endhours = 0;
				endminutes = 0;
				
				bookLabor.BOO_ENDTIME = String.format("%02d:%02d", endhours, endminutes)  + Next_Day;
			}
			else
			{
				bookLabor.BOO_ENDTIME =  String.format("%02d:%02d", endhours, endminutes);
			}
			// The end time without the suffix is used to parse BOO_OFF below. After the next-day
			// branch it is "00:00".
			String booEndTime =  String.format("%02d:%02d", endhours, endminutes);
			
			// Booked hours as HH:mm, shown negative for "+" corrections
			int secs = (int)(bookLabor.BOO_HOURS.doubleValue() * 3600);
			int booHours =(int) ((secs)/3600.0);
			int boohoursmin =(int) Math.round((secs-(booHours*60*60))/60d);

			if(bookLabor.BOO_CORRECTION.equals("+"))
				bookLabor.BOO_DIS_HOURS =  String.format("-%02d:%02d", Math.abs(booHours), Math.abs(boohoursmin));
			else
				bookLabor.BOO_DIS_HOURS = String.format("%02d:%02d", booHours, boohoursmin);
						  
			// The multi-equipment handling below runs when either the booking's event or its
			// parent work order is reported as a multi-equipment parent; the utility returns the
			// text "true".
			if( GenericUtility.isMecParentWorkOrder(GenericUtility.getParentWo(jobNum)).equals("true") || (GenericUtility.isMecParentWorkOrder(jobNum)).equals("true"))
			{
				// This is true only when the booking was made on the work order whose defaults
				// were loaded last, and then the equipment is shown as the localized "WO Header
				// Equipment".
				boolean vIsMecParent = bookLabor.BOO_EVENT.equals(mecParentWo);
				
				// A non-split row with the same alias gives the event's equipment. A split header
				// instead gets "All Equipment", and a row with no alias falls back to the second
				// query.
				GridData gridataequip = db.getData("Select evt_object from R5EVENTS, R5BOOKEDHOURS where EVT_CODE= "+db.sqlSafe(bookLabor.BOO_EVENT) +" and boo_event=evt_code and boo_splithours='N' and boo_alias="+db.sqlSafe(bookLabor.BOO_ALIAS));
				if(gridataequip.fieldValues.size()>0)	
				{
					String equipValue = gridataequip.getFieldAsString("EVT_OBJECT", 0);
					
					if(vIsMecParent)
						bookLabor.BOO_EQUIP = GenericUtility.getString("WO Header Equipment");
					else
						bookLabor.BOO_EQUIP = equipValue;
					
					bookLabor.BOO_RELATED_WO = bookLabor.BOO_EVENT;
				}
				else if (bookLabor.BOO_SPLITHOURS.equals("A") ||  bookLabor.BOO_SPLITHOURS.equals("O"))
					bookLabor.BOO_EQUIP = GenericUtility.getString("All Equipment");
				else
				{
					GridData gridataequip1 = db.getData("Select distinct evt_object from R5EVENTS, R5BOOKEDHOURS where EVT_CODE= "+db.sqlSafe(bookLabor.BOO_EVENT) +" and boo_event=evt_code and boo_splithours='N' and boo_alias is null ");
					if(gridataequip1.fieldValues.size()>0)
					{
						String equipValue = gridataequip1.getFieldAsString("EVT_OBJECT", 0);

						if(vIsMecParent)
							bookLabor.BOO_EQUIP = GenericUtility.getString("WO Header Equipment");
						else
							bookLabor.BOO_EQUIP = equipValue;
							
						bookLabor.BOO_RELATED_WO = bookLabor.BOO_EVENT;
					}
				}
				// More than one row sharing the alias marks this as part of a split. The displayed
				// ACD is then replaced by the split header's ACD (the row whose splithours is not
				// 'N'), so edits and deletes address the header.
				gridataequip = db.getData("Select count(*) total from R5BOOKEDHOURS where boo_alias="+db.sqlSafe(bookLabor.BOO_ALIAS));
				if(gridataequip.fieldValues.size()>0)
				{
					Number total = (Number)gridataequip.getFieldAsNumber("total", 0);
					if(total.intValue()>1)
					{
						bookLabor.additionalFields.put("isSplitChild", true);
						GridData data=db.getData("select BOO_ACD from R5BOOKEDHOURS where BOO_ALIAS ="+db.sqlSafe(bookLabor.BOO_ALIAS)+" and boo_splithours<>'N' and BOO_ACT ="+db.sqlSafe(bookLabor.BOO_ACT));
						if(data.fieldValues.size()!=0)
						{
							bookLabor.BOO_ACD=data.getFieldAsString("boo_acd", 0);
						}
					}
				}
				// BOO_EVENT is switched to the parent work order when one exists. BOO_RELATED_WO,
				// where set above, keeps the child event.
				String vParentWo = GenericUtility.getParentWo(bookLabor.BOO_EVENT);
				if(vParentWo != null)
				 bookLabor.BOO_EVENT = vParentWo;
			}
			

			// Full BOO_ON and BOO_OFF dates are rebuilt from BOO_DATE plus the HH:mm text. A parse
			// failure is only logged, and that field stays unset.
			if(bookLabor.BOO_STARTTIME != null){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = sdf.format(bookLabor.BOO_DATE);

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dateTimeString = String.format("%s %s", dateString, bookLabor.BOO_STARTTIME);
				try {
					Date booOnDate = sdf1.parse(dateTimeString);
					bookLabor.BOO_ON = booOnDate;
				} catch (ParseException e) {
					Logger.printStackTrace(e);
				}
				
				// In the next-day case BOO_OFF is BOO_ON plus the booked hours in seconds. For
				// example, 20:00 plus 4 × 3600 s lands on 00:00 of the following day instead of
				// 00:00 of BOO_DATE.
				if((bookLabor.BOO_HOURS.floatValue()+sthours)>=24 && starthours != 24)
				{
					Double Interval=bookLabor.BOO_HOURS.doubleValue()*60*60;
					bookLabor.BOO_OFF= GenericUtility.addSeconds(bookLabor.BOO_ON,Integer.toString(Interval.intValue()));
				}
				else{
				
					String dateTimeString1 = String.format("%s %s", dateString, booEndTime);
					try {
						Date booOffDate = sdf1.parse(dateTimeString1);
						bookLabor.BOO_OFF = booOffDate;
					} catch (ParseException e) {
						Logger.printStackTrace(e);
					}
				}
				
			}
		}
		
		
		return bookLabor;
	}
	
	/**
	 * Returns an empty list when the BOOPLAN install row is missing. With "ON", trade and
	 * department come from the activity; otherwise they come from the person assigned to the
	 * event.
	 */
	private ArrayList getDefaultLaborBookingForWorkOrder(String eventCode, String actCode)
	{
		DBManager db = new DBManager();
		ArrayList items = new ArrayList();
		
		String sql = "Select INS_DESC from R5INSTALL where INS_CODE= 'BOOPLAN'";
		GridData gridataNew = db.getData(sql);
		
		if(gridataNew.fieldValues.size()>0)
		{
			String booPlanValue =gridataNew.getFieldAsString("INS_DESC", 0);
			if(!GenericUtility.isStringBlank(booPlanValue) && booPlanValue.equals("ON"))
			{
				sql= 	"Select EVT_MRC AS ACTIVITY_DEPARTMENTID_DEPARTMENTCODE,ACT_TRADE AS ACTIVITY_TRADEID_TRADECODE," +
		    			"MRC_DESC,TRD_DESC,ACT_STARTTIME,EVT_MULTIEQUIP from R5EVENTS, R5ACTIVITIES, R5MRCS, R5TRADES " +
		    			"where EVT_CODE=ACT_EVENT and EVT_CODE="+db.sqlSafe(eventCode)+"and ACT_ACT="+db.sqlSafe(actCode)+"and EVT_MRC=MRC_CODE and ACT_TRADE=TRD_CODE";
				gridataNew = db.getData(sql);
				items = gridData(gridataNew, booPlanValue, eventCode, actCode);
			}
			else
			{
				sql = "SELECT PER_TRADE AS ACTIVITY_TRADEID_TRADECODE, TRD_DESC, PER_MRC AS ACTIVITY_DEPARTMENTID_DEPARTMENTCODE,MRC_DESC " +
				      "FROM R5PERSONNEL INNER JOIN R5EVENTS ON PER_CODE = EVT_PERSON " +
				      "LEFT OUTER JOIN R5TRADES ON PER_TRADE = TRD_CODE " +
				      "LEFT OUTER JOIN R5MRCS ON MRC_CODE = PER_MRC " +
				      "WHERE EVT_CODE="+db.sqlSafe(eventCode);
				gridataNew = db.getData(sql);
				items = gridData(gridataNew, booPlanValue, eventCode, actCode);
			}
				
		}
		return items;
	}
	
	/**
	 * Always returns a single-item list. Only the first result row is used, and an empty result
	 * gives blank trade and department codes.
	 */
	private ArrayList gridData(GridData results, String booPlanValue, String eventCode, String actCode)
	{
		ArrayList items;
		items = new ArrayList();
			HashMap<String,Object> item = new HashMap<String,Object>();
				
			// This is the only place mecParentWo is set, so later multi-equipment adds, reads and
			// deletes depend on this defaults call having run for the right work order.
			mecParentWo=eventCode;
			item.put("ACTIVITY_ACTIVITYID_WORKORDERID_JOBNUM", eventCode);
	
			item.put("ACTIVITY_ACTIVITYID_ACTIVITYCODE", actCode);

			if(results.fieldValues.size() == 0)
				item.put("ACTIVITY_TRADEID_TRADECODE", "");
			else
				item.put("ACTIVITY_TRADEID_TRADECODE", results.getFieldAsString("ACTIVITY_TRADEID_TRADECODE", 0));

			if(results.fieldValues.size() == 0)
				item.put("ACTIVITY_DEPARTMENTID_DEPARTMENTCODE", "");
			else
				item.put("ACTIVITY_DEPARTMENTID_DEPARTMENTCODE", results.getFieldAsString("ACTIVITY_DEPARTMENTID_DEPARTMENTCODE", 0));
			
			String sOccupationType = getOccupationType();
			
			item.put("OCCUPATIONTYPE_OCCUPATIONTYPECODE",  sOccupationType);

			// Any value other than exactly "OFF" maps to "true".
			item.put("IS_BOOPLAN_ON", booPlanValue.equals("OFF") ? "false" : "true");
		
			BaseSecurityService baseSec = new BaseSecurityService(eventCode);
			String deptSec = baseSec.getDeptSecurity();
			
			// The department-security key is written only for "+" or "-"; any other value leaves
			// it absent from the map.
			if(deptSec.compareTo("+") ==0)
			{
				item.put("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY",  "true");
			}
			else if (deptSec.compareTo("-") ==0)
			{
					item.put("WORKORDER_WORKORDEREXT_HAS_DEPARTMENT_SECURITY",  "false");
			}
			
			HashMap<String, Object> jAuthSec = baseSec.getJAUTHSecurity();
			
			// Each JTAuth key is written only for the exact strings "true" or "false", and the
			// keys are skipped entirely when no JTAuth data is returned.
			if(jAuthSec != null)
			{
				if(jAuthSec.get("JTA_UPDATE").equals("true"))
				{			
					//Can Update
					item.put("WORKORDER_WORKORDEREXT_JTAUTH_CAN_UPDATE",  "true");
				}
				else if(jAuthSec.get("JTA_UPDATE").equals("false"))
				{
					//Cannot Update
					item.put("WORKORDER_WORKORDEREXT_JTAUTH_CAN_UPDATE", "false");
				}
	
				if(jAuthSec.get("JTA_DELETE").equals("true"))
				{
					//Can Delete
					item.put("WORKORDER_WORKORDEREXT_JTAUTH_CAN_DELETE",  "true");
				}
				else if(jAuthSec.get("JTA_DELETE").equals("false"))
				{
					//Cannot Delete
					item.put("WORKORDER_WORKORDEREXT_JTAUTH_CAN_DELETE",  "false");
				}
			}
	
			if(baseSec.getWorkRequestSecurity() == true)
			{			
				item.put("WORKORDER_WORKORDEREXT_IS_WORKREQUEST",  "true");
			}
			else
			{
				item.put("WORKORDER_WORKORDEREXT_IS_WORKREQUEST",  "false");
			}
	
			if(baseSec.getIsCompletedSecurity() == true)
			{
				item.put("WORKORDER_WORKORDEREXT_IS_COMPLETED",  "true");
			}
			else
			{
				item.put("WORKORDER_WORKORDEREXT_IS_COMPLETED",  "false");
			}

	    	item.put("WORKORDER_WORKORDEREXT_IS_MULTI_EQUIP_PARENT", GenericUtility.isMecParentWorkOrder(eventCode));
	    	item.put("WORKORDER_WORKORDEREXT_HAS_MULTI_CHILD_CLOSED",GenericUtility.hasMultiChildClosed(eventCode));
	    	item.put("WORKORDER_WORKORDEREXT_ALL_MULTI_CHILD_CLOSED",GenericUtility.hasAllMultiChildClosed(eventCode));
	    	
			items.add(item);
		return items;

		
	}
	@SuppressLint("SimpleDateFormat")
	private Boolean updateEventStartDate(R5BOOKEDLABOR bookLabor) {
		
		DBManager db = new DBManager();
		String sql = "SELECT IFNULL(EVT_START,'') as EVT_START FROM R5EVENTS WHERE EVT_CODE ="+db.sqlSafe(bookLabor.BOO_EVENT);
		GridData gridData = db.getData(sql);

		String startDate= gridData.getFieldAsString("EVT_START", 0);
		
		if(GenericUtility.isStringBlank(startDate))
		{
			String sEvtDate;
			if(GenericUtility.isStringBlank(bookLabor.BOO_STARTTIME)){
				sEvtDate =  GenericUtility.date_SimpleFormat(bookLabor.BOO_DATE);
			}
			else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				sEvtDate = sdf.format(bookLabor.BOO_DATE);
			}
				String sqlUpdate ="Update r5events set EVT_START="+db.sqlSafe(sEvtDate)+"where evt_code="+db.sqlSafe(bookLabor.BOO_EVENT);
		 		db.executeNonQuery(sqlUpdate);
		}
		return true;
	}
	
	/**
	 * Sums BOO_HOURS of the other rows on the same event and activity (skipping the row with this
	 * ACD) and rejects the entry when its hours plus the absolute sum fall below zero. Example:
	 * existing 3 and 2 give 5; a correction of -6 gives -1 and is rejected, while -4 passes. With
	 * no rows it returns null.
	 */
	private String isHoursValid(R5BOOKEDLABOR bookLabor)
	{
		DBManager db = new DBManager();
		String booAcd,error;
		float totalBooHours = 0;
		
		String sql = "select BOO_HOURS, BOO_ACD from R5BookedHours where BOO_EVENT = " +
					 db.sqlSafe(bookLabor.BOO_EVENT) + " and BOO_ACT =" + db.sqlSafe(bookLabor.BOO_ACT);
		GridData gridData = db.getData(sql);
		
		if(gridData.fieldValues.size()>0)
		{
			for (int i = 0; i < gridData.fieldValues.size(); i++) { 
				booAcd = gridData.getFieldAsString("BOO_ACD", i);
				if(!(booAcd == null ? bookLabor.BOO_ACD == null : booAcd.equals(bookLabor.BOO_ACD)))
				    totalBooHours += gridData.getFieldAsNumber("BOO_HOURS", i).floatValue();
			   }
			
			if( bookLabor.BOO_HOURS.floatValue() + Math.abs(totalBooHours) < 0 )
			{
				error = GenericUtility.getString("You may not correct more hours than have been booked for the employee on the specified Date Worked. Enter another value.");
				return error;
			}
		}
		return null;
	}
	
	@SuppressLint("SimpleDateFormat")
	private Boolean addBookLabor(R5BOOKEDLABOR bookLabor){
		
		DBManager db = new DBManager();
		String sqlBooAcd ="select min(BOO_ACD) as BOO_ACD from R5BookedHours where boo_acd < 0";
		GridData booAcd = db.getData(sqlBooAcd);
		int acdValue = 0;
		
		Date date = new Date();
		String boo_alias = GenericUtility.getSessionUser().getId()
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(date.getTime());
		
		bookLabor.BOO_ALIAS = boo_alias;

		// When the query returns no row at all, BOO_ACD keeps its incoming value while acdValue
		// stays 0, and that 0 is what the queue keys use.
		if(booAcd.fieldValues.size()>0){
			if(booAcd.getFieldAsString("BOO_ACD", 0)!= null)
				acdValue = ((Number)(booAcd.getFieldAsNumber("BOO_ACD", 0))).intValue()-1;
			
			if(booAcd.getFieldAsString("BOO_ACD", 0)== null || acdValue==0)
				 acdValue=-1;
			
			bookLabor.BOO_ACD = Integer.toString(acdValue);
			
		}
		
		String booON;
		if(bookLabor.BOO_ON != null)
		{
			booON = Integer.toString( convertTimeToSeconds(bookLabor.BOO_ON));
		}
		else
			booON = null;
		
		String booOFF;
		if(bookLabor.BOO_OFF != null)
		{
			booOFF =Integer.toString( convertTimeToSeconds(bookLabor.BOO_OFF));
		}
		else
			booOFF = null;
		
		
		if(GenericUtility.isStringBlank(bookLabor.BOO_CORRECTION)) {
			bookLabor.BOO_CORRECTION = "-";
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sbooDate = sdf.format(bookLabor.BOO_DATE);
		// The date is stored as "yyyy-MM-dd 00:00:00.0", the same text validateOverlappingHours
		// compares BOO_DATE against.
		sbooDate = sbooDate + " 00:00:00.0";
		
		Number boo_Cost = bookLabor.BOO_COST;
		if(boo_Cost == null)
			boo_Cost = 0;
		Number boo_Rate = bookLabor.BOO_RATE;
		if(boo_Rate == null)
			boo_Rate = 0;
		
		
		// Multi-equipment bookings go through addMECWORecords, which writes to mecParentWo or
		// BOO_RELATED_WO instead of BOO_EVENT.
		if(bookLabor.isMECWo){
			addMECWORecords(bookLabor,sbooDate,boo_Cost,boo_Rate,booON,booOFF,acdValue);
		}
		else{
			// DMLTYPE 'A' marks the row as added locally, which is what isDeleteDmlType later
			// checks. BOO_SPLITHOURS 'N' marks it as not split.
			String sqlInsert = "insert into R5BOOKEDHOURS(BOO_EVENT, BOO_ACT, BOO_DATE, BOO_OCTYPE, BOO_PERSON, " +
					"BOO_ON, BOO_OFF, BOO_HOURS, BOO_MRC, BOO_TRADE," +
					"BOO_CORRECTION, BOO_COST, BOO_RATE, BOO_ALIAS, BOO_ACD, DMLTYPE, BOO_SPLITHOURS) values (" +
					db.sqlSafe(bookLabor.BOO_EVENT) + "," + db.sqlSafe(bookLabor.BOO_ACT) + "," + db.sqlSafe(sbooDate) + "," +
					db.sqlSafe(bookLabor.BOO_OCTYPE) + "," + db.sqlSafe(bookLabor.BOO_PERSON) + "," + db.sqlSafe(booON) + "," +
					db.sqlSafe(booOFF) + "," + db.sqlSafe(getDecimalToStringValue(bookLabor.BOO_HOURS)) + "," + db.sqlSafe(bookLabor.BOO_MRC) + ","+
					db.sqlSafe(bookLabor.BOO_TRADE) + "," + db.sqlSafe(bookLabor.BOO_CORRECTION) + "," +
					db.sqlSafe(boo_Cost.floatValue()) + "," + db.sqlSafe(boo_Rate.floatValue()) + "," +
					db.sqlSafe( bookLabor.BOO_ALIAS)+","+db.sqlSafe(Integer.parseInt(bookLabor.BOO_ACD))+" , 'A','N')";
			db.executeNonQuery(sqlInsert);
					
			if(updateEventStartDate(bookLabor)){
				updateQueue("R5BOOKEDLABOR", getTableKey(bookLabor,acdValue), DMLType.DMLTypeAdd, getParamKey(bookLabor,acdValue));
			}
		}
		return true;
	}
	
	/**
	 * Uses seven significant digits with a period decimal separator, and %n appends the platform
	 * line separator to the text. For example, 1.5 becomes "1.500000" followed by that separator.
	 */
	private String getDecimalToStringValue(Number pNumericValue)
	{
		return  String.format(Locale.US, "%.7g%n", pNumericValue);
	}

	private void addMECWORecords(R5BOOKEDLABOR record,String sbooDate,Number boo_Cost, Number boo_Rate,String booON,String booOFF,int acdValue) {
		
		DBManager db = new DBManager();
		String sqlInsert;

		// For "All Equipment" a header row is written on mecParentWo with BOO_HOURS 0 and the full
		// amount in BOO_ORIGHOURS, then one child row per matching child work order. Otherwise a
		// single row goes to BOO_RELATED_WO.
		if(record.BOO_EQUIP.equals(GenericUtility.getString("All Equipment"))){
			sqlInsert = "insert into R5BOOKEDHOURS(BOO_EVENT, BOO_ACT, BOO_DATE, BOO_OCTYPE, BOO_PERSON, " +
					"BOO_ON, BOO_OFF, BOO_HOURS, BOO_MRC, BOO_TRADE," +
					"BOO_CORRECTION, BOO_COST, BOO_RATE,BOO_ALIAS, BOO_ACD, DMLTYPE, BOO_SPLITHOURS, BOO_ORIGHOURS) values (" +
					
					db.sqlSafe(mecParentWo)+","+db.sqlSafe(record.BOO_ACT)+","+db.sqlSafe(sbooDate)+","+db.sqlSafe(record.BOO_OCTYPE)+","+
					db.sqlSafe(record.BOO_PERSON)+","+db.sqlSafe(booON)+","+db.sqlSafe(booOFF)+","+
					db.sqlSafe('0')+","+db.sqlSafe(record.BOO_MRC)+","+db.sqlSafe(record.BOO_TRADE)+","+
					db.sqlSafe(record.BOO_CORRECTION)+","+db.sqlSafe(boo_Cost.floatValue())+","+db.sqlSafe(boo_Rate.floatValue())+","+
					db.sqlSafe(record.BOO_ALIAS)+","+db.sqlSafe(Integer.parseInt(record.BOO_ACD))+" , 'A',"+db.sqlSafe(record.BOO_SPLITHOURS)+", "+
					db.sqlSafe(getDecimalToStringValue(record.BOO_HOURS))+")";



			db.executeNonQuery(sqlInsert);
			
			if(record.BOO_SPLITHOURS.equals("A")){
				// "A" splits across every MEC child of the parent, while "O" (below) leaves out
				// children whose evt_rstatus is 'C'.
				String sql="select distinct evt_code from r5events where EVT_ROUTEPARENT="+db.sqlSafe(mecParentWo)+" and EVT_JOBTYPE='MEC'";
				GridData result = db.getData(sql);
				if(result.fieldValues.size() > 0){
					// Each share is floored to six decimals, and the last child takes the
					// remainder so the shares add up to the total. Example: 10 hours over 3
					// children gives 3.333333, 3.333333 and 10 - 6.666666 = 3.333334.
					double split_quant = (record.BOO_HOURS.doubleValue()/result.fieldValues.size());
					double iDec=Math.floor((Math.pow(10,6) * (split_quant)));
					double dQuant=iDec /Math.pow(10,6);
				
					for(int i = 0; i< result.fieldValues.size(); i++){
						if (i==result.fieldValues.size()-1)
							dQuant=record.BOO_HOURS.doubleValue()-((result.fieldValues.size()-1)*dQuant);	
						String evt_code = result.getFieldAsString("evt_code", i);
						// Child rows carry no start/end seconds, splithours 'N', and the header's
						// alias and ACD. The shared alias is what updateBookLabor and
						// deleteBookLabor use to act on the whole group.
						sqlInsert ="insert into R5BOOKEDHOURS(BOO_EVENT, BOO_ACT, BOO_DATE, BOO_OCTYPE, BOO_PERSON, " +
							"BOO_ON, BOO_OFF, BOO_HOURS, BOO_MRC, BOO_TRADE," +
							"BOO_CORRECTION, BOO_COST, BOO_RATE,BOO_ALIAS, BOO_ACD, DMLTYPE, BOO_SPLITHOURS) values (" +
					
							db.sqlSafe(evt_code) +","+db.sqlSafe(record.BOO_ACT)+","+db.sqlSafe(sbooDate)+","+db.sqlSafe(record.BOO_OCTYPE)+","+
							db.sqlSafe(record.BOO_PERSON)+","+db.sqlSafe(null)+","+db.sqlSafe(null)+","+
							db.sqlSafe(getDecimalToStringValue(dQuant))+","+db.sqlSafe(record.BOO_MRC)+","+db.sqlSafe(record.BOO_TRADE)+","+
							db.sqlSafe(record.BOO_CORRECTION)+","+db.sqlSafe(boo_Cost.floatValue())+","+db.sqlSafe(boo_Rate.floatValue())+","+
							db.sqlSafe(record.BOO_ALIAS)+","+db.sqlSafe(Integer.parseInt(record.BOO_ACD))+" , 'A','N')";
						db.executeNonQuery(sqlInsert);
					}
					
				}
			}
			else if(record.BOO_SPLITHOURS.equals("O")){
				String sql="select distinct evt_code from r5events where EVT_ROUTEPARENT="+db.sqlSafe(mecParentWo)+" and EVT_JOBTYPE='MEC' and evt_rstatus <> 'C'";
				GridData result = db.getData(sql);
				if(result.fieldValues.size() > 0){
					double split_quant = (record.BOO_HOURS.doubleValue()/result.fieldValues.size());
					double iDec=Math.floor((Math.pow(10,6) * (split_quant)));
					double dQuant=iDec /Math.pow(10,6);
				
					for(int i = 0; i< result.fieldValues.size(); i++){
						if (i==result.fieldValues.size()-1)
							dQuant=record.BOO_HOURS.doubleValue()-((result.fieldValues.size()-1)*dQuant);
						String evt_code = result.getFieldAsString("evt_code", i);
						sqlInsert ="insert into R5BOOKEDHOURS(BOO_EVENT, BOO_ACT, BOO_DATE, BOO_OCTYPE, BOO_PERSON, " +
							"BOO_ON, BOO_OFF, BOO_HOURS, BOO_MRC, BOO_TRADE," +
							"BOO_CORRECTION, BOO_COST, BOO_RATE,BOO_ALIAS, BOO_ACD, DMLTYPE, BOO_SPLITHOURS) values (" +
					
							db.sqlSafe(evt_code) +","+db.sqlSafe(record.BOO_ACT)+","+db.sqlSafe(sbooDate)+","+db.sqlSafe(record.BOO_OCTYPE)+","+
							db.sqlSafe(record.BOO_PERSON)+","+db.sqlSafe(null)+","+db.sqlSafe(null)+","+
							db.sqlSafe(getDecimalToStringValue(dQuant))+","+db.sqlSafe(record.BOO_MRC)+","+db.sqlSafe(record.BOO_TRADE)+","+
							db.sqlSafe(record.BOO_CORRECTION)+","+db.sqlSafe(boo_Cost.floatValue())+","+db.sqlSafe(boo_Rate.floatValue())+","+
							db.sqlSafe(record.BOO_ALIAS)+","+db.sqlSafe(Integer.parseInt(record.BOO_ACD))+" , 'A','N')";
						db.executeNonQuery(sqlInsert);
					}
					
				}
			}
			// Only one queue entry is written for the whole split, keyed by the header's values.
			if(updateEventStartDate(record))
			updateQueue("R5BOOKEDLABOR", getTableKey(record, acdValue),DMLType.DMLTypeAdd,getParamKey(record,acdValue));
		}
		else  {
			sqlInsert = "insert into R5BOOKEDHOURS(BOO_EVENT, BOO_ACT, BOO_DATE, BOO_OCTYPE, BOO_PERSON, " +
					"BOO_ON, BOO_OFF, BOO_HOURS, BOO_MRC, BOO_TRADE," +
					"BOO_CORRECTION, BOO_COST, BOO_RATE,BOO_ALIAS, BOO_ACD, DMLTYPE, BOO_SPLITHOURS) values (" +
					
					db.sqlSafe(record.BOO_RELATED_WO)+","+db.sqlSafe(record.BOO_ACT)+","+db.sqlSafe(sbooDate)+","+db.sqlSafe(record.BOO_OCTYPE)+","+
					db.sqlSafe(record.BOO_PERSON)+","+db.sqlSafe(booON)+","+db.sqlSafe(booOFF)+","+
					db.sqlSafe(getDecimalToStringValue(record.BOO_HOURS))+","+db.sqlSafe(record.BOO_MRC)+","+ 
					db.sqlSafe(record.BOO_TRADE)+","+
					db.sqlSafe(record.BOO_CORRECTION)+","+db.sqlSafe(boo_Cost.floatValue())+","+db.sqlSafe(boo_Rate.floatValue())+","+
					db.sqlSafe(record.BOO_ALIAS)+","+db.sqlSafe(Integer.parseInt(record.BOO_ACD))+" , 'A','N')";


			db.executeNonQuery(sqlInsert);
			// This single-row case is queued with the multi-equipment key builders, which prefer
			// BOO_RELATED_WO over BOO_EVENT.
			if(updateEventStartDate(record))
			updateQueue("R5BOOKEDLABOR", getTableKeyForMec(record, acdValue),DMLType.DMLTypeAdd,getParamKeyForMec(record,acdValue));
		}
	
	
		
		
	}

	/**
	 * Returns only the hour and minute of the date in the default time zone, as seconds since
	 * midnight, and drops seconds. Example: 08:30:45 gives 30600.
	 */
	private int convertTimeToSeconds(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(date.getTime()));
		Integer hour = cal.getTime().getHours();
		Integer minutes =cal.getTime().getMinutes();
		int seconds = hour*60*60;
		int minSec = minutes*60;
		return seconds+minSec ;
	   }

	@SuppressLint("SimpleDateFormat")
	private Boolean updateBookLabor(R5BOOKEDLABOR bookLabor){
		
		DBManager db = new DBManager();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sbooDate = sdf.format(bookLabor.BOO_DATE);
		sbooDate = sbooDate + " 00:00:00.0";
		
		String booON;
		if(bookLabor.BOO_ON != null)
		{
			booON = Integer.toString( convertTimeToSeconds(bookLabor.BOO_ON));
		}
		else
			booON = null;
		
		String booOFF;
		if(bookLabor.BOO_OFF != null)
		{
			booOFF =Integer.toString( convertTimeToSeconds(bookLabor.BOO_OFF));
		}
		else
			booOFF = null;
		
		// Only the exact empty string becomes "-" here, whereas addBookLabor also replaces null
		// and whitespace.
		if("".equals(bookLabor.BOO_CORRECTION)){
			bookLabor.BOO_CORRECTION = "-";
		}
		
		Number boo_Cost = bookLabor.BOO_COST;
		if(boo_Cost == null)
			boo_Cost = 0;
		Number boo_Rate = bookLabor.BOO_RATE;
		if(boo_Rate == null)
			boo_Rate = 0;
		
		String sqlUpdate;
		
		String vAlias = bookLabor.BOO_ALIAS;
		if(!GenericUtility.isStringBlank(vAlias)){
			sqlUpdate = 
		    "update R5BOOKEDHOURS "+
			"set BOO_DATE="+db.sqlSafe(sbooDate)+", "+"BOO_OCTYPE="+db.sqlSafe(bookLabor.BOO_OCTYPE)+", "+
			"BOO_PERSON="+db.sqlSafe(bookLabor.BOO_PERSON)+", "+"BOO_ON="+db.sqlSafe(booON)+", "+
			"BOO_OFF="+db.sqlSafe(booOFF)+", "+"BOO_HOURS="+db.sqlSafe(getDecimalToStringValue(bookLabor.BOO_HOURS))+", "+
			" BOO_MRC="+db.sqlSafe(bookLabor.BOO_MRC)+", "+"BOO_TRADE="+db.sqlSafe(bookLabor.BOO_TRADE)+", "+
			"BOO_CORRECTION="+db.sqlSafe(bookLabor.BOO_CORRECTION)+", "+
			"BOO_COST="+db.sqlSafe(boo_Cost.floatValue())+", "+"BOO_RATE="+db.sqlSafe(boo_Rate.floatValue())+", "+
			"DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end "+
			"where BOO_ALIAS="+db.sqlSafe(vAlias)+" and BOO_ACT="+db.sqlSafe(bookLabor.BOO_ACT);
		}
		else{
			sqlUpdate = 
		    "update R5BOOKEDHOURS "+
			"set BOO_DATE="+db.sqlSafe(sbooDate)+", "+"BOO_OCTYPE="+db.sqlSafe(bookLabor.BOO_OCTYPE)+", "+
			"BOO_PERSON="+db.sqlSafe(bookLabor.BOO_PERSON)+", "+"BOO_ON="+db.sqlSafe(booON)+", "+
			"BOO_OFF="+db.sqlSafe(booOFF)+", "+"BOO_HOURS="+db.sqlSafe(getDecimalToStringValue(bookLabor.BOO_HOURS))+", "+
			" BOO_MRC="+db.sqlSafe(bookLabor.BOO_MRC)+", "+"BOO_TRADE="+db.sqlSafe(bookLabor.BOO_TRADE)+", "+
			"BOO_CORRECTION="+db.sqlSafe(bookLabor.BOO_CORRECTION)+", "+
			"BOO_COST="+db.sqlSafe(boo_Cost.floatValue())+", "+"BOO_RATE="+db.sqlSafe(boo_Rate.floatValue())+", "+
			"DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end "+
			"where BOO_EVENT="+db.sqlSafe(bookLabor.BOO_EVENT)+" and BOO_ACT="+db.sqlSafe(bookLabor.BOO_ACT)+" and BOO_ACD="+db.sqlSafe(Integer.parseInt(bookLabor.BOO_ACD));
		
		}
		db.executeNonQuery(sqlUpdate);
		// Java evaluates arguments left to right, so the table key is built before
		// getParamKeyForMec refreshes the record's isSplitChild flag.
		updateQueue("R5BOOKEDLABOR", getTableKeyForMec(bookLabor,Integer.parseInt(bookLabor.BOO_ACD)), DMLType.DMLTypeAdd,getParamKeyForMec(bookLabor,Integer.parseInt(bookLabor.BOO_ACD)));
		
		return true ;
	}
	
	/**
	 * With an alias, every row sharing alias and activity is removed. Without one, a single row is
	 * removed by event, activity and ACD. Error-log entries and the queue entry for the booking
	 * are removed afterwards.
	 */
	private Boolean deleteBookLabor(R5BOOKEDLABOR bookLabor){
		
		DBManager db = new DBManager();
		String sql;
		if(bookLabor.BOO_ALIAS != null){
			db = new DBManager();
			Double num_rec = null;
			sql = "select count(*) num_rec from R5BOOKEDHOURS where BOO_ALIAS ="+db.sqlSafe(bookLabor.BOO_ALIAS)+" and BOO_ACT ="+db.sqlSafe(bookLabor.BOO_ACT);
			GridData gridData = db.getData(sql);	
			if(gridData.fieldValues.size()!=0)
			{
				num_rec=gridData.getFieldAsNumber("num_rec", 0);
			}
			
			// When the alias is shared by several rows, BOO_EVENT is switched to mecParentWo so
			// the error-log and queue keys below match the split header.
			if(num_rec > 1)
				bookLabor.BOO_EVENT=mecParentWo;
			
			sql = "Delete from R5BOOKEDHOURS where BOO_ALIAS ="+db.sqlSafe(bookLabor.BOO_ALIAS)+" and BOO_ACT ="+db.sqlSafe(bookLabor.BOO_ACT);
			db.executeNonQuery(sql);
		}
		else{
			sql = "Delete from R5BOOKEDHOURS where BOO_EVENT ="+db.sqlSafe(bookLabor.BOO_EVENT)+
					" and BOO_ACT ="+db.sqlSafe(bookLabor.BOO_ACT)+" and BOO_ACD= "+db.sqlSafe(bookLabor.BOO_ACD);
			db.executeNonQuery(sql);
		}
		
		sql = String.format("Delete from R5ErrorLog WHERE ERL_TABLEKEY like %s", db.sqlSafe(getTableKeyForMec(bookLabor,Integer.parseInt(bookLabor.BOO_ACD))));
		db.executeNonQuery(sql);
		
		deleteQueue("R5BOOKEDLABOR", getTableKeyForMec(bookLabor,Integer.parseInt(bookLabor.BOO_ACD)));
		
		return true ;
	}
	/**
	 * True only when the first row found by ACD and activity has DMLTYPE "A". No row, or a blank
	 * value, gives false.
	 */
	private Boolean isDeleteDmlType(R5BOOKEDLABOR bookLabor){	
		String dmlType = null;
		DBManager db = new DBManager();	
		String sql="SELECT DMLTYPE from R5BOOKEDHOURS where BOO_ACD = "+db.sqlSafe(bookLabor.BOO_ACD)+" and BOO_ACT = "+db.sqlSafe(bookLabor.BOO_ACT);
		GridData gridData=db.getData(sql);
		if(gridData.fieldValues.size()!=0){
				dmlType =gridData.getFieldAsString("DMLTYPE", 0);
				}
		return !GenericUtility.isStringBlank(dmlType)&& dmlType.equals("A")? true : false ; 
		}

	/**
	 * Builds keys such as "BOO_EVENT=W1^BOO_ACT=10^BOO_ACD=-4". The ACD is passed separately
	 * because addBookLabor allocates it.
	 */
	private String getTableKey(R5BOOKEDLABOR bookLabor,int booAcd)
	{
		String tableKey = "BOO_EVENT=";
		tableKey = tableKey + bookLabor.BOO_EVENT;
		tableKey = tableKey + "^BOO_ACT=";
		tableKey = tableKey + bookLabor.BOO_ACT;
		tableKey = tableKey + "^BOO_ACD=";
		tableKey = tableKey + booAcd;
		
		return tableKey;
	}
	/**
	 * Uses BOO_RELATED_WO (when set) for ordinary multi-equipment rows, and BOO_EVENT for "All
	 * Equipment", "WO Header Equipment" or split children. If additionalFields has no isSplitChild
	 * entry, the equals call throws and the catch applies the related-WO-first choice.
	 */
	private String getTableKeyForMec(R5BOOKEDLABOR bookLabor,int booAcd)
	{
		String tableKey = "BOO_EVENT=";
		try{
			if(!GenericUtility.equal(GenericUtility.getString("All Equipment"),bookLabor.BOO_EQUIP)
					&& !GenericUtility.equal(GenericUtility.getString("WO Header Equipment"),bookLabor.BOO_EQUIP)
					&& !bookLabor.additionalFields.get("isSplitChild").equals(true))
			{
				if(bookLabor.BOO_RELATED_WO != null)
					tableKey = tableKey +bookLabor.BOO_RELATED_WO;
				else
					tableKey = tableKey + bookLabor.BOO_EVENT;
			}
			else
				tableKey = tableKey + bookLabor.BOO_EVENT;
		}
		catch(Exception e){
			if(bookLabor.BOO_RELATED_WO != null)
				tableKey = tableKey +bookLabor.BOO_RELATED_WO;
			else
				tableKey = tableKey + bookLabor.BOO_EVENT;
		}
		
		tableKey = tableKey + "^BOO_ACT=";
		tableKey = tableKey + bookLabor.BOO_ACT;
		tableKey = tableKey + "^BOO_ACD=";
		tableKey = tableKey + booAcd;
		
		return tableKey;
	}
	
	
	private String getParamKey(R5BOOKEDLABOR bookLabor,int booAcd)
	{
		String paramKey = "JOBNUM=";
		paramKey = paramKey + bookLabor.BOO_EVENT;
		paramKey = paramKey + "^ACTIVITYCODE=";
		paramKey = paramKey + bookLabor.BOO_ACT;	
		paramKey = paramKey + "^BOOID=";
		paramKey = paramKey + booAcd;
		
		return paramKey;
	}
	
	/**
	 * Counts the rows sharing the alias and records isSplitChild on the record (true when more
	 * than one) before choosing JOBNUM. The equipment and split rules match getTableKeyForMec,
	 * except that no null check is made on BOO_RELATED_WO.
	 */
	private String getParamKeyForMec(R5BOOKEDLABOR bookLabor,int booAcd)
	{
		String paramKey = "JOBNUM=";

		DBManager db = new DBManager();
		String sql=String.format("Select count(*) total from R5BOOKEDHOURS where boo_alias=%s",db.sqlSafe(bookLabor.BOO_ALIAS));
		GridData gridData=db.getData(sql);
		if(gridData.fieldValues.size()>0){
			Number total = (Number)gridData.getFieldAsNumber("total", 0);
			if(total.intValue()>1){
				bookLabor.additionalFields.put("isSplitChild", true);
			}else{
				bookLabor.additionalFields.put("isSplitChild", false);
			}
		}
		
		if(GenericUtility.isStringEqual(GenericUtility.getString("All Equipment"), bookLabor.BOO_EQUIP)
				|| GenericUtility.isStringEqual(GenericUtility.getString("WO Header Equipment"), bookLabor.BOO_EQUIP)
				|| bookLabor.additionalFields.get("isSplitChild").equals(true) ){
			paramKey = paramKey + bookLabor.BOO_EVENT;
		}else{
			paramKey = paramKey + bookLabor.BOO_RELATED_WO;
		}
		paramKey = paramKey + "^ACTIVITYCODE=";
		paramKey = paramKey + bookLabor.BOO_ACT;	
		paramKey = paramKey + "^BOOID=";
		paramKey = paramKey + booAcd;
		
		return paramKey;
	}
	
	/**
	 * Returns the first OCTP user code with RCODE 'N' and the system flag '+', or "" when none
	 * exists.
	 */
	private String getOccupationType(){
		DBManager db = new DBManager();
		String sql = "select UCO_CODE from R5UCODES where UCO_RENTITY = 'OCTP' and UCO_RCODE = 'N' and UCO_SYSTEM = '+'";
		GridData gridData = db.getData(sql);
		
		if(gridData.fieldValues.size() > 0)
			return gridData.getFieldAsString("UCO_CODE", 0);
		else
			return "";
	}
	
	/**
	 * Returns the first failing message, in this order: completed date, reported date, later than
	 * the organization's today. With no event row every check is skipped, and the last two also
	 * need a non-null BOO_DATE and a reported-date row.
	 */
	private String validateDateWorked(R5BOOKEDLABOR bookedLabor)
	{
		DBManager db = new DBManager();
		String error;
		
		String sql = "select EVT_COMPLETED from R5EVENTS where EVT_CODE = " + db.sqlSafe(bookedLabor.BOO_EVENT);
		GridData gridData = db.getData(sql);
		
		if(gridData.fieldValues.size() > 0)
		{
			Date completedDate = gridData.getFieldAsDate("EVT_COMPLETED", 0);
			if(completedDate != null && GenericUtility.compareDate(bookedLabor.BOO_DATE, completedDate) )
			{
			    error = GenericUtility.getString("Date Worked must be equal to or occur before the Completed Date.");
				return error;
			}
			
			if(bookedLabor.BOO_DATE != null)
			{	
				
				DBManager db1 = new DBManager();
				sql = "select EVT_REPORTED as REPORTEDDATE from R5EVENTS where EVT_CODE=" + db1.sqlSafe(bookedLabor.BOO_EVENT);
				gridData = db1.getData(sql);
			
				if(gridData.fieldValues.size() != 0)
				{
					Date reporedDate = gridData.getFieldAsDate("REPORTEDDATE", 0);
					if(!GenericUtility.compareDateOnly(bookedLabor.BOO_DATE, reporedDate))
					{
						error = GenericUtility.getString("The Date Worked must occur after the Date Reported of the Work Order. Select another Date Worked.");
						return error;
					}
					if(GenericUtility.laterThanOrgDate(bookedLabor.BOO_DATE))
					{
						error = GenericUtility.getString("The Date Worked cannot be later than today. Select another Date Worked.");
						return error;	
					}
				}
				
			}
			
		}
		return null;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String validateOverlappingHours(R5BOOKEDLABOR bookLabor)
	{
		DBManager db = new DBManager();
		String error = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(bookLabor.BOO_DATE);
		dateString = dateString + " 00:00:00.0";
		if(bookLabor.BOO_HOURS != null && GenericUtility.isStringBlank(bookLabor.BOO_STARTTIME) && GenericUtility.isStringBlank(bookLabor.BOO_ENDTIME))
		{
			String sqlChkEmptyDates = "SELECT COUNT(*) AS COUNTER FROM R5BOOKEDHOURS WHERE BOO_EVENT = " + db.sqlSafe(bookLabor.BOO_EVENT) + 
					" AND BOO_ACT = " + db.sqlSafe(bookLabor.BOO_ACT) + " AND BOO_PERSON = "+ db.sqlSafe(bookLabor.BOO_PERSON)+
					" AND BOO_DATE = "+ db.sqlSafe(dateString) + " AND BOO_ON IS NOT NULL AND BOO_OFF IS NOT NULL";
			GridData gridData = db.getData(sqlChkEmptyDates);
			
			if(gridData.fieldValues.size() != 0)
			{		
				int count = gridData.getFieldAsNumber("COUNTER", 0).intValue();
				if(count != 0){
					error = GenericUtility.getString("This employee is already booked to this work order and date using a different Start and End Time format. In order to assign this employee to work on this date, you must use the same Start and End Time format.");
					return error;
					}
			}
			
		}
		
		if(bookLabor.BOO_HOURS != null && !GenericUtility.isStringBlank(bookLabor.BOO_STARTTIME) && !GenericUtility.isStringBlank(bookLabor.BOO_ENDTIME))
		{	
			String sqlRecWithOnlyHours = "SELECT COUNT(*) AS COUNTER  FROM R5BOOKEDHOURS WHERE BOO_EVENT = "+ db.sqlSafe(bookLabor.BOO_EVENT) +
					" AND BOO_ACT = " + db.sqlSafe(bookLabor.BOO_ACT)+ " AND BOO_PERSON = "+ db.sqlSafe(bookLabor.BOO_PERSON)+
					" AND BOO_DATE = " + db.sqlSafe(dateString)+ " AND BOO_HOURS IS NOT NULL AND (BOO_ON IS NULL AND BOO_OFF IS NULL)" ;
			GridData gridData = db.getData(sqlRecWithOnlyHours);
			
			if(gridData.fieldValues.size() != 0)
			{		
				int count = gridData.getFieldAsNumber("COUNTER", 0).intValue();
				if(count != 0){
					error = GenericUtility.getString("This employee is already booked to this work order and date using a different Start and End Time format. In order to assign this employee to work on this date, you must use the same Start and End Time format.");
					return error;
					}
			}
		}
		
		if(!GenericUtility.isStringBlank(bookLabor.BOO_STARTTIME) && !GenericUtility.isStringBlank(bookLabor.BOO_ENDTIME))
		{	
			
			// BOO_ON and BOO_OFF must be set whenever both time strings are present, because
			// convertTimeToSeconds dereferences them.
			String startTimeString = Integer.toString( convertTimeToSeconds(bookLabor.BOO_ON));
			String endTimeString = Integer.toString( convertTimeToSeconds(bookLabor.BOO_OFF));
			
			// Ranges are half-open, so back-to-back bookings pass. Example: new 09:00–11:00
			// (32400–39600) against existing 10:00–12:00 (36000–43200) matches on the end, since
			// 39600 > 36000 and 39600 ≤ 43200, while 11:00–12:00 matches none of the three
			// conditions.
			String sqlChkHours = "SELECT BOO_ON, BOO_OFF FROM R5BOOKEDHOURS WHERE BOO_PERSON = " + db.sqlSafe(bookLabor.BOO_PERSON) + " AND BOO_DATE = " + db.sqlSafe(dateString)+
					"AND BOO_ON IS NOT NULL AND (" +
					"(" + startTimeString + " >= BOO_ON AND " + startTimeString + " < BOO_OFF ) OR ( " +
					endTimeString + " > BOO_ON AND " + endTimeString + " <= BOO_OFF) OR ( " +
					startTimeString + " < BOO_ON AND " + endTimeString + " > BOO_OFF))";
			GridData gridData = db.getData(sqlChkHours);
			
			if(gridData.fieldValues.size() > 0)
			{
			    error = GenericUtility.getString("This employee is already booked to this work order and date using a different Start and End Time format. In order to assign this employee to work on this date, you must use the same Start and End Time format.");
			}	
		}
		
		return error;
	}
	
	private String validateTimecheck(R5BOOKEDLABOR bookLabor)
	{
		DBManager db = new DBManager();
		
		
		
		return null;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String validateStartTime(R5BOOKEDLABOR bookLabor)
	{
		DBManager db = new DBManager();
		String error = null;
		
		
		if(bookLabor.BOO_STARTTIME != null && bookLabor.BOO_EVENT != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = sdf.format(bookLabor.BOO_DATE);
			String sqlEvents = "SELECT IFNULL(EVT_REPORTED,'') as EVT_REPORTED FROM R5EVENTS WHERE EVT_CODE ="+db.sqlSafe(bookLabor.BOO_EVENT);
			GridData gridEvent = db.getData(sqlEvents);
			
			// Appending ":00" makes "08:30" into "08:30:00", so the text fits the "yyyy-MM-dd
			// HH:mm:00" pattern below, whose trailing 00 is a literal.
			String booStartTime = bookLabor.BOO_STARTTIME + ":00";
			String booDate =  dateString +" "+ booStartTime;
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

			Date dt1 = gridEvent.getFieldAsDate("EVT_REPORTED", 0);
			
			Date dt2 = null;
			try {
				dt2 = sdf1.parse(booDate);
			} catch (ParseException e) {
				Logger.printStackTrace(e);
			}
			

			if(GenericUtility.compareDate(dt1, dt2))
			{
			    error = GenericUtility.getString("The Start Time must occur after the Time Reported of the Work Order. Enter another value.");
			}
		}
		
		return error;
	}
	
}
