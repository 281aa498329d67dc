package com.xk72.proxy.transparent;

import static org.junit.Assert.assertEquals;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ProxyTestSupport.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Transparent proxying: the client sends its request as to the server itself, and the proxy finds
 * the server by the Host header.
 */
public class TransparentProxyServerTest {

	@Rule
	public final Servers servers = new Servers();
	private final TransparentProxyServer proxy = new TransparentProxyServer();
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		recorder = servers.start(proxy);
	}

	@Test
	public void findsTheServerByHostHeader() throws Exception {
		String host = "127.0.0.1:" + servers.originPort();
		// The request line has only a path, so the Host header is the one thing that tells the
		// proxy where to go.
		Response response = ProxyTestSupport.exchange(proxy.getLocalPort(), "GET /hello HTTP/1.1\r\nHost: " + host + "\r\n\r\n");
		assertEquals("hello", response.body);
		// A transparent proxy speaks to the client as the server would
		assertEquals("Keep-alive", response.header("Connection"));
		ProxyEvent event = recorder.awaitFirstCompleted();
		// The Host value is split into the event's host and port.
		assertEquals("127.0.0.1", event.getHost());
		assertEquals(servers.originPort(), event.getPort());
	}
}
