package com.xk72.proxy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.rules.ExternalResource;

/**
 * What the proxy tests share: a small origin server on loopback, the proxy server under test
 * started on loopback with a listener that records the stages it is told of, a client that
 * sends requests and reads HTTP responses, and the certificate authority of the proxy's keystore.
 */
public final class ProxyTestSupport {

	public static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/**
	 * Points the configuration at a temporary file, so no test touches the user's own.
	 */
	public static void useTempConfig() throws IOException {
		// Each call makes a new file, deleted when the JVM exits. The system property stays set
		// for every later test in the same JVM.
		File config = File.createTempFile("proxytest", ".config");
		config.deleteOnExit();
		System.setProperty("charles.config", config.getPath());
	}

	/**
	 * An origin server on a free loopback port. /hello answers "hello" with a length, /chunked
	 * answers in chunks, /echo answers with the request body and method, /big/n with n bytes, /ntlm
	 * asks for NTLM authentication and then answers with the Authorization header, /redirect
	 * redirects to /hello by an absolute URL, /gzip answers gzip-encoded; every answer
	 * carries the Host header it got in X-Host.
	 */
	public static HttpServer startOrigin() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		server.createContext("/", startOriginHandler());
		server.start();
		return server;
	}

	/**
	 * The handler of the origin server, for HTTPS servers too.
	 */
	public static HttpHandler startOriginHandler() {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The request body is read in full before any answer on every path, including the
				// early 401 and 302 returns.
				byte[] requestBody = readAll(exchange.getRequestBody());
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				long length;
				if (path.equals("/chunked")) {
					body = "first part, second part".getBytes("ISO-8859-1");
					// A length of 0 in sendResponseHeaders makes HttpServer send the body in
					// chunks.
					length = 0;
				} else if (path.equals("/echo")) {
					body = (exchange.getRequestMethod() + " " + new String(requestBody, "ISO-8859-1")).getBytes("ISO-8859-1");
					length = body.length;
				} else if (path.equals("/ntlm")) {
					String authorization = exchange.getRequestHeaders().getFirst("Authorization");
					if (authorization == null) {
						exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
						// -1 means a response with no body.
						exchange.sendResponseHeaders(401, -1);
						exchange.close();
						return;
					}
					body = authorization.getBytes("ISO-8859-1");
					length = body.length;
				} else if (path.equals("/redirect")) {
					// An absolute URL built from the server's own port, so it stays correct for
					// whatever port was picked.
					exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/hello");
					exchange.sendResponseHeaders(302, -1);
					exchange.close();
					return;
				} else if (path.equals("/gzip")) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream gzip = new GZIPOutputStream(zipped);
					gzip.write("hello, unzipped".getBytes("ISO-8859-1"));
					gzip.close();
					body = zipped.toByteArray();
					length = body.length;
					exchange.getResponseHeaders().add("Content-Encoding", "gzip");
				} else if (path.startsWith("/big/")) {
					// n is the decimal number after /big/, and the body is n zero bytes. A path
					// that is not a number makes the handler throw.
					body = new byte[Integer.parseInt(path.substring(5))];
					length = body.length;
				} else {
					body = "hello".getBytes("ISO-8859-1");
					length = body.length;
				}
				// String.valueOf turns a missing Host into the text "null" rather than passing
				// null.
				exchange.getResponseHeaders().add("X-Host", String.valueOf(exchange.getRequestHeaders().getFirst("Host")));
				exchange.sendResponseHeaders(200, length);
				OutputStream out = exchange.getResponseBody();
				// The chunked body is written in two parts with a flush between them. The first 5
				// bytes, "first", leave on their own, so the body must be at least 5 bytes long.
				if (length == 0) {
					out.write(body, 0, 5);
					out.flush();
					out.write(body, 5, body.length - 5);
				} else {
					out.write(body);
				}
				out.close();
			}
		};
	}

	/**
	 * Starts the proxy server on a free loopback port, with a temporary configuration and a new
	 * recording listener joined to it through a listener chain, as the proxy manager joins its
	 * listeners.
	 */
	public static RecordingListener startProxy(ProxyContext proxy) throws IOException {
		// The temporary configuration is set before the proxy listens. The recorder is joined
		// through a chain, as the proxy manager joins its listeners.
		useTempConfig();
		ProxyListenerChain chain = new ProxyListenerChain();
		RecordingListener recorder = new RecordingListener();
		chain.addListener(recorder);
		proxy.addListener(chain);
		proxy.listen(new InetSocketAddress(LOOPBACK, 0));
		return recorder;
	}

	/**
	 * The servers of one test: the origin server, started before the test, and the proxy servers
	 * started through start(), all stopped after it.
	 */
	public static final class Servers extends ExternalResource {
		public HttpServer origin;
		private final List proxies = new ArrayList();

		protected void before() throws IOException {
			origin = startOrigin();
		}

		/**
		 * Starts the proxy server as startProxy does.
		 */
		public RecordingListener start(ProxyContext proxy) throws IOException {
			// The proxy is recorded before it starts, so after() stops it even if start() throws.
			proxies.add(proxy);
			return startProxy(proxy);
		}

		public int originPort() {
			return origin.getAddress().getPort();
		}

		/**
		 * A failed stop is printed, not thrown, so the remaining proxies and the origin are still
		 * stopped.
		 */
		protected void after() {
			for (int i = 0; i < proxies.size(); i++) {
				try {
					((ProxyContext) proxies.get(i)).stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			origin.stop(0);
		}
	}

	/**
	 * Opens a client connection to the port on loopback; reads give up after ten seconds.
	 */
	public static Socket connect(int port) throws IOException {
		Socket client = new Socket(LOOPBACK, port);
		// 10000 ms. A read that waits longer throws SocketTimeoutException instead of hanging the
		// test.
		client.setSoTimeout(10000);
		return client;
	}

	/**
	 * Writes the text to the connection as ISO-8859-1 and flushes it.
	 */
	public static void send(Socket client, String text) throws IOException {
		client.getOutputStream().write(text.getBytes("ISO-8859-1"));
		client.getOutputStream().flush();
	}

	/**
	 * Sends the request on a new connection to the port and returns the response read off it.
	 */
	public static Response exchange(int port, String request) throws IOException {
		Socket client = connect(port);
		try {
			send(client, request);
			return readResponse(client.getInputStream());
		} finally {
			client.close();
		}
	}

	/**
	 * The certificate authority shipped in the proxy's keystore resource, which signs the host
	 * certificates it makes.
	 */
	public static X509Certificate keystoreAuthority() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = SSLContextFactory.class.getResourceAsStream("/keystore");
		try {
			keyStore.load(in, SSLContextFactory.keyPassword);
		} finally {
			in.close();
		}
		return (X509Certificate) keyStore.getCertificate(SSLContextFactory.keyAlias);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// Blocks until the peer closes the stream.
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * A response read off a connection: the status line, the header block and the body, which is
	 * de-chunked when sent in chunks.
	 */
	public static final class Response {
		public String statusLine;
		public String headers;
		public String body;

		public String header(String name) {
			String[] lines = headers.split("\r\n");
			for (int i = 0; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				// Names are compared ignoring case and the value is trimmed. The first matching
				// line wins, and null means the header is absent.
				if (colon != -1 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
					return lines[i].substring(colon + 1).trim();
				}
			}
			return null;
		}
	}

	/**
	 * Reads one response; the body is framed by Content-Length, chunks or the end of the stream.
	 */
	public static Response readResponse(InputStream in) throws IOException {
		Response r = readHead(in);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String length = r.header("Content-Length");
		// Chunked framing is checked before Content-Length.
		if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
			int size;
			// Each size line is hex, for example "5" followed by "first", then a CRLF consumed by
			// readLine. The loop ends at size 0, and the line after that is read and dropped.
			while ((size = Integer.parseInt(readLine(in).trim(), 16)) > 0) {
				for (int i = 0; i < size; i++) {
					body.write(in.read());
				}
				readLine(in);
			}
			readLine(in);
		} else if (length != null) {
			int n = Integer.parseInt(length);
			for (int i = 0; i < n; i++) {
				body.write(in.read());
			}
		} else {
			// With no framing the body runs to end of stream, so this returns only after the
			// connection closes.
			body.write(readAll(in));
		}
		// ISO-8859-1 maps each byte to one char, so body bytes survive unchanged.
		r.body = new String(body.toByteArray(), "ISO-8859-1");
		return r;
	}

	/**
	 * Reads the status line and headers only, one byte at a time, so nothing after them is taken.
	 */
	public static Response readHead(InputStream in) throws IOException {
		Response r = new Response();
		r.statusLine = readLine(in);
		StringBuffer headers = new StringBuffer();
		String line;
		// The head ends at the blank line or at end of stream.
		while ((line = readLine(in)) != null && line.length() > 0) {
			headers.append(line).append("\r\n");
		}
		r.headers = headers.toString();
		return r;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		// LF ends a line and any CR is dropped.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		// Null only at end of stream with nothing read. A blank line gives "".
		return c == -1 && line.length() == 0 ? null : line.toString();
	}

	/**
	 * Records, for each event, the stages it went through, as the status the proxy set.
	 */
	public static final class RecordingListener extends ProxyAdapter {
		/**
		 * The lists are synchronized because proxy threads add to them while the test thread reads
		 * them.
		 */
		public final List completed = Collections.synchronizedList(new ArrayList());
		public final List failed = Collections.synchronizedList(new ArrayList());
		public final List stages = Collections.synchronizedList(new ArrayList());

		public void receivedRequestURL(ProxyEvent e) {
			stages.add(Integer.valueOf(e.getStatus()));
		}

		public void receivedRequestHeader(ProxyEvent e) {
			stages.add(Integer.valueOf(e.getStatus()));
		}

		public void receivedResponseHeader(ProxyEvent e) {
			stages.add(Integer.valueOf(e.getStatus()));
		}

		public void transactionComplete(ProxyEvent e) {
			completed.add(e);
		}

		public void transactionException(ProxyEvent e) {
			failed.add(e);
		}

		/**
		 * Waits up to five seconds for the given number of completed transactions.
		 */
		public void awaitCompleted(int count) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			// No exception on timeout. The caller sees the shorter list.
			while (completed.size() < count && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		}

		/**
		 * Waits up to five seconds for the first completed transaction and returns it.
		 */
		public ProxyEvent awaitFirstCompleted() throws InterruptedException {
			awaitCompleted(1);
			// If nothing completed within five seconds, get(0) throws IndexOutOfBoundsException.
			return (ProxyEvent) completed.get(0);
		}
	}
}
