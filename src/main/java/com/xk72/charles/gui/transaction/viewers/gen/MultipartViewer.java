/*
 * Shows a multipart body as a tree table of its parts. showTransaction builds a hidden root with
 * Name and Value columns and feeds the decoded body stream and the Content-Type header to
 * MultipartParser. It adds one child per part: a bare name for a null value, a name/value row for
 * a string, or, for an uploaded part, a node with the file name and Size and Content-Type
 * children. canView needs headers, a body and "boundary=" in the Content-Type header.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableColumns;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.multipart.MultipartParser;
import com.xk72.charles.lib.multipart.MultipartPart;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.io.IOException;
import java.io.InputStream;

public final class MultipartViewer extends BodyViewerBase
{
  private JTreeTable treeTable;

  public final String getTitle()
  {
    return "Multipart";
  }

  public final void showTransaction(Transaction transaction, int bodyType)
  {
    HttpMessage message = getHeaders(transaction, bodyType);
    InputStream inputstream = getDecodedBodyStream(transaction, bodyType);

    // The whole Content-Type header value, not just its boundary parameter, is handed to the
    // parser.
    String boundaryMarker = ContentTypes.getContentTypeHeader(message);

    DefaultTreeTableNode defaulttreetablenode = new DefaultTreeTableNode();
    TreeTableColumns treetablecolumns = new TreeTableColumns(defaulttreetablenode);
    treetablecolumns.addColumn("Name");
    // Cached String class, used as the value column type
    Class valueClass;
    // The String class is looked up once through an array component type and cached in a static
    // field shared by all instances.
    if ((valueClass = componentTypeCache) == null)
    {
      valueClass = componentTypeCache = (new String[0]).getClass().getComponentType();
    }

    treetablecolumns.addColumn("Value", valueClass);

    try
    {
      MultipartParser parser = new MultipartParser(inputstream, boundaryMarker);

      int partCount;

      // With zero parts the root stays empty, yet the tree table below is still built and shows no
      // rows.
      if ((partCount = parser.getPartCount()) > 0)
      {
        for (int n = 0; n < partCount; n++)
        {
          String name = parser.getPartName(n);
          Object value;

          if ((value = parser.getPartValue(n)) == null)
          {
            defaulttreetablenode.add(new DefaultTreeTableNode(name));
          }
          else if (value instanceof String)
          {
            defaulttreetablenode.add(new DefaultTreeTableNode(name, value));
          }
          else if (value instanceof MultipartPart)
          {
            MultipartPart part = (MultipartPart) value;

            DefaultTreeTableNode partNode = new DefaultTreeTableNode(name);
            partNode.setValue(part.getFileName());

            partNode.add(new DefaultTreeTableNode("Size", "" + part.getSize()));
            partNode.add(new DefaultTreeTableNode("Content-Type", part.getContentType()));

            defaulttreetablenode.add(partNode);
          }
          else
          {
            // Any other value type raises a RuntimeException, which the IOException handler below
            // does not catch.
            throw new RuntimeException("Unsupported value class in Multipart body: " + value.getClass().getName());
          }
        }
      }
    }
    catch (IOException ioe)
    {
      // A parse failure shows an error and returns before any tree table is built, leaving the
      // previous table field untouched.
      showError("Failed to decode Multipart body");
      return;
    }

    treeTable = new MultipartViewerTreeTable(this, treetablecolumns);
    treeTable.getTree().setRootVisible(false);
    // Root handles appear only when the root's depth is above 1, as when a file part adds its Size
    // and Content-Type children; plain fields keep the list flat.
    treeTable.getTree().setShowsRootHandles(defaulttreetablenode.getDepth() > 1);
    treeTable.addMouseListener(new TableClickListener(1));
      treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
    ColumnWidths.styleTable(treeTable, true);

    setContent(treeTable);
  }

  public final boolean canView(Transaction transaction, int bodyType)
  {
    HttpMessage message;
    if ((message = getHeaders(transaction, bodyType)) != null)
    {
      String s;
      if ((s = ContentTypes.getContentTypeHeader(message)) != null && hasBody(transaction, bodyType))
      {
        String marker = s;

        if (marker == null)
          return false;
        else
          return marker.indexOf("boundary=") != -1;
      }
    }

    return false;
  }

  private static Class componentTypeCache;
}
