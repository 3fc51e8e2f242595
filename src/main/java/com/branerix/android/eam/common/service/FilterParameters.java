/*
 * A plain holder read by LocalService.getGrid, where list order decides and seqNum is not read;
 * lparen and rparen each add a single parenthesis around the filter's condition.
 */
package com.branerix.android.eam.common.service;

/**
 * One grid filter, as added by QueryParameters.addFilter: field, value and operator, the joiner
 * to the next filter, whether it opens or closes a parenthesis, and its place in the list.
 */
public class FilterParameters {
	public String						name;
	public String						value;
	public QueryParameterOperatorType	operatorType;
	public FilterJoinerType				joinerType;
	public boolean						lparen;
	public boolean						rparen;
	public int							seqNum;
}
