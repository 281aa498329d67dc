package com.xk72.charles.firefox;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.nativesupport.NativeSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Points a Firefox profile at the running proxies by writing proxy preferences into the profile's
 * user.js, which Firefox reads when it starts. The profile is the one chosen in the proxy
 * settings, or else the default profile named in Firefox's profiles.ini. The lines it writes sit
 * between two marker comments, so they can be replaced or removed without touching the rest of
 * the file.
 */
public final class FirefoxProxy {

  /**
   * The markers are matched as whole lines by exact string equality. A marker whose spacing has
   * been changed is not found, and a new block is appended instead.
   */
  private static final String BEGIN = "// begin proxy settings of the HTTP debugging proxy";
  private static final String END = "// end proxy settings of the HTTP debugging proxy";
  /**
   * This is always the first line of an enabled block. It records the type to restore on disable.
   */
  private static final String PREVIOUS_TYPE = "// previous network.proxy.type=";
  /**
   * Proxy type 1 is Firefox's manual proxy setting. isProxyEnabled and disableProxy look for this
   * exact line.
   */
  private static final String ENABLED_LINE = "user_pref(\"network.proxy.type\", 1);";
  /** Firefox's own default: use the system proxy settings. */
  private static final int DEFAULT_TYPE = 5;

  /**
   * Listeners hear "enabled" with the old and new state. PropertyChangeSupport stays silent when
   * the two are equal.
   */
  private static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(FirefoxProxy.class);

  public static void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * A profile is a directory holding Firefox's prefs.js.
   */
  public static boolean isValidProfile(File dir) {
    return dir != null && dir.isDirectory() && new File(dir, "prefs.js").isFile();
  }

  public static boolean isProxyEnabled() {
    File profile = getProfile();
    if (profile == null)
      return false;
    List block = readBlock(new File(profile, "user.js"));
    return block != null && block.contains(ENABLED_LINE);
  }

  /**
   * Either port may be -1 to leave that proxy out. Returns false when there is no profile or the
   * file cannot be written.
   */
  public static boolean enableProxy(int httpPort, int socksPort) {
    File profile = getProfile();
    if (profile == null)
      return false;
    File userJs = new File(profile, "user.js");
    // The state is read before writing so the event carries the old value.
    boolean wasEnabled = isProxyEnabled();
    List block = new ArrayList();
    // This is read before the block is replaced. Re-enabling an enabled profile therefore keeps
    // the type first noted, instead of noting 1.
    block.add(PREVIOUS_TYPE + previousType(profile, userJs));
    block.add(ENABLED_LINE);
    block.add("user_pref(\"network.proxy.share_proxy_settings\", false);");
    if (httpPort != -1) {
      block.add("user_pref(\"network.proxy.http\", \"127.0.0.1\");");
      block.add("user_pref(\"network.proxy.http_port\", " + httpPort + ");");
      // HTTPS traffic goes to the same port as HTTP.
      block.add("user_pref(\"network.proxy.ssl\", \"127.0.0.1\");");
      block.add("user_pref(\"network.proxy.ssl_port\", " + httpPort + ");");
    }
    if (socksPort != -1) {
      block.add("user_pref(\"network.proxy.socks\", \"127.0.0.1\");");
      block.add("user_pref(\"network.proxy.socks_port\", " + socksPort + ");");
      block.add("user_pref(\"network.proxy.socks_version\", 5);");
    }
    // The bypass list is emptied, so no host skips the proxy.
    block.add("user_pref(\"network.proxy.no_proxies_on\", \"\");");
    boolean ok = writeBlock(userJs, block);
    changeSupport.firePropertyChange("enabled", wasEnabled, isProxyEnabled());
    return ok;
  }

  /**
   * Puts back the proxy type the profile had before it was pointed at the proxy.
   */
  public static void disableProxy() {
    File profile = getProfile();
    if (profile == null)
      return;
    File userJs = new File(profile, "user.js");
    List block = readBlock(userJs);
    if (block == null || !block.contains(ENABLED_LINE))
      return;
    List reset = new ArrayList();
    // After disabling, the block holds only this line. previousType reads it back later, so
    // enabling and disabling again keeps it. For example, an original type 0 is noted, restored as
    // 0, and noted as 0 again.
    reset.add("user_pref(\"network.proxy.type\", " + previousType(profile, userJs) + ");");
    writeBlock(userJs, reset);
    // The old value is true because the block held ENABLED_LINE.
    changeSupport.firePropertyChange("enabled", true, isProxyEnabled());
  }

  /**
   * The type noted when the proxy was enabled, else the one last restored in user.js, else the one
   * in prefs.js, else Firefox's default.
   */
  private static int previousType(File profile, File userJs) {
    List block = readBlock(userJs);
    // Only the first line of the block is checked for the note.
    if (block != null && block.size() > 0 && ((String) block.get(0)).startsWith(PREVIOUS_TYPE)) {
      try {
        return Integer.parseInt(((String) block.get(0)).substring(PREVIOUS_TYPE.length()).trim());
      } catch (NumberFormatException e) {
        // fall through to prefs.js
      }
    }
    List prefs = readLines(new File(profile, "prefs.js"));
    // A restored block goes ahead of prefs.js, so its type wins. The first matching line decides.
    if (block != null && !block.contains(ENABLED_LINE))
      prefs.addAll(0, block);
    for (int i = 0; i < prefs.size(); i++) {
      String line = ((String) prefs.get(i)).trim();
      if (line.startsWith("user_pref(\"network.proxy.type\",")) {
        // For example, user_pref("network.proxy.type", 4); gives "4".
        String value = line.substring(line.indexOf(',') + 1, line.lastIndexOf(')')).trim();
        try {
          return Integer.parseInt(value);
        } catch (NumberFormatException e) {
          return DEFAULT_TYPE;
        }
      }
    }
    return DEFAULT_TYPE;
  }

