package com.xk72.charles.lib;

/**
 * One name=value parameter of an authentication header.
 */
public final class AuthParam {
   private String name;
   private String value;

   /**
    * Both are kept as given; nothing here unquotes or checks them.
    */
   public AuthParam(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public final String getName() { return name; }
   public final String getValue() { return value; }
}
