/*
 * A RoutingProxy that never listens: it says it is running, reports port -1, ignores stop, and
 * fails every listen call with IOException.
 */
package com.xk72.proxy.server;

import java.io.IOException;

public final class DummyProxyServer extends RoutingProxy {
	public final int getLocalPort() {
		return -1;
	}

	public final boolean isRunning() {
		return true;
	}

	public final void stop() {
	}

	public final void listen(int port) throws IOException {
		throw new IOException("This is a dummy proxy server");
	}

	public final boolean isListening() {
		return false;
	}
}
