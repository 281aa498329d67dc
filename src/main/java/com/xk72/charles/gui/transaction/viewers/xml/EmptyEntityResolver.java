package com.xk72.charles.gui.transaction.viewers.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity, such as a DTD, to empty text, so parsing a body never fetches
 * anything from the network or the disk.
 */
final class EmptyEntityResolver implements EntityResolver
{
  public final InputSource resolveEntity(String publicId, String systemId)
  {
    // Returning null instead would let the parser open the entity's system id itself.
    return new InputSource(new StringReader(""));
  }
}
