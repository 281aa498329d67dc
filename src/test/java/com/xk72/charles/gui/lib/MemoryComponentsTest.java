package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.ModelTestSupport;

import javax.swing.JSplitPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.junit.Before;
import org.junit.Test;

/**
 * Split panes and tables that remember, in the user interface configuration, where the user put
 * a divider and how wide the user made the columns.
 */
public class MemoryComponentsTest {
	private CharlesContext context;

	@Before
	public void setUp() throws Exception {
		// Supplies the user interface configuration where dividers and widths are stored.
		context = ModelTestSupport.context();
	}

	@Test
	public void splitPaneRemembersItsDivider() {
		// 120 is used when nothing is stored under the key.
		MemoryJSplitPane pane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, "MemoryComponentsTest.divider", 120);
		assertEquals(120, pane.getDividerLocation());

		// Setting the divider stores it straight away.
		pane.setDividerLocation(175);
		assertEquals(175, context.getConfiguration().getUserInterfaceConfiguration().getIntProperty("MemoryComponentsTest.divider", -1));
		// A new pane with the same key takes the stored 175 over its default of 120.
		assertEquals(175, new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, "MemoryComponentsTest.divider", 120).getDividerLocation());
	}

	@Test
	public void tableRemembersColumnWidthsTheUserSets() {
		final int[] layouts = new int[1];
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Value" }, 1);
		// Counts calls to layoutColumns instead of sizing the columns.
		MemoryJTable table = new MemoryJTable(model, "MemoryComponentsTest.columns") {
			protected void layoutColumns() {
				layouts[0]++;
			}
		};
		table.doLayout();
		// With no stored widths, layout sizes the columns once.
		assertEquals(1, layouts[0]);

		// a width set by the program is not remembered; one the user drags is
		TableColumn name = table.getColumnModel().getColumn(0);
		name.setWidth(60);
		// Still at the default of -1, so nothing was stored.
		assertEquals(-1, context.getConfiguration().getUserInterfaceConfiguration().getIntProperty("MemoryComponentsTest.columns.0", -1));
		// A width change is stored only while a column is marked as being resized, under the key
		// plus ".0" for the column index.
		table.getTableHeader().setResizingColumn(name);
		name.setWidth(140);
		// Unmarking stops later changes from being stored.
		table.getTableHeader().setResizingColumn(null);
		assertEquals(140, context.getConfiguration().getUserInterfaceConfiguration().getIntProperty("MemoryComponentsTest.columns.0", -1));

		// a new table of the same name starts with the remembered width instead of its own sizing
		MemoryJTable again = new MemoryJTable(new DefaultTableModel(new Object[] { "Name", "Value" }, 1), "MemoryComponentsTest.columns") {
			protected void layoutColumns() {
				layouts[0]++;
			}
		};
		again.doLayout();
		assertEquals(140, again.getColumnModel().getColumn(0).getPreferredWidth());
		// Still 1, because the stored width replaced layoutColumns for the second table.
		assertEquals(1, layouts[0]);
	}
}
