/*
 * Base for AMF viewers: a message is viewable when its headers exist and their media type is
 * exactly application/x-amf. Subclasses supply the display and may override this check.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

public abstract class AbstractAmfViewer extends BodyViewerBase
{
  public boolean canView(Transaction t, int messageType)
  {
    HttpMessage header = getHeaders(t, messageType);
    if (header != null)
    {
      String mediaType = ContentTypes.getMediaType(header);
      if (mediaType != null && mediaType.equals(AMF_CONTENT_TYPE))
      {
        return true;
      }
    }
    return false;
  }

  private static String AMF_CONTENT_TYPE = "application/x-amf";
}
