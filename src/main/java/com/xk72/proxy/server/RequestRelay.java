/*
 * Streams the request body from input to output. On each onTransfer callback it stores the chunk,
 * its length and the running total on the event, then calls fireRequestBody. A ProxyException from
 * a listener is printed and copying continues.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamRelay;

import java.io.InputStream;
import java.io.OutputStream;

public final class RequestRelay extends StreamRelay {

	private RoutingProxy server;
	private ProxyEvent event;

	public RequestRelay(InputStream in, OutputStream out, RoutingProxy server, ProxyEvent event) {
		super(in, out);
		this.server = server;
		this.event = event;
	}

	protected final void onTransfer(byte[] b, int len, int total) {
		event.setReceivingBuffer(b);
		event.setReceivingBufferLength(len);
		event.setRequestSize(total);
		try {
			server.fireRequestBody(event);
		} catch (ProxyException e) {
			e.printStackTrace();
		}
	}

}
