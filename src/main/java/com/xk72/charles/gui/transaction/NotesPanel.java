/*
 * Shows and edits the notes of one transaction in a bordered, styled text area inside a scroll
 * pane. setNodes binds the first node as the transaction and loads its notes. From then on the
 * shared NotesChangeListener writes each edit back through the package-visible notesArea and
 * transaction fields.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.lib.ComponentStyler;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public final class NotesPanel implements TransactionView {
    JTextArea notesArea = new JTextArea();
    Transaction transaction;
    private JComponent scrollPane;
    private final NotesChangeListener notesChangeListener = new NotesChangeListener(this);

    public NotesPanel() {
        notesArea.getDocument().addDocumentListener(notesChangeListener);
        notesArea.setBorder(new EmptyBorder(5, 5, 5, 5));

        ComponentStyler.style(notesArea);

        scrollPane = new JScrollPane(notesArea);
        // Stores this view on the scroll pane as a client property, so the panel can be reached
        // from the Swing component alone.
        scrollPane.putClientProperty("myClientProperty", this);

    }

    public final Component getComponent() {
        return scrollPane;
    }

    public final void setNodes(ModelNode[] nodes) {
        // An empty array throws here, and a first node that is not a Transaction fails the cast.
        transaction = (Transaction) nodes[0];
        notesArea.setText(transaction.getNotes());
    }

    public final void reset() {
        // The transaction field is kept, so the document listener is detached while the text is
        // cleared to leave its notes untouched.
        notesArea.getDocument().removeDocumentListener(notesChangeListener);
        notesArea.setText("");
        notesArea.getDocument().addDocumentListener(notesChangeListener);
    }

    public final String getTitle() {
        return "Notes";
    }

    public final boolean hasContent() {
        return true;
    }
}
