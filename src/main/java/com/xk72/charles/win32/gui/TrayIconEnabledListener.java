/*
 * Forwards changes to an "enabled" property to trayItem.a as a boolean and ignores any other
 * property name. TrayIconSetup registers it with FirefoxProxy.
 */
package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TrayIconEnabledListener implements PropertyChangeListener {
   TrayIconEnabledListener(com.jeans.trayicon.h trayItem) {
      this.trayItem = trayItem;
   }

   public final void propertyChange(PropertyChangeEvent e) {
      if (e.getPropertyName().equals("enabled")) {
         trayItem.a(((Boolean) e.getNewValue()).booleanValue());
      }
   }

   private com.jeans.trayicon.h trayItem;
}
