package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user pick the Firefox profile directory and puts its path into the profile field.
 */
final class ChooseProfilePathListener implements ActionListener {
    private ProxySettingsPanel$MozillaFirefoxPanel panel;

    ChooseProfilePathListener(ProxySettingsPanel$MozillaFirefoxPanel mozillaFirefoxPanel, ProxySettingsPanel proxySettingsPanel) {
        panel = mozillaFirefoxPanel;
    }

    public final void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Choose Firefox Profile");
        String current = panel.profilePath.getText();
        // A null or empty field leaves the chooser at its default start; otherwise it opens at the
        // typed path.
        if (current != null && current.length() > 0) {
            chooser.setCurrentDirectory(new File(current));
        }
        // Cancelling leaves the field untouched, so no new check is triggered.
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
            // the document listener checks the new path
            panel.profilePath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
