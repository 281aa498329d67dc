package com.xk72.charles.lib;

/**
 * A challenge from a WWW-Authenticate or Proxy-Authenticate header: the scheme and the header text
 * after it, unparsed.
 */
public abstract class AuthChallenge {
   private String scheme;
   private String data;

   /**
    * Both values are kept exactly as given, null included; nothing here parses the data.
    */
   protected AuthChallenge(String scheme, String unparsedHeaderValue) {
      this.scheme = scheme;
      this.data = unparsedHeaderValue;
   }

   public final String getScheme() { return scheme; }
   public final String getData() { return data; }
}
