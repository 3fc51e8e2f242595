/*
 * Holds one custom property of a record and the value the user gives it, keeping that value in a
 * different field for each property type. CFD_PROTYPE picks which field every method reads or
 * writes. A non-blank CFD_PRVLOVTYPE other than "-" marks a list-of-values field, which changes
 * how dates are parsed and returned. The String setter records edits in CFD_CHANGED and the Date
 * setter does not, and getLOVData builds the list query from the current value and the property's
 * codes.
 */
package com.branerix.android.eam.common.model;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.UIcls.UIParams;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.math.BigDecimal;
import java.util.Date;

public class CustomField extends RecordData{

	public CustomFields.CFDType CFD_TYPE;
	public String CFD_APRLIST = "-"; //e.g. ***
	public Boolean CFD_APRLISTVALID = false; //value for in CFD_APRLIST empty condition
	public String CFD_PROCODE = null; //e.g. ZZTEXT
	public String CFD_PROTYPE = null; //e.g. C,V,N,D
	public String CFD_PROTEXT = null; //e.g. Test Property Character
	public String CFD_PROMIN = null; //e.g. "0" is rendered as  "0.00000000"
	public String CFD_PROMAX = null; //e.g. "0" is rendered as  "0.00000000"
	public String CFD_PRVCODE = null; //e.g. ZZTEXT
	public String CFD_APRCLASS = null; //e.g. CLSALL
	public String CFD_APRCLASSORG = null; //e.g. CLSALL
	public String CFD_LINE = null; //e.g. 1,2,3,4...
	public String CFD_PRVTEXTFIELD = null; //e.g. Value
	public Date CFD_PRVDATEVALUE = null;
	public Date CFD_PRVDATETIMEVALUE = null;
	public String CFD_PRVCODEVALUE = null;
	public String CFD_PROENTITYCODE = null; //e.g. EAMWO
	public String CFD_PROENTITYCODEVALUE = null;
	public String CFD_PRVLOVTYPE = null; //e.g. B,N,S
	public String CFD_PRVLOVVALIDATE = null; //e.g. Y,N,-
	public String CFD_PRVNUMERICVALUE = null; //e.g. 1,2,3,4
	public UIParams CFD_CONTROL = null;
	public String CFD_APRRENTITY = null; 
	/**
	 * Kept as the text "true" or "false"; the setters here only ever set it to "true" and never
	 * reset it.
	 */
	public String CFD_CHANGED = "false";
	private static String TRUE = "true";
	
	public CustomField(){
		super();
	}
	
	/**
	 * Returns the value field that matches CFD_PROTYPE, or null when the type is none of the six
	 * handled ones. For list-of-values fields, dates come back as formatted text instead of a
	 * Date, and numbers stay as the raw string.
	 */
	public Object getCustomFieldValue(){
		Object vRetVal = null;
		// For example, null, "" or "-" give false here, while any other code such as "B" gives
		// true.
		Boolean vIsLOV = !GenericUtility.isStringBlank(CFD_PRVLOVTYPE) && !GenericUtility.isStringEqual("-", CFD_PRVLOVTYPE);
		if(GenericUtility.isStringEqual(CustomFields.CHAR, CFD_PROTYPE)){
			vRetVal = CFD_PRVTEXTFIELD;
		}else if(GenericUtility.isStringEqual(CustomFields.CODE, CFD_PROTYPE)){
			vRetVal = CFD_PRVCODEVALUE;
		}else if(GenericUtility.isStringEqual(CustomFields.RENT, CFD_PROTYPE)){
			vRetVal = CFD_PROENTITYCODEVALUE;
		}else if(GenericUtility.isStringEqual(CustomFields.DATE, CFD_PROTYPE)){
			if(!vIsLOV){
				vRetVal = CFD_PRVDATEVALUE;
			}else{
				// An unset date becomes "" rather than null, so a list-of-values date value is
				// always a String.
				vRetVal = null != CFD_PRVDATEVALUE ? GenericUtility.getDt_Str(CFD_PRVDATEVALUE) : "";
			}	
		}else if(GenericUtility.isStringEqual(CustomFields.DATI, CFD_PROTYPE)){
			if(!vIsLOV){
				vRetVal = CFD_PRVDATETIMEVALUE;
			}else{
				vRetVal = null != CFD_PRVDATETIMEVALUE ? GenericUtility.getDtTime_Str(CFD_PRVDATETIMEVALUE) : "";
			}
		}else if(GenericUtility.isStringEqual(CustomFields.NUM, CFD_PROTYPE)){
			if(!vIsLOV){
				// Non-list numbers become a BigDecimal, so "12.5" returns BigDecimal 12.5. Null,
				// blank or "-" are returned unchanged, and text that is not a number makes the
				// BigDecimal constructor throw NumberFormatException.
				vRetVal = !GenericUtility.isStringBlank(CFD_PRVNUMERICVALUE) && !GenericUtility.isStringEqual("-", CFD_PRVNUMERICVALUE)
						? new BigDecimal(CFD_PRVNUMERICVALUE) : CFD_PRVNUMERICVALUE;
			}else{
				vRetVal = CFD_PRVNUMERICVALUE;
			}
		}
		return vRetVal;
	}
	
