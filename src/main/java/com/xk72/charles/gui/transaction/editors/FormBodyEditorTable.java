/*
 * JTable for a form body editor: it keeps its FormBodyEditor and sizes column 0 through
 * growColumn, while column 1 fills the remaining width.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.MemoryJTable;

final class FormBodyEditorTable extends MemoryJTable {
	final FormBodyEditor editor;

	FormBodyEditorTable(FormBodyEditor bodyEditor, String putColNames) {
		super(putColNames);
		this.editor = bodyEditor;
	}

	protected final void layoutColumns() {
		ColumnWidths.growColumn(this, 0, 5);
		ColumnWidths.fillColumn(this, 1);
	}
}
