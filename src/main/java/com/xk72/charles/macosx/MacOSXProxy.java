package com.xk72.charles.macosx;

import com.xk72.charles.nativesupport.NativeSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Points the macOS network services' proxy settings at the running proxies and back, through the
 * networksetup command. On any other system it is not available.
 */
public final class MacOSXProxy {

  /**
   * Created on first use by getInstance and kept for the life of the program.
   */
  private static MacOSXProxy instance;

  private MacOSXProxy() {
  }

  public static boolean isAvailable() {
    return NativeSupport.isMacOSX();
  }

  /**
   * Synchronized so that two threads asking at the same time still get the same single instance.
   */
  public static synchronized MacOSXProxy getInstance() {
    if (instance == null)
      instance = new MacOSXProxy();
    return instance;
  }

  /**
   * True when any network service has its web proxy pointed at this machine.
   */
  public boolean isProxyEnabled() {
    List services = listServices();
    for (int i = 0; i < services.size(); i++) {
      // Starts one networksetup process per service. The lines come back trimmed, so they can be
      // matched whole.
      List lines = run(new String[]{"networksetup", "-getwebproxy", (String) services.get(i)});
      // Only the web (HTTP) proxy is checked. The server must read exactly 127.0.0.1.
      if (lines.contains("Enabled: Yes") && lines.contains("Server: 127.0.0.1"))
        return true;
    }
    return false;
  }

  /**
   * Either port may be -1 to leave that proxy out.
   */
  public boolean enableProxy(int httpPort, int socksPort) {
    List services = listServices();
    // False only when no service is listed, which is always the case off macOS. The set commands
    // below report no failure.
    if (services.isEmpty())
      return false;
    for (int i = 0; i < services.size(); i++) {
      String service = (String) services.get(i);
      if (httpPort != -1) {
        run(new String[]{"networksetup", "-setwebproxy", service, "127.0.0.1", String.valueOf(httpPort)});
        // The secure web proxy shares the HTTP port.
        run(new String[]{"networksetup", "-setsecurewebproxy", service, "127.0.0.1", String.valueOf(httpPort)});
      }
      if (socksPort != -1)
        run(new String[]{"networksetup", "-setsocksfirewallproxy", service, "127.0.0.1", String.valueOf(socksPort)});
    }
    return true;
  }

  public void disableProxy() {
    List services = listServices();
    for (int i = 0; i < services.size(); i++) {
      String service = (String) services.get(i);
      // All three proxy types are turned off on every service, including types that enableProxy
      // left alone.
      run(new String[]{"networksetup", "-setwebproxystate", service, "off"});
      run(new String[]{"networksetup", "-setsecurewebproxystate", service, "off"});
      run(new String[]{"networksetup", "-setsocksfirewallproxystate", service, "off"});
    }
  }

  /**
   * The first line of the listing is a note, and disabled services start with an asterisk.
   */
  private static List listServices() {
    List lines = run(new String[]{"networksetup", "-listallnetworkservices"});
    List services = new ArrayList();
    // Starts at 1 to skip the note line.
    for (int i = 1; i < lines.size(); i++) {
      String line = (String) lines.get(i);
      if (line.length() > 0 && !line.startsWith("*"))
        services.add(line);
    }
    return services;
  }

  private static List run(String[] command) {
    List lines = new ArrayList();
    // Off macOS nothing runs, and every caller sees an empty list.
    if (!isAvailable())
      return lines;
    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      while ((line = in.readLine()) != null)
        lines.add(line.trim());
      in.close();
      // Waits only after all output is read, so the command cannot stall on a full output pipe.
      process.waitFor();
    } catch (IOException e) {
      // Only logged. The caller gets whatever lines were read, possibly none.
      System.err.println("Failed to run networksetup: " + e);
    } catch (InterruptedException e) {
      // return what was read
    }
    return lines;
  }
}
