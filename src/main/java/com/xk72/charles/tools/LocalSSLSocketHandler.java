/*
 * Serves a file over TLS. Each accepted plain socket is wrapped in a server-side SSL socket built
 * from a host context created for localhost, then passed to the plain file handler's normal
 * processing.
 */
package com.xk72.charles.tools;

import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class LocalSSLSocketHandler extends PlainFileHandler {
	public LocalSSLSocketHandler(File f) throws IOException {
		super(f);
	}

	protected final void handleSocket(Socket s) throws IOException {
		// A context is created on every accepted connection rather than once per handler.
		SSLContext hostContext = SSLContextFactory.createHostContext("localhost");

		SSLSocketFactory myfact = null;

		myfact = hostContext.getSocketFactory();

		// wrap the accepted socket as the server side of an SSL connection
		SSLSocket mysock = (SSLSocket)myfact.createSocket(s, "localhost", s.getLocalPort(), true);
		// No client certificate is requested, and client mode is off, so this end runs the server
		// side of the handshake.
		mysock.setNeedClientAuth(false);
		mysock.setUseClientMode(false);
		
		super.handleSocket(mysock);
	}
}
