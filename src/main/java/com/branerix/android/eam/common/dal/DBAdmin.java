/*
 * Finds and prepares the app's SQLite files. A base database, copied once from the bundled assets,
 * holds r5lastlogin rows naming the current user's database file. copyDatabaseIfNeeded ties the
 * steps together: it ensures the base file exists, reads DBVERSION from the target file, then
 * either copies the EAMMobile.sqlite template or passes the manifest and stored versions to
 * UpgradeMobile.upgradeDatabase. Each lookup opens and closes its own DB through getValue.
 */
package com.branerix.android.eam.common.dal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import com.branerix.android.eam.common.service.UpgradeMobile;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.io.File;
import java.io.IOException;

public class DBAdmin {

	private final static int APP_VERSION_11102 = 11102;

	public static String BASE_DB_NAME = "EAMMobileBase.sqlite";

	public static String getDatabasePath() {
		Context vContext = GenericUtility.getApplicationContext();
		String vFilesPath = vContext.getFilesDir().getPath(); // /data/data/com.branerix.android.eam/files
		// Drops the last path segment and appends databases/, so /data/data/pkg/files becomes
		// /data/data/pkg/databases/; the trailing slash lets callers append a file name directly.
		String vDatabasePath = vFilesPath.substring(0, vFilesPath.lastIndexOf("/"))
				+ "/databases/";
		return vDatabasePath;
	}

	/**
	 * Reads the base database to pick the file name, so the base file must already exist;
	 * copyDatabaseIfNeeded ensures this first.
	 */
	public static String getDBPath() {
		return getDatabasePath() + getCurrentDBName();
	}

	public static String getDBPathBase() {
		return getDatabasePath() + BASE_DB_NAME;
	}


	/**
	 * Returns null both when the file is missing and when there is no DBVERSION row;
	 * copyDatabaseIfNeeded treats either case as a reason to copy a fresh database.
	 */
	public static String getDBVersionInPath(String path) {

		File file = new File(path);
		boolean success = file.exists();
		String value = null;
		if (success) {
			String sql = "select AST_VALUE from r5appsettings where ast_name = 'DBVERSION'";
			value = getValue(path, sql);
		}
		return value;
	}

	/**
	 * Returns the first column of the first row, or null for an empty result.
	 */
	private static String getValue(String pDatabasePath, String sql) {
		DB db = new DB(GenericUtility.getApplicationContext(), pDatabasePath);
		db.open(pDatabasePath);
		String value = null;
		Cursor cursor = db.select(sql);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			value = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return value;
	}

	public static void copyBaseDatabaseIfNeeded(){
		String strDbPath = getDBPathBase();
		File file = new File(strDbPath);
		boolean success = file.exists();
		// Runs only when the base file is absent; an IOException is printed and swallowed, so
		// callers carry on.
		if (!success) {
			SQLiteHelper copyDb = new SQLiteHelper(GenericUtility.getApplicationContext(),strDbPath);
			try {
				copyDb.copyDataBase(BASE_DB_NAME,strDbPath);
				copyDb.encrypt(BASE_DB_NAME, SQLiteHelper.DB_PASSWORD);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyDatabaseIfNeeded(String pDBPath) {

		copyBaseDatabaseIfNeeded();
		// base database should be copied to the disk
		if(GenericUtility.isStringBlank(pDBPath)){
			pDBPath = DBAdmin.getDBPath();
		}
		
		String vStrDBVersion = DBAdmin.getDBVersionInPath(pDBPath);

		// copy application default DB if DB doe not exits
		if (vStrDBVersion == null) {
			DBAdmin.copyDatabase(pDBPath);
		} else {

			int vIntDBVersion = vStrDBVersion != null ? Integer
					.valueOf(vStrDBVersion) : 0;
					// Integer.valueOf throws NumberFormatException if getBundleVersion returns an
					// empty string.
					int vBundleVersion = Integer.valueOf(DBAdmin.getBundleVersion());
					UpgradeMobile.upgradeDatabase(vBundleVersion, vIntDBVersion, pDBPath);
		}

	}

	/**
	 * Always returns false.
	 */
	public static boolean needsUpgrade() {
		boolean vUpgradeNeeded = false;
		return vUpgradeNeeded;
	}

	public static void upgradeDatabase() {
	}

	public static void upgradeUserDatabase(int bundleVersion,
			int deployedVesion, String pDatabasePath) {
	}

	public static void executeScript(String scriptName) {
	}

	public static String getCurrentDBName(){
		String sqlget = "select LST_DBNAME  from r5lastlogin where lst_current = '1' ";
		String dbName =  getValue(getDBPathBase(), sqlget);
		if(dbName == null){
			// With no current row, the name comes from the next tag: a highest LST_USERTAG of 3
			// gives EAMMobile4.sqlite, and an empty table gives EAMMobile1.sqlite. No row is
			// written here, so repeated calls return the same name.
			dbName =  String.format("EAMMobile%s.sqlite", getNewUserTag());
		}
		return dbName;
	}

	public static String getNewUserTag(){
		String sqlget = "select ifnull(max(LST_USERTAG) ,0) + 1 as LST_USERTAG from r5lastlogin";
		return  getValue(getDBPathBase(), sqlget);

	}

	private static void copyDatabase(String pDBPath) {
		File file = new File(pDBPath);
		boolean success = file.exists();
		if (success) {
			// An existing file is removed before the template copy.
			file.delete();
		}

		SQLiteHelper copyDb = new SQLiteHelper(
				GenericUtility.getApplicationContext(), pDBPath);
		try {
			copyDb.copyDataBase("EAMMobile.sqlite",pDBPath);
			copyDb.encrypt(getDBName(pDBPath), SQLiteHelper.DB_PASSWORD);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
	}
	private static String getDBName(String pDBPath) {
		// For example, /x/databases/EAMMobile4.sqlite yields EAMMobile4.sqlite; encrypt receives
		// this name, not the full path.
		String vDatabaseName = pDBPath.substring(pDBPath.lastIndexOf("/") + 1);
		return vDatabaseName;
	}

	private static String getBundleVersion() {
		Context vContext = GenericUtility.getApplicationContext();

		String deployedVesion = null;

		ApplicationInfo vApplicationInfo = null;
		try {
			vApplicationInfo = vContext.getPackageManager()
					.getApplicationInfo(vContext.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		Bundle vMetaData = vApplicationInfo != null ? vApplicationInfo.metaData
				: null;
		
		// getInt yields 0 when the key is absent, giving "0"; the empty string appears only when
		// the application info or its meta-data is null, including after a swallowed
		// NameNotFoundException.
		deployedVesion = vMetaData != null ? String.valueOf(vMetaData.getInt("DBVERSION")) : "";
		
		return deployedVesion;
	}
}
