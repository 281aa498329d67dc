package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.TestContext;

import org.junit.Test;

/**
 * Port Forwarding starts a server for each local port of its rules; connections to it are relayed
 * to the remote host and port.
 */
public class PortForwardingToolTest {

  @Test(timeout = 15000)
  public void portForwardingRelaysTcpConnections() throws Exception {
    int port = ToolTestSupport.serverPort();
    // A free local port for the rule to listen on.
    int local = TestContext.freePort();
    PortForwardingTool tool = (PortForwardingTool) ToolTestSupport.tool(PortForwardingTool.class);
    PortForwardingTool.PortForwardingConfiguration cfg = tool.getConfiguration();
    PortForwardingTool.PortForwardingConfiguration.PortForwarding rule = new PortForwardingTool.PortForwardingConfiguration.PortForwarding();
    rule.setSourceAddress("127.0.0.1");
    rule.setSourcePort(new Integer(local));
    rule.setDestHost("127.0.0.1");
    rule.setDestPort(new Integer(port));
    cfg.getPortForwardings().add(rule);
    try {
      tool.activate(true);
      // saving the settings restarts the rule, which binds its port again at once
      for (int i = 0; i < 25; i++) {
        // Proxy port 0 connects directly, so the request reaches the forwarded port, not the
        // proxy.
        assertEquals("path=/forwarded\n", ToolTestSupport.fetch("http://127.0.0.1:" + local + "/forwarded", 0, null).body);
        // 25 rounds catch a rebind that fails only now and then; the 15-second timeout ends the
        // test if one hangs.
        tool.update();
      }
    } finally {
      tool.activate(false);
      cfg.getPortForwardings().clear();
    }
  }
}
