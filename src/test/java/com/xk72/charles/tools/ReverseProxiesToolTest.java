package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.charles.TestContext;
import com.xk72.charles.gui.settings.SettingsException;

import org.junit.Test;

/**
 * Reverse Proxies start a server for each rule of their settings; requests to its local port reach
 * the remote server. The rule editors refuse ports out of range.
 */
public class ReverseProxiesToolTest {

  @Test(timeout = 15000)
  public void reverseProxyPassesRequestsToTheRemoteServer() throws Exception {
    int port = ToolTestSupport.serverPort();
    int local = TestContext.freePort();
    ReverseProxiesTool tool = (ReverseProxiesTool) ToolTestSupport.tool(ReverseProxiesTool.class);
    ReverseProxiesTool$ReverseProxiesConfiguration cfg = tool.getReverseProxiesConfiguration();
    ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy rule = new ReverseProxiesTool$ReverseProxiesConfiguration$ReverseProxy();
    rule.setSourceAddress("127.0.0.1");
    rule.setSourcePort(new Integer(local));
    rule.setDestHost("127.0.0.1");
    rule.setDestPort(new Integer(port));
    cfg.getReverseProxies().add(rule);
    try {
      tool.activate(true);
      assertTrue(tool.isActive());
      // saving the settings restarts the rule, which binds its port again at once
      for (int i = 0; i < 25; i++) {
        // Proxy port 0 sends the request straight to the rule's local port.
        assertEquals("path=/reverse\n", ToolTestSupport.fetch("http://127.0.0.1:" + local + "/reverse", 0, null).body);
        tool.update();
      }
    } finally {
      tool.activate(false);
      cfg.getReverseProxies().clear();
    }
    // activate(false) leaves the tool inactive even though its rule was restarted many times.
    assertFalse(tool.isActive());
  }

  @Test
  public void portsOutOfRangeAreRefused() throws Exception {
    // A blank port is accepted only when the third argument is true, as for the remote port.
    ReverseProxiesTool.checkPort("Local port", "8080", false);
    ReverseProxiesTool.checkPort("Remote port", "", true);
    // 0 and 65536 lie just outside the port range 1 to 65535; a word and a blank local port are
    // refused too.
    String[] bad = { "0", "65536", "http", "" };
    for (int i = 0; i < bad.length; i++) {
      try {
        ReverseProxiesTool.checkPort("Local port", bad[i], false);
        fail("accepted port \"" + bad[i] + "\"");
      } catch (SettingsException e) {
        // The exception names the field it was given, so the editor can point at it.
        assertEquals("Local port", e.getField());
      }
    }
  }
}
