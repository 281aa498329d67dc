/*
 * Manages global hotkeys through native methods, guarded by WindowsTray's library flag.
 * installPreferenceListener turns hotkeys on when the enableHotkeys preference is set and
 * registers a HotkeyPreferenceListener. That listener calls enableHotkeys or disableHotkeys as the
 * preference changes, and the package-visible hotkeysEnabled flag records the current state for
 * it.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.win32.WindowsTray;

public class Win32HotkeyUtils {
   public static native void registerHotkey(int id, int mods, int keycode);

   public static native void installHotkeys(HotkeyListener listener);

   public static native void doUninstallHotkeys();

   public static void disableHotkeys() {
      if (WindowsTray.isCharlesLibLoaded()) {
         hotkeysEnabled = false;
         Win32HotkeyUtils.doUninstallHotkeys();
      }
   }

   public static void installPreferenceListener() {
      if (WindowsTray.isCharlesLibLoaded()) {
         UserInterfaceConfiguration uic = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
         if (uic.isEnableHotkeys()) {
            enableHotkeys();
         }

         uic.addPropertyChangeListener("enableHotkeys", new HotkeyPreferenceListener());
      }
   }

   /**
    * Makes no library check itself. Its only callers run after installPreferenceListener has seen
    * the library loaded.
    */
   static void enableHotkeys() {
      // The flag is set before the native calls, so it stays true even if installHotkeys throws.
      hotkeysEnabled = true;

      // 67 is the C key: Win+C and Ctrl+Alt+Shift+C
      Win32HotkeyUtils.registerHotkey(1, MOD_WIN, 67);
      Win32HotkeyUtils.registerHotkey(2, MOD_ALT | MOD_CONTROL | MOD_SHIFT, 67);

      try {
         // Both ids reach a ShowFrameHotkeyListener, which ignores which id fired.
         Win32HotkeyUtils.installHotkeys(new ShowFrameHotkeyListener());
      } catch (Exception e) {
         System.err.println("Failed to start Win32HotkeyUtils: " + e);
      }
   }

   /**
    * Modifier bits, OR'd together to form registerHotkey's mods argument.
    */
   private static int MOD_ALT = 0x0001, MOD_CONTROL = 0x0002;

   private static int MOD_SHIFT = 0x0004, MOD_WIN = 0x0008;

   static boolean hotkeysEnabled = false;
}
