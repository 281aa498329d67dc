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
        configurePanel(getPanel());
    }

    /**
     * The base constructor calls this before formPanel is set, so the scheme row is added by the
     * second call, from this constructor.
     */
    protected final void configurePanel(JPanel panel) {
        if (this.formPanel == null) return;
        panel.add(new JLabel("Scheme:"));
        panel.add(this.formPanel.scheme, "grow 0");
    }
}
