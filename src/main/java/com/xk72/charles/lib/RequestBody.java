/*
 * Base for request bodies built from an ordered list of fields, with duplicate names kept, and a
 * charset that defaults to UTF-8. Subclasses turn the fields into bytes and name the matching
 * content type.
 */
package com.xk72.charles.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class RequestBody {
   protected List fields = new ArrayList();
   protected String charset;

   public RequestBody() {
      charset = "UTF-8";
   }

   public abstract byte[] getBytes() throws IOException;
   public abstract String getContentType();
   private String getCharset() { return this.charset; }
   public final void setCharset(String charset) { this.charset = charset; }

   public final void addField(String name, String value) {
      fields.add(new FormField(name, value));
   }
}
