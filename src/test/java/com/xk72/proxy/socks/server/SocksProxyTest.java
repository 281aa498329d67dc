package com.xk72.proxy.socks.server;

import static org.junit.Assert.assertEquals;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ProxyTestSupport.Servers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * SOCKS 4 and 5 through the SOCKS server the proxy manager creates, relayed as they are or, on
 * the configured ports, proxied as HTTP.
 */
public class SocksProxyTest {

	@Rule
	public final Servers servers = new Servers();
	private final SOCKSProxyServer proxy = new SOCKSProxyServer();
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		// Without decryption, the relayed bytes pass through untouched.
		proxy.setDecryptSSL(false);
		recorder = servers.start(proxy);
	}

	private Socket connectSocks5() throws Exception {
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		DataInputStream in = new DataInputStream(client.getInputStream());
		// SOCKS 5 greeting: version 5, one method offered, method 0 (no authentication). The
		// server must pick method 0.
		out.write(new byte[] { 5, 1, 0 });
		out.flush();
		assertEquals(5, in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		// Connect request: version 5, command 1 (connect), reserved 0, address type 1 (IPv4) for
		// 127.0.0.1. writeShort then sends the port big-endian.
		out.write(new byte[] { 5, 1, 0, 1, 127, 0, 0, 1 });
		out.writeShort(servers.originPort());
		out.flush();
		assertEquals(5, in.readUnsignedByte());
		assertEquals("SOCKS 5 success", 0, in.readUnsignedByte());
		// Skips the reserved byte. The bound address must be IPv4, followed by four address bytes
		// and two port bytes.
		in.readUnsignedByte();
		assertEquals(1, in.readUnsignedByte());
		in.readFully(new byte[6]);
		return client;
	}

	private Response get(Socket client, String path) throws Exception {
		ProxyTestSupport.send(client, "GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + servers.originPort() + "\r\nConnection: close\r\n\r\n");
		return ProxyTestSupport.readResponse(client.getInputStream());
	}

	@Test
	public void socks5RelaysTheConnection() throws Exception {
		Socket client = connectSocks5();
		assertEquals("hello", get(client, "/hello").body);
		client.close();
		ProxyEvent event = recorder.awaitFirstCompleted();
		assertEquals("CONNECT", event.getMethod());
		assertEquals("socket", event.getProtocol());
		assertEquals(servers.originPort(), event.getRemotePort());
	}

	@Test
	public void socks4RelaysTheConnection() throws Exception {
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		DataInputStream in = new DataInputStream(client.getInputStream());
		// SOCKS 4 request: version 4, command 1 (connect), then the port, the IPv4 address, and
		// user id "u" ended by a NUL byte.
		out.write(new byte[] { 4, 1 });
		out.writeShort(servers.originPort());
		out.write(new byte[] { 127, 0, 0, 1, 'u', 0 });
		out.flush();
		// The reply starts with version byte 0, then 0x5a for granted, then six port and address
		// bytes that are ignored.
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
		// Connections to the listed ports are parsed and recorded as HTTP instead of being relayed
		// as a raw socket.
		proxy.setTransparentHTTPProxying(true);
		proxy.setTransparentHTTPProxyPorts(new int[] { servers.originPort() });
		Socket client = connectSocks5();
		// The origin's /echo answers with the method and the request body. A GET has no body, so
		// the answer is just "GET ".
		assertEquals("GET ", get(client, "/echo").body);
		client.close();
		ProxyEvent event = recorder.awaitFirstCompleted();
		assertEquals("GET", event.getMethod());
		assertEquals("http", event.getProtocol());
		assertEquals("/echo", event.getFile());
	}
}
