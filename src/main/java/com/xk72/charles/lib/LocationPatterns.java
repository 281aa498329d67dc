package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Matching of request locations against location patterns, and the parts of location text.
 * A pattern reads [protocol://]host[:port][/path]; every part may use the wildcards * (any run of
 * characters) and ? (any one character), and a part that is left out matches anything. Host and
 * protocol compare without regard to case.
 */
public final class LocationPatterns {

   /**
    * True when any enabled entry of patterns matches. Entries are Strings or ClonablePatterns; a
    * PatternHolder that is not enabled is skipped. A null path (a whole host) is matched only by
    * patterns without a path or with the path "*" or "/*".
    */
   public static boolean matches(String protocol, String host, int port, String path, List patterns) {
      return findMatch(protocol, host, port, path, patterns) != null;
   }

   /**
    * The first enabled entry of patterns that matches, or null.
    */
   public static Object findMatch(String protocol, String host, int port, String path, List patterns) {
      if ( patterns != null ) {
         for ( Iterator i = patterns.iterator(); i.hasNext(); ) {
            Object entry = i.next();
            if ( entryMatches(entry, protocol, host, port, path) )
               return entry;
         }
      }
      return null;
   }

   /**
    * Every enabled entry of patterns that matches, in list order.
    */
   public static List match(String protocol, String host, int port, String path, List patterns) {
      List result = new ArrayList();
      if ( patterns != null ) {
         for ( Iterator i = patterns.iterator(); i.hasNext(); ) {
            Object entry = i.next();
            if ( entryMatches(entry, protocol, host, port, path) )
               result.add(entry);
         }
      }
      return result;
   }

   /**
    * The index of the first pattern that matches, or -1.
    */
   public static int findMatch(String protocol, String host, int port, String path, String[] patterns) {
      return findNextMatch(protocol, host, port, path, patterns, 0);
   }

   /**
    * The index of the first pattern at or after start that matches, or -1.
    */
   public static int findNextMatch(String protocol, String host, int port, String path, String[] patterns, int start) {
      if ( patterns != null ) {
         for ( int i = start; i < patterns.length; i++ ) {
            if ( patternMatches(patterns[i], protocol, host, port, path) )
               return i;
         }
      }
      return -1;
   }

   private static boolean entryMatches(Object entry, String protocol, String host, int port, String path) {
      // An entry that is not a PatternHolder is always treated as enabled.
      if ( entry instanceof PatternHolder && !((PatternHolder) entry).isEnabled() )
         return false;
      String pattern;
      // Strings and any other non-null objects match by their toString text.
      if ( entry instanceof ClonablePattern )
         pattern = ((ClonablePattern) entry).getPattern();
      else if ( entry != null )
         pattern = entry.toString();
      else
         return false;
      return patternMatches(pattern, protocol, host, port, path);
   }

   /**
    * Matches one pattern text against the parts of a location.
    */
   private static boolean patternMatches(String pattern, String protocol, String host, int port, String path) {
      if ( pattern == null )
         return false;
      String pProtocol = getProtocol(pattern);
      // An empty protocol part, as in "://a.com", matches only an empty or null protocol; an empty
      // host, port or path part matches anything.
      if ( pProtocol != null && !wildcardMatch(pProtocol.toLowerCase(), protocol != null ? protocol.toLowerCase() : "") )
         return false;
      String pHost = getHost(pattern, false);
      if ( pHost != null && pHost.length() > 0 && !wildcardMatch(pHost.toLowerCase(), host != null ? host.toLowerCase() : "") )
         return false;
      String pPort = getPort(pattern, false);
      // The port is compared as text, so "80*" matches both 80 and 8080.
      if ( pPort != null && pPort.length() > 0 && !wildcardMatch(pPort, String.valueOf(port)) )
         return false;
      String pPath = getPath(pattern, false);
      if ( pPath != null && pPath.length() > 0 ) {
         if ( path == null )
            return pPath.equals("*") || pPath.equals("/*");
         // The path compares with case, unlike host and protocol.
         return wildcardMatch(pPath, path);
      }
      return true;
   }

