/*
 * Works out media types and character sets for HTTP messages and converts body bytes to and from
 * strings. The Content-Type header is the first source. For the media type, a generic or missing
 * header falls back to a file-name lookup in a MIME map loaded once from a classpath resource. For
 * the charset, the header's charset parameter wins, then a byte-order mark, then an HTML meta tag.
 * decodeBody passes the detected charset to decodeString, which uses the platform default when
 * none is found or the name is not supported.
 */
package com.xk72.charles.lib;

import java.io.UnsupportedEncodingException;

import javax.activation.MimetypesFileTypeMap;

import org.apache.oro.text.perl.Perl5Util;

import com.xk72.proxy.HttpMessage;

public final class ContentTypes {
   private static String HTML_CONTENT_TYPE = "text/html";
   private static String PLAIN_CONTENT_TYPE = "text/plain";
   private static String BINARY_CONTENT_TYPE = "application/octet-stream";
   private static MimetypesFileTypeMap mimeTypes;
   
   private static final Class resourceClass = ContentTypes.class;
   
   static {
      // Runs once when the class loads; the one map is shared by every caller.
      mimeTypes = new MimetypesFileTypeMap(resourceClass.getResourceAsStream("/META-INF/charles.mime.types"));
   }

   public static String getContentTypeHeader(HttpMessage message) {
      return message.getField("Content-Type");
   }

   /**
    * Drops everything from the first semicolon and trims, so "text/html; charset=utf-8" becomes
    * "text/html"; null stays null.
    */
   private static String stripParams(String contentType) {
      if ( contentType != null ) {
         int i;
         if ( (i = contentType.indexOf(";")) != -1 )
            return contentType.substring(0, i).trim();
         else
            return contentType.trim();
      }
      else
         return null;
   }

   public static String getMediaType(HttpMessage message) {
      String contentType = message.getField("Content-Type");
      return stripParams(contentType);
   }

   /**
    * A specific header type wins. A generic header (octet-stream or text/plain) or a missing
    * header defers to the file-name lookup. If that lookup only yields octet-stream for a name the
    * map cannot place, a generic header such as text/plain is kept instead. With no pathname, the
    * stripped header is returned, which may be null.
    */
   public static String resolveContentType(HttpMessage message, String pathname) {
      String contentType = stripParams(getContentTypeHeader(message));
      if ( contentType != null && !isGenericType(contentType) )
         return contentType;
      if ( pathname != null ) {
         String mimeType = mimeTypes.getContentType(pathname);
         if ( mimeType.equals("application/octet-stream") && contentType != null )
            return contentType;
         else
            return mimeType;
      }
      return contentType;
   }

   /**
    * Compares exact strings, so "Text/Plain" or any other casing is not treated as generic.
    */
   private static boolean isGenericType(String contentType) {
      if ( contentType != null && (contentType.equals("application/octet-stream") || contentType.equals("text/plain")) )
         return true;
      return false;
   }

   /**
    * The lazy group stops before trailing spaces or the next semicolon, and one pair of
    * surrounding quotes is stripped. So "text/html; charset = \"utf-8\" ; q=1" gives utf-8. The
    * charset key must follow a semicolon and is matched case-sensitively.
    */
   public static String parseCharset(String contentType) {
      if ( contentType != null ) {
         Perl5Util rex = new Perl5Util();
         if ( rex.match("/;\\s*charset\\s*=\\s*(.*?)\\s*(;|$)/", contentType) ) {
            String charset = rex.group(1);
            if ( charset.startsWith("\"") && charset.endsWith("\"") )
               charset = charset.substring(1, charset.length() - 1);
            return charset;
         }
         else
            return null;
      }
      else
         return null;
   }

   public static String getCharset(HttpMessage message) {
      String value = message.getField("Content-Type");
      return parseCharset(value);
   }

