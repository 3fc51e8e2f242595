/*
 * Shows one queued offline transaction, picked from a transaction-log grid, in an editable record
 * view. launchRecordView reads the selected row's table name, parameter string and queue id, and
 * hands the table name to initializeDataControllerWithType, which creates the matching data
 * controller and renders its screen layout into the RecordView. It then asks Query, in
 * disconnected mode, for the model; QueryOnComplete passes the first result to handleGetResponse,
 * which loads it into the controller, sets which fields are editable and visible, and chooses
 * between the record panel and the "not editable" panel. Save hands off to the active controller's
 * validate and update calls. Delete either removes or rolls back the loaded model through Query,
 * or deletes the queue row directly, and then refreshes the list in TranscLogActivity.
 * rollbackRecord and deleteRecordFromQueue read the row from grdData rather than mCurrentGridData,
 * so grdData must hold the same grid before Delete is used.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.branerix.android.eam.common.UIcls.UserDefinedFields;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.model.CustomField;
import com.branerix.android.eam.common.model.R5ACTCHECKLISTS;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDCOSTS;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5ASSETCNA;
import com.branerix.android.eam.common.model.R5ASSETINVENTORYRESULTS;
import com.branerix.android.eam.common.model.R5BOOKEDLABOR;
import com.branerix.android.eam.common.model.R5DOCUMENTS;
import com.branerix.android.eam.common.model.R5EVENTPOINTS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5EVENTSMEC;
import com.branerix.android.eam.common.model.R5FLEXSQL;
import com.branerix.android.eam.common.model.R5INSPECTIONTASKS;
import com.branerix.android.eam.common.model.R5ISSUERETURNTRANSACTIONS;
import com.branerix.android.eam.common.model.R5MATLPARTS;
import com.branerix.android.eam.common.model.R5OBJECTS;
import com.branerix.android.eam.common.model.R5STOCKTAKELINES;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.Query;
import com.branerix.android.eam.common.service.QueryEventHandler;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponse;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.activity.TranscLogActivity;
import com.branerix.android.eam.transit.controller.ActivityDataController;
import com.branerix.android.eam.transit.controller.AdditionalCostDataController;
import com.branerix.android.eam.transit.controller.AssetInventoryDataController;
import com.branerix.android.eam.transit.controller.AssetPopupDataController;
import com.branerix.android.eam.transit.controller.BookLaborDataController;
import com.branerix.android.eam.transit.controller.CheckListDataController;
import com.branerix.android.eam.transit.controller.CommentsDataController;
import com.branerix.android.eam.transit.controller.DocumentsDataController;
import com.branerix.android.eam.transit.controller.EnhancedCheckListDataController;
import com.branerix.android.eam.transit.controller.EquipDataController;
import com.branerix.android.eam.transit.controller.FlexDataController;
import com.branerix.android.eam.transit.controller.FunctionType;
import com.branerix.android.eam.transit.controller.InspectionDataController;
import com.branerix.android.eam.transit.controller.IssueReturnDataController;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.controller.PhysicalInventoryDataController;
import com.branerix.android.eam.transit.controller.PlannedPartsDataController;
import com.branerix.android.eam.transit.controller.TrnscLogController;
import com.branerix.android.eam.transit.controller.WODataController;
import com.branerix.android.eam.transit.controller.WOEquipmentDataController;
import com.branerix.android.eam.transit.controller.WorkOrderPermissionController;
import com.branerix.android.eam.transit.custom.RecordView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements QueryEventHandler so that each Query this fragment starts, with itself as delegate,
 * reports back through QueryOnComplete.
 */
public class TrnscLogRVFragment extends EAMBaseFragment implements QueryEventHandler {
    /**
     * Maps queue table names to fragment names. onCreateView puts the same five entries each time
     * it runs, so a repeated call replaces values rather than adding keys.
     */
    public HashMap<String, String> screenMappings = new HashMap<String, String>();
    /**
     * One value per kind of record view. launchRecordView maps table names onto these values;
     * three checklist table names share EnhancedCheckList, four equipment-like tables share
     * Equipment, and any unknown table name falls back to Documents.
     */
    public enum DataControllerType {
        DataControllerTypeWorkOrder,
	    DataControllerTypeWOEquipment,
        DataControllerTypeNewAsset,
        DataControllerTypeActivities,
        DataControllerTypeBookLabor,
        DataControllerTypeParts,
        DataControllerTypeAdditionalCosts,
        DataControllerTypeInspection,
        DataControllerTypeIssueReturn,
        DataControllerTypeComments,
        DataControllerTypeDocuments,
        DataControllerTypeAssetInventoryResults,
        DataControllerTypeCheckList,
        DataControllerTypeEnhancedCheckList,
        DataControllerTypeEquipment,
        DataControllerTypeConfigSettings,
        DataControllerTypePhysicalInventory,
        DataControllerTypeFlex
    };

    public enum NotificationType {
        ProcessEvent
    }

    /**
     * The type chosen by the last initializeDataControllerWithType call. handleGetResponse and
     * saveButtonPressed read it to decide Save behaviour, so it must describe the record currently
     * on screen.
     */
    private DataControllerType dcType;

    // DataControllers'
    private String mObjRType;
    /**
     * Only the controller that matches dcType is rebuilt on each launch. The others keep whatever
     * instance an earlier launch left, or stay null, so code must only touch the controller for
     * the current dcType.
     */
    private EquipDataController equipDataController;
    private WODataController woDataController;
    private WOEquipmentDataController woEquipmentDataController;
    private AdditionalCostDataController addCostDataController;
    private ActivityDataController actDataController;
    private PlannedPartsDataController partsDataController;
    private InspectionDataController inspectionDataController;
    private BookLaborDataController bookLaborDataController;
    private IssueReturnDataController issueReturnDataController;
    private CommentsDataController commentsDataController;
    private DocumentsDataController documentsController;
    private AssetPopupDataController mAssetPopupDataController;
    private AssetInventoryDataController assetInvDataController;
    private PhysicalInventoryDataController physicalInvDataController;
    private CheckListDataController checkListDataController;
    private EnhancedCheckListDataController enhancedcheckListDataController;
    /**
     * Replaced with a new, empty comment record each time a close-work-order row is loaded.
     */
    private R5ADDETAILS mComment;
    private FlexDataController flexDataController;
    private PermissionsController mPermissionController;
    /**
     * The model loaded for the selected row.
     */
    private RecordData mCurrentRecord;
    /**
     * Kept together with mSelectedIndex so that the Reset button can call launchRecordView again
     * for the same row.
     */
    private GridData mCurrentGridData;
    /**
     * Row index into the grid. launchRecordView checks it against fieldValues.size(), but
     * rollbackRecord and deleteRecordFromQueue use it on grdData with no check.
     */
    private int mSelectedIndex;
    /**
     * Grid that rollbackRecord and deleteRecordFromQueue read QUE_TABLENAME, QUE_DMLFLAG,
     * QUE_PARAMETERS and QUE_TABLEKEY from.
     */
    public GridData grdData;
    
