package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

/**
 * Table for the XML tree viewer that refits column widths on every layout pass.
 */
final class XMLTreeBodyViewerClosure extends JTreeTable {
    final XMLTreeBodyViewer viewer;

    XMLTreeBodyViewerClosure(XMLTreeBodyViewer viewer, TreeTableModel treemodel) {
        super(treemodel);
        this.viewer = viewer;
    }

    public final void doLayout() {
        ColumnWidths.fitColumns(this, 0, 5);
        ColumnWidths.fitColumn(this, 2);
        super.doLayout();
    }
}
