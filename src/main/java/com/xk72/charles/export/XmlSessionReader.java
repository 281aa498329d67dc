package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.lib.XmlParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlSessionReader implements SessionReader {
  /**
   * A null session is replaced by a new one; the filled session is returned. Parse failures come
   * back as IOException.
   */
  public final Session read(File file, Session session) throws IOException {
    if (session == null) {
      session = new Session();
    }
    XmlSessionHandler xmlSessionHandler = new XmlSessionHandler(this, session);
    XmlParser parser = new XmlParser(xmlSessionHandler);
    parser.setNamespaceAware(true);
    try {
      // FileReader decodes with the platform default charset, not any encoding declared in the
      // XML.
      parser.parse(new InputSource(new FileReader(file)));
      return session;
    } catch (SAXException se) {
      throw new IOException(se);
    }
  }
}
