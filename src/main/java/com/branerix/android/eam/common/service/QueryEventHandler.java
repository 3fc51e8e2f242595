/*
 * Callback through which a finished query hands its response back.
 */
package com.branerix.android.eam.common.service;

/**
 * Receives the response of a Query, on the UI thread.
 */
public interface QueryEventHandler {
	void QueryOnComplete(QueryResponse response);
}
