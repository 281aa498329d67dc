package com.xk72.charles.gui.lib;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Selects a row that has just been added, so that the user sees it and can edit or remove it.
 */
final class ModelChangeListener implements TableModelListener {
	private AddRemoveTableHelper helper;

	ModelChangeListener(AddRemoveTableHelper helper) {
		this.helper = helper;
	}

	public final void tableChanged(TableModelEvent e) {
		// Only inserted rows that the table already has are selected; events naming rows outside
		// the table are ignored.
		if (e.getType() == TableModelEvent.INSERT && e.getFirstRow() >= 0 && e.getLastRow() < helper.table.getRowCount()) {
			helper.table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
			// Scrolls to the last inserted row so it is in view.
			helper.table.scrollRectToVisible(helper.table.getCellRect(e.getLastRow(), 0, true));
		}
	}
}
