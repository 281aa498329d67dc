package com.xk72.proxy;

import java.io.IOException;

/**
 * An upstream connection that opens itself with connect(); handling an event means connecting
 * for it.
 */
public abstract class UpstreamConnectionBase extends UpstreamHandler {

	public abstract void connect(ProxyEvent event) throws ProxyException, IOException;

	/**
	 * Final, so subclasses change what handling does only through connect.
	 */
	public final void handle(ProxyEvent event) throws ProxyException, IOException {
		connect(event);
	}
}
