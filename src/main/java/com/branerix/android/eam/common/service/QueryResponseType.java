/*
 * Outcome of a query: success, failure, or a pending user confirmation.
 */
package com.branerix.android.eam.common.service;

/**
 * Confirm means the request stopped at a question for the user; the text is in the fault.
 */
public enum QueryResponseType {
	QueryResponseTypeSuccess,
	QueryResponseTypeFailure,
	QueryResponseTypeConfirm
}
