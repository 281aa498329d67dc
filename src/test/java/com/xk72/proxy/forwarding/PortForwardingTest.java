package com.xk72.proxy.forwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.throttle.Throttler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;

/**
 * Port forwarding: TCP connections and UDP datagrams from a local port to one target.
 */
public class PortForwardingTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts from the configuration that ProxyTestSupport
		// sets up.
		ProxyTestSupport.useTempConfig();
	}

	@Test
	public void tcpConnectionReachesTheTarget() throws Exception {
		HttpServer origin = ProxyTestSupport.startOrigin();
		TcpForwardingProxy proxy = new TcpForwardingProxy();
		proxy.setTargetHost("127.0.0.1");
		// Every connection to the proxy goes to this one host and port. The event reports this
		// port, not the proxy's own.
		proxy.setTargetPort(origin.getAddress().getPort());
		RecordingListener recorder = ProxyTestSupport.startProxy(proxy);
		try {
			String request = "GET /hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n";
			assertEquals("hello", ProxyTestSupport.exchange(proxy.getLocalPort(), request).body);
			ProxyEvent event = recorder.awaitFirstCompleted();
			// A forwarded TCP connection is recorded as a raw socket, even though HTTP travels
			// over it.
			assertEquals("socket", event.getProtocol());
			assertEquals(origin.getAddress().getPort(), event.getPort());
		} finally {
			proxy.stop();
			origin.stop(0);
		}
	}

	@Test
	public void udpDatagramsGoBothWays() throws Exception {
		assertEquals("PING", udpRoundTrip(null));
	}

	/**
	 * While throttling is on, datagrams wait in the server's queue for their latency each way.
	 */
	@Test
	public void throttledDatagramsAreHeldBack() throws Exception {
		long start = System.currentTimeMillis();
		// The assertion below expects two 300 ms waits, one on the way out and one on the way
		// back, so at least 600 ms.
		assertEquals("PING", udpRoundTrip(new Throttler(0, 0, 300, 0)));
		assertTrue(System.currentTimeMillis() - start >= 600);
	}

	private String udpRoundTrip(Throttler throttler) throws Exception {
		final DatagramSocket target = new DatagramSocket(new InetSocketAddress(ProxyTestSupport.LOOPBACK, 0));
		// Without a timeout, receive() would block forever if no datagram came. With it, the echo
		// thread ends within five seconds.
		target.setSoTimeout(5000);
		Thread echo = new Thread() {
			public void run() {
				try {
					DatagramPacket p = new DatagramPacket(new byte[100], 100);
					target.receive(p);
					// The reply is the payload upper-cased, so "PING" shows the datagram reached
					// the target. ISO-8859-1 maps each byte to one char, so the bytes survive
					// unchanged.
					byte[] answer = new String(p.getData(), 0, p.getLength(), "ISO-8859-1").toUpperCase().getBytes("ISO-8859-1");
					// The reply goes to whoever sent the datagram, which is the proxy. It reaches
					// the client only if the proxy relays it back.
					target.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		echo.start();
		DatagramForwardingProxyServer proxy = new DatagramForwardingProxyServer();
		proxy.setTargetHost("127.0.0.1");
		proxy.setTargetPort(target.getLocalPort());
		// A null throttler leaves the server unthrottled.
		if (throttler != null) {
			proxy.setResolver(throttler);
			proxy.setEnabled(true);
		}
		// Port 0 lets the system pick a free port, and getLocalPort() then reports it.
		proxy.bind(new InetSocketAddress(ProxyTestSupport.LOOPBACK, 0));
		DatagramSocket client = new DatagramSocket(new InetSocketAddress(ProxyTestSupport.LOOPBACK, 0));
		try {
			client.setSoTimeout(5000);
			byte[] ping = "ping".getBytes("ISO-8859-1");
			client.send(new DatagramPacket(ping, ping.length, ProxyTestSupport.LOOPBACK, proxy.getLocalPort()));
			DatagramPacket answer = new DatagramPacket(new byte[100], 100);
			client.receive(answer);
			return new String(answer.getData(), 0, answer.getLength(), "ISO-8859-1");
		} finally {
			client.close();
			proxy.stop();
			target.close();
		}
	}
}
