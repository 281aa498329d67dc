package com.xk72.charles.model;

import com.xk72.lib.NotifierStrategy;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Routes an event to childChanged; the listener and event must be the cast types.
 */
final class UpdatedEventDispatch implements NotifierStrategy
{
  public final void dispatch(EventListener eventListener, EventObject eventObject)
  {
    ((ModelEventListener)eventListener).childChanged((ModelEvent)eventObject);
  }
}
