package com.xk72.charles.gui.session.actions;

import java.util.Comparator;

/**
 * Orders nodes by their names (their text), ignoring case.
 */
final class NameComparator implements Comparator {
  public int compare(Object a, Object b) {
    // String.valueOf turns null into the text "null", which is then compared like any name.
    return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
  }
}
