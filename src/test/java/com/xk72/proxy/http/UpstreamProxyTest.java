package com.xk72.proxy.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;
import com.xk72.proxy.ExternalProxy;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Upstream proxies: the proxy sends its traffic through another HTTP proxy, with Basic proxy
 * authentication, for plain requests and CONNECT tunnels, or through a SOCKS proxy.
 */
public class UpstreamProxyTest {

	private HttpServer origin;
	private ProxyServerBase proxy;
	private ProxyContext upstream;
	private RecordingListener upstreamRecorder;

	@Before
	public void setUp() throws Exception {
		ProxyTestSupport.useTempConfig();
		origin = ProxyTestSupport.startOrigin();
		proxy = new ProxyServerBase();
		proxy.listen(0);
		upstreamRecorder = new RecordingListener();
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop();
		upstream.stop();
		origin.stop(0);
	}

	/**
	 * Starts the upstream proxy and points the proxy's external proxy for the protocols at it.
	 */
	private ExternalProxy useUpstream(ProxyServerBase server, String[] protocols) throws Exception {
		upstream = server;
		server.setProxyListener(upstreamRecorder);
		server.listen(0);
		Map configurations = new HashMap();
		for (int i = 0; i < protocols.length; i++) {
			ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl c = new ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl();
			c.setHost("127.0.0.1");
			c.setPort(server.getLocalPort());
			c.setRequiresAuthentication(true);
			c.setUsername("user");
			c.setPassword("pass");
			configurations.put(protocols[i], c);
		}
		ExternalProxy externalProxy = new ExternalProxy();
		externalProxy.setBypassDomains(new ArrayList());
		externalProxy.setConfigurations(configurations);
		proxy.setExternalProxies(externalProxy);
		return externalProxy;
	}

	private Socket open() throws Exception {
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(5000);
		return client;
	}

	private void send(Socket client, String request) throws Exception {
		client.getOutputStream().write(request.getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
	}

	@Test
	public void httpThroughHttpProxyWithBasicAuthentication() throws Exception {
		useUpstream(new ProxyServerBase(), new String[] { "http" });
		Socket client = open();
		send(client, "GET http://127.0.0.1:" + origin.getAddress().getPort() + "/hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
		assertEquals("hello", ProxyTestSupport.readResponse(client.getInputStream()).body);
		client.close();
		upstreamRecorder.awaitCompleted(1);
		ProxyEvent atUpstream = (ProxyEvent) upstreamRecorder.completed.get(0);
		assertEquals("/hello", atUpstream.getFile());
		assertEquals("Basic dXNlcjpwYXNz", atUpstream.getRequestHeader().getField("Proxy-Authorization"));
	}

	@Test
	public void connectThroughHttpProxy() throws Exception {
		useUpstream(new ProxyServerBase(), new String[] { "https" });
		int port = origin.getAddress().getPort();
		Socket client = open();
		send(client, "CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n");
		assertEquals("HTTP/1.0 200 Connection established", ProxyTestSupport.readHead(client.getInputStream()).statusLine);
		// The tunnel carries whatever the client sends; plain HTTP keeps the test simple
		send(client, "GET /hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		assertEquals("hello", response.body);
		client.close();
		upstreamRecorder.awaitCompleted(1);
		ProxyEvent atUpstream = (ProxyEvent) upstreamRecorder.completed.get(0);
		assertEquals("CONNECT", atUpstream.getMethod());
		assertEquals("Basic dXNlcjpwYXNz", atUpstream.getRequestHeader().getField("Proxy-Authorization"));
	}

	@Test
	public void httpThroughSocksProxy() throws Exception {
		useUpstream(new SOCKSProxyServer(), new String[] { "socks" });
		Socket client = open();
		send(client, "GET http://127.0.0.1:" + origin.getAddress().getPort() + "/hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
		assertEquals("hello", ProxyTestSupport.readResponse(client.getInputStream()).body);
		client.close();
		upstreamRecorder.awaitCompleted(1);
		ProxyEvent atUpstream = (ProxyEvent) upstreamRecorder.completed.get(0);
		assertEquals("socket", atUpstream.getProtocol());
		assertEquals(origin.getAddress().getPort(), atUpstream.getPort());
	}

	/**
	 * A bypass entry covers the host and its subdomains, and no other host that merely ends with it.
	 */
	@Test
	public void bypassHostsAreReachedDirectly() throws Exception {
		ExternalProxy externalProxy = useUpstream(new ProxyServerBase(), new String[] { "http" });
		ArrayList bypass = new ArrayList();
		bypass.add("example.com");
		bypass.add("127.0.0.1");
		externalProxy.setBypassDomains(bypass);
		assertEquals(false, proxy.usesExternalProxy("example.com", "http"));
		assertEquals(false, proxy.usesExternalProxy("api.example.com", "http"));
		assertEquals(true, proxy.usesExternalProxy("badexample.com", "http"));
		assertEquals(false, proxy.usesExternalProxy("badexample.com", "https"));

		Socket client = open();
		send(client, "GET http://127.0.0.1:" + origin.getAddress().getPort() + "/hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
		assertEquals("hello", ProxyTestSupport.readResponse(client.getInputStream()).body);
		client.close();
		Thread.sleep(200);
		assertEquals(0, upstreamRecorder.completed.size());
	}
}
