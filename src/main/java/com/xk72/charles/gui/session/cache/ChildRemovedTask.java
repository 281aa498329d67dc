package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Takes a node out of the cache, on the event thread.
 */
final class ChildRemovedTask implements Runnable {
  private final SessionNodeCache cache;
  private final ModelNode node;

  /**
   * Holds the node until the task runs. The cache decides what happens if the node is no longer in
   * it.
   */
  ChildRemovedTask(SessionNodeCache cache, ModelNode node) {
    this.cache = cache;
    this.node = node;
  }

  public void run() {
    cache.removeNode(node);
  }
}
