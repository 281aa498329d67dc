/*
 * Opens an outgoing proxy connection, either plain through the inherited handler or, for https
 * events, through a tunnel wrapped in a client-mode SSLSocket. connect records which kind was
 * made, needsReconnect compares that with each new event, and awaitHandshake blocks until
 * HandshakeListener has filled peerCertificates.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.RoutingProxy;
import com.xk72.proxy.http.ConnectTunnelHandler;
import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.proxy.io.TextOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A proxy connection that supports SSL.
 */
public final class SslProxyConnection extends ConnectTunnelHandler {
    private ProxyEvent proxyEvent;

    /**
     * Set by HandshakeListener once the handshake completes; it is null until then.
     */
    Certificate[] peerCertificates;

    private HandshakeListener handshakeListener;

    private boolean secure;

    public SslProxyConnection(RoutingProxy proxyServer, ProxyEvent proxyEvent) {
        super(proxyServer);
        this.proxyEvent = proxyEvent;
    }

    public final Certificate[] getPeerCertificates() {
        return peerCertificates;
    }

    public final boolean awaitHandshake() {
        if (handshakeListener != null) {
            return handshakeListener.awaitCompletion();
        }
        // If no SSL connection was ever made, there is no handshake to wait for.
        return true;
    }

    private boolean isSecure() {
        return secure;
    }

    public final boolean needsReconnect(ProxyEvent proxyEvent) {
        final boolean secureRequest = proxyEvent.getProtocol().equals("https");
        // Switching between http and https always forces a new connection.
        if (secureRequest != isSecure()) {
            return true;
        } else {
            return super.needsReconnect(proxyEvent);
        }
    }

    public final void setProxyEvent(ProxyEvent proxyEvent) {
        this.proxyEvent = proxyEvent;
    }

    public final void connect(ProxyEvent proxyEvent) throws ProxyException, IOException {
        if (proxyEvent.getProtocol().equals("https")) {
            secure = true;
            // The tunnel is negotiated first over the plain proxySocket, using the new event and
            // the one stored at construction or by setProxyEvent.
            negotiateTunnel(proxyEvent, this.proxyEvent);
            connectSsl(proxyEvent);
        } else {
            secure = false;
            super.connect(proxyEvent);
        }
    }

    private void connectSsl(ProxyEvent proxyEvent) {
        try {
            SSLSocketFactory socketFactory = SSLContextFactory.getDefaultContext().getSocketFactory();

            // Layers TLS over the existing proxySocket; with autoClose set to true, closing this
            // socket also closes the underlying one.
            SSLSocket sslsocket = (SSLSocket)socketFactory.createSocket(
                    proxySocket,
                    proxyEvent.getHost(), proxyEvent.getPortOrDefault(),
                    true
            );

            handshakeListener = new HandshakeListener(this);
            // The listener is registered before startHandshake so that the completion event cannot
            // be missed.
            sslsocket.addHandshakeCompletedListener(handshakeListener);

            sslsocket.setUseClientMode(true);
            sslsocket.startHandshake();

            socket = sslsocket;

            bufferedOutput = new TextOutputStream(
                    new BufferedOutputStream(sslsocket.getOutputStream())
            );
            bufferedInput = new ProxyInputStream(sslsocket.getInputStream());

        } catch (IOException exception) {
            // sneakyThrow always throws, and the outer throw only satisfies the compiler, so the
            // IOException reaches callers unchecked.
            throw sneakyThrow(exception);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
