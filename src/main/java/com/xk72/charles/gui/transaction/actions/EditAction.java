/*
 * Creates an editable copy of a transaction and adds it beside the original under the same parent.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditAction extends AbstractAction {
    private Transaction transaction;

    public EditAction(Transaction transaction) {
        super("Edit", IconLoader.getIcon("Edit", "menu"));
        this.transaction = transaction;
    }

    public void actionPerformed(ActionEvent event) {
        if (this.transaction != null) {
            EditableTransaction editable;
            (editable = new EditableTransaction(this.transaction)).putProperty("Select", Boolean.TRUE);
            ModelNode parent;
            (parent = this.transaction.getParent()).addChild(editable);
        }

    }
}
