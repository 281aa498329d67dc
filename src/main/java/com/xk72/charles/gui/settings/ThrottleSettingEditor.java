package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Form for one throttle setting (bandwidth, utilisation, latency and MTU) with a preset chooser.
 * Choosing a preset fills the fields; the current values can be kept as a new custom preset in
 * the throttle panel's preset list, and custom presets can be removed again.
 */
class ThrottleSettingEditor implements ActionListener {
    /**
     * Always the first chooser entry, selected when the values match no preset; being a String,
     * choosing it fills no fields.
     */
    private static final String CUSTOM = "Custom";

    private ThrottleSettingsPanel parent;
    private JPanel panel;
    private JComboBox cPreset = new JComboBox();
    private JButton bAddPreset = new JButton("Add Preset...");
    private JButton bRemovePreset = new JButton("Remove Preset");
    private JTextField fBandwidthDown = new JTextField(6);
    private JTextField fBandwidthUp = new JTextField(6);
    private JTextField fUtilisationDown = new JTextField(4);
    private JTextField fUtilisationUp = new JTextField(4);
    private JTextField fLatency = new JTextField(6);
    private JTextField fMtu = new JTextField(6);
    /**
     * Set while the fields are filled from a preset, so the preset chooser does not react to it.
     */
    private boolean updating;

    ThrottleSettingEditor(ThrottleSettingsPanel parent, ThrottleSetting setting) {
        this.parent = parent;

        // Four columns, label, field, label, field; wrap starts a new row after every fourth
        // component.
        panel = new JPanel(new MigLayout("wrap,fillx", "[label][fill,grow][label][fill,grow]"));
        panel.add(new JLabel("Preset:"));
        // Chooser and both buttons share one cell spanning the three columns after the label; only
        // the chooser grows.
        panel.add(cPreset, "span 3,split 3,grow");
        panel.add(bAddPreset, "grow 0");
        panel.add(bRemovePreset, "grow 0");
        panel.add(new JLabel("Bandwidth Download (kbps):"));
        panel.add(fBandwidthDown);
        panel.add(new JLabel("Upload (kbps):"));
        panel.add(fBandwidthUp);
        panel.add(new JLabel("Utilisation Download (%):"));
        panel.add(fUtilisationDown);
        panel.add(new JLabel("Upload (%):"));
        panel.add(fUtilisationUp);
        panel.add(new JLabel("Round-trip Latency (ms):"));
        panel.add(fLatency);
        panel.add(new JLabel("MTU (bytes):"));
        panel.add(fMtu);

        // Presets are filled before the setting is shown, so the matching one can be selected.
        fillPresets();
        setSetting(setting);

        // Listeners are added after the first fill, so building the form sets off no preset
        // handling.
        cPreset.addActionListener(this);
        bAddPreset.addActionListener(this);
        bRemovePreset.addActionListener(this);
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Shows the setting in the fields and selects the preset it matches, or "Custom". A null
     * setting leaves the form as it is.
     */
    public void setSetting(ThrottleSetting setting) {
        if (setting == null) {
            return;
        }
        // Refilling and selecting fire chooser action events; the flag keeps presetChosen from
        // overwriting the fields meanwhile.
        updating = true;
        try {
            // custom presets may have been added by another editor of the same panel
            fillPresets();
            showSetting(setting);
        } finally {
            updating = false;
        }
    }

    private void showSetting(ThrottleSetting setting) {
        fBandwidthDown.setText(ThrottleSettingsPanel.access$400(parent, setting.getBandwidthDown()));
        fBandwidthUp.setText(ThrottleSettingsPanel.access$400(parent, setting.getBandwidthUp()));
        fUtilisationDown.setText("" + setting.getUtilisationDown());
        fUtilisationUp.setText("" + setting.getUtilisationUp());
        fLatency.setText("" + setting.getLatency());
        fMtu.setText("" + setting.getMtu());
        selectPreset(ThrottleSettingsPanel.access$500(parent, setting));
    }

    /**
     * A new setting from the fields.
     * @throws SettingsException naming the first field that is not a valid number
     */
    public ThrottleSetting getSetting() throws SettingsException {
        // Fields are read in screen order, so the first invalid one is reported.
        ThrottleSetting setting = new ThrottleSetting();
        setting.setBandwidthDown(parent.prefToDouble("Bandwidth Download", fBandwidthDown.getText()));
        setting.setBandwidthUp(parent.prefToDouble("Bandwidth Upload", fBandwidthUp.getText()));
        setting.setUtilisationDown(parent.prefToInt("Utilisation Download", fUtilisationDown.getText()));
        setting.setUtilisationUp(parent.prefToInt("Utilisation Upload", fUtilisationUp.getText()));
        setting.setLatency(parent.prefToInt("Round-trip Latency", fLatency.getText()));
        setting.setMtu(parent.prefToInt("MTU", fMtu.getText()));
        return setting;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cPreset) {
            presetChosen();
        } else if (e.getSource() == bAddPreset) {
            addPreset();
        } else if (e.getSource() == bRemovePreset) {
            removePreset();
        }
    }

