package com.xk72.proxy.forwarding;

import com.xk72.throttle.Throttler;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * The forwarding of one client of a DatagramForwardingProxyServer: datagrams from the client go
 * out on this connection's own channel to the target, and the target's answers go back to the
 * client on the server's channel. While throttling is on, datagrams are queued on the server to be
 * sent when the bandwidth and latency allow.
 */
final class DatagramConnection {

	private DatagramForwardingProxyServer server;
	private DatagramChannel channel;
	private SocketAddress client;
	private SocketAddress target;
	private long lastActivity;

	DatagramConnection(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress client, SocketAddress target) {
		this.server = server;
		this.channel = channel;
		this.client = client;
		this.target = target;
		this.lastActivity = System.currentTimeMillis();
	}

	/**
	 * Sends on to the target the client datagram that the server has just read into the buffer.
	 */
	final void send(ByteBuffer buffer) throws IOException {
		// The server wrote the datagram into the buffer; flipping turns what was written into what
		// will be sent.
		buffer.flip();
		lastActivity = System.currentTimeMillis();
		forward(channel, buffer, target, true);
	}

	/**
	 * Reads an answer from the target into the buffer and sends it back to the client.
	 */
	final void receive(ByteBuffer buffer) throws IOException {
		buffer.clear();
		// null means no datagram was waiting, so nothing is sent and the activity time stays as it
		// was.
		if (channel.receive(buffer) == null) {
			return;
		}
		buffer.flip();
		lastActivity = System.currentTimeMillis();
		// Answers leave from the server's channel, so the client sees them come from the address
		// it sent to.
		forward(server.channel, buffer, client, false);
	}

	/**
	 * Without a throttler, the datagram is sent at once from the caller's buffer and nothing is
	 * queued.
	 */
	private void forward(DatagramChannel out, ByteBuffer buffer, SocketAddress to, boolean upload) throws IOException {
		// Read for every datagram, so switching throttling or the resolver takes effect on the
		// next one.
		Throttler throttler = server.enabled && server.resolver != null ? server.resolver.getThrottler() : null;
		if (throttler == null) {
			out.send(buffer, to);
			return;
		}
		int size = buffer.remaining();
		// Latency delays every datagram, and bandwidth can only push the time later. Example:
		// latency 100 ms and a booking that ends in 300 ms give 300 ms.
		long sendTime = System.currentTimeMillis() + throttler.getLatency();
		int rate = upload ? throttler.getBandwidthUp() : throttler.getBandwidthDown();
		// A rate of 0 means no bandwidth limit and skips the booking, which would divide by zero.
		if (rate > 0) {
			// Each direction books its own cache, so uploads and downloads have separate rates.
			sendTime = Math.max(sendTime, (upload ? server.requestCache : server.responseCache).reserve(size, rate));
		}
		// The shared buffer is reused for the next datagram, so the queued one gets a copy
		ByteBuffer copy = ByteBuffer.allocate(size);
		copy.put(buffer);
		copy.flip();
		server.enqueue(new Request(out, copy, to, sendTime));
	}

	final long lastActivity() {
		return lastActivity;
	}

	final SocketAddress remoteAddress() {
		return client;
	}

	final void close() throws IOException {
		channel.close();
	}
}
