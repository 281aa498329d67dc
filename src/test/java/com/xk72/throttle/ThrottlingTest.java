package com.xk72.throttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.proxy.ProxyTestSupport;
import com.xk72.proxy.ProxyTestSupport.Servers;
import com.xk72.proxy.ssl.server.ProxyServerBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Throttling as the proxy manager sets it on the HTTP proxy server: the bandwidth limit slows a
 * download, the latency holds back each exchange, and switching throttling off lifts both.
 */
public class ThrottlingTest {

	@Rule
	public final Servers servers = new Servers();
	private final ProxyServerBase proxy = new ProxyServerBase();

	@Before
	public void setUp() throws Exception {
		servers.start(proxy);
	}

	private void throttle(double kbitDown, int latency) {
		ThrottlingConfiguration config = new ThrottlingConfiguration();
		// Only the bandwidth and latency vary between tests here. The other arguments stay the
		// same throughout.
		config.setGlobalThrottleSetting(new ThrottlingConfiguration.ThrottleSetting(kbitDown, 0, 100, 100, latency, 1500));
		ProxyManager.configureThrottle(proxy, config);
		// Switched on apart from configuration, so a test can turn it off again without
		// reconfiguring.
		proxy.setEnabled(true);
	}

	/**
	 * Downloads the given number of bytes through the proxy and returns how long it took.
	 */
	private long timeDownload(int size) throws Exception {
		long start = System.currentTimeMillis();
		String request = "GET http://127.0.0.1:" + servers.originPort() + "/big/" + size + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n";
		assertEquals(size, ProxyTestSupport.exchange(proxy.getLocalPort(), request).body.length());
		return System.currentTimeMillis() - start;
	}

	@Test
	public void bandwidthSlowsTheDownload() throws Exception {
		// 160 kbit/s is 20000 bytes a second, so 30000 bytes take about 1.5 seconds
		throttle(160, 0);
		// This allows 300 ms of slack below the expected 1.5 seconds.
		assertTrue(timeDownload(30000) >= 1200);
		proxy.setEnabled(false);
		// The same download with throttling off must take well under a second.
		assertTrue(timeDownload(30000) < 1000);
	}

	@Test
	public void latencyHoldsBackEachExchange() throws Exception {
		// A bandwidth this high adds almost nothing, so the measured delay comes from the latency.
		throttle(100000, 400);
		assertTrue(timeDownload(10) >= 400);
	}

	/**
	 * With selected hosts on, only hosts matching a host pattern are throttled, each by its own
	 * setting.
	 */
	@Test
	public void onlySelectedHostsAreThrottled() throws Exception {
		ThrottlingConfiguration config = new ThrottlingConfiguration();
		config.setGlobalThrottleSetting(new ThrottlingConfiguration.ThrottleSetting(100000, 0, 100, 100, 0, 1500));
		ThrottlingConfiguration.ThrottleHost host = new ThrottlingConfiguration.ThrottleHost();
		host.setPattern("127.0.0.1");
		host.setThrottle(new ThrottlingConfiguration.ThrottleSetting(100000, 0, 100, 100, 400, 1500));
		config.getHosts().getList().add(host);
		// With selected hosts on, the global setting is not used. Only a host matching a pattern
		// is throttled, by its own setting.
		config.setSelectedHosts(true);
		ProxyManager.configureThrottle(proxy, config);
		proxy.setEnabled(true);
		assertTrue(timeDownload(10) >= 400);

		host.setPattern("other.example");
		ProxyManager.configureThrottle(proxy, config);
		assertTrue(timeDownload(10) < 400);
	}
}
