/*
 * Supplies a TableLayout for the throttle host table: apply hands the given table to
 * ColumnWidths.packColumns together with the array {1, 2} and the number 5.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ColumnWidths;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

final class ColumnWidthConfigurator implements TableLayout {
    private ThrottleSettingsPanel panel;

    ColumnWidthConfigurator(ThrottleSettingsPanel throttlesettingspanel) {
    }

    public final void apply(JTable jtable) {
        ColumnWidths.packColumns(jtable, new int[]{
                1, 2
        }, 5);
    }
}