    private void fillPresets() {
        // Rebuilt from scratch each time: Custom, the permanent presets, then the panel's current
        // custom presets.
        cPreset.removeAllItems();
        cPreset.addItem(CUSTOM);
        for (int x = 0; x < ThrottlingConfiguration.PERMANENT_PRESETS.length; x++) {
            cPreset.addItem(ThrottlingConfiguration.PERMANENT_PRESETS[x]);
        }
        for (int x = 0; x < parent.customPresets.size(); x++) {
            cPreset.addItem(parent.customPresets.get(x));
        }
    }

    private void selectPreset(ThrottlePreset preset) {
        cPreset.setSelectedItem(preset != null ? (Object) preset : CUSTOM);
        // Only custom presets can be removed; permanent ones and Custom disable the button.
        bRemovePreset.setEnabled(preset != null && parent.customPresets.contains(preset));
    }

    private void presetChosen() {
        if (updating) {
            return;
        }
        Object selected = cPreset.getSelectedItem();
        if (selected instanceof ThrottlePreset) {
            // Set here too, because showSetting reselects the preset and fires another chooser
            // event.
            updating = true;
            try {
                showSetting((ThrottlePreset) selected);
            } finally {
                updating = false;
            }
        } else {
            // Choosing Custom keeps the current values; there is nothing to remove.
            bRemovePreset.setEnabled(false);
        }
    }

    private void addPreset() {
        ThrottleSetting setting;
        try {
            // Values are checked before the name prompt, so an invalid form never reaches it.
            setting = getSetting();
        } catch (SettingsException e) {
            JOptionPane.showMessageDialog(panel, e.getField() + ": " + e.getMessage(), "Add Preset", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String name = JOptionPane.showInputDialog(panel, "Preset name:", "Add Preset", JOptionPane.QUESTION_MESSAGE);
        // Cancel or a blank name adds nothing; surrounding spaces are trimmed from the name.
        if (name == null || name.trim().length() == 0) {
            return;
        }
        ThrottlePreset preset = new ThrottlePreset(name.trim(), setting.getBandwidthDown(), setting.getBandwidthUp(),
                setting.getUtilisationDown(), setting.getUtilisationUp(), setting.getLatency(), setting.getMtu());
        // Added to the panel's shared list, so other editors see it when they next fill their
        // chooser.
        parent.customPresets.add(preset);
        updating = true;
        try {
            fillPresets();
            selectPreset(preset);
        } finally {
            updating = false;
        }
    }

    private void removePreset() {
        Object selected = cPreset.getSelectedItem();
        // remove returns false for Custom or a permanent preset, so only custom ones go.
        if (parent.customPresets.remove(selected)) {
            updating = true;
            try {
                fillPresets();
                // Custom is selected without matching again; the field values are kept.
                selectPreset(null);
            } finally {
                updating = false;
            }
        }
    }
}
