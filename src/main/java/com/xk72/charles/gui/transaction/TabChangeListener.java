/*
 * Reacts to tab switches in a ViewerTabs unless no transaction is shown or the tabs are being
 * rebuilt. It loads the newly chosen viewer, switches back to a viewer that must stay current, and
 * clears initialized so the next rebuild keeps this selection.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
    private ViewerTabs owner;

    TabChangeListener(ViewerTabs owner) {
        this.owner = owner;
    }

    public final void stateChanged(ChangeEvent e) {
        if (owner.transaction != null && !owner.updating) {
            TransactionViewer viewer = owner.selectViewerFor(owner.transaction, owner.index);
            if (owner.tabbedPane.getSelectedComponent() != viewer.getComponent()) {
                owner.tabbedPane.setSelectedComponent(viewer.getComponent());
            }
            owner.initialized = false;
        }

    }
}
