/*
 * Action that switches the frame's navigator tabs to index 1, so the tab pane must have at least
 * two tabs when it fires.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowSequenceTabAction extends AbstractAction {
    final AbstractSessionFrame frame;

    ShowSequenceTabAction(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        frame.navTabs.setSelectedIndex(1);
    }
}
