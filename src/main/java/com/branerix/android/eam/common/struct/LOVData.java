/*
 * Plain data holder handed to the list-of-values screen: server grid settings, ';'-separated
 * column descriptors, filter parameters, optional local rows and the connection mode. Almost all
 * fields are public and set directly. Only the search field list and the chosen index go through
 * accessors. Nothing here checks or splits the ';'-lists.
 */
package com.branerix.android.eam.common.struct;

import com.branerix.android.eam.common.service.ConnectionMode;
import com.branerix.android.eam.common.service.QueryParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a list of values (LOV) popup: the grid it reads, the columns it shows and returns, and
 * the values the field held when it opened. The ";"-lists (lovFields, lovFieldsID, lovKeyField,
 * lovFieldsVisible) run in column order, e.g. lovFieldsVisible "+;-" shows the first column only.
 */
public class LOVData {

	public String			lovName;
	public String			lovTitle;
	/** Grid read on the server, and its user function and data spy. */
	public String			lovGridName;
	public String			lovUserFunction;
	public String			lovDataSpyID;
	/** "LOV" or "LIST". */
	public String			lovGridType;
	public String			lovHeader;
	public String			lovRecPos;
	public String			lovRecRet;
	/** Column labels, column names, and the key columns returned to the field. */
	public String			lovFields;
	public String			lovFieldsID;
	public String			lovKeyField;
	public String			lovFieldsVisible;
	public String[]			lovDefaultValuesList;
	/** Column whose values are shown as numbers. */
	public String			lovNumberFieldName;
	/** The field also takes a typed value that is not in the list. */
	public boolean			lovIsManual;
	public boolean			isSmart;
	public boolean			lovSearchByField;
	public int				lovDefaultSearchFieldIndex;
	/**
	 * Created along with the object, so callers can add filters without a null check.
	 */
	public QueryParameters	queryParameters = new QueryParameters();
	/** Rows read from the local database; when null the grid is asked for. */
	public GridData			localLOVData;
	public ConnectionMode	connectionMode;

	private List<String>	lovSearchFields;
	/**
	 * Boxed so that unset (null) differs from index 0; setSearchFieldIndex boxes the int it is
	 * given.
	 */
	private Integer			searchFieldIndex;

	public List<String> getLovSearchFields() {
		return lovSearchFields;
	}

	public void setLovSearchFields(ArrayList<String> searchFields) {
		// Stores the caller's list itself, so later changes to that list show through
		// getLovSearchFields.
		lovSearchFields = searchFields;
	}

	/**
	 * The search field the user picked, an index into getLovSearchFields(); null until one is set.
	 */
	public Integer getSearchFieldIndex() {
		return searchFieldIndex;
	}

	public void setSearchFieldIndex(int index) {
		searchFieldIndex = index;
	}
}