  /**
   * The lines between the markers, or null when the file has no marked block.
   */
  private static List readBlock(File file) {
    List lines = readLines(file);
    int begin = lines.indexOf(BEGIN);
    int end = lines.indexOf(END);
    // Only the first occurrence of each marker counts. A missing END, or an END before BEGIN,
    // means no block.
    if (begin == -1 || end < begin)
      return null;
    return new ArrayList(lines.subList(begin + 1, end));
  }

  /**
   * Replaces the marked block, or adds it at the end of the file.
   */
  private static boolean writeBlock(File file, List block) {
    List lines = readLines(file);
    int begin = lines.indexOf(BEGIN);
    int end = lines.indexOf(END);
    // Without a complete block, the new one is only appended, and a lone marker is left in place.
    // The block always ends up at the end of the file.
    if (begin != -1 && end > begin)
      lines.subList(begin, end + 1).clear();
    lines.add(BEGIN);
    lines.addAll(block);
    lines.add(END);
    try {
      // PrintWriter swallows write errors, so checkError after close is the only place they are
      // reported.
      PrintWriter out = new PrintWriter(new FileWriter(file));
      for (int i = 0; i < lines.size(); i++)
        out.println(lines.get(i));
      out.close();
      return !out.checkError();
    } catch (IOException e) {
      System.err.println("Failed to write Firefox preferences " + file + ": " + e);
      return false;
    }
  }

  private static List readLines(File file) {
    List lines = new ArrayList();
    // A missing file reads as empty, so the first enable creates user.js.
    if (!file.isFile())
      return lines;
    try {
      BufferedReader in = new BufferedReader(new FileReader(file));
      String line;
      while ((line = in.readLine()) != null)
        lines.add(line);
      in.close();
    } catch (IOException e) {
      System.err.println("Failed to read " + file + ": " + e);
    }
    return lines;
  }

  /**
   * The profile chosen in the settings, else Firefox's default profile; null when there is none.
   */
  private static File getProfile() {
    CharlesContext context = CharlesContext.getInstance();
    if (context != null && context.getConfiguration() != null) {
      String path = context.getConfiguration().getProxyConfiguration().getFirefoxProfilePath();
      // A configured path that is not a valid profile gives null; it does not fall back to the
      // default profile.
      if (path != null)
        return isValidProfile(new File(path)) ? new File(path) : null;
    }
    return findDefaultProfile();
  }

  private static File getFirefoxDirectory() {
    String home = System.getProperty("user.home");
    if (NativeSupport.isWindows()) {
      String appData = System.getenv("APPDATA");
      // Without APPDATA there is no Firefox directory, and so no profile.
      return appData != null ? new File(appData, "Mozilla\\Firefox") : null;
    } else if (NativeSupport.isMacOSX()) {
      return new File(home, "Library/Application Support/Firefox");
    } else {
      return new File(home, ".mozilla/firefox");
    }
  }

  /**
   * Reads profiles.ini: the profile an [Install...] section names as its default comes first,
   * then the profile marked Default=1, then the first profile listed.
   */
  private static File findDefaultProfile() {
    File dir = getFirefoxDirectory();
    if (dir == null)
      return null;
    List lines = readLines(new File(dir, "profiles.ini"));
    String installDefault = null;
    String markedDefault = null;
    String first = null;
    String section = "";
    String path = null;
    boolean relative = true;
    boolean isDefault = false;
    // The loop runs one step past the end with a made-up "[" so the last section is closed like
    // the others.
    for (int i = 0; i <= lines.size(); i++) {
      String line = i < lines.size() ? ((String) lines.get(i)).trim() : "[";
      if (line.startsWith("[")) {
        if (section.startsWith("Profile") && path != null) {
          String full = relative ? new File(dir, path).getPath() : path;
          if (first == null)
            first = full;
          if (isDefault && markedDefault == null)
            markedDefault = full;
        }
        // For example, "[Profile0]" gives "Profile0", and a lone "[" gives "".
        section = line.length() > 1 ? line.substring(1, line.length() - 1) : "";
        path = null;
        relative = true;
        isDefault = false;
      } else if (line.startsWith("Path=")) {
        path = line.substring(5);
      } else if (line.startsWith("IsRelative=")) {
        relative = line.substring(11).equals("1");
      } else if (line.startsWith("Default=")) {
        // An Install section's Default is always taken as relative to the Firefox directory. Only
        // the first such section counts.
        if (section.startsWith("Install") && installDefault == null)
          installDefault = new File(dir, line.substring(8)).getPath();
        else
          isDefault = line.substring(8).equals("1");
      }
    }
    // The candidates are tried in order of preference. One that is not a valid profile gives way
    // to the next.
    String[] candidates = {installDefault, markedDefault, first};
    for (int i = 0; i < candidates.length; i++) {
      if (candidates[i] != null && isValidProfile(new File(candidates[i])))
        return new File(candidates[i]);
    }
    return null;
  }
}
