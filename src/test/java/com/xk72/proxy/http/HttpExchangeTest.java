package com.xk72.proxy.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of one proxied exchange for HTTP/1.0 clients: the connection is not kept alive, and a
 * content-encoded body is decoded for them.
 */
public class HttpExchangeTest {

	private HttpServer origin;
	private ProxyServerBase proxy;
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		ProxyTestSupport.useTempConfig();
		origin = ProxyTestSupport.startOrigin();
		recorder = new RecordingListener();
		proxy = new ProxyServerBase();
		proxy.setProxyListener(recorder);
		proxy.listen(0);
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop();
		origin.stop(0);
	}

	private Socket get(String path) throws Exception {
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(5000);
		client.getOutputStream().write(("GET http://127.0.0.1:" + origin.getAddress().getPort() + path + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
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
		recorder.awaitCompleted(1);
		ProxyEvent event = (ProxyEvent) recorder.completed.get(0);
		assertEquals(true, event.isResponseBodyDecoded());
		assertEquals("gzip", event.getResponseHeader().getField("Content-Encoding"));
	}
}
