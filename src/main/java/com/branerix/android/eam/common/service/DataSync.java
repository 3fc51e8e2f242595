/*
 * Downloads server data grids page by page into the local SQLite tables, either as a first full
 * load or as an incremental refresh, and reports progress and a final status to a listener. The
 * work list comes from r5listentity: getNextGrid takes rows from its head, skips grids that are
 * not due, and registers each started grid in gridInfoCollection, while downloadNextEntity sends
 * the request. Responses arrive in QueryOnComplete, which hands each page to a DataHandler
 * AsyncTask for insert, update or delete and then asks for the next page or the next grid. A full
 * or incremental data run keeps two chains of requests going side by side. The run ends in
 * checkComplete only when the list is empty, no grid is in flight and no page is waiting to be
 * written; post-download work then runs on success and the listener is told.
 */
package com.branerix.android.eam.common.service;

import android.os.AsyncTask;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.queries.services.AssetInventoryService;
import com.branerix.android.eam.common.queries.services.EnhancedChecklistService;
import com.branerix.android.eam.common.queries.services.PhysicalInventoryService;
import com.branerix.android.eam.common.queries.services.WorkOrderService;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;
import com.branerix.android.eam.common.utils.SQLUtility;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Acts as the QueryEventHandler for every Query it creates, so all server responses, including the
 * prepare and after-download requests, return to QueryOnComplete on this instance, which keeps the
 * run's state in its fields.
 */
@SuppressWarnings("unchecked")
public class DataSync implements QueryEventHandler {

    /**
     * Shared DBManager with bypassFlex set, recreated by downloadData, downloadSyncConfig and
     * downloadCount; used for the list, key and organization lookups, while the page writes use
     * their own managers.
     */
    private DBManager dbManager;
    /**
     * Page size passed to every grid query; the next page is requested from the returned
     * currentPosition plus one.
     */
    private static final int NUMBEROFROWS = 1000;
    /**
     * Remaining r5listentity rows for this run, ordered by let_seqno; getNextGrid consumes row 0
     * each time it starts or skips a grid, so its size is the count not yet started.
     */
    private GridData listEntities;
    /**
     * User organization rows, loaded on first need by getOrgsForGrid and kept for the life of this
     * object.
     */
    private GridData orgs;
    /**
     * Raw sync configuration text read in disconnected mode; saved as the SYNCON_IPAD setting
     * after a successful download so the next run can detect filter changes.
     */
    private String syncConfig;
    /**
     * Grids started but not finished, keyed by the existing (non NEW_) grid name, holding the
     * values built in getNextGrid plus counters added by populateTable. It is a synchronized map
     * because query callbacks and background DataHandler threads both change it; an entry goes
     * away when the last page is stored, when a page fails, or when the grid is skipped.
     */
    private Map<String, HashMap<String, String>> gridInfoCollection;
    /**
     * Grid filters parsed from the current sync configuration; getParameters builds request
     * filters from them.
     */
    private HashMap<String, Object> syncConfigGridFilters;
    /**
     * Filters from the configuration saved by the previous successful run, or the current ones
     * when none was saved, so a first run sees no change.
     */
    private HashMap<String, Object> syncConfigGridFiltersOld;
    /**
     * Primary key column names per table name from R5SYSCOLUMNS, in the order returned; a table
     * without an entry cannot be populated.
     */
    private HashMap<String, ArrayList<String>> primaryKeysCollection;
    /**
     * Server last-updated date text per table name, filled from the BCMTU_IPAD response; while it
     * is null no grid is skipped by date.
     */
    private HashMap<String, String> gridsServerLastUpdated;
    /**
     * Number of grids in the list at the start, the base for progress values.
     */
    private int totalGrids;
    /**
     * Listener for progress and completion; must be set before a download starts, since failures
     * and completion call it directly.
     */
    public DataSyncEventHandler delegate;
    /**
     * Start of the run in milliseconds, used only for the duration log.
     */
    private long startTime = 0;
    /**
     * Overall result; each failure overwrites it, so the last recorded failure wins, and
     * post-download work runs only while it is still Success.
     */
    private SyncStatus syncStatus = SyncStatus.Success;
    /**
     * Set by getListEntities in disconnected mode when no data grid has a stamp yet; switches the
     * run to dropped indexes, plain inserts and one extra download chain.
     */
    private boolean initalSync = false;
    /**
     * Pages handed to a DataHandler and not yet written; raised in QueryOnComplete, lowered when
     * populateTable ends, and completion waits for zero.
     */
    private int dbOperationProcessCount = 0;
    /**
     * Becomes false once getNextGrid finds no grid left.
     */
    private boolean moreGridsToProcess = true;
    /**
     * True while only the configuration grids are downloaded; post-download processing is skipped
     * then.
     */
    private boolean downloadSyncConfig = false;
    /**
     * Statements built by buildSql for the first page of each grid, reused for later pages of the
     * same grid.
     */
    private HashMap<String, Object> sqlCache = new HashMap<String, Object>();
    /**
     * Field name array of the first page of each grid, put back onto later pages together with the
     * cached statements.
     */
    private HashMap<String, Object> fieldNamesCache = new HashMap<String, Object>();
    private HashMap<String, String> mUpgradedGrids = null; // Store the list of grids to be
    // upgraded when web service exists
    private HashMap<String, String> mOldNewGridMap = null; // Store mapping of
    // new grid name to
    // existing grid name
    private boolean markedCompleted = false;
    /**
     * Makes sure the extra parallel chain of an initial sync starts only once.
     */
    private boolean additionalProcess = false;

    private void log(String string) {
        Logger.log("Data Sync", string);
    }

    /**
     * Counts data grids that already have a let_updated stamp, ignoring the two configuration
     * grids; zero means nothing was downloaded before, so the run is treated as a first full load.
     */
    private boolean isInitialSync() {
        DBManager query = new DBManager();
        query.bypassFlex = true;
        int cnt = Integer
                .parseInt(query
                        .getData("select count(*) as cnt from r5listentity where let_seqno > 0  and let_datagrid NOT IN ('BCCNFG_IPAD', 'BCDSPY_IPAD') and let_updated is not null")
                        .getFieldAsString("cnt", 0));
        return cnt <= 0;
    }

    /**
     * Builds the statements that store one grid's rows, using the downloaded fields that also
     * exist as columns of the local table. For example with local columns a and b, fields A, B, C
     * and keys [A], it yields INSERT INTO t ( A,B ) VALUES ( ?,? ), UPDATE t SET A = ? , B = ?
     * WHERE A=? and DELETE FROM t WHERE A=?, plus SELECTCLAUSE A=? and MATCHINGFIELDS [a, b]. With
     * no rows it returns an empty map.
     */
    private HashMap<String, Object> buildSql(String table, GridData data,
                                             ArrayList<String> keys) {
        // Ignore the columns from EWS that are not available in the
        // local db
        ArrayList<String> matchingFields = new ArrayList<String>();
        HashMap<String, Object> valuesCollection = new HashMap<String, Object>();
        if (data.fieldValues.size() != 0) {
            if (data.fieldValues.size() != 0) {
                String fieldsInsert = "";
                String fieldsUpdate = "";
                String values = "";
                String whereClause = "";
                int fieldCount = data.fieldValues.get(0).length;
                DBManager dbQuery = new DBManager();

                String sqlTableColumsn = String.format(
                        "pragma table_info('%s')", table);
                GridData gridDataTableColumns = dbQuery.getData(
                        sqlTableColumsn, false);
                HashMap<String, String> tableColumns = new HashMap<String, String>();
                for (int i = 0; i < gridDataTableColumns.fieldValues.size(); i++) {
                    String columnName = gridDataTableColumns.getFieldAsString(
                            "name", i);
                    columnName = columnName.toLowerCase();
                    tableColumns.put(columnName, columnName);
                }

                // The field count comes from the width of the first row; names keep their
                // downloaded case in the SQL, while matchingFields holds the lowercase form used
                // later to read values.
                for (int ii = 0; ii < fieldCount; ii++) {
                    String field = data.fieldName[ii];
                    if (tableColumns.get(data.fieldName[ii].toLowerCase()) != null) {
                        matchingFields.add(data.fieldName[ii].toLowerCase());
                        if (fieldsInsert.equals("")) {
                            fieldsInsert = field;
                            values = "?";
                        } else {
                            fieldsInsert = String.format("%s,%s", fieldsInsert,
                                    field);
                            values = String.format("%s,%s", values, "?");
                        }
                        if (fieldsUpdate.equals("")) {
                            fieldsUpdate = String.format(" %s = ? ", field);
                        } else {
                            fieldsUpdate = String.format("%s , %s = ? ",
                                    fieldsUpdate, field);
                        }
                        // get the name of column for deletion
                        if (field.indexOf("_NOTUSED") >= 0) {
                            // Records the removal-flag column; if several names contain _NOTUSED
                            // the last one is kept. populateTable deletes rows whose value in it
                            // is +.
                            valuesCollection.put("NOTUSED",
                                    String.format("%s", field));
                        }

                    }
                }
                // Key columns are joined with AND in list order, and key values must be bound to
                // SELECT, UPDATE and DELETE in that same order. With null keys the condition stays
                // empty.
                if (keys != null) {
                    for (String key : keys) {
                        if (whereClause.equals("")) {
                            whereClause = String.format("%s=? ", key);
                        } else {
                            whereClause = String.format(
                                    "%s AND %s=?",
                                    whereClause,
                                    key);
                        }
                    }
                }
                valuesCollection
                        .put("SELECT",
                                String.format(
                                        "SELECT * FROM %s WHERE %s",
                                        table,
                                        whereClause));
                valuesCollection.put(
                        "INSERT",
                        String.format(
                                "INSERT INTO %s ( %s ) VALUES ( %s )", table,
                                fieldsInsert, values));
                valuesCollection.put(
                        "UPDATE",
                        String.format(
                                "UPDATE %s SET %s WHERE %s ", table,
                                fieldsUpdate, whereClause));
                valuesCollection
                        .put("DELETE",
                                String.format(
                                        "DELETE FROM %s WHERE %s ", table,
                                        whereClause));
                // The bare condition, for example A=? AND B=?, which populateTable passes to
                // DBManager.getData along with the key values.
                valuesCollection.put("SELECTCLAUSE", whereClause.trim());
                valuesCollection.put("MATCHINGFIELDS", matchingFields);
            }
        }
        return valuesCollection;
    }

