/*
 * Records when a TLS handshake finishes for its SslProxyConnection and lets other threads block
 * until it has; handshakeCompleted stores the peer certificates, then sets a flag and wakes
 * waiters on this object's monitor.
 */
package com.xk72.proxy.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

final class HandshakeListener implements HandshakeCompletedListener {
    private boolean completed;

    private SslProxyConnection connection;

    HandshakeListener(SslProxyConnection connection) {
        this.connection = connection;
    }

    public final void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
        try {
            connection.peerCertificates = handshakeCompletedEvent.getPeerCertificates();
        } catch (SSLPeerUnverifiedException exception) {
            System.err.println(exception);
        }
        synchronized (this) {
            completed = true;
            this.notifyAll();
        }
    }

    public final boolean awaitCompletion() {
        synchronized (this) {
            // The loop guards against spurious wakeups; interrupts are swallowed, so the wait ends
            // only on completion and the result is always true.
            while (!completed) {
                try {
                    this.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
        return true;
    }
}
