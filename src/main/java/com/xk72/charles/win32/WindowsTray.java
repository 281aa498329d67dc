/*
 * Loads the jawt and lib/charles_win32 native libraries in the static initializer, only on
 * Windows, and records each success in its own flag. The getters expose those flags so that other
 * classes can check them before making native calls.
 */
package com.xk72.charles.win32;

import com.xk72.charles.nativesupport.NativeSupport;

public final class WindowsTray {
   /**
    * The tray icon needs both native libraries, so it is only there on Windows.
    */
   public static boolean isAvailable() {
      return charlesLibLoaded && jawtLoaded;
   }

   public static boolean isCharlesLibLoaded() {
      return charlesLibLoaded;
   }

   public static boolean isJawtLoaded() {
      return jawtLoaded;
   }

   private static boolean jawtLoaded = false, charlesLibLoaded = false;

   static {
      // Each load is tried separately, so one failure leaves the other flag unaffected. Failures
      // are printed rather than thrown out of class initialisation.
      if (NativeSupport.isWindows()) {
         try {
            System.loadLibrary("jawt");
            jawtLoaded = true;
         } catch (Throwable e) {
            e.printStackTrace();
            jawtLoaded = false;
         }

         try {
            System.loadLibrary("lib/charles_win32");
            charlesLibLoaded = true;
         } catch (Throwable e) {
            e.printStackTrace();
            charlesLibLoaded = false;
         }
      } else {
         jawtLoaded = charlesLibLoaded = false;
      }
   }
}
