package com.xk72.charles.gui.transaction.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a ChartBar cell as a bar across the cell. Given a label width, the bar's label is written
 * in that many pixels at the left and the bar uses the rest of the cell.
 */
public class DefaultChartTableCellRenderer extends DefaultTableCellRenderer {

  private static final Color BAR_COLOR = new Color(0x6f, 0x94, 0xc8);

  private int labelWidth;
  private ChartBar bar;

  public DefaultChartTableCellRenderer() {
    this(0);
  }

  public DefaultChartTableCellRenderer(int labelWidth) {
    this.labelWidth = labelWidth;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // One renderer serves every cell, so the bar is kept for paintComponent, which paints the cell
    // just configured.
    bar = value instanceof ChartBar ? (ChartBar) value : null;
    // Without a label area the label is only a tool tip.
    setText(labelWidth > 0 && bar != null ? bar.label : "");
    setToolTipText(bar != null ? bar.label : null);
    return this;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (bar != null) {
      // One pixel of margin on each side of the bar area after the label.
      int width = getWidth() - labelWidth - 2;
      // from and to are fractions of the bar area; e.g. 0.25 to 0.5 of 200 pixels gives x =
      // labelWidth + 51 and a width of 50.
      int x = labelWidth + 1 + (int) (width * bar.from);
      // At least one pixel wide, so a zero value still shows a mark.
      int w = Math.max((int) (width * (bar.to - bar.from)), 1);
      g.setColor(BAR_COLOR);
      g.fillRect(x, 2, w, getHeight() - 4);
    }
  }
}
