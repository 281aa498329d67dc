package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.TableLayout;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JTable;

/**
 * Applies a table's column layout whenever the table is resized, since a layout that fills the
 * remaining width needs the table's width, which is 0 until the table is shown.
 */
public final class TableLayoutListener extends ComponentAdapter {
  private TableLayout layout;
  public TableLayoutListener(TableLayout aLayout) {
    layout = aLayout;
  }
  public void componentResized(ComponentEvent e) {
    // The source must be a JTable, or the cast fails; the layout is reapplied on every resize.
    layout.apply((JTable) e.getComponent());
  }
}
