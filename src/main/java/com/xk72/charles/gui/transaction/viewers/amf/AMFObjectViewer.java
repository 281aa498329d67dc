/*
 * Shows a body whose media type is application/x-amf3-object as an expandable tree of the single
 * AMF3 object it holds. canView reads the media type from the selected message's headers.
 * showTransaction decodes the body stream, deserializes it, and roots a tree-table model at a
 * ValueNode named "AMF Object". It then installs a tree table with auto-expansion, reference
 * navigation on double-click and the shared styling. A null body stream clears the view, and any
 * failure while decoding or building is shown as an error for the transaction.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AmfDeserializer;
import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.base.ValueNode;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.io.InputStream;

public final class AMFObjectViewer extends AbstractAmfViewer
{
  public final String getTitle()
  {
    return "AMF Object";
  }

  /**
   * Overrides the plain AMF check in AbstractAmfViewer, so this viewer accepts only the AMF3
   * object type; missing headers or a missing media type give false.
   */
  public final boolean canView(Transaction t, int messageType)
  {
    HttpMessage header = getHeaders(t, messageType);
    if (header != null)
    {
      String mediaType = ContentTypes.getMediaType(header);
      if (mediaType != null)
      {
        if (mediaType.equals("application/x-amf3-object"))
        {
          return true;
        }
      }
    }
    return false;
  }

  private JTreeTable table;

  public final void showTransaction(Transaction t, int messageType)
  {
    InputStream body = getDecodedBodyStream(t, messageType);
    if (body != null)
    {
      try
      {
        AmfDeserializer des = new AmfDeserializer();
        Object object = des.deserializeAMF3Object(body);

        AmfTreeTableModel model = new AmfTreeTableModel(new ValueNode("AMF Object", object));

        table = new JTreeTable(model)
        {
          public final void doLayout()
          {
            ColumnWidths.growColumn(this, 0, 5);
            ColumnWidths.growColumn(this, 1, 5);
            ColumnWidths.fillColumn(this, 2);
            super.doLayout();
          }
        };

        table.getTree().addTreeExpansionListener(new AutoExpandListener());
        table.getTree().expandRow(2);

        table.addMouseListener(new AMFReferenceClickListener(model));

        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());

        ColumnWidths.styleTable(table, true);

        setContent(table);
      }
      catch (Throwable throwable)
      {
        showError(t, throwable);
      }
    }
    else
    {
      clear();
    }
  }
}
