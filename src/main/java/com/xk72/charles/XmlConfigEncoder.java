package com.xk72.charles;

import com.xk72.charles.lib.IPRange;

import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.OutputStream;

/**
 * Writes the configuration as XML. Access control ranges, which have no bean constructor, are
 * written as their text. A property that cannot be written is reported and left out, so one bad
 * value does not lose the rest of the file.
 */
final class XmlConfigEncoder extends XMLEncoder {

  XmlConfigEncoder(ConfigStore store, OutputStream out) {
    super(out);
    setPersistenceDelegate(IPRange.class, new PersistenceDelegate() {
      protected Expression instantiate(Object oldInstance, Encoder out) {
        // Written as a call to the IPRange(String) constructor with the range's text. IPRange
        // needs that constructor, and its toString must parse back to an equal range.
        return new Expression(oldInstance, IPRange.class, "new", new Object[]{oldInstance.toString()});
      }

      protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        // An equal range counts as already written, so no further statements are produced for it.
        return oldInstance.equals(newInstance);
      }
    });
    setExceptionListener(new ExceptionListener() {
      public void exceptionThrown(Exception e) {
        System.err.println("Failed to write part of the configuration: " + e);
      }
    });
  }
}
