/*
 * Splits an ampersand-separated string into ordered name/value pairs, decoding each part with the
 * given charset, and can rebuild the encoded string from them.
 */
package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.List;

public final class UrlEncodedParser {
   private List params = new ArrayList();
   private String charset;

   /**
    * Walks one segment at a time, where j marks the next & or the end of the string. Names are
    * trimmed but values are not. A segment with no = becomes a name with a null value, and blank
    * segments such as the middle of "a=1&&b" are skipped. When decoding throws
    * IllegalArgumentException, the raw text is kept instead. So "x= 1&flag" gives (x, " 1") and
    * (flag, null).
    */
   public UrlEncodedParser(String s, String charset) {
      this.charset = charset;
      
      int i = 0;
      int j;
      if ( (j = s.indexOf('&')) == -1 )
         j = s.length();
      // Begin loop on '&'
      while ( i < s.length() ) {
	 String nvp = s.substring(i, j);
	 int k = nvp.indexOf('=');
	 if ( k != -1 ) {
	    String name = nvp.substring(0, k).trim();
	    String value = nvp.substring(k + 1);
	    try {
	       params.add(new QueryParam(UrlCodec.decode(name, charset), UrlCodec.decode(value, charset)));
	    } catch ( IllegalArgumentException e) {
	       System.err.println("URLEncodedParser: " + e);
	       params.add(new QueryParam(name, value));
	    }
	 }
	 else {
	    String name = nvp.trim();
	    if ( name.length() > 0 ) {
	       try {
		  params.add(new QueryParam(UrlCodec.decode(name, charset), null));
	       } catch ( IllegalArgumentException e ) {
		  System.err.println("URLEncodedParser: " + e);
		  params.add(new QueryParam(name, null));
	       }
	    }
	 }
	 // Stepping past the & means a trailing & ends the loop without adding an empty pair.
	 i = j + 1;
	 // get the next '&' now
	 if ( (j = s.indexOf('&', i)) == -1 )
	    j = s.length();
      }
   }

   /**
    * Re-encodes names and values with the same charset; a null value is written as "name=", so
    * parsing "flag" and printing gives "flag=".
    */
   public final String toString() {
      StringBuffer sb = new StringBuffer();
      for ( int i = 0, size = params.size(); i < size; i++ ) {
	 QueryParam qs = (QueryParam) params.get(i);
	 if ( sb.length() > 0 )
	    sb.append('&');
	 if ( qs.getName() != null ) {
	    sb.append(UrlCodec.encode(qs.getName(), charset));
	    sb.append('=');
	    if ( qs.getValue() != null )
	       sb.append(UrlCodec.encode(qs.getValue(), charset));
	 }
      }
      return sb.toString();
   }

   public final QueryParam getParam(int index) { return (QueryParam) params.get(index); }
   private void setParamName(int index, String name) {
      QueryParam p = getParam(index); p.setName(name);
   }
   private void setParamValue(int index, String value) {
      QueryParam p = getParam(index); p.setValue(value);
   }
   private void addParam(String name, String value) {
      params.add(new QueryParam(name, value));
   }
   /**
    * Returns the value of the first exact, case-sensitive name match; null means either no match
    * or a matched pair with a null value.
    */
   public final String getParamValue(String name) {
      for ( int i = 0, size = params.size(); i < size; i++ ) {
	 QueryParam param = (QueryParam) params.get(i);
	 if ( param.getName().equals(name) )
	    return param.getValue();
      }
      return null;
   }
   public final List getParams() { return params; }
   public final int size() { return params.size(); }
}
