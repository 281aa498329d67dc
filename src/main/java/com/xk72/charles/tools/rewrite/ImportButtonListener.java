package com.xk72.charles.tools.rewrite;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The Import button: reads rewrite sets from an XML file and adds them to the sets table.
 */
final class ImportButtonListener implements ActionListener {
	private SetsTablePanel tablePanel;

	ImportButtonListener(SetsTablePanel tablePanel) {
		this.tablePanel = tablePanel;
	}

	/**
	 * Cancelling the chooser does nothing. A file that yields no sets gets an error dialog and
	 * adds nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = RewriteTool.access$400(tablePanel.settingsPanel.rewriteTool);
		if (chooser.showOpenDialog(tablePanel.settingsPanel) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		RewriteSet[] sets = RewriteTool.access$500(tablePanel.settingsPanel.rewriteTool, file);
		// A null array means the file held no rewrite sets. An empty array passes this check and
		// adds nothing.
		if (sets == null) {
			JOptionPane.showMessageDialog(tablePanel.settingsPanel, "The file \"" + file.getName() + "\" does not hold rewrite sets.", "Import", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Each set is initialised before it becomes a row, and the sets are added in the order the
		// file gives them.
		for (int i = 0; i < sets.length; i++) {
			sets[i].init();
			tablePanel.settingsPanel.setsTableModel.addRow(sets[i]);
		}
	}
}
