/*
 * Serves the enhanced checklist requests locally. runRequest picks the work from the request name,
 * or from the model's class when a model is given: the header query, building a model from local
 * rows, or saving. Saving writes the local row and then calls the inherited updateQueue. It passes
 * the table name, the short key from getTableParamAndValuesKey, a DMLType, and the full key from
 * getParamAndValuesKey. The inherited rollBackRecord flag turns queuing off, and item rows then
 * get the synced mark 'N'. cleanUpKeys is static and independent of the rest.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTCHECKLISTS;
import com.branerix.android.eam.common.model.R5CHECKLISTCREATEWO;
import com.branerix.android.eam.common.model.R5CHECKLISTPERFORM;
import com.branerix.android.eam.common.model.R5CHECKLISTREVIEW;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local answers of the enhanced (activity) checklists. The items are the activity's
 * R5ACTCHECKLISTS rows, which the sync brings from the activity's task checklist and the screen
 * lists through the view WCJACK_IPAD. An answered item is saved to its row and queued as
 * R5ACTCHECKLISTS; the performed-by and reviewed-by signatures are kept on the activity and, like
 * a follow-up work order request, queued to be sent as they are.
 */
public class EnhancedChecklistService extends BaseService {

	/**
	 * Run when a download has completed: drops the checklist rows that still carry a temporary
	 * local code (starting with "-") although they are synced, since the server's copies of them
	 * arrive under the server codes.
	 */
	public static void cleanUpKeys() {
		// Rows still waiting to be sent ('A' or 'M') keep their "-" codes; only synced ones are
		// removed.
		new DBManager().executeNonQuery("Delete from R5ACTCHECKLISTS where dmltype = 'N' AND ACK_CODE LIKE '-%'");
	}

	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) {
		// Missing parameters become an empty map, so every fields.get below yields null instead of
		// failing.
		HashMap<String, Object> fields = queryArgs.parameters == null ? new HashMap<String, Object>() : queryArgs.parameters.getFields();
		// When a model is given its class name decides, so a Sync carrying an R5CHECKLISTPERFORM
		// is handled as "R5CHECKLISTPERFORM" whatever the request name says.
		String name = queryArgs.model == null ? queryArgs.requestName : queryArgs.model.getClass().getSimpleName();
		ArrayList<Object> data = new ArrayList<Object>();
		// The header request is tested before the request type, so it is answered for any type.
		if ("GetWorkOrderActivityCheckListDefault".equals(name)) {
			data.add(getDefault((String) fields.get("JOBNUM"), (String) fields.get("ACTIVITYCODE")));
		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {
			data.add(getModel(name, fields));
		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync) {
			HashMap<String, Object> reply = new HashMap<String, Object>();
			// For an item the reply carries CHECKLISTCODE; for a signature or follow-up request it
			// carries the JOBNUM and ACTIVITYCODE keys.
			if (queryArgs.model instanceof R5ACTCHECKLISTS) {
				saveItem((R5ACTCHECKLISTS) queryArgs.model);
				reply.put("CHECKLISTCODE", ((R5ACTCHECKLISTS) queryArgs.model).ACK_CODE);
			} else {
				saveRequest(queryArgs.model);
				reply.putAll(getWebQueryParameters(queryArgs.model).getFields());
			}
			data.add(reply);
		} else {
			// Any other request type gets null, which LocalService turns into a failure response.
			return null;
		}
		return data;
	}

	/**
	 * The checklist header of the work order's activity, or of its first activity with checklist
	 * items when none is given: the activity, its task's description and who performed and
	 * reviewed the checklist. No activity code comes back when there is no such activity.
	 */
	private HashMap<String, Object> getDefault(String workOrder, String activity) {
		HashMap<String, Object> header = new HashMap<String, Object>();
		// With no matching row the header keeps the activity code as passed in, which is null when
		// none was given.
		header.put("ACTIVITYCODE", activity);
		// Null becomes "" because a comparison with NULL is never true in SQL, so the "? = ''"
		// test below would not pick the first checklist activity.
		activity = activity == null ? "" : activity;
		// AND binds tighter than OR: with a code given only that activity matches; with "" the
		// activities that have checklist rows match and the lowest ACT_ACT is taken, so among 10,
		// 20 and 30, where only 20 and 30 have items, 20 is chosen.
		GridData row = new DBManager().getData("R5ACTIVITIES a", "ACT_EVENT = ? AND (ACT_ACT = ? OR ? = ''"
				+ " AND EXISTS (SELECT 1 FROM R5ACTCHECKLISTS k WHERE k.ACK_EVENT = a.ACT_EVENT AND k.ACK_ACT = a.ACT_ACT)) ORDER BY ACT_ACT LIMIT 1",
				new String[] { workOrder, activity, activity });
		if (row.fieldValues.size() > 0) {
			header.put("ACTIVITYCODE", row.getFieldAsString("ACT_ACT", 0));
			String task = row.getFieldAsString("ACT_TASK_DESC", 0);
			// ACT_TASK_DESC is used, and ACT_TASKDESC when it is blank.
			header.put("TASKDESCRIPTION", GenericUtility.isStringBlank(task) ? row.getFieldAsString("ACT_TASKDESC", 0) : task);
			header.put("PERFORMEDBYUSERCODE", row.getFieldAsString("ACT_PERFORMEDBY", 0));
			header.put("REVIEWEDBYUSERCODE", row.getFieldAsString("ACT_REVIEWEDBY", 0));
		}
		return header;
	}

	/**
	 * An item from its row (ACK_CODE); a signature from its activity's row, with the user and
	 * signature type the request names, and the signed-in user's password, which the signature
	 * dialog checked; a follow-up request as the parameters give it.
	 */
	private RecordData getModel(String name, HashMap<String, Object> fields) {
		DBManager db = new DBManager();
		if (name.equals("R5ACTCHECKLISTS")) {
			R5ACTCHECKLISTS item = new R5ACTCHECKLISTS();
			GridData row = db.getData("R5ACTCHECKLISTS", "ACK_CODE = ?", new String[] { (String) fields.get("ACK_CODE") });
			// The loop only runs when the row exists; each column name, upper-cased, is matched to
			// a public field of the model, and only String fields are set, with other columns
			// skipped through the catch.
			for (int i = 0; row.fieldValues.size() > 0 && i < row.fieldName.length; i++) {
				try {
					Field field = R5ACTCHECKLISTS.class.getField(row.fieldName[i].toUpperCase());
					if (field.getType() == String.class)
						field.set(item, row.getFieldAsString(row.fieldName[i], 0));
				} catch (Exception e) {
					// a column that the model has no text field for
				}
			}
			// The date and the DMLType field are set on their own because the loop fills only
			// String fields.
			if (row.fieldValues.size() > 0) {
				item.ACK_UPDATED = row.getFieldAsDate("ACK_UPDATED", 0);
				item.DMLType = row.getFieldAsString("DMLTYPE", 0);
			}
			item.ACK_RECORDID = item.ACK_UPDATECOUNT;
			return item;
		}
		// The follow-up and signature models all use the work order and activity codes from the
		// parameters.
		String workOrder = (String) fields.get("JOBNUM"), activity = (String) fields.get("ACTIVITYCODE");
		if (name.equals("R5CHECKLISTCREATEWO")) {
			R5CHECKLISTCREATEWO createWo = new R5CHECKLISTCREATEWO();
			createWo.JOBNUM = workOrder;
			createWo.ACTIVITYCODE = activity;
			return createWo;
		}
		// Any name other than the perform signature builds a review signature.
		boolean perform = name.equals("R5CHECKLISTPERFORM");
		String user = (String) fields.get("USERCODE");
		GridData row = db.getData("R5ACTIVITIES", "ACT_EVENT = ? AND ACT_ACT = ?", new String[] { workOrder, activity });
		// A USERCODE in the parameters wins; otherwise the user already stored on the activity for
		// this signature type is used.
		if (user == null && row.fieldValues.size() > 0)
			user = row.getFieldAsString(perform ? "ACT_PERFORMEDBY" : "ACT_REVIEWEDBY", 0);
		// The password is filled only when the user is the signed-in user, compared ignoring case;
		// signing as anyone else leaves it null.
		String password = user != null && user.equalsIgnoreCase(GenericUtility.getSessionUser().getId())
				? GenericUtility.getSessionUser().getPassword() : null;
		if (perform) {
			R5CHECKLISTPERFORM signature = new R5CHECKLISTPERFORM();
			signature.JOBNUM = workOrder;
			signature.ACTIVITYCODE = activity;
			signature.USERCODE = user;
			signature.SIGNATURETYPE = (String) fields.get("SIGNATURETYPE");
			signature.PASSWORD = password;
			return signature;
		}
		R5CHECKLISTREVIEW signature = new R5CHECKLISTREVIEW();
		signature.JOBNUM = workOrder;
		signature.ACTIVITYCODE = activity;
		signature.USERCODE = user;
		signature.SIGNATURETYPE = (String) fields.get("SIGNATURETYPE");
		signature.PASSWORD = password;
		return signature;
	}

	/**
	 * Saves the item's answers to its row and queues it; a row added on the device stays an add.
	 * An item written back from the transaction log is restored as synced and not queued.
	 */
	private void saveItem(R5ACTCHECKLISTS item) {
		DBManager db = new DBManager();
		// This is read before the update because the update keeps 'A', and the queue must then get
		// an add: an item created on the device and answered is sent as an add, not a modify.
		String added = db.getData("R5ACTCHECKLISTS", "ACK_CODE = ? AND DMLTYPE = 'A'", new String[] { item.ACK_CODE }).fieldValues.isEmpty() ? null : "A";
		// The CASE leaves an 'A' row as an add; other rows become 'M', or 'N' when a rollback
		// writes the item back. Only the answer columns, the update date and the updating user
		// change.
		db.executeNonQuery("UPDATE R5ACTCHECKLISTS SET ACK_COMPLETED = ?, ACK_YES = ?, ACK_NO = ?, ACK_FINDING = ?, ACK_VALUE = ?, ACK_NOTES = ?,"
				+ " ACK_FOLLOWUP = ?, ACK_FROMPOINT = ?, ACK_TOPOINT = ?, ACK_UPDATED = ?, ACK_UPDATEDBY = ?,"
				+ " DMLTYPE = CASE DMLTYPE WHEN 'A' THEN 'A' ELSE ? END WHERE ACK_CODE = ?",
				new Object[] { item.ACK_COMPLETED, item.ACK_YES, item.ACK_NO, item.ACK_FINDING, item.ACK_VALUE, item.ACK_NOTES,
						item.ACK_FOLLOWUP, item.ACK_FROMPOINT, item.ACK_TOPOINT, GenericUtility.date_SimpleFormat(item.ACK_UPDATED),
						item.ACK_UPDATEDBY, rollBackRecord ? "N" : "M", item.ACK_CODE });
		// The queue entry uses the short key "ACK_CODE=code" and the full key that adds the work
		// order and activity.
		if (!rollBackRecord)
			updateQueue("R5ACTCHECKLISTS", getTableParamAndValuesKey(item), added == null ? DMLType.DMLTypeModfied : DMLType.DMLTypeAdd,
					getParamAndValuesKey(item));
	}

	/**
	 * A signature is kept on the activity as its performed-by or reviewed-by user; it and a
	 * follow-up request are queued, to be sent as they are on the next sync.
	 */
	private void saveRequest(RecordData request) {
		// args[0] is filled per signature type below; the work order and activity bind to the
		// WHERE clause.
		QueryParameters keys = getWebQueryParameters(request);
		Object[] args = { null, keys.getFields().get("JOBNUM"), keys.getFields().get("ACTIVITYCODE") };
		// A follow-up request (R5CHECKLISTCREATEWO) changes no local row and is only queued.
		if (request instanceof R5CHECKLISTPERFORM) {
			args[0] = ((R5CHECKLISTPERFORM) request).USERCODE;
			new DBManager().executeNonQuery("UPDATE R5ACTIVITIES SET ACT_PERFORMEDBY = ? WHERE ACT_EVENT = ? AND ACT_ACT = ?", args);
		} else if (request instanceof R5CHECKLISTREVIEW) {
			args[0] = ((R5CHECKLISTREVIEW) request).USERCODE;
			new DBManager().executeNonQuery("UPDATE R5ACTIVITIES SET ACT_REVIEWEDBY = ? WHERE ACT_EVENT = ? AND ACT_ACT = ?", args);
		}
		// The queue table name is the model's class name, so each request kind is queued under its
		// own name, always as a modify.
		if (!rollBackRecord)
			updateQueue(request.getClass().getSimpleName(), getTableParamAndValuesKey(request), DMLType.DMLTypeModfied,
					getParamAndValuesKey(request));
	}

	/** ECL_EVENT=work order^ECL_ACT=activity^ACK_CODE=code for an item; a request's keys, then its user and signature type. */
	@Override
	public String getParamAndValuesKey(Object model) {
		if (model instanceof R5ACTCHECKLISTS) {
			R5ACTCHECKLISTS item = (R5ACTCHECKLISTS) model;
			return "ECL_EVENT=" + item.ACK_EVENT + "^ECL_ACT=" + item.ACK_ACT + "^ACK_CODE=" + item.ACK_CODE;
		}
		// For work order W1, activity 10, user U and type S a perform signature gives
		// "JOBNUM=W1^ACTIVITYCODE=10^USERCODE=U^SIGNATURETYPE=S"; a null part shows as "null"
		// through string concatenation.
		String key = getTableParamAndValuesKey(model);
		if (model instanceof R5CHECKLISTPERFORM)
			key += "^USERCODE=" + ((R5CHECKLISTPERFORM) model).USERCODE + "^SIGNATURETYPE=" + ((R5CHECKLISTPERFORM) model).SIGNATURETYPE;
		else if (model instanceof R5CHECKLISTREVIEW)
			key += "^USERCODE=" + ((R5CHECKLISTREVIEW) model).USERCODE + "^SIGNATURETYPE=" + ((R5CHECKLISTREVIEW) model).SIGNATURETYPE;
		return key;
	}

	/** ACK_CODE=code for an item; JOBNUM=work order^ACTIVITYCODE=activity for a request. */
	@Override
	public String getTableParamAndValuesKey(Object model) {
		if (model instanceof R5ACTCHECKLISTS)
			return "ACK_CODE=" + ((R5ACTCHECKLISTS) model).ACK_CODE;
		// The same keys that getWebQueryParameters puts on the reply build this short key.
		QueryParameters keys = getWebQueryParameters(model);
		return "JOBNUM=" + keys.getFields().get("JOBNUM") + "^ACTIVITYCODE=" + keys.getFields().get("ACTIVITYCODE");
	}

	@Override
	public QueryParameters getWebQueryParameters(Object model) {
		QueryParameters params = new QueryParameters();
		if (model instanceof R5ACTCHECKLISTS) {
			params.addField("ACK_CODE", ((R5ACTCHECKLISTS) model).ACK_CODE);
		} else if (model instanceof R5CHECKLISTPERFORM) {
			params.addField("JOBNUM", ((R5CHECKLISTPERFORM) model).JOBNUM);
			params.addField("ACTIVITYCODE", ((R5CHECKLISTPERFORM) model).ACTIVITYCODE);
		} else if (model instanceof R5CHECKLISTREVIEW) {
			params.addField("JOBNUM", ((R5CHECKLISTREVIEW) model).JOBNUM);
			params.addField("ACTIVITYCODE", ((R5CHECKLISTREVIEW) model).ACTIVITYCODE);
		} else {
			params.addField("JOBNUM", ((R5CHECKLISTCREATEWO) model).JOBNUM);
			params.addField("ACTIVITYCODE", ((R5CHECKLISTCREATEWO) model).ACTIVITYCODE);
		}
		return params;
	}
}
