/*
 * Menu action that opens the Advanced Repeat settings dialog for a set of nodes; the panel it
 * shows does the repeating on save.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AdvancedRepeatAction extends AbstractAction {
    ModelNode[] nodes;
    /**
     * Shared by all instances and rewritten by the settings panel on each accepted save; 10, 1 and
     * true are the first-use defaults.
     */
    static int iterations = 10;
    static int concurrency = 1;
    static boolean openInNewSession = true;

    public AdvancedRepeatAction(ModelNode[] nodes) {
        super("Repeat Advanced...", IconLoader.getIcon("Repeat", "menu"));
        this.nodes = nodes;
    }

    public AdvancedRepeatAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent event) {
        // Null nodes make the action do nothing.
        if (this.nodes != null) {
            (new SettingsDialog(CharlesFrame.getInstance(), "Advanced Repeat", new AdvancedRepeatAction$MySettingsPanel(this))).setVisible(true);
        }

    }
}
