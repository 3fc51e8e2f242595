/*
 * Holds the outcome of one Query request: status, fault text and code, decoded records or grid
 * data, session id, downloaded bytes and the mode actually used. getFault prefixes the fault with
 * a field label when a field reference was set, taking custom-field labels from CustomFields and
 * user-defined ones from setFieldLabel.
 */
package com.branerix.android.eam.common.service;

import com.branerix.android.eam.common.UIcls.CustomFields;
import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.struct.GridData;
import com.branerix.android.eam.common.utils.GenericUtility;

import java.util.ArrayList;

/**
 * @description This is a data object for the response from the Query method
 *  
 */
public class QueryResponse {
	public Exception						exception;				
	public QueryRequestType					requestType;
	public QueryResponseType				responseType;
	public String							fault;
	public String							faultCode;
	public String							sesionID;
	public GridData 						gridData;			
	
	public String	 						session;
	public byte[]                           fileBytes;
	public String							entityName;

	public ArrayList<Object> 						data;
	public RecordData								requestObject;
	
	// this will be set to the actual connection mode used to handle the request
	public ConnectionMode				connectionMode;
	
	private String mFieldReference;
	private String mFieldlabel;
	
	public String getFieldReference() {
		return mFieldReference;
	}

	public void setFieldReference(String mFieldReference) {
		this.mFieldReference = mFieldReference;
	}  
	
	public String getFault(){
		
		String vReturnValue = fault;
		if(!GenericUtility.isStringBlank(mFieldReference)){
			String vFieldLabel = "";
			if(isCustomField()){
				// Takes the fifth underscore-separated segment, so cust_a_b_c_d gives d; the
				// reference needs at least five segments.
				String vFieldName = mFieldReference.split("_")[4];						
				vFieldLabel = CustomFields.getCustomFieldLabel(entityName, vFieldName);
			}
			else if(isUserDefinedField()){
				vFieldLabel = getFieldLabel();
			}
			
			// With no label found the plain fault is returned; otherwise a label Status and a
			// fault Invalid give "Status : Invalid".
			if(!GenericUtility.isStringBlank(vFieldLabel)){
				StringBuffer vFault = new StringBuffer(vFieldLabel);
				vFault.append(" : ");
				vFault.append(fault);
				vReturnValue = vFault.toString();
			}
		}
		return vReturnValue;
	}
	
	public Boolean isCustomField(){
		
		// Dereferences mFieldReference, so it must be non-null; getFault calls this only after a
		// non-blank check.
		return mFieldReference.startsWith("cust_");
	}
	
	public Boolean isUserDefinedField(){
		
		return mFieldReference.startsWith("udf");
	}
	
	public void setFieldLabel(String pFieldLabel){
		mFieldlabel =pFieldLabel;
	}
	
	public String getFieldLabel(){
		return mFieldlabel;
	}
	
}
