package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Tells the cache that a node it holds has changed, on the event thread.
 */
final class ChildChangedTask implements Runnable {
  private final SessionNodeCache cache;
  private final ModelNode node;

  ChildChangedTask(SessionNodeCache cache, ModelNode node) {
    this.cache = cache;
    this.node = node;
  }

  public void run() {
    final Object entry = cache.getEntry(node);
    // A node that was removed, or never added, has no entry, so the change is dropped.
    if(entry != null) {
      cache.entryAdded(node, entry);
    }
  }
}
