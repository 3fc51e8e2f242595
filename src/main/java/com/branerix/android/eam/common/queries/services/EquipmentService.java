/*
 * Serves equipment records from the local R5OBJECTS table: it answers model lookups, adds, updates
 * and deletes, and records each add or update in the sync queue. runRequest dispatches on request
 * type, then on request name. Writes validate first, then change the R5OBJECTS row, its
 * r5structures parent links, the component-location row and custom fields, and finally queue the
 * change under a table name picked by OBJ_OBRTYPE. Deletes go through only while the row's DMLTYPE
 * is still 'A'. Failures are reported through the inherited error field with a null or false
 * return, not by exceptions.
 */
package com.branerix.android.eam.common.queries.services;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5LOCATION;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.R5POSITIONEQUIPMENT;
import com.branerix.android.eam.common.model.R5SYSTEMEQUIPMENT;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EquipmentService extends BaseService {
	/**
	 * Read from the session once, when the service is constructed, so an instance keeps the user
	 * it was created under; loginUser and group feed the status authorization query in
	 * getDefaultEquipment.
	 */
	private String loginUser = GenericUtility.getSessionData().getLogInUser().getId();
	private String groupOrg = GenericUtility.getSessionData().getLogInUser().getGrpOrg();
	private String group =  GenericUtility.getSessionData().getLogInUser().getGrp();

	/**
	 * Routes by requestType first; the name-based lookups further down are reached only when the
	 * type matches none of GetModel, Sync, Add or Delete. Each successful branch returns a
	 * one-element list. A failed validation or write returns null with error holding the reason,
	 * and any unmatched request also ends in null.
	 */
	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) 
	{
		if(queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel)
		{
			// String.valueOf turns a missing parameter into the text "null", so a lookup without
			// OBJ_CODE searches for that literal code rather than failing here.
			QueryParameters param=queryArgs.parameters;
			String obj_code = String.valueOf(param.getFields().get("OBJ_CODE"));
			String obj_org = String.valueOf(param.getFields().get("OBJ_ORG"));
			String obj_desc = String.valueOf(param.getFields().get("OBJ_DESC"));		
			
			if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel && queryArgs.requestName.equals("R5OBJECTS"))
			{
				// Each model branch hands getAssetEquipment a fresh instance of the requested
				// class and casts the result back. The cast holds because getAssetEquipment fills
				// and returns the same instance it was given.
				R5OBJECTS obj = new R5OBJECTS();
				R5OBJECTS obj1=(R5OBJECTS) getAssetEquipment(obj_code,obj_org,obj_desc,obj);
				ArrayList<Object> data = new ArrayList<>(1);
				data.add(obj1);
				
				return data;
			}
			else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel && queryArgs.requestName.equals("R5POSITIONEQUIPMENT"))
			{
				R5POSITIONEQUIPMENT obj = new R5POSITIONEQUIPMENT();
				R5POSITIONEQUIPMENT obj1=(R5POSITIONEQUIPMENT) getAssetEquipment(obj_code,obj_org,obj_desc,obj);
				ArrayList<Object> data = new ArrayList<>(1);
				data.add(obj1);
				
				return data;
			}
			else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel && queryArgs.requestName.equals("R5SYSTEMEQUIPMENT"))
			{
				R5SYSTEMEQUIPMENT obj = new R5SYSTEMEQUIPMENT();
				R5SYSTEMEQUIPMENT obj1=(R5SYSTEMEQUIPMENT) getAssetEquipment(obj_code,obj_org,obj_desc,obj);
				ArrayList<Object> data = new ArrayList<>(1);
				data.add(obj1);
				
				return data;
			}
			else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel && queryArgs.requestName.equals("R5LOCATION"))
			{
				R5LOCATION obj = new R5LOCATION();
				R5LOCATION obj1=(R5LOCATION) getAssetEquipment(obj_code,obj_org,obj_desc,obj);
				ArrayList<Object> data = new ArrayList<>(1);
				data.add(obj1);
				
				return data;
			}
		}
		else if(queryArgs.requestType == QueryRequestType.QueryRequestTypeSync)
		{
			// Validation runs on the model as received, before updateEquipment normalizes it.
			// Flags are therefore still in the "true"/"false" form that validateAFS compares
			// against, and OBJ_RSTATUS is checked only if the caller filled it. If updateEquipment
			// returns false, control falls through to the final return null, with error set by the
			// custom field check.
			String err= validateAFS((R5OBJECTS) queryArgs.model);
			if (err!=null)
			{
				error= new ServiceError();
				error.setFault(err);
				return null;
			}
			else if (updateEquipment((R5OBJECTS) queryArgs.model))
			{
				// The result echoes the record's code, org and description so the caller can
				// locate the saved row.
				ArrayList eventsarr = new ArrayList<>();
				HashMap<String, Object> returnValues = new HashMap<>();
				returnValues.put("OBJ_CODE",((R5OBJECTS) queryArgs.model).OBJ_CODE);
				returnValues.put("OBJ_ORG", ((R5OBJECTS) queryArgs.model).OBJ_ORG);
				returnValues.put("OBJ_DESC", ((R5OBJECTS) queryArgs.model).OBJ_DESC);
				eventsarr.add(returnValues);
				return eventsarr;			
			}
		}
		else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd)
		{
			// The duplicate check runs first, and validateAFS runs only when no row with the same
			// code and org exists, so at most one message is reported. With auto-numbering and a
			// blank code, this check runs before addEquipment generates a code.
			String err=validateEquipmnetExists((R5OBJECTS) queryArgs.model);
			if(err==null)
			{
				err=validateAFS((R5OBJECTS) queryArgs.model);
			}
			if (err!=null)
			{
				error= new ServiceError();
				error.setFault(err);
				return null;
			}
			else if (addEquipment((R5OBJECTS) queryArgs.model))
			{
				// Returns the key, which may now hold a generated temporary code, since
				// addEquipment writes that code back into the model.
				ArrayList equiparr = new ArrayList<>();
				HashMap<String, Object> returnValues = new HashMap<>();
				returnValues.put("OBJ_CODE",((R5OBJECTS) queryArgs.model).OBJ_CODE);
				returnValues.put("OBJ_ORG", ((R5OBJECTS) queryArgs.model).OBJ_ORG);
				equiparr.add(returnValues);
				return equiparr;		
			}
		}
		else if(queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete)
		{
			// Only rows still carrying DMLTYPE 'A' may be deleted, and a row that cannot be found
			// also counts as not deletable. When deleteEquipment itself refuses, validateDelete
			// has already set error through returnError.
			if(!isDeleteDmlType((R5OBJECTS) queryArgs.model))
			{
				error= new ServiceError();
				error.setFault(GenericUtility.getString("Cannot delete. This record has already been synchronized."));
				return null;
			}
			else if (deleteEquipment((R5OBJECTS) queryArgs.model))
			{
				ArrayList eventsarr = new ArrayList<>();
				HashMap<String, Object> returnValues = new HashMap<>();
				returnValues.put("JOBNUM",((R5OBJECTS) queryArgs.model).OBJ_CODE);
				returnValues.put("JOBNUM", ((R5OBJECTS) queryArgs.model).OBJ_ORG);
				eventsarr.add(returnValues);
				return eventsarr;			
			}
		}
		else if (queryArgs.requestName.compareTo("GetAssetEquipmentDefault") == 0) {
			ArrayList data;
			// getDefaultEquipment always returns a list, so this branch never reaches the final
			// null.
			data =getDefaultEquipment();
			if(data != null)
				return data;
		}
		else if (queryArgs.requestName.compareTo("GetAssetEquipmentByProfile") == 0) 
		{
			ArrayList data;
			// The casts require these parameters to be Strings; an absent key yields null, which
			// is passed on unchanged into the query builder.
			String profileCode = (String)queryArgs.parameters.getFields().get("OBJ_PROFILE");
			String profileOrg = (String)queryArgs.parameters.getFields().get("OBJ_PROFILE_ORG");
			data = getAssetEquipmentByProfile(profileCode,profileOrg);
			if(data != null)
				return data;
		}
		else if (queryArgs.requestName.compareTo("GetAssetParentHierarchy") == 0) 
		{
			ArrayList data;
			String equipCode = (String)queryArgs.parameters.getFields().get("EQUIPMENTCODE");
			String equipOrg = (String)queryArgs.parameters.getFields().get("ORGANIZATIONCODE");
			// getAssetParentHierarchy always returns a list holding one map, and that map is empty
			// when the item has no parents.
			data =getAssetParentHierarchy(equipCode,equipOrg);
			if(data != null)
				return data;
		}
		return null;
	}



	/**
	 * Validates custom fields first and stops with false if they fail, leaving error set.
	 * Otherwise it normalizes the model, rewrites the whole R5OBJECTS row plus any UDF columns,
	 * and syncs parent links. It then adds a component-location row if none exists, saves custom
	 * fields and queues the change. The model is changed in place: flags become "+"/"-", blank
	 * reference codes are derived, and updateAssetHierarchy converts the hierarchy flags.
	 */
	public Boolean updateEquipment(R5OBJECTS obj )
	{
		Boolean ret_val=true;
		DBManager dbQuery=new DBManager();
		CustomFieldService vCustomFieldService = new CustomFieldService();
		// Assigning error here also replaces a value left by an earlier call whenever the
		// validation returns null.
		error = vCustomFieldService.validateCFDFields(obj.OBJ_CUSTOMFIELDS, obj);
		if (error != null)
			ret_val=false;
		else
		{
			//proceed if no errors validating user defined fields
			String commissionDate = null;
			String dormStart = null;
			String dormEnd = null;
			
			// Checkbox values are stored as "+" or "-"; isFlagValueChecked, with false as its
			// default, decides which.
			obj.OBJ_SAFETY = GenericUtility.isFlagValueChecked(obj.OBJ_SAFETY, false)? "+": "-";
			obj.OBJ_NOTUSED = GenericUtility.isFlagValueChecked(obj.OBJ_NOTUSED, false)? "+": "-";
			// A blank system status or type is derived from the user code through getRCode with
			// the OBST and OBTP entities; a value already present is kept.
			if (GenericUtility.isStringBlank(obj.OBJ_RSTATUS))
				obj.OBJ_RSTATUS = GenericUtility.getRCode("OBST", obj.OBJ_STATUS);
			if(GenericUtility.isStringBlank(obj.OBJ_OBRTYPE))
				obj.OBJ_OBRTYPE = GenericUtility.getRCode("OBTP", obj.OBJ_OBTYPE);
			// Dates go into the SQL as text from date_SimpleFormat; a null date stays null and is
			// handed to sqlSafe as such.
			if (obj.OBJ_COMMISS != null)
				commissionDate = GenericUtility.date_SimpleFormat(obj.OBJ_COMMISS);
			if (obj.OBJ_DORMSTART != null)
				dormStart = GenericUtility.date_SimpleFormat(obj.OBJ_DORMSTART);
			if (obj.OBJ_DORMEND != null)
				dormEnd = GenericUtility.date_SimpleFormat(obj.OBJ_DORMEND);
			
			// Placeholders and arguments pair by position, so a column added to the SET list needs
			// its argument at the same spot. Every text value passes through sqlSafe, but the two
			// coordinates at the end are formatted raw. A null coordinate therefore appears as the
			// word null and sets its column to NULL.
			String sqlupdate = String.format("update R5OBJECTS set OBJ_DESC = %s, OBJ_ORG = %s, OBJ_COMMISS = %s,"
					+ " OBJ_CLASS = %s, OBJ_CLASS_ORG = %s,"
					+ " OBJ_STATUS = %s, OBJ_MRC = %s, OBJ_CATEGORY = %s,"
					+ " OBJ_COSTCODE = %s, OBJ_SAFETY = %s, OBJ_MANUFACT = %s,"
					+ " OBJ_SERIALNO = %s, OBJ_MANUFACTMODEL = %s, OBJ_OBTYPE = %s ,"
					+ " OBJ_NOTUSED = %s, OBJ_PROFILE = %s, OBJ_PROFILE_ORG = %s, OBJ_SYSLEVEL = %s,OBJ_ASMLEVEL = %s,OBJ_COMPLEVEL =%s,OBJ_COMPLOCATION = %s,"
					+ " OBJ_LENGTH = %s, OBJ_LENGTHUOM = %s, OBJ_LINEARREFUOM = %s, OBJ_LINEARREFPRECISION = %s,"
					+ " OBJ_GEOREF = %s, OBJ_INSPECTIONDIRECTION = %s, OBJ_FLOW = %s,OBJ_DORMSTART = %s, OBJ_DORMEND = %s, OBJ_CRITICALITY = %s,"
					+ " OBJ_PART = %s, OBJ_PART_ORG = %s, OBJ_BIN = %s, OBJ_LOT = %s,"
					+ " OBJ_STORE = %s, OBJ_PARENT = %s,OBJ_PARENT_ORG =%s,"
					+ "OBJ_POSITION = %s,OBJ_POSITION_ORG= %s,OBJ_LOCATION = %s,"
					+ "OBJ_LOCATION_ORG= %s, OBJ_GISOBJID= %s,OBJ_GISLAYER= %s,"
					+ "OBJ_GISMAP= %s,OBJ_GISMAP_ORG= %s," +
							// records still pending an add keep DMLTYPE 'A'
							"DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end,"+
							" OBJ_XCOORDINATE = %s,"+
							" OBJ_YCOORDINATE = %s",

					dbQuery.sqlSafe(obj.OBJ_DESC), dbQuery.sqlSafe(obj.OBJ_ORG), dbQuery.sqlSafe(commissionDate),
					dbQuery.sqlSafe(obj.OBJ_CLASS), dbQuery.sqlSafe(obj.OBJ_CLASS_ORG),
					dbQuery.sqlSafe(obj.OBJ_STATUS), dbQuery.sqlSafe(obj.OBJ_MRC), dbQuery.sqlSafe(obj.OBJ_CATEGORY),
					dbQuery.sqlSafe(obj.OBJ_COSTCODE), dbQuery.sqlSafe(obj.OBJ_SAFETY), dbQuery.sqlSafe(obj.OBJ_MANUFACT),
					dbQuery.sqlSafe(obj.OBJ_SERIALNO), dbQuery.sqlSafe(obj.OBJ_MANUFACTMODEL), dbQuery.sqlSafe(obj.OBJ_OBTYPE),
					dbQuery.sqlSafe(obj.OBJ_NOTUSED), dbQuery.sqlSafe(obj.OBJ_PROFILE), dbQuery.sqlSafe(obj.OBJ_PROFILE_ORG),
					dbQuery.sqlSafe(obj.OBJ_SYSLEVEL), dbQuery.sqlSafe(obj.OBJ_ASMLEVEL), dbQuery.sqlSafe(obj.OBJ_COMPLEVEL),
					dbQuery.sqlSafe(obj.OBJ_COMPLOCATION), dbQuery.sqlSafe(obj.OBJ_LENGTH), dbQuery.sqlSafe(obj.OBJ_LENGTHUOM),
					dbQuery.sqlSafe(obj.OBJ_LINEARREFUOM), dbQuery.sqlSafe(obj.OBJ_LINEARREFPRECISION), dbQuery.sqlSafe(obj.OBJ_GEOREF),
					dbQuery.sqlSafe(obj.OBJ_INSPECTIONDIRECTION), dbQuery.sqlSafe(obj.OBJ_FLOW), dbQuery.sqlSafe(dormStart),
					dbQuery.sqlSafe(dormEnd), dbQuery.sqlSafe(obj.OBJ_CRITICALITY),dbQuery.sqlSafe(obj.OBJ_PART),
					dbQuery.sqlSafe(obj.OBJ_PART_ORG), dbQuery.sqlSafe(obj.OBJ_BIN),
					dbQuery.sqlSafe(obj.OBJ_LOT), dbQuery.sqlSafe(obj.OBJ_STORE), dbQuery.sqlSafe(obj.OBJ_PARENT),
					dbQuery.sqlSafe(obj.OBJ_PARENT_ORG), dbQuery.sqlSafe(obj.OBJ_POSITION), dbQuery.sqlSafe(obj.OBJ_POSITION_ORG),
					dbQuery.sqlSafe(obj.OBJ_LOCATION), dbQuery.sqlSafe(obj.OBJ_LOCATION_ORG), dbQuery.sqlSafe(obj.OBJ_GISOBJID)
					,dbQuery.sqlSafe(obj.OBJ_GISLAYER),dbQuery.sqlSafe(obj.OBJ_GISMAP), dbQuery.sqlSafe(obj.OBJ_GISMAP_ORG)
					,obj.OBJ_XCOORDINATE,obj.OBJ_YCOORDINATE);

			// In update mode, updateUDFFields appends ",OBJ_<key>=value" pairs to this SET list,
			// which is why the WHERE clause is added only afterwards.
			sqlupdate = updateUDFFields(sqlupdate,obj,"update");

			// The WHERE clause uses the model's code and org; OBJ_ORG is also in the SET list, so
			// it rewrites the same value.
			sqlupdate=sqlupdate+" where OBJ_CODE="+dbQuery.sqlSafe(obj.OBJ_CODE)+" and OBJ_ORG="+dbQuery.sqlSafe(obj.OBJ_ORG);

			dbQuery.executeNonQuery(sqlupdate);

			// Runs after the row update. It also turns the parent and position flags from "true"
			// into "+" on the model, so later code sees the stored form.
			updateAssetHierarchy(obj);
			// A component location is inserted into R5COMPONENTLOCATIONS with DMLTYPE 'A' only
			// when it is non-blank and not already listed.
			if (!GenericUtility.isStringBlank(obj.OBJ_COMPLOCATION) && !isCoponentLevelExists(obj.OBJ_COMPLOCATION)) {
				String sql = String.format("insert into R5COMPONENTLOCATIONS (COMPLOCATION, DMLTYPE) values (%s, %s)",
						dbQuery.sqlSafe(obj.OBJ_COMPLOCATION), "'A'");

				dbQuery.executeNonQuery(sql);
			}

			// Custom fields are saved under the key code#org, so code P1 in org O1 gives "P1#O1".
			// Reference type L uses the location entity; every other type uses the equipment
			// entity.
			if("L".equals(obj.OBJ_OBRTYPE))
				vCustomFieldService.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeLocation, obj.OBJ_CODE+"#"+obj.OBJ_ORG, obj.OBJ_CUSTOMFIELDS);
			else
				vCustomFieldService.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeEquipment, obj.OBJ_CODE+"#"+obj.OBJ_ORG, obj.OBJ_CUSTOMFIELDS);
			// Read after the UPDATE, whose CASE keeps 'A'. A row added locally and edited before
			// syncing is still queued as an add, while any other row is queued as a modification.
			DMLType vDMLType = isDmlTypeA(obj.OBJ_CODE, obj.OBJ_ORG) ? DMLType.DMLTypeAdd : DMLType.DMLTypeModfied;
			// The queue table follows the reference type; a type other than A, P, S or L is
			// written locally but not queued.
			if ("A".equals(obj.OBJ_OBRTYPE))
				updateQueue("R5OBJECTS", getTableKey(obj), vDMLType, getParamKey(obj));
			else if ("P".equals(obj.OBJ_OBRTYPE))
				updateQueue("R5POSITIONEQUIPMENT", getTableKey(obj), vDMLType, getParamKey(obj));
			else if ("S".equals(obj.OBJ_OBRTYPE))
				updateQueue("R5SYSTEMEQUIPMENT", getTableKey(obj), vDMLType, getParamKey(obj));
			else if ("L".equals(obj.OBJ_OBRTYPE))
				updateQueue("R5LOCATION", getTableKey(obj), vDMLType, getParamKey(obj));
			ret_val=true;
		}
		return ret_val;
	}

	/**
	 * Fills in a temporary code when auto-numbering is on and the code is blank, then normalizes
	 * dates, reference codes and flags. It validates custom fields and returns false on failure,
	 * with error set, before anything is written. On success it inserts the row with DMLTYPE 'A',
	 * adds the component location if new, and saves custom fields. It then writes UDF columns
	 * through a follow-up update, inserts the parent links and queues an add.
	 */
	@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
	private Boolean addEquipment(R5OBJECTS equipments) 
	{
		//Check for installation parameter 
		if (GenericUtility.isStringEqual(GenericUtility.getInstallParameterValue("AUTOANUM"), "YES") && GenericUtility.isStringBlank(equipments.OBJ_CODE))
		{
			// generateTempEquipCode returns null when its query yields no rows, which then leaves
			// OBJ_CODE null for the insert.
			String equipCode = generateTempEquipCode();
			equipments.OBJ_CODE = equipCode;
		}
		String commissionDate = null;
		String dormStart = null;
		String dormEnd = null;
		if (equipments.OBJ_COMMISS != null)
			commissionDate = GenericUtility.date_SimpleFormat(equipments.OBJ_COMMISS);
		if (equipments.OBJ_DORMSTART != null)
			dormStart = GenericUtility.date_SimpleFormat(equipments.OBJ_DORMSTART);
		if (equipments.OBJ_DORMEND != null)
			dormEnd = GenericUtility.date_SimpleFormat(equipments.OBJ_DORMEND);
		DBManager db=new  DBManager();
		if (GenericUtility.isStringBlank(equipments.OBJ_RSTATUS))
			equipments.OBJ_RSTATUS = GenericUtility.getRCode("OBST", equipments.OBJ_STATUS);
		if (GenericUtility.isStringBlank(equipments.OBJ_OBRTYPE))
			equipments.OBJ_OBRTYPE = GenericUtility.getRCode("OBTP", equipments.OBJ_OBTYPE);
		equipments.OBJ_SAFETY = GenericUtility.isFlagValueChecked(equipments.OBJ_SAFETY, false)? "+": "-";
		equipments.OBJ_NOTUSED = GenericUtility.isFlagValueChecked(equipments.OBJ_NOTUSED, false)? "+": "-";
		CustomFieldService vCustomFieldService = new CustomFieldService();
		// Validation comes after the model has been normalized, so custom field rules see the
		// derived reference codes and "+"/"-" flags; a failure returns before any SQL runs.
		error = vCustomFieldService.validateCFDFields(equipments.OBJ_CUSTOMFIELDS, equipments);
		if (error != null)
			return false;
		else
		{
			// Columns and VALUES placeholders pair by position, with DMLTYPE last as the literal
			// 'A'. This insert writes OBJ_XLOCATION and OBJ_YLOCATION, which the UPDATE in
			// updateEquipment does not set.
			String insertSQL = String.format("Insert into r5objects (OBJ_CODE,OBJ_DESC,OBJ_ORG,OBJ_OBTYPE,OBJ_OBRTYPE,OBJ_STATUS,"
							+ "OBJ_RSTATUS,OBJ_MRC,OBJ_CLASS,OBJ_CLASS_ORG,OBJ_SAFETY,OBJ_CATEGORY,OBJ_COSTCODE,"
							+ "OBJ_COMMISS,OBJ_CRITICALITY,OBJ_PROFILE,OBJ_PROFILE_ORG,OBJ_NOTUSED,OBJ_COMPLOCATION,"
							+ "OBJ_DORMSTART,OBJ_DORMEND,OBJ_SYSLEVEL,OBJ_ASMLEVEL,OBJ_COMPLEVEL,OBJ_MANUFACT,"
							+ "OBJ_MANUFACTMODEL,OBJ_SERIALNO,OBJ_PART,OBJ_PART_ORG,OBJ_STORE,OBJ_BIN,"
							+ "OBJ_LOT,OBJ_PARENT,OBJ_PARENT_ORG,OBJ_POSITION,OBJ_POSITION_ORG,OBJ_LOCATION,"
							+ "OBJ_LOCATION_ORG,OBJ_GISOBJID,OBJ_GISLAYER,OBJ_GISMAP,OBJ_GISMAP_ORG,OBJ_XLOCATION,OBJ_YLOCATION,"
							+ "OBJ_LENGTH,OBJ_LENGTHUOM,OBJ_LINEARREFUOM,OBJ_LINEARREFPRECISION,OBJ_GEOREF,"
							+ "OBJ_INSPECTIONDIRECTION,OBJ_FLOW, DMLTYPE)"
							+ " VALUES(%s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s, %s,%s,%s,%s,%s, %s,%s, %s,%s, %s,%s,%s, %s, %s,%s, %s,%s,%s,%s, %s, %s,%s, %s,%s,%s,%s, %s,%s,%s,%s,%s,%s, %s,%s, %s,%s,%s,%s,%s,%s,%s)"

					, db.sqlSafe(equipments.OBJ_CODE), db.sqlSafe(equipments.OBJ_DESC), db.sqlSafe(equipments.OBJ_ORG),
					db.sqlSafe(equipments.OBJ_OBTYPE), db.sqlSafe(equipments.OBJ_OBRTYPE), db.sqlSafe(equipments.OBJ_STATUS),
					db.sqlSafe(equipments.OBJ_RSTATUS), db.sqlSafe(equipments.OBJ_MRC), db.sqlSafe(equipments.OBJ_CLASS),
					db.sqlSafe(equipments.OBJ_CLASS_ORG), db.sqlSafe(equipments.OBJ_SAFETY), db.sqlSafe(equipments.OBJ_CATEGORY),
					db.sqlSafe(equipments.OBJ_COSTCODE), db.sqlSafe(commissionDate), db.sqlSafe(equipments.OBJ_CRITICALITY),
					db.sqlSafe(equipments.OBJ_PROFILE), db.sqlSafe(equipments.OBJ_PROFILE_ORG), db.sqlSafe(equipments.OBJ_NOTUSED),
					db.sqlSafe(equipments.OBJ_COMPLOCATION), db.sqlSafe(dormStart), db.sqlSafe(dormEnd), db.sqlSafe(equipments.OBJ_SYSLEVEL),
					db.sqlSafe(equipments.OBJ_ASMLEVEL), db.sqlSafe(equipments.OBJ_COMPLEVEL), db.sqlSafe(equipments.OBJ_MANUFACT),
					db.sqlSafe(equipments.OBJ_MANUFACTMODEL), db.sqlSafe(equipments.OBJ_SERIALNO), db.sqlSafe(equipments.OBJ_PART),
					db.sqlSafe(equipments.OBJ_PART_ORG), db.sqlSafe(equipments.OBJ_STORE), db.sqlSafe(equipments.OBJ_BIN),
					db.sqlSafe(equipments.OBJ_LOT), db.sqlSafe(equipments.OBJ_PARENT), db.sqlSafe(equipments.OBJ_PARENT_ORG),
					db.sqlSafe(equipments.OBJ_POSITION), db.sqlSafe(equipments.OBJ_POSITION_ORG), db.sqlSafe(equipments.OBJ_LOCATION),
					db.sqlSafe(equipments.OBJ_LOCATION_ORG), db.sqlSafe(equipments.OBJ_GISOBJID), db.sqlSafe(equipments.OBJ_GISLAYER)
					,db.sqlSafe(equipments.OBJ_GISMAP),db.sqlSafe(equipments.OBJ_GISMAP_ORG),db.sqlSafe(equipments.OBJ_XLOCATION),db.sqlSafe(equipments.OBJ_YLOCATION)
					,db.sqlSafe(equipments.OBJ_LENGTH),db.sqlSafe(equipments.OBJ_LENGTHUOM),db.sqlSafe(equipments.OBJ_LINEARREFUOM)
					,db.sqlSafe(equipments.OBJ_LINEARREFPRECISION),db.sqlSafe(equipments.OBJ_GEOREF)
					,db.sqlSafe(equipments.OBJ_INSPECTIONDIRECTION),db.sqlSafe(equipments.OBJ_FLOW),"'A'");
			db.executeNonQuery(insertSQL);
			// Same rule as in updateEquipment: only a non-blank component location that is not
			// already present is added.
			if (!GenericUtility.isStringBlank(equipments.OBJ_COMPLOCATION) && !isCoponentLevelExists(equipments.OBJ_COMPLOCATION))
			{
				String sql = String.format("insert into R5COMPONENTLOCATIONS (COMPLOCATION, DMLTYPE) values (%s, %s)",
						db.sqlSafe(equipments.OBJ_COMPLOCATION), "'A'");
				db.executeNonQuery(sql);
			}

			// In add mode the insert text is ignored, and a separate "update R5OBJECTS set
			// OBJ_CODE=..." statement is built instead, or null when the model carries no UDF
			// keys. It runs after the insert because an update needs the row to exist.
			String udfSQL = updateUDFFields(insertSQL,equipments,"add");

			if("L".equals(equipments.OBJ_OBRTYPE))
				vCustomFieldService.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeLocation, equipments.OBJ_CODE+"#"+equipments.OBJ_ORG, equipments.OBJ_CUSTOMFIELDS);
			else
				vCustomFieldService.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeEquipment, equipments.OBJ_CODE+"#"+equipments.OBJ_ORG, equipments.OBJ_CUSTOMFIELDS);

			// The WHERE clause is appended here, so the statement targets only the row just
			// inserted.
			if(!GenericUtility.isStringBlank(udfSQL)){
				udfSQL = udfSQL + String.format(" where OBJ_CODE=%s and OBJ_ORG = %s", db.sqlSafe(equipments.OBJ_CODE),
						db.sqlSafe(equipments.OBJ_ORG));
				db.executeNonQuery(udfSQL);
			}

			// Parent, position and location links go into r5structures once the row exists;
			// insertParentDetails also converts the model's hierarchy flags to "+"/"-".
			insertParentDetails(equipments);
			// A new record is always queued as an add, under the table chosen by reference type.
			if ("A".equals(equipments.OBJ_OBRTYPE))
				updateQueue("R5OBJECTS", getTableKey(equipments), DMLType.DMLTypeAdd, getParamKey(equipments));
			else if ("P".equals(equipments.OBJ_OBRTYPE))
				updateQueue("R5POSITIONEQUIPMENT", getTableKey(equipments), DMLType.DMLTypeAdd, getParamKey(equipments));
			else if ("S".equals(equipments.OBJ_OBRTYPE))
				updateQueue("R5SYSTEMEQUIPMENT", getTableKey(equipments), DMLType.DMLTypeAdd, getParamKey(equipments));
			else if ("L".equals(equipments.OBJ_OBRTYPE))
				updateQueue("R5LOCATION", getTableKey(equipments), DMLType.DMLTypeAdd, getParamKey(equipments));
			return true;
		}
	}

	/**
	 * Builds the next temporary code from the highest existing OBJ_CODE that starts with "**": the
	 * prefix is stripped, the number is increased by one and left-padded to four digits. For
	 * example, a maximum of "**0042" gives 42 + 1 = 43, padded to "0043", returning "**0043"; from
	 * 10000 upward no padding is added. A blank maximum starts the sequence at "**0001", and an
	 * empty result grid gives null.
	 */
	private String generateTempEquipCode()
	{
		DBManager db=new DBManager(); 
		String returnEquipCode = "**";
		// LIKE '**%' matches codes whose first two characters are asterisks, and MAX compares them
		// as text.
		String querySQL = "SELECT MAX(OBJ_CODE) as EQUIPCODE FROM R5OBJECTS where obj_code like '**%'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data=sqlGetDefault;
		if (data.fieldValues.size() > 0)
		{
			String sVal = data.getFieldAsString("EQUIPCODE", 0);
			if (!GenericUtility.isStringBlank(sVal))
			{
				// replace removes every "**" in the code, not only the prefix; a remainder that is
				// not an integer makes Integer.parseInt throw NumberFormatException.
				int equipID = Integer.parseInt(sVal.replace("**", "")) + 1;
				String equipIDString = "";
				// The nested checks pick the number of leading zeros: three below 10, two below
				// 100, one below 1000.
				if (equipID < 1000) {
					if (equipID < 100) {
						if (equipID < 10) {
							// Temporary Equipment Code must be of format
							// **0001
							equipIDString = "000" + String.valueOf(equipID);
						} else
							equipIDString = "00" + String.valueOf(equipID);
					} else {
						equipIDString = "0" + String.valueOf(equipID);
					}
				} else
					equipIDString = String.valueOf(equipID);

				returnEquipCode = returnEquipCode + equipIDString;
			}
			else
				returnEquipCode = "**0001";
		}	
		else
		{
			returnEquipCode=null;
		}
		return returnEquipCode;
	}

	/**
	 * Returns a one-element list holding defaults for a new record: OBJ_ORG from the login org,
	 * OBJ_COMMISS from currentOrgDate, and OBJ_STATUS when the query finds a status. When no
	 * status qualifies, OBJ_STATUS is left out of the map entirely.
	 */
	private ArrayList getDefaultEquipment()
	{
		ArrayList defaultEquipList = new ArrayList();
		HashMap<String, Object>  defaultEquipvalues = new HashMap<>();
		DBManager db=new DBManager(); 
		String querySQL = "SELECT u1.uco_code as STATUS_STATUSCODE FROM r5uCodes u1 " +
				" WHERE (u1.uco_rentity = 'OBST' AND u1.uco_rcode='I' AND u1.uco_system='+' AND u1.uco_code IN (SELECT aut_statnew" +
				" FROM r5auth WHERE aut_rentity='OBJ' AND aut_type='+' AND aut_status='-' AND ( aut_user= "+db.sqlSafe(loginUser)+
				" OR (aut_group="	+db.sqlSafe(group)+" AND aut_user = '*'))) AND u1.uco_code NOT IN (SELECT aut_statnew FROM r5auth WHERE aut_rentity='OBJ'" +
				" AND aut_type='-' AND aut_status='-' AND (aut_user="+db.sqlSafe(loginUser)+" OR (aut_group="+db.sqlSafe(group)+" AND aut_user='*'))))";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data=sqlGetDefault;		
		if (data.fieldValues.size() > 0)
		{
			defaultEquipvalues.put("OBJ_STATUS",  data.getFieldAsString("STATUS_STATUSCODE", 0));
		}
		defaultEquipvalues.put("OBJ_ORG", GenericUtility.getSessionUser().getLoginOrg());
		defaultEquipvalues.put("OBJ_COMMISS",GenericUtility.currentOrgDate());
		defaultEquipList.add(defaultEquipvalues);
		return defaultEquipList;
	}
	/**
	 * Reads every r5structures row that names the item as child and sorts the parents into map
	 * keys. The parent reference type of the first row with rolldown '+' picks the key family: A
	 * gives AssetDependency_*, P gives PositionDependency_*, L gives LocationDependency_*, and any
	 * other case gives NonDependentParents_*. Within the family each row is filed by its own
	 * parent type, so a later row of the same type overwrites an earlier one.
	 */
	private ArrayList getAssetParentHierarchy(String equipCode,String equipOrg)
	{
		ArrayList equipHirachyList = new ArrayList();
		HashMap<String, Object>  assetParentHierarchyvalues = new HashMap<>();
		DBManager db=new DBManager(); 
		String parentType = null;
		String querySQL = "select stc_parent,stc_parent_org, stc_rollup,stc_parenttype,stc_parentrtype," +
				"stc_rolldown from r5structures where stc_child = "+db.sqlSafe(equipCode)+" and stc_child_org = "+db.sqlSafe(equipOrg);
		GridData sqlGetHirachy = db.getData(querySQL);
		GridData data=sqlGetHirachy;
		if(!(data.fieldValues == null) && data.fieldValues.size() > 0)
		{
			for(int in=0; in < data.fieldValues.size(); in++)
			{
				// Only the first dependent row counts, because of the break. For example, rows (X,
				// type A, rolldown '+') and (Y, type P, rolldown '-') give family A, with X under
				// AssetDependency_DEPENDENTASSET_* and Y under
				// AssetDependency_NONDEPENDENTPOSITION_*.
				String vRollDown = data.getFieldAsString("STC_ROLLDOWN", in);
				if(!GenericUtility.isStringBlank(vRollDown) && GenericUtility.isStringEqual("+",vRollDown))
				{
					parentType = data.getFieldAsString("STC_PARENTRTYPE", in);
					break;
				}
			}

			// The OBJ_PARENTTYPE, OBJ_POSITIONTYPE and OBJ_LOCATIONTYPE keys carry the parent's
			// own type from STC_PARENTTYPE and are shared by all families.
			if (GenericUtility.isStringEqual("A", parentType)) 
			{
				for (int in = 0; in < data.fieldValues.size(); in++) {
					if (GenericUtility.isStringEqual("A", data.getFieldAsString("STC_PARENTRTYPE", in))) {
						assetParentHierarchyvalues.put("AssetDependency_DEPENDENTASSET_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("AssetDependency_DEPENDENTASSET_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("AssetDependency_DEPENDENTASSET_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_PARENTTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));
					} 
					else if (GenericUtility.isStringEqual("P", data.getFieldAsString("STC_PARENTRTYPE", in))) 
					{
						assetParentHierarchyvalues.put("AssetDependency_NONDEPENDENTPOSITION_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("AssetDependency_NONDEPENDENTPOSITION_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_POSITIONTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));
					} 
				}
			} 
			else if (GenericUtility.isStringEqual("P", parentType)) 
			{
				for (int in = 0; in < data.fieldValues.size(); in++) 
				{
					if (GenericUtility.isStringEqual("A", data.getFieldAsString("STC_PARENTRTYPE", in))) 
					{
						assetParentHierarchyvalues.put("PositionDependency_NONDEPENDENTASSET_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("PositionDependency_NONDEPENDENTASSET_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("PositionDependency_NONDEPENDENTASSET_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_PARENTTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));

					} 
					else if (GenericUtility.isStringEqual("P", data.getFieldAsString("STC_PARENTRTYPE", in))) 
					{
						assetParentHierarchyvalues.put("PositionDependency_DEPENDENTPOSITION_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("PositionDependency_DEPENDENTPOSITION_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("PositionDependency_DEPENDENTPOSITION_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_POSITIONTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));
					} 
				}
			} 
			else if (GenericUtility.isStringEqual("L", parentType)) 
			{
				// In the location family an L row gets no cost roll-up key; in every family, rows
				// whose parent type has no case are skipped.
				for (int in = 0; in < data.fieldValues.size(); in++) 
				{
					if (GenericUtility.isStringEqual("A", data.getFieldAsString("STC_PARENTRTYPE", in))) 
					{
						assetParentHierarchyvalues.put("LocationDependency_NONDEPENDENTASSET_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("LocationDependency_NONDEPENDENTASSET_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("LocationDependency_NONDEPENDENTASSET_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_PARENTTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));
					} 
					else if (GenericUtility.isStringEqual("P", data.getFieldAsString("STC_PARENTRTYPE", in))) 
					{
						assetParentHierarchyvalues.put("LocationDependency_NONDEPENDENTPOSITION_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("LocationDependency_NONDEPENDENTPOSITION_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_POSITIONTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));

					} 
					else if (GenericUtility.isStringEqual("L", data.getFieldAsString("STC_PARENTRTYPE", in))) 
					{
						assetParentHierarchyvalues.put("LocationDependency_DEPENDENTLOCATION_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("LocationDependency_DEPENDENTLOCATION_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("OBJ_LOCATIONTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));
					} 
				}
			} 
			else
			{
				for (int in = 0; in < data.fieldValues.size(); in++) 
				{					
					if (GenericUtility.isStringEqual("A", data.getFieldAsString("STC_PARENTRTYPE", in))) 
					{
						assetParentHierarchyvalues.put("NonDependentParents_NONDEPENDENTASSET_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("NonDependentParents_NONDEPENDENTASSET_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("NonDependentParents_NONDEPENDENTASSET_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_PARENTTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));
					}
					else if (GenericUtility.isStringEqual("P", data.getFieldAsString("STC_PARENTRTYPE", in)))
					{
						assetParentHierarchyvalues.put("NonDependentParents_NONDEPENDENTPOSITION_CODE",
								data.getFieldAsString("STC_PARENT",in));
						assetParentHierarchyvalues.put("NonDependentParents_NONDEPENDENTPOSITION_ORG",
								data.getFieldAsString("STC_PARENT_ORG",in));
						assetParentHierarchyvalues.put("NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP",
								data.getFieldAsString("STC_ROLLUP",in));
						assetParentHierarchyvalues.put("OBJ_POSITIONTYPE",
								data.getFieldAsString("STC_PARENTTYPE",in));
					} 
				}
			} 
		}
		equipHirachyList.add(assetParentHierarchyvalues);
		return equipHirachyList;

	}

	/**
	 * Refuses with false when validateDelete finds parent, child or event references, so no
	 * r5structures rows need removing here. Otherwise it deletes the row and its queue and
	 * error-log entries. It then removes the r5ADDETAILS rows and documents keyed by code#org,
	 * along with their queued entries, and finally the component-location row if that row is still
	 * 'A'. Each delete runs as a separate statement.
	 */
	private Boolean deleteEquipment(R5OBJECTS obj)
	{
		String vError = validateDelete(obj);
		if (GenericUtility.isStringBlank(vError))
		{
			DBManager db=new DBManager();
			String vEquipmentCode = obj.OBJ_CODE;
			String vSQLSafeEquipmentCode = db.sqlSafe(vEquipmentCode);
			String vEquipmentOrg = obj.OBJ_ORG;
			String vSQLSafeEquipmentOrg = db.sqlSafe(vEquipmentOrg);
			String querySQL = String.format("Delete from R5OBJECTS where OBJ_CODE=%s and OBJ_ORG=%s",
					vSQLSafeEquipmentCode, vSQLSafeEquipmentOrg);
			db.executeNonQuery(querySQL);
			// getEntity("OBJ") supplies the ADD_ENTITY value used in the queue pattern below.
			String vEntity = GenericUtility.getEntity("OBJ");
			deleteQueueandErrorLog(obj.getClass().getSimpleName(), getTableKey(obj));
			querySQL = String.format("Delete from r5ADDETAILS where ADD_RENTITY='OBJ' and ADD_CODE=%s",
					db.sqlSafe(vEquipmentCode + "#" + vEquipmentOrg));
			db.executeNonQuery(querySQL);
			// Matches queued entries by substring. For code P1 in org O1 the pattern is
			// %ADD_CODE=P1#O1^ADD_ENTITY=<entity>%, so any table key containing that text is
			// removed.
			querySQL = String.format("Delete from R5Queue WHERE QUE_TABLEKEY LIKE %s",
					db.sqlSafe("%ADD_CODE=" + vEquipmentCode + "#" + vEquipmentOrg + "^ADD_ENTITY=" + vEntity + "%"));
			db.executeNonQuery(querySQL);
			querySQL = String.format("Delete from r5documents Where DOC_ENTITYCODE=%s",
					db.sqlSafe(vEquipmentCode + "#" + vEquipmentOrg));
			db.executeNonQuery(querySQL);
			// Same substring match for queued document entries, with DOC_RENTITY=OBJ placed ahead
			// of code#org.
			querySQL = String
					.format("Delete from R5Queue WHERE QUE_TABLEKEY LIKE %s",
							db.sqlSafe("%DOC_RENTITY=OBJ^DOC_ENTITYCODE=" + vEquipmentCode + "#" + vEquipmentOrg + "%"));
			db.executeNonQuery(querySQL);

			// The component-location row is removed only when its DMLTYPE is 'A'; a row with
			// another DMLTYPE is kept. Only the first matching row's DMLTYPE is checked.
			querySQL = String.format("select DMLTYPE as dmltype from R5COMPONENTLOCATIONS where COMPLOCATION=%s", db.sqlSafe(obj.OBJ_COMPLOCATION));
			GridData vExecSQL = db.getData(querySQL);
			if (vExecSQL.fieldValues.size() > 0) 
			{
				if (GenericUtility.isStringEqual("A", vExecSQL.getFieldAsString("dmltype", 0))) 
				{
					querySQL = String.format("Delete from R5COMPONENTLOCATIONS where COMPLOCATION=%s", db.sqlSafe(obj.OBJ_COMPLOCATION));
					db.executeNonQuery(querySQL);
				}
			}

			return true;
		}
		else
			return false;
	}

	/**
	 * Converts the four hierarchy flags: only the exact text "true" becomes "+", and anything
	 * else, including an already converted "+", becomes "-". The method must therefore see the UI
	 * form of the flags. It then inserts one r5structures row per non-blank parent, position and
	 * location, each with the item as child and DMLTYPE 'A', and always returns true.
	 */
	private Boolean insertParentDetails(R5OBJECTS obj)
	{
		DBManager db=new DBManager();
		if(!GenericUtility.isStringBlank(obj.OBJ_PARENT_COST_ROLL_UP) && obj.OBJ_PARENT_COST_ROLL_UP.equals("true"))
			obj.OBJ_PARENT_COST_ROLL_UP ="+";
		else obj.OBJ_PARENT_COST_ROLL_UP = "-";

		if(!GenericUtility.isStringBlank(obj.OBJ_PARENT_DEPEND) && obj.OBJ_PARENT_DEPEND.equals("true"))
			obj.OBJ_PARENT_DEPEND ="+";
		else obj.OBJ_PARENT_DEPEND = "-";

		if(!GenericUtility.isStringBlank(obj.OBJ_POSITION_COST_ROLL_UP) && obj.OBJ_POSITION_COST_ROLL_UP.equals("true"))
			obj.OBJ_POSITION_COST_ROLL_UP ="+";
		else obj.OBJ_POSITION_COST_ROLL_UP = "-";

		if(!GenericUtility.isStringBlank(obj.OBJ_POSITION_DEPEND) && obj.OBJ_POSITION_DEPEND.equals("true"))
			obj.OBJ_POSITION_DEPEND ="+";
		else obj.OBJ_POSITION_DEPEND = "-";
		String childSQL ="";
		if(!GenericUtility.isStringBlank(obj.OBJ_PARENT))
		{
			// Parent asset link: parent reference type 'A', rolldown from the dependency flag,
			// rollup from the cost roll-up flag.
			childSQL=String.format("insert into r5structures (stc_parent,stc_parent_org,stc_parenttype,stc_parentrtype,stc_child,stc_child_org,stc_childtype,stc_childrtype,stc_rolldown,stc_rollup, DMLTYPE)values (%s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s)",
					db.sqlSafe(obj.OBJ_PARENT),db.sqlSafe(obj.OBJ_PARENT_ORG), db.sqlSafe(obj.OBJ_PARENTTYPE), db.sqlSafe("A"),db.sqlSafe(obj.OBJ_CODE),db.sqlSafe(obj.OBJ_ORG),db.sqlSafe(obj.OBJ_OBTYPE),db.sqlSafe(obj.OBJ_OBRTYPE), db.sqlSafe(obj.OBJ_PARENT_DEPEND),db.sqlSafe(obj.OBJ_PARENT_COST_ROLL_UP),"'A'");
			db.executeNonQuery(childSQL);
		}
		if(!GenericUtility.isStringBlank(obj.OBJ_POSITION))
		{
			// Position link: the same shape, with reference type 'P' and the position flags.
			childSQL=String.format("insert into r5structures (stc_parent,stc_parent_org,stc_parenttype,stc_parentrtype,stc_child,stc_child_org,stc_childtype,stc_childrtype,stc_rolldown,stc_rollup, DMLTYPE)values (%s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s)",
					db.sqlSafe(obj.OBJ_POSITION),db.sqlSafe(obj.OBJ_POSITION_ORG), db.sqlSafe(obj.OBJ_POSITIONTYPE), db.sqlSafe("P"),db.sqlSafe(obj.OBJ_CODE),db.sqlSafe(obj.OBJ_ORG),db.sqlSafe(obj.OBJ_OBTYPE),db.sqlSafe(obj.OBJ_OBRTYPE), db.sqlSafe(obj.OBJ_POSITION_DEPEND),db.sqlSafe(obj.OBJ_POSITION_COST_ROLL_UP),"'A'");
			db.executeNonQuery(childSQL);
		}
		if(!GenericUtility.isStringBlank(obj.OBJ_LOCATION))
		{
			// Location link: reference type 'L', with rolldown fixed to '+' and rollup to '-'
			// whatever the model's flags say.
			childSQL=String.format("insert into r5structures (stc_parent,stc_parent_org,stc_parenttype,stc_parentrtype,stc_child,stc_child_org,stc_childtype,stc_childrtype,stc_rolldown,stc_rollup, DMLTYPE)values (%s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s)",
					db.sqlSafe(obj.OBJ_LOCATION),db.sqlSafe(obj.OBJ_LOCATION_ORG), db.sqlSafe(obj.OBJ_LOCATIONTYPE), db.sqlSafe("L"),db.sqlSafe(obj.OBJ_CODE),db.sqlSafe(obj.OBJ_ORG),db.sqlSafe(obj.OBJ_OBTYPE),db.sqlSafe(obj.OBJ_OBRTYPE),"'+'","'-'","'A'");
			db.executeNonQuery(childSQL);
		}

		return true;
	}

	/**
	 * Reconciles the item's stored parent, position and location links with the model, one link
	 * kind at a time. A stored link with a blank model value is deleted, and a blank stored link
	 * with a model value is inserted as 'A'. A link present on both sides is updated when its
	 * code#org differs or, for asset and position, when its rolldown or rollup differs; matching
	 * links are left alone.
	 */
	private void updateAssetHierarchy(R5OBJECTS equipments)
	{
		DBManager db=new DBManager();
		String assetCode = null;
		String positionCode = null;
		String locationCode = null;
		String assetOrg = null;
		String positionOrg = null;
		String locationOrg = null;
		String aasetRollDown = null;
		String aasetRollUp = null;
		String positionRollDown = null;
		String positionRollUp = null;

		// Same conversion as insertParentDetails, done first so the flags compare with the stored
		// '+'/'-' values; only "true" becomes "+", and the model keeps the converted value after
		// this method returns.
		if(!GenericUtility.isStringBlank(equipments.OBJ_PARENT_COST_ROLL_UP) && equipments.OBJ_PARENT_COST_ROLL_UP.equals("true"))
			equipments.OBJ_PARENT_COST_ROLL_UP ="+";
		else equipments.OBJ_PARENT_COST_ROLL_UP = "-";

		if(!GenericUtility.isStringBlank(equipments.OBJ_PARENT_DEPEND) && equipments.OBJ_PARENT_DEPEND.equals("true"))
			equipments.OBJ_PARENT_DEPEND ="+";
		else equipments.OBJ_PARENT_DEPEND = "-";

		if(!GenericUtility.isStringBlank(equipments.OBJ_POSITION_COST_ROLL_UP) && equipments.OBJ_POSITION_COST_ROLL_UP.equals("true"))
			equipments.OBJ_POSITION_COST_ROLL_UP ="+";
		else equipments.OBJ_POSITION_COST_ROLL_UP = "-";

		if(!GenericUtility.isStringBlank(equipments.OBJ_POSITION_DEPEND) && equipments.OBJ_POSITION_DEPEND.equals("true"))
			equipments.OBJ_POSITION_DEPEND ="+";
		else equipments.OBJ_POSITION_DEPEND = "-";

		String querySQL = "select stc_parent,stc_parent_org, stc_rollup,stc_parentrtype," +
				"stc_rolldown from r5structures where stc_child = "+db.sqlSafe(equipments.OBJ_CODE)+" and stc_child_org = "+db.sqlSafe(equipments.OBJ_ORG);
		GridData sqlGetHirachy = db.getData(querySQL);
		GridData data=sqlGetHirachy;
		if (!(data.fieldValues == null) && data.fieldValues.size() > 0)
		{
			// When several stored rows share a parent type, the last one read wins.
			for(int in=0; in < data.fieldValues.size(); in++)
			{
				if (GenericUtility.isStringEqual("A", data.getFieldAsString("STC_PARENTRTYPE", in))) {
					assetCode = data.getFieldAsString("STC_PARENT",in);
					assetOrg = data.getFieldAsString("STC_PARENT_ORG",in);
					aasetRollDown = data.getFieldAsString("stc_rolldown",in);
					aasetRollUp = data.getFieldAsString("stc_rollup",in);
				} 
				else if (GenericUtility.isStringEqual("P", data.getFieldAsString("STC_PARENTRTYPE", in))) 
				{
					positionCode = data.getFieldAsString("STC_PARENT",in);
					positionOrg = data.getFieldAsString("STC_PARENT_ORG",in);
					positionRollDown = data.getFieldAsString("stc_rolldown",in);
					positionRollUp = data.getFieldAsString("stc_rollup",in);
				} 
				else if (GenericUtility.isStringEqual("L", data.getFieldAsString("STC_PARENTRTYPE", in))) 
				{
					locationCode = data.getFieldAsString("STC_PARENT",in);
					locationOrg = data.getFieldAsString("STC_PARENT_ORG",in);
				} 
			}
		}
		String childSQL = "";
		// Example: stored asset parent P1#O1 with rollup '+', and a model with OBJ_PARENT P1, org
		// O1 and cost roll-up "false" (now "-"). The codes match but the rollup differs, so the
		// update branch runs.
		if (!GenericUtility.isStringBlank(assetCode) && GenericUtility.isStringBlank(equipments.OBJ_PARENT))
		{
			//delete 
			childSQL = String.format("Delete from r5structures where STC_PARENTRTYPE = 'A' and STC_CHILD=%s and STC_CHILD_ORG=%s",
					db.sqlSafe(equipments.OBJ_CODE), db.sqlSafe(equipments.OBJ_ORG));
			db.executeNonQuery(childSQL);
		} 
		else if(GenericUtility.isStringBlank(assetCode) && !GenericUtility.isStringBlank(equipments.OBJ_PARENT)) // UI inserted parent
		{
			childSQL=String.format("insert into r5structures (stc_parent,stc_parent_org,stc_parenttype,stc_parentrtype,stc_child,stc_child_org,stc_childtype,stc_childrtype,stc_rolldown,stc_rollup, DMLTYPE)values (%s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s)",
					db.sqlSafe(equipments.OBJ_PARENT),db.sqlSafe(equipments.OBJ_PARENT_ORG), db.sqlSafe(equipments.OBJ_PARENTTYPE), 
					db.sqlSafe("A"),db.sqlSafe(equipments.OBJ_CODE),db.sqlSafe(equipments.OBJ_ORG),db.sqlSafe(equipments.OBJ_OBTYPE),
					db.sqlSafe(equipments.OBJ_OBRTYPE), db.sqlSafe(equipments.OBJ_PARENT_DEPEND),db.sqlSafe(equipments.OBJ_PARENT_COST_ROLL_UP),"'A'");
			db.executeNonQuery(childSQL);
		}	
		else if(!GenericUtility.isStringBlank(assetCode) && !GenericUtility.isStringBlank(equipments.OBJ_PARENT) && 
				(!GenericUtility.isStringEqual(assetCode+'#'+assetOrg, equipments.OBJ_PARENT+'#'+equipments.OBJ_PARENT_ORG)
						|| !GenericUtility.isStringEqual(equipments.OBJ_PARENT_COST_ROLL_UP, aasetRollUp)
						|| !GenericUtility.isStringEqual(equipments.OBJ_PARENT_DEPEND, aasetRollDown)))
		{
			// The update keeps DMLTYPE 'A' and sets any other value to 'M'. It targets rows by
			// parent reference type and child key.
			childSQL = String.format("update r5structures set stc_parent = %s, stc_parent_org = %s, stc_parenttype =%s, stc_parentrtype = %s,stc_rolldown = %s, stc_rollup = %s,"
							+ " DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end where STC_PARENTRTYPE = 'A' and STC_CHILD=%s and STC_CHILD_ORG=%s",
					db.sqlSafe(equipments.OBJ_PARENT), db.sqlSafe(equipments.OBJ_PARENT_ORG), db.sqlSafe(equipments.OBJ_PARENTTYPE),"'A'",
					db.sqlSafe(equipments.OBJ_PARENT_DEPEND),db.sqlSafe(equipments.OBJ_PARENT_COST_ROLL_UP),db.sqlSafe(equipments.OBJ_CODE),db.sqlSafe(equipments.OBJ_ORG));
			db.executeNonQuery(childSQL);
		}

		// Position links follow the same three cases, using reference type 'P' and the position
		// flags.
		if (!GenericUtility.isStringBlank(positionCode) && GenericUtility.isStringBlank(equipments.OBJ_POSITION)) {
			childSQL = String.format("Delete from r5structures where STC_PARENTRTYPE = 'P' and STC_CHILD=%s and STC_CHILD_ORG=%s",
					db.sqlSafe(equipments.OBJ_CODE), db.sqlSafe(equipments.OBJ_ORG));
			db.executeNonQuery(childSQL);
		} else if (GenericUtility.isStringBlank(positionCode) && !GenericUtility.isStringBlank(equipments.OBJ_POSITION)) {
			childSQL = String.format(
					"insert into r5structures (stc_parent,stc_parent_org,stc_parenttype,stc_parentrtype,stc_child,stc_child_org,stc_childtype,stc_childrtype,stc_rolldown,stc_rollup, DMLTYPE)values (%s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s)",
					db.sqlSafe(equipments.OBJ_POSITION), db.sqlSafe(equipments.OBJ_POSITION_ORG),
					db.sqlSafe(equipments.OBJ_POSITIONTYPE), db.sqlSafe("P"), db.sqlSafe(equipments.OBJ_CODE),
					db.sqlSafe(equipments.OBJ_ORG), db.sqlSafe(equipments.OBJ_OBTYPE), db.sqlSafe(equipments.OBJ_OBRTYPE),
					db.sqlSafe(equipments.OBJ_POSITION_DEPEND), db.sqlSafe(equipments.OBJ_POSITION_COST_ROLL_UP), "'A'");
			db.executeNonQuery(childSQL);
        } else if (!GenericUtility.isStringBlank(positionCode) && !GenericUtility.isStringBlank(equipments.OBJ_POSITION) &&
                (!GenericUtility.isStringEqual(positionCode+'#'+ positionOrg,equipments.OBJ_POSITION+'#'+ equipments.OBJ_POSITION_ORG)
						|| !GenericUtility.isStringEqual(equipments.OBJ_POSITION_COST_ROLL_UP,positionRollUp)
						|| !GenericUtility.isStringEqual( equipments.OBJ_POSITION_DEPEND,positionRollDown))) {

			childSQL = String.format("update r5structures set stc_parent = %s, stc_parent_org = %s, stc_parenttype =%s, stc_parentrtype = %s,stc_rolldown = %s, stc_rollup = %s,"
							+ " DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end where STC_PARENTRTYPE = 'P' and STC_CHILD=%s and STC_CHILD_ORG=%s",
					db.sqlSafe(equipments.OBJ_POSITION), db.sqlSafe(equipments.OBJ_POSITION_ORG), db.sqlSafe(equipments.OBJ_POSITIONTYPE),"'P'",
					db.sqlSafe(equipments.OBJ_POSITION_DEPEND),db.sqlSafe(equipments.OBJ_POSITION_COST_ROLL_UP),db.sqlSafe(equipments.OBJ_CODE),db.sqlSafe(equipments.OBJ_ORG));
			db.executeNonQuery(childSQL);
		}

		// Location links compare only code#org, and the update rewrites rolldown '+' and rollup
		// '-' as insertParentDetails does.
		if (!GenericUtility.isStringBlank(locationCode) && GenericUtility.isStringBlank(equipments.OBJ_LOCATION))
		{
			childSQL = String.format("Delete from r5structures where STC_PARENTRTYPE = 'L' and STC_CHILD=%s and STC_CHILD_ORG=%s",
					db.sqlSafe(equipments.OBJ_CODE), db.sqlSafe(equipments.OBJ_ORG));
			db.executeNonQuery(childSQL);
		} else if (GenericUtility.isStringBlank(locationCode) && !GenericUtility.isStringBlank(equipments.OBJ_LOCATION)) {
			childSQL = String.format(
					"insert into r5structures (stc_parent,stc_parent_org,stc_parenttype,stc_parentrtype,stc_child,stc_child_org,stc_childtype,stc_childrtype,stc_rolldown,stc_rollup, DMLTYPE)values (%s,%s, %s,%s, %s,%s,%s, %s,%s, %s,%s)",
					db.sqlSafe(equipments.OBJ_LOCATION), db.sqlSafe(equipments.OBJ_LOCATION_ORG),
					db.sqlSafe(equipments.OBJ_LOCATIONTYPE), db.sqlSafe("L"), db.sqlSafe(equipments.OBJ_CODE),
					db.sqlSafe(equipments.OBJ_ORG), db.sqlSafe(equipments.OBJ_OBTYPE), db.sqlSafe(equipments.OBJ_OBRTYPE),
					"'+'", "'-'", "'A'");
			db.executeNonQuery(childSQL);
        } else if (!GenericUtility.isStringBlank(locationCode) && !GenericUtility.isStringBlank(equipments.OBJ_LOCATION) &&
                !GenericUtility.isStringEqual( locationCode+'#'+locationOrg, equipments.OBJ_LOCATION+'#'+ equipments.OBJ_LOCATION_ORG)) {
            childSQL = String.format("update r5structures set stc_parent = %s, stc_parent_org = %s, stc_parenttype =%s, stc_parentrtype = %s,stc_rolldown = %s, stc_rollup = %s,"
                            + " DMLTYPE= case DMLTYPE when 'A' then 'A' else 'M' end where STC_PARENTRTYPE = 'L' and STC_CHILD=%s and STC_CHILD_ORG=%s",
                    db.sqlSafe(equipments.OBJ_LOCATION), db.sqlSafe(equipments.OBJ_LOCATION_ORG), db.sqlSafe(equipments.OBJ_LOCATIONTYPE),db.sqlSafe("L"),
                    "'+'", "'-'", db.sqlSafe(equipments.OBJ_CODE), db.sqlSafe(equipments.OBJ_ORG));
            db.executeNonQuery(childSQL);
        }
	}

	/**
	 * Copies descriptive fields, plus the status description, from the profile row into a map
	 * keyed by column name. The profile row is an R5OBJECTS row with obj_obrtype 'I' matching the
	 * given code and org. Custom field definitions for the equipment entity are fetched through a
	 * stub object carrying the profile's code, org, class, category and type. The field copies are
	 * skipped when no profile row matches, but the list always holds one map.
	 */
	private ArrayList getAssetEquipmentByProfile(String profileCode, String profileOrg)
	{
		ArrayList defaultEquipList = new ArrayList();
		HashMap<String, Object> profileEquipmentDetails = new HashMap<>();
		DBManager dbQuery = new DBManager();
		String sql="SELECT * from R5OBJECTS where obj_code="+dbQuery.sqlSafe(profileCode)+ " and obj_org = "+dbQuery.sqlSafe(profileOrg)+" and obj_obrtype = 'I'";
		GridData gridDatanew=dbQuery.getData(sql);
		if(gridDatanew.fieldValues.size()!=0)
		{
			profileEquipmentDetails.put("OBJ_CLASS", gridDatanew.getFieldAsString("OBJ_CLASS", 0));
			profileEquipmentDetails.put("OBJ_CLASS_ORG", gridDatanew.getFieldAsString("OBJ_CLASS_ORG", 0));
			profileEquipmentDetails.put("OBJ_DESC", gridDatanew.getFieldAsString("OBJ_DESC", 0));
			profileEquipmentDetails.put("OBJ_MRC", gridDatanew.getFieldAsString("OBJ_MRC", 0));
			profileEquipmentDetails.put("OBJ_CATEGORY", gridDatanew.getFieldAsString("OBJ_CATEGORY", 0));
			profileEquipmentDetails.put("OBJ_MANUFACT", gridDatanew.getFieldAsString("OBJ_MANUFACT", 0));
			profileEquipmentDetails.put("OBJ_SERIALNO", gridDatanew.getFieldAsString("OBJ_SERIALNO", 0));
			profileEquipmentDetails.put("OBJ_MANUFACTMODEL", gridDatanew.getFieldAsString("OBJ_MANUFACTMODEL", 0));
			profileEquipmentDetails.put("OBJ_PART", gridDatanew.getFieldAsString("OBJ_PART", 0));
			profileEquipmentDetails.put("OBJ_PART_ORG", gridDatanew.getFieldAsString("OBJ_PART_ORG", 0));
			profileEquipmentDetails.put("OBJ_STORE", gridDatanew.getFieldAsString("OBJ_STORE", 0));
			profileEquipmentDetails.put("OBJ_CRITICALITY", gridDatanew.getFieldAsString("OBJ_CRITICALITY", 0));
			profileEquipmentDetails.put("OBJ_STATUS", gridDatanew.getFieldAsString("OBJ_STATUS", 0));
			profileEquipmentDetails.put("OBJ_STATUS_DESC",
					GenericUtility.getUCodeDesc("OBST", gridDatanew.getFieldAsString("OBJ_STATUS", 0)));
			profileEquipmentDetails.put("OBJ_VALUE", gridDatanew.getFieldAsString("OBJ_VALUE", 0));
		}
		CustomFieldService customF = new CustomFieldService();
		R5OBJECTS obj = new R5OBJECTS();
		obj.OBJ_CODE=gridDatanew.getFieldAsString("OBJ_CODE", 0);
		obj.OBJ_ORG=gridDatanew.getFieldAsString("OBJ_ORG", 0);
		obj.OBJ_CLASS=gridDatanew.getFieldAsString("OBJ_CLASS", 0);
		obj.OBJ_CLASS_ORG=gridDatanew.getFieldAsString("OBJ_CLASS_ORG", 0);
		obj.OBJ_CATEGORY=gridDatanew.getFieldAsString("OBJ_CATEGORY", 0);
		obj.OBJ_OBRTYPE=gridDatanew.getFieldAsString("OBJ_OBRTYPE", 0);
		profileEquipmentDetails.put("OBJ_CUSTOMFIELDS",
				customF.getCFDDefinationForEntity(CustomFields.CFDEntityType.CFDEntityTypeEquipment, obj));
		defaultEquipList.add(profileEquipmentDetails);
		return defaultEquipList;
	}

	/**
	 * Counts rows with the same code and org. Counter is parsed as a double, so any non-zero count
	 * gives the localized duplicate message and zero gives null.
	 */
	private String validateEquipmnetExists(R5OBJECTS obj)
	{
		DBManager db = new DBManager();
		String err = null;
		String vSql = String.format("select count(*) as Counter from R5OBJECTS where OBJ_CODE=%s and OBJ_ORG=%S",
				db.sqlSafe(obj.OBJ_CODE), db.sqlSafe(obj.OBJ_ORG));
		GridData vExecSQL = db.getData(vSql);
		if (vExecSQL.fieldValues.size() > 0)
		{
			String count = vExecSQL.getFieldAsString("Counter", 0);
			if (Double.parseDouble(count) != 0.0)
				err = GenericUtility.getString("A Record using this value already exists");
		}
		return err;
	}

	/**
	 * True when R5COMPONENTLOCATIONS already lists the location, using the same count-and-parse
	 * check as validateEquipmnetExists.
	 */
	private Boolean isCoponentLevelExists(String compLocation)
	{
		DBManager db = new DBManager();
		Boolean isCoponentLevelExists = false;
		String vSql = String.format("select count(*) as Counter from R5COMPONENTLOCATIONS where COMPLOCATION=%s",
				db.sqlSafe(compLocation));
		GridData vExecSQL = db.getData(vSql);
		if (vExecSQL.fieldValues.size() > 0)
		{
			String count = vExecSQL.getFieldAsString("Counter", 0);
			if (Double.parseDouble(count) != 0.0)
				isCoponentLevelExists = true;
		}
		return isCoponentLevelExists;
	}

	/**
	 * Fills obj from the R5OBJECTS row for the given code and org, adding descriptions, department
	 * security, the VMRS description and UDF values. It then attaches custom field definitions
	 * and, unless Flags.IP_GETASSET is set, the parent fields from getAssetParentHierarchy. When
	 * no row matches, the fill is skipped, but those last two steps still run with whatever code
	 * and org obj already holds.
	 */
	public Object getAssetEquipment(String equipCode,String objOrg,String objDesc, R5OBJECTS obj) 
	{
		DBManager dbQuery = new DBManager();
		String sql="SELECT * from R5OBJECTS where obj_code="+dbQuery.sqlSafe(equipCode)+ " and obj_org = "+dbQuery.sqlSafe(objOrg);
		GridData gridDatanew=dbQuery.getData(sql);
		if(gridDatanew.fieldValues.size()!=0)
		{	
			obj.OBJ_CODE=gridDatanew.getFieldAsString("OBJ_CODE", 0);
			obj.OBJ_DESC=gridDatanew.getFieldAsString("OBJ_DESC", 0);
			obj.OBJ_ORG=gridDatanew.getFieldAsString("OBJ_ORG", 0);
			obj.OBJ_OBTYPE=gridDatanew.getFieldAsString("OBJ_OBTYPE", 0);
			// Descriptions come from getUCodeDesc by entity: OBTP for type, OBST for status, OBCR
			// for criticality, and FLOW for both inspection direction and flow.
			obj.OBJ_OBTYPE_DESC = GenericUtility.getUCodeDesc("OBTP", obj.OBJ_OBTYPE);
			obj.OBJ_STATUS=gridDatanew.getFieldAsString("OBJ_STATUS", 0);
			obj.OBJ_MRC=gridDatanew.getFieldAsString("OBJ_MRC", 0);
			obj.OBJ_CLASS=gridDatanew.getFieldAsString("OBJ_CLASS", 0);
			obj.OBJ_CLASS_ORG=gridDatanew.getFieldAsString("OBJ_CLASS_ORG", 0);
			obj.OBJ_CATEGORY=gridDatanew.getFieldAsString("OBJ_CATEGORY", 0);
			obj.OBJ_MANUFACT=gridDatanew.getFieldAsString("OBJ_MANUFACT", 0);
			obj.OBJ_PERSON=gridDatanew.getFieldAsString("OBJ_PERSON", 0);
			obj.OBJ_VALUE=gridDatanew.getFieldAsString("OBJ_VALUE", 0);
			obj.OBJ_SERIALNO=gridDatanew.getFieldAsString("OBJ_SERIALNO", 0);
			obj.OBJ_MANUFACTMODEL=gridDatanew.getFieldAsString("OBJ_MANUFACTMODEL", 0);
			obj.OBJ_COMMISS=gridDatanew.getFieldAsDate("OBJ_COMMISS", 0);
			obj.OBJ_CRITICALITY=gridDatanew.getFieldAsString("OBJ_CRITICALITY", 0);
			if (!GenericUtility.isStringBlank(obj.OBJ_CRITICALITY))
				obj.OBJ_CRITICALITY_DESC = GenericUtility.getUCodeDesc("OBCR", obj.OBJ_CRITICALITY);
			obj.OBJ_COSTCODE=gridDatanew.getFieldAsString("OBJ_COSTCODE", 0);
			obj.OBJ_PART=gridDatanew.getFieldAsString("OBJ_PART", 0);
			obj.OBJ_BIN=gridDatanew.getFieldAsString("OBJ_BIN", 0);
			obj.OBJ_STORE=gridDatanew.getFieldAsString("OBJ_STORE", 0);
			obj.OBJ_PART_ORG=gridDatanew.getFieldAsString("OBJ_PART_ORG", 0);
			obj.OBJ_LOT=gridDatanew.getFieldAsString("OBJ_LOT", 0);
			obj.OBJ_DORMSTART=gridDatanew.getFieldAsDate("OBJ_DORMSTART", 0);
			obj.OBJ_DORMEND=gridDatanew.getFieldAsDate("OBJ_DORMEND", 0);
			obj.OBJ_SYSLEVEL=gridDatanew.getFieldAsString("OBJ_SYSLEVEL", 0);
			obj.OBJ_ASMLEVEL=gridDatanew.getFieldAsString("OBJ_ASMLEVEL", 0);
			obj.OBJ_COMPLEVEL=gridDatanew.getFieldAsString("OBJ_COMPLEVEL", 0);
			obj.OBJ_SAFETY=gridDatanew.getFieldAsString("OBJ_SAFETY", 0);
			obj.OBJ_PRIMARYUOM=gridDatanew.getFieldAsString("OBJ_PRIMARYUOM", 0);
			obj.OBJ_ADDRESS=gridDatanew.getFieldAsString("OBJ_ADDRESS", 0);
			// OBJ_OBRTYPE is derived from OBJ_OBTYPE through getRCode rather than read from the
			// row. It decides below whether location or equipment custom fields are attached.
			obj.OBJ_OBRTYPE=GenericUtility.getRCode("OBTP", obj.OBJ_OBTYPE);
			obj.OBJ_STATUS_DESC = GenericUtility.getUCodeDesc("OBST", obj.OBJ_STATUS);
			obj.OBJ_COMPLOCATION=gridDatanew.getFieldAsString("OBJ_COMPLOCATION", 0);
			obj.OBJ_PROFILE=gridDatanew.getFieldAsString("OBJ_PROFILE", 0);
			obj.OBJ_PROFILE_ORG=gridDatanew.getFieldAsString("OBJ_PROFILE_ORG", 0);
			obj.OBJ_NOTUSED=gridDatanew.getFieldAsString("OBJ_NOTUSED", 0);
			obj.OBJ_LENGTH=gridDatanew.getFieldAsNumber("OBJ_LENGTH", 0);
			obj.OBJ_LENGTHUOM=gridDatanew.getFieldAsString("OBJ_LENGTHUOM", 0);
			obj.OBJ_LINEARREFUOM=gridDatanew.getFieldAsString("OBJ_LINEARREFUOM", 0);
			obj.OBJ_LINEARREFPRECISION=gridDatanew.getFieldAsString("OBJ_LINEARREFPRECISION", 0);
			obj.OBJ_GEOREF=gridDatanew.getFieldAsString("OBJ_GEOREF", 0);
			obj.OBJ_INSPECTIONDIRECTION=gridDatanew.getFieldAsString("OBJ_INSPECTIONDIRECTION", 0);
			obj.OBJ_INSPECTIONDIRECTION_DESC = GenericUtility.getUCodeDesc("FLOW", obj.OBJ_INSPECTIONDIRECTION);
			obj.OBJ_FLOW=gridDatanew.getFieldAsString("OBJ_FLOW", 0);
			obj.OBJ_FLOW_DESC = GenericUtility.getUCodeDesc("FLOW", obj.OBJ_FLOW);
			obj.OBJ_GISOBJID=gridDatanew.getFieldAsString("OBJ_GISOBJID", 0);
			obj.OBJ_GISLAYER=gridDatanew.getFieldAsString("OBJ_GISLAYER", 0);
			obj.OBJ_GISMAP=gridDatanew.getFieldAsString("OBJ_GISMAP", 0);
			obj.OBJ_GISMAP_ORG=gridDatanew.getFieldAsString("OBJ_GISMAP_ORG", 0);
			obj.OBJ_IMAGEURL=gridDatanew.getFieldAsString("OBJ_IMAGEURL", 0);

			obj.OBJ_XLOCATION= gridDatanew.getFieldAsNumber("OBJ_XLOCATION", 0);
			obj.OBJ_YLOCATION= gridDatanew.getFieldAsNumber("OBJ_YLOCATION", 0);
			obj.DMLType = gridDatanew.getFieldAsString("DMLTYPE",0);
			// Coordinates are read only when that feature is enabled; otherwise both are null.
			// Because updateEquipment writes them unconditionally, saving such a record would then
			// set both columns to NULL.
			if(GenericUtility.enableFeatureForVersion("10.1.2")){
				obj.OBJ_XCOORDINATE= gridDatanew.getFieldAsNumber("OBJ_XCOORDINATE", 0);
				obj.OBJ_YCOORDINATE= gridDatanew.getFieldAsNumber("OBJ_YCOORDINATE", 0);
			}
			else{
				obj.OBJ_XCOORDINATE= null;
				obj.OBJ_YCOORDINATE= null;
			}
			// getDeptSecurity is compared with "+", and the result is stored in additionalFields
			// as the string "true" or "false", not as a boolean.
			BaseSecurityService baseSec=new BaseSecurityService();
			if(baseSec.getDeptSecurity(obj.OBJ_MRC).compareTo("+")==0)
			{
				obj.additionalFields.put("HAS_DEPARTMENT_SECURITY", "true");
			}
			else
			{
				obj.additionalFields.put("HAS_DEPARTMENT_SECURITY", "false");
			}

			obj = setVMRSDescription(obj);

			// getUDFFields reads every OBJ_UDF* column of row 0 into additionalFields, where
			// updateUDFFields picks them up again on save.
			obj = getUDFFields(obj,gridDatanew);

		}	

		CustomFieldService customF = new CustomFieldService();
		if(GenericUtility.isStringEqual(obj.OBJ_OBRTYPE, "L"))
			obj.OBJ_CUSTOMFIELDS = customF.getCFDDefinationForEntity(CustomFields.CFDEntityType.CFDEntityTypeLocation, obj);
		else
			obj.OBJ_CUSTOMFIELDS = customF.getCFDDefinationForEntity(CustomFields.CFDEntityType.CFDEntityTypeEquipment, obj);

		// setHierarchyFields maps the returned map onto OBJ_PARENT, OBJ_POSITION, OBJ_LOCATION and
		// their flags. get(0) relies on getAssetParentHierarchy always returning exactly one
		// element.
		if (!Flags.IP_GETASSET)
		{
			ArrayList vEquipmentParentDetails = getAssetParentHierarchy(obj.OBJ_CODE, obj.OBJ_ORG);
			setHierarchyFields((HashMap<String, Object>) vEquipmentParentDetails.get(0), obj);
		}

		return obj;
	}

	/**
	 * Returns the first OBCR description for the code, or null when r5ucodes has no match.
	 */
	private String getCriticalityDescriptionForCode(String code)
	{
		String vDesc=null;
		DBManager dbQuery = new DBManager();
		String sql="SELECT uco_desc from r5ucodes where UCO_RENTITY='OBCR' and UCO_CODE="+dbQuery.sqlSafe(code);
		GridData gridDatanew=dbQuery.getData(sql);
		if(gridDatanew.fieldValues.size()!=0)
		{	vDesc=gridDatanew.getFieldAsString("uco_desc",0);}
		return vDesc;

	}

	/**
	 * Walks all column names of the grid and copies those containing OBJ_UDFCHAR, OBJ_UDFNUM,
	 * OBJ_UDFDATE or OBJ_UDFCHKBOX into additionalFields, keyed without the OBJ_ prefix;
	 * OBJ_UDFCHAR01, for example, becomes UDFCHAR01. Dates are stored as Date, and only when
	 * non-blank. Other kinds are stored as text, or as a null value so that the key still exists.
	 */
	private R5OBJECTS getUDFFields(R5OBJECTS obj, GridData data)
	{
		for (int i = 0; i < data.fieldName.length; i++) {
			String fieldName = data.fieldName[i];
			if (fieldName.contains("OBJ_UDFCHAR") || fieldName.contains("OBJ_UDFNUM") || fieldName.contains("OBJ_UDFDATE")
					|| fieldName.contains("OBJ_UDFCHKBOX")) {
				String udfFieldName = fieldName.replace("OBJ_", "");
				if (fieldName.contains("UDFDATE")) {
					if (!GenericUtility.isStringBlank(data.getFieldAsString(fieldName,0)))
						obj.additionalFields.put(udfFieldName, data.getFieldAsDate(fieldName,0));
				} else {
					if (!GenericUtility.isStringBlank(data.getFieldAsString(fieldName,0)))
						obj.additionalFields.put(udfFieldName, data.getFieldAsString(fieldName,0));
					else
						obj.additionalFields.put(udfFieldName, null);
				}
			}
		}
		return obj;
	}

	/**
	 * Appends one ",OBJ_<key>=value" assignment per UDF key in additionalFields. In "update" mode
	 * the pairs go onto querySQL. In "add" mode querySQL is dropped and a fresh "update R5OBJECTS
	 * set OBJ_CODE=..." is built. The caller appends the WHERE clause in both cases.
	 */
	private String updateUDFFields(String querySQL,R5OBJECTS obj,String isAddUpdate){
		boolean isADDUDFields = false;
		DBManager db = new DBManager();
		String sqlUpdate = querySQL;
		if(isAddUpdate.compareTo("add")==0)
		{
			sqlUpdate=String.format("update R5OBJECTS set OBJ_CODE=%s", db.sqlSafe(obj.OBJ_CODE));
		}
		Map<String, Object> map = obj.additionalFields;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String fieldName = entry.getKey();
			// Only keys made of word characters (letters, digits, underscore) are used, since the
			// key is spliced into the statement as a column name.
			if (fieldName == null || !fieldName.matches("\\w+"))
				continue;
			if (fieldName.contains("UDFCHAR") || fieldName.contains("UDFNUM") || fieldName.contains("UDFDATE")
					|| fieldName.contains("UDFCHKBOX")) {
				if(isAddUpdate.compareTo("add")==0)
					isADDUDFields=true;
				// A key mapped to null writes NULL, so the null entries getUDFFields stores for
				// blank columns are written back as NULL.
				if(obj.additionalFields.get(fieldName)==null )
				{
					sqlUpdate=sqlUpdate + ",OBJ_" + fieldName +"=NULL";
				}					
				else if (obj.additionalFields.containsKey(fieldName)) {
					// For example, key UDFNUM01 with value "12.50" appends ",OBJ_UDFNUM01=12.50";
					// text that is not a number is quoted by sqlSafe instead.
					if (fieldName.contains("UDFNUM")) {
						String val = toSqlNumber(db, entry.getValue());
						sqlUpdate = sqlUpdate + ",OBJ_" + fieldName +"="+ val;
					}
					else if (fieldName.contains("UDFDATE")) {
						// A UDFDATE value must be a java.util.Date, or the cast throws
						// ClassCastException; the formatted date is quoted by hand rather than
						// through sqlSafe.
						String udfDate = "'"+ GenericUtility.date_SimpleFormat((Date)obj.additionalFields.get(fieldName))+"'";
						sqlUpdate = sqlUpdate + ",OBJ_" + fieldName +"="+ udfDate;
					}
					else
						sqlUpdate = sqlUpdate + ",OBJ_" + fieldName +"="+ db.sqlSafe((String) obj.additionalFields.get(fieldName));
				}
			}
		}
		// In add mode with no UDF key, the statement would set only OBJ_CODE, so null tells
		// addEquipment to skip it.
		if((isAddUpdate.compareTo("add")==0) && !isADDUDFields)
			sqlUpdate=null;
		return sqlUpdate;
	}

	/**
	 * Normalizes a number through BigDecimal so it is written unquoted: " 1E+3 " trims to "1E+3"
	 * and prints as "1000". Anything BigDecimal rejects falls back to sqlSafe. The value must be
	 * non-null; updateUDFFields handles null before calling.
	 */
	private String toSqlNumber(DBManager db, Object value)
	{
		String val = value.toString();
		try {
			return new BigDecimal(val.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return db.sqlSafe(val);
		}
	}


	/**
	 * Looks up CSR_DESC in R5CODESTRUCTURE according to how many of the system, assembly and
	 * component levels are filled. The three cases are all three levels, the first two with level
	 * 3 null, or only the first with levels 2 and 3 null. Any other pattern, such as a blank
	 * system level, leaves OBJ_VMRS_DESC untouched, and with several matches the first row is
	 * used.
	 */
	private R5OBJECTS setVMRSDescription(R5OBJECTS obj)
	{
		DBManager db = new DBManager();
		String sql;
		GridData gridDatanew;
		if (!GenericUtility.isStringBlank(obj.OBJ_SYSLEVEL) && !GenericUtility.isStringBlank(obj.OBJ_ASMLEVEL) && !GenericUtility.isStringBlank(obj.OBJ_COMPLEVEL)) {
			sql = String.format(
					"SELECT * from R5CODESTRUCTURE where csr_strlevel1=%s and csr_strlevel2=%s and csr_strlevel3=%s",
					db.sqlSafe(obj.OBJ_SYSLEVEL), db.sqlSafe(obj.OBJ_ASMLEVEL), db.sqlSafe(obj.OBJ_COMPLEVEL));
			gridDatanew = db.getData(sql);
			if (gridDatanew.fieldValues.size() != 0) {
				obj.OBJ_VMRS_DESC = gridDatanew.getFieldAsString("CSR_DESC", 0);
			}
		} else if (!GenericUtility.isStringBlank(obj.OBJ_SYSLEVEL) && !GenericUtility.isStringBlank(obj.OBJ_ASMLEVEL) && GenericUtility.isStringBlank(obj.OBJ_COMPLEVEL)) {
			sql = String.format(
					"SELECT * from R5CODESTRUCTURE where csr_strlevel1=%s and csr_strlevel2=%s and csr_strlevel3 is null",
					db.sqlSafe(obj.OBJ_SYSLEVEL), db.sqlSafe(obj.OBJ_ASMLEVEL));
			gridDatanew = db.getData(sql);
			if (gridDatanew.fieldValues.size() != 0) {
				obj.OBJ_VMRS_DESC = gridDatanew.getFieldAsString("CSR_DESC", 0);
			}
		} else if (!GenericUtility.isStringBlank(obj.OBJ_SYSLEVEL) && GenericUtility.isStringBlank(obj.OBJ_ASMLEVEL) && GenericUtility.isStringBlank(obj.OBJ_COMPLEVEL)) {
			sql = String.format(
					"SELECT * from R5CODESTRUCTURE where csr_strlevel1=%s and csr_strlevel2 is null and csr_strlevel3 is null",
					db.sqlSafe(obj.OBJ_SYSLEVEL));
			gridDatanew = db.getData(sql);
			if (gridDatanew.fieldValues.size() != 0) {
				obj.OBJ_VMRS_DESC = gridDatanew.getFieldAsString("CSR_DESC", 0);
			}
		}
		return obj;
	}

	/**
	 * Builds "OBJ_CODE=<code>^OBJ_ORG=<org>", for example "OBJ_CODE=P1^OBJ_ORG=O1"; a null code or
	 * org appears as the text null.
	 */
	private String getTableKey(R5OBJECTS obj) {
		String tableKey = "OBJ_CODE=";
		tableKey = tableKey + obj.OBJ_CODE;
		tableKey = tableKey + '^' + "OBJ_ORG=";
		tableKey = tableKey + obj.OBJ_ORG;
		return tableKey;
	}

	/**
	 * Produces exactly the same text as getTableKey and serves as the queue's parameter key.
	 */
	private String getParamKey(R5OBJECTS obj) {
		String paramKey = "OBJ_CODE=";
		paramKey = paramKey + obj.OBJ_CODE;
		paramKey = paramKey + '^' + "OBJ_ORG=";
		paramKey = paramKey + obj.OBJ_ORG;
		return paramKey;
	}

	/**
	 * True only when the row exists and its DMLTYPE is 'A'; a row that cannot be found, or any
	 * other DMLTYPE, makes runRequest refuse the delete.
	 */
	private Boolean isDeleteDmlType(R5OBJECTS  obj)
	{
		String dmlType=null;
		DBManager dbQuery = new DBManager();
		String sql="SELECT DMLTYPE from R5OBJECTS where OBJ_CODE="+dbQuery.sqlSafe(obj.OBJ_CODE)+" and OBJ_ORG="+dbQuery.sqlSafe(obj.OBJ_ORG);
		GridData gridDatanew=dbQuery.getData(sql);
		if(gridDatanew.fieldValues.size()!=0)
		{	dmlType=gridDatanew.getFieldAsString("DMLTYPE",0);}
		return "A".equals(dmlType) ? true : false ;
	}

	/**
	 * Queue key hook: casts the model to R5OBJECTS, so another model type throws
	 * ClassCastException.
	 */
	@Override public String getParamAndValuesKey(Object model) {
		return this.getParamKey((R5OBJECTS) model);
	}

	/**
	 * Same cast rule, returning the table key.
	 */
	@Override public String getTableParamAndValuesKey(Object model) {
		return this.getTableKey((R5OBJECTS) model);
	}

	/**
	 * The parameters carry the same OBJ_CODE, OBJ_ORG and OBJ_DESC keys that runRequest reads for
	 * a model lookup.
	 */
	@Override public QueryParameters getWebQueryParameters(Object model) {
		QueryParameters params = new QueryParameters();
		params.addField("OBJ_CODE", ((R5OBJECTS) model).OBJ_CODE);
		params.addField("OBJ_ORG", ((R5OBJECTS) model).OBJ_ORG);
		params.addField("OBJ_DESC", ((R5OBJECTS) model).OBJ_DESC);
		return params; 
	}

	/**
	 * Copies every hierarchy key into the model. A key absent from the map sets its field to null,
	 * so all these fields are overwritten on each call.
	 */
	private void setHierarchyFieldsFromHashMap(HashMap<String, Object> pHierarchyFieldsMap, R5OBJECTS pR5OBJECTS)
	{

		pR5OBJECTS.LocationDependency_DEPENDENTLOCATION_CODE = (String)pHierarchyFieldsMap.get("LocationDependency_DEPENDENTLOCATION_CODE");
		pR5OBJECTS.LocationDependency_DEPENDENTLOCATION_ORG = (String)pHierarchyFieldsMap.get("LocationDependency_DEPENDENTLOCATION_ORG");
		pR5OBJECTS.LocationDependency_NONDEPENDENTASSET_CODE = (String)pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTASSET_CODE");
		pR5OBJECTS.LocationDependency_NONDEPENDENTASSET_ORG = (String)pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTASSET_ORG");
		pR5OBJECTS.LocationDependency_NONDEPENDENTASSET_COSTROLLUP = (String)pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTASSET_COSTROLLUP");
		pR5OBJECTS.LocationDependency_NONDEPENDENTPOSITION_CODE = (String)pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTPOSITION_CODE");
		pR5OBJECTS.LocationDependency_NONDEPENDENTPOSITION_ORG = (String)pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTPOSITION_ORG");
		pR5OBJECTS.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP = (String)pHierarchyFieldsMap.get("LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP");
		pR5OBJECTS.NonDependentParents_NONDEPENDENTASSET_CODE = (String)pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTASSET_CODE");
		pR5OBJECTS.NonDependentParents_NONDEPENDENTASSET_ORG = (String)pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTASSET_ORG");
		pR5OBJECTS.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP = (String)pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTASSET_COSTROLLUP");
		pR5OBJECTS.NonDependentParents_NONDEPENDENTPOSITION_CODE = (String)pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTPOSITION_CODE");
		pR5OBJECTS.NonDependentParents_NONDEPENDENTPOSITION_ORG = (String)pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTPOSITION_ORG");
		pR5OBJECTS.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP = (String)pHierarchyFieldsMap.get("NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP");
		pR5OBJECTS.AssetDependency_DEPENDENTASSET_CODE = (String)pHierarchyFieldsMap.get("AssetDependency_DEPENDENTASSET_CODE");
		pR5OBJECTS.AssetDependency_DEPENDENTASSET_ORG = (String)pHierarchyFieldsMap.get("AssetDependency_DEPENDENTASSET_ORG");
		pR5OBJECTS.AssetDependency_DEPENDENTASSET_COSTROLLUP = (String)pHierarchyFieldsMap.get("AssetDependency_DEPENDENTASSET_COSTROLLUP");
		pR5OBJECTS.AssetDependency_NONDEPENDENTPOSITION_CODE = (String)pHierarchyFieldsMap.get("AssetDependency_NONDEPENDENTPOSITION_CODE");
		pR5OBJECTS.AssetDependency_NONDEPENDENTPOSITION_ORG = (String)pHierarchyFieldsMap.get("AssetDependency_NONDEPENDENTPOSITION_ORG");
		pR5OBJECTS.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP = (String)pHierarchyFieldsMap.get("AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP");
		pR5OBJECTS.PositionDependency_DEPENDENTPOSITION_CODE = (String)pHierarchyFieldsMap.get("PositionDependency_DEPENDENTPOSITION_CODE");
		pR5OBJECTS.PositionDependency_DEPENDENTPOSITION_ORG = (String)pHierarchyFieldsMap.get("PositionDependency_DEPENDENTPOSITION_ORG");
		pR5OBJECTS.PositionDependency_DEPENDENTPOSITION_COSTROLLUP = (String)pHierarchyFieldsMap.get("PositionDependency_DEPENDENTPOSITION_COSTROLLUP");
		pR5OBJECTS.PositionDependency_NONDEPENDENTASSET_CODE = (String)pHierarchyFieldsMap.get("PositionDependency_NONDEPENDENTASSET_CODE");
		pR5OBJECTS.PositionDependency_NONDEPENDENTASSET_ORG = (String)pHierarchyFieldsMap.get("PositionDependency_NONDEPENDENTASSET_ORG");
		pR5OBJECTS.PositionDependency_NONDEPENDENTASSET_COSTROLLUP = (String)pHierarchyFieldsMap.get("PositionDependency_NONDEPENDENTASSET_COSTROLLUP");

		pR5OBJECTS.OBJ_PARENTTYPE = (String)pHierarchyFieldsMap.get("OBJ_PARENTTYPE");
		pR5OBJECTS.OBJ_POSITIONTYPE = (String)pHierarchyFieldsMap.get("OBJ_POSITIONTYPE");
		pR5OBJECTS.OBJ_LOCATIONTYPE = (String)pHierarchyFieldsMap.get("OBJ_LOCATIONTYPE");

	}

	/**
	 * Chooses which family of hierarchy keys fills OBJ_PARENT and OBJ_POSITION. A dependent
	 * location wins first and also sets OBJ_LOCATION. Next, only when neither a non-dependent
	 * asset nor a non-dependent position is set, a dependent asset is used, and after it a
	 * dependent position; otherwise the non-dependent pair is used. The dependent link gets depend
	 * flag "true" and the others "false", the form that validateAFS and insertParentDetails
	 * expect.
	 */
	private void setHierarchyFields(HashMap<String, Object> pHierarchyFieldsMap, R5OBJECTS pR5OBJECTS)
	{
		setHierarchyFieldsFromHashMap(pHierarchyFieldsMap, pR5OBJECTS);

		if (!GenericUtility.isStringBlank(pR5OBJECTS.LocationDependency_DEPENDENTLOCATION_CODE)) {
			pR5OBJECTS.OBJ_LOCATION = pR5OBJECTS.LocationDependency_DEPENDENTLOCATION_CODE;
			pR5OBJECTS.OBJ_LOCATION_ORG = pR5OBJECTS.LocationDependency_DEPENDENTLOCATION_ORG;
			pR5OBJECTS.OBJ_PARENT = pR5OBJECTS.LocationDependency_NONDEPENDENTASSET_CODE;
			pR5OBJECTS.OBJ_PARENT_ORG = pR5OBJECTS.LocationDependency_NONDEPENDENTASSET_ORG;
			pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP = pR5OBJECTS.LocationDependency_NONDEPENDENTASSET_COSTROLLUP;
			pR5OBJECTS.OBJ_PARENT_DEPEND = "false";
			pR5OBJECTS.OBJ_POSITION = pR5OBJECTS.LocationDependency_NONDEPENDENTPOSITION_CODE;
			pR5OBJECTS.OBJ_POSITION_ORG = pR5OBJECTS.LocationDependency_NONDEPENDENTPOSITION_ORG;
			pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP = pR5OBJECTS.LocationDependency_NONDEPENDENTPOSITION_COSTROLLUP;
			pR5OBJECTS.OBJ_POSITION_DEPEND = "false";

		}

		else if (GenericUtility.isStringBlank(pR5OBJECTS.NonDependentParents_NONDEPENDENTASSET_CODE)
				&& GenericUtility.isStringBlank(pR5OBJECTS.NonDependentParents_NONDEPENDENTPOSITION_CODE)) {
			// If neither a dependent asset nor a dependent position is set, OBJ_PARENT and
			// OBJ_POSITION keep their earlier values.
			if (!GenericUtility.isStringBlank(pR5OBJECTS.AssetDependency_DEPENDENTASSET_CODE)) {
				pR5OBJECTS.OBJ_PARENT = pR5OBJECTS.AssetDependency_DEPENDENTASSET_CODE;
				pR5OBJECTS.OBJ_PARENT_ORG = pR5OBJECTS.AssetDependency_DEPENDENTASSET_ORG;
				pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP = pR5OBJECTS.AssetDependency_DEPENDENTASSET_COSTROLLUP;
				pR5OBJECTS.OBJ_PARENT_DEPEND = "true";
				pR5OBJECTS.OBJ_POSITION = pR5OBJECTS.AssetDependency_NONDEPENDENTPOSITION_CODE;
				pR5OBJECTS.OBJ_POSITION_ORG = pR5OBJECTS.AssetDependency_NONDEPENDENTPOSITION_ORG;
				pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP = pR5OBJECTS.AssetDependency_NONDEPENDENTPOSITION_COSTROLLUP;
				pR5OBJECTS.OBJ_POSITION_DEPEND = "false";
			} else if (!GenericUtility.isStringBlank(pR5OBJECTS.PositionDependency_DEPENDENTPOSITION_CODE)) {
				pR5OBJECTS.OBJ_PARENT = pR5OBJECTS.PositionDependency_NONDEPENDENTASSET_CODE;
				pR5OBJECTS.OBJ_PARENT_ORG = pR5OBJECTS.PositionDependency_NONDEPENDENTASSET_ORG;
				pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP = pR5OBJECTS.PositionDependency_NONDEPENDENTASSET_COSTROLLUP;
				pR5OBJECTS.OBJ_PARENT_DEPEND = "false";
				pR5OBJECTS.OBJ_POSITION = pR5OBJECTS.PositionDependency_DEPENDENTPOSITION_CODE;
				pR5OBJECTS.OBJ_POSITION_ORG = pR5OBJECTS.PositionDependency_DEPENDENTPOSITION_ORG;
				pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP = pR5OBJECTS.PositionDependency_DEPENDENTPOSITION_COSTROLLUP;
				pR5OBJECTS.OBJ_POSITION_DEPEND = "true";
			}
		} else {
			pR5OBJECTS.OBJ_PARENT = pR5OBJECTS.NonDependentParents_NONDEPENDENTASSET_CODE;
			pR5OBJECTS.OBJ_PARENT_ORG = pR5OBJECTS.NonDependentParents_NONDEPENDENTASSET_ORG;
			pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP = pR5OBJECTS.NonDependentParents_NONDEPENDENTASSET_COSTROLLUP;
			pR5OBJECTS.OBJ_PARENT_DEPEND = "false";
			pR5OBJECTS.OBJ_POSITION = pR5OBJECTS.NonDependentParents_NONDEPENDENTPOSITION_CODE;
			pR5OBJECTS.OBJ_POSITION_ORG = pR5OBJECTS.NonDependentParents_NONDEPENDENTPOSITION_ORG;
			pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP = pR5OBJECTS.NonDependentParents_NONDEPENDENTPOSITION_COSTROLLUP;
			pR5OBJECTS.OBJ_POSITION_DEPEND = "false";
		}

		// A stored cost roll-up of '+' becomes "true" for the UI form. Any other value, such as
		// '-', is left as stored, and the save paths later turn it into '-'.
		if (GenericUtility.isStringEqual(pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP,"+"))
			pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP = "true";
		else if (GenericUtility.isStringEqual(pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP,"+"))
			pR5OBJECTS.OBJ_POSITION_COST_ROLL_UP = "true";

		if (GenericUtility.isStringEqual(pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP,"+"))
			pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP = "true";
		else if (GenericUtility.isStringEqual(pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP,"+"))
			pR5OBJECTS.OBJ_PARENT_COST_ROLL_UP = "true";
	}

	/**
	 * Same check as isDeleteDmlType, taking code and org directly: true only for an existing row
	 * whose DMLTYPE is 'A'.
	 */
	private Boolean isDmlTypeA(String pEquipCode, String pEquipOrg)
	{
		String dmlType = null;
		DBManager db=new DBManager();
		String sql = "select DMLTYPE from R5OBJECTS where OBJ_CODE = " + db.sqlSafe(pEquipCode) + "and OBJ_ORG = " + db.sqlSafe(pEquipOrg);
		GridData gridData = db.getData(sql);
		if (!(gridData.fieldValues.size() == 0))
		{
			dmlType = gridData.getFieldAsString("DMLTYPE", 0);
		}
		return !GenericUtility.isStringBlank(dmlType) && dmlType.equals("A") ? true : false;
	}

	/**
	 * Runs three lookups and returns the first failing message, which returnError also sets on
	 * error. The checks are: the item is a parent in r5structures; it has r5events rows; it is a
	 * child in r5structures. The last two share the structure-or-history message, and null means
	 * the delete may proceed.
	 */
	private String validateDelete(R5OBJECTS pR5OBJECTS)
	{
		DBManager vDBManager = new DBManager();
		String vEquipmentCode = vDBManager.sqlSafe(pR5OBJECTS.OBJ_CODE);
		String vEquipmentOrg = vDBManager.sqlSafe(pR5OBJECTS.OBJ_ORG);
		String vSQLQuery = String.format("SELECT 1 from r5structures where stc_parent=%s and stc_parent_org=%s", vEquipmentCode, vEquipmentOrg);
		GridData vGridData = vDBManager.getData(vSQLQuery);

		// The label from getEquipmentLabel and the raw code replace :PARAM1 and :PARAM2, giving
		// for example "Asset P1 cannot be deleted ..." for type A.
		String[] vParams = new String[]{getEquipmentLabel(pR5OBJECTS.OBJ_OBRTYPE), pR5OBJECTS.OBJ_CODE};

		String vErrorMessage =GenericUtility.parseMessage(GenericUtility.getString(":PARAM1 :PARAM2 cannot be deleted because it is a parent of another equipment record."), vParams);

		if (vGridData.fieldValues.size() > 0)
			return returnError(vErrorMessage);

		vErrorMessage = GenericUtility.parseMessage(GenericUtility.getString(":PARAM1 :PARAM2 cannot be deleted because it has structure changes or maintenance history."), vParams);
		vSQLQuery =String.format("select 1 from r5events where EVT_OBJECT=%s and EVT_OBJECT_ORG=%s ", vEquipmentCode, vEquipmentOrg);
		if(vDBManager.getData(vSQLQuery).fieldValues.size() > 0)
			return returnError(vErrorMessage);

		vSQLQuery =String.format("select 1 from r5structures where stc_child=%s and stc_child_org=%s ", vEquipmentCode, vEquipmentOrg);
		vGridData = vDBManager.getData(vSQLQuery);
		if(vGridData.fieldValues.size() > 0)
			return returnError(vErrorMessage);

		return null;		
	}

	/**
	 * Returns the localized label for reference types A, P, S and L, and null for any other code;
	 * a null code makes the String switch throw NullPointerException.
	 */
	private String getEquipmentLabel(String pObjectType)
	{
		/*    A - Asset
   P - Position
   S - System
   L - Location */

		String vReturnValue = null;
		switch (pObjectType) {
			case "A" : vReturnValue = GenericUtility.getString("Asset"); break;
			case "P" : vReturnValue = GenericUtility.getString("Position");break;
			case "S" : vReturnValue = GenericUtility.getString("System");break;
			case "L" : vReturnValue = GenericUtility.getString("Location");break;
		}
		return vReturnValue;
	}

	/**
	 * Sets error with fault code "0" and returns the same message, so validateDelete can record
	 * and return the failure in one step.
	 */
	private String returnError(String pErrorMessage)
	{
		error = new ServiceError();
		error.setFault(pErrorMessage);
		error.setFaultCode("0");
		return this.error.getFault();
	}

	/**
	 * Checks in order and returns the first localized message, or null when all pass. The checks
	 * cover stock pricing parameters for status C with a part, the forbidden K and D cases, the
	 * dormant period, length and UOM, the linear reference fields, and dependency flags that need
	 * a parent. It reads the model as sent, so the flag checks compare against "true".
	 */
	private String validateAFS(R5OBJECTS obj)
	{
		if ((GenericUtility.isStringEqual(obj.OBJ_RSTATUS, "C")) && !GenericUtility.isStringBlank(obj.OBJ_PART))
		{
			String strPRICELEV = GenericUtility.getInstallParameterValue("PRICELEV");
			String strPRICETYP = GenericUtility.getInstallParameterValue("PRICETYP");
			Boolean valid = true;
			
			// PRICELEV P allows PRICETYP A, L or S; PRICELEV S also allows LIFO and FIFO; any
			// other PRICELEV value skips this check.
			if (GenericUtility.isStringEqual(strPRICELEV, "P"))
			{
				if (!GenericUtility.isStringEqual(strPRICETYP, "A") && !GenericUtility.isStringEqual(strPRICETYP, "L") && !GenericUtility.isStringEqual(strPRICETYP, "S"))
				{
					valid = false;
				}
			}
			else if (GenericUtility.isStringEqual(strPRICELEV, "S"))
			{
				if (!GenericUtility.isStringEqual(strPRICETYP, "A")
						&& !GenericUtility.isStringEqual(strPRICETYP, "L")
						&& !GenericUtility.isStringEqual(strPRICETYP, "S")
						&& !GenericUtility.isStringEqual(strPRICETYP, "LIFO")
						&& !GenericUtility.isStringEqual(strPRICETYP, "FIFO"))
				{
					valid = false;
				}
			}

			if (!valid)
				return GenericUtility.getString( "The setting for PRICELEV does not correspond with the setting for PRICETYP. If PRICELEV is P, then PRICETYP must be A, L, or S. If PRICELEV is S, then PRICETYP can be A, L, S, LIFO, or FIFO. These parameters must correspond when setting up stock.");
		}

		if (GenericUtility.isStringEqual(obj.OBJ_RSTATUS, "K"))
		{
			return GenericUtility.getString("Cannot change the Status to In Kit.");
		}

		else if (GenericUtility.isStringEqual(obj.OBJ_RSTATUS, "D") && !GenericUtility.isStringBlank(obj.OBJ_PARENT))
		{
			return GenericUtility.getString("Cannot change the status of the equipment to Withdrawn when it has a parent in an\u00a0equipment hierarchy.");
		}
		else if (GenericUtility.isStringEqual(obj.OBJ_RSTATUS, "D") && obj.OBJ_COMMISS != null && GenericUtility.compareDateOnly(obj.OBJ_COMMISS, GenericUtility.currentDateOnly()))
		{
			return GenericUtility.getString("Cannot change the status of the equipment to Withdrawn when it has a parent in an\u00a0equipment hierarchy.");
		}
		else if ((obj.OBJ_DORMSTART == null && obj.OBJ_DORMEND != null) || obj.OBJ_DORMSTART != null && obj.OBJ_DORMEND == null)
		{
			// Dormant start and end must be both set or both null.
			return GenericUtility.getString("Both Dormant Start and Dormant End must be entered when using a dormant period.");
		}

		if (obj.OBJ_DORMSTART != null && obj.OBJ_DORMEND != null)
		{
			// compareDateOnly(end, start) must be true for the period to pass; otherwise the end
			// is reported as earlier than the start.
			if (!GenericUtility.compareDateOnly(obj.OBJ_DORMEND, obj.OBJ_DORMSTART))
			{
				return GenericUtility.getString("Dormant End cannot be earlier than Dormant Start.");
			}
			else
			{
				// The period may last at most one calendar year: the start is moved forward one
				// year and an end strictly after that fails, so an end exactly one year after the
				// start passes.
				Calendar vCalStart = Calendar.getInstance();
				Calendar vCalEnd = Calendar.getInstance();
				vCalStart.setTime(obj.OBJ_DORMSTART);
				vCalEnd.setTime(obj.OBJ_DORMEND);
				vCalStart.add(Calendar.YEAR, 1);
				if (vCalEnd.after(vCalStart))
					return GenericUtility.getString("If Reuse Dormant Period is selected, the dormant period cannot be greater than one year.");

			}
		}

		// Length and its UOM must be given together; a length of zero passes, and only negative
		// lengths fail below.
		if ((obj.OBJ_LENGTH == null && !GenericUtility.isStringBlank(obj.OBJ_LENGTHUOM)) || (obj.OBJ_LENGTH != null && GenericUtility.isStringBlank(obj.OBJ_LENGTHUOM)))
		{
			return GenericUtility.getString("The Equipment Length and UOM must be specified together.");
		}

		if (obj.OBJ_LENGTH != null)
		{
			Double length = obj.OBJ_LENGTH.doubleValue();
			if (length < 0)
			{
				return GenericUtility.getString("The Equipment Length must be a positive number.");
			}
		}

		// Length and its UOM were already checked together, so requiring the length UOM here also
		// implies a length is present, alongside the reference precision.
		if (!GenericUtility.isStringBlank(obj.OBJ_LINEARREFUOM))
		{
			Boolean showError = false;
			if (obj.OBJ_LENGTH != null && obj.OBJ_LENGTH.doubleValue() < 0)
			{
				showError = true;
			}

			if (GenericUtility.isStringBlank(obj.OBJ_LENGTHUOM))
			{
				showError = true;
			}
			if (GenericUtility.isStringBlank(obj.OBJ_LINEARREFPRECISION))
			{
				showError = true;
			}

			if (showError)
				return GenericUtility.getString("The Equipment Length, Equipment Length UOM, and Reference Precision fields must contain a value if the Linear Reference UOM has a value.");
		}

		// Position flags are checked before parent flags, so a model failing both reports only
		// once; both checks compare the unconverted "true" form.
		if ((GenericUtility.isStringEqual(obj.OBJ_POSITION_DEPEND,"true") || GenericUtility.isStringEqual(obj.OBJ_POSITION_COST_ROLL_UP,"true"))
				&& GenericUtility.isStringBlank(obj.OBJ_POSITION))
		{
			return GenericUtility.getString("The equipment must have a parent before dependency or cost roll-up can be indicated.");
		}
		else if ((GenericUtility.isStringEqual(obj.OBJ_PARENT_DEPEND,"true") || GenericUtility.isStringEqual(obj.OBJ_PARENT_COST_ROLL_UP,"true"))
				&& GenericUtility.isStringBlank(obj.OBJ_PARENT))
		{
			return GenericUtility.getString("The equipment must have a parent before dependency or cost roll-up can be indicated.");
		}

		return null;
	}
}
