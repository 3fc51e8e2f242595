/*
 * Keeps shared session state in one process-wide object reached through getInstance: the logged-in
 * User, LOVData, one held object for each of many R5 record types, and assorted flags, strings and
 * a file Uri. A caller stores an object with a setter, and a later caller reads the same reference
 * back with the getter, so the object serves as a hand-off point between them. No setter copies or
 * checks its value; each one just replaces the stored reference. Every field keeps its value until
 * it is overwritten.
 */
package com.branerix.android.eam.common.model;

import android.net.Uri;

import com.branerix.android.eam.common.struct.LOVData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SessionData implements Serializable {
	/**
	 * Fixed stream version for Java serialization; the static instance below is never part of the
	 * serialized state, because static fields are not serialized.
	 */
	private static final long serialVersionUID = -410284283214613594L;

	/**
	 * Created on the first getInstance call and then shared by all callers in the process.
	 */
	private static SessionData instance = null;

	private String ActivityCode = null;
	private List<String[]> listData = null;
	private User logInUser = null;
	private LOVData lovData = null;
	private R5ACTIVITIES r5Activities = null;
	private R5ADDCOSTS r5addcosts = null;
	private R5ADDETAILS r5AddDetails = null;
	private R5EVENTPOINTS r5EventPoints = null;
	private R5ASSETCNA r5Assetcna = null;
	private R5EVENTS r5Events = null;
	private R5EVENTSHOSPITALITY mR5EVENTSHOSPITALITY = null;
	private R5INSPECTIONTASKS r5InspectionTasks = null;
	private R5ISSUERETURNTRANSACTIONS r5IRTrans = null;
	private R5MATLPARTS r5MatlParts = null;
	private R5MISCCOSTS r5MiscCosts = null;
	private R5OBJECTS r5objects = null;
	private R5POSITIONEQUIPMENT r5PositionEquipment = null;
	private R5SYSTEMEQUIPMENT r5SystemEquipment = null;
	private R5LOCATION r5Location = null;
	private List<R5INSPECTIONTASKS> r5Tasks = null;
	private R5ACTCHECKLISTS r5actChkList = null;
	private R5CONFIGSETTINGS r5configsettings = null;
	private R5ASSETINVENTORYPARAMS r5assetinventoryparams =null;
	private R5ASSETINVENTORYRESULTS r5assetinventoryresults = null;
	private R5STRUCTURES r5structures =null;
	
	/**
	 * Stored by reference, so a caller that changes the array's elements after setLovVal also
	 * changes what getLovVal returns.
	 */
	private String[] lovVal;

	private String selectBCode = null;
	/**
	 * Public fields with empty-string defaults; they are read and written directly because this
	 * class has no accessors for them.
	 */
	public String serverBuild="";
	public String serverVersion = "";
	
	/**
	 * Public and also wrapped by getisRecordChanged and setisRecordChanged, so both paths touch
	 * the same field. It starts false, but the setter also accepts a null Boolean.
	 */
	public Boolean isRecordChanged = false;
	private Boolean isSelectedYES = false;	
	public String activitySelected = "";
	private Boolean isPMWorkOrderDisplayed = false;
	/**
	 * Starts true, so a new session reads as logged out until setIsLoggedout(false) is called.
	 */
	private Boolean isLoggedOut = true;
	private R5EVENTSMEC r5Eventsmec =null;
	private R5TRANSACTIONS r5transactions = null;
	private R5STOCKTAKELINES R5stocktakelines = null;
	private R5FLEXSQL r5flexSql = null;
	private String action;
	private String fileType;
	private Uri fileUri;
	/**
	 * Stays null until getLocalizedStrings creates it or setLocalizedStrings assigns it.
	 */
	private HashMap<String,String> localizedStrings;
	
	
	/**
	 * The first call builds the object and every later call returns that same one, so state set by
	 * one caller is visible to every other caller.
	 */
	public static SessionData getInstance() {
		if(instance == null) {
			instance = new SessionData();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private SessionData() {}
	
	public void clearSession() {
		
	}

	/**
	 * Paired with setLastActivityCode; both use the ActivityCode field.
	 */
	public String getLastActivityCode() {
		return ActivityCode;
	}
	
	public List<String[]> getListData() {
		return listData;
	}


	public User getLogInUser() {
		return logInUser;
	}

	public LOVData getLovData() {
		return lovData;
	}
	
	public String[] getLovVal() {
		return lovVal;
	}

	public R5ACTIVITIES getR5Activities(){
		return r5Activities;
	}
	
	public R5ADDCOSTS getR5AddCosts(){
		return r5addcosts;
	}
	
	public R5ADDETAILS getR5AddDetails(){
		return r5AddDetails;
	}
	
	public R5EVENTPOINTS getR5EventPoints(){
		return r5EventPoints;
	}
		
	public R5EVENTSMEC getR5Eventsmec(){
		return r5Eventsmec;
	}
	
	public R5EVENTS getR5Events(){
		return r5Events;
	}
	
	public R5ASSETCNA getR5Assetcna(){
		return r5Assetcna;
	}

	public R5INSPECTIONTASKS getR5InspectionTasks(){
		return r5InspectionTasks;
	}
	
	/**
	 * Returns the value stored by setR5IRParts; the getter and setter have different names but
	 * share the r5IRTrans field.
	 */
	public R5ISSUERETURNTRANSACTIONS getR5IRPTrans() {
		return r5IRTrans;
	}
	
	public List<R5INSPECTIONTASKS> getR5ListTasks() {
		return r5Tasks;
	}
	
	public R5MATLPARTS getR5MatlParts(){
		return r5MatlParts;
	}
	
	public R5MISCCOSTS getR5MiscCosts(){
		return r5MiscCosts;
	}
	
	public R5OBJECTS getR5objects(){
		return r5objects;
	}
	
	public R5POSITIONEQUIPMENT getR5PositionEquipment(){
		return r5PositionEquipment;
	}
	
	public R5SYSTEMEQUIPMENT getR5SystemEquipment(){
		return r5SystemEquipment;
	}
	
	public R5LOCATION getR5Location(){
		return r5Location;
	}
	
	public R5ACTCHECKLISTS getR5ActCheckLists(){
		return r5actChkList;
	}
	
	public R5CONFIGSETTINGS getR5ConfigSettings(){
		return r5configsettings;
	}
	
	/**
	 * Returns whatever setselectedBinCode last stored, or null if it was never set.
	 */
	public String getselectedBinCode(){
		return selectBCode;
	}
	
	public String getActivitySelected(){
		return activitySelected;
	}
	
	public Boolean getisRecordChanged(){
		return isRecordChanged;
	}
	
	public Boolean getisSelectedYES(){
		return isSelectedYES;
	}
	public void setLastActivityCode(String ActivityCode) {
		this.ActivityCode = ActivityCode;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy; passing null clears it.
	 */
	public void setListData(List<String[]> listData) {
		this.listData=listData;
	}
	
	public void setLogInUser(User logInUser) {
		this.logInUser = logInUser;
	}
	
	public void setLovData(LOVData lovData) {
		this.lovData = lovData;
	}
	
	public void setLovVal(String[] lovVal) {
		this.lovVal = lovVal;
	}
	
	public void setActivitySelected(String actSelected){
		activitySelected = actSelected;
	}
	
	public void setR5Activities(R5ACTIVITIES r5Activities) {
		this.r5Activities = r5Activities;
	}
		
	public void setR5AddCosts(R5ADDCOSTS r5addCosts) {
		this.r5addcosts = r5addCosts;
	}
	
	public void setR5AddDetails(R5ADDETAILS r5AddDetails){
		this.r5AddDetails = r5AddDetails;
		
	}
	
	public void setR5EventPoints(R5EVENTPOINTS r5EventPoints) {
		this.r5EventPoints = r5EventPoints;
	}

	/**
	 * Setter for the value that getR5Eventsmec reads.
	 */
	public void setR5EventsMEC(R5EVENTSMEC r5Eventsmec) {
		this.r5Eventsmec = r5Eventsmec;
	}
	
	public void setR5Assetcna(R5ASSETCNA r5Assetcna) {
		this.r5Assetcna = r5Assetcna;
	}
	
	public void setR5Events(R5EVENTS r5Events) {
		this.r5Events = r5Events;
	}
	
	public void setR5InspectionTasks(R5INSPECTIONTASKS r5InspectionTasks) {
		this.r5InspectionTasks = r5InspectionTasks;
	}

	public void setR5IRParts(R5ISSUERETURNTRANSACTIONS r5IRTrans) {
		this.r5IRTrans = r5IRTrans;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show through getR5ListTasks.
	 */
	public void setR5ListTasks(List<R5INSPECTIONTASKS> r5tasks) {
		this.r5Tasks = r5tasks;
	}
	
	public void setR5MatlParts(R5MATLPARTS r5Matlparts) {
		this.r5MatlParts = r5Matlparts;
	}
	
	public void setR5MiscCosts(R5MISCCOSTS r5Misccosts) {
		this.r5MiscCosts = r5Misccosts;
	}
	
	public void setR5objects(R5OBJECTS r5objects) {
		this.r5objects = r5objects;
	}

	public void setR5PositionEquipment(R5POSITIONEQUIPMENT r5PositionEquipment) {
		this.r5PositionEquipment = r5PositionEquipment;
	}
	
	public void setR5SystemEquipment(R5SYSTEMEQUIPMENT r5SystemEquipment) {
		this.r5SystemEquipment = r5SystemEquipment;
	}
	
	public void setR5Location(R5LOCATION r5Location) {
		this.r5Location = r5Location;
	}
	
	public void setR5ActCheckLists(R5ACTCHECKLISTS r5actChkList){
		this.r5actChkList = r5actChkList;
	}
	
	public void setR5ConfigSettings(R5CONFIGSETTINGS r5configsettings){
		this.r5configsettings = r5configsettings;
	}
	
	public void setselectedBinCode(String selectBCode){
		this.selectBCode = selectBCode;
	}
	
	public void setisRecordChanged(Boolean isChanged){
		this.isRecordChanged = isChanged; 
	}
	
	public void setisSelectedYES(Boolean isSelected){
		this.isSelectedYES = isSelected; 
	}
	
	public void setisPMWorkOrderDisplayed(Boolean isDisplayed){
		this.isPMWorkOrderDisplayed = isDisplayed; 
	}
	
	public Boolean getisPMWorkOrderDisplayed(){
		return isPMWorkOrderDisplayed; 
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Uri getFileUri() {
		return fileUri;
	}

	public void setFileUri(Uri fileUri) {
		this.fileUri = fileUri;
	}
	
	/**
	 * Unboxes the Boolean field. The field cannot be null here, because it starts true and the
	 * only setter takes a primitive boolean.
	 */
	public boolean getIsLoggedout() {
		return isLoggedOut;
	}
	
	public void setIsLoggedout(boolean isLoggedOut) {
		this.isLoggedOut = isLoggedOut;
	}
	
	public R5ASSETINVENTORYPARAMS getR5assetinventoryparams() {
		return r5assetinventoryparams;
	}

	public void setR5assetinventoryparams(
			R5ASSETINVENTORYPARAMS r5assetinventoryparams) {
		this.r5assetinventoryparams = r5assetinventoryparams;
	}

	public R5ASSETINVENTORYRESULTS getR5assetinventoryresults() {
		return r5assetinventoryresults;
	}

	public void setR5assetinventoryresults(
			R5ASSETINVENTORYRESULTS r5assetinventoryresults) {
		this.r5assetinventoryresults = r5assetinventoryresults;
	}	
	
	public R5STRUCTURES getR5structures() {
		return r5structures;
	}

	public void setR5structures(R5STRUCTURES r5structures) {
		this.r5structures = r5structures;
	}
	
	/**
	 * When the field is unset, this creates and stores an empty map, so callers can add entries
	 * without a null check. The same live map is returned afterwards, so entries put by one caller
	 * are seen by all. For example, after setLocalizedStrings(null), the next call returns a fresh
	 * empty map.
	 */
	public HashMap<String,String> getLocalizedStrings() {
		return localizedStrings == null ? localizedStrings = new HashMap<String,String>() : localizedStrings;
	}
	
	public void setLocalizedStrings(HashMap<String,String> localizedStrings) {
		this.localizedStrings = localizedStrings;
	}
	
	public R5EVENTSHOSPITALITY getR5EVENTSHOSPITALITY(){
		return mR5EVENTSHOSPITALITY;
	}
	
	public void setR5EVENTSHOSPITALITY(R5EVENTSHOSPITALITY r5eventshospitality){
		this.mR5EVENTSHOSPITALITY = r5eventshospitality; 
	}
	
	/**
	 * Returns the value set by setR5stocktakelines; the two names are spelled differently but use
	 * the same field.
	 */
	public R5STOCKTAKELINES getR5stacktokelines(){
		return R5stocktakelines;
	}
	
	public void setR5stocktakelines(R5STOCKTAKELINES R5stacktakelines){
		this.R5stocktakelines = R5stacktakelines; 
	}
	
	public R5TRANSACTIONS getR5transactions() {
		return r5transactions;
	}

	public void setR5transactions(R5TRANSACTIONS r5transactions) {
		this.r5transactions = r5transactions;
	}

	/**
	 * Paired with getR5flexSql below.
	 */
	public void setR5flexSql(R5FLEXSQL r5FlexSql) {
		this.r5flexSql = r5FlexSql;
	}
	
	public R5FLEXSQL getR5flexSql() {
		return this.r5flexSql;
	}
}
