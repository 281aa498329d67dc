package com.xk72.charles.model;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.TestContext;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * What the session, export, repeat and validator tests share: the started context (one per
 * process, started by com.xk72.charles.TestContext), a loopback web server that counts its hits,
 * a client that sends requests through the proxy, and recording into a session.
 */
public final class ModelTestSupport {
  private static HttpServer server;
  private static int hits;

  private ModelTestSupport() {
  }

  public static CharlesContext context() throws Exception {
    return TestContext.get();
  }

  /**
   * Answers with status 200 and "reply:" followed by the method, path, query and request body,
   * as text/plain in UTF-8.
   */
  public static synchronized int serverPort() throws IOException {
    if (server == null) {
      server = TestContext.startServer(new HttpHandler() {
        public void handle(HttpExchange exchange) throws IOException {
          synchronized (ModelTestSupport.class) {
            hits++;
          }
          String query = exchange.getRequestURI().getRawQuery();
          String reply = "reply:" + exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
            + (query != null ? "?" + query : "") + " " + new String(TestContext.readAll(exchange.getRequestBody()), "UTF-8");
          exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
          TestContext.reply(exchange, reply.getBytes("UTF-8"));
        }
      });
    }
    return server.getAddress().getPort();
  }

  public static synchronized int hits() {
    return hits;
  }

  /**
   * Sends a request through the HTTP proxy (a POST when body is given) and returns the reply body.
   */
  public static String fetch(String url, String body, String referer) throws Exception {
    HttpURLConnection conn = TestContext.openThroughProxy(url, context().getProxyManager().getHttpPort());
    if (referer != null)
      conn.setRequestProperty("Referer", referer);
    if (body != null) {
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
      OutputStream out = conn.getOutputStream();
      out.write(body.getBytes("UTF-8"));
      out.close();
    }
    return new String(TestContext.readAll(conn.getInputStream()), "UTF-8");
  }

  /**
   * All transactions below the node, sorted by start time.
   */
  public static List transactions(ModelNode node) {
    TransactionCollector collector = new TransactionCollector();
    collector.addNode(node);
    List list = new ArrayList(collector.getTransactions());
    Collections.sort(list, new StartTimeComparator());
    return list;
  }

  /**
   * Waits up to ten seconds until the node holds count complete transactions.
   */
  public static List awaitComplete(ModelNode node, int count) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      List list = transactions(node);
      int complete = 0;
      for (int k = 0; k < list.size(); k++) {
        if (((Transaction) list.get(k)).getStatus() == 80)
          complete++;
      }
      if (complete >= count)
        return list;
      Thread.sleep(50);
    }
    return transactions(node);
  }

  /**
   * Records the requests into a new session through the proxy: urls[i] is sent with bodies[i]
   * (null for a GET).
   */
  public static Session record(String[] urls, String[] bodies) throws Exception {
    Session session = new Session();
    context().getProxyManager().setRecordingSession(session);
    try {
      for (int i = 0; i < urls.length; i++)
        fetch(urls[i], bodies[i], null);
      awaitComplete(session, urls.length);
    } finally {
      context().getProxyManager().setRecordingSession(null);
    }
    return session;
  }
}
