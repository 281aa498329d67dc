/*
 * Handles the Execute button. When the owner frame is showing an editable transaction and its
 * viewer has content, it starts a RepeatTask for the underlying Transaction and calls repeatAll.
 * Otherwise it does nothing.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.repeat.RepeatTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteActionListener implements ActionListener {

	private EditableTransactionFrame owner;

	ExecuteActionListener(EditableTransactionFrame owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		// The owner accepts only EditableTransaction, so the current view is one of those or null.
		EditableTransaction editableTransaction = (EditableTransaction) owner.getCurrentView();
		if (editableTransaction != null && owner.viewer.hasContent()) {
			(new RepeatTask(editableTransaction.getTransaction())).repeatAll();
		}
	}

}
