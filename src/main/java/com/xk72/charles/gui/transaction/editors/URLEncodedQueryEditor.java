/*
 * Edits a transaction's query string as a table of name/value parameters. showTransaction() takes
 * the text after the first '?' in the file and parses it with UrlEncodedParser, using the header's
 * charset when there is a header, then shows the rows in the table. applyChanges() commits any
 * open cell edit and writes params.toString() back as the query. Add, remove and move buttons sit
 * below the table.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.transaction.viewers.base.BodyViewerBase;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;

public final class URLEncodedQueryEditor extends BodyViewerBase {
	private JPanel panel;
	private JTable table;
	private Transaction transaction;
	private UrlEncodedParser params;

	public URLEncodedQueryEditor() {
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The base viewer's component takes the centre; showTransaction() puts the parameter table into it.
		panel.add(super.getComponent(), "Center");

		{
			table = new MemoryJTable("URLEncodedQueryEditor.TABLE_COLUMN_STATES") {
				protected final void layoutColumns() {
					ColumnWidths.growColumn(this, 0, 5);
					ColumnWidths.fillColumn(this, 1);
				}
			};
			ColumnWidths.setTerminateEditOnFocusLost(table);
			ColumnWidths.styleTable(table, true);
		}

		JPanel actions = AddRemoveUpDownTableHelper.createPanel(table, 0);
		panel.add(actions, "South");
	}

	public final Component getComponent() {
		return panel;
	}

	public final String getTitle() {
		return "Query String";
	}

	public final int getKind() {
		return 4;
	}

	public final boolean canView(Transaction transaction, int flag) {
		return true;
	}

	public final void showTransaction(Transaction transaction, int body) {
		this.transaction = transaction;

		// For file "/p?a=1&b=2" the query is "a=1&b=2". With no file, or no '?' in it, the query
		// stays empty.
		String query = "";
		String file = transaction.getFile();
		if (file != null) {
			int queryStartAt = file.indexOf('?');
			if (queryStartAt != -1) {
				query = file.substring(queryStartAt + 1);
			}
		}

		HttpMessage message = getHeaders(transaction, body);
		params = new UrlEncodedParser(query, (message != null) ? ContentTypes.getCharset(message) : null);

		EditableURLEncodedParserTableModel model = new EditableURLEncodedParserTableModel(params);
		// The same table is reused across transactions; only its model is replaced.
		table.setModel(model);
		setContent(table);
	}

	public final void clear() {
		super.clear();
		transaction = null;
	}

	public final boolean applyChanges() {
		if (!super.applyChanges())
			return false;

		ColumnWidths.stopCellEditing2(table);

		if (transaction != null) {
			String query;
			// An empty result clears the query to null rather than storing "".
			if ((query = params.toString()).length() > 0)
				transaction.setQuery(query);
			else
				transaction.setQuery(null);
		}

		return true;
	}
}
