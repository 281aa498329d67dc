/*
 * Shared base for the HTTP trace format: it holds the field key names and converts times to and
 * from text. formatTime and parseTime undo each other around one SimpleDateFormat pattern, whose Z
 * zone prints as +hhmm while trace text uses +hh:mm.
 */
package com.xk72.charles.export;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TraceFileFormat {
  private static String VERSION = "1.0";
  /**
   * Pattern letter Z yields an offset with no colon, such as +0100; formatTime adds the colon and
   * parseTime removes it.
   */
  private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
  private static String TRACE_VERSION_HEADER = "HTTP-Trace-Version";
  private static String GENERATOR = "Generator";
  private static String REQUEST_HEADER = "Request-Header";
  private static String REQUEST_BODY = "Request-Body";
  private static String REQUEST_BODY_DECODED = "Request-Body-Decoded";
  private static String RESPONSE_HEADER = "Response-Header";
  private static String RESPONSE_BODY = "Response-Body";
  private static String RESPONSE_BODY_DECODED = "Response-Body-Decoded";
  private static String METHOD = "Method";
  private static String PROTOCOL_VERSION = "Protocol-Version";
  private static String PROTOCOL = "Protocol";
  private static String HOST = "Host";
  private static String FILE = "File";
  private static String PORT = "Port";
  private static String CLIENT_ADDRESS = "Client-Address";
  private static String REMOTE_ADDRESS = "Remote-Address";
  private static String START_TIME = "Start-Time";
  private static String END_TIME = "End-Time";
  private static String RESPONSE_TIME = "Response-Time";
  private static String REQUEST_HEADER_SIZE = "Request-Header-Size";
  private static String REQUEST_BODY_SIZE = "Request-Body-Size";
  private static String RESPONSE_HEADER_SIZE = "Response-Header-Size";
  private static String RESPONSE_BODY_SIZE = "Response-Body-Size";
  private static String EXCEPTION = "Exception";

  /**
   * Inserts a colon two characters from the end, so a formatted value ending in +0100 becomes one
   * ending in +01:00.
   */
  protected static String formatTime(Date time) {
    String str = DATE_FORMAT.format(time);
    return new StringBuffer().append(str.substring(0, str.length() - 2)).append(":").append(str.substring(str.length() - 2)).toString();
  }

  /**
   * Drops the character three from the end, the colon, so +01:00 turns back into +0100 before
   * parsing. The input must end with such an offset, and a string shorter than three characters
   * throws StringIndexOutOfBoundsException.
   */
  protected static Date parseTime(String str) throws ParseException {
    str = new StringBuffer().append(str.substring(0, str.length() - 3)).append(str.substring(str.length() - 2)).toString();
    return (DATE_FORMAT.parse(str));
  }
}
