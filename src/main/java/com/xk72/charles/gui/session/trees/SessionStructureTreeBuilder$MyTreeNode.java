/*
 * Wraps one model node as a Swing tree node whose children are loaded lazily, the first time the
 * tree asks whether it is a leaf. Children are loaded only when the wrapped node is a Path.
 * Children are added and removed through the builder's shared tree model, so views get change
 * events. Every node is also recorded in the builder's shared nodeMap, which prevents a model node
 * from being added twice. toString supplies the label shown in the tree.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

class SessionStructureTreeBuilder$MyTreeNode extends ReorderableMutableTreeNode {
    /**
     * The model object this tree node shows; it is also set as the Swing user object.
     */
    private ModelNode modelNode;
    /**
     * Set when loading begins; fullyInitted is set only after every child has been added.
     */
    private boolean initted;
    private boolean fullyInitted;
    final SessionTreeBuilder treeBuilder;

    public SessionStructureTreeBuilder$MyTreeNode(SessionTreeBuilder tb, ModelNode modelNode) {
        this.treeBuilder = tb;
        this.modelNode = modelNode;
        this.setUserObject(modelNode);
    }

    /**
     * Sets initted before iterating, so a nested isLeaf call made while children are being
     * inserted does not start a second load. Locking the model node keeps its child list steady
     * during the copy.
     */
    private synchronized void loadChildren() {
        if (!this.initted) {
            this.initted = true;

            if (this.modelNode instanceof Path) {
                synchronized (this.modelNode) {
                    for (ModelNode child : (List<ModelNode>) this.modelNode.getChildren()) {
                        this.addNode(child);
                    }
                }
            }

            this.fullyInitted = true;
        }

    }

    /**
     * Reports true only once loadChildren has finished, not merely started.
     */
    public synchronized boolean isInitted() {
        return this.fullyInitted;
    }

    /**
     * The unlocked initted check avoids taking the lock on every call; loadChildren checks the
     * flag again under the lock.
     */
    public boolean isLeaf() {
        if (!this.initted) {
            this.loadChildren();
        }

        return super.isLeaf();
    }

    /**
     * Does nothing if the model node already has a tree node in nodeMap. Otherwise the new node is
     * inserted through treeModel so listeners are notified, and it is then recorded in nodeMap.
     */
    public synchronized void addNode(ModelNode node) {
        synchronized (this.treeBuilder.nodeMap) {
            if (this.treeBuilder.nodeMap.containsKey(node)) {
                return;
            }
        }

        SessionStructureTreeBuilder$MyTreeNode myTreeNode = new SessionStructureTreeBuilder$MyTreeNode(this.treeBuilder, node);
        int addIndex;
        if (node instanceof Path) {
            int i = this.getChildCount();

            // Paths are placed after the leading run of Path (or empty) children
            DefaultMutableTreeNode childTreeNode;
            // The loop stops at the first child whose user object is non-null and not a Path. For
            // children [PathA, PathB, Txn], addIndex ends at 2, so the new Path goes before Txn;
            // with no such child it ends at getChildCount().
            for (addIndex = 0; addIndex < i; ++addIndex) {
                childTreeNode = (DefaultMutableTreeNode) this.getChildAt(addIndex);
                Object childNode;
                if ((childNode = childTreeNode.getUserObject()) != null && !(childNode instanceof Path)) {
                    break;
                }
            }
        } else {
            // Nodes that are not Paths are always appended at the end.
            addIndex = this.getChildCount();
        }

        this.treeBuilder.treeModel.insertNodeInto(myTreeNode, this, addIndex);
        synchronized (this.treeBuilder.nodeMap) {
            this.treeBuilder.nodeMap.put(node, myTreeNode);
        }
    }

    /**
     * Matches children by identity (==), not equals. Only the first match is removed from the
     * model and from nodeMap. If nothing matches, a message is printed to standard output and the
     * tree is left unchanged.
     */
    public synchronized void removeNode(ModelNode node) {
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) this.getChildAt(i);
            if (childTreeNode.getUserObject() != null && childTreeNode.getUserObject() == node) {
                this.treeBuilder.treeModel.removeNodeFromParent(childTreeNode);
                synchronized (this.treeBuilder.nodeMap) {
                    this.treeBuilder.nodeMap.remove(node);
                    return;
                }
            }
        }

        System.out.println("SessionStructureTreeBuilder: Couldn't find " + node + " in " + this);
    }

    public void nodeChanged() {
        this.treeBuilder.treeModel.nodeChanged(this);
    }

    /**
     * Transactions and transaction sources show the file name. Hosts show their own text. Paths
     * get a trailing slash, so "images" shows as "images/".
     */
    public String toString() {
        if (this.modelNode instanceof Transaction) {
            return transactionLabel((Transaction) this.modelNode);
        } else if (this.modelNode instanceof TransactionSource) {
            return transactionLabel(((TransactionSource) this.modelNode).getSource());
        } else if (this.modelNode instanceof Host) {
            return this.modelNode.toString();
        } else {
            return this.modelNode instanceof Path ? (new StringBuffer()).append(this.modelNode.toString()).append("/").toString() : this.modelNode.toString();
        }
    }

    /**
     * A null or zero-length file name is shown as "<default>".
     */
    private static String transactionLabel(Transaction transaction) {
        String fileName;
        return (fileName = transaction.getFileName()) != null && fileName.length() != 0 ? fileName : "<default>";
    }
}
