/*
 * Sets a window's icon to "charles.ico" through a native call, but only when WindowsTray reports
 * both native libraries loaded.
 */
package com.xk72.charles.win32;

import java.awt.Window;

public class Win32IconUtils {
   public static native void setIconX(Window window, String iconName);

   public static boolean setIcon(Window window) {
      if (WindowsTray.isCharlesLibLoaded() && WindowsTray.isJawtLoaded()) {
         try {
            Win32IconUtils.setIconX(window, "charles.ico");
         } catch (Throwable e) {}
         // Returns true once the native call has been attempted, even if it threw. False means
         // nothing was tried.
         return true;
      }
      return false;
   }

}