    /**
     * Returns a new array with first followed by second; populateTable uses it to put key values
     * after the column values, matching the ? order of the UPDATE, so [a1, b1] and [a1] give [a1,
     * b1, a1].
     */
    private String[] concatArray(String[] first, String[] second) {
        String[] res = new String[first.length + second.length];
        int i;
        for (i = 0; i < first.length; i++) {
            res[i] = first[i];
        }
        for (i = 0; i < second.length; i++) {
            res[first.length + i] = second[i];
        }
        return res;
    }

    /**
     * Counts grids in r5listentity with a positive sequence number other than BCCNFG_IPAD, and in
     * connected mode only those flagged for connected mode; it also replaces the shared dbManager.
     */
    public int downloadCount() {
        dbManager = new DBManager();
        dbManager.bypassFlex = true;
        String count;
        if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
            count = dbManager
                    .queryScalar("select count(*) from r5listentity where let_seqno > 0 and let_connectedmode = '+'  and let_datagrid <> 'BCCNFG_IPAD'");
        } else {
            count = dbManager
                    .queryScalar("select count(*) from r5listentity where let_seqno > 0 and  let_datagrid <> 'BCCNFG_IPAD'");
        }
        int intCount = Integer.parseInt(count);
        return intCount;
    }

    /**
     * Entry point for a data download. In disconnected mode, when the configuration says the
     * prepare service exists, the server is first asked to prepare a session and the download
     * starts from QueryOnComplete; otherwise it starts at once.
     */
    public void prepareMobileDownloading() {
        Boolean vIsPrepareMobileDownloadingWSExists = (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) ? isPrepareMobileDownloadingWSExists()
                : false;
        if (vIsPrepareMobileDownloadingWSExists) {
            callPrepareMobileDownloadingWS();
        } else {
            downloadData();
        }
    }

    /**
     * Maps each existing grid name to the NEW_ grid that downloadGrid requests instead when the
     * prepare service exists; the reverse map built afterwards translates responses back, so both
     * must list the same pairs.
     */
    private void setUpgradedGrids() {
        mUpgradedGrids = new HashMap<String, String>();
        mUpgradedGrids.put("WCJOBS_FULL_IPAD", "NEW_WCJOBS_FULL_IPAD");
        mUpgradedGrids.put("WCMATL_IPAD", "NEW_WCMATL_IPAD");
        mUpgradedGrids.put("WCBKEV", "NEW_WCBKEV_IPAD");
        mUpgradedGrids.put("WCACTJ_IPAD", "NEW_WCACTJ_IPAD");
        mUpgradedGrids.put("BCCOMWO", "NEW_BCCOMWO_IPAD");
        mUpgradedGrids.put("WCTRAN", "NEW_WCTRAN_IPAD");
        mUpgradedGrids.put("WCTRAL", "NEW_WCTRAL_IPAD");
        mUpgradedGrids.put("OCJOBHWO_IPAD", "NEW_OCJOBHWO_IPAD");
        mUpgradedGrids.put("BCCOMOBJWO", "NEW_BCCOMOBJWO_IPAD");
        mUpgradedGrids.put("BCPROMOBJWO", "NEW_BCPROMOBJWO_IPAD");
        mUpgradedGrids.put("ICRSLT", "NEW_ICRSLT_IPAD");
        mUpgradedGrids.put("WCJOBDEL", "NEW_WCJOBDEL_IPAD");
        mUpgradedGrids.put("WCJOBDEL_MEC", "NEW_WCJOBDEL_MEC_IPAD");
        mUpgradedGrids.put("WCATCP_IPAD", "NEW_WCATCP_IPAD");
        mUpgradedGrids.put("WCMISC_IPAD", "NEW_WCMISC_IPAD");
        mUpgradedGrids.put("BCDOCWO_IPAD", "NEW_BCDOCWO_IPAD");
        mUpgradedGrids.put("BCCOMOBJHISTWO_IPAD", "NEW_BCCOMOBJHISTWO_IPAD");
        mUpgradedGrids.put("WCMECS_MEC_IPAD", "NEW_WCMECS_MEC_IPAD");
        mUpgradedGrids.put("WCBKEV_MEC_IPAD", "NEW_WCBKEV_MEC_IPAD");
        mUpgradedGrids.put("WCTRAN_MEC_IPAD", "NEW_WCTRAN_MEC_IPAD");
        mUpgradedGrids.put("WCTRAL_MEC_IPAD", "NEW_WCTRAL_MEC_IPAD");
        mUpgradedGrids.put("BCCOMOBJWO_MEC_IPAD", "NEW_BCCOMOBJWO_MEC_IPAD");
        mUpgradedGrids.put("WCMISC_MEC_IPAD", "NEW_WCMISC_MEC_IPAD");
        mUpgradedGrids.put("ICRSLT_MEC_IPAD", "NEW_ICRSLT_MEC_IPAD");
        mUpgradedGrids.put("BCDOCOBJWO_MEC_IPAD", "NEW_BCDOCOBJWO_MEC_IPAD");

        mUpgradedGrids.put("BCCOMPPM_IPAD", "NEW_BCCOMPPM_IPAD");

        mUpgradedGrids.put("WCACTJ_FULL_IPAD", "NEW_WCACTJ_FULL_IPAD");

        // Building the reverse map here keeps the two maps in step whenever the upgraded list is
        // set.
        setOldGridFortheNewGrid();
    }

    // Below hashMap will have the mapping of old grid which is getting replace
    // by new grid
    private void setOldGridFortheNewGrid() {

        mOldNewGridMap = new HashMap<String, String>();
        mOldNewGridMap.put("NEW_WCJOBS_FULL_IPAD", "WCJOBS_FULL_IPAD");
        mOldNewGridMap.put("NEW_WCMATL_IPAD", "WCMATL_IPAD");
        mOldNewGridMap.put("NEW_WCBKEV_IPAD", "WCBKEV");
        mOldNewGridMap.put("NEW_WCACTJ_IPAD", "WCACTJ_IPAD");
        mOldNewGridMap.put("NEW_BCCOMWO_IPAD", "BCCOMWO");
        mOldNewGridMap.put("NEW_WCTRAN_IPAD", "WCTRAN");
        mOldNewGridMap.put("NEW_WCTRAL_IPAD", "WCTRAL");
        mOldNewGridMap.put("NEW_OCJOBHWO_IPAD", "OCJOBHWO_IPAD");
        mOldNewGridMap.put("NEW_BCCOMOBJWO_IPAD", "BCCOMOBJWO");
        mOldNewGridMap.put("NEW_BCPROMOBJWO_IPAD", "BCPROMOBJWO");
        mOldNewGridMap.put("NEW_ICRSLT_IPAD", "ICRSLT");
        mOldNewGridMap.put("NEW_WCJOBDEL_IPAD", "WCJOBDEL");
        mOldNewGridMap.put("NEW_WCJOBDEL_MEC_IPAD", "WCJOBDEL_MEC");
        mOldNewGridMap.put("NEW_WCATCP_IPAD", "WCATCP_IPAD");
        mOldNewGridMap.put("NEW_WCMISC_IPAD", "WCMISC_IPAD");
        mOldNewGridMap.put("NEW_BCDOCWO_IPAD", "BCDOCWO_IPAD");
        mOldNewGridMap.put("NEW_BCCOMOBJHISTWO_IPAD", "BCCOMOBJHISTWO_IPAD");
        mOldNewGridMap.put("NEW_WCMECS_MEC_IPAD", "WCMECS_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCBKEV_MEC_IPAD", "WCBKEV_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCTRAN_MEC_IPAD", "WCTRAN_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCTRAL_MEC_IPAD", "WCTRAL_MEC_IPAD");
        mOldNewGridMap.put("NEW_BCCOMOBJWO_MEC_IPAD", "BCCOMOBJWO_MEC_IPAD");
        mOldNewGridMap.put("NEW_WCMISC_MEC_IPAD", "WCMISC_MEC_IPAD");
        mOldNewGridMap.put("NEW_ICRSLT_MEC_IPAD", "ICRSLT_MEC_IPAD");
        mOldNewGridMap.put("NEW_BCDOCOBJWO_MEC_IPAD", "BCDOCOBJWO_MEC_IPAD");

        mOldNewGridMap.put("NEW_BCCOMPPM_IPAD", "BCCOMPPM_IPAD");

        mOldNewGridMap.put("NEW_WCACTJ_FULL_IPAD", "WCACTJ_FULL_IPAD");

    }

    // getGridName method returns existing grid name for old grids which is
    // replaced by new grids
    private String getGridName(String pGridName) {

        // Turns a NEW_ grid name from a response back into the existing name, so
        // gridInfoCollection, sqlCache and the r5listentity update see the names the list was
        // built with; any other name comes back unchanged, also when the reverse map was never
        // built.
        return (pGridName.startsWith("NEW_") && mOldNewGridMap != null
                && mOldNewGridMap.containsKey(pGridName)) ? mOldNewGridMap
                .get(pGridName) : pGridName;

    }

    /**
     * Starts a full or incremental download. SYNSTDISC and SYNSTCONN are set to 0 first and only
     * set to 1 by markDownloadCompleted, so an interrupted run leaves them at 0. Any exception
     * here ends the run as Aborted.
     */
    public void downloadData() {
        try {
            log("Start download data...");
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                GenericUtility.setAppSetting("SYNSTDISC", "0");
                GenericUtility.setAppSetting("SYNSTCONN", "0");
            } else {
                GenericUtility.setAppSetting("SYNSTCONN", "0");
            }
            // Marks this as a data run so markDownloadCompleted does its post-processing.
            downloadSyncConfig = false;
            startTime = System.currentTimeMillis();
            gridInfoCollection = Collections.synchronizedMap(new HashMap<String, HashMap<String, String>>());
            dbManager = new DBManager();
            dbManager.bypassFlex = true;
            // Keys first, then the list; getListEntities also decides initalSync, which the branch
            // below reads, so this call must come first.
            primaryKeysCollection = getPrimaryKeysforTables();
            listEntities = getListEntities(false);
            totalGrids = listEntities.fieldValues.size();
            log(String.format("Total number of grids to download %d",
                    totalGrids));
            // In disconnected mode the sync configuration is read and compared with the one saved
            // by the last successful run; getNextGrid clears a grid's data when its filter
            // changed.
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                DataSyncUtility.cleanUpTables();
                syncConfig = DataSyncUtility.getSyncConfig();
                syncConfigGridFilters = DataSyncUtility
                        .parseSynConfig(syncConfig);
                String syncConfigOld = GenericUtility.getAppSetting("SYNCON_IPAD");
                syncConfigGridFiltersOld = syncConfigGridFilters;
                if (syncConfigOld != null) {
                    syncConfigGridFiltersOld = DataSyncUtility
                            .parseSynConfig(syncConfigOld);
                }
            }
            // An initial sync drops indexes, which markDownloadCompleted recreates, and starts one
            // chain, with QueryOnComplete adding a second after the first finished grid. An
            // incremental sync first fetches the server last-updated dates, and that response
            // starts two chains.
            if (initalSync) {
                log("Initial Sync");
                DataSyncUtility.dropIndexes();
                downloadNextEntity("");
            } else {
                log("Incremental Sync");
                downloadGridLastUpdated();
            }
        } catch (Exception e) {
            // A failure before the first request ends the run here, telling the listener Aborted
            // directly rather than through checkComplete.
            Logger.printStackTrace(e);
            log("Download data Failed!");
            syncStatus = SyncStatus.Aborted;
            delegate.dataSyncOnComplete(syncStatus);
        }

    }

    /**
     * Replaces the server date map with one entry per TABLENAME row of the BCMTU_IPAD response; a
     * repeated table name keeps the last value.
     */
    private void processGridLastUpdated(GridData gridData) {
        gridsServerLastUpdated = new HashMap<String, String>();
        for (int i = 0; i < gridData.fieldValues.size(); i++) {
            String tableName = gridData.getFieldAsString("TABLENAME", i);
            String lastUpdated = gridData.getFieldAsString("LASTUPDATED", i);
            gridsServerLastUpdated.put(tableName, lastUpdated);
        }
    }

    /**
     * Downloads only the BCDSPY_IPAD and BCCNFG_IPAD grids through the same queue and completion
     * path, starting one chain; markDownloadCompleted then skips all post-processing.
     */
    public void downloadSyncConfig() {
        try {
            log("Start download sync configuration...");
            downloadSyncConfig = true;
            startTime = System.currentTimeMillis();
            gridInfoCollection = Collections.synchronizedMap(new HashMap<String, HashMap<String, String>>());
            dbManager = new DBManager();
            dbManager.bypassFlex = true;
            primaryKeysCollection = getPrimaryKeysforTables();
            listEntities = getListEntities(true);
            totalGrids = listEntities.fieldValues.size();
            log(String.format("Total number of grids to download %d",
                    totalGrids));
            downloadNextEntity("");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            log("Download Sync Config Failed!");
            syncStatus = SyncStatus.Aborted;
            delegate.dataSyncOnComplete(syncStatus);
        }

    }

    /**
     * Requests one page of a grid. The session ID is reused and the session kept open, so
     * consecutive pages and grids on one chain share a server session; the answer comes back to
     * QueryOnComplete.
     */
    private void downloadGrid(String grid, int position,
                              QueryParameters parameters, String sessionID) {
        Query query = new Query();
        query.terminateSession = false;
        query.sessionID = sessionID;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.delegate = this;
        // Use the upgraded grid when the prepareMobileDownloading web service exists
        if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS
                && mUpgradedGrids != null && mUpgradedGrids.containsKey(grid)) {
            // With the prepare service, an upgraded grid is requested under its NEW_ name; the
            // response carries that name and getGridName maps it back.
            grid = mUpgradedGrids.get(grid);
        }
        log(String.format("%s - Dowloading grid with SessionID: %s", grid,
                sessionID));
        // The grid name serves as both grid and name, each page holds up to NUMBEROFROWS rows, and
        // position selects the page.
        query.getGrid(grid, grid, GridQueryType.GridQueryTypeList, NUMBEROFROWS,
                position, parameters, null);

    }

    /**
     * This method is added to check whether prepare mobile downloading web
     * service exists or not.
     *
     * @return true or false
     */
    public Boolean isPrepareMobileDownloadingWSExists() {
        DBManager vDBManager = new DBManager();
        vDBManager.bypassFlex = true;
        StringBuffer vQuery = new StringBuffer();
        vQuery.append("SELECT CFS_XMLCONFIG FROM R5CONFIGSETTINGS WHERE CFS_CODE = 'DLSRVC_IPAD'");
        Boolean vReturnValue = false;
        GridData vResult = vDBManager.getData(vQuery.toString());
        // With no DLSRVC_IPAD row the result is false and the global flag keeps its earlier value;
        // with a row, YES in any case sets both to true.
        if (vResult.fieldValues.size() > 0) {
            vReturnValue = ("YES".equalsIgnoreCase(vResult
                    .getFieldAsString("CFS_XMLCONFIG", 0))) ? true : false;
            Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = vReturnValue;
        }
        return vReturnValue;
    }

    /**
     * Asks the server to prepare a filtered work order set, using the work order dataspy and the
     * login organization; the SESSION value of the reply is read in QueryOnComplete and handed to
     * downloadData.
     */
    public void callPrepareMobileDownloadingWS() {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();
        parameters.addField("GRIDID", "3497");
        parameters.addField("DATASPY", DataSyncUtility.getWorkOrderDatspyId());
        parameters.addField("TABLENAME", "R5MOBILEFILTEREDWOS");
        parameters.addField("sessioncolumn", "MFW_SESSIONID");
        parameters.addField("DateCreatedColumn", "MFW_CREATED");
        parameters.addField("InsertColumns",
                "MFW_EVENT,MFW_LASTUPDATED,MFW_OBJECT,MFW_OBJECT_ORG");
        parameters.addField("SelectColumns",
                "evt_code,evt_updated,evt_object,evt_object_org");
        parameters.addFilter("evt_org", GenericUtility.getSessionUser()
                        .getLoginOrg(), QueryParameterOperatorType.QueryParameterOperatorEqual);
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.runRequest("PrepareMobileDownloading", parameters);
    }

    /**
     * Tells the server the download of the given prepared session is done; its success response
     * clears the prepare session ID and flag in QueryOnComplete without touching any download
     * chain.
     */
    public void afterDownloadCompleted(String pMobileDownloadSessionId) {
        Query query = new Query();
        QueryParameters parameters = new QueryParameters();
        parameters.addField("TABLENAME", "R5MOBILEFILTEREDWOS");
        parameters.addField("sessioncolumn", "MFW_SESSIONID");
        parameters.addField("DateCreatedColumn", "MFW_CREATED");
        parameters.addField("SESSION", pMobileDownloadSessionId);
        parameters.addField("is_downalod_complete", "true");
        query.delegate = this;
        query.connectionMode = ConnectionMode.ConnectedMode;
        query.runRequest("AfterDownloadCompleted", parameters);
    }

    /**
     * Reports grids done as the total minus grids still listed and grids in flight; for example
     * with 20 grids, 5 still listed and 2 in flight it reports 13. Nothing is reported once the
     * list is empty.
     */
    private void notifyProgress() {
        int waitforResponse = gridInfoCollection.size();
        int notYetProcessed = listEntities.fieldValues.size();
        int tobeprocessed = notYetProcessed + waitforResponse;
        if (notYetProcessed > 0) {
            int progress = totalGrids - tobeprocessed;
            delegate.dataSyncProgress(progress);
        }
    }

    /**
     * Advances one download chain: reports progress, takes the next due grid and requests its
     * first page with the chain's session ID. When no grid is left it marks the list exhausted and
     * checks completion; several chains call this, and the run can only end once all of them have
     * drained.
     */
    private void downloadNextEntity(String sessionID) {
        notifyProgress();
        HashMap<String, String> queue = getNextGrid();
        if (queue == null) {
            // process complete
            moreGridsToProcess = false;
            checkComplete();
        } else {
            String grid = queue.get("LET_DATAGRID");

            QueryParameters parameters = getParameters(queue);
            // A null parameter set means the sync configuration filters gave no parameters for the
            // grid's filter, and the grid is skipped.
            if (parameters != null) {
                downloadGrid(grid, 0, getParameters(queue), sessionID);
            } else {
                String gridName = queue.get("LET_DATAGRID");
                log(String
                        .format("Skipping grid %s - No parameters set", gridName));
                // getNextGrid already registered the grid, so it must be removed here or
                // checkComplete would never see an empty collection; the chain then moves on
                // recursively.
                gridInfoCollection.remove(gridName);
                downloadNextEntity(sessionID);
            }
        }

    }

    /**
     * Post-download work for a successful data run, skipped for a configuration-only run; it runs
     * on whatever thread calls checkComplete.
     */
    private void markDownloadCompleted() {
        if (!downloadSyncConfig) {
            DataSyncUtility.createIndexes();// this creates custom indexes
            // after all data sync
            GenericUtility
                    .getSessionData()
                    .getLogInUser()
                    .setEmployee(
                            SQLUtility
                                    .getEmployeeForUser(GenericUtility
                                            .getSessionData().getLogInUser()
                                            .getId()));
            // An initial sync leaves BCDELETE out of the list, so its stamp is set from the
            // earliest of the other grids' stamps for the next incremental run.
            if (initalSync) {
                if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                    updateBCDeleteLastUpdatedDate();
                }
            }
            // Module cleanups run after all tables are filled, then the sync delete grid data is
            // applied and global variables are refreshed.
            WorkOrderService woService = new WorkOrderService();
            woService.cleanUpWorkOrders();

            AssetInventoryService assetService = new AssetInventoryService();
            assetService.cleanUpAssets();

            PhysicalInventoryService physicalInventoryService = new PhysicalInventoryService();
            physicalInventoryService.cleanUpPhysicalInventory();

            EnhancedChecklistService.cleanUpKeys();

            DataSyncUtility.runSyncDeleteGridData();
            DataSyncUtility.updateGlobalVariables();
            // Setting the flags to 1 only here marks the download as finished; downloadData reset
            // them to 0.
            if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode) {
                GenericUtility.setAppSetting("SYNSTDISC", "1");
                GenericUtility.setAppSetting("SYNSTCONN", "1");
            } else {
                GenericUtility.setAppSetting("SYNSTCONN", "1");
            }
            // The saved configuration becomes the baseline for detecting filter changes next run.
            if (syncConfig != null) {
                GenericUtility.setAppSetting("SYNCON_IPAD", syncConfig);
            }
        }
    }

    /**
     * Ends the run once, when no grid is in flight, the list is exhausted and no page waits to be
     * written. It is called from several chains and from DataHandler progress callbacks, so the
     * check locks this instance and markedCompleted blocks a second report.
     */
    private void checkComplete() {
        synchronized (this) {
            try {
                log(String
                        .format("Check if sync is done. Number of grids in queue to be processed: %s",
                                Arrays.deepToString(gridInfoCollection
                                        .keySet().toArray())));
                if (gridInfoCollection.size() == 0 && !moreGridsToProcess
                        && (!markedCompleted && dbOperationProcessCount == 0)) {
                    markedCompleted = true;
                    // Post-processing runs only after a fully successful run, but the listener is
                    // told in every case with the recorded status.
                    if (syncStatus == SyncStatus.Success) {
                        markDownloadCompleted();
                    }
                    long endTime = System.currentTimeMillis();
                    log(String.format("Downloaded completed in %d seconds",
                            (endTime - startTime) / 1000));
                    delegate.dataSyncOnComplete(syncStatus);
                }
            } catch (Exception e) {
                // On any exception set the sync status as Aborted.
                if (!markedCompleted) {
                    // Reports Aborted when the check throws before the run was marked complete.
                    markedCompleted = true;
                    syncStatus = SyncStatus.Aborted;
                    Logger.printStackTrace(e);
                    delegate.dataSyncOnComplete(syncStatus);
                }
            }
        }
    }

    /**
     * Loads the work list. A configuration-only run takes the two configuration grids; connected
     * mode takes grids flagged for connected mode; disconnected mode decides initalSync here and,
     * for an initial sync, also leaves out BCDELETE. The data lists exclude the configuration
     * grids, skip non-positive sequence numbers and follow let_seqno order.
     */
    private GridData getListEntities(boolean syncConfigOnly) {
        GridData listEntities;
        if (syncConfigOnly) {
            listEntities = dbManager
                    .getData("select LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY,LET_FILTERPARAMS,LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED from r5listentity where let_datagrid IN ('BCDSPY_IPAD', 'BCCNFG_IPAD')");
        } else if (Flags.CONNECTIONMODE == ConnectionMode.ConnectedMode) {
            listEntities = dbManager
                    .getData("select  LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY,LET_FILTERPARAMS,LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED from r5listentity where let_seqno > 0  and let_connectedmode = '+'  and let_datagrid NOT IN('BCCNFG_IPAD', 'BCDSPY_IPAD') order by let_seqno");
        } else {
            // Only disconnected mode sets initalSync; the other branches leave its previous value.
            initalSync = isInitialSync();
            if (initalSync) {
                listEntities = dbManager
                        .getData("select  LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY,LET_FILTERPARAMS,LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED  from r5listentity where let_seqno > 0 and  let_datagrid not in ( 'BCCNFG_IPAD', 'BCDELETE', 'BCDSPY_IPAD') order by let_seqno");
            } else {
                listEntities = dbManager
                        .getData("select  LET_DATAGRID,LET_SEQNO,LET_DELINSUPD,LET_FILTER,LET_TABLENAME,LET_ORGKEY,LET_FILTERPARAMS,LET_CONNECTEDMODE,LET_MASTERTABLE, LET_UPDATED  from r5listentity where let_seqno > 0 and  let_datagrid not in ( 'BCCNFG_IPAD', 'BCDSPY_IPAD') order by let_seqno");
            }
        }

        return listEntities;
    }

    /**
     * Requests the BCMTU_IPAD grid with no filters; its response fills gridsServerLastUpdated and
     * then starts the download chains.
     */
    private void downloadGridLastUpdated() {
        log("Download Last Updated dates for incremental sync");
        Query query = new Query();
        query.connectionMode = ConnectionMode.ConnectedMode;
        QueryParameters parameters = new QueryParameters();
        downloadGrid("BCMTU_IPAD", 1, parameters, "");
    }

    /**
     * Takes the next due grid, or null when the list is empty. Grids are skipped for version gates
     * or when the dates show nothing to fetch, by removing the head row and calling itself again,
     * so a long run of skipped grids deepens the recursion. A started grid is registered in
     * gridInfoCollection before its row is removed, all under the instance lock so parallel chains
     * never take the same row.
     */
    private HashMap<String, String> getNextGrid() {
        synchronized (this) {
            HashMap<String, String> gridInfo = null;
            log(String.format("Number of grids left for download: %d",
                    listEntities.fieldValues.size()));
            if (listEntities.fieldValues.size() > 0) {
                String grid = listEntities.getFieldAsString("LET_DATAGRID", 0);
                String table = listEntities.getFieldAsString("LET_TABLENAME", 0);
                String masterTable = listEntities.getFieldAsString(
                        "LET_MASTERTABLE", 0);
                String gridFilter = listEntities
                        .getFieldAsString("LET_FILTER", 0);
                String localLastUpdated = listEntities.getFieldAsString(
                        "LET_UPDATED", 0);
                String serverLastUpdated = null;
                String masterLastUpdated = null;
                String delinsupd = listEntities.getFieldAsString("LET_DELINSUPD",
                        0);
                // No local stamp means the grid was never downloaded, so everything since
                // 01/01/1900 is requested.
                if (localLastUpdated == null) {
                    localLastUpdated = "01/01/1900";
                }
                // Server dates exist only after the BCMTU_IPAD response; they are looked up by the
                // grid's table and its master table.
                if (gridsServerLastUpdated != null) {
                    serverLastUpdated = gridsServerLastUpdated.get(table);
                    masterLastUpdated = gridsServerLastUpdated.get(masterTable);
                }
                // Flag 6 always requests all data; populateTable also deletes rows with dmltype N
                // on the first page for this flag.
                if (delinsupd.equals("6")) {
                    log(String
                            .format("%s - Delinsupd flag is 6 - Download all data for grid",
                                    grid));
                    localLastUpdated = "01/01/1900";
                }
                // A changed filter in the sync configuration clears the grid's local data and
                // restarts it from 01/01/1900.
                if (Flags.CONNECTIONMODE == ConnectionMode.DisconnectedMode
                        && DataSyncUtility.checkIfSyncConfigChangedForGridFilter(
                        gridFilter, syncConfigGridFilters,
                        syncConfigGridFiltersOld)) {
                    DataSyncUtility.clearDataForGrid(grid, table);
                    localLastUpdated = "01/01/1900";
                }
                // Version-gated grids are skipped when enableFeatureForVersion returns false for
                // the stated version, with progress reported for the skip.
                if ((grid.equals("OCINVP_IPAD") || grid.equals("OCINVR_IPAD") || grid
                        .equals("OCINVDEL_IPAD"))
                        && !GenericUtility
                        .enableFeatureForVersion("10.1.2")) {
                    log(String.format("%s - Skip Grid - not needed for this version",grid));
                    listEntities.fieldValues.remove(0);
                    notifyProgress();
                    return getNextGrid();

                }
                if ((grid.equals("WCATCP_IPAD") || grid.equals("WCTSKCP_IPAD"))
                        && !GenericUtility
                        .enableFeatureForVersion("10.1.1")) {
                    log(String.format("%s - Skip Grid - not needed for this version",grid));
                    listEntities.fieldValues.remove(0);
                    notifyProgress();
                    return getNextGrid();

                }
                if (grid.equals("SCPARTCON")
                        && !GenericUtility
                        .enableFeatureForVersion("11.0")) {
                    log(String.format("%s - Skip Grid - not needed for this version",grid));
                    listEntities.fieldValues.remove(0);
                    notifyProgress();
                    return getNextGrid();

                }

                Date dateLocalLastUpdated = GenericUtility
                        .parseDate(localLastUpdated);
                Date dateServerLastUpdated = GenericUtility
                        .parseDate(serverLastUpdated);
                Date dateMasterLastUpdated = GenericUtility
                        .parseDate(masterLastUpdated);
                // no full download of bcdelete: start from the current date
                if (grid.equals("BCDELETE")
                        && dateLocalLastUpdated != null
                        && dateLocalLastUpdated.equals(GenericUtility
                        .parseDate("01/01/1900"))) {
                    // With the 01/01/1900 default, BCDELETE starts from the current date instead
                    // of a full download.
                    dateLocalLastUpdated = GenericUtility.currentDate();
                }
                // if server date is greater than master table
                // updated date then use master table updated date
                if (dateMasterLastUpdated != null) {
                    // Without a table date the master table's date is used, and when
                    // DiffInDate(server, master) is positive the master date replaces the server
                    // date.
                    if (dateServerLastUpdated == null) {
                        dateServerLastUpdated = dateMasterLastUpdated;
                    }
                    if (GenericUtility.DiffInDate(dateServerLastUpdated,
                            dateMasterLastUpdated) > 0) {
                        dateServerLastUpdated = dateMasterLastUpdated;
                    }
                }
                // A positive DiffInDate(server, local) skips the grid without a request; with no
                // server date, as in an initial sync or for a table missing from BCMTU_IPAD, the
                // grid is not skipped by date.
                if (dateServerLastUpdated != null
                        && GenericUtility.DiffInDate(dateServerLastUpdated,
                        dateLocalLastUpdated) > 0) {
                    log(String
                            .format(" %s - Skip Grid - server dt: %s local dt: %s master table dt: %s",
                                    grid, serverLastUpdated,
                                    localLastUpdated, masterLastUpdated));
                    listEntities.fieldValues.remove(0);
                    notifyProgress();
                    return getNextGrid();
                }
                log(String
                        .format("%s - Downloading Grid - server dt: %s local dt: %s master table dt: %s",
                                grid, serverLastUpdated, localLastUpdated,
                                masterLastUpdated));
                gridInfo = new HashMap<String, String>();
                gridInfo.put("LET_DATAGRID",
                        listEntities.getFieldAsString("LET_DATAGRID", 0));
                gridInfo.put("LET_TABLENAME",
                        listEntities.getFieldAsString("LET_TABLENAME", 0));
                gridInfo.put("LET_FILTER",
                        listEntities.getFieldAsString("LET_FILTER", 0));
                // The date is sent in MM/dd/yyyy HH:mm:ss with US locale so the server reads the
                // same digits on any device locale; when the local date did not parse, the plain
                // 01/01/1900 text is sent.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                        Locale.US);
                if (dateLocalLastUpdated != null) {
                    String strDate = sdf.format(dateLocalLastUpdated);
                    gridInfo.put("LET_UPDATED", strDate);
                } else {
                    gridInfo.put("LET_UPDATED", "01/01/1900");
                }

                gridInfo.put("LET_MASTERTABLE",
                        listEntities.getFieldAsString("LET_MASTERTABLE", 0));
                gridInfo.put("LET_DELINSUPD",
                        listEntities.getFieldAsString("LET_DELINSUPD", 0));
                gridInfo.put("LET_ORGKEY",
                        listEntities.getFieldAsString("LET_ORGKEY", 0));
                // The value from DataSyncUtility.newUpdatedDate is captured when the grid starts
                // and written to r5listentity only after its last page is stored.
                gridInfo.put("LET_UPDATEDNEW",
                        DataSyncUtility.newUpdatedDate());
                // Keyed by the existing grid name, so response handling, which maps NEW_ names
                // back, finds the entry.
                gridInfoCollection.put(
                        listEntities.getFieldAsString("LET_DATAGRID", 0),
                        gridInfo);
                listEntities.fieldValues.remove(0);
            }
            return gridInfo;
        }
    }

    /**
     * Sets BCDELETE's stamp to the earliest stamp among the other grids, ignoring null and
     * '1/1/1900'; if no other grid has one, the subquery yields NULL.
     */
    private void updateBCDeleteLastUpdatedDate() {
        DBManager dbQuery = new DBManager();
        dbQuery.bypassFlex = true;
        dbQuery.executeNonQuery("UPDATE r5listentity SET let_updated = ( SELECT MIN( let_updated ) FROM r5listentity WHERE let_updated IS NOT NULL AND let_updated <> '1/1/1900' AND let_datagrid <> 'BCDELETE' ) WHERE let_datagrid = 'BCDELETE'");
    }

    /**
     * Builds request parameters from a grid's queue entry; returns null only when the sync
     * configuration filter yields none, which makes the caller skip the grid. Grids without a
     * filter start from an empty set.
     */
    private QueryParameters getParameters(HashMap<String, String> gridInfo) {
        QueryParameters parameters = new QueryParameters();
        String lastUpdated = gridInfo.get("LET_UPDATED");
        String filter = gridInfo.get("LET_FILTER");
        String grid = gridInfo.get("LET_DATAGRID");
        if (filter != null && !filter.equals("")) {
            parameters = DataSyncUtility.getParametersFromSyncConfigFilters(
                    filter, syncConfigGridFilters);
        }
        if (parameters != null) {
            // The configuration grid gets three filters on CFS_COMPTYPE and CFS_GROUP with the
            // values S, not *, and U, the same values the local delete for R5CONFIGSETTINGS in
            // populateTable uses.
            if (grid.equals("BCCNFG_IPAD")) {
                parameters.addFilter("CFS_COMPTYPE", "S",
                        QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerOr,
                        true, true, 1);
                parameters.addFilter("CFS_GROUP", "*",
                        QueryParameterOperatorType.QueryParameterOperatorNotEqual, FilterJoinerType.FilterJoinerAnd,
                        true, false, 2);
                parameters.addFilter("CFS_COMPTYPE", "U",
                        QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd,
                        false, true, 3);
            }
            if (lastUpdated == null || lastUpdated.equals("")) {
                lastUpdated = "01/01/1900";
            }

            // Every request carries the last-updated date as a DATETIME parameter; a missing or
            // empty value means 01/01/1900.
            parameters.addOptionalParameter("parameter.lastupdated",
                    lastUpdated, "DATETIME");
            // Upgraded grids also carry the prepared session ID, which is an empty string when the
            // prepare request failed.
            if (Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS
                    && mUpgradedGrids != null
                    && mUpgradedGrids.containsKey(grid)) {
                parameters.addOptionalParameter("parameter.mfw_sessionid",
                        Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID, "STRING");
            }
            String orgKey = gridInfo.get("LET_ORGKEY");
            if (orgKey != null && !orgKey.equals("")) {
                // STR_ORG and EVT_ORG filter on the login organization; any other org key filters
                // with IN over the user's organizations from getOrgsForGrid.
                if (orgKey.equals("STR_ORG") || orgKey.equals("EVT_ORG")) {
                    parameters.addFilter(orgKey, GenericUtility.getSessionData().getLogInUser().getLoginOrg(),
                            QueryParameterOperatorType.QueryParameterOperatorEqual, FilterJoinerType.FilterJoinerAnd,
                            true, true, 1);
                } else {
                    String orgKeyValues = getOrgsForGrid();
                    parameters.addFilter(orgKey, orgKeyValues,
                            QueryParameterOperatorType.QueryParameterOperatorIn, FilterJoinerType.FilterJoinerAnd, true,
                            true, 1);
                }

            }
        }
        return parameters;
    }

    /**
     * Returns the user's organization codes as a quoted, comma separated list for an IN filter, so
     * rows O1 and O2 give 'O1','O2'; with no rows it returns an empty string. The rows cover
     * common organizations and the login organization and are cached in orgs.
     */
    private String getOrgsForGrid() {
        if (orgs == null) {
            orgs = dbManager
                    .getData(String
                            .format("SELECT * FROM R5USERORGANIZATION WHERE UOG_USER = '%s' AND ( UOG_COMMON = '+' OR UOG_ORG = '%s')",
                                    GenericUtility.getSessionData()
                                            .getLogInUser().getId(),
                                    GenericUtility.getSessionData()
                                            .getLogInUser().getLoginOrg()));
        }
        String orgsString = "";
        for (int i = 0; i < orgs.fieldValues.size(); i++) {
            String orgKey = orgs.getFieldAsString("UOG_ORG", i);
            if (orgsString.equals("")) {
                orgsString += "'" + orgKey + "'";
            } else {
                orgsString += ",'" + orgKey + "'";
            }
        }
        return orgsString;
    }

    /**
     * Groups primary key columns by table, so rows (T, A) and (T, B) give T -> [A, B];
     * populateTable matches tables by the exact TABLE_NAME text against LET_TABLENAME.
     */
    private HashMap<String, ArrayList<String>> getPrimaryKeysforTables() {
        GridData keys = dbManager
                .getData("SELECT * FROM R5SYSCOLUMNS where PRIMARY_KEY = '+' order by table_NAME");
        HashMap<String, ArrayList<String>> keyCollection = new HashMap<String, ArrayList<String>>();
        for (int i = 0; i < keys.fieldValues.size(); i++) {
            String table = keys.getFieldAsString("TABLE_NAME", i);
            ArrayList<String> keyColumns = keyCollection.get(table);
            String keyColumn = keys.getFieldAsString("COLUMN_NAME", i);
            if (keyColumns == null) {
                keyColumns = new ArrayList<String>();
                keyColumns.add(keyColumn);
                keyCollection.put(table, keyColumns);
            } else {
                keyColumns.add(keyColumn);
            }
        }
        return keyCollection;
    }

    /**
     * Stores the server version and build joined by ^ on the last-login row for the current user
     * tag; the value is bound as a parameter, while the user tag is written into the SQL text.
     */
    private void saveEAMVersion(String EAMVersion, String build) {
        DBManager dbQuery = new DBManager(true);
        dbQuery.bypassFlex = true;
        String sqlupdate = String
                .format("update R5LASTLOGIN set LST_EWSVERSION = ? where LST_USERTAG = %s ",
                        GenericUtility.getSessionData().getLogInUser().getUserTag());
        dbQuery.executeNonQuery(sqlupdate, new Object[]{EAMVersion + "^" + build});
    }

    // Start - QueryEventHandler implementation
    @Override
    public void QueryOnComplete(QueryResponse response) {
        // Handles every response. Successful ones are routed by entity name: BCTERM keeps server
        // version data, BCMTU_IPAD keeps server dates, PrepareMobileDownloading starts the
        // download with its session, AfterDownloadCompleted clears the prepare state and stops,
        // and any other name is a grid page queued for writing. After routing, the chain goes on
        // with the next page or grid. Failures and exceptions go to handleFailure, except a failed
        // prepare request, which starts the download without a session.
        try {
            Boolean vIsPrepareMobileDownloading = ("PrepareMobileDownloading"
                    .equalsIgnoreCase(response.entityName)) ? true : false;

            if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
                GridData data = null;
                if (response != null && response.gridData != null
                        && response.gridData.fieldValues != null) {
                    log(String
                            .format("%s - Response received for grid. Number of records downloaded: %d",
                                    response.entityName,
                                    response.gridData.fieldValues.size()));
                }
                data = response.gridData;
                // BCTERM rows are not written to a table; the first row's PVS_VERSION and
                // PVS_BUILD go to globals, the session and the last-login table, and the grid is
                // removed from the in-flight collection here because no DataHandler will do it.
                if (response.entityName.equals("BCTERM")) {
                    log(String.format(
                            "%s - Updating Server version information",
                            response.entityName));
                    gridInfoCollection.remove(response.entityName);
                    Variables.SERV_EAM_VERSION = response.gridData
                            .getFieldAsString("PVS_VERSION", 0);
                    GenericUtility.getSessionData().serverVersion = response.gridData
                            .getFieldAsString("PVS_VERSION", 0);
                    GenericUtility.getSessionData().serverBuild = response.gridData
                            .getFieldAsString("PVS_BUILD", 0);
                    saveEAMVersion(
                            GenericUtility.getSessionData().serverVersion,
                            GenericUtility.getSessionData().serverBuild);
                } else if (response.entityName.equals("BCMTU_IPAD")) {
                    // BCMTU_IPAD is requested by downloadGridLastUpdated rather than taken from
                    // the list, and its rows only fill the server date map.
                    processGridLastUpdated(response.gridData);
                } else if (vIsPrepareMobileDownloading) {
                    // The prepared session comes from the SESSION entry of the first response data
                    // item.
                    String vSession = ((HashMap<String, String>) response.data
                            .get(0)).get("SESSION");
                    downloadData(vSession);
                }
                // Mobile Downloading Complete, setting the static sessionId to
                // null and flag to false
                else if ("AfterDownloadCompleted"
                        .equalsIgnoreCase(response.entityName)) {
                    Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID = null;
                    Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_EXISTS = false;
                    return;
                } else {
                    // Each page gets its own DataHandler with one queue item holding the existing
                    // grid name and the page; the pending-write count is raised before the task
                    // starts, so checkComplete cannot finish while the page is unwritten.
                    synchronized (data) {
                        String vGridName = getGridName(response.entityName);
                        log(String.format("%s - Initializing dataHandler",
                                vGridName));

                        DataHandler dataHandlerLocal = new DataHandler();
                        dataHandlerLocal.initailSync = initalSync;
                        ArrayList<Object> dataQueueItem = new ArrayList<Object>();
                        dataQueueItem.add(vGridName);
                        dataQueueItem.add(data);
                        dataHandlerLocal.dataQueue.add(dataQueueItem);
                        dbOperationProcessCount += 1;
                        log(String.format("%s - Calling dataHandler execute",
                                vGridName));
                        dataHandlerLocal
                                .execute(new String[]{});
                    }
                }
                String vGridName = getGridName(response.entityName);
                String vSessionId = response.sesionID;
                // Non-blank session IDs seen in responses are added once each to the global
                // SESSION_LIST.
                if (!GenericUtility.isStringBlank(vSessionId)
                        && !Variables.SESSION_LIST.contains(vSessionId)) {
                    Variables.SESSION_LIST.add(vSessionId);
                }
                // The next page reuses the parameters stored for the grid, including the
                // last-updated date from when it started; if the entry is gone, no further request
                // is made from this response.
                if (data != null && data.moreData) {// more data to download
                    log(String.format("%s - More data available for grid",
                            vGridName));
                    HashMap<String, String> gridInfo = gridInfoCollection
                            .get(vGridName);
                    if (gridInfo != null) {
                        downloadGrid(vGridName, data.currentPosition + 1,
                                getParameters(gridInfo), vSessionId);
                    }
                } else {
                    // With the server dates in, two chains start side by side.
                    if (vGridName.equals("BCMTU_IPAD")) {
                        // start two downloads in parallel
                        downloadNextEntity("");
                        downloadNextEntity("");
                    } else {
                        // An initial sync adds one more chain after its first finished grid,
                        // giving two in total.
                        if (initalSync && !additionalProcess) {
                            // start an additional parallel download once
                            downloadNextEntity("");
                            additionalProcess = true;
                        }
                        // The finishing chain continues with its own session ID.
                        downloadNextEntity(vSessionId);
                    }
                }
            } else {
                // A failed prepare request falls back to a normal download with an empty prepared
                // session.
                if (vIsPrepareMobileDownloading) {
                    downloadData("");
                } else {
                    handleFailure(response);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Any exception while handling a response is treated as a failed response for that
            // entity.
            handleFailure(response);
        }
    }

    /**
     * Stores the prepared session ID, with blank becoming empty, loads the upgraded grid maps so
     * requests use the NEW_ grids, and then starts the normal download.
     */
    private void downloadData(String vSession) {
        Variables.IS_PREPARE_MOBILE_DOWNLOADING_WEBSERVICE_SESSIONID = GenericUtility
                .isStringBlank(vSession) ? "" : vSession;
        setUpgradedGrids();
        downloadData();
    }

    /**
     * Records the failure type and keeps the chain going with the next grid. Timeouts and refused
     * connections, compared by exact exception class, give TimeOut; other exceptions give Aborted;
     * a failure without an exception gives Failure.
     */
    private void handleFailure(QueryResponse response) {
        if (response.exception != null) {
            Logger.printStackTrace(response.exception);
            if (response.exception.getClass() == SocketTimeoutException.class
                    || response.exception.getClass() == HttpHostConnectException.class
                    || response.exception.getClass() == ConnectTimeoutException.class) {
                syncStatus = SyncStatus.TimeOut;
            } else {
                syncStatus = SyncStatus.Aborted;
            }
            downloadNextEntity(response.sesionID);
        } else {
            downloadNextEntity(response.sesionID);
            syncStatus = SyncStatus.Failure;
        }
        log(String
                .format("%s - Failed to receive response for grid",
                        response.entityName));
        // The failed grid is removed under its existing name, matching how getNextGrid registered
        // it.
        gridInfoCollection.remove(getGridName(response.entityName));
        // This second check is needed because a check made when the list ran out above still saw
        // the failed grid in flight.
        checkComplete();
    }

    // End - QueryEventHandler implementation
    protected class DataHandler extends AsyncTask<String, Void, String> {

        /**
         * Recreated for each queue item in doInBackground; its transaction spans one page.
         */
        private DBManager dbManager;
        /**
         * Pending pages as [existing grid name, GridData] pairs; QueryOnComplete adds one before
         * execute.
         */
        public ArrayList<ArrayList> dataQueue = new ArrayList<ArrayList>();
        public boolean initailSync;

        @Override
        protected String doInBackground(String... params) {
            // Runs on the AsyncTask background thread until the queue is empty; the do-while runs
            // once even for an empty queue, and processQueueItem then does nothing.
            do {
                dbManager = new DBManager();
                dbManager.bypassFlex = true;
                processQueueItem();
            } while (dataQueue.size() > 0);
            return null;
        }

        private void processQueueItem() {
            if (dataQueue.size() > 0) {
                ArrayList<Object> queueItem = dataQueue.get(0);
                populateTable((String) queueItem.get(0),
                        (GridData) queueItem.get(1));
                dataQueue.remove(0);
                // publishProgress makes onProgressUpdate run checkComplete on the main thread
                // after this page's pending count was lowered in populateTable.
                publishProgress();
            }
        }

        /**
         * Reads one row's values for the given lowercase field names, in the order of the cached
         * INSERT placeholders and the SET part of UPDATE; blank values become null so they are
         * stored as NULL.
         */
        private String[] getFieldsData(GridData data, int row,
                                       ArrayList<String> fields) {
            String[] newData = new String[fields.size()];
            for (int i = 0; i < fields.size(); i++) {
                String value = data.getFieldAsString(fields.get(i), row);
                if (GenericUtility.isStringBlank(value)) {
                    newData[i] = null;
                } else {
                    newData[i] = data.getFieldAsString(fields.get(i), row);
                }
            }
            return newData;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            checkComplete();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        /**
         * Returns a copy of the values, each passed through DBManager.sqlSafe.
         */
        private Object[] formatValues(String[] values) {
            String[] valuesNew = new String[values.length];
            DBManager db = new DBManager();
            db.bypassFlex = true;
            for (int i = 0; i < values.length; i++) {
                valuesNew[i] = db.sqlSafe(values[i]);
            }
            return valuesNew;
        }

        /**
         * Writes one page of a grid in one transaction on this task's DBManager. The first page of
         * a grid builds and caches the statements; an initial sync inserts rows directly,
         * otherwise each row is looked up by key and inserted, updated or deleted. The last page
         * stamps LET_UPDATED and removes the grid from the in-flight collection, and the
         * pending-write count is lowered on every exit.
         */
        public void populateTable(final String gridName,
                                  final GridData data) {
            try {
                log(String.format("%s - Start populating data", gridName));
                HashMap<String, String> gridInfo = gridInfoCollection
                        .get(gridName);
                String tableName = gridInfo.get("LET_TABLENAME");
                String initialRequest = gridInfo.get("LET_INITALREQUEST");
                String delinsupd = gridInfo.get("LET_DELINSUPD");
                String downloadedCount = gridInfo.get("LET_RECORDS"); // number
                // of records
                // downloaded so far
                if (downloadedCount == null) {
                    // Records are counted across pages, so pages of 1000 and 250 rows give 1000
                    // then 1250, kept in the grid's entry for the log.
                    downloadedCount = String.format(Locale.US, "%d",
                            data.fieldValues.size());
                } else {

                    downloadedCount = String.format(
                            Locale.US,
                            "%d",
                            Integer.parseInt(downloadedCount)
                                    + data.fieldValues.size());
                }
                gridInfo.put("LET_RECORDS", downloadedCount);

                // LET_INITALREQUEST is absent until the first page of a flag-6 grid is written, so
                // the clearing below happens once per grid.
                if (initialRequest == null) {
                    initialRequest = "+";
                }
                log(String
                        .format("%s - Table update started for %s. Number of records: %d. Total records downloaded: %s. InitialSync: %b",
                                gridName,
                                tableName,
                                data.fieldValues.size(),
                                downloadedCount, initalSync));
                // Keys are looked up by the exact table name from r5listentity.
                ArrayList<String> keys = primaryKeysCollection.get(tableName);

                HashMap<String, Object> sqlCollection;
                // Later pages reuse the first page's statements and get the first page's field
                // name array put onto them.
                if (sqlCache.containsKey(gridName)) {
                    sqlCollection = (HashMap<String, Object>) sqlCache
                            .get(gridName);
                    data.fieldName = (String[]) fieldNamesCache.get(gridName);
                } else {
                    sqlCollection = buildSql(tableName, data, keys);
                    sqlCache.put(gridName, sqlCollection);
                    fieldNamesCache.put(gridName, data.fieldName);
                }
                String select = (String) sqlCollection.get("SELECT");
                String insert = (String) sqlCollection.get("INSERT");
                String update = (String) sqlCollection.get("UPDATE");
                String delete = (String) sqlCollection.get("DELETE");
                String notUsedField = (String) sqlCollection.get("NOTUSED");
                String selectClause = (String) sqlCollection.get("SELECTCLAUSE");
                ArrayList<String> matchingFields = (ArrayList<String>) sqlCollection
                        .get("MATCHINGFIELDS");
                // A table without primary keys cannot be matched row by row, so the page is
                // dropped, the run marked Failure and the grid removed; the pending count is
                // lowered here because this return skips the decrement at the end.
                if (keys == null) {
                    log(String
                            .format("%s - WARNING!!! No Keys found for the table %s. Skip populating data for table",
                                    gridName, tableName));
                    syncStatus = SyncStatus.Failure;
                    Exception exception = new Exception(
                            String.format(
                                    "%s - WARNING!!! No Keys found for the table %s. Skip populating data for table",
                                    gridName,
                                    tableName));
                    Logger.printStackTrace(exception);

                    synchronized (this) {
                        dbOperationProcessCount -= 1;
                        gridInfoCollection.remove(gridName);
                    }
                    return;
                }
                dbManager.beginTransaction();
                // For flag 6, rows with dmltype N are deleted before the first page is written;
                // for R5CONFIGSETTINGS the S rows and the non-* U rows with dmltype N are removed.
                // Setting LET_INITALREQUEST to - stops this for later pages.
                if (delinsupd.equals("6") && initialRequest.equals("+")) {
                    if (tableName.equals("R5CONFIGSETTINGS")) {
                        dbManager
                                .executeNonQuery("delete from r5configsettings where (cfs_comptype = 'S') or (cfs_comptype = 'U' and cfs_group != '*' and dmltype = 'N' )");
                    } else {
                        dbManager
                                .executeNonQuery(String.format(
                                        "delete from %s where dmltype = 'N'",
                                        tableName));
                    }
                    gridInfo.put("LET_INITALREQUEST", "-");
                }
                // A + in the removal-flag column marks a row for deletion rather than storage.
                for (int i = 0; i < data.fieldValues.size(); i++) {
                    String notUsedFieldValue = data
                            .getFieldAsString(notUsedField, i);
                    boolean notUsedbool = false;
                    if (notUsedFieldValue != null
                            && notUsedFieldValue.equals("+")) {
                        notUsedbool = true;
                    }

                    // An initial sync inserts without checking for existing rows, except
                    // R5ADDETAILS, which takes the keyed path; flagged rows are simply not
                    // inserted.
                    if (initalSync
                            && !tableName.equals("R5ADDETAILS")// download all
                            // data for
                            // addetails
                            ) {
                        if (!notUsedbool) {
                            String insertNew = String.format("%s", insert);
                            dbManager.executeNonQuery(insertNew,
                                    getFieldsData(data, i, matchingFields));
                        }
                    } else {
                        // Key values in key order bind the condition built by buildSql.
                        String[] valuesWhereArray = new String[keys.size()];
                        for (int ii = 0; ii < keys.size(); ii++) {
                            valuesWhereArray[ii] = data.getFieldAsString(
                                    keys.get(ii), i);
                        }
                        String selectNew = String.format("%s", select);
                        String.format(selectNew,
                                formatValues(valuesWhereArray));

                        // Looks up the local row by its key values.
                        GridData dataLocal = dbManager.getData(tableName,
                                selectClause, valuesWhereArray);
                        // No local row means insert; an existing row is updated with the column
                        // values followed by the key values; a flagged row leads to a keyed delete
                        // whether or not a local row exists.
                        if (dataLocal.fieldValues.size() == 0 && !notUsedbool) {
                            String insertNew = String.format("%s", insert);
                            dbManager.executeNonQuery(insertNew,
                                    getFieldsData(data, i, matchingFields));
                        } else {
                            if (!notUsedbool) {
                                String updateNew = String.format("%s", update);
                                String[] fieldValuesNew = concatArray(
                                        getFieldsData(data, i, matchingFields),
                                        valuesWhereArray);
                                updateNew = String.format(updateNew,
                                        (Object[]) fieldValuesNew);
                                dbManager.executeNonQuery(updateNew,
                                        fieldValuesNew);
                            } else {
                                String deleteNew = String.format("%s", delete);
                                dbManager.executeNonQuery(deleteNew,
                                        valuesWhereArray);
                            }
                        }
                    }
                }
                // Only the last page stamps the grid with LET_UPDATEDNEW and ends it, so a failure
                // on an earlier page leaves the old stamp and the next run asks for the same
                // changes again.
                if (!data.moreData) {
                    String sqlUpdate = String
                            .format("UPDATE R5LISTENTITY SET LET_UPDATED = '%s' WHERE LET_DATAGRID = '%s' ",
                                    gridInfo.get("LET_UPDATEDNEW"), gridName);

                    dbManager.executeNonQuery(sqlUpdate);
                    synchronized (this) {
                        gridInfoCollection.remove(gridName);
                    }
                }
                // Table specific clean up after download
                if (tableName.equals("R5MISCCOSTS")) {
                    // Table-specific cleanups run after every page of these tables, inside the
                    // same transaction and before the commit.
                    String sqlDelete = "delete from R5MISCCOSTS where MIS_CODE LIKE 'MIS%' and mis_alias in (select mis_alias from R5MISCCOSTS b, r5events e where mis_event=evt_code and mis_split<>'N' and b.DMLTYPE='N') and DMLTYPE='A'";
                    dbManager.executeNonQuery(sqlDelete);

                    sqlDelete = "Delete from R5MISCCOSTS where dmltype = 'N' AND MIS_CODE LIKE 'MIS%'";
                    dbManager.executeNonQuery(sqlDelete);
                } else if (tableName.equals("R5ACTCHECKLISTS")) {
                    String sqlDelete = "Delete from R5ACTCHECKLISTS where dmltype = 'N' AND ACK_CODE LIKE '-%'";
                    dbManager.executeNonQuery(sqlDelete);
                } else if (tableName.equals("R5BOOKEDHOURS")) {
                    String sqlDelete = "delete from R5bookedhours where boo_acd < 0 and boo_alias in (select boo_alias from r5bookedhours b, r5events e where boo_event=evt_code and boo_splithours<>'N' and b.DMLTYPE='N') and DMLTYPE='A'";
                    dbManager.executeNonQuery(sqlDelete);
                } else if (tableName.equalsIgnoreCase("R5TRANSLINES")) {
                    // R5TRANSLINES & R5TRANSACTIONS
                    String sqlDelete = "delete from r5translines where trl_trans in (select tra_code from r5transactions where tra_routeparent in ( select tra_code from r5transactions where tra_routeparent=tra_code) and dmltype='A') and dmltype='A'";
                    dbManager.executeNonQuery(sqlDelete);
                    sqlDelete = "delete from r5transactions where tra_routeparent in ( select tra_code from r5transactions where tra_routeparent=tra_code and dmltype='N') and dmltype='A'";
                    dbManager.executeNonQuery(sqlDelete);

                }
                // The commit makes the page's writes and its cleanup take effect together.
                dbManager.commitTransaction();
                log(String.format("%s - Finished Populating data", gridName));
            } catch (Exception e) {
                // A failed page marks the run Failure and removes the grid, which stops further
                // paging for it in QueryOnComplete; an open transaction is ended with
                // commitTransaction, keeping rows written before the error.
                syncStatus = SyncStatus.Failure;
                log(String.format("MOBILEERROR - %s - Failed to Populate data.",
                        gridName));
                synchronized (this) {
                    gridInfoCollection.remove(gridName);
                }
                Logger.printStackTrace(e);
                if (dbManager.isInTransaction()) {
                    dbManager.commitTransaction();
                }
            }
            synchronized (this) {
                // log the grids left to process
                log(String
                        .format("Number of grids in queue yet to be processed: %s",
                                Arrays.deepToString(gridInfoCollection
                                        .keySet().toArray())));
                // Lowered on every path except the no-keys return, which lowered it already.
                dbOperationProcessCount -= 1;
            }
        }

    }

    /**
     * Final outcome given to the listener: Failure for a rejected response or a page that could
     * not be stored, Aborted for an exception, and TimeOut for connection timeouts.
     */
    public enum SyncStatus {
        Success, Failure, Aborted, TimeOut
    }

    /**
     * Listener implemented by the caller: dataSyncProgress receives the number of grids done so
     * far, and dataSyncOnComplete receives the final status from checkComplete, or directly when
     * starting a run fails.
     */
    public interface DataSyncEventHandler {
        void dataSyncProgress(int i);

        void dataSyncOnComplete(SyncStatus syncStatus);// on complete
    }

}
