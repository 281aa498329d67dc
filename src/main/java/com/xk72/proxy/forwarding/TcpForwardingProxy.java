/*
 * Forwards each accepted TCP connection to one configured target and reports it to listeners as a
 * CONNECT transaction with protocol "socket". ForwardingHandler calls the static helpers connect
 * and then relay. Both helpers take the ProxyContext from the event's source, so the event must be
 * created with that context.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.server.RequestRelay;
import com.xk72.proxy.server.ResponseRelay;
import com.xk72.proxy.connect.DnsAwareProxy;
import com.xk72.proxy.dns.DnsResolver;
import com.xk72.proxy.io.StreamRelay;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class TcpForwardingProxy extends DnsAwareProxy {
    String targetHost;
    int targetPort;
    
    public TcpForwardingProxy() {
        super();
        this.setForwarding(true);
    }
    
    protected final ConnectionHandler createHandler() {
        return new ForwardingHandler(this, this);
    }
    
    private String getTargetHost() {
        return this.targetHost;
    }
    
    public final void setTargetHost(final String targetHost) {
        this.targetHost = targetHost;
    }
    
    private int getTargetPort() {
        return this.targetPort;
    }
    
    public final void setTargetPort(final int targetPort) {
        this.targetPort = targetPort;
    }
    
    public static Socket connect(final ProxyEvent proxyEvent, final Socket socket, final String host, final int port) throws ProxyException, IOException {
        final ProxyContext proxyContext = (ProxyContext)proxyEvent.getSource();
        proxyEvent.setStartTime(System.currentTimeMillis());
        proxyEvent.initWithClientSocket(socket);
        proxyContext.fireConnect(proxyEvent);
        proxyEvent.setMethod("CONNECT");
        proxyEvent.setProtocol("socket");
        proxyEvent.setHost(host);
        proxyEvent.setPort(port);
        proxyContext.fireRequestAddress(proxyEvent);
        proxyContext.fireRequestURL(proxyEvent);
        proxyContext.fireRequestHeader(proxyEvent);
        // Listeners fired above may set the remote address or port to redirect the connection.
        // Only when they leave them unset (null, or port 0) does this fall back to a DNS lookup of
        // the host and the same port.
        if (proxyEvent.getRemoteAddress() == null) {
            proxyEvent.setRemoteAddress(DnsResolver.resolve(proxyEvent.getHost()));
        }
        if (proxyEvent.getRemotePort() == 0) {
            proxyEvent.setRemotePort(proxyEvent.getPort());
        }
        // The host name is passed along with the address. For example, target db:5432 with no
        // listener changes connects to db's looked-up address on port 5432.
        return proxyContext.connect(proxyEvent.getProtocol(), proxyEvent.getRemoteAddress(), proxyEvent.getHost(), proxyEvent.getRemotePort());
    }
    
    public static void relay(final ProxyEvent proxyEvent, final Socket socket, final Socket socket2) throws ProxyException, IOException {
        final ProxyContext proxyContext = (ProxyContext)proxyEvent.getSource();
        final OutputStream outputStream = socket.getOutputStream();
        final InputStream inputStream = socket.getInputStream();
        final OutputStream outputStream2 = socket2.getOutputStream();
        final InputStream inputStream2 = socket2.getInputStream();
        final StreamRelay requestRelay = new RequestRelay(inputStream, outputStream2, proxyContext, proxyEvent);
        final StreamRelay responseRelay = new ResponseRelay(inputStream2, outputStream, proxyContext, proxyEvent);
        // wait until either direction stops
        synchronized (responseRelay) {
            synchronized (requestRelay) {
                while (responseRelay.isRunning() && requestRelay.isRunning()) {
                    try {
                        responseRelay.wait(100L);
                    }
                    catch (InterruptedException ex) {}
                    try {
                        requestRelay.wait(100L);
                    }
                    catch (InterruptedException ex2) {}
                }
            }
        }
        // A response-side failure is always reported to listeners. It is rethrown only if no
        // response bytes were counted; once data has reached the client, the transaction still
        // completes normally.
        if (responseRelay.getException() != null) {
            proxyEvent.setException(responseRelay.getException());
            proxyContext.fireTransactionException(proxyEvent);
            if (proxyEvent.getResponseSize() == 0L) {
                throw responseRelay.getException();
            }
        }
        // The remaining events fire in the order request, response header, response, complete. The
        // receiving buffer is cleared before the request and response events, and each output
        // stream is flushed after its events.
        proxyEvent.setReceivingBuffer(null);
        proxyEvent.setReceivingBufferLength(0);
        proxyContext.fireRequest(proxyEvent);
        outputStream2.flush();
        proxyContext.fireResponseHeader(proxyEvent);
        proxyEvent.setEndTime(System.currentTimeMillis());
        proxyEvent.setReceivingBuffer(null);
        proxyEvent.setReceivingBufferLength(0);
        proxyContext.fireResponse(proxyEvent);
        outputStream.flush();
        proxyContext.fireTransactionComplete(proxyEvent);
    }
}
