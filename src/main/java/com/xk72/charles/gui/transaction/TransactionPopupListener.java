/*
 * Opens the panel's popup menu for its current transaction when a mouse event is a popup trigger.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TransactionPopupListener extends MouseAdapter {
    private TransactionCombinedPanel panel;

    TransactionPopupListener(TransactionCombinedPanel panel) {
        this.panel = panel;
    }

    /**
     * Checked on both press and release because platforms differ on which of the two events is the
     * popup trigger.
     */
    public final void mousePressed(MouseEvent event) {
        if (event.isPopupTrigger()) {
            this.showPopup(event);
        }

    }

    public final void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            this.showPopup(event);
        }

    }

    private void showPopup(MouseEvent event) {
        TransactionPopupMenu menu;
        (menu = this.panel.createPopupMenu(this.panel.transaction)).show(event);
    }
}
