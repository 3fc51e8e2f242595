/*
 * Rebuilds the "sections" JSON array in a ScreenRenderer. It adds a title row and one label/value
 * row for each user-defined field, then a second title row and one row for each custom field. Each
 * row is a section made with String.format from a template and parsed into a JSONObject.
 * findObject looks for an existing section with the same secid: if one exists, removeJSONArray
 * then addJSONArray swap the new row in at that index; otherwise the row is appended. Each group
 * edits its own copy of "sections" and stores it back, so the custom group starts from the array
 * the user-defined group just stored.
 */
package com.branerix.android.eam.transit.custom;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UDFCustomFieldsPanelHelper
{
	private final String mTitleTemplate = "{ \"subsections\":[ { \"secid\":\"%1$s\",\"pct\":\"100\", "
			+ "\"fields\":[[{\"id\":\"%2$s\", \"lbl\":\"%3$s\", \"disp\":\"\", \"type\":\"CHAR\", "
			+ "\"margin\": \"0,25,0,10\", \"layout\":\"TTL\", \"style\":\"TTL\", \"rq\":\"YES\", "
			+ "\"hid\":\"NO\" }] ] } ]}";

	/**
	 * Arguments are section id, label field id, label text, label type, value field id and value
	 * text; %%s and %% come out as a literal %s and %, so disp becomes "%s:" and the layouts
	 * become LBL40% and LBL60%.
	 */
	private final String mFieldTemplate = "{ \"subsections\":[ { \"secid\":\"%1$s\",\"pct\":\"100\", "
			+ "\"fields\":[[{\"id\":\"%2$s\", \"lbl\":\"%3$s\", \"disp\":\"%%s:\", \"type\":\"%4$s\", "
			+ "\"margin\": \"0,0,5,5\", \"layout\":\"LBL40%%\", \"style\":\"NRL\", \"rq\":\"YES\", \"hid\":\"NO\" }, "
			+ "{ \"id\":\"%5$s\", \"type\":\"CHAR\", \"lbl\":\"%6$s\", \"layout\":\"LBL60%%\", \"margin\": "
			+ "\"0,0,0,5\", \"style\":\"NRV\",\"rq\":\"YES\",\"hid\":\"NO\"}] ] } ]}";

	/**
	 * Same label half as mFieldTemplate, but the second field is a BOOL whose id is %5$s and whose
	 * val is %6$s.
	 */
	private final String mSwitchTemplate = "{ \"subsections\":[ {\"secid\":\"%1$s\",\"pct\":\"100\", "
			+ "\"fields\":[[{\"id\":\"%2$s\", \"lbl\":\"%3$s\", \"disp\":\"%%s:\", \"type\":\"%4$s\",  "
			+ "\"margin\": \"0,3,5,0\", \"layout\":\"LBL40%%\", \"style\":\"NRL\", \"rq\":\"YES\", "
			+ "\"hid\":\"NO\" }, {\"id\":\"%5$s\", \"type\":\"BOOL\", \"layout\":\"LBL60%%\",\"rq\":\"YES\",\"hid\":\"NO\",\"val\":\"%6$s\"}] ] } ]}";
	private final int mStringNotFound = -1;
	public UDFCustomFieldsPanelHelper()
	{
	}
	/**
	 * pUiSections.getUDFFields() and pCustomFields must not be null; an empty list skips its group
	 * and leaves that group's existing sections as they were.
	 */
	public void createUDFCustomFieldsPanel(ScreenRenderer pScreenRenderer,UISection pUiSections, RecordData pRecordData , ArrayList<CustomField> pCustomFields)
	{
		int vUDFSize = pUiSections.getUDFFields().size();
		int vCustomFieldSize = pCustomFields.size();
		String strField = null;
		if(vUDFSize > 0)
		{
			try
			{
				// optString gives the array's JSON text, so parsing it yields a working copy; if
				// the key is absent it gives "", this constructor throws, and the group is
				// skipped.
				JSONArray sections_jsonArray = new JSONArray(pScreenRenderer.mJsonObject.optString("sections"));
				strField = String.format(mTitleTemplate, "UDFSECTION","UDFSECTION",GenericUtility.getString("User Defined Fields"));
				JSONObject objTitle = new JSONObject(strField);
				// Matching on the UDFSECTION secid lets a repeated call replace the title at its
				// old position instead of adding a second one.
				int index = findObject(sections_jsonArray, "UDFSECTION"); 
				if(index != mStringNotFound)
				{
					// After removal the array is one shorter and index is at most its new length,
					// so the insert always lands back in the same slot.
					sections_jsonArray = removeJSONArray(sections_jsonArray, index);
                    sections_jsonArray = addJSONArray(sections_jsonArray,objTitle, index);
				}
				else
				{
					sections_jsonArray.put(objTitle);
				}	
				for(int i = 0;i < vUDFSize;i++)
				{
				    String value = "";
					UserDefinedFields.UDF udfField = pUiSections.getUDFFields().get(i);
					// Both date UDF types use getDt_Str; the cast means additionalFields must hold
					// a Date or null for these fields.
					if(udfField.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate) || udfField.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeDate1))
			    	{
						Date objValue = (Date)pRecordData.additionalFields.get(udfField.UDF_FIELD);
						if(objValue != null)
						{
							value = GenericUtility.getDt_Str(objValue);
				    	}						
			    	}
					else
					{
						Object objValue =pRecordData.additionalFields.get(udfField.UDF_FIELD);  
						if(objValue != null)
						{
							value = (objValue.toString());
						}
						else
						{
						    value = "";
						}
					}
					if(GenericUtility.isEmptyString(value))
					{
						value = "";
					}
					// Every row is sent as CHAR, checkboxes included; the switch template carries
					// the value in its own BOOL field.
					String strUdfFldType = "CHAR";
					if(udfField.UDF_TYPE.equals(UserDefinedFields.UDFType.UDFTypeCheckBox))
                    {
				        // The value field id is the field name with SWITCH_IMAGEURL in front, so
				        // field X gives SWITCH_IMAGEURLX.
				        strField = String.format(mSwitchTemplate,escapeJson(udfField.UDF_FIELD),escapeJson(udfField.UDF_FIELD),escapeJson(udfField.UDF_FIELDLABEL),strUdfFldType,escapeJson("SWITCH_IMAGEURL"+ udfField.UDF_FIELD),escapeJson(value));
                    }
                    else
                    {
                        // The label text serves as the label and as the value field's id, and the
                        // value becomes that field's lbl.
                        strField = String.format(mFieldTemplate,escapeJson(udfField.UDF_FIELD),escapeJson(udfField.UDF_FIELD),escapeJson(udfField.UDF_FIELDLABEL),strUdfFldType,escapeJson(udfField.UDF_FIELDLABEL),escapeJson(value));
                    }
			

					// Ids, labels and values are escaped before insertion. A JSONException here
					// ends the whole UDF group.
					JSONObject objField = new JSONObject(strField);
					// Parsing undoes the escaping, so the secid that findObject reads back equals
					// the raw UDF_FIELD.
					index = findObject(sections_jsonArray, udfField.UDF_FIELD); 
					if(index != mStringNotFound)
					{
						sections_jsonArray = removeJSONArray(sections_jsonArray, index);
	                    sections_jsonArray = addJSONArray(sections_jsonArray,objField, index);
					}
					else
					{
						sections_jsonArray.put(objField);
					}					
				}
				
				// Storing only after the loop means a JSONException on any row leaves "sections"
				// unchanged for the whole group.
				pScreenRenderer.mJsonObject.remove("sections");
				pScreenRenderer.mJsonObject.put("sections", sections_jsonArray);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if(vCustomFieldSize > 0)
		{
			try
			{
				JSONArray sections_jsonArray = new JSONArray(pScreenRenderer.mJsonObject.optString("sections"));
				strField = String.format(mTitleTemplate, "CUSTSECTION","CUSTSECTION",GenericUtility.getString("Custom Fields"));
				JSONObject objTitle = new JSONObject(strField);
				int index = findObject(sections_jsonArray, "CUSTSECTION"); 
				if(index != mStringNotFound)
				{
					sections_jsonArray = removeJSONArray(sections_jsonArray, index);
                    sections_jsonArray = addJSONArray(sections_jsonArray,objTitle, index);
				}
				else
				{
					sections_jsonArray.put(objTitle);
				}	
				for(int i = 0;i < vCustomFieldSize;i++)
				{
					CustomField vCustomeField = pCustomFields.get(i);
					String value = "";
			    	// CFDTypeDate gets a date string from getDt_Str, while CFDTypeDate1 gets date
			    	// and time from getDtTime_Str.
			    	if(vCustomeField.CFD_TYPE.equals(CustomFields.CFDType.CFDTypeDate))
			    	{
			    		Date objValue = (Date)vCustomeField.getCustomFieldValue();
			    		if(objValue != null)
			    		{
			    			value = GenericUtility.getDt_Str(objValue);
	
			    		}
			    	}
			    	else if(vCustomeField.CFD_TYPE.equals(CustomFields.CFDType.CFDTypeDate1))
			    	{
			    		  Date dateValue = (Date)vCustomeField.getCustomFieldValue();
		                  if(dateValue != null)
		                  {
		                     value = GenericUtility.getDtTime_Str(dateValue);
		                  }
			    	}
			    	else
			    	{
						Object objValue = vCustomeField.getCustomFieldValue();
						
						if(objValue != null)
							value = (objValue.toString());
						else
							value = "";
			    	}
					if(GenericUtility.isEmptyString(value))
					{
						value = "";
					}
					String strCfdFldType = "CHAR";
					String titleId = null;
					
					// When code and text match, the id is doubled (ABC becomes ABCABC), so it
					// differs from the value field id, which the template fills with CFD_PROTEXT.
					if(vCustomeField.CFD_PROCODE.equals(vCustomeField.CFD_PROTEXT))
					{
						titleId = vCustomeField.CFD_PROCODE + vCustomeField.CFD_PROCODE;
					}
					else
					{
						titleId = vCustomeField.CFD_PROCODE;
					}
					strField = String.format(mFieldTemplate,escapeJson(titleId),escapeJson(titleId),escapeJson(vCustomeField.CFD_PROTEXT),strCfdFldType,escapeJson(vCustomeField.CFD_PROTEXT),escapeJson(value));
					
					JSONObject objField = new JSONObject(strField);
					index = findObject(sections_jsonArray, titleId); 
					if(index != mStringNotFound)
					{
						sections_jsonArray = removeJSONArray(sections_jsonArray, index);
	                    sections_jsonArray = addJSONArray(sections_jsonArray,objField, index);
					}
					else
					{
						sections_jsonArray.put(objField);
					}							
				}
				
				pScreenRenderer.mJsonObject.remove("sections");
				pScreenRenderer.mJsonObject.put("sections", sections_jsonArray);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the index of the first section whose first subsection has secid equal to pId, or
	 * mStringNotFound; entries without a subsections array are logged and skipped, and empty
	 * subsections never match.
	 */
	private int findObject(JSONArray pJsonArray,String pId)
	{
		for(int i = 0;i < pJsonArray.length();i++)
		{
			try
			{
				JSONArray subsections_jsonArray = pJsonArray.getJSONObject(i).getJSONArray("subsections");
				if(subsections_jsonArray.length() > 0)
		        {
				    String str = subsections_jsonArray.getJSONObject(0).optString("secid", "");
				    if(pId.equals(str))
					{
						return i;
					}
				 }
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}								
		}
		return mStringNotFound;
		
	}

	// Escapes a string for use inside a JSON string literal, without the surrounding quotes.
	private String escapeJson(String pValue)
	{
		if(pValue == null)
		{
			return null;
		}
		// quote wraps and escapes, e.g. a"b becomes "a\"b"; dropping the outer characters leaves
		// a\"b, ready for a template slot.
		String quoted = JSONObject.quote(pValue);
		return quoted.substring(1, quoted.length() - 1);
	}

	// Javascript like splice: returns a copy of the array without the element at pPos
	private JSONArray removeJSONArray(JSONArray pJarray, int pPos) {
		JSONArray Njarray = new JSONArray();
		try {			
			// A pPos outside 0..length-1 removes nothing and returns a full copy.
			for (int i = 0; i < pJarray.length(); i++) {
				if (i != pPos)
					Njarray.put(pJarray.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Njarray;
	}

	/**
	 * Inserts pJSONObject at pPosition and shifts later entries right; a null array counts as
	 * empty, and pPosition must lie in 0..length. Any exception is logged and the empty array is
	 * returned.
	 */
	private JSONArray addJSONArray(JSONArray pJSONArray,JSONObject pJSONObject, int pPosition) {
		JSONArray vReturnValue = new JSONArray();
		try 
		{
			ArrayList<JSONObject> vListData = new ArrayList<JSONObject>();
			if (pJSONArray != null)
			{
				for (int i = 0; i < pJSONArray.length(); i++)
				{
					vListData.add((JSONObject) pJSONArray.get(i));
				}
			}
			vListData.add(pPosition,pJSONObject);
			 vReturnValue = new JSONArray(vListData);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return vReturnValue;
	}
}
