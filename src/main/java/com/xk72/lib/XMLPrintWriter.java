package com.xk72.lib;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an XML document element by element: attributes may be added until the element gets
 * content, text is escaped, and elements that hold only other elements can be indented on lines
 * of their own.
 */
public class XMLPrintWriter {
    private PrintWriter out;
    private boolean indenting;
    private boolean lineBreaks;
    /** Names of the open elements. */
    private List open = new ArrayList();
    /** Whether the start tag of the innermost element is still open for attributes. */
    private boolean inStartTag;
    /** Whether the innermost element has child elements, per open element. */
    private List hasChildren = new ArrayList();
    /**
     * Set when text or CDATA was written since the last tag. While it is set, the next tag stays
     * on the same line, so no whitespace enters mixed content.
     */
    private boolean hasText;

    public XMLPrintWriter(PrintWriter out) {
        this.out = out;
    }

    public void setIndenting(boolean indenting) {
        this.indenting = indenting;
    }

    public void setLineBreaks(boolean lineBreaks) {
        this.lineBreaks = lineBreaks;
    }

    /**
     * A null version writes 1.0.
     */
    public void writeDeclaration(String version, String encoding) {
        out.print("<?xml version=\"" + (version != null ? version : "1.0") + "\"");
        if (encoding != null) {
            out.print(" encoding=\"" + encoding + "\"");
        }
        out.print("?>");
        newLine();
    }

    /**
     * Both ids write PUBLIC with both. A system id alone writes SYSTEM. A public id alone is
     * written without a system id.
     */
    public void writeDocType(String rootElement, String publicId, String systemId, String internalSubset) {
        out.print("<!DOCTYPE " + rootElement);
        if (publicId != null) {
            out.print(" PUBLIC \"" + publicId + "\"");
            if (systemId != null) {
                out.print(" \"" + systemId + "\"");
            }
        } else if (systemId != null) {
            out.print(" SYSTEM \"" + systemId + "\"");
        }
        if (internalSubset != null) {
            out.print(" [" + internalSubset + "]");
        }
        out.print(">");
        newLine();
    }

    private void newLine() {
        if (lineBreaks) {
            out.println();
        }
    }

    /**
     * With both options on, depth 2 gives a line break and then four spaces.
     */
    private void indent(int depth) {
        if (lineBreaks) {
            out.println();
        }
        if (indenting) {
            for (int i = 0; i < depth; i++) {
                out.print("  ");
            }
        }
    }

    private void closeStartTag() {
        if (inStartTag) {
            out.print(">");
            inStartTag = false;
        }
    }

    public void startElement(String name) {
        closeStartTag();
        if (!open.isEmpty()) {
            // The parent now has a child element, so its end tag goes on a line of its own.
            hasChildren.set(hasChildren.size() - 1, Boolean.TRUE);
            if (!hasText) {
                indent(open.size());
            }
        }
        out.print("<" + name);
        open.add(name);
        hasChildren.add(Boolean.FALSE);
        inStartTag = true;
        hasText = false;
    }

    /**
     * Only allowed before the element gets content; a null value writes nothing.
     */
    public void attribute(String name, String value) {
        if (!inStartTag) {
            // Once ">" is written, the start tag cannot take more attributes.
            throw new IllegalStateException("Attribute " + name + " written after element content");
        }
        if (value != null) {
            out.print(" " + name + "=\"" + escape(value, true) + "\"");
        }
    }

    public void writeText(String text) {
        closeStartTag();
        if (text != null) {
            out.print(escape(text, false));
        }
        hasText = true;
    }

    /**
     * A "]]>" inside the data is split across two sections.
     */
    public void writeCData(String data) {
        closeStartTag();
        if (data != null) {
            out.print("<![CDATA[");
            // "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser reads back as
            // "a]]>b".
            out.print(replace(data, "]]>", "]]]]><![CDATA[>"));
            out.print("]]>");
        }
        hasText = true;
    }

    public void endElement() {
        // This must match an earlier startElement; it closes the innermost open element.
        String name = (String) open.remove(open.size() - 1);
        boolean children = ((Boolean) hasChildren.remove(hasChildren.size() - 1)).booleanValue();
        // An element with no content is written in short form, as in "<b/>".
        if (inStartTag) {
            out.print("/>");
            inStartTag = false;
        } else {
            // With line breaks and indenting, "<a><b/></a>" comes out on three lines: "<a>", "
            // <b/>", "</a>".
            if (children && !hasText) {
                indent(open.size());
            }
            out.print("</" + name + ">");
        }
        hasText = false;
        // The end of the root element ends the output line.
        if (open.isEmpty()) {
            newLine();
        }
    }

    public void close() {
        out.close();
    }

    private static String replace(String s, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int i;
        while ((i = s.indexOf(from, start)) != -1) {
            sb.append(s.substring(start, i));
            sb.append(to);
            // Matches are searched for in the input only, so replacement text is never scanned
            // again.
            start = i + from.length();
        }
        sb.append(s.substring(start));
        return sb.toString();
    }

    private static String escape(String s, boolean attribute) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                // ">" is escaped everywhere, so text never holds "]]>".
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                // Quotes need escaping only inside the double-quoted attribute values.
                sb.append(attribute ? "&quot;" : "\"");
                break;
            case '\n':
            case '\r':
            case '\t':
                // XML parsers turn literal line breaks and tabs in attributes into spaces, so
                // these are written as references, "\n" as "&#10;".
                if (attribute) {
                    sb.append("&#" + (int) c + ";");
                } else {
                    sb.append(c);
                }
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
