/*
 * Static helpers that style JTables and size their columns from rendered content. Measuring asks
 * the header renderer and the cell renderers for preferred widths and keeps the largest. The
 * sizing helpers then write TableColumn preferred widths, either from that measurement or by
 * sharing out the width the table has left after the columns not being set. stopCellEditing2 walks
 * a component tree to end editing in every table it finds.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class ColumnWidths {

    /**
     * Same as the two-argument form with default-color styling turned on.
     */
    public static void styleTable(JTable table) {
        styleTable(table, true);
    }

    /**
     * With isDefaultColor, asks for striped rows and vertical grid lines through client
     * properties; fonts are set either way. For a JTreeTable the embedded tree is styled too, told
     * which table it renders cells for, and given a listener that pops up expand and collapse
     * menus.
     */
    public static void styleTable(JTable table, boolean isDefaultColor) {
        if (isDefaultColor) {
            table.putClientProperty("Quaqua.Table.style", "striped");

            table.setShowVerticalLines(true);
        }

        table.setFont(ComponentStyler.getFont("Table"));

        if (table instanceof JTreeTable) {
            JTree tree = ((JTreeTable) table).getTree();

            tree.setFont(ComponentStyler.getFont("Tree"));
            if (isDefaultColor) {
                tree.putClientProperty("Quaqua.Tree.style", "striped");
            }

            ((JTreeTable) table).getTree().putClientProperty("Quaqua.Component.cellRendererFor", table);

            // Each call adds another listener, so styling the same tree table twice gives its tree
            // two popup listeners.
            tree.addMouseListener(new TreePopupMouseListener(tree, table));
        }
    }

    public static void setTerminateEditOnFocusLost(JTable table) {
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /**
     * Returns the widest preferred width among the header cell and every row's rendered value in
     * column col; col indexes both the column model and the table model. With no rows, a null
     * value is rendered once, so an empty column still gets the width the renderer gives an empty
     * cell.
     */
    public static int measureColumnWidth(JTable table, int col) {
        TableModel model = table.getModel();

        int w = 0;

        // A table without a header starts from 0.
        if (table.getTableHeader() != null) {
            TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();

            w = renderer.getTableCellRendererComponent(table, table.getColumnModel().getColumn(col).getHeaderValue(), false, false, 0, 0).getPreferredSize().width;
        }

        // The renderer comes from the column class, not from any renderer set on the column
        // itself.
        TableCellRenderer renderer = table.getDefaultRenderer(model.getColumnClass(col));

        int numRows = table.getRowCount();

        if (numRows > 0) {
            for (int i = 0; i < numRows; i++) {
                Component comp = renderer.getTableCellRendererComponent(table, model.getValueAt(i, col), false, false, i, col);

                int cellWidth = comp.getPreferredSize().width;

                if (cellWidth > w) {
                    w = cellWidth;
                }
            }
        } else {
            Component comp = renderer.getTableCellRendererComponent(table, null, false, false, 0, col);

            int cellWidth = comp.getPreferredSize().width;

            if (cellWidth > w) {
                w = cellWidth;
            }
        }

        return w;
    }

    public static void setColumnWidth(JTable table, int col, int w) {
        TableColumn column = table.getColumnModel().getColumn(col);

        column.setPreferredWidth(w);
    }

    /**
     * Sizes the column to fit its header or one given value, whichever is wider, plus 5 pixels,
     * and returns that width; a header of 40 and a value of 62 give 67. Unlike measureColumnWidth,
     * it needs a table header and uses the cell renderer of row 0.
     */
    public static int fitColumnWidth(JTable table, int col, int addWidth, Object value, boolean isSample) {
        int w = 0;

        TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();

        w = renderer.getTableCellRendererComponent(table, table.getColumnModel().getColumn(col).getHeaderValue(), false, false, 0, 0).getPreferredSize().width;

        renderer = table.getCellRenderer(0, col);

        Component comp = renderer.getTableCellRendererComponent(table, value, false, false, 0, col);

        int neww = comp.getPreferredSize().width;

        if (neww > w) {
            w = neww;
        }

        w += 5;

        setColumnWidth(table, col, w);

        return w;
    }

    /**
     * Sets the preferred width to the measured width plus widen, but returns the measured width
     * alone: measured 80 with widen 5 sets 85 and returns 80.
     */
    public static int growColumn(JTable table, int col, int widen) {
        int w = measureColumnWidth(table, col);

        TableColumn column = table.getColumnModel().getColumn(col);

        column.setPreferredWidth(w + widen);

        return w;
    }

    /**
     * Each listed column gets its measured width plus a fixed 5 pixels.
     */
    public static void packColumns(JTable table, int[] cols, int widen) {
        for (int i = 0; i < cols.length; i++) {
            growColumn(table, cols[i], 5);
        }
    }

    /**
     * Works on column 0: it measures that column, adds 15, and sets the result as both preferred
     * and maximum width, so the column cannot be dragged wider; returns that width.
     */
    public static int fixFirstColumnWidth(JTable table, int col, int widen) {
        int w = measureColumnWidth(table, 0) + 15;

        TableColumn column = table.getColumnModel().getColumn(0);

        column.setPreferredWidth(w);
        column.setMaxWidth(w);

        return w;
    }

    /**
     * Gives column col whatever table width the other columns' preferred widths leave: a 500-pixel
     * table with others at 120 and 80 gives 300. Before layout, or when the others are wider than
     * the table, the result is 0 or negative, and TableColumn clamps it to the column's minimum.
     */
    public static void fillColumn(JTable table, int col) {
        int currentWidth = 0;

        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i != col) {
                currentWidth += table.getColumnModel().getColumn(i).getPreferredWidth();
            }
        }

        int w = table.getWidth() - currentWidth;

        TableColumn column = table.getColumnModel().getColumn(col);

        column.setPreferredWidth(w);
    }

    /**
     * Sums the preferred widths of every column whose index is not in cols; an empty cols sums all
     * columns.
     */
    private static int sumWidthExcluding(JTable table, int[] cols) {
        int currentWidth = 0;

        for (int i = 0; i < table.getColumnCount(); i++) {
            boolean skip = false;

            for (int j = 0; j < cols.length; j++) {
                if (cols[j] == i) {
                    skip = true;

                    break;
                }
            }

            if (!skip) {
                currentWidth += table.getColumnModel().getColumn(i).getPreferredWidth();
            }
        }

        return currentWidth;
    }

    /**
     * Splits the width left after the other columns among cols by the matching fractions in
     * widths, rounding each: a 600-pixel table with 200 taken elsewhere and fractions 0.25 and
     * 0.75 gives 100 and 300. The fractions are used as given, so if they do not sum to 1 the
     * columns under- or overfill the space.
     */
    public static void distributeWidths(JTable table, int[] cols, float[] widths) {
        int currentWidth = sumWidthExcluding(table, cols);

        int w = table.getWidth() - currentWidth;

        for (int i = 0; i < cols.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(cols[i]);

            column.setPreferredWidth(Math.round(w * widths[i]));
        }
    }

    /**
     * Like distributeWidths, except that a column whose share would be smaller than its current
     * preferred width keeps that width, and the difference is taken from the columns that would
     * grow. Example: 300 pixels, current widths 200 and 50, fractions 0.5 each give targets 150
     * and 150; the loop moves the first back to 200 and the second to 100, still filling 300.
     */
    public static void distributeWidthsClamped(JTable table, int[] cols, float[] widths) {
        int currentWidth = sumWidthExcluding(table, cols);

        int availableWidth = table.getWidth() - currentWidth;

        int[] colWidths = new int[cols.length];

        for (int i = 0; i < cols.length; i++) {
            colWidths[i] = table.getColumnModel().getColumn(cols[i]).getPreferredWidth();
        }

        int[] originalWidths = new int[cols.length];

        for (int i = 0; i < cols.length; i++) {
            originalWidths[i] = Math.round(availableWidth * widths[i]);
        }

        // Each pass compares targets with current widths, and stops once no target is above, or
        // none is below, its current width.
        while (true) {
            int exceededTotal = 0;
            int totalUnderfill = 0;
            float totalUnderfillPercentage = 0.0F;
            float totalOverflowPercentage = 0.0F;

            int i;

            for (i = 0; i < cols.length; i++) {
                int delta = originalWidths[i] - colWidths[i];

                if (delta > 0) {
                    exceededTotal += delta;
                    totalUnderfillPercentage += widths[i];
                } else if (delta < 0) {
                    totalUnderfill -= delta;
                    totalOverflowPercentage += widths[i];
                }
            }

            if (exceededTotal <= 0 || totalUnderfill <= 0) {
                break;
            }

            // i is the amount settled this pass: shrinking columns' targets rise by their shares
            // of it, and growing columns are reset to their current width plus their shares of
            // what remains.
            i = Math.min(exceededTotal, totalUnderfill);

            exceededTotal -= i;

            for (int k = 0; k < cols.length; k++) {
                int olddelta = originalWidths[k] - colWidths[k];

                if (olddelta > 0) {
                    int newdelta = Math.round((exceededTotal * widths[k]) / totalUnderfillPercentage);

                    originalWidths[k] = colWidths[k] + newdelta;
                } else if (olddelta < 0) {
                    int newdelta = Math.round((i * widths[k]) / totalOverflowPercentage);

                    originalWidths[k] += newdelta;
                }
            }
        }

        for (int i = 0; i < cols.length; i++) {
            TableColumn column = table.getColumnModel().getColumn(cols[i]);

            column.setPreferredWidth(originalWidths[i]);
        }

        sumWidthExcluding(table, new int[0]);
    }

    /**
     * Ends cell editing in comp if it is a table, or else in every table among its descendants,
     * and returns false if any table's editor refused to stop. All children are visited even after
     * a failure, a table with no active editor counts as success, and components inside a table
     * are not searched.
     */
    public static boolean stopCellEditing2(Container comp) {
        if (comp instanceof JTable) {
            JTable table = (JTable) comp;

            if (table.getCellEditor() != null) {
                return table.getCellEditor().stopCellEditing();
            } else {
                return true;
            }
        } else {
            boolean result = true;

            Component[] children = comp.getComponents();

            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof Container) {
                    boolean tableResult = stopCellEditing2((Container) children[i]);

                    if (!tableResult) {
                        result = false;
                    }
                }
            }

            return result;
        }
    }

}
