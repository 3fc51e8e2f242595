package com.branerix.android.eam.common.service;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryParameters {

	private HashMap<String, Object>		_requiredParameters = new HashMap<String, Object>();
	/**
	 * The getters below return these live collections, so changes made through them affect this
	 * object.
	 */
	HashMap<String, Object> 			_optionalParameters = new HashMap<String,Object>();
	ArrayList<FilterParameters> 		_filterParameters  = new ArrayList<FilterParameters>();
	ArrayList<Object>							_sortParameters = new ArrayList<Object>();
	
	
	/**
	 * add a required field to SOAP packet
	 * @param name
	 * @param value
	 */
	public void addField(String name, Object value) {
		if(_requiredParameters == null)
			_requiredParameters = new HashMap<String, Object>();
			_requiredParameters.put(name, value);
	}
	
	/*
	 * Add a filter with default parameters
	 * @param name - field name
	 * @param value - field value
	 */
	public void addFilter(String name,String value)
	{
		// The default filter is an equality test joined by AND, with no parentheses and sequence
		// number 1.
		addFilter(name, value, 
				QueryParameterOperatorType.QueryParameterOperatorEqual, 
				FilterJoinerType.FilterJoinerAnd, false, false, 1);
	}
	
	/*
	 * Add a filter to the queryParameter 
	 * @param name - field name
	 * @param value - field value
	 * @param operator - the operator condition for the filter
	 */
	public void addFilter(String name,String value,QueryParameterOperatorType  operator)
	{
		// Unlike the two-argument form, this wraps the filter in both a left and a right
		// parenthesis.
		addFilter(name, 
				value, 
				operator, 
				FilterJoinerType.FilterJoinerAnd, 
				true, true, 
				1);
	}
	
	/**
	 * add filter criteria for operator based and/or queries				
	 * @param name - the field name
	 * @param value - the field value
	 * @param operator - the operator condition for the filter
	 * @param joiner -A logical Operator to use between filters
	 * @param lparen - filter opens a left parenthesis
	 * @param rparen -filter closes a right parenthesis
	 * @param seqNum - sequence number for the filter in the filter List
	 * 
	 */
	
	public void addFilter(String name,
							String value,
							QueryParameterOperatorType  operator,
							FilterJoinerType joiner,
							boolean lparen,
							boolean rparen,
							int seqNum)
	{
		FilterParameters filterParms = new FilterParameters();
		filterParms.name = name;
		filterParms.value = value;
		filterParms.operatorType = operator;
		filterParms.joinerType =joiner;
		filterParms.lparen = lparen;
		filterParms.rparen =rparen;
		filterParms.seqNum = seqNum;
		if(_filterParameters == null)
			_filterParameters = new ArrayList<FilterParameters >();
			_filterParameters.add(filterParms);
		
	}	
	
	/**
	 * Add a optional parameter
	 * @param name - The name of the field
	 * @param value - The value of the field
	 * @param type - The field type
	 */
	public void addOptionalParameter(String name, Object value, String type) {
		if(_optionalParameters == null)
			_optionalParameters = new HashMap<String, Object>();
		
			if(value == null)
				value = "";
			
			// Stored as a two-element list of value then type. A null value is kept as "".
			ArrayList<Object> array = new ArrayList<Object>();
			array.add(value);
			array.add(type);
			
			_optionalParameters.put(name, array);
	}
	
	
	/*
	 * Add a sort field to the queryParameter 
	 * @param name - field name
	 * @param sortType - The sortType for the field
	 */
	public void addSort(String name,SortType sortType)
	{
		if(_sortParameters == null)
			_sortParameters = new ArrayList<Object>();
		
			// Each sort entry is a two-element list of field name then sort type, kept in
			// insertion order.
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(name);
			values.add(sortType);
			_sortParameters.add(values);
	}
	
	/* 
	 * delete a filter in the list of filters
	 *@param fieldName - The fieldname to be deleted
	 */
	public void deleteFilter(String fieldName){
		// Removes only the first match. The break is required, because removing while iterating
		// further would throw ConcurrentModificationException.
		for(FilterParameters _param : _filterParameters){
			// Matches by reference first so that a null name can match a null field name.
			if(_param.name == fieldName || (_param.name != null && _param.name.equals(fieldName))){
				_filterParameters.remove(_param);
				break;
			}
		}
	}
	
	/*
	 * Return list of fields added to the queryParameter
	 */
	public HashMap<String, Object> getFields(){
		return _requiredParameters;
	}
	
	/**
	 * Return the list of filter parameters.
	 *@return the list of filter parameters
	 */
	public ArrayList<FilterParameters> getFilterParameters(){
		return _filterParameters;
	}
	
	
	
	/**
	 * Return the list of optional parameters.
	 * @return the list of optional parameters
	 */
	public HashMap<String, Object> getOptionalParameters() {
		return _optionalParameters;
	}
	
	/**
	 * Return the value of an optional param, given its name
	 * @param param The name of the optional paramter
	 * @return The value of the optional parameter
	 */
	public String getOptionalParamValue(String param) {
		
		String value = null;
		ArrayList<Object> parameter = (ArrayList<Object>) _optionalParameters.get(param);
		if(parameter != null){
			// Casts the first element to String, so a non-String value would throw
			// ClassCastException.
			value = (String) parameter.get(0);
		}
		return value;
	}
	
	/**
	 * Return the list of sort parameters.
	 *@return the list of sort parameters
	 */
	public ArrayList<Object> getSortParameters(){
		return _sortParameters;
	}
	
	/**
	 * update the filter field value and the operator
	 */
	public void updateFilter(String name,String value,QueryParameterOperatorType  operator)
	{
		// Unlike deleteFilter, this updates every filter with a matching name.
		for(FilterParameters _param : _filterParameters)
		{
			if(_param.name == name || (_param.name != null && _param.name.equals(name)))
			{
					_param.value = value;
					_param.operatorType = operator;
			}
		}
		
	}
	
}
