/*
 * Shows a decoded body as read-only text, with optional line numbers. The constructor builds one
 * text area and its LineNumbers gutter, and every transaction reuses them. showTransaction decodes
 * the body through ContentTypes using the message headers and reapplies the user interface
 * settings on each call. findMatch reports position 0 for two find criteria types. highlightMatch
 * passes selection of the match to FindResultSelector on the Swing event thread.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.gui.lib.LineNumbers;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class TextViewer extends BodyViewerBase
{
  JTextArea textArea;
  private LineNumbers lineNumbers;

  public TextViewer()
  {
    textArea = new ScrollControlledTextArea();
    textArea.setEditable(false);
    ComponentStyler.style(textArea);

    lineNumbers = new LineNumbers(textArea);
  }

  public final String getTitle()
  {
    return "Text";
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    return getDecodedBodyStream(transaction, bodyType) != null;
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    HttpMessage message = getHeaders(transaction, bodyType);

    byte[] body;
    if ((body = getDecodedBody(transaction, bodyType)) != null)
    {
      String text = ContentTypes.decodeBody(message, body);

      UserInterfaceConfiguration uiConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

      // The wrap setting is applied first so that the line-number branch below can override it.
      textArea.setLineWrap(uiConfiguration.isLineWrap());

      if (uiConfiguration.isShowLineNumbers())
      {
        // Showing line numbers turns wrapping off whatever the wrap setting is; otherwise the
        // gutter is removed with a null row header.
        setRowHeader(lineNumbers);
        textArea.setLineWrap(false);
      }
      else
      {
        setRowHeader(null);
      }

      textArea.setText(text);
      setContent(textArea);
    }
    else
    {
      showEmpty();
    }
  }

  public final Integer findMatch(FindCriteria criteria)
  {
    if (criteria.getType() == 2 || criteria.getType() == 8)
      return new Integer(0);
    else
      return null;
  }

  public final void highlightMatch(FindCriteria findcriteria)
  {
    // invokeLater queues the selector on the event dispatch thread, so it runs after events
    // already queued there.
    SwingUtilities.invokeLater(new FindResultSelector(this, findcriteria));
  }

  public final void addMouseListener(MouseListener mouselistener)
  {
    // Listeners go only to the text area, not to the viewer itself as RawViewer also does.
    textArea.addMouseListener(mouselistener);
  }

  public final int getPriority()
  {
    return 90;
  }
}
