package com.xk72.proxy;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One transaction as it passes through a proxy: where it came from and goes to, its headers, the
 * body bytes in transit, its sizes and times, and attributes that listeners leave on it. The source
 * is the proxy that handles it.
 */
public class ProxyEvent extends EventObject {

	/**
	 * Guarded by this: it is only touched in synchronized methods, so listeners on other threads
	 * can share it.
	 */
	private Map attributes = new HashMap();
	private int status;

	private InetAddress clientAddress;
	private int clientPort;
	private InetAddress clientLocalAddress;
	private int clientLocalPort;

	private String method;
	private String protocol;
	private String host;
	/**
	 * -1 means no port was named. getPortOrDefault and toString test for it, and URL reads -1 as
	 * the protocol's default port.
	 */
	private int port = -1;
	private int defaultPort;
	private String file;
	private String protocolVersion;
	private InetAddress remoteAddress;
	private int remotePort;

	private HttpMessage requestHeader;
	private HttpMessage responseHeader;
	private int requestHeaderSize;
	private int responseHeaderSize;
	private long requestSize;
	private long responseSize;

	private byte[] receivingBuffer;
	private int receivingBufferLength;

	private long startTime;
	private long endTime;
	private long responseTime;

	private Exception exception;

	private boolean bufferRequestBody;
	private boolean bufferResponseBody;
	private boolean wantResponseBodyDecoded;
	private boolean requestBodyDecoded;
	private boolean responseBodyDecoded;

	/**
	 * A null source makes EventObject throw IllegalArgumentException.
	 */
	public ProxyEvent(Object source) {
		super(source);
	}

	/**
	 * Records both ends of the client's connection.
	 */
	public final void initWithClientSocket(Socket socket) {
		clientAddress = socket.getInetAddress();
		clientPort = socket.getPort();
		clientLocalAddress = socket.getLocalAddress();
		clientLocalPort = socket.getLocalPort();
	}

	/**
	 * Starts this event as the next request on the same client connection as the given one.
	 */
	public final void initWithTransaction(ProxyEvent previous) {
		// Only the client ends carry over; request fields, attributes, sizes and times start
		// fresh.
		clientAddress = previous.clientAddress;
		clientPort = previous.clientPort;
		clientLocalAddress = previous.clientLocalAddress;
		clientLocalPort = previous.clientLocalPort;
	}

	public final synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public final synchronized void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public final synchronized void removeAttribute(Object key) {
		attributes.remove(key);
	}

