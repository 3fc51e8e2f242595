/*
 * Helpers for reading DOM trees: they parse XML from a file path, a classpath resource or a
 * string, then look up direct children by name, read attributes or child text, and serialize a
 * node back to markup. Name lookups compare case-insensitively and look only at immediate
 * children, never at deeper descendants. A miss yields null, an empty array, false or an empty
 * string, depending on the method. Parse failures propagate as checked exceptions, except in
 * isValidXMLString and nodeToString, which turn them into false or into whatever text was
 * produced.
 */
package com.branerix.android.eam.common.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class to provide common XML related operations.
 *
 */
public class XMLUtility {

    /**
     * Returns a sub-node from a node matching the name specified.
     *
     * @param pNode node whose sub-node is to be returned
     * @param pSubNodeName name of the sub-node
     *
     * @return sub-node
     */
    public static Node getFirstNamedSubNode(Node pNode, String pSubNodeName) {
        // Iterate over the sub-nodes-set.
        NodeList l = pNode.getChildNodes();
        // Only direct children are checked, in document order, and the first case-insensitive
        // match wins. For <a><B/><b/></a>, the name "b" returns the <B/> element. Whitespace
        // between elements is a child too, named "#text", so the name "#text" can match it.
        for (int j = 0; j < l.getLength(); j++) {
            Node subNode = l.item(j);
            // Check name
            if (subNode.getNodeName() != null && subNode.getNodeName().equalsIgnoreCase(pSubNodeName)) {
                // Return node
                return subNode;
            }
        }

        // No node found
        return null;
    }

    /**
     * Returns the attribute value from the node matching the name.
     *
     * @param pNode node whose attribute value is to be returned
     * @param pAttributeName name of the attribute
     *
     * @return attribute value, or an empty string if not found
     * @throws DOMException
     */
    public static String getNamedAttribute(Node pNode, String pAttributeName)
                    throws DOMException {
        // Check for null.
        if (pNode == null || pNode.getAttributes() == null)
                        return "";

        // Look up the attribute by name.
        Node attr = pNode.getAttributes().getNamedItem(pAttributeName);

        // getNamedItem gives null for an absent attribute, so an absent attribute and one set to
        // an empty value both come back as "".
        if (attr != null) {
            // Return attribute value.
            return attr.getNodeValue();
        }

        // No Attribute found
        return "";
    }

    /**
     * Returns list of sub-nodes from a node matching the name specified.
     *
     * @param pNode node whose sub-node is to be returned
     * @param pSubNodeName name of the sub-node
     *
     * @return sub-nodes
     */
    public static Node[] getNamedSubNodes(Node pNode, String pSubNodeName) {
        ArrayList<Node> subNodesList = new ArrayList<Node>();
        // Iterate over the sub-nodes-set.
        NodeList l = pNode.getChildNodes();
        // Same case-insensitive rule as getFirstNamedSubNode, but every match is kept in document
        // order; the array is empty when nothing matches.
        for (int j = 0; j < l.getLength(); j++) {
            Node subNode = l.item(j);
            // Check name
            if (subNode.getNodeName() != null && subNode.getNodeName().equalsIgnoreCase(pSubNodeName)) {
                // Add node
                subNodesList.add(subNode);
            }
        }

        // Return node list
        Node[] subNodes = subNodesList.toArray(new Node[subNodesList.size()]);
        // The array passed to toArray already has the list's size, so it is filled and returned
        // directly.
        return subNodes;
    }

    /**
     * Returns list of all sub-nodes of a node.
     *
     * @param pNode node whose sub-node is to be returned
     *
     * @return sub-nodes
     */
    public static Node[] getSubNodes(Node pNode) {
        ArrayList<Node> subNodesList = new ArrayList<Node>();
        // Iterate over the sub-nodes-set.
        NodeList l = pNode.getChildNodes();
        // Every child is copied, including whitespace text and comment nodes, so the array length
        // equals getChildNodes().getLength().
        for (int j = 0; j < l.getLength(); j++) {
            Node subNode = l.item(j);
            // Add node
            subNodesList.add(subNode);
        }

        // Return node list
        Node[] subNodes = subNodesList.toArray(new Node[subNodesList.size()]);
        return subNodes;
    }

