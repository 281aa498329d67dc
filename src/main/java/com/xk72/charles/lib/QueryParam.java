/*
 * Mutable name and value pair for one parameter. The value is null for a segment with no equals
 * sign, and the no-argument constructor leaves both fields null.
 */
package com.xk72.charles.lib;

public final class QueryParam {
   private String name;
   private String value;

   public QueryParam() { }
   public QueryParam(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public final String getName() { return name; }
   public final void setName(String value) { name = value; }
   public final String getValue() { return value; }
   public final void setValue(String value) { this.value = value; }
}
