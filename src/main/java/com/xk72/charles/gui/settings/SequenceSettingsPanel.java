/*
 * Edits sequence view options held in the user interface configuration: auto scroll, a
 * regex-filter flag, and a maximum row count. The row count is stored as 0 when unset and shown as
 * an empty field. No preSave check exists here, so save handles bad input itself.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SequenceSettingsPanel extends SettingsPanel {

    private JCheckBox autoScroll = new JCheckBox("Auto Scroll");
    private JCheckBox filterRegex = new JCheckBox("Filter uses regex");
    private JTextField maxTransactions = new JTextField(5);

    public SequenceSettingsPanel() {
        super("Sequence");

        UserInterfaceConfiguration uiSettings = ctx.getConfiguration().getUserInterfaceConfiguration();

        autoScroll.setSelected(uiSettings.isAutoScroll());
        // Read with a default of false when the property has never been stored.
        filterRegex.setSelected(uiSettings.getBooleanProperty("sequence.filterRegex", false));

        int maxT = uiSettings.getIntProperty("sequence.maxTransactions", 0);
        maxTransactions.setText(maxT > 0 ? "" + maxT : "");

        try {
            // Checks whether the regex class can be loaded. If it cannot, the option is disabled
            // and cleared, so save stores false.
            Class.forName("java.util.regex.Pattern");
        } catch (ClassNotFoundException ex) {
            filterRegex.setEnabled(false);
            filterRegex.setSelected(false);
        }

        // The layout wraps after every two columns. The checkboxes span a whole row, and the label
        // and field share the last row.
        setLayout(new MigLayout(
                "wrap,fill",
                "[][fill,grow]"));

        add(autoScroll, "span");
        add(filterRegex, "span");

        add(new JLabel("Max Rows:"), "label");
        add(maxTransactions);
    }

    public boolean save() {
        UserInterfaceConfiguration uiSettings = ctx.getConfiguration().getUserInterfaceConfiguration();

        uiSettings.setAutoScroll(autoScroll.isSelected());

        uiSettings.setBooleanProperty("sequence.filterRegex", filterRegex.isSelected());

        if (maxTransactions.getText().length() > 0) {
            try {
                // Non-numeric text is dropped here without an error, so the previously stored
                // maximum stays unchanged.
                uiSettings.setIntProperty("sequence.maxTransactions", Integer.parseInt(maxTransactions.getText()));
            } catch (NumberFormatException ex) {
                // ignore
            }
        } else {
            uiSettings.setIntProperty("sequence.maxTransactions", 0);
        }

        return true;
    }
}
