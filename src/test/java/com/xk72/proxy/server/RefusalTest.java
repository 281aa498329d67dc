package com.xk72.proxy.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.proxy.AccessPolicy;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.ConnectException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Refusals and failures: a client the access policy refuses is closed without an answer, and a
 * request to a host that cannot be reached gets the proxy's error page.
 */
public class RefusalTest {

	private ProxyServerBase proxy;
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		proxy = new ProxyServerBase();
		recorder = ProxyTestSupport.startProxy(proxy);
	}

	@After
	public void tearDown() throws Exception {
		proxy.stop();
	}

	@Test
	public void refusedClientIsClosed() throws Exception {
		// This policy refuses every address. It is set after the proxy has started and still
		// applies to the connection made next.
		proxy.setAccessPolicy(new AccessPolicy() {
			public boolean isAddressAllowed(InetAddress address) {
				return false;
			}
		});
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		ProxyTestSupport.send(client, "GET http://127.0.0.1/ HTTP/1.1\r\n\r\n");
		// -1 on the first read: the connection is closed without a single byte of answer.
		assertEquals(-1, client.getInputStream().read());
		client.close();
		// A refused connection never becomes an exchange, so nothing completes.
		assertTrue(recorder.completed.isEmpty());
	}

	@Test
	public void unreachableHostGetsTheErrorPage() throws Exception {
		// Binding and then closing gives a port nobody listens on, so the connection is refused
		// quickly instead of timing out.
		ServerSocket closed = new ServerSocket(0, 1, ProxyTestSupport.LOOPBACK);
		int port = closed.getLocalPort();
		closed.close();
		Response response = ProxyTestSupport.exchange(proxy.getLocalPort(), "GET http://127.0.0.1:" + port + "/ HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
		assertEquals("HTTP/1.1 503 Service Unavailable", response.statusLine);
		assertTrue(response.body, response.body.indexOf("The remote host could not be reached.") != -1);
		// The failure is reported asynchronously, so this polls for up to five seconds. If nothing
		// arrives, get(0) fails the test.
		long end = System.currentTimeMillis() + 5000;
		while (recorder.failed.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		ProxyEvent event = (ProxyEvent) recorder.failed.get(0);
		assertTrue(event.getException() instanceof ConnectException);
	}
}
