/*
 * Keeps named values in one static map that every caller shares for the life of the process.
 * Setting a name again replaces its value, and reading an unset name gives null.
 */
package com.branerix.android.eam.common.utils;

import java.util.HashMap;

/**
 * Process-wide properties, such as the session password, held in memory only. The "Enc" accessors
 * and getDecryptedString pair with the stored form the login screen keeps in its preferences;
 * that form is the value as given, so they return it unchanged.
 */
public class GlobalInfo {

	private static final HashMap<String, Object> properties = new HashMap<String, Object>();

	public static void setGlobalInfoProperty(String name, Object value) {
		properties.put(name, value);
	}

	public static Object getGlobalInfoProperty(String name) {
		return properties.get(name);
	}

	public static void setEncGlobalInfoProperty(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * The value set under name, null when none was set.
	 */
	public static String getEncGlobalInfoProperty(String name) {
		// The cast throws ClassCastException when the name was set through setGlobalInfoProperty
		// to a value that is not a String.
		return getDecryptedString((String) properties.get(name));
	}

	public static String getDecryptedString(String value) {
		return value;
	}
}
