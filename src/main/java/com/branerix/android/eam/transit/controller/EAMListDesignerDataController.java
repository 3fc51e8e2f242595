/*
 * Loads a list layout configuration, as JSON, into an EAMListDesigner record and serves it to a
 * field picker. Construction with a key parses the layout: the first one or two "header" entries
 * fill HEADER1 and HEADER2, and the first four "data" entries fill FIELD1 to FIELD4 through
 * getField and setField. getLOVDataSource later builds the picker settings for one of these six
 * slots, preselecting the code that slot currently holds, and stores them in the session. Both
 * paths read and write the shared mRecordValue.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.model.EAMListDesigner;
import com.branerix.android.eam.common.model.EAMListDesignerItem;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.JSONUtility;
import com.branerix.android.eam.transit.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EAMListDesignerDataController extends EAMBaseController {
	
	/**
	 * Filled in by getChildListViewJSON with the config key to name the bundled fallback file.
	 */
	private static final String 					XML_MAPPINGS_FILE_TEMPLATE = "/XMLMappings/%s.json";
	public EAMListDesigner							mRecordValue = null;
	public String                                   mListConfigKey = "";
    public String                                   mToGroups = "";
	
	public EAMListDesignerDataController(){
		mRecordValue = new EAMListDesigner();
	}
	
	/**
	 * Parses at once, so mRecordValue holds the layout as soon as construction returns; a parse
	 * failure is only printed, leaving the slots unset.
	 */
	public EAMListDesignerDataController(String pListConfigKey){
		mListConfigKey = pListConfigKey;
		mRecordValue = new EAMListDesigner();
		parseChildListViewConfigJSON(mListConfigKey);
	}
	
	
	/**
	 * Returns the same settings for every control; only lovName and the preselected code depend on
	 * cntrName. The result is also stored in the session before it is returned.
	 */
	@Override
	public LOVData getLOVDataSource(String cntrName) {

		LOVData vReturnValue = new LOVData();
		vReturnValue.lovName = cntrName;
		vReturnValue.lovIsManual = true;
		vReturnValue.lovHeader = "MP0118_GetGridHeaderData_001";
		vReturnValue.lovGridName = "LVACTLD";
		vReturnValue.lovDataSpyID = "";
		vReturnValue.lovUserFunction = "";
		vReturnValue.lovGridType = "LOV";
		vReturnValue.connectionMode = ConnectionMode.DisconnectedMode;
		vReturnValue.lovTitle = GenericUtility.getString("Fields");
		vReturnValue.lovKeyField = "code";
		// The field lists line up by position: the visibility string below gives one flag for each
		// of the four fields, and only the first is marked "+"; lovKeyField names the second.
		vReturnValue.lovFields = "localizedlabel;code;label;type";
		
		vReturnValue.lovFieldsID = "localizedlabel;code;label;type";
		vReturnValue.lovFieldsVisible = "+;-;-;-";
		
		vReturnValue.lovDefaultValuesList = getDefaultValue(cntrName);
		
		Utility.getSession().setLovData(vReturnValue);
		
		return vReturnValue;
	}
	
	/**
	 * Each item is null-checked, so asking for one before a layout with that many entries has been
	 * parsed leaves the default empty.
	 */
	private String[] getDefaultValue(String cntrName){
		// Slot 0 is always "continue"; slot 1 stays null for a name outside the six slots.
		// Example: "field3" matches FIELD3 ignoring case, so slot 1 becomes FIELD3.mCode once a
		// third data entry has been parsed.
		String[] vDefaultValue = new String[2];
		vDefaultValue[0] = "continue";
		if("HEADER1".equalsIgnoreCase(cntrName)){
			if(mRecordValue!=null&&mRecordValue.HEADER1!=null)
				vDefaultValue[1] = mRecordValue.HEADER1.mCode;
		}else if("HEADER2".equalsIgnoreCase(cntrName)){
			if(mRecordValue!=null&&mRecordValue.HEADER2!=null)
				vDefaultValue[1] = mRecordValue.HEADER2.mCode;
		}else if("FIELD1".equalsIgnoreCase(cntrName)){
			if(mRecordValue!=null&&mRecordValue.FIELD1!=null)
				vDefaultValue[1] = mRecordValue.FIELD1.mCode;
		}else if("FIELD2".equalsIgnoreCase(cntrName)){
			if(mRecordValue!=null&&mRecordValue.FIELD2!=null)
				vDefaultValue[1] = mRecordValue.FIELD2.mCode;
		}else if("FIELD3".equalsIgnoreCase(cntrName)){
			if(mRecordValue!=null&&mRecordValue.FIELD3!=null)
				vDefaultValue[1] = mRecordValue.FIELD3.mCode;
		}else if("FIELD4".equalsIgnoreCase(cntrName)){
			if(mRecordValue!=null&&mRecordValue.FIELD4!=null)
				vDefaultValue[1] = mRecordValue.FIELD4.mCode;
		}
		return vDefaultValue;
	}

	@Override
	public RecordData getRecordData() {
		return mRecordValue;
	}

	/**
	 * Reads "header" and "data" as arrays. If either is absent, or "header" is empty, a
	 * JSONException stops the parse at that point and is only printed, so HEADER1 and the fields
	 * keep their previous values.
	 */
	public void parseChildListViewConfigJSON(String pChildListViewConfigKey)
	{
		try {
			JSONObject vJSONObject = new JSONObject(getChildListViewJSON(pChildListViewConfigKey));
			JSONArray vHeaderFields = vJSONObject.getJSONArray("header");
			JSONArray vDataFields = vJSONObject.getJSONArray("data");
			int vDataFieldsLength = vDataFields.length();
			int vHeaderFieldsLength = vHeaderFields.length();
			JSONObject vLeftHeader = vHeaderFields.getJSONObject(0);
			mRecordValue.HEADER1 = new EAMListDesignerItem(vLeftHeader.optString("id"), vLeftHeader.optString("lbl"), vLeftHeader.optString("type"));
			// A single header entry leaves HEADER2 unset.
			if(vHeaderFieldsLength>1){
				JSONObject vRightHeader = vHeaderFields.getJSONObject(1);
				mRecordValue.HEADER2 = new EAMListDesignerItem(vRightHeader.optString("id"), vRightHeader.optString("lbl"), vRightHeader.optString("type"));
			}
			// Every data entry is converted, but setField stores only indexes 0 to 3; a fifth or
			// later entry is built and then discarded.
			for(int i=0;i<vDataFieldsLength;i++){
				setField(i, getField(vDataFields,i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private EAMListDesignerItem getField(JSONArray vDataFields,int i) throws JSONException{
		JSONObject vDataFieldJSONObject = vDataFields.getJSONObject(i);
		String vFieldId = vDataFieldJSONObject.optString("id");
		String vLabel = vDataFieldJSONObject.optString("lbl");
		
		// Only ids that begin with "act_", in any case, have their label passed through
		// GenericUtility.getString, the same call used for the picker title; other labels are kept
		// as written.
		if(vFieldId.toLowerCase().startsWith("act_"))
			vLabel = GenericUtility.getString(vLabel);
		
        EAMListDesignerItem vEAMListDesignerItem = new EAMListDesignerItem(vFieldId, vLabel, vDataFieldJSONObject.optString("type"));
        return vEAMListDesignerItem;
	}
	
	private void setField(int i, EAMListDesignerItem vEAMListDesignerItem){
		switch (i) {
        case 0:
            mRecordValue.FIELD1 = (vEAMListDesignerItem);
            break;
        case 1:
            mRecordValue.FIELD2 = (vEAMListDesignerItem);
            break;
        case 2:
            mRecordValue.FIELD3 = (vEAMListDesignerItem);
            break;
        case 3:
            mRecordValue.FIELD4 = (vEAMListDesignerItem);
            break;
    	}
	}
	
	/**
	 * Prefers the configuration stored for the key and the logged-in user's group. Only when that
	 * is blank does it read the bundled file; for example, key "ABC" reads
	 * "/XMLMappings/ABC.json".
	 */
	public static String getChildListViewJSON(String pChildListViewConfigKey) {
		String vStringJSON = ScreenConfig.getScreenConfigJSON(pChildListViewConfigKey,
				GenericUtility.getSessionData().getLogInUser().getGrp());
		if (GenericUtility.isStringBlank(vStringJSON)) {
			vStringJSON = JSONUtility.readJSONFromFile(String
					.format(XML_MAPPINGS_FILE_TEMPLATE,
							pChildListViewConfigKey));
		}
		return vStringJSON;
	}
}
