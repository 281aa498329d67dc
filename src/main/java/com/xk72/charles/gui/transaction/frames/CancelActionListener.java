package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Drops the edited copy from the session when Cancel is pressed; the source transaction is kept.
 */
final class CancelActionListener implements ActionListener {

  private EditableTransactionFrame owner;

  CancelActionListener(EditableTransactionFrame owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event) {
    EditableTransaction editableTransaction = (EditableTransaction) owner.getCurrentView();
    // Nothing is done when the frame shows no copy.
    if (editableTransaction != null) {
      // The frame is cleared before the copy is removed from the session.
      owner.clear();
      editableTransaction.remove();
    }
  }

}
