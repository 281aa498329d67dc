/*
 * Pushes the panel's current value into the model when the form changes: an index of -1 appends a
 * new row, and any other index replaces that row.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FormRowSyncListener implements ChangeListener {

    private int rowIndex;
    private RowsModel model;
    private AbstractSettingsFormPanel panel;

    FormRowSyncListener(AbstractSettingsFormPanel panel, int rowIndex, RowsModel model) {
        this.panel = panel;
        this.rowIndex = rowIndex;
        this.model = model;
    }

    public final void stateChanged(ChangeEvent event) {
        if (rowIndex == -1) {
            this.model.addRow(panel.getValue());
        } else {
            this.model.setRowAt(rowIndex, panel.getValue());
        }
    }
}
