package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * Settings taken from the configuration and applied to the proxies while they run: the ports, the
 * external proxy that requests are sent through, and throttling switched on and changed.
 */
public class RunningSettingsTest {

  /**
   * An upstream proxy on loopback that answers every request itself with "upstream:" and the
   * URL it was asked for.
   */
  private static HttpServer startUpstreamProxy() throws IOException {
    return TestContext.startServer(new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        // A request sent to a proxy carries the full URL, so the reply echoes the whole URL and
        // not just the path.
        TestContext.reply(exchange, ("upstream:" + exchange.getRequestURI()).getBytes("UTF-8"));
      }
    });
  }

  @Test
  public void externalProxyAppliedWhileRunning() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();
    String url = "http://127.0.0.1:" + TestContext.serverPort() + "/page";
    HttpServer upstream = startUpstreamProxy();
    ExternalProxyConfiguration epc = ctx.getConfiguration().getExternalProxyConfiguration();
    try {
      assertEquals("200 reply:/page", TestContext.fetch(url));

      // The edit goes through the mutable form and is stored back with setConfiguration.
      ExternalProxyConfiguration$MutableExternalProxyConfigurationImpl http = epc.getConfiguration("http").getMutable();
      http.setHost("127.0.0.1");
      http.setPort(upstream.getAddress().getPort());
      epc.setConfiguration("http", http);
      epc.setEnabled(true);
      // Only the configuration is changed above. This call applies it to the running proxy, and it
      // is repeated after every change below.
      pm.applyExternalProxy();
      assertEquals("200 upstream:" + url, TestContext.fetch(url));

      // a bypassed host goes direct again
      List bypass = new ArrayList();
      bypass.add("127.0.0.1");
      // The bypass entry matches the origin's host, so the request skips the upstream proxy.
      epc.setBypassDomains(bypass);
      pm.applyExternalProxy();
      assertEquals("200 reply:/page", TestContext.fetch(url));

      epc.setBypassDomains(new ArrayList());
      epc.setEnabled(false);
      pm.applyExternalProxy();
      assertEquals("200 reply:/page", TestContext.fetch(url));
    } finally {
      epc.setEnabled(false);
      epc.setBypassDomains(new ArrayList());
      pm.applyExternalProxy();
      upstream.stop(0);
    }
  }

  @Test
  public void throttlingSwitchedOnAndChangedWhileRunning() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();
    String url = "http://127.0.0.1:" + TestContext.serverPort() + "/slow";
    ThrottlingConfiguration tc = ctx.getConfiguration().getThrottlingConfiguration();
    final List events = new ArrayList();
    pm.addPropertyChangeListener("throttling", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        events.add(evt.getNewValue());
      }
    });
    try {
      // The two settings differ only in the fifth value, 0 and then 600.
      tc.configure(new ThrottlingConfiguration.ThrottleSetting(100000, 100000, 100, 100, 0, 1500));
      pm.setThrottling(true);
      assertTrue(pm.isThrottling());
      assertEquals("200 reply:/slow", TestContext.fetch(url));

      tc.configure(new ThrottlingConfiguration.ThrottleSetting(100000, 100000, 100, 100, 600, 1500));
      // Throttling stays switched on here, so only the two switches fire events and the count
      // below is 2.
      pm.applyThrottling();
      long start = System.currentTimeMillis();
      assertEquals("200 reply:/slow", TestContext.fetch(url));
      // 550 rather than 600 leaves room for timer granularity.
      assertTrue(System.currentTimeMillis() - start >= 550);

      pm.setThrottling(false);
      assertFalse(pm.isThrottling());
      assertEquals("200 reply:/slow", TestContext.fetch(url));
      assertEquals(2, events.size());
      assertEquals(Boolean.TRUE, events.get(0));
      assertEquals(Boolean.FALSE, events.get(1));
    } finally {
      pm.setThrottling(false);
    }
  }

  @Test
  public void portsChangedWhileRunning() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();
    ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
    String url = "http://127.0.0.1:" + TestContext.serverPort() + "/moved";
    int newPort = TestContext.freePort();
    try {
      pc.setPort(newPort);
      pc.setEnableSOCKSProxy(false);
      // True means the running proxies were moved to the new settings.
      assertTrue(pm.applyProxyConfiguration());
      assertEquals(newPort, pm.getHttpPort());
      // -1 is the SOCKS port once the SOCKS proxy is switched off.
      assertEquals(-1, pm.getSocksPort());
      assertEquals("200 reply:/moved", TestContext.fetch(url));
    } finally {
      pc.setPort(TestContext.httpPort);
      pc.setEnableSOCKSProxy(true);
      pm.applyProxyConfiguration();
    }
    // The shared context must be back on its original ports, because later tests reach the proxy
    // through TestContext.httpPort and socksPort.
    assertEquals(TestContext.httpPort, pm.getHttpPort());
    assertEquals(TestContext.socksPort, pm.getSocksPort());
  }
}
