/*
 * Edits recording limits and a list of hosts to ignore. The constructor loads them from the
 * recording configuration, and save writes them back. The dialog calls preSave before save.
 * preSave rejects bad numbers, so save can parse the fields without a try block. An empty Max
 * Requests field means no limit and is stored as 0.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.LayoutFactory;
import com.xk72.charles.gui.lib.LocationTable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class RecordingSettingsPanel extends SettingsPanel {

    private JTextField fLimit = new JTextField(4);
    private JTextField fMaxTransactions = new JTextField(4);

    private LocationTable ignoreTable;

    public RecordingSettingsPanel () {
        super("Recording");

        RecordingConfiguration configuration = ctx.getConfiguration().getRecordingConfiguration();

        // A stored maximum of 0 or less is shown as an empty field, so 0 displays as "" and 500
        // displays as "500".
        fMaxTransactions.setText(configuration.getMaxTransactions() > 0 ? "" + configuration.getMaxTransactions() : "");
        fLimit.setText("" + configuration.getLimit());

        setLayout(LayoutFactory.createPanelLayout());

        JPanel recLimitPanel = new JPanel(new MigLayout(
                "fill",
                "[label][fill,grow][label][fill,grow]"));
        recLimitPanel.setBorder(new TitledBorder("Recording Limits"));

        recLimitPanel.add(new JLabel("Max Requests:"));
        recLimitPanel.add(fMaxTransactions);

        recLimitPanel.add(new JLabel("Recording Size Limit (MB):"));
        recLimitPanel.add(fLimit);

        add(recLimitPanel);

        // The table starts with a copy of the configured ignore-host patterns. save builds a new
        // LocationPatternConfiguration from the table rows.
        ignoreTable = new LocationTable(configuration.getIgnoreHosts().getLocationPatterns());
        ignoreTable.setBorderTitle("Ignore Hosts");
        add(ignoreTable.getPanel());
    }

    public static void main (String[] args) {
        com.xk72.charles.CharlesContext.testInstance();
        new RecordingSettingsPanel().test();
    }
    
    public boolean preSave() throws SettingsException {
        // The result is thrown away. The call only checks the text: an empty field gives -1 and
        // "Please enter a number.", and text like "abc" gives "Please enter a valid whole number."
        prefToInt("Recording Size Limit", fLimit.getText()); // throws
        if (fMaxTransactions.getText().length() > 0) {
            int maxT = prefToInt("Max Requests", fMaxTransactions.getText()); // throws
            // Text such as "0" or "-5" parses as a number but is still rejected, so a saved limit
            // is either empty or positive.
            if (maxT <= 0) {
                throw new SettingsException("Max Requests", "Value must be empty or greater than 0.");
            }
        }
        return true;
    }

    public boolean save() {
        RecordingConfiguration configuration = ctx.getConfiguration().getRecordingConfiguration();

        // preSave has already checked this text, so the parse cannot throw here.
        configuration.setLimit(prefToIntSafe(fLimit.getText()));
        if (fMaxTransactions.getText().length() > 0) {
            int maxT = prefToIntSafe(fMaxTransactions.getText());
            // This modal notice appears on every save while a maximum is set. The value is stored
            // only after the user closes it.
            JOptionPane.showMessageDialog(this, "A recording limit means that old requests will automatically be cleared\n" +
                    "from the session when the limit is reached. Please ensure that the limit\n" +
                    "is set high enough so that you do not unexpectedly lose data.", "Recording Limits", JOptionPane.INFORMATION_MESSAGE);
            configuration.setMaxTransactions(maxT);
        } else {
            // Storing 0 for an empty field matches the constructor, which shows 0 as an empty
            // field.
            configuration.setMaxTransactions(0);
        }

        configuration.setIgnoreHosts(
                new LocationPatternConfiguration(ignoreTable.getTableModel().getRows()));
        
        return true;
    }
}
