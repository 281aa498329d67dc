package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableColumns;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.general.GeneralViewBase;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorTransaction;

import java.util.Iterator;
import java.util.List;

/**
 * Content of the Validation tab: the errors and warnings of one validated entry, or its failure.
 * The hidden root holds the entry, so a message row leads back to it.
 */
final class ValidationModel extends GeneralViewBase {
   private DefaultTreeTableNode root = new DefaultTreeTableNode();

   private TreeTableColumns treeModel = new TreeTableColumns(root);

   ValidationModel() {
      treeModel.addColumn("Message");
      treeModel.addColumn("Type", String.class);
   }

   public final TreeTableModel getTreeTableModel() {
      return treeModel;
   }

   /**
    * The old rows and entry are cleared first, so a selection that is not a validator entry shows
    * an empty tab. Only the first selected node is shown.
    */
   public final void updateValues(ModelNode[] nodes) {
      root.removeAllChildren();
      root.setUserObject(null);
      if (nodes != null && nodes.length > 0 && nodes[0] instanceof ValidatorTransaction) {
         ValidatorTransaction transaction = (ValidatorTransaction) nodes[0];
         root.setUserObject(transaction);
         // The failure row comes first, then errors, then warnings. If no exception was kept, a
         // fixed text is shown.
         if (transaction.isFailed()) {
            Exception exception = transaction.getException();
            root.add(new DefaultTreeTableNode(exception != null ? exception.toString() : "The validation failed", "Failed"));
         }
         addMessages(transaction.getErrors(), "Error");
         addMessages(transaction.getWarnings(), "Warning");
      }
      // The rows change with each entry, so the tree is told its structure changed.
      treeModel.fireTreeStructureChanged(new Object[] {root});
   }

   private void addMessages(List messages, String type) {
      for (Iterator iter = messages.iterator(); iter.hasNext(); ) {
         root.add(new DefaultTreeTableNode(iter.next(), type));
      }
   }

   public final void showEmpty() {
      updateValues(null);
   }
}
