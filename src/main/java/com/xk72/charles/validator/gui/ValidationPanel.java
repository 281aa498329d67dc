/*
 * Shows validation results in a tree table and maps a validator message to a span of the decoded
 * response body. setNodes fills the tree and expands it, and matchSelection walks the line breaks
 * found by endOfNextDelimiter to turn a message's line and column into a FindCriteria range.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.FindCriteria;
import com.xk72.charles.gui.lib.TableClickListener;
import com.xk72.charles.gui.lib.TreeExpander;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.gui.transaction.general.GeneralViewBase;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.MouseListener;

public final class ValidationPanel extends GeneralPanel {

   public ValidationPanel(GeneralViewBase generalView, final NodeSelectionListener listener) {
      super(generalView);

      // Move the tree table's own mouse listeners to the end of the listener list
      MouseListener[] mouseListeners = treeTable.getMouseListeners();
      // getMouseListeners returns a separate array, so removing and re-adding listeners inside the
      // loop does not disturb the iteration. The ValidationTreeMouseListener added after the loop
      // comes after them.
      for (int i = 0; i < mouseListeners.length; i++) {
         if (mouseListeners[i] instanceof TableClickListener) {
            treeTable.removeMouseListener(mouseListeners[i]);
            treeTable.addMouseListener(mouseListeners[i]);
         }
      }

      treeTable.addMouseListener(new ValidationTreeMouseListener(this, listener));
   }


   public final void setNodes(ModelNode[] nodes) {
      super.setNodes(nodes);
      // This runs after super.setNodes, so the expansion acts on the nodes just set.
      TreeExpander.expand(treeTable.getTree(), true, 1);
   }

   public final String getTitle() {
      return "Validation";
   }

   static FindCriteria matchSelection(ValidatorTransaction validatorTransaction, ValidatorMessage message) {
      Transaction transaction = validatorTransaction.getSource();

      String decoded = transaction.getDecodedResponseBodyAsString();
      int line = message.getLine() != null ? message.getLine().intValue() : 0;
      int col = message.getCol() != null ? message.getCol().intValue() : -1;
      int currentLine = 1;
      int idx = 0;
      int delimPos = endOfNextDelimiter(decoded, LINE_BREAKS, 0);
      while (line > currentLine && delimPos != -1) {
         currentLine++;
         idx = delimPos;
         delimPos = endOfNextDelimiter(decoded, LINE_BREAKS, idx);
      }

      // The body has fewer lines than requested, so an empty range at 0 is returned.
      if (line > currentLine) {
         return new FindCriteria(validatorTransaction, 8, 0, 0);
      } else if (col != -1) {
         if ((idx + col) < (decoded.length())) {
            return new FindCriteria(validatorTransaction, 8, idx + col, idx + col + 1);
         } else {
            return new FindCriteria(validatorTransaction, 8, idx, idx + 1);
         }
      } else {
         // Without a column, the range runs to just past this line's break, or to the end of the
         // body on the last line.
         delimPos = endOfNextDelimiter(decoded, LINE_BREAKS, idx);
         if (delimPos != -1) {
            return new FindCriteria(validatorTransaction, 8, idx, delimPos);
         } else {
            return new FindCriteria(validatorTransaction, 8, idx, decoded.length());
         }
      }
   }

   /**
    * Returns the offset just past the earliest delimiter found at or after startIdx, or -1 when
    * none occurs (pos -1 plus 0). On a tie, the entry that comes earlier in delims wins. Example:
    * for "a\r\nb" from 0, both "\r\n" and "\r" start at offset 1, "\r\n" is met first, and the
    * result is 3.
    */
   static int endOfNextDelimiter(String decoded, String[] delims, int startIdx) {
      int pos = -1;
      String end = null;
      for (int i = 0; i < delims.length; i++) {
         int idx = decoded.indexOf(delims[i], startIdx);
         if (idx != -1 && (pos == -1 || idx < pos)) {
            pos = idx;
            end = delims[i];
         }
      }

      return pos + (end != null ? end.length() : 0);
   }

   /**
    * Keep "\r\n" ahead of "\r" so that a CRLF counts as a single break.
    */
   static final String[] LINE_BREAKS = new String[]{"\n", "\r\n", "\r"};
}
