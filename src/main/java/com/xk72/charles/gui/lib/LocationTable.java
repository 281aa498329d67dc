package com.xk72.charles.gui.lib;

import java.util.List;

/**
 * An editable table of location patterns (the list is edited in place): each row can be switched
 * off with its check box and is shown and edited in parts.
 */
public class LocationTable extends AddRemoveTableHelper {
	public LocationTable(List locationPatterns) {
		super(new EnabledColumnTableModel(new LocationTableModel(locationPatterns)));
		getTable().getColumnModel().getColumn(0).setMaxWidth(30);
	}

	public RowsModel getTableModel() {
		return getModel();
	}
}
