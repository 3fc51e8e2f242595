/*
 * Holds the single inspection record that the inspection screen edits for the current work order,
 * and moves it between the screen, the local database and remote queries. The screen first asks
 * for list-of-values setups through getLOVDataSource. It then feeds each picked or typed value
 * back through updateFieldValue, which writes it into the record and clears or locks the fields
 * that depend on it. The load, add, update and delete methods each start an asynchronous Query
 * with this controller as delegate, and every reply arrives in QueryOnComplete. That method
 * rebuilds the record or list grid, sets the access flags used by enableFields, and sends a
 * NotificationType to listeners. The record is shared with SessionData, so the constructor and
 * each load store it back there.
 */
package com.branerix.android.eam.transit.controller;

import com.branerix.android.eam.common.UIcls.ScreenConfig;
import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5EVENTPOINTS;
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

import java.util.HashMap;

public class InspectionDataController extends EAMBaseController implements QueryEventHandler
{
	//Current inspection record
	public R5EVENTPOINTS mRecordValue = null;
	
	/**
	 * Screen field names for the inspection record; updateFieldValue, getLOVDataSource,
	 * enableFields and validateFields all compare against these exact strings, so they must match
	 * the names the screen configuration uses.
	 */
	private static final String EPO_OBJECT = "EPO_OBJECT";
	private static final String EPO_ASPECT = "EPO_ASPECT";
	private static final String EPO_POINTTYPE = "EPO_POINTTYPE";
	private static final String EPO_POINT = "EPO_POINT";
	private static final String EPO_RESULT_DESC = "EPO_RESULT_DESC";
	private static final String EPO_DATE = "EPO_DATE";
	
	private static final String EPO_UOM = "EPO_UOM";
	private static final String EPO_VALUE= "EPO_VALUE";
	private static final String EPO_METHOD = "EPO_METHOD";
	private static final String EPO_FINDING = "EPO_FINDING";
	
	private static final String EPO_CONFRATING = "EPO_CONFRATING";
	private static final String EPO_COMPLETED = "EPO_COMPLETED";
	private static final String EPO_LOCATION = "EPO_LOCATION";
	private static final String EPO_COMMENT = "EPO_COMMENT";
	
	private static final String EPO_INSPECTOR = "EPO_INSPECTOR";
	private static final String EPO_STWO = "EPO_STWO";
	private static final String EPO_CREATE = "EPO_CREATE";
	
	private static final String EPO_RESULT = "EPO_RESULT";
	
	
	
	/**
	 * Column names of the inspection list grid. Their order is the column order
	 * BuildInspectionList keeps and the order of the row arrays built in QueryOnComplete: line,
	 * equipment, aspect, point, point type, inspection code.
	 */
	private static final String LIST_SEQUENCENUMBER = "sequencenumber";
	private static final String LIST_EQUIPMENTCODE = "equipmentcode"; 
	private static final String LIST_ASPECT = "aspect";
	private static final String LIST_POINTCODE = "pointcode";
	private static final String LIST_POINTTYPECODE = "pointtypecode";
	private static final String LIST_INSPECTIONCODE = "inspectioncode";
	
	/**
	 * Header labels for the list, set by BuildInspectionList; there are five of them against six
	 * grid columns, so the inspection code column carries no label.
	 */
	public String[] fieldLables;
	/**
	 * List of inspections for the work order, replaced on each WCJOBS_EPO_IPAD reply;
	 * getInspection(int) reads codes from it, and the add and update replies write rows into it.
	 */
	public GridData inspectionGridData;
	/**
	 * Set to true by the default-values request and false by the load requests; enableFields
	 * unboxes it, so one of those requests must have run first or the unboxing throws.
	 */
	public Boolean isAddMode;
	
	/**
	 * Grid row of the record being shown; the add reply sets it to the new last row and the update
	 * reply writes the changed row back at this index.
	 */
	int position; //The row position being selected in the list
	
	/**
	 * This flag and the next three come from the work order extension values in the default-values
	 * reply and are read by enableFields to relock the key fields.
	 */
	private Boolean mbDepartmentSecurityReadOnly = false;
	private Boolean mbJTAuthReadOnly = true;
	private Boolean mbIsWorkRequest = false;
	private Boolean mbIsWorkOrderCompleted = false;
	public Boolean displayMsg = false;
	
	/**
	 * Local database access used for the result code list and the result description lookup on
	 * load.
	 */
	private DBManager dbQueryHandler = null;
	
	/**
	 * Event kinds passed to notify; AddInspection is sent after both a successful add and a
	 * successful update.
	 */
	public enum NotificationType
	{
		AddInspection,
		GetInspection,
		GetInspectionsForWorkOrderDefault,
		Failure,
		ShowInspections,
		ShowMsg,
		DeleteInspectionSuccessful
	};
	
