package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.lib.IPRange;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The access control the proxies consult for every client: loopback and the configured ranges
 * are let in, any other address is asked about once; an allowed address is added to the saved
 * ranges, a refused one stays refused.
 */
public class AccessControlTest {

  @Test
  public void allowsConfiguredRangesAndAsksAboutOthers() throws Exception {
    // A context shared between tests, in which TestContext.asked counts the prompts and
    // TestContext.answer sets the reply.
    CharlesContext ctx = TestContext.get();
    ProxyManager pm = ctx.getProxyManager();
    List ranges = new ArrayList();
    ranges.add(new IPRange("10.1.0.0/16"));
    ctx.getConfiguration().getAccessControlConfiguration().setIpRanges(ranges);
    pm.reloadIpRanges();
    // The prompt count before this test, since earlier tests may already have asked.
    int asked = TestContext.asked;

    assertTrue(pm.isAddressAllowed(InetAddress.getByName("127.0.0.1")));
    assertTrue(pm.isAddressAllowed(InetAddress.getByName("10.1.200.3")));
    // Loopback and configured addresses pass without a prompt.
    assertEquals(asked, TestContext.asked);

    // refused: asked once, then refused without asking again
    TestContext.answer = -1;
    InetAddress refused = InetAddress.getByName("10.2.0.1");
    assertFalse(pm.isAddressAllowed(refused));
    assertFalse(pm.isAddressAllowed(refused));
    assertEquals(asked + 1, TestContext.asked);

    // allowed by the user: added to the ranges and saved
    TestContext.answer = 1;
    try {
      InetAddress allowed = InetAddress.getByName("10.3.0.1");
      assertTrue(pm.isAddressAllowed(allowed));
      assertTrue(pm.isAddressAllowed(allowed));
      assertEquals(asked + 2, TestContext.asked);
      // A single address is stored as a range of its own.
      assertTrue(ctx.getConfiguration().getAccessControlConfiguration().getIpRanges().contains(new IPRange("10.3.0.1")));
      // Loaded from the file, to check that the range was written out and not just kept in memory.
      CharlesConfiguration saved = ConfigStore.load(TestContext.configFile.getPath());
      assertTrue(saved.getAccessControlConfiguration().getIpRanges().contains(new IPRange("10.3.0.1")));
    } finally {
      // Set back to refusing for the later tests that share the context.
      TestContext.answer = -1;
    }
  }
}
