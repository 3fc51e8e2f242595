/*
 * Two modes, connected and disconnected, choosing where requests are answered.
 */
package com.branerix.android.eam.common.service;

/**
 * Where a request is answered: by the EAM web service, or by the local database (LocalService).
 */
public enum ConnectionMode {
	ConnectedMode,
	DisconnectedMode
}