	/**
	 * Adds a value to the list kept under the key, making the list on first use.
	 */
	public final synchronized void addToListAttribute(Object key, Object value) {
		// A key that already holds a value that is not a List throws ClassCastException.
		List list = (List) attributes.get(key);
		if (list == null) {
			list = new ArrayList();
			attributes.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Returns the stored list itself, not a copy, or null when nothing was added under the key.
	 */
	public final synchronized List getListAttribute(Object key) {
		return (List) attributes.get(key);
	}

	/**
	 * The last stage the transaction reached, as set by the proxy before it notifies listeners.
	 */
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final InetAddress getClientAddress() {
		return clientAddress;
	}

	public final void setClientAddress(InetAddress clientAddress) {
		this.clientAddress = clientAddress;
	}

	public final int getClientPort() {
		return clientPort;
	}

	public final InetAddress getClientLocalAddress() {
		return clientLocalAddress;
	}

	public final int getClientLocalPort() {
		return clientLocalPort;
	}

	public final String getMethod() {
		return method;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	public final String getProtocol() {
		return protocol;
	}

	public final void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public final String getHost() {
		return host;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	/**
	 * The port named in the request, or -1 when it named none.
	 */
	public final int getPort() {
		return port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final int getDefaultPort() {
		return defaultPort;
	}

	public final void setDefaultPort(int defaultPort) {
		this.defaultPort = defaultPort;
	}

	/**
	 * The port named in the request, else the default port of its protocol.
	 */
	public final int getPortOrDefault() {
		// Examples: port 8080 gives 8080. Port -1 with defaultPort 0 gives 443 for "https" and 80
		// for any other protocol, null included.
		if (port != -1) {
			return port;
		}
		if (defaultPort > 0) {
			return defaultPort;
		}
		return "https".equals(protocol) ? 443 : 80;
	}

	/**
	 * The path and query of the request.
	 */
	public final String getFile() {
		return file;
	}

	public final void setFile(String file) {
		this.file = file;
	}

	/**
	 * The file without its query.
	 */
	public final String getPath() {
		if (file == null) {
			return null;
		}
		// Only the first '?' splits, so "/a?b?c" gives "/a".
		int q = file.indexOf('?');
		return q == -1 ? file : file.substring(0, q);
	}

	/**
	 * Replaces the path and keeps the query.
	 */
	public final void setPath(String path) {
		// With no file yet, the path becomes the whole file. Otherwise file "/a?x=1" and path "/b"
		// give "/b?x=1".
		if (file == null) {
			file = path;
		} else {
			int q = file.indexOf('?');
			file = q == -1 ? path : path + file.substring(q);
		}
	}

	public final URL toURL() throws MalformedURLException {
		// An unknown protocol throws MalformedURLException.
		return new URL(protocol, host, port, file);
	}

	public final String getProtocolVersion() {
		return protocolVersion;
	}

	public final void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	/**
	 * The address connected to, which may differ from the host when a listener redirects it.
	 */
	public final InetAddress getRemoteAddress() {
		return remoteAddress;
	}

	public final void setRemoteAddress(InetAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	/**
	 * The port connected to, or 0 while not chosen.
	 */
	public final int getRemotePort() {
		return remotePort;
	}

	public final void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public final HttpMessage getRequestHeader() {
		return requestHeader;
	}

	public final void setRequestHeader(HttpMessage requestHeader) {
		this.requestHeader = requestHeader;
	}

	public final HttpMessage getResponseHeader() {
		return responseHeader;
	}

	public final void setResponseHeader(HttpMessage responseHeader) {
		this.responseHeader = responseHeader;
	}

	public final int getRequestHeaderSize() {
		return requestHeaderSize;
	}

	public final void setRequestHeaderSize(int requestHeaderSize) {
		this.requestHeaderSize = requestHeaderSize;
	}

	public final int getResponseHeaderSize() {
		return responseHeaderSize;
	}

	public final void setResponseHeaderSize(int responseHeaderSize) {
		this.responseHeaderSize = responseHeaderSize;
	}

	public final long getRequestSize() {
		return requestSize;
	}

	public final void setRequestSize(long requestSize) {
		this.requestSize = requestSize;
	}

	public final long getResponseSize() {
		return responseSize;
	}

	public final void setResponseSize(long responseSize) {
		this.responseSize = responseSize;
	}

	/**
	 * The body bytes being passed on at this moment; only valid during the listener call.
	 */
	public final byte[] getReceivingBuffer() {
		return receivingBuffer;
	}

	/**
	 * Stores the array itself, so a listener sees whatever is written into it later; its length is
	 * set separately.
	 */
	public final void setReceivingBuffer(byte[] receivingBuffer) {
		this.receivingBuffer = receivingBuffer;
	}

	public final int getReceivingBufferLength() {
		return receivingBufferLength;
	}

	public final void setReceivingBufferLength(int receivingBufferLength) {
		this.receivingBufferLength = receivingBufferLength;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Ends the transaction at the given time unless an end time is already set.
	 */
	public final void setTransactionEndIfUnset(long time) {
		// 0 marks an unset end, so only the first call after a reset takes effect.
		if (endTime == 0) {
			endTime = time;
		}
	}

	/**
	 * When the response header began to arrive.
	 */
	public final long getResponseTime() {
		return responseTime;
	}

	public final void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public final Exception getException() {
		return exception;
	}

	public final void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * True once a listener asked for the whole request body before it is sent on, so it can
	 * change it.
	 */
	public final boolean isBufferRequestBody() {
		return bufferRequestBody;
	}

	/**
	 * This is one-way: nothing here clears it, so one listener's request holds for the rest of the
	 * transaction.
	 */
	public final void setBufferRequestBody() {
		bufferRequestBody = true;
	}

	public final boolean isBufferResponseBody() {
		return bufferResponseBody;
	}

	public final void setBufferResponseBody() {
		bufferResponseBody = true;
	}

	/**
	 * True once a listener asked for the response body without its content encoding.
	 */
	public final boolean isWantResponseBodyDecoded() {
		return wantResponseBodyDecoded;
	}

	public final void setWantResponseBodyDecoded() {
		wantResponseBodyDecoded = true;
	}

	public final boolean isRequestBodyDecoded() {
		return requestBodyDecoded;
	}

	public final void setRequestBodyDecoded(boolean requestBodyDecoded) {
		this.requestBodyDecoded = requestBodyDecoded;
	}

	public final boolean isResponseBodyDecoded() {
		return responseBodyDecoded;
	}

	public final void setResponseBodyDecoded(boolean responseBodyDecoded) {
		this.responseBodyDecoded = responseBodyDecoded;
	}

	public String toString() {
		// Leaves out the port when none was named; null fields print as "null".
		return method + " " + protocol + "://" + host + (port != -1 ? ":" + port : "") + (file != null ? file : "");
	}
}
