package com.xk72.proxy.http;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;
import com.xk72.proxy.ExternalProxy;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ProxyTestSupport.Servers;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Upstream proxies: the proxy sends its traffic through another HTTP proxy, with Basic proxy
 * authentication, for plain requests and CONNECT tunnels, or through a SOCKS proxy.
 */
public class UpstreamProxyTest {

	@Rule
	public final Servers servers = new Servers();
	private final ProxyServerBase proxy = new ProxyServerBase();
	private RecordingListener upstreamRecorder;

	@Before
	public void setUp() throws Exception {
		servers.start(proxy);
	}

	/**
	 * Starts the upstream proxy and points the proxy's external proxy for the protocols at it.
	 */
	private ExternalProxy useUpstream(ProxyServerBase server, String[] protocols) throws Exception {
		// The upstream is a second proxy server started by the rule. Its recorder shows what
		// reached it.
		upstreamRecorder = servers.start(server);
		// Keyed by protocol name. Only the listed protocols get an upstream; the bypass test shows
		// https going direct when only http is listed.
		Map configurations = new HashMap();
		for (int i = 0; i < protocols.length; i++) {
			ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl c = new ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl();
			c.setHost("127.0.0.1");
			c.setPort(server.getLocalPort());
			// Every upstream here requires these same credentials. The tests check the
			// Proxy-Authorization header the upstream received.
			c.setRequiresAuthentication(true);
			c.setUsername("user");
			c.setPassword("pass");
			configurations.put(protocols[i], c);
		}
		ExternalProxy externalProxy = new ExternalProxy();
		// No bypass entries at first, so every host goes through the upstream.
		externalProxy.setBypassDomains(new ArrayList());
		externalProxy.setConfigurations(configurations);
		proxy.setExternalProxies(externalProxy);
		return externalProxy;
	}

	/**
	 * Gets /hello from the origin through the proxy.
	 */
	private void getHello() throws Exception {
		String request = "GET http://127.0.0.1:" + servers.originPort() + "/hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n";
		assertEquals("hello", ProxyTestSupport.exchange(proxy.getLocalPort(), request).body);
	}

	@Test
	public void httpThroughHttpProxyWithBasicAuthentication() throws Exception {
		useUpstream(new ProxyServerBase(), new String[] { "http" });
		getHello();
		ProxyEvent atUpstream = upstreamRecorder.awaitFirstCompleted();
		// The upstream recorded the request for /hello, so the proxy sent it onward instead of
		// going directly.
		assertEquals("/hello", atUpstream.getFile());
		assertEquals("Basic dXNlcjpwYXNz", atUpstream.getRequestHeader().getField("Proxy-Authorization"));
	}

	@Test
	public void connectThroughHttpProxy() throws Exception {
		useUpstream(new ProxyServerBase(), new String[] { "https" });
		int port = servers.originPort();
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		ProxyTestSupport.send(client, "CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n");
		// The proxy answers the CONNECT with an HTTP/1.0 status line.
		assertEquals("HTTP/1.0 200 Connection established", ProxyTestSupport.readHead(client.getInputStream()).statusLine);
		// The tunnel carries whatever the client sends; plain HTTP keeps the test simple
		ProxyTestSupport.send(client, "GET /hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		assertEquals("hello", response.body);
		client.close();
		ProxyEvent atUpstream = upstreamRecorder.awaitFirstCompleted();
		// The upstream saw a CONNECT carrying the credentials, so the tunnel itself runs through
		// it.
		assertEquals("CONNECT", atUpstream.getMethod());
		assertEquals("Basic dXNlcjpwYXNz", atUpstream.getRequestHeader().getField("Proxy-Authorization"));
	}

	@Test
	public void httpThroughSocksProxy() throws Exception {
		useUpstream(new SOCKSProxyServer(), new String[] { "socks" });
		getHello();
		ProxyEvent atUpstream = upstreamRecorder.awaitFirstCompleted();
		// A SOCKS upstream records a raw socket to the origin's port, not an HTTP exchange.
		assertEquals("socket", atUpstream.getProtocol());
		assertEquals(servers.originPort(), atUpstream.getPort());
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
		// A plain suffix match does not count: badexample.com ends with example.com but is no
		// subdomain of it.
		assertEquals(true, proxy.usesExternalProxy("badexample.com", "http"));
		// No upstream is configured for https here, so it goes direct regardless of bypass.
		assertEquals(false, proxy.usesExternalProxy("badexample.com", "https"));

		getHello();
		// Gives a request that wrongly went upstream time to be recorded before checking that none
		// did.
		Thread.sleep(200);
		assertEquals(0, upstreamRecorder.completed.size());
	}
}
