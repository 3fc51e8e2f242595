package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5EVENTSMEC;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.model.SessionData;
import com.branerix.android.eam.common.service.GridQueryType;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.struct.LOVData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

import java.util.ArrayList;
import java.util.HashMap;


public class WOEquipmentDataController extends EAMBaseController implements QueryEventHandler {
    int position;
    private static final String LIST_RELATEDWO = "evt_code";
    private static final String LIST_EQUIPMENTCODE = "evt_object";
    private static final String LIST_EQUIPMENTTYPE = "equipmenttype";
    private static final String LIST_EQUIPMENTDESC = "evt_object_desc";
    private static final String LIST_WOORG = "evt_object_org";

    private static final String EVT_OBJECT = "EVT_OBJECT";
    private static final String EVT_MRC = "EVT_MRC";
    public R5EVENTSMEC mRecordValueTab = null;
    public R5EVENTSMEC mRecordValueHdr = null;
    public String[] mFieldLables;
    public GridData mEquipmentGridData;
    public Boolean mIsAddMode;
    public R5EVENTS mHeaderWOdata=Utility.getSession().getR5Events();

    private Boolean mDepartmentSecurityReadOnly=false;
    private Boolean mCanjtauthupdate=false;
    private Boolean mHasNonMultiEquip=false;
    private Boolean mIsHederEquip=false;
    private Boolean mIsscheduling=false;
    public Boolean mIsStatusRelease=true;
    public Boolean mIsPMRevControl=false;
    public Boolean mRouteEOBOn=false;
    public Boolean mHasNoHdrEquip=false;
    public Boolean displayMsg=false;
    private DBManager mDBQueryHandler = null;
    HashMap<String, Object> mAttributes = null;

    public int getPosition() {
        return position;
    }

    public void setPosition(int pposition) {
        this.position = pposition;
    }

    @Override
    public RecordData getRecordData() {
        return mRecordValueTab;
    }

    public LOVData getLocalLOVData(String pcntrName) {
        LOVData vLovData = new LOVData();
        return vLovData;
    }

    public WOEquipmentDataController() {
        super();
        super.mScreenID = Constants.CFS_CODE_EQUIPMENTFORWO;
        super.mScreenConfig = new ScreenConfig(Utility.sharedContext);
        super.mFunctionType = FunctionType.WOEQUIPMENT;
        observer = this;
        if (mRecordValueTab == null) {
            mRecordValueTab = new R5EVENTSMEC();
        }
        if (mDBQueryHandler == null) {
            mDBQueryHandler = new DBManager();
        }
        if (mEquipmentGridData == null) {
            mEquipmentGridData = new GridData();
        }
        mCanjtauthupdate=true;
    }

