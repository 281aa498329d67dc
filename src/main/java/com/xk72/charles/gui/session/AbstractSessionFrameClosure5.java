package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that calls access$400 on the frame with true.
 */
final class AbstractSessionFrameClosure5 extends AbstractAction {
    final AbstractSessionFrame frame;

    AbstractSessionFrameClosure5(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        AbstractSessionFrame.access$400(frame, true);
    }
}
