package com.xk72.proxy.ssl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HTTPS through the HTTP proxy server: a CONNECT tunnel while SSL decryption is off, and with it
 * on the proxy ending TLS with a certificate it makes for the host and reporting the decrypted
 * request.
 */
public class HttpsProxyingTest {

	private HttpsServer origin;
	private ProxyServerBase proxy;
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		origin = HttpsServer.create(new InetSocketAddress(ProxyTestSupport.LOOPBACK, 0), 0);
		origin.setHttpsConfigurator(new HttpsConfigurator(SSLContextFactory.createHostContext("127.0.0.1")));
		origin.createContext("/", ProxyTestSupport.startOriginHandler());
		origin.start();
		proxy = new ProxyServerBase();
		// Not transparent, so the CONNECT is handled as an ordinary proxy request.
		proxy.setTransparent(false);
		recorder = ProxyTestSupport.startProxy(proxy);
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop();
		origin.stop(0);
	}

	/**
	 * Opens a CONNECT tunnel to the origin, starts TLS through it and sends one GET.
	 */
	private Response getThroughTunnel() throws Exception {
		int port = origin.getAddress().getPort();
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		ProxyTestSupport.send(client, "CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n");
		Response established = ProxyTestSupport.readHead(client.getInputStream());
		assertEquals("HTTP/1.0 200 Connection established", established.statusLine);

		// TLS is layered over the already open tunnel socket. autoClose is true, so closing tls
		// also closes client.
		SSLSocket tls = (SSLSocket) SSLContextFactory.getDefaultContext().getSocketFactory().createSocket(client, "127.0.0.1", port, true);
		tls.startHandshake();
		OutputStream tlsOut = tls.getOutputStream();
		tlsOut.write(("GET /hello HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		tlsOut.flush();
		Response response = ProxyTestSupport.readResponse(tls.getInputStream());
		// The leaf certificate's issuer is kept as an extra header, so tests can compare it after
		// the socket is closed.
		String issuer = ((X509Certificate) tls.getSession().getPeerCertificates()[0]).getIssuerX500Principal().getName();
		response.headers += "X-Test-Issuer: " + issuer + "\r\n";
		tls.close();
		return response;
	}

	@Test
	public void connectTunnelWhenDecryptionIsOff() throws Exception {
		proxy.setDecryptSSL(false);
		Response response = getThroughTunnel();
		assertEquals("hello", response.body);
		ProxyEvent tunnel = recorder.awaitFirstCompleted();
		assertEquals("CONNECT", tunnel.getMethod());
		// Without decryption the proxy sees only the tunnel. It records one CONNECT, and the
		// relayed TLS bytes give a non-zero response size.
		assertTrue(tunnel.getResponseSize() > 0);
	}

	@Test
	public void decryptsWithGeneratedCertificate() throws Exception {
		proxy.setDecryptSSL(true);
		Response response = getThroughTunnel();
		assertEquals("hello", response.body);
		// The client saw a certificate the proxy made, signed by its authority
		assertEquals(ProxyTestSupport.keystoreAuthority().getSubjectX500Principal().getName(), response.header("X-Test-Issuer"));
		ProxyEvent request = recorder.awaitFirstCompleted();
		// With decryption, the first completed event is the GET from inside TLS, not the CONNECT.
		assertEquals("GET", request.getMethod());
		assertEquals("https", request.getProtocol());
		assertEquals("/hello", request.getFile());
		assertEquals(200, ((HttpFields) request.getResponseHeader()).getResponseStatus());
	}
}
