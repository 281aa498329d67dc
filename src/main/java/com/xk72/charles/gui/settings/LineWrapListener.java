package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps line wrap off and disabled while line numbers are shown.
 */
final class LineWrapListener implements ChangeListener {
    private ViewersSettingsPanel panel;

    LineWrapListener(ViewersSettingsPanel viewersSettingsPanel) {
        panel = viewersSettingsPanel;
    }

    public final void stateChanged(ChangeEvent event) {
        boolean lineNumbers = panel.bShowLineNumbers.isSelected();
        if (lineNumbers) {
            // Wrap is cleared before being disabled, so a disabled box never shows ticked.
            panel.bLineWrap.setSelected(false);
        }
        // Turning line numbers off enables wrap again but leaves it unticked.
        panel.bLineWrap.setEnabled(!lineNumbers);
        panel.lLineWrap.setEnabled(!lineNumbers);
    }
}
