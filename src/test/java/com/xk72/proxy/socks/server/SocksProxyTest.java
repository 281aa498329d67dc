package com.xk72.proxy.socks.server;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListenerChain;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SOCKS 4 and 5 through the SOCKS server the proxy manager creates, relayed as they are or, on
 * the configured ports, proxied as HTTP.
 */
public class SocksProxyTest {

	private HttpServer origin;
	private SOCKSProxyServer proxy;
	private RecordingListener recorder;
	private int originPort;

	@Before
	public void setUp() throws Exception {
		ProxyTestSupport.useTempConfig();
		origin = ProxyTestSupport.startOrigin();
		originPort = origin.getAddress().getPort();
		ProxyListenerChain chain = new ProxyListenerChain();
		recorder = new RecordingListener();
		chain.addListener(recorder);
		proxy = new SOCKSProxyServer();
		proxy.setDecryptSSL(false);
		proxy.setProxyListener(chain);
		proxy.listen(0);
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop();
		origin.stop(0);
	}

	private Socket connectSocks5() throws Exception {
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(5000);
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		DataInputStream in = new DataInputStream(client.getInputStream());
		out.write(new byte[] { 5, 1, 0 });
		out.flush();
		assertEquals(5, in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		out.write(new byte[] { 5, 1, 0, 1, 127, 0, 0, 1 });
		out.writeShort(originPort);
		out.flush();
		assertEquals(5, in.readUnsignedByte());
		assertEquals("SOCKS 5 success", 0, in.readUnsignedByte());
		in.readUnsignedByte();
		assertEquals(1, in.readUnsignedByte());
		in.readFully(new byte[6]);
		return client;
	}

	private Response get(Socket client, String path) throws Exception {
		client.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + originPort + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
		return ProxyTestSupport.readResponse(client.getInputStream());
	}

	@Test
	public void socks5RelaysTheConnection() throws Exception {
		Socket client = connectSocks5();
		assertEquals("hello", get(client, "/hello").body);
		client.close();
		recorder.awaitCompleted(1);
		ProxyEvent event = (ProxyEvent) recorder.completed.get(0);
		assertEquals("CONNECT", event.getMethod());
		assertEquals("socket", event.getProtocol());
		assertEquals(originPort, event.getRemotePort());
	}

	@Test
	public void socks4RelaysTheConnection() throws Exception {
		Socket client = new Socket(ProxyTestSupport.LOOPBACK, proxy.getLocalPort());
		client.setSoTimeout(5000);
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		DataInputStream in = new DataInputStream(client.getInputStream());
		out.write(new byte[] { 4, 1 });
		out.writeShort(originPort);
		out.write(new byte[] { 127, 0, 0, 1, 'u', 0 });
		out.flush();
		assertEquals(0, in.readUnsignedByte());
		assertEquals("SOCKS 4 granted", 0x5a, in.readUnsignedByte());
		in.readFully(new byte[6]);
		assertEquals("hello", get(client, "/hello").body);
		client.close();
		recorder.awaitCompleted(1);
		assertEquals(1, recorder.completed.size());
	}

	@Test
	public void configuredPortIsProxiedAsHttp() throws Exception {
		proxy.setTransparentHTTPProxying(true);
		proxy.setTransparentHTTPProxyPorts(new int[] { originPort });
		Socket client = connectSocks5();
		client.getOutputStream().write(("GET /echo HTTP/1.1\r\nHost: 127.0.0.1:" + originPort + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
		assertEquals("GET ", ProxyTestSupport.readResponse(client.getInputStream()).body);
		client.close();
		recorder.awaitCompleted(1);
		ProxyEvent event = (ProxyEvent) recorder.completed.get(0);
		assertEquals("GET", event.getMethod());
		assertEquals("http", event.getProtocol());
		assertEquals("/echo", event.getFile());
	}
}
