/*
 * Tree node base for the session model: each node has at most one parent, a lazily created child
 * list and property map, and two listener lists. Adding, removing or changing a child notifies the
 * node's own listeners, then walks up the parent chain notifying each ancestor's descendant
 * listeners. All listener-list access and dispatch is serialized on one static dispatcher shared
 * by every node, while child-list changes lock the node itself. Listener lists are transient, so
 * they are null after deserialization and are recreated on the next add.
 */
package com.xk72.charles.model;

import com.xk72.lib.EventDispatcher;
import com.xk72.lib.NotifierStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ModelNode implements Serializable {
    private static final long serialVersionUID = -4687613433043344656L;

    protected List children;
    protected ModelNode parent;

    private transient ArrayList listeners;
    private transient ArrayList descendantListeners;

    private static EventDispatcher dispatcher = new EventDispatcher();

    private Map properties;

    private static NotifierStrategy childAddedNotifier = new ChildAddedNotifier();
    private static NotifierStrategy childRemovedNotifier = new ChildRemovedNotifier();
    private static NotifierStrategy modelChangedNotifier = new ModelChangedNotifier();

    private static NotifierStrategy descendantAddedNotifier = new LifecycleEventDispatch();
    private static NotifierStrategy descendantRemovedNotifier = new DeletedEventDispatch();
    private static NotifierStrategy descendantChangedNotifier = new UpdatedEventDispatch();

    /**
     * Copies the child list and property map so the copy no longer shares them with the original;
     * the child nodes themselves are still shared, and listeners are dropped so the copy starts
     * with none.
     */
    protected void deepClone() {
        if (children != null) {
            children = new ArrayList(children);
        }
        if (properties != null) {
            properties = new HashMap(properties);
        }
        listeners = null;
        descendantListeners = null;
    }

    public synchronized void addChild(ModelNode child) {
        if (children == null) {
            children = new ArrayList();
        }
        // Duplicates by equals are ignored with no event. setParent runs before the add, so a
        // child that already has a parent throws IllegalStateException and is not added. The event
        // is fired while this node's lock is held.
        if (!children.contains(child)) {
            child.setParent(this);
            children.add(child);
            ModelEvent event = new ModelEvent(this);
            event.setSubject(child);
            fireModelListenerModelChildAdded(event);
        }
    }

    /**
     * Only a change from no parent to a node is allowed: passing a node when any parent is set,
     * even the same one, throws, while passing null always clears.
     */
    protected void setParent(ModelNode n) {
        if (n != null) {
            if (parent == null) {
                parent = n;
            } else {
                throw new IllegalStateException("ModelNode may only have one parent");
            }
        } else {
            if (this.parent != null) {
                this.parent = null;
            }
        }
    }

    public synchronized boolean removeChild(ModelNode node) {
        boolean removed = false;
        if (children != null) {
            // Removes the first equal entry; the child's parent is cleared and an event fires only
            // if something was removed.
            removed = children.remove(node);
            if (removed) {
                node.setParent(null);
                ModelEvent event = new ModelEvent(this);
                event.setSubject(node);
                fireModelListenerModelChildRemoved(event);
            }
        }
        return removed;
    }

    public void clear() {
        if (children != null) {
            // Each pass holds the lock only to read the first child, then empties that child
            // recursively and removes it. Descendants are therefore removed and reported before
            // their ancestors, and subclass removeChild overrides run for every node.
            for (; ;) {
                ModelNode node;
                synchronized (this) {
                    if (children.isEmpty()) {
                        break;
                    } else {
                        node = (ModelNode) children.get(0);
                    }
                }
                node.clear();
                removeChild(node);
            }
        }
    }

    /**
     * Empties the subtree first, then detaches from the parent, which fires the parent's
     * child-removed event.
     */
    public void remove() {
        clear();
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public synchronized int size() {
        return children != null ? children.size() : 0;
    }

    public synchronized boolean isEmpty() {
        return (children != null) ? children.isEmpty() : true;
    }

    public abstract String toString();

    /**
     * The list is a read-only view over the live list, so it reflects later adds and removes.
     */
    public synchronized List getChildren() {
        return (children != null) ? Collections.unmodifiableList(children) : Collections.EMPTY_LIST;
    }

    public ModelNode getParent() {
        return parent;
    }

    public void addModelListener(ModelDescendantListener l) {
        // Registration locks the same shared dispatcher that is held during dispatch, so a list is
        // never changed while a dispatch under that lock is using it.
        synchronized (dispatcher) {
            if (listeners == null) {
                listeners = new ArrayList();
            }
            listeners.add(l);
        }
    }

    public void removeModelListener(ModelDescendantListener l) {
        synchronized (dispatcher) {
            if (listeners != null) {
                listeners.remove(l);
            }
        }
    }

    public void addModelDescendantListener(ModelEventListener l) {
        synchronized (dispatcher) {
            if (descendantListeners == null) {
                descendantListeners = new ArrayList();
            }
            descendantListeners.add(l);
        }
    }

    public void removeModelDescendantListener(ModelEventListener l) {
        synchronized (dispatcher) {
            if (descendantListeners != null) {
                descendantListeners.remove(l);
            }
        }
    }

    protected void fireModelListenerModelChildAdded(ModelEvent event) {
        synchronized (dispatcher) {
            dispatcher.dispatch(event, childAddedNotifier, listeners);
        }
        // parent is read once into a local so the null check and the call see the same value if
        // another thread changes it; the other two fire methods do the same.
        ModelNode parent1 = parent;
        if (parent1 != null) {
            parent1.propagateDescendantAdded(event);
        }
    }

    protected void fireModelListenerModelChildRemoved(ModelEvent event) {
        synchronized (dispatcher) {
            dispatcher.dispatch(event, childRemovedNotifier, listeners);
        }
        ModelNode parent1 = parent;
        if (parent1 != null) {
            parent1.propagateDescendantRemoved(event);
        }
    }

    protected void fireModelListenerModelChanged(ModelEvent event) {
        synchronized (dispatcher) {
            dispatcher.dispatch(event, modelChangedNotifier, listeners);
        }
        ModelNode parent1 = parent;
        if (parent1 != null) {
            parent1.propagateDescendantChanged(event);
        }
    }

    /**
     * Each ancestor, up to the root, hands the same event object to its descendant listeners and
     * then passes it to its own parent.
     */
    private void propagateDescendantAdded(ModelEvent event) {
        synchronized (dispatcher) {
            dispatcher.dispatch(event, descendantAddedNotifier, descendantListeners);
        }
        ModelNode parentNode = parent;
        if (parentNode != null) {
            parentNode.propagateDescendantAdded(event);
        }
    }

    private void propagateDescendantRemoved(ModelEvent event) {
        synchronized (dispatcher) {
            dispatcher.dispatch(event, descendantRemovedNotifier, descendantListeners);
        }
        ModelNode parentNode = parent;
        if (parentNode != null) {
            parentNode.propagateDescendantRemoved(event);
        }
    }

    private void propagateDescendantChanged(ModelEvent event) {
        synchronized (dispatcher) {
            dispatcher.dispatch(event, descendantChangedNotifier, descendantListeners);
        }
        ModelNode parentNode = parent;
        if (parentNode != null) {
            parentNode.propagateDescendantChanged(event);
        }
    }

    /**
     * The property map is created on first put and is not synchronized.
     */
    public void putProperty(String key, Serializable value) {
        if (properties == null) {
            properties = new HashMap();
        }
        properties.put(key, value);
    }

    public Serializable getProperty(String key) {
        if (properties != null) {
            return (Serializable) properties.get(key);
        } else {
            return null;
        }
    }

    public void removeProperty(String key) {
        if (properties != null) {
            properties.remove(key);
        }
    }

    /**
     * Returns a read-only view, or the shared empty map when no property was ever set.
     */
    public Map getProperties() {
        if (properties != null) {
            return Collections.unmodifiableMap(properties);
        } else {
            return Collections.EMPTY_MAP;
        }
    }
}
