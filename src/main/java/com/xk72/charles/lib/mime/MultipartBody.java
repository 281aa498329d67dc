package com.xk72.charles.lib.mime;

import com.xk72.charles.lib.FormField;
import com.xk72.charles.lib.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * A multipart/form-data request body (RFC 2388) built from text fields, each value encoded with
 * the body charset.
 */
public final class MultipartBody extends RequestBody {
   private String boundary;

   public MultipartBody() {
      // The boundary is the time and a random number in hex, which makes a clash with field text
      // unlikely. Field values are never checked for it.
      boundary = "----------" + Long.toHexString(System.currentTimeMillis()) + Long.toHexString(Double.doubleToLongBits(Math.random()));
   }

   public final byte[] getBytes() throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for ( Iterator i = fields.iterator(); i.hasNext(); ) {
         FormField field = (FormField) i.next();
         // Delimiters and fixed header text are ASCII. Only the field name and value use the body
         // charset.
         out.write(("--" + boundary + "\r\n").getBytes("US-ASCII"));
         out.write(("Content-Disposition: form-data; name=\"" + field.getName() + "\"\r\n").getBytes(charset));
         out.write(("Content-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes("US-ASCII"));
         if ( field.getValue() != null )
            out.write(field.getValue().getBytes(charset));
         // CRLF ends each value before the next delimiter. A null value gives an empty part.
         out.write("\r\n".getBytes("US-ASCII"));
      }
      // The closing delimiter carries a trailing "--".
      out.write(("--" + boundary + "--\r\n").getBytes("US-ASCII"));
      return out.toByteArray();
   }

   public final String getContentType() {
      return "multipart/form-data; boundary=" + boundary;
   }
}
