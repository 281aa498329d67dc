/*
 * Response variant of TransactionCombinedPanel, titled "Response", which reports tab index 2 and
 * builds its popup menu from the transaction alone. Either constructor forwards the two viewer
 * lists, plus an optional default viewer, unchanged to the parent.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class ResponseTabs extends TransactionCombinedPanel {

    public ResponseTabs(List firstViewers, List secondViewers) {
        super(firstViewers, secondViewers);
    }

    public ResponseTabs(List firstViewers, List secondViewers, TransactionViewer defaultViewer) {
        super(firstViewers, secondViewers, defaultViewer);
    }


    protected final TransactionPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionPopupMenu(transaction, null);
    }

    public final String getTitle() {
        return "Response";
    }

    protected final int getTabIndex() {
        return 2;
    }

}
