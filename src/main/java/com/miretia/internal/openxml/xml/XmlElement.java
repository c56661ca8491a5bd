/*
 * Wraps a DOM element parsed from a part's bytes and reads it. read builds the namespace-aware
 * tree and returns its root. getChildren wraps element children in new instances. Every attribute
 * getter goes through the local-name lookup, and required and parseBoolean turn absent or
 * malformed text into IllegalArgumentException. getOuterXml works in two passes: collectNamespaces
 * gathers each prefix binding the subtree uses, then writeElement writes the outer element with
 * those declarations and its descendants without them.
 */
package com.miretia.internal.openxml.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One element of a parsed XML part. Attributes are looked up by local name, so "id" finds r:id.
 */
public final class XmlElement {

    /**
     * The wrapped DOM node; every getter reads it directly, so nothing is cached between calls.
     */
    private final Element element;

    private XmlElement(Element element) {
        this.element = element;
    }

    /** Parses a whole part (namespace-aware, no DOCTYPE) and returns its root element. */
    public static XmlElement read(byte[] data) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getLocalName and the attribute lookup, since
            // without it DOM nodes report a null local name.
            factory.setNamespaceAware(true);
            // A document with a DOCTYPE makes parse fail with a SAXException, which reaches the
            // caller as the IOException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
            return new XmlElement(document.getDocumentElement());
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup failures and malformed XML both reach callers as IOException, with the
            // original exception as cause.
            throw new IOException(e);
        }
    }

    /** Local name of the element. */
    public String getLocalName() {
        return element.getLocalName();
    }

    /** Attribute value by local name, or null when absent. */
    public String getAttribute(String name) {
        NamedNodeMap attributes = element.getAttributes();
        // Matches on local name whatever the namespace; when two attributes share a local name,
        // the first in the map's order wins.
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            // Namespace declarations are skipped, so getAttribute("r") on an element carrying
            // xmlns:r returns null rather than the namespace URI.
            if (attribute.getLocalName().equals(name) && !XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()))
                return attribute.getValue();
        }
        return null;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        String value = getAttribute(name);
        // When the attribute is absent the default is returned; when it is present but not an
        // accepted form, this throws instead of falling back.
        return value != null ? parseBoolean(value) : defaultValue;
    }

    public int getIntAttribute(String name, int defaultValue) {
        String value = getAttribute(name);
        // Whitespace around the value is trimmed, so " 12 " gives 12; non-numeric text throws
        // NumberFormatException.
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    }

    /** Required xsd:boolean attribute. */
    public boolean getRequiredBooleanAttribute(String name) {
        return parseBoolean(required(name));
    }

    /** Optional attribute, or null when absent. Only Boolean attributes are read this way. */
    public <T> T getAttribute(String name, Class<T> type) {
        String value = getAttribute(name);
        return value != null ? type.cast(parseBoolean(value)) : null;
    }

    /** Required int attribute. */
    public int getRequiredIntAttribute(String name) {
        return Integer.parseInt(required(name).trim());
    }

    /** Required double attribute. */
    public double getRequiredDoubleAttribute(String name) {
        return Double.parseDouble(required(name).trim());
    }

    /** Child elements in document order. */
    public Children getChildren() {
        // Builds a fresh list and fresh wrappers on every call; text, comment and other
        // non-element nodes are skipped.
        List<XmlElement> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE)
                children.add(new XmlElement((Element) node));
        return new Children(children);
    }

    /**
     * Outer XML of the element. Every namespace its subtree uses is declared on it, so the text can
     * be written anywhere; written and read again, it gives the same text.
     */
    public String getOuterXml() {
        // Keyed by prefix, with "" for the default namespace; the sorted map writes declarations
        // in prefix order, default first, so repeated calls give identical text.
        Map<String, String> namespaces = new TreeMap<>();
        collectNamespaces(element, namespaces);
        StringBuilder out = new StringBuilder();
        writeElement(element, namespaces, out);
        return out.toString();
    }

    /**
     * Visits the outer element before its children, depth-first; putIfAbsent keeps the first
     * binding seen, so a prefix rebound deeper keeps its outer URI.
     */
    private static void collectNamespaces(Element element, Map<String, String> namespaces) {
        if (element.getNamespaceURI() != null)
            namespaces.putIfAbsent(element.getPrefix() != null ? element.getPrefix() : "", element.getNamespaceURI());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            // Unprefixed attributes are in no namespace and need no declaration; xmlns attributes
            // are skipped because bindings come from the element and attribute names.
            if (attribute.getPrefix() != null && !XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()))
                namespaces.putIfAbsent(attribute.getPrefix(), attribute.getNamespaceURI());
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE)
                collectNamespaces((Element) node, namespaces);
    }

    // The declarations go on the outer element only, in place of the ones it has.
    private static void writeElement(Element element, Map<String, String> declarations, StringBuilder out) {
        // The tag name keeps its prefix, e.g. w:p, which the collected declarations bind.
        out.append('<').append(element.getTagName());
        for (Map.Entry<String, String> declaration : declarations.entrySet())
            appendAttribute(out, declaration.getKey().isEmpty() ? "xmlns" : "xmlns:" + declaration.getKey(), declaration.getValue());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            // Existing xmlns attributes are dropped only while declarations are written; children
            // get an empty map, so their own xmlns attributes are kept.
            if (declarations.isEmpty() || !XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()))
                appendAttribute(out, attribute.getName(), attribute.getValue());
        }
        // Any child node, even a comment that is not written, gives an open and a close tag
        // instead of the self-closing form.
        if (element.getFirstChild() == null) {
            out.append("/>");
            return;
        }
        out.append('>');
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE)
                writeElement((Element) node, Map.of(), out);
            else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
                out.append(node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        out.append("</").append(element.getTagName()).append('>');
    }

    private static void appendAttribute(StringBuilder out, String name, String value) {
        // CR, LF and tab become character references because a parser turns raw ones in an
        // attribute value into spaces; '>' needs no escape inside quotes.
        out.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                .replace("\r", "&#xD;").replace("\n", "&#xA;").replace("\t", "&#x9;")).append('"');
    }

    private String required(String name) {
        String value = getAttribute(name);
        if (value == null)
            throw new IllegalArgumentException("Attribute '" + name + "' is missing on element '" + getLocalName() + "'.");
        return value;
    }

    private static boolean parseBoolean(String value) {
        // Accepts the four xsd:boolean forms after trimming, case-sensitively, so "TRUE" throws.
        switch (value.trim()) {
            case "1":
            case "true":
                return true;
            case "0":
            case "false":
                return false;
            default:
                throw new IllegalArgumentException("'" + value + "' is not a boolean.");
        }
    }

    /**
     * A view over the list getChildren built, offering iteration only.
     */
    public static final class Children {

        private final List<XmlElement> children;

        private Children(List<XmlElement> children) {
            this.children = children;
        }

        public Iterator<XmlElement> iterator() {
            return children.iterator();
        }
    }
}
