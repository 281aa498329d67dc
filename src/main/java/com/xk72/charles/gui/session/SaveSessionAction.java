package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Save action: saves the session to its file, asking for one when it has none.
 */
final class SaveSessionAction extends AbstractAction {
    final AbstractSessionFrame frame;

    SaveSessionAction(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        // false saves to the session's own file and asks for one only when it has none.
        frame.save(false);
    }
}
