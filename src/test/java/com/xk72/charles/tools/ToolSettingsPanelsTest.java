package com.xk72.charles.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.MapTool.MapConfiguration.MapMapping;
import com.xk72.charles.tools.lib.SettingsPanelTool;
import com.xk72.charles.tools.lib.Tool;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.junit.Test;

/**
 * Every tool that init.properties lists is loaded by the context and builds the settings panel its Tools menu item opens, and the
 * mapping editors refuse an entry without a location.
 */
public class ToolSettingsPanelsTest {

  @Test
  public void everyListedToolIsLoadedAndBuildsItsSettingsPanel() throws Exception {
    List tools = ToolTestSupport.context().getAllTools();
    Properties init = new Properties();
    init.load(getClass().getResourceAsStream("/com/xk72/charles/init.properties"));
    // Both lists are comma-separated class names; joining them with a comma lets one tokenizer
    // split on commas and spaces.
    StringTokenizer names = new StringTokenizer(init.getProperty("proxyTools") + "," + init.getProperty("userTools"), ", ");
    while (names.hasMoreTokens()) {
      String name = names.nextToken();
      boolean loaded = false;
      for (Iterator i = tools.iterator(); i.hasNext();)
        loaded |= i.next().getClass().getName().equals(name);
      assertTrue(name, loaded);
    }
    for (Iterator i = tools.iterator(); i.hasNext();) {
      Tool tool = (Tool) i.next();
      assertNotNull(tool.getName(), tool.getAction());
      // Only tools that report a panel build one, and its title must equal the tool's name.
      if (tool instanceof SettingsPanelTool && ((SettingsPanelTool) tool).hasSettingsPanel()) {
        SettingsPanel panel = ((SettingsPanelTool) tool).getSettingsPanel();
        assertEquals(tool.getName(), panel.getTitle());
      }
    }
  }

  @Test
  public void mappingWithoutLocationIsRefused() throws Exception {
    MapTool.MappingFormPanel form = new MapTool.MappingFormPanel(null);
    form.setValue(new MapMapping());
    try {
      // A new mapping has no source, so preSave refuses it and names Map From as the field.
      form.preSave();
      fail("accepted a mapping without locations");
    } catch (SettingsException e) {
      assertEquals("Map From", e.getField());
    }
  }
}
