package com.xk72.charles;

import com.xk72.charles.tools.ToolProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Finds the tool providers that extensions on the class path declare (as services of
 * com.xk72.charles.tools.ToolProvider), through the class loader the program was started with.
 */
public final class ToolLoader {

  private static ClassLoader classLoader;

  /**
   * The loader that tool classes and their configuration classes come from.
   */
  public static synchronized ClassLoader getClassLoader() {
    // Taken once from the first caller's thread; later calls from any thread return that same
    // loader.
    if (classLoader == null)
      classLoader = Thread.currentThread().getContextClassLoader();
    return classLoader;
  }

  /**
   * A provider that fails to load is reported and skipped.
   */
  public static List getToolProviders() {
    List providers = new ArrayList();
    try {
      Iterator iterator = ServiceLoader.load(ToolProvider.class, getClassLoader()).iterator();
      while (iterator.hasNext()) {
        try {
          providers.add(iterator.next());
        } catch (ServiceConfigurationError e) {
          System.err.println("Failed to load tool provider: " + e);
        }
      }
    } catch (ServiceConfigurationError e) {
      System.err.println("Failed to list tool providers: " + e);
    }
    return providers;
  }
}
