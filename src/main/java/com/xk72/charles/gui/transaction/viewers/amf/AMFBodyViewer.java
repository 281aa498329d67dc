/*
 * Shows a decoded AMF message body as an expandable tree table. showTransaction deserializes the
 * decoded body stream and wraps the message in a root ValueNode labelled "AMF Message". It then
 * builds the tree table and gives the same model to the reference click listener, so clicks
 * resolve against the rows being shown. Rows are expanded before the table is installed. A null
 * stream shows the empty state.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AmfDeserializer;
import com.xk72.amf.AmfMessage;
import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.model.Transaction;

import java.io.InputStream;

public final class AMFBodyViewer extends AbstractAmfViewer
{
  private JTreeTable treeTable;

  public final String getTitle()
  {
    return "AMF Detail";
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    InputStream inputStream;

    if ((inputStream = getDecodedBodyStream(transaction, bodyType)) != null)
    {
      try
      {
        AmfDeserializer deserializer;
        AmfMessage message;

        message = (deserializer = new AmfDeserializer()).deserialize(inputStream);

        AmfTreeTableModel treeModel = new AmfTreeTableModel(new ValueNode("AMF Message", message));

        treeTable = new AMFBodyViewerTreeTable(this, treeModel);

        treeTable.getTree().addTreeExpansionListener(new AutoExpandListener());

        treeTable.getTree().expandRow(2);

        // Expand the upper levels of the message tree, working from the bottom up
        for (int i = treeTable.getTree().getRowCount() - 1; i >= 3; i--)
        {
          treeTable.getTree().expandRow(i);
          treeTable.getTree().expandRow(i + 3);
        }

        treeTable.addMouseListener(new AMFReferenceClickListener(treeModel));
        treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());

        ColumnWidths.styleTable(treeTable, true);

        setContent(treeTable);
      }
      catch (Throwable t)
      {
        // Catching Throwable sends runtime errors from the deserializer or the model to the error
        // view instead of letting them escape the viewer.
        showError(transaction, t);
      }
    }
    else
    {
      showEmpty();
    }
  }
}
