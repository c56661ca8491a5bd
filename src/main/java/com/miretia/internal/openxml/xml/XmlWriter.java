package com.miretia.internal.openxml.xml;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Streaming XML writer. A start tag stays open for attributes until content, a raw fragment or
 * its end follows; an element without content ends as "/>".
 */
public final class XmlWriter {

    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
    private final Deque<String> open = new ArrayDeque<>();
    private boolean startTagOpen;

    /** Opens a start tag; attributes may follow. */
    public void startElement(String name) {
        closeStartTag();
        out.append('<').append(name);
        open.push(name);
        startTagOpen = true;
    }

    /** Ends the innermost element. */
    public void endElement() {
        String name = open.pop();
        if (startTagOpen) {
            out.append("/>");
            startTagOpen = false;
        } else {
            out.append("</").append(name).append('>');
        }
    }

    /** Writes an empty element. */
    public void writeEmptyElement(String name) {
        startElement(name);
        endElement();
    }

    /** Writes an attribute of the open start tag. Booleans are written as 1 or 0. */
    public void writeAttribute(String name, Object value) {
        if (value instanceof Boolean)
            value = (Boolean) value ? "1" : "0";
        out.append(' ').append(name).append("=\"");
        escape(String.valueOf(value));
        out.append('"');
    }

    /** Declares a namespace on the open start tag; an empty prefix declares the default one. */
    public void writeNamespace(String prefix, String namespaceUri) {
        out.append(prefix.isEmpty() ? " xmlns" : " xmlns:" + prefix).append("=\"");
        escape(namespaceUri);
        out.append('"');
    }

    /** Writes a preserved fragment as it is; null writes nothing. */
    public void writeRaw(String rawXml) {
        if (rawXml == null)
            return;
        closeStartTag();
        out.append(rawXml);
    }

    public byte[] toByteArray() {
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void closeStartTag() {
        if (startTagOpen) {
            out.append('>');
            startTagOpen = false;
        }
    }

    // Control characters other than tab, CR and LF cannot appear in XML; they are written as _xHHHH_.
    private void escape(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#xD;"); break;
                case '\n': out.append("&#xA;"); break;
                case '\t': out.append("&#x9;"); break;
                default:
                    if (c < 0x20)
                        out.append(String.format("_x%04X_", (int) c));
                    else
                        out.append(c);
            }
        }
    }
}
