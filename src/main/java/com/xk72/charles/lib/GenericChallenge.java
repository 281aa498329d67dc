/*
 * Challenge for a scheme with no dedicated parser; it keeps only the scheme and the raw
 * parameters.
 */
package com.xk72.charles.lib;

public final class GenericChallenge extends ParsedChallenge {
   public GenericChallenge(String scheme, String unparsedHeaderValue) {
      super(scheme, unparsedHeaderValue);
   }
}
