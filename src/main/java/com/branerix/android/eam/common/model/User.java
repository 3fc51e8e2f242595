/*
 * Holds the login user's account and server settings as a serializable bean, with most values set
 * and read through plain accessors. Three reads do more. getTenant turns null into an empty
 * string, and getPassword reads from GlobalInfo instead of this object. getUserTag resolves a tag
 * on demand: it first queries R5LASTLOGIN through DBManager for the row matching id, login org,
 * tenant and lowercased server URL. If no row matches, it asks DBAdmin for a new tag, and the
 * result is cached in the object.
 */
package com.branerix.android.eam.common.model;

import android.annotation.SuppressLint;

import com.branerix.android.eam.common.dal.DBAdmin;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.GlobalInfo;

import java.io.Serializable;

public class User implements Serializable {
	
	private static final long serialVersionUID = 7407967802903063119L;
	
	private String id;
	private String dbName;
	private String password;
	private String tenant;
	private String employee;
	private String userLang;
	private String lang;
	private String loginOrg;
	private String grp;
	private String grpOrg;
	private String multiOrgInstallParam;
	private String eamcdkey;
	private String dateformat;
	private String desc;
	private String loginOrgCommon;
	private String mobOrgInstallParam;
	private String ismobAdmin;
	private String serverURL;
	private String timeDiff;
	/**
	 * Primitive, so it reads 0 until setServerOffset is called.
	 */
	private int serverOffset;
	private String userTag;
	private String decimalSymbol;
	private String mExternUser;
	private String serverVersion;
	
	public String getDBName() {
		return dbName;
	}
	
	public void setDBName(String dbName) {
		this.dbName = dbName;
	}
	
	/**
	 * @return the serverVersion
	 */
	public String getServerVersion() {
		return serverVersion;
	}

	/**
	 * @param serverVersion the serverVersion to set
	 */
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
	
	public String getDecimalSymbol() {
		return decimalSymbol;
	}
	
	public void setDecimalSymbol(String decimalSymbol) {
		this.decimalSymbol = decimalSymbol;
	}
	
	public String getUserLang(){
		return userLang;
	}
	
	public void setUserLang(String userLang){
		this.userLang = userLang;
	}
	
	public String getTenant() {
		// getUserTagFromDB reads the tenant through this getter, so an unset tenant is placed in
		// its query as an empty string.
		return (tenant == null ? "" : tenant);
	}
	
	public void setTenant(String myTenant) {
		tenant = myTenant;
	}
	
	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getTimeDiff() {
		return timeDiff;
	}

	public void setTimeDiff(String timeDiff) {
		this.timeDiff = timeDiff;
	}
	public String getDateformat() {
		return dateformat;
	}

	public int getServerOffset() {
		return serverOffset;
	}

	public String getDesc() {
		return desc;
	}

	public String getEamcdkey() {
		return eamcdkey;
	}

	public String getEmployee() {
		return employee;
	}

	public String getGrp() {
		return grp;
	}

	public String getGrpOrg() {
		return grpOrg;
	}

	public String getId() {
		return id;
	}

	public String getIsmobAdmin() {
		return ismobAdmin;
	}

	public String getLang() {
		return lang;
	}

	public String getLoginOrg() {
		return loginOrg;
	}

	public String getLoginOrgCommon() {
		return loginOrgCommon;
	}

	public String getMobOrgInstallParam() {
		return mobOrgInstallParam;
	}

	public String getMultiOrgInstallParam() {
		return multiOrgInstallParam;
	}

	/**
	 * Resolves the tag once and caches it in userTag. An already stored value wins, then the tag
	 * from R5LASTLOGIN, then a fresh tag from DBAdmin. Until a tag is cached, getServerURL must be
	 * non-null, because the lookup lowercases it.
	 */
	public String getUserTag() {
		if (userTag == null) {
			userTag = getUserTagFromDB();
			if (userTag == null) {
				userTag = DBAdmin.getNewUserTag();
			}
		}
		return userTag;
	}

	@SuppressLint("DefaultLocale")
	private String getUserTagFromDB() {
		DBManager db = new DBManager(Boolean.TRUE);
		// Each value passes through sqlEscape before it is placed inside quotes; for example, an
		// id a'b becomes a''b. The server URL is lowercased to match lower(LST_SERVER), so a
		// stored URL that differs only in letter case still matches.
		String sqlget = String.format(
				"select * from R5LASTLOGIN where LST_USERID = '%s' and LST_ORG = '%s' " +
				"and LST_TENANTID = '%s' and lower(LST_SERVER) = '%s'",
				sqlEscape(this.getId()), sqlEscape(this.getLoginOrg()), sqlEscape(this.getTenant()),
				sqlEscape(this.getServerURL().toLowerCase()));
		GridData data = db.getData(sqlget);
		// No rows gives null, which makes getUserTag fall back to a new tag. When several rows
		// match, only the first row's LST_USERTAG is used.
		return data.fieldValues.size() == 0 ? null : data.getFieldAsString("LST_USERTAG", 0);
	}

	// Doubles single quotes so a value cannot end the SQL string literal
	private static String sqlEscape(String value) {
		// Null is passed through as null, not escaped.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Setting a non-null tag skips the database lookup in getUserTag; setting null makes the next
	 * getUserTag call resolve the tag again.
	 */
	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public void setDateformat(String dateformat) {
		this.dateformat = dateformat;
	}

	public void setServerOffset(int serverOffset) {
		this.serverOffset = serverOffset;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEamcdkey(String eamcdkey) {
		this.eamcdkey = eamcdkey;
	}

	public void setGrp(String grp) {
		this.grp = grp;
	}

	public void setGrpOrg(String grpOrg) {
		this.grpOrg = grpOrg;
	}

	public void setEmployee(String employee) {
		this.employee = employee;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsmobAdmin(String ismobAdmin) {
		this.ismobAdmin = ismobAdmin;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setLoginOrg(String loginOrg) {
		this.loginOrg = loginOrg;
	}

	public void setLoginOrgCommon(String loginOrgCommon) {
		this.loginOrgCommon = loginOrgCommon;
	}

	public void setMobOrgInstallParam(String mobOrgInstallParam) {
		this.mobOrgInstallParam = mobOrgInstallParam;
	}

	public void setMultiOrgInstallParam(String multiOrgInstallParam) {
		this.multiOrgInstallParam = multiOrgInstallParam;
	}

	public String getPassword() {
		// Read from GlobalInfo on every call, so the result reflects whatever GlobalInfo stores
		// under the password key at that moment.
		String password = GlobalInfo.getEncGlobalInfoProperty("password");
		return password;
	}

	/**
	 * @return the extern user if specified, defaults to the primary login
	 */
	public String getExternUser() {
		return !GenericUtility.isStringBlank(mExternUser) ? mExternUser : this.getId();
	}
	
	/**
	 * Passing null or a blank string makes getExternUser return getId() instead.
	 */
	public void setExternUser(String finalExtern) {
		mExternUser = finalExtern;
	}
}
