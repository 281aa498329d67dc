/*
 * Runs one accepted client connection on its own thread. It counts the connection in the context's
 * activeConnections and passes the socket to the handler. Any failure is logged to standard error.
 * In finally it lowers the count again and closes the client socket, even if the handler throws.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.net.Socket;

final class ConnectionThread extends Thread {

	private ConnectionHandler handler;
	private Socket clientSocket;
	private ProxyContext server;
	
	ConnectionThread(ProxyContext server, String t, ConnectionHandler handler, Socket clientSocket) {
		super(t);
		this.server = server;
		this.handler = handler;
		this.clientSocket = clientSocket;
	}

	public final void run() {
		try {
			server.activeConnections++;
			handler.handle(clientSocket);
		} catch (IOException e) {
			System.err.println("SocketProxyServer.run\t" + e);
			e.printStackTrace();
		} catch (ProxyException e) {
			System.err.println("SocketProxyServer.run\t" + e);
			e.printStackTrace();
		} catch (Throwable t) {
			System.err.println("SocketProxyServer.run");
			t.printStackTrace();
		} finally {
			server.activeConnections--;
			try {
				clientSocket.close();
			} catch (IOException e1) {
			}
		}
	}
	
}
