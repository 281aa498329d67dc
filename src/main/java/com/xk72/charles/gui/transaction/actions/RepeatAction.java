/*
 * Menu action that repeats the given nodes through a RepeatTask; null nodes make it do nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.repeat.RepeatTask;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAction extends AbstractAction {
    private ModelNode[] nodes;

    public RepeatAction(ModelNode[] nodes) {
        super("Repeat", IconLoader.getIcon("Repeat", "menu"));
        this.nodes = nodes;
    }

    public RepeatAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent event) {
        if (this.nodes != null) {
            (new RepeatTask(this.nodes)).repeatAll();
        }

    }
}
