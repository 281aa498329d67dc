package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the transactions under the nodes as a new session file; the recorded session is left as
 * it is.
 */
public class SaveTransactionsAction extends AbstractAction {
    private ModelNode[] nodes;

    public SaveTransactionsAction(ModelNode[] nodes) {
        super("Save...", IconLoader.getIcon("Save", "menu"));
        this.nodes = nodes;
    }

    public SaveTransactionsAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent event) {
        // Without nodes nothing happens and no dialog is shown.
        if (this.nodes == null) {
            return;
        }
        SerializedSessionExporter exporter = new SerializedSessionExporter();
        JFileChooser chooser = FileChooserFactory.create();
        // Suggests Untitled with the exporter's extension in the chooser's current directory.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "Untitled." + exporter.getExtension()));
        // The event source must be a Component; it parents both dialogs.
        if (chooser.showSaveDialog((Component) event.getSource()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // A name lacking the extension gets a dot and the extension appended, so "run" becomes
        // "run." plus extension. The test is case-sensitive.
        if (!file.getName().endsWith("." + exporter.getExtension())) {
            file = new File(file.getParentFile(), file.getName() + "." + exporter.getExtension());
        }
        try {
            exporter.write(file, collectSession(this.nodes));
        } catch (IOException e) {
            // A failed write is only reported to the user; nothing is rethrown.
            JOptionPane.showMessageDialog((Component) event.getSource(), e, "Save Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A new session holding copies of the transactions, so the originals keep their places.
     */
    static Session collectSession(ModelNode[] nodes) {
        TransactionCollector collector = new TransactionCollector();
        collector.addNodes(nodes);
        List transactions = collector.getTransactions();
        Session session = new Session();
        for (int i = 0; i < transactions.size(); i++) {
            // The copy made by EditableTransaction is detached from every parent once the editable
            // node lets go of it, so the session can adopt it.
            EditableTransaction editable = new EditableTransaction((Transaction) transactions.get(i));
            Transaction copy = editable.getTransaction();
            editable.setTransaction(null);
            session.addTransaction(copy);
        }
        return session;
    }
}
