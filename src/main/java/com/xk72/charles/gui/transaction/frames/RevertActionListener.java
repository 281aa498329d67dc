package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Throws the edits away when Revert is pressed: the edited copy is replaced by a fresh copy of the
 * source transaction and shown again.
 */
final class RevertActionListener implements ActionListener {

  private EditableTransactionFrame owner;

  RevertActionListener(EditableTransactionFrame owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    EditableTransaction editableTransaction = (EditableTransaction) owner.getCurrentView();
    if (editableTransaction != null) {
      // Unapplied edits are thrown away, so they are neither applied nor shown again.
      owner.viewer.discard();
      // A fresh clone of the source, so the copy starts again from the source's state.
      editableTransaction.setTransaction((Transaction) editableTransaction.getSource().clone());
      // Shows the frame again with the new copy.
      owner.refreshView();
    }
  }

}
