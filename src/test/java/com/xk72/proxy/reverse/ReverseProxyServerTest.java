package com.xk72.proxy.reverse;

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
 * A reverse proxy: a local port whose requests all go to one remote host and port.
 */
public class ReverseProxyServerTest {

	private HttpServer origin;
	private ReverseProxyServer proxy;
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		ProxyTestSupport.useTempConfig();
		origin = ProxyTestSupport.startOrigin();
		recorder = new RecordingListener();
		proxy = new ReverseProxyServer();
		proxy.setHost("127.0.0.1");
		proxy.setPort(origin.getAddress().getPort());
		proxy.setProxyListener(recorder);
		proxy.listen(0);
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop();
		origin.stop(0);
	}

	@Test
	public void forwardsToTheRemoteHostWithItsHostHeader() throws Exception {
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(5000);
		client.getOutputStream().write(("GET /hello HTTP/1.1\r\nHost: localhost:" + proxy.getLocalPort() + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		client.close();
		assertEquals("hello", response.body);
		assertEquals("127.0.0.1:" + origin.getAddress().getPort(), response.header("X-Host"));
		recorder.awaitCompleted(1);
		ProxyEvent event = (ProxyEvent) recorder.completed.get(0);
		assertEquals("/hello", event.getFile());
		assertEquals("localhost:" + proxy.getLocalPort(), event.getAttribute("ReverseProxyHandler.ORIGINAL_HOST"));
	}

	@Test
	public void redirectToTheRemoteHostIsPointedBackAtTheProxy() throws Exception {
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(5000);
		client.getOutputStream().write(("GET /redirect HTTP/1.1\r\nHost: localhost:" + proxy.getLocalPort() + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		client.close();
		assertEquals("http://localhost:" + proxy.getLocalPort() + "/hello", response.header("Location"));
	}
}
