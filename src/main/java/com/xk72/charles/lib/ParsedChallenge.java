package com.xk72.charles.lib;

import java.util.List;

/**
 * A challenge with its name/value parameters (realm, nonce and so on). The parameters and any
 * tokenizing error are kept by a DigestCredentials, which collects them the same way for
 * credentials; the list stays null until the first addParam call.
 */
public class ParsedChallenge extends AuthChallenge {
   private final DigestCredentials params;

   public ParsedChallenge(String scheme, String unparsedHeaderValue) {
      super(scheme, unparsedHeaderValue);
      // Built from the same scheme and header value as the challenge. Every parameter and error
      // method below only forwards to it.
      params = new DigestCredentials(scheme, unparsedHeaderValue);
   }

   public final void addParam(String name, String value) { params.addParam(name, value); }
   public final List getParams() { return params.getParams(); }
   public final Exception getError() { return params.getError(); }
   public final void setError(Exception error) { params.setError(error); }
}
