/*
 * Drives FlexBusinessRulesService through BaseService.runRequest on the user database copied from
 * the assets, then reads R5QUEUE to pin down how Add, Sync and Delete requests of an R5FLEXSQL
 * rule become queue rows. Each test builds a model with rule and hands it to run with a request
 * type. It then compares QUE_DMLFLAG and QUE_TABLEKEY, and the R5ROLLBACKDATA and R5ERRORLOG rows
 * linked to them. The DBManager connection is static, so openDatabase closes any connection left
 * open before it opens its own, and closeDatabase closes it after every test so the next one
 * starts fresh.
 */
package com.branerix.android.eam.common.queries.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.android.eam.common.dal.DBAdmin;
import com.branerix.android.eam.common.dal.DBManager;
import com.branerix.android.eam.common.model.R5FLEXSQL;
import com.branerix.android.eam.common.service.QueryArgs;
import com.branerix.android.eam.common.service.QueryRequestType;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The R5QUEUE rules of BaseService, driven through FlexBusinessRulesService on the shipped user
 * database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseServiceQueueTest {

	/**
	 * Queue key of an R5EVENTS POST-INSERT rule, without its sequence. The tests append FLX_SEQ,
	 * so rule("10") is expected as KEY + "10" in both QUE_TABLEKEY and QUE_PARAMETERS.
	 */
	private static final String KEY = "FLX_TABLE=R5EVENTS^FLX_TRIGGER=POST-INSERT^FLX_SEQ=";

	private DBManager db;

	@Before
	public void openDatabase() {
		// The same start-up steps as EAMAndroidApplication.onCreate.
		GenericUtility.setApplicationContext(RuntimeEnvironment.getApplication().getApplicationContext());
		DBAdmin.copyDatabaseIfNeeded(null);
		// The connection is static: drop one left by an earlier test, whose files are gone.
		new DBManager().closeConnection();
		db = new DBManager();
	}

	@After
	public void closeDatabase() {
		db.closeConnection();
	}

	/**
	 * FLX_SEQ_OLD equals FLX_SEQ, so a Sync sees no change of sequence;
	 * deleteQueueDropsTheRecordsRowsBackupsAndErrors sets it apart to force a change of key.
	 */
	private static R5FLEXSQL rule(String seq) {
		R5FLEXSQL rule = new R5FLEXSQL();
		rule.FLX_TABLE = "R5EVENTS";
		rule.FLX_TRIGGER = "POST-INSERT";
		rule.FLX_SEQ = seq;
		rule.FLX_SEQ_OLD = seq;
		rule.FLX_STMT = "select 1";
		return rule;
	}

	private static void run(BaseService service, QueryRequestType type, R5FLEXSQL rule) {
		QueryArgs args = new QueryArgs();
		args.requestType = type;
		args.model = rule;
		service.runRequest(args);
	}

	/**
	 * Writes the rule straight to R5FLEXSQL with DMLTYPE 'N' and no queue row, so later requests
	 * on it queue M and D rows rather than an add. seq is spliced in unquoted and must be numeric.
	 */
	private void addSyncedRule(String seq) {
		db.executeNonQuery("INSERT INTO R5FLEXSQL (FLX_TABLE, FLX_TRIGGER, FLX_SEQ, FLX_STMT, DMLTYPE) "
				+ "VALUES ('R5EVENTS', 'POST-INSERT', " + seq + ", 'select 1', 'N')");
	}

	/**
	 * Ordered by QUE_ID, so the row index follows the order in which the requests were queued.
	 */
	private GridData queue() {
		return db.getData("SELECT QUE_ID, QUE_TABLENAME, QUE_TABLEKEY, QUE_PARAMETERS, QUE_DMLFLAG, QUE_SKIPFLAG FROM R5QUEUE ORDER BY QUE_ID");
	}

	@Test
	public void addIsQueuedOnceAndTakesTheBackup() {
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeAdd, rule("10"));
		GridData queue = queue();
		assertEquals(1, queue.fieldValues.size());
		String queId = queue.getFieldAsString("QUE_ID", 0);
		assertEquals("R5FLEXSQL", queue.getFieldAsString("QUE_TABLENAME", 0));
		assertEquals(KEY + "10", queue.getFieldAsString("QUE_TABLEKEY", 0));
		assertEquals(KEY + "10", queue.getFieldAsString("QUE_PARAMETERS", 0));
		assertEquals("A", queue.getFieldAsString("QUE_DMLFLAG", 0));
		assertEquals("N", queue.getFieldAsString("QUE_SKIPFLAG", 0));

		// A backup not yet tied to a queue row, as DataRollBackService leaves it before a change.
		db.executeNonQuery("INSERT INTO R5ROLLBACKDATA (RBK_MODELNAME) VALUES ('R5FLEXSQL')");
		R5FLEXSQL edited = rule("10");
		edited.FLX_STMT = "select 2";
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeSync, edited);

		// Editing the unsent rule keeps the single add, in its place.
		queue = queue();
		assertEquals(1, queue.fieldValues.size());
		assertEquals(queId, queue.getFieldAsString("QUE_ID", 0));
		assertEquals("A", queue.getFieldAsString("QUE_DMLFLAG", 0));
		// The backup inserted without RBK_QUEID must now carry the id of the surviving add row.
		assertEquals(queId, db.queryScalar("SELECT RBK_QUEID FROM R5ROLLBACKDATA"));
	}

	@Test
	public void changesAndDeletesAreAppended() {
		addSyncedRule("20");
		// Each Sync of the already stored rule appends its own M row rather than merging with the
		// one before, and the Delete appends a D row after them, all under the same key.
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeSync, rule("20"));
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeSync, rule("20"));
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeDelete, rule("20"));

		GridData queue = queue();
		assertEquals(3, queue.fieldValues.size());
		String[] flags = {"M", "M", "D"};
		for (int i = 0; i < flags.length; i++) {
			assertEquals(flags[i], queue.getFieldAsString("QUE_DMLFLAG", i));
			assertEquals(KEY + "20", queue.getFieldAsString("QUE_TABLEKEY", i));
		}
	}

	@Test
	public void rollBackQueuesNothingAndEndsWithTheNextService() {
		addSyncedRule("30");
		FlexBusinessRulesService service = new FlexBusinessRulesService();
		// rollBackRecord is a static flag on BaseService. While it is set, the Sync writes no
		// queue row and leaves DMLTYPE at 'N'.
		BaseService.rollBackRecord = true;
		run(service, QueryRequestType.QueryRequestTypeSync, rule("30"));
		assertEquals(0, queue().fieldValues.size());
		assertEquals("N", db.queryScalar("SELECT DMLTYPE FROM R5FLEXSQL WHERE FLX_SEQ = 30"));

		// Running the next request on a fresh service clears the flag and queues an M row as
		// usual.
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeSync, rule("30"));
		assertFalse(BaseService.rollBackRecord);
		assertEquals("M", queue().getFieldAsString("QUE_DMLFLAG", 0));
	}

	@Test
	public void deleteQueueDropsTheRecordsRowsBackupsAndErrors() {
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeAdd, rule("40"));
		// The backup is tied to the add just queued through MAX(QUE_ID), and the error row uses
		// that add's key. This is why both are expected to disappear together with the add under
		// the old key.
		db.executeNonQuery("INSERT INTO R5ROLLBACKDATA (RBK_QUEID) SELECT MAX(QUE_ID) FROM R5QUEUE");
		db.executeNonQuery("INSERT INTO R5ERRORLOG (ERL_TABLENAME, ERL_TABLEKEY) VALUES ('R5FLEXSQL', '" + KEY + "40')");

		// A new sequence for the unsent rule drops the add under the old key and queues a new one.
		R5FLEXSQL moved = rule("41");
		moved.FLX_SEQ_OLD = "40";
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeSync, moved);
		GridData queue = queue();
		assertEquals(1, queue.fieldValues.size());
		assertEquals(KEY + "41", queue.getFieldAsString("QUE_TABLEKEY", 0));
		assertEquals("0", db.queryScalar("SELECT COUNT(*) FROM R5ROLLBACKDATA"));
		assertEquals("0", db.queryScalar("SELECT COUNT(*) FROM R5ERRORLOG"));

		// Deleting the unsent rule leaves nothing to upload.
		run(new FlexBusinessRulesService(), QueryRequestType.QueryRequestTypeDelete, moved);
		// With its add still queued, the Delete removes that add instead of appending a D row.
		assertTrue(queue().fieldValues.isEmpty());
	}
}
