package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Copies whatever getBody returns; a null body leaves the clipboard unchanged.
 */
public abstract class CopyToClipboardAction extends AbstractAction {
    public CopyToClipboardAction(String name) {
        super(name, IconLoader.getIcon("Copy", "menu"));
    }

    protected abstract Transferable getBody() throws IOException;

    public void actionPerformed(ActionEvent event) {
        try {
            Transferable body;
            if ((body = this.getBody()) != null) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(body, null);
            }
        } catch (IOException e) {
            // IOException from getBody is shown to the user rather than rethrown.
            JOptionPane.showMessageDialog((Component)event.getSource(), e, "Copy To Clipboard Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
