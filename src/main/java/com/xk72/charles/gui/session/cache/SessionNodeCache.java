/*
 * Keeps the timed nodes of one session in a list sorted by start time, together with a
 * subclass-created entry for each node in a weak map. Descendant events from the session are
 * passed as tasks to the Swing event thread. An optional filter decides which nodes are admitted,
 * and an optional limit drops the earliest ones. Subclasses supply initialize, createEntry,
 * entryAdded and entryRemoved, and the listener is told of each node admitted.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.lib.SortedArrayList;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelEventListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Timed;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * A cache of the timed nodes in a session, sorted by start time.
 */
public abstract class SessionNodeCache implements ModelEventListener {
  private NodeSelectionListener listener;
  
  private ModelNodeFilter filter;
  private Session session;
  private int limit;
  protected SortedArrayList sortedNodes;
  // maps nodes to their entries
  Map entries = new WeakHashMap();

  public SessionNodeCache(final Session session, final NodeSelectionListener listener) {
    this.session = session;
    this.listener = listener;
    
    sortedNodes = new SortedArrayList(new NodeStartTimeComparator());

    // The listener is registered before the initial scan, so events may arrive while the scan
    // runs; addNode ignores any node that already has an entry.
    session.addModelDescendantListener(this);
    
    // initialize runs from this constructor, before the subclass's field initializers, so it must
    // set up whatever createEntry relies on.
    initialize();

    addTree(session);
  }
  
  protected abstract void initialize();
  
  public final Session getSession() {
    return session;
  }

  /**
   * Add this node and all of its children.
   */
  private void addTree(final ModelNode child) {
    // A timed node is cached whole and its children are not scanned; only non-timed nodes are
    // descended into, under that node's lock.
    if(isTimed(child)) {
      addNode(child);
    }
    else {
      synchronized(child) {
        final List children = child.getChildren();
        for(int i=0; i<children.size(); i++) {
          addTree((ModelNode)children.get(i));
        }
      }
    }
  }
  
  private static boolean isTimed(final ModelNode node) {
    return node instanceof Timed;
  }
  
  synchronized void addNode(final ModelNode node) {
    if(!entries.containsKey(node) && (filter == null || filter.matches(node))) {
      final int row = sortedNodes.addSorted(node);
      final Object entry = createEntry(node, row);
      entries.put(node, entry);
      if(limit > 0) {
        // The list is in ascending start time, so index 0 is the earliest node. With a limit of 3,
        // a fourth node drops the earliest one, which may be the node just added, and the listener
        // is still told of that node.
        while(sortedNodes.size() > limit) {
          removeAt(0);
        }
      }
      if(listener != null) {
        listener.select(node);
      }
    }
  }
  
  protected final synchronized Object getEntry(final Object key) {
    return entries.get(key);
  }
  
  protected abstract Object createEntry(final ModelNode node, final int row);
  
  final synchronized void removeNode(final ModelNode node) {
    final int index = sortedNodes.removeSorted(node);
    // removeSorted gives -1 for a node that was not cached, and then nothing else changes.
    if(index != -1) {
      final Object entry = entries.remove(node);
      if(entry != null) {
        entryRemoved(index, entry);
      }
    }
  }
  
  protected final int indexOfEntry(final Object entry) {
    return sortedNodes.indexOf(entry);
  }
  
  protected abstract void entryRemoved(final int index, final Object entry);
  
  private synchronized void removeAt(final int i) {
    final ModelNode node = (ModelNode)sortedNodes.remove(i);
    if(node != null) {
      final Object entry = entries.remove(node);
      if(entry != null) {
        entryRemoved(i, entry);
      }
    }
  }

  private synchronized ModelNode getNodeAt(final int i) {
    return (ModelNode)sortedNodes.get(i);
  }
  
  public final void childAdded(final ModelEvent event) {
    final ModelNode child = event.getSubject();
    if(isTimed(child)) {
      // Only timed nodes are queued, and the work runs later on the Swing event thread, not on the
      // thread that fired the event.
      SwingUtilities.invokeLater(new ChildAddedTask(this, child));
    }
  }

  public final void childRemoved(final ModelEvent event) {
    final ModelNode child = event.getSubject();
    if(isTimed(child)) {
      SwingUtilities.invokeLater(new ChildRemovedTask(this, child));
    }
  }
  
  public final void childChanged(final ModelEvent event) {
    final ModelNode node = (ModelNode)event.getSource();
    if(isTimed(node)) {
      SwingUtilities.invokeLater(new ChildChangedTask(this, node));
    }
  }
  
  protected abstract void entryAdded(final ModelNode node, final Object entry);
  
  public final synchronized void setFilter(final ModelNodeFilter filter) {
    final boolean hadFilter = this.filter != null;
    this.filter = filter;
    if(filter != null) {
      // remove any non-matching nodes
      for(int i=0; i<sortedNodes.size(); i++) {
        if(!filter.matches(getNodeAt(i))) {
          // Stepping i back re-examines the element that moved into the removed slot.
          removeAt(i);
          i--;
        }
      }
    }
    if(hadFilter) {
      // nodes excluded by the previous filter may match now
      addTree(session);
    }
  }
  
  private ModelNodeFilter getFilter() {
    return filter;
  }
  
  private int getLimit() {
    return limit;
  }
  
  public final synchronized void setLimit(final int limit) {
    this.limit = limit;
    // A limit of zero or less means no limit, and it causes no trimming or rescan.
    if(limit > 0) {
      while(sortedNodes.size() > limit) {
        removeAt(0);
      }
      // Below the limit, a rescan of the session re-admits nodes that were dropped earlier, and
      // addNode trims again as it goes.
      if(sortedNodes.size() < limit) {
        addTree(session);
      }
    }
  }
}
