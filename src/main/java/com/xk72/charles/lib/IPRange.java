package com.xk72.charles.lib;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A range of IP addresses for access control: one address ("192.168.1.2"), or a network given by
 * prefix length ("192.168.1.0/24") or mask ("192.168.1.0/255.255.255.0").
 */
public class IPRange implements Serializable {
   /**
    * Changing this makes previously serialized ranges fail to deserialize.
    */
   private static final long serialVersionUID = 5318164713618225391L;

   private String text;
   private byte[] address;
   private byte[] mask;

   public IPRange(String text) throws IPRangeFormatException {
      // A null text throws NullPointerException here.
      this.text = text.trim();
      String addressPart = this.text;
      String maskPart = null;
      int slash = addressPart.indexOf('/');
      if ( slash != -1 ) {
         maskPart = addressPart.substring(slash + 1).trim();
         addressPart = addressPart.substring(0, slash).trim();
      }
      address = parseAddress(addressPart);
      if ( maskPart == null ) {
         // Without a mask every bit must match, so the range is one address.
         mask = prefixMask(address.length * 8, address.length);
      } else if ( maskPart.indexOf('.') != -1 || maskPart.indexOf(':') != -1 ) {
         // A mask written as an address may be any bit pattern, not only a prefix, but it must be
         // of the same family as the address.
         mask = parseAddress(maskPart);
         if ( mask.length != address.length )
            throw new IPRangeFormatException("Mask does not match address: " + text);
      } else {
         int bits;
         try {
            bits = Integer.parseInt(maskPart);
         } catch ( NumberFormatException e ) {
            throw new IPRangeFormatException("Invalid prefix length: " + text);
         }
         // 0 matches every address of the family; the maximum is 32 for IPv4 and 128 for IPv6.
         if ( bits < 0 || bits > address.length * 8 )
            throw new IPRangeFormatException("Invalid prefix length: " + text);
         mask = prefixMask(bits, address.length);
      }
   }

   /**
    * Only numeric addresses are accepted, so no name lookup happens.
    */
   private static byte[] parseAddress(String s) throws IPRangeFormatException {
      if ( s.length() == 0 || !(Character.digit(s.charAt(0), 16) != -1 || s.charAt(0) == ':') )
         throw new IPRangeFormatException("Invalid address: " + s);
      if ( s.indexOf(':') == -1 ) {
         // The -1 limit keeps empty trailing parts, so "1.2.3.4." has five parts and is rejected.
         String[] parts = s.split("\\.", -1);
         if ( parts.length != 4 )
            throw new IPRangeFormatException("Invalid address: " + s);
         byte[] b = new byte[4];
         for ( int i = 0; i < 4; i++ ) {
            int v;
            try {
               v = Integer.parseInt(parts[i]);
            } catch ( NumberFormatException e ) {
               throw new IPRangeFormatException("Invalid address: " + s);
            }
            if ( v < 0 || v > 255 )
               throw new IPRangeFormatException("Invalid address: " + s);
            b[i] = (byte) v;
         }
         return b;
      }
      try {
         return InetAddress.getByName(s).getAddress();
      } catch ( UnknownHostException e ) {
         throw new IPRangeFormatException("Invalid address: " + s);
      }
   }

   private static byte[] prefixMask(int bits, int length) {
      byte[] m = new byte[length];
      for ( int i = 0; i < length; i++ ) {
         // Bits left for byte i, from 0 to 8. With 20 bits over 4 bytes the mask is ff.ff.f0.00;
         // the byte cast drops the bits shifted past eight.
         int n = Math.max(0, Math.min(8, bits - i * 8));
         m[i] = (byte) (0xff << (8 - n));
      }
      return m;
   }

   /**
    * An address of the other family (IPv4 against an IPv6 range) never matches.
    */
   public boolean match(InetAddress other) {
      byte[] b = other.getAddress();
      if ( b.length != address.length )
         return false;
      for ( int i = 0; i < b.length; i++ ) {
         if ( (b[i] & mask[i]) != (address[i] & mask[i]) )
            return false;
      }
      return true;
   }

   public String toString() {
      return text;
   }

   public boolean equals(Object o) {
      return o instanceof IPRange && ((IPRange) o).text.equals(text);
   }

   public int hashCode() {
      return text.hashCode();
   }

   /**
    * Thrown for text that is not an address, prefix length or mask.
    */
   public static class IPRangeFormatException extends Exception {
      public IPRangeFormatException(String message) {
         super(message);
      }
   }
}
