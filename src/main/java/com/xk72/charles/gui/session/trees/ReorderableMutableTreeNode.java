package com.xk72.charles.gui.session.trees;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose children can be put in a new order.
 */
public class ReorderableMutableTreeNode extends DefaultMutableTreeNode {
    /**
     * Sorts the children by their user objects with the comparator; the tree model must then be
     * told that the node's structure changed.
     */
    public synchronized void sortChildren(final Comparator comparator) {
        // A node that never had children has a null children list, and nothing is sorted.
        if (children != null) {
            // Collections.sort is stable, so children whose user objects compare equal keep their
            // order.
            Collections.sort((Vector) children, new Comparator() {
                public int compare(Object a, Object b) {
                    return comparator.compare(((DefaultMutableTreeNode) a).getUserObject(), ((DefaultMutableTreeNode) b).getUserObject());
                }
            });
        }
    }
}