	/**
	 * Stores a text value into the field chosen by CFD_PROTYPE and parses it into a Date for the
	 * date types. Blank input clears the field. CFD_CHANGED becomes "true" only when the stored
	 * value really differs and pIgnoreChangedFlag is false. pIgnoreChangedFlag is unboxed, so it
	 * must not be null. Input for an unhandled type is dropped.
	 */
	public void setCustomFieldValue(String pCustomFieldValue, Boolean pIgnoreChangedFlag){
		Boolean vIsCustomFieldValueIsNull = GenericUtility.isStringBlank(pCustomFieldValue);
		Boolean vIsLOV = !GenericUtility.isStringBlank(CFD_PRVLOVTYPE) && !GenericUtility.isStringEqual("-", CFD_PRVLOVTYPE);
		
		if(GenericUtility.isStringEqual(CustomFields.CHAR, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){
				if(!GenericUtility.isStringEqual(pCustomFieldValue, CFD_PRVTEXTFIELD)){
					CFD_PRVTEXTFIELD = pCustomFieldValue;				
					// The comparison is on the strings, so writing the same text again leaves
					// CFD_CHANGED as it was.
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}	
			}else{
				if(!GenericUtility.isStringBlank(CFD_PRVTEXTFIELD)){
					CFD_PRVTEXTFIELD = null;
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}
			}	
		}else if(GenericUtility.isStringEqual(CustomFields.CODE, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){
				if(!GenericUtility.isStringEqual(pCustomFieldValue, CFD_PRVCODEVALUE)){
					CFD_PRVCODEVALUE = pCustomFieldValue;				
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}	
			}else{
				if(!GenericUtility.isStringBlank(CFD_PRVCODEVALUE)){
					CFD_PRVCODEVALUE = null;
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}
			}	
		}else if(GenericUtility.isStringEqual(CustomFields.DATE, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){
				Date vDate;
				if(!vIsLOV){
					// List-of-values dates arrive in the list's text format and other dates in the
					// plain date format, so the parser must match where the text came from.
					vDate = GenericUtility.getStr_Dt(pCustomFieldValue);
				}else{
					vDate = GenericUtility.getStr_DtLOV(pCustomFieldValue);
				}
				// compareTo compares instants, so a freshly parsed but equal date does not count
				// as a change.
				if(null == CFD_PRVDATEVALUE || CFD_PRVDATEVALUE.compareTo(vDate) != 0){
					CFD_PRVDATEVALUE = vDate;				
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}	
			}else{
				if(null != CFD_PRVDATEVALUE){
					CFD_PRVDATEVALUE = null;
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}
			}	
		}else if(GenericUtility.isStringEqual(CustomFields.DATI, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){
				Date vDate;
				if(!vIsLOV){
					// Plain date-time text is parsed with the date-time parser, while
					// list-of-values text shares the list parser used for plain dates.
					vDate = GenericUtility.getStr_DtTime(pCustomFieldValue);
				}else{
					vDate = GenericUtility.getStr_DtLOV(pCustomFieldValue);
				}

				if(null == CFD_PRVDATETIMEVALUE || CFD_PRVDATETIMEVALUE.compareTo(vDate) != 0){
					CFD_PRVDATETIMEVALUE = vDate;				
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}	
			}else{
				if(null != CFD_PRVDATETIMEVALUE){
					CFD_PRVDATETIMEVALUE = null;
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}
			}				
		}else if(GenericUtility.isStringEqual(CustomFields.RENT, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){
				if(!GenericUtility.isStringEqual(pCustomFieldValue, CFD_PROENTITYCODEVALUE)){
					CFD_PROENTITYCODEVALUE = pCustomFieldValue;				
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}	
			}else{
				// On blank input, a set CFD_PROENTITYCODE is kept and only the value is emptied to
				// "". Otherwise both are nulled. In both branches CFD_CHANGED is set, even when
				// the value was already empty.
				if(!GenericUtility.isStringBlank(CFD_PROENTITYCODE)){
					CFD_PROENTITYCODEVALUE = "";
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}else{
					CFD_PROENTITYCODE = null;
					CFD_PROENTITYCODEVALUE = null;
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}
			}	
		}else if(GenericUtility.isStringEqual(CustomFields.NUM, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){
				// Numbers compare as text, so "1" replacing "1.0" counts as a change.
				if(!GenericUtility.isStringEqual(pCustomFieldValue, CFD_PRVNUMERICVALUE)){
					CFD_PRVNUMERICVALUE = pCustomFieldValue;				
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}	
			}else{
				if(!GenericUtility.isStringBlank(CFD_PRVNUMERICVALUE)){
					CFD_PRVNUMERICVALUE = null;
					CFD_CHANGED = pIgnoreChangedFlag?CFD_CHANGED:TRUE;
				}
			}
		}
	}
	
