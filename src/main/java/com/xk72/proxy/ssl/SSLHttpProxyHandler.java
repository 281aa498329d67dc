package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyConnection2;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpExchange;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.proxy.io.HttpRequestReader;
import com.xk72.proxy.io.ProxyInputStream;
import com.xk72.proxy.io.SocketUpgrader;
import com.xk72.proxy.io.TextOutputStream;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLHttpProxyHandler extends HttpProxyHandler {

	private static String testEventKey = "SSLHttpProxyHandler.TEST_EVENT";

	public SSLHttpProxyHandler(ProxyContext proxyContext) {
		super(proxyContext);
		this.proxyContext = proxyContext;
	}

	protected final ProxyConnection2 tunnelConnect(ProxyEvent request, ProxyConnection2 existingConnection, ProxyInputStream in, TextOutputStream cout, Socket clientSocket) throws ProxyException, IOException {
		if (proxyContext instanceof SslProxyContext && ((SslProxyContext) proxyContext).isSslProxyingEnabled() && SslDetector.isSslSupported()) {
			return handleSslTunnel(request, existingConnection, in, cout, clientSocket);
		} else {
			return super.tunnelConnect(request, existingConnection, in, cout, clientSocket);
		}
	}

	private ProxyConnection2 handleSslTunnel(ProxyEvent tunnelRequest, ProxyConnection2 existingConnection, ProxyInputStream in, TextOutputStream cout, Socket clientSocket) {
		try {
			tunnelRequest.setAttribute(testEventKey, Boolean.TRUE);
			tunnelRequest.setProtocol("https");
			tunnelRequest.setFile("/");
			tunnelRequest.setDefaultPort(443);
			if (tunnelRequest.getPort() == tunnelRequest.getDefaultPort()) {
				tunnelRequest.setPort(-1);
			}
			String protocol = tunnelRequest.getProtocol(); // usually https
			String hostname = tunnelRequest.getHost();
			int port = tunnelRequest.getPort();
			proxyContext.fireRequestAddress(tunnelRequest);
			// Create a connection to the remote host
			SslProxyConnection serverConnection;
			if (existingConnection instanceof SslProxyConnection) {
				serverConnection = (SslProxyConnection) existingConnection;
				if (serverConnection.needsReconnect(tunnelRequest)) {
					serverConnection.close();
				}
				serverConnection.setProxyEvent(tunnelRequest);
			} else {
				if (existingConnection != null)
					existingConnection.close();
				serverConnection = new SslProxyConnection(proxyContext, tunnelRequest);
			}
			try {
				serverConnection.connect(tunnelRequest);
			} catch (ConnectRemoteConnection.ExternalProxyNegotiationException e) {
				// pass on the response from the external proxy
				cout.write(e.getBuffer());
				cout.flush();
				return serverConnection;
			}
			if (!proxyContext.isTransparent()) {
				cout.writeString("HTTP/1.0 200 Connection established\r\n\r\n");
				cout.flush();
			}
			// wait for serverConnection SSL handshake to complete.
			// after handshake we have the server certificate.
			serverConnection.awaitHandshake();
			int savedClientSocketPort = clientSocket.getPort();
			if (in.hasBufferedData()) {
				clientSocket = new SocketUpgrader(in, cout).getSocket();
			}
			String host = tunnelRequest.getHost();
			// build a new SSLContext using the serverConnection certificate
			SSLContext sslContext;
			if (serverConnection != null) {
				Certificate[] serverCertificateChain = serverConnection.getPeerCertificates();
				if (serverCertificateChain != null && serverCertificateChain.length > 0 && serverCertificateChain[0] instanceof X509Certificate) {
					// build the SSLContext with a custom host certificate
					X509Certificate cert = (X509Certificate) serverCertificateChain[0];
					sslContext = SSLContextFactory.createContextFromCertificate(cert);
				} else {
					// build SSLContext matching host name
					sslContext = SSLContextFactory.createHostContext(host);
				}
			} else {
				sslContext = SSLContextFactory.createHostContext(host);
			}
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			SSLSocket sslClientSocket = (SSLSocket) sslSocketFactory.createSocket(clientSocket, "localhost", savedClientSocketPort, true);
			sslClientSocket.setNeedClientAuth(false);
			sslClientSocket.setUseClientMode(false);
			final InputStream sslin = sslClientSocket.getInputStream();
			final OutputStream sslout = sslClientSocket.getOutputStream();
			ProxyInputStream pin = new ProxyInputStream(sslin);
			TextOutputStream pout = new TextOutputStream(new BufferedOutputStream(sslout));
			int requestNumber = 0;
			boolean transactionEventSent = false;
			ProxyEvent event = null;
			SslProxyConnection serverConnection2 = serverConnection;
			try {
				while (true) {
					requestNumber++;
					event = new ProxyEvent(proxyContext);
					event.setStartTime(requestNumber == 1 ? tunnelRequest.getStartTime() : System.currentTimeMillis());
					event.initWithTransaction(tunnelRequest);
					event.setProtocol(protocol); // usually https
					event.setHost(hostname);
					event.setPort(port);
					event.setFile("/");
					HttpFields requestFields = new HttpFields();
					HttpRequestReader httpRequestReader = new HttpRequestReader(pin);
					try {
						requestFields.read(httpRequestReader);
						while (requestFields.getFirstLine() != null && requestFields.getFirstLine().length() == 0) {
							// skip blank lines
							httpRequestReader.resetByteCount();
							httpRequestReader.resetStartTime();
							requestFields.read(httpRequestReader);
						}
					} catch (EOFException e) {
						if (requestNumber == 1) {
							tunnelRequest.setException(new ProxyException("No request was made. Possibly the certificate was rejected."));
							proxyContext.fireTransactionException(tunnelRequest);
						}
						return null;
					} catch (SocketException se) {
						if (requestNumber == 1) {
							tunnelRequest.setException(new ProxyException("The socket was closed before a request was made.", se));
							proxyContext.fireTransactionException(tunnelRequest);
						}
						return null;
					} catch (javax.net.ssl.SSLException e) {
						tunnelRequest.setException(e);
						proxyContext.fireTransactionException(tunnelRequest);
						return null;
					}
					if (!transactionEventSent) {
						proxyContext.fireConnect(tunnelRequest);
						transactionEventSent = true;
					}
					if (requestNumber > 1) {
						event.setStartTime(httpRequestReader.getStartTime());
					}
					// The request headers have been read, so announce the request
					proxyContext.fireConnect(event);
					event.setRequestHeader(requestFields);
					event.setRequestHeaderSize((int) httpRequestReader.getByteCount());
					requestFields.getFirstLine();
					if (requestFields.getFirstLine() == null) {
						throw new ProxyException("Invalid first line in request");
					}
					StringTokenizer firstLineSt = new StringTokenizer(requestFields.getFirstLine());
					String requestMethod;
					String requestFile;
					String requestProtocolVersion;
					try {
						requestMethod = firstLineSt.nextToken(); // should be GET, POST etc.
						requestFile = firstLineSt.nextToken();
						requestProtocolVersion = firstLineSt.nextToken();
					} catch (NoSuchElementException e) {
						throw new IOException("Invalid first proxy line \"" + requestFields.getFirstLine() + "\"");
					}
					event.setMethod(requestMethod);
					event.setProtocolVersion(requestProtocolVersion);
					if (tunnelRequest.getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null && requestFields.get("Host") != null) {
						String h = requestFields.get("Host");
						int p = h.indexOf(':');
						if (p != -1)
							h = h.substring(0, p);
						event.setHost(h);
					}
					proxyContext.fireRequestAddress(event);
					URL url;
					String parsedUrl = event.getProtocol() + "://" + event.getHost() + (event.getPort() != -1 ? ":" + event.getPort() : "") + (requestFile.startsWith("/") ? "" : "/")
							+ requestFile;
					try {
						url = new URL(parsedUrl);
					} catch (MalformedURLException e) {
						throw new IOException("Malformed HTTP URL \"" + parsedUrl + "\"");
					}
					String protocol2 = url.getProtocol();
					event.setHost(url.getHost());
					event.setPort(url.getPort());
					if (requestFile.startsWith("/")) {
						event.setFile(url.getFile());
					} else if (url.getFile().length() > 0) {
						event.setFile(url.getFile().substring(1));
					} else {
						event.setFile("");
					}
					event.setProtocol(protocol2);
					if (event.getPath().length() == 0) {
						event.setPath("/");
					}
					proxyContext.fireRequestURL(event);
					proxyContext.fireRequestHeader(event);
					if (serverConnection2.needsReconnect(event)) {
						if (serverConnection2 != serverConnection)
							serverConnection2.close();
						if (serverConnection.needsReconnect(event)) {
							serverConnection2 = new SslProxyConnection(proxyContext, tunnelRequest);
							try {
								serverConnection2.connect(event);
							} catch (ConnectRemoteConnection.ExternalProxyNegotiationException e) {
								// pass on the response from the external proxy
								pout.write(e.getBuffer());
								pout.flush();
								return null;
							}
						} else {
							serverConnection2 = serverConnection;
						}
					}
					HttpExchange httpExchange = new HttpExchange(proxyContext, event, requestNumber > 1, pin, pout, serverConnection2, false, true);
					switch (httpExchange.sendRequest()) {
					case 1:
						serverConnection.flushStreams();
						serverConnection2.flushStreams();
						continue;
					case 2:
						return null;
					default:
						continue;
					}
				}
			} catch (SocketException e) {
				handleSocketException(event, e);
				return null;
			} catch (IOException e) {
				handleIoException(event, e);
				return null;
			} catch (ProxyException e) {
				throw e;
			} finally {
				serverConnection.close();
				if (serverConnection2 != serverConnection) {
					serverConnection2.close();
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static SSLContext selectSslContext(SslProxyConnection serverConnection, String host) {
		SSLContext sslContext;
		if (serverConnection != null) {
			Certificate[] serverCertificateChain = serverConnection.getPeerCertificates();
			if (serverCertificateChain != null && serverCertificateChain.length > 0 && serverCertificateChain[0] instanceof X509Certificate) {
				// build the SSLContext with a custom host certificate
				X509Certificate cert = (X509Certificate) serverCertificateChain[0];
				sslContext = SSLContextFactory.createContextFromCertificate(cert);
			} else {
				// build SSLContext matching host name
				sslContext = SSLContextFactory.createHostContext(host);
			}
		} else {
			sslContext = SSLContextFactory.createHostContext(host);
		}
		return sslContext;
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
