package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Converts between the text of a settings field and a list of host names (proxy bypass lists) or
 * an array of port numbers.
 */
public final class DomainListFormat {
   private static final String SEPARATORS = ",; \t\r\n";

   /**
    * One domain per line; a null list gives an empty string.
    */
   public static String format(List domains) {
      // Entries are joined with newlines and no trailing one: ["a.com", "b.com"] gives
      // "a.com\nb.com".
      StringBuffer sb = new StringBuffer();
      if ( domains != null ) {
         for ( Iterator i = domains.iterator(); i.hasNext(); ) {
            sb.append(i.next());
            if ( i.hasNext() )
               sb.append('\n');
         }
      }
      return sb.toString();
   }

   /**
    * Domains may be separated by commas, semicolons, spaces or line breaks; empty entries are
    * dropped.
    */
   public static List parse(String text) {
      List domains = new ArrayList();
      if ( text != null ) {
         // A run of separators counts as one, so "a.com,, b.com" gives two domains; null or blank
         // text gives an empty list.
         StringTokenizer st = new StringTokenizer(text, SEPARATORS);
         while ( st.hasMoreTokens() )
            domains.add(st.nextToken());
      }
      return domains;
   }

   /**
    * "80, 8080" gives {80, 8080}. Throws NumberFormatException naming the first entry that is not
    * a port number between 1 and 65535.
    */
   public static int[] parsePorts(String text) throws NumberFormatException {
      List tokens = parse(text);
      // Order and duplicates are kept; empty text gives an empty array.
      int[] ports = new int[tokens.size()];
      for ( int i = 0; i < ports.length; i++ ) {
         String token = (String) tokens.get(i);
         int port = Integer.parseInt(token);
         if ( port < 1 || port > 65535 )
            throw new NumberFormatException(token);
         ports[i] = port;
      }
      return ports;
   }
}
