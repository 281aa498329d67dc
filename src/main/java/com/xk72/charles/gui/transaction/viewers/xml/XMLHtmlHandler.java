/*
 * Turns SAX parse events into an HTML string in the html buffer, showing XML source as escaped,
 * colour-classed text with nested elements indented. Start tags stay open after their attributes,
 * so an element with no content can end in the short /> form. The first child, text, comment or
 * CDATA closes the tag and opens an indented div. inDTD and inCDATA change how comments and text
 * are written, and startDocument appends without clearing the buffer.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import com.xk72.util.TextUtil;

final class XMLHtmlHandler extends DefaultHandler implements LexicalHandler {

    StringBuffer html = new StringBuffer();
    /**
     * One entry per open element: each start pushes false, because a parent's start tag is always
     * closed once a child begins, and endElement pops it back into inOpenTag.
     */
    private Stack tagStack = new Stack();
    private boolean inOpenTag;
    /**
     * True when the last text chunk ended in whitespace, so the next chunk starts with one space.
     */
    private boolean lastWasSpace;
    private boolean inDTD = false;
    private boolean inCDATA = false;
    private XMLHtmlViewer viewer;

    XMLHtmlHandler(XMLHtmlViewer viewer) {
        this.viewer = viewer;
    }

    public void startDocument() throws SAXException {
        // The body font follows the viewer's text component, so the HTML uses its family and size.
        String fontName = viewer.textComponent.getFont().getFamily();
        int fontSize = viewer.textComponent.getFont().getSize();

        super.startDocument();
        html.append("<html><head><style type='text/css'>");
        html.append("body { font-family:" + fontName + ",lucida grande,verdana,arial,helvetica,sans-serif;font-size:" + fontSize + "pt;color:#666666; } ");
        html.append(".schema { color: #666666; } .text { color: #000000; } .comment {color:#999999;}");
        html.append("</style></head><body>");
    }

    public void endDocument() throws SAXException {
        super.endDocument();
        html.append("</body></html>");
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        closeStartTag();
        tagStack.push(Boolean.FALSE);
        html.append("<div>");
        html.append("&lt;<font class='schema'>");
        html.append(qName);
        html.append("</font>");
        for (int i = 0; i < attributes.getLength(); i++) {
            html.append(" <font class='schema'>");
            html.append(attributes.getQName(i));
            html.append("</font>=\"<font class='text'>");
            html.append(escapeAttribute(attributes.getValue(i)));
            html.append("</font>\"");
        }
        inOpenTag = true;
        lastWasSpace = false;
    }

    public void endElement(String uri, String localName, String qName) {
        // A non-empty element first closes the indented div that closeStartTag opened; both
        // branches then close the element's own div, keeping divs balanced.
        if (!inOpenTag) {
            html.append("</div>");
            html.append("&lt;/<font class='schema'>");
            html.append(qName);
            html.append("</font>&gt;");
        } else {
            // empty tag
            html.append(" /&gt;");
        }
        html.append("</div>");

        if (!tagStack.isEmpty()) {
            inOpenTag = ((Boolean) tagStack.pop()).booleanValue();
        }
        lastWasSpace = false;
    }

    public void processingInstruction(String target, String data) {
        html.append("<div>&lt;?").append(target).append(" ").append(data != null ? data : "").append("?&gt;</div>");
    }

    private void closeStartTag() {
        if (inOpenTag) {
            html.append("&gt;");
            html.append("<div style=\"margin-left:10px\">");
            inOpenTag = false;
        }
    }

    public void characters(char[] ch, int start, int length) {
        String text = new String(ch, start, length);
        if (text.length() == 0) {
            return;
        }

        closeStartTag();
        if (lastWasSpace || text.charAt(0) <= ' ') { // collapse surrounding whitespace to a single space
            html.append(' ');
        }
        html.append("<font class='text'>");
        if (!inCDATA) {
            // Angle brackets are escaped, then ampersands, then the result again, so "a<b" becomes
            // "a&amp;lt;b" and the browser shows the escaped XML form "a&lt;b".
            html.append(escapeAngles(TextUtil.replace(escapeAngles(text.trim()), "&", "&amp;")));
            // The text was trimmed, so a trailing blank is remembered here instead; for "  a<b " a
            // leading space is written now and lastWasSpace becomes true.
            lastWasSpace = text.length() > 0 && text.charAt(text.length() - 1) <= ' ';
        } else {
            // CDATA content is neither trimmed nor ampersand-escaped: only angles are escaped, and
            // newlines become line breaks.
            html.append(newlinesToBr(escapeAngles(text)));
            lastWasSpace = false;
        }
        html.append("</font>");
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void comment(char[] ch, int start, int length) {
        // Comments reported while inside the DTD are skipped.
        if (!inDTD) {
            closeStartTag();
            html.append("<div class=\"comment\">&lt;!--");
            html.append(newlinesToBr(escapeAngles(new String(ch, start, length))));
            html.append("--&gt;</div>");
        }
    }

    private static String newlinesToBr(String s) {
        return TextUtil.replace(s, "\n", "<br>");
    }

    private static String escapeAngles(String s) {
        String result = s;
        result = TextUtil.replace(result, "<", "&lt;");
        return TextUtil.replace(result, ">", "&gt;");
    }

    private String escapeQuotes(String s) {
        String result = escapeAngles(s);
        return TextUtil.replace(result, "\"", "&quot;");
    }

    // escapes for XML first, then escapes that result again for HTML display
    private String escapeText(String s) {
        String result = escapeAngles(s);
        result = TextUtil.replace(result, "&", "&amp;");
        return escapeAngles(result);
    }

    // escapes for XML first, then escapes that result again for HTML display
    private String escapeAttribute(String s) {
        // For x"< the first pass gives x&quot;&lt;, the ampersand pass gives x&amp;quot;&amp;lt;,
        // and the last pass finds nothing more to change.
        String result = escapeQuotes(s);
        result = TextUtil.replace(result, "&", "&amp;");
        return escapeQuotes(result);
    }

    public void endCDATA() {
        html.append("<font class='schema'>]]");
        html.append("</font>&gt;");
        inCDATA = false;
    }

    public void endDTD() {
        inDTD = false;
    }

    public void endEntity(String s) {
    }

    public void startCDATA() {
        // CDATA counts as element content, so an open start tag is closed first.
        closeStartTag();
        html.append("&lt;<font class='schema'>![CDATA[");
        html.append("</font>");
        inCDATA = true;
    }

    public void startDTD(String name, String publicId, String systemId) {
        html.append("<div class=\"dtd\">&lt;!DOCTYPE ");
        html.append(name);
        // PUBLIC goes with the public id, and SYSTEM is written only when there is none; the
        // system id follows either, as in PUBLIC "P" "S".
        if (publicId != null) {
            html.append(" PUBLIC \"");
            html.append(escapeAttribute(publicId));
            html.append("\"");
        } else if (systemId != null) {
            html.append(" SYSTEM");
        }
        if (systemId != null) {
            html.append(" \"");
            html.append(escapeAttribute(systemId));
            html.append("\"");
        }
        html.append("&gt</div>");
        inDTD = true;
    }

    public void startEntity(String s) {
    }

}
