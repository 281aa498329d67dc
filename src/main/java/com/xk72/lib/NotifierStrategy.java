package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Delivers one event to one listener by calling the listener method that the strategy stands for.
 */
public interface NotifierStrategy
{
  /**
   * EventDispatcher calls this once per listener, in the order of its list.
   */
  void dispatch(EventListener eventListener, EventObject eventObject);
}
