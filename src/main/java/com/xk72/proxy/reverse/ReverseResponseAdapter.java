package com.xk72.proxy.reverse;

import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Rewrite redirect headers based on the hostname in the client's request
 */
final class ReverseResponseAdapter extends ProxyAdapter {
  private ReverseProxyServer server;

  ReverseResponseAdapter(ReverseProxyServer server) {
    this.server = server;
  }

  public final void receivedResponseHeader(ProxyEvent event) {
    if (this.server.getRewriteRedirects()) {
      // if the remote server issued a redirect to the target host, point it back at the original host
      HttpFields responseHeader = (HttpFields) event.getResponseHeader();
      // Matches any 3xx status, e.g. 301 / 100 == 3 and 302 / 100 == 3.
      if (responseHeader != null && responseHeader.getResponseStatus() / 100 == 3) {
        // check the redirect headers
        rewriteHeader(event, responseHeader, "Location");
        rewriteHeader(event, responseHeader, "URI");
        rewriteHeader(event, responseHeader, "Content-Location");
      }
    }
  }

  private void rewriteHeader(ProxyEvent event, HttpMessage headers, String headerName) {
    String location = headers.get(headerName);
    if (location != null) {
      try {
        URL locationUrl = new URL(location);
        // Only http URLs are rewritten; https and other schemes pass through unchanged.
        if (locationUrl.getProtocol().equalsIgnoreCase("http")) {
          // Compares the host exactly and case-sensitively against the target, ignoring the URL's
          // port.
          if (locationUrl.getHost() != null && locationUrl.getHost().equals(this.server.getHost())) {
            String originalHost = (String) event.getAttribute("ReverseProxyHandler.ORIGINAL_HOST");
            // The stored Host value may include a port, which replaces the URL's own; getFile
            // keeps the path and query but drops the fragment.
            String newLocation = locationUrl.getProtocol() + "://"
                + originalHost + locationUrl.getFile();
            headers.removeField(headerName);
            headers.addField(headerName, newLocation);
          }
        }
      }
      catch (MalformedURLException murle) {
        // the location header was probably a relative URL, assume it is okay
      }
    }
  }
}
