package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ProxyInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.ParseException;

/**
 * Reads an HTTP trace file, as written by HttpTraceExporter, into a session: a block of
 * "Key: value" lines per transaction, ended by an empty line, with headers and bodies in
 * "Key:&lt;&lt;BOUNDARY" blocks.
 */
public final class SessionTraceImporter extends TraceFileFormat implements SessionReader {
  /**
   * The whole file is held in memory, and pos is the offset of the next unread byte. readLine and
   * readBlock both move pos forward, so the key lines and the raw block bytes are read from one
   * shared position.
   */
  private byte[] data;
  private int pos;

  /**
   * A null session is replaced by a new one; the filled session is returned.
   */
  public final Session read(File file, Session session) throws IOException {
    if (session == null) {
      session = new Session();
    }
    data = readFile(file);
    pos = 0;

    // the file header ends at the first empty line
    String line = readLine();
    if (line == null || !line.startsWith("HTTP-Trace-Version:")) {
      throw new IOException("Not an HTTP trace file: " + file);
    }
    // The version line is the first header line. The rest of the header, up to the first empty
    // line or the end of the data, is skipped unread.
    while (line != null && line.length() > 0) {
      line = readLine();
    }

    Transaction transaction = null;
    // An empty line closes the current transaction. Several empty lines in a row add nothing,
    // because the transaction is null after the first one.
    while ((line = readLine()) != null) {
      if (line.length() == 0) {
        if (transaction != null) {
          addTransaction(session, transaction);
          transaction = null;
        }
        continue;
      }
      if (transaction == null) {
        transaction = new Transaction();
      }
      int colon = line.indexOf(':');
      if (colon == -1) {
        throw new IOException("Invalid trace line: " + line);
      }
      String key = line.substring(0, colon);
      // A block's bytes are taken raw from data rather than as decoded lines, so binary bodies
      // survive. For example, "Request-Body:<<END" reads the bytes up to a line holding only
      // "END".
      if (line.startsWith(":<<", colon)) {
        setBlock(transaction, key, readBlock(line.substring(colon + 3)));
      } else {
        setValue(transaction, key, line.substring(colon + 1).trim());
      }
    }
    // The last transaction does not need an empty line after it.
    if (transaction != null) {
      addTransaction(session, transaction);
    }
    // Dropping the buffer means a large file is not held in memory once the session is built.
    data = null;
    return session;
  }

  /**
   * The trace holds finished transactions, so those without an exception are complete. The trace
   * has no actual port, so the port, or the protocol's default, stands for it.
   */
  private static void addTransaction(Session session, Transaction t) {
    // An Exception line has already set status 90, so only transactions without one get 80 here.
    if (t.getStatus() == 0) {
      t.setStatus(80);
    }
    if (t.getActualPort() == -1) {
      // For example, with no Port line and Protocol "https", the actual port becomes 443.
      t.setActualPort(t.getPort() != -1 ? t.getPort() : ("https".equals(t.getProtocol()) ? 443 : 80));
    }
    session.addTransaction(t);
  }

