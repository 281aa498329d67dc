package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Refreshes the external proxy form when authentication is ticked or unticked, so the username
 * and password fields follow it.
 */
final class AuthToggleListener implements ChangeListener {
    private ExternalProxySettingsPanel panel;

    AuthToggleListener(ExternalProxySettingsPanel externalProxySettingsPanel) {
        panel = externalProxySettingsPanel;
    }

    /**
     * A button's change events also fire on press and rollover, so updateForm may run several
     * times for one click.
     */
    public final void stateChanged(ChangeEvent event) {
        panel.updateForm();
    }
}
