package com.xk72.charles.gui.navigator;

import com.xk72.charles.model.ModelNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Navigator that shows its nodes in a tree; each tree node carries the shown object as its user
 * object.
 */
public class NavigatorPanel extends Navigator {
    protected final NavigatorContext context;
    protected final JTree tree;

    /**
     * The tree shows the context's own model. Every tree selection change is passed on as this
     * navigator's selection event.
     */
    public NavigatorPanel(NavigatorContext context) {
        this.context = context;
        tree = new JTree(context.getTreeModel());
        register(tree);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                fireSelectionChanged();
            }
        });
        // A hidden root has to stay expanded for its children to show; it could not be expanded
        // while it had none. Model listeners run newest first, so the expansion waits until the
        // tree itself has taken in the insertion.
        context.getTreeModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesInserted(final TreeModelEvent e) {
                // A path count of 1 means the nodes were inserted directly under the root. Only
                // then, and only with the root hidden, is an expansion queued.
                if (e.getTreePath().getPathCount() == 1 && !tree.isRootVisible()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            tree.expandPath(e.getTreePath());
                        }
                    });
                }
            }

            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }

            public void treeStructureChanged(TreeModelEvent e) {
            }
        });
    }

    public JComponent getComponent() {
        return tree;
    }

    public Object getBuilder() {
        return context;
    }

    /**
     * Returns the user objects of the selected rows. Gives null, never an empty list, when nothing
     * is selected or no row yields an object.
     */
    public List getSelectedNodes() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return null;
        }
        List nodes = new ArrayList(paths.length);
        for (int i = 0; i < paths.length; i++) {
            Object object = objectOf(paths[i]);
            if (object != null) {
                nodes.add(object);
            }
        }
        return nodes.isEmpty() ? null : nodes;
    }

    public boolean select(ModelNode node) {
        return selectObject(node);
    }

    /**
     * Selects the newly added item, so it is shown.
     */
    public void addItem(Object item) {
        selectObject(item);
    }

    /**
     * When the context has no path for the object, this returns false and the current selection is
     * left as it was.
     */
    private boolean selectObject(Object object) {
        TreePath path = context.getPath(object);
        if (path == null) {
            return false;
        }
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
    }

    /**
     * Gives null when the point is on no row.
     */
    public Object nodeAt(int x, int y) {
        TreePath path = tree.getPathForLocation(x, y);
        return path != null ? objectOf(path) : null;
    }

    /**
     * Clicking a row that is already selected keeps a multiple selection intact. A point outside
     * every row changes nothing.
     */
    public void selectAt(int x, int y) {
        TreePath path = tree.getPathForLocation(x, y);
        if (path != null && !tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
    }

    /**
     * A node that is not a DefaultMutableTreeNode is returned as it is.
     */
    private static Object objectOf(TreePath path) {
        Object last = path.getLastPathComponent();
        return last instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) last).getUserObject() : last;
    }
}
