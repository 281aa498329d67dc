package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.NavigatorContext;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelEventListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Builds the structure tree of a session (hosts, then paths, then transactions) and keeps it in
 * step with the session. A path's children are loaded when the tree first looks into it; changes
 * reach the tree on the event thread.
 */
public class SessionTreeBuilder implements NavigatorContext, ModelEventListener, ModelDescendantListener {
    final Session session;
    final DefaultTreeModel treeModel;
    /**
     * Maps each model node shown in the tree to its tree node.
     */
    final Map nodeMap = new HashMap();
    /**
     * The root holds the session. Its children, the hosts, are added straight away in the
     * constructor.
     */
    private final SessionStructureTreeBuilder$MyTreeNode root;

    public SessionTreeBuilder(Session session) {
        this.session = session;
        root = new SessionStructureTreeBuilder$MyTreeNode(this, session);
        treeModel = new DefaultTreeModel(root);
        // hosts come as the session's own child events, everything below as descendant events
        session.addModelListener(this);
        session.addModelDescendantListener(this);
        // The listeners are registered before the hosts are read, so no host added in between is
        // missed. The lock keeps the list steady while it is walked.
        synchronized (session) {
            List hosts = session.getChildren();
            for (int i = 0; i < hosts.size(); i++) {
                root.addNode((ModelNode) hosts.get(i));
            }
        }
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Walks down from the session to the object, loading each branch on the way.
     */
    public TreePath getPath(Object object) {
        if (!(object instanceof ModelNode)) {
            return null;
        }
        List chain = new ArrayList();
        // This builds the chain from the top host down to the object. The session itself is left
        // out.
        for (ModelNode node = (ModelNode) object; node != null && node != session; node = node.getParent()) {
            chain.add(0, node);
        }
        DefaultMutableTreeNode current = root;
        for (int i = 0; i < chain.size(); i++) {
            // asking for leaf status loads a path's children
            current.isLeaf();
            DefaultMutableTreeNode next = treeNodeFor((ModelNode) chain.get(i));
            if (next == null) {
                return null;
            }
            current = next;
        }
        // When the session itself is passed, the chain is empty and current stays root, so the
        // result is null.
        return current == root ? null : new TreePath(current.getPath());
    }

    /**
     * nodeMap is read under its own lock, the same lock childRemoved takes when it prunes entries.
     */
    private DefaultMutableTreeNode treeNodeFor(ModelNode node) {
        if (node == session) {
            return root;
        }
        synchronized (nodeMap) {
            return (DefaultMutableTreeNode) nodeMap.get(node);
        }
    }

    /**
     * Puts the children of the node in the comparator's order.
     */
    public void sort(ModelNode node, Comparator comparator) {
        DefaultMutableTreeNode treeNode = treeNodeFor(node);
        // Only reorderable nodes are sorted; other nodes and unknown nodes are left alone. Without
        // the structure event, the tree keeps showing the old order.
        if (treeNode instanceof ReorderableMutableTreeNode) {
            ((ReorderableMutableTreeNode) treeNode).sortChildren(comparator);
            treeModel.nodeStructureChanged(treeNode);
        }
    }

    /**
     * A node added under a branch that is already loaded (or under the session) is added to the
     * tree; an unloaded branch picks it up when loaded.
     */
    public void childAdded(ModelEvent event) {
        // The subject is captured now. The tree is touched only later, on the event thread.
        final ModelNode child = event.getSubject();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The parent is read when the task runs. A child that has lost its parent by then
                // is dropped.
                ModelNode parent = child.getParent();
                if (parent == null) {
                    return;
                }
                DefaultMutableTreeNode parentNode = treeNodeFor(parent);
                // A child under an unloaded branch, or under an unknown parent, is skipped here.
                // Loading the branch later picks it up.
                if (parentNode == root || (parentNode instanceof SessionStructureTreeBuilder$MyTreeNode && ((SessionStructureTreeBuilder$MyTreeNode) parentNode).isInitted())) {
                    ((SessionStructureTreeBuilder$MyTreeNode) parentNode).addNode(child);
                }
            }
        });
    }

    public void childRemoved(ModelEvent event) {
        // The parent is taken from the event's source and captured now, before the task runs.
        final ModelNode parent = (ModelNode) event.getSource();
        final ModelNode child = event.getSubject();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DefaultMutableTreeNode childNode = treeNodeFor(child);
                DefaultMutableTreeNode parentNode = treeNodeFor(parent);
                // Nothing is done when the child was never shown, is the root, or now sits under
                // another parent.
                if (childNode == null || childNode == root || childNode.getParent() != parentNode) {
                    return;
                }
                // forget everything below the removed node, so it can be shown again if re-added
                synchronized (nodeMap) {
                    for (Enumeration e = childNode.breadthFirstEnumeration(); e.hasMoreElements();) {
                        Object below = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                        // The child's own entry is skipped here; the child is handed to removeNode
                        // below.
                        if (below != child) {
                            nodeMap.remove(below);
                        }
                    }
                }
                ((SessionStructureTreeBuilder$MyTreeNode) parentNode).removeNode(child);
            }
        });
    }

    /**
     * Events for the session's own children take the same path as descendant events.
     */
    public void modelChildAdded(ModelEvent event) {
        childAdded(event);
    }

    public void modelChildRemoved(ModelEvent event) {
        childRemoved(event);
    }

    /**
     * The session itself is not shown.
     */
    public void modelChanged(ModelEvent event) {
    }

    public void childChanged(ModelEvent event) {
        // The changed node is the event's source.
        final ModelNode node = (ModelNode) event.getSource();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DefaultMutableTreeNode treeNode = treeNodeFor(node);
                // The hidden root is never refreshed, and nodes not in the tree are ignored.
                if (treeNode instanceof SessionStructureTreeBuilder$MyTreeNode && treeNode != root) {
                    ((SessionStructureTreeBuilder$MyTreeNode) treeNode).nodeChanged();
                }
            }
        });
    }
}
