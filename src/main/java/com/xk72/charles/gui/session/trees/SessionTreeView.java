/*
 * Configures the navigator panel's tree for session display: several rows can be selected, the
 * root is hidden, and the session renderer and an auto-expand listener are added.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.AutoExpandListener;
import com.xk72.charles.gui.navigator.NavigatorContext;
import com.xk72.charles.gui.navigator.NavigatorPanel;

public final class SessionTreeView extends NavigatorPanel {
    public SessionTreeView(NavigatorContext ctx) {
        super(ctx);
        // A value of 4 is TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION, which lets the user
        // select rows that are not next to each other.
        this.tree.getSelectionModel().setSelectionMode(4);
        this.tree.setShowsRootHandles(true);
        this.tree.setRootVisible(false);
        this.tree.setCellRenderer(new SessionTreeCellRenderer());
        this.tree.addTreeExpansionListener(new AutoExpandListener());
    }
}
