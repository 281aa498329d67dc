package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Username and password columns for the users of the web interface. Each user is a String array
 * of username and password; the rows are copies, so the configuration changes only when the
 * panel saves.
 */
final class RemoteControlSettingsPanel$RemoteControlTableModel extends AbstractRowsTableModel {
    private static Class stringClass;

    RemoteControlSettingsPanel$RemoteControlTableModel(RemoteControlSettingsPanel panel, List users) {
        super(copy(users));
    }

    private static List copy(List users) {
        List rows = new ArrayList(users.size());
        for (int i = 0; i < users.size(); i++) {
            // clone gives each row its own two-element array; the strings are shared, which is
            // harmless since a String cannot change.
            rows.add(((String[]) users.get(i)).clone());
        }
        return rows;
    }

    public final int getColumnCount() {
        return 2;
    }

    public final String getColumnName(int column) {
        return column == 0 ? "Username" : "Password";
    }

    public final Class getColumnClass(int column) {
        return stringClass == null ? (stringClass = (new String[0]).getClass().getComponentType()) : stringClass;
    }

    public final Object getValueAt(int row, int column) {
        String[] user = (String[]) getRowAt(row);
        // Null for a row that getRowAt does not return.
        return user != null ? user[column] : null;
    }

    public final boolean isCellEditable(int row, int column) {
        return true;
    }

    public final void setValueAt(Object value, int row, int column) {
        String[] user = (String[]) getRowAt(row);
        if (user != null) {
            // The column index is the array index: 0 username, 1 password.
            user[column] = (String) value;
            setDirty();
            fireTableCellUpdated(row, column);
        }
    }

    public final Object newRow() {
        // New users start with empty username and password, never null cells.
        return new String[]{"", ""};
    }
}