  private static byte[] readFile(File file) throws IOException {
    InputStream in = new FileInputStream(file);
    try {
      // The buffer is sized to the file so that it normally never grows while reading.
      ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  /**
   * The next line without its line break (LF or CRLF), or null at the end of the data.
   */
  private String readLine() throws IOException {
    if (pos >= data.length) {
      return null;
    }
    int start = pos;
    while (pos < data.length && data[pos] != '\n') {
      pos++;
    }
    int end = pos;
    if (pos < data.length) {
      pos++;
    }
    // A CR is dropped only as the last byte before the LF, or at the very end of the data.
    if (end > start && data[end - 1] == '\r') {
      end--;
    }
    return new String(data, start, end - start, "UTF-8");
  }

  /**
   * The bytes up to the line break before the line holding only the boundary.
   */
  private byte[] readBlock(String boundary) throws IOException {
    // The marker starts with LF, so the boundary only counts at the start of a line.
    byte[] marker = ("\n" + boundary).getBytes("UTF-8");
    int start = pos;
    int end = indexOf(marker, start);
    // A match followed by more text, such as "\nENDX" for boundary "END", is not the terminator.
    // The search resumes one byte later.
    while (end != -1 && !isLineEnd(end + marker.length)) {
      end = indexOf(marker, end + 1);
    }
    if (end == -1) {
      throw new IOException("Unterminated block in trace file: " + boundary);
    }
    // the exporter ends the body with the platform's line break before the boundary
    int bodyEnd = end;
    // The LF before the boundary is never part of the body. A CR before it is removed only when
    // this platform's line separator is CRLF.
    if (bodyEnd > start && data[bodyEnd - 1] == '\r' && "\r\n".equals(System.getProperty("line.separator"))) {
      bodyEnd--;
    }
    byte[] body = new byte[bodyEnd - start];
    System.arraycopy(data, start, body, 0, body.length);
    // This skips the boundary, and readLine then drops the rest of its line and its line break.
    pos = end + marker.length;
    readLine();
    return body;
  }

  /**
   * The end of the data counts as a line end, so a boundary on a last line without a break is
   * still found.
   */
  private boolean isLineEnd(int i) {
    return i >= data.length || data[i] == '\n' || data[i] == '\r';
  }

  /**
   * This is a plain byte-by-byte search. A negative start is treated as 0, and -1 means no match.
   */
  private int indexOf(byte[] pattern, int from) {
    outer:
    for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
      for (int k = 0; k < pattern.length; k++) {
        if (data[i + k] != pattern[k]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  /**
   * Unknown block keys are read and then ignored.
   */
  private static void setBlock(Transaction t, String key, byte[] block) throws IOException {
    if (key.equals("Request-Header")) {
      t.setRequestHeader(parseMessage(block));
    } else if (key.equals("Response-Header")) {
      t.setResponseHeader(parseMessage(block));
    } else if (key.equals("Request-Body")) {
      t.setRequestBody(block);
    } else if (key.equals("Response-Body")) {
      t.setResponseBody(block);
    }
  }

  /**
   * A block that starts with an HTTP request or status line becomes HttpFields; one with header
   * lines only becomes a plain HttpMessage; an empty block becomes an empty HttpFields.
   */
  private static HttpMessage parseMessage(byte[] block) throws IOException {
    ProxyInputStream in = new ProxyInputStream(new ByteArrayInputStream(block));
    HttpFields fields = new HttpFields();
    if (block.length > 0 && fields.read(in) && fields.getFirstLine() == null) {
      HttpMessage message = new HttpMessage();
      message.read(in);
      return message;
    }
    return fields;
  }

  /**
   * Unknown keys are ignored. A bad number or time becomes an IOException that names the key. A
   * host name that cannot be resolved fails as an IOException from InetAddress.
   */
  private static void setValue(Transaction t, String key, String value) throws IOException {
    try {
      if (key.equals("Method")) {
        t.setMethod(value);
      } else if (key.equals("Protocol-Version")) {
        t.setProtocolVersion(value);
      } else if (key.equals("Protocol")) {
        t.setProtocol(value);
      } else if (key.equals("Host")) {
        t.setHost(value);
      } else if (key.equals("Port")) {
        t.setPort(Integer.parseInt(value));
      } else if (key.equals("File")) {
        t.setFile(value);
      } else if (key.equals("Remote-Address")) {
        t.setRemoteAddress(InetAddress.getByName(value));
      } else if (key.equals("Client-Address")) {
        t.setClientAddress(InetAddress.getByName(value));
      } else if (key.equals("Start-Time")) {
        t.setStartTime(parseTime(value).getTime());
      } else if (key.equals("Response-Time")) {
        t.setResponseTime(parseTime(value).getTime());
      } else if (key.equals("End-Time")) {
        t.setEndTime(parseTime(value).getTime());
      } else if (key.equals("Request-Header-Size")) {
        t.setRequestHeaderSize(Integer.parseInt(value));
      } else if (key.equals("Response-Header-Size")) {
        t.setResponseHeaderSize(Integer.parseInt(value));
      } else if (key.equals("Request-Body-Size")) {
        t.setRequestSize(Long.parseLong(value));
      } else if (key.equals("Response-Body-Size")) {
        t.setResponseSize(Long.parseLong(value));
      } else if (key.equals("Exception")) {
        // Only the message text of the exception is kept. Status 90 is set here, and
        // addTransaction leaves it alone.
        t.setException(new Exception(value));
        t.setStatus(90);
      } else if (key.equals("Request-Body-Decoded")) {
        t.setRequestBodyDecoded(Boolean.valueOf(value).booleanValue());
      } else if (key.equals("Response-Body-Decoded")) {
        t.setResponseBodyDecoded(Boolean.valueOf(value).booleanValue());
      }
    } catch (NumberFormatException e) {
      throw new IOException("Invalid " + key + " in trace file: " + value);
    } catch (ParseException e) {
      throw new IOException("Invalid " + key + " in trace file: " + value);
    }
  }
}
