/*
 * Plain mutable holder for one login; every field is public, has no default and stays null until
 * assigned.
 */
package com.branerix.android.eam.common.model;

import com.branerix.android.eam.common.service.ConnectionMode;

/**
 * Credentials and server of the current login.
 */
public class LoginInfo {

	public String userName;
	public String password;
	public String organization;
	public String tenant;
	public String server;
	public String externUser;
	public ConnectionMode connectionMode;
}
