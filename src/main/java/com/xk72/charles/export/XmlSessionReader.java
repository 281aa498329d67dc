/*
 * Reads an XML session file into a session through a namespace-aware SAX parser driven by
 * XmlSessionHandler.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.lib.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlSessionReader implements SessionReader {
  /**
   * Creates a new session when none is passed; otherwise the parsed content goes into the given
   * one, and that session is returned. SAX errors are wrapped in IOException to fit the reader
   * contract.
   */
  public final Session read(File file, Session session) throws IOException {
    if (session == null) {
      session = new Session();
    }
    XmlSessionHandler xmlSessionHandler = new XmlSessionHandler(this, session);
    XmlParser parser = new XmlParser(xmlSessionHandler);
    parser.setNamespaceAware(true);
    try {
      // The parser reads the bytes, so the encoding declared in the XML applies.
      parser.parse(new InputSource(new FileInputStream(file)));
      return session;
    } catch (SAXException se) {
      throw new IOException(se);
    }
  }
}
