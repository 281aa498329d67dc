/*
 * Extends the add and remove table of rewrite sets with Import and Export buttons on a new row
 * under the standard buttons. Export starts disabled and a selection listener manages it. A
 * listener on the table's enabled property keeps both buttons in step when the table is enabled or
 * disabled.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.RowsModel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.JButton;
import javax.swing.JPanel;

final class SetsTablePanel extends AddRemoveTableHelper {
	final RewriteTool$MySettingsPanel settingsPanel;
	private RewriteTool tool;
	
	SetsTablePanel(RewriteTool$MySettingsPanel settingsPanel, RowsModel model, RewriteTool tool) {
        super(model);
        this.settingsPanel = settingsPanel;
    }

    @Override
	public JPanel createButtonPanel() {
		JPanel buttonPanel = super.createButtonPanel();
		JButton importButton = new JButton("Import");
		final JButton exportButton;
		exportButton = new JButton("Export");
		importButton.addActionListener(new ImportButtonListener(this));
		exportButton.addActionListener(new ExportButtonListener(this));
		// Import follows the table's enabled state at creation time; later changes go through
		// ButtonsEnabledListener.
		if(!table.isEnabled()) {
			importButton.setEnabled(false);
		}
		exportButton.setEnabled(false);
		// newline and split 2 place both buttons side by side in one cell on a fresh row.
		buttonPanel.add(importButton, "newline,split 2, wmin button");
		buttonPanel.add(exportButton, "wmin button");
		
		// manage export button
		table.getSelectionModel().addListSelectionListener(new ExportButtonSelectionListener(this, exportButton));
		table.addPropertyChangeListener("enabled", new ButtonsEnabledListener(this, importButton, exportButton));
		
		return buttonPanel;
	}
}
