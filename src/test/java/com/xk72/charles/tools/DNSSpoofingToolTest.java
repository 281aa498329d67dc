package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * DNS Spoofing: a request to a spoofed host name connects to the address given for it.
 */
public class DNSSpoofingToolTest {

  @Test
  public void spoofedHostResolvesToConfiguredAddress() throws Exception {
    int port = ToolTestSupport.serverPort();
    DNSSpoofingTool tool = (DNSSpoofingTool) ToolTestSupport.tool(DNSSpoofingTool.class);
    DNSSpoofingTool$DNSSpoofingConfiguration cfg = (DNSSpoofingTool$DNSSpoofingConfiguration) tool.getConfiguration();
    // an entry without an address is skipped, the next one for the same name applies
    DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof incomplete = new DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof();
    incomplete.setName("www.spoofed.test");
    DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = new DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof();
    spoof.setName("www.spoofed.test");
    spoof.setAddress("127.0.0.1");
    cfg.getSpoofs().add(incomplete);
    cfg.getSpoofs().add(spoof);
    try {
      tool.activate(true);
      assertEquals("path=/dns\n", ToolTestSupport.fetch("http://www.spoofed.test:" + port + "/dns").body);
    } finally {
      tool.activate(false);
      // The configuration belongs to the shared context, so the spoofs are removed for the tests
      // that follow.
      cfg.getSpoofs().clear();
    }
  }
}
