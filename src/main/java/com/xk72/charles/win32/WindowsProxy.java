package com.xk72.charles.win32;

import com.xk72.charles.nativesupport.NativeSupport;
import com.xk72.charles.nativesupport.NativeUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Points the Windows system proxy settings (the current user's Internet Settings) at the running
 * proxies and back. On any other system it is not available and changes nothing.
 */
public final class WindowsProxy {

  private static final String KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

  private static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(WindowsProxy.class);

  public static boolean isAvailable() {
    return NativeSupport.isWindows();
  }

  public static void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public static boolean isProxyEnabled() {
    if (!isAvailable())
      return false;
    String value = query("ProxyEnable");
    // A reg query line reads like "ProxyEnable    REG_DWORD    0x1", and only the value 1 counts
    // as enabled.
    return value != null && value.endsWith("0x1");
  }

  /**
   * Either port may be -1 to leave that proxy out. Returns false when the settings could not be
   * changed.
   */
  public static boolean enableProxy(int httpPort, int socksPort) {
    if (!isAvailable())
      return false;
    StringBuffer server = new StringBuffer();
    if (httpPort != -1)
      server.append("http=127.0.0.1:").append(httpPort).append(";https=127.0.0.1:").append(httpPort);
    if (socksPort != -1) {
      if (server.length() > 0)
        server.append(';');
      server.append("socks=127.0.0.1:").append(socksPort);
    }
    boolean wasEnabled = isProxyEnabled();
    // ProxyEnable is set only after ProxyServer was written. "/f" overwrites an existing value
    // without asking.
    boolean ok = run(new String[]{"reg", "add", KEY, "/v", "ProxyServer", "/t", "REG_SZ", "/d", server.toString(), "/f"})
        && run(new String[]{"reg", "add", KEY, "/v", "ProxyEnable", "/t", "REG_DWORD", "/d", "1", "/f"});
    // PropertyChangeSupport skips equal old and new values, so this fires only when the state read
    // back has changed.
    changeSupport.firePropertyChange("enabled", wasEnabled, isProxyEnabled());
    return ok;
  }

  public static void disableProxy() {
    if (!isAvailable())
      return;
    boolean wasEnabled = isProxyEnabled();
    // Only the enable flag is cleared, so ProxyServer keeps the last addresses.
    run(new String[]{"reg", "add", KEY, "/v", "ProxyEnable", "/t", "REG_DWORD", "/d", "0", "/f"});
    changeSupport.firePropertyChange("enabled", wasEnabled, isProxyEnabled());
  }

  private static String query(String name) {
    List lines = NativeUtils.readLines(new String[]{"reg", "query", KEY, "/v", name});
    if (lines == null)
      return null;
    String result = null;
    for (Iterator it = lines.iterator(); it.hasNext();) {
      String line = (String) it.next();
      // When several lines match, the last one wins. The result is null when none matches or the
      // command gives no output.
      if (line.trim().startsWith(name))
        result = line.trim();
    }
    return result;
  }

  private static boolean run(String[] command) {
    try {
      Process process = Runtime.getRuntime().exec(command);
      // A nonzero exit code counts as failure. An interrupt also returns false, without logging.
      return process.waitFor() == 0;
    } catch (IOException e) {
      System.err.println("Failed to change the Windows proxy settings: " + e);
      return false;
    } catch (InterruptedException e) {
      return false;
    }
  }
}
