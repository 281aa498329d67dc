/*
 * Request variant of TransactionCombinedPanel, titled "Request", which reports tab index 1 and
 * builds its popup menu from the transaction with a null second argument. Both constructors pass
 * the viewer lists, and optionally a default viewer, straight to the parent.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class RequestTabs extends TransactionCombinedPanel {

    public RequestTabs(List firstViewers, List secondViewers) {
        super(firstViewers, secondViewers);
    }

    public RequestTabs(List firstViewers, List secondViewers, TransactionViewer defaultViewer) {
        super(firstViewers, secondViewers, defaultViewer);
    }

    protected final TransactionPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionPopupMenu(transaction, null);
    }

    public final String getTitle() {
        return "Request";
    }

    protected final int getTabIndex() {
        return 1;
    }

}
