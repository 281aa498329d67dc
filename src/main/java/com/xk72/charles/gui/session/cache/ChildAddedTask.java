package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Adds a node to the cache, on the event thread.
 */
final class ChildAddedTask implements Runnable {
  private final SessionNodeCache cache;
  private final ModelNode node;

  /**
   * Holds the node so the addition can be made later, when the task runs.
   */
  ChildAddedTask(SessionNodeCache cache, ModelNode node) {
    this.cache = cache;
    this.node = node;
  }

  public void run() {
    cache.addNode(node);
  }
}
