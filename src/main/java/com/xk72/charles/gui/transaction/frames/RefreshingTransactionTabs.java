package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.transaction.TransactionViewTabs;

import javax.swing.JTabbedPane;

/**
 * Viewer tabs that re-show the owner's current view whenever the tabs change.
 */
final class RefreshingTransactionTabs extends TransactionViewTabs {

	private TransactionViewFrame owner;

	RefreshingTransactionTabs(TransactionViewFrame owner, JTabbedPane tabs) {
		super(tabs);
		this.owner = owner;
	}

	protected void onTabsUpdated() {
		// The first update runs inside the superclass constructor, before owner is set.
		if (owner != null)
			owner.refreshView();
	}

}