   /**
    * Glob match of the whole text: * matches any run of characters, ? any one character.
    */
   static boolean wildcardMatch(String pattern, String text) {
      int p = 0;
      int t = 0;
      int starP = -1;
      int starT = 0;
      // Backtracking match: a star is first tried on nothing, and each later mismatch lets it take
      // one more character. "*.com" against "a.b.com" ends with the star taking "a.b".
      while ( t < text.length() ) {
         if ( p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t)) ) {
            p++;
            t++;
         } else if ( p < pattern.length() && pattern.charAt(p) == '*' ) {
            starP = p++;
            starT = t;
         } else if ( starP != -1 ) {
            p = starP + 1;
            t = ++starT;
         } else {
            return false;
         }
      }
      // Trailing stars may match nothing; empty text matches only an empty or all-star pattern.
      while ( p < pattern.length() && pattern.charAt(p) == '*' )
         p++;
      return p == pattern.length();
   }

   //-------------------
   // parts of location text
   //-------------------

   /**
    * "http://a:8080/x" gives "http"; text without "://" has no protocol and gives null.
    */
   public static String getProtocol(String location) {
      int i = location.indexOf("://");
      return i != -1 ? location.substring(0, i) : null;
   }

   private static String afterProtocol(String location) {
      int i = location.indexOf("://");
      // Text without "://" is taken whole as host, port and path.
      return i != -1 ? location.substring(i + 3) : location;
   }

   /**
    * "host:port" of the location, or null when it has none.
    */
   public static String authorityOf(String location) {
      String rest = afterProtocol(location);
      int slash = rest.indexOf('/');
      String authority = slash != -1 ? rest.substring(0, slash) : rest;
      // "a.com/x" gives "a.com"; "/x" has an empty authority and gives null.
      return authority.length() > 0 ? authority : null;
   }

   /**
    * The position of the colon before the port in an authority, or -1. The port must be digits or
    * wildcards, so the colons of a bare IPv6 address are not taken for one.
    */
   private static int portColon(String authority) {
      int i = authority.lastIndexOf(':');
      // A colon inside the brackets, as in "[::1]", is not a port colon.
      if ( i == -1 || authority.indexOf(']') > i )
         return -1;
      // A bare IPv6 address has several colons and no port; a bracketed one ends in "]:port".
      if ( authority.indexOf(':') != i && !authority.startsWith("[") )
         return -1;
      String port = authority.substring(i + 1);
      // "a.com:" has an empty port; the host is still "a.com".
      if ( port.length() == 0 )
         return i;
      for ( int k = 0; k < port.length(); k++ ) {
         char c = port.charAt(k);
         // "a.com:abc" has no port, so the whole text is the host.
         if ( !(Character.isDigit(c) || c == '*' || c == '?') )
            return -1;
      }
      return i;
   }

   /**
    * The host of the location; a missing part gives "" when emptyIfMissing, else null.
    */
   public static String getHost(String location, boolean emptyIfMissing) {
      String authority = authorityOf(location);
      if ( authority != null ) {
         int i = portColon(authority);
         return i != -1 ? authority.substring(0, i) : authority;
      }
      return emptyIfMissing ? "" : null;
   }

   /**
    * The port text of the location; a missing part gives "" when emptyIfMissing, else null.
    */
   public static String getPort(String location, boolean emptyIfMissing) {
      String authority = authorityOf(location);
      if ( authority != null ) {
         int i = portColon(authority);
         if ( i != -1 )
            return authority.substring(i + 1);
      }
      return emptyIfMissing ? "" : null;
   }

   /**
    * The path of the location, from its first slash after the authority; a missing part gives ""
    * when emptyIfMissing, else null.
    */
   public static String getPath(String location, boolean emptyIfMissing) {
      String rest = afterProtocol(location);
      // The authority holds no slash, so the first slash starts the path; "a.com" alone has no
      // path.
      int slash = rest.indexOf('/');
      if ( slash != -1 )
         return rest.substring(slash);
      return emptyIfMissing ? "" : null;
   }

   /**
    * Joins the parts of a location; empty parts are left out, and a path gets a leading slash.
    */
   public static String buildUrl(String protocol, String host, String port, String path) {
      StringBuffer sb = new StringBuffer();
      if ( protocol != null && protocol.length() > 0 ) {
         sb.append(protocol);
         sb.append("://");
      }
      if ( host != null )
         sb.append(host.trim());
      if ( port != null && port.trim().length() > 0 ) {
         sb.append(':');
         sb.append(port.trim());
      }
      if ( path != null && path.trim().length() > 0 ) {
         path = path.trim();
         if ( !path.startsWith("/") )
            sb.append('/');
         sb.append(path);
      }
      return sb.toString();
   }

   /**
    * The fixed start of the pattern's path, up to its first wildcard.
    */
   private static String fixedPathPrefix(String pattern) {
      String pPath = getPath(pattern, true);
      int i = 0;
      while ( i < pPath.length() && pPath.charAt(i) != '*' && pPath.charAt(i) != '?' )
         i++;
      return pPath.substring(0, i);
   }

   /**
    * The part of a request path beyond what the pattern's path fixes: pattern "a.com/old/*" and
    * path "/old/x/y" give "x/y", and a pattern without a path gives the whole path. Returns null
    * when the path does not start with the pattern's fixed part. When relative, a leading slash is
    * dropped.
    */
   public static String remainingPath(String pattern, boolean relative, String path) {
      if ( path == null )
         return null;
      String prefix = fixedPathPrefix(pattern);
      // The prefix compares with case.
      if ( !path.startsWith(prefix) )
         return null;
      String rest = path.substring(prefix.length());
      if ( relative && rest.startsWith("/") )
         rest = rest.substring(1);
      return rest;
   }

   /**
    * Whether the pattern's path ends in "/*", so what it leaves of a request path is relative to a
    * directory.
    */
   public static boolean remainderFlag(String pattern) {
      return getPath(pattern, true).endsWith("/*");
   }

   /**
    * The part of a request path that the pattern's fixed path covers: pattern "a.com/old/*" and
    * path "/old/page" give "/old/".
    */
   public static String sourcePath(String pattern, String path) {
      // A null path gives empty text here, not null.
      if ( path == null )
         return "";
      String rest = remainingPath(pattern, false, path);
      // When the path does not start with the pattern's fixed part, the whole path is returned.
      return rest != null ? path.substring(0, path.length() - rest.length()) : path;
   }
}