	/**
	 * Sets a date directly, for DATE and DATI properties only; every other type is ignored. Unlike
	 * the String overload it never touches CFD_CHANGED, so an edit made here is not recorded
	 * there.
	 */
	public void setCustomFieldValue(Date pCustomFieldValue){
		Boolean vIsCustomFieldValueIsNull = null == pCustomFieldValue || GenericUtility.isStringBlank(pCustomFieldValue.toString());	

		if(GenericUtility.isStringEqual(CustomFields.DATE, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){
				// The stored reference is replaced only when the instant differs or nothing was
				// stored.
				if(null == CFD_PRVDATEVALUE || pCustomFieldValue.compareTo(CFD_PRVDATEVALUE) != 0){
					CFD_PRVDATEVALUE = pCustomFieldValue;
				}	
			}else{
				if(null != CFD_PRVDATEVALUE){
					CFD_PRVDATEVALUE = null;
				}
			}	
		}else if(GenericUtility.isStringEqual(CustomFields.DATI, CFD_PROTYPE)){
			if(!vIsCustomFieldValueIsNull){

				if(null == CFD_PRVDATETIMEVALUE || pCustomFieldValue.compareTo(CFD_PRVDATETIMEVALUE) != 0){
					CFD_PRVDATETIMEVALUE = pCustomFieldValue;
				}	
			}else{
				if(null != CFD_PRVDATETIMEVALUE){
					CFD_PRVDATETIMEVALUE = null;
				}
			}				
		}
	}
	
