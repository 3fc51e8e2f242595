package com.branerix.android.eam.common.service;

import android.os.AsyncTask;

import com.branerix.android.eam.common.utils.GenericUtility;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class ReachabilityTest {

	//
	// test network and server reachability
	//
	public static boolean isEAMServerAvailable() {
		
		// Blocks the caller, polling every 100 ms until the background check finishes. There is no
		// upper limit beyond the 1500 ms connect timeout.
		ReachabilityHandler h = new ReachabilityHandler();
		h.execute( new String[]{} );
		
		// wait for async test to complete
		while( !h.NetworkTestDone ) {
			try {
				Thread.sleep( 100 );
			}
			catch( InterruptedException ex ) {
				// ignore
			}
		}
		
		return h.serverAvailable;
	}
	
	
	
	
	//
	// async handler
	//
	protected static class ReachabilityHandler extends AsyncTask<String, Void,String> {
		
		public boolean NetworkTestDone = false;
		public boolean serverAvailable = false;
		
		@Override
		protected String doInBackground( String... uri ) {
			// Inside the handler this calls the private instance method below, not the outer
			// static method.
			serverAvailable = isEAMServerAvailable();
			NetworkTestDone = true;
			return null;
	    }
		
		
		/**
		 * returns String-host portion from the Server URL
		 *
		 */
		private String getEAMHostName() {
			String serverURL = GenericUtility.getSessionUser().getServerURL();
			// On a malformed URL this returns "", and the connection attempt below then fails.
			String host = "";
			try {
				URL url = new URL( serverURL );
					host = url.getHost();
			} 
			catch (MalformedURLException e) {
				// ignore
			}
			return host;
		}

		
		
		/**
		 * returns int-URL port portion from the Server URL
		 * 
		 */
		private int getEAMHostPort() {
			String serverURL = GenericUtility.getSessionUser().getServerURL();
			int port = 0;
			try {
				URL url = new URL(serverURL);
				port = url.getPort();
				// getPort returns -1 when the URL has no port, so the scheme default is used: 443
				// for https, 80 otherwise.
				if( port < 0 ) {
					// use default ports for protocols if none specified
					if( url.getProtocol().equals( "https" ))
						port = 443;
					else
						port = 80;	
				}
			} 
			catch (MalformedURLException e) {
				// ignore
			}
			return port;
		}

		
		
		/**
		 * verifies that the configured EAM server is reachable. 
		 * @return - boolean indicating network reachability for the EAM server
		 */
		private boolean isEAMServerAvailable() {
			Socket socket = new Socket();
			boolean isReachable = false;
			try {
				// Any failure, whether name lookup, a bad port or a timeout after 1500 ms, is
				// treated as unreachable.
				InetAddress server = InetAddress.getByName(getEAMHostName());
				SocketAddress endPoint = new InetSocketAddress(server, getEAMHostPort());
				socket.connect(endPoint, 1500);
				isReachable = true;
			} 
			catch (Exception e) {
				// ignore
			} 
			finally {
				// The socket is closed only if it connected. Connecting is the whole test, and no
				// data is exchanged.
				if (socket.isConnected()) {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
			}		
			return isReachable;
		}
	}
}
