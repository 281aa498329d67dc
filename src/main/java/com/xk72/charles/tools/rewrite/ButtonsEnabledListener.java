package com.xk72.charles.tools.rewrite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

/**
 * Follows the sets table's enabled state with the Import and Export buttons; Export also needs a
 * selection.
 */
final class ButtonsEnabledListener implements PropertyChangeListener {
	private SetsTablePanel tablePanel;
	private JButton importButton;
	private JButton exportButton;

	ButtonsEnabledListener(SetsTablePanel tablePanel, JButton importButton, JButton exportButton) {
		this.tablePanel = tablePanel;
		this.importButton = importButton;
		this.exportButton = exportButton;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Both buttons are recomputed from the table, whatever property changed.
		boolean enabled = tablePanel.getTable().isEnabled();
		importButton.setEnabled(enabled);
		// Export writes the selected sets, so it also needs at least one selected row.
		exportButton.setEnabled(enabled && tablePanel.getTable().getSelectedRowCount() > 0);
	}
}
