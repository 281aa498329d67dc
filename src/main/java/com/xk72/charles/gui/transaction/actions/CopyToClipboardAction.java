/*
 * Copies a transaction body to the system clipboard as text. actionPerformed asks the subclass for
 * a Transferable. The Request and Response subclasses read the decoded body and pass it, with the
 * matching header, to ContentTypes.decodeBody to get a string.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.lib.ContentTypes;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class CopyToClipboardAction extends AbstractAction {
    public CopyToClipboardAction(String name) {
        super(name, IconLoader.getIcon("Copy", "menu"));
    }

    protected abstract Transferable getBody() throws IOException;

    public void actionPerformed(ActionEvent event) {
        try {
            Transferable body;
            // A null Transferable, as when there is no body, leaves the clipboard unchanged.
            if ((body = this.getBody()) != null) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(body, null);
            }
        } catch (IOException e) {
            // Assumes the event source is a Component, which becomes the dialog's parent.
            JOptionPane.showMessageDialog((Component)event.getSource(), e, "Copy To Clipboard Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Copies the decoded request body as text.
     */
    public static class Request extends CopyToClipboardAction {
        private Transaction transaction;

        public Request(Transaction transaction) {
            super("Copy Request");
            this.transaction = transaction;
        }

        protected Transferable getBody() throws IOException {
            byte[] body = transaction.getDecodedRequestBody();
            // The request header is passed with the bytes so decodeBody can interpret them; the
            // response side does the same with the response header.
            return body != null ? new StringSelection(ContentTypes.decodeBody(transaction.getRequestHeader(), body)) : null;
        }
    }

    /**
     * Copies the decoded response body as text.
     */
    public static class Response extends CopyToClipboardAction {
        private Transaction transaction;

        public Response(Transaction transaction) {
            super("Copy Response");
            this.transaction = transaction;
        }

        protected Transferable getBody() throws IOException {
            byte[] body = transaction.getDecodedResponseBody();
            return body != null ? new StringSelection(ContentTypes.decodeBody(transaction.getResponseHeader(), body)) : null;
        }
    }
}
