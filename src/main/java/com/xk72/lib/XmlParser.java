package com.xk72.lib;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX parser that hands elements to an ElementHandler by name (the local name when namespace
 * aware), collecting the text of each element. External DTDs and entities are never fetched.
 */
public class XmlParser {
    private ElementHandler handler;
    private boolean namespaceAware;

    public XmlParser(ElementHandler handler) {
        this.handler = handler;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public void parse(InputSource source) throws SAXException, IOException {
        // Each call gets a new parser and handler, so no text buffers carry over between
        // documents.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            // Wrapped so that callers handle only the declared SAX and IO exceptions.
            throw new SAXException(e);
        }
        parser.parse(source, new Handler());
    }

    /**
     * Keeps a text buffer per open element, so an element's text does not include that of its
     * children.
     */
    private class Handler extends DefaultHandler {
        private List texts = new ArrayList();

        private String nameOf(String localName, String qName) {
            // Without namespace awareness SAX may pass an empty local name, so the qualified name,
            // prefix included, is used.
            return namespaceAware && localName != null && localName.length() > 0 ? localName : qName;
        }

        public InputSource resolveEntity(String publicId, String systemId) {
            // Every external DTD or entity reads as empty, so only the given source is read.
            return new InputSource(new StringReader(""));
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            texts.add(new StringBuffer());
            handler.startElement(nameOf(localName, qName), attributes);
        }

        public void characters(char[] ch, int start, int length) {
            // Text outside any element is dropped.
            if (!texts.isEmpty()) {
                ((StringBuffer) texts.get(texts.size() - 1)).append(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            // The parent's buffer becomes current again, so text after a child is added to the
            // parent.
            StringBuffer text = (StringBuffer) texts.remove(texts.size() - 1);
            handler.endElement(nameOf(localName, qName), text.toString());
        }
    }
}
