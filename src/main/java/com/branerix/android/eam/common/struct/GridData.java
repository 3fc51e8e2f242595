/*
 * Holds tabular query results as an array of column names plus rows of String cells, with side
 * storage for binary cells. Every typed getter goes through getIndex and getFieldAsString, then
 * parses the text. Setters write back through the same index, while the row methods edit
 * fieldValues directly by position. reBuildGridForChildListView projects the rows into a new,
 * narrower grid.
 */
package com.branerix.android.eam.common.struct;

import com.branerix.android.eam.common.utils.GenericUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of a grid, from a server grid reply or a local query. fieldName holds the column names in
 * the order of the cells of each row in fieldValues. Columns are looked up by name ignoring case,
 * since server grids and local tables spell the same column differently; an unknown or null name
 * reads as null.
 */
public class GridData {

	public String[]				fieldName;
	/**
	 * Each row array must have at least fieldName.length cells, or a lookup of a late column runs
	 * past its end.
	 */
	public List<String[]>		fieldValues = new ArrayList<String[]>();
	/**
	 * moreData, currentPosition and session are paging state that reBuildGridForChildListView
	 * copies along; nothing here reads or changes them.
	 */
	public boolean				moreData;
	public int					currentPosition;
	public ArrayList<Object>	contentValues;
	public String				session;

	/**
	 * Blob cells, keyed by row and upper-case column name; the String cell of such a column stays
	 * null.
	 */
	private HashMap<String, byte[]> blobs = new HashMap<String, byte[]>();

	/**
	 * The position of the column in fieldName, ignoring case, or -1 when there is no such column.
	 */
	public int getIndex(String name) {
		if (name != null && fieldName != null) {
			for (int i = 0; i < fieldName.length; i++) {
				if (name.equalsIgnoreCase(fieldName[i]))
					return i;
			}
		}
		return -1;
	}

	public String getFieldAsString(String name, int row) {
		int index = getIndex(name);
		if (index < 0)
			return null;
		// Throws IndexOutOfBoundsException when row is outside fieldValues, even for a known
		// column.
		return fieldValues.get(row)[index];
	}

	/**
	 * Null when the cell is null or blank; the same holds for getFieldAsBigDecimal.
	 */
	public Double getFieldAsNumber(String name, int row) {
		String value = getFieldAsString(name, row);
		// Trimmed before parsing, so " 12 " reads as 12.0; text that is not a number throws
		// NumberFormatException instead of returning null.
		return isBlank(value) ? null : Double.valueOf(value.trim());
	}

	public BigDecimal getFieldAsBigDecimal(String name, int row) {
		String value = getFieldAsString(name, row);
		return isBlank(value) ? null : new BigDecimal(value.trim());
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public Date getFieldAsDate(String name, int row) {
		// A blank, unknown or unparsable cell comes back null through parseDate.
		return GenericUtility.parseDate(getFieldAsString(name, row));
	}

	public byte[] getFieldAsBlob(String name, int row) {
		// Key is the row and the upper-cased name joined by a colon, e.g. row 3 and "doc" give
		// "3:DOC". Keys stay tied to the row number, so inserting or deleting rows does not move
		// them.
		return name == null ? null : blobs.get(row + ":" + name.toUpperCase());
	}

	public void setFieldAsBlob(String name, int row, byte[] value) {
		blobs.put(row + ":" + name.toUpperCase(), value);
	}

	/**
	 * Does nothing when the grid has no such column.
	 */
	public void setFieldAsString(String name, int row, String value) {
		int index = getIndex(name);
		if (index >= 0)
			fieldValues.get(row)[index] = value;
	}

	public void setFieldAsNumber(String name, int row, double value) {
		// String.valueOf keeps the double form, so 5 is stored as "5.0".
		setFieldAsString(name, row, String.valueOf(value));
	}

	public void addRowToGrid(String[] row) {
		fieldValues.add(row);
	}

	public void addRowToGridAtLocation(String[] row, int location) {
		// Later rows shift up by one; location may equal the row count to append.
		fieldValues.add(location, row);
	}

	public void updateRowInGrid(String[] row, int location) {
		fieldValues.set(location, row);
	}

	public void deleteRowInGridAtLocation(int location) {
		fieldValues.remove(location);
	}

	/**
	 * A new grid with only the given columns, in the given order; a column this grid lacks comes
	 * out null. The paging state is kept.
	 */
	public GridData reBuildGridForChildListView(String[] fieldNames) {
		// The new grid keeps the fieldNames array it is given rather than a copy, and blobs are
		// not carried over.
		GridData grid = new GridData();
		grid.fieldName = fieldNames;
		grid.moreData = moreData;
		grid.currentPosition = currentPosition;
		grid.session = session;
		for (int row = 0; row < fieldValues.size(); row++) {
			String[] values = new String[fieldNames.length];
			for (int i = 0; i < fieldNames.length; i++)
				values[i] = getFieldAsString(fieldNames[i], row);
			grid.fieldValues.add(values);
		}
		return grid;
	}
}