    /**
     * The three hideShow methods keep exactly one of these three panels visible at a time.
     */
    private RelativeLayout mllNoRecordsBackView;
    private RelativeLayout mllNotEditableBackView;
    private RelativeLayout mllRecordBackView;

    /**
     * Set up in setControl. New stays disabled throughout, and the hideShow methods and
     * handleGetResponse switch the enabled state of the other three.
     */
    private ImageButton mibNew;
    private ImageButton mibReset;
    private ImageButton mibDelete;
    private ImageButton mibSave;
    /**
     * Tells onDialogYESClick what to do once the user confirms; "ROLLBACK" and "CLOSE" are the
     * values it acts on.
     */
    public String mDialogFlag;
    public RecordView recView;
    /**
     * Boxed flag that is set only when an R5EVENTS row is launched, from CLOSEWO=YES in the row's
     * parameters. The work-order path unboxes it, so it must be set before
     * initializeDataControllerWithType runs for that type.
     */
    private Boolean mCloseWorkOrder;


    public TrnscLogRVFragment() {
        super();
    }
    
    /**
     * Fills screenMappings, lets the base class run, then inflates trnslog_rv. setupTexts and
     * setControl must run before any hideShow call or click handler, because those use the views
     * and buttons found here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        this.screenMappings.put("R5EVENTS", "WOFragment");
        this.screenMappings.put("R5ACTIVITIES", "ActivityFragment");
        this.screenMappings.put("R5ISSUERETURN", "IssueReturnFragment");
        this.screenMappings.put("R5MATLPARTS", "PartsFragment");
        this.screenMappings.put("R5MISCCOSTS", "AdditionalCostFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.trnslog_rv, container, false);
		this.setupTexts(view);
        this.setControl(view);
        return view;
    }
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    /**
     * Resets mCurrentRecord to null before the bounds check, so an out-of-range index leaves no
     * record loaded and starts no query. For a valid row it builds the query parameters, selects
     * the controller, and starts an asynchronous getModel whose result arrives in QueryOnComplete.
     */
    public void launchRecordView(GridData grdData, int selectedIndex) {
        mSelectedIndex = selectedIndex;
        mCurrentGridData = grdData;
        mCurrentRecord = null;
        if (grdData.fieldValues.size() > mSelectedIndex) {

            String modelName = grdData.getFieldAsString("QUE_TABLENAME", mSelectedIndex);
            String params = grdData.getFieldAsString("QUE_PARAMETERS", mSelectedIndex);
            String queID = grdData.getFieldAsString("QUE_ID", mSelectedIndex);
            // '^' and ',' both act as separators. For example "EVT_CODE=1001^EVT_ORG=*" becomes
            // the tokens "EVT_CODE=1001" and "EVT_ORG=*". A value that itself contains ',' or '^'
            // would be cut in two.
            String[] paramArray = params.replace("^", ",").split(",");
            Query query = new Query();
            QueryParameters parameters = new QueryParameters();
            for (String s : paramArray) {
                // The -1 limit keeps trailing empty strings, so a token such as "NOTE=" gives
                // ["NOTE", ""] and adds the field with an empty value instead of dropping it.
                String[] parameterArray = (s.split("=", -1));
                // Tokens without '=' are skipped; only the text before the first '=' and the text
                // up to the second '=' are used.
                if (parameterArray.length > 1) {
                    parameters.addField(parameterArray[0], parameterArray[1]);
                }
            }
            if (modelName.equals("R5EVENTS")) {
                // The test runs on the raw parameter string before any splitting, so CLOSEWO=YES
                // is found anywhere in it. It has to come before initializeDataControllerWithType,
                // which reads mCloseWorkOrder to pick the close-work-order screen.
                if (params.contains("CLOSEWO=YES")){
                    mCloseWorkOrder = true;
                }else{
                    mCloseWorkOrder = false;
                }
                initializeDataControllerWithType(DataControllerType.DataControllerTypeWorkOrder);
            } else if(modelName.equals("R5EVENTSMEC")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeWOEquipment);
            } else if(modelName.equals("R5ASSETCNA")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeNewAsset);
            } else if(modelName.equals("R5ACTIVITIES")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeActivities);
            } else if(modelName.equals("R5BOOKEDLABOR")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeBookLabor);
            } else if(modelName.equals("R5MATLPARTS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeParts);
            } else if(modelName.equals("R5ADDCOSTS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeAdditionalCosts);
            } else if(modelName.equals("R5EVENTPOINTS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeInspection);
            } else if(modelName.equals("R5ISSUERETURNTRANSACTIONS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeIssueReturn);
            } else if(modelName.equals("R5ADDETAILS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeComments);
            } else if(modelName.equals("R5DOCUMENTS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeDocuments);
            } else if(modelName.equals("R5ASSETINVENTORYRESULTS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeAssetInventoryResults);
            } else if(modelName.equals("R5STOCKTAKELINES")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypePhysicalInventory);
            } else if(modelName.equals("R5INSPECTIONTASKS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeCheckList);
            }else if(modelName.equals("R5ACTCHECKLISTS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeEnhancedCheckList);
            }else if(modelName.equals("R5CHECKLISTPERFORM")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeEnhancedCheckList);
            }else if(modelName.equals("R5CHECKLISTREVIEW")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeEnhancedCheckList);
            }else if(modelName.equals("R5FLEXSQL")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeFlex);
            }
            else if(modelName.equals("R5OBJECTS") || modelName.equals("R5LOCATION") || modelName.equals("R5POSITIONEQUIPMENT") || modelName.equals("R5SYSTEMEQUIPMENT")) {
                // Cleared first, then set to A, L, P or S according to which of the four tables
                // matched. EquipDataController receives the letter in
                // initializeDataControllerWithType.
                mObjRType = "";
                if(modelName.equals("R5OBJECTS"))
                    mObjRType = "A";
                else if(modelName.equals("R5LOCATION"))
                    mObjRType = "L";
                else if(modelName.equals("R5POSITIONEQUIPMENT"))
                    mObjRType = "P";
                else if(modelName.equals("R5SYSTEMEQUIPMENT"))
                    mObjRType = "S";
                
                initializeDataControllerWithType(DataControllerType.DataControllerTypeEquipment);
            }else if(modelName.equals("R5CONFIGSETTINGS")) {
                initializeDataControllerWithType(DataControllerType.DataControllerTypeConfigSettings);
            } 
            else {
                // Unknown table names fall back to the Documents controller, which only clears the
                // record view. handleGetResponse then matches no branch, so the record panel keeps
                // its current state and only the progress indicator is hidden.
                initializeDataControllerWithType(DataControllerType.DataControllerTypeDocuments);
            }

            // The progress indicator stays up until QueryOnComplete or handleGetResponse hides it.
            Utility.currentActivity.showHideProgress(true);
            // Added after the row's own parameters, so the lookup also receives the queue id.
            parameters.addField("QUEID", queID);
            query.connectionMode = ConnectionMode.DisconnectedMode;
            // Makes this fragment the receiver of the asynchronous response in QueryOnComplete.
            query.delegate = this;
            query.getModel(modelName, parameters);
        }
    }

    /**
     * Hides progress on every response and then acts on the request type. On success, Rollback and
     * Delete go on to delete the queue row, a non-empty GetModel goes to handleGetResponse, and
     * Add and Sync need nothing more. On failure, only Rollback and Delete show the fault text,
     * and only when it is non-null. An empty or failed GetModel leaves mCurrentRecord null and the
     * freshly rendered view without data.
     */
    @Override
    public void QueryOnComplete(QueryResponse response) {
        if (response.responseType == QueryResponseType.QueryResponseTypeSuccess) {
            Utility.currentActivity.showHideProgress(false);
            if (response.requestType == QueryRequestType.QueryRequestTypeAdd ||
                    response.requestType == QueryRequestType.QueryRequestTypeSync) {
            } else if (response.requestType == QueryRequestType.QueryRequestTypeRollback ||
                    response.requestType == QueryRequestType.QueryRequestTypeDelete) {
                // Once the model has been removed or rolled back, the queue row that pointed to it
                // is deleted too, and the list is refreshed.
                deleteRecordFromQueue();
            }
            else if (response.requestType == QueryRequestType.QueryRequestTypeGetModel
                    && response.data.size() > 0) {
                // Only the first model in the response is shown. Any further entries are ignored.
                handleGetResponse(response.entityName, response.data.get(0));
            }
        } else {
            Utility.currentActivity.showHideProgress(false);
            if (response.requestType == QueryRequestType.QueryRequestTypeRollback ||
                    response.requestType == QueryRequestType.QueryRequestTypeDelete) {
                Utility.currentActivity.showHideProgress(false);
                String faultMessage = response.fault;
                if (faultMessage != null) {
                    Utility.currentActivity.showAlertBox(faultMessage);
                }
            }
        }
    }

	/**
	 * Notification handler for a work-order sync. It clears the session's changed flag whatever
	 * the outcome, then shows the fault as an alert or, when the fault is blank, the saved
	 * message.
	 */
	public void SyncWorkOrder(NotificationData data) {
		Utility.currentActivity.showHideProgress(false);
		String faultMessage = (String)data.userInfo.get("fault");
		Utility.getSession().setisRecordChanged(false);
		if (!GenericUtility.isStringBlank(faultMessage)) {
			Utility.currentActivity.showAlertBox(faultMessage);
		}
		else {
			String msg = GenericUtility.getString("Record was successfully saved.");
			Utility.currentActivity.showNotification(msg);
		}
	}

	/**
	 * Notification handler for a failed operation. It shows the fault text from userInfo without
	 * first checking it for blank, unlike SyncWorkOrder.
	 */
	public void Failure(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
        String faultMessage = (String)Data.userInfo.get("fault");
        Utility.currentActivity.showAlertBox(faultMessage);
 
	}

    /**
     * The first if-chain handles the two work-order tables and the second handles all the others.
     * Because the names are distinct, at most one branch runs. Each branch loads the model into
     * the controller created by initializeDataControllerWithType, so that method must already have
     * run for the same table name. The progress indicator is hidden at the end whichever branch
     * ran.
     */
    private void handleGetResponse(String modelName, Object model) {

        // mCurrentRecord keeps the model of the row being shown, and stays null when none was
        // found. rollbackRecord uses it to decide between rolling back the record and only
        // deleting the queue row.
        if (model != null) {
            mCurrentRecord = (RecordData) model;
        }
        // Created again for each response; the flex, activity, parts, inspection and issue-return
        // branches ask it whether their function type may be updated.
        mPermissionController = new PermissionsController();
        if (modelName.equals("R5EVENTS")) {
            R5EVENTS vR5EVENTS = (R5EVENTS) model;
            // Copies the close-work-order flag onto the record, so the record carries the same
            // mode the controller was built with.
            vR5EVENTS.isCloseWorkOrder = mCloseWorkOrder;

            woDataController.mRecordValue = vR5EVENTS;
            // Sets a global flag: false when the queued record was an add (DMLType "A"), true for
            // any other DML type.
            Flags.WO_EDIT = woDataController.mRecordValue.DMLType.equals("A") ? false : true;

            // Linear reference details are always hidden in this view, whatever the screen config
            // says.
            woDataController.setSectionHidden("Linear Reference Details", true);
            woDataController.setFieldHidden("EVT_FROMPOINT", true);
            woDataController.setFieldHidden("EVT_FROMREFDESC", true);
            woDataController.setFieldHidden("EVT_FROMGEOREF", true);
            woDataController.setFieldHidden("EVT_TOPOINT", true);
            woDataController.setFieldHidden("EVT_TOREFDESC", true);
            woDataController.setFieldHidden("EVT_TOGEOREF", true);
            woDataController.setFieldHidden("EVT_INSPECTIONDIRECTION", true);
            woDataController.setFieldHidden("EVT_FLOW", true);

            // Set the current record (as a member variable) as the  current WorkOrder.
            Utility.getSession().setR5Events(woDataController.mRecordValue);
            
            // Custom fields are drawn only for a normal work-order edit, not when closing. A
            // rendering exception is printed and swallowed, so the rest of the record still loads.
            if (vR5EVENTS.EVT_CUSTOMFIELDS != null  && !mCloseWorkOrder) {
                ArrayList<CustomField> vCustomFields = vR5EVENTS.EVT_CUSTOMFIELDS;
                try {
                    renderCustomFields(vCustomFields, recView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // Closing a work order starts a new, empty comment and loads existing comments,
            // because Save in this mode calls saveComment instead of updateWorkOrder.
            if(mCloseWorkOrder) {
                mComment = new R5ADDETAILS();
                woDataController.getComments();
            }

            // Security values are assigned before the permission check and before fields are
            // enabled.
            woDataController.assignSecurityValues();

            WorkOrderPermissionController vWOPermissionDataController = new WorkOrderPermissionController(woDataController.mRecordValue);
            
            String vFunctionType;
            // A record in status "Q" is checked against the work-request function and any other
            // status against the work-order function, so one permission check serves both kinds of
            // record.
            if (GenericUtility.isStringEqual("Q", vR5EVENTS.EVT_RSTATUS)){
                vFunctionType = FunctionType.WORKREQUEST;
            }else{
                vFunctionType = FunctionType.WORKORDER;
            }

            Boolean canUpdate = vWOPermissionDataController.canUpdate(vFunctionType, null);

            woDataController.enableFields(!canUpdate);
            woDataController.refreshRecordView();
            
            // Shows the record panel and enables Reset, Delete and Save.
            hideShowNotEditableLabel(false);
        } else if(modelName.equals("R5EVENTSMEC")) {
            R5EVENTSMEC vR5EVENTSMEC = (R5EVENTSMEC)model;
            vR5EVENTSMEC.isCloseWorkOrder = mCloseWorkOrder;
            
            // Marked as not in add mode, because a logged row is an existing record being changed.
            woEquipmentDataController.mRecordValueTab = (R5EVENTSMEC)model;
            woEquipmentDataController.mIsAddMode = false;
            
            Utility.getSession().setR5Events(woEquipmentDataController.mRecordValueTab);
            
            WorkOrderPermissionController vWOPermissionDataController = new WorkOrderPermissionController(woEquipmentDataController.mRecordValueTab);
            // Work-order equipment rows are checked against their own function type, not
            // WORKORDER.
            Boolean canUpdate = vWOPermissionDataController.canUpdate(FunctionType.WOEQUIPMENT, null);
            woEquipmentDataController.enableFields(!canUpdate);
            woEquipmentDataController.refreshRecordView();
            
            hideShowNotEditableLabel(false);
        }
        if (modelName.equals("R5FLEXSQL")) {
            flexDataController.mRecordValue = (R5FLEXSQL)model;
            Utility.getSession().setR5flexSql(flexDataController.mRecordValue);

            Boolean canUpdate = mPermissionController.canUpdate(flexDataController.mFunctionType, null);
            flexDataController.enableFields(canUpdate ? false : true);

            // save the flag if is flex new or flex Edit
            flexDataController.mRecordValue.FLX_SEQ_OLD = flexDataController.mRecordValue.FLX_SEQ;
            
            // Only the two trigger codes get a display text. Any other trigger leaves
            // FLX_TRIGGER_DESC unchanged.
            if(GenericUtility.isStringEqual(flexDataController.mRecordValue.FLX_TRIGGER, "POST-INSERT")) {
                flexDataController.mRecordValue.FLX_TRIGGER_DESC = GenericUtility.getString("Post Insert");
            } else if(GenericUtility.isStringEqual(flexDataController.mRecordValue.FLX_TRIGGER, "POST-UPDATE")) {
                flexDataController.mRecordValue.FLX_TRIGGER_DESC = GenericUtility.getString("Post Update");
            }

            flexDataController.refreshRecordView();
            hideShowNotEditableLabel(false);
        } else if (modelName.equals("R5ASSETCNA")) {
            // New-asset rows can be viewed and deleted but not saved. setEnabled(false) comes
            // after hideShowNotEditableLabel, which had just enabled Save, so the order of these
            // two calls matters.
            mAssetPopupDataController.mRecordValue = (R5ASSETCNA)model;
            Utility.getSession().setR5Assetcna(mAssetPopupDataController.mRecordValue);
            hideShowNotEditableLabel(false);
            mibSave.setEnabled(false);
            mAssetPopupDataController.refreshRecordView();
            
        } else if (modelName.equals("R5ACTIVITIES")) {
            if (model != null) {
                actDataController.mRecordValue = (R5ACTIVITIES) model;

                Boolean canUpdate = mPermissionController.canUpdate(actDataController.mFunctionType, null);

                // The VMRS display path is built only when at least one of the four system-level
                // fields has text, so activities with no codes skip it.
                if(!GenericUtility.isStringBlank(actDataController.mRecordValue.ACT_SYSLEVEL_NN_C3)  || !GenericUtility.isStringBlank(actDataController.mRecordValue.ACT_SYSLEVEL_NN_C2) || !GenericUtility.isStringBlank(actDataController.mRecordValue.ACT_SYSLEVEL) || !GenericUtility.isStringBlank(actDataController.mRecordValue.ACT_SYSLEVEL_DISP)) {
                    actDataController.setVMRSCodeXMLPathForDisplay(actDataController.mRecordValue);
                }

                actDataController.setSectionHidden("Linear Reference Details", true);
                actDataController.setFieldHidden("ACT_FROMPOINT", true);
                actDataController.setFieldHidden("ACT_FROMREFDESC", true);
                actDataController.setFieldHidden("ACT_FROMGEOREF", true);
                actDataController.setFieldHidden("ACT_TOPOINT", true);
                actDataController.setFieldHidden("ACT_TOREFDESC", true);
                actDataController.setFieldHidden("ACT_TOGEOREF", true);

                actDataController.enableFields(canUpdate);
                actDataController.refreshRecordView();
            }
            hideShowNotEditableLabel(false);
        } else if (modelName.equals("R5BOOKEDLABOR")) {
            if (model != null) {
                bookLaborDataController.mRecordValue = (R5BOOKEDLABOR) model;
                try {
                    // Rows with split hours booked against "All Equipment" are locked as MEC-child
                    // records. Any exception from these checks, such as a null field, runs the
                    // same steps as the else branch, so the record still opens editable.
                    if (!bookLaborDataController.mRecordValue.BOO_SPLITHOURS.equals('N') && bookLaborDataController.mRecordValue.BOO_EQUIP.equals(GenericUtility.getString("All Equipment"))) {
                        bookLaborDataController.disableFieldsForMECChilds(true);
                    } else {
                        BookLaborDataController.recordViewDisabled = false;
                        bookLaborDataController.disableEquipFieldForTransactionLog();
                        bookLaborDataController.isUpdate=true;
                        bookLaborDataController.enableFields(true);
                        bookLaborDataController.refreshRecordView();

                    }
                } catch (Exception e) {
                    BookLaborDataController.recordViewDisabled = false;
                    bookLaborDataController.disableEquipFieldForTransactionLog();
                    bookLaborDataController.isUpdate=true;
                    bookLaborDataController.enableFields(true);
                    bookLaborDataController.refreshRecordView();
                }
            }
            hideShowNotEditableLabel(false);
            
            // The static recordViewDisabled decides Save after hideShowNotEditableLabel has
            // enabled it, so locked labour rows end up with Save disabled.
            if(BookLaborDataController.recordViewDisabled){
                if(dcType == DataControllerType.DataControllerTypeBookLabor)
                    mibSave.setEnabled(false);
            }else {
                mibSave.setEnabled(true);
            }
        } else if (modelName.equals("R5MATLPARTS")) {
            if (model != null) {
                partsDataController.mRecordValue = (R5MATLPARTS) model;
                
                Boolean canUpdate = mPermissionController.canUpdate(partsDataController.mFunctionType, null);
                partsDataController.enableFields(canUpdate,false);
                partsDataController.refreshRecordView();
            }
            hideShowNotEditableLabel(false);
       } else if (modelName.equals("R5ADDCOSTS")) {
           // Runs first in this branch so that the Save states set below override the ones it
           // sets.
           hideShowNotEditableLabel(false);
           
           if (model != null) {
               addCostDataController.mRecordValue = (R5ADDCOSTS) model;
               // Three cases. If the work order's parent is an MEC parent, the row belongs to a
               // child work order and stays editable. If the work order is itself an MEC parent
               // and the row is for "All Equipment", the fields are locked and Save is disabled.
               // Any other row is editable. The helper returns the text "true" rather than a
               // boolean.
               if (GenericUtility.isMecParentWorkOrder(GenericUtility.getParentWo(addCostDataController.mRecordValue.ADC_EVENT)).equals("true")){
                   //Child WO for MEC Standard
                   addCostDataController.enableEquipmentFieldForTransactionLog(false);
                   mibSave.setEnabled(true);
               } else if (GenericUtility.isMecParentWorkOrder(addCostDataController.mRecordValue.ADC_EVENT).equals("true")){
                   //Parent -Child WO for MEC Standard
                   if(addCostDataController.mRecordValue.ADC_EQUIP.equals(GenericUtility.getString("All Equipment"))){
                       addCostDataController.disableFieldsForMECChilds(true);
                       mibSave.setEnabled(false);
                   }else{
                       addCostDataController.enableEquipmentFieldForTransactionLog(false);
                       mibSave.setEnabled(true);
                   }
               } else {
                   addCostDataController.enableEquipmentFieldForTransactionLog(false);
                   mibSave.setEnabled(true);
               }

               addCostDataController.refreshRecordView();
           }
		} else if (modelName.equals("R5EVENTPOINTS")) {
            if (model != null) {
                inspectionDataController.mRecordValue = (R5EVENTPOINTS) model;
                // epoCompleted runs on the newly assigned record before the permission check and
                // before fields are enabled.
                inspectionDataController.epoCompleted();

                Boolean canUpdate = mPermissionController.canUpdate(inspectionDataController.mFunctionType, null);
                inspectionDataController.isAddMode = false;

                inspectionDataController.enableFields(canUpdate);
                inspectionDataController.refreshRecordView();
            }
            // The linear reference fields are hidden even when no model came back, since the
            // controller exists from initializeDataControllerWithType.
            inspectionDataController.setSectionHidden("Linear Reference Details", true);
            inspectionDataController.setFieldHidden("EPO_FROMPOINT", true);
            inspectionDataController.setFieldHidden("EPO_FROMREFDESC", true);
            inspectionDataController.setFieldHidden("EPO_FROMGEOREF", true);
            inspectionDataController.setFieldHidden("EPO_TOPOINT", true);
            inspectionDataController.setFieldHidden("EPO_TOREFDESC", true);
            inspectionDataController.setFieldHidden("EPO_TOGEOREF", true);
            inspectionDataController.setFieldHidden("EPO_INSPECTIONDIRECTION", true);
            inspectionDataController.setFieldHidden("EPO_FLOW", true);
            hideShowNotEditableLabel(false);
        } else if (modelName.equals("R5ISSUERETURNTRANSACTIONS")) {
            if (model != null) {
                issueReturnDataController.mRecordValue = (R5ISSUERETURNTRANSACTIONS) model;

                Boolean canUpdate = mPermissionController.canUpdate(issueReturnDataController.mFunctionType, null);
                
                issueReturnDataController.enableFieldsForTransaction(canUpdate ? false : true, true);
                // On an MEC parent work order the displayed object is replaced with
                // TRA_OBJECT_TEMP before the view is refreshed.
                if (GenericUtility.isMecParentWorkOrder(issueReturnDataController.mRecordValue.TRA_EVENT).equals("true")){
                    issueReturnDataController.mRecordValue.TRA_OBJECT = issueReturnDataController.mRecordValue.TRA_OBJECT_TEMP;
                }
                
                issueReturnDataController.mWONum = ((R5ISSUERETURNTRANSACTIONS)model).TRA_EVENT;
                
                issueReturnDataController.refreshRecordView();
            }
            hideShowNotEditableLabel(false);
            // Issue and return transactions are shown but not saved here, which matches
            // saveButtonPressed doing nothing for this type.
            if(dcType == DataControllerType.DataControllerTypeIssueReturn){
                mibSave.setEnabled(false);
            }else {
                mibSave.setEnabled(true);
            }
        } else if (modelName.equals("R5ADDETAILS")) {
            if (model != null) {
                commentsDataController.mRecordValue = (R5ADDETAILS) model;
            }
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5DOCUMENTS")) {
            if (model != null) {
                documentsController.mRecordValue = (R5DOCUMENTS) model;
            }
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5ASSETINVENTORYRESULTS")) {
            if (model != null) {
                assetInvDataController.mRecordValue = (R5ASSETINVENTORYRESULTS) model;
            }
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5STOCKTAKELINES")) {
            if (model != null) {
                physicalInvDataController.mRecordValue = (R5STOCKTAKELINES) model;
            }
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5INSPECTIONTASKS")) {
            if (model != null) {
                checkListDataController.mRecordValue = (R5INSPECTIONTASKS) model;
            }
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5ACTCHECKLISTS")) {
            if (model != null) {
                enhancedcheckListDataController.mRecordValue = (R5ACTCHECKLISTS) model;
            }
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5CHECKLISTPERFORM")) {
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5CHECKLISTREVIEW")) {
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5CONFIGSETTINGS")) {
            hideShowNotEditableLabel(true);
        } else if (modelName.equals("R5OBJECTS") || modelName.equals("R5LOCATION") || modelName.equals("R5POSITIONEQUIPMENT") || modelName.equals("R5SYSTEMEQUIPMENT")) {
            // Equipment records are shown with their fields disabled, and custom-field errors are
            // printed and swallowed as on the work-order path.
            if (model != null) {
                equipDataController.mRecordValue = (R5OBJECTS) model;
                if(((R5OBJECTS)model).OBJ_CUSTOMFIELDS!=null) {
                    ArrayList<CustomField> vCustomFields = ((R5OBJECTS) model).OBJ_CUSTOMFIELDS;
                    
                    //Equipment  -Custom fields change
                    try {
                        renderCustomFields(vCustomFields, recView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                equipDataController.enableFields(false);
                equipDataController.refreshRecordView();
            }
            hideShowNotEditableLabel(false);
        } 
        Utility.currentActivity.showHideProgress(false);
    }

    /**
     * Each branch creates a fresh controller, makes this fragment its observer, loads the screen
     * config, clears llTrnscLogRecordView and renders the config into it. It then sets the
     * inherited mDataController to the new controller. getView() is used inside the try blocks, so
     * calling this before the view exists prints an exception and leaves recView unchanged.
     * Comments, Documents, AssetInventory and PhysicalInventory only clear the view. CheckList and
     * EnhancedCheckList do not touch it. ConfigSettings changes only dcType, leaving
     * mDataController as it was.
     */
    public void initializeDataControllerWithType(DataControllerType dcType) {
        this.dcType = dcType;
        if (dcType == DataControllerType.DataControllerTypeWorkOrder) {
            // mCloseWorkOrder is unboxed here, which is why launchRecordView sets it before
            // calling this method.
            if(mCloseWorkOrder) {
                woDataController = new WODataController(Constants.CFS_CODE_CLOSEWORKORDER,true);
            } else {
                woDataController = new WODataController();
            }

            woDataController.observer = this;
            try {
                if (mCloseWorkOrder) {
                    // Close mode loads the close-work-order config with no user-defined-field
                    // entity, so UDFs are not added to that screen.
                    woDataController.loadScreenConfig(null);
                }else {
                    woDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeWorkOrder);
                }
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(woDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = woDataController;
        } else if (dcType == DataControllerType.DataControllerTypeWOEquipment) {
            woEquipmentDataController = new WOEquipmentDataController();
            woEquipmentDataController.observer = this;
            try {
                woEquipmentDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(woEquipmentDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = woEquipmentDataController;
        } else if (dcType == DataControllerType.DataControllerTypeNewAsset) {
            mAssetPopupDataController = new AssetPopupDataController();
            mAssetPopupDataController.observer = this;
            try {
                mAssetPopupDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(mAssetPopupDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = mAssetPopupDataController;
        } else if (dcType == DataControllerType.DataControllerTypeActivities) {
            actDataController = new ActivityDataController();
            actDataController.observer = this;
            try {
                actDataController.loadScreenConfig(UserDefinedFields.UDFEntityType.UDFEntityTypeActivity);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(actDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = actDataController;
        } else if (dcType == DataControllerType.DataControllerTypeAdditionalCosts) {
            addCostDataController = new AdditionalCostDataController("");
            addCostDataController.observer = this;
            try {
                addCostDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(addCostDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = addCostDataController;
        } else if (dcType == DataControllerType.DataControllerTypeParts) {
            partsDataController = new PlannedPartsDataController();
            partsDataController.observer = this;
            try {
                partsDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(partsDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = partsDataController;
        } else if (dcType == DataControllerType.DataControllerTypeInspection) {
            inspectionDataController = new InspectionDataController();
            inspectionDataController.observer = this;
            try {
                inspectionDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(inspectionDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = inspectionDataController;
        } else if (dcType == DataControllerType.DataControllerTypeBookLabor) {
            bookLaborDataController = new BookLaborDataController("");
            bookLaborDataController.observer = this;
            try {
                bookLaborDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(bookLaborDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = bookLaborDataController;
        } else if (dcType == DataControllerType.DataControllerTypeIssueReturn) {
            issueReturnDataController = new IssueReturnDataController("");
            issueReturnDataController.observer = this;
            try {
                issueReturnDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(issueReturnDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = issueReturnDataController;
        } else if (dcType == DataControllerType.DataControllerTypeComments) {
            commentsDataController = new CommentsDataController(new R5ADDETAILS());
            commentsDataController.observer = this;
            try {
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = commentsDataController;
        } else if (dcType == DataControllerType.DataControllerTypeEquipment) {
            equipDataController = new EquipDataController();
            equipDataController.observer = this;
            // The static type letter is set before loadScreenConfig, and
            // screenConfigParseCompleted gets the same letter after loading, so the rendered
            // layout matches A, L, P or S.
            EquipDataController.objOBRType=mObjRType;
            try {
                equipDataController.loadScreenConfig(null);
                
                equipDataController.screenConfigParseCompleted(mObjRType);

                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(equipDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = equipDataController;
        } else if (dcType == DataControllerType.DataControllerTypeDocuments) {
            documentsController = new DocumentsDataController();
            documentsController.observer = this;
            try {
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = documentsController;
        } else if (dcType == DataControllerType.DataControllerTypeAssetInventoryResults) {
            assetInvDataController = new AssetInventoryDataController();
            assetInvDataController.observer = this;
            try {
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = assetInvDataController;
        } else if (dcType == DataControllerType.DataControllerTypePhysicalInventory) {
            physicalInvDataController = new PhysicalInventoryDataController();
            physicalInvDataController.observer = this;
            try {
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = physicalInvDataController;
        } else if (dcType == DataControllerType.DataControllerTypeFlex) {
            flexDataController = new FlexDataController();
            flexDataController.observer = this;
            try {
                flexDataController.loadScreenConfig(null);
                recView = (RecordView) getView().findViewById(R.id.llTrnscLogRecordView);
                recView.removeAllViews();
                renderRecordView(flexDataController.getScreenConfig(), recView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDataController = flexDataController;
        }
        else if (dcType == DataControllerType.DataControllerTypeCheckList) {
            checkListDataController = new CheckListDataController();
            checkListDataController.observer = this;
            mDataController = checkListDataController;
        }
        else if (dcType == DataControllerType.DataControllerTypeEnhancedCheckList) {
            enhancedcheckListDataController = new EnhancedCheckListDataController();
            enhancedcheckListDataController.observer = this;
            mDataController = enhancedcheckListDataController;
        } else if (dcType == DataControllerType.DataControllerTypeConfigSettings) {
        }
    }

    /**
     * Sets the fixed label texts of the "not editable" and "no records" panels.
     */
    private void setupTexts(View pView) {
		GenericUtility.setLableText(pView, R.id.tvNotEditable, "This type of transaction cannot be modified here.");
		GenericUtility.setLableText(pView, R.id.tvNoRecords, "No Records");
    }
    
    /**
     * Finds the three panels and the buttons. Reset runs launchRecordView again for the remembered
     * row, which rebuilds the view and reloads the model. Delete asks for confirmation in one of
     * two dialogs, depending on whether the session records unsaved changes.
     */
    private void setControl(View view) {
        mllNoRecordsBackView = (RelativeLayout) view.findViewById(R.id.rlNoRecords);
        mllNotEditableBackView = (RelativeLayout) view.findViewById(R.id.rlNotEditableBackView);
        mllRecordBackView = (RelativeLayout) view.findViewById(R.id.rlRecordBackView);

        mibNew = (ImageButton) view.findViewById(R.id.ibNew);
        mibNew.setEnabled(false);

        mibReset = (ImageButton) view.findViewById(R.id.ibReset);
        mibReset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mCurrentGridData != null) {
                    launchRecordView(mCurrentGridData, mSelectedIndex);
                }
            }
        });

        mibDelete = (ImageButton) view.findViewById(R.id.ibDelete);
        mibDelete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // With unsaved changes, ROLLBACK is stored so that the base-class dialog's YES
                // reaches rollbackRecord through onDialogYESClick. Without changes, the delete
                // dialog calls rollbackRecord directly.
                if (Utility.getSession().isRecordChanged) {
                    mDialogFlag = "ROLLBACK";
                    showRecordChangeAlertDialog();
                }
                else {
                    showAlertDialogForDeleteRecord();
                }
            }
        });

        mibSave = (ImageButton) view.findViewById(R.id.ibSave);
        mibSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                saveButtonPressed();
            }
        });
    }

    /**
     * Used when there is no row to show. Showing it disables Reset, Delete and Save; hiding it
     * shows the record panel and enables all three. The not-editable panel is hidden in both
     * cases.
     */
    public void hideShowNoRecordsLabel(boolean show) {
        mllNotEditableBackView.setVisibility(View.GONE);
        if (show) {
            mllNoRecordsBackView.setVisibility(View.VISIBLE);
            mllRecordBackView.setVisibility(View.GONE);
            mibReset.setEnabled(false);
            mibDelete.setEnabled(false);
            mibSave.setEnabled(false);
        } else {
            mllNoRecordsBackView.setVisibility(View.GONE);
            mllRecordBackView.setVisibility(View.VISIBLE);
            mibReset.setEnabled(true);
            mibDelete.setEnabled(true);
            mibSave.setEnabled(true);
        }
    }
    
    /**
     * Mirrors hideShowNoRecordsLabel, except that Delete stays enabled when the not-editable panel
     * is shown.
     */
    private void hideShowNotEditableLabel(boolean show) {
        mllNoRecordsBackView.setVisibility(View.GONE);
        if (show) {
            mllNotEditableBackView.setVisibility(View.VISIBLE);
            mllRecordBackView.setVisibility(View.GONE);
            mibReset.setEnabled(false);
            mibDelete.setEnabled(true);
            mibSave.setEnabled(false);
        } else {
            mllNotEditableBackView.setVisibility(View.GONE);
            mllRecordBackView.setVisibility(View.VISIBLE);
            mibReset.setEnabled(true);
            mibDelete.setEnabled(true);
            mibSave.setEnabled(true);
        }
    }



    /**
     * Calls the active controller's update only when its validateFields passes. Results come back
     * through the controller's observer, this fragment. Types without a branch here, such as the
     * read-only ones, do nothing when Save is pressed.
     */
    private void saveButtonPressed() {
        if (dcType == DataControllerType.DataControllerTypeWorkOrder) {
            if (woDataController.validateFields()) {
                //WO -Close
                if (mCloseWorkOrder){
                    // Closing a work order saves the comment that was started in handleGetResponse
                    // instead of updating the work-order record.
                    woDataController.saveComment();
                }else {
                    woDataController.updateWorkOrder();
                }
            }
        } else if (dcType == DataControllerType.DataControllerTypeActivities) {
            if (actDataController.validateFields()) {
                actDataController.updateActivity();
            }
        } else if (dcType == DataControllerType.DataControllerTypeParts) {
            if (partsDataController.validateFields()) {
                partsDataController.updateWOPart();
            }
        } else if (dcType == DataControllerType.DataControllerTypeInspection) {
            if (inspectionDataController.validateFields()) {
                inspectionDataController.updateInspection();
            }
        } else if (dcType == DataControllerType.DataControllerTypeBookLabor) {
            if (bookLaborDataController.validateFields()) {
                bookLaborDataController.updateBookLabor();
            }
        } else if (dcType == DataControllerType.DataControllerTypeAdditionalCosts) {
            if (addCostDataController.validateFields()) {
                addCostDataController.updateCost();
            }
        } else if (dcType == DataControllerType.DataControllerTypeEquipment) {
            if (equipDataController.validateFields()) {
                equipDataController.updateEquipment();
            }
        } else if (dcType == DataControllerType.DataControllerTypeIssueReturn) {
            // issue/return transactions are not saved from here
        } else if (dcType == DataControllerType.DataControllerTypeFlex) {
            if(flexDataController.validateFields()) {
                flexDataController.updateFlexModel();
            }
        }


    }

    /**
     * Clears the changed flag and shows progress before deciding anything. With no loaded model it
     * deletes the queue row at once and makes no query. Otherwise QUE_DMLFLAG "A" removes the
     * added model and any other value rolls the model back; the queue row is deleted when that
     * query succeeds. For example, a row with flag "A" calls removeModel, and QueryOnComplete then
     * deletes the row.
     */
    private void rollbackRecord() {
        Utility.currentActivity.showHideProgress(true);
        String dmlFlag = grdData.getFieldAsString("QUE_DMLFLAG", mSelectedIndex);
		Utility.getSession().setisRecordChanged(false);
        Query query = new Query();
        query.delegate = this;
		String modelName = grdData.getFieldAsString("QUE_TABLENAME", mSelectedIndex);

         //Incase if it is a exception model-ASSETINVRES etc try removing
		if (mCurrentRecord == null) {
            //remove exception models details from DB
            deleteRecordFromQueue();
        }
		else {
            //Check whether the exception models are rolled back or not
            //if not remove the record from DB if yes remove it from file and rollback
            if (modelName.equals("R5ASSETINVENTORYRESULTS")) {
                // For asset inventory results and stocktake lines, the DML type comes from the
                // stored record, looked up by its table key, instead of the queue row's flag.
                String tableKey = grdData.getFieldAsString("QUE_TABLEKEY", mSelectedIndex);
                TrnscLogController transactionLogDataController = new TrnscLogController();
                dmlFlag = transactionLogDataController.getDMLTypeForModel(modelName, tableKey);
            } else if (modelName.equals("R5STOCKTAKELINES")) {
                String tableKey = grdData.getFieldAsString("QUE_TABLEKEY", mSelectedIndex);
                TrnscLogController transactionLogDataController = new TrnscLogController();
                dmlFlag = transactionLogDataController.getDMLTypeForModel(modelName, tableKey);
        	}

            if (dmlFlag.equals("A")) {
				query.removeModel(mCurrentRecord);
			}
			else {
				query.rollbackModel(mCurrentRecord);
			}
		}

    }


    /**
     * Maps the model name to its table name and deletes the stored transaction by parameter string
     * and table key. A success message and a list refresh appear only when the delete succeeds; a
     * failure gives no message. Progress is hidden either way.
     */
    private void deleteRecordFromQueue() {
        final String modelName = grdData.getFieldAsString("QUE_TABLENAME", mSelectedIndex);
        String tableName = GenericUtility.getTableNameForModel(modelName);
        final String paramsKey = grdData.getFieldAsString("QUE_PARAMETERS", mSelectedIndex);
        final String tableKey = grdData.getFieldAsString("QUE_TABLEKEY", mSelectedIndex);

        //DB Method
        TrnscLogController transactionLogDataController = new TrnscLogController();
        boolean success  = transactionLogDataController.deleteTransactionForTableName(tableName, paramsKey, tableKey);
        if (success) {
            String msg = GenericUtility.getString("Transaction deleted successfully.");
            Utility.currentActivity.showNotification(msg);
            refreshListView();
        }

        Utility.currentActivity.showHideProgress(false);

        // On the phone layout the host activity also switches its list view after the delete.
        if(Flags.ISPHONEAPP){
        	((TranscLogActivity) getActivity()).setTrnscLogListVisibility();
        		}
		
    }

		/**
		 * Assumes the host activity is a TranscLogActivity; the cast fails for any other host.
		 */
		private void refreshListView() {
		((TranscLogActivity) getActivity()).refreshListView();
	}

	@Override
	public void sendDataRVFrgmnt(String[] vals) {
		super.sendDataRVFrgmnt(vals);
	}


	

	@Override
	public void onDialogNOClick() {
	}
	
	/**
	 * Clears the changed flag before acting, so unsaved edits are discarded either way. ROLLBACK
	 * rolls back the record. CLOSE finishes the activity on tablets and goes back to the list on
	 * phones. mDialogFlag must be set before the dialog is shown, since it is dereferenced here.
	 */
	@Override
	public void onDialogYESClick() {
		Utility.getSession().setisRecordChanged(false);
		if (mDialogFlag.equals("ROLLBACK")) {
			rollbackRecord();
		}
		else if (mDialogFlag.equals("CLOSE") ) {
			if (!Flags.ISPHONEAPP) {
				getActivity().finish();
			}
			else {
				((TranscLogActivity) getActivity()).setTrnscLogListVisibility();
			}
		}
	}

	

	/**
	 * Notification handler named after NotificationType.ProcessEvent. It always reports success
	 * and clears the changed flag.
	 */
	public void ProcessEvent(NotificationData Data) {
		Utility.currentActivity.showHideProgress(false);
		Utility.getSession().setisRecordChanged(false);
		String msg = GenericUtility.getString("Record was successfully saved.");
		Utility.currentActivity.showNotification(msg);
	}

    /**
     * Confirms deleting a queued transaction that has no unsaved edits. Delete runs rollbackRecord
     * and Cancel only closes the dialog.
     */
    public void showAlertDialogForDeleteRecord() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        AlertDialog ad = adb.create();
        ad.setMessage(GenericUtility.getString("By deleting this transaction, your changes will not be uploaded to the server."));
        ad.setTitle(GenericUtility.getString("Information!"));
        ad.setIcon(android.R.drawable.ic_dialog_alert);
        ad.setButton(AlertDialog.BUTTON_POSITIVE, GenericUtility.getString("Delete"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                rollbackRecord();

            }
        });
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, GenericUtility.getString("Cancel"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }
        });
        ad.show();

    }
}
