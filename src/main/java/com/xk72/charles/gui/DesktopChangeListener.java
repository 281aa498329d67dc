/*
 * Reacts to desktop changes by handing the frame's currently active internal frame to the frame's
 * desktop-state update.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.InternalFrameBase;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DesktopChangeListener implements ChangeListener {
    private CharlesFrame frame;

    DesktopChangeListener(CharlesFrame arg) {
        frame = arg;
    }

    public final void stateChanged(ChangeEvent arg) { // event

        // The active frame must be an InternalFrameBase or null, or this cast throws.
        InternalFrameBase desktopFrame = (InternalFrameBase) frame.desktop.getActiveFrame();

        frame.updateDesktopState(desktopFrame);
    }
}
