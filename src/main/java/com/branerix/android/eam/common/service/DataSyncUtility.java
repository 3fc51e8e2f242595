/*
 * Keeps the local database in step with synchronisation. getSyncConfig loads a JSON sync
 * configuration for the login user, falling back to the user's group and then to a default.
 * parseSynConfig turns it into a map from grid name to a DOWN flag and an optional LOV object, and
 * getParametersFromSyncConfigFilters expands one grid's entry into QueryParameters.
 * checkIfSyncConfigChangedForGridFilter compares two such maps for one grid. The other methods
 * maintain indexes, clear local tables, apply deletions listed in R5MOBILESYNCDELETE, decide
 * whether a sync is due and work out times from the login user's offsets, sharing state only
 * through the database, the session's login user and the static Flags and Variables.
 */
package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.User;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncUtility {
	/**
	 * Key that getWorkOrderDatspyId reads; isMultipleParameter excludes it, so it is stored with
	 * no numeric suffix.
	 */
	public static final String WORKORDER_DATASPY_PARAMETER_NAME = "parameter.dataspy";
	
	
	private static void log(String msg)
	{
		Logger.log("Data Sync", msg);
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSqlValue(String value)
	{
		// Example: O'Brien becomes O''Brien. Null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// Wraps a table or column name in identifier quotes so it is always read as a single name
	private static String quoteIdentifier(String name)
	{
		// Embedded backticks are doubled, so a`b becomes `a``b`; null passes through as null.
		return name == null ? null : "`" + name.replace("`", "``") + "`";
	}
	
	public static void dropIndexes()
	{
		log("Drop Indexes");
		DBManager query = new DBManager();
		// IF EXISTS lets this run when some or all of the indexes are already gone; createIndexes
		// builds indexes under the same names.
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_APO1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_CST1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_EVT1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_EVT2");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_EVH1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_OBJ1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_OBJ2");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_MET1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_PAR1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_REA1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_STW1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_UOG1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_WCV1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_STO1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_MFP1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_MFP2");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_CAT1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_CAT2");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_CRF1");
		query.executeNonQuery("DROP INDEX  IF EXISTS R5IDX_CRF2");
	}
	
	public static void createIndexes()
	{
		log("Create Indexes if necessary");
		DBManager query = new DBManager();
		// IF NOT EXISTS makes each statement a no-op when its index is already present, so this
		// can run on every sync.
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_APO1 ON R5ASPECTPOINTS (APO_OBJECT,APO_OBJECT_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_CST1 ON R5COSTCODES (CST_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_EVT1 ON R5EVENTS (EVT_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_EVT2 ON R5EVENTS (EVT_PERSON)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_EVH1 ON R5EVENTsHIST ( EVT_OBJECT,EVT_OBJECT_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_OBJ1 ON R5OBJECTS (OBJ_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_OBJ2 ON R5OBJECTS (OBJ_PERSON)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_MET1 ON R5METERS (MET_OBJECT,MET_OBJECT_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_PAR1 ON R5PARTS (PAR_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_REA1 ON R5READINGS (REA_OBJECT,REA_OBJECT_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_STW1 ON R5STANDWORKS (STW_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_UOG1 ON R5USERORGANIZATION (UOG_USER)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_WCV1 ON R5WARCOVERAGES (WCV_OBJECT,WCV_OBJECT_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_STO1 ON R5STOCK (STO_PART,STO_PART_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_MFP1 ON R5PARTMFGS (MFP_PART,MFP_PART_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_MFP2 ON R5PARTMFGS (MFP_MANUFACTPART)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_CAT1 ON R5CATALOGUE (CAT_PART,CAT_PART_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_CAT2 ON R5CATALOGUE (CAT_REF)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_CRF1 ON R5CATALOGREFERENCES (CRF_PART,CRF_PART_ORG)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_CAT2 ON R5CATALOGUE (CAT_REF)");
		query.executeNonQuery("CREATE INDEX IF NOT EXISTS R5IDX_CRF2 ON R5CATALOGREFERENCES (CRF_REFERENCE)");

	}
	
	public static void cleanUpTables()
	{
		log("Clean up delete tables");
		DBManager query = new DBManager();
		// Only the contents of the three tables are removed; their structure stays.
		query.executeNonQuery("DELETE FROM R5EVENTSDEL");
		query.executeNonQuery("DELETE FROM R5ASSETINVENTORYDEL");
		query.executeNonQuery("DELETE FROM R5STOCKTAKESDEL");
		
	}
	
	public static void parseSynConfigFilters(JSONArray filters, HashMap<String,Object> gridFilters)
	{
		
		// Entries missing DOWN or FUNC throw inside the try, are logged and skipped. A later entry
		// with the same FUNC replaces an earlier one, so when parseSynConfig passes user filters
		// after system filters, the user entry wins.
		for (int i=0;i<filters.length();i++)
		{
			try {
				String downloadFlag = filters.getJSONObject(i).getString("DOWN");
				String gridName = filters.getJSONObject(i).getString("FUNC");
				JSONObject lov = null;
				try
				{
					// getJSONObject throws when LOV is absent or is not an object; either way the
					// entry is kept with DOWN only.
					lov = filters.getJSONObject(i).getJSONObject("LOV");
				}
				catch (JSONException ex)
				{
					// LOV is optional
				}
				HashMap<String,Object> data = new HashMap<String,Object>();
				data.put("DOWN", downloadFlag);
				if (lov!=null)
				{
					data.put("LOV", lov);
				}
				gridFilters.put(gridName, data);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static QueryParameters getSyncConfigParametersforGrid(String gridName)
	{
		// The configuration is read from the database and parsed again on every call; nothing is
		// cached.
		HashMap<String,Object> syncConfigGridFilters = parseSynConfig(getSyncConfig());
		return getParametersFromSyncConfigFilters(gridName,syncConfigGridFilters);
	}
	
	public static QueryParameters getParametersFromSyncConfigFilters(String grid, HashMap<String,Object> syncConfigFilters)
	{
		// Three outcomes: null when the grid's DOWN is not "Y", an empty QueryParameters when the
		// map is null or has no entry for the grid, otherwise one optional parameter per LOV
		// value.
		HashMap<String,Object> gridParameters = null;
		QueryParameters parameters = new QueryParameters();
		if (syncConfigFilters!=null)
		{
			gridParameters = (HashMap<String,Object>)syncConfigFilters.get(grid);
		}
		if (gridParameters!=null)
		{
			// parseSynConfigFilters stores DOWN on every entry it adds, so the cast and equals do
			// not meet a missing value.
			if (((String)gridParameters.get("DOWN")).equals("Y"))
			{
				JSONObject LOV = (JSONObject)gridParameters.get("LOV");
				if (LOV!=null)
				{
					
					Iterator<?> keys = LOV.keys();
					while (keys.hasNext())
					{
						String lovKey = (String)keys.next();
						try {
							String values = LOV.getString(lovKey);
							// An empty value string adds no parameter for that key.
							if(!values.equals("")){
								String [] valuesArray = values.split(",");
								for (int i = 0; i<valuesArray.length;i++)
								{
									//If expecting multiple values (based on the values passed in from the server) set the index to i+1
									String index = "";
									// Example: LOV key parameter.org with value "A, B" yields
									// parameter.org1 = "A" and parameter.org2 = "B". A key
									// excluded by isMultipleParameter keeps its bare name, so
									// parameter.woequip "X" stays parameter.woequip.
									if(isMultipleParameter(lovKey))
									{
										index = String.format("%d",i+1);
									}
									String value = valuesArray[i].trim();	//leave out any surrounding spaces
									// For these two keys the value "N" adds no parameter; "30" for
									// parameter.lastdays adds parameter.lastdays = "30".
									if(lovKey.equals("parameter.lastdays") || lovKey.equals("parameter.qty")) {
										value = valuesArray[i].trim();
										if(value.equals("N") == false) {
											parameters.addOptionalParameter(String.format("%s%s",lovKey,index), value,  "text");
										}
									} else {
										parameters.addOptionalParameter(String.format("%s%s",lovKey,index), value,  "text");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else
			{
				log(String.format("%s - Download disabled for grid in sync config", grid));
				parameters = null;
			}
		}
		else
		{
			log(String.format("%s - No sync config filters found for grid in sync config", grid));
		}
		return parameters;
	}
	
	//True for parameters that may carry multiple values
	public static boolean isMultipleParameter(String parameter)
	{
		// Returns false only for the five listed names, which getParametersFromSyncConfigFilters
		// then adds without an index suffix; every other name gets a 1-based suffix.
		return !(parameter.equals("parameter.lastdays") ||
				 parameter.equals("parameter.qty") ||
				 parameter.equals("parameter.woequip") ||
				 parameter.equals("parameter.womrc") ||
				 parameter.equals("parameter.dataspy"));
	}
	
	public static HashMap<String,Object> parseSynConfig(String syncConfig)
	{
		try
		{
			//Wrap the config in an object
			String s  ="{ \"SYNCCONFIG\" : " + syncConfig + "}";
			JSONObject dictSyncConfig = new JSONObject(s);
			HashMap<String,Object> map = new HashMap<String,Object>();
			
			JSONObject syncConfigObject = (JSONObject)((JSONArray)dictSyncConfig.get("SYNCCONFIG")).get(0);
			JSONArray systemTableFilters = syncConfigObject.getJSONObject("FILTERS").getJSONObject("SYSTABLEFILTERS").getJSONArray("FILTER");
			JSONArray userTableFilters = syncConfigObject.getJSONObject("FILTERS").getJSONObject("USERTABLEFILTERS").getJSONArray("FILTER");
			
			parseSynConfigFilters(systemTableFilters,map);
			parseSynConfigFilters(userTableFilters,map);

			return map;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public static String newUpdatedDate()
	{
		long timeDiff = 0;
		User loginUser = GenericUtility.getSessionData().getLogInUser();
		// TimeDiff is read as a count of seconds and applied with its sign reversed: a TimeDiff of
		// "3600" moves the returned time one hour earlier than now, and a blank TimeDiff leaves
		// the current time.
		if (GenericUtility.isStringBlank(loginUser.getTimeDiff())==false)
		{
			timeDiff = Long.valueOf(loginUser.getTimeDiff())* -1;
			
		}
		Date newDate = new Date();
		// parseInt throws NumberFormatException when the negated offset does not fit in an int.
		int interval = Integer.parseInt(Long.toString(timeDiff));
		Calendar cal = Calendar.getInstance();
		cal.setTime(newDate);
		cal.add(Calendar.SECOND, interval);
	    Date toDate = cal.getTime();
		return GenericUtility.date_SimpleFormat(toDate);
		
	}
	public static void clearData()
	{
		log("Clearing all data");
		DBManager query = new DBManager();
		// The list is read before anything is deleted; the three excluded grids keep their table
		// data.
		GridData tmpList = query.getData("select * from r5listentity where let_datagrid not in ('BCTERM','BCCNFG_IPAD','BCDSPY_IPAD')");
		query.executeNonQuery("delete from R5ACTIVITYSTARTTIME");
		query.executeNonQuery("delete from R5QUEUE");
		query.executeNonQuery("delete from R5ERRORLOG");			// clear error table
		for (int i=0;i<tmpList.fieldValues.size();i++)
		{
			String tableName = tmpList.getFieldAsString("LET_TABLENAME", i);
			
			// condition is true only for a null or empty table name, and such rows are skipped.
			boolean condition = false;
			if(tableName!= null && !tableName.equals("")){
				condition = false;
			}
			else{
				condition =true;
			}
			if(condition == false)
			{
				query.executeNonQuery(String.format("delete from %s",quoteIdentifier(tableName)));
			}
		}
		
		// This reset also covers the rows that were excluded from the table deletes above.
		query.executeNonQuery("update r5listentity set let_updated = null");

	}
	
	public static String getSyncConfig()
	{
		String syncConfig = null;
		DBManager query = new DBManager();

		// Check to see if a user level profile exists.
		String getUserProfilesql = String.format("select * from r5configsettings where cfs_code = 'SYNCON_IPAD' and cfs_group = '%s' and cfs_user='%s'",
				escapeSqlValue(GenericUtility.getSessionData().getLogInUser().getGrp()),
				escapeSqlValue(GenericUtility.getSessionData().getLogInUser().getId()));

		GridData gridData = query.getData(getUserProfilesql);
		
		if (gridData.fieldValues.size() > 0)
		{
			syncConfig = gridData.getFieldAsString("CFS_XMLCONFIG", 0);
		}
		else
		{
			// At this point, no user level profile exists,
			// so check for a group profile.
			String sql = String.format("select * from r5configsettings where cfs_code = 'SYNCON_IPAD' and cfs_group = '%s'",
					escapeSqlValue(GenericUtility.getSessionData().getLogInUser().getGrp()));
			gridData = query.getData(sql);
			
			if (gridData.fieldValues.size() > 0) {
				syncConfig = gridData.getFieldAsString("CFS_XMLCONFIG", 0);
			} else {
				// At this point, no user level or group level profile exists,
				// so check for a default profile.
				sql = "select * from r5configsettings where cfs_code = 'SYNCON_IPAD' and cfs_group = '*'";
				gridData = query.getData(sql);
				
				if (gridData.fieldValues.size() > 0){
					syncConfig = gridData.getFieldAsString("CFS_XMLCONFIG", 0);
				}
			}
		}
		return syncConfig;
	}
	
	public static boolean checkIfSyncConfigChangedForGridFilter(String gridFilter,HashMap<String,Object> currentFilters,HashMap<String,Object> oldFilters)
	{
		// Compares the entries that parseSynConfig built for one grid. An empty grid name reports
		// no change; a grid present in only one map reports a change; a grid absent from both does
		// not.
		if (GenericUtility.isEmptyString(gridFilter))
		{
			return false;
		}
		else
		{
			HashMap<String,Object> currentParameters = null;
			HashMap<String,Object> oldParameters = null;
			if (currentFilters.get(gridFilter)!=null)
			{
				currentParameters = (HashMap<String,Object>)currentFilters.get(gridFilter);
			}
			if (oldFilters.get(gridFilter)!=null)
			{
				oldParameters = (HashMap<String,Object>)oldFilters.get(gridFilter);
			}
			if (currentParameters==null&&oldParameters!=null)
			{
				return true;
			}
			else if (currentParameters!=null&&oldParameters==null)
			{
				return true;
			}
			else if (currentParameters!=null&&oldParameters!=null&&currentParameters.size()!=oldParameters.size())
			{
				return true;
			}
			else
			{
				if (currentParameters!=null&&oldParameters!=null)
				{
					for (String key: currentParameters.keySet())
					{
						Object value = currentParameters.get(key);
						if (value instanceof JSONObject) 
						{
							JSONObject currentLOV = (JSONObject)currentParameters.get(key);
							JSONObject oldLOV = (JSONObject)oldParameters.get(key);
							// LOV values are compared as strings, key by key. Example: old
							// parameter.org "A,B" and new "A, B" count as changed, because the
							// text differs.
							if (currentLOV.length()!=oldLOV.length())
							{
								return true;
							}
							else
							{
								Iterator<?> keys = currentLOV.keys();
								while (keys.hasNext())
								{
									String keyLOV = (String)keys.next();
									try
									{
										String valueLOV = currentLOV.getString(keyLOV);
										if (oldLOV.opt(keyLOV)==null)
										{
											return true;
										}
										else if (oldLOV.getString(keyLOV).equals(valueLOV)==false)
										{
											return true;
										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							}
						}
						else 
						{
							if (oldParameters.get(key)==null)
							{
								return true;
							}
							else if (oldParameters.get(key).equals(value)==false)
							{
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	public static void clearDataForGrid(String grid, String table)
	{
		log(String.format("%s - Clear data for grid in table %s", grid, table));
		DBManager query = new DBManager();
		// Only rows whose DMLTYPE is 'N' or null are removed; rows with any other DMLTYPE stay.
		// Grids listed below narrow the delete further, and an unlisted grid clears all such rows
		// in the table.
		String sql = String.format("DELETE FROM %s  WHERE (DMLTYPE='N' OR DMLTYPE IS NULL) ",quoteIdentifier(table));
		if (grid.equals("BCCOMST"))
		{
			sql= sql + "AND ADD_RENTITY='STWO'";
		}
		else if (grid.equals("BCCOMTSK"))
		{
			sql = sql+ "AND ADD_RENTITY='TASK'";
		}
		else if (grid.equals("BCCOMWO"))
		{
			sql = sql + "AND ADD_RENTITY='EVNT' AND SUBSTR(ADD_CODE,0,6) IN (SELECT EVT_CODE FROM R5EVENTS)";
		}
		else if (grid.equals("BCCOMOBJ"))
		{
			sql = sql+ "AND ADD_RENTITY='OBJ' AND ADD_FLAG='+'";
		}		
		else if (grid.equals("BCCOMOBJWO"))
		{
			sql = sql+ "AND ADD_RENTITY='OBJ' AND ADD_FLAG='-'";
		}				
		else if (grid.equals("BCDOCWO_IPAD"))
		{
			sql = sql+ "AND DOC_RENTITY='EVNT'";
		}
		else if (grid.equals("BCDOCOBJ_IPAD"))
		{
			sql = sql+ "AND DOC_RENTITY='OBJ'";
		}
		else if (grid.equals("OCJOBH_IPAD"))
		{
			sql = sql+ "AND EVT_FLAG='+' ";
		}
		else if (grid.equals("OCJOBHWO_IPAD"))
		{
			sql = sql+ "AND EVT_FLAG='-' ";
		}
		else if (grid.equals("OCOBJC_IPAD"))
		{
			sql = sql+ "AND OBJ_OBRTYPE IN('A','S','P')";
		}
		else if (grid.equals("OCCATLOC_IPAD"))
		{
			sql = sql+ "AND OBJ_OBRTYPE IN('C','L')";
		}
		else if (grid.equals("BCPROMWO"))
		{
			sql = sql+ "AND PRV_RENTITY='EVNT' AND PRV_CODE <> '*' ";
		}
		else if (grid.equals("BCPROMV"))
		{
			sql = sql+ "AND PRV_CODE = '*' ";
		}	
		else if (grid.equals("BCPROMOBJ"))
		{
			sql = sql+ "AND PRV_RENTITY='OBJ' AND PRV_FLAG='+'";
		}		
		else if (grid.equals("BCPROMOBJWO"))
		{
			sql = sql+ "AND PRV_RENTITY='OBJ' AND PRV_FLAG='-'";
		}							
		else if (grid.equals("BCPROMST"))
		{
			sql = sql+ "AND PRV_RENTITY='SWCF'";
		}
		else if (grid.equals("BCPROMTSK"))
		{
			sql = sql+ "AND PRV_RENTITY='TASK'";
		}		
		else if (grid.equals("BCCOMOBJHIST_IPAD"))
		{
			sql = sql+ "AND ADD_RENTITY='EVNT' AND NOT(LIKE('%#%',ADD_CODE)) AND ADD_CODE NOT IN (SELECT EVT_CODE FROM R5EVENTS)";
		}
		else if (grid.equals("BCCOMOBJHISTWO_IPAD"))
		{
			// 1=2 matches no row, so for this grid the statement deletes nothing.
			sql = sql+ "AND 1=2";
		}
		else if (grid.contains("_MEC"))
		{
			sql = sql+ "AND 1=2";
		}
		query.executeNonQuery(sql);
	}
	
	public static boolean isSyncRequired()
	{
		Boolean vReturnValue = true;
		if (Flags.CONNECTIONMODE==ConnectionMode.ConnectedMode)
		{
			String syncStatus = GenericUtility.getAppSetting("SYNSTCONN");
			// A stored value of "1" means no sync is needed in the current connection mode; a
			// missing setting or any other value leaves a sync required.
			if (syncStatus!=null&&syncStatus.equals("1"))
				vReturnValue = false;
		}
		else
		{
			String syncStatus = GenericUtility.getAppSetting("SYNSTDISC");
			if (syncStatus!=null&&syncStatus.equals("1"))
				vReturnValue = false;
		}	
		// Check for global variable telling us to run full sync
		if (Variables.IS_INITIATE_FULL_SYNC)
		{
			// The flag is cleared as it is read, so only the first call after it is set is forced
			// to return true.
			Variables.IS_INITIATE_FULL_SYNC = false;
			vReturnValue = true;
		}
		return vReturnValue;
	}
	
	public static void runSyncDeleteGridData(){
		log("Run sync delete to clean up data deleted on the server.");
		String sqlGet = "Select * FROM R5MOBILESYNCDELETE ORDER BY MSD_TABLENAME";
		String newline = "\n";
		String vCR = "\r";
		DBManager dbQuery = new DBManager();
		// Rows come back ordered by table name; each one names a table, its key columns in
		// MSD_KEYS and the matching values in MSD_VALUES.
		GridData gridData = dbQuery.getData(sqlGet, false);
		String sqlDelete ="";
		String[] fields;
		String[] values;
		String sql2 = "";
		int numberOfRecords = gridData.fieldValues.size();
		dbQuery.beginTransaction();
		try {
		for(int i=0; i<numberOfRecords;i++){
			String vKeys = gridData.getFieldAsString("MSD_KEYS", i);
			String currentTable = gridData.getFieldAsString("MSD_TABLENAME", i);
			
			// Keys and values are split on "\n" when the keys contain one, otherwise on "\r"; with
			// "\r\n" pairs the leftover "\r" is removed by trim.
			Boolean vIsNewLine = vKeys.contains(newline);
			String vSeperator = null;
			
			if (vIsNewLine)
				vSeperator = newline;
			else
				vSeperator = vCR;
			
			fields = vKeys.split(vSeperator);
			values = gridData.getFieldAsString("MSD_VALUES", i).split(vSeperator);	
			String s = "";
			sqlDelete = "DELETE FROM ";
			sqlDelete+= String.format(" %s WHERE ",quoteIdentifier(currentTable));
			// MSD_VALUES must have at least as many parts as MSD_KEYS, or values[j] throws.
			// Example: keys "A\nB", values "1\n2", table T builds DELETE FROM `T` WHERE `A` = '1'
			// AND `B` = '2'.
			for(int j=0; j<fields.length; j++){	
				
				String field = fields[j].trim();
				String value = values[j].trim();
				
				if(j==0){			
					s = "";
				}
				else {
					s= "AND";
				}
				sqlDelete+= String.format("%s %s = '%s' ",s,quoteIdentifier(field),escapeSqlValue(value));
			}		
			dbQuery.executeNonQuery(sqlDelete);
			
			// The processed row is removed by its MSD_PK so the same deletion is not applied again
			// on the next run.
			sql2 = String.format("DELETE FROM R5MOBILESYNCDELETE WHERE MSD_PK = '%s'",escapeSqlValue(gridData.getFieldAsString("MSD_PK", i)));
			dbQuery.executeNonQuery(sql2);
		}	
		} finally {
			dbQuery.commitTransaction();
		}
	}
	public static void getLoginOrgTimeZone()
	{
		int timeZone = 0;
		String sqlget = String.format("SELECT ORG_TIMEZONE FROM r5organization WHERE org_code = '%s' ",
				escapeSqlValue(GenericUtility.getSessionData().getLogInUser().getLoginOrg()) );
		DBManager dbQuery = new DBManager();
		GridData  gridDatanew = dbQuery.getData(sqlget);
		// Without an organization row, or with an empty ORG_TIMEZONE, the offset stays 0.
		if (gridDatanew.fieldValues.size()>0)
		{
			// Get string value then change to int so that not issue converting null to int directly
			String value = gridDatanew.getFieldAsString("ORG_TIMEZONE",0);
			if (GenericUtility.isEmptyString(value)==false)
			{
				timeZone = Integer.parseInt(value);
			}
		}
		// The session user and the current R5LASTLOGIN row receive the same value, so both stay in
		// step.
		GenericUtility.getSessionData().getLogInUser().setServerOffset(timeZone);
		
		String sqlupdate = String.format("update R5LASTLOGIN set LST_SERVEROFFSET = %s WHERE LST_CURRENT = '1'",Integer.toString(timeZone));
		dbQuery.setIsLogin(true);
		dbQuery.executeNonQuery(sqlupdate);
		
	}	
	public static void updateGlobalVariables()
	{
		// Only the login organization's time zone is refreshed here.
		getLoginOrgTimeZone();
	}
	
	public static String getWorkOrderDatspyId()
	{
		String vWODatspyId = null;
		
		QueryParameters vQueryParameters = getSyncConfigParametersforGrid("WCJOBS");
		if(vQueryParameters!= null)
		{	
			HashMap<String, Object> vOptionalParametersHashMap  = vQueryParameters.getOptionalParameters();
			
			// The dataspy value is expected to be a list, and only its first entry is used.
			// Because isMultipleParameter excludes parameter.dataspy, it is stored under that
			// exact key.
			if((vOptionalParametersHashMap != null)&&(vOptionalParametersHashMap.size() > 0))
			{
				@SuppressWarnings("unchecked")
				ArrayList<String> vWODataspyParameter = (ArrayList<String>)vOptionalParametersHashMap.get(WORKORDER_DATASPY_PARAMETER_NAME);
				
				if(vWODataspyParameter != null)
				{
					//Get the first parameter for the Dataspy
					vWODatspyId = vWODataspyParameter.get(0);
				}
			}
		}
		
		// Used when WCJOBS has download disabled, has no dataspy parameter, or has a blank one.
		if(GenericUtility.isStringBlank(vWODatspyId))
		{
			//Use default
			vWODatspyId = getDefaultWODataspyId();
		}
		
		return vWODatspyId;
	}
	
	public static String getDefaultWODataspyId()
	{
	    // Fixed fallback id returned by getWorkOrderDatspyId when the sync configuration gives no
	    // usable dataspy.
	    return "3563";
	}	
}
