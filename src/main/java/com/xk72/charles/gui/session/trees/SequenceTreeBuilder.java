package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.NavigatorContext;
import com.xk72.charles.gui.session.cache.NodeSelectionListener;
import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The sequence of a session's transactions as a flat tree in start time order, under a hidden
 * root.
 */
public class SequenceTreeBuilder extends SessionNodeCache implements NavigatorContext {
    // set in initialize, which the superclass constructor calls before this class's initializers
    private DefaultMutableTreeNode root;
    private DefaultTreeModel treeModel;

    public SequenceTreeBuilder(Session session, NodeSelectionListener listener) {
        super(session, listener);
    }

    /**
     * The root holds the session as its user object. SequenceTreeView hides it.
     */
    protected void initialize() {
        root = new DefaultMutableTreeNode(getSession());
        treeModel = new DefaultTreeModel(root);
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Gives null for any object the cache holds no entry for.
     */
    public TreePath getPath(Object object) {
        Object entry = getEntry(object);
        return entry != null ? new TreePath(((DefaultMutableTreeNode) entry).getPath()) : null;
    }

    protected Object createEntry(ModelNode node, int row) {
        // false means the node can never take children, and inserting under it throws.
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node, false);
        // row keeps the children in the cache's sorted order. The insertion event also lets
        // NavigatorPanel expand the hidden root.
        treeModel.insertNodeInto(treeNode, root, row);
        return treeNode;
    }

    protected void entryRemoved(int index, Object entry) {
        treeModel.removeNodeFromParent((MutableTreeNode) entry);
    }

    /**
     * This only tells the tree to redraw the node. Its position is not changed.
     */
    protected void entryAdded(ModelNode node, Object entry) {
        treeModel.nodeChanged((DefaultMutableTreeNode) entry);
    }
}
