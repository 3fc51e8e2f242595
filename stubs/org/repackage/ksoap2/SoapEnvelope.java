// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2;

import org.kxml2.kdom.Element;

/**
 * The parts of a SOAP 1.1 envelope: header elements in and out, the body read from a reply, and
 * the schema namespaces declared on the envelope.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	/** Namespace of the SOAP 1.1 envelope */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public String xsd = "http://www.w3.org/2001/XMLSchema";
	public String xsi = "http://www.w3.org/2001/XMLSchema-instance";

	/** Header elements written with the request */
	public Element[] headerOut;
	/** Header elements of the parsed reply, null when it had no header */
	public Element[] headerIn;
	/** First element of the parsed body: a SoapObject, or a SoapFault */
	public Object bodyIn;

	/**
	 * @param version only VER11 is used; the envelope is always SOAP 1.1
	 */
	public SoapEnvelope(int version) {
	}
}
