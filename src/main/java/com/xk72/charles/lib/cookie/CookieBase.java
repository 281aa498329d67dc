package com.xk72.charles.lib.cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * A cookie as a client sends it in a Cookie header: name and value, with the $Domain, $Port and
 * $Path attributes of RFC 2965 when given.
 */
public class CookieBase {
   private String name;
   private String value;
   private String domain;
   private String port;
   private String path;

   public CookieBase(String name, String value) {
      this.name = name;
      this.value = value;
   }

   /**
    * "a=1; b=2" gives two cookies. The RFC 2965 attributes ($Path, $Domain, $Port) belong to the
    * cookie before them, and $Version is skipped. Pairs may be separated by ';' or ','.
    */
   public static List parseCookieHeader(String header) {
      List cookies = new ArrayList();
      CookieBase last = null;
      Reader r = new Reader(header);
      while ( r.skipSeparators(";,") ) {
         String name = r.readName();
         String value = r.readValue(false);
         // A pair with no name, such as "=x", is skipped up to the next separator.
         if ( name.length() == 0 ) {
            r.skipTo(";,");
            continue;
         }
         // A name starting with '$' is always an attribute, never a cookie. $Version and unknown
         // names fall through and are dropped.
         if ( name.charAt(0) == '$' ) {
            // Attributes that come before the first cookie have nothing to attach to and are
            // dropped.
            if ( last != null ) {
               if ( name.equalsIgnoreCase("$Path") )
                  last.setPath(value);
               else if ( name.equalsIgnoreCase("$Domain") )
                  last.setDomain(value);
               else if ( name.equalsIgnoreCase("$Port") )
                  last.setPort(value);
            }
         } else {
            last = new CookieBase(name, value);
            cookies.add(last);
         }
      }
      return cookies;
   }

   public final String getName() { return name; }
   public final String getValue() { return value; }
   public final String getDomain() { return domain; }
   public final void setDomain(String domain) { this.domain = domain; }
   public final String getPort() { return port; }
   public final void setPort(String port) { this.port = port; }
   public final String getPath() { return path; }
   public final void setPath(String path) { this.path = path; }

   /**
    * Reads names and values of cookie headers: tokens up to '=' or a separator, and values that are
    * plain or quoted.
    */
   static final class Reader {
      private final String s;
      private int pos;

      Reader(String s) {
         // A null header reads as empty, so parsing it gives no cookies.
         this.s = s != null ? s : "";
      }

      /**
       * Skips whitespace and the given separators; true when more text follows.
       */
      boolean skipSeparators(String separators) {
         while ( pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || separators.indexOf(s.charAt(pos)) != -1) )
            pos++;
         return pos < s.length();
      }

      boolean at(char c) {
         int p = pos;
         // This only looks ahead and leaves pos where it is.
         while ( p < s.length() && Character.isWhitespace(s.charAt(p)) )
            p++;
         return p < s.length() && s.charAt(p) == c;
      }

      void skipTo(String separators) {
         while ( pos < s.length() && separators.indexOf(s.charAt(pos)) == -1 )
            pos++;
      }

      String readName() {
         int start = pos;
         // A name ends at '=', ';' or ',', so it can never contain them. Surrounding whitespace is
         // trimmed.
         while ( pos < s.length() && "=;,".indexOf(s.charAt(pos)) == -1 )
            pos++;
         return s.substring(start, pos).trim();
      }

      /**
       * Reads "=value" if present (else null). A quoted value loses its quotes. A comma ends the
       * value, except the one after the day name of a date when allowComma is set.
       */
      String readValue(boolean allowComma) {
         while ( pos < s.length() && Character.isWhitespace(s.charAt(pos)) )
            pos++;
         // No '=' means the pair has no value, which is returned as null rather than "".
         if ( pos >= s.length() || s.charAt(pos) != '=' )
            return null;
         pos++;
         while ( pos < s.length() && Character.isWhitespace(s.charAt(pos)) )
            pos++;
         if ( pos < s.length() && s.charAt(pos) == '"' ) {
            int end = s.indexOf('"', pos + 1);
            // An unclosed quote falls through and is read as a plain value that keeps the quote.
            if ( end != -1 ) {
               String v = s.substring(pos + 1, end);
               pos = end + 1;
               // Any text between the closing quote and the next separator is discarded.
               skipTo(";,");
               return v;
            }
         }
         int start = pos;
         skipTo(";,");
         // A date's comma comes right after the day name ("Wed, 09 Jun 2021"), so only that
         // comma is read into the value.
         if ( allowComma && pos < s.length() && s.charAt(pos) == ',' && isLetters(s.substring(start, pos).trim()) ) {
            pos++;
            // For "Expires=Wed, 09 Jun 2021 10:18:14 GMT; Path=/" the first skipTo stops after
            // "Wed". That is all letters, so reading continues to the ';'.
            skipTo(";,");
         }
         return s.substring(start, pos).trim();
      }

      private static boolean isLetters(String v) {
         // Empty text is not a day name, so "Expires=, x" still ends at the comma.
         if ( v.length() == 0 )
            return false;
         for ( int i = 0; i < v.length(); i++ ) {
            if ( !Character.isLetter(v.charAt(i)) )
               return false;
         }
         return true;
      }

      char next() {
         while ( pos < s.length() && Character.isWhitespace(s.charAt(pos)) )
            pos++;
         // Returns '\0' when the input is used up.
         return pos < s.length() ? s.charAt(pos++) : '\0';
      }
   }
}