    @Override
    public LOVData getLOVDataSource(String pcntrName) {
        LOVData vLovData = new LOVData();
        Integer vCur_pos = Variables.REC_POS_LOV;
        if (GenericUtility.isStringEqual(pcntrName, EVT_OBJECT)) {
            vLovData.lovName = pcntrName;
            vLovData.lovTitle = GenericUtility.getString("Equipment");
            vLovData.lovHeader = "MP0118_GetGridHeaderData_001";
            vLovData.lovGridName = "LVOBJL_MOB";
            vLovData.lovGridType = "LOV";
            vLovData.lovUserFunction = "";
            vLovData.lovRecPos = Integer.toString(vCur_pos);
            vLovData.lovRecRet = "50";
            vLovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
            vLovData.queryParameters.addOptionalParameter("param.wolocation", GenericUtility.getstrfromstrField(this.mRecordValueTab.EVT_LOCATION), "text");
            vLovData.queryParameters.addOptionalParameter("param.wolocationorg", GenericUtility.getstrfromstrField(this.mRecordValueTab.EVT_LOCATION_ORG), "text");
            vLovData.queryParameters.addOptionalParameter("param.department", GenericUtility.getstrfromstrField(this.mRecordValueTab.EVT_MRC), "text");
            vLovData.queryParameters.addOptionalParameter("param.safety", GenericUtility.stringToEAMBool(this.mRecordValueTab.EVT_SAFETY), "text");
            String vLableequip = GenericUtility.getString("Equipment");
            String vLableDescription = GenericUtility.getString("Description");
            String vLableOrg = GenericUtility.getString("Organization");

            vLovData.lovFields = vLableequip + ";" + vLableDescription + ";" + vLableOrg;
            vLovData.lovKeyField = "equipmentcode;equipmentdesc";
            vLovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;department;equipclass;equipclassorg;equipmenttype;equipcostcode;equipsafety;meteruom;category;criticality;defaultlocation;defaultlocationorg";
            vLovData.lovFieldsVisible = "+;+;+";
            vLovData.lovDataSpyID = "3176";
            vLovData.lovIsManual=true;
            vLovData.lovDefaultValuesList =new String[]{this.mRecordValueTab.EVT_OBJECT};

            vLovData.lovSearchByField = true;
            ArrayList<String> vSearchKeyFields = new ArrayList<String>();
            vSearchKeyFields.add(vLableequip);
            vSearchKeyFields.add(vLableDescription);
            vLovData.setLovSearchFields(vSearchKeyFields);
            vLovData.lovDefaultSearchFieldIndex = 0;

        } else if (GenericUtility.isStringEqual(pcntrName,EVT_MRC)) {
            vLovData.lovName = pcntrName;
            vLovData.lovTitle = GenericUtility.getString("Department");
            vLovData.lovHeader = "MP0118_GetGridHeaderData_001";
            vLovData.lovGridName = "LVMRCS";
            vLovData.lovGridType = "LOV";
            vLovData.lovUserFunction = "";
            vLovData.lovRecPos = Integer.toString(vCur_pos);
            vLovData.lovRecRet = "50";
			vLovData.queryParameters.addOptionalParameter("control.organization", GenericUtility.getSessionUser().getLoginOrg(), "text");

            String vLableDept = GenericUtility.getString("Department");
            String vLableDescription = GenericUtility.getString("Description");
            vLovData.lovFields = vLableDept + ";" + vLableDescription;
            vLovData.lovKeyField = "department;des_text";
            vLovData.lovFieldsID = "department;des_text";
            vLovData.lovFieldsVisible = "+;+";
            vLovData.lovDataSpyID = "36";
            vLovData.lovDefaultValuesList=new String[]{this.mRecordValueTab.EVT_MRC};

        }else if (GenericUtility.isStringEqual(pcntrName, "EVT_COSTCODE")) {
            vLovData.lovName = pcntrName;
            vLovData.lovTitle = GenericUtility.getString("Cost Code");
            vLovData.lovHeader = "MP0118_GetGridHeaderData_001";
            vLovData.lovGridName = "LVCSTC";
            vLovData.lovGridType = "LOV";
            vLovData.lovUserFunction = "";
            vLovData.lovRecPos = Integer.toString(vCur_pos);
            vLovData.lovRecRet = "50";
            vLovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");

            String vLableCostCode = GenericUtility.getString("Cost Code");
            String vLableDescription = GenericUtility.getString("Description");
            vLovData.lovFields = vLableCostCode + ";" + vLableDescription;
            vLovData.lovKeyField = "costcode;des_text";
            vLovData.lovFieldsID = "costcode;des_text";
            vLovData.lovFieldsVisible = "+;+";
            vLovData.lovDataSpyID = "38";
            vLovData.lovDefaultValuesList=new String[]{this.mRecordValueTab.EVT_COSTCODE};

        }else if (GenericUtility.isStringEqual(pcntrName, "EVT_LOCATION")) {
            vLovData.lovName = pcntrName;
            vLovData.lovTitle = GenericUtility.getString("Location");
            vLovData.lovHeader = "MP0118_GetGridHeaderData_001";
            vLovData.lovGridName = "LVOBJL_MOB";
            vLovData.lovGridType = "LOV";
            vLovData.lovUserFunction = "";
            vLovData.lovRecPos = Integer.toString(vCur_pos);
            vLovData.lovRecRet = "50";
            vLovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
            vLovData.queryParameters.addOptionalParameter("param.objectrtype", "L", "text");
            vLovData.queryParameters.addOptionalParameter("param.department", this.mRecordValueTab.EVT_MRC, "text");
            vLovData.queryParameters.addOptionalParameter("param.safety", GenericUtility.stringToEAMBool(this.mRecordValueTab.EVT_SAFETY), "text");

            String vLableLocation= GenericUtility.getString("Location");
            String vLableDescription = GenericUtility.getString("Description");
            vLovData.lovFields = vLableLocation + ";" + vLableDescription;
            vLovData.lovKeyField = "equipmentcode;equipmentdesc";
            vLovData.lovFieldsID = "equipmentcode;equipmentdesc;equiporganization;equipsafety";
            vLovData.lovFieldsVisible = "+;+;-;-";
            vLovData.lovDataSpyID = "3176";
            vLovData.lovDefaultValuesList=new String[]{this.mRecordValueTab.EVT_LOCATION};
        }

        Utility.getSession().setLovData(vLovData);

        return vLovData;
    }

