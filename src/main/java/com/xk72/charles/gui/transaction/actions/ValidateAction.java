package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.RepeatAndValidateTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sends the recorded responses of the nodes' transactions to the validator, without repeating the
 * requests.
 */
public class ValidateAction extends AbstractAction {
    private ModelNode[] nodes;

    public ValidateAction(ModelNode[] nodes) {
        super("Validate", IconLoader.getIcon("Validate", "menu"));
        this.nodes = nodes;
    }

    public ValidateAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent event) {
        // With null nodes the action does nothing; startValidation is the only step started.
        if (this.nodes != null) {
            (new RepeatAndValidateTask(this.nodes)).startValidation();
        }
    }
}
