/*
 * Forwards UDP datagrams from a local port to one fixed target host and port. A single selector
 * thread, started by bind, reads the listening channel and every per-client outbound channel. Each
 * new client source address gets its own DatagramConnection with a fresh channel, so replies from
 * the target can go back to that client. Connections are held both in a list and in a map keyed by
 * client address, and the two must change together. Separately, enqueue and poll keep a growable
 * pool of DatagramHandler workers fed from a shared request queue.
 */
package com.xk72.proxy.forwarding;

import com.xk72.net.ConnectionCache;
import com.xk72.net.Resolver;
import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.base.AbstractServer;
import com.xk72.proxy.connect.ProxyCache;
import com.xk72.proxy.connect.ProxyConfigurable;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class DatagramForwardingProxyServer extends AbstractServer implements ProxyConfigurable, Runnable {
    /**
     * One buffer of this size is reused for every read. It can hold any UDP datagram, because the
     * UDP length field is 16 bits, and it can be shared because only the selector thread reads
     * into it.
     */
    private static final int BUFFER_SIZE = 65536;
    private static final int IDLE_TIMEOUT_MS = 900000;
    /**
     * Half the idle timeout. An expired connection is closed within one more interval, plus up to
     * one select wait.
     */
    private static final int CLEANUP_INTERVAL_MS = 450000;
    /**
     * Capped at a quarter of the idle timeout, so the cleanup check after select still runs when
     * no traffic arrives.
     */
    private static final int SELECT_TIMEOUT_MS = 225000;
    private static final long WAIT_TIMEOUT_MS = 1000L;
    private String targetHost;
    private int targetPort;
    DatagramChannel channel;
    private ByteBuffer buffer;
    private Thread thread;
    Resolver resolver;
    boolean enabled;
    /**
     * Connections in creation order, scanned by expireConnections; connectionMap holds the same
     * objects keyed by client SocketAddress.
     */
    private List connections;
    private Map connectionMap;
    private Selector selector;
    /**
     * Its monitor also guards waitingCount and is the one that idle handlers wait on.
     */
    private List pendingRequests;
    private ArrayList handlers;
    /**
     * Number of handlers blocked in poll; enqueue creates a new handler only when this is zero.
     */
    private int waitingCount;
    private int maxHandlers;
    private int minHandlers;
    ConnectionCache requestCache;
    ConnectionCache responseCache;
    private boolean debug;

    public DatagramForwardingProxyServer() {
        this.connections = new ArrayList();
        this.connectionMap = new HashMap();
        this.pendingRequests = new ArrayList();
        this.handlers = new ArrayList();
        this.minHandlers = 1;
        this.maxHandlers = 100;
        this.requestCache = new ProxyCache();
        this.responseCache = new ProxyCache();
    }

    public final boolean isBound() {
        return this.channel != null && this.channel.socket().isBound();
    }

    public final void bindPort(final int n) throws IOException {
        this.bind(new InetSocketAddress(n));
    }

    public final void bind(final SocketAddress socketAddress) throws IOException {
        // Runs at most once per instance. A later call throws, even after stop, because a closed
        // socket that was once bound still reports isBound as true.
        if (!this.isBound()) {
            (this.channel = DatagramChannel.open()).configureBlocking(false);
            this.channel.socket().bind(socketAddress);
            this.selector = Selector.open();
            // Interest set 1 is SelectionKey.OP_READ. No attachment is given, which is how run
            // tells this key apart from client keys.
            this.channel.register(this.selector, 1);
            this.buffer = ByteBuffer.allocate(65536);
            (this.thread = new Thread(this)).setPriority(5);
            this.thread.setDaemon(true);
            this.thread.start();
            return;
        }
        throw new BindException("DatagramForwardingProxyServer is already bound and cannot rebind");
    }

    // each argument is "localPort:targetHost:targetPort", optionally preceded by -debug
    public static void main(final String[] array) throws IOException, InterruptedException {
        // Read as each spec is handled, so -debug only affects the specs that come after it.
        boolean b = false;
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equals("-debug")) {
                b = true;
            }
            else {
                // "8000:localhost:9000" gives local port 8000, target host localhost and target
                // port 9000. Any other token count, such as an IPv6 literal with colons, is
                // rejected.
                final StringTokenizer stringTokenizer = new StringTokenizer(array[i], ":");
                if (stringTokenizer.countTokens() != 3) {
                    throw new IllegalArgumentException(array[i]);
                }
                final int int1 = Integer.parseInt(stringTokenizer.nextToken());
                final String nextToken = stringTokenizer.nextToken();
                final int int2 = Integer.parseInt(stringTokenizer.nextToken());
                final DatagramForwardingProxyServer datagramForwardingProxyServer = new DatagramForwardingProxyServer();
                datagramForwardingProxyServer.setTargetHost(nextToken);
                datagramForwardingProxyServer.setTargetPort(int2);
                datagramForwardingProxyServer.setDebug(b);
                datagramForwardingProxyServer.bindPort(int1);
                System.out.println("Started UDP forwarding " + int1 + " to " + nextToken + ":" + int2);
            }
        }
        // the server threads are daemons, so wait here until the JVM is stopped
        Thread.currentThread().join();
    }

    public void run() {
        // Deadline for the next idle-connection cleanup, first set one interval after the loop
        // starts.
        long currentTimeMillis = System.currentTimeMillis() + 450000L;
        while (this.thread != null) {
            try {
                if (this.selector.select(225000L) > 0) {
                    final Iterator iterator = this.selector.selectedKeys().iterator();
                    while (iterator.hasNext()) {
                        final SelectionKey selectionKey = (SelectionKey)iterator.next();
                        // Selected keys must be removed by hand, or the selector reports them
                        // again.
                        iterator.remove();
                        final DatagramConnection datagramConnection = (DatagramConnection)selectionKey.attachment();
                        // An attached key belongs to a client's outbound channel, so data from the
                        // target goes to that connection. An I/O failure drops only that
                        // connection.
                        if (datagramConnection != null) {
                            try {
                                datagramConnection.receive(this.buffer);
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                                this.dropConnection(datagramConnection);
                            }
                        }
                        else {
                            // Otherwise the key is the listening channel. Clear the shared buffer,
                            // read one datagram, and use its source address to find or create the
                            // client's connection.
                            this.buffer.clear();
                            final SocketAddress receive = this.channel.receive(this.buffer);
                            DatagramConnection datagramConnection2;
                            if (this.connectionMap.containsKey(receive)) {
                                datagramConnection2 = (DatagramConnection)this.connectionMap.get(receive);
                            }
                            else {
                                if (this.debug) {
                                    System.out.println("New connection from " + receive + " to " + this.targetHost + ":" + this.targetPort);
                                }
                                // New clients get their own channel, registered for reads with the
                                // connection attached, so that replies come back through the
                                // branch above.
                                final DatagramChannel open = DatagramChannel.open();
                                open.configureBlocking(false);
                                datagramConnection2 = new DatagramConnection(this, open, receive, new InetSocketAddress(this.targetHost, this.targetPort));
                                this.connectionMap.put(receive, datagramConnection2);
                                this.connections.add(datagramConnection2);
                                open.register(this.selector, 1, datagramConnection2);
                            }
                            try {
                                // If sending fails, the connection is dropped, and a later
                                // datagram from the same address creates a new one.
                                datagramConnection2.send(this.buffer);
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                                this.dropConnection(datagramConnection2);
                            }
                        }
                    }
                }
                // Checked after every select, including timeouts, and skipped while there are no
                // connections.
                if (!this.connections.isEmpty() && System.currentTimeMillis() >= currentTimeMillis) {
                    this.expireConnections();
                    currentTimeMillis = System.currentTimeMillis() + 450000L;
                }
            }
            catch (IOException ex) {
                // An IOException reaching here ends the loop; the trace is printed only if stop was
                // not the cause.
                if (this.thread != null) {
                    ex.printStackTrace();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Removes the connection from both collections before closing it, so a close failure is only
     * printed and leaves no stale entry.
     */
    private void dropConnection(final DatagramConnection datagramConnection) {
        this.connections.remove(datagramConnection);
        this.connectionMap.remove(datagramConnection.remoteAddress());
        try {
            datagramConnection.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void expireConnections() throws IOException {
        final long n = System.currentTimeMillis() - 900000L;
        for (int i = 0; i < this.connections.size(); ++i) {
            final DatagramConnection datagramConnection = (DatagramConnection)this.connections.get(i);
            if (datagramConnection.lastActivity() < n) {
                datagramConnection.close();
                // Decrementing i after removal stops the element that shifts into slot i from
                // being skipped.
                this.connections.remove(i--);
                this.connectionMap.remove(datagramConnection.remoteAddress());
            }
        }
    }

    /**
     * Locks pendingRequests, then handlers, in the same order as poll. A new handler is created
     * only if none is waiting and the pool holds fewer than maxHandlers (100); otherwise the
     * request waits in the queue.
     */
    public final void enqueue(final Request request) {
        synchronized (this.pendingRequests) {
            this.pendingRequests.add(request);
            synchronized (this.handlers) {
                if (this.waitingCount == 0) {
                    if (this.handlers.size() < this.maxHandlers) {
                        this.handlers.add(this.createHandler());
                    }
                    else {
                        System.out.println("DatagramForwardingProxyServer ran out of handlers, waiting for one to become available.");
                    }
                }
            }
            this.pendingRequests.notify();
        }
    }

    /**
     * Gives handlers requests in arrival order. A null result means the server stopped or this
     * handler was just removed from the pool.
     */
    public final Request poll(final ConnectionHandler connectionHandler) {
        synchronized (this.pendingRequests) {
            // Waits in 1000 ms steps and counts itself in waitingCount meanwhile, so enqueue does
            // not create an extra handler.
            while (this.thread != null && this.pendingRequests.isEmpty()) {
                ++this.waitingCount;
                try {
                    this.pendingRequests.wait(1000L);
                }
                catch (InterruptedException ex) {}
                --this.waitingCount;
                if (!this.pendingRequests.isEmpty()) {
                    continue;
                }
                // idle handlers beyond the minimum are retired
                synchronized (this.handlers) {
                    // After a wait that finds the queue empty, a handler beyond minHandlers (1)
                    // retires itself; the last handler keeps waiting.
                    if (this.handlers.size() > this.minHandlers) {
                        this.removeHandler(connectionHandler);
                        return null;
                    }
                    continue;
                }
            }
            return this.pendingRequests.isEmpty() ? null : (Request)this.pendingRequests.remove(0);
        }
    }

    private ConnectionHandler createHandler() {
        return new DatagramHandler(this);
    }

    private void removeHandler(final ConnectionHandler connectionHandler) {
        synchronized (this.handlers) {
            this.handlers.remove(connectionHandler);
        }
    }

    /**
     * Clearing thread ends the run loop and makes poll stop waiting; closing the selector and the
     * channel releases the listening socket.
     */
    public final void stop() {
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }
        if (this.selector != null) {
            try {
                this.selector.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (this.channel != null) {
            try {
                this.channel.close();
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    public final boolean isRunning() {
        return this.thread != null;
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

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        this.requestCache.setEnabled(enabled);
        this.responseCache.setEnabled(enabled);
    }

    public final Resolver getResolver() {
        return this.resolver;
    }

    public final void setResolver(final Resolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns -1 before bind, when there is no channel yet.
     */
    public final int getLocalPort() {
        if (this.channel != null) {
            return this.channel.socket().getLocalPort();
        }
        return -1;
    }

    private boolean isDebug() {
        return this.debug;
    }

    private void setDebug(final boolean debug) {
        this.debug = debug;
    }
}
