/*
 * Handles one accepted client socket for TcpForwardingProxy. It connects to the owner's target
 * host and port, relays data both ways until one side stops, and then closes the outbound socket
 * in every case. Failures while connecting reach the caller. Failures during the relay are
 * recorded on the event and reported to listeners instead of being thrown.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ConnectionHandlerBase;
import com.xk72.proxy.server.ProxyContext;

import java.io.IOException;
import java.net.Socket;

public final class ForwardingHandler extends ConnectionHandlerBase {
    private TcpForwardingProxy owner;
    
    public ForwardingHandler(final TcpForwardingProxy owner, final ProxyContext proxyContext) {
        super(proxyContext);
        this.owner = owner;
    }
    
    public final void handle(final Socket socket) throws ProxyException, IOException {
        final ProxyEvent proxyEvent = new ProxyEvent(this.proxyContext);
        final Socket connect = TcpForwardingProxy.connect(proxyEvent, socket, this.owner.targetHost, this.owner.targetPort);
        try {
            TcpForwardingProxy.relay(proxyEvent, socket, connect);
        }
        catch (Exception exception) {
            proxyEvent.setTransactionEndIfUnset(System.currentTimeMillis());
            proxyEvent.setException(exception);
            this.proxyContext.fireTransactionException(proxyEvent);
        }
        finally {
            try {
                connect.close();
            }
            catch (IOException ex2) {}
        }
    }
}
