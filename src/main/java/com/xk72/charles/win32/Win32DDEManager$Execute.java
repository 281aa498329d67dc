/*
 * Entry point that opens the file named by its first argument through the frame's file manager and
 * then brings the frame to the front.
 */
package com.xk72.charles.win32;

import com.xk72.charles.gui.CharlesFrame;

import java.io.File;
import java.io.IOException;

public class Win32DDEManager$Execute {

   public static void main(String[] args) {
      String path = args[0];
      // With no frame it stops early. A failed open is only printed, and the frame is still
      // raised.
      if (CharlesFrame.getInstance() == null) {
         System.err.println("Win32DDEManager cannot find Charles frame");
         return;
      }

      try {
         CharlesFrame.getInstance().getFileManager().openFile(new File(path));
      } catch (IOException ex) {
         System.err.println(ex);
      }

      CharlesFrame.getInstance().bringToFront();
   }
}
