package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Sorting by a clicked column header, the order of values within a column, and the sortable rows
 * model that reorders its rows.
 */
public class TableSorterTest {

	private static DefaultTableModel model() {
		// The rows are in no order: a lowercase name precedes a capitalised one, and one row has a
		// null name while another has a null size, so sorting has to move rows and place the
		// nulls.
		return new DefaultTableModel(new Object[][] {
				{ "beta", new Integer(10) },
				{ "Alpha", new Integer(9) },
				{ null, new Integer(100) },
				{ "gamma", null } }, new Object[] { "Name", "Size" });
	}

	private static List column(TableSorter sorter, int column) {
		List values = new ArrayList();
		for (int row = 0; row < sorter.getRowCount(); row++) {
			values.add(sorter.getValueAt(row, column));
		}
		return values;
	}

	private static void click(JTable table, int x) {
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
	}

	@Test
	public void clickingAHeaderSortsByThatColumnAndAgainReverses() {
		TableSorter sorter = new TableSorter(model());
		JTable table = new JTable(sorter);
		sorter.addMouseListenerToHeaderInTable(table);
		// This lands 5 pixels into the second column, just past the width of the first.
		int secondColumnX = table.getColumnModel().getColumn(0).getWidth() + 5;

		click(table, secondColumnX);
		// Ascending puts the null size first, and sorted row 1 (size 9) maps back to model row 1,
		// "Alpha".
		assertEquals(Arrays.asList(new Object[] { null, new Integer(9), new Integer(10), new Integer(100) }), column(sorter, 1));
		assertEquals("Alpha", sorter.getValueAt(1, 0));
		assertEquals(1, sorter.getModelRow(1));

		// A second click on the same header reverses the order, and null goes last.
		click(table, secondColumnX);
		assertEquals(Arrays.asList(new Object[] { new Integer(100), new Integer(10), new Integer(9), null }), column(sorter, 1));

		// A different header sorts ascending again, and case is ignored, so "Alpha" comes before
		// "beta".
		click(table, 5);
		assertEquals(Arrays.asList(new Object[] { null, "Alpha", "beta", "gamma" }), column(sorter, 0));
	}

	@Test
	public void valuesCompareByKind() {
		// numbers by value rather than text, text ignoring case, booleans false first
		assertEquals(-1, Integer.signum(TableSorter.compareValues(new Integer(9), new Long(10))));
		assertEquals(-1, Integer.signum(TableSorter.compareValues("apple", "Banana")));
		assertEquals(-1, Integer.signum(TableSorter.compareValues(Boolean.FALSE, Boolean.TRUE)));
		assertEquals(0, TableSorter.compareValues(null, null));
	}

	@Test
	public void sortableRowsModelReordersItsRows() {
		final List rows = new ArrayList(Arrays.asList(new String[] { "b", "C", "a" }));
		AbstractRowsTableModel rowsModel = new AbstractRowsTableModel(rows) {
			public Object newRow() {
				return "";
			}

			public int getColumnCount() {
				return 1;
			}

			public Object getValueAt(int row, int column) {
				return getRowAt(row);
			}
		};
		TableModelAdapter adapter = new TableModelAdapter(rowsModel);

		// The adapter reorders the model's own rows list and marks the model dirty.
		adapter.sortByColumn(0);
		assertEquals(Arrays.asList(new String[] { "a", "b", "C" }), rows);
		adapter.sortByColumn(0);
		assertEquals(Arrays.asList(new String[] { "C", "b", "a" }), rows);
		assertEquals(true, rowsModel.isDirty());
	}
}
