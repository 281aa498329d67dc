package com.xk72.proxy.ssl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListenerChain;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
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

	/**
	 * The certificate authority shipped in the proxy's keystore resource, which signs the host
	 * certificates it makes.
	 */
	private static X509Certificate keystoreAuthority() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = SSLContextFactory.class.getResourceAsStream("/keystore");
		try {
			keyStore.load(in, SSLContextFactory.keyPassword);
		} finally {
			in.close();
		}
		return (X509Certificate) keyStore.getCertificate(SSLContextFactory.keyAlias);
	}

	@Before
	public void setUp() throws Exception {
		ProxyTestSupport.useTempConfig();
		origin = HttpsServer.create(new InetSocketAddress(ProxyTestSupport.LOOPBACK, 0), 0);
		origin.setHttpsConfigurator(new HttpsConfigurator(SSLContextFactory.createHostContext("127.0.0.1")));
		origin.createContext("/", ProxyTestSupport.startOriginHandler());
		origin.start();
		ProxyListenerChain chain = new ProxyListenerChain();
		recorder = new RecordingListener();
		chain.addListener(recorder);
		proxy = new ProxyServerBase();
		proxy.setTransparent(false);
		proxy.setProxyListener(chain);
		proxy.listen(0);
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
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(10000);
		OutputStream out = client.getOutputStream();
		out.write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.flush();
		Response established = ProxyTestSupport.readHead(client.getInputStream());
		assertEquals("HTTP/1.0 200 Connection established", established.statusLine);

		SSLSocket tls = (SSLSocket) SSLContextFactory.getDefaultContext().getSocketFactory().createSocket(client, "127.0.0.1", port, true);
		tls.startHandshake();
		OutputStream tlsOut = tls.getOutputStream();
		tlsOut.write(("GET /hello HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		tlsOut.flush();
		Response response = ProxyTestSupport.readResponse(tls.getInputStream());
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
		recorder.awaitCompleted(1);
		ProxyEvent tunnel = (ProxyEvent) recorder.completed.get(0);
		assertEquals("CONNECT", tunnel.getMethod());
		assertTrue(tunnel.getResponseSize() > 0);
	}

	@Test
	public void decryptsWithGeneratedCertificate() throws Exception {
		proxy.setDecryptSSL(true);
		Response response = getThroughTunnel();
		assertEquals("hello", response.body);
		// The client saw a certificate the proxy made, signed by its authority
		assertEquals(keystoreAuthority().getSubjectX500Principal().getName(), response.header("X-Test-Issuer"));
		recorder.awaitCompleted(1);
		ProxyEvent request = (ProxyEvent) recorder.completed.get(0);
		assertEquals("GET", request.getMethod());
		assertEquals("https", request.getProtocol());
		assertEquals("/hello", request.getFile());
		assertEquals(200, ((HttpFields) request.getResponseHeader()).getResponseStatus());
	}
}
