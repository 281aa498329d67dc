/*
 * Tree table that keeps a reference to its SoapBodyViewer and sizes columns 0 and 2 before each
 * default layout pass.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

final class SoapBodyTreeTable extends JTreeTable {
    final SoapBodyViewer viewer;

    SoapBodyTreeTable(SoapBodyViewer viewer, TreeTableModel treemodel) {
        super(treemodel);
        this.viewer = viewer;
    }

    public final void doLayout() {
        ColumnWidths.growColumn(this, 0, 5);
        ColumnWidths.fillColumn(this, 2);
        super.doLayout();
    }
}
