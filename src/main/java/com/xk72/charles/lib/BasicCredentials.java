/*
 * Holds the username and password from a Basic authorization header, with the still-encoded header
 * parameter passed to the superclass under the fixed scheme Basic.
 */
package com.xk72.charles.lib;

public final class BasicCredentials extends AuthCredentials {
   private String username;
   private String password;

   public BasicCredentials(String unparsedHeaderValue, String username, String password) {
      super("Basic", unparsedHeaderValue);
      this.username = username;
      this.password = password;
   }

   public final String getPassword() { return password; }
   private void setPassword(String value) { password = value; }
   public final String getUsername() { return username; }
   private void setUsername(String value) { username = value; }
}
