package com.branerix.android.eam.transit.controller;

import java.util.HashMap;

/**
 * Pairs a notification's payload map with its kind, which may be any enum.
 */
public class NotificationData {
	public HashMap<String, Object> 	userInfo;
	public Enum 					notificationType;
}
