package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Hands an event to every listener of a list through a NotifierStrategy.
 */
public class EventDispatcher
{
  /**
   * A null list means no listeners. The list is copied first, so a listener may add or remove
   * listeners while the event is delivered.
   */
  public void dispatch(EventObject event, NotifierStrategy strategy, List listeners)
  {
    if (listeners == null || listeners.isEmpty())
      return;
    Object[] copy = listeners.toArray();
    for (int i = 0; i < copy.length; i++)
    {
      // A listener that throws stops delivery to every listener after it in the list.
      strategy.dispatch((EventListener) copy[i], event);
    }
  }
}
