/*
 * Shows the query string of a transaction's file as a name/value table with no header row. canView
 * and showTransaction apply the same test for a '?' in transaction.getFile(). Everything after the
 * first '?' goes to UrlEncodedParser with the charset taken from the message headers.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.URLEncodedParserTableModel;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;

import javax.swing.JTable;

public final class QueryStringViewer extends BodyViewerBase
{
  private JTable table;

  public final String getTitle()
  {
    return "Query String";
  }

  public final int getKind()
  {
    return 4;
  }

  public final int getPriority()
  {
    return 90;
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    return transaction.getFile() != null && transaction.getFile().indexOf('?') != -1;
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    if (transaction.getFile() != null && transaction.getFile().indexOf('?') != -1)
    {
      // E.g. a file of "/search?q=a&n=2" gives "q=a&n=2"; a file ending in '?' gives an empty
      // string.
      String s, querystring = (s = transaction.getFile()).substring(s.indexOf('?') + 1);
      UrlEncodedParser parser = new UrlEncodedParser(querystring, ContentTypes.getCharset(getHeaders(transaction, bodyType)));
      table = new QueryStringViewerTable(this, new URLEncodedParserTableModel(parser), "URLEncodedQueryViewer.TABLE_COLUMN_STATES");
      ColumnWidths.styleTable(table, true);
      table.setTableHeader(null);
            table.addMouseListener(new TableClickListener(1));
      setContent(table);
    }
    else
    {
      showEmpty();
    }
  }
}
