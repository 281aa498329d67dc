package com.xk72.charles;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a configuration saved in the old serialized form. Classes are looked up through the tool
 * class loader first, so tool configurations from tool jars can be read back.
 */
final class LegacyConfigInputStream extends ObjectInputStream {

  LegacyConfigInputStream(CharlesContext context, InputStream in) throws IOException {
    super(in);
  }

  protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    ClassLoader loader = ToolLoader.getClassLoader();
    if (loader != null) {
      try {
        // Passing false loads the class without initialising it, so no static initialisers run
        // while the stream is read.
        return Class.forName(desc.getName(), false, loader);
      } catch (ClassNotFoundException e) {
        // fall back to the default lookup
      }
    }
    // Used for every class when no tool loader exists, and for any class the tool loader cannot
    // find.
    return super.resolveClass(desc);
  }
}
