package com.xk72.proxy.http;

import static org.junit.Assert.assertEquals;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ProxyTestSupport.Servers;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.net.Socket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The rules of one proxied exchange for HTTP/1.0 clients: the connection is not kept alive, and a
 * content-encoded body is decoded for them.
 */
public class HttpExchangeTest {

	@Rule
	public final Servers servers = new Servers();
	private final ProxyServerBase proxy = new ProxyServerBase();
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		recorder = servers.start(proxy);
	}

	private Socket get(String path) throws Exception {
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		ProxyTestSupport.send(client, "GET http://127.0.0.1:" + servers.originPort() + path + " HTTP/1.0\r\n\r\n");
		return client;
	}

	@Test
	public void http10ClientConnectionIsClosed() throws Exception {
		Socket client = get("/hello");
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		assertEquals("hello", response.body);
		assertEquals("Close", response.header("Proxy-Connection"));
		assertEquals(-1, client.getInputStream().read());
		client.close();
	}

	@Test
	public void encodedBodyIsDecodedForHttp10Client() throws Exception {
		Socket client = get("/gzip");
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		client.close();
		assertEquals("hello, unzipped", response.body);
		assertEquals(null, response.header("Content-Encoding"));
		ProxyEvent event = recorder.awaitFirstCompleted();
		assertEquals(true, event.isResponseBodyDecoded());
		assertEquals("gzip", event.getResponseHeader().getField("Content-Encoding"));
	}
}
