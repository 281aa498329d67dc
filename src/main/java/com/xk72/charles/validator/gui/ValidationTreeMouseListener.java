package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Double-clicking a validator message in the validation panel selects the place in the response
 * body that the message is about.
 */
final class ValidationTreeMouseListener extends MouseAdapter {
   private final ValidationPanel panel;
   private final NodeSelectionListener listener;

   ValidationTreeMouseListener(ValidationPanel panel, NodeSelectionListener listener) {
      this.panel = panel;
      this.listener = listener;
   }

   public final void mouseClicked(MouseEvent e) {
      // Only double clicks count. A click already consumed by another listener is ignored.
      if (e.getClickCount() != 2 || e.isConsumed()) {
         return;
      }
      int row = panel.treeTable.rowAtPoint(e.getPoint());
      // A point outside all rows gives -1 and no path.
      TreePath path = row != -1 ? panel.treeTable.getTree().getPathForRow(row) : null;
      if (path == null) {
         return;
      }
      ValidatorMessage message = null;
      ValidatorTransaction transaction = null;
      // The message is the clicked row; its transaction is the nearest one above it.
      for (int i = path.getPathCount() - 1; i >= 0; i--) {
         Object value = path.getPathComponent(i);
         if (value instanceof DefaultMutableTreeNode) {
            value = ((DefaultMutableTreeNode) value).getUserObject();
         }
         if (message == null && value instanceof ValidatorMessage) {
            message = (ValidatorMessage) value;
         } else if (message != null && value instanceof ValidatorTransaction) {
            transaction = (ValidatorTransaction) value;
            break;
         }
      }
      // Nothing is selected unless both a message and its transaction were found. Otherwise the
      // click is left unconsumed.
      if (message != null && transaction != null) {
         listener.select(ValidationPanel.matchSelection(transaction, message));
         e.consume();
      }
   }
}
