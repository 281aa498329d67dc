package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.TestContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The started context the tool tests share with the other tests (one per process, started by
 * com.xk72.charles.TestContext from a configuration in a temporary folder, with the tools of
 * init.properties loaded), a loopback web server that echoes what it received, and a client that
 * fetches through the proxy.
 */
public final class ToolTestSupport {
  /**
   * Started on first use and never stopped, so every test in the process shares one server and
   * port.
   */
  private static HttpServer server;

  private ToolTestSupport() {
  }

  public static CharlesContext context() throws Exception {
    return TestContext.get();
  }

  static Object tool(Class type) throws Exception {
    return context().getTool(type);
  }

  /**
   * Answers every request with status 200 and a body of "path=", the path and query, then one
   * "name: value" line per request header it cares about and the request body. The response
   * carries Set-Cookie, caching headers and X-Test, and paths ending in .html a page that embeds
   * movie.swf.
   */
  public static synchronized int serverPort() throws IOException {
    // The method is synchronized so that concurrent first callers cannot start two servers.
    if (server == null) {
      server = TestContext.startServer(new HttpHandler() {
        public void handle(HttpExchange exchange) throws IOException {
          StringBuffer reply = new StringBuffer();
          // Path and query are echoed raw, undecoded, so %2f and %3f come back as sent.
          String path = exchange.getRequestURI().getRawPath();
          // A path ending in .html gets only the page: no path line, headers or body are echoed.
          if (path.endsWith(".html")) {
            reply.append("<html><embed src=\"movie.swf\"></html>");
            exchange.getResponseHeaders().add("Content-Type", "text/html");
          } else {
            String query = exchange.getRequestURI().getRawQuery();
            reply.append("path=").append(path).append(query != null ? "?" + query : "").append('\n');
            String[] names = { "Cookie", "Referer", "If-None-Match", "X-Added", "X-Remove" };
            Headers headers = exchange.getRequestHeaders();
            for (int i = 0; i < names.length; i++) {
              if (headers.getFirst(names[i]) != null)
                reply.append(names[i]).append(": ").append(headers.getFirst(names[i])).append('\n');
            }
            // ISO-8859-1 maps each byte to one char, so any body echoes back unchanged.
            reply.append(new String(TestContext.readAll(exchange.getRequestBody()), "ISO-8859-1"));
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
          }
          exchange.getResponseHeaders().add("Set-Cookie", "session=abc");
          exchange.getResponseHeaders().add("Cache-Control", "max-age=3600");
          exchange.getResponseHeaders().add("ETag", "\"v1\"");
          exchange.getResponseHeaders().add("X-Test", "original");
          TestContext.reply(exchange, reply.toString().getBytes("ISO-8859-1"));
        }
      });
    }
    return server.getAddress().getPort();
  }


  /**
   * A response as the client saw it.
   */
  public static final class Response {
    public int status;
    public Map headers;
    public String body;

    /**
     * Names are matched ignoring case, and the null key that getHeaderFields uses for the status
     * line is skipped; gives the first value, or null when absent.
     */
    public String header(String name) {
      for (Iterator i = headers.keySet().iterator(); i.hasNext();) {
        String key = (String) i.next();
        if (key != null && key.equalsIgnoreCase(name))
          return (String) ((List) headers.get(key)).get(0);
      }
      return null;
    }
  }

  /**
   * Fetches the URL through the proxy (or directly when proxyPort is 0) with the given request
   * headers, as name and value pairs.
   */
  static Response fetch(String url, int proxyPort, String[] requestHeaders) throws IOException {
    HttpURLConnection conn = TestContext.openThroughProxy(url, proxyPort);
    // requestHeaders holds name and value pairs, so its length must be even; null sends none.
    for (int i = 0; requestHeaders != null && i < requestHeaders.length; i += 2)
      conn.setRequestProperty(requestHeaders[i], requestHeaders[i + 1]);
    Response r = new Response();
    r.status = conn.getResponseCode();
    r.headers = conn.getHeaderFields();
    // getInputStream throws for status 400 and up, so the error stream is read there; a null
    // stream gives an empty body.
    InputStream in = r.status < 400 ? conn.getInputStream() : conn.getErrorStream();
    r.body = in != null ? new String(TestContext.readAll(in), "ISO-8859-1") : "";
    return r;
  }

  public static Response fetch(String url) throws Exception {
    // Goes through the proxy's HTTP port.
    return fetch(url, context().getProxyManager().getHttpPort(), null);
  }

  public static Response fetch(String url, String[] requestHeaders) throws Exception {
    return fetch(url, context().getProxyManager().getHttpPort(), requestHeaders);
  }
}
