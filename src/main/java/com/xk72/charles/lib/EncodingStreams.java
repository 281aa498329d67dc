package com.xk72.charles.lib;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Undoes the Content-Encoding of HTTP bodies: gzip and deflate (zlib-wrapped or raw).
 */
public final class EncodingStreams {

   /**
    * Returns a stream of the decoded body that reads from in. "identity" passes in through; an
    * encoding that cannot be decoded throws IOException.
    */
   public static InputStream decodeStream(InputStream in, String encoding) throws IOException {
      if ( encoding == null || encoding.equalsIgnoreCase("identity") )
         return in;
      if ( encoding.equalsIgnoreCase("gzip") || encoding.equalsIgnoreCase("x-gzip") )
         return new GZIPInputStream(in);
      if ( encoding.equalsIgnoreCase("deflate") || encoding.equalsIgnoreCase("x-deflate") ) {
         // Servers send either a zlib stream (RFC 1950) or bare deflate data (RFC 1951); a zlib
         // stream starts with a header whose first two bytes, read big-endian, divide by 31.
         BufferedInputStream bin = new BufferedInputStream(in);
         // mark(2) lets the two peeked bytes be read again by the inflater after reset.
         bin.mark(2);
         int b0 = bin.read();
         int b1 = bin.read();
         bin.reset();
         // The low four bits of the first byte must be 8 (deflate); 0x78 0x9c passes, as 0x789c =
         // 30876 = 31 × 996. A body shorter than two bytes is treated as raw deflate.
         boolean zlib = b0 != -1 && b1 != -1 && (b0 & 0x0f) == 8 && ((b0 << 8) | b1) % 31 == 0;
         // An Inflater argument of true means no zlib header or checksum is expected.
         return new InflaterInputStream(bin, new Inflater(!zlib));
      }
      throw new IOException("Unsupported content encoding: " + encoding);
   }

   public static byte[] decodeBytes(byte[] body, String encoding) throws IOException {
      InputStream in = decodeStream(new ByteArrayInputStream(body), encoding);
      // Twice the encoded size is only a starting capacity; the buffer grows as needed.
      ByteArrayOutputStream out = new ByteArrayOutputStream(body.length * 2);
      byte[] buf = new byte[4096];
      int n;
      try {
         while ( (n = in.read(buf)) != -1 )
            out.write(buf, 0, n);
      } finally {
         in.close();
      }
      return out.toByteArray();
   }
}
