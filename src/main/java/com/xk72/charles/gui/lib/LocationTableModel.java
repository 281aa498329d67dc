package com.xk72.charles.gui.lib;

import com.xk72.charles.config.LocationPattern;
import com.xk72.charles.lib.LocationPatterns;

import java.util.List;

/**
 * Rows model of location patterns, shown in parts: protocol, host, port and path. Editing a part
 * rebuilds the pattern text; an empty part matches anything.
 */
final class LocationTableModel extends AbstractRowsTableModel {
	private static final String[] COLUMNS = new String[] { "Protocol", "Host", "Port", "Path" };

	LocationTableModel(List locationPatterns) {
		super(locationPatterns);
	}

	public Object newRow() {
		// A new row starts with an empty pattern, so all four parts show empty.
		return new LocationPattern("");
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	}

	public Object getValueAt(int row, int column) {
		String pattern = ((LocationPattern) getRowAt(row)).getPattern();
		// A row with no pattern text shows empty in every column.
		if (pattern == null) {
			return "";
		}
		switch (column) {
			case 0:
				String protocol = LocationPatterns.getProtocol(pattern);
				return protocol != null ? protocol : "";
			case 1:
				return LocationPatterns.getHost(pattern, true);
			case 2:
				return LocationPatterns.getPort(pattern, true);
			default:
				return LocationPatterns.getPath(pattern, true);
		}
	}

	public void setValueAt(Object value, int row, int column) {
		String[] parts = new String[COLUMNS.length];
		for (int i = 0; i < parts.length; i++) {
			// The other parts are read back as they are shown, so editing one part keeps the rest.
			// A null value clears the edited part.
			parts[i] = i == column ? (value != null ? value.toString() : "") : (String) getValueAt(row, i);
		}
		((LocationPattern) getRowAt(row)).setPattern(LocationPatterns.buildUrl(parts[0], parts[1], parts[2], parts[3]));
		// Marked dirty before the row is redrawn, so the panel knows there is something to save.
		setDirty();
		fireTableRowsUpdated(row, row);
	}
}
