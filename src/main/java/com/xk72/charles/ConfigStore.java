/*
 * Stores a CharlesConfiguration as XML through the java.beans XMLDecoder and XMLEncoder. Loading
 * is static and turns any failure into a null result. Saving is an instance method because this
 * object is passed to the XmlConfigEncoder it builds.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

final class ConfigStore {

  private CharlesContext context;

  ConfigStore(CharlesContext context) {
  }

  /**
   * Returns null if the file cannot be opened or decoded, or if its first object is not a
   * CharlesConfiguration; the exception is only printed to standard error.
   */
  public static CharlesConfiguration load(String configFile) {
    CharlesConfiguration ret = null;
    try {
      XMLDecoder d = new XMLDecoder(
          new BufferedInputStream(
              new FileInputStream(configFile)));
      ret = (CharlesConfiguration) d.readObject();
      d.close();
    } catch (Exception e) {
      System.err.println(e);
    }
    return ret;
  }

  /**
   * If the file cannot be opened for writing, FileNotFoundException is thrown before anything is
   * encoded.
   */
  public void save(CharlesConfiguration config, File file) throws FileNotFoundException {
    XMLEncoder e = new XmlConfigEncoder(this, new BufferedOutputStream(
        new FileOutputStream(file)));
    e.writeObject(config);
    e.close();
  }

}
