/*
 * Loads a JSON text bundled as a class path resource into a String. Read errors are logged and
 * swallowed, so callers only have to test for null.
 */
package com.branerix.android.eam.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JSONUtility {

	/**
	 * The text of a class path resource, e.g. "/XMLMappings/WCJOBS.json", read as UTF-8; null when
	 * it cannot be read.
	 */
	public static String readJSONFromFile(String file) {
		try {
			InputStream is = JSONUtility.class.getResourceAsStream(file);
			if (is == null)
				return null;
			// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
			// two chunks still decodes correctly.
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) > 0; )
				text.write(buffer, 0, n);
			is.close();
			return text.toString("UTF-8");
		} catch (IOException ex) {
			Logger.printStackTrace(ex);
			return null;
		}
	}
}
