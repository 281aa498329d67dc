package com.xk72.charles.model;

import com.xk72.lib.NotifierStrategy;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Routes an event to childRemoved; the listener and event must be the cast types.
 */
final class DeletedEventDispatch implements NotifierStrategy
{
  public final void dispatch(EventListener eventListener, EventObject eventObject)
  {
    ((ModelEventListener)eventListener).childRemoved((ModelEvent)eventObject);
  }
}
