/*
 * Holds the settings of one reverse proxy and starts it: each instance has a single target host
 * and port and creates a ReverseProxyHandler for every accepted connection. The constructor
 * installs a ReverseResponseAdapter, so redirect rewriting is on by default and the adapter reads
 * its flag and target host from this object on each response. main starts one listener per
 * argument of the form localPort:host:remotePort, e.g. "8080:example.org:80" forwards local port
 * 8080 to example.org port 80.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.io.IOException;
import java.util.StringTokenizer;

public class ReverseProxyServer extends ProxyServerBase {
  private String host;
  private int port;
  private boolean rewriteRedirects;
  private boolean preserveHost;

  public static void main(String[] args) throws IOException, InterruptedException {
    int lport, rport = -1;
    String host;

    for (int i = 0; i < args.length; i++) {
      StringTokenizer st = new StringTokenizer(args[i], ":");
      // An argument without exactly three colon-separated parts, such as "8080:host", throws with
      // that argument as the message; an IPv6 literal host cannot be given because it contains
      // colons.
      if (st.countTokens() != 3) {
        throw new IllegalArgumentException(args[i]);
      }
      lport = Integer.parseInt(st.nextToken());
      host = st.nextToken();
      rport = Integer.parseInt(st.nextToken());

      ReverseProxyServer server = new ReverseProxyServer();
      server.setHost(host);
      server.setPort(rport);
      server.listen(lport);

      System.out.println("Started reverse proxy from " + lport + " to " + host + ":" + rport);
    }
    // the server threads are daemons, so wait here until the JVM is stopped
    Thread.currentThread().join();
  }

  public ReverseProxyServer() {
    // -1 means no port is set: handlers then leave the port out of Host, Referer and URLs, and a
    // made-up CONNECT line uses 443.
    port = -1;
    this.setRewriteRedirects(true);
    // install the response adapter that rewrites redirect headers
    this.setProxyListener(new ReverseResponseAdapter(this));
  }

  protected final ConnectionHandler createHandler() {
    return new ReverseProxyHandler(this);
  }

  public final String getHost() {
    return host;
  }

  public final void setHost(String host) {
    this.host = host;
  }

  public final int getPort() {
    return port;
  }

  public final void setPort(int port) {
    this.port = port;
  }

  public final boolean getPreserveHost() {
    return preserveHost;
  }

  public final void setPreserveHost(boolean preserveHost) {
    this.preserveHost = preserveHost;
  }

  public final boolean getRewriteRedirects() {
    return rewriteRedirects;
  }

  public final void setRewriteRedirects(boolean rewriteRedirects) {
    this.rewriteRedirects = rewriteRedirects;
  }
}
