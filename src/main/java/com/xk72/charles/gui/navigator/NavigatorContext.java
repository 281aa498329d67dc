package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Source of a tree navigator's nodes: the tree model, and the way from a shown object to its place
 * in the tree.
 */
public interface NavigatorContext {
    TreeModel getTreeModel();

    /**
     * The tree path of the object, loading the branches above it as needed; null when the tree does
     * not hold it.
     */
    TreePath getPath(Object object);
}
