/*
 * Draws session tree cells with the base renderer's look. For leaf rows, it swaps the icon for one
 * chosen from the row's model node.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.ModelNodeIcons;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SessionTreeCellRenderer extends CharlesTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree jTree, Object object, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(jTree, object, selected, expanded, leaf, row, hasFocus);
        // Non-leaf rows keep whatever icon the base renderer set.
        if (leaf) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
            Object modelNode = node.getUserObject();
            String iconName = null;
            if (modelNode instanceof ModelNode) {
                iconName = ModelNodeIcons.iconForNode((ModelNode) modelNode);
            }
            // When the user object is not a ModelNode, or no icon name is found for it, the base
            // renderer's icon stays.
            if (iconName != null) {
                this.setIcon(IconLoader.getIcon(iconName, "tree"));
            }
        }

        // Swing renderers return the same reused component for every cell.
        return this;
    }
}
