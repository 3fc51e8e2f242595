/*
 * Lets an administrator load, edit, check and save the sync download settings of a group or a
 * user, kept as one SyncConfigData per grid. The constructor builds fixed tables of grids, their
 * filter parameters, descriptions and parent grids, and later steps check every edit against them.
 * Query results come back through QueryOnComplete, which fills the shared lists values (the
 * settings being edited) and parentValues (the group limits) and then posts a NotificationType. A
 * save runs in this order: clean up, check formats, merge child grids, check group limits (user
 * saves only), then build JSON. It then writes the R5CONFIGSETTINGS row through a Query and also
 * by direct SQL. A separate upgrade path appends filters from bundled JSON files to existing group
 * and user rows.
 */
package com.branerix.android.eam.transit.controller;

import android.util.Log;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5CONFIGSETTINGS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SyncConfigData;
import com.branerix.android.eam.common.queries.services.ScreenDesignerService;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.service.UpgradeMobile;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.custom.SyncConfigParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as the delegate of every Query it builds, so the responses handled in
 * QueryOnComplete are the ones these request methods start.
 */
public class SyncConfigDataController extends EAMBaseController implements
		QueryEventHandler {
	/**
	 * Holds the same key that isWODataspyParameter tests and that WCJOBS lists among its
	 * parameters in gridParametersMapping.
	 */
	public static final String WORKORDER_DATASPY_PARAMETER_NAME = "parameter.dataspy";
	// Visible grid list
	public List<String> visibleGrids = new ArrayList<String>(Arrays.asList(
			"WCJOBS", "OCOBJC", "BCCOMOBJ", "OCJOBH", "BCCOMOBJHIST",
			"BCPROMOBJ", "BCCSTC", "WCPERS", "SCSTOR", "SCPART", "SCSTOC",
			"WCSTWO", "WCTASK", "BCELER", "BCBINS", "BCCOMP"));
	/**
	 * Prefix for upgradeconfig.json and for each per-screen file it names, which SyncUpgrade reads
	 * as "/Upgrade/<filename>.json".
	 */
	private static final String upgradeFilesPath = "/Upgrade/";
	private static final String upgradeconfig = upgradeFilesPath
			+ "upgradeconfig.json";
	/**
	 * Static, so all instances share it; each runSyncConfigUpgrade call replaces it with a new
	 * DBManager before querying.
	 */
	private static DBManager dbQueryHandler = null;

	/**
	 * Events passed to notify: the get and save calls end in a success, ShowMsg carrying the fault
	 * under key "MSG", or SaveFailure with no payload.
	 */
	public static enum NotificationType {
		openMainActivity, openSetupActivity, ShowMsg, SaveSyncConfigSuccessful, GetConfigSuccessful, GetGroupsSuccessful, SaveFailure

	}

	/**
	 * Chooses which GetScreenDesign branch runs in QueryOnComplete; getSyncConfigForUser sets it
	 * to true and no method in this class sets it back to false.
	 */
	public Boolean isUserSelected;
	// Field used to keep track of the last parameter that was clicked
	public String parameterName;
	/**
	 * Filled from the GetGroupsList response as a String array; it stays null until that response
	 * succeeds.
	 */
	public String[] groups = null;
	/**
	 * Holds one SyncConfigData per grid for the group or user being edited; the lookups return the
	 * first entry whose gridName matches.
	 */
	public ArrayList<Object> values = null;
	/**
	 * Holds the group's settings, which act as upper limits when a user's settings are checked or
	 * enforced.
	 */
	public ArrayList<Object> parentValues = null;
	public SyncConfigParser syncParser = new SyncConfigParser();
	public ArrayList upgradeInput = new ArrayList();
	public String configData = "";
	public String valuesNotInChildForDisplay = "";
	// used to keep all Parameters for a grid
	public HashMap<String, Object> gridParametersMapping;
	// used to keep track of all Grid English Description
	public HashMap<String, String> gridNameDescriptionMapping;
	// used to keep track of all Parameter English Description
	public HashMap<String, String> gridParameterDescriptionMapping;
	// A list of parameters with multiple input values
	public ArrayList<String> gridMultipleItemParameterList;
	// A list of grid that requires Parent grid before it can downloaded
	public ArrayList<String> gridChildList;
	// Maps each child grid to its comma separated parent grids
	public HashMap<String, String> gridChildParentMapping;
	R5CONFIGSETTINGS _currentRecord;

	// Field used to keep track of Upgrade Request for Static Sync Data
	public Boolean upgradeProcess;
	/**
	 * When true, a user-mode GetScreenDesign result is stored in parentValues and enforced on
	 * values, not loaded into values.
	 */
	public Boolean isParentSyncConfigCalled;

	/**
	 * loadMappingData must run first, since organizeSyncConfig and the save checks iterate the
	 * maps it builds.
	 */
	public SyncConfigDataController() {
		// Hard Code Synchronization Config data
		this.loadMappingData();
		// loadMappingData does not touch these two lists, so they are created here and can be
		// cleared and refilled by later responses.
		if (this.parentValues == null) {
			this.parentValues = new ArrayList<Object>();
		}
		if (this.values == null) {
			this.values = new ArrayList<Object>();
		}
		this.isUserSelected = false;
		this.isParentSyncConfigCalled = false;
	}

	/**
	 * 
	 * Handle the query response callback and returning results
	 * 
	 */
	@Override
	public void QueryOnComplete(QueryResponse response) {
		// Any response that is not QueryResponseTypeSuccess goes to the fault branch at the end,
		// whatever its entity name.
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
			// The GetGroupsList entity name is tested before the request type, so a group list
			// response never reaches the save branch.
			if (response.entityName.compareTo("GetGroupsList") == 0) {
				Object[] groupObjects = response.data.toArray();
				// Every element of response.data must be a String, since Arrays.copyOf stores each
				// one into a String[].
				this.groups = Arrays.copyOf(groupObjects, groupObjects.length,
						String[].class);
				this.notify(null, NotificationType.GetGroupsSuccessful);
			} else if (response.requestType == QueryRequestType.QueryRequestTypeSync
					|| response.requestType == QueryRequestType.QueryRequestTypeAdd) {
				// Sync or Add responses for other entities fall through and produce no
				// notification.
				if (response.entityName.equals("R5CONFIGSETTINGS")) {
					this.notify(null, NotificationType.SaveSyncConfigSuccessful);
				}
			} else if (response.entityName.equals("GetScreenDesign")) {
				// Group mode, reached through getSyncConfig while no user has been selected yet.
				if (!this.isUserSelected) {
					// Cleared first so entries from an earlier load never mix with the new group's
					// grids.
					this.values.clear();
					if (response.data.size() > 0) {
						R5CONFIGSETTINGS configXML = (R5CONFIGSETTINGS) response.data
								.get(0);
						try {
							ArrayList parsedResult = this.syncParser
									.parseSyncConfig(configXML.CFS_XMLCONFIG);
							if (!parsedResult.isEmpty()) {
								this.values.addAll(parsedResult);
							}
							// Runs even when parsing returns nothing, so every grid key from
							// gridParametersMapping still gets a default entry.
							this.organizeSyncConfig(this.values);
						} catch (JSONException ex) {
							Logger.printStackTrace(ex);
						}
					}
					// Sent even when no row came back or the JSON failed to parse, so the screen
					// always refreshes in group mode.
					this.notify(null, NotificationType.GetConfigSuccessful);
				} else {
					// User mode acts only when a row came back; an empty result sends no
					// GetConfigSuccessful.
					if (response.data.size() > 0) {
						R5CONFIGSETTINGS configXML = (R5CONFIGSETTINGS) response.data
								.get(0);
						try {
							ArrayList parsedResult = this.syncParser
									.parseSyncConfig(configXML.CFS_XMLCONFIG);
							if (!parsedResult.isEmpty()) {
								// values must already hold the user's settings before the group's
								// result arrives, because enforceGroupRestrictionsOnUser changes
								// values in place by comparing it with the parentValues loaded
								// here.
								if (this.isParentSyncConfigCalled) {
									this.parentValues.clear();
									this.parentValues.addAll(parsedResult);
									this.organizeSyncConfig(this.parentValues);
									this.enforceGroupRestrictionsOnUser();
									Logger.log("Group Sync Config",
											configXML.CFS_XMLCONFIG);
								} else {
									// User path: this replaces the edited list with the stored
									// user settings and pads the grids that are missing.
									this.values.clear();
									this.values.addAll(parsedResult);
									this.organizeSyncConfig(this.values);
									Logger.log("User Sync Config",
											configXML.CFS_XMLCONFIG);
								}

							}

						} catch (JSONException ex) {
							Logger.printStackTrace(ex);
						}

						// Sent once per non-empty response, after either the parent list or the
						// user list has been rebuilt.
						this.notify(null, NotificationType.GetConfigSuccessful);
					}
				}
			}

		} else {
			// The fault text is wrapped in a map under "MSG" so the ShowMsg listener can show it.
			HashMap<String, Object> fault = new HashMap<String, Object>();
			fault.put("MSG", response.fault);
			this.notify(fault, NotificationType.ShowMsg);
		}
	}

	/**
	 * No single record backs this screen, so callers get null.
	 */
	@Override
	public RecordData getRecordData() {
		return null;
	}

	/**
	 * 
	 * Load the hard coded data for validation User Inputs
	 * 
	 */
	private void loadMappingData() {
		// 1. Grid Hard Coded Description
		HashMap<String, String> gridMap = new HashMap<String, String>();
		// Each label passes through GenericUtility.getString before it is stored;
		// descriptionForGrid returns these values.
		gridMap.put("WCJOBS", GenericUtility.getString("Download Work Orders"));
		gridMap.put("OCOBJC", GenericUtility.getString("Download Equipment"));
		gridMap.put("BCCOMOBJ",
				GenericUtility.getString("Download Equipment Comments"));
		gridMap.put("OCJOBH",
				GenericUtility.getString("Download Equipment History"));
		gridMap.put("BCCOMOBJHIST",
				GenericUtility.getString("Download Equipment History Comments"));
		gridMap.put("BCPROMOBJ",
				GenericUtility.getString("Download Equipment Custom Fields"));
		gridMap.put("BCCSTC", GenericUtility.getString("Download Cost Codes"));
		gridMap.put("WCPERS", GenericUtility.getString("Download Employees"));
		gridMap.put("SCSTOR", GenericUtility.getString("Download Stores"));
		gridMap.put("SCPART", GenericUtility.getString("Download Parts"));
		gridMap.put("SCSTOC", GenericUtility.getString("Download Stock"));
		gridMap.put("WCSTWO",
				GenericUtility.getString("Download Standard WOs"));
		gridMap.put("WCTASK", GenericUtility.getString("Download Task"));
		gridMap.put("BCELER",
				GenericUtility.getString("Download eSignature Settings"));
		gridMap.put("BCBINS", GenericUtility.getString("Download Bins"));
		gridMap.put("BCCOMP", GenericUtility.getString("Download Supplier"));
		this.gridNameDescriptionMapping = gridMap;

		// 2. Grid Hard Coded Parameters
		HashMap<String, Object> gridParamMap = new HashMap<String, Object>();
		// Each value is a comma-separated list of parameter keys; an empty string means the grid
		// takes no filters. The key set drives organizeSyncConfig, enforceGroupRestrictionsOnUser
		// and the format loops in both save methods. It also covers grids missing from
		// visibleGrids, such as the WO variants and ICMONT.
		gridParamMap.put("WCJOBS", "parameter.wmrc,parameter.dataspy");
		gridParamMap
				.put("OCOBJC",
						"parameter.mrc,parameter.location,parameter.class,parameter.category,parameter.code,parameter.obtype");
		gridParamMap.put("BCCOMOBJ", "parameter.woequip");
		gridParamMap.put("BCCOMOBJWO", "");
		gridParamMap.put("OCJOBH", "parameter.woequip,parameter.lastdays");
		gridParamMap.put("OCJOBHWO", "");
		gridParamMap.put("BCPROMOBJ", "parameter.woequip");
		gridParamMap.put("BCPROMOBJWO", "");
		gridParamMap.put("ICMONT", "");
		gridParamMap.put("BCCSTC", "parameter.class,parameter.code");
		gridParamMap.put("WCPERS", "parameter.trade,parameter.mrc,parameter.code");
		gridParamMap.put("BCELEC", "");
		gridParamMap.put("WCTASK", "");
		gridParamMap.put("SCSTOR", "");
		gridParamMap.put("SCPART", "parameter.store,parameter.code,parameter.qty");
		gridParamMap.put("SCSTOC", "");
		gridParamMap.put("BCCOMP", "");
		gridParamMap.put("BCBINS", "parameter.store,parameter.code");
		gridParamMap.put("BCCOMOBJHIST", "");
		gridParamMap.put("BCCOMOBJHISTWO", "");
		this.gridParametersMapping = gridParamMap;

		// 3. Parameter List

		String[] parametersList = { "parameter.class", "parameter.code",
				"parameter.category", "parameter.mrc", "parameter.trade",
				"parameter.employee", "parameter.wmrc", "parameter.dataspy",
				"parameter.obtype", "parameter.store", "parameter.location",
				"parameter.line" };
		this.gridMultipleItemParameterList = new ArrayList<String>(
				Arrays.asList(parametersList));

		// 4. Child Grid List
		this.gridChildList = new ArrayList<String>(Arrays.asList("OCJOBH",
				"BCCOMOBJ", "BCPROMOBJ", "ICMONT", "OCJOBHWO", "BCCOMOBJWO",
				"BCPROMOBJWO", "SCSTOC", "BCCOMOBJHIST", "BCCOMOBJHISTWO"));
		// 5. Parent Grid List
		HashMap<String, String> gridChildMap = new HashMap<String, String>();
		// Values are parent grids in the order mergeSyncConfigForSaving checks them; for OCJOBHWO
		// it checks OCJOBH first, then WCJOBS.
		gridChildMap.put("OCJOBH", "OCOBJC");
		gridChildMap.put("BCCOMOBJ", "OCOBJC");
		gridChildMap.put("BCPROMOBJ", "OCOBJC");
		gridChildMap.put("ICMONT", "ICRSLT");
		gridChildMap.put("OCJOBHWO", "OCJOBH,WCJOBS");
		gridChildMap.put("BCCOMOBJWO", "BCCOMOBJ,WCJOBS");
		gridChildMap.put("BCPROMOBJWO", "BCPROMOBJ,WCJOBS");
		gridChildMap.put("SCSTOC", "SCPART");
		gridChildMap.put("BCCOMOBJHIST", "OCJOBH");
		gridChildMap.put("BCCOMOBJHISTWO", "OCJOBHWO,BCCOMOBJHIST");
		this.gridChildParentMapping = gridChildMap;

		// 6. Parameter descriptions
		HashMap<String, String> gridParamDescMap = new HashMap<String, String>();
		// Keys are either a bare parameter or "GRID/parameter"; the second form is used for
		// parameter.code because its label differs by grid (Equipment, Cost Code, Employee, Part,
		// Bin).
		gridParamDescMap.put("parameter.wmrc",
				GenericUtility.getString("Department"));
		gridParamDescMap.put("parameter.dataspy",
				GenericUtility.getString("For Dataspy"));
		gridParamDescMap.put("parameter.mrc",
				GenericUtility.getString("For Department"));
		gridParamDescMap.put("parameter.location",
				GenericUtility.getString("For Location"));
		gridParamDescMap.put("parameter.class",
				GenericUtility.getString("For Class"));
		gridParamDescMap.put("parameter.category",
				GenericUtility.getString("For Catagory"));
		gridParamDescMap.put("OCOBJC/parameter.code",
				GenericUtility.getString("For Equipment"));
		gridParamDescMap.put("parameter.obtype",
				GenericUtility.getString("For Type"));
		gridParamDescMap.put("parameter.woequip",
				GenericUtility.getString("For Downloaded WO only"));
		gridParamDescMap.put("parameter.lastdays",
				GenericUtility.getString("For Latest (Days)"));
		gridParamDescMap.put("BCCSTC/parameter.code",
				GenericUtility.getString("For Cost Code"));
		gridParamDescMap.put("parameter.trade",
				GenericUtility.getString("For Trade"));
		gridParamDescMap.put("WCPERS/parameter.code",
				GenericUtility.getString("For Employee"));
		gridParamDescMap.put("parameter.store",
				GenericUtility.getString("For Store"));
		gridParamDescMap.put("SCPART/parameter.code",
				GenericUtility.getString("For Part"));
		gridParamDescMap.put("parameter.qty",
				GenericUtility.getString("In stock and Quantity >="));
		gridParamDescMap.put("BCBINS/parameter.code",
				GenericUtility.getString("For Bin"));
		gridParamDescMap.put("parameter.line",
				GenericUtility.getString("For Line"));
		this.gridParameterDescriptionMapping = gridParamDescMap;
	}

	/**
	 * 
	 * Merge the returned server Sync Config data with the client hard coded
	 * grid data
	 * 
	 */
	private void organizeSyncConfig(ArrayList<Object> gridValues) {
		// A null argument is replaced by a local list, so defaults added then are never seen by
		// the caller.
		if (gridValues == null) {
			gridValues = new ArrayList<Object>();
		}
		// Walks every grid key in gridParametersMapping, so the list gains one default for each
		// grid that getConfigForGrid cannot find.
		for (Map.Entry<String, Object> entry : this.gridParametersMapping
				.entrySet()) {
			String gridName = entry.getKey();
			// getConfigForGrid always searches this.values, whichever list was passed in.
			SyncConfigData config = this.getConfigForGrid(gridName);
			if (config == null) {
				// Add a default, not downloaded entry for the missing grid
				config = new SyncConfigData();
				config.gridName = gridName;
				config.download = "N";
				config.parameterData = new HashMap<String, Object>();
				gridValues.add(config);
				config.isEnabled = true;
			}
			// Existing entries are enabled too; only enforceGroupRestrictionsOnUser ever disables
			// an entry.
			config.isEnabled = true;
		}

	}

	/**
	 * 
	 * Check to see if a given Parameter is a Multiple Input Parameter.
	 * 
	 */
	private Boolean isMultipleParameter(String parameter) {
		// Returns true for every name except the seven listed, unknown names included:
		// "parameter.class" gives true and "parameter.lastdays" gives false. A null argument
		// throws from compareTo.
		return parameter.compareTo("parameter.lastdays") != 0
				&& parameter.compareTo("parameter.qty") != 0
				&& parameter.compareTo("parameter.woequip") != 0
				&& parameter.compareTo("parameter.womrc") != 0
				&& parameter.compareTo("parameter.line1") != 0
				&& parameter.compareTo("parameter.line2") != 0
				&& parameter.compareTo("parameter.dataspy") != 0;
	}

	/**
	 * Only parameter.woequip is shown as a checkbox.
	 */
	public Boolean parameterCheckboxOnly(String parameter) {
		return parameter.compareTo("parameter.woequip") == 0;
	}

	/**
	 * Matches exactly the four names whose values must be whole numbers; isMultipleParameter
	 * rejects all four, so in the checks below the two branches never overlap.
	 */
	public Boolean parameterNumericOnly(String parameter) {
		return (parameter.compareTo("parameter.lastdays") == 0
				|| parameter.compareTo("parameter.qty") == 0
				|| parameter.compareTo("parameter.line1") == 0 || parameter
				.compareTo("parameter.line2") == 0);

	}

	/**
	 * 
	 * Return the Parameter description based on parameter and grid name
	 * 
	 */
	public String descriptionForParameter(String parameter, String gridName) {
		// Tries the bare key, then the grid-qualified one. For parameter.code on SCPART, the bare
		// lookup finds nothing, "SCPART/parameter.code" gives "For Part", and a name missing from
		// both gives the marker text.
		String desc = this.gridParameterDescriptionMapping.get(parameter);
		if (GenericUtility.isStringBlank(desc)) {
			desc = this.gridParameterDescriptionMapping.get(String.format(
					"%s/%s", gridName, parameter));
		}
		if (GenericUtility.isStringBlank(desc)) {
			desc = "##Missing Parameter Description";
		}
		return desc;
	}

	/**
	 * 
	 * Return the Grid description based on grid name
	 * 
	 */
	public String descriptionForGrid(String gridName) {
		// Unknown grids, and grids whose label is blank, get the marker text and not null.
		String desc = this.gridNameDescriptionMapping.get(gridName);
		if (GenericUtility.isStringBlank(desc)) {
			desc = "##Missing Grid Name Description";
		}
		return desc;
	}

	/**
	 * 
	 * Return the list of available filter parameter for a given grid
	 * 
	 */
	public String[] parametersForGrid(String gridName) {
		// Returns null both for unknown grids and for grids mapped to ""; for
		// "parameter.class,parameter.code" it returns two elements.
		String parameters = (String) this.gridParametersMapping.get(gridName);
		if (GenericUtility.isStringBlank(parameters)) {
			return null;
		}
		return parameters.split(",");
	}

	/**
	 * 
	 * This function validates that the Sync Config for all the grids/parameters
	 * entered by the user are within valid range set by the parent grid for a
	 * group.
	 * 
	 */
	private void enforceGroupRestrictionsOnUser() {
		// Copies group limits into the user's settings in values, grid by grid. A grid with no
		// entry in parentValues is left as it is.
		int indexOfObject = -1;
		for (Map.Entry<String, Object> entry : this.gridParametersMapping
				.entrySet()) {
			// Get Grid Name
			String gridName = entry.getKey();
			indexOfObject = -1;

			// Get Current user setting
			for (int i = 0; i < this.values.size(); i++) {
				// No break here, so the last matching index is the one used for the write-back
				// below.
				SyncConfigData data = (SyncConfigData) this.values.get(i);
				if (data.gridName.compareTo(gridName) == 0) {
					indexOfObject = i;
				}
			}
			// getConfigForGrid returns the first match, so the object changed below is the one
			// found first in values.
			SyncConfigData userConfig = this.getConfigForGrid(gridName);

			// Get Group Setting and enforce restrictions
			SyncConfigData groupConfig = this.getConfigForGridPermissions(
					gridName, this.parentValues);

			if (groupConfig != null) {
				// With no user entry, a new one takes over the group's download flag and the same
				// parameterData map, and is enabled only when the group downloads the grid.
				if (userConfig == null) {
					userConfig = new SyncConfigData();
					userConfig.gridName = gridName;
					userConfig.download = groupConfig.download;
					userConfig.parameterData = groupConfig.parameterData;
					if (groupConfig.download.compareTo("N") == 0) {
						userConfig.isEnabled = false;
					} else {
						userConfig.isEnabled = true;
					}
				} else if (groupConfig.download.compareTo("N") == 0
						&& groupConfig.parameterData == null) {
					// A group that does not download the grid and sets no parameters turns the
					// user's grid off completely.
					userConfig.parameterData = null;
					userConfig.download = "N";
					userConfig.isEnabled = false;
				} else if (groupConfig.parameterData != null
						&& userConfig.parameterData != null) {
					// Runs only when both sides have parameter maps; each group parameter is
					// treated as the most the user may have.
					for (Map.Entry<String, Object> childEntry : groupConfig.parameterData
							.entrySet()) {
						// Match each group parameter against the user value
						String parentKey = childEntry.getKey();
						String parentValue = (String) groupConfig.parameterData
								.get(parentKey);
						if (this.parameterNumericOnly(parentKey)) {
							String childString = (String) userConfig.parameterData
									.get(parentKey);
							// Takes effect only when the group value is a whole number; otherwise
							// the user value is kept as it is.
							if (this.isInt(parentValue)) {

								if (this.isInt(childString)) {
									// Clamps to the group value, for example group lastdays "30"
									// and user "45" makes the user "30"; a user value of "20" is
									// kept.
									if (Integer.valueOf(childString).intValue() > Integer
											.valueOf(parentValue).intValue()) {
										userConfig.parameterData.put(parentKey,
												parentValue);
										Logger.log(
												"Enforce Sync Config User/Group restriction",
												parentKey
														+ " out of bound, set as "
														+ parentValue);
									}

								} else {
									// A blank or non-numeric user value is replaced by the group's
									// number, so the key always ends up within range.
									userConfig.parameterData.put(parentKey,
											parentValue);
									Logger.log(
											"Enforce Sync Config User/Group restriction",
											parentKey
													+ " missing, set as "
													+ parentValue);
								}

							}
						} else if (this.isMultipleParameter(parentKey)) {
							// The group value is a comma list. A blank user value is left blank,
							// which the code treats as no narrowing by the user.
							String childValue = (String) userConfig.parameterData
									.get(parentKey);
							String[] parentParamValues = parentValue.split(",");
							if (!GenericUtility.isStringBlank(childValue)) {
								String[] childParamValues = childValue
										.split(",");
								if (parentParamValues != null) {
									// With no more user items than group items, the user keeps
									// their list only if it is a subset: group "A,B" and user "A"
									// stays, while user "A,C" is reset to "A,B".
									if (childParamValues.length <= parentParamValues.length) {
										HashSet<String> parentSet = new HashSet<String>(
												Arrays.asList(parentParamValues));
										HashSet<String> childSet = new HashSet<String>(
												Arrays.asList(childParamValues));
										childSet.removeAll(parentSet);
										if (childSet.size() > 0) {
											userConfig.parameterData.put(
													parentKey, parentValue);
											Logger.log(
													"Enforce Sync Config User/Group restriction",
													parentKey + " set as "
															+ parentValue);
										}
									} else {
										// A user list longer than the group's is replaced by the
										// full group list without checking its items.
										userConfig.parameterData.put(parentKey,
												parentValue);
										Logger.log(
												"Enforce Sync Config User/Group restriction",
												parentKey + " set as "
														+ parentValue);
									}
								}
							}
						}
					}
				}
			}

			// Set the modified user Data back into array
			if (indexOfObject >= 0) {
				// Written back only when values already held this grid; index -1 means there was
				// no earlier entry.
				this.values.set(indexOfObject, userConfig);
			}
		}
	}

	/**
	 * 
	 * Loop through all the parameter data and validate the format.
	 * 
	 */
	public String validateParameterFormat(SyncConfigData userConfig) {
		// Returns the message of the first parameter that fails validateOneParameterFormat, in
		// keySet order, and null when all pass or the map is null.
		String errorMsg = null;
		if (userConfig.parameterData != null) {
			Iterator<String> iterator = userConfig.parameterData.keySet()
					.iterator();
			while (iterator.hasNext()) {
				String parameterName = iterator.next();
				String parameterValue = (String) userConfig.parameterData
						.get(parameterName);
				errorMsg = this.validateOneParameterFormat(parameterName,
						parameterValue);
				if (errorMsg != null) {
					break;
				}
			}

		}
		return errorMsg;
	}

	/**
	 * 
	 * Check the correct format of a parameter and its value.
	 * 
	 */
	public String validateOneParameterFormat(String parameterName,
			String parameterValue) {
		String errorMsg = null;

		// Multi-value parameters are split on commas and checked for count; numeric-only ones must
		// pass isInt; any others, such as parameter.woequip or parameter.dataspy, are not checked.
		if (this.isMultipleParameter(parameterName)) {
			String[] values = parameterValue.split(",");
			final String[] vParams = { parameterValue };
			// parameter.line must be exactly two whole numbers, so "5,10" passes while "5" or
			// "5,x" fails.
			if (parameterName.compareTo("parameter.line") == 0) {
				// Check there are 2 numeric values
				if (values.length != 2) {
					errorMsg = GenericUtility
							.getString("This is a range of 2 values. Please enter 2 values.");
				} else {
					for (int i = 0; i < values.length; i++) {
						if (!this.isInt(values[i])) {
							errorMsg = GenericUtility
									.getString("Please enter Quantity");
						}
					}
				}
			}
			// Over five items fails, except mrc and wmrc, which allow up to ten: six departments
			// pass and eleven fail. This check runs after the parameter.line check and can replace
			// its message.
			if (values.length > 5) {
				if (parameterName.compareTo("parameter.mrc") == 0
						|| parameterName.compareTo("parameter.wmrc") == 0) {
					if (values.length > 10) {
						errorMsg = GenericUtility
								.parseMessage(
										GenericUtility
												.getString("Exceeded the limit for this :PARAM1 attribute"),
										vParams);
					}
				} else {
					errorMsg = GenericUtility
							.parseMessage(
									GenericUtility
											.getString("Exceeded the limit for this :PARAM1 attribute"),
									vParams);
				}
			}
		} else if (this.parameterNumericOnly(parameterName)) {
			// Check values are numeric
			if (!this.isInt(parameterValue)) {
				// This message is a literal, unlike the others, which go through
				// GenericUtility.getString.
				errorMsg = "Please enter a Number";
			}
		}
		if (errorMsg != null) {
			Logger.log("Validate Sync Config Error", parameterName + " : "
					+ errorMsg);
		}
		return errorMsg;
	}

	/**
	 * 
	 * Check if a string is valid number
	 * 
	 */
	private Boolean isInt(String intString) {
		// Checks the trimmed text character by character: "42" and " 7 " give true, while "-3",
		// "1.5", "" and null give false, so negative and decimal values are rejected.
		Boolean result = true;
		if (!GenericUtility.isStringBlank(intString)) {
			for (char c : intString.trim().toCharArray()) {
				if (!Character.isDigit(c)) {
					result = false;
					break;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 
	 * This function validates that the Sync Config for all the grids/parameters
	 * entered by the user are within valid range set by the parent grid for a
	 * group.
	 * 
	 */
	public String validateUserParamInputValues(SyncConfigData userConfig) {
		// Does the same comparison as enforceGroupRestrictionsOnUser but changes nothing, and
		// returns the group's value on the first breach so it can be shown as the allowed range;
		// null means the user's grid is within limits.
		String errorMsg = null;

		SyncConfigData groupConfig = this.getConfigForGridPermissions(
				userConfig.gridName, this.parentValues);

		if (groupConfig != null && groupConfig.parameterData != null
				&& userConfig != null && userConfig.parameterData != null) {
			for (Map.Entry<String, Object> childEntry : groupConfig.parameterData
					.entrySet()) {
				// Match each group parameter against the user value
				String parentKey = childEntry.getKey();
				String parentValue = (String) groupConfig.parameterData
						.get(parentKey);
				if (this.parameterNumericOnly(parentKey)) {
					String childString = (String) userConfig.parameterData
							.get(parentKey);
					// Both sides must be whole numbers; a non-numeric user value is left to
					// validateOneParameterFormat.
					if (this.isInt(parentValue) && this.isInt(childString)) {
						if (Integer.valueOf(childString).intValue() > Integer
								.valueOf(parentValue).intValue()) {
							errorMsg = parentValue;
							break;
						}

					}
				} else if (isMultipleParameter(parentKey)) {
					String childValue = (String) userConfig.parameterData
							.get(parentKey);
					String[] parentParamValues = parentValue.split(",");
					if (!GenericUtility.isStringBlank(childValue)) {
						String[] childParamValues = childValue.split(",");
						if (parentParamValues != null) {
							// More items than the group allows fails at once; group "A,B" with
							// user "A,B,C" returns "A,B".
							if (childParamValues.length > parentParamValues.length) {
								errorMsg = String.format("%s", parentValue);
								break;
							} else {
								HashSet<String> parentSet = new HashSet<String>(
										Arrays.asList(parentParamValues));
								HashSet<String> childSet = new HashSet<String>(
										Arrays.asList(childParamValues));
								childSet.removeAll(parentSet);
								// Any item outside the group list fails; "A,C" against "A,B"
								// leaves {C} after removeAll.
								if (childSet.size() > 0) {
									errorMsg = String.format("%s", parentValue);
									break;
								}
							}
						}
					}
				}
			}
		}
		if (errorMsg != null) {
			Logger.log("Validate Sync Config Error", userConfig.gridName + " : "
					+ errorMsg);
		}
		return errorMsg;
	}

	/**
	 * 
	 * Get Sync Config data from an array for a given grid
	 * 
	 */
	private SyncConfigData getConfigForGridPermissions(String gridName,
			ArrayList values) {
		// Same first-match search as getConfigForGrid, but over the list the caller passes, which
		// is how parentValues is searched.
		SyncConfigData data = null;
		for (int i = 0; i < values.size(); i++) {
			data = (SyncConfigData) values.get(i);
			if (data.gridName.compareTo(gridName) == 0) {
				return data;
			}
		}
		return null;
	}

	/**
	 * 
	 * Escape single quotes for use inside a quoted SQL literal
	 * 
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, for example
		// it's becomes it''s; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/********************* Sync config upgrade ********************************/
	public void runSyncConfigUpgrade() {
		// Entries in upgradeconfig.json whose version is at most 11001 are applied: "10500" runs
		// and "11002" is skipped.
		final int codeVersion = 11001;
		dbQueryHandler = new DBManager();
		GridData gridData = new GridData();
		String strSQL = null;

		try {
			// Any failure, whether reading the file, bad JSON or a non-numeric version, is caught
			// at the end and logged, and stops the remaining entries.
			JSONObject upgradeMapping = new JSONObject(
					UpgradeMobile.readFile(upgradeconfig));
			JSONArray filesArray = upgradeMapping.getJSONArray("syncConfig");
			for (int j = 0; j < filesArray.length(); j++) {
				JSONArray secArray = filesArray.getJSONObject(j)
						.getJSONArray("files");
				for (int i = 0; i < secArray.length(); i++) {
					String version = secArray.getJSONObject(i).getString(
							"version");
					if (codeVersion >= Integer.parseInt(version)) {
						String file = secArray.getJSONObject(i).getString(
								"filename");
						String screenId = secArray.getJSONObject(i).getString(
								"screenid");
						// Finds every non-default group row for the screen, with user-specific
						// rows included, so each stored configuration gets the new filters.
						strSQL = "SELECT CFS_GROUP, CFS_USER FROM R5CONFIGSETTINGS WHERE CFS_CODE ='"
								+ escapeSql(screenId) + "' and CFS_GROUP <> '*'";
						gridData = dbQueryHandler.getData(strSQL);
						ArrayList<ArrayList<String>> groupUser = new ArrayList<ArrayList<String>>();
						// Screens with no such rows are skipped and their upgrade file is never
						// read.
						if (gridData.fieldValues.size() > 0) {
							for (int k = 0; k < gridData.fieldValues.size(); k++) {
								ArrayList<String> groups = new ArrayList<String>();
								groups.add(gridData.getFieldAsString(
										"CFS_GROUP", k));
								groups.add(gridData.getFieldAsString(
										"CFS_USER", k));
								groupUser.add(groups);
							}
							// Each element of groupUser is a two-item list, group then user, which
							// SyncUpgrade reads by index.
							this.SyncUpgrade(screenId, file, groupUser);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	private void SyncUpgrade(String screenId, String fileName,
			ArrayList<ArrayList<String>> groups) {

		// Reads "/Upgrade/<fileName>.json" and appends its "Add" filters to each listed row's
		// stored config.
		String path = upgradeFilesPath + fileName + ".json";
		int i;

		try {
			JSONObject data = new JSONObject(UpgradeMobile.readFile(path));
			JSONArray sysTableFilter = new JSONArray();
			JSONArray usrTableFilter = new JSONArray();
			JSONArray addedFilters = data.getJSONObject("Add").getJSONArray(
					"FILTERS");
			// Each pass overwrites both arrays, so only the last FILTERS entry in the file is
			// used.
			for (i = 0; i < addedFilters.length(); i++) {
				JSONObject item = addedFilters.getJSONObject(i);
				sysTableFilter = item.getJSONObject("SYSTABLEFILTERS")
						.getJSONArray("FILTER");
				usrTableFilter = item.getJSONObject("USERTABLEFILTERS")
						.getJSONArray("FILTER");
			}
			ScreenDesignerService syncService = new ScreenDesignerService();
			ArrayList<Object> finalFilters = new ArrayList<Object>();
			R5CONFIGSETTINGS temp_record = new R5CONFIGSETTINGS();
			// If the file adds no filters, no row is fetched or rewritten.
			if (sysTableFilter.length() > 0 || usrTableFilter.length() > 0) {
				for (int z = 0; z < groups.size(); z++) {

					String group = groups.get(z).get(0);
					String userName = groups.get(z).get(1);
					// Fetches the stored record for this exact group and user; CFS_XMLCONFIG must
					// be a JSON array whose first element has FILTERS with both filter lists.
					temp_record = syncService.getSyncConfigforUpgrade(screenId,
							group, userName);
					finalFilters = new ArrayList<Object>();
					JSONArray dictSyncConfig = new JSONArray(
							temp_record.CFS_XMLCONFIG);
					JSONObject syncConfigObject = dictSyncConfig
							.getJSONObject(0);
					JSONArray ipSysFilter = syncConfigObject.getJSONObject(
							"FILTERS").getJSONObject("SYSTABLEFILTERS")
							.getJSONArray("FILTER");
					JSONArray ipUsrFilter = syncConfigObject.getJSONObject(
							"FILTERS").getJSONObject("USERTABLEFILTERS")
							.getJSONArray("FILTER");
					// New filters are appended after the existing ones, so running the same file
					// again adds them a second time.
					if (sysTableFilter.length() > 0) {
						for (i = 0; i < sysTableFilter.length(); i++) {
							ipSysFilter.put(sysTableFilter.getJSONObject(i));
						}

					}
					if (usrTableFilter.length() > 0) {

						for (i = 0; i < usrTableFilter.length(); i++) {
							ipUsrFilter.put(usrTableFilter.getJSONObject(i));
						}

					}
					// Both lists are turned back into models and serialized together, so the
					// rewritten row holds only the FILTERS data.
					finalFilters.addAll(this.syncParser
							.dataToModel(ipSysFilter));
					finalFilters.addAll(this.syncParser
							.dataToModel(ipUsrFilter));
					String finalString = this.syncParser
							.createJSONString(finalFilters);
					temp_record.CFS_XMLCONFIG = finalString;
					// Writes back one row per group/user pair; a JSONException on any pair stops
					// the pairs after it.
					syncService.syncScreenConfig(temp_record);

				}

			}

		} catch (JSONException e) {
			Logger.printStackTrace(e);
		}

	}

	/******************** End Sync config upgrade *****************************/

	/**
	 * 
	 * Get Sync Config data for a given grid
	 * 
	 */
	public SyncConfigData getConfigForGrid(String gridName) {

		// Returns the first entry in values whose gridName matches, or null; callers such as
		// organizeSyncConfig and the save loops rely on the null to find missing grids.
		SyncConfigData data = null;
		for (int i = 0; i < this.values.size(); i++) {
			data = (SyncConfigData) this.values.get(i);
			if (data.gridName.compareTo(gridName) == 0) {
				return data;
			}
		}
		return null;
	}

	public void setConfigForGrid(String gridName, SyncConfigData data) {
		// A null grid name or data only writes a debug log; values is not changed.
		if (gridName == null || data == null) {
			Log.d("Data to be saved for grid %s is empty", gridName);
		} else {
			// Replaces the first entry with the same gridName in place, so order is kept; a new
			// grid is appended.
			Boolean found = false;
			for (int i = 0; i < this.values.size(); i++) {
				SyncConfigData alldata = (SyncConfigData) this.values.get(i);
				if (alldata.gridName.compareTo(gridName) == 0) {
					this.values.set(i, data);
					found = true;
					break;
				}
			}
			if (!found) {
				this.values.add(data);
			}
		}
	}

	/**
	 * 
	 * Force hidden child grids to download, drop parameters they don't
	 * support and copy the parent grid settings into each child grid.
	 * 
	 */
	public Boolean mergeSyncConfigForSaving() {
		// Walks gridChildList in order; BCCOMOBJHIST comes before BCCOMOBJHISTWO and OCJOBHWO
		// before it too, so parents that are also children are merged before the grids that copy
		// them.
		for (String childGrid : this.gridChildList) {
			SyncConfigData childConfig = this.getConfigForGrid(childGrid);
			// Every child grid must be in values; organizeSyncConfig makes sure of that after a
			// load, and otherwise the alert is shown and nothing is saved.
			if (childConfig == null) {
				Utility.showAlertBox(String.format(
						"Sync Config Merge fail as configuration not found for grid %s",
						childGrid));
				return false;
			}
			// Child grids the user cannot see, such as ICMONT or OCJOBHWO, are always set to
			// download; whether they really download depends on the parent check below.
			if (!this.visibleGrids.contains(childGrid)) {
				childConfig.download = "Y";
			}
			if (childConfig.parameterData == null) {
				childConfig.parameterData = new HashMap<String, Object>();
			} else {
				// A copy of the key set is iterated so keys can be removed from the map during the
				// loop.
				String childGridDefaultParameters = (String) this.gridParametersMapping
						.get(childGrid);
				Set<String> paramKeys = new HashSet<String>();
				paramKeys.addAll(childConfig.parameterData.keySet());
				for (String childParam : paramKeys) {
					// Uses substring matching on the default list: for OCJOBH,
					// "parameter.lastdays" stays while "parameter.code" is dropped, and a grid
					// mapped to "" loses all parameters.
					if (GenericUtility.isStringBlank(childGridDefaultParameters)
							|| !childGridDefaultParameters.contains(childParam)) {

						childConfig.parameterData.remove(childParam);
					}
				}
			}
			// Parents are checked in the order of the mapping; the first one set to "N" stops the
			// child too, for example BCCOMOBJWO stops when BCCOMOBJ is not downloaded, without
			// looking at WCJOBS.
			if (this.gridChildParentMapping.get(childGrid) != null) {
				String[] parentGrids = this.gridChildParentMapping.get(
						childGrid).split(",");
				for (String parentGrid : parentGrids) {
					SyncConfigData parentConfig = this
							.getConfigForGrid(parentGrid);
					if (parentConfig.download.compareTo("N") == 0) {
						childConfig.download = "N";
						childConfig.parameterData.clear();
						Log.d(String.format(
								"Parent Grid %s is not downloaded for grid ",
								parentGrid), childGrid);
						break;
					}
					// Parent values overwrite the child's own value for the same key, so filters
					// set on the parent always win.
					if (parentConfig.parameterData != null) {
						for (String parentParam : parentConfig.parameterData
								.keySet()) {
							Object value = parentConfig.parameterData
									.get(parentParam);
							if (childConfig.parameterData
									.containsKey(parentParam)) {
								childConfig.parameterData.remove(parentParam);
							}
							childConfig.parameterData.put(parentParam, value);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * Clean up sync config values not allowed
	 * 
	 */
	private void cleanUpSyncConfig() {
		// Removes blank parameter values from every grid so they are neither saved nor checked as
		// empty input.
		for (Object aConfig : this.values) {
			SyncConfigData data = ((SyncConfigData) aConfig);
			// The keys are copied into a new list so removing from parameterData during the loop
			// is allowed.
			if (data.parameterData != null) {
				for (String aParameter : new ArrayList<String>(
						data.parameterData.keySet())) {
					Log.d("Sync Config Parameters", aParameter);
					String aValue = (String) data.parameterData.get(aParameter);
					if (GenericUtility.isStringBlank(aValue)) {
						data.parameterData.remove(aParameter);
						Logger.log("Sync Config clean up, removed", aParameter);
					}
				}
			}
		}
	}

	/**
	 * 
	 * Validate and Save Sync Config for a given Group
	 * 
	 */
	public Boolean saveSyncConfigForGroup(String groupCode) {
		// Saves the group default row (CFS_USER '*'). On any check failure it sends SaveFailure
		// and returns false.
		Log.d("Save Sync Config for group:", groupCode);

		// Cleanup comes first, so blank values never reach the format check.
		this.cleanUpSyncConfig();
		final String functionName = "SYNCON_IPAD";
		String error = "";

		// Validate Individual parameter format
		for (Map.Entry<String, Object> entry : this.gridParametersMapping
				.entrySet()) {
			String gridName = entry.getKey();
			SyncConfigData oneConfig = this.getConfigForGrid(gridName);
			// Grids without an entry in values are skipped here; mergeSyncConfigForSaving later
			// fails on missing child grids.
			if (oneConfig != null
					&& this.validateParameterFormat(oneConfig) != null) {
				this.notify(null, NotificationType.SaveFailure);
				return false;
			}
		}

		// Merge all the sync config data before save
		if (!this.mergeSyncConfigForSaving()) {
			this.notify(null, NotificationType.SaveFailure);
			return false;
		}

		// Get JSON String from our object
		String jsonString = this.syncParser.createJSONString(this.values);

		// appendSyncConfigVersion returns a map holding FILTERS and VERSIONS, so the saved JSON
		// carries the app's CODEVERSION.
		HashMap<String, Object> jsonDict = this.appendSyncConfigVersion(
				GenericUtility.getAppSetting("CODEVERSION"), jsonString);
		// The map is wrapped under SYNCCONFIG so it can be parsed and serialized back as a
		// JSONObject.
		jsonString = "{ \"SYNCCONFIG\" :\n" + jsonDict.toString() + "}";

		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(jsonString);
		} catch (JSONException ex) {
			Logger.printStackTrace(ex);
		}
		if (jsonData != null) {
			String strJsonData = jsonData.toString();

			// Removes the wrapper again: "{\"SYNCCONFIG\":{...}}" loses its prefix and its last
			// brace and becomes "[{...}]", the array form that parseSyncConfig and SyncUpgrade
			// read.
			String seq = "{\"SYNCCONFIG\":";
			strJsonData = strJsonData.replace(seq, "");
			strJsonData = strJsonData.substring(0, strJsonData.length() - 1);
			strJsonData = "[" + strJsonData + "]";

			if (strJsonData != null) {
				// Check if config data is already there or not

				String sqlget = String
						.format("select CFS_CODE as CFS_CODE from R5CONFIGSETTINGS where CFS_CODE = '%s' AND CFS_GROUP = '%s' AND CFS_USER='*' AND CFS_COMPTYPE='S'",
								functionName, escapeSql(groupCode));
				DBManager db = new DBManager();
				GridData gridDatanew = null;
				// The group row is found by code, group, user '*' and comp type 'S'; whether a row
				// exists decides between add and update, both in the Query and in the direct SQL
				// below.
				gridDatanew = db.getData(sqlget);
				Query query = new Query();
				QueryParameters parameters = new QueryParameters();
				parameters.addField("CFS_CODE", functionName);
				parameters.addField("CFS_GROUP", groupCode);
				this.syncParser.createJSONString(this.values);
				parameters.addField("CFS_XMLCONFIG", strJsonData);
				Log.d("Json", strJsonData);
				R5CONFIGSETTINGS configSettings = new R5CONFIGSETTINGS();
				configSettings.CFS_CODE = functionName;
				configSettings.CFS_GROUP = groupCode;
				configSettings.CFS_XMLCONFIG = strJsonData;
				configSettings.CFS_COMPTYPE = "S";
				configSettings.CFS_USER = "*";
				configSettings.CFS_CONFIG = "1";
				configSettings.CFS_USERTAG = "0";
				configSettings.CFS_DESK = "1";
				configSettings.CFS_UPDATED = GenericUtility.currentDate();

				query.connectionMode = Flags.CONNECTIONMODE;
				query.delegate = this;
				// Creates the row when none exists, else updates it.
				if (gridDatanew.fieldValues.size() == 0) {
					query.addModel(configSettings);
				} else {
					query.updateModel(configSettings);
				}

				if (!GenericUtility.isStringBlank(error)) {
					return false;
				} else {

					if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
						this.upgradeProcess = false;
						// In connected mode every user-specific row for this group is deleted
						// first, so users fall back to the new group settings; the group row is
						// then written locally by direct SQL.
						this.deleteUserProfileOnGroupChanges(configSettings);
						return gridDatanew.fieldValues.size() == 0 ? this
								.addSyncConfigInDatabase(configSettings) : this
								.updateSyncConfigInDatabase(configSettings);
					}
					// In other modes the work is left to the Query model call above and the method
					// reports success.
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * Validate and Save Sync Config for a given User and Group
	 * 
	 */
	public Boolean saveSyncConfigForUser(String userName, String groupCode) {
		// Same flow as saveSyncConfigForGroup, plus the group limit check after merging; the row
		// is keyed by user and group.
		Log.d("Save Sync Config for group: %@", groupCode);
		final String functionName = "SYNCON_IPAD"; // Static function name

		this.cleanUpSyncConfig();

		for (Map.Entry<String, Object> entry : this.gridParametersMapping
				.entrySet()) {
			String gridName = entry.getKey();
			SyncConfigData childConfig = this.getConfigForGrid(gridName);
			// Grids with no entry in values count as valid here.
			String error = childConfig == null ? null : this.validateParameterFormat(childConfig);
			if (error != null) {
				this.notify(null, NotificationType.SaveFailure);
				return false;
			}
		}
		// The group limits are checked only after merging, so copied parent values are tested as
		// well.
		if (this.mergeSyncConfigForSaving()) {
			for (Map.Entry<String, Object> entry : this.gridParametersMapping
					.entrySet()) {
				String gridName = entry.getKey();
				SyncConfigData childConfig = this.getConfigForGrid(gridName);
				// Uses parentValues, so the group's settings must have been loaded for any limit
				// to apply; grids the group does not list pass.
				if (childConfig != null && this.validateUserParamInputValues(childConfig) != null) {
					this.notify(null, NotificationType.SaveFailure);
					return false;
				}
			}

			String jsonString = this.syncParser.createJSONString(this.values);
			HashMap<String, Object> jsonDict = this.appendSyncConfigVersion(
					GenericUtility.getAppSetting("CODEVERSION"), jsonString);
			jsonString = "{ \"SYNCCONFIG\" :\n" + jsonDict.toString() + "}";

			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(jsonString);
			} catch (JSONException ex) {
				Logger.printStackTrace(ex);
			}
			if (jsonData != null) {
				String strJsonData = jsonData.toString();

				String seq = "{\"SYNCCONFIG\":";
				strJsonData = strJsonData.replace(seq, "");
				strJsonData = strJsonData.substring(0,
						strJsonData.length() - 1);
				strJsonData = "[" + strJsonData + "]";

				if (strJsonData != null) {
					// Check if config data is already there or not
					final String sqlget = String
							.format("select CFS_CODE as CFS_CODE,CFS_GROUP AS CFS_GROUP from R5CONFIGSETTINGS where CFS_CODE = '%s' AND CFS_USER = '%s' AND CFS_GROUP = '%s'",
									functionName, escapeSql(userName),
									escapeSql(groupCode));
					// The lookup already filters on the given group, so a row it finds always
					// carries that same CFS_GROUP.
					DBManager db = new DBManager();
					GridData gridDatanew = null;
					gridDatanew = db.getData(sqlget);
					Query query = new Query();
					QueryParameters parameters = new QueryParameters();
					parameters.addField("CFS_CODE", functionName);
					parameters.addField("CFS_GROUP", groupCode);
					parameters.addField("CFS_XMLCONFIG", strJsonData);
					Log.d("Json", strJsonData);
					R5CONFIGSETTINGS configSettings = new R5CONFIGSETTINGS();
					configSettings.CFS_CODE = functionName;
					configSettings.CFS_GROUP = groupCode;
					configSettings.CFS_XMLCONFIG = strJsonData;
					configSettings.CFS_COMPTYPE = "S";
					configSettings.CFS_USER = userName;
					configSettings.CFS_CONFIG = "1";
					configSettings.CFS_USERTAG = "0";
					configSettings.CFS_DESK = "1";
					configSettings.CFS_UPDATED = GenericUtility.currentDate();

					query.connectionMode = Flags.CONNECTIONMODE;
					query.delegate = this;
					// No row means add; a row for this group means update.
					if (gridDatanew.fieldValues.size() == 0) {
						query.addModel(configSettings);
					} else if (gridDatanew.getFieldAsString("CFS_GROUP", 0)
							.compareTo(groupCode) == 0) {
						configSettings.CFS_GROUP = groupCode;
						query.updateModel(configSettings);
					} else {
						query.addModel(configSettings);
					}

					// Unlike the group save, no user rows are deleted; only this user's row is
					// added or updated by direct SQL.
					if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
						this.upgradeProcess = false;
						return gridDatanew.fieldValues.size() == 0 ? this
								.addSyncConfigInDatabase(configSettings) : this
								.updateSyncConfigInDatabase(configSettings);
					}
					return true;
				}
			}
		} else {
			this.notify(null, NotificationType.SaveFailure);
			return false;
		}

		return false;
	}

	/**
	 * 
	 * If sync is not happening, we will be updating Database of User profile
	 * table.
	 * 
	 */
	private Boolean updateSyncConfigInDatabase(R5CONFIGSETTINGS record) {
		// Updates the row matching the record's code, group and user. The date is written with
		// GenericUtility.date_SimpleFormat, and DMLTYPE 'N' marks how it was written.
		DBManager db = new DBManager();
		Query query = new Query();
		String dmlType = "N";
		String updated = GenericUtility.currentDate().toString();
		String sqlUpdate = String
				.format("Update R5CONFIGSETTINGS set CFS_XMLCONFIG = '%s', CFS_UPDATED = '%s', DMLTYPE = '%s' WHERE CFS_CODE = '%s' AND CFS_GROUP = '%s' AND CFS_USER = '%s'",
						escapeSql(record.CFS_XMLCONFIG), GenericUtility.date_SimpleFormat(GenericUtility.currentDate()),
						dmlType, escapeSql(record.CFS_CODE),
						escapeSql(record.CFS_GROUP),
						escapeSql(record.CFS_USER));

		db.executeNonQuery(sqlUpdate);
		// Both save methods set upgradeProcess to false before calling here; the field starts as
		// null, and unboxing null in this test would throw.
		if (this.upgradeProcess) {
			this.getTableParamAndValuesKey(record);
			this.getParamAndValuesKey(record);
		}
		return true;
	}

	/**
	 * 
	 * If sync is not happening, we will be adding data in Database of User
	 * profile table.
	 * 
	 */
	private Boolean addSyncConfigInDatabase(R5CONFIGSETTINGS record) {
		// Inserts a new row with the record's code, group, user and XML; CFS_CONFIG, CFS_DESK and
		// CFS_USERTAG are fixed at 1, 1 and 0, and DMLTYPE 'N' is set as in the update.
		DBManager db = new DBManager();
		Query query = new Query();
		final String compType = "S";
		// CFS_CODE, CFS_GROUP, CFS_USER, CFS_COMPTYPE, CFS_CONFIG, CFS_DESK,
		// CFS_XMLCONFIG, CFS_UPDATED, CFS_USERTAG, DMLTYPE
		String sqlinsert = String
				.format("insert into R5CONFIGSETTINGS (CFS_CODE, CFS_GROUP, CFS_USER, CFS_COMPTYPE, CFS_CONFIG, CFS_DESK, CFS_XMLCONFIG, CFS_UPDATED, CFS_USERTAG, DMLTYPE) values('%s', '%s', '%s', '%s', 1, 1, '%s', '%s', 0, 'N')",
						escapeSql(record.CFS_CODE), escapeSql(record.CFS_GROUP),
						escapeSql(record.CFS_USER), compType,
						escapeSql(record.CFS_XMLCONFIG),
						GenericUtility.date_SimpleFormat(GenericUtility.currentDate()));

		// Runs with no earlier existence check; the caller chooses insert only when its SELECT
		// found no row.
		db.executeNonQuery(sqlinsert);
		if (this.upgradeProcess) {
			this.getTableParamAndValuesKey(record);
			this.getParamAndValuesKey(record);
		}

		return true;
	}

	/**
	 * 
	 * Once the Group gets modified in Profile table, User profiles need to be
	 * removed.
	 * 
	 */
	private Boolean deleteUserProfileOnGroupChanges(R5CONFIGSETTINGS record) {
		// Deletes every SYNCON_IPAD row of the record's group except the group default, whose
		// CFS_USER is '*'.
		DBManager db = new DBManager();
		Query query = new Query();
		String sqlDelete = String
				.format("DELETE FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'SYNCON_IPAD' AND CFS_GROUP = '%s' AND CFS_USER <> '*'",
						escapeSql(record.CFS_GROUP));
		db.executeNonQuery(sqlDelete);

		return true;
	}

	/**
	 * 
	 * Get Sync config settings for group. WS call to get data
	 * 
	 */
	public void getSyncConfig(String syncCode, String groupName) {
		// Loads the group default row (CFS_USER "*") in disconnected mode; the GetScreenDesign
		// result is handled by QueryOnComplete, in group mode unless isUserSelected was set
		// earlier.
		Query query = new Query();
		QueryParameters params = new QueryParameters();
		params.addField("CFS_CODE", syncCode);
		params.addField("CFS_GROUP", groupName);
		params.addField("CFS_USER", "*");
		query.delegate = this;
		query.connectionMode = ConnectionMode.DisconnectedMode;
		query.runRequest("GetScreenDesign", params);
	}

	/**
	 * 
	 * Get Sync config settings for group and user. WS call to get data
	 * 
	 */
	public void getSyncConfigForUser(String syncCode, String groupName,
			String userName) {
		// Sets the flag before sending, so the response takes the user branch of QueryOnComplete.
		this.isUserSelected = true;
		Query query = new Query();
		QueryParameters params = new QueryParameters();
		params.addField("CFS_CODE", syncCode);
		params.addField("CFS_USER", userName);
		// A blank group becomes "*", so a user not tied to a group is looked up under the wildcard
		// group.
		String s = GenericUtility.isStringBlank(groupName) ? "*" : groupName;
		query.connectionMode = ConnectionMode.DisconnectedMode;
		params.addField("CFS_GROUP", s);
		query.delegate = this;
		query.runRequest("GetScreenDesign", params);
	}

	/**
	 * 
	 * Get Group/Users list. WS call
	 * 
	 */
	public void getSyncConfigGroups() {
		// The GetGroupsList response fills groups and posts GetGroupsSuccessful; GROUPTYPE is sent
		// empty.
		Query query = new Query();
		QueryParameters params = new QueryParameters();
		query.delegate = this;
		query.connectionMode = ConnectionMode.DisconnectedMode;
		params.addField("GROUPTYPE", "");
		query.runRequest("GetGroupsList", params);
	}

	/**
	 * 
	 * Append current code version to Sync config data
	 * 
	 */
	private HashMap<String, Object> appendSyncConfigVersion(String version,
			String strSyncConfig) {
		// Reads all group rows of SYNCON_IPAD only to count them; their contents are never used.
		String strSQL = "SELECT DISTINCT CFS_CODE, CFS_GROUP, CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_COMPTYPE = 'S'  AND CFS_CODE='SYNCON_IPAD' ORDER BY CFS_GROUP";
		DBManager _dbQuery = new DBManager();
		Query query = new Query();
		GridData result = _dbQuery.getData(strSQL);
		HashMap<String, Object> config = null;
		// When no SYNCON_IPAD rows exist, the config is still built once, so the callers always
		// receive a map to call toString() on.
		int rowCount = Math.max(1, result.fieldValues.size());
		if (rowCount > 0) {
			int i;
			config = new HashMap<String, Object>();
			// Each pass re-parses strSyncConfig into the same map; with several array elements the
			// FILTERS of the last one is kept.
			for (i = 0; i < rowCount; i++) {
				try {
					JSONArray syncConfigObject = new JSONArray(strSyncConfig);
					for (int j = 0; j < syncConfigObject.length(); j++) {
						JSONObject json = syncConfigObject.getJSONObject(j);
						config.put("FILTERS", json.get("FILTERS"));
					}
				} catch (JSONException ex) {
					Logger.printStackTrace(ex);
				}
				ArrayList<Object> currentScreenConfigVersion = new ArrayList<Object>();
				// On the first pass VERSIONS is absent, so the block below stores {"version":
				// version}; later passes read it back.
				if (config.containsKey("VERSIONS")) {
					currentScreenConfigVersion.add(config.get("VERSIONS"));
				}
				String configVersion = "";
				if (currentScreenConfigVersion.size() > 0) {
					// The list prints as "[{version=11001}]" (17 characters); substring(10, 15)
					// skips "[{version=" and drops "}]", leaving "11001".
					int versionlength = currentScreenConfigVersion.toString()
							.length() - 2;
					configVersion = currentScreenConfigVersion.toString()
							.substring(10, versionlength);
				}
				HashMap<String, Object> dict = new HashMap<String, Object>();
				if (GenericUtility.isStringBlank(configVersion)) {
					dict.put("version", version);
					config.put("VERSIONS", (Object) dict);
				} else {
					// The stored version is replaced only when it is lower than the given one;
					// both strings must parse as floats, or a NumberFormatException is thrown.
					if (Float.parseFloat(configVersion) < Float
							.parseFloat(version)) {
						config.remove("VERSIONS");
						dict.put("version", version);
						config.put("VERSIONS", (Object) dict);
					}
				}
			}
		}
		return config;
	}

	public String getParamAndValuesKey(Object model) {
		return null;

	}

	public String getTableParamAndValuesKey(Object model) {
		return null;
	}

	//
	// LOV ROUTINES
	//

	public Boolean isWODataspyParameter(String parameter) {
		// Only parameter.dataspy opens the dataspy list of values.
		return (parameter.compareTo("parameter.dataspy") == 0);
	}

	@Override
	public LOVData getLOVDataSource(String pParameterName) {
		// Any other parameter gets a new, empty LOVData, which is still stored in the session
		// below.
		LOVData lovData = new LOVData();
		Integer cur_pos = Variables.REC_POS_LOV;
		// Sets up the BCDSPY_IPAD lookup with fixed grid and dataspy ids, a page of 50 records
		// starting at Variables.REC_POS_LOV, and three visible columns whose labels match
		// lovFieldsID in order.
		if (this.isWODataspyParameter(pParameterName)) {

			// Set LOV data
			lovData.lovName = pParameterName;
			lovData.lovTitle = GenericUtility.getString("Dataspy");
			lovData.lovGridName = "BCDSPY_IPAD";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "BSLOVS";
			lovData.lovRecPos = Integer.toString(cur_pos);
			lovData.lovRecRet = "50";
			lovData.queryParameters.addFilter("dds_gridid", "3497");

			String lblDataspyId = GenericUtility.getString("Dataspy");
			String lblDataspyName = GenericUtility.getString("Description");
			String lblDataspyOwner = GenericUtility.getString("Owner");

			String dataspyFields = new StringBuilder(lblDataspyId).append(";")
					.append(lblDataspyName).append(";")
					.append(lblDataspyOwner).toString();
			lovData.lovFields = dataspyFields;
			lovData.lovKeyField = "dds_ddspyid";

			lovData.lovFieldsID = "dds_ddspyid;dds_ddspyname;dds_owner";
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "3564";

			// Get WO grid Sync Config Data
			SyncConfigData vSyncConfigData = this.getConfigForGrid("WCJOBS");
			// Preselects the value already saved for this parameter on the work order grid; if
			// WCJOBS has no entry or no parameters, no default is set.
			if (vSyncConfigData != null
					&& vSyncConfigData.parameterData != null) {
				String vParameterValue = (String) vSyncConfigData.parameterData
						.get(pParameterName);
				lovData.lovDefaultValuesList = new String[] { vParameterValue };
			}

		}
		// The session keeps the list data so the list screen can read it after this returns.
		Utility.getSession().setLovData(lovData);
		return lovData;
	}

	public String getDataspyName(String pDataspyId) {
		// Returns the name from the first matching R5DDDATASPY row, or null when none exists; the
		// id passes through sqlSafe before being added to the query text.
		DBManager vDBManager = new DBManager();
		StringBuffer vQuery = new StringBuffer();
		vQuery.append("SELECT DDS_DDSPYNAME FROM R5DDDATASPY WHERE DDS_DDSPYID = ")
				.append(vDBManager.sqlSafe(pDataspyId));

		GridData vResult;
		String vReturnValue = null;

		vResult = vDBManager.getData(vQuery.toString());
		if (vResult.fieldValues.size() > 0) {
			vReturnValue = vResult.getFieldAsString("DDS_DDSPYNAME", 0);
		}
		return vReturnValue;
	}

}
