package com.xk72.proxy;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves one accepted client connection until it is done with it.
 */
public interface ConnectionHandler {

	/**
	 * Returns once the connection is done with; an exception reports a failure to serve it.
	 */
	public void handle(Socket socket) throws ProxyException, IOException;
}
