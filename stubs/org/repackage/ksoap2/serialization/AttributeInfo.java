// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2.serialization;

/**
 * An attribute of a SoapObject. A name of the form "xmlns:p" declares the prefix p when written.
 */
public class AttributeInfo extends PropertyInfo {
}
