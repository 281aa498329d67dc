/*
 * Action that edits every Transaction selected in the frame's active navigator, running a separate
 * EditAction per transaction with the same event.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

final class EditTransactionAction extends AbstractAction {
    final AbstractSessionFrame frame;

    EditTransactionAction(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        // The selection is read at the moment the action fires, so it follows whichever navigator
        // tab is active then.
        List nodes = frame.activeNavigator().getSelectedNodes();
        for (int i = 0; i < nodes.size(); i++) {
            // Non-Transaction nodes such as paths are skipped silently; selecting three
            // transactions and one path runs three EditActions.
            if (nodes.get(i) instanceof Transaction) {
                Transaction t = (Transaction) nodes.get(i);
                EditAction action = new EditAction(t);
                action.actionPerformed(ae);
            }
        }
    }
}
