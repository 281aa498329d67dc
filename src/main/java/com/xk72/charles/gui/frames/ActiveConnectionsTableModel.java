package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of the active connections table, one per proxy event in progress, oldest first. Changes must
 * be made on the event thread.
 */
final class ActiveConnectionsTableModel extends AbstractTableModel {
	private static final String[] COLUMNS = {"Request", "Client", "Started"};

	/**
	 * These lists run in parallel: started holds, at the same index, the time each event was
	 * added. Every add and remove must change both at that index.
	 */
	private final List events = new ArrayList();
	private final List started = new ArrayList();

	public int getRowCount() {
		return events.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column) {
		ProxyEvent event = (ProxyEvent) events.get(row);
		switch (column) {
			case 0:
				return event.getMethod() + " " + event.getProtocol() + "://" + event.getHost() + ":" + event.getPortOrDefault() + (event.getPath() != null ? event.getPath() : "");
			case 1:
				return event.getClientAddress();
			default:
				return started.get(row);
		}
	}

	void add(ProxyEvent event) {
		// A repeated event is ignored, so it never gets a second row or a second start time.
		if (!events.contains(event)) {
			events.add(event);
			started.add(new Date());
			fireTableRowsInserted(events.size() - 1, events.size() - 1);
		}
	}

	void remove(ProxyEvent event) {
		int row = events.indexOf(event);
		// Removing an event that is not listed, or removing it twice, does nothing.
		if (row >= 0) {
			events.remove(row);
			started.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}
}
