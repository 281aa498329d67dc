/*
 * Saves a session by Java object serialization of the whole Session graph into a single file.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes a serialized {@link Session} instance.
 */
public final class SerializedSessionExporter implements Exporter {
  private static String EXTENSION = "chls";
  private static String DESCRIPTION = "Charles Session File";
  
  public final String getExtension() {
    return EXTENSION;
  }

  public final String getDescription() {
    return DESCRIPTION;
  }
  
  /**
   * Closing the object stream also flushes it and closes the file stream beneath it.
   */
  public final void write(File file, Session node) throws IOException {
    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
    oos.writeObject(node);
    oos.close();
  }
}
