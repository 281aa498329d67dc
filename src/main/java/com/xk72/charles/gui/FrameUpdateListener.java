/*
 * Refreshes the main frame on any property change it is registered for, whatever the property or
 * value.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FrameUpdateListener implements PropertyChangeListener {
    private CharlesFrame frame;

    FrameUpdateListener(CharlesFrame arg) {
        frame = arg;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        frame.refresh();
    }
}
