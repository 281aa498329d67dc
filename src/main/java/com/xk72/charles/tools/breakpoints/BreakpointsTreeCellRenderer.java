/*
 * Tree renderer for the breakpoint list: after the base renderer runs, each leaf's BreakpointItem
 * supplies the icon, text and tooltip.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.ModelNodeIcons;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class BreakpointsTreeCellRenderer extends CharlesTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (leaf) {
            DefaultMutableTreeNode node;
            // Leaves must hold a BreakpointItem as user object; any other type fails the cast.
            BreakpointItem breakpoint = (BreakpointItem) (node = (DefaultMutableTreeNode) value).getUserObject();
            Object iconName = null;
            // Pending items show an upload icon for type 1 and a download icon otherwise.
            // Completed items take the icon that ModelNodeIcons picks for their transaction.
            if (!breakpoint.isCompleted()) {
                if (breakpoint.getType() == 1) {
                    iconName = "breakpoint_upload";
                } else {
                    iconName = "breakpoint_download";
                }
            } else {
                iconName = ModelNodeIcons.iconForTransaction(breakpoint.getTransaction());
            }

            // A null icon name leaves the icon set by the base renderer.
            if (iconName != null) {
                this.setIcon(IconLoader.getIcon((String) iconName, "tree"));
            }

            if (breakpoint.getTransaction() != null) {
                this.setText(breakpoint.getTransaction().toString());
            }

            this.setToolTipText(breakpoint.toString());
        }

        return this;
    }
}
