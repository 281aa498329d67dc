/*
 * Accepts client connections on a server socket and gives each one its own handler thread. The
 * first listen call binds a socket and starts one daemon accept thread. A later call with a
 * different address rebinds without a new thread, because run reads serverSocket again on each
 * pass. Each accepted socket is checked against the access policy, then handed to a handler from
 * createHandler on a ConnectionThread. stop clears acceptThread and closes the socket, which ends
 * the loop once accept fails.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ProxyConfigSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public abstract class ProxyContext extends RoutingProxy implements ProxyConfigSource, Runnable {

	private ServerSocket serverSocket;
	private Thread acceptThread;
	private boolean logging;
	private boolean transparent;
	private boolean forwarding;
	private SocketAddress boundAddress;
	/**
	 * ConnectionThread raises this before each handler run and lowers it after; it is
	 * package-private so that thread can reach it.
	 */
	int activeConnections = 0;

	public final boolean isListening()
	{
		return this.serverSocket != null;
	}
	
	
	public final void listen(int port) throws IOException
	{
		// Out-of-range ports become 0, which asks the system for any free port; for example, 70000
		// ends up on an ephemeral port.
		if ((port < 0) || (port > 65535))
		{
			port = 0;
		}
		
		listen(new InetSocketAddress(port));
	}
	
	public final void listen(SocketAddress socketAddress) throws IOException
	{
		if (!isListening())
		{
			// The socket is bound before the thread starts, so a bind failure leaves no accept
			// thread running.
			serverSocket = bindServerSocket(socketAddress);
			boundAddress = socketAddress;
			acceptThread = new Thread(this, getClass().getName());
			acceptThread.setPriority(Thread.NORM_PRIORITY);
			acceptThread.setDaemon(true);
			acceptThread.start();
		}
		else if (!socketAddress.equals(boundAddress))
		{
			// Bind to the new address first, then close the previous socket
			ServerSocket toClose = serverSocket;
			serverSocket = bindServerSocket(socketAddress);
			boundAddress = socketAddress;
			// Closing the old socket makes the blocked accept fail; run sees that serverSocket has
			// changed, prints nothing, and loops onto the new socket. Listening again on the same
			// address does nothing.
			toClose.close();
		}
	}
	
	private static ServerSocket bindServerSocket(SocketAddress socketAddress) throws IOException
	{
		ServerSocket serverSocket = new ServerSocket();
		serverSocket.bind(socketAddress);
		return serverSocket;
	}
	
	protected abstract ConnectionHandler createHandler();

	private static InputStream wrapInputStream(InputStream is) {
		return is;
	}

	private static OutputStream wrapOutputStream(OutputStream os) {
		return os;
	}

	/**
	 * With no access policy every client is accepted; otherwise the client's IP address decides.
	 * Subclasses may override this.
	 */
	protected boolean acceptsClient(Socket socket) {
		if (session != null) {
			return session.isAddressAllowed(socket.getInetAddress());
		} else {
			return true;
		}
	}

	public void run() {
		while (this.acceptThread != null) {
			// A local copy lets the catch block tell whether the socket that failed is still the
			// current one.
			ServerSocket serverSocket = this.serverSocket;
			try {
				Socket clientSocket = serverSocket.accept();
				if (!acceptsClient(clientSocket)) {
					clientSocket.close();
					continue;
				}
				ConnectionHandler handler = createHandler();
				// Each handler thread is named after its handler's class.
				Thread t = new ConnectionThread(this, handler.getClass().getName(), handler, clientSocket);
				t.setPriority(Thread.NORM_PRIORITY);
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// Errors are printed only while the server still runs on the same socket, because
				// stop and rebind close the socket on purpose and the accept failure that follows
				// is expected.
				if (this.acceptThread != null && serverSocket == this.serverSocket) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void handleConnection(Socket clientSocket) throws IOException {
		if (!acceptsClient(clientSocket)) {
			clientSocket.close();
			return;
		}
		ConnectionHandler handler = createHandler();
		Thread t = new ConnectionThread(this, handler.getClass().getName(), handler, clientSocket);
		t.setPriority(Thread.NORM_PRIORITY);
		t.setDaemon(true);
		t.start();
	}

	public final void stop() throws IOException
	{
		if (acceptThread != null)
		{
			// Nulling acceptThread is what ends the run loop; interrupting does not wake a blocked
			// ServerSocket.accept, but closing the socket below makes it throw.
			acceptThread.interrupt();
			acceptThread = null;
		}
		if (serverSocket != null)
		{
			serverSocket.close();
			serverSocket = null;
		}
	}
	
	public final boolean isRunning()
	{
		return acceptThread != null;
	}
	
	public final int getLocalPort()
	{
		return serverSocket.getLocalPort();
	}
	
	public final boolean isLogging()
	{
		return logging;
	}
	
	public final void setLogging(boolean newVal)
	{
		logging = newVal;
	}


	/**
	 * A transparent proxy gets requests meant for the server itself, so it names the target by
	 * the Host header and sends no CONNECT reply.
	 */
	public final boolean isTransparent()
	{
		return transparent;
	}

	public final void setTransparent(boolean newVal)
	{
		transparent = newVal;
	}

	/**
	 * A forwarding proxy sends every connection to one fixed target.
	 */
	public final void setForwarding(boolean newVal)
	{
		forwarding = newVal;
	}

}
