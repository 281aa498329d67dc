package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Makes anonymous access follow the enabled state of the web interface.
 */
final class EnableToggleListener implements ActionListener {
    private RemoteControlSettingsPanel panel;

    EnableToggleListener(RemoteControlSettingsPanel remoteControlSettingsPanel) {
        panel = remoteControlSettingsPanel;
    }

    /**
     * Runs on every toggle, in either direction, so the anonymous access control is refreshed to
     * match.
     */
    public final void actionPerformed(ActionEvent event) {
        panel.refreshAnonymousAccessState();
    }
}
