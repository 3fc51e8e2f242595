/*
 * Builds the SOAP header elements for the service requests and sends the envelope. The two public
 * header methods differ only in the licence element they pass to getHeader. getHeader assembles
 * the common elements in a fixed order, and createElement makes every node. getHttpsCertificate
 * replaces the process-wide HTTPS socket factory, so it affects every later HttpsURLConnection.
 * getstr_soap turns a request into envelope XML for logging.
 */
package com.branerix.android.eam.common.utils;

import com.branerix.android.eam.common.config.Constants;
import com.branerix.android.eam.common.config.Variables;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers for the SOAP web service calls: the security and session header, the HTTPS set-up
 * and the call itself.
 */
public class WSUtils {

	/**
	 * Key sent instead of a device licence by the requests that run without one (AddPrinter,
	 * BCTERM). The real key is not part of this code.
	 */
	public static String BYPASS_KEY = "<BYPASS_KEY>";

	/**
	 * Prefix bound to Constants.HMS_LEGACY_EAM_NS on the device, organization, session and
	 * scenario elements; the SessionId child gets the namespace without a prefix.
	 */
	private static final String EAM_PREFIX = "dstm";

	public static String getByPassKey() {
		return BYPASS_KEY;
	}

	/**
	 * Sets up the following HTTPS connections to check the server's certificate and its host
	 * name with the platform's defaults.
	 * @param pHost - String. Host (or URL) of the server about to be called
	 */
	public static void getHttpsCertificate(String pHost) {
		try {
			SSLContext vContext = SSLContext.getInstance("TLS");
			// Passing null key managers, trust managers and random source makes init use the
			// platform's default key store, trust store and SecureRandom.
			vContext.init(null, null, null);
			// This replaces the default factory for every HttpsURLConnection opened later in the
			// process, whatever host it targets.
			HttpsURLConnection.setDefaultSSLSocketFactory(vContext.getSocketFactory());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * @return the request as the XML of a SOAP envelope body, for debugging
	 */
	public static String getstr_soap(SoapObject pSoapObject) {
		try {
			SoapSerializationEnvelope vEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			vEnvelope.dotNet = true;
			vEnvelope.setOutputSoapObject(pSoapObject);
			StringWriter vWriter = new StringWriter();
			XmlSerializer vSerializer = XmlPullParserFactory.newInstance().newSerializer();
			vSerializer.setOutput(vWriter);
			vEnvelope.write(vSerializer);
			// The serializer is flushed so the writer holds the whole envelope before toString
			// reads it.
			vSerializer.flush();
			return vWriter.toString();
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// A serializer failure yields null instead of an exception, so the caller must allow
			// for a missing dump.
			return null;
		}
	}

	/**
	 * Header for a call under the device licence: user token, device id, address, organization
	 * and session.
	 */
	public static Element[] getEAMWSSecHeader(String pUser, String pPassword, String pServiceUrl,
			String pOrganization, String pSessionId, boolean pTerminateSession) {
		Element vDevice = createElement(EAM_PREFIX, Constants.HMS_LEGACY_EAM_NS, "UsageIdentification", Variables.DEVICE_ID);
		// The device id is the element text. The type attribute uses the null namespace, so it is
		// written without a prefix.
		vDevice.setAttribute(null, "type", "Mobile");
		return getHeader(pUser, pPassword, pServiceUrl, pOrganization, pSessionId, pTerminateSession, vDevice);
	}

	/**
	 * Header for a call without the device licence: as getEAMWSSecHeader, with the bypass key as a
	 * binary security token in place of the device id.
	 */
	public static Element[] getEAMWSSecHeader_SuperKey(String pUser, String pPassword, String pServiceUrl,
			String pOrganization, String pSessionId, boolean pTerminateSession) {
		// The bypass key takes the place of the whole UsageIdentification element, so these
		// headers carry no device id at all.
		Element vKey = createElement("wsse", Constants.SOAP_WSSE_NS, "BinarySecurityToken", getByPassKey());
		return getHeader(pUser, pPassword, pServiceUrl, pOrganization, pSessionId, pTerminateSession, vKey);
	}

	/**
	 * Sends the envelope; its bodyIn holds the reply (or the fault) afterwards.
	 */
	public static void callService(SoapSerializationEnvelope pEnvelope, Transport pTransport) throws Exception {
		// The SOAP action argument is empty, and pTransport supplies the endpoint. Exceptions from
		// the transport reach the caller unchanged.
		pTransport.call("", pEnvelope);
	}

	/**
	 * wsse:Security/UsernameToken (Username, Password), the licence element, wsa:To, Organization,
	 * Session/SessionId of a running session, and SessionScenario "start" (no session yet) or
	 * "terminate" (one-off call, or end of the session).
	 */
	private static Element[] getHeader(String pUser, String pPassword, String pServiceUrl, String pOrganization,
			String pSessionId, boolean pTerminateSession, Element pLicence) {
		// Example of the resulting order: session id ABC with pTerminateSession false gives
		// Security, licence, To, Organization, Session. No session id gives the same four, then
		// SessionScenario start. ABC with true gives Session followed by SessionScenario
		// terminate.
		ArrayList<Element> vHeader = new ArrayList<Element>();

		Element vToken = createElement(null, null, "UsernameToken", null);
		vToken.addChild(Node.ELEMENT, createElement(null, null, "Username", pUser));
		vToken.addChild(Node.ELEMENT, createElement(null, null, "Password", pPassword));
		Element vSecurity = createElement("wsse", Constants.SOAP_WSSE_NS, "Security", null);
		vSecurity.addChild(Node.ELEMENT, vToken);
		vHeader.add(vSecurity);
		vHeader.add(pLicence);
		vHeader.add(createElement("wsa", Constants.SOAP_ADDRESSING_NS, "To", pServiceUrl));
		vHeader.add(createElement(EAM_PREFIX, Constants.HMS_LEGACY_EAM_NS, "Organization", pOrganization));

		// A null and an empty session id both count as no session, so neither produces a Session
		// element.
		boolean vHasSession = pSessionId != null && pSessionId.length() > 0;
		if (vHasSession) {
			Element vSession = createElement(EAM_PREFIX, Constants.HMS_LEGACY_EAM_NS, "Session", null);
			vSession.addChild(Node.ELEMENT, createElement(null, Constants.HMS_LEGACY_EAM_NS, "SessionId", pSessionId));
			vHeader.add(vSession);
		}
		// With a session and pTerminateSession false no scenario element is sent, which lets the
		// running session continue. Terminate wins over start when there is no session.
		if (pTerminateSession || !vHasSession) {
			vHeader.add(createElement(EAM_PREFIX, Constants.HMS_LEGACY_EAM_NS, "SessionScenario", pTerminateSession ? "terminate" : "start"));
		}
		// The array is pre-sized so toArray fills it in place, keeping the order in which the
		// elements were added above.
		return vHeader.toArray(new Element[vHeader.size()]);
	}

	/**
	 * Builds one kDOM element. The prefix is bound only when one is given, and a null text leaves
	 * the element empty so children can be added to it.
	 */
	private static Element createElement(String pPrefix, String pNamespace, String pName, String pText) {
		Element vElement = new Element().createElement(pNamespace, pName);
		if (pPrefix != null)
			vElement.setPrefix(pPrefix, pNamespace);
		if (pText != null)
			vElement.addChild(Node.TEXT, pText);
		return vElement;
	}
}
