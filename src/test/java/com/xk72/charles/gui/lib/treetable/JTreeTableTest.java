package com.xk72.charles.gui.lib.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * A tree table opened in a window with real rows: the rows follow the tree as it expands, a click
 * on a handle in the tree column expands it, selecting a table row selects the tree node, and new
 * values show without collapsing the tree. Needs a display (run under Xvfb).
 */
public class JTreeTableTest {
	/**
	 * This is a field so tearDown can close the window even when an assertion fails partway
	 * through.
	 */
	private JFrame frame;

	@After
	public void tearDown() throws Exception {
		if (frame != null) {
			// Disposal runs on the event thread, like all other Swing work in this class.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}

	@Test
	public void showsTheTreeAsRowsWithColumns() throws Exception {
		// Without a display the test is skipped instead of failing.
		assumeFalse(GraphicsEnvironment.isHeadless());

		final DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
		final DefaultTreeTableNode requests = new DefaultTreeTableNode("Requests");
		requests.add(new DefaultTreeTableNode("Completed", new Integer(3)));
		requests.add(new DefaultTreeTableNode("Failed", new Integer(1)));
		// The Value column reads "abc123" from this one-element array, as the check on row 1
		// shows.
		final DefaultTreeTableNode cookie = new DefaultTreeTableNode("session", new String[] { "abc123" });
		cookie.add(new DefaultTreeTableNode("Path", "/"));
		root.add(requests);
		root.add(cookie);

		final TreeTableColumns columns = new TreeTableColumns(root);
		columns.addColumn("Name");
		columns.addColumn("Value", String.class);
		final JTreeTable[] table = new JTreeTable[1];

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table[0] = new JTreeTable(columns);
				// With the root hidden, the top-level rows are Requests (row 0) and session (row
				// 1).
				table[0].getTree().setRootVisible(false);
				table[0].getTree().setShowsRootHandles(true);
				frame = new JFrame("tree table");
				frame.getContentPane().add(new JScrollPane(table[0]));
				frame.setSize(400, 300);
				frame.setVisible(true);
			}
		});

		final JTreeTable t = table[0];
		// These checks run only after the previous invokeAndWait has built and shown the frame.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertEquals(2, t.getRowCount());
				assertSame(requests, t.getValueAt(0, 0));
				assertEquals("abc123", t.getValueAt(1, 1));

				// a click on the handle of the first row, in the tree column, expands it
				Rectangle handle = t.getTree().getRowBounds(0);
				// The handle sits left of the row bounds by the right child indent, and one pixel
				// past that edge lands on it.
				int x = handle.x - ((BasicTreeUI) t.getTree().getUI()).getRightChildIndent() + 1;
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, handle.y + handle.height / 2, 1, false, MouseEvent.BUTTON1));
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, handle.y + handle.height / 2, 1, false, MouseEvent.BUTTON1));
				// Expanding Requests inserts Completed and Failed, giving the rows Requests,
				// Completed, Failed, session; row 2 is Failed with value 1.
				assertEquals(4, t.getRowCount());
				assertEquals(new Integer(1), t.getValueAt(2, 1));

				// Row 3 is session, so the tree selection becomes the path root, cookie.
				t.setRowSelectionInterval(3, 3);
				assertEquals(new TreePath(new Object[] { root, cookie }), t.getTree().getSelectionPath());

				((DefaultTreeTableNode) requests.getChildAt(0)).setValue(new Integer(4));
				columns.fireTreeChanged();
			}
		});
		// This second pass on the event thread runs after anything fireTreeChanged queued; the
		// tree still has 4 rows and row 1 shows the new value.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertEquals(4, t.getRowCount());
				assertEquals(new Integer(4), t.getValueAt(1, 1));
			}
		});
	}
}