   /**
    * Tries the sources in order and returns the first hit; b must not be null, since its length is
    * read whenever the header names no charset. The byte-order-mark tests need at least four
    * bytes, so a three-byte body holding only a UTF-8 mark is not recognised. The UTF-32LE mark is
    * tested before UTF-16LE because the UTF-16LE bytes are its prefix.
    */
   public static String detectCharset(HttpMessage message, byte[] b) {
      String contentType = message.getField("Content-Type");
      String charset;
      if ( (charset = parseCharset(contentType)) != null )
         return charset;
      // Look for BOM
      if ( b.length >= 4 ) {
         if ( b[0] == 0 && b[1] == 0 && b[2] == (byte) 0xfe && b[3] == (byte) 0xff )
            return "UTF-32BE";
         else if ( b[0] == (byte) 0xff && b[1] == (byte) 0xfe && b[2] == 0 && b[3] == 0 )
            return "UTF-32LE";
         else if ( b[0] == (byte) 0xef && b[1] == (byte) 0xbb && b[2] == (byte) 0xbf )
            return "UTF-8";
         else if ( b[0] == (byte) 0xfe && b[1] == (byte) 0xff )
            return "UTF-16BE";
         else if ( b[0] == (byte) 0xff && b[1] == (byte) 0xfe )
            return "UTF-16LE";
      }
      // No BOM, so look for a content-type meta tag in the HTML
      String mimeType = stripParams(contentType);
      // Only HTML bodies are scanned. The bytes are decoded with the platform default charset and
      // lowercased, so matching ignores case and the name returned is lowercase.
      if ( mimeType != null && mimeType.equals("text/html") ) {
         String html = new String(b).toLowerCase();
         int i = html.indexOf("<meta");
         // Each meta tag, up to its first >, is searched for content-type and charset=. For
         // example, content="text/html; charset=ISO-8859-1" yields iso-8859-1, because the closing
         // quote ends the name.
         while ( i != -1 ) {
            int k;
            if ( (k = html.indexOf(">", i)) != -1 ) {
               String meta = html.substring(i, k);
               if ( meta.indexOf("content-type") != -1 ) {
                  int p = meta.indexOf("charset=");
                  if ( p != -1 ) {
                     p += 8;
                     StringBuffer sb = new StringBuffer();
                     // The charset name may run up to the end of the tag
                     char c = p < meta.length() ? meta.charAt(p++) : '\0';
                     // Only letters, digits and - . : _ are taken, and the '\0' sentinel past the
                     // end stops the loop. If the name is empty, the scan moves on to the next
                     // meta tag.
                     while ( (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == ':' || c == '_' ) {
                        sb.append(c);
                        c = p < meta.length() ? meta.charAt(p++) : '\0';
                     }
                     if ( sb.length() > 0 )
                        return sb.toString();
                  }
               }
            }
            // Searching from i + 1 avoids finding the same tag again; a tag with no closing > is
            // passed over the same way.
            i = html.indexOf("<meta", i + 1);
         }
      }
      return null;
   }

   /**
    * Follows the same order of checks as detectCharset but takes the Content-Type value directly
    * instead of a message.
    */
   private static String detectCharsetFromBody(String contentType, byte[] b) {
      String charset;
      if ( (charset = parseCharset(contentType)) != null )
         return charset;
      // Look for BOM
      if ( b.length >= 4 ) {
         if ( b[0] == 0 && b[1] == 0 && b[2] == (byte) 0xfe && b[3] == (byte) 0xff )
            return "UTF-32BE";
         else if ( b[0] == (byte) 0xff && b[1] == (byte) 0xfe && b[2] == 0 && b[3] == 0 )
            return "UTF-32LE";
         else if ( b[0] == (byte) 0xef && b[1] == (byte) 0xbb && b[2] == (byte) 0xbf )
            return "UTF-8";
         else if ( b[0] == (byte) 0xfe && b[1] == (byte) 0xff )
            return "UTF-16BE";
         else if ( b[0] == (byte) 0xff && b[1] == (byte) 0xfe )
            return "UTF-16LE";
      }
      // No BOM, so look for a content-type meta tag in the HTML
      String mimeType = stripParams(contentType);
      if ( mimeType != null && mimeType.equals("text/html") ) {
         String html = new String(b).toLowerCase();
         int i = html.indexOf("<meta");
         while ( i != -1 ) {
            int k;
            if ( (k = html.indexOf(">", i)) != -1 ) {
               String meta = html.substring(i, k);
               if ( meta.indexOf("content-type") != -1 ) {
                  int p = meta.indexOf("charset=");
                  if ( p != -1 ) {
                     p += 8;
                     StringBuffer sb = new StringBuffer();
                     // The charset name may run up to the end of the tag
                     char c = p < meta.length() ? meta.charAt(p++) : '\0';
                     while ( (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == ':' || c == '_' ) {
                        sb.append(c);
                        c = p < meta.length() ? meta.charAt(p++) : '\0';
                     }
                     if ( sb.length() > 0 )
                        return sb.toString();
                  }
               }
            }
            i = html.indexOf("<meta", i + 1);
         }
      }
      return null;
   }

   public static String decodeBody(HttpMessage message, byte[] b) {
      return decodeBody(message, b, 0, b.length);
   }
   
   /**
    * With a null message no detection runs and the platform default applies; detection reads all
    * of b, not just the offset range.
    */
   public static String decodeBody(HttpMessage message, byte[] b, int offset, int length) {
      String charset = null;
      if ( message != null )
         charset = detectCharset(message, b);
      return decodeString(charset, b, offset, length);
   }

   public static String decodeString(String charset, byte[] b) {
      return decodeString(charset, b, 0, b.length);
   }
   
   /**
    * An unsupported charset name falls back to the platform default instead of throwing.
    */
   public static String decodeString(String charset, byte[] b, int offset, int length) {
      try {
         if ( charset != null ) {
	    String decoded = new String(b, offset, length, charset);
	    // Drop a leading BOM
	    if ( charset.toUpperCase().startsWith("UTF") && decoded.length() > 0 && decoded.charAt(0) == '\ufeff' )
		decoded = decoded.substring(1);
	    return decoded;
         }
         else
            return new String(b, offset, length);
      } catch ( UnsupportedEncodingException e ) {
         /** @todo log it for god's sake */
         return new String(b, offset, length);
      }
   }

   /**
    * Uses only the header's charset; no byte-order-mark or meta-tag detection runs.
    */
   private static byte[] encodeBody(HttpMessage message, String body) {
      String charset = null;
      if ( message != null )
         charset = getCharset(message);
      return encodeString(charset, body);
   }
   
   /**
    * A null or unsupported charset produces bytes in the platform default encoding.
    */
   public static byte[] encodeString(String charset, String s) {
      try {
         if ( charset != null )
            return s.getBytes(charset);
         else
            return s.getBytes();
      } catch ( UnsupportedEncodingException e ) {
         /** @todo need to log this exception */
         return s.getBytes();
      }
   }
}
