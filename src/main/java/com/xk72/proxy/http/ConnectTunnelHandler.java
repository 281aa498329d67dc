/*
 * Opens the upstream connection and, when a CONNECT request goes through an external proxy, sends
 * a CONNECT of its own to that proxy and reads the reply. connect passes one event in both roles
 * to negotiateTunnel, which connects only when no connection is open, then negotiates over the
 * inherited proxySocket and buffered streams. Non-CONNECT or direct requests send nothing. When
 * the reply status is not 200, the reply is relayed into an in-memory buffer, listener events are
 * fired from request header through transaction complete, and an exception holding the captured
 * bytes is thrown.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyConnection2;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.RoutingProxy;
import com.xk72.proxy.io.TextOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConnectTunnelHandler extends HttpUpstreamConnection {

    public ConnectTunnelHandler(RoutingProxy proxyContext) {
        super(proxyContext);
    }

    public void connect(ProxyEvent event)
            throws ProxyException, IOException {
        // The same event serves as both the request (host, port, method) and the exchange (header
        // to copy).
        negotiateTunnel(event, event);
    }

    protected final void negotiateTunnel(ProxyEvent proxyEvent, ProxyEvent proxyEvent1)
            throws ProxyException, IOException {
        
        // A connection that is already open is reused, so the CONNECT goes over the existing
        // socket without reconnecting.
        if (!this.isConnected())
            super.connect(proxyEvent);
        
        negotiateTunnelWith(proxyEvent, proxyEvent1);
        
    }

    // Sends CONNECT to the external proxy; any reply other than 200 is relayed and raised as an exception.
    private void negotiateTunnelWith(ProxyEvent proxyRequestEvent, ProxyEvent proxyExchangeEvent) 
            throws ProxyException, IOException {

        // Only a CONNECT routed to an external proxy is negotiated here; otherwise the method
        // returns without writing anything.
        if (proxySettings.usesExternalProxy(proxyRequestEvent.getHost(), proxyRequestEvent
                .getProtocol())
                && proxyRequestEvent.getMethod().equalsIgnoreCase("CONNECT")) {
            String host = proxyRequestEvent.getHost();
            // A resolved address takes priority over the host name, so the CONNECT line names the
            // IP address rather than the name.
            if (proxyRequestEvent.getRemoteAddress() != null) {
                host = proxyRequestEvent.getRemoteAddress().getHostAddress();
            }
            // The header is cloned so that replacing its first line and adding proxy authorization
            // leaves the client's header unchanged; clone copies the name and value lists.
            HttpFields httpfields = (HttpFields) proxyExchangeEvent.getRequestHeader().clone();
            httpfields.setFirstLine(new StringBuffer().append("CONNECT ").append(
                    host).append(":").append(proxyRequestEvent.getPortOrDefault()).
                    append(" ").append(proxyRequestEvent.getProtocolVersion()).toString());
            ProxyAuthorizer.addProxyAuthorization(proxySettings, proxyRequestEvent.getProtocol(), httpfields);
            httpfields.write(bufferedOutput);
            HttpFields httpfields1 = new HttpFields();
            // read leaves the first line null when the line it reads lacks "HTTP/", and throws
            // EOFException at end of stream.
            httpfields1.read(bufferedInput);
            String s = httpfields1.getFirstLine();
            if (s == null)
                throw new IOException("External proxy closed the connection before a response was received");
            // Success is taken from the status code 200, whatever the reason phrase says.
            if (httpfields1.getResponseStatus() != 200) {
                // Events are fired in transaction order so listeners record the failed CONNECT as
                // a complete request and response.
                proxySettings.fireRequestHeader(proxyRequestEvent);
                proxySettings.fireRequest(proxyRequestEvent);
                proxyRequestEvent.setResponseHeader(httpfields1);
                proxySettings.fireResponseHeader(proxyRequestEvent);
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                // The TextOutputStream over byteout captures the relayed response in memory
                // instead of sending it to the client.
                HttpExchange exchange = new HttpExchange(proxySettings, proxyRequestEvent, false, null, new TextOutputStream(byteout), new ProxyConnection2(proxySocket, bufferedInput, bufferedOutput), true, false);
                boolean flag = exchange.relayResponse(false);
                proxyRequestEvent.setReceivingBuffer(null);
                proxyRequestEvent.setReceivingBufferLength(0);
                proxySettings.fireResponse(proxyRequestEvent);
                proxySettings.fireTransactionComplete(proxyRequestEvent);
                // A true result from relayResponse closes the upstream connection before the
                // exception is thrown.
                if (flag)
                    close();
                // The exception carries the proxy's response bytes for the caller to use.
                throw new ConnectRemoteConnection.ExternalProxyNegotiationException(byteout.toByteArray());
            }
        }
    }
}
