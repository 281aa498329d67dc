package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Save As action: asks for a file and saves the session to it.
 */
final class SaveSessionAsAction extends AbstractAction {
    final AbstractSessionFrame frame;

    SaveSessionAsAction(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        // true asks for a file even when the session already has one.
        frame.save(true);
    }
}
