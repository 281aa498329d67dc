/*
 * Swing action that asks its session frame to close by setting it closed. A PropertyVetoException
 * from a vetoing listener is swallowed, so a refused close leaves the frame open and nothing is
 * reported.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

final class CloseFrameAction extends AbstractAction {
    final AbstractSessionFrame frame;

    CloseFrameAction(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        try {
            frame.setClosed(true);
        } catch (PropertyVetoException e1) {
            // Didn't close
        }
    }
}
