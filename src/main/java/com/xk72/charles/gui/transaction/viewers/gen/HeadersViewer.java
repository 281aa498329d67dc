/*
 * Lists the HTTP headers of a request or response in a gridless two-column table with no header
 * row. canView and showTransaction depend only on getHeaders returning a message, and the header
 * table model is built straight from that message. findMatch reports position 0 for two find
 * criteria types and null for the rest. highlightMatch does nothing, so a match only selects this
 * viewer.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.NameValueTableCellRenderer;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import javax.swing.JTable;

public final class HeadersViewer extends BodyViewerBase
{
  private JTable table;

  public final String getTitle()
  {
    return "Headers";
  }

  public final int getKind()
  {
    return 4;
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    HttpMessage message = getHeaders(transaction, bodyType);

    if (message != null)
    {
      HeadersViewer$HeaderTableModel tablemodel = new HeadersViewer$HeaderTableModel(message);
      table = new HeadersViewerTable(this, tablemodel);
      table.addMouseListener(new TableClickListener(1));
      JTable headerTable = table;
      // Cached Object class, used as the default renderer type
      Class rendererClass;
      // The Object class is found once through an array's component type and kept in a static
      // field; NameValueTableCellRenderer is then registered as the default renderer for
      // Object-typed cells.
      if ((rendererClass = componentTypeCache) == null)
        componentTypeCache = rendererClass = (new Object[0]).getClass().getComponentType();
      headerTable.setDefaultRenderer(rendererClass, new NameValueTableCellRenderer());
      ColumnWidths.styleTable(table, false);
      table.setShowGrid(false);
      table.setTableHeader(null);

      setContent(table);
    }
    else
    {
      showEmpty();
    }
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    HttpMessage message = getHeaders(transaction, bodyType);
    return message != null;
  }

  public final Integer findMatch(FindCriteria criteria)
  {
    if (criteria.getType() == 1 || criteria.getType() == 4)
      return new Integer(0);
    else
      return null;
  }

  public final void highlightMatch(FindCriteria findcriteria)
  {
  }

  public final int getPriority()
  {
    return 80;
  }

  /**
   * Shared by every instance and filled lazily on the first showTransaction call that finds
   * headers.
   */
  private static Class componentTypeCache;
}
