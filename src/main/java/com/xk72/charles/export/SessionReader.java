/*
 * Contract for loading a file's contents into a session, which is then returned.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

public interface SessionReader {
  Session read(File file, Session session) throws IOException;
}
