/*
 * Reads per-screen layout JSON from the R5CONFIGSETTINGS table by screen code and user group,
 * falling back to group "*", and parses it into UISection lists of UIParams fields. Those lists
 * can be merged with user-defined field (UDF) definitions for an entity type. loadScreenConfig
 * keeps two separately parsed copies: a working list that the find, set and enable methods change,
 * and a baseline that the canMakeFieldNot checks read, so a flag that is "YES" in the stored
 * config cannot be cleared. The enable/disable methods and screenConfigParseCompleted need
 * loadScreenConfig to have run first; the find methods return null until then. Saving goes the
 * other way: a layout is turned back into JSON and written for each target group through a Query
 * and the local database, and Query completion is passed on to delegate.
 */
package com.branerix.android.eam.common.UIcls;

import android.content.Context;

import com.branerix.android.eam.common.UIcls.UserDefinedFields.UDFEntityType;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5CONFIGSETTINGS;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenConfig implements QueryEventHandler {

    /**
     * Defaults used by parseScreenConfig when a section has no "mode", "hid" or "ro" key. If "hid"
     * is present but "ro" is missing, both fall back, because one catch resets both values.
     */
    private static final String conmode="BOTH";
    private static final String readOnly="NO";
    private static final String hidden="NO";
    private Context mContext;
    /**
     * Working copy of the loaded sections; setFieldHidden, setFieldReadonly, setFieldRequired, the
     * enable/disable methods and screenConfigParseCompleted all change it in place.
     */
    private List<UISection> mScreenConfigData;
    /**
     * Baseline parsed from the same JSON into separate objects; no setter in this class changes
     * it, so it still holds the stored flags that the canMakeFieldNot checks compare against.
     */
    private List<UISection> mScreenConfigData_DB;
    /**
     * Replaced with a new instance by loadScreenConfig, mergeUDFs and screenConfigParseCompleted;
     * the three-argument getUISections creates one only when it is still null.
     */
    public UserDefinedFields userFields;
    /**
     * Receives the QueryOnComplete callbacks that the Query objects created in saveScreenConfig
     * send to this class.
     */
    public QueryEventHandler delegate;
    public Object observer;


    public ScreenConfig(Context context)
    {
        mContext= context;
    }
    
    /**
     * Sets the read-only flag of each field in every working section. Fields whose baseline "ro"
     * is "YES" are skipped, so they keep whatever value they already have.
     */
    public void enableDisableAllFields(boolean isReadonly){

        for (int i = 0; i < mScreenConfigData.size(); i++) {
            List<UIParams> uiparams = mScreenConfigData.get(i).getFieldName();
            for (int j = 0; j < uiparams.size(); j++) {
             if (canMakeFieldNotReadOnly(uiparams.get(j).getId())){
                uiparams.get(j).setRo(isReadonly?"YES":"NO");
             }
          }
        }
    }
    
    /**
     * Walks sections in order and then fields in order, and returns the first field whose id
     * matches, so a duplicate id in a later section is never found. sId must not be null, because
     * it is the receiver of equals.
     */
    public  UIParams findField(String sId)
    {
        if(mScreenConfigData!=null) {
            for (int i = 0; i < mScreenConfigData.size(); i++) {
                List<UIParams> uiparams = mScreenConfigData.get(i).getFieldName();
                for (int j = 0; j < uiparams.size(); j++) {
                    if (sId.equals(uiparams.get(j).getId())) {
                        return uiparams.get(j);
                    }
                }
            }
            return null;
        }
        else{
            return null;
        }
    }

    /**
     * Matches against the stored section name. parseScreenConfig renames the UDF section to the
     * localized "User Defined Fields" text, so that section must be looked up by the localized
     * name.
     */
    public  UISection findSection(String sId)
    {
        if(mScreenConfigData!=null) {
            for (int i = 0; i < mScreenConfigData.size(); i++) {
                String secName = mScreenConfigData.get(i).getSecName();
                if(sId.equals(secName))
                {
                    return mScreenConfigData.get(i);
                }
            }
            return null;
        }
        else{
            return null;
        }
    }
    /**
     * Same search as findField, but over the baseline list, so the result reflects the stored
     * config rather than runtime changes.
     */
    private UIParams findField_db(String sId)
    {
        if(mScreenConfigData_DB!=null)
        {
        for(int i=0;i< mScreenConfigData_DB.size();i++)
        {
            List<UIParams> uiparams=mScreenConfigData_DB.get(i).getFieldName();
            for (int j=0; j<uiparams.size();j++){
                if(sId.equals(uiparams.get(j).getId())){
                    return uiparams.get(j);
                }
            }
        }
        return null;
        }
        else {
            return null;
        }
    }

    /**
     * Searches the UDF definition lists attached to the working sections. loadScreenConfig
     * attaches the same list to every parsed section, so the first section usually gives the
     * match.
     */
    private UserDefinedFields.UDF findUDFData(String UDFField)
    {
        if(mScreenConfigData!=null)
        {
            for(int i=0;i<mScreenConfigData.size();i++)
            {
                List<UserDefinedFields.UDF> udf=mScreenConfigData.get(i).getUDFFields();
                for (int j=0; j<udf.size();j++){
                    if(UDFField.equals(udf.get(j).UDF_FIELD)){
                        return udf.get(j);
                    }
                }
            }
            return null;
        }
        else {
            return null;
        }
    }
    /**
     * Returns null when nothing is loaded and an empty list when there are no sections.
     */
    private List<UserDefinedFields.UDF> getListUDFData()
    {
        List<UserDefinedFields.UDF> udf= new ArrayList<UserDefinedFields.UDF>();;
        if(mScreenConfigData==null){
            return null;
        }
        else{
            for (int i=0; i<mScreenConfigData.size();i++){
                // Each pass overwrites udf, so the result is the UDF list of the last section, not
                // a combination of all sections.
                udf=mScreenConfigData.get(i).getUDFFields();

            }
        }
        return udf;
    }
    public  List<UISection> getScreenConfig()
    {
        return  mScreenConfigData;
    }



    /**
     * Looks up by screen code only, with no group filter, and parses whatever single value
     * queryScalar returns.
     */
    public List<UISection> getUISections(String ScreenName) throws Exception
    {

        String jsonString = getScreenConfigJSON(ScreenName);
        try {
            List<UISection> retUISections = parseScreenConfig(jsonString);
            return retUISections;
        } catch (Exception e) {
            throw e;
        }
    }
    public String getScreenConfigJSON(String CFS_CODE){

        DBManager db = new DBManager();
        // The code is escaped by doubling single quotes before it is placed inside the SQL
        // literal.
        String resultQuery="SELECT CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_CODE = '"+ escapeSqlText(CFS_CODE)+ "'";
        String jsonString = db.queryScalar(resultQuery);

        return jsonString;
    }

    /**
     * Tries the given group first; when no row exists for it, the shared "*" row is used instead.
     */
    public List<UISection> getUISections(String ScreenName, String groupName) throws Exception
    {

       String jsonString = getScreenConfigJSON(ScreenName, groupName);

       if (jsonString==null){
           jsonString= getScreenConfigJSON(ScreenName, "*");
       }

        try {
            List<UISection> retUISections = parseScreenConfig(jsonString);

            return retUISections;
        } catch (Exception e) {

            throw e;
        }

    }
    /**
     * Like the two-argument overload, but when entityType is given, UDFs are merged. If the parsed
     * config already has a UDF section, the first one found is synced with mergeUDFs. Otherwise
     * each generated UDF section that holds at least one field is appended to the end.
     */
    public List<UISection> getUISections(String ScreenName, String groupName,UDFEntityType entityType) throws Exception
    {
        String jsonString = getScreenConfigJSON(ScreenName, groupName);
         if (jsonString==null){
             jsonString= getScreenConfigJSON(ScreenName,"*");
        }

        try {
            List<UISection> retUISections = parseScreenConfig(jsonString);

            if (entityType!=null){
                Boolean UDFSectionFound = false;
                int udfSectionIndex=-1;
                if (userFields==null){
                    userFields =new UserDefinedFields(mContext);
                }
                for (int i = 0; i < retUISections.size(); i++) {
                    if (retUISections.get(i).getIsUDFSection()) {
                        UDFSectionFound = true;
                        udfSectionIndex=i;
                        break;
                    }
                }
                if (UDFSectionFound==false){
                List<UISection> retUDFUISections= userFields.loadingParamsData(entityType);

                // Each generated section that has fields is appended once.
                for (int i=0; i<retUDFUISections.size();i++) {
                    if (retUDFUISections.get(i).getFieldName().size() > 0) {
                        retUISections.add(retUDFUISections.get(i));
                    }

                }
                }

                else {
                    retUISections = mergeUDFs(retUISections, entityType, udfSectionIndex);
                }

            }
            return retUISections;
        } catch (Exception e) {


            throw e;
        }
    }

    /**
     * Static version that filters by both code and group, each escaped before it is placed in the
     * SQL text.
     */
    public static String getScreenConfigJSON(String CFS_CODE,String CFS_GROUP)
    {
        DBManager db;
        db = new DBManager();
        String resultQuery="SELECT CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_CODE = '"+ escapeSqlText(CFS_CODE) + "' AND CFS_GROUP = '"+ escapeSqlText(CFS_GROUP)+ "'" ;
        String jsonString = db.queryScalar(resultQuery);

        return jsonString;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal; for example O'Brien
     * becomes O''Brien. A null input stays null, and string concatenation then writes it as the
     * text null.
     */
    private static String escapeSqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    // Layout rows marked "S" open a section; other rows carry the field id in column 2
    private String createJSONString(List<UISection> uiScreenConfig, HashMap<Integer, ArrayList<String>> fieldLayout)
    {

        // The version setting is inserted without quotes, so its value must read as a bare JSON
        // value, such as a number, for the result to parse.
        String configJSONString="{ \"version\" : " + GenericUtility.getAppSetting("CODEVERSION") +", \n";
        configJSONString += "\"sections\":[";

        for (int i = 0; i < fieldLayout.keySet().size(); i++){

            ArrayList<String> fieldRow= fieldLayout.get(i);

            // Column 0 holds the row kind. Any row that is not "S" is treated as a field row.
            if (!fieldRow.get(0).equals("S")) {

                String fieldId= fieldRow.get(2);

                // The label lets the search stop at the first matching field across all sections.
                sectionLoop:
                for (int k=0; k<uiScreenConfig.size();k++)
                {
                    List<UIParams> uiParams = uiScreenConfig.get(k).getFieldName();

                    for (int j=0; j<uiParams.size(); j++)
                    {
                        UIParams uiParam = uiParams.get(j);
                        String ro=uiParam.getRo();
                        String rq=uiParam.getRq();
                        String hid=uiParam.getHid();
                        String def= uiParam.getDef();
                        if (def == null)
                            def = "";
                        if (hid.equals("true") || hid.equals("YES"))
                            hid = "YES";
                        else
                            hid = "NO";

                        if (ro.equals("true") || ro.equals("YES"))
                            ro = "YES";
                        else
                            ro = "NO";

                        if (rq.equals("true") || rq.equals("YES"))
                            rq = "YES";
                        else
                            rq = "NO";

                        if(uiParam.getId().equals(fieldId)){
                            configJSONString += "\n{";
                            configJSONString += "\"id\":\"" + uiParam.getId() + "\",\n";
                            // Quotes are left as typed: the SQL that stores the JSON escapes them.
                            // Double quotes in a label or default are not escaped, so they would
                            // break the JSON.
                            configJSONString += "\"lbl\":\"" + uiParam.getLbl().trim() + "\",\n";
                            configJSONString += "\"type\":\"" + uiParam.getType() + "\",\n";
                            configJSONString += "\"def\":\"" + def + "\",\n";
                            configJSONString += "\"ro\":\"" + ro + "\",\n";
                            configJSONString += "\"rq\":\"" + rq + "\",\n";
                            configJSONString += "\"len\":\"" + uiParam.getLen() + "\",\n";
                            configJSONString += "\"hid\":\"" + hid + "\"\n";
                            configJSONString += "}";
                            break sectionLoop;

                        }
                    }

                }

            }


            else{
                String vSectionName=fieldRow.get(2).trim();

                // A localized UDF section name is stored under the English name; parseScreenConfig
                // accepts either form, so the section is still recognized later.
                if (GenericUtility.isStringEqual(vSectionName,GenericUtility.getString("User Defined Fields") )){
                    vSectionName="User Defined Fields";
                }
                configJSONString += "{\n\"name\":\"" + vSectionName + "\",\n";
                configJSONString += "\"fields\":[";
            }

            // Separators depend on the next row. A comma follows a field when the next row is "R";
            // a section is closed with "]}," before the next "S" row, and with "]}" after the last
            // row. For example, rows S(A), R(f1), R(f2), S(B), R(f3) give A:[f1,f2] and then
            // B:[f3].
            if ((i + 1) < fieldLayout.keySet().size()) {
                ArrayList<String> nextRow= fieldLayout.get(i+1);

                if(nextRow.get(0).equals("R") && !fieldRow.get(0).equals("S")){
                    configJSONString += ",\n";
                }
                else{
                    // A section row followed directly by another section row is closed here, which
                    // yields an empty "fields" array.
                    if (nextRow.get(0).equals("S")) {
                        configJSONString += "]\n},";
                    }
                }
            }
            else {
                configJSONString += "]\n}";
            }
        }
        configJSONString += "]}";
        return configJSONString;
    }

    /**
     * Builds the JSON once and writes it for every group in the comma-separated toGroups. Entries
     * are not trimmed, and empty entries are skipped; "A,,B" writes A and B. It returns true
     * whatever the individual writes do.
     */
    public boolean saveScreenConfig( List<UISection> uiScreenConfig, HashMap<Integer, ArrayList<String>> recordLayout, String screenId, String toGroups)
    {

        DBManager dbQuery = new DBManager();

        //Prepare JSON string
        String jsonString = createJSONString(uiScreenConfig, recordLayout);

        String[] groups = toGroups.split(",");

        Query _webQuery = new Query();
        _webQuery.delegate = this;

        for (int i = 0; i < groups.length; i++) {

            String groupName = groups[i];

            if (!groupName.equals("")) {

                //Check if record is already present in R5CONFIGSETTINGS table
                String sqlget = "select * from R5CONFIGSETTINGS where CFS_CODE = '" + escapeSqlText(screenId) + "' AND CFS_GROUP = '" + escapeSqlText(groupName) + "'";
                // The local table decides between insert and update for this code and group.
                GridData gridDatanew = dbQuery.getData(sqlget);

                QueryParameters params = new QueryParameters();

                params.addField("CFS_CODE", screenId);
                params.addField("CFS_GROUP", groupName);
                params.addField("CFS_XMLCONFIG", jsonString);

                R5CONFIGSETTINGS configSettings = new R5CONFIGSETTINGS();

                // A new row gets fixed defaults: user "*", type "U", config and desk "1", user tag
                // "0" and the current time.
                if (gridDatanew.fieldValues.size() == 0) {
                    configSettings.CFS_CODE = screenId;
                    configSettings.CFS_GROUP = groupName;
                    configSettings.CFS_XMLCONFIG = jsonString;
                    configSettings.CFS_COMPTYPE = "U";
                    configSettings.CFS_USER = "*";
                    configSettings.CFS_CONFIG = "1";
                    configSettings.CFS_USERTAG = "0";
                    configSettings.CFS_DESK = "1";
                    configSettings.CFS_UPDATED=new Date();


                    // In connected mode the new row also goes into the local table at once.
                    // Otherwise it is only handed to the Query.
                    if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
                        _webQuery.addModel(configSettings);
                        addScreenConfigLocally(configSettings);
                    } else {
                        _webQuery.addModel(configSettings);
                    }
                } else {

                    // An existing row keeps its stored columns, and only the JSON is replaced.
                    // Both connection modes update the local row as well as the Query.
                    configSettings.CFS_CODE=gridDatanew.getFieldAsString("CFS_CODE",0)  ;
                    configSettings.CFS_COMPTYPE=gridDatanew.getFieldAsString("CFS_COMPTYPE",0)  ;
                    configSettings.CFS_CONFIG=gridDatanew.getFieldAsString("CFS_CONFIG",0)  ;
                    configSettings.CFS_DESK=gridDatanew.getFieldAsString("CFS_DESK",0)  ;
                    configSettings.CFS_GROUP=gridDatanew.getFieldAsString("CFS_GROUP",0)  ;
                    configSettings.CFS_USER=gridDatanew.getFieldAsString("CFS_USER",0)  ;
                    configSettings.CFS_USERTAG=gridDatanew.getFieldAsString("CFS_USERTAG",0)  ;
                    configSettings.CFS_UPDATED=gridDatanew.getFieldAsDate("CFS_UPDATED",0)  ;
                    configSettings.CFS_XMLCONFIG = jsonString;

                    if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
                        _webQuery.updateModel(configSettings);
                        updateScreenConfigLocally(configSettings);
                    } else {

                        _webQuery.updateModel(configSettings);
                        updateScreenConfigLocally(configSettings);
                    }

                }
            }
        }
        return true;

    }


    /**
     * Same per-group insert-or-update flow as the other saveScreenConfig, but it writes a JSON
     * string the caller has already built and returns nothing.
     */
    public void saveScreenConfig( String pJSONString, String screenId, String toGroups)
    {

        DBManager dbQuery = new DBManager();

        String[] groups = toGroups.split(",");

        Query _webQuery = new Query();
        _webQuery.delegate = this;

        for (int i = 0; i < groups.length; i++) {

            String groupName = groups[i];

            if (!groupName.equals("")) {

                //Check if record is already present in R5CONFIGSETTINGS table
                String sqlget = "select * from R5CONFIGSETTINGS where CFS_CODE = '" + escapeSqlText(screenId) + "' AND CFS_GROUP = '" + escapeSqlText(groupName) + "'";
                GridData gridDatanew = dbQuery.getData(sqlget);

                QueryParameters params = new QueryParameters();

                params.addField("CFS_CODE", screenId);
                params.addField("CFS_GROUP", groupName);
                params.addField("CFS_XMLCONFIG", pJSONString);

                R5CONFIGSETTINGS configSettings = new R5CONFIGSETTINGS();

                // A new row gets the same fixed defaults as in the other overload; locally it is
                // inserted only in connected mode.
                if (gridDatanew.fieldValues.size() == 0) {
                    configSettings.CFS_CODE = screenId;
                    configSettings.CFS_GROUP = groupName;
                    configSettings.CFS_XMLCONFIG = pJSONString;
                    configSettings.CFS_COMPTYPE = "U";
                    configSettings.CFS_USER = "*";
                    configSettings.CFS_CONFIG = "1";
                    configSettings.CFS_USERTAG = "0";
                    configSettings.CFS_DESK = "1";
                    configSettings.CFS_UPDATED=new Date();


                    if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
                        _webQuery.addModel(configSettings);
                        addScreenConfigLocally(configSettings);
                    } else {
                        _webQuery.addModel(configSettings);
                    }
                } else {

                    // An existing row keeps its stored columns apart from the replaced JSON, and
                    // is updated both through the Query and locally.
                    configSettings.CFS_CODE=gridDatanew.getFieldAsString("CFS_CODE",0)  ;
                    configSettings.CFS_COMPTYPE=gridDatanew.getFieldAsString("CFS_COMPTYPE",0)  ;
                    configSettings.CFS_CONFIG=gridDatanew.getFieldAsString("CFS_CONFIG",0)  ;
                    configSettings.CFS_DESK=gridDatanew.getFieldAsString("CFS_DESK",0)  ;
                    configSettings.CFS_GROUP=gridDatanew.getFieldAsString("CFS_GROUP",0)  ;
                    configSettings.CFS_USER=gridDatanew.getFieldAsString("CFS_USER",0)  ;
                    configSettings.CFS_USERTAG=gridDatanew.getFieldAsString("CFS_USERTAG",0)  ;
                    configSettings.CFS_UPDATED=gridDatanew.getFieldAsDate("CFS_UPDATED",0)  ;
                    configSettings.CFS_XMLCONFIG = pJSONString;

                    if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
                        _webQuery.updateModel(configSettings);
                        updateScreenConfigLocally(configSettings);
                    } else {

                        _webQuery.updateModel(configSettings);
                        updateScreenConfigLocally(configSettings);
                    }

                }
            }
        }

    }


    /**
     * Writes fixed values for user, type, config, desk and user tag instead of the record's own
     * fields. It stamps the current time through SQLite's datetime(), marks DMLTYPE "N", and
     * reports true as soon as executeNonQuery returns.
     */
    private boolean addScreenConfigLocally(R5CONFIGSETTINGS record)
    {
        String sqlinsert;
        DBManager dbQuery = new DBManager();
        boolean isInserted=false;
        //Prepare query to insert new record in local database
        sqlinsert="insert into R5CONFIGSETTINGS (CFS_CODE, CFS_GROUP, CFS_USER, CFS_COMPTYPE, CFS_CONFIG, CFS_DESK, CFS_XMLCONFIG, CFS_UPDATED, CFS_USERTAG, DMLTYPE)  " +
                "values('"+ escapeSqlText(record.CFS_CODE) +"', '"+ escapeSqlText(record.CFS_GROUP) +"', '*', 'U', 1, 1, '"+ escapeSqlText(record.CFS_XMLCONFIG) +"', datetime('"+ GenericUtility.date_SimpleFormat(new Date()) +"'), 0, 'N')";

        dbQuery.executeNonQuery(sqlinsert);
        isInserted = true;
        return isInserted;

    }

    /**
     * Replaces only the JSON, the timestamp and DMLTYPE "N" on the row matching the record's code
     * and group. It returns true once executeNonQuery returns.
     */
    private boolean updateScreenConfigLocally(R5CONFIGSETTINGS record)
    {
        DBManager dbQuery = new DBManager();
        boolean isUpdated=false;
        String sqlUpdate;
        String dmlType = "N";

        sqlUpdate = "Update R5CONFIGSETTINGS set CFS_XMLCONFIG = '" + escapeSqlText(record.CFS_XMLCONFIG) + "', CFS_UPDATED = datetime('"+ GenericUtility.date_SimpleFormat(new Date()) + "'), DMLTYPE = '"+ dmlType + "' WHERE CFS_CODE = '"+ escapeSqlText(record.CFS_CODE) + "' AND CFS_GROUP = '"+ escapeSqlText(record.CFS_GROUP) +"'";

        dbQuery.executeNonQuery(sqlUpdate);

        isUpdated = true;

        return isUpdated;

    }



    /**
     * Forwards completion from either saveScreenConfig overload to delegate, and does nothing when
     * no delegate is set.
     */
    @Override
    public void QueryOnComplete(QueryResponse response)
    {
        if (delegate!=null) {
            delegate.QueryOnComplete(response);
        }

    }
        /**
         * Loads the screen for the logged-in user's group, falling back to "*". It parses the JSON
         * twice so the working list and the baseline share no objects. When entityType is given,
         * both copies get their UDF handling: generated UDF sections are appended, or an existing
         * UDF section is merged.
         */
        public void loadScreenConfig(String ScreenName,UDFEntityType entityType) throws  Exception
    {
        List<UISection> retUISections;
        List<UISection> retUISections_db;

        String jsonString = getScreenConfigJSON(ScreenName,GenericUtility.getSessionData().getLogInUser().getGrp());
        if (jsonString==null){
        jsonString= getScreenConfigJSON(ScreenName,"*");
        }


        try {
            retUISections = parseScreenConfig(jsonString);
            retUISections_db = parseScreenConfig(jsonString);

            if (entityType!=null) {
                Boolean UDFSectionFound = false;
                userFields = new UserDefinedFields(mContext);
                int udfSectionIndex = -1;
                List<UserDefinedFields.UDF> objUDF = new ArrayList<UserDefinedFields.UDF>();
                objUDF = userFields.getUDFDefinationForEntity(entityType);
                // This loop does not stop at the first UDF section, so if several exist the last
                // index is used. Every parsed working section gets the entity's UDF definition
                // list.
                for (int i = 0; i < retUISections.size(); i++) {
                    if (retUISections.get(i).getIsUDFSection()) {
                        UDFSectionFound = true;
                        udfSectionIndex = i;
                    }
                    retUISections.get(i).setUDFFields(objUDF);
                }
                if (!UDFSectionFound) {

                    List<UISection> retUDFUISections = userFields.loadingParamsData(entityType);
                    List<UISection> retUDFUISections_db = new UserDefinedFields(mContext).loadingParamsData(entityType);
                    for (int i = 0; i < retUDFUISections.size(); i++) {
                        if (retUDFUISections.get(i).getFieldName().size() > 0) {
                            // Generated UDF sections are loaded twice, each by its own
                            // UserDefinedFields, so the two copies share no section, list or field.
                            retUISections.add(retUDFUISections.get(i));
                            retUISections_db.add(retUDFUISections_db.get(i));
                        }

                    }

                } else {
                     retUISections = mergeUDFs(retUISections, entityType, udfSectionIndex);
                     // mergeUDFs is run separately for each copy, so each copy gets its own
                     // controls, and the baseline is not tied to the working list.
                     retUISections_db = mergeUDFs(retUISections_db, entityType, udfSectionIndex);

                }

            }
        }

        catch (Exception e) {
            throw e;
        }
        // Both fields are assigned only after parsing and merging succeed, so an exception leaves
        // the previously loaded configuration in place.
        mScreenConfigData=retUISections;
        mScreenConfigData_DB=retUISections_db;
    }

    // Syncs UDF fields in the config with the entity's UDF definitions: relabels known ones,
    // drops unknown UDF fields and adds missing ones to the UDF section
    private List<UISection> mergeUDFs(List<UISection> uiSections,UDFEntityType entityType,int udfSectionIndex){
        userFields =new UserDefinedFields(mContext);
        List<UserDefinedFields.UDF> objUDF=new ArrayList<>();
        objUDF=userFields.getUDFDefinationForEntity(entityType);
        List<UIParams> paramsToremove= new ArrayList<UIParams>();

        // Removal is deferred until a section has been scanned, so deleting entries does not shift
        // the indices the j loop is walking.
        if (uiSections!=null) {
            for (int i = 0; i < uiSections.size(); i++) {
                for (int j = 0; j < uiSections.get(i).getFieldName().size(); j++) {
                    UIParams param = uiSections.get(i).getFieldName().get(j);
                    Boolean paramFound = false;
                    for (int k = 0; k < objUDF.size(); k++) {
                        UserDefinedFields.UDF udf = objUDF.get(k);
                        if (param.getId().equals(udf.UDF_FIELD)) {
                            paramFound = true;
                            objUDF.get(k).foundInConfig = true;
                            uiSections.get(i).getFieldName().get(j).setLbl(udf.UDF_FIELDLABEL);
                        }
                    }
                    // Only ids starting with "UDF" can be dropped; other fields stay even when no
                    // definition matches them.
                    if (param.getId().startsWith("UDF")) {
                        if (paramFound == false) {
                            paramsToremove.add(uiSections.get(i).getFieldName().get(j));
                        }
                    }


                }
                if (paramsToremove.size() > 0) {
                    for (int k = 0; k < paramsToremove.size(); k++) {
                        uiSections.get(i).getFieldName().remove(paramsToremove.get(k));
                    }
                    paramsToremove.clear();
                }
            }
        }

        if (udfSectionIndex==-1){
            List<UISection> retUDFUISections= userFields.loadingParamsData(entityType);
            for (int i=0; i<retUDFUISections.size();i++) {
                retUDFUISections.get(i).getFieldName().clear();
                for (UserDefinedFields.UDF udf : objUDF) {
                    retUDFUISections.get(i).getFieldName().add(userFields.createUDFControls(udf));
                }
                retUDFUISections.get(udfSectionIndex).setUDFFields(objUDF);
                uiSections.addAll(retUDFUISections);
            }
        }
        else {
            // Definitions not already placed anywhere get new controls appended to the UDF
            // section.
            if (objUDF.size() > 0) {
                List<UIParams> params = uiSections.get(udfSectionIndex).getFieldName();
                for (UserDefinedFields.UDF udf : objUDF) {
                    if (!udf.foundInConfig) {
                        params.add(userFields.createUDFControls(udf));
                    }
                }
                uiSections.get(udfSectionIndex).setFieldName(params);
                uiSections.get(udfSectionIndex).setUDFFields(objUDF);
            } else {
                uiSections.remove(udfSectionIndex);
            }
        }
        return uiSections;
    }

    /**
     * Adds UDFs to the already loaded working list for an object type code. "A" maps to Equipment,
     * "P" to Position, "S" to System and "L" to Location, and any other non-blank code stays
     * Equipment. A blank code does nothing. The baseline is not updated here.
     */
    public void screenConfigParseCompleted(String OBRType) throws Exception{

        try{

            List<UISection> retUDFUISections=null;
            Boolean udfSectionFound=false;
            int udfSectionIndex=-1;
            UDFEntityType udfEntityType=UDFEntityType.UDFEntityTypeEquipment;




            if(!GenericUtility.isStringBlank(OBRType)) {

                for (int i = 0; i < mScreenConfigData.size(); i++) {
                    if (mScreenConfigData.get(i).getIsUDFSection()) {
                        udfSectionFound = true;
                        udfSectionIndex = i;
                        break;
                    }
                }
                userFields =new UserDefinedFields(mContext);

                if(OBRType.equals("A")){
                    udfEntityType=UDFEntityType.UDFEntityTypeEquipment;
                }
                else if(OBRType.equals("P")){
                    udfEntityType=UDFEntityType.UDFEntityTypePosition;
                }
                else if (OBRType.equals("S")){
                    udfEntityType=UDFEntityType.UDFEntityTypeSystem;
                }
                else if(OBRType.equals("L")){
                    udfEntityType=UDFEntityType.UDFEntityTypeLocation;
                }
                retUDFUISections= userFields.loadingParamsData(udfEntityType);
            }


            // If the working list has a UDF section, it is synced with mergeUDFs. Otherwise each
            // generated section with at least one field is appended.
            if (udfSectionFound){
                mScreenConfigData= mergeUDFs(mScreenConfigData,udfEntityType,udfSectionIndex );
            }
            else{
                for (int i=0; retUDFUISections != null && i<retUDFUISections.size();i++) {
                    if(retUDFUISections != null) {

                        if (retUDFUISections.get(i).getFieldName().size() > 0) {
                            mScreenConfigData.add(retUDFUISections.get(i));
                        }
                    }
                }

            }

        }
        catch (Exception e) {
            throw e;

        }

    }
    /**
     * Expects {"sections":[{"name","fields":[...]}]}. Sections may also carry "hid", "ro" and
     * "mode", with defaults from the constants. Each field needs id, lbl, type, ro, rq, len, hid
     * and def, or a JSONException is thrown to the caller. Flag text is kept as written, so only
     * "YES" counts as set in the canMakeFieldNot checks.
     */
    public List<UISection> parseScreenConfig(String jsonString) throws Exception
    {
        List<UISection> objUISection = new ArrayList<UISection>();


        try {
            JSONObject jObject = new JSONObject(jsonString);
            //list of sections
            JSONArray secArray = jObject.getJSONArray("sections");

            for (int i = 0; i < secArray.length(); i++) {

                UISection uiSection = new UISection();
                List<UIParams> objUIParams = new ArrayList<UIParams>();

                String name = secArray.getJSONObject(i).getString("name");
                String localVisible, localEditable,localConmode=conmode;
                try {
                    localVisible = secArray.getJSONObject(i).getString("hid");
                    localEditable = secArray.getJSONObject(i).getString("ro");
                } catch (JSONException e) {
                    localVisible = hidden;
                    localEditable = readOnly;

                }
                try {
                    localConmode=secArray.getJSONObject(i).getString("mode");
                } catch (JSONException e) {
                    localConmode = conmode;
                }
                JSONArray fieldArray = secArray.getJSONObject(i).getJSONArray("fields");

                for (int j = 0; j < fieldArray.length(); j++) {

                    UIParams uiParams = new UIParams();

                    String id = fieldArray.getJSONObject(j).getString("id");
                    String lbl = fieldArray.getJSONObject(j).getString("lbl");
                    String type = fieldArray.getJSONObject(j).getString("type");
                    String ro = fieldArray.getJSONObject(j).getString("ro");
                    String rq = fieldArray.getJSONObject(j).getString("rq");
                    String len = fieldArray.getJSONObject(j).getString("len");
                    String hid = fieldArray.getJSONObject(j).getString("hid");
                    String def = fieldArray.getJSONObject(j).getString("def");

                    uiParams.setId(id);
                    uiParams.setLbl(lbl);
                    uiParams.setType(type);
                    uiParams.setRo(ro);
                    uiParams.setRq(rq);
                    uiParams.setLen(len);
                    uiParams.setHid(hid);
                    uiParams.setDef(def);


                    objUIParams.add(uiParams);

                }
                // Either the English or the localized "User Defined Fields" name marks the UDF
                // section, and the section is then always named with the localized text.
                uiSection.setIsUDFSection((GenericUtility.isStringEqual("User Defined Fields", name)) || (GenericUtility.isStringEqual(GenericUtility.getString("User Defined Fields"), name)));
                if (uiSection.getIsUDFSection()) {
                    String vUDFSectionName = GenericUtility.getString("User Defined Fields");
                    uiSection.setSecName(vUDFSectionName);
                } else {
                    uiSection.setSecName(name);
                }


                uiSection.setSecReadOnly(localEditable);
                uiSection.setSecHidden(localVisible);
                uiSection.setSecConMode(localConmode);

                uiSection.setFieldName(objUIParams);
                objUISection.add(uiSection);

            }
            return objUISection;

        }
        catch (Exception e){
            throw e;
        }
    }

    /**
     * Unknown ids are ignored. A field whose baseline "hid" is "YES" is never changed.
     */
    public void setFieldHidden(String sId, boolean bHid)
    {
        UIParams field = findField(sId);
        if(field!=null) {
            if(canMakeFieldNotHidden(sId)) {
                field.setHid(bHid ? "YES" : "NO");
            }
        }
    }

    /**
     * Unlike the field setters, there is no baseline check, so any found section can be shown or
     * hidden.
     */
    public void setSectionHidden(String sName, boolean bHid)
    {
        UISection section = findSection(sName);
        if(section!=null) {
            if(bHid){
                section.setSecHidden("YES");
            }
            else{
                section.setSecHidden("NO");
            }
        }
    }

    /**
     * Unknown ids are ignored. A field whose baseline "ro" is "YES" keeps its current value.
     */
    public void setFieldReadonly(String sId, boolean bRo)
    {
        UIParams field = findField(sId);
        if(field!=null) {
            if(canMakeFieldNotReadOnly(sId)) {
                field.setRo(bRo ? "YES" : "NO");
            }
        }
    }

    /**
     * Unknown ids are ignored. A field whose baseline "rq" is "YES" keeps its current value.
     */
    public void setFieldRequired(String sId, boolean bRq)
    {
        UIParams field = findField(sId);
        if(field!=null) {
            if(canMakeFieldNotRequired(sId)) {
                field.setRq(bRq ? "YES" : "NO");
            }
        }
    }

    /**
     * Returns null when no working section lists a UDF with that field name.
     */
    public UserDefinedFields.UDF setUDFData(String UDFField)
    {
        UserDefinedFields.UDF udf=findUDFData(UDFField);
        if(udf!=null)
        {
            udf.setUDFFields(udf);
        }

        return udf;
    }
    /**
     * Returns true when the id is absent from the baseline or its stored "ro" is anything but
     * "YES". For example, with stored "YES", setFieldReadonly(id, false) is ignored and the field
     * stays read-only.
     */
    public Boolean canMakeFieldNotReadOnly(String sId)
    {
        UIParams field = findField_db(sId);
        if(field!=null)
        {
            if(field.getRo().equals("YES"))
            {
                return false;
            }
        }
        return true;


    }
    /**
     * Returns true when the id is absent from the baseline or its stored "hid" is anything but
     * "YES".
     */
    public Boolean canMakeFieldNotHidden(String sId)
    {
        UIParams field = findField_db(sId);
        if(field!=null)
        {
            if(field.getHid().equals("YES"))
            {
                return false;
            }
        }
        return true;


    }
    /**
     * Returns true when the id is absent from the baseline or its stored "rq" is anything but
     * "YES".
     */
    public Boolean canMakeFieldNotRequired(String sId)
    {
        UIParams field = findField_db(sId);
        if(field!=null)
        {
            if(field.getRq().equals("YES"))
            {
                return false;
            }
        }
        return true;


    }
    /**
     * Returns the last working section's UDF list, or null when nothing is loaded.
     */
    public List<UserDefinedFields.UDF> setListUDFData()
    {


        List<UserDefinedFields.UDF> udf=getListUDFData();


        return udf;
    }


    /**
     * Only sections flagged as UDF are changed, and fields whose baseline "ro" is "YES" are
     * skipped.
     */
    public void enableDisableUDFFields(boolean isReadonly){

        for (int i = 0; i < mScreenConfigData.size(); i++) {
            if (mScreenConfigData.get(i).getIsUDFSection()) {
                List<UIParams> uiparams = mScreenConfigData.get(i).getFieldName();
                for (int j = 0; j < uiparams.size(); j++) {

                    if (uiparams != null) {
                        if (canMakeFieldNotReadOnly(uiparams.get(j).getId())) {
                            uiparams.get(j).setRo(isReadonly ? "YES" : "NO");
                        }
                    }
                }
            }
        }

    }
    /**
     * Matches sections by the localized "Custom Fields" name. There is no baseline check here, so
     * this overrides read-only flags set in the stored config.
     */
    public void enableDisableCustomFields(boolean isReadonly){

        for (int i = 0; i < mScreenConfigData.size(); i++) {
            if (mScreenConfigData.get(i).getSecName().equals(GenericUtility.getString("Custom Fields"))) {
                List<UIParams> uiparams = mScreenConfigData.get(i).getFieldName();
                for (int j = 0; j < uiparams.size(); j++) {
                    uiparams.get(j).setRo(isReadonly?"YES":"NO");

                }
            }
        }

    }
}
