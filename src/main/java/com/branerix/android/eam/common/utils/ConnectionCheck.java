/*
 * Background reachability probe: doInBackground opens and closes a TCP socket to the session
 * user's server, and onPostExecute reports the result to observer. observer must be set before
 * execute. The params array is saved on the worker thread and handed back on the UI thread.
 */
package com.branerix.android.eam.common.utils;

import android.os.AsyncTask;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Checks in the background whether the EAM server can be reached, then tells the observer on the
 * UI thread. The parameters given to execute (the first names the action that waits for the
 * answer) are handed back unchanged. Like any AsyncTask, one check runs once.
 */
public class ConnectionCheck extends AsyncTask<Object, Void, Boolean> {

	public ConnectionHandler observer;
	private Object[] params;

	@Override
	protected Boolean doInBackground(Object... params) {
		this.params = params;
		// the server counts as reachable when a connection to its host and port opens within 1.5 s
		Socket socket = new Socket();
		try {
			URL url = new URL(GenericUtility.getSessionUser().getServerURL());
			// A URL without an explicit port uses its scheme's default, e.g. 443 for https.
			int port = url.getPort() >= 0 ? url.getPort() : url.getDefaultPort();
			socket.connect(new InetSocketAddress(url.getHost(), port), 1500);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean connected) {
		if (observer != null)
			observer.connectionCheck(params, connected);
	}
}
