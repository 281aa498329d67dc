package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ToolConfiguration;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration;
import com.xk72.charles.tools.MapLocalTool.MapLocalConfiguration.MapLocalMapping;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.breakpoints.BreakpointsTool.BreakpointsConfiguration;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;

import org.junit.Test;

/**
 * Tool settings are kept in the configuration file: what a tool's settings hold is read back the
 * same after the program saves its configuration.
 */
public class ToolConfigurationPersistenceTest {

  @Test
  public void toolSettingsSurviveSavingTheConfiguration() throws Exception {
    CharlesContext ctx = ToolTestSupport.context();
    MapLocalTool mapLocal = (MapLocalTool) ctx.getTool(MapLocalTool.class);
    BreakpointsTool breakpoints = (BreakpointsTool) ctx.getTool(BreakpointsTool.class);
    DNSSpoofingTool dns = (DNSSpoofingTool) ctx.getTool(DNSSpoofingTool.class);

    MapLocalMapping mapping = new MapLocalMapping();
    mapping.setSource("example.test/docs/*");
    mapping.setDest("/srv/docs");
    mapping.setCaseSensitive(true);
    ((MapLocalConfiguration) mapLocal.getConfiguration()).getMappings().add(mapping);
    assertTrue(breakpoints.selectLocation("https", "example.test", 8443, "/api"));
    DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof spoof = new DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof();
    spoof.setName("*.example.test");
    spoof.setAddress("127.0.0.1");
    ((DNSSpoofingTool$DNSSpoofingConfiguration) dns.getConfiguration()).getSpoofs().add(spoof);
    try {
      ctx.saveConfig();
      // saveConfig writes the file named by the charles.config property; decoding it checks what
      // is on disk, not the objects still in memory.
      XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(System.getProperty("charles.config"))));
      ToolConfiguration tools = ((CharlesConfiguration) d.readObject()).getToolConfiguration();
      d.close();

      // get(0) counts on the shared configuration holding no other mapping, breakpoint or spoof
      // before this test.
      MapLocalMapping m = (MapLocalMapping) ((MapLocalConfiguration) tools.getConfig(mapLocal.getName())).getMappings().get(0);
      assertEquals("example.test/docs/*", m.getSource());
      assertEquals("/srv/docs", m.getDest());
      assertTrue(m.isCaseSensitive());

      BreakpointsConfiguration bc = (BreakpointsConfiguration) tools.getConfig(breakpoints.getName());
      assertTrue(bc.isToolEnabled());
      assertEquals("https://example.test:8443/api", ((BreakpointsConfiguration.Breakpoint) bc.getBreakpoints().get(0)).getPattern());

      DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof s = (DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof)
          ((DNSSpoofingTool$DNSSpoofingConfiguration) tools.getConfig(dns.getName())).getSpoofs().get(0);
      assertEquals("*.example.test", s.getName());
      assertEquals("127.0.0.1", s.getAddress());
    } finally {
      // Every change is undone and saved again, so the shared context and its file no longer hold
      // the test entries.
      breakpoints.deselectLocation("https", "example.test", 8443, "/api");
      breakpoints.activate(false);
      ((MapLocalConfiguration) mapLocal.getConfiguration()).getMappings().clear();
      ((DNSSpoofingTool$DNSSpoofingConfiguration) dns.getConfiguration()).getSpoofs().clear();
      ctx.saveConfig();
    }
  }
}
