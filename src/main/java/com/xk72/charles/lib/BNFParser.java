package com.xk72.charles.lib;

/**
 * Base of small hand-written parsers over a string: a position, whitespace skipping and the
 * exception thrown when the text does not follow the grammar.
 */
public class BNFParser {
   protected String text;
   protected int pos;

   public BNFParser(String text) {
      // A null text reads as empty, so the parser is at its end at once.
      this.text = text != null ? text : "";
   }

   protected final boolean atEnd() {
      return pos >= text.length();
   }

   protected final void skipWhitespace() {
      while ( pos < text.length() && Character.isWhitespace(text.charAt(pos)) )
         pos++;
   }

   /**
    * Skips whitespace, then requires the literal s.
    */
   public final void expect(String s) throws BNFParseException {
      skipWhitespace();
      // An empty s always matches and consumes nothing. On failure pos stays just after the
      // skipped whitespace.
      if ( !text.startsWith(s, pos) )
         throw new BNFParseException("Expected \"" + s + "\" at position " + pos + " in: " + text);
      pos += s.length();
   }

   /**
    * Thrown when the text does not follow the grammar.
    */
   public static class BNFParseException extends Exception {
      public BNFParseException(String message) {
         super(message);
      }
   }
}
