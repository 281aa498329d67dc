package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.IPRange;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * One editable column of IP addresses and subnets for the access control list. The rows are a
 * copy of the configured list, so the configuration changes only when the panel saves. Text that
 * is not an address or subnet is refused with a message and the row keeps its old value.
 */
final class ACLSettingsPanel$ACLTableModel extends AbstractRowsTableModel {
    private ACLSettingsPanel panel;
    private static Class stringClass;

    ACLSettingsPanel$ACLTableModel(ACLSettingsPanel aclSettingsPanel, List ipRanges) {
        super(new ArrayList(ipRanges));
        panel = aclSettingsPanel;
    }

    public final int getColumnCount() {
        return 1;
    }

    /**
     * Every column index gets the same header.
     */
    public final String getColumnName(int column) {
        return "IP Range";
    }

    public final Class getColumnClass(int column) {
        // The value is always String.class, cached in a static field after the first call.
        return stringClass == null ? (stringClass = (new String[0]).getClass().getComponentType()) : stringClass;
    }

    /**
     * A row that has been added but not yet filled in is null and shows empty.
     */
    public final Object getValueAt(int row, int column) {
        IPRange range = (IPRange) getRowAt(row);
        return range != null ? range.toString() : "";
    }

    public final boolean isCellEditable(int row, int column) {
        return true;
    }

    public final void setValueAt(Object value, int row, int column) {
        try {
            // null is parsed as empty text.
            setRowAt(row, new IPRange(value != null ? value.toString() : ""));
        } catch (IPRange.IPRangeFormatException e) {
            // After a failed parse the row keeps its old value. The message is shown over the
            // panel.
            JOptionPane.showMessageDialog(panel, "Please enter an IP address or subnet, eg. 192.168.2.35 or 192.168.2.0/24.\n" + e.getMessage(),
                    "Access Control", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A new row starts empty and is filled in by editing its cell.
     */
    public final Object newRow() {
        // A blank row that is never edited stays null in the list.
        return null;
    }
}
