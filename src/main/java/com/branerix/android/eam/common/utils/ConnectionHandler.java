/*
 * Callback for ConnectionCheck, called on the UI thread with the probe result.
 */
package com.branerix.android.eam.common.utils;

/**
 * Told the outcome of a ConnectionCheck, with the parameters the check was started with.
 */
public interface ConnectionHandler {
	void connectionCheck(Object[] params, Boolean connectionStatus);
}
