/*
 * Holds a failure message, an optional fault code and a response type for a service call. Both
 * constructors set the type to failure and leave the code null. The setters can change any field
 * later, including switching the type away from failure.
 */
package com.branerix.android.eam.common.queries.services;

import com.branerix.android.eam.common.service.QueryResponseType;

public class ServiceError {
    private String fault;
    private String faultCode;
    private QueryResponseType responseType;

    public ServiceError() {
        this.fault = null;
        this.faultCode = null;
        responseType = QueryResponseType.QueryResponseTypeFailure;
    }

    public ServiceError(String error) {
        this.fault = error;
        this.faultCode = null;
        responseType = QueryResponseType.QueryResponseTypeFailure;
    }

    public String getFault() {
        return fault;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public QueryResponseType getResponseType() {
        return responseType;
    }

    public void setFault(String faultMsg) {
        this.fault = faultMsg;
    }

    public void setFaultCode(String code) {
        this.faultCode = code;
    }

    public void setResponseType(QueryResponseType responseType) {
        this.responseType = responseType;
    }
}
