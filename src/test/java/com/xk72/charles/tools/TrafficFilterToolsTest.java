package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

import org.junit.Test;

/**
 * The tools that change or refuse traffic as it passes: Black List, Block Cookies, No Caching,
 * Referer Enhancement and Client Process, each loaded by the context from init.properties, switched on as the Tools
 * menu does and joined to the proxy.
 */
public class TrafficFilterToolsTest {

  /**
   * A wildcard pattern on /black/ refuses only that subtree. The finally block both deactivates
   * the tool and empties its list, and the last check confirms nothing is refused afterwards.
   */
  @Test
  public void blacklistRefusesListedLocationsOnly() throws Exception {
    int port = ToolTestSupport.serverPort();
    String base = "http://127.0.0.1:" + port;
    BlacklistTool tool = (BlacklistTool) ToolTestSupport.tool(BlacklistTool.class);
    BlacklistTool$BlacklistConfiguration cfg = (BlacklistTool$BlacklistConfiguration) tool.getConfiguration();
    try {
      // enabled with an empty list the tool counts as inactive and blocks nothing
      tool.activate(true);
      assertFalse(tool.isActive());
      // The origin answers while the tool is enabled with an empty list, so an empty list blocks
      // nothing.
      assertEquals(200, ToolTestSupport.fetch(base + "/black/page").status);

      assertTrue(tool.selectLocation("http", "127.0.0.1", port, "/black/*"));
      assertTrue(tool.isActive());
      assertTrue(tool.isSelectedLocation("http", "127.0.0.1", port, "/black/page"));
      ToolTestSupport.Response refused = ToolTestSupport.fetch(base + "/black/page");
      // Any 5xx status counts as refused; no particular code is required.
      assertTrue("status " + refused.status, refused.status >= 500);
      assertEquals("path=/white/page\n", ToolTestSupport.fetch(base + "/white/page").body);
    } finally {
      tool.activate(false);
      // Deactivating alone would leave the pattern behind. The next activation, here or in another
      // test, would then block /black/ again.
      cfg.getLocations().getLocationPatterns().clear();
    }
    assertEquals(200, ToolTestSupport.fetch(base + "/black/page").status);
  }

  @Test
  public void blockCookiesRemovesCookiesBothWays() throws Exception {
    int port = ToolTestSupport.serverPort();
    String url = "http://127.0.0.1:" + port + "/cookies";
    BlockCookiesTool tool = (BlockCookiesTool) ToolTestSupport.tool(BlockCookiesTool.class);
    try {
      tool.activate(true);
      ToolTestSupport.Response r = ToolTestSupport.fetch(url, new String[] { "Cookie", "a=1" });
      assertEquals("path=/cookies\n", r.body);
      assertNull(r.header("Set-Cookie"));

      // limited to selected locations that do not include this one, nothing is removed
      SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) tool.getConfiguration();
      // The flag and the pattern together narrow the tool. The finally block resets both.
      cfg.setUseSelectedLocations(true);
      cfg.getLocations().add("127.0.0.1:" + port + "/elsewhere*");
      r = ToolTestSupport.fetch(url, new String[] { "Cookie", "a=1" });
      // The origin echoes the Cookie it received and answers with session=abc, so both appear once
      // the tool stops acting.
      assertEquals("path=/cookies\nCookie: a=1\n", r.body);
      assertEquals("session=abc", r.header("Set-Cookie"));
    } finally {
      tool.activate(false);
      SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) tool.getConfiguration();
      cfg.setUseSelectedLocations(false);
      cfg.getLocations().getLocationPatterns().clear();
    }
  }

  @Test
  public void noCachingStripsValidatorsAndForbidsCaching() throws Exception {
    int port = ToolTestSupport.serverPort();
    NoCachingTool tool = (NoCachingTool) ToolTestSupport.tool(NoCachingTool.class);
    try {
      tool.activate(true);
      // If-None-Match is sent so the body can show whether it reached the origin. Only the path
      // line comes back, so it was removed.
      ToolTestSupport.Response r = ToolTestSupport.fetch("http://127.0.0.1:" + port + "/cached", new String[] { "If-None-Match", "\"v1\"" });
      assertEquals("path=/cached\n", r.body);
      assertEquals("no-cache", r.header("Cache-Control"));
      assertNull(r.header("ETag"));
      assertEquals("0", r.header("Expires"));
    } finally {
      tool.activate(false);
    }
  }

  @Test
  public void refererEnhancementAddsThePageAsReferer() throws Exception {
    int port = ToolTestSupport.serverPort();
    String base = "http://127.0.0.1:" + port + "/site/";
    RefererEnhancementTool tool = (RefererEnhancementTool) ToolTestSupport.tool(RefererEnhancementTool.class);
    try {
      tool.activate(true);
      // This page must be fetched first: the later .swf request in the same directory gets its URL
      // as Referer.
      ToolTestSupport.fetch(base + "page.html");
      assertEquals("path=/site/movie.swf\nReferer: " + base + "page.html\n", ToolTestSupport.fetch(base + "movie.swf").body);
      // a Referer the client sent is kept
      assertEquals("path=/site/movie.swf\nReferer: http://other/\n",
          ToolTestSupport.fetch(base + "movie.swf", new String[] { "Referer", "http://other/" }).body);
    } finally {
      tool.activate(false);
    }
  }

  @Test
  public void clientProcessNamesTheLocalProgram() throws Exception {
    int port = ToolTestSupport.serverPort();
    ProxyManager pm = ToolTestSupport.context().getProxyManager();
    ClientProcessTool tool = (ClientProcessTool) ToolTestSupport.tool(ClientProcessTool.class);
    Session session = new Session();
    pm.setRecordingSession(session);
    try {
      tool.activate(true);
      ToolTestSupport.fetch("http://127.0.0.1:" + port + "/process");
      Transaction t = null;
      // Recording happens apart from the fetch, so poll for up to 50 × 100 ms = 5 s. If nothing is
      // recorded, t stays null and the assertion below fails with a NullPointerException.
      for (int i = 0; i < 50 && t == null; i++) {
        Thread.sleep(100);
        t = firstTransaction(session);
      }
      // the client is this test, which runs in a Java virtual machine
      assertEquals("java", t.getProperty("Client Process"));
    } finally {
      tool.activate(false);
      pm.setRecordingSession(null);
    }
  }

  /**
   * Depth-first search in child order. Returns the node itself if it is a Transaction, and null
   * when the tree holds none.
   */
  private static Transaction firstTransaction(ModelNode node) {
    if (node instanceof Transaction)
      return (Transaction) node;
    for (int i = 0; i < node.getChildren().size(); i++) {
      Transaction t = firstTransaction((ModelNode) node.getChildren().get(i));
      if (t != null)
        return t;
    }
    return null;
  }
}
