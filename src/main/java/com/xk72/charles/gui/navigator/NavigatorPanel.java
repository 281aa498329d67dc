package com.xk72.charles.gui.navigator;

import com.xk72.charles.model.ModelNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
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

    public NavigatorPanel(NavigatorContext context) {
        this.context = context;
        tree = new JTree(context.getTreeModel());
        register(tree);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                fireSelectionChanged();
            }
        });
    }

    public JComponent getComponent() {
        return tree;
    }

    public Object getBuilder() {
        return context;
    }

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

    private boolean selectObject(Object object) {
        TreePath path = context.getPath(object);
        if (path == null) {
            return false;
        }
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
    }

    public Object nodeAt(int x, int y) {
        TreePath path = tree.getPathForLocation(x, y);
        return path != null ? objectOf(path) : null;
    }

    public void selectAt(int x, int y) {
        TreePath path = tree.getPathForLocation(x, y);
        if (path != null && !tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
    }

    private static Object objectOf(TreePath path) {
        Object last = path.getLastPathComponent();
        return last instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) last).getUserObject() : last;
    }
}
