package com.branerix.android.eam.common.dal;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.branerix.android.eam.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper around one SQLiteDatabase. The constructor does not open the database, so open() must be
 * called before any query or transaction method, otherwise they throw NullPointerException.
 */
public class DB {
    // Database fields
    private SQLiteDatabase database = null;
    private SQLiteHelper dbHelper;
    private HashMap<String, SQLiteStatement> compiledSqlStatements = new HashMap<String, SQLiteStatement>();
    private ArrayList<SQLiteStatement> indexescompiledSqlStatements = new ArrayList<SQLiteStatement>();

    /**
     * Creates the helper only; no file is opened here.
     */
    public DB(Context context, String Database_Path) throws SQLException {
        dbHelper = new SQLiteHelper(context, Database_Path);

    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void close() throws SQLException {
        dbHelper.close();
    }

    /**
     * Marks the transaction successful before ending it. Ending it without that mark, as
     * rollbackTransaction does, discards the changes.
     */
    public void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void rollbackTransaction() {
        database.endTransaction();
    }

    public void delete(String TableName) throws SQLException {
        Logger.log("DB  delete", TableName);
        database.delete(TableName, null, null);
    }

    /** Executes the SQL and returns the number of changed rows */
    public long execSQL(String sql) {
        Logger.log("DB  execSQL", sql);
        database.execSQL(sql);
        // The count comes from a separate "SELECT changes()" on the same connection. It is only
        // meaningful if no other statement runs in between.
        return getChangesCount();
    }

    /**Method to retrieve number of rows affected.
     * 
     * @return number of rows changed by the last statement
     */
    public long getChangesCount() {
        // A new statement is compiled on every call and never closed.
        SQLiteStatement statement = database.compileStatement("SELECT changes()");
        return statement.simpleQueryForLong();
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    /**
     * Gets compiled sql statement for runtime cache if exists or creates a new
     * compiled statement; the cache keeps at most 100 statements
     * 
     * @param sql String SQL to be used
     * 
     * @return SQLiteStatement sqlStatement - Retrieves the already existing
     *          statement in the cache with this SQL query or creates a new
     *          statement
     */
    private SQLiteStatement getSqlStatement(String sql) {
        SQLiteStatement sqlStatement;
        // Cache keyed by the exact SQL text. Texts differing only in whitespace get separate
        // entries.
        if (compiledSqlStatements.containsKey(sql)) {
            sqlStatement = compiledSqlStatements.get(sql);
        } else {
            sqlStatement = database.compileStatement(sql);
            compiledSqlStatements.put(sql, sqlStatement);
            indexescompiledSqlStatements.add(sqlStatement);
            // First-in, first-out eviction. When the 101st statement is added, the oldest one is
            // dropped from the map and the list, whether or not it was used recently. The evicted
            // statement is not closed.
            if (compiledSqlStatements.size() > 100) {
                SQLiteStatement sqlStatementToRemove = indexescompiledSqlStatements
                        .get(0);
                // Removing through values() removes by statement identity, so the map key does not
                // need to be looked up.
                compiledSqlStatements.values().remove(sqlStatementToRemove);
                indexescompiledSqlStatements.remove(0);
            }
        }
        return sqlStatement;
    }

    /**
     * Takes each argument passed in the args array, and places each one
     * replacing each '?' in the prepared SQL enabling user input to be bound
     * safely to a prepared statement
     * 
     * @param sqlStatement
     *        SQLiteStatement to be bounded with SQL arguments
     * 
     * @param args
     *        String[] Array of strings to be bound to prepared SQL query
     */
    private void bindArguments(SQLiteStatement sqlStatement, String[] args) {
        // SQLite parameter indexes are 1-based, so args[0] binds to the first '?'. A null args
        // array throws NullPointerException.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                sqlStatement.bindNull(i + 1); // Bind null
            } else {
                sqlStatement.bindString(i + 1, args[i]);
            }
        }
    }


    public void execSQL(String sql, String[] args) throws Exception {
        try {
            SQLiteStatement sqlStatement = getSqlStatement(sql);
            bindArguments(sqlStatement, args);
            sqlStatement.execute();
            // Bindings are cleared only after a successful execute. On failure the cached
            // statement keeps its old bindings until the next bindArguments call overwrites them.
            sqlStatement.clearBindings();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public long insert(ContentValues cv, String TableName) throws SQLException {
        long insertId = database.insert(TableName, null, cv);
        return insertId;
    }

    public void open() throws SQLException {
        try {
            this.open(DBAdmin.getDBPath());
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    public void open(String pDatabasePath) throws SQLException {
        try {
            this.open(pDatabasePath, SQLiteHelper.DB_PASSWORD);
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    public Boolean isOpen() {
        Boolean vReturnValue = false;
        if (database != null) {
            vReturnValue = database.isOpen();
        }
        return vReturnValue;
    }

    public void open(String pDatabasePath, String pDatabasePassword)
            throws SQLException {

        try {
            database = dbHelper.openDataBase(pDatabasePath, pDatabasePassword);
            database.rawQuery("PRAGMA synchronous = OFF", null);
            database.rawQuery("PRAGMA journal_mode = MEMORY", null);

            database.rawQuery("PRAGMA cache_size = 4000", null);
            // PRAGMA temp_store=0 | DEFAULT | File | 1 | Memory | 2
            database.rawQuery("PRAGMA temp_store=MEMORY", null);
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    @SuppressLint("DefaultLocale")
    public Cursor select(String query) throws SQLException {

        // getCount() forces the whole query to run just for the log line. The caller owns the
        // returned cursor and must close it.
        Cursor ret_Cursor = database.rawQuery(query, null);

        String message = String.format("DB  Select (%d)", ret_Cursor.getCount());

        Logger.log(message, query);

        return ret_Cursor;

    }

    public void delete(String TableName, String whereClause, String[] whereArgs)
            throws SQLException {
        Logger.log("DB  delete", TableName);
        database.delete(TableName, whereClause, whereArgs);
    }

    public long update(ContentValues cv, String TableName, String whereClause,
            String[] whereArgs) throws SQLException {
        Logger.log("DB  Update", TableName);
        // The returned value is the number of rows updated, not an insert id.
        long insertId = database.update(TableName, cv, whereClause, whereArgs);

        return insertId;
    }

    public Cursor select(String table, String selection, String[] selectionArgs)
            throws SQLException {
        // A null column list selects all columns.
        Cursor ret_Cursor = database.query(table, null, selection,
                selectionArgs, null, null, null);

        return ret_Cursor;
    }
}