    /**
     * Returns the value from the sub-node matching the name.
     *
     * @param pNode node from which sub-node value is to be returned
     * @param pTagName name of the tag
     *
     * @return text content of the sub-node, or an empty string if not found
     * @throws DOMException
     */
    public static String getValueOfSubTag(Node pNode, String pTagName)
                    throws DOMException {
        // Check for missing sub-nodes.
        if (pNode.getChildNodes() == null || pNode.getChildNodes().getLength() <= 0)
                        return "";

        // Iterate over the sub-nodes-set.
        NodeList l = pNode.getChildNodes();
        // getTextContent joins the text of all descendants of the matched child; for example,
        // <name>A<b>B</b></name> yields "AB". An empty tag and a missing tag both give "".
        for (int j = 0; j < l.getLength(); j++) {
            Node subNode = l.item(j);
            // Check name
            if (subNode.getNodeName() != null && subNode.getNodeName().equalsIgnoreCase(pTagName)) {
                // Return sub-node text
                return subNode.getTextContent();
            }
        }

        // No sub-node found
        return "";
    }

    /**
     * Creates a new instance of {@link Document} from xml and returns the same.
     *
     * @param xmlVersionFileURI path of the xml file to be parsed
     *
     * @return {@link Document} instance representing the xml
     * @throws ParserConfigurationException if a <code>DocumentBuilder</code> cannot be created which satisfies the configuration requested.
     * @throws SAXException any SAX errors during parsing.
     * @throws IOException if any IO errors occur.
     */
    public static Document getXMLDocument(String xmlVersionFileURI)
                    throws ParserConfigurationException, SAXException, IOException {
        // Create a builder factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A factory with default settings is used, so parsing is not namespace-aware.
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The argument is a file-system path, unlike the two-argument overload, which resolves
        // file names through the class loader.
        InputStream xmlFileStream = new FileInputStream(xmlVersionFileURI);
        // Create the document and return
        Document document = builder.parse(xmlFileStream);
        return document;
    }

    /**
     * Creates a new instance of {@link Document} from xml and returns the same.
     *
     * @param pXMLStringOrFileURI xml file path or string to be parsed
     * @param pIsFile flag to determine whether xml is from file or string
     *
     * @return {@link Document} instance representing the xml
     * @throws ParserConfigurationException if a <code>DocumentBuilder</code> cannot be created which satisfies the configuration requested.
     * @throws SAXException any SAX errors during parsing.
     * @throws IOException if any IO errors occur.
     */
    public static Document getXMLDocument(String pXMLStringOrFileURI, boolean pIsFile)
                    throws ParserConfigurationException, SAXException, IOException {
        // Create a builder factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        // Exactly one branch below assigns the document, so null is returned only if parse itself
        // returns null.
        Document document = null;

        // Create the document and return
        if (pIsFile) {
            // From file
            InputStream xmlFileStream = XMLUtility.class.getClassLoader().getResourceAsStream(pXMLStringOrFileURI);
            // The name is resolved as a classpath resource, not a file-system path.
            // getResourceAsStream returns null when the resource is missing, and
            // DocumentBuilder.parse rejects a null stream with IllegalArgumentException.
            document = builder.parse(xmlFileStream);
        }
        else {
            // From String
            ByteArrayInputStream stream = new ByteArrayInputStream(pXMLStringOrFileURI.getBytes());
            // getBytes uses the platform default charset, and the parser reads those bytes as a
            // document.
            document = builder.parse(stream);
        }

        return document;
    }

    // Method returns true if Node has specified subNodes
    public static boolean hasNamedSubNodes(Node mainNode, String pSubNodeName) {
        // Same case-insensitive, direct-children-only rule as the lookups above, but it stops at
        // the first match and returns a boolean.
        if (mainNode.getChildNodes() != null) {
            for (int i = 0; i < mainNode.getChildNodes().getLength(); i++) {
                Node subNode = mainNode.getChildNodes().item(i);
                if (subNode.getNodeName().equalsIgnoreCase(pSubNodeName))
                    return true;
            }
        }
        return false;
    }

    // Method to verify whether XML String is valid
    public static boolean isValidXMLString(String xmlString) {
        // Stays false unless parsing succeeds, so any checked parse failure reports the string as
        // invalid. An empty string, for example, raises SAXException and gives false. Only
        // well-formedness is tested; no schema is applied.
        boolean isValidXMLString = false;
        try {
            // A null string throws NullPointerException from getBytes, which none of the catch
            // blocks below handle.
            XMLUtility.getXMLDocument(xmlString, false);
            isValidXMLString = true;
        }
        catch (ParserConfigurationException e) {
        }
        catch (SAXException e) {
        }
        catch (IOException e) {
        }
        return isValidXMLString;
    }

    // Returns the string for the node
    public static String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            // A transformer made without a stylesheet copies the node unchanged into the writer.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Leaves out the <?xml ...?> header, so the result is the node's markup alone and can
            // be embedded in other XML.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        }
        catch (TransformerException te) {
        }
        // If the transform fails, whatever was written before the failure is returned, possibly an
        // empty string.
        return sw.toString();
    }
}
