/*
 * Passes each throttling change, whose new value must be a Boolean, to trayItem.a, so the item
 * follows changes made anywhere.
 */
package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ThrottlingListener implements PropertyChangeListener {
   ThrottlingListener(com.jeans.trayicon.h trayItem) {
      this.trayItem = trayItem;
   }

   public final void propertyChange(PropertyChangeEvent e) {
      trayItem.a(((Boolean) e.getNewValue()).booleanValue());
   }

   private com.jeans.trayicon.h trayItem;
}
