package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProxy;
import com.xk72.charles.macosx.MacOSXProxy;
import com.xk72.charles.nativesupport.NativeSupport;
import com.xk72.charles.win32.WindowsProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Pointing a browser profile and the system proxy settings at the running proxies.
 */
public class ProxyIntegrationTest {

  /**
   * Lines are returned without their terminators, so they compare directly with the expected pref
   * lines.
   */
  private static List lines(File f) throws IOException {
    List lines = new ArrayList();
    BufferedReader in = new BufferedReader(new FileReader(f));
    String line;
    while ((line = in.readLine()) != null)
      lines.add(line);
    in.close();
    return lines;
  }

  @Test
  public void firefoxProfilePointedAtProxyAndBack() throws Exception {
    CharlesContext ctx = TestContext.get();
    ProxyConfiguration pc = ctx.getConfiguration().getProxyConfiguration();
    File profile = new File(TestContext.configFile.getParentFile(), "profile");
    profile.mkdirs();
    File prefs = new File(profile, "prefs.js");
    File userJs = new File(profile, "user.js");
    // prefs.js holds proxy type 4, the value that disabling must put back. user.js starts with an
    // unrelated pref that must stay first.
    FileWriter w = new FileWriter(prefs);
    w.write("user_pref(\"network.proxy.type\", 4);\n");
    w.close();
    w = new FileWriter(userJs);
    w.write("user_pref(\"browser.startup.page\", 0);\n");
    w.close();

    // A folder that does not exist is not a profile. The one just written is.
    assertFalse(FirefoxProxy.isValidProfile(new File(profile, "missing")));
    assertTrue(FirefoxProxy.isValidProfile(profile));
    pc.setFirefoxProfilePath(profile.getPath());
    pc.getMozillaFirefoxConfiguration().setUseHTTP(true);
    pc.getMozillaFirefoxConfiguration().setUseSOCKS(true);
    try {
      assertFalse(FirefoxProxy.isProxyEnabled());
      assertTrue(ProxyIntegration.enableFirefoxProxy(true));
      assertTrue(FirefoxProxy.isProxyEnabled());
      List written = lines(userJs);
      assertEquals("user_pref(\"browser.startup.page\", 0);", written.get(0));
      assertTrue(written.contains("user_pref(\"network.proxy.type\", 1);"));
      // The ports written are the ones the proxy manager is running on.
      assertTrue(written.contains("user_pref(\"network.proxy.http_port\", " + ctx.getProxyManager().getHttpPort() + ");"));
      assertTrue(written.contains("user_pref(\"network.proxy.socks_port\", " + ctx.getProxyManager().getSocksPort() + ");"));

      // enabling again replaces the block rather than adding a second one
      assertTrue(ProxyIntegration.enableFirefoxProxy(true));
      assertEquals(written, lines(userJs));

      FirefoxProxy.disableProxy();
      assertFalse(FirefoxProxy.isProxyEnabled());
      written = lines(userJs);
      // Disabling restores the type read from prefs.js before enabling, and leaves the unrelated
      // pref in place.
      assertTrue(written.contains("user_pref(\"network.proxy.type\", 4);"));
      assertFalse(written.contains("user_pref(\"network.proxy.type\", 1);"));
      assertEquals("user_pref(\"browser.startup.page\", 0);", written.get(0));

      // Firefox ran meanwhile and noted the proxy's type in prefs.js; the type put back stays
      w = new FileWriter(prefs);
      w.write("user_pref(\"network.proxy.type\", 1);\n");
      w.close();
      assertTrue(ProxyIntegration.enableFirefoxProxy(true));
      FirefoxProxy.disableProxy();
      assertTrue(lines(userJs).contains("user_pref(\"network.proxy.type\", 4);"));

      // a chosen profile that is not a profile cannot be written
      pc.setFirefoxProfilePath(new File(profile, "missing").getPath());
      // A false result, rather than an exception, is what reports that the profile could not be
      // written.
      assertFalse(ProxyIntegration.enableFirefoxProxy(true));
    } finally {
      // The profile path is cleared so later tests never write into this temporary profile.
      pc.setFirefoxProfilePath(null);
    }
  }

  @Test
  public void systemProxySettersOnlyWhereAvailable() throws Exception {
    TestContext.get();
    // Each system proxy setter is available exactly on its own platform.
    assertEquals(NativeSupport.isWindows(), WindowsProxy.isAvailable());
    assertEquals(NativeSupport.isMacOSX(), MacOSXProxy.isAvailable());
    // On other platforms enabling returns false, and Windows reports no proxy enabled.
    if (!NativeSupport.isWindows()) {
      assertFalse(ProxyIntegration.enableWindowsProxy());
      assertFalse(WindowsProxy.isProxyEnabled());
    }
    if (!NativeSupport.isMacOSX())
      assertFalse(ProxyIntegration.enableMacOSXProxy());
  }
}
