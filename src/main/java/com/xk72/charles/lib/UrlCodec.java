package com.xk72.charles.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding and decoding of form values and paths, and the key form of URLs used to match
 * referers.
 */
public final class UrlCodec {
   private static final String DEFAULT_CHARSET = "UTF-8";

   public static String encode(String s) {
      return encode(s, DEFAULT_CHARSET);
   }

   /**
    * A null or unknown charset falls back to UTF-8.
    */
   public static String encode(String s, String charset) {
      if ( s == null )
         return null;
      try {
         // URLEncoder writes a space as '+', the form encoding, not as %20.
         return URLEncoder.encode(s, charset != null ? charset : DEFAULT_CHARSET);
      } catch ( UnsupportedEncodingException e ) {
         try {
            return URLEncoder.encode(s, DEFAULT_CHARSET);
         } catch ( UnsupportedEncodingException e2 ) {
            // Every Java platform must support UTF-8, so this should not be reached.
            throw new IllegalStateException(e2.toString());
         }
      }
   }

   public static String decode(String s) {
      return decode(s, DEFAULT_CHARSET);
   }

   /**
    * Throws IllegalArgumentException for a malformed escape such as "%zz"; a null or unknown
    * charset falls back to UTF-8.
    */
   public static String decode(String s, String charset) {
      if ( s == null )
         return null;
      try {
         // URLDecoder turns '+' into a space, matching encode.
         return URLDecoder.decode(s, charset != null ? charset : DEFAULT_CHARSET);
      } catch ( UnsupportedEncodingException e ) {
         try {
            return URLDecoder.decode(s, DEFAULT_CHARSET);
         } catch ( UnsupportedEncodingException e2 ) {
            throw new IllegalStateException(e2.toString());
         }
      }
   }

   /**
    * Drops any fragment and lower-cases the scheme and authority, so URLs that name the same
    * resource give the same key: "HTTP://Host:80/a#x" gives "http://host:80/a".
    */
   public static String normalizeKey(String url) {
      // A null url throws NullPointerException here, unlike encode and decode.
      int hash = url.indexOf('#');
      if ( hash != -1 )
         url = url.substring(0, hash);
      int scheme = url.indexOf("://");
      // Without "://" the URL is returned as it is, apart from the dropped fragment.
      if ( scheme == -1 )
         return url;
      // The search starts after "://", so the slash found is the one that starts the path. With no
      // path, the whole URL is lower-cased.
      int pathStart = url.indexOf('/', scheme + 3);
      if ( pathStart == -1 )
         return url.toLowerCase();
      // Path and query keep their case.
      return url.substring(0, pathStart).toLowerCase() + url.substring(pathStart);
   }
}
