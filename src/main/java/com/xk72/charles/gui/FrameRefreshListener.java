/*
 * Refreshes the main window whenever the property it is registered for changes, without reading
 * the event's old or new value.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FrameRefreshListener implements PropertyChangeListener {

    private CharlesFrame frame;

    FrameRefreshListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        frame.refresh();
    }
}
