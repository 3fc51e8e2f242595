// A small stand-in for the repackaged ksoap2 library: own code, written from what its callers in
// this app use of it.
package org.repackage.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.repackage.ksoap2.SoapEnvelope;
import org.repackage.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a SoapObject request into a SOAP 1.1 envelope and reads a reply envelope back into
 * SoapObjects. No xsi:type information is written or read: every value is text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String ENVELOPE = "Envelope";
	private static final String HEADER = "Header";
	private static final String BODY = "Body";

	/** When writing, each element whose namespace has no prefix yet is written as the default namespace */
	public boolean dotNet;
	/**
	 * When parsing, child elements keep no namespace of their own (they are written in their
	 * parent's); when false they keep the namespace they were read with.
	 */
	public boolean implicitTypes;

	private SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * No id/root/type adornments are written by this envelope either way.
	 */
	public void setAddAdornments(boolean addAdornments) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Writes Envelope, Header (the headerOut elements, if any) and Body with the output SoapObject.
	 * Starts no document: a caller may put its own XML declaration in front.
	 */
	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("xsi", xsi);
		xw.setPrefix("xsd", xsd);
		// ksoap2 writes the prefixes i, d, c and v, including the SOAP encoding namespace, while
		// this stub uses xsi, xsd and soapenv and declares no encoding namespace.
		xw.setPrefix("soapenv", ENV);
		xw.startTag(ENV, ENVELOPE);
		// The Header element is left out when headerOut is null, whereas ksoap2 always writes a
		// Header, empty if there is nothing to put in it.
		if (headerOut != null) {
			xw.startTag(ENV, HEADER);
			for (Element element : headerOut) {
				element.write(xw);
			}
			xw.endTag(ENV, HEADER);
		}
		xw.startTag(ENV, BODY);
		if (bodyOut != null)
			writeElement(xw, bodyOut.namespace, bodyOut.name, bodyOut, null, null);
		xw.endTag(ENV, BODY);
		xw.endTag(ENV, ENVELOPE);
	}

	private void writeElement(XmlSerializer xw, String ns, String name, Object value, String parentNs, String defaultNs) throws IOException {
		if (ns == null || ns.length() == 0)
			ns = parentNs;
		SoapObject so = value instanceof SoapObject ? (SoapObject) value : null;
		if (so != null) {
			for (AttributeInfo a : so.attributes) {
				if (a.name.startsWith("xmlns:"))
					xw.setPrefix(a.name.substring(6), String.valueOf(a.value));
			}
		}
		if (dotNet && ns != null && !ns.equals(defaultNs) && xw.getPrefix(ns, false) == null) {
			xw.setPrefix("", ns);
			defaultNs = ns;
		}
		xw.startTag(ns, name);
		if (so == null) {
			if (value != null)
				xw.text(value.toString());
		} else {
			for (AttributeInfo a : so.attributes) {
				if (!a.name.startsWith("xmlns:"))
					xw.attribute(a.namespace == null || a.namespace.length() == 0 ? null : a.namespace, a.name, a.value == null ? "" : a.value.toString());
			}
			for (PropertyInfo p : so.properties) {
				writeElement(xw, p.namespace, p.name, p.value, ns, defaultNs);
			}
			if (so.text != null)
				xw.text(so.text);
		}
		xw.endTag(ns, name);
	}

	/**
	 * Reads an envelope (namespace-aware parser, before its first tag): headerIn gets the header
	 * elements, bodyIn the first body element as a SoapObject, or a SoapFault for a Fault.
	 */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		// Only the local name is checked, so an Envelope in any namespace passes; ksoap2 requires
		// the SOAP envelope namespace.
		p.require(XmlPullParser.START_TAG, null, ENVELOPE);
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if (HEADER.equals(p.getName())) {
				ArrayList<Element> list = new ArrayList<Element>();
				while (p.nextTag() == XmlPullParser.START_TAG) {
					list.add(readElement(p));
				}
				headerIn = list.toArray(new Element[list.size()]);
			} else if (BODY.equals(p.getName())) {
				while (p.nextTag() == XmlPullParser.START_TAG) {
					Object o = "Fault".equals(p.getName()) ? readFault(p) : readObject(p);
					if (bodyIn == null)
						bodyIn = o;
				}
			} else {
				readElement(p);
			}
		}
	}

	private SoapObject readObject(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(p.getNamespace(), p.getName());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			AttributeInfo a = new AttributeInfo();
			a.namespace = p.getAttributeNamespace(i);
			a.name = p.getAttributeName(i);
			a.value = p.getAttributeValue(i);
			so.attributes.add(a);
		}
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				String ns = implicitTypes ? null : p.getNamespace();
				String name = p.getName();
				SoapObject child = readObject(p);
				boolean textOnly = child.text != null && child.attributes.isEmpty() && child.properties.isEmpty();
				// A text-only child is stored as a plain String, where ksoap2 would give a
				// SoapPrimitive.
				so.properties.add(new PropertyInfo(ns, name, textOnly ? child.text : child));
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		if (so.properties.isEmpty() && text.length() > 0)
			so.text = text.toString();
		return so;
	}

	private SoapFault readFault(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapFault fault = new SoapFault();
		while (p.nextTag() == XmlPullParser.START_TAG) {
			String name = p.getName();
			if ("faultcode".equals(name))
				fault.faultcode = p.nextText();
			else if ("faultstring".equals(name))
				fault.faultstring = p.nextText();
			else if ("detail".equals(name))
				fault.detail = readElement(p);
			else
				readElement(p);
		}
		return fault;
	}

	/**
	 * Reads the current element into a kdom Element; whitespace-only text is left out.
	 */
	private Element readElement(XmlPullParser p) throws IOException, XmlPullParserException {
		Element e = new Element().createElement(p.getNamespace(), p.getName());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			e.setAttribute(p.getAttributeNamespace(i), p.getAttributeName(i), p.getAttributeValue(i));
		}
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG)
				e.addChild(Node.ELEMENT, readElement(p));
			else if (p.getEventType() == XmlPullParser.TEXT && !p.isWhitespace())
				e.addChild(Node.TEXT, p.getText());
		}
		return e;
	}
}