    @Override
    public void updateFieldValue(String pFieldName, String[] pFieldValues) {
        if (GenericUtility.isStringEqual(pFieldName, "EVT_MRC")) {
            this.mRecordValueTab.EVT_MRC = pFieldValues[0];
            this.mRecordValueTab.EVT_MRC_DESC = pFieldValues[1];
        }  else if (GenericUtility.isStringEqual(pFieldName, "EVT_COSTCODE")) {
            this.mRecordValueTab.EVT_COSTCODE = pFieldValues[0];
            this.mRecordValueTab.EVT_COSTCODE_DESC = pFieldValues[1];
        } else if (GenericUtility.isStringEqual(pFieldName, "EVT_LOCATION")) {
            this.mRecordValueTab.EVT_LOCATION = pFieldValues[0];
            this.mRecordValueTab.EVT_LOCATION_DESC = pFieldValues[1];
            this.mRecordValueTab.EVT_LOCATION_ORG = pFieldValues[2];
        } else if (GenericUtility.isStringEqual(pFieldName, EVT_OBJECT)) {
            this.mRecordValueTab.EVT_OBJECT = pFieldValues[0];
            this.mRecordValueTab.EVT_OBJECT_DESC = pFieldValues[1];
            this.mRecordValueTab.EVT_OBJECT_ORG = pFieldValues[2];
            this.mRecordValueTab.EVT_MRC = pFieldValues[3];
            this.mRecordValueTab.EVT_CLASS = pFieldValues[4];
            this.mRecordValueTab.EVT_CLASS_ORG = pFieldValues[5];
            this.mRecordValueTab.EVT_OBTYPE = pFieldValues[6];
            this.mRecordValueTab.EVT_COSTCODE = pFieldValues[7];
            //pFieldValues[8] is Equipsafety
            this.mRecordValueTab.EVT_METUOM = pFieldValues[9];
            this.mRecordValueTab.OBJ_CATEGORY = pFieldValues[10];
            this.mRecordValueTab.EVT_OBJCRITICALITY = pFieldValues[11];
            this.mRecordValueTab.EVT_LOCATION = pFieldValues[12];
            this.mRecordValueTab.EVT_LOCATION_ORG = pFieldValues[13];
            if (!GenericUtility.isStringBlank(this.mRecordValueTab.EVT_OBJECT)){
                getEquipmentWarranty();
            }
        } else if (GenericUtility.isStringEqual(pFieldName, "EVT_SAFETY")) {
            this.mRecordValueTab.EVT_SAFETY = pFieldValues[0];
            if (GenericUtility.isStringBlank(this.mRecordValueTab.EVT_SAFETY)){
                this.mRecordValueTab.EVT_SAFETY = null;
            }
        } else if (GenericUtility.isStringEqual(pFieldName, "EVT_WARRANTY")) {
            this.mRecordValueTab.EVT_WARRANTY = pFieldValues[0];
            if (GenericUtility.isStringBlank(this.mRecordValueTab.EVT_WARRANTY)){
                this.mRecordValueTab.EVT_WARRANTY = null;
            }
        }
        refreshRecordView();
    }


    public void getEquipmentWarranty() {
        Utility.currentActivity.showHideProgress(true);
        Query vQuery = new Query();
        QueryParameters vParameters = new QueryParameters();
        this.mRecordValueTab.EVT_ORG = mHeaderWOdata.EVT_ORG;
        vParameters.addOptionalParameter("control.org", this.mRecordValueTab.EVT_ORG, "text");
        vParameters.addOptionalParameter("equipmentcode", this.mRecordValueTab.EVT_OBJECT, "text");
        vParameters.addOptionalParameter("equiporganization", this.mRecordValueTab.EVT_OBJECT_ORG, "text");

        vParameters.addFilter("equipmentcode", this.mRecordValueTab.EVT_OBJECT);
        vParameters.addFilter("equiporganization", this.mRecordValueTab.EVT_OBJECT_ORG);

        vQuery.delegate = this;
        vQuery.getGrid("LVOBJL_MOB", "", GridQueryType.GridQueryTypeLov, 100, 1, vParameters, "3174");
    }

