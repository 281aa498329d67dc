package com.xk72.proxy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The order in which a chain tells its listeners, and what an exception from one of them does.
 */
public class ProxyListenerChainTest {

	private final List calls = new ArrayList();

	/**
	 * With a null order the listener is plain and may throw. An ordered listener ignores abort.
	 */
	private ProxyListener listener(final String name, final Integer order, final boolean abort) {
		if (order == null) {
			return new ProxyAdapter() {
				public void receivedRequestURL(ProxyEvent e) throws ProxyException {
					calls.add(name);
					if (abort) {
						throw new ProxyException("stop");
					}
				}
			};
		}
		class Ordered extends ProxyAdapter implements OrderedProxyListener {
			public void receivedRequestURL(ProxyEvent e) {
				calls.add(name);
			}

			public int getOrder() {
				return order.intValue();
			}
		}
		return new Ordered();
	}

	@Test
	public void orderedListenersRunByOrderAndPlainOnesAsOrderZero() throws Exception {
		ProxyListenerChain chain = new ProxyListenerChain();
		chain.addListener(listener("router", null, false));
		chain.addListener(listener("filter70", Integer.valueOf(70), false));
		chain.addListener(listener("handler", null, false));
		// Integer.MIN_VALUE runs first and 70 last. The plain listeners count as order 0 and keep
		// the order they were added between themselves: local, router, handler, filter70.
		chain.addListener(listener("local", Integer.valueOf(Integer.MIN_VALUE), false));
		chain.receivedRequestURL(new ProxyEvent(this));
		assertEquals(Arrays.asList(new String[] { "local", "router", "handler", "filter70" }), calls);
	}

	@Test
	public void exceptionStopsTheListenersAfterIt() throws Exception {
		ProxyListenerChain chain = new ProxyListenerChain();
		// The exception from the first listener reaches the caller, and the second listener is
		// never told.
		chain.addListener(listener("first", null, true));
		chain.addListener(listener("second", null, false));
		try {
			chain.receivedRequestURL(new ProxyEvent(this));
		} catch (ProxyException e) {
			calls.add("thrown");
		}
		assertEquals(Arrays.asList(new String[] { "first", "thrown" }), calls);
	}
}
