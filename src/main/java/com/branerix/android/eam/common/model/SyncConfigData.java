/*
 * Plain holder, not a RecordData subclass; parameterData starts null and must be assigned before
 * use.
 */
package com.branerix.android.eam.common.model;

import java.util.HashMap;

/**
 * Sync filter setting of one grid: whether it is downloaded and its parameter values.
 */
public class SyncConfigData {

	public String gridName;
	public String download;
	public boolean isEnabled;
	public HashMap<String, Object> parameterData;
}
