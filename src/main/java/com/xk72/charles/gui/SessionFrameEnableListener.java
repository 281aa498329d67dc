/*
 * Enables the bound button only while the frame's newly selected frame is a session window, and
 * disables it for any other frame or for no frame.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

final class SessionFrameEnableListener implements PropertyChangeListener {
    private AbstractButton button;
    private CharlesToolbar toolbar;

    SessionFrameEnableListener(CharlesToolbar charlesToolbar, AbstractButton abstractButton) {
        button = abstractButton;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        // The new value must be a JComponent or null, or this cast throws.
        JComponent frame = (JComponent) event.getNewValue();
        button.setEnabled(frame != null && (frame instanceof SessionFrame));
    }
}