    public void getEquipmentForWorkOrder() {
        Utility.currentActivity.showHideProgress(true);
        Query vQuery = new Query();
        QueryParameters vParameters = new QueryParameters();
        String vWONumber=mHeaderWOdata.EVT_CODE;
        vParameters.addOptionalParameter("param.workordernum", vWONumber, "TEXT");
        vQuery.delegate = this;
        vQuery.getGrid("WCJOBS_MEC_IPAD", "", GridQueryType.GridQueryTypeList, 100, 1, vParameters, "3570");
    }
    public void resetRecord(){
        this.mRecordValueTab.EVT_OBJECT=null;
        this.mRecordValueTab.EVT_OBJECT_DESC=null;
        this.mRecordValueTab.EVT_MRC=null;
        this.mRecordValueTab.EVT_OBTYPE=null;
        this.mRecordValueTab.EVT_LOCATION=null;
        this.mRecordValueTab.EVT_COSTCODE=null;
        this.mRecordValueTab.EVT_COSTCODE_DESC=null;
        this.mRecordValueTab.EVT_WARRANTY=null;
        this.mRecordValueTab.EVT_STATUS = null;
        this.mRecordValueTab.EVT_SAFETY = null;

        this.mIsHederEquip=false;
    }
    /* QueryEventHandler Implementation  */
    @Override
    public void QueryOnComplete(QueryResponse pResponse) {
        Utility.currentActivity.showHideProgress(false);
        if (pResponse.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            if (pResponse.requestType == QueryRequestType.QueryRequestTypeAdd) {
                if (GenericUtility.isStringEqual(pResponse.entityName, "R5EVENTSMEC") && pResponse.data.size() > 0) {
                    HashMap<String, Object> vUserInfo = (HashMap<String, Object>) pResponse.data.get(0);
                    if (!this.mIsHederEquip) {
                        this.mRecordValueTab.EVT_OBTYPE = GenericUtility.getUCodeDesc("OBTP", this.mRecordValueTab.EVT_OBTYPE);
                        this.mRecordValueTab.EVT_CODE = (String) vUserInfo.get("JOBNUM");
                        String[] vRecordData = {this.mRecordValueTab.EVT_OBJECT, this.mRecordValueTab.EVT_OBJECT_DESC, this.mRecordValueTab.EVT_OBTYPE,this.mRecordValueTab.EVT_CODE};
                        mEquipmentGridData.addRowToGrid(vRecordData);
                    }
                    else {
                        this.mRecordValueHdr.EVT_OBTYPE = GenericUtility.getUCodeDesc("OBTP", this.mRecordValueHdr.EVT_OBTYPE);
                        this.mRecordValueHdr.EVT_CODE = (String) vUserInfo.get("JOBNUM");
                        String[] vRecordData = {this.mRecordValueHdr.EVT_OBJECT, this.mRecordValueHdr.EVT_OBJECT_DESC, this.mRecordValueHdr.EVT_OBTYPE,this.mRecordValueHdr.EVT_CODE};
                        mEquipmentGridData.addRowToGrid(vRecordData);
                    }
                    setPosition(mEquipmentGridData.fieldValues.size()-1);
                    notify(vUserInfo, NotificationType.AddEquipment);
                }
            }
            else if(pResponse.requestType==QueryRequestType.QueryRequestTypeDelete){
                HashMap<String,Object> vUserInfo=(HashMap<String,Object>) pResponse.data.get(0);
                notify(vUserInfo,NotificationType.DeleteEquipmentSuccessful);
                refreshRecordView();
            }
            else if (GenericUtility.isStringEqual(pResponse.entityName, "R5EVENTS")) {
                R5EVENTS vEvents = (R5EVENTS) pResponse.data.get(0);
                if (vEvents != null) {
                    this.mRecordValueTab.EVT_CODE = vEvents.EVT_CODE;
                    this.mRecordValueTab.EVT_ORG = vEvents.EVT_ORG;
                    this.mRecordValueTab.EVT_OBJECT = vEvents.EVT_OBJECT;
                    this.mRecordValueTab.EVT_OBJECT_DESC = vEvents.EVT_OBJECT_DESC;
                    this.mRecordValueTab.EVT_OBJECT_ORG = vEvents.EVT_OBJECT_ORG;
                    this.mRecordValueTab.EVT_LOCATION = vEvents.EVT_LOCATION;
                    this.mRecordValueTab.EVT_MRC = vEvents.EVT_MRC;
                    this.mRecordValueTab.EVT_OBTYPE = vEvents.EVT_OBTYPE;
                    this.mRecordValueTab.EVT_COSTCODE = vEvents.EVT_COSTCODE;
                    this.mRecordValueTab.EVT_SAFETY = vEvents.EVT_SAFETY;
                    this.mRecordValueTab.EVT_WARRANTY = vEvents.EVT_WARRANTY;
                    this.mRecordValueTab.EVT_PARENT = vEvents.EVT_PARENT;
                    this.mRecordValueTab.EVT_STATUS=vEvents.EVT_STATUS;
                    this.mRecordValueTab.DMLType=vEvents.DMLType;
                }
                SessionData.getInstance().setR5EventsMEC(this.mRecordValueTab);
                String[] vRecordData = {this.mRecordValueTab.EVT_OBJECT,this.mRecordValueTab.EVT_OBJECT_ORG, this.mRecordValueTab.EVT_OBJECT_DESC, this.mRecordValueTab.EVT_OBTYPE, this.mRecordValueTab.EVT_MRC, this.mRecordValueTab.EVT_LOCATION, this.mRecordValueTab.EVT_COSTCODE, this.mRecordValueTab.EVT_SAFETY, this.mRecordValueTab.EVT_WARRANTY, this.mRecordValueTab.EVT_CODE,this.mRecordValueTab.EVT_STATUS,this.mRecordValueTab.DMLType};
                HashMap<String, Object> vUserInfo = new HashMap<String, Object>();
                vUserInfo.put("R5EVENTSMEC", vRecordData);
                this.mRecordValueTab.syncPath = null;
                notify(vUserInfo, NotificationType.GetEquipment);
                refreshRecordView();
            }else if (GenericUtility.isStringEqual(pResponse.entityName, "WCJOBS_MEC_IPAD")){
                mEquipmentGridData = pResponse.gridData;
                notify(null,NotificationType.ShowEquipments);

            }else if (GenericUtility.isStringEqual(pResponse.entityName, "GetWorkOrderEquipmentDefault")){

                HashMap<String, Object> vGetEquipmentForWorkOrderDefault = (HashMap<String, Object>) pResponse.data.get(0);
                this.mRecordValueTab = new R5EVENTSMEC();
                SessionData.getInstance().setR5EventsMEC(mRecordValueTab);
                String vJtCanUpdate=(String)vGetEquipmentForWorkOrderDefault.get("JTAUTHCANUPDATE");
                if((!GenericUtility.isStringBlank(vJtCanUpdate)&&!Boolean.valueOf(vJtCanUpdate)))
                {
                    mCanjtauthupdate=false;
                }
                else
                {
                    mCanjtauthupdate=true;
                }
                if(Boolean.valueOf((String)vGetEquipmentForWorkOrderDefault.get("HAS_DEPARTMENT_SECURITY"))){
                    mDepartmentSecurityReadOnly=true;
                }
                else {
                    mDepartmentSecurityReadOnly=false;
                }
                if(Boolean.valueOf((String)vGetEquipmentForWorkOrderDefault.get("ISWORKORDERRELEASED"))){
                    mIsStatusRelease=true;
                }
                else {
                    mIsStatusRelease=false;
                }
                if(Boolean.valueOf((String)vGetEquipmentForWorkOrderDefault.get("WORKORDERHASNOEQUIPMENT"))){
                    mHasNoHdrEquip=true;
                }
                else {
                    mHasNoHdrEquip=false;
                }
                if(Boolean.valueOf((String)vGetEquipmentForWorkOrderDefault.get("WORKORDERISPMANDREVCONTROLISON"))){
                    mIsPMRevControl=true;
                }
                else {
                    mIsPMRevControl=false;
                }

                if(Boolean.valueOf((String)vGetEquipmentForWorkOrderDefault.get("WORKORDERRELATEDTOROUTEANDROUTEEOBISON"))){
                    mRouteEOBOn=true;
                }
                else {
                    mRouteEOBOn=false;
                }
                if(Boolean.valueOf((String)vGetEquipmentForWorkOrderDefault.get("IS_SCHEDULING"))){
                    mIsscheduling=true;
                }
                else {
                    mIsscheduling=false;
                }
                if(Boolean.valueOf((String)vGetEquipmentForWorkOrderDefault.get("HASNONMULTIPLEEQUIPMENTTYPECHILDWO"))){
                    mHasNonMultiEquip=true;
                }
                else {
                    mHasNonMultiEquip=false;
                }
                String  vJtAuthCanDelete=(String)vGetEquipmentForWorkOrderDefault.get("WORKORDEREXT_JTAUTH_CAN_DELETE");
                assignDefaultValues();
                notify(null,NotificationType.getEquipmentForWorkOrderDefault);
                refreshRecordView();
            }
            else if (GenericUtility.isStringEqual(pResponse.entityName, "LVOBJL_MOB")){
                GridData vGridData = pResponse.gridData;
                if (vGridData != null && vGridData.fieldValues.size() != 0){
                    if (!GenericUtility.isStringBlank(vGridData.getFieldAsString("equipwarranty",0)) && vGridData.getFieldAsString("equipwarranty",0).equals("-1")){
                        this.mRecordValueTab.EVT_WARRANTY = "true";
                    } else {
                        this.mRecordValueTab.EVT_WARRANTY = "false";
                    }
                } else {
                    this.mRecordValueTab.EVT_WARRANTY = "false";
                }
                if (vGridData != null){
                    refreshRecordView();
                }
            }
        }else {
            HashMap<String, Object> vFault = new HashMap<String, Object>();
            vFault.put("MSG", pResponse.fault);
            notify(vFault, NotificationType.ShowMsg);
        }
    }

