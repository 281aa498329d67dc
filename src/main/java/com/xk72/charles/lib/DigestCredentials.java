/*
 * Collects, in order, the name/value pairs read from a credentials header, plus any exception that
 * ended parsing early. The list stays null until the first pair is added, so getParams returns
 * null when none were read.
 */
package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.List;

public class DigestCredentials extends AuthCredentials {
   private List params;
   private Exception error;

   public DigestCredentials(String scheme, String unparsedHeaderValue) {
      super(scheme, unparsedHeaderValue);
   }

   public final void addParam(String name, String value) {
      if ( params == null )
	 params = new ArrayList();
      params.add(new AuthParam(name, value));
   }
   public final List getParams() { return params; }
   private void setParams(List params) { this.params = params; }
   public final Exception getError() { return error; }
   public final void setError(Exception error) { this.error = error; }
}
