package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

import org.junit.Test;

/**
 * The context started without a window: configuration read from the file, both proxies bound on
 * the configured ports, and the tools named in init.properties loaded.
 */
public class ContextStartTest {

  @Test
  public void startsHeadlessFromConfigurationFile() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();

    assertTrue(pm.isRunning());
    assertEquals(TestContext.httpPort, ctx.getConfiguration().getProxyConfiguration().getPort());
    assertEquals(TestContext.httpPort, pm.getHttpPort());
    assertEquals(TestContext.socksPort, pm.getSocksPort());
    // Each port is connected to, so a listener that is not accepting fails here and not just a
    // recorded number. The connect gives up after two seconds.
    for (int port : new int[]{pm.getHttpPort(), pm.getSocksPort()}) {
      Socket s = new Socket();
      s.connect(new InetSocketAddress("127.0.0.1", port), 2000);
      s.close();
    }

    Properties init = new Properties();
    init.load(getClass().getResourceAsStream("/com/xk72/charles/init.properties"));
    assertNotNull(ctx.getVersionName());
    assertEquals(init.getProperty("charlesVersion"), ctx.getVersionName());
    String[] specs = {init.getProperty("proxyTools"), init.getProperty("userTools")};
    int count = 0;
    for (int i = 0; i < specs.length; i++) {
      // The tool lists in init.properties are split on commas and spaces, and every class named
      // there must have a loaded tool.
      StringTokenizer st = new StringTokenizer(specs[i], ", ");
      while (st.hasMoreTokens()) {
        String className = st.nextToken();
        assertNotNull("tool not loaded: " + className, ctx.getTool(Class.forName(className)));
        count++;
      }
    }
    // The total equals the listed count, so no unlisted tool is loaded, and the proxy and user
    // tools together make up that total.
    assertEquals(count, ctx.getAllTools().size());
    assertEquals(ctx.getProxyTools().size() + ctx.getUserTools().size(), count);
  }
}
