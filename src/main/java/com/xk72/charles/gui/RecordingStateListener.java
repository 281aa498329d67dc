/*
 * Selects the record button whenever a recording session exists and deselects it when the session
 * becomes null.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class RecordingStateListener implements PropertyChangeListener {
    private AbstractButton button;
    private CharlesToolbar toolbar;

    RecordingStateListener(CharlesToolbar charlesToolbar, AbstractButton abstractButton) {
        button = abstractButton;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        button.setSelected(event.getNewValue() != null);
    }
}
