/*
 * Serialises the inherited fields in insertion order as name=value pairs joined by &. Only values
 * are URL-encoded, using the body's charset; names are printed as given. The content type names
 * the same charset used for encoding.
 */
package com.xk72.charles.lib;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;

public final class FormEncodedBody extends RequestBody {
   public final byte[] getBytes() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(out);
      boolean first = true;
      for ( Iterator i = fields.iterator(); i.hasNext(); ) {
	 FormField field = (FormField) i.next();
	 if ( !first )
	    ps.print('&');
	 else
	    first = false;
	 ps.print(field.getName());
	 ps.print('=');
	 ps.print(UrlCodec.encode(field.getValue(), charset));
      }
      ps.close();
      return out.toByteArray();
   }

   public final String getContentType() {
      return "application/x-www-form-urlencoded; charset=" + charset;
   }
}
