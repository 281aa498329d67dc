package com.xk72.proxy.http;

import static org.junit.Assert.assertEquals;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.RecordingListener;
import com.xk72.proxy.ProxyTestSupport.Response;
import com.xk72.proxy.ProxyTestSupport.Servers;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The rules of one proxied exchange for HTTP/1.0 clients: the connection is not kept alive, and a
 * content-encoded body is decoded for them, without chunks. A HEAD response has no body, whatever
 * its headers say.
 */
public class HttpExchangeTest {

	@Rule
	public final Servers servers = new Servers();
	private final ProxyServerBase proxy = new ProxyServerBase();
	private RecordingListener recorder;

	@Before
	public void setUp() throws Exception {
		recorder = servers.start(proxy);
	}

	private Socket get(String path) throws Exception {
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		// An HTTP/1.0 request with no Host or Connection header. The absolute URL alone names the
		// origin.
		ProxyTestSupport.send(client, "GET http://127.0.0.1:" + servers.originPort() + path + " HTTP/1.0\r\n\r\n");
		return client;
	}

	@Test
	public void http10ClientConnectionIsClosed() throws Exception {
		Socket client = get("/hello");
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		assertEquals("hello", response.body);
		// An HTTP/1.0 client gets no keep-alive. The proxy announces Close and then ends the
		// connection, which the -1 read confirms.
		assertEquals("Close", response.header("Proxy-Connection"));
		assertEquals(-1, client.getInputStream().read());
		client.close();
	}

	@Test
	public void encodedBodyIsDecodedForHttp10Client() throws Exception {
		Socket client = get("/gzip");
		Response response = ProxyTestSupport.readResponse(client.getInputStream());
		client.close();
		assertEquals("hello, unzipped", response.body);
		// Neither header reaches the client. The body arrives decoded and unchunked, because this
		// client speaks HTTP/1.0.
		assertEquals(null, response.header("Content-Encoding"));
		assertEquals(null, response.header("Transfer-Encoding"));
		ProxyEvent event = recorder.awaitFirstCompleted();
		// The event keeps the origin's Content-Encoding while flagging that the client got the
		// decoded body.
		assertEquals(true, event.isResponseBodyDecoded());
		assertEquals("gzip", event.getResponseHeader().getField("Content-Encoding"));
	}

	@Test
	public void headResponseDeclaringChunksEndsWithItsHeader() throws Exception {
		// the server sends the headers a GET would get, then keeps the connection open
		final ServerSocket server = new ServerSocket(0, 1, ProxyTestSupport.LOOPBACK);
		Thread origin = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					ProxyTestSupport.readHead(s.getInputStream());
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes("ISO-8859-1"));
					// The origin holds the connection open, so the exchange can end only because
					// it was a HEAD, not because the origin closed.
					Thread.sleep(10000);
					s.close();
				} catch (Exception e) {
				}
			}
		};
		// A daemon thread, so the sleeping origin does not keep the JVM alive after the test.
		origin.setDaemon(true);
		origin.start();
		Socket client = ProxyTestSupport.connect(proxy.getLocalPort());
		ProxyTestSupport.send(client, "HEAD http://127.0.0.1:" + server.getLocalPort() + "/ HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
		assertEquals("HTTP/1.1 200 OK", ProxyTestSupport.readHead(client.getInputStream()).statusLine);
		// Exactly one exchange completes with no body read, even though the origin never closes or
		// sends a chunk.
		recorder.awaitCompleted(1);
		assertEquals(1, recorder.completed.size());
		client.close();
		server.close();
	}
}
