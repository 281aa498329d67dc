package com.xk72.charles.nativesupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads an environment variable by asking the system shell, for runtimes where
 * System.getenv cannot be used; also runs other system commands for their output.
 */
public final class NativeUtils {

  /**
   * Null when the variable is not set or the shell cannot be run.
   */
  public static String getEnv(String name) {
    // On Windows the shell already filters by prefix. Elsewhere env prints every variable and the
    // loop picks one.
    String[] command = NativeSupport.isWindows()
        ? new String[]{"cmd", "/c", "set", name}
        : new String[]{"/usr/bin/env"};
    List lines = readLines(command);
    if (lines == null)
      return null;
    String result = null;
    for (Iterator it = lines.iterator(); it.hasNext();) {
      String line = (String) it.next();
      // Splits at the first '=', so a value containing '=' is kept whole. Lines with no '=' or a
      // leading '=' are skipped.
      int eq = line.indexOf('=');
      // "set NAME" also lists variables that only start with NAME, so the name must match whole;
      // Windows names ignore case.
      String key = eq > 0 ? line.substring(0, eq) : null;
      if (key != null && (NativeSupport.isWindows() ? key.equalsIgnoreCase(name) : key.equals(name)))
        result = line.substring(eq + 1);
    }
    return result;
  }

  /**
   * The lines the command writes to its standard output, read until it ends; null when it cannot
   * be run or is interrupted.
   */
  public static List readLines(String[] command) {
    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      List lines = new ArrayList();
      String line;
      while ((line = in.readLine()) != null)
        lines.add(line);
      in.close();
      // The exit status is ignored. A failing command yields whatever it printed, possibly an
      // empty list.
      process.waitFor();
      return lines;
    } catch (IOException e) {
      return null;
    } catch (InterruptedException e) {
      // Lines already read are discarded.
      return null;
    }
  }
}
