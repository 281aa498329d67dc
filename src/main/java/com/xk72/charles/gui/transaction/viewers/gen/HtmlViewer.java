package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Renders an HTML body as a page. The images it refers to are not fetched.
 */
public final class HtmlViewer extends BodyViewerBase
{
  private JEditorPane pane = new JEditorPane();

  public HtmlViewer()
  {
    pane.setEditable(false);
    // Setting this kit makes createDefaultDocument below return an HTML document.
    pane.setEditorKit(new HTMLEditorKit());
  }

  public final String getTitle()
  {
    return "HTML";
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    HttpMessage message = getHeaders(transaction, bodyType);
    // Only messages with headers and a body; the type is resolved from the headers and the
    // transaction's path.
    if (message != null && hasBody(transaction, bodyType))
    {
      String type = ContentTypes.resolveContentType(message, transaction.getPath());
      // Compared exactly against the two HTML types.
      return type != null && (type.equals("text/html") || type.equals("application/xhtml+xml"));
    }
    return false;
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    byte[] body = getDecodedBody(transaction, bodyType);
    if (body != null)
    {
      // A fresh document each time, so nothing of the previous page is kept; the charset meta tag
      // is ignored because the text is already decoded.
      pane.setDocument(pane.getEditorKit().createDefaultDocument());
      pane.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      // an empty image cache, so the page's images are looked up there and never loaded
      pane.getDocument().putProperty("imageCache", new Hashtable());
      pane.setText(ContentTypes.decodeBody(getHeaders(transaction, bodyType), body));
      // Moves the caret to the start so the page shows from the top.
      pane.setCaretPosition(0);
      setContent(pane);
    }
    else
    {
      // No decoded body leaves the panel empty.
      showEmpty();
    }
  }

  public final void addMouseListener(MouseListener listener)
  {
    // Listeners go on the pane so clicks on the rendered page reach them.
    pane.addMouseListener(listener);
  }
}
