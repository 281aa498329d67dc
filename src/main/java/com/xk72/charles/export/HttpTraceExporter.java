/*
 * Writes a session's transactions as a UTF-8 text trace: a version and generator header, a blank
 * line, then one block per transaction in start-time order, each ended by a blank line. write
 * opens the two shared streams, with writer layered over output, and every helper prints through
 * them, so the helpers work only while write runs. Scalar fields print as "Key: value" lines, and
 * some are skipped when null, a zero time or a -1 port. Headers and bodies go out as raw bytes,
 * framed by a boundary line chosen so it does not occur in the data.
 */
package com.xk72.charles.export;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Writes an HTTP Trace file.
 */
public final class HttpTraceExporter extends TraceFileFormat implements Exporter {
  private static String EXTENSION = "trace";
  private static String DESCRIPTION = "HTTP Trace File";
  /**
   * Text side of the trace file, a UTF-8 writer over output; write sets it before any helper uses
   * it.
   */
  private PrintWriter writer;
  /**
   * Byte side of the same file, used directly by writeBody so body bytes pass through without
   * character encoding; writer must be flushed before writing here to keep text and bytes in
   * order.
   */
  private PrintStream output;

  public final String getExtension() {
    return EXTENSION;
  }

  public final String getDescription() {
    return DESCRIPTION;
  }

