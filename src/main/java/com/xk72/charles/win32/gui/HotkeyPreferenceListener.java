/*
 * Responds to changes in the enableHotkeys preference by enabling or disabling hotkeys through
 * Win32HotkeyUtils.
 */
package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HotkeyPreferenceListener implements PropertyChangeListener {
      public final void propertyChange(PropertyChangeEvent evt) {
         // The new value must be a Boolean. Comparing it with the shared hotkeysEnabled flag makes
         // a value equal to the current state do nothing, which avoids registering twice.
         if (((Boolean) evt.getNewValue()).booleanValue() != Win32HotkeyUtils.hotkeysEnabled) {
            if (Win32HotkeyUtils.hotkeysEnabled) {
               Win32HotkeyUtils.disableHotkeys();
            } else {
               Win32HotkeyUtils.enableHotkeys();
            }
         }
      }
   }
