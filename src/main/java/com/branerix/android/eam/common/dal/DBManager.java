/*
 * Wraps one of two shared SQLite connections, a base database and a per-user database, behind a
 * small API for transactions, raw SQL, paged selects and ContentValues writes. Both connections
 * live in static fields, so every DBManager instance reuses whichever one is open, and a
 * constructor reopens it only when it is null or closed; the db field picks the one this instance
 * uses. Select methods turn a cursor into GridData rows of strings and log failures rather than
 * throw them, while the executeNonQuery forms pass errors on to the caller, and the raw-string
 * form can also run flex business rules after the statement.
 */
package com.branerix.android.eam.common.dal;

import android.content.ContentValues;
import android.database.Cursor;

import com.branerix.android.eam.common.queries.services.FlexBusinessRulesService;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DBManager 
{
	/**
	 * These two connections are shared by all instances; closeConnection closes and clears only
	 * dbUser, so dbBase stays open until its DB reports it closed.
	 */
	private static DB dbUser = null;
	private static DB dbBase = null;
	/**
	 * Every query method of this instance goes through this connection; it is set by the
	 * constructor and by setIsLogin.
	 */
	private DB db = null;
	
	boolean inTransaction = false;
	
	private boolean isLogin = false;
	
	public boolean isInTransaction()
	{
		return inTransaction;
	}
	
	//get the error
	private String error = "";
	public String getError()
	{
		return error;
		
	}
	
	public DBManager()
	{
		this(false);
	}
	
	public Boolean bypassFlex = false;
	
	/**
	 * True selects the base database and false the user database; the no-argument constructor
	 * takes the user one.
	 */
	public DBManager(Boolean pBaseOnly)
	{
		if (pBaseOnly)
		{
			setBaseDatabase();
		}
		else
		{
			setUserDatabase();
		}
	}
	
	private void setBaseDatabase()
	{
		// A new connection is opened only when none exists or the last one was closed, and the
		// base file is copied into place before its path is opened.
		if (dbBase == null || !dbBase.isOpen())
		{
			Logger.log("New Connection", "New Connection For dbBase");
			
			//Copy the base database if needed.
			DBAdmin.copyBaseDatabaseIfNeeded();
			
			String vDatabaseBasePath = DBAdmin.getDBPathBase();
			dbBase = new DB(GenericUtility.getApplicationContext(), vDatabaseBasePath);
			dbBase.open(vDatabaseBasePath);
		} 
		
		db = dbBase;
	}
	
	private void setUserDatabase()
	{
		// The user connection follows the same reuse rule, and the copy step gets the same path
		// that is then opened.
		if (dbUser == null || !dbUser.isOpen())
		{
			Logger.log("New Connection", "New Connection For dbUser");
			
			//Get the path to the user database.
			String vDBPath = DBAdmin.getDBPath();

			//Copy the user database if needed.
			DBAdmin.copyDatabaseIfNeeded(vDBPath);
		
			dbUser = new DB(GenericUtility.getApplicationContext(), vDBPath);
			dbUser.open(vDBPath);
		} 
		
		db = dbUser;
	}
	
	/**
	 * This points the instance at the shared base or user connection as it currently stands,
	 * without opening either one.
	 */
	public void setIsLogin(boolean value)
	{
		isLogin = value;
		
		if (isLogin)
		{
			db = dbBase;
		}
		else
		{
			db = dbUser;
		}
	}
	
	public boolean isLogin()
	{
		return isLogin;
	}
	
	/**
	 * A second begin while one is open commits the first instead of nesting, so the earlier work
	 * is kept even if the new transaction is rolled back.
	 */
	public void beginTransaction()
	{
		if (inTransaction)
		{
			this.commitTransaction();
		}
		
		inTransaction = true;
		error = "";
		db.beginTransaction();
	}
	
	public void commitTransaction()
	{
		inTransaction = false;
		
		if (db != null)
		{
			db.commitTransaction();
			error = "";
		}
	}
	
	public void rollbackTransaction()
	{
		inTransaction = false;
		
		if (db != null)
		{
			db.rollbackTransaction();
			error = "";
		}
				
	}

	/**
	 * Failures are only logged, so callers cannot tell whether the delete ran.
	 */
	public void deleteTable(String tableName) 
	{
		try
		{
			db.delete(tableName);
		}
		catch (Exception ex)
		{
			Logger.printStackTrace(ex);
		}
	}
	
	/**
	 * Returns the count from DB.execSQL. When flex rules are on and bypassFlex is false, they run
	 * with the query text after the statement has already executed; a result map whose
	 * IS_RULES_EXECUTED is false turns its ERROR_MESSAGE into an exception for
	 * GenericUtility.throwException, which the catch below logs and passes on again if it is
	 * thrown.
	 */
	public long executeNonQuery(String query)
	{
		long rowsaffected = 0;
		
		try
		{
			rowsaffected = db.execSQL(query);
			if(!bypassFlex && FlexBusinessRulesService.isFlexEnabled())
			{
				// TODO Define a way to get the exact error message
				String queryError = "";
				HashMap<String, Object> vHashMap = FlexBusinessRulesService.ExecuteRules(query, queryError);
				if (vHashMap != null)
				{
					Boolean isRulesExecuted = (Boolean)vHashMap.get("IS_RULES_EXECUTED");
					String vErrorMessage = (String)vHashMap.get("ERROR_MESSAGE");
					if (!isRulesExecuted)
					{
						GenericUtility.throwException(new Exception(vErrorMessage));
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.printStackTrace(ex);
			GenericUtility.throwException(ex);
		} 
		
		return rowsaffected;
	}
	
	/**
	 * Unlike the string-only form, this overload skips the flex rules and returns no count.
	 */
	public void executeNonQuery(String query, Object[] bindArgs)
	{
		try
		{
			db.execSQL(query, bindArgs);
		}
		catch (Exception ex) 
		{
			Logger.printStackTrace(ex);
			GenericUtility.throwException(ex);
		} 
	}
	
	/**
	 * Exceptions are logged with the query and its arguments, then rethrown to the caller.
	 */
	public void executeNonQuery(String query, String[] args) throws Exception
    {
    	try
    	{
			db.execSQL(query, args);
		}
		catch (Exception ex) 
		{
			Logger.printStackTrace(ex);
			Logger.log("Exception", query);
			Logger.log("Exception", Arrays.deepToString(args));
			throw ex;
		} 
    }
	
	/**
	 * Example:
	 * String x =  queryScalar("select COMPANY from R5SYSTEMS");
	 */
	public String queryScalar(String sql)
	{
		Cursor cursor = null;
	    
	    String value = null;
	    
	    try
	    {
			cursor = db.select(sql);
			
			//Move to the first record (if there is one)
	        cursor.moveToFirst();
	        
	        while (!cursor.isAfterLast()) 
	        {
	        	value = cursor.getString(0);
	        	break;
	        }
		} 
	    catch (Exception ex)
	    {
	    	Logger.printStackTrace(ex);
		} 
	    finally
	    {
	        if (cursor != null) 
	        {
	            cursor.close();
	        }
	    }
		return value;
	}
	
	/**
	 * With rows 0 and position 0, every row is returned, capped by the appended limit of 501.
	 */
	public GridData getData(String query)
	{
		return getData(query,0,0);
	}
	
	/**
	 * When limitRows is false, the appended limit is skipped, so every row comes back.
	 */
	public GridData getData(String query, boolean limitRows)
	{
		return getData(query,0,0,limitRows);
	}
	
	public GridData getData(String query, int rows, int currentPosition)
	{
		return getData(query, rows, currentPosition, true);
	}
	
	/**
	 * currentPosition is a 1-based row number and rows is the page size; a position of 0 turns
	 * paging off. Example: rows 10 and position 11 add rows 11 to 20, and moreData becomes true
	 * only if a 21st row exists.
	 */
	private GridData getData(String query, int rows, int currentPosition, boolean limitRows)
	{
		GridData gridData = new GridData();
		
		// The limit is added only for the first page or for no paging, and it is skipped when the
		// text already holds " limit " in lowercase with spaces around it.
		if (!query.contains(" limit ") && limitRows && currentPosition <= 1)
		{
			query = query + " limit 501";
		}
		
		Cursor cursor = null;
	    try 
	    {
	        cursor = db.select(query);
	        
	        cursor.moveToFirst();
	        
	        String[] fields = new String[cursor.getColumnCount()]; 
	        for (int i=0; i<cursor.getColumnCount(); i++)
	        {
	        	fields[i] = cursor.getColumnName(i);
	        }
	        
	        gridData.fieldName = fields;
	        gridData.moreData = false;
	        
	        int rowindex = 1;
	        
	        while (!cursor.isAfterLast()) 
	        {
	        	 // A row is kept when its index falls in [currentPosition, currentPosition + rows)
	        	 // or when paging is off.
	        	 if ((currentPosition <= rowindex && rowindex < currentPosition + rows) || currentPosition == 0)
	        	 {
		        	 String[] fieldValues = new String[cursor.getColumnCount()]; 
		             
		             //For every field, get and add it
		             for (int i=0; i<cursor.getColumnCount(); i++)
		             {
		            	 // Blob columns go to the grid's blob store, keyed by column name and the
		            	 // 0-based cursor row, and leave null in the string row; float columns are
		            	 // read as doubles, so their text comes from String.valueOf.
		            	 if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB)
		    				{
		    					fieldValues[i] = null;
		    					gridData.setFieldAsBlob(cursor.getColumnName(i), rowindex - 1, cursor.getBlob(i));
		    				}
		    				else
		    				{
		    					if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
		    					{
		    						fieldValues[i] = String.valueOf(cursor.getDouble(i));
		    					}
		    					else
		    					{
		    						fieldValues[i] = cursor.getString(i);
		    					}
		    				}
		             }
		             gridData.addRowToGrid(fieldValues);
	        	 }
	        	 
	        	 // rowindex stops at currentPosition + rows; arriving at a row past the page sets
	        	 // moreData and leaves the loop without reading that row.
	        	 if (rowindex < currentPosition + rows || currentPosition == 0)
	        		 rowindex++;
	        	 else
	        	 {
	        		 gridData.moreData = true;
	        		 break;
	        	 }
	        	 cursor.moveToNext();
	         }
	    } 
	    catch (Exception ex) 
	    {
	    	Logger.printStackTrace(ex);
		} 
	    finally 
	    {
	        if (cursor != null) 
	        {
	            cursor.close();
	        }
	    }
	   
	    return gridData;
	}
	
	//perform a select operator
	public GridData getData(String table, String selection, String[] selectionArgs)
	{
		GridData gridData = new GridData();
		
		Cursor cursor = null;
	    try 
	    {
	        cursor = db.select(table, selection, selectionArgs);
	        
	        cursor.moveToFirst();
	        
	        String[] fields = new String[cursor.getColumnCount()]; 
	        for (int i=0; i<cursor.getColumnCount(); i++)
	        {
	        	fields[i] = cursor.getColumnName(i);
	        }
	        
	        gridData.fieldName = fields;
	        
	        while (!cursor.isAfterLast()) 
	        {
	        	 String[] fieldValues = new String[cursor.getColumnCount()]; 
	             
	             //For every field, get and add it
	             for (int i=0; i<cursor.getColumnCount(); i++)
	             {
	            	 fieldValues[i] = cursor.getString(i);
	             }
	             gridData.addRowToGrid(fieldValues);

	             cursor.moveToNext();
	         }
	    } 
	    catch (Exception ex) 
	    {
	    	Logger.printStackTrace(ex);
		} 
	    finally 
	    {
	        if (cursor != null) 
	        {
	            cursor.close();
	        }
	    }
	   
	    return gridData;
	}
	
	/**
	 * Only the row values are returned; the column names are dropped.
	 */
	public List<String[]> getListData(String query)
	{
		GridData gridData = getData(query);
		
		return gridData.fieldValues;
	}
	
	/**
	 * Quotes a value for inlining into SQL text by doubling its single quotes, so it's becomes
	 * 'it''s'; null becomes the bare keyword NULL.
	 */
	public String sqlSafe(Object object)
	{
		if (object == null)
		{
			return "NULL";
		}
		else
		{
			final String returnVal = object.toString().replaceAll("'", "''");
			return "'" + returnVal + "'";
		}
	}
	
	/**
	 * Clears the shared user connection for every instance, and the next user-mode constructor
	 * opens a new one; the base connection and this instance's db field are left unchanged.
	 */
	public void closeConnection()
	{
		if (dbUser != null) 
		{
			dbUser.close();
		}

		dbUser = null;
	}

	public void deleteTable(String tableName, String whereClause, String[] whereArgs) 
	{
		try
		{
			db.delete(tableName, whereClause, whereArgs);
		}
		catch (Exception ex)
		{
			Logger.printStackTrace(ex);
		}
	}
	
	/** The new row's id, or -1 when the row was not stored. */
	public long insertTable(ContentValues cv, String tableName) 
	{
		try
		{
			return db.insert(cv, tableName);
		}
		catch (Exception ex)
		{
			Logger.printStackTrace(ex);
			return -1;
		}
	}
	
	/**
	 * Errors are only logged, and no row count is returned.
	 */
	public void updateTable(ContentValues cv, String tableName, String whereClause,String[] whereArgs) 
	{
		try
		{
			db.update(cv, tableName, whereClause, whereArgs);
		}
		catch (Exception ex)
		{
			Logger.printStackTrace(ex);
		}
	}
}
