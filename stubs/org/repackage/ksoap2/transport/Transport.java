// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2.transport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends an envelope to a service URL and reads the reply into it.
 */
public abstract class Transport {

	protected String url;
	/** Connect and read timeout in milliseconds */
	protected int timeout;
	protected String xmlVersionTag = "";

	/** Keep the reply text in responseDump */
	public boolean debug;
	/** Text of the last reply envelope (set when debug is on) */
	public String responseDump;
	/** File chunk that came with the last reply as a MIME attachment, else null */
	public byte[] fileBytes;

	public Transport(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * @param tag text put in front of every request envelope, e.g. an XML declaration
	 */
	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	/**
	 * @return the host name of the service URL, without scheme or port
	 */
	public String getHost() throws MalformedURLException {
		return new URL(url).getHost();
	}

	public abstract void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException;
}
