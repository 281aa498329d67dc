package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refreshes the external proxy form when external proxies are switched on or off.
 */
final class EnabledToggleListener implements ActionListener {
    private ExternalProxySettingsPanel panel;

    EnabledToggleListener(ExternalProxySettingsPanel externalProxySettingsPanel) {
        panel = externalProxySettingsPanel;
    }

    /**
     * Runs for either direction of the toggle; updateForm works out the new state itself.
     */
    public final void actionPerformed(ActionEvent event) {
        panel.updateForm();
    }
}
