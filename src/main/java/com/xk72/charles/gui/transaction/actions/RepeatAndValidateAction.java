/*
 * Menu action that repeats the nodes and validates the results with a RepeatAndValidateTask; null
 * nodes make it do nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.RepeatAndValidateTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAndValidateAction extends AbstractAction {
    private ModelNode[] nodes;

    public RepeatAndValidateAction(ModelNode[] nodes) {
        super("Repeat & Validate", IconLoader.getIcon("Repeat", "menu"));
        this.nodes = nodes;
    }

    public RepeatAndValidateAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent event) {
        if (this.nodes != null) {
            RepeatAndValidateTask runner;
            (runner = new RepeatAndValidateTask(this.nodes)).setRefetchSource(true);
            runner.startValidation();
        }

    }
}
