/*
 * Settings panel for one RewriteSet, with a name field, a table of location patterns and a table
 * of rules. The rules table model is built on the set's own rule list. openRuleDialog opens a
 * modeless rule editor and attaches a change listener that receives the rule and its row index.
 * save writes the name, plus a new location configuration built from the hosts table rows, back
 * into the set.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.LocationTable;
import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class RewriteSetPanel extends SettingsPanel {
	private RewriteSet set;
	JTextField nameField = new JTextField();
    private LocationTable hostsTable;
    RewriteSetPanel$RewriteRulesTableModel rulesTableModel;

    private static void showTestPanel() {
		(new RewriteSetPanel(new RewriteSet())).test();
	}

	public RewriteSetPanel(RewriteSet set) {
		super("Rewrite Set");
		this.set = set;
		nameField.setText(set.getName());
		nameField.getDocument().addDocumentListener(new NameFieldListener(this, set));

		rulesTableModel = new RewriteSetPanel$RewriteRulesTableModel(this, set.getRules());
        AddRemoveUpDownTableHelper rulesHelper = new AddRemoveUpDownTableHelper(rulesTableModel);
		rulesHelper.setBorderTitle("Rules");
		// Hides the header and grid and caps the first two columns at 30 and 60 pixels, leaving
		// the remaining width to the other columns.
		rulesHelper.getTable().setTableHeader(null);
		rulesHelper.getTable().setShowGrid(false);
		rulesHelper.getTable().setRowSelectionAllowed(true);
		rulesHelper.getTable().getColumnModel().getColumn(0).setMaxWidth(30);
		rulesHelper.getTable().getColumnModel().getColumn(1).setMaxWidth(60);
		rulesHelper.setEditor(new RuleTableListener(this));

		setLayout(new MigLayout("wrap,fill,ins 0", "[][fill,grow]"));
		add(new JLabel("Name:"), "label");
		add(nameField);

		hostsTable = new LocationTable(set.getHosts().getLocationPatterns());
		hostsTable.setBorderTitle("Locations");
		add(hostsTable.getPanel(), "span,grow");

		add(rulesHelper.getPanel(), "span,grow");
	}

	private void openRuleDialog(RewriteRule r, int ruleIndex) {
		// Builds a new editor panel on each call. Because the dialog is modeless, several rule
		// editors can be open at once, each tied to its own rule and index.
		RewriteRulePanel p = new RewriteRulePanel();
		p.setRule(r);
        SettingsDialog$SubSettingsDialog d = new SettingsDialog$SubSettingsDialog(this, "Rewrite Rule", p);
        d.addChangeListener(new RewriteRuleChangeListener(this, ruleIndex, r));
        d.setModal(false);
		d.setVisible(true);
	}

	/**
	 * Static forwarder that lets other classes in the package open the rule dialog.
	 */
	static void access$500(RewriteSetPanel panel, RewriteRule r, int ruleIndex) {
		panel.openRuleDialog(r, ruleIndex);
	}

	public boolean save() {
        ColumnWidths.stopCellEditing2((Container) hostsTable.getTable());
		set.setName(nameField.getText());
		// Replaces the set's hosts with a new configuration built from the table rows instead of
		// editing the old one.
		set.setHosts(new LocationPatternConfiguration(hostsTable.getTableModel().getRows()));
		return true;
	}
}
