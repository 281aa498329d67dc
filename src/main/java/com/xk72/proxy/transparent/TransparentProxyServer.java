package com.xk72.proxy.transparent;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ErrorResponse;
import com.xk72.proxy.ProxyConnection;
import com.xk72.proxy.connect.DnsAwareProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the main class for the transparent proxy server. In addition to the DnsAwareProxy, it maintains a list of all connections
 * made via the current transparent proxy so that the proxy will not accept incoming connections from one of these connections (i.e.
 * will not allow reentrant connections).
 */
public class TransparentProxyServer extends DnsAwareProxy {

    /**
     * Guarded by its own monitor, because accept and connect can run on different threads.
     */
    private List connections = new ArrayList();

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length != 1) {
            System.err.println("Usage: java TransparentProxyServer <port>");
            System.exit(1);
        }

        int port = Integer.parseInt(args[0]);

        TransparentProxyServer server = new TransparentProxyServer();
        server.listen(port);

        System.out.println("Started transparent proxy on " + port);
        // the server threads are daemons, so wait here until the JVM is stopped
        Thread.currentThread().join();
    }

    public TransparentProxyServer() {
        setTransparent(true);
    }

    protected final ConnectionHandler createHandler() {
        return new TransparentHandler(this);
    }

    /**
     * An incoming socket whose remote port and address match the local end of an outgoing
     * connection made by this proxy is a loop back into itself. Such a socket is answered with 403
     * and refused.
     */
    protected final boolean acceptsClient(Socket socket) {
        synchronized (connections) {
            for (Iterator i = connections.iterator(); i.hasNext();) {
                Socket connection = (Socket)i.next();
                if (socket.getPort() == connection.getLocalPort() &&
                    socket.getInetAddress().equals(connection.getLocalAddress())) {
                    try {
                        // Any failure to write the error is ignored, because the socket is
                        // rejected either way.
                        ErrorResponse.send(403, null, new ReentrantSocketException(), socket.getOutputStream());
                    } catch (IOException ignore) {
                    }
                    return false;
                }
            }
        }
        return super.acceptsClient(socket);
    }

    /**
     * Every outgoing connection is recorded so that acceptSocket can recognise it if it comes back
     * in. Entries are never removed here.
     */
    protected final ProxyConnection openConnection(String scheme, InetAddress localAddress, String host, int port) throws IOException {
        ProxyConnection result = super.openConnection(scheme, localAddress, host, port);
        synchronized (connections) {
            connections.add(result);
        }
        return result;
    }

    /**
     * Used only to carry the message for the 403 response, so it is never thrown.
     */
    private static class ReentrantSocketException extends Throwable {
        public String getLocalizedMessage() {
            return "Reentrant socket connection not allowed";
        }
    }

}
