// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Posts the envelope over HTTP(S) with HttpURLConnection. A multipart reply carries the envelope
 * in its first part and a file chunk in its second (fileBytes).
 */
public class HttpTransportSE extends Transport {

	private static final String UTF_8 = "UTF-8";

	public HttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}

	@Override
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		ByteArrayOutputStream request = new ByteArrayOutputStream();
		request.write(xmlVersionTag.getBytes(UTF_8));
		XmlSerializer xw = factory.newSerializer();
		xw.setOutput(request, UTF_8);
		envelope.write(xw);
		xw.flush();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		byte[] reply;
		String contentType;
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action is always wrapped in quotes, so a null action is sent as "null" in
			// quotes; ksoap2 sends the action as given and uses an empty quoted string for null.
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream os = connection.getOutputStream();
			os.write(request.toByteArray());
			os.close();

			// a SOAP fault comes with status 500: its envelope is in the error stream
			int status = connection.getResponseCode();
			InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (is == null)
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) > 0;) {
				bos.write(buffer, 0, n);
			}
			is.close();
			reply = bos.toByteArray();
			contentType = connection.getContentType();
		} finally {
			connection.disconnect();
		}

		fileBytes = null;
		int b = contentType == null ? -1 : contentType.toLowerCase().indexOf("boundary=");
		if (b >= 0 && contentType.toLowerCase().startsWith("multipart/")) {
			String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
			byte[][] parts = splitMultipart(reply, ("--" + boundary).getBytes(UTF_8));
			reply = parts[0];
			fileBytes = parts[1];
		}
		responseDump = debug ? new String(reply, UTF_8) : null;

		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(reply), null);
		envelope.parse(parser);
	}

	/**
	 * @return the bodies of the first two parts (the second may be null)
	 */
	private static byte[][] splitMultipart(byte[] data, byte[] delimiter) throws IOException {
		byte[][] parts = new byte[2][];
		int pos = indexOf(data, delimiter, 0);
		for (int i = 0; i < 2 && pos >= 0; i++) {
			int start = indexOf(data, "\r\n\r\n".getBytes(UTF_8), pos + delimiter.length);
			int next = indexOf(data, delimiter, pos + delimiter.length);
			if (start < 0 || next < 0 || start > next)
				break;
			// the CRLF before a delimiter belongs to the delimiter
			parts[i] = Arrays.copyOfRange(data, start + 4, Math.max(start + 4, next - 2));
			pos = next;
		}
		if (parts[0] == null)
			throw new IOException("Multipart reply without parts");
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length)
				return i;
		}
		return -1;
	}
}
