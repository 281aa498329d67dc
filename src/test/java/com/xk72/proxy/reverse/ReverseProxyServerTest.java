package com.xk72.proxy.reverse;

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
 * A reverse proxy: a local port whose requests all go to one remote host and port.
 */
public class ReverseProxyServerTest {

	@Rule
	public final Servers servers = new Servers();
	private final ReverseProxyServer proxy = new ReverseProxyServer();
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		proxy.setHost("127.0.0.1");
		proxy.setPort(servers.originPort());
		recorder = servers.start(proxy);
	}

	/**
	 * Sends a GET for the path to the proxy, as a client that takes the proxy for the server.
	 */
	private Response get(String path) throws Exception {
		// The Host header names the proxy itself, as a client that takes the proxy for the server
		// would send.
		return ProxyTestSupport.exchange(proxy.getLocalPort(), "GET " + path + " HTTP/1.1\r\nHost: localhost:" + proxy.getLocalPort() + "\r\nConnection: close\r\n\r\n");
	}

	@Test
	public void forwardsToTheRemoteHostWithItsHostHeader() throws Exception {
		Response response = get("/hello");
		assertEquals("hello", response.body);
		// The origin sees the remote host and port in Host, not the localhost name the client
		// used.
		assertEquals("127.0.0.1:" + servers.originPort(), response.header("X-Host"));
		ProxyEvent event = recorder.awaitFirstCompleted();
		assertEquals("/hello", event.getFile());
		// The client's original Host is kept on the event as an attribute.
		assertEquals("localhost:" + proxy.getLocalPort(), event.getAttribute("ReverseProxyHandler.ORIGINAL_HOST"));
	}

	@Test
	public void redirectToTheRemoteHostIsPointedBackAtTheProxy() throws Exception {
		Response response = get("/redirect");
		// A Location naming the remote host is rewritten to the proxy's address, so the client
		// keeps coming back through the proxy.
		assertEquals("http://localhost:" + proxy.getLocalPort() + "/hello", response.header("Location"));
	}
}
