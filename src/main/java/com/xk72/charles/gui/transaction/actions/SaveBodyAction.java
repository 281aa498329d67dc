/*
 * Saves a transaction's decoded request or response body to a file the user picks. actionPerformed
 * gets the body from the subclass, suggests the transaction's file name in the chooser's current
 * directory, and asks before replacing an existing file. Any IOException, from reading the body or
 * writing the file, is shown in an error dialog.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class SaveBodyAction extends AbstractAction {
    protected Transaction transaction;

    public SaveBodyAction(String name, Transaction transaction) {
        super(name, IconLoader.getIcon("Save", "menu"));
        this.transaction = transaction;
    }

    protected abstract byte[] getBody() throws IOException;

    public void actionPerformed(ActionEvent event) {
        // A null transaction makes the action do nothing.
        if (this.transaction != null) {
            try {
                JFileChooser chooser = FileChooserFactory.create();
                // The body is read before the chooser opens, so a failure here shows the error
                // without asking for a file.
                byte[] body = this.getBody();
                File currentDirectory = chooser.getCurrentDirectory();
                chooser.setSelectedFile(new File(currentDirectory, this.transaction.getFileName()));
                // Cancel or error does nothing.
                if (chooser.showSaveDialog((Component)event.getSource()) == JFileChooser.APPROVE_OPTION) {
                    File selectedFile;
                    if ((selectedFile = chooser.getSelectedFile()).exists()) {
                        String message = "A file named \"" + selectedFile.getName() + "\" already exists.";
                        // Index 0 is Replace; Cancel, or closing the dialog, keeps the file.
                        if (JOptionPane.showOptionDialog((Component)event.getSource(), message, "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace", "Cancel"}, "Replace") != JOptionPane.OK_OPTION) {
                            return;
                        }
                    }

                    // A null body still creates or empties the chosen file, leaving it zero bytes
                    // long.
                    FileOutputStream stream = new FileOutputStream(selectedFile);
                    if (body != null) {
                        stream.write(body);
                    }
                    stream.flush();
                    stream.close();
                    return;
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog((Component)event.getSource(), e, "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Saves the decoded request body.
     */
    public static class Request extends SaveBodyAction {
        public Request(Transaction transaction) {
            super("Save Request...", transaction);
        }

        protected byte[] getBody() throws IOException {
            return transaction.getDecodedRequestBody();
        }
    }

    /**
     * Saves the decoded response body.
     */
    public static class Response extends SaveBodyAction {
        public Response(Transaction transaction) {
            super("Save Response...", transaction);
        }

        protected byte[] getBody() throws IOException {
            return transaction.getDecodedResponseBody();
        }
    }
}
