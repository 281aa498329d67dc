package com.xk72.charles.lib;

/**
 * Credentials of a scheme that is not parsed (NTLM, Negotiate and others); only the header text is
 * kept.
 */
public final class GenericCredentials extends AuthCredentials {
   /**
    * The header text stays as given; its parameters are never split out here.
    */
   public GenericCredentials(String scheme, String unparsedHeaderValue) {
      super(scheme, unparsedHeaderValue);
   }
}
