package com.xk72.proxy.ssl.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ProxyTestSupport.Servers;
import com.xk72.proxy.http.HttpFields;

import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * HTTP proxying through the server the proxy manager creates: requests on one kept-alive client
 * connection reach the origin and every exchange reaches the listener.
 */
public class HttpProxyingTest {

	@Rule
	public final Servers servers = new Servers();
	private final ProxyServerBase proxy = new ProxyServerBase();
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		// Decryption and transparent mode are off, so these are plain proxy requests with absolute
		// URLs.
		proxy.setDecryptSSL(false);
		proxy.setTransparent(false);
		recorder = servers.start(proxy);
	}

	@Test
	public void getPostAndChunkedOnOneConnection() throws Exception {
		String base = "http://127.0.0.1:" + servers.originPort();
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		// All three requests share this connection. Each response must be read in full before the
		// next request, or the next read starts mid-body.
		InputStream in = client.getInputStream();

		ProxyTestSupport.send(client, "GET " + base + "/hello HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
		Response get = ProxyTestSupport.readResponse(in);
		assertEquals("HTTP/1.1 200 OK", get.statusLine);
		assertEquals("hello", get.body);
		// The HTTP/1.1 client did not ask to close, so the proxy keeps the connection alive for
		// the next request.
		assertEquals("Keep-alive", get.header("Proxy-Connection"));

		// Content-Length 9 is exactly "name=body". Any mismatch would stall the exchange or spill
		// bytes into the next request.
		ProxyTestSupport.send(client, "POST " + base + "/echo HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 9\r\n\r\nname=body");
		Response post = ProxyTestSupport.readResponse(in);
		assertEquals("POST name=body", post.body);

		ProxyTestSupport.send(client, "GET " + base + "/chunked HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
		Response chunked = ProxyTestSupport.readResponse(in);
		// Chunked coding passes through unchanged to an HTTP/1.1 client, unlike the HTTP/1.0 case
		// in HttpExchangeTest.
		assertEquals("chunked", chunked.header("Transfer-Encoding"));
		assertEquals("first part, second part", chunked.body);
		client.close();

		recorder.awaitCompleted(3);
		assertEquals(3, recorder.completed.size());
		// Events are recorded in request order, so index 1 is the POST and index 2 the chunked
		// GET.
		ProxyEvent postEvent = (ProxyEvent) recorder.completed.get(1);
		assertEquals("POST", postEvent.getMethod());
		assertEquals("/echo", postEvent.getFile());
		// The request size counts only the 9 body bytes.
		assertEquals(9, postEvent.getRequestSize());
		assertEquals(200, ((HttpFields) postEvent.getResponseHeader()).getResponseStatus());
		assertEquals("9", postEvent.getRequestHeader().getField("Content-Length"));
		ProxyEvent chunkedEvent = (ProxyEvent) recorder.completed.get(2);
		assertEquals("chunked", chunkedEvent.getResponseHeader().getField("Transfer-Encoding"));
		// Each request went through the URL, header and response header stages in that order
		assertEquals(Arrays.asList(new Integer[] { 10, 20, 50, 10, 20, 50, 10, 20, 50 }), recorder.stages);
		assertTrue(recorder.failed.isEmpty());
	}

	/**
	 * The client authenticates to the proxy, so an NTLM challenge from the server reaches it as a
	 * proxy challenge, and its NTLM proxy credentials reach the server as Authorization.
	 */
	@Test
	public void ntlmChallengeBecomesProxyAuthentication() throws Exception {
		String url = "http://127.0.0.1:" + servers.originPort() + "/ntlm";
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		ProxyTestSupport.send(client, "GET " + url + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
		Response challenge = ProxyTestSupport.readResponse(client.getInputStream());
		// The server's challenge reaches the client as a proxy challenge with status 407.
		assertEquals("HTTP/1.1 407 Proxy Authentication Required", challenge.statusLine);
		assertEquals("NTLM", challenge.header("Proxy-Authenticate"));
		// WWW-Authenticate is removed, so the client answers only the proxy challenge.
		assertEquals(null, challenge.header("WWW-Authenticate"));
		client.close();

		// A new connection, because the first was closed. The /ntlm handler echoes the
		// Authorization it receives as its body.
		Response authorized = ProxyTestSupport.exchange(proxy.getLocalPort(), "GET " + url + " HTTP/1.1\r\nHost: 127.0.0.1\r\nProxy-Authorization: NTLM TlRMTVNTUAABAAAA\r\n\r\n");
		assertEquals("NTLM TlRMTVNTUAABAAAA", authorized.body);
	}
}
