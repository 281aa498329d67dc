/*
 * Three checkboxes mirror boolean startup options in the startup configuration. The constructor
 * loads them, and save writes them back and returns true. main shows the panel by itself after
 * creating a test context.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.StartupConfiguration;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

/**
 * Allows you to set whether Charles starts a new session automatically, whether
 * it starts throttling and whether it checks for updates.
 */
public class StartupSettingsPanel extends SettingsPanel {

    private JCheckBox bNewSession = new JCheckBox("Create New Session");
    private JCheckBox bThrottling = new JCheckBox("Start Throttling");
    private JCheckBox bCheckUpdates = new JCheckBox("Check for Updates");

    public StartupSettingsPanel() {
        super("Startup");

        StartupConfiguration configuration = ctx.getConfiguration().getStartupConfiguration();
        bNewSession.setSelected(configuration.isNewSession());
        bThrottling.setSelected(configuration.isThrottling());
        bCheckUpdates.setSelected(configuration.isCheckUpdates());

        // A single-column layout with wrap puts each checkbox on its own row.
        setLayout(new MigLayout("wrap", "[]"));
        add(bNewSession);
        add(bThrottling);
        add(bCheckUpdates);
    }

    public static void main(String[] args) {
        com.xk72.charles.CharlesContext.testInstance();
        // testInstance runs first because the superclass constructor fetches the context and this
        // constructor reads from it.
        new StartupSettingsPanel().test();
    }

    public boolean save() {
        StartupConfiguration configuration = ctx.getConfiguration().getStartupConfiguration();
        configuration.setNewSession(bNewSession.isSelected());
        configuration.setThrottling(bThrottling.isSelected());
        configuration.setCheckUpdates(bCheckUpdates.isSelected());
        // Returning true lets the dialog go on saving the other panels and close.
        return true;
    }

}
