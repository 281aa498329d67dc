package com.xk72.charles.tools;

import com.xk72.charles.lib.ContentTypes;
import com.xk72.proxy.http.HttpFields;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A one-shot HTTP server on a loopback port that answers the next request with a local file.
 * Map Local points a request's connection at it instead of at the remote host; it accepts a
 * single connection (waiting at most a minute), answers it and closes.
 */
class PlainFileHandler implements Runnable {
  private static final int ACCEPT_TIMEOUT = 60000;
  private File file;
  private ServerSocket serverSocket;

  public PlainFileHandler(File f) throws IOException {
    this.file = f;
    // Port 0 lets the system pick a free port, which getPort reports. The backlog is 1 because
    // only one connection is served. getByName(null) gives the loopback address, so only local
    // clients can connect.
    this.serverSocket = new ServerSocket(0, 1, InetAddress.getByName(null));
    // If no client connects within 60 s, accept throws SocketTimeoutException, an IOException. run
    // logs it and closes the server socket.
    serverSocket.setSoTimeout(ACCEPT_TIMEOUT);
    Thread thread = new Thread(this, "Map Local " + f.getName());
    // A daemon thread, so a handler still waiting to accept never keeps the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  public final int getPort() {
    return serverSocket.getLocalPort();
  }

  private static long contentLength(String head) {
    String[] lines = head.split("\r?\n");
    // Starts at 1 to skip the request line. A missing or unparsable Content-Length counts as 0,
    // meaning no body.
    for (int i = 1; i < lines.length; i++) {
      int colon = lines[i].indexOf(':');
      if (colon != -1 && lines[i].substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
        try {
          return Long.parseLong(lines[i].substring(colon + 1).trim());
        } catch (NumberFormatException e) {
          return 0;
        }
      }
    }
    return 0;
  }

  public final void run() {
    try {
      Socket s = serverSocket.accept();
      try {
        handleSocket(s);
      } finally {
        s.close();
      }
    } catch (IOException e) {
      System.err.println("Map Local: failed to serve " + file + ": " + e);
    } finally {
      try {
        serverSocket.close();
      } catch (IOException e) {
        // already closed
      }
    }
  }

  /**
   * Reads the request head (and any body announced by Content-Length) and writes the file as a
   * 200 response that closes the connection; a HEAD request gets the headers only.
   */
  protected void handleSocket(Socket s) throws IOException {
    InputStream in = new BufferedInputStream(s.getInputStream());
    StringBuffer head = new StringBuffer();
    int c;
    // the head ends at the first empty line
    while ((c = in.read()) != -1) {
      head.append((char) c);
      int len = head.length();
      // The head ends at "\n\n" or at "\r\n\r\n"; for the latter the last three characters checked
      // are "\n\r\n".
      if (len >= 2 && head.charAt(len - 1) == '\n' && (head.charAt(len - 2) == '\n' || (len >= 4 && head.charAt(len - 2) == '\r' && head.charAt(len - 3) == '\n')))
        break;
    }
    long remaining = contentLength(head.toString());
    while (remaining > 0) {
      // skip may return 0 before the end of the stream. Reading one byte tells whether the stream
      // really ended; if it did not, that byte counts as skipped.
      long n = in.skip(remaining);
      if (n <= 0) {
        if (in.read() == -1)
          break;
        n = 1;
      }
      remaining -= n;
    }
    // Only a HEAD request line suppresses the body. Every other method gets the file.
    boolean headOnly = head.toString().startsWith("HEAD ");

    String contentType = ContentTypes.resolveContentType(new HttpFields(), file.getName());
    OutputStream out = new BufferedOutputStream(s.getOutputStream());
    StringBuffer response = new StringBuffer();
    response.append("HTTP/1.1 200 OK\r\n");
    if (contentType != null)
      response.append("Content-Type: ").append(contentType).append("\r\n");
    // Uses the file's length at this moment. The body below must match it, or the client sees a
    // short or long response.
    response.append("Content-Length: ").append(file.length()).append("\r\n");
    response.append("Connection: close\r\n");
    response.append("\r\n");
    // ISO-8859-1 turns each header character into exactly one byte.
    out.write(response.toString().getBytes("ISO-8859-1"));
    if (!headOnly) {
      InputStream fin = new FileInputStream(file);
      try {
        byte[] buf = new byte[8192];
        int n;
        while ((n = fin.read(buf)) != -1)
          out.write(buf, 0, n);
      } finally {
        fin.close();
      }
    }
    out.flush();
  }
}
