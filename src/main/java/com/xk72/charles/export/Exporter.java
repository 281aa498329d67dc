/*
 * Contract for format writers: each one names its file extension and description, and writes a
 * session to a file.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

public interface Exporter {
  String getExtension();
  String getDescription();
  void write(File file, Session session) throws IOException;
}
