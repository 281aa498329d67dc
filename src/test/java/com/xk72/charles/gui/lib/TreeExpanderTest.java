package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Expanding a tree to a depth, and collapsing a branch with everything below it.
 */
public class TreeExpanderTest {

	/**
	 * root - a - a1 - a11, and root - b (a leaf).
	 */
	private static JTree tree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
		DefaultMutableTreeNode a1 = new DefaultMutableTreeNode("a1");
		a1.add(new DefaultMutableTreeNode("a11"));
		a.add(a1);
		root.add(a);
		root.add(new DefaultMutableTreeNode("b"));
		JTree tree = new JTree(root);
		// A new JTree shows its root expanded, so it is collapsed here to make each test start
		// from a single visible row.
		tree.collapseRow(0);
		return tree;
	}

	@Test
	public void expandsOnlyDownToTheDepthGiven() {
		JTree tree = tree();
		// Depth 1 opens only the root, so a stays closed and a1 stays hidden.
		TreeExpander.expand(tree, true, 1);
		// root, a, b
		assertEquals(3, tree.getRowCount());

		TreeExpander.expand(tree, true, Integer.MAX_VALUE);
		// root, a, a1, a11, b
		assertEquals(5, tree.getRowCount());
	}

	@Test
	public void collapsingABranchCollapsesItsDescendantsToo() {
		JTree tree = tree();
		TreeExpander.expand(tree, true, Integer.MAX_VALUE);
		// After full expansion the rows are 0 root, 1 a, 2 a1, 3 a11 and 4 b.
		TreePath a = tree.getPathForRow(1);
		TreePath a1 = tree.getPathForRow(2);

		TreeExpander.expand(tree, a, false, Integer.MAX_VALUE);
		assertFalse(tree.isExpanded(a));
		// reopening the branch shows a1 closed rather than as it was
		tree.expandPath(a);
		assertFalse(tree.isExpanded(a1));
		// Only the given branch is affected, and the root stays open.
		assertTrue(tree.isExpanded(new TreePath(tree.getModel().getRoot())));
	}
}
