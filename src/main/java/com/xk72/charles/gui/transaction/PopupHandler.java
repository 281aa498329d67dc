/*
 * Opens a context menu that the owning split pane builds for its current transaction. Both press
 * and release are checked because platforms differ on which of the two is the popup trigger.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PopupHandler extends MouseAdapter {
    private TransactionSplitPane owner;

    PopupHandler(TransactionSplitPane owner) {
        this.owner = owner;
    }

    public final void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        TransactionPopupMenu popup = owner.createPopupMenu(owner.transaction);
        popup.show(e);
    }

}
