/*
 * Builds the user-defined field definitions for an entity type and turns each one into a UI
 * control descriptor, gathered in a single section. It also supplies the lookup (LOV and picker)
 * settings for these fields and checks entered values against their min/max ranges.
 * getUDFDefinationForEntity does the main work: it takes the function and entity codes from
 * getEntityParamsForEntity, runs a per-entity query, works out each row's field type and calls
 * createUDFControls. It clears and refills the shared objUIParams list on every call, and
 * loadingParamsData passes that same list to the section. validateUDFFields stores the label of
 * the first out-of-range field through setFieldLabel.
 */
package com.branerix.android.eam.common.UIcls;

import android.content.Context;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDefinedFields {

	/**
	 * Column header labels for the LOV; getLOVFields joins them with ";".
	 */
	private static final String lblEntity = "Entity";
	private static final String lblDescription = "Description";
	private static final String lblCode = "Code";
	
	/**
	 * Codes compared against the UDF_LOOKUPTYPE, UDF_DATETYPE and UDF_NUMBERTYPE column values;
	 * CHKBOX is instead matched as a substring of the field name.
	 */
	private static final String  RENT= "RENT";
	private static final String  CODE= "CODE";
	private static final String  CODEDESC= "CODEDESC";
	private static final String DATE = "DATE";
	private static final String DATI = "DATI";
	private static final String CURR = "CURR";
	private static final String NUM = "NUM";
	private static final String INT = "INT";
	private static final String CHKBOX = "CHKBOX";

    /**
     * validateUDFFields sets this to the label of the field that failed its range check; a passing
     * validation leaves the previous value in place.
     */
    private String FieldLablel;
    public String getFieldLabel() {
        return FieldLablel;
    }
    public void setFieldLabel(String FieldLablel) {
        this.FieldLablel = FieldLablel;
    }
	/**
	 * Controls built by the latest getUDFDefinationForEntity call, in query order.
	 * loadingParamsData hands this list to its section by reference, so a later call on the same
	 * instance changes that section's fields.
	 */
	private List<UIParams> objUIParams = new ArrayList<UIParams>();
	String UDFEntityTypeWorkOrder = "UDFEntityTypeWorkOrder";
	String UDFEntityTypeEquipment = "UDFEntityTypeEquipment";
	String UDFEntityTypeActivity = "UDFEntityTypeActivity";
	
	public UserDefinedFields(Context fromContext) {

	}

	public static enum UDFEntityType {
		UDFEntityTypeWorkOrder,
		UDFEntityTypeEquipment,
		UDFEntityTypePosition,
		UDFEntityTypeSystem,
		UDFEntityTypeLocation,
		UDFEntityTypeActivity, 
		UDFEntityTypeWorkOrderHospitality
	}
	
	/**
	 * Returns {function code, entity code, null}; for example UDFEntityTypeLocation gives
	 * {"OSOBJL", "LOC", null}. Every constant has a branch, so the result is non-null; a null
	 * argument throws NullPointerException at the first equals.
	 */
	public String[] getEntityParamsForEntity(UDFEntityType entityType) {
		// Return values are: 0->UDF Lookup Function Type, 1->UDF Entity Type, 2->Plan Subflag
		String[] params = null;
		if (  entityType.equals(UDFEntityType.UDFEntityTypeWorkOrder)  ) {
			params = new String[]{ "WSJOBS", "EVNT", null };
		} else if (  entityType.equals(UDFEntityType.UDFEntityTypeEquipment)  ) {
			params = new String[]{ "OSOBJA", "OBJ", null };
		} else if (  entityType.equals(UDFEntityType.UDFEntityTypePosition)  ) {
			params = new String[]{ "OSOBJP", "OBJ", null };
		} else if (  entityType.equals(UDFEntityType.UDFEntityTypeSystem)  ) {
			params = new String[]{ "OSOBJS", "OBJ", null };
		} else if (  entityType.equals(UDFEntityType.UDFEntityTypeLocation)  ) {
			params = new String[]{ "OSOBJL", "LOC", null };
		}else if (  entityType.equals(UDFEntityType.UDFEntityTypeActivity)  ) {
			params = new String[]{ "WSJOBS", "ACT", null };
		}else if(entityType.equals(UDFEntityType.UDFEntityTypeWorkOrderHospitality)){
			params = new String[]{ "WSJOVH", "EVNT", null };
		}
		return params;
	}
	
	/**
	 * One setup row plus its derived type and control. As an inner class it can only be created
	 * through a UserDefinedFields instance.
	 */
	public class UDF {

		String UDF_RENTITY;
        public String UDF_FIELD;
		String UDF_MAX;
		String UDF_MIN;
        public String UDF_LOOKUPTYPE;
		String UDF_LOOKUPRENTITY;
        public String UDF_FIELDLABEL;	//variable to save label to use it if there is an error//
        public UDFType UDF_TYPE;
		public UIParams UDF_CONTROL;
		public boolean foundInConfig = false;

        private UDF UDFields;

        public UDF getUDFFields() {
            return UDFields;
        }

        public void setUDFFields(UDF UDFields) {
            this.UDFields = UDFields;
        }

	}

	public static enum UDFType {
		UDFTypeText,
		UDFTypeLOV,
		UDFTypeNumber,
		UDFTypeInt,
		UDFTypeDate,
		UDFTypeDate1,
	    UDFTypeCode,
		UDFTypeCodeDesc,
		UDFTypeCheckBox
	}
	
	/**
	 * Joins the label texts (r5boilertexts) to the field setup in the session user's language,
	 * keeping only setup rows enabled for add-ons, ordered by BOT_NUMBER. Each row becomes one UDF
	 * whose control is also appended to objUIParams.
	 */
	public List<UDF> getUDFDefinationForEntity(UDFEntityType entityType) {
		String params[] = getEntityParamsForEntity(entityType);
		GridData data;
		DBManager db = new DBManager();
		String query=null;

		// Clearing stops controls from an earlier call on this instance from piling up in the
		// shared list.
		if(objUIParams.size() >0)
		{
			objUIParams.clear();
		}

		if (  entityType.equals(UDFEntityType.UDFEntityTypeWorkOrder)  )
		{
			// Work-order labels exclude names starting with ACT, which the activity query claims
			// instead.
			query =  "select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, " +
					"t2.* from r5boilertexts t1,R5USERDEFINEDFIELDSETUP t2 where " +
					"t1.bot_function = '"+ params[0]+"' and " +
					"UPPER(t2.udf_field) = UPPER(t1.bot_fld1) and " +
					"t2.udf_rentity = '" + params[1] + "' and "+
					"t1.bot_fld1 not like 'ACT%%' and t2.udf_enableforaddons = '+' " +
                    "and t1.bot_lang="+db.sqlSafe(GenericUtility.getSessionUser().getLang())+
                    " order by t1.BOT_NUMBER";

		}
		else if (  entityType.equals(UDFEntityType.UDFEntityTypeActivity)  )
		{
			// Activity labels carry an ACT_ prefix, so field udf01 matches the label field
			// ACT_UDF01.
			query =  "select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, " +
					"t2.* from r5boilertexts t1, R5USERDEFINEDFIELDSETUP t2 where " +
					"t1.bot_function = '"+ params[0]+"' and " +
					"UPPER('ACT_' || t2.udf_field) = UPPER(t1.bot_fld1) and " +
					"t2.udf_rentity = '" + params[1] + "' and "+
					"t1.bot_fld1 like 'ACT%%' and t2.udf_enableforaddons = '+' " +
                    "and t1.bot_lang="+db.sqlSafe(GenericUtility.getSessionUser().getLang())+
                    " order by t1.BOT_NUMBER";
		}
		else if (  entityType.equals(UDFEntityType.UDFEntityTypeEquipment) || entityType.equals(UDFEntityType.UDFEntityTypePosition)
				|| entityType.equals(UDFEntityType.UDFEntityTypeSystem) || entityType.equals(UDFEntityType.UDFEntityTypeLocation))
		{
			// Equipment, position, system and location share one query; they differ only through
			// params, such as OSOBJP with OBJ for position.
			query = "select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, " +
					"t2.* from r5boilertexts t1, R5USERDEFINEDFIELDSETUP t2 where " +
					"t1.bot_function = '"+ params[0]+"'and " +
					"UPPER(t2.udf_field) = UPPER(t1.bot_fld1) and " +
					"t1.bot_lang="+ db.sqlSafe(GenericUtility.getSessionUser().getLang()) +
					" and t2.udf_rentity = '" + params[1] + "' and "  +
					"t2.udf_enableforaddons = '+' order by t1.BOT_NUMBER";

		}
		else if(entityType.equals(UDFEntityType.UDFEntityTypeWorkOrderHospitality)) {
			// Inside String.format, "%%" becomes a single "%". The other queries are plain
			// concatenation, so "%%" reaches SQL as two wildcards, which match the same as one.
			query = String.format("select t1.BOT_NUMBER, UPPER(t1.BOT_FLD1) as BOT_FLD1, t1.BOT_TEXT, " +
					"t2.* from r5boilertexts t1, R5USERDEFINEDFIELDSETUP t2 where " +
					"t1.bot_function = '%s' and " +
					"UPPER(t2.udf_field) = UPPER(t1.bot_fld1) and " +
					"t2.udf_rentity = '%s' and " +
					"t1.bot_fld1 like 'UDF%%' and t2.udf_enableforaddons = '+' " +
					"and t1.BOT_LANG = %s order by t1.BOT_NUMBER",params[0],params[1],db.sqlSafe(GenericUtility.getSessionUser().getLang()));
		}
		
	
		data = db.getData(query);
		List<UDF> objUDF = new ArrayList<UDF>();

		for (int i = 0; i < data.fieldValues.size(); i++) {
			UDF udf = new UDF();
			udf.UDF_RENTITY = data.getFieldAsString("UDF_RENTITY", i);
			
			String name = data.getFieldAsString("UDF_FIELD", i);
			// Upper-casing gives the control id and the key that validateUDFFields looks up in
			// additionalFields; a null field name would throw here.
			udf.UDF_FIELD = name.toUpperCase();
			udf.UDF_MIN = data.getFieldAsString("UDF_MIN", i);
			udf.UDF_MAX = data.getFieldAsString("UDF_MAX", i);
			udf.UDF_LOOKUPTYPE = data.getFieldAsString("UDF_LOOKUPTYPE", i);
			udf.UDF_LOOKUPRENTITY = data.getFieldAsString("UDF_LOOKUPRENTITY", i);
			udf.UDF_FIELDLABEL = data.getFieldAsString("BOT_TEXT", i);	
			UDFType type = UDFType.UDFTypeText;
			String dateType = data.getFieldAsString("UDF_DATETYPE", i);
			String numberType = data.getFieldAsString("UDF_NUMBERTYPE", i);
			
            String lookupType = udf.UDF_LOOKUPTYPE;
		
			// Order sets precedence: date type first, then number type, then lookup type, then the
			// CHKBOX name test, otherwise text. A row with date type DATE and lookup RENT
			// therefore becomes a Date field.
			if ( dateType != null && dateType.equals(DATE)){
				type = UDFType.UDFTypeDate;
			}
			else if(dateType != null && dateType.equals(DATI)) {
				type = UDFType.UDFTypeDate1;
			}
			else if ((numberType != null) && (numberType.equals(NUM)||numberType.equals(CURR))) {
				type = UDFType.UDFTypeNumber;
			}
			else if ((numberType != null) && (numberType.equals(INT))) {
				type = UDFType.UDFTypeInt;
			}
			else if ( lookupType != null && lookupType.equals(RENT)) { 
				// An entity lookup is offered as an LOV only in connected mode; in any other mode
				// it is entered as plain text.
				if(Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode){
					type = UDFType.UDFTypeLOV;
				}
				else{
					type = UDFType.UDFTypeText;
				}
			}
			else if(lookupType != null&&lookupType.equals(CODE)){
				//Added to provide Code Type field UDF Support
				type = UDFType.UDFTypeCode;
			}
			else if(lookupType != null&&lookupType.equals(CODEDESC)){
				//Added to provide Code Desc Type field UDF Support
				type = UDFType.UDFTypeCodeDesc;
			}
			else if (udf.UDF_FIELD.indexOf(CHKBOX) >= 0) {
				// Any field name containing CHKBOX counts, for example UDFCHKBOX01.
				type = UDFType.UDFTypeCheckBox;
			}
			udf.UDF_TYPE  = type;
			// Must follow the type assignment, because createUDFControls picks the control kind
			// from UDF_TYPE.
			udf.UDF_CONTROL = createUDFControls(udf);
			objUDF.add(udf);
			objUIParams.add(udf.UDF_CONTROL);

		}
		return objUDF;

	}
	
	/**
	 * Maps the lookup type to an LOV grid name and returns null for any other type. A null
	 * UDF_LOOKUPTYPE throws, so call this only for lookup fields.
	 */
	public String getGridName(UDF udf) {
		return udf.UDF_LOOKUPTYPE.equals("RENT") ? "LVUDFE" : udf.UDF_LOOKUPTYPE.equals("CODE") ? "LVUDFC" : udf.UDF_LOOKUPTYPE.equals("CODEDESC") ? "LVUDFCD" : null;
	}
	
	public String getLOVFields(UDF udf){
		// RENT gives "Entity;Description", CODE gives "Code" and CODEDESC gives
		// "Code;Description".
		return udf.UDF_LOOKUPTYPE.equals("RENT") ? lblEntity+";"+lblDescription : udf.UDF_LOOKUPTYPE.equals("CODE") ? lblCode : udf.UDF_LOOKUPTYPE.equals("CODEDESC") ? lblCode+";"+lblDescription : null;
	}
	
	/**
	 * Get LOV Key field
	 * @param udf
	 */
	public String getLOVKeyField(UDF udf) {
		return udf.UDF_LOOKUPTYPE.equals("RENT") ? "userdefinedfieldvalue" : udf.UDF_LOOKUPTYPE.equals("CODE") ? "code" : udf.UDF_LOOKUPTYPE.equals("CODEDESC") ? "code" : null;
	}
	
	/**
	 * get LOV Fields ID
	 * @param udf
	 */
	public String getLOVFieldsID(UDF udf) {
		// These ids pair by position with the labels from getLOVFields: for CODEDESC,
		// "code;description" lines up with "Code;Description".
		return udf.UDF_LOOKUPTYPE.equals("RENT") ? "userdefinedfieldvalue;description" : udf.UDF_LOOKUPTYPE.equals("CODE") ? "code" : udf.UDF_LOOKUPTYPE.equals("CODEDESC") ? "code;description" : null;
	}
	
	/**
	 * Puts together the LOV request from the field's own settings. The field name is passed
	 * lower-cased as both param.field and param.fieldid, and the login organisation is added as
	 * control.org.
	 */
	public LOVData getLOVDataForUDF(UDF udf) {
		LOVData lovData = new LOVData();
		lovData.lovName = udf.UDF_FIELD;
		lovData.lovGridName = this.getGridName(udf);
		lovData.lovUserFunction = "WSJOBS";
		lovData.lovGridType = "LOV";
		lovData.lovTitle = udf.UDF_FIELDLABEL;
		lovData.queryParameters.addOptionalParameter("param.rentity", udf.UDF_LOOKUPRENTITY, "text");
		lovData.queryParameters.addOptionalParameter("param.field", udf.UDF_FIELD.toLowerCase(), "text");
		lovData.queryParameters.addOptionalParameter("param.fieldid", udf.UDF_FIELD.toLowerCase(), "text");
		lovData.queryParameters.addOptionalParameter("param.associatedrentity", udf.UDF_RENTITY, "text");
		lovData.queryParameters.addOptionalParameter("param.lookuprentity", udf.UDF_LOOKUPRENTITY, "text");
		lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
		// Field and all fields for this UDF
		lovData.lovFields = this.getLOVFields(udf);
		lovData.lovKeyField=this.getLOVKeyField(udf);
		lovData.lovFieldsID = this.getLOVFieldsID(udf);
		// Two visibility flags, one for each of the two columns that RENT and CODEDESC lookups
		// return.
		lovData.lovFieldsVisible = "+;+";
		return lovData;
	}
	
	public List<String[]> getPickerQuery(String field , String rentity){
		List<String[]> pickerData = new ArrayList<>();
		DBManager db = new DBManager();
		// Selects code then description from the value list for this entity and field, skipping
		// values whose udl_notused is not '-'. The field is lower-cased in SQL, so any case of the
		// name matches.
		pickerData =  db.getListData("Select udl_code as Code, udl_desc as Description from r5userdefinedfieldlovvals where udl_rentity="+ db.sqlSafe(rentity)+" and udl_field = lower("+ db.sqlSafe(field)+") and udl_notused='-' order by udl_code");
		return pickerData;

	}

	/**
	 * The section takes objUIParams after getUDFDefinationForEntity has refilled it, so its
	 * controls and UDF list come from the same query.
	 */
	public List<UISection> loadingParamsData(UDFEntityType entityType){
		List<UDF> objUDF = new ArrayList<UDF>();
		objUDF = getUDFDefinationForEntity(entityType);
		List<UISection> objUISection = new ArrayList<UISection>();
		String secName = GenericUtility.getString("User Defined Fields");
		UISection uiSection = new UISection();
		uiSection.setSecName(secName);
		uiSection.setFieldName(objUIParams);
		uiSection.setIsUDFSection(true);
		uiSection.setUDFFields(objUDF);
		objUISection.add(uiSection);
		
		return objUISection;
	}
	
	/**
	 * Maps the field type to a control type. Length defaults to 80 and is 18 for numbers; code and
	 * code-description types both become PICKER. Every control is editable, optional and visible.
	 */
	public UIParams createUDFControls( UDF udf) {
		
		String type = null;
		String len = "80";
		UIParams uiparams = new UIParams();
		
		if ( udf.UDF_TYPE == UDFType.UDFTypeText){
			 type = "CHAR";
		 }
		else if(udf.UDF_TYPE == UDFType.UDFTypeLOV){
				type = "LOV-1";
		}
		else if(udf.UDF_TYPE == UDFType.UDFTypeDate){
			type = "DATE";
		}
		else if(udf.UDF_TYPE == UDFType.UDFTypeDate1){
			type = "DATI";
		}
		else if(udf.UDF_TYPE == UDFType.UDFTypeCheckBox){
			type = "BOOL";
		}
		else if(udf.UDF_TYPE == UDFType.UDFTypeNumber){
			type = "NUM";
			len = "18";
		}
		else if(udf.UDF_TYPE == UDFType.UDFTypeInt){
			type = "INT";
		}
		else if(udf.UDF_TYPE == UDFType.UDFTypeCode){
			type = "PICKER";
		}
		else if(udf.UDF_TYPE == UDFType.UDFTypeCodeDesc){
			type = "PICKER";
		}
		uiparams.setType(type);
		uiparams.setId(udf.UDF_FIELD);
		uiparams.setLbl(udf.UDF_FIELDLABEL);
		uiparams.setRo("NO");
		uiparams.setRq("NO");
		uiparams.setLen(len);
		uiparams.setHid("NO");
		
		return uiparams;
	}
	
	
	/**
	 * Validate the UDF fields User input value match defined Min and Max range
	 * 
	 * @return blank string if valid fields else warning string
	 */
	public  String validateUDFFields(List<UDF> UDFields, RecordData recordData) {
		// Once set to false this stays false, and the loop stops at that field.
		Boolean binRange = true;
		String message  = "";
		
		String minValue, maxValue;

		for ( UDF item :  UDFields) {
			UDF udf = item;
				minValue = udf.UDF_MIN;
				maxValue = udf.UDF_MAX;
				Object fieldValue = recordData.additionalFields.get(udf.UDF_FIELD);
				//proceed with comparison only if either min or max is not blank
				if (fieldValue != null) {
				// A field is checked only when it has a value and at least one bound is set.
				// Date-time (Date1) and checkbox fields match no branch below and are never range
				// checked.
				if ( (!GenericUtility.isStringBlank(minValue) )|| (!GenericUtility.isStringBlank(maxValue)) ){
					
					if (  udf.UDF_TYPE == UDFType.UDFTypeText || udf.UDF_TYPE == UDFType.UDFTypeLOV || udf.UDF_TYPE == UDFType.UDFTypeCode
							|| udf.UDF_TYPE == UDFType.UDFTypeCodeDesc){
						String dataValue =  (String) fieldValue;
						
						// Case-insensitive lexicographic comparison, and a blank bound counts as 0
						// (passes). With min "B", max "D" and value "e", max compared to "e" is
						// negative, so the value is out of range.
						int maxResult = GenericUtility.isStringBlank(maxValue) ? 0 : (maxValue.compareToIgnoreCase(dataValue));
						int minResult = GenericUtility.isStringBlank(minValue) ? 0 : (minValue.compareToIgnoreCase(dataValue));
						
						//Check if Actual Data value is not in Min.Value and Max.Value Range**/
						if (maxResult < 0 || minResult > 0) {
							binRange = false;	
						}
					
					}	else if ( (udf.UDF_TYPE == UDFType.UDFTypeDate) ) {
						Date Result;
						// Both bounds go through dateFormat and then getStr_Dt. The value is out
						// of range when compareDate reports it against the max, or the min against
						// it.
						String maxDate = GenericUtility.dateFormat( maxValue );
						Date maxResult = GenericUtility.getStr_Dt(maxDate);	
						String minDate = GenericUtility.dateFormat( minValue );
						Date minResult = GenericUtility.getStr_Dt(minDate);	
						Result = (Date) fieldValue;		
						//Check if Actual Date value is not in start-date and end-date Range**/
						if (GenericUtility.compareDate (Result, maxResult) || (GenericUtility.compareDate (minResult, Result))){	
							binRange = false;
						}
					} else if (udf.UDF_TYPE == UDFType.UDFTypeNumber || udf.UDF_TYPE == UDFType.UDFTypeInt) {
						
						// A Double value goes through BigDecimal and its string form before
						// parsing; any other value is cast to String and parsed. With max "100", a
						// value of 150.0 exceeds it.
						if (fieldValue instanceof Double) {
							BigDecimal Qty = new BigDecimal((Double) fieldValue);
							String data = Qty.toString();
							//Check if Actual Numeric value is not the given range From.Value and To.Value**/
							if ((!GenericUtility.isStringBlank(maxValue) && Double.parseDouble(data) > Double.parseDouble(maxValue)) || (!GenericUtility.isStringBlank(minValue) && Double.parseDouble(data) < Double.parseDouble(minValue))) {
								binRange = false;
							}
						} else if ((!GenericUtility.isStringBlank(maxValue) && Double.parseDouble((String) fieldValue) > Double.parseDouble(maxValue)) || (!GenericUtility.isStringBlank(minValue) && Double.parseDouble((String) fieldValue) < Double.parseDouble(minValue))) {
								binRange = false;
						}
					}
				}	
		}
				// Stores the label of the first failing field and builds a message with the raw
				// bounds, such as "Size:  Must be in range  1  -  10". The middle phrase is taken
				// from GenericUtility.getString.
				if (!binRange ) {
		            setFieldLabel(udf.UDF_FIELDLABEL); //set label variable to use its values if there is a error
		            //set message error with all information for the udf field that caused the error
	                message = udf.UDF_FIELDLABEL + ":  "+ GenericUtility.getString("Must be in range") + "  " +  minValue + "  -  " +  maxValue;
					
					break;
				}
		}
		
		// Empty when every checked field is in range.
		return message;
	}
}