    public void BuildEquipmentList(GridData pGrdData) {
        if (this.mEquipmentGridData == null) {
            this.mEquipmentGridData = new GridData();
        }
        String vLabelEquipment = GenericUtility.getString("Equipment");
        String vLabelEquipmentdesc = GenericUtility.getString("Description");
        String vLabelEquipmenttype = GenericUtility.getString("Type");
        String vLabelWorkorder = GenericUtility.getString("Related Work Order");
		mFieldLables = new String[]{ vLabelEquipment, vLabelEquipmentdesc,vLabelEquipmenttype,vLabelWorkorder};
        String[] vFieldName = new String[]{LIST_EQUIPMENTCODE,LIST_EQUIPMENTDESC,LIST_EQUIPMENTTYPE,LIST_RELATEDWO,LIST_WOORG};
        mEquipmentGridData = pGrdData.reBuildGridForChildListView(vFieldName);
    }

    @Override
    public Boolean validateFields(){
        Boolean b=false;
        String vMsg;
        if(GenericUtility.isStringBlank(this.mRecordValueTab.EVT_OBJECT)) {
            vMsg = GenericUtility.getString("Please enter data.");
            this.showFieldError(EVT_OBJECT, vMsg);
        }
        else if(GenericUtility.isStringBlank(this.mRecordValueTab.EVT_MRC)){
            vMsg = GenericUtility.getString("Please enter data.");
            this.showFieldError(EVT_MRC, vMsg);
        }
        else {
            b = super.validateInputForRequiredFields();
        }

        return b;
    }

