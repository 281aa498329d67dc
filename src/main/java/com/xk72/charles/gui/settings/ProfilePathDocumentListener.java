package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checks the typed Firefox profile path on every edit.
 */
final class ProfilePathDocumentListener implements DocumentListener {
    private ProxySettingsPanel$MozillaFirefoxPanel panel;

    ProfilePathDocumentListener(ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel, ProxySettingsPanel proxySettingsPanel) {
        panel = mozillaFirefoxPanel;
    }

    public final void insertUpdate(DocumentEvent event) {
        panel.validateProfilePath();
    }

    public final void removeUpdate(DocumentEvent event) {
        panel.validateProfilePath();
    }

    /**
     * Attribute changes also rerun the check, so no kind of edit to the field goes unchecked.
     */
    public final void changedUpdate(DocumentEvent event) {
        panel.validateProfilePath();
    }
}
