/*
 * Shows a message as plain text: the header block from HttpMessage.toString, followed by the
 * decoded body. The constructor creates one read-only text area, and each transaction reuses it.
 * The body is decoded through ContentTypes when headers exist and with the platform default
 * charset otherwise. If nothing is appended, the empty state is shown. Mouse listeners go to both
 * the viewer and the text area.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;

public final class RawViewer extends BodyViewerBase
{
  private JTextArea textArea;

  public RawViewer()
  {
    textArea = new ScrollControlledTextArea();
    textArea.setEditable(false);
    ComponentStyler.style(textArea);
  }

  public final String getTitle()
  {
    return "Raw";
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    StringBuffer stringbuffer = new StringBuffer();
    HttpMessage message;
    if ((message = getHeaders(transaction, bodyType)) != null)
      stringbuffer.append(message.toString());
    byte body[];
    if ((body = getDecodedBody(transaction, bodyType)) != null)
      if (message != null)
        stringbuffer.append(ContentTypes.decodeBody(message, body));
      else
        stringbuffer.append(new String(body));
    // The buffer is empty only when there are no headers and the body is absent or decodes to no
    // text.
    if (stringbuffer.length() > 0)
    {
      textArea.setText(stringbuffer.toString());
      setContent(textArea);
    }
    else
    {
      showEmpty();
    }
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    // Either headers or a decoded body is enough on its own to make the transaction viewable here.
    if (getHeaders(transaction, bodyType) != null)
      return true;
    else
      return getDecodedBody(transaction, bodyType) != null;
  }

  public final void addMouseListener(MouseListener mouselistener)
  {
    super.addMouseListener(mouselistener);
    textArea.addMouseListener(mouselistener);
  }

  public final int getPriority()
  {
    return 0;
  }
}
