package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that calls access$300 on the frame with false.
 */
final class AbstractSessionFrameClosure4 extends AbstractAction {
    final AbstractSessionFrame frame;

    AbstractSessionFrameClosure4(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        AbstractSessionFrame.access$300(frame, false);
    }
}
