package com.xk72.charles.gui.lib;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer for name and value trees: text only, no folder or leaf icons.
 */
public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {
	public CharlesBasicTreeCellRenderer() {
		// With null icons, no space is left for an icon, so each node shows only its text.
		setLeafIcon(null);
		setOpenIcon(null);
		setClosedIcon(null);
	}
}
