/*
 * Copies the URLs of every transaction gathered from the selected nodes, not only of the nodes
 * themselves. A TransactionCollector takes the nodes, and its transactions are turned into an
 * array and passed through the inherited appendURLs.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

public class CopyURLsAction extends CopyURLAction {
    /**
     * Separate from the parent's private field, which this class's constructor leaves null.
     */
    private ModelNode[] nodes;

    public CopyURLsAction(ModelNode[] nodes) {
        super("Copy URLs", IconLoader.getIcon("URL", "menu"));
        this.nodes = nodes;
    }

    public CopyURLsAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent event) {
        StringBuffer buffer = new StringBuffer();
        TransactionCollector collector;
        (collector = new TransactionCollector()).addNodes(this.nodes);
        this.appendURLs((ModelNode[])collector.getTransactions().toArray(new ModelNode[collector.getTransactions().size()]), buffer);
        StringSelection selection = new StringSelection(buffer.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
