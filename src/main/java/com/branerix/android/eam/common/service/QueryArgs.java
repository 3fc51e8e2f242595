/*
 * Carries one request from Query to its background task: the request kind and its inputs, a
 * snapshot of the caller's connection settings and delegate, and the response slot that the task
 * fills before completion.
 */
package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.model.RecordData;

public class QueryArgs {
	public QueryRequestType 		requestType;
	
	public String					requestName;
	public String					functionName;
	
	// used to fetch the Grid data
	 public int 					rows;
	 public int 					currentPosition;
	 public String 				dataSpyId;
	 
	public QueryParameters			parameters;
	public QueryResponse			response;
	public RecordData				model;
	public GridQueryType			type;
	
	public QueryEventHandler		delegate;
	public ConnectionMode			connectionMode;
	public boolean					terminateSession = true;
	public String					sessionID = "";
	
	public String					fileName;
	public byte[]					fileData;
	
}
