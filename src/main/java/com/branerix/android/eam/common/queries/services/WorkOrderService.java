package com.branerix.android.eam.common.queries.services;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5ACTIVITIES;
import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.R5EVENTSMEC;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.service.QueryResponseType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.common.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WorkOrderService extends BaseService {
	private String loginUser = GenericUtility.getSessionData().getLogInUser().getId();
	private String groupOrg = GenericUtility.getOrgGroup();
	private String loginOrg = GenericUtility.getSessionData().getLogInUser().getLoginOrg();
	private Integer userTag = Integer.parseInt(GenericUtility.getSessionData().getLogInUser().getUserTag());
	String qrySQL;
	GridData result = null;
	DBManager dbm = new DBManager();

	@Override
	public ArrayList<Object> runRequest(QueryArgs queryArgs) {
		ArrayList eventsarr = null;
		if (queryArgs.requestType == QueryRequestType.QueryRequestTypeGetModel) {
			ArrayList data = getWorkOrder(queryArgs.parameters);
			eventsarr = data;
		} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeSync
				&& updateWorkOrder((R5EVENTS) queryArgs.model)) {
			eventsarr = new ArrayList();
			HashMap<String, Object> returnValues = new HashMap<String, Object>();
			returnValues.put("JOBNUM", ((R5EVENTS) queryArgs.model).EVT_CODE);
			eventsarr.add(returnValues);
		} else {
			if (queryArgs.requestName.compareTo("GetWorkOrderDefault") == 0) {
				ArrayList data = getDefaultWorkOrder();
				if (data != null) {
					eventsarr = data;
					return eventsarr;
				}
			}
			if (queryArgs.requestType == QueryRequestType.QueryRequestTypeAdd) {
				if (addWorkOrder((R5EVENTS) queryArgs.model)) {
					eventsarr = new ArrayList();
					HashMap<String, Object> returnValues = new HashMap<String, Object>();
					returnValues.put("JOBNUM", ((R5EVENTS) queryArgs.model).EVT_CODE);
					eventsarr.add(returnValues);
				}
			} else if (queryArgs.requestType == QueryRequestType.QueryRequestTypeDelete) {
				if (isDeleteDmlType((R5EVENTS) queryArgs.model)) {
					String error = validateDeleteWorkOrder((R5EVENTS) queryArgs.model);
					if (error == null) {
						if (!GenericUtility.isStringBlank(((R5EVENTS) queryArgs.model).EVT_STANDWORK))
							standWorkDelete((R5EVENTS) queryArgs.model);
						if (deleteWorkOrder((R5EVENTS) queryArgs.model)) {
							eventsarr = new ArrayList();
							HashMap<String, Object> returnValues = new HashMap<String, Object>();
							returnValues.put("JOBNUM", ((R5EVENTS) queryArgs.model).EVT_CODE);
							eventsarr.add(returnValues);
						}
					}
				} else {
					this.error = new ServiceError();

					this.error.setFault(GenericUtility.getString("Cannot delete this WO. This WO has already been synchronized."));
					this.error.setFaultCode("0");
				}
			}
		}
		return eventsarr;

	}

	@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
	private Boolean addWorkOrder(R5EVENTS events) {
		String eventCode = generateTempEvtCode();
		events.EVT_CODE = eventCode;
		events.EVT_WARRANTY = !"true".equalsIgnoreCase(events.EVT_WARRANTY) && !"+".equalsIgnoreCase(events.EVT_WARRANTY) ? "-" : "+";
		events.EVT_SAFETY = !"true".equalsIgnoreCase(events.EVT_SAFETY) && !"+".equalsIgnoreCase(events.EVT_SAFETY) ? "-" : "+";
		String targetDate = GenericUtility.date_SimpleFormat(events.EVT_TARGET);
		String dueDate = GenericUtility.date_SimpleFormat(events.EVT_DUE);
		String reportedDate = GenericUtility.date_SimpleFormat(events.EVT_REPORTED);
		events.EVT_TYPE = "JOB";
		DBManager db = new DBManager();
		if (GenericUtility.isStringBlank(events.EVT_RSTATUS))
			events.EVT_RSTATUS = GenericUtility.getRCode("EVST", events.EVT_STATUS);
		CustomFieldService vCustomFieldService = new CustomFieldService();
		error = vCustomFieldService.validateCFDFields(events.EVT_CUSTOMFIELDS, events);
		if (error != null) {
			return false;
		} else {
			String insertSQL = ("Insert into R5EVENTS (EVT_CODE,EVT_DESC,EVT_ORG,EVT_OBJECT,EVT_OBJECT_ORG"
					+ ",EVT_JOBTYPE,EVT_MRC,EVT_STATUS,EVT_RSTATUS,EVT_TYPE,EVT_RTYPE,EVT_SAFETY,EVT_WARRANTY,EVT_LOCATION,EVT_LOCATION_ORG"
					+ ",EVT_CLASS,EVT_CLASS_ORG,EVT_COSTCODE,EVT_STANDWORK,EVT_PRIORITY,EVT_FAILURE,EVT_PARENT"
					+ ",EVT_OBJCRITICALITY,EVT_METUOM,EVT_PERSON,EVT_TARGET,EVT_DUE"
					+ ",EVT_REPORTED,EVT_REQM,EVT_CREATEDBY,EVT_OBTYPE,EVT_MULTIEQUIP,EVT_USERTAG,DMLTYPE)"
					+ " VALUES("
					+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", "
					+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", "
					+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", "
					+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + ", "
					+ "%d" + "," + "%s" + ")");
			db.executeNonQuery(String.format(insertSQL, db.sqlSafe(events.EVT_CODE), db.sqlSafe(events.EVT_DESC), db.sqlSafe(events.EVT_ORG)
					, db.sqlSafe(events.EVT_OBJECT), db.sqlSafe(events.EVT_OBJECT_ORG)
					, db.sqlSafe(events.EVT_JOBTYPE), db.sqlSafe(events.EVT_MRC), db.sqlSafe(events.EVT_STATUS)
					, db.sqlSafe(events.EVT_RSTATUS), db.sqlSafe(events.EVT_TYPE), db.sqlSafe(events.EVT_TYPE)
					, db.sqlSafe(events.EVT_SAFETY), db.sqlSafe(events.EVT_WARRANTY), db.sqlSafe(events.EVT_LOCATION)
					, db.sqlSafe(events.EVT_LOCATION_ORG), db.sqlSafe(events.EVT_CLASS), db.sqlSafe(events.EVT_CLASS_ORG)
					, db.sqlSafe(events.EVT_COSTCODE)
					, db.sqlSafe(events.EVT_STANDWORK), db.sqlSafe(events.EVT_PRIORITY), db.sqlSafe(events.EVT_FAILURE), db.sqlSafe(events.EVT_PARENT)
					, db.sqlSafe(events.EVT_OBJCRITICALITY), db.sqlSafe(events.EVT_METUOM), db.sqlSafe(events.EVT_PERSON)
					, db.sqlSafe(targetDate), db.sqlSafe(dueDate)
					, db.sqlSafe(reportedDate), db.sqlSafe(events.EVT_REQM)
					, db.sqlSafe(events.EVT_CREATEDBY), db.sqlSafe(events.OBJ_OBTYPE)
					, "'-'", userTag, "'A'"

			));
			String udfSQL = updateUDFFields(insertSQL, events, "add");
			vCustomFieldService.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeWorkOrder, events.EVT_CODE, events.EVT_CUSTOMFIELDS);
			if (!GenericUtility.isStringBlank(udfSQL)) {
				udfSQL = udfSQL + " where EVT_CODE=" + db.sqlSafe(events.EVT_CODE);
				db.executeNonQuery(udfSQL);
			}
			if (!GenericUtility.isStringBlank(events.EVT_STANDWORK))
				standWorkAddCopy(events);
			if (!GenericUtility.isStringBlank(events.EVT_STATUS)) {
				updateQueue("R5EVENTS", getTableKey(events), DMLType.DMLTypeAdd, getParamKey(events));
				int iLastQueueID = getEvtQueueID();
				if (addEventsErec(events, iLastQueueID))
					return true;
			} else {
				updateQueue("R5EVENTS", getTableKey(events), DMLType.DMLTypeAdd, getParamKey(events));
				return true;
			}
			return true;
		}
	}

	private String validateDeleteWorkOrder(R5EVENTS events) {
		DBManager db = new DBManager();
		if (!GenericUtility.isStringBlank(events.EVT_STANDWORK)) {
			String sql = String.format("select count(*) As Counter from R5BOOKEDHOURS where BOO_EVENT='%s'", events.EVT_CODE);
			GridData execSQL = db.getData(sql);

			if (execSQL.fieldValues.size() > 0) {
				String count = execSQL.getFieldAsString("Counter", 0);
				if (Double.parseDouble(count) != 0) {
					error = new ServiceError();
					error.setFault(GenericUtility.getString("Cannot delete. This WO has associated activities."));
					error.setFaultCode("0");
					return error.getFault();
				}
			}

			sql = String.format("select count(*) as Counter from R5TRANSACTIONS where TRA_EVENT='%s'", events.EVT_CODE);
			execSQL = db.getData(sql);
			if (execSQL.fieldValues.size() > 0) {
				String count = execSQL.getFieldAsString("Counter", 0);
				if (Double.parseDouble(count) != 0) {
					error = new ServiceError();
					error.setFault(GenericUtility.getString("Cannot delete. This WO has associated activities."));
					error.setFaultCode("0");
					return error.getFault();
				}
			}

			// activities not copied from the standard work order
			sql = String.format("select count(*) as Counter from R5ACTIVITIES left outer join R5MATLPARTS on ACT_MATLIST=MLP_MATLIST " +
					"where ACT_EVENT='%s' and R5ACTIVITIES.DMLTYPE <> 'N'", events.EVT_CODE);
			execSQL = db.getData(sql);
			if (execSQL.fieldValues.size() > 0) {
				String count = execSQL.getFieldAsString("Counter", 0);
				if (Double.parseDouble(count) != 0) {
					error = new ServiceError();
					error.setFault(GenericUtility.getString("Cannot delete. This WO has associated activities."));
					error.setFaultCode("0");
					return error.getFault();
				}
			}
		} else {
			// check if any activities exist
			String sql = String.format("select count(*) as Counter from r5activities where ACT_EVENT='%s'", events.EVT_CODE);
			GridData execSQL = db.getData(sql);
			if (execSQL.fieldValues.size() > 0) {
				String count = execSQL.getFieldAsString("Counter", 0);
				if (Double.parseDouble(count) != 0) {
					error = new ServiceError();
					error.setFault(GenericUtility.getString("Cannot delete. This WO has associated activities."));
					error.setFaultCode("0");
					return error.getFault();
				}
			}
		}

		//check comments
		String sql = String.format("select count(*) as Counter from r5ADDetails where ADD_CODE='%s' and ADD_TYPE != '+' and DMLTYPE <> 'N'", events.EVT_CODE);
		GridData execSQL = db.getData(sql);

		if (execSQL.fieldValues.size() > 0) {
			String count = execSQL.getFieldAsString("Counter", 0);
			if (Double.parseDouble(count) != 0) {
				error = new ServiceError();
				error.setFault(GenericUtility.getString("Cannot delete. This WO has associated comments."));
				error.setFaultCode("0");
				return error.getFault();
			}
		}
		return null;
	}

	private ServiceError validateChecklist(R5EVENTS events) {
		if (error == null)
			error = new ServiceError();

		if (events.EVT_RSTATUS.compareTo("C") == 0) {
			GridData gridResult;

			DBManager db = new DBManager();
			String querySQL = String.format("SELECT count(*) as count " +
							"FROM r5activities act " + "JOIN r5taskchecklists tl " + "ON act.ACT_TASK = tl.TCH_TASK " +
							"JOIN r5tasks ts " + "ON act.ACT_TASK = ts.TSK_CODE " + "AND ts.TSK_ACTIVECHECKLIST = '+' " + "LEFT OUTER JOIN R5actchecklists acl " +
							"ON act.ACT_EVENT = acl.ACK_EVENT " + "AND act.ACT_ACT = acl.ACK_ACT " + "AND tl.TCH_SEQUENCE = acl.ACK_SEQUENCE " + "WHERE act.ACT_EVENT ='%s' " +
							"and ifnull(ACK_REQUIREDTOCLOSE,tch_REQUIREDTOCLOSE) = '%s' " + "and acl.ack_updated is null"
					, events.EVT_CODE, "YES");

			gridResult = db.getData(querySQL);
			if (gridResult.fieldValues.size() > 0) {
				String sCount = gridResult.getFieldAsString("count", 0);
				if (Integer.parseInt(sCount) > 0) {
					error.setFault(GenericUtility.getString("Cannot complete the work order with required checklist items still pending."));
					error.setFaultCode("0");
					return error;
				}
			}

			querySQL = String.format("select count(*) as count " +
							"from r5events evt " +
							"inner join r5activities act on evt.evt_code = act.act_event " +
							"inner join r5tasks tsk on act.act_task = tsk.tsk_code " +
							"where evt.evt_code = '%s' " +
							"and tsk_activechecklist = '+' " +
							"and tsk_checklistperfbyreq = '+' " +
							"and act.act_performedby is null"
					, events.EVT_CODE);

			gridResult = db.getData(querySQL);
			if (gridResult.fieldValues.size() > 0) {
				String sCount = gridResult.getFieldAsString("count", 0);
				if (Integer.parseInt(sCount) > 0) {
					error.setFault(GenericUtility.getString("Cannot complete the work order. Checklist Performed By credentials are still required on at least one activity."));
					error.setFaultCode("0");
					return error;
				}
			}

			querySQL = String.format("select count(*) as count " +
							"from r5events evt " +
							"inner join r5activities act on evt.evt_code = act.act_event " +
							"inner join r5tasks tsk on act.act_task = tsk.tsk_code " +
							"where evt.evt_code = '%s' " +
							"and tsk_activechecklist = '+' " +
							"and tsk_checklistrevbyreq = '+' " +
							"and act.act_reviewedby is null"
					, events.EVT_CODE);

			gridResult = db.getData(querySQL);
			if (gridResult.fieldValues.size() > 0) {
				String sCount = gridResult.getFieldAsString("count", 0);
				if (Integer.parseInt(sCount) > 0) {
					error.setFault(GenericUtility.getString("Cannot complete the work order. Checklist Reviewed By credentials are still required on at least one activity."));
					error.setFaultCode("0");
					return error;
				}
			}

			String confirmChecklist = GenericUtility.isStringBlank(events.EVT_CONFIRMCHECKLIST) ? "" : events.EVT_CONFIRMCHECKLIST;
			if (!confirmChecklist.equals("confirmed")) {
				querySQL =
						"SELECT count(*) as count " +
						"FROM r5activities act " + "JOIN r5taskchecklists tl " + "ON act.ACT_TASK = tl.TCH_TASK " +
						"JOIN r5tasks ts " + "ON act.ACT_TASK = ts.TSK_CODE " + "AND ts.TSK_ACTIVECHECKLIST = '+' " + "LEFT OUTER JOIN R5actchecklists acl " + "ON act.ACT_EVENT = acl.ACK_EVENT " +
								"AND act.ACT_ACT = acl.ACK_ACT " + "AND tl.TCH_SEQUENCE = acl.ACK_SEQUENCE " + "WHERE act.ACT_EVENT ='" + events.EVT_CODE + "' " +
								"and ifnull(ACK_REQUIREDTOCLOSE,tch_REQUIREDTOCLOSE) = 'WARN' " +
								"and acl.ack_updated is null";

				gridResult = db.getData(querySQL);
				if (gridResult.fieldValues.size() > 0) {
					String sCount = gridResult.getFieldAsString("count", 0);
					if (Integer.parseInt(sCount) > 0) {
						error.setFault(GenericUtility.getString("Open checklist items still exist. Continue?"));
						error.setResponseType(QueryResponseType.QueryResponseTypeConfirm);
						return error;
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@SuppressLint("DefaultLocale")
	private Boolean updateWorkOrder(R5EVENTS events) {
		String targetDate = GenericUtility.date_SimpleFormat(events.EVT_TARGET);
		String dueDate = GenericUtility.date_SimpleFormat(events.EVT_DUE);
		String reportedDate = GenericUtility.date_SimpleFormat(events.EVT_REPORTED);
		String startDate = GenericUtility.date_SimpleFormat(events.EVT_START);
		String completedDate = GenericUtility.date_SimpleFormat(events.EVT_COMPLETED);
		events.EVT_WARRANTY = !"true".equalsIgnoreCase(events.EVT_WARRANTY) && !"+".equalsIgnoreCase(events.EVT_WARRANTY) ? "-" : "+";
		events.EVT_SAFETY = !"true".equalsIgnoreCase(events.EVT_SAFETY) && !"+".equalsIgnoreCase(events.EVT_SAFETY) ? "-" : "+";

		if (GenericUtility.isStringBlank(events.EVT_ORG))
			events.EVT_ORG = loginOrg;

		String querySQL;
		String dbStandWO = "";
		GridData gridResult;
		String dmlType = "";

		DBManager db = new DBManager();

		if (rollBackRecord) {
			String strSQLGetStatus = "Select EVT_STATUS FROM R5EVENTS_EREC WHERE EVT_CODE = " + "'" + events.EVT_CODE + "'" + " ORDER BY EVT_QUEUEID DESC";
			GridData result = db.getData(strSQLGetStatus);
			if (result.fieldValues.size() > 1) {

				String currentStatus = result.getFieldAsString("EVT_STATUS", 0);
				String previousStatus = result.getFieldAsString("EVT_STATUS", 1);
				if (!(events.EVT_STATUS.equals(currentStatus)) && !(events.EVT_STATUS.equals(previousStatus))) {
					error = new ServiceError();
					error.setFault(GenericUtility.getString("Cannot delete this transaction."));
					return false;
				}
			}
		}
		//get the current standard work
		querySQL = "select EVT_STANDWORK, EVT_STATUS from R5EVENTS where EVT_CODE='" + events.EVT_CODE + "'";
		gridResult = db.getData(querySQL);
		if (gridResult.fieldValues.size() > 0) {
			dbStandWO = gridResult.getFieldAsString("EVT_STANDWORK", 0);
			if (dbStandWO == null)
				dbStandWO = "";
			gridResult.getFieldAsString("EVT_STATUS", 0);
		}

		// check standardwork user input is sync with db
		if (!GenericUtility.isStringBlank(events.EVT_STANDWORK)
				&& events.EVT_STANDWORK.compareTo(dbStandWO) != 0) {
			if (standWorkUpdate(events) != null) {
				return false;
			} else {
				if (GenericUtility.isStringBlank(events.EVT_STANDWORK) && error == null) {
				} else if (!isDeleteDmlType(events)) {
					standWorkAddCopy(events);
				}
			}
		}

		error = validateChecklist(events);

		if (error != null) {
			return false;
		} else {
			CustomFieldService vCustomFieldService = new CustomFieldService();
			error = vCustomFieldService.validateCFDFields(events.EVT_CUSTOMFIELDS, events);
			if (error != null) {
				return false;
			} else {
				if (!GenericUtility.isStringBlank(events.EVT_STANDWORK) && events.EVT_STANDWORK.compareTo(dbStandWO) != 0) {
					if (isDeleteDmlType(events)) {
						if (standWorkUpdate(events) != null) {
							return false;
						} else {
							if (GenericUtility.isStringBlank(dbStandWO) && error != null) {
							} else {
								standWorkDelete(events);
								standWorkAddCopy(events);
							}
						}
					} else {
						if (rollBackRecord && !GenericUtility.isStringBlank(dbStandWO))
							standWorkDelete(events);
					}
				}

				if (!GenericUtility.isStringBlank(events.EVT_REPLACE_MEC) && "true".equals(events.EVT_REPLACE_MEC)) {
					error = updateReplaceMECRecords(events);
					if (error != null) {
						return false;
					}
				}

				dmlType = "M";
				if (rollBackRecord)
					dmlType = "N";

				String updateSQL = String.format(getUpdateWorkOrderSQL()
						, db.sqlSafe(events.EVT_DESC)
						, db.sqlSafe(events.EVT_ORG)
						, db.sqlSafe(events.EVT_JOBTYPE)
						, db.sqlSafe(events.EVT_STATUS)
						, db.sqlSafe(events.EVT_RSTATUS)
						, db.sqlSafe(events.EVT_OBJECT)
						, db.sqlSafe(events.EVT_OBJECT_ORG)
						, db.sqlSafe(events.EVT_OBJECT_DESC)
						, db.sqlSafe(events.EVT_PROJECT)
						, db.sqlSafe(events.EVT_PROJBUD)
						, db.sqlSafe(events.EVT_CLASS)
						, db.sqlSafe(events.EVT_MRC)
						, db.sqlSafe(events.EVT_CLASS_ORG)
						, db.sqlSafe(targetDate)
						, db.sqlSafe(events.EVT_LOCATION)
						, db.sqlSafe(events.EVT_LOCATION_ORG)
						, db.sqlSafe(dueDate)
						, db.sqlSafe(events.EVT_OBJCRITICALITY)
						, db.sqlSafe(events.EVT_METUOM)
						, db.sqlSafe(events.EVT_WARRANTY)
						, db.sqlSafe(events.EVT_SAFETY)
						, db.sqlSafe(events.EVT_STANDWORK)
						, db.sqlSafe(events.EVT_PRIORITY)
						, db.sqlSafe(events.EVT_COSTCODE)
						, db.sqlSafe(events.EVT_PPM)
						, db.sqlSafe(events.EVT_REQM)
						, db.sqlSafe(events.EVT_FAILURE)
						, db.sqlSafe(events.EVT_FAILUREUSAGE)
						, db.sqlSafe(events.EVT_PERSON)
						, db.sqlSafe(events.EVT_PARENT)
						, db.sqlSafe(events.EVT_CREATEDBY)
						, db.sqlSafe(events.EVT_CAUSE)
						, db.sqlSafe(events.EVT_ACTION)
						, db.sqlSafe(reportedDate)
						, db.sqlSafe(completedDate)
						, db.sqlSafe(startDate)
						, db.sqlSafe(events.EVT_REPLACE_MEC)
						, events.EVT_DOWNTIME
						, events.EVT_DOWNTIMEHRS
						, db.sqlSafe(events.EVT_TYPE)
						, db.sqlSafe(events.EVT_PPM)
						, db.sqlSafe(dmlType)
						, events.EVT_LATITUDE
						, events.EVT_LONGITUDE
				);
				String udfSQL = updateUDFFields(updateSQL, events, "update");
				if (!GenericUtility.isStringBlank(udfSQL)) {
					updateSQL = udfSQL + " where EVT_CODE=" + db.sqlSafe(events.EVT_CODE);
				} else {
					updateSQL = updateSQL + " where EVT_CODE=" + db.sqlSafe(events.EVT_CODE);
				}

				db.executeNonQuery(updateSQL);
				vCustomFieldService.saveCFFields(CustomFields.CFDEntityType.CFDEntityTypeWorkOrder, events.EVT_CODE, events.EVT_CUSTOMFIELDS);

				int iLastErecID = getEvtErecQueueID(events);
				if (iLastErecID == 0) {
					if (!rollBackRecord) {
						updateQueue("R5EVENTS", getTableKey(events), DMLType.DMLTypeModfied, getParamKey(events));
						int iLastQueueID = getEvtQueueID();
						addEventsErec(events, iLastQueueID);
					}
				} else
				{
					if (!rollBackRecord) {
						updateEventsErec(events, iLastErecID);
						updateQueue("R5EVENTS", getTableKey(events), DMLType.DMLTypeModfied, getParamKey(events));
					}
					else {
						deleteEventInEREC(events.EVT_CODE);
					}

				}
				if (rollBackRecord) {
					addChildRecordsBack(events);
				}
				return true;
			}
		}
	}

	@NonNull
	private String getUpdateWorkOrderSQL() {
		String vReturnValue = "update R5EVENTS set " +
				"EVT_DESC=%s" +
				", EVT_ORG=%s" +
				", EVT_JOBTYPE=%s" +
				", EVT_STATUS=%s" +
				", EVT_RSTATUS=%s" +
				", EVT_OBJECT=%s" +
				", EVT_OBJECT_ORG=%s" +
				", EVT_OBJECT_DESC=%s" +
				", EVT_PROJECT=%s" +
				", EVT_PROJBUD=%s" +
				", EVT_CLASS=%s" +
				", EVT_MRC=%s" +
				", EVT_CLASS_ORG=%s" +
				", EVT_TARGET=%s" +
				", EVT_LOCATION=%s" +
				", EVT_LOCATION_ORG=%s" +
				", EVT_DUE=%s" +
				", EVT_OBJCRITICALITY=%s" +
				", EVT_METUOM=%s" +
				", EVT_WARRANTY=%s" +
				", EVT_SAFETY=%s" +
				", EVT_STANDWORK=%s" +
				", EVT_PRIORITY=%s" +
				", EVT_COSTCODE=%s" +
				", EVT_PPM=%s" +
				", EVT_REQM=%s" +
				", EVT_FAILURE=%s" +
				", EVT_FAILUREUSAGE=%s" +
				", EVT_PERSON=%s" +
				", EVT_PARENT=%s" +
				", EVT_CREATEDBY=%s" +
				", EVT_CAUSE=%s" +
				", EVT_ACTION=%s" +
				", EVT_REPORTED=%s" +
				", EVT_COMPLETED=%s" +
				",EVT_START=%s" +
				",EVT_REPLACE_MEC=%s" +
				", EVT_DOWNTIME=%f" +
				",EVT_DOWNTIMEHRS=%f" +
				",EVT_TYPE=%s" +
				",EVT_PPM=%s" +
				", DMLTYPE = case DMLTYPE when 'A' then 'A' else %s end";
		if (GenericUtility.isWOLocationSupported()) {
			vReturnValue = vReturnValue + ",EVT_LATITUDE=%f" +
					",EVT_LONGITUDE=%f" ;

		}

		return vReturnValue;
	}

	private Boolean deleteWorkOrder(R5EVENTS events) {
		DBManager db = new DBManager();
		String sDmlType = " and DMLTYPE <> 'N') ";
		String querySQL;

		if (!GenericUtility.isStringBlank(sDmlType)) {
			querySQL = String.format("Delete from r5activities where ACT_EVENT ='%s' ", events.EVT_CODE);
			db.executeNonQuery(querySQL);
		}
		querySQL = String.format("Delete from r5ADDETAILS where ADD_RENTITY='EVNT' and (ADD_CODE='%s'", events.EVT_CODE);
		querySQL += sDmlType;
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from r5bookedhours where BOO_EVENT='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from R5TRANSLINES WHERE TRL_TRANS='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from R5TRANSACTIONS WHERE TRA_CODE='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from R5EventPoints Where EPO_CODE='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from R5Actchecklists Where ACK_EVENT='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from r5misccosts Where MIS_EVENT='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from R5ACTSCHEDULES  Where ACS_EVENT='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from r5documents Where DOC_ENTITYCODE='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from r5Events where EVT_CODE='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		querySQL = String.format("Delete from R5EVENTS_EREC where EVT_CODE='%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		//Deleting WO sync errors
		querySQL = String.format("Delete from R5ErrorLog WHERE ERL_TABLEKEY like '%s'", getTableKey(events));
		db.executeNonQuery(querySQL);

		//Deleting GPS Tracking Data
		querySQL = String.format("Delete from R5LBSDATA WHERE LBS_EVENT = '%s'", events.EVT_CODE);
		db.executeNonQuery(querySQL);

		//Deleting WO queue records
		querySQL = "Delete from R5Queue WHERE " + queueKeyHolds(events.EVT_CODE);
		db.executeNonQuery(querySQL);

		CustomFieldService vCustomFieldService = new CustomFieldService();
		vCustomFieldService.deleteCFFields(events.EVT_CODE);

		return true;
	}

	private ArrayList getDefaultWorkOrder() {
		ArrayList defaultWOvalueList = new ArrayList();
		HashMap<String, Object> defaultWOvalues = new HashMap<String, Object>();
		DBManager db = new DBManager();
		String querySQL = "SELECT u.uco_code as TYPE_TYPECODE FROM r5ucodes u WHERE (u.uco_rentity = 'JBTP' AND u.UCO_RCODE = 'BR' AND u.uco_system = '+' AND " +
				"(EXISTS (SELECT 'x' FROM r5jobtypeauth j WHERE  j.jta_jobtype=u.uco_code AND j.jta_insert = '+' AND ( j.jta_group = '" + groupOrg + "' OR j.jta_group= '*' )) " +
				"OR  EXISTS (SELECT 'x' FROM r5install i WHERE i.ins_code = 'JTAUTH' AND UPPER( i.ins_desc ) NOT IN ( 'YES', '+' ))))";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		if (data.fieldValues.size() > 0) {
			defaultWOvalues.put("TYPE_TYPECODE", data.getFieldAsString("TYPE_TYPECODE", 0));
		}

		querySQL = "SELECT u1.uco_code as STATUS_STATUSCODE FROM r5uCodes u1  WHERE (u1.uco_rentity = 'EVST' AND u1.uco_rcode='R' AND u1.uco_system='+' AND u1.uco_code IN (SELECT aut_statnew FROM r5auth WHERE aut_rentity='EVNT' AND aut_type='+' AND aut_status='-' AND " +
				"( aut_user= '" + loginUser + "'OR (aut_group='" + groupOrg + "' AND aut_user = '*'))) AND u1.uco_code NOT IN (SELECT aut_statnew FROM r5auth WHERE aut_rentity='EVNT' AND aut_type='-' AND aut_status='-' AND (aut_user='" + loginUser + "' OR (aut_group='" + groupOrg + "'AND aut_user='*'))))";
		sqlGetDefault = db.getData(querySQL);
		data = sqlGetDefault;
		if (data.fieldValues.size() > 0) {
			defaultWOvalues.put("STATUS_STATUSCODE", data.getFieldAsString("STATUS_STATUSCODE", 0));
		}
		defaultWOvalues.put("JOBNUM", "<Auto-Generated>");
		defaultWOvalues.put("ORGANIZATIONID_ORGANIZATIONCODE", loginOrg);
		defaultWOvalues.put("REQUESTEDBY_PERSONCODE", GenericUtility.getSessionData().getLogInUser().getEmployee());
		defaultWOvalues.put("ENTEREDBY", loginUser);
		defaultWOvalues.put("TARGETDATE", GenericUtility.currentOrgDate());
		defaultWOvalues.put("SCHEDEND", GenericUtility.currentOrgDate());
		defaultWOvalues.put("REPORTED", GenericUtility.currentOrgDate());

		defaultWOvalueList.add(defaultWOvalues);
		return defaultWOvalueList;
	}

	private ArrayList getWorkOrder(QueryParameters parameters) {
		//get Work order details
		R5EVENTS evts = new R5EVENTS();

		String woNum = (String) parameters.getFields().get("JOBNUM");
		String isMEC = (String) parameters.getFields().get("MECWO");

		if("true".equals(isMEC)){
			evts = new R5EVENTSMEC();
		}

		DBManager db = new DBManager();
		String querySQL = "select * from R5EVENTS where evt_code ='" + woNum + "'";
		GridData sqlGetWO = db.getData(querySQL);
		GridData data = sqlGetWO;
		String evtLocation = data.getFieldAsString("EVT_LOCATION", 0);
		String evtLocationOrg = data.getFieldAsString("EVT_LOCATION_ORG", 0);
		String evtClass = data.getFieldAsString("EVT_CLASS", 0);
		String evtClassOrg = data.getFieldAsString("EVT_CLASS_ORG", 0);


		if (data.fieldValues.size() > 0) {
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_CODE", 0))) {
				evts.EVT_CODE = data.getFieldAsString("EVT_CODE", 0);
				evts.EVT_DESC = data.getFieldAsString("EVT_DESC", 0);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_ORG", 0))) {
				evts.EVT_ORG = data.getFieldAsString("EVT_ORG", 0);
				evts.EVT_ORG_DESC = getOrganizationDesc(evts.EVT_ORG);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_OBJECT", 0))) {
				evts.EVT_OBJECT = data.getFieldAsString("EVT_OBJECT", 0);
				evts.EVT_OBJECT_ORG = data.getFieldAsString("EVT_OBJECT_ORG", 0);
				getEquipmentDesc(evts);
			}
			if (!GenericUtility.isStringBlank(evtLocation) && !GenericUtility.isStringBlank(evtLocationOrg)) {
				evts.EVT_LOCATION = evtLocation;
				evts.EVT_LOCATION_ORG = evtLocationOrg;
				evts.EVT_LOCATION_DESC = getLocationDesc(evts.EVT_LOCATION, evts.EVT_LOCATION_ORG);
			}
			if (!GenericUtility.isStringBlank(evtClass) && !GenericUtility.isStringBlank(evtClassOrg)) {
				evts.EVT_CLASS = evtClass;
				evts.EVT_CLASS_ORG = evtClassOrg;
				evts.EVT_CLASS_DESC = getClassDesc(evts.EVT_CLASS, evts.EVT_CLASS_ORG);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_COSTCODE", 0))) {
				evts.EVT_COSTCODE = data.getFieldAsString("EVT_COSTCODE", 0);
				evts.EVT_COSTCODE_DESC = getCostCodeDesc(evts.EVT_COSTCODE);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_PRIORITY", 0))) {
				evts.EVT_PRIORITY = data.getFieldAsString("EVT_PRIORITY", 0);
				evts.EVT_PRIORITY_DESC = getPriorityDesc(evts.EVT_PRIORITY);
			}

			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_MRC", 0))) {
				evts.EVT_MRC = data.getFieldAsString("EVT_MRC", 0);
				evts.EVT_MRC_DESC = getDepartmentDesc(evts.EVT_MRC);
			} else {
				evts.EVT_MRC = null;
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_REQM", 0))) {
				evts.EVT_REQM = data.getFieldAsString("EVT_REQM", 0);
				evts.EVT_REQM_DESC = getProblemCodeDesc(evts.EVT_REQM);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_STANDWORK", 0))) {
				evts.EVT_STANDWORK = data.getFieldAsString("EVT_STANDWORK", 0);
				evts.EVT_STANDWORK_DESC = getStandardWODesc(evts.EVT_STANDWORK);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_PARENT", 0))) {
				evts.EVT_PARENT = data.getFieldAsString("EVT_PARENT", 0);
			}

			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_OBJCRITICALITY", 0))) {
				evts.EVT_OBJCRITICALITY = data.getFieldAsString("EVT_OBJCRITICALITY", 0);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_METUOM", 0))) {
				evts.EVT_METUOM = data.getFieldAsString("EVT_METUOM", 0);
			}

			evts.EVT_SAFETY = data.getFieldAsString("EVT_SAFETY", 0);
			evts.EVT_WARRANTY = data.getFieldAsString("EVT_WARRANTY", 0);
			evts.EVT_MULTIEQUIP = data.getFieldAsString("EVT_MULTIEQUIP", 0);
			evts.EVT_REPLACE_MEC = data.getFieldAsString("EVT_REPLACE_MEC", 0);

			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_STATUS", 0))) {
				evts.EVT_STATUS = data.getFieldAsString("EVT_STATUS", 0);
				evts.EVT_UPDATESTATUS = data.getFieldAsString("EVT_STATUS", 0);
				evts.EVT_RSTATUS = GenericUtility.getRCode("EVST", evts.EVT_STATUS);
				evts.EVT_STATUS_DESC = GenericUtility.getUCodeDesc("EVST", evts.EVT_STATUS);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_OBTYPE", 0))) {
				evts.EVT_OBTYPE = data.getFieldAsString("EVT_OBTYPE", 0);
			}

			evts.EVT_JOBTYPE = data.getFieldAsString("EVT_JOBTYPE", 0);
			evts.EVT_JOBTYPE_DESC = GenericUtility.getUCodeDesc("JBTP", evts.EVT_JOBTYPE);

			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_REPORTED", 0)))
				evts.EVT_REPORTED = data.getFieldAsDate("EVT_REPORTED", 0);
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_TARGET", 0)))
				evts.EVT_TARGET = data.getFieldAsDate("EVT_TARGET", 0);
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_DUE", 0)))
				evts.EVT_DUE = data.getFieldAsDate("EVT_DUE", 0);
			evts.EVT_PERSON = data.getFieldAsString("EVT_PERSON", 0);


			evts.additionalFields.put("DMLTYPE", "N");

			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_CAUSE", 0))) {
				evts.EVT_CAUSE = data.getFieldAsString("EVT_CAUSE", 0);
				evts.EVT_CAUSE_DESC = getCauseCodeDesc(evts.EVT_CAUSE);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_ACTION", 0))) {
				evts.EVT_ACTION = data.getFieldAsString("EVT_ACTION", 0);
				evts.EVT_ACTION_DESC = getActionCodeDesc(evts.EVT_ACTION);
			}
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_FAILURE", 0))) {
				evts.EVT_FAILURE = data.getFieldAsString("EVT_FAILURE", 0);
				evts.EVT_FAILURE_DESC = getFailureCodeDesc(evts.EVT_FAILURE);
			}

			if (data.getFieldAsNumber("EVT_DOWNTIME", 0) == null) {
				evts.EVT_DOWNTIME = null;
			} else {
				evts.EVT_DOWNTIME = data.getFieldAsNumber("EVT_DOWNTIME", 0);
			}

			if (data.getFieldAsNumber("EVT_DOWNTIMEHRS", 0) == null) {
				evts.EVT_DOWNTIMEHRS = null;
			} else {
				evts.EVT_DOWNTIMEHRS = data.getFieldAsNumber("EVT_DOWNTIMEHRS", 0);
			}

			evts.EVT_FAILUREUSAGE = data.getFieldAsNumber("EVT_FAILUREUSAGE", 0);

			evts.EVT_PPM = data.getFieldAsString("EVT_PPM", 0);

			evts.EVT_START = data.getFieldAsDate("EVT_START",0);
			getStartDate(evts);
			if (!GenericUtility.isStringBlank(data.getFieldAsString("EVT_COMPLETED", 0)))
				evts.EVT_COMPLETED = data.getFieldAsDate("EVT_COMPLETED", 0);

			evts.EVT_MP = data.getFieldAsString("EVT_MP", 0);
			evts.EVT_MP_SEQ = data.getFieldAsNumber("EVT_MP_SEQ", 0);

			evts.DMLType = data.getFieldAsString("DMLTYPE", 0);

			//Additional fields for Security
			BaseSecurityService baseSec = new BaseSecurityService(woNum);
			String deptSec = baseSec.getDeptSecurity();
			if (deptSec.compareTo("+") == 0) {
				evts.additionalFields.put("HAS_DEPARTMENT_SECURITY", "true");
			} else if (deptSec.compareTo("-") == 0) {
				evts.additionalFields.put("HAS_DEPARTMENT_SECURITY", "false");
			}

			HashMap<String, Object> jAuthSec = baseSec.getJAUTHSecurity();
			if (jAuthSec != null) {
				if (jAuthSec.get("JTA_UPDATE").equals("true")) {
					evts.additionalFields.put("JTAUTH_CAN_UPDATE", "true");
				} else if (jAuthSec.get("JTA_UPDATE").equals("false")) {
					evts.additionalFields.put("JTAUTH_CAN_UPDATE", "false");
				}
				if (jAuthSec.get("JTA_DELETE").equals("true")) {
					evts.additionalFields.put("JTAUTH_CAN_DELETE", "true");
				} else if (jAuthSec.get("JTA_DELETE").equals("false")) {
					evts.additionalFields.put("JTAUTH_CAN_DELETE", "false");
				}
			}

			if (baseSec.getIsCompletedSecurity()) {
				evts.additionalFields.put("IS_COMPLETED", "true");
			} else {
				evts.additionalFields.put("IS_COMPLETED", "false");
			}

			if (baseSec.getWorkOrderHasChildEquipment()) {
				String query = "select count(*) As Counter from R5EVENTS where evt_parent ='" + woNum + "' and evt_object = '" + data.getFieldAsString("EVT_OBJECT", 0) + "'";
				GridData execSQL = db.getData(query);
				if (execSQL.fieldValues.size() > 0) {
					String count = execSQL.getFieldAsString("Counter", 0);
					if (Double.parseDouble(count) != 0) {
						evts.additionalFields.put("EQUIP_IN_MEC_WO", "true");
					}
				}
			} else {
				evts.additionalFields.put("EQUIP_IN_MEC_WO", "false");
			}
			//End-- Additional fields for Security

			//Get UDF data
			evts = getUDFFields(evts, data);

			evts = getChildRecords(evts);
		}
		if (!GenericUtility.isStringBlank((String) parameters.getFields().get("QUEID"))) {
			evts = getEventsErec(woNum, (String) parameters.getFields().get("QUEID"), evts);
			evts.EVT_CONFIRMCHECKLIST = "confirmed"; //treat the open checklist warning as confirmed
		}
		if (data.getFieldAsNumber("EVT_LATITUDE", 0) == null) {
			evts.EVT_LATITUDE = null;
		} else {
			evts.EVT_LATITUDE = data.getFieldAsNumber("EVT_LATITUDE", 0);
		}
		if (data.getFieldAsNumber("EVT_LONGITUDE", 0) == null) {
			evts.EVT_LONGITUDE = null;
		} else {
			evts.EVT_LONGITUDE = data.getFieldAsNumber("EVT_LONGITUDE", 0);
		}
		CustomFieldService customF = new CustomFieldService();
		evts.EVT_CUSTOMFIELDS = customF.getCFDDefinationForEntity(CustomFields.CFDEntityType.CFDEntityTypeWorkOrder, evts);

		ArrayList eventsarr = new ArrayList();
		eventsarr.add(evts);
		return eventsarr;
	}

	private R5EVENTS getUDFFields(R5EVENTS events, GridData data) {
		for (int i = 0; i < data.fieldName.length; i++) {

			String fieldName = data.fieldName[i];
			if (fieldName.contains("EVT_UDFCHAR") || fieldName.contains("EVT_UDFNUM") || fieldName.contains("EVT_UDFDATE") || fieldName.contains("EVT_UDFCHKBOX")) {
				String udfFieldName = fieldName.replace("EVT_", "");
				if (fieldName.contains("UDFDATE")) {
					if (!GenericUtility.isStringBlank(data.getFieldAsString(fieldName, 0)))
						events.additionalFields.put(udfFieldName, data.getFieldAsDate(fieldName, 0));
				} else {
					if (!GenericUtility.isStringBlank(data.getFieldAsString(fieldName, 0)))
						events.additionalFields.put(udfFieldName, data.getFieldAsString(fieldName, 0));
					else
						events.additionalFields.put(udfFieldName, null);
				}
			}
		}
		return events;
	}

	private R5EVENTS getChildRecords(R5EVENTS event) {
		ActivitiesService actService = new ActivitiesService();
		String sqlGetActivities = String.format("SELECT CAST(ACT_ACT AS VARCHAR(30)) AS ACTIVITY FROM R5ACTIVITIES WHERE ACT_EVENT = '%s'", event.EVT_CODE);
		DBManager db = new DBManager();
		GridData activitiesResult = db.getData(sqlGetActivities);
		if (activitiesResult.fieldValues.size() > 0) {
			ArrayList<Object> activities = new ArrayList<Object>();
			for (int i = 0; i < activitiesResult.fieldValues.size(); i++) {
				String act = activitiesResult.getFieldAsString("ACTIVITY", i);
				if (!GenericUtility.isStringBlank(act)) {
					QueryArgs queryArgs = new QueryArgs();
					queryArgs.parameters = new QueryParameters();
					queryArgs.parameters.addField("JOBNUM", event.EVT_CODE);
					queryArgs.parameters.addField("ORGANIZATIONCODE", loginOrg);
					queryArgs.parameters.addField("ACTIVITYCODE", act);

					queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
					queryArgs.requestName = "GetActivity";

					ArrayList<Object> acts = actService.runRequest(queryArgs);
					if (acts.size() > 0)
						activities.add(acts);
				}
			}
			event.additionalFields.put("ACTIVITIES", activities);
		}

		//Get comments
		CommentsService comService = new CommentsService();
		QueryArgs queryArgs = new QueryArgs();
		queryArgs.parameters = new QueryParameters();
		queryArgs.parameters.addField("ADD_ENTITY", GenericUtility.getEntity("EVNT"));
		queryArgs.parameters.addField("ADD_TYPE", "*");
		queryArgs.parameters.addField("ADD_CODE", event.EVT_CODE);

		queryArgs.requestType = QueryRequestType.QueryRequestTypeGetModel;
		queryArgs.requestName = "GetComment";

		ArrayList<Object> comments = comService.runRequest(queryArgs);
		ArrayList<Object> arrComments = new ArrayList<Object>();
		if (comments.size() > 0) {
			for (int i = 0;i<comments.size();i++) {
				// each comment in a list of its own, as the activities are
				arrComments.add(new ArrayList<Object>(comments.subList(i, i + 1)));
			}
			event.additionalFields.put("COMMENTS", arrComments);
		}
		return event;
	}

	private void addChildRecordsBack(R5EVENTS events) {
		DBManager db = new DBManager();

		ArrayList<Object> activities = (ArrayList<Object>) events.additionalFields.get("ACTIVITIES");

		if (activities != null) {
			if (activities.size() > 0) {
				ActivitiesService actService = new ActivitiesService();
				actService.rollBackRecord = true;
				for (int i = 0; i < activities.size(); i++) {
					R5ACTIVITIES activity = (R5ACTIVITIES) ((ArrayList<Object>) activities.get(i)).get(0);
					String sqlGetActivity = "SELECT CAST(ACT_ACT AS VARCHAR(30)) AS ACTIVITY FROM R5ACTIVITIES WHERE ACT_EVENT = '" + activity.ACT_EVENT + "' AND ACT_ACT = '" + activity.ACT_ACT + "'";
					GridData activitiesResult = db.getData(sqlGetActivity);
					if (activitiesResult.fieldValues.size() == 0) {
						QueryArgs queryArgs = new QueryArgs();
						queryArgs.requestType = QueryRequestType.QueryRequestTypeAdd;
						queryArgs.requestName = "AddActivity";
						queryArgs.model = activity;
						actService.runRequest(queryArgs);
					}
				}
			} else if (activities.size() == 0) {
				String strActivitiesDelete = "DELETE FROM R5ACTIVITIES WHERE ACT_EVENT = '" + events.EVT_CODE + "' AND DMLTYPE = 'N'";
				db.executeNonQuery(strActivitiesDelete);
			}
		}

		ArrayList<Object> comments = (ArrayList<Object>) events.additionalFields.get("COMMENTS");
		if (comments != null) {
			if (comments.size() > 0) {
				CommentsService commentsService = new CommentsService();
				commentsService.rollBackRecord = true;
				for (int i = 0; i < comments.size(); i++) {
					R5ADDETAILS comment = (R5ADDETAILS) ((ArrayList<Object>) comments.get(i)).get(0);
					String sqlGetComment = "SELECT ADD_CODE FROM R5ADDETAILS WHERE ADD_CODE = '" + comment.ADD_CODE + "' AND ADD_RENTITY = 'EVNT' AND ADD_LINE = '" + comment.ADD_LINE + "'";
					GridData commentsResult = db.getData(sqlGetComment);
					if (commentsResult.fieldValues.size() == 0) {
						QueryArgs queryArgs = new QueryArgs();
						queryArgs.requestType = QueryRequestType.QueryRequestTypeAdd;
						queryArgs.model = comment;
						commentsService.runRequest(queryArgs);
					}
				}
			} else if (comments.size() == 0) {
				String strCommentsDelete = "DELETE FROM R5ADDETAILS WHERE ADD_CODE = '" + events.EVT_CODE + "' AND DMLTYPE = 'N'";
				db.executeNonQuery(strCommentsDelete);
			}
		}
	}

	private String updateUDFFields(String querySQL, R5EVENTS events, String isAddUpdate) {
		boolean isADDUDFields = false;
		DBManager db = new DBManager();
		String fieldName;
		String sqlUpdate = querySQL;
		if (isAddUpdate.compareTo("add") == 0)
			sqlUpdate = String.format("Update R5EVENTS set EVT_CODE=%s", db.sqlSafe(events.EVT_CODE));
		Map<String, Object> map = events.additionalFields;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			fieldName = entry.getKey();
			if (fieldName.contains("UDFCHAR") || fieldName.contains("UDFNUM") || fieldName.contains("UDFDATE") || fieldName.contains("UDFCHKBOX")) {
				if (isAddUpdate.compareTo("add") == 0)
					isADDUDFields = true;
				if (events.additionalFields.get(fieldName) == null) {
					sqlUpdate = sqlUpdate + ",EVT_" + fieldName + "=NULL";
				} else {
					if (events.additionalFields.containsKey(fieldName)) {
						if (fieldName.contains("UDFNUM")) {
							String val = entry.getValue().toString();
							sqlUpdate = sqlUpdate + ",EVT_" + fieldName + "=" + val;
						} else if (fieldName.contains("UDFDATE")) {
							String udfDate = "'" + GenericUtility.date_SimpleFormat((Date) events.additionalFields.get(fieldName)) + "'";
							sqlUpdate = sqlUpdate + ",EVT_" + fieldName + "=" + udfDate;
						} else {
							if (!GenericUtility.isStringBlank((String) events.additionalFields.get(fieldName))) {
								if (!((String) events.additionalFields.get(fieldName)).contains("'")) {
									sqlUpdate = sqlUpdate + ",EVT_" + fieldName + "='" + (String) events.additionalFields.get(fieldName) + "'";
								} else {
									sqlUpdate = sqlUpdate + ",EVT_" + fieldName + "=" + db.sqlSafe((String) events.additionalFields.get(fieldName));
								}
							} else {
								sqlUpdate = sqlUpdate + ",EVT_" + fieldName + "='" + (String) events.additionalFields.get(fieldName) + "'";
							}
						}
					}
				}
			}
		}
		if (isAddUpdate.compareTo("add") == 0)
			if (!isADDUDFields)
				sqlUpdate = null;
		return sqlUpdate;
	}

	@SuppressLint("DefaultLocale")
	private Boolean addEventsErec(R5EVENTS events, int iLastQueueID) {
		String targetDate = GenericUtility.date_SimpleFormat(events.EVT_TARGET);
		String dueDate = GenericUtility.date_SimpleFormat(events.EVT_DUE);
		String reportedDate = GenericUtility.date_SimpleFormat(events.EVT_REPORTED);
		String externalDate = GenericUtility.date_SimpleFormat(events.EVT_EXTERNALDATE);
		DBManager db = new DBManager();
		String sql = String.format("Insert into R5EVENTS_EREC (EVT_CODE,EVT_DESC,EVT_ORG,EVT_OBJECT,EVT_OBJECT_ORG"
				+ ",EVT_JOBTYPE,EVT_MRC,EVT_STATUS,EVT_RSTATUS, EVT_SAFETY,EVT_WARRANTY,EVT_LOCATION,EVT_LOCATION_ORG"
				+ ",EVT_CLASS,EVT_CLASS_ORG,EVT_COSTCODE,EVT_STANDWORK,EVT_PRIORITY,EVT_FAILURE,EVT_PARENT"
				+ ",EVT_OBJCRITICALITY,EVT_METUOM,EVT_PERSON,EVT_TARGET,EVT_DUE"
				+ ",EVT_REPORTED,EVT_REQM,EVT_CREATEDBY, EVT_QUEUEID, EVT_ESUSER"
				+ ",EVT_ESPASSWORD, EVT_ESTYPE, EVT_ESCERTNUM, EVT_ESCERTTYPE, EVT_EXTERNALDATE)"
				+ " VALUES("
				+ "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + ","
				+ "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + ","
				+ "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + ","
				+ "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + "," + "%s" + ","
				+ "%s" + "," + "%s" + "," + "%s" + "," + "%s" + ","
				+ "%d" + ", " + "%s" + ", " + "%s" + ", " + "%s" + ", " + "%s" + ", " + "%s" + ", "
				+ "%s" + ")", db.sqlSafe(events.EVT_CODE), db.sqlSafe(events.EVT_DESC), db.sqlSafe(events.EVT_ORG)
				, db.sqlSafe(events.EVT_OBJECT), db.sqlSafe(events.EVT_OBJECT_ORG)
				, db.sqlSafe(events.EVT_JOBTYPE), db.sqlSafe(events.EVT_MRC), db.sqlSafe(events.EVT_STATUS)
				, db.sqlSafe(events.EVT_RSTATUS)
				, db.sqlSafe(events.EVT_SAFETY), db.sqlSafe(events.EVT_WARRANTY), db.sqlSafe(events.EVT_LOCATION)
				, db.sqlSafe(events.EVT_LOCATION_ORG), db.sqlSafe(events.EVT_CLASS), db.sqlSafe(events.EVT_CLASS_ORG)
				, db.sqlSafe(events.EVT_COSTCODE)
				, db.sqlSafe(events.EVT_STANDWORK), db.sqlSafe(events.EVT_PRIORITY), db.sqlSafe(events.EVT_FAILURE)
				, db.sqlSafe(events.EVT_PARENT)
				, db.sqlSafe(events.EVT_OBJCRITICALITY), db.sqlSafe(events.EVT_METUOM), db.sqlSafe(events.EVT_PERSON)
				, db.sqlSafe(targetDate), db.sqlSafe(dueDate)
				, db.sqlSafe(reportedDate), db.sqlSafe(events.EVT_REQM)
				, db.sqlSafe(events.EVT_CREATEDBY), iLastQueueID, db.sqlSafe(events.EVT_ESUSER)
				, db.sqlSafe(events.EVT_ESPASSWORD), db.sqlSafe(events.EVT_ESTYPE), db.sqlSafe(events.EVT_ESCERTNUM)
				, db.sqlSafe(events.EVT_ESCERTTYPE), db.sqlSafe(externalDate)
		);

		db.executeNonQuery(sql);
		return true;
	}

	@SuppressLint("DefaultLocale")
	private void updateEventsErec(R5EVENTS events, int iLastQueueID) {
		DBManager db = new DBManager();
		String externalDate = GenericUtility.date_SimpleFormat(events.EVT_EXTERNALDATE);
		String sql = String.format("update R5EVENTS_EREC set"
						+ " EVT_ESUSER=%s" + ", EVT_ESPASSWORD=%s" + ", EVT_ESTYPE=%s" + ", EVT_ESCERTNUM=%s" + ", EVT_ESCERTTYPE=%s" + ", EVT_EXTERNALDATE=%s"
						+ ",EVT_JOBTYPE=%s" + ", EVT_STATUS=%s" + ", EVT_RSTATUS=%s "
						+ " where EVT_QUEUEID=%d", db.sqlSafe(events.EVT_ESUSER), db.sqlSafe(events.EVT_ESPASSWORD), db.sqlSafe(events.EVT_ESTYPE)
				, db.sqlSafe(events.EVT_ESCERTNUM), db.sqlSafe(events.EVT_ESCERTTYPE), db.sqlSafe(externalDate)
				, db.sqlSafe(events.EVT_JOBTYPE), db.sqlSafe(events.EVT_STATUS), db.sqlSafe(events.EVT_RSTATUS)
				, iLastQueueID);

		db.executeNonQuery(sql);
	}

	private int getEvtQueueID() {
		DBManager db = new DBManager();
		int iLastQueueID = 0;
		String sql = "SELECT MAX(QUE_ID) as MaxQueueID FROM R5QUEUE";
		GridData gridDatanew = db.getData(sql);
		if (gridDatanew.fieldValues.size() > 0) {
			if (!GenericUtility.isStringBlank(gridDatanew.getFieldAsString("MaxQueueID", 0)))
				iLastQueueID = Integer.parseInt(gridDatanew.getFieldAsString("MaxQueueID", 0));
		}
		return iLastQueueID;
	}

	private void deleteEventInEREC(String eventID) {
		String sql = String.format("DELETE FROM R5EVENTS_EREC WHERE EVT_CODE = '%s' AND EVT_QUEUEID = (SELECT MAX(EVT_QUEUEID) FROM R5EVENTS_EREC WHERE EVT_CODE = '%s')", eventID, eventID);
		DBManager db = new DBManager();
		db.executeNonQuery(sql);
	}

	private int getEvtErecQueueID(R5EVENTS events) {
		DBManager db = new DBManager();
		int iLastQueueID = 0;
		String sql = String.format("SELECT MAX(EVT_QUEUEID) as MaxQueueID FROM R5EVENTS_EREC where EVT_CODE='%s' and EVT_STATUS = '%s'", events.EVT_CODE, events.EVT_STATUS);
		GridData gridDatanew = db.getData(sql);
		if (gridDatanew.fieldValues.size() > 0) {
			if (!GenericUtility.isStringBlank(gridDatanew.getFieldAsString("MaxQueueID", 0)))
				iLastQueueID = Integer.parseInt(gridDatanew.getFieldAsString("MaxQueueID", 0));
		}
		return iLastQueueID;
	}

	private R5EVENTS getEventsErec(String jobNum, String queID, R5EVENTS events) {
		String sql = String.format("select EVT_STATUS, EVT_ESUSER,"
						+ "EVT_ESPASSWORD,"
						+ "EVT_ESTYPE,"
						+ "EVT_ESCERTNUM,"
						+ " EVT_ESCERTTYPE, EVT_EXTERNALDATE, EVT_JOBTYPE "
						+ "from R5events_erec e where e.evt_queueid='%s' and e.evt_code='%s'",
				queID, jobNum);
		DBManager db = new DBManager();
		GridData gridDatanew = db.getData(sql);
		if (gridDatanew.fieldValues.size() > 0) {
			if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("EVT_STATUS", 0)))
				events.EVT_STATUS = null;
			else {
				events.EVT_STATUS = gridDatanew.getFieldAsString("EVT_STATUS", 0);
				events.EVT_UPDATESTATUS = String.format("%s", events.EVT_STATUS);
				events.EVT_RSTATUS = GenericUtility.getRCode("EVST", events.EVT_STATUS);
				events.EVT_STATUS_DESC = GenericUtility.getUCodeDesc("EVST", events.EVT_STATUS);
			}
			if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("EVT_JOBTYPE", 0)))
				events.EVT_JOBTYPE = null;
			else {
				events.EVT_JOBTYPE = gridDatanew.getFieldAsString("EVT_JOBTYPE", 0);
			}
			if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("EVT_ESUSER", 0)))
				events.EVT_ESUSER = null;
			else {
				events.EVT_ESUSER = gridDatanew.getFieldAsString("EVT_ESUSER", 0);
			}
			if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("EVT_ESPASSWORD", 0)))
				events.EVT_ESPASSWORD = null;
			else {
				events.EVT_ESPASSWORD = gridDatanew.getFieldAsString("EVT_ESPASSWORD", 0);
			}
			if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("EVT_ESTYPE", 0)))
				events.EVT_ESTYPE = null;
			else {
				events.EVT_ESTYPE = gridDatanew.getFieldAsString("EVT_ESTYPE", 0);
			}
			if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("EVT_ESCERTNUM", 0)))
				events.EVT_ESCERTNUM = null;
			else {
				events.EVT_ESCERTNUM = gridDatanew.getFieldAsString("EVT_ESCERTNUM", 0);
			}
			if (GenericUtility.isStringBlank(gridDatanew.getFieldAsString("EVT_ESCERTTYPE", 0)))
				events.EVT_ESCERTTYPE = null;
			else {
				events.EVT_ESCERTTYPE = gridDatanew.getFieldAsString("EVT_ESCERTTYPE", 0);
			}
			events.EVT_EXTERNALDATE = gridDatanew.getFieldAsDate("EVT_EXTERNALDATE", 0);
		}
		return events;
	}

	@SuppressLint("DefaultLocale")
	private void standWorkAddCopy(R5EVENTS events) {
		String loginLang = "EN";

		DBManager db = new DBManager();
		String querySQL = String.format("Delete from R5ACTIVITIES where ACT_EVENT=%s", db.sqlSafe(events.EVT_CODE));
		db.executeNonQuery(querySQL);

		//Create comments
		querySQL = String.format("Insert into R5ADDETAILS(ADD_RENTITY,ADD_ENTITY,ADD_RTYPE,ADD_TYPE,ADD_CODE,ADD_LINE,ADD_TEXT,DMLTYPE,ADD_LANG,ADD_USERTAG, ADD_USER) " +
						"Select 'EVNT','EVNT','*','*', %s,c.ADD_LINE,c.ADD_TEXT,'N',%s, %d, c.ADD_USER from R5ADDETAILS c where c.ADD_CODE= %s and c.ADD_RENTITY='STWO' "
				, db.sqlSafe(events.EVT_CODE), db.sqlSafe(loginLang), userTag, db.sqlSafe(events.EVT_STANDWORK));
		db.executeNonQuery(querySQL);
		//add activities
		error = null;
		Date woSchedStartDate;
		if (events.EVT_TARGET != null) {
			woSchedStartDate = events.EVT_TARGET;
		} else {
			woSchedStartDate = GenericUtility.currentOrgDate();
		}
		String schedDate = GenericUtility.date_SimpleFormat(woSchedStartDate);
		querySQL = String.format("SELECT date(%s,(WAC_START-1) || ' day') as startdate, WAC_ACT as activity " +//WAC_START is number of days
				" from R5STANDWACTS where WAC_STANDWORK=%s", db.sqlSafe(schedDate), db.sqlSafe(events.EVT_STANDWORK));
		GridData grddata = new GridData();
		grddata = db.getData(querySQL);
		String startdate = "";
		Date sDate;
		if (grddata.fieldValues.size() > 0) {
			for (int i = 0; i < grddata.fieldValues.size(); i++) {
				sDate = grddata.getFieldAsDate("startdate", i);
				String activity = grddata.getFieldAsString("activity", i);
				if (sDate != null) {
					startdate = GenericUtility.date_SimpleFormat(sDate);
				}
				//Create activity
				querySQL = String.format("Insert into R5ACTIVITIES(ACT_EVENT, ACT_ACT, ACT_TRADE, ACT_TASK, ACT_START, ACT_DURATION, ACT_EST, ACT_PERSONS, " +
												"ACT_PERRESP, ACT_MATLIST, ACT_USERTAG, DMLTYPE, ACT_MATLREV, ACT_TASKREV, ACT_DEFERMAINTENANCE, ACT_COMPLETED," +
												"ACT_HIRE) " +
												"Select %s, WAC_ACT, WAC_TRADE, WAC_TASK, %s, WAC_DURATION, WAC_EST, WAC_PERSONS," +
												"%s, WAC_MATLIST,%d,'N',0,0, '-','-','-' from R5STANDWACTS " +
												"where WAC_STANDWORK=%s and WAC_ACT=%s", db.sqlSafe(events.EVT_CODE), db.sqlSafe(startdate)
										, db.sqlSafe(events.EVT_PERSON), userTag, db.sqlSafe(events.EVT_STANDWORK), activity
						);

				db.executeNonQuery(querySQL);
			}
		}

		//Create comments
		querySQL = String.format("Insert into R5ADDETAILS(ADD_RENTITY,ADD_ENTITY,ADD_RTYPE,ADD_TYPE,ADD_CODE,ADD_LINE,ADD_TEXT,DMLTYPE,ADD_LANG,ADD_USERTAG) " +
						"Select 'EVNT','EVNT','*','*', %s || '#' || cast(s.WAC_ACT as varchar(30)),1,c.ADD_TEXT,'N',%s,%d from R5ADDETAILS c " +
						"INNER JOIN R5STANDWACTS s ON c.ADD_CODE=%s || '#' || cast(s.WAC_ACT as varchar(30)) " +
						"where s.WAC_STANDWORK=%s and c.ADD_RENTITY='STWO'", db.sqlSafe(events.EVT_CODE), db.sqlSafe(loginLang), userTag
				, db.sqlSafe(events.EVT_STANDWORK), db.sqlSafe(events.EVT_STANDWORK));
		db.executeNonQuery(querySQL);
	}

	private ServiceError standWorkUpdate(R5EVENTS events) {
		String querySQL;
		GridData execSQL;
		DBManager db = new DBManager();
		querySQL = String.format("select count(*) As Counter from R5BOOKEDHOURS where BOO_EVENT=%s",
				db.sqlSafe(events.EVT_CODE));
		execSQL = db.getData(querySQL);

		if (execSQL.fieldValues.size() > 0) {
			double count = execSQL.getFieldAsNumber("Counter", 0);
			if (count != 0) {
				error = new ServiceError();
				error.setFault(GenericUtility.getString("The standard work order cannot be modified or cleared because information has been added to additional tabs on the work order."));
				return error;
			}
		}
		querySQL = String.format("select count(*) as Counter from R5TRANSACTIONS where TRA_EVENT=%s",
				db.sqlSafe(events.EVT_CODE));
		execSQL = db.getData(querySQL);

		if (execSQL.fieldValues.size() > 0) {
			double count = execSQL.getFieldAsNumber("Counter", 0);
			if (count != 0) {
				error = new ServiceError();
				error.setFault(GenericUtility.getString("The standard work order cannot be modified or cleared because information has been added to additional tabs on the work order."));
				return error;
			}
		}
		querySQL = String.format("select count(*) as Counter from R5MISCCOSTS where MIS_EVENT=%s",
				db.sqlSafe(events.EVT_CODE));
		execSQL = db.getData(querySQL);

		if (execSQL.fieldValues.size() > 0) {
			double count = execSQL.getFieldAsNumber("Counter", 0);
			if (count != 0) {
				error = new ServiceError();
				error.setFault(GenericUtility.getString("The standard work order cannot be modified or cleared because information has been added to additional tabs on the work order."));
				return error;
			}
		}
		return null;
	}

	private void standWorkDelete(R5EVENTS events) {
		DBManager db = new DBManager();

		String sSQLDel = String.format("Delete from r5activities where ACT_EVENT=%s and DMLTYPE='N'", db.sqlSafe(events.EVT_CODE));
		db.executeNonQuery(sSQLDel);

		sSQLDel = String.format("Delete from r5addetails where ADD_CODE=%s and DMLTYPE='N'", db.sqlSafe(events.EVT_CODE));
		db.executeNonQuery(sSQLDel);

		String addCode = events.EVT_CODE + "#%%";
		sSQLDel = String.format("Delete from r5addetails where ADD_CODE like %s and DMLTYPE='N'", db.sqlSafe(addCode));
		db.executeNonQuery(sSQLDel);
	}

	public Boolean cleanUpWorkOrders() {
		String querySQL;

		DBManager db = new DBManager();
		querySQL = "SELECT EVT_CODE, DMLTYPE FROM R5EVENTS WHERE EVT_CODE NOT IN (SELECT EVT_CODE from R5EVENTSDEL)";
		GridData execSQL = db.getData(querySQL);
		GridData data = execSQL;
		R5EVENTS events = new R5EVENTS();

		if (data.fieldValues.size() > 0) {
			for (int i = 0; i < data.fieldValues.size(); i++) {
				events.EVT_CODE = data.getFieldAsString("EVT_CODE", i);
				if (!"A".equals(data.getFieldAsString("DMLTYPE", i))) {//work orders added locally are kept
					events.isCloseWorkOrder = false;
					deleteWorkOrder(events);
				}
			}
		}
		return false;
	}

	private Boolean closingComments(String comments, String workOrderNum) {
		if (!GenericUtility.isStringBlank(comments)) {
			DBManager db = new DBManager();
			String incrLineNO = GenericUtility.getINCRLINO("INCRLINO");
			int addLineNum = 0;
			String loginLang = "EN";
			String currentDate = GenericUtility.getDt_Str(GenericUtility.currentOrgDate());

			String querySQL = String.format(
					"SELECT MAX(ADD_LINE) as MaxAddLine from R5ADDETAILS where add_code='%s'", workOrderNum);
			GridData gridDatanew = db.getData(querySQL);
			if (gridDatanew.fieldValues.size() > 0) {
				addLineNum = gridDatanew.getFieldAsNumber("MaxAddLine", 0).intValue();
			}
			addLineNum = addLineNum + Integer.parseInt(incrLineNO);

			String addEntity;
			querySQL = "SELECT UCO_CODE FROM R5UCODES WHERE UCO_RCODE = 'EVNT' AND UCO_RENTITY = 'ENTP'";
			gridDatanew = db.getData(querySQL);
			if (gridDatanew.fieldValues.size() > 0) {
				addEntity = gridDatanew.getFieldAsString("UCO_CODE", 0);
			} else {
				addEntity = "EVNT";
			}

			querySQL = String.format("Insert into R5ADDETAILS" +
							"(ADD_RENTITY,ADD_ENTITY,ADD_RTYPE,ADD_TYPE,ADD_CODE,ADD_LINE,ADD_TEXT,DMLTYPE,ADD_LANG,ADD_USER,ADD_USERTAG,ADD_CREATED) " +
							"values ('EVNT',%s,'*','+',%s,%i,%s,'A',%s,%s,%i,%s)",
					db.sqlSafe(addEntity), db.sqlSafe(workOrderNum), addLineNum, db.sqlSafe(comments),
					db.sqlSafe(loginLang), db.sqlSafe(loginUser), userTag, db.sqlSafe(currentDate));
			db.executeNonQuery(querySQL);
		}
		return false;
	}

	private String getOrganizationDesc(String org) {
		DBManager db = new DBManager();
		String querySQL = "select ORG_DESC from R5ORGANIZATION e where ORG_CODE='" + org + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("ORG_DESC", 0) : null;
	}

	private void getEquipmentDesc(R5EVENTS events) {
		DBManager db = new DBManager();

		String querySQL = String.format("select OBJ_DESC, OBJ_SYSLEVEL, OBJ_CLASS, OBJ_CLASS_ORG, OBJ_CATEGORY,OBJ_IMAGEURL" +
				" from R5OBJECTS e where obj_code='%s' and obj_org='%s'", events.EVT_OBJECT, events.EVT_OBJECT_ORG);
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		if (data.fieldValues.size() > 0) {
			events.EVT_OBJECT_DESC = data.getFieldAsString("OBJ_DESC", 0);
			events.OBJ_CLASS = data.getFieldAsString("OBJ_CLASS", 0);
			events.OBJ_CLASS_ORG = data.getFieldAsString("OBJ_CLASS_ORG", 0);
			events.OBJ_CATEGORY = data.getFieldAsString("OBJ_CATEGORY", 0);
			events.EVT_IMAGEURL = data.getFieldAsString("OBJ_IMAGEURL", 0);
		}
	}

	private String getDepartmentDesc(String dept) {
		DBManager db = new DBManager();
		String querySQL = "select MRC_DESC from R5MRCS where MRC_CODE='" + dept + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("MRC_DESC", 0) : null;
	}

	private String getLocationDesc(String location, String org) {
		DBManager db = new DBManager();
		String querySQL = "Select OBJ_DESC from R5OBJECTS where OBJ_CODE='" + location + "'" + "and OBJ_ORG='" + org + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("OBJ_DESC", 0) : null;
	}

	private String getClassDesc(String classCode, String org) {
		DBManager db = new DBManager();
		String querySQL = "Select CLS_DESC from R5CLASSES where CLS_CODE='" + classCode + "'" + "and CLS_ORG='" + org + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("CLS_DESC", 0) : null;
	}

	private String getCostCodeDesc(String costCode) {
		DBManager db = new DBManager();
		String querySQL = "Select CST_DESC from R5COSTCODES where CST_CODE='" + costCode + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("CST_DESC", 0) : null;
	}

	private String getPriorityDesc(String priority) {
		DBManager db = new DBManager();
		String querySQL = "Select UCO_DESC from R5UCODES where UCO_CODE='" + priority + "'" + "and UCO_RENTITY='JBPR'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("UCO_DESC", 0) : null;
	}

	private String getProblemCodeDesc(String problemCode) {
		DBManager db = new DBManager();
		String querySQL = "Select RQM_DESC from R5REQUIRCODES where RQM_CODE='" + problemCode + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("RQM_DESC", 0) : null;
	}

	private String getCauseCodeDesc(String causeCode) {
		DBManager db = new DBManager();
		String querySQL = "Select CAU_DESC from R5CAUSES where CAU_CODE='" + causeCode + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("CAU_DESC", 0) : null;
	}

	private String getFailureCodeDesc(String failureCode) {
		DBManager db = new DBManager();
		String querySQL = "Select FAL_DESC from r5FAILURES where FAL_CODE='" + failureCode + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("FAL_DESC", 0) : null;
	}

	private String getActionCodeDesc(String actionCode) {
		DBManager db = new DBManager();
		String querySQL = "Select ACC_DESC from r5ACTIONCODES where ACC_CODE='" + actionCode + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("ACC_DESC", 0) : null;
	}

	@SuppressLint("SimpleDateFormat")
	private void getStartDate(R5EVENTS events) {
		DBManager dbQuery = new DBManager();
		int dbTime;
		String sql = String.format("select BOO_DATE, BOO_ON from R5BOOKEDHOURS where BOO_EVENT=%s and BOO_ON IS NOT NULL ORDER BY BOO_DATE,BOO_ON",
				dbQuery.sqlSafe(events.EVT_CODE));
		GridData gridData = dbQuery.getData(sql);
		Date booDt = null;
		if(gridData.fieldValues.size() != 0) {
			if(!GenericUtility.isStringBlank(gridData.getFieldAsString("BOO_ON", 0))) {
				dbTime = gridData.getFieldAsNumber("BOO_ON", 0).intValue();
			} else {
				dbTime = 0;
			}
			String startDt = GenericUtility.date_SimpleFormat1(gridData.getFieldAsDate("BOO_DATE", 0));
			String startDate = startDt + " " + getTimeInHHMMSS(dbTime);
			try {
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
				booDt = dateFormat1.parse(startDate);
			} catch (Exception ex) {
				Logger.printStackTrace(ex);
			}

			// use the earlier of the first booked labor time and the stored start date
			Date evtStartDt = events.EVT_START;
			if (booDt != null && evtStartDt != null) {
				if (booDt.compareTo(evtStartDt) < 0) {
					events.EVT_START = booDt;
				} else {
					events.EVT_START = evtStartDt;
				}
			} else if (booDt != null && evtStartDt == null) {
				events.EVT_START = booDt;
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private String getTimeInHHMMSS(int timeInSeconds) {
		String apm;
		int hour = timeInSeconds / 3600;
		int minute = ((timeInSeconds - (hour * 3600)) / 60);
		int second = (timeInSeconds % 60);
		if (hour >= 12) {
			apm = "PM";
			hour = hour - 12;
		} else {
			apm = "AM";
			if (hour == 0)
				hour = 12;
		}
		return String.format("%02d:%02d:%02d %s", hour, minute, second, apm);
	}

	private String getStandardWODesc(String standardWO) {
		DBManager db = new DBManager();
		String querySQL = "Select STW_DESC from R5STANDWORKS where STW_CODE='" + standardWO + "'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		return data.fieldValues.size() > 0 ? data.getFieldAsString("STW_DESC", 0) : null;
	}

	private String getTableKey(R5EVENTS events) {
		String tableKey = "EVT_CODE=";
		tableKey = tableKey + events.EVT_CODE;
		tableKey = String.format(tableKey + "^EVT_STATUS=%s", events.EVT_STATUS);
		tableKey = String.format(tableKey + "^EVT_RSTATUS=%s", events.EVT_RSTATUS);
		if (events.isCloseWorkOrder != null && events.isCloseWorkOrder) {
			tableKey = tableKey + "^CLOSEWO=YES";
		}
		return tableKey;
	}

	private String getParamKey(R5EVENTS events) {
		String paramKey = String.format("JOBNUM=%s", events.EVT_CODE);
		paramKey = String.format(paramKey + "^ORGANIZATIONCODE=%s", events.EVT_ORG);
		if (events.isCloseWorkOrder != null && events.isCloseWorkOrder) {
			paramKey = paramKey + "^CLOSEWO=YES";
		}
		return paramKey;
	}

	@SuppressLint("DefaultLocale")
	private Boolean isDeleteDmlType(R5EVENTS events) {
		String dmlType = null;
		DBManager db = new DBManager();
		String querySQL = String.format("select DMLTYPE from R5EVENTS where EVT_CODE=%s", db.sqlSafe(events.EVT_CODE));
		GridData gridDatanew = db.getData(querySQL);
		if (gridDatanew.fieldValues.size() > 0) {
			dmlType = gridDatanew.getFieldAsString("DMLTYPE", 0);
		}
		return "A".equals(dmlType);
	}

	private String generateTempEvtCode() {
		DBManager db = new DBManager();
		String sReturnEvtCode = "**";
		String querySQL = "SELECT MAX(EVT_CODE) as WONUM FROM R5EVENTS where evt_code like '**%'";
		GridData sqlGetDefault = db.getData(querySQL);
		GridData data = sqlGetDefault;
		if (data.fieldValues.size() > 0) {
			String sVal = data.getFieldAsString("WONUM", 0);
			if (!GenericUtility.isStringBlank(sVal)) {
				sVal = sVal.replace("**", "");
				int evtID = Integer.parseInt(sVal);
				evtID = evtID + 1;
				String evtIDString = "";
				if (evtID < 1000) {
					if (evtID < 100) {
						if (evtID < 10) {
							evtIDString = "000" + String.valueOf(evtID);
						} else {
							evtIDString = "00" + String.valueOf(evtID);
						}
					} else {
						evtIDString = "0" + String.valueOf(evtID);
					}
				} else {
					evtIDString = String.valueOf(evtID);
				}
				sReturnEvtCode = sReturnEvtCode + evtIDString;
			} else {
				sReturnEvtCode = "**0001";
			}
		} else {
			sReturnEvtCode = null;
		}
		return sReturnEvtCode;
	}

	@Override
	public String getParamAndValuesKey(Object model) {
		return getParamKey((R5EVENTS) model);
	}

	@Override
	public String getTableParamAndValuesKey(Object model) {
		return getTableKey((R5EVENTS) model);
	}

	@Override
	public QueryParameters getWebQueryParameters(Object model) {
		QueryParameters params = new QueryParameters();
		params.addField("JOBNUM", ((R5EVENTS) model).EVT_CODE);
		params.addField("ORGANIZATIONCODE", ((R5EVENTS) model).EVT_ORG);
		return params;

	}

	private ServiceError updateReplaceMECRecords(R5EVENTS events) {
		ServiceError uerror = null;
		String vEquipment = null;
		String vEquipOrg = null;
		//get current equipment and org from r5events
		String qrySQL = String.format("select evt_code,evt_object,evt_object_org  from r5events where evt_code=%s",
				dbm.sqlSafe(events.EVT_CODE));
		result = dbm.getData(qrySQL);
		if (result.fieldValues.size() > 0) {
			vEquipment = result.getFieldAsString("evt_object", 0);
			vEquipOrg = result.getFieldAsString("evt_object_org", 0);
		}
		result = null;

		//Move the MEC child work order from the previous equipment to the new one
		String vPrevEquipChaildWO = getPrevEquipWO(events.EVT_CODE, vEquipment, vEquipOrg);
		qrySQL = String.format("select evt_code from r5events where evt_jobtype = 'MEC' and evt_parent = '%s' and " +
						"evt_object = '%s' and evt_object_org = '%s'",
				events.EVT_CODE,
				events.EVT_OBJECT,
				events.EVT_OBJECT_ORG);
		result = dbm.getData(qrySQL);
		if (result.fieldValues.size() > 0) {
			//a child WO for the new equipment already exists; remove the previous one if it has no transactions
			if (!GenericUtility.isStringBlank(result.getFieldAsString("evt_code", 0))) {
				String vDmlType = getDMLTYPE(events.EVT_CODE, vEquipment, vEquipOrg);
				uerror = chaildWOValidation(vPrevEquipChaildWO, vEquipment, vEquipOrg);
				if (uerror == null) {
					qrySQL = String.format("DELETE FROM R5EVENTS WHERE EVT_CODE = '%s'", vPrevEquipChaildWO);
					dbm.executeNonQuery(qrySQL);

					if (GenericUtility.isStringEqual(vDmlType, "A")) {
						String vTableKey = "EVT_CODE=";
						vTableKey = vTableKey + vPrevEquipChaildWO + "a";
						vTableKey = vTableKey + "EVT_PARENT=";
						vTableKey = vTableKey + events.EVT_CODE + "%";
						qrySQL = String.format("DELETE FROM R5QUEUE WHERE QUE_TABLENAME='R5EVENTSMEC' AND  QUE_TABLEKEY LIKE '%s'", vTableKey);
						dbm.executeNonQuery(qrySQL);
					}
				}
			}
		} else {
			//if DMLTYPE is A we need to update the Work Order for MEC without Q
			if (!GenericUtility.isStringBlank(getDMLTYPE(events.EVT_CODE, vEquipment, vEquipOrg))
					&& "A".equals(getDMLTYPE(events.EVT_CODE, vEquipment, vEquipOrg))) {
				qrySQL = String.format("update r5events set evt_object = '%s' , evt_object_org = '%s', evt_object_desc = '%s'" +
								" where evt_jobtype = 'MEC' and evt_parent = '%s' and evt_object = '%s' and evt_object_org = '%s'",
						events.EVT_OBJECT, events.EVT_OBJECT_ORG, events.EVT_OBJECT_DESC,
						events.EVT_CODE,
						vEquipment, vEquipOrg);
				dbm.executeNonQuery(qrySQL);
			} else {
				//Read AUTODMEC install parameter value
				String autoDMEC = GenericUtility.getInstallParameterValue("AUTODMEC");
				if (!GenericUtility.isStringBlank(autoDMEC) && "N".equals(autoDMEC)) {  //N-Keep history
					qrySQL = String.format("update r5events set EVT_PARENT = null , EVT_ROUTEPARENT = null where evt_jobtype = 'MEC' and evt_parent = '%s' and evt_object = '%s' and evt_object_org = '%s'",
							events.EVT_CODE, vEquipment, vEquipOrg);
					dbm.executeNonQuery(qrySQL);
					qrySQL = String.format("select count(*) as Counter from r5events where evt_jobtype = 'MEC' and evt_parent = '%s'" +
									" and evt_object = '%s'",
							events.EVT_CODE, events.EVT_OBJECT
					);
					result = dbm.getData(qrySQL);
					if (result != null && (Integer.parseInt(result.fieldValues.get(0)[0]) == 0)) {
						R5EVENTS chieldEvents = events;
						addChaildWorkOrder(chieldEvents);
					}
				} else if (!GenericUtility.isStringBlank(autoDMEC) && "Y".equals(autoDMEC)) {
					uerror = chaildWOValidation(vPrevEquipChaildWO, vEquipment, vEquipOrg);
					if (uerror == null) {
						qrySQL = String.format("DELETE FROM R5EVENTS WHERE EVT_JOBTYPE = 'MEC' AND EVT_PARENT = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'",
								events.EVT_CODE, vEquipment, vEquipOrg);
						dbm.executeNonQuery(qrySQL);

						qrySQL = String.format("select count(*) as Counter from r5events where evt_jobtype = 'MEC' and evt_parent = '%s'" +
										" and evt_object = '%s' and evt_object_org = '%s'",
								events.EVT_CODE, events.EVT_OBJECT, events.EVT_OBJECT_ORG
						);
						result = dbm.getData(qrySQL);
						if (result != null && (Integer.parseInt(result.fieldValues.get(0)[0]) == 0)) {
							//no child record exists,insert a new record
							R5EVENTS chieldEvents = events;
							addChaildWorkOrder(chieldEvents);
						}
					}
				}
			}
		}


		return uerror;
	}

	private String getEquipInMECWoRStatus(String wonum, String equipment, String equipmentorg) {
		String mchaildRStatus = null;
		if (equipment != null) {
			qrySQL = String.format("select EVT_RSTATUS from R5EVENTS where EVT_JOBTYPE = 'MEC' AND EVT_CODE = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'",
					wonum
					, equipment, equipmentorg);
			result = dbm.getData(qrySQL);
			if (result.fieldValues.size() > 0) {
				mchaildRStatus = result.getFieldAsString("EVT_RSTATUS", 0);
			}
		}
		result = null;
		return mchaildRStatus;
	}

	//Get DMLTYPE if exists
	private String getDMLTYPE(String pWONum, String pEquipment, String pEquipmetnOrg) {
		String mDMLTYPE = null;
		if (pEquipment != null) {
			qrySQL = String.format("select DMLTYPE from R5EVENTS where EVT_JOBTYPE = 'MEC' AND EVT_PARENT = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'",
					pWONum
					, pEquipment, pEquipmetnOrg);
			result = dbm.getData(qrySQL);
			if (result.fieldValues.size() > 0) {
				mDMLTYPE = result.getFieldAsString("DMLTYPE", 0);
			}
		}
		result = null;
		return mDMLTYPE;
	}

	private void addChaildWorkOrder(R5EVENTS eventsmec) {
		String eventCode = generateTempEvtCode();
		DBManager db = new DBManager();
		if (GenericUtility.isStringBlank(eventsmec.EVT_RSTATUS))
			eventsmec.EVT_RSTATUS = GenericUtility.getRCode("EVST", eventsmec.EVT_STATUS);
		String insertSQL = String.format("Insert into R5events (EVT_CODE,EVT_DESC,EVT_ORG,EVT_OBJECT,EVT_OBJECT_ORG"
				+ ",EVT_OBJECT_DESC,EVT_OBTYPE,EVT_MRC,EVT_STATUS,EVT_RSTATUS,EVT_TYPE"
				+ ",EVT_RTYPE,EVT_SAFETY,EVT_WARRANTY,EVT_LOCATION,EVT_LOCATION_ORG"
				+ ",EVT_COSTCODE,EVT_PARENT,EVT_CREATEDBY,EVT_ROUTEPARENT,EVT_JOBTYPE"
				+ ",EVT_USERTAG,DMLTYPE)"
				+ " VALUES("
				+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + ","// 5
				+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + ","// 10
				+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + ","// 15
				+ "%s" + "," + "%s" + ", " + "%s" + "," + "%s" + ", " + "%s" + ","// 20
				+ "%s" + "," + "%s" + "," + "%s" + ")",db.sqlSafe(eventCode), db.sqlSafe(eventsmec.EVT_DESC), db.sqlSafe(eventsmec.EVT_ORG)
				, db.sqlSafe(eventsmec.EVT_OBJECT), db.sqlSafe(eventsmec.EVT_OBJECT_ORG)
				, db.sqlSafe(eventsmec.EVT_OBJECT_DESC), db.sqlSafe(eventsmec.EVT_OBTYPE), db.sqlSafe(eventsmec.EVT_MRC)
				, db.sqlSafe(eventsmec.EVT_STATUS), db.sqlSafe(eventsmec.EVT_RSTATUS), db.sqlSafe("JOB")
				, db.sqlSafe(eventsmec.EVT_RTYPE), db.sqlSafe(eventsmec.EVT_SAFETY), db.sqlSafe(eventsmec.EVT_WARRANTY)
				, db.sqlSafe(eventsmec.EVT_LOCATION), db.sqlSafe(eventsmec.EVT_LOCATION_ORG)
				, db.sqlSafe(eventsmec.EVT_COSTCODE), db.sqlSafe(eventsmec.EVT_CODE), db.sqlSafe(eventsmec.EVT_CREATEDBY)
				, db.sqlSafe(eventsmec.EVT_CODE), "'MEC'", userTag, "'N'"
		);
		db.executeNonQuery(insertSQL);
	}

	private String getPrevEquipWO(String pHeaderWO, String pOldEquip, String pOldEquipOrg) {
		String vOldMECWO = null;
		qrySQL = String.format("select evt_code  from r5events  WHERE EVT_JOBTYPE = 'MEC' AND EVT_PARENT = '%s' AND EVT_OBJECT = '%s' AND EVT_OBJECT_ORG = '%s'",
				pHeaderWO, pOldEquip, pOldEquipOrg);
		result = dbm.getData(qrySQL);
		if (result.fieldValues.size() > 0) {
			vOldMECWO = result.getFieldAsString("evt_code", 0);
		}
		return vOldMECWO;
	}

	private ServiceError chaildWOValidation(String pChaildWO, String pOldEquip, String pOldEquipOrg) {
		ServiceError vError = null;
		DBManager vBooDb = new DBManager();
		DBManager vTraDb = new DBManager();
		DBManager vMisDb = new DBManager();
		GridData vExecSQLBoo;
		GridData vExecSQLTra;
		GridData vExecSQLMis;
		String vSqlmis = String.format("select count(*) as Counter from r5misccosts WHERE  mis_event='%s'", pChaildWO);
		String vSqlboo = String.format("select count(*) as Counter from r5bookedhours WHERE  boo_event='%s'", pChaildWO);
		String vSqltra = String.format("select count(*) as Counter from r5transactions WHERE tra_event='%s'", pChaildWO);
		vExecSQLBoo = vBooDb.getData(vSqlboo);
		vExecSQLTra = vTraDb.getData(vSqltra);
		vExecSQLMis = vMisDb.getData(vSqlmis);

		//if it equipment whose status is completed, then return error to user
		qrySQL = String.format("select evt_rstatus from r5events WHERE  evt_code='%s'", pChaildWO);
		result = dbm.getData(qrySQL);
		if (result.fieldValues.size() > 0) {
			if ("C".equals(getEquipInMECWoRStatus(pChaildWO, pOldEquip, pOldEquipOrg))) {
				vError = new ServiceError();
				vError.setFault(GenericUtility.getString("This work order cannot be deleted because it is a completed work order."));
				vError.setFaultCode("0");
			}
		}
		//if any record exists in r5bookedhours, r5misccosts, r5transactions then return error
		if (vExecSQLBoo.fieldValues.size() > 0 || vExecSQLTra.fieldValues.size() > 0 || vExecSQLMis.fieldValues.size() > 0) {
			if (Double.parseDouble(vExecSQLBoo.getFieldAsString("Counter", 0)) != 0 || Double.parseDouble(vExecSQLTra.getFieldAsString("Counter", 0)) != 0 || Double.parseDouble(vExecSQLMis.getFieldAsString("Counter", 0)) != 0) {
				vError = new ServiceError();
				vError.setFault(GenericUtility.getString("This record cannot be deleted because it is associated with another record in the system."));
				vError.setFaultCode("0");
			}
		}
		return vError;
	}
}
