/*
 * Serves one client socket as an HTTP proxy. It reads request headers in a loop and parses the
 * request line, then either opens a CONNECT tunnel or forwards a plain http or https request
 * upstream. The upstream connection returned by each step is carried into the next pass, so
 * keep-alive requests can reuse it when the target still matches, and it is closed when the loop
 * ends. Each request gets a fresh ProxyEvent chained to the previous one, and ProxyContext
 * listeners are notified as each stage is reached. Failures become either a 503 error page or a
 * quiet transaction-complete notice, depending on the exception type.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ErrorResponse;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyConnection2;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.RequestRelay;
import com.xk72.proxy.server.ConnectionHandlerBase;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.server.ResponseRelay;
import com.xk72.proxy.io.HttpRequestReader;
import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.proxy.io.StreamRelay;
import com.xk72.proxy.io.TextOutputStream;
import com.xk72.proxy.ssl.SslProxyConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpProxyHandler extends ConnectionHandlerBase implements HttpHeaderConstants {
    private static String hostNameIsRawKey = "HttpProxyHandler.HOST_NAME_IS_RAW";

    public HttpProxyHandler(ProxyContext proxyContext) {
        super(proxyContext);
    }

    /**
     * Runs the request loop for one accepted client socket. The loop ends when the client closes
     * between requests, when a forwarding step returns no connection, or when an exception
     * escapes. Exceptions are sorted by type here: connection failures pick an error message key
     * that differs when the ProxyContext routes this host and protocol through an external proxy.
     */
    public final void handle(Socket socket) {
        ProxyEvent p = null;
        ProxyConnection2 remoteConnection = null;
        ProxyEvent proxyEvent = new ProxyEvent(this.proxyContext);
        TextOutputStream clientOut = null;
        try {
            proxyEvent.initWithClientSocket(socket);
            ProxyInputStream clientIn = new ProxyInputStream(new BufferedInputStream(socket.getInputStream()));
            clientOut = new TextOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            try {
                while (true) {
                    try {
                        // An EOFException here means the client closed the socket before sending
                        // another request, so the loop ends without any error being reported.
                        readRequestHeaders(proxyEvent, clientIn);
                    } catch (EOFException e) {
                        break;
                    }
                    String uri = readRequestLine(proxyEvent);
                    if (proxyEvent.getMethod().equals("CONNECT")) {
                        // The CONNECT target is host:port, and the last colon is used as the split
                        // point. For example, "example.com:443" gives host "example.com" and port
                        // 443.
                        int pos = uri.lastIndexOf(':');
                        if (pos == -1) {
                            throw new ProxyException("CONNECT request didn't include a port: " + uri);
                        }
                        String host = uri.substring(0, pos);
                        int port = Integer.parseInt(uri.substring(pos + 1));
                        proxyEvent.setHost(host);
                        proxyEvent.setPort(port);
                        // The default port is set to the requested port, so the tunnel target
                        // always counts as being on its default port.
                        proxyEvent.setDefaultPort(port);
                        remoteConnection = tunnelConnect(proxyEvent, remoteConnection, clientIn, clientOut, socket);
                    } else {
                        parseRequestUrl(proxyEvent, uri);
                        this.proxyContext.fireRequestAddress(proxyEvent);
                        onRequestStart(proxyEvent);
                        this.proxyContext.fireRequestURL(proxyEvent);
                        this.proxyContext.fireRequestHeader(proxyEvent);
                        // The scheme parsed from the absolute request URL decides which kind of
                        // upstream connection is used.
                        if (proxyEvent.getProtocol().equals("http")) {
                            remoteConnection = forwardHttpRequest(proxyEvent, remoteConnection, clientIn, clientOut);
                        } else if (proxyEvent.getProtocol().equals("https")) {
                            remoteConnection = forwardHttpsRequest(proxyEvent, remoteConnection, clientIn, clientOut);
                        } else {
                            throw new ProxyException("Unsupported protocol \"" + proxyEvent.getProtocol() + "\" in request \"" + uri + "\"");
                        }
                    }
                    // A null connection means nothing should be kept for another request: the
                    // tunnel has finished, or the exchange did not ask to keep the connection. No
                    // further requests are read.
                    if (remoteConnection == null) {
                        break;
                    }
                    // Keep-alive: the next request on this connection continues the same transaction chain
                    p = proxyEvent;
                    // The new event is linked to the finished one so that listeners see
                    // consecutive requests on this socket as one chain.
                    proxyEvent = new ProxyEvent(this.proxyContext);
                    proxyEvent.initWithTransaction(p);
                }
            } finally {
                // This closes whatever upstream connection is still held, both on a normal exit
                // and when an exception propagates. A failure to close is only logged, so it does
                // not replace the exception being handled.
                if (remoteConnection != null) {
                    try {
                        remoteConnection.close();
                    } catch (IOException e3) {
                        System.err.println("HttpProxyHandler: failed to close remote connection: " + e3);
                    }
                }
            }
        } catch (UnknownHostException e4) {
            sendFailureResponseWithReason(proxyEvent, clientOut, e4, this.proxyContext.usesExternalProxy(proxyEvent.getHost(), proxyEvent.getProtocol()) ? "unknownhost.externalproxy" : "unknownhost");
        } catch (ConnectException e5) {
            sendFailureResponseWithReason(proxyEvent, clientOut, e5, this.proxyContext.usesExternalProxy(proxyEvent.getHost(), proxyEvent.getProtocol()) ? "connect.externalproxy" : "connect");
        } catch (NoRouteToHostException e6) {
            sendFailureResponseWithReason(proxyEvent, clientOut, e6, this.proxyContext.usesExternalProxy(proxyEvent.getHost(), proxyEvent.getProtocol()) ? "connect.externalproxy" : "connect");
        } catch (ProxyAbortException e7) {
            // An abort and a remote-side close pass a null stream, so no error page is written to
            // the client, but the exception is still recorded and reported to listeners.
            sendFailureResponse(proxyEvent, null, e7);
        } catch (ProxyException e8) {
            sendFailureResponse(proxyEvent, clientOut, e8);
        } catch (RemoteServerClosedConnectionException e9) {
            sendFailureResponse(proxyEvent, null, e9);
        } catch (SocketException e10) {
            // Connection resets are turned into a normal transaction completion by
            // handleSocketException. Any other socket error is rethrown there and becomes a 503
            // response.
            try {
                handleSocketException(proxyEvent, e10);
            } catch (SocketException e11) {
                sendFailureResponse(proxyEvent, clientOut, e11);
            }
        } catch (IOException e12) {
            try {
                handleIoException(proxyEvent, e12);
            } catch (IOException e13) {
                sendFailureResponse(proxyEvent, clientOut, e12);
            }
        }
    }

    private void sendFailureResponse(ProxyEvent proxyEvent, TextOutputStream clientOut, Exception e) {
        sendFailureResponseWithReason(proxyEvent, clientOut, e, null);
    }

    /**
     * Does nothing unless a start time has been set, which happens once request headers have been
     * read. For a failure before any request arrived, nothing is sent or reported. Otherwise it
     * keeps an existing end time, writes a 503 page with the reason key when a client stream is
     * given, stores the exception on the event and notifies listeners.
     */
    private void sendFailureResponseWithReason(ProxyEvent proxyEvent, TextOutputStream clientOut, Exception e, String reason) {
        if (proxyEvent.getStartTime() != 0) {
            ProxyEvent proxyEvent2 = proxyEvent;
            proxyEvent2.setTransactionEndIfUnset(System.currentTimeMillis());
            if (clientOut != null) {
                ErrorResponse.send(503, reason, e, clientOut);
            }
            proxyEvent2.setException(e);
            this.proxyContext.fireTransactionException(proxyEvent2);
        }
    }

    /**
     * Reuses the previous upstream only if it is an HttpUpstreamConnection whose target still
     * matches; any other connection is closed and replaced. wasOpen tells HttpExchange whether the
     * socket came from an earlier request. A result of 1 from sendRequest keeps the connection for
     * the next request; any other result closes it and returns null, which ends the client loop.
     */
    private ProxyConnection2 forwardHttpRequest(ProxyEvent proxyEvent, ProxyConnection2 remoteConnection, ProxyInputStream clientIn, TextOutputStream clientOut) throws ProxyException, IOException {
        boolean wasOpen;
        HttpUpstreamConnection conn;
        if (remoteConnection instanceof HttpUpstreamConnection) {
            wasOpen = true;
            conn = (HttpUpstreamConnection) remoteConnection;
            // After a close here, the isConnected check below decides whether a fresh connect is
            // made on the same object.
            if (conn.needsReconnect(proxyEvent)) {
                conn.close();
            }
        } else {
            wasOpen = false;
            if (remoteConnection != null) {
                remoteConnection.close();
            }
            conn = new HttpUpstreamConnection(this.proxyContext);
        }
        try {
            if (!conn.isConnected()) {
                conn.connect(proxyEvent);
            }
            conn.flushStreams();
            if (new HttpExchange(this.proxyContext, proxyEvent, wasOpen, clientIn, clientOut, conn, this.proxyContext.usesExternalProxy(proxyEvent.getHost(), proxyEvent.getProtocol()), this.proxyContext.isTransparent()).sendRequest() == 1) {
                return conn;
            }
            conn.close();
            return null;
        } catch (SocketException e) {
            // Each failure closes the upstream socket before rethrowing, because the caller does
            // not receive this connection when an exception escapes.
            conn.close();
            throw e;
        } catch (IOException e2) {
            conn.close();
            throw e2;
        } catch (ProxyException e3) {
            conn.close();
            throw e3;
        }
    }

    /**
     * Follows the same reuse-or-replace rule as the plain HTTP path, but with an
     * SslProxyConnection. The sendRequest result is ignored, so the connection is always returned
     * for possible reuse. The external-proxy and transparent flags are passed as false.
     */
    private ProxyConnection2 forwardHttpsRequest(ProxyEvent proxyEvent, ProxyConnection2 remoteConnection, ProxyInputStream clientIn, TextOutputStream clientOut) throws ProxyException, IOException {
        boolean wasOpen;
        SslProxyConnection conn2;
        if (remoteConnection instanceof SslProxyConnection) {
            wasOpen = true;
            conn2 = (SslProxyConnection) remoteConnection;
            if (conn2.needsReconnect(proxyEvent)) {
                conn2.close();
            }
        } else {
            wasOpen = false;
            if (remoteConnection != null) {
                remoteConnection.close();
            }
            conn2 = new SslProxyConnection(this.proxyContext, proxyEvent);
        }
        try {
            if (!conn2.isConnected()) {
                conn2.connect(proxyEvent);
            }
            new HttpExchange(this.proxyContext, proxyEvent, wasOpen, clientIn, clientOut, conn2, false, false).sendRequest();
            return conn2;
        } catch (SocketException e) {
            conn2.close();
            throw e;
        } catch (IOException e2) {
            conn2.close();
            throw e2;
        } catch (ProxyException e3) {
            conn2.close();
            throw e3;
        }
    }

    /**
     * Handles a CONNECT request. It marks the event as https, fires the address, URL and header
     * events, and reuses or replaces a ConnectTunnelHandler before connecting. It then relays
     * bytes in both directions until one side stops. After that it fires the request and response
     * events with an empty response header and returns null, so the client loop ends; the tunnel
     * is always closed in the finally block.
     */
    protected ProxyConnection2 tunnelConnect(ProxyEvent proxyEvent, ProxyConnection2 remoteConnection, ProxyInputStream clientIn, TextOutputStream clientOut, Socket clientSocket) throws ProxyException, IOException {
        proxyEvent.setProtocol("https");
        this.proxyContext.fireRequestAddress(proxyEvent);
        this.proxyContext.fireRequestURL(proxyEvent);
        this.proxyContext.fireRequestHeader(proxyEvent);
        ConnectTunnelHandler conn;
        if (remoteConnection instanceof ConnectTunnelHandler) {
            conn = (ConnectTunnelHandler) remoteConnection;
            if (conn.needsReconnect(proxyEvent)) {
                conn.close();
            }
        } else {
            if (remoteConnection != null) {
                remoteConnection.close();
            }
            conn = new ConnectTunnelHandler(this.proxyContext);
        }
        try {
            // Unlike the forwarding paths, connect is called without checking isConnected first.
            conn.connect(proxyEvent);
        } catch (ConnectRemoteConnection.ExternalProxyNegotiationException e) {
            // When negotiation with an external proxy fails, the exception's buffered bytes are
            // passed straight back to the client. The connection is returned, so the client loop
            // keeps reading requests.
            clientOut.write(e.getBuffer());
            clientOut.flush();
            return conn;
        }
        try {
            // In transparent mode no 200 reply is written, and relaying starts at once.
            if (!this.proxyContext.isTransparent()) {
                clientOut.writeString("HTTP/1.0 200 Connection established\r\n\r\n");
                clientOut.flush();
            }
            OutputStream serverOut = conn.getBufferedOutput();
            ProxyInputStream upProxyIn = conn.getBufferedInput();
            StreamRelay out2up = new RequestRelay(clientIn, serverOut, this.proxyContext, proxyEvent);
            StreamRelay up2out = new ResponseRelay(upProxyIn, clientOut, this.proxyContext, proxyEvent);
            // Wait until either direction of the tunnel stops
            synchronized (up2out) {
                synchronized (out2up) {
                    // Each wait times out after 100 ms on each relay's monitor. The loop therefore
                    // notices a stopped relay within about 200 ms even if no notify arrives.
                    // Interruptions are ignored, so only a relay stopping ends the wait.
                    while (up2out.isRunning() && out2up.isRunning()) {
                        try {
                            up2out.wait(100);
                        } catch (InterruptedException e2) {
                        }
                        try {
                            out2up.wait(100);
                        } catch (InterruptedException e3) {
                        }
                    }
                }
            }
            // A relay error is rethrown, so that handle can answer with a 503, only while no
            // response bytes have been counted. Once data has reached the client, the error is
            // only logged.
            if (up2out.getException() != null) {
                if (proxyEvent.getResponseSize() == 0) {
                    throw up2out.getException();
                }
                System.err.println(proxyEvent + ": " + up2out.getException());
            }
            proxyEvent.setReceivingBuffer(null);
            proxyEvent.setReceivingBufferLength(0);
            this.proxyContext.fireRequest(proxyEvent);
            serverOut.flush();
            // A tunnel exposes no response headers, so listeners receive an empty HttpFields.
            proxyEvent.setResponseHeader(new HttpFields());
            this.proxyContext.fireResponseHeader(proxyEvent);
            proxyEvent.setEndTime(System.currentTimeMillis());
            proxyEvent.setReceivingBuffer(null);
            proxyEvent.setReceivingBufferLength(0);
            this.proxyContext.fireResponse(proxyEvent);
            this.proxyContext.fireTransactionComplete(proxyEvent);
            clientOut.flush();
            return null;
        } catch (IOException e4) {
            throw e4;
        } finally {
            conn.close();
        }
    }

    /**
     * Treats an I/O error whose message contains "Connection reset by peer" or "Broken pipe" as
     * the client or server hanging up. It sets the end time and fires transaction complete. Any
     * other message, including a null one, is rethrown to the caller.
     */
    protected final void handleIoException(ProxyEvent proxyEvent, IOException e) throws IOException {
        String msg = e.getMessage();
        if (msg != null && msg.indexOf("Connection reset by peer") != -1) {
            ProxyEvent p = proxyEvent;
            setTransactionEndNow(p);
            this.proxyContext.fireTransactionComplete(p);
        } else if (msg == null || msg.indexOf("Broken pipe") == -1) {
            throw e;
        } else {
            setTransactionEndNow(proxyEvent);
            this.proxyContext.fireTransactionComplete(proxyEvent);
        }
    }

    protected final void handleSocketException(ProxyEvent proxyEvent, SocketException e) throws SocketException {
        String msg = e.getMessage();
        // This test is a special case of the next one. In effect, any message containing
        // "Connection reset" completes the transaction: "Connection reset" alone completes, while
        // "Socket closed" is rethrown.
        if (msg != null && msg.indexOf("Connection reset by peer") != -1) {
            ProxyEvent p = proxyEvent;
            setTransactionEndNow(proxyEvent);
            this.proxyContext.fireTransactionComplete(p);
        } else if (msg == null || msg.indexOf("Connection reset") == -1) {
            throw e;
        } else {
            setTransactionEndNow(proxyEvent);
            this.proxyContext.fireTransactionComplete(proxyEvent);
        }
    }

    /**
     * An end time that is already set is kept, so an earlier, more accurate timestamp wins.
     */
    private static void setTransactionEndNow(ProxyEvent proxyEvent) {
        proxyEvent.setTransactionEndIfUnset(System.currentTimeMillis());
    }

    /**
     * Reads one request header block. Blank first lines, such as stray line breaks between
     * keep-alive requests, trigger another read with the byte count and start time reset, so that
     * both describe the real request. The start time is set before fireConnect, and the header
     * size is narrowed to int.
     */
    private void readRequestHeaders(ProxyEvent proxyEvent, ProxyInputStream in) throws IOException {
        HttpFields fields = new HttpFields();
        HttpRequestReader headerReader = new HttpRequestReader(in);
        fields.read(headerReader);
        while (fields.getFirstLine() != null && fields.getFirstLine().length() == 0) {
            System.out.println("GOT BLANK FIRST LINE, TRYING AGAIN");
            headerReader.resetByteCount();
            headerReader.resetStartTime();
            fields.read(headerReader);
        }
        proxyEvent.setStartTime(headerReader.getStartTime());
        this.proxyContext.fireConnect(proxyEvent);
        proxyEvent.setRequestHeader(fields);
        proxyEvent.setRequestHeaderSize((int) headerReader.getByteCount());
    }

    protected String readRequestLine(ProxyEvent proxyEvent) throws ProxyException {
        // Requires the header stored by readRequestHeaders. The method and version go onto the
        // event, and the raw URI text is returned for the caller to parse.
        RequestLine requestLine = ((HttpFields) proxyEvent.getRequestHeader()).parseRequestFirstLine();
        proxyEvent.setMethod(requestLine.getMethod());
        proxyEvent.setProtocolVersion(requestLine.getVersion());
        return requestLine.getUri();
    }

    protected void parseRequestUrl(ProxyEvent proxyEvent, String uri) throws ProxyException {
        URL resourceUrl;
        try {
            resourceUrl = new URL(uri);
            String proto = resourceUrl.getProtocol();
            proxyEvent.setHost(resourceUrl.getHost());
            proxyEvent.setPort(resourceUrl.getPort());
            proxyEvent.setFile(resourceUrl.getFile());
            proxyEvent.setProtocol(proto);
            try {
                proxyEvent.setDefaultPort(resourceUrl.getDefaultPort());
            } catch (NoSuchMethodError e) {
                if (proto.equals("http")) {
                    proxyEvent.setDefaultPort(80);
                }
            }
            if (resourceUrl.getFile().length() == 0) {
                proxyEvent.setPath("/");
            }
        } catch (MalformedURLException e2) {
            throw new ProxyException("Malformed request URL \"" + uri + "\"");
        }
    }

    /**
     * Empty hook for subclasses. It runs after the URL is parsed and the address event fires, but
     * before the URL and header events.
     */
    protected void onRequestStart(ProxyEvent proxyEvent) {
    }
}
