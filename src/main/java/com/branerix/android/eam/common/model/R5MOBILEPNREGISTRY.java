/*
 * Data holder with five text fields tying a user and a device to an app, a platform and a token.
 */
package com.branerix.android.eam.common.model;

/**
 * Registration of a device for push notifications.
 */
public class R5MOBILEPNREGISTRY extends RecordData {

	public String MPN_APPID;
	public String MPN_DEVICEID;
	public String MPN_PLATFORM;
	public String MPN_TOKEN;
	public String MPN_USER;
}
