/*
 * Request-side split pane. Its divider position is stored under its own key, its popup menu is
 * made from the transaction alone, and index 1 is what TransactionSplitPane hands its viewers with
 * each transaction.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.model.Transaction;

import java.util.List;

public final class RequestSplitPane extends TransactionSplitPane {
    private static final String dividerKey = "TransactionViewPanel.requestSplitPane.dividerLocation";

    public RequestSplitPane(List firstViewers, List secondViewers) {
        super(firstViewers, secondViewers);
    }

    protected final String getDividerKey() {
        return dividerKey;
    }

    protected final TransactionPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionPopupMenu(transaction, null);
    }

    public final String getTitle() {
        return "Request";
    }

    protected final int getIndex() {
        return 1;
    }

}
