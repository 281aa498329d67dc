package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * A challenge with its name/value parameters (realm, nonce and so on). The list stays null until
 * the first addParam call.
 */
public class ParsedChallenge extends AuthChallenge {
   private List params;
   /**
    * Set when tokenizing stops early; the pairs read before the failure are still kept.
    */
   private Exception error;

   public ParsedChallenge(String scheme, String unparsedHeaderValue) {
      super(scheme, unparsedHeaderValue);
   }

   public final void addParam(String name, String value) {
      if ( params == null )
         params = new ArrayList();
      params.add(new AuthParam(name, value));
   }
   public final List getParams() { return params; }
   public final Exception getError() { return error; }
   public final void setError(Exception error) { this.error = error; }
}
