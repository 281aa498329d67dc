package com.xk72.charles.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Loads the settings of the protocol selected in the external proxy table into the form.
 */
final class ProtocolSelectionListener implements ListSelectionListener {
    private ExternalProxySettingsPanel panel;

    ProtocolSelectionListener(ExternalProxySettingsPanel externalProxySettingsPanel) {
        panel = externalProxySettingsPanel;
    }

    public final void valueChanged(ListSelectionEvent event) {
        // Skips the intermediate events of a drag or click, so the form loads once per settled
        // selection.
        if (event.getValueIsAdjusting()) {
            return;
        }
        int row = panel.protocolsTable.getSelectedRow();
        // -1 when the selection is cleared; the form then keeps showing the last protocol.
        if (row != -1) {
            panel.loadConfig(row);
            // the protocol left behind has just been stored, so its tick may have changed
            ((AbstractTableModel) panel.protocolsTable.getModel()).fireTableRowsUpdated(0, ExternalProxySettingsPanel.protocols.length - 1);
        }
    }
}
