/*
 * Parses HTTP authentication header values into credential and challenge objects. Each value is
 * trimmed and split at its first space into a scheme and a parameter string. Basic and Digest get
 * their own parsing, and any other scheme is wrapped unparsed in a generic object. Basic
 * credentials are Base64-decoded and split at a colon, while Digest values and both kinds of
 * challenge are read as name=value pairs by a HeaderTokenizer. Tokenizer errors are stored on the
 * returned object instead of being thrown, so callers must check that object for an error.
 */
package com.xk72.charles.lib;

import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.util.Base64Codec;

import java.text.ParseException;

public final class AuthParser {
   private static String DIGEST = "Digest";
   private static String PROXY_AUTHENTICATE = "Proxy-Authenticate";
   private static String PROXY_AUTHORIZATION = "Proxy-Authorization";
   private static String WWW_AUTHENTICATE = "WWW-Authenticate";
   private static String BASIC = "Basic";
   private static String NTLM = "NTLM";
   private static String NEGOTIATE = "Negotiate";
   private static String AUTHORIZATION = "Authorization";

   /**
    * Returns null when the message has no Authorization header; otherwise delegates to
    * parseCredentials, which may throw ParseException.
    */
   public static AuthCredentials parseAuthorization(HttpMessage msg) throws ParseException {
      String value;
      if ( (value = msg.get(AUTHORIZATION)) != null ) {
         return parseCredentials(value);
      }
      else
	 return null;
   }

   /**
    * Splits at the first space after trimming, so "Digest realm=x" gives scheme Digest and params
    * realm=x; the scheme is matched case-insensitively. A value with no space throws
    * ParseException at offset 0, and null throws NullPointerException.
    */
   public static AuthCredentials parseCredentials(String value) throws ParseException {
      if ( value != null ) {
	 value = value.trim();
	 int pos;
	 if ( (pos = value.indexOf(' ')) != -1 ) {
	    String scheme = value.substring(0, pos);
	    String params = value.substring(pos + 1);
	    if ( scheme.equalsIgnoreCase(BASIC) )
	       return parseBasicCredentials(params);
	    else if ( scheme.equalsIgnoreCase(DIGEST) )
	       return parseDigestCredentials(params);
	    // Any other scheme keeps its parameter string unparsed in a GenericCredentials.
	    return genericCredentials(scheme, params);
	 }
	 else
	    throw new ParseException("Failed to parse authentication header: " + value, 0);
      }
      else
	 throw new NullPointerException("Authentication header was null");
   }

   /**
    * Uses the same scheme split as parseCredentials, but a value with no space is still accepted
    * when it is exactly NTLM or Negotiate in any case, giving a generic challenge with null
    * params.
    */
   public static AuthChallenge parseChallenge(String value) throws ParseException {
      if ( value != null ) {
	 value = value.trim();
	 int pos;
	 if ( (pos = value.indexOf(' ')) != -1 ) {
	    String scheme = value.substring(0, pos);
	    String params = value.substring(pos + 1);
	    // A Basic challenge carries plain parameters such as a realm, so it is read as name=value
	    // pairs, unlike Basic credentials.
	    if ( scheme.equalsIgnoreCase(BASIC) )
	       return parseBasicChallenge(params);
	    else if ( scheme.equalsIgnoreCase(DIGEST) )
	       return parseDigestChallenge(params);
	    return genericChallenge(scheme, params);
	 }
	 // Try and parse a scheme with no params (NTLM, Negotiate)
	 // Treat it as a generic authentication scheme with no params
	 if ( value.equalsIgnoreCase(NTLM) )
	    return genericChallenge(value, null);
	 else if ( value.equalsIgnoreCase(NEGOTIATE) )
	    return genericChallenge(value, null);
	 else
	    throw new ParseException("Failed to parse authentication challenge header: " + value, 0);
      }
      else
	 throw new NullPointerException("Authentication challenge header was null");
   }

   /**
    * The still-encoded params string is kept as the unparsed value, and the decoded bytes use the
    * platform default charset. Only the first colon splits, so decoded "bob:a:b" gives user bob
    * and password "a:b". Without a colon, the whole text becomes the username and the password is
    * null.
    */
   private static AuthCredentials parseBasicCredentials(String params) {
      byte[] decoded = Base64Codec.decode(params);
      String s = new String(decoded);
      int p;
      if ( (p = s.indexOf(':')) != -1 )
	 return new BasicCredentials(params, s.substring(0, p), s.substring(p + 1));
      else
	 return new BasicCredentials(params, s, null);
   }

   private static AuthCredentials parseDigestCredentials(String params) {
      return parseCredentialParams(DIGEST, params);
   }

   /**
    * The do-while always attempts at least one pair, even on empty params. A parse failure ends
    * the loop but keeps the pairs already added, with the exception stored on the result.
    */
   private static AuthCredentials parseCredentialParams(String scheme, String params) {
      DigestCredentials credentials = new DigestCredentials(scheme, params);
      HeaderTokenizer tok = new HeaderTokenizer(params);
      try {
	 String name;
	 do {
	    name = tok.readName();
	    tok.expect("=");
	    String value = tok.readValue();
	    credentials.addParam(name, value);
	 } while ( tok.hasMore() );
      } catch ( BNFParser.BNFParseException e ) {
	 credentials.setError(e);
      }
      return credentials;
   }

   private static AuthCredentials genericCredentials(String scheme, String params) {
      return new GenericCredentials(scheme, params);
   }

   private static AuthChallenge parseBasicChallenge(String params) {
      return parseChallengeParams(BASIC, params);
   }

   private static AuthChallenge parseDigestChallenge(String params) {
      return parseChallengeParams(DIGEST, params);
   }

   /**
    * Runs the same loop as parseCredentialParams but fills a ParsedChallenge; the scheme passed in
    * becomes the challenge's scheme for both Basic and Digest.
    */
   private static AuthChallenge parseChallengeParams(String scheme, String params) {
      ParsedChallenge challenge = new ParsedChallenge(scheme, params);
      HeaderTokenizer tok = new HeaderTokenizer(params);
      try {
	 String name;
	 do {
	    name = tok.readName();
	    tok.expect("=");
	    String value = tok.readValue();
	    challenge.addParam(name, value);
	 } while ( tok.hasMore() );
      } catch ( BNFParser.BNFParseException e ) {
	 challenge.setError(e);
      }
      return challenge;
   }

   /**
    * params is null for the bare NTLM and Negotiate challenges.
    */
   private static AuthChallenge genericChallenge(String scheme, String params) {
      return new GenericChallenge(scheme, params);
   }
}
