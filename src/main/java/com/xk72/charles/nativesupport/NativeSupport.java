package com.xk72.charles.nativesupport;

/**
 * Tells which operating system the program runs on, for the parts that only work on one.
 */
public final class NativeSupport {

  public static boolean isWindows() {
    String os = System.getProperty("os.name");
    // A missing os.name gives false instead of throwing.
    return os != null && os.startsWith("Windows");
  }

  public static boolean isMacOSX() {
    String os = System.getProperty("os.name");
    // Both prefixes are checked, since runtimes report either name.
    return os != null && (os.startsWith("Mac OS X") || os.startsWith("macOS"));
  }
}
