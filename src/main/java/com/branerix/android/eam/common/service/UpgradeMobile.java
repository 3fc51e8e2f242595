/*
 * Brings stored screen configurations and the local SQLite database up to the app's CODEVERSION
 * setting, using JSON and SQL resources under /Upgrade/. upgradeSyncConfig only reports whether
 * the type S configs are older. upgradeScreenConfig checks the type U configs, picks script
 * sections from upgradeconfig.json and calls runScreenUpgrade once per listed screen.
 * runScreenUpgrade applies Remove, Update and then Add edits to each group's sections, serializes
 * them with createSONString, loads the row into the shared _currentRecord and hands it to
 * ScreenDesignerService. upgradeDatabase runs the SQL scripts from DBUpgrade.json that are above
 * the deployed version, then requests a full sync.
 */
package com.branerix.android.eam.common.service;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.UIcls.UIParams;
import com.branerix.android.eam.common.UIcls.UISection;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DB;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5CONFIGSETTINGS;
import com.branerix.android.eam.common.queries.services.ScreenDesignerService;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.JSONUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeMobile {
    /**
     * Replaced with a new DBManager at the start of each upgrade method, so it carries nothing
     * from one call to the next.
     */
    private static DBManager dbQueryHandler = null;
    /**
     * Set by setDbRecordToR5ConfigSettingsModel and read right after by runScreenUpgrade for the
     * sync; when no row matches, it keeps whatever an earlier call left in it.
     */
    private static R5CONFIGSETTINGS _currentRecord = null;

    /**
     * Classpath resources read through readFile: the screen script index, the database script
     * index, and the folder that holds the files they name.
     */
    private final static String upgradeconfig = "/Upgrade/upgradeconfig.json";
    private final static String upgradeDB = "/Upgrade/DBUpgrade.json";
    private final static String upgradeFilesPath = "/Upgrade/";

    /**
     * Returns true when at least one row was read and each row read is below CODEVERSION or lacks
     * a readable VERSIONS.version. It returns false when there are no rows, or as soon as one row
     * is at or above CODEVERSION. For example, with CODEVERSION 5, versions 3 and 4 give true,
     * while 3 then 5 gives false at the second row.
     */
    public static boolean upgradeSyncConfig() {

        boolean runScript = false;
        dbQueryHandler = new DBManager();
        GridData result = new GridData();
        // Rows come in CFS_CODE order, which decides which row can trigger the early return below.
        String strSQL = "SELECT CFS_CODE, CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_GROUP <> '*' AND CFS_COMPTYPE = 'S' ORDER BY CFS_CODE";
        result = dbQueryHandler.getData(strSQL);
        if (result.fieldValues.size() > 0) {
            for (int i = 0; i < result.fieldValues.size(); i++) {
                String strScreenConfig = result.getFieldAsString("CFS_XMLCONFIG", i);
                JSONArray jsonScreenConfig;
                try {
                    jsonScreenConfig = new JSONArray(strScreenConfig);
                    // The version sits in the VERSIONS object of the array's first element; an
                    // empty array or a missing key throws JSONException and lands in the catch
                    // below.
                    String strVersion = jsonScreenConfig.getJSONObject(0).getJSONObject("VERSIONS").getString("version");
                    if (strVersion == null) {
                        runScript = true;
                    } else if ((Integer.parseInt(GenericUtility.getAppSetting("CODEVERSION"))) > Integer.parseInt(strVersion)) {
                        runScript = true;
                    } else {
                        runScript = false;
                        // One up-to-date row makes the whole result false, and the rows still
                        // unread are never checked.
                        return runScript;
                    }
                }
                //Non Configurable screen
                catch (JSONException e) {
                    runScript = true;
                }
            }
        }
        return runScript;
    }

    /**
     * Method fetches the configurable screen config
     */
    public static void upgradeScreenConfig() {
        // Stays true only while every row is older than CODEVERSION or unparsable. The first row
        // at or above CODEVERSION sets it false and breaks, which skips the upgrade for all rows,
        // even the older ones read before it.
        boolean runScript = false;
        // The oldest version among the older rows read.
        int oldestVersion = Integer.MAX_VALUE;
        dbQueryHandler = new DBManager();
        GridData result = new GridData();
        String strSQL = "SELECT CFS_CODE, CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_GROUP <> '*' AND CFS_COMPTYPE = 'U' ORDER BY CFS_CODE";
        result = dbQueryHandler.getData(strSQL);

        // With no type U rows, nothing is compared and no script runs.
        if (result.fieldValues.size() > 0) {
            for (int i = 0; i < result.fieldValues.size(); i++) {
                String strScreenConfig = result.getFieldAsString("CFS_XMLCONFIG", i);
                JSONObject jsonScreenConfig;
                try {
                    jsonScreenConfig = new JSONObject(strScreenConfig);
                    String strVersion = jsonScreenConfig.getString("version");
                    if (strVersion == null) {
                        runScript = true;
                    } else if ((Integer.parseInt(GenericUtility.getAppSetting("CODEVERSION"))) > Integer.parseInt(strVersion)) {
                        runScript = true;
                        oldestVersion = Math.min(oldestVersion, Integer.parseInt(strVersion));
                    } else {
                        runScript = false;
                        break;
                    }
                } catch (JSONException e) {
                    // A config that is not a JSON object or has no version key still needs the
                    // upgrade, but it leaves oldestVersion unchanged.
                    runScript = true;
                }
            }
            if (runScript == true) {
                JSONObject jsonUpgradeConfig;
                try {
                    // upgradeconfig.json holds a scripts array whose sections carry a version and
                    // a files list of filename and screenid pairs.
                    jsonUpgradeConfig = new JSONObject(readFile(upgradeconfig));
                    JSONArray secArray = jsonUpgradeConfig.getJSONArray("scripts");
                    for (int i = 0; i < secArray.length(); i++) {
                        String sectionVersion = secArray.getJSONObject(i).getString("version");
                        // Script sections after the oldest version read, up to CODEVERSION, are
                        // applied, so an upgrade that skips versions gets each of them. With no
                        // version read, only the section of CODEVERSION is applied.
                        if (Integer.parseInt(sectionVersion) > Math.min(oldestVersion, Integer.parseInt(GenericUtility.getAppSetting("CODEVERSION")) - 1)
                                && (Integer.parseInt(GenericUtility.getAppSetting("CODEVERSION"))) >= Integer.parseInt(sectionVersion)) {
                            // For example, with CODEVERSION 7 and oldest version read 4, the bound
                            // is min(4, 6) = 4, so sections 5, 6 and 7 run. With only unparsable
                            // rows, oldestVersion stays Integer.MAX_VALUE, the bound is 6, and
                            // only section 7 runs.
                            JSONArray filesArray = secArray.getJSONObject(i).getJSONArray("files");
                            for (int j = 0; j < filesArray.length(); j++) {
                                String file = filesArray.getJSONObject(j).getString("filename");//will be used to call "RunScreenUpgrade".
                                String screenId = filesArray.getJSONObject(j).getString("screenid");//will be used to get all the groups of a screen.
                                // Every group of the screen other than '*' gets its own copy of
                                // the upgrade; a screen with no such group is skipped.
                                strSQL = "SELECT CFS_GROUP FROM R5CONFIGSETTINGS WHERE CFS_CODE ='" + screenId + "' AND CFS_GROUP <> '*'";
                                result = dbQueryHandler.getData(strSQL);
                                ArrayList<String> groups = new ArrayList<String>();
                                if (result.fieldValues.size() > 0) {
                                    for (int k = 0; k < result.fieldValues.size(); k++) {
                                        groups.add(result.getFieldAsString("CFS_GROUP", k));
                                    }
                                    // Called once per file entry, so a screen listed in several
                                    // applied sections is upgraded once for each.
                                    runScreenUpgrade(screenId, file, groups);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    Logger.printStackTrace(e);
                }
            }
        }

    }

    /**
     * Loads a classpath resource as UTF-8 text. Returns null when it cannot be read, and callers
     * that parse or split the result then fail.
     */
    public static String readFile(String fileName) {
        return JSONUtility.readJSONFromFile(fileName);
    }

    /**
     * Method Used To Implement Screen Config Upgrades
     *
     * @param screenId
     * @param fileName
     * @param groups
     */
    public static void runScreenUpgrade(String screenId, String fileName, ArrayList<String> groups) {
        // The upgrade file needs Add, Update and Remove objects. If any of them, or a required key
        // inside one, is missing, the JSONException is caught at the end and no group of this
        // screen is upgraded.
        JSONObject jsonObject = null;
        JSONArray jSonSectionArray;
        JSONArray jSonConArray;
        // Each addItems entry is a list of name, NEW or UPDATE, hid, ro and mode, followed by the
        // section's UIParams from index 5 on; the Add step reads it by these positions.
        ArrayList addItems = new ArrayList();
        ArrayList updateItems = new ArrayList();
        ArrayList removeItems = new ArrayList();
        int i = 0, j = 0;
        // A file name of X becomes /Upgrade/X.json.
        fileName = upgradeFilesPath + fileName + ".json";
        try {
            jsonObject = new JSONObject(readFile(fileName));
            ArrayList<Object> sec;
            JSONObject jSonFielldArray;
            /*
			 * -- Add Items
			 */
            // Retrieving the added fields from the Json file. jSonSectionArray
            // holds Json array of all the sections in "Add" folder.
            jSonSectionArray = jsonObject.getJSONObject("Add").getJSONArray("sections");
            for (i = 0; i < jSonSectionArray.length(); i++) {
                sec = new ArrayList<Object>();
                jSonFielldArray = new JSONObject();
                jSonFielldArray = jSonSectionArray.getJSONObject(i);
                sec.add(jSonFielldArray.getString("name"));//sec.get(0)
                // Only the exact string YES marks a new section; any other value means the fields
                // are additions to an existing section.
                if (jSonFielldArray.getString("new").equals("YES")) {
                    sec.add("NEW");//sec.get(1)
                } else {
                    sec.add("UPDATE");
                }
                sec.add(jSonFielldArray.getString("hid"));
                sec.add(jSonFielldArray.getString("ro"));
                sec.add(jSonFielldArray.getString("mode"));
                jSonConArray = jSonSectionArray.getJSONObject(i).getJSONArray("fields");
                for (int l = 0; l < jSonConArray.length(); l++) {
                    UIParams uiParams = convertJSONtoUIParams(jSonConArray.getJSONObject(l));
                    sec.add(uiParams);
                }
                addItems.add(sec);
            }

            /*
             * -- Update Items
			 * Retrieving the updated fields from the Json file. jSonConArray
			 * holds Json array of all updated fields
			 */

            jSonConArray = jsonObject.getJSONObject("Update").getJSONArray("fields");
            for (j = 0; j < jSonConArray.length(); j++) {

                UIParams uiParams = convertJSONtoUIParams(jSonConArray.getJSONObject(j));
                updateItems.add(uiParams);
            }

			/*
			 * -- Remove Items
			 * Retrieving the removed fields from the Json file. jSonConArray1
			 * holds Json array of all removed fields
			 */

            JSONArray jSonConArray1 = jsonObject.getJSONObject("Remove").getJSONArray("fields");
            for (j = 0; j < jSonConArray1.length(); j++) {
                UIParams uiParams = convertJSONtoUIParams(jSonConArray1.getJSONObject(j));
                removeItems.add(uiParams);
            }

			/*
			 * CODE BELOW IS TO IMPLEMENT SCREEN CONFIG UPGRADE
			 * -- 1.Create Screen
			 * -- 2.Update finalstring to R5CONFIGSETTINGS
			 * -- 3.Sync
			 */
            ScreenConfig screenConfig;
            List<UISection> config = null;
            ArrayList<String> fieldsArray;
            List<UIParams> uiFieldsArray;
            // Each group is rebuilt from its own stored sections, so the three steps below run
            // once per group and end in one sync per group.
            for (int z = 0; z < groups.size(); z++) {
                String group = groups.get(z);
                screenConfig = new ScreenConfig(GenericUtility.getApplicationContext());
                config = null;
                ArrayList recordViewItems = new ArrayList();

                try {
                    config = screenConfig.getUISections(screenId, group);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }

                // The snapshot puts each section name before its field ids, so the id at position
                // p matches the field at index p - 1 of that section's list. The Remove and Update
                // steps depend on this offset.
                for (i = 0; i < config.size(); i++) {
                    uiFieldsArray = config.get(i).getFieldName();
                    ArrayList fieldSectionName = new ArrayList();
                    fieldSectionName.add(config.get(i).getSecName());
                    for (j = 0; j < uiFieldsArray.size(); j++) {
                        fieldSectionName.add(uiFieldsArray.get(j).getId());
                    }
                    recordViewItems.add(fieldSectionName);
                }
				/*
				 * Following code snippet implements the field REMOVE use case
				 */
                for (i = 0; i < removeItems.size(); i++) {
                    UIParams deleteFields = new UIParams();
                    deleteFields = (UIParams) removeItems.get(i);
                    //Compare with all the sections
                    for (int m = 0; m < config.size(); m++) {
                        uiFieldsArray = config.get(m).getFieldName();
                        //Compare only with the sections which have field cnfigurations.
                        for (int k1 = m; k1 <= m; k1++) {
                            fieldsArray = (ArrayList<String>) recordViewItems.get(k1);
                            for (int p = 0; p < fieldsArray.size(); p++) {
                                if (fieldsArray.get(p).equals(deleteFields.getId())) {
                                    // Removing shifts the later fields down, so the same entry
                                    // is dropped from recordViewItems as well.
                                    uiFieldsArray.remove(p - 1);
                                    fieldsArray.remove(p);
                                    // Stepping p back re-checks the same position, so repeated ids
                                    // next to each other in one section are all removed.
                                    p--;
                                }
                            }
                        }
                        config.get(m).setFieldName(uiFieldsArray);
                    }
                }
				/*
				 * Following code snippet implements the field UPDATE use case
				 */
                for (i = 0; i < updateItems.size(); i++) {
                    UIParams modFields = new UIParams();
                    modFields = (UIParams) updateItems.get(i);
                    //Compare with all the sections
                    for (int m = 0; m < config.size(); m++) {
                        uiFieldsArray = config.get(m).getFieldName();
                        //Compare only with the sections which have field cnfigurations.
                        for (int k1 = m; k1 <= m; k1++) {
                            fieldsArray = (ArrayList<String>) recordViewItems.get(k1);
                            // Starting at 1 skips the section name. A match replaces the whole
                            // UIParams, so every attribute comes from the upgrade file, not only
                            // the ones that changed.
                            for (int p = 1; p < fieldsArray.size(); p++) {
                                if (fieldsArray.get(p).equals(modFields.getId())) {
                                    uiFieldsArray.set(p - 1, modFields);
                                }
                            }
                        }
                        config.get(m).setFieldName(uiFieldsArray);
                    }
                }
				/*
				 * Following code snippet implements the field ADD use case
				 */
                for (i = 0; i < addItems.size(); i++) {
                    // Add entries run in file order. Sections appended here are not in
                    // recordViewItems, so later entries neither see them as existing nor add
                    // fields to them.
                    List<UIParams> uiFieldsArraynew = new ArrayList<UIParams>();
                    ArrayList addedSection = (ArrayList) addItems.get(i);

                    String addedSectionName = addedSection.get(0).toString();
                    String newSection = addedSection.get(1).toString();

                    String isSecHidden = addedSection.get(2).toString();
                    String isSecReadOnly = addedSection.get(3).toString();
                    String secMode = addedSection.get(4).toString();
                    if (newSection.equals("NEW")) {
                        boolean addNewSection = true;
                        //Determining whether the added section is already present in the current Config or not.
                        for (int sectionIndex = 0; sectionIndex < recordViewItems.size(); sectionIndex++) {
                            fieldsArray = (ArrayList<String>) recordViewItems.get(sectionIndex);
                            if (fieldsArray.get(0).equals(addedSectionName)) {
                                addNewSection = false;
                            }
                        }
                        if (addNewSection) {
                            // Positions 0 to 4 hold the section settings, so fields start at index
                            // 5.
                            for (int l = 5; l < addedSection.size(); l++) {
                                UIParams field = new UIParams();
                                field = (UIParams) addedSection.get(l);
                                uiFieldsArraynew.add(field);
                            }
                            //If the section is new then add it in to uiScreenConfig "as it is"
                            UISection newAddedSection = new UISection();
                            newAddedSection.setSecName(addedSectionName);
                            newAddedSection.setSecHidden(isSecHidden);
                            newAddedSection.setSecReadOnly(isSecReadOnly);
                            newAddedSection.setSecConMode(secMode);
                            newAddedSection.setFieldName(uiFieldsArraynew);
                            // A new section goes after all the existing ones.
                            config.add(newAddedSection);

                        }
                    } else {
                        //If the sections is already present then compare it's fields with that of present section in current "UISection".
                        //Compare with all the sections
                        for (int m = 0; m < config.size(); m++) {
                            uiFieldsArray = config.get(m).getFieldName();
                            // The bound at the snapshot size skips sections that the NEW branch
                            // appended earlier in this loop.
                            for (int k1 = m; k1 <= m && k1 < recordViewItems.size(); k1++) {
                                fieldsArray = (ArrayList<String>) recordViewItems.get(k1);
                                if (fieldsArray.get(0).equals(addedSectionName)) {
                                    // if it's present in same section.

                                    for (int l = 5; l < addedSection.size(); l++) {
                                        UIParams field = new UIParams();
                                        field = (UIParams) addedSection.get(l);
                                        // Compares the field at offset l in the added section with
                                        // every id in the snapshot. A field is appended when its
                                        // id is not there yet.
                                        if (!fieldsArray.contains(field.getId())) {
                                            uiFieldsArray.add(field);
                                        }
                                    }
                                }
                            }
                            // Only the section whose name matches gets its list written back; when
                            // no section has that name, nothing is added.
                            if (config.get(m).getSecName().equals(addedSectionName)) {
                                config.get(m).setFieldName(uiFieldsArray);
                            }
                        }
                    }
                }
                /*
				 * End of Field update loop
				 *
				 */

                recordViewItems.clear();
                // The snapshot is rebuilt in the layout createSONString reads by position: name,
                // hid, ro, mode, then field ids.
                for (i = 0; i < config.size(); i++) {
                    uiFieldsArray = config.get(i).getFieldName();
                    ArrayList fieldSectionName = new ArrayList();
                    fieldSectionName.add(config.get(i).getSecName());
                    fieldSectionName.add(config.get(i).getSecHidden());
                    fieldSectionName.add(config.get(i).getSecReadOnly());
                    fieldSectionName.add(config.get(i).getSecConMode());
                    for (j = 0; j < uiFieldsArray.size(); j++) {
                        fieldSectionName.add(uiFieldsArray.get(j).getId());
                    }
                    recordViewItems.add(fieldSectionName);
                }

                String finalString = createSONString(config, recordViewItems);
                // _currentRecord must be loaded before the sync reads it. If no row matches this
                // screen and group, the sync gets the record left by an earlier call.
                setDbRecordToR5ConfigSettingsModel(finalString, screenId, group);
                ScreenDesignerService screen = new ScreenDesignerService();
                screen.syncScreenConfig(_currentRecord);
				/*
				 * End of Screen Config Upgrade code
				 */
            }
        } catch (JSONException e1) {
            Logger.printStackTrace(e1);
        }
    }

    /**
     * The following method assigns currentRecord with DB Record
     *
     * @param xmlconfig
     */
    public static void setDbRecordToR5ConfigSettingsModel(String xmlconfig, String screenCode, String group) {
        // Copies only the first matching row and puts the new JSON in place of its CFS_XMLCONFIG;
        // this method only reads the table.
        GridData queryResult = null;
        DBManager dbQuery = new DBManager();
        String sql = "SELECT * FROM R5CONFIGSETTINGS WHERE CFS_CODE = '" + screenCode + "' AND CFS_GROUP = '" + group + "'";
        queryResult = dbQuery.getData(sql);
        if (queryResult.fieldValues.size() > 0) {
            _currentRecord = new R5CONFIGSETTINGS();
            _currentRecord.CFS_CODE = queryResult.getFieldAsString("CFS_CODE", 0);
            _currentRecord.CFS_COMPTYPE = queryResult.getFieldAsString("CFS_COMPTYPE", 0);
            _currentRecord.CFS_CONFIG = queryResult.getFieldAsString("CFS_CONFIG", 0);
            _currentRecord.CFS_DESK = queryResult.getFieldAsString("CFS_DESK", 0);
            _currentRecord.CFS_GROUP = queryResult.getFieldAsString("CFS_GROUP", 0);
            _currentRecord.CFS_USER = queryResult.getFieldAsString("CFS_USER", 0);
            _currentRecord.CFS_USERTAG = queryResult.getFieldAsString("CFS_USERTAG", 0);
            _currentRecord.CFS_UPDATED = queryResult.getFieldAsDate("CFS_UPDATED", 0);
            _currentRecord.CFS_XMLCONFIG = xmlconfig;
        }
    }

    /**
     * createSONString is used to form the whole configurable screen string in json format.
     *
     * @param uiScreenConfig is a list of id's and its configurations
     * @param fieldLayout    is an object containing list of sections and fields for every section and it also contains configurations like it's hidden, readonly, labels etc.
     * @return a string which contains final JSON string containing form of entire configurable field configurations.
     */

    private static String createSONString(List<UISection> uiScreenConfig, ArrayList fieldLayout) {
        ArrayList fieldArray = new ArrayList();

        // Builds the JSON by concatenating strings: the header stores CODEVERSION as an unquoted
        // version number, and attribute values are inserted as they are.
        String configJSONString = "{ \"version\" : " + GenericUtility.getAppSetting("CODEVERSION") + ", \n";
        // initializing the sections array
        configJSONString += "\"sections\":[";
        // For one entry [A, N, N, X, f1], the loop emits
        // {"name":"A","hid":"N","ro":"N","mode":"X","fields":[{f1's attributes}]. It then adds }]}
        // because A is the last section; a section before the last ends with }, instead.
        for (int i = 0; i < fieldLayout.size(); i++) // for every section in the arrayList
        {
            ArrayList screenInfo = (ArrayList) fieldLayout.get(i);
            for (int j = 0; j < screenInfo.size(); j++) // for every entry of the section
            {
                if (j == 0) {
                    configJSONString += "{\n\"name\":\"" + screenInfo.get(0) + "\",\n";

                } else if (j == 1) {
                    configJSONString += "\"hid\":\"" + screenInfo.get(1) + "\",\n";
                } else if (j == 2) {
                    configJSONString += "\"ro\":\"" + screenInfo.get(2) + "\",\n";
                } else if (j == 3) {
                    configJSONString += "\"mode\":\"" + screenInfo.get(3) + "\",\n";
                    configJSONString += "\"fields\":[";
                    continue;
                } else if (j != 3) {
                    // Checking for the field configurations corresponding to the
                    // current sectionName.
                    outerloop:
                    for (int k = 0; k < uiScreenConfig.size(); k++) {
                        List<UIParams> uiParams = uiScreenConfig.get(k).getFieldName();

                        for (int l = 0; l < uiParams.size(); l++) {
                            UIParams uiParam = uiParams.get(l);
                            if (uiParam.getId().equals(screenInfo.get(j))) {
                                configJSONString += "\n{";
                                configJSONString += "\"id\":\"" + uiParam.getId() + "\",\n";
                                configJSONString += "\"lbl\":\"" + uiParam.getLbl() + "\",\n";
                                configJSONString += "\"type\":\"" + uiParam.getType() + "\",\n";
                                configJSONString += "\"def\":\"" + uiParam.getDef() + "\",\n";
                                configJSONString += "\"ro\":\"" + uiParam.getRo() + "\",\n";
                                configJSONString += "\"rq\":\"" + uiParam.getRq() + "\",\n";
                                configJSONString += "\"len\":\"" + uiParam.getLen() + "\",\n";
                                configJSONString += "\"hid\":\"" + uiParam.getHid() + "\"\n";
                                // The last entry closes the fields array; any other entry leaves a
                                // comma for the next field.
                                if (j == screenInfo.size() - 1) {
                                    configJSONString += "}]";
                                    break outerloop;
                                }
                                configJSONString += "},";
                                break outerloop;
                            }
                        }
                    }
                }
            }
            // A section with no fields closes its empty fields array here.
            if (screenInfo.size() == 4) {
                configJSONString += "]";
            }
            // The last section also closes the sections array and the outer object.
            if (i == fieldLayout.size() - 1) {
                configJSONString += "\n}]}";
            } else {
                configJSONString += "\n},\n";
            }
        }
        return configJSONString;
    }

    /**
     * Reads the keys in the order id, lbl, type, ro, rq, len, hid, def. The first missing key
     * stops the reads, so earlier values are kept and the rest stay empty strings. For example,
     * without rq, id, lbl, type and ro are set and rq, len, hid and def are empty.
     */
    public static UIParams convertJSONtoUIParams(JSONObject fields) {
        UIParams uiParams = new UIParams();
        String id, lbl, type, ro, rq, len, hid, def;
        id = lbl = type = ro = rq = len = hid = def = "";
        try {
            id = fields.getString("id");
            lbl = fields.getString("lbl");
            type = fields.getString("type");
            ro = fields.getString("ro");
            rq = fields.getString("rq");
            len = fields.getString("len");
            hid = fields.getString("hid");
            def = fields.getString("def");
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        uiParams.setId(id);
        uiParams.setLbl(lbl);
        uiParams.setType(type);
        uiParams.setRo(ro);
        uiParams.setRq(rq);
        uiParams.setLen(len);
        uiParams.setHid(hid);
        uiParams.setDef(def);
        return uiParams;
    }

    /**
     * Runs only when the bundled version is above the deployed one. Scripts run in the order
     * DBUpgrade.json lists them. The database is opened, and the full-sync flag later set, only
     * when at least one script applies.
     */
    public static void upgradeDatabase(int pBundleVersion, int pDeployedDBVersion, String pDBPath) {
        if (pBundleVersion > pDeployedDBVersion) {
            // begin DB upgrades
            ArrayList<String> vUpgradeScripts = getUpgradeScripts(pDeployedDBVersion);
            DB vDB = null;
            if (vUpgradeScripts.size() > 0) {
                Log.d("Upgrade Database", "DB Upgrade process is Started for the Logged-in user Current DBVERSION : " + pDeployedDBVersion);
                vDB = new DB(GenericUtility.getApplicationContext(), pDBPath);
                vDB.open();
            }
            for (int i = 0; i < vUpgradeScripts.size(); i++) {
                String vScriptName = upgradeFilesPath + vUpgradeScripts.get(i) + ".sql";
                Log.d("Upgrade Database", "Executing the Script :" + vScriptName);
                // Statements are split at every semicolon, so a semicolon inside a literal or
                // comment also splits there. Each piece is trimmed and has a leading comment
                // stripped before it runs.
                final String vUpgradeStatements[] = readFile(vScriptName).split(";");
                for (int j = 0; j < vUpgradeStatements.length; j++) {
                    String vStatement = vUpgradeStatements[j];
                    vStatement = getStatementIgnoringComments(vStatement.trim());
                    // A failing statement is logged and skipped, and the rest of the script and
                    // the later scripts still run.
                    try {
                        if (!GenericUtility.isStringBlank(vStatement)) {
                            vDB.execSQL(vStatement);
                        }
                    } catch (SQLiteException e) {
                        Log.d("Upgrade Database", "The SQL Command Failed to execute the above statement and here is the stack trace.");
                        e.printStackTrace();
                    }
                }
            }
            if (vDB != null) {
                Log.d("Upgrade Database", "DB Upgrade process is Completed.");
                // Request a full sync.
                Variables.IS_INITIATE_FULL_SYNC = true;
                vDB.close();
            }
        }

    }

    /**
     * Returns the script names whose version is above pDeployedDBVersion; for example, deployed 3
     * with entries 2, 4 and 5 gives the scripts of 4 and 5. A blank version counts as 0. On a
     * JSONException, the names gathered so far are returned, and an empty list means no upgrade.
     */
    private static ArrayList<String> getUpgradeScripts(int pDeployedDBVersion) {
        ArrayList<String> vReturnValue = new ArrayList<String>();
        JSONObject jsonUpgradeDBConfig;
        try {
            jsonUpgradeDBConfig = new JSONObject(readFile(upgradeDB));
            JSONArray vUpgrades = jsonUpgradeDBConfig.getJSONArray("scripts");
            if (vUpgrades != null) {
                for (int i = 0; i < vUpgrades.length(); i++) {
                    JSONObject vJSONObject = vUpgrades.getJSONObject(i);
                    if (vJSONObject != null) {
                        String vVersion = vJSONObject.getString("version");
                        int vVersionInteger = GenericUtility.isStringBlank(vVersion) ? 0 : Integer.valueOf(vVersion);
                        if (vVersionInteger > pDeployedDBVersion) {
                            vReturnValue.add(vJSONObject.getString("script"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vReturnValue;
    }

    /**
     * @Description Removes the comments from the statements. Only one comment supported per statement in the file.
     */
    private static String getStatementIgnoringComments(String pStatement) {
        String vStatement = pStatement;
        Boolean vHasMultiLineComments = false;
        Boolean vHasSingleLineComment = false;

        vHasMultiLineComments = vStatement.contains("/*") && vStatement.contains("*/");
        vHasSingleLineComment = vStatement.contains("--");

        if (vHasMultiLineComments) {
            vStatement = vStatement.substring(vStatement.indexOf("*/") + 2);
        }
        if (vHasSingleLineComment) {
            vStatement = vStatement.substring(vStatement.indexOf("\n") + 1);
        }
        return vStatement;
    }


}
