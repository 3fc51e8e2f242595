package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.UIcls.UIParams;
import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.Utility;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * The base class for all EOE's. This is responsible for showing the record,
 * it's UDF(s) and other associated information on the UI.
 * 
 *
 */
public abstract class EAMBaseController {
	
	public String mFunctionType = null;
	
	protected ScreenConfig mScreenConfig ;
	protected String mScreenID ;
	
	/**
	 * The object that receives the notifications of this controller.
	 */
	public Object observer;
	
	/**
	 * {@link RecordData} will be implemented by Record Models (e.g. any class derived
	 * from {@link RecordData} will have to implement this method)
	 * 
	 * @return {@link RecordData}
	 */
	public abstract RecordData getRecordData();
	
	/**
	 * Returns an object containing all the needed data to populate the
	 * data-source for any control that requires one.
	 * 
	 * @param strTabName The control name that requires a data-source.
	 * @return The data-source.
	 */
	public LOVData getLOVDataSource(String strTabName){
		return null;
	}
	
	/**
	 * Returns the actual data to populate any control that needs a data-source.
	 * 
	 * @param strControlName The context or where clauses of this parameter is used
	 * to get the necessary data.
	 * @return The data-source.
	 */
	public GridData getLOVDBData(String strControlName){
		return null;
	}
	
	/**
	 * Returns an object containing all the data necessary to populate any picker.
	 * 
	 * @param pickerID The ID of the picker.
	 * @return The data-source.
	 */
	public HashMap<String, Object> getPickerData(String pickerID){
		return null;
	}
	
	/**
	 * Validates the data fields if they contain the necessary data before allowing
	 * them to be saved to the database.
	 * @return True if the field validation passed.
	 */
	public Boolean validateFields(){
		return null;
	}
	
	/**
	 * Get a copy of the Hash Map.
	 * @return The {@link HashMap} containing "Special Fields".
	 */
	public HashMap<String, String> getSpecialFieldMap(){
		return null;
	}

	
	public List<UISection> getScreenConfig() {
		return mScreenConfig.getScreenConfig();
	}
	
	
	public void loadScreenConfig(UserDefinedFields.UDFEntityType entityType) throws Exception {
		mScreenConfig.loadScreenConfig(mScreenID, entityType);
	}
	
	public void screenConfigParseCompleted(String OBRType) throws Exception  {
		mScreenConfig.screenConfigParseCompleted(OBRType);
	}
	
	/*
	 * Assigns default value to each and every field in the Record Model
	 * based on the configuration we have got from the 
	 * screen config.
	 */
	protected void assignDefaultValues() {
		// Get a reference to the Record Model
		RecordData rec = getRecordData();
		// Fetch all fields in the record model
		java.lang.reflect.Field flds[] = rec.getClass().getFields();
		// Traverse all fields and assign their default values.
		for(java.lang.reflect.Field fld: flds)  {
			String strFldName = fld.getName();
			// find matching record model field to UIParams field 
			// to determine property (dateType, dataLength...).
			UIParams uiParam = mScreenConfig.findField(strFldName);
			if(uiParam != null) {
				String strDef = uiParam.getDef();
				if(!GenericUtility.isEmptyString(strDef)) {					
					try {
						if(uiParam.getType().equals("DATE") || uiParam.getType().equals("DATI")) {
							// The value "*" means the current date in the org's time zone. Any
							// other value is parsed as a date string.
							if(strDef.equals("*")) {
								fld.set(rec, GenericUtility.currentOrgDate());
							} else {
								fld.set(rec, GenericUtility.getStr_Dt(strDef));
							}
							// Note only date field is non string from UIParam
							//other values come as String
						} else {
							// Only fields declared exactly as Number get a parsed Double. Fields
							// of other numeric types get the raw string, so set fails and is only
							// logged.
							if(fld.getType() == Number.class) {
								fld.set(rec, Double.parseDouble(strDef));
					        } else {
					        	fld.set(rec, strDef);
					        }
						}
					} catch (Exception e) {
						// A bad default is logged and skipped, so the remaining fields still
						// receive their defaults.
						Logger.printStackTrace(e);
					}
					
				}
			}
		}
	}
	
	
	public List<UISection> getUIsection() throws Exception {
 		return null;
		
	}
	
	public void updateFieldValue(String fieldName, String[] values) {
		
	}
	
	public void setFieldReadonly(String fieldId, boolean readonly) {
		mScreenConfig.setFieldReadonly(fieldId, readonly);
	}

	public void setFieldRequired(String fieldId, boolean required) {
		mScreenConfig.setFieldRequired(fieldId, required);
	}
	
