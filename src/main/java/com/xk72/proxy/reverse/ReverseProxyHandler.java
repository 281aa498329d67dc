/*
 * Adapts the SSL-capable HTTP proxy handler into a reverse proxy that sends every request to the
 * single target host and port held by its ReverseProxyServer. When the request header has no first
 * line, readRequestLine makes up a CONNECT to the target before the superclass reads it, and
 * parseRequestUrl turns relative request URLs into absolute URLs on the target. onRequestStart
 * first saves the client's Host header as an event attribute, which ReverseResponseAdapter later
 * reads back under the same literal key. Unless the server preserves the host, it then replaces
 * Host with the target and may point a Referer at the target.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.dns.DnsResolver;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ReverseProxyHandler extends SSLHttpProxyHandler {
  /**
   * Must stay equal to the literal key that ReverseResponseAdapter passes to getAttribute, or
   * redirects get rewritten with a null host.
   */
  private static String originalHostKey = "ReverseProxyHandler.ORIGINAL_HOST";
  private ReverseProxyServer server;

  public ReverseProxyHandler(ReverseProxyServer server) {
    super(server);
    this.server = server;
  }

  protected final String readRequestLine(ProxyEvent event) throws ProxyException {
    HttpFields requestHeader = (HttpFields) event.getRequestHeader();
    String line = requestHeader.getFirstLine();

    // if the request is HTTP, (not HTTPS) then we have to make up a request line
    if (line == null) {
      // FOR NON-SSL CONNECTIONS WE MAKE UP
      //   CONNECT serverhost:serverport HTTP/1.0
      requestHeader.setFirstLine(
          "CONNECT " + server.getHost() + ":"
              + (server.getPort() != -1 ? "" + server.getPort() : "443")
              + " HTTP/1.0");
    }
    return super.readRequestLine(event);
  }

  protected final void parseRequestUrl(ProxyEvent event, String url) throws ProxyException {
    super.parseRequestUrl(event, "http://" + server.getHost() + (server.getPort() != -1 ? ":" + server.getPort() : "") + url);
  }

  protected final void onRequestStart(ProxyEvent event) {
    // remember the Host header the client sent
    event.setAttribute(originalHostKey, event.getRequestHeader().get("Host"));

    // With preserveHost on, both Host and Referer are forwarded exactly as the client sent them.
    if (!server.getPreserveHost()) {
      event.getRequestHeader().removeField("Host");
      event.getRequestHeader().addField("Host", server.getHost() + (server.getPort() != -1 ? ":" + server.getPort() : ""));

      String referer;
      if ((referer = event.getRequestHeader().getField("Referer")) != null) {
        try {
          URL refUrl = new URL(referer);
          // Only a Referer that names this proxy's own listening port, or no port while listening
          // on 80, can be a page the client fetched through this proxy.
          if (refUrl.getPort() == server.getLocalPort() || refUrl.getPort() == -1 && server.getLocalPort() == 80) {
            boolean should_fix = false;
            InetAddress refAddr = DnsResolver.resolve(refUrl.getHost());
            InetAddress lclAddr = InetAddress.getLocalHost();
            // The Referer is rewritten if it resolves to this machine and the client is this
            // machine too; otherwise it is rewritten if it is link-local, or if both it and the
            // client are loopback.
            if (refAddr.equals(lclAddr) && event.getClientAddress().equals(lclAddr)) {
              should_fix = true;
            } else {
              // these InetAddress methods may be missing on older runtimes
              try {
                if ((refAddr.isLinkLocalAddress())
                    || (refAddr.isLoopbackAddress() && event.getClientAddress().isLoopbackAddress())) {
                  should_fix = true;
                }
              }
              catch (NoSuchMethodError ex) {
              }
            }
            if (should_fix) {
              // point the local referer at the target host
              String newReferer = refUrl.getProtocol() + "://"
                  + server.getHost() + (server.getPort() != -1 ? ":" + server.getPort() : "")
                  + refUrl.getFile();
              event.getRequestHeader().removeField("Referer");
              event.getRequestHeader().addField("Referer", newReferer);
            }
          }
        }
        catch (MalformedURLException murle) {
          // if this fails, keep the header as is
        }
        catch (UnknownHostException uhe) {
          // keep the header as is
        }
      }
    }
  }
}
