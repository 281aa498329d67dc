/*
 * Shows an application/x-www-form-urlencoded body as a name/value table with no header row.
 * canView needs headers, a body and one of two accepted media type spellings. showTransaction
 * turns the decoded body into text and hands it to UrlEncodedParser with the charset from the
 * headers. It then wraps the parser in a table model.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.URLEncodedParserTableModel;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import javax.swing.JTable;

public final class FormViewer extends BodyViewerBase
{
  private JTable table;

  public final String getTitle()
  {
    return "Form";
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    HttpMessage message;

    if ((message = getHeaders(transaction, bodyType)) != null && hasBody(transaction, bodyType))
    {
      String mediaType;

      if ((mediaType = ContentTypes.getMediaType(message)) != null &&
        (mediaType.equals("application/x-www-form-urlencoded") ||
         mediaType.equals("application/x-www-urlencoded")))
        return true;
    }

    return false;
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    HttpMessage message = getHeaders(transaction, bodyType);

    byte[] body;
    if ((body = getDecodedBody(transaction, bodyType)) != null)
    {
      // new String(body) builds the text with the platform default charset; the message charset
      // reaches only the parser, which applies it to the encoded values.
      UrlEncodedParser parser = new UrlEncodedParser(new String(body), ContentTypes.getCharset(message));
      table = new FormViewerTable(this, new URLEncodedParserTableModel(parser), "URLEncodedBodyViewer.TABLE_COLUMN_STATES");
      table.setTableHeader(null);
      ColumnWidths.styleTable(table, true);
      table.addMouseListener(new TableClickListener(1));
      setContent(table);
    }
    else
    {
      showEmpty();
    }
  }
}