	public void setFieldHidden(String fieldId, boolean hidden) {
		mScreenConfig.setFieldHidden(fieldId, hidden);
	}
	
	public void setSectionHidden(String secName, boolean hidden) {
		mScreenConfig.setSectionHidden(secName, hidden);
	}
	
	public void enableDisableAllFields(boolean isReadonly) {
		mScreenConfig.enableDisableAllFields(isReadonly);
	}
	
	public void refreshRecordView() {
		notify(null, RecordViewNotificationType.refreshRecordView);
	}
public enum RecordViewNotificationType {
	refreshRecordView,
	showRecordViewError;
}

public void showFieldError(String fieldName, String errorMsg) {
	 HashMap<String, Object> dic = new HashMap<String, Object>();
	 dic.put(fieldName, errorMsg);
	 notify(dic, RecordViewNotificationType.showRecordViewError);
}

/** The number in a field's text; text that is not a number gives null and shows the field's error. */
protected Double parseFieldNumber(String fieldName, String fieldValue) {
	try {
		return Double.parseDouble(fieldValue);
	} catch (NumberFormatException ex) {
		showFieldError(fieldName, GenericUtility.getString("Cannot insert incorrect value."));
		return null;
	}
}

public UserDefinedFields.UDF setUDFData(String udfField) {
	UserDefinedFields.UDF udfData = mScreenConfig.setUDFData(udfField);
	return udfData;
}

public List<UserDefinedFields.UDF> setListUDFData() {
	List<UserDefinedFields.UDF> udfData = mScreenConfig.setListUDFData();
	return udfData;
}

public void enableDisableUDFFields(boolean isReadonly) {
	mScreenConfig.enableDisableUDFFields(isReadonly);
}

public void enableDisableCustomFields(boolean isReadonly) {
	mScreenConfig.enableDisableCustomFields(isReadonly);
}

public Boolean validateInputForRequiredFields() {
	Boolean fieldFound = false;
	Object objectValue = null;
	RecordData record = getRecordData();
	Field fieldArray[];
	fieldArray = record.getClass().getFields();
	UIParams uiParam;
	List<UIParams> paramsList;
	String fieldname;
	boolean noValue;
	String msg;
	for(int j=0 ; j<mScreenConfig.getScreenConfig().size(); j++) {
		paramsList = mScreenConfig.getScreenConfig().get(j).getFieldName();
		for (int i = 0; i < paramsList.size(); i++) {
			uiParam = paramsList.get(i);
			fieldname = uiParam.getId();
			fieldFound = false;
			// Public record fields take precedence. Only ids with no such field are looked up in
			// additionalFields.
			for(java.lang.reflect.Field field: fieldArray) {
					if (fieldname.equals(field.getName())) {
					try {
						objectValue = field.get(record);
						fieldFound = true;
						break;		
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(!fieldFound) {
				objectValue = record.additionalFields.get(fieldname);
			}
			noValue = checkValue(uiParam, objectValue);
			if (noValue) {
				msg = GenericUtility.getString("Please enter data.");
				showFieldError(fieldname, msg);
				// This stops at the first missing required field, so only one error is shown at a
				// time.
				return false;
			}
		}
	}
	
	return true;
	
	
	
}

private boolean checkValue(UIParams uiParam, Object objectValue) {
	Boolean rtnValue =  false;
	
	// A field is checked only when it is required and not hidden. Hidden required fields never
	// block saving.
	if (GenericUtility.isStringEqual("YES", uiParam.getRq()) && !GenericUtility.isStringEqual("YES", uiParam.getHid())) {
		try {
			if ((GenericUtility.isStringEqual("BOOL", uiParam.getType()))) {    
                // A boolean field is never treated as empty, even when its value is null.
                rtnValue = false;
            }
            else if ((GenericUtility.isStringEqual("DATE", uiParam.getType())) || (GenericUtility.isStringEqual("DATI", uiParam.getType())) || (GenericUtility.isStringEqual("TIME", uiParam.getType()))) {
                if (objectValue == null) {
                    rtnValue = true;
                }
            } else if (objectValue == null) {
							rtnValue = true;
			} else if (objectValue.getClass().equals(String.class)) {
							// A string is empty only when it is exactly "". A string of spaces
							// passes.
							if (GenericUtility.isStringEqual("", (String) objectValue)) {
								rtnValue = true;
							}
						}
		}	catch (Exception e) {
			e.printStackTrace();
		}
	}
				
	return rtnValue;
}


/**
 * Notify observer about this event.
 * 
 * @param userInfo The data passed to the observer.
 * @param type The notification type.
 */
public void notify(HashMap<String, Object> userInfo, Enum type) {
	Utility.notify(observer, userInfo, type);
}


}
