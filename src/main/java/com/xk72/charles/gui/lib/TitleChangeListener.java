/*
 * Forwards changes to the title property to the owning TabContainerListener, passing the source
 * frame and the new title as a String.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TitleChangeListener implements PropertyChangeListener {

    private TabContainerListener owner;

    TitleChangeListener(TabContainerListener owner) {
        this.owner = owner;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("title")) {
            owner.updateTitle((InternalFrameBase) event.getSource(), (String) event.getNewValue());
        }
    }
}
