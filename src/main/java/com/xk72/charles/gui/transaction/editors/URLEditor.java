/*
 * Shows a transaction's URL parts as a two-column name/value table whose value cells write
 * straight into the transaction. Each showTransaction() builds a new table over a new
 * URLTableModel bound to that transaction. applyChanges() only stops any cell edit in progress, so
 * its value is committed through setValueAt. Editing the host or port also rewrites an existing
 * Host request header.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class URLEditor extends BodyViewerBase {
	private JTable table;

	public URLEditor() {
	}

	public final String getTitle() {
		return "URL";
	}

	public final int getKind() {
		return 4;
	}

	public final boolean canView(Transaction transaction, int flag) {
		return true;
	}

	public final void showTransaction(Transaction transaction, int body) {
		this.table = new MemoryJTable(new URLTableModel(transaction), "URLEditor.TABLE_COLUMN_STATES") {
			protected final void layoutColumns() {
				ColumnWidths.growColumn(this, 0, 5);
				ColumnWidths.fillColumn(this, 1);
			}
		};
		ColumnWidths.setTerminateEditOnFocusLost(table);
		ColumnWidths.styleTable(table, true);
		setContent(table);
	}

	public final boolean applyChanges() {
		if (!super.applyChanges())
			return false;
		ColumnWidths.stopCellEditing2(table);
		return true;
	}

	static class URLTableModel extends AbstractTableModel {
		private Transaction transaction;

		public URLTableModel(Transaction t) {
			super();
			this.transaction = t;
		}

		/**
		 * These seven strings are the row labels. getRowCount() returns their count, and row i
		 * pairs label i with case i in getValueAt() and setValueAt().
		 */
		private static final String[] columnNames = {"Scheme",
				"Protocol",
				"Host",
				"Port",
				"Path",
				"Query",
				"Version"};

		public int getColumnCount() {
			return 2;
		}

		private static Class stringClass;

		public Class getColumnClass(int col) {
			Class cls;
			if ((cls = stringClass) == null)
				cls = stringClass = new String[0].getClass().getComponentType();
			return cls;
		}

		public String getColumnName(int col) {
			if (col == 0)
				return "Name";
			return "Value";
		}

		public int getRowCount() {
			return columnNames.length;
		}

		public Object getValueAt(int row, int col) {
			if (col == 0)
				return columnNames[row];
			switch (row) {
				case 0:
					return transaction.getMethod();
				case 1:
					return transaction.getProtocol();
				case 2:
					return transaction.getHost();
				case 3:
					// A port of -1 is shown as an empty cell.
					if (transaction.getPort() != -1)
						return "" + transaction.getPort();
					return "";
				case 4:
					return transaction.getPath();
				case 5:
					return transaction.getQuery();
				case 6:
					return transaction.getProtocolVersion();
				default:
					return null;
			}
		}

		/**
		 * Only the value column is editable; the labels in column 0 stay fixed.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == 1)
				return true;
			return false;
		}

		public void setValueAt(Object o, int row, int col) {
			String value = (String)o;
			switch (row) {
				case 0:
					transaction.setMethod(value);
					break;
				case 1:
					transaction.setProtocol(value);
					break;
				case 2:
					transaction.setHost(value);
					updateHostHeader();
					break;
				case 3:
					// A value that is not an integer, an empty cell included, sets the port to -1,
					// which getValueAt() then shows as blank. For example, "abc" gives -1.
					try {
						transaction.setPort(Integer.parseInt(value));
					} catch (NumberFormatException nfe) {
						transaction.setPort(-1);
					}
					updateHostHeader();
					break;
				case 4:
					transaction.setPath(value);
					break;
				case 5:
					// An emptied query is stored as null rather than as "".
					if (value.length() > 0)
						transaction.setQuery(value);
					else
						transaction.setQuery(null);
					break;
				case 6:
					transaction.setProtocolVersion(value);
					break;
			}
		}

		// Keeps an existing Host request header in sync with the edited host and port
		private void updateHostHeader() {
			HttpMessage message;
			if ((message = transaction.getRequestHeader()) == null)
				return;
			if (message.getField("Host") != null) {
				// For host "a.com" and port 8080 this writes "a.com:8080"; with port -1 it writes
				// just "a.com". No Host field is added when the header has none.
				String hostAndPort = transaction.getHost() + (transaction.getPort() != -1 ? ":" + transaction.getPort() : "");
				message.setField("Host", hostAndPort);
			}
		}
	}
}
