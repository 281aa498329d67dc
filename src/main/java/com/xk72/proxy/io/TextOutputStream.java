/*
 * Wraps a stream to write strings as bytes in the platform default charset, and passes array
 * writes straight to the wrapped stream instead of byte by byte.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TextOutputStream extends FilterOutputStream {
  public TextOutputStream(OutputStream out) {
    super(out);
  }

  public final void writeString(String str) throws IOException {
    out.write(str.getBytes());
  }

  public final void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}
