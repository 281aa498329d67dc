/*
 * Action that switches the frame's navigator tabs to the first tab, index 0, which must exist when
 * the action fires.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowStructureTabAction extends AbstractAction {
    final AbstractSessionFrame frame;

    ShowStructureTabAction(AbstractSessionFrame frame, String s) {
        super(s);
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        frame.navTabs.setSelectedIndex(0);
    }
}
