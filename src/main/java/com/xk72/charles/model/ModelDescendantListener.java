package com.xk72.charles.model;

import java.util.EventListener;

/**
 * Listens to one ModelNode for changes to itself and to its direct children.
 */
public interface ModelDescendantListener extends EventListener
{
  /**
   * Fired by the listened node; the subject is the child added.
   */
  void modelChildAdded(ModelEvent event);

  void modelChildRemoved(ModelEvent event);

  void modelChanged(ModelEvent event);
}
