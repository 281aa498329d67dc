/*
 * Copies the owner's full notes text into its transaction after every insert, remove or attribute
 * change of the document, and writes nothing while the owner has no transaction.
 */
package com.xk72.charles.gui.transaction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NotesChangeListener implements DocumentListener {
    private NotesPanel owner;

    NotesChangeListener(NotesPanel owner) {
        this.owner = owner;
    }

    public final void changedUpdate(DocumentEvent e) {
        syncNotes();
    }

    public final void insertUpdate(DocumentEvent e) {
        syncNotes();
    }

    public final void removeUpdate(DocumentEvent e) {
        syncNotes();
    }

    private void syncNotes() {
        if (owner.transaction != null) {
            owner.transaction.setNotes(owner.notesArea.getText());
        }
    }

}
