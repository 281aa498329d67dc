package com.xk72.proxy.socks.server;

import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

final class SocksHttpHandler extends SSLHttpProxyHandler {
  private String host;
  private int port;
  private SocksConnectionHandler connection;

  /**
   * The connection handler passed in is not kept; only the destination host and port are stored.
   */
  SocksHttpHandler(SocksConnectionHandler connectionHandler, ProxyContext context, String host, int port) {
    super(context);
    this.host = host;
    this.port = port;
  }

  protected final String readRequestLine(ProxyEvent event) throws ProxyException {
    HttpFields requestHeader = (HttpFields) event.getRequestHeader();
    String line = requestHeader.getFirstLine();

    // if the request is HTTP, (not HTTPS) then we have to make up a request line
    if (line == null) {
      // FOR NON-SSL CONNECTIONS WE MAKE UP A CONNECT LINE
      requestHeader.setFirstLine(
          "CONNECT " + host + ":"
              + (port != -1 ? "" + port : "443")
              + " HTTP/1.0");
      event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
    }
    return super.readRequestLine(event);
  }


  protected final void parseRequestUrl(ProxyEvent event, String url) throws ProxyException {
    HttpMessage requestHeader = event.getRequestHeader();
    String hostHeader;
    if ((hostHeader = requestHeader.getField("Host")) != null) {
      super.parseRequestUrl(event, "http://" + hostHeader + url);
    } else {
      super.parseRequestUrl(event, "http://" + host + (port != -1 ? ":" + port : "") + url);
    }
  }
}