	/**
	 * Builds the list-of-values request for this property. Every type shares the name, title, user
	 * function, record settings and key field, and differs only in grid name and data spy ID. CODE
	 * and RENT show two columns, code and description, whose labels, IDs and visibility flags are
	 * joined with ";". An unhandled type leaves these fields at LOVData's defaults.
	 */
	public LOVData getLOVData(){ //Initialize the LOV Data		
		LOVData vLOVData = new LOVData();
		if(GenericUtility.isStringEqual(CustomFields.CHAR, CFD_PROTYPE)){
			vLOVData.lovName = CFD_PROCODE;
			vLOVData.lovTitle = CFD_PROTEXT;						
			vLOVData.lovGridName = "LVCFV";
			vLOVData.lovGridType = "LOV";
			vLOVData.lovUserFunction = "BSPROM";
			vLOVData.lovRecPos = Integer.toString(Variables.REC_POS_LOV);
			vLOVData.lovRecRet = "50";
			vLOVData.lovFields =  GenericUtility.getString("Custom Field");
			vLOVData.lovKeyField = "customfieldvalue";
			vLOVData.lovFieldsID = "customfieldvalue";	
			vLOVData.lovFieldsVisible = "+";
			vLOVData.lovDataSpyID = "105";
			// Seeds the list's default selection with the current value from getCustomFieldValue.
			vLOVData.lovDefaultValuesList = new String[]{(String) getCustomFieldValue()};
		}else if(GenericUtility.isStringEqual(CustomFields.NUM, CFD_PROTYPE)){
			vLOVData.lovName = CFD_PROCODE;
			vLOVData.lovTitle = CFD_PROTEXT;						
			vLOVData.lovGridName = "LVCFN";
			vLOVData.lovGridType = "LOV";
			vLOVData.lovUserFunction = "BSPROM";
			vLOVData.lovRecPos = Integer.toString(Variables.REC_POS_LOV);
			vLOVData.lovRecRet = "50";
			vLOVData.lovFields =  GenericUtility.getString("Custom Field");
			vLOVData.lovKeyField = "customfieldvalue";
			vLOVData.lovFieldsID = "customfieldvalue";	
			vLOVData.lovFieldsVisible = "+";
			vLOVData.lovDataSpyID = "106";
			vLOVData.lovDefaultValuesList = new String[]{(String) getCustomFieldValue()};
		}else if(GenericUtility.isStringEqual(CustomFields.DATE, CFD_PROTYPE)){
			vLOVData.lovName = CFD_PROCODE;
			vLOVData.lovTitle = CFD_PROTEXT;						
			vLOVData.lovGridName = "LVCFD";
			vLOVData.lovGridType = "LOV";
			vLOVData.lovUserFunction = "BSPROM";
			vLOVData.lovRecPos = Integer.toString(Variables.REC_POS_LOV);
			vLOVData.lovRecRet = "50";
			vLOVData.lovFields =  GenericUtility.getString("Custom Field");
			vLOVData.lovKeyField = "customfieldvalue";
			vLOVData.lovFieldsID = "customfieldvalue";	
			vLOVData.lovFieldsVisible = "+";
			vLOVData.lovDataSpyID = "107";
			vLOVData.lovDefaultValuesList = new String[]{(String) getCustomFieldValue()};
		}else if(GenericUtility.isStringEqual(CustomFields.DATI, CFD_PROTYPE)){
			vLOVData.lovName = CFD_PROCODE;
			vLOVData.lovTitle = CFD_PROTEXT;						
			vLOVData.lovGridName = "LVCFDT";
			vLOVData.lovGridType = "LOV";
			vLOVData.lovUserFunction = "BSPROM";
			vLOVData.lovRecPos = Integer.toString(Variables.REC_POS_LOV);
			vLOVData.lovRecRet = "50";
			vLOVData.lovFields =  GenericUtility.getString("Custom Field");
			vLOVData.lovKeyField = "customfieldvalue";
			vLOVData.lovFieldsID = "customfieldvalue";	
			vLOVData.lovFieldsVisible = "+";
			vLOVData.lovDataSpyID = "108";
			vLOVData.lovDefaultValuesList = new String[]{(String) getCustomFieldValue()};
		}else if(GenericUtility.isStringEqual(CustomFields.CODE, CFD_PROTYPE)){
			vLOVData.lovName = CFD_PROCODE;
			vLOVData.lovTitle = CFD_PROTEXT;						
			vLOVData.lovGridName = "LVCFCD";
			vLOVData.lovGridType = "LOV";
			vLOVData.lovUserFunction = "BSPROM";
			vLOVData.lovRecPos = Integer.toString(Variables.REC_POS_LOV);
			vLOVData.lovRecRet = "50";
			// The ";" separators line up with lovFieldsID and lovFieldsVisible below, one entry
			// per column.
			vLOVData.lovFields =  GenericUtility.getString("Code") + ";" + GenericUtility.getString("Description");
			vLOVData.lovKeyField = "customfieldvalue";
			vLOVData.lovFieldsID = "customfieldvalue;description";	
			vLOVData.lovFieldsVisible = "+;+";
			vLOVData.lovDataSpyID = "109";
			vLOVData.lovDefaultValuesList = new String[]{(String) getCustomFieldValue()};
		}else if(GenericUtility.isStringEqual(CustomFields.RENT, CFD_PROTYPE)){
			vLOVData.lovName = CFD_PROCODE;
			vLOVData.lovTitle = CFD_PROTEXT;						
			vLOVData.lovGridName = "LVCFE";
			vLOVData.lovGridType = "LOV";
			vLOVData.lovUserFunction = "BSPROM";
			vLOVData.lovRecPos = Integer.toString(Variables.REC_POS_LOV);
			vLOVData.lovRecRet = "50";
			vLOVData.lovFields =  GenericUtility.getString("Code") + ";" + GenericUtility.getString("Description");
			vLOVData.lovKeyField = "customfieldvalue";
			vLOVData.lovFieldsID = "customfieldvalue;description";	
			vLOVData.lovFieldsVisible = "+;+";
			vLOVData.lovDataSpyID = "110";
			vLOVData.lovDefaultValuesList = new String[]{(String) getCustomFieldValue()};
		}
		
		// These filters are added after the branch, so they are sent whatever type ran, including
		// an unhandled one.
		vLOVData.queryParameters.addOptionalParameter("param.propcode", CFD_PROCODE, "text");
		vLOVData.queryParameters.addOptionalParameter("param.lovtype", CFD_PRVLOVTYPE, "text");
		vLOVData.queryParameters.addOptionalParameter("param.rentity", CFD_APRRENTITY, "text");
		vLOVData.queryParameters.addOptionalParameter("parameter.propentity", CFD_PROENTITYCODE, "text");
		vLOVData.queryParameters.addOptionalParameter("param.class", CFD_APRCLASS, "text");
		vLOVData.queryParameters.addOptionalParameter("param.classorg", CFD_APRCLASSORG, "text");
		
		return vLOVData;
	}
}
