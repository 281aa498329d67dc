package com.xk72.charles.lib;

/**
 * Credentials from an Authorization or Proxy-Authorization header: the scheme and the header text
 * after it, unparsed.
 */
public abstract class AuthCredentials {
   private String scheme;
   private String data;

   /**
    * Both values are kept exactly as given, null included; nothing here parses the data.
    */
   protected AuthCredentials(String scheme, String unparsedHeaderValue) {
      this.scheme = scheme;
      this.data = unparsedHeaderValue;
   }

   public final String getScheme() { return scheme; }
   public final String getData() { return data; }
}
