package com.xk72.proxy.transparent;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;

import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Transparent proxying: the client sends its request as to the server itself, and the proxy finds
 * the server by the Host header.
 */
public class TransparentProxyServerTest {

	private HttpServer origin;
	private TransparentProxyServer proxy;
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		ProxyTestSupport.useTempConfig();
		origin = ProxyTestSupport.startOrigin();
		recorder = new RecordingListener();
		proxy = new TransparentProxyServer();
		proxy.addListener(recorder);
		proxy.listen(0);
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop();
		origin.stop(0);
	}

	@Test
	public void findsTheServerByHostHeader() throws Exception {
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(5000);
		String host = "127.0.0.1:" + origin.getAddress().getPort();
		client.getOutputStream().write(("GET /hello HTTP/1.1\r\nHost: " + host + "\r\n\r\n").getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		client.close();
		assertEquals("hello", response.body);
		// A transparent proxy speaks to the client as the server would
		assertEquals("Keep-alive", response.header("Connection"));
		recorder.awaitCompleted(1);
		ProxyEvent event = (ProxyEvent) recorder.completed.get(0);
		assertEquals("127.0.0.1", event.getHost());
		assertEquals(origin.getAddress().getPort(), event.getPort());
	}
}
