/*
 * Checks that a rollback through the local service puts back a synced work order's own field and
 * its comment rows, even after those comments were removed locally. It seeds the database with
 * plain SQL, loads the work order as a model, edits and syncs it, wipes the comments, asks for the
 * rollback of the same model, then reads both tables back.
 */
package com.branerix.android.eam.transit;

import static org.junit.Assert.assertEquals;

import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5EVENTS;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.service.LocalService;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryParameters;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.transit.controller.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rolling back a work-order change offline, as the transaction log asks the local service to. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderRollbackJobTest {

	/**
	 * Every request goes to the R5EVENTS store, and only the first item of the reply's data is
	 * handed back, so each call made here expects at least one item.
	 */
	static Object run(QueryRequestType type, RecordData model, QueryParameters parameters) {
		QueryArgs args = new QueryArgs();
		args.requestType = type;
		args.requestName = "R5EVENTS";
		args.model = model;
		args.parameters = parameters;
		return new LocalService().runRequest(args).data.get(0);
	}

	@Test
	public void rollingBackAChangeRestoresEachCommentOfTheWorkOrder() throws Exception {
		SignedIn.signIn(FunctionType.WORKORDER, FunctionType.WOCOMMENT);
		DBManager db = new DBManager();
		db.executeNonQuery("INSERT INTO R5UCODES (UCO_RENTITY, UCO_CODE, UCO_RCODE) VALUES ('EVST', 'R', 'R'), ('ENTP', 'EVNT', 'EVNT')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5INSTALL (INS_CODE, INS_DESC) VALUES ('INCRLINO', '10')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5EVENTS (EVT_CODE, EVT_ORG, EVT_DESC, EVT_STATUS, EVT_TYPE) VALUES ('W1', 'ORG1', 'Pump', 'R', 'JOB')", new Object[0]);
		db.executeNonQuery("INSERT INTO R5ADDETAILS (ADD_CODE, ADD_RENTITY, ADD_LINE, ADD_ENTITY, ADD_TYPE, ADD_TEXT, DMLTYPE)"
				+ " VALUES ('W1', 'EVNT', 10, 'EVNT', '*', 'Seal worn', 'N'), ('W1', 'EVNT', 20, 'EVNT', '*', 'Seal ordered', 'N')", new Object[0]);
		QueryParameters key = new QueryParameters();
		key.addField("JOBNUM", "W1");
		key.addField("ORGANIZATIONCODE", "ORG1");
		R5EVENTS wo = (R5EVENTS) run(QueryRequestType.QueryRequestTypeGetModel, null, key);
		wo.EVT_DESC = "Pump overhaul";
		run(QueryRequestType.QueryRequestTypeSync, wo, null);
		// Without this wipe, the comment assertion would pass even if the rollback left the
		// comments alone.
		db.executeNonQuery("DELETE FROM R5ADDETAILS", new Object[0]);

		run(QueryRequestType.QueryRequestTypeRollback, wo, null);

		assertEquals("Pump", db.queryScalar("SELECT EVT_DESC FROM R5EVENTS"));
		// Sorting first makes the check ignore row order; 'Seal ordered' comes before 'Seal worn'.
		assertEquals("Seal ordered|Seal worn", db.queryScalar("SELECT group_concat(ADD_TEXT, '|') FROM (SELECT ADD_TEXT FROM R5ADDETAILS ORDER BY ADD_TEXT)"));
	}
}
