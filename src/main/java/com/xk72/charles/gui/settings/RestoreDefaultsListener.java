package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Puts the default ports and SOCKS options back into the proxies form; nothing is stored until the
 * dialog is saved.
 */
final class RestoreDefaultsListener implements ActionListener {
    private ProxySettingsPanel$ProxiesPanel panel;
    private ProxySettingsPanel owner;

    RestoreDefaultsListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel proxySettingsPanel) {
        panel = proxiesPanel;
        owner = proxySettingsPanel;
    }

    public final void actionPerformed(ActionEvent event) {
        // A newly constructed ProxyConfiguration supplies the defaults; the stored configuration
        // is not touched.
        panel.loadConfiguration(new ProxyConfiguration());
        // Then the owner is told, as for any other form change.
        owner.actionPerformed(event);
    }
}
