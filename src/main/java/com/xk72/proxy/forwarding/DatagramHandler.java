package com.xk72.proxy.forwarding;

import com.xk72.proxy.ConnectionHandler;

import java.io.IOException;
import java.net.Socket;

/**
 * A worker of a DatagramForwardingProxyServer: on its own thread it sends the held-back datagrams
 * the server queues, until the server stops or retires it.
 */
final class DatagramHandler implements ConnectionHandler, Runnable {

	private DatagramForwardingProxyServer server;

	DatagramHandler(DatagramForwardingProxyServer server) {
		this.server = server;
		// The worker starts from the constructor; as a daemon thread, it never keeps the JVM alive
		// over a pending queue.
		Thread t = new Thread(this, getClass().getName());
		t.setDaemon(true);
		t.start();
	}

	public final void run() {
		Request request;
		// null from poll is the only normal way out of the loop.
		while ((request = server.poll(this)) != null) {
			try {
				request.send();
			} catch (IOException e) {
				// The channel was closed when its connection expired or the server stopped
			} catch (InterruptedException e) {
				// Interrupted while waiting for the send time: the worker quits and that datagram
				// is dropped.
				return;
			}
		}
	}

	/**
	 * Datagrams come from the server's queue, never from a socket.
	 */
	public final void handle(Socket socket) {
		throw new UnsupportedOperationException("DatagramHandler serves queued datagrams only");
	}
}
