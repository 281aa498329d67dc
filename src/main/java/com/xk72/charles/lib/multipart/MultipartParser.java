package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.ContentTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a multipart body (RFC 2046, as sent by forms per RFC 2388) into named parts. A part with
 * a file name becomes a MultipartPart; any other part becomes its text.
 */
public final class MultipartParser {
   private List names = new ArrayList();
   private List values = new ArrayList();

   /**
    * contentType is the whole Content-Type header, from which the boundary and charset are taken.
    * Throws IOException when there is no boundary or the body does not contain it.
    */
   public MultipartParser(InputStream in, String contentType) throws IOException {
      String boundary = parameter(contentType, "boundary");
      if ( boundary == null || boundary.length() == 0 )
         throw new IOException("No multipart boundary in: " + contentType);
      String charset = ContentTypes.parseCharset(contentType);
      byte[] body = readAll(in);
      // ISO-8859-1 maps each char to one byte, so the delimiter compares byte for byte with the
      // body.
      byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");

      // Any preamble before the first delimiter is ignored.
      int start = indexOf(body, delimiter, 0);
      if ( start == -1 )
         throw new IOException("Multipart boundary not found");
      int pos = start + delimiter.length;
      while ( true ) {
         // "--" after a delimiter closes the body
         if ( pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-' )
            break;
         // Skips the rest of the delimiter line and its '\n'. The part starts after it.
         pos = skipLine(body, pos);
         int next = indexOf(body, delimiter, pos);
         if ( next == -1 )
            throw new IOException("Multipart body is not terminated");
         // the CRLF before a delimiter belongs to the delimiter
         int end = next;
         if ( end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n' )
            end -= 2;
         else if ( end >= 1 && body[end - 1] == '\n' )
            end -= 1;
         // max keeps the range from going negative when a delimiter follows at once.
         addPart(body, pos, Math.max(pos, end), charset);
         // A body that ends right after a delimiter without "--" fails on the next pass as not
         // terminated.
         pos = next + delimiter.length;
      }
   }

   private void addPart(byte[] body, int start, int end, String charset) throws UnsupportedEncodingException {
      String disposition = null;
      String partType = null;
      int pos = start;
      // headers up to the first empty line
      while ( pos < end ) {
         int lineEnd = pos;
         while ( lineEnd < end && body[lineEnd] != '\n' )
            lineEnd++;
         // Header bytes are read as ISO-8859-1, one char per byte, so the name can be re-decoded
         // below in the part's charset.
         String line = new String(body, pos, lineEnd - pos, "ISO-8859-1").trim();
         // min keeps pos inside the part when the last line has no '\n'.
         pos = Math.min(end, lineEnd + 1);
         // trim drops the '\r', so a CRLF blank line also ends the headers.
         if ( line.length() == 0 )
            break;
         int colon = line.indexOf(':');
         if ( colon != -1 ) {
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if ( name.equalsIgnoreCase("Content-Disposition") )
               disposition = value;
            else if ( name.equalsIgnoreCase("Content-Type") )
               partType = value;
         }
      }
      // With no blank line pos equals end, so the content is empty.
      byte[] content = new byte[end - pos];
      System.arraycopy(body, pos, content, 0, content.length);

      // The charset comes from the part's own Content-Type first, then the body's, then UTF-8.
      String partCharset = partType != null ? ContentTypes.parseCharset(partType) : null;
      if ( partCharset == null )
         partCharset = charset != null ? charset : "UTF-8";
      String name = parameter(disposition, "name");
      if ( name != null )
         name = new String(name.getBytes("ISO-8859-1"), partCharset);
      String fileName = parameter(disposition, "filename");
      // names and values always grow together, so one index gives a part's name and value. The
      // name may be null.
      names.add(name);
      if ( fileName != null ) {
         values.add(new MultipartPart(new String(fileName.getBytes("ISO-8859-1"), partCharset), partType, content));
      } else {
         values.add(ContentTypes.decodeString(partCharset, content));
      }
   }

   /**
    * The value of a parameter of a header such as "form-data; name=\"a\"", without quotes, or null.
    */
   static String parameter(String header, String param) {
      if ( header == null )
         return null;
      String lower = header.toLowerCase();
      int i = 0;
      // Matching runs on a lower-cased copy, so param must be given in lower case. Values are cut
      // from the original header.
      while ( (i = lower.indexOf(param, i)) != -1 ) {
         int before = i - 1;
         while ( before >= 0 && Character.isWhitespace(lower.charAt(before)) )
            before--;
         int after = i + param.length();
         while ( after < lower.length() && Character.isWhitespace(lower.charAt(after)) )
            after++;
         // A match counts only at the start or after ';', and only before '='. So "name" is not
         // found inside "filename".
         if ( (before < 0 || lower.charAt(before) == ';') && after < lower.length() && lower.charAt(after) == '=' ) {
            int v = after + 1;
            while ( v < header.length() && Character.isWhitespace(header.charAt(v)) )
               v++;
            if ( v < header.length() && header.charAt(v) == '"' ) {
               int close = header.indexOf('"', v + 1);
               // An unclosed quote takes the rest of the header as the value.
               return close != -1 ? header.substring(v + 1, close) : header.substring(v + 1);
            }
            int e = v;
            while ( e < header.length() && header.charAt(e) != ';' )
               e++;
            // An unquoted value runs to the next ';' and is trimmed.
            return header.substring(v, e).trim();
         }
         i += param.length();
      }
      return null;
   }

   private static byte[] readAll(InputStream in) throws IOException {
      if ( in == null )
         throw new IOException("No body");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ( (n = in.read(buf)) != -1 )
         out.write(buf, 0, n);
      return out.toByteArray();
   }

   private static int skipLine(byte[] b, int pos) {
      while ( pos < b.length && b[pos] != '\n' )
         pos++;
      // Returns the index after the '\n'. With no '\n' it returns b.length + 1, where indexOf then
      // finds nothing.
      return pos + 1;
   }

   private static int indexOf(byte[] b, byte[] pattern, int from) {
      outer:
      for ( int i = from; i <= b.length - pattern.length; i++ ) {
         for ( int k = 0; k < pattern.length; k++ ) {
            if ( b[i + k] != pattern[k] )
               continue outer;
         }
         return i;
      }
      return -1;
   }

   public final int getPartCount() { return names.size(); }
   public final String getPartName(int index) { return (String) names.get(index); }

   /**
    * A String for a field part, a MultipartPart for a file part.
    */
   public final Object getPartValue(int index) { return values.get(index); }
}
