package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sets every system and browser integration to use the HTTP proxy.
 */
final class HTTPProxyModeListener implements ActionListener {
    private ProxySettingsPanel owner;

    HTTPProxyModeListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel proxySettingsPanel) {
        owner = proxySettingsPanel;
    }

    public final void actionPerformed(ActionEvent event) {
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(owner.windowsPanel);
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(owner.macOSXPanel);
        ProxySettingsPanel$ProxiesPanel.selectHttpProxy(owner.mozillaFirefoxPanel);
        // The owner is told last, after all three integrations are switched, so it sees the final
        // state.
        owner.actionPerformed(event);
    }
}
