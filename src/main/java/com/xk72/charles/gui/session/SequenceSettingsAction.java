/*
 * Action listener that opens a settings dialog titled "Sequence Settings", holding a
 * SequenceSettingsPanel and owned by the window that DialogOwners supplies.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.lib.DialogOwners;
import com.xk72.charles.gui.settings.SequenceSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SequenceSettingsAction implements ActionListener {
    private AbstractSessionFrame frame;

    SequenceSettingsAction(AbstractSessionFrame frame) {
    }

    public final void actionPerformed(ActionEvent event) {
        // Each invocation builds a new panel and dialog, so no panel instance is reused between
        // openings.
        SequenceSettingsPanel sequenceSettingsPanel = new SequenceSettingsPanel();
        SettingsDialog settingsDialog = new SettingsDialog(DialogOwners.getOwner(), "Sequence Settings", sequenceSettingsPanel);
        settingsDialog.setVisible(true);
    }
}
