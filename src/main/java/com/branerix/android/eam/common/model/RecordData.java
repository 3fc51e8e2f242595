/*
 * Base holder with no methods. It is Serializable, so every subclass is too, and all of its fields
 * must be serializable or transient.
 */
package com.branerix.android.eam.common.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Base of all records. Subclasses hold the values as public fields named like the columns or XML
 * elements they map to; values without such a field go into additionalFields.
 */
public class RecordData implements Serializable {

	/** Local sync state of the record, as in the DMLTYPE column: "A" added, "M" modified, "N" synced. */
	public String DMLType;
	/**
	 * Created empty for every record, so values can be put without a null check; they must
	 * themselves be serializable for the record to serialize.
	 */
	public HashMap<String, Object> additionalFields = new HashMap<String, Object>();
	/** Path of the server XML node that xmldata was taken from. */
	public String syncPath;
	/**
	 * Server XML node of the record, sent back on sync and delete. Transient because the node is not
	 * serializable; a copy made through serialization has none.
	 */
	public transient Object xmldata;
}
