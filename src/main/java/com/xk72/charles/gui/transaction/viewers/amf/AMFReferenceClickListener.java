/*
 * Handles double-clicks in an AMF tree table. On the value column it pops up that cell's value at
 * the click point. On the type column it treats the row's node as a possible AMF reference and
 * jumps to the object it points to: it asks the model for that object's tree path, expands its
 * parent, selects it and scrolls it into view. A reference without a source, or a source with no
 * path, is reported through the application's error channel.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AmfReference;
import com.xk72.amf.AmfReferenceTarget;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ValuePopup;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.base.ValueNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class AMFReferenceClickListener extends MouseAdapter
{
  private AmfTreeTableModel node;

  public AMFReferenceClickListener(AmfTreeTableModel node)
  {
    this.node = node;
  }

  public final void mouseClicked(MouseEvent e)
  {
    // The event source is cast to JTreeTable, so this listener must only be added to a JTreeTable.
    JTreeTable table = (JTreeTable) e.getSource();
    if (e.getClickCount() == 2)
    {
      Point p = e.getPoint();
      int row = table.rowAtPoint(p);
      int column = table.columnAtPoint(p);
      if (column == 2) // selected value column
      {
        Object value = table.getValueAt(row, column);
        ValuePopup.show(value, p, table);
      }
      else if (column == 1)
      {
        Object value = table.getValueAt(row, 0);

        // Only one ValueNode layer is removed here, so a reference wrapped twice is not recognised
        // as a reference.
        if (value instanceof ValueNode)
        {
          value = ((ValueNode) value).getWrapped();
        }

        if (value instanceof AmfReference)
        {
          AmfReference ref = (AmfReference) value;
          AmfReferenceTarget referencee = ref.getReferencee();
          if (referencee != null)
          {
            TreePath sourcePath = node.findPath(referencee);
            if (sourcePath != null)
            {
              table.getTree().expandPath(sourcePath.getParentPath());
              table.getTree().setSelectionPath(sourcePath);
              Rectangle pathBounds = table.getTree().getPathBounds(sourcePath);
              table.scrollRectToVisible(pathBounds);
            }
            else
            {
              CharlesContext.getInstance().error("Failed to find reference source for this node");
            }
          }
          else
          {
            CharlesContext.getInstance().error("This reference has no source");
          }
        }
      }
    }
  }
}
