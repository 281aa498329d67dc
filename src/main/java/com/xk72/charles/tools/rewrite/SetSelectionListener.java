/*
 * Opens an editor for the set chosen in the sets table by building a new RewriteSetPanel and
 * handing it to the settings panel, which saves the previous editor before showing the new one.
 * Events fired while the selection is still adjusting are ignored, as is a cleared selection (row
 * -1), so the editor is replaced once per final selection.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SetSelectionListener implements ListSelectionListener {
    private RewriteTool tool;
    private RewriteTool$MySettingsPanel settingsPanel;
    private AddRemoveTableHelper table;

    SetSelectionListener(RewriteTool$MySettingsPanel settingsPanel, RewriteTool tool, AddRemoveTableHelper setsTablePanel) {
        this.settingsPanel = settingsPanel;
        this.table = setsTablePanel;
    }

    public final void valueChanged(ListSelectionEvent event) {
        if(event.getValueIsAdjusting()) {
            return;
        }

        int selectedRow = table.getTable().getSelectedRow();
        if(selectedRow == -1) {
            return;
        } else {
            // The table's selected row is used directly as the index into the table model.
            RewriteSet rewriteSet = settingsPanel.setsTableModel.getSetAt(selectedRow);
            RewriteSetPanel setPanel = new RewriteSetPanel(rewriteSet);
            RewriteTool$MySettingsPanel.access$500(settingsPanel, setPanel);
            return;
        }
    }
}
