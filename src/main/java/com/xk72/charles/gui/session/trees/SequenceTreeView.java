package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.NavigatorPanel;

import javax.swing.tree.TreeSelectionModel;

/**
 * The sequence navigator in its tree form: one row per transaction, in start time order.
 */
public final class SequenceTreeView extends NavigatorPanel {
    public SequenceTreeView(SequenceTreeBuilder builder) {
        super(builder);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // With a hidden root and no handles, the transactions show as a flat list.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
        tree.setCellRenderer(new SessionTreeCellRenderer());
    }
}
