/*
 * Shows an expand and collapse popup for a tree embedded in a table. Both press and release are
 * checked because platforms differ on which of them is the popup trigger. The clicked path is
 * selected first unless it is already selected, so a multi-selection survives a right-click on one
 * of its rows.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.lib.actions.CollapsePathAction;
import com.xk72.charles.gui.lib.actions.ExpandPathAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

final class TreePopupMouseListener extends MouseAdapter {
    private JTree tree;
    private JTable table;

    TreePopupMouseListener(JTree tree, JTable table) {
        super();
        this.tree = tree;
        this.table = table;
    }

    public final void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
        }
    }

    private void selectPathAt(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());

        if (!tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
    }

    private void showPopupMenu(MouseEvent e) {
        this.selectPathAt(e);

        TreePath[] paths = tree.getSelectionPaths();

        // The menu appears only when some path is selected and ExpandPathAction.canExpand accepts
        // the selection; both actions act on every selected path, and the menu is anchored on the
        // table.
        if (paths != null) {
            if (ExpandPathAction.canExpand(tree, paths)) {
                JPopupMenu popupMenu = new JPopupMenu();

                popupMenu.add(new ExpandPathAction(tree, paths));
                popupMenu.add(new CollapsePathAction(tree, paths));

                popupMenu.show(table, e.getX(), e.getY());
            }
        }
    }
}