	/**
	 * Reuses the inspection record already held in SessionData, or starts an empty one, and stores
	 * it back so both sides point to the same object; the access flags start in their unrestricted
	 * state.
	 */
	public InspectionDataController()
	{
		 
		mScreenID = Constants.CFS_CODE_Inspection;
		
		mScreenConfig = new ScreenConfig(Utility.sharedContext);
		
		mFunctionType = FunctionType.INSPECTION;
		
		mRecordValue = SessionData.getInstance().getR5EventPoints();
		if (mRecordValue == null)
		{
			mRecordValue = new R5EVENTPOINTS();
		}

		// Putting the record back into the session matters when a new one was created, because
		// updateInspection and addInspection later read EPO_CODE and EPO_LINE from the session
		// copy.
		SessionData.getInstance().setR5EventPoints(mRecordValue);
		
		if (dbQueryHandler == null)
		{
			dbQueryHandler = new DBManager();
		}
		
		mbJTAuthReadOnly = true;
		mbDepartmentSecurityReadOnly = false;
		mbIsWorkRequest = false;
		mbIsWorkOrderCompleted = false;
		
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	public RecordData getRecordData()
	{
		return mRecordValue;
	}
	
	/**
	 * Builds a list of values from the local database instead of a remote grid; only the result
	 * field is served, and any other name gets an empty LOVData with no rows.
	 */
	public LOVData getLocalLOVData(String sFieldName) 
	{
		LOVData lovData = new LOVData();
		String sHeader = "";
		
		if (sFieldName.equals(EPO_RESULT_DESC))
		{
			String lblResult = GenericUtility.getString("Result");
			sHeader = lblResult;
			
			lovData.lovName = sFieldName;
			lovData.lovTitle = sHeader;
			
			// The two selected columns become the code and description pair that updateFieldValue
			// receives as fieldValues[0] and fieldValues[1] for the result field.
			String resultQuery="Select UCO_CODE as code, UCO_DESC as description from R5UCODES where UCO_RENTITY='EPTP'";
			
			lovData.localLOVData = dbQueryHandler.getData(resultQuery);
			
		}
		
		return lovData;
		
	}
	
	/**
	 * Returns the list-of-values setup for a field and also stores it in the session. The
	 * lovFieldsID order fixes the index of each value that updateFieldValue later receives, and
	 * lovDefaultValuesList preselects the record's current value. Names that match no branch yield
	 * an empty LOVData, which is still stored.
	 */
	@Override
	public LOVData getLOVDataSource(String fieldName)
	{
		LOVData lovData = new LOVData();
		
		if (fieldName.equals(EPO_OBJECT))
		{
			//Equipment
			lovData.lovName = fieldName;
			lovData.lovTitle = GenericUtility.getString("Equipment");
			
			lovData.lovGridName = "LVEQUIPMENT";
			lovData.lovGridType = "GridQueryTypeLov";
			lovData.lovUserFunction = "";
			// Limits the equipment list to the organisation the user is logged into.
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			
			String lblequip = GenericUtility.getString("Equipment");
			String lblDescription = GenericUtility.getString("Description");
			String lblOrg = GenericUtility.getString("Organization");
			
			lovData.lovFields = lblequip + ";" + lblDescription + ";" + lblOrg;
			lovData.lovKeyField = "equipmentcode;equipmentdescription";
			// Nine columns come back for each pick, and updateFieldValue maps indices 0 to 8 in
			// this order, ending with the linear reference unit that decides whether the linear
			// reference section is shown.
			lovData.lovFieldsID = "equipmentcode;equipmentdescription;equipmentorganization;equipmenttype;equipmenttypecode;equipmentclass;equipmentclassorg;equipmentcategory;linearreferenceuom";
			// Three plus signs against three labels; only the first three of the nine returned
			// columns are displayed.
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "917";
			
			lovData.lovDefaultValuesList = new String[] {
				mRecordValue.EPO_OBJECT																											
			};
		}
		else if (fieldName.equals(EPO_ASPECT))
		{
			lovData.lovName = fieldName;
			lovData.lovTitle = GenericUtility.getString("Aspect");
			
			lovData.lovGridName = "LVASPECTPOINT";
			lovData.lovGridType = "GridQueryTypeLov";
			lovData.lovUserFunction = "";
			// The aspect list is filtered by the equipment code, category and organisation stored
			// by the equipment pick, so equipment has to be chosen before aspects can be listed.
			lovData.queryParameters.addOptionalParameter("equipcode", mRecordValue.EPO_OBJECT, "text");
			lovData.queryParameters.addOptionalParameter("equipcategory", mRecordValue.EPO_OBJECT_CATEGORY, "text");
			lovData.queryParameters.addOptionalParameter("equiporg", mRecordValue.EPO_OBJECT_ORG, "text");
			
			String lblAspect = GenericUtility.getString("Aspect");
			String lblPoint = GenericUtility.getString("Point");
			String lblPointType = GenericUtility.getString("Point Type");
			
			
			lovData.lovFields =lblAspect+";"+lblPoint+";"+lblPointType+";"+lblPointType;
			lovData.lovKeyField = "aspect;pointcode;pointtypedesc";
			// updateFieldValue reads index 1 as the point, 2 as the point type code, 3 as the
			// point description and 5 as the unit; index 4, the method, is returned but not
			// copied.
			lovData.lovFieldsID = "aspect;pointcode;pointtypecode;pointtypedesc;inspectionmethod;uom";
			lovData.lovFieldsVisible = "+;+;+;+";
			lovData.lovDataSpyID = "916";
			
			// Two defaults are given so the previously chosen aspect and point can both be
			// preselected.
			lovData.lovDefaultValuesList = new String[] { mRecordValue.EPO_ASPECT,mRecordValue.EPO_POINT};
																									
		}
		else if (fieldName.equals(EPO_METHOD))
		{
			lovData.lovName = fieldName;
			lovData.lovTitle = GenericUtility.getString("Method");
			
			lovData.lovGridName = "LVMETH";
			lovData.lovGridType = "GridQueryTypeLov";
			lovData.lovUserFunction = "";
			
			String lblCode = GenericUtility.getString("Method");
			String lblDescription = GenericUtility.getString("Description");
			
			lovData.lovFields = lblCode+";"+lblDescription;
			lovData.lovKeyField = "inspectionmethod;description";
			lovData.lovFieldsID = "inspectionmethod;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "100";
			
			// Method, unit, inspector and finding lists each return a code and description, and
			// updateFieldValue keeps only the code at index 0.
			lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_METHOD};
																									
		}
		else if (fieldName.equals(EPO_UOM))
		{
			lovData.lovName = fieldName;
			lovData.lovTitle = GenericUtility.getString("UOM");
			
			lovData.lovGridName = "LVUOMS";
			lovData.lovGridType = "GridQueryTypeLov";
			lovData.lovUserFunction = "";
			
			String lblUOM = GenericUtility.getString("UOM");
			String lblDescription = GenericUtility.getString("Description");
			
			lovData.lovFields = lblUOM+";"+lblDescription;
			lovData.lovKeyField = "UOM;description";
			lovData.lovFieldsID = "UOM;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "33";
			
			lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_UOM};
																									
		}
		else if (fieldName.equals(EPO_STWO))
		{
			lovData.lovName = fieldName;
			lovData.lovTitle = GenericUtility.getString("Standard WO");
			
			lovData.lovGridName = "LVSTDWO1";
			lovData.lovGridType = "GridQueryTypeLov";
			lovData.lovUserFunction = "";
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			// The standard work order list is narrowed by the equipment class, class organisation
			// and category taken from the equipment pick.
			lovData.queryParameters.addOptionalParameter("param.equipclass", mRecordValue.EPO_OBJECT_CLASS, "text");
			lovData.queryParameters.addOptionalParameter("param.equipclassorg", mRecordValue.EPO_OBJECT_CLASSORG, "text");
			lovData.queryParameters.addOptionalParameter("param.category", mRecordValue.EPO_OBJECT_CATEGORY, "text");
			
			String lblCode = GenericUtility.getString("Standard WO");
			String lblDescription = GenericUtility.getString("Description");
			
			lovData.lovFields = lblCode+";"+lblDescription;
			lovData.lovKeyField = "standardwo;description";
			// The third column is the standard work order organisation, which updateFieldValue
			// stores from index 2; the minus sign in the visibility list keeps it off screen.
			lovData.lovFieldsID = "standardwo;description;standardwoog";
			lovData.lovFieldsVisible = "+;+;-";
			lovData.lovDataSpyID = "1047";
			
			lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_STWO};
																									
		}
		else if (fieldName.equals(EPO_INSPECTOR))
		{
			lovData.lovName = fieldName;
			lovData.lovTitle = GenericUtility.getString("Inspector");
			
			lovData.lovGridName = "LVPERS";
			lovData.lovGridType = "GridQueryTypeLov";
			lovData.lovUserFunction = "";
			lovData.queryParameters.addOptionalParameter("control.org", GenericUtility.getSessionUser().getLoginOrg(), "text");
			String lblCode = GenericUtility.getString("Inspector");
			String lblDescription = GenericUtility.getString("Description");
			
			lovData.lovFields = lblCode+";"+lblDescription;
			lovData.lovKeyField = "PERSONCODE;description";
			lovData.lovFieldsID = "PERSONCODE;description";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "42";
			
			lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_INSPECTOR};
																									
		}
		else if (fieldName.equals(EPO_FINDING))
		{
			lovData.lovName = fieldName;
			lovData.lovTitle = GenericUtility.getString("Finding");
			
			lovData.lovGridName = "LVFINDING";
			lovData.lovGridType = "GridQueryTypeLov";
			lovData.lovUserFunction = "";
			// Findings are filtered by the equipment class, so the list is unfiltered by class
			// until equipment has been picked.
			lovData.queryParameters.addOptionalParameter("equipmentclasscode", mRecordValue.EPO_OBJECT_CLASS, "text");
			String lblCode = GenericUtility.getString("Finding");
			String lblDescription = GenericUtility.getString("Description");
			
			lovData.lovFields = lblCode+";"+lblDescription;
			lovData.lovKeyField = "findingcode;findingdesc";
			lovData.lovFieldsID = "findingcode;findingdesc";
			lovData.lovFieldsVisible = "+;+";
			lovData.lovDataSpyID = "914";
			
			lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_FINDING};

		}
		else if (fieldName.equals(EPO_RESULT_DESC))
		{
			// The result list is built locally and then gets the record's current description as
			// its default.
			lovData =  getLocalLOVData(fieldName);
			lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_RESULT_DESC};
			
		}
		else if (fieldName.equals("EPO_FROMPOINT") || fieldName.equals("EPO_TOPOINT"))
		{
			// From point and to point share one setup and differ only in the key column, title,
			// point type filter and default value chosen below.
			lovData.lovName = fieldName;
			lovData.lovHeader = "MP0118_GetGridHeaderData_001";
			lovData.lovGridName = "LVLRFPOINT";
			lovData.lovGridType = "LOV";
			lovData.lovUserFunction = "WSJOBS";
			lovData.lovRecRet = "50";
			String lblValue = "";
			if (fieldName.equals("EPO_FROMPOINT"))
			{
				lovData.lovNumberFieldName = "frompoint";
				lovData.lovTitle = GenericUtility.getString("From Point");
				// F here and T in the other branch select which end of the linear reference the
				// list offers.
				lovData.queryParameters.addOptionalParameter("param.pointtype", "F", "text");	
				
				lblValue = GenericUtility.getString("From Point");
				lovData.lovKeyField = "frompoint";
				lovData.lovFieldsID = "frompoint;refdesc;georef";
				lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_FROMPOINT};
			}
			else
			{
				lovData.lovNumberFieldName = "topoint";
				lovData.lovTitle = GenericUtility.getString("To Point");
				lovData.queryParameters.addOptionalParameter("param.pointtype", "T", "text");
				
				lblValue = GenericUtility.getString("To Point");
				lovData.lovKeyField = "topoint";
				lovData.lovFieldsID = "topoint;refdesc;georef";
				lovData.lovDefaultValuesList = new String[] {mRecordValue.EPO_TOPOINT};
			}
			
			// Both point lists are narrowed to the record's equipment and its organisation.
			lovData.queryParameters.addOptionalParameter("param.obj_code", GenericUtility.getstrfromstrField(mRecordValue.EPO_OBJECT), "text");
			lovData.queryParameters.addOptionalParameter("param.obj_org", GenericUtility.getstrfromstrField(mRecordValue.EPO_OBJECT_ORG), "text");
				
			String lblRefDesc = GenericUtility.getString("Ref Description");
			String lblGeoRef = GenericUtility.getString("Geographical Ref");
			
			lovData.lovFields = lblValue+";"+lblRefDesc+";"+lblGeoRef;
			lovData.lovFieldsVisible = "+;+;+";
			lovData.lovDataSpyID = "3633";
			
		}
		
		// The setup is stored in the session before returning, which holds for every field name
		// including unmatched ones.
		Utility.getSession().setLovData(lovData);
		
		return lovData;
	}
	
	/**
	 * Title of the screen section that holds the six linear reference fields hidden or shown
	 * together below.
	 */
	public String LASecName = "Linear Reference Details";
	/**
	 * Shows or hides the linear reference section and its from and to fields in one step; true
	 * hides them.
	 */
	private void hideLASection(Boolean bValue)
	{
		setSectionHidden(LASecName, bValue);
		
		setFieldHidden("EPO_FROMPOINT", bValue);
		setFieldHidden("EPO_FROMREFDESC", bValue);
		setFieldHidden("EPO_FROMGEOREF", bValue);
		setFieldHidden("EPO_TOPOINT", bValue);
		setFieldHidden("EPO_TOREFDESC", bValue);
		setFieldHidden("EPO_TOGEOREF", bValue);
		
	}
	
	@Override
	public void updateFieldValue(String fieldName, String[] fieldValues)
	{
		// Equipment pick. A non-blank code needs all nine columns from the equipment list in
		// fieldValues, and it also clears the aspect and point values since they belonged to the
		// previous equipment.
		if (fieldName.equals(EPO_OBJECT))
		{
			mRecordValue.EPO_OBJECT = fieldValues[0];
			
			if (!GenericUtility.isStringBlank(mRecordValue.EPO_OBJECT))
			{
				mRecordValue.EPO_OBJECT_DESC = fieldValues[1];
				mRecordValue.EPO_OBJECT_ORG = fieldValues[2];
				mRecordValue.EPO_OBJECT_TYPE = fieldValues[3];
				mRecordValue.EPO_OBJECT_TYPECODE = fieldValues[4];
				mRecordValue.EPO_OBJECT_CLASS = fieldValues[5];
				mRecordValue.EPO_OBJECT_CLASSORG = fieldValues[6];
				mRecordValue.EPO_OBJECT_CATEGORY = fieldValues[7];
				mRecordValue.LINEARREFUOM = fieldValues[8];
				
				// The section is shown only when the chosen equipment has a linear reference unit,
				// and the view is refreshed at once so the change is visible before the dependent
				// fields change.
				if (!GenericUtility.isStringBlank(mRecordValue.LINEARREFUOM))
				{
					hideLASection(false);
					refreshRecordView();
				}
				else
				{
					hideLASection(true);
					refreshRecordView();					
				}
				
				//reset
				mRecordValue.EPO_ASPECT = null;
				// Aspect, point type and point are cleared because the aspect list now depends on
				// the new equipment values.
				mRecordValue.EPO_POINTTYPE = null;
				mRecordValue.EPO_POINT = null;
				mRecordValue.EPO_POINT_DESC = null;
			}
			else
			{
				// A blank pick clears the equipment and its organisation, which also makes the
				// check below skip the field locking.
				mRecordValue.EPO_OBJECT = null;
				mRecordValue.EPO_OBJECT_ORG = null;
				
				mRecordValue.EPO_ASPECT = null;
				mRecordValue.EPO_POINTTYPE = null;
				mRecordValue.EPO_POINT = null;
				mRecordValue.EPO_POINT_DESC = null;
			}
			
			// With equipment set, aspect becomes the editable required field while point type and
			// point stay read-only, since they are filled in from the aspect pick.
			if (mRecordValue.EPO_OBJECT != null)
			{
				setFieldRequired(EPO_ASPECT, true);
				setFieldReadonly(EPO_ASPECT,false);
				
				setFieldRequired(EPO_POINTTYPE, false);
				setFieldReadonly(EPO_POINTTYPE,true);
				
				setFieldRequired(EPO_POINT, false);
				setFieldReadonly(EPO_POINT,true);
			}									
		}
		else if (fieldName.equals(EPO_ASPECT))
		{
			// Aspect pick; a non-blank aspect fills point, point description, point type and unit
			// from the same row, using the lovFieldsID order set for the aspect list.
			mRecordValue.EPO_ASPECT = fieldValues[0];
			
			if (!GenericUtility.isStringBlank(mRecordValue.EPO_ASPECT))
			{
				mRecordValue.EPO_POINT = fieldValues[1];
				mRecordValue.EPO_POINT_DESC = fieldValues[3];
				mRecordValue.EPO_POINTTYPE = fieldValues[2];
				// The unit is overwritten only when an aspect is chosen; clearing the aspect
				// leaves the unit as it was.
				mRecordValue.EPO_UOM = fieldValues[5];
			}
			else
			{
				mRecordValue.EPO_ASPECT = null;
				mRecordValue.EPO_POINT = null;
				mRecordValue.EPO_POINT_DESC = null;
				mRecordValue.EPO_POINTTYPE = null;				
			}			
		}
		else if (fieldName.equals(EPO_METHOD))
		{
			mRecordValue.EPO_METHOD = fieldValues[0];
			
			// For single-value fields a blank entry is stored as null rather than as empty text,
			// and the same rule repeats for the fields below.
			if (GenericUtility.isStringBlank(mRecordValue.EPO_METHOD)) mRecordValue.EPO_METHOD = null;							
		}
		else if (fieldName.equals(EPO_VALUE))
		{
			if (!GenericUtility.isStringBlank(fieldValues[0]))
			{
				// Text that is not numeric clears the value and shows a field error.
				mRecordValue.EPO_VALUE = parseFieldNumber(EPO_VALUE, fieldValues[0]);
			}
			else mRecordValue.EPO_VALUE = null;
		}
		else if (fieldName.equals(EPO_UOM))
		{
			mRecordValue.EPO_UOM = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_UOM)) mRecordValue.EPO_UOM = null;							
		}
		else if (fieldName.equals(EPO_FINDING))
		{
			mRecordValue.EPO_FINDING = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_FINDING)) mRecordValue.EPO_FINDING = null;							
		}
		else if (fieldName.equals(EPO_RESULT_DESC))
		{
			// The result arrives as code then description from the local list; a blank description
			// clears both so the code never outlives its text.
			mRecordValue.EPO_RESULT = fieldValues[0];
			mRecordValue.EPO_RESULT_DESC = fieldValues[1];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_RESULT_DESC)) 
			{
				mRecordValue.EPO_RESULT_DESC = null;
				mRecordValue.EPO_RESULT = null;
			}
		}
		else if (fieldName.equals(EPO_CONFRATING))
		{
			mRecordValue.EPO_CONFRATING = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_CONFRATING)) mRecordValue.EPO_CONFRATING = null;							
		}
		else if (fieldName.equals(EPO_DATE))
		{
			if (!GenericUtility.isStringBlank(fieldValues[0]))
			{
				// The typed text is turned into a date value; a blank entry clears the date, which
				// validateFields then reports as missing.
				mRecordValue.EPO_DATE = GenericUtility.getStr_Dt(fieldValues[0]);
			}
			else mRecordValue.EPO_DATE = null;
		}
		else if (fieldName.equals(EPO_COMPLETED))
		{
			mRecordValue.EPO_COMPLETED = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_COMPLETED)) mRecordValue.EPO_COMPLETED = null;							
		}
		else if (fieldName.equals(EPO_LOCATION))
		{
			mRecordValue.EPO_LOCATION = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_LOCATION)) mRecordValue.EPO_LOCATION = null;							
		}
		else if (fieldName.equals(EPO_COMMENT))
		{
			mRecordValue.EPO_COMMENT = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_COMMENT)) mRecordValue.EPO_COMMENT = null;							
		}
		
		else if (fieldName.equals(EPO_INSPECTOR))
		{
			mRecordValue.EPO_INSPECTOR = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_INSPECTOR)) mRecordValue.EPO_INSPECTOR = null;
		}
		else if (fieldName.equals(EPO_STWO))
		{
			mRecordValue.EPO_STWO = fieldValues[0];
			// The organisation comes from the hidden third column of the standard work order list
			// and is cleared together with the code.
			mRecordValue.EPO_STWOORG = fieldValues[2];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_STWO))
			{
				mRecordValue.EPO_STWO = null;
				mRecordValue.EPO_STWOORG = null;				
			}				
		}
		else if (fieldName.equals(EPO_CREATE))
		{
			mRecordValue.EPO_CREATE = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_CREATE)) mRecordValue.EPO_CREATE = null;
		}
		else if (fieldName.equals("EPO_FROMPOINT"))
		{
			// From point. Clearing it clears both ends of the linear reference with their
			// descriptions, because one end alone is not kept.
			mRecordValue.EPO_FROMPOINT = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_FROMPOINT)) 
			{
				mRecordValue.EPO_FROMPOINT = null;
				mRecordValue.EPO_FROMPOINT_UPLOAD = null;
				mRecordValue.EPO_FROMREFDESC = null;
				mRecordValue.EPO_FROMGEOREF = null;
				
				mRecordValue.EPO_TOPOINT = null;
				mRecordValue.EPO_TOPOINT_UPLOAD = null;
				mRecordValue.EPO_TOREFDESC = null;
				mRecordValue.EPO_TOGEOREF = null;
			}
			else
			{
				// The text is parsed to a double and written back in Java's double form, so 12
				// becomes 12.0; text that is not numeric makes Double.parseDouble throw
				// NumberFormatException.
				mRecordValue.EPO_FROMPOINT_UPLOAD = Double.parseDouble(mRecordValue.EPO_FROMPOINT);
				mRecordValue.EPO_FROMPOINT = mRecordValue.EPO_FROMPOINT_UPLOAD.toString();
				
				//get the other data
				if (fieldValues.length > 1)
				{
					// When the list sent more than one value, three are read (point, reference
					// description, geographic reference); the descriptions are replaced only if at
					// least one is non-blank, so a typed point keeps the descriptions already
					// stored.
					if (!GenericUtility.isStringBlank(fieldValues[1]) || !GenericUtility.isStringBlank(fieldValues[2]))
					{
						mRecordValue.EPO_FROMREFDESC = fieldValues[1];
						mRecordValue.EPO_FROMGEOREF = fieldValues[2];
					}
				}
			}
			
		}
		else if (fieldName.equals("EPO_FROMREFDESC"))
		{
			mRecordValue.EPO_FROMREFDESC = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_FROMREFDESC)) mRecordValue.EPO_FROMREFDESC = null;
		}
		else if (fieldName.equals("EPO_FROMGEOREF"))
		{
			mRecordValue.EPO_FROMGEOREF = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_FROMGEOREF)) mRecordValue.EPO_FROMGEOREF = null;
		}
		
		else if (fieldName.equals("EPO_TOPOINT"))
		{
			mRecordValue.EPO_TOPOINT =  fieldValues[0];
			
			// Clearing the to point clears both ends as well, the same rule as for the from point.
			if (GenericUtility.isStringBlank(mRecordValue.EPO_TOPOINT)) 
			{
				mRecordValue.EPO_FROMPOINT = null;
				mRecordValue.EPO_FROMPOINT_UPLOAD = null;
				mRecordValue.EPO_FROMREFDESC = null;
				mRecordValue.EPO_FROMGEOREF = null;
				
				mRecordValue.EPO_TOPOINT = null;
				mRecordValue.EPO_TOPOINT_UPLOAD = null;
				mRecordValue.EPO_TOREFDESC = null;
				mRecordValue.EPO_TOGEOREF = null;				
			}
			else
			{
				// Same normalisation as the from point: 7.5 stays 7.5 and 3 becomes 3.0 before the
				// record is shown again.
				mRecordValue.EPO_TOPOINT_UPLOAD = Double.parseDouble(mRecordValue.EPO_TOPOINT);
				mRecordValue.EPO_TOPOINT = mRecordValue.EPO_TOPOINT_UPLOAD.toString();
				
				//get the other data
				if (fieldValues.length > 1)
				{
					if (!GenericUtility.isStringBlank(fieldValues[1]) || !GenericUtility.isStringBlank(fieldValues[2]))
					{
						mRecordValue.EPO_TOREFDESC = fieldValues[1];
						mRecordValue.EPO_TOGEOREF = fieldValues[2];						
					}					
				}
			}			
		}
		else if (fieldName.equals("EPO_TOREFDESC"))
		{
			mRecordValue.EPO_TOREFDESC = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_TOREFDESC)) mRecordValue.EPO_TOREFDESC = null;
		}
		else if (fieldName.equals("EPO_TOGEOREF"))
		{
			mRecordValue.EPO_TOGEOREF = fieldValues[0];
			
			if (GenericUtility.isStringBlank(mRecordValue.EPO_TOGEOREF)) mRecordValue.EPO_TOGEOREF = null;
		}
		
		// Every branch ends with a refresh so the screen shows the cleaned values, including nulls
		// that replaced blank input.
		refreshRecordView();

	}
	
	/*********************************************************************
	 * 	
	 *	Routine: getInspection
	 *	
	 *	The method is for getting the inspection at the selected row
	 *	
	 *	@param position
	 *	
	 *	@return none
	 * 
	 *********************************************************************/
	public void getInspection(int position)
	{
		
		// An existing inspection is being opened, so its equipment and aspect are locked and no
		// longer required.
		setFieldRequired(EPO_OBJECT,false);
		setFieldReadonly(EPO_OBJECT, true);
		
		setFieldRequired(EPO_ASPECT,false);
		setFieldReadonly(EPO_ASPECT, true);
		
		setPosition(position);
	
		// Needs inspectionGridData already built by BuildInspectionList; the hidden sixth column
		// gives the code of the chosen row.
		String inspCode = inspectionGridData.getFieldAsString(LIST_INSPECTIONCODE,position);
		
		// The code goes into a global that getInspections reads, so this assignment must happen
		// before that call.
		Variables.INPSECTION_CODE = inspCode;

		// The loaded record arrives later in QueryOnComplete and replaces mRecordValue there.
		getInspections();
		
	}

	/*********************************************************************
	 * 	
	 *	Routine: getInspectionsForWorkOrder
	 *	
	 *	The method is for getting the inspections for the specific work order
	 *	
	 *	@param none
	 *	
	 *	@return none
	 * 
	 *********************************************************************/
	public void getInspectionsForWorkOrder()
	{
		// Requests the list grid for the session's work order and the user's organisation; the
		// reply is turned into inspectionGridData and announced as ShowInspections.
		Utility.currentActivity.showHideProgress(true);
		
		Query query = new Query();
		
		//Filters
		QueryParameters parameters = new QueryParameters();
		
		// The work order number comes from the session's work order record, not from the
		// inspection record.
		String woNumber = Utility.getSession().getR5Events().EVT_CODE;
		parameters.addOptionalParameter("param.workordernum", woNumber, "TEXT");
		parameters.addOptionalParameter("param.organization", GenericUtility.getSessionUser().getLoginOrg(), "TEXT");
		
		//set the delegate
		query.delegate = this;
		
		query.getGrid("WCJOBS_EPO_IPAD","",GridQueryType.GridQueryTypeList,500, 1,parameters, "3280");								
	
	}
	
	/*********************************************************************
	 * 	
	 *	Routine: getInspections
	 *	
	 *	The method is for getting the inspections
	 *	
	 *	@param none
	 *	
	 *	@return none
	 * 
	 *********************************************************************/
	public void getInspections() 
	{
		// Loads one inspection by the code stored in the global by getInspection(int); clearing
		// isAddMode makes the reply also look up the result description and set the linear
		// reference fields.
		Utility.currentActivity.showHideProgress(true);
		isAddMode = false;
		
		Query query = new Query();
		
		//Filters
		QueryParameters parameters = new QueryParameters();
		String inspCode = Variables.INPSECTION_CODE;
		
		
		parameters.addField("EVENTPOINTCODE", inspCode);
				
		//set the delegate
		query.delegate = this;
		
		// The reply comes back with entity name R5EVENTPOINTS and is handled in the load branch of
		// QueryOnComplete.
		query.getModel("R5EVENTPOINTS", parameters);
		
	}
	
	/**
	 * Same load as getInspections but with the code passed in directly, leaving the global
	 * untouched.
	 */
	public void getInspection(String code) 
	{
		Utility.currentActivity.showHideProgress(true);
		isAddMode = false;
		
		Query query = new Query();
		
		//Filters
		QueryParameters parameters = new QueryParameters();

		parameters.addField("EVENTPOINTCODE", code);
				
		//set the delegate
		query.delegate = this;
		
		query.getModel("R5EVENTPOINTS", parameters);
		
	}
	/*********************************************************************
	 * 	
	 *	Routine: getInspectionsForWorkOrderDefault
	 *	
	 *	The method is for getting the inspections for the specific work order
	 *	
	 *	@param none
	 *	
	 *	@return none
	 * 
	 *********************************************************************/
	public void getInspectionsForWorkOrderDefault()
	{
		// Asks for the defaults of a new inspection on the current work order; setting isAddMode
		// makes enableFields use the add-mode locking and makes the reply skip the result lookup.
		Utility.currentActivity.showHideProgress(true);
		isAddMode = true;
		
		Query query = new Query();
		
		//Filters
		QueryParameters parameters = new QueryParameters();
		
		String woNumber = Utility.getSession().getR5Events().EVT_CODE;
		parameters.addField("JOBNUM", woNumber);
		parameters.addField("ORGANIZATIONCODE",GenericUtility.getSessionUser().getLoginOrg());
		
		//set the delegate
		query.delegate = this;
		
		// The reply is handled in the GetInspectionsForWorkOrderDefault branch, which replaces
		// mRecordValue with a new record.
		query.runRequest("GetInspectionsForWorkOrderDefault", parameters);
		
	}
	
	/**
	 * Sends the edited record as an update. Work order, code and line are taken from the session
	 * record, which the constructor and each load set to mRecordValue, so they keep the values of
	 * the record as loaded.
	 */
	public void updateInspection() 
	{
		Utility.currentActivity.showHideProgress(true);
		Query _qry = new Query();
		
		
		String woNumber = SessionData.getInstance().getR5EventPoints().EPO_EVENT;
		mRecordValue.EPO_EVENT = woNumber;
		mRecordValue.EPO_CODE = SessionData.getInstance().getR5EventPoints().EPO_CODE;
		
		// A null line in the session record leaves the record's own line as it is.
		if(SessionData.getInstance().getR5EventPoints().EPO_LINE!= null)
		{
			mRecordValue.EPO_LINE = SessionData.getInstance().getR5EventPoints().EPO_LINE;
		}
		
		// The screen holds completion as the text true or false; the server takes plus or minus.
		// For example true becomes +, while false, null or any other text becomes -. epoCompleted
		// turns it back after a load.
		String epo_Completed = mRecordValue.EPO_COMPLETED;
		if(String.valueOf(true).equals(epo_Completed))
		{
			mRecordValue.EPO_COMPLETED = "+";
		}
		else
		{
			mRecordValue.EPO_COMPLETED = "-";
		}
		
		
		_qry.delegate = this;
		
		_qry.updateModel(mRecordValue);
		
		
	}
	
	/**
	 * Sends the record as a new inspection on the session's work order; the reply carries the real
	 * inspection code, which replaces the code set here.
	 */
	public void addInspection()
	{
		Utility.currentActivity.showHideProgress(true);
		Query _qry = new Query();
		// EPO_LINE must be non-null by the time the add reply arrives, because that branch calls
		// intValue on it; it is normally set from the default-values reply.
		String woNumber = Utility.getSession().getR5Events().EVT_CODE;
		
		mRecordValue.EPO_EVENT = woNumber;
		mRecordValue.EPO_CODE = "111";
		
		if(SessionData.getInstance().getR5EventPoints().EPO_LINE!= null)
		{
			mRecordValue.EPO_LINE = SessionData.getInstance().getR5EventPoints().EPO_LINE;
		}
		
		// Same completion conversion as in updateInspection: true becomes +, anything else -.
		String epo_Completed = mRecordValue.EPO_COMPLETED;
		if(String.valueOf(true).equals(epo_Completed))
		{
			mRecordValue.EPO_COMPLETED = "+";
		}
		else
		{
			mRecordValue.EPO_COMPLETED = "-";
		}
		
		_qry.delegate = this;
		
		_qry.addModel(mRecordValue);
		
	}
	
	/**
	 * Removes the current record; unlike the other requests it does not show the progress
	 * indicator, though the reply still hides it.
	 */
	public void deleteInspection()
	{
		Query _qry = new Query();
		
		_qry.delegate = this;
		
		_qry.removeModel(mRecordValue);
		
		
	}
	
	/**
	 * Starts a new inspection: equipment becomes the editable required field, and the
	 * default-values request then supplies the fresh record.
	 */
	public void addButtonPressed()
	{
		//Make the equipment field editable and required
		setFieldRequired(EPO_OBJECT,true);
		setFieldReadonly(EPO_OBJECT, false);
		
		R5EVENTPOINTS newInspection = new R5EVENTPOINTS();
		
		String woNumber = Utility.getSession().getR5Events().EVT_CODE;
		newInspection.EPO_EVENT = woNumber;
		newInspection.EPO_CODE = "111";
		
		if(SessionData.getInstance().getR5EventPoints().EPO_LINE!= null)
		{
			newInspection.EPO_LINE = SessionData.getInstance().getR5EventPoints().EPO_LINE;
		}
		
		newInspection.EPO_DATE = GenericUtility.currentDate();
		
		// The reply replaces mRecordValue with a new record, so any earlier edits to mRecordValue
		// are not carried over.
		getInspectionsForWorkOrderDefault();
		
	
	}
	
	public void resetRecord()
	{
		
		//Fresh record
		
			mRecordValue.EPO_CODE = null;
			// Clears the inspection details in place while the equipment code, its organisation
			// and category, the work order and the linear reference values stay on the record.
			mRecordValue.EPO_LINE = null;
			mRecordValue.EPO_ASPECT = null;
			mRecordValue.EPO_POINTTYPE = null;
			mRecordValue.EPO_POINT = null;
			
			mRecordValue.EPO_RESULT = null;
			mRecordValue.EPO_RESULT_DESC = null;
			mRecordValue.EPO_VALUE = null;
			mRecordValue.EPO_UOM = null;
			
			mRecordValue.EPO_METHOD = null;
			mRecordValue.EPO_FINDING = null;
			mRecordValue.EPO_CONFRATING = null;
			mRecordValue.EPO_COMPLETED = null;
			
			mRecordValue.EPO_ASSESSEDSLOPE = null;
			mRecordValue.EPO_LOCATION = null;
			mRecordValue.EPO_COMMENT = null;
			mRecordValue.EPO_INSPECTOR = null;
			
			mRecordValue.EPO_STWO = null;
			mRecordValue.EPO_STWOORG = null;
			mRecordValue.EPO_CREATE = null;
			mRecordValue.EPO_DATE = null;
			
			mRecordValue.EPO_OBJECT_CLASS = null;
			mRecordValue.EPO_OBJECT_CLASSORG = null;
			mRecordValue.EPO_OBJECT_DESC = null;
			mRecordValue.EPO_OBJECT_TYPE = null;
			mRecordValue.EPO_OBJECT_TYPECODE = null;
			

	}
	
	/**
	 * Handles the reply to every request this controller sends. The progress indicator is hidden
	 * first in all cases; successful replies are routed by request type and then by entity name,
	 * and any other reply is passed on as a Failure.
	 */
	@Override
	public void QueryOnComplete( QueryResponse response) 
	{
		Utility.currentActivity.showHideProgress(false);
		
		if (response.responseType == QueryResponseType.QueryResponseTypeSuccess)
		{
			
			// Add reply: an empty data list leaves the grid unchanged and sends no notification.
			if(response.requestType == QueryRequestType.QueryRequestTypeAdd)
			{
				
				if (response.entityName.equals("R5EVENTPOINTS"))
				{
					if (response.data.size() > 0)
					{
						// The first data entry is the server reply, which carries the new
						// inspection code under EVENTPOINTID.
						HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data.get(0);
						
						//Add the record to the grid
						 Number epo_line = mRecordValue.EPO_LINE;
						 // Row order matches the LIST_ columns; intValue needs EPO_LINE set, and a
						 // line of 3.0 appears as 3.
						 String[] recordData = {String.valueOf(epo_line.intValue()),mRecordValue.EPO_OBJECT,mRecordValue.EPO_ASPECT,mRecordValue.EPO_POINT,mRecordValue.EPO_POINTTYPE,mRecordValue.EPO_CODE};
						 
						// The row is appended first, still with the code sent in the add request,
						// then the position points at it: a grid that had 3 rows puts the new one
						// at index 3.
						inspectionGridData.addRowToGrid(recordData);
						
						setPosition(inspectionGridData.fieldValues.size() - 1);
						
						//Update the inspection record
						mRecordValue.EPO_CODE = (String) userInfo.get("EVENTPOINTID");
						// The row is rebuilt with the server's code and written over the row just
						// added, so getInspection(int) later reads the real code from it.
						String[] record = {String.valueOf(epo_line.intValue()),mRecordValue.EPO_OBJECT,mRecordValue.EPO_ASPECT,mRecordValue.EPO_POINT,mRecordValue.EPO_POINTTYPE,mRecordValue.EPO_CODE};
						 
						inspectionGridData.updateRowInGrid(record,getPosition());						
						
						notify(userInfo,NotificationType.AddInspection);
						
					}					
				}	
				
			}	
			else if(response.requestType == QueryRequestType.QueryRequestTypeSync)
			{
				if (response.entityName.equals("R5EVENTPOINTS"))
				{
					// Update reply; the first data entry becomes the notification payload.
					HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data.get(0);
					
					//Update the record in the grid
					 Number epo_line = mRecordValue.EPO_LINE;
					 // Same row layout as the add branch, so EPO_LINE must be set here too.
					 String[] recordData = {String.valueOf(epo_line.intValue()),mRecordValue.EPO_OBJECT,mRecordValue.EPO_ASPECT,mRecordValue.EPO_POINT,mRecordValue.EPO_POINTTYPE,mRecordValue.EPO_CODE};
					 // Any row position from zero upwards is updated here, when this controller
					 // holds the list grid.
					 if(inspectionGridData != null && getPosition()>=0)
					 {
						 inspectionGridData.updateRowInGrid(recordData,getPosition());
					 }
					 
					notify(userInfo,NotificationType.AddInspection);
				}
			}
			
			else if(response.requestType == QueryRequestType.QueryRequestTypeDelete)
			{
				// Delete reply: the first data entry is forwarded with the
				// DeleteInspectionSuccessful notice and the view is refreshed.
				HashMap<String, Object> userInfo = (HashMap<String, Object>) response.data.get(0);
				notify(userInfo,NotificationType.DeleteInspectionSuccessful);
				
				refreshRecordView();
			}
			else
			{
				if(response.entityName.equals("R5EVENTPOINTS"))
				{
					// Load reply: the received record replaces the controller's record outright.
					mRecordValue = (R5EVENTPOINTS) response.data.get(0);
					
					if (!isAddMode)
					{
						// Single quotes are doubled so a code holding a quote stays inside the SQL
						// text literal, for example O'K becomes O''K.
						String resultCode = mRecordValue.EPO_RESULT == null ? null : mRecordValue.EPO_RESULT.replace("'", "''");
						// This filters on UCO_RENTITY, the same condition as the result list in
						// getLocalLOVData.
						String resultQuery="SELECT UCO_DESC FROM R5UCODES WHERE UCO_RENTITY = 'EPTP' AND UCO_CODE= '"+resultCode+"'";
						
						// The description is read from the same local code table as the result
						// list, because the loaded record carries the code.
						mRecordValue.EPO_RESULT_DESC = dbQueryHandler.queryScalar(resultQuery);
						// Here the section is shown whenever the unit is non-null, whereas
						// updateFieldValue shows it only for a non-blank unit.
						if (mRecordValue.LINEARREFUOM != null) 
						{
							hideLASection(false);			
						}
						else 
						{
							hideLASection(true);							
						}
						
						// The from and to text is rebuilt from the stored numbers only when both
						// ends are present; one end alone leaves both texts as received.
						if (mRecordValue.EPO_FROMPOINT_UPLOAD != null && mRecordValue.EPO_TOPOINT_UPLOAD != null)
						{
							mRecordValue.EPO_FROMPOINT = mRecordValue.EPO_FROMPOINT_UPLOAD.toString();
							mRecordValue.EPO_TOPOINT = mRecordValue.EPO_TOPOINT_UPLOAD.toString();
						}
						
					}
					
					// Turns the server's plus or minus into true or false for the screen before
					// the record is shared.
					epoCompleted();
					
					// The loaded record becomes the session record, which updateInspection reads
					// for the code, work order and line.
					SessionData.getInstance().setR5EventPoints(mRecordValue);
					
					String[] recordData = {mRecordValue.EPO_ASPECT,mRecordValue.EPO_CODE,mRecordValue.EPO_COMPLETED,mRecordValue.EPO_EVENT,mRecordValue.EPO_FINDING,mRecordValue.EPO_INSPECTOR,mRecordValue.EPO_LOCATION,mRecordValue.EPO_METHOD,mRecordValue.EPO_OBJECT,mRecordValue.EPO_POINT,mRecordValue.EPO_POINT,mRecordValue.EPO_POINTTYPE};
					
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					userInfo.put("R5EVENTPOINTS", recordData);
					// Listeners get the field values as an array under the key R5EVENTPOINTS, then
					// the view is refreshed.
					notify(userInfo,NotificationType.GetInspection);
					refreshRecordView();
				}
				else if(response.entityName.equals("GetInspectionsForWorkOrderDefault"))
				{
					// Default-values reply: its first data entry is a map of defaults and work
					// order extension values.
					HashMap<String, Object> getInspectionsForWorkOrderDefault = (HashMap<String, Object>) response.data.get(0);
					
					// A new record starts here, so nothing from an earlier inspection carries into
					// the new one.
					mRecordValue = new R5EVENTPOINTS();
					// A missing sequence number leaves EPO_LINE null, which the add reply then
					// needs set.
					Number sequenceNum = (Number) getInspectionsForWorkOrderDefault.get("INSPECTIONSEQUENCENUMBER");
					if(sequenceNum != null)
					{
						mRecordValue.EPO_LINE = sequenceNum;
						
						mRecordValue.EPO_OBJECT_DESC = (String) getInspectionsForWorkOrderDefault.get("ORGANIZATIONID_ORGANIZATIONCODE");
						
					}
					
					SessionData.getInstance().setR5EventPoints(mRecordValue);
					
					// Update rights: JTAuth read-only is cleared only when the value is present
					// and not true in any letter case. For example false gives false, TRUE gives
					// true, and a missing or blank value gives true.
					if (!GenericUtility.isStringBlank((String) getInspectionsForWorkOrderDefault.get("WORKORDEREXT_JTAUTH_CAN_UPDATE")) && !(Boolean.valueOf((String) getInspectionsForWorkOrderDefault.get("WORKORDEREXT_JTAUTH_CAN_UPDATE"))))
					{
						mbJTAuthReadOnly = false;
					}
					else mbJTAuthReadOnly = true;
					
					// Boolean.valueOf gives true only for the text true in any letter case, so a
					// missing value leaves this flag and the next two false.
					if (Boolean.valueOf((String) getInspectionsForWorkOrderDefault.get("WORKORDEREXT_HAS_DEPARTMENT_SECURITY"))) mbDepartmentSecurityReadOnly = true;
					else mbDepartmentSecurityReadOnly = false;
					
					if (Boolean.valueOf((String) getInspectionsForWorkOrderDefault.get("WORKORDEREXT_IS_WORKREQUEST"))) mbIsWorkRequest = true;
					else mbIsWorkRequest = false;
					
					
					if (Boolean.valueOf((String) getInspectionsForWorkOrderDefault.get("WORKORDEREXT_IS_COMPLETED"))) mbIsWorkOrderCompleted = true;
					else mbIsWorkOrderCompleted = false;
					
					// A new inspection starts with the linear reference section hidden until an
					// equipment pick with a unit shows it.
					hideLASection(true);
					
					// The defaults are applied after the section is hidden and before the record
					// is stored in the session again and the screen is told.
					assignDefaultValues();
					
					//update the record
					SessionData.getInstance().setR5EventPoints(mRecordValue);
					
					notify(null,NotificationType.GetInspectionsForWorkOrderDefault);
					refreshRecordView();
				}
				else if (response.entityName.equals("WCJOBS_EPO_IPAD"))
				{					
					// List reply: the grid is rebuilt with the list columns and listeners are told
					// to show it.
					GridData grdData = response.gridData;
					BuildInspectionList(grdData);
					
					notify(null,NotificationType.ShowInspections);
					
				}
			}
		}	
		else
		{
			// Any unsuccessful reply, whatever its request type, is sent on as Failure with the
			// reply's fault under the key fault.
			HashMap<String, Object> fault = new HashMap<String, Object>();
			fault.put("fault", response.fault);
			
			notify(fault,NotificationType.Failure);
			
		}
	}
	
	/**
	 * Both point description fields display the record's linear reference unit.
	 */
	@Override
	public  HashMap<String, String> getSpecialFieldMap()
	{

		HashMap<String, String> fieldMap = new HashMap<String, String>();
		
		fieldMap.put("EPO_FROMPOINT_DESC", mRecordValue.LINEARREFUOM);
		
		fieldMap.put("EPO_TOPOINT_DESC", mRecordValue.LINEARREFUOM);
		
		return fieldMap;
				
	}
	

	/**
	 * Turns the list reply into the child list grid. The six column names keep the order of the
	 * row arrays built in QueryOnComplete, and the last column, the inspection code, has no label
	 * but must stay for getInspection(int).
	 */
	public void BuildInspectionList(GridData grdData)
	{
		if (inspectionGridData == null) inspectionGridData = new GridData();
		
		String lblInspection = GenericUtility.getString("Inspections");
		String lblEquipment = GenericUtility.getString("Equipment");
		String lblAspect = GenericUtility.getString("Aspect");
		String lblPoint = GenericUtility.getString("Point");
		String lblPointType = GenericUtility.getString("Point Type");
		
		// Five labels cover the first five columns; the inspection code column is kept only for
		// lookups.
		fieldLables = new String[]{lblInspection,lblEquipment,lblAspect,lblPoint,lblPointType};

		//Remove the remaining vales left in the dataset
		
		String[] fieldName = {LIST_SEQUENCENUMBER,LIST_EQUIPMENTCODE,LIST_ASPECT,LIST_POINTCODE,LIST_POINTTYPECODE,LIST_INSPECTIONCODE};
				
		// The rebuilt grid replaces the whole list, so any row added locally before this reply is
		// replaced too.
		inspectionGridData = grdData.reBuildGridForChildListView(fieldName);
		
	}
	
	/**
	 * Sets which fields can be edited, with bFlag true meaning editing. The add-mode or edit-mode
	 * block runs first, then the restriction block overrides the key fields it touches, and the
	 * detail fields follow the flag last.
	 */
	public void enableFields(boolean bFlag)
	{

		// In add mode with bFlag true, equipment is required while aspect, point type, point and
		// unit are read-only and not required; an equipment pick in updateFieldValue later unlocks
		// aspect.
		if (isAddMode)
		{
			setFieldRequired(EPO_OBJECT,bFlag);
			
			setFieldRequired(EPO_POINTTYPE, !bFlag);
			setFieldRequired(EPO_POINT, !bFlag);
			setFieldRequired(EPO_ASPECT, !bFlag);
			
			setFieldReadonly(EPO_POINTTYPE, bFlag);
			setFieldReadonly(EPO_POINT, bFlag);
			setFieldReadonly(EPO_ASPECT,bFlag);
			setFieldReadonly(EPO_UOM,bFlag);
			
					
		}
		else
		{
			setFieldReadonly(EPO_ASPECT, bFlag);
			setFieldRequired(EPO_ASPECT, !bFlag);
			
		}

		// This block runs after the mode block, so when any flag from the default-values reply is
		// set its settings win. With bFlag true it makes equipment not required and aspect, point
		// type, point and unit editable.
		if (!mbJTAuthReadOnly || mbDepartmentSecurityReadOnly || mbIsWorkRequest || mbIsWorkOrderCompleted)
		{
			setFieldRequired(EPO_OBJECT,!bFlag);
			setFieldReadonly(EPO_POINTTYPE, !bFlag);
			setFieldReadonly(EPO_POINT, !bFlag);
			setFieldReadonly(EPO_ASPECT,!bFlag);
			setFieldReadonly(EPO_UOM,!bFlag);
			
		}
		
		// Result and date become required only while editing, matching the checks in
		// validateFields.
		setFieldRequired(EPO_RESULT_DESC, bFlag);
		setFieldRequired(EPO_DATE, bFlag);
		
		//disable/enable the fields
		setFieldReadonly("EPO_STWO",!bFlag);
		// Each detail field is read-only when bFlag is false and editable when it is true;
		// completion follows the same rule.
		setFieldReadonly("EPO_LOCATION",!bFlag);
		setFieldReadonly("EPO_METHOD",!bFlag);
		setFieldReadonly("EPO_FINDING",!bFlag);
		setFieldReadonly("EPO_INSPECTOR",!bFlag);
		setFieldReadonly("EPO_CONFRATING",!bFlag);
		setFieldReadonly("EPO_CREATE",!bFlag);
		setFieldReadonly("EPO_DATE",!bFlag);
		setFieldReadonly("EPO_VALUE",!bFlag);
		setFieldReadonly("EPO_COMMENT",!bFlag);
		setFieldReadonly("EPO_RESULT_DESC",!bFlag);
		setFieldReadonly("EPO_COMPLETED",bFlag?false:true);
		
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first problem, so only one message is
	 * shown per call. Equipment, aspect, point type, point, result and date must be present and
	 * the date must pass the organisation date check before the base required-field check runs.
	 */
	@Override
	public Boolean validateFields() 
	{
		// Every branch either leaves this false or takes the base class result, so only the final
		// check can return true.
		Boolean b = false;
	
		// isStringBlank covers both null and empty, so cleared values stored as null are caught
		// here.
		if (GenericUtility.isStringBlank(mRecordValue.EPO_OBJECT))
		{
			
			String Msg = GenericUtility.getString("Please enter data.");
			
			showFieldError(EPO_OBJECT, Msg);
			
			b = false;
			
		}
		else if (GenericUtility.isStringBlank(mRecordValue.EPO_ASPECT))
		{
			
			String Msg = GenericUtility.getString("Please enter data.");
			
			showFieldError(EPO_ASPECT, Msg);
			
			b = false;
			
		}
		
		else if (GenericUtility.isStringBlank(mRecordValue.EPO_POINTTYPE))
		{
			
			String Msg = GenericUtility.getString("Please enter data.");
			
			showFieldError(EPO_POINTTYPE, Msg);
			
			b = false;
			
		}
		else if (GenericUtility.isStringBlank(mRecordValue.EPO_POINT))
		{
			
			String Msg = GenericUtility.getString("Please enter data.");
			
			showFieldError(EPO_POINT, Msg);
			
			b = false;			
		}	
		else if (GenericUtility.isStringBlank(mRecordValue.EPO_RESULT_DESC))
		{			
			String Msg = GenericUtility.getString("Please enter data.");
			
			showFieldError(EPO_RESULT_DESC, Msg);
			
			b = false;			
		}
		else if (mRecordValue.EPO_DATE == null)
		{		
			String Msg = GenericUtility.getString("Please enter data.");
			
			showFieldError(EPO_DATE, Msg);
			
			b = false;			
		}
		else if (GenericUtility.laterThanOrgDate(mRecordValue.EPO_DATE)) 
		{
			// A date that fails the organisation date check is reported as a ShowMsg notification
			// instead of a field error.
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			String strMsg = GenericUtility.getString("Reported date cannot be later than today.");
			userInfo.put("MSG", strMsg);
			notify(userInfo,NotificationType.ShowMsg);
									
			b = false;		
		}
		else
		{
			// All the specific checks passed, so the base class checks the screen's remaining
			// required fields.
			b = super.validateInputForRequiredFields();
		}
	
		return b;
	}
	
	/**
	 * Turns the stored completion flag into true or false for the screen: + becomes true, any
	 * other non-blank text becomes false, and blank or null is left unchanged.
	 */
	public void epoCompleted()
	{
		if(!GenericUtility.isStringBlank(mRecordValue.EPO_COMPLETED))
		{
			// updateInspection and addInspection reverse this before sending, turning true back
			// into +.
			if(mRecordValue.EPO_COMPLETED.equals("+"))
			{
				mRecordValue.EPO_COMPLETED = String.valueOf(true);
			}
			else
			{
				mRecordValue.EPO_COMPLETED = String.valueOf(false);
			}
		}		
	}
	
	
}
