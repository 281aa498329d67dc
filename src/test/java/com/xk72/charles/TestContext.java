package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The one context the tests share (a context may only be constructed once per process), started
 * without a window from a configuration file in a temporary folder, a small web server on
 * loopback for the proxy to reach, and what the model and tool test supports build theirs from:
 * loopback servers and a client that connects through the proxy.
 */
public final class TestContext {

  /**
   * Set by get() and read by the other tests in this package.
   */
  static File configFile;
  static int httpPort;
  static int socksPort;
  /** What the user answers when asked about a connection; -1 is no answer, 1 is Allow. */
  static int answer = -1;
  /** How many times the user has been asked. */
  static int asked;
  private static CharlesContext context;
  private static HttpServer server;

  private TestContext() {
  }

  /**
   * The port was free when checked. The socket is closed before returning so the caller can bind
   * it.
   */
  public static int freePort() throws IOException {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /**
   * Writes a configuration with free HTTP and SOCKS ports, then starts the context from it.
   */
  public static synchronized CharlesContext get() throws Exception {
    // Synchronized with a null check, so the context is built only once however many tests call
    // this.
    if (context == null) {
      // The unique temporary file name is turned into a folder by deleting the file and creating a
      // directory in its place.
      File dir = File.createTempFile("proxytest", "");
      dir.delete();
      dir.mkdirs();
      dir.deleteOnExit();
      configFile = new File(dir, "test.config");
      configFile.deleteOnExit();
      // Set before init, which reads the configuration from the file named here.
      System.setProperty("charles.config", configFile.getPath());

      httpPort = freePort();
      socksPort = freePort();
      CharlesConfiguration config = new CharlesConfiguration();
      ProxyConfiguration pc = config.getProxyConfiguration();
      pc.setPort(httpPort);
      pc.setEnableSOCKSProxy(true);
      pc.setSOCKSPort(socksPort);
      // Written before the context exists, so init starts the proxies on the test ports.
      new ConfigStore(null).save(config, configFile);

      // Dialogs are answered from answer and counted in asked, so no window is needed.
      CharlesContext ctx = new CharlesContext() {
        public int options(String title, String message, int type, String[] options, String defOption) {
          asked++;
          return answer;
        }
      };
      // init reads the configuration and start binds the proxies.
      ctx.init();
      ctx.start();
      context = ctx;
    }
    return context;
  }

  /**
   * Starts a web server on a free loopback port that answers every path with the handler.
   */
  public static HttpServer startServer(HttpHandler handler) throws IOException {
    // Port 0 picks a free loopback port, and a backlog of 0 uses the system default.
    HttpServer started = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    started.createContext("/", handler);
    started.start();
    return started;
  }

  /**
   * Answers the exchange with status 200 and the body.
   */
  public static void reply(HttpExchange exchange, byte[] body) throws IOException {
    // A positive length sends a Content-Length. An empty body (length 0) would be sent chunked
    // instead.
    exchange.sendResponseHeaders(200, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  public static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) != -1)
      out.write(buf, 0, n);
    in.close();
    return out.toByteArray();
  }

  /**
   * A connection for the URL through the HTTP proxy on the port (directly when the port is 0), with
   * time-outs, no caching, and a new connection to the proxy for every request, so settings changed
   * in between apply.
   */
  public static HttpURLConnection openThroughProxy(String url, int proxyPort) throws IOException {
    // Port 0 means a direct connection.
    Proxy proxy = proxyPort != 0 ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort)) : Proxy.NO_PROXY;
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
    conn.setConnectTimeout(5000);
    conn.setReadTimeout(10000);
    conn.setUseCaches(false);
    // Connection: close opens a new connection to the proxy for every request.
    conn.setRequestProperty("Connection", "close");
    return conn;
  }

  /**
   * A loopback web server that answers every path with "reply:" and the path, and paths under
   * /big with 1.5 MB of data.
   */
  static synchronized int serverPort() throws IOException {
    if (server == null) {
      server = startServer(new HttpHandler() {
        public void handle(HttpExchange exchange) throws IOException {
          String path = exchange.getRequestURI().getPath();
          byte[] body;
          if (path.startsWith("/big")) {
            // one and a half megabytes, more than a one megabyte recording limit
            body = new byte[3 * 512 * 1024];
            java.util.Arrays.fill(body, (byte) 'x');
          } else {
            body = ("reply:" + path).getBytes("UTF-8");
          }
          reply(exchange, body);
        }
      });
    }
    return server.getAddress().getPort();
  }

  /**
   * Fetches the URL through the HTTP proxy and returns the status and body.
   */
  static String fetch(String url) throws IOException {
    // get() must have been called first, because context is only set there.
    HttpURLConnection conn = openThroughProxy(url, context.getProxyManager().getHttpPort());
    int status = conn.getResponseCode();
    // For 400 and above the body comes from the error stream, which may be null. An absent body
    // gives just the status and a space.
    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
    return status + " " + (in != null ? new String(readAll(in), "ISO-8859-1") : "");
  }

  static List transactions(ModelNode node) {
    List result = new ArrayList();
    if (node instanceof Transaction) {
      result.add(node);
    } else {
      // The children are copied before iterating, since recording can add to the model while this
      // runs.
      for (Iterator i = new ArrayList(node.getChildren()).iterator(); i.hasNext();)
        result.addAll(transactions((ModelNode) i.next()));
    }
    return result;
  }

  /**
   * Waits up to five seconds for the node to hold the given number of transactions.
   */
  static List awaitTransactions(ModelNode node, int count) throws InterruptedException {
    List found = transactions(node);
    // 100 waits of 50 ms give five seconds. Whatever is found by then is returned even if short,
    // and callers assert the size.
    for (int i = 0; i < 100 && found.size() < count; i++) {
      Thread.sleep(50);
      found = transactions(node);
    }
    return found;
  }

  /**
   * Waits up to five seconds for the transaction to be completed by the recorder.
   */
  static Transaction awaitComplete(Transaction t) throws InterruptedException {
    // An end time of 0 means not yet complete. The transaction is returned after five seconds
    // either way.
    for (int i = 0; i < 100 && t.getEndTime() == 0; i++)
      Thread.sleep(50);
    return t;
  }
}
