/*
 * Copies the URLs of selected transactions and paths to the system clipboard, one per line.
 * appendURLs does the conversion, and CopyURLsAction reuses it with its own node list.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public class CopyURLAction extends AbstractAction {
    private ModelNode[] nodes;

    public CopyURLAction(ModelNode[] nodes) {
        super("Copy URL", IconLoader.getIcon("URL", "menu"));
        this.nodes = nodes;
    }

    public CopyURLAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    /**
     * Leaves nodes null; meant for subclasses that provide their own actionPerformed and node
     * list.
     */
    protected CopyURLAction(String name, ImageIcon icon) {
        super(name, icon);
    }

    public void actionPerformed(ActionEvent event) {
        StringBuffer buffer = new StringBuffer();
        this.appendURLs(this.nodes, buffer);
        StringSelection selection = new StringSelection(buffer.toString());
        // The selection is also passed as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * Nodes that are neither Transaction nor Path, or whose URL is malformed, are skipped.
     * Example: three transactions where the second is malformed give url1 and url3 on two lines. A
     * newline goes before each URL once the buffer is non-empty, so any text already in the buffer
     * is separated as well.
     */
    protected void appendURLs(ModelNode[] nodes, StringBuffer buffer) {
        for(int i = 0; i < nodes.length; ++i) {
            URL url;
            try {
                if (nodes[i] instanceof Transaction) {
                    url = ((Transaction)nodes[i]).toURL();
                } else if (nodes[i] instanceof Path) {
                    url = ((Path)nodes[i]).toURL();
                } else {
                    url = null;
                }
            } catch (MalformedURLException e) {
                url = null;
            }

            if (url != null) {
                if (buffer.length() > 0) {
                    buffer.append('\n');
                }

                buffer.append(url);
            }
        }

    }
}
