/*
 * Settings panel for auto-save. It loads the tool's configuration into widgets, validates them
 * when the mode panel is enabled, then writes them back and calls the tool's update so the timer
 * follows the new values. The exporter choices come from AutoSaveTool's static exporter list, so
 * the stored extension always matches one that the tool can look up.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class AutoSaveTool$MySettingsPanel extends EnabledToolSettingsPanel {
	final AutoSaveTool tool;
	JTextField tfPath;
	private JTextField tSavePeriod;
	private JCheckBox bStartOnMultiple;
	private JCheckBox bEnableOnStartup;
	private JComboBox cExporter;

	public AutoSaveTool$MySettingsPanel(AutoSaveTool tool, String title) {
		super(title, CharlesContext.getInstance().getBundle().getString("tools.AutoSave.blurb"));
		this.tool = tool;
		tfPath = new JTextField(20);
		tSavePeriod = new JTextField(5);
		bStartOnMultiple = new JCheckBox("Start on a multiple");
		bEnableOnStartup = new JCheckBox("Enable on startup");
		cExporter = new JComboBox();
		setHelp(ctx.getBundle().getString("tools.AutoSave.help"));
		init();
	}

	protected EnabledToolConfiguration getConfiguration() {
		return (EnabledToolConfiguration) tool.getConfiguration();
	}

	protected void afterModePanel() {
		AutoSaveTool$AutoSaveConfiguration cfg = (AutoSaveTool$AutoSaveConfiguration) getConfiguration();

		bStartOnMultiple.setSelected(cfg.isStartOnMultiple());
		bEnableOnStartup.setSelected(cfg.isEnableOnStartup());
		// A period of zero or less, as in a fresh configuration, shows an empty field instead of
		// 0.
		tSavePeriod.setText(cfg.getSavePeriod() > 0 ? cfg.getSavePeriod() + "" : "");
		tfPath.setText(cfg.getSavePath());
		// The combo holds ExporterEntry objects, which save casts back. The stored extension picks
		// the selected entry, and a null or unknown extension selects the first entry.
		for (Iterator iterator = AutoSaveTool.exportersFor(tool).iterator(); iterator.hasNext();) {
			cExporter.addItem(iterator.next());
		}
		cExporter.setSelectedItem(AutoSaveTool.findExporterFor(tool, cfg.getExporter()));

		JButton bChoose = new JButton("Choose...");
		bChoose.addActionListener(new ChooseSavePathListener(this, cfg));

		// Uses two columns, labels and a growing field column, with wrap starting a new row after
		// every two cells. split 2 packs a field with its unit label or its Choose button into one
		// cell, and span gives a checkbox a whole row.
		JPanel p = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));

		p.add(new JLabel("Save Interval:"));
		p.add(tSavePeriod, "split 2");
		p.add(new JLabel("minutes"), "gap 5,growx");

		p.add(new JLabel("Save To:"));
		p.add(tfPath, "split 2,growx");
		p.add(bChoose);

		p.add(bEnableOnStartup, "span,left");

		p.add(bStartOnMultiple, "span,left");

		p.add(new JLabel("Save Type:"));
		p.add(cExporter, "grow 0");

		add(p);

		pMode.tether(p, false);
	}

	/**
	 * Checks run only when the mode panel is enabled, so a disabled tool can be saved with an
	 * empty path or period. When enabled, the period must be above 0 and the path must be an
	 * existing directory, and each failure names its field.
	 */
	public boolean preSave() throws SettingsException {
		if (pMode.isEnabled()) {
			int i = prefToInt("Save Interval", tSavePeriod.getText());
			if (i <= 0) {
				throw new SettingsException("Save Interval", "The period must be greater than 0.");
			}

			if (tfPath.getText().length() <= 0) {
				throw new SettingsException("Save To", "You must enter a save to path.");
			}

			File f = new File(tfPath.getText());

			if (!f.exists() || !f.isDirectory()) {
				throw new SettingsException("Save To", "Save to path does not exist or is not a directory.");
			}
		}

		return super.preSave();
	}

	/**
	 * Every widget is copied into the configuration before super.save and tool.update. Update can
	 * then start, reschedule or cancel the timer from the new period and start mode. The method
	 * always returns true.
	 */
	public boolean save() {
		AutoSaveTool$AutoSaveConfiguration cfg = (AutoSaveTool$AutoSaveConfiguration) getConfiguration();

		cfg.setSavePath(tfPath.getText());
		cfg.setSavePeriod(prefToIntSafe(tSavePeriod.getText()));
		cfg.setStartOnMultiple(bStartOnMultiple.isSelected());
		cfg.setEnableOnStartup(bEnableOnStartup.isSelected());
		// Stores only the extension string, the key AutoSaveTool uses to look up exporters.
		cfg.setExporter(((ExporterEntry) cExporter.getSelectedItem()).getExtension());

		super.save();

		tool.update();

		return true;
	}
}
