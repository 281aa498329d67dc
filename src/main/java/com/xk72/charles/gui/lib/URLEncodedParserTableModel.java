package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.QueryParam;
import com.xk72.charles.lib.UrlEncodedParser;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only Name and Value table of the parameters of a query string or form body.
 */
public class URLEncodedParserTableModel extends AbstractTableModel {
	private UrlEncodedParser parser;

	public URLEncodedParserTableModel(UrlEncodedParser parser) {
		this.parser = parser;
	}

	public int getRowCount() {
		return parser.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return column == 0 ? "Name" : "Value";
	}

	public Object getValueAt(int row, int column) {
		QueryParam param = parser.getParam(row);
		return column == 0 ? param.getName() : param.getValue();
	}
}