    public enum NotificationType {
        ShowEquipments, AddEquipment, GetEquipment,getEquipmentForWorkOrderDefault,ShowMsg,DeleteEquipmentSuccessful
    }

    public void addEquipment() {
        Utility.currentActivity.showHideProgress(true);
        Query vQuery = new Query();
        this.mRecordValueTab.EVT_CODE="<Auto-Generated>";
        this.mRecordValueTab.EVT_ORG = mHeaderWOdata.EVT_ORG;
        this.mRecordValueTab.EVT_DESC = mHeaderWOdata.EVT_DESC;
        this.mRecordValueTab.EVT_PARENT = mHeaderWOdata.EVT_CODE;
        vQuery.delegate = this;
        vQuery.addModel(this.mRecordValueTab);
    }

    public void addHdrEquipment() {
        Utility.currentActivity.showHideProgress(true);
        Query vQuery = new Query();
        this.mRecordValueHdr =new R5EVENTSMEC();
        this.mRecordValueHdr.EVT_CODE="<Auto-Generated>";
        this.mRecordValueHdr.EVT_ORG = mHeaderWOdata.EVT_ORG;
        this.mRecordValueHdr.EVT_DESC = mHeaderWOdata.EVT_DESC;
        this.mRecordValueHdr.EVT_PARENT = mHeaderWOdata.EVT_CODE;
        this.mRecordValueHdr.EVT_OBJECT=mHeaderWOdata.EVT_OBJECT;
        this.mRecordValueHdr.EVT_OBJECT_DESC=mHeaderWOdata.EVT_OBJECT_DESC;
        this.mRecordValueHdr.EVT_OBJECT_ORG=mHeaderWOdata.EVT_OBJECT_ORG;
        this.mRecordValueHdr.EVT_OBTYPE=mHeaderWOdata.EVT_OBTYPE;
        this.mRecordValueHdr.EVT_MRC=mHeaderWOdata.EVT_MRC;
        this.mRecordValueHdr.EVT_LOCATION=mHeaderWOdata.EVT_LOCATION;
        this.mRecordValueHdr.EVT_LOCATION_ORG=mHeaderWOdata.EVT_LOCATION_ORG;
        this.mRecordValueHdr.EVT_SAFETY=mHeaderWOdata.EVT_SAFETY;
        this.mRecordValueHdr.EVT_WARRANTY=mHeaderWOdata.EVT_WARRANTY;
        this.mRecordValueHdr.EVT_COSTCODE=mHeaderWOdata.EVT_COSTCODE;
        this.mIsHederEquip=true;
        vQuery.delegate = this;
        vQuery.addModel(this.mRecordValueHdr);
    }

