package com.xk72.charles.lib;

/**
 * Reads comma separated name=value parameters of HTTP headers (RFC 2616 tokens and quoted
 * strings), as in: realm="a b", nonce="x", qop=auth
 */
public final class HeaderTokenizer extends BNFParser {
   private static final String SEPARATORS = "()<>@,;:\\\"/[]?={} \t";

   public HeaderTokenizer(String text) {
      super(text);
   }

   private static boolean isTokenChar(char c) {
      // Visible ASCII except the separators; space, control characters and DEL end a token.
      return c > 32 && c < 127 && SEPARATORS.indexOf(c) == -1;
   }

   private String readToken() throws BNFParseException {
      skipWhitespace();
      int start = pos;
      while ( pos < text.length() && isTokenChar(text.charAt(pos)) )
         pos++;
      if ( pos == start )
         throw new BNFParseException("Expected a token at position " + pos + " in: " + text);
      return text.substring(start, pos);
   }

   public String readName() throws BNFParseException {
      return readToken();
   }

   /**
    * A quoted string (with backslash escapes undone) or a token.
    */
   public String readValue() throws BNFParseException {
      skipWhitespace();
      if ( pos < text.length() && text.charAt(pos) == '"' ) {
         StringBuffer sb = new StringBuffer();
         pos++;
         while ( pos < text.length() ) {
            char c = text.charAt(pos++);
            if ( c == '"' )
               return sb.toString();
            // A backslash takes the next character literally: "a\"b" reads as a"b. A final
            // backslash with nothing after it is kept, and the string is then unterminated.
            if ( c == '\\' && pos < text.length() )
               c = text.charAt(pos++);
            sb.append(c);
         }
         throw new BNFParseException("Unterminated quoted string in: " + text);
      }
      return readToken();
   }

   /**
    * Skips whitespace and the commas between parameters; true when more text follows.
    */
   public boolean hasMore() throws BNFParseException {
      skipWhitespace();
      if ( atEnd() )
         return false;
      if ( text.charAt(pos) != ',' )
         throw new BNFParseException("Expected \",\" at position " + pos + " in: " + text);
      // Runs of commas and white space are skipped together, so empty list elements are allowed; a
      // trailing comma ends the list.
      while ( pos < text.length() && (text.charAt(pos) == ',' || Character.isWhitespace(text.charAt(pos))) )
         pos++;
      return !atEnd();
   }
}
