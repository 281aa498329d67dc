/*
 * Menu action that repeats the nodes selected in the frame's active navigator by passing them as
 * an array to RepeatAction.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.RepeatAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

final class RepeatTransactionAction extends AbstractAction {

    final AbstractSessionFrame frame;

    RepeatTransactionAction(AbstractSessionFrame frame, String name) {
        super(name);
        this.frame = frame;
    }

    /**
     * The selection is read each time the action fires, and the same event is forwarded.
     */
    public final void actionPerformed(ActionEvent e) {

        List selectedItems = frame.activeNavigator().getSelectedNodes();
        RepeatAction repeatAction = new RepeatAction(SessionFrame.toModelNodeArray(selectedItems));
        repeatAction.actionPerformed(e);
    }

}
