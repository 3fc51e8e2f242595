/*
 * Converts sync configuration between JSON text and lists of SyncConfigData. parseSyncConfig reads
 * the system-table filters, then the user-table filters, from the first element of a JSON array,
 * and maps each group through dataToModel. createJSONString writes a list back into the same
 * FILTERS shape. It routes a fixed set of grid names to the user-table group and all other names
 * to the system-table group.
 */
package com.branerix.android.eam.transit.custom;

import android.util.Log;

import com.branerix.android.eam.common.model.SyncConfigData;
import com.branerix.android.eam.common.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncConfigParser {
	
	/**
	 * The input must be a JSON array; it is wrapped so it can be read from an object, so [{...}]
	 * becomes { "SYNCCONFIG" : [{...}]}. JSON errors are logged, not thrown, so the result holds
	 * whatever was added before the error: possibly nothing, or only the system-table entries.
	 */
	public ArrayList parseSyncConfig(String inputJSONString) throws JSONException 
	{
		
		ArrayList<Object> masterData = new ArrayList<Object>();
		
		try {
		 String newConfig = "{ \"SYNCCONFIG\" : "  + inputJSONString+ "}";
		 JSONObject dictSyncConfig = new JSONObject(newConfig);
		 
		 HashMap<String, JSONArray> filtersDictionary = new HashMap<String, JSONArray>();
		 
		    //This is at Root level
		 JSONArray infoDictionary = (JSONArray)dictSyncConfig.get("SYNCCONFIG");     //this is root
		 
		    JSONObject obj = (JSONObject) infoDictionary.get(0);
		    JSONArray SysTableArray =  obj.getJSONObject("FILTERS").getJSONObject("SYSTABLEFILTERS").getJSONArray("FILTER");
		    JSONArray UserTableArray =  obj.getJSONObject("FILTERS").getJSONObject("USERTABLEFILTERS").getJSONArray("FILTER");
		    JSONObject infoDict = new JSONObject(newConfig);
		    
		    ArrayList vSystemTablesList = new ArrayList<String>();
			ArrayList vUserTablesList = new ArrayList<String>();
		    
			masterData.addAll(dataToModel(SysTableArray));
			masterData.addAll(dataToModel(UserTableArray));
		
		 
		 
			} catch (JSONException e) 
			{
				Logger.printStackTrace(e);
			}
		
		return masterData;
	}

	
	/**
	 * Each element's FUNC and DOWN become gridName and download. A LOV object is copied key by key
	 * into parameterData, while a missing or JSON-null LOV leaves it null. A JSON error stops the
	 * loop, and the entries built so far are returned.
	 */
	public ArrayList dataToModel(JSONArray inputfromDB){
		ArrayList inputArray = new ArrayList();
		JSONArray inputJSONArray= new JSONArray();
		try {
			for(int i=0;i< inputfromDB.length();i++){

				SyncConfigData cfgData= new SyncConfigData();

				JSONObject name = (JSONObject)inputfromDB.get(i);

				cfgData.gridName=name.getString("FUNC");
				cfgData.download=name.getString("DOWN");
				// if there is lov info process it
				if(!name.isNull("LOV"))
				{
					JSONObject paramObject = name.getJSONObject("LOV");

					if(paramObject != null)
					{
						HashMap<String, Object> paramMap = new HashMap<String, Object>();
						Iterator<String> keys = paramObject.keys();
						while( keys.hasNext()) {
						  String key = keys.next();

						  paramMap.put(key, paramObject.get(key));
						}
						
						if(cfgData.parameterData == null)
							cfgData.parameterData = new HashMap<String, Object>();
						
						cfgData.parameterData.putAll(paramMap);
					}
				}
				else
				{
					cfgData.parameterData = null;
				}
				inputJSONArray.put(cfgData);
				inputArray.add(cfgData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return inputArray;
	}

	
	
	/**
	 * Each entry is written as a FUNC, DOWN and optional LOV object followed by a comma, with LOV
	 * values always written as quoted strings in the map's iteration order. The last comma of each
	 * group is cut before the group is closed. For example, gridName WCJOBS with download + and no
	 * LOV becomes {"FUNC":"WCJOBS","DOWN":"+"} under USERTABLEFILTERS.
	 */
	public String createJSONString(ArrayList<Object> fieldData) {
		
		String configJSONString = "[{\n\"FILTERS\":{";
		String systableJSONString = "\n\"SYSTABLEFILTERS\":{\n\"FILTER\":[\n";
		String usertableJSONString ="\n\"USERTABLEFILTERS\":{\n\"FILTER\":[\n";
		
		// Grid names that go under USERTABLEFILTERS; any other name goes under SYSTABLEFILTERS.
		List<String> userFilterArray = Arrays.asList("WCJOBS","ICMONT","ICRSLT","BCCOMOBJWO","OCJOBHWO","BCCOMOBJHISTWO");
		
		
		for(int i = 0; i<fieldData.size();++i) {
			
			String gridConfigString = "";
			
			SyncConfigData currentConfig = (SyncConfigData)fieldData.get(i);
			
			gridConfigString+="{\n";
			
			gridConfigString+=String.format("\"FUNC\":\"%s\",", currentConfig.gridName);
			gridConfigString+="\n";
			
			gridConfigString+=String.format("\"DOWN\":\"%s\"",currentConfig.download);
			
			if(currentConfig.parameterData !=null && currentConfig.parameterData.size()>0)
			{
				gridConfigString+=",\n";
				gridConfigString+="\"LOV\":\n";
				
				gridConfigString+="{\n";
				
				HashMap<String, Object> keys = currentConfig.parameterData;
				List paramKeys = Arrays.asList(keys.keySet().toArray());
				
				for (int j = 0; j<paramKeys.size();++j)
				{
				  String key = (String)paramKeys.get(j);
				  
				  gridConfigString+=String.format("\"%s\":\"%s\"",key,currentConfig.parameterData.get(key));
				  if (j < paramKeys.size()-1)
					  gridConfigString+=",";
				  gridConfigString+="\n";
				}
				
				gridConfigString+="}\n";
			}
			gridConfigString+="},";
			
			if (userFilterArray.contains(currentConfig.gridName) )
				usertableJSONString+=gridConfigString;
			else
				systableJSONString+=gridConfigString;
			
		}
		
		//removing trailing ","
		usertableJSONString = usertableJSONString.substring(0, usertableJSONString.length() -1);
		usertableJSONString=usertableJSONString+"]\n}\n";
		systableJSONString = systableJSONString.substring(0, systableJSONString.length() -1);
		systableJSONString=systableJSONString+"]\n}\n";
		configJSONString =configJSONString+systableJSONString;
		configJSONString =configJSONString+",";
		configJSONString=configJSONString+usertableJSONString;
		configJSONString=configJSONString+"}\n}\n]";
		
		Log.d("Config value is",configJSONString);
		return configJSONString;
		
	}
}
