package com.xk72.charles.gui.lib;

import javax.swing.JMenu;

/**
 * A menu of the main window whose items belong to the selected frame: they are removed and added
 * again each time another frame is selected.
 */
public class SwitchingMenu extends JMenu {
	public SwitchingMenu(String name) {
		super(name);
	}
}
