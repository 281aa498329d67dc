package com.xk72.charles.nativesupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads an environment variable by asking the system shell, for runtimes where
 * System.getenv cannot be used.
 */
public final class NativeUtils {

  private NativeUtils() {
  }

  /**
   * Null when the variable is not set or the shell cannot be run.
   */
  public static String getEnv(String name) {
    String[] command = NativeSupport.isWindows()
        ? new String[]{"cmd", "/c", "set", name}
        : new String[]{"/usr/bin/env"};
    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String result = null;
      String line;
      while ((line = in.readLine()) != null) {
        int eq = line.indexOf('=');
        // "set NAME" also lists variables that only start with NAME, so the name must match whole;
        // Windows names ignore case.
        String key = eq > 0 ? line.substring(0, eq) : null;
        if (key != null && (NativeSupport.isWindows() ? key.equalsIgnoreCase(name) : key.equals(name)))
          result = line.substring(eq + 1);
      }
      in.close();
      process.waitFor();
      return result;
    } catch (IOException e) {
      return null;
    } catch (InterruptedException e) {
      return null;
    }
  }
}
