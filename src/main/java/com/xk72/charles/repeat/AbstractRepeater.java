/*
 * Replays a recorded Transaction through a throwaway DummyProxyServer that carries the
 * application's proxy listeners and external proxy settings. Both perform methods build and
 * announce a ProxyEvent through createEvent, open a plain or SSL upstream connection, and send the
 * stored request with an HttpExchange. Failures are ended on the event and reported to the
 * listeners, then rethrown. Subclasses can attach attributes through configureEvent, which runs
 * before any listener is fired.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.NamedValue;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionHelper;
import com.xk72.proxy.HttpMessage;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.server.DummyProxyServer;
import com.xk72.proxy.server.RoutingProxy;
import com.xk72.proxy.http.HttpExchange;
import com.xk72.proxy.http.HttpUpstreamConnection;
import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.proxy.io.ResponseSink;
import com.xk72.proxy.io.TextOutputStream;
import com.xk72.proxy.ssl.SslProxyConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;

public abstract class AbstractRepeater {
  /**
   * Read timeout for the upstream socket; a blocking read that waits longer throws
   * SocketTimeoutException.
   */
  private static final int SOCKET_TIMEOUT_MS = 30000;

  /**
   * Returns the event only when sending succeeded; every failure path ends in a throw, and the
   * connection is closed in all cases.
   */
  protected final ProxyEvent performRequest(Transaction t, boolean selected) throws ProxyException, IOException {
    RoutingProxy proxy = createProxy(t);

    ProxyEvent event = createEvent(t, proxy, selected);

    // connect
    HttpUpstreamConnection con = new HttpUpstreamConnection(proxy);

    try {
      con.connect(event);

      Socket socket = con.getSocket();
      // A server that stays silent for 30 s raises SocketTimeoutException, which is an IOException
      // but not a SocketException, so it takes the handleIOError path and, with message "Read
      // timed out", ends in failEvent.
      socket.setSoTimeout(SOCKET_TIMEOUT_MS);

      // A transaction without a body passes null, so the exchange sends only the request line and
      // headers.
      InputStream body = t.getRequestBodyStream();

      // send data
      HttpExchange exchange = new HttpExchange(
        proxy,
        event,
        false,
        body != null ? new ProxyInputStream(body) : null,
        new TextOutputStream(new ResponseSink()),
        con,
        false,
        false
      );

      exchange.sendRequest();

    } catch (SocketException socketEx) {
      try {
        handleSocketError(proxy, event, socketEx);
      } catch (SocketException ex) {
        failEvent(proxy, event, ex);
      }

      // Rethrown even when handleSocketError counted the reset as a normal completion, so the
      // caller still sees the exception.
      throw socketEx;
    } catch (IOException ioex) {
      try {
        handleIOError(proxy, event, ioex);
      } catch (IOException ex) {
        // Reports the original exception; handleIOError rethrows that same object for messages it
        // does not recognise.
        failEvent(proxy, event, ioex);
      }

      throw ioex;
    } catch (ProxyException ex) {

      failEvent(proxy, event, ex);

      throw ex;
    } finally {
      // The connection is closed here on every path, and close failures are ignored so they cannot
      // hide the real exception.
      try {
        con.close();
      } catch (IOException ex1) {
      }
    }

    return event;
  }

  /**
   * Hook that runs before fireConnect; overrides can put attributes on the event so that every
   * listener sees them.
   */
  protected void configureEvent(Transaction t, ProxyEventSource proxy, ProxyEvent event) {
  }

  /**
   * Same flow as performRequest, but over an SslProxyConnection, which is built with the event
   * before connect is called.
   */
  protected final ProxyEvent performSslRequest(Transaction t, boolean selected) throws ProxyException, IOException {
    RoutingProxy proxy = createProxy(t);

    ProxyEvent event = createEvent(t, proxy, selected);

    // connect
    SslProxyConnection con = new SslProxyConnection(proxy, event);

    try {
      con.connect(event);

      Socket socket = con.getSocket();
      socket.setSoTimeout(SOCKET_TIMEOUT_MS);

      // send data
      InputStream body = t.getRequestBodyStream();

      // send data
      HttpExchange exchange = new HttpExchange(
        proxy,
        event,
        false,
        body != null ? new ProxyInputStream(body) : null,
        new TextOutputStream(new ResponseSink()),
        con,
        false,
        false
      );

      exchange.sendRequest();

      con.close();
    } catch (SocketException socketEx) {
      try {
        handleSocketError(proxy, event, socketEx);
      } catch (SocketException ex) {
        failEvent(proxy, event, ex);
      }

      throw socketEx;
    } catch (IOException ioex) {
      try {
        handleIOError(proxy, event, ioex);
      } catch (IOException ex) {
        failEvent(proxy, event, ioex);
      }

      throw ioex;
    } catch (ProxyException ex) {
      failEvent(proxy, event, ex);

      throw ex;
    } finally {
      try {
        con.close();
      } catch (IOException ex1) {
      }
    }

    return event;
  }

  /**
   * Treats a reset or broken pipe as the end of the transaction and fires completion instead of an
   * exception; for example, "Broken pipe (Write failed)" completes, while "Connection refused" is
   * rethrown.
   */
  private void handleIOError(ProxyEventSource proxy, ProxyEvent event, IOException ioex) throws IOException {
    String s = ioex.getMessage();

    // ignore these errors
    if (s != null && s.indexOf("Connection reset by peer") != -1) {
      endEvent(event);
      proxy.fireTransactionComplete(event);
    } else if (s != null && s.indexOf("Broken pipe") != -1) {
      endEvent(event);
      proxy.fireTransactionComplete(event);
    } else {
      throw ioex;
    }
  }

  /**
   * Any message containing "Connection reset", including the "by peer" form, counts as a completed
   * transaction; every other socket error is rethrown to the caller's catch.
   */
  private void handleSocketError(ProxyEventSource proxy, ProxyEvent event, SocketException ex) throws SocketException {
    String s = ex.getMessage();
    if (s != null && s.indexOf("Connection reset by peer") != -1) {
      endEvent(event);
      proxy.fireTransactionComplete(event);
    } else if (s != null && s.indexOf("Connection reset") != -1) {
      endEvent(event);
      proxy.fireTransactionComplete(event);
    } else {
      throw ex;
    }
  }

  private void failEvent(ProxyEventSource proxy, ProxyEvent event, Exception ex) {
    // Events without a start time are never reported; events from createEvent always have one.
    if (event.getStartTime() == 0) {
      return;
    }
    // Ends the event before setting the exception, so listeners reading it in
    // fireTransactionException see an end time.
    endEvent(event);

    event.setException(ex);
    proxy.fireTransactionException(event);
  }

  private static void endEvent(ProxyEvent event) {
    // Keeps an end time that was already set, so repeated calls leave the earliest one.
    event.setTransactionEndIfUnset(System.currentTimeMillis());
  }

  /**
   * A new proxy is built for each request, so no listener or connection state is shared between
   * repeats.
   */
  private RoutingProxy createProxy(Transaction t) {
    DummyProxyServer proxy = new DummyProxyServer();

    applyProxySettings(proxy);

    ProxyManager.applyExternalProxy(
      proxy,
      CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration()
    );

    return proxy;
  }

  private static void applyProxySettings(ProxyEventSource proxy) {
    proxy.addListener(CharlesContext.getInstance().getProxyManager().getProxyListeners());
  }

  /**
   * Fires connect, then requestURL, requestHeader and requestAddress, in that order; the request
   * fields are filled in only after fireConnect.
   */
  private ProxyEvent createEvent(Transaction t, ProxyEventSource proxy, boolean selected) throws ProxyException, MalformedURLException {
    ProxyEvent event = new ProxyEvent(proxy);
    event.setStartTime(System.currentTimeMillis());

    if (selected) {
      event.addToListAttribute(TransactionHelper.TRANSACTION_PROPERTIES_KEY, new NamedValue("Select", Boolean.TRUE));
    }

    // Runs before fireConnect, so attributes added by RepeatJob are in place when the first
    // listener is called.
    configureEvent(t, proxy, event);

    proxy.fireConnect(event);

    event.setMethod(t.getMethod());
    event.setProtocol(t.getProtocol());
    event.setHost(t.getHost());
    event.setPort(t.getPort());
    event.setFile(t.getFile());
    event.setProtocolVersion(t.getProtocolVersion());
    // Works on a clone, so header changes that listeners make through the event are kept apart
    // from the transaction's own header object.
    event.setRequestHeader(t.getRequestHeader() != null ? (HttpMessage)t.getRequestHeader().clone() : null);
    // Taken from the URL's scheme, e.g. 80 for http and 443 for https.
    event.setDefaultPort(t.toURL().getDefaultPort());

    proxy.fireRequestURL(event);
    proxy.fireRequestHeader(event);
    proxy.fireRequestAddress(event);

    return event;
  }
}
