package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration.ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The throttled hosts: a tick that switches each on or off, its location and a summary of its
 * throttle, which is the preset name when the values match a preset. The rows are copies of the configured hosts, so edits reach the
 * configuration only when the panel saves.
 */
final class ThrottleHostTableModel extends AbstractRowsTableModel {
    private ThrottleSettingsPanel panel;
    private static Class booleanClass;
    private static Class stringClass;

    ThrottleHostTableModel(ThrottleSettingsPanel throttleSettingsPanel, List hosts) {
        super(copy(hosts));
        panel = throttleSettingsPanel;
    }

    /**
     * Each row is a fresh ThrottleHost with pattern, throttle and enabled flag carried over;
     * nothing else of the original is read.
     */
    private static List copy(List hosts) {
        List rows = new ArrayList(hosts.size());
        for (int i = 0; i < hosts.size(); i++) {
            ThrottleHost host = (ThrottleHost) hosts.get(i);
            ThrottleHost row = new ThrottleHost();
            row.setPattern(host.getPattern());
            // settings are replaced by the editor, never changed in place, so they can be shared
            row.setThrottle(host.getThrottle());
            row.setEnabled(host.isEnabled());
            rows.add(row);
        }
        return rows;
    }

    public final int getColumnCount() {
        return 3;
    }

    public final String getColumnName(int column) {
        switch (column) {
            case 0:
                // The tick column has no heading.
                return "";
            case 1:
                return "Location";
            default:
                return "Throttle";
        }
    }

    public final Class getColumnClass(int column) {
        if (column == 0) {
            // Boolean.class, so the tick is drawn and edited as a check box; both classes are
            // cached after the first call.
            return booleanClass == null ? (booleanClass = (new Boolean[0]).getClass().getComponentType()) : booleanClass;
        }
        return stringClass == null ? (stringClass = (new String[0]).getClass().getComponentType()) : stringClass;
    }

    public final Object getValueAt(int row, int column) {
        ThrottleHost host = (ThrottleHost) getRowAt(row);
        if (host == null) {
            // Null for a row that getRowAt does not return.
            return null;
        }
        if (column == 0) {
            return host.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (column == 1) {
            return host.getPattern();
        }
        return describe(host.getThrottle());
    }

    /**
     * Example: "512 kbps ISDN/DSL", or "300/64 kbps, 80 ms" when no preset matches.
     */
    private String describe(ThrottleSetting setting) {
        // No throttle of its own: the host follows the global setting.
        if (setting == null) {
            return "Global setting";
        }
        // A matching preset wins, so a host shows the preset name even when its values were typed
        // by hand.
        ThrottlePreset preset = ThrottleSettingsPanel.access$500(panel, setting);
        if (preset != null) {
            return preset.getName();
        }
        // Down, then up, formatted by the panel; utilisation and MTU are left out of the summary.
        return ThrottleSettingsPanel.access$400(panel, setting.getBandwidthDown()) + "/"
                + ThrottleSettingsPanel.access$400(panel, setting.getBandwidthUp()) + " kbps, "
                + setting.getLatency() + " ms";
    }

    /**
     * Only the tick is edited in the table; location and throttle are edited in the host editor.
     */
    public final boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    public final void setValueAt(Object value, int row, int column) {
        ThrottleHost host = (ThrottleHost) getRowAt(row);
        if (host != null && column == 0) {
            // The cast relies on the tick column only ever receiving Boolean, as getColumnClass
            // declares.
            host.setEnabled(((Boolean) value).booleanValue());
            setDirty();
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * A new host starts with the global setting until one is chosen in the editor.
     */
    public final Object newRow() {
        return new ThrottleHost();
    }
}
