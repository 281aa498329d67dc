package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the helper's editor on the row that is double-clicked.
 */
final class EditorMouseListener extends MouseAdapter {
	private AddRemoveTableHelper helper;

	EditorMouseListener(AddRemoveTableHelper helper) {
		this.helper = helper;
	}

	public final void mouseClicked(MouseEvent e) {
		// Only a double-click opens the editor, and a disabled table ignores it.
		if (e.getClickCount() == 2 && helper.table.isEnabled()) {
			int row = helper.table.rowAtPoint(e.getPoint());
			// A click below the last row gives -1 and opens nothing.
			if (row != -1) {
				helper.editor.editRow(row, helper.model);
			}
		}
	}
}