  /**
   * Collects every transaction under the session node, sorts them by start time, writes the header
   * lines and a blank line, and then writes each transaction block.
   */
  public final void write(File file, Session node) throws IOException {
    TransactionCollector visitor = new TransactionCollector();
    visitor.addNode(node);

    List transactions = visitor.getTransactions();
    // Sorts the collected list in place, so blocks appear by start time rather than in collection
    // order.
    Collections.sort(transactions, new StartTimeComparator());

    // Autoflush is off, so text stays buffered in writer until writeBody or the end of write
    // flushes it.
    output = new PrintStream(new FileOutputStream(file), false);
    writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));

    writeHeader("HTTP-Trace-Version", "1.0");
    // The generator value is "Charles/" followed by the running context's version name.
    writeHeader("Generator", new StringBuffer().append("Charles/").append(CharlesContext.getInstance().getVersionName()).toString());
    writer.println();

    for (Iterator iterator = transactions.iterator(); iterator.hasNext();) {
      writeTransaction((Transaction)iterator.next());
    }

    // Flushing the writer first pushes any buffered text into output before output is closed.
    writer.flush();
    output.close();
  }

  /**
   * One block holds the scalar fields, then the exception line if there is one, the two decoded
   * flags, the header and body blocks, and a trailing blank line that separates it from the next
   * block.
   */
  private void writeTransaction(Transaction transaction) throws IOException {
    writeHeader("Method", transaction.getMethod());
    writeHeader("Protocol-Version", transaction.getProtocolVersion());
    writeHeader("Protocol", transaction.getProtocol());
    writeHeader("Host", transaction.getHost());
    // A port of -1 marks no explicit port, so the Port line is left out; writeInt itself never
    // skips a value.
    if (transaction.getPort() != -1) {
      writeInt("Port", transaction.getPort());
    }
    writeHeader("File", transaction.getFile());
    writeAddress("Remote-Address", transaction.getRemoteAddress());
    writeAddress("Client-Address", transaction.getClientAddress());
    writeTime("Start-Time", transaction.getStartTime());
    writeTime("Response-Time", transaction.getResponseTime());
    writeTime("End-Time", transaction.getEndTime());
    // Sizes are always written, even when zero, unlike times, which are skipped at 0.
    writeInt("Request-Header-Size", transaction.getRequestHeaderSize());
    writeInt("Response-Header-Size", transaction.getResponseHeaderSize());
    writeLong("Request-Body-Size", transaction.getRequestSize());
    writeLong("Response-Body-Size", transaction.getResponseSize());
    
    writeException("Exception", transaction.getException());

    writeBoolean("Request-Body-Decoded", transaction.isRequestBodyDecoded());
    writeBoolean("Response-Body-Decoded", transaction.isResponseBodyDecoded());
    
    writeMessage("Request-Header", transaction.getRequestHeader());
    writeMessage("Response-Header", transaction.getResponseHeader());
    writeBody("Request-Body", transaction.getRequestBody());
    writeBody("Response-Body", transaction.getResponseBody());

    writer.println();
  }

  /**
   * Prints "Key: " with no line end; each scalar helper follows it with the value and a newline.
   */
  private void writeKey(String key) {
    writer.print(key);
    writer.print(": ");
  }

  /**
   * A null value skips the whole line, key included, so the field is absent rather than empty.
   */
  private void writeHeader(String key, String value) {
    if (value != null) {
      writeKey(key);
      writer.println(value);
    }
  }

  private void writeInt(String key, int value) {
    writeKey(key);
    writer.println(value);
  }

  private void writeLong(String key, long value) {
    writeKey(key);
    writer.println(value);
  }

  private void writeBoolean(String key, boolean value) {
    writeKey(key);
    writer.println(value);
  }

  /**
   * A time of 0 counts as unset and is skipped; any other millisecond value is formatted by
   * formatTime with a colon in the zone offset.
   */
  private void writeTime(String key, long value) {
    if (value != 0) {
      writeKey(key);
      Date date = new Date(value);
      writer.println(formatTime(date));
    }
  }

  /**
   * Writes the numeric IP text from getHostAddress, not a host name; a null address is skipped.
   */
  private void writeAddress(String key, InetAddress value) {
    if (value != null) {
      writeKey(key);
      writer.println(value.getHostAddress());
    }
  }

  /**
   * Puts the class name, ": " and the message on one line. The message's line endings are
   * normalized and each newline is replaced by a space, so the value cannot break the
   * one-line-per-field layout; a null message leaves only the class name and separator.
   */
  private void writeException(String key, Exception e) {
    if (e != null) {
      writeKey(key);
      writer.print(e.getClass().getName());
      writer.print(": ");
      if (e.getMessage() != null) {
        writer.println(TextUtil.replace(TextUtil.normalizeLineEndings(e.getMessage()), "\n", " "));
      } else {
        writer.println();
      }
    }
  }

  /**
   * Serializes the message through its own write method into memory, then writes those bytes as a
   * framed body block under the key.
   */
  private void writeMessage(String key, HttpMessage message) throws IOException {
    if (message != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      message.write(out);

      writeBody(key, out.toByteArray());
    }
  }

  /**
   * Layout: the key, ":<<" and the boundary on one line, then the raw bytes, a line end, and the
   * boundary alone on a line. For example, body "abc" under Request-Body prints
   * "Request-Body:<<--EOF-<millis>-", then "abc", then the boundary again.
   */
  private void writeBody(String key, byte[] body) throws IOException {
    if (body != null) {
      writer.print(key);
      writer.print(":<<");
      String boundary = createBoundary(body);
      writer.println(boundary.toString());
      // Text still buffered in writer must reach output first; otherwise the raw bytes would land
      // ahead of their key line.
      writer.flush();
      output.write(body);
      writer.println();
      writer.println(boundary);
    }
  }

  /**
   * Starts from "--EOF-", the current time in milliseconds and "-", and searches for it in the
   * body text that ProxyInputStream.asString gives.
   */
  private static String createBoundary(byte[] body) {
    String str = ProxyInputStream.asString(body);
    StringBuffer boundary = new StringBuffer(60);
    boundary.append("--EOF-");
    boundary.append(System.currentTimeMillis());
    boundary.append('-');
    // Extend the boundary until it no longer occurs in the body
    while (str.indexOf(boundary.toString()) != -1) {
      // Appends a digit from 0 to 9 on each pass; every extra digit makes a match in the body less
      // likely.
      boundary.append((int)(Math.random() * 10));
    }
    return boundary.toString();
  }
}
