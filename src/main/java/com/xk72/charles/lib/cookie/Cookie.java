package com.xk72.charles.lib.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cookie as a server sets it in a Set-Cookie or Set-Cookie2 header, with its attributes, and
 * the writing of such headers back.
 */
public class Cookie extends CookieBase {
   private String expires;
   private String maxAge;
   private boolean discard;
   private boolean secure;
   private boolean httpOnly;
   private String comment;
   private String commentUrl;
   private String version;

   public Cookie(String name, String value) {
      super(name, value);
   }

   /**
    * One header may set several cookies separated by commas. The comma inside an Expires date
    * ("Wed, 09 Jun 2021 10:18:14 GMT") does not start a new cookie.
    */
   public static List parseSetCookieHeader(String header) {
      List cookies = new ArrayList();
      Reader r = new Reader(header);
      // Skipping both ',' and ';' means stray separators between cookies are ignored.
      while ( r.skipSeparators(",;") ) {
         String name = r.readName();
         String value = r.readValue(false);
         // A pair with no name is skipped up to the next comma, and its attributes go with it.
         if ( name.length() == 0 ) {
            r.skipTo(",");
            continue;
         }
         Cookie cookie = new Cookie(name, value);
         cookies.add(cookie);
         // attributes follow after ';' until a ',' or the end
         while ( r.at(';') ) {
            // at() only looks ahead, so next() is what consumes the ';'.
            r.next();
            String attr = r.readName();
            // Only Expires may contain a comma, so only its value is read with allowComma.
            String attrValue = r.readValue(attr.equalsIgnoreCase("expires"));
            // A name without '=' gives a null value. Unknown attribute names are ignored.
            cookie.setAttribute(attr, attrValue);
         }
      }
      return cookies;
   }

   private void setAttribute(String attr, String value) {
      if ( attr.equalsIgnoreCase("expires") )
         expires = value;
      else if ( attr.equalsIgnoreCase("max-age") )
         maxAge = value;
      else if ( attr.equalsIgnoreCase("domain") )
         setDomain(value);
      else if ( attr.equalsIgnoreCase("path") )
         setPath(value);
      else if ( attr.equalsIgnoreCase("port") )
         setPort(value != null ? value : "");
      else if ( attr.equalsIgnoreCase("secure") )
         secure = true;
      else if ( attr.equalsIgnoreCase("httponly") )
         httpOnly = true;
      else if ( attr.equalsIgnoreCase("discard") )
         discard = true;
      else if ( attr.equalsIgnoreCase("comment") )
         comment = value;
      else if ( attr.equalsIgnoreCase("commenturl") )
         commentUrl = value;
      else if ( attr.equalsIgnoreCase("version") )
         version = value;
   }

   /**
    * Writes the cookies as one Set-Cookie header value, separated by ", ".
    */
   public static String format(List cookies) {
      // An empty list gives an empty string.
      StringBuffer sb = new StringBuffer();
      for ( Iterator i = cookies.iterator(); i.hasNext(); ) {
         Cookie c = (Cookie) i.next();
         sb.append(c.toString());
         if ( i.hasNext() )
            sb.append(", ");
      }
      return sb.toString();
   }

   private static void appendAttribute(StringBuffer sb, String name, String value) {
      if ( value != null ) {
         sb.append("; ");
         sb.append(name);
         // An empty value writes the name alone, while a null value writes nothing at all.
         if ( value.length() > 0 ) {
            sb.append('=');
            sb.append(value);
         }
      }
   }

   /**
    * The cookie in Set-Cookie form, e.g. "id=1; Path=/; Secure".
    */
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(getName());
      // A cookie with a null value is written as its name alone, with no '='.
      if ( getValue() != null ) {
         sb.append('=');
         sb.append(getValue());
      }
      // Attributes are always written in this fixed order, whatever order they were parsed in.
      appendAttribute(sb, "Expires", expires);
      appendAttribute(sb, "Max-Age", maxAge);
      appendAttribute(sb, "Domain", getDomain());
      appendAttribute(sb, "Path", getPath());
      appendAttribute(sb, "Port", getPort());
      appendAttribute(sb, "Comment", comment);
      appendAttribute(sb, "CommentURL", commentUrl);
      appendAttribute(sb, "Version", version);
      if ( discard )
         sb.append("; Discard");
      if ( secure )
         sb.append("; Secure");
      if ( httpOnly )
         sb.append("; HttpOnly");
      return sb.toString();
   }

   public final String getExpires() { return expires; }
   public final String getMaxAge() { return maxAge; }
   public final boolean isDiscard() { return discard; }
   public final boolean isSecure() { return secure; }
   public final String getComment() { return comment; }
   public final String getCommentUrl() { return commentUrl; }
   public final String getVersion() { return version; }
}
