// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2.serialization;

/**
 * A named value of a SoapObject: a child element, or (as AttributeInfo) an attribute.
 */
public class PropertyInfo {

	/** Namespace of the element or attribute; null or empty means none of its own */
	String namespace;
	String name;
	Object value;

	/**
	 * This constructor is package-private, while ksoap2's no-argument constructor is public.
	 */
	PropertyInfo() {
	}

	PropertyInfo(String namespace, String name, Object value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
