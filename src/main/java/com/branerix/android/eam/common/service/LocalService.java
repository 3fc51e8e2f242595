/*
 * Answers requests from the local database. runRequest takes the request name, or the model's
 * class name when there is none, and getService maps it to a new service object for each call. A
 * name with no service can still be answered for a GetGrid request from an SQLite view of that
 * name, through getGrid. With a service, a rollback goes to DataRollBackService, sync and delete
 * are backed up before the service runs, and every other type simply calls the service. The
 * service's data, or its error field, then becomes the QueryResponse. getGrid builds the view
 * query from the QueryParameters, using column to check names and condition to bind values.
 */
package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.dal.DBManager;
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
import com.branerix.android.eam.common.queries.services.EnhancedChecklistService;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// The match is exact and case-sensitive; runRequest never passes a null name, which a
		// String switch could not take.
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
			case "R5ACTCHECKLISTS": case "R5CHECKLISTPERFORM": case "R5CHECKLISTREVIEW": case "R5CHECKLISTCREATEWO":
			case "GetWorkOrderActivityCheckListDefault":
				return new EnhancedChecklistService();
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
			// With no case here runRequest falls back to looking for a view of the same name.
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
		// The response starts as a failure, and only the success paths below change that.
		response.requestType = queryArgs.requestType;
		response.requestObject = queryArgs.model;
		String name = queryArgs.requestName;
		// An empty request name counts as none, so the model's class, such as R5ACTCHECKLISTS,
		// names the request.
		if ((name == null || name.length() == 0) && queryArgs.model != null)
			name = queryArgs.model.getClass().getSimpleName();
		response.entityName = name;
		response.responseType = QueryResponseType.QueryResponseTypeFailure;
		try {
			BaseService service = name == null ? null : getService(name, queryArgs.requestType);
			if (service == null) {
				// The assignment inside the test stores the grid even when it is null; the
				// response then stays a failure.
				if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetGrid
						&& (response.gridData = getGrid(queryArgs)) != null)
					response.responseType = QueryResponseType.QueryResponseTypeSuccess;
				return response;
			}
			if (queryArgs.requestType == QueryRequestType.QueryRequestTypeRollback) {
				// A rollback is not backed up itself; the service is passed along so the rollback
				// can use its keys and tables.
				response.data = new DataRollBackService().rollbackObject(queryArgs.model, service);
			} else {
				// The backup runs before the service changes any rows, so the log holds the state
				// before the change; adds and reads are not backed up.
				if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync
						|| queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete)
					new DataRollBackService().runBackUpForService(service, queryArgs.model);
				response.data = service.runRequest(queryArgs);
			}
			// The error field is read after the call because services set it while running; it is
			// ignored whenever data came back.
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

	/**
	 * The page of the grid's view that the request asks for; null when there is no such view or it
	 * can't be read. The filters, in their order, make the condition, each filter's joiner joining it
	 * to the next; an optional parameter named like a column of the view must equal its value; the
	 * sort column and order parameters, then the sorts, order the rows. The page is the request's
	 * row count from its cursor position (1-based); moreData tells that rows follow, and
	 * currentPosition is the position of the page's last row. Names go into the SQL only as the
	 * view spells them, values are bound.
	 */
	@SuppressWarnings("unchecked")
	private GridData getGrid(QueryArgs queryArgs) {
		DBManager db = new DBManager();
		// Only a view qualifies, so a table with the request's name is never read through this
		// path.
		if (db.getData("sqlite_master", "type = 'view' AND name = ?", new String[] { queryArgs.requestName }).fieldValues.isEmpty())
			return null;
		// The name can be quoted as is because the lookup above found exactly this view.
		String view = "\"" + queryArgs.requestName + "\"";
		// The condition "0" returns no rows but still the view's column names, which column uses
		// to check every name.
		GridData columns = db.getData(view, "0", null);
		QueryParameters parameters = queryArgs.parameters == null ? new QueryParameters() : queryArgs.parameters;
		ArrayList<String> args = new ArrayList<String>();
		// Starting with "1" keeps every later " AND" valid, even when there are no filters.
		StringBuilder sql = new StringBuilder("1");
		ArrayList<FilterParameters> filters = parameters.getFilterParameters();
		for (int i = 0; i < filters.size(); i++) {
			FilterParameters filter = filters.get(i);
			String column = column(columns, filter.name);
			if (column == null)
				throw new IllegalArgumentException(queryArgs.requestName + " has no column " + filter.name);
			// Each filter is joined by the previous filter's joiner: A (Or), B (And), C gives "1
			// AND (A OR B AND C)", which SQLite reads as A OR (B AND C) unless lparen and rparen
			// group it otherwise.
			sql.append(i == 0 ? " AND (" : filters.get(i - 1).joinerType == FilterJoinerType.FilterJoinerOr ? " OR " : " AND ")
					.append(filter.lparen ? "(" : "").append(condition(column, filter, args)).append(filter.rparen ? ")" : "");
		}
		// This closes the parenthesis opened before the first filter, keeping the filters apart
		// from the conditions added below.
		if (!filters.isEmpty())
			sql.append(')');
		// Only optional parameters named like a view column filter the rows, each on the first
		// element of its value list turned into text; names like parameter.sortcolumn match no
		// column and are skipped.
		for (String name : parameters.getOptionalParameters().keySet()) {
			String column = column(columns, name);
			if (column != null) {
				sql.append(" AND ").append(column).append(" = ?");
				args.add(String.valueOf(((List<Object>) parameters.getOptionalParameters().get(name)).get(0)));
			}
		}
		// A copy, so putting the sort-column pair first leaves the parameters' own sort list
		// unchanged; each sort is a list of a name and a SortType.
		ArrayList<Object> sorts = new ArrayList<Object>(parameters.getSortParameters());
		String sortColumn = parameters.getOptionalParamValue("parameter.sortcolumn");
		if (sortColumn != null) {
			String order = parameters.getOptionalParamValue("parameter.sortorder");
			// An order containing "DESC" sorts descending, anything else ascending, and this sort
			// comes before all the others.
			sorts.add(0, Arrays.asList(sortColumn, order != null && order.contains("DESC") ? SortType.SortTypeDesc : SortType.SortTypeAsc));
		}
		String by = " ORDER BY ";
		// Sorts on names the view lacks are dropped quietly, unlike filters, which throw.
		for (Object sort : sorts) {
			String column = column(columns, (String) ((List<Object>) sort).get(0));
			if (column != null) {
				sql.append(by).append(column).append(((List<Object>) sort).get(1) == SortType.SortTypeDesc ? " DESC" : " ASC");
				by = ", ";
			}
		}
		// DBManager selects with a condition only: the order and the page follow it there. One row
		// past the page tells whether more follow.
		int start = Math.max(queryArgs.currentPosition, 1);
		// With 50 rows asked from position 101 this appends LIMIT 51 OFFSET 100; a position of 0
		// or less counts as 1.
		sql.append(" LIMIT ").append(queryArgs.rows + 1).append(" OFFSET ").append(start - 1);
		GridData grid = db.getData(view, sql.toString(), args.toArray(new String[args.size()]));
		// No field names means the view could not be read, which is reported as no grid.
		if (grid.fieldName == null)
			return null;
		// Of 51 rows returned for a page of 50, the 51st is dropped and currentPosition becomes
		// 100 + 50 = 150; a last page of 20 rows gives moreData false and 120.
		grid.moreData = grid.fieldValues.size() > queryArgs.rows;
		if (grid.moreData)
			grid.fieldValues.remove(queryArgs.rows);
		grid.currentPosition = start - 1 + grid.fieldValues.size();
		return grid;
	}

	/**
	 * The view's column of the name, ignoring case, quoted; null when the view has none.
	 */
	private static String column(GridData columns, String name) {
		// getIndex finds the name without regard to case, and the view's own spelling is returned
		// so the SQL uses the real column name.
		int index = columns.getIndex(name);
		return index < 0 ? null : "\"" + columns.fieldName[index] + "\"";
	}

	/**
	 * The filter's condition on the column, as XMLDecoder's operators mean it on the wire; its value
	 * is added to the arguments (IN takes a comma-separated list).
	 */
	private static String condition(String column, FilterParameters filter, ArrayList<String> args) {
		// A null value binds as "", so Contains then matches every non-null value.
		String value = filter.value == null ? "" : filter.value;
		String sql;
		switch (filter.operatorType) {
			// The value is bound inside LIKE patterns, so any % or _ in it still acts as a
			// wildcard, and SQLite's LIKE ignores the case of ASCII letters.
			case QueryParameterOperatorContains: sql = "%s LIKE '%%' || ? || '%%'"; break;
			case QueryParameterOperatorStartsWith: sql = "%s LIKE ? || '%%'"; break;
			case QueryParameterOperatorEndsWith: sql = "%s LIKE '%%' || ?"; break;
			case QueryParameterOperatorNotEqual: sql = "%s <> ?"; break;
			case QueryParameterLessThanEqualTo: sql = "%s <= ?"; break;
			case QueryParameterGreaterThanEqualTo: sql = "%s >= ?"; break;
			// The empty tests match both NULL and '' and bind no value, which is why they return
			// before args.add.
			case QueryParameterIsEmpty: return String.format("IFNULL(%s, '') = ''", column);
			case QueryParameterNotEmpty: return String.format("IFNULL(%s, '') <> ''", column);
			// "a, b" gives "IN (?, ?)" with the arguments "a" and "b"; an empty value gives one ""
			// argument.
			case QueryParameterOperatorIn:
				StringBuilder in = new StringBuilder();
				for (String item : value.split(",")) {
					in.append(in.length() == 0 ? "" : ", ").append('?');
					args.add(item.trim());
				}
				return column + " IN (" + in + ")";
			// Equals, and every operator not listed, compare for plain equality.
			default: sql = "%s = ?";
		}
		// One argument per placeholder, added in the order the SQL is built, so filter arguments
		// always come before those of the optional parameters.
		args.add(value);
		return String.format(sql, column);
	}
}
