/*
 * Guards the closing of a SavableJInternalFrame. When the frame is about to become closed and has
 * unsaved changes it should prompt about, the user picks Save, Don't Save or Cancel, and a refusal
 * vetoes the close by throwing PropertyVetoException.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JOptionPane;

final class UnsavedChangesVetoListener implements VetoableChangeListener {
    private SavableJInternalFrame frame;

    UnsavedChangesVetoListener(SavableJInternalFrame frame) {
        this.frame = frame;
    }

    public final void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
        if (event.getPropertyName().equals("closed") && event.getNewValue().equals(Boolean.TRUE)) {
            if (frame.isDirty() && frame.isPromptToSave()) {
                String[] options = new String[]{"Save", "Don't Save", "Cancel"};

                int option = JOptionPane.showOptionDialog(frame, "There are unsaved changed to \"" + frame.getTitle() + "\". Do you wish to save changes?", "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

                // Save vetoes the close if saving fails; Cancel, or dismissing the dialog so the
                // result is neither yes nor no, also vetoes.
                if (option == JOptionPane.YES_OPTION) {
                    if (!frame.save(false)) {
                        throw new PropertyVetoException("Cancelled", event);
                    }
                } else if (option != JOptionPane.NO_OPTION) {
                    throw new PropertyVetoException("Cancelled", event);
                }
            }

            // Every close that gets this far, dirty or not, still needs frame.close() to return
            // true.
            if (!frame.close()) {
                throw new PropertyVetoException("Cancelled", event);
            }
        }
    }
}
