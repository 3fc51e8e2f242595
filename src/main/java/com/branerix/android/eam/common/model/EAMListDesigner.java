/*
 * Describes a list layout of up to two header items and four data items. It serializes the layout
 * to a JSON string with a "header" array and a "data" array built from EAMListDesignerItem
 * objects.
 */
package com.branerix.android.eam.common.model;

import com.branerix.android.eam.common.utils.GenericUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EAMListDesigner extends RecordData{

	public EAMListDesignerItem HEADER1;
	public EAMListDesignerItem HEADER2;
	public EAMListDesignerItem FIELD1;
	public EAMListDesignerItem FIELD2;
	public EAMListDesignerItem FIELD3;
	public EAMListDesignerItem FIELD4;

	/**
	 * HEADER1 and FIELD1 to FIELD3 are always written and must be set, since a null one throws
	 * NullPointerException, which the JSONException catch does not handle. HEADER2 and FIELD4 are
	 * added only when present with a non-blank code.
	 */
	public String toJSON(){		
		   
		JSONObject vJSONObject = new JSONObject();
		try {
			JSONArray vHeaders = new JSONArray();
			vHeaders.put(HEADER1.toJSONObject());
			
			if(HEADER2 != null && !GenericUtility.isStringBlank(HEADER2.mCode)){
				vHeaders.put(HEADER2.toJSONObject());		
			}
			
			vJSONObject.put("header", vHeaders);
			
			   JSONArray vFields = new JSONArray();
			   vFields.put(FIELD1.toJSONObject());
			   vFields.put(FIELD2.toJSONObject());
			   vFields.put(FIELD3.toJSONObject());
			   
			 if(FIELD4 != null && !GenericUtility.isStringBlank(FIELD4.mCode)){
				 vFields.put(FIELD4.toJSONObject());		
			 }
			 
			vJSONObject.put("data", vFields);

		} catch (JSONException e) {
			// On a JSON error the trace is printed and whatever was built so far is returned.
			e.printStackTrace();
		}
		   return vJSONObject.toString();
	}	
}
