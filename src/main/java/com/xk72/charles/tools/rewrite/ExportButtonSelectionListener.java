package com.xk72.charles.tools.rewrite;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the Export button while sets are selected in an enabled table.
 */
final class ExportButtonSelectionListener implements ListSelectionListener {
	/**
	 * Both fields are set once by the constructor; the listener reads the table's state at each
	 * selection change instead of keeping its own copy.
	 */
	private SetsTablePanel tablePanel;
	private JButton exportButton;

	ExportButtonSelectionListener(SetsTablePanel tablePanel, JButton exportButton) {
		this.tablePanel = tablePanel;
		this.exportButton = exportButton;
	}

	/**
	 * The table's enabled state counts as well, so a selection left in a disabled table does not
	 * enable Export.
	 */
	public void valueChanged(ListSelectionEvent e) {
		exportButton.setEnabled(tablePanel.getTable().isEnabled() && tablePanel.getTable().getSelectedRowCount() > 0);
	}
}