    public void getEquipmentForWorkOrderDefault() {
        Utility.currentActivity.showHideProgress(true);
        mIsAddMode = true;
        Query vQuery = new Query();
        QueryParameters vParameters = new QueryParameters();
        vParameters.addField("JOBNUM", mHeaderWOdata.EVT_CODE);
        vParameters.addField("ORGANIZATIONCODE", mHeaderWOdata.EVT_ORG);
        vQuery.delegate = this;
        vQuery.runRequest("GetWorkOrderEquipmentDefault", vParameters);
    }

    public void getEquipment(int pPosition) {
        setPosition(pPosition);
        String vWONum = this.mEquipmentGridData.getFieldAsString("evt_code", this.position);
        Utility.currentActivity.showHideProgress(true);
        mIsAddMode = false;
        Query vQuery = new Query();
        QueryParameters vParameters = new QueryParameters();
        vParameters.addField("JOBNUM", vWONum);
        vParameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        vQuery.delegate = this;
        vQuery.getModel("R5EVENTS", vParameters);
    }
    public void getEquipment(R5EVENTSMEC data) {
        String vWONum = data.EVT_CODE;
        Utility.currentActivity.showHideProgress(true);
        mIsAddMode = false;
        Query vQuery = new Query();
        QueryParameters vParameters = new QueryParameters();
        vParameters.addField("JOBNUM", vWONum);
        vParameters.addField("ORGANIZATIONCODE", GenericUtility.getSessionUser().getLoginOrg());
        vQuery.delegate = this;
        vQuery.getModel("R5EVENTS", vParameters);
    }

    public void enableFields(boolean setReadOnly) {

        if( !mDepartmentSecurityReadOnly && mCanjtauthupdate && !mHasNonMultiEquip && !mIsscheduling && mIsStatusRelease && !mIsPMRevControl && !mRouteEOBOn && !mHasNoHdrEquip && mIsAddMode){
            this.enableDisableAllFields(false);
        }else{
            this.enableDisableAllFields(true);
        }

    }
    public void deleteEquipment(){
        Query vQuery = new Query();
        vQuery.delegate = this;
        vQuery.removeModel(this.mRecordValueTab);
    }
}
