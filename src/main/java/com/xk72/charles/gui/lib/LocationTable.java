package com.xk72.charles.gui.lib;

import com.xk72.charles.config.LocationPatternConfiguration;

import java.util.List;

/**
 * An editable table of a copy of a list of location patterns (the panel saves its rows, so Cancel
 * leaves the list as it was): each row can be switched off with its check box and is shown and
 * edited in parts.
 */
public class LocationTable extends AddRemoveTableHelper {
	public LocationTable(List locationPatterns) {
		super(new EnabledColumnTableModel(new LocationTableModel(new LocationPatternConfiguration(locationPatterns).deepClone().getLocationPatterns())));
		// Keeps the check box column narrow.
		getTable().getColumnModel().getColumn(0).setMaxWidth(30);
	}

	public RowsModel getTableModel() {
		return getModel();
	}
}
