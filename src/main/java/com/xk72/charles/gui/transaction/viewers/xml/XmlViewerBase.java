/*
 * Gives XML viewers two shared services. canView decides whether a message body is XML from its
 * content type or from a leading XML declaration. createInputSource turns the decoded body into
 * parser input that starts at that declaration. canView records in xmlDetected which test
 * succeeded, and subclasses read that flag afterwards, so canView must run before the flag is
 * used.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;
import com.xk72.util.TextUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.xml.sax.InputSource;

public abstract class XmlViewerBase extends BodyViewerBase {

  protected boolean xmlDetected;

  /**
   * Decodes at most the first 1024 bytes, which is enough to look for a declaration; a 5000-byte
   * body yields text for bytes 0 to 1023. An unsupported encoding falls back to the platform
   * default, and a null body gives null.
   */
  private static String decodeBody(byte[] body, String encoding) {
    String s = null;
    if (body != null) {
      if (encoding != null)
        try {
          s = new String(body, 0, Math.min(1024, body.length), encoding);
        } catch (UnsupportedEncodingException ex) {
          s = new String(body, 0, Math.min(1024, body.length));
        }
      else
        s = new String(body, 0, Math.min(1024, body.length));
    }
    return s;
  }

  /**
   * Returns the location of the start of the XML declaration within the first
   * 1024 bytes of the body, or -1 if the body does not start with one. The body
   * is decoded with the given encoding, or the default encoding if it is null.
   */
  private static int findXmlDeclarationOffset(byte body[], String encoding) {

    String s = decodeBody(body, encoding);

    if (s != null) {
      // Leading whitespace is tolerated: for "  <?xml version=..." the result is 2.
      if (s.trim().startsWith("<?xml "))
        return s.indexOf("<?xml ");
      else
        return -1;
    } else
      return -1;

  }

  protected final InputSource createInputSource(Transaction t, int messageType) throws MalformedURLException {

    HttpMessage message = getHeaders(t, messageType);
    byte[] body = getDecodedBody(t, messageType);
    String encoding = ContentTypes.detectCharset(message, body);

    int declarationOffset = findXmlDeclarationOffset(body, encoding);
    // Any text before the declaration is cut off so the parser sees the declaration first; without
    // a declaration the whole body is parsed.
    if (declarationOffset < 0)
      declarationOffset = 0;

    String xmlString = ContentTypes.decodeString(encoding, body, declarationOffset, body.length - declarationOffset);
    // Escape every ampersand before parsing
    xmlString = TextUtil.replace(xmlString, "&", "&amp;");
    InputSource source = new InputSource(new StringReader(xmlString));
    // The transaction URL as system id gives relative references in the document a base to resolve
    // against.
    source.setSystemId(t.toURL().toString());
    return source;

  }

  public boolean canView(Transaction transaction, int messageType) {

    // Reset on every call, so it describes only the latest transaction checked.
    xmlDetected = false;
    HttpMessage message = getHeaders(transaction, messageType);
    if ((message == null) || !hasBody(transaction, messageType)) {
      return false;
    }

    String contentType = ContentTypes.resolveContentType(message, transaction.getPath());
    if (contentType != null) {
      // Any type containing /xml or +xml counts, for example application/soap+xml or
      // image/svg+xml.
      if (
          contentType.equals("text/xml") || contentType.equals("application/xml") ||
          (contentType.indexOf("/xml") != -1) || (contentType.indexOf("+xml") != -1)) {
        xmlDetected = true;
        return true;
      }
    }

    // A declaration alone accepts the body but leaves xmlDetected false.
    if (findXmlDeclarationOffset(getDecodedBody(transaction, messageType), ContentTypes.getCharset(message)) != -1)
      return true;

    return false;

  }

}
