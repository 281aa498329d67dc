package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.xk72.charles.config.LocationPattern;
import com.xk72.charles.lib.LocationPatterns;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * A location table opened in a window over a real location list: rows show the parts of each
 * pattern, edits to a part change which requests the rows match, the check box switches a row
 * off, and the Add and Remove buttons change the rows, while the list itself stays as it was until
 * the rows are saved. Needs a display (run under Xvfb).
 */
public class LocationTableTest {
	/**
	 * Kept in a field so tearDown can dispose the frame even when an assertion fails.
	 */
	private JFrame frame;

	@After
	public void tearDown() throws Exception {
		if (frame != null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}

	/**
	 * Depth-first search by button text, since buttons sit inside nested panels. Returns the first
	 * match, or null.
	 */
	private static AbstractButton button(Container container, String text) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
				return (AbstractButton) children[i];
			}
			if (children[i] instanceof Container) {
				AbstractButton found = button((Container) children[i], text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void editsTheLocationsThatMatch() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());

		final List patterns = new ArrayList();
		patterns.add(new LocationPattern("http://www.example.com:8080/api/*"));
		patterns.add(new LocationPattern("*.example.org"));

		// Everything runs on the event dispatch thread. A failed assertion comes back from
		// invokeAndWait as an exception, so the test fails.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				LocationTable locations = new LocationTable(patterns);
				// The model's own rows, kept apart from patterns until they are saved.
				List rows = locations.getTableModel().getRows();
				locations.setBorderTitle("Locations");
				frame = new JFrame("locations");
				frame.getContentPane().add(locations.getPanel());
				frame.pack();
				frame.setVisible(true);

				JTable table = locations.getTable();
				assertEquals(2, table.getRowCount());
				// Columns are: enabled, protocol, host, port (as text) and path.
				assertEquals(Boolean.TRUE, table.getValueAt(0, 0));
				assertEquals("http", table.getValueAt(0, 1));
				assertEquals("www.example.com", table.getValueAt(0, 2));
				assertEquals("8080", table.getValueAt(0, 3));
				assertEquals("/api/*", table.getValueAt(0, 4));
				// A pattern without a protocol shows an empty string.
				assertEquals("", table.getValueAt(1, 1));

				assertTrue(LocationPatterns.matches("http", "www.example.com", 8080, "/api/users", rows));
				// Port 80 is not the pattern's 8080.
				assertFalse(LocationPatterns.matches("http", "www.example.com", 80, "/api/users", rows));

				// an empty port matches any port
				table.setValueAt("", 0, 3);
				// Clearing the port rewrites the pattern without ":8080".
				assertEquals("http://www.example.com/api/*", ((LocationPattern) rows.get(0)).getPattern());
				assertTrue(LocationPatterns.matches("http", "www.example.com", 80, "/api/users", rows));

				// the check box switches the row off without removing it
				table.setValueAt(Boolean.FALSE, 1, 0);
				assertFalse(LocationPatterns.matches("http", "shop.example.org", 80, "/", rows));
				assertEquals(2, rows.size());

				AbstractButton remove = button(locations.getPanel(), "Remove");
				// Nothing is selected yet.
				assertFalse(remove.isEnabled());
				button(locations.getPanel(), "Add").doClick();
				assertEquals(3, rows.size());
				// Add changes only the rows, never the list.
				assertEquals(2, patterns.size());
				// the new row is selected, so it can be removed again
				assertEquals(2, table.getSelectedRow());
				assertTrue(remove.isEnabled());
				remove.doClick();
				assertEquals(2, rows.size());
				// the edits are in the table's rows only, which a panel saves on OK; Cancel leaves the list
				assertEquals("http://www.example.com:8080/api/*", ((LocationPattern) patterns.get(0)).getPattern());
				// Row 1 is still enabled in the unchanged list, so this host matches there.
				assertTrue(LocationPatterns.matches("http", "shop.example.org", 80, "/", patterns));

				// switching the table off greys out its buttons
				locations.setEnabledState(false);
				assertFalse(button(locations.getPanel(), "Add").isEnabled());
			}
		});
	}
}
