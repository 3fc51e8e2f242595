// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2;

import org.kxml2.kdom.Node;

/**
 * A SOAP 1.1 Fault read from a reply body.
 */
public class SoapFault {

	/**
	 * Unlike ksoap2's SoapFault, which extends IOException, this class cannot be thrown.
	 */
	public String faultcode;
	public String faultstring;
	/** The detail element (its children are those of the reply's detail), null when absent */
	public Node detail;
}
