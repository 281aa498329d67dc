package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.UrlFieldsPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class SchemeFormSection extends UrlFieldsPanel {
    private BreakpointsTool.MySettingsPanel settingsPanel;
    private BreakpointsTool.MySettingsPanel.BreakpointFormPanel formPanel;

    SchemeFormSection(BreakpointsTool.MySettingsPanel.BreakpointFormPanel panel, BreakpointsTool.MySettingsPanel settingsPanel) {
        super();
        this.formPanel = panel;
    }

    /**
     * formPanel must be set before this runs, since its scheme field is added after the "Scheme:"
     * label.
     */
    protected final void configurePanel(JPanel panel) {
        panel.add(new JLabel("Scheme:"));
        panel.add(this.formPanel.scheme, "grow 0");
    }
}
