package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sorts a sortable model by the column whose header is clicked.
 */
final class HeaderMouseListener extends MouseAdapter {
	private AddRemoveTableHelper helper;
	private SortableRowsModel model;

	HeaderMouseListener(AddRemoveTableHelper helper, SortableRowsModel model) {
		this.helper = helper;
		this.model = model;
	}

	public final void mouseClicked(MouseEvent e) {
		// Double-clicks are ignored, so each click sorts only once.
		if (e.getClickCount() != 1 || !helper.table.isEnabled()) {
			return;
		}
		int viewColumn = helper.table.getColumnModel().getColumnIndexAtX(e.getX());
		if (viewColumn != -1) {
			// The view index is converted because columns can be moved, and the model sorts by its
			// own index.
			model.sortByColumn(helper.table.convertColumnIndexToModel(viewColumn));
		}
	}
}
