/*
 * Shows or hides the main window's memory indicator label from a boolean property, using each
 * change event's new value, which must be a non-null Boolean.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MemoryIndicatorListener implements PropertyChangeListener {

    private CharlesFrame frame;

    MemoryIndicatorListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        frame.memoryIndicatorLabel.setVisible(((Boolean) propertyChangeEvent.getNewValue()).booleanValue());
    }
}
