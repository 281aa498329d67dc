/*
 * Base for body viewers. It supplies a default priority, kind and find behaviour, plus helpers
 * that pick the request or response side of a transaction from a message-type bit mask. The body
 * getters turn decoding failures into a logged error and an empty result instead of an exception.
 * setBody writes a new body back into the transaction.
 */
package com.xk72.charles.gui.transaction.viewers.base;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractBodyViewer implements TransactionViewer
{
  private static int DEFAULT_PRIORITY = 100;

  public int getPriority()
  {
    return DEFAULT_PRIORITY;
  }

  public Integer findMatch(FindCriteria findCriteria)
  {
    return null;
  }

  /**
   * Throws, so a subclass that supports highlighting must override it along with findMatch, which
   * here reports no match.
   */
  public void highlightMatch(FindCriteria findCriteria)
  {
    throw new UnsupportedOperationException();
  }

  public int getKind()
  {
    return BODY_FLAG;
  }

  public boolean isSearchable()
  {
    return true;
  }

  protected static HttpMessage getHeaders(Transaction t, int messageType)
  {
    // Only the REQUEST_FLAG bit matters: RESPONSE_FLAG, 0 or any mask without that bit selects the
    // response, and 0x05 selects the request.
    return (messageType & TransactionViewer.REQUEST_FLAG) != 0 ? t.getRequestHeader() : t.getResponseHeader();
  }

  /**
   * @see com.xk72.charles.model.Transaction#getDecodedRequestBody()
   */
  protected final byte[] getDecodedBody(Transaction transaction, int messageType)
  {
    try
    {
      return (messageType & TransactionViewer.REQUEST_FLAG) != 0
              ? transaction.getDecodedRequestBody() : transaction.getDecodedResponseBody();
    } catch (IOException e)
    {
      logError(e.getMessage());
      return new byte[0];
    }
  }

  protected final InputStream getDecodedBodyStream(Transaction transaction, int messageType)
  {
    try
    {
      return (messageType & TransactionViewer.REQUEST_FLAG) != 0
              ? transaction.getDecodedRequestBodyStream() : transaction.getDecodedResponseBodyStream();
    } catch (IOException e)
    {
      logError(e.getMessage());
      // After a logged error the caller still gets a non-null FailedBodyStream, so a null check
      // alone does not detect the failure.
      return new FailedBodyStream(this);
    }
  }

  protected static boolean hasBody(Transaction transaction, int messageType)
  {
    return ((messageType & TransactionViewer.REQUEST_FLAG) != 0 ? transaction.hasRequestBody() : transaction.hasResponseBody());
  }

  protected final void setBody(Transaction t, int messageType, byte[] body)
  {
    if ((messageType & TransactionViewer.REQUEST_FLAG) != 0)
    {
      t.setRequestBody(body);
      t.setRequestBodyDecoded(true);
      HttpMessage headers = getHeaders(t, messageType);
      if (headers != null)
      {
        // Only the request side keeps Content-Length in step: a 42-byte body gives
        // "Content-Length: 42" and a null body removes the field, while response headers are left
        // unchanged.
        if (body != null)
        {
          headers.removeField("Content-Length");
          headers.addField("Content-Length", body.length + "");
        }
        else
        {
          headers.removeField("Content-Length");
        }
      }
    }
    else
    {
      t.setResponseBody(body);
      t.setResponseBodyDecoded(true);
    }
  }

  private static void logError(String msg)
  {
    CharlesContext context = CharlesContext.getInstance();
    context.error(msg);
  }
}
