/*
 * Runs the Execute and Activate entry points by class name through MainWithClassLoader.invokeMain,
 * passing MainWithClassLoader.getClassLoader(). Each Class object is looked up once and cached in
 * a static field, and only its name is handed on.
 */
package com.xk72.charles.win32;

import com.xk72.charles.gui.MainWithClassLoader;

public class Win32DDEManager {
   public static void execute(String path) {
      try {
         // The Class comes from an empty array's component type. It is stored on first use and
         // reused afterwards.
         Class executeClass = (Win32DDEManager.executeClass != null) ? Win32DDEManager.executeClass : (Win32DDEManager.executeClass = new Win32DDEManager$Execute[0].getClass().getComponentType());
         MainWithClassLoader.invokeMain(executeClass.getName(), new String[]{path}, MainWithClassLoader.getClassLoader());
      } catch (Throwable ex) {
         System.err.println("Win32DDEManager failed to execute: " + ex);
      }
   }

   public static void activate() {
      try {
         Class activateClass = (Win32DDEManager.activateClass != null) ? Win32DDEManager.activateClass : (Win32DDEManager.activateClass = new Win32DDEManager$Activate[0].getClass().getComponentType());
         MainWithClassLoader.invokeMain(activateClass.getName(), null, MainWithClassLoader.getClassLoader());
      } catch (Throwable ex) {
         System.err.println("Win32DDEManager failed to activate: " + ex);
      }
   }

   private static Class activateClass, executeClass;
}
