package com.xk72.charles.gui.settings;

import javax.swing.table.AbstractTableModel;

/**
 * One row per protocol of the external proxy settings: a tick showing whether an upstream proxy
 * is set for that protocol (host and port filled in), and the protocol's label.
 */
final class ExternalProxySettingsPanel$ProxyTypesTableModel extends AbstractTableModel {
    private ExternalProxySettingsPanel panel;
    private static Class booleanClass;
    private static Class stringClass;

    ExternalProxySettingsPanel$ProxyTypesTableModel(ExternalProxySettingsPanel externalProxySettingsPanel) {
        panel = externalProxySettingsPanel;
    }

    public final int getRowCount() {
        // Rows follow the protocols array, so configs and protocolLabels need at least as many
        // entries.
        return ExternalProxySettingsPanel.protocols.length;
    }

    public final int getColumnCount() {
        return 2;
    }

    public final Class getColumnClass(int column) {
        if (column == 0) {
            // Yields Boolean.class, which makes the table draw a check box; cached after the first
            // call.
            return booleanClass == null ? (booleanClass = (new Boolean[0]).getClass().getComponentType()) : booleanClass;
        }
        return stringClass == null ? (stringClass = (new String[0]).getClass().getComponentType()) : stringClass;
    }

    public final Object getValueAt(int row, int column) {
        if (column == 0) {
            return panel.configs[row].isActive() ? Boolean.TRUE : Boolean.FALSE;
        }
        return ExternalProxySettingsPanel.protocolLabels[row];
    }

    public final boolean isCellEditable(int row, int column) {
        // Read-only: the tick reflects the form and changes only through it.
        return false;
    }
}
