/*
 * Keeps the main window's always-on-top state in step with a boolean property by applying each
 * change's new value to the frame.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class AlwaysOnTopListener implements PropertyChangeListener {

    private CharlesFrame frame;

    AlwaysOnTopListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public void propertyChange(PropertyChangeEvent pce) {
        // The new value must be a non-null Boolean for the unboxing to succeed.
        frame.setAlwaysOnTop(((Boolean) pce.getNewValue()).booleanValue());
    }
}
