/*
 * Listens for changes to the frame's orientation property and passes each new value to the
 * transaction view panel's applyViewMode, keeping its layout in step.
 */
package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class OrientationChangeListener implements PropertyChangeListener {
    private SessionFrame frame;

    OrientationChangeListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void propertyChange(PropertyChangeEvent propertychangeevent) {
        // The event's new value must be an Integer because it is unboxed directly.
        int orientation = (Integer) propertychangeevent.getNewValue();
        frame.transactionViewPanel.applyViewMode(orientation);
    }
}
