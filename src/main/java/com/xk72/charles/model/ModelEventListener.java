package com.xk72.charles.model;

import java.util.EventListener;

/**
 * Listens to a ModelNode for events from every level below its direct children; the subject of an
 * add or remove event is the node added or removed, the source of a change event is the changed node.
 */
public interface ModelEventListener extends EventListener
{
  void childAdded(ModelEvent event);

  void childRemoved(ModelEvent event);

  /**
   * The changed node is the event's source, not its subject.
   */
  void childChanged(ModelEvent event);
}
