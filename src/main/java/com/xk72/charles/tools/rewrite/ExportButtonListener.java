package com.xk72.charles.tools.rewrite;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The Export button: writes the selected rewrite sets to an XML file.
 */
final class ExportButtonListener implements ActionListener {
	private SetsTablePanel tablePanel;

	ExportButtonListener(SetsTablePanel tablePanel) {
		this.tablePanel = tablePanel;
	}

	public void actionPerformed(ActionEvent e) {
		int[] rows = tablePanel.getTable().getSelectedRows();
		// Also guards a click that arrives after the selection was cleared.
		if (rows.length == 0) {
			return;
		}
		// an open set editor may hold changes not yet in its set
		try {
			tablePanel.settingsPanel.saveRightPanel();
		} catch (com.xk72.charles.gui.settings.SettingsException ex) {
			JOptionPane.showMessageDialog(tablePanel.settingsPanel, ex.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Sets are taken in selected row order, after the editor is saved, so the file holds its
		// latest changes.
		RewriteSet[] sets = new RewriteSet[rows.length];
		for (int i = 0; i < rows.length; i++) {
			sets[i] = tablePanel.settingsPanel.setsTableModel.getSetAt(rows[i]);
		}
		JFileChooser chooser = RewriteTool.access$400(tablePanel.settingsPanel.rewriteTool);
		if (chooser.showSaveDialog(tablePanel.settingsPanel) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// A name without a dot gets ".xml", so "sets" becomes "sets.xml"; "sets.txt" is kept as it
		// is.
		if (file.getName().indexOf('.') == -1) {
			file = new File(file.getParentFile(), file.getName() + ".xml");
		}
		// When the write fails, the user is told and nothing else changes.
		if (!RewriteTool.access$600(tablePanel.settingsPanel.rewriteTool, sets, file)) {
			JOptionPane.showMessageDialog(tablePanel.settingsPanel, "Failed to write \"" + file.getName() + "\".", "Export", JOptionPane.ERROR_MESSAGE);
		}
	}
}
