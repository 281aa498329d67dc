package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.Main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Actions of the Help menu that the toolbar shares: purchase opens the vendor's purchase page in
 * the browser.
 */
public final class HelpMenu {
	private static final String PURCHASE_URL = "http://www.app-vendor.example/buy.php";

	public static final Action purchaseAction = new AbstractAction("Purchase...") {
		public void actionPerformed(ActionEvent e) {
			Main.launchBrowser(PURCHASE_URL);
		}
	};

	private HelpMenu() {
	}
}
