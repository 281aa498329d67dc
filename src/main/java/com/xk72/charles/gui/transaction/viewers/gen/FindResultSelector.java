/*
 * Runnable that focuses a TextViewer's text area and selects the text between a find result's
 * start and end offsets.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.FindCriteria;

final class FindResultSelector implements Runnable {
  private TextViewer viewer;
  private FindCriteria findResult;

  FindResultSelector(TextViewer viewer, FindCriteria fr) {
    this.viewer = viewer;
    this.findResult = fr;
  }

  public final void run() {
    viewer.textArea.grabFocus();
    viewer.textArea.select(findResult.getStart(), findResult.getEnd());
  }
}
