package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.dal.DBManager;

/**
 * Local upkeep of the enhanced (activity) checklists.
 */
public class EnhancedChecklistService {

	/**
	 * Run when a download has completed: drops the checklist rows that still carry a temporary
	 * local code (starting with "-") although they are synced, since the server's copies of them
	 * arrive under the server codes.
	 */
	public static void cleanUpKeys() {
		new DBManager().executeNonQuery("Delete from R5ACTCHECKLISTS where dmltype = 'N' AND ACK_CODE LIKE '-%'");
	}
}
