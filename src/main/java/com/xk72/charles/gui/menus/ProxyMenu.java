package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.DialogOwners;

import javax.swing.JOptionPane;

/**
 * Messages of the Proxy menu's system proxy items.
 */
public final class ProxyMenu {
	private ProxyMenu() {
	}

	/**
	 * Tells the user that the system or browser proxy settings could not be changed.
	 */
	public static void showProxyError() {
		JOptionPane.showMessageDialog(DialogOwners.getOwner(), "The proxy settings could not be changed.\nPlease check that you are allowed to change them, or change them by hand.",
		    "Proxy Settings", JOptionPane.ERROR_MESSAGE);
	}
}
