/*
 * Immutable name and value pair that RequestBody stores for each added field.
 */
package com.xk72.charles.lib;

public final class FormField {
   private String name;
   private String value;

   public FormField(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public final String getName() { return name; }
   public final String getValue() { return value; }
}
