/*
 * Table model that shows a URL-encoded parser's parameters as editable name/value rows, each row
 * being a QueryParam from the parser's parameter list. Column 0 reads and writes the name, and
 * column 1 the value.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.QueryParam;
import com.xk72.charles.lib.UrlEncodedParser;

class EditableURLEncodedParserTableModel extends AbstractRowsTableModel {
	public EditableURLEncodedParserTableModel(UrlEncodedParser params) {
		super(params.getParams());
	}

	public int getColumnCount() {
		return 2;
	}

	private static Class stringClass;

	// Lazily cached String class, shared by all columns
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

	public Object getValueAt(int r, int col) {
		QueryParam p = (QueryParam)getRowAt(r);
		if (col == 0)
			return p.getName();
		return p.getValue();
	}

	public boolean isCellEditable(int r, int col) {
		return true;
	}

	/**
	 * Edits change the QueryParam row object in place. A null row is ignored, and a column other
	 * than 0 or 1 does nothing.
	 */
	public void setValueAt(Object o, int r, int col) {
		QueryParam p;
		if ((p = (QueryParam)getRowAt(r)) == null)
			return;
		if (col == 0)
			p.setName((String)o);
		else if (col == 1)
			p.setValue((String)o);
	}

	public QueryParam newRow() {
		return new QueryParam();
	}
}
