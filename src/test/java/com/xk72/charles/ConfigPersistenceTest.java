package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The configuration written to the file named by charles.config and read back at the next start,
 * and the defaults used when that file is missing or cannot be read.
 */
public class ConfigPersistenceTest {

  /**
   * The beans whose plain properties the settings dialogs change.
   */
  private static Object[] sections(CharlesConfiguration c) {
    // The same sections in the same order on both passes, because the saved values are matched
    // back to properties purely by position in one shared counter.
    return new Object[]{
        c.getProxyConfiguration(), c.getProxyConfiguration().getWindowsConfiguration(),
        c.getProxyConfiguration().getMacOSXConfiguration(), c.getProxyConfiguration().getMozillaFirefoxConfiguration(),
        c.getRecordingConfiguration(), c.getThrottlingConfiguration(), c.getThrottlingConfiguration().getGlobalThrottleSetting(),
        c.getExternalProxyConfiguration(), c.getExternalProxyConfiguration().getConfiguration("https"),
        c.getUserInterfaceConfiguration(), c.getStartupConfiguration(), c.getRemoteControlConfiguration(),
        c.getRegistrationConfiguration()};
  }

  /**
   * Only properties with both a getter and a setter and a boolean, int, double, String or Integer
   * type. Lists and nested beans are changed by hand in the test.
   */
  private static List plainProperties(Object bean) throws Exception {
    List result = new ArrayList();
    PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      Class type = pds[i].getPropertyType();
      if (pds[i].getReadMethod() != null && pds[i].getWriteMethod() != null
          && (type == Boolean.TYPE || type == Integer.TYPE || type == Double.TYPE || type == String.class || type == Integer.class))
        result.add(pds[i]);
    }
    return result;
  }

  /**
   * A value other than the current one, different for each property.
   */
  private static Object changed(PropertyDescriptor pd, Object current, int n) {
    Class type = pd.getPropertyType();
    if (type == Boolean.TYPE)
      return Boolean.valueOf(!((Boolean) current).booleanValue());
    if (type == Integer.TYPE || type == Integer.class)
      return Integer.valueOf(1000 + n);
    if (type == Double.TYPE)
      return Double.valueOf(1000.5 + n);
    return "value" + n;
  }

  /**
   * Every plain property is given a new value, plus one entry of each list-like setting, then the
   * configuration is saved and the context initialised again from the file.
   */
  @Test
  public void everySettingSurvivesARestart() throws Exception {
    CharlesContext ctx = TestContext.get();
    Object[] sections = sections(ctx.getConfiguration());
    List expected = new ArrayList();
    List originals = new ArrayList();
    int n = 0;
    for (int s = 0; s < sections.length; s++) {
      List pds = plainProperties(sections[s]);
      for (int i = 0; i < pds.size(); i++) {
        PropertyDescriptor pd = (PropertyDescriptor) pds.get(i);
        Object current = pd.getReadMethod().invoke(sections[s]);
        // n runs across all sections, so a value that lands on the wrong property after loading
        // fails the comparison.
        Object value = changed(pd, current, n++);
        pd.getWriteMethod().invoke(sections[s], value);
        originals.add(current);
        expected.add(value);
      }
    }
    // These settings are not plain properties, so they are set one by one and checked one by one
    // after loading.
    ctx.getConfiguration().getProxyConfiguration().setSocksTransparentHTTPProxyPorts(new int[]{80, 8080});
    ctx.getConfiguration().getRecordingConfiguration().getIgnoreHosts().add("ignored.example:81/path*");
    ThrottlingConfiguration.ThrottleHost host = new ThrottlingConfiguration.ThrottleHost();
    host.setPattern("slow.example");
    ctx.getConfiguration().getThrottlingConfiguration().getHosts().getList().add(host);
    ctx.getConfiguration().getUserInterfaceConfiguration().setIntProperty("window.width", 640);
    try {
      ctx.saveConfig();
      // Saving and then calling init plays the part of a restart, so the values below are the ones
      // read back from the file.
      ctx.init();

      CharlesConfiguration loaded = ctx.getConfiguration();
      sections = sections(loaded);
      n = 0;
      for (int s = 0; s < sections.length; s++) {
        List pds = plainProperties(sections[s]);
        for (int i = 0; i < pds.size(); i++) {
          PropertyDescriptor pd = (PropertyDescriptor) pds.get(i);
          // The message names the class and property, so a failure points at the setting that was
          // lost.
          assertEquals(sections[s].getClass().getName() + "." + pd.getName(), expected.get(n++), pd.getReadMethod().invoke(sections[s]));
        }
      }
      assertEquals(8080, loaded.getProxyConfiguration().getSocksTransparentHTTPProxyPorts()[1]);
      assertEquals("ignored.example:81/path*", String.valueOf(loaded.getRecordingConfiguration().getIgnoreHosts().getLocationPatterns().get(0)));
      assertEquals("slow.example", ((ThrottlingConfiguration.ThrottleHost) loaded.getThrottlingConfiguration().getHosts().getList().get(0)).getPattern());
      assertEquals(640, loaded.getUserInterfaceConfiguration().getIntProperty("window.width", 0));
    } finally {
      // put the running context's settings back
      Object[] current = sections(ctx.getConfiguration());
      // The originals list was filled in the same section and property order, so the same counter
      // walk puts each value back on its own property.
      n = 0;
      for (int s = 0; s < current.length; s++) {
        List pds = plainProperties(current[s]);
        for (int i = 0; i < pds.size(); i++)
          ((PropertyDescriptor) pds.get(i)).getWriteMethod().invoke(current[s], originals.get(n++));
      }
      // These were set outside the property loop and are reset by hand, then saved so the shared
      // file holds the running settings again.
      ctx.getConfiguration().getProxyConfiguration().setSocksTransparentHTTPProxyPorts(null);
      ctx.getConfiguration().getRecordingConfiguration().getIgnoreHosts().getLocationPatterns().clear();
      ctx.getConfiguration().getThrottlingConfiguration().getHosts().getList().clear();
      ctx.saveConfig();
    }
  }

  @Test
  public void missingOrBrokenFileGivesDefaults() throws Exception {
    CharlesContext ctx = TestContext.get();
    // A configuration built fresh holds the defaults to compare against.
    CharlesConfiguration defaults = new CharlesConfiguration();
    File dir = TestContext.configFile.getParentFile();
    File missing = new File(dir, "missing.config");
    File broken = new File(dir, "broken.config");
    broken.deleteOnExit();
    FileWriter w = new FileWriter(broken);
    // The XML stops in the middle of an attribute, so the file cannot be parsed.
    w.write("<?xml version=\"1.0\"?><java><object class=\"com.xk72.charles.config.CharlesConfiguration\"><void property=");
    w.close();
    // A file that is missing and a file that cannot be parsed both load as null.
    assertNull(ConfigStore.load(broken.getPath()));
    assertNull(ConfigStore.load(missing.getPath()));

    try {
      File[] files = {missing, broken};
      for (int i = 0; i < files.length; i++) {
        // init reads the file named by charles.config, so each pass starts the context from one of
        // the two bad files.
        System.setProperty("charles.config", files[i].getPath());
        ctx.init();
        CharlesConfiguration c = ctx.getConfiguration();
        assertNotNull(c);
        assertEquals(defaults.getProxyConfiguration().getPort(), c.getProxyConfiguration().getPort());
        assertFalse(c.getProxyConfiguration().isEnableSOCKSProxy());
        assertTrue(c.getAccessControlConfiguration().getIpRanges().isEmpty());
        assertEquals(defaults.getRecordingConfiguration().getLimit(), c.getRecordingConfiguration().getLimit());
        assertNotNull(c.getToolConfiguration());
      }
      // Falling back to the defaults does not create the missing file.
      assertFalse(missing.exists());
    } finally {
      // The shared configuration file is named again, so the context the other tests use is back
      // on its own ports, as checked below.
      System.setProperty("charles.config", TestContext.configFile.getPath());
      ctx.init();
    }
    assertEquals(TestContext.httpPort, ctx.getConfiguration().getProxyConfiguration().getPort());
  }
}
