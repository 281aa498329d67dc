package com.xk72.charles.lib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to two streams, for example the console and the log window.
 */
public class TeeOutputStream extends OutputStream {
   private OutputStream first;
   private OutputStream second;

   public TeeOutputStream(OutputStream first, OutputStream second) {
      this.first = first;
      this.second = second;
   }

   public void write(int b) throws IOException {
      // If the first write throws, the second stream never gets the byte.
      first.write(b);
      second.write(b);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      first.write(b, off, len);
      second.write(b, off, len);
   }

   public void flush() throws IOException {
      first.flush();
      second.flush();
   }

   public void close() throws IOException {
      try {
         first.close();
      } finally {
         // Runs even when closing first throws. An exception from second.close then replaces the
         // one from first.
         second.close();
      }
   }
}
