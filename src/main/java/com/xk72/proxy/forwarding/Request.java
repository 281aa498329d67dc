package com.xk72.proxy.forwarding;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * A datagram held back by throttling: it is sent on its channel to its target once its time has
 * come.
 */
final class Request {

	private DatagramChannel channel;
	private ByteBuffer data;
	private SocketAddress target;
	private long sendTime;

	Request(DatagramChannel channel, ByteBuffer data, SocketAddress target, long sendTime) {
		this.channel = channel;
		this.data = data;
		this.target = target;
		this.sendTime = sendTime;
	}

	final void send() throws IOException, InterruptedException {
		long wait;
		// The clock is checked again after each sleep, as timer precision can leave it short; a
		// send time already past sends at once.
		while ((wait = sendTime - System.currentTimeMillis()) > 0) {
			Thread.sleep(wait);
		}
		// Sending uses up the buffer's remaining bytes, so a Request sends its data only once.
		channel.send(data, target);
	}
}
