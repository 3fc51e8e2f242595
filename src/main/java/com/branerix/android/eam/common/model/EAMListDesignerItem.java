/*
 * Holds the code, label and type of one list entry and turns them into the JSON object that
 * EAMListDesigner gathers into its arrays.
 */
package com.branerix.android.eam.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EAMListDesignerItem extends RecordData{

	public String mCode;
	public String mLabel;
	public String mType;
	
	public EAMListDesignerItem(String pCode, String pLabel, String pType){
		this.mCode = pCode;
		this.mLabel = pLabel;
		this.mType = pType;
	}
	/**
	 * Writes the keys id, lbl and type; org.json drops a key whose value is null.
	 */
	public JSONObject toJSONObject(){		
		   
		JSONObject vJSONObject = new JSONObject();
		try {
			vJSONObject.put("id", mCode);
			vJSONObject.put("lbl", mLabel);
			vJSONObject.put("type", mType);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vJSONObject;
	}	
}
