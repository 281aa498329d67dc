/*
 * Viewer settings page. The constructor loads line numbers, line wrap, tall/wide navigation
 * layouts, the combined viewer options, and the speed and time units from
 * UserInterfaceConfiguration. These controls are grouped into Layout, Text and Display Units
 * sections, and save writes each one straight back. Line wrap is tied to line numbers: while
 * numbers are on, wrap is unchecked and disabled, and a LineWrapListener on the line numbers box
 * reacts to later changes.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.LayoutFactory;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ViewersSettingsPanel extends SettingsPanel {
    /**
     * These three fields are package-visible, so other classes here, such as LineWrapListener,
     * which receives this panel, can reach them.
     */
    JCheckBox bShowLineNumbers = new JCheckBox("Show Line Numbers");
    JCheckBox bLineWrap = new JCheckBox("Line Wrap");
    JLabel lLineWrap;
    private JRadioButton rSessionNavStructureHorizontal = new JRadioButton("Tall");
    private JRadioButton rSessionNavStructureVertical = new JRadioButton("Wide");
    private JRadioButton rSessionNavSequenceHorizontal = new JRadioButton("Tall");
    private JRadioButton rSessionNavSequenceVertical = new JRadioButton("Wide");
    private JCheckBox bCombineHeadersAndBodyViewers = new JCheckBox("Combine Header and Body Viewers");
    private JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine Request and Response");
    private JComboBox cTime, cSpeed;

    public ViewersSettingsPanel() {
        super("Viewers");

        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        bShowLineNumbers.setSelected(config.isShowLineNumbers());
        bLineWrap.setSelected(config.isLineWrap());
        lLineWrap = new JLabel("Line Wrap:");
        // Stored line numbers override stored wrap: wrap shows unchecked and disabled, and save
        // will then write wrap as false.
        if (config.isShowLineNumbers()) {
            bLineWrap.setSelected(false);
            bLineWrap.setEnabled(false);
            lLineWrap.setEnabled(false);
        }
        bShowLineNumbers.addChangeListener(new LineWrapListener(this));

        // Layout value 0 is "Tall", 1 is "Wide"
        ButtonGroup structureGroup = new ButtonGroup();
        structureGroup.add(rSessionNavStructureHorizontal);
        structureGroup.add(rSessionNavStructureVertical);
        // A stored value other than 0 or 1 selects neither button, and save then writes 1 because
        // the first button is not selected; for example, 2 becomes 1.
        rSessionNavStructureHorizontal.setSelected(config.getSessionNavStructureLayout() == 0);
        rSessionNavStructureVertical.setSelected(config.getSessionNavStructureLayout() == 1);

        ButtonGroup sequenceGroup = new ButtonGroup();
        sequenceGroup.add(rSessionNavSequenceHorizontal);
        sequenceGroup.add(rSessionNavSequenceVertical);
        rSessionNavSequenceHorizontal.setSelected(config.getSessionNavSequenceLayout() == 0);
        rSessionNavSequenceVertical.setSelected(config.getSessionNavSequenceLayout() == 1);

        bCombineHeadersAndBodyViewers.setSelected(config.isCombineHeadersAndBody());
        bCombineRequestAndResponse.setSelected(config.isCombineRequestAndResponse());

        // Item order is the stored code: speed 0 is bytes and 1 is bits, time 0 is seconds and 1
        // is milliseconds, so reordering the items changes what saved values mean. A stored index
        // outside the list makes setSelectedIndex throw IllegalArgumentException.
        cSpeed = new JComboBox();
        cSpeed.addItem("bytes / second");
        cSpeed.addItem("bits / second");
        cSpeed.setSelectedIndex(config.getUnitsSpeed());
        cTime = new JComboBox();
        cTime.addItem("seconds");
        cTime.addItem("milliseconds");
        cTime.setSelectedIndex(config.getUnitsTime());

        setLayout(LayoutFactory.createLayout(null, false));
        // Three columns: a label, then the Tall and Wide buttons. The checkboxes span the whole
        // row, and wrap starts a new row after the third column.
        JPanel traceViewersPanel = new JPanel(new MigLayout("wrap,fillx", "[][fill][fill,grow]"));
        traceViewersPanel.setBorder(LayoutFactory.createTitledBorder("Layout"));
        traceViewersPanel.add(bCombineHeadersAndBodyViewers, "span");
        traceViewersPanel.add(bCombineRequestAndResponse, "span");
        traceViewersPanel.add(new JLabel("Structure View:"), "label");
        traceViewersPanel.add(rSessionNavStructureHorizontal);
        traceViewersPanel.add(rSessionNavStructureVertical);
        traceViewersPanel.add(new JLabel("Sequence View:"), "label");
        traceViewersPanel.add(rSessionNavSequenceHorizontal);
        traceViewersPanel.add(rSessionNavSequenceVertical);
        add(traceViewersPanel);

        JPanel textPanel = new JPanel(LayoutFactory.createLayout(null, false));
        textPanel.setBorder(LayoutFactory.createTitledBorder("Text"));
        textPanel.add(bShowLineNumbers);
        textPanel.add(bLineWrap);
        add(textPanel);

        JPanel unitsPanel = new JPanel(new MigLayout("wrap,fillx", "[label][fill,grow]"));
        unitsPanel.setBorder(LayoutFactory.createTitledBorder("Display Units"));
        unitsPanel.add(new JLabel("Speed:"));
        unitsPanel.add(cSpeed);
        unitsPanel.add(new JLabel("Time:"));
        unitsPanel.add(cTime);
        add(unitsPanel);
    }

    public static void main(String[] args) {
        com.xk72.charles.CharlesContext.testInstance();
        new ViewersSettingsPanel().test();
    }

    /**
     * Always returns true; nothing is validated here.
     */
    public boolean save() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        config.setShowLineNumbers(bShowLineNumbers.isSelected());
        config.setLineWrap(bLineWrap.isSelected());
        // Tall, the Horizontal button, saves as 0, and anything else saves as 1.
        config.setSessionNavStructureLayout(rSessionNavStructureHorizontal.isSelected() ? 0 : 1);
        config.setSessionNavSequenceLayout(rSessionNavSequenceHorizontal.isSelected() ? 0 : 1);
        config.setCombineHeadersAndBody(bCombineHeadersAndBodyViewers.isSelected());
        config.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
        // The selected indexes are saved directly as the unit codes.
        config.setUnitsSpeed(cSpeed.getSelectedIndex());
        config.setUnitsTime(cTime.getSelectedIndex());
        return true;
    }
}
