package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.ValidateAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Validates every transaction under the active navigator's selection.
 */
final class ValidateTransactionAction extends AbstractAction {
    final AbstractSessionFrame frame;

    ValidateTransactionAction(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        // The nodes come from the active navigator, so the tab shown decides which transactions
        // are validated.
        List nodes = frame.activeNavigator().getSelectedNodes();
        // ValidateAction gathers the transactions under the nodes, so a selection of mixed node
        // types is accepted.
        ValidateAction action = new ValidateAction(SessionFrame.toModelNodeArray(nodes));
        action.actionPerformed(ae);
    }
}
