// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An XML element as a tree: attributes, and child elements as properties in document order. A
 * child holding only text (and no attributes) is a String property; any other child is a
 * SoapObject. An element without content reads as "anyType{}".
 */
public class SoapObject {

	String namespace;
	String name;
	/** Text of an element that has attributes and text but no child elements */
	String text;
	ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
	public Vector<AttributeInfo> attributes = new Vector<AttributeInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	/**
	 * @return index of the first property with the name, or -1
	 */
	public int getPropertyIndex(String name) {
		for (int i = 0; i < properties.size(); i++) {
			if (properties.get(i).name.equals(name))
				return i;
		}
		return -1;
	}

	public boolean hasProperty(String name) {
		return getPropertyIndex(name) >= 0;
	}

	/**
	 * @return value of the first property with the name, or null
	 */
	public Object getProperty(String name) {
		// A name with no property gives null in this stub; ksoap2 throws a RuntimeException for
		// it, and getPropertyAsString below follows the same difference.
		int index = getPropertyIndex(name);
		return index < 0 ? null : properties.get(index).value;
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	public String getPropertyAsString(int index) {
		Object value = getProperty(index);
		return value == null ? null : value.toString();
	}

	/**
	 * @return every SoapObject property with the name, in order
	 */
	public ArrayList<SoapObject> getProperties(String name) {
		ArrayList<SoapObject> list = new ArrayList<SoapObject>();
		for (PropertyInfo info : properties) {
			if (info.name.equals(name) && info.value instanceof SoapObject)
				list.add((SoapObject) info.value);
		}
		return list;
	}

	public PropertyInfo getPropertyInfo2(int index) {
		return properties.get(index);
	}

	public void removeProperty(PropertyInfo info) {
		properties.remove(info);
	}

	/**
	 * Returns nothing in this stub, while ksoap2's addProperty returns this SoapObject so calls
	 * can be chained.
	 */
	public void addProperty(String name, Object value) {
		properties.add(new PropertyInfo(null, name, value));
	}

	public void addSoapObject(SoapObject soapObject) {
		properties.add(new PropertyInfo(soapObject.namespace, soapObject.name, soapObject));
	}

	/**
	 * @return index of the attribute with the name, or -1
	 */
	public int attributeIndex(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (attributes.get(i).name.equals(name))
				return i;
		}
		return -1;
	}

	public boolean hasAttribute(String name) {
		return attributeIndex(name) >= 0;
	}

	public Object getAttribute(String name) {
		// A missing attribute gives null in this stub; ksoap2 throws a RuntimeException instead.
		int index = attributeIndex(name);
		return index < 0 ? null : attributes.get(index).value;
	}

	public String getAttributeAsString(String name) {
		Object value = getAttribute(name);
		return value == null ? null : value.toString();
	}

	public void addAttribute(String name, Object value) {
		AttributeInfo info = new AttributeInfo();
		info.name = name;
		info.value = value;
		attributes.add(info);
	}

	public void addAttribute(AttributeInfo info) {
		attributes.add(info);
	}

	/**
	 * @return the text of a text element, else "anyType{name=value; ...}"
	 */
	@Override
	public String toString() {
		if (text != null && properties.isEmpty())
			return text;
		StringBuilder sb = new StringBuilder("anyType{");
		for (PropertyInfo info : properties) {
			sb.append(info.name).append('=').append(info.value).append("; ");
		}
		return sb.append('}').toString();
	}
}
