package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.queries.services.ActivitiesService;
import com.branerix.android.eam.common.queries.services.AdditionalCostService;
import com.branerix.android.eam.common.queries.services.AssetInventoryService;
import com.branerix.android.eam.common.queries.services.AssetPopupService;
import com.branerix.android.eam.common.queries.services.BaseService;
import com.branerix.android.eam.common.queries.services.BookLaborService;
import com.branerix.android.eam.common.queries.services.CheckListService;
import com.branerix.android.eam.common.queries.services.CommentsService;
import com.branerix.android.eam.common.queries.services.DataRollBackService;
import com.branerix.android.eam.common.queries.services.DocumentsService;
import com.branerix.android.eam.common.queries.services.EquipmentService;
import com.branerix.android.eam.common.queries.services.FlexBusinessRulesService;
import com.branerix.android.eam.common.queries.services.InspectionService;
import com.branerix.android.eam.common.queries.services.IssueReturnService;
import com.branerix.android.eam.common.queries.services.LocationBasedService;
import com.branerix.android.eam.common.queries.services.PhysicalInventoryService;
import com.branerix.android.eam.common.queries.services.ScreenDesignerService;
import com.branerix.android.eam.common.queries.services.ServiceError;
import com.branerix.android.eam.common.queries.services.WorkOrderEquipmentService;
import com.branerix.android.eam.common.queries.services.WorkOrderPartService;
import com.branerix.android.eam.common.queries.services.WorkOrderService;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.Logger;

/**
 * Answers a request from the local database when the app works disconnected. The request goes to
 * the service that handles its name, or, for add, sync, delete and rollback (which carry no
 * name), its model's class name; a GetModel names its model.
 */
public class LocalService {

	/**
	 * The service for a request or model name; null when no local service handles it.
	 */
	private static BaseService getService(String name, QueryRequestType type) {
		switch (name) {
			case "R5EVENTS": case "GetWorkOrderDefault":
				return new WorkOrderService();
			case "R5EVENTSMEC": case "GetWorkOrderEquipmentDefault":
				// a MEC work order is read like any work order; only its add and delete differ
				return type == QueryRequestType.QueryRequestTypeGetModel ? new WorkOrderService() : new WorkOrderEquipmentService();
			case "R5ACTIVITIES": case "GetActivity": case "GetActivityDefault": case "GetActivityWarranty": case "AddActivity":
				return new ActivitiesService();
			case "R5ADDETAILS": case "GetComment":
				return new CommentsService();
			case "R5ADDCOSTS": case "GetWorkOrderAdditionalCostsDefault":
				return new AdditionalCostService();
			case "R5BOOKEDLABOR": case "GetLaborBookingDefault":
				return new BookLaborService();
			case "R5MATLPARTS": case "GetWorkOrderPart": case "GetWorkOrderPartDefault":
				return new WorkOrderPartService();
			case "R5ISSUERETURNTRANSACTIONS": case "GetIssueReturnPartInfo": case "GetDepartment":
				return new IssueReturnService();
			case "R5DOCUMENTS": case "GetDocumentAssociation": case "GetEquipmentDocumentAssociation":
			case "AddDocumentAssociation": case "BCDEPTSEC":
				return new DocumentsService();
			case "R5OBJECTS": case "R5POSITIONEQUIPMENT": case "R5SYSTEMEQUIPMENT": case "R5LOCATION":
			case "GetAssetEquipmentDefault": case "GetAssetEquipmentByProfile": case "GetAssetParentHierarchy":
				return new EquipmentService();
			case "R5EVENTPOINTS": case "GetInspectionsForWorkOrderDefault":
				return new InspectionService();
			case "R5INSPECTIONTASKS": case "GetCheckList":
				return new CheckListService();
			case "R5ASSETINVENTORYRESULTS":
				return new AssetInventoryService();
			case "R5ASSETCNA": case "GetAssetInventoryResultAssetDefault":
				return new AssetPopupService();
			case "R5STOCKTAKELINES":
				return new PhysicalInventoryService();
			case "R5FLEXSQL":
				return new FlexBusinessRulesService();
			case "R5CONFIGSETTINGS": case "GetGroupsList": case "GetScreenDesign":
				return new ScreenDesignerService();
			case "R5LBSDATA": case "GetUserLogList": case "GetUserLogForDate":
				return new LocationBasedService();
			default:
				return null;
		}
	}

	/**
	 * Never returns null. The response succeeds when the service returned data; otherwise it
	 * carries the service's error, or plain failure when there is no service or no error. A change
	 * (sync, delete) is backed up first so that it can be rolled back from the transaction log.
	 */
	public QueryResponse runRequest(QueryArgs queryArgs) {
		QueryResponse response = new QueryResponse();
		response.requestType = queryArgs.requestType;
		response.requestObject = queryArgs.model;
		String name = queryArgs.requestName;
		if ((name == null || name.length() == 0) && queryArgs.model != null)
			name = queryArgs.model.getClass().getSimpleName();
		response.entityName = name;
		response.responseType = QueryResponseType.QueryResponseTypeFailure;
		try {
			BaseService service = name == null ? null : getService(name, queryArgs.requestType);
			if (service == null)
				return response;
			if (queryArgs.requestType == QueryRequestType.QueryRequestTypeRollback) {
				response.data = new DataRollBackService().rollbackObject(queryArgs.model, service);
			} else {
				if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync
						|| queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete)
					new DataRollBackService().runBackUpForService(service, queryArgs.model);
				response.data = service.runRequest(queryArgs);
			}
			ServiceError error = service.error;
			if (response.data != null) {
				response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				// a grid answered locally comes back as the only element of the data
				if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid)
					response.gridData = (GridData) response.data.get(0);
			} else if (error != null) {
				response.responseType = error.getResponseType();
				response.fault = error.getFault();
				response.faultCode = error.getFaultCode();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			response.exception = e;
			response.fault = e.getLocalizedMessage();
		}
		return response;
	}
}
