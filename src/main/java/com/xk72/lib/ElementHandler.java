package com.xk72.lib;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the elements of a document from XmlParser: the start of each element with its
 * attributes, and its end with the text directly inside it.
 */
public interface ElementHandler {
    void startElement(String name, Attributes attributes) throws SAXException;

    /**
     * The text leaves out that of child elements, and it is empty when there is none.
     */
    void endElement(String name, String text) throws SAXException;
}
