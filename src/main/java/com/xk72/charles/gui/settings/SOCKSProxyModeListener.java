package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Turns the SOCKS proxy on and sets every system and browser integration to use it.
 */
final class SOCKSProxyModeListener implements ActionListener {
    private ProxySettingsPanel$ProxiesPanel panel;
    private ProxySettingsPanel owner;

    SOCKSProxyModeListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel proxySettingsPanel) {
        panel = proxiesPanel;
        owner = proxySettingsPanel;
    }

    public final void actionPerformed(ActionEvent event) {
        // SOCKS is switched on first, so no integration is left pointing at a disabled SOCKS
        // proxy.
        panel.enableSOCKSProxy.setSelected(true);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(owner.windowsPanel);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(owner.macOSXPanel);
        ProxySettingsPanel$ProxiesPanel.selectSocksProxy(owner.mozillaFirefoxPanel);
        // The owner is told last, after every change is in place.
        owner.actionPerformed(event);
    }
}
